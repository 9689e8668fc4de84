/*
 * Holds a polygon as a list of points in local space plus a 4x4 transform that places it in the
 * world, along with its drawing style (colors, opacities, thicknesses, layer, reference point).
 * getTransformedPolyData combines the two into a fresh list of world-space points, leaving the
 * stored points unchanged. writeToXML and readFromXML persist only the points and the transform,
 * with the points written as one "x,y,z" line each so that loadPolyDataFromString can parse them
 * back.
 */
package com.dalmedex.icebox.icecore.simplepolygon;

import java.awt.Color;
import java.io.IOException;
import java.util.LinkedList;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;

import net.lanmerex.icelib.undo.iceobjects.VectorWithUndo;
import net.lanmerex.utilities.PersistentFileManager;
import net.lanmerex.xmlFiles.XMLWriter;
import net.lanmerex.xmlFiles.XmlFileUtilities;
import net.dalmedex.icebox.utilities.Node;

/**
 * represents the state of a simple polygon. For simple polygons, a mesh does
 * not exist and thus the only info needed is the list of points, which define
 * the polygon's overall shape, and the transform, which defines where in space
 * the polygon is positioned
 */
public class SimplePolygon {
	/** Transform which locates polygon in 3d space */
	private Matrix4d polyTransform;
	/** Defines the polygons geometry, but is at the origin */
	private VectorWithUndo<Point3d> polyData;
	private Color color = Color.BLACK;
	private Color fillColor = new Color(238, 245, 249);
	private String layerName = "Unknown";
	private float fillOpacity = 0.5f;
	private float borderOpacity = 1f;
	private float lineThickness = 2;
	private float selectionLineThickness = 2;
	private float thickness = 1f;
	private PolygonReferencePoint referencePoint = PolygonReferencePoint.TOP;

	public SimplePolygon(LinkedList<Point3d> polyData, Matrix4d polyTransform) {
		super();
		this.polyTransform = polyTransform;
		this.polyData = new VectorWithUndo<Point3d>(polyData);
	}

	/**
	 * Leaves polyData and polyTransform null, so setPolyData or loadPolyDataFromString and
	 * setPolyTransform must run before any method that reads points or transforms them.
	 */
	public SimplePolygon() {
		super();
		// we can use this constructor if we set polydata and transform later
	}

	/**
	 * Reuses the existing undo vector (clear, then addAll) rather than replacing it, so a
	 * reference obtained earlier from getPolyData still sees the new points.
	 */
	public void setPolyData(LinkedList<Point3d> polyData) {
		if (this.polyData != null) {
			this.polyData.clear();
			this.polyData.addAll(polyData);
		} else {
			this.polyData = new VectorWithUndo<Point3d>(polyData);
		}
	}

	/**
	 * Copies each point, so callers can edit the result without touching the stored geometry.
	 */
	public LinkedList<Point3d> getPolyDataClone() {
		LinkedList<Point3d> polyClone = new LinkedList<Point3d>();
		for (Point3d p : polyData) {
			polyClone.add(new Point3d(p));
		}
		return polyClone;
	}

	public VectorWithUndo<Point3d> getPolyData() {
		return polyData;
	}

	public Matrix4d getPolyTransform() {
		return polyTransform;
	}

	/**
	 * Clones each point before transforming it, because Matrix4d.transform rewrites its argument
	 * in place. The point is treated as a position, so translation applies: (1,0,0) under a
	 * translation of (5,0,0) gives (6,0,0). The list is new on every call, so callers may append
	 * to it, for example a closing point. An empty polyData gives an empty list.
	 */
	public LinkedList<Point3d> getTransformedPolyData() {
		LinkedList<Point3d> tData = new LinkedList<Point3d>();
		if (polyData.size() > 0) {
			for (int pi = 0; pi < polyData.size(); pi++) {
				Point3d p = (Point3d) polyData.get(pi).clone();
				polyTransform.transform(p);
				tData.add(p);
			}
		}
		return tData;
	}

	public Color getColor() {
		return color;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	public Color getFillColor() {
		return fillColor;
	}

	public void setFillColor(Color fillColor) {
		this.fillColor = fillColor;
	}

	public String getLayerName() {
		return layerName;
	}

	public float getFillOpacity() {
		return fillOpacity;
	}

	public void setFillOpacity(float fillOpacity) {
		this.fillOpacity = fillOpacity;
	}

	public float getBorderOpacity() {
		return borderOpacity;
	}

	public void setBorderOpacity(float borderOpacity) {
		this.borderOpacity = borderOpacity;
	}

	public void setLayerName(String layerName) {
		this.layerName = layerName;
	}

	public void setPolyTransform(Matrix4d polyTransform) {
		this.polyTransform = polyTransform;
	}

	public float getLineThickness() {
		return lineThickness;
	}

	public void setLineThickness(float lineThickness) {
		this.lineThickness = lineThickness;
	}

	public void writeToXML(String fileID, XMLWriter xMLWriter, PersistentFileManager.FileWriter fileWriter) throws IOException {
		StringBuffer polyDataBuffer = new StringBuffer();
		for (Point3d p : getPolyData()) {
			// One line per point, in the exact three-field format that loadPolyDataFromString
			// accepts.
			polyDataBuffer.append(p.x + "," + p.y + "," + p.z + "\n");
		}
		xMLWriter.writeTextElement(fileID + "_polyData", polyDataBuffer.toString());
		xMLWriter.writeTextElement(fileID + "_polyTransform", getPolyTransform().toString());
	}

	public void readFromXML(Node rootNode, String fileID) {
		String polyDataString = XmlFileUtilities.getStringValueFromXML(fileID + "_polyData", rootNode, null);
		Matrix4d polyTransform = XmlFileUtilities.getMatrix4dValueFromXML(fileID + "_polyTransform", rootNode, null);
		// The points are loaded before the transform is replaced.
		this.loadPolyDataFromString(polyDataString);
		this.setPolyTransform(polyTransform);
	}

	/**
	 * Appends to any points already present instead of replacing them. A line is used only if it
	 * splits into exactly three comma-separated fields: "1,2,3" adds one point, while "1,2" is
	 * skipped. A field that is not a number throws NumberFormatException.
	 */
	public void loadPolyDataFromString(String polyDataString) {
		String[] lines = polyDataString.split("\n");
		for (String line : lines) {
			String[] split = line.split(",");
			if (split.length == 3) {
				if (this.polyData == null) {
					this.polyData = new VectorWithUndo<Point3d>();
				}
				this.polyData.add(new Point3d(Double.parseDouble(split[0]), Double.parseDouble(split[1]), Double.parseDouble(split[2])));
			}
		}
	}

	public float getThickness() {
		return thickness;
	}

	public void setThickness(float thickness) {
		this.thickness = thickness;
	}

	public PolygonReferencePoint getReferencePoint() {
		return referencePoint;
	}

	public void setReferencePoint(PolygonReferencePoint referencePoint) {
		this.referencePoint = referencePoint;
	}

	public void setSelectionLineThickness(float selectionThickness) {
		this.selectionLineThickness = selectionThickness;
	}

	public float getSelectionLineThickness() {
		return selectionLineThickness;
	}
}
