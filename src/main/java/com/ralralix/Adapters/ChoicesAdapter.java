/*
 * Backs a list of question choices with a list of strings held by reference. Choices added through
 * addItemToList therefore also appear in the list the caller passed in and in the list
 * getChoicesList returns.
 */
package com.ralralix.Adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * Shows each choice of a new question as a row of text.
 */
public class ChoicesAdapter extends RecyclerView.Adapter<ChoicesAdapter.ChoiceViewHolder> {

    private List<String> choicesList;

    public ChoicesAdapter(List<String> choicesList) {
        this.choicesList = choicesList;
    }

    @Override
    public ChoiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The platform row layout's root is a TextView, which is why the inflated view can be cast
        // and used directly as the holder's text.
        return new ChoiceViewHolder((TextView) LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_list_item_1, parent, false));
    }

    @Override
    public void onBindViewHolder(ChoiceViewHolder holder, int position) {
        holder.choiceText.setText(choicesList.get(position));
    }

    @Override
    public int getItemCount() {
        return choicesList.size();
    }

    public void addItemToList(String choice) {
        choicesList.add(choice);
        // The new item sits at the last index, for example position 2 once the list holds three
        // choices.
        notifyItemInserted(choicesList.size() - 1);
    }

    public List<String> getChoicesList() {
        return choicesList;
    }

    protected class ChoiceViewHolder extends RecyclerView.ViewHolder {
        TextView choiceText;

        public ChoiceViewHolder(TextView itemView) {
            super(itemView);
            choiceText = itemView;
        }
    }
}
