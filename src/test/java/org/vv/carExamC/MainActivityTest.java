/*
 * Checks that each launcher button starts its matching activity with the left-slide enter
 * animation. The two arrays are paired by index, so they must list the screens in the same order.
 */
package org.vv.carExamC;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void eachButtonStartsItsScreen() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		int[] buttons = { R.id.btn_exam, R.id.btn_practice, R.id.btn_safe, R.id.btn_study, R.id.btn_wrong };
		Class<?>[] screens = { ExamActivity.class, PracticeTestActivity.class, SafeTestActivity.class,
				StudyCatelogActivity.class, WrongActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			main.findViewById(buttons[i]).performClick();
			// getNextStartedActivity removes the intent it returns, so each pass sees only the
			// screen its own click started.
			Intent intent = shadowOf(main).getNextStartedActivity();
			assertEquals(screens[i].getName(), intent.getComponent().getClassName());
			assertEquals(R.anim.view_move_left_show, shadowOf(main).getPendingTransitionEnterAnimationResourceId());
		}
	}
}
