/*
 * Command that inserts user-picked wire points into a selected extension, then re-solves the
 * solution and fires model events so the change takes effect.
 */
package net.lanmerex.icelib.main.commandmodules.precommands;

import java.util.List;
import java.util.Vector;

import javax.vecmath.Point3f;

import net.lanmerex.appviews.CommandInterator;
import net.lanmerex.icelib.main.commandmodules.Command;
import net.dalmedex.icecore.basemodule.baseclasses.modularElectrical.BasicExtension;

public class ManualWireCommand extends Command{

	private List<Point3f> newPoints;

	public ManualWireCommand(CommandInterator ci, List<Point3f> points) {
		super(ci, true);
		newPoints = points;
	}
	
	protected boolean doAction() {

		boolean extensionFound = false;
		
		
		Vector selectedObjects = solution.getSelectedEntities();
		for(Object o: selectedObjects){
			// Acts only when the selection holds exactly one object, that object is a
			// BasicExtension, and at least two points were given; otherwise doAction returns
			// false.
			if( o instanceof BasicExtension && selectedObjects.size()==1 && newPoints.size() >= 2 ){
				extensionFound = true;
				((BasicExtension) o).insertNewWirePoints(newPoints);
				break;
			}
		}
		
		if(extensionFound){
			solution.solve();
			solution.fireModelEvents();
			return true;
		}else{
			return false;
		}
		
	}
}
