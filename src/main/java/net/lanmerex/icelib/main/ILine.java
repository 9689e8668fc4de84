/*
 * Models an editable 2D line segment and snaps whichever endpoint is being dragged to nearby
 * geometry. Each setter copies the new endpoint, makes it the moving point and reruns calculate,
 * which refreshes the rotation, length, midpoint, a start-anchored world matrix and three parallel
 * aid lines A, B and C. A drag goes through handleDragged*, then finalizeDrag and then
 * calculateSnap. calculateSnap gathers candidate lines from the solution and lets the grid, ortho
 * and line-snap helpers each propose bestPointToSnapTo, with later helpers overriding earlier
 * ones; doTheSnap then moves the moving endpoint there and may clone neighbouring lines as
 * adjustment lines. realTimeDraw paints the line, its aid lines, the snap marker, angle arcs and
 * those adjustment lines, and draw3D mirrors the endpoints in a 3D scene graph. Nearly all of this
 * state lives in shared fields, so calculateSnap needs a moving point set beforehand and a drawing
 * step shows what the last snap pass left behind.
 */
package net.lanmerex.icelib.main;

import com.dalmedex.icebox.canvas2d.utilities.DrawingSideOffset;
import com.dalmedex.icebox.icecore.aspects.ILineDrawableAspect;
import com.dalmedex.icebox.icecore.aspects.IceNodeAspect;
import com.dalmedex.icebox.icecore.aspects.IceSnappableCollectorAspect;
import com.dalmedex.icebox.icecore.dimensions.AlignmentUtilities;
import com.dalmedex.icebox.icecore.entity.IceEntity;
import com.dalmedex.icebox.icecore.system.snapping.ILineSnappable;
import com.dalmedex.icebox.icecore.system.snapping.SnappableILineSnappableWrapper;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.media.j3d.Transform3D;
import javax.swing.JFrame;
import javax.vecmath.Matrix4d;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

import net.lanmerex.IceApp;
import net.lanmerex.icebox.IceBoxConstants;
import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icebox.canvas2d.Ice2DUtilities;
import net.lanmerex.icebox.canvas2d.Render2D;
import net.lanmerex.icebox.ice3dviewer.ControlView3D;
import net.lanmerex.icebox.ice3dviewer.ILine3D;
import net.lanmerex.icebox.ice3dviewer.Spherical3DController;
import net.lanmerex.icelib.archwall.ArchWallSet;
import net.lanmerex.icelib.main.snapping.NonILineSnappableILine;
import net.lanmerex.icelib.main.snapping.SnapSetEntity;
import net.lanmerex.icelib.ui.ConfirmILineDialog;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.MeasurementUtility;
import net.lanmerex.utilities.Utility3D;
import net.dalmedex.icecore.basemodule.baseclasses.BasicILine;
import net.dalmedex.icecore.basemodule.baseclasses.architecture.ArchitecturalSnapManager;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralSnapSet;
import net.dalmedex.icecore.basemodule.interfaces.ILineInterface;
import net.dalmedex.industry.walls.AbstractWallSet;
import net.dalmedex.industry.walls.FixedWall;

import org.openmali.vecmath2.Colorf;
import org.xith3d.scenegraph.Group;

/**
 * Line class which also supports snapping.
 */
public class ILine
{
   /**
    * World-unit length used to push guide lines far past the ends of a snapped line in
    * realTimeDraw, and to build a distant point along a rotated direction in
    * calcArbitraryAngleOutSnapPoint.
    */
   private static final float SNAP_AID_LINE_LENGTH = 20000;
   /**
    * Formats angle labels with one decimal place, so 89.96 degrees is shown as "90.0".
    */
   public static DecimalFormat df2 = new DecimalFormat("0.0");
   /**
    * Inside calculateSnap this array is hidden by a boolean parameter of the same name, so that
    * method's standardSizes refers to the flag.
    */
   public static float[] standardSizes = new float[] { 12.0f, 18.0f, 24.0f, 36.0f, 48.0f, 52.0f };

   /**
    * Indices of the three parallel aid lines; activeLine holds one of them, and calculateABC puts
    * the active one on the line itself with the other two offset beside it.
    */
   public static int AID_A = 0;
   public static int AID_B = 1;
   public static int AID_C = 2;
   
   public final static float PERPENDICULAR_BEHAVIOR_PRIORITY = 0.000001f;
   public final static float SNAP_BEHAVIOR_PRIORITY = 100;
   public final static float ORTHO_BEHAVIOR_PRIORITY = 100000;
   public final static float GRID_BEHAVIOR_PRIORITY = 250;
   public final static float COPLANAR_BEHAVIOR_PRIORITY = 1000;
   public final static float ILINE_SNAP_IN_PERP_THRESHOLD = 15;

   /**
    * 'Clearance' for which the snapping mechanisms work, in pixels.
    */
   public static float iLineSnapRange = 10;
   public static float secondaryExtendsAddition = 8;

   /**
    * ILine that supplied each kind of snap candidate during getSnapBehaviorInfos; whichever
    * candidate wins is copied into finalILineSnappedTo.
    */
   private ILine bestSnapLineToEndILine = null;
   private ILine bestSnapEndToEndILine = null;
   private ILine bestSnapOutSnapILine = null;
   private ILine bestSnapInSnapILine = null;
   /**
    * ILine behind the last accepted line snap, read through getBestILineSnappedTo; calculateSnap
    * does not clear it, so it can outlive the snap that set it.
    */
   private ILine finalILineSnappedTo = null;

   /**
    * Wide round stroke used for adjustment lines drawn with extendOrTrim and for the overlap
    * warning.
    */
   public static BasicStroke extendTrimStroke = new BasicStroke(5, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
   static float miterLimit = 10;
   static float strokeThickness = 1;
   static float dashPattern[] = { 4 };
   static float dashPhase = 5;
   /**
    * Dashed one-pixel stroke (4 on, 4 off, phase 5) for the aid lines drawn when useABC is set.
    */
   public static BasicStroke aidStroke = new BasicStroke(strokeThickness, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, miterLimit, dashPattern, dashPhase);
   public static Color extendTrimColor = Color.ORANGE;
   public static Color ILineColor = new Color(30, 80, 150);
   public static Color warningColor = new Color(255, 0, 0);
   
   /**
    * Recomputed by calculate; realTimeDraw puts the measure-tool length label here. midPointSreen
    * is a reusable buffer for its screen position.
    */
   protected Point3f midPoint;
   protected Point3f midPointSreen = new Point3f();
   /**
    * Entity that this line edits; setILinePaintable also derives the drawing offsets from it, and
    * snap collection skips it so the line never snaps to itself.
    */
   protected ILinePaintable iLinePaintable;
   protected SnappableILine snappableILine;
   /**
    * Start and end are held in local space. movingPoint is the world-space endpoint being dragged;
    * because convertPointToWorldSpace returns its argument here, it is the very startPoint or
    * endPoint object, and getNonMovingPoint depends on that identity.
    */
   protected Point3f startPoint, endPoint, movingPoint;
   
   //the location of the aid lines in localspace.
   protected Point3f aidAStartPoint = new Point3f();
   /**
    * Local frame of calcWorldSpaceMatrix: y runs along the line from 0 to length and x measures
    * sideways offset, so every aid line is a segment (x, 0) to (x, length).
    */
   protected Point3f aidAEndPoint = new Point3f();
   protected Point3f aidBStartPoint = new Point3f();
   protected Point3f aidBEndPoint = new Point3f();
   protected Point3f aidCStartPoint = new Point3f();
   protected Point3f aidCEndPoint = new Point3f();
   
   /**
   * These points are the world space locations of their local space aid point counterparts.
   */
   protected Point3f aidAStartPointWS = new Point3f();
   protected Point3f aidAEndPointWS = new Point3f();
   /**
    * The "one offset" points are only written in the AID_C branch of calculateABC, with A shifted
    * +1 and B shifted -1 in local x, so in the A or B branches they keep their last C-branch
    * values.
    */
   protected Point3f aidAForOneOffsetStartPointWS = new Point3f();
   protected Point3f aidAForOneOffsetEndPointWS = new Point3f();
   protected Point3f aidBStartPointWS = new Point3f();
   protected Point3f aidBEndPointWS = new Point3f();
   protected Point3f aidBForOneOffsetStartPointWS = new Point3f();
   protected Point3f aidBForOneOffsetEndPointWS = new Point3f();
   protected Point3f aidCStartPointWS = new Point3f();
   protected Point3f aidCEndPointWS = new Point3f();
   
   /**
    * AID_C is the centre line, so by default the drawn line and aid line C coincide.
    */
   protected int activeLine = AID_C;
   
   /**
    * 2D copy of the endpoints' x and y, used for the snap-set bounds test and by twoLinesCoplanar;
    * setStartPoint and setEndPoint keep it in step, while the NoCalculate setters do not.
    */
   protected Line2D.Float line;
   /**
    * Radians from start to end as given by calculateRotation; calculate only overwrites it when
    * the change exceeds 0.0001.
    */
   protected float rotation;
   protected float oldRotation;
   protected Point3f oldPoint;
   protected float length = 0f;
   /**
    * Stored by calculateSnap, and reduced to its square root there when CAD is not running; it
    * sizes the snap marker and the threshold in calc90DegreeOutSnapPoint.
    */
   protected float viewScale;
   /**
    * True while the last calculateSnap found a point; realTimeDraw draws the snap marker only
    * then.
    */
   protected boolean snapping = false;
   protected boolean visible = true;
   protected boolean isCoplanar = false;
   protected boolean isInSnapping = false;
   protected boolean isOutSnapping = false;
   protected boolean isMeasureTool = false;
   protected boolean useABC = false;
   protected boolean skipOrtho = false;
   protected boolean skipOutSnap = false;
   protected boolean moving=false;
   protected boolean snappedToNonILine = false;
   
   /**
    * Per-kind snap candidates. getSnapBehaviorInfos nulls most of them at the start of every pass,
    * so the initial allocations matter only before the first pass.
    */
   protected Point3f bestPointToSnapTo, bestPointToSnapToScreen, bestEndToEndTarget = new Point3f(),
         bestEndToLineTarget = new Point3f(), bestInSnapTarget = new Point3f(), bestOutSnapTarget = new Point3f(),
         bestGridSnapTarget = new Point3f(), bestOrhtoSnapTarget = new Point3f();
   /**
    * Screen-space copies filled in by realTimeDraw; bestPointToSnapToScreen from the previous
    * frame also positions the overlap warning.
    */
   protected Point3f endToStartTargetScreen=null, endToEndTargetScreen=null, endToLineTargetScreen=null, inSnapTargetScreen = null, movingPointScreen = null;

   /**
    * Rebuilt by getAllIntersectingILinePaintables on every calculateSnap; every snap helper and
    * findClosestILine iterate this list.
    */
   private ArrayList<ILineSnappable> intersectingSnappableILines = new ArrayList<ILineSnappable>();
   /**
    * Emptied at the start of each calculateSnap.
    */
   private ArrayList snapInfos = new ArrayList();
   protected float bestQuality;
   protected Color oldColor;
   
   /**
    * In square pixels (distance squared, from node in 2D screen space) for a pickup.
    */
   protected float dragTolerance=25f;

   /**
    * Scratch vector and matrices reused by calcWorldSpaceMatrix on each recalculation instead of
    * being allocated every time.
    */
   protected Vector3d orientationVector = new Vector3d();
   protected Transform3D rotTransform = new Transform3D();
   protected Matrix4f worldSpaceMtrx = new Matrix4f();
   protected Matrix4f lineRotationMtrx = new Matrix4f();
   protected Matrix4f lineTranslationMtrx = new Matrix4f();
   /**
    * 30% opaque paint mode for the filled snap marker, so the geometry underneath stays visible.
    */
   protected Composite snappingComposite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.3f);

   /**
    * currentDrawableOffset holds the side A and side B widths that calculateABC spaces the aid
    * lines with; drawingOffsets lists the choices cycleActiveLineThickness steps through.
    */
   protected DrawingSideOffset currentDrawableOffset = null;
   protected DrawingSideOffset[] drawingOffsets = null;
   /**
    * supportsSideSwitching comes from the paintable's drawable aspect; sideA picks which side of
    * the line the aid lines are mirrored to, and only cycleActiveLineSide and finalizeFlip change
    * it.
    */
   private boolean supportsSideSwitching = false;
   private boolean sideA = true;
   // the snapping section
   protected ILineSnappable bestInSnapILine = null;
   /**
    * Snappable lines whose in-snap or out-snap won the last pass; realTimeDraw captures them at
    * entry to draw guide lines and angle arcs.
    */
   protected ILineSnappable bestOutSnapILine = null;
   protected boolean isStartGrip = false;
   /**
    * 90 degree snapping for in and out situations.
    */
   private boolean enable90Snap = true;
   

   /**
    * Set once the start point has snapped to a non-ILine entity; the end point is then
    * angle-locked to that entity's direction instead of snapping freely. Each drag step resets it.
    */
   private boolean firstPointSnappedNonILine = false;
   /**
    * Best non-ILine entity and snap point found by findClosestSnapPointForNonILineEntity;
    * angleLockEndPointForNonILineSnap reads the point's rotation vector.
    */
   private NonILineEntitySnappable snappableNonILineEntity = null;
   private NonILineSnapPointInfo snappableNonILineEntityPoint = null;
   
   // state for the adjustment lines drawn while snapping
   protected Boolean ilineAdjustment1 = null;
   /**
    * Neighbouring line that an in-snap would extend, and the clone built to show and later commit
    * that change. ilineAdjustment1 is TRUE when the clone's start moves to the snap point, FALSE
    * when its end moves and null when neither moves.
    */
   private SnappableILine snappableILineToExtend;
   private ILine ilineToAdjustForSnap = null;
   
   /**
    * Same three-state meaning as ilineAdjustment1, but for firstSnappedSnappableLine;
    * calculateSnap keeps it while that line is set, so the two-on-one adjustment survives later
    * passes.
    */
   protected Boolean ilineAdjustment2 = null;
   /**
    * bestSnappedSnappableLine is the line the current pass snapped to. firstSnappedSnappableLine
    * is recorded once, when the start point lands on an endpoint of another line.
    */
   protected SnappableILine bestSnappedSnappableLine = null;
   protected SnappableILine firstSnappedSnappableLine = null;
   private ILine ilineToAdjustForSnap2 = null;
   /**
    * Copy of the snap point taken when firstSnappedSnappableLine was recorded; the two-on-one
    * adjustment line is built from it.
    */
   protected Point3f bestPointToAdjustTo;
   
   /**
    * When false, getSnapBehaviorInfos skips snapping to non-ILine entities.
    */
   private boolean snapToNonILine = true;
   /**
    * Last ortho snap point, set and cleared only in getOrthoBehaviorInfos; while set, realTimeDraw
    * draws the angle arc measured from the +x axis.
    */
   private Point3f snappedOrthoPoint = null;
   

   //Standard Text Strings
   public static final String THICKNESS_HELP_TEXT = "Press / to change thickness.";
   public static final String CURRENT_SIZE_HELP_TEXT = "Current Thickness = ";
   /**
    * Lets non-ILine snapping ignore the width match in findClosestSnapPointForNonILineEntity.
    */
   private boolean canSnapWithEntitiesOfDifferentWidths = false;
   /**
    * 3D line and endpoint grips created by draw3D; destroy3D removes all three together and
    * update3DLine moves them.
    */
   private ILine3D line3D;
   private Spherical3DController startPtController = null;
   private Spherical3DController endPtController = null;

   /**
    * Rotation of the line at the first drag step; OrthoSnapper gets it as an extra snap angle, so
    * a dragged line can return to its original direction. It is cleared by clearFlipFlag and
    * finalizeAdjustmentLines.
    */
   private Float dragStartAngle = null;
	
   /**
    * Zero-length line at the origin; movingPoint stays null, so isSnapCalculable is false until an
    * endpoint setter runs.
    */
   public ILine()
   {
      this(new Point3f(), new Point3f());
   }
   
   public ILine(boolean isMeasureTool){
      this(new Point3f(), new Point3f());
      this.isMeasureTool = isMeasureTool;
   }

   /**
    * Constructor.
    * @param start
    * @param end
    */
   public ILine(Point3f start, Point3f end)
   {
      // Only x and y are passed on, so any z on the given points is dropped and both ends start at
      // z 0.
      this(start.x, start.y, end.x, end.y);
   }

   /**
    * An ORTHOGONAL 2D iLine always has identical Z on both ends.
    * @param x1
    * @param y1
    * @param x2
    * @param y2
    */
   public ILine(float x1, float y1, float x2, float y2)
   {
      // Builds fresh points and the 2D line before calculate runs, because calculate and
      // calcWorldSpaceMatrix read these fields.
      startPoint = new Point3f(x1, y1, 0f);
      endPoint = new Point3f(x2, y2, 0f);
      
      line = new Line2D.Float(startPoint.x, startPoint.y, endPoint.x, endPoint.y);
      calculate();

   }

   /**
    * Builds worldSpaceMtrx = T(start) * Rz(-atan2(dx, dy)), so local points are rotated and then
    * moved to the start. atan2(x, y) measures the angle from +y, which turns local +y onto the
    * line direction. Example: start (0,0) and end (10,0) give atan2 = pi/2; rotZ(-pi/2) maps local
    * (0,10) to (10,0), the end point, and local (1,0) to (0,-1). Only z rotation is used, so a
    * height difference between the ends does not tilt the frame.
    */
   public void calcWorldSpaceMatrix()
   {
      worldSpaceMtrx.setIdentity();
      rotTransform.setIdentity();
      lineRotationMtrx.setIdentity();
      lineTranslationMtrx.setIdentity();
      orientationVector.set(endPoint.x - startPoint.x, endPoint.y - startPoint.y, endPoint.z - startPoint.z);

      //Z-Rot ONLY!
      double atan2 = Math.atan2(orientationVector.x, orientationVector.y);
      // A negative angle turns clockwise, taking +y toward the line's direction.
      lineRotationMtrx.rotZ(-(float) atan2);

      lineTranslationMtrx.setTranslation(new Vector3f(startPoint.x, startPoint.y, startPoint.z));

      worldSpaceMtrx.mul(lineTranslationMtrx);
      worldSpaceMtrx.mul(lineRotationMtrx);
   }

   /**
    * Normal draw, without the extend/trim styling used for adjustment lines.
    */
   public void realTimeDraw(Graphics2D g, Transform3D viewTransform, boolean selected, Solution solution)
   {
      this.realTimeDraw(g, viewTransform, selected, solution, false); 
   }
   
   public void realTimeDraw(Graphics2D g, Transform3D viewTransform, boolean selected, Solution solution, boolean extendOrTrim) 
   {
      // Captured before anything is drawn, because these fields are only meaningful together with
      // the snap flags from the same calculateSnap pass.
      ILineSnappable olderbestOutSnapILine = bestOutSnapILine;
      ILineSnappable olderbestInSnapILine = bestInSnapILine;

      // Calculate the screen space transform
      Matrix4f scaleMatrix = new Matrix4f();
      // The view transform as a 4x4 matrix; it moves the aid points to screen and is turned into a
      // 2D AffineTransform for the line shape.
      viewTransform.get(scaleMatrix);
      AffineTransform at = new AffineTransform();

      // Copies are transformed because Matrix4f.transform changes the point in place and the WS
      // fields must stay in world units.
      Point3f aidAStartPointSS = convertPointToWorldSpace(new Point3f(aidAStartPointWS));
      Point3f aidAEndPointSS = convertPointToWorldSpace(new Point3f(aidAEndPointWS));
      Point3f aidBStartPointSS = convertPointToWorldSpace(new Point3f(aidBStartPointWS));
      Point3f aidBEndPointSS = convertPointToWorldSpace(new Point3f(aidBEndPointWS));
      Point3f aidCStartPointSS = convertPointToWorldSpace(new Point3f(aidCStartPointWS));
      Point3f aidCEndPointSS = convertPointToWorldSpace(new Point3f(aidCEndPointWS));
      
      scaleMatrix.transform(aidAStartPointSS);
      scaleMatrix.transform(aidAEndPointSS);
      scaleMatrix.transform(aidBStartPointSS);
      scaleMatrix.transform(aidBEndPointSS);
      scaleMatrix.transform(aidCStartPointSS);
      scaleMatrix.transform(aidCEndPointSS);
      
      // Builds the 2D affine transform from the view matrix so the Line2D shape is drawn in screen
      // space.
      MathUtilities.setAffineTransform(at, scaleMatrix);

      // Transform the 3D line into this new coordinate space
      Shape screenSpaceShape = at.createTransformedShape(getLineWorldSpace());
      oldColor = g.getColor();
      Stroke orgStroke = g.getStroke();
      
      if (extendOrTrim){
         // Adjustment lines (extendOrTrim) take precedence; the overlap warning comes next and
         // needs a screen snap position from an earlier frame, since this method only sets that
         // position further down.
         g.setStroke(extendTrimStroke);
         g.setColor(extendTrimColor);
         }
      else if (isCoplanar && bestPointToSnapToScreen != null){
         g.setStroke(extendTrimStroke);
         g.setColor(warningColor);
         g.drawString("WARNING:Overlap", (int)bestPointToSnapToScreen.x + 10, (int)bestPointToSnapToScreen.y + 20);
         }
      else{
         g.setStroke(orgStroke);
         g.setColor(IceBoxConstants.ILINE_COLOR);
      }

      // The length label appears only for the measure tool and is placed at the screen position of
      // the midpoint.
      if (midPoint != null && isMeasureTool){
         midPointSreen.set(midPoint);
         viewTransform.transform(midPointSreen);
         g.drawString("Length: " + net.lanmerex.utilities.MeasurementUtility.parseUnitToString(length), midPointSreen.x, midPointSreen.y);
      }
      g.draw(screenSpaceShape);

      // Aid lines are drawn dashed: C orange, A green, B blue, using the screen points computed
      // above.
      if (useABC) {
         g.setStroke(aidStroke);
         g.setColor(extendTrimColor);
         g.drawLine((int) aidCStartPointSS.x, (int) aidCStartPointSS.y, (int) aidCEndPointSS.x, (int) aidCEndPointSS.y);
         g.setColor(Color.GREEN);
         g.drawLine((int) aidAStartPointSS.x, (int) aidAStartPointSS.y, (int) aidAEndPointSS.x, (int) aidAEndPointSS.y);
         g.setColor(Color.BLUE);
         g.drawLine((int) aidBStartPointSS.x, (int) aidBStartPointSS.y, (int) aidBEndPointSS.x, (int) aidBEndPointSS.y);
      }

      // Draw snap point if we're snapping
      Composite originalComposite = g.getComposite();
         // Marker diameter is 2 * iLineSnapRange * viewScale; with a range of 10 and viewScale 1
         // that is a 20-pixel translucent circle centred on the snap point.
         if (snapping && bestPointToSnapTo != null)
         {
            bestPointToSnapToScreen = new Point3f(bestPointToSnapTo);
            viewTransform.transform(bestPointToSnapToScreen);
            float bsize = 2f * iLineSnapRange * viewScale;

            g.setComposite(snappingComposite);
            g.setColor(extendTrimColor);
            g.fillOval((int)bestPointToSnapToScreen.x - (int) (bsize / 2f), (int) bestPointToSnapToScreen.y - (int) (bsize / 2f), (int) bsize, (int) bsize);
            g.setStroke(orgStroke);
            
            // In-snap guide: a quarter arc of radius 50 around the moving point, plus a gray line
            // through the snapped-to line extended SNAP_AID_LINE_LENGTH beyond both of its ends.
            if (isInSnapping && olderbestInSnapILine != null){
               inSnapTargetScreen = new Point3f(bestInSnapTarget);
               movingPointScreen = new Point3f(getMovingPoint());
               viewTransform.transform(inSnapTargetScreen);
               viewTransform.transform(movingPointScreen);
               
               //Draw angle info
               g.setColor(Color.GRAY);
               // Graphics2D angles are in degrees and count counter-clockwise, so a sweep of -90
               // draws a clockwise quarter turn from rotation - 90.
               g.drawArc((int) movingPointScreen.x - 50, (int) movingPointScreen.y - 50, 100, 100, ((int)Math.toDegrees(getRotationNonMovingToMoving())) - 90, -90);
               
               //Draw infinite line along the in snap line
               g.setColor(Color.GRAY);
               Point3f infinEndPoint = MathUtilities.getPointAlongVector(SNAP_AID_LINE_LENGTH, olderbestInSnapILine.getStartPoint3f(), olderbestInSnapILine.getEndPoint3f());
               Point3f infinStartPoint = MathUtilities.getPointAlongVector(SNAP_AID_LINE_LENGTH, olderbestInSnapILine.getEndPoint3f(), olderbestInSnapILine.getStartPoint3f());
               viewTransform.transform(infinStartPoint);
               viewTransform.transform(infinEndPoint);
               g.drawLine((int)infinStartPoint.x, (int)infinStartPoint.y, (int)infinEndPoint.x, (int)infinEndPoint.y);
                  }
            
            // Out-snap guide: the arc sits on the non-moving point. The label goes 60 pixels out
            // (divided by the view scale to get world units) along the bisector of the two
            // directions. Example: a moving direction of 0 and a snapped-line direction of pi/2
            // give a bisector at pi/4, degrees = 90, label 90.
            if (isOutSnapping && olderbestOutSnapILine != null){
               Point3f copyOfMoving = new Point3f(getMovingPoint());
               Point3f copyOfNonMoving = new Point3f(getNonMovingPoint());
               Point3f nonMovingViewPort = new Point3f(copyOfNonMoving);

               viewTransform.transform(nonMovingViewPort);
               Point3f infinEndPoint = MathUtilities.getPointAlongVector(SNAP_AID_LINE_LENGTH, olderbestOutSnapILine.getStartPoint3f(), olderbestOutSnapILine.getEndPoint3f());
               int labelOffset = 60;
               float outSnapRotation = (float) (Math.PI /2d);
               float movingToPointRotation = MathUtilities.calculateRotation(copyOfNonMoving, copyOfMoving);
               float pointToInfinitePtRotation = MathUtilities.calculateRotation(copyOfNonMoving, infinEndPoint);
               //set the label point by offsetting the angle between the two lines and added it to the startpoint.
               //Points to the direction of the moving point.
               Point3f labelPtWS = MathUtilities.calculateNextPoint((pointToInfinitePtRotation + movingToPointRotation) / 2f, (float) (labelOffset / viewTransform.getScale()), copyOfNonMoving);
               viewTransform.transform(labelPtWS);
               //find the delta between the outsnap point and the currnt moving point.
               float degrees = (float) Math.toDegrees(pointToInfinitePtRotation - movingToPointRotation);
               float label = Math.abs(degrees);
               float arc90Rotation = (float) Math.toDegrees(movingToPointRotation);
               drawOrthoAngle(g, viewTransform, label, arc90Rotation, degrees, nonMovingViewPort, labelPtWS, olderbestOutSnapILine.getStartPoint3f(), olderbestOutSnapILine.getEndPoint3f());

            }
            else if (snappedOrthoPoint != null) {
               // Ortho guide: the reference direction is the +x axis (the second point is the
               // non-moving point plus (1,0,0)), so the arc starts at 0 and sweeps the snapped
               // angle. Example: a snap at pi/2 sweeps 90 degrees and puts the label at 45
               // degrees.
               Point3f nonMovingPoint = new Point3f(getNonMovingPoint());
               Point3f nonMovingViewPort = new Point3f(nonMovingPoint);
               
               Point3f snapPt = new Point3f(snappedOrthoPoint);
               
               viewTransform.transform(nonMovingViewPort);

               int labelOffset = 60;
               float movingToPointRotation = MathUtilities.calculateRotation(nonMovingPoint, snapPt);
               //set the label point halfway along the snapped angle.
               Point3f labelPtWS = MathUtilities.calculateNextPoint(movingToPointRotation/2, (float) (labelOffset / viewTransform.getScale()), nonMovingPoint);
               viewTransform.transform(labelPtWS);
               float degrees = (float) Math.toDegrees(movingToPointRotation);
               float label = (float) Math.toDegrees(MathUtilities.normalizeRotation(movingToPointRotation, true));

               float arc90Rotation = 0;
               drawOrthoAngle(g, viewTransform, label, arc90Rotation, degrees, nonMovingViewPort, labelPtWS, nonMovingPoint, new Point3f(nonMovingPoint.x + 1, nonMovingPoint.y, nonMovingPoint.z));
            }
            }
      
      // Stroke, composite and colour are restored so painters that draw after this line are not
      // affected.
      g.setStroke(orgStroke);
      g.setComposite(originalComposite);

      // Subclasses then get the screen-space aid points through postRealTimeDraw.
      g.setColor(oldColor);
      // Paint the sub class stuff if it wants to
      postRealTimeDraw(g, viewTransform, selected, solution, aidAStartPointSS, aidAEndPointSS, aidBStartPointSS, aidBEndPointSS, aidCStartPointSS, aidCEndPointSS);
      // draw the adjustment lines (snapping triangles)
      if (!extendOrTrim){
         // Adjustment clones are drawn with extendOrTrim true, which skips this block for them, so
         // they do not draw adjustment lines of their own. The second clone is drawn only while
         // aid line A or B is active.
         if (ilineToAdjustForSnap != null)
            ilineToAdjustForSnap.realTimeDraw(g, viewTransform, selected, solution, true);
         if (!(ilineToAdjustForSnap2 == null)){
            if (activeLine == AID_A || activeLine == AID_B)
               ilineToAdjustForSnap2.realTimeDraw(g, viewTransform, selected, solution, true);
         }
      }
   }
   
   /**
    * Draws a black arc of radius RAD around centerPoint, from startAngle and sweeping sweep_k
    * degrees. Both values are cast to int, so 89.7 draws as 89. It adds the numeric label unless
    * that label is within 0.01 of zero, then passes two gray aid lines to drawAidLine: one through
    * startPoint along the moving-to-non-moving direction and one through firstPoint_k along
    * second-to-first.
    */
   protected void drawOrthoAngle(Graphics2D g, Transform3D viewTransform, float label, float startAngle, float sweep_k, Point3f centerPoint,
         Point3f labelPoint, Point3f firstPoint_k, Point3f secondPoint_k) {

      final int RAD = 50;

      g.setColor(Color.BLACK);
      g.drawArc((int) centerPoint.x - RAD, (int) centerPoint.y - RAD, RAD * 2, RAD * 2, (int)startAngle, (int)sweep_k);

      g.setColor(Color.BLACK);
      if (!MathUtilities.isSameDouble(label, 0, 0.01)) {
         g.drawString(df2.format(label), labelPoint.x, labelPoint.y);
      }
      // Direction from the moving point toward the non-moving point, normalised so only its
      // direction reaches drawAidLine.
      Vector3d moving = new Vector3d(new Point3d(getNonMovingPoint()));
      moving.sub(new Point3d(getMovingPoint()));
      moving.normalize();
      AlignmentUtilities.drawAidLine(g, viewTransform, Color.GRAY, new Point3d(startPoint), moving);

      Vector3d fixed = new Vector3d(new Point3d(firstPoint_k));
      fixed.sub(new Point3d(secondPoint_k));
      fixed.normalize();
      AlignmentUtilities.drawAidLine(g, viewTransform, Color.GRAY, new Point3d(firstPoint_k), fixed);
   }


   /**
    * Returns the same instance here, so changing the result changes the field itself; callers that
    * transform it, such as realTimeDraw, copy it first. Both converters are overridable hooks.
    */
   public Point3f convertPointToWorldSpace(Point3f p)
   {
   	return p;
   }
   
   public Point3f convertPointToLocalSpace(Point3f p)
   {
   	return p;
   }
   
   /**
    * Empty hook called at the end of realTimeDraw with screen-space aid points.
    */
   protected void postRealTimeDraw(Graphics2D g, Transform3D viewTransform, boolean selected, Solution solution, Point3f aidAStartPointS,
      Point3f aidAEndPointS, Point3f aidBStartPointS, Point3f aidBEndPointS, Point3f aidCStartPointS, Point3f aidCEndPointS)
   {
      // No logic

   }
   
   /**
    * Recalculates rotation, length, midpoint, world space matrix and aid lines.
    */
   public void calculate()
   {
   	// Calculate the rotation
      float rot = MathUtilities.calculateRotation(startPoint, endPoint);
   	// calculate recomputes the derived geometry. Rotation, length and midpoint come first;
   	// calcWorldSpaceMatrix needs only the endpoints, but calculateABC reads both length and the
   	// new matrix, so it has to run last.
   	if (!MathUtilities.isSameFloat(rot, rotation, .0001f)) rotation = rot;
   
   	// Calculate length
   	length = MathUtilities.calculateLength(startPoint, endPoint);
   	
   	// CALCULATE midpoint for buddy display
		midPoint = MathUtilities.calculateMidpoint(startPoint, endPoint);
   		
   	// The matrix must be rebuilt before calculateABC, which places every aid point through it.
   	calcWorldSpaceMatrix();

      // Then calculate aid lines
      calculateABC();
   }

   
	/**
	 * Puts the active aid line at local x = 0 and spaces the other two by the side widths,
	 * mirroring them when sideA is false. C always stays between A and B, with A and B offsetA +
	 * offsetB apart. Example with offsetA 12, offsetB 6 and sideA: active C gives A at 12 and B at
	 * -6; active A gives C at -12 and B at -18; active B gives C at 6 and A at 18. The local
	 * points are then copied and moved into world space.
	 */
	public void calculateABC()
	{
		// With no current drawing offset both widths are 0, so all three aid lines lie on the
		// line.
		float offsetA = (float) getSideADrawingOffset();
		float offsetB = (float) getSideBDrawingOffset();
		if (activeLine == AID_A)
		{
			aidAStartPoint.set(0, 0, 0);
			aidAEndPoint.set(0, length, 0);
			if (sideA){
				aidBStartPoint.set(-offsetA - offsetB, 0, 0);
				aidBEndPoint.set(-offsetA - offsetB, length, 0);
				aidCStartPoint.set(-offsetA , 0, 0);
				aidCEndPoint.set(-offsetA, length, 0);
			}else{
				aidBStartPoint.set(offsetA + offsetB, 0, 0);
				aidBEndPoint.set(offsetA + offsetB, length, 0); 
				aidCStartPoint.set(offsetA, 0, 0);
				aidCEndPoint.set(offsetA, length, 0);
			}
         // Transform into world space to grab information
         aidAStartPointWS.set(aidAStartPoint);
         // The local points stay untouched, and their world copies are transformed separately so
         // each call starts from the same local layout.
         aidAEndPointWS.set(aidAEndPoint);
         aidBStartPointWS.set(aidBStartPoint);
         aidBEndPointWS.set(aidBEndPoint);
         aidCStartPointWS.set(aidCStartPoint);
         aidCEndPointWS.set(aidCEndPoint);

         getWorldSpaceMatrix().transform(aidAStartPointWS);
         getWorldSpaceMatrix().transform(aidAEndPointWS);
         getWorldSpaceMatrix().transform(aidBStartPointWS);
         getWorldSpaceMatrix().transform(aidBEndPointWS);
         getWorldSpaceMatrix().transform(aidCStartPointWS);
         getWorldSpaceMatrix().transform(aidCEndPointWS);         
		}
		else if (activeLine == AID_B)
		{
			aidBStartPoint.set(0, 0, 0);
			aidBEndPoint.set(0, length, 0);
         if (sideA) {
				aidAStartPoint.set(offsetA + offsetB, 0, 0);
				aidAEndPoint.set(offsetA + offsetB, length, 0);
				aidCStartPoint.set(offsetB, 0, 0);
				aidCEndPoint.set(offsetB, length, 0);
			}else{
				aidAStartPoint.set(-offsetA - offsetB, 0, 0);
				aidAEndPoint.set(-offsetA - offsetB, length, 0);
				aidCStartPoint.set(-offsetB, 0, 0);
				aidCEndPoint.set(-offsetB, length, 0);      
			}   
         // Transform into world space
         aidAStartPointWS.set(aidAStartPoint);
         aidAEndPointWS.set(aidAEndPoint);
         aidBStartPointWS.set(aidBStartPoint);
         aidBEndPointWS.set(aidBEndPoint);
         aidCStartPointWS.set(aidCStartPoint);
         aidCEndPointWS.set(aidCEndPoint);

         getWorldSpaceMatrix().transform(aidAStartPointWS);
         getWorldSpaceMatrix().transform(aidAEndPointWS);
         getWorldSpaceMatrix().transform(aidBStartPointWS);
         getWorldSpaceMatrix().transform(aidBEndPointWS);
         getWorldSpaceMatrix().transform(aidCStartPointWS);
         getWorldSpaceMatrix().transform(aidCEndPointWS);
		}
		else
		{
			aidCStartPoint.set(0, 0, 0);
			aidCEndPoint.set(0, length, 0);
			if (sideA){
				aidAStartPoint.set(offsetA, 0, 0);
				aidAEndPoint.set(offsetA, length, 0);

				aidBStartPoint.set(-offsetB, 0, 0);
				aidBEndPoint.set(-offsetB, length, 0);
			}	else{
				aidAStartPoint.set(-offsetA, 0, 0);
				aidAEndPoint.set(-offsetA, length, 0);

				aidBStartPoint.set(offsetB, 0, 0);
				aidBEndPoint.set(offsetB, length, 0);
			}
         // Transform into world space
         aidAStartPointWS.set(aidAStartPoint);
         aidAEndPointWS.set(aidAEndPoint);
         aidBStartPointWS.set(aidBStartPoint);
         aidBEndPointWS.set(aidBEndPoint);
         aidCStartPointWS.set(aidCStartPoint);
         aidCEndPointWS.set(aidCEndPoint);
         
         // aid lines offset outward by one unit
         aidAForOneOffsetStartPointWS.set(aidAStartPoint.x + 1, aidAStartPoint.y, aidAStartPoint.z);
         // The A copy is shifted +1 and the B copy -1 in local x, whatever the value of sideA.
         aidAForOneOffsetEndPointWS.set(aidAEndPoint.x + 1, aidAEndPoint.y, aidAEndPoint.z);
         aidBForOneOffsetStartPointWS.set(aidBStartPoint.x - 1, aidBStartPoint.y, aidBStartPoint.z);
         aidBForOneOffsetEndPointWS.set(aidBEndPoint.x - 1, aidBEndPoint.y, aidBEndPoint.z);
      
         getWorldSpaceMatrix().transform(aidAStartPointWS);
         getWorldSpaceMatrix().transform(aidAEndPointWS);
         getWorldSpaceMatrix().transform(aidBStartPointWS);
         getWorldSpaceMatrix().transform(aidBEndPointWS);
         getWorldSpaceMatrix().transform(aidCStartPointWS);
         getWorldSpaceMatrix().transform(aidCEndPointWS);
         
         getWorldSpaceMatrix().transform(aidAForOneOffsetStartPointWS);
         getWorldSpaceMatrix().transform(aidAForOneOffsetEndPointWS);
         getWorldSpaceMatrix().transform(aidBForOneOffsetStartPointWS);
         getWorldSpaceMatrix().transform(aidBForOneOffsetEndPointWS);
         
		}
	}
	

	
   /**
    * Wrapper for a completely general snap call.
    * @param solution
    * @param snap
    * @param ortho
    * @param grid
    */
   public void calculateSnap(Solution solution, boolean snap, boolean ortho, boolean grid, float gridSpacing, boolean standardSizes, boolean skipOutSnap, float viewScale) 
   { 
   	// Calls the full version with flipperSnap, fixLinesOrtho and gridContSnap set to false.
   	this.calculateSnap(solution, snap, false, ortho, false, grid, gridSpacing, false, standardSizes, skipOutSnap, viewScale);
   }
   
   /**
    * 
    * @param solution
    * @param snap
    * @param flipperSnap
    * @param ortho
    * @param fixLinesOrtho
    * @param grid
    * @param gridSpacing
    */
   public void calculateSnap(Solution solution, boolean snap, boolean flipperSnap, boolean ortho, boolean fixLinesOrtho, boolean grid, float gridSpacing, boolean gridContSnap, boolean standardSizes, boolean skipOutSnap, float viewScale) 
   {
      // The full calculateSnap works in layers: grid, then ortho, then line snapping. Each layer
      // overwrites bestPointToSnapTo only when it finds a candidate, so line snaps beat ortho and
      // ortho beats grid. A null moving point is rejected here because every helper measures
      // distances from it.
      if (!isSnapCalculable())
      {
         throw new IllegalStateException("ILine::calculateSnap is not in a position to have its snap calculated, likely from an inappropriate user interface state; please check isSnapCalculable before calling calculateSnap.");
      }
   	// Stored for getSnapBehaviorInfos, which skips out-snap candidates while it is set.
   	this.skipOutSnap = skipOutSnap;
   	
      // Per-pass reset, so no candidate from an earlier drag step can win.
      bestQuality = Float.MAX_VALUE;
      snapInfos.clear();
      
      // Candidate lines must be collected before any helper runs, since the helpers and
      // findClosestILine iterate that list.
      getAllIntersectingILinePaintables(solution);
      this.viewScale = viewScale;
      bestPointToSnapTo = null;
      
      ilineAdjustment1 = null;
      // ilineAdjustment2 is kept while a first-snapped line exists, so the two-on-one adjustment
      // carries across drag steps.
      if (firstSnappedSnappableLine == null)
         ilineAdjustment2 = null;
      snappableILineToExtend = null;
      ilineToAdjustForSnap = null;
      ilineToAdjustForSnap2 = null;
	   // When CAD is running this stays 1, so the helpers use the unscaled iLineSnapRange while
	   // the field keeps the full view scale.
	   float viewScaleSqrt = 1;
      
      // Otherwise the helpers get the square root of the view scale as their divisor. Example:
      // viewScale 4 gives 2, so the snap range of 10 becomes 5 world units.
      if (!IceApp.isCadRunning())
      {
	      // square root of the view scale
	      viewScaleSqrt = (float) Math.sqrt(viewScale);
	      this.viewScale = viewScaleSqrt;
      }
      
      // The standard-size branch turns off the in/out snap flags and does only ortho snapping; it
      // needs shouldUseStandardSizes to agree as well.
      if (standardSizes && shouldUseStandardSizes())
      {
          isOutSnapping = false;
          isInSnapping = false;
          
          if (ortho)
             getStandardSizeOrthoBehaviorInfos(viewScaleSqrt);
      }
      else
      {
         // The continuous grid snap runs first and the grid-point snap second, so a grid point in
         // range replaces an axis-only grid snap.
         if (grid)
         {
            getGridContSnapBehaviorInfos(gridSpacing, viewScaleSqrt);  
            getGridSnapBehaviorInfos(gridSpacing, viewScaleSqrt);
         }
         
         if (ortho){
            getOrthoBehaviorInfos(viewScaleSqrt);
         }
         
         if (snap){
            getSnapBehaviorInfos(solution, viewScaleSqrt);
         }
        
      }
      
      //do the real snap
   if (bestPointToSnapTo != null)
      {
         // setFirstSnappedSnappableLine has to run before doTheSnap, because doTheSnap reads
         // firstSnappedSnappableLine to build the second adjustment line.
         setSnapping(true);
         setFirstSnappedSnappableLine();
         doTheSnap(solution);
      }
      else 
      {
         setSnapping(false);
      }
      
       
   }
   
   /**
    * True once an endpoint setter has run, since each setter sets the moving point.
    */
   public boolean isSnapCalculable()
   {
      return movingPoint != null;
   }

   /**
    * Finds which endpoint is moving by comparing its position with each end within 0.001; if it
    * matches neither, no endpoint moves. The setter makes the snapped end the moving point again
    * and reruns calculate. Adjustment clones are built only for lines with the same snap
    * signature, ignoring case.
    */
   private void doTheSnap(Solution solution)
   {
      Point3f startPtWS = convertPointToWorldSpace(startPoint);
      Point3f endPtWS = convertPointToWorldSpace(endPoint);
   // Start is tested first, so on a zero-length line the start is the end that moves.
   if (MathUtilities.isSamePoint(movingPoint, startPtWS, 0.001f))
         setStartPoint(convertPointToLocalSpace(bestPointToSnapTo));
      else if (MathUtilities.isSamePoint(movingPoint, endPtWS, 0.001f))
         setEndPoint(convertPointToLocalSpace(bestPointToSnapTo));
      
      // Runs before the adjustment lines are built, so the extend/trim group for arch walls is
      // published on every snap.
      hackExtendOrTrimOtherILines(solution);
      // In-snap adjustment: the line being extended gets a clone with its near end moved to the
      // snap point, as chosen by ilineAdjustment1.
      if(snappableILineToExtend != null && snappableILine != null){
         // only adjust lines of the same snap signature
         if (snappableILineToExtend.getClassSnapSignature().equalsIgnoreCase(snappableILine.getClassSnapSignature())){
            ilineToAdjustForSnap = createAdjustmentILine(bestPointToSnapTo, snappableILineToExtend, ilineAdjustment1);
         }
      }
      
      // "two on one" situation, where an ortho triangle is drawn on the side
      if(firstSnappedSnappableLine != null && snappableILine != null){
         // Two-on-one: when this line is perpendicular to the first line it snapped to, that line
         // also gets an adjustment clone.
         if (firstSnappedSnappableLine.getClassSnapSignature().equalsIgnoreCase(snappableILine.getClassSnapSignature())){
            double d1 = MathUtilities.calculateRotation(startPoint, endPoint);
            double d2 = MathUtilities.calculateRotation(firstSnappedSnappableLine.getStartPoint3f(), firstSnappedSnappableLine.getEndPoint3f());
            // A difference of 90 or 270 degrees counts as perpendicular, within 0.001 rad.
            // Example: d1 = 0 and d2 = -pi/2 give |d2 - d1| = pi/2, a match.
            if (MathUtilities.isSameDouble(Math.toRadians(90.0d), Math.abs( d2 - d1), 0.001f) ||
                  MathUtilities.isSameDouble(Math.toRadians(270.0d), Math.abs(d2 - d1), 0.001f)){
               ilineToAdjustForSnap2 = createAdjustmentILine(bestPointToAdjustTo, firstSnappedSnappableLine , ilineAdjustment2);

            }
         }
      }
   }

   /**
    * Returns null when pt is null. Otherwise it clones the neighbour's ILine, centres it on aid
    * line C and moves its start (TRUE) or end (FALSE) to pt, after pt is shifted by this line's
    * active aid offset. The moved end takes the z of the clone's other end, so the clone stays
    * level. With a null flag the clone is returned unchanged.
    */
   private ILine createAdjustmentILine(Point3f pt, SnappableILine snappableLine, Boolean ilineAdjustment)
   {
      ILine ilineToAdjust = null;
      if (pt != null){
         ilineToAdjust = (ILine) snappableLine.getILine().clone();
          ilineToAdjust.setActiveLine(AID_C);
         ilineToAdjust.setILinePaintable(snappableLine);
         ilineToAdjust.setSnappableILine(snappableLine); 
         // Cloned so that the offset shift below does not move the shared snap point.
         Point3f adjustedPt = (Point3f) pt.clone();
         Point3f copySelfStart = ilineToAdjust.convertPointToWorldSpace(ilineToAdjust.getStartPoint());
         Point3f copySelfEnd = ilineToAdjust.convertPointToWorldSpace(ilineToAdjust.getEndPoint());
            // Uses this line's active aid line and side, not the clone's, because the snap point
            // was found on this line's active aid line.
            adjustSnapForAidOffset(adjustedPt);
         if (Boolean.TRUE.equals(ilineAdjustment)){
            adjustedPt.z = copySelfEnd.z;
            ilineToAdjust.setStartPoint(ilineToAdjust.convertPointToLocalSpace(adjustedPt));
            ilineToAdjust.setSnapping(false); 
         }
         else if (Boolean.FALSE.equals(ilineAdjustment)){
            adjustedPt.z = copySelfStart.z;
            ilineToAdjust.setEndPoint(ilineToAdjust.convertPointToLocalSpace(adjustedPt));
            ilineToAdjust.setSnapping(false); 
         }           
      } 
      return ilineToAdjust;
   }
   
   /**
    * Takes in a world space point and adjusts it for the offset set in aid.
    * We only adjust if the offset for drawing is set to an aid offset in A or B 
    * @param snappingPoint
    */
   private void adjustSnapForAidOffset(Point3f snappingPoint)
   {
      
      // Stays null while aid line C is active, so the point is not shifted.
      Vector3d offsetVector = null;
      
      // A is pushed toward +y (sideA) or -y; B goes the other way, matching calculateABC's
      // mirroring. Example: offsetA 12 with sideA moves the point 12 units along the frame's y
      // axis.
      if (activeLine == AID_A){
         if (sideA)
            offsetVector = new Vector3d(0d, getSideADrawingOffset(), 0d);
         else
            offsetVector = new Vector3d(0d, -getSideADrawingOffset(), 0d);
      }
      else if (activeLine == AID_B){
         if (sideA)
            offsetVector = new Vector3d(0d, -getSideBDrawingOffset(), 0d);
         else
            offsetVector = new Vector3d(0d, getSideBDrawingOffset(), 0d);
      }
      
      if (offsetVector != null){
         // The frame is anchored at the non-moving point and turned by the non-moving-to-moving
         // rotation, so the offset is applied relative to this line's current direction.
         double angle = MathUtilities.calculateRotation(getNonMovingPoint(), getMovingPoint());     
         Matrix4d rotationMatrix = new Matrix4d();
         rotationMatrix.setIdentity();
         Matrix4d finalMatrix = new Matrix4d();
         finalMatrix.setIdentity();
         rotationMatrix.rotZ(angle);
         Matrix4d translationMatrix = new Matrix4d();
         translationMatrix.setIdentity();
         //translate back to start of action
         translationMatrix.setTranslation(new Vector3d(getNonMovingPoint()));
         //rotate back to original state
         finalMatrix.mul(translationMatrix);
         finalMatrix.mul(rotationMatrix);
         // The inverse takes world points into that frame; the offset is added there.
         finalMatrix.invert();
         finalMatrix.transform(snappingPoint);
         snappingPoint.add(new Vector3f(offsetVector));
         // Inverting a second time gives back the forward matrix, which returns the shifted point
         // to world space.
         finalMatrix.invert();
         finalMatrix.transform(snappingPoint);
      }
   }

   /**
    * Grid snapping.
    * 
    * @param gridSnapSpacing
    * @param viewScale
    */
   private void getGridSnapBehaviorInfos(float gridSnapSpacing, float viewScale)
   {
      // The nearest grid point comes from Ice2DUtilities.
      Point3f gridSnapPoint = Ice2DUtilities.getClosestGridPoint(movingPoint);
      // A positive moving z is kept; at z 0 or below the grid point keeps its own z.
      if (movingPoint.z > 0)
         gridSnapPoint.z = movingPoint.z;
      // Accepted only within iLineSnapRange / viewScale; with a range of 10 and a divisor of 2 the
      // moving point must be under 5 units away.
      if (movingPoint.distance(gridSnapPoint) < iLineSnapRange / viewScale)
         bestPointToSnapTo = new Point3f(gridSnapPoint);
   }
   
   /**
    * Snaps each axis on its own to the nearest grid line when the point is within 5% of the
    * spacing of it, leaving the other axis as it is. A point can therefore slide along a grid line
    * as well as land on grid crossings.
    */
   private void getGridContSnapBehaviorInfos(float gridSnapSpacing, float viewScale)
   {
      float closestDistance = Float.MAX_VALUE;
      Point3f gridSnapPoint = new Point3f();
      
      // Java % keeps the sign of the dividend, so negative coordinates give negative remainders;
      // the branches below use the absolute value for the test and the sign for the direction.
      float xValue = movingPoint.x % gridSnapSpacing; 
      float yValue = movingPoint.y % gridSnapSpacing;
      float absXValue = Math.abs(xValue);
      float absYValue = Math.abs(yValue);
      boolean snappedOnX = false; 
      
      float newXValue = Float.MAX_VALUE;
      float newYValue = Float.MAX_VALUE;
      float ratio = 0.05f; //ratio to determine closeness before grid snapping takes over
      // Example: spacing 12 gives a capture band of 0.6 on each side of every grid line.
      float ratioclose = gridSnapSpacing*ratio; //magnatitude of ratio
      
      boolean snappedOnAnything = false; 
      
      //only get a new value if it is close to the grid
      //x grid snap
      if (absXValue < ratioclose)
      {
         // Near the lower grid line: x = 24.4 leaves 0.4 < 0.6 and snaps down to 24.
         newXValue = movingPoint.x - xValue;
         snappedOnX = true;
         snappedOnAnything = true;
      }
      else if (absXValue > (gridSnapSpacing - ratioclose) && absXValue < gridSnapSpacing)
      {
         // Near the upper grid line: x = 35.5 leaves 11.5 > 11.4, so x becomes 24 + 12 = 36. For x
         // = -35.5 the remainder is -11.5, so x becomes -24 - 12 = -36.
         newXValue = (movingPoint.x - xValue) + (gridSnapSpacing * xValue  / absXValue);
         snappedOnX = true;
         snappedOnAnything = true;
      }
      else {
         //else just leave it where it is. 
         newXValue = movingPoint.x;
      }
      
      //y grid snap
      if (absYValue < ratioclose)
      {
         newYValue = movingPoint.y - yValue;
         snappedOnAnything = true;
      }
      else if (absYValue > (gridSnapSpacing - ratioclose) && absYValue < gridSnapSpacing)
      {
         // Same rule for y; only x records snappedOnX.
         newYValue = (movingPoint.y - yValue) + (gridSnapSpacing * yValue  / absYValue);
         snappedOnAnything = true;
      }
      else
         //else just leave it where it is. 
         newYValue = movingPoint.y;
      
      //set the grid snap point
      if (newXValue < Float.MAX_VALUE || newYValue < Float.MAX_VALUE)
      {
         // Both values hold either a grid coordinate or the original one, so the decision below
         // rests on snappedOnAnything and the distance.
         gridSnapPoint.set(newXValue, newYValue, movingPoint.z);
         closestDistance = movingPoint.distance(gridSnapPoint);
         
      }
      
      // Rejected when neither axis snapped, so a point between grid lines is left alone.
      if ((closestDistance < iLineSnapRange / viewScale) && snappedOnAnything)
         bestPointToSnapTo = new Point3f(gridSnapPoint);
   }

   private void getOrthoBehaviorInfos(float viewScale)
   {
      // Cleared at the start so that only an ortho snap accepted in this pass drives the angle arc
      // in realTimeDraw.
      snappedOrthoPoint = null;
      
      float closestDistance = Float.MAX_VALUE;
      ILine oLine = null;
      ILine nLine = null;
      Point3f orthoPoint = null;
      Point3f movingPoint = getMovingPoint();
      Point3f nonMovingPointWorldSpace = calculateNonMovingPoint();
      
      if (nonMovingPointWorldSpace != null && movingPoint != null) {
         // The allowed angles come from the main panel's ortho setting, plus the line's angle at
         // drag start when one was recorded.
         OrthoSnapper orthoSnapper = new OrthoSnapper(IceBoxMainPanel.getOrthoAngle());
         if (dragStartAngle != null) {
            orthoSnapper.addSnapAngle(dragStartAngle);
         }
         // A null rotation means no allowed angle is close enough, and ortho snapping is skipped.
         Float rotation = orthoSnapper.calculateSnap(nonMovingPointWorldSpace, movingPoint);
         if (rotation != null) {
            orthoPoint = orthoSnapper.getSnapPoint(nonMovingPointWorldSpace, movingPoint, rotation);
            closestDistance = orthoPoint.distance(this.movingPoint);
         }
      }
      // Same range test as the grid helpers: the projected point must be within iLineSnapRange /
      // viewScale of the moving point.
      if (orthoPoint != null && closestDistance < iLineSnapRange / viewScale) { 
         bestPointToSnapTo = new Point3f(orthoPoint);
         snappedOrthoPoint = bestPointToSnapTo;
      }
   }
   
   /**
    * Used only in standard-size mode. It first measures an ortho-rotated copy of the current snap
    * point, then resets that distance. For every candidate line passing within 0.02 of the
    * non-moving point, it compares this line's rotation with the candidate's rotation +/-90
    * degrees and rotates a copy of the current snap point about the non-moving point by the
    * smaller remainder. A later candidate overrides an earlier one.
    */
   private void getStandardSizeOrthoBehaviorInfos(float viewScale)
   {
      float closestDistance = Float.MAX_VALUE;
      Point3f closestPoint = null;
      Point3f mPoint = null;
      Point3f npoint = null;
      
      //Get the point on overrided behavior in 2D.
      if (movingPoint != null){
         mPoint = movingPoint;
         npoint = calculateNonMovingPoint();
      }
         
      if (npoint != null && mPoint != null) {
         OrthoSnapper orthoSnapper = new OrthoSnapper(IceBoxMainPanel.getOrthoAngle());
         // calculateOrthoRotated is reached only when OrthoSnapper finds an angle and a snap point
         // already exists.
         if (orthoSnapper.calculateSnap(npoint, mPoint) != null) {
            if (bestPointToSnapTo != null)
               closestPoint = calculateOrthoRotated(npoint, new Point3f(bestPointToSnapTo));
            if (closestPoint != null) 
               closestDistance = closestPoint.distance(movingPoint);
         }
      }
      // The distance from the first block is thrown away, so only closestPoint carries on.
      closestDistance = Float.MAX_VALUE;

      //check for snappable lines.
      if (npoint != null) {
         for (ILineSnappable checkLine : intersectingSnappableILines) 
         {
            // Only lines that the non-moving point lies on, within 0.02, take part.
            if (checkLine.getILine().getLineWorldSpace().ptSegDist(npoint.x, npoint.y) < 0.02f) 
            {
               boolean p1Same = MathUtilities.isSamePoint(checkLine.getStartPoint3f(), npoint, 0.02f);
               boolean p2Same = MathUtilities.isSamePoint(checkLine.getEndPoint3f(), npoint, 0.02f);
               float snappedRotR = (float) (Math.PI / 2);
               // Only i = 0 reaches the body, so each qualifying line is checked once.
               for (int i = 0; i <= 2; i++) {
                  if (i == 1 || i == 2)
                     continue;
                  float checkRotate = MathUtilities.normalizeRotation(checkLine.getILine().getRotation());
                  float angO_P90_check2 = checkRotate + snappedRotR;
                  float angO_M90_check3 = checkRotate - snappedRotR;
                  float norm_angO_P90_check2 = MathUtilities.normalizeRotation(angO_P90_check2);
                  float norm_angO_M90_check3 = MathUtilities.normalizeRotation(angO_M90_check3);
                  float norm_cRotation = MathUtilities.normalizeRotation(rotation);
                  // Remainder modulo pi/2 of the gap between this rotation and each perpendicular
                  // of the candidate; its size is how far the line is from a right angle.
                  float rem_P90 = (norm_angO_P90_check2 - norm_cRotation) % snappedRotR;
                  float rem_M90 = (norm_angO_M90_check3 - norm_cRotation) % snappedRotR;
                  // The smaller remainder is used if it is under the fixed threshold; if neither
                  // is, this candidate changes nothing.
                  if (Math.abs(rem_P90) < Math.abs(rem_M90) && Math.abs(rem_P90) < 0.09817477042468103) {
                     closestPoint = rotatePointWS(npoint, new Point3f(bestPointToSnapTo), rem_P90);
                  } else if (Math.abs(rem_M90) < 0.09817477042468103) {
                     closestPoint = rotatePointWS(npoint, new Point3f(bestPointToSnapTo), rem_M90);

                  }
               }
            }
         }
      }
          
      // Applied only when a rotation was found; otherwise the point from earlier layers stays.
      if (closestPoint != null) 
      {
         bestPointToSnapTo = new Point3f(closestPoint);
      }
   }
   
   /**
    * Scans every candidate line for four kinds of snap. End-to-line is the foot of the
    * perpendicular from the moving point. End-to-end covers segment ends, doorways and corners.
    * In-snap is the foot of the perpendicular from the non-moving point, which makes this line
    * meet the candidate at 90 degrees. Out-snap applies when the non-moving point lies on the
    * candidate and gives a point along an allowed angle. Each kind keeps its nearest candidate
    * within range; the resolution at the end then picks among the kinds.
    */
   private void getSnapBehaviorInfos(Solution solution, float viewScale) {

      final float noSnap = Float.MAX_VALUE;
      float sZ = movingPoint.z;
      float closestDistance = noSnap;
      float closestDistance90 = noSnap;
      float closestDistance90test = noSnap;
      float closestDistanceS90adj = noSnap;
      float closestArbitraryDistance = noSnap;
      float closestLineToEndDistance = noSnap;
      float closestEndToEndDistance = noSnap;
      float closestInSnapDistance = noSnap;
      float closestOutSnapDistance = noSnap;

      // Line nearest the moving point within the unscaled snap range; out-snap intersects its ray
      // with this line.
      ILineSnappable intersectILine = findClosestILine(movingPoint);
      
      isInSnapping = false;
      isOutSnapping = false;
      float maxQualityAcceptable = Float.MAX_VALUE;
      bestEndToEndTarget = null;
      bestEndToLineTarget = null;
      bestInSnapTarget = null;
      bestOutSnapTarget = null;
      bestInSnapILine = null;
      bestOutSnapILine = null;
      bestSnappedSnappableLine = null;
      ArrayList<Point3f> corners = null;
      
      // Every distance below is tested against iLineSnapRange / viewScale, where viewScale is the
      // divisor passed in by calculateSnap, not the field.
      for (ILineSnappable checkLine : intersectingSnappableILines) 
      {
         Line2D snappableLW = checkLine.getILine().getLineWorldSpace();

         // Fixed at 1, so dividing by it leaves distances unchanged; only the viewScale parameter
         // scales the range.
         float viewScaleSqrt = 1;
         
         // The worksurface corners of a BasicILine candidate become end-to-end candidates further
         // down.
         if (checkLine instanceof BasicILine)
         {
            corners = ((BasicILine) checkLine).getWorksurfaceCornersWS();
            // The candidate can refuse mixed snapping with this line's paintable, in which case it
            // is skipped entirely.
            if (!((BasicILine) checkLine).allowMixedILineSnapping(iLinePaintable))
               continue;
         }
         
         if (checkLine instanceof ArchWallSet && iLinePaintable instanceof BasicILine)
         {
            ArchWallSet aws = (ArchWallSet) checkLine;
            // For an arch wall set, the segment to snap against comes from this line's paintable
            // rather than from the wall's own line.
            snappableLW = ((BasicILine) iLinePaintable).getLine2DForArchWallSnapBehaviorInfo(aws, this);
         }
         
         // use the closest edge of the arch wall snap boundary
         if (checkLine instanceof ArchWallSet && iLinePaintable instanceof BasicILine)
         {
            ArchWallSet aws = (ArchWallSet) checkLine;
            ArchitecturalSnapManager asm = aws.getGeneralSnapSet().getArchSnapManager();
            // When the wall has a snap manager, the boundary edge nearest the moving point
            // replaces that segment, so snapping uses the closest edge of the wall's snap outline.
            if (asm != null)
            {
               ArrayList snapBoundary = asm.getSnapBoundary();
               float closestDist = Float.MAX_VALUE;
               for (ArchitecturalSnapManager.SnapManagerEdge sme : (ArrayList<ArchitecturalSnapManager.SnapManagerEdge>) snapBoundary)
               {
                  float cmpDist = MathUtilities.calculateDistanceFromPointToLine(movingPoint, sme.getSP(), sme.getEP());

                  if (cmpDist < closestDist)
                  {
                     closestDist = cmpDist;
                     snappableLW = new Line2D.Float(sme.getSP().x, sme.getSP().y, sme.getEP().x, sme.getEP().y);

                  }
               }
               
            }
         }
         
         // Foot of the perpendicular from the moving point to the segment's infinite line, kept at
         // the moving point's height.
         Point3f cpnonSnappableLWns = MathUtilities.calculatePointNormalProjection(snappableLW, movingPoint.x, movingPoint.y);
         cpnonSnappableLWns.z = movingPoint.z;

         float cp90dist = cpnonSnappableLWns.distance(movingPoint) / viewScaleSqrt;
         // The foot must also lie on the segment itself (within 0.2), so projections beyond the
         // ends are rejected; the nearest valid one across all candidates wins.
         if ((cp90dist < (iLineSnapRange / viewScale)) && (snappableLW.ptSegDist(cpnonSnappableLWns.x, cpnonSnappableLWns.y) / viewScaleSqrt) < 0.2f && (cp90dist < closestLineToEndDistance))
         {
            bestEndToLineTarget = new Point3f(cpnonSnappableLWns);
            bestSnapLineToEndILine = checkLine.getILine();
            closestLineToEndDistance = cp90dist;
         }
         
         //end to end with architectural walls is done below in another little section for architectural wall center line stuff.
         Point3f snappableLWEndPoint = new Point3f((float) snappableLW.getP1().getX(), (float) snappableLW.getP1().getY(), 0);
         // Both ends share closestEndToEndDistance, so the nearer end of the nearest candidate
         // wins.
         snappableLWEndPoint.z = movingPoint.z;

         float s1distance = snappableLWEndPoint.distance(movingPoint) / viewScaleSqrt;
         if (s1distance < (iLineSnapRange / viewScale) && s1distance < closestEndToEndDistance)
         {
            bestEndToEndTarget = new Point3f(snappableLWEndPoint);
            bestSnapEndToEndILine = checkLine.getILine();
            closestEndToEndDistance = s1distance;
         }
         
         // The same Point3f is reused for P2 after P1 has been copied into the target.
         snappableLWEndPoint.set((float) snappableLW.getP2().getX(), (float) snappableLW.getP2().getY(), 0);
         snappableLWEndPoint.z = movingPoint.z;

         float s2distance = snappableLWEndPoint.distance(movingPoint) / viewScaleSqrt;
         if (s2distance < (iLineSnapRange / viewScale) && s2distance < closestEndToEndDistance)
         {

            bestEndToEndTarget = new Point3f(snappableLWEndPoint);
            bestSnapEndToEndILine = checkLine.getILine();
            closestEndToEndDistance = s2distance;
         }
         
         //Doors being an extension of a wall.
         if (checkLine instanceof ArchWallSet && iLinePaintable instanceof BasicILine && ((BasicILine) iLinePaintable).likeToSnapToArchWallCenterPoints())
         {
            // These doorway and end points go through checkBestDistanceEndToEnd, which sets only
            // the target point and the distance, so the snapped line is recorded here.
            ArchWallSet aws = (ArchWallSet) checkLine;
            
            // Doorway and end points for this line's thickness are checked as end-to-end targets.
            // checkBestDistanceEndToEnd transforms each point in place into world space first.
            for (Point3f p3f : aws.getDoorwayAndStartEndPoints(((BasicILine) iLinePaintable).getThickness()))
            {
               // A drop in distance means this wall supplied the target, so the wall's ILine is
               // recorded as the end-to-end source.
               float previousEndToEndDistance = closestEndToEndDistance;
               closestEndToEndDistance = checkBestDistanceEndToEnd(aws, viewScale, closestEndToEndDistance, viewScaleSqrt, p3f);
               if (closestEndToEndDistance < previousEndToEndDistance)
                  bestSnapEndToEndILine = checkLine.getILine();
            }
         }
         
         // Corners are considered only while no end-to-line target exists, from this or any
         // earlier candidate, and their distance is not divided.
         if (corners != null  && bestEndToLineTarget == null) {
            //iterate snapping and see who is closer.
            for (Point3f p3f : corners) {
               float d3 = movingPoint.distance(p3f);
               if (d3 < closestEndToEndDistance && d3 < (iLineSnapRange / viewScale)) {
                  bestEndToEndTarget = new Point3f(p3f);
                  bestSnapEndToEndILine = checkLine.getILine();
                  closestEndToEndDistance = d3;
               }
            }
         }
         
         //in snap
         if (enable90Snap)
         {
            // The returned point is the foot of the perpendicular from the non-moving point onto
            // this candidate's infinite line.
            Point3f bestInSnapPoint = calc90DegreeInSnapPoint(checkLine.getILine());
            if (bestInSnapPoint != null) {
               // Make sure z is same
               bestInSnapPoint.z = sZ;
               // Make sure the projection is on the snappable line
               if (snappableLW.ptSegDist(bestInSnapPoint.x, bestInSnapPoint.y) < iLineSnapRange / viewScale) {
                  // The foot must lie within range of the segment and of the moving point; the
                  // nearest such point across candidates becomes the in-snap target.
                  closestDistance90test = bestInSnapPoint.distance(movingPoint) / viewScaleSqrt;
                  if (closestDistance90test < iLineSnapRange / viewScale && closestDistance90test < closestInSnapDistance) {
                     bestInSnapTarget = new Point3f(bestInSnapPoint);
                     bestSnapInSnapILine = checkLine.getILine(); // add both
                     // ILine and snappable
                     bestInSnapILine = checkLine; // ILine
                     closestInSnapDistance = closestDistance90test;
                  }
               }
            }
         }

         // Okay, time to do ILine to ILine specific stuff as well
         Point3f customSnap = null;
         // customSnap is the out-snap proposal for this candidate and stays null unless the
         // non-moving point lies on it.
         Object checkFlippedGenerator = null;
         // Out-snap needs the fixed end of this line to sit on the candidate within 0.02.
         if (snappableLW.ptSegDist(getNonMovingPoint().x, getNonMovingPoint().y) < 0.02f) 
         {
            Object unusedConstraint = null;
            float angle = 120f;
            // BasicILine paintables try a list of angles and keep the projection nearest the
            // moving point; other paintables use the 90-degree out snap.
            if (iLinePaintable instanceof BasicILine)
            {
               double[] snapConstraints;
               // A BasicILine candidate supplies its own allowed angles; any other candidate falls
               // back to every 15 degrees.
               if (checkLine instanceof BasicILine)
                  snapConstraints = ((BasicILine) checkLine).getSnapAngleConstraints((BasicILine) iLinePaintable, this.getNonMovingPoint());
               else 
               {
                  // every 15 degrees from 0 to 360
                  snapConstraints = new double[(360 / 15) + 1];
                  // Fills 25 entries, 0 through 360 in steps of 15, so 0 and 360 both appear.
                  int i = 0;
                  for (int j = 0; j <= 360; j += 15)
                  {
                     snapConstraints[i] = (float) Math.toRadians(j);
                     i++;
                  }
               }
               
               // The first non-null projection sets the starting distance; later angles replace it
               // only when they are nearer.
               for (int i = 0; i < snapConstraints.length; i++)
               {
                  float alpha = (float) snapConstraints[i];
                  if (customSnap != null)
                  {
                     Point3f arbitrarySnapPoint = calcArbitraryAngleOutSnapPoint(checkLine.getILine(), alpha);
                     if (arbitrarySnapPoint != null)
                     {
                        float cpdistB = arbitrarySnapPoint.distance(movingPoint) / viewScaleSqrt;
                        if (cpdistB < closestArbitraryDistance)
                        {
                           closestArbitraryDistance = cpdistB;
                           customSnap = arbitrarySnapPoint;
                        }
                     }
                  }
                  else
                  {
                     customSnap = calcArbitraryAngleOutSnapPoint(checkLine.getILine(), alpha);
                     if (customSnap != null) closestArbitraryDistance = customSnap.distance(movingPoint);
                  }
               }
               
            }
            else
            {
               // Gives the moving point shifted so the line leaves the candidate at 90 degrees;
               // see calc90DegreeOutSnapPoint.
               customSnap = calc90DegreeOutSnapPoint(checkLine.getILine());
               if (customSnap != null) closestArbitraryDistance = customSnap.distance(movingPoint) / viewScaleSqrt;
            }
            
         }
         
         //Out Snap Code
         if (customSnap != null && !skipOutSnap) 
         {
            // The out-snap must beat earlier out-snaps and be in range. skipOutSnap turns this
            // whole block off.
            closestArbitraryDistance = customSnap.distance(movingPoint) / viewScaleSqrt;
            if (closestArbitraryDistance < closestOutSnapDistance && closestArbitraryDistance < (iLineSnapRange / viewScale)) 
            {
               
               closestOutSnapDistance = closestArbitraryDistance;
               bestOutSnapILine = checkLine;
               bestSnapOutSnapILine = checkLine.getILine();
               // When the moving point is near a different line, the angled ray from the
               // non-moving point is cut with that line; if the cut point is in range it becomes
               // the target, so the end lands on both the angle and the neighbour.
               if (intersectILine != null && intersectILine != checkLine) 
               {
                  Point3f intersectionPoint = MathUtilities.getIntersectionPoint(intersectILine.getStartPoint3f(), intersectILine.getEndPoint3f(), getNonMovingPoint(), customSnap, true);
                  if (intersectionPoint != null)
                     intersectionPoint.z = sZ;
                  if (intersectionPoint != null && intersectionPoint.distance(movingPoint) < iLineSnapRange / viewScale)
                  {
                     bestOutSnapTarget = new Point3f(intersectionPoint);
                     isOutSnapping = true;
                     isInSnapping = false;
                  }
                  else
                  {
                     bestOutSnapTarget = new Point3f(customSnap);
                     isOutSnapping = true;
                     isInSnapping = false;
                  }
               }
               else
               {
                  bestOutSnapTarget = new Point3f(customSnap);
                  isOutSnapping = true;
                  isInSnapping = false;
               }
            }
         }
      }

      // closest stays Float.MAX_VALUE unless an end-to-end target exists, so out-snap and in-snap
      // then win without a distance contest.
      float closest = Float.MAX_VALUE;
      float closestInSnap = Float.MAX_VALUE;
      float closestOutSnapPreCheck = Float.MAX_VALUE;
      // Order of preference: end-to-line first, replaced by end-to-end, then out-snap if it is
      // nearer than the end-to-end target. The non-ILine pass and the in-snap may still override
      // after that.
      if (bestEndToLineTarget != null)
      {
         bestPointToSnapTo = new Point3f(bestEndToLineTarget);
         finalILineSnappedTo = bestSnapLineToEndILine;
         bestSnappedSnappableLine = finalILineSnappedTo.getSnappableILine();
      }
      // End-to-end always replaces end-to-line, whatever the two distances.
      if (bestEndToEndTarget != null)
      {
         closest = bestEndToEndTarget.distance(movingPoint);
         bestPointToSnapTo = new Point3f(bestEndToEndTarget);
         finalILineSnappedTo = bestSnapEndToEndILine;
         bestSnappedSnappableLine = finalILineSnappedTo.getSnappableILine();
      }
      if (bestOutSnapTarget != null)
      {
         closestOutSnapPreCheck = bestOutSnapTarget.distance(movingPoint);
         // maxQualityAcceptable is Float.MAX_VALUE, so only the comparison with the end-to-end
         // distance matters here.
         if (closestOutSnapPreCheck < closest && closestOutSnapPreCheck < maxQualityAcceptable)
         {
            bestPointToSnapTo = new Point3f(bestOutSnapTarget);
            finalILineSnappedTo = bestSnapOutSnapILine;
            bestSnappedSnappableLine = finalILineSnappedTo.getSnappableILine();
            isInSnapping = false;
         }
      }

      // get snap for non iline entities
      if (snapToNonILine)
         getSnapInfoForNonILineEntity(solution);
      
      // In-snap wins when no non-ILine snap happened and it is at least as close as the end-to-end
      // target, or whenever no end-to-end target exists.
      if (!snappedToNonILine && bestInSnapTarget != null && bestInSnapTarget.distance(movingPoint) <= closest)
      {
         //See if non-moving point is touching snapping ILine start or end.  In this case, we don't want to extend other lines
         if (this.getNonMovingPoint().distance(bestInSnapILine.getStartPoint3f()) < .2f || this.getNonMovingPoint().distance(bestInSnapILine.getEndPoint3f()) < .2f)
         {
            //do nothing
         }
         else
         {
            // If the in-snap target lies within range of one end of the snapped line, that end
            // will be moved to meet this line: TRUE for its P1 (start), FALSE for its P2 (end).
            java.awt.geom.Line2D cpLine = bestInSnapILine.getILine().getLineWorldSpace();
            if (cpLine.getP1().distance(bestInSnapTarget.x, bestInSnapTarget.y) < (iLineSnapRange / viewScale))
            {
               ilineAdjustment1 = true;
               snappableILineToExtend = bestInSnapILine.getSnappableToExtend();
            }
            else if (cpLine.getP2().distance(bestInSnapTarget.x, bestInSnapTarget.y) < (iLineSnapRange / viewScale))
            {
               ilineAdjustment1 = false;
               snappableILineToExtend = bestInSnapILine.getSnappableToExtend();
            }
            else 
               ilineAdjustment1 = null;
            
            // Skipped when the fixed end already touches an end of the in-snap line (within 0.2),
            // so the earlier choice stands and nothing is extended.
            bestPointToSnapTo = new Point3f(bestInSnapTarget);
            finalILineSnappedTo = bestSnapInSnapILine;
            bestSnappedSnappableLine = finalILineSnappedTo.getSnappableILine();
            isInSnapping = true;
            isOutSnapping = false;
         }
      }
   }
   
   /**
    * Tries to snap the moving point to a non iline entity.
    * 
    * @param solution
    */
   private void getSnapInfoForNonILineEntity(Solution solution)
   {
      // movingPoint is compared by identity with the endpoint fields, which holds because the
      // setters store the same object as the moving point.
      snappedToNonILine = false;
      
      // The start tries non-ILine snapping until it succeeds once during a drag, and the flag
      // records that success.
      if (movingPoint == startPoint && !firstPointSnappedNonILine)
         firstPointSnappedNonILine = tryBestSnapForNonILineSnap(solution);
    
      if (movingPoint == endPoint)
      {
         // If the start is attached to an entity, the end is locked to that entity's direction;
         // otherwise it snaps freely.
         if (!(firstPointSnappedNonILine && this.snappableNonILineEntity != null))
            tryBestSnapForNonILineSnap(solution);
         else
            angleLockEndPointForNonILineSnap();
      }
   }

   /**
    * Projects the moving point onto the ray from the non-moving point along the recorded snap
    * point's rotation vector (angle 0), and makes that the out-snap and overall snap point. It
    * needs snappableNonILineEntityPoint to have been set by an earlier search.
    */
   public void angleLockEndPointForNonILineSnap()
   {
      Point3f angleLockPoint = calcArbitraryAngleOutSnapPoint(snappableNonILineEntityPoint.getRotationVector(), 0);
      
      bestOutSnapTarget = new Point3f(angleLockPoint);
      bestPointToSnapTo = new Point3f(bestOutSnapTarget);
      isInSnapping = false;
   }

   public boolean tryBestSnapForNonILineSnap(Solution solution)
   {
      // The search also records the best entity and point in fields, which the angle lock reads
      // later.
      NonILineSnapPointInfo bestPt = findClosestSnapPointForNonILineEntity(solution, movingPoint);
      
      if (bestPt != null)
      {
         Point3f bestNonILineSnapPoint = bestPt.getPoint();
         if (bestNonILineSnapPoint != null)
         {
            bestPointToSnapTo = new Point3f(bestNonILineSnapPoint);
            snappedToNonILine = true;
            return true;
         }
      }
      return false;
   }

   /**
    * @param aws
    * @param viewScale
    * @param closestEndToEndDistance
    * @param viewScaleSqrt
    * @param p3f
    * @return the updated closest end to end distance
    */
   private float checkBestDistanceEndToEnd(ArchWallSet aws, float viewScale, float closestEndToEndDistance,
         float viewScaleSqrt, Point3f p3f)
   {
      // The point is moved into world space in place, so the caller's list entry is changed.
      aws.getEntWorldSpaceMatrix().transform(p3f);
      float df = p3f.distance(movingPoint)/ viewScaleSqrt;
      // Only the target point and the distance are updated here; the caller records the source
      // line.
      if (df < (iLineSnapRange / viewScale) && df < closestEndToEndDistance){
         bestEndToEndTarget = new Point3f(p3f);
         closestEndToEndDistance = df;
      }
      return closestEndToEndDistance;
   }

   /**
    * Collects the snappable ILines of the solution that can be snapped to.
    * 
    * @param solution
    */
   private void getAllIntersectingILinePaintables(Solution solution)
   {
      // Cleared first so lines from earlier passes never linger. Three kinds of children are
      // searched: SnapSetEntity, GeneralSnapSet, and any entity with a snappable collector aspect.
      // Every line added has its ILine refreshed from its paintable, so later geometry tests see
      // current endpoints.
      intersectingSnappableILines.clear();
      for (IceEntity ic : solution.getAspect(IceNodeAspect.class).getChildren())
      {
         if (ic instanceof SnapSetEntity)
         {
            SnapSetEntity sse = (SnapSetEntity)ic;
            
            // iLinePaintable must be set here; the line's own parent snap set is always searched,
            // other snap sets only when their bounds cross the line.
            EntityObject entObj = iLinePaintable.getParentEntity();
            // the parent snap set is always checked, others only if they intersect this line
            if ((entObj != null && entObj.equals(sse)) || sse.getRealBounds(0).intersectsLine(line))
            {
               // The paintable is excluded by identity, so the line does not snap to itself.
               Iterator<SnappableILine> itr = sse.getSnappableILineIterator();
               while (itr.hasNext())
               {
                  SnappableILine sILine = itr.next();
                  // cannot snap to yourself
                  if (sILine != iLinePaintable)
                  {
                     sILine.getILine().setFromILinePaintable();
                     intersectingSnappableILines.add(new SnappableILineSnappableWrapper(sILine));
                  }
               }
            }
         }
         else if (ic instanceof GeneralSnapSet)
         {
            // General snap sets are searched without any bounds test.
            GeneralSnapSet gss = (GeneralSnapSet) ic;
            Iterator<SnappableILine> itr = gss.getSnappableILineIterator();
            while (itr.hasNext())
            {
               SnappableILine sILine = itr.next();
               // cannot snap to yourself
               if (sILine != iLinePaintable)
               {
                  sILine.getILine().setFromILinePaintable();
                  intersectingSnappableILines.add(new SnappableILineSnappableWrapper(sILine));
               }
            }
         }
         else
         {
            
            IceSnappableCollectorAspect sCollector = ic.findAspect(IceSnappableCollectorAspect.class);
            if (sCollector != null)
            {
	            // Collector entities can give ILineSnappable items directly or SnappableILine
	            // items that need wrapping; both are refreshed before they are added.
	            for (IceEntity ieic : sCollector.getSnappableILines())
	               // First check for ILineSnappable, then check for SnappableILine
	               if (ieic != iLinePaintable)
	               if (ieic instanceof ILineSnappable)
	               {
	                  ILineSnappable sILine = (ILineSnappable)ieic;
	                  sILine.getILine().setFromILinePaintable();
	                  intersectingSnappableILines.add(sILine);
	               }
	               else if (ieic instanceof SnappableILine)
	               {
	                  ((SnappableILine) ieic).getILine().setFromILinePaintable();
	                  intersectingSnappableILines.add(new SnappableILineSnappableWrapper((SnappableILine)ieic));
	               }
            }
         }
      }
   }

   /**
    * Checks both lines for coplanar-edness, takes two lines(first one being this line) as
    * paramteter and calculates it using slopes as parameter.  Returns true if the slopes match.
    */
   public boolean twoLinesCoplanar(Line2D otherLine)
   {
      
      // Compares the absolute slopes of this line and otherLine within 0.2, so mirrored directions
      // count as matching. Example: slopes 1.0 and -1.1 give 1.0 and 1.1, which counts as a match.
      double m1x1 = line.getP1().getX();
      double m1y1 = line.getP1().getY();
      double m1x2 = line.getP2().getX();
      double m1y2 = line.getP2().getY();
      
      double m2x1 = otherLine.getP1().getX();
      double m2y1 = otherLine.getP1().getY();
      double m2x2 = otherLine.getP2().getX();
      double m2y2 = otherLine.getP2().getY();
         
      if (MathUtilities.isSameFloat((float)Math.abs((m1y2 - m1y1) / (m1x2 - m1x1)),
         (float)Math.abs((m2y2 - m2y1) / (m2x2 - m2x1)), 0.2f))
      {
         return true;
      }
      
      return false;
   }
   
   /**
    * Destroys the wall set's 2D rendering, then that of each descendant in breadth-first order.
    */
   public void killWallPainting(AbstractWallSet ws)
   {
      ws.destroy2D();
      Iterator iter2 = ws.getBreadthFirstEnumerationIterator();
      while (iter2.hasNext())
      {
        ((EntityObject) iter2.next()).destroy2D();
      }
   }

	public Point3f calc90DegreeInSnapPoint(ILine ln)
	{
      Point3f bestPointInSnap = null;
		
		Point3f nonMp = calculateNonMovingPoint();
	
		if (nonMp != null)
		{
			// Foot of the perpendicular from the non-moving point onto ln's infinite world line;
			// the in-snap checks whether it lies on the segment.
			bestPointInSnap = MathUtilities.calculatePointNormalProjection(ln.getLineWorldSpace(), nonMp.x, nonMp.y);
		}
		
		return bestPointInSnap;
	}

   public Point3f calc90DegreeOutSnapPoint(ILine iLine)
   {
      Point3f bestPointOut = null;

      Point3f mpPnt = getMovingPoint();
      Point3f nMpPnt = calculateNonMovingPoint();

      if (mpPnt != null && nMpPnt != null)
      {
         // The moving point is first projected onto iLine.
         Point3f projectionPunct = MathUtilities.calculatePointNormalProjection(iLine.getLineWorldSpace(), mpPnt.x, mpPnt.y);

         // The threshold is the snap range multiplied by the viewScale field, unlike the helpers
         // that divide by it.
         if (nMpPnt.distance(projectionPunct) < (iLineSnapRange * viewScale))
         {
            // Shifts the moving point back by the gap between the projection and the fixed end.
            // Example: iLine along the x axis, fixed end (5,0), moving (8,4): projection (8,0),
            // gap (3,0), result (5,4), which is straight above the fixed end, so the line is
            // perpendicular. z is set to 0.
            Point3f arb = new Point3f(projectionPunct.x - nMpPnt.x, projectionPunct.y - nMpPnt.y, 0);
            bestPointOut = new Point3f(mpPnt.x - arb.x, mpPnt.y - arb.y, 0);
         }
      }
      return bestPointOut;
   }
	

   /**
    * Returns the world space point of this line that is not the moving point.
    * @return
    */
	public Point3f calculateNonMovingPoint() 
	{
		// Unlike getNonMovingPoint this compares positions within 0.001, not object identity. When
		// the moving point matches the start it returns the end; in every other case, including a
		// moving point on neither end, it returns the start.
		Point3f nonMovingstartPtWS = convertPointToWorldSpace(startPoint);
		Point3f nonMovingendPtWS = convertPointToWorldSpace(endPoint);

		Point3f nonMp = null;
		if (MathUtilities.isSamePoint(movingPoint, nonMovingstartPtWS, 0.001f))
			nonMp = nonMovingendPtWS;
		else
			nonMp = nonMovingstartPtWS;
		return nonMp;
	}

   /**
    * Note that the WAY the line goes out from the snappable must be maintained for this function
    * to work.
    * @param ilnn
    * @param angle
    * @return
    */
   public Point3f calcArbitraryAngleOutSnapPoint(ILine ilnn, float angle)
   {
      // Returns null only when movingPoint is null; otherwise MathUtilities works out the snap
      // point from the non-moving point, the angle and ilnn's world line.
      Point3f closestOutSnapP = null;
      Point3f atMovingPoint = null;
      
      Point3f nmp = calculateNonMovingPoint();

      if (movingPoint != null && nmp != null) 
         {
            atMovingPoint = MathUtilities.calculatePointNormalProjectionOnSecondLine(ilnn.getLineWorldSpace(), nmp, angle, movingPoint);
            float cpdistB = movingPoint.distance(atMovingPoint);
            closestOutSnapP = atMovingPoint;
         }
      return closestOutSnapP;
   }
   
   /**
    * Projects the moving point onto the ray from the non moving point along the rotated orientation vector.
    * @param orientationVector
    * @param angle
    * @return
    */
   public Point3f calcArbitraryAngleOutSnapPoint(Vector3f orientationVector, float angle)
   {
      // Same null rule as the ILine overload: no moving point gives null.
      Point3f closestOutSnapP = null;
      Point3f ptRotated = null;
      
      Point3f nmp = calculateNonMovingPoint();

      if (movingPoint != null && nmp != null)
      {
         // The given direction is turned by angle before use.
         MathUtilities.rotateVector(orientationVector, angle);
         // A point SNAP_AID_LINE_LENGTH along that direction from the fixed end defines the guide
         // ray.
         ptRotated = MathUtilities.getPointAlongVector(SNAP_AID_LINE_LENGTH, nmp, orientationVector);
         // The result is the moving point projected onto the line through the fixed end and that
         // far point.
         ptRotated = MathUtilities.calculatePointNormalProjection3D(nmp, ptRotated, movingPoint);
         closestOutSnapP = ptRotated;
      }
      return closestOutSnapP;
   }

	/**
	 * Compares the absolute rotation, in radians, with rotDegrees taken in the same units, within
	 * f. The sign is ignored, so -1.57 matches 1.57. A rotation within f of zero counts as a match
	 * for any rotDegrees.
	 */
	public boolean isSameRotation(float rotDegrees, float f)
	{
		boolean isSame = true;
		
		if (Math.abs(rotation) > f)
		{
			if (Math.abs(Math.abs(rotation) - rotDegrees) > f)
				isSame = false;
		}
		return isSame;
	}
	
    /**
	 * Returns true if this is the "drag" start point, given a 2D point in world space
	 * @param start
	 * @return
	 */
	public boolean isDragStartPoint(Point3f start)
	{
		// The probe's z is replaced with the endpoint's own z, so only the x-y distance counts;
		// its square is compared with dragTolerance, so 25 means within 5 units.
		Point3f ptWS = convertPointToWorldSpace(startPoint);
		return ptWS.distanceSquared(new Point3f(start.x, start.y, ptWS.z)) < dragTolerance;
	}

    /**
	 * Returns true if this is the "drag" end point, given a 2D point in world space
	 * @param end
	 * @return
	 */
	public boolean isDragEndPoint(Point3f end)
	{
		Point3f ptWS = convertPointToWorldSpace(endPoint);
		return ptWS.distanceSquared(new Point3f(end.x, end.y, ptWS.z)) < dragTolerance;
	}
	
	/**
	 * The end is set last, so it becomes the moving point.
	 */
	public void resetLine()
	{
		setStartPoint(0, 0, 0);
		setEndPoint(0, 0, 0);
	}

   public void setFromILinePaintable()
   {
      if (iLinePaintable != null)
      {
         // End first and start second, so the start is the moving point afterwards; each setter
         // also reruns calculate.
         setEndPoint(iLinePaintable.getEndPoint3f());
         setStartPoint(iLinePaintable.getStartPoint3f());
      }
   }
	
	/**
	 * Both add helpers go through the setters, so the moved end becomes the moving point and the
	 * geometry is recalculated.
	 */
	public void addToEndPoint(Point3f addEnd)
	{
		setEndPoint(MathUtilities.point3fAdd(endPoint, addEnd));
	}
	
	public void addToStartPoint(Point3f addEnd)
	{
		setStartPoint(MathUtilities.point3fAdd(startPoint, addEnd));
	}
	
	/**
	 * Return the end point
	 * @return
	 */
	public Point3f getEndPoint()
	{
      // While aid line A or B is active this returns C's world-space end, so callers always get
      // the centre line. With C active it returns the field itself, and changing that bypasses
      // calculate.
      if (activeLine == AID_C) return endPoint;
      else return aidCEndPointWS;
	}
	
		/**
		 * Called to set the end point
		 * 
		 * @param endMp
		 *            A Point3f
		 */
	public void setEndPoint(Point3f endMp)
	{
		// Copied, so later changes to the caller's point do not move the line; the new object then
		// becomes the moving point.
		endPoint = new Point3f(endMp);
		line.x2 = endMp.x;
		line.y2 = endMp.y;
		updateWhenStartOrEndChanges(endPoint);
	}

	public void setEndPoint(float x, float y, float z)
	{
		setEndPoint(new Point3f(x, y, z));
	}
   
   /**
    * Changes the point in place without updating the 2D line, rotation, length, matrix or aid
    * lines; the next setter or calculate brings them back in line. If this point is the moving
    * point, that changes too.
    */
   public void setStartPointNoCalculate(float x, float y, float z)
   {
      startPoint.set(x, y ,z);
   }
   
   public void setEndPointNoCalculate(float x, float y, float z)
   {
      endPoint.set(x, y ,z);
   }
	
		/**
		 * Return the start point
		 * 
		 * @return A Point3f
		 */
	public Point3f getStartPoint()
	{
      // Same rule as getEndPoint: C's world-space start when another aid line is active.
      if (activeLine == AID_C) return startPoint;
      else return aidCStartPointWS;
	}

   /**
    * Called to set the start point; the new point also becomes the moving point.
    */
	public void setStartPoint(Point3f startMp)
	{
		// Copies the point and updates the 2D line, like setEndPoint; this end becomes the moving
		// point.
		startPoint = new Point3f(startMp);
		line.x1 = startMp.x;
		line.y1 = startMp.y;
		updateWhenStartOrEndChanges(startPoint);
	}

	public void updateWhenStartOrEndChanges(Point3f startEndPoint)
	{
		// The moving point is set before calculate, and the 3D line is updated afterwards, so
		// observers of both see the new geometry.
		setMovingPoint(convertPointToWorldSpace(startEndPoint));
		calculate();
      update3DLine();
	}
	
	public void setStartPoint(float x, float y, float z)
	{
		setStartPoint(new Point3f(x, y, z));
	}
	
	public void setMovingPoint(Point3f mp)
	{
		movingPoint = mp;
	}
	
	public Point3f getMovingPoint()
	{
		return movingPoint;
	}
	
	public Point3f getNonMovingPoint()
	{
		// Identity test: a moving point that is a copy of the start, not the start object itself,
		// makes this return the start. The result is in local space.
		if (movingPoint == startPoint)
			return endPoint;
		else
			return startPoint;
	}
   
   @Override
   public Object clone()
   {
      // Builds a fresh ILine and copies the shared settings onto it through buildClone.
      return buildClone(new ILine());
   }

   public ILine buildClone(ILine baseL)
   {
      // Going through the setters means the end is the moving point in the copy. Active line,
      // side, paintable and snappable line are not copied.
      baseL.setStartPoint(startPoint.x, startPoint.y, startPoint.z);
      baseL.setEndPoint(endPoint.x, endPoint.y, endPoint.z);
      // The offsets array is shared, not copied. Aid lines in the copy were computed before these
      // offsets were set, so they only become correct on its next calculate, which
      // createAdjustmentILine triggers through setActiveLine.
      baseL.currentDrawableOffset = currentDrawableOffset;
      baseL.drawingOffsets = drawingOffsets;
      baseL.useABC = useABC;
      baseL.snapToNonILine = snapToNonILine;
      return baseL;
   }

   public Line2D.Float getLine()
   {
      return line;
   }
   
   /**
    * A new Line2D on every call, built from the world-space endpoints.
    */
   public Line2D.Float getLineWorldSpace()
   {
      Point3f world = convertPointToWorldSpace(startPoint);
      Point3f world2 = convertPointToWorldSpace(endPoint);
      return new Line2D.Float(world.x, world.y, world2.x, world2.y);
   }

   /**
    * 
    * @return the length of the line
    */
   public float getLength()
   {
      return length;
   }

   
   /**
    * Text description of line
    */
   @Override
   public String toString()
   {
      return "ILine: (" + line.x1 + ", " + line.y1 + "), ( " + line.x2 + "," + line.y2 + ")";
   }

   public ILinePaintable getILinePaintable()
   {
      return iLinePaintable;
   }

   /**
    * Takes the offsets, current offset and side-switching ability from the paintable's drawable
    * aspect. Without offsets, snappable paintables other than FixedWall get half their Y dimension
    * on each side; others get zero. Example: a Y dimension of 24 gives 12 and 12. calculate is not
    * run, so the aid lines change on the next recalculation.
    */
   public void setILinePaintable(ILinePaintable linePaintable)
   {
         iLinePaintable = linePaintable;
         final ILineDrawableAspect drawableAspect = iLinePaintable.findAspect(ILineDrawableAspect.class);
         if (drawableAspect != null){
            drawingOffsets = drawableAspect.getDrawableOffsets();
            setCurrentDrawingOffset(drawableAspect.getCurrentDrawableOffset());
            supportsSideSwitching = drawableAspect.canSideSwitch();
         }
         if (drawingOffsets == null){
            if (iLinePaintable instanceof SnappableILine && !(iLinePaintable instanceof FixedWall)){
               // Snappable paintables here must also be TransformableEntity for this cast.
               float offset = ((TransformableEntity) iLinePaintable).getYDimension()  / 2;
               drawingOffsets = new DrawingSideOffset[] { new DrawingSideOffset(offset, offset) };
            }
            else {
               drawingOffsets = new DrawingSideOffset[] { new DrawingSideOffset(0d, 0d) };
            }
            // The fallback also replaces any current offset the aspect gave, keeping current and
            // list consistent.
            setCurrentDrawingOffset(drawingOffsets[0]);
         }
   }

   public SnappableILine getSnappableILine()
   {
      return snappableILine;
   }
   
   public void setSnappableILine(SnappableILine sl)
   {
      snappableILine = sl;
   }

   public float getRotation()
   {
      return rotation;
   }

   
   /**
    * Uses getNonMovingPoint, so the result depends on which end is the moving point.
    */
   public float getRotationNonMovingToMoving()
   {
      return MathUtilities.calculateRotation(getNonMovingPoint(), getMovingPoint());
   }
   
   public void setRotation(float r)
   {
      rotation = r; 
   }

   public boolean isSnapping()
   {
      return snapping;
   }

   public void setSnapping(boolean snp)
   {
      snapping = snp;
   }

    /**
     * Created on first use so callers can fill it in.
     */
    public Point3f getOldPoint()
   {
   	if(oldPoint == null)
   		oldPoint = new Point3f();
      return oldPoint;
   }
   
   public void setOldRotation()
   {
   	oldRotation = rotation;
   }
   
   public float getOldRotation()
   {
   	return oldRotation;
   }
   
   public void resetOldRotation()
   {
   	oldRotation = 0f;
   }
	
	public boolean isVisible()
	{
		return visible;
	}
	
	public void setVisible(boolean b)
	{
		visible = b;
	}

   public boolean isMeasureTool()
   {
      return isMeasureTool;
   }
   
   public void setMeasureTool(boolean isMeasureTool)
   {
      this.isMeasureTool = isMeasureTool;
   }

   /**
    * 
    * @param movingPointD
    * @param parentFrame
    * @param isNewly
    * @return boolean indicating that the rotation was not changed.
    */
   public boolean confirm(Point3f movingPointD, JFrame parentFrame, boolean isNewly)
   {
   	// Opens a dialog with the current rotation and length, then rebuilds one end from what the
   	// user confirms. A newly drawn line keeps its end and rebuilds the start; an existing line
   	// keeps its start and rebuilds the end. It returns true only when no rotation was entered,
   	// even if the length changed.
   	ILine oLine = this;
      boolean nothingHappened = true;
      
      float rotInRad = MathUtilities.calculateRotation(oLine.getStartPoint(), oLine.getEndPoint());
    
      // For a newly drawn line the shown angle is turned by pi. Example: a start-to-end rotation
      // of 0 is normalised from -pi and shown as 180.
      String rotString = isNewly ? MathUtilities.round((float) Math.toDegrees(MathUtilities.normalizeRotation(rotInRad-(float)Math.PI)),2) +"" : MathUtilities.round((float) Math.toDegrees(MathUtilities.normalizeRotation(rotInRad)),2) + "";
      int userPrecision = MeasurementUtility.getCurrentPrecisionSetting();
      // The length is formatted at full precision for editing, and the user's precision is
      // restored right after.
      MeasurementUtility.setMaxPrecision();
      String lengthString = MeasurementUtility.parseUnitToString(MathUtilities.calculateLength(oLine.getStartPoint(), oLine
            .getEndPoint()));
      MeasurementUtility.setCurrentPrecisionSetting(userPrecision); 
   
      if (parentFrame == null)
         parentFrame = new JFrame();
      
      // The paintable must be a TypeableEntity; its min and max dimensions are passed to the
      // dialog.
      float minLength = ((TypeableEntity) oLine.getILinePaintable()).getMinDimension();
      float maxLength = ((TypeableEntity) oLine.getILinePaintable()).getMaxDimension();

      
      ConfirmILineDialog dialog = new ConfirmILineDialog(parentFrame, rotString, lengthString, minLength, maxLength, rotInRad, isNewly);
      
      String checkedLengthEdit = dialog.getValidatedLength();
      String checkedRot = dialog.getValidatedRotation();
     
      
      // A null result means the user left the length unchanged.
      if (checkedLengthEdit != null) 
      {
         // The entered text is parsed and converted from display units back to internal units.
         double secondLength = MeasurementUtility.invertUnit(MeasurementUtility.parseUnitToDouble(checkedLengthEdit)); 
         if (isNewly)
         {
            double rotDrawable = MathUtilities.calculateRotation(oLine.getEndPoint(), oLine.getStartPoint());
            // With aid A or B active the new start is measured from that aid line's far end, so
            // the entered length applies to the active aid line.
            if (getActiveLine() == AID_A)
               oLine.setStartPoint(MathUtilities.calculateNextPoint(
                     (float)rotDrawable, (float)secondLength, aidAEndPointWS));
            else if (getActiveLine() == AID_B)
               oLine.setStartPoint(MathUtilities.calculateNextPoint(
                     (float)rotDrawable, (float)secondLength, aidBEndPointWS));
            else
               oLine.setStartPoint(MathUtilities.calculateNextPoint(
                     (float)rotDrawable, (float)secondLength,
                           oLine.getEndPoint()));
         }
         else
         {
            // For an existing line the new end is measured from the start, or from the active aid
            // line's start.
            double rotDrawable = MathUtilities.calculateRotation(oLine.getStartPoint(), oLine.getEndPoint());
            if (getActiveLine() == AID_A)
               oLine.setEndPoint(MathUtilities.calculateNextPoint(
                     (float)rotDrawable, (float)secondLength, aidAStartPointWS));
            else if (getActiveLine() == AID_B)
               oLine.setEndPoint(MathUtilities.calculateNextPoint(
                     (float)rotDrawable, (float)secondLength, aidBStartPointWS));
            else
               oLine.setEndPoint(MathUtilities.calculateNextPoint(
                     (float)rotDrawable, (float)secondLength,
                           oLine.getStartPoint()));
         }
         setOldRotation();
      }
      
      if (checkedRot != null) 
      {
         // The field is set directly so the lines below can read the new angle. calculate keeps it
         // unless the rebuilt line differs by more than 0.0001 rad, and it is then normalised.
         rotation = (float)Math.toRadians(Float.parseFloat(checkedRot));
         
         if (isNewly)
            oLine.setStartPoint(MathUtilities.calculateNextPoint(
               oLine.rotation, getLength(),
                     oLine.getEndPoint()));
         else
         {
            if (getActiveLine() == AID_A)
               oLine.setEndPoint(MathUtilities.calculateNextPoint(
                     oLine.rotation, getLength(), aidAStartPointWS));
            else if (getActiveLine() == AID_B)
               oLine.setEndPoint(MathUtilities.calculateNextPoint(
                     oLine.rotation, getLength(), aidBStartPointWS));
            else
               oLine.setEndPoint(MathUtilities.calculateNextPoint(
                     oLine.rotation, getLength(),
                     oLine.getStartPoint()));
         }
         
         // Stored normalised, whatever range the dialog returned.
         setRotation(MathUtilities.normalizeRotation(rotation));
         nothingHappened = false;
      }
      return nothingHappened;
   }

   public float getDragTolerance()
   {
      return dragTolerance;
   }

   public void setDragTolerance(float dragTolerance)
   {
      this.dragTolerance = dragTolerance;
   }

   public Matrix4f getWorldSpaceMatrix()
   {
      return worldSpaceMtrx;
   }

   public void setActiveLine(int i)
   {
      // Java % maps 4 to 1 (AID_B); negative values stay negative, such as -1, which calculateABC
      // handles like AID_C.
      activeLine = i % 3;
      // Without ABC mode only the centre line can be active.
      if (!useABC)
         activeLine = AID_C;
      calculate();
   }
   
   public int getActiveLine()
   {
      return activeLine;
   }
   
   /**
    * Steps A to B to C and back to A, then recalculates the aid lines.
    */
   public void cycleNextActiveLine()
   {
      if (useABC)
      {
         activeLine++;
         if (activeLine > AID_C)
            activeLine = AID_A;
      }
      else
         activeLine = AID_C;
      calculate();
   }
   
   /**
    * Steps C to B to A and back to C.
    */
   public void cyclePreviousActiveLine()
   {
      if (useABC)
      {
         activeLine--;
         if (activeLine < AID_A)
            activeLine = AID_C;
      }
      else
         activeLine = AID_C;
      calculate();
   }
   
   /**
    * Moves to the offset after the current one, wrapping to the first; an offset not in the list
    * also leads to the first. Example with three offsets: current index 2 gives 3, which wraps to
    * 0.
    */
   public void cycleActiveLineThickness()
   {
      if (drawingOffsets != null && currentDrawableOffset != null)
      {
         int startPlace = 0;
         
         // No break, so if equal offsets repeat, the last match decides.
         for (int i = 0; i < drawingOffsets.length; i++)
            if (drawingOffsets[i].equals(currentDrawableOffset))
               startPlace=i+1;
         
         if (startPlace == drawingOffsets.length)
            startPlace = 0;
         
         setCurrentDrawingOffset(drawingOffsets[startPlace]);
         
         calculate();
      }
   }
   
   /**
    * Does nothing unless the paintable allows side switching; recalculating then mirrors the aid
    * lines to the other side.
    */
   public void cycleActiveLineSide()
   {
      if (supportsSideSwitching)
      {
         sideA = !sideA;
         calculate();
      }
   }
   
   /**
    * nums is [minX, minY, maxX, maxY] and is widened in place by both local endpoints; the caller
    * seeds it, typically with extreme values.
    */
   public float[] getExtremePoints(float[] nums)
   {
      {
         if (startPoint.y < nums[1]) nums[1] = startPoint.y;
         if (startPoint.x < nums[0]) nums[0] = startPoint.x;
         if (startPoint.y > nums[3]) nums[3] = startPoint.y;
         if (startPoint.x > nums[2]) nums[2] = startPoint.x;
         
         if (endPoint.y < nums[1]) nums[1] = endPoint.y;
         if (endPoint.x < nums[0]) nums[0] = endPoint.x;
         if (endPoint.y > nums[3]) nums[3] = endPoint.y;
         if (endPoint.x > nums[2]) nums[2] = endPoint.x;   
      }
      return nums;
   }
   
   /**
    * Does not recalculate or reset activeLine; setActiveLine and the cycle methods apply the flag.
    */
   public void setUseABC(boolean b)
   {
      useABC = b;
   }

   /**
    * The points are not transformed here, so the rectangle must be in the same coordinates as
    * getStartPoint and getEndPoint.
    */
   public boolean isInView(Rectangle2D.Float screenRectangle2D)
   {
      Point3f start = getStartPoint();
      Point3f end = getEndPoint();
      return screenRectangle2D.intersectsLine(start.x, start.y, end.x, end.y);
   }

   /**
    * Example: a length of 5 at a view scale of 1.2 gives 6 on screen, under 7.5, so the line
    * counts as too small.
    */
   public boolean isTooSmall(Transform3D viewTransform2D)
   {
      return (getStartPoint().distance(getEndPoint()) * (float)viewTransform2D.getScale() < 7.5);
   }
   
   /**
    * Nearest candidate in intersectingSnappableILines, so it relies on a prior collection pass.
    */
   public ILineSnappable findClosestILine(Point3f pt)
   {
      float closestDistance = Float.MAX_VALUE;
      ILineSnappable bestLine = null;

      for (ILineSnappable sILine : intersectingSnappableILines)
      {
         float sD = (float) sILine.getILine().getLineWorldSpace().ptSegDist(pt.x, pt.y);
         // Uses the unscaled snap range, unlike the scaled helpers.
         if (sD < ILine.iLineSnapRange && sD < closestDistance)
         {
            bestLine = sILine;
            closestDistance = sD;
         }
         
      }

      return bestLine;
   }

   /**
    * Searches only when the paintable is a NonILineSnappableILine. A point qualifies when its snap
    * key matches, its width matches within 0.001 (unless different widths are allowed) and, if it
    * asks, its height matches. The nearest qualifying point within the unscaled snap range wins
    * and is stored in the snappable fields.
    */
   public NonILineSnapPointInfo findClosestSnapPointForNonILineEntity(Solution solution, Point3f pt)
   {
      List list = getAllNonILineSnappableEntities(solution);
      float closestDistance = Float.MAX_VALUE;
      NonILineEntitySnappable best = null;
      NonILineSnapPointInfo bestPt = null;
      
      if (iLinePaintable != null && iLinePaintable instanceof NonILineSnappableILine)
      {
         NonILineSnappableILine nISig = (NonILineSnappableILine) iLinePaintable;
         double currentILineWidth = nISig.getILineWidth();
         // The current drawing offset overrides the paintable's own width with side A plus side B.
         // Example: offsets of 12 and 12 require a snap point width of 24.
         DrawingSideOffset dso = getDrawableOffset();
            if (dso != null)
               currentILineWidth = dso.getSideAOffset() + dso.getSideBOffset();
         for (Iterator iterator = list.iterator(); iterator.hasNext();)
         {
            NonILineEntitySnappable nILineEntitySnappable = (NonILineEntitySnappable) iterator.next();

            for (NonILineSnapPointInfo tmp : nILineEntitySnappable.getSnapPointList())
            {
               NonILineSnapPointInfo pInfo = tmp;
               if (pInfo.getSnapKey().equals(nISig.getSnapKey()) 
                     && (MathUtilities.isSameDouble(currentILineWidth, pInfo.getILineWidth(), 0.001f) || this.canSnapWithEntitiesOfDifferentWidths))
               {
                  float currentILineHeight = nISig.getILineHeight();
                  // In effect, a point that asks for a height check is skipped when the heights
                  // differ by 0.001 or more.
                  if (pInfo.checkILineHeight() && !(pInfo.checkILineHeight()
                        && MathUtilities.isSameFloat(currentILineHeight, pInfo.getILineHeight(), 0.001f)))
                     continue;
                  float distance = Float.MAX_VALUE;
                  // A point chooses between a full 3D distance and an x-y distance with z set to
                  // zero on copies.
                  if (pInfo.isDistanceCheck3D())
                  {
                     distance = pInfo.getPoint().distance(pt);
                  }
                  else
                  {
                     //Use only X, Y distance
                     Point3f pInfoOriginal = new Point3f(pInfo.getPoint());
                     Point3f ptOriginal = new Point3f(pt);
                     pInfoOriginal.z = 0.f;
                     ptOriginal.z = 0.f;
                     
                     distance = pInfoOriginal.distance(ptOriginal);
                  }

                  if (distance < ILine.iLineSnapRange && distance < closestDistance)
                  {
                     best = nILineEntitySnappable;
                     bestPt = pInfo;
                     closestDistance = distance;
                  }
                     
               }
            }
         }
         // Written only when the paintable qualifies; otherwise the previous entity and point
         // stay.
         snappableNonILineEntity = best;
         snappableNonILineEntityPoint = bestPt;
      }
      return bestPt;
   }
   
   /**
    * Allows snapping to non iline entities of a different width.
    * 
    * @param b
    */
   public void setCanBeDifferentWidthsForSnapping(boolean b)
   {
      canSnapWithEntitiesOfDifferentWidths = b;
   }
   
   /**
    * Only direct children of GeneralSnapSet entities are collected.
    */
   private List<NonILineEntitySnappable> getAllNonILineSnappableEntities(Solution solution)
   {
      List list = new ArrayList();
      
      for (IceEntity ent: solution.getAspect(IceNodeAspect.class).getChildren())
      {
         if (ent instanceof GeneralSnapSet)
         {
            GeneralSnapSet snapSet = (GeneralSnapSet)ent;
            for (Iterator iterator = snapSet.getChildren(); iterator.hasNext();)
            {
               EntityObject snapObj = (EntityObject) iterator.next();
               if (snapObj instanceof NonILineEntitySnappable)
               {
                  list.add((NonILineEntitySnappable)snapObj);
               }
            }
         }
      }
      return list;
   }

   /**
    * Whether standard size snapping is used.
    * 
    * @return
    */
   private boolean shouldUseStandardSizes()
   {
       // Returns false, so calculateSnap never takes its standard-size branch.
       return false;
         }


   /**
    * Picks the angle that brings this line's rotation to the nearest of 0, +/-90 or 180 degrees
    * when it is within 30 degrees of it, and zero otherwise. It then turns fixed about moving by
    * that angle; fixed is changed in place and returned. Example: a rotation of 80 degrees gives
    * diff = 10 degrees. Note the argument order: moving is the pivot.
    */
   public Point3f calculateOrthoRotated(Point3f moving, Point3f fixed)
   {

      float diff = 0.0f;

      float ang30 = (float) Math.PI / 6f;
      float ang90 = (float) Math.PI / 2f;

      // Bands around 0 and around +/-180 come first, then the four 30-degree bands on either side
      // of +/-90.
      if (Math.abs(rotation) < ang30)
         diff = -rotation;
      else if (Math.abs(rotation)> Math.PI - ang30)
         diff = (float) Math.PI - rotation;

      else if (rotation > ang90 && rotation < ang90 + ang30)
         diff = -(rotation - ang90);
      else if (rotation < ang90 && rotation > ang90 - ang30)
         diff =  (ang90 - rotation);
      else if (rotation > -ang90 && rotation < -ang90 + ang30)
         diff =  -(ang90) -rotation;
      else if (rotation < -ang90 && rotation > -ang90 - ang30)
         diff = -(rotation + ang90);

      Point3f rotPoint = rotatePointWS(moving, fixed, diff);

      return rotPoint;
   }

   /**
    * Turns movingPoint about staticPoint around the z axis by angle. The argument is changed in
    * place and returned, so callers pass copies to protect their own points.
    */
   public Point3f rotatePointWS(Point3f staticPoint, Point3f movingPoint, float angle)
   {
      Matrix4f m4f = new Matrix4f();
      movingPoint.sub(staticPoint);
      m4f.rotZ(angle);
      m4f.transform(movingPoint);

      movingPoint.add(staticPoint);
      return movingPoint;
   }
   
   public void draw3D(Group worldGroup, int worldSpaceToZUnits3D)
   {
      // Removes the previous 3D objects first so that repeated calls do not stack copies.
      if (line3D != null)
         destroy3D();
      
      // Nothing is built while the 3D view hides ILines; the two grips are created for the start
      // (true) and the end (false).
      if (ControlView3D.showingILines){
         line3D = new ILine3D(
            startPoint, endPoint, new Colorf(0.0f, 0.55f, 1.0f));
            
         startPtController = new Spherical3DController(iLinePaintable, true);
         endPtController = new Spherical3DController(iLinePaintable, false);
         worldGroup.addChild(line3D);
         startPtController.setWorldLocation(startPoint);
         endPtController.setWorldLocation(endPoint);
         
         Utility3D.traverseSetPickable(startPtController);
         Utility3D.setBranchPickable(startPtController);
         
         Utility3D.traverseSetPickable(endPtController);
         Utility3D.setBranchPickable(endPtController);

         worldGroup.addChild(startPtController);
         worldGroup.addChild(endPtController);
      }
   }

   /**
    * Builds its objects fresh on every call without storing them, so destroy3D and update3DLine do
    * not reach them.
    */
   public void draw3DForProxyEntity(Group worldGroup, int worldSpaceToZUnits3D)
   {
      if (ControlView3D.showingILines){
         ILine3D line3D2 = new ILine3D(
            startPoint, endPoint, new Colorf(0.0f, 0.55f, 1.0f));
            
         Spherical3DController startController = new Spherical3DController(iLinePaintable, true);
         Spherical3DController endController = new Spherical3DController(iLinePaintable, false);
         worldGroup.addChild(line3D2);
         startController.setWorldLocation(startPoint);
         endController.setWorldLocation(endPoint);
         
         Utility3D.traverseSetPickable(startController);
         Utility3D.setBranchPickable(startController);
         
         Utility3D.traverseSetPickable(endController);
         Utility3D.setBranchPickable(endController);

         worldGroup.addChild(startController);
         worldGroup.addChild(endController);
      }
   }
   
   public void destroy3D()
   {
      // All three objects are created together in draw3D, so line3D alone decides whether anything
      // needs removing.
      if (line3D != null){
         line3D.removeFromParentGroup();
         startPtController.removeFromParentGroup();
         endPtController.removeFromParentGroup();
         line3D = null;
         startPtController = null;
         endPtController = null;
      }
   }
   
   public void update3DLine()
   {
      // Each object is checked on its own before it is moved to the current endpoints.
      if (line3D != null)
         line3D.update(startPoint, endPoint);
      if (startPtController != null)
         startPtController.setWorldLocation(startPoint);
      if (endPtController != null)
         endPtController.setWorldLocation(endPoint);
   }
   
   /**
    * Whether the line is currently being moved.
    */
   public boolean isMoving()
   {
      return moving;
   }

   public void setMoving(boolean moving)
   {
      this.moving = moving;
   }

   /**
    * Clears the drag start angle so the next drag records a new one.
    */
   public void clearFlipFlag() {
      this.dragStartAngle = null;
   }

   /**
    * No-op here; since isFlipped returns false, the drag updates always set the end that matches
    * the grip.
    */
   public void flip()
   {
      //do nothing
   }
   
   public boolean isFlipped() {
      return false;
   }

   /**
    * Drag snapping - used to know which grip we are on (start or end)
    */
   public void setStartGrip(boolean isStart)
   {
      isStartGrip = isStart;
   }
   
   public boolean isStartGrip()
   {
      return isStartGrip;
   }

   public ILine getMergedToILine()
   {
      // Null unless the paintable is an ILineInterface whose merge target is also an
      // ILinePaintable.
      ILine ret = null;
      ILinePaintable linePaintable = getILinePaintable();
      if (linePaintable instanceof ILineInterface)
      {
         Object obj = ((ILineInterface)linePaintable).getMergedToILine();
         if (obj instanceof ILinePaintable) ret = ((ILinePaintable)obj).getILine();
      }
      return ret;
   }

   /**
    * True if this is from the start point
    * 
    * @return
    */
   public boolean previewFromStart()
   {
      // Always true here.
      return true;
   }

   
   
   private boolean isExtendOrTrimOtherILines(){
         // Extend/trim previews apply only while aid line A or B is active.
         return (getActiveLine() != AID_C);
   }
   
   private void hackExtendOrTrimOtherILines(Solution solution)
   {
      // For an arch wall set drawn on A or B, each arch wall set in the solution is asked for the
      // line it would extend or trim to, and the non-null results go to Render2D as one group.
      if (isExtendOrTrimOtherILines() && this.getILinePaintable() instanceof ArchWallSet){
         final Vector group = new Vector();
         
         Vector allArchWallSet = solution.getAllArchWallSet();
         Iterator itr = allArchWallSet.iterator();
         
         while (itr.hasNext())
         {
            ArchWallSet ae = (ArchWallSet) itr.next();
            ILine scilike = ae.getExtendedOrTrimILine(this);
            if (scilike != null){
               group.add(scilike);
            }
         }
         Render2D.setHackedExtendOrTrimILines(group);
      }
      else{
         // Otherwise the group is cleared with null, so no earlier preview stays on screen.
         Render2D.setHackedExtendOrTrimILines(null);
      }
   }

   /**
    * 90 degree snapping for in and out situations.
    */
   public void set90Snap(boolean yes)
   {
      enable90Snap = yes;
   }
   
   public ILine getBestILineSnappedTo(){
      return finalILineSnappedTo;
   }
   
   public void setBestILineSnappedTo(ILine iLine){
      finalILineSnappedTo = iLine;
   }
   
   public Point3f getBestPointSnappedTo(){
      // Returns a new origin point when there is no snap, so isSnapping is what tells "no snap"
      // apart from a snap at the origin.
      if (bestPointToSnapTo == null)
         return new Point3f();
      return bestPointToSnapTo;
   }
   
   public float getPreviewLength(float length){
      float pLength = length;
      // The paintable can change the preview length; without one the input is returned.
      if (iLinePaintable != null)
         pLength = iLinePaintable.getPreviewLength(length);
      return pLength;
   }
   
   public Point3f getAidAForOneOffsetStartPointWS(){
      return aidAForOneOffsetStartPointWS;
   }
   
   public Point3f getAidAForOneOffsetEndPointWS(){
      return aidAForOneOffsetEndPointWS;
   }
   
   public Point3f getAidBForOneOffsetStartPointWS(){
      return aidBForOneOffsetStartPointWS;
   }
   
   public Point3f getAidBForOneOffsetEndPointWS(){
      return aidBForOneOffsetEndPointWS;
   }
   
   /**
    * Handles the nuances of the start grip being dragged along this ILine.  The coordinates will be compared to snapping
    * behavior and placed accordingly
    * 
    * @param solution Used to relocate entities after snappable changes
    * @param addAngle setting this to true will force ortho snapping
    * @param scale the view scale
    */
   public void handleDraggedILineStart(Solution solution, Point3f dragPoint, boolean addAngle, boolean allLinesOrtho, ILinePaintable pLine, float gridSpacing, float scale) {
   	// The angle is recorded once per drag and cleared by clearFlipFlag or finalizeAdjustmentLines.
   	if (dragStartAngle == null) {
   	   dragStartAngle = MathUtilities.calculateRotation(startPoint, endPoint);
   	}
      // Reset on every drag step so the start can try non-ILine snapping again.
      firstPointSnappedNonILine = false;
   
      setStartGrip(true);
   
      // The point keeps the current start's z; when addAngle is set it is replaced by the
      // perpendicular point.
      Point3f newP = adjustDragPointForOrtho(this.getStartPoint().z, addAngle, dragPoint);
      
      // Converted to local space and set as the start (or the end when flipped), which makes it
      // the moving point for calculateSnap.
      updateStartPointFromDrag(newP);
      
      // true tells finalizeDrag that the start is the dragged end.
      finalizeDrag(solution, true, addAngle, allLinesOrtho, pLine, gridSpacing, scale);
   }
   
   /**
    * Handles the nuances of the end grip being dragged along this ILine.  The coordinates will be compared to snapping
    * behavior and placed accordingly
    * 
    * @param solution Used to relocate entities after snappable changes
    * @param addAngle setting this to true will force ortho snapping
    * @param scale the view scale
    */
   public void handleDraggedILineEnd(Solution solution, Point3f dragPoint, boolean addAngle, boolean allLinesOrtho, ILinePaintable pLine, float gridSpacing, float scale) {
   	// Same steps as the start drag, except that isStartGrip is left as it was.
   	if (dragStartAngle == null) {
   	   dragStartAngle = MathUtilities.calculateRotation(startPoint, endPoint);
   	}
   	firstPointSnappedNonILine = false;
   	   
      // Keeps the z of the current end point.
      Point3f newP = adjustDragPointForOrtho(this.getEndPoint().z, addAngle, dragPoint);
      
      updateEndPointFromDrag(newP);
      
      finalizeDrag(solution, false, addAngle, allLinesOrtho, pLine, gridSpacing, scale);
   }

   protected void updateStartPointFromDrag(Point3f dragPoint)
   {
      Point3f ptLS = convertPointToLocalSpace(dragPoint);
      // When flipped the grips are swapped, so the other endpoint field is updated.
      if (isFlipped())
         setEndPoint(ptLS);
      else
         setStartPoint(ptLS);
   }

   protected void updateEndPointFromDrag(Point3f dragPoint)
   {
      Point3f ptLS = convertPointToLocalSpace(dragPoint);
      if (isFlipped())
         setStartPoint(ptLS);
      else
         setEndPoint(ptLS);
   }

   protected Point3f adjustDragPointForOrtho(float zValue, boolean addAngle, Point3f dragPoint)
   {
      Point3f newP = new Point3f(dragPoint);
      newP.z = zValue;
      // getOrthoPoint returns z 0, so in that case the z set just before does not carry over.
      if (addAngle){
         newP = getOrthoPoint(newP);
      }
      return newP;
   }

   protected void finalizeDrag(Solution solution, boolean startingFromStart, boolean addAngle, boolean allLinesOrtho, ILinePaintable pLine, float gridSpacing, float scale)
   {
      // Marks the line as moving, lets a real-time-solving paintable adjust the endpoints, selects
      // it and then snaps. Solving has to come first so that snapping works on the solved
      // positions with the dragged end as the moving point.
      setMoving(true);
      
      realTimeSolveILinePaintable(startingFromStart);
      
      selectILineEntity(pLine);
      
      // Snap from the panel state; ortho when the panel asks for it or addAngle is set; grid from
      // the panel; standard sizes requested; out-snap allowed.
      calculateSnap(solution, IceBoxMainPanel.snapState, true, 
         IceBoxMainPanel.orthoState || addAngle, allLinesOrtho, IceBoxMainPanel.gridState, gridSpacing, false, true, false, scale);
   }

   protected void selectILineEntity(ILinePaintable pLine)
   {
      if (pLine instanceof TypeableEntity){
         if (pLine.isSelectedOnMouseDrag())
            ((TypeableEntity) pLine).setSelected(true);
      }
   }

   protected Point3f getOrthoPoint(Point3f pPoint)
   {
      return getOrthoPoint(pPoint, getStartPoint(), getEndPoint());
   }

   /**
    * Get the orthoNormal snap point
    * @param pPoint Point to extrapolate for the current line
    * @param lpStart Start point of line being orthonormalized to (in this case, the line being changed
    * @param lpEnd End point of line being orthonormalized to
    * @return
    */
   protected Point3f getOrthoPoint(Point3f pPoint, Point3f lpStart, Point3f lpEnd)
   {
      // Delegates to MathUtilities with the current length, and sets z to 0 on the result.
      Point2D.Float ortho2DPoint = MathUtilities.getPerpendicularPointToLine(pPoint.x, pPoint.y, lpStart, lpEnd, getLength());
      Point3f orthoPoint = new Point3f(ortho2DPoint.x, ortho2DPoint.y, 0);
      return orthoPoint;
   }

   public void realTimeSolveILinePaintable(boolean startingFromStart)
   {
         ILinePaintable lp = getILinePaintable();
         // Pushes the endpoints to the paintable, solves it and lets it adjust its length, then
         // pulls the endpoints back. The dragged end is set last so it stays the moving point.
         if (lp != null && lp.isRealTimeSolve())
         {
            lp.setStartPoint(getStartPoint());
            lp.setEndPoint(getEndPoint());
            ((EntityObject) lp).solve();
            lp.realTimeSolveLength(startingFromStart);

            // Start drag: end first, then start; an end drag does the reverse.
            if (startingFromStart){
               setEndPoint(new Point3f(lp.getEndPoint3f()));
               setStartPoint(new Point3f(lp.getStartPoint3f()));
            }
            else{
               setStartPoint(new Point3f(lp.getStartPoint3f()));
               setEndPoint(new Point3f(lp.getEndPoint3f()));
            }
         }
   }

   public void finalizeAdjustmentLines()
   {
      // Ends the drag: forgets the drag angle and commits each adjustment clone to its paintable
      // when the snap signatures match, ignoring case. A clone whose signature does not match
      // stays set.
      dragStartAngle = null;
      if (ilineToAdjustForSnap != null){
         // setILine followed by setFromILine hands the clone's geometry to the neighbouring
         // entity.
         if (ilineToAdjustForSnap.getSnappableILine().getClassSnapSignature().equalsIgnoreCase(this.getSnappableILine().getClassSnapSignature())){
            ilineToAdjustForSnap.getILinePaintable().setILine(ilineToAdjustForSnap);
            ilineToAdjustForSnap.getILinePaintable().setFromILine();
            ilineToAdjustForSnap = null;
         }
      }
      if (ilineToAdjustForSnap2 != null){
         if (ilineToAdjustForSnap2.getSnappableILine().getClassSnapSignature().equalsIgnoreCase(this.getSnappableILine().getClassSnapSignature())){
            ilineToAdjustForSnap2.getILinePaintable().setILine(ilineToAdjustForSnap2);
            ilineToAdjustForSnap2.getILinePaintable().setFromILine();
            ilineToAdjustForSnap2 = null;
         }
      }
   
   }
   
   /** Get's the drawable offset of side A, returns 0 if the fields have not been initialized properly */
   protected double getSideADrawingOffset()
   {
      // 0 when there is no current offset, so aid lines collapse onto the line.
      if (currentDrawableOffset == null)
         return 0;
      else
         return currentDrawableOffset.getSideAOffset();
   }
   
   /** Get's the drawable offset of side B, returns 0 if the fields have not been initialized properly */
   protected double getSideBDrawingOffset()
   {
      if (currentDrawableOffset == null)
         return 0;
      else
         return currentDrawableOffset.getSideBOffset();
   }

   public DrawingSideOffset getDrawableOffset()
   {
      // Null when no offsets list exists, even if a current offset was set directly.
      if (drawingOffsets != null)
      {
         return currentDrawableOffset;
      }
      return null;
   }
   
   /**
    * If the user flipped the attachment side of the line, swaps start and end and resets the side.
    */
   public void finalizeFlip()
   {
      // Applied only after a side switch. The endpoints are swapped through the setters, start
      // first, so the end becomes the moving point. Reversing the direction flips local x, so
      // going back to sideA leaves the aid lines in the same world positions.
      if (supportsSideSwitching && sideA == false){
         sideA = true;
         Point3f tmp = new Point3f(startPoint);
         setStartPoint(new Point3f(endPoint));
         setEndPoint(tmp);
      }

   }

   public boolean userFlipped()
   {
      // True while the user has switched to the other side and finalizeFlip has not yet run.
      if (supportsSideSwitching && sideA == false)
      {
         return true;
      }
      return false;
   }
   
   private void setFirstSnappedSnappableLine(){
      // Only the start, compared by value, can record a first snapped line, and only once. Landing
      // on that line's start gives TRUE and on its end gives FALSE, within 0.001; a snap elsewhere
      // on the line records nothing.
      if (MathUtilities.isSamePoint(movingPoint, startPoint, 0.001f) && firstSnappedSnappableLine == null){
         if (bestPointToSnapTo != null && bestSnappedSnappableLine != null){
            if (MathUtilities.isSamePoint(bestSnappedSnappableLine.getStartPoint3f(), bestPointToSnapTo, 0.001f)){
               ilineAdjustment2 = true;
               firstSnappedSnappableLine = bestSnappedSnappableLine;
               // A copy, so later changes to bestPointToSnapTo do not move the two-on-one
               // adjustment point.
               bestPointToAdjustTo = new Point3f(bestPointToSnapTo);
            }
            else if (MathUtilities.isSamePoint(bestSnappedSnappableLine.getEndPoint3f(), bestPointToSnapTo, 0.001f)){
               ilineAdjustment2 = false;
               firstSnappedSnappableLine = bestSnappedSnappableLine;
               bestPointToAdjustTo = new Point3f(bestPointToSnapTo);
            }
         }
      }
   }
   
   public void setDrawingOffsets(DrawingSideOffset[] drawingOffsets) 
   {
      // Neither the current offset nor the aid lines are changed; set those separately and
      // recalculate.
      this.drawingOffsets = drawingOffsets;
   }

   /**
    * Set's the current drawing offset, useful in cases where your line will have different thicknesses over
    * it's drawn length
    *  
    * @param offset
    */
   public void setCurrentDrawingOffset(DrawingSideOffset offset)
   {
      currentDrawableOffset = offset;
   }
   
   /**
    * By default, ILines will use non ILineSnappableILine snap points, calling this with false means 
    * we won't snap to any other behavior except iline to iline
    * 
    * @param b
    */
   public void setSnapToNonILine(boolean b)
   {
      snapToNonILine = b;
   }

   public String getDrawableDescription()
   {
      // Null when there are no drawing offsets.
      DrawingSideOffset dsoffset = getDrawableOffset();
      if (dsoffset != null)
         return dsoffset.getDrawableDescription();
      return null;
   }
   public boolean supportsSideSitching(){
      // Delegates to supportsSideSwitching.
      return supportsSideSwitching();
   }
   public boolean supportsSideSwitching(){
      return supportsSideSwitching;
   }
   
   /**
    * Whether the drawable supports multiple thickness is determined by if there is more than one drawing offset 
    * @return
    */
   public boolean supportsDifferentThicknesses()
   {
      // Only with more than one offset does cycleActiveLineThickness have anything to switch to.
      return (drawingOffsets != null && drawingOffsets.length > 1);
   }
}
