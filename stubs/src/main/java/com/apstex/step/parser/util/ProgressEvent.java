// Stand-in for the apstex IFC toolbox (com.apstex.step.parser.util): a progress report: a stage message
// and a percentage.
package com.apstex.step.parser.util;

public class ProgressEvent
{
	private final String message;
	private final int currentState;

	public ProgressEvent(String message, int currentState)
	{
		this.message = message;
		this.currentState = currentState;
	}

	public String getMessage()
	{
		return message;
	}

	public int getCurrentState()
	{
		return currentState;
	}
}
