/*
 * Selects every entity that lies inside a set of selection-area polygons. Entities are picked into
 * one ordered set across all polygons and stored on the solution as the picked entities. A
 * SelectCommand in pick-box mode then turns that set into the selection, so picking must come
 * first.
 */
package net.lanmerex.icelib.main.commandmodules;

import com.dalmedex.icebox.icecore.areatool.SelectionAreaPolygonEntity;

import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.util.LinkedHashSet;
import java.util.List;

import javax.vecmath.Point3f;

import net.lanmerex.icebox.canvas2d.Ice2DRootNode;
import net.lanmerex.icelib.main.BoundingCube;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.commandmodules.exception.CommandException;
import net.lanmerex.utilities.NoDuplicateVector;

public class SelectAreaContentCommand extends Command {
	
	private List<SelectionAreaPolygonEntity> areaPolygons;
	
    public SelectAreaContentCommand( Solution solution, List<SelectionAreaPolygonEntity> areaPolygons ) {
        super( solution, false);
        this.areaPolygons = areaPolygons;
    }

	protected boolean doAction() throws CommandException {
		
		pickAreaEntities();
        selectAreaEntities();

		return true;
	}
	
	private void pickAreaEntities(){
		Ice2DRootNode i2dn = solution.get2DNode();
		// A LinkedHashSet keeps the first-pick order and holds an entity once even when polygons
		// overlap.
		LinkedHashSet pickedEntities = new LinkedHashSet();
		
		for (SelectionAreaPolygonEntity areaPolygon : areaPolygons) {
			Shape areaShape = areaPolygon.getAreaShape();
			// The bounding cube limits the search to the shape's box, and the shape itself decides
			// what lies inside it.
			i2dn.pickInCube( createSelectionBoundingCube( areaShape ), areaShape, pickedEntities );
		}
		
		// Clears the overlapping entities and stores the picked set before SelectCommand runs.
		solution.setOverLappingEntities( new NoDuplicateVector() );
        solution.setPickedEntities( pickedEntities );
	}
	
	private void selectAreaEntities() {
		
        // All modifier keys are cleared, so the selection is not combined with the existing one
        // through shift, control or alt behaviour.
        SelectCommand slc = new SelectCommand( solution );
        slc.setControlDown( false );
        slc.setShiftDown( false );
        slc.setAltDown( false );
        slc.setSelectionMode( SelectCommand.SELECT_AFTER_PICK_BOX_MODE );
        slc.doAction();
    }
	
	/**
	 * Spans the shape's 2D bounds across the whole float depth range. For example, bounds x=10,
	 * y=20, w=5, h=3 give min (10, 20, MAX) and max (15, 23, -MAX), passed as (max, min).
	 */
	private BoundingCube createSelectionBoundingCube( Shape areaShape ) {
        Rectangle2D shapeFrame = areaShape.getBounds2D();
        Point3f minPoint = new Point3f( (float) shapeFrame.getX(), (float) shapeFrame.getY(), Float.MAX_VALUE );
        Point3f maxPoint = new Point3f( (float) ( shapeFrame.getX() + shapeFrame.getWidth() ),
        		(float) ( shapeFrame.getY() + shapeFrame.getHeight() ), -Float.MAX_VALUE );
        return new BoundingCube( maxPoint, minPoint );
    }
	
}
