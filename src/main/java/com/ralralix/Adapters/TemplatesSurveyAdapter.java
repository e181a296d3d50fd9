/*
 * RecyclerView adapter for survey template rows. onCreateViewHolder inflates custom_templates_row,
 * and TemplatesSurveyViewHolder caches the row's title, question-info and info text views so
 * binding need not search the layout again.
 */
package com.ralralix.Adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralralix.Models.SurveyTemplates;
import com.ralralix.R;

import java.util.List;

public class TemplatesSurveyAdapter extends RecyclerView.Adapter<TemplatesSurveyAdapter.TemplatesSurveyViewHolder> {

    private List<SurveyTemplates> templatesList;

    public TemplatesSurveyAdapter() {

    }

    @Override
    public TemplatesSurveyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot stays false because RecyclerView attaches item views itself, while parent
        // still supplies the layout params.
        return new TemplatesSurveyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_templates_row, parent, false));
    }

    @Override
    public void onBindViewHolder(TemplatesSurveyViewHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        return 0;
    }

    protected class TemplatesSurveyViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView qInfo;
        TextView info;


        /**
         * Maps templatesTitle, templatesInfo and templatesQInfo to title, info and qInfo once for
         * each inflated row.
         */
        public TemplatesSurveyViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.templatesTitle);
            info = (TextView) itemView.findViewById(R.id.templatesInfo);
            qInfo = (TextView) itemView.findViewById(R.id.templatesQInfo);
        }

    }

}
