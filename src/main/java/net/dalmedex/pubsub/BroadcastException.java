/*
 * Checked exception, declared by IceBroadcaster.publish, that gathers any number of throwables,
 * added one at a time, so a single exception can report them all.
 */
package net.dalmedex.pubsub;

import java.util.ArrayList;
import java.util.Collection;

public class BroadcastException extends Exception {
	private static final long serialVersionUID = 1L;

	private Collection<Throwable> throwables = new ArrayList<>();
	
	public void addThrowable(Throwable throwable) {
		throwables.add(throwable);
	}
	
	public Collection<Throwable> getThrowables() {
		return throwables;
	}
	
	@Override
	public String getMessage() {
		// Builds the message on every call from each gathered throwable's message plus a newline;
		// with none gathered it is empty.
		StringBuilder sb = new StringBuilder();
		for (Throwable t : throwables) {
			sb.append(t.getMessage());
			sb.append("\n");
		}
		return sb.toString();
	}
}
