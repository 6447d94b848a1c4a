/*
 * Drives the study catalog and chapter screens under Robolectric against local pages. The tests
 * point the JVM's HTTP proxy at a StubSite serving stubs/site/www, so the app's page requests are
 * answered from local files. One test walks catalog, chapter tap, chapter text and back key. The
 * other two expect the same alert: one when the proxy port has nothing listening, one when a page
 * has no chapter content. Proxy properties are JVM-wide, so stopSite clears them after every test.
 */
package org.vv.carExamC;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.vv.stubs.StubSite;

@RunWith(RobolectricTestRunner.class)
public class StudyCatelogActivityTest {

	/**
	 * Stays null in the test that never starts a server, which is why stopSite checks it.
	 */
	HttpServer site;

	@After
	public void stopSite() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		if (site != null) {
			// A delay of 0 stops the server at once, without waiting for open exchanges.
			site.stop(0);
		}
	}

	@Test
	public void catalogListsChaptersAndOpensOne() throws IOException {
		startSite();
		StudyCatelogActivity catalog = Screens.open(R.id.btn_study, StudyCatelogActivity.class);
		ListView list = catalog.findViewById(R.id.lv_catelog);
		// The catalog loads asynchronously, so counting before the adapter is set would fail.
		Screens.waitFor(() -> list.getAdapter() != null);
		assertEquals(3, list.getAdapter().getCount());

		// Position 1 is the second entry, so the intent must carry the second chapter page.
		shadowOf(list).performItemClick(1);
		Intent intent = shadowOf(catalog).getNextStartedActivity();
		assertEquals("http://www.jkydt.com/daolulianxi/2.html", intent.getStringExtra("nextUrl"));
		// Robolectric only records the started intent, so the chapter screen is built from it
		// here.
		StudyContentActivity chapter = Robolectric.buildActivity(StudyContentActivity.class, intent).setup().get();
		TextView content = chapter.findViewById(R.id.tv_content);
		Screens.waitFor(() -> content.getText().length() > 0);
		assertEquals("第二章 机动车通行规定", ((TextView) chapter.findViewById(R.id.tv_title)).getText().toString());
		assertTrue(content.getText().toString().startsWith("机动车行经人行横道时，应当减速行驶；"));
		assertTrue(content.getText().toString().endsWith("前车正在左转弯、掉头、超车的，不得超车。"));

		// Back must finish the chapter and queue the slide-right enter animation.
		chapter.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(chapter.isFinishing());
		assertEquals(R.anim.view_move_right_show, shadowOf(chapter).getPendingTransitionEnterAnimationResourceId());
	}

	@Test
	public void unreachableSiteShowsTheAlert() throws IOException {
		// Port 0 gets a free port, and closing the socket at the end of the try leaves nothing
		// listening there, so proxied connections are refused.
		try (ServerSocket closed = new ServerSocket(0)) {
			proxyTo(closed.getLocalPort());
		}
		StudyCatelogActivity catalog = Screens.open(R.id.btn_study, StudyCatelogActivity.class);
		waitForAlert();
		// After the failure, the progress dialog must already be dismissed.
		assertFalse(catalog.progressDialog.isShowing());
	}

	@Test
	public void chapterPageWithoutContentShowsTheAlert() throws IOException {
		startSite();
		// A trailing slash makes the stub serve that directory's index.html, which lacks chapter
		// content.
		Intent intent = new Intent().putExtra("title", "目录").putExtra("nextUrl", "http://www.jkydt.com/daolulianxi/");
		Robolectric.buildActivity(StudyContentActivity.class, intent).setup();
		waitForAlert();
	}

	private void startSite() throws IOException {
		// Port 0 lets the system choose, and proxyTo reads back the port that was bound.
		site = StubSite.start(0, Paths.get("stubs/site/www"));
		proxyTo(site.getAddress().getPort());
	}

	private static void proxyTo(int port) {
		// The JDK's URL connections read these standard properties, so plain HTTP requests for any
		// host reach the local port.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	/** The spinner is a dialog too; the alert is the one with a content view. */
	private static void waitForAlert() {
		Screens.waitFor(() -> Screens.dialog() != null && Screens.dialog().findViewById(R.id.tv_content) != null);
		assertEquals("暂时无法获取内容信息", Screens.dialogText(R.id.tv_content));
	}
}
