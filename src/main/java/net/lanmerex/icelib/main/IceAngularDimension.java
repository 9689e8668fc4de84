package net.lanmerex.icelib.main;

import java.util.ArrayList;

import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;

import net.lanmerex.icebox.canvas2d.Ice2DAngularDimensionNode;
import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icecad.cadtree.ICadDimAlignedNode;
import net.lanmerex.icecad.cadtree.ICadTreeNode;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.Ray;

/**
 * A dimension that shows the angle between two lines, given by point1/point2
 * and point3/point4.
 */
public class IceAngularDimension implements IceDimensionInterface {
    /**
     * The point that is to be dimensioned by this object
     */
    private Point3f extLine1Point1;

    /**
     * The point that is to be dimensioned by this object
     */
    private Point3f extLine1Point2;

    /**
     * The point that is to be dimensioned by this object
     */
    private Point3f extLine2Point1;

    /**
     * The point that is to be dimensioned by this object
     */
    private Point3f extLine2Point2;

    /**
     * The point that is to be dimensioned by this object
     */
    private Point3f point1;

    /**
     * The point that is to be dimensioned by this object
     */
    private Point3f point2;

    /**
     * The point that is to be dimensioned by this object
     */
    private Point3f point3;

    /**
     * The point that is to be dimensioned by this object
     */
    private Point3f point4;

    /**
     * The final point used for the clicked points
     */
    private Point3f clickedPoint;

    /**
     * The placement of the first dimension from the position point for the
     * final point
     */
    private Point3f extLine1Point;

    /**
     * The placement of the first dimension from the position point for the
     * lower point
     */
    private Point3f extLine2Point;

    /**
     * The measured angle
     */
    private float dimension;

    /**
     * The dimension layer name
     */
    private String layerName = "Dimension";

    /**
     * The root node of the dimension
     */
    private Ice2DAngularDimensionNode dimensionRootNode;

    /**
     * The entity that the dimension is for
     */
    private TransformableEntity entity;

    /**
     * The offset for position from where the rotation should start
     */
    private float rotationOffset = (float) Math.PI / 2.0f;

    /**
     * If you should modify the dimensions shape points for an elevation change
     */
    private boolean modifyDimPoints = true;

    /**
     * If the dimension text should be rotated for the view
     */
    private boolean fixTextRotation = false;

    /**
     * The CAD node for the dimension
     */
    private ICadDimAlignedNode dimNode = null;

    /**
     * if the node can be selected
     */
    private boolean isNodeSelectable = true;

    /**
     * Constructor
     * 
     * @param entity
     *            The entity that the dimension is for
     * @param point1
     *            The point this dimension is for
     * @param point2
     *            The point this dimension is for
     * @param point3
     *            The point this dimension is for
     * @param point4
     *            The point this dimension is for
     * @param clickedPoint
     *            The point that was clicked
     */
    public IceAngularDimension(TransformableEntity entity,
            Point3f point1,
            Point3f point2,
            Point3f point3,
            Point3f point4,
            Point3f clickedPoint) {
        // The Point3f objects are kept by reference, not copied, so transformPoints changes the
        // caller's points too.
        this.point1 = point1;
        this.point2 = point2;
        this.point3 = point3;
        this.point4 = point4;
        this.clickedPoint = clickedPoint;
        this.entity = entity;

        // The angle is computed only here. The point setters do not recompute it, so after
        // changing points call setDimension to keep the label in step.
        dimension = MathUtilities.calculateAngleForAngularDimensions(
                point1,
                point2,
                point3,
                point4);
    }

    /**
     * @see net.lanmerex.icelib.main.IceDimensionInterface#draw2D(int,
     *      net.lanmerex.icebox.canvas2d.Ice2DContainer, net.lanmerex.icelib.main.SolutionSetting, javax.vecmath.Matrix4f)
     */
    @Override
    public void draw2D(int mode, Ice2DContainer node2D, SolutionSetting setting,
            Matrix4f worldMatrix) {
        // Requires a non-null entity. The font size falls back to 4 when the entity has no
        // solution.
        Solution solution = entity.getSolution();
        float fontSize = 4;
        if (solution != null) {
            fontSize = solution.getTagFontSize();
        }

        // The first draw builds the node. Later draws push the current points, text and font into
        // the same node and rebuild its shapes.
        if (dimensionRootNode == null) {
            dimensionRootNode = new Ice2DAngularDimensionNode(
                    layerName,
                    this,
                    worldMatrix,
                    point1,
                    point2,
                    point3,
                    point4,
                    clickedPoint,
                    (Float.toString(dimension)) + "\u00B0",
                    fontSize);
            // Applies a selectable state set by setNodeSelectable before the node existed.
            dimensionRootNode.setSelectable(isNodeSelectable);
        } else {
            dimensionRootNode.setMatrix(worldMatrix);
            dimensionRootNode.setPoint1(point1);
            dimensionRootNode.setPoint2(point2);
            dimensionRootNode.setPoint3(point3);
            dimensionRootNode.setPoint4(point4);
            dimensionRootNode.setFinalClickPoint(clickedPoint);
            // The label is Float.toString of the stored angle plus a degree sign, e.g. 45.0f gives
            // "45.0°".
            dimensionRootNode.setDimText(Float.toString(dimension) + "\u00B0");
            dimensionRootNode.setFontSize(fontSize);
            calculateDimensionShapes();
        }
        // Adds only when the node has no parent, so repeated draws do not add it twice, and a node
        // cut by cutFromTree2D is added back.
        if (dimensionRootNode.getParent() == null) node2D.add(dimensionRootNode);
    }

    /**
     * @see net.lanmerex.icelib.main.IceDimensionInterface#drawCad(net.lanmerex.icecad.cadtree.ICadTreeNode,
     *      int, EntityObject)
     */
    @Override
    public void drawCad(ICadTreeNode rootNode, int mode,
            EntityObject entity) {
    }

    /**
     * This method will update the dimension root node's draw shapes for the 2d
     * drawing
     */
    public void calculateDimensionShapes() {
        if (dimensionRootNode != null)
            dimensionRootNode.calculateDimensionShapes(
                    point1,
                    point2,
                    point3,
                    point4,
                    clickedPoint);
    }

    /**
     * This method will transform the dimension points
     * 
     * @param drawable
     *            The entity whose inverted world space is applied
     * @param wallScale
     *            The scale to apply
     */
    public void transformPoints(TransformableEntity drawable,
            float wallScale) {
        // Cloned because invert() works in place and would otherwise invert the drawable's own
        // world matrix.
        Matrix4f invertedOriginal = (Matrix4f) drawable.getEntWorldSpaceMatrix()
                .clone();
        invertedOriginal.invert();
        Matrix4f copiedWallWorldSpaceMatrix = new Matrix4f();
        copiedWallWorldSpaceMatrix.setIdentity();
        // The product is scale * inverse(drawable world) * entity world. A point is first taken to
        // world space by the entity, then into the drawable's space, then scaled.
        copiedWallWorldSpaceMatrix.setScale(wallScale);
        copiedWallWorldSpaceMatrix.mul(invertedOriginal);
        copiedWallWorldSpaceMatrix.mul(this.entity.getEntWorldSpaceMatrix());
        // Points are changed in place and the stored angle is not recomputed.
        copiedWallWorldSpaceMatrix.transform(point1);
        copiedWallWorldSpaceMatrix.transform(point2);
        copiedWallWorldSpaceMatrix.transform(point3);
        copiedWallWorldSpaceMatrix.transform(point4);
        copiedWallWorldSpaceMatrix.transform(clickedPoint);
    }

    /**
     * This method will return true if the node's shape contains the point
     * passed in
     * 
     * @param pointRay
     *            The ray to check
     * @return true if the node's shape contains the point passed in
     */
    public boolean shapeContains(Ray pointRay) {
        // The root node only exists between draw2D and destroy2D, and this throws outside that
        // window.
        return dimensionRootNode.shapeContains(pointRay);
    }

    /**
     * Destroys the 2d and CAD parts of this dimension.
     */
    @Override
    public void destroy() {
        destroy2D();
        destroyCad();
    }

    /**
     * Destroy this dimension from the 2d drawing
     */
    @Override
    public void destroy2D() {
        // Must remove from the parent before dropping the reference, or the node could no longer
        // be reached to remove it.
        cutFromTree2D();
        destroy2DAsset();
    }

    public void destroy2DAsset() {
        // Only drops the reference and leaves any node still in the tree. Use destroy2D when the
        // node may be attached.
        dimensionRootNode = null;
    }

    /**
     * This method will remove the dimension from the tree
     */
    public void cutFromTree2D() {
        if (dimensionRootNode != null) {
            dimensionRootNode.removeFromParent();
        } // end if
    }

    /**
     * @return Returns the clickedPoint.
     */
    public Point3f getClickedPoint() {
        return clickedPoint;
    }

    /**
     * @param clickedPoint
     *            The clickedPoint to set.
     */
    public void setClickedPoint(Point3f clickedPoint) {
        this.clickedPoint = clickedPoint;
    }

    /**
     * @return Returns the extLine1Point1.
     */
    public Point3f getExtLine1Point1() {
        return extLine1Point1;
    }

    /**
     * @param extLine1Point1
     *            The extLine1Point1 to set.
     */
    public void setExtLine1Point1(Point3f extLine1Point1) {
        this.extLine1Point1 = extLine1Point1;
    }

    /**
     * @return Returns the extLine1Point2.
     */
    public Point3f getExtLine1Point2() {
        return extLine1Point2;
    }

    /**
     * @param extLine1Point2
     *            The extLine1Point2 to set.
     */
    public void setExtLine1Point2(Point3f extLine1Point2) {
        this.extLine1Point2 = extLine1Point2;
    }

    /**
     * @return Returns the extLine2Point1.
     */
    public Point3f getExtLine2Point1() {
        return extLine2Point1;
    }

    /**
     * @param extLine2Point1
     *            The extLine2Point1 to set.
     */
    public void setExtLine2Point1(Point3f extLine2Point1) {
        this.extLine2Point1 = extLine2Point1;
    }

    /**
     * @return Returns the extLine2Point2.
     */
    public Point3f getExtLine2Point2() {
        return extLine2Point2;
    }

    /**
     * @param extLine2Point2
     *            The extLine2Point2 to set.
     */
    public void setExtLine2Point2(Point3f extLine2Point2) {
        this.extLine2Point2 = extLine2Point2;
    }

    /**
     * @param point1
     *            The point1 to set.
     */
    public void setPoint1(Point3f point1) {
        this.point1 = point1;
    }

    /**
     * @return Returns the point1.
     */
    public Point3f getPoint1() {
        return point1;
    }

    /**
     * @param point2
     *            The point2 to set.
     */
    public void setPoint2(Point3f point2) {
        this.point2 = point2;
    }

    /**
     * @return Returns the point2.
     */
    public Point3f getPoint2() {
        return point2;
    }

    /**
     * @param point3
     *            The point3 to set.
     */
    public void setPoint3(Point3f point3) {
        this.point3 = point3;
    }

    /**
     * @return Returns the point3.
     */
    public Point3f getPoint3() {
        return point3;
    }

    /**
     * @param point4
     *            The point4 to set.
     */
    public void setPoint4(Point3f point4) {
        this.point4 = point4;
    }

    /**
     * @return Returns the point4.
     */
    public Point3f getPoint4() {
        return point4;
    }

    /**
     * @return Returns the dimension.
     */
    @Override
    public float getDimension() {
        return dimension;
    }

    /**
     * @param dimension
     *            The dimension to set.
     */
    public void setDimension(float dimension) {
        this.dimension = dimension;
    }

    /**
     * @return Returns the dimensionRootNode.
     */
    @Override
    public Ice2DAngularDimensionNode getDimensionRootNode() {
        return dimensionRootNode;
    }

    /**
     * @param dimensionRootNode
     *            The dimensionRootNode to set.
     */
    public void setDimensionRootNode(
            Ice2DAngularDimensionNode dimensionRootNode) {
        this.dimensionRootNode = dimensionRootNode;
    }

    /**
     * @return Returns the entity.
     */
    @Override
    public TransformableEntity getEntity() {
        return entity;
    }

    /**
     * @param entity
     *            The entity to set.
     */
    public void setEntity(TransformableEntity entity) {
        this.entity = entity;
    }

    /**
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    @Override
    public int compareTo(IceDimensionInterface dim) {
        // by default the class being compared is greater in value
        int result = -1;

        // Angles that isSameFloat treats as equal within 0.0001 compare as 0. If neither later
        // test holds, as with NaN, the result stays -1.
        if (MathUtilities.isSameFloat(getDimension(),
                dim.getDimension(),
                0.0001f)) {
            // the class being compared is the same as this class
            result = 0;
        } // end if
        else if (getDimension() > dim.getDimension()) {
            // the class being compared is smaller than this class
            result = 1;
        } // end if
        else if (getDimension() < dim.getDimension()) {
            // the class being compared is greater than this class
            result = -1;
        } // end else if
        return result;
    }

    /**
     * Describes the dimension and its points.
     */
    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("IceAngularDimension: ");
        buffer.append(" dimension: " + dimension);
        buffer.append(" ExtLine1Point1: " + extLine1Point1);
        buffer.append(" ExtLine1Point2: " + extLine1Point2);
        buffer.append(" ExtLine2Point1: " + extLine2Point1);
        buffer.append(" ExtLine2Point2: " + extLine2Point2);
        buffer.append(" clickedPoint: " + clickedPoint);
        return buffer.toString();
    }

    /**
     * This method will set whether the dimension node can be selected
     * 
     * @param isSelectable
     *            should the dimension be selectable?
     */
    @Override
    public void setNodeSelectable(boolean isSelectable) {
        if (dimensionRootNode != null) {
            // set the selectable state
            dimensionRootNode.setSelectable(isSelectable);
        }
        // The flag is kept even without a node so that draw2D applies it when the node is created.
        isNodeSelectable = isSelectable;
    }

    /**
     * This method will transform all of the points in this object to the new
     * space.
     * 
     * @param inverseOfResultingSpace
     *            The new space to move all the points to
     */
    public void transformPointsToThisSpace(Matrix4f inverseOfResultingSpace) {
        // A clone is passed so that convertSpaces never receives the caller's matrix.
        Matrix4f transformationSpace = (Matrix4f) inverseOfResultingSpace
                .clone();
        // Each field is replaced by what convertSpaces returns, unlike transformPoints which
        // mutates the existing objects.
        extLine1Point1 = MathUtilities.convertSpaces(
                extLine1Point1,
                transformationSpace);
        extLine1Point2 = MathUtilities.convertSpaces(
                extLine1Point2,
                transformationSpace);
        extLine2Point1 = MathUtilities.convertSpaces(
                extLine2Point1,
                transformationSpace);
        extLine2Point2 = MathUtilities.convertSpaces(
                extLine2Point2,
                transformationSpace);

        clickedPoint = MathUtilities.convertSpaces(
                clickedPoint,
                transformationSpace);

        point1 = MathUtilities.convertSpaces(point1, transformationSpace);
        point2 = MathUtilities.convertSpaces(point2, transformationSpace);
        point3 = MathUtilities.convertSpaces(point3, transformationSpace);
        point4 = MathUtilities.convertSpaces(point4, transformationSpace);
    }

	/**
	 * @see net.lanmerex.icelib.main.IceDimensionInterface#setLayerName(java.lang.String)
	 */
	@Override
	public void setLayerName(String layerName) {
		this.layerName = layerName;
	}

	/**
	 * @return Returns the rotationOffset.
	 */
	@Override
	public float getRotationOffset() {
		return rotationOffset;
	}

	/**
	 * @param rotationOffset The rotationOffset to set.
	 */
	public void setRotationOffset(float rotationOffset) {
		this.rotationOffset = rotationOffset;
	}

	/**
	 * @return Returns the modifyDimPoints.
	 */
	@Override
	public boolean isModifyDimPoints() {
		return modifyDimPoints;
	}

	/**
	 * @param modifyDimPoints The modifyDimPoints to set.
	 */
	public void setModifyDimPoints(boolean modifyDimPoints) {
		this.modifyDimPoints = modifyDimPoints;
	}
	
	@Override
	public boolean isFixTextRotation() {
		return fixTextRotation;
	}
	
	public void setFixTextRotation(boolean fixTextRotation) {
		this.fixTextRotation = fixTextRotation;
	}

	/**
	 * @see net.lanmerex.icelib.main.IceDimensionInterface#set2DVisible(boolean)
	 */
	@Override
	public void set2DVisible(boolean visible) {
		if (dimensionRootNode != null) {
			dimensionRootNode.setVisible(visible);
		}
	}

	/**
	 * @see net.lanmerex.icelib.main.IceDimensionInterface#setPaintSelected(boolean)
	 */
	@Override
	public void setPaintSelected(boolean paintSelected) {
		if (dimensionRootNode != null) {
			dimensionRootNode.setPaintSelected(paintSelected);
		}
	}


	public void drawCad(ICadTreeNode rootNode, int mode, DetailEntity entity) {
	}

	public void destroyCad() {
		if (dimNode != null) {
			// 1 schedules the node for destruction
			dimNode.setScheduledAction(1);
			// Cleared after scheduling so a second call does nothing.
			dimNode = null;
		}
		
	}
	
	public void finalDestroyCad() {
	}
	
	/**
	 * Returns the first aligned-dimension child, in list order, whose getIceDim() is null, or null
	 * if there is none. The local dimNode hides the field, which this method does not set.
	 */
	public ICadDimAlignedNode findAvailableDimNode(ICadTreeNode rootNode) {
		ArrayList children = rootNode.getChildren();
		for (int i = 0; i < children.size(); i++) {
			ICadTreeNode childNode = (ICadTreeNode)children.get(i);
			if (childNode instanceof ICadDimAlignedNode) {
				ICadDimAlignedNode dimNode = (ICadDimAlignedNode)childNode;
				if (dimNode.getIceDim() == null) {
					return dimNode;
				}
			}
		}
		return null;
	}
	public ICadDimAlignedNode getCadNode() {
		return dimNode;
	}

	@Override
	public void doModifyDimPointsForElevation(float elevation, float ceilingHeight) {
		// Angular dimensions do not change with elevation.
	}

}
