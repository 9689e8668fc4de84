package net.dalmedex.industry.walls;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ActionListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;
import javax.vecmath.Point3f;
import net.lanmerex.icebox.canvas2d.Render2D;
import net.lanmerex.icelib.main.AutoDimensionable;
import net.lanmerex.icelib.main.DetailEntity;
import net.lanmerex.icelib.main.ElevationEntity;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.ILine;
import net.lanmerex.icelib.main.IceNodeListener;
import net.lanmerex.icelib.main.InfoPaintable;
import net.lanmerex.icelib.main.PlanDetailEntity;
import net.lanmerex.icelib.main.SnappableILine;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.snapping.Hostable;
import net.lanmerex.icelib.main.snapping.ILinePointToLineSnappingRule;
import net.lanmerex.icelib.main.snapping.ILinePointToPointSnappingRule;
import net.lanmerex.icelib.main.snapping.ILineSnapPoint;
import net.lanmerex.icelib.main.snapping.Measureable;
import net.lanmerex.icelib.main.snapping.SnappableEntityInterface;
import net.lanmerex.icelib.main.snapping.SnappingData;
import net.lanmerex.icelib.main.snapping.SnappingEdge;
import net.lanmerex.icelib.main.snapping.SnappingEntity;
import net.lanmerex.icelib.main.snapping.WorldSnappingData;
import net.lanmerex.icelib.undo.iceobjects.Point3fWithUndo;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.Ray;
import net.dalmedex.icecore.basemodule.baseclasses.grips.BasicAttributeGrip;
import net.dalmedex.icecore.basemodule.baseclasses.grips.BasicAttributeGrippable;
import net.dalmedex.icecore.basemodule.interfaces.ElevationPaintable;
import net.dalmedex.icecore.basemodule.interfaces.PlanDetailPaintable;
import net.dalmedex.icecore.basemodule.util.Flippable;
import net.dalmedex.vecmath.MathLibraryConversions;

/**
 * <p>Description: Any lines drawn with the wall set tool are wall sets. A wall
 * set may have one or more subwalls, which have one or more segments.</p>
 */
public class CoreWallSet extends AbstractWallSet implements SnappableEntityInterface, Hostable, Measureable,
   InfoPaintable, ElevationPaintable, PlanDetailPaintable, SnappableILine, AutoDimensionable, ActionListener, Flippable,
   BasicAttributeGrippable, IceNodeListener {
   private Point3fWithUndo startPoint = new Point3fWithUndo(0f, 0f, 0f);
   private Point3fWithUndo endPoint = new Point3fWithUndo(0f, 0f, 0f);
   private ILine iLine = new ILine();
   private Rectangle2D.Float realBounds = new Rectangle2D.Float(0, 0, 0, 0);
   private Point3f pseudoILineStartPoint = new Point3f(0, 0, 0), pseudoILineEndPoint = new Point3f(0, 0, 0);
   private boolean startSelected = false, endSelected = false, free = true,
      isSnapHide = false;
   private WorldSnappingData worldSnappingData;
   /**
    * This runs as a field initializer, before any constructor body. A subclass override of
    * hackSnappingData, buildSnappingRules or hackSnappingEdges therefore runs before that
    * subclass's own fields are initialized, so those overrides must not rely on them.
    */
   protected SnappingData snappingData = hackSnappingData();
   protected ArrayList worldSpaceSnappingPoints;
   private AffineTransform transform = new AffineTransform();
   private BasicAttributeGrip rightWidthGrip2d = null;
   private BasicAttributeGrip leftWidthGrip2d = null;
   private BasicAttributeGrip rightWidthGrip3d = null;
   private BasicAttributeGrip leftWidthGrip3d = null;
   private BasicAttributeGrip heightGrip = null;
   protected Vector snappingRules = null;
    
   /**
    * GetILine: Return the ILine of this wall set, set up to paint and snap
    * through this wall set.
    *
    * @return ILine
    */
   public ILine getILine(){
      // A single ILine instance is reused, and each call binds it back to this wall set before
      // handing it out.
      iLine.setILinePaintable(this);
      iLine.setSnappableILine(this);
      return iLine;
   }
   /**
    * SetFromILine: Update this entity's start and end points from the ILine
    * and refresh the snapping points.
    *
    */
   public void setFromILine() {
      // New Point3f objects are made so the wall set does not share point objects with the ILine.
      // The snapping points are refreshed only after both ends are set.
      setStartPoint(new Point3f(iLine.getStartPoint()));
      setEndPoint(new Point3f(iLine.getEndPoint()));
      updateSnappingPoint();
   }
   /*========SIZES=========*/

   /**
    * Sets an appropriate Y-dimension based on any existing attributes.
    * Sets the Z-dimension from the highest sub wall segment height.
    */
   protected void setDimensionFromAttributes(){
      // Update the Y-dimension if there is an appropriate attribute
      if (this.containsAttributeKey("DWL_Segment_Thickness"))
         setYDimension(Float.parseFloat(getAttributeValueAsString("DWL_Segment_Thickness")));
      else
         if (getCurrentOption().getId().equalsIgnoreCase("DWL_CW_WallSet"))
            setYDimension(1.58f);
         else
            this.setYDimension(4f);

      // If no subwall height is found, use default Z-dimension, otherwise use the highest one
      float maxSubWallZDimension = 0;
      // This takes the tallest segment height among sub walls that carry the attribute. Heights 96
      // and 120 give 120.
      for (AbstractSubWall subWall : getSubWalls()) {
         if (subWall.containsAttributeKey(subWall.getSegmentHeightAttributeName()))
            maxSubWallZDimension = Math.max(maxSubWallZDimension, subWall.getAttributeValueAsFloat(subWall.getSegmentHeightAttributeName()));
      }
      // The value stays 0 when there are no sub walls, no sub wall has the attribute, or every
      // height is 0 or below. In those cases 108 is used.
      if (maxSubWallZDimension == 0)
         maxSubWallZDimension = 108f;
      this.setZDimension(maxSubWallZDimension);
   }
   /**
    * GetWallHeightAttributeName: Return the attribute code to use for the
    * default height of walls.
    *
    * @return String
    */
   public String getWallHeightAttributeName() {
      return "DWL_Segment_Height";
   }
   /**
    * SetLocalVariables: Updates the dimensions before the inherited update.
    */
   public void setLocalVariables() {
      // Dimensions must be set before the inherited update so that it works with the current Y and
      // Z values.
      setDimensionFromAttributes();

      super.setLocalVariables();
   }
   /**
    * Touch: Checks whether the ray's base point lies within 2 units of the wall line
    * @param ray Ray
    * @return boolean
    */
   public boolean touch(Ray ray) {
      // The squared distance avoids a square root, so 2 * 2 means a 2 unit radius. Only x and y
      // are used, so height does not matter. The comparison is strict, so a point exactly 2 units
      // away is not touching. The close-enough checks below use <= instead.
      if (Line2D.Float.ptSegDistSq(startPoint.getX(), startPoint.getY(), endPoint.getX(), endPoint.getY(), ray.getBasePoint().x, ray.getBasePoint().y) < 2 * 2)
         return true;
      else
         return false;
   }

   /**
    * Add this object to the picked array. If one of the segments contains the ray, default to it instead.
    *
    * @param solution Solution
    * @param detailRay Ray
    * @param viewCenter Point3f
    */
   public void addToPickedArray(Solution solution, Ray detailRay, Point3f viewCenter) {
      Iterator j;
      AbstractWallSegment wallSegment = null;
      AbstractWallSegment containingSegment = null;

      // If several segments contain the ray, the last one in iteration order wins, because
      // containingSegment is overwritten. findClickedSubWall instead returns the first match.
      for (AbstractSubWall subWall : getSubWalls()) {
         for (j = subWall.getChildren(); j.hasNext(); ) {
            EntityObject childObject = (EntityObject) j.next();
            if (childObject instanceof AbstractWallSegment) {
               wallSegment = (AbstractWallSegment) childObject;
               if (wallSegment.contains(detailRay))
                  containingSegment = wallSegment;
            }
         }
      }

      if (containingSegment != null)
         containingSegment.addToPickedArray(solution, detailRay, viewCenter);
      else
         solution.addPickEntity(this);
   }
   /**
    * Contains: Checks whether any sub wall contains the ray
    *
    * @param ray Ray
    * @return boolean
    */
   public boolean contains(Ray ray) {
      // Returns false when there are no sub walls.
      for (TransformableEntity subWall : getSubWalls()) {
         if (subWall.contains(ray))
            return true;
      }

      return false;
   }

   /**
    * Checks whether any sub wall contains a point.
    * @param p Point3f
    * @return boolean
    */
   protected boolean contains(Point3f p) {
      for (AbstractSubWall subWall : getSubWalls()) {
         if (subWall.contains(p))
            return true;
      }

      return false;
   }

   /**
    * Set this wall set and its grips to selected
    *
    * @param selected boolean
    * @param solution Solution
    */
   public void setSelected(boolean selected, Solution solution) {
      super.setSelected(selected, solution);
      // The inherited selection runs first. Children are cleared only on selection, so deselecting
      // leaves their state alone.
      if (selected)
         deselectChildren();

      // A pair of width grips is updated only when both of its grips exist.
      if (leftWidthGrip2d != null && rightWidthGrip2d != null) {
         leftWidthGrip2d.setSelected(selected);
         rightWidthGrip2d.setSelected(selected);
      }

      if (leftWidthGrip3d != null && rightWidthGrip3d != null) {
         leftWidthGrip3d.setSelected(selected);
         rightWidthGrip3d.setSelected(selected);
      }

      if (heightGrip != null)
         heightGrip.setSelected(selected);
   }

   /**
    * Deselect all children that are neither elevation entities nor electrical components
    */
   public void deselectChildren() {
      for (Iterator k = getChildren(); k.hasNext(); ) {
         TypeableEntity child = (TypeableEntity) k.next();
         // Elevation entities and electrical components keep their selection when the wall set is
         // selected.
         if (!(child instanceof ElevationEntity) && !child.isElectricalComponent()) {
            child.setSelected(false);
            child.deselectChildren();
         }
      }
   }
   /**
    * Handles what should occur when the mouse is pressed in the window
    *
    * @param ray Ray
    * @param control boolean
    * @param shift boolean
    */
   public void selectionMousePressed(Ray ray, boolean control, boolean shift) {
      AbstractIntersection selectedIntersection;
      Point3f selectionPoint = new Point3f();
      // The click is projected onto the world XY plane. The intersection searches below measure
      // against that point, not the ray itself.
      MathLibraryConversions.rayIntersectionParametric(Render2D.worldXYPlane, ray.getBasePoint(), ray.getDirection(), selectionPoint);

      // if the wall set contains the ray
      if (this.contains(ray)) {
         // When the ray hits the wall, intersections are looked up within 4 units in the wall snap
         // set. Control is checked before shift, so with both held the control handling runs.
         selectedIntersection = (AbstractIntersection) getWallSnapSet().getSelectedIntersection(this, selectionPoint, 4f);
         if (control) {
            handleControlDown(ray, control, shift, selectedIntersection);
         }
         else if (shift) {
            handleShiftDown(ray, control, shift);
         }
         else {
            handleSelectionContainsRay(ray, control, shift, selectedIntersection);
         }
      }
      else {
         // It might be a snapout intersection selection.
         selectedIntersection = (AbstractIntersection) this.getSnapSet().getSelectedIntersection(this, selectionPoint, 4f);

         if (selectedIntersection != null) {
            // If the intersection is near this wall set, unselect the current wall set and hilight the snapout intersection
            if (isSelected())
               this.setSelected(false);
            selectedIntersection.setSelected(true);
         }
         else {
            // Finally, we're going to check all the snapout intersections for a suitable selection

            // Iterate through all the intersections
            for (AbstractIntersection intersection : this.getWallSnapSet().getIntersectionsForWall(this)) {
               // As a last resort, every intersection of this wall gets the click with a wider 15
               // unit radius.
               intersection.handleSelectionMousePressedFromWallSet(ray, control, shift, selectionPoint, 15f);
            }
         }
      }
   }
   /**
    * A second plain click on an already selected wall set drills down. A nearby intersection comes
    * first, otherwise the click goes to all sub walls.
    */
   private void handleSelectionContainsRay(Ray ray, boolean control, boolean shift,
                                           AbstractIntersection selectedIntersection) {
      // If this wall set is selected AND it contains the point that the user
      // selected, unselect this wall and select an intersection if we are
      // close enough

      if (isSelected()) {
         this.setSelected(false);

         // If there is a valid intersection near where the user clicked, select
         // it. otherwise, try to select a segment
         if (selectedIntersection != null) {
            selectedIntersection.setSelected(true);
         }
         else {
            checkSelectionForAllSubWalls(ray, control, shift);
         }
      }
      else {
         checkSubWallSelected(ray, control, shift);
      }
   }
   /**
    * Shift click: selects all sub walls, passes the click on to the clicked
    * sub wall and deselects the wall set itself.
    *
    * @param ray Ray
    * @param control boolean
    * @param shift boolean
    */
   private void handleShiftDown(Ray ray, boolean control, boolean shift) {
      // Order matters here. Everything is cleared first so that only the sub walls selected next
      // remain. The wall set itself is deselected last, after the clicked sub wall has handled the
      // press.
      deselectIncludingChildren();
      selectAllButClickedSubWall(ray, control, shift);
      setSelected(false);
   }
   /**
    * Control click: toggles the selected intersection or passes the click on
    * to the sub walls.
    *
    * @param ray Ray
    * @param control boolean
    * @param shift boolean
    * @param selectedIntersection AbstractIntersection
    */
   private void handleControlDown(Ray ray, boolean control, boolean shift, AbstractIntersection selectedIntersection) {
      // Unselect the wall set and pass the click on to subwall if necessary

      // If the component has been selected, pass on the click to the subWall so that the subwall can invoked
      if (isSelected()) {
         // If the click was within snap-out intersection range, select it
         if (selectedIntersection != null) {
            // A control click toggles the intersection, so a second control click on it deselects
            // it.
            selectedIntersection.setSelected(!selectedIntersection.isSelected());
         }
         else {
            setSelected(false);
            checkSelectionForAllSubWalls(ray, control, shift);
            // The wall set goes back to deselecting its children only when several sub walls are
            // all selected. With a single sub wall, selecting it keeps the selection at sub wall
            // level.
            if (areAllSubWallsSelected()) {
               // This size check keeps a lone sub wall, or an empty list that
               // areAllSubWallsSelected reports as all selected, from collapsing the selection.
               if (getSubWalls().size() > 1) {
                  this.handleSelectionDeselectChildren();
               }
            }
         }
      }
      else if (areAnyChildrenSelected()) {
         // If the component is selected not though it's sub walls then handle the child click
         AbstractSubWall clickedSubWall = findClickedSubWall(ray);

         // A click that lands in no sub wall while a child is selected does nothing.
         if (clickedSubWall == null)
            return;

         // A sub wall that is already involved handles the click itself. Otherwise the click only
         // adds that sub wall to the selection.
         if (clickedSubWall.isSelected() || clickedSubWall.areAnyChildrenSelected()) {
            clickedSubWall.selectionMousePressed(ray, control, shift);
         }
         else {
            clickedSubWall.setSelected(true);
            if (areAllSubWallsSelected()) {
               if (getSubWalls().size() > 1) {
                  this.handleSelectionDeselectChildren();
               }
            }
         }
      }
      else {
         // Otherwise, just select the contains subWall
         checkSubWallSelected(ray, control, shift);
      }
   }
   /**
    * This also looks below the sub walls, so a selected segment counts even if its sub wall is not
    * selected.
    */
   public boolean areAnyChildrenSelected() {
      for (AbstractSubWall subWall : this.getSubWalls()) {
         if (subWall.isSelected())
            return true;
         if (subWall.areAnyChildrenSelected()) {
            return true;
         }
      }
      return false;
   }
   public boolean areAnySubWallsSelected() {
      for (AbstractSubWall subWall : this.getSubWalls()) {
         if (subWall.isSelected())
            return true;
      }
      return false;
   }
   /**
    * Passes the click on to every selected sub wall; if none is selected,
    * handles the selection by deselecting the children.
    *
    * @param ray Ray
    * @param control boolean
    * @param shift boolean
    */
   private void checkSubWallSelected(Ray ray, boolean control, boolean shift) {
      // If this wall set was selected, then pass this selection along to the subWall
      // so that is can invoke if neccessary
      AbstractSubWall containsSubWall = null;
      // Every selected sub wall gets the click, not just one. The handling below runs only when
      // none is selected.
      for (AbstractSubWall subWall : getSubWalls()) {
         if (subWall.isSelected()) {
            containsSubWall = subWall;
            subWall.selectionMousePressed(ray, control, shift);
         }
      }

      if (containsSubWall == null)
         handleSelectionDeselectChildren();
   }
   /**
    *   Selects all subwalls and passes the click on to the one which was clicked.
    */
   private void selectAllButClickedSubWall(Ray ray, boolean control, boolean shift) {
      selectAllSubWalls();

      AbstractSubWall clickedSubWall = findClickedSubWall(ray);
      if (clickedSubWall != null)
         clickedSubWall.selectionMousePressed(ray, control, shift);
   }
   /**
    * This returns the first sub wall in list order that contains the ray, or null if none does.
    */
   private AbstractSubWall findClickedSubWall(Ray ray) {
      AbstractSubWall clickedSubWall = null;
      for (AbstractSubWall subWall : getSubWalls()) {
         if (subWall.contains(ray)) {
            clickedSubWall = subWall;
            return clickedSubWall;
         }
      }
      return null;
   }

   /**
    * Select all sub walls.
    */
   private void selectAllSubWalls() {
      for (EntityObject subWall : getSubWalls()) {
         ((AbstractSubWall) subWall).setSelected(true);
      }
   }
   public void selectAllSegments() {
      deselectIncludingChildren();
      for (AbstractSubWall subWall : getSubWalls()) {
         subWall.selectAllSegments();
      }
   }
   private void checkSelectionForAllSubWalls(Ray ray, boolean control, boolean shift) {
      for (EntityObject subWall : getSubWalls()) {
         ((AbstractSubWall) subWall).selectionMousePressed(ray, control, shift);
      }
   }
   /**
    * An empty sub wall list gives true. The callers below only act on it when there is more than
    * one sub wall.
    */
   public boolean areAllSubWallsSelected() {
      boolean allSubWallsSelected = true;
      for (EntityObject subWall : getSubWalls()) {
         if (!((AbstractSubWall) subWall).isSelected()) {
            allSubWallsSelected = false;
            break;
         }
      }
      return allSubWallsSelected;
   }

   /**
    * Only a true flag spreads to the snap set and detail children. Passing false clears this
    * entity alone.
    */
   public void setModified(boolean isModified) {
      super.setModified(isModified);
      if (isModified) {
         getSnapSet().setModified(isModified);
         setDetailsModified(isModified);
      }
   }

   public void setDetailsModified(boolean isModified) {
      for (Iterator i = getChildren(); i.hasNext(); ) {
         EntityObject o = (EntityObject) i.next();
         if (o instanceof DetailEntity) {
            o.setModified(isModified);
         }
      }
   }

   /**
    * Finds all direct children that implement ElevationEntity and
    * removes them from the tree
    */
   public void removeElevation() {
      // Children are removed from the tree inside the loop. The loop walks getClonedChildren
      // rather than getChildren. Only direct children are checked.
      for (Iterator i = this.getClonedChildren(); i.hasNext(); ) {
         EntityObject o = (EntityObject) i.next();
         if (o instanceof ElevationEntity)
            removeFromTree(o);
      }
   }

   public void removePlanDetail() {
      for (Iterator i = this.getClonedChildren(); i.hasNext(); ) {
         EntityObject o = (EntityObject) i.next();
         if (o instanceof PlanDetailEntity)
            removeFromTree(o);
      }
   }

   protected void setIntersectionsModified(boolean isModified) {
      for (AbstractIntersection intersection : getWallSnapSet().getIntersectionsForWall(this))
         intersection.setModified(isModified);
   }

   /**
    * Sets the local bounding rectangle to the length of the wall set.
    */
   public void calculateBoundingRect() {
      // The local bounds span the wall length along x with zero height.
      getLocalBoundingRect().setFrame(0, 0, getXDimension(), 0);
   }

   /**
    * Returns null when there are no sub walls.
    */
   public AbstractSubWall getFirstSubWall() {
      for (Iterator i = this.getSubWalls().iterator(); i.hasNext(); ) {
         return (AbstractSubWall) i.next();
      }
      return null;
   }

   /**
    * Returns null when there are no sub walls.
    */
   public AbstractSubWall getLastSubWall() {
      if (getSubWallCount() > 0) {
         return (AbstractSubWall) getSubWalls().get(getSubWallCount() - 1);
      }
      return null;
   }

   /**
     * GetRealBounds: Returns the real-world bounds of the ILinePaintable object
     * @param planeZ float the z value of the plane
     * @return Rectangle2D.Float
     */
   public Rectangle2D.Float getRealBounds(float planeZ) {
      // The bounds are recomputed on every call, and planeZ does not affect them. Callers all
      // receive the same realBounds instance, so it changes on the next call.
      updateBounds();
      return realBounds;
   }

   public void updateBounds() {
      // The bounds come from the two end points only, padded by 15 on every side. Start (0, 0) and
      // end (100, 50) give the frame (-15, -15) to (115, 65).
      float right = -Float.MAX_VALUE;
      float top = -Float.MAX_VALUE;
      float left = Float.MAX_VALUE;
      float bottom = Float.MAX_VALUE;

      Point3f pointA0 = getStartPoint3f();
      Point3f pointB0 = getEndPoint3f();

      if (pointA0.x > right)
         right = pointA0.x;
      if (pointA0.x < left)
         left = pointA0.x;
      if (pointA0.y > top)
         top = pointA0.y;
      if (pointA0.y < bottom)
         bottom = pointA0.y;
      if (pointB0.x > right)
         right = pointB0.x;
      if (pointB0.x < left)
         left = pointB0.x;
      if (pointB0.y > top)
         top = pointB0.y;
      if (pointB0.y < bottom)
         bottom = pointB0.y;

      // pad the bounds by 15 on every side
      realBounds.setFrameFromDiagonal(left - 15f, bottom - 15f, right + 15f, top + 15f);
   }

   /**
    * GetIntersectionPoint: get the intersection point of this wall set and
    * the given AbstractWallSet.
    * @param s AbstractWallSet
    * @return Point3f
    */
   public Point3f getIntersectionPoint(AbstractWallSet s) {
      return MathUtilities.getWallIntersectionPoint(getStartPoint3f(), getEndPoint3f(), s.getStartPoint3f(), s.getEndPoint3f());
   }
   /**
    *
    * @param point Point3f
    * @return float
    */
   public float distanceToLineSq(Point3f point) {
      // Only x and y count. The result is a squared distance.
      return (float) Line2D.ptSegDistSq(startPoint.getX(), startPoint.getY(), endPoint.getX(), endPoint.getY(), point.x, point.y);
   }
   /**
    * isAbstractWallSetCloseEnough: checks whether the start or end point of
    * this wall set lies within 2 units of the given wall set.
    *
    * @param s AbstractWallSet
    * @return boolean
    */
   public boolean isAbstractWallSetCloseEnough(AbstractWallSet s) {
      // The threshold is a squared distance. A start or end point exactly 2 units from s still
      // counts.
      float SNAP_THRESHOLD = 4; // this is 2 squared
      boolean closeEnough = false;
      float startToSnappableILine = s.distanceToLineSq(startPoint.getCopyPoint());
      float endToSnappableILine = s.distanceToLineSq(endPoint.getCopyPoint());
      if (startToSnappableILine <= SNAP_THRESHOLD || endToSnappableILine <= SNAP_THRESHOLD)
         closeEnough = true;
      return closeEnough;
   }
   public boolean isSnappableILineCloseEnough(SnappableILine s) {
      float SNAP_THRESHOLD = 4; // this is 2 squared
      boolean closeEnough = false;
      float startToSnappableILine = s.distanceToLineSq(startPoint.getCopyPoint());
      float endToSnappableILine = s.distanceToLineSq(endPoint.getCopyPoint());
      System.err.println("startToSnappableILine:"+startToSnappableILine);
      if (startToSnappableILine <= SNAP_THRESHOLD || endToSnappableILine <= SNAP_THRESHOLD)
         closeEnough = true;
      return closeEnough;
   }

   public Point3f getPseudoILineEndPoint() {
      return pseudoILineEndPoint;
   }
   public void setPseudoILineEndPoint(Point3f pseudoILineEndPoint) {
      this.pseudoILineEndPoint = pseudoILineEndPoint;
   }
   public Point3f getPseudoILineStartPoint() {
      return pseudoILineStartPoint;
   }
   public void setPseudoILineStartPoint(Point3f pseudoILineStartPoint) {
      this.pseudoILineStartPoint = pseudoILineStartPoint;
   }
   public boolean isEndSelected() {
      return endSelected;
   }
   public void setEndSelected(boolean endSelected) {
      if (this.endSelected != endSelected) {
         this.endSelected = endSelected;
      }
   }
   public boolean isStartSelected() {
      return startSelected;
   }
   public void setStartSelected(boolean startSelected) {
      if (this.startSelected != startSelected) {
         this.startSelected = startSelected;
      }
   }
   public EntityObject frameClone(EntityObject entity) {
      return null;
   }

   protected SnappingData hackSnappingData(){
      Vector snappingEdges = new Vector(1);
      Vector snappingPoints = new Vector(6);

      /*
       Snapping points layout
       P3           P5
       P1           P2
       P4           P6
      */
      ILineSnapPoint p1 = new ILineSnapPoint("P1", new Point3f(0, 0, 0), "IL.SP.1");
      // The base line is 48 long on local x. P1 and P2 lie on it, and P3 to P6 sit 2 units to
      // either side at each end, as in the layout above.
      ILineSnapPoint p2 = new ILineSnapPoint("P2", new Point3f(48, 0, 0), "IL.SP.1");
      ILineSnapPoint p3 = new ILineSnapPoint("P3", new Point3f(0, 2, 0), "IL.SP.6");
      ILineSnapPoint p4 = new ILineSnapPoint("P4", new Point3f(0, -2, 0), "IL.SP.6");
      ILineSnapPoint p5 = new ILineSnapPoint("P5", new Point3f(48, 2, 0), "IL.SP.6");
      ILineSnapPoint p6 = new ILineSnapPoint("P6", new Point3f(48, -2, 0), "IL.SP.6");

      // The only edge in the base data runs along the center line from P1 to P2.
      SnappingEdge snappingEdge1 = new SnappingEdge(p1, p2, "IL.SE.1", "E1");

      snappingPoints.add(p1);
      snappingPoints.add(p2);
      snappingPoints.add(p3);
      snappingPoints.add(p4);
      snappingPoints.add(p5);
      snappingPoints.add(p6);

      snappingEdges.add(snappingEdge1);

      hackSnappingEdges(snappingEdges, p3, p4, p5, p6);

      // Rules are built only when none exist yet. Later calls on the same instance reuse that
      // vector.
      if (snappingRules == null) {
         buildSnappingRules();
      }

      SnappingData snapData = new SnappingData(snappingEdges, snappingPoints, snappingRules);

      return snapData;
   }

   protected void buildSnappingRules() {
      snappingRules = new Vector();

      // points
      snappingRules.add(new ILinePointToPointSnappingRule("IL.SP.6", "IL.Ar.SP.6", false, "ILinePointToPoint Rule", 3));
      snappingRules.add(new ILinePointToPointSnappingRule("IL.SP.6", "IL.FWSP.1", false, "ILinePointToPoint Rule", 6));
      snappingRules.add(new ILinePointToPointSnappingRule("IL.SP.1", "IL.FWSP.1", false, "ILinePointToPoint Rule", 6));
      snappingRules.add(new ILinePointToPointSnappingRule("IL.SP.1", "IL.SP.1", false, "ILinePointToPoint Rule", 6));

      // Edges
      snappingRules.add(new ILinePointToLineSnappingRule("IL.SP.1", "IL.SE.1", "ILinePointToLine Rule", 3));
      snappingRules.add(new ILinePointToLineSnappingRule("IL.SP.1", "IL.SLE.1", "ILinePointToLine Rule", 3));
      snappingRules.add(new ILinePointToLineSnappingRule("IL.SP.1", "IL.FWSE.1", "ILinePointToLine Rule", 3));
   }

   /**
    * add 2 more edges for another dimension
    * E5: P5->P3 and E6: P4->P6
    * @param snappingEdges Vector
    * @param p3 ILineSnapPoint
    * @param p4 ILineSnapPoint
    * @param p5 ILineSnapPoint
    * @param p6 ILineSnapPoint
    */
   protected void hackSnappingEdges(Vector snappingEdges, ILineSnapPoint p3, ILineSnapPoint p4, ILineSnapPoint p5,
      ILineSnapPoint p6) {
      // E5 runs from P5 back to P3, against the direction of E1. E6 runs forward from P4 to P6.
      SnappingEdge snappingEdge5 = new SnappingEdge(p5, p3, "IL.SE.5", "IL_E5");
      SnappingEdge snappingEdge6 = new SnappingEdge(p4, p6, "IL.SE.6", "IL_E6");
      snappingEdges.add(snappingEdge5);
      snappingEdges.add(snappingEdge6);
   }
   public boolean isFree() {
      return true;
   }
   public void setFree(boolean free) {
      this.free = free;
   }

   public void transformWorldSnapData() {
      worldSnappingData.transformWorldSnapData(transform);
   }

   public Point3f getSnapCenterPoint() {
      return getBasePoint3f();
   }

   public SnappingData getSnapData() {
      return snappingData;
   }

   public WorldSnappingData getWorldSnapData() {
      return worldSnappingData;
   }

   public Shape getBoundingShape() {
      return getRealBounds(0);
   }

   public void calculateSnap(Solution solution) {

   }

   public Rectangle getBoundingRect() {
      Rectangle2D bounds = getRealBounds(0);
      // The int casts truncate toward zero. An x of -15.7 becomes -15 and a width of 130.9 becomes
      // 130.
      return new Rectangle((int) bounds.getX(), (int) bounds.getY(), (int) bounds.getWidth(), (int) bounds.getHeight());
   }

   public Rectangle getRealBoundingRect() {
      return getBoundingRect();
   }
   public boolean isSnapHide(){
      return isSnapHide;
   }
   public void setSnapHide(boolean isSnapHide) {
      this.isSnapHide = isSnapHide;
      // worldSpaceSnappingPoints must be set before this is called, since it is iterated without a
      // null check.
      for (Iterator i = worldSpaceSnappingPoints.iterator(); i.hasNext(); ) {
         ILineSnapPoint point = (ILineSnapPoint) i.next();

         for (Iterator j = point.getSnappingTargetsVector().iterator(); j.hasNext(); ) {
            SnappingEntity target = (SnappingEntity) j.next();

            // The pseudo free flag of every target of every world snap point follows isSnapHide.
            if (this.isSnapHide)  target.setPseudoFree(true);
            else target.setPseudoFree(false);
         }
      }
   }
   public void freeAllEdges(){
   }

}
