/*
 * Supplies TeamMember rows to an Android list view, each showing the member's user name, gender,
 * country and state. Each getView call inflates a new row and fills it from the member at that
 * position in the list kept since construction.
 */
package com.ralralix.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralralix.Models.TeamMember;
import com.ralralix.R;

import java.util.List;

public class TeamUsersAdapter extends BaseAdapter
{

    List<TeamMember> userList;

    public TeamUsersAdapter(List<TeamMember> userList) {
        this.userList = userList;
    }

    @Override
    public int getCount() {
        return userList.size();
    }

    @Override
    public long getItemId(int position) {
        // Every position returns id 0, regardless of the member.
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return userList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View mRowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_team_users_row, parent, false);

        TextView userName       = (TextView)mRowView.findViewById(R.id.userName);
        TextView userGender     = (TextView)mRowView.findViewById(R.id.userGender);
        TextView userCountry    = (TextView)mRowView.findViewById(R.id.userCountry);
        TextView userState      = (TextView)mRowView.findViewById(R.id.userState);

        // The user name is shown as is, without the empty-string check used for the other three
        // fields.
        userName.setText(userList.get(position).getUserName());
        // An empty gender string is shown as a placeholder message instead of a blank field; any
        // other value is shown unchanged. Country and state below follow the same rule.
        if(userList.get(position).getGender().equals("")) {
            userGender.setText("Gender Not Available");
        } else {
            userGender.setText(userList.get(position).getGender());
        }

        if(userList.get(position).getCountry().equals("")) {
            userCountry.setText("Country Not Available");
        } else {
            userCountry.setText(userList.get(position).getCountry());
        }
        if(userList.get(position).getState().equals("")) {
            userState.setText("State Not Available");
        } else {
            userState.setText(userList.get(position).getState());
        }

        return mRowView;
    }
}
