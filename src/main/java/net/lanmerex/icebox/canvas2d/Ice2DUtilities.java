/*
 * Draws lines, bounding boxes, arrows, squares and text on a Graphics2D by mapping each point
 * through a caller-supplied Matrix4f, and builds the matrices that place an entity on the canvas.
 * Each drawing method saves the stroke, colour or font it changes and restores it before
 * returning. The matrix helpers change the matrix passed in and also return that same object.
 * getGVTMatrix chains them in a fixed order: pseudo translate, CAD world space, pseudo rotate, CAD
 * block transform, insertion transform, then snap. The scratch matrices TEMP_MATRIX and
 * TEMP_TRANSFORM are shared by all callers and are only used inside blocks synchronized on them.
 */
package net.lanmerex.icebox.canvas2d;

import com.dalmedex.icebox.icecore.aspects.IceNamedDataProvisoryAspect;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.SingularMatrixException;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

import net.lanmerex.icelib.main.BoundingCube;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.TransformAttribute;
import net.lanmerex.icelib.main.snapping.SnapTransformData;
import net.lanmerex.icelib.utils.IceGVTObject;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icebox.custom.CustomizableEntity;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Paintable;

public class Ice2DUtilities
{
    /**
     * Shared scratch matrix; every use is inside synchronized(TEMP_MATRIX). Where TEMP_TRANSFORM
     * is also needed, it is locked second, and both such places use the same order.
     */
    private static final Matrix4f TEMP_MATRIX = new Matrix4f();
    private static final Transform3D TEMP_TRANSFORM = new Transform3D();

    /**
     * Each endpoint is mapped through worldSpace and then cast to int, which truncates toward zero
     * (3.9 becomes 3, -0.5 becomes 0). The previous colour and stroke are restored afterwards.
     */
    public static void drawLine(Graphics2D g2d, Matrix4f worldSpace, Point3f loc1, Point3f loc2, Color lineColor,final int lineWidth)
    {
        // Matrix4f.transform(Point3f) overwrites its argument, so copies keep the caller's points
        // unchanged.
        Point3f point1 = new Point3f(loc1);
        Point3f point2 = new Point3f(loc2);

        Stroke prevLine = g2d.getStroke();
        Color prevColor = g2d.getColor();
        g2d.setColor(lineColor);
        worldSpace.transform(point1);
        worldSpace.transform(point2);
        g2d.setStroke(new BasicStroke(lineWidth));
        g2d.drawLine((int) point1.x, (int) point1.y, (int) point2.x, (int) point2.y);

        g2d.setColor(prevColor);
        g2d.setStroke(prevLine);
    }
    /**
     * Draws the twelve edges as two closed loops (corners 0-3 and 4-7) plus four joining edges
     * 4-2, 5-3, 6-0 and 7-1. This pairing depends on the corner order returned by getCubeCorners,
     * which must hold at least eight points. Each edge goes through drawLine, so graphics state is
     * saved and restored once per edge.
     */
    public static void drawBoundingCube(Graphics2D g2d, Matrix4f worldSpace, BoundingCube boundingCube, Color lineColor,final int lineWidth)
    {
        Point3f corners[] = boundingCube.getCubeCorners();

        Point3f p0 = corners[0];
        Point3f p1 = corners[1];
        Point3f p2 = corners[2];
        Point3f p3 = corners[3];
        Point3f p4 = corners[4];
        Point3f p5 = corners[5];
        Point3f p6 = corners[6];
        Point3f p7 = corners[7];

        drawLine(g2d, worldSpace, p0, p1, lineColor,lineWidth);
        drawLine(g2d, worldSpace, p1, p2, lineColor,lineWidth);
        drawLine(g2d, worldSpace, p2, p3, lineColor,lineWidth);
        drawLine(g2d, worldSpace, p3, p0, lineColor,lineWidth);
        drawLine(g2d, worldSpace, p4, p5, lineColor,lineWidth);
        drawLine(g2d, worldSpace, p5, p6, lineColor,lineWidth);
        drawLine(g2d, worldSpace, p6, p7, lineColor,lineWidth);
        drawLine(g2d, worldSpace, p7, p4, lineColor,lineWidth);
        drawLine(g2d, worldSpace, p4, p2, lineColor,lineWidth);
        drawLine(g2d, worldSpace, p5, p3, lineColor,lineWidth);
        drawLine(g2d, worldSpace, p6, p0, lineColor,lineWidth);
        drawLine(g2d, worldSpace, p7, p1, lineColor,lineWidth);
    }
    public static void drawArrow(Graphics2D g2d, Matrix4f worldSpace,
            Point3f point,float angle,float length,
            Color arrowColor)
    {
        // Uses a default stroke width of 2.0.
        drawArrow(g2d, worldSpace, point, angle, length, arrowColor, 2.0f);
    }
    /**
     * Builds the arrow in untransformed space: a shaft of the given length from point along angle,
     * and two head strokes of length/3 starting at the tip, at angle+135° and angle+225°. For
     * example, angle 0 and length 30 give a tip at distance 30 with two 10-unit strokes angled
     * back toward the shaft.
     */
    public static void drawArrow(Graphics2D g2d, Matrix4f worldSpace,
            Point3f point,float angle,float length,
            Color arrowColor,float lineWidth)
    {
        Color prevColor = g2d.getColor();
        Stroke prevLine = g2d.getStroke();
        g2d.setStroke(new BasicStroke(lineWidth));

        Point3f pointClone = new Point3f(point);
        Point3f p0 = pointClone;
        Point3f p1 = MathUtilities.calculateNextPoint(angle, length, pointClone);
        // Both head points are computed from the untransformed tip p1. That is why every transform
        // call comes after this step; transforming p1 earlier would place the head in a different
        // space from the shaft's geometry.
        Point3f p2 = MathUtilities.calculateNextPoint((angle+(float)Math.toRadians(135)), (length/3), p1);
        Point3f p3 = MathUtilities.calculateNextPoint((angle+(float)Math.toRadians(225)), (length/3), p1);
        worldSpace.transform(p0);
        worldSpace.transform(p1);
        worldSpace.transform(p2);
        worldSpace.transform(p3);

        g2d.setColor(arrowColor);
        g2d.drawLine((int) p0.x, (int) p0.y, (int) p1.x, (int) p1.y);
        g2d.drawLine((int) p1.x, (int) p1.y, (int) p2.x, (int) p2.y);
        g2d.drawLine((int) p1.x, (int) p1.y, (int) p3.x, (int) p3.y);

        g2d.setColor(prevColor);
        g2d.setStroke(prevLine);
    }
    /**
     * The given point is used as the centre, with corners offset by ±size on x and y, so each side
     * is 2*size. For example, (10,10) with size 2 spans (8,8) to (12,12). The stroke is fixed at
     * 2.0.
     */
    public static void drawSquare(Graphics2D g2d, Matrix4f worldSpace, Point3f pointTopLeft, float size, Color borderColor)
    {
        Color prevColor = g2d.getColor();
        Stroke prevLine = g2d.getStroke();
        g2d.setStroke(new BasicStroke(2.0f));

        Point3f p0 = new Point3f(pointTopLeft.x - size, pointTopLeft.y - size, pointTopLeft.z);
        Point3f p1 = new Point3f(pointTopLeft.x - size, pointTopLeft.y + size, pointTopLeft.z);
        Point3f p2 = new Point3f(pointTopLeft.x + size, pointTopLeft.y - size, pointTopLeft.z);
        Point3f p3 = new Point3f(pointTopLeft.x + size, pointTopLeft.y + size, pointTopLeft.z);
        worldSpace.transform(p0);
        worldSpace.transform(p1);
        worldSpace.transform(p2);
        worldSpace.transform(p3);

        g2d.setColor(borderColor);
        // Visits the corners in the order p0, p1, p3, p2 so the four lines trace the outline
        // without crossing.
        g2d.drawLine((int) p0.x, (int) p0.y, (int) p1.x, (int) p1.y);
        g2d.drawLine((int) p1.x, (int) p1.y, (int) p3.x, (int) p3.y);
        g2d.drawLine((int) p3.x, (int) p3.y, (int) p2.x, (int) p2.y);
        g2d.drawLine((int) p2.x, (int) p2.y, (int) p0.x, (int) p0.y);

        g2d.setColor(prevColor);
        g2d.setStroke(prevLine);
    }
    /**
     * Only the text position is mapped through worldSpace. The font stays 12-point Arial whatever
     * scale the matrix carries.
     */
    public static void drawString(Graphics2D g2d, Matrix4f worldSpace, String message, float x, float y, float z, Color textColor)
    {
        Color prevColor = g2d.getColor();
        g2d.setColor(textColor);
        Font prevFont = g2d.getFont();
        g2d.setFont(new Font("Arial",Font.PLAIN,12));

        Point3f p0 = new Point3f(x, y, z);
        worldSpace.transform(p0);

        // Concatenating with "" turns a null message into the text "null", so
        // Graphics2D.drawString never receives a null string.
        g2d.drawString(message + "", p0.x, p0.y);
        g2d.setFont(prevFont);
        g2d.setColor(prevColor);
    }
    /**
     * Uses the same arrow geometry as drawArrow but applies no matrix, returning it in the
     * caller's coordinates. Each segment is appended with connect=false, so every line starts its
     * own subpath and the shape is never closed or filled between segments.
     */
    public static Shape createArrowShape(Point3f startPoint,float angle,float length)
    {
        GeneralPath arrowPath = new GeneralPath();

        Point3f pointClone = new Point3f(startPoint);
        Point3f p0 = pointClone;
        Point3f p1 = MathUtilities.calculateNextPoint(angle, length, pointClone);
        Point3f p2 = MathUtilities.calculateNextPoint((angle+(float)Math.toRadians(135)), (length/3), p1);
        Point3f p3 = MathUtilities.calculateNextPoint((angle+(float)Math.toRadians(225)), (length/3), p1);

        Line2D mainLine = new Line2D.Float(p0.x,p0.y,p1.x,p1.y);
        Line2D headLine1 = new Line2D.Float(p1.x,p1.y,p2.x,p2.y);
        Line2D headline2 = new Line2D.Float(p1.x,p1.y,p3.x,p3.y);

        arrowPath.append(mainLine, false);
        arrowPath.append(headLine1, false);
        arrowPath.append(headline2, false);

        return arrowPath;
    }
    /**
     * Post-multiplies, so the custom 2D transform acts on the entity's local coordinates before
     * the existing worldSpace. A non-customizable or uncustomized entity leaves the matrix
     * untouched.
     */
    public static void applyCustomTransform(Matrix4f worldSpace,Paintable entity)
    {
        if(entity instanceof CustomizableEntity)
        {
            final CustomizableEntity customizableEntity = (CustomizableEntity)entity;
            if(customizableEntity.isCustomized())
            {
                worldSpace.mul(customizableEntity.getCustomProperties().get2DTransform());
            }
        }
    }
    /**
     * Takes snap data from the entity itself first and falls back to its snap parent. It
     * pre-multiplies a shift, then a rotation about a pivot, so both act outside the existing
     * transform. With no snap data, or a null snap point, worldSpace is returned unchanged.
     */
    public static Matrix4f applySnapTransform(Matrix4f worldSpace,Paintable entity)
    {
        SnapTransformData snapTransformData = null;
        TransformableEntity snapParent = entity.getSnapParent();
        if(entity instanceof TransformableEntity)
        {
            snapTransformData = ((TransformableEntity)entity).getSnapTrans();
        }
        if(snapTransformData == null && snapParent != null)
        {
            snapTransformData = snapParent.getSnapTrans();
        }
        if(snapTransformData != null)
        {
            // If a SingularMatrixException is thrown, it is printed and worldSpace is returned
            // with whichever steps had already been applied.
            try
            {
                synchronized(TEMP_MATRIX)
                {
                    Point3f basePoint = snapTransformData.getSnapPoint();
                    if(basePoint != null)
                    {
                        TEMP_MATRIX.setIdentity();
                        // Pre-multiplying puts the snap shift in the outer (already transformed)
                        // space. For example, a shift of (5,0) moves the drawn result five units
                        // along x regardless of the entity's own rotation.
                        TEMP_MATRIX.setTranslation(new Vector3f(snapTransformData.getSnapShiftX(),snapTransformData.getSnapShiftY(),0));
                        TEMP_MATRIX.mul(worldSpace);
                        worldSpace.set(TEMP_MATRIX);

                        if(snapTransformData.getBestSnapperEnt() != null)
                        {
                            // With a best snapper, the pivot base point becomes the entity's world
                            // base point minus that snapper's world midpoint.
                            final Point3f parentBP = snapTransformData.getBestSnapperEnt().getWorldMidPoint3f();
                            basePoint = MathUtilities.getPoint3fSubtract(entity.getBasePointWorldSpace(), parentBP);
                        }

                        TEMP_MATRIX.setIdentity();
                        // This reads the translation column after the shift has been applied, so v
                        // = basePoint − current translation.
                        final Vector3f translationVector = new Vector3f(basePoint.x - worldSpace.m03, basePoint.y - worldSpace.m13, basePoint.z - worldSpace.m23);
                        TEMP_MATRIX.setTranslation(translationVector);
                        TEMP_MATRIX.mul(worldSpace);
                        worldSpace.set(TEMP_MATRIX);

                        // Together with the translations before and after, this forms
                        // T(−v)·Rz·T(v)·W. The rotation's fixed point is therefore −v, the current
                        // translation minus basePoint, rather than the origin.
                        TEMP_MATRIX.setIdentity();
                        TEMP_MATRIX.rotZ(snapTransformData.getSnapRotation());
                        TEMP_MATRIX.mul(worldSpace);
                        worldSpace.set(TEMP_MATRIX);

                        TEMP_MATRIX.setIdentity();
                        // Negates v in place to build the inverse translation that closes the
                        // pivot sandwich.
                        translationVector.x = -translationVector.x;
                        translationVector.y = -translationVector.y;
                        translationVector.z = -translationVector.z;
                        TEMP_MATRIX.setTranslation(translationVector);
                        TEMP_MATRIX.mul(worldSpace);
                        worldSpace.set(TEMP_MATRIX);
                    }
                }
            }catch(SingularMatrixException e)
            {
                e.printStackTrace();
            }
        }
        return worldSpace;
    }
    /**
     * Produces T(ip)·W·Rz·S. The insertion point is pre-multiplied, so it acts outermost, while
     * the block rotation and scale are post-multiplied and so act on local coordinates first. Each
     * part is skipped when its getter returns null.
     */
    public static Matrix4f applyCADTransform(Matrix4f worldSpace, Paintable paintable)
    {
        synchronized(TEMP_MATRIX)
        {
            final Point3f insertionPoint = paintable.getInsertionPoint();
            if(insertionPoint != null)
            {
                // Because iPointCAD is a Vector3f, Matrix4f.transform applies only the 3×3
                // rotation/scale part of the entity matrix to it, not its translation.
                Vector3f iPointCAD = new Vector3f(insertionPoint);
                paintable.getEntWorldSpaceMatrix().transform(iPointCAD);
                TEMP_MATRIX.setIdentity();
                TEMP_MATRIX.setTranslation(iPointCAD);
                TEMP_MATRIX.mul(worldSpace);
                worldSpace.set(TEMP_MATRIX);
            }
            final Point3f blockRotation = paintable.getBlockRotation();
            if(blockRotation != null)
            {
                TEMP_MATRIX.setIdentity();
                // The Z-axis rotation angle is read from the y component of blockRotation.
                TEMP_MATRIX.rotZ(blockRotation.y);
                worldSpace.mul(TEMP_MATRIX);
            }
            final Point3f blockScale = paintable.getBlockScale();
            if(blockScale != null)
            {
                synchronized(TEMP_TRANSFORM)
                {
                    TEMP_TRANSFORM.setIdentity();
                    TEMP_MATRIX.setIdentity();
                    // Transform3D.setScale(Vector3d) allows a different scale per axis. The result
                    // is copied into TEMP_MATRIX so it can be multiplied with a Matrix4f.
                    TEMP_TRANSFORM.setScale(new Vector3d(blockScale));
                    TEMP_TRANSFORM.get(TEMP_MATRIX);
                    worldSpace.mul(TEMP_MATRIX);
                }
            }
        }
        return worldSpace;
    }
    /**
     * Builds W·T(base)·Rz(rotation)·S(scale): local points are scaled first, then rotated, then
     * moved to the asset's world base point. When isRoot is true the matrix is reset to identity
     * first; otherwise the asset's transform is appended to whatever parent transform worldSpace
     * already holds.
     */
    public static Matrix4f getCADWorldSpaceMatrix(Matrix4f worldSpace,boolean isRoot,Paintable asset)
    {
        synchronized(TEMP_MATRIX)
        {
            if(isRoot)
            {
                worldSpace.setIdentity();
            }
            TEMP_MATRIX.setIdentity();
            TEMP_MATRIX.setTranslation(new Vector3f(asset.getBasePointWorldSpace()));
            worldSpace.mul(TEMP_MATRIX);

            TEMP_MATRIX.setIdentity();
            TEMP_MATRIX.rotZ(asset.getCadWorldRotation());
            worldSpace.mul(TEMP_MATRIX);

            synchronized(TEMP_TRANSFORM)
            {
                TEMP_TRANSFORM.setIdentity();
                TEMP_MATRIX.setIdentity();
                TEMP_TRANSFORM.setScale(asset.getWorldScaleVector());
                TEMP_TRANSFORM.get(TEMP_MATRIX);
                worldSpace.mul(TEMP_MATRIX);
            }
        }

        return worldSpace;
    }
    /**
     * Lets the container apply its pseudo translation to entityMatrix, using the shared scratch
     * matrix under its lock. It does nothing when the container reports no pseudo translation.
     */
    private static void applyPseudoTransform(Matrix4f entityMatrix,TransformContainer getChild)
    {
        if(getChild.hasPseudoTranslate())
        {
            synchronized(TEMP_MATRIX)
            {
                getChild.pseudoTranslate(entityMatrix,TEMP_MATRIX);
            }
        }
    }
    /**
     * Same pattern as applyPseudoTransform, for the container's pseudo rotation.
     */
    private static void applyPseudoRotate(Matrix4f entityMatrix,TransformContainer getChild)
    {
        if(getChild.hasPseudoRotate())
        {
            synchronized(TEMP_MATRIX)
            {
                getChild.pseudoRotate(entityMatrix,TEMP_MATRIX);
            }
        }
    }
    /**
     * A null entityMatrix is replaced by a new one. Any incoming contents are always discarded by
     * the identity reset below. A non-catalog object whose container has no defaults comes back as
     * identity.
     */
    public static Matrix4f getGVTMatrix(IceGVTObject theObject,Paintable asset,Matrix4f entityMatrix,TransformContainer container)
    {       
        if(entityMatrix == null)
        {
            entityMatrix = new Matrix4f();
        }
        entityMatrix.setIdentity();
        if(theObject.isCatalogGVT())
        {
            // The order matters because each step is a multiplication. The pseudo steps sit
            // between the CAD stages, the insertion transform is post-multiplied innermost, and
            // snap runs last so that its pre-multiplication acts on the complete matrix.
            applyPseudoTransform(entityMatrix, container);
            getCADWorldSpaceMatrix(entityMatrix, false, asset);
            applyPseudoRotate(entityMatrix, container);
            applyCADTransform(entityMatrix, asset);
            entityMatrix.mul(theObject.getInsertionTransform());
            applySnapTransform(entityMatrix, asset);
        }
        else
        {
            if(container.hasDefaults())
            {
                // getDefaultSVGMatrix returns the same object it was given, so this assignment
                // keeps the caller's matrix instance.
                entityMatrix = getDefaultSVGMatrix(theObject, asset, entityMatrix,container);
            }
        }
        return entityMatrix;
    }
    /**
     * Does not reset entityMatrix. It appends the container's default world space and default
     * transform, with pseudo steps between them, then the insertion transform, and finally snap in
     * the outer space.
     */
    public static Matrix4f getDefaultSVGMatrix(IceGVTObject theObject,Paintable asset,Matrix4f entityMatrix,TransformContainer getChild)
    {
        applyPseudoTransform(entityMatrix, getChild);
        entityMatrix.mul(getChild.getDefaultWorldSpace());
        applyPseudoRotate(entityMatrix, getChild);
        entityMatrix.mul(getChild.getDefaultTransform());
        entityMatrix.mul(theObject.getInsertionTransform());
        applySnapTransform(entityMatrix, asset);
        return entityMatrix;
    }
    /**
     * Post-multiplies entityMatrix by a child matrix built from the attribute's named point,
     * position, named parent rotation, own rotation, named scale and asset scale. A non-null
     * attribute must be a TransformAttribute, or the cast throws ClassCastException. A null
     * attribute instead yields identity, translated to the asset's "SVGIP" named point when one
     * exists.
     */
    @SuppressWarnings("deprecation")
    public static void calculateTransformFromAttribute(Matrix4f entityMatrix, boolean isPlan2D, Attribute attribute, boolean reset,Paintable asset)
    {
        Matrix4f childWorldSpace = new Matrix4f();
        childWorldSpace.setIdentity();

        Matrix4f tempMatrixIdentity = new Matrix4f();
        tempMatrixIdentity.setIdentity();

        Matrix4f text = new Matrix4f();
        text.setIdentity();

        if (attribute != null)
        {
            TransformAttribute tAttribute = (TransformAttribute)attribute;
            String namePtLocation = tAttribute.getNamedPosition();

            Point3f namedLoc = null;
            if(namePtLocation != null)
            {
                namedLoc = asset.getNamedPointLocal(namePtLocation);
            }

            //Translation correction
            if(namedLoc == null)
            {
                // A missing or unresolved named point contributes a zero translation.
                namedLoc = new Point3f(0,0,0);
            }
            Vector3f vectorTest = new Vector3f(namedLoc.x,namedLoc.y,namedLoc.z);
            Transform3D animatedTransform3D = new Transform3D();
            animatedTransform3D.setTranslation(vectorTest);
            Matrix4f animatedMatrix = new Matrix4f();
            animatedTransform3D.get(animatedMatrix);

            Vector3f tempVector = getAttributePosition(attribute,asset);
            Transform3D tempTransform = new Transform3D();
            tempTransform.setTranslation(tempVector);
            Matrix4f tempMatrix = new Matrix4f();
            tempTransform.get(tempMatrix);

            //Named parent correction
            String nameRotLocation = ((TransformAttribute)attribute).getNamedRotation();
            Vector3f namedRotLoc = null;
            if(nameRotLocation != null)
            {
                namedRotLoc = asset.getNamedRotationLocal(nameRotLocation);
            }
            // A missing named rotation contributes no rotation.
            if(namedRotLoc == null)
            {
                namedRotLoc = new Vector3f(0,0,0);
            }

            Transform3D t3dParentXRot = new Transform3D();
            Transform3D t3dParentZRot = new Transform3D();
            Transform3D t3dParentYRot = new Transform3D();
            // X uses the x angle in both modes. In plan mode the y and z angles are swapped, so
            // rotY takes z and rotZ takes y. The product Rx·Ry·Rz applies the Z rotation to points
            // first.
            t3dParentXRot.rotX(isPlan2D?namedRotLoc.x:namedRotLoc.x);
            t3dParentYRot.rotY(isPlan2D?namedRotLoc.z:namedRotLoc.y);
            t3dParentZRot.rotZ(isPlan2D?namedRotLoc.y:namedRotLoc.z);
            t3dParentXRot.mul(t3dParentYRot);
            t3dParentXRot.mul(t3dParentZRot);

            Matrix4f parentOrientationMatrix = new Matrix4f();
            t3dParentXRot.get(parentOrientationMatrix);

            //Orientation correction
            Vector3f orientationVector = ((TransformAttribute)attribute).getRotation();

            Transform3D t3dOrientXRot = new Transform3D();
            Transform3D t3dOrientZRot = new Transform3D();
            Transform3D t3dOrientYRot = new Transform3D();
            t3dOrientXRot.rotX(isPlan2D?orientationVector.x:orientationVector.x);
            t3dOrientYRot.rotY(isPlan2D?orientationVector.z:orientationVector.y);
            t3dOrientZRot.rotZ(isPlan2D?orientationVector.y:orientationVector.z);
            t3dOrientXRot.mul(t3dOrientYRot);
            t3dOrientXRot.mul(t3dOrientZRot);

            Matrix4f orientationMatrix = new Matrix4f();
            t3dOrientXRot.get(orientationMatrix);

            //Scale correction
            Transform3D transform3DScale = new Transform3D();
            // The named scale falls back to (1,1,1), so an absent name leaves scale unchanged.
            transform3DScale.setScale(getNamedScaleFromAttribute((TransformAttribute)attribute,asset));
            Matrix4f orientationMatrixScale = new Matrix4f();
            transform3DScale.get(orientationMatrixScale);

            Transform3D transform3DScale2 = new Transform3D();
            transform3DScale2.setScale(getAssetScaleFromAttribute((TransformAttribute)attribute));
            Matrix4f orientationMatrixScale2 = new Matrix4f();
            transform3DScale2.get(orientationMatrixScale2);

            // The plan order is T(named)·T(pos)·Rparent·Rorient·Snamed·Sasset: points are scaled,
            // then rotated, then translated. The CAD order places T(pos) last (innermost), so the
            // position is itself scaled and rotated, with the named scale applied between the two
            // rotations.
            if(isPlan2D)
            {
                childWorldSpace.mul(animatedMatrix);
                childWorldSpace.mul(tempMatrix);
                childWorldSpace.mul(parentOrientationMatrix);
                childWorldSpace.mul(orientationMatrix);
                childWorldSpace.mul(orientationMatrixScale);
                childWorldSpace.mul(orientationMatrixScale2);
            }
            else // Meaning this is for CAD2D
            {
                childWorldSpace.mul(animatedMatrix);
                childWorldSpace.mul(parentOrientationMatrix);
                childWorldSpace.mul(orientationMatrixScale);
                childWorldSpace.mul(orientationMatrix);
                childWorldSpace.mul(orientationMatrixScale2);
                childWorldSpace.mul(tempMatrix);
            }

            //Reset the entityMatrix if requested
            if(reset)
            {
                // Without reset, the child transform is composed onto the caller's existing parent
                // matrix.
                entityMatrix.setIdentity();
            }

            //Child transform relative to parent
            text.set(childWorldSpace);
            // Post-multiplying makes the child transform act in the parent's local space.
            entityMatrix.mul(text);
        }
        else
        {
            entityMatrix.setIdentity();
            Point3f namedLoc = asset.getNamedPointLocal("SVGIP");
            if (namedLoc != null)
            {
                entityMatrix.setTranslation(new Vector3f(namedLoc));
            }
        }
    }
    /**
     * Falls back to unit scale (1,1,1) when the attribute names no scale or the asset has none
     * under that name. The result is widened to Vector3d for Transform3D.setScale.
     */
    public static Vector3d getNamedScaleFromAttribute(TransformAttribute attribute,Paintable asset)
    {
        final String namedScale = attribute.getNamedScale();
        Vector3f namedScaleVector = null;
        if (namedScale != null)
        {
            namedScaleVector = asset.getNamedScaleLocal(namedScale);
        }
        if (namedScaleVector == null)
        {
            namedScaleVector = new Vector3f(1, 1, 1);
        }

        Vector3d vector3f = new Vector3d();
        vector3f.x = namedScaleVector.x;
        vector3f.y = namedScaleVector.y;
        vector3f.z = namedScaleVector.z;

        return vector3f;
    }
    /**
     * Same fallback rules, but the named scale is looked up through the entity's
     * IceNamedDataProvisoryAspect. If the entity has no such aspect, unit scale is used.
     */
    public static Vector3d getNamedScaleFromAttributeGeneral(TransformAttribute attribute,IceEntity ent)
    {
        final String namedScale = attribute.getNamedScale();
        Vector3f namedScaleVector = null;
        if(namedScale != null)
        {
            IceNamedDataProvisoryAspect data = ent.findAspect(IceNamedDataProvisoryAspect.class);
            if(data != null)
            {
                namedScaleVector = data.getNamedScale(namedScale);
            }
        }
        if(namedScaleVector == null)
        {
            namedScaleVector = new Vector3f(1, 1, 1);
        }

        Vector3d vector3f = new Vector3d();
        vector3f.x = namedScaleVector.x;
        vector3f.y = namedScaleVector.y;
        vector3f.z = namedScaleVector.z;

        return vector3f;
    }
    /**
     * Copies the attribute's scale into a Vector3d for Transform3D.setScale.
     */
    public static Vector3d getAssetScaleFromAttribute(TransformAttribute attribute)
    {
        Vector3f assetScale = new Vector3f(attribute.getScale());
        Vector3d vector3f = new Vector3d();
        vector3f.x = assetScale.x;
        vector3f.y = assetScale.y;
        vector3f.z = assetScale.z;

        return vector3f;
    }
    /**
     * The SVG base point is added only when the key is "SVG_Transform", the asset asks for
     * normalisation, and a catalog part exists. For example, position (5,0,0) with base point
     * (2,3,0) gives (7,3,0). In all other cases the attribute's raw position is returned as is,
     * and the zero default below does not carry over.
     */
    public static Vector3f getAttributePosition(Attribute attribute,Paintable asset)
    {
        Vector3f transformPosition = null;
        if("SVG_Transform".equals(attribute.getKey()) && asset.normalizeSVGPositionToMatchCAD())
        {
            transformPosition = ((TransformAttribute)attribute).getPosition();
            // In the normalising case, a null position counts as zero, so the result is just the
            // base point.
            if(transformPosition == null)
            {
                transformPosition = new Vector3f();
            }

            if(asset.getCurrentOption().getCatalogPart() != null)
            {
                asset.getCurrentOption().getCatalogPart().getIcePlanGVTObject();
                Point3f svgBasePoint = asset.getCurrentOption().getCatalogPart().getSVGBasePoint();
                return new Vector3f(transformPosition.x + svgBasePoint.x,transformPosition.y + svgBasePoint.y,transformPosition.z + svgBasePoint.z);
            }
        }
        return ((TransformAttribute)attribute).getPosition();
    }

    // Snaps to the nearest grid line on each axis when within 15% of the grid spacing; otherwise returns the origin
    public static Point3f getClosestGridPoint(Point3f currentPoint)
    {
        // With a grid spacing of 0, the float remainder is NaN, every comparison below is false,
        // and the origin is returned.
        float gridSpaceSnap = Render2D.gridSpace;
        Point3f closestGridPoint = new Point3f();

        // Java's float % keeps the sign of the dividend, so remX is negative for negative x.
        float remX = currentPoint.x%gridSpaceSnap;
        float remY = currentPoint.y%gridSpaceSnap;
        float absX = Math.abs(remX);
        float absY = Math.abs(remY);
        float offsetX = Float.MAX_VALUE;
        float offsetY = Float.MAX_VALUE;
        final float SNAPPINESS = 0.15f;

        if(absX < SNAPPINESS*gridSpaceSnap)
        {
            offsetX = (currentPoint.x-remX);
        }
        else if((absX > gridSpaceSnap-SNAPPINESS*gridSpaceSnap) && absX < gridSpaceSnap)
        {
            // Rounds away from zero to the next grid line. remX/absX is ±1 and picks the
            // direction. With a spacing of 10, x = 18.7 gives 18.7−8.7+10 = 20, and x = −18.7
            // gives −18.7+8.7−10 = −20.
            offsetX = (currentPoint.x-remX+(gridSpaceSnap*remX/absX));
        }

        if(absY < SNAPPINESS*gridSpaceSnap)
        {
            offsetY = (currentPoint.y-remY);
        }
        else if((absY > gridSpaceSnap-SNAPPINESS*gridSpaceSnap) && absY < gridSpaceSnap)
        {
            offsetY = (currentPoint.y-remY+(gridSpaceSnap*remY/absY));
        }
        // Both axes must fall within the snap band; if only one does, the origin is returned. z is
        // always 0.
        if(offsetX < Float.MAX_VALUE && offsetY < Float.MAX_VALUE)
        {
            closestGridPoint.set(offsetX, offsetY, 0.0f);
        }

        return closestGridPoint;
    }
}
