/*
 * Feeds a list of Survey objects to an Android list view, inflating one row per position that
 * shows the survey's title and creation date. Count and item lookups read directly from the list
 * given to the constructor, which is kept by reference.
 */
package com.ralralix.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralralix.Models.Survey;
import com.ralralix.R;

import java.util.List;

public class SurveyAdapter extends BaseAdapter
{
    List<Survey> surveyList;

    public SurveyAdapter(List<Survey> surveyList) {
        this.surveyList = surveyList;
    }

    @Override
    public int getCount() {
        return surveyList.size();
    }

    @Override
    public long getItemId(int position) {
        // Every position reports id 0, so ids do not tell rows apart.
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return surveyList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A fresh row is inflated on each call and convertView is ignored; false leaves attaching
        // the row to the list view.
        View mViewRow = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_my_survey_row, parent, false);

        TextView mySurveyTitle = (TextView)mViewRow.findViewById(R.id.mySurveyTitle);
        TextView mSurveyDateCreated = (TextView)mViewRow.findViewById(R.id.mSurveyDateCreated);

        mySurveyTitle.setText(surveyList.get(position).getSurveyTitle());
        mSurveyDateCreated.setText(surveyList.get(position).getDateCreated());

        return mViewRow;
    }

}
