/*
 * Shows a study chapter whose title and page URL come from the intent extras. A worker thread
 * downloads the page with Jsoup, and the main-thread handler then shows the text or an error
 * dialog. A spinner dialog is shown before the fetch and dismissed on either outcome. Leaving by
 * the back button or the back key finishes the screen with the right-slide animation.
 */
package org.vv.carExamC;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.vv.business.AlertInfo;

/**
 * Shows one chapter opened from StudyCatelogActivity: its title, and the paragraphs inside the
 * element with id "content" of the page at nextUrl.
 */
public class StudyContentActivity extends Activity {

	Button btnBack;
	TextView tvTitle;
	TextView tvContent;

	ProgressDialog progressDialog;
	Handler handler;
	String content;
	String nextUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.study_content);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvContent = (TextView) findViewById(R.id.tv_content);
		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				close();
			}
		});
		Bundle bundle = getIntent().getExtras();
		tvTitle.setText(bundle.getString("title"));
		nextUrl = bundle.getString("nextUrl");

		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setTitle("提示信息");
		progressDialog.setMessage("正在努力获取内容...");
		// 0x1000 shows the spinner, 0x1001 shows the fetched text and 0x1002 reports a failed
		// fetch, as in StudyCatelogActivity.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0x1000:
					progressDialog.show();
					break;
				case 0x1001:
					tvContent.setText(content);
					progressDialog.dismiss();
					break;
				case 0x1002:
					progressDialog.dismiss();
					new AlertInfo().show(StudyContentActivity.this, "提示信息", "暂时无法获取内容信息");
					break;
				}
			}
		};
		// Sending 0x1000 before the thread starts queues it ahead of any result message, so the
		// spinner is never shown after the result has dismissed it.
		handler.sendEmptyMessage(0x1000);
		new Thread(new Runnable() {
			public void run() {
				fetchContent();
			}
		}).start();
	}

	private void fetchContent() {
		Document doc = null;
		try {
			// Any IOException, including the 5000 ms timeout, leaves doc null. That case takes the
			// same 0x1002 path as a page without a "content" element.
			doc = Jsoup.connect(nextUrl).userAgent("Mozilla").timeout(5000).get();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Element element = doc == null ? null : doc.getElementById("content");
		if (element == null) {
			handler.sendEmptyMessage(0x1002);
			return;
		}
		// The text of each p element is joined with a blank line between them, so paragraphs "A"
		// and "B" give "A\n\nB". content is set before 0x1001 is sent, so the handler shows the
		// fetched text.
		content = TextUtils.join("\n\n", element.select("p").eachText());
		handler.sendEmptyMessage(0x1001);
	}

	private void close() {
		finish();
		overridePendingTransition(R.anim.view_move_right_show, R.anim.view_move_right_hide);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed here so the screen closes with the same animation as the
		// on-screen back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			close();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
