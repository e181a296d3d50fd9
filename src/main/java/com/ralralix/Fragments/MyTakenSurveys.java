/*
 * Shows the surveys the user has taken in a single-column RecyclerView. Its adapter is created
 * empty in onCreateView, and data arrives later through setMyTakenSurveysList, which passes the
 * list to the adapter's changeList.
 */
package com.ralralix.Fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralralix.Adapters.MySurveyAdapter;
import com.ralralix.Models.Survey;
import com.ralralix.R;

import java.util.ArrayList;
import java.util.List;

public class MyTakenSurveys extends Fragment {

    private RecyclerView myTakenSurveysList;
    public MySurveyAdapter takenSurveysAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.tab_my_taken_survey, container, false);
        myTakenSurveysList = (RecyclerView) rootView.findViewById(R.id.myTakenSurveysList);
        // The adapter starts with an empty list so the list can draw before data is supplied.
        takenSurveysAdapter = new MySurveyAdapter(getActivity(), new ArrayList<Survey>());
        // A grid with a span of 1 gives a single vertical column of items.
        myTakenSurveysList.setLayoutManager(new GridLayoutManager(getActivity(), 1));
        myTakenSurveysList.setAdapter(takenSurveysAdapter);
        return rootView;
    }

    /**
     * Depends on takenSurveysAdapter, which is set only in onCreateView, so calling this earlier
     * dereferences null.
     */
    public void setMyTakenSurveysList(List<Survey> dataList) {
        takenSurveysAdapter.changeList(dataList);
    }
}
