/*
 * Edits a Question received in the starting Intent together with its list position, and returns
 * the changed Question with that same position. A non-cancelable dialog updates the statement in
 * both the TextView and the Question. A second dialog appends new choices to an EditChoiceAdapter
 * built from the Question's choice list, and the image button clears the image name and data and
 * hides the image container. On done, the adapter's choice list is written back into the Question
 * before it is returned.
 */
package com.ralralix.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ralralix.Adapters.EditChoiceAdapter;
import com.ralralix.Models.Question;
import com.ralralix.R;
import com.ralralix.Utilities.DividerItemDecoration;

public class EditQuestionActivity extends AppCompatActivity {

    private Toolbar toolbar;
    /**
     * Edited in place by the dialogs and image button; the caller sees the changes only through
     * the result Intent sent on done.
     */
    private Question question;
    private EditChoiceAdapter adapter;
    /**
     * Both dialogs are kept in fields because the buttons inside their custom views must cancel
     * them; each is rebuilt on every click.
     */
    private MaterialDialog updateQuestionStatementDialog;
    private MaterialDialog updateChoiceDialog;
    TextView questionStatement;
    /**
     * Index read from the "position" extra, defaulting to 0, and returned unchanged so the caller
     * knows which entry to replace.
     */
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_question);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);

        // Requires a "questionToEdit" extra, since the lines below dereference the result
        // directly.
        question = (Question) getIntent().getSerializableExtra("questionToEdit");
        position = getIntent().getIntExtra("position", 0);

        questionStatement = (TextView) findViewById(R.id.questionStatementInChoiceDialog);
        ImageButton editQuestionStatement = (ImageButton) findViewById(R.id.changeQuestionStatement);
        TextView imageName = (TextView) findViewById(R.id.imageNameInChoiceDialog);
        ImageButton changeImageButton = (ImageButton) findViewById(R.id.changeImage);

        // With no image data the container is hidden; nothing on this screen shows it again.
        if(question.getQuestionImage() == null){
            findViewById(R.id.imageContainer).setVisibility(View.GONE);
        }

        // A fixed label is shown rather than the stored image name.
        imageName.setText("Image Display");

        Button addNewChoice = (Button) findViewById(R.id.editAddNewChoice);
        RecyclerView editChoicesRecyclerView = (RecyclerView) findViewById(R.id.choicesEditRecyclerview);
        editChoicesRecyclerView.addItemDecoration(new DividerItemDecoration(getResources().getDrawable(R.drawable.dividers)));
        adapter = new EditChoiceAdapter(this, question.getChoicesList());
        editChoicesRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        editChoicesRecyclerView.setAdapter(adapter);

        questionStatement.setText(question.getQuestionStatement());

        editQuestionStatement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

               // cancelable(false) means only the dialog's own submit or cancel button closes it,
               // while the choice dialog keeps the builder default.
               updateQuestionStatementDialog = new MaterialDialog.Builder(EditQuestionActivity.this)
                        .cancelable(false)
                        .customView(getCustomQuestionChangeView(), false)
                        .build();
                updateQuestionStatementDialog.show();
            }
        });

        addNewChoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                updateChoiceDialog = new MaterialDialog.Builder(EditQuestionActivity.this)
                        .customView(getCustomChoiceChangeView(), false)
                        .build();
                updateChoiceDialog.show();

            }
        });

        changeImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both name and data are nulled so the returned Question carries no image; this
                // screen offers no way to pick a replacement.
                question.setQuestionImageName(null);
                question.setQuestionImage(null);
                findViewById(R.id.imageContainer).setVisibility(View.GONE);
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_edit_question, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        boolean handled = true;
        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.doneEditingQuestion) {

            // The adapter's list is copied back into the Question before returning, so choices
            // added through the dialog are included.
            question.setChoicesList(adapter.getChoiceList());
            Intent resultIntent = new Intent();
            resultIntent.putExtra("editedQuestion", question);
            // Sent alongside the Question so the caller can put it back at the index it came from.
            resultIntent.putExtra("position", position);
            setResult(RESULT_OK, resultIntent);
            finish();

        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    private View getCustomQuestionChangeView() {
        //Inflating custom layout
        View dialogView = LayoutInflater.from(this)
                .inflate(R.layout.custom_input_dialog, new LinearLayout(this), false);

        TextView dialogTitle = (TextView) dialogView.findViewById(R.id.custom_input_dialog_title);

        dialogTitle.setText("Enter Updated Question");

        final EditText inputText = (EditText) dialogView.findViewById(R.id.custom_input_dialog_edit_text);

        Button submitResponse = (Button) dialogView.findViewById(R.id.custom_input_dialog_submit_button);
        Button cancelDialog = (Button) dialogView.findViewById(R.id.dialogCancelButton);

        submitResponse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Empty input is ignored and the dialog stays open until text is entered or cancel
                // is pressed.
                if (inputText.getText().toString().length() > 0) {

                    // Updates both the visible statement and the model, keeping the screen in line
                    // with what done will return.
                    questionStatement.setText(inputText.getText().toString());
                    question.setQuestionStatement(inputText.getText().toString());
                    updateQuestionStatementDialog.cancel();
                }
            }
        });


        cancelDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateQuestionStatementDialog.cancel();
            }
        });

        return dialogView;
    }

    private View getCustomChoiceChangeView() {
        //Inflating custom layout
        View dialogView = LayoutInflater.from(this)
                .inflate(R.layout.custom_input_dialog, new LinearLayout(this), false);

        TextView dialogTitle = (TextView) dialogView.findViewById(R.id.custom_input_dialog_title);

        dialogTitle.setText("Enter Choice Statement");

        final EditText inputText = (EditText) dialogView.findViewById(R.id.custom_input_dialog_edit_text);

        Button submitResponse = (Button) dialogView.findViewById(R.id.custom_input_dialog_submit_button);
        Button cancelDialog = (Button) dialogView.findViewById(R.id.dialogCancelButton);

        submitResponse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The same rule as the statement dialog applies: empty text adds nothing and
                // leaves the dialog open.
                if (inputText.getText().toString().length() > 0) {

                    String choiceStatement = inputText.getText().toString();
                    updateChoiceDialog.cancel();
                    adapter.addChoiceToList(choiceStatement);

                }
            }
        });


        cancelDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateChoiceDialog.cancel();
            }
        });

        return dialogView;
    }
}
