/*
 * Builds one textured, see-through quad for the Xith3D scene graph. The constructors that take a
 * path load an image (a Targa file or anything GuiUtilities can read), may bake a tiled alpha mask
 * into it, and turn it into an RGBA texture before calling create. The Texture2D constructors go
 * straight to create. create copies the four corners into a QuadArray, takes texture coordinates
 * from the uScale and vScale fields, and builds an Appearance from Ice3dAppearance attribute
 * objects. Both scale fields must hold their final values before create runs, because it reads
 * them once.
 */
package net.lanmerex.icebox.ice3dviewer;

import java.awt.Graphics2D;
import java.io.File;
import java.io.IOException;

import javax.vecmath.Point3f;

import net.lanmerex.utilities.GuiUtilities;
import net.dalmedex.vecmath.MathLibraryConversions;

import org.jagatoo.opengl.enums.TestFunction;
import org.jagatoo.opengl.enums.TextureFormat;
import org.jagatoo.opengl.enums.TextureMode;
import org.openmali.vecmath2.Colorf;
import org.openmali.vecmath2.TexCoord2f;
import org.xith3d.loaders.texture.TextureCreator;
import org.xith3d.loaders.texture.TextureLoader;
import org.xith3d.scenegraph.Appearance;
import org.xith3d.scenegraph.ColoringAttributes;
import org.xith3d.scenegraph.Material;
import org.xith3d.scenegraph.PolygonAttributes;
import org.xith3d.scenegraph.QuadArray;
import org.xith3d.scenegraph.RenderingAttributes;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.Texture;
import org.xith3d.scenegraph.Texture2D;
import org.xith3d.scenegraph.TextureAttributes;
import org.xith3d.scenegraph.TransparencyAttributes;

/**
 *  Textured, semi-transparent quad.
 */
public class TransparencyPolygon extends Shape3D {
    /**
     * Four-vertex geometry that create builds and hands to setGeometry.
     */
    private QuadArray geometry;
    /**
     * Upper u coordinate given to vertices 1 and 2 in create; the default of 1 spans the image
     * once from edge to edge.
     */
    private float uScale = 1f;
    /**
     * Upper v coordinate given to vertices 2 and 3 in create; the default of 1 spans the image
     * once from edge to edge.
     */
    private float vScale = 1f;

    /**
     * Uses a black coloring colour and transparency 0.5, then goes through the rest of the
     * constructor chain with no rotation.
     */
    public TransparencyPolygon( Point3f point0, Point3f point1, Point3f point2, Point3f point3, String texturePath) {
        this(point0, point1, point2, point3,  texturePath, new Colorf(0,0,0), 0.5f);
    }

    public TransparencyPolygon( Point3f point0, Point3f point1, Point3f point2, Point3f point3, String texturePath, float transparency) {
        this(point0, point1, point2, point3,  texturePath, new Colorf(0,0,0), transparency);
    }

    public TransparencyPolygon( Point3f point0, Point3f point1, Point3f point2, Point3f point3, String texturePath, Colorf colorVal, float transparency) {
        this(point0, point1, point2, point3, texturePath, colorVal, transparency, 0);
    }

    /**
     * Last step of the short chain: no alpha mask, texture scales of 1, pixel threshold 0 and a
     * texture size of 1 by 1.
     */
    public TransparencyPolygon(Point3f point0, Point3f point1,
                               Point3f point2, Point3f point3,
                               String texturePath, Colorf colorVal,
                               float transparency, float rotationDegrees) {
        this(point0, point1, point2, point3,
             texturePath, null, colorVal,
             transparency, 1, 1, rotationDegrees, 0, 1f, 1f);

    }

    /**
     * Loads the image, overlays the tiled alpha mask if there is one, and builds the texture
     * before create runs.
     */
    public TransparencyPolygon(Point3f point0, Point3f point1,
                               Point3f point2, Point3f point3,
                               String texturePath, IceAlphaMask imageAlphaMask, Colorf colorVal,
                               float transparency, float textureScaleX, float textureScaleY,
                               float rotationDegrees, int pixelThreshold, float textureWidth, float textureHeight) {

        java.awt.image.BufferedImage image2 = null;

        // Any path containing ".tga" anywhere in the string, matched case-sensitively, is read
        // with TargaImage; every other path goes through GuiUtilities with the requested rotation.
        if (texturePath.indexOf(".tga") != -1) {
            File tgaFile = new java.io.File(texturePath);
            net.lanmerex.icebox.canvas2d.TargaImage tgaImage = new net.lanmerex.icebox.canvas2d.TargaImage(tgaFile);
            java.awt.Image image = tgaImage.getImage();
            // The Targa image is drawn at the top left of a fixed 256 by 256 premultiplied-ARGB
            // buffer. Only that region of a larger image reaches the texture, and a smaller image
            // leaves the rest of the buffer fully transparent.
            image2 = new java.awt.image.BufferedImage(256, 256, java.awt.image.BufferedImage.TYPE_INT_ARGB_PRE);

            java.awt.Graphics imageGraphics = image2.getGraphics();
            imageGraphics.drawImage(image, 0, 0, null);


        }
        else {
            // The rotation is applied only on this branch; Targa images are not rotated.
            image2 = GuiUtilities.createBufferedImage(texturePath, 1, 1, rotationDegrees);
        }
        //if there is a mask that we want to multiply the alpha of the underlying image against
        //then tile the image and draw it over the underlying image before it is converted to a texture.
        if (imageAlphaMask != null ) {
            try {
                // The mask is drawn straight onto the loaded image, so its effect is baked into
                // the texture pixels rather than applied when rendering.
                Graphics2D g2d = image2.createGraphics();
                int imageWidth = image2.getWidth();
                int imageHeight = image2.getHeight();
                // The mask file path is the mask's path and file name joined by plain
                // concatenation. The mask is tiled over the full image size using its own u and v
                // scales and transparency.
                GuiUtilities.tileImage(imageAlphaMask.getAlphaMaskPath() + imageAlphaMask.getAlphaMaskFile(), g2d,
                        imageWidth, imageHeight, imageAlphaMask.getUScale(), imageAlphaMask.getVScale(), imageAlphaMask.getTransparency(), pixelThreshold, 8);
            } catch (IOException ex) {
                // A mask that cannot be read is only printed; construction goes on and the texture
                // is built from the image as it stands.
                ex.printStackTrace();
            }
        }



        // Set to 1 before create, so this constructor always maps the texture once across the
        // quad.
        uScale = 1f;
        vScale = 1f;

        // The image is flipped vertically as it becomes a texture, in RGBA format with only the
        // base mipmap level.
        Texture2D tex = TextureCreator.createTexture(image2, TextureLoader.FlipMode.FLIPPED_VERTICALLY,
                                                     TextureFormat.RGBA, Texture.MipmapMode.BASE_LEVEL, false);

        create(point0, point1, point2, point3, tex, transparency, colorVal);
    }

    /**
     * Variant without a mask that derives uScale and vScale from the image size instead of leaving
     * them at 1.
     */
    public TransparencyPolygon( Point3f point0, Point3f point1, Point3f point2, Point3f point3, String texturePath, Colorf colorVal,
                                float transparency, float xScale, float yScale, float rotationDegrees,
                                float textureUScaleDenom, float textureVScaleDenom) {
        java.awt.image.BufferedImage image2 = null;

        if (texturePath.indexOf(".tga") != -1) {
            File tgaFile = new java.io.File(texturePath);
            net.lanmerex.icebox.canvas2d.TargaImage tgaImage = new net.lanmerex.icebox.canvas2d.TargaImage(tgaFile);
            java.awt.Image image = tgaImage.getImage();
            image2 = new java.awt.image.BufferedImage(256, 256, java.awt.image.BufferedImage.TYPE_INT_ARGB_PRE);
            java.awt.Graphics imageGraphics = image2.getGraphics();
            imageGraphics.drawImage(image, 0, 0, null);

        }
        else {
            image2 = GuiUtilities.createBufferedImage(texturePath, 1, 1, rotationDegrees);
        }

        Texture2D tex = TextureCreator.createTexture(image2, TextureLoader.FlipMode.FLIPPED_VERTICALLY,
                                                     TextureFormat.RGBA, Texture.MipmapMode.BASE_LEVEL, false);
        int width = image2.getWidth();
        int height = image2.getHeight();
        // An int width divided by a float denominator gives a float, so nothing is truncated.
        // Example: xScale 4, width 256 and textureUScaleDenom 128 give 256/128 = 2, so uScale is
        // 4/2 = 2 and u runs from 0 to 2 across the quad.
        uScale = xScale/(width/textureUScaleDenom);
        vScale = yScale/(height/textureVScaleDenom);

        create(point0, point1, point2, point3, tex, transparency, colorVal);
    }

    /**
     * Uses transparency 0.5. uScale and vScale keep their defaults of 1, because field
     * initializers run before the constructor body.
     */
    public TransparencyPolygon( Point3f point0, Point3f point1, Point3f point2, Point3f point3, Texture2D texture) {
        this(point0, point1, point2, point3,  texture, 0.5f);
    }

    public TransparencyPolygon( Point3f point0, Point3f point1, Point3f point2, Point3f point3, Texture2D texture, float transparency) {
        create(point0, point1, point2, point3, texture, transparency, new Colorf(0,0,0));
    }

    /**
     * Every constructor ends here. The uScale and vScale fields must already hold their final
     * values.
     */
    private void create(Point3f point0, Point3f point1, Point3f point2, Point3f point3, Texture2D texture, float transparency, Colorf colorVal) {
        Point3f[] points;

        // The corners are copied into new points, so later changes to the caller's Point3f objects
        // do not move the quad.
        points = new Point3f[] {
           new Point3f(point0.x, point0.y, point0.z),
           new Point3f(point1.x, point1.y, point1.z),
           new Point3f(point2.x, point2.y, point2.z),
           new Point3f(point3.x, point3.y, point3.z)
        };

        geometry = new QuadArray(points.length);
        // Texture coordinates run from (0,0) at point0 through (uScale,0) and (uScale,vScale) to
        // (0,vScale) at point3. The points must be given in order around the quad for the image to
        // lie flat without a fold.
        TexCoord2f[] textures = {
            new TexCoord2f(0, 0),
            new TexCoord2f(uScale, 0),
            new TexCoord2f(uScale, vScale),
            new TexCoord2f(0, vScale)
        };

        geometry.setCoordinates(0, MathLibraryConversions.toXithArrayPoint3f(points));
        geometry.setTextureCoordinates(0, 0, textures);

        Appearance app = new Appearance();

        // Filled polygons with culling off, so the quad shows from both sides.
        PolygonAttributes pa = Ice3dAppearance.getNewOrExistingPolygonAttributes(PolygonAttributes.POLYGON_FILL,
                                                                                   PolygonAttributes.CULL_NONE, 0.0f);
        app.setPolygonAttributes(pa);

        // MODULATE multiplies the texture colour by the underlying colour.
        TextureAttributes textureAttributes = Ice3dAppearance.getNewOrExistingTextureAttributes(TextureMode.MODULATE);
        RenderingAttributes rendAtts = Ice3dAppearance.getNewOrExistingRenderingAttributes(true, false, 0.0f, TestFunction.ALWAYS);
        ColoringAttributes coloratts = Ice3dAppearance.getNewOrExistingColoringAttributes(colorVal);
        TransparencyAttributes transparencyAttributes = Ice3dAppearance.getNewOrExistingTransparencyAttributes(transparency);

        Material material = new Material(false);
        material.setEmissiveColor(0,0,0);


        app.setTransparencyAttributes(transparencyAttributes);
        app.setRenderingAttributes(rendAtts);
        app.setTextureUnit(0, Ice3dAppearance.getNewOrExistingTextureUnit(texture, textureAttributes));
        app.setColoringAttributes(coloratts);

        setAppearance(app);
        setGeometry(geometry);

        net.lanmerex.utilities.Utility3D.traverseToIndexedGeo(this);

        this.setName("X_UV3_SurfaceFinish");
    }

    /**
     * Gives this polygon's appearance the attributes object for the new transparency.
     */
    public void setTransparency(float transparency) {
        getAppearance().setTransparencyAttributes(Ice3dAppearance.getNewOrExistingTransparencyAttributes(transparency));
    }
}
