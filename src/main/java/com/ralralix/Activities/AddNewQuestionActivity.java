/*
 * Collects answer choices and an optional picture for a question statement supplied by the caller,
 * then returns them as a Question in the result Intent. The add-choice button opens a dialog whose
 * submit button appends text to a ChoicesAdapter. The toolbar menu starts an image picker, and its
 * result is scaled to 512 pixels wide and kept in the bitmap field. The done item requires at
 * least two choices and builds the Question from the adapter's list, the statement, an image name
 * and the Base64-encoded bitmap. The inputDialog field is shared between the listener that creates
 * the dialog and the dialog buttons that cancel it.
 */
package com.ralralix.Activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ralralix.Adapters.ChoicesAdapter;
import com.ralralix.Models.Question;
import com.ralralix.R;
import com.ralralix.Utilities.DividerItemDecoration;
import com.ralralix.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class AddNewQuestionActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private ChoicesAdapter choicesAdapter;
    private RecyclerView choicesView;
    /**
     * Both come from the starting Intent's extras; surveyId becomes the prefix of the question's
     * image name.
     */
    private String questionStatement, surveyId;
    private MaterialDialog inputDialog;
    /**
     * Stays null until a picked image decodes; getStringImage then returns null, so the Question
     * carries no image data.
     */
    private Bitmap bitmap;
    /**
     * Count of questions already in the survey, read from the "alreadyAddedQuestions" extra; plus
     * one gives this question's number in the image name.
     */
    private int alreadyAddedQuestion;
    private ImageView dialogQuestionImage;
    /**
     * Request code passed to the picker and matched in onActivityResult to recognise its result.
     */
    private final int PICK_IMAGE_REQUEST = 574;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_question);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);

        // getExtras() must be non-null here, so the caller has to supply extras; getInt below
        // yields 0 if its key is absent.
        questionStatement = getIntent().getExtras().getString("questionStatement");
        surveyId = getIntent().getExtras().getString("surveyId");

        alreadyAddedQuestion = getIntent().getExtras().getInt("alreadyAddedQuestions");

        TextView questionTextView = (TextView) findViewById(R.id.questionStatementInChoiceDialog);
        TextView questionImageTextView = (TextView) findViewById(R.id.questionImageTextInChoiceDialog);
        dialogQuestionImage = (ImageView) findViewById(R.id.questionImageView);

        questionTextView.setText(questionStatement);

        choicesView = (RecyclerView) findViewById(R.id.choicesRecyclerview);
        // Starts with no choices; its item count is what the done item checks.
        choicesAdapter = new ChoicesAdapter(new ArrayList<String>());
        choicesView.setLayoutManager(new LinearLayoutManager(this));
        choicesView.addItemDecoration(new DividerItemDecoration(getResources().getDrawable(R.drawable.dividers)));
        choicesView.setAdapter(choicesAdapter);

        Button addNewChoiceButton = (Button) findViewById(R.id.addNewChoice);

        addNewChoiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A new dialog with a fresh view is built on every click, so earlier input is not
                // kept; it is stored in the field so the view's buttons can cancel it.
                inputDialog = new MaterialDialog.Builder(AddNewQuestionActivity.this)
                        .customView(getCustomDialogView(), false)
                        .build();
                inputDialog.show();
            }
        });
    }

    /**
     *
     * image picker and response processing code
     * is as follows
     *
     */

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // Only a successful pick with a Uri is handled; cancelling the picker leaves any earlier
        // bitmap in place.
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Uri filePath = data.getData();
            try {
                //Getting the Bitmap from Gallery
                Bitmap bitmapTemp = MediaStore.Images.Media.getBitmap(getContentResolver(), filePath);
                //Scale to a fixed width, keeping the aspect ratio
                final double width = 512;    //target width of the scaled image
                Bitmap image = new BitmapDrawable(getResources(), bitmapTemp).getBitmap();
                // Height is scaled by the same factor as width, truncated to int: a 1024x768 image
                // gives 768 * (512 / 1024) = 384, so the result is 512x384.
                int h = (int) (image.getHeight() * (width / image.getWidth()));
                // Replaces any previously picked image; only the latest pick is sent.
                bitmap = Bitmap.createScaledBitmap(image, (int) width, h, true);
                Utils.toastS(this, "Image Added");
                dialogQuestionImage.setVisibility(View.VISIBLE);
                dialogQuestionImage.setImageBitmap(bitmap);

            } catch (IOException e) {
                // On a read failure the bitmap keeps its previous value and no toast or preview
                // update happens.
                e.printStackTrace();
            }
        }
    }

    private void showFileChooser() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // The chosen image comes back through onActivityResult under PICK_IMAGE_REQUEST.
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE_REQUEST);
    }

    //Build Base64 Image String From Bitmap
    public String getStringImage(Bitmap bmp) {
        ByteArrayOutputStream baos;
        byte[] imageBytes;
        String encodedImage = null;
        // Returns null for a null bitmap; otherwise compresses to JPEG at quality 100 and
        // Base64-encodes with DEFAULT flags, which add line breaks and padding.
        if (bmp != null) {
            baos = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            imageBytes = baos.toByteArray();
            encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);
        }
        return encodedImage;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_add_new_question, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Stays true for back, a completed done and the image item; false only when done is
        // refused, and super decides anything else.
        boolean handled = true;
        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.doneEnteringChoices) {

            // Fewer than two choices keeps the activity open: with one choice the user sees a
            // toast and nothing is returned.
            if (choicesAdapter.getItemCount() < 2) {
                Utils.toastL(this, "Add At Least Two Choices");
                handled = false;

            } else {

                Question question = new Question();
                question.setChoicesList(choicesAdapter.getChoicesList());
                question.setQuestionStatement(questionStatement);
                // The name is set even when no image was picked: surveyId "S7" with
                // alreadyAddedQuestion 2 gives "S7QUES3".
                question.setQuestionImageName(surveyId+"QUES"+(alreadyAddedQuestion+1));
                question.setQuestionImage(getStringImage(bitmap));

                Intent resultIntent = new Intent();
                // putExtra with a Question compiles only because Question is Serializable or
                // Parcelable; the caller reads it under "newQuestion".
                resultIntent.putExtra("newQuestion", question);
                setResult(RESULT_OK, resultIntent);
                finish();
            }

        } else if (id == R.id.addNewImage) {
            showFileChooser();
        } else {
            handled = super.onOptionsItemSelected(item);
        }


        return handled;
    }

    private View getCustomDialogView() {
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

                String choiceStatement = inputText.getText().toString();

                // Empty input is ignored and the dialog stays open; text of only spaces still has
                // length above zero and is added.
                if (inputText.length() > 0) {
                    choicesAdapter.addItemToList(choiceStatement);
                    inputDialog.cancel();
                }
            }
        });


        cancelDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputDialog.cancel();
            }
        });

        return dialogView;
    }
}
