/*
 * Carries out the work behind editing commands on a Solution: moving, rotating, resizing through
 * an ILine, deleting, stamping solutions in, creating elevations and elevation clusters, toggling
 * auto-dimensions, and tagging entities with catalog identity data. Move, rotate and ILine edits
 * share one pattern: the selection is cut into a separate Solution with IEExpertUtilities.cut,
 * changed there, snapped against the original, then merged back with addSolution. Many commands
 * end by solving the Solution and firing model or selection events. Delete and the stamp step
 * record script actions through UserActionManager when recording is on, and elevation numbering
 * goes through the shared count kept on Render2D.
 */
package net.lanmerex.icelib.main.commandmodules;

import com.dalmedex.icebox.icecore.aspects.ILineDrawableAspect;
import com.dalmedex.icebox.icecore.aspects.IceElevationSetAspect;
import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.awt.Component;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.Vector;

import javax.vecmath.Point3f;

import jcw.AecXArchBase.AecWall;

import net.lanmerex.IceApp;
import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icebox.canvas2d.Render2D;
import net.lanmerex.icecad.cadtree.ICadHub;
import net.lanmerex.icecad.cadtree.ICadWinAPICalls;
import net.lanmerex.icelib.archwall.ArchWallSet;
import net.lanmerex.icelib.constants.IceBoxConfiguration;
import net.lanmerex.icelib.main.AutoDimensionable;
import net.lanmerex.icelib.main.CustomElevationEntity;
import net.lanmerex.icelib.main.DXFUtilities.DXFEntity;
import net.lanmerex.icelib.main.ElevationClusterEntity;
import net.lanmerex.icelib.main.ElevationEntity;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.FloorEdge;
import net.lanmerex.icelib.main.ILine;
import net.lanmerex.icelib.main.ILinePaintable;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.user.UserActionManager;
import net.lanmerex.icelib.main.user.action.Render2DAction;
import net.lanmerex.icelib.ui.InformationFrame;
import net.lanmerex.icelib.ui.PropertyEditor;
import net.lanmerex.utilities.ConversionUtilities;
import net.lanmerex.utilities.EnumerationIterator;
import net.lanmerex.utilities.IEExpertUtilities;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.MeasurementUtility;
import net.dalmedex.common.utilities.IceVersion;
import net.dalmedex.icecore.basemodule.baseclasses.BasicILine;
import net.dalmedex.icecore.basemodule.interfaces.ILineInterface;
import net.dalmedex.icecore.basemodule.interfaces.UUIDable;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Moveable;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Selectable;
import net.dalmedex.icecore.basemodule.util.ElevationUtility;
import net.dalmedex.industry.walls.AbstractIntersection;
import net.dalmedex.industry.walls.AbstractWallSet;
import net.dalmedex.industry.walls.tiles.GenericTile;

import org.apache.log4j.Logger;

public class CommandModuleWork
{

	//Field Declarations-----------------------------------------------------------
    private static Logger logger = Logger.getLogger(CommandModuleWork.class);
	/**
	 * Horizontal gap added after each elevation's width when addMultipleCustomElevationDoCommand
	 * lays elevations out in a row; ELEVATION_SPACING_Y is the gap between rows.
	 */
	public static float ELEVATION_SPACING_X = 110;
	public static float ELEVATION_SPACING_Y = 30;
	
	//Field Declarations - Private-------------------------------------------------
	private static DepthComparator depthComparator = new DepthComparator();

	/**
	 * Convenience form that always snaps and fixes drawables; a null moveableList makes the full
	 * overload use the solution's selected moveables.
	 */
	public static String moveCommandDoAction(Solution solution, Point3f fromPoint, Point3f toPoint, Point3f offset, Vector<Moveable> moveableList)
	{
		return moveCommandDoAction(solution, fromPoint, toPoint, offset, true, true, moveableList);
	}


    public static String moveCommandDoAction(Solution solution, Point3f fromPoint, Point3f toPoint, Point3f offset,
            boolean snap, boolean fixDrawables, List<Moveable> moveableList)
    {
        // A null list falls back to the current moveable selection.
        if (moveableList == null)
            moveableList = solution.getMoveableSelectedEntities();
        // An empty list starts false, so nothing counts as handled in place and the cut-and-re-add
        // path runs.
        boolean allHandled = !moveableList.isEmpty();

        //	go through list backwards in case the move causes inserted stuff to update the list
        for (int i = moveableList.size() - 1; i >= 0; i--) {
            Moveable moveable = moveableList.get(i);
            // Each moveable may perform the move itself; a single refusal makes allHandled false
            // and sends the whole selection through the copy path.
            allHandled &= moveable.handlePreMove(solution, fromPoint, toPoint, offset);
            if (moveable.isMove2DAllowed() == false)
            {
                moveable.stopMove2D(solution);
            }
            // If a move shrank the selection, the index is pulled back against the new selection
            // count so later passes do not index past its end.
            if ((i - 1) >= solution.getSelectedEntityCount()) {
            	i = solution.getSelectedEntityCount() - 1;
            }
        }
        
        if (!allHandled) {
			// Every selected EntityObject gets preMoveCommand before the selection is cut away.
			Iterator iter = solution.getSelectedEntitiesByClass(EntityObject.class, true).iterator();
			while(iter.hasNext())
			{
				EntityObject e0 = (EntityObject)iter.next();
				e0.preMoveCommand();
			}

            // The offset is derived from the two picks when not given, e.g. from (1,1,0) to
            // (4,5,0) gives (3,4,0); the returned string reports this value.
            if (offset == null)
                offset = MathUtilities.getPoint3fSubtract(toPoint, fromPoint);

            // The selection is lifted into its own Solution, translated there, its internal
            // coincidences solved and snapped against what remains, then merged back.
            Solution solutionCopy = IEExpertUtilities.cut(solution);

            IEExpertUtilities.moveSolution(solutionCopy, offset);
            solutionCopy.solveAllSnapSetsInternalCoincidences();

            solutionCopy.refreshSnappableBounds();
            // Snapping needs both the global snap toggle and the caller's snap flag.
            if (IceBoxMainPanel.snapState && snap) {
                solutionCopy.calculateSnap(solution);
            }
            solutionCopy.setILineMoving(true);
            solution.addSolution(true, solutionCopy, new Point3f(), snap, fixDrawables); //	to be a total add, it needs to
            //	have no offset.
        } else {
            //	Moveable objects were able to do the move in place.
            //	all we need to do is solve up
            solution.solve();
        }
		// The result is a space followed by the offset as text.
		return " " + ConversionUtilities.point3fToString(offset, false);
	}
	
	/**
	 * Rotates the selection about origin by angle with the same cut, transform, snap and merge
	 * sequence as a move, but with no in-place path and with snapping always computed.
	 */
	public static void rotateCommandDoAction(Solution solution, Point3f origin, float angle)
	{
		//	Rotating in place doesn't really seem possible at the moment.  
		//	If we figure any way to rotate in place that makes sense, 
		//	then we may need to worry about walls, gons, holes disappearing.

		Vector v = new Vector();
        for (Iterator iter = solution.getSelectedEntities().iterator(); iter.hasNext(); ) {
			Object o = iter.next();
			// Tiles and intersections are dropped from the selection before it is cut and rotated.
			if (o instanceof GenericTile) {
				((EntityObject)(GenericTile)o).setSelected(false,solution);
			}
			if (o instanceof AbstractIntersection) {
				((AbstractIntersection)o).setSelected(false, solution);
			}
			//Objects that don't allow rotation are stopped and skipped,
			//the rest get preRotateCommand
			if(o instanceof EntityObject){
				// Entities that refuse rotation get stopRotate2D and skip preRotateCommand.
				if(((EntityObject)o).isRotate2DAllowed() != true){
					((EntityObject)o).stopRotate2D(solution);
					continue;
				}				
				((EntityObject)o).preRotateCommand();
			}
		}
		
		
		Solution solutionCopy = IEExpertUtilities.cut(solution);
		RotateCommand.rotateSolution(solutionCopy, origin, angle);
		
		solutionCopy.solveAllSnapSetsInternalCoincidences();
		solutionCopy.refreshSnappableBounds();
		solutionCopy.calculateSnap(solution);

		solution.addSolution(solutionCopy);
		// Model events are fired after the merge so listeners see the rotated entities.
		solution.fireModelEvents();
	}


	//	This makes sure that the iline is okay for the source userobject.
	//	If it isn't okay, we just move it back to the starting point.
	public static boolean modifyILineDoAction(Solution solution, ILinePaintable entity, ILine line)
	{

        boolean result = false;
        // The limits come from the entity attached to the line, not from the entity argument.
        float minDim = ((TypeableEntity) line.getILinePaintable()).getMinDimension();
        float maxDim = ((TypeableEntity) line.getILinePaintable()).getMaxDimension();
        float len = MathUtilities.calculateLength(line.getEndPoint(), line.getStartPoint());
		
		boolean bad = false;
        // Lengths under half the minimum or over the maximum are rejected; with min 12 and max 96,
        // a length of 5 fails, 7 passes and 100 fails.
        if ((len < (minDim / 2.0f)) || (len > maxDim)) {
			bad = true;
		}

		if( bad == false ){
			//	timestamp the iline if appropriate
			if (entity instanceof ILineInterface) {
                ILineInterface sourceUO = (ILineInterface) (entity);
				// Only an end that actually moved, by more than 0.001, gets its intersection
				// timestamp refreshed.
				if (MathUtilities.isSamePoint(line.getStartPoint(), entity.getStartPoint3f(), 0.001f) == false) {
					sourceUO.timeStampStartIntersection();
				}
				if (MathUtilities.isSamePoint(line.getEndPoint(), entity.getEndPoint3f(), 0.001f) == false) {
					sourceUO.timeStampEndIntersection();
				}
			}
			
			ILineDrawableAspect ildA = entity.findAspect(ILineDrawableAspect.class);
			if(ildA != null)
				ildA.validateIndicatorsForDrawnOffset(line.getDrawableOffset());

			//	do the flip if necessary
			line.finalizeFlip();
            // The entity takes its geometry from the edited line after any pending flip has been
            // applied.
            entity.setFromILine();
			
    		if( entity instanceof ILineInterface ){
				((ILineInterface)entity).setWantsToBeAutoFixAnchor(true);
    		}
			
			// Automatic segment-length fixing is switched off while intersections are modified and
			// the entity is cut, and restored right after the cut.
			boolean autoFixSegLen = solution.isAutoFixSegmentLength();
			solution.setAutoFixSegmentLength(false);
			entity.modifyIntersections();
			// The selection is reduced to this one entity so the cut lifts out only it.
			solution.unSelectAll();
            ((TypeableEntity)entity).setSelected(true);

            // A non-null translation of the line's start into world space replaces the snapped
            // base point below.
            Point3f solutionInsertPoint = calculateInsertionPointForILineModification(line);
			
			Solution modifiedTemplate = IEExpertUtilities.cut(solution);
			solution.setAutoFixSegmentLength(autoFixSegLen);
			modifiedTemplate.solveAllSnapSetsInternalCoincidences();
			modifiedTemplate.refreshSnappableBounds();
			modifiedTemplate.calculateSnap(solution);
			
			//It calls calculateSnap, which will adjust the basepoint.  So we'll 
			//just ask the new template what it's basepoint is now.
			Point3f baseOffset = modifiedTemplate.getBasePoint3f();

            if (solutionInsertPoint != null) {
                baseOffset = solutionInsertPoint;
			}

            // FloorEdge and BasicILine entities pass true as the fifth addSolution argument, all
            // other entities pass false; the remaining arguments match.
            if ((entity instanceof FloorEdge) || (entity instanceof BasicILine)) {
				solution.addSolution(true, modifiedTemplate, baseOffset, false, true, true);
			}else{
				solution.addSolution(true, modifiedTemplate, baseOffset, false, false, true);
			}

			((TypeableEntity)entity).setSelected(false);
			result = true;
		}
		else{
		    // When CAD is running, the two error messages are shown between starting and stopping
		    // CAD refresh.
		    if( IceApp.isCadRunning() )
		        ICadHub.startRefreshingCAD();
		    String minDimString = MeasurementUtility.parseUnitToString(minDim);
		    String maxDimString = MeasurementUtility.parseUnitToString(maxDim);
			IceApp.showLogError( "Minimum length is: " + minDimString );
			IceApp.showLogError( "Maximum length is: " + maxDimString );
		    if( IceApp.isCadRunning() )
		        ICadHub.stopRefreshingCAD();

		    //	bring focus back to CAD since we just put up messages
		    if( IceApp.isCadRunning() && ICadHub.cadAppHWND != -1 )
		    {
		        try 
		        { 
		            ICadWinAPICalls.switchToThisWindow(ICadHub.cadAppHWND ); 
		        }
		        catch (Exception e1) 
		        { 
		            System.out.println( "Automatically Generated Exception Log(CommandModuleWork.java,399)[" + e1.getClass() + "]: " + e1.getMessage() ); 
		            logger.error("Error while getting focus back in modifyILineDoAction: " + e1.getMessage(), e1);
		        }
		    }
            // A rejected edit puts the line back on the entity's current end points and marks the
            // entity dirty.
            line.setStartPoint(entity.getStartPoint3f());
            line.setEndPoint(entity.getEndPoint3f());
			entity.setDirty();
		}

        // Wall sets are notified whether the edit was accepted or rejected.
        if (entity instanceof AbstractWallSet) {
            ((AbstractWallSet) entity).handleModifyILineDoAction();
        }

        // True only when the edit was accepted and merged.
        return result;
    }


	//	if the start of the ILine is not at the 0,0,0 of the object,
	//	return the translation from the ILine start to its world position.
	public static Point3f calculateInsertionPointForILineModification(ILine line)
	{
        Point3f solutionInsertPoint = null;
        Point3f iLinePoint = line.getStartPoint();
        Point3f iLinePointInWorld = line.convertPointToWorldSpace(iLinePoint);
		// Returns null when the start is the same in local and world space within 0.001; otherwise
		// world minus local, e.g. local (0,0,0) and world (10,5,0) give (10,5,0).
		if( MathUtilities.isSamePoint(iLinePoint,iLinePointInWorld, 0.001f) == false ){
            Point3f solutionTranslate = new Point3f(iLinePointInWorld);
            solutionTranslate.sub(iLinePoint);
            solutionInsertPoint = solutionTranslate;
		}
		return solutionInsertPoint;
	}
	
	//Commands---------------------------------------------------------------------
	public static int deleteDoAction( Solution sol, EntityObject entity )
	{
	    int count = 0;
		// With no entity the whole selection is deleted and the count is the selection size taken
		// beforehand, undeletable items included; a single entity is destroyed only if
		// user-deletable, and the count stays 0.
		if( entity == null )
		{
            count = sol.getSelectedEntityCount();
			delete( sol );
		}
		else
		{
			if( entity.isUserDeletable() )
			{
				entity.destroy();
				sol.solve();
			}
		}
		// The delete is recorded in both cases, even when nothing was destroyed.
		if (UserActionManager.shouldRecord())
		{
			UserActionManager.record("performAction", Render2DAction.delete.getAction());
		}
		return count;
	}

	//Private----------------------------------------------------------------------
	private static void delete( Solution sol )
	{
        // Deletable entities are split from the rest and each is wrapped with its tree depth,
        // computed once.
        ArrayList<EntityDepthCache> depthCacheList = new ArrayList<EntityDepthCache>();
        Vector undeletedList = new Vector();

        for (Object o : sol.getSelectedEntities()) {
			EntityObject toBeDeleted = (EntityObject)o;
			if(toBeDeleted.isUserDeletable()){
                depthCacheList.add(new EntityDepthCache((IceEntity) o));
			}
            else {
                undeletedList.add(o);
            }
        }
        // Sorting puts deeper nodes first, e.g. depths 1, 3, 2 become 3, 2, 1.
        Collections.sort(depthCacheList, depthComparator);
        //Must go from higher depth number to lowest to destroy properly.
        for (EntityDepthCache entry : depthCacheList) {
            EntityObject entity = (EntityObject) entry.entity;
			// Each entity gets its pre-delete hook and the user-deleted flag before destroy.
			entity.handlePreDelete();
			entity.setDeletedByUser(true);
			entity.destroy();
        }

        TypeableEntity element = null;
		// Entities that could not be deleted stay in the model, are marked modified and told of
		// the user delete; they are deselected unless they are DXF entities.
		for( Iterator<TypeableEntity> iter = undeletedList.iterator(); iter.hasNext();  )
		{
			element = iter.next();
			if( !(element instanceof DXFEntity) )
			{
				element.setSelected( false, sol );
			}
			element.setModified(true);
			element.deletedByUser();
		}
		// One solve and one selection event follow all removals rather than one per entity.
		sol.solve();
		sol.fireSelectionEvents();
	}
	
	/**
	 * Records a stamp action at point, merges the copy, and returns the copy's quoted id followed
	 * by the point.
	 */
	public static String addSolutionDoAction(Solution sol, Solution solutionCopy, Point3f point)
	{
        generateStampScript(point);
		sol.addSolution(solutionCopy, point);
        return " \"" + solutionCopy.getId() + "\" " + ConversionUtilities.point3fToString(point, false);
	}
	
	public static String addSolutionDoAction(Solution sol, Solution solutionCopy, Point3f point, boolean keepSelection)
	{
        generateStampScript(point);
		solutionCopy.setILineMoving(true);
        // The copy's entity count is read before the merge and appended to the returned text.
        int oldEnd = solutionCopy.getNumberOfEntities();
        sol.addSolution(true, solutionCopy, point, false, keepSelection);
        return " \"" + solutionCopy.getId() + "\" " + ConversionUtilities.point3fToString(point, false) + "\" entities: " + oldEnd;
	}
    /**
     * Same as the keepSelection form but also passes autoFix to addSolution and leaves the entity
     * count out of the result.
     */
    public static String addSolutionDoAction (Solution sol, Solution solutionCopy, Point3f point,
            boolean keepSelection, boolean autoFix)
    {
        generateStampScript(point);
        solutionCopy.setILineMoving(true);
        sol.addSolution(true, solutionCopy, point, false, keepSelection, autoFix);
        return " \"" + solutionCopy.getId() + "\" " + ConversionUtilities.point3fToString(point, false);
    }
    
	private static void generateStampScript( Point3f point )
	{
		// Only records when UserActionManager has recording on.
		if (UserActionManager.shouldRecord())
		{
			UserActionManager.record("performAction", Render2DAction.stamp.getAction(), point);
		}
	}

	
	public static boolean addCustomElevationDoCommand(Solution solution, int elevationType, Point3f sideRefPoint, Point3f elevationPoint, Class<?> parentClass, Class<? extends CustomElevationEntity> type)
	{
		Vector v = null;
        for (Selectable object : solution.getSelectedEntities()) {
			
			// Every selected entity of parentClass whose shouldCreateElevation allows it gets its
			// own custom elevation at the same elevationPoint; the method returns true either way.
			if(parentClass.isInstance(object)){
				TransformableEntity parentEntity = (TransformableEntity)object;
				
				//	see if this thing allows adding elevations
				if( parentEntity.shouldCreateElevation() == false )
				{
					continue;
				}
                if (createCustomElevationEntity(solution, elevationType, sideRefPoint, elevationPoint, parentClass, type, parentEntity) != null) {
                    continue;
                }
				
			}

		}
				
		return true;
	}
		
	
	public static boolean addMultipleCustomElevationDoCommand(Vector<TransformableEntity> parentEntities, Solution solution, int elevationType, Point3f sideRefPoint, Point3f originalInsertionPoint, Point3f userPoint, Class<?> parentClass, Class<? extends CustomElevationEntity> type)
	{
		// A copy of the start is kept so each new row can return to the starting x while
		// currentPoint advances.
		Point3f insertionPoint = new Point3f(originalInsertionPoint);
		Point3f currentPoint = originalInsertionPoint;
		CustomElevationEntity currentElevation;
        for (Iterator<TransformableEntity> iter = parentEntities.iterator(); iter.hasNext(); ) {
			TransformableEntity object = iter.next();
			
			if(parentClass.isInstance(object)){
				TransformableEntity parentEntity = object;
				currentElevation = createCustomElevationEntity(solution, elevationType, sideRefPoint, currentPoint, parentClass, type, parentEntity);
				
				// Each elevation is created at currentPoint, then x moves right by its width plus
				// 110 while still left of userPoint.x; once past it, x returns to the start and y
				// drops by height plus 30. With start x 0, user x 300 and width 100, elevations go
				// at x 0, 210 and 420, then the next row starts at x 0.
				if( currentPoint.x < userPoint.x ){
					currentPoint.x = currentPoint.x + currentElevation.getXDimension() + ELEVATION_SPACING_X;
				}
				else{
					//	reset the x to where it was and do another row
					currentPoint.x = insertionPoint.x;
					currentPoint.y = currentPoint.y - currentElevation.getYDimension() - ELEVATION_SPACING_Y;
				}
				
			}

		}
				
		return true;
	}
	
	private static CustomElevationEntity createCustomElevationEntity(Solution solution, int elevationType, Point3f sideRefPoint, Point3f currentPoint, Class<?> parentClass, Class<? extends CustomElevationEntity> type, TransformableEntity integratedEntity) {
		if( integratedEntity != null )
		{
			// The shared elevation counter is advanced before the new elevation is requested.
			Render2D.setElevationCount(Render2D.elevationCount + 1);
			ElevationEntity newElevation = ElevationUtility.getElevation(elevationType, Render2D.elevationCount + 1, currentPoint, integratedEntity, true, type);
			// Only a CustomElevationEntity result is configured, attached under the parent and
			// solved; any other result, or a null parent, yields null.
			if( newElevation != null && newElevation instanceof CustomElevationEntity )
			{
				//	set up the new custom elevation.
				CustomElevationEntity newCustomElevation = (CustomElevationEntity) newElevation;
				newCustomElevation.setParentEntityClassFilter(parentClass);
				newCustomElevation.setSideRefPoint(sideRefPoint);
				
				integratedEntity.addToTree(newCustomElevation);
				newCustomElevation.solve();
				solution.fireModelEvents();

				return newCustomElevation;
			}
		}
		return null;
	}

	
		
	public static boolean changeOptionsDoCommand(Solution solution, Window parentWindow, boolean usePreviousSettings)
	{
		// Nothing happens on an empty selection; the result is true in every case.
		if (solution.getSelectedEntities().size() > 0)
		{
			PropertyEditor.invoke(solution.getSelectedEntities(), parentWindow, true, usePreviousSettings);
			// If the editor left a product conversion pending, the solution is re-solved, events
			// fired and the flag cleared so the next call does not repeat it.
			if(solution.isNeedToConvertProduct())
			{
				solution.reSolveSolution();
				solution.fireModelEvents();
				solution.setNeedToConvertProduct(false);
			}
		}
		return true;
	}
	
	public static boolean showInformationDoCommand(Solution solution, Component parentComponent){
		
		// Opens the information window only for a non-null solution; always returns true.
		if(solution != null){
			new InformationFrame(solution, parentComponent);
		}
		
	    return true;
	}
	

	public static boolean autoDimensionDoCommand(Solution solution, Collection<AutoDimensionable> autoDimensionablesToDimension, boolean resolve, boolean fireEvents)
	{
		Collection<AutoDimensionable> autoDimensionables;
		
		// A null collection means the selected AutoDimensionables are used.
		if (autoDimensionablesToDimension != null)
		{
			autoDimensionables = autoDimensionablesToDimension;
		}
		else
		{
			autoDimensionables = getSelectedAutoDimensionables(solution);
		}
		
		// The flags are cleared before and after use, so they only live for this call.
		AutoDimensionCommand.drawDimensions.clear();
		int iTrueCount = 0;
		
		// Two or more items count how many have auto-dimension on; zero or one item sets flag 3
		// and leaves the count at 0.
		if (autoDimensionables.size() > 1) {
			for (Iterator<AutoDimensionable> iterator = autoDimensionables.iterator(); iterator.hasNext();) {
				AutoDimensionable autoDimensionable = iterator.next();
				
				if (autoDimensionable.isAutoDimensionOn()) {
					iTrueCount++;
				}									
			}	
		} else {
			AutoDimensionCommand.drawDimensions.set(3);
		}
		// All on sets flag 2, otherwise flag 1: a single item ends with flags 3 and 1 (0 < 1), an
		// empty collection with 3 and 2 (0 equals 0), and three items with two on get flag 1.
		if (iTrueCount == autoDimensionables.size()) {
			AutoDimensionCommand.drawDimensions.set(2);
		} else if (iTrueCount < autoDimensionables.size()) {
			AutoDimensionCommand.drawDimensions.set(1);
		}
		
        for (Iterator<AutoDimensionable> iterator = autoDimensionables.iterator(); iterator.hasNext(); ) {
			AutoDimensionable object = iterator.next();
			
			// Every item receives the same flags and is marked modified.
			object.toggleAutoDimension(AutoDimensionCommand.drawDimensions);
			object.setModified(true);			
		}
		
		AutoDimensionCommand.drawDimensions.clear();
		if (resolve)
		{
			solution.solve();
		}
		if (fireEvents)
		{
			solution.fireModelEvents();
		}
		return true;
	}
	
	private static Collection<AutoDimensionable> getSelectedAutoDimensionables(Solution solution) {
		// Keeps only selected entities that implement AutoDimensionable, in the selection
		// iterator's order.
		List<AutoDimensionable> list = new ArrayList<AutoDimensionable>();
		
		for (Iterator iterator = solution.getSelectedEntityIterator(); iterator.hasNext();) {
            EntityObject element = (EntityObject) iterator.next();
			
			if (element instanceof AutoDimensionable)
			{
				list.add((AutoDimensionable) element);
			}
		}
		
		return list;
	}

	public static void instaADTWall(AecWall aecWall, Solution sol)
	{
	    // Any exception here is printed and not rethrown, so callers get no failure signal.
	    try
	    {
	        ConversionUtilities.getIcePoint(aecWall.getStartPoint());
	        ConversionUtilities.getIcePoint(aecWall.getEndPoint());
	        ConversionUtilities.getIceFloat((float)aecWall.getWidth());
	        
	        // A fresh wrapper Solution receives a clone of the sample arch wall solution.
	        Solution instaSolution = new Solution("InstaADTSolution", "An InstaADT Solution", Solution.typeObjectByName("SolutionType"));
	        
	        Solution armWallSolution = getArchWallSampleSolution();
	        
            // Each ArchWallSet found breadth-first in the clone builds its node from the wall and
            // is marked modified along with its children.
            Enumeration children = armWallSolution.breadthFirstEnumeration();
            
            while (children.hasMoreElements()) {
				EntityObject childEntity = (EntityObject) children.nextElement();
				
				if(childEntity instanceof ArchWallSet)
				{
					ArchWallSet childArchWallSet = (ArchWallSet) childEntity;
					childArchWallSet.createADTNode(aecWall);
                    childArchWallSet.setModified(true);
                    childArchWallSet.setChildrenModified(true);
				}		
			}
            
            // The wall solution goes into the wrapper, which gets snappable bounds and is then
            // merged into sol before a solve and model events.
            instaSolution.addSolution( armWallSolution, true, false, false );
            instaSolution.refreshSnappableBounds();
            sol.addSolution( instaSolution, false, false, false );
            sol.solve();
	        sol.fireModelEvents();
        }
        catch (Exception e)
        {
            System.out.println("Automatically Generated Exception Log(CommandModuleWork.java,1287)[" + e.getClass() + "]: " + e.getMessage());
            e.printStackTrace();
        }
	}

	public static boolean addElevationClusterDoCommand(Solution solution, Point3f planeStart, Point3f planeEnd,
            Point3f clusterPositionPoint, Point3f insertionPoint)
	{
		ArrayList integratedEntities = new ArrayList();
        // Selected transformables qualify if they have an elevation set aspect or ask for a single
        // elevation; with none the method returns false.
        for (Iterator<TransformableEntity> iter = solution.getSelectedEntitiesByClass(TransformableEntity.class, true).iterator(); iter.hasNext(); ) {
			TransformableEntity te = iter.next();
            if (te.findAspect(IceElevationSetAspect.class) != null) {
				integratedEntities.add(te);
				continue;
			}
			if (te.shouldDrawSingleElevation()) {
				integratedEntities.add(te);
			}
		}
		
        if (integratedEntities.isEmpty()) {
			return false;
		}
		
		//	create the cluster elevation
		int clusterId = Render2D.elevationCount + 1;
		ElevationEntity elevationEntity = ElevationUtility.getElevation(-1, clusterId, insertionPoint, solution.getElevationClusterGroup(true), true);
		// A missing or non-cluster elevation makes the command return false.
		if (elevationEntity == null || !(elevationEntity instanceof ElevationClusterEntity)) {
			return false;
		}
		
		ElevationClusterEntity theNewCluster = (ElevationClusterEntity) elevationEntity;			
		theNewCluster.setUserClickedClusterPoint(clusterPositionPoint);
		theNewCluster.setUserClickedPlaneStart(planeStart);
		theNewCluster.setUserClickedPlaneEnd(planeEnd);
		// The cluster is placed in the solution's cluster group, and each qualifying entity
		// records the cluster's unique id in its elevation list.
		solution.getElevationClusterGroup(true).addToTree(theNewCluster);
		
        for (Iterator iter = integratedEntities.iterator(); iter.hasNext(); ) {
			TransformableEntity object = (TransformableEntity) iter.next();
			object.getElevationList().add(theNewCluster.getUniqueId());
		}
		theNewCluster.solve();
		solution.fireModelEvents();
		return true;
	}

	public static Solution getArchWallSampleSolution()
	{
        // Searches the world solution breadth-first for a Solution described as "Arch Wall
        // Solution", ignoring case, that holds an ArchWallSet anywhere below it; returns a clone
        // of the first match, or null.
        for (Iterator i = new EnumerationIterator(Solution.getWorldSolution().breadthFirstEnumeration()); i.hasNext(); ) {
            Object object = i.next();
			
			if(object instanceof Solution)
			{
				Solution solution = (Solution) object;
				
				if(solution.getDescription().equalsIgnoreCase("Arch Wall Solution"))
				{
					Enumeration solutionChildren = solution.breadthFirstEnumeration();
					Object solutionChild;
                    while (solutionChildren.hasMoreElements()) {
						solutionChild = solutionChildren.nextElement();
						
						if(solutionChild instanceof ArchWallSet)
						{
							Solution copy = (Solution) solution.clone();
							return copy;
						}
	
					}
				}
			}

		}
		return null;
	}
	
    /**
     * Uses no preset id, family 0 and no version.
     */
    public static void addUniqueIdToUUIDable(Solution solution) {
        addUniqueIdToUUIDable(solution, null, 0, null);
    }

    public static void addUniqueIdToUUIDable(Solution solution, UUID uniqueId, int typicalFamily,
            IceVersion typicalVersion) {
        // Runs only when catalog authoring is enabled and the author's rights are not revoked.
        if (IceBoxConfiguration.isCatalogAuthorsEnabledAndAuthorsRightNotRevoked()) {
            String authorsName = IceBoxConfiguration.getName();
            Date datePublished = new Date();
            for (UUIDable entity : solution.getChildrenByClass(UUIDable.class, false, true)) {
                // A null id is generated once and then reused, so all UUIDable children share one
                // UUID, author name and publish date.
                if (uniqueId == null) {
                    uniqueId = UUID.randomUUID();
                }
                entity.initializeTypicalData();
                entity.setTypicalName(solution.getId());
                entity.setDescription(solution.getDescription());
                entity.setUUIDAndAuthorInformation(uniqueId, authorsName, datePublished, typicalFamily, typicalVersion);
                logger.info("CommandModuleWork.addUniqueIdToUUIDable(): added uuid: " + uniqueId
                        + " and author information: " + authorsName + "  " + datePublished + " to " + entity);
            }
        }
    }

    //An entity paired with its cached tree depth.
    private static class EntityDepthCache {
        int depthCache;
        IceEntity entity;

        EntityDepthCache(IceEntity entity) {
            this.entity = entity;
            // Depth is taken once here so sorting does not recompute it per comparison.
            this.depthCache = NodeAspectUtilities.getDepth(entity);
        }
    }

    private static class DepthComparator implements Comparator<EntityDepthCache> {
        @Override
        public int compare(EntityDepthCache edc0, EntityDepthCache edc1) {
            // Reverse subtraction sorts by descending depth: comparing depth 5 with depth 2
            // returns -3, so 5 comes first.
            return edc1.depthCache - edc0.depthCache;
        }
    }

}
