/*
 * Holds one triangle of three 3D points with an optional layer name. It converts to and from the
 * text form "x,y,z:x,y,z:x,y,z", which has no layer.
 */
package com.dalmedex.icebox.icecore.iceblender.importing.generic;

import javax.vecmath.Point3d;

public class TriangleData {
	private String layerName;
	private Point3d p1;
	private Point3d p2;
	private Point3d p3;
	
	public TriangleData(Point3d p1, Point3d p2, Point3d p3, String layerName){
		this.p1 = p1;
		this.p2 = p2;
		this.p3 = p3;
		this.layerName = layerName;
	}
	
	/**
	 * Each coordinate is parsed as a float and then widened to double, so digits beyond float
	 * precision are lost. For example, "0,0,0:1,0,0:0,1,0" gives a unit right triangle, and the
	 * layer name stays null.
	 */
	public TriangleData(String s){
		String[] pieces = s.split(":");
		String[] p1String = pieces[0].split(",");
		String[] p2String = pieces[1].split(",");
		String[] p3String = pieces[2].split(",");
		setP1(new Point3d(Float.parseFloat(p1String[0]),Float.parseFloat(p1String[1]), Float.parseFloat(p1String[2])));
		setP2(new Point3d(Float.parseFloat(p2String[0]),Float.parseFloat(p2String[1]), Float.parseFloat(p2String[2])));
		setP3(new Point3d(Float.parseFloat(p3String[0]),Float.parseFloat(p3String[1]), Float.parseFloat(p3String[2])));
	}
	
	/**
	 * The array holds the triangle's own point objects, so changing an element's coordinates
	 * changes this triangle.
	 */
	public Point3d[] getTriangleData(){
		Point3d[] toReturn = new Point3d[3];
		toReturn[0] = getP1();
		toReturn[1] = getP2();
		toReturn[2] = getP3();
		return toReturn;
	}
	
	/**
	 * The layer name is not written, so parsing this text back gives a null layer.
	 */
	public String toString(){
		String toReturn = ("" + getP1().x + "," + getP1().y + "," + getP1().z + ":" + getP2().x + "," + getP2().y + "," + getP2().z
			 + ":" + getP3().x + "," + getP3().y + "," + getP3().z);
		return toReturn;
	}
	
	public Point3d getP1() {
		return p1;
	}
	
	public Point3d getP2() {
		return p2;
	}
	public Point3d getP3() {
		return p3;
	}
	public void setP1(Point3d p1) {
		this.p1 = p1;
	}
	public void setP2(Point3d p2) {
		this.p2 = p2;
	}
	public void setP3(Point3d p3) {
		this.p3 = p3;
	}
	
	public String getLayerName() {
		return layerName;
	}
	
	public void setLayerName(String layerName) {
		this.layerName = layerName;
	}
}
