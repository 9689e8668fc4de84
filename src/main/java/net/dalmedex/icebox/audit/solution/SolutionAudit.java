/*
 * Contract for an audit run against an AppView, reporting text to an AuditListener.
 */
package net.dalmedex.icebox.audit.solution;

import net.lanmerex.appviews.AppView;

public interface SolutionAudit {
	String getFileSubDirectory();

	void doAudit(AuditListener listener, AppView view);
}
