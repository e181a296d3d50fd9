/*
 * Displays a survey's results. The title and id arrive as intent extras, and a background request
 * fetches the results. Each question is then added to a vertical container as one line, followed
 * by one line per choice with its count. A failed request or an unreadable response shows an error
 * toast.
 */
package com.ralralix.Activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralralix.R;
import com.ralralix.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows each question of a survey with every choice and how many answers it got.
 */
public class ShowResultsActivity extends AppCompatActivity {

    private String surveyId;
    private LinearLayout resultsContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_results);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        setTitle(getIntent().getStringExtra("surveyTitle"));
        surveyId = getIntent().getStringExtra("surveyID");
        resultsContainer = (LinearLayout) findViewById(R.id.resultsContainer);

        // Started only in onCreate, so the lines are built once per activity instance.
        new GetResults().execute();
    }

    /**
     * Each call appends a new TextView at the bottom, so lines appear in the order they are added.
     */
    private void addLine(String text) {
        TextView line = new TextView(this);
        line.setText(text);
        resultsContainer.addView(line);
    }

    protected class GetResults extends AsyncTask<String, Void, JSONObject> {

        @Override
        protected JSONObject doInBackground(String... params) {
            return Utils.getJSONFromUrl("http://www.survey-backend.example/getresults.php?surveyID=" + surveyId);
        }

        @Override
        protected void onPostExecute(JSONObject jsonResponse) {
            super.onPostExecute(jsonResponse);
            try {
                // Success again means status "800"; anything else, a null response or a missing
                // key falls through to the toast.
                if (jsonResponse != null && jsonResponse.getString("status").equals("800")) {
                    JSONArray results = jsonResponse.getJSONArray("results");
                    for (int a = 0; a < results.length(); a++) {
                        JSONObject result = results.getJSONObject(a);
                        addLine(result.getString("question"));
                        JSONArray choices = result.getJSONArray("choices");
                        for (int c = 0; c < choices.length(); c++) {
                            // Counts are read by the same index as choices, so a choice "Yes" at
                            // index 0 with count 4 becomes "Yes : 4". A counts array shorter than
                            // the choices throws, which keeps the lines already added and shows
                            // the toast.
                            addLine(choices.getString(c) + " : " + result.getJSONArray("counts").getInt(c));
                        }
                    }
                    return;
                }
            } catch (JSONException e) {
                Log.e("error", "" + e.getMessage());
            }
            Utils.toastL(ShowResultsActivity.this, "Unable  to connect to host ..Please try again");
        }
    }
}
