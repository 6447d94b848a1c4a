/*
 * Runs a question drill over the list returned by DBManager.getAllSafeTest(), showing one question
 * at a time and keeping the position in the "config" preferences across visits. fillControls
 * rebuilds the question text, the optional asset image and the answer widgets for currentPos. The
 * option listeners grade an answer, show a right or wrong dialog, and 800 ms later, from a worker
 * thread, post a message to the handler, which advances, stays on the question, or restarts. The
 * Next button's enabled state doubles as the end marker: fillControls disables it on the last
 * question, and the next fillControls call reports completion and rewinds to the first question.
 */
package org.vv.carExamC;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import org.vv.business.AlertInfo;
import org.vv.business.AlertProgress;
import org.vv.business.GDTBanner;
import org.vv.data.DBManager;
import org.vv.vo.Exam;

public class SafeTestActivity extends Activity {
	Button btnBack;
	SimpleDraweeView ivLogo;
	TextView tvQuestion;
	Button btnPrevious;
	Button btnNext;
	Button btnAnswerDesc;
	Button btnSkip;
	LinearLayout llOption;
	RadioGroup rdgOption;
	/**
	 * Checkboxes of the current multi-answer question, indexed like its options; the submit
	 * listener reads them by index.
	 */
	CheckBox[] cbs;
	RadioButton[] rbs;
	AlertDialog verifyDialog;

	/**
	 * Zero-based index into exams; navigation and grading clamp it to the range 0 to size-1.
	 */
	int currentPos = 0;
	/**
	 * Question total taken at load; drives end detection in fillControls and the "n/count" label
	 * on btnSkip.
	 */
	int count = 0;
	List<Exam> exams = new ArrayList<Exam>();
	/**
	 * Display density used by dip2px.
	 */
	float scale;
	int screenWidth;

	private static final int MSG_NEXT_SUBJECT = 0x1000;
	private static final int MSG_THIS_SUBJECT = 0x1001;
	private static final int MSG_COMPLETE_SUBJECT = 0x1002;
	/**
	 * Runs on the main thread, so worker threads that sleep before grading feedback ends can touch
	 * views only by posting these messages.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_NEXT_SUBJECT:
				// Used both after a correct answer and by Previous/Next, so the dialog may not be
				// showing.
				if (verifyDialog != null && verifyDialog.isShowing()) {
					verifyDialog.dismiss();
				}
				fillControls();
				break;
			case MSG_THIS_SUBJECT:
				if (verifyDialog != null && verifyDialog.isShowing()) {
					// Wrong answer: the dialog shrinks away but the question and its widgets stay,
					// so another option can be picked and graded again.
					Animation anim = AnimationUtils.loadAnimation(SafeTestActivity.this, R.anim.scale_small_to_right_top);
					View decorView = verifyDialog.getWindow().getDecorView();
					decorView.startAnimation(anim);
					verifyDialog.dismiss();
				}
				break;
			case MSG_COMPLETE_SUBJECT:
				new AlertInfo().show(SafeTestActivity.this, "完成", "练习题已经全部做完，可以查看错误记录或再做一遍");
				// Restart from the first question; Next is re-enabled first so fillControls does
				// not report completion again.
				currentPos = 0;
				btnPrevious.setEnabled(false);
				btnNext.setEnabled(true);
				fillControls();
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_safe_test);
		new GDTBanner(this);
		scale = this.getResources().getDisplayMetrics().density;
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				SafeTestActivity.this.finish();
				SafeTestActivity.this.overridePendingTransition(R.anim.view_move_right_show, R.anim.view_move_right_hide);
			}
		});
		ivLogo = (SimpleDraweeView) findViewById(R.id.iv_logo);
		btnAnswerDesc = (Button) findViewById(R.id.btn_desc);
		tvQuestion = (TextView) findViewById(R.id.tv_question);
		btnPrevious = (Button) findViewById(R.id.btn_previous);
		btnNext = (Button) findViewById(R.id.btn_next);
		btnSkip = (Button) findViewById(R.id.btn_skip);
		rdgOption = (RadioGroup) findViewById(R.id.rdg_option);
		llOption = (LinearLayout) findViewById(R.id.ll_option);
		
		// Starts disabled for position 0; initData re-enables it when a saved position greater
		// than 0 is restored.
		btnPrevious.setEnabled(false);
		btnAnswerDesc.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Exam e = exams.get(currentPos);
				new AlertInfo().show(SafeTestActivity.this, "解答", e.getAnswerDesc());
			}
		});
		
		btnSkip.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				AlertProgress alertProgress = new AlertProgress();
				// The callback enables Next before fillControls so a jump away from the last
				// question is not taken as completion.
				alertProgress.show(SafeTestActivity.this, "题目进度调整", count, currentPos, new AlertProgress.IProgressListener() {
					public void callback(int newPos) {
						currentPos = newPos;
						btnNext.setEnabled(true);
						fillControls();
					}
				});
			}
		});
		btnNext.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				currentPos++;
				// Clamps at the last index, e.g. with 10 questions a press at index 9 gives 10 and
				// then 9.
				if (currentPos >= exams.size() - 1) {
					currentPos = exams.size() - 1;
				}
				btnPrevious.setEnabled(true);
				handler.sendEmptyMessage(MSG_NEXT_SUBJECT);
			}
		});
		btnPrevious.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				currentPos--;
				// Clamps at zero, so Previous on the first question just reloads it.
				if (currentPos < 1) {
					currentPos = 0;
				}
				btnNext.setEnabled(true);
				handler.sendEmptyMessage(MSG_NEXT_SUBJECT);
			}
		});
		rdgOption.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, final int checkedId) {
				// clearCheck in fillControls fires this listener with NO_ID; returning here keeps
				// that reset from being graded as an answer.
				if (checkedId == RadioGroup.NO_ID) {
					return;
				}
				// One dialog is created lazily and reused; its content view is set again on every
				// show.
				if (verifyDialog == null) {
					verifyDialog = new Builder(SafeTestActivity.this, R.style.MyDialog).create();
				}
				verifyDialog.show();
				verifyDialog.setCancelable(false);
				verifyDialog.setCanceledOnTouchOutside(false);
				Window window = verifyDialog.getWindow();
				window.setContentView(R.layout.alert_verify);
				ImageView ivVerify = (ImageView) window.findViewById(R.id.verifyGameBackground);
				Exam e = exams.get(currentPos);
				System.out.println(checkedId);
				// Button IDs are 1-based (1 and 2 for type 0, option index + 1 for type 1), so an
				// answer of "2" matches the second button; a non-numeric answer makes parseInt
				// throw.
				if (checkedId == Integer.parseInt(e.getAnswer())) {
					// The position moves now but the screen changes only when the delayed message
					// arrives; on the last question it stays clamped, and fillControls then finds
					// Next disabled and reports completion.
					currentPos++;
					if (currentPos >= exams.size() - 1) {
						currentPos = exams.size() - 1;
					}
					ivVerify.setImageResource(R.drawable.ic_right);
					// Sleeping on a worker thread keeps the main thread free to draw the feedback
					// dialog for 800 ms.
					new Thread(new Runnable() {
						public void run() {
							try {
								Thread.sleep(800);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							handler.sendEmptyMessage(MSG_NEXT_SUBJECT);
						}
					}).start();
				} else {
					ivVerify.setImageResource(R.drawable.ic_wrong);
					new Thread(new Runnable() {
						public void run() {
							try {
								Thread.sleep(800);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							handler.sendEmptyMessage(MSG_THIS_SUBJECT);
						}
					}).start();
				}
			}
		});

		// initData must run first because fillControls reads exams, count and currentPos.
		initData();
		fillControls();

	}

	private void initData() {
		SharedPreferences prefs = getSharedPreferences("config", MODE_PRIVATE);
		// Saved by onPause under the same key.
		currentPos = prefs.getInt("safe_current_pos", 0);
		exams = DBManager.getInstance(this).getAllSafeTest();
		count = exams.size();
		// A saved position past the end, e.g. 50 with 40 questions, falls back to the first
		// question.
		if (currentPos >= count) {
			currentPos = 0;
		}
		if (currentPos > 0) {
			btnPrevious.setEnabled(true);
		}
	}

	private void fillControls() {
		// Next is disabled only while on the last question, so reaching here means an advance was
		// requested from it.
		if (!btnNext.isEnabled()) {
			handler.sendEmptyMessage(MSG_COMPLETE_SUBJECT);
			return;
		}
		// With a single question, index 0 equals count-1 and this branch wins, leaving Next
		// disabled.
		if (currentPos == count - 1) {
			btnNext.setEnabled(false);
			btnPrevious.setEnabled(true);
		} else if (currentPos == 0) {
			btnPrevious.setEnabled(false);
			btnNext.setEnabled(true);
		} else {
			btnPrevious.setEnabled(true);
			btnNext.setEnabled(true);
		}
		
		Exam e = exams.get(currentPos);
		System.out.println(e);
		if(e.getAnswerDesc() == null){
			btnAnswerDesc.setEnabled(false);
		}else{
			btnAnswerDesc.setEnabled(true);
		}
		
		btnSkip.setText((currentPos + 1) + "/" + count);
		tvQuestion.setText(e.getQuestion());
		// Images are read from the c4 assets folder; GIFs need a Fresco controller with autoplay
		// to animate, other files are set directly.
		if (e.getImgName() != null && !"".equals(e.getImgName())) {
			Uri uri = Uri.parse("asset:///c4/" + e.getImgName());
			Log.d("",e.getImgName());
			if(e.getImgName().endsWith("gif")){
				DraweeController controller = Fresco.newDraweeControllerBuilder().setUri(uri).setAutoPlayAnimations(true).build();
				ivLogo.setController(controller);
			}else{
				ivLogo.setImageURI(uri);
			}
			ivLogo.setVisibility(View.VISIBLE);
		} else {
			ivLogo.setVisibility(View.GONE);
		}

		RadioGroup.LayoutParams radioParam = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.FILL_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
		radioParam.setMargins(dip2px(8), dip2px(8), dip2px(8), dip2px(8));
		// Old widgets are dropped before the new question's are added; clearCheck also fires the
		// listener with NO_ID.
		rdgOption.removeAllViews();
		rdgOption.clearCheck();
		llOption.removeAllViews();

		// Type 0 gets two fixed options, type 1 single-choice radio buttons, and any other type
		// checkboxes plus a submit button.
		if (e.getType() == 0) {
			rbs = new RadioButton[2];
			rbs[0] = (RadioButton) LayoutInflater.from(this).inflate(R.layout.radio, null);
			rbs[0].setText("正确");
			rbs[0].setLayoutParams(radioParam);
			rbs[0].setId(1);
			rdgOption.addView(rbs[0], radioParam);

			rbs[1] = (RadioButton) LayoutInflater.from(this).inflate(R.layout.radio, null);
			rbs[1].setText("错误");
			rbs[1].setLayoutParams(radioParam);
			rbs[1].setId(2);
			rdgOption.addView(rbs[1], radioParam);
		} else if (e.getType() == 1) {
			// Options are separated by "@@", e.g. "x@@y@@z" gives three buttons with IDs 1, 2 and
			// 3.
			String[] options = e.getOptions().split("@@");
			rbs = new RadioButton[options.length];
			for (int i = 0; i < options.length; i++) {
				String s = options[i];
				rbs[i] = (RadioButton) LayoutInflater.from(this).inflate(R.layout.radio, null);
				rbs[i].setId(i + 1);
				rbs[i].setLayoutParams(radioParam);
				rbs[i].setText(s);
				rdgOption.addView(rbs[i], radioParam);

			}
		} else {
			// final so the submit listener can read options.length.
			final String[] options = e.getOptions().split("@@");
			cbs = new CheckBox[options.length];
			for (int i = 0; i < options.length; i++) {
				String s = options[i];
				cbs[i] = new CheckBox(SafeTestActivity.this);
				cbs[i].setId(i + 1);
				cbs[i].setText(s);
				cbs[i].setTextColor(Color.BLACK);
				cbs[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
				cbs[i].setLayoutParams(radioParam);
				llOption.addView(cbs[i]);
			}
			Button btnSubmit = new Button(this);
			btnSubmit.setText("提交");
			btnSubmit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			btnSubmit.setTextColor(Color.WHITE);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dip2px(120), LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(dip2px(8), dip2px(8), dip2px(8), dip2px(8));
			btnSubmit.setLayoutParams(params);
			llOption.addView(btnSubmit);
			btnSubmit.setBackgroundResource(R.drawable.btn_button);
			btnSubmit.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Answer is the concatenated 1-based numbers of the checked options
					StringBuffer sb = new StringBuffer();
					for (int i = 0; i < options.length; i++) {
						if (cbs[i].isChecked()) {
							sb.append(String.valueOf(i + 1));
						}
					}
					// Digits are always in ascending order, e.g. first and third checked gives
					// "13", which must equal the stored answer exactly; a mismatch shows the
					// expected letters and stays on the question.
					if (sb.toString() != null && sb.toString().equals(e.getAnswer())) {
						// Same advance-and-clamp as for radio answers, with the display updated by
						// the delayed message.
						currentPos++;
						if (currentPos >= exams.size() - 1) {
							currentPos = exams.size() - 1;
						}
						if (verifyDialog == null) {
							verifyDialog = new Builder(SafeTestActivity.this, R.style.MyDialog).create();
						}
						verifyDialog.show();
						verifyDialog.setCancelable(false);
						verifyDialog.setCanceledOnTouchOutside(false);
						Window window = verifyDialog.getWindow();
						window.setContentView(R.layout.alert_verify);
						ImageView ivVerify = (ImageView) window.findViewById(R.id.verifyGameBackground);
						ivVerify.setImageResource(R.drawable.ic_right);
						new Thread(new Runnable() {
							public void run() {
								try {
									Thread.sleep(800);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								handler.sendEmptyMessage(MSG_NEXT_SUBJECT);
							}
						}).start();
					} else {
						AlertInfo alert = new AlertInfo();
						alert.show(SafeTestActivity.this, "正确答案", convertAnswer(e.getAnswer()));
					}
				}

			});
		}

	}

	/**
	 * Rounds to the nearest pixel, e.g. 8 dp at density 1.5 gives 8*1.5+0.5 = 12.5, cast to 12.
	 */
	public int dip2px(float dpValue) {
		return (int) (dpValue * scale + 0.5f);
	}

	protected void onPause() {
		// Saving on every pause lets initData resume here next time; commit writes synchronously.
		Editor editor = getSharedPreferences("config", MODE_PRIVATE).edit();
		editor.putInt("safe_current_pos", currentPos);
		editor.commit();
		super.onPause();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back key leaves with the same slide animation as the back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.view_move_right_show, R.anim.view_move_right_hide);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	// Maps option numbers such as "13" to letters such as "AC"
	private String convertAnswer(String src){
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < src.length(); i++) {
			// Each character is read as one digit; 1 to 7 become A to G, any other digit adds
			// nothing, e.g. "24" gives "BD", and a non-digit makes parseInt throw.
			int a = Integer.parseInt(String.valueOf(src.charAt(i)));
			switch (a) {
			case 1:
				sb.append("A");
				break;
			case 2:
				sb.append("B");
				break;
			case 3:
				sb.append("C");
				break;
			case 4:
				sb.append("D");
				break;
			case 5:
				sb.append("E");
				break;
			case 6:
				sb.append("F");
				break;
			case 7:
				sb.append("G");
				break;
			}
		}
		return sb.toString();
	}

}
