/*
 * Drives the mock exam from the launcher button under Robolectric. Each test first waits for the
 * questions and the start dialog, then checks one area: submission, grading, the wrong records in
 * the database, the exam card, the back confirmation, the countdown, or pause and resume. The main
 * looper is advanced with idleFor, so the 45-minute clock runs in simulated time. The answer
 * helper walks exam.exams in order, so it depends on that list matching the order questions are
 * shown.
 */
package org.vv.carExamC;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.vv.data.DBManager;
import org.vv.vo.Exam;

@RunWith(RobolectricTestRunner.class)
public class ExamActivityTest {

	@Test
	public void examFromStartThroughGrading() {
		ExamActivity exam = begin(Screens.start(R.id.btn_exam, ExamActivity.class));
		DBManager db = Screens.database();
		exam.findViewById(R.id.btn_favorite).performClick();
		// Favoriting the first question must make it the first favorite in the database, which
		// assumes a fresh database with no other favorites.
		assertEquals(exam.exams.get(0).getId(), db.getAllExamsByFavorite().get(0).getId());

		// With 97 right answers, the wrong ones are 0-based questions 97 to 99, which the set
		// below expects.
		answer(exam, 97);
		exam.findViewById(R.id.btn_submit).performClick();
		assertEquals("总过100道题，你答对了97道题，恭喜你，通过考试！", Screens.dialogText(R.id.tv_content));
		// Once the exam is graded, the desc button's label changes from the clock to 解释. Waiting
		// for that lets the grading work finish before the database is read.
		Screens.waitFor(() -> "解释".equals(label(exam)));
		Set<Integer> wrong = new HashSet<Integer>();
		for (Exam e : db.getAllExamsByWrong()) {
			wrong.add(e.getId());
		}
		Set<Integer> expected = new HashSet<Integer>();
		for (int i = 97; i < 100; i++) {
			expected.add(exam.exams.get(i).getId());
		}
		assertEquals(expected, wrong);

		exam.findViewById(R.id.btn_skip).performClick();
		// After grading, the card colours cells by result: cell 0 was answered rightly and cell 98
		// wrongly.
		assertEquals(exam.getColor(R.color.card_right), ((ColorDrawable) Screens.cardCell(0).getBackground()).getColor());
		assertEquals(exam.getColor(R.color.card_wrong), ((ColorDrawable) Screens.cardCell(98).getBackground()).getColor());
		Screens.cardCell(98).performClick();
		// Tapping cell 98 jumps to that question, and the skip label shows it 1-based as 99/100.
		assertEquals("99/100", Screens.skipLabel(exam));
		Exam shown = exam.exams.get(98);
		assertEquals(shown.getQuestion(), ((TextView) exam.findViewById(R.id.tv_question)).getText().toString());
		assertEquals(shown.getAnswerDesc() != null, exam.findViewById(R.id.btn_desc).isEnabled());
	}

	@Test
	public void submitIsRefusedWhileAnyQuestionIsUnanswered() {
		ExamActivity exam = begin(Screens.start(R.id.btn_exam, ExamActivity.class));
		Screens.choose(exam, 1);
		exam.findViewById(R.id.btn_submit).performClick();
		assertEquals("你还有未完成的题目", Screens.dialogText(R.id.tv_content));
		// state stays 1 (still answering), the submit button stays enabled, and nothing is
		// recorded as wrong.
		assertEquals(1, exam.state);
		assertTrue(exam.findViewById(R.id.btn_submit).isEnabled());
		assertEquals(0, Screens.database().wrongCount());
	}

	@Test
	public void backMidExamAsksToConfirm() {
		ExamActivity exam = begin(Screens.start(R.id.btn_exam, ExamActivity.class));
		exam.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("要终止答题吗？", Screens.dialogText(R.id.tv_content));
		// Cancel keeps the exam open. The on-screen back button opens the same confirmation, and
		// its OK finishes the screen.
		Screens.clickInDialog(R.id.btn_cancel);
		assertFalse(exam.isFinishing());
		exam.findViewById(R.id.btn_back).performClick();
		Screens.clickInDialog(R.id.btn_ok);
		assertTrue(exam.isFinishing());
	}

	@Test
	public void clockCountsDownAndSubmitsAtZero() {
		ExamActivity exam = begin(Screens.start(R.id.btn_exam, ExamActivity.class));
		// One simulated second runs one tick: 2700 - 1 = 2699 seconds, shown as 44:59.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("44:59", label(exam));
		// The other 2699 seconds bring the count to 0, which submits the exam unanswered: 0 right,
		// and all 100 questions recorded as wrong.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2699));
		assertEquals("总过100道题，你答对了0道题，没有通过，需要继续努力！加油！", Screens.dialogText(R.id.tv_content));
		Screens.waitFor(() -> "解释".equals(label(exam)));
		assertEquals(100, Screens.database().wrongCount());
	}

	@Test
	public void passingNeedsNinetyRight() {
		// 90 right answers pass and 89 fail, so 90 is the lowest passing score.
		ExamActivity passed = begin(Screens.start(R.id.btn_exam, ExamActivity.class));
		answer(passed, 90);
		passed.findViewById(R.id.btn_submit).performClick();
		assertTrue(Screens.dialogText(R.id.tv_content).endsWith("你答对了90道题，恭喜你，通过考试！"));

		ExamActivity failed = begin(Screens.start(R.id.btn_exam, ExamActivity.class));
		answer(failed, 89);
		failed.findViewById(R.id.btn_submit).performClick();
		assertTrue(Screens.dialogText(R.id.tv_content).endsWith("你答对了89道题，没有通过，需要继续努力！加油！"));
	}

	@Test
	public void pauseAndResumeKeepTheSecondsLeft() {
		ActivityController<ExamActivity> controller = Screens.start(R.id.btn_exam, ExamActivity.class);
		ExamActivity exam = begin(controller);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(100));
		// 100 ticks leave 2700 - 100 = 2600 seconds, which is 43:20.
		assertEquals("43:20", label(exam));
		// Pausing the activity stops the clock and shows the pause dialog, so 60 idle seconds
		// leave the label at 43:20.
		controller.pause();
		assertEquals("模拟考试暂停中...", Screens.dialogText(R.id.tv_content));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals("43:20", label(exam));
		// OK resumes from the seconds that were left, so one more second shows 43:19.
		Screens.clickInDialog(R.id.btn_ok);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("43:19", label(exam));
	}

	/** Waits for the questions and the start dialog, checks the idle clock, then starts. */
	private static ExamActivity begin(ActivityController<ExamActivity> controller) {
		ExamActivity exam = controller.get();
		String intro = exam.getString(R.string.alert_exam_start_intro);
		Screens.waitFor(() -> Screens.dialog() != null && Screens.dialog().isShowing()
				&& intro.equals(Screens.dialogText(R.id.tv_content)));
		// An exam has 100 distinct questions, 40 of them true/false, and the clock shows 45:00
		// until it is started.
		assertEquals(40, exam.exams.stream().filter(e -> e.getType() == 0).count());
		assertEquals(100, exam.exams.stream().map(Exam::getId).distinct().count());
		assertEquals("45:00", label(exam));
		// The start dialog's OK starts the clock and shows the first question.
		Screens.clickInDialog(R.id.btn_ok);
		assertEquals("1/100", Screens.skipLabel(exam));
		return exam;
	}

	/** Answers every question in order, the first right ones rightly and the rest wrongly. */
	private static void answer(ExamActivity exam, int right) {
		RadioGroup options = exam.findViewById(R.id.rdg_option);
		for (int i = 0; i < 100; i++) {
			Exam e = exam.exams.get(i);
			int answer = Integer.parseInt(e.getAnswer());
			// For true/false, 3 minus the answer picks the other id. For any other question, the
			// next id wraps round: with 4 children in the group, answer 4 gives 4 % 4 + 1 = 1 and
			// answer 2 gives 3.
			int wrong = e.getType() == 0 ? 3 - answer : answer % options.getChildCount() + 1;
			Screens.choose(exam, i < right ? answer : wrong);
			exam.findViewById(R.id.btn_next).performClick();
		}
	}

	private static String label(ExamActivity exam) {
		// btn_desc shows the clock while answering and 解释 once the exam is graded.
		return ((TextView) exam.findViewById(R.id.btn_desc)).getText().toString();
	}
}
