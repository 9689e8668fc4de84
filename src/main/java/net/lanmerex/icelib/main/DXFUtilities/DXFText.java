package net.lanmerex.icelib.main.DXFUtilities;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.canvas2d.Ice2DDXFNode;
import net.lanmerex.icebox.canvas2d.Render2D;
import net.lanmerex.icecad.cadtree.ICadBlockNode;
import net.lanmerex.icecad.cadtree.ICadLayerTreeNode;
import net.lanmerex.icecad.cadtree.ICadTextNode;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.utilities.Geometry2DUtils;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.Ray;
import net.lanmerex.xmlFiles.XmlFileUtilities;
import net.dalmedex.icecore.icecad.ice.tree.IceCadMTextNode;
import net.dalmedex.icecore.icecad.ice.tree.IceCadNodeContainer;
import net.dalmedex.icecore.icecad.ice.tree.IceCadSymbolTableRecord;

import org.apache.log4j.Logger;

/**
 * A single line of DXF text: the text, its insertion point (the left end of its base line), its
 * rotation in degrees counter-clockwise and its height (the height of capital letters, in drawing
 * units). It is drawn with a plain sans-serif font sized so that capitals come out at that
 * height; its box (used for bounds, picking and views) is that font's measure of the text.
 */
public class DXFText extends DXFObject<ICadTextNode, IceCadMTextNode>
{
    private static Logger logger = Logger.getLogger(DXFText.class);

    public static final String DXF_TEXT_TOOL_TIP_STRING = "DXF_Text";

    /** The height of capital letters as a part of the font size. */
    private static final float CAP_HEIGHT_RATIO = 0.75f;

    private static final FontRenderContext FONT_CONTEXT = new FontRenderContext(new AffineTransform(), true, true);

    private String text;
    private final Point3f basePoint;
    private float rotation;
    private float height;

    private ICadTextNode textCadNode = null;
    private IceCadMTextNode iceCadText = null;

    /**
     * @param text the text
     * @param basePoint the insertion point
     * @param rotation the rotation, in degrees counter-clockwise
     * @param height the height of capital letters
     */
    public DXFText(String text, Point3f basePoint, float rotation, float height)
    {
        super();
        this.text = (text == null) ? "" : text;
        this.basePoint = new Point3f(basePoint);
        this.rotation = rotation;
        this.height = height;
    }

    public String getText()
    {
        return text;
    }

    /**
     * @return a copy of the insertion point
     */
    public Point3f getBasePoint()
    {
        return new Point3f(basePoint);
    }

    public Vector3f getBasePointVector()
    {
        return new Vector3f(basePoint);
    }

    /**
     * @return the rotation, in degrees counter-clockwise
     */
    public float getRotation()
    {
        return rotation;
    }

    /**
     * @return the font size that draws capitals at the text's height
     */
    public float getIceBoxTextHeight()
    {
        return height / CAP_HEIGHT_RATIO;
    }

    private Font getFont()
    {
        return new Font(Font.SANS_SERIF, Font.PLAIN, 1).deriveFont(Math.max(getIceBoxTextHeight(), 0.001f));
    }

    /**
     * @return the width of the text in drawing units
     */
    private float getWidth()
    {
        try
        {
            Rectangle2D box = getFont().getStringBounds(text, FONT_CONTEXT);
            return (float) box.getWidth();
        }
        catch (RuntimeException e)
        {
            // Without fonts the width is guessed from the number of characters.
            return text.length() * height * 0.6f;
        }
    }

    /**
     * @return the corners of the text's box in drawing space: base left, base right, top right,
     *         top left
     */
    public ArrayList<Point3f> getVertices()
    {
        float width = getWidth();
        ArrayList<Point3f> corners = new ArrayList<Point3f>();
        corners.add(new Point3f(0, 0, 0));
        corners.add(new Point3f(width, 0, 0));
        corners.add(new Point3f(width, height, 0));
        corners.add(new Point3f(0, height, 0));
        Matrix4f place = getPlacement();
        for (Point3f corner : corners)
        {
            place.transform(corner);
        }
        return corners;
    }

    /**
     * @return the matrix that moves text space (x along the base line, y up) to drawing space
     */
    private Matrix4f getPlacement()
    {
        Matrix4f place = new Matrix4f();
        place.rotZ((float) Math.toRadians(rotation));
        place.setTranslation(new Vector3f(basePoint));
        return place;
    }

    @Override
    public float[] getBounds()
    {
        ArrayList<Point3f> corners = getVertices();
        Point3f[] box = MathUtilities.calcAxisAlignedBoundingRectXY(corners);
        return new float[] {box[0].x - 0.2f, box[0].y - 0.2f, box[1].x + 0.2f, box[1].y + 0.2f};
    }

    @Override
    public void translate(float dx, float dy)
    {
        basePoint.x += dx;
        basePoint.y += dy;
    }

    @Override
    public void rotate(Point3f pivotPoint, float angle)
    {
        MathUtilities.rotatePointRelativeOriginPoint(pivotPoint, angle, basePoint);
        rotation += (float) Math.toDegrees(angle);
    }

    @Override
    public boolean canBeRotated()
    {
        return true;
    }

    @Override
    public void paint(Graphics2D g, Transform3D _2dTransform, ArrayList<DXFObject> pickableList)
    {
        setPainted(false);

        Matrix4f model = getPlacement();
        if (pseudoRotateMatrix != null)
        {
            Matrix4f moved = new Matrix4f(pseudoRotateMatrix);
            moved.mul(model);
            model = moved;
        }
        if (pseudoTranslateMatrix != null)
        {
            Matrix4f moved = new Matrix4f(pseudoTranslateMatrix);
            moved.mul(model);
            model = moved;
        }

        float width = getWidth();
        Point3f start = new Point3f(0, 0, 0);
        Point3f end = new Point3f(width, height, 0);
        model.transform(start);
        model.transform(end);
        if (!(Ice2DDXFNode.paintToExternalContext || Render2D.lineInView(start.x, start.y, end.x, end.y)))
        {
            return;
        }
        if (pickableList != null)
        {
            pickableList.add(this);
        }

        Matrix4f view = new Matrix4f();
        _2dTransform.get(view);
        // Glyphs are drawn y-down; the flip turns them the right way up in drawing space.
        Matrix4f flip = new Matrix4f();
        flip.setIdentity();
        flip.m11 = -1.0f;
        Matrix4f full = new Matrix4f(view);
        full.mul(model);
        full.mul(flip);

        Point3f screenStart = new Point3f(0, 0, 0);
        Point3f screenTop = new Point3f(0, height, 0);
        Matrix4f toScreen = new Matrix4f(view);
        toScreen.mul(model);
        toScreen.transform(screenStart);
        toScreen.transform(screenTop);
        // Text less than 3 screen units high is not drawn but stays pickable.
        if (screenStart.distance(screenTop) <= 3.0f)
        {
            return;
        }

        AffineTransform oldTransform = g.getTransform();
        Font oldFont = g.getFont();
        AffineTransform textTransform = new AffineTransform();
        MathUtilities.setAffineTransform(textTransform, full);
        g.setFont(getFont());
        g.transform(textTransform);
        g.drawString(getDisplayText(), 0, 0);
        g.setTransform(oldTransform);
        g.setFont(oldFont);
        setPainted(true);
    }

    /**
     * @return the text with the DXF control codes replaced: %%C diameter, %%D degree, %%P plus
     *         or minus; %%U (underline) is dropped
     */
    private String getDisplayText()
    {
        return text.replace("%%C", "\u00d8").replace("%%c", "\u00d8").replace("%%U", "").replace("%%u", "")
                .replace("%%D", "\u00b0").replace("%%d", "\u00b0").replace("%%P", "\u00b1").replace("%%p", "\u00b1");
    }

    /**
     * @return 0 when the point is in the text's box, otherwise Float.MAX_VALUE
     */
    @Override
    public float pick(Ray pickingRay, Point3f point)
    {
        Matrix4f toText = getPlacement();
        toText.invert();
        Point3f local = new Point3f(point.x, point.y, 0);
        toText.transform(local);
        if (local.x >= 0 && local.x <= getWidth() && local.y >= 0 && local.y <= height)
        {
            return 0f;
        }
        return Float.MAX_VALUE;
    }

    @Override
    public void pickInCube(Shape marqueePolygon, ArrayList<DXFObject> picked)
    {
        if (isSelected())
        {
            return;
        }
        ArrayList<Point3f> corners = getVertices();
        for (int i = 0; i < corners.size(); i++)
        {
            Point3f a = corners.get(i);
            Point3f b = corners.get((i + 1) % corners.size());
            if (Geometry2DUtils.shapeIntersectsLine(marqueePolygon, a.x, a.y, b.x, b.y))
            {
                picked.add(this);
                setSelected(true);
                return;
            }
        }
    }

    @Override
    public String getDefaultTooltipText()
    {
        return DXF_TEXT_TOOL_TIP_STRING;
    }

    /*
     * Code for read/write support
     */

    /**
     * Written as "4:text:x:y:z:rotation:height:layer", with colons in the text escaped.
     */
    @Override
    public String getXMLWriterString()
    {
        String id;
        if (layer2DNode != null)
        {
            id = layer2DNode.getLayerId();
        }
        else
        {
            id = getDxfEntity().getLayerNameById(getLayerId());
        }
        return DXFEntity.DXF_TEXT + ":" + XmlFileUtilities.escapeColonDelimiter(text) + ":" + basePoint.x + ":" + basePoint.y
                + ":" + basePoint.z + ":" + rotation + ":" + height + ":" + id;
    }

    /**
     * Reads the fields of {@link #getXMLWriterString()}, split at the colons. The six fields after
     * the text are counted from the end, so a text that holds colons and was split at them is
     * joined again.
     */
    public static DXFText parseText(String[] parts)
    {
        int n = parts.length;
        if (n < 8)
        {
            throw new IllegalArgumentException("A DXF text needs 8 fields, not " + n);
        }
        StringBuilder text = new StringBuilder(parts[1]);
        for (int i = 2; i < n - 6; i++)
        {
            text.append(':').append(parts[i]);
        }
        Point3f point = new Point3f(Float.parseFloat(parts[n - 6]), Float.parseFloat(parts[n - 5]), Float.parseFloat(parts[n - 4]));
        return new DXFText(text.toString(), point, Float.parseFloat(parts[n - 3]), Float.parseFloat(parts[n - 2]));
    }

    /*-------------------------------------------------------------------------*/
    // 3D PICKING METHODS
    /*-------------------------------------------------------------------------*/

    /**
     * Adds the outlines of the letters as pairs of points (line segments).
     */
    @Override
    public void get3DGeometry(ArrayList<Point3f> vertexList)
    {
        if (!isLayerVisible() || isDeleted() || text.isEmpty())
        {
            return;
        }
        Shape outline;
        try
        {
            GlyphVector glyphs = getFont().createGlyphVector(FONT_CONTEXT, getDisplayText());
            outline = glyphs.getOutline();
        }
        catch (RuntimeException e)
        {
            logger.debug("No outline for text \"" + text + "\": " + e.getMessage());
            return;
        }
        Matrix4f place = getPlacement();
        float[] coords = new float[6];
        Point3f first = null;
        Point3f last = null;
        for (PathIterator it = outline.getPathIterator(null, height * 0.05); !it.isDone(); it.next())
        {
            int kind = it.currentSegment(coords);
            // Glyph outlines are y-down; y is turned up here.
            Point3f p = new Point3f(coords[0], -coords[1], 0);
            place.transform(p);
            if (kind == PathIterator.SEG_MOVETO)
            {
                first = p;
                last = p;
            }
            else if (kind == PathIterator.SEG_LINETO && last != null)
            {
                vertexList.add(new Point3f(last));
                vertexList.add(new Point3f(p));
                last = p;
            }
            else if (kind == PathIterator.SEG_CLOSE && last != null && first != null)
            {
                vertexList.add(new Point3f(last));
                vertexList.add(new Point3f(first));
                last = first;
            }
        }
    }

    @Override
    public DXFObject clone()
    {
        DXFText toReturn = new DXFText(text, basePoint, rotation, height);
        toReturn.setLayerId(layerId);
        return toReturn;
    }

    /**
     * The insertion point is transformed; the rotation turns with the matrix's x axis and the
     * height scales with its y axis.
     */
    @Override
    public DXFObject getTransformedClone(Matrix4f transform)
    {
        Point3f point = new Point3f(basePoint);
        transform.transform(point);
        float turn = (float) Math.toDegrees(Math.atan2(transform.m10, transform.m00));
        float scale = (float) Math.sqrt(transform.m01 * transform.m01 + transform.m11 * transform.m11);
        DXFText toReturn = new DXFText(text, point, rotation + turn, height * scale);
        toReturn.setLayerId(layerId);
        toReturn.setSelected(selected);
        return toReturn;
    }

    @Override
    public void drawCad(ICadLayerTreeNode layerNode)
    {
        if (textCadNode == null)
        {
            textCadNode = constructCadNode();
            textCadNode.setScheduledAction(0);
            layerNode.addChild(textCadNode);
        }
        else
        {
            textCadNode.setText(text);
            textCadNode.setInsertionPoint(getBasePoint());
            textCadNode.setRotation((float) Math.toRadians(rotation));
            textCadNode.setHeight(height);
            textCadNode.setScheduledAction(2);
        }
    }

    @Override
    public void buildCadBlock(ICadBlockNode blockNode)
    {
        ICadTextNode toAdd = constructCadNode();
        toAdd.setScheduledAction(0);
        blockNode.addChild(toAdd);
    }

    @Override
    public ICadTextNode constructCadNode()
    {
        return new ICadTextNode(this, text, getBasePoint(), height, (float) Math.toRadians(rotation), -1);
    }

    @Override
    public void doDrawIceCadDotNet(IceCadNodeContainer parent, IceCadSymbolTableRecord record)
    {
        if (iceCadText == null)
        {
            iceCadText = constructCadNodeDotNet(parent, record);
        }
        else
        {
            iceCadText.setText(text);
            iceCadText.setTextHeight(height);
            iceCadText.setRotation((float) Math.toRadians(rotation));
            iceCadText.setPosition(getBasePoint());
        }
    }

    @Override
    protected boolean isDxfDataValidForIceCad()
    {
        boolean valid = IceCadMTextNode.isValidTextHeight(height);
        if (!valid)
        {
            logger.warn("DXF text data is not valid for ICEcad (height=" + height + "), it will not show in ICEcad");
        }
        return valid;
    }

    @Override
    public IceCadMTextNode constructCadNodeDotNet(IceCadNodeContainer parent, IceCadSymbolTableRecord record)
    {
        return new IceCadMTextNode(parent, record, text, height, (float) Math.toRadians(rotation), getBasePoint(), 0);
    }

    @Override
    public void destroyCad()
    {
        if (textCadNode != null)
        {
            textCadNode.setScheduledAction(1);
            textCadNode = null;
        }
        if (iceCadText != null)
        {
            iceCadText.erase();
        }
    }

    @Override
    public void finalDestroyCad()
    {
        if (iceCadText != null)
        {
            iceCadText.destroy();
            iceCadText = null;
        }
    }

    @Override
    public Vector3d getWorldScaleVector()
    {
        return null;
    }

    @Override
    public Point3f getBasePointWorldSpace()
    {
        return null;
    }

    @Override
    public Point3f getInsertionPoint()
    {
        return null;
    }

    @Override
    public Point3f getBlockRotation()
    {
        return null;
    }

    @Override
    public Point3f getBlockScale()
    {
        return null;
    }

    @Override
    public float getCadWorldRotation()
    {
        return 0.0f;
    }

    @Override
    public TransformableEntity getSnapParent()
    {
        return null;
    }

    @Override
    public Point3f getNamedPointLocal(String s)
    {
        return null;
    }

    @Override
    public Vector3f getNamedRotationLocal(String s)
    {
        return null;
    }

    @Override
    public Vector3f getNamedScaleLocal(String s)
    {
        return null;
    }

    @Override
    public boolean normalizeSVGPositionToMatchCAD()
    {
        return false;
    }

    @Override
    public OptionObject getCurrentOption()
    {
        return null;
    }

    @Override
    public void handleUnSelect(Solution sol)
    {
        setSelected(false, sol);
    }
}
