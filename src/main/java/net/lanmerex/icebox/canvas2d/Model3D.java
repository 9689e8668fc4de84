package net.lanmerex.icebox.canvas2d;

import java.awt.Shape;
import java.awt.geom.Path2D;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import org.xith3d.scenegraph.Shape3D;

public abstract class Model3D
{
	/*
     * Poly closing rule will decide if the polygon should get closed between the 
     * last point and the first point before creating the shape.
     */
	public enum Mode {OPEN, CLOSED};
	
	protected Path2D.Float shape = new Path2D.Float();
	/**
	 * This field is static, so all Model3D instances share one closing rule. It defaults to OPEN.
	 */
	static Mode mode = Mode.OPEN;
	
	/*The Z level of the ICE containing this geometry*/
	float z = 0;
	Point3f A,B,C,D;
	Shape3D owner;
	Vector3f normal;
	
	/**
	 * This method sets the poly closing rule. 
	 * Poly closing rule will decide if the polygon should get closed between the 
     * last point and the first point before creating the shape.
	 * @param rule
	 */
	public void setPolyClosingRule(Mode rule){
		// Setting the rule on any instance changes it for every Model3D.
		mode = rule;
	}
	
	/**
	 * This method gets the poly closing rule.
	 * Poly closing rule will decide if the polygon should get closed between the 
     * last point and the first point before creating the shape.
	 * @return the current poly closing rule
	 */
	public Mode getPolyClosingRule(){
		return mode;
	}
	/**
	 * This method gets the 2D plane of the shape.
	 * @return the 2D shape
	 */
	public Shape getShape(){
		// This returns the internal Path2D, so changes made through it alter this model's shape.
		return shape;
	}
	public abstract void createShape();
	public abstract void calculateNormal();
	public abstract float getArea();
	
	@Override
	public String toString()
	{
		return "Owner: " + owner +
				"\n" + "Normal: " + normal +
				"\n" + "A: " + A + 
				"\n" + "B: " + B +
				"\n" + "C: " + C +
				"\n" + "D: " + D +
				"\n" + "z: " + z +"\n";
	}
}
