/*
 * Turns a screen click into a 3D pick over the solution and routes the hits to a pick handler.
 * pick builds a world ray, lets the handler clear and then enable pickability for entities the ray
 * passes through, and runs the picking library, whose results come back through onObjectsPicked or
 * onPickingMissed. Hits are ordered controller nodes first, then by distance, and offered to the
 * handler one by one until it accepts one.
 */
package net.lanmerex.icebox.ice3dviewer.generic3dviewer.pickhandlers;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.IceExceptionHandler;
import net.lanmerex.icebox.ice3dviewer.Controller3D;
import net.lanmerex.icebox.ice3dviewer.generic3dviewer.Basic3dViewer;
import net.lanmerex.icebox.ice3dviewer.generic3dviewer.PickManager;
import net.lanmerex.icelib.ext3d.IceBranchGroup;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.utilities.Ray;
import net.lanmerex.utilities.Utility3D;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Paintable;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Selectable;
import net.dalmedex.vecmath.MathLibraryConversions;

import org.jagatoo.input.devices.components.MouseButtons;
import org.xith3d.picking.PickRay;
import org.xith3d.picking.PickResult;
import org.xith3d.picking.PickingLibrary;
import org.xith3d.scenegraph.BranchGroup;
import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.Node;

public class BasicSelectionManager extends PickManager
{
	/**
	 * Lock held around the picking library calls, so two picks through this manager never run them
	 * at once.
	 */
	private Integer pickParamsMutex = new Integer(0);
	
	/**
	 * Controller currently in use; the selection handler sets it to null when a pick misses.
	 */
	private Controller3D activeController = null;
	
	public static final String DEFAULT_SELECTION = "DefaultSelection";
	
	public BasicSelectionManager(Basic3dViewer viewer)
	{
		super(viewer);
	}
	
	public void onObjectPicked(PickResult pickResult, Object pickHandler, long pickID)
	{
	}
	
	public void onPickingMissed(Object pickHandler, long pickID)
	{
		if (pickHandler instanceof PickHandler)
		{
			((PickHandler)pickHandler).pickingMissed();
		}
	}
	
	/**
	 * An empty list calls pickingMissed; otherwise the entity behind each sorted hit is offered to
	 * the handler, hits without one are skipped, and the first non-null onPick result requests a
	 * redraw and ends the loop.
	 */
	public void onObjectsPicked(List<PickResult> pickResults, Object pickHandler, long pickID)
	{
		if (pickHandler instanceof PickHandler)
		{
			PickHandler p = (PickHandler)pickHandler;
			Paintable pickable = null;
			if (pickResults.size() == 0)
			{
				p.pickingMissed();
			}
			
			Object[] sortedPickResults = createSortedPickResultsArray(pickResults);
			for (int i = 0, n = sortedPickResults.length; i < n; i++)
			{
				PickResult pickResult = (PickResult)sortedPickResults[i];
				
				if (pickResult != null)
				{
					pickable = Utility3D.getEntityFromNode(pickResult.getNode());
					
					if (pickable != null)
					{
						Selectable result = p.onPick(pickable, pickResult);
						if (result != null)
						{
							viewer.setNeedToRender();
							break;
						}					
					}
				}
			}
		}
	}
	
	protected Object[] createSortedPickResultsArray(List<PickResult> pickResults)
	{
		Object[] results = pickResults.toArray();
		Arrays.sort(results, new PickResultComparator());
		return results;
	}
	
	public class PickResultComparator implements Comparator<Object>
	{
		/**
		 * Example: a controller node at distance 10 sorts before a mesh at distance 2; two
		 * ordinary nodes at 3 and 5 give signum(-2) = -1, so the nearer comes first; equal
		 * distances give 0.
		 */
		public int compare(Object o, Object o1)
		{
			PickResult pick1 = (PickResult)o;
			PickResult pick2 = (PickResult)o1;
			
			Node node1 = pick1.getNode();
			Node node2 = pick2.getNode();
			
			boolean node1Locked = false;
			boolean node2Locked = false;
			
			// controller nodes ("CTRL"/"ACTRL") sort ahead of all others, then by distance
			node1Locked = (node1.getName().equalsIgnoreCase("CTRL") || node1.getName().equalsIgnoreCase("ACTRL"));
			node2Locked = (node2.getName().equalsIgnoreCase("CTRL") || node2.getName().equalsIgnoreCase("ACTRL"));
			
			if (node1Locked && !node2Locked) return -1;
			if (!node1Locked && node2Locked) return 1;
			
			return (int)Math.signum(pick1.getMinimumDistance() - pick2.getMinimumDistance());
		}
	}
	
	/**
	 * Takes the first element after sorting, so a controller hit wins over a nearer ordinary hit.
	 */
	protected PickResult findClosestPickResult(List<PickResult> pickResults)
	{
		if (pickResults.size() == 0)
		{
			return null;
		}
		return (PickResult)createSortedPickResultsArray(pickResults)[0];
	}
	
	@Override
	public boolean handlePickMessage(int mouseScreenX, int mouseScreenY)
	{
		// Always reports the message as handled, whether or not a tool set exists or anything was
		// hit.
		select(mouseScreenX, mouseScreenY);
		return true;
	}
	
	/**
	 * Uses the current tool set's selection handler; with no tool set the click is ignored, as
	 * hover does with the hover handler.
	 */
	protected void select(int screenX, int screenY)
	{
		if (viewer.getCurrentToolSet() != null)
		{
			pick(screenX, screenY, viewer.getCurrentToolSet().getSelectionPickHandler());
		}
	}
	
	protected void hover(int screenX, int screenY)
	{
		if (viewer.getCurrentToolSet() != null)
		{
			pick(screenX, screenY, viewer.getCurrentToolSet().getHoverPickHandler());
		}
	}
	
	protected void pick(int screenX, int screenY, PickHandler pickHandler)
	{
		try
		{
			viewer.setNeedToRender();
			
			Solution solution = viewer.getSolution();
			Group solutionGroup = viewer.getSolutionGroup();
			
			Ray worldRay = calculatePickRay(screenX, screenY);
			
			if (pickHandler != null)
			{
				// Clearing pickability first and then enabling only candidates near the ray limits
				// the library to testing those nodes.
				pickHandler.setSceneGraphUnpickable();
				pickHandler.setSceneGraphPickable(solution, worldRay);
				synchronized (pickParamsMutex)
				{
					try
					{
						// Tests run in world coordinates; this manager receives the results, with
						// pickHandler passed back as the handler argument.
						PickingLibrary.testIntersectionsInWorldSpace(true);
						
						PickingLibrary.pickAll(solutionGroup, viewer.getCanvas(), MouseButtons.LEFT_BUTTON, screenX, screenY, this, pickHandler);
					}
					catch (Exception e)
					{
						IceExceptionHandler.handleCrash("Problem picking in 3D", e);
					}
				}
			}
		}
		catch(Exception e)
		{
			IceExceptionHandler.handleCrash("Problem picking in 3D", e);
		}
	}
	
	/**
	 * Makes the entity's branch and every node below it pickable.
	 */
	public void setEntityPickable(Paintable entity)
	{
		IceBranchGroup bg = entity.getIceBranch();
		
		Utility3D.traverseSetPickable(bg);
		Utility3D.setBranchPickable(bg);
	}
	
	protected Ray calculatePickRay(int screenX, int screenY)
	{
		// calculate the picking ray by using the eye position and the mouse position
		PickRay pickRay = new PickRay();
		pickRay.recalculate(viewer.getCanvas(), screenX, screenY);
		
		Point3f posFrom = MathLibraryConversions.toJavaPoint3f(pickRay.getOrigin());
		Vector3f directionVector = MathLibraryConversions.toJavaVector3f(pickRay.getDirection());
		
		Ray pickingRay =  new Ray(posFrom, directionVector);
		
		// The ray is turned a quarter turn about X, which maps a +Y direction to +Z, and its
		// direction is then normalized; handlers test entity bounds against this rotated ray.
		Transform3D rotate = new Transform3D();
		rotate.setIdentity();
		rotate.rotX( (float)(Math.PI/2) );
		
		Matrix4f rotation = new Matrix4f();
		rotate.get(rotation);

		pickingRay = pickingRay.transform(rotation);
		pickingRay.getDirection().normalize();

		return new Ray(pickingRay.getBasePoint(),pickingRay.getDirection());
	}
	
	public Controller3D getActiveController()
	{
		return activeController;
	}

	public void setActiveController(Controller3D activeController)
	{
		this.activeController = activeController;
	}
	
	/**
	 * Clears pickability across the world, re-enables controllers' parents, and sets the root and
	 * solution group pickable last so the clearing pass does not leave them off.
	 */
	public void setSceneGraphUnpickable()
	{
		BranchGroup worldGroup = viewer.getRoot();
		Group solutionGroup = viewer.getSolutionGroup();
		
		Utility3D.traverseSetUnPickable(worldGroup);
		Utility3D.traverseSetControllersParentsPickable(worldGroup);

		worldGroup.setPickable(true);
		solutionGroup.setPickable(true);
	}
	
	public Basic3dViewer getViewer()
	{
		return viewer;
	}
}
