/*
 * Loads a survey's questions in the background and builds a statement and a group of radio buttons
 * for each one. The tapped choice is recorded on that question's model object. The questions list
 * and the groups on screen share one order, which becomes the order of the submitted answers.
 * Submitting checks that every question is answered, builds a JSON object from the session's user
 * id, the survey id and the chosen indexes, and posts it; success closes the screen.
 */
package com.ralralix.Activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ralralix.AppContext;
import com.ralralix.Models.FilledChoiceQuestion;
import com.ralralix.R;
import com.ralralix.SharedPrefUtil;
import com.ralralix.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user answer a survey: one choice per question, sent once all are answered.
 */
public class SurveyFillActivity extends AppCompatActivity {

    private String surveyId;
    private LinearLayout questionsContainer;
    /**
     * Filled in the order the questions arrive; submitAnswers reads it in that same order.
     */
    private List<FilledChoiceQuestion> questions = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_survey_fill);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        setTitle(getIntent().getStringExtra("surveyTitle"));
        surveyId = getIntent().getStringExtra("surveyID");

        questionsContainer = (LinearLayout) findViewById(R.id.questionsContainer);
        Button submitSurvey = (Button) findViewById(R.id.submitSurvey);
        submitSurvey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitAnswers();
            }
        });

        new GetSurvey().execute();
    }

    /**
     * Adds the statement and its choices below whatever the container already holds, so questions
     * appear in fetch order.
     */
    private void showQuestion(final FilledChoiceQuestion question) {
        TextView statement = new TextView(this);
        statement.setText(question.getQuestionStatement());
        questionsContainer.addView(statement);

        RadioGroup choicesGroup = new RadioGroup(this);
        for (int i = 0; i < question.getChoicesList().size(); i++) {
            final int choiceNo = i;
            RadioButton choice = new RadioButton(this);
            // The handler writes straight to the model, so the model holds the index of the last
            // tapped button; the RadioGroup only keeps the buttons mutually exclusive.
            choice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    question.setChoiceNo(choiceNo);
                    question.setIsFilled(true);
                }
            });
            choicesGroup.addView(choice);
            // For image questions the choice string goes to the shared image loader, which shows
            // the image next to an unlabeled button; otherwise the string becomes the button's
            // label.
            if (question.isImage()) {
                ImageView choiceImage = new ImageView(this);
                choicesGroup.addView(choiceImage);
                AppContext.imageLoader.displayImage(question.getChoicesList().get(i), choiceImage);
            } else {
                choice.setText(question.getChoicesList().get(i));
            }
        }
        questionsContainer.addView(choicesGroup);
    }

    private void submitAnswers() {
        JSONArray answers = new JSONArray();
        // Stops at the first unanswered question with a toast and sends nothing; with no questions
        // at all, an empty answers array is sent.
        for (FilledChoiceQuestion question : questions) {
            if (!question.isFilled()) {
                Utils.toastS(this, "Answer All The Questions First");
                return;
            }
            // Indexes go in question order, so picking the second choice of the first question and
            // the first choice of the second gives [1, 0].
            answers.put(question.getChoiceNo());
        }
        JSONObject filledSurvey = new JSONObject();
        try {
            // The numeric id is sent as text, for example 12 as "12".
            filledSurvey.put("userID", "" + new SharedPrefUtil(this).getUserInfo().getId());
            filledSurvey.put("surveyID", surveyId);
            filledSurvey.put("answers", answers);
        } catch (JSONException e) {
            Log.e("error", "" + e.getMessage());
        }
        new SubmitSurvey().execute(filledSurvey);
    }

    protected class GetSurvey extends AsyncTask<String, Void, JSONObject> {

        @Override
        protected JSONObject doInBackground(String... params) {
            return Utils.getJSONFromUrl("http://www.survey-backend.example/getsurvey.php?surveyID=" + surveyId);
        }

        @Override
        protected void onPostExecute(JSONObject jsonResponse) {
            super.onPostExecute(jsonResponse);
            try {
                // Each question is stored and shown as soon as it parses, so if a later one lacks
                // a key, the earlier ones stay on screen and the toast still appears.
                if (jsonResponse != null && jsonResponse.getString("status").equals("800")) {
                    JSONArray questionArray = jsonResponse.getJSONArray("questions");
                    for (int a = 0; a < questionArray.length(); a++) {
                        JSONObject json = questionArray.getJSONObject(a);
                        List<String> choices = new ArrayList<>();
                        JSONArray choiceArray = json.getJSONArray("choices");
                        for (int c = 0; c < choiceArray.length(); c++) {
                            choices.add(choiceArray.getString(c));
                        }
                        // Every question starts unfilled with choice 0; that 0 is sent only after
                        // a tap has marked the question filled.
                        FilledChoiceQuestion question = new FilledChoiceQuestion(false,
                                json.getString("question"), choices, 0, json.getBoolean("isImage"));
                        questions.add(question);
                        showQuestion(question);
                    }
                    return;
                }
            } catch (JSONException e) {
                Log.e("error", "" + e.getMessage());
            }
            Utils.toastL(SurveyFillActivity.this, "Unable  to connect to host ..Please try again");
        }
    }

    protected class SubmitSurvey extends AsyncTask<JSONObject, Void, String> {

        @Override
        protected String doInBackground(JSONObject... filledSurvey) {
            // postObject gives an empty text on failure, not null.
            return Utils.postObject("http://www.survey-backend.example/submitsurvey.php", filledSurvey[0]);
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            try {
                // An empty or non-JSON response makes the JSONObject constructor throw, which ends
                // at the connection error toast, as does any status other than "800".
                if (new JSONObject(response).getString("status").equals("800")) {
                    Utils.toastS(SurveyFillActivity.this, "Survey Submitted");
                    finish();
                    return;
                }
            } catch (JSONException e) {
                Log.e("error", "" + e.getMessage());
            }
            Utils.toastS(SurveyFillActivity.this, "Connection Error .. Try Again");
        }
    }
}
