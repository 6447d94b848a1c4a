package org.vv.business;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import org.vv.carExamC.R;

/**
 * A message dialog with a title, a text and one button that closes it.
 */
public class AlertInfo {

	/**
	 * Returns the shown dialog, so AlertStart can give its button another text and action.
	 */
	public AlertDialog show(Context context, String title, String content) {
		final AlertDialog dlg = new AlertDialog.Builder(context, R.style.MyDialog).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.alert_confirm);
		((TextView) window.findViewById(R.id.tv_title)).setText(title);
		((TextView) window.findViewById(R.id.tv_content)).setText(content);
		window.findViewById(R.id.btn_cancel).setVisibility(View.GONE);
		Button btnOK = (Button) window.findViewById(R.id.btn_ok);
		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		return dlg;
	}
}
