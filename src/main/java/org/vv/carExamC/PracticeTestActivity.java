/*
 * Runs a practice quiz over every question that DBManager returns, showing one at a time and
 * resuming at the position saved in the "config" preferences. fillControls draws
 * exams.get(currentPos) and rebuilds the answer radio buttons. The navigation buttons, the skip
 * dialog and a correct answer all move currentPos and then redraw, either directly or through the
 * handler. Picking an option shows a verify dialog, and a worker thread posts a message 800 ms
 * later that either advances or only closes the dialog. A disabled Next button serves as the "past
 * the last question" flag that fillControls checks, and onPause writes currentPos back.
 */
package org.vv.carExamC;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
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
import org.vv.business.AlertProgress;
import org.vv.business.GDTBanner;
import org.vv.data.DBManager;
import org.vv.vo.Exam;

public class PracticeTestActivity extends Activity {
	
	/**
	 * Handler codes: NEXT closes the dialog and redraws, THIS only closes the dialog and keeps the
	 * question, COMPLETE announces the end and restarts from index 0.
	 */
	private static final int MSG_NEXT_SUBJECT = 0x1000;
	private static final int MSG_THIS_SUBJECT = 0x1001;
	private static final int MSG_COMPLETE_SUBJECT = 0x1002;
	
	Button btnBack, btnWrongFolder;
	SimpleDraweeView ivLogo;
	TextView tvQuestion;
	Button btnPrevious, btnNext, btnSkip, btnAnswerDesc, btnFavorite;
	RadioGroup rdgOption;
	RadioButton[] rbs;
	AlertDialog verifyDialog;
	
	/**
	 * Index into exams. It is restored in initData and saved in onPause.
	 */
	int currentPos = 0;
	/**
	 * Set once in initData from exams.size(); fillControls compares currentPos against it.
	 */
	int count = 0;//总记录数
	List<Exam> exams = new ArrayList<Exam>();
	float scale;
	int screenWidth;
	
	/**
	 * Created on the main thread, so the worker threads below can reach the views only by posting
	 * messages here.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_NEXT_SUBJECT:
				if (verifyDialog != null && verifyDialog.isShowing()){
					verifyDialog.dismiss();
				}
				fillControls();
				break;
			case MSG_THIS_SUBJECT:
				if (verifyDialog != null && verifyDialog.isShowing()){
					verifyDialog.getWindow().getDecorView().startAnimation(AnimationUtils.loadAnimation(PracticeTestActivity.this, R.anim.scale_small_to_right_top));
					verifyDialog.dismiss();
				}
				break;
			case MSG_COMPLETE_SUBJECT:
				AlertInfo alert = new AlertInfo();
				alert.show(PracticeTestActivity.this, "完成", "练习题已经全部做完，可以查看错误记录或再做一遍");
				// Next must be enabled before fillControls runs, otherwise its first check would
				// see it disabled and post COMPLETE again without end.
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
		setContentView(R.layout.activity_practice_test);
		
		new GDTBanner(this);
		
		scale = getResources().getDisplayMetrics().density;
		
		DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
		
		btnBack = (Button)findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.view_move_right_show, R.anim.view_move_right_hide);
			}
		});
		btnWrongFolder = (Button)findViewById(R.id.btn_wrong_folder);
		// Stays disabled until a wrong answer is recorded here or initData finds stored wrong
		// answers.
		btnWrongFolder.setEnabled(false);
		
		ivLogo = (SimpleDraweeView)findViewById(R.id.iv_logo);
		tvQuestion = (TextView)findViewById(R.id.tv_question);
		btnPrevious = (Button)findViewById(R.id.btn_previous);
		btnNext = (Button)findViewById(R.id.btn_next);
		btnSkip = (Button)findViewById(R.id.btn_skip);
		btnAnswerDesc = (Button)findViewById(R.id.btn_desc);
		btnFavorite = (Button)findViewById(R.id.btn_favorite);
		rdgOption = (RadioGroup)findViewById(R.id.rdg_option);
		
		btnPrevious.setEnabled(false);
		
		btnWrongFolder.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AlertInfo alertInfo = new AlertInfo();
				int wrongCount = DBManager.getInstance(PracticeTestActivity.this).wrongCount();
				alertInfo.show(PracticeTestActivity.this, "错误题目", "一共答错 " + wrongCount + " 道题，可以在错误重现栏目中查看");
			}
		});
		
		btnAnswerDesc.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Shows the explanation of the question currently on screen; fillControls disables
				// this button when the description is null.
				Exam model = exams.get(currentPos);
				AlertInfo alertInfo = new AlertInfo();
				alertInfo.show(PracticeTestActivity.this, "解答", model.getAnswerDesc());
			}
		});
		
		btnFavorite.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Exam model = exams.get(currentPos);
				// The model's flag is flipped together with the database row, so redrawing this
				// question later picks the right icon.
				if (model.getFavorite() == 1){//取消收藏
					DBManager.getInstance(PracticeTestActivity.this).removeFavorite(model);
					btnFavorite.setBackgroundResource(R.drawable.btn_favorite_off);
					Toast.makeText(PracticeTestActivity.this, "已取消收藏", Toast.LENGTH_SHORT).show();
					model.setFavorite(0);
				}else{//收藏
					DBManager.getInstance(PracticeTestActivity.this).addFavorite(model);
					btnFavorite.setBackgroundResource(R.drawable.btn_favorite_on);
					Toast.makeText(PracticeTestActivity.this, "添加到收藏夹", Toast.LENGTH_SHORT).show();
					model.setFavorite(1);
				}
			}
		});
		
		btnSkip.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AlertProgress alertProgress = new AlertProgress();
				alertProgress.show(PracticeTestActivity.this, "题目进度调整", count, currentPos, new AlertProgress.IProgressListener() {
					
					@Override
					public void callback(int selectedPos) {
						// Enabling Next first keeps a jump onto the last question from being read
						// as completion by fillControls.
						currentPos = selectedPos;
						btnNext.setEnabled(true);
						fillControls();
					}
				});
			}
		});
		
		btnNext.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				currentPos ++;
				// Clamps to the last index. The handler path is used rather than calling
				// fillControls directly so that any open verify dialog is dismissed too.
				if (currentPos >= exams.size() - 1){
					currentPos = exams.size() - 1;
				}
				btnPrevious.setEnabled(true);
				handler.sendEmptyMessage(MSG_NEXT_SUBJECT);
			}
		});
		
		btnPrevious.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				currentPos --;
				// Clamps to the first index; both 0 and negative values end up at 0.
				if (currentPos < 1){
					currentPos = 0;
				}
				btnNext.setEnabled(true);
				handler.sendEmptyMessage(MSG_NEXT_SUBJECT);
			}
		});
		
		rdgOption.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// clearCheck in fillControls reports NO_ID here, and it is ignored so only a real
				// choice is graded.
				if (checkedId == RadioGroup.NO_ID)
					return;
				
				// One dialog is created and reused; its content view is set again on every show.
				if (verifyDialog == null) {
					verifyDialog = new AlertDialog.Builder(PracticeTestActivity.this, R.style.MyDialog).create();
				}
				verifyDialog.show();
				verifyDialog.setCancelable(false);
				verifyDialog.setCanceledOnTouchOutside(false);
				Window window = verifyDialog.getWindow();
				window.setContentView(R.layout.alert_verify);
				ImageView ivVerifyBackground = (ImageView)window.findViewById(R.id.verifyGameBackground);
				Exam model = exams.get(currentPos);
				System.out.println(checkedId);
				//回答正确切换到下一题，回答的答案错误则更新错误状态
				if (checkedId == Integer.parseInt(model.getAnswer())){
					// The index moves at once, but the screen is only redrawn when
					// MSG_NEXT_SUBJECT arrives 800 ms later. On the last question the index stays
					// at count-1 with Next disabled, so that redraw ends in MSG_COMPLETE_SUBJECT.
					currentPos ++;
					if (currentPos >= exams.size() - 1){
						currentPos = exams.size() - 1;
					}
					ivVerifyBackground.setImageResource(R.drawable.ic_right);
					// The pause runs off the main thread so the tick or cross image stays visible
					// without blocking the UI.
					new Thread(new Runnable(){
			        	@Override
			            public void run() {
			        		try {
								Thread.sleep(800);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
			        		handler.sendEmptyMessage(MSG_NEXT_SUBJECT);
			            }
					}).start();
				}else{
					ivVerifyBackground.setImageResource(R.drawable.ic_wrong);
					new Thread(new Runnable(){
			        	@Override
			            public void run() {
			        		try {
								Thread.sleep(800);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
			        		handler.sendEmptyMessage(MSG_THIS_SUBJECT);
			            }
					}).start();
					// A wrong answer keeps the same question on screen, marks it, stores it as
					// wrong and unlocks the wrong-answer button.
					model.setWrong(1);
					DBManager.getInstance(PracticeTestActivity.this).addWrong(model);
					btnWrongFolder.setEnabled(true);
				}
			}
		});
		
		initData();
		
		fillControls();
	}
	
	private void initData(){
		SharedPreferences preferences = getSharedPreferences("config", Context.MODE_PRIVATE);
		// Uses the same file and key that onPause writes.
		currentPos = preferences.getInt("current_pos", 0);
		exams = DBManager.getInstance(this).getAllExams();
		count = exams.size();
		// A saved position past the end of the list falls back to the first question.
		if (currentPos >= count){
			currentPos = 0;
		}
		if (currentPos > 0){
			btnPrevious.setEnabled(true);
		}
		if (DBManager.getInstance(this).wrongCount() > 0){
			btnWrongFolder.setEnabled(true);
		}
	}
	
	private void fillControls(){
		// Reaching here with Next disabled means the user was already on the last question and
		// moved on, for example by answering it correctly.
		if (!btnNext.isEnabled()){
			handler.sendEmptyMessage(MSG_COMPLETE_SUBJECT);
			return;
		}
		// With a single question, currentPos 0 equals count-1, so the first branch wins and Next
		// is disabled.
		if (currentPos == count - 1){
			btnNext.setEnabled(false);
			btnPrevious.setEnabled(true);
		}else if (currentPos == 0){
			btnPrevious.setEnabled(false);
			btnNext.setEnabled(true);
		}else{
			btnPrevious.setEnabled(true);
			btnNext.setEnabled(true);
		}
		Exam model = exams.get(currentPos);
		System.out.println(model);
		// Counter text is 1-based; for example, currentPos 4 of 20 shows "5/20".
		btnSkip.setText((currentPos+1) + "/" + count);
		if (model.getFavorite() == 1){
			btnFavorite.setBackgroundResource(R.drawable.btn_favorite_on);
		}else{
			btnFavorite.setBackgroundResource(R.drawable.btn_favorite_off);
		}
		tvQuestion.setText(model.getQuestion());
		if (model.getAnswerDesc() == null){
			btnAnswerDesc.setEnabled(false);
		}else{
			btnAnswerDesc.setEnabled(true);
		}
		
		// Images come from the app's assets under c1. GIFs get a controller with auto-play,
		// because setImageURI alone shows them still.
		if (model.getImgName() != null && !"".equals(model.getImgName())){
			Uri uri = Uri.parse("asset:///c1/" + model.getImgName());
			Log.d("", model.getImgName());
			if (model.getImgName().endsWith("gif")){
				AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setUri(uri)  
                        .setAutoPlayAnimations(true)  //这句是gif动画关键点   
                        .build();  
				ivLogo.setController(controller);
			}else{
				ivLogo.setImageURI(uri);
			}
			ivLogo.setVisibility(View.VISIBLE);
		}else{
			ivLogo.setVisibility(View.GONE);
		}
		
		RadioGroup.LayoutParams params1 = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
		params1.setMargins(dip2px(8f), dip2px(8f), dip2px(8f), dip2px(8f));
		// Old buttons are removed and the check cleared before rebuilding, so no choice carries
		// over to the next question.
		rdgOption.removeAllViews();
		rdgOption.clearCheck();
		if (model.getType() == 0){//判断题
			rbs = new RadioButton[2];
			rbs[0] = (RadioButton)LayoutInflater.from(this).inflate(R.layout.radio, null);
			rbs[0].setText("正确");
			rbs[0].setLayoutParams(params1);
			// Ids 1 for true and 2 for false are the values compared against the stored answer.
			rbs[0].setId(1);
			rdgOption.addView(rbs[0], params1);
			
			rbs[1] = (RadioButton)LayoutInflater.from(this).inflate(R.layout.radio, null);
			rbs[1].setText("错误");
			rbs[1].setLayoutParams(params1);
			rbs[1].setId(2);
			rdgOption.addView(rbs[1], params1);
		}else{//选择题
			// Options are joined by "@@"; for example, "A@@B@@C" gives three buttons with ids 1, 2
			// and 3.
			String[] tempOptionArr = model.getOptions().split("@@");
			rbs = new RadioButton[tempOptionArr.length];
			
			for (int i = 0; i < tempOptionArr.length; i++) {
				String option = tempOptionArr[i];
				rbs[i] = (RadioButton)LayoutInflater.from(this).inflate(R.layout.radio, null);
				rbs[i].setId(i+1);
				rbs[i].setLayoutParams(params1);
				rbs[i].setText(option);
				rdgOption.addView(rbs[i], params1);
			}
		}
	}

    public int dip2px(float dpValue) {
        // Rounds to the nearest pixel; for example, 8 dp at density 1.5 gives 12 + 0.5 = 12.5,
        // which truncates to 12.
        return (int) (dpValue * scale + 0.5f);
    }
    
    @Override
    protected void onPause() {
    	//退出前保存一次进度
    	SharedPreferences preferences = getSharedPreferences("config", Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = preferences.edit();
    	// commit writes synchronously, so the position is stored before the activity goes to the
    	// background.
    	editor.putInt("current_pos", currentPos);
    	editor.commit();
    	super.onPause();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// The back key finishes with the same slide animation as btnBack.
    	if (keyCode == KeyEvent.KEYCODE_BACK){
    		finish();
    		overridePendingTransition(R.anim.view_move_right_show, R.anim.view_move_right_hide);
    		return true;
    	}
    	return super.onKeyDown(keyCode, event);
    }
}
