/*
 * Drives the landing screen through Robolectric. On start it checks the toolbar title, the menu,
 * and the survey tabs. It then walks the menu to each fragment swapped into the container and
 * exercises the rating dialog and the update dialog. The update dialog opens only when the backend
 * reports a version newer than the installed package. startLanding idles the main looper, so work
 * posted during setup has run before any assertion, and menu clicks that swap fragments are
 * followed by idle so transactions settle before the container is read.
 */
package com.ralralix;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;

import com.ralralix.Activities.LandingActivity;
import com.ralralix.Fragments.FragmentCreatePage;
import com.ralralix.Fragments.FragmentTeam;
import com.ralralix.Fragments.FragmentUpgrade;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LandingTest extends AppTest {

    @Test
    public void startsWithTabsAndMenu() {
        LandingActivity activity = startLanding();
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        assertEquals("Home", toolbar.getTitle().toString());
        assertNotNull(toolbar.getMenu().findItem(R.id.manageTeams));
        RecyclerView created = (RecyclerView) activity.findViewById(R.id.createdTab);
        // One row is expected from the backend data for the signed-in user, and the taken tab
        // starts hidden because the created tab is selected.
        assertEquals(1, created.getAdapter().getItemCount());
        assertEquals(View.GONE, activity.findViewById(R.id.takenTab).getVisibility());

        shadowOf(activity).clickMenuItem(R.id.manageTeams);
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FragmentTeam);
        assertEquals("Manage Team", toolbar.getTitle().toString());
        // Back pops the Manage Team fragment, and the title follows the back stack back to Home.
        activity.onBackPressed();
        idle();
        assertEquals("Home", toolbar.getTitle().toString());
        shadowOf(activity).clickMenuItem(R.id.manageTeams);
        idle();
        // createPage is clicked while Manage Team is still shown, so the menu items stay reachable
        // from inside a fragment.
        shadowOf(activity).clickMenuItem(R.id.createPage);
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FragmentCreatePage);
        shadowOf(activity).clickMenuItem(R.id.upgrade);
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FragmentUpgrade);
        shadowOf(activity).clickMenuItem(R.id.rateApp);
        idle();
        // Rate App opens a dialog rather than a fragment, so it is found through the latest
        // dialog, not the container.
        assertNotNull(inDialog(R.id.ratingBar));
    }

    /**
     * The menu click is not followed by idle, so this relies on the rating dialog being shown
     * within the click itself; the stars are set directly on the RatingBar before submit.
     */
    private void rate(LandingActivity activity, float stars) {
        shadowOf(activity).clickMenuItem(R.id.rateApp);
        ((RatingBar) inDialog(R.id.ratingBar)).setRating(stars);
        click(inDialog(R.id.ratingSubmit));
    }

    @Test
    public void ratesTheApp() {
        LandingActivity activity = startLanding();
        // Zero stars is refused: a toast appears and the dialog stays open until Cancel is
        // pressed.
        rate(activity, 0);
        assertEquals("Please Provide Some Rating First", toast());
        assertTrue(dialog().isShowing());
        click(inDialog(R.id.ratingCancel));
        assertFalse(dialog().isShowing());

        // A low rating thanks the user, closes the dialog and starts no activity.
        rate(activity, 2);
        assertEquals("Thanks For Rating Participate/\\/\\e", toast());
        assertFalse(dialog().isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A high rating opens the store page instead, with the same Uri the update dialog uses.
        rate(activity, 4);
        assertEquals(STORE, shadowOf(activity).getNextStartedActivity().getData().toString());
        assertFalse(dialog().isShowing());
    }

    /**
     * The expected data Uri of the store intent, shared by the rating and update tests.
     */
    private static final String STORE = "market://details?id=com.ralralix";

    @Test
    public void offersANewerVersion() {
        LandingActivity activity = startLanding();
        // The update dialog is already open after startLanding; its list holds the two features
        // the backend sends.
        ListView features = (ListView) inDialog(R.id.updateDialogFeaturesListView);
        assertEquals(2, features.getAdapter().getCount());
        assertEquals("Share a survey in a team", features.getAdapter().getItem(0));
        click(inDialog(R.id.updateSubmit));
        assertEquals(STORE, shadowOf(activity).getNextStartedActivity().getData().toString());
        assertFalse(dialog().isShowing());
    }

    @Test
    public void noUpdateDialogAtTheSameVersionOrOffline() throws Exception {
        // A versionCode of 20 makes the installed package the same version the backend reports, so
        // no dialog may appear.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.ralralix").versionCode = 20;
        startLanding();
        assertNull(dialog());
        // With the port closed the version check fails; that must also leave no dialog, and the
        // second startLanding replaces the landing controller.
        backendDown();
        startLanding();
        assertNull(dialog());
    }
}
