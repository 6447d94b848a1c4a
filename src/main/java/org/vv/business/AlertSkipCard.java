package org.vv.business;

import android.app.Activity;

import java.util.Arrays;
import java.util.List;

import org.vv.carExamC.R;
import org.vv.vo.Exam;

/**
 * One numbered cell a question; a tap closes the card and calls back with its index.
 */
public class AlertSkipCard {

	public interface ISkipCardListener {
		void callback(int pos);
	}

	Activity activity;
	List<Exam> exams;

	public AlertSkipCard(Activity activity, List<Exam> exams) {
		this.activity = activity;
		this.exams = exams;
	}

	public void show(ISkipCardListener listener) {
		int[] colors = new int[exams.size()];
		Arrays.fill(colors, R.color.card_unanswered);
		AlertExamCard.showCells(activity, colors, listener::callback);
	}
}
