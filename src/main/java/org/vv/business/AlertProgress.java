/*
 * Shows a dialog for picking a question position on a SeekBar and hands the chosen 0-based
 * position to the listener when OK is pressed. The bar runs from 0 to count-1, and the label shows
 * the 1-based position over count. The label is updated on every change of the bar, and also once
 * when the dialog opens.
 */
package org.vv.business;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import org.vv.carExamC.R;

/**
 * Lets the user pick a question 1..count on a SeekBar; the button calls back with the 0-based
 * position.
 */
public class AlertProgress {

	public interface IProgressListener {
		void callback(int pos);
	}

	public void show(Activity activity, String title, final int count, int currentPos, final IProgressListener listener) {
		final AlertDialog dlg = new AlertDialog.Builder(activity, R.style.MyDialog).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.alert_progress);
		((TextView) window.findViewById(R.id.tv_title)).setText(title);
		final TextView tvProgress = (TextView) window.findViewById(R.id.tv_progress);
		final SeekBar sbProgress = (SeekBar) window.findViewById(R.id.sb_progress);
		sbProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				tvProgress.setText((progress + 1) + "/" + count);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		// The max is set before the progress because a SeekBar clamps progress to its max. With
		// the default max of 100, a currentPos of 104 would otherwise become 100. Example: count
		// 105 gives a max of 104.
		sbProgress.setMax(count - 1);
		sbProgress.setProgress(currentPos);
		// This line sets the label directly because setProgress(0) on a bar already at 0 fires no
		// change event. Example: currentPos 9 and count 105 give "10/105".
		tvProgress.setText((currentPos + 1) + "/" + count);
		((Button) window.findViewById(R.id.btn_ok)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				listener.callback(sbProgress.getProgress());
			}
		});
	}
}
