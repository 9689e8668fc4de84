/*
 * Holds the intersections of a wall layout as child entities and answers geometric queries over
 * them: lookups by point within a tolerance (0.01 by default), by wall, by sub wall, by snap line
 * and by arm reference. Many of these walk getChildren() and cast each child to
 * AbstractIntersection, so a child of another type would throw ClassCastException there.
 * mergeIntersections takes in another factory's cloned intersections, re-pointing sub wall start
 * and end references to any intersection already present at the same point. New intersections come
 * either from plugin adapters or from a wall set. has90Angus caches one scan of the children, and
 * solve clears that cache at its end.
 */
package net.dalmedex.industry.walls.intersections;

import com.dalmedex.icebox.icecore.aspects.utilities.EntityClassFilter;
import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.IntersectionFactoryInterface;
import net.lanmerex.icelib.main.IntersectionInterface;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.SnappableILine;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.undo.iceobjects.Point3fWithUndo;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.VectorUtilities;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.IntersectionUtilities;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralSnapSet;
import net.dalmedex.icecore.plugin.PluginManager;
import net.dalmedex.icecore.plugin.systemInterfaces.IceCoreExtensionAdapter;
import net.dalmedex.industry.walls.AbstractIntersection;
import net.dalmedex.industry.walls.AbstractIntersectionArm;
import net.dalmedex.industry.walls.AbstractSubWall;
import net.dalmedex.industry.walls.AbstractWallSet;

import org.apache.log4j.Logger;

public class IntersectionFactory extends TypeableEntity implements IntersectionFactoryInterface {
	private static Logger logger = Logger.getLogger(IntersectionFactory.class);
	
	// cached result of has90Angus(), cleared on solve
	private Boolean has90Angus = null;

	/**
	 * Uses the type's default option.
	 */
	public IntersectionFactory(String id,TypeObject newType){
		this(id, newType, newType.getDefaultOption());
	}
	
	public IntersectionFactory(String id, TypeObject type, OptionObject option){
		// Supplies a fixed description and a new Point3fWithUndo as the base point.
		this(id, "An Intersection Factory", type, option, new Point3fWithUndo());
	}
	
	public IntersectionFactory(String id, String desc, TypeObject type, OptionObject option, Point3fWithUndo basePt){
		super(id, desc, type, option, basePt);
	}

	/**
	 * Child types are validated only when the factory is modified, and before the superclass solve
	 * runs. The cache is cleared after solving, so the next has90Angus call rescans the children
	 * as they stand then.
	 */
	public void solve(){
		if (isModified()){
			validateChildTypes();
		}
		super.solve();
		has90Angus = null;
	}
	
	/**
	 * Visits every ordered pair of children and skips pairs with equal hash codes, which includes
	 * an intersection paired with itself. When two base points lie within 0.01, the lower
	 * intersection type is destroyed. With types 2 and 3 at one point, the pass where the outer
	 * child is type 2 destroys it, because 2 > 3 is false. When the types are equal, the else
	 * branch destroys the outer child of that pass.
	 */
	public void detectDuplicateIntersections(){
		Object intersection = null;
		Object otherIntersection = null;
		for (int i0 = 0; i0 < getChildCount(); i0++){
			intersection = (AbstractIntersection)getChildEntityAt(i0);
			for (int i1 = 0; i1 < getChildCount(); i1++){
				otherIntersection = (AbstractIntersection)getChildEntityAt(i1);
				if (((AbstractIntersection)intersection).hashCode() != ((AbstractIntersection)otherIntersection).hashCode()){
					if(MathUtilities.isSamePoint(((AbstractIntersection)intersection).getBasePointWorldSpace(), ((AbstractIntersection)otherIntersection).getBasePointWorldSpace(),.01f)){
						// lets'see if there are conflicting intersection types
						if (((AbstractIntersection)intersection).getIntersectionType() > ((AbstractIntersection)otherIntersection).getIntersectionType()){
							// remove the lower valued duplicate intersection type
							((AbstractIntersection)otherIntersection).destroy();
						}
						else{
							// remove the lower valued duplicate intersection type
							((AbstractIntersection)intersection).destroy();
						}
					}
				}
			}
		}
	}

	 /**
	  * Children are filtered by class, so non-intersection children are ignored here.
	  * Intersections without arms are skipped before the snap line test is asked.
	  */
	 public Vector<AbstractIntersection> getIntersectionsForSnappableILine(SnappableILine snapLine){
		 Vector<AbstractIntersection> rtn = new Vector<AbstractIntersection>();
		 for (AbstractIntersection iSec : NodeAspectUtilities.getFilteredChildren(this, new EntityClassFilter<>(AbstractIntersection.class))) {
			 if (iSec.getGenericArmVector().size() > 0 && iSec.isSnappableILineInThisIntersection(snapLine)){
				 rtn.addElement(iSec);
			 }
		 }
		 return rtn;
	 }

	  /**
	  * returns all snap line intersections which lie on the given snap line
	  */
	  public Vector getSnapLineIntersections(SnappableILine snapLine){
	     Object intersection = null;
	     Vector snapIsects = new Vector();
	     Iterator it = getChildren();
	     while (it.hasNext()){
	          intersection = (AbstractIntersection)it.next();
	            // A child counts only when its current option equals the option object named by
	            // the new-snap-line-intersection setting. The name is looked up again for each
	            // child.
	            String optionName = IntersectionUtilities.getNewSnapLineIntersectionOption();
                  if (((AbstractIntersection)intersection).getCurrentOption().equals(Solution.optionObjectByName(optionName))){
                    if (((AbstractIntersection)intersection).isIntersectionOnSnapLine(snapLine)){
                      snapIsects.addElement(intersection);
	                  }
                  }
	      }
	      return snapIsects;
	  }



	 /**
	  * Keeps intersections that have at least one arm and report that the wall takes part in them.
	  * Order follows the children order, and each call returns a new Vector.
	  */
	 public Vector<AbstractIntersection> getIntersectionsForWall(AbstractWallSet wall){
	  	Object intersection = null;
		 Vector<AbstractIntersection> rtn = new Vector<AbstractIntersection>();
		 Iterator it = getChildren();
	      while (it.hasNext()){
	          intersection = (AbstractIntersection)it.next();
	          if (((AbstractIntersection)intersection).getGenericArmVector().size() > 0){
	            if (((AbstractIntersection)intersection).isWallInThisIntersection(wall)){
	              rtn.addElement((AbstractIntersection)intersection);
	            }
	          }
	      }
	      return rtn;
	  }
	  /**
	  * Return all connectors that are connecting this wall.
	  */
	  public Vector getConnectorsForWall(AbstractWallSet wall){
	    // Connector lists of all intersections on the wall are concatenated. A connector listed by
	    // two intersections appears twice.
	    Object intersection = null;
	    Vector rtn = new Vector();
	    Iterator<AbstractIntersection> it = getIntersectionsForWall(wall).iterator();
	    while (it.hasNext()){
		    intersection = it.next();
		    if (((AbstractIntersection)intersection).getGenericConnectors().size() > 0){
		      rtn.addAll(((AbstractIntersection)intersection).getGenericConnectors());
		    }
	    }
	    return rtn;
	  }

	 /**
	  * Unlike the arm-based tests, this one checks whether the sub wall's area contains the
	  * intersection's base point, and it needs the intersection to have at least one child.
	  */
	 public Vector<AbstractIntersection> getIntersectionsForSubWall(AbstractSubWall subWall){
		Object intersection = null;
		 Vector<AbstractIntersection> rtn = new Vector<AbstractIntersection>();
		 Iterator it = getChildren();
	      while (it.hasNext()){
	          intersection = (AbstractIntersection)it.next();
			  if (((AbstractIntersection)intersection).getChildCount() > 0 && subWall.contains(((AbstractIntersection)intersection).getBasePoint3f())){
				rtn.addElement((AbstractIntersection)intersection);
			  }
		  }
		  return rtn;
	  }

	  /**
	   * Selection sort by distance from the wall's start point. Each outer pass finds the nearest
	   * remaining intersection, appends it and removes it from the working copy. For distances 5,
	   * 1 and 3 the result order is 1, 3, 5. Because the comparison is strict, the earlier of two
	   * equal distances comes first. Removing from isecs is harmless because
	   * getIntersectionsForWall builds a new Vector.
	   */
	  public Vector<AbstractIntersection> getSortedIntersectionsForWall(AbstractWallSet wall){
	    Vector isecs = getIntersectionsForWall(wall);
	    Point3f sPt = wall.getStartPoint3f();
	    Vector<AbstractIntersection> rtn = new Vector<AbstractIntersection>();
	    float dist = 0;
	    float l = Float.MAX_VALUE;
	    int ndx = 0;
	    int sz = isecs.size();
	    for (int i = 0; i < sz; i++){
	        for (int j = 0; j < isecs.size(); j++){
	          dist = MathUtilities.calculateLength(sPt, ((AbstractIntersection)isecs.elementAt(j)).getBasePoint3f());
	          if (dist < l){
	            l = dist;
				ndx = j;
			  }
		  }
		  // Reset so that the next pass searches the remaining intersections from scratch.
		  l = Float.MAX_VALUE;
	      if (ndx < isecs.size()){
	        rtn.add((AbstractIntersection)isecs.elementAt(ndx));
	        isecs.remove(ndx);
		  }
	    }
	    return rtn;
	  }

	/**
	 * The wall snap set drops its factory before the superclass detaches this node.
	 */
	public void cutFromTree(){
	  	if (getWallSnapSet() != null){
	   		getWallSnapSet().deleteIntersectionFactory();
	  	}
		super.cutFromTree();
	}
	/**
	* Merges the cloned intersections of the given factory into this one. Where an
	* intersection already exists at the same point, the sub walls of the set are
	* re-referenced to the existing intersection.
	*/
	public void mergeIntersections(GeneralSnapSet set, IntersectionFactory intSet){
		Iterator it = intSet.getClonedChildren();
		Object obj = null;
		AbstractIntersection newIsect = null;
		Vector v1 = null;
		Vector v2 = null;
		while (it.hasNext()){
			obj = (AbstractIntersection)it.next();
			// Matches by base point within the default 0.01 tolerance.
			newIsect = (AbstractIntersection)getIntersectionAt(((AbstractIntersection)obj).getBasePoint3f());
			if (newIsect == null){
				// No intersection at that point, so the incoming clone itself joins this factory.
				addToTree((AbstractIntersection)obj);
			}
			else{
				// Both lists are gathered before any reference changes. The incoming intersection
				// is destroyed only after the set's sub walls have been moved off it.
				v1 = getSubWallsReferencingIntersection(set, true, (AbstractIntersection)obj);
				v2 = getSubWallsReferencingIntersection(set, false, (AbstractIntersection)obj);
				referenceSubWallToNewIntersection(true, v1, newIsect);
				referenceSubWallToNewIntersection(false, v2, newIsect);
				((AbstractIntersection)obj).destroy();
			}
		}
	}

	/**
	* set all of the subwall start and end intersections to the new passed intersection
	*/
	private void referenceSubWallToNewIntersection(boolean start, Vector subwalls, AbstractIntersection newIsect){
		// The start flag must match the one used to collect the list, or the wrong end of each sub
		// wall would be rewritten.
		Object obj = null;
		Iterator it = subwalls.iterator();
		while (it.hasNext()){
			obj = (AbstractSubWall)it.next();
			if (start){
				((AbstractSubWall) obj).setStartIntersection(newIsect);
			}
			else{
				((AbstractSubWall) obj).setEndIntersection(newIsect);
			}
		}
	}

	/**
	 * Scans every sub wall of the set and compares the chosen end with equals. Ends that are null
	 * are skipped before the comparison.
	 */
	private Vector getSubWallsReferencingIntersection(GeneralSnapSet set, boolean start, AbstractIntersection isect){
		Vector vec = new Vector();
		Object obj = null;
		Iterator it = set.getSubWalls().iterator();
		while (it.hasNext()){
			obj = (AbstractSubWall)it.next();
			if (start){
				if (((AbstractSubWall)obj).getStartIntersection() != null){
					if (((AbstractSubWall)obj).getStartIntersection().equals(isect)){
						vec.add((AbstractSubWall)obj);
					}
				}
			}
			else{
				if (((AbstractSubWall)obj).getEndIntersection() != null){
					if (((AbstractSubWall)obj).getEndIntersection().equals(isect)){
						vec.add((AbstractSubWall)obj);
					}
				}
			}
		}
		return vec;
	}



    /**
     * Uses the same 0.01 tolerance as getIntersection and getEndIntersections.
     */
    @Override
	public IntersectionInterface getIntersectionAt(Point3f pt){
        return getIntersectionAt(pt, .01f);
    }

	/**
	 * Returns the first child in children order whose base point is within the tolerance, or null.
	 * When several lie within range, only the first is found.
	 */
	public IntersectionInterface getIntersectionAt(Point3f pt, float tolerance){
		Object obj = null;
		Iterator it = getChildren();
		while (it.hasNext()){
			obj = (AbstractIntersection)it.next();
			if (MathUtilities.isSamePoint(pt, ((AbstractIntersection)obj).getBasePoint3f(), tolerance)){
				return (IntersectionInterface)obj;
			}
		}
		return null;
	}

	  /**
	   * Copying is left to the superclass. The same object is returned, typed as
	   * IntersectionFactory.
	   */
	  public IntersectionFactory buildClone(IntersectionFactory newObj){
	    super.buildClone(newObj);
	    return newObj;
	  }

  	  /**
  	   * The new factory gets the same id, the current type and the current option. Its description
  	   * and base point come from the three-argument constructor, and anything else is up to
  	   * buildClone.
  	   */
  	  public Object clone(){
		  TypeObject newType = currentType;
		  OptionObject newOption = currentOption;
		  IntersectionFactory newFact = new IntersectionFactory(getId(), newType, newOption);
		  return buildClone(newFact);
	 }

	  /**
	   * Each child is cloned on its own and added to the given object's tree, in children order.
	   */
	  public void cloneChildren(EntityObject newObject){
		EntityObject oldObj = null;
		EntityObject newObj = null;
		Iterator it = getChildren();
		while (it.hasNext()){
			oldObj = (EntityObject)it.next();
			newObj = (EntityObject)oldObj.clone();
			newObject.addToTree(newObj);
		}
	 }
  /**
  * Returns the intersection at the given point. When none exists and addNew is set,
  * a new one way intersection is created there and added to this factory.
  */
  public AbstractIntersection getIntersection(Point3f pt, boolean addNew){
    AbstractIntersection isect = null;
    AbstractIntersection rtn = null;
    Iterator it = getChildren();
    while (it.hasNext()){
      isect = (AbstractIntersection)it.next();
      if (MathUtilities.isSamePoint(isect.getBasePoint3f(), pt, .01f)){
        rtn = isect;
        break;
      }
    }
    // An intersection is created only when addNew is set and no existing one lies within 0.01 of
    // the point.
    if (addNew){
      if (rtn == null){
        rtn = createNewIntersection(pt);
        addToTree(rtn);
      }
    }
    return rtn;
  }

  /**
   * Asks each plugin adapter in turn for an intersection of the one-way type at the point. The
   * first non-null answer wins, and the result is null when no adapter supplies one.
   */
  protected AbstractIntersection createNewIntersection(Point3f pt) {
    AbstractIntersection rtn = null;
    String isectOption = IntersectionUtilities.getNewOneWayIntersectionType();
    for (IceCoreExtensionAdapter adapter : PluginManager.getIceCoreExtensionCustomizer().getIceCoreExtensionAdapters()) {
        rtn = adapter.getNewIntersection(pt, Solution.typeObjectByName(isectOption), 1);
        if (rtn != null) {
          break;
        }
      }
    return rtn;
  }

  /**
   * Returns the first child whose base point lies within a fixed 0.01 of pt, or null.
   */
  public AbstractIntersection getEndIntersections(AbstractWallSet set, Point3f pt, float range){
    Iterator it = getChildren();
    AbstractIntersection isect = null;
    while (it.hasNext()){
       isect = (AbstractIntersection)it.next();
       if(MathUtilities.isSamePoint(isect.getBasePoint3f(), pt, .01f)){
         return isect;
       }
    }
    return null;
  }

  /**
   * The wall set builds the intersection and gives it an arm for itself at the offset. No check is
   * made for an existing intersection at pt, so coincident intersections are left for
   * detectDuplicateIntersections to remove.
   */
  public AbstractIntersection addNewIntersection(AbstractWallSet set, Point3f pt, float offset){
      AbstractIntersection isect = set.buildIntersection(pt);
      isect.addArm(set, offset);
      addToTree(isect);
      return isect;
  }

  /**
   * Narrows the search to the intersections of the given wall or sub wall. Any other entity gives
   * an empty list and so null.
   */
  public AbstractIntersection getSelectedIntersection(TypeableEntity wallSet,
                                                        Point3f basePoint,
                                                        float tolerance){
     Vector wallIsecs=getIntersectionsForEntity(wallSet);
     AbstractIntersection isec;
     Iterator it = wallIsecs.iterator();
     while (it.hasNext()){
         isec = (AbstractIntersection)it.next();
         if (MathUtilities.isSamePoint(isec.getBasePoint3f(),basePoint,tolerance))
            return isec;
	 }
	return null;
   }

    /**
     * A wall set uses the arm-based wall test, a sub wall uses the containment test, and anything
     * else gives an empty Vector.
     */
    public Vector getIntersectionsForEntity(TypeableEntity wallSet){
      Vector wallIsecs;
      if (wallSet instanceof AbstractWallSet){
	    wallIsecs=getIntersectionsForWall((AbstractWallSet)wallSet);
	  }
	  else
	    if (wallSet instanceof AbstractSubWall){
	        wallIsecs=getIntersectionsForSubWall((AbstractSubWall)wallSet);
		  }
	    else
	      wallIsecs=new Vector();
     return wallIsecs;
    }

     /**
      * Passes the selection state to each child.
      */
     public void setSelected(boolean selected,Solution sol){
        Iterator it = getChildren();
        Object child = null;
        while (it.hasNext()){
            child = (TypeableEntity)it.next();
            ((TypeableEntity)child).setSelected(selected,sol);
        }
	}

	/**
	 * Adds nothing to the cut, stock or quote lists.
	 */
	public void addToCutSolution(Vector cutSol,Vector stockSol,Solution sol,boolean addToQuote){
	}
	
	/**
	 * Writes at trace level, so nothing appears unless trace logging is enabled for this class.
	 */
	public void printIntersections(){
		//debugging...
	   Object obj = null;
	   Iterator it = getChildren();
	   while (it.hasNext()){
	   	obj = (AbstractIntersection)it.next();
	   	logger.trace("    " + obj);
	   }
  }
	  
  /**
   * Threads a running index through the children in order, each child returning the next start. If
   * the first child returns 12 and the second 15, the factory returns 15.
   */
  public int assignAssemblyIndex(int start){
  	int askStart = start;
  	Object obj = null;
     Iterator it = getChildren();
     while (it.hasNext()){
       obj = (AbstractIntersection)it.next();
       askStart = ((AbstractIntersection)obj).assignAssemblyIndex(askStart);
     }
    return askStart;
  }

  /**
   * Children are filtered by class. The given intersection is in the result when it is itself a
   * child of this factory, since its distance to itself is zero.
   */
  public List<AbstractIntersection> getIntersectionNearThisIntersectionGeneral(AbstractIntersection isect, float tolerance){
	  List<AbstractIntersection> rtn = new ArrayList<AbstractIntersection>();
	  for (AbstractIntersection iSec : NodeAspectUtilities.getFilteredChildren(this, new EntityClassFilter<>(AbstractIntersection.class))) {
		 if (MathUtilities.isSamePoint(isect.getBasePoint3f(), iSec.getBasePoint3f(), tolerance)){
			 rtn.add(iSec);
		 }
	  }
	  return rtn;
  }

  /** 
   * @deprecated 
   * @see IntersectionFactory#getIntersectionNearThisIntersectionGeneral(AbstractIntersection, float);
   * */
  public Vector getIntersectionNearThisIntersection(AbstractIntersection isect, float tolerance){
  	Vector rtn = new Vector();
  	Object obj = null;
   Iterator it = getChildren();
   while (it.hasNext()){
   	obj = (AbstractIntersection)it.next();
   	if (MathUtilities.isSamePoint(isect.getBasePoint3f(), ((AbstractIntersection)obj).getBasePoint3f(), tolerance)){
   		rtn.add((AbstractIntersection)obj);
   	}
   }
   return rtn;
  }
  /**
   * Moves the intersection at the old point to the new point, if it is a one way
   * intersection or a solid one connected by a cuttable panel.
   * */
  public void moveIntersection(Point3f old, Point3fWithUndo newPt){
  	// Looks up within 0.01 and never creates one; when nothing is found, nothing moves.
  	AbstractIntersection isect = getIntersection(old, false);
  	if (isect != null){
  		if (isect.getIntersectionType() == AbstractIntersection.TYPE_1WAY){
  			isect.setBasePoint(newPt);
	  }
	  else{
		//only allow solid intersections which are being connected by cuttable, we can move nothing else
			if ("Cuttable Panel".equalsIgnoreCase(isect.getAttributeValueAsString("IntersectionConnector"))){
				isect.setBasePoint(newPt);
			}
	  }
  	}
  }
  
  /**
   * Own cost times count, plus the costing amounts of TypeableEntity children that are not quote
   * stoppers. With cost 2, count 3 and children of 4 and 5 where the second is a stopper, the
   * total is 6 + 4 = 10.
   */
  public float getCostingAmount(){
	  // add up the current node cost and any other child costs, and return...
	  float rtn = getCost() * getCount();
	  for (int i = 0; i < getChildCount(); i++){
		  EntityObject child = getChildEntityAt(i);
		  if (child instanceof TypeableEntity){
			  if (!((TypeableEntity)child).isItemQuoteStopper()){
				  rtn = rtn + ((TypeableEntity)child).getCostingAmount();
			  }
		  }
	  }
	  return rtn;
  }
  
  /**
   * Matches by arm references rather than geometry. An intersection is added once even when
   * several of its arms point at the sub wall, and a null sub wall gives an empty result.
   */
  public Vector getIntersectionsReferencingSubWall(AbstractSubWall subWall){
  	Vector rtn = new Vector();
  	Object intersectionObj = null;
  	Object armObj = null;
   Iterator it = getChildren();
   while (it.hasNext()){
       intersectionObj = (AbstractIntersection)it.next();
           Iterator it2 = ((AbstractIntersection)intersectionObj).getGenericArmVector().iterator();
       	while (it2.hasNext()){
       	    armObj = (AbstractIntersectionArm)it2.next();
                  // check to see if this sub wall is this arm's sub wall...
                  if ((((AbstractIntersectionArm)armObj).getSubWall() != null) & (subWall != null)){
                      if (((AbstractIntersectionArm)armObj).getSubWall().equals(subWall)){
                          if (!VectorUtilities.vectorContains(rtn, (AbstractIntersection)intersectionObj)){
                      rtn.add(intersectionObj);
                          }
                      }
                  }
         }
     }
     return rtn;
  }
  
  /**
   * Only AbstractWallSet entities can match, so a sub wall gives an empty Vector here, unlike the
   * TypeableEntity overload.
   */
  public Vector getIntersectionsForEntity(EntityObject entity) {
		Object obj = null;
		Vector rtn = new Vector();
		Iterator it = getChildren();
		while (it.hasNext()) {
			obj = (AbstractIntersection)it.next();
			if (((AbstractIntersection)obj).getGenericArmVector().size() > 0) {
				if (entity instanceof AbstractWallSet) {
					if (((AbstractIntersection)obj).isWallInThisIntersection(
							(AbstractWallSet)entity)) {
						rtn.addElement(obj);
					}
				}
			}
		}
		return rtn;
	}
	  
	/**
	 * The first scan stores false, then stores true and returns at the first 90 Angus
	 * intersection. Non-intersection children are ignored, and the answer is kept until solve
	 * clears it.
	 */
	public boolean has90Angus() {
		if (has90Angus == null) {
			has90Angus = false;
			for (Iterator it = getChildren(); it.hasNext();) {
				Object obj = it.next();
				if (obj instanceof AbstractIntersection) {
					if (((AbstractIntersection)obj).is90AngusIntersection()) {
						has90Angus = true;
						return has90Angus;
					}
				}
			}
		}
		return has90Angus;
	}
	  
	/**
	 * Walks all descendants, not only direct children, so nested intersections are included. Posts
	 * are kept in traversal order.
	 */
	@SuppressWarnings("unchecked")
	public List<AbstractIntersection> getPosts() {
		List<AbstractIntersection> posts = new LinkedList<AbstractIntersection>();
		
		Iterator iter = getAllDescendantsOfType(AbstractIntersection.class);
		for(;iter.hasNext();) {
			AbstractIntersection isect = (AbstractIntersection) iter.next();
			if(isect.isPost())
				posts.add(isect);
		}
		
		return posts;
	}

}
