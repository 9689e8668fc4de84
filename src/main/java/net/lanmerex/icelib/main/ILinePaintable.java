/*
 * Contract for entities drawn as a line between a start point and an end point. It combines a
 * simple plan line, elevation painting, 2D and CAD painting, and IceEntity. Implementers expose
 * and edit both endpoints, link to an ILine and update from it, and report bounds at an offset
 * from the centre line. They also provide selection cubes at each end, a layer name, real-time
 * length solving, their 2D line node, a preview length at a given draw scale and a unique id.
 */
package net.lanmerex.icelib.main;

import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.awt.geom.Rectangle2D;

import javax.vecmath.Point3f;

import net.lanmerex.icebox.canvas2d.Ice2DILineNode;
import net.lanmerex.icelib.main.commandmodules.SimplePlanLine;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.CADPaintable;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Paintable;

public interface ILinePaintable extends SimplePlanLine, ILineElevationPaintable, Paintable, CADPaintable, IceEntity {

    public Point3f getStartPoint3f();
    public Point3f getEndPoint3f();
    public void setStartPoint(Point3f p);
    public void setStartPoint(float x, float y, float z);
    public void setEndPoint(Point3f p);
    public void setEndPoint(float x, float y, float z);
    public ILine getILine();
    public void setILine(ILine iLine);
    public void setFromILine();
    public Rectangle2D getRealBounds(float offsetFromCenterLine);
	
    public boolean isSelectedOnMouseDrag();
    
	public BoundingCube getStartSelectionCube();
	public BoundingCube getEndSelectionCube();
	

	public String getLayerName();
	public void setLayerName(String layerName);
	public Object clone();
	public void translateBasePoint(float aX, float aY, float aZ, boolean isUndo);
	public void getExtremePoints(float[] pArray);
	public boolean isRealTimeSolve();
	public void realTimeSolveLength(boolean bln);
	public ILinePaintable getStampableILine();
	public void setDirty();
	public void modifyIntersections();
	public Ice2DILineNode get2DILineNode();
	public ILinePaintable getILineToResize(Point3f startPt);
    public float getPreviewLength(float drawScale);
    public Long getUniqueId();
}
