/*
 * Models a break line inside a panel: a straight line whose two ExtrusionPoints each hang off
 * another stick line and keep a value measured from that line's start or end. solve() re-solves
 * both points when the set is modified. Afterwards it rebuilds or removes the child internal
 * extrusions from the per-side break attributes, and destroys the set once no side needs it.
 * Moving runs in three steps: initMoveableLocation gathers candidate positions from the
 * neighbouring tiles, pseudoMove picks one and redraws a preview line, and moveableMove() commits
 * it, relinking tiles and dependent sets before re-solving the panel. Deleting merges the tiles on
 * either side of the line. Its state is written to and read back from XML by field name.
 */
package net.dalmedex.icecore.basemodule.baseclasses.panels;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.io.IOException;
import java.util.BitSet;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.IceApp;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DCubeNode;
import net.lanmerex.icebox.canvas2d.Ice2DLineNode;
import net.lanmerex.icebox.canvas2d.Render2D;
import net.lanmerex.icelib.main.ElevationEntity;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.IceDimensionUpdater;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.attributes.BooleanAttribute;
import net.lanmerex.icelib.ui.Editor2DPanel;
import net.lanmerex.utilities.IceOptionPane;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.MeasurementUtility;
import net.lanmerex.utilities.Pair;
import net.lanmerex.utilities.PersistentFileManager;
import net.lanmerex.utilities.VectorUtilities;
import net.lanmerex.xmlFiles.XMLWriter;
import net.dalmedex.icebox.utilities.Node;
import net.dalmedex.icecore.basemodule.baseclasses.BasicILine;
import net.dalmedex.icecore.basemodule.baseclasses.BasicSegment;
import net.dalmedex.icecore.basemodule.interfaces.ElevationPaintable;
import net.dalmedex.icecore.basemodule.interfaces.Segment;
import net.dalmedex.icecore.basemodule.interfaces.panels.ExtrusionGroupInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.ExtrusionInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.FrameInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.InnerExtrusionSetInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.MoveableInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.PanelChildrentInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.PanelInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.ReferenceLineInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.SideGroupInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.StickLineInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.TileGroupInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.TileInterface;

import org.apache.log4j.Logger;

/**
 * Acts both as a stick line that other sets and tiles can reference and as a moveable that the
 * drag tools drive through pseudoMove, handlePreMove and cancelMove.
 */
public class BasicInnerExtrusionSet extends BasicReferenceExtrusion implements
		InnerExtrusionSetInterface, StickLineInterface, MoveableInterface {

	/**
	 * Used only to report a NullPointerException caught while dragging in moveableMove(float,
	 * float, boolean).
	 */
	private static Logger logger = Logger.getLogger(BasicInnerExtrusionSet.class);

	/**
	 * Only copied by the clone builders and written to and read from XML; nothing else in this
	 * class reads it.
	 */
	protected boolean firstAddFlyingAttribute = true;
	/**
	 * Selects the label and the height adjustment in getExtrusionInfo: 2 subtracts the floor
	 * adjustment and labels "AFF", 3 uses the ceiling adjustment and "BTC". The default of 2 also
	 * applies when the XML element is missing.
	 */
	protected int oldRefPoint = 2;
	/**
	 * Sticky: isInvalid can set it to true, but nothing in this class ever sets it back to false.
	 */
	private boolean invalid = false;
	private boolean isDeletedByFrame = false;
	/**
	 * Each point names the stick line it is measured from and holds a value and a reference end.
	 * Both points can be replaced by the setters, the clone builders, XML loading and product
	 * conversion.
	 */
	private ExtrusionPoint startPoint = new ExtrusionPoint();
	private ExtrusionPoint endPoint = new ExtrusionPoint();
	// Status
	private boolean isVisible = true;
	private boolean isNotBrokenTile = false;
	private int numberRefByTile = 0;
	// moveable
	private int currentLocationIndex = 0;
	/**
	 * Null outside a move session. initMoveableLocation fills it, and moveableMove() and
	 * cancelMove() set it back to null. In the snapping modes it holds offsets; in the free modes
	 * pseudoMove expects exactly two bounds, lower then upper.
	 */
	protected Vector<Float> moveableLocations = null;
	public boolean adjLocataion = true;
	/**
	 * Absolute panel-space coordinate (y for a horizontal set, x for a vertical one) used by the
	 * free move modes; initMoveableLocation starts it at the stick line's start coordinate.
	 */
	private float currentLocation = 0.0f;
	
	/**
	 * Side the user is acting on; tile lookups also accept -1 for both sides.
	 * getUserWorkingOppositeSide maps 1 to 0 and every other value to 1.
	 */
	protected int userWorkingSide = 0;
	
	/**
	 * Captured by saveReferenceForInnerExtrusionSet and read from the old entity in
	 * transferFieldsAfterConvertProduct to re-find the referenced lines in the converted product.
	 */
	private ReferenceInfo startRefInfo = null;
	private ReferenceInfo endRefInfo = null;
	
	/**
	 * Chooses between snapping to listed offsets (true) and free movement between two bounds
	 * (false) for horizontal sets; vertical sets use isMoveVerticalParametrically instead.
	 */
	protected boolean isFixedLocation = true;
	
	/**
	 * Per-side flags passed to the tile split in checkTileSplit and cleared when the tile next to
	 * the line is deleted.
	 */
	private boolean isSideACreatedByUser = false;
	private boolean isSideBCreatedByUser = false;
	
	public BasicInnerExtrusionSet(String id, TypeObject aTypeObject, OptionObject aOptionObject) {
		super(id, aTypeObject, aOptionObject);
	}

	/**
	 * Builds a fresh set with the same id, type and option, and then copies this set's state
	 * through buildClone.
	 */
	public Object clone() {
		BasicInnerExtrusionSet clone = new BasicInnerExtrusionSet(getId(),
				currentType, currentOption);
		return buildClone(clone);
	}

	/**
	 * Copies superclass state first and then this class's fields. Unlike buildFrameClone, this
	 * also copies currentLocation.
	 */
	public BasicInnerExtrusionSet buildClone(BasicInnerExtrusionSet clone) {
		super.buildClone(clone);
		clone.startPoint = (ExtrusionPoint) startPoint.clone(isFrameExtrusion());
		clone.endPoint = (ExtrusionPoint) endPoint.clone(isFrameExtrusion());
		clone.setVisible(isVisible());
		clone.setNotBrokenTile(isNotBrokenTile());
		clone.firstAddFlyingAttribute = firstAddFlyingAttribute;
		clone.oldRefPoint = oldRefPoint;
		clone.setSideACreatedByUser(isSideACreatedByUser());
		clone.setSideBCreatedByUser(isSideBCreatedByUser());
		clone.setCurrentLocation(getCurrentLocation());
		return clone;
	}

	public EntityObject frameClone(EntityObject assignedFrame) {
		BasicInnerExtrusionSet clone = new BasicInnerExtrusionSet(getId(),
				currentType, currentOption);
		return buildFrameClone(clone, assignedFrame);
	}

	/**
	 * Takes its points from extrusionClone with the assigned frame. currentLocation is not copied,
	 * so the clone keeps 0.0.
	 */
	public BasicInnerExtrusionSet buildFrameClone(BasicInnerExtrusionSet clone,
			EntityObject assignedFrame) {
		super.buildFrameClone(clone, assignedFrame);
		clone.startPoint = startPoint.extrusionClone(assignedFrame, isFrameExtrusion());
		clone.endPoint = endPoint.extrusionClone(assignedFrame, isFrameExtrusion());
		clone.setVisible(isVisible());
		clone.setNotBrokenTile(isNotBrokenTile());
		clone.firstAddFlyingAttribute = firstAddFlyingAttribute;
		clone.oldRefPoint = oldRefPoint;
		clone.setSideACreatedByUser(isSideACreatedByUser());
		clone.setSideBCreatedByUser(isSideBCreatedByUser());
		return clone;
	}

	/**
	 * Places the entity at the stick line's start on side A or at its end on side 1. That point is
	 * offset by the negative pull-back of the active option along the line, converted from panel
	 * space to parent space, and its z is set to 0. The rotation then turns the entity to lie
	 * along the line. The parent-space matrix is rebuilt last because it depends on both the base
	 * point and the rotation.
	 */
	@Override
	public void calculateLocalSpace() {
		super.calculateLocalSpace();
		String activeOptionId = getCurrentOption().getId();
		float startPullBack = (float) getStartPullBack(activeOptionId).getAdjustmentInInchesD();
		float endPullBack = (float) getEndPullBack(activeOptionId).getAdjustmentInInchesD();
		Point3f startAdjust = null;
		// Side 1 is measured from the other end, so the end pull-back is applied from the end
		// point toward the start.
		if (this.getSide() != 1) {
			startAdjust = MathUtilities.getPointAlongVector(-startPullBack, 
					getStickLineStartPointPanelSpace(), getStickLineEndPointPanelSpace());
		} else {
			startAdjust = MathUtilities.getPointAlongVector(-endPullBack, 
					getStickLineEndPointPanelSpace(), getStickLineStartPointPanelSpace());
		}
		// Without both a parent entity and a parent panel the space conversion cannot run, so the
		// previous base point is kept.
		if(getParentEntity() != null && getParentPanel() != null) {
			Point3f mynewbasepoint = MathUtilities.convertSpaces(startAdjust, (EntityObject) getParentPanel(), getParentEntity());
			mynewbasepoint.z = 0.0f;
			setBasePoint(mynewbasepoint);
		}
		if (isVertical()) {
			setRotationVector(-HALF_PI, 0.0f, HALF_PI);
		} else {
			setRotationVector(0.0f, HALF_PI, 0.0f);
		}
		calculateEntityParentSpaceMatrix();
	}


	protected void calcSvgElevationIP()
	{
		super.calcSvgElevationIP();
	}

	@Override
	public boolean isFrameExtrusion() {
		return false;
	}

	public void setVisible(boolean isVisible) {
		this.isVisible = isVisible;
	}

	public boolean isVisible() {
		return isVisible;
	}

	@Override
	public void draw2DElevation(int requestingDisplayListener,
			Ice2DContainer container, boolean fillTile, SolutionSetting solutionSetting) {
		// An inner set draws only its children, which are the per-side internal extrusions;
		// subclasses that return false from isInnerExtrusionSet draw themselves through the
		// superclass.
		if(isInnerExtrusionSet())
		{
			drawChildren2DElevation(requestingDisplayListener, container,
					fillTile, solutionSetting);
		}
		else
		{
			super.draw2DElevation(requestingDisplayListener, container,
					fillTile, solutionSetting);
		}
	}

	/**
	 * Replaces the preview line for the candidate position currently chosen. Nothing is drawn
	 * until initMoveableLocation has produced at least one location. The listener, container, fill
	 * and setting arguments are not used here.
	 */
	protected void draw2DElevationPreviewLine(int requestingDisplayListener,
			Ice2DContainer container, boolean fillTile, SolutionSetting solutionSetting) {

		killPreviewLineNodes();
		previewLineNodes.clear();

		if (moveableLocations == null || moveableLocations.size() < 1)
			return;

		Pair<Point3f, Point3f> points = getPreviewLineNodePoints();
		drawPreviewLineNodes(points.first, points.second);
		
	}

	/**
	 * Detaches each node from its elevation but leaves them in previewLineNodes; the list itself
	 * is cleared only in draw2DElevationPreviewLine.
	 */
	protected void killPreviewLineNodes() {
		for (Ice2DLineNode node : previewLineNodes) {
			if(node != null) {
				node.removeFromParent();
			}
		}
	}

	/**
	 * Shifts copies of the physical local end points to the candidate position. In the free
	 * horizontal mode the shift is currentLocation minus the stick start y, so currentLocation 30
	 * and start y 24 give +6. In the parametric vertical mode the same difference is subtracted,
	 * so currentLocation 30 and start x 24 give -6. The snapping modes add or subtract the
	 * selected offset, so currentLocationIndex must be in range.
	 */
	private Pair<Point3f, Point3f> getPreviewLineNodePoints() {
		Point3f start = getPhysicalStartLocal();
		Point3f end = getPhysicalEndLocal();
		
		if (!isVertical()) {
			if (isFixedLocation()) {
				start.y += moveableLocations.get(currentLocationIndex);
				end.y += moveableLocations.get(currentLocationIndex);
			}else{
				start.y = start.y + currentLocation - getStickLineStartPointPanelSpace().y;
				end.y = end.y + currentLocation - getStickLineStartPointPanelSpace().y;
			}
		} else {
			if(isMoveVerticalParametrically()) {
				start.y = start.y - currentLocation + getStickLineStartPointPanelSpace().x;
				end.y = end.y - currentLocation + getStickLineStartPointPanelSpace().x;
			}
			else{
				start.y -= (moveableLocations.get(currentLocationIndex));
				end.y -= (moveableLocations.get(currentLocationIndex));
			}
		}
		return new Pair<Point3f, Point3f>(start, end);
	}
	
	/**
	 * Holds one preview node per elevation of the enclosing BasicILine, replaced on each preview
	 * redraw.
	 */
	protected Vector<Ice2DLineNode> previewLineNodes = new Vector<Ice2DLineNode>();

	/**
	 * Draws nothing when the set has no BasicILine ancestor; otherwise draws one node for each
	 * elevation the line returns.
	 */
	private void drawPreviewLineNodes(Point3f start, Point3f end) {
		BasicILine line = getParent(BasicILine.class);
		if (line == null)
			return;

		Iterator<ElevationEntity> iterator = line.getElevations();
		while (iterator.hasNext())
			drawPreviewLineNode(start, end, iterator);
	}

	/**
	 * Each call consumes exactly one element of the iterator, which is what advances the loop in
	 * drawPreviewLineNodes. The node uses the entity's world matrix with the given local end
	 * points.
	 */
	private void drawPreviewLineNode(Point3f start, Point3f end,
			Iterator<ElevationEntity> elevs) {
		// create the node
		Ice2DLineNode previewNode = new Ice2DLineNode("Elevation Selection",
				this, getEntWorldSpaceMatrix(), start, end);
		previewNode.setUnSelectedVisible(true);
		// set visible or it will not draw.
		previewNode.setVisible(true);
		// give it a preview color.
		previewNode.setColor(new Color(1.0f, 0, 1.0f));
		previewNode.setLineThickness(4);
		previewNode.setShowPointValue(true);
		previewNode.setPointValueOffset(-5);
		// attach it to the next elevation.
		elevs.next().getElevationNode().add(previewNode);
		// hold on to it
		previewLineNodes.add(previewNode);
	}

	/**
	 * Draws only the bounding cube, the named-point debug marks and the extra debug node; the
	 * line's geometry is drawn by the elevation and plan methods.
	 */
	@Override
	public void draw2D(int requestingDisplayListener, Ice2DContainer container, SolutionSetting solutionSetting) {
		drawBoundingCubeNode(container);
		drawNamedPointsDebug(container);
		drawExtraDebugNode(container);
	}
	
	@Override
	public void drawPlanDetail(int requestingDisplayListener, Ice2DContainer container, SolutionSetting solutionSetting) {
		// A set marked not visible leaves no plan detail.
		if (isVisible()) {
			super.drawPlanDetail(requestingDisplayListener, container, solutionSetting);
		}
	}
	
	/**
	 * @return boolean
	 * 
	 * inner extrusions by default use the side A and B tools
	 * and draw if that side is selected.
	 * 
	 * override and return true if you would
	 * like this to be drawn regardless.
	 */
	protected boolean drawnForBothSides()
	{
		return false;
	}
	
	@Override
	public void draw2DImageNode(Ice2DContainer container,
			SolutionSetting solutionSetting) {
		
		// The image path is skipped entirely under the new elevation system or when 3D elevations
		// are used.
		if(ElevationEntity.USE_NEW_ELEVATION_SYSTEM || use3DElevation())return;

		// Hidden sets are still drawn when the solution setting asks to show hidden extrusions.
		if (solutionSetting.isShownHiddenExtrusion() || isVisible()) {
			
			// The image cached for this container is reused; a new one is created only when none
			// exists yet.
			this.elevationImage = getElevationImage(container); 
			if (this.elevationImage == null) {
				this.elevationImage = createElevationImage();
			}

			if (this.elevationImage != null) {
				// The container's side is -1 when both faces are shown together, 0 for side A and
				// 1 for side B. A set drawn for both sides is treated as side -1.
				int thisSide = getRealSide();
				int rootDrawSide = container.getSide();
				if(drawnForBothSides())
				{
					thisSide = -1;
				}
				
				if (thisSide == 0) { // if draw on side A
					switch (rootDrawSide) {
					case -1:
					case 0:
						draw2DElevationImageNode(container, this.elevationImage, getEntWorldSpaceMatrix());
						break;
					case 1:
						break;
					default:
						System.out.println("InnerExtrusion.draw2DImageNode(), Wrong rootDrawSide "
										+ rootDrawSide + " for: " + this);
						break;
					}
				} 
				else if (thisSide == 1) { // if draw on side B
					// Side B is drawn mirrored beside the panel in the combined view. Rotating by
					// pi about Z negates x, and the translation then adds twice the panel width
					// plus 12, applied after the world matrix. With a panel width of 48, a point
					// at world x 10 lands at -10 + 108 = 98.
					Matrix4f dspB = new Matrix4f();
					dspB.setIdentity();
					float x = 0.0f;
					if (container.getSide() == -1) {
						Matrix4f rot = new Matrix4f();
						rot.setIdentity();
						rot.rotZ((float) Math.PI);
						dspB.mul(rot);
						x = 2 * getParentPanel().getXDimension() + 12;
					}
					dspB.setTranslation(new Vector3f(x, 0.0f, 0.0f));
					dspB.mul(getEntWorldSpaceMatrix());

					switch (rootDrawSide) {
					case -1:
					case 1:
						draw2DElevationImageNode(container,
								this.elevationImage, dspB);
						break;
					case 0:
						break;
					default:
						System.out.println("InnerExtrusion.draw2DImageNode(), Wrong rootDrawSide "
										+ rootDrawSide + " for: " + this);
						break;
					}
				} 
				else if (thisSide == -1) { // if draw on both side

					switch (rootDrawSide) {
					case -1:
						draw2DElevationImageNode(container,
								this.elevationImage, getEntWorldSpaceMatrix());
						drawSideB(container);
						break;

					case 0:
						draw2DElevationImageNode(container,
								this.elevationImage, getEntWorldSpaceMatrix());
						break;

					case 1:
						drawSideB(container);
						break;

					default:
						System.out.println("InnerExtrusion.draw2DImageNode(), "
										+ "Wrong rootDrawSide "
										+ rootDrawSide + " for: " + this);
						break;
					}
				} 
				else { // wrong side
					System.out.println("InnerExtrusion.draw2DImageNode(), Wrong side "
									+ thisSide + " for: " + this);
				}
			}
		}

		// The side-B selection cube reference is dropped whenever the container is not in
		// show-frame mode.
		if (sideBSelectionCubeNode != null) {
			if (!container.isShowFrameMode()) {
				sideBSelectionCubeNode = null;
			}
		}
	}

	/**
	 * Moves by a drag and always re-solves the panel.
	 */
	public void moveableMove(float deltaX, float deltaY) {
		moveableMove(deltaX, deltaY, true);
	}

	/**
	 * Moves both points by a drag delta while staying between the nearest visible neighbours and
	 * the frame. Both references must be set, and the start coordinate must lie strictly inside
	 * (min, max) before anything changes. The end point reuses the same boundaries but measures
	 * them from its own reference's start. A NullPointerException anywhere in the method is caught
	 * and only logged at debug level.
	 */
	public void moveableMove(float deltaX, float deltaY, boolean callSolve) {
		try {
			float endDeltaX = deltaX;
			float endDeltaY = deltaY;
			ExtrusionPoint startPoint = getStartPoint();
			ExtrusionPoint endPoint = getEndPoint();
			float maxBoundary = getMaxBoundary();
			float minBoundary = getMinBoundary();
			float maxDeltaBoundary = maxBoundary;
			float minDeltaBoundary = minBoundary;
			PanelInterface pi = getParentPanel();
		
			if (startPoint.getRefExt() == null || endPoint.getRefExt() == null) {
				System.out.println("[Extrusion:movableMoved] Not allowed to move frame exstrusion!");
				return;
			}
			
			// The reference lengths serve as the divisor for percentage values and as the mirror
			// limit when values are measured from the reference end.
			float startLimit = startPoint.getRefExt().getStickLength();
			float endLimit = endPoint.getRefExt().getStickLength();
			if (isVertical()) { 
		
				if (startPoint == null || endPoint == null) {
				} else if (getStartPoint().getPoint().x < maxBoundary
						&& getStartPoint().getPoint().x > minBoundary) {
					float startMax;
					float startMin;
					float endMax;
					float endMin;
					// PERCENT_TYPE values are fractions of the reference length, so the drag is scaled
					// and clamped to 0..1; a drag of 6 on a reference 48 long adds 0.125. Other
					// types are distances from the reference start, clamped to the boundaries
					// measured from that start.
					if (startPoint.getType() == ExtrusionPoint.PERCENT_TYPE) {
						deltaX /= startLimit;
						endDeltaX /= endLimit;
						startMax = 1;
						startMin = 0;
						endMax = 1;
						endMin = 0;
						startLimit = 1;
						endLimit = 1;
					} else {
						float refStartX = startPoint.getRefExt().getStickStartExtrusionPoint().getPoint().x;
						float refEndX = endPoint.getRefExt().getStickStartExtrusionPoint().getPoint().x;
						startMax = maxBoundary - refStartX;
						startMin = minBoundary - refStartX;
						endMax = maxDeltaBoundary - refEndX;
						endMin = minDeltaBoundary - refEndX;
					}
					
					// With REF_START_POINT the value grows from the reference start. Otherwise it is
					// measured from the reference end, so the drag is subtracted and the range is
					// mirrored: limit 48, min 10 and max 30 give [18, 38].
					if (startPoint.getRefPoint() == ExtrusionPoint.REF_START_POINT) {
						startPoint.setValue(startPoint.getValue() + deltaX, startMin, startMax);
						endPoint.setValue(endPoint.getValue() + endDeltaX, endMin, endMax);
					} else {
						startPoint.setValue(startPoint.getValue() - deltaX, startLimit - startMax, startLimit - startMin);
						endPoint.setValue(endPoint.getValue() - endDeltaX, endLimit - endMax, endLimit - endMin);
					}
				} else {
					System.out.println("[Extrusion:movableMoved] X value outside of the range (this should not be displayed if everything is ok)");
				}
			} else { 
				if (startPoint == null || endPoint == null) {
				} else if (getStartPoint().getPoint().y < maxBoundary
						&& getStartPoint().getPoint().y > minBoundary) {
					float startMax;
					float startMin;
					float endMax;
					float endMin;
					// Same conversion as the vertical branch, using y coordinates and the vertical
					// drag component.
					if (startPoint.getType() == ExtrusionPoint.PERCENT_TYPE) {
						deltaY /= startLimit;
						endDeltaY /= endLimit;
						startMax = 1;
						startMin = 0;
						endMax = 1;
						endMin = 0;
						startLimit = 1;
						endLimit = 1;
					} else {
						float refStartY = startPoint.getRefExt().getStickStartExtrusionPoint().getPoint().y;
						float refEndY = endPoint.getRefExt().getStickStartExtrusionPoint().getPoint().y;
						startMax = maxBoundary - refStartY;
						startMin = minBoundary - refStartY;
						endMax = maxDeltaBoundary - refEndY;
						endMin = minDeltaBoundary - refEndY;
					}
					
					if (startPoint.getRefPoint() == ExtrusionPoint.REF_START_POINT) {
						startPoint.setValue(startPoint.getValue() + deltaY, startMin, startMax);
						endPoint.setValue(endPoint.getValue() + endDeltaY, endMin, endMax);
					} else {
						startPoint.setValue(startPoint.getValue() - deltaY, startLimit - startMax, startLimit - startMin);
						endPoint.setValue(endPoint.getValue() - endDeltaY, endLimit - endMax, endLimit - endMin);
					}
				} else {
					System.out.println("[Extrusion:movableMoved] Z value outside of the range (this should not be displayed if everything is ok)");
				}
			}

			// Passing false lets a caller apply several moves and solve the panel once afterwards.
			if (callSolve) {
				pi.setModified(true);
				pi.setResized(true);
				pi.setChildrenModified(true);
				pi.solve();
			}
		} catch (NullPointerException e) {
			logger.debug(e.getMessage()
					+ "Extrusion.extrusionMoved():the extrusion is moved but is probably gone already");
		}
	}

	/*
	 * ==================================================== Self
	 * Serialization ====================================================
	 */

	public boolean shouldSave() {
		return true;
	}

	/**
	 * Writes the superclass fields first, then the flags, then the two points as nested elements.
	 * setFieldInfoFromXML finds these by the same element names, so the names must stay in step.
	 */
	protected void writeXMLFields(XMLWriter fw, PersistentFileManager.FileWriter fw1)
	throws IOException {

		super.writeXMLFields(fw, fw1);

		fw.writeTextElement("isVisible", isVisible() + "");
		fw.writeTextElement("isNotBrokenTile", isNotBrokenTile() + "");

		fw.writeElement("startPoint");
		startPoint.writeToXMLFile(fw, isFrameExtrusion());
		fw.closeElement("startPoint");

		fw.writeElement("endPoint");
		endPoint.writeToXMLFile(fw, isFrameExtrusion());
		fw.closeElement("endPoint");
				
		fw.writeTextElement("oldRefPoint", oldRefPoint + "");
		fw.writeTextElement("firstAddFlyingAttribute", firstAddFlyingAttribute + "");
		fw.writeTextElement("isSideACreatedByUser", isSideACreatedByUser() + "");
		fw.writeTextElement("isSideBCreatedByUser", isSideBCreatedByUser() + "");
	}

	/**
	 * Missing elements fall back to visible true, oldRefPoint 2, firstAddFlyingAttribute true and
	 * both created-by-user flags false. Both points are replaced by new objects built from their
	 * XML elements.
	 */
	protected void setFieldInfoFromXML(Node child, DefaultMutableTreeNode node, PersistentFileManager.FileReader fr) {
		super.setFieldInfoFromXML(child, node, fr);

		this.setVisible(getBooleanValueFromXML("isVisible", child, true));
		// Runs after setVisible, so the default here depends on the value just loaded: a hidden
		// set with no stored flag loads as a not-broken tile.
		this.setNotBrokenTile(getBooleanValueFromXML("isNotBrokenTile", child, !isVisible));
		this.oldRefPoint = getIntValueFromXML("oldRefPoint", child, 2);
		this.firstAddFlyingAttribute = getBooleanValueFromXML("firstAddFlyingAttribute", child, true);
		setStartPoint(new ExtrusionPoint().createExtrusionPointFromXML(
				child, node, "startPoint"));
		setEndPoint(new ExtrusionPoint().createExtrusionPointFromXML(child,
				node, "endPoint"));
		
		this.setSideACreatedByUser(getBooleanValueFromXML("isSideACreatedByUser", child, false));
		this.setSideBCreatedByUser(getBooleanValueFromXML("isSideBCreatedByUser", child, false));
	}

	@Override
	public void drawSelectionCubeNode(Ice2DContainer container, String listenerID)
	{
		// side A or both sides use the entity's own matrix; side B is mirrored
		// and shifted beside the panel when drawn in the combined view.
		if (getSide() == 0
				|| getSide() == -1) 
		{
			selectionCubeNode = new Ice2DCubeNode(listenerID, this, getEntWorldSpaceMatrix());
		}
		else
		{ // draw it for side B only
			Matrix4f dspB = new Matrix4f();
			dspB.setIdentity();
			float x = 0.0f;
			if (container.getSide() == -1) {
				Matrix4f rot = new Matrix4f();
				rot.setIdentity();
				rot.rotZ((float) Math.PI);
				dspB.mul(rot);
				x = 2 * getParentPanel().getXDimension() + 12;
			}
			dspB.setTranslation(new Vector3f(x, 0.0f, 0.0f));
			dspB.mul(getEntWorldSpaceMatrix());
			
			// Built with the same mirrored matrix as the side-B elevation image, so with a panel
			// width of 48 the cube is shifted by 108 in the combined view.
			selectionCubeNode = new Ice2DCubeNode(listenerID, this, dspB);
		}
		
		// The node is added to the container before being sized to elevationCube and coloured red,
		// and it replaces any earlier selectionCubeNode reference.
		container.add(selectionCubeNode);
		selectionCubeNode.setSize(elevationCube);
		
		selectionCubeNode.setColor(Color.RED);
	}

	/**
	 * Draws the position label next to the line in screen coordinates and draws nothing without a
	 * parent panel. Vertical sets anchor it 2 units above the world end point. Horizontal sets
	 * anchor it 2 units to the right. On side 1 the anchor is the start point moved by twice the
	 * panel width plus 12 into the mirrored copy, for example 108 for a width of 48.
	 */
	public void drawDistanceText(Graphics2D g2d, Editor2DPanel editor2DPanel) {
		PanelInterface panel = getParentPanel();
		if (panel != null) {
			Point3f endPoint = getEndPoint().getPoint();			
			Point3f upperRight = new Point3f(endPoint.x, endPoint.y, endPoint.z);
			panel.getEntWorldSpaceMatrix().transform(upperRight, upperRight);
			String string = getExtrusionInfo();
			if(isVertical()) {
				upperRight.y += 2.0f;
			} else {
				if (getSide() == 1) {
					Point3f startPoint = getStartPoint().getPoint();
					
					upperRight = new Point3f(startPoint.x, startPoint.y, startPoint.z);
					panel.getEntWorldSpaceMatrix().transform(upperRight, upperRight);
					float x = 2 * panel.getXDimension() + 12;
					upperRight.x +=  x;
				}
				upperRight.x += 2.0f;
			}
			upperRight = editor2DPanel.translateFromWorld(upperRight);
			g2d.drawString(string, upperRight.x, upperRight.y);
		}
	}

	/**
	 * DISTANCE_INCH_TYPE values are shown as lengths, other types as percentages. Vertical lines take FS or FE
	 * from refPoint. Horizontal ones combine refPoint and oldRefPoint into AFF, ABT, BTC or BBC.
	 */
	private String getExtrusionInfo() {
		// Empty only if no branch assigns; every path below assigns a label.
		String result = "";
		ExtrusionPoint startPoint = getStartPoint();
		int type = startPoint.getType();
		int refPoint = startPoint.getRefPoint();
		float value = startPoint.getValue();
		if(isVertical()) {
			String tempValue;
			if (type == ExtrusionPoint.DISTANCE_INCH_TYPE) {
				tempValue = MeasurementUtility.parseUnitToString(value);
			} else {
				tempValue = MeasurementUtility.parsePercentToString(value);
			}
			if (refPoint == ExtrusionPoint.REF_START_POINT) {
				result = tempValue + " FS";
			} else {
				result = tempValue + " FE";
			}
		} else {
			String tempValue;
			if (type == ExtrusionPoint.DISTANCE_INCH_TYPE) {
				// Distances are shown from the wall floor rather than from the panel origin. If
				// the panel origin sits 4 above the wall origin, the floor adjustment is -4, so a
				// stored value of 36 is shown as 40 AFF.
				if (oldRefPoint == 2)
				{
					value -= getFloorAdjustmentValue();
				}
				else if (oldRefPoint == 3)
				{
					// getCeilingAdjustmentValue returns 0.0 on every path, so this subtraction
					// leaves the value unchanged.
					value -= getCeilingAdjustmentValue();
				}
				tempValue = MeasurementUtility.parseUnitToString(value);
			} else {
				tempValue = MeasurementUtility.parsePercentToString(value);
			}
			// Values from the reference start read "AFF" when oldRefPoint is 2 and "ABT"
			// otherwise; values from the end read "BTC" when it is 3 and "BBC" otherwise.
			if (refPoint == ExtrusionPoint.REF_START_POINT) {
				if (oldRefPoint == 2)
				{
					result = tempValue + " AFF";
				}
				else
				{
					result = tempValue + " ABT";
				}
			} else {
				if (oldRefPoint == 3)
				{
					result = tempValue + " BTC";
				}
				else
				{
					result = tempValue + " BBC";
				}
			}
		}
		return result;
	}

	/**
	 * Converts the panel's origin into the wall segment's space and returns its negated z. When
	 * the wall or the panel is missing, it prints an error and returns 0.0.
	 */
	public float getFloorAdjustmentValue()
	{
		float fvreturn = 0.0f;
		Segment wall = getParentSegment();
		PanelInterface pi = getParentPanel();
		if (wall != null && pi != null)
		{
			Point3f heightPoint = new Point3f();
			heightPoint = MathUtilities.convertSpaces(heightPoint, (TransformableEntity) pi, (TransformableEntity) wall);
			// adjust for panel origin offset.
			fvreturn = -heightPoint.z;
		}
		else
		{
			System.err.println("InnerExtrusion.getFloorAdjustmentValue(), Cannot find parent wall Segment.");
		}
		return fvreturn;
	}

	/**
	 * Returns 0.0 in every case; the wall lookup only decides whether the error message is
	 * printed.
	 */
	public float getCeilingAdjustmentValue()
	{
		float fvreturn = 0.0f;
		Segment wall = getParentSegment();
		if (wall == null)
		{
			System.err.println("InnerExtrusion.getCeilingAdjustmentValue(), Cannot find parent wall Segment.");
		}
		return fvreturn;
	}
	
	/**
	 * Sets solved only when both points are solved. The non-short-circuit & makes sure both points
	 * are solved even when the start fails. When either reference is missing, solved keeps its
	 * earlier value.
	 */
	public void solveExtrusion() {
		if (startPoint.getRefExt() != null && endPoint.getRefExt() != null) {
			solved = startPoint.pointSolve();
			solved = endPoint.pointSolve() & solved;
		} else {
			return;
		}
	}

	/**
	 * Collects sibling inner sets in the parent group that have the same orientation and whose
	 * span contains the projection of this set's midpoint. When isFlyAttributeConsidered is true,
	 * only visible ones are kept. The parent must be an ExtrusionGroupInterface, and with the flag
	 * set the siblings must be BasicInnerExtrusionSet for the visibility check.
	 */
	private Vector<InnerExtrusionSetInterface> getInnerNeighbourExtrusions(
			boolean isFlyAttributeConsidered) {
		Vector<InnerExtrusionSetInterface> neighbours = new Vector<InnerExtrusionSetInterface>();
		Point3f midPoint = MathUtilities.calculateMidpoint(
				startPoint.getPoint(), endPoint.getPoint());
		ExtrusionGroupInterface parentExtGroup = (ExtrusionGroupInterface) getParentEntity(); 
		InnerExtrusionSetInterface extrusion = null;
		EntityObject entObj = null;
		if (parentExtGroup != null) {
			int numberOfExtrusions = parentExtGroup.getChildCount();
			for (int i = 0; i < numberOfExtrusions; i++) {
				entObj = parentExtGroup.getChildEntityAt(i);
				// check if its an extrusion
				if (entObj instanceof InnerExtrusionSetInterface) {
					extrusion = (InnerExtrusionSetInterface) entObj;
				} else {
					continue;
				}
				//do not compare with itself!
				if (extrusion == this) {
					continue;
				}
				//check direction
				if (extrusion.isVertical() ^ isVertical() ) {
					continue;
				}
				//make sure it stays within the inner most extrusion 
				if (extrusion.projectionInsideExtrusion(midPoint)) {
					if(isFlyAttributeConsidered) {
						if(((BasicInnerExtrusionSet) extrusion).isVisible()) {
							neighbours.addElement(extrusion);
						}
					}else{
						neighbours.addElement(extrusion);
					}
				}
			}
		}
		return neighbours;
	}

	/**
	 * Starts from the frame's end extrusion x (or top extrusion y for horizontal sets) and lowers
	 * it to the nearest visible neighbour beyond this set. With own x 20, frame end x 96 and
	 * neighbours at 10, 40 and 70, the result is 40.
	 */
	protected float getMaxBoundary() {
		Vector<InnerExtrusionSetInterface> neighbourExtrusions =  getInnerNeighbourExtrusions(true);
		float result = 0.0f;
		FrameInterface  frame = getParentPanel().getPhysicalFrame();
		if (isVertical()) {//moving left or right
			result =  frame.getEndExtrusion().getStartPoint().getPoint().x;
			for (int i=0; i<neighbourExtrusions.size();i++)
			{
				InnerExtrusionSetInterface neighbour = neighbourExtrusions.elementAt(i);
				float x = neighbour.getStartPoint().getPoint().x;
				if (x > getStartPoint().getPoint().x && x < result)
					result = x;
			}
		} else {//moving front and back
			result = frame.getTopExtrusion().getStartPoint().getPoint().y;
			for (int i=0; i<neighbourExtrusions.size();i++)
			{
				float y = neighbourExtrusions.elementAt(i).getStartPoint().getPoint().y;
				if (y > getStartPoint().getPoint().y && y < result)
					result = y;
			}
		}
		return result;
	}

	/**
	 * Mirror of getMaxBoundary, starting from the frame's start or bottom extrusion. With own x
	 * 20, frame start x 0 and neighbours at 10 and 40, the result is 10.
	 */
	protected float getMinBoundary() {
		Vector<InnerExtrusionSetInterface> neighbourExtrusions =  getInnerNeighbourExtrusions(true);  
		float result = 0.0f;
		FrameInterface  frame = getParentPanel().getPhysicalFrame();

		if (isVertical()) {//moving left or right
			result =  frame.getStartExtrusion().getStartPoint().getPoint().x;
			for (int i=0; i<neighbourExtrusions.size();i++)
			{
				InnerExtrusionSetInterface neighbour = neighbourExtrusions.elementAt(i);
				float x = neighbour.getStartPoint().getPoint().x;
				if (x < getStartPoint().getPoint().x && x > result)
					result = x;
			}
		} else {
			result = frame.getBottomExtrusion().getStartPoint().getPoint().y;
			for (int i=0; i<neighbourExtrusions.size();i++)
			{
				float y = neighbourExtrusions.elementAt(i).getStartPoint().getPoint().y;
				if (y < getStartPoint().getPoint().y && y > result)
					result = y;
			}
		}
		return result;
	}

	public String toString() {
		StringBuffer result = new StringBuffer(super.toString());
		if(startPoint.getRefExt() != null) {
			result.append("; Ref Start Ext: " + startPoint.getRefExt().getId() + ", " + startPoint.getPoint() + "@" + startPoint.getRefExt().hashCode());
		}
		if(endPoint.getRefExt() != null) {
			result.append("; Ref End Ext: " + endPoint.getRefExt().getId() + ", " + endPoint.getPoint() + "@" + endPoint.getRefExt().hashCode());
		}
		// The side-0 and side-1 break flags are placed before the superclass text and the
		// reference details.
		return " " + breakSide(0) + " " + breakSide(1) + " " + result.toString();
	}

	/**
	 * Non-frame sets become invalid when the start lies more than 1 beyond the end in x or y, or
	 * when the two points are at most 1.5 apart. Start (10, 5) and end (10.5, 6) are about 1.12
	 * apart and therefore invalid.
	 */
	public boolean isInvalid() 
	{
		Point3f startPt = startPoint.getPoint();
		Point3f endPt = endPoint.getPoint();
		if(!isFrameExtrusion()) 
		{
			if (startPt.x > endPt.x + 1.0f || startPt.y > endPt.y + 1.0f)
			{
				invalid = true;
			}
			if (Point2D.distance(startPt.x, startPt.y, endPt.x, endPt.y) <= 1.5) 
			{
				invalid = true;
			}
		}
		
		return invalid;
	}

	/**
	 * Re-attaches the missing reference to a perpendicular extrusion on this set's side. Inner
	 * sets that are deleted by the frame, are not-broken tiles, or lie on the wrong side of the
	 * known point are removed first. Entries that are not inner sets, such as frame extrusions,
	 * always stay. The first remaining entry is the starting candidate, so the filtered list must
	 * not be empty or get(0) throws. The point's local position is recalculated afterwards.
	 */
	public void fixMe() {
		int iRetval = findMissingPoint();
		PanelInterface panel = getParentPanel();
		Vector<ExtrusionInterface> verticals = null;
		Vector<ExtrusionInterface> horizontals = null;
		int iSide = getSide();
		horizontals = panel.getAllHorizontalExtrusions(iSide);
		verticals = panel.getAllVerticalExtrusions(iSide);
		switch (iRetval) {
		case 0:
			// start point is missing
			if (isVertical()) {
				//remove all horizontals over end point
				for (int i = horizontals.size() - 1; i >= 0; i--) {					
					ExtrusionInterface e = horizontals.get(i);
					if (e instanceof InnerExtrusionSetInterface) {
						InnerExtrusionSetInterface iext = (InnerExtrusionSetInterface) e;
						if (iext.isDeletedByFrame() || iext.isNotBrokenTile() || iext.getEndPoint().getPoint().y >= endPoint.getPoint().y - 0.01f) {
							horizontals.remove(i);
						}
					}
				}
				//find max extrusion
				StickLineInterface l0 = (StickLineInterface) horizontals.get(0);
				StickLineInterface l1 = null;
				for (int i = 0; i < horizontals.size(); i++) {					
					l1 = (StickLineInterface) horizontals.get(i);
					// Keeps the candidate with the highest start y whose span contains this set's
					// end point; the first entry remains only if no higher one passes that test.
					if (l1.getStickStartExtrusionPoint().getPoint().y  > l0.getStickStartExtrusionPoint().getPoint().y && 
							l1.projectionInsideExtrusion(endPoint.getPoint()) ) {
						l0 = l1;
					}
				}
				startPoint.setRefExt(l0);
			} else {
				//remove all verticals to the right of current extrusion
				for (int i = verticals.size() - 1; i >= 0; i--) {					
					ExtrusionInterface e = verticals.get(i);
					if (e instanceof InnerExtrusionSetInterface) {
						InnerExtrusionSetInterface iext = (InnerExtrusionSetInterface) e;
						if (iext.isDeletedByFrame() || iext.isNotBrokenTile() || iext.getEndPoint().getPoint().x >= endPoint.getPoint().x - 0.01f) {
							verticals.remove(i);
						}
					}
				}
				//find max extrusion
				StickLineInterface ll0 = (StickLineInterface) verticals.get(0);
				StickLineInterface ll1 = null;
				for (int i = 0; i < verticals.size(); i++) {					
					ll1 = (StickLineInterface) verticals.get(i);
					if (ll1.getStickStartExtrusionPoint().getPoint().x  > ll0.getStickStartExtrusionPoint().getPoint().x && 
							ll1.projectionInsideExtrusion(endPoint.getPoint()) ) {
						ll0 = ll1;
					}
				}
				startPoint.setRefExt(ll0);
			}
			startPoint.calculateLocalPoint();
			break;
		case 1:
			// end point is missing
			if (isVertical()) {
				//remove all horizontals below start point
				for (int i = horizontals.size() - 1; i >= 0; i--) {					
					ExtrusionInterface e = horizontals.get(i);
					if (e instanceof InnerExtrusionSetInterface) {
						InnerExtrusionSetInterface iext = (InnerExtrusionSetInterface) e;
						// Removes horizontals starting at or below this start y plus 0.01, then
						// keeps the lowest remaining one whose span contains the start point.
						if (iext.isDeletedByFrame() || iext.isNotBrokenTile() || iext.getStartPoint().getPoint().y  <= startPoint.getPoint().y + 0.01f) {
							horizontals.remove(i);
						}
					}
				}
				//find min extrusion
				StickLineInterface l0 = (StickLineInterface) horizontals.get(0);
				StickLineInterface l1 = null;
				for (int i = 0; i < horizontals.size(); i++) {					
					l1 = (StickLineInterface) horizontals.get(i);
					if (l1.getStickStartExtrusionPoint().getPoint().y  < l0.getStickStartExtrusionPoint().getPoint().y && 
							l1.projectionInsideExtrusion(startPoint.getPoint()) ) {
						l0 = l1;
					}
				}
				endPoint.setRefExt(l0);
			} else {
				//remove all verticals to the left of start point
				for (int i = verticals.size() - 1; i >= 0; i--) {					
					ExtrusionInterface e = verticals.get(i);
					if (e instanceof InnerExtrusionSetInterface) {
						InnerExtrusionSetInterface iext = (InnerExtrusionSetInterface) e;
						if (iext.isDeletedByFrame() || iext.isNotBrokenTile() || iext.getStartPoint().getPoint().x  <= startPoint.getPoint().x + 0.01f) {
							verticals.remove(i);
						}
					}
				}
				//find min extrusion
				StickLineInterface ll0 = (StickLineInterface) verticals.get(0);
				StickLineInterface ll1 = null;
				for (int i = 0; i < verticals.size(); i++) {					
					ll1 = (StickLineInterface) verticals.get(i);
					if (ll1.getStickStartExtrusionPoint().getPoint().x  < ll0.getStickStartExtrusionPoint().getPoint().x && 
							ll1.projectionInsideExtrusion(startPoint.getPoint()) ) {
						ll0 = ll1;
					}
				}
				endPoint.setRefExt(ll0);
			}

			endPoint.calculateLocalPoint();
			break;
		default:
			break;
		}
	}
	
	public boolean projectionInsideExtrusion(Point3f aPoint) {
		return MathUtilities.insideLineSegmentRange(startPoint.getPoint(),
				endPoint.getPoint(), aPoint);
	}

	/**
	 * Returns 0 when the start reference is missing, 1 when only the end reference is missing, and
	 * -1 otherwise or for frame extrusions.
	 */
	public int findMissingPoint() {
		if (!isFrameExtrusion()) {
			if (startPoint.getRefExt() == null) {
				return 0;
			} else if (endPoint.getRefExt() == null) {
				return 1;
			}
		}
		return -1;
	}

	/**
	 * Vertical when the two x values differ by the 0.01 tolerance or less, so (12.004, 0) to
	 * (12.0, 48) is vertical, and a set whose points coincide also counts as vertical.
	 */
	public boolean isVertical() {
		if(MathUtilities.isSameFloat(startPoint.getPoint().x, endPoint
				.getPoint().x, 0.01f)) {
			return true;
		}
		return false;
	}	
		
	/**
	 * Sets the other set aside when it is deleted by the frame or is a not-broken tile. Otherwise
	 * it matches start to start and end to end within 1.5, so the same line stored in reverse
	 * direction is not a duplicate.
	 */
	public boolean isDuplicate(InnerExtrusionSetInterface interExt) {
		
		if (interExt.isDeletedByFrame() || interExt.isNotBrokenTile()) {
			return false;
		}
		Point3f s = startPoint.getPoint();
		Point3f e = endPoint.getPoint();
		Point3f s1 = interExt.getStartPoint().getPoint();
		Point3f e1 = interExt.getEndPoint().getPoint();

		if (MathUtilities.isSamePoint(s, s1, 1.5f) && MathUtilities.isSamePoint(e, e1, 1.5f)) {
			return true;
		}
		return false;
	}

	/**
	 * With no parent this is a plain clone. Otherwise it returns the set at the same child index
	 * in the extrusion group of the parent's panel, which relies on both groups keeping the same
	 * order. It returns null when any link is missing or the lookup throws, for example on a bad
	 * index or cast.
	 */
	public StickLineInterface cloneReference(EntityObject aParent) {
		BasicInnerExtrusionSet result = null;

		if (aParent == null) {
			result = (BasicInnerExtrusionSet) clone();
		} else {
			EntityObject frame = getParentEntity();
			if (frame != null) {
				int index = frame.getIndex(this);
				PanelInterface basePanel = ((PanelChildrentInterface)aParent).getParentPanel();
				if (basePanel != null) {
					ExtrusionGroupInterface frameChildren = basePanel.getExtrusionGroup();
					if (frameChildren != null) {
						try {
							result = (BasicInnerExtrusionSet) frameChildren.getChildEntityAt(index);
						} catch (Exception e) {
							System.out.println("Automatically Generated Exception Log(BasicInnerExtrusionSet.java,1854)["
									+ e.getClass() + "]: " + e.getMessage());
							e.printStackTrace();
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * The stick line is the segment between the two extrusion points in panel space; the
	 * local-space variants below convert those points into this entity's own space.
	 */
	public Point3f getStickLineStartPointPanelSpace() {
		return getStartPoint().getPoint();
	}

	public Point3f getStickLineEndPointPanelSpace() {
		return getEndPoint().getPoint();
	}

	public Point3f getStickLineStartPointLocalSpace() {
		return MathUtilities.convertSpaces(getStickLineStartPointPanelSpace(),
				(TransformableEntity) getParentPanel(), this);
	}

	public Point3f getStickLineEndPointLocalSpace() {
		return MathUtilities.convertSpaces(getStickLineEndPointPanelSpace(),
				(TransformableEntity) getParentPanel(), this);
	}

	public ExtrusionPoint getStickStartExtrusionPoint() {
		return getStartPoint();
	}

	public ExtrusionPoint getStickEndExtrusionPoint() {
		return getEndPoint();
	}

	public StickLineInterface getRefStartExtrusion() {
		return getStartPoint().getRefExt();
	}

	public StickLineInterface getRefEndExtrusion() {
		return getEndPoint().getRefExt();
	}

	public StickLineInterface getStickLine() {
		return this;
	}

	/**
	 * Used as the percentage divisor by sets that reference this one in moveableMove.
	 */
	public float getStickLength() {
		return MathUtilities.calculateLength(getStickLineStartPointPanelSpace(), 
				getStickLineEndPointPanelSpace());
	}

	public ExtrusionPoint getEndPoint() {
		return endPoint;
	}

	public void setEndPoint(ExtrusionPoint endPoint) {
		this.endPoint = endPoint;
	}

	public ExtrusionPoint getStartPoint() {
		return startPoint;
	}

	public void setStartPoint(ExtrusionPoint startPoint) {
		this.startPoint = startPoint;
	}

	public Point3f getRefLineStartPointWorld() {
		return getParentPanel().convertPointToWorldSpace(
				getStickLineStartPointPanelSpace());
	}

	public Point3f getRefLineEndPointWorld() {
		return getParentPanel().convertPointToWorldSpace(
				getStickLineEndPointPanelSpace());
	}

	public float getRefLineLength() {
		return getStickLength();
	}

	/**
	 * The side is ignored; the set is its own reference line on both sides.
	 */
	public ReferenceLineInterface getRealReferenceExtrusion(int side) {
		return this;
	}

	public void setupNamedPoints() {
		super.setupNamedPoints();
	}

	protected void calculateNamedPoints() {
		super.calculateNamedPoints();
	}

	/**
	 * Vertical sets never add elevation dimensions. Horizontal ones add them for their own side,
	 * for the other side when the wall segment is flipped, and always when side is -1. So a side-0
	 * set on a flipped wall is dimensioned when side 1 is requested. Nothing is added without a
	 * parent segment.
	 */
	public void populateDimensionForElevation(
			TransformableEntity coordinateTransformer, IceDimensionUpdater dims,
			int side, BitSet options, float transX, float tranZ) {
		Segment segment = getParentSegment();
		if (segment != null) {
			boolean isFlip = segment.isFlipped();
			if (!isVertical()) {
				// only dimension on the requested side, taking the flip into account
				if ((!isFlip && side == getSide())
						|| (isFlip && side != getSide()) 
						|| (side == -1))
					super.populateDimensionForElevation(
							coordinateTransformer, dims, side, options, transX,
							tranZ);
			}
		}
	}

	public boolean isNotBrokenTile() {
		return isNotBrokenTile;
	}

	public void setNotBrokenTile(boolean isNotBrokenTile) {
		this.isNotBrokenTile = isNotBrokenTile;
	}

	protected void calculateNamedScales() {
		super.calculateNamedScales();
	}

	protected String getElevationBufferedImageFileName() {
		return super.getElevationBufferedImageFileName();
	}

	@Override
	protected String getElevationImageLayerName() {
		// Not-broken tiles are drawn on the hidden extrusion layer instead of the normal elevation
		// layer.
		if (isNotBrokenTile) {
			return "Elevation Extrusions Hidden";
		}
		return super.getElevationImageLayerName();
	}

	@Override
	protected String getSelectionCubeLayerName() {
		if (isNotBrokenTile) {
			return "Elevation Top Selection";
		}
		return super.getSelectionCubeLayerName();
	}

	protected boolean drawDims() {
		// Any set that is not a not-broken tile always draws dimensions; not-broken tiles follow
		// the superclass rule.
		return super.drawDims() || !isNotBrokenTile();
		
	}
	
	// Cut
	public void addToCutSolution(Vector aTileVector, Vector aVector, Solution aSolution, boolean selectedChild) {
		// Adds this set once, and only when it is a selected child. Its children are then removed
		// from the tile vector whether or not the set was added.
		if (!VectorUtilities.vectorContains(aVector, this) && selectedChild)
			aVector.add(this);
		Iterator i = this.getChildren();
		EntityObject entity = null;
		while (i.hasNext()) {
			entity = (EntityObject) i.next();
			if (aTileVector.contains(entity)) {
				aTileVector.remove(entity);
			}
		}
	}

	public StickLineInterface getAdjustmentControlExtrusion() {
		return this;
	}

	@Override
	public boolean isDeletedByFrame() {
		return isDeletedByFrame;
	}

	@Override
	public void setDeletedByFrame(boolean isDeletedByFrame) {
		this.isDeletedByFrame = isDeletedByFrame;
	}

	@Override
	public void setParentPanelNotIntegrated() {
		PanelInterface panel = getParentPanel();
		if (panel != null) {
			panel.setIntegrated(false);
		}
	}

	public boolean isInCMFrame() {
		return false;
	}

	/**
	 * Centres the rectangle on the geometric centre (or the local origin when there is none) and
	 * pads it by 1 on every side. A 48 by 2 set centred at (24, 1) gives x -1, y -1, width 50 and
	 * height 4.
	 */
	@Override
	public void calculateBoundingRect() {
		super.calculateBoundingRect();
		Point3f center = getGeometricCenterPointLocal();
		if (center == null) {
			center = new Point3f();
		}
		// enlarge the box by a margin on every side
		float margin = 1.0f;
		localBoundingRect.setFrame(center.x - getXDimension() / 2.0f - margin,
				center.y - getYDimension() / 2.0f - margin, getXDimension() + margin * 2.0f,
				getYDimension() + margin * 2.0f);
	}

	/**
	 * Used when the working side has tiles on only one face. Working-side top tiles pair with a
	 * single bottom tile from the combined side, or working-side bottom tiles pair with a single
	 * top tile. The listed tiles on both the working side and the opposite side take the edge of
	 * the single tile and are relinked. The single tile is destroyed, and the break and
	 * created-by-user flags are cleared on both sides. When neither pattern matches, nothing
	 * changes.
	 */
	private void HandleDeleteForMixConfiguration(PanelInterface panel, Vector<TileInterface> workingSideTop,
			Vector<TileInterface> workingSideBottom, Vector<TileInterface> allSidesTop, Vector<TileInterface> allSidesBottom) {
		boolean relinkBottom = true;
		Vector<TileInterface> tiles = null;
		TileInterface tileToRemove = null;
		StickLineInterface lineToConnect = null;
		Vector<TileInterface> oppositeTiles = null;
		int oppoSide = getUserWorkingOppositeSide();
		if (workingSideTop != null && workingSideTop.size() > 0 && allSidesBottom != null && allSidesBottom.size() == 1) {
			relinkBottom = false;
			tiles = workingSideTop;
			tileToRemove = allSidesBottom.get(0);
			lineToConnect = tileToRemove.getTopEdge();
			oppositeTiles = findAllTopOrBottomTile(true, oppoSide);
		} else if (workingSideBottom != null && workingSideBottom.size() > 0 && allSidesTop != null && allSidesTop.size() == 1) {
			tiles = workingSideBottom;
			tileToRemove = allSidesTop.get(0);
			lineToConnect = tileToRemove.getBottomEdge();
			oppositeTiles = findAllTopOrBottomTile(false, oppoSide);
		}
		if (tiles != null && tileToRemove != null && oppositeTiles != null) {
			for (Pair pair : new Pair[] { new Pair<>(tiles, Integer.valueOf(userWorkingSide)),
					new Pair<>(oppositeTiles, Integer.valueOf(oppoSide)) }) {
				for (TileInterface tile : (Vector<TileInterface>) pair.first) {
					if (relinkBottom) {
						tile.setBottomEdge(lineToConnect);
					} else {
						tile.setTopEdge(lineToConnect);
					}
					tile.relinkTileStartOrEndEdge(panel, lineToConnect, this, (Integer) pair.second);
				}
			}
			tileToRemove.destroy();
			setBreakAttributes(0, false);
			setCreatedByUser(0, false);
			setBreakAttributes(1, false);
			setCreatedByUser(1, false);
		}
	}

	/**
	 * Subclasses return true to let deletedByUser fall through to the mixed-configuration handling
	 * when a face has no tiles.
	 */
	protected boolean needHandleMixConfigForDelete() {
		return false;
	}

	protected boolean shouldDrawSelectionCube() {
		return true;
	}

	@Override
	public void deletedByUser() {
		deletedByUser(true);
	}
	
	/**
	 * Removes the break line by merging the tiles on its two faces: exactly one face must hold a
	 * single tile. The other face's tiles take that tile's far edge and are relinked, and the
	 * single tile is unmerged and destroyed. The break and created-by-user flags are then cleared
	 * for the working side. When more than one tile lies on each face, an error dialog is shown
	 * and nothing changes.
	 */
	private void deletedByUser(boolean recalculate) {
		PanelInterface panel = getParentPanel();
		if (!isVertical()) 
		{
			Vector<TileInterface> allSidesTop = null;
			Vector<TileInterface> allSidesBottom = null;
			Vector<TileInterface> tilesTop = findAllTopOrBottomTile(true, userWorkingSide);
			Vector<TileInterface> tilesBottom = findAllTopOrBottomTile(false, userWorkingSide);
			Vector<TileInterface> workingSideTop = tilesTop;
			Vector<TileInterface> workingSideBottom = tilesBottom;
			boolean bothSides = false;
			// When either face is empty on the working side, the search is repeated across both
			// sides, and the flags are later cleared for the opposite side too.
			if (tilesTop.size() == 0 || tilesBottom.size() == 0) {
				tilesTop = findAllTopOrBottomTile(true, -1);
				tilesBottom = findAllTopOrBottomTile(false, -1);
				allSidesTop = tilesTop;
				allSidesBottom = tilesBottom;
				bothSides = true;
			}
			if (tilesTop.size() > 0 && tilesBottom.size() > 0) {
				if (tilesBottom.size() == 1) {
					TileInterface one = tilesBottom.firstElement();
					for (TileInterface tile : tilesTop) {
						StickLineInterface lineToConnect = one.getTopEdge();
						tile.setTopEdge(lineToConnect);
						tile.relinkTileStartOrEndEdge(panel, lineToConnect, this, userWorkingSide);
					}
					// Merge relations are undone before the tile is destroyed: a slave tile asks
					// its master to unmerge, and a master unmerges itself.
					if (one.isSlaveTile()) 
					{
						TileInterface master = one.getMasterTile(false);
						if (master != null) master.unmergeTiles(false);
					}
					else if (one.isMasterTile()) 
					{
						one.unmergeTiles(false);
					}
					one.destroy();
					setBreakAttributes(userWorkingSide, false);
					setCreatedByUser(userWorkingSide, false);
					if (bothSides) {
						setBreakAttributes(getUserWorkingOppositeSide(), false);
						setCreatedByUser(getUserWorkingOppositeSide(), false);
					}
				} else if (tilesTop.size() == 1) {
					TileInterface one = tilesTop.firstElement();
					for (TileInterface tile : tilesBottom) {
						StickLineInterface lineToConnect = one.getBottomEdge();
						tile.setBottomEdge(lineToConnect);
						tile.relinkTileStartOrEndEdge(panel, lineToConnect, this, userWorkingSide);
					}
					if (one.isSlaveTile()) 
					{
						TileInterface master = one.getMasterTile(false);
						if (master != null) master.unmergeTiles(false);
					}
					else if (one.isMasterTile()) 
					{
						one.unmergeTiles(false);
					}
					one.destroy();
					setBreakAttributes(userWorkingSide, false);
					setCreatedByUser(userWorkingSide, false);
					if (bothSides) {
						setBreakAttributes(getUserWorkingOppositeSide(), false);
						setCreatedByUser(getUserWorkingOppositeSide(), false);
					}
				} else {
					System.err.println("Cannot delete this InnerExtrusion as so many tiles connect to it.");
					IceOptionPane.showMessageDialog(IceApp.getAAppFrame(), 
							"Cannot delete this InnerExtrusion as so many tiles connect to it.", "Error", JOptionPane.ERROR_MESSAGE);
				}
			} else if (needHandleMixConfigForDelete()) {
				HandleDeleteForMixConfiguration(panel, workingSideTop, workingSideBottom, allSidesTop, allSidesBottom);
			}
		} 
		else {
			// Vertical sets use the start and end tile queries the same way, but they have no
			// mixed-configuration path.
			Vector<TileInterface> tilesR = findAllStartOrEndTile(true, userWorkingSide);
			Vector<TileInterface> tilesL = findAllStartOrEndTile(false, userWorkingSide);
			boolean bothSides = false;
			if (tilesR.size() == 0 || tilesL.size() == 0) {
				tilesR = findAllStartOrEndTile(true, -1);
				tilesL = findAllStartOrEndTile(false, -1);
				bothSides = true;
			}
			if (tilesR.size() > 0 && tilesL.size() > 0) {
				if (tilesL.size() == 1) {
					TileInterface l = tilesL.firstElement();
					for (TileInterface r : tilesR) {
						StickLineInterface lineToConnect = l.getEndEdge();
						r.setEndEdge(lineToConnect);
						r.relinkTileBottomOrTopEdge(panel, lineToConnect, this, userWorkingSide);
					}
					if (l.isSlaveTile()) 
					{
						TileInterface master = l.getMasterTile(false);
						if (master != null) master.unmergeTiles(false);
					}
					else if (l.isMasterTile()) {
						l.unmergeTiles(false);
					}
					l.destroy();
					setBreakAttributes(userWorkingSide, false);
					setCreatedByUser(userWorkingSide, false);
					if (bothSides) {
						setBreakAttributes(getUserWorkingOppositeSide(), false);
						setCreatedByUser(getUserWorkingOppositeSide(), false);
					}
				} else if (tilesR.size() == 1) {
					TileInterface r = tilesR.firstElement();
					for (TileInterface l : tilesL) {
						StickLineInterface lineToConnect = r.getStartEdge();
						l.setStartEdge(lineToConnect);
						l.relinkTileBottomOrTopEdge(panel, lineToConnect, this, userWorkingSide);
					}
					if (r.isSlaveTile()) 
					{
						TileInterface master = r.getMasterTile(false);
						if (master != null) master.unmergeTiles(false);
					}
					else if (r.isMasterTile()) 
					{
						r.unmergeTiles(false);
					}
					r.destroy();
					setBreakAttributes(userWorkingSide, false);
					setCreatedByUser(userWorkingSide, false);
					if (bothSides) {
						setBreakAttributes(getUserWorkingOppositeSide(), false);
						setCreatedByUser(getUserWorkingOppositeSide(), false);
					}
				} else {
					System.err.println("Cannot delete this InnerExtrusion as so many tiles connect to it.");
					IceOptionPane.showMessageDialog(IceApp.getAAppFrame(), 
							"Cannot delete this InnerExtrusion as so many tiles connect to it.", "Error", JOptionPane.ERROR_MESSAGE);
				}
			} 
		}
		
		// deleteForBothSides passes false so that both sides are deleted before anyone solves.
		// Otherwise the panel is flagged and solved twice in a row.
		if(recalculate)  
		{
			panel.setModified(true);
			panel.setResized(true);
			panel.solve();

			panel.setModified(true);
			panel.setResized(true);
			panel.solve();
		}
	}

	
	/**
	 * Splits struct1 so that one end now references struct. It clones both points and retargets
	 * the chosen one, setting the y of its point to struct's start y. Its value is recomputed from
	 * x: with struct running from x 0 to 48 and the point at x 20, the value is 20 from the start
	 * or 28 from the end. An existing set at those points is reused; otherwise a new set with
	 * struct1's id, type and option is added.
	 */
	public static void relinkTileStartOrEndEdge(PanelInterface panel, 
			StickLineInterface struct, StickLineInterface struct1, boolean start, int side) 
	{
		ExtrusionPoint newStart = (ExtrusionPoint) struct1.getStartPoint().clone(); 
		ExtrusionPoint newEnd = (ExtrusionPoint) struct1.getEndPoint().clone();
		
		
		ExtrusionPoint newE = null;
		if(start) {
			newE = newStart;
		}else{
			newE = newEnd;
		}
		newE.setRefExt(struct);

		Point3f np = newE.getPoint();
		np.y = struct.getStartPoint().getPoint().y;

		if (newE.getRefPoint() == ExtrusionPoint.REF_START_POINT) {
			newE.setValue(np.x - struct.getStartPoint().getPoint().x);
		} else {
			newE.setValue(struct.getEndPoint().getPoint().x - np.x);
		}

		ExtrusionGroupInterface extGroup = panel.getExtrusionGroup();
		if (extGroup != null)
		{
			InnerExtrusionSetInterface newExtrusion = extGroup.findExtrusionAt(newStart, newEnd);
			if(newExtrusion == null) 
			{
				newExtrusion = new BasicInnerExtrusionSet(struct1.getId(), struct1.getCurrentType(), struct1.getCurrentOption());
				newExtrusion.setStartPoint(newStart);
				newExtrusion.setEndPoint(newEnd);  
				
				extGroup.addToTree((EntityObject) newExtrusion);
			}
			
			((InnerExtrusionSetInterface)struct1).setBreakAttributes(side, false);
			newExtrusion.setBreakAttributes(side, true);
			//relink tiles
			resetTileStartOrEndEdge(panel, struct1, newExtrusion, side);
		}
	}
	 
	/**
	 * Matches edges by identity and checks the start edge first, so a tile whose start and end
	 * edges are both the old edge only has its start replaced.
	 */
	private static void resetTileStartOrEndEdge(PanelInterface panel, StickLineInterface edge, StickLineInterface newEdge, int side) 
	{
		Vector<? extends TileInterface> tiles = panel.getAllTiles(side);
		for(int i = 0;i < tiles.size(); i++) {
			TileInterface tile = tiles.get(i);
			if(tile.getStartEdge() == edge) {
				tile.setStartEdge(newEdge);
			}else if(tile.getEndEdge() == edge) {
				tile.setEndEdge(newEdge);
			}
		}
	}

	/**
	 * Mirror of relinkTileStartOrEndEdge with x and y swapped. With bottom running from y 0 to 96
	 * and the point at y 30, the value is 30 from the start or 66 from the end.
	 */
	public static void relinkTileBottomOrTopEdge(PanelInterface panel, 
			StickLineInterface bottom, StickLineInterface newBottom, boolean start, int side) 
	{
		ExtrusionPoint newStart = (ExtrusionPoint) newBottom.getStartPoint().clone(); 
		ExtrusionPoint newEnd = (ExtrusionPoint) newBottom.getEndPoint().clone();
		ExtrusionPoint newE = null;
		
		if(start) 
		{
			newE = newStart;
		}
		else
		{
			newE = newEnd;
		}
		newE.setRefExt(bottom);

		Point3f np = newE.getPoint();
		np.x = bottom.getStartPoint().getPoint().x;

		if (newE.getRefPoint() == ExtrusionPoint.REF_START_POINT) {
			newE.setValue(np.y - bottom.getStartPoint().getPoint().y);
		} else {
			newE.setValue(bottom.getEndPoint().getPoint().y - np.y);
		}

		ExtrusionGroupInterface extGroup = panel.getExtrusionGroup();
		if (extGroup != null) {
			InnerExtrusionSetInterface newExtrusion = extGroup.findExtrusionAt(newStart, newEnd);
			if(newExtrusion == null) 
			{
				newExtrusion = new BasicInnerExtrusionSet(newBottom.getId(), newBottom.getCurrentType(), newBottom.getCurrentOption());
				
				newExtrusion.setStartPoint(newStart);
				newExtrusion.setEndPoint(newEnd);
				
				extGroup.addToTree((EntityObject) newExtrusion);
			}
			
			((InnerExtrusionSetInterface)newBottom).setBreakAttributes(side, false);
			newExtrusion.setBreakAttributes(side, true);
			//relink tiles
			resetTileBottomOrTopEdge(panel, newBottom, newExtrusion, side);
		}
	}

	private static void resetTileBottomOrTopEdge(PanelInterface panel, StickLineInterface bottom, StickLineInterface newBottom, int side) 
	{
		Vector<? extends TileInterface> all = panel.getAllTiles(side);
		for(int i = 0;i < all.size(); i++) {
			TileInterface tile = all.get(i);
			if(tile.getBottomEdge() == bottom) {
				tile.setBottomEdge(newBottom);
			}else if(tile.getTopEdge() == bottom) {
				tile.setTopEdge(newBottom);
			}
		}
	}

	public void setUserWorkingSide(int userWorkingSide) {
		this.userWorkingSide = userWorkingSide;
	}

	/**
	 * finds tile connected to this extrusion on the right or left
	 * @param isLeft user selected left or right
	 */
	public Vector<TileInterface> findAllStartOrEndTile(boolean isLeft, int side) {
		ExtrusionGroupInterface extGroup = getExtrusionGroup();
		if (extGroup != null)
		{
			PanelInterface parentPanel = extGroup.getParentPanel();
			if (parentPanel != null) {
				SideGroupInterface sideGroup = parentPanel.getSideGroup(side);
				if(sideGroup != null) {
					TileGroupInterface tileGroup = sideGroup.getTileGroup();
					if(tileGroup != null) {
						return tileGroup.findAllLeftOrRightTile(this, isLeft);
					}
				}
			}
		}
		return new Vector<TileInterface>();
	}
	
	public TileInterface findStartOrEndTile(boolean isLeft, int side) {
		ExtrusionGroupInterface extGroup = getExtrusionGroup();
		if (extGroup != null)
		{
			PanelInterface parentPanel = extGroup.getParentPanel();
			if (parentPanel != null) {
				SideGroupInterface sideGroup = parentPanel.getSideGroup(side);
				if(sideGroup != null) {
					TileGroupInterface tileGroup = sideGroup.getTileGroup();
					if(tileGroup != null) {
						return tileGroup.findLeftOrRightTile(this, isLeft);
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * finds tile connected to this extrusion on the top or bottom
	 * @param isTop user selected top or bottom 
	 */
	public Vector<TileInterface> findAllTopOrBottomTile(boolean isTop, int side) {
		ExtrusionGroupInterface extGroup = getExtrusionGroup();
		if (extGroup != null)
		{
			PanelInterface parentPanel = extGroup.getParentPanel();
			if (parentPanel != null) {
				SideGroupInterface sideGroup = parentPanel.getSideGroup(side);
				if(sideGroup != null) {
					TileGroupInterface tileGroup = sideGroup.getTileGroup();
					if(tileGroup != null) {
						return tileGroup.findAllTopOrBottomTile(this, isTop);
					}
				}
			}
		}
		return new Vector<TileInterface>();
	} 
	
	public TileInterface findTile(boolean onTop, int side) {
		ExtrusionGroupInterface extGroup = getExtrusionGroup();
		if (extGroup != null)
		{
			PanelInterface parentPanel = extGroup.getParentPanel();
			if (parentPanel != null) {
				SideGroupInterface sideGroup = parentPanel.getSideGroup(side);
				if(sideGroup != null) {
					TileGroupInterface tileGroup = sideGroup.getTileGroup();
					if(tileGroup != null) {
						return tileGroup.findTile(this, onTop);
					}
				}
			}
		}
		return null;
	}

	/**
	 * Prepares a move session and always stores the result, which is empty when neither
	 * neighbouring tile is found, so no preview is drawn. Each tile is looked up on the working
	 * side first and then on both sides. In the snapping modes the two tiles' lists surround an
	 * inserted 0.0: top [-12, -6] and bottom [6, 12] give [-12, -6, 0, 6, 12] with index 2. The
	 * free modes store the two edge coordinates and start currentLocation at the line's own
	 * coordinate.
	 */
	public Vector<Float> initMoveableLocation() {
		Vector<Float> locations = new Vector<Float>();
		if (!isVertical()) {
			TileInterface topLeft = findTile(true, userWorkingSide);
			TileInterface bottomLeft = findTile(false, userWorkingSide);
			if (topLeft == null)
				topLeft = findTile(true, -1);
			if (bottomLeft == null)
				bottomLeft = findTile(false, -1);
				
			if (topLeft != null && bottomLeft != null) {
				// When both tiles can compute fixed locations, the sorted height-combination
				// offsets are used instead of the tiles' own lists.
				if(bottomLeft.isCalculateFixedLocations() && topLeft.isCalculateFixedLocations()) {
					locations.addAll(calculateFixedLocations(bottomLeft, topLeft));
				}else if(isFixedLocation()){
					Vector<Float> location = topLeft.getMoveableLocation(true);
					locations.addAll(location);
					locations.add(0.0f);
					setCurrentLocationIndex(location.size());
					locations.addAll(bottomLeft.getMoveableLocation(false));
				}else{
					Float topValue = topLeft.getHorizontalEdgeYLocation(true);
					// An edge that returns null is left out, so the list may end up with fewer
					// than the two entries pseudoMove requires.
					if(topValue != null)locations.add(topValue);
					Float bottomValue = bottomLeft.getHorizontalEdgeYLocation(false);
					if(bottomValue != null)locations.add(bottomValue);
					currentLocation = getStickLineStartPointPanelSpace().y;
				}
			}
		} else {
			TileInterface top = findStartOrEndTile(true, userWorkingSide);
			TileInterface bottom = findStartOrEndTile(false, userWorkingSide);
			if (top == null)
				top = findStartOrEndTile(true, -1);
			if (bottom == null)
				bottom = findStartOrEndTile(false, -1);
			if (top != null && bottom != null) {
				if(isMoveVerticalParametrically()) {
					Float topValue = top.getVerticalEdgeXLocation(true);
					if(topValue != null)locations.add(topValue);
					Float bottomValue = bottom.getVerticalEdgeXLocation(false);
					if(bottomValue != null)locations.add(bottomValue);
					currentLocation = getStickLineStartPointPanelSpace().x;
				}else{
					Vector<Float> location = top.getVerticalMoveableLocation(true);
					locations.addAll(location);
					locations.add(0.0f);
					setCurrentLocationIndex(location.size());
					locations.addAll(bottom.getVerticalMoveableLocation(false));
				}
			}
		}

		setMoveableLocation(locations);
		return locations;
	}

	protected boolean isMoveVerticalParametrically() {
		return false;
	}
	
	/**
	 * Reads the first argument's indicator height as the reference and the sum of both tiles'
	 * heights as the total the options must reach. It then points currentLocationIndex at the
	 * entry within 0.01 of zero, leaving it unchanged when there is none. Float.parseFloat throws
	 * here when an attribute is not numeric.
	 */
	protected TreeSet<Float> calculateFixedLocations(TileInterface bottomTile, TileInterface topTile) {
		String indicationKey = "Panel_Height_Indicator";
		float top = Float.parseFloat(bottomTile
				.getAttributeValueAsString(indicationKey));
		float bottom = Float.parseFloat(topTile
				.getAttributeValueAsString(indicationKey));
		TreeSet<Float> possibleHorizontalLocationYSet = calculateFixedLocations(
				indicationKey, top + bottom, top, bottomTile
						.getPossibleOptionsVectorExcludingNoneOption(), topTile
						.getPossibleOptionsVectorExcludingNoneOption());
		
		//find 0.0 location
		int index = 0;
		for(Float value : possibleHorizontalLocationYSet) {
			if(MathUtilities.isSameFloat(0.0f, value, 0.01f)) {
				setCurrentLocationIndex(index);
				break;
			}
			index++;
		}
		return possibleHorizontalLocationYSet;
	}
	/**
	 * Collects, for every option pair whose indicator heights add up to total within 0.01, the
	 * offset top minus the first option's height. With total 96, top 48 and heights {36, 48, 60}
	 * on both lists, the pairs 36+60, 48+48 and 60+36 give the set {-12, 0, 12}. A parse failure
	 * stops the loop, prints, and returns what was collected so far.
	 */
	@SuppressWarnings("serial")
	public static TreeSet<Float> calculateFixedLocations(String indicationKey, float total,
			float top, Vector<OptionObject> topOptions,
			Vector<OptionObject> bottomOptions) {
		TreeSet<Float> rList = new TreeSet<Float>() {
			@Override
			public boolean add(Float value) {
				// Values within 0.01 of an entry already present are rejected, so near-equal
				// offsets appear once.
				for (Float tmp : this) {
					if (MathUtilities.isSameFloat(tmp, value, 0.01f)) {
						return false;
					}
				}
				return super.add(value);
			}
		};
		try {

			for (OptionObject obj : topOptions) {
				float topHeigh = Float.parseFloat(obj.getAttributeValueAsString(indicationKey));
				for (OptionObject bobj : bottomOptions) {
					float height = topHeigh + Float.parseFloat(bobj.getAttributeValueAsString(indicationKey));
					if(MathUtilities.isSameFloat(height, total, 0.01f)) {
						rList.add(top - topHeigh);
					}
				}
			}
		} catch (Exception e) {
			System.out.println("Automatically Generated Exception Log(BasicInnerExtrusionSet.java,2778)[" + e.getClass()
					+ "]: " + e.getMessage());
			e.printStackTrace();
		}
		return rList;
	}
	
	public void setCurrentLocationIndex(int currentLocationIndex) {
		this.currentLocationIndex = currentLocationIndex;
	}
	
	public int getCurrentLocationIndex() {
		return currentLocationIndex;
	}

	public void setMoveableLocation(Vector<Float> locations) {
		moveableLocations = locations;
	}

	public Vector<Float> getMoveableLocations() {
		return moveableLocations;
	}
	
	/**
	 * Updates the pending move choice for a drag and redraws the preview; the geometry itself is
	 * not changed, and oldPt is always returned. The delta is newPt minus oldPt, negated for
	 * vertical sets when the container under the cursor is side 1. The snapping modes expect
	 * initMoveableLocation to have filled moveableLocations first.
	 */
	public Point3f pseudoMove(Point3f oldPt, Point3f newPt) {
		Solution sol = getSolution();
		IceBoxMainPanel mainWin = IceBoxApp.getMainPanel();
		Render2D render = mainWin.getRender2D(); 
		if(isVertical()) {
			float deltaValue = newPt.x - oldPt.x;
			if(mainWin != null) {
				Ice2DContainer container = render.getElevationNodeUnderCursorPoint();
				if(container != null && container.getSide() == 1) {
					deltaValue = -deltaValue;
				}
			}
			if(isMoveVerticalParametrically()) {
				if(moveableLocations != null && moveableLocations.size() == 2) {
					// Only whole inches pass through, and the leftover is kept: drags of 0.4, 0.4
					// and 0.4 yield 0, 0 and then 1. The 0.2 remainder is dropped when sumDelta is
					// reset.
					if(isOnlyAllowInchIncreament()) {
						sumDelta += deltaValue;
						deltaValue = (int)sumDelta;
						if(deltaValue != 0) sumDelta = 0.0f;
					}
					
					float locationX = currentLocation + deltaValue;
					// A new location is accepted only strictly between the first and second
					// entries; otherwise currentLocation is kept.
					if(locationX > moveableLocations.get(0) && locationX < moveableLocations.get(1)) {
						currentLocation = locationX;
						if(sol != null && mainWin != null && render != null) {
							draw2DElevationPreviewLine(render.getListenerId(), render.getElevationNodeUnderCursorPoint(), true, sol.getSolutionSetting());
						}
					}
				}
			}else{
				if (moveableLocations.size() > 1) {
					int tmp = currentLocationIndex;
					float minDis = Float.MAX_VALUE;
					// snap to the closest location
					for (int index = 0; index < moveableLocations.size(); index++) { 
						float moveableLocationTest = moveableLocations.get(index);
						float dis = Math.abs(moveableLocationTest - deltaValue);
						if (minDis > dis) {
							minDis = dis;
							currentLocationIndex = index;
						}
					} 
					if (tmp != currentLocationIndex && sol != null && mainWin != null && render != null) {
						draw2DElevationPreviewLine(render.getListenerId(), render.getElevationNodeUnderCursorPoint(), true, sol.getSolutionSetting());
					}
				} else {
					System.err.println("Couldn't move this moveable.");
				}
			}
			
		}else{
			float deltaValue = newPt.y - oldPt.y;
			if(isFixedLocation()) { 
				if(moveableLocations.size() > 1) {
					int tmp = currentLocationIndex;
					//find the closet location
					float minDis = Float.MAX_VALUE;
					for (int index = 0; index < moveableLocations.size(); index++) {
						float moveableLocationTest = moveableLocations.get(index);
						float dis = Math.abs(moveableLocationTest - deltaValue);
						if (minDis > dis) {
							minDis = dis;
							currentLocationIndex = index;
						}
					}
					
					if (tmp != currentLocationIndex && sol != null && mainWin != null && render != null) {
						draw2DElevationPreviewLine(render.getListenerId(), render.getElevationNodeUnderCursorPoint(), true, sol.getSolutionSetting());
					}
				}else{
					System.err.println("Couldn't move this moveable.");
				}
			}else{
				if(moveableLocations != null && moveableLocations.size() == 2) {
					if(isOnlyAllowInchIncreament()) {
						sumDelta += deltaValue;
						deltaValue = (int)sumDelta;
						if(deltaValue != 0) sumDelta = 0.0f;
					}
					
					float locationY = currentLocation + deltaValue;
					if(locationY > moveableLocations.get(0) && locationY < moveableLocations.get(1)) {
						currentLocation = locationY;
						if(sol != null && mainWin != null && render != null) {
							draw2DElevationPreviewLine(render.getListenerId(), render.getElevationNodeUnderCursorPoint(), true, sol.getSolutionSetting());
						}
					}else{
						System.err.println("Couldn't move this moveable.");
					}
				}
			}
		}
		return oldPt;
	}

	protected boolean isOnlyAllowInchIncreament() {
		return false;
	}
	/**
	 * Carries the fractional drag between pseudoMove calls in whole-inch mode and is reset only
	 * when a whole step is passed on.
	 */
	float sumDelta = 0.0f;
	
	@Override
	public void cutFromTree2D() {
		super.cutFromTree2D();
		// Preview nodes hang on elevation nodes rather than under this entity, so they are
		// detached separately.
		for (Ice2DLineNode node : previewLineNodes) {
			if(node != null) {
				node.removeFromParent();
			}
		}
	}

	@Override
	public void destroy2DAsset() {
		super.destroy2DAsset();
	}
	
	
	private  int getUserWorkingOppositeSide() {
		int oppoSide = 1;
		if(userWorkingSide == 1) {
			oppoSide = 0;
		}
		return oppoSide;
	}
	 
	/**
	 * Commits the pending move and always ends the session. The delta is the selected offset in
	 * the snapping modes, or currentLocation minus the line's current coordinate in the free
	 * modes: 30 against a start y of 24 gives 6. Only sets whose points both use
	 * DISTANCE_INCH_TYPE with the same reference end are moved.
	 */
	public void moveableMove() {
		float deltaValue = 0;
		if(isVertical() ? !isMoveVerticalParametrically() : isFixedLocation()) {
			if(moveableLocations == null ||  moveableLocations.size()-1 < currentLocationIndex) return;
			deltaValue = moveableLocations.get(currentLocationIndex);
		}else{
			if(!isVertical()) {
				deltaValue = currentLocation - this.getStickLineStartPointPanelSpace().y;
			}else{
				deltaValue = currentLocation - this.getStickLineStartPointPanelSpace().x;
			}
		}
		// The shifted values go into clones first, so an existing set at the target can be looked
		// up before this set changes.
		ExtrusionPoint start = (ExtrusionPoint)getStartPoint().clone();
		ExtrusionPoint end = (ExtrusionPoint)getEndPoint().clone();
		if(start != null && end != null) {
			int type = start.getType();
			if (type == end.getType() && type == ExtrusionPoint.DISTANCE_INCH_TYPE) {
				if(start.getRefPoint() == end.getRefPoint()) {
					float startY = start.getValue();
					float endY = end.getValue();

					//move relative distance of the current ice
					if(start.getRefPoint() == ExtrusionPoint.REF_START_POINT) {
						start.setValue(startY + deltaValue);
						end.setValue(endY +  deltaValue);
					}else{
						start.setValue(startY - deltaValue);
						end.setValue(endY - deltaValue);
					}	
					
					PanelInterface panel = getParentPanel();
					if(panel != null ) {
						ExtrusionGroupInterface ext = panel.getExtrusionGroup();
						InnerExtrusionSetInterface found = ext.findExtrusionAt(start, end);
						// Another set already sits at the target, so it takes over the break on
						// the working side along with the tiles and references, and this set drops
						// its working-side break instead of moving.
						if(found != null) {
							if(found != this) {
								found.setBreakAttributes(userWorkingSide, true);
								relinkTileEdgeAfterMoveInnerExtrusionSet(userWorkingSide, found);
								relinkExtrusionReferenceAfterMoveInnerExtrusionSet(userWorkingSide, found, false);
								setBreakAttributes(userWorkingSide, false);
							}
						}else{ 
							int oppoSide = getUserWorkingOppositeSide();
							// When the opposite side also breaks here, a copy without the
							// working-side break stays at the old position to serve that side, and
							// that side's tiles and references are moved to it.
							if(breakSide(oppoSide)) {
								InnerExtrusionSetInterface thisaddInnerExt = (InnerExtrusionSetInterface) this.clone();
								ExtrusionPoint thisstart = (ExtrusionPoint) getStartPoint().clone();
								ExtrusionPoint thisend = (ExtrusionPoint) getEndPoint().clone();
								thisaddInnerExt.setStartPoint(thisstart);
								thisaddInnerExt.setEndPoint(thisend);
								thisaddInnerExt.setBreakAttributes(userWorkingSide, false); 
								getParentEntity().addToTree((EntityObject)thisaddInnerExt);
								relinkTileEdgeAfterMoveInnerExtrusionSet(oppoSide, thisaddInnerExt);
								relinkExtrusionReferenceAfterMoveInnerExtrusionSet(oppoSide, thisaddInnerExt, true);
								if(needToSetOppSideBreakAttributes())
								{
									setBreakAttributes(oppoSide, false);
								}
							}else{
								if(needToSetOppSideBreakAttributes())
								{
									setBreakAttributes(oppoSide, false);
								}
							}
							// This set's own points take the shifted values only when the target
							// position was free.
							getStartPoint().merge(start);
							getEndPoint().merge(end);
						} 
						// Points of sets attached to the sets that reference this one are moved by
						// the opposite amount.
						setValueOnPointsForReferencedExtrusions(deltaValue, getExtrusionsAffectedByMoveableMove());
						Solution sol = panel.getSolution();
						// With a solution, the panel is solved once in loading mode and then again
						// normally; finally the wall segment is solved.
						if(sol != null) {
							sol.setLoading(true);
							panel.setModified(true);
							panel.setChildrenModified(true);
							panel.setResized(true);
							panel.solve(); 
							sol.setLoading(false); 
						}
						panel.setModified(true);
						panel.setChildrenModified(true);
						panel.setResized(true);
						panel.solve(); 
						Segment wall = panel.getSegment();
						if(wall != null) {
							wall.solve();
						}
					}//panel !=null
				}
			}//end point type check
		}//start!=null && end !=null
		moveableLocations = null;
		killPreviewLineNodes();
	}

	/**
	 * Subclasses return false to keep the opposite-side break on this set after a move.
	 */
	protected boolean needToSetOppSideBreakAttributes() {
		return true;
	}

	/**
	 * Gets the extrusions affected by moveable move.
	 *
	 * @return the extrusions affected by moveable move
	 */
	private LinkedList<StickLineInterface> getExtrusionsAffectedByMoveableMove() {
		LinkedList<StickLineInterface> affected = new LinkedList<StickLineInterface>();
		
		EntityObject parentEntity = getParentEntity();
		for (BasicInnerExtrusionSet ext: parentEntity.getChildrenByClass(BasicInnerExtrusionSet.class, false, true)) {
			
			// get the start and end points
			ExtrusionPoint topExt = ext.getStartPoint();
			ExtrusionPoint endExt = ext.getEndPoint();
	
			if (topExt.getRefExt().equals(this) || endExt.getRefExt().equals(this)) {
				affected.add(ext);
			}
		}
		
		return affected;
	}

	/**
	 * Sets the value on points for referenced extrusions.
	 *
	 * @param deltaValue the delta value
	 * @param extrusions the extrusions
	 */
	private void setValueOnPointsForReferencedExtrusions(float deltaValue, LinkedList<StickLineInterface> extrusions) {
		// For each affected set, finds the sets in its parent whose start references it (or else
		// whose end does) and moves that point; when both match, only the start is moved.
		for (StickLineInterface ref : extrusions) {
			for (BasicInnerExtrusionSet childExt : ref.getParentEntity().getChildrenByClass(BasicInnerExtrusionSet.class, false, true)) {
				// get the start and end points
				ExtrusionPoint topExt = childExt.getStartPoint();
				ExtrusionPoint endExt = childExt.getEndPoint();
				
				if(topExt.getRefExt().equals(ref)) {
					moveExtrusionPoint(deltaValue, topExt);
					
				} else if(endExt.getRefExt().equals(ref)) {
					moveExtrusionPoint(deltaValue, endExt);
				}
			}
		}
	}
	
	/**
	 * Move extrusion point.
	 *
	 * @param deltaValue the delta value
	 * @param ep the ep
	 */
	private void moveExtrusionPoint(float deltaValue, ExtrusionPoint ep) {
		// Opposite sign to the move in moveableMove(). With delta 6, value 10 becomes 4 for
		// REF_START_POINT, and 16 when measured from the end.
		float oldValue = ep.getValue();
		if (ep.getRefPoint() == ExtrusionPoint.REF_START_POINT)
		{
			ep.setValue(oldValue - deltaValue);
		}
		else {
			ep.setValue(oldValue + deltaValue);
		}
	}
	
	@Override
	public void transferBreakAttributes() {
		PanelInterface panel = getParentPanel();
		if (panel != null) {
			InnerExtrusionSetInterface oldExt = panel.getExtrusionGroup().findExtrusionAt(getStartPoint(), getEndPoint(), this);
			if (oldExt != null) {
				if (breakSide(0)) oldExt.setBreakAttributes(0, true);
				if (breakSide(1)) oldExt.setBreakAttributes(1, true);
			}
		}
		
	}

	/**
	 * Points every other set that breaks on side and references this one by its start (or else its
	 * end) at found. When toBreak is true and that set also breaks on the other side, the set is
	 * split instead. A clone without the other-side break takes the new reference and the side's
	 * tiles. The original drops its break on side and keeps the old reference for the other side.
	 */
	private void relinkExtrusionReferenceAfterMoveInnerExtrusionSet(int side, InnerExtrusionSetInterface found, boolean toBreak) {
		int alternateSide = 1;
		if(side == 1) {
			alternateSide = 0;
		}
		ExtrusionGroupInterface extGroup = getExtrusionGroup();
		Collection<InnerExtrusionSetInterface> all = extGroup.getAllExtrusionSets();
		for (InnerExtrusionSetInterface childExt : all) {
			if(childExt == this) continue;
			if(!childExt.breakSide(side)) continue;
			// get the start and end points
			ExtrusionPoint topExt = childExt.getStartPoint();
			ExtrusionPoint endExt = childExt.getEndPoint();
			if(topExt.getRefExt() == this) {
				if(!toBreak || !childExt.breakSide(alternateSide)) 
				{
					topExt.setRefExt(found);
				}else {//clone to the other side only and set point reference
					InnerExtrusionSetInterface addInnerExt = (InnerExtrusionSetInterface) childExt.clone();
					ExtrusionPoint start = (ExtrusionPoint) childExt.getStartPoint().clone();
					ExtrusionPoint end = (ExtrusionPoint) childExt.getEndPoint().clone();
					addInnerExt.setStartPoint(start);
					addInnerExt.setEndPoint(end);
					addInnerExt.setBreakAttributes(alternateSide, false);
					getParentEntity().addToTree((EntityObject)addInnerExt);
					addInnerExt.getStartPoint().setRefExt(found);
					((BasicInnerExtrusionSet)childExt).relinkTileEdgeAfterMoveInnerExtrusionSet(side, addInnerExt);
					childExt.setBreakAttributes(side, false);
				}
			}else if(endExt.getRefExt() == this) { 
				if(!toBreak || !childExt.breakSide(alternateSide)) 
				{
					endExt.setRefExt(found);
				}else{//clone to the other side only and set point reference
					InnerExtrusionSetInterface addInnerExt = (InnerExtrusionSetInterface) childExt.clone();
					ExtrusionPoint start = (ExtrusionPoint) childExt.getStartPoint().clone();
					ExtrusionPoint end = (ExtrusionPoint) childExt.getEndPoint().clone();
					addInnerExt.setStartPoint(start);
					addInnerExt.setEndPoint(end);
					addInnerExt.setBreakAttributes(alternateSide, false);
					getParentEntity().addToTree((EntityObject)addInnerExt);
					addInnerExt.getEndPoint().setRefExt(found); 
					((BasicInnerExtrusionSet)childExt).relinkTileEdgeAfterMoveInnerExtrusionSet(side, addInnerExt);
					childExt.setBreakAttributes(side, false);
					
				}
			}
		}
	}

	/**
	 * Assigns found as the edge that these tiles shared with this set: end and start edges for
	 * vertical sets, top and bottom edges for horizontal ones.
	 */
	private void relinkTileEdgeAfterMoveInnerExtrusionSet(int side, InnerExtrusionSetInterface found) {
		if(isVertical()) {
			Vector<TileInterface> top = findAllStartOrEndTile(true, side);
			Vector<TileInterface> bottom = findAllStartOrEndTile(false, side);
			for (TileInterface topTile : top) {
				topTile.setEndEdge(found); 
			}
			for (TileInterface bottomTile : bottom) {
				bottomTile.setStartEdge(found);
			}
		}else{
			Vector<TileInterface> top = findAllTopOrBottomTile(true, side);
			Vector<TileInterface> bottom = findAllTopOrBottomTile(false, side);
			for (TileInterface bottomTile : bottom) {
				bottomTile.setBottomEdge(found); 
			}
			for (TileInterface topTile : top) {
				topTile.setTopEdge(found);
			}
		}
	}

	/**
	 * Ends a move session without changing anything.
	 */
	public void cancelMove() {
		moveableLocations = null;
		killPreviewLineNodes();
	}

	/**
	 * Side 0 sets the side-A attribute, side 1 sets side B, and any other value such as -1 sets
	 * both; the value is stored as the text "true" or "false".
	 */
	public void setBreakAttributes(int side, boolean isBreak) {
		String sideASet = "Break_Tile_SideA";
		String sideBSet = "Break_Tile_SideB";
		if(side == 0)
		{
			applyChangesForAttribute(sideASet, isBreak+"");
		}
		else if(side == 1)
		{
			applyChangesForAttribute(sideBSet, isBreak+"");
		}
		else
		{
			applyChangesForAttribute(sideASet, isBreak+"");
			applyChangesForAttribute(sideBSet, isBreak+"");
		}
	}

	/**
	 * Looks for the attribute "Shared_By_Both_Sides" and returns it's
	 * state value (true/false). If attribute is absent then return false.
	 */
	public boolean sharedByBothSides()
	{
		BooleanAttribute shat = (BooleanAttribute) getAttributeObject("Shared_By_Both_Sides");
		return shat != null && shat.getCurrentValue();
	}
	
	/**
	 * Side 1 reads the side-B attribute, and every other value, including -1, reads side A; a
	 * missing attribute counts as no break.
	 */
	@Override
	public boolean breakSide(int side)
	{
		boolean isBreak = false;
		String sideASet = "Break_Tile_SideA";
		String sideBSet = "Break_Tile_SideB";
		BooleanAttribute sba = null;
		if(side == 1)
		{
			sba = (BooleanAttribute) getAttributeObject(sideBSet);
		}
		else
		{
			sba = (BooleanAttribute) getAttributeObject(sideASet);
		}

		if(sba!=null)
		{	
			isBreak = sba.getCurrentValue();
		}
		
		return isBreak;
	}
	
	/**
	 * Subclasses return true to keep a fake side-A internal extrusion even when no side breaks.
	 */
	protected boolean shouldCreateOneForBeltway()
	{
		return false;
	}
	
	/**
	 * Keeps at most one internal extrusion per side, matching the break flags. With both flags
	 * set, side A is real and side B is fake when shared by both sides. Side A alone, or beltway,
	 * keeps side A (fake when only beltway) and destroys side B. Side B alone keeps side B and
	 * destroys side A. With neither, all children are destroyed.
	 */
	@Override
	public void validateChildTypes() {
		super.validateChildTypes();
			if(isInnerExtrusionSet()) {
				deleteExtraInternalExtrusions();
				boolean hasSideA = breakSide(0);
				boolean hasSideB = breakSide(1);
				BasicInternalExtrusion sideA = null;
				BasicInternalExtrusion sideB = null;
				if(hasSideA && hasSideB) {//normal tile break for regular tile
					sideA = getInternalExtrusion(0);
					if(sideA == null) sideA = createAnInternalExtrusion();
					if(sideA != null) {
						sideA.setFakePart(false);
						sideA.setSide(0);
					} 
					
					sideB = getInternalExtrusion(1);
					if(sideB == null) sideB = createAnInternalExtrusion();
					if(sideB != null) {
						sideB.setFakePart(sharedByBothSides());
						sideB.setSide(1);
					} 
				} else if (hasSideA || shouldCreateOneForBeltway()) {// has side
					// create extrusion for side a
					sideA = getInternalExtrusion(0);
					if (sideA == null) {
						sideA = createAnInternalExtrusion();
					}
					if (sideA != null) {
						if (hasSideA) sideA.setFakePart(false);
						else sideA.setFakePart(true);
						sideA.setSide(0);
					}
					sideB = getInternalExtrusion(1);
					if (sideB != null) 
						sideB.destroy();
				} else { //if no side configuration
					if(hasSideB){
						sideB = getInternalExtrusion(1);
						if(sideB == null) sideB = createAnInternalExtrusion();
						if(sideB != null) {
							sideB.setFakePart(false);
							sideB.setSide(1);
						}
						// side B only: destroy the side A extrusion
						sideA = getInternalExtrusion(0);
						if(sideA!=null) sideA.destroy();
					}else{
						destroyChildren();
					}
				} 
			}
	}
	
	/**
	 * Destroys every child except the first internal extrusion found for side 0 and for side 1,
	 * walking backwards over the vector from getClonedChildrenVector.
	 */
	private void deleteExtraInternalExtrusions() {
		BasicInternalExtrusion a = getInternalExtrusion(0);
		BasicInternalExtrusion b = getInternalExtrusion(1);
		Vector<EntityObject >children = getClonedChildrenVector();
		EntityObject en = null;
		for (int i = children.size() - 1; i >= 0; i--) {
			en = children.get(i);
			if(en!= a && en != b) {
				en.destroy();
			}
		}
	}
	
	/**
	 * Clones an existing internal extrusion child when there is one; otherwise it creates one from
	 * the child type's default option. The result is added to the tree, and the caller sets its
	 * side and fake state.
	 */
	private BasicInternalExtrusion createAnInternalExtrusion() { 
		BasicInternalExtrusion  core = (BasicInternalExtrusion) getChildByInterface(BasicInternalExtrusion.class);
		if(core != null) {
			core = (BasicInternalExtrusion) core.clone(); 
		}else{
			TypeObject type = getChildTypeFor(BasicInternalExtrusion.class);
			if(type != null) {
				core = (BasicInternalExtrusion) getTypeableEntityInstance("",type, type.getDefaultOption());
			}
		}
		addToTree(core);
		return core; 
	}
	
	/**
	 * Returns the first internal extrusion child whose side matches, or null.
	 */
	public BasicInternalExtrusion getInternalExtrusion(int side) {
		EntityObject child = null;
		Iterator<EntityObject> iterator = getChildren();
		while (iterator.hasNext()) {
			child = iterator.next();
			if((child instanceof BasicInternalExtrusion) && ((BasicInternalExtrusion)child).getSide() == side) {
				return (BasicInternalExtrusion) child;
			}
		}
		return null;
	}
	
	@Override
	public boolean isInBeltLineArea()
	{
		// meant to be overridden
		return false;
	}
	
	/**
	 * validateMyself destroys the set when this returns false after a solve.
	 */
	public boolean isNeeded() {
		return breakSide(0) ||
		breakSide(1) ||
		isInBeltLineArea();
	}

	public void solve() {
		// Read before super.solve, so self-validation only follows solves that started with the
		// set modified.
		boolean original = isModified();
		if (isModified())
			solveExtrusion();
		super.solve();
		if (original && isInnerExtrusionSet()) {
			validateMyself();
		}
	}

	protected boolean isInnerExtrusionSet()
	{
		return true;
	}
	
	private void validateMyself() {
		if (!isNeeded()) {
			destroy();
		}
	}

	@Override
	public void printDebugInfo() {
		super.printDebugInfo();
		// Applies only to subclasses that are internal extrusions, whose parent must then be an
		// inner set; the parent's points are printed.
		if(this instanceof BasicInternalExtrusion) {
			BasicInnerExtrusionSet set = (BasicInnerExtrusionSet)getParentEntity();
			System.err.println("SP: " + set.getStartPoint());
			System.err.println("EP: " + set.getEndPoint());
		}
		
	}

	public boolean isAdjLocataion() {
		return adjLocataion;
	}

	public void setAdjLocataion(boolean adjLocataion) {
		this.adjLocataion = adjLocataion;
	} 

	/**
	 * Rebuilds both points after a product conversion from the reference info saved on the old
	 * set, and does nothing when that info or its points are missing. Each point keeps its type
	 * and reference end, its value passes through findClosestValidLocation, and its line is
	 * re-found by frame flag and index. A point whose line cannot be found keeps its current
	 * object.
	 */
	@Override
	public void transferFieldsAfterConvertProduct(EntityObject old, EntityObject newP) {
		super.transferFieldsAfterConvertProduct(old, newP);
		if(!(old instanceof BasicInnerExtrusionSet)) return;
		BasicInnerExtrusionSet oldE = (BasicInnerExtrusionSet)old;
		if(oldE.startRefInfo == null || oldE.endRefInfo == null) return;
		ExtrusionPoint s = oldE.getStartPoint();
		ExtrusionPoint e = oldE.getEndPoint();
		if(s == null || e == null) return;
		float value = findClosestValidLocation(s.getValue());
		StickLineInterface info = BasicExtrusion.getReferenceToExtrusionAfterConvertProduct(newP, oldE.startRefInfo.isFrameExtrusion, oldE.startRefInfo.index);
		if(info != null) { 
			this.startPoint = new ExtrusionPoint(s.getType(), value, s.getRefPoint(), info);
		} 
		//end
		value = findClosestValidLocation(e.getValue());
		info = BasicExtrusion.getReferenceToExtrusionAfterConvertProduct(newP, oldE.endRefInfo.isFrameExtrusion, oldE.endRefInfo.index);
		if(info != null) { 
			this.endPoint = new ExtrusionPoint(e.getType(), value, e.getRefPoint(), info);
		} 
	}  

	/**
	 * Records whether a referenced line is a frame extrusion and its index, so it can be found
	 * again in a converted product.
	 */
	public static class ReferenceInfo
	{
		private boolean isFrameExtrusion = false;
		private int index = 0;
		public ReferenceInfo(boolean isFrameExtrusion, int index)
		{
			this.isFrameExtrusion = isFrameExtrusion;
			this.index = index;
		}
		
		public boolean isFrameExtrusion()
		{
			return isFrameExtrusion;
		}
		
		public int getIndex()
		{
			return index;
		}
	}
	
	@Override
	public void saveReferenceForInnerExtrusionSet() {
		 if(startPoint != null) {
			 this.startRefInfo = startPoint.saveReferenceInfo();
		 }
		 if(endPoint != null) {
			 this.endRefInfo = endPoint.saveReferenceInfo();
		 }
	}
	
	/**
	 * Returns the value unchanged; subclasses can move it to an allowed position.
	 */
	protected float findClosestValidLocation(float oldValue) {
		return oldValue;
	}

	
	public boolean isFixedLocation() {
		return isFixedLocation;
	}

	public void setFixedLocation(boolean isFixedLocation) {
		this.isFixedLocation = isFixedLocation;
	}

	public float getCurrentLocation() {
		return currentLocation;
	}

	public void setCurrentLocation(float currentLocation) {
		if(hashCode() == 22243695) {
			System.out.println(getParent(BasicSegment.class).convertPointToLocal(getBasePointWorldSpace()));
		}
		this.currentLocation = currentLocation;
	}

	/**
	 * Deletes the break on side 0 and then side 1 without solving; userWorkingSide is left at 1.
	 */
	@Override
	public void deleteForBothSides() {
		setUserWorkingSide(0);
		deletedByUser(false);
		setUserWorkingSide(1);
		deletedByUser(false);
	}

	public boolean isSideACreatedByUser() {
		return isSideACreatedByUser;
	}

	public void setSideACreatedByUser(boolean isSideACreatedByUser) {
		this.isSideACreatedByUser = isSideACreatedByUser;
	}

	public boolean isSideBCreatedByUser() {
		return isSideBCreatedByUser;
	}

	public void setSideBCreatedByUser(boolean isSideBCreatedByUser) {
		this.isSideBCreatedByUser = isSideBCreatedByUser;
	}

	/**
	 * Side 0 reads the side-A flag and every other value reads side B; setCreatedByUser uses the
	 * same mapping.
	 */
	public boolean isCreatedByUser(int side) {
		if (side == 0) {
			return isSideACreatedByUser();
		}
		return isSideBCreatedByUser();
	}

	public void setCreatedByUser(int side, boolean isCreated) {
		if (side == 0) {
			setSideACreatedByUser(isCreated);
		}else {
			setSideBCreatedByUser(isCreated);
		}
	}
	
	@Override
	public boolean checkTileSplit() {
		boolean result = false;
		result = checkTileSplit(0) || result;
		result = checkTileSplit(1) || result;
		return result;
	}

	/**
	 * Splits the first tile on that side spanning the start height, but only when the set breaks
	 * there. It passes the set's points, type and created-by-user flag, then recalculates the
	 * tile.
	 */
	private boolean checkTileSplit(int side) {
		if(breakSide(side)) {
			TileInterface tile = findTiles(side);
			if(tile != null) {
				tile.horizontalSplit(1, getStartPoint().getPoint(), getEndPoint().getPoint(), getCurrentType(), false, isCreatedByUser(side));
				tile.calculate();
				return true;
			}
		}
		return false;
	}

	private TileInterface findTiles(int side) {
		PanelInterface panel = getParentPanel();
		if(panel != null) {
			Vector<? extends TileInterface> tiles = panel.getAllTiles(side);
			for (TileInterface tile : tiles) {
				if(tile.spanAtHeight(getStartPoint().getPoint().y)) {
					return tile;
					
				}
			}
		}
		return null;
	}

	/**
	 * Notifies every ElevationPaintable ancestor up to the root rather than only the nearest one.
	 */
	public void setElevationsModified() {
		EntityObject parent = getParentEntity();
		while(parent != null) {
			if(parent instanceof ElevationPaintable) {
				ElevationPaintable paint = (ElevationPaintable)parent;
				paint.setElevationsModified();
			}
			parent = parent.getParentEntity();
		}
	}

	/**
	 * Commits any pending move before the point move, ignores the points and always returns true.
	 */
	public boolean handlePreMove(Solution solution, Point3f oldPt,
			Point3f newPt, Point3f stickLinePt) {
		moveableMove();
		return true;
	}
	
	/**
	 * Depth first: each set that references this one first deletes its own dependents and is then
	 * deleted on both sides.
	 */
	public void deleteAnyLinkedExtrusion() {
		ExtrusionGroupInterface eg = getExtrusionGroup();
		if(eg != null) {
			Collection<InnerExtrusionSetInterface> children = eg.getAllExtrusionSets();
			for (InnerExtrusionSetInterface extrusion : children) {
				ExtrusionPoint start = extrusion.getStartPoint();
				ExtrusionPoint ep = extrusion.getEndPoint();
				if(extrusion == this) continue;
				if((start != null && start.getRefExt() == this) || (ep!=null && ep.getRefExt() == this)) {
					extrusion.deleteAnyLinkedExtrusion();
					extrusion.deleteForBothSides();
				}
			}
		}
	}

	public boolean isReferenceTo(boolean start, ExtrusionInterface ext) {
		ExtrusionPoint ep = null;
		if(start) {
			ep = getStartPoint();
		}else{
			ep = getEndPoint();
		}
		// Compares by identity and is false when the chosen point is null.
		return (ep != null && ext == ep.getRefExt());
	}
	 
}
