package net.dalmedex.icecore.basemodule.baseclasses;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;
import javax.vecmath.Point3f;
import net.lanmerex.icelib.main.AutoDimensionable;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.ILinePaintable;
import net.lanmerex.icelib.main.InfoPaintable;
import net.lanmerex.icelib.main.SnappableILine;
import net.lanmerex.icelib.main.snapping.Hostable;
import net.lanmerex.icelib.main.snapping.ILineSnapPoint;
import net.lanmerex.icelib.main.snapping.Measureable;
import net.lanmerex.icelib.main.snapping.SnappableEntityInterface;
import net.lanmerex.icelib.main.snapping.SnappingEdge;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.basemodule.baseclasses.grips.BasicAttributeGrippable;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.Rotation;
import net.dalmedex.icecore.basemodule.interfaces.ElevationPaintable;
import net.dalmedex.icecore.basemodule.interfaces.GeneralIntersectionInterface;
import net.dalmedex.icecore.basemodule.interfaces.ILineInterface;
import net.dalmedex.icecore.basemodule.interfaces.ILinePartName;
import net.dalmedex.icecore.basemodule.interfaces.ILineSide;
import net.dalmedex.icecore.basemodule.interfaces.OverheadSegment;
import net.dalmedex.icecore.basemodule.interfaces.PanelStyleInterface;
import net.dalmedex.icecore.basemodule.interfaces.PanelStylePastable;
import net.dalmedex.icecore.basemodule.interfaces.PlanDetailPaintable;
import net.dalmedex.icecore.basemodule.interfaces.Segment;
import net.dalmedex.icecore.basemodule.interfaces.SegmentBase;
import net.dalmedex.icecore.basemodule.interfaces.SubILineBaseInterface;
import net.dalmedex.icecore.basemodule.interfaces.SubILineInterface;
import net.dalmedex.icecore.basemodule.interfaces.SubILineWorksurfaceInterface;
import net.dalmedex.icecore.basemodule.interfaces.WorksurfaceSegment;
import net.dalmedex.icecore.basemodule.util.Direction;
import net.dalmedex.icecore.basemodule.util.ILineSplitter;
import net.dalmedex.icecore.basemodule.util.OffModuleAutoFixer;
import net.dalmedex.industry.electrical.PowerIntentHostable;

/**
 * Standard iline holding panel, worksurface and overhead segments. It handles snapping, merging,
 * elevation post offsets, off-module auto-fixing and segment lookup by sub-iline position.
 */
public class BasicILine extends AbstractILine implements SnappableEntityInterface, Hostable, Measureable,
  InfoPaintable, ElevationPaintable, PlanDetailPaintable, SnappableILine, AutoDimensionable, ILineInterface,
  BasicAttributeGrippable, PanelStylePastable, PowerIntentHostable {

  protected ArrayList worldSpaceSnappingEdges;
  protected ArrayList worldSpaceSnappingPoints;

  private BasicILine convertedToILine = null;
  private ArrayList<Point3f> iLineWorksurfaceCornersWS = null;

  /**
   * Returns a point on the iline to merge at. It prefers a projection from the closest non-blank
   * segment of the given part, then falls back to an end point.
   */
  @Override
  public Point3f getMergedSnapPoint(Point3f screenPoint, ILinePartName linePart, boolean isDirty) {
    Point3f mergePoint = getMergedSnapPointFromSegments(screenPoint, linePart, isDirty);
    if (mergePoint != null) {
      Point3f startPoint = getStartPoint3f();
      Point3f endPoint = getEndPoint3f();
      // A merge point within 4 units of either end snaps to that end.
      if (MathUtilities.calculateLength(startPoint, mergePoint) < 4) {
        return startPoint;
      }
      if (MathUtilities.calculateLength(endPoint, mergePoint) < 4) {
        return endPoint;
      }
      return mergePoint;
    } else {
      // With no usable segment, the nearest end point is returned; a tie goes to the end point.
      if (MathUtilities.calculateLength(screenPoint, getStartPoint3f()) < MathUtilities.calculateLength(screenPoint, getEndPoint3f())) {
        return getStartPoint3f();
      } else {
        return getEndPoint3f();
      }
    }
  }

  private Point3f getMergedSnapPointFromSegments(Point3f screenPoint, ILinePartName linePart, boolean isDirty) {
    Vector segmentList = new Vector();
    // A part name not listed here leaves the list empty, so null is returned.
    if (linePart == ILinePartName.Panel) {
      segmentList = getPanelSegments();
    } else if (linePart == ILinePartName.WorksurfaceSideA) {
      segmentList = getWorksurfaceSegments(ILineSide.A);
    } else if (linePart == ILinePartName.WorksurfaceSideB) {
      segmentList = getWorksurfaceSegments(ILineSide.B);
    } else if (linePart == ILinePartName.OverheadSideA) {
      segmentList = getOverheadSegments(ILineSide.A);
    } else if (linePart == ILinePartName.OverheadSideB) {
      segmentList = getOverheadSegments(ILineSide.B);
    }
    if (segmentList.size() > 0) {
      SegmentBase closestSegment = null;
      float minLength = Float.MAX_VALUE;
      for (SegmentBase obj : (Vector<SegmentBase>)segmentList) {
        // Blank segments are skipped. If all are blank, null is returned and the caller falls back
        // to the nearest end point.
        if (!obj.isBlank()) {
          Point3f segmentPoint = obj.getBasePoint3f();
          // The candidate is the segment's midpoint in its local x, converted to solution space
          // for the distance check.
          segmentPoint = new Point3f(segmentPoint.x + (obj.getLength() / 2), segmentPoint.y, segmentPoint.z);
          segmentPoint = MathUtilities.convertSpaces(segmentPoint, obj.getParentEntity(), getSolution());

          float length = MathUtilities.calculateLength(screenPoint, segmentPoint);

          if (length < minLength) {
            closestSegment = obj;
            minLength = length;
          }
        }
      }
      if (closestSegment != null) {
        Point3f snapTarget = null;
        // A dirty merge targets the segment's far end; otherwise its base point is used.
        if (isDirty) {
          Point3f endPoint = closestSegment.getBasePoint3f();
          endPoint = new Point3f(endPoint.x + closestSegment.getLength(), endPoint.y, endPoint.z);
          endPoint = MathUtilities.convertSpaces(endPoint, closestSegment.getParentEntity(), getSolution());
          snapTarget = endPoint;
        } else {
          snapTarget = closestSegment.getBasePointWorldSpace();
        }

        // Projects the snap target onto the iline's own direction. The distance from the start
        // point is scaled by the cosine of the angle between the target and the line. For example,
        // a target 10 units away at 60 degrees off the line gives 5 units along it. A target
        // behind the start point gives a negative length.
        float iLineAngle = MathUtilities.calculateRotation(getStartPoint3f(), getEndPoint3f());
        float snapAngle = MathUtilities.calculateRotation(getStartPoint3f(), snapTarget);
        float snapLength = MathUtilities.calculateLength(getStartPoint3f(), snapTarget);

        float angle = snapAngle - iLineAngle;
        snapLength = (snapLength * (float) Math.cos(angle));


        return MathUtilities.calculateNextPoint(iLineAngle, snapLength, getStartPoint3f());
      }
    }
    return null;
  }

  /**
   * Two ilines match when panel presence and per-side worksurface presence agree, after allowing
   * for reversed direction.
   */
  private boolean hasSameStructureAs(ILineInterface otherILine) {
    boolean doesMatch = false;
    // Equal rotations compare side A with side A. Any other rotation is treated as the reversed
    // direction, so A is compared with B and B with A.
    if (new Rotation(getRotationWorldSpace()).equals(new Rotation(otherILine.getRotationWorldSpace()))) {
      if ((hasPanels() == otherILine.hasPanels()) && (hasWorksurfaceAtSide(ILineSide.A) == otherILine.hasWorksurfaceAtSide(ILineSide.A))) {
        if (hasWorksurfaceAtSide(ILineSide.B) == otherILine.hasWorksurfaceAtSide(ILineSide.B)) {
          doesMatch = true;
        }
      }
    } else { // Check across
      if ((hasPanels() == otherILine.hasPanels()) && (hasWorksurfaceAtSide(ILineSide.A) == otherILine.hasWorksurfaceAtSide(ILineSide.B))) {
        if (hasWorksurfaceAtSide(ILineSide.B) == otherILine.hasWorksurfaceAtSide(ILineSide.A)) {
          doesMatch = true;
        }
      }
    }
    return doesMatch;
  }

  @Override
  public boolean shouldMergewith(ILineInterface otherILine) {
    if (!hasSameStructureAs(otherILine)) {
      return false;
    }
    return true;
  }

  public boolean elevationDimensionIncludePost() {
    return true;
  }

  public float getIntersectionOffsetForElevation(boolean isStartPost) {
    // Returns 0 whenever the post is excluded, there is no intersection at that end, or the
    // intersection has no post child.
    if (!elevationDimensionIncludePost()) {
      return 0f;
    }
    BasicIntersection intersection = null;
    if (isStartPost) {
      intersection = (BasicIntersection)getStartIntersection();
    } else {
      intersection = (BasicIntersection)getEndIntersection();
    }
    if (intersection != null && intersection.includeMyDimensionInILineElevation()) {
      boolean isYDimension = intersection.getIntersectionType() == 1;
      BasicPost post = (BasicPost)intersection.getBasePostChild();
      if (post != null) {
        // The geometry of the post may not be rotated to the same angle (rotation) as the iline. Get the delta.
        float delta = Math.abs(post.getRotationWorldSpace() - getRotationWorldSpace());
        // A delta within 0.1 rad of 0, PI or 2*PI counts as aligned with the iline, so the post's
        // X dimension is used. Otherwise the Y dimension lies along the line.
        if (MathUtilities.isSameFloat(delta, 0, 0.1f) || MathUtilities.isSameFloat(delta, (float)Math.PI, 0.1f) || MathUtilities.isSameFloat(delta, (float)(2 * Math.PI), 0.1f)) { // The rotations are the same
          // Intersection type 1 counts the full post dimension; every other type counts half of
          // it.
          return isYDimension ? post.getXDimension() : post.getXDimension() / 2;
        } else { // The rotations are different
          return isYDimension ? post.getYDimension() : post.getYDimension() / 2;
        }
      }
    }
    return 0f;
  }

  @Override
  public void temporaryDisableAutoFixForPullBack(Direction direction, int pullback) {
    Iterator<? extends SubILineBaseInterface> subILinesIterator = getSubILinesIterator(getAutoFixController());
    SubILineBaseInterface subILine = null;
    // Start picks the first sub-iline; any other direction walks to the last. With no sub-ilines
    // nothing is disabled.
    if (direction == Direction.Start) {
      if (subILinesIterator.hasNext()) {
        subILine = subILinesIterator.next();
      }
    } else {
      while (subILinesIterator.hasNext()) {
        subILine = subILinesIterator.next();
      }
    }
    if (subILine != null) {
      subILine.temporaryDisableAutoFixForPullBack(pullback);
    }
  }

  @Override
  public boolean isPrintable() {
    return false;
  }

  /**
   * Only disconnects existing snap points and edges; entries of other types are skipped. Both
   * lists must be non-null.
   */
  public void updateSnapGraph() {
    for (int i = 0; i < worldSpaceSnappingPoints.size(); i++) {
      Object snapObject = worldSpaceSnappingPoints.get(i);
      if (snapObject instanceof ILineSnapPoint) {
        ((ILineSnapPoint)snapObject).disconnect();
      }
    }
    for (int i = 0; i < worldSpaceSnappingEdges.size(); i++) {
      Object snapObject = worldSpaceSnappingEdges.get(i);
      if (snapObject instanceof SnappingEdge) {
        ((SnappingEdge)snapObject).disconnect();
      }
    }
  }

  @Override
  public boolean checkSplit() {
    ILineSplitter iLineSplitter = new ILineSplitter(this);
    return iLineSplitter.checkSplit();
  }

  /**
   * True when there are no panels and every worksurface and overhead side has at most one segment;
   * zero segments also qualifies.
   */
  private boolean isOneSegmentWorksurfaceOrOverheadILine() {
    if (hasPanels()) {
      return false;
    }
    if (getWorksurfaceSegments(ILineSide.A).size() > 1) {
      return false;
    }
    if (getWorksurfaceSegments(ILineSide.B).size() > 1) {
      return false;
    }
    if (getOverheadSegments(ILineSide.A).size() > 1) {
      return false;
    }
    if (getOverheadSegments(ILineSide.B).size() > 1) {
      return false;
    }
    return true;
  }

  /**
   * Pins every segment to its current length and marks it off-module, so later module rules do not
   * resize it.
   */
  private void hardCodeAndSetOffModuleSegments() {
    for (Segment segment : getPanelSegments()) {
      segment.systemHardCodeLength(segment.getLength());
      segment.setWantsToBeOnModule(false);
    }
    for (WorksurfaceSegment segment : getWorksurfaceSegments()) {
      segment.systemHardCodeLength(segment.getLength());
      segment.setWantsToBeOnModule(false);
    }
    for (OverheadSegment segment : getOverheadSegments()) {
      segment.systemHardCodeLength(segment.getLength());
      segment.setWantsToBeOnModule(false);
    }
  }

  @Override
  public void handleSpecialHardCodeAndOffModuleForMerge() {
    if (isOneSegmentWorksurfaceOrOverheadILine()) {
      hardCodeAndSetOffModuleSegments();
    }
  }

  @Override
  protected boolean willDrawQuestions() {
    return true;
  }

  @Override
  public boolean isValidPanelStylePastable() {
    return hasPanels();
  }

  @Override
  public void pastePanelStyle(PanelStyleInterface panelStyle) {
    if (panelStyle != null) {
      for (SubILineInterface subILine : getSubWallILines()) {
        if (subILine instanceof PanelStylePastable) {
          ((PanelStylePastable)subILine).pastePanelStyle(panelStyle);
        }
      }
    }
  }

  public void addStartWorksurface(float width) {
    SubILineWorksurfaceInterface subILineA = getFirstWorksurfaceSubILine(ILineSide.A);
    if (subILineA != null) {
      subILineA.addStartWorksurface(width);
    }
    SubILineWorksurfaceInterface subILineB = getFirstWorksurfaceSubILine(ILineSide.B);
    if (subILineB != null) {
      subILineB.addStartWorksurface(width);
    }
  }

  public void addEndWorksurface(float width) {
    SubILineWorksurfaceInterface subILineA = getFirstWorksurfaceSubILine(ILineSide.A);
    if (subILineA != null) {
      subILineA.addEndWorksurface(width);
    }
    SubILineWorksurfaceInterface subILineB = getFirstWorksurfaceSubILine(ILineSide.B);
    if (subILineB != null) {
      subILineB.addEndWorksurface(width);
    }
  }

  @Override
  public BasicILine getConvertedToILine() {
    return convertedToILine;
  }

  public void setConvertedToILine(BasicILine iline) {
    convertedToILine = iline;
  }

  public ArrayList<Point3f> getWorksurfaceCornersWS() {
    return iLineWorksurfaceCornersWS;
  }

  public boolean likeToSnapToArchWallCenterPoints() {
    return false;
  }

  @Override
  public boolean shouldPreview() {
    return true;
  }

  @Override
  public float getPreviewAdjustment() {
    return 0f;
  }

  @Override
  public boolean intersectsAllIlineTypes() {
    return true;
  }

  @Override
  public String getMixedIntersectionFactoryTypeName(Collection<String> types) {
    return null;
  }

  @Override
  public Class getMixedIntersectionFactoryClassName(Collection<Class> types) {
    return null;
  }

  public boolean allowMixedILineSnapping(ILinePaintable otherILine) {
    return true;
  }

  @Override
  public boolean autoConvertProduct() {
    return false;
  }

  @Override
  public boolean drawElevationFloorLine() {
    return true;
  }

  @Override
  public boolean isRealILine() {
    return true;
  }

  @Override
  public void autoFixEndMixedIntersections() {
  }

  @Override
  public boolean autoFixOffModuleIntersections() {
    OffModuleAutoFixer fixerA = new OffModuleAutoFixer(this, ILineSide.A, getWorksurfaceSubILines(ILineSide.A));
    OffModuleAutoFixer fixerB = new OffModuleAutoFixer(this, ILineSide.B, getWorksurfaceSubILines(ILineSide.B));

    boolean fixedA = false;
    boolean fixedB = false;
    boolean setAutoFixed = false;
      // Ties favor side A. The higher-priority side is fixed first with autoFix(true), and the
      // other side afterwards with autoFix(false).
      boolean aPriorityHigher = fixerA.getAutoFixPriority() >= fixerB.getAutoFixPriority();
      if (aPriorityHigher) {
        if (fixerA.needsAutoFix()) {
          fixerA.autoFix(true);
          fixedA = true;
          setAutoFixed = true;
        }
        if (fixerB.needsAutoFix()) {
          fixerB.autoFix(false);
          fixedB = true;
          setAutoFixed = true;
        }
      } else {
        if (fixerB.needsAutoFix()) {
          fixerB.autoFix(true);
          fixedB = true;
          setAutoFixed = true;
        }
        if (fixerA.needsAutoFix()) {
          fixerA.autoFix(false);
          fixedA = true;
          setAutoFixed = true;
        }
      }

    // When both worksurface sides were fixed, overheads are not touched. When only one side was
    // fixed, only the overheads on the opposite side are checked.
    if (!(fixedA && fixedB)) { // If we've fixed both then don't continue, or we want to do overheads within worksurfaces
      if (fixedA) {
        OffModuleAutoFixer fixer = new OffModuleAutoFixer(this, ILineSide.B, getOverheadSubILines(ILineSide.B));
        if (fixer.needsAutoFix()) {
          fixer.autoFix(false);
          setAutoFixed = true;
        }
      } else if (fixedB) {
        OffModuleAutoFixer fixer = new OffModuleAutoFixer(this, ILineSide.A, getOverheadSubILines(ILineSide.A));
        if (fixer.needsAutoFix()) {
          fixer.autoFix(false);
          setAutoFixed = true;
        }
      } else {
        OffModuleAutoFixer fixerOheadA = new OffModuleAutoFixer(this, ILineSide.A, getOverheadSubILines(ILineSide.A));
        OffModuleAutoFixer fixerOheadB = new OffModuleAutoFixer(this, ILineSide.B, getOverheadSubILines(ILineSide.B));

        boolean aOheadPriorityHigher = fixerOheadA.getAutoFixPriority() >= fixerOheadB.getAutoFixPriority();
        if (aOheadPriorityHigher) {
          if (fixerOheadA.needsAutoFix()) {
            fixerOheadA.autoFix(true);
          }
          if (fixerOheadB.needsAutoFix()) {
            fixerOheadB.autoFix(false);
          }
        } else {
          if (fixerOheadB.needsAutoFix()) {
            fixerOheadB.autoFix(true);
          }
          if (fixerOheadA.needsAutoFix()) {
            fixerOheadA.autoFix(false);
          }
        }
      }
    }

    return setAutoFixed;
  }


  @Override
  public boolean hasOffModuleIntersections() {
    for (GeneralIntersectionInterface intersection : getSortedIntersections()) {
      // A DeskIntegrationIntersection counts as off-module regardless of its own flag.
      if (intersection.isOffModuleIntersection() || intersection instanceof DeskIntegrationIntersection) {
        return true;
      }
    }
    return false;
  }

  public Segment findSegment(Point3f point, SubILineBaseInterface subILine) {
    if (subILine != null) {
      for (Segment segment : getSegments()) {
        Point3f segmentPoint = MathUtilities.convertSpaces(point, (EntityObject)subILine, (EntityObject)segment);
        // Matches the segment whose local origin lies within 0.001 of the point, meaning the point
        // sits at that segment's start.
        if (MathUtilities.isSameFloat(0, segmentPoint.x, 0.001f)) {
          return segment;
        }
      }
    }
    return null;
  }

  @Override
  public Segment findSegmentAtPoint(float subILineX, SubILineBaseInterface subILine) {
    if (subILine != null) {
      for (Segment segment : getSegments()) {
        Point3f point = new Point3f(subILineX, 0f, 0f);
        point = MathUtilities.convertSpaces(point, (EntityObject)subILine, (EntityObject)segment);
        // Both ends are inclusive, so a point on a shared boundary returns whichever segment comes
        // first in iteration order.
        if (point.x >= 0f && point.x <= segment.getLength()) {
          return segment;
        }
      }
    }
    return null;
  }

  @Override
  public Vector<Segment> findSegments(float start, float end, SubILineBaseInterface subILine) {
    if (subILine != null) {
      Vector<Segment> segments = new Vector<Segment>();
      // The TreeMap orders the result by each segment's base x. Two segments with the same base x
      // keep only the last one put.
      TreeMap<Float, Segment> map = new TreeMap<Float, Segment>();
      for (Segment segment : getSegments()) {
        Point3f point = new Point3f(start, 0f, 0f);
        point = MathUtilities.convertSpaces(point, (EntityObject)subILine, (EntityObject)segment);
        float startPoint = point.x;
        point = new Point3f(end, 0f, 0f);
        point = MathUtilities.convertSpaces(point, (EntityObject)subILine, (EntityObject)segment);
        float endPoint = point.x;

        // Keeps only segments lying wholly inside [start, end] in that segment's own x, within a
        // 0.001 tolerance. Segments that only partly overlap the range are left out.
        if (0 > startPoint - 0.001f && segment.getLength() < endPoint + 0.001f) {
          map.put(segment.getBasePoint3f().x, segment);
        }
      }
      for (Float key : map.keySet()) {
        segments.add(map.get(key));
      }
      return segments;

    }
    return null;
  }

  @Override
  public WorksurfaceSegment findWorksurfaceSegmentAtPoint(float subILineX, SubILineBaseInterface subILine, ILineSide side) {
    if (subILine != null) {
      for (WorksurfaceSegment segment : getWorksurfaceSegments(side)) {
        Point3f point = new Point3f(subILineX, 0f, 0f);
        point = MathUtilities.convertSpaces(point, (EntityObject)subILine, (EntityObject)segment);
        if (point.x >= 0f && point.x <= segment.getLength()) {
          return segment;
        }
      }
    }
    return null;
  }

  @Override
  public OverheadSegment findOverheadSegmentAtPoint(float subILineX, SubILineBaseInterface subILine, ILineSide side) {
    if (subILine != null) {
      for (OverheadSegment segment : getOverheadSegments(side)) {
        Point3f point = new Point3f(subILineX, 0f, 0f);
        point = MathUtilities.convertSpaces(point, (EntityObject)subILine, (EntityObject)segment);
        if (point.x >= 0f && point.x <= segment.getLength()) {
          return segment;
        }
      }
    }
    return null;
  }

  @Override
  public Vector<Float> getSticksFromPanels(BasicSubIlineBase subIline) {
    if (hasPanels()) {
      Float pullBack = getCenterlinePullback();
      // Delegates only when the pullback is non-null and the sub-iline is a worksurface sub-iline.
      // Here the pullback is always null.
      if (pullBack != null && subIline instanceof BasicWorksurfaceSubILine) {
        return getCenterlinePanelSticks(subIline, pullBack);
      }
      Vector<Float> sticks =  new Vector<Float>();
      boolean allWantOnModule = true;
      for (Segment segment : getSegments()) {
        if (segment.wantsToBeOnModule() == false) {
          allWantOnModule = false;
        }
        // The segment's end expressed in sub-iline x. For example, a segment based at 24 with
        // length 30 gives a stick at 54.
        float stickToUse = MathUtilities.convertSpaces(new Point3f(), (EntityObject)segment, subIline).x + segment.getLength();
        // Sticks within 0.1 of either sub-iline end are dropped. The sub-iline length is always
        // appended last, so a non-null result is never empty.
        if (stickToUse > 0.1f && stickToUse < subIline.getLength() - 0.1f) {
          sticks.add(stickToUse);
        }
      }
      sticks.add(subIline.getLength());
      // Returns null instead of the sticks when every panel segment wants to be on module and
      // BasicSubILine.allSegmentsDontWantToBeOnModule holds for this sub-iline.
      if (allWantOnModule && BasicSubILine.allSegmentsDontWantToBeOnModule(subIline)) {
        return null;
      }
      return sticks;
    }
    return null;
  }

  @Override
  public Vector<Float> getSticksFromWorksurfaces(BasicSubIlineBase subIline, ILineSide side) {
    if (hasWorksurfaceAtSide(side)) {
      Vector<Float> sticks =  new Vector<Float>();
      for (WorksurfaceSegment segment : getWorksurfaceSegments(side)) {
        // Same end-of-segment rule as for panels, limited to the given side's worksurface
        // segments.
        float stickToUse = MathUtilities.convertSpaces(new Point3f(), (EntityObject)segment, subIline).x + segment.getLength();
        if (stickToUse > 0.1f && stickToUse < subIline.getLength() - 0.1f) {
          sticks.add(stickToUse);
        }
      }
      sticks.add(subIline.getLength());
      return sticks;
    }
    return null;
  }

  @Override
  public boolean isHorizontallyMountedPanel() {
    return false;
  }

  @Override
  public Float getCenterlinePullback() {
	  return null;
  }
}
