/*
 * Receives a single boolean saying whether a survey was deleted.
 */
package com.ralralix.Callbacks;

public interface DeleteSurveyCallback {

    void isSurveyDeleted(boolean isDeleted);

}
