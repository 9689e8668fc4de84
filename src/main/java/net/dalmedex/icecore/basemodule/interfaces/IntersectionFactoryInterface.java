package net.dalmedex.icecore.basemodule.interfaces;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.vecmath.Point3f;

import net.lanmerex.icebox.canvas2d.Ice2DRootNode;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.SnappableILine;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.undo.iceobjects.Point3fWithUndo;
import net.dalmedex.icecore.basemodule.baseclasses.BasicIntersectionFactory;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.BasicElectricalCircuitConfiguration;
import net.dalmedex.icecore.basemodule.baseclasses.modularElectrical.intent.Powerable;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.ILineIntersection;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralSnapSet;
import net.dalmedex.icecore.basemodule.util.Mirrorable;

/**
 * Keeps the intersections of a snap set in a tree. Covers lookup by line or position, cutting from
 * and adding to the tree, cloning, selection and costing.
 */
public interface IntersectionFactoryInterface extends Mirrorable {
		
	public void detectDuplicateIntersections();
	
	/**
	 * Raw Vector returns here and below carry no element type, so callers must cast each element.
	 */
	public Vector getIntersectionsForSnappableILine( SnappableILine wall );
	
	/* what a pervert name*/ 	
	public Vector getSnapLineIntersections( SnappableILine wall );
	
	/* get intersections for a group of walls */
	public Vector getIntersectionsForWall( ILineInterface wall );
	
	public Vector getConnectorsForWall( ILineInterface wall );
	
	/* only used for outlet as of now */
	public Vector getIntersectionsForSubWall( SubILineInterface wall );
	
	/* for standalone wire run to use, total order so that segments can be generated */
	public Vector<GeneralIntersectionInterface> getSortedIntersectionsForWall( ILineInterface wall );	
	
	/* cut me out from main tree and merge into the main tree */
	public void cutFromTree();
	/**
	 * Counterpart of cutFromTree; takes the tree to join as an EntityObject.
	 */
	public void addToTree( EntityObject tree );
	
	/* merge my all intersections to the iline's other iline */
	public void mergeIntersections( GeneralSnapSet wallsnapset, BasicIntersectionFactory intersectionFactory );
	

	/* get the collocated intersection at a given point 3-fl in global coordinate */
	public GeneralIntersectionInterface getIntersectionAt(Point3f position );
	
	/* get the collocated intersection at a given point 3-fl in global coordinate */
	public GeneralIntersectionInterface getIntersectionAt(Point3f position, float depth);
	
	/* build a clone of myself */
	public BasicIntersectionFactory buildClone( BasicIntersectionFactory cloneIntersectionFactory );
	
	/**
	 * Returns Object, so callers cast; buildClone is the typed alternative.
	 */
	public Object clone();

	// clone my children into the given TypeableEntity
	public void cloneChildren( EntityObject clonedObject );
	/**
	 * Iterates the cloned children, as opposed to getChildren, which gives the real ones.
	 */
	public Iterator getClonedChildren();

	// get the real children of this entity
	public Iterator getChildren();	

	// get the intersection collocated at a given point. The intersection has to be at where the item is.
	public GeneralIntersectionInterface getIntersection( Point3f position );
	/* get an intersection at the given point in globals subjected to pullback, used to determine if there it there is an intersection for an end mark  */
	public GeneralIntersectionInterface getEndIntersections( ILineInterface iline, Point3f wall, float endDepth ) ; 
	/* add a new intersection and check if operation was successful */
	public GeneralIntersectionInterface addNewIntersection( ILineInterface snappedILine, Point3f position, float intersectDepth ); 

	/**
	 * Builds from an existing ILineIntersection, unlike addNewIntersection, which takes a line, a
	 * position and a depth.
	 */
	public GeneralIntersectionInterface createNewIntersection( ILineIntersection snappedILineIntersection );
	
	// select the nearest intersection that can spawn a column to the given TypeableEntity to be spawned
	public GeneralIntersectionInterface getSelectedIntersection( TypeableEntity typeableEntity, Point3f worldTransform, float intersectionNearness );
	// get every intersection that can spawn the TypeableEntity(given) into the solution
	public Vector getIntersectionsForEntity( TypeableEntity typeableEntity );
	
	public void setSelected( boolean truth, Solution solution );
	
	/**
	 * Addresses the intersection by number, not by object.
	 */
	public void repaintIntersection( int intersectionNumber, Ice2DRootNode ice2DRootNode, SolutionSetting solutionSetting );
	
	public void printIntersections();
	
	// this will go through and set every intersection's assembly depth field
    public int assignAssemblyIndex( int depthSoFar );
	// get the 'close by' intersections to the given point
    public Vector getIntersectionNearThisIntersection( GeneralIntersectionInterface intersection, float minimumDistance );
    
    // move this 'close by' intersection in the entire tree
    public void moveIntersection( Point3f newPosition, Point3fWithUndo oldPosition );
    
	// return neato costing amount of this tree
	public float getCostingAmount();
	
	public Vector getIntersectionsReferencingSubWall( SubILineInterface subwall );
	
	/**
	 * Takes raw Vectors, so the element types of intersections and usedSegments are unchecked.
	 */
	public void addToCutSolution( Vector intersections, Vector usedSegments, Solution solution, boolean doCost );
	
	/**
	 * a generic method that returns Intersections related to the EntityObject passed in
	 * @param object
	 * @return
	 */
	public Vector<GeneralIntersectionInterface> getIntersectionsForEntity( EntityObject object );
	/**
	 * a generic method to remove all the intersections that are invalid
	 * @param intersections
	 */
	public void removeInvalidIntersections( Vector<GeneralIntersectionInterface> intersections );
	
	public BasicElectricalCircuitConfiguration getCircuitConfiguration();
	public Collection<Powerable> getPowerIntents();

	/**
	 * Takes all connected factories so the check spans the snap set, not just this tree.
	 * needValidatePanelRunSupport is the matching query.
	 */
	public void validatePanelRunSupportForSnapSet( Collection<IntersectionFactoryInterface> connectedIntersectionFactories );
	
	public boolean needValidatePanelRunSupport();
}
