/*
 * Groups reflective Shape3D objects into clusters that share one captured environment image set,
 * keyed by exact reflectivity and gloss and by world-space closeness to a cluster center. Shapes
 * enter through addToNewOrNearestCluster, which joins the nearest matching cluster within its
 * distance threshold or creates a new one; the static cluster list is the lock for all cluster
 * bookkeeping. markClusters and requestUpdate set per-cluster and global dirty flags, and each
 * updateChromeClusters call then handles at most one cluster needing work, capturing from its
 * center, reapplying textures to its shapes and dropping empty clusters. Capturer creation
 * dereferences the environment stored by updateChromeClusters, so that call must come first.
 */
package net.lanmerex.icebox.ice3dviewer.chrome;

import com.dalmedex.icebox.engine3d.SceneGraphTransmitter;

import java.awt.image.BufferedImage;
import java.util.ArrayList;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.ice3dviewer.ControlView3D;
import net.lanmerex.icebox.ice3dviewer.Ice3dAppearance;
import net.lanmerex.icebox.ice3dviewer.texturecapturer.ChromeTextureCapturer;
import net.lanmerex.icebox.ice3dviewer.texturecapturer.TextureCapturer;
import net.lanmerex.icecad.Render3D;
import net.lanmerex.icelib.main.BoundingCube;
import net.lanmerex.icelib.main.TransformableEntity;

import org.jagatoo.opengl.enums.TextureFormat;
import org.openmali.spatial.bounds.Bounds;
import org.openmali.vecmath2.Colorf;
import org.xith3d.base.Xith3DEnvironment;
import org.xith3d.scenegraph.BranchGroup;
import org.xith3d.scenegraph.GroupNode;
import org.xith3d.scenegraph.Node;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.TextureCubeMap;
import org.xith3d.scenegraph.primitives.Sphere;

public class ChromeCluster
{
    /**
     * Gloss bands for capture resolution in getTextureCapturer: above 0.89 uses 128x128, above
     * 0.75 uses 64x64, anything else 32x32.
     */
    private static final float GLOSS_TEX128_LEVEL = 0.89f;
    private static final float GLOSS_TEX64_LEVEL = 0.75f;
    
    /**
     * Gloss bands in the constructor choosing blur kernel and join distance.
     */
    private static final float GLOSS_3X3_BLUR_LEVEL = 0.60f;
    private static final float GLOSS_5X5_BLUR_LEVEL = 0.40f;
    
    /**
     * Every cluster in the scene; also the monitor held by each static method that reads or
     * changes the list or the shared capturers.
     */
    private static final ArrayList<ChromeCluster> clusters = new ArrayList<ChromeCluster>();
    public static final float CHROME_CLUSTER_DISTANCE_THRESHOLD = 60;
    public static final float ANODIZED_CLUSTER_DISTANCE_THRESHOLD = 120;
    
    public static final int ANODIZED_DEFAULT_TEXTURE_SIZE = 32;
    public static final int CHROME_DEFAULT_TEXTURE_SIZE = 256;
    
    /**
     * One capturer per resolution, created on first need by getTextureCapturer and shared by every
     * cluster in that gloss band; clearClusters drops them so they are rebuilt.
     */
    private static ChromeTextureCapturer capturer128 = null;
    private static ChromeTextureCapturer capturer64 = null;
    private static ChromeTextureCapturer capturer32 = null;
    /**
     * Set by updateChromeClusters; read when a capturer is created and when update renders.
     */
    private static Xith3DEnvironment xithEnv = null;
    private static GroupNode groupRoot = null;
    
    private final ArrayList<Shape3D> shapes = new ArrayList<Shape3D>();
    /**
     * Mean of the shapes' world-bounds centers while the cluster is brand new, then fixed, except
     * that update may raise y to the floor clamp.
     */
    private final Point3f center = new Point3f();
    /**
     * Set at construction and by requestUpdate; cleared only inside update once a capturer is
     * found.
     */
    private boolean needsUpdate = false;
    /**
     * While true, every addToList recomputes the center; the first update clears it, so later
     * shapes join without moving the center.
     */
    private boolean isBrandNewCluster = false;
    private boolean newShapesAdded = false;
    private float refl_gloss = 1;
    private float reflectivity = 0;
    private final float distanceThreshold;
    private int blurKernel = 1;

    /**
     * Global flag cleared at the start of updateChromeClusters and set again whenever a pass did
     * work or a cluster was marked.
     */
    private static boolean checkForUpdates = false;
    /**
     * images and cubeMap are kept mutually exclusive by their setters.
     */
    private BufferedImage[] images = null;
    private TextureCubeMap cubeMap = null;
    /**
     * Gate checked by markClusters; it does nothing while false.
     */
    private static boolean allowChromeClusterMarking = false;
    
    public ChromeCluster( Shape3D shape, float reflectivity, float refl_gloss )
    {
        this.reflectivity   = reflectivity;
        this.refl_gloss     = refl_gloss;
        this.needsUpdate    = true;
        this.isBrandNewCluster = true;
        
        // Examples: gloss 0.7 is above 0.60, giving kernel 0 and join distance 60; 0.5 gives
        // kernel 1 and 120; 0.4 is not above 0.40, giving kernel 2 and 120.
        if ( refl_gloss > GLOSS_3X3_BLUR_LEVEL )
        {
            this.blurKernel = 0;
            this.distanceThreshold = CHROME_CLUSTER_DISTANCE_THRESHOLD;
        }
        else
        if ( refl_gloss > GLOSS_5X5_BLUR_LEVEL )
        {
            this.blurKernel = 1;
            this.distanceThreshold = ANODIZED_CLUSTER_DISTANCE_THRESHOLD;
        }
        else
        {
            this.blurKernel = 2;
            this.distanceThreshold = ANODIZED_CLUSTER_DISTANCE_THRESHOLD;
        }
        
        // A null shape leaves the cluster empty with its center at the origin; if it is in the
        // shared list, the next updateChromeClusters pass removes it.
        if ( shape != null )
        {
            addToList( shape );
        }
    }
    
    public float getReflectivity() { return reflectivity; }
    
    /**
     * Leaves the stored environment and the global flag as they are; capturers are recreated on
     * the next getTextureCapturer call.
     */
    public static void clearClusters()
    {
        synchronized( clusters )
        {
            clusters.clear();
            capturer128 = null;
            capturer64 = null;
            capturer32 = null;
            groupRoot = null;
        }
    }
    
    public static int numClusters()
    {
        return clusters.size();
    }
    
    public boolean newShapesAdded()
    {
        return newShapesAdded;
    }
    
    /**
     * Clears the new-shapes flag, then prunes. A shape with no parent at all is dropped because
     * the walk never starts; a shape whose parent is itself the root is kept if that parent is a
     * BranchGroup.
     */
    public void dealtWithNewShapes()
    {
        newShapesAdded = false;
        Node tmpNode = null;
        Node prevNode = null;
        boolean keepShape = false;
        
        // Drop shapes whose root is no longer a BranchGroup (detached from the scene).
        for ( int i=shapes.size()-1; i>=0; --i )
        {
            tmpNode = shapes.get( i ).getParent();
            keepShape = false;
            
            while ( tmpNode != null )
            {
                prevNode = tmpNode;
                tmpNode = tmpNode.getParent();
                
                if ( tmpNode == null )
                {
                    if ( prevNode instanceof BranchGroup )
                    {
                        keepShape = true;
                    }
                    
                    break;
                }
            }
            
            if ( !keepShape )
            {
                shapes.remove( i );
            }
        }
    }
    
    /**
     * A duplicate shape is not added again, but a brand-new cluster still recomputes its center.
     */
    public void addToList( Shape3D shape )
    {
        if ( !shapes.contains( shape ) )
        {
            shapes.add( shape );
            newShapesAdded = true;
        }
        
        if ( this.isBrandNewCluster )
        {
            recalcCenterForBrandNewCluster();
        }
    }
    
    /**
     * Plain mean of each shape's bounds center, every shape weighted equally regardless of size:
     * centers (0,0,0) and (10,4,0) give (5,2,0). With no shapes the center stays at the origin.
     */
    private void recalcCenterForBrandNewCluster()
    {
        int i = 0;
        Bounds bounds = null;
        org.openmali.vecmath2.Point3f tmpPoint = null;
        
        center.x = 0;
        center.y = 0;
        center.z = 0;
        
        if ( shapes.size() > 0 )
        {
            for ( i=0; i<shapes.size(); ++i )
            {
                bounds = shapes.get(i).getWorldBounds();

                tmpPoint = new org.openmali.vecmath2.Point3f();
                bounds.getCenter( tmpPoint );

                center.x += tmpPoint.getX();
                center.y += tmpPoint.getY();
                center.z += tmpPoint.getZ();
            }

            center.x /= shapes.size();
            center.y /= shapes.size();
            center.z /= shapes.size();
        }
    }
    
    public static void requestCheckForUpdated()
    {
        checkForUpdates = true;
    }
    
    public static boolean clusterNeedsUpdate()
    {
        return checkForUpdates;
    }
    
    public boolean needsUpdate()
    {
        return needsUpdate;
    }
    
    /**
     * Marks this cluster dirty and raises the global flag so the next updateChromeClusters pass
     * sees it.
     */
    public void requestUpdate()
    {
        needsUpdate = true;
        requestCheckForUpdated();
    }
    
    /**
     * The lock is held across search and insert so the list cannot change between finding no match
     * and adding the new cluster; the nested lock in getNearestCluster is reentrant.
     */
    public static void addToNewOrNearestCluster( Shape3D shape, float maxReflectivity, float refl_gloss )
    {
        synchronized ( clusters )
        {
            ChromeCluster existingCluster = getNearestCluster( shape, maxReflectivity, refl_gloss );

            if ( existingCluster == null )
            {
                ChromeCluster newCluster = new ChromeCluster( shape, maxReflectivity, refl_gloss );

                clusters.add( newCluster );
            }
            else
            {
                existingCluster.addToList( shape );
            }
        }
    }
    
    /**
     * A cluster matches only on exact float equality of reflectivity and gloss, and only if the
     * distance is strictly below that cluster's own threshold and strictly below the best so far,
     * so ties keep the earlier cluster. lowestRealDist holds the per-axis offsets of the current
     * best and changes only when a cluster is accepted.
     */
    public static ChromeCluster getNearestCluster( Shape3D shape, float maxReflectivity, float refl_gloss )
    {
        ChromeCluster nearestCluster = null;
        float distanceNearestCluster = Float.POSITIVE_INFINITY;
        int indexNearestCluster = -1;
        
        int i = 0;
        ChromeCluster tmpCluster = null;
        float clusterDist = 0;
        Vector3f lowestRealDist = new Vector3f();
        Vector3f tmpRealDist = new Vector3f();
        
        lowestRealDist.x = Float.POSITIVE_INFINITY;
        lowestRealDist.y = Float.POSITIVE_INFINITY;
        lowestRealDist.z = Float.POSITIVE_INFINITY;
        
        synchronized ( clusters )
        {
            for ( i=0; i<clusters.size(); ++i )
            {
                tmpCluster = clusters.get(i);

                clusterDist = tmpCluster.distToCluster( shape, lowestRealDist, tmpRealDist );

                if ( tmpCluster.reflectivity == maxReflectivity &&
                     tmpCluster.refl_gloss == refl_gloss &&
                     clusterDist < tmpCluster.distanceThreshold &&
                     clusterDist < distanceNearestCluster )
                {
                    distanceNearestCluster = clusterDist;
                    indexNearestCluster = i;
                    lowestRealDist.x = tmpRealDist.x;
                    lowestRealDist.y = tmpRealDist.y;
                    lowestRealDist.z = tmpRealDist.z;
                }
            }

            if ( indexNearestCluster != -1 )
            {
                nearestCluster = clusters.get( indexNearestCluster );
            }
        }

        return nearestCluster;
    }
    
    /**
     * Writes the per-axis offsets from this center to the shape's bounds center into
     * retActualDist, always, then returns the Euclidean length only if some axis offset beats
     * leastDist, else infinity. Example: center (0,0,0), shape (3,4,0), leastDist infinite gives
     * 5; with leastDist (1,1,1) and offsets (2,2,2) it returns infinity without the square root.
     */
    private float distToCluster( Shape3D shape, Vector3f leastDist, Vector3f retActualDist )
    {
        float dist = Float.POSITIVE_INFINITY;

        Bounds bounds = shape.getWorldBounds();

        org.openmali.vecmath2.Point3f tmpPoint = new org.openmali.vecmath2.Point3f();

        bounds.getCenter( tmpPoint );

        float x = tmpPoint.getX();
        float y = tmpPoint.getY();
        float z = tmpPoint.getZ();
        
        retActualDist.x = Math.abs( this.center.x - x );
        retActualDist.y = Math.abs( this.center.y - y );
        retActualDist.z = Math.abs( this.center.z - z );

        if ( retActualDist.x < leastDist.x ||
             retActualDist.y < leastDist.y ||
             retActualDist.z < leastDist.z )
        {
            dist = (float)Math.sqrt( (retActualDist.x*retActualDist.x) + (retActualDist.y*retActualDist.y) + (retActualDist.z*retActualDist.z) );
        }

        return dist;
    }
    
    /**
     * Per cluster: a dirty one is recaptured and reported as an Update probe message; then, if it
     * was updated or gained shapes, every shape gets the chrome texture and refreshed shaders and
     * textures, and detached shapes are pruned. The first cluster that did work raises the global
     * flag and ends the loop, leaving the rest for later calls.
     */
    public static void updateChromeClusters( ControlView3D controlView, Xith3DEnvironment xithEnv, GroupNode groupRoot )
    {
        synchronized ( clusters )
        {
            ChromeCluster.xithEnv = xithEnv;
            ChromeCluster.groupRoot = groupRoot;
            
            checkForUpdates = false;
            
            ChromeCluster tmpCluster = null;
            int i = 0;
            Shape3D tmpShape = null;
            boolean clusterNeededUpdate = false;
            
            // The reflections render is removed before any capture and added back only at the end
            // of this locked block.
            controlView.getSceneGraphShaderManager().removeReflectionsRender();

            for ( i=0; i<clusters.size(); ++i )
            {
                clusterNeededUpdate = false;
                tmpCluster = clusters.get(i);

                if ( tmpCluster.needsUpdate() )
                {
                    tmpCluster.update( controlView );
                    
                    SceneGraphTransmitter.requestUpdateEnvironmentProbe( tmpCluster, SceneGraphTransmitter.MessageType.Update );
                    
                    clusterNeededUpdate = true;
                }

                if ( tmpCluster.newShapesAdded() || clusterNeededUpdate )
                {
                    for ( int j=0; j<tmpCluster.shapes.size(); ++j )
                    {
                        tmpShape = tmpCluster.shapes.get(j);

                        Ice3dAppearance.addChromeTextureToShape( tmpShape, tmpCluster );
                        ControlView3D.getControlView3D().getSceneGraphShaderManager().refreshShadersForShape( tmpShape );
                        ControlView3D.getControlView3D().getSceneGraphShaderManager().refreshTexturesForShape( tmpShape );
                    }

                    // Pruning runs after texturing, so a detached shape is textured once and then
                    // dropped; if that empties the cluster, the removal loop below deletes it in
                    // this same pass.
                    tmpCluster.dealtWithNewShapes();

                    clusterNeededUpdate = true;
                }

                // Called for each cluster visited, including those with no work.
                ControlView3D.setNeedToRender();
                
                if ( clusterNeededUpdate )
                {
                    // Debug marker: an orange sphere of radius 2 at the cluster center, added once
                    // per processed cluster.
                    if ( Render3D.isShowClusterCenterLocationsDebug() )
                    {
                        float radius = 2.0f;
                        int slices = 16;
                        int stacks = 16;
                        Colorf color = new Colorf( 1.0f, 0.75f, 0.0f );

                        controlView.addChild( new Sphere( tmpCluster.getCenter().x, tmpCluster.getCenter().y, tmpCluster.getCenter().z, radius, slices, stacks, color ) );
                    }

                    requestCheckForUpdated();
                    break;
                }
            }
            
            // Backward walk so remove(i) does not shift entries not yet checked; each removed
            // cluster is reported with a Delete probe message.
            for ( i=clusters.size()-1; i>=0; --i )
            {
                if ( clusters.get(i).shapes.size() == 0 )
                {
                    tmpCluster = clusters.remove( i );
                    SceneGraphTransmitter.requestUpdateEnvironmentProbe( tmpCluster, SceneGraphTransmitter.MessageType.Delete );
                }
            }
            
            controlView.getSceneGraphShaderManager().addReflectionsRender();
        }
    }
    
    /**
     * Dropping the cube map means at most one of images and cubeMap is non-null after either
     * setter.
     */
    public void setImages( BufferedImage[] images )
    {
        this.images = images;
        cubeMap = null;
    }
    
    public BufferedImage[] getImages()
    {
        return this.images;
    }
    
    public TextureCubeMap getCubeMap()
    {
        return this.cubeMap;
    }
    
    public void setCubeMap( TextureCubeMap cubemap )
    {
        images = null;
        this.cubeMap = cubemap;
    }
    
    /**
     * If no capturer is returned nothing changes and the cluster stays dirty. A successful run
     * freezes the center and clears the dirty flag before rendering from the center.
     */
    public void update( ControlView3D controlView )
    {
        ChromeTextureCapturer capturer = getTextureCapturer( this.refl_gloss );
        
        if ( capturer != null )
        {
            capturer.setBlurKernel( this.blurKernel );
            
            this.isBrandNewCluster = false;
            this.needsUpdate = false;

            // Keep the capture eye just above the floor height.
            float floorHeight = 4.0f;

            // Raises the stored center itself, not just the eye, so later distance tests use the
            // clamped height: y 2.0 becomes 4.001.
            if ( center.y < (floorHeight + 0.001f) )
            {
                center.y = floorHeight + 0.001f;
            }

            capturer.setEye( new Point3f( this.center.x, this.center.y, this.center.z ) );
            
            capturer.render( this.shapes, controlView, xithEnv, floorHeight );
            setImages( capturer.getBufferedImages() );
        }
    }

    /**
     * Strict comparisons: gloss 0.9 selects 128, exactly 0.89 falls to 64, exactly 0.75 falls to
     * 32. Creation needs groupRoot and xithEnv already stored.
     */
    private static ChromeTextureCapturer getTextureCapturer( float refl_gloss )
    {
        ChromeTextureCapturer tmpCapturer = null;
        
        if ( refl_gloss > GLOSS_TEX128_LEVEL )
        {
            if ( capturer128 == null )
            {
                capturer128 = new ChromeTextureCapturer();
                capturer128.createRenderTarget( 128, 128, groupRoot, xithEnv.getCanvas().getBackgroundColor(), TextureFormat.RGB );
            }
            
            tmpCapturer = capturer128;
        }
        else
        if ( refl_gloss > GLOSS_TEX64_LEVEL )
        {
            if ( capturer64 == null )
            {
                capturer64 = new ChromeTextureCapturer();
                capturer64.createRenderTarget( 64, 64, groupRoot, xithEnv.getCanvas().getBackgroundColor(), TextureFormat.RGB );
            }
            
            tmpCapturer = capturer64;
        }
        else
        {
            if ( capturer32 == null )
            {
                capturer32 = new ChromeTextureCapturer();
                capturer32.createRenderTarget( 32, 32, groupRoot, xithEnv.getCanvas().getBackgroundColor(), TextureFormat.RGB );
            }
            
            tmpCapturer = capturer32;
        }
        
        return tmpCapturer;
    }
    
    public static void enableChromeClusterMarking()
    {
        allowChromeClusterMarking = true;
    }
    
    public static void disableChromeClusterMarking()
    {
        allowChromeClusterMarking = false;
    }
    
    /**
     * Only clusters not already dirty are considered. A null entity marks every such cluster;
     * otherwise the entity's world box is tested for overlap with a square of half-width
     * distanceInfluence around the cluster. Entity bounds are fetched once and reused for all
     * clusters.
     */
    public static void markClusters( TransformableEntity entity )
    {
        if ( !ControlView3D.hasReflectionEffects() ||
             !allowChromeClusterMarking )
        {
            return;
        }
        
        ChromeCluster cluster = null;
        BoundingCube entityBounds = null;
        Point3f entityLo = null;
        Point3f entityHi = null;
        float cluLo2D_X = 0;
        float cluLo2D_Y = 0;
        float cluHi2D_X = 0;
        float cluHi2D_Y = 0;
        
        synchronized ( clusters )
        {
            for ( int i = 0; i < clusters.size(); i++ )
            {
                cluster = clusters.get( i );
                
                if ( !cluster.needsUpdate() )
                {
                    TextureCapturer capturer = getTextureCapturer( cluster.refl_gloss );

                    if ( entity == null )
                    {
                        cluster.requestUpdate();
                    }
                    else
                    {
                        if ( entityBounds == null )
                        {
                            entityBounds = entity.getWorldBoundingCube();
                        }

                        if ( entityLo == null )
                        {
                            entityLo = entityBounds.getLowerWorld();
                        }

                        if ( entityHi == null )
                        {
                            entityHi = entityBounds.getUpperWorld();
                        }

                        // The square uses cluster x and negated z against the entity's x and y:
                        // center x 10, z -5, influence 20 gives X range -10 to 30 and Y range -15
                        // to 25.
                        cluLo2D_X = cluster.center.x - capturer.getDistanceInfluence();
                        cluLo2D_Y = -cluster.center.z - capturer.getDistanceInfluence();
                        cluHi2D_X = cluster.center.x + capturer.getDistanceInfluence();
                        cluHi2D_Y = -cluster.center.z + capturer.getDistanceInfluence();

                        // Separated on either axis means no overlap; touching edges count as
                        // overlapping.
                        if ( entityHi.x < cluLo2D_X ||
                             entityLo.x > cluHi2D_X ||
                             entityHi.y < cluLo2D_Y ||
                             entityLo.y > cluHi2D_Y )
                        {
                            // Not within distance of cluster -- not influenced by it.
                        }
                        else
                        {
                            // Is influenced by cluster.
                            cluster.requestUpdate();
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Returns the live point, so changes made by a caller move the cluster center.
     */
    public Point3f getCenter()
    {
        return this.center;
    }
}
