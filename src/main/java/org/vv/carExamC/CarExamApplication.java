package org.vv.carExamC;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Starts Fresco, which every screen's SimpleDraweeView needs, and puts the question bank where
 * DBHelper opens it: files/exam.db, copied from assets on the first start.
 */
public class CarExamApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		Fresco.initialize(this);
		File db = new File(getFilesDir(), "exam.db");
		if (!db.exists()) {
			try (InputStream in = getAssets().open("exam.db"); OutputStream out = new FileOutputStream(db)) {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
