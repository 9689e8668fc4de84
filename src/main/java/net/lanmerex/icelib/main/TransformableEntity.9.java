package net.lanmerex.icelib.main;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;
import net.lanmerex.icebox.canvas2d.Ice2DDXFLWNode;
import net.lanmerex.icebox.canvas2d.Ice2DNode;
import net.lanmerex.icebox.ice3dviewer.LODable;
import net.lanmerex.icecad.cadtree.ICadBlockNode;
import net.lanmerex.icecad.cadtree.ICadBlockRefNode;
import net.lanmerex.icecad.cadtree.ICadLayerTreeNode;
import net.lanmerex.icecad.cadtree.ICadMTextNode;
import net.lanmerex.icecad.cadtree.ICadRootNode;
import net.lanmerex.icecad.cadtree.ICadTreeNode;
import net.lanmerex.icelib.main.attributes.TransformAttribute;
import net.lanmerex.menus.Menus;
import net.lanmerex.utilities.IceFileUtilities;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.basemodule.baseclasses.EntityProxy;
import net.dalmedex.icecore.basemodule.interfaces.TransformableInterface;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Paintable3D;
import net.dalmedex.icecore.basemodule.triggersystem.TriggerUser;
import net.dalmedex.icecore.basemodule.util.SnapGuest;
import net.dalmedex.icecore.basemodule.util.SnapHost;
import net.dalmedex.icecore.basemodule.util.entitypainting.EntityPaintable;
import net.dalmedex.icecore.icecad.ice.tree.IceCadBlock;
import net.dalmedex.icecore.icecad.ice.tree.IceCadBlockRefNode;
import net.dalmedex.icecore.icecad.ice.tree.IceCadCompositeBlock;
import net.dalmedex.icecore.icecad.ice.tree.IceCadMTextNode;
import net.dalmedex.icecore.icecad.ice.tree.IceCadNodeContainer;
import net.dalmedex.icecore.icecad.ice.tree.IceCadXRefBlock;

/**
 * Entity with a block insertion point, scale and rotation that draws its plan block reference,
 * warning marker and text, elevation nodes and copies inside proxy blocks.
 */
public class TransformableEntity extends TypeableEntity implements MaterialApplicable, TransformableInterface,
		LODable, SnapGuest, SnapHost, Customizable, Paintable3D, TriggerUser {
	
	private Ice2DNode lw2dNode;
	protected Point3f blockInsertionPoint = new Point3f();
	/**
	 * Unit scale on every axis by default; only blockRotation.y is used as an added CAD rotation.
	 */
	protected Point3f blockScale = new Point3f(1.0F, 1.0F, 1.0F);
	protected Point3f blockRotation = new Point3f();
	private IceCadBlockRefNode iceCadBlockRefNode = null;
	private IceCadBlockRefNode iceCadWarningBlockRefNode = null;
	private IceCadMTextNode iceCadWarningTextNode = null;
	protected EntityPaintable debugAssetContext = null;
	private IceDimension iceDimension;
	private Collection<TransformableDelegate> transformableDelegates;
	protected ICadBlockRefNode blockRefNode = null;
	protected ICadBlockRefNode warningRefNode = null;
	protected ICadMTextNode warningText = null;
	/**
	 * Every elevation node this entity added, so destroyCadElevation can schedule them all for
	 * removal.
	 */
	private Vector<ICadTreeNode> elevationNodeList = new Vector<>();
	protected Map<TransformableEntity, List<ICadTreeNode>> blockChildrenNodeList = new HashMap<>();
	
	@Override
	public void drawCad(final ICadTreeNode node, final int elevationID) {
		if (this.transformableDelegates != null) {
			for (final TransformableDelegate transformableDelegate : this.transformableDelegates) {
				transformableDelegate.drawCad(node, elevationID);
			}
		}
		
		// The dirty flag is cleared before the debug draw, so it runs at most once per dirty
		// state.
		if (isDirty(elevationID)) {
			setNotDirty(elevationID);
			if (this.debugAssetContext != null) {
				this.debugAssetContext.drawCad(node, elevationID);
			}
		}
		if (isCadPaintable() && drawCAD() && shouldDrawCadPlan()) {
			final ICadLayerTreeNode layerNode = getMyCadLayerNode(node);
			final Point3f position = convertPointToWorldSpace(this.blockInsertionPoint);
			if (this.blockRefNode == null) {
				this.blockRefNode = new ICadBlockRefNode(this, get2DCadBlockFileName(), get2DCadBlockPathAndFile(),
						position, this.getCadWorldRotation() + this.blockRotation.y, this.blockScale.x, this.blockScale.y,
						this.blockScale.z);
				// In this class scheduled action 0 goes with a node just added to the tree, 1 with
				// a node being dropped, and 2 with a node updated in place.
				this.blockRefNode.setScheduledAction(0);
				layerNode.addChild(this.blockRefNode);
			} else {
				// Block name and path are only refreshed when the option changed; position,
				// rotation and scale are refreshed on every pass.
				if (this.optionChangedCadFlag) {
					this.blockRefNode.setBlockName(get2DCadBlockFileName());
					this.blockRefNode.setBlockPathFileName(get2DCadBlockPathAndFile());
				}
				this.blockRefNode.setInsertionPoint(position);
				this.blockRefNode.setRotation(this.getCadWorldRotation() + this.blockRotation.y);
				this.blockRefNode.setXScale(this.blockScale.x);
				this.blockRefNode.setYScale(this.blockScale.y);
				this.blockRefNode.setZScale(this.blockScale.z);
				this.blockRefNode.setScheduledAction(2);
			}
		} else if (this.blockRefNode != null) {
			this.blockRefNode.setScheduledAction(1);
			this.blockRefNode = null;
		}
		drawCadWarning(node);
		if (shouldDrawCadPlan()) {
			drawChildrenCad(node, elevationID);
		}
		// The cast requires node to be an ICadRootNode whenever a dimension is set; any other node
		// type throws ClassCastException.
		if (this.iceDimension != null) {
			final ICadLayerTreeNode dimensionLayerNode = ((ICadRootNode) node)
					.getLayerNodeByLayerName("ICE Dimensions");
			if (dimensionLayerNode != null) {
				this.iceDimension.drawCad(dimensionLayerNode, elevationID, this);
			}
		}
	}
	
	@Override
	public void drawCadForProxyEntity(final EntityProxy proxy, final ICadBlockNode node, final int elevationID,
			final SolutionSetting solutionSetting) {
		if (drawCAD()) {
			final java.util.List<ICadTreeNode> nodeList = node.getNodesForEntity(this);
			final EntityObject p = proxy;
			final float rotation = getCADRotationForProxyEntity(p);
			final Point3f position = convertPointToWorldSpace(this.blockInsertionPoint);
			Matrix4f worldSpaceMatrix;
			// A proxy that is not transformable contributes only a translation to its base point,
			// with no rotation or scale.
			if (p instanceof TransformableEntity) {
				worldSpaceMatrix = ((TransformableEntity) p).getEntWorldSpaceMatrix();
			} else {
				worldSpaceMatrix = new Matrix4f();
				worldSpaceMatrix.setIdentity();
				final Point3f point = p.getBasePointWorldSpace();
				worldSpaceMatrix.setTranslation(new Vector3f(point.x, point.y, point.z));
			}
			final Point3f pwithOffsets = MathUtilities.convertSpaces(position, worldSpaceMatrix);
			// A single existing block reference is updated in place; any other count, including
			// zero, has all existing nodes scheduled for removal and one new reference built.
			if (nodeList.size() == 1 && nodeList.get(0) instanceof ICadBlockRefNode) {
				final ICadBlockRefNode blockRef = (ICadBlockRefNode) nodeList.get(0);
				blockRef.setInsertionPoint(pwithOffsets);
				blockRef.setRotation(rotation);
				blockRef.setXScale(this.blockScale.x);
				blockRef.setYScale(this.blockScale.y);
				blockRef.setZScale(this.blockScale.z);
				if (this.optionChangedCadFlag) {
					blockRef.setBlockName(get2DCadBlockFileName());
					blockRef.setBlockPathFileName(get2DCadBlockPathAndFile());
				}
				blockRef.setScheduledAction(2);
			} else {
				if (nodeList.size() > 0) {
					for (int i = 0; i < nodeList.size(); i++) {
						nodeList.get(i).setScheduledAction(1);
					}
				}
				// Nothing is drawn for a non-paintable entity, but any earlier nodes have already
				// been scheduled for removal above.
				if (isCadPaintable()) {
					final ICadBlockRefNode blockRef = new ICadBlockRefNode(this, get2DCadBlockFileName(),
							get2DCadBlockPathAndFile(), pwithOffsets, rotation, this.blockScale.x, this.blockScale.y,
							this.blockScale.z);
					blockRef.setScheduledAction(0);
					node.addChild(blockRef);
					addBlockChild(proxy, blockRef);
				}
			}
		}
		// The parent draw runs whether or not this entity draws CAD itself.
		super.drawCadForProxyEntity(proxy, node, elevationID, solutionSetting);
	}
	
	@Override
	public void drawIceCadForProxyEntityDotNet(final IceCadNodeContainer container, final TransformableEntity caller,
			final IceCadCompositeBlock blockDefinition, final int elevationID, final SolutionSetting solutionSetting) {
		if (drawCAD()) {
			final EntityObject p = caller;
			final float rotation = getCADRotationForProxyEntity(p);
			final Point3f position = getCADInsertionPointForProxyEntity(p);
			final Point3f scaleizes = getCADScaleForProxyEntity();
			if (isCadPaintable()) {
				IceCadBlock definition = getBlockForProxyEntity(container);
				// With no block for this path in the container, an external reference to the block
				// file is used instead.
				if (definition == null) {
					definition = new IceCadXRefBlock(container, get2DCadBlockPathAndFile());
				}
				new IceCadBlockRefNode(container, blockDefinition, definition, position, rotation, scaleizes.x,
						scaleizes.y, scaleizes.z);
			}
		}
		
		super.drawIceCadForProxyEntityDotNet(container, caller, blockDefinition, elevationID, solutionSetting);
	}
	
	public IceCadBlock getBlockForProxyEntity(final IceCadNodeContainer container) {
		return container.getBlock(get2DCadBlockPathAndFile());
	}
	
	public Point3f getCADScaleForProxyEntity() {
		return getIceCadScale();
	}
	
	public Point3f getCADInsertionPointForProxyEntity(final EntityObject p) {
		final Point3f position = getIceCadPosition();
		Matrix4f worldSpaceMatrix = null;
		if (p instanceof TransformableEntity) {
			worldSpaceMatrix = ((TransformableEntity) p).getEntWorldSpaceMatrix();
		} else {
			worldSpaceMatrix = new Matrix4f();
			worldSpaceMatrix.setIdentity();
			final Point3f point = p.getBasePointWorldSpace();
			worldSpaceMatrix.setTranslation(new Vector3f(point.x, point.y, point.z));
		}
		return MathUtilities.convertSpaces(position, worldSpaceMatrix);
	}
	
	/**
	 * The proxy's world rotation is subtracted so the block keeps its own world rotation inside
	 * the proxy; with 90 for this entity, 30 for the proxy and blockRotation.y of 0 the result is
	 * 60.
	 */
	public float getCADRotationForProxyEntity(final EntityObject e) {
		final float rotation = getCadWorldRotation();
		float entRotation = 0F;
		if (e instanceof TransformableEntity) {
			final TransformableEntity transformableES = (TransformableEntity) e;
			entRotation = transformableES.getRotationWorldSpace();
		}
		return rotation - entRotation + this.blockRotation.y;
	}
	
	public void drawCadWarning(final ICadTreeNode nodeToDrawInto) {
		if (hasVisibleWarning() && shouldDrawPlanWarning()) {
			final String path = IceFileUtilities.getCurrentPath() + getAlertDWGPath();
			final String blockName = getAlertDWGBlock();
			final String pathName = path + blockName;
			final ICadLayerTreeNode layerNode = nodeToDrawInto.getRootNode()
					.getLayerNodeByLayerName("ICE Notifications");
			final Point3f alertPosition = new Point3f();
			// The warning plan matrix is applied before the world matrix; swapping them would
			// place the marker in the wrong space.
			getEntityWarningPlanTransformMatrix().transform(alertPosition);
			// Move the warning position from local space to world space
			getEntWorldSpaceMatrix().transform(alertPosition);
			if (this.warningRefNode == null) {
				this.warningRefNode = new ICadBlockRefNode(this, blockName, pathName, alertPosition, 0F,
						0.035F, 0.035F, 0.035F);
				this.warningRefNode.setScheduledAction(0);
				layerNode.addChild(this.warningRefNode);
				drawWarningText(nodeToDrawInto, getWarning().getWarningIDs().toString(), alertPosition);
			} else {
				drawWarningText(nodeToDrawInto, getWarning().getWarningIDs().toString(), alertPosition);
				this.warningRefNode.setBlockName(blockName);
				this.warningRefNode.setBlockPathFileName(pathName);
				this.warningRefNode.setInsertionPoint(alertPosition);
				this.warningRefNode.setScheduledAction(2);
				final Point3f textPosition = new Point3f(0.0F, -7.0F, 0.0F);
				textPosition.add(alertPosition);
				this.warningText.setIP(textPosition);
				this.warningText.setScheduledAction(2);
			}
		} else {
			// Both warning nodes are scheduled for removal and cleared, so a later warning builds
			// new ones.
			if (this.warningRefNode != null) {
				this.warningRefNode.setScheduledAction(1);
				this.warningRefNode = null;
			}
			if (this.warningText != null) {
				this.warningText.setScheduledAction(1);
				this.warningText = null;
			}
		}
	}
	
	/**
	 * The offset is added to the passed point itself, so the caller's point is moved 7 units down
	 * as well.
	 */
	private void drawWarningText(final ICadTreeNode nodeToDrawInto, final String warningText, final Point3f position) {
		position.add(new Point3f(0.0F, -7.0F, 0.0F));
		if (this.warningText == null) {
			this.warningText = new ICadMTextNode(this, warningText, position, 0.75F, 5,
					3.0F, getXDimension(), getRotationWorldSpace());
			final ICadLayerTreeNode layerNode = nodeToDrawInto.getRootNode()
					.getLayerNodeByLayerName("ICE Notifications");
			layerNode.addChild(this.warningText);
			this.warningText.setScheduledAction(0);
		} else {
			this.warningText.setText(warningText);
			this.warningText.setIP(position);
			this.warningText.setRotation(getRotationWorldSpace());
			this.warningText.setScheduledAction(2);
		}
	}
	
	@Override
	public void drawCadElevation(final ElevationEntity elevationEntity, final ICadBlockNode node, final int elevationID,
			final SolutionSetting solutionSetting) {
		
		if (!shouldDrawCadElevation(elevationEntity)) {
			return;
		}
		
		final Vector<String> cadElevationScript = getCadElevationScript(elevationEntity);
		Vector<ICadTreeNode> currentNodes = new Vector<ICadTreeNode>();
		if (node != null) {
			currentNodes = node.getNodesForEntity(this);
		}
		
		if (cadElevationScript != null) {
			Vector<ICadTreeNode> newNodes = getCadElevationNodes(
					cadElevationScript.toArray(new String[cadElevationScript.size()]), elevationEntity);
			newNodes = elevationEntity.addMoveableTagNodes(node, newNodes);
			
			// A count mismatch discards every existing node for this entity and rebuilds the whole
			// list from scratch in the branch below.
			if (currentNodes.size() != newNodes.size()) {
				for (int i = 0; i < currentNodes.size(); i++) {
					final ICadTreeNode cadNode = currentNodes.get(i);
					this.elevationNodeList.remove(cadNode);
					cadNode.setScheduledAction(1);
				}
				currentNodes.clear();
			}
			// currentNodes is only non-empty when node was non-null, so node.addChild in this
			// branch never sees a null block.
			if (currentNodes.size() != 0) {
				// once a node cannot be updated in place, it and every following node are replaced
				boolean drawNew = false;
				for (int i = 0; i < currentNodes.size(); i++) {
					final ICadTreeNode cadNode = currentNodes.get(i);
					if (!drawNew) {
						// Nodes are matched by index, so in-place updating only works while old
						// and new lists line up one to one; the first node whose updateNode fails
						// is replaced, and the rest are replaced too.
						if (!cadNode.updateNode(newNodes.get(i))) {
							drawNew = true;
							cadNode.setScheduledAction(1);
							//Add new node
							newNodes.get(i).setScheduledAction(0);
							node.addChild(newNodes.get(i));
							this.elevationNodeList.add(newNodes.get(i));
						} else {
							cadNode.setScheduledAction(2);
						}
					} else {
						//To take care of deleting the older node
						this.elevationNodeList.remove(cadNode);
						cadNode.setScheduledAction(1);
						//Add new node
						newNodes.get(i).setScheduledAction(0);
						node.addChild(newNodes.get(i));
						this.elevationNodeList.add(newNodes.get(i));
					}
				}
				currentNodes.clear();
			} else {
				for (int i = 0; i < newNodes.size(); i++) {
					final ICadTreeNode cadNode = newNodes.get(i);
					cadNode.setScheduledAction(0);
					if (node != null) {
						node.addChild(cadNode);
					}
					this.elevationNodeList.add(cadNode);
				}
			}
		} else {
			for (int i = 0; i < currentNodes.size(); i++) {
				final ICadTreeNode cadNode = currentNodes.get(i);
				this.elevationNodeList.remove(cadNode);
				cadNode.setScheduledAction(1);
			}
			currentNodes.clear();
		}
		
		drawChildrenCadElevation(elevationEntity, node, elevationID, solutionSetting);
	}
	
	@Override
	public void destroyCad() {
		// Delegates are cleared before this entity's own nodes.
		if (this.transformableDelegates != null) {
			for (final TransformableDelegate transformableDelegate : this.transformableDelegates) {
				transformableDelegate.destroyCad();
			}
		}
		if (this.blockRefNode != null) {
			this.blockRefNode.setScheduledAction(1);
			this.blockRefNode = null;
		}
		if (this.warningRefNode != null) {
			this.warningRefNode.setScheduledAction(1);
			this.warningRefNode = null;
		}
		if (this.warningText != null) {
			this.warningText.setScheduledAction(1);
			this.warningText = null;
		}
		if (this.lw2dNode != null) {
			if (this.lw2dNode instanceof Ice2DDXFLWNode) {
				((Ice2DDXFLWNode) this.lw2dNode).destroyCad();
			}
		}
		if (this.debugAssetContext != null) {
			this.debugAssetContext.destroyCad();
		}
		destroyCadElevation();
		
		// Each proxy child is marked dirty so it redraws its nodes, which are all scheduled for
		// removal before the map is cleared.
		final Set<TransformableEntity> entSet = this.blockChildrenNodeList.keySet();
		for (final TransformableEntity childEnt : entSet) {
			childEnt.setDirty();
			final List<ICadTreeNode> nodes = this.blockChildrenNodeList.get(childEnt);
			for (final ICadTreeNode node : nodes) {
				node.setScheduledAction(1);
			}
		}
		this.blockChildrenNodeList.clear();
		
		if (this.iceDimension != null) {
			this.iceDimension.destroyCad();
		}
		
		// erase() leaves these references set; they are destroyed and nulled only in
		// finalDestroyCad.
		if (this.iceCadBlockRefNode != null) {
			this.iceCadBlockRefNode.erase();
		}
		if (this.iceCadWarningBlockRefNode != null) {
			this.iceCadWarningBlockRefNode.erase();
		}
		if (this.iceCadWarningTextNode != null) {
			this.iceCadWarningTextNode.erase();
		}
		super.destroyCad();
	}
	
	/**
	 * Releases what destroyCad only erased; delegates run last here but first in destroyCad.
	 */
	@Override
	public void finalDestroyCad() {
		if (this.iceDimension != null) {
			this.iceDimension.finalDestroyCad();
		}
		if (this.iceCadBlockRefNode != null) {
			this.iceCadBlockRefNode.destroy();
			this.iceCadBlockRefNode = null;
		}
		if (this.iceCadWarningBlockRefNode != null) {
			this.iceCadWarningBlockRefNode.destroy();
			this.iceCadWarningBlockRefNode = null;
		}
		if (this.iceCadWarningTextNode != null) {
			this.iceCadWarningTextNode.destroy();
			this.iceCadWarningTextNode = null;
		}
		if (this.transformableDelegates != null) {
			for (final TransformableDelegate transformableDelegate : this.transformableDelegates) {
				transformableDelegate.finalDestroyCad();
			}
		}
		
		super.finalDestroyCad();
	}
	
	public void destroyCadElevation() {
		for (int i = 0; i < this.elevationNodeList.size(); i++) {
			this.elevationNodeList.get(i).setScheduledAction(1);
		}
		this.elevationNodeList.clear();
	}
	
	public void destroyCadElevationForBlock(final ICadBlockNode blockNode) {
		for (final ICadTreeNode node : blockNode.getChildren()) {
			if (this.elevationNodeList.contains(node)) {
				blockNode.removeChild(node);
			}
		}
	}
	
	@Override
	public void removeFromElevationNodeList(final ICadBlockNode block) {
		super.removeFromElevationNodeList(block);
		for (final ICadTreeNode treeNode : block.getChildren()) {
			this.elevationNodeList.remove(treeNode);
		}
	}
	
	@Override
	public void removeFromBlockChildList(final TransformableEntity child) {
		super.removeFromBlockChildList(child);
		this.blockChildrenNodeList.remove(child);
	}
	
	/**
	 * The node must be an ICadBlockRefNode or null; null just clears the reference.
	 */
	public void setCadNode(final ICadTreeNode node) {
		this.blockRefNode = (ICadBlockRefNode) node;
		if (this.blockRefNode != null) {
			this.blockRefNode.setScheduledAction(2);
		}
	}
	
	@SuppressWarnings("unchecked")
	protected Vector<String> getCadElevationScript(final ElevationEntity elevationEntity) {
		final Solution solution = getSolution();
		// In reference line mode no elevation script exists, so drawCadElevation removes all
		// current elevation nodes.
		if ((solution != null) && Menus.getInstance().referenceLineMode.isChecked(solution)) {
			return null;
		}
		
		final Vector<String> elevationScript = (Vector<String>) getCurrentOption().getCadElevationScript();
		if (elevationScript != null) {
			// The option's script is cloned so the caller gets its own list rather than the
			// option's.
			return (Vector<String>) elevationScript.clone();
		}
		
		final String cadElevationBlockName = getCADElevationBlockName(elevationEntity);
		final String blockNameAndPath = getCADElevationBlockNameAndPath(cadElevationBlockName);
		if ((cadElevationBlockName == null) || (blockNameAndPath == null)) {
			//No attributes specified to draw ICADTree cad elevation
			return null;
		}
		final Vector script = new Vector();
		final String transformScript = getCADBlockElevTransform();
		// A transform attribute takes precedence over the default geometric-center script; if
		// building it fails the default is used.
		if (transformScript != null) {
			script.add(transformScript);
		} else {
			if (drawSameSideElevationBlocks()) {
				script.add("BR:SS(geometricCenterPoint)");
			} else {
				script.add("BR(geometricCenterPoint)");
			}
		}
		return script;
	}
	
	public String getCADElevationBlockNameAndPath(final String name) {
		return getCADElevationBlockPath() + name;
	}
	
	public String getCADElevationBlockName() {
		return getCADElevationBlockName(null);
	}
	
	public String getCADElevationBlockName(final ElevationEntity elevEnt) {
		String transformAttKey = "Cad_Elevation_File";
		if (elevEnt != null) {
			// Side 0 uses the SideA key and side 1 the SideB key, each only when the option
			// defines it; any other side, or a null entity, uses Cad_Elevation_File.
			if (elevEnt.getSide() == 0) {
				final String tempAttKey = "Cad_Elevation_File_SideA";
				if (getCurrentOption().containsAttributeKey(tempAttKey)) {
					transformAttKey = tempAttKey;
				}
			} else if (elevEnt.getSide() == 1) {
				final String tempAttKey = "Cad_Elevation_File_SideB";
				if (getCurrentOption().containsAttributeKey(tempAttKey)) {
					transformAttKey = tempAttKey;
				}
			}
		}
		return getAttributeValueAsString(transformAttKey);
	}
	
	public String getCADElevationBlockPath() {
		return getAttributeValueAsString("Cad_Elevation_Path");
	}
	
	private String getCADBlockElevTransform() {
		String retString = null;
		final TransformAttribute attribute = (TransformAttribute) getAttributeObject(
				"Cad_Elevation_Transform");
		
		if (attribute != null) {
			try {
				//Compute translate
				final Vector3f translate = attribute.getPosition();
				//Compute scale and rotation
				final Vector3f scale = new Vector3f(attribute.getScale());
				final Vector3f rotation = new Vector3f(attribute.getRotation());
				final String scaleAttKey = attribute.getNamedScale();
				Vector3f attScale = null;
				if (scaleAttKey != null) {
					attScale = getNamedScaleLocal(scaleAttKey);
				}
				// A missing named scale or rotation adds zero; a fixed scale of (1,1,1) plus a
				// named (0.5,0,0) gives (1.5,1,1).
				if (attScale == null) {
					attScale = new Vector3f(0, 0, 0);
				}
				scale.add(attScale);
				final String rotAttKey = attribute.getNamedRotation();
				Vector3f attRotation = null;
				if (rotAttKey != null) {
					attRotation = getNamedRotationLocal(rotAttKey);
				}
				if (attRotation == null) {
					attRotation = new Vector3f(0, 0, 0);
				}
				rotation.add(attRotation);
				
				// With named position P, translate (0,0,10), rotation (0,90,0) and scale (1,1,1)
				// this gives "BR(P(0.0,0.0,10.0):NULL(0.0,90.0,0.0):NULL(1.0,1.0,1.0))"; the SS
				// form only adds the ":SS" prefix.
				if (drawSameSideElevationBlocks()) {
					retString = "BR:SS(" + attribute.getNamedPosition() + "(" + translate.x + "," + translate.y + ","
							+ translate.z + "):NULL(" + rotation.x + "," + rotation.y + "," + rotation.z + "):NULL("
							+ scale.x + "," + scale.y + "," + scale.z + "))";
				} else {
					retString = "BR(" + attribute.getNamedPosition() + "(" + translate.x + "," + translate.y + ","
							+ translate.z + "):NULL(" + rotation.x + "," + rotation.y + "," + rotation.z + "):NULL("
							+ scale.x + "," + scale.y + "," + scale.z + "))";
				}
			} catch (final Exception e) {
				System.out.println("Automatically Generated Exception Log(TransformableEntity.java,6408)["
						+ e.getClass() + "]: " + e.getMessage());
				e.printStackTrace();
			}
		}
		return retString;
	}
	
	/**
	 * Returns false here; an override returning true switches both the default and the transform
	 * script to the BR:SS form.
	 */
	public boolean drawSameSideElevationBlocks() {
		return false;
	}
}
