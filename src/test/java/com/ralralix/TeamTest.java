/*
 * Tests the team screen opened from the landing menu. It covers the team list and its rows, the
 * empty state, and creating and joining teams through the input dialog. It also covers sharing a
 * team id by long press and the per-team dialogs that list surveys and members. The signed-in user
 * and plan come from SharedPrefUtil sessions, and backend.data is read or changed to check what
 * the app sent or to alter what it receives. Rows are built by calling the adapter's getView with
 * a null convertView, so the ListView never needs laying out.
 */
package com.ralralix;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralralix.Activities.LandingActivity;
import com.ralralix.Activities.ShowResultsActivity;
import com.ralralix.Models.User;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TeamTest extends AppTest {

    private LandingActivity activity;

    private ListView openTeams() {
        activity = startLanding();
        shadowOf(activity).clickMenuItem(R.id.manageTeams);
        idle();
        return (ListView) activity.findViewById(R.id.userTeamsListView);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Builds the row at the position and reads its creator line.
     */
    private static String creator(ListView teams, int position) {
        return text(teams.getAdapter().getView(position, null, teams), R.id.teamCreatorTextView);
    }

    @Test
    public void listsTheUsersTeams() {
        ListView teams = openTeams();
        assertEquals(1, teams.getAdapter().getCount());
        View row = teams.getAdapter().getView(0, null, teams);
        assertEquals("Field Crew", text(row, R.id.teamNameTextView));
        assertEquals("101", text(row, R.id.teamIdTextView));
        assertEquals("Created By : Ben Cole", creator(teams, 0));
    }

    @Test
    public void withNoTeamsTheEmptyTextShowsBothIcons() {
        // User 9 belongs to no team, so the adapter is empty and the empty text is shown.
        new SharedPrefUtil(RuntimeEnvironment.getApplication()).createSession(new User(9, "New User", null));
        ListView teams = openTeams();
        TextView empty = (TextView) activity.findViewById(R.id.emptyListText);
        assertEquals(View.VISIBLE, empty.getVisibility());
        Spanned text = (Spanned) empty.getText();
        // The empty text carries two ImageSpans, one for each icon.
        assertEquals(2, text.getSpans(0, text.length(), ImageSpan.class).length);
        assertEquals(0, teams.getAdapter().getCount());
    }

    @Test
    public void createTeamNeedsPremium() throws Exception {
        ListView teams = openTeams();
        shadowOf(activity).clickMenuItem(R.id.createTeam);
        // On the free plan createTeam only toasts, and the teams array keeps its two entries.
        assertTrue(toast().startsWith("This Feature is available in premium version"));
        assertEquals(2, backend.data.getJSONArray("teams").length());

        // Switching the session to premium without restarting is enough: the next click opens the
        // input dialog, which refuses an empty name.
        signIn("premium");
        shadowOf(activity).clickMenuItem(R.id.createTeam);
        enter("");
        assertTrue(dialog().isShowing());
        enter("Survey Squad");
        assertEquals(2, teams.getAdapter().getCount());
        // The new team is appended as the second row and credited to the user.
        assertEquals("Created by you", creator(teams, 1));
    }

    @Test
    public void joinsATeamById() {
        ListView teams = openTeams();
        shadowOf(activity).clickMenuItem(R.id.joinTeam);
        // Join refuses an empty id and then an unknown one, leaving the list at one team.
        enter("");
        assertTrue(dialog().isShowing());
        enter("999");
        assertEquals("No Team Has The Id 999", toast());
        assertEquals(1, teams.getAdapter().getCount());

        shadowOf(activity).clickMenuItem(R.id.joinTeam);
        // Id 102 exists in the data, so joining appends its team as row 1.
        enter("102");
        assertEquals("You Are Now A Member Of Night Shift", toast());
        assertEquals(2, teams.getAdapter().getCount());
        assertEquals("Created By : Chen Li", creator(teams, 1));
    }

    @Test
    public void longPressSharesTheTeamId() {
        ListView teams = openTeams();
        // Calls the listener directly; the share text embeds the team name and id and goes out
        // through a chooser.
        teams.getOnItemLongClickListener().onItemLongClick(teams, null, 0, 0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals("Join My Team : Field Crew by using this team id : { 101 }",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void showsATeamsSurveysAndMembers() throws Exception {
        ListView teams = openTeams();
        // Clicking a team shows a dialog whose buttons open either the surveys or the members list
        // in a new dialog; both use the same list view id.
        teams.performItemClick(null, 0, 0);
        idle();
        click(inDialog(R.id.teamSurveys));
        ListView surveys = (ListView) inDialog(R.id.teamSurveysListView);
        assertEquals("Commute", text(surveys.getAdapter().getView(0, null, surveys), R.id.mySurveyTitle));
        surveys.performItemClick(null, 0, 0);
        idle();
        click(inDialog(R.id.dialogShowSurveyResults));
        Intent results = shadowOf(activity).getNextStartedActivity();
        // The results intent names the activity class and carries the survey id.
        assertEquals(ShowResultsActivity.class.getName(), results.getComponent().getClassName());
        assertEquals("S2", results.getStringExtra("surveyID"));

        teams.performItemClick(null, 0, 0);
        idle();
        click(inDialog(R.id.teamMembers));
        ListView members = (ListView) inDialog(R.id.teamSurveysListView);
        // Three members are listed; row 2 shows the fallback gender text.
        assertEquals(3, members.getAdapter().getCount());
        View chen = members.getAdapter().getView(2, null, members);
        assertEquals("Chen Li", text(chen, R.id.userName));
        assertEquals("Gender Not Available", text(chen, R.id.userGender));
        assertEquals("China", text(chen, R.id.userCountry));

        // Emptying the first team's surveys makes the surveys button toast instead of listing.
        backend.data.getJSONArray("teams").getJSONObject(0).put("surveys", new JSONArray());
        teams.performItemClick(null, 0, 0);
        idle();
        click(inDialog(R.id.teamSurveys));
        assertEquals("No Surveys Are Shared In This Team", toast());
    }

    @Test
    public void sharesASurveyInATeam() throws Exception {
        activity = startLanding();
        RecyclerView created = (RecyclerView) activity.findViewById(R.id.createdTab);
        // A created survey row opens the input dialog for a team id; an empty id is refused and an
        // unknown one toasts a failure.
        click(row(created, 0));
        enter("");
        assertTrue(dialog().isShowing());
        enter("999");
        assertEquals("Unable To Share Survey In This Team", toast());

        click(row(created, 0));
        enter("102");
        // The key is ten uppercase hex digits, and S1 is appended to team 102's surveys, index 1
        // in the teams array.
        assertTrue(toast().matches("Survey Shared In Team. Key : [0-9A-F]{10}"));
        assertEquals("S1", backend.data.getJSONArray("teams").getJSONObject(1).getJSONArray("surveys").getString(0));
    }

    @Test
    public void anUnreachableBackendShowsNoConnectivity() {
        backendDown();
        // Offline, opening teams shows an alert, whose message is read through
        // android.R.id.message.
        openTeams();
        assertEquals("Check Your Internet Connection",
                ((TextView) inDialog(android.R.id.message)).getText().toString());
    }
}
