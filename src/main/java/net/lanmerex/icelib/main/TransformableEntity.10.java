package net.lanmerex.icelib.main;
import com.dalmedex.icebox.icecore.aspects.IceAttributesProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.IceNodeAspect;
import com.dalmedex.icebox.icecore.aspects.IceUnfoldableElevationAspect;
import com.dalmedex.icebox.icecore.aspects.IceUnfoldingElevationAspect;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.media.j3d.Transform3D;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import net.lanmerex.icebox.canvas2d.Ice2DSimpleSnappableNode;
import net.lanmerex.icebox.ice3dviewer.LODable;
import net.lanmerex.icebox.ice3dviewer.Xith3DViewTransform;
import net.lanmerex.icecad.cadtree.ICadBlockNode;
import net.lanmerex.icecad.cadtree.ICadBlockRefNode;
import net.lanmerex.icecad.cadtree.ICadIceDocumentListener;
import net.lanmerex.icecad.cadtree.ICadLayerTreeNode;
import net.lanmerex.icecad.cadtree.ICadPointNode;
import net.lanmerex.icecad.cadtree.ICadTextNode;
import net.lanmerex.icecad.cadtree.ICadTreeNode;
import net.lanmerex.icelib.dataimport.InstaBlockNode;
import net.lanmerex.icelib.ext3d.IceBranchGroup;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.snapping.SnapTransformData;
import net.lanmerex.icelib.ui.CollapsibleInfoPanel;
import net.lanmerex.utilities.GuiUtilities;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.basemodule.baseclasses.BasicCatalogPart;
import net.dalmedex.icecore.basemodule.interfaces.NamedPoint;
import net.dalmedex.icecore.basemodule.interfaces.TransformableInterface;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Paintable3D;
import net.dalmedex.icecore.basemodule.triggersystem.TriggerUser;
import net.dalmedex.icecore.basemodule.util.SnapGuest;
import net.dalmedex.icecore.basemodule.util.SnapHost;
import net.dalmedex.icecore.icecad.ice.tree.IceCadBlock;
import net.dalmedex.icecore.icecad.ice.tree.IceCadBlockRefNode;
import net.dalmedex.icecore.icecad.ice.tree.IceCadCompositeBlock;
import net.dalmedex.icecore.icecad.ice.tree.IceCadLayer;
import net.dalmedex.icecore.icecad.ice.tree.IceCadNodeContainer;
import net.dalmedex.icecore.icecad.ice.tree.IceCadXRefBlock;
import net.dalmedex.xith.TransformGroup;
import org.xith3d.scenegraph.Switch;

public class TransformableEntity extends TypeableEntity 
	implements MaterialApplicable, TransformableInterface, LODable, SnapGuest, SnapHost, Customizable, Paintable3D, TriggerUser {

	public IceBranchGroup iceBranch = null;
	
	/** This is the TransformationGroup for 3d items that also rotate in addition to being tranformed. */
	@Deprecated public TransformGroup entityMainTG;

	/** This is the TransformationGroup for 3d items that do not rotate. */
	@Deprecated public TransformGroup entityDebugTG;
	
	/** This is the Transform3D.  All 3D Entities must have a transform that is globally accessable. */
	@Deprecated public Transform3D entityMainT;
	
	@Deprecated public Switch genericLODSwitch;
	
	/**
	 * Block offset, scale and rotation used when placing this entity's CAD block reference. Scale
	 * defaults to 1 on each axis.
	 */
	protected Point3f blockInsertionPoint = new Point3f();
	protected Point3f blockScale = new Point3f(1.0f,1.0f,1.0f);
	protected Point3f blockRotation = new Point3f();
	
	private boolean isHighlighterVisible = false;
	private Color primaryHighlighterColor = Color.RED;
	protected boolean justAddedToSolution = false;

	protected Ice2DSimpleSnappableNode simpleSnappableNode;
	
	private boolean userDraw3D = true;
	
	private IceDimension iceDimension;
	
	/**
	 * Maps each plan detail entity to the CAD nodes created for it through addBlockChild.
	 */
	protected Map<TransformableEntity, List<ICadTreeNode>> blockChildrenNodeList = new HashMap<TransformableEntity, List<ICadTreeNode>>();
	
	/** World space matrix and base point cached for the LOD distance check */
	private Matrix4f entWorldSpaceMatrixCached = null;
	private Point3f basePointCached = null;
	
	/**
	 * Rotation and point that place this entity so its CAD block lines up with a given world
	 * rotation and point.
	 */
	public class TransformFields {
	    public float worldRotation;
	    public Point3f worldPoint;
	}
	
	private Vector<ICadTreeNode> getCadElevationNodes(String[] cadBlockStringArray, ElevationEntity startEntity) {
		Vector<ICadTreeNode> blockNodes = new Vector<ICadTreeNode>();
		for (int i = 0; i < cadBlockStringArray.length; i++) {
			// Nodes that fail to parse come back null and are skipped. Every kept node is made
			// non-selectable.
			ICadTreeNode i3DNode = CADUtilities.parseNode(cadBlockStringArray[i], startEntity, this);
			if(i3DNode != null){
    			i3DNode.setSelectable(false);
    			blockNodes.add(i3DNode);
			}
		}
		
		// Debug drawings
		if(ICadIceDocumentListener.debugNodes && (this.isSelected() || startEntity.isSelected())) {
			Matrix4f ncm = getElevationSpaceCorrectionMatrix(startEntity);
			for(Object o:this.getNamedPointsHashMap().keySet()) {
				// The map's point is copied before conversion. ncm.transform then changes
				// namedpoint in place, leaving the map untouched.
				Point3f namedpoint = MathUtilities.convertSpaces(new Point3f((Point3f)this.getNamedPointsHashMap().get(o)), getEntWorldSpaceMatrix(), startEntity.getElevationOwnerMatrix());
				ncm.transform(namedpoint);
				blockNodes.add(new ICadPointNode(this, namedpoint, (String) o));
				blockNodes.add(new ICadTextNode(this, "..................................................."
						+ (String) o + "............option: " + this.getCurrentOption().getId(), namedpoint, 0.025f, -(float) Math.PI / 2
						+ (float) Math.random() * (float) Math.PI, 0));
			}
			
		}
		
		return blockNodes;
	}

	public Matrix4f getElevationSpaceCorrectionMatrix(ElevationEntity startEntity) {
		
		Matrix4f correctionMatrix = new Matrix4f();
		correctionMatrix.setIdentity();

		Matrix4f rotation;
		rotation = new Matrix4f();
		rotation.setIdentity();
		rotation.rotX(-(float) Math.PI / 2f);
		correctionMatrix.mul(rotation);
		
		// Add mirror matrix for backsides
		if(startEntity.getSide() == 1) {
			rotation = new Matrix4f();
			rotation.setIdentity();
			rotation.rotZ(-(float) Math.PI);
			correctionMatrix.mul(rotation);
		}
		
		// Only elevations with the unfoldable aspect get the unfolding correction; the others get
		// just the base rotation and mirror.
		if (startEntity.findAspect(IceUnfoldableElevationAspect.class)==null)
			return correctionMatrix;
		
		// Add transforms for unfolded things, searching the parents of this entity
		IceEntity startEntityIce = getAspect(IceNodeAspect.class).getParent();
		IceUnfoldingElevationAspect unfolded = null;
		while (startEntityIce!=null) {
			unfolded = (IceUnfoldingElevationAspect) startEntityIce.findAspect(IceUnfoldingElevationAspect.class);
			if (unfolded!=null) {
				Matrix4f unfoldingmatrix = new Matrix4f(unfolded.getUnfoldingMatrix());
				// Remove the owner's own transform before applying the unfolding
				Matrix4f ownerMatrix = new Matrix4f(startEntity.getElevationOwnerMatrix());
				// Matrix4f.mul post-multiplies, so a point transformed by the result goes through
				// the unfolding matrix first, then the inverse owner matrix, then the backside
				// mirror and the X rotation set up above.
				ownerMatrix.invert();
				correctionMatrix.mul(ownerMatrix);
				correctionMatrix.mul(unfoldingmatrix);
				break;
			}
			startEntityIce = startEntityIce.getAspect(IceNodeAspect.class).getParent();
		}
		
		return correctionMatrix;
	}

	/**
	 * With no unfolding, this is the inverse of getElevationSpaceCorrectionMatrix. Forward is
	 * rotX(-PI/2) * rotZ(-PI), and this is rotZ(PI) * rotX(PI/2). Unfolding transforms are not
	 * undone here.
	 */
	public Matrix4f getElevationSpaceCorrectionMatrixBackwards(int side) {
		
		Matrix4f correctionMatrix = new Matrix4f();
		correctionMatrix.setIdentity();

		// Add mirror matrix for backsides
		if(side == 1) {
			Matrix4f rotation = new Matrix4f();
			rotation.setIdentity();
			rotation.rotZ((float) Math.PI);
			correctionMatrix.mul(rotation);
		}
		
		Matrix4f cadrotation = new Matrix4f();
		cadrotation.setIdentity();
		cadrotation.rotX((float) Math.PI / 2f);
		correctionMatrix.mul(cadrotation);
		
		return correctionMatrix;
	}
	
	/**
	 * Gets the polyline type of a polyline string, the part after the last "!".
	 */
	protected String getPolyLineType(String polyLine) {
		// String.split drops trailing empty strings, so "a!b!dashed" gives "dashed" and "a!b!"
		// gives "b". A string without "!" gives "".
		String polyElements[] = polyLine.split("!");
		String polyLineType = "";
		if (polyElements.length > 1) {
			// This is the style of the polyline
			polyLineType = polyElements[polyElements.length - 1];
		}
		return polyLineType;
	}

	/**
	 * Removes the poly line type from a string
	 */
	protected String removeLineType(String polyLine) {

		// All elements but the last are joined with no "!" between them, e.g. "a!b!dashed" gives
		// "ab". A string without "!" is returned unchanged.
		String polyElements[] = polyLine.split("!");
		String remainingPolyLine = "";
		if (polyElements.length > 1) {
			for (int j = 0; j < polyElements.length - 1; j++) {
				remainingPolyLine += polyElements[j];
			}
		} else {
			remainingPolyLine = polyLine;
		}
		return remainingPolyLine;
	}
	
	@Override
	protected void drawCadPlanDetail(PlanDetailEntity pde, ICadBlockNode blockNode, int orientation, SolutionSetting screenSettings) {

		TransformableEntity hostEntity = (TransformableEntity) pde.getParentForDetail();
		Vector blockRefNodes = blockNode.getNodesForEntity(this);
		
		// The host's CAD rotation is taken out and the block's own Y rotation added, e.g. 1.5 -
		// 0.5 + 0.2 = 1.2.
		float pdeRotation = getCadWorldRotation() - pde.getPlanDetailHostRotationForCad(hostEntity) + blockRotation.y;
		Point3f worldInsertionPoint = MathUtilities.convertSpaces(convertPointToWorldSpace(blockInsertionPoint), pde.getPlanDetailHostWorldSpaceForCad(hostEntity));
		
		// There are three cases. One existing ref node is updated in place, none means a new one
		// is created if paintable, and several are all marked with action 1. Each case sets its
		// own scheduled action code.
		if (blockRefNodes.size() == 1) {
			ICadBlockRefNode blockRefNode = (ICadBlockRefNode) blockRefNodes.get(0);
			
			blockRefNode.setInsertionPoint(worldInsertionPoint);
			blockRefNode.setRotation(pdeRotation);

			blockRefNode.setXScale(blockScale.x);
			blockRefNode.setYScale(blockScale.y);
			blockRefNode.setZScale(blockScale.z);
			
			// Block name and path are refreshed only after an option change. Otherwise the node
			// keeps its previous block.
			if (optionChangedCadFlag) {
				blockRefNode.setBlockName(get2DCadBlockFileName());
				blockRefNode.setBlockPathFileName(get2DCadBlockPathAndFile());
			}
			
			blockRefNode.setScheduledAction(2);
		}
		else if (blockRefNodes.size() == 0) {		
			if(isCadPaintable()) {
			
				ICadBlockRefNode blockRefNode = new ICadBlockRefNode (	this, 
																	get2DCadBlockFileName(), 
																	get2DCadBlockPathAndFile(), 
																	worldInsertionPoint, 
																	pdeRotation, 
																	blockScale.x, 
																	blockScale.y, 
																	blockScale.z);
				
				blockRefNode.setScheduledAction(0);
				
				blockNode.addChild(blockRefNode);
				// The new node is also recorded under the plan detail entity in
				// blockChildrenNodeList.
				addBlockChild(pde, blockRefNode);
			}
		}
		else {
			for (int i = 0; i < blockRefNodes.size(); i++) {
				((ICadTreeNode) blockRefNodes.get(i)).setScheduledAction(1);
			}
		}
		
		super.drawCadPlanDetail(pde, blockNode, orientation, screenSettings);
	}
	
	public void addBlockChild(TransformableEntity blockRef, ICadTreeNode node){
		// The list is created on first use. The same node added twice is stored twice.
		List children = blockChildrenNodeList.get(blockRef);
		if (children == null){
			children = new Vector<ICadTreeNode>();
			blockChildrenNodeList.put(blockRef, children);
		}
		children.add(node);
	}
	
	@Override
	protected void drawIceCadPlanDetail(IceCadNodeContainer container, PlanDetailEntity pde, IceCadCompositeBlock parentBlock, int orientation, SolutionSetting screenSettings) {

		TransformableEntity hostEntity = (TransformableEntity) pde.getParentForDetail();
		String blockFileName = get2DCadBlockPathAndFile();
		
		float pdeRotation = getCadWorldRotation() - pde.getPlanDetailHostRotationForCad(hostEntity) + blockRotation.y;
		Point3f worldInsertionPoint = MathUtilities.convertSpaces(convertPointToWorldSpace(blockInsertionPoint), pde.getPlanDetailHostWorldSpaceForCad(hostEntity));
		
		if(isCadPaintable()) {
			// A block already in the container under this path is reused; otherwise an xref block
			// is created for it.
			IceCadBlock block = container.getBlock(blockFileName);
			if (block == null) {
				block = new IceCadXRefBlock(container, blockFileName);
			}
			new IceCadBlockRefNode (container, parentBlock, block, worldInsertionPoint, pdeRotation, blockScale.x, blockScale.y, blockScale.z);			
		}
		
		super.drawIceCadPlanDetail(container, pde, parentBlock, orientation, screenSettings);
	}

	public int getRealSide(){
	    return -1;
	}
	
	public void setChildrenPainted(boolean visible){
	    if (iceDimension != null){
	        iceDimension.set2DVisible(visible);
	    }
	}
	
	/**
	 * Method getEntityMainTG.
	 * @return TransformGroup
	 */
	public TransformGroup getEntityMainTG() {
		return entityMainTG;
	}


	/**
	 * Method setEntityMainTG.
	 * @param entityMainTG TransformGroup
	 */
	public void setEntityMainTG(TransformGroup entityMainTG) {
		this.entityMainTG = entityMainTG;
	}

	
	/**
	 * Method getMyCadLayerNode.
	 * 
	 * @return ICadLayerTreeNode
	 */
	public ICadLayerTreeNode getMyCadLayerNode(ICadTreeNode node) {
			
		String layerName = this.getLayerName();
		// A null layer name falls back to the "ICE Default" layer.
		if (layerName == null) {
		    layerName = "ICE Default";
		}

		return node.getRootNode().getIceLayerNode(layerName);
	}
	
	protected IceCadLayer getCadLayer(IceCadNodeContainer container) {
		
		String layerName = this.getLayerName();
		if (layerName == null) {
		    layerName = "ICE Default";
		}
		return container.getLayer(layerName);
	}
	
	protected IceCadLayer getCadLayer(IceCadNodeContainer container, boolean fromData) {

		IceCadLayer iceCadLayer = null;
		
		// The layer named by the CAD_Layer_Name attribute wins. It falls back to the entity's
		// layer name when the attribute is missing or the lookup returns null.
		if (fromData) {
			iceCadLayer = getCADLayerFromData(container);
		}
		
		if (iceCadLayer == null) {
			iceCadLayer = getCadLayer(container);
		}
		
		return iceCadLayer;
	}
	
	private IceCadLayer getCADLayerFromData(IceCadNodeContainer container) {
		
		IceCadLayer iceCadLayer = null;
		IceAttributesProvisoryAspect attributesAspect = findAspect(IceAttributesProvisoryAspect.class);
		if (attributesAspect != null) {
			String cadLayerName = attributesAspect.stringValue("CAD_Layer_Name", null);
			if (cadLayerName != null) {
				iceCadLayer = container.getLayer(cadLayerName);
			}
		}
		return iceCadLayer;
	}
	
	protected boolean shouldDrawCadPlan() {
		if (isNonVisible()) return false;
		else return true;
	}
	
	/**
	 * When the attribute exists, only a case-insensitive "true" enables drawing, and any other
	 * value disables it. An absent attribute means draw. Non-visible entities never draw.
	 */
	public boolean drawCAD() {
		if (isNonVisible()) return false;
		Attribute att = getAttributeObject("Draw_CAD");
		if (att != null) {
			return "true".equalsIgnoreCase(att.getValueAsString());
		}
		return true;
	}
	public boolean draw2D() {
		if (isNonVisible()) return false;
		Attribute att = getAttributeObject("Draw_2D");
		if (att != null) {
			return "true".equalsIgnoreCase(att.getValueAsString());
		}
		return true;
	}
	public boolean draw3D() {
		if (isNonVisible()) return false;
		Attribute att = getAttributeObject("Draw_3D");
		if (att != null) {
			// 3D additionally requires the user's own 3D flag, whether or not the attribute is
			// present.
			return "true".equalsIgnoreCase(att.getValueAsString()) && userDraw3D();
		}
		return userDraw3D();
	}
	
	public float getDefaultTextureScaleX(){
		return 19f;
	}

	public float getDefaultTextureScaleY(){
		return 19f;
	}

	public void populateCollapsibleInfoPanel(Collection<CollapsibleInfoPanel> list) {
		super.populateCollapsibleInfoPanel(list);
		
		CollapsibleInfoPanel panel = new CollapsibleInfoPanel("Transformable Entity");
		list.add(panel);
		JPanel infoPanel = panel.getInfoPanel();
		
		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints(); 
		int widths[] = {20, 50, 50, 20};
		// Columns 0 and 3 and rows 0 and 4 are margins. Column 3 and row 4 carry all extra weight,
		// so the labels stay packed at the top left.
		int heights[] = {0, 10, 10, 10, 20};
		double weightx[] = {0.0, 0.0, 0.0, 1.0}; 
		double weighty[] = {0.0, 0.0, 0.0, 0.0, 1.0}; 
		gridbag.columnWeights = weightx;
		gridbag.rowWeights = weighty;
		gridbag.rowHeights = heights; 
		gridbag.columnWidths = widths;
		infoPanel.setLayout(gridbag);
		
		c.fill = GridBagConstraints.BOTH; 
		c.anchor = GridBagConstraints.CENTER; 
		c.gridheight = 1;
		c.gridwidth = 1;
		
		Font font = infoPanel.getFont();
		
		/* X Dimension */
		c.gridx=1;
		c.gridy=1;
		
		GuiUtilities.addLabelToPanelUsingGBC("X Dimension: ", infoPanel, font, c);
		
		c.gridx=2;
		c.gridy=1;
		GuiUtilities.addLabelToPanelUsingGBC(getXDimension() + "", infoPanel, font, c);

		/* Y Dimension */
		c.gridx=1;
		c.gridy=2;
		
		GuiUtilities.addLabelToPanelUsingGBC("Y Dimension: ", infoPanel, font, c);
		
		c.gridx=2;
		c.gridy=2;
		GuiUtilities.addLabelToPanelUsingGBC(getYDimension() + "", infoPanel, font, c);

		/* Z Dimension */
		c.gridx=1;
		c.gridy=3;
		
		GuiUtilities.addLabelToPanelUsingGBC("Z Dimension: ", infoPanel, font, c);
		
		c.gridx=2;
		c.gridy=3;
		GuiUtilities.addLabelToPanelUsingGBC(getZDimension() + "", infoPanel, font, c);

	}
	
	/* Paintable3D interface */
	
	/** Default tranform that stays unchanged  */
	private Transform3D pseudo3DTransform = new Transform3D();
	
	/**
	 * The same Transform3D instance is returned on every call and is never reassigned here.
	 */
	public Transform3D getEntity3DMainTransform() {
		return pseudo3DTransform;
	}
	
	public TransformGroup getEntity3DMainTG() {
		// The branch group is cast to a TransformGroup, and a null iceBranch returns null.
		return (TransformGroup) iceBranch;
	}
	
	public TransformGroup getEntity3DMainRotTG() {
		return this.entityMainTG;
	}

	/**
	 * A null anywhere in the solution, 2D node or layer chain is caught and reported as false.
	 */
	public boolean is3DInteractive() {
		try{
			return this.getSolution().get2DNode().getLayerNode(this.getLayerName()).isLocked();
		}
		catch (NullPointerException npe){
			return false;
		}
	}

	public void realTime3DSnap(SnapTransformData snapTransformData){
		
		// With no main transform group nothing is updated, and the children are not snapped
		// either.
		if (entityMainTG != null){
			
			try {
				Matrix4f view = Xith3DViewTransform.getViewMatrix();
				
				Matrix4f world = new Matrix4f();
				world.setIdentity();
				
				// The combined matrix is view * entity world * ASE, so geometry goes through the
				// ASE transform first, then world space, then the view.
				world.mul(view);
				world.mul(getEntWorldSpaceMatrix());
				world.mul(getEntityASETransformMatrix());
				// Created once and reused on later snaps.
				if (entityMainT == null)
					entityMainT = new Transform3D();
				
				entityMainT.set(world);
				entityMainTG.setTransform(entityMainT);
				// Recursively snap all sub entities.
				Iterator i = this.getClonedChildren();
				while (i.hasNext()){
					EntityObject child = (EntityObject)i.next();
					if (child instanceof TransformableEntity){
						((TransformableEntity)child).realTime3DSnap(snapTransformData);
					}
				}
			} 
			catch (Exception e) {
				System.out.println("Automatically Generated Exception Log(TransformableEntity.java,6750)["
						+ e.getClass() + "]: " + e.getMessage());
				e.printStackTrace();
			}
		}
	}
	
	public int getOrderInLayer() {
		return -1;
	}

	public void populateRightClickActionsForGenericPanelStyleEditor(JPopupMenu toolTip) {
	}
	public void animate() {
	}
	

	/**
	 * Method getEntityDebugTG.
	 * @return TransformGroup
	 */
	public TransformGroup getEntityDebugTG() {
		return entityDebugTG;
	}

	/**
	 * Method setEntityDebugTG.
	 * @param entityDebugTG TransformGroup
	 */
	public void setEntityDebugTG(TransformGroup entityDebugTG) {
		this.entityDebugTG = entityDebugTG;
	}

	
	/**
	 * Method transform.
	 * @param snapTransformData SnapTransformData
	 */
	public void transform(SnapTransformData snapTransformData) {
		// Rotation is applied about the snap point before the shift is applied.
		changeRotation(snapTransformData.getSnapRotation(), snapTransformData.getSnapPoint());
		translateBasePoint(snapTransformData.getSnapShiftX(), snapTransformData.getSnapShiftY(),
				snapTransformData.getSnapShiftZ(), false);
		setModified(true);
	}

	public boolean instaBlock(InstaBlockNode node, Solution solution){
		setRotationVector(node.getRotationWorldSpace());
		
		return super.instaBlock(node, solution);
	}
	
	public void convertFromSpecifyToDesign(Solution solution, BasicCatalogPart product){
		
		try{
			EntityObject child;
			
			// The entity is added to the tree and solved before it is rotated and positioned to
			// match the block.
			solution.addToTree(this);
			setModified(true);
			solve();
			
			//Rotate and position the entity like the block
			Point3f insPoint = product.getBasePoint3f();
			TransformFields transformFields = getTransformFieldsToMatchBlock(product.getRotation(), insPoint);
			setRotation(transformFields.worldRotation);
			setBasePoint(transformFields.worldPoint);
			
			//Move the children of the block over to this entity
			Vector children = product.getClonedChildrenVector();
			for (Iterator childIterator=children.iterator(); childIterator.hasNext();){
				child = (EntityObject)childIterator.next();
				addToTree(child);
				
			}
			
			// The product is destroyed only after its children have moved. An exception earlier
			// skips the destroy.
			product.destroy();
		}
		catch (Exception e){
			System.out.println("Automatically Generated Exception Log(TransformableEntity.java,6867)[" + e.getClass()
					+ "]: " + e.getMessage());
			e.printStackTrace();
		}
	}
	
	public TransformFields getTransformFieldsToMatchBlock(float worldRotation, Point3f worldpoint){
	    // Runs before blockRotation and blockInsertionPoint are read below.
	    calculateCadTransformFromAttribute("CAD_Transform");
	    TransformFields transformFields = new TransformFields();
	    
	    // The block's own Y rotation is taken off the target, e.g. 1.0 - 0.25 gives 0.75.
	    transformFields.worldRotation = worldRotation - blockRotation.y;
	    // rotate point to match rotation
	    MathUtilities.point3fSubtract(worldpoint, MathUtilities.rotatePoint(new Point3f(), blockInsertionPoint, transformFields.worldRotation));
	    transformFields.worldPoint = worldpoint;
	    
	    return transformFields;
	}

	public boolean showSelectionCube(EntityObject child){
		return this==child;
	}
	
	public boolean isHighlighterVisible() {
		return isHighlighterVisible;
	}
	public void setHighlighterVisible(boolean isHighlighterVisible) {
		this.isHighlighterVisible = isHighlighterVisible;
	}
	public Color getPrimaryHighlighterColor() {
		return primaryHighlighterColor;
	}
	public void setPrimaryHighlighterColor(Color primaryHighlighterColor) {
		this.primaryHighlighterColor = primaryHighlighterColor;
	}
	 
	@Override
	public void applyLODs(Point3f viewLocation){
		if ( genericLODSwitch != null && use3DLOD()) {
			Matrix4f entWorldSpaceMatrix = getEntWorldSpaceMatrix();
			// The world-space base point is recomputed only when the world matrix differs
			// element-wise from the cached copy. The cached matrix is a copy, so later changes to
			// the live matrix are detected.
			if (
					(basePointCached == null)
					|| (entWorldSpaceMatrixCached == null) 
					|| (!entWorldSpaceMatrix.equals(entWorldSpaceMatrixCached))
			) {
				basePointCached = getBasePointWorldSpace();
				entWorldSpaceMatrixCached = new Matrix4f(entWorldSpaceMatrix);
			} 

			// Distance bands pick the LOD child: over 1000 picks child 2, over 500 picks child 1,
			// otherwise child 0. Each is capped at the last child index, e.g. a distance of 750
			// with one child gives min(1, 0) = 0.
			float distFrom = viewLocation.distance(basePointCached);
			if (distFrom > 1000) {
				genericLODSwitch.setWhichChild(Math.min(2, genericLODSwitch.numChildren()-1));
			} else if (distFrom > 500) {
				genericLODSwitch.setWhichChild(Math.min(1, genericLODSwitch.numChildren()-1));
			} else {
				genericLODSwitch.setWhichChild(Math.min(0, genericLODSwitch.numChildren()-1));
			}
		}
		
	}
	
	@Override
	public void addToSolution(Solution solution){
		// Pre-snap state and the cached snappable node are cleared before the superclass adds the
		// entity.
		setPreSnapPoint(null);
		simpleSnappableNode = null;
		justAddedToSolution = true;
		super.addToSolution(solution);
		
	}
	
	public boolean isJustAddedToSolution() {
		return justAddedToSolution;
	}
	
	public NamedPoint getNamedPoint(String pointName) {
		return null;
	}

	public void transferFieldsAfterConvertProduct(EntityObject source, EntityObject target){
		super.transferFieldsAfterConvertProduct(source, target);
		
		if (!(source instanceof TransformableEntity))
			return;
		
		TransformableEntity oldEntity = (TransformableEntity) source;
		this.setRotationVector(oldEntity.getRotationVector3f());
	}
	
	/**
	 * A deselection notifies listeners with code 1 only when a solution is given. Selection sync
	 * always runs after the superclass update.
	 */
	public void setSelected(boolean selected, Solution solution){
		super.setSelected(selected, solution);
		syncSelections(solution);		
		if (!selected && solution!=null) {
			notifyIceListener(1);
		}
		
		updateAdditionalSelectionItems();
	}
	
	public String getMaterialPath(){
	    return getAttributeValueAsString("Material_Path");
	}

	public boolean needCollisionCheck(){
		return false;
	}
	
	/**
	 * The 2D test runs only when the 3D test reports an intersection.
	 */
	public boolean intersect(TransformableEntity otherTE) {
		if (intersect3D(otherTE)) {
			return intersect2D(otherTE);
		}
		return false;
	}
}
