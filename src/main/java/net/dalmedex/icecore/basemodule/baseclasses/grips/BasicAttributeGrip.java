package net.dalmedex.icecore.basemodule.baseclasses.grips;

import java.awt.Color;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.Vector;

import javax.vecmath.Point3f;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DGripButton;
import net.lanmerex.icebox.canvas2d.Ice2DGripNode;
import net.lanmerex.icebox.canvas2d.Ice2DPaintableNode;
import net.lanmerex.icebox.ice3dviewer.ControlView3D;
import net.lanmerex.icebox.ice3dviewer.GripShape3D;
import net.lanmerex.icelib.filehandling.exceptions.UnRecoverableIceException;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.undo.UndoManager;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.MeasurementUtility;
import net.lanmerex.utilities.Utility3D;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.Painter;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.openmali.vecmath2.Colorf;
import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.Switch;

/**
 * An architectural element needs one of these if it's going to be grip-enabled.
 */
public abstract class BasicAttributeGrip implements Painter {
	private static Logger logger = Logger.getLogger(BasicAttributeGrip.class);

	/**
	 * Shared by every grip. It holds the grips currently being changed, and drives
	 * propagateChange, isSelected, getColor and cancelAll.
	 */
	protected static List<BasicAttributeGrip> selectedGrips = new LinkedList<BasicAttributeGrip>();
	
	private TransformableEntity entity;
	private Ice2DGripNode node2D;
	private Ice2DGripNode[] node2DElevation;
	private GripShape3D node3D;
	
	private Point3f location;
	private Point3f anchorLocation;
	private Switch gripSwitch;
	
	private boolean displayAttributeValue;
	
	private boolean propagate;
	private String caption;
	
	private boolean isSetSelected;
	
	private boolean disabled;
	private boolean show3D;
	private boolean show2D;
	private boolean showElevation;
	
	private List<GripListener> listeners;
	
	protected boolean modified;
	
	private int group;
	
	private Point3f[] extendRules = new Point3f[] {};
	private Point3f extendPoint;
	
	private boolean notifyEntityOnchange;
	
	private List<TransformableEntity> ignore;
	
	private byte linkID;
	
	private boolean flipped;
	
	private boolean canLink;
	
	private boolean isFreeGrip;
	
	private int fadeValue;
	
	private boolean callbackWhenDragged = false;
	private boolean isForStart = false;
	private int gripSize = 30;
	private boolean isFadeable= true;
	
	public BasicAttributeGrip(TransformableEntity entity) {
		// A group of -1 and a grip size of 30 are the defaults.
		this(entity, -1);
	}
	
	public BasicAttributeGrip(TransformableEntity entity, int group) {
		this(entity, group, 30);
	}
	
	public BasicAttributeGrip(TransformableEntity entity, int group, int gripSize, boolean fadeable){
		this(entity, group, gripSize);
		// Set after the chained constructor, which always starts fadeable as true.
		isFadeable = fadeable;
	}

	/**
	 * @param group
	 *            group that this grip should be in
	 */
	public BasicAttributeGrip(TransformableEntity entity, int group, int gripSize) {
		this.entity = entity;
		
		this.group = group;
		
		propagate = true;
		displayAttributeValue = true;
		
		anchorLocation = new Point3f();
		location = new Point3f();
		
		node2DElevation = new Ice2DGripNode[2];
		
		show2D = true;
		show3D = true;
		showElevation = true;
		
		listeners = new LinkedList<GripListener>();
		
		disabled = false;
		
		notifyEntityOnchange = true;
		
		linkID = 0;
		fadeValue = 1;
		this.gripSize = gripSize;
	}
	
	@Override
	public void cutFromTree2D() {
		if (node2D != null) {
			node2D.removeFromParent();
		}
	}

	@Override
	public void destroy2DAsset() {
		if (node2D != null) {
			node2D.removeFromParent();
		}
		
		node2D = null;
	}
	
	@Override
	public void draw2D(int requested2DRenderQuality, Ice2DContainer contentPane, SolutionSetting setting) {
		// The node is reused across draws, so later calls only refresh its matrix.
		if (node2D == null) { // Only need to build if we don't have a node yet.
			node2D = new Ice2DGripNode("Controllers", entity, entity.getEntWorldSpaceMatrix(), this, contentPane,false, gripSize);
			node2D.setFadeable(isFadeable);
		} else {
			// Update the node's matrix to the entity's current world space matrix.
			node2D.setMatrix(entity.getEntWorldSpaceMatrix());
		}
		
		// This re-adds a node detached by cutFromTree2D, which keeps node2D, unlike
		// destroy2DAsset, which drops it so the next draw rebuilds it.
		if (!contentPane.containsNode(node2D)) {
			contentPane.add(node2D);
		}

	}
	
	/**
	 * Removes all elevation grip nodes from their parent and clears them.
	 */
	public void destroy2DElevation() {
		for(int i = 0; i < node2DElevation.length; i++){
			if (node2DElevation[i] != null) {
				node2DElevation[i].removeFromParent();
				node2DElevation[i] = null;
			}
		}
	}
	
	/**
	 * @return true if this grip should currently be shown
	 */
	public boolean showGrip(){
		// We just need to figure out if we "SHOULD" be showing this grip. 
		// elevation does NOT check to see if it should be shown.
		if (entity != null)
			return !disabled && (getAttributes().size() > 1 || (extendRules.length > 0) || isFreeGrip) && isSetSelected() && (entity.getIce2DNode() == null || !entity.getIce2DNode().isPseudoTransforming());
		return false;
	}
	
	/**
	 * Builds a new elevation grip node, keeping at most two elevation nodes at a time.
	 */
	public void draw2DElevation(int requested2DRenderQuality, Ice2DContainer contentPane, SolutionSetting setting) {
		
		// Slot 1 always holds the newest elevation node and slot 0 the one before it. When both
		// are full, the older pair shifts down before slot 1 is rebuilt.
		int index = 0;
		
		// If a node already exists, shift the newest one down and use the second slot.
		if (node2DElevation[0] != null) {
			if (node2DElevation[1] != null) {
				node2DElevation[0].removeFromParent();
				node2DElevation[0] = node2DElevation[1];
				node2DElevation[1] = null;
			}
			index = 1;
		}
		
		// always rebuild the elevation grip
		
		node2DElevation[index] = new Ice2DGripNode("Controllers", entity, entity.getEntWorldSpaceMatrix(), this, contentPane, true);
		if (node2DElevation[index].getParent() == null)
			contentPane.add(node2DElevation[index]);
		
	}

	public void draw3D(Group branchRoot, int requested3DRenderQuality) {
		// When 3D is off, the nodes are destroyed rather than hidden, so the next draw with 3D on
		// rebuilds them.
		if (!isShow3D()){
			destroy3D();
			return;
		}
		
		if (gripSwitch == null) { // Only need to build if we don't have a node yet.
			
			build3D(branchRoot);
		} else {
			// Update location
			update3DGripLocation();
		}
		
		// If the grip is on, show(turn it on); otherwise turn it off
		if (showGrip()) {
			show3D();
		} else {
			hide3D();
		}
		
		// Pickability is set after show or hide so that it covers the switch in its current state.
		Utility3D.traverseSetPickable(gripSwitch);
		
		Utility3D.setBranchPickable(gripSwitch);
		
	}
	
	private void build3D(Group branchRoot) {
		gripSwitch = new Switch();
		branchRoot.addChild(gripSwitch);
		
		Colorf colorf = normal3DGripColor == null ? GripShape3D.NORMAL_COLOR_DEFAULT : normal3DGripColor;
		
		if( isFreeGrip() ) {
			node3D = new GripShape3D(this.entity, this,GripShape3D.GripShapeType.SPHERE_SHAPE_TYPE, colorf);
			
		} else {
			node3D = new GripShape3D(this.entity, this, colorf);
		}

		gripSwitch.addChild(node3D);
		
		update3DGripLocation();
	}

	public void draw3DForProxyEntity(Group branchRoot, int requested3DRenderQuality) {}
	
	public void destroy3D() {		
		if (node3D != null) {
			node3D.removeFromParentGroup();
		}
		
		node3D = null;

		if (gripSwitch != null) {
			gripSwitch.removeFromParentGroup();
		}
		
		gripSwitch = null;
	}
	
	public void show3D() {
		if (show3D && gripSwitch != null) {
			// Child 0 is the single grip shape added in build3D. Passing -1 to setWhichChild shows
			// no child.
			gripSwitch.setWhichChild(0);
		}
	}
	
	private Colorf normal3DGripColor;
	public void setNormal3DGripColor(Colorf normalColor3D){
		normal3DGripColor = normalColor3D;
	}
	
	private void update3DGripLocation() {
		if (node3D == null)
			return;

		try {
			// The location update is queued, not applied here. A NullPointerException from the
			// queue is only logged and the update is dropped.
			ControlView3D.queueRequestToUpdate3DGripLocation(node3D);
		} catch (NullPointerException e) {
			logger.debug("NullPointerException caught rebuilding3D for Attribute Grip.", e);
			
			return;
		}
	}

	public void hide3D() {
		if (gripSwitch != null) {
			gripSwitch.setWhichChild(-1);
		}
	}
	
	/**
	 * @param newLocation the backing location to set
	 * 			(LOCAL SPACE)
	 */
	public void setLocation(Point3f newLocation) {
		// Copies the components so the stored point never aliases the caller's object.
		location.set(newLocation.x, newLocation.y, newLocation.z);
		update3DGripLocation();
	}
	
	/**
	 * @return the backing location (WORLD SPACE)
	 */
	public Point3f getWorldSpaceLocation() {
		// Workaround to prevent messing up location when transforming the
		// point
		Point3f worldLocation = new Point3f(location);
		// transform works in place, so the stored local location is copied first and stays
		// unchanged.
		entity.getEntWorldSpaceMatrix().transform(worldLocation);
		return worldLocation;
	}
	
	
	/**
	 * @param newAnchor the anchor Location
	 * 			(LOCAL SPACE)
	 */
	public void setAnchorLocation(Point3f newAnchor) {	
		anchorLocation.set(newAnchor.x, newAnchor.y, newAnchor.z);
	}
	
	/**
	 * @return the caller entity's anchor location
	 * 			(WORLD SPACE)
	 */
	public Point3f getWorldSpaceAnchorLocation() {
		// Workaround to prevent messing up the anchor
		Point3f worldAnchor = new Point3f(anchorLocation);
		
		// Without an entity or matrix, the anchor is returned in local space, unchanged.
		if (entity != null && entity.getEntWorldSpaceMatrix() != null)
			entity.getEntWorldSpaceMatrix().transform(worldAnchor);
		
		return worldAnchor;
	}
	
	/**
	 * @param location the location to find the closest point to
	 * @returns - the point within the attribute group in which the supplied point is closest
	 * If no attributes ever set then no point is returned
	 */
	protected final AttributeGripPoint getClosestGrip(Point3f location) {
		
				
		AttributeGripPoint closest = null;
		float distance = Float.MAX_VALUE;
		
		for (AttributeGripPoint p : this.getAttributes()) {
			// Getting distance
			float tmpdistance = this.getDistance(p.getPoint(), location);
			
			// The null check means the first attribute point is always taken, so with any
			// attributes the result is never null.
			if (closest == null || tmpdistance < distance) {
				closest = p;
				distance = tmpdistance;
			}
			
		}
		
		// Double check along the extend rules, starting from the last attribute point
		Point3f start = new Point3f(0, 0, 0);
		// The extend walk starts from the highest attribute point in the sorted set, or from the
		// local origin when there are no attributes.
		if (this.getAttributes().size() > 0) {
			start = this.getAttributes().last().getPoint();
		}
		
		for (Point3f p : this.extendRules) {		
			AttributeGripPoint tmp = this.extend(location, start, distance, p);
			
			if (tmp != null && this.getDistance(tmp.getPoint(), location) < distance) {
				distance = this.getDistance(tmp.getPoint(), location);
				closest = tmp;
				extendPoint = p;
			}
		}
		
		//If it is a freegrip, we just add a new freegripPoint at this position
		// We check for distance because if 0, it means the conversion magically brought us
		// to one of our attributegrip points(and there's already an increment we can work with for this location)
		if (isFreeGrip && distance > 0 && entity != null ) {
			AttributeGripPoint tmp2 = new FreeGripPoint(entity.convertPointToLocal(location));
			tmp2.setDisplayValue("");
			closest = tmp2;
			this.extendPoint = entity.convertPointToLocal(location);
		}
		
		
		
		return closest;
	}

	private final float getDistance (Point3f point, Point3f target) {
		Point3f tmp = new Point3f(point);
		
		// Attribute points are in local space and the target is in world space, so the point is
		// converted before measuring. The conversion is given a copy and never the argument.
		return target.distance(entity.convertPointToWorldSpace(tmp));
	}
	
	private final AttributeGripPoint extend(Point3f desiredPoint, final Point3f start, float bestDistance, Point3f extendPoint) {
		
		Point3f tmp = new Point3f(start);
		
		// walk along the extend direction until we find the closest point.
		AttributeGripPoint closest = null;
		float distance = 0.0f;
		
		// Walks from the start point one extend step at a time and keeps going only while each
		// step comes closer than the best so far, because bestDistance takes the new distance
		// exactly when a step improves. The first step that gets no closer ends the walk. For
		// example, with the right rule (6,0,0) from (12,0,0), it tries 18, 24, 30 and so on, and
		// returns the last improving point, or null if the first step was not closer.
		do {
			tmp.x += extendPoint.x;
			tmp.y += extendPoint.y;
			tmp.z += extendPoint.z;	
			
			distance = this.getDistance(tmp, desiredPoint);
			if (distance < bestDistance) {
				closest = new AbsoluteGripPoint(tmp);
				// The display value is the local-space distance from the anchor to the stepped
				// point, formatted by MeasurementUtility.
				closest.setDisplayValue(MeasurementUtility.parseUnitToString(getAnchorLocation().distance(tmp)) + "");
				bestDistance = distance;
			}			
		} while (distance == bestDistance);
		
		return closest;
	}
	
	/**
	 * Propagates the change to each selected relative attributegrip
	 */
	public void propagateChange(int movePoint) {
		if (!propagate)
			return;
		
		// Only other selected grips that are relative grips are moved, and never this one.
		for (BasicAttributeGrip grip : selectedGrips) {
			if (grip != this && grip instanceof RelativeAttributeGrip) {
				((RelativeAttributeGrip) grip).moveGrip(movePoint);
			}
		}
	}
	
	/**
	 * @return the shown grips of other selected entities that overlap this grip
	 */
	public List<BasicAttributeGrip> getOverlappingGrips(Solution solution) {
		List<BasicAttributeGrip> overlaps = new LinkedList<BasicAttributeGrip>();
		
		// Loop through all selected entities to see if there is a grip overlapping.
		for (Object o : solution.getSelectedEntities()) {
			
			// Ignore itself, and make sure that the entity is an instance of BasicAttributeGrippable
			if(this.equals(o) || !(o instanceof BasicAttributeGrippable)) {
				continue;
			}
			
			BasicAttributeGrippable entity = (BasicAttributeGrippable)o;
			
			for (BasicAttributeGrip grip : entity.getGrips()) {
				// Ignore nulls, and ignore same grips.
				if (grip == null || grip == this)
				{ continue; }
				
				// Make sure the grip is shown, and that it overlaps in location. (Comparing world space locations)
				if (grip.showGrip() && MathUtilities.isSamePoint(grip.getWorldSpaceLocation(), getWorldSpaceLocation(), .2f)) {
					overlaps.add(grip);
				}
			}
		}
		
		return overlaps;
	}
	
	public void updateGrip(AttributeGripPoint chosenAttribute) {
		// Undo is switched off while the attribute map is refetched and the chosen point is set,
		// so the update is not recorded. Afterwards the previous undo state is restored rather
		// than turned on.
		boolean oldUndo = UndoManager.isUndoOn();
		
		UndoManager.setUndoOn(false);
		
		// Grab the attributemap from the parent object
		if (this.entity instanceof BasicAttributeGrippable && !isDisabled() && !(chosenAttribute instanceof AbsoluteGripPoint)) {
			setAttributes(((BasicAttributeGrippable) this.entity).getAttributeMap(this));
			
			boolean found = false;
			
			// Loop through the attribute map,
			for (AttributeGripPoint value : getAttributes()) {
				// Matching by equals picks the instance from the freshly fetched map. If nothing
				// matches, the passed point is used as it is.
				if (chosenAttribute.equals(value)) {
					setChosenAttribute(value);
					found = true;
					break;
				}
			}
			 
			if (!found) {
				setChosenAttribute(chosenAttribute);
			}
		}
		
		UndoManager.setUndoOn(oldUndo);
	}
	
	/**
	 * @return the absolute point from the current attributes set
	 */
	public Point3f getAbsolutePoint() {
		return getChosenAttribute().getPoint();
	}
	
	/**
	 * @return the axis used for extending this point
	 */
	public Point3f getExtendPoint() {
		return extendPoint;
	}
	
	public void changeAttribute() {
		boolean attributesChanged = false;
		
		if (getChosenAttribute() instanceof AbsoluteGripPoint) {
			Point3f p = getChosenAttribute().getPoint();
			// Absolute points are reported as "x:y:z". For example, (1.5, 0, 2) is sent as
			// "1.5:0.0:2.0". The listeners' veto result is not checked here.
			notifyAllListeners("AbsolutePoint", "" + p.x + ":" + p.y + ":" + p.z);
		}
		
		for (Attribute attribute : getChosenAttribute().getAttributes()) {
			
			// Signal everyone that this attribute has been set, and make sure that it didn't "poke around"
			// This will allow the parent to check/mess with other attributes of the grip if it were needed
			if (this.notifyAllListeners(attribute.getKey(), attribute.getValueAsString())) 
			{
				// getLevel returns only a level set on this logger itself, so this logs only when
				// the level is set to TRACE explicitly.
				if (logger.getLevel() == Level.TRACE) {
					logger.debug("Changing attribute on (" + getEntity() +  ") of change (" + attribute.getKey() + ") " + attribute.getValueAsString());
				}
				
				Attribute attrb = getEntity().getAttributeObject(attribute.getKey());
				
				// Ignore attributes that the entity doesn't have
				if (attrb != null) {
					// Make sure that the attribute change isn't the same
					if (!attribute.equals(attrb)) {
						
						// The entity's handler runs before the change is applied, and only when
						// notifyEntityOnchange is set.
						if (isNotifyEntityOnchange())
						{ getEntity().handleAttributeChange(attribute.getKey(), attribute.getValueAsString()); }

						getEntity().applyChangesForAttribute(attribute.getKey(), attribute.getValueAsString());

						attributesChanged = true;
					}
				}
			}
		}
		
		// If at least 1 attribute was changed then we need to register a modification.
		if (attributesChanged) {
			getEntity().setModified(true);
			
			if (getEntity().getParentEntity() != null) {
				getEntity().getParentEntity().setModified(true);
			}
		}		

	}
	
	
	/**
	 * Sends out a notification to all listeners on the grip about the new change
	 * @param key Key of the modified attribute
	 * @param keyValue Value of the modified attribute
	 * @return false if things have been "messed with", in which the called object should not continue work 
	 * that has been performed in response to this method call.
	 */
	public boolean notifyAllListeners(String key, String keyValue) {
		boolean onOrder = true;
		
		for (GripListener listener : listeners) {

			logger.debug("Notifying attribute listener (" + listener.hashCode() + ") of change " + key + " = " + keyValue);

			// Every listener is called even after one has returned false. The result is false if
			// any of them did.
			if (!listener.gripChanged(this, key, keyValue)) {
				onOrder = false;
			}
		}
		
		return onOrder;
	}
	
	// This is different from notifyAllListeners because only draggable listeners are told, and no attributes are passed.
	public void notifyAllDraggableListeners() {
		for (GripListener listener: listeners){
			if (listener instanceof DraggableGripListener){
				((DraggableGripListener)listener).gripDragged(this);
			}
		}
	}
	
	public void destroy() {
		// The nodes are removed before the entity is cleared. Afterwards showGrip is false and
		// getLinkedGrips returns an empty list.
		destroy2DElevation();
		destroy2DAsset();
		destroy3D();
		
		this.entity = null;
	}
	
	/**
	 * @return the isSetSelected
	 */
	public boolean isSetSelected() {
		return isSetSelected;
	}

	/**
	 * @param isSetSelected the isSetSelected to set
	 */
	public void setSelected(boolean isSetSelected) {
		this.isSetSelected = isSetSelected;
		
		if (isSetSelected) {
			if (this.showGrip() && this.isShow3D()) {
				show3D();
				this.update3DGripLocation();
			} else {
				hide3D();
			}
		} else {
			hide3D();
		}
		
		// Setting the selection either way always ends in cancel(). That resets the grip to its
		// anchor, removes it from the selected list and clears the 3D highlight.
		this.cancel();
	}
	
	
	public List<BasicAttributeGrip> getLinkedGrips() {
		List<BasicAttributeGrip> grips = new LinkedList<BasicAttributeGrip>();
		
		// A link ID of 0 means the grip is not linked, so the list is empty.
		if (linkID == 0)
		{ return grips; }
		
		if (entity != null) {
			Solution solution = this.entity.getSolution();
			
			if (solution != null) {
				
				Vector selections = solution.getSelectedEntities();
				if (selections != null) {
					Iterator it = selections.iterator();
					
					while(it.hasNext()) {
						Object obj = it.next();
						
						if (obj instanceof BasicAttributeGrippable) {
							BasicAttributeGrippable attributeEntity = (BasicAttributeGrippable) obj;
							
							// Always check against the entity that is ignore when we do linking algorithm
							if (ignore != null && ignore.contains(attributeEntity))
							{ continue; }
							
							List<BasicAttributeGrip> tentative = attributeEntity.getGrips();
							
							if (tentative != null) {
								for (BasicAttributeGrip grip : tentative) {
									// Make sure that the grip is valid
									if (grip != null) {
										// Make sure that the grip is the same ID as our grip, and make sure that it's 
										// not us. 
										if (grip != this && grip.getLinkID() == linkID) {
											grips.add(grip);
										}
									}
								}
							} else {
								logger.error("Grip entity returned null grip list. (" + attributeEntity.toString() + ")");
							}
						}
					}
				} else {
					logger.error("Solution selected entity vector is null.");
				}
			} else {
				// A grip whose entity has no solution is treated as unrecoverable. A grip with no
				// entity, as after destroy(), gets an empty list.
				throw new UnRecoverableIceException("Grip entity does not belong to a solution. (" + entity.toString() + ")");
			}
		}
		
		return grips;
	}
	
	@Override
	public Ice2DPaintableNode getIce2DNode() {
		return this.node2D;
	}
	
	public TransformableEntity getEntity() {
		return entity;
	}

	public void setEntity(TransformableEntity entity) {
		this.entity = entity;
	}

	public Ice2DGripNode getNode2D() {
		return node2D;
	}
	
	public void setNode2D(Ice2DGripNode node2D) {
		this.node2D = node2D;
	}
	
	public Ice2DGripNode[] getNode2DElevation() {
		return node2DElevation;
	}
	
	public void setNode2DElevation(Ice2DGripNode[] node2DElevation) {
		this.node2DElevation = node2DElevation;
	}
	
	public void setExtendRules(Point3f... extendPoints) {
		this.extendRules = extendPoints;
	}
	
	public Point3f[] getExtendRules() {
		return extendRules;
	}
	
	public GripShape3D getNode3D() {
		return node3D;
	}
	
	public void setNode3D(GripShape3D node3D) {
		this.node3D = node3D;
	}
	
	public int getGroup() {
		return group;
	}

	public void setGroup(int group) {
		this.group = group;
	}
	
	/**
	 * @param displayAttributeValue
	 * 		If this is true, the attribute value will be used of the chosen attribute as the display
	 * 		value of the grip. Otherwise the display value of the chosen attribute will be used.
	 */
	public void displayValue(boolean displayAttributeValue) {
		this.displayAttributeValue = displayAttributeValue;
	}
	
	/**
	 * @return
	 * 		True if the attribute value is displayed, otherwise the generically supplied display
	 * 		value for each attribute is used.
	 */
	public boolean displayValue() {
		return this.displayAttributeValue;
	}
	
	/**
	 * @return the propagate
	 */
	public boolean isPropagate() {
		return propagate;
	}

	/**
	 * @param propagate the propagate to set
	 */
	public void setPropagate(boolean propagate) {
		this.propagate = propagate;
	}
	
	/**
	 * @return the caption
	 */
	public String getCaption() {
		if (caption == null)
		{ return ""; }
		
		return caption;
	}

	/**
	 * @param caption the caption to set
	 */
	public void setCaption(String caption) {
		this.caption = caption;
	}
	
	public boolean isDisabled() {
		return disabled;
	}

	public void setDisabled(boolean disabled) {
		this.disabled = disabled;
	}

	public boolean isShow3D() {
		return show3D;
	}

	public void setShow3D(boolean show3D) {
		this.show3D = show3D;
	}

	public boolean isShow2D() {
		return show2D;
	}

	public void setShow2D(boolean show2D) {
		this.show2D = show2D;
	}

	public boolean isShowElevation() {
		return showElevation;
	}

	public void setShowElevation(boolean showElevation) {
		this.showElevation = showElevation;
	}
	
	public String getDisplayValue() {
		return getChosenAttribute().getDisplayValue();
	}
	
	/*****************************************************************
	 *
	 *  Utility methods, (location, grips)
	 * 
	 ****************************************************************/

	public Point3f getLocation() {
		return new Point3f(location);
	}
	
	public Point3f getAnchorLocation() {
		return new Point3f(anchorLocation);
	}
	

	
	/*****************************************************************
	 *
	 *  Listeners
	 * 
	 ****************************************************************/

	public void addListener(GripListener listener) {
		this.listeners.add(listener);
	}
	
	
	public boolean removeListener(GripListener listener) {
		return this.listeners.remove(listener);
	}
	
	
	public void clearListeners() {
		this.listeners.clear();
	}
	
	
	public List<GripListener> getListeners() {
		return this.listeners;
	}

	
	
	/*****************************************************************
	 *
	 *  Methods that handle / do work for / implements static vars.
	 * 
	 ****************************************************************/
	
	public void cancelAll() {
		// cancel() removes each grip from selectedGrips, so the loop runs over a copy. Iterating
		// the live list while removing from it would throw ConcurrentModificationException.
		List<BasicAttributeGrip> tmp = new LinkedList<BasicAttributeGrip>();
		
		for (BasicAttributeGrip grip : selectedGrips) {
			tmp.add(grip);
		}
		
		for (BasicAttributeGrip grip : tmp) {
			grip.cancel();
		}
		
		selectedGrips.clear();
	}
	
	
	/**
	 * Cancels the current actiions on the grip, i.e. places the grip in proper location, and returns everything back to it's
	 * current attribute.
	 */
	public void cancel() {
		
		this.modified = false;
		// Return our grip to it's normal position.
		this.setLocation(this.getAnchorLocation());
		
		if (this.entity instanceof BasicAttributeGrippable) {
			((BasicAttributeGrippable)this.entity).updateGrips(this);
		}
		
		selectedGrips.remove(this);
		
		if (this.node3D != null)
			this.node3D.highlight(false, false);
	}
	
	
	/**
	 * @return - true if the grip is currently selected and/or actively being changed
	 */
	public boolean isSelected() {
		return selectedGrips.contains(this);
	}
	
	
	/**
	 * Sets this grip as selected / active
	 */
	public void select() {
		selectedGrips.add(this);
	}
	
	
	/**
	 * 
	 * @return Proper color for the current state of the grip based on the 
	 * chosen attribute
	 */
	public final Color getColor() {
		if (getChosenAttribute() != null) {
			// A selected grip that has not been modified is highlighted. Once it is modified, the
			// color shows whether the chosen point is valid, whether or not it is selected.
			// Otherwise the base color is used.
			if (!modified && isSelected()) {
				return getChosenAttribute().getHighlightColor();				
			} else if (modified) {
				if (!getChosenAttribute().isValid()) {
					return getChosenAttribute().getInvalidColor();
				}
				
				return getChosenAttribute().getValidColor();
			} else {
				return getChosenAttribute().getBaseColor();
			}
		}
		
		// With no chosen attribute there is no state to show, so the default color is used.
		return AttributeGripPoint.COLOR;
	}
	
	/**
	 * Do grip command work. Depending on the argument it will set all necessary variables in the
	 * entity to complete the command work,
	 * @param apply - true to set the variables
	 */
	public abstract void doGripCommandWork(boolean apply);

	public abstract AttributeGripPoint getChosenAttribute() ;
	
	/**
	 * Sets a specific attribute to be the chosen attribute for the grip.
	 * @param chosenAttribute the chosenAttribute to set
	 */
	public abstract void setChosenAttribute(AttributeGripPoint chosenAttribute);
	
	public abstract SortedSet<AttributeGripPoint> getAttributes();
	
	/**
	 * Sets the top attributes for the grip. The list is both the ordering for the grip points as well as the
	 * sets of attributes for each grip point
	 * 
	 * @param topAttributes the topAttributes to set
	 */
	public abstract void setAttributes(SortedSet<AttributeGripPoint> topAttributes);
	
	/**
	 * @return the very next attribute point that is defined in the list
	 * go in increasing order; if there's no next attribute, then we'll get the attribute with lowest sorting order
	 */
	public abstract AttributeGripPoint getNextAttribute(int iNextPointRule);
	
	/**
	 * @return the previous attribute point that is defined in the list
	 * go in decreasing order; if there's no previous attribute, then we'll get the attribute with highest sorting order
	 */
	public abstract AttributeGripPoint getPreveousAttribute(int iPreviousPointRule);
	
	/**
	 * Implement this method should you want to create a "dragging action" for your specific grip.
	 * This method is called when the grip is dragged.
	 * 
	 * @param isShiftKey - true if shift key is pressed.
	 * @param newGripLocation - the new location for the mouse to be
	 */
	public abstract void mouseDragged(boolean isShiftKey, Point3f newGripLocation);
	
	/**
	 * Implement this method should you want to create a "clickable" event for your specific grip. This method is called when the grip is pressed
	 * @param isShiftKey - true if shift key is pressed.
	 * @param isRightClick - true if the right mouse button is pressed.
	 * @param newGripLocation - the new location for the mouse to be
	 */
	public abstract void mousePressed(boolean isShiftKey, boolean isRightClick, Point3f newGripLocation);
	
	/**
	 * Implement this method should you want to create a "clickable" event for your specific grip. This method is called when the mouse is released upon the grip
	 * @param isShiftKey - true if shift key is pressed.
	 * @param newGripLocation - the new location for the mouse to be
	 */
	public abstract void mouseReleased(boolean isShiftKey, Point3f newGripLocation);

	public abstract void buttonClicked(Ice2DGripButton ice2dGripButton);
	


	/**
	 * @return the notifyEntityOnchange
	 * 			If the attribute grip should notify its entity when an attribute change occurs
	 */
	public boolean isNotifyEntityOnchange() {
		return notifyEntityOnchange;
	}



	/**
	 * @param notifyEntityOnchange the notifyEntityOnchange to set
	 */
	public void setNotifyEntityOnchange(boolean notifyEntityOnchange) {
		this.notifyEntityOnchange = notifyEntityOnchange;
	}



	/**
	 * @return the linkID
	 */
	public byte getLinkID() {
		return linkID;
	}



	/**
	 * @param linkID the linkID to set
	 */
	public void setLinkID(byte linkID) {
		this.linkID = linkID;
	}
	
	/**
	 * @return If this grip should have it's grip elevation image flipped
	 * vertically
	 */
	public boolean isFlipped() {
		return flipped;
	}
	
	
	public void setFlipped(boolean flipped) {
		this.flipped = flipped;
	}
	
	public void addIgnore(TransformableEntity ice3dTransformableBase) {
		if (ignore == null) {
			ignore = new LinkedList<TransformableEntity>();
		}
		
		ignore.add(ice3dTransformableBase);
	}
	
	/**
	 * Clears the current list of ignored objects
	 */
	public void clearIgnore() {
		ignore = null;
	}
	
	//-----------------------Active Grip Point for Grip Names-------------------------------//
	
	private AttributeGripPoint activeGripPoint;
	public static BasicAttributeGrip currentActiveGrip;
	public void setActiveGripPoint(AttributeGripPoint chosenGripPoint) {
	    activeGripPoint = chosenGripPoint;
	    // The static active grip follows the last grip given a point, and is cleared when null is
	    // passed.
	    currentActiveGrip = chosenGripPoint == null ? null : this;
	}
	
	public Map<String, GripChoice> getChoices() {	
		// Returns the choices of the first attribute point in sorted order that has any.
		for (AttributeGripPoint agp : getAttributes()) {
			if (agp.getChoices() != null) {
				return agp.getChoices();
			}
		}
		return null;		
    }
	
	public Map<String, GripChoice> getChoicesFromActiveGripPoint() {
	    if (activeGripPoint != null) {
			return activeGripPoint.getChoices();
		}
		
		return null;
    }
	
	public Map<String, GripChoice> getChoicesFromChosenGripPoint() {
		AttributeGripPoint agp = getChosenAttribute();
		if( agp != null )
			return agp.getChoices();
		
		return null;
    }
	/*
	 * currentChoice - set(Object) and get()
	 */
	private GripChoice currentChoice;
	public void setCurrentChoice(GripChoice choice) {
		currentChoice = choice;
	}
	public GripChoice getCurrentChoice(Map<String, GripChoice> choices){
		if (choices != null) {
			// Keeps the current choice while it is still offered. Otherwise the first value in the
			// map's iteration order is used, and null is returned for a null or empty map.
			if (choices.values().contains(currentChoice))
				return currentChoice;
			if( choices.size() > 0 ) {
				return choices.values().iterator().next();
			}
		}
		return null;
		
	}
	
	public void keyPressed(String keyPressed) {
		if (keyPressed == null)
			return;
		
		Map<String, GripChoice> choices = getChoicesFromActiveGripPoint();

		if (choices != null) {
			// Keys are upper-cased before lookup, so choice maps must use upper-case keys. Only
			// the active grip point's choices are searched.
			GripChoice tmpChoice = choices.get(keyPressed.toUpperCase());
			if (tmpChoice != null) {
				setCurrentChoice(tmpChoice);
				
				try {
					// A failed repaint is printed and not rethrown, so the choice stays set.
					IceBoxApp.getMainPanel().getRender2D().repaint();
				} catch (Exception e) {
					System.out.println("Automatically Generated Exception Log(BasicAttributeGrip.java,1021)[" + e.getClass() + "]: " + e.getMessage());
					e.printStackTrace();
				}
			}
		}		
	}
	
	/**
	 * @return true if this grip can be linked to another grip
	 */
	public boolean canLink()
	{ return canLink; }
	
	public void setCanLink(boolean t) {
		canLink = t;
	}

	public boolean isFreeGrip() {
		return isFreeGrip;
	}

	public void setFreeGrip(boolean isFreeGrip) {
		this.isFreeGrip = isFreeGrip;
	}

	public int getFadeValue() {
		return fadeValue;
	}

	public void setFadeValue(int fadeValue) {
		this.fadeValue = fadeValue;
	}

	public boolean isCallbackWhenDragged() {
		return callbackWhenDragged;
	}

	public void setCallbackWhenDragged(boolean callbackWhenDragged) {
		this.callbackWhenDragged = callbackWhenDragged;
	}

	public boolean isForStart() {
		return isForStart;
	}

	public void setForStart(boolean isForStart) {
		this.isForStart = isForStart;
	}

	public static List<BasicAttributeGrip> getSelectedGrips() {
		// Returns a copy, so callers can keep iterating while grips cancel and leave the shared
		// list.
		Vector<BasicAttributeGrip> grips = new Vector<BasicAttributeGrip>();
		
		grips.addAll(selectedGrips);
		
		return grips;
	}
	
	public enum ExtendPoint {
		left(new Point3f(-6, 0, 0)),
		right(new Point3f(6, 0, 0)),
		up(new Point3f(0, 6, 0)),
		down(new Point3f(0, -6, 0));
		
		private Point3f point;
		
		/**
		 * Each rule is a step of 6 units along one axis, used by extend().
		 */
		private ExtendPoint(Point3f p) {
			point = p;
		}
		
		public Point3f getPoint() {
			// Returns a copy so the enum's point cannot be changed through it.
			return new Point3f(point);
		}
	}
}
