/*
 * Describes entities drawn in both the 2D container and the 3D scene graph, extending Selectable
 * with transform queries, ray and cube containment tests, visibility and size culling, and layer
 * names. It also covers world-space shape, scale, insertion and base points, block rotation and
 * scale, named local points, rotations and scales, a snap parent, and shader and lighting setup
 * for individual Shape3D nodes.
 */
package net.dalmedex.icecore.basemodule.interfaces.lightweight;

import java.awt.Shape;
import java.awt.geom.Rectangle2D;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icelib.ext3d.IceBranchGroup;
import net.lanmerex.icelib.main.BoundingCube;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.utilities.Ray;

import org.xith3d.scenegraph.GLSLContext;
import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.Shape3D;

/**
 * IceCore implementation of shared hooks for drawing in both 2D and 3D
 */
public interface Paintable extends Selectable {
    /**
     * Names the coordinate spaces that getTransformMatrix can be asked for, from SVG and ASE
     * through elevation, world, CAD world and plan.
     */
    public enum PaintingTransform {
        svg, ase, elevation, worldSpace, cadWorldSpace, gvtPlan
    }
    
    public Matrix4f getEntWorldSpaceMatrix();
    public Matrix4f getTransformMatrix( PaintingTransform transform );
    public boolean contains(Ray ray);
    public boolean contains(BoundingCube bcube);
    public boolean isInView( Rectangle2D.Float bounds );
    /**
     * Takes a Java 3D Transform3D, while draw3D works with Xith3D groups, so the two scene-graph
     * libraries meet in this interface.
     */
    public boolean isTooSmall( Transform3D currentTransform );
    public String getLayerName();

    @Deprecated
    public String getDefaultLayerName();
    public void draw3D(Group rootNode,int layer);
    public void draw2D(int layer,Ice2DContainer parent,SolutionSetting sol);
    public void destroy3D();
    public void destroy2D();    
    
    public boolean cubeContains3D(Ray inWorldSpace);
    public IceBranchGroup getIceBranch();
    public boolean is3DInteractive();
    
    public Shape getWorldBoundingShape();
    public Vector3d getWorldScaleVector();
    public Point3f getBasePointWorldSpace();
    public Point3f getInsertionPoint();
    public Point3f getBlockRotation();
    public Point3f getBlockScale();
    public float getCadWorldRotation();
    public TransformableEntity getSnapParent();
    public Point3f getNamedPointLocal(String name);
    public Vector3f getNamedRotationLocal(String name);
    public Vector3f getNamedScaleLocal(String name);
    public boolean normalizeSVGPositionToMatchCAD();

    public OptionObject getCurrentOption();

    /**
     * Called per Shape3D, so an implementation can set up shaders and lighting separately for each
     * shape it draws.
     */
    public GLSLContext createShaderProgramContext(Shape3D shape3D);

    public void prepareShapeForLighting(Shape3D shape3D);

    public boolean allowEmptyIceBranch();
}
