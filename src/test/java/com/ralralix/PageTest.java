/*
 * Exercises the create-page fragment reached from the landing menu. It covers refusing an empty
 * name, picking a logo through ACTION_GET_CONTENT, writing the page into the backend's pages
 * object, and loading a stored page back. It also covers leaving the screen early and a backend
 * that is down. Most tests rely on AppTest running AsyncTasks inline, while two swap in a
 * PausedExecutorService so the test decides when background work runs and can interleave it with
 * back presses. Assertions read backend.data directly to see what the app sent.
 */
package com.ralralix;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.ralralix.Activities.LandingActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PageTest extends AppTest {

    /**
     * Set by openPage; a test that reopens the page gets a fresh activity here.
     */
    private LandingActivity activity;

    private void openPage() {
        activity = startLanding();
        shadowOf(activity).clickMenuItem(R.id.createPage);
        idle();
    }

    private String buttonText() {
        return ((Button) activity.findViewById(R.id.createPageButton)).getText().toString();
    }

    @Test
    public void aUserWithNoPageSeesCreate() {
        openPage();
        // An empty name and a Create label mean the signed-in user has no page in the backend data
        // yet.
        assertEquals("", ((EditText) activity.findViewById(R.id.pageNameInput)).getText().toString());
        assertEquals("Create", buttonText());
    }

    @Test
    public void createsAPageWithALogo() throws Exception {
        openPage();
        click(activity.findViewById(R.id.createPageButton));
        assertEquals("Enter A Valid Page Name", toast());
        // No request is sent for an empty name, so pages stays empty.
        assertEquals(0, backend.data.getJSONObject("pages").length());

        click(activity.findViewById(R.id.addPageImageButton));
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        // A 512x384 JPEG is handed back; the shown bitmap is 256 wide, half the picked width, so
        // the fragment scales the logo down.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(jpeg(512, 384)));
        BitmapDrawable logo = (BitmapDrawable) ((ImageView) activity.findViewById(R.id.pageImageView)).getDrawable();
        assertEquals(256, logo.getBitmap().getWidth());

        ((EditText) activity.findViewById(R.id.pageNameInput)).setText("Corner Deli");
        click(activity.findViewById(R.id.createPageButton));
        assertEquals("Page Created SuccessFully", toast());
        assertEquals("Update Page", buttonText());
        // The page is stored under the user's id, 1, with the logo sent as a Base64 string whose
        // prefix is checked.
        JSONObject page = backend.data.getJSONObject("pages").getJSONObject("1");
        assertEquals("Corner Deli", page.getString("pageName"));
        assertTrue(page.getString("logo").startsWith("/9j/"));
    }

    @Test
    public void opensTheStoredPageWithItsLogo() throws Exception {
        Uri file = jpeg(64, 48);
        // A 64x48 JPEG is stored as Base64 so the fragment has a logo to fetch and decode on open.
        backend.data.getJSONObject("pages").put("1", new JSONObject().put("pageName", "Corner Deli")
                .put("logo", Base64.getEncoder().encodeToString(Files.readAllBytes(Paths.get(file.getPath())))));
        PausedExecutorService background = new PausedExecutorService();
        // The paused executor holds the page fetch until runAll, so it runs only after the
        // fragment is attached.
        ShadowPausedAsyncTask.overrideExecutor(background);
        openPage();
        background.runAll();
        idle();
        assertEquals("Corner Deli", ((EditText) activity.findViewById(R.id.pageNameInput)).getText().toString());
        assertEquals("Update Page", buttonText());

        ImageView logo = (ImageView) activity.findViewById(R.id.pageImageView);
        // The drawable is not set within one idle, so this polls up to 10 seconds of uptime,
        // sleeping 50 ms and idling each round, until it appears.
        for (long end = SystemClock.uptimeMillis() + 10000; logo.getDrawable() == null && SystemClock.uptimeMillis() < end; ) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(64, ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth());
        // Once the logo is shown, the progress bar is hidden again.
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void leavingBeforeAnAnswerArrives() throws Exception {
        backend.data.put("versionCode", "19");
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        openPage();
        // Runs the fetch queued while opening, so the create request becomes the next queued task.
        background.runAll();
        ((EditText) activity.findViewById(R.id.pageNameInput)).setText("Corner Deli");
        click(activity.findViewById(R.id.createPageButton));
        // Back is pressed while the create request still waits in the executor. Running it
        // afterwards must still toast success, dismiss the progress dialog and store the page.
        activity.onBackPressed();
        idle();
        background.runAll();
        idle();
        assertEquals("Page Created SuccessFully", toast());
        assertFalse(dialog().isShowing());
        assertEquals("Corner Deli", backend.data.getJSONObject("pages").getJSONObject("1").getString("pageName"));

        // Second round: leaving before the page fetch runs must leave no dialog showing and the
        // Home title.
        openPage();
        activity.onBackPressed();
        idle();
        background.runAll();
        idle();
        assertFalse(dialog().isShowing());
        assertEquals("Home", activity.getTitle().toString());
    }

    @Test
    public void anUnreachableBackendToastsAConnectionError() {
        // With nothing listening on the port the create request fails, a toast is shown, and the
        // button keeps its Create label.
        backendDown();
        openPage();
        ((EditText) activity.findViewById(R.id.pageNameInput)).setText("Corner Deli");
        click(activity.findViewById(R.id.createPageButton));
        assertEquals("Connection Error .. Try Again", toast());
        assertEquals("Create", buttonText());
    }
}
