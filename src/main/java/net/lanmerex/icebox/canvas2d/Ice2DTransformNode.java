/*
 * A container node in the 2D canvas tree that carries its own local matrix and multiplies it onto
 * the parent's world matrix before painting its children, so every child is drawn in this node's
 * frame. Its main job is building that matrix for a cluster elevation. setElevationMatrix chains
 * the elevation entity's world matrix, a translation along the cluster plane, the elevation
 * adjustment matrices, a Z rotation that aligns the source drawing's panel normal with the cluster
 * normal, and the inverse of the drawing's elevation offset. The translation picks the leftmost or
 * rightmost referenced parent by world-space center x and may subtract that entity's custom center
 * offset. Image caching and child setup are delegated to the shared rootNode.
 */
package net.lanmerex.icebox.canvas2d;

import com.dalmedex.icebox.icecore.aspects.utilities.SpaceAspectUtilities;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icelib.main.ElevationClusterEntity;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.Ray;
import net.dalmedex.icecore.basemodule.interfaces.ClusterElevationPaintable;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Selectable;

public class Ice2DTransformNode extends Ice2DNode implements Ice2DContainer
{
    /**
     * Local transform, identity until set. setMatrix stores the caller's object itself, so later
     * changes to that object change this node's transform.
     */
    private Matrix4f matrix = new Matrix4f();
    /**
     * Side selector fixed at construction. Value 1 makes the translation use the drawing's end
     * point and the rightmost contributor; any other value uses the start point and the leftmost
     * contributor.
     */
    private int sideA;
    private boolean flip;
    TransformableEntity entity;

    private static final long serialVersionUID = -8853829535379230399L;

    public Ice2DTransformNode(String name, int side, boolean flip, TransformableEntity entity)
    {
        super(name);
        matrix.setIdentity();
        this.sideA = side;
        this.flip = flip;
        this.entity = entity;
    }

    protected void paintChildren(Graphics2D g, Transform3D t3d, Matrix4f parentMatrix, byte visibility)
    {
        // Copies parentMatrix so the parent's matrix is left untouched; the product parent × local
        // applies the local matrix to child coordinates first.
        Matrix4f newWorldMat = new Matrix4f(parentMatrix);
        newWorldMat.mul(matrix);
        super.paintChildren(g, t3d, newWorldMat, visibility);
    }

    public Matrix4f getMatrix()
    {
        return matrix;
    }

    public void setMatrix( Matrix4f newMatrix )
    {
        matrix = newMatrix;
    }

    /**
     * Builds the matrix that places the source drawing in the cluster elevation:
     * translated along the cluster plane and rotated to match the direction from
     * start to end point in the source drawing.
     * 
     * @param elevationEntity
     * @param sourceDrawing
     */
    public void setElevationMatrix( ElevationClusterEntity elevationEntity, EntityObject sourceDrawing )
    {

        Matrix4f rotMatrix = calculateClusterElevationRotaionMatrix(sourceDrawing, elevationEntity);

        Matrix4f translateMatrix = calculateClusterMatrixTranslation(sourceDrawing, elevationEntity);

        Matrix4f inverseElevationOffsetMatrix = new Matrix4f(sourceDrawing.getElevationOffsetMatrix());
        inverseElevationOffsetMatrix.invert();

        // Resetting to identity makes each call rebuild the matrix instead of compounding earlier
        // results. Each mul post-multiplies, so points get the inverse elevation offset first,
        // then the rotation, the adjustments, the translation and finally the elevation world
        // matrix.
        matrix.setIdentity();
        matrix.mul(elevationEntity.getEntWorldSpaceMatrix());
        matrix.mul(translateMatrix);
        for (Matrix4f elevationAdjMatrix : elevationEntity.getElevationAdjustmentMatrixes())
        {
            matrix.mul(elevationAdjMatrix);
        }
        matrix.mul(rotMatrix);
        matrix.mul(inverseElevationOffsetMatrix);

    }

    public Matrix4f calculateClusterElevationRotaionMatrix( EntityObject sourceDrawing,
            ElevationClusterEntity entity )
    {
        Matrix4f rotMatrix = new Matrix4f();
        rotMatrix.setIdentity();

        Point3f clusterPlaneEnd = entity.getClusterPlaneEnd();
        Point3f clusterPlaneStart = entity.getClusterPlaneStart();
        Point3f clusterPoint = entity.getClusterPoint();

        // 2D cross product of (end − start) and (clusterPoint − start): positive when clusterPoint
        // lies left of start→end in XY, negative to the right, zero on the line. Example: start
        // (0,0), end (1,0), point (0,1) gives 1·1 − 0·0 = 1.
        float sign = (clusterPlaneEnd.x - clusterPlaneStart.x) * (clusterPoint.y - clusterPlaneStart.y) - (clusterPlaneEnd.y - clusterPlaneStart.y)
                * (clusterPoint.x - clusterPlaneStart.x);

        Vector3f clusterNormal = null;
        // Swapping the argument order flips the computed normal so it follows the side
        // clusterPoint is on; a zero sign takes the else branch.
        if (sign > 0)
        {
            clusterNormal = MathUtilities.calculateNormalFromPoints(clusterPlaneStart, clusterPlaneEnd);
            clusterNormal.normalize();
        }
        else
        {
            clusterNormal = MathUtilities.calculateNormalFromPoints(clusterPlaneEnd, clusterPlaneStart);
            clusterNormal.normalize();
        }

        Vector3f panelNormal = null;

        // Drawings that are not ClusterElevationPaintable keep an identity rotation.
        if (sourceDrawing instanceof ClusterElevationPaintable)
        {
            ClusterElevationPaintable sidedSourcedrawing = (ClusterElevationPaintable) sourceDrawing;
            Point3f oldSideA = sidedSourcedrawing.getStartPoint3fForClusterElevation( entity);
            Point3f oldSideB = sidedSourcedrawing.getEndPoint3fForClusterElevation( entity);

            panelNormal = MathUtilities.calculateNormalFromPoints(oldSideB, oldSideA);
            panelNormal.normalize();
            panelNormal.negate();
            // The angle is the normalized difference between the negated panel normal's rotation
            // and the cluster normal's rotation, with each operand and the result passed through
            // normalizeRotation.
            rotMatrix.rotZ(MathUtilities.normalizeRotation(MathUtilities.normalizeRotation(MathUtilities.calculateRotation(new Point3f(), new Point3f(
                    panelNormal))) - MathUtilities.normalizeRotation(MathUtilities.calculateRotation(new Point3f(), new Point3f(
                    clusterNormal)))));
        }
        return rotMatrix;
    }

    public Matrix4f calculateClusterMatrixTranslation( EntityObject sourceDrawing,
            ElevationClusterEntity entity )
    {
        Matrix4f translateMatrix = new Matrix4f();
        translateMatrix.setIdentity();

        Point3f clusterPlaneEnd = entity.getClusterPlaneEnd();
        Point3f clusterPlaneStart = entity.getClusterPlaneStart();
        Point3f clusterPoint = entity.getClusterPoint();

        // Drawings that are not ClusterElevationPaintable get an identity translation.
        if (sourceDrawing instanceof ClusterElevationPaintable)
        {
            ClusterElevationPaintable sidedSourcedrawing = (ClusterElevationPaintable) sourceDrawing;
            Point3f oldSideA = sidedSourcedrawing.getStartPoint3fForClusterElevation( entity);
            Point3f oldSideB = sidedSourcedrawing.getEndPoint3fForClusterElevation( entity);

            // Projects the drawing's end point (side 1) or start point (other sides) onto the
            // cluster plane line.
            Point3f projectedPointA = MathUtilities.calculatePointNormalProjection2D(clusterPlaneStart, clusterPlaneEnd,
                    sideA == 1 ? oldSideB : oldSideA);
            Point3f clusterMidpoint = MathUtilities.calculateMidpoint(clusterPlaneStart, clusterPlaneEnd);

            Vector3f pointOnPlaneNormal = new Vector3f(projectedPointA.x - clusterMidpoint.x, projectedPointA.y - clusterMidpoint.y,
                    projectedPointA.z - clusterMidpoint.z);
            Vector3f clusterStartPointNormal = new Vector3f(clusterPlaneStart.x - clusterMidpoint.x, clusterPlaneStart.y - clusterMidpoint.y,
                    clusterPlaneStart.z - clusterMidpoint.z);
            pointOnPlaneNormal.normalize();
            clusterStartPointNormal.normalize();

            // Both vectors are unit length, so a positive dot means the projected point lies on
            // the plane start's half of the line and a negative dot means the end's half.
            float dotProduct = pointOnPlaneNormal.dot(clusterStartPointNormal);

            float sign = (clusterPlaneEnd.x - clusterPlaneStart.x) * (clusterPoint.y - clusterPlaneStart.y) - (clusterPlaneEnd.y - clusterPlaneStart.y)
                    * (clusterPoint.x - clusterPlaneStart.x);

            // The translation is along x only, and its size is the projected point's distance from
            // the plane midpoint.
            Vector3f translateVector = new Vector3f(projectedPointA.distance(MathUtilities.calculateMidpoint( clusterPlaneStart, clusterPlaneEnd)), 0, 0);

            // Negated when the point is on the start half with clusterPoint to the left, or on the
            // end half with clusterPoint to the right. A zero dot or sign keeps it positive.
            // Example: start (0,0), end (10,0), projection (2,0), clusterPoint (0,1) gives dot 1
            // and sign 10, so x becomes −3.
            if ((dotProduct > 0 && sign > 0) || (dotProduct < 0 && sign < 0)) translateVector.negate();
            IceEntity operationalEntity = null;
            // For side 1, x grows by the length of the drawing's span projected in 3D onto the
            // plane line, and the rightmost contributor is used.
            if(sideA == 1){
                Point3f oldStartProjA = MathUtilities.calculatePointNormalProjection3D( clusterPlaneStart, clusterPlaneEnd, oldSideA);
                Point3f oldStartProjB = MathUtilities.calculatePointNormalProjection3D( clusterPlaneStart, clusterPlaneEnd, oldSideB);
                float oldDist = oldStartProjA.distance(oldStartProjB);
                translateVector = new Vector3f( translateVector.x + oldDist,0,0);
                operationalEntity= getMostExtremeEntity(getElevationOffsetContributors(),false);
            }
            else
            {
                operationalEntity = getMostExtremeEntity(getElevationOffsetContributors(),true);
            }
            
            // Modifies translateVector in place before it becomes the matrix translation.
            applyClusterElevationOffset(translateVector,operationalEntity,sideA);
            
            
            translateMatrix.setTranslation(translateVector);
        }
        return translateMatrix;
    }

    /**
     * @param entities
     * @param min true for the entity with the smallest center x, false for the largest
     * @return
     */
    private IceEntity getMostExtremeEntity( List<IceEntity> entities, boolean min )
    {
        // Null or empty input returns null. Because the first entry's x equals the starting
        // currentX, it always qualifies, so a non-empty list yields an entity. The <= and >=
        // comparisons let a later entry with an equal x win.
        IceEntity entity = null;
        if(entities!= null && entities.size()>0){
            double currentX = SpaceAspectUtilities.getCenterPointOfSpace(SpaceAspectUtilities.getWorldSpace(entities.get(0))).x;
            for (IceEntity pl : entities)
            {
                double pointx =  SpaceAspectUtilities.getCenterPointOfSpace(SpaceAspectUtilities.getWorldSpace(pl)).x;
                
                if(min){
                    if(pointx<=currentX){
                        entity = pl;
                        currentX = pointx;
                    }
                }
                else
                {
                    if(pointx>=currentX){
                        entity = pl;
                        currentX = pointx;
                    }
                }
            }
        }
        return entity;
    }

    private List<IceEntity> getElevationOffsetContributors()
    {
        // Empty unless the entity is an ElevationClusterEntity; getReferencedParents is returned
        // as is, and a null result is handled by getMostExtremeEntity.
        List<IceEntity> entites = new ArrayList<IceEntity>();
        if(entity != null && entity instanceof ElevationClusterEntity){
            entites = ((ElevationClusterEntity)entity).getReferencedParents();
        }
        return entites;
    }

    private void applyClusterElevationOffset( Vector3f vecToModify, IceEntity primary, int side )
    {
     
        // Only TransformableEntity contributors with the custom center flag change the vector;
        // otherwise it is left as it was.
        if(primary != null && primary instanceof TransformableEntity){
            TransformableEntity primaryEnt = (TransformableEntity)primary;
            if (primaryEnt.shouldUseCustomGeometricCenterPointForElevation())
            {
                applyClusterPaintingOffsets( vecToModify, primaryEnt,side);
            }
        }
        

    }

    private void applyClusterPaintingOffsets( Vector3f vecToModify, TransformableEntity entity, int side )
    {
        if (entity.shouldUseCustomGeometricCenterPointForElevation())
        {
            // Subtracts the side-specific center offset from x, e.g. x −3 with offset 2 becomes
            // −5.
            vecToModify.x -= entity.getGeometricCenterXOffsetForElevation( side);
           
        }
    }

    protected void paint(Graphics2D graphics, Transform3D transform, Matrix4f worldSpaceMatrix, byte cumulativeStyleFlags) 
    {
        super.paint(graphics, transform, worldSpaceMatrix, cumulativeStyleFlags);
    }


    @Override
    public void add( Ice2DNode node )
    {
        // The root is set before adding so the child shares the root's image cache.
        node.setRootNode(rootNode);
        super.add(node);
    }

    @Override
    public void addBufferedImage( String id, Image image )
    {
        rootNode.addBufferedImage(id,image);

    }

    @Override
    public void addBufferedImage( String id, Image image, float scale )
    {
        rootNode.addBufferedImage( id,image,scale);
    }

    @Override
    public BufferedImage getBufferedImage( String id )
    {
        return rootNode.getBufferedImage( id);
    }

    @Override
    public BufferedImage getBufferedImage( String id, float scale )
    {
        return rootNode.getBufferedImage( id,scale);
    }

    @Override
    public boolean containsNode( Ice2DNode node )
    {
        // Checks only direct children.
        return children.contains( node);
    }

    @Override
    public int getSide()
    {
        return sideA;
    }

    @Override
    public boolean isShowFrameMode()
    {
        // Frame mode is always reported on; setShowFrameMode, setSide and both lock methods do
        // nothing.
        return true;
    }

    @Override
    public void lockWriteLock()
    {
     

    }

    @Override
    public void removeNode( Ice2DNode node )
    {
        super.remove( node);
    }

    @Override
    public void setShowFrameMode( boolean flag )
    {
     

    }

    @Override
    public void setSide( int side )
    {
     
    }

    @Override
    public boolean showSideLabel()
    {
      
        return false;
    }

    @Override
    public void unlockWriteLock()
    {
       

    }

    public String toString()
    {
        return super.toString()+  "Ice2DTranformNode";
    }

    @Override
    public Selectable pick( Ray ray, Point3f focalPoint )
    {
        Selectable viewer = null;

        // Returns the first non-null pick in child order, or null when no child hits or there are
        // no children.
        for (Iterator thisIter = getChildren(); thisIter.hasNext();)
        {
            Ice2DNode node = (Ice2DNode) thisIter.next();

            viewer = node.pick(ray, focalPoint);
            if (viewer != null)
            {
                break;
            }
        }

        return viewer;
    }
    
    public Matrix4f getRootMatrix()
    {
        // Returns the same object as getMatrix, not a copy.
        return getMatrix();
    }


}
