/*
 * Paints an elevation entity on the 2D canvas and works out which entity a click selects.
 * calculateMatrix builds elevationMatrix from the pseudo translation, the world-space matrix, any
 * additional transforms and the inverse of the owner's matrix. paint rebuilds that matrix on every
 * call, passes it to the superclass as the parent matrix, and then may draw an outline. Nodes
 * added through add are grouped under Ice2DElevationLayerNode children, which are kept in
 * ascending layer position. The pick methods decide whether a hit selects the elevation itself or
 * one of its children.
 */
package net.lanmerex.icebox.canvas2d;

import com.dalmedex.icebox.icecore.aspects.IceSelectionProvisoryAspect;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.media.j3d.Transform3D;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.WindowConstants;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.iceoutput.core.IceOutputModel;
import net.lanmerex.icelib.main.BoundingCube;
import net.lanmerex.icelib.main.ElevationClusterEntity;
import net.lanmerex.icelib.main.ElevationClusterGroup;
import net.lanmerex.icelib.main.ElevationEntity;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.utilities.EnumerationIterator;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.Ray;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Selectable;

/**
 * An Ice2DNode which represents the elevation entity in 2D space.
 * Child nodes are grouped into elevation layer nodes ordered by layer position.
 */
public class Ice2DElevationNode extends Ice2DPaintableNode implements Ice2DContainer,
	Ice2DExternalContextPaintable
{
	/**
	 * Set from the entity on every paint and used there to size the outline bounds; pickInCube
	 * uses its own parameter, not this field.
	 */
	private BoundingCube cube;
	/**
	 * Rebuilt in place by calculateMatrix in the constructor and at the start of each paint, so a
	 * matrix installed with setElevationMatrix is overwritten on the next paint.
	 */
	protected Matrix4f elevationMatrix = new Matrix4f();
	/**
	 * Only read and written through getSide and setSide; paint and calcWorldShape use the entity's
	 * own getSide instead.
	 */
	private int side;
	private boolean showFrameMode = true;
	/**
	 * Read by calculateMatrix, so it must be assigned before the constructor calls
	 * calculateMatrix.
	 */
	private IceEntity parent = null;

	/**
	 * When false, a selected elevation gets no outline; elevations that are too small are still
	 * outlined.
	 */
	private boolean drawSelection = true;
	/**
	 * A fair lock hands the write lock to the longest-waiting thread.
	 */
	private ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock(true);
	private ReentrantReadWriteLock.ReadLock rLock = rwLock.readLock();
	private ReentrantReadWriteLock.WriteLock wLock = rwLock.writeLock();

	/**
	 * Static, so every instance shares the one test window that drawTestImage creates.
	 */
	private static JFrame tFrame = null;
	private static JPanel tPanel = null;

	/**
	 * MultiMatrix extra transforms
	 */
	private Collection<Matrix4f> additionalTransforms;


	/**
	 * parent and additionalTransforms are assigned before calculateMatrix runs so that the first
	 * matrix includes them.
	 */
	public Ice2DElevationNode(final String id,final ElevationEntity ent, final Matrix4f parentMatrix,Collection<Matrix4f> additionalTransforms)
	{
		super(id,ent,parentMatrix);
		selectedColor = Color.orange;
		parent = ent.getParentForDetail();
		this.additionalTransforms = additionalTransforms;
		calculateMatrix(ent);
	}

	/**
	 * Produces elevationMatrix = [pseudoTranslate] × worldSpace × each additional transform ×
	 * inverse(owner matrix). For example, if the owner matrix translates by (5,0,0), its inverse
	 * translates by (-5,0,0). With no owner matrix, the identity is inverted, which leaves it
	 * unchanged.
	 */
	private void calculateMatrix(TransformableEntity ent) {
		Matrix4f inverse = new Matrix4f();
		inverse.setIdentity();
		if (ent instanceof ElevationEntity){
			ElevationEntity elevationEntity = (ElevationEntity)ent;
			Matrix4f situatedMatrix = elevationEntity.getElevationOwnerMatrix();
			//get the appropriate situated matrix for this entity's elevation
			if (situatedMatrix != null){
				// Cloned because invert works in place and would otherwise change the entity's
				// owner matrix.
				inverse = (Matrix4f)situatedMatrix.clone();
			}
		}
		//inverse the resulting matrix
		inverse.invert();

		//calculate
		elevationMatrix.setIdentity();

		// The pseudo translation is applied when a detail parent exists and is not selected, or
		// when this entity is selected and can be pseudo-moved.
		if ((parent != null && !parent.getAspect(IceSelectionProvisoryAspect.class).isSelected()) ||
			(ent.isSelected() && isPseudoMoveable()))
		{
			// mul post-multiplies, so the pseudo translation is the outermost transform.
			elevationMatrix.mul(pseudoTranslateMatrix);
		}

		// For cluster entities elevationMatrix stays the identity, or only the pseudo translation.
		if ( !(ent instanceof ElevationClusterEntity) ) {
			elevationMatrix.mul(worldSpaceMatrix);
			if (additionalTransforms != null){
				for (Matrix4f matrix : additionalTransforms) {
					elevationMatrix.mul(matrix);
				}
			}
			elevationMatrix.mul(inverse);
		}
	}

	/**
	 * Adds the entity only when the world shape from the last calcWorldShape meets the selection
	 * shape and the entity touches the cube. It returns the same set it was given.
	 */
	public Set<Selectable> pickInCube(BoundingCube cube,Shape selectShape,Set<Selectable> selectedSet)
	{
		if(shapesIntersect(worldBoundingShape,selectShape) && entity.touchCube(cube))
			selectedSet.add(entity);

		return selectedSet;
	}



	/**
	 * This method takes into account multiple levels of elevation when selecting
	 */
	public Selectable pick(Ray r,Point3f point) {
		//if we're using 2D elevations only
		if (!ElevationEntity.USE_NEW_ELEVATION_SYSTEM && !this.entity.use3DElevation()){
			// In 2D-only mode the first child that reports a hit decides the result. An unselected
			// elevation with no selected children returns itself, so the first click selects the
			// elevation and a later click reaches the child.
			Iterator iterator = getChildren();
			Ice2DNode ice2DNode;
			net.dalmedex.icecore.basemodule.interfaces.lightweight.Selectable entityClicked = null;
			while (iterator.hasNext()) {
				ice2DNode = (Ice2DNode) iterator.next();
				entityClicked =  ice2DNode.pick(r,point);
				if(entityClicked != null) {
					if (!this.entity.isSelected() &&
						!((ElevationEntity)this.entity).areAnyChildrenSelected())
						return this.entity;
					else
						return entityClicked;
				}
			}
			if(this.entity.touch(r)) {
				return (Selectable)this.entity;
			}
			return null;
		}
		// In 3D mode distinct hits are collected in child order, and there is no fallback to
		// entity.touch.
		Vector layerVector = new Vector();
		ElevationEntity myEntity = ((ElevationEntity)this.entity);

		net.dalmedex.icecore.basemodule.interfaces.lightweight.Selectable entityClicked = null;
		//build up the set of objects that are being touched
		for(Ice2DNode ice2DNode : (Vector<Ice2DNode>)this.getChildVector()) {
			entityClicked = ice2DNode.pick(r,point);

			if(entityClicked != null) {
				if (!layerVector.contains(entityClicked))
					layerVector.add(entityClicked);
			}
		}

		// Only the first element is tested, so the loop returns on its first pass. Hits [A,B] give
		// B; [A] gives A if the elevation is already selected, otherwise the elevation. With no
		// hits the loop does not run and the last pick result, null, is returned.
		for(Object o : layerVector) {
			int index = layerVector.indexOf(o);
			//only the topmost pick is considered; the next one below it is returned
			if (o == layerVector.firstElement()){
				if (index+1 < layerVector.size()){
					return (Selectable)layerVector.get(index+1);
				} else {
					//only select myself if the size is 1 and I'm ALREADY selected
					if (layerVector.size() == 1 && myEntity.isSelected()){
						return (Selectable)o;
					}
					return myEntity;
				}
			}
		}

		return entityClicked;
	}

	/**
	 * Creates a 400×400 frame on the first call only; every call shows it and returns the panel's
	 * graphics.
	 */
	public static Graphics2D drawTestImage(){
		if (tFrame == null){
			tFrame = new JFrame();
			tFrame.setBounds(0,0,400,400);
			tFrame.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
			tPanel = new JPanel();
			tFrame.getContentPane().add(tPanel);
			tFrame.repaint();
		}
		tFrame.setVisible(true);
		return (Graphics2D)tPanel.getGraphics();

	}

	/**
	 * Temporarily sets the render scale to 10 and makes this node and every descendant visible;
	 * the visibility is not reset afterwards. Passing lod 0 forces the body to draw whatever the
	 * view rectangle is, and the previous scale is put back at the end.
	 */
	public void paintToExternalContext(Graphics2D graphics, Transform3D vpcTransform3D,
			float aspectRatio[]) {
		float prevScale = IceBoxApp.getMainPanel().getRender2D().getScale();
		IceBoxApp.getMainPanel().getRender2D().setScale(10.0f);
		Enumeration enumer = breadthFirstEnumeration();
		while (enumer.hasMoreElements()) {
			Ice2DNode node = (Ice2DNode) enumer.nextElement();
			node.setVisible(true);
		}
		paint(graphics,vpcTransform3D,IDENTITY_MATRIX,(byte)0);
		IceBoxApp.getMainPanel().getRender2D().setScale(prevScale);
	}

	public void paint(Graphics2D graphics,Transform3D vpcTransform3D,Matrix4f parentMatrix,byte lod) {

		Color oldColor = graphics.getColor();
		Stroke oldStroke = graphics.getStroke();

		// Recomputed here because the selection and pseudo-move state can change between paints.
		calculateMatrix(entity);
		boolean isTooSmall = entity.isTooSmall(vpcTransform3D);
		// lod 0 always draws. Otherwise the entity must be in the view, not too small, and not
		// being pseudo-transformed.
		boolean shouldDraw = (lod == 0) ||
			(entity.isInView(Render2D.viewRect) && !isTooSmall && !isPseudoTransforming());
		if (shouldDraw){
			super.paint(graphics,vpcTransform3D,elevationMatrix,getPaintEverythingLOD());
		}

		cube = entity.getBoundingCube();

		Matrix4f transformedMatrix = getPseudoTranslateMatrix();

		// get overwrites paintMatrix with the view transform; the outline transform is then view ×
		// pseudoTranslate × worldSpace, without the additional transforms.
		vpcTransform3D.get(paintMatrix);
		paintMatrix.mul(transformedMatrix);
		paintMatrix.mul(worldSpaceMatrix);

		MathUtilities.setAffineTransform(transform,paintMatrix);
		// Bounds must be set before calcWorldShape, which transforms them into the world shape
		// used for picking.
		setBounds(new Rectangle2D.Float(
				cube.getLower().getX(),
				cube.getLower().getY(),
				cube.getXSpan(),
				cube.getYSpan()
		                          )
		);
		calcWorldShape(TransformableEntity.IDENTITY_MATRIX4F);
		// Elevations too small to draw are shown as an outline box instead.
		if((entity.isSelected() && drawSelection) || isTooSmall) {
			if (entity instanceof ElevationEntity){
				// Side 1 mirrors the box horizontally, so local x from 0 to w maps to -w to 0.
				if (((ElevationEntity)this.entity).getSide() == 1)
					transform.scale(-1,1);
			}
			transformedBoundingShape = MathUtilities.getTransformedShape(transform,bounds);
			graphics.setStroke(selectStroke);
			Color drawColor = selectedColor;
			// Unselected placeholder boxes, and any plot output, are drawn in black instead of the
			// selection colour.
			if (!entity.isSelected() || IceOutputModel.isPlotGraphics(graphics)){
				drawColor = Color.black;
			}
			graphics.setColor(drawColor);
			graphics.draw(transformedBoundingShape);

		}
		graphics.setStroke(oldStroke);
		graphics.setColor(oldColor);
	}

	/**
	 * Sets the root first, then files the node under its layer; a null or invalid layer id is
	 * filed under "Unknown". A new layer node receives the node before it is inserted at its
	 * sorted index.
	 */
	public static void layerAdd(Ice2DNode node, Ice2DRootNode ice2DRootNode, Ice2DNode container) {
		node.setRootNode(ice2DRootNode);
		String id = node.getLayerId();

		if(id == null || !IceElevationLayerDefinitions.isValidLayerName(id)) {
			id = "Unknown";
		}
		// The lookup compares each layer node with the id string through the layer node's equals.
		Ice2DElevationLayerNode myLayerNode = getLayerNode(container, id);
		if(myLayerNode == null) {
			myLayerNode = new Ice2DElevationLayerNode(id);
			myLayerNode.add(node);
			container.insert(myLayerNode, findPosition(container,myLayerNode.getPosition()));
		} else {
			myLayerNode.add(node);
		}
	}
	/**
	 * Nodes added this way sit inside a layer node, not directly under this node.
	 */
	public void add(Ice2DNode node) {
		layerAdd(node, rootNode, this);
	}
	/**
	 * Returns the index of the first layer child whose position is greater than or equal to the
	 * given one, or the child count to append. For positions [1,3,5], a new 3 gets index 1 and
	 * goes before the existing 3.
	 */
	private static int findPosition(Ice2DNode ice2DNode, int position) {
		Object node;
		Iterator childIter = (ice2DNode).getChildren();
		int count = 0;
		while(childIter.hasNext()) {
			node = childIter.next();
			if (node instanceof Ice2DElevationLayerNode)
				if (position <= ((Ice2DElevationLayerNode)node).getPosition())
					return count;
			count++;
		}
		return count;
	}

	/**
	 * Painting runs from the last child to the first, so the first child, which has the lowest
	 * layer position, is drawn on top.
	 */
	protected void paintChildren(Graphics2D graphics,Transform3D vpcTransform3D,Matrix4f parentMatrix,byte lod) {
		Ice2DNode node;
		//paint children from last to first
		for (int i = getChildCount() - 1; i >= 0; i--) {
			node = (Ice2DNode)getChildAt(i);
			node.paint(graphics,vpcTransform3D,parentMatrix,lod);

		}
	}

	private static Ice2DElevationLayerNode getLayerNode(Ice2DNode ice2DNode, String id) {
		Object node;
		Iterator childIter = ice2DNode.getChildren();
		while(childIter.hasNext()) {
			node = childIter.next();
			if (node instanceof Ice2DElevationLayerNode)
				if (node.equals(id))
					return (Ice2DElevationLayerNode)node;
		}
		return null;
	}

	/**
	 * The buffered-image methods delegate to rootNode, which must be set.
	 */
	public void addBufferedImage(String id,final Image image) {
		rootNode.addBufferedImage(id,image);
	}

	public void addBufferedImage(String id,final Image image,float scale) {
		rootNode.addBufferedImage(id,image,scale);
	}

	public BufferedImage getBufferedImage(String id) {
		return rootNode.getBufferedImage(id);
	}

	public BufferedImage getBufferedImage(String id,float scale) {
		return rootNode.getBufferedImage(id,scale        );
	}

	@Override
	public int getSide() {
		return side;
	}

	public void setSide(int side) {
		this.side = side;
	}

	@Override
	public void setShowFrameMode(boolean showFrameMode) {
		this.showFrameMode = showFrameMode;
	}

	@Override
	public boolean isShowFrameMode() {
		return showFrameMode;
	}
	/**
	 * World shape = parentMat × worldSpace; for side 1 it is shifted right by the entity's X
	 * dimension before the bounds are transformed.
	 */
	protected void calcWorldShape(Matrix4f parentMat){
		worldShapeMatrix.setIdentity();
		worldShapeMatrix.mul(parentMat);
		worldShapeMatrix.mul(worldSpaceMatrix);
		MathUtilities.setAffineTransform(worldShapeTransform,worldShapeMatrix);
		if (entity instanceof ElevationEntity){
			if(((ElevationEntity)this.entity).getSide() == 1){

				worldShapeTransform.translate(entity.getXDimension(),0);
			}
		}
		worldBoundingShape = MathUtilities.getTransformedShape(worldShapeTransform,bounds);
	}

	/**
	 * The lock is reentrant and owned by a thread, so each lock must be matched by unlockWriteLock
	 * on the same thread, or unlock throws IllegalMonitorStateException.
	 */
	@Override
	public void lockWriteLock() {
		wLock.lock();
	}

	@Override
	public void unlockWriteLock() {
		wLock.unlock();
	}

	public boolean isUseLOD() {
		return false;
	}

	public void setUseLOD(boolean useLOD) {
		//LOD is never used on elevations
	}

	/**
	 * Returns the live matrix rather than a copy; calculateMatrix changes it in place.
	 */
	public Matrix4f getElevationMatrix() {
		return elevationMatrix;
	}

	public void setElevationMatrix(Matrix4f elevationMatrix) {
		this.elevationMatrix = elevationMatrix;
	}

	/**
	 * Keeps the caller's matrix object and marks the node as transforming, which hides the body in
	 * paint unless lod is 0.
	 */
	public void setPseudoTranslateMatrix(Matrix4f pseudoTranslateMatrix) {
		this.pseudoTranslateMatrix = pseudoTranslateMatrix;
		setPseudoTransforming(true);
	}

	/**
	 * Acts only when the state changes, so the entity's children-painted flag is updated only on a
	 * transition, to the opposite of the new state.
	 */
	public void setPseudoTransforming(boolean pseudoTransforming){
		if (pseudoTransforming != isPseudoTransforming()){
			super.setPseudoTransforming(pseudoTransforming);
			((ElevationEntity)entity).setChildrenPainted(!pseudoTransforming);
		}
	}

	public Matrix4f getRootMatrix(){
		return elevationMatrix;
	}

	/**
	 * Walks breadth-first over this node and its descendants and returns true at the first grip
	 * node hit.
	 */
	public boolean screenTouch(Point3f pointInScreenSpace) {
		Object node;
		for(Iterator iter = new EnumerationIterator(breadthFirstEnumeration()); iter.hasNext();) {
			node = iter.next();
			if(node instanceof Ice2DGripNode){
				if(((Ice2DGripNode)node).screenTouch(pointInScreenSpace)){
					return true;
				}
			}
		}
		return false;
	}


	/**
	 * Any node that has a parent counts as contained in this container.
	 */
	public boolean containsNode(Ice2DNode node) {
		return node.getParent() != null;
	}

	/**
	 * Detaches the node from whatever parent it has.
	 */
	public void removeNode(Ice2DNode node) {
		node.removeFromParent();
	}

	public boolean showSideLabel() {
		return false;
	}

	public Collection<Matrix4f> getAdditionalTransforms() {
		return additionalTransforms;
	}

	public void setAdditionalTransforms(Collection<Matrix4f> additionalTransforms) {
		this.additionalTransforms = additionalTransforms;
	}

	/**
	 * Builds a new collection on each call holding one rotation about X by -EntityObject.HALF_PI.
	 */
	public static Collection<Matrix4f> getDefaultElevationMatrix(){
		Collection<Matrix4f> matrices = new Vector<Matrix4f>();
		Transform3D vtcTransform3D = new Transform3D();
		vtcTransform3D.rotX(-EntityObject.HALF_PI);
		Matrix4f matrix0 = new Matrix4f();
		vtcTransform3D.get(matrix0);
		matrices.add(matrix0);
		return matrices;
	}
	/**
	 * Returns this entity if any child or the entity itself is hit.
	 */
	public Selectable pickForPortal(Ray r, Point3f point){
		// Any child hit returns the elevation itself, never the child; otherwise falls back to
		// touching the entity directly.
		net.dalmedex.icecore.basemodule.interfaces.lightweight.Selectable entityClicked = null;
		for(int iter = getChildCount()-1; iter >= 0; iter--){
			entityClicked = ((Ice2DNode)getChildAt(iter)).pick(r,point);
			if (entityClicked != null && entity != null){
				if (entity instanceof ElevationEntity){
					return (Selectable)entity;
				}
			}
		}
		if(this.entity.touch(r)) {
			return (Selectable)this.entity;
		}
		return null;
	}
	/**
	 * Tests the point's x and y against a box of the entity's size; z is ignored. Side 0 extends
	 * the box right of the base point, any other side extends it left, and a cluster-group parent
	 * forces right. For a base at (10,0), width 4 and side 1, x runs from 6 to 10.
	 */
	public boolean pickAllPortals(Point3f point) {
		if (entity != null){
			Point3f basePointWorld = entity.getBasePointWorldSpace();
			float width = entity.getXDimension();

			int xOffset = 1;
			if (entity instanceof ElevationEntity){
				TransformableEntity parentEntity = entity.getParent(TransformableEntity.class);

				xOffset = ((ElevationEntity)entity).getSide() == 0 ? 0 : 1;
				if (parentEntity != null){
					if (parentEntity instanceof ElevationClusterGroup){
						xOffset = 0;
					} else {
						// The parent's custom geometric offset moves the base point before the box
						// is built.
						if (parentEntity.shouldUseCustomGeometricCenterPointForElevation()){
							float xGeoOffset = parentEntity.getGeometricCenterXOffsetForElevation(xOffset);
							basePointWorld.x += xGeoOffset;
						}
					}
				}

			}
			Rectangle2D box = new Rectangle2D.Float(basePointWorld.x - width*xOffset,
					basePointWorld.y,width,entity.getYDimension());

			// Rectangle2D.contains includes the left and top edges but not the right and bottom,
			// so x = 10 in the example above misses.
			return box.contains(point.x, point.y);
		}
		return false;
	}

}
