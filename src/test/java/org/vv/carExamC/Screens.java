package org.vv.carExamC;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.vv.data.DBManager;

/** Starts screens the way a user does, from the launcher, and waits for their worker threads. */
final class Screens {

	/** DBManager is a process-wide singleton; each test's application has its own files dir. */
	static DBManager database() {
		Application app = RuntimeEnvironment.getApplication();
		DBManager.getInstance(app).connectDB(app);
		return DBManager.getInstance(app);
	}

	static <T extends Activity> ActivityController<T> start(int launcherButton, Class<T> screen) {
		database();
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(launcherButton).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup();
	}

	static <T extends Activity> T open(int launcherButton, Class<T> screen) {
		return start(launcherButton, screen).get();
	}

	/** Runs the main looper until the condition holds, for work posted from other threads. */
	static void waitFor(BooleanSupplier condition) {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		fail("condition not reached");
	}

	static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** The text of a view in the latest dialog. */
	static String dialogText(int id) {
		return ((TextView) dialog().findViewById(id)).getText().toString();
	}

	static void clickInDialog(int id) {
		dialog().findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Picks the 0-based position in the 题目进度调整 dialog and confirms it. */
	static void jump(Activity screen, int pos) {
		screen.findViewById(R.id.btn_skip).performClick();
		((SeekBar) dialog().findViewById(R.id.sb_progress)).setProgress(pos);
		clickInDialog(R.id.btn_ok);
	}

	/** A numbered cell of the exam or skip card. */
	static View cardCell(int index) {
		return ((GridLayout) dialog().findViewById(R.id.gl_card)).getChildAt(index);
	}

	/** Taps the option with this 1-based id, as a user does. */
	static void choose(Activity screen, int id) {
		screen.findViewById(R.id.rdg_option).findViewById(id).performClick();
	}

	/** The drawable the practice's verify dialog shows: ic_right or ic_wrong. */
	static int verdict() {
		ImageView verdict = dialog().findViewById(R.id.verifyGameBackground);
		return shadowOf(verdict.getDrawable()).getCreatedFromResId();
	}

	static String skipLabel(Activity screen) {
		return ((TextView) screen.findViewById(R.id.btn_skip)).getText().toString();
	}

	static SharedPreferences config() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE);
	}
}
