/*
 * Shows two dialogs: a star-rating prompt that sends high ratings to the Play Store, and an update
 * prompt. The update prompt appears when a remote JSON document reports a newer versionCode than
 * the installed package, and it lists that document's feature strings. Both dialogs are built
 * non-cancelable, so only their own buttons close them. Both reach the store through
 * launchPlayStore, which tries the store app first and falls back to the web page.
 */
package com.ralralix.Utilities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ralralix.R;
import com.ralralix.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utilities For Handling Ratings
 *
 */
public class RatingUtils {

    /**
     * To Show Rating Dialog Use This Method
     * @param context
     * @return Rating Dialog
     */
    public static MaterialDialog ratingDialog(final Context context){
        // Inflating against a throwaway LinearLayout with attachToRoot false lets the root's
        // layout params resolve without attaching the view anywhere, and the view is then handed
        // to the dialog.
        View dialogView   = LayoutInflater.from(context).inflate(R.layout.dialog_rating,new LinearLayout(context),false);
         // Because cancelable is false, back presses and outside touches do not dismiss the
         // dialog, so the user must press submit or cancel.
         final MaterialDialog dialog = new MaterialDialog.Builder(context)
                .cancelable(false)
                .customView(dialogView, false)
                .build();

        final RatingBar ratingBar = (RatingBar)dialogView.findViewById(R.id.ratingBar);
        // This fixes the bar at five stars whatever the layout declares, which keeps the threshold
        // of four below on a five-point scale.
        ratingBar.setNumStars(5);
        Button submitRating = (Button)dialogView.findViewById(R.id.ratingSubmit);
        Button cancelRating = (Button)dialogView.findViewById(R.id.ratingCancel);

        cancelRating.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        submitRating.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                 float rating = ratingBar.getRating();

                 // A rating of 0 only toasts and leaves the dialog open for another try, 4 through
                 // 5 opens the store, and anything from 1 up to below 4 (for example 2.5) just
                 // thanks the user.
                 if(rating < 1.0f){
                     Utils.toastS(context,"Please Provide Some Rating First");
                 }
                 else if(rating>=4){
                     RatingUtils.launchPlayStore(context);
                     dialog.cancel();
                 }
                 else{
                     Utils.toastS(context,"Thanks For Rating Participate/\\/\\e");
                     dialog.cancel();
                 }

            }
        });



        return dialog;
    }

    /**
     * To Launch Play Store
     * @param context
     */
    static void launchPlayStore(Context context){

        // The market scheme targets the installed store app, and the package name makes the link
        // point at this app's own listing.
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // NO_HISTORY keeps the store activity out of the back stack once the user leaves it, and
        // MULTIPLE_TASK with the new-task behaviour lets it open as its own task.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            context.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            // This is reached only when no activity handles the market URI, and it opens the same
            // listing as a web page instead.
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
        }

    }


    /**
     * Used To Check The Version Number And Show The Update Dialog If Needed
     * @param context
     */
    public static void checkUpdateVersion(final Context context){

        Log.d("RATING UTILS","Update Checking Started");

        // When the response is null the whole check is skipped silently.
        String response = Utils.getStringFromUrl("http://www.appinfo.example/droidappinfo.json");

        if (response != null) {
            Log.d("Update Response",response);
            // The object starts empty so that a malformed response leaves has("versionCode") false
            // and skips the check, instead of leaving a null object to dereference.
            JSONObject jsonObject = new JSONObject();

            try {
                jsonObject = new JSONObject(response);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if(jsonObject.has("versionCode")){
                // The running version is read from the installed package and is also the default
                // for the remote value, so if parsing fails below the comparison is false and no
                // dialog appears.
                int currentVersionCode = 19;
                try {
                    currentVersionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                int versionOnPlayStore = currentVersionCode;
                final List<String> features = new ArrayList<>();

                try {
                    versionOnPlayStore = Integer.parseInt(jsonObject.getString("versionCode"));
                    // versionOnPlayStore is assigned before features are read, so a missing or
                    // invalid features array still allows the dialog, just with an empty list.
                    JSONArray featuresArray = jsonObject.getJSONArray("features");
                    for(int i=0;i<featuresArray.length();i++) features.add(featuresArray.getString(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // For example, installed 20 and remote "21" shows the dialog, while remote "20"
                // does not. The dialog is posted through runOnUiThread, so the context passed in
                // must be an Activity.
                if(currentVersionCode < versionOnPlayStore){

                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            RatingUtils.updateDialog(context,features).show();
                        }
                    });
                }

            }

        }


    }

    /**
     * The Update Dialog
     * @param context
     * @return Dialog
     */
    static MaterialDialog updateDialog(final Context context,List<String> features){
        View dialogView   = LayoutInflater.from(context).inflate(R.layout.dialog_update_app,new LinearLayout(context),false);

        Button updateApp = (Button) dialogView.findViewById(R.id.updateSubmit);
        Button skipUpdate = (Button) dialogView.findViewById(R.id.updateCancel);
        ListView featuresListView = (ListView) dialogView.findViewById(R.id.updateDialogFeaturesListView);
        // Each feature string becomes one row using the platform's single-line item layout, and an
        // empty list shows no rows.
        featuresListView.setAdapter(new ArrayAdapter(context,android.R.layout.simple_list_item_1,features));


        final MaterialDialog materialDialog = new MaterialDialog.Builder(context)
                .cancelable(false)
                .customView(dialogView, false)
                .build();

        skipUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping only closes the dialog, and nothing is recorded, so the prompt can
                // appear again on the next check.
                materialDialog.cancel();

            }
        });

        updateApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The store is launched before the dialog is cancelled, matching the rating
                // dialog's submit path.
                launchPlayStore(context);
                materialDialog.cancel();
            }
        });

        return materialDialog;
    }



}
