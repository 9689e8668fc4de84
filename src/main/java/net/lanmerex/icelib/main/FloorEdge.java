/*
 * Represents a line entity for a floor boundary that takes part in snapping through a floor snap
 * set. When it joins a solution, it finds its existing set or builds one that holds itself. It
 * refreshes the set's lines and bounds, then inserts the set into the solution tree. Snapping
 * geometry is a fixed 48-unit segment with one point-to-point rule and one point-to-line rule.
 * Merging two snappables merges their floor snap sets.
 */
package net.lanmerex.icelib.main;

import java.util.Vector;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.snapping.ILinePointToLineSnappingRule;
import net.lanmerex.icelib.main.snapping.ILinePointToPointSnappingRule;
import net.lanmerex.icelib.main.snapping.ILineSnapPoint;
import net.lanmerex.icelib.main.snapping.SnapLineSnapEdge;
import net.lanmerex.icelib.main.snapping.SnapSetEntity;
import net.lanmerex.icelib.main.snapping.Snappable;
import net.lanmerex.icelib.main.snapping.SnappingData;

/**
 * FloorEdge is a subclass of SnapLine
 * A FloorEdge represents an edge or boundary of a Floor.
 */
public class FloorEdge extends SnapLine implements ILinePaintable, SnappableILine {

/**
 * FloorEdge constructor.
 */
public FloorEdge(String name, TypeObject type) {
    super(name, type);
}

/**
 * FloorEdge constructor.
 */
public FloorEdge(String name, TypeObject type, OptionObject option) {
    super(name, type, option);
}

  public boolean isSelectedOnMouseDrag(){
    return false;
  }

  public void setSelected(boolean selected){
    super.setSelected(selected);
  }

  /**
   * Only children that are TypeableEntity are changed; the edge's own selection is left alone.
   */
  public void setChildrenSelected(boolean selected){
		for(int i = 0; i < getChildCount(); i++){
			EntityObject eo = getChildEntityAt(i);
			if(eo instanceof TypeableEntity){
				((TypeableEntity)eo).setSelected(selected);
			}
		}
	}

  /**
   * The lines are collected and the bounds updated before insertion, so the set goes into the tree
   * already sized; it is marked modified only after the insertion.
   */
  public void addToSolution(Solution solution){
    FloorSnapSet snapSet = getFloorSnapSet();
    snapSet.collectILines();
    snapSet.updateBounds();
    solution.addToTree(snapSet, -1);
    snapSet.setModified(true);
  }

  public FloorSnapSet getFloorSnapSet(){
    FloorSnapSet snapSet = super.getFloorSnapSet();
    if(snapSet == null){
      snapSet = buildSnapSet();
    }
    return snapSet;
  }

  public FloorSnapSet buildSnapSet(){
    FloorSnapSet snapSet = new FloorSnapSet(
      "FloorSnapSet - for " + getId(),
      Solution.typeObjectByName("DWL_FloorSnapSetType")
    );
      snapSet.addToTree(this);
      return snapSet;
  }

  public Object clone(){
    return buildClone(new FloorEdge(getId(), currentType, currentOption));
  }

  public FloorEdge buildClone(FloorEdge clonedEntity){
    super.buildClone(clonedEntity);
    return clonedEntity;
  }

    public String getDescription() {
          return getCurrentOption().getDescription();
      }

  /**
   * Builds two points at x = 0 and x = 48 that share one tag, joined by one edge. The point and
   * edge lists are new on each call, but the rule list is created once and kept in snappingRules
   * for later calls.
   */
  protected SnappingData hackSnappingData(){
    Vector snapSetEdges = new Vector(1);
    Vector snapSetPoints = new Vector(2);
    ILineSnapPoint p1 = new ILineSnapPoint("P1", new Point3f(0, 0, 0), "IL.SLP.1");
    ILineSnapPoint p2 = new ILineSnapPoint("P2", new Point3f(48, 0, 0), "IL.SLP.1");
    SnapLineSnapEdge e1 = new SnapLineSnapEdge(p1, p2, "IL.SLE.1", "E1");
    snapSetPoints.add(p1);
    snapSetPoints.add(p2);
    snapSetEdges.add(e1);
    if(snappingRules == null){
      snappingRules = new Vector();
      snappingRules.add(new ILinePointToPointSnappingRule("IL.SLP.1", "IL.SLP.1", false, "ILinePointToPoint Rule", 3));
      snappingRules.add(new ILinePointToLineSnappingRule("IL.SLP.1", "IL.SLE.1", "ILinePointToLine Rule", 3));
    }
    return new SnappingData(snapSetEdges, snapSetPoints, snappingRules);
  }

  /**
   * Unlike a solve gated on isModified, this refreshes the option and the child types on every
   * call, after the superclass has solved.
   */
  public void solve(){
    super.solve();

    modifyCurrentOption();
    validateChildTypes();
  }

  /**
   * Ignores its argument and returns a new, empty temporary set on each call.
   */
  public SnapSetEntity buildSnapSet(SnapSetEntity ss){
      return new FloorSnapSet("TempFloorSnapSet", Solution.typeObjectByName("DWL_FloorSnapSetType"));
  }

  public boolean isContributor(){
    return true;
  }

public DrawMode[] getInsertionTypes() {
    DrawMode returnVal[] ={DrawMode.DRAW};
    return returnVal;
  }

  /**
   * Both arguments must be EntityObject instances; the set of v is merged into the set of u.
   */
  public void mergeSnappables(Snappable u, Snappable v, boolean deleteObjects){
  	((EntityObject)u).getFloorSnapSet().mergeSnapSets(((EntityObject)v).getFloorSnapSet());
  }
}
