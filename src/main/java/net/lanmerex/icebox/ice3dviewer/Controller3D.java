package net.lanmerex.icebox.ice3dviewer;

import java.awt.event.MouseEvent;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.Solution;
import net.lanmerex.utilities.Ray;

/**
 * interface for objects that respond to user input in the 3D viewer 
 */
public interface Controller3D {
	
	/**
	 * set the position in world coordinates
	 */
	void setWorldLocation(Point3f p) ;
	
	/**
	 * apply the control at the given point
	 */
	void applyControl(Point3f p, Solution s, MouseEvent m) ;
	
	/**
	 * Apply the control based on input
	 * @param r	ray cast from the mouse
	 */
	void applyControl(Ray r) ;
	
	/** 
	 * state that you will no longer be controlling
	 */
	void completeControl(Solution s) ;

	/**
	 * set this object to be highlighted or not
	 * @param flag true to highlight, false to remove highlight
	 */
	void highlight(boolean flag) ;
}
