/*
 * Lets the user edit a path's points interactively in the 2D plan view. doAction holds the
 * solution write lock for the whole session. It copies the path's world points into tempPath,
 * builds one SnapGrip per point, registers this object as a Render2D listener and blocks in
 * ICEEventQueue.waitForPoint until continueWaitingForPoint returns false. During the wait, mouse
 * and key callbacks hover-test grips, drag the held grip and the other selected grips together,
 * and write final grip positions back into tempPath on release; a double click inserts a point and
 * delete removes selected points. Snapping uses a SimpleSnapController built lazily on the first
 * drag of a press and dropped on release, and an optional ortho intent is rebuilt from
 * orthoPoints. When waiting ends, tempPath is copied into the path, and the solution is solved and
 * fires model events.
 */
package net.lanmerex.icelib.main.commandmodules;

import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import javax.media.j3d.Transform3D;
import javax.vecmath.Point3f;

import net.lanmerex.icebox.IceBoxConstants;
import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icebox.canvas2d.ICEEventQueue;
import net.lanmerex.icebox.canvas2d.Ice2DGripNode;
import net.lanmerex.icebox.canvas2d.Ice2DPaintableNode;
import net.lanmerex.icebox.canvas2d.PlanHandlerable;
import net.lanmerex.icebox.canvas2d.Preview;
import net.lanmerex.icebox.canvas2d.Render2D;
import net.lanmerex.icebox.canvas2d.userinteraction.Render2DCanvas;
import net.lanmerex.icecad.Render3D;
import net.lanmerex.icelib.constants.CursorConstants;
import net.lanmerex.icelib.events.Render2DEventListener;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.interactive.InteractivePolygonIntent;
import net.lanmerex.icelib.main.snapping.simple.SimpleSnapController;
import net.lanmerex.icelib.main.snapping.simple.SimpleSnapper;
import net.lanmerex.icelib.main.snapping.simple.snappableutils.NonEntityPoint3fSnapper;
import net.lanmerex.utilities.EnumerationIterator;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.Pair;
import net.dalmedex.icecore.basemodule.IPath;
import net.dalmedex.icecore.basemodule.baseclasses.grips.BasicAttributeGrip;
import net.dalmedex.icecore.basemodule.baseclasses.grips.DraggableGripListener;
import net.dalmedex.icecore.basemodule.baseclasses.grips.FreeGripPoint;
import net.dalmedex.icecore.basemodule.baseclasses.grips.SnapGrip;

/**
 * Subclasses change how new points are placed through isInclosedShape, getTempPath and
 * getPointOffset, and whether deletion runs through validatePoints.
 */
public abstract class ModifyPathCommand extends Command implements Render2DEventListener, PlanHandlerable{
    
    /**
     * The edited entity; the constructor casts the IPath argument to TransformableEntity and the
     * code casts it back to IPath, so it must be both.
     */
    protected TransformableEntity path = null;
    /**
     * Working list of world-space points edited during the session; the entity's own path is
     * replaced with its contents only after waiting ends.
     */
    protected List<Point3f> tempPath = null;
    protected Render2D render2D = null;
    protected Render3D render3D = null;
    
    private MyGripListener gripListener = new MyGripListener();
    private List<SnapGrip>  grips = null;
    
    /**
     * Set by the mouseMoved hit test and null when the cursor is over no grip; it decides whether
     * press and drag act on grips or do box selection.
     */
    private Ice2DGripNode  currentMouseOverGrip = null;
    
    /**
     * Set when moveAllSelectedGrips moved a grip other than the held one; cleared at the end of
     * handleActiveControllerRelease.
     */
    private boolean movedMultipleGrips=false;
    /**
     * Set by drags and height keys; on release it chooses between finalizing grip moves and
     * ordinary selection handling.
     */
    private boolean movedSomeGrips=false;
    /**
     * True until the first height key of a mouse press seeds psudeoMoveZ; mouseReleased sets it
     * back to true.
     */
    private boolean firstHeightChange=true;
    
    /**
     * Working Z height for key-driven height changes, stepped by 1 per key and reset to 0 on each
     * press.
     */
    private float psudeoMoveZ=0;
    private Preview prev = null;
    
    
    /**
     * Current and previous cursor world positions during a drag; their difference is the per-event
     * delta applied to the non-held selected grips.
     */
    private Point3f mouseDraggedWorld = null;
    private Point3f mouseDraggedPreviousWorld = null;
    private Point3f oldPointForConfirm = null;
    
    
    /**
     * Created on the first drag or height key of a press and set to null on release, so each press
     * starts with fresh snap targets.
     */
    private SimpleSnapController snapController = null;
    /**
     * Grips already given a snappable in the current controller, so none is added twice; cleared
     * on release.
     */
    private List<BasicAttributeGrip> gripsSnapping = new ArrayList();
    
    private Render2DCanvas canvas = null;
    
    private boolean mouseCurrentlyPressed = false;
    private boolean gripsCanFade =true;
    
    
    /**
     * Copy of tempPath plus extra points supplied by the path, replayed into orthoMaster.
     */
    protected List <Point3f> orthoPoints = null;
    private boolean shouldSnapToGrid = false;
    
    
    /**
     * Tolerance passed to every point-to-line and point-to-point snap rule built here.
     */
    private static final float SNAP_TOLERANCE = 5f;
    
    /**
     * Non-null only while ortho state is on when buildInteractiveOrthoIntent last ran.
     */
    protected InteractivePolygonIntent orthoMaster = null;
    
	/**
	 * canFade is passed to each SnapGrip and shouldSnapToGrid to the ortho intent. The cast throws
	 * ClassCastException if paths is not a TransformableEntity.
	 */
	public ModifyPathCommand(IceBoxMainPanel mainPanel, IPath paths, boolean canFade, boolean shouldSnapToGrid){
		super (mainPanel.getCommandIteractor(), false);
        this.path = (TransformableEntity)paths;
        
        render2D = mainPanel.getRender2D();
        canvas = new Render2DCanvas(render2D);
        render3D = mainPanel.getRender3D();
        gripsCanFade = canFade;
        this.shouldSnapToGrid = shouldSnapToGrid;
		
	}


    

    /**
     * Returns false only when path or render2D is null; if setActionControl fails, nothing is
     * edited and the result is still true.
     */
    @Override
    protected boolean doAction() {
    	
    	solution.getWriteLock();
    	try{
	        if (path==null || render2D == null) {
	            return false;
	        }
	        
	        // Fails when any of the three main-panel actions is null, which skips the whole
	        // editing session.
	        if (setActionControl(true)){
	        	((IPath)path).handlePreEdit();
		        // When a 3D renderer exists, the entity's 3D geometry is destroyed and the render
		        // clock disabled for the session; the clock is re-enabled after waiting ends.
		        if(render3D!=null) {
		        	path.destroy3D();
		            render3D.getControlView3D().setDisableRenderClock(true);
		        }
		        // continueWaitingForPoint keeps the session alive only while the tool stays 39 or
		        // 1, so this must be set before waiting.
		        render2D.setTool(39);
	    
		        tempPath = ((IPath)path).clonePath(new ArrayList<Point3f>());//clone list so we dont mess up the one under the hood
		        
		        if (IceBoxMainPanel.orthoState){
		        	initializeOrtho();
		        }
		        
		        // The previewer is handed tempPath, the same list the grips edit.
		        prev = ((IPath) path).getPreviewer(render2D, render3D, tempPath);//get the previewer for the tool...
		        if (prev != null){
		            render2D.addPreview(prev);
		            render2D.calculateSnapPreview();
		            render2D.setCursorText("Double Click To Add New Point");
		            render2D.setCursor(CursorConstants.cursorDefault);
		        }
		        	        
		        buildGrips(tempPath);
		        
		        render2D.repaint();
		        
		        //add ourselves to the render2d event listener so we can process events
		        render2D.addEventListener(this);
		        
		        //wait for input
		        ICEEventQueue.waitForPoint(this);
		        
		        //now clean up
		        if(render3D!=null) {
		            // Reached once continueWaitingForPoint returns false, whether through
		            // cancelFromQueue or a tool change; both routes go on to write tempPath into
		            // the path.
		            render3D.destroyPreviews();
		            render3D.getControlView3D().setDisableRenderClock(false);
		        }
		        render2D.removeEventListener(this);
		        
		        destroyGrips();
		        render2D.resetTool();

		        
		        // A fresh list holds the same Point3f objects, so the path does not share the
		        // tempPath list itself.
		        ArrayList<Point3f> points = new ArrayList<Point3f>();
		        points.addAll(tempPath);
		        ((IPath)path).setWorldPath(points);
	            path.setModified(true);
	            
	            // Solving and firing model events happen only after the new world path is set and
	            // the entity is marked modified.
	            solution.solve();
	            solution.fireModelEvents(); 
	            
	            setActionControl(false);
	        }
	        
	        return true;
	        
    	}finally{
    		// Releasing in finally covers the early false return and any exception thrown during
    		// the session.
    		solution.releaseWriteLock();
    	}
	}
    
    
    
    /**
     * Rebuilds orthoPoints from the current tempPath each time it is called, which is how released
     * moves and inserted points reach the ortho system.
     */
    public void initializeOrtho(){
    	orthoPoints = new ArrayList<Point3f>();
    	orthoPoints.addAll(tempPath);//clone it in
    	((IPath)path).addExtraPointsForOrtho(orthoPoints);
    	buildInteractiveOrthoIntent();
    }
    
    
    /**
     * Replays each ortho point as a press and release into a fresh intent with painting off, so
     * the intent holds the whole shape without drawing it. With ortho off it clears orthoMaster;
     * with ortho on, orthoPoints must be non-null.
     */
    public void buildInteractiveOrthoIntent(){
    	if ( IceBoxMainPanel.orthoState){
    		orthoMaster = new InteractivePolygonIntent(null);
	    	orthoMaster.setPaintSingleLines(false);
	    	orthoMaster.setPaintClosePath(false);
	    	orthoMaster.setShouldPaint(false);
	    	orthoMaster.setShouldSnapToGrid(shouldSnapToGrid);
	    	for (int i =0; i < orthoPoints.size(); i++){
	    		Point3f worldPoint = orthoPoints.get(i);
	    		orthoMaster.handleMousePressed(worldPoint);
	    		orthoMaster.handleMouseReleased(worldPoint, solution, false);
	    	}
    	}else{
    		orthoMaster=null;
    	}
    }

    
    /**
     * Passes b to setSpawnedChildIceEventQueueExecAllow on the erase, raise-height and
     * lower-height actions. If any of the three is null, none is changed and false is returned.
     */
    protected boolean setActionControl(boolean b){
    	
    	if (IceBoxMainPanel.eraseAction==null || 
    			IceBoxMainPanel.raiseHeightAction==null||
    			IceBoxMainPanel.lowerHeightAction==null){
    		return false;
    	}
    	
    	
    	IceBoxMainPanel.eraseAction.setSpawnedChildIceEventQueueExecAllow(b);
    	IceBoxMainPanel.raiseHeightAction.setSpawnedChildIceEventQueueExecAllow(b);
    	IceBoxMainPanel.lowerHeightAction.setSpawnedChildIceEventQueueExecAllow(b);
    	
    	return true;
    	
    }
    

    /**
     * Needs buildGrips to have run first, since grips starts null; the list itself is left in
     * place.
     */
    private void destroyGrips() {
        for (BasicAttributeGrip grip : grips) {
            grip.destroy();
        }
    }

    /**
     * Replaces the grips list with one grip per point, in point order.
     */
    public void buildGrips(List<Point3f> points) {
        grips = new ArrayList<SnapGrip>();
        
        for (Point3f point : points) {
            addGrip(point);
        }
        
    }
    
    
    /**
     * The point arrives in world space and is converted into entity space before being set as
     * location and anchor; getWorldPathIndexForGrip later converts the anchor back to world space
     * to find the point. Each grip starts selected, so it joins
     * BasicAttributeGrip.getSelectedGrips(), and draw2D creates the 2D node that mouseMoved
     * hit-tests.
     */
    public void addGrip(Point3f point){
        SnapGrip grip = new SnapGrip(path, -1, 22, point,  gripsCanFade);
        grip.setFreeGrip(true);
        grip.setChosenAttribute(new FreeGripPoint());
        point = MathUtilities.convertSpaces(point, getSolution(), path);
        grip.setLocation(point);
        grip.setAnchorLocation(point);
        grip.setFireChangeAttributeCommand(false);
        grip.addListener(gripListener);
        grip.setSelected(true);
        grip.setShow2D(true);
        grips.add(grip);
        grip.draw2D(render2D.getListenerId(), render2D.getSolution2DNode(), solution.getSolutionSetting());//make the ui
    }
    
    
    
    
    /**
     * Finds the index in tempPath of the point that matches the grip's anchor location in world space.
     * @param grip
     * @return the matching index, or -1 if no point matches
     */
    public int getWorldPathIndexForGrip(BasicAttributeGrip grip){
    	// Each axis is compared within 0.2 and the first match wins. For example, an anchor at
    	// world (10,5,0) matches a tempPath entry (10.1,5,0) at index 3 unless an earlier entry
    	// also lies within 0.2.
    	for (int j = 0; j < tempPath.size();  j++){
    		float tempX = tempPath.get(j).x;
    		float tempY = tempPath.get(j).y;
    		float tempZ = tempPath.get(j).z;
    		float pathX = path.convertPointToWorldSpace(grip.getAnchorLocation()).x;
    		float pathY = path.convertPointToWorldSpace(grip.getAnchorLocation()).y;
    		float pathZ = path.convertPointToWorldSpace(grip.getAnchorLocation()).z;
    		if (MathUtilities.isSameFloat(tempX,pathX,.2f)  && MathUtilities.isSameFloat(tempY,pathY,.2f) && MathUtilities.isSameFloat(tempZ,pathZ,.2f)){
    			return j;
    		}//end if 
    	}//end for j
    	return -1;
    }
    
    
                                                    

    public void actionCanceled(){
        //nothing
    }

    public void keyPressed(KeyEvent event) {
       //nothing
    }


   

    public void mouseClicked(Point3f worldPoint, MouseEvent event) {
        // Only a left-button double click inserts a point.
        if (event.getButton() == MouseEvent.BUTTON1 && event.getClickCount() == 2 ){//double click
            addCustomPoint(worldPoint);
            render2D.repaint();
        }
    }
    
    
    
    
    
    public void mousePressed(Point3f worldPoint, MouseEvent event) {
    	// Both drag positions start at the cursor, so the first drag event gives the non-held
    	// grips a zero delta.
    	mouseCurrentlyPressed = true;
        mouseDraggedWorld = render2D.getCursorWorld();
        mouseDraggedPreviousWorld = render2D.getCursorWorld(); 
        psudeoMoveZ = 0;
        
        // Pressing empty space releases every selected grip, clearing the selection.
        if (currentMouseOverGrip == null){
            for (BasicAttributeGrip currentGrip : BasicAttributeGrip.getSelectedGrips()){
            	Ice2DGripNode ice2DGrip = (Ice2DGripNode)currentGrip.getIce2DNode();
            	if (ice2DGrip != null)	ice2DGrip.mouseReleased(event, false, ice2DGrip.getGripAnchorWorldSpace());
            }
        }
        
        
    	if (currentMouseOverGrip != null) {
    		if (orthoMaster != null) orthoMaster.setShouldPaint(true);
    		
    		boolean isLocked = false;    
    		
    		// Without Ctrl, pressing a grip that is not already selected clears the other
    		// selections; pressing an already selected grip keeps the group so it drags together.
    		if (!event.isControlDown()){
	    	  
    			for (BasicAttributeGrip currentGrip : BasicAttributeGrip.getSelectedGrips()){
    				Ice2DGripNode ice2DGrip = (Ice2DGripNode)currentGrip.getIce2DNode();
    				if (ice2DGrip != null && ice2DGrip.equals(currentMouseOverGrip) ){
    					isLocked = true;
    				}
    			}
    			if (!isLocked){//if we are not clicking on a locked grip, clear other locks
	    			for (BasicAttributeGrip currentGrip : BasicAttributeGrip.getSelectedGrips()){
	    				Ice2DGripNode ice2DGrip = (Ice2DGripNode)currentGrip.getIce2DNode();
	    				if (ice2DGrip != null )	ice2DGrip.mouseReleased(event, false, ice2DGrip.getGripAnchorWorldSpace());
	    			}
    			}
    		}
    		
			//keep the offset between the cursor and the grip point so dragging moves the grip by the same delta
			Point3f lastPoint = ((SnapGrip)currentMouseOverGrip.getGrip()).getLinkedPoint();
    		// offsetFromClick is cursor minus grip point, and mouseDragged subtracts it so the
    		// grip keeps its distance from the cursor. Example: grip (100,50), click (102,49)
    		// gives offset (2,-1); with the cursor later at (110,60) the grip goes to (108,61).
    		Point3f world = render2D.getCursorWorld();
    		this.offsetFromClick = new Point3f(world);
    		this.offsetFromClick.sub(lastPoint);
    		
			currentMouseOverGrip.mousePressed(event, event.isControlDown(),worldPoint);//stepping on an unlocked or locked grip
			
		}
        
   
    	
    }
    
    
    /**
     * After any grip movement, the release finalizes positions into tempPath; otherwise render2D
     * handles it as a selection release.
     */
    public void mouseReleased(Point3f worldPoint, MouseEvent event) {
    	mouseCurrentlyPressed = false;
    	firstHeightChange = true;
    	if (movedSomeGrips) {
    		movedSomeGrips=false;
    		handleActiveControllerRelease(event);
        } else {
        	render2D.handleReleasedSelect(event);
        }
        render2D.repaint();
        // The snap controller and snapping list are discarded so the next drag rebuilds targets
        // from the new positions.
        snapController = null;
        gripsSnapping.clear();
     
        
        // initializeOrtho can leave orthoMaster null if ortho state was turned off, hence the
        // second check.
        if (orthoMaster != null){//if we have an interactive ortho system, clear and readd the points we moved...
	        initializeOrtho();
	        if (orthoMaster != null) orthoMaster.setShouldPaint(false);
        }
        // Lets the next drag remove the moving grips from the snap and ortho targets again.
        removedGripPoint = false;
    }
    
    
    
    public void paintComponent(Point3f worldPoint, Graphics2D g2d, Transform3D transform) {
    	canvas.setGraphicsAndTransform(g2d, transform);
    	// && binds tighter than ||, so circles are drawn whenever ortho is active, or when the
    	// controller reports an active snap.
    	if(snapController != null && snapController.hasSomethingCurrentlySnapping() || orthoMaster != null) {
	    	for (SnapGrip g : grips) {
	    		Point3f point = g.getLinkedPoint();
	    		 // A circle marks each grip whose linked point is more than 0.1 from the grip's
	    		 // own world location.
	    		 if (!MathUtilities.isSamePoint(point, g.getWorldSpaceLocation(), .1f)){
	    			canvas.drawCircle(point, IceBoxConstants.FOREVER_BLUE, 22);
	    		 }
	    	}
    	}
    	
    	if (orthoMaster != null) orthoMaster.paint(g2d, transform);
    }


    public void boxSelectReleased(MouseEvent event, Rectangle2D rect) {
        // If the read lock cannot be taken, the box selection does nothing.
        if (render2D.getSolution2DNode().tryReadLock()){
            try{
                Iterator iterator = new EnumerationIterator(render2D.getSolution2DNode().breadthFirstEnumeration());
                while (iterator.hasNext()) {
                        Object t = iterator.next();
                        if (t instanceof Ice2DGripNode) {
                            Ice2DGripNode gn = (Ice2DGripNode)t;
                            // Every grip node in the 2D tree whose screen box meets the rectangle
                            // is pressed without Ctrl, which adds it to the selection.
                            if (gn.screenTouchBoxSelect(rect)) {
                                gn.mousePressed(event, false, gn.getGripAnchorWorldSpace());
                            }
                        }
                    }
            } finally{
                render2D.getSolution2DNode().unlockReadLock();
            }
        }
    }
   
	@Override
	public void handleKeyPressedHeightChange(boolean changeZHeightUpNotLowerNot) {
        // Acts only while the mouse is held down on a grip.
        if (currentMouseOverGrip != null && mouseCurrentlyPressed){
        	boolean buildSnap = false;
        	if (snapController == null){
            	snapController = new SimpleSnapController(solution);
            	buildSnap = true;
            }
        	// The first key of a press seeds psudeoMoveZ from the held grip's Z. For example, with
        	// the grip at Z 0, two up keys give Z 2 and the text "Current Height = 2.0".
        	if (currentMouseOverGrip != null && firstHeightChange){
        		psudeoMoveZ = currentMouseOverGrip.getGripLocationWorldSpace().z;
        		if (oldPointForConfirm == null){
        			Point3f start = render2D.getCursorWorld();
        			oldPointForConfirm = new Point3f (start.x, start.y, psudeoMoveZ);
        		}
        		
        		firstHeightChange = false;
        	}
			setCurrentPseudo3DHeightFromKeyPress(changeZHeightUpNotLowerNot);
			render2D.setCursorText("Current Height = " + psudeoMoveZ);
        	handleDraggedControllerHeightChange(render2D.getCursorWorld());
        	if (IceBoxMainPanel.snapState) {
        		snapController.calculateSnap();
	        	render2D.repaint();
        	}
        	
        	// Only a controller created by this call gets the non-moving grips passed to
        	// removeOccupiedSnapTargets.
        	if (buildSnap) filterGripSnaps();
        }
	}
    

    

	public void mouseDragged(MouseEvent event) {
		boolean buildSnap = false;
        if (snapController == null){
        	snapController = new SimpleSnapController(solution);
        	buildSnap = true;
        }
        
        // Covers a drag that arrives without a recorded press.
        if (mouseDraggedPreviousWorld == null){
        	mouseDraggedPreviousWorld = render2D.getCursorWorld();
        	mouseDraggedWorld = render2D.getCursorWorld();
        }
        // Shifting current to previous makes moveAllSelectedGrips move grips by the delta since
        // the last drag event, not since the press.
        mouseDraggedPreviousWorld = mouseDraggedWorld;
        mouseDraggedWorld = render2D.getCursorWorld();
        if (currentMouseOverGrip != null ) {
        	render2D.clearCursor();
        	//unsnap ourself and any in selected group...
			Point3f originalAnchorPoint = ((SnapGrip)currentMouseOverGrip.getGrip()).getLinkedPoint();
        	// On the first drag of a press, the moving points are taken out of the snap and ortho
        	// targets, so grips do not snap to their own old positions.
        	if (!removedGripPoint){
        		if (orthoMaster != null) removeSelectedGripFromOrthoSystem();
        		removeSelectedGripFromSnapSystem();
        		removedGripPoint = true;
        	}
    		
    		movedSomeGrips = true;
    		// The other selected grips move by the cursor delta first; the held grip then goes to
    		// the cursor minus offsetFromClick at its own Z.
    		moveAllSelectedGrips(false, -1);    		
    		
    		
			float z = currentMouseOverGrip.getGripLocationWorldSpace().z;
			Point3f worldPos = render2D.getCursorWorld();
    		handleControllerMove(new Point3f(worldPos.x - offsetFromClick.x, worldPos.y - offsetFromClick.y, z), currentMouseOverGrip);
    		
    		if (IceBoxMainPanel.snapState) {
    			snapController.calculateSnap();
	    		render2D.repaint();
    		}
    		
			// With ortho active, this can move the held grip's linked point in place and shift the
			// other selected grips by the same amount.
			handleOrthoSnap(originalAnchorPoint);//if ortho, calculate collision point
        	
        }  
        else {
        	// With no grip under the cursor, the drag draws a selection box instead.
        	render2D.handleBoxSelect();
        }
        if (buildSnap) filterGripSnaps();
     }
    
    
    
    /**
     * Removes from the ortho shape the linked points of every selected SnapGrip with an entity,
     * with the held grip's point removed last. The caller must make sure orthoMaster is non-null.
     */
    public void removeSelectedGripFromOrthoSystem(){//clear anything in our grip list
    	for (BasicAttributeGrip nextGrip : BasicAttributeGrip.getSelectedGrips()){
    		if (nextGrip instanceof SnapGrip && nextGrip.getEntity() != null){
    			Ice2DPaintableNode iceNode = nextGrip.getIce2DNode();
		  	  	if (iceNode instanceof Ice2DGripNode && !((Ice2DGripNode)iceNode).equals(currentMouseOverGrip)){
		  	  		Point3f p = ((SnapGrip)nextGrip).getLinkedPoint();
		  	  		orthoMaster.removePointInShape(p);
		  	  	}
    		}
    	}
    	if (currentMouseOverGrip != null){
    		Point3f p =  ((SnapGrip)currentMouseOverGrip.getGrip()).getLinkedPoint();
    		orthoMaster.removePointInShape(p);
    	}
    }
    
    
    
    /**
     * Selected grips that are not SnapGrips are skipped. The held grip uses its world-space location,
     * while the others use their linked points.
     */
    public void removeSelectedGripFromSnapSystem(){//clear anything in the selected group
    	// Builds one snapper per point and passes them all to removeOccupiedSnapTargets in one
    	// call.
    	List<SimpleSnapper> list = new ArrayList();
    	for (BasicAttributeGrip currentGrip : BasicAttributeGrip.getSelectedGrips()){
    		if (currentGrip instanceof SnapGrip){
	    		Point3f p = ((SnapGrip)currentGrip).getLinkedPoint();
	    		buildSnapRuleForPoint(list, p);
    		}
    	}
    	if (currentMouseOverGrip != null){
    		Point3f op = ((SnapGrip)currentMouseOverGrip.getGrip()).getWorldSpaceLocation();
    		buildSnapRuleForPoint(list, op);
    	}
    	snapController.removeOccupiedSnapTargets(list);

    }
    
    
	/**
	 * Adds a point-to-line and a point-to-point rule for each of the path's snap ids, all at
	 * SNAP_TOLERANCE.
	 */
	public void buildSnapRuleForPoint(List <SimpleSnapper> list, Point3f p){
		NonEntityPoint3fSnapper spanySnap = new NonEntityPoint3fSnapper(p);
		for (int i = 0 ; i < ((IPath) path).getSnapIds().size(); i++){
			spanySnap.addPointToLineSnapRule(((IPath) path).getSnapIds().get(i),p,SNAP_TOLERANCE, false, false);
			spanySnap.addPointToPointSnapRule(((IPath) path).getSnapIds().get(i),p,SNAP_TOLERANCE,false,false);
		}
		list.add(spanySnap);  
	}
    
    public void handleOrthoSnap(Point3f anchorPoint){
    	if (orthoMaster != null){
    		// A non-null result is the ortho point to snap to; anchorPoint is overwritten in
    		// place, so whatever list holds that object sees the change.
    		Point3f result = orthoMaster.mouseMoved(anchorPoint, solution, null);//check to see if we have snapped to an ortho point
	    	if (result != null){
	    		Point3f offsetPoint = new Point3f(result);
	    		// Example: anchor (10,3,0) snapped to (10,0,0) gives offset (0,-3,0), and a
	    		// selected grip at world (20,5,0) gets the linked point (20,2,0).
	    		offsetPoint.sub(anchorPoint);//this is the offset it took to get to the ortho point from our current anchor point
	    		anchorPoint.set(result);
	    		handleOrthoSnapOnSelectedGrip(offsetPoint);//handle offsets of linked shapes to the new correct ortho offset point
	    	}
	    	orthoMaster.setShouldPaint(true);
    	}else if (orthoMaster != null){
    		orthoMaster.setShouldPaint(false);
    	}
    }
    
    /**
     * Sets the linked point of every other selected SnapGrip with an entity to its current world
     * location plus the offset.
     */
    private void handleOrthoSnapOnSelectedGrip(Point3f offsetPoint) {//update any shapes linked to this one
    	for (BasicAttributeGrip currentGrip : BasicAttributeGrip.getSelectedGrips()){
    		if (currentGrip instanceof SnapGrip && currentGrip.getEntity() != null){
    			Ice2DPaintableNode iceNode = currentGrip.getIce2DNode();
    			if (iceNode instanceof Ice2DGripNode){
    				Ice2DGripNode currentIceGrip = (Ice2DGripNode)iceNode;
    				if (!currentIceGrip.equals(currentMouseOverGrip)){
		  	  			Point3f repointAnchorPoint = ((SnapGrip)currentIceGrip.getGrip()).getLinkedPoint();
		  	  			repointAnchorPoint.set(MathUtilities.point3fAdd(currentIceGrip.getGripLocationWorldSpace(), offsetPoint));
    				}
    			}
    		}
    	}
	}


	/**
	 * Every grip of this command not already registered as moving is passed to
	 * removeOccupiedSnapTargets. snapController must be non-null.
	 */
	private void filterGripSnaps(){//clear everything in the list from snap that we arent currently touching
        List<SimpleSnapper> list = new ArrayList();
        for (SnapGrip b : grips) {
        	if (gripsSnapping != null && !gripsSnapping.contains(b)){//build a backup rule
	    		Point3f p = b.getLinkedPoint();
	    		buildSnapRuleForPoint(list, p);
        	}
        }
        snapController.removeOccupiedSnapTargets(list);
    }
	/**
	 * The held grip's current Z is passed as the base, so the other grips rise or fall by the same
	 * step the held grip takes to psudeoMoveZ.
	 */
	private void handleDraggedControllerHeightChange(Point3f wPoint){
		if (currentMouseOverGrip!=null){
			movedSomeGrips=true;
			moveAllSelectedGrips(true,currentMouseOverGrip.getGripLocationWorldSpace().z);
			
			handleControllerMove(new Point3f(wPoint.x,wPoint.y,this.psudeoMoveZ) ,currentMouseOverGrip);
		}
		
	}


    
    public void mouseMoved(Point3f worldPoint, MouseEvent event) {

        // If the lock cannot be taken, the cursor text is left as it was and the hover grip is
        // cleared.
        if (render2D.getSolution2DNode().tryReadLock()){
            try{
                Iterator iterator = new EnumerationIterator(render2D.getSolution2DNode().breadthFirstEnumeration());
                while (iterator.hasNext()) {
                Object t = iterator.next();
                if (t instanceof Ice2DGripNode) {
                    Ice2DGripNode gn = (Ice2DGripNode)t;
                    // The first grip node in breadth-first order that the point touches becomes
                    // the hover grip; the return still runs the finally block that unlocks.
                    if (gn.screenTouch(worldPoint)) {//if the base is touching
                        
                    	currentMouseOverGrip = (Ice2DGripNode)t;
                    	render2D.setCursorText("Grab To Move");
                    	render2D.setCursor(CursorConstants.cursorHand);
                    	return;
                    }
                }
            }
                render2D.setCursorText("Double Click To Add New Point");
                render2D.setCursor(CursorConstants.cursorDefault);
            }finally{
                render2D.getSolution2DNode().unlockReadLock();
            }
        }
        
        currentMouseOverGrip = null;
    }

    

    /**
     * The other selected grips are released first and collected, then the held grip is released at
     * the cursor.
     */
    private void handleActiveControllerRelease(MouseEvent event) {
        if (currentMouseOverGrip != null) {
            Vector<BasicAttributeGrip> movedGrips = new Vector();
    		
    		handleMouseReleasedMultipleGrips(event, movedGrips);
            currentMouseOverGrip.mouseReleased(event, event.isControlDown(),render2D.getCursorWorld());//release the last one and see where it finalizes to.
            movedGrips.add(currentMouseOverGrip.getGrip());
            
            // Each moved grip is mapped to its tempPath entry through its anchor, and grips with
            // no match (-1) are skipped. The entry takes the grip's world location, and the grip's
            // location and anchor are reset to that point in local space.
            if (!event.isControlDown() || movedMultipleGrips){//if we are not running controldown or if we have moved multiple grips, finalize locations
		        	
            for (BasicAttributeGrip currentGrip: movedGrips){          
		    		int pointIndex = getWorldPathIndexForGrip(currentGrip);
		    		if (pointIndex != -1){
		    			Point3f p = tempPath.get(pointIndex);
		    			p.x = path.convertPointToWorldSpace(currentGrip.getLocation()).x;
		    			p.y = path.convertPointToWorldSpace(currentGrip.getLocation()).y;
		    			p.z = path.convertPointToWorldSpace(currentGrip.getLocation()).z;
		    			currentGrip.setLocation(path.convertPointToLocal(new Point3f(p)));
		    			currentGrip.setAnchorLocation(path.convertPointToLocal(new Point3f(p)));
		    		}
		    			
		    	}//for
            }
            
            // The held grip is released and pressed again at its anchor: pressed twice when it
            // moved alone, once when others moved with it.
            if( !movedMultipleGrips) {

            	currentMouseOverGrip.mouseReleased(event, false, currentMouseOverGrip.getGripAnchorWorldSpace());
            	currentMouseOverGrip.mousePressed(event, false,currentMouseOverGrip.getGripAnchorWorldSpace());
            	currentMouseOverGrip.mousePressed(event, false,currentMouseOverGrip.getGripAnchorWorldSpace());			   
            } else {
            	currentMouseOverGrip.mouseReleased(event, false, currentMouseOverGrip.getGripAnchorWorldSpace());		    
            	currentMouseOverGrip.mousePressed(event, false, currentMouseOverGrip.getGripAnchorWorldSpace());
	    		
            }
        	Point3f gripPos = ((SnapGrip)currentMouseOverGrip.getGrip()).getLinkedPoint();//now finally change the grip linked point back after all of them threw off
    		currentMouseOverGrip.getGrip().setAnchorLocation(path.convertPointToLocal(gripPos));
    		currentMouseOverGrip.getGrip().setLocation(path.convertPointToLocal(gripPos));//set in object space
    		this.movedMultipleGrips = false;
        }
    }
    
    /**
     * Each key press changes the working height by exactly one unit.
     */
    private void setCurrentPseudo3DHeightFromKeyPress(boolean heightGoingUp){
    	if (heightGoingUp){
    		psudeoMoveZ = psudeoMoveZ + 1;
    	}else{
    		psudeoMoveZ = psudeoMoveZ - 1;
    	}
    }
    
    /**
     * The grip's snappable is registered, once per press, before the node is dragged to wPoint;
     * the grip's draggable listeners are notified afterwards.
     */
    private void handleControllerMove(Point3f wPoint, Ice2DGripNode node) {
    	
    	if (node.getGrip() instanceof SnapGrip)
    		collectSnappablesFromGrip((SnapGrip)node.getGrip());
    		
		node.mouseDragged(null, false, wPoint);
		
        node.getGrip().notifyAllDraggableListeners();

    }
    
    
	/**
	 * Every selected SnapGrip with an entity and a 2D grip node moves, except the held one,
	 * including grips of other entities. Example: cursor from (5,5) to (7,4) gives delta (2,-1),
	 * so a grip at (20,10,3) goes to (22,9,3). In height mode, delta Z is psudeoMoveZ minus the
	 * held grip's Z: with 4 and 3, that grip ends at Z 4.
	 */
	private void moveAllSelectedGrips(boolean pseudo3DHeightFlag,float offsetHeightZMovement) {
		for (BasicAttributeGrip nextGrip : BasicAttributeGrip.getSelectedGrips()){
            if ( nextGrip instanceof SnapGrip && nextGrip.getEntity() != null) {
            	Ice2DPaintableNode iceNode = nextGrip.getIce2DNode();
            	if (iceNode instanceof Ice2DGripNode){
            		Ice2DGripNode gripNode = (Ice2DGripNode)iceNode;
	            	if (!gripNode.equals(this.currentMouseOverGrip)){//if we are iterating to click point, do nothing
	            		Point3f pos = null;
	            		Point3f clickedPoint = new Point3f (mouseDraggedPreviousWorld);
	        			pos = MathUtilities.getPoint3fSubtract(new Point3f(mouseDraggedWorld), clickedPoint);
	            		if (pseudo3DHeightFlag)	pos.z = this.psudeoMoveZ - offsetHeightZMovement;
	        			pos = MathUtilities.point3fAdd(gripNode.getGripLocationWorldSpace(), pos);
	        			if (!pseudo3DHeightFlag) pos.z =  gripNode.getGripLocationWorldSpace().z;
	            		handleControllerMove(pos, gripNode);
	            		movedMultipleGrips = true;
	            	}
            	}
            }
		}
		
	}

	
	
	private void collectSnappablesFromGrip(SnapGrip grip) {
		// Nothing is added when no controller exists; gripsSnapping keeps each grip from being
		// added twice in one press.
		if (!gripsSnapping.contains(grip) && snapController != null){
			gripsSnapping.add(grip);
			Point3f d = grip.getLinkedPoint();
			
			NonEntityPoint3fSnapper spanySnap = new NonEntityPoint3fSnapper(d);
			for (int i = 0 ; i < ((IPath) path).getSnapIds().size(); i++){
				spanySnap.addPointToLineSnapRule(((IPath)path).getSnapIds().get(i), d, SNAP_TOLERANCE, false,false);
				spanySnap.addPointToPointSnapRule(((IPath)path).getSnapIds().get(i), d, SNAP_TOLERANCE,false,false);
			}
			snapController.addSimpleSnappable(spanySnap);
		}
	}	
    
    

	/**
	 * Each non-held selected SnapGrip is released and pressed at its linked point, then has its
	 * anchor and location set to that point in local space, and is added to movedGrips for the
	 * tempPath update.
	 */
	private void handleMouseReleasedMultipleGrips(MouseEvent event, Vector<BasicAttributeGrip> movedGrips) {
		for (BasicAttributeGrip nextGrip : BasicAttributeGrip.getSelectedGrips()){
            if (nextGrip.getEntity() != null && nextGrip instanceof SnapGrip) {
            	SnapGrip currentGrip = (SnapGrip)nextGrip;
            	Ice2DPaintableNode iceNode = nextGrip.getIce2DNode();
            	if (iceNode instanceof Ice2DGripNode){
            		Ice2DGripNode gripNode = (Ice2DGripNode)iceNode;
	            	if (!gripNode.equals(this.currentMouseOverGrip)){
	            		float moveHeightZToNot = gripNode.getGripLocationWorldSpace().z;
	            		Point3f pos = null;
	            		Point3f clickedPoint = new Point3f (render2D.getMousePressedWorldPoint());
	           			Point3f releasedPoint = new Point3f(render2D.getCursorWorld());
	           			clickedPoint.z = moveHeightZToNot;
	           			releasedPoint.z = moveHeightZToNot;
						pos = MathUtilities.getPoint3fSubtract(releasedPoint, clickedPoint);
						Point3f pos2 = MathUtilities.point3fAdd(gripNode.getGripAnchorWorldSpace(), pos);
						Point3f linkedPoint = currentGrip.getLinkedPoint();
						
						gripNode.mouseReleased(event,event.isControlDown(), linkedPoint);
						gripNode.mousePressed(event,event.isControlDown(), linkedPoint);
						gripNode.mousePressed(event,event.isControlDown(), linkedPoint);
						
	            		currentGrip.setAnchorLocation(path.convertPointToLocal(linkedPoint));
	            		currentGrip.setLocation(path.convertPointToLocal(linkedPoint));
		    			movedGrips.add(currentGrip);
	            	}
            	}
            }
		}		
	}

	
	
	public void addCustomPoint(Point3f worldPoint){
		

		// pair.second is inserted into tempPath itself, so the ortho snap below, which overwrites
		// it in place, also moves the stored point.
		Pair<Integer, Point3f> pair = getWorldPathPositionForPoint(worldPoint);
		tempPath.add(pair.first, pair.second);
		// Appended at the end, not at the insertion index.
		if (orthoPoints != null) orthoPoints.add(pair.second);
        
        if (IceBoxMainPanel.snapState){
			snapController = new SimpleSnapController(solution);
			handleOrthoSnap(pair.second);
				
			// The new point gets only point-to-line rules, unlike dragged grips, which also get
			// point-to-point rules.
			NonEntityPoint3fSnapper spanySnap = new NonEntityPoint3fSnapper(pair.second);
			for (int i = 0 ; i < ((IPath) path).getSnapIds().size(); i++){
				spanySnap.addPointToLineSnapRule(((IPath)path).getSnapIds().get(i), pair.second, SNAP_TOLERANCE, false, false);
			}
			snapController.addSimpleSnappable(spanySnap);
	      
			filterGripSnaps();
			
	        if (IceBoxMainPanel.snapState) {
	            snapController.calculateSnap();
	            render2D.repaint();
	        }
		}
        
       
        // The grip is created after any snapping, so it starts at the adjusted position.
        addGrip(pair.second);
        // Builds ortho data on first use; otherwise the intent is rebuilt, or cleared if ortho is
        // off.
        if (IceBoxMainPanel.orthoState && orthoPoints == null) initializeOrtho();
        else buildInteractiveOrthoIntent();
	}
	
	
	/**
	 * Works on copies from getTempPath. A closed shape appends its first point so the closing
	 * segment is tested too. Example: points (0,0),(10,0),(10,10) with a click at (9,5): distance
	 * to the second segment is 1, against 5 for the first, so the index is 2 and the point goes
	 * between the last two points.
	 */
	protected  Pair<Integer,Point3f> getWorldPathPositionForPoint(Point3f worldPoint) {
		//now get the nearest line segment and add the point accordingly
		LinkedList<Point3f> pointsForLines = getTempPath();
        int finalPosition = 0;
        int index = 0;
        Point3f result = worldPoint;
        float finalDist = Float.MAX_VALUE;
        if (isInclosedShape()) pointsForLines.add(pointsForLines.size(), pointsForLines.get(0));
        
        for (int i = 0; i < pointsForLines.size()-1; i++) {
        	Point3f p1 = pointsForLines.get(i);
        	Point3f p2 = pointsForLines.get(i+1);
        	// This changes the caller's worldPoint Z; the stored result copies it, so with
        	// endpoint Z values 0 and 2 the new point gets Z 1.
        	worldPoint.z = (p1.z + p2.z)/2;//average z for dist measurement
            float tempDist = MathUtilities.calculateDistanceFromPointToLine(worldPoint,p1,p2);
            // The strict comparison keeps the earlier segment on ties. With fewer than two points
            // the loop never runs, and the index is 0 minus getPointOffset, with worldPoint
            // unchanged.
            if (tempDist < finalDist) {
                finalPosition = i+1;
                finalDist = tempDist;
                result = new Point3f(worldPoint);
            }
        }
        index = finalPosition;
        index = index - getPointOffset();
        Pair<Integer, Point3f> pair = new Pair<Integer, Point3f>(index, result);
        return pair;
	}
	
	
	/**
	 * Hook for subclasses: true makes insertion also test the segment from the last point back to
	 * the first.
	 */
	protected boolean isInclosedShape() { return false; }
	/**
	 * Copies every point, so appending the closing point or changing Z never touches tempPath.
	 */
	protected LinkedList<Point3f> getTempPath() {
		LinkedList<Point3f> pointsForLines = new LinkedList();
		for (Point3f myP: tempPath) {
			Point3f pt = new Point3f(myP);
            pointsForLines.add(pt);
           
        }
		return pointsForLines;
	}
	
	/**
	 * Subtracted from the insertion index found on the copied point list.
	 */
	protected int getPointOffset(){ return 0; }
	
	/**
	 * Gates deletion in delete; the default allows every removal.
	 */
	public boolean validatePoints(){ return true; }
	
    /**
     * Only selected grips belonging to this path are deleted. Each grip's index is looked up
     * afresh by anchor after earlier removals, so the shifting indices stay correct.
     */
    public void delete(){
        ArrayList<BasicAttributeGrip> eraseList = new ArrayList();
        for (BasicAttributeGrip currentGrip : BasicAttributeGrip.getSelectedGrips()){
            if (currentGrip.getEntity() != null && path.equals(currentGrip.getEntity())){//ignore other controller objects who dont share our parent
            	if(validatePoints()) {
	            	int pointIndex = getWorldPathIndexForGrip(currentGrip);
	            	if (pointIndex != -1)tempPath.remove(pointIndex);
	            	eraseList.add(currentGrip);
	            	if (orthoMaster != null){
		            	Point3f p = ((SnapGrip)currentGrip).getLinkedPoint();
		            	orthoMaster.removePointInShape(p);
		            	if (pointIndex != -1) orthoPoints.remove(pointIndex);
	            	}
            	}
            }
        }
        boolean removed = false;

        // Grips leave the grips list and are destroyed only after the scan of selected grips is
        // finished.
        for (BasicAttributeGrip currentGrip: eraseList){         
        	removed = true;
        	grips.remove(currentGrip);
        	currentGrip.destroy();
        }
        if (removed){
        	render2D.calculateSnapPreview();
        	render2D.repaint();
        }
    }
    
    public void confirmMove(Point3f worldPoint){
    }

    /**
     * gripDragged copies the grip's location, converted to world space, into its linked point and
     * then sets the anchor to that point in local space; gripChanged accepts every change.
     */
    private class MyGripListener implements DraggableGripListener {
        public boolean gripChanged(BasicAttributeGrip grip, String oldAttribute, String newAttribute) {
            return true;
        }

        public void gripDragged(BasicAttributeGrip grip) {
        	Point3f tempPoint = null;
        	if (grip instanceof SnapGrip){
        		Point3f dd = ((SnapGrip)grip).getLinkedPoint();
        		dd.x = path.convertPointToWorldSpace(grip.getLocation()).x;
        		dd.y = path.convertPointToWorldSpace(grip.getLocation()).y;
        		dd.z = path.convertPointToWorldSpace(grip.getLocation()).z;
        		grip.setAnchorLocation(path.convertPointToLocal(new Point3f(dd)));
        		
        	}
        }
    }


	/**
	 * Any other tool or a cancel ends the wait in doAction.
	 */
	@Override
	public boolean continueWaitingForPoint() {
		return (render2D.getTool() == 39 || render2D.getTool() == 1) && !cancelled;
	}
	
	 /**
	  * Set by cancelFromQueue and read only by continueWaitingForPoint.
	  */
	 boolean cancelled = false;
	@Override
	public void cancelFromQueue() {
		cancelled = true;
		
	}
	
	/**
	 * Per-press flag so the first drag removes the moving points from the snap and ortho targets
	 * only once.
	 */
	private boolean removedGripPoint = false;
    private Point3f offsetFromClick = null;//this is the delta vector between myclicked point to my grip point
	
  
}
