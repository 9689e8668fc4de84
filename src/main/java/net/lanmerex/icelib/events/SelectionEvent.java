/*
 * Event carrying the source of a selection change plus the Solution it concerns.
 */
package net.lanmerex.icelib.events;

import java.util.EventObject;

import net.lanmerex.icelib.main.Solution;

public class SelectionEvent extends EventObject
{

	private Solution solution;

	public SelectionEvent(Object arg0, Solution root)
	{
		super(arg0);
		solution=root;
	}

	public Solution getSolution()
	{
		return solution;
	}

}
