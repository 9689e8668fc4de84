/*
 * A 2D polyline entity whose points live in a PolyILine in local coordinates. calculateShape
 * copies the world-space matrix into an AffineTransform. solve turns each pair of neighbouring
 * points, plus a closing segment when the polyline is closed, into transformed line shapes. draw2D
 * wraps those shapes as 2D nodes when the render channel is dirty and keeps them so cutFromTree2D
 * can detach them. Local x and y dimensions come from the extreme points, and the local geometric
 * center is set to the origin.
 */
package net.lanmerex.icelib.main;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.util.Iterator;
import java.util.Vector;

import javax.media.j3d.Transform3D;
import javax.vecmath.Point3f;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DLWShapeNode;
import net.lanmerex.icebox.canvas2d.Ice2DNode;
import net.lanmerex.utilities.MathUtilities;

public class LWPolyline extends GeometricEntity implements PolyILinePaintable {

  /**
   * Holds the vertices; every point accessor delegates to it.
   */
  private PolyILine pLine = new PolyILine();
  private Shape[] lines;
  private int numOfVertices;
  /**
   * Shape nodes created by draw2D, kept so cutFromTree2D can remove them from their parents.
   */
  private Vector pLineShapeNodes;
  private boolean isClosed = false;

  private AffineTransform transform = new AffineTransform();

  ////////////////////////////////////////////////////////////////////////////
  /// Constructors
  ////////////////////////////////////////////////////////////////////////////

  /**
   * Constructor to initialize an LWPolyline with the given type.
   * 
   * @param id String to use to generate a unique ID for the solution.
   * @param type The type on which this entity is based.
   */
  public LWPolyline(String id, TypeObject type) {
    this(id, type, type.getDefaultOption());
  }

  public LWPolyline(String id, TypeObject type, OptionObject option) {
    super(id, type, option);
    pLineShapeNodes = new Vector();
    setupNamedPoints();
  }

  /**
   * Populates the given clone with the parameters from this PolyLine
   *
   */
  public LWPolyline buildClone(LWPolyline theClone) {
    super.buildClone(theClone);
    // The point list is cloned so the copy does not share it with this polyline. numOfVertices is
    // not carried over.
    theClone.pLine = (PolyILine)pLine.clone();
    theClone.setSnapping(this.isSnapping());
    theClone.setClosed(this.isClosed);
    return theClone;
  }

  /**
   * Method to deep clone this PolyLine
   * 
   */
  public Object clone() {
    return buildClone(new LWPolyline(this.getId(), this.currentType, this.currentOption));
  }

  public void solve() {
    calculate();
    int count = getPointCount();
    // One slot per point. With 4 points, slots 0 to 2 hold the segments. Slot 3 stays null unless
    // the polyline is closed, in which case it gets the segment between point 0 and point 3.
    lines = new Shape[count];
    // If we have to redraw the transformed shape, do that...
    if (isModified()) {
      for (int i = 1; i < count; i++) {
        Line2D.Float newShape = new Line2D.Float();
        Point3f p1 = getPoint(i-1);
        Point3f p2 = getPoint(i);
        newShape.setLine(p1.x, p1.y, p2.x, p2.y); 
        lines[i-1] = transform.createTransformedShape(newShape);
      }
      if (isClosed) {
        Line2D.Float newShape = new Line2D.Float();
        Point3f p1 = getPoint(0);
        Point3f p2 = getPoint(getPointCount() - 1);
        newShape.setLine(p1.x, p1.y, p2.x, p2.y); 
        lines[lines.length - 1] = transform.createTransformedShape(newShape);
      }
    }
    super.solve();
  }

  public void calculateShape() {
    super.calculateShape();
    MathUtilities.setAffineTransform(transform, getEntWorldSpaceMatrix());
  }

  public void calculateLocalSpace() {
    super.calculateLocalSpace();

    // Calculate the local x and y dimension
    float[] extremePoints = new float[4];
    // After the loop, slots 0 and 2 bound x and slots 1 and 3 bound y; an array ending as [1, 2,
    // 4, 6] gives xDim 3 and yDim 4.
    for (int i = 0; i < getPointCount(); i++)
      MathUtilities.calculateExtremePoints(extremePoints, getPoint(i));
    float xDim = extremePoints[2] - extremePoints[0];
    float yDim = extremePoints[3] - extremePoints[1];
    
    setXDimension(xDim);
    setYDimension(yDim);
  }

  public void calculateGeometricCenter() {
    super.calculateGeometricCenter();
    // Set after the superclass computes the center, so this origin value is the one that remains.
    setGeometricCenterPointLocal(new Point3f(0,0,0));
  }

  public void draw2D(int renderChannel, Ice2DContainer ice2DContainer, SolutionSetting setting) {
    drawChildren2D(renderChannel, ice2DContainer, setting);

    // Children are drawn on every call. The polyline's own nodes are rebuilt only when this
    // channel is dirty, after destroy2D runs.
    if (isDirty(renderChannel)) {
      destroy2D();

      // Null entries are skipped, so an open polyline or an unmodified solve adds no node for
      // those slots.
      if (lines != null)
        for (int i = 0; i < lines.length; i++)
          if (lines[i] != null) {
            Ice2DNode shapeNode = new Ice2DLWShapeNode(this.getLayerName(), this, lines[i]);
            ice2DContainer.add(shapeNode);
            // The bounding cube and the debug points are drawn once for each segment added.
            drawBoundingCubeNode(ice2DContainer);
            drawNamedPointsDebug(ice2DContainer);
            pLineShapeNodes.add(shapeNode);
          }

      // Later calls skip the rebuild until this channel is marked dirty again.
      setNotDirty(renderChannel);
    }
  }

  public void cutFromTree2D() {
    super.cutFromTree2D();
    for (Iterator iter = pLineShapeNodes.iterator(); iter.hasNext();) {
      Ice2DNode nextNode = (Ice2DNode)iter.next();
      if (nextNode != null) {
        nextNode.removeFromParent();
      }

    }
  }

  public void destroy2DAsset() {
    super.destroy2DAsset();
    for (Iterator iter = pLineShapeNodes.iterator(); iter.hasNext();) {
      Ice2DNode nextNode = (Ice2DNode)iter.next();
    }
  }

  public void setupNamedPoints() {
  }

  ////////////////////////////////////////////////////////////////////////////
  // Accessors
  ////////////////////////////////////////////////////////////////////////////

  public int getPointCount() {
    return pLine.getPointCount();
  }

  /**
   * Method to add a point to the end of the PolyLine
   * 
   * @param pt The point to be added, in local coordinates.
   */
  public void addPoint(Point3f pt) {
    pLine.addPoint(pt);
    // The first point added also becomes the entity's base point.
    if (pLine.getPointCount() == 1)
      setBasePoint(pt.x,pt.y,pt.z);
  }

  public void setPoint(int index, Point3f position) {
    pLine.setPoint(index, position);
  }

  public void setPoint(int index, float x, float y, float z) {
    pLine.setPoint(index, x, y, z);
  }

  public Point3f getPoint(int index) {
    return pLine.getPoint(index);
  }

  public PolyILine getPLine() {
    return pLine;
  }

  public void setFromPolyILine() {
  }

  public void realTimeDraw(Graphics2D g, Transform3D worldToImage) {
  }

  public void clearPoints() {
    pLine.clearPoints();
  }

  public int getNumOfVertices() {
    return numOfVertices;
  }

  public void setNumOfVertices(int xLoc) {
    numOfVertices = xLoc;
  }

  public boolean isClosed() {
    return isClosed;
  }

  public void setClosed(boolean isClosed) {
    this.isClosed = isClosed;
  }

  public String getDescription() {
    return "LWPolyline";
  }

  public boolean setSpecialStampableSolution(Solution solution) {

    // The given solution is not consulted. This polyline is registered with the main panel's 2D
    // renderer as the stamping polyline, and the method returns true.
    IceBoxApp.getMainPanel().getRender2D().setStampingPLineSolution(this);

    return true;
  }

}
