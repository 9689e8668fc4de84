package net.lanmerex.icelib.utils;

import java.awt.Color;
import java.awt.Font;
import java.util.Collection;
import java.util.Vector;

import javax.vecmath.Point3f;

/**
 * Represents a text object with its placement and display attributes.
 */
public class IceGVTTextObject
{
    String id;
    float height = 8.0f;
    float rotation = 0f;
    Point3f blockInsertion;
    Point3f insertionpoint;
    Point3f ip;
    boolean upsidedown = false;
    int alignment;
    boolean backward = false;
    float scale;
    String text;
    boolean visible = true;
    String layer = "SVG";
    private String style;
    private Font font;
    private Color color = Color.BLACK;

    /**
     * The fields are package-private, so other classes in this package read them directly.
     */
    public IceGVTTextObject(String id)
    {
        this.id = id;
    }

    /**
     * @return Returns the height.
     */
    public float getHeight()
    {
        return height;
    }

    /**
     * @param height
     *            The height to set.
     */
    public void setHeight(float height)
    {
        this.height = height;
    }

    /**
     * @return Returns the rotation.
     */
    public float getRotation()
    {
        return rotation;
    }

    /**
     * @param rotation
     *            The rotation to set.
     */
    public void setRotation(float rotation)
    {
        this.rotation = rotation;
    }

    /**
     * Neither point may be null. Both references are stored as given; ip is a new point holding pt
     * relative to blockInsertion. For example, block (10,5,0) and pt (12,8,0) give ip (2,3,0).
     */
    public void setBlockInsertion(Point3f blockInsertion, Point3f pt)
    {
        this.blockInsertion = blockInsertion;
        insertionpoint = pt;
        ip = new Point3f(pt.x - blockInsertion.x, pt.y - blockInsertion.y, pt.z - blockInsertion.z);
    }
    
    /**
     * Returns the point relative to the block insertion. It is null until setBlockInsertion has
     * been called.
     */
    public Point3f getInsertionPoint()
    {
        return ip;
    }

    public void setInsertionpoint(String s)
    {

    }

    /**
     * @return Returns the upsidedown.
     */
    public boolean isUpsidedown()
    {
        return upsidedown;
    }

    /**
     * @param upsidedown
     *            The upsidedown to set.
     */
    public void setUpsidedown(boolean upsidedown)
    {
        this.upsidedown = upsidedown;
    }

    /**
     * @return Returns the alignment.
     */
    public int getAlignment()
    {
        return alignment;
    }

    /**
     * @param alignment
     *            The alignment to set.
     */
    public void setAlignment(int alignment)
    {
        this.alignment = alignment;
    }

    /**
     * @return Returns the backward.
     */
    public boolean isBackward()
    {
        return backward;
    }

    /**
     * @param backward
     *            The backward to set.
     */
    public void setBackward(boolean backward)
    {
        this.backward = backward;
    }

    /**
     * @return Returns the scale.
     */
    public float getScale()
    {
        return scale;
    }

    /**
     * @param scale
     *            The scale to set.
     */
    public void setScale(float scale)
    {
        this.scale = scale;
    }

    /**
     * @return Returns the text.
     */
    public String getText()
    {
        return text;
    }

    /**
     * @param text
     *            The text to set.
     */
    public void setText(String text)
    {
        this.text = text;
    }

    /**
     * @return Returns the visible.
     */
    public boolean isVisible()
    {
        return visible;
    }

    /**
     * @param v
     *            The visibility to set.
     */
    public void setVisible(boolean v)
    {
        this.visible = v;
    }

    /**
     * @return Returns the layer.
     */
    public String getLayer()
    {
        return layer;
    }

    /**
     * @param layer the layer to set
     */
    public void setLayer(String layer)
    {
        this.layer = layer;
    }

    /**
     * @param style the style to set
     */
    public void setStyle(String style)
    {
        this.style = style;
    }

    /**
     * Height is truncated to a whole point size with a floor of 1, e.g. 8.9 gives 8 and 0.6 gives
     * 1. font stays null until this runs, and setHeight does not refresh it.
     */
    public void calculateFont()
    {
        int sz = (int)height;
        if (sz < 1) sz = 1;
        font = new Font("SansSerif",Font.PLAIN,sz);
        
    }

    public Font getFont()
    {
        return font;
    }

    /**
     * @return lines describing this text object's attributes
     */
    public Collection<? extends String> getInfoStrings()
    {
        Vector<String> v = new Vector<String>();
        v.add(id);
        v.add (" -        Text: "+text);
        v.add (" -       Layer: "+layer);
        v.add (" -      Height: "+height);
        v.add (" -       Scale: "+scale);
        v.add (" -    Rotation: "+rotation);
        v.add (" -   Alignment: "+alignment);
        v.add (" - BlockInsert: "+blockInsertion);
        v.add (" -      Insert: "+insertionpoint);
        v.add (" -          IP: "+ip);
        v.add (" -  UpsideDown: "+upsidedown);
        v.add (" -   Backwards: "+backward);
        v.add (" -     Visible: "+visible);
        v.add (" -       Style: "+style);
        v.add (" -        Font: "+font);
        return v;
    }

    /**
     * @return the color
     */
    public Color getColor()
    {
        return color;
    }

    /**
     * @param color the color to set
     */
    public void setColor(Color color)
    {
        this.color = color;
    }

   

}
