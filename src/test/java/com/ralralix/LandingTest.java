package com.ralralix;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.ralralix.Activities.LandingActivity;
import com.ralralix.Fragments.FragmentCreatePage;
import com.ralralix.Fragments.FragmentTeam;
import com.ralralix.Fragments.FragmentUpgrade;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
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
        assertEquals(1, created.getAdapter().getItemCount());
        assertEquals(View.GONE, activity.findViewById(R.id.takenTab).getVisibility());

        shadowOf(activity).clickMenuItem(R.id.manageTeams);
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FragmentTeam);
        shadowOf(activity).clickMenuItem(R.id.createPage);
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FragmentCreatePage);
        shadowOf(activity).clickMenuItem(R.id.upgrade);
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FragmentUpgrade);
        shadowOf(activity).clickMenuItem(R.id.rateApp);
        idle();
        assertNotNull(inDialog(R.id.ratingBar));
    }
}
