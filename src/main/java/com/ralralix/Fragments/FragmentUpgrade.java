/*
 * Lets the user buy a monthly or yearly premium subscription through an in-app billing helper and
 * then records the purchase with a backend server. On creation, a user whose stored plan is
 * "premium" has the server checked for an active upgrade; any other user has a purchase payload
 * fetched into userPayload. A button press builds a fresh IabHelper, waits for its asynchronous
 * setup and launches the purchase flow with that payload. The billing result comes back through
 * onActivityResult to the helper and then to mPurchaseFinishedListener. A verified purchase is
 * sent to the server by SubmitPremiumUser, after which startPremiumApp marks the session premium
 * and restarts LandingActivity.
 */
package com.ralralix.Fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ralralix.Activities.LandingActivity;
import com.ralralix.Billing.IabHelper;
import com.ralralix.Billing.IabResult;
import com.ralralix.Billing.Purchase;
import com.ralralix.Models.User;
import com.ralralix.R;
import com.ralralix.SharedPrefUtil;
import com.ralralix.Utils;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentUpgrade extends Fragment {

    /**
     * Set in onAttach and used by startPremiumApp as the Intent context.
     */
    Activity parentActivity;
    SharedPrefUtil sharedPrefUtil;
    Button upgradeToPremiumMonthButton;
    Button upgradeToPremiumYearButton;
    /**
     * At most one helper is kept; it is replaced on each purchase attempt and disposed in
     * onDestroy, and the purchase listener ignores results once it is null.
     */
    IabHelper mBillingHelper;
    /**
     * Written on a background thread by GetUserPlayLoad, checked for length 40 before a purchase
     * starts, and compared with the purchase's developer payload afterwards.
     */
    String userPayload;

    /**
     * Once true after the first press, every later press disposes the previous helper before
     * building a new one.
     */
    boolean isAnyPaymentProcessGoingOn;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getActivity().setTitle("Upgrade");

        sharedPrefUtil = new SharedPrefUtil(getActivity());

        // A null plan is handled the same way as a non-premium plan: a payload is fetched.
        if (sharedPrefUtil.getUserInfo().getPlan() != null) {
            if (sharedPrefUtil.getUserInfo().getPlan().matches("premium")) {
                // On this path userPayload is not fetched, so it stays null and the upgrade
                // buttons only show the retry toast.
                new CheckUserIsUpgradeOrNot().execute();
            } else {
                new GetUserPlayLoad().execute();
            }

        }
        else{
            new GetUserPlayLoad().execute();
        }


    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_upgrade, container, false);

        upgradeToPremiumMonthButton = (Button) fragmentView.findViewById(R.id.upgradePremiumMonthButton);
        upgradeToPremiumYearButton = (Button) fragmentView.findViewById(R.id.upgradePremiumYearButton);

        upgradeToPremiumMonthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startMonthPremiumUpgrade();
            }
        });

        upgradeToPremiumYearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startYearPremiumUpgrade();
            }
        });

        return fragmentView;
    }

    /**
     * Saves the plan locally, then starts LandingActivity with NEW_TASK and CLEAR_TASK so the
     * existing task, including this screen, is cleared from the back stack.
     */
    void startPremiumApp() {
        User user = sharedPrefUtil.getUserInfo();
        user.setPlan("premium");
        sharedPrefUtil.createSession(user);

        Intent mainActivityIntent = new Intent(parentActivity, LandingActivity.class);
        mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(mainActivityIntent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBillingHelper != null) {
            // Nulling the field afterwards makes any late purchase callback return early.
            mBillingHelper.dispose();
        }
        mBillingHelper = null;
    }

    /**
     * Needs a 40-character payload; setup is asynchronous, so the purchase is launched inside the
     * setup callback rather than right after startSetup.
     */
    void startMonthPremiumUpgrade() {

        if (isAnyPaymentProcessGoingOn && mBillingHelper != null) {
            mBillingHelper.dispose();
            mBillingHelper = null;
        }

        isAnyPaymentProcessGoingOn = true;

        // Exactly 40 characters is required, so a null, empty or otherwise sized payload from the
        // server leads to the retry toast.
        if (userPayload != null && userPayload.length() == 40) {
            mBillingHelper = new IabHelper(getActivity(), getString(R.string.billing_key));
            mBillingHelper.enableDebugLogging(true, "BILLING DEBUG");
            mBillingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                @Override
                public void onIabSetupFinished(IabResult result) {
                    if (!result.isSuccess()) {
                        Utils.toastS(getActivity(), "Problem Connecting To Billing");
                    }
                    // Request code 10005 comes back to onActivityResult, which passes it to the
                    // helper, which then calls mPurchaseFinishedListener.
                    mBillingHelper.launchPurchaseFlow(getActivity(), "month_premium", "subs",
                            10005, mPurchaseFinishedListener, userPayload);
                }
            });
        } else {
            Utils.toastL(getActivity(), "There Might Be Some Problem ...Try Again After Some Time");
        }
    }


    /**
     * Same flow as startMonthPremiumUpgrade; only the product id "year_premium" differs.
     */
    void startYearPremiumUpgrade() {

        if (isAnyPaymentProcessGoingOn && mBillingHelper != null) {
            mBillingHelper.dispose();
            mBillingHelper = null;
        }

        isAnyPaymentProcessGoingOn = true;

        if (userPayload != null && userPayload.length() == 40) {
            mBillingHelper = new IabHelper(getActivity(), getString(R.string.billing_key));
            mBillingHelper.enableDebugLogging(true, "BILLING DEBUG");
            mBillingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                @Override
                public void onIabSetupFinished(IabResult result) {

                    if (!result.isSuccess()) {
                        Utils.toastS(getActivity(), "Problem Connecting To Billing");
                    }

                    mBillingHelper.launchPurchaseFlow(getActivity(), "year_premium", "subs",
                            10005, mPurchaseFinishedListener, userPayload);
                }
            });
        } else {
            Utils.toastL(getActivity(), "There Might Be Some Problem ...Try Again After Some Time");
        }
    }

    /**
     * A purchase is accepted only when the result succeeded and the payload matches. The product
     * id then picks both the plan label sent to the server and the expiry date: one month or one
     * year after the purchase time.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener =
            new IabHelper.OnIabPurchaseFinishedListener() {
                @Override
                public void onIabPurchaseFinished(IabResult result, Purchase info) {
                    Log.d("BILLING RESULT", "After Payment Is Called");
                    // A null helper means the fragment was destroyed or a newer attempt replaced
                    // it, so the result is dropped.
                    if (mBillingHelper == null) return;
                    if (result.isFailure()) {
                        Utils.toastS(getActivity(), "Error In Purchasing");
                    } else if (!verifyDeveloperPayload(info)) {
                        Utils.toastL(getActivity(), "There Might Be Some Error ...Try Again");
                    } else {
                        Log.d("BILLING", "Purchase successful.");
                        if (info.getSku().equals("month_premium")) {
                            Utils.toastS(getActivity(), "You Have Subscribed For Month");
                            Log.d("PURCHASE TIME", getDateFromTimeStamp(info.getPurchaseTime()));
                            new SubmitPremiumUser("month",
                                    getDateFromTimeStamp(info.getPurchaseTime())).execute();
                        } else if (info.getSku().equals("year_premium")) {
                            Utils.toastS(getActivity(), "You Have Subscribed For Year");
                            new SubmitPremiumUser("year",
                                    getDateFromTimeStampYear(info.getPurchaseTime())).execute();
                        } else {
                            Utils.toastS(getActivity(), "Problem In Getting Subscription");
                        }
                    }
                }
            };

    /**
     * Accepts the purchase only if its developer payload equals the one this user got from the
     * server.
     */
    boolean verifyDeveloperPayload(Purchase p) {
        String payload = p.getDeveloperPayload();
        return payload.equals(userPayload);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The helper gets the result first; only results it does not claim go on to the default
        // handling.
        if (!mBillingHelper.handleActivityResult(requestCode, resultCode, data)) {
            Log.d("BILLING TAG", "onActivityResult not handled by IABUtil.");
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            Log.d("BILLING TAG", "onActivityResult handled by IABUtil.");
        }
    }

    void showAlreadyUpgradedDialog(final String date) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The date is shown exactly as the server sent it.
        builder.setMessage("You Are Already A Premium User \n Expiry Date -: " + date)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Adds one month to the purchase time in the device's default time zone and formats it as
     * day/month/year without padding. Calendar months are zero-based, so an internal 5 prints as
     * 6. Calendar.add clamps the day, so the 31st followed by a 30-day month gives the 30th.
     */
    String getDateFromTimeStamp(long timeStamp) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timeStamp);
        cal.add(Calendar.MONTH, 1);
        String acDate = cal.get(Calendar.DAY_OF_MONTH) + "/" + (cal.get(Calendar.MONTH) + 1)
                + "/" + cal.get(Calendar.YEAR);
        return acDate;
    }

    /**
     * Yearly counterpart of getDateFromTimeStamp: a purchase on 29 February maps to 28 February of
     * the next year.
     */
    String getDateFromTimeStampYear(long timeStamp) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timeStamp);
        cal.add(Calendar.YEAR, 1);
        String acDate = cal.get(Calendar.DAY_OF_MONTH) + "/" + (cal.get(Calendar.MONTH) + 1)
                + "/" + cal.get(Calendar.YEAR);
        return acDate;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Assumes the hosting context is an Activity; any other context type throws
        // ClassCastException here.
        parentActivity = (Activity) context;
    }

    /**
     * Shows a non-cancelable progress dialog while the server reports the user's upgrade state.
     * Status "800" means already upgraded: the expiry is shown and the screen is popped. Any other
     * status just closes the dialog and leaves the screen open.
     */
    protected class CheckUserIsUpgradeOrNot extends AsyncTask<String, Void, Void> {

        MaterialDialog dialog;

        public CheckUserIsUpgradeOrNot() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new MaterialDialog.Builder(getActivity()).content("Getting Things Ready For You....").
                    progress(true, 100, true).
                    cancelable(false).build();
            dialog.show();
        }

        @Override
        protected Void doInBackground(String... params) {
            String checkUpgradeUrl = "http://www.survey-backend.example/getupgradeinfo.php?userID=" + sharedPrefUtil.
                    getUserInfo().getId();
            JSONObject jsonObject = Utils.getJSONFromUrl(checkUpgradeUrl);
            if (jsonObject != null && jsonObject.has("status")) {
                try {
                    // matches is a whole-string regex match, so only the exact text "800" counts.
                    if (jsonObject.getString("status").matches("800")) {
                        final String date = jsonObject.getString("expiryDate");
                        // Dialogs and fragment transactions must run on the UI thread, not inside
                        // doInBackground.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog.cancel();
                                showAlreadyUpgradedDialog(date);
                                getActivity().setTitle("Home");
                                getActivity().getSupportFragmentManager().popBackStack();
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // No response or no "status" key is treated as a connection failure and leaves the
                // screen.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.toastL(getActivity(), "Unable To Connect To Billing Server");
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                });
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            dialog.cancel();
        }
    }

    /**
     * Sends the user id, the plan label ("month" or "year") and the computed expiry string to the
     * server as query parameters, behind a progress dialog.
     */
    protected class SubmitPremiumUser extends AsyncTask<String, Void, Void> {

        MaterialDialog dialog;
        String whichPremium;
        String expiryDate;

        public SubmitPremiumUser(String whichPremium, String expiryDate) {
            this.whichPremium = whichPremium;
            this.expiryDate = expiryDate;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new MaterialDialog.Builder(getActivity()).content("Getting Things " +
                    "Ready For You....").
                    progress(true, 100, true).
                    cancelable(false).build();
            dialog.show();
        }

        @Override
        protected Void doInBackground(String... params) {
            String requestUrl = "http://www.survey-backend.example/upgrade.php?userID=" + sharedPrefUtil.
                    getUserInfo().getId() + "&upgrade=" + whichPremium
                    + "&expiry=" + expiryDate;
            requestUrl.replaceAll(" ", "%20");
            JSONObject response = Utils.getJSONFromUrl(requestUrl);
            // Both branches return null; the value of "status" is never read, only its presence.
            if (response != null && response.has("status")) {
                return null;
            } else {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.toastL(getActivity(), "Unable To Connect To Billing Server");
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                });
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on every completion, so the local session is marked premium and LandingActivity
            // restarted whichever branch doInBackground took.
            startPremiumApp();
            dialog.cancel();
        }
    }


    /**
     * Fetches this user's purchase payload into the fragment's userPayload; a missing response or
     * missing "status" shows a toast and leaves the screen.
     */
    protected class GetUserPlayLoad extends AsyncTask<String, Void, Void> {

        MaterialDialog dialog;
        String generatedPayload;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new MaterialDialog.Builder(getActivity()).content("Starting Your Purchase").progress(true, 100).
                    cancelable(false).build();
            dialog.show();
        }

        @Override
        protected Void doInBackground(String... params) {
            String requestUrl = "http://www.survey-backend.example/payloadcheck.php?id=" + sharedPrefUtil.getUserInfo().getId();
            requestUrl.replaceAll(" ", "%20");
            JSONObject response = Utils.getJSONFromUrl(requestUrl);
            if (response != null && response.has("status")) {
                try {
                    // A response with "status" but no "payload" throws here, and userPayload keeps
                    // its earlier value.
                    generatedPayload = response.getString("payload");
                    userPayload = generatedPayload;
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.toastL(getActivity(), "Unable To Connect To Billing Server");
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                });
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            dialog.cancel();
            // String.valueOf logs "null" when no payload arrived instead of throwing.
            Log.d("Recieved Payload", String.valueOf(userPayload));
        }
    }

}
