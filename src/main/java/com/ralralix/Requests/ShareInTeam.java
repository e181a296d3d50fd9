/*
 * Asks the backend to notify a team's members about a survey and reports the result through
 * ShareInTeamCallback. A non-cancelable progress dialog is shown first, the request runs on a
 * background thread, and the dialog is closed in onPostExecute. The callback is called from
 * doInBackground, so it runs off the UI thread while the dialog is still shown.
 */
package com.ralralix.Requests;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ralralix.Callbacks.ShareInTeamCallback;
import com.ralralix.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareInTeam extends AsyncTask<String,Void,Void> {
    ShareInTeamCallback callback;
    String teamId;
    String surveyId;
    Context context;
    MaterialDialog dialog;

    public ShareInTeam(Context context,String surveyId,String teamId,ShareInTeamCallback callback){
        this.context = context;
        this.surveyId = surveyId;
        this.teamId = teamId;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        dialog = new MaterialDialog.Builder(context)
                .progress(true,100,true)
                .cancelable(false)
                .content("Notifying all your team members...").build();
        dialog.show();
    }

    @Override
    protected Void doInBackground(String... params) {
        JSONObject json;
        String url = "http://www.survey-backend.example/shareinteam.php?teamid="+teamId+"&surveyId="+surveyId;
        // Spaces are turned into %20 so the URL stays valid; for example, team id "a b" is sent as
        // "a%20b".
        url = url.replaceAll(" ", "%20");
        json = Utils.getJSONFromUrl(url);
        // A null result from Utils.getJSONFromUrl is reported as failure.
        if(json == null){
            callback.onFailure();
        }
        else{
            try {
                // Success needs a status field that equals "800" exactly, since matches tests the
                // whole string; any other status is a failure.
                if(json.has("status") && json.getString("status").matches("800")) {
                    callback.onSucceed(json.getString("message"));
                }
                else{
                    callback.onFailure();
                }

            } catch (JSONException e) {
                // A JSON error, such as a success without its message, is reported as failure.
                Log.e("error",e.getMessage());
                callback.onFailure();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // The dialog is cancelled only if it exists and is still showing.
        if(dialog!=null && dialog.isShowing()){
            dialog.cancel();
        }
    }
}
