/*
 * Result a solve callback returns for an error; UNHANDLED_CRITICAL makes SolveTask rethrow the
 * error.
 */
package com.dalmedex.icebox.icecore.concurrent;

public enum SolverErrorHandled 
{
	HANDLED,
	UNHANDLED_CRITICAL
}
