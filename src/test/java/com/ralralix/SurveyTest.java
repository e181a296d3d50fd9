/*
 * Follows surveys through the landing tabs, the team dialogs, SurveyFillActivity and
 * ShowResultsActivity, with the backend's answers array acting as the store of submissions. The
 * fill and results screens build their content at run time as a statement child followed by its
 * choice children, so fixed child indexes pick a statement, a RadioGroup or a count line.
 * fillsATeamSurvey submits through the app, then reopens the results to see the new answers
 * counted.
 */
package com.ralralix;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ralralix.Activities.LandingActivity;
import com.ralralix.Activities.ShowResultsActivity;
import com.ralralix.Activities.SurveyFillActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SurveyTest extends AppTest {

    private static String title(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.mySurveyTitle)).getText().toString();
    }

    /**
     * Casts the child to TextView, so the index must land on a text line, never on a RadioGroup.
     */
    private static String line(LinearLayout container, int index) {
        return ((TextView) container.getChildAt(index)).getText().toString();
    }

    @Test
    public void homeTabsListCreatedAndTakenSurveys() throws Exception {
        // Adds an answer by user 1 to survey S3, so the taken tab gets a row alongside the created
        // one.
        backend.data.getJSONArray("answers").put(new JSONObject().put("userID", "1").put("surveyID", "S3")
                .put("answers", new JSONArray().put(1)));
        LandingActivity activity = startLanding();
        RecyclerView created = (RecyclerView) activity.findViewById(R.id.createdTab);
        RecyclerView taken = (RecyclerView) activity.findViewById(R.id.takenTab);
        assertEquals(1, created.getAdapter().getItemCount());
        assertEquals(1, taken.getAdapter().getItemCount());
        assertEquals("Lunch Habits", title(created, 0));
        assertEquals("Office Plants", title(taken, 0));

        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(1).select();
        assertEquals(View.VISIBLE, taken.getVisibility());
        assertEquals(View.GONE, created.getVisibility());
    }

    /** Opens team 101's survey Commute from the teams screen and presses the given button. */
    private Intent fromTeamDialog(int button) {
        LandingActivity activity = startLanding();
        shadowOf(activity).clickMenuItem(R.id.manageTeams);
        idle();
        ((ListView) activity.findViewById(R.id.userTeamsListView)).performItemClick(null, 0, 0);
        idle();
        // teamSurveys replaces the team dialog with the survey list; its first row opens the
        // dialog whose button starts the returned intent.
        click(inDialog(R.id.teamSurveys));
        ((ListView) inDialog(R.id.teamSurveysListView)).performItemClick(null, 0, 0);
        idle();
        click(inDialog(button));
        return shadowOf(activity).getNextStartedActivity();
    }

    private LinearLayout showResults(Intent intent) {
        ShowResultsActivity results = Robolectric.buildActivity(ShowResultsActivity.class, intent).setup().get();
        idle();
        assertEquals("Commute", results.getTitle().toString());
        return (LinearLayout) results.findViewById(R.id.resultsContainer);
    }

    @Test
    public void fillsATeamSurvey() throws Exception {
        Intent intent = fromTeamDialog(R.id.dialogFillSurvey);
        // Team surveys are filled through an action intent rather than an explicit class.
        assertEquals("com.surveyapp.Surveyour.FILL_TEAM_SURVEY", intent.getAction());
        SurveyFillActivity fill = Robolectric.buildActivity(SurveyFillActivity.class, intent).setup().get();
        idle();
        LinearLayout questions = (LinearLayout) fill.findViewById(R.id.questionsContainer);
        assertEquals("How do you get to work?", line(questions, 0));
        // Child 1 is the first question's RadioGroup, and option 2 is picked. The second group,
        // child 3, is left empty, so submit is refused and answers keeps its two entries.
        click(((RadioGroup) questions.getChildAt(1)).getChildAt(2));
        click(fill.findViewById(R.id.submitSurvey));
        assertEquals("Answer All The Questions First", toast());
        assertEquals(2, backend.data.getJSONArray("answers").length());

        // Answering the second group lets the submission through and finishes the activity.
        click(((RadioGroup) questions.getChildAt(3)).getChildAt(1));
        click(fill.findViewById(R.id.submitSurvey));
        assertEquals("Survey Submitted", toast());
        assertTrue(fill.isFinishing());

        // Pausing and resuming the landing controller reloads the tabs, so the newly taken survey
        // shows at position 1.
        landing.pause().resume();
        idle();
        assertEquals("Commute", title((RecyclerView) landing.get().findViewById(R.id.takenTab), 1));
        LinearLayout results = showResults(new Intent().putExtra("surveyID", "S2").putExtra("surveyTitle", "Commute"));
        assertEquals("Bicycle : 1", line(results, 3));
        assertEquals("Longer : 1", line(results, 6));
    }

    @Test
    public void showsTheResultsOfATeamSurvey() {
        LinearLayout results = showResults(fromTeamDialog(R.id.dialogShowSurveyResults));
        assertEquals("How do you get to work?", line(results, 0));
        assertEquals("Car : 0", line(results, 1));
        assertEquals("Bus : 1", line(results, 2));
        assertEquals("Under 30 minutes : 1", line(results, 5));
    }

    @Test
    public void anUnknownSurveyToasts() {
        // S9 is absent from the backend data, so the fill screen only toasts a connection message.
        Robolectric.buildActivity(SurveyFillActivity.class, new Intent().putExtra("surveyID", "S9")).setup();
        idle();
        assertEquals("Unable  to connect to host ..Please try again", toast());
    }
}
