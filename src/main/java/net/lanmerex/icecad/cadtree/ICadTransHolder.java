package net.lanmerex.icecad.cadtree;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.TransformableEntity;

/**
 * Holds either a block (insertion point and rotation) or a line (start and end points). Getters
 * for the other kind return null, or 0 for rotation; getType tells which, 0 block and 1 line.
 */
public class ICadTransHolder {

	// Entity to transform
	private TransformableEntity entity = null;

	// BLOCK SPECIFIC

	// Block insertion point	
	private Point3f blockIp = null;

	// Block rotation angle
	private float blockRot = (float) 0;

	// CAD LINE (not for a block)

	// Current start point
	private Point3f cadLineSP = null;

	// Current end point
	private Point3f cadLineEP = null;

	// Entity Types
	// Block reference
	private static final int BREF_TYPE = 0;
	
	// Line type (non registered lines)
	private static final int LINE_TYPE = 1;

	// Entity type of this entity
	private int entType = 0;

	/**
	 * Prepare to compute change in location and orientation for a BLOCK entity.
	 * Current position and rotation, plus actual position and rotation.
	 * @param ent (TransformableEntity)
	 * @param ip (Point3f)
	 * @param rot (float)
	 */
	public ICadTransHolder(TransformableEntity ent, Point3f ip, float rot) {
		// Hold the entity currently being translated
		entity = ent;

		// Hold the block properties
		blockIp = ip;
		blockRot = rot;

		entType = BREF_TYPE;
	}

	/**
	 * Constructor for non block entities, lines for example.
	 * @param cadStart CAD Line Start point
	 * @param cadEnd Line end point that the line should be set to.
	 */
	public ICadTransHolder(TransformableEntity ent, Point3f cadStart, Point3f cadEnd){
		// Hold the line entity currently being translated
		entity = ent;

		// Hold the start and end points of the line entity
		cadLineSP = cadStart;
		cadLineEP = cadEnd;

		entType = LINE_TYPE;
	}

	/**
	 * Getter for block insertion point
	 * @return
	 */
	public Point3f getBlockIp() {
		return blockIp;
	}

	/**
	 * Getter for block rotation angle.
	 * @return
	 */
	public float getBlockRot() {
		return blockRot;
	}

	/**
	 * Getter for entity object.
	 * @return(TransformableEntity)
	 */
	public TransformableEntity getEntity() {
		return entity;
	}

	/**
	 * Getter for entity type of the entity i.e. line or Block.
	 * @return(Integer)
	 */
	public int getType() {
		return entType;
	}

	public Point3f getCadLineEP() {
		return cadLineEP;
	}

	public Point3f getCadLineSP() {
		return cadLineSP;
	}

	/**
	 * Does not change entType, so the held kind stays the one chosen by the constructor.
	 */
	public void setEntity(TransformableEntity entity) {
		this.entity = entity;
	}
}
