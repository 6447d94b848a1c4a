/*
 * Shows, one at a time, every question flagged wrong=1 in the exam database, with its stored
 * answer already checked. The user can page through them, jump to one, clear its wrong flag,
 * toggle its favorite flag or read its explanation. onCreate binds the views and listeners and
 * draws the empty state. It then starts a thread that loads the list and posts INIT_DATA to the
 * handler, so the first real draw happens on the main thread. Every listener edits currentPos or
 * the exams list and then calls fillControls, which redraws all controls from
 * exams.get(currentPos).
 */
package org.vv.carExamC;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import org.vv.business.AlertInfo;
import org.vv.business.AlertSkipCard;
import org.vv.business.GDTBanner;
import org.vv.data.DBManager;
import org.vv.vo.Exam;

public class WrongActivity extends Activity {

	/**
	 * Index of the shown question in exams. It is kept within 0..size-1 whenever the list is
	 * non-empty, and fillControls reads it only after its empty check.
	 */
	int currentPos = 0;
	RadioGroup rdgOption;
	/**
	 * Rebuilt by every fillControls call, with one button per option, so index i holds the option
	 * whose view id is i+1.
	 */
	RadioButton[] rbs;
	SimpleDraweeView ivLogo;
	TextView tvQuestion;
	Button btnBack;
	Button btnNext;
	Button btnPrevious;
	Button btnSkip;
	Button btnAnswerDesc;
	Button btnFavorite;
	ImageButton ibDelete;

	/**
	 * Starts empty and is replaced wholesale by the loader thread's result; the delete handler
	 * removes entries from it in place.
	 */
	List<Exam> exams = new ArrayList<Exam>();

	private static final int INIT_DATA = 4096;

	/**
	 * Created on the main thread, so messages sent from the loader thread run fillControls there
	 * rather than on the worker.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
				case INIT_DATA:
					fillControls();
					break;
			}
		}

	};
	/**
	 * Screen density from the display metrics, used by dip2px to size the option paddings.
	 */
	float scale;
	int screenWidth;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wrong);
		new GDTBanner(this);
        // 获取屏幕密度
		scale = this.getResources().getDisplayMetrics().density;
		//获取屏幕的宽
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;

		ibDelete = findViewById(R.id.btn_delete);
		ivLogo = findViewById(R.id.iv_logo);
		tvQuestion = findViewById(R.id.tv_question);
		btnPrevious = findViewById(R.id.btn_previous);
		btnNext = findViewById(R.id.btn_next);
		btnSkip = findViewById(R.id.btn_skip);
		btnAnswerDesc = findViewById(R.id.btn_desc);
		btnFavorite = findViewById(R.id.btn_favorite);
		rdgOption = findViewById(R.id.rdg_option);

		btnPrevious.setEnabled(false);
		// The list is empty until the loader's redraw, so every control stays disabled till then.
		fillControls();

		btnBack = findViewById(R.id.btn_back);
		btnBack.setOnClickListener((v)->{
			finish();
			overridePendingTransition(R.anim.view_move_right_show, R.anim.view_move_right_hide);
		});

		// Clears the wrong flag in the database and drops the entry from the list. If the last
		// entry was shown, the position steps back one: with 3 entries at position 2, the list
		// shrinks to 2 and the position becomes 1. With a single entry the position becomes -1,
		// but fillControls then takes its empty branch before any index is used.
		ibDelete.setOnClickListener((v)->{
				DBManager.getInstance(WrongActivity.this).removeWrong(exams.get(currentPos));
				exams.remove(currentPos);
				Toast.makeText(WrongActivity.this, "已清除错题记录", Toast.LENGTH_SHORT).show();
				if(currentPos == exams.size()){
					currentPos--;
				}
				fillControls();
		});

		// The skip card gets the live list and reports a chosen index, which becomes the new
		// position.
		btnSkip.setOnClickListener((v)->{
				AlertSkipCard alertSkipCard = new AlertSkipCard(WrongActivity.this, exams);
				alertSkipCard.show((pos) -> {
					currentPos = pos;
					fillControls();
				});

		});

		btnAnswerDesc.setOnClickListener((v)->{
				Exam exam = exams.get(currentPos);
				AlertInfo alertInfo = new AlertInfo();
				alertInfo.show(WrongActivity.this, "解答", exam.getAnswerDesc());
		});

		// Clamped to the last index, so pressing next on the last entry redraws the same question.
		btnNext.setOnClickListener((v)->{
				currentPos++;
				if (currentPos >= exams.size()-1)
					currentPos = exams.size()-1;
				btnPrevious.setEnabled(true);
				fillControls();
		});

		btnPrevious.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clamped at 0; fillControls then resets both arrow buttons from the new position.
				currentPos--;
				if (currentPos < 1)
					currentPos = 0;
				btnNext.setEnabled(true);
				fillControls();
			}
		});

		btnFavorite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Updates the database and the in-memory flag together, so a later fillControls on
				// this entry draws the matching icon without reloading.
				Exam exam = exams.get(currentPos);
				if (exam.getFavorite() == 1) {
					DBManager.getInstance(WrongActivity.this).removeFavorite(exam);
					btnFavorite.setBackgroundResource(R.drawable.btn_favorite_off);
					Toast.makeText(WrongActivity.this, "已取消收藏", Toast.LENGTH_SHORT).show();
					exam.setFavorite(0);
				} else {
					DBManager.getInstance(WrongActivity.this).addFavorite(exam);
					btnFavorite.setBackgroundResource(R.drawable.btn_favorite_on);
					Toast.makeText(WrongActivity.this, "添加到收藏夹", Toast.LENGTH_SHORT).show();
					exam.setFavorite(1);
				}
			}

		});

		// The query runs off the main thread; the result is drawn only once the INIT_DATA message
		// arrives.
		new Thread(new Runnable() {
			@Override
			public void run() {
				exams = DBManager.getInstance(WrongActivity.this).getAllExamsByWrong();
				handler.sendEmptyMessage(INIT_DATA);
			}
		}).start();
	}

	/**
	 * Redraws every control from the current entry. An empty list disables all buttons and clears
	 * the question, image and options. Otherwise the arrow buttons follow the position: with one
	 * entry both arrows and the skip card are off, at the last index only previous is on, and at 0
	 * only next is on.
	 */
	private void fillControls() {
		
		if (exams.size() == 0) {
			btnPrevious.setEnabled(false);
			btnNext.setEnabled(false);
			btnFavorite.setEnabled(false);
			btnAnswerDesc.setEnabled(false);
			btnSkip.setEnabled(false);
			ibDelete.setEnabled(false);
			rdgOption.removeAllViews();
			ivLogo.setVisibility(View.GONE);
			tvQuestion.setText("");
			return;
		}
		
		btnFavorite.setEnabled(true);
		btnSkip.setEnabled(true);
		ibDelete.setEnabled(true);
		if (exams.size() == 1) {
			btnPrevious.setEnabled(false);
			btnNext.setEnabled(false);
			btnSkip.setEnabled(false);
		} else if (currentPos == exams.size() - 1) {
			btnNext.setEnabled(false);
			btnPrevious.setEnabled(true);
		} else if (currentPos == 0) {
			btnPrevious.setEnabled(false);
			btnNext.setEnabled(true);
		} else {
			btnPrevious.setEnabled(true);
			btnNext.setEnabled(true);
		}
		
		Exam exam = exams.get(currentPos);
		// The counter on the skip button is 1-based: position 0 of 5 reads 1/5.
		btnSkip.setText((currentPos + 1) + "/" + exams.size());
		
		if (exam.getFavorite() == 1) {
			btnFavorite.setBackgroundResource(R.drawable.btn_favorite_on);
		} else {
			btnFavorite.setBackgroundResource(R.drawable.btn_favorite_off);
		}
		
		tvQuestion.setText(exam.getQuestion());
		// With no explanation text its button is disabled, so the click handler never shows a null
		// body.
		if (exam.getAnswerDesc() == null) {
			btnAnswerDesc.setEnabled(false);
		} else {
			btnAnswerDesc.setEnabled(true);
		}

		// Images load from the app's assets under c1/. Names ending in gif get a controller with
		// autoplay so the animation runs; others are set by URI directly.
		if (exam.getImgName() != null && !"".equals(exam.getImgName())) {
			Uri uri = Uri.parse("asset:///c1/" + exam.getImgName());
			Log.d("", exam.getImgName());
			if(exam.getImgName().endsWith("gif")){
				AbstractDraweeController draweeController =
						Fresco.newDraweeControllerBuilder()
								.setUri(uri)
								.setAutoPlayAnimations(true)
								.build();
				ivLogo.setController(draweeController);
			}else {
				ivLogo.setImageURI(uri);
			}
			ivLogo.setVisibility(View.VISIBLE);
		} else {
			ivLogo.setVisibility(View.GONE);
		}

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		rdgOption.removeAllViews();

		// Type 0 gets two fixed true/false buttons with ids 1 and 2; any other type builds one
		// button per option.
		if (exam.getType() == 0) {
			rbs = new RadioButton[2];

			rbs[0] = new RadioButton(WrongActivity.this);
			rbs[0].setText("正确");
			rbs[0].setTextColor(Color.BLACK);
			rbs[0].setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
			rbs[0].setLayoutParams(params);
			rbs[0].setPadding(dip2px(25), dip2px(10), dip2px(10), dip2px(12));
			rbs[0].setId(1);
			rbs[0].setButtonDrawable(R.drawable.radiobutton);
			rdgOption.addView(rbs[0]);

			rbs[1] = new RadioButton(WrongActivity.this);
			rbs[1].setText("错误");
			rbs[1].setTextColor(Color.BLACK);
			rbs[1].setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
			rbs[1].setLayoutParams(params);
			rbs[1].setPadding(dip2px(25), dip2px(10), dip2px(10), dip2px(12));
			rbs[1].setId(2);
			rbs[1].setButtonDrawable(R.drawable.radiobutton);
			rdgOption.addView(rbs[1]);
		} else {
			String options = exam.getOptions();
			// Options are stored as one string joined by @@: A@@B@@C@@D gives four buttons with
			// ids 1 to 4.
			String op[] = options.split("@@");

			rbs = new RadioButton[op.length];
			for (int i = 0; i < op.length; i++) {
				String option = op[i];
				rbs[i] = new RadioButton(WrongActivity.this);
				rbs[i].setId(i + 1);
				rbs[i].setText(option);
				rbs[i].setTextColor(Color.BLACK);
				rbs[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
				rbs[i].setLayoutParams(params);
				rbs[i].setPadding(dip2px(25), dip2px(10), dip2px(10), dip2px(12));
				rbs[i].setButtonDrawable(R.drawable.radiobutton);
				rdgOption.addView(rbs[i]);
			}
		}

		// The stored answer is a 1-based option number, so answer 3 checks rbs[2]. On a type 0
		// question, answer 1 checks the first of the two buttons.
		rdgOption.clearCheck();
		rbs[Integer.parseInt(exam.getAnswer()) - 1].setChecked(true);
	}

	/**
	 * Rounds to the nearest pixel: at density 1.5, 25dp gives 37.5 + 0.5 = 38px.
	 */
	public int dip2px(float dpValue) {
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * The back key finishes with the same slide-out animation as the back button and returns true
	 * so the default handling is skipped.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.view_move_right_show, R.anim.view_move_right_hide);

			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
