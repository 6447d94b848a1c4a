/*
 * Shows the main menu and wires each of the five buttons to start its own activity. The left-slide
 * transition plays as each screen opens.
 */
package org.vv.carExamC;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * The launcher: one button a screen, each opened with the left-slide animation.
 */
public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		open(R.id.btn_exam, ExamActivity.class);
		open(R.id.btn_practice, PracticeTestActivity.class);
		open(R.id.btn_safe, SafeTestActivity.class);
		open(R.id.btn_study, StudyCatelogActivity.class);
		open(R.id.btn_wrong, WrongActivity.class);
	}

	private void open(int buttonId, final Class<? extends Activity> screen) {
		findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, screen));
				// overridePendingTransition has to follow startActivity, because it only applies
				// to the transition that was just requested.
				overridePendingTransition(R.anim.view_move_left_show, R.anim.view_move_left_hide);
			}
		});
	}
}
