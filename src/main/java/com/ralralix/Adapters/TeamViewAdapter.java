/*
 * Backs an AdapterView with a list of teams. Each row, inflated from custom_team_row, shows the
 * team's name and id plus a creator label. The label reads "Created by you" when the team's
 * creator id matches the user id stored through SharedPrefUtil. changeTheList swaps in a new list
 * and triggers a redraw, and getTeamList never returns null.
 */
package com.ralralix.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralralix.Models.Team;
import com.ralralix.R;
import com.ralralix.SharedPrefUtil;

import java.util.ArrayList;
import java.util.List;

public class TeamViewAdapter extends BaseAdapter {

    private List<Team> teamList;
    private Context context;

    /**
     * Read on each getView call for the current user's id, used in the creator check.
     */
    private SharedPrefUtil sharedPrefUtil;


    public TeamViewAdapter(Context context, List<Team> teamList) {
        this.teamList = teamList;
        this.context = context;

        sharedPrefUtil = new SharedPrefUtil(context);
    }

    @Override
    public int getCount() {
        // A null list shows as empty, so getView is not called until changeTheList supplies a list.
        return teamList != null ? teamList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return teamList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder = new ViewHolder();


        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // Passing parent with attachToRoot false applies the row root's layout params but
            // leaves attaching the row to the list.
            convertView = inflater.inflate(R.layout.custom_team_row, parent, false);

            // The holder rides on the row view, so a recycled convertView hands it back through
            // getTag.
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        // The views are looked up again on every call, recycled or new, so the holder always
        // points at this row's own views.
        mViewHolder.teamNameTextView = (TextView) convertView.findViewById(R.id.teamNameTextView);
        mViewHolder.teamIdTextView = (TextView) convertView.findViewById(R.id.teamIdTextView);
        mViewHolder.teamCreatorTextView = (TextView) convertView.findViewById(R.id.teamCreatorTextView);

        mViewHolder.teamNameTextView.setText(teamList.get(position).getTeamName());
        mViewHolder.teamIdTextView.setText(teamList.get(position).getTeamId());

        // The user id is turned into text with String.valueOf before comparing, so user id 42
        // matches creator id "42" but not "042".
        if (teamList.get(position).getTeamCreatorId().equals(String.valueOf(sharedPrefUtil.getUserInfo().getId()))) {
            mViewHolder.teamCreatorTextView.setText("Created by you");
        } else {
            mViewHolder.teamCreatorTextView.setText("Created By : " + teamList.get(position).getTeamCreatorName());
        }

        return convertView;
    }

    public void changeTheList(List<Team> teamList) {
        // The list is kept by reference, not copied, so later edits to it appear after the next
        // notifyDataSetChanged.
        this.teamList = teamList;

        notifyDataSetChanged();
    }

    public List<Team> getTeamList() {
        // A null list yields a new empty list that is never stored, so adding to it does not
        // change what the adapter shows.
        return teamList == null ? new ArrayList<Team>() : teamList;
    }

    public class ViewHolder {
        public TextView teamNameTextView;
        public TextView teamIdTextView;
        public TextView teamCreatorTextView;
    }
}
