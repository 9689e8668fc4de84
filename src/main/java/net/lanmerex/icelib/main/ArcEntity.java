/*
 * Models a drawable, selectable circular arc defined by a centre base point, a radius, start and
 * end angles in degrees, and a sweep direction flag. Points arrive through a PolyILine (centre,
 * radius point, end point), from which setPoint or updateDimensions derive radius and angles.
 * calculateDimensions then turns those into the signed enclosed angle and the start and end
 * points. calculateShape uses those values to build a local Arc2D and its world-space copy, which
 * selection, visibility and named-point code read afterwards. The same values are mirrored into
 * two kinds of cad node, one kept for drawCad and one for drawIceCadDotNet, each rebuilt only when
 * the entity is dirty for the given width.
 */
package net.lanmerex.icelib.main;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.util.HashSet;

import javax.media.j3d.Transform3D;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Render2D;
import net.lanmerex.icecad.cadtree.ICadArcNode;
import net.lanmerex.icecad.cadtree.ICadLayerTreeNode;
import net.lanmerex.icecad.cadtree.ICadRootNode;
import net.lanmerex.icecad.cadtree.ICadTreeNode;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.PersistentFileManager;
import net.lanmerex.utilities.Ray;
import net.lanmerex.xmlFiles.XMLWriter;
import net.lanmerex.xmlFiles.XmlFileUtilities;
import net.dalmedex.icebox.utilities.Node;
import net.dalmedex.icecore.icecad.ice.IceCadIceApp;
import net.dalmedex.icecore.icecad.ice.tree.IceCadArcNode;
import net.dalmedex.icecore.icecad.ice.tree.IceCadLayer;
import net.dalmedex.icecore.icecad.ice.tree.IceCadNodeContainer;
import net.dalmedex.icecore.icecad.ice.tree.listener.CadSelectionListener;
import net.dalmedex.icecore.icecad.ice.tree.listener.IArcCadListener;
import net.dalmedex.vecmath.MathLibraryConversions;

import org.apache.log4j.Logger;

public class ArcEntity extends GeometricEntity implements PolyILinePaintable, SpecialCadDrawable{

    private static final Logger logger = Logger.getLogger(ArcEntity.class);

    /**
     * Circle radius in local units; setRadius and setDiameter keep it paired with diameter, but
     * setPoint and updateDimensions assign it directly and diameter only catches up in
     * calculateDimensions.
     */
    private float radius = 0.0f;

    /**
     * the diameter of the circle the arc resides on
     */
    private float diameter = 0.0f;

    /**
     * the starting angle of the arc in degrees
     */
    private float startAngle = 0.0f;
    /**
     * Ending angle in degrees, same convention as startAngle; negative values are shifted by 360
     * only when the enclosed angle is computed, the stored value is left as is.
     */
    private float endAngle = 0.0f;

    /**
     * specifies the arc
     */
    private float enclosedAngle = 0.0f;

    public int dragStep = -1;

    /**
     * if false we are drawing the arc 'backwards' from the start point to the endpoint.
     */
    private boolean drawPositive = true;

    private float turns = 0.0f;

    /**
     * startPoint and endPoint are replaced in calculateDimensions from the base point, radius and
     * angles; secondPoint changes only through setSecondPoint or setFromPolyILine.
     */
    private Point3f startPoint = new Point3f();
    private Point3f secondPoint = new Point3f();
    private Point3f endPoint = new Point3f();

    /**
     *these points are local to the arc, and draw with regular, not parent entity scaling.
     */
    Point3f lineStartPoint = new Point3f();
    Point3f lineEndPoint = new Point3f();
    /**
     * Holds the construction points in order: index 0 the centre, index 1 the point fixing radius
     * and start angle, index 2 the point fixing the end angle.
     */
    private PolyILine pLine = new PolyILine();
    Line2D.Float line = new Line2D.Float();
    /**
     * Arc in local space centred on the origin, refreshed by calculateShape and realTimeDraw and
     * read by arcAreaContains and getArc.
     */
    private Arc2D.Float arc = new Arc2D.Float();
    /**
     * Node kept by drawCad and dropped by destroyCad so the next drawCad builds a new one.
     */
    protected ICadArcNode arcCadNode = null;
    /**
     * Node kept by drawIceCadDotNet; destroyCad only erases it, finalDestroyCad destroys and
     * clears it.
     */
    protected IceCadArcNode arcNode = null;

    public ArcEntity(TypeObject currentType)
    {
        this("Arc Entity",currentType);
    }
    
    public ArcEntity(String id, TypeObject currentType)
    {
        this(id,currentType,currentType.getDefaultOption());
    }

    /**
     * Named points must exist before calculateNamedPoints looks them up, so they are registered
     * right after the superclass is built.
     */
    public ArcEntity(String id, TypeObject currentType, OptionObject currentOption)
    {
        super(id,currentType,currentOption);
        setupNamedPoints();
    }


    /**
     * Registers the four corner names with zero placeholders; calculateNamedPoints overwrites them
     * with the local corners of the world bounding box.
     */
    public void setupNamedPoints()
    {
        this.addNamedPoint("p1", new Point3f());
        this.addNamedPoint("p2", new Point3f());
        this.addNamedPoint("p3", new Point3f());
        this.addNamedPoint("p4", new Point3f());
    }
    
    /**
     * Takes the world shape's bounding box, maps its four corners back into local space through
     * the inverted world matrix, stores them as p1 to p4 and sizes the entity from their bounding
     * rectangle. For example, with a world matrix that only translates by (10, 0) and bounds
     * running from x 10 to 20, the local corners land at x 0 and 10, giving width 10.
     */
    protected void calculateNamedPoints()
    {
        super.calculateNamedPoints();
        // worldShape exists only after calculateShape has run; until then the named points and
        // dimensions are left untouched.
        if(worldShape != null)
        {
            Rectangle2D rect = worldShape.getBounds2D();
            
            // The matrix is cloned before inversion so the entity's own world matrix is not
            // inverted in place.
            Matrix4f m = (Matrix4f) getEntWorldSpaceMatrix().clone();
            m.invert();
            Point3f p1 = new Point3f((float) rect.getX(), (float) rect.getY(), 0);
            Point3f p2 = new Point3f((float) rect.getX() + (float) rect.getWidth(), (float) rect.getY(), 0);
            Point3f p3 = new Point3f((float) rect.getX(), (float) rect.getY() + (float) rect.getHeight(), 0);
            Point3f p4 = new Point3f((float) rect.getX() + (float) rect.getWidth(), (float) rect.getY()
                    + (float) rect.getHeight(), 0);
            m.transform(p1);
            m.transform(p2);
            m.transform(p3);
            m.transform(p4);
            
            getNamedPointLocal("p1").set(p1);
            getNamedPointLocal("p2").set(p2);
            getNamedPointLocal("p3").set(p3);
            getNamedPointLocal("p4").set(p4);
            
            // Corners that are equal collapse in the set, as for a box of zero height, without
            // changing the bounding rectangle.
            HashSet set = new HashSet();
            set.add(p1);
            set.add(p2);
            set.add(p3);
            set.add(p4);
            
            Rectangle2D.Float boundingRect = getBoundingRect(set.iterator());
            setXDimension(boundingRect.width);
            setYDimension(boundingRect.height);
        }
    }

    /**
     * Copies the stored scalars, direction flag and a clone of the point line into e, then calls
     * calculate on the copy; setDiameter runs after setRadius, so the radius ends up as diameter /
     * 2.
     */
    public ArcEntity buildClone(ArcEntity e)
    {
        super.buildClone(e);
        
        e.setRadius(this.radius);
        e.setDiameter(this.diameter);
        e.startAngle = this.startAngle;
        e.endAngle = this.endAngle;
        e.enclosedAngle = this.enclosedAngle;
        e.drawPositive = drawPositive;
        e.pLine = (PolyILine) pLine.clone();
        e.calculate();
        
        e.setSnapping(this.isSnapping());
        
        return e;
    }

    public Object clone()
    {
        return this.buildClone(new ArcEntity(getId(), this.currentType, this.currentOption));
    }

    /**
     * Recalculates only when modified, then marks the entity dirty so the cad drawing methods,
     * which check isDirty, rebuild their nodes.
     */
    public void solve()
    {
        if(isModified())
        {
            calculate();
            setDirty();
        }
        super.solve();
    }

    public void draw2D(int width, Ice2DContainer g2,SolutionSetting setting)
    {
        // A layer named "None" in any letter case is renamed to "Arc" before the superclass draws.
        if(getLayerName().equalsIgnoreCase("None"))
        {
            this.setLayerName("Arc");
        }
        super.draw2D(width,g2,setting);
    }

    public void calculateGeometricCenter()
    {
        // The arc shape is built around the local origin, so the origin is the circle centre.
        this.setGeometricCenterPointLocal(new Point3f(0, 0, 0));
    }

    /**
     * Maps each negative angle into 0 to 360 by adding 360 once, then chooses the enclosed angle
     * by direction. Example: start 30, end 120 gives -90 when drawPositive and 270 otherwise;
     * start 300, end 30 gives -(360 - 270) = -90 or 270. Equal angles give 0 when drawPositive and
     * 360 (a full circle) otherwise.
     */
    public void calculateDimensions()
    {
        super.calculateDimensions();
        this.diameter = radius * 2;

        float arcStart = 0.0f;
        float arcEnd = 0.0f;

        float sa = 0, ea = 0;
        if(startAngle < 0)
        {
            sa = 360 + startAngle;
        }
        else
        {
            sa = startAngle;
        }

        if(endAngle < 0)
        {
            ea = 360 + endAngle;
        }
        else
        {
            ea = endAngle;
        }

        if(sa > ea)
        {
            if(drawPositive)
            {
                enclosedAngle = ((360 - (sa - ea)) * -1);
            }
            else
            {
                enclosedAngle = sa - ea;
            }
        }
        else
        {
            if(drawPositive)
            {
                enclosedAngle = ((ea - sa) * -1);
            }
            else
            {
                enclosedAngle = 360 - (ea - sa);
            }
        }

        // Start and end points use the raw stored angles, not the shifted sa and ea, passed in
        // radians with the radius and base point to MathUtilities.calculateNextPoint.
        float ang = (float) Math.toRadians(startAngle);
        startPoint = new Point3f(MathUtilities.calculateNextPoint(ang, radius, getBasePoint3f()));

        ang = (float) Math.toRadians(endAngle);
        endPoint = new Point3f(MathUtilities.calculateNextPoint(ang, radius, getBasePoint3f()));
        // Both dimensions are the full circle diameter, replacing whatever the superclass set.
        setXDimension(diameter);
        setYDimension(diameter);
    }

    /**
     * 
     * collects the extreme x and y values of the arc into vals
     * 
     * @param vals float[]
     */
    public void getExtremePoints(float[] vals)
    {
        // Copies are taken so transforming them to world space leaves the stored named points
        // unchanged.
        Point3f p1=new Point3f(getNamedPointLocal("p1"));
        Point3f p2=new Point3f(getNamedPointLocal("p2"));
        Point3f p3=new Point3f(getNamedPointLocal("p3"));
        Point3f p4=new Point3f(getNamedPointLocal("p4"));
        
        // Only p1 is tested; when it is infinite, vals is left as it was.
        if(!MathUtilities.isInfinitePoint(p1))
        {
            
            Matrix4f m = (Matrix4f) getEntWorldSpaceMatrix().clone();
            m.transform(p1);
            m.transform(p2);
            m.transform(p3);
            m.transform(p4);
            
            MathUtilities.calculateExtremePoints(vals, p1.x, p1.y);
            MathUtilities.calculateExtremePoints(vals, p2.x, p2.y);
            MathUtilities.calculateExtremePoints(vals, p3.x, p3.y);
            MathUtilities.calculateExtremePoints(vals, p4.x, p4.y);
        }        
        
    }

    public void calculateShape()
    {
        super.calculateShape();
        AffineTransform af = new AffineTransform();
        MathUtilities.setAffineTransform(af, getEntWorldSpaceMatrix());
        // Start angle is negated and the extent keeps its sign; OPEN leaves out the chord and
        // radii, so the shape is the curve alone.
        arc.setArc(-radius, -radius, diameter, diameter, startAngle * -1, enclosedAngle, Arc2D.OPEN);
        worldShape = MathUtilities.getTransformedShape(af, new Arc2D.Float(-radius, -radius, diameter, diameter,
                startAngle * -1, enclosedAngle, Arc2D.OPEN));
        // Selection uses the world bounding box, not the curve itself.
        this.selectionShape = worldShape.getBounds2D();
    }

    /**
     * returns the diameter
     * 
     * @return float
     */
    public float getDiameter()
    {
        return diameter;
    }

    /**
     * in local space
     * 
     * @param d
     *            float
     */
    public void setDiameter(float d)
    {
        // Keeps radius at half the diameter; a diameter of 10 gives radius 5.
        this.diameter = d;
        this.radius = d / 2.0f;
    }

    public float getRadius()
    {
        return radius;
    }

    public void setRadius(float radius)
    {
        this.radius = radius;
        this.diameter = radius * 2.0f;
    }

    public float getEnclosedAngle()
    {
        return enclosedAngle;
    }

    public float getEndAngle()
    {
        return endAngle;
    }

    public float getStartAngle()
    {
        return startAngle;
    }

    public javax.vecmath.Point3f getEndPoint()
    {
        return endPoint;
    }

    public javax.vecmath.Point3f getStartPoint()
    {
        return startPoint;
    }

    /**
     * Stores the value only; startPoint and enclosedAngle are not refreshed until
     * calculateDimensions runs.
     */
    public void setStartAngle(float a)
    {
        startAngle = a;
    }

    public void setEndAngle(float a)
    {
        endAngle = a;
    }

    public boolean isDrawPositive()
    {
        return drawPositive;
    }

    public void setDrawPositive(boolean drawPositive)
    {
        this.drawPositive = drawPositive;
    }
    
    
    public void setDragPoint(Point3f p)
    {
        
    }

    protected void writeXMLFields(XMLWriter writer, PersistentFileManager.FileWriter fwriter) throws IOException
    {
        super.writeXMLFields(writer, fwriter);
        // Each value is written through its string form; the points use Point3f's toString.
        writer.writeTextElement("radius", getRadius() + "");
        writer.writeTextElement("diameter", getDiameter() + "");
        writer.writeTextElement("startAngle", getStartAngle() + "");
        writer.writeTextElement("endAngle", getEndAngle() + "");
        writer.writeTextElement("startPoint", getStartPoint() + "");
        writer.writeTextElement("endPoint", getEndPoint() + "");
    }

    protected void setFieldInfoFromXML(Node node, DefaultMutableTreeNode objectTreeNode, PersistentFileManager.FileReader freader)
    {
        super.setFieldInfoFromXML(node, objectTreeNode, freader);
        // Missing elements default to 0. Because setDiameter runs after setRadius, the stored
        // diameter decides the final radius.
        setRadius(XmlFileUtilities.getFloatValueFromXML("radius", node, Float.valueOf("0.0")));
        setDiameter(XmlFileUtilities.getFloatValueFromXML("diameter", node, Float.valueOf("0.0")));
        setStartAngle(XmlFileUtilities.getFloatValueFromXML("startAngle", node, Float.valueOf("0.0")));
        setEndAngle(XmlFileUtilities.getFloatValueFromXML("endAngle", node, Float.valueOf("0.0")));
        // Points are read as stored rather than recomputed from the angles.
        startPoint = getPoint3fValueFromXML("startPoint", node, new Point3f(0, 0, 0));
        endPoint = getPoint3fValueFromXML("endPoint", node, new Point3f(0, 0, 0));
    }

    public Arc2D.Float getArc()
    {
        // Returns the shared field, so changes by a caller show up in later drawing and area
        // tests.
        return arc;
    }
    
    public Point3f getSecondPoint()
    {
        return secondPoint;
    }

    
    public void setSecondPoint(Point3f secondPoint)
    {
        this.secondPoint = secondPoint;
    }

    public int getPointCount()
    {
        return pLine.getPointCount();
    }

    /**
     * The first point added becomes the base point, which is the arc centre.
     */
    public void addPoint(Point3f p)
    {
        pLine.addPoint(p);
        if(pLine.getPointCount() == 1)
        {
            this.setBasePoint(p.x, p.y, p.z);
        }
    }

    public void setPoint(int i, Point3f p)
    {
        setPoint(i,p.x,p.y,p.z);
    }

    /**
     * With exactly two points the radius and start angle come from point 1 measured from the
     * world-space base point; with exactly three only the end angle is recomputed from point 2.
     * Moving point 1 while three points exist therefore changes no radius here, unlike
     * updateDimensions.
     */
    public void setPoint(int i, float x, float y, float z)
    {
        pLine.setPoint(i, x, y, z);
        if(pLine.getPointCount() == 2)
        {
            radius = MathUtilities.calculateLength(getBasePointWorldSpace(), pLine.getPoint(1));
            startAngle = (float) Math.toDegrees(MathUtilities.calculateRotation(getBasePointWorldSpace(), pLine
                    .getPoint(1)));
        }else if(pLine.getPointCount() == 3){
            endAngle = (float) Math.toDegrees(MathUtilities.calculateRotation(getBasePointWorldSpace(), pLine
                    .getPoint(2)));
        }
        calculateDimensions();
    }

    public void setPointFromCad(int i, Point3f p)
    {
        setPointFromCad(i,p.x,p.y,p.z);
    }

    /**
     * Used when a cad node reports an edited point; updateDimensions recomputes radius for two or
     * more points.
     */
    public void setPointFromCad(int i, float x, float y, float z)
    {
        pLine.setPoint(i,x,y,z);
        updateDimensions();
    }

    public void updateDimensions()
    {
        // Radius is the distance from the world-space base point to point 1, and the start angle
        // is that direction in degrees.
        if(pLine.getPointCount() >= 2)
		{
            radius = MathUtilities.calculateLength(getBasePointWorldSpace(), pLine.getPoint(1));
            startAngle = (float) Math.toDegrees(MathUtilities.calculateRotation(getBasePointWorldSpace(), pLine
                    .getPoint(1)));
        }
        if(pLine.getPointCount() == 3){
            endAngle = (float) Math.toDegrees(MathUtilities.calculateRotation(getBasePointWorldSpace(), pLine
                    .getPoint(2)));
        }
        calculateDimensions();
    }
    
    public Point3f getPoint(int i)
    {
        return pLine.getPoint(i);
    }

    public PolyILine getPLine()
    {
        return pLine;
    }
    
    /**
     * Needs at least three points. Point 1 goes to endPoint and point 2 to secondPoint, and the
     * existing Point3f objects are overwritten in place.
     */
    public void setFromPolyILine()
    {
        startPoint.set(this.pLine.getPoint(0));
        endPoint.set(this.pLine.getPoint(1));
        secondPoint.set(this.pLine.getPoint(2));
    }

    public void translateBasePoint(float dX, float dY, float dZ, boolean rotate)
    {
        // Construction points move by the same offset so they stay in step with the moved base
        // point.
        pLine.translate(dX,dY,dZ);
        super.translateBasePoint(dX, dY, dZ, rotate);
    }

    /**
     * Under a TransformableEntity parent, the world matrix is rebuilt from a translation to the
     * base point and the parent's scale only, replacing what the superclass computed; no rotation
     * is applied.
     */
    public void calculateLocalSpace()
    {
        super.calculateLocalSpace();
        EntityObject parent = getParentEntity();
        if(parent instanceof TransformableEntity)
        {
            Transform3D t = new Transform3D();
            t.setIdentity();
            t.setTranslation(new Vector3d(this.getBasePointWorldSpace().x, this.getBasePointWorldSpace().y, this
                    .getBasePointWorldSpace().z));
            t.setScale((Vector3d) (((TransformableEntity) parent).getScaleVector3d()).clone());
            t.get(this.getEntWorldSpaceMatrix());
        }
    }
    public void realTimeDraw(java.awt.Graphics2D g2, Transform3D t)
    {
        // The arc is refreshed from the current fields first, since drawing may happen between
        // full recalculations.
        arc.setArc(-radius, -radius, diameter, diameter, startAngle * -1, enclosedAngle, Arc2D.OPEN);
        // Three points draw the arc through the view transform combined with the world matrix;
        // with fewer than two points nothing is drawn.
        if(pLine.getPointCount() == 3)
        {
            Matrix4f m = new Matrix4f();
            t.get(m);
            m.mul(this.getEntWorldSpaceMatrix());
            AffineTransform at = new AffineTransform();
            MathUtilities.setAffineTransform(at, m);
            
                    
                  
            Shape s = at.createTransformedShape(arc);
            g2.setColor(java.awt.Color.black);
            g2.draw(s);
        }else if(pLine.getPointCount() == 2)
        {
            // only the radius line exists yet, drawn with the view transform alone
            t.transform(pLine.getPoint(0), lineStartPoint);
            t.transform(pLine.getPoint(1), lineEndPoint);
            g2.setColor(java.awt.Color.black);
            line.setLine(lineStartPoint.x, lineStartPoint.y, lineEndPoint.x, lineEndPoint.y);
            g2.draw(line);
        }
        
    }

    public void clearPoints()
    {
        pLine.clearPoints();
    }


    /**
     * Both branches bring the ray into local space, intersect it with the XY plane and accept
     * points whose value sqrt(|d² - r²|) is at most 5, where d is the hit's distance from the
     * centre. Example with radius 10: d = 11 gives sqrt(21) ≈ 4.6 and is a hit, d = 12 gives
     * sqrt(44) ≈ 6.6 and is not. The tolerance is therefore not a fixed distance from the curve.
     */
    protected boolean shapeContains(Ray ray)
    {
        boolean contains = false;

        EntityObject parentEnt = getParentEntity();
        if(parentEnt instanceof TransformableEntity)
        {
            Transform3D t = new Transform3D();
            t.setIdentity();
            t.setTranslation(new Vector3d(this.getBasePointWorldSpace().x, this.getBasePointWorldSpace().y, this
                    .getBasePointWorldSpace().z));
            t.setScale((Vector3d) (((TransformableEntity) parentEnt).getScaleVector3d()).clone());
            
            Matrix4f m = new Matrix4f();
            t.get(m);
            m.invert();
            Point3f start = new Point3f();
            Ray localRay = ray.transform(m);

            MathLibraryConversions.rayIntersectionParametric(Render2D.worldXYPlane, localRay.getBasePoint(), localRay
                    .getDirection(), start);
            float t2 = Math.abs(start.x*start.x + start.y*start.y);
            // Under a transformable parent, the angle test is replaced by a check that the world
            // shape contains the ray's base x and y.
            if(worldShape.contains(ray.getBasePoint().x, ray.getBasePoint().y) &&
                    Math.sqrt(Math.abs(t2 - (radius*radius))) <= 5.00)
            {
                contains = true;
            }
            else
            {
                contains = false;
            }

        }
        else
        {
        
            // Without such a parent, the entity's own inverted world matrix gives the local ray,
            // and angleContains limits hits to the swept angles.
            Matrix4f m = (Matrix4f) getEntWorldSpaceMatrix().clone();
            m.invert();
            Point3f start = new Point3f();
            ray = ray.transform(m);
            
            MathLibraryConversions.rayIntersectionParametric(Render2D.worldXYPlane, ray.getBasePoint(), ray
                    .getDirection(), start);

            contains = (float) Math.sqrt(Math.abs(radius * radius - start.x * start.x - start.y * start.y)) <= 5.00f
                    && angleContains(start);
        }
        
        
        return contains;
    }
    
    public boolean contains(Ray ray)
    {
        return super.contains(ray);
    }

    /**
     * checks to see if the angle is inside the local arc
     * 
     * @param pt
     *            the point being tested with an angle of 0-360 degrees
     * @return boolean
     */
    private boolean angleContains(Point3f pt)
    {
        // Turns the enclosed angle into a positive span, then measures the point's angle from the
        // start angle in the sweep direction and wraps negatives by adding 360. Example with
        // drawPositive, start 30 and enclosed -90: span 90; a point at 60 gives dif 30 and is
        // inside, a point at 10 gives -20 → 340 and is outside.
        double pointAngle = Math.toDegrees(MathUtilities.calculateRotation(new Point3f(0, 0, 0), pt));
        double angleSpanned = enclosedAngle;
        if(drawPositive)
        {
            angleSpanned *= -1;
        }
        // A span of 360 or more covers every direction, so the angle is not compared.
        if(angleSpanned >= 360)
        {
            return true;
        }
        
        pointAngle = MathUtilities.normalizeDegrees(pointAngle);
        double ang = MathUtilities.normalizeDegrees(startAngle);

        double dif = pointAngle - ang;

        if(!drawPositive)
        {
            dif *= -1;
        }

        if(dif < 0)
        {
            dif = 360 + dif;
        }
        
        return dif >= 0 && dif < angleSpanned;
    }

    /**
     * Builds a 2D rectangle from the cube's lower and upper x and y, and a circle of radius r
     * around the world position of the local origin. Only a rectangle that crosses the circle's
     * outline goes on to the area test; one lying fully inside or outside the circle is rejected.
     */
    protected boolean shapeContains(BoundingCube bCube)
    {
        boolean contains = false;

        org.openmali.vecmath2.Point3f a = bCube.getLower();
        org.openmali.vecmath2.Point3f b = bCube.getUpper();

        Rectangle2D z = new Rectangle2D.Float();
        z.setFrameFromDiagonal(a.getX(), a.getY(), b.getX(), b.getY());

        Point3f start = new Point3f(0, 0, 0);
        getEntWorldSpaceMatrix().transform(start);

        Point3f end = new Point3f(start);
        // Offsetting by radius in x and y gives setFrameFromCenter a corner, producing a frame 2r
        // wide and high.
        end.x = end.x + radius;
        end.y = end.y + radius;

        Ellipse2D.Float circle = new Ellipse2D.Float();
        circle.setFrameFromCenter(start.x,start.y,end.x,end.y);
     

        // the cube must cross the circle outline without lying fully inside it
        if(!circle.contains(z) && circle.intersects(z))
        {
            if(arcAreaContains(bCube))
            {
                contains = true;
            }
        }

        return contains;
    }

    /**
     * Does part of the entity reside on the intersection of the selection polygon? That is to say, is part of the
     * entity and part of the polygon intersecting?
     * 
     * @param bCube
     *            BoundingCube
     * @return boolean
     */
    private boolean arcAreaContains(BoundingCube bCube)
    {

        // Area closes the open arc along its chord, so the test is against the region between the
        // curve and the chord, built from the local-space arc.
        Area arcArea = new Area(arc);
        Area polygonArea = new Area(transformCubeToPolygon(bCube));
        arcArea.intersect(polygonArea);
        return !arcArea.isEmpty();
    }

    public String getDescription()
    {
        return "Arc";
    }

    public boolean isInView(Rectangle2D.Float viewRect)
    {
        javax.vecmath.Point3f center = getGeometricCenterPointWorld();

        float xScale = 1.0f;
        float yScale = 1.0f;

        // Block scale factors are read here but the result depends only on the world bounding box.
        if(getParent() instanceof TransformableEntity)
        {
            if(this.isInBlock())
            {
                xScale = ((TransformableEntity) getParent()).getXScale();
                yScale = ((TransformableEntity) getParent()).getYScale();
            }
        }
        // Without a world shape yet, the arc is treated as visible.
        if(worldShape == null)
        {
            return true;
        }
        else
        {
            return viewRect.contains(worldShape.getBounds2D()) || viewRect.intersects(worldShape.getBounds2D());
        }
    }

    /**
     * Multiplies each local dimension by the parent block's scale, when inside a block, and by the
     * view scale; the arc is too small only when both results are under 5. Example: diameter 8 at
     * view scale 0.5 gives 4 by 4, too small.
     */
    public boolean isTooSmall(Transform3D t)
    {
        float width = 1.0f;
        float height = 1.0f;
        if(getParent() instanceof TransformableEntity)
        {
            if(this.isInBlock())
            {
                width = ((TransformableEntity) getParent()).getXScale();
                height = ((TransformableEntity) getParent()).getYScale();
            }
        }
        width = (float) (getXDimension() * width * t.getScale());
        height = (float) (getYDimension() * height * t.getScale());
        return width < 5 && height < 5;
    }

    /**
     * 
     * draw this entity to the cad model
     * 
     * @param parent the parent node in the cad model
     */
    public void drawCad(ICadTreeNode parent, int width)
    {

        // Work happens only when dirty for this width, and the flag is cleared before the node is
        // built or updated.
        if(isDirty(width))
        {
            Point3f p = getBasePoint3f();
            if(p != null)
            {
                setNotDirty(width);                
    
                // parent must be an ICadRootNode; the arc goes into its layer at index 2.
                ICadLayerTreeNode layer = ((ICadRootNode) parent).getLayers().get(2);
                
                // First draw creates the node with scheduled action 0; later draws reuse it,
                // update centre and angles, and set scheduled action 2. Angles are converted from
                // degrees to radians for the node.
                if(arcCadNode == null)
                {
                    arcCadNode = new ICadArcNode(this, p,(float) java.lang.Math.toRadians(getStartAngle()), (float) java.lang.Math.toRadians(getEndAngle()), getRadius());
                    arcCadNode.setScheduledAction(0);
                    layer.addChild(arcCadNode);
                }
                else
                {
                    arcCadNode.setCenter(p);
                    arcCadNode.setStartAngle((float) java.lang.Math.toRadians(getStartAngle()));
                    arcCadNode.setEndAngle((float) java.lang.Math.toRadians(getEndAngle()));
                    arcCadNode.setScheduledAction(2);
                }
            }else{
                logger.trace("ArcEntity.drawCad():CANNOT draw because cad arc center point is null!");
            }
        }
    }
    
    public void destroyCad()
    {
        if(arcCadNode != null)
        {
            // Scheduled action 1 is set and the reference dropped, so a later drawCad creates a
            // new node.
            arcCadNode.setScheduledAction(1);
            arcCadNode = null;
        }
        if(arcNode != null)
        {
            // arcNode is erased but kept, so drawIceCadDotNet can update it later; finalDestroyCad
            // releases it.
            arcNode.erase();
        }
        super.destroyCad();
    }
    
    public void finalDestroyCad()
    {
        if(arcNode != null)
        {
            arcNode.destroy();
            arcNode = null;
        }
        super.finalDestroyCad();
    }
    
    
    public boolean setSpecialStampableSolution(Solution s)
    {
        // Hands this entity to the main panel's Render2D as the stamping line solution; s is not
        // used and the result is always true.
        IceBoxApp.getMainPanel().getRender2D().setStampingPLineSolution(this);
        return true;
    }

    /**
     * The new line is used as given, and radius and angles are recomputed from it at once.
     */
    public void setPLine(PolyILine pLine)
    {
        this.pLine = pLine;
        updateDimensions();
    }

    public void drawIceCadDotNet(int width, IceCadNodeContainer root, IceCadIceApp iceCadIceApp)
    {
        if(isDirty(width))
        {
            setNotDirty(width);
            
            // The first draw creates the node on the layer returned by the two-argument
            // getCadLayer and attaches edit and selection listeners that refer back to this
            // entity.
            if(arcNode == null)
            {
                arcNode = new IceCadArcNode(root,getCadLayer(root,true),getBasePoint3f(),getRadius(),(float) java.lang.Math.toRadians(getStartAngle()), (float) java.lang.Math.toRadians(getEndAngle())); 
                arcNode.setCadListener(new IArcCadListener(iceCadIceApp.getCommandWrapperContainer(),this,arcNode));
                arcNode.setSelectListener(new CadSelectionListener(iceCadIceApp.getSelectionContainer(),this,arcNode));
                
            }else{
                arcNode.setCenterPoint(getBasePoint3f());
                arcNode.setRadius(getRadius());
                arcNode.setStartAngle((float) java.lang.Math.toRadians(getStartAngle()));
                arcNode.setEndAngle((float) java.lang.Math.toRadians(getEndAngle()));
            }
        }
    }
    
    /**
     * Looks up the layer named "ICE Geometry" by name.
     */
    protected IceCadLayer getCadLayer(IceCadNodeContainer root)
    {
        return root.getLayer("ICE Geometry");
    }

    
    public int getNumberOfPoints()
    {
        // Centre, radius point and end point.
        return 3;
    }

    /**
     * p1 becomes the base point, while the new line's point 0 is a zero point rather than p1;
     * radius and angles then come from p2 and p3 measured against the world-space base point.
     */
    public void setPoints(Point3f p1, Point3f p2, Point3f p3)
    {
        this.setBasePoint(p1);
        PolyILine pl = new PolyILine();
        pl.addPoint(0,new Point3f());
        pl.addPoint(1,p2);
        pl.addPoint(2,p3);
        this.setPLine(pl);
    }

}
