/*
 * A lightweight sub-component that draws only in the 2D plan and leaves all 3D work to its host.
 * draw2D picks either a vector-graphics node, taken from the current option or its catalog part,
 * or a node supplied by a subclass, and replaces the single cached node when the kind changes. Its
 * world matrix is the host's world matrix, then its location in parent space, then its own Z
 * rotation. calculate() rebuilds the SVG matrix from the "SVG_Transform" attribute. The 3D drawing
 * methods do nothing, ray and cube touch tests always report a hit, and the containment and view
 * tests report false.
 */
package net.dalmedex.icecore.basemodule.interfaces.lightweight;

import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.util.LinkedList;

import javax.media.j3d.Transform3D;
import javax.swing.JPopupMenu;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DLightGVTNode;
import net.lanmerex.icebox.canvas2d.Ice2DLightNode;
import net.lanmerex.icebox.canvas2d.Ice2DUtilities;
import net.lanmerex.icelib.ext3d.IceBranchGroup;
import net.lanmerex.icelib.main.BoundingCube;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.undo.iceobjects.Vector3dWithUndo;
import net.lanmerex.icelib.utils.IceGVTObject;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.Ray;

import org.xith3d.scenegraph.GLSLContext;
import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.Shape3D;

public class LightWeight2DPaintableComponent extends LightWeightSubComponent implements Paintable {
	/**
	 * The one cached 2D node, which is either an Ice2DLightGVTNode or a subclass node; it is null
	 * before the first draw and after destroy2D.
	 */
	private Ice2DLightNode ice2DNode;
	/**
	 * The three block getters return these instances themselves, so a caller that changes them
	 * changes this component's state.
	 */
	protected Point3f blockInsertionPoint = new Point3f();
	protected Point3f blockScale = new Point3f(1f,1f,1f);
	protected Point3f blockRotation = new Point3f();
	/**
	 * Updated in place by calculateAllAssetTransforms and returned as-is for
	 * PaintingTransform.svg.
	 */
	protected Matrix4f entitySVGPlanTransformMatrix = new Matrix4f();
	/**
	 * Angle about Z in radians, as Matrix4f.rotZ expects; it is applied last in
	 * getEntWorldSpaceMatrix.
	 */
	protected float rotation = 0f;
	public LightWeight2DPaintableComponent(OptionObject option, LightWeightSubComponentHost host){
		super(option, host);
		// Starting from identity keeps the SVG transform neutral until calculate() first runs.
		entitySVGPlanTransformMatrix.setIdentity();
	}

	@Override
	public void cutFromTree2D() {
		// Both detaches the node and forgets it, so the next draw builds a fresh one.
		if(ice2DNode != null){
			ice2DNode.removeFromParent();
			ice2DNode = null;
		}
	}
	@Override
	public void destroy2D() {
		cutFromTree2D();
		destroy2DAsset();
	}
	
	/**
	 * Only drops the reference; destroy2D calls it after the node has been detached.
	 */
	public void destroy2DAsset(){
		ice2DNode = null;
	}

	/**
	 * The option's own plan graphic wins and the catalog part's graphic is the fallback; returns
	 * null when there is no option or neither has a graphic.
	 */
	protected IceGVTObject getIcePlanGVTObject(){
		IceGVTObject svg = null;
		OptionObject opt = getCurrentOption();
		if(opt != null){
			svg = opt.getIcePlanGVTObject();
			if(svg == null && opt.getCatalogPart() != null){
				svg = opt.getCatalogPart().getIcePlanGVTObject();
			}
		}
		return svg;
	}
	
	@Override
	public void draw2D(int indent, Ice2DContainer container, SolutionSetting settings) {
		if(isDrawGVT()){
			drawGVT(container);
		}else{
			// A GVT node left over from GVT mode is destroyed so that the subclass node can take
			// its place.
			if(ice2DNode != null){
				if(ice2DNode instanceof Ice2DLightGVTNode){
					destroy2D();
				}
			}
			draw2DNode(container);
		}
	}
	/**
	 * The node is created lazily; the base getIce2DLightNode returns null, so nothing is drawn
	 * unless a subclass overrides it. The manipulation matrix is refreshed on every draw, and the
	 * node is added only when it has no parent, which avoids adding it twice.
	 */
	protected void draw2DNode(Ice2DContainer container){
		if(ice2DNode == null){
			ice2DNode = getIce2DLightNode();
		}
		if(ice2DNode != null){
			ice2DNode.setManipulationMatrix(getTransformMatrix(PaintingTransform.svg));
			if(ice2DNode.getParent() == null){
				container.add(ice2DNode);
			}
		}
	}
	protected Ice2DLightNode getIce2DLightNode(){
		return null; // OVERRIDE IN SUBCLASS
	}
	protected boolean isDrawGVT(){
		return true;
	}
	/**
	 * Three cases: an existing GVT node is reused, with its graphic swapped if it differs and
	 * re-added if the container lacks it; a non-GVT node is destroyed and replaced; with no
	 * graphic at all, any cached node is destroyed.
	 */
	protected void drawGVT(Ice2DContainer container){
		IceGVTObject svg = getIcePlanGVTObject(); 
		if(svg != null){
			if(ice2DNode != null && ice2DNode instanceof Ice2DLightGVTNode){
				Ice2DLightGVTNode lightGVT = (Ice2DLightGVTNode)ice2DNode;
				if(!lightGVT.getGVT().equals(svg)){
					lightGVT.setGVT(svg);
				}
				if(!container.containsNode(lightGVT)){
					container.add(lightGVT);
				}
				lightGVT.resetPseudoMatrices();
			}else{
				if(ice2DNode != null){
					destroy2D();
				}
				ice2DNode = new Ice2DLightGVTNode(svg, this, getLayerName());
				container.add(ice2DNode);
			}
		}else{
			if(ice2DNode != null){
				destroy2D();
			}
		}
	}
	
	@Override
	public String getLayerName(){
		OptionObject opt = getCurrentOption();
		String layerName = null;
		if(opt != null){
			layerName = opt.getAttributeValueAsString("LayerName");
		}
		if(layerName == null){
			layerName = "Undefined";
		}
		return layerName;
	}
	@Override
	public boolean touch(Ray r) {
		return true;
	}
	@Override
	public boolean touchCube(BoundingCube banana) {
		return true;
	}
	@Override
	public boolean shouldSelect() {
		return true;
	}
	@Override
	public void handleSelectAll() {
		// Calling super skips any setSelected override in subclasses.
		super.setSelected(true);
	}
	@Override
	public JPopupMenu getPopup(JPopupMenu menu, IceBoxMainPanel panel) {
		return null;
	}
	
	@Override
	public boolean allowsScrollSnap() {
		return false;
	}
	@Override
	public void draw3D(Group group, int quality) {
	}
	@Override
	public void destroy3D() {
	}
	
	@Override
	public boolean allowEmptyIceBranch(){
		return false;
	}
	@Override
	public boolean contains(Ray r) {
		return false;
	}
	@Override
	public boolean contains(BoundingCube cube) {
		return false;
	}
	@Override
	public boolean cubeContains3D(Ray r) {
		return false;
	}
	@Override
	public IceBranchGroup getIceBranch() {
		return null;
	}
	@Override
	public boolean is3DInteractive() {
		return false;
	}
	@Override
	public boolean isInView(Rectangle2D.Float rect) {
		return false;
	}
	@Override
	public boolean isTooSmall(Transform3D transformToSolutionCenter) {
		return false;
	}
	@Override
	public Matrix4f getTransformMatrix(PaintingTransform transform) {
		Matrix4f m = null;
		switch(transform){
		case svg:
			m = getEntitySVGPlanTransformMatrix();
			break;
		case gvtPlan:
			m= getEntWorldSpaceMatrix();
			break;
		case cadWorldSpace:
			m = Ice2DUtilities.getCADWorldSpaceMatrix(new Matrix4f(), true, this);
			break;
		case worldSpace:
			m = getEntWorldSpaceMatrix();
			break;
		}
		return m;
	}
	@Override
	public Shape getWorldBoundingShape() {
		return null;
	}
	@Override
	public String getDefaultLayerName() {
		return null;
	}

	@Override
	public EntityObject getParentEntity() {
		return null;
	}

	@Override
	public Solution getSolution() {
		return getHost().getSolution();
	}

	@Override
	public boolean isSuppressedOrInvalid() {
		return false;
	}

	@Override
	public Point3f getBasePointWorldSpace() {
		// The host maps this component's parent-space location into world space.
		return getHost().convertPointToWorldSpace(getLocationInParentSpace());
	}

	@Override
	public Point3f getBlockRotation() {
		return blockRotation;
	}
	@Override
	public Point3f getInsertionPoint() {
		return blockInsertionPoint;
	}
	@Override
	public Point3f getBlockScale() {
		return blockScale;
	}

	/**
	 * Maps the origin and the unit X point through the world matrix, so translation cancels and
	 * only the direction remains. With an identity host, location (5,0,0) and rotation π/2, the
	 * points become (5,0,0) and (5,1,0), and the angle is that of the +Y direction, normalized by
	 * MathUtilities.
	 */
	public float getRotationWorldSpace(){
		Point3f basePoint = new Point3f(0f, 0f, 0f);
		Point3f pointOnXAxisInWorldSpace = new Point3f(1f, 0f, 0f);
		getEntWorldSpaceMatrix().transform(basePoint);
		getEntWorldSpaceMatrix().transform(pointOnXAxisInWorldSpace);
		return MathUtilities.normalizeRotation(MathUtilities.calculateRotation(basePoint, pointOnXAxisInWorldSpace));
	}
	
	@Override
	public float getCadWorldRotation(){
		return getRotationWorldSpace();
	}

	@Override
	public TransformableEntity getSnapParent() {
		return getHost().getSnapParent();
	}
	public Matrix4f getEntitySVGPlanTransformMatrix() {
		return entitySVGPlanTransformMatrix;
	}
	@Override
	public Matrix4f getEntWorldSpaceMatrix(){
		LightWeightSubComponentHost host = getHost();
		Matrix4f worldMatrix = new Matrix4f();
		worldMatrix.setIdentity();
		worldMatrix.mul(host.getEntWorldSpaceMatrix());
		Point3f locRelative = getLocationInParentSpace();
		Matrix4f transformMatrix = new Matrix4f();
		transformMatrix.setIdentity();
		transformMatrix.setTranslation(new Vector3f(locRelative.x, locRelative.y, locRelative.z));
		worldMatrix.mul(transformMatrix);
		
		Matrix4f rotationMatrix = new Matrix4f();
		rotationMatrix.setIdentity();
		rotationMatrix.rotZ(rotation);
		worldMatrix.mul(rotationMatrix);
		
		return worldMatrix;
	}
	
	@Override
	public void calculate(){
		calculateAllAssetTransforms();
	}
	protected void calculateAllAssetTransforms(){
		// The matrix is filled in place, so references already handed out through
		// getEntitySVGPlanTransformMatrix see the new values.
		if(entitySVGPlanTransformMatrix != null){
			Attribute attrib = getAttributeObject("SVG_Transform");
			Ice2DUtilities.calculateTransformFromAttribute(entitySVGPlanTransformMatrix, false, attrib, true, this);
		}
	}

	@Override
	protected LightWeightSubComponent buildClone() {
		return new LightWeight2DPaintableComponent(getCurrentOption(), getHost());
	}
	
	@Override
	public Point3f getNamedPointLocal(String pName){
		return null;
	}
	@Override
	public Vector3f getNamedRotationLocal(String rName){
		return null;
	}
	@Override
	public Vector3f getNamedScaleLocal(String sName){
		return null;
	}
	@Override
	public Vector3d getWorldScaleVector() {
		Vector3d worldScale = new Vector3d(1, 1, 1);
		LinkedList<Paintable> chain = new LinkedList<Paintable>();
		chain.add(this);
		Paintable parent = getHost();
		while(parent != null){
			chain.addFirst(parent);
			parent = parent.getParentEntity();
		}
		while(!chain.isEmpty()){
			Paintable nextLink = chain.removeFirst();
			if(nextLink instanceof TransformableEntity){
				Vector3dWithUndo scaleV = ((TransformableEntity) nextLink).getScaleVector();
				worldScale.set(worldScale.x * scaleV.getX(), worldScale.y * scaleV.getY(), worldScale.z * scaleV.getZ());
			}
		}
		
		return worldScale;
	}
	@Override
	public boolean normalizeSVGPositionToMatchCAD() {
		return false;
	}
	public float getRotation() {
		return rotation;
	}
	/**
	 * Takes effect the next time a world matrix is built; nothing is redrawn here.
	 */
	public void setRotation(float rotation) {
		this.rotation = rotation;
	}
	@Override
	public GLSLContext createShaderProgramContext(Shape3D shape) {
		return null;
	}

	@Override
	public void prepareShapeForLighting(Shape3D shape) {
	}

	@Override
	public void setPseudoTranslateMatrixOn2DNodes(Matrix4f m) {
		if(ice2DNode != null){
			ice2DNode.setPseudoTranslateMatrix(m);
		}
	}

	@Override
	public void setPseudoTranslateVectorOn2DNodes(Vector3f v) {
		if(ice2DNode != null){
			ice2DNode.pseudoTranslate(v);
		}
	}

	@Override
	public void setPseudoRotateMatrixOn2DNodes(Matrix4f m) {
		if(ice2DNode != null){
			ice2DNode.setPseudoRotateMatrix(m);
		}
	}

	@Override
	public void setPseudoRotateVectorOn2DNodes(Vector3f v) {
		if(ice2DNode != null){
			ice2DNode.pseudoRotate(v);
		}
	}

}
