/*
 * Runs an interactive align tool on the 2D plan that moves and rotates the selected objects
 * relative to a chosen reference point. The constructor gathers candidate move points from the
 * alignable aspects and reference points from the rest of the solution, then builds a separate
 * preview solution. doAction registers the command as a render listener and blocks in a wait loop
 * while the mouse and key handlers step through three stages: pick a move point, pick a reference
 * point, then drag, rotate or type dimensions. Each handler funnels into calculate, which derives
 * the projections, distances and final translation and rotation that paintComponent draws and that
 * doAction applies once Enter ends the loop.
 */
package com.dalmedex.icebox.icecore.dimensions;

import com.dalmedex.icebox.icecore.aspects.IceSelectionProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.utilities.EntityClassFilter;
import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.media.j3d.Transform3D;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icebox.canvas2d.ICEEventQueue;
import net.lanmerex.icebox.canvas2d.Ice2DRootNode;
import net.lanmerex.icebox.canvas2d.PlanHandlerable;
import net.lanmerex.icebox.canvas2d.Render2D;
import net.lanmerex.icecomponents.box.IceBoxAction;
import net.lanmerex.icelib.constants.CursorConstants;
import net.lanmerex.icelib.events.Render2DEventListener;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.commandmodules.Command;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.icelib.main.commandmodules.exception.CommandException;
import net.lanmerex.utilities.IEExpertUtilities;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.MeasurementUtility;
import net.dalmedex.icecore.basemodule.baseclasses.grips.AttributeGripPoint;
import net.dalmedex.icecore.move.IceCoreMoveSystem;
import net.dalmedex.icecore.move.MoveSolutionCommand;
import net.dalmedex.icecore.move.moveaids.MovementAidResult;

/**
 * Serves both as a Command, whose doAction runs the blocking loop, and as the render listener
 * whose callbacks arrive while that loop waits; the fields below are the state shared between the
 * two sides.
 */
public class AlignCommand extends Command implements Render2DEventListener, PlanHandlerable {

	/**
	 * updateSolutionText picks among the three prompts by which points are set: this one while no
	 * move point exists.
	 */
	private final String FIRST_STAGE_TEXT = "Select a Target point on the object(s) you want to move.";
	private final String SECOND_STAGE_TEXT = "Select a reference point to measure towards.";
	/**
	 * Shown once the reference pair exists; mousePressed always sets both reference points in the
	 * same click, so the second prompt hands straight over to this one.
	 */
	private final String THIRD_STAGE_TEXT = "Click + Drag the mouse to Move/Rotate the Target point.\n"
	+ "Click dimensions or angle to edit directly.\nPress D to toggle different dimensions.\n"
	+"Press Enter when done. Press Esc or right click to cancel.";
	private final int REFERENCE_POINT_PAINT_TOLERANCE = 120; // drawtolerance in screen 2D coordinates. (For user to see where each reference point of the moving group is).
	/**
	 * Distance used in calculate to place a second point on the horizontal line and on the
	 * reference line through the reference point; only the direction of those lines matters for
	 * the projections.
	 */
	private final int AID_LINE_LENGTH = 500;
	/**
	 * Radius of every point marker drawn, and passed along with the paint tolerance when drawing
	 * candidate points.
	 */
	private final int RADIUS = 12;
	/**
	 * Distance from a picked point to its derived second point along the picked point's rotation;
	 * the second point only carries a direction, and rotate drags keep this length.
	 */
	private final int PLANE_LENGTH = 50;
	/**
	 * Unit x axis: the zero-angle direction for aid lines and the direction of the horizontal line
	 * that projection 1 lies on.
	 */
	private final Vector3d zeroAngleVector = new Vector3d(1,0,0);
	/**
	 * Passed with the world cursor to findClosestPoint when highlighting a candidate point.
	 */
	private final double POINT_SELECTION_TOLERANCE = 2;
	private final double MOVE_SELECTION_TOLERANCE = 12; // tolerance for the user to drag the entire movement plane in 2D coordinates. 
	/**
	 * Passed with SNAP_ANGLE to AlignmentUtilities.snapAngle on every rotate drag step.
	 */
	private final double ANGLE_SNAP_TOLERANCE = 3;
	/**
	 * Font for every dimension and angle label; its metrics also size the boxes that placement and
	 * hover tests use.
	 */
	private final Font dimensionFont = new Font("Courier", Font.BOLD, 15);
	private final Color TEAL = new Color(71, 154, 209);
	private final Color PURPLE = new Color(159, 115, 191);
	
	// By default, this will display the plane to reference point dimension and angle.
	private boolean REFERENCE_PLANE_DIM_MODE = true;
	
	private Render2D render2D; // Convenience object to store the render 2D handle.
	private boolean cancelled = false; // if the user pressed esc or right clicked, set this flag. Will mean the command will terminate.

	/**
	 * Candidate reference points, gathered once in the constructor; none lies within 0.001 of an
	 * alignment point.
	 */
	private List<AlignmentPoint> referencePoints = null;
	/**
	 * Candidate move points from the aspects being aligned, gathered once in the constructor
	 * without near-duplicates.
	 */
	private List<AlignmentPoint> alignmentPoints = null;

	/**
	 * First pick, the pivot of rotate drags and the point that translate drags move; every
	 * selected point has z forced to 0.
	 */
	private Point3d selectedMovePoint1 = null;
	private Point3d selectedMovePoint2 = null; // Useful for drawing aid lines.  for translation, compare it to originalMovePoint2.
	private Point3d selectedReferencePoint1 = null;
	private Point3d selectedReferencePoint2 = null; // Useful for drawing aid lines. 
	/**
	 * The move pair as first picked; calculate measures finalTranslation and finalRotation against
	 * these, and they are only assigned on that first pick.
	 */
	private Point3d originalMovePoint1 = null;
	private Point3d originalMovePoint2 = null;
	private Point3d currentMovePoint1 = null; // move points as of the last mouse press; drags are applied relative to these.
	private Point3d currentMovePoint2 = null;
	
	private AlignmentPoint tempAlignmentPoint = null;  // Highlighted point on the mouse rollover.
	private Vector3d referenceVector = null; // Vector of selected reference point 1 and 2.
	private Vector3d alignmentVector = null; // vector of selected align point 1 and 2. 
	private Point3d projectAlignmentPoint1 = null; // closest point to the move point on the horizontal line through the reference point
	private Point3d projectAlignmentPoint2 = null; // closest point to the move point on the reference line
	/**
	 * Set by mouseMoved when no label is hovered and the cursor is farther than
	 * MOVE_SELECTION_TOLERANCE from the move point; tells mouseDragged to rotate.
	 */
	boolean selectedRotateMode = false;
	/**
	 * Set by mouseMoved when the cursor is within MOVE_SELECTION_TOLERANCE of the move point;
	 * tells mouseDragged to translate and drawMovementGrip to use the selected colour.
	 */
	boolean selectedMoveMode = false;
	/**
	 * Midpoints from which the d, c, b, a and f labels start before being pushed clear of other
	 * labels; recomputed by calculate whenever the reference pair exists.
	 */
	private Point3d projected1ToRefMid = null;
	private Point3d projected2ToRefMid = null;
	private Point3d projected1Mid = null;
	private Point3d projected2Mid = null;
	private Point3d moveToRefMid = null;
	private Point3d mousePressedWorld = null;  // Original mouse pressed point, used as the start of a translation drag.
		
	private Vector3d finalTranslation = new Vector3d();  // on move confirmed, this is the final move vector.
	private Vector3d finalRotation = new Vector3d(); // On move and rotate confirmed, this is the final rotation vector.
	
	/**
	 * Read once when the command is built, so later changes to the ortho angle do not reach a
	 * running command.
	 */
	private double SNAP_ANGLE = Math.toDegrees(IceBoxMainPanel.getOrthoAngle());  // ANGLE TO SNAP TO (modifiable with different base angles)
	/**
	 * Set only by Enter; ends the wait loop and makes doAction apply the move.
	 */
	private boolean finished = false;

	private Solution alignSolution = null; // For preview, quick self contained solution.
	/**
	 * Holds alignSolution's 2D drawing; paintPreview paints it under the current translation and
	 * rotation.
	 */
	private Ice2DRootNode previewNode;
	
	// DIMENSIONS.....
	
	// Projected point 1 to reference point
	private double distanceProjected1ToRef = 0;
	/**
	 * Each painted point holds its label's screen anchor (left edge, text baseline) written during
	 * paint; mouseMoved tests hover against it with the matching Dimension, which stays null until
	 * the first paint so nothing counts as hovered before then.
	 */
	private Point3d aPaintedDimPoint=new Point3d();
	private Dimension aDimension = null;
	private boolean aHovered = false;

	// Move point to projected point 1
	private double distanceProjected1 = 0;
	private Point3d bPaintedDimPoint=new Point3d();
	private Dimension bDimension = null;
	private boolean bHovered =false;
	
	// Move point to projected point 2
	private double distanceProjected2 = 0; 
	private Point3d cPaintedDimPoint=new Point3d();
	private Dimension cDimension = null;
	private boolean cHovered =false;
	
	// Projected point 2 to reference point
	private double distanceProjected2ToRef = 0;
	private Point3d dPaintedDimPoint=new Point3d();
	private Dimension dDimension = null;
	private boolean dHovered =false;
	
	// ANGLE DIMENSION
	private Point3d ePaintedDimPoint=null;
	private Dimension eDimension = null;
	private boolean eHovered =false;
	
	// Move point to reference point
	private double distanceMovePointToRefPoint =0; // direct distance from the move point to the reference point
	private Point3d fPaintedDimPoint=new Point3d();
	private Dimension fDimension = null;
	private boolean fHovered =false;
	
	// Snapping Booleans
	private boolean snappingAngle = false;
	private boolean snappingToRefLine = false;
	private boolean snappingToProjected1 = false;
	private boolean snappingToProjected2 = false;
	
	private Point3d mousePressedPoint = null; // Start of the current rotate drag.
	
	/**
	 * Selection flags and candidate points are taken from the live solution first; only then is
	 * the preview copy made, solved, drawn into previewNode and its alignment aspects initialised.
	 */
	public AlignCommand(Solution solution, Collection<IceAlignmentAspect> allAlignableAspects, Collection<IceEntity> objectsToAlign) {
		super(solution, true);
		render2D = IceBoxApp.getMainPanel().getRender2D();
		
		referencePoints = new ArrayList<AlignmentPoint>();
		alignmentPoints = new ArrayList<AlignmentPoint>();
		// First take move away the selected objects
		cleanupSelectionForPreAlignment(solution, allAlignableAspects, objectsToAlign);
		
		// Extract all alignment points and reference points.
		collectAlignmentPoints(allAlignableAspects, alignmentPoints);
		collectReferencePoints(solution, referencePoints, alignmentPoints);
		cleanup2DForPreAlignment(allAlignableAspects);
		
		
		// IEExpertUtilities.cut yields the solution that is solved and drawn as the preview;
		// doAction still works on the live solution passed in.
		alignSolution = IEExpertUtilities.cut(solution, false);
		// solve so that any referenced components/groups get updated points.
		alignSolution.solve(); 
		
		previewNode = new Ice2DRootNode("Align Command Root Node", render2D);
		alignSolution.draw2D(99, previewNode, solution.getSolutionSetting());
		
		initializeAlign(alignSolution);
	}

	/**
	 * Calls init on each alignment aspect found at any depth in the given solution, which the
	 * constructor passes as the preview copy.
	 */
	private void initializeAlign(Solution solution) {
		
		Iterable<IceEntity> entities = NodeAspectUtilities.getFilteredChildren(solution, new EntityClassFilter(IceEntity.class), Integer.MAX_VALUE);
		for (IceEntity entity : entities) {
			IceAlignmentAspect aspect = entity.findAspect(IceAlignmentAspect.class);
			if (aspect != null) {
				aspect.init();
			}
		}
	}
	
	/**
	 * Adds each aspect's alignment points to points_out, skipping aspects that return null and any
	 * point within 0.001 of one already added, so coincident points of different objects are
	 * offered once.
	 */
	private void collectAlignmentPoints(Collection<IceAlignmentAspect> allAlignableAspects, List<AlignmentPoint> points_out) {
		
		for (IceAlignmentAspect aspect : allAlignableAspects) {
			
			Collection<AlignmentPoint> current = aspect.getAlignmentPoints();
			
			if (current != null) {
				for (AlignmentPoint alignpt : current) {
					if (!checkContains(alignpt, points_out))
						points_out.add(alignpt);
				}
			}
		}
	}
	
	private void resetSnappingFlags() {
		snappingAngle = false;
		snappingToRefLine = false;
		snappingToProjected1 = false;
		snappingToProjected2 = false;
	}	
	/**
	 * Scans every entity at any depth whose aspect allows referencing; a point is kept only if it
	 * is not within 0.001 of a reference point already kept or of any alignment point, so a point
	 * offered as a move point is not offered again as a reference.
	 */
	private void collectReferencePoints(Solution solution, List<AlignmentPoint> referencePoints_out, List<AlignmentPoint> watchAgainst) {
		Iterable<IceEntity> entities = NodeAspectUtilities.getFilteredChildren(solution, new EntityClassFilter(IceEntity.class), Integer.MAX_VALUE);
		for (IceEntity entity : entities) {
			
			IceAlignmentAspect aspect = entity.findAspect(IceAlignmentAspect.class);
			if (aspect != null && aspect.canBeReferenced()) {

				Collection<AlignmentPoint> current = aspect.getReferencePoints();
				
				if (current != null) {
					for (AlignmentPoint pt : current) {
						if (!checkContains(pt, referencePoints_out) && !checkContains(pt, watchAgainst)) {
							referencePoints_out.add(pt);
						}
					}
				}	
			}
		}
	}
	
	/**
	 * Linear scan using MathUtilities.isSamePoint with a 0.001 tolerance; a null list gives false.
	 */
	private boolean checkContains(Point3d pt, List<? extends Point3d> listPts) {
		if (listPts != null) {
			for (Point3d testPt : listPts) {
				if (MathUtilities.isSamePoint(pt, testPt, 0.001))
					return true;
			}	
		}
		return false;
	}
	
	/**
	 * Used when the command ends without applying a move, handing each aspect the live 2D node,
	 * listener id and settings.
	 */
	private void cleanup2DForPostAlignment(Collection<IceAlignmentAspect> allAlignableAspects, int listenerID, Ice2DRootNode solution2DNode, SolutionSetting setting) {
		for (IceAlignmentAspect aspect : allAlignableAspects) {
			aspect.cleanup2DForPostAlignment(solution2DNode, listenerID, setting);
		}
	}
	
	private void cleanup2DForPreAlignment(Collection<IceAlignmentAspect> allAlignableAspects) {
		for (IceAlignmentAspect aspect : allAlignableAspects) {
			// Resync any dim grips or attribute points according to any changes in the object.
			aspect.cleanup2DForPreAlignment();
		}
	}
	
	/**
	 * Clears selection on all entities passed in, then selects the entity behind each alignable
	 * aspect; among the passed entities only those that are some aspect's alignment object end up
	 * selected.
	 */
	private void cleanupSelectionForPreAlignment(Solution solution, Collection<IceAlignmentAspect> allAlignableAspects, Collection<IceEntity> objectsToAlign) {
		for (IceEntity entity : objectsToAlign) {
			entity.findAspect(IceSelectionProvisoryAspect.class).setSelected(false);
		}
		for (IceAlignmentAspect aspect : allAlignableAspects) { 
			IceEntity entity = aspect.getAlignmentObject();
			if (entity != null) {
				IceSelectionProvisoryAspect ispa = entity.findAspect(IceSelectionProvisoryAspect.class);
				if (ispa != null) {
					ispa.setSelected(true);
				}
			}
		}
	}
	
	// ****************COMMAND OVERRIDES ****************
	/**
	 * Returns true if succesfully set, 
	 * false otherwise
	 */
	protected boolean setActionControl(boolean setEnabled) {
		// Any missing action makes this return false before anything is toggled, and doAction then
		// skips the whole interaction.
		if (IceBoxMainPanel.eraseAction == null) return false;
		if (IceBoxMainPanel.raiseHeightAction == null) return false;
		if (IceBoxMainPanel.lowerHeightAction == null) return false;
		
		// doAction enables the flag on all three actions before the loop and disables it after.
		IceBoxMainPanel.eraseAction.setSpawnedChildIceEventQueueExecAllow(setEnabled);
		IceBoxMainPanel.raiseHeightAction.setSpawnedChildIceEventQueueExecAllow(setEnabled);
		IceBoxMainPanel.lowerHeightAction.setSpawnedChildIceEventQueueExecAllow(setEnabled);
		
		return true;
	}
	
	@Override
	public void cancelFromQueue() {
		// Read by userStillInCommand, which ends doAction's loop; finished stays false, so no move
		// is applied.
		cancelled = true;
	}

	@Override
	public boolean continueWaitingForPoint() {
		// This is for if the user executes a base command while doing the move command.
		// The next base command will block the queue since its a dependent child (And therefore pause).
		return userStillInCommand();
	}

	/**
	 * Stays true while the render tool is 39 or 1 and neither cancel nor Enter has happened;
	 * switching to any other tool ends the loop the same way a cancel does.
	 */
	public boolean userStillInCommand() {
		// 39 is the align tool, 1 the default tool
		return (render2D.getTool() == 39 || render2D.getTool() == 1) && !cancelled && !finished;
	}

	@Override
	public void mouseReleased(Point3f pt3f, MouseEvent e) {
		// Only the left button ends a drag; clearing mousePressedPoint makes the next rotate drag
		// measure its own starting angle.
		if (SwingUtilities.isLeftMouseButton(e)) {
			resetSnappingFlags();
			mousePressedPoint=null;
		}
	}
	
	@Override
	public void paintComponent(Point3f mouseWorld, Graphics2D g, Transform3D viewToZeroTrans) {
		
		// The helpers below change stroke and colour on the shared Graphics2D, so both are
		// restored at the end.
		Stroke oldstro = g.getStroke();
		Color oldcol = g.getColor();
		
		Point3d mouseWorldDouble = new Point3d(render2D.getCursorWorld());
		// Flattened to z 0 like the selected points, so distance tests against candidates stay in
		// the plan plane.
		mouseWorldDouble.z = 0;
		// Painted first so every marker and dimension lands on top of the preview.
		if (previewNode != null) paintPreview(g, viewToZeroTrans);
		// Draw all Reference Points
		if (selectedMovePoint1 == null || selectedMovePoint2 == null) {
			AlignmentUtilities.drawRefPoints(g, viewToZeroTrans, alignmentPoints, TEAL, 
					mouseWorldDouble, REFERENCE_POINT_PAINT_TOLERANCE, RADIUS);
		} else if (selectedReferencePoint1 == null || selectedReferencePoint2 == null) {
		
			AlignmentUtilities.drawRefPoints(g, viewToZeroTrans, referencePoints, PURPLE,
					mouseWorldDouble, REFERENCE_POINT_PAINT_TOLERANCE, RADIUS); 
		}

		// Render the currently moused over point -> Draw the AID LINES and point.
		if (tempAlignmentPoint != null) {
			
			// Unit x direction rotated by the hovered point's rotation, giving its own axis for
			// the second aid line; a rotation of pi/2 gives (0,1,0), so the two aid lines then run
			// along both axes.
			Vector3d hoverOverdir = new Vector3d(1,0,0);
			Matrix4d rotMat = new Matrix4d();
			rotMat.setIdentity();
			rotMat.rotZ(tempAlignmentPoint.getRotation());
			rotMat.transform(hoverOverdir);
			
			//Aid lines
			Color color = TEAL;
			// Purple once the move point is picked, which is when the hovered point can only be a
			// reference candidate.
			if (selectedMovePoint1 != null) {
				color = PURPLE;
			}
			AlignmentUtilities.drawAidLine(g, viewToZeroTrans, color, tempAlignmentPoint, zeroAngleVector);
			AlignmentUtilities.drawAidLine(g, viewToZeroTrans, color, tempAlignmentPoint, hoverOverdir);
		}
		
		// Align point
		if (tempAlignmentPoint != null) {
			Color color = TEAL;
			// The move points are set together in one click, so this flips at the same stage as
			// the aid line colour above.
			if (selectedMovePoint1 != null && selectedMovePoint2 != null) {
				color = PURPLE;
			}
			AlignmentUtilities.drawWorldPoint(g, viewToZeroTrans, tempAlignmentPoint, color, RADIUS);
		}
		// Reference plane
		if (selectedReferencePoint1 != null) {
			AlignmentUtilities.drawWorldPoint(g, viewToZeroTrans, selectedReferencePoint1, PURPLE, RADIUS);
	
			if (referenceVector != null) {
				// In horizontal mode the reference aid line follows the x axis; in reference-line
				// mode it follows referenceVector.
				if (!REFERENCE_PLANE_DIM_MODE) {
					AlignmentUtilities.drawAidLine(g, viewToZeroTrans, PURPLE, selectedReferencePoint1, zeroAngleVector);
				}
				else {
					AlignmentUtilities.drawAidLine(g, viewToZeroTrans, PURPLE, selectedReferencePoint1, referenceVector);
				}
			}
		}
		
		// Alignment plane
		if (selectedMovePoint1 != null && selectedReferencePoint2 == null) {
			AlignmentUtilities.drawWorldPoint(g, viewToZeroTrans, selectedMovePoint1, TEAL, RADIUS);
			if (alignmentVector != null) {
				AlignmentUtilities.drawAidLine(g, viewToZeroTrans, TEAL, selectedMovePoint1, zeroAngleVector);
				AlignmentUtilities.drawAidLine(g, viewToZeroTrans, TEAL, selectedMovePoint1, alignmentVector);
			}
		}
		// The projections exist once calculate has run with the reference pair set, which
		// mousePressed does right after the reference pick.
		if (selectedReferencePoint2 != null && projectAlignmentPoint1 != null && projectAlignmentPoint2 != null) {
	
			//Draw reference 90 degree straight line reference
			draw90DegreeIndicators(g, viewToZeroTrans);
			
			drawSnapLines(g, viewToZeroTrans);
			
			// Translation Grip
			drawMovementGrip(g, viewToZeroTrans);
			
			// Aid line through the move point along the reference vector.
			AlignmentUtilities.drawAidLine(g, viewToZeroTrans, PURPLE, selectedMovePoint1, referenceVector);	
			
			// Rotation point and dims.
			drawAngleAndDimensions(g, viewToZeroTrans);
		}
			
		g.setStroke(oldstro);
		g.setColor(oldcol);
	}

	


	/**
	 * Draws at most one indicator, for the first flag set in this order; snapping onto the
	 * reference point itself sets no flag, so nothing is drawn for it.
	 */
	private void drawSnapLines(Graphics2D g, Transform3D viewToZeroTrans) {
		// draw snap line indicators/angles
		// 1. snap to angle
		if (snappingAngle) {
			// draw angle indicator line.
			Vector3d drawVec = new Vector3d(selectedMovePoint2);
			// Direction of the move pair, drawn through the move point to show the snapped angle.
			drawVec.sub(selectedMovePoint1);
			drawVec.normalize();
			AlignmentUtilities.drawAidLine(g, viewToZeroTrans, PURPLE, selectedMovePoint1, drawVec);
			
		} else if (snappingToRefLine) {
			AlignmentUtilities.drawLine(g, viewToZeroTrans, selectedMovePoint1, 
					selectedReferencePoint1, Color.BLACK, AlignmentUtilities.AID_STROKE_THICKER);
			
		} else if (snappingToProjected1) {
			AlignmentUtilities.drawLine(g, viewToZeroTrans, selectedMovePoint1, 
					projectAlignmentPoint1, Color.BLACK, AlignmentUtilities.AID_STROKE_THICKER);
			
		} else if (snappingToProjected2) {
			AlignmentUtilities.drawLine(g, viewToZeroTrans, selectedMovePoint1, 
					projectAlignmentPoint2, Color.BLACK, AlignmentUtilities.AID_STROKE_THICKER);
			
		}
	}


	/**
	 * Draw the angle and dimensions in my main reference. 
	 * @param g
	 * @param viewToZeroTrans
	 */
	private void drawAngleAndDimensions(Graphics2D g, Transform3D viewToZeroTrans) {


		// The label shows the move direction's angle minus the reference direction's angle,
		// converted to degrees and passed together with the reference angle in degrees.
		double angle = MathUtilities.calculateRotation(selectedMovePoint1, selectedMovePoint2);
		double referenceAngle = MathUtilities.calculateRotation(selectedReferencePoint1, selectedReferencePoint2);
		
		Vector3d refVector = new Vector3d(referenceVector);
		refVector.normalize();

		Object[] result = AlignmentUtilities.drawAngleDecorations(g, viewToZeroTrans, selectedMovePoint1, 
				Math.toDegrees(angle - referenceAngle), 
				Math.toDegrees(referenceAngle), 
				PURPLE, new BasicStroke(2));
	
		FontMetrics fm = g.getFontMetrics(dimensionFont);
		int height = fm.getHeight();
		
		Vector3d onwards = new Vector3d(0,1,0);
		// drawAngleDecorations returns the label anchor in slot 0 and its text in slot 1; the
		// casts rely on that layout.
		Point3d pt_ = (Point3d) result[0];
		String dstr = (String) result[1]; 
		int width = fm.stringWidth(dstr);

		// Boxes already painted, used to keep the texts from overlapping.
		List<Object[]> boxes = new ArrayList<Object[]>();
		// The angle box enters the fresh boxes list first, so it keeps its place and every length
		// label is shifted around it; no transform is passed, so pt_ is used as given and moved
		// along +y until clear.
		eDimension = new Dimension(width, height);
		ePaintedDimPoint = calculateStringPosition(pt_, null, boxes, eDimension, onwards);
		
		// fill black with white for better visibility.
		Color strcolor = Color.BLACK;
		Color strback = Color.WHITE;
		if (eHovered) {
			strcolor = Color.YELLOW;
			strback = Color.BLACK;
		}

		AlignmentUtilities.drawPrettyText(g, ePaintedDimPoint, dstr, dimensionFont, strcolor, strback);	


		// The total f is hidden when it equals one of the two legs within 0.001; with the
		// reference at (0,0) and the move point at (0,40) in horizontal mode, a is 0, b and f are
		// both 40, so only a and b are painted.
		boolean skipTotal = false;
		
			// Horizontal mode: with the reference at (0,0) and the move point at (30,40),
			// projection 1 is (30,0), so a is 30, b is 40 and the total f is 50.
			if (!REFERENCE_PLANE_DIM_MODE) {
				// Reference point to projected point 1

				viewToZeroTrans.transform(aPaintedDimPoint);
					// Each call writes its label anchor into the field passed last, which
					// mouseMoved then hit-tests.
					aDimension = paintDimension(distanceProjected1ToRef, height, fm, viewToZeroTrans, g, boxes, 
						(aHovered), (selectedReferencePoint1), 
						(projectAlignmentPoint1), 
						new Point3d(projected1ToRefMid), aPaintedDimPoint);		
				// Then: move point to projected point 1
				
					viewToZeroTrans.transform(bPaintedDimPoint);
					bDimension = paintDimension(distanceProjected1, height, fm, viewToZeroTrans, g, boxes, 
						(bHovered), (selectedMovePoint1), 
						(projectAlignmentPoint1), 
						new Point3d(projected1Mid), bPaintedDimPoint);
			
				// Skip the total if it matches one of the dimensions already painted.
				if ((MathUtilities.isSameDouble(distanceProjected1ToRef, distanceMovePointToRefPoint, 0.001f) ||
					MathUtilities.isSameDouble(distanceProjected1, distanceMovePointToRefPoint, 0.001f))) {
					// Don't paint it!
					skipTotal = true;
				}				
			}
			else { // Reference line mode
				
				// First: move point to projected point 2

				viewToZeroTrans.transform(cPaintedDimPoint);
				// Reference-line mode: c is the move point's perpendicular distance from the
				// reference line and d runs along that line from the reference point; with a
				// reference vector along x they equal b and a.
				cDimension = paintDimension(distanceProjected2, height, fm, viewToZeroTrans, g, boxes, 
					(cHovered), (selectedMovePoint1), 
					(projectAlignmentPoint2), 
					new Point3d(projected2Mid), cPaintedDimPoint);
	
				// Then: reference point to projected point 2
				viewToZeroTrans.transform(dPaintedDimPoint);
				dDimension = paintDimension(distanceProjected2ToRef, height, fm, viewToZeroTrans, g, boxes, 
						(dHovered), (selectedReferencePoint1), 
						(projectAlignmentPoint2), 
						new Point3d(projected2ToRefMid), dPaintedDimPoint);
			
				// Skip the total if it matches one of the dimensions already painted.
				if ((MathUtilities.isSameDouble(distanceProjected2, distanceMovePointToRefPoint, 0.001f) ||
						MathUtilities.isSameDouble(distanceProjected2ToRef, distanceMovePointToRefPoint, 0.001f))) {
					// Don't paint it!
					skipTotal = true;
				}
			}
			
			// Drawn at the midpoint of the move point and reference point, pushed clear of the
			// labels already placed.
			if (!skipTotal) {

				// Move point to reference point, drawn at the midpoint.
				fPaintedDimPoint = new Point3d(moveToRefMid);
					viewToZeroTrans.transform(fPaintedDimPoint);
				fDimension = paintDimension(distanceMovePointToRefPoint, height, fm, viewToZeroTrans, g, boxes, 
						(fHovered), (selectedMovePoint1), 
						(selectedReferencePoint1), 
						new Point3d(moveToRefMid), fPaintedDimPoint);
			}
	}

	/**
	 * Outer square of 20 view units drawn black, inner square of 18 filled over it, leaving a
	 * one-unit black border on each side; createGripShape turns these view sizes into world
	 * lengths so the grip keeps its screen size at any zoom.
	 */
	private void drawMovementGrip(Graphics2D g, Transform3D viewToZeroTrans) {
		// Translate Control Grip for selected move mode
		int moveGripSize = 20; // size in view (2D) coordinates, converted to world units.
		// Measured from move point 2 back to point 1, the opposite direction of the pair; a square
		// turned by half a turn looks the same, so the grip lines up with the move direction.
		double angle = MathUtilities.calculateRotation(selectedMovePoint2, selectedMovePoint1);
		Shape outerGrip = createGripShape(viewToZeroTrans, selectedMovePoint1, moveGripSize, angle);
		Shape innerShape = createGripShape(viewToZeroTrans, selectedMovePoint1, moveGripSize-2, angle);
		
		g.setColor(Color.BLACK);
		g.draw(outerGrip);
		g.fill(outerGrip);
		g.setColor(selectedMoveMode ? AttributeGripPoint.SELECTED_COLOR:TEAL);
		g.draw(innerShape);
		g.fill(innerShape);
	}


	/**
	 * Draws a right-angle mark at the current mode's projection, with legs of 2 world units toward
	 * the reference point and toward the move point, as two segments; it returns without drawing
	 * when the move point lies on the line within 0.01, since there is then no perpendicular leg.
	 */
	private void draw90DegreeIndicators(Graphics2D g, Transform3D viewToZeroTrans) {

		Point3d pt1 = null;
		Point3d pt2 = null;
		Point3d pt3 = null;

		if (REFERENCE_PLANE_DIM_MODE) {
			if (MathUtilities.isSamePoint(projectAlignmentPoint2, selectedMovePoint1, 0.01d)) return;
			Vector3d refToProjectedDir = new Vector3d(selectedReferencePoint1);
			refToProjectedDir.sub(projectAlignmentPoint2);
			refToProjectedDir.normalize();

			// When the projection coincides with the reference point, normalising the zero vector
			// yields NaN, so the reference vector supplies the leg direction instead.
			if (Double.isNaN(refToProjectedDir.x) || Double.isNaN(refToProjectedDir.y)) {
				refToProjectedDir = referenceVector;
			}
			Vector3d projectedToMoved = new Vector3d(selectedMovePoint1);
			projectedToMoved.sub(projectAlignmentPoint2);
			projectedToMoved.normalize();

			pt1 = MathUtilities.getPointAlongVector(2, projectAlignmentPoint2, refToProjectedDir);
			pt2 = MathUtilities.getPointAlongVector(2, pt1, projectedToMoved);
			pt3 = MathUtilities.getPointAlongVector(2, projectAlignmentPoint2, projectedToMoved);
		}
		else {
			if (MathUtilities.isSamePoint(projectAlignmentPoint1, selectedMovePoint1, 0.01d)) return;
			Vector3d refToProjectedDir = new Vector3d(selectedReferencePoint1);
			refToProjectedDir.sub(projectAlignmentPoint1);
			refToProjectedDir.normalize();

			if (Double.isNaN(refToProjectedDir.x) || Double.isNaN(refToProjectedDir.y)) {
				// Same fallback for the horizontal line, using the x axis.
				refToProjectedDir = zeroAngleVector;
			}
			Vector3d projectedToMoved = new Vector3d(selectedMovePoint1);
			projectedToMoved.sub(projectAlignmentPoint1);
			projectedToMoved.normalize();

			pt1 = MathUtilities.getPointAlongVector(2, projectAlignmentPoint1, refToProjectedDir);
			pt2 = MathUtilities.getPointAlongVector(2, pt1, projectedToMoved);
			pt3 = MathUtilities.getPointAlongVector(2, projectAlignmentPoint1, projectedToMoved);
		}
		
		if (pt1 != null) {
			
			// Only the three corner points are mapped to the view, then truncated to whole pixels
			// for drawLine.
			viewToZeroTrans.transform(pt1);
			viewToZeroTrans.transform(pt2);
			viewToZeroTrans.transform(pt3);
			
			g.setColor(PURPLE);
			g.setStroke(new BasicStroke(2));
			g.drawLine((int)pt1.x, (int)pt1.y, (int)pt2.x, (int)pt2.y);
			g.drawLine((int)pt2.x, (int)pt2.y, (int)pt3.x, (int)pt3.y);
		}
	}
	
	
	/**
	 * Formats the distance with MeasurementUtility, maps the midpoint to the view, shifts it along
	 * -y until the box clears the boxes list, writes that anchor into pPaintBack (the caller's
	 * field, so mouseMoved sees it) and returns the box size for hover tests.
	 */
	private Dimension paintDimension(double distance, int height, FontMetrics fm, 
			Transform3D viewToZeroTrans, Graphics2D g, List<Object[]> cRefDowns, boolean hovered,
			Point3d pStart, Point3d pEnd, Point3d pMid, Point3d pPaintBack) {
		
		Font dimensionFont = this.dimensionFont;
		String text = MeasurementUtility.parseUnitToString(distance);
		int twidth = fm.stringWidth(text);
		Dimension innerDimension = new Dimension(twidth, height);
		pPaintBack.set(calculateStringPosition(pMid, viewToZeroTrans, 
				cRefDowns, innerDimension, new Vector3d(0,-1,0)));
		
		drawDimensionLine(g, viewToZeroTrans, hovered, pStart, pEnd, pPaintBack, 
				dimensionFont, text);
		return innerDimension;
	}
	
	private void drawDimensionLine(Graphics2D g, Transform3D viewToZeroTrans, boolean hovered,
			Point3d pStart, Point3d pEnd, Point3d pPaintBack, Font dimensionFont, String text) {

		Color strcolor = Color.BLACK;
		Color strback = Color.WHITE;
		if (hovered) {
			strcolor = Color.YELLOW;
			strback = Color.BLACK;
			// A thick black line under a thin yellow one gives the hovered dimension a dark
			// outline.
			AlignmentUtilities.drawLine(g, viewToZeroTrans, pStart, pEnd, Color.BLACK, AlignmentUtilities.AID_STROKE_THICKER);
			AlignmentUtilities.drawLine(g, viewToZeroTrans, pStart, pEnd, Color.YELLOW, AlignmentUtilities.AID_STROKE);
		}
		else AlignmentUtilities.drawLine(g, viewToZeroTrans, pStart, pEnd, Color.BLACK, AlignmentUtilities.AID_STROKE);
		
		AlignmentUtilities.drawPrettyText(g, 
				new Point3d(pPaintBack), text, dimensionFont,
				strcolor, strback);
	}
	
	
	/**
	 * The inverse view transform maps (0,0) and (size,0) to the world, and their distance is the
	 * grip's world side; at 2 view units per world unit, size 20 gives a side of 10 and corners at
	 * plus or minus 5. The square is rotated about the origin, moved to pt, then mapped back to
	 * the view.
	 */
	private Shape createGripShape(Transform3D worldToView, Point3d pt, int size, double angle) {
		
		Point3d zeroPt = new Point3d(0,0,0);
		Point3d pt2 = new Point3d(size, 0,0);


		Transform3D viewToWorld = new Transform3D(worldToView);
		viewToWorld.invert();
		viewToWorld.transform(zeroPt);
		viewToWorld.transform(pt2);
		
		double sizeSquare = zeroPt.distance(pt2);
		Point3d tl = new Point3d(-sizeSquare/2, -sizeSquare/2, 0);
		Point3d bl = new Point3d(-sizeSquare/2, sizeSquare/2, 0);
		Point3d tr = new Point3d(sizeSquare/2, sizeSquare/2, 0);
		Point3d br = new Point3d(sizeSquare/2, -sizeSquare/2, 0);
		Matrix4d rot = new Matrix4d();
		rot.setIdentity();
		rot.rotZ(angle);
		Matrix4d trans = new Matrix4d();
		trans.setIdentity();
		trans.setTranslation(new Vector3d(pt));
		
		rot.transform(tl);
		rot.transform(bl);
		rot.transform(tr);
		rot.transform(br);
		trans.transform(tl);
		trans.transform(bl);
		trans.transform(tr);
		trans.transform(br);
		
		worldToView.transform(tl);
		worldToView.transform(bl);
		worldToView.transform(tr);
		worldToView.transform(br);
		
		// The corners are visited around the square in order, so the path closes as a square, not
		// a crossed figure.
		GeneralPath gPath = new GeneralPath();
		gPath.moveTo(tl.x, tl.y);
		gPath.lineTo(bl.x, bl.y);
		gPath.lineTo(tr.x, tr.y);
		gPath.lineTo(br.x, br.y);
		gPath.lineTo(tl.x, tl.y);
		
		return gPath;
	}
	
	/**
	 * Calculate the string position given a 3D point in the world and its string box, moving it along
	 * translateDir until it no longer overlaps the boxes already placed. The result is added to watchAgainst.
	 * @param orig
	 * @param worldToView
	 * @param watchAgainst
	 * @param dimStrBox
	 * @param translateDir
	 * @return
	 */
	private Point3d calculateStringPosition(Point3d orig, Transform3D worldToView, List<Object[]> watchAgainst, Dimension dimStrBox, Vector3d translateDir) {
		Point3d point = new Point3d(orig);
		// Without a transform the point is taken as already in view coordinates.
		if (worldToView != null) worldToView.transform(point);
	
		Point3d revolvedPt = calculateStringPosition(point, dimStrBox, watchAgainst, translateDir);
		// Recording the placed box makes each later label in the same paint avoid this one.
		watchAgainst.add(new Object[] { revolvedPt, dimStrBox });
		return revolvedPt;
	}
	
	/**
	 * Steps one translateDir at a time until no overlap: a box 40 wide and 18 high anchored at
	 * (100,200) spans y 182 to 200, so a label anchored at (110,195) moving along (0,-1) takes 13
	 * steps and stops at y 182.
	 */
	private Point3d calculateStringPosition(Point3d origPt, Dimension dimStrBox, List<Object[]> watchAgainst, Vector3d translateDir) {
		
		Point3d iterativePt = new Point3d(origPt);
		while (overlaps(iterativePt, dimStrBox, watchAgainst)) iterativePt.add(translateDir);
		return iterativePt;
	}
	
	private boolean overlaps(Point3d iterativePt, Dimension dimStrBox, List<Object[]> watchAgainst) {
		// The anchor is the box's bottom-left corner, matching pointInBox; Rectangle2D.intersects
		// needs a shared interior, so boxes that only touch edges don't count as overlapping.
		Rectangle2D.Double paintedString = new Rectangle2D.Double(iterativePt.x, iterativePt.y-dimStrBox.getHeight(), 
			dimStrBox.getWidth(), dimStrBox.getHeight());
		
		for (Object[] obj : watchAgainst) {
			Point3d ptInList = (Point3d) obj[0];
			Dimension dimInList = (Dimension) obj[1];
			
			Rectangle2D.Double rectInList = new Rectangle2D.Double(ptInList.x, ptInList.y-dimInList.getHeight(), 
					dimInList.getWidth(), dimInList.getHeight());
			if (rectInList.intersects(paintedString)) {
				return true;
			}
		}
		return false;
	}

	/*********************PREVIEW CODE***********************************************/
	/**
	 * Paint the preview solution node with the current translation and rotation applied
	 * around the selected move point.
	 * @param g
	 * @param viewToZeroTrans
	 */
	private void paintPreview(Graphics2D g, Transform3D viewToZeroTrans) {
		
		// Apply translate and rotate
		Vector3f translate = new Vector3f(finalTranslation);
		Transform3D transTrans = new Transform3D();
		transTrans.setIdentity();
		transTrans.setTranslation(translate);
		Transform3D rotTrans = new Transform3D();
		rotTrans.setIdentity();
		rotTrans.rotZ((float)finalRotation.z);
		Vector3f vec = new Vector3f();
		// Before any pick vec stays zero and finalTranslation and finalRotation are still zero
		// vectors, so the preview is drawn with the view transform alone.
		if (originalMovePoint1 != null) {
			vec.set(new Vector3f(selectedMovePoint1));
		}
		Transform3D posTrans = new Transform3D();
		posTrans.setIdentity();
		posTrans.setTranslation(vec);
		posTrans.invert();
		Transform3D previewExtraTrans = new Transform3D();
		previewExtraTrans.setIdentity();
		// After the inversions the product is view times shift(+vec) times rotation times
		// translation times shift(-vec): each preview point is moved so the current move point is
		// the origin, translated, rotated by finalRotation.z, shifted back, then mapped to the
		// view.
		previewExtraTrans.mul(viewToZeroTrans);
	
		posTrans.invert();
		previewExtraTrans.mul(posTrans);
		previewExtraTrans.mul(rotTrans);
		previewExtraTrans.mul(transTrans);
		posTrans.invert();
		previewExtraTrans.mul(posTrans);
		
		Transform3D zeroTrans = new Transform3D();
		zeroTrans.setIdentity();
		previewNode.paint(g, previewExtraTrans);
	}
	
	
	
	@Override
	public void actionCanceled() {}

	@Override
	public void mouseClicked(Point3f mouseWorld, MouseEvent e) {}

	@Override
	public void mousePressed(Point3f mouseWorld, MouseEvent e) {
		
		// Only the left button picks points, edits labels or starts a drag.
		if (SwingUtilities.isLeftMouseButton(e)) {
			// Selection of points!
			mousePressedWorld = new Point3d(mouseWorld);

			if (tempAlignmentPoint != null) {
				// Each press on a highlighted candidate advances one stage: first the move point,
				// then the reference point.
				if (selectedMovePoint1 == null) {
					selectedMovePoint1 = new Point3d(tempAlignmentPoint.x, tempAlignmentPoint.y, 0);
					originalMovePoint1 = new Point3d(selectedMovePoint1.x, selectedMovePoint1.y, 0);
					// The second point lies PLANE_LENGTH along the candidate's rotation; copies of
					// the pair are kept as the originals that the final move is measured from.
					selectedMovePoint2 = MathUtilities.calculateNextPoint(tempAlignmentPoint.getRotation(), PLANE_LENGTH, selectedMovePoint1);
					originalMovePoint2 = new Point3d(selectedMovePoint2.x, selectedMovePoint2.y, 0);
				}
				else if (selectedReferencePoint1 == null) {
					selectedReferencePoint1 = new Point3d(tempAlignmentPoint.x, tempAlignmentPoint.y, 0);
					selectedReferencePoint2 = MathUtilities.calculateNextPoint(tempAlignmentPoint.getRotation(), PLANE_LENGTH, selectedReferencePoint1);
				}
				// Cleared so the picked point is no longer drawn as a candidate; the next
				// mouseMoved searches the next stage's list.
				tempAlignmentPoint = null;
			}

			
			// This also runs on the click that picks the reference, taking the drag start snapshot
			// in the same press.
			if (selectedReferencePoint2 != null) {
				currentMovePoint1 = new Point3d(selectedMovePoint1.x, selectedMovePoint1.y, 0); // Set for drawing - final set will be made elsewhere.
				currentMovePoint2 = new Point3d(selectedMovePoint2.x, selectedMovePoint2.y, 0); // Set for drawing - final set will be made elsewhere.
				// Enter numerics:
				if (aHovered || bHovered || cHovered || dHovered || eHovered || fHovered) {
					JTextField field = new JTextField();
					String title = "Confirm Dimension";
					String origVal = "";
					if (aHovered) {
						origVal = (MeasurementUtility.parseUnitToString(distanceProjected1ToRef)); 
					}
					else if (bHovered) {
						origVal = (MeasurementUtility.parseUnitToString(distanceProjected1)); 	
					}
					else if (cHovered) {
						origVal = (MeasurementUtility.parseUnitToString(distanceProjected2)); 
					}
					else if (dHovered) {
						origVal = (MeasurementUtility.parseUnitToString(distanceProjected2ToRef)); 
					}
					else if (eHovered) {
						title = "Confirm Angle";
						// The current angle relative to the reference direction, normalised and
						// rounded to two decimals for the dialog.
						double angle = MathUtilities.normalizeRotation(MathUtilities.calculateRotation(selectedMovePoint1, selectedMovePoint2)
								- MathUtilities.calculateRotation(selectedReferencePoint1, selectedReferencePoint2), false);
						origVal = (MathUtilities.roundDouble(Math.toDegrees(angle), 2) + "");
					}
					else if (fHovered) {
						origVal = (MeasurementUtility.parseUnitToString(distanceMovePointToRefPoint)); 
					}
					
					field.setText(origVal);
				
					boolean accepted = false;
					Double result = null;
					// Reopens the modal dialog until a valid value is entered or the user cancels;
					// cancel leaves result null, so nothing changes.
					do {
						int ok = JOptionPane.showConfirmDialog(IceBoxApp.getAAppFrame(), field, title, JOptionPane.OK_CANCEL_OPTION);
						if (ok == JOptionPane.OK_OPTION) {
							// Entered a value.
							if (eHovered) {
								try {
									result = Double.parseDouble(field.getText());
									// Accepts 0 to 360 inclusive and maps 360 to 0, the same
									// direction; entries such as -10 or text show a message and
									// restore the original value.
									if (result <= 360 && result >= 0) {
										if (360 == result) result = 0d;
										accepted = true;
									} else {
										result = null;
									}
								} catch (NumberFormatException e1) {
									result = null;
								}
								if (result == null) {
									JOptionPane.showMessageDialog(
											IceBoxApp.getAAppFrame(),
											"Please enter a value between 0 and 360 degrees.");
									field.setText(origVal);
								}
							}
							else {
								result = null;
								
								// Parses the entry in display units and converts it back with
								// invertUnit; Float.MAX_VALUE is taken as unparseable, and
								// converted values beyond plus or minus 9999 are refused.
								double dResult = MeasurementUtility
										.parseUnitToDouble(field.getText());
								double inverted = MeasurementUtility
										.invertUnit(dResult);
								if (Float.MAX_VALUE == inverted) {
									JOptionPane.showMessageDialog(
											IceBoxApp.getAAppFrame(),
											"Please enter a numeric value");
									field.setText(origVal);
								} else if (inverted < -9999 || inverted > 9999) {
									JOptionPane.showMessageDialog(
											IceBoxApp.getAAppFrame(),
											"The distance entered is too large.");
									field.setText(origVal);
								} else {
									result = inverted;
									accepted =true;
								}
							}
						} else {
							accepted = true;
						}
					} while (!accepted);
					if (result != null) {
						
						if (eHovered) {
							double resultRad = Math.toRadians(result);
				
							// The angle is applied relative to the reference direction and keeps
							// the pair's length: with reference vector (1,0,0), 90 degrees and
							// length 50, point 2 lands at point 1 plus (0,50).
							Vector3d newDirection = new Vector3d(referenceVector);
							newDirection.normalize();
							Matrix4d rotMat = new Matrix4d();
							rotMat.setIdentity();
							rotMat.rotZ(resultRad);
							rotMat.transform(newDirection);
							
							selectedMovePoint2 = MathUtilities.getPointAlongVector(selectedMovePoint1.distance(selectedMovePoint2), selectedMovePoint1, newDirection);
							
						}
						else if (aHovered) {
							// Moving the move pair shifts projection 1 by the same amount along x,
							// so this sets a: with a at 30 and the move point at (30,40), entering
							// 50 places the target at (50,0), the offset is (20,0) and the move
							// point ends at (50,40).
							setDistance(result, selectedReferencePoint1, projectAlignmentPoint1, projectAlignmentPoint1);
						}
						else if (bHovered) {
							// Sets b: the target lies result from projection 1 toward the move
							// point, so with the move point at (30,40) and projection (30,0),
							// entering 25 moves it to (30,25).
							setDistance(result, projectAlignmentPoint1, selectedMovePoint1, selectedMovePoint1);
						}
						else if (cHovered) {
							setDistance(result, projectAlignmentPoint2, selectedMovePoint1, selectedMovePoint1);
						}
						else if (dHovered) {
							// Sets d like a, but along the reference line, where projection 2
							// moves in step with the move point.
							setDistance(result, selectedReferencePoint1, projectAlignmentPoint2, projectAlignmentPoint2);
						}
						else if (fHovered) {
							setDistance(result, selectedReferencePoint1, selectedMovePoint1, selectedMovePoint1);
						}
					}
				}
			
			}
		
			// Recomputes after any pick or edit so the prompt and repaint use fresh values.
			calculate();
			updateSolutionText();
			render2D.repaint();	
		}
	}

	/**
	 * Places a point result away from endPoint1 in the direction of endPoint2 and shifts both move
	 * points by that point's offset from the third argument, so rotation is kept and the measured
	 * pair ends result apart.
	 */
	private void setDistance(Double result, Point3d endPoint1, Point3d endPoint2, Point3d movePointMustBeAtExactlyDistance) {
		
		Vector3d dir1 = calculateDirection(endPoint1, endPoint2);
		// A zero length has no direction to measure along, so the points stay as they are.
		if (Double.isNaN(dir1.x) || Double.isNaN(dir1.y)) return;
		Point3d pt = MathUtilities.getPointAlongVector(result, endPoint1, dir1);
		// peel away the difference.
		Point3d diff = new Point3d(pt);
		diff.sub(movePointMustBeAtExactlyDistance);
		selectedMovePoint1.add(diff);
		selectedMovePoint2.add(diff);
	}

	/**
	 * Unit vector from pt1 to pt2; coincident points give NaN components, which setDistance
	 * checks.
	 */
	private Vector3d calculateDirection(Point3d pt1, Point3d pt2) {
		
		Point3d distPt = new Point3d(pt2);
		distPt.sub(pt1);
		Vector3d dir = new Vector3d(distPt);
		dir.normalize();
		return dir;
	}

	@Override
	public void keyPressed(KeyEvent e) {
		
		if (e == null) return;
		// Keys are ignored until the reference pair exists, so Enter cannot finish before a move
		// has been set up.
		if (selectedReferencePoint2 == null) return;
		if (e.getKeyCode() == KeyEvent.VK_ENTER) {
			finished = true;
		}
		else if (e.getKeyCode() == KeyEvent.VK_D) {
			// The other mode paints different labels, so stale hover flags would open an editor
			// for a label that is no longer shown.
			resetHovered();
			REFERENCE_PLANE_DIM_MODE = !REFERENCE_PLANE_DIM_MODE;
			calculate();
			render2D.repaint();
		}
		
	}

	private void resetHovered() {
		aHovered=false;
		bHovered=false;
		cHovered=false;
		dHovered=false;
		eHovered=false;
		fHovered=false;
	}

	@Override
	public void boxSelectReleased(MouseEvent me, Rectangle2D r2d) {
		// irrelevant. 		
	}

	@Override
	public void handleKeyPressedHeightChange(boolean doRaise) {
		// do nothing.		
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		// Cleared first so a snap indicator appears only while the current step is actually
		// snapping.
		resetSnappingFlags();
		
		if (SwingUtilities.isLeftMouseButton(e) && selectedReferencePoint2 != null && referenceVector != null) {

			Point3d point = new Point3d(render2D.getMouseDraggedWorld());
			// The mode comes from the preceding mouseMoved, so the cursor position at the start of
			// the drag decides between rotate and translate.
			if (selectedRotateMode || selectedMoveMode) {
				// Rotate plane
				if (selectedRotateMode) {
				
					// The first rotate event of a drag records its start; mouseReleased clears it
					// again.
					if (mousePressedPoint == null) mousePressedPoint = new Point3d(point);
					
					// Angles seen from the center of rotation
					double baseAngle = MathUtilities.calculateRotation(currentMovePoint1, mousePressedPoint);  // mousePressed wont be null here.
					double baseAngle2 = MathUtilities.calculateRotation(currentMovePoint1, point); 
					// The move pair turns by the same angle the cursor sweeps around the pivot:
					// with the pair along 0, a press at (10,0) and the cursor at (0,10) from a
					// pivot at the origin, diff and mainAngle are pi/2 and point 2 lands at
					// (0,50).
					double diff = baseAngle2 - baseAngle;
					double mainAngle = MathUtilities.calculateRotation(currentMovePoint1, currentMovePoint2) + diff;
					
					// See if need to snap TO any angles of the moved point
					Double withSnapAngle = AlignmentUtilities.snapAngle(MathUtilities.calculateRotation(selectedReferencePoint1, selectedReferencePoint2), mainAngle, SNAP_ANGLE, ANGLE_SNAP_TOLERANCE);
					if (withSnapAngle!= null) { 
						mainAngle = withSnapAngle;
						snappingAngle = true;
					}
					
					// Uses the press-time pair's length, so repeated rotations keep PLANE_LENGTH.
					selectedMovePoint2 = MathUtilities.calculateNextPoint(mainAngle, currentMovePoint2.distance(currentMovePoint1), currentMovePoint1);
				}
				else if (selectedMoveMode) {
					render2D.setCursor(CursorConstants.cursorPan);
					// Translate by the mouse offset since the press
					Vector3d trans = new Vector3d(point);
					// The offset always runs from the press point and is added to the press-time
					// copies, so successive drag events don't accumulate.
					trans.sub(mousePressedWorld);
					
					Point3d translatoryVec1 = new Point3d(currentMovePoint1);
					translatoryVec1.add(trans);
					
					selectedMovePoint1 = translatoryVec1;
					
					Point3d translatoryVec2 = new Point3d(currentMovePoint2);
					translatoryVec2.add(trans);
					selectedMovePoint2 = translatoryVec2;

					// now recalculate the other points.
					calculate(); 
					
					// check for snap points - refPoint1, the two reference lines and the projected distances
					Point3d closestRefLine1 = MathUtilities.getClosestPointOnLineToPoint(selectedMovePoint1, selectedReferencePoint1, projectAlignmentPoint1);
					Point3d closestRefLine2 = MathUtilities.getClosestPointOnLineToPoint(selectedMovePoint1, selectedReferencePoint1, projectAlignmentPoint2);
					Vector3d movementPtToPtDim = new Vector3d(selectedMovePoint1);
					movementPtToPtDim.sub(projectAlignmentPoint1);
					movementPtToPtDim.normalize();
					// The candidate lies at distance b from the reference point in the direction
					// from projection 1 to the move point; the next candidate does the same with c
					// and projection 2.
					Point3d movementToPtDimPtPoint = MathUtilities.getPointAlongVector(this.distanceProjected1, selectedReferencePoint1, movementPtToPtDim);
					Vector3d movementPaPDim = new Vector3d(selectedMovePoint1);
					movementPaPDim.sub(projectAlignmentPoint2);
					movementPaPDim.normalize();
					Point3d movementToPaPPoint = MathUtilities.getPointAlongVector(this.distanceProjected2, selectedReferencePoint1, movementPaPDim);
					
					double mvtToStartPt = selectedMovePoint1.distance(selectedReferencePoint1);
					double mvtToRef1 = selectedMovePoint1.distance(closestRefLine1);
					double mvtToRef2 = selectedMovePoint1.distance(closestRefLine2);
					double mvtToPtDimPoint = selectedMovePoint1.distance(movementToPtDimPtPoint);
					double mvtToPaPPoint = selectedMovePoint1.distance(movementToPaPPoint);
					
					Point3d snapPoint=null;
					
					// The first candidate within 2 world units wins; the offset to it is added to
					// both move points, so the pair's direction is unchanged.
					if (mvtToStartPt <= 2) {
						snapPoint = new Point3d(selectedReferencePoint1);
						snapPoint.sub(selectedMovePoint1);
					}
					else if (mvtToRef1 <=2) {
						snapPoint = new Point3d(closestRefLine1);
						snapPoint.sub(selectedMovePoint1);
						snappingToRefLine = true;
					}
					else if (mvtToRef2 <=2) {
						snapPoint = new Point3d(closestRefLine2);
						snapPoint.sub(selectedMovePoint1);
						snappingToRefLine = true;
					}
					else if (mvtToPtDimPoint <=2) {
						snapPoint = new Point3d(movementToPtDimPtPoint);
						snapPoint.sub(selectedMovePoint1);
						snappingToProjected1 = true;
					}
					else if (mvtToPaPPoint <=2) {
						snapPoint = new Point3d(movementToPaPPoint);
						snapPoint.sub(selectedMovePoint1);
						snappingToProjected2 = true;
					}
	
					if (snapPoint != null) {
						selectedMovePoint1.add(snapPoint);
						selectedMovePoint2.add(snapPoint);
					}
					
				}
			}
			
			calculate();
		}
	}

	@Override
	public void mouseMoved(Point3f mouseWorld, MouseEvent e) {
		
		Point3d movedWorldPt = new Point3d(mouseWorld.x, mouseWorld.y, 0d);
		Transform3D trans = render2D.getViewTransform();
		// reset movemode
		selectedRotateMode = false;
		selectedMoveMode = false;
		resetHovered();
		
		// Candidates are searched only in the picking stages; after both picks tempAlignmentPoint
		// stays null.
		if (this.selectedMovePoint1 == null) {
			tempAlignmentPoint = AlignmentUtilities.findClosestPoint(movedWorldPt, null, 
					alignmentPoints, POINT_SELECTION_TOLERANCE);
		}
		else if (this.selectedReferencePoint1 == null) {
			tempAlignmentPoint = AlignmentUtilities.findClosestPoint(movedWorldPt, null, 
					referencePoints, POINT_SELECTION_TOLERANCE);
		 }
		calculate();
		
		// check other selected rotate/translate operations if clicking 2ND reference point.
		if (selectedReferencePoint2 != null) {
			// check for move mode and rotate mode - if neither enabled by mouse interaction, then resume the select point cursor.
			if (trans != null) {
				// Hover tests run in view coordinates, where the label boxes and
				// MOVE_SELECTION_TOLERANCE are measured.
				Point3d movedPt = new Point3d(movedWorldPt);
				trans.transform(movedPt);

				Point3d ptCMovePoint = new Point3d(selectedMovePoint1);
				trans.transform(ptCMovePoint);
				
				// see if a dimension text is hovered
				if (pointInBox(ePaintedDimPoint, eDimension, movedPt)) {
					eHovered = true;
				}
				else if (pointInBox(fPaintedDimPoint, fDimension, movedPt)) {
					fHovered = true;
				}	
				else {
					// Only the dimensions of the current mode are painted.
					if (!REFERENCE_PLANE_DIM_MODE) {
						if (pointInBox(aPaintedDimPoint, aDimension, movedPt)) {
							aHovered = true;
						}
						else if (pointInBox(bPaintedDimPoint, bDimension, movedPt)) {
							bHovered = true;
						}	
					}
					else {
						if (pointInBox(cPaintedDimPoint, cDimension, movedPt)) {
							cHovered = true;
						}
						else if (pointInBox(dPaintedDimPoint, dDimension, movedPt)) {
							dHovered = true;
						}	
					}			
				}
				
				// Check the move point
				if (!dimSelected()) {
					if (movedPt.distance(ptCMovePoint) <= MOVE_SELECTION_TOLERANCE) {
						selectedMoveMode = true;
					} else {
						selectedRotateMode = true;
					}	
				}
				// Set mouse cursor based on hovering an entity that can be selected.
				if (dimSelected() || selectedMoveMode) {
					render2D.setCursor(CursorConstants.cursorHand);
				}
				else if (selectedRotateMode) {
					render2D.setCursor(CursorConstants.cursorRotateCentered);
				}
				else {
					render2D.setCursor(CursorConstants.cursorDefault);
				}
			}
		}
		else {
			render2D.setCursor(CursorConstants.cursorPrecise);
		}
		updateSolutionText();
	}

	private boolean dimSelected() {
		return aHovered || bHovered || cHovered || dHovered || eHovered || fHovered;
		
	}

	private boolean pointInBox(Point3d pt, Dimension boxSize, Point3d movedPt) {
		if (pt == null || boxSize == null) return false;
		// Same bottom-left anchor layout as overlaps, so hover boxes match the painted labels.
		Rectangle2D.Double r = new Rectangle2D.Double(pt.x, pt.y-boxSize.getHeight(), 
				boxSize.getWidth(), boxSize.getHeight());
		return r.contains(movedPt.x, movedPt.y);
	}

	/**
	 * Derives the aid vectors from whatever is picked or hovered and, once the reference pair
	 * exists, the projections, midpoints, the six distances and the final move; every handler
	 * calls it before repainting.
	 */
	private void calculate() {
		
		// Align vector (from selectedmoved 1 to tempAlign point or selectedmoved2+)
		if (selectedMovePoint1 != null && (tempAlignmentPoint != null || selectedMovePoint2 != null)) {
			// Point 2 takes precedence; the hovered point only supplies the direction when point 2
			// is null.
			Point3d movedirposition = new Point3d((selectedMovePoint2 != null ? selectedMovePoint2
					: tempAlignmentPoint));
			movedirposition.sub(selectedMovePoint1);
			alignmentVector = new Vector3d(movedirposition);
		}
		
		// Ref vector (selected ref 1 to tempAlignPoint or selectedref2+)
		if (selectedReferencePoint1 != null && (tempAlignmentPoint != null || selectedReferencePoint2 != null)) {
			Point3d refdirposition = new Point3d((selectedReferencePoint2 != null ? selectedReferencePoint2
					: tempAlignmentPoint));
			refdirposition.sub(selectedReferencePoint1);
			referenceVector = new Vector3d(refdirposition);
		}
		// The distance variables and projected point variables.
		if (selectedReferencePoint2 != null) {

			// Lines from the reference point along the x axis and along the reference vector,
			// onto which the move point is projected.
			Point3d movePoint1Dir = MathUtilities.getPointAlongVector(AID_LINE_LENGTH, selectedReferencePoint1, zeroAngleVector);
			Point3d referenceNormal = MathUtilities.getPointAlongVector(AID_LINE_LENGTH, selectedReferencePoint1, referenceVector);

			// Projection 1 is the move point's foot on the horizontal line through the reference
			// point, projection 2 its foot on the reference line.
			this.projectAlignmentPoint1 = MathUtilities.getClosestPointOnLineToPoint(selectedMovePoint1, selectedReferencePoint1, movePoint1Dir);
			this.projectAlignmentPoint2 = MathUtilities.getClosestPointOnLineToPoint(selectedMovePoint1, selectedReferencePoint1, referenceNormal);
			// Near-coincident projections are replaced by an exact copy of the reference point, so
			// a or d reads exactly zero.
			if (MathUtilities.isSamePoint(selectedReferencePoint1, projectAlignmentPoint1, 0.00001f)) {
				projectAlignmentPoint1 = new Point3d(selectedReferencePoint1);
			}
			if (MathUtilities.isSamePoint(selectedReferencePoint1, projectAlignmentPoint2, 0.00001f)) {
				projectAlignmentPoint2 = new Point3d(selectedReferencePoint1);
			}
			
			projected1ToRefMid = MathUtilities.calculateMidpoint(selectedReferencePoint1, projectAlignmentPoint1);
			projected2ToRefMid = MathUtilities.calculateMidpoint(selectedReferencePoint1, projectAlignmentPoint2);
			projected1Mid = MathUtilities.calculateMidpoint(selectedMovePoint1, projectAlignmentPoint1);
			projected2Mid = MathUtilities.calculateMidpoint(selectedMovePoint1, projectAlignmentPoint2);
			moveToRefMid  = MathUtilities.calculateMidpoint(selectedMovePoint1, selectedReferencePoint1);
	
			distanceProjected1ToRef  = projectAlignmentPoint1.distance(selectedReferencePoint1);
			distanceProjected1 = selectedMovePoint1.distance(projectAlignmentPoint1);
	
			// A = get the angle for the referencepoint1-referencepoint2 vector
			double angle1 = MathUtilities.calculateRotation(selectedReferencePoint1, selectedReferencePoint2);
			// Inverse of the reference frame (translation to the reference point and its rotation).
			Matrix4d Mat = new Matrix4d();
			Mat.setIdentity();
			Matrix4d Mat3 = new Matrix4d();
			Mat3.setIdentity();
			Mat3.rotZ(angle1);
			Matrix4d Mat1 = new Matrix4d();
			Mat1.setIdentity();
			Mat1.setTranslation(new Vector3d(selectedReferencePoint1));
			Mat.mul(Mat1);
			Mat.mul(Mat3);
			Mat.invert();
			Point3d otherAlignPoint2Transf = new Point3d(projectAlignmentPoint2);
			Mat.transform(otherAlignPoint2Transf);
			this.distanceProjected2 = selectedMovePoint1.distance(projectAlignmentPoint2);
			Point3d otherRefPointTrans = new Point3d(selectedMovePoint1);
			Mat.transform(otherRefPointTrans);
			this.distanceProjected2ToRef = this.projectAlignmentPoint2.distance(selectedReferencePoint1);
			this.distanceMovePointToRefPoint = selectedMovePoint1.distance(selectedReferencePoint1);
			
			// final states
			finalTranslation = new Vector3d(selectedMovePoint1);
			finalTranslation.sub(originalMovePoint1);
			// Get the rotation for the original movepoint 1 and 2 -> vs the end rotation for the new ones.
			double originalMovePointRot = MathUtilities.calculateRotation(originalMovePoint1, originalMovePoint2);
			double endRot = MathUtilities.calculateRotation(selectedMovePoint1, selectedMovePoint2);
			// With the original pair along 0 and the current one along pi/2, the rotation about z
			// is pi/2.
			finalRotation = new Vector3d(0, 0, endRot-originalMovePointRot); // diff in ccw
		}
	}

	@Override
	public void delete() {} // No Implemntation

	@Override
	public void confirmMove(Point3f mouseWorld) {} // No implementation

	@Override
	protected boolean doAction() throws CommandException {

		// Without a selection the command stops here and returns false.
		if (solution.getSelectedIceEntities() == null || solution.getSelectedIceEntities().isEmpty()) {
			JOptionPane.showMessageDialog(IceBoxApp.getAAppFrame(), "Select some objects to move and try again.");
			return false;
		}
		if (setActionControl(true)) {
			
			// Hover and cursor state are cleared before the align tool takes over, then the
			// command starts receiving events.
			render2D.clearCursor();
			render2D.resetMouseOverEntity();
			
			render2D.setTool(39); // align tool
			render2D.setCursor(CursorConstants.cursorPrecise);
			render2D.repaint();
			render2D.addEventListener(this);
			
			updateSolutionText();
			// Each pass blocks until the queue delivers an event; the handlers update state
			// between passes until userStillInCommand turns false.
			while (userStillInCommand()) {
				ICEEventQueue.waitForPoint(this);
			}
			
			if (finished) {
				// Apply the move through a MoveSolutionCommand.
				Solution alignedSolution = IceCoreMoveSystem.getCutSolution();
				List<MovementAidResult> results = new ArrayList<MovementAidResult>();
				results.add(new MovementAidResult(new Vector3f(finalTranslation), new Vector3f(finalRotation), new Point3f(selectedMovePoint1)));
				new MoveSolutionCommand(solution, alignedSolution, results, true).executeFromCommandQueue(CommandModule.getIceConsole());
			
			} else {
				
				// On cancel or tool change, the aspects of the currently selected entities reset
				// their 2D state.
				Collection<IceAlignmentAspect> aspects = new ArrayList<IceAlignmentAspect>();
				for (IceEntity entity : solution.getSelectedIceEntities()) {
					IceAlignmentAspect aspect = entity.findAspect(IceAlignmentAspect.class);
					if (aspect != null) {
						aspects.add(aspect);
					}
				}
				// Reset attribute grips and references of the aligned objects.
				cleanup2DForPostAlignment(aspects, render2D.getListenerId(), render2D.getSolution2DNode(), solution.getSolutionSetting());
				render2D.repaint();	
			}
			// Teardown runs on both paths: prompt cleared, listener removed, tool reset, action
			// control disabled.
			render2D.setStampableSolutionString(null);
			render2D.removeEventListener(this);
			render2D.resetTool();	
			setActionControl(false);
		}
		return true;
	}
	
	/**
	 * Only sets a prompt when one of the three stages matches; otherwise the previous text stays.
	 */
	public void updateSolutionText() {
		if (selectedMovePoint1 == null) {
			render2D.setStampableSolutionString(FIRST_STAGE_TEXT);
		}
		else if (selectedReferencePoint1 == null) {
			render2D.setStampableSolutionString(SECOND_STAGE_TEXT);	
		}
		else if (selectedReferencePoint2 != null) {
			render2D.setStampableSolutionString(THIRD_STAGE_TEXT);	
		}
	}
	
	/**
	 * Each run of the action builds a fresh command with the captured collections and schedules
	 * it.
	 */
	public static IceBoxAction createAlignmentAction(final Solution solution,
			final Collection<IceAlignmentAspect> objectsToAlign, final Collection<IceEntity> selectedIceEntities) {

		return new IceBoxAction("Align", null) {
			@Override
			public void boxActionPerformed(IceBoxMainPanel boxMainPanel) {
				AlignCommand command = new AlignCommand(solution, objectsToAlign, selectedIceEntities);
				command.scheduleExecute();
			}
		};
	}
	
	/**
	 * Keeps only aspects that allow aligning; returns null, not an empty collection, when none
	 * qualify or the input is empty, so callers must check.
	 */
	public static Collection<IceAlignmentAspect> collectAlignmentAspects(Collection<IceEntity> selectedAlignableEntities) {
		Collection<IceAlignmentAspect> alignmentObjects = null;
		for (IceEntity entity : selectedAlignableEntities) {
			IceAlignmentAspect align = entity.findAspect(IceAlignmentAspect.class);
			if (align != null && align.canBeAligned()) {
				if (alignmentObjects == null) {
					alignmentObjects = new ArrayList<IceAlignmentAspect>();	
				}
				alignmentObjects.add(align);
			}
		}
		return alignmentObjects;
	}
	
}
