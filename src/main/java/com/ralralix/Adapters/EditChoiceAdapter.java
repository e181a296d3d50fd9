/*
 * Lets the user edit a list of choices in place, with each row showing its text and edit and
 * delete buttons. Edit opens a dialog prefilled with the current text, which writes the new text
 * back into the adapter's own list. Delete removes the row, addChoiceToList appends one, and the
 * result is read back through getChoiceList.
 */
package com.ralralix.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ralralix.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a question's choices; each row can change its text or remove itself.
 */
public class EditChoiceAdapter extends RecyclerView.Adapter<EditChoiceAdapter.EditChoiceViewHolder> {

    private Context context;
    private List<String> choiceList;
    /**
     * Holds the dialog opened most recently; its submit and cancel buttons close it through this
     * field.
     */
    private MaterialDialog changeChoiceDialog;

    public EditChoiceAdapter(Context context, List<String> choiceList) {
        this.context = context;
        // Copied, so edits and removals don't reach the caller's list; read them back with
        // getChoiceList.
        this.choiceList = new ArrayList<>(choiceList);
    }

    @Override
    public EditChoiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new EditChoiceViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.custom_edit_choice_row, parent, false));
    }

    @Override
    public void onBindViewHolder(final EditChoiceViewHolder holder, int position) {
        holder.choiceText.setText(choiceList.get(position));

        holder.editChoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row's position is read when the button is tapped and stays fixed for this
                // dialog's life.
                changeChoiceDialog = new MaterialDialog.Builder(context)
                        .customView(getChangeChoiceView(holder.getAdapterPosition()), false)
                        .build();
                changeChoiceDialog.show();
            }
        });

        holder.deleteChoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current adapter position is used instead of the bound one, because earlier
                // removals shift rows without rebinding them; after row 0 is deleted, the row
                // bound at 2 sits at 1.
                int position = holder.getAdapterPosition();
                choiceList.remove(position);
                notifyItemRemoved(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return choiceList.size();
    }

    public void addChoiceToList(String choice) {
        choiceList.add(choice);
        notifyItemInserted(choiceList.size() - 1);
    }

    public List<String> getChoiceList() {
        return choiceList;
    }

    private View getChangeChoiceView(final int position) {
        View dialogView = LayoutInflater.from(context)
                .inflate(R.layout.custom_input_dialog, new LinearLayout(context), false);

        TextView dialogTitle = (TextView) dialogView.findViewById(R.id.custom_input_dialog_title);
        dialogTitle.setText("Enter Updated Choice");

        final EditText inputText = (EditText) dialogView.findViewById(R.id.custom_input_dialog_edit_text);
        // Prefills the field with the current choice, so submitting without changes writes back
        // the same value.
        inputText.setText(choiceList.get(position));
        Button submitResponse = (Button) dialogView.findViewById(R.id.custom_input_dialog_submit_button);
        Button cancelDialog = (Button) dialogView.findViewById(R.id.dialogCancelButton);

        submitResponse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input changes nothing and keeps the dialog open.
                if (inputText.getText().toString().length() > 0) {
                    // Replaces only the entry at the position captured when the dialog opened,
                    // then redraws that row.
                    choiceList.set(position, inputText.getText().toString());
                    notifyItemChanged(position);
                    changeChoiceDialog.cancel();
                }
            }
        });

        cancelDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeChoiceDialog.cancel();
            }
        });

        return dialogView;
    }

    protected class EditChoiceViewHolder extends RecyclerView.ViewHolder {
        TextView choiceText;
        ImageButton editChoice;
        ImageButton deleteChoice;

        public EditChoiceViewHolder(View itemView) {
            super(itemView);
            choiceText = (TextView) itemView.findViewById(R.id.choiceText);
            editChoice = (ImageButton) itemView.findViewById(R.id.editChoice);
            deleteChoice = (ImageButton) itemView.findViewById(R.id.deleteChoice);
        }
    }
}
