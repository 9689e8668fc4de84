/*
 * Wraps a Xith3D Appearance and exposes its color, transparency and diffuse texture through the
 * I3dExportableColor interface. The factory constructor builds a new Appearance with filled,
 * back-face-culled polygons, white NICEST coloring and rendering attributes. The other two
 * constructors wrap an Appearance supplied by the caller and name the material from a shared
 * static counter. Every attribute object comes from Ice3dAppearance's getNewOrExisting methods.
 * Setters install that object with a set call instead of changing the current attribute in place.
 * setDiffuseTexture and getColorTextureIndex read the factory, which only the first constructor
 * stores.
 */
package net.lanmerex.icebox.ice3dviewer.i3d;

import java.io.File;
import java.io.IOException;

import net.lanmerex.icebox.ice3dviewer.Ice3dAppearance;
import net.lanmerex.utilities.Utility3D;
import net.dalmedex.i3d.I3dOptionsHeader;
import net.dalmedex.i3d.model.I3dExportableColor;
import net.dalmedex.i3d.model.I3dExportableTexture;
import net.dalmedex.icebox.utilities.ImagePool;

import org.jagatoo.opengl.enums.ShadeModel;
import org.jagatoo.opengl.enums.TestFunction;
import org.jagatoo.opengl.enums.TextureMode;
import org.openmali.vecmath2.Colorf;
import org.xith3d.scenegraph.Appearance;
import org.xith3d.scenegraph.ColoringAttributes;
import org.xith3d.scenegraph.PolygonAttributes;
import org.xith3d.scenegraph.RenderingAttributes;
import org.xith3d.scenegraph.Texture2D;
import org.xith3d.scenegraph.TextureAttributes;
import org.xith3d.scenegraph.TextureUnit;
import org.xith3d.scenegraph.TransparencyAttributes;

public class IceI3dMaterial extends IceI3dExportable implements I3dExportableColor
{
    /**
     * Every getter and setter reads and writes this Appearance; it is created by the factory
     * constructor or passed in by the other two.
     */
    private Appearance app = null;
    /**
     * Stays null unless the factory constructor was used, yet the texture methods call it.
     */
    private IceI3dFactory iceI3dFactory;
    @Deprecated
    private I3dExportableTexture texture = null;
    /**
     * Shared by all instances. For example, two materials built with the texture or fxFinish
     * constructors are named Material 0 and Material 1. The factory constructor leaves it
     * unchanged.
     */
    private static int id = 0;
    
    /**
     * Set only by the fxFinish constructor or importSetFxFinish, and returned as-is by
     * exportGetFxFinish.
     */
    private String fxFinish;

    public IceI3dMaterial(IceI3dFactory iceI3dFactory)
    {
        this.iceI3dFactory = iceI3dFactory;
        app = new Appearance();
        
        PolygonAttributes pa = Ice3dAppearance.getNewOrExistingPolygonAttributes(PolygonAttributes.POLYGON_FILL,PolygonAttributes.CULL_BACK,0);
        
        app.setPolygonAttributes(pa);

        // White, so getColor returns {1,1,1} until setColor is called.
        ColoringAttributes ca = Ice3dAppearance.getNewOrExistingColoringAttributes(new Colorf(1,1,1), ShadeModel.NICEST);
        app.setColoringAttributes(ca);

        app.setRenderingAttributes(Ice3dAppearance.getNewOrExistingRenderingAttributes(true,true,0.0f,TestFunction.ALWAYS));        

    }
    public IceI3dMaterial(I3dExportableTexture texture,Appearance app)
    {
        this.texture = texture;
        this.app=app;
        setName("Material "+id++);
    }
    
    public IceI3dMaterial(String fxFinish,Appearance app)
    {
        this.app=app;
        this.fxFinish=fxFinish;
        setName("Material "+id++);
    }

    public Appearance getAppearance()
    {
        return app;
    }
    
    /**
     * Copies only red, green and blue into a new three-element array and drops alpha. With no
     * coloring attributes it reports white.
     */
    public float[] getColor()
    {
        ColoringAttributes ca = app.getColoringAttributes();
        if(ca!=null)
        {
            Colorf c= ca.getColor();
            float[] result = new float[3];
            result[0]=c.getRed();
            result[1]=c.getGreen();
            result[2]=c.getBlue();
            return result;
        }
        else
            return new float[]{1.0f,1.0f,1.0f};
    }
    
    /**
     * Missing transparency attributes count as fully opaque (0).
     */
    public float getTransparency()
    {
        TransparencyAttributes ta = app.getTransparencyAttributes();
        float result =0.0f;
        if(ta!=null)
        {
            result = ta.getTransparency();
        }
        return result;
    }
    

    /**
     * Needs at least three entries. The current shade model is kept, or NICEST is used when there
     * are no coloring attributes.
     */
    public void setColor(float[] color)
    {
        ColoringAttributes ca = app.getColoringAttributes();
        ca = Ice3dAppearance.getNewOrExistingColoringAttributes(new Colorf(color[0], color[1], color[2]), ca!=null?ca.getShadeModel():ShadeModel.NICEST);
        app.setColoringAttributes(ca);
    }
    
    
    public void setTransparency(float transparency) 
    {
        // Only positive values change anything. Passing 0 or a negative value leaves the
        // appearance untouched, so this method cannot make a material opaque again.
        if(transparency>0.0f)
        {
            ColoringAttributes ca = app.getColoringAttributes();
            // Keeps the current color but resets the shade model to NICEST.
            ca = Ice3dAppearance.getNewOrExistingColoringAttributes(ca!=null?ca.getColor():new Colorf(1, 1, 1), ColoringAttributes.NICEST);
            app.setColoringAttributes(ca);
            
            PolygonAttributes pa=app.getPolygonAttributes();
            if(pa==null)
            {
               app.setPolygonAttributes(Ice3dAppearance.getNewOrExistingPolygonAttributes(PolygonAttributes.POLYGON_FILL, PolygonAttributes.CULL_BACK, 0.0f));
            }
            // Matches the constructor's rendering attributes except that the second flag is false.
            RenderingAttributes ra = Ice3dAppearance.getNewOrExistingRenderingAttributes(true, false, 0.0f,TestFunction.ALWAYS);
            
            app.setRenderingAttributes(ra);    
            
            TextureUnit[] tex = app.getTextureUnits();
            if(tex!=null)
            {
                // Checks at most the first two units. A unit that already has texture attributes
                // gets MODULATE attributes, so its texture is multiplied with the material color.
                // Units without attributes are left alone.
                for(int i=0;i<Math.min(2, tex.length);i++)
                {
                    if(tex[i]!=null&&tex[i].getTextureAttributes()!=null)
                    {
                        TextureAttributes texattrib = Ice3dAppearance.getNewOrExistingTextureAttributes(TextureAttributes.MODULATE);
                        TextureUnit texunit = Ice3dAppearance.getNewOrExistingTextureUnit(tex[i].getTexture(), texattrib);
                        app.setTextureUnit(i, texunit);
                        
                    }
                }
            }

            // Transparency attributes are installed last, after coloring, polygon, rendering and
            // texture settings.
            TransparencyAttributes ta = Ice3dAppearance.getNewOrExistingTransparencyAttributes(transparency);
            app.setTransparencyAttributes(ta);
        }
    }
    
    /**
     * Deprecated; do not use.
     */
    @Deprecated
    public I3dExportableTexture getDiffuseTexture()
    {
        return texture;
    }
    
    /**
     * Deprecated; do not use.
     */
    @Deprecated
    public void setDiffuseTexture(I3dExportableTexture texture)
    {
        this.texture = texture;
        // The texture is null if its image failed to load; getTexture2D returns null in that case.
        Texture2D tex = getTexture2D(iceI3dFactory.getTextureLocation(), texture);
        
        int texindex=getColorTextureIndex();
        
        // New attributes are chosen only when the unit has none. Otherwise the new texture reuses
        // the unit's existing attributes.
        if(this.app.getTextureAttributes(texindex)==null)
        {
            TextureAttributes ta;
            boolean textureHasAlpha=  Utility3D.textureHasAlpha(tex);
            // An alpha texture makes sure transparency attributes exist, carrying over the current
            // transparency or 0.
            if(textureHasAlpha)
            {
                    TransparencyAttributes ta2 = app.getTransparencyAttributes();
                    ta2 = Ice3dAppearance.getNewOrExistingTransparencyAttributes(ta2!=null?ta2.getTransparency():0);
                    app.setTransparencyAttributes(ta2);
            }
            
            ta=null;

            if(!textureHasAlpha&&(app.getTransparencyAttributes()==null||!(app.getTransparencyAttributes().getTransparency()>0.0f)))
            {
                ta = Ice3dAppearance.getNewOrExistingTextureAttributes(TextureMode.MODULATE);
            }
            else
            {
                ta = Ice3dAppearance.getNewOrExistingTextureAttributes(TextureMode.MODULATE);
            }
            

            this.app.setTextureUnit(texindex, Ice3dAppearance.getNewOrExistingTextureUnit(tex,ta));
        }
        else
        {
            this.app.setTextureUnit(texindex, Ice3dAppearance.getNewOrExistingTextureUnit(tex,app.getTextureAttributes(texindex)));
        }
    }
    
    /**
     * Deprecated; do not use.
     * @return the texture unit index for the color texture
     */
    @Deprecated
    private int getColorTextureIndex()
    {
        int result = 0;
        // With the geometryTextures option on, the color texture goes to unit 1 and unit 0 is left
        // free; with it off, the texture goes to unit 0.
        if(iceI3dFactory.getOptionsHeader().getOption(I3dOptionsHeader.Option.geometryTextures))
        {
            result=1;
        }
        
        return result;
    }
    
    /**
     * Only the texture's file name is kept, and it is resolved in loc. For example, loc
     * /models/tex and file /other/wood.png give /models/tex/wood.png. On IOException it prints the
     * path and stack trace and returns null.
     */
    public static Texture2D getTexture2D(File loc,I3dExportableTexture tex)
    {
        File i = new File(loc.getAbsolutePath(),tex.getFile().getName());
        Texture2D img=null;
        try
        {
            img = ImagePool.getImagePool().getTexture(i, false, true);
        }
        catch(IOException e)
        {
            System.err.println("Failed to load texture image "+i.getAbsolutePath());
            e.printStackTrace();
        }

        return img;
    }

    public String exportGetFxFinish()
    {
        return fxFinish;
    }
    
    public void importSetFxFinish(String s)
    {
        fxFinish=s;
    }
}
