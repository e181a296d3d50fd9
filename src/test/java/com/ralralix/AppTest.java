package com.ralralix;

import android.app.Dialog;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ralralix.Activities.LandingActivity;
import com.ralralix.Models.User;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import static org.robolectric.Shadows.shadowOf;

/**
 * The shared base: the backend stand-in started, a user signed in, AsyncTasks run in place and
 * the main looper idled.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected Backend backend;
    protected ActivityController<LandingActivity> landing;

    @Before
    public void startBackend() throws Exception {
        backend = new Backend("stubs/backend.json", 0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(backend.port()));
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        signIn(null);
    }

    @After
    public void stopBackend() {
        backend.stop();
        ImageLoader.getInstance().destroy();
    }

    /** Signs in the data file's user 1, Asha Rao, with the given plan. */
    protected void signIn(String plan) {
        new SharedPrefUtil(RuntimeEnvironment.getApplication()).createSession(new User(1, "Asha Rao", plan));
    }

    /** Leaves the stand-in's port with nothing listening on it. */
    protected void backendDown() {
        backend.stop();
    }

    protected LandingActivity startLanding() {
        landing = Robolectric.buildActivity(LandingActivity.class).setup();
        idle();
        return landing.get();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void click(View view) {
        view.performClick();
        idle();
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static View inDialog(int id) {
        return dialog().findViewById(id);
    }

    /** Types into the open input dialog and presses its submit button. */
    protected static void enter(String text) {
        ((TextView) inDialog(R.id.custom_input_dialog_edit_text)).setText(text);
        click(inDialog(R.id.custom_input_dialog_submit_button));
    }

    /** Lays the list out and gives the row view at the position. */
    protected static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A JPEG file of the given size and the Uri a picker would hand back for it. */
    protected static Uri jpeg(int width, int height) throws IOException {
        File file = File.createTempFile("picked", ".jpg");
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return Uri.fromFile(file);
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
