/*
 * An immutable record of one survey row, holding its title, creation date text and id.
 * MySurveyAdapter shows the first two and shares the survey by its id.
 */
package com.ralralix.Models;

public class Survey {
    private String surveyTitle;
    private String dateCreated;
    private String surveyID;

    public Survey(String surveyTitle, String dateCreated, String surveyID) {
        this.surveyTitle = surveyTitle;
        this.dateCreated = dateCreated;
        this.surveyID = surveyID;
    }

    public String getSurveyTitle() {
        return surveyTitle;
    }

    public String getDateCreated() {
        return dateCreated;
    }

    public String getSurveyID() {
        return surveyID;
    }
}
