/*
 * Read-only profile of a team member with a user name, gender, country and state, set once and
 * then only read.
 */
package com.ralralix.Models;

import java.io.Serializable;

public class TeamMember implements Serializable{
    private String userName;
    private String gender;
    private String country;
    private String state;

    public TeamMember(String userName,String gender,String country,String state){
        // Each null argument becomes an empty string, so the getters never return null; for
        // example, a missing state is returned as "".
        if(gender == null){
            gender = "";
        }

        if(country == null){
            country = "";
        }
        if(state == null){
            state = "";
        }

        if(userName == null){
            userName = "";
        }

        this.userName = userName;
        this.gender = gender;
        this.country = country;
        this.state = state;
    }

    public String getUserName() {
        return userName;
    }

    public String getGender() {
        return gender;
    }

    public String getCountry() {
        return country;
    }

    public String getState() {
        return state;
    }
}
