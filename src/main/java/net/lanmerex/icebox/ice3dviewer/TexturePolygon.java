/*
 * Builds textured four-corner quads as scene shapes, plus static helpers that group several such
 * quads into a two-sided panel or a unit cube. Each constructor copies the four corners into a
 * four-vertex QuadArray, assigns texture coordinates, and takes polygon attributes and texture
 * units from Ice3dAppearance. The image-based constructors register the image path with ImagePool,
 * load the texture, and fall back to the pool's not-found texture if loading throws.
 * getTexturePolygon and getReverseTexturePolygon build a unit quad once per instance and hand out
 * shared copies of it afterwards.
 */
package net.lanmerex.icebox.ice3dviewer;

import javax.vecmath.Point3f;

import net.lanmerex.icebox.IceBoxApp;
import net.dalmedex.icebox.utilities.ImagePool;
import net.dalmedex.vecmath.MathLibraryConversions;

import org.apache.log4j.Logger;
import org.jagatoo.opengl.enums.TextureFormat;
import org.openmali.spatial.bounds.BoundingSphere;
import org.openmali.vecmath2.TexCoord2f;
import org.xith3d.loaders.texture.TextureCreator;
import org.xith3d.loaders.texture.TextureLoader;
import org.xith3d.scenegraph.Appearance;
import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.Material;
import org.xith3d.scenegraph.PolygonAttributes;
import org.xith3d.scenegraph.QuadArray;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.Texture;
import org.xith3d.scenegraph.Texture2D;

public class TexturePolygon extends Shape3D {
    
    private static Logger logger = Logger.getLogger(TexturePolygon.class);
    
    /**
     * Set by every four-point constructor; setCoordinates rewrites its texture coordinates in
     * place, so it needs one of those constructors to have run, since the no-argument constructor
     * leaves this null.
     */
    private QuadArray quads;
    private Group polyBranch = null;
    private Group reversePolyBranch = null;
    private Texture2D texture = null;
    
    public TexturePolygon(){
    }
    
    public TexturePolygon(Point3f p0, Point3f p1, Point3f p2, Point3f p3){
        this(p0,p1,p2,p3,false,null,false,1f,1f);
    }
    
    public TexturePolygon(Point3f p0, Point3f p1, Point3f p2, Point3f p3,boolean flipped, Texture2D texture2D, boolean backVisible, float uScale, float vScale){
        super();
        
        Appearance appearance = new Appearance();
        Material material = new Material(false);
        PolygonAttributes polygonAttributes;
        
        // backVisible draws both faces (CULL_NONE); otherwise the face seen from behind is culled.
        if(backVisible){
            polygonAttributes = Ice3dAppearance.getNewOrExistingPolygonAttributes(PolygonAttributes.POLYGON_FILL,PolygonAttributes.CULL_NONE,0.0f);
        }else{
            polygonAttributes = Ice3dAppearance.getNewOrExistingPolygonAttributes(PolygonAttributes.POLYGON_FILL,PolygonAttributes.CULL_BACK,0.0f);
        }
        
        // Fresh points, so later changes to the caller's Point3f objects do not move this quad.
        Point3f[] points = new Point3f[]{
            new Point3f(p0.x,p0.y,p0.z),
            new Point3f(p1.x,p1.y,p1.z),
            new Point3f(p2.x,p2.y,p2.z),
            new Point3f(p3.x,p3.y,p3.z)};
        quads = new QuadArray(points.length);
        quads.setCoordinates(0,MathLibraryConversions.toXithArrayPoint3f(points));
        
        
        // Flipped reverses u along the vertex list: vertex 0 gets (uScale, 0) instead of (0, 0).
        // Coordinates run from 0 up to the scale, so uScale 2 spans u values 0..2 across the quad.
        if(flipped){
            TexCoord2f[] textureCoordinates = new TexCoord2f[]{
                new TexCoord2f(      uScale, 0),
                new TexCoord2f(      uScale, vScale),
                new TexCoord2f(0, vScale),
                new TexCoord2f(0, 0)};
            
            quads.setTextureCoordinates(0,0,textureCoordinates);
        }else{
            TexCoord2f[] textureCoordinates = new TexCoord2f[]{
                new TexCoord2f(0, 0),
                new TexCoord2f(      0, vScale),
                new TexCoord2f(uScale, vScale),
                new TexCoord2f(uScale,0)};
            
            quads.setTextureCoordinates(0,0,textureCoordinates);
        }
        
        appearance.setPolygonAttributes(polygonAttributes);
        
        // With a null texture the quad has no texture unit and shows only its polygon attributes.
        if(texture2D!=null){
            appearance.setTextureUnit(0,Ice3dAppearance.getNewOrExistingTextureUnit(texture2D,null));
        }
        
        this.setGeometry(quads);
        this.setAppearance(appearance);
        
    }
    
    public TexturePolygon(Point3f p0, Point3f p1, Point3f p2, Point3f p3, String imagePath, String imageFile){
        super();
        
        Appearance appearance = new Appearance();
        Material material = new Material(false);
        material.setEmissiveColor( 1, 1, 1) ;
        appearance.setMaterial(material) ;
        // Unlike the first constructor, this path always culls back faces and sets a white
        // emissive material.
        PolygonAttributes polygonAttributes = Ice3dAppearance.getNewOrExistingPolygonAttributes(PolygonAttributes.POLYGON_FILL,PolygonAttributes.CULL_BACK,0.0f);
        
        net.dalmedex.icebox.utilities.ImagePool.registerPath(imagePath);
        
        // The LOW_RES_TEXTURES flag chooses a single base level over a full mipmap chain.
        try{
            if(IceBoxApp.LOW_RES_TEXTURES) {
                this.texture = TextureLoader.getInstance().getTexture(imageFile, Texture.MipmapMode.BASE_LEVEL);
            } else {
                this.texture = TextureLoader.getInstance().getTexture(imageFile, Texture.MipmapMode.MULTI_LEVEL_MIPMAP);
            }
        }
        catch(Exception e){
            logger.error("Problem loading texture",e);
            this.texture = (Texture2D)ImagePool.getImagePool().getFileNotFoundTexture("Could not find texture file",imageFile);
        }
        

        Point3f[] points = new Point3f[]{
            new Point3f(p0.x,p0.y,p0.z),
            new Point3f(p1.x,p1.y,p1.z),
            new Point3f(p2.x,p2.y,p2.z),
            new Point3f(p3.x,p3.y,p3.z)};
        quads = new QuadArray(points.length);
        // Fixed coordinates running to 200 in both directions, in the same order as the flipped
        // layout of the first constructor.
        TexCoord2f[] textureCoordinates = new TexCoord2f[]{
            new TexCoord2f(200, 0),
            new TexCoord2f(200, 200),
            new TexCoord2f(0, 200),
            new TexCoord2f(0, 0)};
        
        quads.setCoordinates(0,MathLibraryConversions.toXithArrayPoint3f(points));
        quads.setTextureCoordinates(0,0,textureCoordinates);
        
        appearance.setPolygonAttributes(polygonAttributes);
        
        
        appearance.setTextureUnit(0,Ice3dAppearance.getNewOrExistingTextureUnit(texture,null));
        
        this.setGeometry(quads);
        this.setAppearance(appearance);
        
    }
        
    public TexturePolygon(Point3f p0, Point3f p1, Point3f p2, Point3f p3, String imagePath, String imageFile, float uScale, float vScale){
        super();
        
        Appearance appearance = new Appearance();
        Material material = new Material(false);
        material.setEmissiveColor( 1, 1, 1) ;
        appearance.setMaterial(material) ;
        PolygonAttributes polygonAttributes = Ice3dAppearance.getNewOrExistingPolygonAttributes(PolygonAttributes.POLYGON_FILL,PolygonAttributes.CULL_BACK,0.0f);
        
        this.texture = null;
        
        net.dalmedex.icebox.utilities.ImagePool.registerPath(imagePath);
        
        try{
            // Low-res builds the texture from the pool's image with a base level only; otherwise
            // the loader reads the file with multi-level mipmaps. Both flip the image vertically
            // and use RGB format.
            if(IceBoxApp.LOW_RES_TEXTURES) {
                this.texture = TextureCreator.createTexture(
                        ImagePool.getImagePool().getImage(imageFile, false),
                        TextureLoader.FlipMode.FLIPPED_VERTICALLY, 
                        TextureFormat.RGB,
                        Texture.MipmapMode.BASE_LEVEL,
                        16, 16);
            } else {
                this.texture = TextureLoader.getInstance().getTexture(
                        imageFile,
                        TextureLoader.FlipMode.FLIPPED_VERTICALLY,
                        TextureFormat.RGB,
                        Texture.MipmapMode.MULTI_LEVEL_MIPMAP);
            }
        }
        catch(Exception e){
            logger.error("Problem loading texture",e);
            this.texture = (Texture2D)ImagePool.getImagePool().getFileNotFoundTexture("Could not find texture file",imageFile);
        }
        
        
        Point3f[] points = new Point3f[]{
            new Point3f(p0.x,p0.y,p0.z),
            new Point3f(p1.x,p1.y,p1.z),
            new Point3f(p2.x,p2.y,p2.z),
            new Point3f(p3.x,p3.y,p3.z)};

        quads = new QuadArray(points.length);
        // Same order as the flipped layout: vertex 0 gets (uScale, 0) and vertex 3 gets (0, 0).
        TexCoord2f[] textureCoordinates = new TexCoord2f[] {
            new TexCoord2f(uScale, 0),
            new TexCoord2f(uScale, vScale),
            new TexCoord2f(0, vScale),
            new TexCoord2f(0, 0)};
        
        quads.setCoordinates(0,MathLibraryConversions.toXithArrayPoint3f(points));
        quads.setTextureCoordinates(0,0,textureCoordinates);
        
        appearance.setTextureUnit(0,Ice3dAppearance.getNewOrExistingTextureUnit(this.texture,null));
        appearance.setPolygonAttributes(polygonAttributes);
        
        this.setGeometry(quads);
        this.setAppearance(appearance);
        
    }
    
    /**
     * Writes the flipped-order layout whatever flipped value the quad was built with; for example
     * (3, 1) gives u values 3, 3, 0, 0 at vertices 0 to 3.
     */
    public void setCoordinates(float uScale, float vScale){
        
        TexCoord2f[] textureCoordinates = new TexCoord2f[] {
            new TexCoord2f(uScale, 0),
            new TexCoord2f(uScale, vScale),
            new TexCoord2f(0, vScale),
            new TexCoord2f(0, 0)};
        quads.setTextureCoordinates(0,0,textureCoordinates);        
    }
    
    /**
     * Builds an untextured unit square in the z = 0 plane centred on the origin on the first call
     * only; each call returns a new shared copy of that cached group.
     */
    public Group getTexturePolygon(){
        if(polyBranch==null){
            polyBranch = new Group();
            TexturePolygon tp = new TexturePolygon( new Point3f(-.5f,-.5f,0f),
            new Point3f(-.5f,.5f,0f),
            new Point3f(.5f,.5f,0f),
            new Point3f(.5f,-.5f,0f));
            polyBranch.addChild(tp);
        }
        return (Group)polyBranch.sharedCopy();
    }
    
    /**
     * Same square with its corners listed in mirrored order, so its front face points the other
     * way; it is likewise cached and shared.
     */
    public Group getReverseTexturePolygon(){
        if(reversePolyBranch==null){
            reversePolyBranch = new Group();
            TexturePolygon tp = new TexturePolygon( new Point3f(.5f,-.5f,0f),
            new Point3f(.5f,.5f,0f),
            new Point3f(-.5f,.5f,0f),
            new Point3f(-.5f,-.5f,0f));
            reversePolyBranch.addChild(tp);
        }
        return (Group)reversePolyBranch.sharedCopy();
    }

    /**
     * Two unit squares facing opposite ways, one at z = -.5 and one at z = 0, sharing the given
     * texture. The second reverses both the winding and u, so on each square u = 0 falls at x =
     * -.5 and u = 1 at x = .5.
     */
    public static Group getBothSides(Texture2D texture2D){
        
        Group group = new Group();
        TexturePolygon tp1 = new TexturePolygon( new Point3f(-.5f,-.5f,-.5f),
            new Point3f(-.5f,.5f,-.5f),
            new Point3f(.5f,.5f,-.5f),
            new Point3f(.5f,-.5f,-.5f),
            false,texture2D,false,1,1);
        TexturePolygon tp2 = new TexturePolygon( new Point3f(.5f,-.5f,0f),
            new Point3f(.5f,.5f,0f),
            new Point3f(-.5f,.5f,0f),
            new Point3f(-.5f,-.5f,0f),
            true,texture2D,false,1,1);

        tp1.getAppearance().setPolygonAttributes(Ice3dAppearance.getNewOrExistingPolygonAttributes(PolygonAttributes.POLYGON_FILL,PolygonAttributes.CULL_BACK,0.0f));
        tp2.getAppearance().setPolygonAttributes(Ice3dAppearance.getNewOrExistingPolygonAttributes(PolygonAttributes.POLYGON_FILL,PolygonAttributes.CULL_BACK,0.0f));
        
        tp1.setName("DWL_SideA_Material");
        tp2.setName("DWL_SideB_Material");
        
        group.addChild(tp1);
        group.addChild(tp2);
        
        // Explicit bounding spheres of radius .4, each centred on its own square.
        tp1.setBounds(new BoundingSphere(0f,0f,-.5f,.4f));
        tp2.setBounds(new BoundingSphere(0f,0f,0f,.4f));
        
        return group;
    }

    public static Group getBothSides(){
        return getBothSides(null);
    }

    /**
     * Six faces of a unit cube centred on the origin, none textured; the back face at z = .5 uses
     * the flipped coordinates. Only the front and back faces get explicit bounds.
     */
    public static Group createBox(){
        
        Group xithBox = new Group();
        Point3f pUBL = new Point3f(-.5f,-.5f,-.5f);
        Point3f pUFL = new Point3f(-.5f,.5f,-.5f);
        Point3f pUFR = new Point3f(.5f,.5f,-.5f);
        Point3f pUBR = new Point3f(.5f,-.5f,-.5f);
        Point3f pLBR = new Point3f(.5f,-.5f,.5f);
        Point3f pLFR = new Point3f(.5f,.5f,.5f);
        Point3f pLFL = new Point3f(-.5f,.5f,.5f);
        Point3f pLBL = new Point3f(-.5f,-.5f,.5f);
        
        TexturePolygon polygonFront = new TexturePolygon( pUBL, pUFL, pUFR, pUBR,false,null,false,1,1);
        TexturePolygon polygonBack = new TexturePolygon(pLBR,pLFR,pLFL,pLBL,true,null,false,1,1);
        TexturePolygon polygonTop = new TexturePolygon(pLFR,pUFR,pUFL,pLFL,false,null,false,1,1);
        TexturePolygon polygonBottom =new TexturePolygon(pUBR,pLBR,pLBL,pUBL,false,null,false,1,1);
        TexturePolygon polygonRight = new TexturePolygon(pUBR,pUFR,pLFR,pLBR,false,null,false,1,1);
        TexturePolygon polygonLeft = new TexturePolygon(pLBL, pLFL, pUFL, pUBL,false,null,false,1,1);

        polygonFront.getAppearance().setPolygonAttributes(Ice3dAppearance.getNewOrExistingPolygonAttributes(PolygonAttributes.POLYGON_FILL,PolygonAttributes.CULL_BACK,0.0f));
        polygonBack.getAppearance().setPolygonAttributes(Ice3dAppearance.getNewOrExistingPolygonAttributes(PolygonAttributes.POLYGON_FILL,PolygonAttributes.CULL_BACK,0.0f));
        polygonTop.getAppearance().setPolygonAttributes(Ice3dAppearance.getNewOrExistingPolygonAttributes(PolygonAttributes.POLYGON_FILL,PolygonAttributes.CULL_BACK,0.0f));
        polygonBottom.getAppearance().setPolygonAttributes(Ice3dAppearance.getNewOrExistingPolygonAttributes(PolygonAttributes.POLYGON_FILL,PolygonAttributes.CULL_BACK,0.0f));
        polygonRight.getAppearance().setPolygonAttributes(Ice3dAppearance.getNewOrExistingPolygonAttributes(PolygonAttributes.POLYGON_FILL,PolygonAttributes.CULL_BACK,0.0f));
        polygonLeft.getAppearance().setPolygonAttributes(Ice3dAppearance.getNewOrExistingPolygonAttributes(PolygonAttributes.POLYGON_FILL,PolygonAttributes.CULL_BACK,0.0f));
        
        
        
        xithBox.addChild(polygonFront);
        xithBox.addChild(polygonBack);
        xithBox.addChild(polygonTop);
        xithBox.addChild(polygonBottom);
        xithBox.addChild(polygonRight);
        xithBox.addChild(polygonLeft);
        
        polygonFront.setBounds(new BoundingSphere(0f,0f,-.5f,.4f));
        polygonBack.setBounds(new BoundingSphere(0f,0f,.5f,.4f));
        
        return xithBox;
        
    }

    /**
     * Only the two faces of the same unit cube that lie at y = .5 and y = -.5, without explicit
     * bounds; no instance state is read, so any instance gives the same result.
     */
    public Group createFace(){
        
        
        Group xithFace = new Group();
        Point3f pUBL = new Point3f(-.5f,-.5f,-.5f);
        Point3f pUFL = new Point3f(-.5f,.5f,-.5f);
        Point3f pUFR = new Point3f(.5f,.5f,-.5f);
        Point3f pUBR = new Point3f(.5f,-.5f,-.5f);
        Point3f pLBR = new Point3f(.5f,-.5f,.5f);
        Point3f pLFR = new Point3f(.5f,.5f,.5f);
        Point3f pLFL = new Point3f(-.5f,.5f,.5f);
        Point3f pLBL = new Point3f(-.5f,-.5f,.5f);
        
        
        TexturePolygon polygonTop =new TexturePolygon(pLFR,pUFR,pUFL,pLFL,false,null,false,1,1);
        TexturePolygon polygonBottom =new TexturePolygon(pUBR,pLBR,pLBL,pUBL,false,null,false,1,1);
        
        polygonTop.getAppearance().setPolygonAttributes(Ice3dAppearance.getNewOrExistingPolygonAttributes(PolygonAttributes.POLYGON_FILL,PolygonAttributes.CULL_BACK,0.0f));
        polygonBottom.getAppearance().setPolygonAttributes(Ice3dAppearance.getNewOrExistingPolygonAttributes(PolygonAttributes.POLYGON_FILL,PolygonAttributes.CULL_BACK,0.0f));
        
        xithFace.addChild(polygonTop);
        xithFace.addChild(polygonBottom);
        
        return xithFace;
    }
}
