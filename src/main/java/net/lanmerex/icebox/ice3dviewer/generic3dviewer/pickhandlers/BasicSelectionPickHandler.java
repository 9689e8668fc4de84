/*
 * Selection pick handler: a hit makes the picked entity the solution's only picked and overlapping
 * entity and queues a select command; a miss clears highlights, queues a deselect command and
 * closes the attribute explorer. Before picking it enables only entities whose bounds contain the
 * pick ray.
 */
package net.lanmerex.icebox.ice3dviewer.generic3dviewer.pickhandlers;

import com.dalmedex.icebox.icecore.aspects.utilities.BreadthFirstIceEntityNodeIteration;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import net.lanmerex.icebox.canvas2d.ICEEventQueue;
import net.lanmerex.icebox.canvas2d.IceQueueExecutable;
import net.lanmerex.icebox.ice3dviewer.generic3dviewer.Basic3dViewer;
import net.lanmerex.icelib.main.DesignEntity;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.ui.AttributeExplorer;
import net.lanmerex.utilities.NoDuplicateVector;
import net.lanmerex.utilities.Ray;
import net.lanmerex.utilities.Utility3D;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Paintable;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Selectable;

import org.xith3d.picking.PickResult;

public class BasicSelectionPickHandler implements PickHandler
{
	private BasicSelectionManager selectionManager;
	
	public BasicSelectionPickHandler(BasicSelectionManager selectionManager)
	{
		this.selectionManager = selectionManager;
	}
	
	/**
	 * Always returns the given pickable, never null, so the manager stops after the first entity
	 * it offers here.
	 */
	public Selectable onPick(final Selectable pickable, PickResult pickResult)
	{
		final Solution solution = selectionManager.getViewer().getSolution();
		
		solution.clearPickedEntities();
		solution.addPickEntity(pickable);
		
		// the picked entity becomes the only overlapping entity
		NoDuplicateVector overList = new NoDuplicateVector();
		overList.add(pickable);
		final Basic3dViewer viewer = selectionManager.getViewer();
		solution.setOverLappingEntities(overList);
		
		ICEEventQueue.scheduleEvent(new IceQueueExecutable("3D Select")
		{
			@Override
			public void executeTask()
			{
				// The command runs later on the event queue, so the control-key state is read when
				// it executes, not when the pick happened.
				viewer.getCommandModule().executeSelectCommand(solution, 4, viewer.getKeyBinder().isControlDown(), false, false);
			}
		});
		
		return pickable;
	}
	
	public void pickingMissed()
	{
		deselectStuff();
	}
	
	public void setSceneGraphUnpickable()
	{
		selectionManager.setSceneGraphUnpickable();
	}
	
	/**
	 * Walks the solution breadth-first; an entity is made pickable only if it is both an
	 * EntityObject and Paintable, its bounds contain the ray and it reports itself 3D pickable.
	 */
	public void setSceneGraphPickable(Solution solution, Ray pickRay)
	{
		Paintable pickable;
		for (IceEntity ent : BreadthFirstIceEntityNodeIteration.iterable(solution))
		{
			if (ent instanceof EntityObject && ent instanceof Paintable)
			{
				pickable = (Paintable)ent;
				if (pickable.cubeContains3D(pickRay))
				{
					if (((EntityObject)pickable).is3dPickable())
					{
						selectionManager.setEntityPickable(pickable);
					}
				}
			}
		}
	}
	
	public void deselectStuff()
	{
		selectionManager.setActiveController(null);
		
		final Basic3dViewer viewer = selectionManager.getViewer();

		// Highlight traversal runs immediately on each selected DesignEntity's branch, while the
		// deselect itself is queued.
		for (Selectable selectable : viewer.getSolution().getSelectedEntities())
		{
			if (selectable instanceof DesignEntity)
			{
				Utility3D.traverseHilight(((DesignEntity)selectable).getIceBranch());
			}
		}
		
		// schedule the deselect command
		ICEEventQueue.scheduleEvent(new IceQueueExecutable("3D Select")
		{
			@Override
			public void executeTask()
			{
				// The solution is fetched when the task runs, not when it was queued.
				viewer.getCommandModule().executeSelectCommand(viewer.getSolution(), 3, viewer.getKeyBinder().isControlDown(), false, false);
			}
		});
		
		if (AttributeExplorer.getInstance() != null)
		{
			AttributeExplorer.getInstance().close();
		}
	}
}
