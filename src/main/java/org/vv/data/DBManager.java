/*
 * Shared data layer for the question table tb_exam: one lazily created instance holds a DBHelper
 * and a writable connection. Every query or update method first calls check, which reopens the
 * connection if it was closed, so callers may call closeDB and keep using the instance. Update
 * methods set the favorite or wrong flag on the row matching the question's id. List methods run a
 * filter query and map every column of each row into a new Exam.
 */
package org.vv.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.vv.vo.Exam;

public class DBManager {

	private DBHelper helper;
	private SQLiteDatabase db;

	/**
	 * Created on the first getInstance call and kept for the process; later calls ignore the
	 * context passed in.
	 */
	private static DBManager instance;

	public static DBManager getInstance(Context context) {
		if (instance == null) {
			instance = new DBManager(context);
		}

		return instance;
	}

	private DBManager(Context context) {
		helper = new DBHelper(context);
		db = helper.getWritableDatabase();		
	}

	/**
	 * Reopens through the helper when the connection is missing or closed, so the methods below
	 * still work after closeDB.
	 */
	private void check() {
		if (db == null || !db.isOpen()) {
			db = helper.getWritableDatabase();
		}
	}

	/**
	 * Closes the current connection, then replaces both the helper and the connection with ones
	 * built from the given context.
	 */
	public void connectDB(Context context) {
		// The old connection is closed first so it is not left open when the field is overwritten.
		closeDB();
		helper = new DBHelper(context);
		db = helper.getWritableDatabase();		
	}

	/**
	 * 收藏，1为收藏，0为取消收藏
	 */
	public int addFavorite(Exam exam) {
		check();
		ContentValues values = new ContentValues();
		values.put("favorite", 1);
		String[] whereArgs = { String.valueOf(exam.getId()) };
		// Returns the number of rows updated: 1 for a known id, 0 if no row has that id.
		return db.update("tb_exam", values, "id=?", whereArgs);
	}

	public int removeFavorite(Exam exam) {
		check();
		ContentValues values = new ContentValues();
		values.put("favorite", 0);
		String[] whereArgs = { String.valueOf(exam.getId()) };
		return db.update("tb_exam", values, "id=?", whereArgs);
	}

	/**
	 * Marks the question as answered wrong, which puts it in getAllExamsByWrong and wrongCount.
	 */
	public int addWrong(Exam exam) {
		check();
		ContentValues values = new ContentValues();
		values.put("wrong", 1);
		String[] whereArgs = { String.valueOf(exam.getId()) };
		return db.update("tb_exam", values, "id=?", whereArgs);
	}
	
	public int removeWrong(Exam exam) {
		check();
		ContentValues values = new ContentValues();
		values.put("wrong", 0);
		String[] whereArgs = { String.valueOf(exam.getId()) };
		return db.update("tb_exam", values, "id=?", whereArgs);
	}

	public int wrongCount() {
		check();
		// Counts by reading the matching rows and taking the cursor's row count.
		Cursor c = db.rawQuery("SELECT * FROM tb_exam WHERE wrong=?", new String[] { "1" });
		int ct = c.getCount();
		c.close();
		return ct;
	}

	public List<Exam> getAllExams() {
		check();
		List<Exam> exams = new ArrayList<Exam>();
		// Reads every column of each row with exam_type 1. The same mapping repeats in each list
		// method below, so a new column must be added to all of them.
		Cursor c = db.rawQuery("SELECT * FROM tb_exam WHERE exam_type=1", null);
		while (c.moveToNext()) {
			Exam exam = new Exam();
			exam.setId(c.getInt(c.getColumnIndex("id")));
			exam.setQuestion(c.getString(c.getColumnIndex("question")));
			exam.setType(c.getInt(c.getColumnIndex("type")));
			exam.setAnswer(c.getString(c.getColumnIndex("answer")));
			exam.setAnswerDesc(c.getString(c.getColumnIndex("answer_desc")));
			exam.setImgName(c.getString(c.getColumnIndex("img_name")));
			exam.setOptions(c.getString(c.getColumnIndex("options")));
			exam.setFavorite(c.getInt(c.getColumnIndex("favorite")));
			exam.setWrong(c.getInt(c.getColumnIndex("wrong")));
			exam.setExamType(c.getInt(c.getColumnIndex("exam_type")));
			exams.add(exam);
		}
		c.close();
		return exams;
	}

	public List<Exam> getAllSafeTestAll() {
		check();
		List<Exam> exams = new ArrayList<Exam>();
		// All rows with exam_type 4, whatever their image.
		Cursor c = db.rawQuery("SELECT * FROM tb_exam WHERE exam_type=4", null);
		while (c.moveToNext()) {
			Exam exam = new Exam();
			exam.setId(c.getInt(c.getColumnIndex("id")));
			exam.setQuestion(c.getString(c.getColumnIndex("question")));
			exam.setType(c.getInt(c.getColumnIndex("type")));
			exam.setAnswer(c.getString(c.getColumnIndex("answer")));
			exam.setAnswerDesc(c.getString(c.getColumnIndex("answer_desc")));
			exam.setImgName(c.getString(c.getColumnIndex("img_name")));
			exam.setOptions(c.getString(c.getColumnIndex("options")));
			exam.setFavorite(c.getInt(c.getColumnIndex("favorite")));
			exam.setWrong(c.getInt(c.getColumnIndex("wrong")));
			exam.setExamType(c.getInt(c.getColumnIndex("exam_type")));
			exams.add(exam);
		}
		c.close();
		return exams;
	}

	public List<Exam> getAllSafeTest() {
		check();
		List<Exam> exams = new ArrayList<Exam>();
		// Keeps exam_type 4 rows whose image name does not end in swf. The explicit null test is
		// needed because NOT LIKE on a NULL name is not true, so rows without an image would
		// otherwise be dropped.
		Cursor c = db.rawQuery("SELECT * FROM tb_exam WHERE exam_type=4 AND (img_name not like '%swf' OR img_name is null)", null);
		while (c.moveToNext()) {
			Exam exam = new Exam();
			exam.setId(c.getInt(c.getColumnIndex("id")));
			exam.setQuestion(c.getString(c.getColumnIndex("question")));
			exam.setType(c.getInt(c.getColumnIndex("type")));
			exam.setAnswer(c.getString(c.getColumnIndex("answer")));
			exam.setAnswerDesc(c.getString(c.getColumnIndex("answer_desc")));
			exam.setImgName(c.getString(c.getColumnIndex("img_name")));
			exam.setOptions(c.getString(c.getColumnIndex("options")));
			exam.setFavorite(c.getInt(c.getColumnIndex("favorite")));
			exam.setWrong(c.getInt(c.getColumnIndex("wrong")));
			exam.setExamType(c.getInt(c.getColumnIndex("exam_type")));
			exams.add(exam);
		}
		c.close();
		return exams;
	}

	public List<Exam> getAllExamsByFavorite() {
		check();
		List<Exam> exams = new ArrayList<Exam>();
		// Rows flagged favorite, across every exam type.
		Cursor c = db.rawQuery("SELECT * FROM tb_exam WHERE favorite=1", null);
		while (c.moveToNext()) {
			Exam exam = new Exam();
			exam.setId(c.getInt(c.getColumnIndex("id")));
			exam.setQuestion(c.getString(c.getColumnIndex("question")));
			exam.setType(c.getInt(c.getColumnIndex("type")));
			exam.setAnswer(c.getString(c.getColumnIndex("answer")));
			exam.setAnswerDesc(c.getString(c.getColumnIndex("answer_desc")));
			exam.setImgName(c.getString(c.getColumnIndex("img_name")));
			exam.setOptions(c.getString(c.getColumnIndex("options")));
			exam.setFavorite(c.getInt(c.getColumnIndex("favorite")));
			exam.setWrong(c.getInt(c.getColumnIndex("wrong")));
			exam.setExamType(c.getInt(c.getColumnIndex("exam_type")));
			exams.add(exam);
		}
		c.close();
		return exams;
	}

	public List<Exam> getAllExamsByWrong() {
		check();
		List<Exam> exams = new ArrayList<Exam>();
		// Rows flagged wrong across every exam type; WrongActivity loads its list from this.
		Cursor c = db.rawQuery("SELECT * FROM tb_exam WHERE wrong=1", null);
		while (c.moveToNext()) {
			Exam exam = new Exam();
			exam.setId(c.getInt(c.getColumnIndex("id")));
			exam.setQuestion(c.getString(c.getColumnIndex("question")));
			exam.setType(c.getInt(c.getColumnIndex("type")));
			exam.setAnswer(c.getString(c.getColumnIndex("answer")));
			exam.setAnswerDesc(c.getString(c.getColumnIndex("answer_desc")));
			exam.setImgName(c.getString(c.getColumnIndex("img_name")));
			exam.setOptions(c.getString(c.getColumnIndex("options")));
			exam.setFavorite(c.getInt(c.getColumnIndex("favorite")));
			exam.setWrong(c.getInt(c.getColumnIndex("wrong")));
			exam.setExamType(c.getInt(c.getColumnIndex("exam_type")));
			exams.add(exam);
		}
		c.close();
		return exams;
	}

	public List<Exam> getAllExamsByType(int type) {
		check();
		List<Exam> exams = new ArrayList<Exam>();
		// The type is bound as a parameter and combined with exam_type 1, so only that subset is
		// returned.
		Cursor c = db.rawQuery("SELECT * FROM tb_exam WHERE type=? AND exam_type=1", new String[] { String.valueOf(type) });
		while (c.moveToNext()) {
			Exam exam = new Exam();
			exam.setId(c.getInt(c.getColumnIndex("id")));
			exam.setQuestion(c.getString(c.getColumnIndex("question")));
			exam.setType(c.getInt(c.getColumnIndex("type")));
			exam.setAnswer(c.getString(c.getColumnIndex("answer")));
			exam.setAnswerDesc(c.getString(c.getColumnIndex("answer_desc")));
			exam.setImgName(c.getString(c.getColumnIndex("img_name")));
			exam.setOptions(c.getString(c.getColumnIndex("options")));
			exam.setFavorite(c.getInt(c.getColumnIndex("favorite")));
			exam.setWrong(c.getInt(c.getColumnIndex("wrong")));
			exam.setExamType(c.getInt(c.getColumnIndex("exam_type")));
			exams.add(exam);
		}
		c.close();
		return exams;
	}

	public void closeDB() {
		// Does nothing when the connection is absent or already closed.
		if (db != null && db.isOpen())
			db.close();
	}

}
