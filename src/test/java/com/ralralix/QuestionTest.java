/*
 * Covers two question editors. AddNewQuestionActivity is started with a statement, a survey id and
 * the count of questions already added. EditQuestionActivity is started with a serialized Question
 * and its list position. Choices and statements go through the shared input dialog via enter, and
 * each screen hands its Question back as a Serializable extra in the result intent. All state
 * travels in intents, so no backend data is checked here.
 */
package com.ralralix;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.ralralix.Activities.AddNewQuestionActivity;
import com.ralralix.Activities.EditQuestionActivity;
import com.ralralix.Models.Question;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class QuestionTest extends AppTest {

    private AddNewQuestionActivity addQuestion() {
        // With alreadyAddedQuestions at 2 this becomes the third question, which the expected
        // image name S7QUES3 reflects.
        Intent intent = new Intent().putExtra("questionStatement", "Favourite colour?")
                .putExtra("surveyId", "S7").putExtra("alreadyAddedQuestions", 2);
        return Robolectric.buildActivity(AddNewQuestionActivity.class, intent).setup().get();
    }

    /**
     * Opens the input dialog and submits the text in one step.
     */
    private void addChoice(Activity activity, String choice) {
        click(activity.findViewById(R.id.addNewChoice));
        enter(choice);
    }

    @Test
    public void addsAQuestionWithAtLeastTwoChoices() {
        AddNewQuestionActivity activity = addQuestion();
        RecyclerView choices = (RecyclerView) activity.findViewById(R.id.choicesRecyclerview);
        // An empty choice is refused: the dialog stays open and no row is added, so the next enter
        // reuses that same dialog.
        addChoice(activity, "");
        assertTrue(dialog().isShowing());
        assertEquals(0, choices.getAdapter().getItemCount());
        enter("Red");
        assertFalse(dialog().isShowing());

        // With one choice the done item only toasts, and the activity keeps running.
        shadowOf(activity).clickMenuItem(R.id.doneEnteringChoices);
        assertEquals("Add At Least Two Choices", toast());
        assertFalse(activity.isFinishing());

        addChoice(activity, "Blue");
        // row lays out the list so the view holder at position 1 exists; that row view is itself
        // the TextView.
        assertEquals("Blue", ((TextView) row(choices, 1)).getText().toString());
        shadowOf(activity).clickMenuItem(R.id.doneEnteringChoices);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Question question = (Question) shadowOf(activity).getResultIntent().getSerializableExtra("newQuestion");
        assertEquals("Favourite colour?", question.getQuestionStatement());
        assertEquals(Arrays.asList("Red", "Blue"), question.getChoicesList());
        // questionImageName is read by reflection. It is built from the survey id, then QUES, then
        // the already-added count plus one: S7, QUES, 3.
        assertEquals("S7QUES3", ReflectionHelpers.getField(question, "questionImageName"));
        // No image was picked, so the image stays null even though a name is set.
        assertNull(question.getQuestionImage());
    }

    @Test
    public void aPickedImageTravelsAsBase64Jpeg() throws Exception {
        AddNewQuestionActivity activity = addQuestion();
        // addNewImage starts a chooser that wraps a GET_CONTENT intent, so the action is read from
        // EXTRA_INTENT.
        shadowOf(activity).clickMenuItem(R.id.addNewImage);
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT,
                ((Intent) chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // The result is delivered against the chooser intent, and the image view becomes visible
        // once the picked file is loaded.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(jpeg(1024, 768)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.questionImageView).getVisibility());

        addChoice(activity, "Red");
        addChoice(activity, "Blue");
        shadowOf(activity).clickMenuItem(R.id.doneEnteringChoices);
        Question question = (Question) shadowOf(activity).getResultIntent().getSerializableExtra("newQuestion");
        // The Base64 text decodes to bytes that begin with the JPEG start marker FF D8, so what
        // travels is JPEG data.
        byte[] image = Base64.decode(question.getQuestionImage(), Base64.DEFAULT);
        assertEquals((byte) 0xFF, image[0]);
        assertEquals((byte) 0xD8, image[1]);
    }

    /**
     * Builds a three-choice question with an image name and the given image, handed over at list
     * position 4.
     */
    private EditQuestionActivity editQuestion(String image) {
        Question question = new Question();
        question.setQuestionStatement("Pets?");
        question.setChoicesList(new ArrayList<>(Arrays.asList("Cat", "Dog", "Fish")));
        question.setQuestionImageName("S7QUES1");
        question.setQuestionImage(image);
        Intent intent = new Intent().putExtra("questionToEdit", question).putExtra("position", 4);
        return Robolectric.buildActivity(EditQuestionActivity.class, intent).setup().get();
    }

    @Test
    public void editsStatementChoicesAndImage() {
        EditQuestionActivity activity = editQuestion("/9j/");
        RecyclerView choices = (RecyclerView) activity.findViewById(R.id.choicesEditRecyclerview);

        // The statement dialog first refuses an empty entry, then accepts the new text.
        click(activity.findViewById(R.id.changeQuestionStatement));
        enter("");
        enter("Which pets?");
        click(activity.findViewById(R.id.editAddNewChoice));
        enter("Bird");
        // Editing row 0 refuses an empty value and keeps the dialog open until Kitten is entered.
        click(row(choices, 0).findViewById(R.id.editChoice));
        enter("");
        assertTrue(dialog().isShowing());
        enter("Kitten");
        click(row(choices, 1).findViewById(R.id.deleteChoice));
        // changeImage hides the image container; the result below shows it also clears both the
        // image and its name.
        click(activity.findViewById(R.id.changeImage));
        assertEquals(View.GONE, activity.findViewById(R.id.imageContainer).getVisibility());

        shadowOf(activity).clickMenuItem(R.id.doneEditingQuestion);
        Intent result = shadowOf(activity).getResultIntent();
        Question question = (Question) result.getSerializableExtra("editedQuestion");
        assertEquals("Which pets?", question.getQuestionStatement());
        // Trace: Cat, Dog, Fish plus Bird; row 0 becomes Kitten; deleting row 1 removes Dog,
        // leaving Kitten, Fish, Bird.
        assertEquals(Arrays.asList("Kitten", "Fish", "Bird"), question.getChoicesList());
        assertNull(question.getQuestionImage());
        assertNull(ReflectionHelpers.getField(question, "questionImageName"));
        // Position 4 is echoed back unchanged in the result.
        assertEquals(4, result.getIntExtra("position", 0));
    }

    @Test
    public void homeLeavesWithoutAResult() {
        EditQuestionActivity activity = editQuestion(null);
        // A null image hides the container from the start.
        assertEquals(View.GONE, activity.findViewById(R.id.imageContainer).getVisibility());
        // Home finishes the activity and leaves the result code canceled.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
