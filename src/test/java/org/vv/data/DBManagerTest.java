/*
 * Checks DBManager's queries and flags against the question bank shipped with the app. Before each
 * test it takes the instance from getInstance and connects it. The first test checks row counts
 * per query and the filters each query applies. The second adds and removes wrong and favorite
 * flags. The third queries after closeDB.
 */
package org.vv.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.vv.vo.Exam;

@RunWith(RobolectricTestRunner.class)
public class DBManagerTest {

	DBManager db;

	@Before
	public void openShippedBank() {
		Application app = RuntimeEnvironment.getApplication();
		db = DBManager.getInstance(app);
		db.connectDB(app);
	}

	@Test
	public void eachQueryKeepsItsRows() {
		List<Exam> exams = db.getAllExams();
		// 105 is the 42 rows of type 0 plus the 63 of type 1 checked below.
		assertEquals(105, exams.size());
		for (Exam e : exams) {
			assertEquals(1, e.getExamType());
		}
		List<Exam> judges = db.getAllExamsByType(0);
		assertEquals(42, judges.size());
		for (Exam e : judges) {
			assertTrue(e.getType() == 0 && e.getExamType() == 1);
		}
		assertEquals(63, db.getAllExamsByType(1).size());
		List<Exam> safe = db.getAllSafeTest();
		assertEquals(9, safe.size());
		for (Exam e : safe) {
			// The safe-test query skips rows whose image ends in swf and keeps rows with no image.
			assertTrue(e.getExamType() == 4 && (e.getImgName() == null || !e.getImgName().endsWith("swf")));
		}
		List<Exam> safeAll = db.getAllSafeTestAll();
		assertEquals(10, safeAll.size());
		// The unfiltered query adds one row, the swf one, and returns it last.
		assertEquals("tunnel.swf", safeAll.get(9).getImgName());
	}

	@Test
	public void favoriteAndWrongFlags() {
		List<Exam> exams = db.getAllExams();
		// The count starts at zero only if flags from other tests do not carry over.
		assertEquals(0, db.wrongCount());
		// The single flagged row gives a result of 1.
		assertEquals(1, db.addWrong(exams.get(3)));
		db.addWrong(db.getAllSafeTest().get(0));
		assertEquals(2, db.wrongCount());
		assertEquals(exams.get(3).getId(), db.getAllExamsByWrong().get(0).getId());
		db.removeWrong(exams.get(3));
		assertEquals(1, db.wrongCount());
		// The remaining flag belongs to the safe-test question, so the wrong list covers exam type
		// 4 as well as type 1.
		assertEquals(4, db.getAllExamsByWrong().get(0).getExamType());

		db.addFavorite(exams.get(7));
		assertEquals(exams.get(7).getId(), db.getAllExamsByFavorite().get(0).getId());
		// A favorited row reads back with its favorite field set to 1.
		assertEquals(1, db.getAllExamsByFavorite().get(0).getFavorite());
		db.removeFavorite(exams.get(7));
		assertEquals(0, db.getAllExamsByFavorite().size());
	}

	@Test
	public void callAfterCloseReopens() {
		// A query after closeDB must still return the full bank.
		db.closeDB();
		assertEquals(105, db.getAllExams().size());
	}
}
