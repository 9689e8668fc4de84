/*
 * Callback contract for a solve step that works on a GeneralSnapSet passed to it.
 */
package net.dalmedex.icecore.basemodule.finalclasses;

public interface SnapSetHandler
{
	public abstract void solve(GeneralSnapSet gss);
}
