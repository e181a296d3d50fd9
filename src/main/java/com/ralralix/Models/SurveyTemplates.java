package com.ralralix.Models;

/**
 * A survey template row; TemplatesSurveyAdapter shows none yet.
 */
public class SurveyTemplates {
}
