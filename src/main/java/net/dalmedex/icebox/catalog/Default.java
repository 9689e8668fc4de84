package net.dalmedex.icebox.catalog;

/**
 * A default answer of a part: when the question is asked for the part, the answer is taken
 * unless the user picks another.
 */
public class Default {

	private String question;
	private String answer;

	public Default () {
	}

	public void setQuestion (String question) {
		this.question = question;
	}

	public void setAnswer (String answer) {
		this.answer = answer;
	}

	@Override
	public String toString () {
		return "Question: " + question + ", Default: " + answer;
	}
}
