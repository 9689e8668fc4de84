/*
 * Holds one 3D shape for IFC export together with its world transform, shell indices and
 * appearance (color, transparency, texture name and path).
 */
package net.lanmerex.icelib.main.commandmodules.ifcexport;

import org.openmali.vecmath2.Colorf;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.Transform3D;

public class IFCModel
{

    /**
     * Per-instance mid-gray; the constructor assigns this same object as the initial color.
     */
    private final Colorf DEFAULT_COLOR = new Colorf(0.5f, 0.5f, 0.5f);
    
    private Shape3D shape;
    private Integer[] shell;
    private Transform3D transform;
    private Colorf color;
    /**
     * Stays 0 until setTransparency is called.
     */
    private float transparency;
    private String textureName;
    private String texturePath;
    
    public IFCModel(Shape3D shape)
    {
        this.shape = shape;
        // The world transform is read once, here; a null shape throws at this call.
        setTransform(shape.getWorldTransform());
        this.color = DEFAULT_COLOR;
    }

    public void setShell(Integer[] shell)
    {
        this.shell = shell;
    }

    public Integer[] getShell()
    {
        return shell;
    }

    private void setTransform(Transform3D transform)
    {
        this.transform = transform;
    }

    public Transform3D getTransform()
    {
        return transform;
    }

    public Colorf getColor()
    {
        return color;
    }

    public void setColor(Colorf color)
    {
        this.color = color;
    }

    public float getTransparency()
    {
        return transparency;
    }

    public void setTransparency(float transparency)
    {
        this.transparency = transparency;
    }

    public Shape3D getShape()
    {
        return shape;
    }

    public String getTextureName()
    {
        return textureName;
    }

    /**
     * A null name falls back to the current color's string, so setColor should come first if the
     * name is meant to reflect the final color.
     */
    public void setTextureName(String textureName)
    {
        //if no name, then assign the color value as the name
        if(textureName == null)
            textureName = this.color.toString();
        
        this.textureName = textureName;
    }

    public String getTexturePath()
    {
        return texturePath;
    }

    public void setTexturePath(String texturePath)
    {
        this.texturePath = texturePath;
    }
    

}
