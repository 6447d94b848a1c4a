/*
 * Exercises the wrong-question review screen against the database that Screens.database returns.
 * The first test flags two bank questions and moves between them. It then deletes both, checking
 * the "current/total" counter, the toast and the stored flag count. The second opens with nothing
 * flagged. Both end with assertEmpty, which requires every control disabled and no question shown.
 */
package org.vv.carExamC;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.vv.data.DBManager;
import org.vv.vo.Exam;

@RunWith(RobolectricTestRunner.class)
public class WrongActivityTest {

	@Test
	public void reviewsAndDeletesFlaggedQuestions() {
		DBManager db = Screens.database();
		List<Exam> exams = db.getAllExams();
		// The later assertions need exams.get(50) to have four options, unlike the one at index 0.
		Exam judge = exams.get(0);
		Exam choice = exams.get(50);
		db.addWrong(judge);
		db.addWrong(choice);

		WrongActivity activity = Screens.open(R.id.btn_wrong, WrongActivity.class);
		TextView skip = activity.findViewById(R.id.btn_skip);
		// Loading is asynchronous, and "1/2" means both flagged questions were read and the first
		// one is shown.
		Screens.waitFor(() -> "1/2".equals(skip.getText().toString()));
		TextView question = activity.findViewById(R.id.tv_question);
		RadioGroup options = activity.findViewById(R.id.rdg_option);
		assertEquals(judge.getQuestion(), question.getText().toString());
		// The stored answer is parsed and used as a radio button id, so the review preselects the
		// correct option.
		assertEquals(Integer.parseInt(judge.getAnswer()), options.getCheckedRadioButtonId());

		// The counter button opens the answer card, and card cell 1 should jump to the second
		// flagged question.
		skip.performClick();
		Screens.cardCell(1).performClick();
		assertEquals("2/2", skip.getText().toString());
		assertEquals(choice.getQuestion(), question.getText().toString());
		assertEquals(4, options.getChildCount());
		assertEquals(Integer.parseInt(choice.getAnswer()), options.getCheckedRadioButtonId());

		// Deleting the second question leaves one, so the screen falls back to the remaining
		// question and shows "1/1".
		activity.findViewById(R.id.btn_delete).performClick();
		assertEquals("已清除错题记录", ShadowToast.getTextOfLatestToast());
		assertEquals("1/1", skip.getText().toString());
		assertEquals(judge.getQuestion(), question.getText().toString());
		assertEquals(1, db.wrongCount());

		// Removing the last flag must leave the screen in the same state as opening it with
		// nothing flagged.
		activity.findViewById(R.id.btn_delete).performClick();
		assertEquals(0, db.wrongCount());
		assertEmpty(activity);
	}

	@Test
	public void nothingFlaggedDisablesEverything() {
		WrongActivity activity = Screens.open(R.id.btn_wrong, WrongActivity.class);
		// The controls are disabled only after the empty list loads, so the test waits for that
		// first.
		Screens.waitFor(() -> !activity.findViewById(R.id.btn_delete).isEnabled());
		assertEmpty(activity);
	}

	private static void assertEmpty(WrongActivity activity) {
		// All navigation and action buttons, including the counter and delete.
		int[] controls = { R.id.btn_previous, R.id.btn_next, R.id.btn_favorite, R.id.btn_desc, R.id.btn_skip, R.id.btn_delete };
		for (int id : controls) {
			assertFalse(activity.findViewById(id).isEnabled());
		}
		assertEquals(0, ((RadioGroup) activity.findViewById(R.id.rdg_option)).getChildCount());
		assertTrue(((TextView) activity.findViewById(R.id.tv_question)).getText().toString().isEmpty());
	}
}
