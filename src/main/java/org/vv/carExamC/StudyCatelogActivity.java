/*
 * Shows a list of study topics scraped from a web page. onCreate posts a message that shows a
 * spinner, then starts a worker thread running fetchCatelog, which downloads the page with Jsoup,
 * turns each link inside the element with id "SortList" into a title/nextUrl map in list, and
 * posts 0x1001 to bind list to the ListView or 0x1002 on failure. Tapping a row opens
 * StudyContentActivity with that row's title and nextUrl as extras.
 */
package org.vv.carExamC;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.vv.business.AlertInfo;
import org.vv.business.GDTBanner;

public class StudyCatelogActivity extends Activity {

	Button btnBack;
	ListView lvCatelog;

	ProgressDialog progressDialog;
	Handler handler;
	/**
	 * Filled on the worker thread and read on the main thread only after 0x1001, which is sent
	 * once the loop has finished.
	 */
	List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	/**
	 * Page scraped by fetchCatelog.
	 */
	String url = "http://www.jkydt.com/daolulianxi/";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.study_catelog);
		new GDTBanner(this);
		lvCatelog = (ListView) findViewById(R.id.lv_catelog);
		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				StudyCatelogActivity.this.finish();
				StudyCatelogActivity.this.overridePendingTransition(R.anim.view_move_right_show,
						R.anim.view_move_right_hide);
			}
		});

		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setTitle("提示信息");
		progressDialog.setMessage("正在努力获取目录...");
		lvCatelog.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(StudyCatelogActivity.this,StudyContentActivity.class);
				Bundle bundle = new Bundle();
				// Row position equals the list index because the adapter is built from this same
				// list.
				Map<String,String> m = list.get(position);
				bundle.putString("title", m.get("title"));
				bundle.putString("nextUrl", m.get("nextUrl"));
				intent.putExtras(bundle);
				StudyCatelogActivity.this.startActivity(intent);
				StudyCatelogActivity.this.overridePendingTransition(R.anim.view_move_left_show,
						R.anim.view_move_left_hide);
			}
		});
		// 0x1000 shows the spinner, 0x1001 binds the fetched list and hides it, and 0x1002 hides it
		// and reports a failed fetch.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0x1000:
					if (progressDialog != null && !progressDialog.isShowing()) {
						progressDialog.show();
					}

					break;
				case 0x1001:
					SimpleAdapter adapter = new SimpleAdapter(StudyCatelogActivity.this, list, R.layout.study_list_item, new String[] { "title" }, new int[] { R.id.tv_title });
					lvCatelog.setAdapter(adapter);

					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					break;
				case 0x1002:
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					new AlertInfo().show(StudyCatelogActivity.this, "提示信息", "暂时无法获取内容信息");
					break;
				}
			}

		};

		// Posted rather than shown directly, so the spinner is up before the worker thread starts.
		handler.sendEmptyMessage(0x1000);
		new Thread(new Runnable() {
			public void run() {
				fetchCatelog();
			}

		}).start();

	}

	private void fetchCatelog() {
		Document doc = null;
		try {
			// Gives up after 5000 ms; an IOException leaves doc null, which is reported below as a
			// failed fetch.
			doc = Jsoup.connect(url).userAgent("Mozilla").timeout(5000).get();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// A page without the SortList element is treated the same as a failed download.
		if (doc == null || doc.getElementById("SortList") == null) {
			handler.sendEmptyMessage(0x1002);
			return;
		}
		Elements elements = doc.getElementById("SortList").getElementsByTag("a");
		int size = elements.size();
		for (int i = 0; i < size; i++) {
			Element e = elements.get(i);
			// Each href is appended to the site's root, so it must be a path starting with "/" to
			// form a usable nextUrl.
			String nextUrl = "http://www.jkydt.com" + e.attr("href");
			String title = e.text();
			Map<String, String> map = new HashMap<String, String>();
			map.put("nextUrl", nextUrl);
			map.put("title", title);
			list.add(map);
		}
		handler.sendEmptyMessage(0x1001);

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back key leaves with the same slide animation as the back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.view_move_right_show,
					R.anim.view_move_right_hide);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
