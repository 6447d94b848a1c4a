package org.vv.carExamC;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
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

	static <T extends Activity> T open(int launcherButton, Class<T> screen) {
		database();
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(launcherButton).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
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
}
