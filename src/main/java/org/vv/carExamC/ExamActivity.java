/*
 * Runs a timed 100-question mock exam. A background thread draws 40 true/false and 60
 * multiple-choice questions from DBManager, then MyHandler shows a start dialog whose callback
 * starts the countdown and draws the first question. fillControls redraws the question, image and
 * option buttons at currentPos from the parallel exams and answers lists, and the navigation
 * buttons and the answer card move currentPos. The state field gates behaviour: 0 before start, 1
 * while answering, 4 while paused or leaving, and 2 after grading, when selections stop being
 * recorded and explanations open. Timer ticks reach the UI as messages to MyHandler, and submit
 * grades every answer, storing wrong ones and passing at 90 correct.
 */
package org.vv.carExamC;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import org.vv.business.AlertExamCard;
import org.vv.business.AlertInfo;
import org.vv.business.AlertStart;
import org.vv.business.GDTBanner;
import org.vv.business.TimerTool;
import org.vv.business.ToolUtils;
import org.vv.data.DBManager;
import org.vv.vo.Answer;
import org.vv.vo.Exam;

public class ExamActivity extends Activity {

    /**
     * Message codes handled by MyHandler: questions loaded, one timer tick carrying the remaining
     * time in arg1, and the relabel after grading.
     */
    private static final int INIT_DATA = 4096;
    private static final int TIME_UPDATE = 4097;
    private static final int SUBMIT = 4098;

    /**
     * Indexes both exams and answers; initData fills them in the same order, so entry i of each
     * refers to the same question.
     */
    int currentPos = 0;
    /**
     * Must equal the 40 + 60 questions initData adds; fillControls uses it for the last-question
     * test and the "n/count" label.
     */
    int count = 100;
    Button btnBack;
    Button btnSkip;
    Button btnFavorite;
    Button btnPrevious;
    Button btnNext;
    TextView tvQuestion;
    Button btnAnswerDesc;
    Button btnSubmit;
    SimpleDraweeView ivLogo;
    RadioGroup rdgOption;
    /**
     * Rebuilt for every question; the option at index i gets view id i + 1, so a stored selId maps
     * back to rbs[selId - 1].
     */
    RadioButton rbs[];
    List<Exam> exams = new ArrayList<Exam>();
    List<Answer> answers = new ArrayList<Answer>();
    Handler handler = new Handler(new MyHandler());
    int state = 0;
    float scale;
    int screenWidth;
    /**
     * Saved by onPause so the resume callback can restart the countdown where it stopped rather
     * than from totalTime.
     */
    int remainingTime = 0;
    /**
     * Matches the "45:00" label set in onCreate, so the value is in seconds (45 × 60 = 2700).
     */
    int totalTime = 2700;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam);
        new GDTBanner(this);
        // Display density, used by dip2px to turn dp margins into pixels.
        scale = this.getResources().getDisplayMetrics().density;
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        btnSubmit = (Button) findViewById(R.id.btn_submit);
        ivLogo = (SimpleDraweeView) findViewById(R.id.iv_logo);
        tvQuestion = (TextView) findViewById(R.id.tv_question);
        btnPrevious = (Button) findViewById(R.id.btn_previous);
        btnNext = (Button) findViewById(R.id.btn_next);
        btnSkip = (Button) findViewById(R.id.btn_skip);
        btnAnswerDesc = (Button) findViewById(R.id.btn_desc);
        btnFavorite = (Button) findViewById(R.id.btn_favorite);
        rdgOption = (RadioGroup) findViewById(R.id.rdg_option);
        btnPrevious.setEnabled(false);
        // Shows the full time until the start dialog's callback starts the countdown.
        btnAnswerDesc.setText("45:00");
        TimerTool.getInstance().setTotalTime(totalTime);
        // A timeout grades at once without the unanswered check that the submit button applies.
        TimerTool.getInstance().setTimeListener(new TimerTool.TimeListener() {
            @Override
            public void timeout() {
                submit();
            }

            @Override
            public void timePerTarget(int surplus) {
                // Each tick is posted to handler, which was created with this activity, so the
                // label is set in MyHandler rather than inside the listener.
                Message message = handler.obtainMessage();
                message.what = TIME_UPDATE;
                message.arg1 = surplus;
                handler.sendMessage(message);
            }
        });

        btnBack = (Button) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                close();
            }
        });

        btnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The card receives the answers and the current state; the picked position becomes
                // currentPos and the screen is redrawn.
                new AlertExamCard(ExamActivity.this, answers, state).show(new AlertExamCard.IExamCardListener() {
                    @Override
                    public void callback(int pos) {
                        currentPos = pos;
                        fillControls();
                    }
                });
            }
        });
        btnAnswerDesc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Explanations open only after grading; before that the button just shows the
                // clock and a reminder toast.
                if (state == 2) {
                    Exam temp = exams.get(currentPos);
                    AlertInfo alertInfo = new AlertInfo();
                    alertInfo.show(ExamActivity.this, "解答", temp.getAnswerDesc());
                } else {
                    Toast.makeText(ExamActivity.this, "抓紧时间答题哦 O(∩_∩)O~", Toast.LENGTH_SHORT).show();
                }
            }
        });
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentPos = currentPos + 1;
                // Clamps at the last index, e.g. with 100 questions a press at 99 stays at 99.
                if (currentPos >= exams.size() - 1) {
                    currentPos = exams.size() - 1;
                }
                btnPrevious.setEnabled(true);
                fillControls();
            }
        });
        btnPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentPos = currentPos - 1;
                // Any value below 1 becomes 0, so pressing at index 0 stays at 0.
                if (currentPos < 1) {
                    currentPos = 0;
                }
                btnNext.setEnabled(true);
                fillControls();
            }
        });
        btnFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Exam temp = exams.get(currentPos);
                // Flips the flag both in the database and on the in-memory Exam, so fillControls
                // shows the right icon when the question is revisited.
                if (temp.getFavorite() == 1) {
                    DBManager.getInstance(ExamActivity.this).removeFavorite(temp);
                    btnFavorite.setBackgroundResource(R.drawable.btn_favorite_off);
                    Toast.makeText(ExamActivity.this, "已取消收藏", Toast.LENGTH_SHORT).show();
                    temp.setFavorite(0);
                } else {
                    DBManager.getInstance(ExamActivity.this).addFavorite(temp);
                    btnFavorite.setBackgroundResource(R.drawable.btn_favorite_on);
                    Toast.makeText(ExamActivity.this, "添加到收藏夹", Toast.LENGTH_SHORT).show();
                    temp.setFavorite(1);
                }
            }
        });

        rdgOption.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                // clearCheck in fillControls fires this listener with NO_ID; ignoring it keeps a
                // redraw from touching the stored answer.
                if (id == RadioGroup.NO_ID) {
                    return;
                }
                // Selections are stored only while answering; the setChecked that fillControls
                // uses to restore an answer writes back the same id.
                if (state == 1) {
                    answers.get(currentPos).setSelId(id);
                }
            }
        });
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean hasUnanswered = false;
                // Any answer still at -1 stops a manual submission and shows a notice instead.
                for (int i = 0; i < answers.size(); i++) {
                    if (answers.get(i).getSelId() == -1) {
                        new AlertInfo().show(ExamActivity.this, "提示", "你还有未完成的题目");
                        hasUnanswered = true;
                        break;
                    }
                }
                if (!hasUnanswered) {
                    submit();
                }
            }
        });

        // Loads questions off the main thread; INIT_DATA then shows the start dialog, so no
        // question is drawn before exams is filled.
        new Thread(new Runnable() {
            @Override
            public void run() {
                initData();
                handler.sendEmptyMessage(INIT_DATA);
            }
        }).start();
    }



    private void submit() {
        // Set first so later radio changes are not recorded and the explanation button works.
        state = 2;
        btnSubmit.setEnabled(false);
        TimerTool.getInstance().pauseTime();
        int wrong = 0;
        for (int i = 0; i < answers.size(); i++) {
            Exam exam = exams.get(i);
            // The stored answer is compared with the radio id: 1 or 2 for true/false, the 1-based
            // option number for choices; -1 for an unanswered question never matches and counts as
            // wrong.
            if (Integer.parseInt(exam.getAnswer()) != answers.get(i).getSelId()) {
                answers.get(i).setWrong(true);
                DBManager.getInstance(ExamActivity.this).addWrong(exam);
                wrong++;
            } else {
                answers.get(i).setWrong(false);
            }
        }
        AlertInfo alertInfo = new AlertInfo();
        // Pass mark is 90 correct, e.g. 100 questions with 8 wrong gives 92 and passes, with 11
        // wrong gives 89 and fails.
        if (answers.size() - wrong >= 90) {
            alertInfo.show(ExamActivity.this, "打分", "总过" + answers.size() + "道题，你答对了" + (answers.size() - wrong) + "道题，恭喜你，通过考试！");
        } else {
            alertInfo.show(ExamActivity.this, "打分", "总过" + answers.size() + "道题，你答对了" + (answers.size() - wrong) + "道题，没有通过，需要继续努力！加油！");
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Relabels the timer button as the explanation button through the handler.
                handler.sendEmptyMessage(SUBMIT);
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown if the exam is running or paused when the activity is destroyed.
        if (state == 1 || state == 4) {
            TimerTool.getInstance().pauseTime();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Only a running exam pauses: the remaining time is saved, the timer stopped and a resume
        // dialog shown; state 4 keeps a second onPause from stacking another dialog.
        if (state == 1) {
            state = 4;
            remainingTime = TimerTool.getInstance().getSurplusTime();
            TimerTool.getInstance().pauseTime();
            AlertStart alertStart = new AlertStart();
            alertStart.show(
                    this,
                    this.getString(R.string.alert_exam_start_title),
                    "模拟考试暂停中...",
                    "继续",
                    new AlertStart.IStartListener() {
                        @Override
                        public void callback() {
                            // Resuming restores state 1 and restarts the countdown from the saved
                            // remainingTime.
                            state = 1;
                            TimerTool.getInstance().startCountDown(remainingTime);
                        }
                    }
            );
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    class MyHandler implements Handler.Callback {

        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case INIT_DATA: {
                    AlertStart alertStart = new AlertStart();
                    alertStart.show(ExamActivity.this, getString(R.string.alert_exam_start_title),
                            getString(R.string.alert_exam_start_intro), getString(R.string.alert_exam_start_button),
                            new AlertStart.IStartListener() {
                                @Override
                                public void callback() {
                                    // State must be 1 before fillControls so the option group is
                                    // enabled for the first question.
                                    TimerTool.getInstance().startCountDown(totalTime);
                                    state = 1;
                                    fillControls();
                                }
                            });
                }
                break;
                case TIME_UPDATE: {
                    int remain = message.arg1;
                    // ToolUtils.showTime formats the remaining time for the label that starts as
                    // "45:00".
                    btnAnswerDesc.setText(ToolUtils.showTime(remain));
                }
                break;
                case SUBMIT: {
                    btnAnswerDesc.setText("解释");
                }
                break;
            }
            return true;
        }
    }

    private void fillControls() {
        // Enables navigation by position: last question disables Next, first disables Previous,
        // anything else enables both.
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
        Exam temp = exams.get(currentPos);
        btnSkip.setText((currentPos + 1) + "/" + count);
        if (temp.getFavorite() == 1) {
            btnFavorite.setBackgroundResource(R.drawable.btn_favorite_on);
        } else {
            btnFavorite.setBackgroundResource(R.drawable.btn_favorite_off);
        }
        tvQuestion.setText(temp.getQuestion());
        if (state == 2) {
            // After grading, the explanation button is disabled for questions that have no
            // explanation text.
            if (temp.getAnswerDesc() == null) {
                btnAnswerDesc.setEnabled(false);
            } else {
                btnAnswerDesc.setEnabled(true);
            }
        }
        // Images come from the asset folder c1; a missing or empty name hides the image view.
        if (temp.getImgName() != null && !"".equals(temp.getImgName())) {
            Uri uri = Uri.parse("asset:///c1/" + temp.getImgName());
            Log.d("", temp.getImgName());
            // GIFs go through a Fresco controller with auto-play so the animation runs; other
            // images use setImageURI.
            if (temp.getImgName().endsWith("gif")) {
                AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setUri(uri)
                        .setAutoPlayAnimations(true)
                        .build();
                ivLogo.setController(controller);

            } else {
                ivLogo.setImageURI(uri);
            }
            ivLogo.setVisibility(View.VISIBLE);
        } else {
            ivLogo.setVisibility(View.GONE);
        }
        RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(
                RadioGroup.LayoutParams.MATCH_PARENT,
                RadioGroup.LayoutParams.WRAP_CONTENT
        );
        // 8 dp margins on every option, converted to pixels by dip2px.
        layoutParams.setMargins(dip2px(8), dip2px(8), dip2px(8), dip2px(8));
        // Options of the previous question are removed before the new set is built.
        rdgOption.removeAllViews();
        // Type 0 is true/false with fixed ids 1 and 2; other types split the options string on
        // "@@" and number them 1 to n.
        if (temp.getType() == 0) {
            rbs = new RadioButton[2];
            rbs[0] = (RadioButton) LayoutInflater.from(this).inflate(R.layout.radio, null);
            rbs[0].setText("正确");
            rbs[0].setLayoutParams(layoutParams);
            rbs[0].setId(1);
            rdgOption.addView(rbs[0], layoutParams);
            rbs[1] = (RadioButton) LayoutInflater.from(this).inflate(R.layout.radio, null);
            rbs[1].setText("错误");
            rbs[1].setLayoutParams(layoutParams);
            rbs[1].setId(2);
            rdgOption.addView(rbs[1], layoutParams);
        } else {
            String[] options = temp.getOptions().split("@@");
            rbs = new RadioButton[options.length];
            for (int i = 0; i < options.length; i++) {
                String option = options[i];
                rbs[i] = (RadioButton) LayoutInflater.from(this).inflate(R.layout.radio, null);
                rbs[i].setId(i + 1);
                rbs[i].setLayoutParams(layoutParams);
                rbs[i].setText(option);
                rdgOption.addView(rbs[i], layoutParams);
            }
        }
        // Clears the previous question's check before the stored one is restored; the listener
        // ignores the resulting NO_ID.
        rdgOption.clearCheck();
        // The group is enabled only while answering.
        if (state != 1) {
            rdgOption.setEnabled(false);
        } else {
            rdgOption.setEnabled(true);
        }
        // Restores a saved choice by using its id minus one as the array index.
        if (answers.get(currentPos).getSelId() != -1) {
            rbs[answers.get(currentPos).getSelId() - 1].setChecked(true);
        }
    }

    /**
     * Rounds to the nearest pixel, e.g. 8 dp at density 2.0 gives 16.5, stored as 16; at 1.5 it
     * gives 12.5, stored as 12.
     */
    public int dip2px(float dpValue) {
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Runs on the background thread from onCreate, with true/false questions added first so
     * positions 0 to 39 are type 0 and 40 to 99 are choices.
     */
    private void initData() {
        DBManager dbManager = DBManager.getInstance(this);
        List<Exam> judges = dbManager.getAllExamsByType(0);
        // ToolUtils.getRandomIndex supplies the positions used to pick 40 items from the list of
        // type-0 questions.
        int[] judgeIndexes = ToolUtils.getRandomIndex(judges.size(), 40);
        List<Exam> choices = DBManager.getInstance(this).getAllExamsByType(1);
        int[] choiceIndexes = ToolUtils.getRandomIndex(choices.size(), 60);

        for (int j = 0; j < 40; j++) {
            exams.add(judges.get(judgeIndexes[j]));
        }
        for (int k = 0; k < 60; k++) {
            exams.add(choices.get(choiceIndexes[k]));
        }
        for (int i = 0; i < count; i++) {
            // -1 marks the question as unanswered, which the submit check and fillControls both
            // test for.
            Answer answer = new Answer(-1, true);
            answers.add(answer);
        }
    }

    private void close() {
        // A running or paused exam asks for confirmation before leaving; otherwise the activity
        // finishes at once.
        if (state == 1 || state == 4) {
            final AlertDialog dlg = new AlertDialog.Builder(this, R.style.MyDialog).create();
            dlg.show();
            dlg.setCanceledOnTouchOutside(false);
            Window window = dlg.getWindow();
            window.setContentView(R.layout.alert_confirm);
            TextView tvTitle = (TextView) window.findViewById(R.id.tv_title);
            tvTitle.setText("结束答题");
            TextView tvContent = (TextView) window.findViewById(R.id.tv_content);
            tvContent.setText("要终止答题吗？");
            Button btnOK = (Button) window.findViewById(R.id.btn_ok);
            btnOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dlg.dismiss();
                    // Marks the exam stopped and halts the timer before finishing, so the
                    // countdown does not run on after exit.
                    state = 4;
                    TimerTool.getInstance().pauseTime();
                    finish();
                    overridePendingTransition(R.anim.view_move_right_show, R.anim.view_move_right_hide);
                }
            });
            Button btnCancel = (Button) window.findViewById(R.id.btn_cancel);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dlg.dismiss();
                }
            });
        } else {
            finish();
            overridePendingTransition(R.anim.view_move_right_show, R.anim.view_move_right_hide);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through close so it gets the same confirmation, and returning true
        // consumes the event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            close();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
