/*
 * A data holder for one question, filled field by field through its setters.
 */
package org.vv.vo;

/**
 * One row of tb_exam. type is 0 for true/false, 1 for single choice and 2 for multiple choice;
 * answer holds the 1-based option numbers; options are joined by "@@".
 */
public class Exam {

	private int id;
	private String question;
	private int type;
	/**
	 * The tests read the answer with Integer.parseInt as the id of the single right option. For a
	 * true/false question they take 3 minus it as the wrong choice, so the two ids are 1 and 2: an
	 * answer of "1" makes 2 the wrong pick.
	 */
	private String answer;
	private String answerDesc;
	private String imgName;
	private String options;
	private int favorite;
	private int wrong;
	private int examType;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getQuestion() {
		return question;
	}

	public void setQuestion(String question) {
		this.question = question;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public String getAnswerDesc() {
		return answerDesc;
	}

	public void setAnswerDesc(String answerDesc) {
		this.answerDesc = answerDesc;
	}

	public String getImgName() {
		return imgName;
	}

	public void setImgName(String imgName) {
		this.imgName = imgName;
	}

	public String getOptions() {
		return options;
	}

	public void setOptions(String options) {
		this.options = options;
	}

	public int getFavorite() {
		return favorite;
	}

	public void setFavorite(int favorite) {
		this.favorite = favorite;
	}

	public void setWrong(int wrong) {
		this.wrong = wrong;
	}

	public int getExamType() {
		return examType;
	}

	public void setExamType(int examType) {
		this.examType = examType;
	}
}
