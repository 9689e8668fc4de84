/*
 * Static helpers that texture the shapes of a scene-graph model from an entity's material
 * children, and that build or inspect textures. applyTextureTo3DModel walks every Shape3D under a
 * group and uses each shape's name as an attribute of the entity's first material child to find
 * that side's material. It falls back to the entity's own material or a placeholder, then tints,
 * rescales for rotation and applies the material. createTexture renders text onto an image and
 * wraps it as a Texture2D. colorTextureHasVaryingColor samples a texture's pixels and caches its
 * verdict in the texture's user data.
 */
package net.lanmerex.icelib.ext3d;

import com.dalmedex.icebox.icecore.aspects.utilities.EntityClassFilter;
import com.dalmedex.icebox.icecore.aspects.utilities.IceEntityFilter;
import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.Iterator;
import java.util.Vector;

import javax.vecmath.Vector2f;

import net.lanmerex.icebox.ice3dviewer.Ice3dAppearance;
import net.lanmerex.icebox.ice3dviewer.IceMaterial;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.MaterialEntity;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.custom.material.CustomMaterialAreaEntity;
import net.lanmerex.utilities.ConversionUtilities;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.Utility3D;

import org.jagatoo.loaders.textures.PixelBuffer;
import org.jagatoo.opengl.enums.TextureBoundaryMode;
import org.jagatoo.opengl.enums.TextureFilter;
import org.jagatoo.opengl.enums.TextureFormat;
import org.openmali.vecmath2.Colorf;
import org.xith3d.loaders.texture.TextureCreator;
import org.xith3d.scenegraph.Appearance;
import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.Texture;
import org.xith3d.scenegraph.Texture2D;
import org.xith3d.scenegraph.TextureUnit;

public class TextureUtilities
{
    /**
     * Built once and shared by all calls of getControlMaterialGeneral to pick MaterialEntity
     * children.
     */
    private static IceEntityFilter<MaterialEntity> materialEntityFilter = new EntityClassFilter<MaterialEntity>(MaterialEntity.class);
    
    /**
     * Returns a color only when the entity has a material key, the key resolves to a material, at
     * least one child material has a custom tint, and the material carries a tint color; otherwise
     * it returns null.
     */
    public static Color getTintColorFromIceMaterial( TransformableEntity ent )
    {
        IceMaterial mat = null;
        if(ent.getMaterialKey() != null)
        {
            mat = ent.getIceMaterial(ent.getMaterialKey());
        }
        Color tintColor = null;
        if(mat != null)
        {
            // The material's tint is only used if one of the entity's material entities has a custom tint
            boolean tintEntityUsedInShape = false;
            // The loop stops at the first child with a custom tint, because one is enough to
            // enable the material's tint.
            for(MaterialEntity tent:ent.getChildMaterials(true))
            {
                if(tent.hasCustomTint())
                {
                    tintEntityUsedInShape = true;
                    break;
                }
            }
            if(tintEntityUsedInShape)
            {
                Colorf color = mat.getTintColor();
                if(color != null)
                {
                    tintColor = color.getAWTColor();
                }
            }
        }
        
        return tintColor;
    }
    
    /**
     * Same as the four-argument form with no secondary texture, so texture unit 1 of each shape is
     * left as it is.
     */
    public static void applyTextureTo3DModel( float rotation, Group modelRootGrp, TransformableEntity ent )
    {
        applyTextureTo3DModel( rotation, modelRootGrp, ent, null);
    }
    
    /**
     * Each shape's name selects its material, so a shape whose name matches no usable attribute of
     * the control material falls back to the entity's own material.
     */
    public static void applyTextureTo3DModel( float rotation, Group modelRootGrp, TransformableEntity ent,
                                                                                            Texture secondaryTexture )
    {
        Vector<Shape3D> shapes = getShapesFromModel(modelRootGrp);
        // Looked up once, because every shape resolves its side material against the same control
        // material.
        MaterialEntity controlMat = getControlMaterial(ent);
        
        for(Shape3D shp:shapes)
        {
            
            IceMaterial mat = getMaterialForSide(ent,controlMat, shp.getName());
            if(mat == null)
            {
                // fall back to the entity's own material when no side material was found
                mat = ent.getIceMaterial(ent.getMaterialKey());
            }
            // The placeholder is only built when both lookups fail, and because the tint step sits
            // in the else branch, the placeholder never sets coloring attributes.
            if(mat == null)
            {
                mat = new IceMaterial("No_Material", "NoMaterial.jpg", 1.0f,1.0f, MathUtilities.HALF_PI, 0.f, new Colorf(.5f,.5f,1));
            }
            else if(mat.getTintColor() != null)
            {
                shp.getAppearance().setColoringAttributes(Ice3dAppearance.getNewOrExistingColoringAttributes(mat.getTintColor()));
            }
            
            
            // For example, a material with U scale 2 and V scale 1 starts as (2,1), and
            // flipUVScales may turn it into (1,2).
            Vector2f scale = new Vector2f(mat.getUScale(), mat.getVScale());
            
            mat.setUvRotation(rotation);
            // Rotations within 0.001 of zero keep the material's own U and V scales; any other
            // rotation is checked for a quarter-turn swap.
            if(!MathUtilities.isSameFloat( rotation,0.0f,.001f))
            {
               scale = flipUVScales(rotation, scale);
            }
            
            // The rotation is stored on the material before applyTo, which then receives the
            // possibly swapped scales and the entity.
            mat.applyTo(shp, scale.x, scale.y,ent);
            // The secondary texture is set after applyTo, so it replaces whatever texture unit 1
            // holds at that point.
            if(secondaryTexture != null)
            {
                applyTexture(secondaryTexture,shp);
            }
           
        }
    }
    
    /**
     * Replaces only texture unit 1, and only when the appearance exists, has more than one unit
     * and unit 1 is set. The new unit keeps the old unit's texture attributes; in every other case
     * the shape is left unchanged.
     */
    public static void applyTexture(Texture tex, Shape3D shape)
    {
        Appearance app = shape.getAppearance();
        if(app != null && app.getTextureUnitsCount()>1)
        {
            TextureUnit tu = app.getTextureUnit(1);
            if(tu != null)
            {
                app.setTextureUnit(1, Ice3dAppearance.getNewOrExistingTextureUnit(tex, tu.getTextureAttributes()));
            }
            
        }
        
    }
    
    
    
    /**
     * builds a dynamic texture map using java Graphics2D components and
     * returning it as a Texture2D
     * @param texName --String - texture name
     * @param textTexImageWidth int- image width in pixels
     * @param textTexImageHeight int - image height in pixels
     * @param textTexParams array of text parameters for text placement
     * on a graphic image
     * @param mirImage - boolean (true = mirrored image - false image not mirrored)
     * @return -- a xith3d texture2D
     */
    public static Texture2D createTexture(String texName, int textTexImageWidth, int textTexImageHeight,
                                                TextTextureParameter [] textTexParams, boolean mirImage)
    {

        // Four-byte ABGR gives the image an alpha channel, matching the RGBA texture format used
        // below.
        BufferedImage bufferedImageMap =
            new BufferedImage(textTexImageWidth,textTexImageHeight,java.awt.image.BufferedImage.TYPE_4BYTE_ABGR);
        
        Graphics2D gfx2D = bufferedImageMap.createGraphics();

        gfx2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                             RenderingHints.VALUE_ANTIALIAS_ON);
        
        // Clearing with an opaque white background makes every pixel without text white rather
        // than transparent.
        gfx2D.setBackground(Color.WHITE);
        gfx2D.clearRect(0,0,textTexImageWidth,textTexImageHeight);
        
        // Parameters are drawn in array order, so later text paints over earlier text where they
        // overlap; a null array throws here.
        for(TextTextureParameter ttp: textTexParams)
        {
            gfx2D.setColor(ttp.getColor());
            gfx2D.setFont(ttp.getTextFont());
            gfx2D.drawString(ttp.getTextValue(), ttp.getTextPositionX() , ttp.getTextPositionY());    
        }
        
        if(mirImage)
        {
           Graphics2D flipGfx2D = bufferedImageMap.createGraphics();
        
        
          AffineTransform tx2D = new AffineTransform();

          tx2D.setToIdentity();
          
          // Scale followed by translate maps x to width minus x; for a 256-pixel-wide image, x=0
          // lands at 256 and x=256 lands at 0, flipping left to right.
          tx2D.scale(-1, 1);
            
          tx2D.translate(-bufferedImageMap.getWidth(), 0);
        
          flipGfx2D.transform(tx2D);
         
          // The image is drawn back onto itself through the flipping transform, using a second
          // Graphics2D that is disposed right after.
          flipGfx2D.drawImage(bufferedImageMap, 0, 0,null);
          
          flipGfx2D.dispose();
        }
        
        // Only the base mipmap level is created; WRAP repeats the image outside the 0 to 1 texture
        // range on both axes.
        Texture2D tex = TextureCreator.createTexture(
            bufferedImageMap,
            TextureFormat.RGBA,Texture.MipmapMode.BASE_LEVEL);
        tex.setBoundaryModeS( TextureBoundaryMode.WRAP );
        tex.setBoundaryModeT( TextureBoundaryMode.WRAP );
        
        tex.setFilter(TextureFilter.TRILINEAR);
        tex.setName(texName);
        
        return tex;
        
    }
    
    /**
     * Normalizes the rotation first, then swaps U and V in place when the rotation falls in
     * (QUARTER_PI, THREEQUARTERS_PI] or in the second band set by the literals. The same Vector2f
     * is returned, so (2,1) comes back as (1,2) when a swap happens.
     */
    private static Vector2f flipUVScales(float rotation,Vector2f scale )
    {
        rotation  = MathUtilities.normalizeRotation(rotation);
        // swap U and V when the rotation is closer to 90 or 270 degrees
        if( (rotation <= MathUtilities.THREEQUARTERS_PI && rotation >  MathUtilities.QUARTER_PI) ||
                (rotation <= 5.4977875f && rotation >  3.926991f) )
        {
            float temp = scale.x;
            scale.x = scale.y;
            scale.y = temp;
            
        }
        return scale;
    }
    
    
    /**
     * side names an attribute of controlMat whose value is the LW type of a child; the method
     * returns that child's material, or null. When a material exists, getTintColorForSide is
     * called for its side effect of setting the material's tint, and its returned color is
     * discarded.
     */
    public static IceMaterial getMaterialForSide(IceEntity control, MaterialEntity controlMat,String side)
    {
        MaterialEntity childOfControl = getChildFromAttribute(side, controlMat);
        IceMaterial mat = null;
        if(childOfControl!=null)
        {
            // gather up the material
            mat = childOfControl.getMaterial();
            if(mat != null)
            {
                getTintColorForSide(control,controlMat,side,mat);
            }
        }
        return mat;
    }
    
    /**
     * Returns the color string of the side's custom tint material as an AWT color. It returns null
     * when there is no side child, no custom tint material or no parsed color. When mat is
     * non-null, the same string is parsed again and stored as mat's tint, so mat is changed too.
     */
    public static Color getTintColorForSide(IceEntity control, MaterialEntity controlMat,String side,IceMaterial mat)
    {
        MaterialEntity childOfControl = getChildFromAttribute(side, controlMat);
        Color tmpColor = null;
        // look for a custom tint material among the side's materials
        if(childOfControl!=null)
        {
            MaterialEntity ent = getCustomTintMaterial(childOfControl);
            if(ent != null)
            {
                Colorf colorf =ConversionUtilities.stringToColor3f(ent.getColor());
                if(colorf != null)
                {
                  tmpColor = colorf.getAWTColor();
                  if (mat != null)
                  {
                      mat.setTintColor(ConversionUtilities.stringToColor3f(ent.getColor()));
                  }

                }
            }
        }
        
        return tmpColor;
    }
    
    
    /**
     * Reads the attribute value as a string and looks up the child with that LW type. Returns null
     * for a null control, a missing child or a child that is not a MaterialEntity.
     */
    public static MaterialEntity getChildFromAttribute(String attribute, TypeableEntity control)
    {
        MaterialEntity iceMat = null;
        if(control != null)
        {
            EntityObject material = control.getChildByLWType(control.getAttributeValueAsString(attribute));
            if (material != null && material instanceof MaterialEntity)
            {
                iceMat = (MaterialEntity) material;
            }
        }
        return iceMat;
    }
    
    
    /**
     * 
     * This method return a vector of every shape in a 3D model
     * 
     * @param model
     * @return Vector<Shape3D>
     */
    private static Vector<Shape3D> getShapesFromModel( Group model )
    {
        Vector<Shape3D> shapes = new Vector<Shape3D>();
        
        // The vector is filled in place by Utility3D.getAllShapes.
        Utility3D.getAllShapes(model,shapes);
        
        return shapes;
        
    }
    
    
    /**
     * 
     * This method returns the first child material entity of the control
     * 
     * @param control
     * @return MaterialEntity
     */
    public static MaterialEntity getControlMaterial(TransformableEntity control)
    {
        return control.getChild(MaterialEntity.class, true);
    }
    
    /**
     * 
     * This method returns the first material entity among the control's filtered children
     * 
     * @param control
     * @return materialEntity
     */
    public static MaterialEntity getControlMaterialGeneral(IceEntity control)
    {
        // Only the first element of the filtered children is used, and null is returned when there
        // is none.
        Iterator matEnts = NodeAspectUtilities.getFilteredChildren(control,materialEntityFilter,1).iterator();
        
        if(matEnts.hasNext())
        {
            return (MaterialEntity) matEnts.next();
        }
        
        return null;

    }
    
    /**
     * Returns the first child material, in getChildMaterials order, that has a color and either is
     * a CustomMaterialAreaEntity or has a current option description containing "Custom", "custom"
     * or "COM". The description is read only for other classes. Matching is case-sensitive, so
     * "CUSTOM" matches none of the three, and null is returned when nothing matches.
     */
    public static MaterialEntity getCustomTintMaterial(TypeableEntity iceEnt)
    {
        MaterialEntity tintMaterial = null;
        
        for(MaterialEntity mat:iceEnt.getChildMaterials(true))
        {
            if(mat.getColor() != null && (mat instanceof CustomMaterialAreaEntity ||
                    mat.getCurrentOption().getDescription().indexOf("Custom")!=-1 ||
                    mat.getCurrentOption().getDescription().indexOf("custom")!=-1 ||
                    mat.getCurrentOption().getDescription().indexOf("COM")!=-1))
            {
                tintMaterial = mat;
                break;
            }
        }
        
        return tintMaterial;
    }

    /**
     * Detemines if a texture has varying colors or not.  Checks for shapes that represent a single color
     *   or various colors as signaled by the attached texture.  An appearance is treated as possibly 
     *   having a non-uniform color texture if it has a color map that checks for 50 random picks 
     *   of pixels from the color map or image texture.  This result is cached as a User Data
     * @param shape
     * @return true if it has varying colors...
     */
    public static boolean colorTextureHasVaryingColor(Shape3D shape)
    {
        Appearance app = shape.getAppearance();
        if(app != null)
        {

            // An index of -1 means no color map, in which case nothing is sampled or cached and
            // false is returned.
            int texIndex = Ice3dAppearance.getColorMapIndex( app );

            if(texIndex != -1)
            {
                Texture tex = app.getTexture( texIndex );
                Object userObject = tex.getUserData();
                // A Boolean cached by an earlier call is returned as is, so the image is not
                // sampled again.
                if(userObject != null && userObject instanceof Boolean)
                {
                   return ((Boolean)userObject).booleanValue();
                }

                // Textures that are not Texture2D skip sampling and fall through to caching false.
                if(Texture2D.class.isAssignableFrom( tex.getClass() ) )
                {
                    Texture2D tmptex = (Texture2D)tex;
                    PixelBuffer pBuff = tmptex.getImage0().getDataBuffer();
                    
                    int maxPixVal = pBuff.capacity();
                    // At most 50 samples are taken, or fewer when the buffer holds fewer pixels.
                    int maxChecks = Math.min(50, maxPixVal);
                    float duplicateTolerance = 5.0f;
                    int origRed = 0;
                    int origGreen = 0;
                    int origBlue = 0;
                    int origAlpha = 0;
                    
                    // Each sample is compared with the running average of all samples so far,
                    // including itself, so the first sample can never trigger. Example: red values
                    // 100 then 120 average 110, and 120 minus 110 is 10, which exceeds 5, so the
                    // result is true.
                    for(int ix = 0; ix < maxChecks;ix++)
                    {
                        int nextVal = pBuff.getPixel( (int)(Math.random() * maxPixVal - 1.0) );
                        // Bits 16 to 23 are taken as red, 8 to 15 as green, 0 to 7 as blue and 24
                        // to 31 as alpha.
                        int currentRed = nextVal >> 16 & 255;
                        int currentGre = (nextVal >> 8 & 255);
                        int currentBlu = nextVal & 255;
                        int currentAlp = (nextVal >> 24 & 255);
                        
                        origRed += currentRed;
                        origGreen += currentGre;
                        origBlue += currentBlu;
                        origAlpha += currentAlp;
                        float redAvg = origRed/(ix + 1);
                        float greenAvg = origGreen/(ix + 1);
                        float blueAvg = origBlue/(ix + 1);
                        float alphAvg = origAlpha/(ix + 1);
                        
                        if (Math.abs(currentRed - redAvg) > duplicateTolerance || 
                                Math.abs(currentGre - greenAvg) > duplicateTolerance ||
                                Math.abs(currentBlu - blueAvg) > duplicateTolerance ||
                                Math.abs(currentAlp - alphAvg) > duplicateTolerance)
                        {
                            // The verdict is cached as true before returning.
                            tex.setUserData(new Boolean(true));
                            return true;
                        }
                    }
                }
                // False is cached when no sample strayed by more than 5 in any channel, or when
                // the texture is not a Texture2D.
                tex.setUserData(new Boolean(false));
                
            }
        }
        
        return false;
    }
    
    
    
}
