package com.dalmedex.icebox.icecore.junctions;

import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.util.List;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.Solution;

/**
 * Interface for defining a host of connectable
 * entities.
 */
public interface ConnectionInterface {

	/**
	 * A ConnectionInterface must provide a IceEntity for
	 * retrieval purposes.
	 * 
	 * @return The hosting IceEntity
	 */
	public IceEntity getConnectionEntity();
	
	/**
	 * Returns a boolean indicator to determine
	 * if the hosting entity supports the number of
	 * arms constructed.
	 * 
	 * @param armCount The number of arms attached.
	 * @return boolean indicator for validity of arms
	 */
	public boolean supportsArmCount(int armCount);
	
	/**
	 * Return whether the entity can support a 
	 * combination of Connectable arms for connection.
	 * 
	 * @param armCodes A List of armCodes, uniquely identifying each
	 * Connectable arm.
	 * @return boolean indicator for validity of arm list.
	 */
	public boolean supportsArms(List<String> armCodes);
	
	/**
	 * Provide the local Point for Connection for an arm
	 * at a given index.
	 * 
	 * @param armIndex Arm index
	 * @return The local connection point of the arm.
	 */
	public Point3f getArmConnection(int armIndex);
	
	/**
	 * Return the array of custom arm identifiers.
	 * e.g.: [1,2,3]
	 * 
	 * @return Custom arm identifiers.
	 */
	public String[] getArmCodes();
	
	/**
	 * Return the array of implied angles between
	 * arm indices.
	 * 
	 * Should be provided for each arm index (compared to next arm index
	 * and starting from last arm index). 
	 * 
	 * @return An array of float values representing the angle between 
	 * arms to the next.
	 */
	public float[] getArmAngles();
	
	/**
	 * Define the ability to actually insert a new Connectable
	 * arm into the entity.
	 * 
	 * @param armSolution The Solution in which the Connectable
	 * was constructed or extracted.
	 * @param connectable Connectable arm to insert
	 * @param connectionPoint Local position where the arm should be inserted.
	 * @param connectionAngle Rotational angle where the arm should be inserted.
	 */
	public boolean insertConnection(Solution armSolution, Connectable connectable, Point3f connectionPoint, float connectionAngle);
	
}
