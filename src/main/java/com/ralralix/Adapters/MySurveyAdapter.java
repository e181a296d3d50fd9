/*
 * Lists surveys with their title and creation date. Tapping a row opens an input dialog for a team
 * id, and submitting a non-empty id starts a ShareInTeam request for that row's survey. The
 * request's callbacks report back through long toasts posted to the UI thread of the activity the
 * adapter was built with. The survey list is held by reference and can be replaced whole with
 * changeList.
 */
package com.ralralix.Adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ralralix.Callbacks.ShareInTeamCallback;
import com.ralralix.Models.Survey;
import com.ralralix.R;
import com.ralralix.Requests.ShareInTeam;
import com.ralralix.Utils;

import java.util.List;

/**
 * Rows of the home tabs' surveys; a tap shares that survey in a team.
 */
public class MySurveyAdapter extends RecyclerView.Adapter<MySurveyAdapter.MySurveyViewHolder> {

    /**
     * Must be an Activity, because showToast casts it to post toasts on the UI thread.
     */
    private Context context;
    private List<Survey> surveyList;
    /**
     * The dialog opened most recently; its own submit and cancel buttons dismiss it through this
     * field.
     */
    private MaterialDialog teamIdDialog;

    public MySurveyAdapter(Context context, List<Survey> surveyList) {
        this.context = context;
        this.surveyList = surveyList;
    }

    @Override
    public MySurveyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MySurveyViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.custom_my_survey_row, parent, false));
    }

    @Override
    public void onBindViewHolder(MySurveyViewHolder holder, int position) {
        // The listener is replaced on each bind, so a recycled row always shares the survey it
        // currently shows.
        final Survey survey = surveyList.get(position);
        holder.title.setText(survey.getSurveyTitle());
        holder.dateCreated.setText(survey.getDateCreated());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                teamIdDialog = new MaterialDialog.Builder(context)
                        .customView(getShareDialogView(survey.getSurveyID()), false)
                        .build();
                teamIdDialog.show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return surveyList.size();
    }

    /**
     * Swaps the reference and redraws every row; no item-by-item difference is computed.
     */
    public void changeList(List<Survey> surveyList) {
        this.surveyList = surveyList;
        notifyDataSetChanged();
    }

    private View getShareDialogView(final String surveyId) {
        View dialogView = LayoutInflater.from(context)
                .inflate(R.layout.custom_input_dialog, new LinearLayout(context), false);
        TextView dialogTitle = (TextView) dialogView.findViewById(R.id.custom_input_dialog_title);
        dialogTitle.setText("Enter team id to share in");
        final EditText inputText = (EditText) dialogView.findViewById(R.id.custom_input_dialog_edit_text);
        Button submitResponse = (Button) dialogView.findViewById(R.id.custom_input_dialog_submit_button);
        Button cancelDialog = (Button) dialogView.findViewById(R.id.dialogCancelButton);

        submitResponse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty id leaves the dialog open and sends nothing.
                if (inputText.getText().toString().length() > 0) {
                    teamIdDialog.dismiss();
                    // The typed text goes unchanged as the team id; on success the callback
                    // receives a key, which is shown to the user.
                    new ShareInTeam(context, surveyId, inputText.getText().toString(), new ShareInTeamCallback() {
                        @Override
                        public void onSucceed(final String uniqueKey) {
                            showToast("Survey Shared In Team. Key : " + uniqueKey);
                        }

                        @Override
                        public void onFailure() {
                            showToast("Unable To Share Survey In This Team");
                        }
                    }).execute();
                }
            }
        });

        cancelDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                teamIdDialog.dismiss();
            }
        });
        return dialogView;
    }

    /**
     * Posting through runOnUiThread lets the callbacks show a toast from whichever thread calls
     * them.
     */
    private void showToast(final String message) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Utils.toastL(context, message);
            }
        });
    }

    protected class MySurveyViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView dateCreated;

        public MySurveyViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.mySurveyTitle);
            dateCreated = (TextView) itemView.findViewById(R.id.mSurveyDateCreated);
        }
    }
}
