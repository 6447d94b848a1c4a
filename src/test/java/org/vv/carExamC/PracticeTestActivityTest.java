/*
 * Tests the practice screen over the full bank of 105 questions, opened from the launcher. A right
 * choice moves on by itself, while a wrong one stays put and is recorded in the database. The skip
 * dialog jumps by 0-based position, and pausing saves the position under current_pos in the config
 * preferences. Reopening resumes at the saved position unless it is out of range, and after the
 * last question practice starts again at the first.
 */
package org.vv.carExamC;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.vv.carExamC.Screens.choose;
import static org.vv.carExamC.Screens.config;
import static org.vv.carExamC.Screens.skipLabel;
import static org.vv.carExamC.Screens.verdict;

import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.vv.data.DBManager;
import org.vv.vo.Exam;

@RunWith(RobolectricTestRunner.class)
public class PracticeTestActivityTest {

	@Test
	public void practiceFromStart() {
		ActivityController<PracticeTestActivity> controller = Screens.start(R.id.btn_practice, PracticeTestActivity.class);
		PracticeTestActivity practice = controller.get();
		DBManager db = Screens.database();
		List<Exam> exams = db.getAllExams();
		assertEquals("1/105", skipLabel(practice));
		// In a fresh database the wrong-folder button starts disabled.
		assertFalse(practice.findViewById(R.id.btn_wrong_folder).isEnabled());

		choose(practice, Integer.parseInt(exams.get(0).getAnswer()));
		assertEquals(R.drawable.ic_right, verdict());
		// The move after a right choice is posted, so waitFor runs the looper until the label
		// reaches 2/105.
		Screens.waitFor(() -> "2/105".equals(skipLabel(practice)));
		assertEquals(exams.get(1).getQuestion(), ((TextView) practice.findViewById(R.id.tv_question)).getText().toString());

		// 3 minus the answer picks the other of ids 1 and 2, a wrong choice for a true/false
		// question.
		choose(practice, 3 - Integer.parseInt(exams.get(1).getAnswer()));
		assertEquals(R.drawable.ic_wrong, verdict());
		// A wrong choice closes the verdict dialog without moving on and records the question as
		// wrong.
		Screens.waitFor(() -> !Screens.dialog().isShowing());
		assertEquals("2/105", skipLabel(practice));
		assertEquals(1, db.wrongCount());
		assertEquals(exams.get(1).getId(), db.getAllExamsByWrong().get(0).getId());
		practice.findViewById(R.id.btn_wrong_folder).performClick();
		assertEquals("一共答错 1 道题，可以在错误重现栏目中查看", Screens.dialogText(R.id.tv_content));

		// jump takes a 0-based position: 9 shows 10/105 in both the dialog and the skip label.
		Screens.jump(practice, 9);
		assertEquals("10/105", Screens.dialogText(R.id.tv_progress));
		assertEquals("10/105", skipLabel(practice));
		practice.findViewById(R.id.btn_desc).performClick();
		assertEquals(exams.get(9).getAnswerDesc(), Screens.dialogText(R.id.tv_content));

		controller.pause();
		// Pausing stores the 0-based position 9, not the shown 10.
		assertEquals(9, config().getInt("current_pos", -1));
	}

	@Test
	public void resumesAtTheSavedPositionOrTheFirst() {
		config().edit().putInt("current_pos", 5).commit();
		PracticeTestActivity practice = Screens.open(R.id.btn_practice, PracticeTestActivity.class);
		assertEquals("6/105", skipLabel(practice));
		assertTrue(practice.findViewById(R.id.btn_previous).isEnabled());

		// 105 is one past the last 0-based position, so the screen falls back to the first
		// question.
		config().edit().putInt("current_pos", 105).commit();
		assertEquals("1/105", skipLabel(Screens.open(R.id.btn_practice, PracticeTestActivity.class)));
	}

	@Test
	public void startsAgainAfterTheLastQuestion() {
		config().edit().putInt("current_pos", 104).commit();
		PracticeTestActivity practice = Screens.open(R.id.btn_practice, PracticeTestActivity.class);
		assertEquals("105/105", skipLabel(practice));
		// Next is disabled on the last question and enabled again after jumping back.
		assertFalse(practice.findViewById(R.id.btn_next).isEnabled());
		Screens.jump(practice, 9);
		assertEquals("10/105", skipLabel(practice));
		assertTrue(practice.findViewById(R.id.btn_next).isEnabled());
		Screens.jump(practice, 104);
		assertFalse(practice.findViewById(R.id.btn_next).isEnabled());
		choose(practice, Integer.parseInt(practice.exams.get(104).getAnswer()));
		// A right answer on the last question wraps round to 1/105 and shows a dialog titled 完成.
		Screens.waitFor(() -> "1/105".equals(skipLabel(practice)));
		assertEquals("完成", Screens.dialogText(R.id.tv_title));
	}
}
