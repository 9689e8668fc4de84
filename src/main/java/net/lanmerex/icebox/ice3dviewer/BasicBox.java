/*
 * Builds a box as a group of six textured quads, each with its own Appearance so faces can be
 * retextured one at a time. The main constructor stores the size and optional image, creates the
 * appearances (shared polygon attributes and one texture taken from the supplied image or from the
 * default path and file), then computes each face's corners, shifts them by the origin, assigns
 * texture coordinates and adds the faces as pickable, named children in a fixed order.
 * setAppearanceTexture later swaps the texture of one face, picked by that child index.
 */
package net.lanmerex.icebox.ice3dviewer;

import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.vecmath.Point3f;

import net.lanmerex.utilities.Utility3D;
import net.dalmedex.icebox.utilities.ImagePool;
import net.dalmedex.icebox.utilities.Path;
import net.dalmedex.vecmath.MathLibraryConversions;

import org.openmali.vecmath2.TexCoord2f;
import org.xith3d.scenegraph.Appearance;
import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.PolygonAttributes;
import org.xith3d.scenegraph.QuadArray;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.Texture2D;
import org.xith3d.scenegraph.TextureUnit;

/**
 *
 * A cube or parallelipiped aka box.
 *
 *
 */
public class BasicBox extends Group{

    float xDim = 0.5f;
    float yDim = 0.5f;
    float zDim = 0.5f;

    /**
     * Default texture source, read by createAppearances only when textureImage is null; the
     * setters below change it without touching appearances that already exist.
     */
    String texturePath = Path.THREE_D;

    String textureFile = "all4colours.jpg";

    /**
     * When non-null this image takes precedence over texturePath and textureFile.
     */
    BufferedImage textureImage = null;

    /**
     * One appearance per face, in child order bottom, back, right, left, front, top, which is also
     * the order getAppearances returns.
     */
    private Appearance app1 = new Appearance();
    private Appearance app2 = new Appearance();
    private Appearance app3 = new Appearance();
    private Appearance app4 = new Appearance();
    private Appearance app5 = new Appearance();
    private Appearance app6 = new Appearance();

    public BasicBox(float xDim, float yDim, float zDim, Point3f origin, float collisionOffset) {
        this(xDim, yDim, zDim, origin, collisionOffset, null);
    }
    public BasicBox(float xDim, float yDim, float zDim, Point3f origin, float collisionOffset, BufferedImage textureImage) {

        // These fields must be set before createAppearances, which reads textureImage to choose
        // the texture source.
        this.textureImage = textureImage;
        this.xDim = xDim;
        this.yDim = yDim;
        this.zDim = zDim;

        createAppearances();

        // Names go by the arrays, not by geometry: bottom lies in the plane y = 0, back in y =
        // yDim, left in x = 0, right in x = xDim, front in z = collisionOffset and top in z = zDim
        // + collisionOffset; with sizes 2, 3, 4 and offset 1 the box spans x 0 to 2, y 0 to 3, z 1
        // to 5.
        Point3f bottomCoords[] = {
                    // bottom
                    new Point3f(0f, 0f, collisionOffset      ),  // 0
                    new Point3f(xDim, 0f, collisionOffset    ),    // 1
                    new Point3f(xDim, 0f, zDim+collisionOffset),
                    new Point3f(0f, 0f, zDim+collisionOffset)
            };
        Point3f backCoords[] = {
                    // back side
                    new Point3f(0f, yDim, zDim+collisionOffset),
                    new Point3f(xDim, yDim, zDim+collisionOffset),
                    new Point3f(xDim, yDim, collisionOffset      ),
                    new Point3f(0f, yDim, collisionOffset      )
            };
        Point3f rightCoords[] = {
                    // right side
                    new Point3f(xDim, 0f, collisionOffset      ),
                    new Point3f(xDim, yDim, collisionOffset    ),
                    new Point3f(xDim, yDim, zDim+collisionOffset),
                    new Point3f(xDim, 0f, zDim+collisionOffset)
             };
        Point3f leftCoords[] = {
                    // left side
                    new Point3f(0f, 0f, zDim+collisionOffset),
                    new Point3f(0f, yDim, zDim+collisionOffset),
                    new Point3f(0f, yDim, collisionOffset      ),
                    new Point3f(0f, 0f, collisionOffset      )
            };
        Point3f frontCoords[] = {
                    // front side
                    new Point3f(0f, 0f, collisionOffset      ),
                    new Point3f(0f, yDim, collisionOffset      ),
                    new Point3f(xDim, yDim, collisionOffset    ),
                    new Point3f(xDim, 0f, collisionOffset      )
            };
        Point3f topCoords[] = {
                    // top
                    new Point3f(xDim, 0f, zDim+collisionOffset),
                    new Point3f(xDim, yDim, zDim+collisionOffset),
                    new Point3f(0f, yDim, zDim+collisionOffset),
                    new Point3f(0f, 0f, zDim+collisionOffset)
         };
        // translate the positions if there is an origin passed in
        for(int i = 0; i < bottomCoords.length; i++){
            // The origin is added in place to every vertex, so origin (10, 0, 0) moves the x span
            // to 10 to 12; the four-argument constructor passes a point at (0, 0, 0).
            bottomCoords[i].add(origin);
        }
        for(int i = 0; i < backCoords.length; i++){
            backCoords[i].add(origin);
        }
        for(int i = 0; i < rightCoords.length; i++){
            rightCoords[i].add(origin);
        }
        for(int i = 0; i < leftCoords.length; i++){
            leftCoords[i].add(origin);
        }
        for(int i = 0; i < frontCoords.length; i++){
            frontCoords[i].add(origin);
        }
        for(int i = 0; i < topCoords.length; i++){
            topCoords[i].add(origin);
        }

        // Each array holds the four vertices of a single quad.
        QuadArray bottom = new QuadArray(bottomCoords.length);
        QuadArray back = new QuadArray(backCoords.length);
        QuadArray right = new QuadArray(rightCoords.length);
        QuadArray left = new QuadArray(leftCoords.length);
        QuadArray front = new QuadArray(frontCoords.length);
        QuadArray top = new QuadArray(topCoords.length);

            // Now set up texture coordinates for the faces
            TexCoord2f[] bottomSideTexCoords = {
                    new TexCoord2f(1.0f, 1.0f),
                    new TexCoord2f(0.0f, 1.0f),
                    new TexCoord2f(0.0f, 0.0f),
                    new TexCoord2f(1.0f, 0.0f)
            };
            TexCoord2f[] topSideTexCoords = {
                        new TexCoord2f(0.0f, 0.0f),
                        new TexCoord2f(1.0f, 0.0f),
                        new TexCoord2f(1.0f, 1.0f),
                        new TexCoord2f(0.0f, 1.0f)
            };
            TexCoord2f[] rightSideTexCoords = {
                    new TexCoord2f(0.0f, 0.0f),
                    new TexCoord2f(1.0f, 0.0f),
                    new TexCoord2f(1.0f, 1.0f),
                    new TexCoord2f(0.0f, 1.0f)
            };
            TexCoord2f[] leftSideTexCoords = {
                        new TexCoord2f(1.0f, 1.0f),
                        new TexCoord2f(0.0f, 1.0f),
                        new TexCoord2f(0.0f, 0.0f),
                        new TexCoord2f(1.0f, 0.0f)
            };
            TexCoord2f[] frontSideTexCoords = {
                        new TexCoord2f(0.0f, 0.0f),
                        new TexCoord2f(1.0f, 0.0f),
                        new TexCoord2f(1.0f, 1.0f),
                        new TexCoord2f(0.0f, 1.0f)
            };
            TexCoord2f[] backSideTexCoords = {
                        new TexCoord2f(1.0f, 1.0f),
                        new TexCoord2f(0.0f, 1.0f),
                        new TexCoord2f(0.0f, 0.0f),
                        new TexCoord2f(1.0f, 0.0f)
            };

        // The corners are javax.vecmath points and are converted before being handed to the Xith
        // QuadArray.
        bottom.setCoordinates(0, MathLibraryConversions.toXithArrayPoint3f(bottomCoords));
        back.setCoordinates(0, MathLibraryConversions.toXithArrayPoint3f(backCoords));
        right.setCoordinates(0, MathLibraryConversions.toXithArrayPoint3f(rightCoords));
        left.setCoordinates(0, MathLibraryConversions.toXithArrayPoint3f(leftCoords));
        front.setCoordinates(0, MathLibraryConversions.toXithArrayPoint3f(frontCoords));
        top.setCoordinates(0, MathLibraryConversions.toXithArrayPoint3f(topCoords));

        // The texture arrays are paired crosswise with the faces; only two patterns exist, (0,0)
        // (1,0) (1,1) (0,1) and its 180-degree turn starting at (1,1), so bottom, right and top
        // get the first and back, left and front the turned one.
        bottom.setTextureCoordinates(0, 0, topSideTexCoords);
        back.setTextureCoordinates(0, 0, leftSideTexCoords);
        right.setTextureCoordinates(0, 0, rightSideTexCoords);
        left.setTextureCoordinates(0, 0, bottomSideTexCoords);
        front.setTextureCoordinates(0, 0, backSideTexCoords);
        top.setTextureCoordinates(0, 0, frontSideTexCoords);

        Shape3D bottomFace = new Shape3D(bottom, app1);
        Shape3D backFace = new Shape3D(back, app2);
        Shape3D rightFace = new Shape3D(right, app3);
        Shape3D leftFace = new Shape3D(left, app4);
        Shape3D frontFace = new Shape3D(front, app5);
        Shape3D topFace = new Shape3D(top, app6);

        bottomFace.setPickable(true);
        backFace.setPickable(true);
        rightFace.setPickable(true);
        leftFace.setPickable(true);
        frontFace.setPickable(true);
        topFace.setPickable(true);

        // Each name carries the face's child index, the same index setAppearanceTexture takes.
        bottomFace.setName("Box. Shape #0");
        backFace.setName("Box. Shape #1");
        rightFace.setName("Box. Shape #2");
        leftFace.setName("Box. Shape #3");
        frontFace.setName("Box. Shape #4");
        topFace.setName("Box. Shape #5");

        // The add order fixes child indices 0 to 5, which getAppearances, the shape names and
        // setAppearanceTexture all depend on.
        addChild(bottomFace);
        addChild(backFace);
        addChild(rightFace);
        addChild(leftFace);
        addChild(frontFace);
        addChild(topFace);

    }

    public BasicBox(float xDim, float yDim, float zDim, float collisionOffset) {
        this(xDim, yDim, zDim, new Point3f(),  collisionOffset);
    }

    public void setAppearanceTexture(int faceShape, BufferedImage image){
        // The cast holds for indices 0 to 5, the Shape3D faces added by the constructor.
        Shape3D shape = (Shape3D)getChild(faceShape);

        TextureUnit tu;
        try {
            // If loading throws, setTextureUnit is never reached and the face keeps its previous
            // texture.
            tu = Ice3dAppearance.getNewOrExistingTextureUnit(ImagePool.getImagePool().getTexture(image, true), null);
            shape.getAppearance().setTextureUnit(0, tu);
        } catch (IOException e){}
    }

    /**
     * Returns a new array each call but the same Appearance objects, so changes made through it
     * reach the faces.
     */
    public Appearance[] getAppearances(){
        return new Appearance[]{ app1, app2, app3, app4, app5, app6};
    }

    /**
     * All six appearances share one PolygonAttributes with filled polygons and culling turned off,
     * so both sides of every quad are drawn.
     */
    public void createAppearances(){

        // PolygonAttributes
        PolygonAttributes pa = Ice3dAppearance.getNewOrExistingPolygonAttributes(
            PolygonAttributes.POLYGON_FILL,
            PolygonAttributes.CULL_NONE,
            0.0f);

        Appearance[] appearances = getAppearances();

        for (Appearance app : appearances) {
            app.setPolygonAttributes(pa);
        }

        // If loading throws, texture stays null and that null goes on to the texture unit and the
        // transparency check below.
        Texture2D texture = null;
        try{
            if (textureImage != null) {
                texture = ImagePool.getImagePool().getTexture(textureImage, true);
            } else {
                texture = ImagePool.getImagePool().getTexture(texturePath, textureFile, true);
            }
        } catch (IOException e){ System.err.println("Could not load texture from file \"" + texturePath+textureFile + "\"");}

        // One texture unit is shared by all six appearances, so every face starts with the same
        // image until setAppearanceTexture changes one.
        TextureUnit tu = Ice3dAppearance.getNewOrExistingTextureUnit(texture, null);


        for (Appearance app : appearances) {
            app.setTextureUnit(0, tu);
            // Transparency is cleared first so that only addPerPixelTransparencyIfNeeded, judging
            // the texture, decides whether the face gets any.
            app.setTransparencyAttributes(null);

            // Adds per-pixel transparency when the texture needs it
            Utility3D.addPerPixelTransparencyIfNeeded(app, texture);
        }
    }

    public  String getTextureFile() {
        return textureFile;
    }

    /**
     * Only stores the name; it affects faces only if createAppearances runs again afterwards.
     */
    public void setTextureFile( String textureFile) {
        this.textureFile = textureFile;
    }
    public String getTexturePath() {
        return texturePath;
    }

    public void setTexturePath(String texturePath) {
        this.texturePath = texturePath;
    }
}
