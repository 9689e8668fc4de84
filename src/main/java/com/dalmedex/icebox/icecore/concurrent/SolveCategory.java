/*
 * Contract for a category that decides whether another solve category matches it.
 */
package com.dalmedex.icebox.icecore.concurrent;

public interface SolveCategory
{
	public boolean matches(SolveCategory category);
}
