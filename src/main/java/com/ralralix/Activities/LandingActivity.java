/*
 * Runs the home screen. Two tabs switch between the created and the taken survey panes by
 * visibility alone. Each time the screen resumes, a background task fetches both lists for the
 * user in the stored session and hands them to the fragments in those panes. The teams, page
 * creation and upgrade menu items replace the container with a new fragment on the back stack, and
 * emptying that stack sets the title back to Home. The rating item only opens a dialog.
 */
package com.ralralix.Activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.ralralix.Fragments.FragmentCreatePage;
import com.ralralix.Fragments.FragmentTeam;
import com.ralralix.Fragments.FragmentUpgrade;
import com.ralralix.Fragments.MyCreatedSurvey;
import com.ralralix.Fragments.MyTakenSurveys;
import com.ralralix.Models.Survey;
import com.ralralix.R;
import com.ralralix.SharedPrefUtil;
import com.ralralix.Utilities.RatingUtils;
import com.ralralix.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The start: the tabs of the user's created and taken surveys, and a menu that opens the other
 * screens over them.
 */
public class LandingActivity extends AppCompatActivity {

    /**
     * Set on the first fetch, so the update check runs once per activity instance even though the
     * fetch repeats on every resume.
     */
    private boolean updateChecked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landing);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("Home");

        TabLayout tabs = (TabLayout) findViewById(R.id.tabs);
        tabs.addTab(tabs.newTab().setText("Created"));
        tabs.addTab(tabs.newTab().setText("Taken"));
        // The listener is attached after both tabs are added, so the first tab's initial selection
        // never reaches it.
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // The first tab was selected before the listener existed, so this call makes the panes
        // match that selection.
        showTab(0);
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // Fires on every stack change; a count of zero means every menu fragment has been
                // popped and the tabs are showing again.
                if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    setTitle("Home");
                }
            }
        });
    }

    /**
     * Position 0 shows only the created pane and 1 only the taken pane; any other value would hide
     * both.
     */
    private void showTab(int position) {
        findViewById(R.id.createdTab).setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        findViewById(R.id.takenTab).setVisibility(position == 1 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only at creation, so the lists are fetched again whenever the
        // user comes back to this screen.
        new GetUserSurveys().execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_landing, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Fragment fragment;
        // The three screen items fall through to the shared transaction below; the rating item and
        // unknown items return before reaching it.
        if (item.getItemId() == R.id.manageTeams) {
            fragment = new FragmentTeam();
        } else if (item.getItemId() == R.id.createPage) {
            fragment = new FragmentCreatePage();
        } else if (item.getItemId() == R.id.upgrade) {
            fragment = new FragmentUpgrade();
        } else if (item.getItemId() == R.id.rateApp) {
            RatingUtils.ratingDialog(this).show();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
        // Replacing puts the new screen in place of what the container held, and the back stack
        // entry lets Back undo the swap.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment)
                .addToBackStack(null)
                .commit();
        return true;
    }

    /**
     * Loads the user's created and taken surveys into the tabs; the first run also checks for
     * an update of the app.
     */
    protected class GetUserSurveys extends AsyncTask<String, Void, JSONObject> {

        @Override
        protected JSONObject doInBackground(String... params) {
            // The flag is checked and set before the network call; the user id comes from the
            // stored session.
            if (!updateChecked) {
                updateChecked = true;
                RatingUtils.checkUpdateVersion(LandingActivity.this);
            }
            return Utils.getJSONFromUrl("http://www.survey-backend.example/getusersurveys.php?userID="
                    + new SharedPrefUtil(LandingActivity.this).getUserInfo().getId());
        }

        @Override
        protected void onPostExecute(JSONObject jsonResponse) {
            super.onPostExecute(jsonResponse);
            try {
                // Only a status of "800" counts as success; a null response, any other status or a
                // missing key all end at the error toast below.
                if (jsonResponse != null && jsonResponse.getString("status").equals("800")) {
                    ((MyCreatedSurvey) getSupportFragmentManager().findFragmentById(R.id.createdTab))
                            .setMyCreatedSurveysList(toSurveys(jsonResponse.getJSONArray("created")));
                    ((MyTakenSurveys) getSupportFragmentManager().findFragmentById(R.id.takenTab))
                            .setMyTakenSurveysList(toSurveys(jsonResponse.getJSONArray("taken")));
                    return;
                }
            } catch (JSONException e) {
                Log.e("error", "" + e.getMessage());
            }
            Utils.toastL(LandingActivity.this, "Unable  to connect to host ..Please try again");
        }
    }

    /**
     * Converts each row in order with FragmentTeam.convertItemDetails; an empty array gives an
     * empty list, and a row that fails to parse throws, so the caller shows the error toast.
     */
    private List<Survey> toSurveys(JSONArray rows) throws JSONException {
        List<Survey> surveys = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) {
            surveys.add(FragmentTeam.convertItemDetails(rows.getJSONObject(i)));
        }
        return surveys;
    }
}
