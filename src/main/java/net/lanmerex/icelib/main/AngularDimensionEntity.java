/*
 * Models an angular dimension between two lines, kept as a five-point PolyILine in world space.
 * Indices 0 to 3 are the endpoints of the two lines, and index 4 is the clicked point that places
 * the arc and text. calculateLocalSpace copies these points into undoable fields and converts them
 * into entity-local space, and rebuildMyFields maps them back into the PolyILine. calculateShape
 * measures the angle and builds or updates an IceAngularDimension, which then draws the retained
 * 2D nodes and answers exact ray hit tests. realTimeDraw paints a preview straight onto a
 * Graphics2D while points are placed, and the XML methods save and reload the five points.
 */
package net.lanmerex.icelib.main;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;

import javax.media.j3d.Transform3D;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.canvas2d.Ice2DAngularDimensionNode;
import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DNode;
import net.lanmerex.icebox.canvas2d.Ice2DRootNode;
import net.lanmerex.icelib.undo.iceobjects.Point3fWithUndo;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.PersistentFileManager;
import net.lanmerex.utilities.Ray;
import net.lanmerex.xmlFiles.XMLWriter;
import net.dalmedex.icebox.utilities.Node;

public class AngularDimensionEntity extends TransformableEntity implements PolyILinePaintable {
  private static final long serialVersionUID = 1L;
  /**
   * World-space points of the dimension; most methods act only once it holds at least five points,
   * while realTimeDraw already draws with two or four.
   */
  private PolyILine pLine = new PolyILine();

  /**
   * Scratch shapes filled by calculateDimensionShapes for the live preview; extensionLine1 and
   * extensionLine2 also feed calculateDimensions.
   */
  private Arc2D.Float dimensionArc = new Arc2D.Float();
  private Line2D.Float dimensionLine = new Line2D.Float();
  public Line2D.Float extensionLine1 = new Line2D.Float();
  public Line2D.Float extensionLine2 = new Line2D.Float();
  /**
   * Reused for every straight segment painted in realTimeDraw.
   */
  private Line2D.Float line = new Line2D.Float();
  /**
   * Text anchor written by calculateDimensionShapes and used to centre the angle label in
   * realTimeDraw.
   */
  private Point3f textPoint = new Point3f();

  private Point3fWithUndo lineStartPoint = new Point3fWithUndo();
  private Point3fWithUndo lineEndPoint = new Point3fWithUndo();
  /**
   * Local-space copies of PolyILine points 0 to 3, with dimDistPoint holding point 4;
   * calculateLocalSpace fills them and rebuildMyFields turns them back into world space.
   */
  private Point3fWithUndo point1 = new Point3fWithUndo();
  private Point3fWithUndo point2 = new Point3fWithUndo();
  private Point3fWithUndo point3 = new Point3fWithUndo();
  private Point3fWithUndo point4 = new Point3fWithUndo();
  private Point3fWithUndo dimDistPoint = new Point3fWithUndo();

  /**
   * Created by the first calculateShape that sees five points and updated in place afterwards;
   * draw2D, contains(Ray) and getIce2DNode delegate to it.
   */
  private IceAngularDimension iceAngularDimension;
  private AffineTransform textRotationTransform = new AffineTransform();

  public static final int HORIZONTAL = 0;
  public static final int VERTICAL = 1;
  public static final int ANGLE = 2;

  /**
   * Compared against squared distances, so 25 gives a pick radius of 5 world units.
   */
  public static final float SELECTION_TOLERANCE = 25;

  /**
   * Stays -1 until calculateLocalSpace first assigns a category.
   */
  private int dimensionCategory = -1;
  private Rectangle2D.Float textBounds = new Rectangle2D.Float();
  private Font font = new Font("Tahoma", Font.PLAIN, 10);
  /**
   * Last angle computed, read by the preview label and getDescription.
   */
  private float dimension;

  public AngularDimensionEntity(String id, TypeObject t) {
    this(id, t, t.getDefaultOption());
  }

  /**
   * The debug names only label the undoable points; setupNamedPoints registers P1 to P4 at the
   * origin so calculateNamedPoints can later overwrite them in place.
   */
  public AngularDimensionEntity(String id, TypeObject t, OptionObject o) {
    super(id, t, o);
    lineStartPoint.setDebugName("F-SP: ");
    lineEndPoint.setDebugName("F-EP: ");
    dimDistPoint.setDebugName("F-DstP: ");
    setupNamedPoints();
  }

  public void setupNamedPoints() {
    addNamedPoint("P1", new Point3f(0, 0, 0));

    addNamedPoint("P2", new Point3f(0, 0, 0));

    addNamedPoint("P3", new Point3f(0, 0, 0));

    addNamedPoint("P4", new Point3f(0, 0, 0));
  }

  /**
   * Recomputes only when a change was flagged, then marks the entity dirty for redraw and clears
   * the flag so repeated solve calls do no work.
   */
  public void solve() {
    if (isModified()) {
      calculate();
      calculate();
      setDirty();
      setModified(false);
    }
  }

  /**
   * Moves the world-space points first, then copies them into the undoable fields; those copies
   * stay in world coordinates until calculateLocalSpace converts them.
   */
  public void translateBasePoint(float x, float y, float z, boolean moveTransform) {
    pLine.translate(x, y, z);

    super.translateBasePoint(x, y, z, moveTransform);
    if (pLine != null && pLine.getPointCount() >= 5) {
      Point3f c1 = pLine.getPoint(0);
      Point3f c2 = pLine.getPoint(1);
      Point3f c3 = pLine.getPoint(2);
      Point3f c4 = pLine.getPoint(3);
      Point3f dstP = pLine.getPoint(4);

      point1.set(c1.x, c1.y, c1.z);
      point2.set(c2.x, c2.y, c2.z);
      point3.set(c3.x, c3.y, c3.z);
      point4.set(c4.x, c4.y, c4.z);
      dimDistPoint.set(dstP.x, dstP.y, dstP.z);
    }
  }

  /**
   * The base point and rotation are set before the world matrix is read, so the inverted matrix
   * maps into the updated local frame.
   */
  public void calculateLocalSpace() {
    if (pLine != null && pLine.getPointCount() >= 5) {
      Point3f c1 = pLine.getPoint(0);
      Point3f c2 = pLine.getPoint(1);
      Point3f c3 = pLine.getPoint(2);
      Point3f c4 = pLine.getPoint(3);
      Point3f dstP = pLine.getPoint(4);

      point1.set(c1.x, c1.y, c1.z);
      point2.set(c2.x, c2.y, c2.z);
      point3.set(c3.x, c3.y, c3.z);
      point4.set(c4.x, c4.y, c4.z);
      dimDistPoint.set(dstP.x, dstP.y, dstP.z);

      setBasePoint(point1.getX(), point1.getY(), point1.getZ());
      setDimensionCategory();
      setRotation(calcDimensionAngleRotation());

      // Copied before inverting so the entity's own matrix is left unchanged.
      Matrix4f worldSpaceMatrix = new Matrix4f(getEntWorldSpaceMatrix());
      worldSpaceMatrix.invert();

      // Each point is copied out, transformed and written back, because the matrix works on a
      // plain Point3f rather than the undoable wrapper.
      Point3f tempPt = dimDistPoint.getCopyPoint();
      worldSpaceMatrix.transform(tempPt);
      dimDistPoint.set(tempPt.x, tempPt.y, tempPt.z);

      tempPt = point1.getCopyPoint();
      worldSpaceMatrix.transform(tempPt);
      point1.set(tempPt.x, tempPt.y, tempPt.z);

      tempPt = point2.getCopyPoint();
      worldSpaceMatrix.transform(tempPt);
      point2.set(tempPt.x, tempPt.y, tempPt.z);

      tempPt = point3.getCopyPoint();
      worldSpaceMatrix.transform(tempPt);
      point3.set(tempPt.x, tempPt.y, tempPt.z);

      tempPt = point4.getCopyPoint();
      worldSpaceMatrix.transform(tempPt);
      point4.set(tempPt.x, tempPt.y, tempPt.z);
    }
  }

  /**
   * Bounds start at dimDistPoint and grow over the four extension-line endpoints; with
   * dimDistPoint at (2,2) and endpoints spanning x from -3 to 7 and y from 0 to 4, the X dimension
   * is 10 and the Y dimension is 4.
   */
  public void calculateDimensions() {
    super.calculateDimensions();
    if (pLine != null && pLine.getPointCount() >= 5) {
      Point2D userPt = null;
      float xf = dimDistPoint.getX();
      float yf = dimDistPoint.getY();
      float maxX = xf;
      float minX = xf;
      float maxY = yf;
      float minY = yf;

      if (extensionLine1 != null && extensionLine2 != null) {
        for (int i = 1; i <= 4; i++) {
          if (i == 1) {
            userPt = extensionLine1.getP1();
          }
          else if (i == 2) {
            userPt = extensionLine1.getP2();
          }
          else if (i == 3) {
            userPt = extensionLine2.getP1();
          }
          else if (i == 4) {
            userPt = extensionLine2.getP2();
          }
          xf = (float) userPt.getX();
          yf = (float) userPt.getY();
          // The else-if is enough because max and min start equal, so one value cannot both exceed
          // the max and fall below the min.
          if (xf > maxX) {
            maxX = xf;
          }
          else if (xf < minX) {
            minX = xf;
          }
          if (yf > maxY) {
            maxY = yf;
          }
          else if (yf < minY) {
            minY = yf;
          }
        }
      }
      setXDimension(Math.abs(maxX - minX));
      setYDimension(Math.abs(maxY - minY));
    }
  }

  /**
   * Centre is half the extents from the local origin, e.g. 10 by 4 gives (5,2,0).
   */
  protected void calculateGeometricCenter() {
    setGeometricCenterPointLocal(new Point3f(getXDimension() * .5f, getYDimension() * .5f, 0));
  }

  /**
   * Writes into the named points registered by setupNamedPoints, so the names here must match
   * those.
   */
  public void calculateNamedPoints() {
    getNamedPointLocal("P1").set(point1.getCopyPoint());
    getNamedPointLocal("P2").set(point2.getCopyPoint());
    getNamedPointLocal("P3").set(point3.getCopyPoint());
    getNamedPointLocal("P4").set(point4.getCopyPoint());
  }

  /**
   * Pads the named-point bounds by 0.375 on each side and adds 15 more units on top, with z
   * running from 0 to 1; for bounds at (0,0) and dimensions 10 by 4, the cube runs from
   * (-0.375,-0.375,0) to (10.375,19.375,1).
   */
  public void calculateBoundingCube() {
    Rectangle2D.Float basicBounds = getBoundingRect(getNamedPointsIterator());
    float epsilon = .375f;
    boundingCube.setLower(basicBounds.x - epsilon, basicBounds.y - epsilon, 0);
    boundingCube.setUpper(basicBounds.x + getXDimension() + epsilon, basicBounds.y + epsilon + getYDimension() + 15, 1);
    setLocalBoundingRect(basicBounds);
  }

  /**
   * Builds the world-space preview shapes first, then moves the same five points into local space
   * for the IceAngularDimension.
   */
  public void calculateShape() {
    super.calculateShape();
    if (getPointCount() >= 5) {
      Point3f dimPoint1 = getPoint(0);
      Point3f dimPoint2 = getPoint(1);
      Point3f dimPoint3 = getPoint(2);
      Point3f dimPoint4 = getPoint(3);
      // The last PolyILine element is the clicked point, which is index 4 when exactly five points
      // are held.
      Point3f clickedPoint = getPLine().getLastElement();

      calculateDimensionShapes(dimPoint1, dimPoint2, dimPoint3, dimPoint4, clickedPoint);

      //Transform the points from world space into local space
      Matrix4f localSpaceMatrix = (Matrix4f) getEntWorldSpaceMatrix().clone();
      // Inverted on a clone so the entity's own world matrix stays intact.
      localSpaceMatrix.invert();
      Point3f localSpaceDP1 = new Point3f();
      Point3f localSpaceDP2 = new Point3f();
      Point3f localSpaceDP3 = new Point3f();
      Point3f localSpaceDP4 = new Point3f();
      Point3f localClickedPoint = new Point3f();
      localSpaceMatrix.transform(dimPoint1, localSpaceDP1);
      localSpaceMatrix.transform(dimPoint2, localSpaceDP2);
      localSpaceMatrix.transform(dimPoint3, localSpaceDP3);
      localSpaceMatrix.transform(dimPoint4, localSpaceDP4);
      localSpaceMatrix.transform(clickedPoint, localClickedPoint);

      // The first pass only constructs the helper from the raw local points; reordering, measuring
      // and pushing the points in happen on later passes.
      if (iceAngularDimension == null) {
        iceAngularDimension = new IceAngularDimension(this, localSpaceDP1, localSpaceDP2, localSpaceDP3, localSpaceDP4, localClickedPoint);
      }
      else {
        // rearrange the points before measuring the angle between the two lines
        MathUtilities.arrangePointsForAngularDimensions(localSpaceDP1, localSpaceDP2, localSpaceDP3, localSpaceDP4);

        // Replaces the angle that calculateDimensionShapes set above with the one measured from
        // the rearranged local points.
        dimension = MathUtilities.calculateAngleForAngularDimensions(localSpaceDP1, localSpaceDP2, localSpaceDP3, localSpaceDP4);

        iceAngularDimension.setPoint1(localSpaceDP1);
        iceAngularDimension.setPoint2(localSpaceDP2);
        iceAngularDimension.setPoint3(localSpaceDP3);
        iceAngularDimension.setPoint4(localSpaceDP4);
        iceAngularDimension.setClickedPoint(localClickedPoint);
        iceAngularDimension.setDimension(dimension);

        iceAngularDimension.calculateDimensionShapes();
      }
    }
  }

  private float calcDimensionAngleRotation() {
    float rotationAngle = 0.0f;

    return rotationAngle;
  }

  private void setDimensionCategory() {
    setDimensionCategory(VERTICAL);
  }

  /**
   * Redraws only for a dirty view and only after calculateShape has created the helper; clearing
   * that view's dirty flag afterwards prevents repeated redraws.
   */
  public void draw2D(int viewId, Ice2DContainer parent, SolutionSetting setting) {
    if (isDirty(viewId) && iceAngularDimension != null) {
      iceAngularDimension.draw2D(viewId, parent, setting, getEntWorldSpaceMatrix());
      drawBoundingCubeNode(parent);
      drawNamedPointsDebug(parent);
      setNotDirty(viewId);
    }
  }

  /**
   * The cast means parent must be an Ice2DRootNode, or a ClassCastException is thrown.
   */
  public void setDirtyAndDraw(int viewId, Ice2DContainer parent, SolutionSetting setting) {
    setDirty();
    draw2D(viewId, (Ice2DRootNode) parent, setting);
  }

  /**
   * Also releases the helper's 2D nodes, and skips this when no shape has been built yet.
   */
  public void destroy2DAsset() {
    super.destroy2DAsset();
    if (iceAngularDimension != null) {
      iceAngularDimension.destroy2DAsset();
    }
  }

  /**
   * Detaches the helper's nodes as well, when the helper exists.
   */
  public void cutFromTree2D() {
    super.cutFromTree2D();
    if (iceAngularDimension != null) {
      iceAngularDimension.cutFromTree2D();
    }
  }

  /**
   * Fills the scratch preview shapes and textPoint in place and keeps the returned angle in
   * dimension.
   */
  public void calculateDimensionShapes(Point3f dimPoint1, Point3f dimPoint2, Point3f dimPoint3, Point3f dimPoint4, Point3f clickedPoint) {
    dimension = Ice2DAngularDimensionNode.calculateDimensionShapesA(dimPoint1, dimPoint2, dimPoint3, dimPoint4, clickedPoint, dimensionLine,
        dimensionArc, extensionLine1, extensionLine2, textPoint);
  }

  /**
   * Draws whatever the current points allow: two points give the first line, four give both lines,
   * and five or more add dashed extension lines, the dimension line, the arc and the angle label.
   * Three points draw nothing.
   */
  public void realTimeDraw(Graphics2D g2D, Transform3D t) {
    int count = pLine.getPointCount();
    if (count == 2 || count >= 4) {
      Point3f c1 = new Point3f(pLine.getPoint(0));
      Point3f c2 = new Point3f(pLine.getPoint(1));
      Point3f t1 = new Point3f();
      Point3f t2 = new Point3f();

      t.transform(c1, t1);
      t.transform(c2, t2);

      line.setLine(t1.x, t1.y, t2.x, t2.y);
      g2D.setColor(Color.black);
      g2D.draw(line);

      if (count >= 4) {

        Point3f c3 = new Point3f(pLine.getPoint(2));
        Point3f c4 = new Point3f(pLine.getPoint(3));
        Point3f t3 = new Point3f();
        Point3f t4 = new Point3f();

        t.transform(c3, t3);
        t.transform(c4, t4);

        line.setLine(t3.x, t3.y, t4.x, t4.y);
        g2D.draw(line);

        if (count > 4) {
          // Recomputed on every preview frame so the shapes follow the current clicked point.
          calculateDimensionShapes(c1, c2, c3, c4, new Point3f(pLine.getLastElement()));

          // Dashes of 3 units with 3-unit gaps at width 2; the previous stroke is restored before
          // the solid dimension line is drawn.
          float[] dash1 = {3.0f, 3.0f};
          BasicStroke dashedLineStroke = new BasicStroke(2.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 100.0f, dash1, 0.0f);
          Stroke oldStroke = g2D.getStroke();

          g2D.setStroke(dashedLineStroke);

          // The c3 and c4 buffers are reused to carry each 2D shape endpoint through t.
          Point2D pt = extensionLine1.getP1();
          c3.x = (float) pt.getX();
          c3.y = (float) pt.getY();
          c3.z = 0.0f;

          pt = extensionLine1.getP2();
          c4.x = (float) pt.getX();
          c4.y = (float) pt.getY();
          c3.z = 0.0f;

          t.transform(c3, t3);
          t.transform(c4, t4);
          line.setLine(t3.x, t3.y, t4.x, t4.y);
          g2D.draw(line);

          pt = extensionLine2.getP1();
          c3.x = (float) pt.getX();
          c3.y = (float) pt.getY();
          c3.z = 0.0f;

          pt = extensionLine2.getP2();
          c4.x = (float) pt.getX();
          c4.y = (float) pt.getY();
          c3.z = 0.0f;

          t.transform(c3, t3);
          t.transform(c4, t4);

          line.setLine(t3.x, t3.y, t4.x, t4.y);
          g2D.draw(line);

          g2D.setStroke(oldStroke);

          if (dimensionLine != null) {
            pt = dimensionLine.getP1();
            c3.x = (float) pt.getX();
            c3.y = (float) pt.getY();
            c3.z = 0.0f;

            pt = dimensionLine.getP2();
            c4.x = (float) pt.getX();
            c4.y = (float) pt.getY();
            c3.z = 0.0f;

            t.transform(c3, t3);
            t.transform(c4, t4);

            line.setLine(t3.x, t3.y, t4.x, t4.y);
            g2D.draw(line);
          }

          // The arc is drawn through t combined with the entity's world matrix, flattened into a
          // 2D AffineTransform that the label reuses.
          Matrix4f approximateMatrix = new Matrix4f();
          t.get(approximateMatrix);
          approximateMatrix.mul(getEntWorldSpaceMatrix());
          AffineTransform transform2D = new AffineTransform();
          MathUtilities.setAffineTransform(transform2D, approximateMatrix);
          if (dimensionArc != null) {
            g2D.draw(MathUtilities.getTransformedShape(transform2D, dimensionArc));
          }

          try {
            g2D.setFont(font);
            String angleText = Float.toString(dimension) + "\u00b0";
            if (angleText != null) {
              textBounds = (Rectangle2D.Float) font.getStringBounds(angleText, g2D.getFontRenderContext());

              // Scaling y by -1 turns the text upright under the combined transform, so the draw y
              // is negated to match. Subtracting half the string width centres it on textPoint; a
              // 30-unit-wide label at textPoint.x 50 starts at 35.
              textRotationTransform.setToIdentity();
              textRotationTransform.concatenate(transform2D);
              textRotationTransform.scale(1, -1);

              // Saved and restored so the flipped transform does not affect later drawing on g2D.
              AffineTransform oldTransform = g2D.getTransform();
              g2D.transform(textRotationTransform);

              g2D.drawString(angleText, (textPoint.x - (float) textBounds.getWidth() / 2.0f), -(textPoint.y + .5f));

              g2D.setTransform(oldTransform);
            }
          }
          catch (Exception e) {
            System.out.println("Automatically Generated Exception Log(AngularDimensionEntity.java,589)[" + e.getClass() + "]: " + e.getMessage());
            e.printStackTrace();
          }
        }
      }
    }
  }

  public int getPointCount() {
    return pLine.getPointCount();
  }

  public void addPoint(Point3f point) {
    pLine.addPoint(point);
  }

  public void setPoint(int index, Point3f point) {
    setPoint(index, point.x, point.y, point.z);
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

  public void setPolyILine(PolyILine value) {
    pLine = value;
  }

  /**
   * Sets PolyILine index 0, the start of the first line drawn by realTimeDraw.
   */
  public void setExtLine1Point(Point3f value) {
    pLine.setPoint(0, value);
  }

  /**
   * Sets PolyILine index 1, the end of that first line.
   */
  public void setExtLine2Point(Point3f value) {
    pLine.setPoint(1, value);
  }

  /**
   * Index 4 is the clicked point that calculateShape and realTimeDraw read as the last element
   * once five points exist.
   */
  public void setClickedPoint(Point3f value) {
    pLine.setPoint(4, value);
  }

  public void setFromPolyILine() {
  }

  /**
   * Gives the clone its own clones of the PolyILine and the preview shapes, so later edits to one
   * entity's points do not move the other's.
   */
  public AngularDimensionEntity buildClone(AngularDimensionEntity clone) {
    super.buildClone(clone);
    clone.setPolyILine((PolyILine) pLine.clone());
    if (dimensionLine != null) {
      clone.dimensionLine = (Line2D.Float) dimensionLine.clone();
    }
    if (dimensionArc != null) {
      clone.dimensionArc = (Arc2D.Float) dimensionArc.clone();
    }
    clone.extensionLine1 = (Line2D.Float) extensionLine1.clone();
    clone.extensionLine2 = (Line2D.Float) extensionLine2.clone();
    clone.line = (Line2D.Float) line.clone();

    return clone;
  }

  /**
   * Builds a fresh entity with the same id, type and option, whose constructor registers the named
   * points, then copies the state into it.
   */
  public Object clone() {
    AngularDimensionEntity clone = new AngularDimensionEntity(getId(), currentType, currentOption);
    buildClone(clone);
    return clone;
  }

  public void clearPoints() {
    pLine.clearPoints();
  }

  /**
   * Writes the points only when all five exist, each as the Point3f string form under tags p0 to
   * p4.
   */
  protected void writeXMLFields(XMLWriter out, PersistentFileManager.FileWriter f) throws IOException {
    super.writeXMLFields(out, f);
    if (pLine.getPointCount() >= 5) {
      out.writeTextElement("p0", pLine.getPoint(0) + "");
      out.writeTextElement("p1", pLine.getPoint(1) + "");
      out.writeTextElement("p2", pLine.getPoint(2) + "");
      out.writeTextElement("p3", pLine.getPoint(3) + "");
      out.writeTextElement("p4", pLine.getPoint(4) + "");
    }
  }

  /**
   * Appends five points and uses the origin for any missing element, so pLine is expected to start
   * empty; afterwards the type is forced to AngularDimensionType.
   */
  protected void setFieldInfoFromXML(Node currentNode, DefaultMutableTreeNode mainTreeNode, PersistentFileManager.FileReader f) {
    super.setFieldInfoFromXML(currentNode, mainTreeNode, f);
    addPoint(getPoint3fValueFromXML("p0", currentNode, new Point3f(0, 0, 0)));
    addPoint(getPoint3fValueFromXML("p1", currentNode, new Point3f(0, 0, 0)));
    addPoint(getPoint3fValueFromXML("p2", currentNode, new Point3f(0, 0, 0)));
    addPoint(getPoint3fValueFromXML("p3", currentNode, new Point3f(0, 0, 0)));
    addPoint(getPoint3fValueFromXML("p4", currentNode, new Point3f(0, 0, 0)));

    if (getCurrentType() != Solution.typeObjectByName("AngularDimensionType")) {
      currentType = Solution.typeObjectByName("AngularDimensionType");
    }
  }

  /**
   * Rotates the world-space points with the entity so later local-space conversions see the same
   * shape.
   */
  public void changeRotation(float radians, Point3f pivotPointWorld) {
    super.changeRotation(radians, pivotPointWorld);
    if (pLine != null && pLine.getPointCount() > 0) {
      pLine.changeRotation(radians, pivotPointWorld);
    }
  }

  /**
   * Runs the bounding-cube test first; only rays inside the cube reach the helper's exact shape
   * test.
   */
  public boolean contains(Ray ray) {
    boolean result = cubeContains(ray);
    if (result) {
      result = iceAngularDimension.shapeContains(ray);
    }
    return result;
  }

  public boolean contains(BoundingCube cube) {
    boolean result = cubeContains(cube);
    if (result) {
      result = shapeContains(cube);
    }
    return result;
  }

  /**
   * Uses only x and y of the cube and tests the world-space named points as three segments, P1-P3,
   * P2-P4 and P3-P4; touching any one counts as a hit.
   */
  protected boolean shapeContains(BoundingCube cube) {
    org.openmali.vecmath2.Point3f pt1 = cube.getLower();
    org.openmali.vecmath2.Point3f pt2 = cube.getUpper();
    Rectangle2D.Float rect = new Rectangle2D.Float();
    rect.setFrameFromDiagonal(pt1.getX(), pt1.getY(), pt2.getX(), pt2.getY());
    Point3f p1 = getNamedPointWorld("P1");
    Point3f p2 = getNamedPointWorld("P2");
    Point3f p3 = getNamedPointWorld("P3");
    Point3f p4 = getNamedPointWorld("P4");
    Line2D.Float line1 = new Line2D.Float(p1.x, p1.y, p3.x, p3.y);
    Line2D.Float line2 = new Line2D.Float(p2.x, p2.y, p4.x, p4.y);
    Line2D.Float line3 = new Line2D.Float(p3.x, p3.y, p4.x, p4.y);
    return rect.intersectsLine(line1) || rect.intersectsLine(line2) || rect.intersectsLine(line3);
  }

  public Ice2DNode getIce2DNode() {
    return iceAngularDimension.getDimensionRootNode();
  }

  /**
   * distanceSquared is compared with 25, so a click within 5 units of point 1 selects the end;
   * offsets of 3 and 4 give exactly 25 and still match.
   */
  public boolean endContains(Point3f worldPointClicked) {
    return getPoint(1).distanceSquared(worldPointClicked) <= (SELECTION_TOLERANCE);
  }

  public boolean startContains(Point3f worldPointClicked) {
    return getPoint(0).distanceSquared(worldPointClicked) <= (SELECTION_TOLERANCE);
  }

  /**
   * Tests two spots made from the x of point 0 or point 1 and the y of point 2, each within the
   * squared tolerance.
   */
  public boolean cornerContains(Point3f worldPointClicked) {
    return Point.distanceSq(getPoint(0).x, getPoint(2).y, worldPointClicked.x, worldPointClicked.y) <= SELECTION_TOLERANCE
        || Point.distanceSq(getPoint(1).x, getPoint(2).y, worldPointClicked.x, worldPointClicked.y) <= SELECTION_TOLERANCE;
  }

  public Point3f getLineEndPoint3f() {
    return (lineEndPoint.getCopyPoint());
  }

  public Point3fWithUndo getLineEndPoint() {
    return lineEndPoint;
  }

  public void setLineEndPoint(Point3f lineEndPoint) {
    this.lineEndPoint.set(lineEndPoint.x, lineEndPoint.y, lineEndPoint.z);
  }

  public Point3f getLineStartPoint3f() {
    return (lineStartPoint.getCopyPoint());
  }

  public Point3fWithUndo getLineStartPoint() {
    return lineStartPoint;
  }

  public void setLineStartPoint(Point3f lineStartPoint) {
    this.lineStartPoint.set(lineStartPoint.x, lineStartPoint.y, lineStartPoint.z);
  }

  public int getDimensionCategory() {
    return dimensionCategory;
  }

  public void setDimensionCategory(int dimensionCategory) {
    this.dimensionCategory = dimensionCategory;
  }

  public boolean touch(Ray r) {
    boolean result = contains(r);
    return result;
  }

  public boolean touchCube(BoundingCube cube) {
    boolean result = contains(cube);
    return result;
  }

  public boolean use2DLOD() {
    return false;
  }

  /**
   * Maps the local copies back to world space and writes them to indices 0 to 4, undoing the
   * conversion done by calculateLocalSpace.
   */
  protected void rebuildMyFields() {
    super.rebuildMyFields();
    Point3f w1 = new Point3f();
    Point3f w2 = new Point3f();
    Point3f w3 = new Point3f();
    Point3f w4 = new Point3f();
    Point3f wDst = new Point3f();
    transformPointLocalToWorld(point1.getCopyPoint(), w1);
    transformPointLocalToWorld(point2.getCopyPoint(), w2);
    transformPointLocalToWorld(point3.getCopyPoint(), w3);
    transformPointLocalToWorld(point4.getCopyPoint(), w4);
    transformPointLocalToWorld(dimDistPoint.getCopyPoint(), wDst);
    pLine.setPoint(0, w1);
    pLine.setPoint(1, w2);
    pLine.setPoint(2, w3);
    pLine.setPoint(3, w4);
    pLine.setPoint(4, wDst);
  }

  /**
   * Shows the last computed angle, e.g. "Angle: 45.0".
   */
  public String getDescription() {
    return "Angle: " + Float.toString(dimension);
  }

  /**
   * Hands this entity to the 2D renderer as the stamping PolyILine source and always reports
   * success.
   */
  public boolean setSpecialStampableSolution(Solution value) {
    IceBoxApp.getMainPanel().getRender2D().setStampingAngularPLineSolution(this);
    return true;
  }
}
