/*
 * Read-only record of a team: its name and id, plus the name and id of its creator, all set once
 * in the constructor.
 */
package com.ralralix.Models;

import java.io.Serializable;

/**
 * Serializable lets a Team go through Java serialization whole, since each of its fields is a
 * String.
 */
public class Team implements Serializable{
    private String teamName;
    private String teamId;
    private String teamCreatorName;
    private String teamCreatorId;

    public Team(String teamName,String teamId,String teamCreatorName,String teamCreatorId){
         this.teamName = teamName;
         this.teamId = teamId;
         this.teamCreatorName = teamCreatorName;
         this.teamCreatorId = teamCreatorId;
    }

    public String getTeamName() {
        return teamName;
    }

    public String getTeamId() {
        return teamId;
    }

    public String getTeamCreatorName() {
        return teamCreatorName;
    }

    public String getTeamCreatorId() {
        return teamCreatorId;
    }
}
