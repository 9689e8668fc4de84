/*
 * Holds one line segment of an imported model's 2D drawing: two 3D endpoints, a layer name, and
 * stroke, picked and selected flags. toString and the String constructor share the text form
 * "x,y,z:x,y,z:layer", in which a null layer is written and read as "null".
 */
package com.dalmedex.icebox.icecore.iceblender.importing.generic;

import javax.vecmath.Point3d;

public class LineData {
	private Point3d p1;
	private Point3d p2;
	private int stroke = 1;
	private boolean picked = false;
	private String layerName = null;
	private boolean isSelected = false;
	
	public LineData(Point3d p1, Point3d p2, String layerName){
		this.p1 = p1;
		this.p2 = p2;
		this.layerName = layerName;
	}
	
	/**
	 * For example, "0,0,0:1,2,0:Walls" gives p1 (0,0,0), p2 (1,2,0) and layer Walls. Fewer than
	 * three colon-separated pieces or fewer than three coordinates throw
	 * ArrayIndexOutOfBoundsException, and a non-numeric coordinate throws NumberFormatException.
	 * Stroke and the flags keep their defaults.
	 */
	public LineData(String s){
		String[] pieces = s.split(":");
		String[] p1String = pieces[0].split(",");
		String[] p2String = pieces[1].split(",");
		String layerName = pieces[2];
		setP1(new Point3d(Double.parseDouble(p1String[0]),Double.parseDouble(p1String[1]), Double.parseDouble(p1String[2])));
		setP2(new Point3d(Double.parseDouble(p2String[0]),Double.parseDouble(p2String[1]), Double.parseDouble(p2String[2])));
		if ("null".equals(layerName)){
			setLayerName(null);
		} else {
			setLayerName(layerName);
		}
	}
	
	/**
	 * The endpoints are copied into new points, so the copy is independent of the original.
	 * Stroke, picked and selected are not copied and start at their defaults.
	 */
	public LineData(LineData line){
		p1 = new Point3d(line.getP1());
		p2 = new Point3d(line.getP2());
		layerName = line.getLayerName();
	}
	
	/**
	 * Produces the form read by the String constructor; stroke and the flags are not included.
	 */
	public String toString(){
		return "" + getP1().x + "," + getP1().y + "," + getP1().z + ":" + getP2().x + "," + getP2().y + "," + getP2().z + ":" + getLayerName();
	}
	
	public Point3d getP1() {
		return p1;
	}
	
	public Point3d getP2() {
		return p2;
	}
	public void setP1(Point3d p1) {
		this.p1 = p1;
	}
	public void setP2(Point3d p2) {
		this.p2 = p2;
	}
	
	public String getLayerName() {
		return layerName;
	}
	
	public void setLayerName(String layerName) {
		this.layerName = layerName;
	}
	
	public int getStroke() {
		return stroke;
	}
	
	public void setStroke(int stroke) {
		this.stroke = stroke;
	}
	
	public boolean isPicked() {
		return picked;
	}
	
	public void setPicked(boolean picked) {
		this.picked = picked;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
}
