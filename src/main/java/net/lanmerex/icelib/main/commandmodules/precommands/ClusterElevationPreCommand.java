/*
 * Gathers the four points an elevation cluster needs from the plan view and hands them to the
 * command module; it also reads elevation-set aspects from the current selection. execute prompts
 * in a fixed order: first plane point, second plane point, view direction, then insertion point.
 * Each prompt appears only when the earlier ones were answered, so cancelling any of them ends the
 * command with false.
 */
package net.lanmerex.icelib.main.commandmodules.precommands;

import com.dalmedex.icebox.icecore.aspects.IceElevationSetAspect;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.awt.Component;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

import javax.vecmath.Point3f;

import net.lanmerex.appviews.AppView;
import net.lanmerex.appviews.PlanInteractor;
import net.lanmerex.appviews.pointrenders.LineAndArrowPreCommandRenderer;
import net.lanmerex.appviews.pointrenders.LinePreCommandRenderer;
import net.lanmerex.appviews.pointrenders.SimpleLinePointRenderer;
import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icecad.cadtree.ICadHub;
import net.lanmerex.icecad.cadtree.ICadWinAPICalls;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.commandmodules.CommandModuleWork;

public class ClusterElevationPreCommand {
	public static boolean execute(File file, AppView view, Component dispComponent)
	{
		//bring the CAD application window to the front, if there is one
		if(ICadHub.cadAppHWND != -1)
		{
			try
			{
				ICadWinAPICalls.switchToThisWindow(ICadHub.cadAppHWND);
			}
			catch(Exception e)
			{
				System.out.println("Automatically Generated Exception Log(MergeFilePreCommand.java,33)["+e.getClass()+"]: " + e.getMessage());
				e.printStackTrace();
			}//end try catch
		}//end if
		
		PlanInteractor pInteractor = view.getPlanInteractor();
		Point3f p1 = pInteractor.getPoint("Creating a plane. Select point one");
		Point3f p2 = null;
		Point3f viewDirection = null;
		Point3f insPnt = null;
		if(p1!=null)
		{
			boolean ortho = IceBoxMainPanel.orthoState;
			// The second pick previews a line from the first point and follows the panel's current
			// ortho setting.
			p2 = pInteractor.getPoint("Select second plane point", new SimpleLinePointRenderer(p1, ortho));
		}//end if
		if(p2!=null && p1!=null)
		{
			LineAndArrowPreCommandRenderer renderer = new LineAndArrowPreCommandRenderer(p1, p2, true);
			viewDirection = pInteractor.getPoint("Select View Direction", renderer);
		}//end if
		if(p2!=null && p1!=null && viewDirection!=null)
			insPnt = pInteractor.getPoint("Select Insertion Point", new LinePreCommandRenderer(p1, p2, false));
		// The cluster is created only when all four points exist, and the command module's result
		// is passed back to the caller unchanged.
		if(viewDirection!=null && p1!=null && p2!=null && insPnt!=null)
		{
			boolean cascade = CommandModuleWork.addElevationClusterDoCommand(view.getSolution(), p1, p2, viewDirection, insPnt);
			return cascade;
		}//end if
		return false;
	}

	/**
	 * Collects the elevation-set aspect of every selected entity that has one and skips the rest;
	 * with nothing selected the list is empty.
	 */
	public static Collection<IceElevationSetAspect> getClusterElevationAspects(Solution solution){
		Collection<IceElevationSetAspect> result = new ArrayList<IceElevationSetAspect>();
		for (IceEntity o : solution.getSelectedIceEntities()){
			IceElevationSetAspect aspect = o.findAspect(IceElevationSetAspect.class);
			if (aspect != null){
				result.add(aspect);
			}
		}
		return result;
	}
	
	/**
	 * Returns true as soon as one selected entity has an enabled elevation-set aspect, and false
	 * when none does or nothing is selected.
	 */
	public static boolean areElevationSetsEnabled(Solution solution){
		boolean elevationSetsEnabled = false;
		for (IceEntity o : solution.getSelectedIceEntities()){
			IceElevationSetAspect aspect = o.findAspect(IceElevationSetAspect.class);
			if (aspect != null && aspect.isElevationSetEnabled()){
				elevationSetsEnabled = true;
				break;
			}
		}
		return elevationSetsEnabled;
	}
}
