/*
 * Runs an interactive 2D edit of one polygon of a SimplePolygonEntity: doAction copies the
 * polygon's points into tempPath, builds one selectable SnapGrip per point, registers this object
 * for canvas events and then calls ICEEventQueue.waitForPoint, which is kept alive while
 * continueWaitingForPoint returns true. During that wait, mouseMoved tracks the hovered grip,
 * mousePressed fixes the selection and the cursor-to-grip offset, mouseDragged moves the hovered
 * grip plus every other selected grip with optional snapping and ortho guidance, and mouseReleased
 * writes the new grip positions into tempPath. A left double click inserts a point on the nearest
 * edge and delete removes selected points. Once the wait returns, the grips are destroyed and
 * tempPath is written back to the entity and the solution is solved. Per-drag state
 * (snapController, gripsSnapping, previousGripMap, removedGripPoint) is created on the first drag
 * event and reset on release.
 */
package com.dalmedex.icebox.icecore.simplepolygon.util;

import com.dalmedex.icebox.icecore.simplepolygon.SimplePolygonEntity;
import com.dalmedex.linetools.PolygonShapeEditTool;

import java.awt.BorderLayout;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import javax.media.j3d.Transform3D;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.vecmath.Point3f;

import net.lanmerex.icebox.IceBoxApp;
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
import net.lanmerex.icelib.main.DXFUtilities.DXFEntity;
import net.lanmerex.icelib.main.commandmodules.Command;
import net.lanmerex.icelib.main.snapping.SnappingRule;
import net.lanmerex.icelib.main.snapping.simple.SimpleSnapper;
import net.lanmerex.icelib.main.snapping.simple.snappableutils.NonEntityPoint3fSnapper;
import net.lanmerex.utilities.EnumerationIterator;
import net.lanmerex.utilities.IceDialog;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.MeasurementUtility;
import net.lanmerex.utilities.Pair;
import net.dalmedex.common.config.windows.WindowProperties;
import net.dalmedex.icecore.basemodule.baseclasses.grips.BasicAttributeGrip;
import net.dalmedex.icecore.basemodule.baseclasses.grips.DraggableGripListener;
import net.dalmedex.icecore.basemodule.baseclasses.grips.FreeGripPoint;
import net.dalmedex.icecore.basemodule.baseclasses.grips.SnapGrip;
import net.dalmedex.icecore.move.moveaids.snap.EntitySnapManager;

public class ModifyPolygonCommand extends Command implements Render2DEventListener, PlanHandlerable{

	/**
	 * Entity being edited; it also supplies the local/world conversions and the snap ids used for
	 * every snap rule.
	 */
	protected SimplePolygonEntity polygonEntity;
	/**
	 * Working copy of the polygon's points from clonePolygon, held in world space
	 * (getWorldPathIndexForGrip compares it with anchors converted to world space); doAction
	 * writes it back to the entity at the end.
	 */
	protected LinkedList<Point3f> tempPath = null;
	protected Render2D render2D;
	protected Render3D render3D;
	
	/**
	 * Single listener shared by every grip; after each drag it syncs the grip's linked point with
	 * its location.
	 */
	private MyGripListener gripListener = new MyGripListener();
	
	/**
	 * Null until buildGrips runs in doAction, then appended by addGrip and trimmed by delete;
	 * destroyGrips and paintComponent iterate it.
	 */
	private List<SnapGrip> grips = null;
	/**
	 * Set by mouseMoved to the grip node under the cursor, or null; it decides whether press and
	 * drag act on a grip or on box selection.
	 */
	private Ice2DGripNode currentMouseOverGrip = null;
	/**
	 * Set whenever a selected grip other than the hovered one is moved; cleared at the end of
	 * handleActiveControllerRelease.
	 */
	private boolean movedMultipleGrips = false;
	/**
	 * Set while the hovered grip is dragged, so mouseReleased commits a grip move instead of a
	 * selection release.
	 */
	private boolean movedSomeGrips = false;
	/**
	 * Reset to 0 on each press and stepped by 1 in setCurrentPseudo3DHeightFromKeyPress.
	 */
	private float psudeoMoveZ = 0;
	private Preview prev = null;
	/**
	 * Cursor positions of the current and previous drag events; their difference is the per-event
	 * drag delta applied to the other selected grips.
	 */
	private Point3f mouseDraggedWorld = null;
	private Point3f mouseDraggedPreviousWorld = null;
	/**
	 * Built on the first drag event (or on a double click with snapping on) and dropped on
	 * release, so each drag starts with fresh snap targets.
	 */
	private EntitySnapManager snapController = null;
	/**
	 * Grips already registered as snappables during the current drag, so each is added only once;
	 * cleared on release.
	 */
	private List<BasicAttributeGrip> gripsSnapping = new ArrayList<BasicAttributeGrip>();
	private Render2DCanvas canvas;
	private boolean gripsCanFade = true;
	/**
	 * Copy of tempPath made only while ortho is on, replayed into polygonEditTool by
	 * buildInteractiveOrthoIntent.
	 */
	protected List<Point3f> orthoPoints = null;
	private boolean shouldSnapToGrid = false;
	private List<DXFEntity> dxfEntitiesToSnapTo = null;
	
	/**
	 * Shared by both point-to-line and point-to-point rules, at 2.5 times the snapping quality
	 * threshold.
	 */
	private final static float SNAP_TOLERANCE  = 2.5f * SnappingRule.qualityTreshold;
	/**
	 * Hovered grip's linked point at press time; the confirm dialog measures and re-applies the
	 * drag from here.
	 */
	private Point3f previousGripPosition = null;
	/**
	 * Linked points of the other selected grips captured on the first drag event; the confirm step
	 * re-applies typed offsets from these starts.
	 */
	private HashMap<Ice2DGripNode, Point3f> previousGripMap= null;
	/**
	 * Non-null only while ortho state is on; its presence switches on ortho snapping and painting
	 * throughout the command.
	 */
	protected PolygonShapeEditTool polygonEditTool = null;

	/**
	 * Set by cancelFromQueue, which makes continueWaitingForPoint return false.
	 */
	boolean cancelled = false;
	
	private String polygonID;
	/**
	 * Makes removal from the ortho and snap systems happen once per drag; reset on release.
	 */
	private boolean removedGripPoint = false;
	/**
	 * Cursor minus grip at press time, subtracted during the drag so the grip keeps its place
	 * relative to the cursor. Example: pressing at (10,4) on a grip at (9,4) gives (1,0); dragging
	 * the cursor to (15,6) puts the grip at (14,6).
	 */
	private Point3f offsetFromClick = null;
	
	
	/**
	 * Same as the full constructor with no DXF entities to snap to.
	 */
	public ModifyPolygonCommand(IceBoxMainPanel mainPanel, SimplePolygonEntity polygonEntity, boolean gripsCanFade, boolean shouldSnapToGrid, String polygonID){
		this(mainPanel, polygonEntity, gripsCanFade, shouldSnapToGrid, polygonID,null);
	}
	
	/**
	 * Only stores references and creates the painting canvas; grips, previews and listeners are
	 * set up later in doAction.
	 */
	public ModifyPolygonCommand(IceBoxMainPanel mainPanel, SimplePolygonEntity polygonEntity, boolean gripsCanFade, boolean shouldSnapToGrid, String polygonID, List<DXFEntity> entitiesToSnapTo){
		super(mainPanel.getCommandIteractor(),false);
		this.polygonEntity = polygonEntity;
		this.render2D = mainPanel.getRender2D();
		this.canvas = new Render2DCanvas(render2D);
		this.render3D = mainPanel.getRender3D();
		this.gripsCanFade = gripsCanFade;
		this.shouldSnapToGrid = shouldSnapToGrid;
		this.polygonID = polygonID;
		this.dxfEntitiesToSnapTo = entitiesToSnapTo;
	}

	
	/**
	 * Returns false only when the entity or render2D is missing; when setActionControl refuses,
	 * nothing is edited but true is still returned.
	 */
	@Override
	protected boolean doAction() {
		if(polygonEntity != null && render2D != null){
			if(setActionControl(true)){
				// Clean up 3D and back side tasks.
				if(render3D != null){
					// The 3D representation is removed and the 3D render clock paused for the
					// whole edit; both are undone after the wait below.
					polygonEntity.destroy3D();
					render3D.getControlView3D().setDisableRenderClock(true);
				}
					
				// This tool value is one of the two that continueWaitingForPoint accepts, so
				// setting it here keeps the wait running.
				render2D.setTool(39);
				
				//Build the Cloned Path
				tempPath = polygonEntity.clonePolygon(polygonID);
				
				// Initialize ortho points
				initializeOrtho();
				
				//Build any previews.
				prev = new SimplePolygonPreviewer(this.polygonEntity, this.render2D, this.render3D, this.getSolution(), this.tempPath);
				// The preview is handed tempPath itself, together with the entity and solution.
				render2D.addPreview(prev);
				render2D.calculateSnapPreview();
				
				// Same text and cursor that mouseMoved restores when no grip is hovered.
				render2D.setCursorText("Double Click To Add New Point");
				render2D.setCursor(CursorConstants.cursorDefault);
				
				//Build the grips
				buildGrips(tempPath);
				
				//Update the rendering to display everything correctly.
				render2D.repaint();
				// Registered only after the grips exist, since the mouse handlers and
				// paintComponent iterate the grips list.
				render2D.addEventListener(this);

				//Wait for actions from the user
				ICEEventQueue.waitForPoint(this);

				
				//Clean up three dimensional stuff
				if(render3D != null){
					// Reverses the 3D changes made before the wait.
					render3D.destroyPreviews();
					render3D.getControlView3D().setDisableRenderClock(false);
				}

				
				//Clean up the 2d stuff
				render2D.removeEventListener(this);
				// Grips are torn down before the edited path is handed back to the entity.
				this.destroyGrips();
				render2D.resetTool();
				
				List<Point3f> worldPath = new ArrayList<Point3f>();
				worldPath.addAll(tempPath);
				
				// Commit order: store the path, run the entity's post-edit step, mark it modified,
				// solve, fire model events, and only then release action control.
				this.polygonEntity.setPolygon(polygonID,tempPath);
				this.polygonEntity.postEditPolygon(polygonID);
				this.polygonEntity.setModified(true);
				solution.solveWithLock();
				solution.fireModelEvents();
				setActionControl(false);
			}
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Rebuilds polygonEditTool from the current tempPath on every call (start, each release, each
	 * added point); with ortho off it clears the tool, which disables ortho snapping and painting
	 * elsewhere.
	 */
	public void initializeOrtho(){
		if(IceBoxMainPanel.orthoState){
			orthoPoints = new ArrayList<Point3f>(); 
			orthoPoints.addAll(tempPath);
			buildInteractiveOrthoIntent();
		}else{
			polygonEditTool = null;
		}
	}
	
	/**
	 * Replays every ortho point as a press/release pair so the tool learns the shape in path
	 * order; its painting stays off until a grip is pressed.
	 */
	public void buildInteractiveOrthoIntent(){
		polygonEditTool = new PolygonShapeEditTool();
		polygonEditTool.setPaintSingleLines(false);
		polygonEditTool.setPaintPath(false);
		polygonEditTool.setShouldPaint(false);
		polygonEditTool.setShouldSnapToGrid(shouldSnapToGrid);
		polygonEditTool.setSnapToDXFLines(dxfEntitiesToSnapTo);
		
		for(int i = 0; i < orthoPoints.size(); i++){
			Point3f mouse = orthoPoints.get(i);
			polygonEditTool.handleMousePressed(mouse);
			polygonEditTool.handleMouseReleased(mouse, solution, false);
		}

	}
	
	/**
	 * Works only when an erase action exists: the erase action's child queue execution follows
	 * allowAction while raise and lower height are always turned off. Returns false otherwise,
	 * which makes doAction skip the edit.
	 */
	protected boolean setActionControl(boolean allowAction){
		if(IceBoxMainPanel.eraseAction != null){
			IceBoxMainPanel.eraseAction.
				setSpawnedChildIceEventQueueExecAllow(allowAction);
			
			IceBoxMainPanel.raiseHeightAction.
				setSpawnedChildIceEventQueueExecAllow(false);
			
			IceBoxMainPanel.lowerHeightAction.
			setSpawnedChildIceEventQueueExecAllow(false);
			
			
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Expects buildGrips to have filled the grips list.
	 */
	private void destroyGrips(){
		for(BasicAttributeGrip g: grips){
			g.destroy();
		}
	}
	
	/**
	 * Replaces the grip list with one grip per point in order, so at build time grip order matches
	 * tempPath.
	 */
	public void buildGrips(List<Point3f> points){
		this.grips = new ArrayList<SnapGrip>();
		
		for(Point3f p: points){
			addGrip(p);
		}
	}
	
	/**
	 * Each new grip is a free grip, starts selected and shown in 2D, and shares gripListener; its
	 * location and anchor are the point converted from solution space to the entity's space.
	 */
	public void addGrip(Point3f point){
		SnapGrip newGrip = new SnapGrip(this.polygonEntity, -1, 22, point, gripsCanFade);
		newGrip.setFreeGrip(true);
		newGrip.setChosenAttribute(new FreeGripPoint());
		
		Point3f loc = MathUtilities.convertSpaces(point, this.getSolution(), polygonEntity);
		newGrip.setLocation(loc);
		newGrip.setAnchorLocation(loc);
		newGrip.setFireChangeAttributeCommand(false);
		newGrip.addListener(gripListener);
		newGrip.setSelected(true);
		newGrip.setShow2D(true);
		this.grips.add(newGrip);
		newGrip.draw2D(render2D.getListenerId(),render2D.getSolution2DNode(), solution.getSolutionSetting());
	}

	/**
	 * Linear search that converts the grip's anchor (not its current location) to world space and
	 * compares each coordinate within 0.2; the first match wins, -1 if none. Example: anchor
	 * (3.1,0,0) matches path point (3.0,0,0) since every difference is under 0.2.
	 */
	public int getWorldPathIndexForGrip(BasicAttributeGrip grip){
		for(int i = 0; i < tempPath.size(); i++){
			float worldX = tempPath.get(i).x;
			float worldY = tempPath.get(i).y;
			float worldZ = tempPath.get(i).z;
			
			float anchorX = this.polygonEntity.convertPointToWorldSpace(grip.getAnchorLocation()).x;
			float anchorY = this.polygonEntity.convertPointToWorldSpace(grip.getAnchorLocation()).y;
			float anchorZ = this.polygonEntity.convertPointToWorldSpace(grip.getAnchorLocation()).z;

			if(MathUtilities.isSameFloat(worldX, anchorX, 0.2f) &&
				MathUtilities.isSameFloat(worldY, anchorY, 0.2f) &&
				MathUtilities.isSameFloat(worldZ, anchorZ, 0.2f))
				return i;
		}
		return -1;
	}
	
	public void actionCanceled() {}

	public void keyPressed(KeyEvent event) {
	}

	/**
	 * Only a left-button double click inserts a point.
	 */
	public void mouseClicked(Point3f mouseCursor, MouseEvent event) {
		if(event.getButton() == MouseEvent.BUTTON1 && 
				event.getClickCount() == 2){
			
			this.addCustomPoint(mouseCursor);
			
			this.render2D.repaint();
		}
	}

	/**
	 * The drag-delta tracking starts from the press position.
	 */
	public void mousePressed(Point3f worldCursor, MouseEvent event) {
		mouseDraggedWorld = render2D.getCursorWorld();
		mouseDraggedPreviousWorld = render2D.getCursorWorld();
		psudeoMoveZ = 0;
		
		// Pressing on empty space releases every selected grip at its anchor, clearing the
		// selection.
		if(this.currentMouseOverGrip == null){
			List<BasicAttributeGrip> grips = BasicAttributeGrip.getSelectedGrips();
			for(BasicAttributeGrip g : grips){
				Ice2DGripNode node = (Ice2DGripNode)g.getIce2DNode();
				if(node!=null){
					node.mouseReleased(event, false, node.getGripAnchorWorldSpace());
				}
			}			
		}
		
		// Remembers the hovered grip's start for the confirm dialog and turns ortho painting on.
		if(currentMouseOverGrip != null){
			previousGripPosition = new Point3f(((SnapGrip)currentMouseOverGrip.getGrip()).getLinkedPoint());
			if(this.polygonEditTool != null) this.polygonEditTool.setShouldPaint(true);
			boolean activeGripChosenInSelected = false;
			// Without Ctrl, pressing a grip outside the current selection releases the old
			// selection so only the hovered grip moves; pressing a grip already selected keeps the
			// group.
			if(!event.isControlDown()){
				List<BasicAttributeGrip> grips = BasicAttributeGrip.getSelectedGrips();
				for(BasicAttributeGrip g : grips){
					Ice2DGripNode node = (Ice2DGripNode)g.getIce2DNode();
					if(node!=null){
						if(node.equals(currentMouseOverGrip)){
							activeGripChosenInSelected = true;
						}
					}
				}
				
				if(activeGripChosenInSelected == false){
					List<BasicAttributeGrip> grps = BasicAttributeGrip.getSelectedGrips();
					for(BasicAttributeGrip g : grps){
						Ice2DGripNode n = (Ice2DGripNode)g.getIce2DNode();
						if(n!=null){
							n.mouseReleased(event, false, n.getGripAnchorWorldSpace());
						}
					}
				}
			}

			Point3f gripLocation = ((SnapGrip)currentMouseOverGrip.getGrip()).getLinkedPoint();
			Point3f cursorLocation = render2D.getCursorWorld();
			// Offset is cursor minus grip location, used by mouseDragged to keep the grip under
			// the same spot of the cursor.
			offsetFromClick = new Point3f(cursorLocation);
			offsetFromClick.sub(gripLocation);
			currentMouseOverGrip.mousePressed(event, event.isControlDown(), worldCursor);
		}
	}

	/**
	 * Commits a grip drag if one happened, else lets render2D finish a selection; then all
	 * per-drag state is reset.
	 */
	public void mouseReleased(Point3f worldCursor, MouseEvent event) {
		if(movedSomeGrips){
			movedSomeGrips = false;
			this.handleActiveControllerRelease(event);
		}else{
			render2D.handleReleasedSelect(event);
		}

		render2D.repaint();
		this.snapController = null;
		this.gripsSnapping.clear();
		this.previousGripMap = null;
		if(this.polygonEditTool != null){
			// Rebuilds the ortho tool from the updated path; initializeOrtho may set the tool to
			// null if ortho was switched off, hence the second check.
			this.initializeOrtho();
			if(this.polygonEditTool != null) this.polygonEditTool.setShouldPaint(false);
		}
		this.removedGripPoint = false;
	}

	/**
	 * While snapping is active or ortho is on, circles every grip whose linked point is more than
	 * 0.1 from its grip location, marking points pulled away by snapping or ortho.
	 */
	public void paintComponent(Point3f mouseCursor, Graphics2D g2D,Transform3D view3DTransform) {
		canvas.setGraphicsAndTransform(g2D, view3DTransform);
		
		if((snapController != null && snapController.hasSomethingCurrentlySnapping()) || polygonEditTool != null){
			for(SnapGrip g: grips){
				Point3f po = g.getLinkedPoint();
				if(!MathUtilities.isSamePoint(po, g.getWorldSpaceLocation(), 0.1f))
					canvas.drawCircle(po, IceBoxConstants.FOREVER_BLUE, 22);
			}
		}
		
		if(polygonEditTool != null){
			polygonEditTool.paint(g2D,view3DTransform);
		}
	}

	/**
	 * Under a read lock on the 2D node tree (skipped entirely if the lock isn't free), presses
	 * every grip node touching the box, adding it to the selection; the finally block always
	 * unlocks.
	 */
	public void boxSelectReleased(MouseEvent event, Rectangle2D boxBounds) {
		if(this.render2D.getSolution2DNode().tryReadLock()){
			try{
				Iterator iter = new EnumerationIterator(
						this.render2D.getSolution2DNode().breadthFirstEnumeration());
				while(iter.hasNext()){
					Object node = iter.next();
					if(node instanceof Ice2DGripNode){
						Ice2DGripNode gripNode = (Ice2DGripNode)node;
						if(gripNode.screenTouchBoxSelect(boxBounds)){
							gripNode.mousePressed(event, false, 
									gripNode.getGripAnchorWorldSpace());
						}
					}
				}
			}finally{
				this.render2D.getSolution2DNode().unlockReadLock();
			}
		}
	}

	public void handleKeyPressedHeightChange(boolean up){
	}
	
	/**
	 * On the first event of a drag it builds the snap manager, and at the end of that same event
	 * filters out the stationary grips as snap targets.
	 */
	public void mouseDragged(MouseEvent event) {
		boolean buildSnapController = false;
		
		if(snapController == null){
			snapController = new EntitySnapManager();
			snapController.initialize(solution,new ArrayList(),new ArrayList());
			buildSnapController = true;
		}
		
		// Covers a drag that starts without a preceding press.
		if(mouseDraggedPreviousWorld == null){
			mouseDraggedPreviousWorld = render2D.getCursorWorld();
			mouseDraggedWorld = render2D.getCursorWorld();
		}
		
		// Shift the window so the two fields bracket just this event's movement.
		mouseDraggedPreviousWorld = mouseDraggedWorld;
		mouseDraggedWorld = render2D.getCursorWorld();
		
		if(this.currentMouseOverGrip != null){
			this.render2D.clearCursor();
			Point3f gripLoc = ((SnapGrip)currentMouseOverGrip.getGrip()).getLinkedPoint();
			
			//Remove selected grip from Ortho system.
			if(!this.removedGripPoint){
				if(this.polygonEditTool != null){
					int index = this.polygonEditTool.getIndexOfPoint(gripLoc);
					this.polygonEditTool.setOrthoIndex(index);
					this.removeSelectedGripFromOrthoSystem();
				}
				this.removeSelectedGripFromSnapSystem();
				this.removedGripPoint = true;
			}
			
			movedSomeGrips = true;
			// Captures start positions for the confirm step before anything moves.
			updatePreviousGripLocationsForConfirm();
			moveAllSelectedGrips(false,-1,mouseDraggedPreviousWorld,mouseDraggedWorld);
			float z = currentMouseOverGrip.getGripLocationWorldSpace().z;
			
			Point3f cursorWorld = render2D.getCursorWorld();
			// Hovered grip goes to cursor minus the press offset, keeping its own height.
			Point3f newDestination = new Point3f(cursorWorld.x - offsetFromClick.x, cursorWorld.y - offsetFromClick.y,z);
			handleControllerMove(newDestination,currentMouseOverGrip);
			if(IceBoxMainPanel.snapState){
				this.snapController.calculateSnap();
				this.render2D.repaint();
			}
			
			// Ortho correction runs last, so it can move the hovered grip's linked point after
			// snapping and shift the other selected grips by the same amount.
			this.handleOrthoSnap(gripLoc);
		}else{
			// No grip hovered, so the drag extends a box selection.
			render2D.handleBoxSelect();
		}
		
		if(buildSnapController){
			filterGripSnaps();			
		}
	}
	
	/**
	 * Filled only on the first drag event (while the map is null), storing copies of the linked
	 * points of the selected SnapGrips other than the hovered one.
	 */
	private void updatePreviousGripLocationsForConfirm(){
		if(previousGripMap==null){
			previousGripMap= new HashMap<Ice2DGripNode, Point3f>();
			List<BasicAttributeGrip> grips = BasicAttributeGrip.getSelectedGrips();
			for(BasicAttributeGrip g : grips){
				if(g instanceof SnapGrip){
					SnapGrip node = (SnapGrip)g;
					if(g.getEntity()!=null){
						Ice2DPaintableNode paintableNode = g.getIce2DNode();
						if(paintableNode instanceof Ice2DGripNode){
							Ice2DGripNode n = (Ice2DGripNode)paintableNode;
							if(!n.equals(currentMouseOverGrip)){
								previousGripMap.put(n, new Point3f(node.getLinkedPoint()));
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Every selected grip's point and the hovered grip's point leave the edit tool's shape, so
	 * ortho guides come only from points that are not moving. Needs polygonEditTool to be
	 * non-null.
	 */
	public void removeSelectedGripFromOrthoSystem(){
		List<BasicAttributeGrip> grips = BasicAttributeGrip.getSelectedGrips();
		for(BasicAttributeGrip g : grips){
			if(g instanceof SnapGrip){
				if(g.getEntity() != null){
					Ice2DPaintableNode paintableNode = g.getIce2DNode();
					if(paintableNode instanceof Ice2DGripNode){
						Ice2DGripNode n = (Ice2DGripNode)paintableNode;
						if(!n.equals(currentMouseOverGrip)){
							Point3f loc  = ((SnapGrip)g).getLinkedPoint();
							this.polygonEditTool.removePointInShape(loc);
						}
					}
				}
			}
		}
		
		if(currentMouseOverGrip != null){
			Point3f cursorLoc = ((SnapGrip)currentMouseOverGrip.getGrip()).getLinkedPoint();
			this.polygonEditTool.removePointInShape(cursorLoc);
		}
		
	}
	
	/**
	 * Skips selected grips that are not SnapGrips. The hovered grip contributes its world location;
	 * the others contribute their linked points.
	 */
	public void removeSelectedGripFromSnapSystem(){
		List<SimpleSnapper> snappers = new ArrayList<SimpleSnapper>();
		for(BasicAttributeGrip b: BasicAttributeGrip.getSelectedGrips()){
			if(b instanceof SnapGrip){
				buildSnapRuleForPoint(snappers,((SnapGrip)b).getLinkedPoint());
			}
		}
		if(currentMouseOverGrip != null){
			buildSnapRuleForPoint(snappers,((SnapGrip)currentMouseOverGrip.getGrip()).getWorldSpaceLocation());
		}
		// The snappers built above are passed to removeOccupiedSnapTargets.
		snapController.removeOccupiedSnapTargets(snappers);
	}
	
	/**
	 * Builds one snapper for point p with a point-to-line and a point-to-point rule per snap id of
	 * the entity; with no snap ids the snapper is still added, with no rules.
	 */
	public void buildSnapRuleForPoint(List<SimpleSnapper> snappers, Point3f p){
		List<String> connectTo = polygonEntity.getSnapIdsForEditing();
		NonEntityPoint3fSnapper ns = new NonEntityPoint3fSnapper(p);
		for(int i = 0; i < connectTo.size(); i++){
			ns.addPointToLineSnapRule(
					connectTo.get(i), 
					p, 
					SNAP_TOLERANCE, 
					false, 
					false);
			ns.addPointToPointSnapRule(
					connectTo.get(i),
					p,
					SNAP_TOLERANCE, 
					false, 
					false);
		}
		snappers.add(ns);
	}
	
	
	
	/**
	 * Asks the ortho tool for a snap point for cursorP; if one exists, cursorP is overwritten in
	 * place and the other selected grips shift by the same difference. Example: cursorP (4.9,3,0)
	 * snapped to (5,3,0) gives a difference of (0.1,0,0).
	 */
	public void handleOrthoSnap(Point3f cursorP){
		if(this.polygonEditTool != null){
			Point3f potentialSnapPoint = this.polygonEditTool.mouseMoved(cursorP, null, null);
			if(potentialSnapPoint != null) {
				Point3f difference = new Point3f(potentialSnapPoint);
				difference.sub(cursorP);
				cursorP.set(potentialSnapPoint);
				handleOrthoSnapOnSelectedGrip(difference);
			}
			this.polygonEditTool.setShouldPaint(true);
		}else{
			if(this.polygonEditTool != null) this.polygonEditTool.setShouldPaint(false);
		}
	}
	
	
	/**
	 * Adds the difference to each other selected grip's current world location and stores it in
	 * that grip's linked point; the grip node itself is not dragged.
	 */
	private void handleOrthoSnapOnSelectedGrip(Point3f distanceFromCursor){
		List<BasicAttributeGrip> grips = BasicAttributeGrip.getSelectedGrips();
		for(BasicAttributeGrip g : grips){
			if(g instanceof SnapGrip){
				if(g.getEntity() != null){
					Ice2DPaintableNode paintableNode = g.getIce2DNode();
					if(paintableNode instanceof Ice2DGripNode){
						Ice2DGripNode n = (Ice2DGripNode)paintableNode;
						if(!n.equals(currentMouseOverGrip)){
							((SnapGrip)n.getGrip()).getLinkedPoint().set(
									MathUtilities.point3fAdd(n.getGripLocationWorldSpace(), distanceFromCursor));
						}
					}
				}
			}
		}
	}

	
	/**
	 * Builds snappers for every grip not yet registered as moving in this drag, i.e. the
	 * stationary ones, and passes them to removeOccupiedSnapTargets.
	 */
	private void filterGripSnaps(){
		List<SimpleSnapper> snappers =  new ArrayList<SimpleSnapper>();
		for(SnapGrip g: grips){
			if(this.gripsSnapping != null && !gripsSnapping.contains(g)){
				Point3f po = g.getLinkedPoint();
				buildSnapRuleForPoint(snappers,po);
			}
		}
		snapController.removeOccupiedSnapTargets(snappers);
	}
	
	private void handleDraggedControllerHeightChange(Point3f cursorLocation){
		if(this.currentMouseOverGrip != null){
			movedSomeGrips = true;
			moveAllSelectedGrips(true, currentMouseOverGrip.getGripLocationWorldSpace().z, mouseDraggedPreviousWorld, mouseDraggedWorld);
			handleControllerMove(new Point3f(cursorLocation.x, cursorLocation.y, psudeoMoveZ),currentMouseOverGrip);
		}
	}
	

	/**
	 * Breadth-first search under a read lock for the first grip node the cursor touches; on a hit
	 * it sets the hover and hand cursor and returns, the finally block still unlocking.
	 */
	public void mouseMoved(Point3f worldCursor, MouseEvent event) {
		if(this.render2D.getSolution2DNode().tryReadLock()){
			try{
				Iterator iter = new EnumerationIterator(
						this.render2D.getSolution2DNode().breadthFirstEnumeration());
				while(iter.hasNext()){
					Object obj = iter.next();
					if(obj instanceof Ice2DGripNode){
						Ice2DGripNode n = (Ice2DGripNode)obj;
						if(n.screenTouch(worldCursor)){
							currentMouseOverGrip = n;
							render2D.setCursorText("Grab To Move");
							render2D.setCursor(CursorConstants.cursorHand);
							return;
						}
					}
				}
				// No grip touched: default cursor and text; the hover is cleared after the try
				// block.
				render2D.setCursorText("Double Click To Add New Point");
				render2D.setCursor(CursorConstants.cursorDefault);
				
			}finally{
				this.render2D.getSolution2DNode().unlockReadLock();
			}
		}
		// Also reached when the read lock is busy, clearing the hover without changing the cursor.
		this.currentMouseOverGrip = null;
	}

	
	/**
	 * With confirmState on, a dialog shows the drag distance and the typed values replace it,
	 * measured from the press position; other selected grips take the same offset from
	 * previousGripMap. Cancel gives (0,0), returning grips to their start. Example: press at
	 * (2,2), release at (5,6) shows 3 and 4; typing 3 and 0 puts the grip at (5,2).
	 */
	private void handleActiveControllerRelease(MouseEvent event){
		if(currentMouseOverGrip != null){
			Point3f cursorLocation = render2D.getCursorWorld();
			if(IceBoxMainPanel.confirmState){
				Point3f linkedPoint = ((SnapGrip)currentMouseOverGrip.getGrip()).getLinkedPoint();
				float xDis = linkedPoint.x - previousGripPosition.x;
				float yDis = linkedPoint.y - previousGripPosition.y;
				
				float[] xAndYConversions = confirmDrag(xDis,yDis);
				float xTarget = xAndYConversions[0];
				float yTarget = xAndYConversions[1];
				cursorLocation = new Point3f(previousGripPosition.x + xTarget, previousGripPosition.y + yTarget, previousGripPosition.z);
				this.handleControllerMove(cursorLocation,currentMouseOverGrip);
				this.updateSelectedGrips(xTarget, yTarget);
				previousGripMap = null;
			}
			// Collects every grip whose tempPath entry must be refreshed from its new location.
			Vector<BasicAttributeGrip> movedGrips = new Vector<BasicAttributeGrip>();
			handleMouseReleasedMultipleGrips(event,movedGrips,cursorLocation,previousGripPosition);
			
			
			currentMouseOverGrip.mouseReleased(event, event.isControlDown(), cursorLocation);

			movedGrips.add(currentMouseOverGrip.getGrip());
			// With Ctrl held and only the hovered grip moved, tempPath is not updated in this
			// step.
			if(!event.isControlDown() || movedMultipleGrips){
				for(BasicAttributeGrip g : movedGrips){
					int index = getWorldPathIndexForGrip(g);
					if(index != -1){
						// The tempPath point is changed in place, then the grip's location and
						// anchor are reset from it so grip and path agree.
						Point3f locWorldSpace = tempPath.get(index);
						locWorldSpace.x = polygonEntity.convertPointToWorldSpace(g.getLocation()).x;
						locWorldSpace.y = polygonEntity.convertPointToWorldSpace(g.getLocation()).y;
						locWorldSpace.z = polygonEntity.convertPointToWorldSpace(g.getLocation()).z;
						g.setLocation((polygonEntity.convertPointToLocal(new Point3f(locWorldSpace))));
						g.setAnchorLocation(polygonEntity.convertPointToLocal(new Point3f(locWorldSpace)));
					}
				}
			}
			

			// The hovered node is released and pressed again at its anchor: twice when it moved
			// alone, once when other grips moved too.
			if(!movedMultipleGrips){
				currentMouseOverGrip.mouseReleased(event, false, currentMouseOverGrip.getGripAnchorWorldSpace());
				currentMouseOverGrip.mousePressed(event, false, currentMouseOverGrip.getGripAnchorWorldSpace());
				currentMouseOverGrip.mousePressed(event, false, currentMouseOverGrip.getGripAnchorWorldSpace());
			}else{
				currentMouseOverGrip.mouseReleased(event, false, currentMouseOverGrip.getGripAnchorWorldSpace());
				currentMouseOverGrip.mousePressed(event, false, currentMouseOverGrip.getGripAnchorWorldSpace());
			}
			
			// Anchor and location are finally set from the linked point converted to entity-local
			// space.
			Point3f mouseReleasedWorldPoint = ((SnapGrip)currentMouseOverGrip.getGrip()).getLinkedPoint();
			currentMouseOverGrip.getGrip().setAnchorLocation(polygonEntity.convertPointToLocal(mouseReleasedWorldPoint));
			currentMouseOverGrip.getGrip().setLocation(polygonEntity.convertPointToLocal(mouseReleasedWorldPoint));	
			
			movedMultipleGrips = false;
		}
	}
	
	private void setCurrentPseudo3DHeightFromKeyPress(boolean up){
		if(up){
			psudeoMoveZ +=1;
		}else{
			psudeoMoveZ -=1;
		}
	}
	
	/**
	 * Registers the grip as a snappable once per drag, drags its node to worldCursor with no event
	 * and no Ctrl, then notifies draggable listeners, including gripListener.
	 */
	private void handleControllerMove(Point3f worldCursor, Ice2DGripNode target){
		BasicAttributeGrip g = target.getGrip();

		if(g instanceof SnapGrip){
			collectSnappablesFromGrip((SnapGrip)g);
		}
		target.mouseDragged(null, false, worldCursor);
		g.notifyAllDraggableListeners();
	}


	/**
	 * Needs previousGripMap to hold an entry for every non-hovered selected grip, as filled on the
	 * first drag event; each grip goes to its stored start plus the change.
	 */
	private void updateSelectedGrips(float changeInX, float changeInY){

		List<BasicAttributeGrip> grips = BasicAttributeGrip.getSelectedGrips();
		for(BasicAttributeGrip g : grips){
			if(g instanceof SnapGrip){
				if(g.getEntity() != null){
					Ice2DPaintableNode paintableNode = g.getIce2DNode();
					if(paintableNode instanceof Ice2DGripNode){
						Ice2DGripNode n = (Ice2DGripNode)paintableNode;
						if(!n.equals(currentMouseOverGrip)){
							Point3f previousGripLoc = this.previousGripMap.get(n);
							Point3f newLoc = new Point3f(previousGripLoc.x + changeInX, previousGripLoc.y + changeInY, previousGripLoc.z);
							this.handleControllerMove(newLoc, n);
							movedMultipleGrips = true;
						}
					}
				}
			}
		}
	}
	
	/**
	 * Each non-hovered selected grip moves by currentWorld minus pWorld. Example: pWorld (5,5) and
	 * currentWorld (6,7) shift every other grip by (1,2). If moveHeight is false each grip keeps its
	 * height; if true its z moves by psudeoMoveZ minus prevZ.
	 */
	private void moveAllSelectedGrips(boolean moveHeight, float prevZ, Point3f pWorld, Point3f currentWorld){

		List<BasicAttributeGrip> grips = BasicAttributeGrip.getSelectedGrips();
		for(BasicAttributeGrip g : grips){
			if(g instanceof SnapGrip){
				if(g.getEntity() != null){
					Ice2DPaintableNode paintableNode = g.getIce2DNode();
					if(paintableNode instanceof Ice2DGripNode){
						Ice2DGripNode n = (Ice2DGripNode)paintableNode;
						if(!n.equals(currentMouseOverGrip)){
							Point3f mouseDragOffset = null;
							Point3f previous = new Point3f(pWorld);
							Point3f after = new Point3f(currentWorld);
							
							
							mouseDragOffset = MathUtilities.getPoint3fSubtract(after,previous);
							if(moveHeight){
								float heightDelta = (psudeoMoveZ - prevZ);
								mouseDragOffset.z = heightDelta;
							}
							
							
							
							Point3f newPos = MathUtilities.point3fAdd(n.getGripLocationWorldSpace(), mouseDragOffset);
							// Without height movement each grip keeps its current z.
							if(!moveHeight){
								newPos.z = n.getGripLocationWorldSpace().z;
							}
							this.handleControllerMove(newPos, n);
							movedMultipleGrips = true;
						}
					}
				}
			}
		}
	}
	
	/**
	 * Same rules as buildSnapRuleForPoint, but the snapper is added as a moving snappable; skipped
	 * when the grip is already registered or no snap manager exists.
	 */
	private void collectSnappablesFromGrip(SnapGrip g){
		if(!gripsSnapping.contains(g) && snapController != null){
			gripsSnapping.add(g);
			Point3f po = g.getLinkedPoint();
			NonEntityPoint3fSnapper ns = new NonEntityPoint3fSnapper(po);
			List<String> connectTo = polygonEntity.getSnapIdsForEditing();
			for(int i = 0; i < connectTo.size(); i++){
				ns.addPointToLineSnapRule(
						connectTo.get(i), 
						po, 
						SNAP_TOLERANCE, 
						false, 
						false);
				ns.addPointToPointSnapRule(
						connectTo.get(i),
						po,
						SNAP_TOLERANCE, 
						false, 
						false);
			}
			snapController.addSimpleSnappable(ns);
		}
	}
	
	private void handleMouseReleasedMultipleGrips(MouseEvent event, Vector<BasicAttributeGrip> movedGripstoUpdate, Point3f cursorLocation, Point3f previousPoint){
		List<BasicAttributeGrip> grips = BasicAttributeGrip.getSelectedGrips();
		for(BasicAttributeGrip g : grips){
			if(g.getEntity() != null && g instanceof SnapGrip){
				SnapGrip grip = (SnapGrip)g;
				Ice2DPaintableNode paintableNode = g.getIce2DNode();
				if(paintableNode instanceof Ice2DGripNode){
					Ice2DGripNode n = (Ice2DGripNode)paintableNode;
					if(!n.equals(currentMouseOverGrip)){
						float z = n.getGripLocationWorldSpace().z;
						Point3f previous = new Point3f(previousPoint);
						Point3f after = new Point3f(cursorLocation);
						previous.z = z;
						after.z =z;
						Point3f mouseDragOffset = MathUtilities.getPoint3fSubtract(after,previous);
						Point3f newPos = MathUtilities.point3fAdd(n.getGripAnchorWorldSpace(), mouseDragOffset);
						// Each other selected grip is released and pressed at its linked point,
						// re-anchored there in local space, and queued for the tempPath update.
						Point3f worldPoint = (grip).getLinkedPoint();
						n.mouseReleased(event, event.isControlDown(), worldPoint);
						n.mousePressed(event, event.isControlDown(), worldPoint);
						n.mousePressed(event, event.isControlDown(), worldPoint);
						grip.setAnchorLocation(polygonEntity.convertPointToLocal(worldPoint));
						grip.setLocation((polygonEntity.convertPointToLocal(worldPoint)));
						movedGripstoUpdate.add(grip);
					}
				}

			}
		}
	}
	
	/**
	 * Inserts the point into tempPath at the index from getWorldPathPositionForPoint; addGrip
	 * appends, so grip order may then differ from path order.
	 */
	public void addCustomPoint(Point3f p){
		Pair<Integer,Point3f> insertInfo = getWorldPathPositionForPoint(p);
		tempPath.add(insertInfo.first, insertInfo.second);
		
		// With snapping on, a fresh manager gets the new point with point-to-line rules only,
		// stationary grips are filtered out and a snap is computed.
		if(IceBoxMainPanel.snapState){
			List<String> connectTo = polygonEntity.getSnapIdsForEditing();
			snapController = new EntitySnapManager();
			snapController.initialize(solution,new ArrayList(),new ArrayList());
			NonEntityPoint3fSnapper ns = new NonEntityPoint3fSnapper(insertInfo.second);
			for(int i = 0; i < connectTo.size(); i++){
				ns.addPointToLineSnapRule(
						connectTo.get(i), 
						insertInfo.second, 
						SNAP_TOLERANCE, 
						false, 
						false);
			}
			snapController.addSimpleSnappable(ns);
			filterGripSnaps();
			if(IceBoxMainPanel.snapState){
				this.snapController.calculateSnap();
				this.render2D.repaint();
			}
		}
		addGrip(insertInfo.second);
		// Rebuilds the ortho shape so it includes the new point.
		this.initializeOrtho();
	}
	
	/**
	 * Works on a copy of the path and expects it to be non-empty; a closed shape gets its first
	 * point appended so the closing edge is tested too. Each edge i→i+1 is scored with newPoint's
	 * z set to the edge's average z (changing the argument), and the best edge yields insert index
	 * i+1, minus getPointOffset.
	 */
	protected Pair<Integer,Point3f> getWorldPathPositionForPoint(Point3f newPoint){
		LinkedList<Point3f> points = this.getTempPath();
		if(this.isInclosedShape()){
			points.add(points.size(), points.get(0));
		}
		
		int best = 0;
		float minDis = Float.MAX_VALUE;
		Point3f bestPoint = newPoint;
		// Example: closed square (0,0),(10,0),(10,10),(0,10) and click (5,-1): edge 0→1 scores 1,
		// the lowest, so the index is 1. Strict less-than keeps the earlier edge on ties; the
		// closing edge gives index 4, which appends.
		for(int i = 0; i < points.size()-1; i++){
			Point3f start = points.get(i);
			Point3f end = points.get(i+1);
			float zAvg = (start.z + end.z) / 2.0f;
			newPoint.z = zAvg;
			float dis = MathUtilities.calculateDistanceFromPointToLine(newPoint,start,end);
			if(dis < minDis){
				best = i+1;
				minDis = dis;
				bestPoint = new Point3f(newPoint);
			}
		}
		
		return new Pair<Integer,Point3f>(Integer.valueOf(best - this.getPointOffset()),bestPoint);
	}
	
	/**
	 * Returning true makes getWorldPathPositionForPoint also test the edge from the last point
	 * back to the first.
	 */
	protected boolean isInclosedShape(){
		return true;
	}
	
	/**
	 * Deep copy, so getWorldPathPositionForPoint can append to it without changing tempPath.
	 */
	protected LinkedList<Point3f> getTempPath(){
		LinkedList<Point3f> ret = new LinkedList<Point3f>();
		for(Point3f p : tempPath){
			ret.add(new Point3f(p));
		}
		return ret;
	}

	/**
	 * Zero, so the computed insert index is used as is.
	 */
	protected int getPointOffset(){
		return 0;
	}

	
	/**
	 * True only above 3 points. Checked once per grip in delete, so deletion stops once 3 points
	 * remain: 5 points with 3 selected ends at 3.
	 */
	public boolean validatePoints(){
		if(tempPath.size() > 3){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Only selected grips belonging to this entity are removed, each with its path point and, when
	 * ortho is on, its shape point and ortho point; repaint happens only if something went.
	 */
	public void delete(){
		ArrayList<BasicAttributeGrip> gripsToRemove = new ArrayList<BasicAttributeGrip>();
		List<BasicAttributeGrip> grips = BasicAttributeGrip.getSelectedGrips();
		for(BasicAttributeGrip g : grips){
			if(g.getEntity() != null && this.polygonEntity.equals(g.getEntity())){
				if(validatePoints()){
					int index = getWorldPathIndexForGrip(g);
					if(index != -1){
						tempPath.remove(index);
					}
					gripsToRemove.add(g);
					if(this.polygonEditTool != null){
						Point3f loc  = ((SnapGrip)g).getLinkedPoint();
						polygonEditTool.removePointInShape(loc);
						if(index != -1){
							// Same index works here because orthoPoints was copied from tempPath
							// in the same order.
							orthoPoints.remove(index);
						}
					}
				}
			}
		}
		
		boolean needRefresh = false;
		for(BasicAttributeGrip g : gripsToRemove){
			needRefresh = true;
			this.grips.remove(g);
			g.destroy();
		}
		
		if(needRefresh){
			this.render2D.calculateSnapPreview();
			this.render2D.repaint();
		}
	}

	public void confirmMove(Point3f arg0) {
	
	}

 
	/**
	 * Waiting continues while the tool is 39 or 1 and the command is not cancelled.
	 */
	public boolean continueWaitingForPoint() {
		if((render2D.getTool() == 39 || 
				render2D.getTool() == 1) && !cancelled) return true;
		else return false;
	}

	public void cancelFromQueue() {
		this.cancelled  = true;
	}
	
	/**
	 * The fields are prefilled with the formatted distances; on OK the text is parsed as units and
	 * converted back to internal units, and any other answer gives zero offsets.
	 */
	private float[] confirmDrag(float distX, float distY){
		//Build the dialog
		IceDialog dialog = buildDialogForConfirm();
		
		//Build components
		JLabel distLabelX= new JLabel("X distance: ");
		JLabel distLabelY= new JLabel("Y distance: ");
		final JTextField distXField = buildXFieldForConfirm(distX);
		final JTextField distYField = buildYFieldForConfirm(distY);
		JPanel panel = buildPanelForConfirm(distLabelX,distLabelY,distXField,distYField);
		int answer = JOptionPane.showConfirmDialog(IceBoxApp.getMainPanel().getMainFrame(), panel, "Confirm", JOptionPane.OK_CANCEL_OPTION);
		if(answer != JOptionPane.OK_OPTION){
			return new float[]{0f, 0f};
		}
		
		//get the return values
		double changedX =  MeasurementUtility.parseUnitToDouble(distXField.getText());
		double changedY =  MeasurementUtility.parseUnitToDouble(distYField.getText());
		
		float f = (float)MeasurementUtility.invertUnit(changedX);
		float f2 = (float)MeasurementUtility.invertUnit(changedY);
		return new float[]{f,f2};
	}
	
	/**
	 * Labels sit in column 1 and fields in column 3, on rows 1 and 3; the narrow columns and rows
	 * in between act as spacers.
	 */
	private JPanel buildPanelForConfirm(JLabel label, JLabel label2,JTextField field, JTextField field2){
		JPanel contentPanel = new JPanel();
		GridBagLayout gbl_panel = new GridBagLayout();
		gbl_panel.columnWidths = new int[]{0, 10, 5, 100, 0};
		gbl_panel.rowHeights = new int[]{0, 10, 5, 10};
		gbl_panel.columnWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0};
		gbl_panel.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0};
		contentPanel.setLayout(gbl_panel);
		GridBagConstraints gbc_=null; 
		
		gbc_ = new GridBagConstraints();
	    gbc_.gridx = 1;
	    gbc_.gridy = 1;
	    gbc_.fill = GridBagConstraints.BOTH;
	    contentPanel.add(label,gbc_);
	    
	    gbc_ = new GridBagConstraints();
	    gbc_.gridx = 3;
	    gbc_.gridy = 1;
	    gbc_.fill = GridBagConstraints.BOTH;
	    contentPanel.add(field,gbc_);
		
	    gbc_ = new GridBagConstraints();
	    gbc_.gridx = 1;
	    gbc_.gridy = 3;
	    gbc_.fill = GridBagConstraints.BOTH;
	    contentPanel.add(label2,gbc_);
	    
	    gbc_ = new GridBagConstraints();
	    gbc_.gridx = 3;
	    gbc_.gridy = 3;
	    gbc_.fill = GridBagConstraints.BOTH;
	    contentPanel.add(field2,gbc_);
		
		return contentPanel;
	}
	
	/**
	 * Registered with WindowProperties under "moveConfirmWindow", defaulting to the screen origin.
	 */
	private IceDialog buildDialogForConfirm(){
		IceDialog dialog = new IceDialog(IceBoxApp.getMainPanel().getMainFrame()) {

			@Override
			public String getConfigurableKey() {
				return "moveConfirmWindow";
			}

			@Override
			public void applyDefaultProperties(Window win) {
				setLocation(0, 0);
			}
		};
		WindowProperties.register(dialog);
		
		dialog.setSize(200,120);
		dialog.setTitle("Move");
		dialog.setLayout(new BorderLayout());
		dialog.setResizable(false);
		
		return dialog;
	}

	
	/**
	 * Focus gain selects the whole text so typing replaces it; focus loss clears the selection.
	 */
	private JTextField buildXFieldForConfirm(float distX){
		final JTextField distXField = new JTextField();
		distXField.setText(MeasurementUtility.parseUnitToString(distX));
		distXField.addFocusListener(new FocusListener() {		
			public void focusLost(FocusEvent arg0) {
				distXField.select(0, 0);
			}
			
			public void focusGained(FocusEvent arg0) {
				distXField.selectAll();
			}
		});
		return distXField;
	}
	
	/**
	 * Same focus behaviour as the X field.
	 */
	private JTextField buildYFieldForConfirm(float distY){
		final JTextField distYField = new JTextField();
		distYField.setText(MeasurementUtility.parseUnitToString(distY));
		distYField.addFocusListener(new FocusListener() {		
			public void focusLost(FocusEvent arg0) {
				distYField.select(0, 0);
			}
			
			public void focusGained(FocusEvent arg0) {
				distYField.selectAll();
			}
		});
		return distYField;
	}
	
	
	
	//Change listener actions.
	private class MyGripListener implements DraggableGripListener{
		/**
		 * Accepts every attribute change.
		 */
		public boolean gripChanged(BasicAttributeGrip grip, String arg1,
				String arg2) {
			return true;
		}
		
		
		/**
		 * Copies the grip's location, converted to world space, into its linked point in place,
		 * then sets the anchor to that point in local space so later index lookups use the dragged
		 * position.
		 */
		public void gripDragged(BasicAttributeGrip g) {
			if(g instanceof SnapGrip){
				SnapGrip node = (SnapGrip)g;
				Point3f worldPoint = (node).getLinkedPoint();
		
				worldPoint.x = polygonEntity.convertPointToWorldSpace(g.getLocation()).x;
				worldPoint.y = polygonEntity.convertPointToWorldSpace(g.getLocation()).y;
				worldPoint.z = polygonEntity.convertPointToWorldSpace(g.getLocation()).z;
				g.setAnchorLocation(polygonEntity.convertPointToLocal(new Point3f(worldPoint)));
			}
		}
	}




	
}
