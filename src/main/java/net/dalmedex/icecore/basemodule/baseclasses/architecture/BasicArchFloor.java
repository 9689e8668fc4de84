package net.dalmedex.icecore.basemodule.baseclasses.architecture;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;

import net.lanmerex.icebox.ice3dviewer.Ice3dAppearance;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.attributes.FloatAttribute;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.Utility3D;
import net.dalmedex.icebox.utilities.ImagePool;
import net.dalmedex.icecore.basemodule.baseclasses.TransformableTriggerUser;
import net.dalmedex.vecmath.MathLibraryConversions;
import net.dalmedex.xith.TransformGroup;

import org.apache.log4j.Logger;
import org.openmali.vecmath2.TexCoord2f;
import org.xith3d.scenegraph.Appearance;
import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.Material;
import org.xith3d.scenegraph.PolygonAttributes;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.TextureUnit;
import org.xith3d.scenegraph.TriangleArray;

/**
 * A floor slab from min to max, resized around the solution's extents with a SIZE_OFFSET margin.
 */
public class BasicArchFloor extends TransformableTriggerUser {
    
    private static Logger logger = Logger.getLogger(BasicArchFloor.class);
    
    public static float DEFAULT_SIZE = 10000f;
    public static float SIZE_OFFSET = 150f;
    public static float THICKNESS = 0.5f;
    /**
     * Shared static reference, overwritten on every getInstance call.
     */
    private static BasicArchFloor instance = null;
    
    private boolean onTree = false;
    private Point3f min; //Extreme Minimum point for the BoundingBox
    private Point3f max; //Extreme Maximum point for the BoundingBox
    /**
     * Constructor.
     * @param id the ID of this EntityObject.
     * @param type the type of this EntityObject.
     * @param option the option for this EntityObject.
     */
    
    public BasicArchFloor(String id, TypeObject type, OptionObject option)
    {
        super(id, type, option);
        
        onTree = false;
        
        // Default slab is 20000 × 20000 and 0.5 thick, with its top face at z = 0.
        min = new Point3f(-DEFAULT_SIZE, -DEFAULT_SIZE, -THICKNESS);
        max = new Point3f(DEFAULT_SIZE, DEFAULT_SIZE, 0.0f);
    }
    /**
     * getInstance
     * @param type the type of this EntityObject.
     * @param option the option for this EntityObject.
     * @param solution the solution searched for an existing floor.
     * @return the singleton instance.
     */
    public static BasicArchFloor getInstance(TypeObject type, OptionObject option, Solution solution)
    {
        instance = BasicArchFloor.findFloor(solution);
        if(instance == null)
        {
            instance = new BasicArchFloor(null, type, option);
        }
        return instance;
    }

    public void destroy() {
        setOnTree(false);
        super.destroy();
    }
    
    /**
     * Basic Arch Floor - Bottom Plane
     * Resizes the floor to cover the extreme points of the solution.
     */
    public void solve() {
        //Get the solution of this object.
        Solution solution = getSolution();
        // Read below as minX, minY, maxX, maxY, and seeded inverted (min at +10000, max at
        // -10000). Example: extremes x and y 0..400 give a floor from -150 to 550.
        float[] extremePoints = new float[] {BasicArchFloor.DEFAULT_SIZE, BasicArchFloor.DEFAULT_SIZE, -BasicArchFloor.DEFAULT_SIZE, -BasicArchFloor.DEFAULT_SIZE};
        if(solution != null)
        {
            //Get the Extreme Points of the solution.
            solution.getExtremePoints(extremePoints);
            Point3f newMin = new Point3f(extremePoints[0] - SIZE_OFFSET, extremePoints[1] - SIZE_OFFSET, -THICKNESS); 
            Point3f newMax = new Point3f(extremePoints[2] + SIZE_OFFSET, extremePoints[3] + SIZE_OFFSET, 0.0f); 

            // Rebuilds and marks dirty only when a corner moves more than 0.001, so unchanged
            // extents cost nothing.
            if(	!MathUtilities.isSameFloat(newMin.distance(min), 0.0f, 0.001f) ||
                    !MathUtilities.isSameFloat(newMax.distance(max), 0.0f, 0.001f) )
            {
                this.min = newMin;
                this.max = newMax;
                
                //Set the dimensions and center here.
                calculateDimensionsCenterPoint();
                setDirty();
            }
            // Not reached when there is no solution.
            super.solve();            
        }
    }
    public boolean isOnTree()
    {
        return this.onTree;
    }
    /**
     * When this is added to a SOLUTION, we want that identified.
     * 
     * @param ont
     */
    public void setOnTree(boolean ont)
    {
        this.onTree = ont;
    }
    /**
     * get3D Model
     */
    public Group get3DModel() {
        Group modelGroup = new Group();
        TransformGroup trans = new TransformGroup();
        Transform3D tf = new Transform3D();
        tf.setIdentity();
        trans.setTransform(tf);
        
        //Triangle Array
        TriangleArray tArray = null;
        
        Matrix4f matrix = new Matrix4f();
        matrix.setIdentity();
        // Tile size scales the texture mapping, so a larger tile repeats the texture less often.
        matrix.setScale(this.getAttributeValueAsFloat("Basic_Floor_Tile_Size"));
        ArrayList tri = Utility3D.getCubeTriangles(min, max);
        Point3f[] points = Utility3D.toPoint3fArray(tri);
        
        Shape3D floor = new Shape3D();
        tArray = new TriangleArray(points.length);
        tArray.setCoordinates(0, MathLibraryConversions.toXithArrayPoint3f(points));
        TexCoord2f[] textCoords = Utility3D.getCubeMapping(matrix, Utility3D.toPoint3fArray(tri));
        tArray.setTextureCoordinates(0, 0, textCoords);
        tArray.setTextureCoordinates(1, 0, textCoords);
        
        //Appearance for the geometry.
        TextureUnit[] textures = new TextureUnit[2];
        textures[0] = Ice3dAppearance.getNewOrExistingTextureUnit();
        textures[1] = Ice3dAppearance.getNewOrExistingTextureUnit();
        
        String imagePath = this.getAttributeValueAsString("Basic_Floor_Texture_Path");
        String imageFile = this.getAttributeValueAsString("Basic_Floor_Texture_File");
        
        //----------FLOOR TEXTURE APPEARANACE---------------
        Appearance appearance = new Appearance();
        // setTextureUnits is inside the try, so if the image fails to load the appearance gets no
        // texture units at all.
        try
        {
            textures[0] = Ice3dAppearance.getNewOrExistingTextureUnit(ImagePool.getImagePool().getTexture(imagePath, imageFile, true), null);
            appearance.setTextureUnits(textures);
        }
        catch (IOException io)
        {
            logger.error(" Could not load Floor texture");
        }
        
        //Polygon Attributes for Appearance.
        PolygonAttributes poly = Ice3dAppearance.getNewOrExistingPolygonAttributes(PolygonAttributes.POLYGON_FILL, PolygonAttributes.CULL_BACK, 0.0f);
        appearance.setPolygonAttributes(poly);
        
        //Material for appearance.
        Material material = new Material(false);
        material.setEmissiveColor(1.0f, 1.0f, 1.0f);
        appearance.setMaterial(material);
        //-------------------------------------------
        
        floor.setGeometry(tArray);
        floor.setAppearance(appearance);
        trans.addChild(floor);
        modelGroup.addChild(trans);
        return modelGroup;
    }
    
    public boolean isAuto3DShadow() {
        return false;
    }
    /**
     * calculateDimensionsCenterPoint
     */
    protected void calculateDimensionsCenterPoint() {
        // Example: min (-150,-150,-0.5), max (550,550,0) gives 700 × 700 × 0.5 with centre
        // (200,200,-0.25).
        float xD = Math.abs(max.x-min.x);
        float yD = Math.abs(max.y-min.y);
        float zD = Math.abs(max.z-min.z);
        Point3f center = MathUtilities.calculateMidpoint(min,max);
        
        this.setGeometricCenterPointLocal(center);
        this.setXDimension(xD);
        this.setYDimension(yD);
        this.setZDimension(zD);
        // The attributes are optional and are updated only when present.
        if(this.getAttributeObject("XDimension") != null)
            ((FloatAttribute)this.getAttributeObject("XDimension")).setCurrentValue(xD);
        if(this.getAttributeObject("YDimension") != null)
            ((FloatAttribute)this.getAttributeObject("YDimension")).setCurrentValue(yD);
        if(this.getAttributeObject("ZDimension") != null)
            ((FloatAttribute)this.getAttributeObject("ZDimension")).setCurrentValue(zD);
        
    }
    /**
     * getExtremePoints
     */
    public void getExtremePoints(float[] pts)
    {
        //This is a bottom plane for walls to go on. It doesn't really matter.
        //Do nothing to include this
    }

    /**
     * @see net.lanmerex.icelib.main.EntityObject#getAttributeExplorerCategory()
     */
    public String getAttributeExplorerCategory()
    {
        return "Floor";
    }
    
    /**
     * If there are multiple floors, we want only one.   Tear out the others.
     */
    public static BasicArchFloor findFloor(Solution root)
    {
        BasicArchFloor mainFloor = null;

        Iterator iter = root.getChildren();
        while(iter.hasNext())
        {
            EntityObject entity = (EntityObject)iter.next();

            if(entity instanceof BasicArchFloor)
            {
                if(mainFloor != null)
                    mainFloor.destroy();
                mainFloor = (BasicArchFloor)entity;
            }
        }
        return mainFloor;
    }
}
