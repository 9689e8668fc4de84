/*
 * Keeps one shared registry of warning reasons that currently show visual clues, so that all of
 * them can be cleared together. Reasons register with addWarningVisualClue and deregister with
 * removeWarningVisualClue. resetAllWarningVisualClues asks each registered reason to destroy its
 * clue.
 */
package net.lanmerex.icelib.warnings;

import java.util.Vector;

public class WarningVisualClueFactory
{
	private static WarningVisualClueFactory instance = null;
	
	/**
	 * A Vector accepts duplicates, and remove takes out only the first matching entry.
	 */
	private Vector<WarningReason> warningReasonsShowingVisualClues = new Vector<WarningReason>();
	
	private WarningVisualClueFactory()
	{}
	
	public static WarningVisualClueFactory getInstance()
	{
		// The instance is created lazily on the first call.
		if( instance == null )
		{
			instance = new WarningVisualClueFactory();
		}
		return instance;
	}
	
	public void addWarningVisualClue(WarningReason warningReason)
	{
		warningReasonsShowingVisualClues.add(warningReason);
	}
	
	public void resetAllWarningVisualClues()
	{
		// The loop runs over a shallow copy, so the vector can change while clues are destroyed
		// without breaking it. The vector itself is not cleared here.
		Vector<WarningReason> workingVector = (Vector<WarningReason>) warningReasonsShowingVisualClues.clone();
		for( WarningReason warningReason : workingVector )
		{
			warningReason.destroyVisualClue();
		}
	}
	
	public void removeWarningVisualClue(WarningReason warningReason)
	{
		warningReasonsShowingVisualClues.remove(warningReason);
	}
}
