package org.vv.business;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;

import org.vv.carExamC.R;

/**
 * A dialog that can only be left by its button, which calls back (the exam starts or resumes its
 * clock there).
 */
public class AlertStart {

	public interface IStartListener {
		void callback();
	}

	public void show(Activity activity, String title, String intro, String buttonText, final IStartListener listener) {
		final AlertDialog dlg = new AlertInfo().show(activity, title, intro);
		dlg.setCancelable(false);
		dlg.setCanceledOnTouchOutside(false);
		Button btnOK = (Button) dlg.getWindow().findViewById(R.id.btn_ok);
		btnOK.setText(buttonText);
		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				listener.callback();
			}
		});
	}
}
