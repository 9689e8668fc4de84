package net.lanmerex.icebox.canvas2d;
import java.awt.BorderLayout;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowListener;
import java.awt.geom.Rectangle2D;
import java.awt.print.Printable;
import java.util.Iterator;
import java.util.Vector;

import javax.media.j3d.Transform3D;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.vecmath.Point3f;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.IceBoxConstants;
import net.lanmerex.icebox.canvas2d.grips.Ice2DGrip;
import net.lanmerex.icebox.ice2dViewer.Ice2dPanel;
import net.lanmerex.icelib.constants.CursorConstants;
import net.lanmerex.icelib.events.DataModelListener;
import net.lanmerex.icelib.events.LayerPropertiesListener;
import net.lanmerex.icelib.events.Render2DEventListener;
import net.lanmerex.icelib.events.SelectionListener;
import net.lanmerex.icelib.events.StatusGuiInterface;
import net.lanmerex.icelib.main.DrawMode;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.SolutionSet;
import net.lanmerex.icelib.main.commandmodules.CommandModuleStateListener;
import net.lanmerex.icelib.main.snapping.SnapSetEntity;
import net.lanmerex.icelib.ui.EqualizeSegmentsDialog;
import net.lanmerex.icelib.ui.userpreferences.PropertyChangedListener;
import net.lanmerex.utilities.EnumerationIterator;
import net.lanmerex.utilities.IceOptionPane;
import net.dalmedex.icebox.palette.ui.Ice2dProductPalette;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Selectable;
import net.dalmedex.industry.walls.AbstractIntersection;
import net.dalmedex.industry.walls.AbstractIntersectionArm;
import net.dalmedex.industry.walls.AbstractSubWall;
import net.dalmedex.industry.walls.AbstractWallSegment;
import net.dalmedex.industry.walls.AbstractWallSet;
import org.openmali.spatial.bodies.Plane;

/**
 * Swing panel for the 2D view. It maps screen points to the world XY plane and relays mouse, key,
 * paint and cancel events to registered Render2DEventListeners.
 */
public class Render2D extends JPanel
			implements DataModelListener, CursorConstants, WindowListener, Printable, Render2DInterface,
				ComponentListener, SelectionListener, CommandModuleStateListener, PropertyChangedListener, StatusGuiInterface, LayerPropertiesListener
{
	private Solution solution;

	// solution whose insertion types decide the enabled draw modes
	private Solution stampableSolution;

	/**
	 * Static, so it is shared by every Render2D instance.
	 */
	public static Solution snappableSolution;

	private Ice2DRootNode solution2DNode;

	// cursor screen coordinate
	private Point cursorPoint = new Point();
	// cursor real world coordinate on x,y plane
	private Point3f cursorWorld = new Point3f();

	private boolean iLineContinuousDrawingMode = false, // if true then user can draw multiple connected lines
                 iLineDragDrawingMode = false;//true when user draw lines using drag

	// world to screen transform
	private Transform3D viewTransform;

	// the selection entity we found our mouse over; null if none
	private Selectable mouseOverEntity = null;

	// Reference back to our parent container for this canvas
	public static Ice2dPanel ice2dPanel;

	/**
	 * This is the plane z = 0 with normal (0,0,1). Screen points are projected onto it to get
	 * world coordinates.
	 */
	public static Plane worldXYPlane = new Plane(0.0f, 0.0f, 1.0f, 0.0f);

	/**
	 * Set by handleMouseOverControllers; mouse drags go to this grip while it is non-null.
	 */
	private Ice2DGrip activeController = null; 	// Feed mouse dragged events to this controller if a local member!

	private SolutionSet currentSampleSolutionSet;

	/**
	 * Raw Vector; every entry is cast to Render2DEventListener when events are fired.
	 */
	private Vector eventListeners = new Vector();

    // visual, 2d render events
    private void fireMousePressedEvents(Point3f worldPoint, MouseEvent e)
    {
    	try
    	{
	    	// A single try wraps the whole loop in every fire method. An exception from one
	    	// listener is logged and not rethrown, and the remaining listeners do not receive that
	    	// event.
	    	for(Object listener : eventListeners)
	    	{
	    		Render2DEventListener tempEventListener = (Render2DEventListener)listener;
	    		tempEventListener.mousePressed(worldPoint, e);
	    	}
    	}
    	catch(Exception e2)
    	{
    		 System.out.println("Automatically Generated Exception Log(Render2D.java,9937)[" + e2.getClass() + "]: " + e2.getMessage());
             e2.printStackTrace();
    	}
    }

    public void fireMousePressedEvents(MouseEvent e)
    {
    	// The screen x,y with z 0 is projected onto the world XY plane before the listeners see
    	// it.
    	Point3f worldPoint = new Point3f(e.getX(), e.getY(), 0.0f);
        worldPoint = getRayIntersectionToPlane( worldPoint.x, worldPoint.y, worldPoint.z, worldXYPlane, true );
    	fireMousePressedEvents(worldPoint, e);
    }

    private void fireConfirmMoveEvents(Point3f worldPoint)
    {
    	try
    	{
	    	for(Object listener : eventListeners)
	    	{
	    		Render2DEventListener tempEventListener = (Render2DEventListener)listener;
	    		tempEventListener.confirmMove(worldPoint);
	    	}
    	}
    	catch(Exception e)
    	{
    		 System.out.println("Automatically Generated Exception Log(Render2D.java,9937)[" + e.getClass() + "]: " + e.getMessage());
             e.printStackTrace();
    	}
    }

    private void fireDeleteEvents()
    {
    	try
    	{
	    	for(Object listener : eventListeners)
	    	{
	    		Render2DEventListener tempEventListener = (Render2DEventListener)listener;
	    		tempEventListener.delete();
	    	}
    	}
    	catch(Exception e)
    	{
    		 System.out.println("Automatically Generated Exception Log(Render2D.java,9937)[" + e.getClass() + "]: " + e.getMessage());
             e.printStackTrace();
    	}
    }

    private void fireBoxSelectReleaseEvents(MouseEvent e, Rectangle2D rect2d)
    {
    	try
    	{
	    	for(Object listener : eventListeners)
	    	{
	    		Render2DEventListener tempEventListener = (Render2DEventListener)listener;
	    		tempEventListener.boxSelectReleased(e, rect2d);
	    	}
    	}
    	catch(Exception e2)
    	{
    		 System.out.println("Automatically Generated Exception Log(Render2D.java,9937)[" + e2.getClass() + "]: " + e2.getMessage());
             e2.printStackTrace();
    	}
    }

    public void fireMouseDraggedEvents(MouseEvent e)
    {
    	try
    	{
	    	for(Object listener : eventListeners)
	    	{
	    		Render2DEventListener tempEventListener = (Render2DEventListener)listener;
	    		tempEventListener.mouseDragged(e);
	    	}
    	}
    	catch(Exception e2)
    	{
    		 System.out.println("Automatically Generated Exception Log(Render2D.java,9937)[" + e2.getClass() + "]: " + e2.getMessage());
             e2.printStackTrace();
    	}
    }

    public void fireMouseMovedEvents(MouseEvent e)
    {
        Point screenPoint = e.getPoint();
        Point3f worldPoint = getRayIntersectionToPlane( screenPoint.x, screenPoint.y, 0.0f, worldXYPlane, true );
    	fireMouseMovedEvents(worldPoint, e);
    }

    private void fireMouseMovedEvents(Point3f worldPoint, MouseEvent e)
    {
    	try
    	{
	    	for(Object listener : eventListeners)
	    	{
	    		Render2DEventListener tempEventListener = (Render2DEventListener)listener;
	    		tempEventListener.mouseMoved(worldPoint, e);
	    	}
    	}
    	catch(Exception e2)
    	{
    		 System.out.println("Automatically Generated Exception Log(Render2D.java,9937)[" + e2.getClass() + "]: " + e2.getMessage());
             e2.printStackTrace();
    	}
    }

    private void fireKeyPressedHeightChangeEvents(boolean isPageUp)
    {
    	try
    	{
	    	for(Object listener : eventListeners)
	    	{
	    		Render2DEventListener tempEventListener = (Render2DEventListener)listener;
	    		tempEventListener.handleKeyPressedHeightChange(isPageUp);
	    	}
    	}
    	catch(Exception e)
    	{
    		 System.out.println("Automatically Generated Exception Log(Render2D.java,9937)[" + e.getClass() + "]: " + e.getMessage());
             e.printStackTrace();
    	}
    }

    private void firePaintComponentEvents(Point3f worldPoint, Graphics2D g2, Transform3D viewTransform)
    {
    	try
    	{
	    	for(Object listener : eventListeners)
	    	{
	    		Render2DEventListener tempEventListener = (Render2DEventListener)listener;
	    		tempEventListener.paintComponent(worldPoint, g2, viewTransform);
	    	}
    	}
    	catch(Exception e2)
    	{
    		 System.out.println("Automatically Generated Exception Log(Render2D.java,9952)[" + e2.getClass() + "]: " + e2.getMessage());
             e2.printStackTrace();
    	}
    }

    private void fireCanceledEvents()
    {
    	try
    	{
	    	for(Object listener : eventListeners)
	    	{
	    		Render2DEventListener tempEventListener = (Render2DEventListener)listener;
	    		tempEventListener.actionCanceled();
	    	}
    	}
    	catch(Exception e)
    	{
    		 System.out.println("Automatically Generated Exception Log(Render2D.java,9967)[" + e.getClass() + "]: " + e.getMessage());
             e.printStackTrace();
    	}
    }

    public void addEventListener(Render2DEventListener e)
    {
    	// Duplicates are ignored (by equals), so each listener gets one call per event.
    	if(!eventListeners.contains(e))
    	{
    		eventListeners.add(e);
    	}
    }

    public void removeEventListener(Render2DEventListener e)
    {
    	eventListeners.remove(e);
    }

    public Transform3D getViewTransform()
	{
		return viewTransform;
	}

	public void enableHiddenWorksurfaceSideSnapToPanel()
	{
		if ( (snappableSolution != null) && IceBoxApp.ALLOW_HIDDEN_WORKSURFACE_SIDE_SNAP_TO_PANEL)
		{
			if (IceBoxApp.SNAPSET_DEBUG) {}

			// Every snap set entity is enabled before a single snap recalculation against the
			// current solution.
			Iterator ssesEnum = snappableSolution.getAllSnapSetEntities().iterator();
			SnapSetEntity sse;
			while (ssesEnum.hasNext())
			{
				sse = (SnapSetEntity) ssesEnum.next();
				sse.enableWorksurfaceSideSnapToPanel();
			}
			snappableSolution.calculateSnap(solution);
			repaint();
		}
	}

	public void nextBetterSnap()
	{
		// allow the user to make non-destructive adjustments to an interactive snap
		// and then re-set the snap after this adjustment
		if ( (snappableSolution != null) && IceBoxApp.ALLOW_USER_ENHANCED_INTERACTIVE_SNAP)
		{
			// Only the first snap set entity is adjusted.
			SnapSetEntity sse = snappableSolution.getFirstSnapSetEntity();
			if (sse != null)
			{
				// Repeated calls cycle through the rules. While snapping, the best rule is dropped
				// so the next recalculation picks another one. Once nothing snaps, all rules are
				// re-enabled.
				if ( sse.isSnapping() )
				{
					// deactivate the best rule, then recalc
					sse.setBestRuleDeactive();
					if (IceBoxApp.SNAPSET_DEBUG) {}
				}
				else
				{
					// activate all rules, then recalc
					sse.setAllRulesActive(true);
					if (IceBoxApp.SNAPSET_DEBUG) {}
				}

				snappableSolution.calculateSnap(solution);
				repaint();
			}
		}
	}

    /**
     * handle the case where we selected a controller
     * to bind our drag events onto!
     */
	public void handleMouseOverControllers()
	{
		// Browse & test all 2d controller tree nodes
		if(solution2DNode.tryReadLock()) {
			try {
				Object theObject;
				EnumerationIterator enum2 = new EnumerationIterator(solution2DNode.breadthFirstEnumeration());
				while (enum2.hasNext()) {
					// The first grip touching the cursor in breadth-first order wins. The return
					// skips the null reset below, and the finally block still releases the lock.
					theObject = enum2.next();

					if (theObject instanceof Ice2DGrip) {
						if ( ((Ice2DGrip)theObject).screenTouch(cursorWorld) ) {
							mouseOverEntity = null; // selectable entity no longer under cursor!
							activeController = (Ice2DGrip)theObject; // tell the drag events to pass themselves to us for the selected controller
							return;
						}
					} else if (theObject instanceof Ice2DElevationNode) { // code for 2d mouse-over of dimension lines (fixture elevations)
						Ice2DElevationNode testElevationNode = (Ice2DElevationNode) theObject;
						if ( testElevationNode.screenTouch(cursorWorld) ) {
						}
					}
					// reset the grip mouse-over state of every line
					if (theObject instanceof Ice2DILineNode) {
						( (Ice2DILineNode)theObject ).setStartGripMouseOver(false);
						( (Ice2DILineNode)theObject ).setEndGripMouseOver(false);
					}
				}
			} finally {
				solution2DNode.unlockReadLock();
			}
		}

		activeController = null; // no controller under the mouse
	}

    /**
     * if a 2d controller is under/or was bound to the mouse,
     * pass the event straight into the controller
     **/
    private void handleDraggedController(MouseEvent e, boolean snapADif)
    {
        // Does nothing when no grip was found under the cursor.
        if(activeController!=null)
        {
            activeController.mouseDragged(e, snapADif, cursorWorld);
        }
    }

	private void resetDrawState(DrawMode toolModeToSetTo)
	{
		// Without a stampable solution, only NONE is passed to the palette as enabled.
		DrawMode[] enabledDrawTypes = { DrawMode.NONE };

		if (stampableSolution != null) {
			enabledDrawTypes = stampableSolution.getInsertionTypes();
		}

		resetDrawState(enabledDrawTypes, toolModeToSetTo);
	}

	private void resetDrawState(DrawMode[] enabledDrawTypes, DrawMode toolModeToSetTo)
	{
		// reset the iLine state data
		iLineContinuousDrawingMode = false;
		iLineDragDrawingMode = false;
    	resetEnabledDrawState(enabledDrawTypes);
        setDrawMode(toolModeToSetTo);
	}

	private void resetEnabledDrawState(DrawMode[] enabledDrawTypes)
	{
		Ice2dProductPalette i2dpp = getIce2dPanel().getIce2dProductPalette();

		// The palette may be absent, in which case the enabled types are not shown anywhere.
		if (i2dpp != null)
		{
			i2dpp.reflectEnabledInsertTypeOnProductPanel( enabledDrawTypes );
		}
	}

    public Point getCursorPoint()
    {
        return cursorPoint;
    }

	/**
	 * calculates the screen point of a world point
	 */
    private Point calculatePointOnScreen(Point3f worldCursor)
    {
    	Point3f tempPoint = calculatePoint3fOnScreen(worldCursor);
		// The int casts truncate toward zero, e.g. 12.7 becomes 12 and -0.5 becomes 0.
		return new Point( (int) tempPoint.x , (int) tempPoint.y);
    }

    private Point3f calculatePoint3fOnScreen(Point3f worldCursor)
    {
    	// The transform works in place, so a copy keeps the caller's point unchanged.
    	Point3f tempPoint = new Point3f(worldCursor);
    	viewTransform.transform(tempPoint);
		return tempPoint;
    }

	public void setSolutionSet(SolutionSet solutionSet)
	{
		currentSampleSolutionSet = solutionSet;
		// solutionSet must be non-null; the panel takes over the set's draw mode.
		ice2dPanel.setDrawMode(currentSampleSolutionSet.getDrawMode());
	}

	public boolean toggleDrawMode()
	{
		if (stampableSolution != null)
		{
			DrawMode tarDrawMode = getDrawMode();
			// Only STAMP and DRAW swap. Any other mode stays as the target, so the method returns
			// true and re-sets it if that mode is enabled.
			if(tarDrawMode == DrawMode.STAMP)
			{
				tarDrawMode = DrawMode.DRAW;
			}
			else if(tarDrawMode == DrawMode.DRAW)
			{
				tarDrawMode = DrawMode.STAMP;
			}

			// perform a shallow enabled type search, looking only for the "target mode" -- if we find it, activate this mode!
			DrawMode[] enabledDrawTypes = stampableSolution.getInsertionTypes();

			boolean doSwitch = false;
			int drawTypeCount = 0;
			// Linear search that stops at the first match. An empty insertion type array returns
			// false.
			while ( (doSwitch == false) && (drawTypeCount < enabledDrawTypes.length) )
			{
				if (enabledDrawTypes[drawTypeCount] == tarDrawMode)
				{
					doSwitch = true;
				}
				drawTypeCount++;
			}

			if (doSwitch)
			{
				setDrawMode(tarDrawMode);
				return true;
			}
			else
			{
				return false;
			}
		}
		else
		{
			return false;
		}
	}

	/**
	 * The sample solution set's mode takes precedence over the panel's.
	 */
	public DrawMode getDrawMode()
	{
		if (currentSampleSolutionSet != null) {
			return currentSampleSolutionSet.getDrawMode();
		} else {
			return ice2dPanel.getDrawMode();
		}
	}

	public void setDrawMode(DrawMode toolModeToSetTo)
	{
		// Both holders are updated so getDrawMode agrees whichever one it reads.
		if (currentSampleSolutionSet != null)
		{
			currentSampleSolutionSet.setDrawMode( toolModeToSetTo );
		}
		ice2dPanel.setDrawMode(toolModeToSetTo);
	}
	
	/**
	 * Returns the selection only when exactly two entities are selected and each is a wall
	 * segment, sub wall or wall set. Any other case returns null.
	 */
	private Vector validateForEqualizing(){
		Vector selectedEntities = null;
		selectedEntities = solution.getSelectedEntities();
		if(selectedEntities != null && selectedEntities.size() == 2){
			for(Object o : selectedEntities){
				if( !(o instanceof AbstractWallSegment) && !(o instanceof AbstractSubWall) && !(o instanceof AbstractWallSet)){
					selectedEntities = null;
					break;
				}
			}
		}else{
			selectedEntities = null;
		}
		return selectedEntities;
	}
	
	@SuppressWarnings("unchecked")
	public void fixSegmentsDialog() {
		Vector selectedWalls = validateForEqualizing();
		final  AbstractIntersection middleI = getIntersection(selectedWalls, 3);
		if(selectedWalls == null || middleI == null){
			IceOptionPane.showMessageDialog(this, "Please select two adjacent walls");
		}else{
			// The tolerance is 1/508 (about 0.001969). The same value is used for the early exit
			// and for the fixSegments search.
			double minD =  ((double)1)/508;
		// When noNeedToEqualize reports true, no dialog is shown at all.
		if(noNeedToEqualize(this, selectedWalls, minD)) return;

			final EqualizeSegmentsDialog dialog = new EqualizeSegmentsDialog( ice2dPanel.getMainFrame() );
		dialog.setSize(200, 170);
		dialog.setTitle("Equal Segments");
		dialog.setLayout(new BorderLayout());
		dialog.setBackground(IceBoxConstants.FOREVER_BLUE);
		dialog.setResizable(false);
		JLabel middle = new JLabel("intersection to move");
		JLabel first = new JLabel("first");
		JLabel second = new JLabel("second");
		JLabel middle2 = new JLabel("middle");
		JButton apply = new JButton("Apply");
		apply.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				// The radio buttons set this to 0 for middle, 1 for first and 2 for second.
				int equalizeTo = dialog.getNumber();
				// With a nonzero choice this becomes the length of the wall the moving
				// intersection does not move along. With 0 it stays 100000 and unMovedI is used
				// instead.
				float differenceSpace = 100000;
				AbstractIntersection unMovedI = null;
				
				
				// The intersection that actually moves depends on the chosen number and may differ
				// from middleI.
				AbstractIntersection movingI = middleI.getMovingIntersection(selectedWalls, equalizeTo);
				Point3f movingIOldPosition = movingI.getBasePoint3f();
				Point3f movingIOldPositionClone = new Point3f(movingIOldPosition);
				Point3f res2 = null;
				AbstractWallSet wall1 = (AbstractWallSet) selectedWalls.get(0);
				AbstractWallSet wall2 = (AbstractWallSet) selectedWalls.get(1);
				AbstractWallSet firstForFixSegments = movingI.getWallSetIntersectionMovesAlong(wall1, wall2);
				
				
				boolean fixQualized = false;
				
				if(equalizeTo != 0){
					if(firstForFixSegments == wall1){
						differenceSpace = wall2.getLengthReal();
					}
					else {
						differenceSpace = wall1.getLengthReal();
					}
				}else{
					AbstractWallSet secondForFixSegments = null;
					if(firstForFixSegments == wall1){
						secondForFixSegments = wall2;
					}
					else{
						secondForFixSegments = wall1;
					}
					// unMovedI is the end of the other wall that is not the middle intersection.
					unMovedI = secondForFixSegments.getStartIntersection();
					if(unMovedI == middleI){
						unMovedI = secondForFixSegments.getEndIntersection();
					}
				}
				
				//save old values
				float zeroRotation = movingI.getZeroRotation();
				Vector movingIntersectionAbstractArms = movingI.getAbstractArmsOrderedByIndexWithoutCloning();
				int armsMovingISize = movingIntersectionAbstractArms.size();
				float[] rotationsForI1 = new float[armsMovingISize];
				float[] pullbacksRotationsForI1 = new float[armsMovingISize];
				float[] pullbackVariableRotationsForI1 = new float[armsMovingISize];
				for(int i = 0; i < armsMovingISize; i++){
					AbstractIntersectionArm arm = (AbstractIntersectionArm)movingIntersectionAbstractArms.get(i);
					rotationsForI1[i] = arm.getWorldRotation();
					pullbacksRotationsForI1[i]  = arm.getPullBack();
					pullbackVariableRotationsForI1[i]  = arm.getVariablePullBack();
				}
				
				float zeroRotation2 = 0;
				float[] rotationsForI2 =null;
				float[] pullbacksRotationsForI2=null;
				float[] pullbackVariableRotationsForI2=null;
				int armsUnMovedISize = 0;
				// An unmoved intersection exists only when equalizing the middle (0), so the
				// second snapshot is taken only then. This matches the unMovedI null check in the
				// restore.
				if(equalizeTo == 0){
					zeroRotation2 = unMovedI.getZeroRotation();
					Vector unMovedIntersectionAbstractArms = unMovedI.getAbstractArmsOrderedByIndexWithoutCloning();
					armsUnMovedISize = unMovedIntersectionAbstractArms.size();
					 rotationsForI2 = new float[armsUnMovedISize];
					 pullbacksRotationsForI2 = new float[armsUnMovedISize];
					 pullbackVariableRotationsForI2 = new float[armsUnMovedISize];
					for(int i = 0; i < armsUnMovedISize; i++){
						AbstractIntersectionArm arm = (AbstractIntersectionArm)unMovedIntersectionAbstractArms.get(i);
						rotationsForI2[i] = arm.getWorldRotation();
						pullbacksRotationsForI2[i]  = arm.getPullBack();
						pullbackVariableRotationsForI2[i]  = arm.getVariablePullBack();
					}
				}
				
				boolean found = fixSegments(firstForFixSegments, movingI, unMovedI, equalizeTo ,minD,3,differenceSpace);
				//returning back to old position
				res2 = new Point3f(movingI.getBasePoint3f());
				movingIOldPosition.set(movingIOldPositionClone);
				if(found){
					if(IceOptionPane.showConfirmDialog(dialog, "Solution found\n Do you want to apply? (Yes or No)",
							"do segments equal", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION){
						 // Applies the searched position through the command module, from the
						 // moving intersection's position to res2.
						 getCommandModule().executeMoveIntersectionCommand(solution, movingI, firstForFixSegments, unMovedI, res2);
						fixQualized = true;
					}
				}else{
					IceOptionPane.showMessageDialog(dialog, "Solution was not found");
				}
				
				//set back to old rotations
				if(!fixQualized){
					 movingIntersectionAbstractArms = movingI.getAbstractArmsOrderedByIndexWithoutCloning();
					for(int i = 0; i < armsMovingISize; i++){
						AbstractIntersectionArm arm = (AbstractIntersectionArm)movingIntersectionAbstractArms.get(i);
						arm.setWorldRotation(rotationsForI1[i]);
						arm.setPullBack(pullbacksRotationsForI1[i]);
						arm.setVariablePullBack(pullbackVariableRotationsForI1[i]);
						
					}
					movingI.setReferenceRotation(zeroRotation);
					if(unMovedI != null){
						 movingIntersectionAbstractArms = unMovedI.getAbstractArmsOrderedByIndexWithoutCloning();
						for(int i = 0; i < armsUnMovedISize; i++){
							AbstractIntersectionArm arm = (AbstractIntersectionArm)movingIntersectionAbstractArms.get(i);
							arm.setWorldRotation(rotationsForI2[i]);
							arm.setPullBack(pullbacksRotationsForI2[i]);
							arm.setVariablePullBack(pullbackVariableRotationsForI2[i]);
						}
						unMovedI.setReferenceRotation(zeroRotation2);
					}
					
				}
				// The dialog closes after every Apply, whether or not a solution was found or
				// applied.
				dialog.dispose();
			}
		});
		
		JButton close = new JButton("Close");
		close.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				dialog.dispose();
			}
		});
		
		JPanel panel1 = new JPanel();
		JPanel panel4Buttons = new JPanel();
		panel4Buttons.add(apply);
		panel4Buttons.add(close);
		// The group makes the three choices mutually exclusive; middle is preselected.
		ButtonGroup group = new ButtonGroup();	
		JRadioButton middle1 = new JRadioButton();
		JRadioButton first1 = new JRadioButton();
		JRadioButton second1 = new JRadioButton();
		middle1.setSelected(true);
		middle1.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				dialog.setNumber(0);
			}
		});
		first1.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				dialog.setNumber(1);
			}
		});
		second1.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				dialog.setNumber(2);
			}
		});
		group.add(first1);
		group.add(second1);
		group.add(middle1);
		
		GridBagLayout grid = new GridBagLayout();
		// Column 1 holds labels at least 100 wide and column 2 the radio buttons at least 50 wide.
		// All weights are 0, so no column or row takes extra space.
		int[] colwidth = {0,100,50,0};
		double[] colweight = {0,0,0,0};
		int[] rowheight = {0,10,10,0};
		grid.rowWeights = new double[] {0,0,0,0};
		grid.rowHeights = rowheight;
		grid.columnWeights = colweight;
		grid.columnWidths = colwidth;
		panel1.setLayout(grid);
		
		GridBagConstraints c = new GridBagConstraints();
		c.gridy = 1;
		c.gridx = 1;
		c.fill = GridBagConstraints.BOTH;
		panel1.add(middle, c);
		
		c.gridy = 2;
		c.gridx = 1;
		c.fill = GridBagConstraints.BOTH;
		panel1.add(first, c);
		
		c.gridx = 2;
		panel1.add(first1, c);
		
		c.gridy = 3;
		c.gridx = 1;
		c.fill = GridBagConstraints.BOTH;
		panel1.add(second, c);
		
		c.gridx = 2;
		panel1.add(second1, c);
		
		
		c.gridy = 4;
		c.gridx = 1;
		c.fill = GridBagConstraints.BOTH;
		panel1.add(middle2, c);
		
		c.gridx = 2;
		panel1.add(middle1, c);
		
		 
		dialog.add(panel1);
		dialog.add(panel4Buttons, BorderLayout.SOUTH);
		// The dialog is made modal before setVisible, so setVisible blocks until the dialog is
		// disposed.
		dialog.setModal(true);
		dialog.setVisible(true);
		}
	}
}
