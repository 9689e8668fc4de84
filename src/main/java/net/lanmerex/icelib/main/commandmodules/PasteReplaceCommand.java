/*
 * Replaces each selected TransformableEntity that has the same current type as the single entity
 * in the paste buffer with a fresh clone of that entity. getReplacement first cleans the paste
 * solution through PasteCommand.cleanUpPasteSolution, drops cable connections, and requires
 * exactly one remaining entity that allows replacement. doAction counts candidates and successes,
 * which showCompletedDialog reports, so the dialog is meaningful only after doAction has run.
 */
package net.lanmerex.icelib.main.commandmodules;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import net.lanmerex.appviews.CommandInterator;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.commandmodules.exception.CommandException;
import net.lanmerex.utilities.IEExpertUtilities;
import net.lanmerex.utilities.IceOptionPane;
import net.dalmedex.catalogs.cableSystem.CableConnection;

public class PasteReplaceCommand extends Command
{
	private Component mainFrame;
	private int successes;
	private int candidates;

	public PasteReplaceCommand(Component mainFrame, CommandInterator sol, boolean isReferenced)
	{
		super(sol, isReferenced);
		this.mainFrame = mainFrame;
	}

	/**
	 * Replaces the selected entities of the pasted entity's type with copies of it.
	 */
	@Override
	protected boolean doAction() throws CommandException
	{
		// initialize counters
		candidates = 0;
		successes = 0;
		TransformableEntity replacement;
		// With an empty paste buffer, doAction returns false and both counters stay at zero.
		Solution pasteSolution = IEExpertUtilities.getPasteSolution();
		if (pasteSolution != null)
		{
			replacement = getReplacement(pasteSolution);
			if (replacement == null)
			{
				return false;
			}
			else
			{
				boolean changed = false;

				// Only selected entities are considered for replacement.
				for (TransformableEntity entity : solution.getSelectedEntitiesByClass(TransformableEntity.class, true))
				{
					if (entity.getCurrentType() == replacement.getCurrentType()) // And they need to be of the same type
					{
						candidates++;
						// Each candidate gets its own clone of the paste solution, so replaced
						// entities never share one instance; the cloned replacement is found by
						// matching its recorded source hash code to the replacement's hashCode.
						Solution transformPasteSolution = (Solution) pasteSolution.clone();
						Iterator<TransformableEntity> iter = transformPasteSolution.getChildrenByClass(TransformableEntity.class, true, true).iterator();
						
						TransformableEntity iterEntity = null;
						while (iter.hasNext())
						{
							TransformableEntity candidate = iter.next();
							if (candidate.getClonedFromEntityHashCode() == replacement.hashCode())
							{
								iterEntity = candidate;
								break;
							}
						}

						// A candidate counts as a success only if the clone was found and
						// replaceWith accepted it. Example: three candidates with two accepted
						// gives "2 out of 3".
						if (iterEntity != null && entity.replaceWith(iterEntity))
						{
							changed = true;
							successes++;
						}
					}
				}
				// The solution is re-solved and events fired only when something changed, but true
				// is returned even when nothing was replaced.
				if (changed)
				{
					solution.solve();
					solution.fireModelEvents();
				}
				return true;
			}
		}
		else
		{
			return false;
		}
	}

	public void showCompletedDialog()
	{
		IceOptionPane.showMessageDialog(mainFrame, "Replace complete. " + successes + " out of " + candidates + " entities were replaced.");
	}

	private static TransformableEntity getReplacement(Solution pasteSolution)
	{
		PasteCommand.cleanUpPasteSolution(pasteSolution); // need to clean up CutOut and Elevation stuff first before
															// count
		Collection<TransformableEntity> pasteSolutionEntities = pasteSolution.getChildrenByClass(TransformableEntity.class, false, true);

		// Cable connections are never used as replacements.
		pasteSolutionEntities = filterOutCableConnections(pasteSolutionEntities);

		// Example: a paste holding a box and a cable connection leaves one entity and can be used;
		// a paste holding two boxes yields null.
		if (pasteSolutionEntities.size() == 1)
		{
			TransformableEntity pasteEntity = pasteSolutionEntities.iterator().next();
			if (pasteEntity.allowsReplacement())
			{
				return pasteEntity;
			}
		}
		return null;
	}

	private static Collection<TransformableEntity> filterOutCableConnections(Collection<TransformableEntity> pasteSolutionEntities)
	{
		Collection<TransformableEntity> returnValue = new ArrayList<TransformableEntity>();
		for (TransformableEntity entity : pasteSolutionEntities)
		{
			if(!(entity instanceof CableConnection))
			{
				returnValue.add(entity);
			}
		}
		return returnValue;
	}
}
