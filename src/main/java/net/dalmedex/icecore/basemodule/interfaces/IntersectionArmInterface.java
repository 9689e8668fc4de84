/*
 * Contract for an intersection arm, which ties an intersection to a sub-wall, a segment and the
 * owning wall set. Each arm carries a segment type and intent, a world rotation, a fixed and a
 * variable pullback, and a custom-post distance and connection type. It can also test an approach
 * rotation or an arm attribute against itself and build its world-space matrix.
 */
package net.dalmedex.icecore.basemodule.interfaces;

import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.attributes.IntersectionArmAttribute;

public interface IntersectionArmInterface {
	
	/**
	 * Codes used by setLocationOnSubwall and getLocationOnSubwall: the arm is at the start (0),
	 * middle (1) or end (2) of its sub-wall.
	 */
	public static final int SUBWALL_START		= 0;
	public static final int SUBWALL_MID			= 1;
	public static final int SUBWALL_END			= 2;

	public void setSubWall( SubILineInterface subwall );
	public void setSegmentType( String segmentType );
	public void setLocationOnSubwall( int locationOnSW );
	public int getLocationOnSubwall();
	public SubILineInterface getBasicSubILine();
	public SubILineInterface getSubWall();
	public ILineInterface getWallSet();
	public Segment getSegment();
	
	public float getWorldRotation();	
	public void setPullBack( float pullback );
	public void setVariablePullBack( float variablePullback );	
	public float getVariablePullBack();	
	public float getPullBack();	
	
	public void setIntent(String value, Point3f hitPoint);
	public boolean isValidArm( IntersectionArmAttribute armTypeAttr, float approachRotation );
	public boolean isInvalidRotation( float approachRotation, float panelBuffer );
	public String getSegmentType();
	public String getIntent();
	
	public boolean hasChanged();

	/**
	 * Redeclared as public so callers can clone through the interface, since Object.clone is
	 * protected.
	 */
	public Object clone();

	public void setWorldRotation( float rotation );	
	public void setDistanceForCustomPost( float distance );	
	public void setTypeOfConnectionForCustomPost( int type );
	
	public int getTypeOfConnectionForCustomPost();
	public float getDistanceForCustomPost();
	
	public boolean isNoPanelArm();
	public boolean isAllowableSegment( IntersectionArmAttribute attr );

	public Point3f getStartPoint3f();
	public Point3f getEndPoint3f();
	public Matrix4f getArmWorldSpaceMatrix( Point3f plane );
	
}
