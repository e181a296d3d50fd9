/*
 * Shows the teams the stored user belongs to, and lets the user create, join, share and inspect
 * them. Each server action is an AsyncTask that shows a non-cancelable progress dialog, builds a
 * GET URL from the user info in SharedPrefUtil, and fetches JSON through Utils.getJSONFromUrl.
 * Back on the UI thread it fills the adapter or shows a toast or dialog. A successful create or
 * join reruns GetUserTeams to refresh the list. Tapping a team opens an action dialog that leads
 * to the team's surveys or members; picking a survey opens an options dialog that starts the
 * results or fill activity.
 */
package com.ralralix.Fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ralralix.Activities.ShowResultsActivity;
import com.ralralix.Activities.SurveyFillActivity;
import com.ralralix.Adapters.SurveyAdapter;
import com.ralralix.Adapters.TeamUsersAdapter;
import com.ralralix.Adapters.TeamViewAdapter;
import com.ralralix.Models.Survey;
import com.ralralix.Models.Team;
import com.ralralix.Models.TeamMember;
import com.ralralix.R;
import com.ralralix.SharedPrefUtil;
import com.ralralix.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentTeam extends Fragment {
    private ListView userTeamsListView;
    private TextView emptyListView;
    private TeamViewAdapter adapter;
    /**
     * Each dialog field is assigned when its dialog is built and read later by button listeners
     * inside the dialog's own custom view. Those listeners are created before the dialog object
     * exists, so they must look the dialog up through the field at click time.
     */
    private MaterialDialog createTeamInputDialog;
    private MaterialDialog joinTeamInputDialog;
    private MaterialDialog teamActionsDialog;
    private MaterialDialog userTeamSurveyOptionsDialog;
    /**
     * Supplies the signed-in user's id, name and plan; every request URL and the create-team check
     * read it.
     */
    private SharedPrefUtil sharedPrefUtil;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment's onCreateOptionsMenu is never invoked, so the create and
        // join items would not appear.
        setHasOptionsMenu(true);
        // Built here rather than in onCreateView because GetUserTeams, started from onCreateView,
        // reads it on a background thread.
        sharedPrefUtil = new SharedPrefUtil(getActivity());
        getActivity().setTitle("Manage Team");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_team_data, container, false);
        userTeamsListView = (ListView) rootView.findViewById(R.id.userTeamsListView);
        emptyListView = (TextView) rootView.findViewById(R.id.emptyListText);
        // The text is set as SPANNABLE so the ImageSpans built by emptyListText keep rendering as
        // menu icons.
        emptyListView.setText(emptyListText(), TextView.BufferType.SPANNABLE);
        // Clears any transformation the layout may set, so the text is shown exactly as built,
        // spans included.
        emptyListView.setTransformationMethod(null);
        // The ListView switches to this text on its own while the adapter is empty, for example
        // before GetUserTeams returns or when the server sends no teams.
        userTeamsListView.setEmptyView(emptyListView);
        // Starts with an empty list so the view can be attached at once; GetUserTeams replaces the
        // contents later through changeTheList.
        adapter = new TeamViewAdapter(getActivity(), new ArrayList<Team>());
        userTeamsListView.setAdapter(adapter);

        userTeamsListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                startShareIntentProcess(adapter.getTeamList().get(position));
                // Returning true consumes the long press, so the plain click handler does not also
                // run for the same touch.
                return true;
            }
        });

        userTeamsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // A new actions dialog is built for every tap and stored in the field, so the
                // buttons made in getTeamActionsDialog can dismiss the instance that is currently
                // shown.
                teamActionsDialog = new MaterialDialog.Builder(getActivity())
                        .customView(getTeamActionsDialog(adapter.getTeamList().get(position).getTeamId()), false)
                        .cancelable(false)
                        .build();
                teamActionsDialog.show();
            }
        });
        // Loads the teams every time the view is created, including when the fragment comes back
        // from the back stack.
        new GetUserTeams().execute();
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_team, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.createTeam) {
            // Creating a team needs a plan on the stored user info; with no plan the item is
            // refused with a toast and false is returned.
            if (sharedPrefUtil.getUserInfo().getPlan() == null) {
                Utils.toastL(getActivity(), "This Feature is available in premium version .To use this feature upgrade to premium.");
                return false;
            } else {
                createTeamInputDialog = new MaterialDialog.Builder(getActivity())
                        .cancelable(false)
                        .customView(getCustomCreateTeamDialogView(), false)
                        .build();
                createTeamInputDialog.show();
                return true;
            }
        } else if (item.getItemId() == R.id.joinTeam) {
            // Joining has no plan check, unlike creating.
            joinTeamInputDialog = new MaterialDialog.Builder(getActivity())
                    .cancelable(false)
                    .customView(getCustomJoinTeamDialogView(), false)
                    .build();
            joinTeamInputDialog.show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fetches the user's teams and hands them to the adapter; it always yields a list, never null,
     * so onPostExecute can pass the result on directly.
     */
    protected class GetUserTeams extends AsyncTask<String, Void, List<Team>> {
        MaterialDialog dialog;

        public GetUserTeams() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is built in onPreExecute because that runs on the UI thread;
            // onPostExecute cancels it on every path.
            dialog = new MaterialDialog.Builder(getActivity())
                    .progress(true, 100)
                    .cancelable(false)
                    .content("Getting Your Teams...")
                    .build();
            dialog.show();
        }

        @Override
        protected List<Team> doInBackground(String... params) {
            List<Team> teamsList;
            String httpURl = "http://www.teamsurvey.example/getuserteams.php?userId=" + sharedPrefUtil.getUserInfo().getId();
            // Turns spaces into %20, so an id that contains a space still forms a valid URL.
            String urlHitFormatted = httpURl.replaceAll(" ", "%20");
            Log.d("url called", urlHitFormatted);

            JSONObject jsonResponse = Utils.getJSONFromUrl(urlHitFormatted);
            // A null response counts as no connectivity: the retry dialog is posted to the UI
            // thread, and an empty list is still returned so onPostExecute clears the progress
            // dialog.
            if (jsonResponse == null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showNoNetworkDialog();
                    }
                });
                return (new ArrayList<Team>());
            }

            // A response without a "teams" key falls through to the empty list at the end, which
            // shows the empty-list text.
            if (jsonResponse.has("teams")) {

                JSONArray teamArray = null;
                try {
                    teamArray = jsonResponse.getJSONArray("teams");

                    teamsList = new ArrayList<Team>();
                    // If any element fails to convert, the JSONException skips the return, the
                    // partial list is dropped and an empty list is returned instead.
                    for (int a = 0; a < teamArray.length(); a++) {
                        teamsList.add(convertJsonObjectToTeam(teamArray.getJSONObject(a)));
                    }
                    Log.d("size is", "" + teamsList.size());
                    return teamsList;
                } catch (JSONException e) {
                    Log.e("error", "" + e.getMessage());
                }
            }
            return new ArrayList<Team>();
        }

        @Override
        protected void onPostExecute(List<Team> teamsList) {
            super.onPostExecute(teamsList);
            adapter.changeTheList(teamsList);
            dialog.cancel();
        }
    }

    /**
     * Offers two ways out when a team fetch gets no response: EXIT pops the fragment back stack,
     * and TRY AGAIN starts a fresh GetUserTeams with its own progress dialog.
     */
    void showNoNetworkDialog() {
        AlertDialog mAlertDialog = new AlertDialog.Builder(getActivity())
                .setTitle("No Connectivity")
                .setMessage("Check Your Internet Connection")
                .setNeutralButton("EXIT", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                }).setPositiveButton("TRY AGAIN", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new GetUserTeams().execute();
                    }
                }).create();
        mAlertDialog.show();
    }

    /**
     * Reads the four required string keys; a missing key throws JSONException, which GetUserTeams
     * catches for the whole list. The Team constructor takes the name before the id.
     */
    private Team convertJsonObjectToTeam(JSONObject json) throws JSONException {

        String team_id = json.getString("teamId");
        String team_name = json.getString("teamName");
        String creator_name = json.getString("teamCreatorName");
        String creator_id = json.getString("teamCreatorId");
        return new Team(team_name, team_id, creator_name, creator_id);
    }

    /**
     * Shares the team through any app that accepts plain text. For example, team "Alpha" with id
     * "42" produces "Join My Team : Alpha by using this team id : { 42 }".
     */
    public void startShareIntentProcess(Team team) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, "Join My Team : " + team.getTeamName() + " by using this team id : { " + team.getTeamId() + " }");
        shareIntent.setType("text/plain");
        // A chooser is shown, so the user picks the target app each time instead of relying on a
        // saved default.
        startActivity(Intent.createChooser(shareIntent, "Share Team Via :"));
    }

    /**
     * Builds the join dialog's content from the shared input layout. Submit with an empty field
     * does nothing and the dialog stays open; any non-empty text is sent as the team id.
     */
    private View getCustomJoinTeamDialogView() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // The throwaway parent lets the inflater resolve the layout's root parameters; because
        // attachToRoot is false, the inflated view itself is returned, not this parent.
        ViewGroup nullParent = new LinearLayout(getActivity());
        View dialogView = inflater.inflate(R.layout.custom_input_dialog, nullParent, false);
        TextView titleTextView = (TextView) dialogView.findViewById(R.id.custom_input_dialog_title);
        titleTextView.setText("Enter team id to join");
        final EditText inputText = (EditText) dialogView.findViewById(R.id.custom_input_dialog_edit_text);
        Button submitResponse = (Button) dialogView.findViewById(R.id.custom_input_dialog_submit_button);
        Button cancelDialog = (Button) dialogView.findViewById(R.id.dialogCancelButton);
        submitResponse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (inputText.getText().toString().length() > 0) {
                    String teamId = inputText.getText().toString();
                    // The input dialog is dismissed before the task starts, so the task's progress
                    // dialog replaces it on screen.
                    joinTeamInputDialog.dismiss();
                    new JoinTeam(teamId).execute();
                }
            }
        });
        cancelDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                joinTeamInputDialog.dismiss();
            }
        });
        return dialogView;
    }

    /**
     * Joins the team whose id was typed. The Boolean result has three states: null means no
     * response or a parse error, true means status "800", and false means any other answer.
     */
    protected class JoinTeam extends AsyncTask<String, Void, Boolean> {
        MaterialDialog dialog;
        String teamId;

        public JoinTeam(String teamId) {
            this.teamId = teamId;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new MaterialDialog.Builder(getActivity())
                    .progress(true, 100)
                    .cancelable(false)
                    .content("Joining Team...")
                    .build();
            dialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // The team id is URI-encoded because it is free user text; the user id is appended as
            // it is.
            String httpURl = "http://www.teamsurvey.example/jointeam.php?userid=" + sharedPrefUtil.getUserInfo().getId() + "&teamid=" + Uri.encode(teamId);
            String urlHitFormatted = httpURl.replaceAll(" ", "%20");
            JSONObject jsonResponse = Utils.getJSONFromUrl(urlHitFormatted);
            if (jsonResponse == null) {
                return null;
            }
            try {
                // The server "message" is toasted before the status is checked, so the user sees
                // it whether or not the join worked. If the key is missing, the JSONException path
                // returns null and the generic connection toast is shown instead.
                final String message = jsonResponse.getString("message");
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.toastL(getActivity(), message);
                    }
                });
                // The status value is compared with the string "800". A JSON number 800 would be
                // read as an Integer, so it would not count as success.
                if (jsonResponse.has("status"))
                    if (jsonResponse.get("status").equals("800"))
                        return true;

            } catch (JSONException e) {
                Log.e("error", "" + e.getMessage());
                return null;
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean response) {
            super.onPostExecute(response);
            dialog.cancel();
            if (response == null) {
                Utils.toastL(getActivity(), "Unable  to connect to host ..Please try again");
                return;
            }
            // On false nothing more is shown, because the server message was already toasted; only
            // success reloads the list.
            if (response == true) {
                new GetUserTeams().execute();
            }
        }
    }

    /**
     * Same input layout as the join dialog, reused for a team name; an empty name is ignored and
     * the dialog stays open.
     */
    private View getCustomCreateTeamDialogView() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        ViewGroup nullParent = new LinearLayout(getActivity());
        View dialogView = inflater.inflate(R.layout.custom_input_dialog, nullParent, false);
        TextView titleTextView = (TextView) dialogView.findViewById(R.id.custom_input_dialog_title);
        titleTextView.setText("Enter A Team Name ");
        final EditText inputText = (EditText) dialogView.findViewById(R.id.custom_input_dialog_edit_text);
        Button submitResponse = (Button) dialogView.findViewById(R.id.custom_input_dialog_submit_button);
        Button cancelDialog = (Button) dialogView.findViewById(R.id.dialogCancelButton);
        submitResponse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (inputText.getText().toString().length() > 0) {
                    String teamName = inputText.getText().toString();
                    createTeamInputDialog.dismiss();
                    new CreateTeam(teamName).execute();
                }
            }
        });
        cancelDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createTeamInputDialog.dismiss();
            }
        });
        return dialogView;
    }

    /**
     * Creates a team named by the user, using the same three-state Boolean as JoinTeam. The server
     * message is not shown here, so a refusal gets its own fixed toast in onPostExecute.
     */
    protected class CreateTeam extends AsyncTask<String, Void, Boolean> {
        MaterialDialog dialog;
        String teamName;

        public CreateTeam(String teamName) {
            this.teamName = teamName;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new MaterialDialog.Builder(getActivity())
                    .progress(true, 100)
                    .cancelable(false)
                    .content("Creating Your Team...")
                    .build();
            dialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // The team name and user name are URI-encoded; the user name is sent as the creator
            // name.
            String httpURl = "http://www.teamsurvey.example/createteam.php?userid=" + sharedPrefUtil.getUserInfo().getId() + "&teamname=" + Uri.encode(teamName) + "&username=" + Uri.encode(sharedPrefUtil.getUserInfo().getName());
            String urlHitFormatted = httpURl.replaceAll(" ", "%20");
            Log.d("url called", urlHitFormatted);
            JSONObject jsonResponse = Utils.getJSONFromUrl(urlHitFormatted);
            if (jsonResponse == null) {
                return null;
            }
            try {
                if (jsonResponse.has("status"))
                    if (jsonResponse.get("status").equals("800")) {
                        return true;
                    }
            } catch (JSONException e) {
                Log.e("error", "" + e.getMessage());
                return null;
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean response) {
            super.onPostExecute(response);
            dialog.cancel();

            if (response == null) {
                Utils.toastL(getActivity(), "Unable  to connect to host ..Please try again");
            } else if (response) {
                new GetUserTeams().execute();
            } else {
                Utils.toastL(getActivity(), "Unable To Create Team");
            }
        }
    }

    /**
     * Builds the empty-list hint as three text parts. Menu icons are set inside the first two
     * parts, so the text reads "Tap [edit icon] in top right corner to create a team or tap [add
     * icon] to join."
     */
    private SpannableStringBuilder emptyListText() {

        SpannableStringBuilder builder = new SpannableStringBuilder();
        SpannableString spannableString1 = new SpannableString("Seems like you are not a member of any team.Tap   ");
        SpannableString spannableString2 = new SpannableString("in top right corner to create a team or tap   ");
        SpannableString spannableString3 = new SpannableString(" to join.");
        // System drawables are used, so the hint does not depend on any app resource.
        Drawable edit_drawable = ResourcesCompat.getDrawable(getResources(), android.R.drawable.ic_menu_edit, null);
        Drawable add_drawable = ResourcesCompat.getDrawable(getResources(), android.R.drawable.ic_menu_add, null);
        // An ImageSpan draws nothing unless its drawable has bounds; the intrinsic size keeps the
        // icons at their natural size.
        edit_drawable.setBounds(0, 0, edit_drawable.getIntrinsicWidth(), edit_drawable.getIntrinsicHeight());
        add_drawable.setBounds(0, 0, add_drawable.getIntrinsicWidth(), add_drawable.getIntrinsicHeight());
        ImageSpan edit_span = new ImageSpan(edit_drawable, ImageSpan.ALIGN_BOTTOM);
        ImageSpan add_span = new ImageSpan(add_drawable, ImageSpan.ALIGN_BOTTOM);
        // The menu icons replace one of the trailing blanks of each text part
        spannableString1.setSpan(edit_span, 49, 50, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // The end indexes are the lengths of the part strings. The first part has 50 characters,
        // so 49..50 is its last blank; the second has 46, so 45..46 is its last. Editing either
        // text means recomputing these indexes, or setSpan will cover the wrong character or go
        // out of range.
        spannableString2.setSpan(add_span, 45, 46, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        builder.append(spannableString1);
        builder.append(spannableString2);
        builder.append(spannableString3);
        return builder;
    }

    /**
     * Loads the surveys shared in one team. A null result means no response or a parse error, and
     * an empty list means the status was not "800" or the array was empty. A non-empty result
     * opens a picker dialog.
     */
    protected class GetTeamSurveys extends AsyncTask<String, Void, List<Survey>> {
        MaterialDialog dialog;
        String teamId;

        public GetTeamSurveys(String teamId) {
            this.teamId = teamId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new MaterialDialog.Builder(getActivity())
                    .progress(true, 100)
                    .cancelable(false)
                    .content("Getting Team Surveys...")
                    .build();
            dialog.show();
        }

        @Override
        protected List<Survey> doInBackground(String... params) {
            String httpURl = "http://www.teamsurvey.example/getteamsurvey.php?teamId=" + teamId;
            String urlHitFormatted = httpURl.replaceAll(" ", "%20");
            JSONObject jsonResponse = Utils.getJSONFromUrl(urlHitFormatted);
            // Returning null here, rather than an empty list, is what makes onPostExecute show the
            // connection-failure toast rather than the no-surveys toast.
            if (jsonResponse == null) {
                return null;
            }
            JSONArray surveyArray;

            try {
                // With "status" present, only the string "800" leads to parsing "survey"; any
                // other value returns an empty list. With "status" absent, control reaches the
                // empty list at the end.
                if (jsonResponse.has("status"))
                    if (jsonResponse.get("status").equals("800")) {
                        // A missing "survey" array or a bad element throws JSONException, which
                        // turns the whole result into null.
                        surveyArray = jsonResponse.getJSONArray("survey");
                        List<Survey> surveyList = new ArrayList<Survey>();
                        for (int a = 0; a < surveyArray.length(); a++) {
                            surveyList.add(convertItemDetails(surveyArray.getJSONObject(a)));
                        }
                        return surveyList;
                    }
                    else
                        return new ArrayList<>();
            } catch (JSONException e) {
                Log.e("error", "" + e.getMessage());
                return null;
            }
          return new ArrayList<>();
        }

        @Override
        protected void onPostExecute(List<Survey> surveyList) {
            super.onPostExecute(surveyList);
            dialog.cancel();
            if (surveyList == null) {
                Utils.toastL(getActivity(), "Unable  to connect to host ..Please try again");
            } else if (surveyList.size() == 0) {
                Utils.toastL(getActivity(), "No Surveys Are Shared In This Team");
            } else if (surveyList.size() > 0) {

                LayoutInflater inflater = LayoutInflater.from(getActivity());
                ViewGroup nullParent = new LinearLayout(getActivity());
                // Inflated against a throwaway parent with attachToRoot false, so the layout's
                // root view is what the picker dialog shows.
                View dialogView = inflater.inflate(R.layout.custom_show_team_survey_dialog, nullParent, false);
                final MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
                builder.customView(dialogView, false);
                // The picker cannot be dismissed by back or outside taps; as built here, the only
                // close path is tapping a survey.
                builder.cancelable(false);
                
                final MaterialDialog mdialog = builder.build();
                ListView teamListView = (ListView) dialogView.findViewById(R.id.teamSurveysListView);
                teamListView.setAdapter(new SurveyAdapter(surveyList));
                teamListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The picker closes before the options dialog is built, so only one dialog
                        // is on screen at a time.
                        mdialog.dismiss();
                        // The options dialog is stored in the field so that getDialogView's
                        // buttons, created during this same build, can close it through
                        // hideTeamOptionsDialog.
                        userTeamSurveyOptionsDialog = new MaterialDialog.Builder(getActivity())
                                .customView(getDialogView(surveyList.get(position).getSurveyID(), surveyList.get(position).getSurveyTitle()), false)
                                .cancelable(false)
                                .build();

                        showTeamOptionsDialog();
                    }
                });

                mdialog.show();
            }
        }
    }

    /**
     * Maps the server's survey keys to the Survey constructor in title, date, id order; any
     * missing key throws JSONException.
     */
    public static Survey convertItemDetails(JSONObject jsonObject) throws JSONException {
        String title = jsonObject.getString("SurveyInfo");
        String created = jsonObject.getString("DateCreated");
        String surveyId = jsonObject.getString("SurveyID");

        return new Survey(title, created, surveyId);
    }

    /**
     * Builds the survey options view whose three buttons all close the options dialog first.
     * Results and fill each pass the survey id and title as "surveyID" and "surveyTitle" extras.
     */
    private View getDialogView(final String surveyId, final String surveyTitle) {
        // View.inflate with a non-null root attaches the layout to the new LinearLayout and
        // returns that LinearLayout, so the dialog shows the layout wrapped in it; findViewById
        // still reaches the buttons.
        View dialogView = View.inflate(getActivity(), R.layout.custom_team_survey_results_dialog, new LinearLayout(getActivity()));
        Button showSurveyDetails = (Button) dialogView.findViewById(R.id.dialogShowSurveyResults);
        Button fill_survey = (Button) dialogView.findViewById(R.id.dialogFillSurvey);
        Button cancelDialog = (Button) dialogView.findViewById(R.id.dialogCancelButton);

        showSurveyDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideTeamOptionsDialog();
                Intent showResultIntent = new Intent(getActivity(), ShowResultsActivity.class);
                Bundle args = new Bundle();
                args.putString("surveyID", surveyId);
                args.putString("surveyTitle", surveyTitle);
                showResultIntent.putExtras(args);
                startActivity(showResultIntent);
            }
        });

        fill_survey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideTeamOptionsDialog();
                Intent fillSurveyIntent = new Intent(getActivity(), SurveyFillActivity.class);
                // The fill intent carries an explicit action in addition to the target class, so
                // SurveyFillActivity can tell a team survey apart from other ways it is started.
                fillSurveyIntent.setAction("com.surveyapp.Surveyour.FILL_TEAM_SURVEY");
                Bundle args = new Bundle();
                args.putString("surveyID", surveyId);
                args.putString("surveyTitle", surveyTitle);
                fillSurveyIntent.putExtras(args);
                startActivity(fillSurveyIntent);

            }
        });

        cancelDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideTeamOptionsDialog();
            }
        });
        return dialogView;
    }


    /**
     * Both checks are needed: the field is null until the first survey is picked, and dismissing
     * only a visible dialog keeps repeated button taps harmless.
     */
    private void hideTeamOptionsDialog() {
        if (userTeamSurveyOptionsDialog != null && userTeamSurveyOptionsDialog.isShowing()) {
            userTeamSurveyOptionsDialog.dismiss();
        }
    }

    /**
     * Shows the dialog built for the latest pick, unless it is already visible.
     */
    private void showTeamOptionsDialog() {
        if (userTeamSurveyOptionsDialog != null && !userTeamSurveyOptionsDialog.isShowing())
            userTeamSurveyOptionsDialog.show();
    }

    /**
     * Loads the members of one team with the same null, empty and list result states as
     * GetTeamSurveys, then lists them in a dialog.
     */
    protected class GetUserInTeam extends AsyncTask<String, Void, List<TeamMember>> {
        MaterialDialog dialog;
        String teamId;

        public GetUserInTeam(String teamId) {
            this.teamId = teamId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new MaterialDialog.Builder(getActivity())
                    .progress(true, 100)
                    .cancelable(false)
                    .content("Getting Team Users...")
                    .build();
            dialog.show();
        }

        @Override
        protected List<TeamMember> doInBackground(String... params) {
            String httpURl = "http://www.teamsurvey.example/getteamusers.php?teamId=" + teamId;
            String urlHitFormatted = httpURl.replaceAll(" ", "%20");
            Log.d("url is ", urlHitFormatted
            );
            JSONObject jsonResponse = Utils.getJSONFromUrl(urlHitFormatted);
            if (jsonResponse == null) {
                return null;
            }
            // The response is logged only after the null check, because toString on a null
            // response would throw.
            Log.d("res is:", jsonResponse.toString());
            JSONArray usersArray;
            try {
                // The list is created before the status check; with status "800" it is filled from
                // the "users" array and returned.
                List<TeamMember> usersList = new ArrayList<TeamMember>();
                if (jsonResponse.has("status"))
                    if (jsonResponse.get("status").equals("800")) {
                        usersArray = jsonResponse.getJSONArray("users");
                        for (int a = 0; a < usersArray.length(); a++) {
                            usersList.add(convertItemDetailsToUsersOfTeam(usersArray.getJSONObject(a)));
                        }
                        return usersList;
                    }
                else
                    return new ArrayList<>();
            } catch (JSONException e) {
                Log.e("error", "" + e.getMessage());
                return null;
            }
          return new ArrayList<>();
        }

        @Override
        protected void onPostExecute(List<TeamMember> usersList) {
            super.onPostExecute(usersList);
            dialog.cancel();
            if (usersList == null) {
                Utils.toastL(getActivity(), "Unable  to connect to host ..Please try again");
            } else if (usersList.size() == 0) {
                Utils.toastL(getActivity(), "No Surveys Are Shared In This Team");
            } else if (usersList.size() > 0) {
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                ViewGroup nullParent = new LinearLayout(getActivity());
                View dialogView = inflater.inflate(R.layout.custom_show_team_survey_dialog, nullParent, false);
                final MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
                // The survey picker layout is reused for the member list, so its title is
                // overwritten here.
                TextView titleTextView = (TextView) dialogView.findViewById(R.id.dialogTitle);
                titleTextView.setText("Team Users");
                builder.customView(dialogView, false);
                // Unlike the survey picker, this list has no item action, so back or an outside
                // tap is allowed to close it.
                builder.cancelable(true);
                final MaterialDialog mdialog = builder.build();
                ListView teamListView = (ListView) dialogView.findViewById(R.id.teamSurveysListView);
                teamListView.setAdapter(new TeamUsersAdapter(usersList));
                mdialog.show();
            }
        }
    }

    /**
     * Reads four required string keys; the TeamMember constructor takes gender before country, not
     * the key order used here.
     */
    private TeamMember convertItemDetailsToUsersOfTeam(JSONObject jsonObject) throws JSONException {
        String name = jsonObject.getString("Name");
        String country = jsonObject.getString("country");
        String gender = jsonObject.getString("gender");
        String state = jsonObject.getString("state");
        return new TeamMember(name, gender, country, state);
    }

    /**
     * Builds the per-team action view; all three buttons first dismiss the current
     * teamActionsDialog if it is showing, then surveys or users start their fetch for this teamId.
     */
    private View getTeamActionsDialog(final String teamId) {
        View dialogView = View.inflate(getActivity(), R.layout.custom_dialog_on_team_click, new LinearLayout(getActivity()));
        Button surveys = (Button) dialogView.findViewById(R.id.teamSurveys);
        Button users = (Button) dialogView.findViewById(R.id.teamMembers);
        Button cancelDialog = (Button) dialogView.findViewById(R.id.dialogCancelButton);
        surveys.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (teamActionsDialog != null && teamActionsDialog.isShowing()) {
                    teamActionsDialog.dismiss();
                }
                new GetTeamSurveys(teamId).execute();
            }
        });

        users.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (teamActionsDialog != null && teamActionsDialog.isShowing()) {
                    teamActionsDialog.dismiss();
                }
                new GetUserInTeam(teamId).execute();
            }
        });

        cancelDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (teamActionsDialog != null && teamActionsDialog.isShowing()) {
                    teamActionsDialog.dismiss();
                }
            }
        });
        return dialogView;
    }


}
