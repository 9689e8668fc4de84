/*
 * A lightweight placeable entity that splits its state across helper objects. Its option comes
 * from the type, its attributes from that option's attribute list, and its size from the
 * XDimension, YDimension and ZDimension attributes. The space handler holds the world matrix used
 * for drawing, picking and the selection box. draw3D loads a model named by attributes through the
 * asset cache and passes it to Painter3D, draw2D draws one transformed diagonal line, and
 * selection updates local state, the controller's solution and a yellow bounding-cube outline.
 */
package net.dalmedex.icecore.basemodule;

import java.awt.Color;
import java.awt.Shape;
import java.io.File;
import java.util.Collection;

import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.ice3dviewer.Ice3DBoundingCube;
import net.lanmerex.icelib.ext3d.IceBranchGroup;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.TransformAttribute;
import net.lanmerex.utilities.Ray;
import net.dalmedex.icebox.utilities.AssetCache;
import net.dalmedex.icecore.basemodule.util.AttributeHandler;
import net.dalmedex.icecore.basemodule.util.DimensionHandler;
import net.dalmedex.icecore.basemodule.util.LinePainter2D;
import net.dalmedex.icecore.basemodule.util.OptionHandler;
import net.dalmedex.icecore.basemodule.util.Painter3D;
import net.dalmedex.icecore.basemodule.util.SelectionHandler;
import net.dalmedex.icecore.basemodule.util.SpaceHandler;

import org.openmali.vecmath2.Colorf;
import org.xith3d.scenegraph.GLSLContext;
import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.Shape3D;

public class LightWeight3dDrawable extends AbstractLightWeightEntity {

	private final OptionHandler optionHandler;
	private final SpaceHandler spaceHandler;
	private final AttributeHandler attributeHandler;
	private final DimensionHandler dimensionHandler;
	private final Painter3D painter3D;
	private final SelectionHandler selectionHandler;
	private final LinePainter2D linePainter2D;
	
	/**
	 * Source of the Solution. It may be null, and then selection changes stay local.
	 */
	private LightWeightEntityController controller;
	
	public LightWeight3dDrawable(TypeObject type, Point3f defaultPosition, LightWeightEntityController controller) {
		super();
		
		// Built first because the attribute handler reads the current option's attribute list.
		optionHandler = new OptionHandler(type);
		
		spaceHandler = new SpaceHandler(defaultPosition);		
		
		attributeHandler = new AttributeHandler(optionHandler.getCurrentOption().getAttributeList());
		// Each size is read with 10 passed as the fallback value.
		float xDim = attributeHandler.getAttributeValueAsFloat("XDimension", 10);
		float yDim = attributeHandler.getAttributeValueAsFloat("YDimension", 10);
		float zDim = attributeHandler.getAttributeValueAsFloat("ZDimension", 10);		
		// Sizes are read once here, and nothing in this class passes later attribute changes on to
		// the dimension handler.
		dimensionHandler = new DimensionHandler(xDim, yDim, zDim);
		
		painter3D = new Painter3D();
				
		selectionHandler = new SelectionHandler();
		
		linePainter2D = new LinePainter2D();
			
		this.controller = controller;
	}
	
	@Override
	public void draw3D(Group ibg, int attr) {
		
		String modelPath = attributeHandler.getAttributeValueAsString("ASE_Path");
		String modelFile = attributeHandler.getAttributeValueAsString("ASE_File");
		
		TransformAttribute transformAttribute = attributeHandler.getTransformAttribute("ASE_Transform");
		
		Group baseContent = load3DModelFromFile(modelPath, modelFile);
				
		// The model is placed using both the entity's world matrix and the position, rotation and
		// scale from ASE_Transform.
		painter3D.draw3D(ibg, attr, baseContent, spaceHandler.getWorldSpaceMatrix(), transformAttribute.getPosition(), 
				transformAttribute.getRotation(), transformAttribute.getScale(), this);
		
		super.draw3D(ibg, attr);
	}
	
	@Override
	public void draw2D(int attr, Ice2DContainer container, SolutionSetting setting) {
				
		// A diagonal in local space from (-1,-1,0) to (1,1,0). transform moves both ends in place,
		// so a world matrix that translates by (5,0,0) gives (4,-1,0) to (6,1,0).
		Point3f startPoint = new Point3f(-1f, -1f, 0);
		Point3f endPoint = new Point3f(1f, 1f, 0);
		spaceHandler.getWorldSpaceMatrix().transform(startPoint);
		spaceHandler.getWorldSpaceMatrix().transform(endPoint);
		linePainter2D.draw2D(attr, container, setting, startPoint, endPoint, this);
	}
	
	@Override
	public void destroy3D() {
		painter3D.destroy3D();
		super.destroy3D();
	}
	
	@Override
	public void destroy2D() {
		linePainter2D.destroy2D();
		super.destroy2D();
	}
	
	@Override
	public void destroy() {
		// Calls both teardown paths directly instead of the base destroy, which does nothing.
		destroy3D();
		destroy2D();
	}

	@Override
	public boolean cubeContains3D(Ray ray) {
		// Cloned so that inverting does not change the matrix from the space handler. invert
		// throws SingularMatrixException for a matrix that cannot be inverted.
		Matrix4f inverse = (Matrix4f)spaceHandler.getWorldSpaceMatrix().clone();
		inverse.invert();
		// The ray is moved into local space so it can be tested against the untransformed bounding
		// cube.
		return dimensionHandler.getBoundingCube().intersect(ray.transform(inverse), false);
	}
	
	@Override
	public void setSelected(boolean selected) {
		// Uses the controller's solution, or null when there is no controller.
		setSelected(selected, getSolution());
	}

	@Override
	public void setSelected(boolean selected, Solution solution) {
		selectionHandler.setSelected(selected);
		
		if (selected) {
			if (solution != null) {
				solution.addSelectedEntity(this);
			}
			
			// This check stops repeated selections from drawing a second outline.
			if (painter3D.getSelectionGroup() == null) {
				painter3D.drawSelectionShape(spaceHandler.getWorldSpaceMatrix(), new Ice3DBoundingCube(dimensionHandler.getBoundingCube(), new Colorf(Color.YELLOW)));
			}
		} else {
			if (solution != null) {
				solution.removeSelectedEntity(this);
			}
						
			// Called on every deselect, whether or not an outline was drawn.
			painter3D.removeSelectionShape();
		}
	}
	
	private static Group load3DModelFromFile(String modelDir, String modelFile) {
		// File(parent, child) treats a null directory as no parent, so the file name alone is then
		// used as the path.
		return AssetCache.getAssetCache().leaseASE(new File(modelDir, modelFile));
	}
	
	@Override
	public boolean isSelected() {
		return selectionHandler.isSelected();
	}
	
	@Override
	public void validateAttributesForAttributeExplorer(Collection<Attribute> attributes) {
		attributes.addAll(optionHandler.getVisibleAttributes());
	}
	
	@Override
	public void applyAttributeChange(String attributeName, String attributeValue) {
		attributeHandler.setAttributeValue(attributeName, attributeValue);
	}
	
	@Override
	public void modifyCurrentOption() {
		// Writes the current attribute values back into the option.
		optionHandler.modifyCurrentOption(attributeHandler.getAttributeMap());
	}
	
   @Override
	public boolean touch(Ray ray) {
		return false;
	}

	@Override
	public String getToolTip(Point3f loc) {
		return "LightWeight FloorPost";
	}

	@Override
	public void addToPickedArray(Solution sol, Ray ray, Point3f point) {
		// Adds this entity whenever asked and ignores the ray and the point.
		sol.addPickEntity(this);		
	}

	@Override
	public void handleSelect(boolean changeSelection, boolean rightAltGraph, boolean leftAltGraph)
	{
		// With changeSelection the state toggles; otherwise the entity is selected. The alt-key
		// flags are not used.
		if (changeSelection){
			setSelected( !isSelected() ); 
		} else {
			setSelected( true );
		}
	}

	@Override
	public IceBranchGroup getIceBranch() {
		return painter3D.getIceBranchGroup();
	}
	
	@Override
	public Solution getSolution() {
		if (controller != null) {
			return controller.getSolution();
		} else {
			return null;
		}
	}

	@Override
	public Shape getWorldBoundingShape() {
		return null;
	}

	@Override
	public boolean canBeRotated() {
		return true;
	}

	@Override
	public Vector3d getWorldScaleVector() {
		return null;
	}

	@Override
	public Point3f getBasePointWorldSpace() {
		return null;
	}

	@Override
	public Point3f getInsertionPoint() {
		return null;
	}

	@Override
	public Point3f getBlockRotation() {
		return null;
	}

	@Override
	public Point3f getBlockScale() {
		return null;
	}

	@Override
	public float getCadWorldRotation() {
		return 0;
	}

	@Override
	public TransformableEntity getSnapParent() {
		return null;
	}

	@Override
	public Point3f getNamedPointLocal(String pointName) {
		return null;
	}

	@Override
	public Vector3f getNamedRotationLocal(String rotationName) {
		return null;
	}

	@Override
	public Vector3f getNamedScaleLocal(String scaleName) {
		return null;
	}

	@Override
	public boolean normalizeSVGPositionToMatchCAD() {
		return false;
	}

	@Override
	public OptionObject getCurrentOption() {
		return null;
	}
	
	@Override
	public void handleUnSelect(Solution solution) {
		// Uses the solution passed in, not the controller's, so the entity is removed from that
		// solution's selection.
		setSelected( false, solution );
	}

	@Override
	public GLSLContext createShaderProgramContext(Shape3D shape)
	{
		return null;
	}
	
	@Override
	public void prepareShapeForLighting( Shape3D shape ){}
	
}
