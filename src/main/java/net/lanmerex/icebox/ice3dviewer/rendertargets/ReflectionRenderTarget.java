/*
 * Renders planar reflections into small textures and shares one render target among requests whose
 * heights fall near each other. A static registry holds every target; requesters get a target by
 * height, attach the shapes that show the reflection, and call updateCameras each frame so each
 * pass views the scene mirrored about its own plane. During each pass the inner callback hides
 * those shapes and the floor, sends the reflection parameters to the shader manager, flips the
 * triangle winding and clips geometry above the plane, then undoes all of it afterwards. Targets
 * with no shapes stop rendering after their pass, and cleanUpUnusedTargets drops them from the
 * renderer and the registry.
 */
package net.lanmerex.icebox.ice3dviewer.rendertargets;

import com.sun.opengl.util.BufferUtil;

import java.nio.DoubleBuffer;
import java.util.ArrayList;
import java.util.Iterator;

import javax.media.opengl.GL;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.ice3dviewer.ControlView3D;
import net.dalmedex.vecmath.MathLibraryConversions;

import org.apache.log4j.Logger;
import org.jagatoo.opengl.enums.TestFunction;
import org.jagatoo.opengl.enums.TextureFilter;
import org.jagatoo.opengl.enums.TextureFormat;
import org.jagatoo.opengl.enums.TextureImageFormat;
import org.openmali.vecmath2.Colorf;
import org.openmali.vecmath2.Matrix4f;
import org.xith3d.base.Xith3DEnvironment;
import org.xith3d.loaders.texture.TextureCreator;
import org.xith3d.render.BaseRenderPassConfig;
import org.xith3d.render.RenderCallbackAdapter;
import org.xith3d.render.RenderPass;
import org.xith3d.render.RenderPassConfig;
import org.xith3d.render.TextureRenderTarget;
import org.xith3d.render.config.OpenGLLayer;
import org.xith3d.scenegraph.Appearance;
import org.xith3d.scenegraph.RenderingAttributes;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.Texture2D;
import org.xith3d.scenegraph.TextureImage2D;
import org.xith3d.scenegraph.Transform3D;
import org.xith3d.scenegraph.View;

public class ReflectionRenderTarget
{
    private static Logger logger = Logger.getLogger(ReflectionRenderTarget.class);

    private RenderPass renderPass = null;
    private TextureRenderTarget renderTarget = null;
    private Texture2D texture = null;
    private RenderPassConfig passConfig = null;
    private ControlView3D cv3d = null;
    /**
     * Shapes that display this target's texture: they are hidden while the pass runs, and an empty
     * list disables the pass and marks the target for cleanup.
     */
    private ArrayList<Shape3D> reflectingShapes = new ArrayList<Shape3D>();
    /**
     * reflectionHeight is the mirror and clip plane; it can be raised past clusterHeight, which
     * stays at the height the target was created or reused at and is the only one used for cluster
     * matching.
     */
    private float reflectionHeight = 0.0f;
    private float clusterHeight = 0.0f;

    private static ArrayList<ReflectionRenderTarget> reflectionRenderTargets =
                                            new ArrayList<ReflectionRenderTarget>();

    private static final float MAX_REFLECTION_CLUSTER_DISTANCE = 12.0f;
    public static final int REFLECTION_TEXTURE_SIZE = 256;
    public static final int NUM_MIP_LEVELS = 2;
    private static final float REFLECTION_MAX_DISTANCE = 1200.0f;
    private static final float REFLECTION_MIN_DISTANCE = 300.0f;
    private static final float FLOOR_THRESHOLD = 1.0f;
    
    private boolean addedToRender = false;

    /*
     * Returns an existing planar reflection object near the given height,
     * or creates and registers a new one.
     */
    public static ReflectionRenderTarget getNewOrExistingReflectionRenderTarget(ControlView3D cv3d, float height)
    {
        ReflectionRenderTarget target = getExistingReflectionRenderTarget(height);
        if (target == null)
        {
            target = new ReflectionRenderTarget(cv3d, height);
            reflectionRenderTargets.add(target);
            logger.info("Number of planar reflection targets = " + 
                        reflectionRenderTargets.size());
        }
        return target;
    }

    /*
     * Gets an existing reflection object if one is disabled, or if it is within
     * a bounded distance from the requested height.
     */
    public static ReflectionRenderTarget getExistingReflectionRenderTarget(float height)
    {
        ReflectionRenderTarget target = null;
        float minDiff = Float.MAX_VALUE;
        for (ReflectionRenderTarget rrt : reflectionRenderTargets)
        {
            // The first disabled target ends the search even if an enabled one already matched, so
            // idle targets are recycled before any clustering is tried.
            if (!rrt.renderPass.isEnabled())
            {
                // a disabled target is preferred and reused at the requested height
                target = rrt;
                rrt.reflectionHeight = height;
                rrt.clusterHeight = height;
                break;
            }
            else
            {
                // this reflection is enabled - but is it in the cluster?
                float diff = Math.abs(height - rrt.clusterHeight);
                // Only enabled targets strictly closer than 12 units are candidates, and the
                // closest wins; e.g. clusters at 10 and 20 with a request of 14 give diffs 4 and
                // 6, so the target at 10 is chosen.
                if ((diff < MAX_REFLECTION_CLUSTER_DISTANCE) &&
                   (diff < minDiff))
                {
                   minDiff = diff;
                   target = rrt;
                }
            }
        }
        // Only the mirror height moves, never clusterHeight; with a cluster at 10 and a request of
        // 15, reflectionHeight becomes 15 while later matches are still measured from 10.
        if ((target != null) && (target.reflectionHeight < height))
        {
            // raise the clip height to cover the requested height
            target.reflectionHeight = height;
        }
        return target;
    }

    /**
     * Detaches each target's pass from the renderer while keeping it in the registry; the
     * addedToRender flag keeps this and the restore method from removing or adding the same target
     * twice.
     */
    public static void removeTargetsFromRender(Xith3DEnvironment env)
    {
        for (ReflectionRenderTarget target : reflectionRenderTargets)
        {
            if (target.addedToRender)
            {
                env.getRenderer().removeRenderTarget(target.renderTarget);
                target.addedToRender = false;
            }
        }
    }

    /**
     * Counterpart of removeTargetsFromRender, re-adding only targets whose flag says they are
     * detached.
     */
    public static void restroreTargetsToRender(Xith3DEnvironment env)
    {
        for (ReflectionRenderTarget target : reflectionRenderTargets)
        {
            if (!target.addedToRender)
            {
                env.getRenderer().addRenderTarget(target.renderTarget,
                                                  target.renderPass);
                target.addedToRender = true;
            }
        }
    }

    ReflectionRenderTarget(ControlView3D cv3d, float height)
    {
        reflectionHeight = height;
        clusterHeight = height;
        this.cv3d = cv3d;
        texture = TextureCreator.createTexture(TextureFormat.RGB, 
                                               REFLECTION_TEXTURE_SIZE, 
                                               REFLECTION_TEXTURE_SIZE, 
                                               Colorf.GRAY50);
        int dim = REFLECTION_TEXTURE_SIZE;
        // With NUM_MIP_LEVELS at 2 this runs once and adds a single 128x128 image as level 1 below
        // the 256x256 base.
        for (int level = 1; level < NUM_MIP_LEVELS; level++)
        {
            dim /= 2;
            TextureImage2D image2d = new TextureImage2D(TextureImageFormat.RGB,
                                                        dim, dim, null);
            texture.setImage(level, image2d);
        }
        texture.setFilter(TextureFilter.BILINEAR);

        logger.info("ReflectionRenderTarget: creating TextureRenderTarget " +
                    texture.getWidth() + "x" + texture.getHeight());

        // The target renders the solution group into the texture over a 50% gray clear colour, and
        // the renderer regenerates the mipmaps after each pass.
        renderTarget = new TextureRenderTarget(cv3d.getSolutionGroup(), 
                                               texture, Colorf.GRAY50);
        renderTarget.setBackgroundRenderingEnabled(false);
        renderTarget.setGenerateMipMapsEnabled(true);
        passConfig = new BaseRenderPassConfig(View.ProjectionPolicy.PERSPECTIVE_PROJECTION);
                                       
        // Geometry is drawn from 1 to 1200 units from the mirrored eye, reusing FLOOR_THRESHOLD as
        // the near clip distance.
        passConfig.setBackClipDistance(REFLECTION_MAX_DISTANCE);
        passConfig.setFrontClipDistance(FLOOR_THRESHOLD);
        

        renderPass = new RenderPass(passConfig);

        renderPass.addRenderCallback(new ReflectionRenderCallback());
        // The target starts rendering as soon as it is built, so the flag is set to match for
        // removeTargetsFromRender.
        cv3d.getXith3DEnvironment().getRenderer().addRenderTarget(renderTarget, renderPass);

        addedToRender = true;
    }

    public Texture2D getTexture()
    {
        // The filter is reset to bilinear on every call before the texture is handed out.
        texture.setFilter(TextureFilter.BILINEAR);
        return texture;
    }

    public void setEnabled(boolean enabled)
    {
        renderPass.setEnabled(enabled);
    }
    
    public void setReflectionHeight(float reflectionHeight)
    {
	this.reflectionHeight = reflectionHeight;
    }

    public void clearReflectingShapes()
    {
        reflectingShapes.clear();
    }

    public void addReflectingShape(Shape3D shape)
    {
        reflectingShapes.add(shape);
    }

    /** 
     * Creates a shape that functions as a texture "overlay".
     */
    @SuppressWarnings("unused")
    private static Shape3D createTextureGeom(float x, float y, float w, float h, Texture2D texture)
    {
        // create textured quad geometry
        org.xith3d.scenegraph.TriangleFanArray texGeom = new org.xith3d.scenegraph.TriangleFanArray(4);
        texGeom.setCoordinate(0, x, -y-h, 0.0f);
        texGeom.setCoordinate(1, x+w, -y-h, 0.0f);
        texGeom.setCoordinate(2, x+w, -y, 0.0f);
        texGeom.setCoordinate(3, x, -y, 0.0f);
        texGeom.setTextureCoordinate(0, 0, 0.0f, 0.0f);
        texGeom.setTextureCoordinate(0, 1, 1.0f, 0.0f);
        texGeom.setTextureCoordinate(0, 2, 1.0f, 1.0f);
        texGeom.setTextureCoordinate(0, 3, 0.0f, 1.0f);

        Appearance texApp = new Appearance(texture);
        RenderingAttributes texRA = new RenderingAttributes();
        texRA.setDepthTestFunction(TestFunction.ALWAYS);
        texApp.setRenderingAttributes(texRA);

        return new Shape3D(texGeom, texApp);
    }

    /**
     * Floors at or below FLOOR_THRESHOLD use a fixed reflectivity of 0.8, giving 960 units; higher
     * surfaces take the shader manager's value, and the result never drops below 300, e.g. a
     * reflectivity of 0.1 gives 120, raised to 300.
     */
    private static float getMaxReflectionDist(float floorHeight)
    {
        float floorReflectivity = 0.8f;
        if (floorHeight > FLOOR_THRESHOLD)
            floorReflectivity = ControlView3D.getAnInstance().
                           getSceneGraphShaderManager().getFloorReflectivity();

        float maxDist = REFLECTION_MAX_DISTANCE * floorReflectivity;
        return Math.max(maxDist, REFLECTION_MIN_DISTANCE);
    }

    public static void clearReflectionShapes()
    {
        for (ReflectionRenderTarget rrt : reflectionRenderTargets)
        {
            rrt.clearReflectingShapes();
        }
    }

    /**
     * Removes every target whose shape list is empty from both the renderer and the registry,
     * using the iterator's remove so the list can shrink during the loop; called straight after
     * clearReflectionShapes it removes every target.
     */
    public static void cleanUpUnusedTargets()
    {
        Iterator<ReflectionRenderTarget> rrts = reflectionRenderTargets.iterator();
        while (rrts.hasNext())
        {
            ReflectionRenderTarget rrt = rrts.next();
            if (rrt.reflectingShapes.size() == 0)
            {
                ControlView3D.getAnInstance().getXith3DEnvironment().
                              getRenderer().removeRenderTarget(rrt.renderTarget);
                rrts.remove();
            }
        }
    }

    /**
     * Must run whenever the main camera moves, since each target's view transform is only
     * recomputed here.
     */
    public static void updateCameras(Point3f eye, Point3f lookAt, Vector3f up)
    {
        for (ReflectionRenderTarget rrt : reflectionRenderTargets)
        {
            rrt.updateCamera(eye, lookAt, up);
        }
    }

    private void updateCamera(Point3f eye, Point3f lookAt, Vector3f up)
    {
        Transform3D t3D = new Transform3D();
        t3D.lookAt(MathLibraryConversions.toXithPoint3f(eye), 
                   MathLibraryConversions.toXithPoint3f(lookAt),
                   MathLibraryConversions.toXithVector3f(up));
        Matrix4f view = t3D.getMatrix4f();
        Matrix4f m = new Matrix4f();
        m.setIdentity();
        // The matrix maps y to 2h - y, a mirror about the plane y = h; with h = 5, y = 7 becomes
        // 3. It is multiplied on the left of the lookAt matrix, so the mirror acts on that
        // matrix's output.
        m.m11(-1.0f);
        m.m13(2 * reflectionHeight);
        m.mul(view);
        t3D.set(m);
        passConfig.setViewTransform(t3D);
    }

    private class ReflectionRenderCallback extends RenderCallbackAdapter
    {
        /**
         * Holds the four clip plane coefficients and is reused on every pass instead of allocating
         * a new buffer.
         */
        DoubleBuffer planeBuffer = BufferUtil.newDoubleBuffer(4);

        /**
         * Each callback takes the ControlView3D write lock and releases it in a finally block, so
         * scene state is changed only under that lock even if a step throws.
         */
        public void beforeRenderPassIsProcessed(RenderPass passID)
        {
            try
            {
                ControlView3D.getWriteLock();

                // Turn off all of the objects in the reflection list so they
                // do not get rendered into the reflection scene.
                for (Iterator<Shape3D> i = reflectingShapes.iterator(); i.hasNext();)
                {
                    Shape3D shape = i.next();
                    shape.setVisible(false);
                }
                cv3d.getSceneGraphShaderManager().setFloorVisibilityForReflection(false);
            }
            finally
            {
                ControlView3D.releaseWriteLock();
            }
        }

        public void afterRenderPassIsProcessed(RenderPass passID)
        {
            try
            {
                ControlView3D.getWriteLock();

                // Make sure objects are visible again
                for (Iterator<Shape3D> i = reflectingShapes.iterator(); i.hasNext();)
                {
                    Shape3D shape = i.next();
                    shape.setVisible(true);
                }
                cv3d.getSceneGraphShaderManager().setFloorVisibilityForReflection(true);
            }
            finally
            {
                ControlView3D.releaseWriteLock();
            }
        }

        public void afterRenderPassIsSetUp(RenderPass passID, OpenGLLayer oglLayer, Object gl)
        {
            try
            {
                ControlView3D.getWriteLock();

                // Surfaces above FLOOR_THRESHOLD use a fixed 60-unit reflection band; the floor
                // takes its band from the shader manager. The shader receives the plane height
                // twice, the top of the band and the maximum distance.
                float floorReflectionHeight = cv3d.getSceneGraphShaderManager().
                                                   getFloorReflectionHeight();
                if (reflectionHeight > FLOOR_THRESHOLD)
                {
                    // fixed reflection height for surfaces above the floor
                    floorReflectionHeight = 60.0f;
                }
                float maxReflectionDist = getMaxReflectionDist(reflectionHeight);
                cv3d.getSceneGraphShaderManager().
                        setReflectionParameters(reflectionHeight, reflectionHeight,
                                                reflectionHeight + floorReflectionHeight,
                                                maxReflectionDist);

                ((GL) gl).glFrontFace(GL.GL_CW);
                // Coefficients (0, -1, 0, h) keep points where h - y is not negative, i.e. y at or
                // below the plane, expressed in the modelview in effect when glClipPlane is
                // called; rewind makes OpenGL read from the first value.
                planeBuffer.clear();
                planeBuffer.put(0.0);
                planeBuffer.put(-1.0);
                planeBuffer.put(0.0);
                planeBuffer.put((double) reflectionHeight);
                planeBuffer.rewind();
                ((GL) gl).glEnable(GL.GL_CLIP_PLANE0);
                ((GL) gl).glClipPlane(GL.GL_CLIP_PLANE0, planeBuffer);
            }
            finally
            {
                ControlView3D.releaseWriteLock();
            }
        }

        public void afterRenderPassCompleted(RenderPass passID, OpenGLLayer oglLayer, Object gl)
        {
            try
            {
                ControlView3D.getWriteLock();

                // Undoes the reflection parameters set before the pass, so later passes render
                // without them.
                cv3d.getSceneGraphShaderManager().clearReflectionHeight();

                // A target whose shapes were cleared stops rendering here, which also makes it the
                // first choice for reuse in getExistingReflectionRenderTarget.
                if (reflectingShapes.size() == 0)
                {
                    setEnabled(false);
                }
                ((GL) gl).glFrontFace(GL.GL_CCW);
                ((GL) gl).glDisable(GL.GL_CLIP_PLANE0);
            }
            finally
            {
                ControlView3D.releaseWriteLock();
            }
        }
    }
}
