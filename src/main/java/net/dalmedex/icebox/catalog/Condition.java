/*
 * Holds an immutable question and answer pair, both required to be non-null, and defines equality
 * and hashing over the two strings together. Two conditions with the same question and the same
 * answer are therefore interchangeable as map keys or set members.
 */
package net.dalmedex.icebox.catalog;

public class Condition {

	private final String question;
	private final String answer;

	public Condition (String question, String answer) {
		if (question == null) {
			throw new IllegalArgumentException("The 'question' parameter must not be null");
		}
		if (answer == null) {
			throw new IllegalArgumentException("The 'answer' parameter must not be null");
		}
		this.question = question;
		this.answer = answer;
	}

	public String getQuestion () {
		return question;
	}

	public String getAnswer () {
		return answer;
	}

	@Override
	public String toString () {
		return "Question: " + question + ", Answer: " + answer;
	}

	@Override
	public int hashCode () {
		// Computes (37*17 + question hash)*17 + answer hash, which uses the same two fields that
		// equals compares.
		return (37 * 17 + question.hashCode()) * 17
				+ answer.hashCode();
	}

	@Override
	public boolean equals (Object obj) {
		boolean retval = false;
		if (obj instanceof Condition) {
			Condition cmp = (Condition) obj;
			retval = question.equals(cmp.question)
					&& answer.equals(cmp.answer);
		}
		return retval;
	}
}
