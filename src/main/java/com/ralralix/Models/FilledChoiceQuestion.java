/*
 * Mutable record of a choice question: its statement, a list of choices, a choice number, and
 * isFilled and isImage flags, each with a getter and a setter.
 */
package com.ralralix.Models;

import java.util.List;

/**
 * A choice question with an extra 'isFilled' flag.
 */
public class FilledChoiceQuestion {

    private boolean isFilled;
    /**
     * The list is kept and returned by reference, so a caller's changes made through
     * getChoicesList are seen here too.
     */
    private List<String> choicesList;
    /**
     * Nothing ties choiceNo to the size of choicesList, so any int is accepted.
     */
    private int choiceNo;
    private String questionStatement;
    private boolean isImage;

    /**
     * The parameter order differs from the field order: isFilled, statement, choices, choiceNo,
     * then isImage.
     */
    public FilledChoiceQuestion(boolean isFilled,String questionStatement,List<String> choicesList, int choiceNo,boolean isImage){
        this.isFilled = isFilled;
        this.choicesList = choicesList;
        this.choiceNo = choiceNo;
        this.questionStatement = questionStatement;
        this.isImage = isImage;
    }

    public boolean isFilled() {
        return isFilled;
    }

    public void setIsFilled(boolean isFilled) {
        this.isFilled = isFilled;
    }

    public int getChoiceNo() {
        return choiceNo;
    }

    public void setChoiceNo(int choiceNo) {
        this.choiceNo = choiceNo;
    }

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

    public boolean isImage() {
        return isImage;
    }

    public void setIsImage(boolean isImage) {
        this.isImage = isImage;
    }
}
