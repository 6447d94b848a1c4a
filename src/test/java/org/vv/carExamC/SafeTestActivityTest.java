/*
 * Tests the safety practice over its 9 questions, opened from the launcher. Right choices move on
 * and wrong ones stay put, but unlike the practice screen no wrong answer is written to the
 * database. Pausing saves the position under safe_current_pos. The seventh question is a multiple
 * choice answered with check boxes and confirmed by a fifth child view.
 */
package org.vv.carExamC;

import static org.junit.Assert.assertEquals;
import static org.vv.carExamC.Screens.choose;
import static org.vv.carExamC.Screens.config;
import static org.vv.carExamC.Screens.skipLabel;
import static org.vv.carExamC.Screens.verdict;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.vv.data.DBManager;
import org.vv.vo.Exam;

@RunWith(RobolectricTestRunner.class)
public class SafeTestActivityTest {

	@Test
	public void safePracticeFromStart() {
		ActivityController<SafeTestActivity> controller = Screens.start(R.id.btn_safe, SafeTestActivity.class);
		SafeTestActivity safe = controller.get();
		DBManager db = Screens.database();
		List<Exam> exams = db.getAllSafeTest();
		assertEquals("1/9", skipLabel(safe));

		choose(safe, Integer.parseInt(exams.get(0).getAnswer()));
		assertEquals(R.drawable.ic_right, verdict());
		Screens.waitFor(() -> "2/9".equals(skipLabel(safe)));

		choose(safe, 3 - Integer.parseInt(exams.get(1).getAnswer()));
		assertEquals(R.drawable.ic_wrong, verdict());
		Screens.waitFor(() -> !Screens.dialog().isShowing());
		assertEquals("2/9", skipLabel(safe));
		// Wrong answers on this screen don't reach the database, so the count stays 0.
		assertEquals(0, db.wrongCount());

		safe.findViewById(R.id.btn_next).performClick();
		Screens.waitFor(() -> "3/9".equals(skipLabel(safe)));
		assertEquals(View.VISIBLE, safe.findViewById(R.id.iv_logo).getVisibility());
		controller.pause();
		// The saved 2 is the 0-based position of the question shown as 3/9.
		assertEquals(2, config().getInt("safe_current_pos", -1));
	}

	@Test
	public void jumpsFromTheLastQuestion() {
		// 8 is the last 0-based position; jumping from it to 3 shows 4/9.
		config().edit().putInt("safe_current_pos", 8).commit();
		SafeTestActivity safe = Screens.open(R.id.btn_safe, SafeTestActivity.class);
		assertEquals("9/9", skipLabel(safe));
		Screens.jump(safe, 3);
		assertEquals("4/9", skipLabel(safe));
	}

	@Test
	public void multipleChoiceRightAndWrong() {
		config().edit().putInt("safe_current_pos", 6).commit();
		SafeTestActivity safe = Screens.open(R.id.btn_safe, SafeTestActivity.class);
		assertEquals("7/9", skipLabel(safe));
		LinearLayout boxes = safe.findViewById(R.id.ll_option);
		// In this question children 0 to 3 of ll_option are check boxes and child 4 submits the
		// choice.
		assertEquals(5, boxes.getChildCount());

		((CheckBox) boxes.getChildAt(0)).setChecked(true);
		((CheckBox) boxes.getChildAt(2)).setChecked(true);
		// Boxes 0 and 2 are a wrong set, so the right-answer dialog shows ABD and the position
		// stays at 7/9.
		boxes.getChildAt(4).performClick();
		assertEquals("正确答案", Screens.dialogText(R.id.tv_title));
		assertEquals("ABD", Screens.dialogText(R.id.tv_content));
		assertEquals("7/9", skipLabel(safe));

		((CheckBox) boxes.getChildAt(2)).setChecked(false);
		((CheckBox) boxes.getChildAt(1)).setChecked(true);
		((CheckBox) boxes.getChildAt(3)).setChecked(true);
		boxes.getChildAt(4).performClick();
		// Boxes 0, 1 and 3 match ABD, so the verdict is right and the screen moves on to 8/9.
		assertEquals(R.drawable.ic_right, verdict());
		Screens.waitFor(() -> "8/9".equals(skipLabel(safe)));
	}
}
