/*
 * Turns a text string into flattened glyph outlines in world space so an output canvas can draw
 * it, cull it, export it to DXF and move it away from overlapping text. Each constructor builds
 * localTransform (translation to the insertion point, a scale with Y negated, sometimes a
 * rotation) and correctionMatrix (an outer placement); calculate() then composes finalMtrx, fills
 * paths with the transformed outline vertices and derives the padded bounds. paint draws through
 * finalMtrx, and collision checks and culling read the bounds. setCentering and setFlip take
 * effect only at the next calculate(), so callers must recalculate after using them. The
 * constructor that takes a Font does not call calculate() itself.
 */
package net.lanmerex.icebox.iceoutput.core;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Vector;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.canvas2d.Ice2DTextNode;
import net.lanmerex.icecad.cadtree.ICadBlockRefNode;
import net.lanmerex.icecad.cadtree.ICadMTextNode;
import net.lanmerex.icecad.cadtree.ICadTextNode;
import net.lanmerex.utilities.ConversionUtilities;
import net.lanmerex.utilities.Geometry2DUtils;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Paintable;

public class IceOutputTextNode extends IceOutputNode
{
    /**
     * Flatness handed to getPathIterator, so curved glyph edges become straight segments that stay
     * within this distance of the curve in glyph units.
     */
    public static final double TEXT_FLATNESS = 1.0;

    /**
     * Outer placement applied after localTransform; the block-reference constructor builds it from
     * the parent's rotation and insertion point.
     */
    private Matrix4f correctionMatrix = new Matrix4f();
    private Matrix4f localTransform = new Matrix4f();
    /**
     * Created only inside calculate() when flip is set, as a 180 degree turn about Z.
     */
    private Matrix4f flipMatrix = null;

    /**
     * Font size 1, so glyph outlines come out at unit size and localTransform alone scales them to
     * the text height.
     */
    private static Font defaultFont = new Font("Verdana", Font.PLAIN, 1);
    private Font specificFont = null;
    private String text = null;
    private Shape shape = null;
    /**
     * One float array per subpath holding interleaved x,y world coordinates; calculate() clears
     * and rebuilds it.
     */
    private ArrayList<float[]> paths = new ArrayList<float[]>();
    private float fontSize = 1.0f;
    private boolean centering = false;
    private boolean flip = false;
    private ICadTextNode cadNode = null;
    /**
     * Written unchanged as the DXF vertical justification code.
     */
    private int cadVerticalAlignment = 1;
    /**
     * Holds the size argument of the Paintable constructors; writeDXFEntity divides the exported
     * height by it when it is above 1.
     */
    private float divider = 1;
    /**
     * correctionMatrix times localTransform, times flip and centering when set; paint prepends the
     * view transform to it.
     */
    private Matrix4f finalMtrx = new Matrix4f();
    private float rotation = 0.0f;
    /**
     * Insertion point; resolveCollision moves it and writeDXFEntity exports it after mapping it
     * through correctionMatrix.
     */
    private Point3f ip = null;

    public IceOutputTextNode(Paintable entity)
    {
        super(entity);
    }

    public IceOutputTextNode(Paintable entity, String text, float height, float size, float angle, Point3f ip, Matrix4f correctionMatrix, Font font)
    {
        super(entity);
        this.text = text;
        this.correctionMatrix = correctionMatrix;
        localTransform.setIdentity();
        localTransform.setTranslation(new Vector3f(ip.x, ip.y, ip.z));
        // Setting m00 and m11 on a matrix that holds only a translation gives a scale of
        // height/size, with Y negated so outlines from Java2D (Y down) come out upright. For
        // example, height 10 and size 4 give scale 2.5 and fontSize 5.
        fontSize = height / 2.0f;
        localTransform.m00 = height / size;
        localTransform.m11 = -height / size;
        Matrix4f rot = new Matrix4f();
        rot.setIdentity();
        angle = MathUtilities.normalizeRotation(angle);
        // The angle is compared with a tolerance of 0.03 radians. Near 0 or 2π the rotation stays
        // near zero, and near π/2 the subtracted π/2 also leaves it near zero. Any other angle is
        // still rotated by angle minus π/2 and prints a warning, so an angle of π turns the glyphs
        // by π/2.
        if(MathUtilities.isSameFloat(angle, 0.0f, .03f) || MathUtilities.isSameFloat(angle, (float) (Math.PI * 2), .03f))
            rot.rotZ(angle);
        else if(MathUtilities.isSameFloat(angle, (float) (Math.PI / 2.0), .03f))
            rot.rotZ(angle - (float) (Math.PI / 2.0));
        else
        {
            rot.rotZ(angle - (float) (Math.PI / 2.0));
            System.out.println("IceOutputTextNode - check that plot looks correct");
        }
        // Post-multiplying means glyph points are rotated first, then scaled, then translated.
        localTransform.mul(rot);
        divider = size;
        this.rotation = angle;
        this.ip = new Point3f(ip.x, ip.y, ip.z);
        // Only this constructor sets specificFont. It resizes the font to 1 to match the unit-size
        // outlines, and it does not build paths or bounds.
        specificFont = font.deriveFont(1.0f);
    }
    
    public IceOutputTextNode(Paintable entity, String text, float height, float size, float angle, Point3f ip, Matrix4f correctionMatrix)
    {
        super(entity);
        this.text = text;
        this.correctionMatrix = correctionMatrix;
        localTransform.setIdentity();
        localTransform.setTranslation(new Vector3f(ip.x, ip.y, ip.z));
        fontSize = height / 2.0f;
        localTransform.m00 = height / size;
        localTransform.m11 = -height / size;
        Matrix4f rot = new Matrix4f();
        rot.setIdentity();
        angle = MathUtilities.normalizeRotation(angle);
        if(MathUtilities.isSameFloat(angle, 0.0f, .03f) || MathUtilities.isSameFloat(angle, (float) (Math.PI * 2), .03f))
            rot.rotZ(angle);
        else if(MathUtilities.isSameFloat(angle, (float) (Math.PI / 2.0), .03f))
            rot.rotZ(angle - (float) (Math.PI / 2.0));
        else
        {
            rot.rotZ(angle - (float) (Math.PI / 2.0));
            System.out.println("IceOutputTextNode - check that plot looks correct");
        }
        localTransform.mul(rot);
        divider = size;
        this.rotation = angle;
        this.ip = new Point3f(ip.x, ip.y, ip.z);
        // Unlike the Font constructor, this one builds the paths and bounds immediately.
        calculate();
    }

    public IceOutputTextNode(ICadTextNode node, Matrix4f correctionMatrix)
    {
        super(null);
        this.cadNode = node;
        this.text = node.getText();
        this.correctionMatrix = correctionMatrix;
        localTransform.setIdentity();
        Point3f trans = ConversionUtilities.getIcePoint(node.getIPArray());
        ip = new Point3f(trans.x, trans.y, trans.z);
        localTransform.setTranslation(new Vector3f(trans.x, trans.y, trans.z));
        fontSize = node.getHeight();
        // The scale is the CAD height itself, because the font outlines are one unit tall.
        localTransform.m00 = fontSize;
        localTransform.m11 = -fontSize;
        calculate();
    }
    
    public IceOutputTextNode(ICadTextNode node, ICadBlockRefNode parent)
    {
        super(null);
        this.text = node.getText();
        correctionMatrix = new Matrix4f();
        correctionMatrix.setIdentity();
        // rotZ overwrites the whole matrix, and setTranslation afterwards keeps that rotation, so
        // the correction is the parent's rotation followed by a move to the parent's insertion
        // point.
        correctionMatrix.rotZ(parent.getRotation());
        Point3f trans = ConversionUtilities.getIcePoint(parent.getInsertionPoint());
        ip = new Point3f();
        rotation = parent.getRotation();
        correctionMatrix.setTranslation(new Vector3f(trans.x, trans.y, trans.z));
        localTransform.setIdentity();
        trans = ConversionUtilities.getIcePoint(node.getIPArray());
        localTransform.setTranslation(new Vector3f(trans.x, trans.y, trans.z));
        // Mapping the origin through the translation-only matrix sets ip to the text's insertion
        // point in block coordinates; writeDXFEntity later places it through correctionMatrix.
        localTransform.transform(ip);
        
        fontSize = node.getHeight();
        localTransform.m00 = fontSize;
        localTransform.m11 = -fontSize;
        calculate();
    }
    
    public IceOutputTextNode(ICadMTextNode node, Matrix4f correctionMatrix)
    {
        super(null);
        this.text = node.getText();
        this.correctionMatrix = correctionMatrix;
        localTransform.setIdentity();
        Point3f trans = ConversionUtilities.getIcePoint(node.getIpArray());
        ip = new Point3f(trans.x, trans.y, trans.z);
        localTransform.setTranslation(new Vector3f(trans.x, trans.y, trans.z));
        fontSize = node.getFontHeight();
        localTransform.m00 = fontSize;
        localTransform.m11 = -fontSize;
        calculate();
    }
    
    public IceOutputTextNode(final Ice2DTextNode node)
    {
        super(node.getEntity());
        this.text = node.getText();
        this.correctionMatrix = node.getWorldSpaceMatrix();
        localTransform.setIdentity();
        localTransform.setTranslation(new Vector3f(node.getInsertPoint().x, node.getInsertPoint().y, 0));
        ip = new Point3f(node.getInsertPoint().x, node.getInsertPoint().y, 0);
        // Font.getSize() is an integer, so the scale is a whole number of units.
        fontSize = node.getFont().getSize();
        localTransform.m00 = fontSize;
        localTransform.m11 = -fontSize;
        calculate();
    }

    public void calculate()
    {
        paths.clear();
        final FontRenderContext frc = new FontRenderContext(AffineTransform.getScaleInstance(fontSize, fontSize), false, false);
        GlyphVector glyphs = null;
        if(specificFont != null)
            glyphs = specificFont.createGlyphVector(frc, text);
        else
            glyphs = defaultFont.createGlyphVector(frc, text);
     
        // The outline lies on a baseline at y = 0 at the glyph origin; localTransform's negated Y
        // then flips it into place.
        shape = glyphs.getOutline();
         
        Rectangle2D r2D = shape.getBounds2D();
        // The centering shift is half the outline's width and height, not the centre of its
        // bounding box.
        float cX = (float) r2D.getWidth() / 2.0f;
        float cY = (float) r2D.getHeight() / 2.0f;
        // need to be able to center
        
        Matrix4f centerMatrix = new Matrix4f();
        centerMatrix.setIdentity();
        centerMatrix.setTranslation(new Vector3f(-cX, -cY, 0));
        
        
        if(flip)
        {
            flipMatrix = new Matrix4f();
            flipMatrix.setIdentity();
            flipMatrix.rotZ((float)Math.PI);
        }
        
        // Each multiplication adds a transform that acts before the earlier ones, so points pass
        // through centering, flip, local and correction in that order, matching the per-point
        // steps in the loop below.
        finalMtrx.setIdentity();
        finalMtrx.mul(correctionMatrix);
        finalMtrx.mul(localTransform);
        if(flip)
            finalMtrx.mul(flipMatrix);
        if(this.centering)
        {
            finalMtrx.mul(centerMatrix);
        }
        
        // A flattened iterator reports only move (0), line (1) and close (4) segments, which is
        // why curve types are not handled.
        PathIterator pi = shape.getPathIterator(AffineTransform.getTranslateInstance(0, 0), TEXT_FLATNESS);
        if(shape != null)
        {
            ArrayList<Point3f> points = new ArrayList<Point3f>();
            Point3f lastPoint = new Point3f();
            while(!pi.isDone())
            {
                float[] coord = new float[6];
                int type = pi.currentSegment(coord);
                pi.next();
                
                if(type == 1)
                {
                    Point3f pt = new Point3f(coord[0], coord[1], 0);
                    if(centering)
                        centerMatrix.transform(pt);
                    if(flip)
                        flipMatrix.transform(pt);
                    localTransform.transform(pt);
                    correctionMatrix.transform(pt);
                    points.add(pt);
                    
                    lastPoint.x = coord[0];
                    lastPoint.y = coord[1];
                }
                else if(type == 0)
                {
                    // A move starts a new subpath by flushing what came before. After a close, or
                    // at the very first move, the list is empty and an empty array is added to
                    // paths.
                    flushVertices(points);
                    Point3f pt = new Point3f(coord[0], coord[1], 0);
                    
                    if(centering)
                        centerMatrix.transform(pt);
                    if(flip)
                        flipMatrix.transform(pt);
                    localTransform.transform(pt);
                    correctionMatrix.transform(pt);
                    points.add(pt);
                }
                else if(type == 4)
                {
                    // Closing repeats the subpath's first point so the polyline ends where it
                    // began.
                    points.add(new Point3f(points.get(0)));
                    flushVertices(points);
                }
            }
        }
        calculateBounds();
    }

    public void flushVertices(ArrayList<Point3f> points)
    {
        // The z values are dropped, so three points become six floats. The list is cleared so the
        // caller can reuse it for the next subpath.
        float[] vertices = new float[points.size() * 2];
        int count = 0;
        for(int i = 0; i < points.size(); i++)
        {
            vertices[count] = points.get(i).x;
            count++;
            vertices[count] = points.get(i).y;
            count++;
        }
        paths.add(vertices);
        points.clear();
    }

    @Override
    public void paint(Graphics2D g2d, Transform3D xform, boolean forPrinting, float[] clipBounds)
    {
        if(isVisible(clipBounds, xform))
        {
            if(specificFont != null)
                g2d.setFont(specificFont);
            else
                g2d.setFont(defaultFont);

            AffineTransform at = new AffineTransform();
            Matrix4f mat = new Matrix4f();
            mat.setIdentity();
            // The view transform goes in first and finalMtrx is multiplied onto it, so text space
            // maps to world space and then to the screen.
            xform.get(mat);
            mat.mul(finalMtrx);

            MathUtilities.setAffineTransform(at, mat);

            // need to check if invertible;
            if(!MathUtilities.isMatrixInvertible(at))
                return;

            AffineTransform former = g2d.getTransform();

            g2d.transform(at);
            // The text is drawn at the origin because the transform already carries placement,
            // size and rotation; the transform saved before is restored afterwards.
            drawStringWithLineBreaks(g2d, text, 0, 0);
            g2d.setTransform(former);
        }
    }
    
    private void drawStringWithLineBreaks(Graphics2D g2d, String s, float x, float y)
    {
        // Character code 10 is the newline.
        int breakToken = 10;
        int brk = s.indexOf(breakToken);
        while(brk != -1)
        {
            g2d.drawString(s.substring(0, brk), x, y);
            // Each new line moves down by the height of the whole text's outline bounds, not by a
            // per-line height.
            y += shape.getBounds2D().getHeight();
         
            // The substring begins at the newline, and trim drops it together with any surrounding
            // whitespace; for "AB\nCD" the second pass draws "CD".
            s = s.substring(brk).trim();
            
            brk = s.indexOf(breakToken);
        }

        g2d.drawString(s, x, y);
     }
    

    public void setCentering(boolean centering)
    {
        this.centering = centering;
    }

    public void setFlip(boolean flip)
    {
        this.flip = flip;
    }

    public String getText()
    {
        return text;
    }
    
    @Override
    public void writeDXFEntity(BufferedWriter b) throws IOException
    {
        // z is forced to 0 before correctionMatrix maps the point into world coordinates.
        Point3f ip2 = new Point3f(this.ip.x, this.ip.y, 0.0f);
        // need to get ip2 into model instead of screen coordinates
        if(!text.equals(""))
        {
            correctionMatrix.transform(ip2);
            StringBuffer b2 = new StringBuffer();
            // Pairs of DXF group code and value lines: 0 entity type, 8 layer, 10/20/30 first
            // alignment point, 40 height, 1 text, 72 and 73 justification, 50 rotation in degrees,
            // 11/21/31 second alignment point.
            b2.append("0\n");
            b2.append("TEXT\n");
            b2.append("8\n");
            b2.append(getLayerId() + "\n");
            b2.append("10\n");
            b2.append(ip2.x + "\n");
            b2.append("20\n");
            b2.append(ip2.y + "\n");
            b2.append("30\n");
            b2.append("0.0\n");
            b2.append("40\n");
            // With height 10 and size 4, fontSize 5 is exported as 5 / (4 × 0.75) ≈ 1.667.
            if(divider > 1)
                b2.append(fontSize / (divider * .75) + "\n");
            else
                b2.append(fontSize + "\n");
            b2.append("1\n");
            // This changes the text field itself, so later paints show the text on one line.
            text = text.replace("\n", "");
            b2.append(text + "\n");
            
            b2.append("72\n"); // alignment
            if(centering)
                b2.append("1\n");
            else
                b2.append("0\n");
            b2.append("73\n"); // alignment
            b2.append(cadVerticalAlignment + "\n");
            

            b2.append("50\n");
            // A flipped node exports its rotation turned by an extra 180 degrees.
            if(flip)
                b2.append(Math.toDegrees(rotation + Math.PI) + "\n");
            else
                b2.append(Math.toDegrees(rotation) + "\n");

            b2.append("11\n");
            b2.append(ip2.x + "\n");
            b2.append("21\n");
            b2.append(ip2.y + "\n");
            b2.append("31\n");
            b2.append("0.0\n");

            
            b.write(b2.toString());
            
            super.writeDXFEntity(b);
        }
    }

    public void setCadVerticalAlignment(int cadVerticalAlignment)
    {
        this.cadVerticalAlignment = cadVerticalAlignment;
    }

    public void calculateBounds()
    {
        Vector pts = new Vector();
        for(int i = 0; i < paths.size(); i++)
        {
            float[] fa = paths.get(i);
            if(fa != null)
                for(int ii = 0; ii < fa.length; ii += 2)
                {
                    Point3f tmp = new Point3f(fa[ii], fa[ii + 1], 0);
                    pts.add(tmp);   
                }
            
        }
        // The two corner points are pushed outward by 0.2 on each side; bounds is laid out as x0,
        // y0, x1, y1, as toString and isBoundSizeCulled read it.
        Point3f[] bds = MathUtilities.calcAxisAlignedBoundingRectXY(pts);
        bounds = new float[] { bds[0].x - 0.2f, bds[0].y - 0.2f, bds[1].x + 0.2f, bds[1].y + 0.2f };
    }

    public String toString()
    {
        return "Text:" + text + " Bounds: " + bounds[0] + ":" + bounds[1] + " -> " + bounds[2] + ":" + bounds[3];
    }

    public void resolveCollision(QTreeNode root, IceOutputPreviewCanvas canvas)
    {
        // Each step moves the insertion point 2 units along local y, before correctionMatrix
        // applies.
        float moveDist = 2f;

        ArrayList<IceOutputTextNode> collisions = getCollidingTextNodes(root);
        while(collisions.size() > 0)
        {
            ip.y += moveDist;
            // setTranslation replaces only the translation, keeping the scale and rotation already
            // in localTransform.
            localTransform.setTranslation(new Vector3f(ip.x, ip.y, ip.z));
            // Recalculating rebuilds the paths and bounds, so the next collision test sees the new
            // position. The loop ends only when no overlapping text node remains.
            calculate();
            collisions = getCollidingTextNodes(root);
        }
    }
    
    public ArrayList<IceOutputTextNode> getCollidingTextNodes(QTreeNode root)
    {
        ArrayList<IceOutputTextNode> items = new ArrayList<IceOutputTextNode>();
        ArrayList<QTreeNode> nodes = new ArrayList<QTreeNode>();
        
        // The quadtree returns the cells touching this node's bounds. The objects stored in those
        // cells are then filtered, skipping this node, objects without bounds, objects that are
        // not text nodes, rectangles that do not overlap and text nodes with empty text.
        QTree.getCollisions(root, nodes, Geometry2DUtils.createPolygon(getBounds()));
        for(int i = 0; i < nodes.size(); i++)
        {
            ArrayList storedNodes = nodes.get(i).getStoredNodes();
            if(storedNodes == null)
                continue;
            for(int j = 0; j < storedNodes.size(); j++)
            {
                if(storedNodes.get(j) == this)
                    continue;
                if(((QTreeUserObject) storedNodes.get(j)).getBounds() != null)
                    if(storedNodes.get(j) instanceof IceOutputTextNode)
                        if(rectsIntersect(getBounds(), ((QTreeUserObject) storedNodes.get(j)).getBounds()))
                            if(!((IceOutputTextNode) storedNodes.get(j)).getText().equalsIgnoreCase(""))
                            {
                                items.add((IceOutputTextNode) storedNodes.get(j));
                            }
            }
        }
        return (items);
    }

    protected boolean isBoundSizeCulled(Transform3D xform)
    {
        if(bounds != null)
        {
            Point3f pt1 = new Point3f(bounds[0], bounds[1], 0);
            Point3f pt2 = new Point3f(bounds[2], bounds[3], 0);
            xform.transform(pt1);
            xform.transform(pt2);
            // Both bounds corners are mapped to the screen, and the text is culled when the
            // diagonal between them is under 15 units. Nodes without bounds are never culled here.
            if(pt1.distance(pt2) < 15)
            {
                return true;
            }
        }
        
        return false;
    }
}
