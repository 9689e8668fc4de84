/*
 * Callback that receives audit text through append and is reset through clear.
 */
package net.dalmedex.icebox.audit.solution;

public interface AuditListener {
	void append(String msg);
	void clear();
}
