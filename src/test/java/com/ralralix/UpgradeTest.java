/*
 * Checks the upgrade fragment's billing paths. Without a shadow, both purchase buttons end in an
 * error toast and the user stays unpaid. With PaidBilling installed through Config,
 * launchPurchaseFlow reports success at once with a fixed purchase time. The app then stores the
 * plan and an expiry derived from that time in backend.data, marks the session premium and
 * restarts LandingActivity. Depending on the test, background work runs inline, on a thread joined
 * at once, or on a paused executor, so the order of toasts and the closing of the fragment can be
 * checked.
 */
package com.ralralix;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.ralralix.Activities.LandingActivity;
import com.ralralix.Billing.IabHelper;
import com.ralralix.Billing.IabResult;
import com.ralralix.Billing.Purchase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.GregorianCalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UpgradeTest extends AppTest {

    /** Test code alone makes the billing stand-in answer paid, for a purchase made on 31 Dec 2026. */
    @Implements(IabHelper.class)
    public static class PaidBilling {
        @Implementation
        protected void launchPurchaseFlow(Activity activity, String sku, String itemType, int requestCode,
                                          IabHelper.OnIabPurchaseFinishedListener listener, String payload) {
            // Builds a Purchase through its no-argument constructor and sets private fields by
            // reflection, echoing the sku and payload the app passed in.
            Purchase purchase = ReflectionHelpers.callConstructor(Purchase.class);
            ReflectionHelpers.setField(purchase, "sku", sku);
            ReflectionHelpers.setField(purchase, "developerPayload", payload);
            ReflectionHelpers.setField(purchase, "purchaseTime",
                    new GregorianCalendar(2026, Calendar.DECEMBER, 31, 12, 0).getTimeInMillis());
            // Calls the listener synchronously with an OK result, so the whole purchase completes
            // within the button click.
            listener.onIabPurchaseFinished(new IabResult(IabHelper.BILLING_RESPONSE_RESULT_OK, null), purchase);
        }
    }

    private LandingActivity activity;

    private void openUpgrade() {
        activity = startLanding();
        shadowOf(activity).clickMenuItem(R.id.upgrade);
        idle();
    }

    /** Runs each background task on a thread of its own, ending it within the main-thread step that started it. */
    private static void ownThreads() {
        // Joining at once makes each task finish before execute returns, while the task still runs
        // on a thread other than the main one.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            Thread thread = new Thread(task);
            thread.start();
            try {
                thread.join();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
    }

    /**
     * The upgrade fragment is gone from the container and the title is Home again.
     */
    private void assertUpgradeClosed() {
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.container));
        assertEquals("Home", activity.getTitle().toString());
    }

    private String plan() {
        return new SharedPrefUtil(RuntimeEnvironment.getApplication()).getUserInfo().getPlan();
    }

    @Test
    public void aFreeUserIsAnsweredUnpaid() throws Exception {
        openUpgrade();
        click(activity.findViewById(R.id.upgradePremiumMonthButton));
        assertEquals("Error In Purchasing", toast());
        click(activity.findViewById(R.id.upgradePremiumYearButton));
        assertEquals("Error In Purchasing", toast());
        // Both buttons fail, the session plan stays null, and nothing is written to upgrades.
        assertNull(plan());
        assertEquals(0, backend.data.getJSONObject("upgrades").length());

        // Pops the upgrade fragment before opening the team screen, where createTeam still demands
        // premium.
        activity.getSupportFragmentManager().popBackStack();
        shadowOf(activity).clickMenuItem(R.id.manageTeams);
        idle();
        shadowOf(activity).clickMenuItem(R.id.createTeam);
        assertTrue(toast().startsWith("This Feature is available in premium version"));
    }

    @Test
    @Config(shadows = PaidBilling.class, instrumentedPackages = "com.ralralix.Billing")
    public void aPaidMonthMakesTheUserPremium() throws Exception {
        openUpgrade();
        click(activity.findViewById(R.id.upgradePremiumMonthButton));
        JSONObject upgrade = backend.data.getJSONObject("upgrades").getJSONObject("1");
        assertEquals("month", upgrade.getString("plan"));
        // Expiry is one month after the purchase time, written as day/month/year without zero
        // padding.
        assertEquals("31/1/2027", upgrade.getString("expiry"));
        assertEquals("premium", plan());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(LandingActivity.class.getName(), restart.getComponent().getClassName());
        // The restart targets LandingActivity with FLAG_ACTIVITY_CLEAR_TASK set.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        activity = startLanding();
        shadowOf(activity).clickMenuItem(R.id.manageTeams);
        idle();
        shadowOf(activity).clickMenuItem(R.id.createTeam);
        // A fresh landing under the premium session lets createTeam open the input dialog instead
        // of toasting.
        assertTrue(inDialog(R.id.custom_input_dialog_edit_text).isShown());
    }

    @Test
    @Config(shadows = PaidBilling.class, instrumentedPackages = "com.ralralix.Billing")
    public void aPaidYearEndsAYearLater() throws Exception {
        openUpgrade();
        click(activity.findViewById(R.id.upgradePremiumYearButton));
        JSONObject upgrade = backend.data.getJSONObject("upgrades").getJSONObject("1");
        assertEquals("year", upgrade.getString("plan"));
        // For the yearly plan the expiry is the purchase day one year later.
        assertEquals("31/12/2027", upgrade.getString("expiry"));
    }

    @Test
    public void anUpgradedUserSeesTheExpiry() throws Exception {
        // Seeds a stored yearly upgrade for user 1 under a premium session, so opening upgrade
        // shows that expiry in an alert and then closes the fragment.
        backend.data.getJSONObject("upgrades").put("1", new JSONObject().put("plan", "year").put("expiry", "18/12/2027"));
        signIn("premium");
        ownThreads();
        openUpgrade();
        assertEquals("You Are Already A Premium User \n Expiry Date -: 18/12/2027",
                ((TextView) inDialog(android.R.id.message)).getText().toString());
        assertUpgradeClosed();
    }

    @Test
    public void anUnreachableBackendClosesUpgrade() {
        backendDown();
        ownThreads();
        // Offline, the billing server check fails: a toast is shown and the fragment closes.
        openUpgrade();
        assertEquals("Unable To Connect To Billing Server", toast());
        assertUpgradeClosed();
    }

    @Test
    public void anUnreachableBackendLeavesNoPayload() {
        backendDown();
        // The paused executor keeps the server check queued, so the month button is clicked first
        // and toasts its own message; running the queue afterwards gives the connection toast.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        openUpgrade();
        click(activity.findViewById(R.id.upgradePremiumMonthButton));
        assertEquals("There Might Be Some Problem ...Try Again After Some Time", toast());
        background.runAll();
        idle();
        assertEquals("Unable To Connect To Billing Server", toast());
    }
}
