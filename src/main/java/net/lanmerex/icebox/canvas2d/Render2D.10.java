package net.lanmerex.icebox.canvas2d;
import com.dalmedex.icebox.canvas2d.utilities.DrawingSideOffset;
import com.dalmedex.icebox.icecore.aspects.ILineDrawableAspect;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowListener;
import java.awt.geom.Rectangle2D;
import java.awt.print.Printable;
import java.util.Vector;
import javax.swing.JPanel;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;

import net.lanmerex.IceApp;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icebox.ice2dViewer.Ice2dPanel;
import net.lanmerex.icelib.constants.CursorConstants;
import net.lanmerex.icelib.events.DataModelListener;
import net.lanmerex.icelib.events.LayerPropertiesListener;
import net.lanmerex.icelib.events.SelectionListener;
import net.lanmerex.icelib.events.StatusGuiInterface;
import net.lanmerex.icelib.generic.GenericFramelessPanel;
import net.lanmerex.icelib.generic.GenericPanel;
import net.lanmerex.icelib.main.ArcEntity;
import net.lanmerex.icelib.main.DimensionEntity;
import net.lanmerex.icelib.main.ElevationEntity;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.ILine;
import net.lanmerex.icelib.main.ILinePaintable;
import net.lanmerex.icelib.main.PolyILine;
import net.lanmerex.icelib.main.PolyILinePaintable;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.commandmodules.CommandModuleStateListener;
import net.lanmerex.icelib.ui.userpreferences.PropertyChangedListener;
import net.lanmerex.utilities.IceOptionPane;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.MeasurementUtility;
import net.dalmedex.icecore.basemodule.baseclasses.BasicILine;
import net.dalmedex.icecore.basemodule.baseclasses.panels.BasicTile;
import net.dalmedex.icecore.basemodule.interfaces.ILineInterface;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Selectable;
import net.dalmedex.icecore.basemodule.util.Direction;
import net.dalmedex.industry.walls.AbstractSubWall;

public class Render2D
	extends JPanel
	implements
		DataModelListener,

		CursorConstants,
		WindowListener,
		Printable,
		Render2DInterface,
		ComponentListener, 
		SelectionListener,
		CommandModuleStateListener,
		PropertyChangedListener,
		StatusGuiInterface,
        LayerPropertiesListener
{
	// Data Members

	public static float gridSpace = 12*4;

	/**
	 * Minimum world distance a drag must cover before it acts; 0 means any movement.
	 */
	private float rate = 0.0F;

	private int tool = 0;

	/** The 'Live' data model */
	private Solution solution;
	private Solution stampableSolution;

	private Ice2DRootNode solution2DNode;

	/**
	 * Starting pan of 25*12 = 300 on each axis.
	 */
	private float panX = 25.0f * 12.0f;
	private float panY = 25.0f * 12.0f;
	private float scale;

	
	private Point3f mousePressedWorld;						// Where the mouse was when the button was pressed.
	private Point3f mouseDraggedPoint = new Point3f();
	private Point3f mouseDraggedWorld;						// The current dragged world coordinates
	private Point3f mousePreviousDragPoint = new Point3f();	// The previous drag point. Used for calculating the difference.
	private Point3f mousePreviousDragWorld = new Point3f();	// The previous drag point. Used for calculating the difference.
	private Point3f mouseReleasedWorld;						// Where the mouse was when the button was released.
	private Point3f cursorWorld = new Point3f();
	private boolean beingDragged = false;
	private boolean canceled = false;


	public static boolean stampingDetail = false;			// Tracks wether or not the user is currently stamping a wall panel detail.
	public static ElevationEntity elevation;

	/**
	 * -2 is both the starting side and the value it is reset to.
	 */
	private int elevationSide = -2;

    private boolean zoomRectangleVisible = false;
    private Rectangle2D.Float zoomRectangle = new Rectangle2D.Float();

	/**
	 * Set by handleDragSelect whenever a drag starts moving something without the move tool having
	 * been chosen.
	 */
	private boolean pseudoMoveStarted = false;	// Set when a drag starts a move of the selection, without the move tool being chosen.

	
	private static Vector<ILine> hackedExtendOrTrimILines;
	
	// Drawing Lines
	private boolean iLineContinuousDrawingMode = false;
	private ILine iLine;
	private ILinePaintable iLineEntity;
	private PolyILine polyLine;
	private DimensionEntity dimensionEntity;
	private Solution tempILineSolution;
	private PolyILinePaintable polyILine;

	private Matrix4f viewMatrix;
	private Vector3d panVector;

	private boolean userCameraMovementLocked = false;		// Track if the user has locked the camera.

	// Mouse Over
	private Selectable mouseOverEntity = null;


	// 2D Rendering Panel
	public static Ice2dPanel ice2dPanel;

	
	/**
	 * Commits a line when its end point is set. When confirm mode is on and confirm returns true,
	 * nothing is added. In every case the SVG re-render is scheduled at the end, even after a
	 * length error.
	 */
	private void handleILineEndPoint()
    {
        boolean ret = false;

        iLine.finalizeAdjustmentLines();

        // Hand the adjusted lines back to their paintables.
        if (hackedExtendOrTrimILines != null)
        {
            ILinePaintable iLinePaintable = null;
            ILine adjILine = null;

            // Walks the list from the end. Only lines whose class snap signature matches the drawn
            // line's (ignoring case) get their data written back; any others are dropped when the
            // list is cleared below.
            for(int index=hackedExtendOrTrimILines.size()-1; index>=0; index--){
                adjILine = hackedExtendOrTrimILines.get(index);

                if (adjILine.getSnappableILine().getClassSnapSignature().equalsIgnoreCase(iLine.getSnappableILine().getClassSnapSignature()))
                {
                    iLinePaintable = (ILinePaintable) adjILine.getILinePaintable();
                    iLinePaintable.setILine(adjILine);
                    ((ILinePaintable) iLinePaintable).setFromILine();
                }
            }

            // Cleared so the adjustments are handed back only once.
            hackedExtendOrTrimILines = null;
        }

        if (IceBoxApp.confirmMode)
        {
            ret = iLine.confirm(iLine.getEndPoint(), ice2dPanel.mainPanel.parentFrame,
                    iLine.isFlipped());
        }

        ILinePaintable ilp = iLine.getILinePaintable();
        // A length must fall within [min + pullback, max], both ends inclusive. Pullback is added
        // only for ILineInterface paintables. For example, min 12 and pullback 2 need a length of
        // at least 14.
        final float minLength = ((TypeableEntity) ilp).getMinDimension();
        final float maxLength = ((TypeableEntity) ilp).getMaxDimension();
        float length = MathUtilities.calculateLength(iLine.getEndPoint(), iLine.getStartPoint());

        if (!ret)
        {
            float adjustedMinLength = minLength;

            if (ilp instanceof ILineInterface)
            {
                adjustedMinLength += ((ILineInterface) ilp).getStartAndEndPullBack();
            }

            if (length >= adjustedMinLength && length <= maxLength)
            {
                final boolean autoFlipped = iLine.isFlipped();

                if(autoFlipped && iLineEntity instanceof ILineInterface)
                    ((ILineInterface)iLineEntity).setPreferredAutoFixAnchor(Direction.End);

                if(iLineEntity instanceof ILineInterface){
                    ((ILineInterface)iLineEntity).setWantsToBeAutoFixAnchor(true);
                }

                final ILineDrawableAspect ilda = iLineEntity.findAspect(ILineDrawableAspect.class);
                if(ilda != null)
                    ilda.validateIndicatorsForDrawnOffset(iLine.getDrawableOffset());

                // The user flip and the drawing offset are read before finalizeFlip so that, in
                // continuous mode, the next line can get them back.
                boolean userFlipped = iLine.userFlipped();
                DrawingSideOffset leftOrRightOffset = iLine.getDrawableOffset();
                iLine.finalizeFlip();

                // Set the data back in the ilinePaintable entity.
                ((ILinePaintable) iLineEntity).setFromILine();

				boolean deleteDetail = true;
                if (iLineEntity instanceof BasicILine)
                {
                    BasicILine basicILine = ((BasicILine) iLineEntity);
                    basicILine.makeAllSegmentsWantToBeOnModule();
                }

                // The entity goes into the temporary solution first. Snapping is then worked out
                // against the live solution, and only while the global snap state is on.
                tempILineSolution.addEntity((EntityObject) iLineEntity, deleteDetail);

                if (iLine != null)
                {
                    if (iLine.isSnapping())
                    {
                        tempILineSolution.setSnapping(true);
                    }
                }

                if (IceBoxMainPanel.snapState == true)
                {
                    tempILineSolution.calculateSnap(solution);
                }

                if (iLine != null)
                {
                    ILinePaintable ilinePaintable = (ILinePaintable) iLine.getILinePaintable();

                    if (ilinePaintable != null)
                    {
                        getCommandModule()
                            .executeAddSolutionCommand(
                                ice2dPanel.mainPanel,
                                tempILineSolution,
                                new Point3f(0.0f, 0.0f, 0.0f)
                            );

                        ILineDrawUtility.handleILineMerge(iLine, ice2dPanel.getMainPanel());
                        
                        // Read after the merge. Passing true when the line was flipped by either
                        // the user or auto-flip lets the helper pick the end that continuous
                        // drawing starts from.
                        Point3f nextPoint = ILineDrawUtility.getPreviousEndPoint(iLine, autoFlipped || userFlipped);

                        // Calls setStampableSolution again with the same stampable solution and
                        // false, right after the add command.
                        setStampableSolution(stampableSolution, false);

                        /*
                         * The line has been added and merged. In continuous mode
                         * the next line starts where this one ended.
                         */
								
                        if (iLineContinuousDrawingMode && nextPoint != null)
                        {
                        	// Start and end share one point, so the next line has zero length
                        	// until the mouse moves.
                        	iLine.setStartPoint(nextPoint);
                        	iLine.setEndPoint(nextPoint);

                        	iLine.setMoving(true);
                        	iLine.realTimeSolveILinePaintable(false);

                        	// Applies the previous line's user flip again to the new line.
                        	if (userFlipped) iLine.cycleActiveLineSide();
                        	
                        	if (leftOrRightOffset != null) iLine.setCurrentDrawingOffset(leftOrRightOffset);

                        	iLine.calculateSnap(solution, IceBoxMainPanel.snapState, true, IceBoxMainPanel.orthoState, 
                        			false, IceBoxMainPanel.gridState,
                        			Render2D.gridSpace, false, true, false, viewMatrix.getScale());
                        }
                    }
                }
            }
            else
            {
                String possibleError = "";

                if(length<adjustedMinLength){
                    possibleError += "\n\tThe minimum length is " + adjustedMinLength + "\".  Length of " + length + "\" is too short.";
                } else if(length>maxLength){
                    possibleError += "\n\tThe maximum length is " + maxLength + "\".  Length of " + length + "\" is too long.";
                }

                IceOptionPane.showMessageDialog(IceApp.getAAppFrame(), possibleError, "Try Again",
                    0);
            }
        }
        solution2DNode.scheduleSVGReRender(getStampRenderTransform());
    } // handle end point


	/**
	 * The start point handle has been released after dragging. If the confirmation
	 * asks for it, the start point is set back to the pressed point.
	 */
	private void handleReleasedModifyILineStartPoint() {
		iLine.setStartGrip(false);
        boolean ret = false;

        if (IceBoxApp.confirmMode)
        {
            ret = iLine.confirm(iLine.getStartPoint(), ice2dPanel.mainPanel.parentFrame, true);
        }

        if (ret)
        {
            // Puts the start back at a copy of the pressed point. Unlike the end point revert,
            // this one does not call setMoving.
            iLine.setStartPoint(new Point3f(mousePressedWorld));
        }
        else
        {
        	handleReleasedModifyILine();
        }
	}

	private void handleReleasedModifyILineEndPoint() {
        boolean ret = false;
        if (IceBoxApp.confirmMode)
        {
            ret = iLine.confirm(iLine.getEndPoint(), ice2dPanel.mainPanel.parentFrame, false);
        }
        if (ret){
            iLine.setEndPoint(new Point3f(mousePressedWorld));
            iLine.setMoving(true);
        }else{
        	handleReleasedModifyILine();
        }
	}


	/** A handle has been released after dragging. Commit the modified iLine. */
	private void handleReleasedModifyILine(){
        iLine.finalizeAdjustmentLines();

        // Hand the adjusted lines back to their paintables.
        if (hackedExtendOrTrimILines != null)
        {
            ILinePaintable iLinePaintable = null;
            ILine adjILine = null;

            for(int index=hackedExtendOrTrimILines.size()-1; index>=0; index--){
                adjILine = hackedExtendOrTrimILines.get(index);

                if (adjILine.getSnappableILine().getClassSnapSignature().equalsIgnoreCase(iLine.getSnappableILine().getClassSnapSignature()))
                {
                    iLinePaintable = (ILinePaintable) adjILine.getILinePaintable();
                    iLinePaintable.setILine(adjILine);
                    ((ILinePaintable) iLinePaintable).setFromILine();
                }
            }

            hackedExtendOrTrimILines = null;
        }

        // After the modify command runs, the active line goes back to AID_C and the reference is
        // dropped, so the next drag picks its own line.
        getCommandModule().executeModifyILineCommand(solution, iLine);

        iLine.setActiveLine(ILine.AID_C);
        iLine = null;
        solution2DNode.scheduleSVGReRender(getStampRenderTransform());
	}
	

	/**
	 * This is when the Zoom Rectangle is drawn on the screen.
	 */
	private void handlePressedZoomSelect(){
		
        zoomRectangleVisible = true;
        // Starts as a zero-size box at the pressed point. setFrameFromDiagonal puts the corners in
        // order, so a drag in any direction gives a valid box.
        zoomRectangle.setFrame(mousePressedWorld.x, mousePressedWorld.y, 0, 0);
	}

	private void handleDraggedZoomSelect(){
		zoomRectangle.setFrameFromDiagonal(mousePressedWorld.x, mousePressedWorld.y, mouseDraggedWorld.x, mouseDraggedWorld.y);
		repaint();
	}

	/**
	 * Sets the scale from the box before clearing it, because clearing resets the box to zero
	 * size.
	 */
	private void handleReleasedZoomSelect(){
    	setScaleFromBox(zoomRectangle);
    	zoomRectangle.setFrame(0, 0, 0, 0);
        zoomRectangleVisible = false;
	}

	/**
	 * Does nothing while the camera is locked. Pan is updated before scaling, so the scale applies
	 * to the new view.
	 */
	public void handlePressedZoomIn(){
        if (!userCameraMovementLocked)
        {
        	updatedPan();
            // Zoom in (×1.1) and zoom out (×0.9) are not inverses. Doing one then the other leaves
            // the scale at 0.99 of what it was.
            setScale(scale * 1.1f);
            calcViewTransform();
            repaint();
        }
	}


	public void handlePressedZoomOut(){
        if (!userCameraMovementLocked)
        {
        	updatedPan();
            setScale(scale * 0.9f);
            calcViewTransform();
            repaint();
        }
	}
	
	/**
	 * Adds the screen delta since the last recorded drag point to the pan vector, then records the
	 * current point. Example: previous (100,40) and dragged (110,50) add (10,10). Calling it again
	 * with no new drag adds zero. panX and panY end up holding only this delta.
	 */
	private void updatedPan() {
        double screenDragX;
        double screenDragY;
        screenDragX = mouseDraggedPoint.x - mousePreviousDragPoint.x;
        screenDragY = mouseDraggedPoint.y - mousePreviousDragPoint.y;
        panX = (float) screenDragX;
        panY = (float) screenDragY;
        setPanVector(panVector.x + panX, panVector.y + panY);

        mousePreviousDragPoint.x = mouseDraggedPoint.x;
        mousePreviousDragPoint.y = mouseDraggedPoint.y;
	}
	
	
	/**
	 * An elevation is added only when something is selected. Detail stamping, the tool and the
	 * side are reset whatever happens; -2 is the side's starting value.
	 */
	private void handlePressedElevation(){
		if(solution.getSelectedEntities().size() > 0){
			getCommandModule().executeAddElevationCommand(ice2dPanel.mainPanel, elevationSide, mousePressedWorld);
			// Unselect the currently selected entity.
	        stampableSolution.unSelectAll();
		}
		
		stampingDetail = false;

        resetTool();
        elevationSide = -2;
        
        if (elevation != null){
        	elevation.calculateSnap(solution, IceBoxMainPanel.snapState);
        }
	}
	
	/**
	 * The pressed point is added twice. The second copy is the one that later drags and releases
	 * move through setPoint(1).
	 */
	private void handlePressedPLine(){
		if (polyILine != null){
			polyILine.addPoint(mousePressedWorld);
			polyILine.getPLine().calculateSnap(solution, IceBoxMainPanel.snapState);
			polyILine.addPoint(mousePressedWorld);
			polyILine.getPLine().calculateSnap(solution, IceBoxMainPanel.snapState);
			setTool(20);
		}
	}

	/** The pressed point for an angular dimension has been pressed/set. Add other needed points.*/
	private void handlePressedAngle(){
		if (polyILine != null) {
			int oldTool = getTool();
			if(oldTool == 34 || oldTool == 36){
    			polyILine.addPoint(mousePressedWorld);
    			polyILine.addPoint(mousePressedWorld);

    			if (oldTool == 34) {
    				setTool(35);
    			} else if (oldTool == 36) {
    				setTool(37);
    			}
			}
			
			polyILine.getPLine().calculateSnap(solution, IceBoxMainPanel.snapState);

		}
	}
	
    private void handlePressedEndPLine(){
    	polyILine.setPoint(1, cursorWorld);
    	polyILine.getPLine().calculateSnap(solution, IceBoxMainPanel.snapState);
    }
    

	private void handleDraggedPLine() {
		polyILine.setPoint(1, mouseDraggedWorld);
		polyILine.getPLine().calculateSnap(solution, IceBoxMainPanel.snapState);
    }



	private void handleDraggedPointAngle() {
		if (polyILine != null) {
			int oldTool  = getTool();
			if(oldTool == 35 || oldTool == 37){
	    		if (oldTool == 35) {
	    			polyILine.setPoint(1, mouseDraggedWorld);
	    		}else if (oldTool == 37) {
	    			polyILine.setPoint(3, mouseDraggedWorld);
	    		}
			}
			polyILine.getPLine().calculateSnap(solution, IceBoxMainPanel.snapState);
		}
	}


    /** The user has released the mouse button while drawing a poly line ...*/
	private void handleReleasedPLine(MouseEvent e) {
		if (polyILine != null) {
			if (getTool() == 20) {
				/* Released on the pressed point: no second point yet. */
			    if (MathUtilities.isSamePoint(mouseReleasedWorld, mousePressedWorld, 5.0f)) {
			    	setTool(29);
			    } else {
			    	polyILine.setPoint(1, mouseReleasedWorld);
			    	polyILine.getPLine().calculateSnap(solution, IceBoxMainPanel.snapState);
			    	polyILine.addPoint(mousePressedWorld);
			    	polyILine.getPLine().calculateSnap(solution, IceBoxMainPanel.snapState);
			    	setTool(21);
			    }
		    } else if (getTool() == 21) {
		        // draw an arc ...
		    	if (polyILine instanceof ArcEntity) {
		    		// Holding Shift on release makes the arc draw negative; otherwise it draws
		    		// positive.
		    		if (e.isShiftDown())((ArcEntity) polyILine).setDrawPositive(false);
		    		else ((ArcEntity) polyILine).setDrawPositive(true);
		    	}
		    	// The third point follows the cursor, not the release point.
		    	polyILine.setPoint(2, cursorWorld);
		    }else if(getTool() == 29){
			    polyILine.setPoint(1, mouseReleasedWorld);
			    polyILine.getPLine().calculateSnap(solution, IceBoxMainPanel.snapState);
			    polyILine.addPoint(mouseReleasedWorld);
			    polyILine.getPLine().calculateSnap(solution, IceBoxMainPanel.snapState);
			    setTool(21);
		    }
		}
	}


	/**
	 * The user has released the mouse button while drawing an angular section of a poly line.
	 * @param e - The source mouse event.
	 */
	private void handleReleasedAngle(MouseEvent e) {
	
		if (polyILine != null) {
			int oldTool = getTool();
		    if (oldTool == 35 || oldTool == 37) { 
		        if (oldTool == 35) { 
		            // A release within 5 units of point 0 leaves tool 35 active, so the first leg
		            // is never zero length.
		            if (!MathUtilities.isSamePoint(mouseReleasedWorld, polyILine.getPoint(0), 5.0f)) {
		            	polyILine.setPoint(1, mouseReleasedWorld); 
		            	setTool(36); 
		            }
		        } else if (oldTool == 37) { 
		            if (MathUtilities.isSamePoint(mouseReleasedWorld, polyILine.getPoint(2), 5.0f)) {
                    } else {
                        // Runs only when exactly four points exist. After this step there are five
                        // points, or six if a swapped point is returned.
                        if (polyILine.getPointCount() == 4) {
                            polyILine.setPoint(3, mouseReleasedWorld);

                            // make sure the start and end points will give an acute angle, if not
                            // switch''em
                            Point3f p3 =
                                MathUtilities.arrangePointsForAngularDimensions(
                                    polyILine.getPoint(0), polyILine.getPoint(1),
                                    polyILine.getPoint(2), polyILine.getPoint(3));

                            if (p3 != null) {
                                polyILine.addPoint(p3);
                            }

                            polyILine.addPoint(mouseReleasedWorld);
                            polyILine.getPLine().calculateSnap(solution, IceBoxMainPanel.snapState);
		            		setTool(38);
                            // Computed but never read.
                            int index = 1 * polyILine.getPointCount();
                        }
                    }
		        }
		    } else if (oldTool == 38) {
		        // With six points, move the last point into place and drop the extra one.
		        if (polyILine.getPointCount() == 6) {
		            // With six points, point 5 is copied over point 4 and the last point is
		            // removed, which leaves five.
		            polyILine.setPoint(4, polyILine.getPoint(5));
		            polyILine.getPLine().removeLastPoint();
		        }
	            polyILine.getPLine().calculateSnap(solution, IceBoxMainPanel.snapState);
    		} else if (oldTool == 21) {
    			if (polyILine instanceof ArcEntity) {
    				if (e.isShiftDown()) ((ArcEntity) polyILine).setDrawPositive(false);
    				else ((ArcEntity) polyILine).setDrawPositive(true);
    			}
    			polyILine.setPoint(2, cursorWorld);
    		} else if(oldTool == 29){
    		    polyILine.setPoint(1, mouseReleasedWorld);
    		    polyILine.getPLine().calculateSnap(solution, IceBoxMainPanel.snapState);
    		    polyILine.addPoint(mouseReleasedWorld);
    		    polyILine.getPLine().calculateSnap(solution, IceBoxMainPanel.snapState);
    		    setTool(21);
    		}
		}
	}


	/** Start the measure Tool ..*/
	private void handlePressedMeasureTool(){
		// Reuses any existing iLine. Snap is recomputed after each point is set, so both ends
		// snap.
		if(iLine == null)
    		iLine = new ILine(true);
		iLine.setMeasureTool(true);
    	iLine.setStartPoint(mousePressedWorld);
    	iLine.calculateSnap(solution, IceBoxMainPanel.snapState, IceBoxMainPanel.orthoState, false, IceBoxMainPanel.gridState, false, Render2D.gridSpace, true, false, false, viewMatrix.getScale());
    	iLine.setEndPoint(mousePressedWorld);
    	iLine.calculateSnap(solution, IceBoxMainPanel.snapState, IceBoxMainPanel.orthoState, false, IceBoxMainPanel.gridState, false, Render2D.gridSpace, true, false, false, viewMatrix.getScale());
	}

	
	/** Draw the Measure Tool */
	private void handleDraggedMeasureTool(){
    	iLine.setEndPoint(mouseDraggedWorld);
    	iLine.calculateSnap(solution, IceBoxMainPanel.snapState, IceBoxMainPanel.orthoState, false, IceBoxMainPanel.gridState, false, Render2D.gridSpace, true, false, false, viewMatrix.getScale());
	}
	
	
	/** Show the distance when the mouse button is released.*/
	private void handleReleasedMeasureTool(){
    	iLine.setEndPoint(mouseReleasedWorld);
    	iLine.calculateSnap(solution, IceBoxMainPanel.snapState, IceBoxMainPanel.orthoState, false, IceBoxMainPanel.gridState, false, Render2D.gridSpace, true, false, false, viewMatrix.getScale());

        // The distance shows only in confirm state. The measure line is always cleared afterwards.
        if (IceBoxMainPanel.confirmState)
        {
            IceOptionPane.showMessageDialog(this, "Distance is: " +
                MeasurementUtility.parseUnitToString(
                    iLine.getLength()), "Distance",
                1);
        }
    	
    	iLine.setMeasureTool(false);
        iLine = null;
	}


	/**
	 * Starts a drag for whatever is beneath the pressed mouse point, or a box
	 * select when nothing is there.
	 */
	private void handleDragSelect() {
	    if (!canceled && mouseOverEntity == null) {
	        handleBoxSelect();
	    }

	    // Make certain that there is a minimum distance needed for a drag to happen.
	    if (!canceled && mousePressedWorld.distance(mouseDraggedWorld) > rate && mouseOverEntity != null) {
	        // Set the tools
	        if (mouseOverEntity instanceof DimensionEntity) {
	        	dimensionEntity = (DimensionEntity) mouseOverEntity;
	            polyLine = dimensionEntity.getPLine();
	        	
	            if (beingDragged) {
	                if (dimensionEntity.startContains(mousePressedWorld)) {
	                    // beginDragStartEndPoint runs only when switching into tool 26 or 27, not
	                    // again on every drag event that stays in that tool.
	                    if(getTool() != 26)
	                        dimensionEntity.beginDragStartEndPoint();
	                    setTool(26);
	                } else if (dimensionEntity.endContains(mousePressedWorld)) {
	                    if(getTool() != 27)
	                        dimensionEntity.beginDragStartEndPoint();
	                    setTool(27); // Dragging end point
	                } else if (dimensionEntity.cornerContains(mousePressedWorld)) {
	                    setTool(28);    // Dragging middle
	                } else {
	                    setTool(3);
	                    pseudoMoveStarted = true;
	                }
	            } else {
	                // Without an active drag, tool 0 is set.
	                setTool(0);
	            }
	        } else if (mouseOverEntity instanceof BasicTile) {
	            // A drag on a tile moves its elevation. The tile is deselected and the elevation
	            // selected in its place.
	            elevation = ((BasicTile) mouseOverEntity).getElevation();
	             if (elevation != null) {
            		 mouseOverEntity.setSelected(false);
            		 elevation.setSelected(true, solution);
            		 setTool(3);
            		 pseudoMoveStarted = true;
	             }
			} else if (!(mouseOverEntity instanceof GenericFramelessPanel) && mouseOverEntity instanceof GenericPanel) {
				// Allow a move on the elevation portion of the panel.
				elevation = ((GenericPanel) mouseOverEntity).getElevation();
				if (elevation != null) {
						elevation.setSelected(true, solution);
						setTool(3);
						pseudoMoveStarted = true;
				}
			} else if (mouseOverEntity instanceof ElevationEntity) {
				elevation = (ElevationEntity) mouseOverEntity;
					setTool(3);
					// Seeds the previous drag point, so the first move delta is measured from the
					// press.
					mousePreviousDragWorld.set(mousePressedWorld);
					pseudoMoveStarted = true;
			} else {
	            if (mouseOverEntity instanceof EntityObject) {
	                iLineEntity = ((EntityObject) mouseOverEntity).getILineToResize(mousePressedWorld);
	            } else {
	                iLineEntity = null;
	            }

	            if (iLineEntity != null) {
	                iLine = iLineEntity.getILine();
	                iLine.setOldRotation();

	                if (beingDragged) {
	                    if (iLine.isDragStartPoint(mousePressedWorld)) {
	                        // Dragging the start point.
	                        AbstractSubWall.setResizeAction(false);
	                        setTool(8);
	                        iLine.setActiveLine(ILine.AID_C);
	                        iLine.setFromILinePaintable(); // Sets the ILine defining data from the iLinePaintable data.
	                        // The start coordinates are copied into the old point one by one, so
	                        // it keeps a snapshot as the start later moves.
	                        iLine.getOldPoint().x = iLine.getStartPoint().x;
	                        iLine.getOldPoint().y = iLine.getStartPoint().y;
	                        iLine.getOldPoint().z = iLine.getStartPoint().z;
	                    } else if (iLine.isDragEndPoint(mousePressedWorld)) {
	                        // Dragging the end point.
	                        AbstractSubWall.setResizeAction(true);
	                        setTool(9);
	                        iLine.setActiveLine(ILine.AID_C);
	                        iLine.setFromILinePaintable(); // Sets the ILine defining data from the iLinePaintable data.
	                        iLine.getOldPoint().x = iLine.getEndPoint().x;
	                        iLine.getOldPoint().y = iLine.getEndPoint().y;
	                        iLine.getOldPoint().z = iLine.getEndPoint().z;
	                    } else {
	                        setTool(3);
	                        // A press on the body rather than an end moves the selection, so the
	                        // line reference is dropped and no resize takes place.
	                        iLine = null;
	                        mousePreviousDragWorld.set(mousePressedWorld);
	                        pseudoMoveStarted = true;
	                    }
	                } else {
	                    setTool(0);
	                }
	            } else {
	            	// Move the whole selection group.
	                setTool(3);
	                mousePreviousDragWorld.set(mousePressedWorld);
	
	                pseudoMoveStarted = true;
	            }
	        }
	    }
	}

}
