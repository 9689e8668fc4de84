/*
 * Resets the automatic dimension data of the given detail entities, destroys their dimensions,
 * marks each one modified and re-solves it. Entities without the auto-dimension persistence aspect
 * are skipped. Model events fire only when at least one entity was reset, and the return value
 * reports the same thing.
 */
package net.lanmerex.icelib.main.commandmodules;

import com.dalmedex.icebox.icecore.aspects.IceAutoDimensionPersistenceAspect;
import com.dalmedex.icebox.icecore.aspects.IceModificationProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.IceSolveProvisoryAspect;

import java.util.List;

import net.lanmerex.icelib.main.DetailEntity;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.commandmodules.exception.CommandException;

public class ResetDetailEntityCommand
	extends Command
{

	private List<DetailEntity>	entities;

	public ResetDetailEntityCommand(Solution solution, List<DetailEntity> entities)
	{
		super(solution, true);
		this.entities = entities;
	}

	@Override
	protected boolean doAction()
	throws CommandException
	{
		boolean ret = false;
		for (DetailEntity entity : entities)
		{
			// findAspect can yield null, which is how entities lacking the aspect are skipped.
			// With an empty list the method returns false and fires nothing.
			IceAutoDimensionPersistenceAspect dimAspect = entity.findAspect(IceAutoDimensionPersistenceAspect.class);
			if (dimAspect != null)
			{
				dimAspect.resetAllDimData();
				entity.destroyDimensions();
				entity.getAspect(IceModificationProvisoryAspect.class).setModified(true);
				entity.getAspect(IceSolveProvisoryAspect.class).solve();
				ret = true;
			}
		}
		if (ret)
		{
			solution.fireModelEvents();
		}
		return ret;
	}
}
