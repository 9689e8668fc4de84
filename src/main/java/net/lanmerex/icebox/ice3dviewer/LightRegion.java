package net.lanmerex.icebox.ice3dviewer;

import java.util.HashSet;
import java.util.Set;

import javax.vecmath.Point3f;

import net.dalmedex.icecore.basemodule.interfaces.lightweight.Paintable;

import org.jagatoo.opengl.enums.TextureFormat;
import org.openmali.vecmath2.Matrix3f;
import org.openmali.vecmath2.Matrix4f;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.Texture3D;
import org.xith3d.scenegraph.TextureImage3D;

/**
 * This class describes a region of the layer-based light colour maps used in shadow drawing for shape overlaps.
 */
public class LightRegion
{
    /**
     * Each region holds six 3D maps. The arrays are created with null entries.
     */
    public static final int NUM_VOLUME_MAPS = 6;
    
    private Point3f topLeft;
    private Point3f bottomRight;
    private Texture3D lightColorMaps[];
    private TextureImage3D lightColorMapImages[];
    private HashSet<Paintable> owningEntities = new HashSet<Paintable>();
    private HashSet<Shape3D> owningShapes = new HashSet<Shape3D>();
    private Matrix4f worldToTextureLightColor;
    private Matrix3f lightColorMatrix; //for grayscale texture format
    private boolean needsRefresh;
    private float coveredRatio;
    
    public TextureImage3D[] getLightColorMapImages()
    {
        return lightColorMapImages;
    }
    
    public Matrix3f getLightColorMatrix()
    {
        return lightColorMatrix;
    }
    
    ////////////////////
    // GETTERS/SETTERS//
    ////////////////////
    public boolean getNeedsRefresh() { return needsRefresh; }
    public void setNeedsRefresh(boolean nR) { needsRefresh = nR; }
    public Point3f getTopLeft() { return topLeft; }
    public void setTopLeft(Point3f aTopLeft) { topLeft = aTopLeft; }
    public Point3f getBottomRight() { return bottomRight; }
    public void setBottomRight(Point3f aBottomRight) { bottomRight = aBottomRight; }
    public Texture3D[] getLightColorMaps() { return lightColorMaps; }
    public void addOwningEntity(Paintable aOE) { owningEntities.add(aOE); }
    public void addOwningShape(Shape3D aOS) { owningShapes.add(aOS); }

    /**
     * A null entity or shape is simply not added. Bounds and the texture matrix stay null until
     * init, so call init before contains, canRegionBeMerged or mergeRegion.
     */
    public LightRegion(final Paintable entity, final Shape3D shape)
    {
        if (entity != null)
        {
            addOwningEntity(entity);
        }

        if (shape != null)
        {
            addOwningShape(shape);
        }

        topLeft = null;
        bottomRight = null;
        lightColorMaps = new Texture3D[NUM_VOLUME_MAPS];
        lightColorMapImages = new TextureImage3D[NUM_VOLUME_MAPS];
        needsRefresh = true;

        lightColorMatrix = new Matrix3f();
        lightColorMatrix.setIdentity();

        // 1 means the owners cover the whole rectangle.
        coveredRatio = 1.0f;
    }
    
    /**
     * Initializes this light region's bounding box and world to texture matrix.
     * @param newTopLeft The top-left corner of the new bounding box defined in world space.
     * @param newBottomRight The bottom-right corner of the new bounding box defined in world space.
     */
    public void init(final Point3f newTopLeft, final Point3f newBottomRight)
    {
        // Copies, so later changes to the caller's points do not move the region.
        topLeft = (Point3f)newTopLeft.clone();
        bottomRight = (Point3f)newBottomRight.clone();
        
        float lrWidth = bottomRight.x - topLeft.x;
        // The region lies in the x/z plane; "height" is its z extent. Zero width or height gives
        // an infinite scale.
        float lrHeight = bottomRight.z - topLeft.z;
        // Fixed extent of 120 along world y, whatever the region's size.
        float lrDepth = 10.0f * 12.0f;
        
        float coordTransX = 1.0f / lrWidth;
        float coordTransY = 1.0f / lrDepth;
        float coordTransZ = 1.0f / lrHeight;
        // Half of one layer's share of the texture depth, e.g. 0.0625 with 8 layers.
        float coordTransW = 0.5f / SceneGraphShaderManager.NUM_VOXEL_LAYERS;

        // Maps world x to texture s over [0,1] across the region, world z to t, and world y to r.
        // E.g. with topLeft.x 0 and bottomRight.x 240, x = 120 maps to s = 0.5.
        worldToTextureLightColor = new Matrix4f(coordTransX, 0.0f, 0.0f, -newTopLeft.x * coordTransX,
                                                0.0f, 0.0f, coordTransZ, -newTopLeft.z * coordTransZ,
                                                0.0f, coordTransY, 0.0f, coordTransW,
                                                0.0f, 0.0f, 0.0f, 1.0f);
    }
    
    /**
     * Checks if a particular point in world space is inside the light region's map.
     * @param point The point to check.
     * @param small A very small margin of error used to increase the light region bounds.
     * @return Returns false if the point is outside the light region, and true if it is inside.
     */
    public boolean contains(final Point3f point, float small)
    {
        // Tests only x and z, ignoring y. small widens the bounds on every side.
        return  (point.x >= topLeft.x - small && point.z >= topLeft.z - small &&
                 point.x <= bottomRight.x + small && point.z <= bottomRight.z + small)
                ? true : false;
    }
    
    public boolean canRegionBeMerged(final LightRegion lr)
    {
        return canRegionBeMerged(lr.topLeft, lr.bottomRight, lr.coveredRatio);
    }

    public boolean canRegionBeMerged(final Point3f newTopLeft, final Point3f newBottomRight)
    {
        return canRegionBeMerged(newTopLeft, newBottomRight, 1.f);
    }

    public boolean canRegionBeMerged(final Point3f newTopLeft, final Point3f newBottomRight, final float newCoveredRatio)
    {
        // check for any overlap
        if (newTopLeft.x > bottomRight.x || newTopLeft.z > bottomRight.z
            || newBottomRight.x < topLeft.x || newBottomRight.z < topLeft.z)
        {
            return false;
        }

        // check if the resultant merged rectangle is too large
        Point3f mergedTopLeft = new Point3f(Math.min(newTopLeft.x, topLeft.x), 0.f, Math.min(newTopLeft.z, topLeft.z));
        Point3f mergedBottomRight = new Point3f(Math.max(newBottomRight.x, bottomRight.x), 0.f, Math.max(newBottomRight.z, bottomRight.z));

        // Merges when the covered fraction exceeds 2/3. E.g. two 10×10 squares offset by 5 in x:
        // merged 15×10 = 150, covered 100+100 = 200, ratio 1.33, so they merge. The overlap is
        // counted twice, so the ratio can exceed 1. Squares touching only at a corner: 200/400 =
        // 0.5, so they do not merge.
        float area = computeCoveredRatio(newTopLeft, newBottomRight, newCoveredRatio, mergedTopLeft, mergedBottomRight);
        return (1.f / area < 1.5f) ? true : false;
    }

    /**
     * Reads this region's current bounds and coveredRatio, so it must run before init replaces
     * them.
     */
    private float computeCoveredRatio(Point3f newTopLeft, Point3f newBottomRight, float newCoveredRatio, Point3f mergedTopLeft, Point3f mergedBottomRight)
    {
        float mergedArea = (mergedBottomRight.x - mergedTopLeft.x) * (mergedBottomRight.z - mergedTopLeft.z);
        float coveredArea = (newBottomRight.x - newTopLeft.x) * (newBottomRight.z - newTopLeft.z) * newCoveredRatio
            + (bottomRight.x - topLeft.x) * (bottomRight.z - topLeft.z) * coveredRatio;

        return coveredArea / mergedArea;
    }
    
    public void mergeRegion(final Point3f newTopLeft, final Point3f newBottomRight)
    {
        mergeRegion(newTopLeft, newBottomRight, 1.f);
    }

    /**
     * Merges the current light region with a specified light region definition specified by a top-left corner and bottom-right corner.
     * @param newTopLeft The new top-left corner of the light region.
     * @param newBottomRight The new bottom-right corner of the light region.
     * @param newCoveredRatio The covered ratio of the specified light region.
     */
    public void mergeRegion(final Point3f newTopLeft, final Point3f newBottomRight, final float newCoveredRatio)
    {
        Point3f mergedTopLeft = new Point3f(Math.min(newTopLeft.x, topLeft.x), 0.f, Math.min(newTopLeft.z, topLeft.z));
        Point3f mergedBottomRight = new Point3f(Math.max(newBottomRight.x, bottomRight.x), 0.f, Math.max(newBottomRight.z, bottomRight.z));
        // Must come before init, which overwrites topLeft and bottomRight.
        coveredRatio = computeCoveredRatio(newTopLeft, newBottomRight, newCoveredRatio, mergedTopLeft, mergedBottomRight);

        // Merged corners have y set to 0. needsRefresh is left unchanged.
        init(mergedTopLeft, mergedBottomRight);
    }

    /**
     * Does not check overlap itself. Owners are added to sets, so duplicates are kept once.
     */
    public void mergeRegion(final LightRegion lr)
    {
        mergeRegion(lr.topLeft, lr.bottomRight, lr.coveredRatio);

        for (Paintable oe : lr.owningEntities)
        {
            addOwningEntity(oe);
        }

        for (Shape3D os : lr.owningShapes)
        {
            addOwningShape(os);
        }
    }
    
    /**
     * Retrieves the world to texture matrix for this light region's light color map.
     * @return Returns the world to texture matrix for this light region's light color map.
     */
    public Matrix4f getWorldToTextureLightColor()
    {
        return this.worldToTextureLightColor;
    }

    /**
     * For single-channel formats, green and blue both take red (m10 = m20 = 1, m11 = m22 = 0). m00
     * stays 1 from the identity. The RGB branch resets all of this.
     */
    public void setColorMatrix(TextureFormat textureFormat)
    {
        //grayscale to RGB conversion
        if (textureFormat == TextureFormat.R || textureFormat == TextureFormat.R16F)
        {
            lightColorMatrix.m11(0.f);
            lightColorMatrix.m22(0.f);
            lightColorMatrix.m10(1.f);
            lightColorMatrix.m20(1.f);
        }
        else
        {
            lightColorMatrix.setIdentity(); //RGB format
        }
    }

    /**
     * Compares by identity, while the set itself uses equals.
     */
    public boolean hasOwningEntity(Paintable entity)
    {
        for (Paintable e : owningEntities)
        {
            if (e == entity)
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the live set; changes to it affect this region.
     */
    public Set<Shape3D> getOwningShapes()
    {
        return owningShapes;
    }
}
