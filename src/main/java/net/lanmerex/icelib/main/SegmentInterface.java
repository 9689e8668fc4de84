/*
 * Declares what code needs from a segment that is a child of a solution: world-space geometry
 * (matrix, length, height, base and mid points, containment), door and wall kind flags, parent and
 * descendant lookups, trims, tiles, elevation labels and modification flags.
 */
package net.lanmerex.icelib.main;

import java.util.TreeMap;
import java.util.Vector;

import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;

import net.lanmerex.icelib.ui.CoreFrameStructureInterface;
import net.dalmedex.industry.walls.AbstractSubWall;
import net.dalmedex.industry.walls.GenericBaseTrim;
import net.dalmedex.industry.walls.tiles.GenericTile;

/**
 * This will cover any child segment of a solution
 */
public interface SegmentInterface {
	/**
	 * Interface fields are implicitly public static final, so this is a constant false shared by
	 * all implementers; per-instance state goes through setIsModfiedByIntersection and
	 * getIsModfiedByIntersection.
	 */
	boolean isModifiedByIntersection = false;

	void setModified(boolean isModified);

	void			   setIsModfiedByIntersection(boolean isModifiedByIntersection);
	boolean			   getIsModfiedByIntersection();

	Matrix4f 		   getEntWorldSpaceMatrix();

	CoreFrameStructureInterface getFirstFrameStructureChild();
	
	EntityObject getParentEntity();
	
	boolean isNoFrame();

	public String getFrameStyleNameLastClone();

	float getLength();

	AbstractSubWall getParentSubWall();

	boolean contains(Point3f recentMouseE3dWorld);

	Point3f getBasePointWorldSpace();
	
	public GenericBaseTrim getBaseTrim(int index);

	String solveElevationLabelForTag(String tag, int precision, TreeMap<String, String> map);

	boolean isDoor();

	boolean isPivotDoor();

	boolean isBarnDoor();
	
	String getOptionId();	
	
    Vector<GenericTile> getAllGenericTiles();
    
    float getHeight();

	public boolean isDraggable();

	boolean isLowWall();

	Point3f getMidPoint();

	boolean isSeismic();

	boolean isFlipped();

	<E> E getParent(Class<E> clazz);

	boolean isPostSegment();

	<E> E getFirstDescendantOfClass(Class<E> clazz);
	
	boolean checkAttributeValue(String key, String attKey, String attValue);
}
