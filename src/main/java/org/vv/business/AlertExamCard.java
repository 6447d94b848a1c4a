package org.vv.business;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

import java.util.List;

import org.vv.carExamC.R;
import org.vv.vo.Answer;

/**
 * The exam card: one numbered cell a question. While answering (state 1) answered cells differ
 * from unanswered ones, after submit (state 2) wrong ones from right ones. A tap on a cell closes
 * the card and calls back with its index.
 */
public class AlertExamCard {

	public interface IExamCardListener {
		void callback(int pos);
	}

	Activity activity;
	List<Answer> answers;
	int state;

	public AlertExamCard(Activity activity, List<Answer> answers, int state) {
		this.activity = activity;
		this.answers = answers;
		this.state = state;
	}

	public void show(IExamCardListener listener) {
		int[] colors = new int[answers.size()];
		for (int i = 0; i < colors.length; i++) {
			Answer answer = answers.get(i);
			if (state == 2) {
				colors[i] = answer.isWrong() ? R.color.card_wrong : R.color.card_right;
			} else {
				colors[i] = answer.getSelId() == -1 ? R.color.card_unanswered : R.color.card_answered;
			}
		}
		showCells(activity, colors, listener);
	}

	/**
	 * Shows one numbered cell a colour resource; AlertSkipCard shares it.
	 */
	static void showCells(Activity activity, int[] colors, final IExamCardListener listener) {
		final AlertDialog dlg = new AlertDialog.Builder(activity, R.style.MyDialog).create();
		dlg.show();
		dlg.getWindow().setContentView(R.layout.alert_card);
		GridLayout glCard = (GridLayout) dlg.getWindow().findViewById(R.id.gl_card);
		for (int i = 0; i < colors.length; i++) {
			final int pos = i;
			TextView cell = (TextView) LayoutInflater.from(activity).inflate(R.layout.card_cell, glCard, false);
			cell.setText(String.valueOf(i + 1));
			cell.setBackgroundResource(colors[i]);
			cell.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dlg.dismiss();
					listener.callback(pos);
				}
			});
			glCard.addView(cell);
		}
	}
}
