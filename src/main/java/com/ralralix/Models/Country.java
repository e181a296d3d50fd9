/*
 * Holds a country name and its stateFileName; both are set once in the constructor and only read
 * afterwards.
 */
package com.ralralix.Models;

public class Country {
    private String name;
    private String stateFileName;

    public Country(String name, String stateFileName) {
        this.name = name;
        this.stateFileName = stateFileName;
    }


    public String getName() {
        return name;
    }

    public String getStateFileName() {
        return  stateFileName;
    }

}
