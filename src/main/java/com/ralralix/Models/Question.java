/*
 * A data holder for a choice question with its statement, its choices, and an image with a name.
 * Being Serializable lets it travel in an Intent or a Bundle.
 */
package com.ralralix.Models;

import java.io.Serializable;
import java.util.List;

/**
 * A choice question as the question screens send it back; the image is Base64 JPEG text or null.
 */
public class Question implements Serializable {
    private String questionStatement;
    private List<String> choicesList;
    private String questionImageName;
    private String questionImage;

    public String getQuestionStatement() {
        return questionStatement;
    }

    public void setQuestionStatement(String questionStatement) {
        this.questionStatement = questionStatement;
    }

    public List<String> getChoicesList() {
        return choicesList;
    }

    public void setChoicesList(List<String> choicesList) {
        this.choicesList = choicesList;
    }

    /**
     * Only a setter exists, so the name is carried along when the object is serialized but is
     * never read through this class.
     */
    public void setQuestionImageName(String questionImageName) {
        this.questionImageName = questionImageName;
    }

    public String getQuestionImage() {
        return questionImage;
    }

    public void setQuestionImage(String questionImage) {
        this.questionImage = questionImage;
    }
}
