/*
 * Flips either one given line or, when none is given, every selected entity that is Flippable. It
 * then solves the solution and fires model events.
 */
package net.lanmerex.icelib.main.commandmodules;

import java.util.Iterator;

import net.lanmerex.appviews.CommandInterator;
import net.lanmerex.icelib.main.ILine;
import net.lanmerex.icelib.main.Solution;
import net.dalmedex.icecore.basemodule.util.Flippable;

/**
 *  This command switches the side of the wall.... left to right,  ( dont you dare flip me )
 *
 */

public class SwitchSidesCommand extends Command 
{
	private ILine iLine;
	
	public SwitchSidesCommand(CommandInterator ci, ILine iLine)
	{
		super(ci, true);
		this.iLine = iLine;
	}

	@Override
	protected boolean doAction()
	{
		int count = 0;
		
		// doAction returns true even when nothing was flipped.
		handleFlip();
		solution.solve();
		solution.fireModelEvents();

		return true;	
	}

	public void handleFlip() 
	{
		// A given line takes precedence, and the selection is then ignored.
		if(iLine != null)
		{
			iLine.flip();
		}
		else
		{
			Solution sol = getSolution();
			if (sol.getSelectedEntityCount() > 0)
			{
				Iterator iterator = sol.getSelectedEntityIterator();
				while (iterator.hasNext())
				{
					Object obj = iterator.next();
					
					// Selected objects that are not Flippable are skipped.
					if ((obj != null) && (obj instanceof Flippable))
					{						
						Flippable flippable = (Flippable)obj;
						flippable.flip();
					}
				}	
			}
		}
	}	
}
