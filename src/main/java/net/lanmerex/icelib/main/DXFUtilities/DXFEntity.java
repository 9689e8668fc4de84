/*
 * Holds an imported DXF drawing as an entity in a solution. It keeps the 2D, 3D and CAD views in
 * step with two stores: one list of loose geometry objects and one map of block references keyed
 * by block name. Parts are added by the add methods or by setFieldInfoFromXML, which replays saved
 * colon-delimited records and routes those between a block Start and End record into the block
 * being read; writeXMLFields emits records in that same order. draw2D wraps the stores in an
 * Ice2DDXFNode and assigns layer nodes, draw3D builds per-layer Switch groups whose visibility
 * layerRefresh3D takes from those layer nodes, and drawCad and drawIceCadDotNet build CAD blocks
 * only while the solution setting asks for DXF in CAD. Block definitions live in one static map
 * shared by every DXFEntity, so loading, validation and the static cleanup methods act across
 * instances.
 */
package net.lanmerex.icelib.main.DXFUtilities;

import com.dalmedex.icebox.icecore.aspects.DisabledZoomToIn3DAspect;
import com.dalmedex.icebox.icecore.aspects.IceModificationProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.IceZoomToAspect;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.media.j3d.Transform3D;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.IceApp;
import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DDXFNode;
import net.lanmerex.icebox.canvas2d.Ice2DLayerNode;
import net.lanmerex.icebox.canvas2d.Ice2DNode;
import net.lanmerex.icebox.canvas2d.Ice2DRootNode;
import net.lanmerex.icebox.ice3dviewer.Xith3DViewTransform;
import net.lanmerex.icebox.iceoutput.core.QTree;
import net.lanmerex.icebox.iceoutput.core.QTreeUserObject;
import net.lanmerex.icecad.cadtree.ICadBlockNode;
import net.lanmerex.icecad.cadtree.ICadBlockRefNode;
import net.lanmerex.icecad.cadtree.ICadLayerTreeNode;
import net.lanmerex.icecad.cadtree.ICadRootNode;
import net.lanmerex.icecad.cadtree.ICadTreeNode;
import net.lanmerex.icelib.ext3d.IceBranchGroup;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.commandmodules.SimplePlanLine;
import net.lanmerex.icelib.main.commandmodules.SimplePlanLineHostAspect;
import net.lanmerex.utilities.IceOptionPane;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.PersistentFileManager;
import net.lanmerex.utilities.Utility3D;
import net.lanmerex.xmlFiles.XMLWriter;
import net.lanmerex.xmlFiles.XmlFileUtilities;
import net.dalmedex.common.utilities.IceVersion;
import net.dalmedex.icebox.utilities.NodeList;
import net.dalmedex.icecore.icecad.ice.IceCadIceApp;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Selectable;
import net.dalmedex.icecore.icecad.ice.tree.IceCadBlockRefNode;
import net.dalmedex.icecore.icecad.ice.tree.IceCadCompositeBlock;
import net.dalmedex.icecore.icecad.ice.tree.IceCadLayer;
import net.dalmedex.icecore.icecad.ice.tree.IceCadNodeContainer;
import net.dalmedex.xith.TransformGroup;

import org.apache.log4j.Logger;
import org.openmali.vecmath2.Colorf;
import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.Node;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.Switch;

/**
 * extends TransformableEntity to provide the interface for routines to add DXF
 * objects to the system.
 */
public class DXFEntity extends TransformableEntity {

	private static final String Y_OFFSET_ON_IMPORT = "yOffsetOnImport";

	private static final String X_OFFSET_ON_IMPORT = "xOffsetOnImport";

	private static Logger logger = Logger.getLogger(DXFEntity.class);
	/**
	 * XML flag keys that writeXMLFields always writes as true; setFieldInfoFromXML reads each with
	 * a default of false, so a record set lacking a key is parsed by the plain path.
	 */
	private static final String IS_3D_DXF = "is3DDXF";
	private static final String WITH_BREF_ATTRIBUTES = "withBRefAttributes";
	private static final String ESCAPE_COLON_IN_DXFBREF = "escapeColonInDXFBref";
	private static final String ESCAPE_COLON_IN_DXFTEXT = "escapeColonInDXFText";

	private static final String HAS_BREF_MATRIX = "hasBlockRefMatrix";

	/**
	 * Type codes that lead each saved DXFObject record; setFieldInfoFromXML switches on the first
	 * colon field against codes 0 to 4, and any other number matches no case and is skipped.
	 */
	public static final int DXF_LINE = 0;
	public static final int DXF_LW_POLYLINE = 1;
	public static final int DXF_ARC = 2;
	public static final int DXF_CIRCLE = 3;
	public static final int DXF_TEXT = 4;
	public static final int DXF_BLOCK = 1000;
	public static final int DXF_BREF = 1001;

	/**
	 * Child indexes of every two-child Switch built in draw3D: index 0 is an empty Group and index
	 * 1 holds the geometry, so choosing 0 hides a layer without removing it from the scene.
	 */
	public static final int LAYER_3D_HIDDEN = 0;
	public static final int LAYER_3D_VISIBLE = 1;

	/**
	 * When true, buildClone recentres the clone on its own bounds; setShouldCenterOnAdd recomputes
	 * it before a copy or cut.
	 */
	private boolean shouldCenterOnAdd = true;

	/**
	 * Block definitions by name, static and so shared by all DXFEntity instances; addBlock
	 * replaces any block already stored under the same name.
	 */
	public static HashMap<String, DXFBlock> blocks = new HashMap<String, DXFBlock>();

	/**
	 * Last layer id handed out; ids start at 1 and grow by one for each new layer name.
	 */
	private int layerIdCounter = 0;

	/** All non-block DXFObjects. */
	private ArrayList<DXFObject> dxfObjects = new ArrayList<DXFObject>();

	/** DXFObjects related to Blocks. */
	private HashMap<String, ArrayList<DXFBref>> blockRefs = new HashMap<String, ArrayList<DXFBref>>();

	/** HashMap(String layerName, Integer layerId). */
	private HashMap<String, Integer> layerMapping = new HashMap<String, Integer>();

	/**
	 * 2D view node; null until draw2D or buildClone builds it and again after destroy2D, and most
	 * selection and edit methods do nothing while it is null.
	 */
	private Ice2DDXFNode dxf2DNode = null;

	public Point3f previousDragPt = null;

	/**
	 * Block currently being filled while setFieldInfoFromXML replays records; non-null only
	 * between a Start and an End record.
	 */
	private DXFBlock readingBlock = null;

	/**
	 * 3D layer switches keyed by layer id string, with "" for parts without a layer; filled by
	 * draw3D and driven by layerRefresh3D.
	 */
	private HashMap<String, Switch> layerMap3D = new HashMap<String, Switch>();
	private Switch mainDXF3DSwitch = null;
	private int mainDXFSwitchValue = LAYER_3D_VISIBLE;

	/**
	 * Set by buildClone so the next draw2D adopts the prebuilt node instead of creating one;
	 * draw2D clears it on that call.
	 */
	private boolean node2DCloned = false;
	/**
	 * Set by requestRedraw to force the next draw2D to rebuild its node; cleared as soon as that
	 * rebuild starts.
	 */
	private boolean redraw = false;

	/**
	 * True after drawCad or drawIceCadDotNet has built the CAD view and false after destroyCad or
	 * finalDestroyCad; while true, all three setSelected overloads return without effect.
	 */
	private boolean activeInCad = false;
	private ICadBlockNode cadBlockNode;
	private ICadBlockRefNode cadBlockRefNode = null;

	private IceCadCompositeBlock iceCadBlock;
	private IceCadBlockRefNode iceCadBlockRef;
	private DXFImportInfo dxfImportInfo;

	/**
	 * Set by preCutCommand and consumed by the next addToCutSolution.
	 */
	private boolean isCutCommand = false;

	public DXFEntity(String id, TypeObject typeObject) {
		this(id, typeObject, typeObject.getDefaultOption());
	}

	public DXFEntity(String id, TypeObject typeObject, OptionObject optionObj) {
		super(id, typeObject, optionObj);
	}

	/**
	 * Copies only the objects and block references selected in this entity's 2D node, each through
	 * its own clone, so copying part of a drawing carries just that part; with no 2D node this
	 * method adds no DXF content to the clone.
	 */
	public DXFEntity buildClone(DXFEntity clone) {
		super.buildClone(clone);
		if (dxf2DNode != null) {
			for (DXFObject dxfObject : dxf2DNode.getSelectedObjects()) {
				clone.addDXFObject(dxfObject.clone());
			}

			// Each cloned reference is filed under its own block name, creating the list when the
			// clone has none yet.
			for (DXFBref bref : dxf2DNode.getSelectedBrefs()) {
				DXFBref bref2 = bref.clone();
				clone.addBref(bref2.getBlockName(), bref2);
			}
		}

		// The clone's node is built now over the clone's own list and map, and every part in it is
		// marked selected; node2DCloned then makes draw2D attach this node rather than replace it.
		clone.dxf2DNode = new Ice2DDXFNode(clone, "DXF", clone
				.getDXFObjects(), clone.getDXFBrefs());

		for (DXFObject dxfObject : clone.dxfObjects) {
			clone.dxf2DNode.getSelectedObjects().add(dxfObject);
		}

		for (String blockRef : clone.blockRefs.keySet()) {
			clone.dxf2DNode.getSelectedBrefs().addAll(
					clone.blockRefs.get(blockRef));
		}

		clone.node2DCloned = true;
		clone.shouldCenterOnAdd = shouldCenterOnAdd;

		if (dxfImportInfo != null) {
			clone.setDXFImportInfo(dxfImportInfo.clone());
		}

		// Recentring runs last, after the import info is set, and measures the clone's parts only.
		if (shouldCenterOnAdd) {
			clone.centerDXF();
		}

		return clone;
	}

	@Override
	public Object clone() {
		return buildClone(new DXFEntity(getId(), currentType, currentOption));
	}

	/**
	 * The index recorded is the object's position in dxfObjects at insertion, e.g. the third
	 * object added gets index 2.
	 */
	public void addDXFObject(DXFObject dxfObject) {
		dxfObjects.add(dxfObject);
		dxfObject.setIndex(dxfObjects.size() - 1);
		dxfObject.setDxfEntity(this);
	}

	/**
	 * Add a DXF line object to this DXF entity.
	 * 
	 */
	public void addLine(DXFLine dxfLine) {
		dxfLine.setDxfEntity(this);
		dxfObjects.add(dxfLine);
		dxfLine.setIndex(dxfObjects.size() - 1);
	}

	/**
	 * Add a DXF lightweight polyline object to this DXF entity.
	 * 
	 */
	public void addLWPLine(DXFLWPolyLine dxfLWPLine) {
		dxfLWPLine.setDxfEntity(this);
		dxfObjects.add(dxfLWPLine);
		dxfLWPLine.setIndex(dxfObjects.size() - 1);
	}

	/**
	 * Add a DXF arc object to this DXF entity.
	 * 
	 */
	public void addArc(DXFArc dxfArc) {
		dxfArc.setDxfEntity(this);
		dxfObjects.add(dxfArc);
		dxfArc.setIndex(dxfObjects.size() - 1);
	}

	/**
	 * Add a DXF circle object to this DXF entity.
	 * 
	 */
	public void addCircle(DXFCircle dxfCircle) {
		dxfCircle.setDxfEntity(this);
		dxfObjects.add(dxfCircle);
		dxfCircle.setIndex(dxfObjects.size() - 1);
	}

	/**
	 * Add a DXF text object to this DXF entity.
	 * 
	 */
	public void addText(DXFText dxfText) {
		dxfText.setDxfEntity(this);
		dxfObjects.add(dxfText);
		dxfText.setIndex(dxfObjects.size() - 1);
	}

	/**
	 * Add a DXF block object to this DXF entity.
	 * 
	 */
	public void addBlock(String blockName, DXFBlock dxfBlock) {
		// Writes into the static map, so the block becomes visible to every DXFEntity.
		dxfBlock.setDxfEntity(this);
		blocks.put(blockName, dxfBlock);
	}

	/**
	 * Add a block reference object to this DXF entity.
	 * 
	 */
	public void addBref(String blockName, DXFBref dxfBref) {
		dxfBref.setDxfEntity(this);

		// References are grouped by block name; the first reference to a name creates its list.
		ArrayList<DXFBref> brefs = blockRefs.get(blockName);
		if (brefs == null) {
			brefs = new ArrayList<DXFBref>();
			blockRefs.put(blockName, brefs);
		}
		brefs.add(dxfBref);
	}

	/**
	 * Returns the DXF block with the given name from the blocks list.
	 * 
	 */
	public DXFBlock getBlock(String blockName) {
		return blocks.get(blockName);
	}

	/**
	 * Draws all the DXF objects and block references that are currently in this
	 * model.
	 * 
	 */
	public void draw2D(int drawStyleFlag, Ice2DContainer parentNode,
			SolutionSetting solutionSetting2) {
		// Rebuilds when there is no node yet, when buildClone prepared one, or after
		// requestRedraw; otherwise the only work is reattaching a node that has lost its parent.
		if (dxf2DNode == null || node2DCloned || redraw) {
			redraw = false;
			// A cloned entity keeps the node buildClone made, which already holds the clone's
			// selection.
			if (!node2DCloned) {
				dxf2DNode = new Ice2DDXFNode(this, "DXF", dxfObjects, blockRefs);
			}

			node2DCloned = false;
			parentNode.add(dxf2DNode);
			dxf2DNode.createQTree();
			// Consolidated imports put every object and reference on the single "DXF" layer node;
			// parentNode must then be an Ice2DRootNode, since it is cast without a check, and
			// getLayerId registers "DXF" in layerMapping as a side effect.
			if (dxfImportInfo != null && dxfImportInfo.isLayerConsolidated()) {
				int layerId = getLayerId("DXF");
				Ice2DLayerNode baseLayerNode = ((Ice2DRootNode) parentNode)
						.getLayerNode("DXF");
				for (DXFObject dxfObject : dxfObjects) {
					dxfObject.setLayer(baseLayerNode);
				}

				for (ArrayList<DXFBref> blockRefs : this.blockRefs.values()) {
					for (DXFBref blockRef : blockRefs) {
						blockRef.setLayer(baseLayerNode);
					}
				}
			} else {
				// Otherwise each layer name met on load gets a root layer node, reused when the
				// root already has one of that name and created otherwise.
				for (String dxfLayerName : layerMapping.keySet()) {

					Ice2DLayerNode baseLayerNode = ((Ice2DRootNode) parentNode)
							.getLayerNode(dxfLayerName);
					if (baseLayerNode == null)
						baseLayerNode = new Ice2DLayerNode(dxfLayerName);

					if (parentNode instanceof Ice2DRootNode)
						((Ice2DRootNode) parentNode).addLayer(baseLayerNode);

					Integer layerId = layerMapping.get(dxfLayerName);
					// Moves the references carrying this layer id onto the layer node.
					getBrefsForLayer(layerId, baseLayerNode);
					ArrayList<DXFObject> dxfObjects = getObjectsForLayer(layerId);
					for (DXFObject dxfObject : dxfObjects) {
						dxfObject.setLayer(baseLayerNode);
					}
				}
			}

			// The node's own layer mapping is built last, after every object and reference has its
			// layer node.
			dxf2DNode.createLayerMapping();
		} else if (dxf2DNode != null && dxf2DNode.getParent() == null) {
			parentNode.add(dxf2DNode);
		}
	}

	/**
	 * Draws all the DXF objects and block references that are currently in this
	 * model in 3D.
	 * 
	 */
	public void draw3D(Group rootNode, int drawStyleFlag) {
		// Rebuilds only when this draw style is dirty; the flag is cleared and the old 3D scene
		// dropped before anything new is built.
		if (isDirty(drawStyleFlag)) {

			setNotDirty(drawStyleFlag);
			destroy3D();

			// First get a list of all the basic geometry objects
			HashMap<String, ArrayList<Object>> layerList = new HashMap<String, ArrayList<Object>>();

			// Add the local objects
			ArrayList<Object[]> womCache = new ArrayList<Object[]>();
			// Null and deleted objects are skipped; the rest add their line geometry to the list
			// for their layer id, with "" for objects without a layer.
			for (DXFObject dxfObject : dxfObjects) {
				if (dxfObject == null || dxfObject.isDeleted())
					continue;

				String layerName = "";
				if (dxfObject.getLayer() != null)
					layerName = dxfObject.getLayer().getLayerId();

				ArrayList<Object> objectList = layerList.get(layerName);
				if (objectList == null) {
					objectList = new ArrayList<Object>();
					layerList.put(layerName, objectList);
				}

				dxfObject.get3DGeometry(objectList);
			}

			iceBranch = new IceBranchGroup(this);

			// The block group takes the view matrix with its translation replaced by (0, 0.1, 0),
			// so all DXF geometry hangs under one transform lifted 0.1 on y.
			Matrix4f mat4f = Xith3DViewTransform.getViewMatrix();
			mat4f.setTranslation(new Vector3f(0, .1f, 0));

			TransformGroup blockGroup = new TransformGroup();
			Transform3D trans = new Transform3D();
			trans.set(mat4f);
			blockGroup.setTransform(trans);
			// The main switch holds an empty Group at index 0 and the geometry at index 1,
			// matching LAYER_3D_HIDDEN and LAYER_3D_VISIBLE.
			mainDXF3DSwitch = new Switch();
			mainDXF3DSwitch.addChild(new Group());
			mainDXF3DSwitch.addChild(blockGroup);
			mainDXF3DSwitch.setWhichChild(mainDXFSwitchValue);
			iceBranch.addChild(mainDXF3DSwitch);

			HashMap<String, TransformGroup> layerMapping = new HashMap<String, TransformGroup>();
			for (String layer : layerList.keySet()) {
				ArrayList<Object> objList = layerList.get(layer);

				// Each non-empty layer becomes one line-segment Shape3D; a layer with no loose
				// geometry gets no group here but may still get one from block references below.
				if (objList != null && objList.size() > 0) {
					Node dxfShape = Utility3D.getLineSegsShape3D((ArrayList) objList,
							new Colorf(), true);

					TransformGroup layerTrans = layerMapping.get(layer);
					if (layerTrans == null) {
						layerTrans = new TransformGroup();
						layerMapping.put(layer, layerTrans);
					}
					layerTrans.addChild(dxfShape);

				}
			}

			// Block references draw themselves into the group of their own layer, created on
			// demand with the same "" default.
			for (String blockName : blockRefs.keySet()) {
				ArrayList<DXFBref> blockRefsArray = blockRefs.get(blockName);
				for (DXFBref blockRef : blockRefsArray) {
					if (blockRef == null)
						continue;

					String layer = "";
					if (blockRef.getLayer() != null)
						layer = blockRef.getLayer().getLayerId();

					TransformGroup layerGroup = layerMapping.get(layer);
					if (layerGroup == null) {
						layerGroup = new TransformGroup();
						layerMapping.put(layer, layerGroup);
					}
					blockRef.draw3D(layerGroup);
				}
			}

			// Every layer group is wrapped in its own two-child switch so layerRefresh3D can hide
			// a layer by selecting the empty child.
			for (String layerId : layerMapping.keySet()) {
				TransformGroup tg = layerMapping.get(layerId);
				Switch layerSwitch = new Switch();
				layerSwitch.addChild(new Group());
				layerSwitch.addChild(tg);
				this.layerMap3D.put(layerId, layerSwitch);
				blockGroup.addChild(layerSwitch);
			}
			// Layer visibility is applied before the branch is attached to the root.
			layerRefresh3D();
			rootNode.addChild(iceBranch);
		}
	}

	public void prepareShapeForLighting(Shape3D shape) {
		// Do nothing
	}

	/**
	 * Each layer switch follows the 3D visibility and transparency of the 2D layer node with the
	 * same id, and is shown when there is no root or no such layer. The main switch follows the
	 * "DXF" base layer only when that layer is hidden or its transparency is above 0.1: visible at
	 * 0.05 leaves the switch untouched, while 0.3 or hidden updates it.
	 */
	private void layerRefresh3D() {
		Ice2DRootNode rootNode = get2DRootNode();

		for (String layerId : layerMap3D.keySet()) {
			Switch layerSwitch = layerMap3D.get(layerId);
			Ice2DLayerNode curr = rootNode == null ? null : rootNode
					.getLayerNode(layerId);
			if (curr != null) {
				layerSwitch.setWhichChild(curr.isVisible3D() ? LAYER_3D_VISIBLE
						: LAYER_3D_HIDDEN);
				Utility3D.traverseSetLayerTransparency(layerSwitch, curr
						.getTransparency3D());
			} else {
				layerSwitch.setWhichChild(LAYER_3D_VISIBLE);
			}
		}

		if (rootNode != null && mainDXF3DSwitch != null) {
			Ice2DLayerNode baseLayer = rootNode.getLayerNode("DXF");
			if (baseLayer != null) {
				if (!baseLayer.isVisible3D()
						|| baseLayer.getTransparency3D() > 1f / 10f) {
					Utility3D.traverseSetLayerTransparency(mainDXF3DSwitch,
							baseLayer.getTransparency3D());
					mainDXF3DSwitch.setWhichChild(baseLayer.isVisible3D() ? LAYER_3D_VISIBLE
							: LAYER_3D_HIDDEN);
				}
			}
		}
	}

	/**
	 * Null when the entity is not in a solution; layerRefresh3D then shows every layer.
	 */
	protected Ice2DRootNode get2DRootNode() {
		Solution en = getSolution();

		if (en != null) {
			return en.get2DNode();
		}
		return null;
	}

	/**
	 * Filters by the numeric id from getLayerId, skipping null and deleted objects; an unknown id
	 * gives an empty list.
	 */
	public ArrayList<DXFObject> getObjectsForLayer(int layerId) {
		ArrayList<DXFObject> retVal = new ArrayList<DXFObject>();

		for (DXFObject dxfObject : dxfObjects) {
			if (dxfObject == null || dxfObject.isDeleted())
				continue;

			if (dxfObject.getLayerId() == layerId)
				retVal.add(dxfObject);
		}
		return retVal;
	}

	/**
	 * Besides returning this layer's references grouped by block name, sets each one's layer to
	 * layerNode; references on other layers are left alone.
	 */
	public HashMap<String, ArrayList<DXFBref>> getBrefsForLayer(int layerId,
			Ice2DLayerNode layerNode) {
		HashMap<String, ArrayList<DXFBref>> retVal = new HashMap<String, ArrayList<DXFBref>>();
		for (String blockName : blockRefs.keySet()) {
			ArrayList<DXFBref> brefs = blockRefs.get(blockName);
			for (DXFBref bref : brefs) {
				if (bref.getLayerId() == layerId) {
					ArrayList<DXFBref> layerBrefs = retVal.get(blockName);
					if (layerBrefs == null) {
						layerBrefs = new ArrayList<DXFBref>();
						retVal.put(blockName, layerBrefs);
					}
					layerBrefs.add(bref);
					bref.setLayer(layerNode);
				}
			}
		}

		return retVal;
	}

	/**
	 * Detaches and drops the 2D node, so the next draw2D builds a fresh one from the current list
	 * and map.
	 */
	public void destroy2D() {
		if (dxf2DNode != null) {
			dxf2DNode.removeFromParent();
			dxf2DNode = null;
		}
	}

	/**
	 * Lists this entity's references and then every block in the static map, including blocks only
	 * other entities refer to.
	 */
	public String toString() {
		StringBuilder retVal = new StringBuilder();
		retVal.append("\nDXFEnt: HashCode :" + this.hashCode() + "  ");
		retVal.append("\nBrefs:");
		for (String blockName : blockRefs.keySet()) {
			ArrayList<DXFBref> blockRefList = blockRefs.get(blockName);
			for (DXFBref blockRef : blockRefList) {
				retVal.append("\n" + blockName + ":" + blockRef);
			}
		}
		retVal.append("\nBlocks:");
		for (String blockName : blocks.keySet()) {
			DXFBlock block = blocks.get(blockName);
			retVal.append(block.toString());
		}
		return retVal.toString();
	}

	public void setSelected(boolean selected) {
		if (activeInCad)
			return;
		super.setSelected(selected);
	}

	public void setSelected(boolean selected, Solution solution) {
		if (activeInCad)
			return;
		if (dxf2DNode != null)
			dxf2DNode.setSelected(selected, false, false);
		super.setSelected(selected, solution);
	}

	/**
	 * Selects or deselects the DXF node, passing the second flag on to the 2D
	 * node; does nothing while the entity is active in CAD.
	 * 
	 * @param selected
	 */
	public void setSelected(boolean selected, boolean extendSelection) {
		if (activeInCad)
			return;

		if (dxf2DNode != null)
			dxf2DNode.setSelected(selected, extendSelection, false);
		super.setSelected(selected, getSolution());
	}

	/**
	 * Returns all the lines from the dxf2DNode that are currently selected.
	 * Block references are not included.
	 * 
	 * @return return the selected lines in the dxf object.
	 */
	public ArrayList<SimplePlanLine> getSelectedLines() {
		// Only DXFLine objects qualify, so selected polylines, arcs, circles and texts are left
		// out; with no 2D node the list is empty.
		ArrayList<SimplePlanLine> retVal = new ArrayList<SimplePlanLine>();

		if (dxf2DNode != null) {
			ArrayList<DXFObject> selectedObjects = dxf2DNode
					.getSelectedObjects();
			for (int i = 0; i < selectedObjects.size(); i++) {
				if (selectedObjects.get(i) instanceof DXFLine) {
					retVal.add((DXFLine) selectedObjects.get(i));
				}
			}

			return retVal;
		}

		return retVal;
	}

	@Override
	public boolean isUserDeletable() {
		return false;
	}

	/**
	 * Removes only the parts selected in the 2D node, not the entity itself.
	 */
	@Override
	public void deletedByUser() {
		deleteSelected();
	}

	/**
	 * Removes any child obj from the dxf2DNode that are currently selected.
	 * (dxfObjects and blockRefs)
	 */
	protected void deleteSelected() {
		// Marks the entity modified only when a 2D node existed to delete from.
		if (dxf2DNode != null) {
			dxf2DNode.deleteSelected();
			if (!isModified()) {
				setModified(true);
			}
		}
	}

	public void deleteBref(DXFBref bref) {
		if (dxf2DNode != null) {
			dxf2DNode.deleteBref(bref);
			if (!isModified()) {
				setModified(true);
			}
		}
	}

	/**
	 * Counts with the same DXFLine filter that getSelectedLines uses.
	 */
	public int getNumOfSelectedDXFLines() {
		int retVal = 0;

		if (dxf2DNode != null) {
			ArrayList<DXFObject> selectedObjects = dxf2DNode
					.getSelectedObjects();
			for (DXFObject dxfObject : selectedObjects) {
				if (dxfObject instanceof DXFLine)
					retVal++;
			}
		}
		return retVal;
	}

	@Override
	public String getToolTip(Point3f pt) {
		String retVal = "";
		if (dxf2DNode != null) {
			retVal = dxf2DNode.getTooltipText();
		}
		return retVal;
	}

	/**
	 * Ids are issued on first sight of a name and then kept: with an empty mapping, "0" gets 1,
	 * "Walls" gets 2 and a second "0" gets 1 again.
	 */
	public int getLayerId(String layerName) {
		Integer layerId = layerMapping.get(layerName);
		if (layerId == null) {
			layerId = getNewLayerId();
			layerMapping.put(layerName, layerId);
		}
		return layerId;
	}

	private int getNewLayerId() {
		layerIdCounter++;
		return layerIdCounter;
	}

	/**
	 * Linear search over the mapping; when no name has the id, the four-letter string "null" is
	 * returned, not a null reference.
	 */
	public String getLayerNameById(int id) {
		String retVal = "null";
		for (Map.Entry<String, Integer> entry : layerMapping.entrySet()) {
			if (id == entry.getValue()) {
				retVal = entry.getKey();
				break;
			}
		}
		return retVal;
	}

	private boolean escapeColonInDXFBref() {
		IceVersion version = this.getSolution().getIceFileVersion();
		if (version == null) {
			return true;
		}

		if (isSpecifiedIceVersion(version, "1.43.")) {
			if (version.compareTo("1.43.0.39") >= 0) {
				return true;
			}
		} else if (isSpecifiedIceVersion(version, "1.39.")) {
			if (version.compareTo("1.39.0.51") >= 0) {
				return true;
			}
		}

		return false;
	}

	/**
	 * True only when the version text begins with the prefix, so "1.43." does not match "11.43.0".
	 */
	private boolean isSpecifiedIceVersion(IceVersion version, String prefix) {
		return version.toString().indexOf(prefix) == 0;
	}

	/**
	 * Replays child elements in document order, so a block's contents must come between its Start
	 * and End records. Each DXFObject record is split on ':'; field 0 is the type code and the
	 * last field the layer name.
	 */
	protected void setFieldInfoFromXML(net.dalmedex.icebox.utilities.Node xmlNode, DefaultMutableTreeNode rootNode, PersistentFileManager.FileReader fileReader) {
		super.setFieldInfoFromXML(xmlNode, rootNode, fileReader);

		retrieveDXFImportInfo(xmlNode);

		boolean is3DDXF = XmlFileUtilities.getBooleanValueFromXML(
				IS_3D_DXF, xmlNode, false);

		boolean addAttributes = XmlFileUtilities
				.getBooleanValueFromXML(WITH_BREF_ATTRIBUTES, xmlNode, false);

		boolean escapeColonInDXFBref = XmlFileUtilities.getBooleanValueFromXML(
				ESCAPE_COLON_IN_DXFBREF, xmlNode, false);
		boolean escapeColonInDXFText = XmlFileUtilities.getBooleanValueFromXML(
				ESCAPE_COLON_IN_DXFTEXT, xmlNode, false);

		// Block reference records use the colon-aware splitter when the file sets the flag or when
		// escapeColonInDXFBref accepts the file version.
		int escapeColonMode = 0;
		if (escapeColonInDXFBref || escapeColonInDXFBref()) {
			escapeColonMode = 1;
		}

		boolean hasBlockRefMatrix = XmlFileUtilities.getBooleanValueFromXML(
				HAS_BREF_MATRIX, xmlNode, false);

		NodeList childNodes = xmlNode.getChildNodes();
		for (int ii = 0; ii < childNodes.getLength(); ii++) {
			if (childNodes.item(ii).getNodeName().equalsIgnoreCase("DXFObject")) {
				String textContent = childNodes.item(ii).getTextContent();
				String[] params = textContent.split(":");
				// The layer name is mapped before the empty-type check, so even a skipped record
				// registers its layer.
				int layerId = getLayerId(params[params.length - 1]);
				if (params[0].isEmpty())
					continue;

				// A non-numeric type field makes Integer.parseInt throw NumberFormatException and
				// aborts the load; unknown numbers simply match no case.
				switch (Integer.parseInt(params[0])) {
				case DXF_LINE:
					DXFLine dxfLine = DXFLine.parseLine(params, is3DDXF);
					dxfLine.setLayerId(layerId);
					// Objects read while a block is open go into that block instead of this
					// entity's own list.
					if (readingBlock == null)
						addLine(dxfLine);
					else
						readingBlock.addLine(dxfLine);
					break;

				case DXF_LW_POLYLINE:
					DXFLWPolyLine lwp = DXFLWPolyLine.parseLWPolyLine(params);
					lwp.setLayerId(layerId);
					if (readingBlock == null)
						addLWPLine(lwp);
					else
						readingBlock.addLWPLine(lwp);
					break;

				case DXF_ARC:
					DXFArc dxfArc = DXFArc.parseArc(params);
					dxfArc.setLayerId(layerId);
					if (readingBlock == null)
						addArc(dxfArc);
					else
						readingBlock.addArc(dxfArc);
					break;

				case DXF_CIRCLE:
					DXFCircle dxfCircle = DXFCircle.parseCircle(params);
					dxfCircle.setLayerId(layerId);
					if (readingBlock == null)
						addCircle(dxfCircle);
					else
						readingBlock.addCircle(dxfCircle);
					break;

				case DXF_TEXT:
					// With the text flag set, the record is re-split with
					// splitColonDelimitedString before parsing; the layer id above still comes
					// from the plain ':' split.
					if (escapeColonInDXFText) {
						params = XmlFileUtilities
								.splitColonDelimitedString(textContent);
					}
					DXFText text = DXFText.parseText(params);
					text.setLayerId(layerId);
					if (readingBlock == null)
						addText(text);
					else
						readingBlock.addText(text);
					break;
				}
			} else if (childNodes.item(ii).getNodeName().equalsIgnoreCase(
				"DXFBlock")) {
				String textContent = childNodes.item(ii).getTextContent();
				String params[] = textContent.split(":");
				// A Start record opens a new block that later records fill; an End record files it
				// in the static map only when one is open, and a second Start before an End
				// replaces the unfinished block.
				if (params[0].equalsIgnoreCase("Start")) {
					readingBlock = DXFBlock.parseBlock(params);
					readingBlock.setDxfEntity(this);
				} else if (params[0].equalsIgnoreCase("End")
						&& readingBlock != null) {
					addBlock(readingBlock.getBlockName(), readingBlock);
					readingBlock = null;
				}

			} else if (childNodes.item(ii).getNodeName().equalsIgnoreCase(
				"DXFBref")) {
				String textContent = childNodes.item(ii).getTextContent();
				String params[] = null;
				if (escapeColonMode != 0) {
					params = XmlFileUtilities
							.splitColonDelimitedString(textContent);
				} else {
					params = textContent.split(":");
				}

				int layerId = getLayerId(params[params.length - 1]);
				DXFBref bref;
				// The attributes flag picks the parser, and only the attribute parser takes
				// hasBlockRefMatrix.
				if (addAttributes) {
					bref = DXFBref.parseBrefWithAttributes(params,
							hasBlockRefMatrix);
				} else {
					bref = DXFBref.parseBref(params);
				}
				bref.setLayerId(layerId);
				// References read inside an open block become its child references rather than
				// top-level ones.
				if (readingBlock == null)
					addBref(bref.getBlockName(), bref);
				else
					readingBlock.addChildBref(bref.getBlockName(), bref);
			}
		}

		// Runs after all records, so a block defined after its references still counts as present.
		validateBlocksAndReferences();

	}

	/**
	 * Import info is rebuilt only when a user file name was saved; the unit defaults to "inch",
	 * the offsets to 0 and consolidation to false.
	 */
	private void retrieveDXFImportInfo(net.dalmedex.icebox.utilities.Node xmlFields) {
		String userFileName = XmlFileUtilities.getStringValueFromXML(
			"UserDXFFileName", xmlFields, null);
		if (userFileName == null)
			return;

		File userFile = new File(userFileName);
		Unit unit = Unit.valueOf(XmlFileUtilities.getStringValueFromXML(
			"DXFUnit", xmlFields, "inch"));

		boolean layerPerMaterial = XmlFileUtilities
				.getBooleanValueFromXML("LayerConsolidated", xmlFields, false);
		float offsetX = XmlFileUtilities.getFloatValueFromXML("DXFOffsetX",
			xmlFields, 0f);
		float offsetY = XmlFileUtilities.getFloatValueFromXML("DXFOffsetY",
			xmlFields, 0f);
		
		dxfImportInfo = new DXFImportInfo(userFile, unit, layerPerMaterial,
				offsetX, offsetY);
	}

	/**
	 * Collects block names that references point to but the static map lacks, shows them in one
	 * message dialog, then removes every reference to them so the remaining references all name a
	 * known block.
	 */
	private void validateBlocksAndReferences() {
		Set<String> missingBrefs = new HashSet<String>();
		for (String brefName : blockRefs.keySet()) {
			DXFBlock block = blocks.get(brefName);
			if (block == null) {
				missingBrefs.add(brefName);
			}
		}

		if (missingBrefs.size() > 0) {
			StringBuffer msg = new StringBuffer();
			msg
					.append("The file being loaded contains references to the following missing DXF blocks:\n");
			for (String missingBref : missingBrefs) {
				msg.append("          ");
				msg.append(missingBref);
				msg.append("\n");
			}
			IceOptionPane.showMessageDialog(IceApp.getAAppFrame(), msg
					.toString());
		}

		removeMissingBlocks(missingBrefs);
	}

	/**
	 * Each reference to a missing name is torn down in its 2D, 3D and CAD forms before the whole
	 * list is dropped from blockRefs.
	 */
	private void removeMissingBlocks(Set<String> blocksToBeRemoved) {
		for (String brokenRef : blocksToBeRemoved) {
			ArrayList<DXFBref> dxfBrefs = blockRefs.get(brokenRef);
			for (DXFBref dxfBref : dxfBrefs) {
				dxfBref.destroy(dxf2DNode);
				dxfBref.destroy2D();
				dxfBref.destroy3D();
				dxfBref.destroyCad();
			}

			blockRefs.remove(brokenRef);
		}
	}

	/**
	 * Writes all five flags as true, so a file saved here is read back with the colon-aware
	 * splitters, the attribute parser with block matrices, and lines parsed with is3DDXF.
	 */
	protected void writeXMLFields(XMLWriter xmlWrite, PersistentFileManager.FileWriter fileWriter) throws IOException {
		super.writeXMLFields(xmlWrite, fileWriter);

		saveDXFImportInfo(xmlWrite);

		xmlWrite.writeTextElement(IS_3D_DXF, "true");
		xmlWrite.writeTextElement(WITH_BREF_ATTRIBUTES, "true");

		xmlWrite.writeTextElement(ESCAPE_COLON_IN_DXFBREF, "true");
		xmlWrite.writeTextElement(ESCAPE_COLON_IN_DXFTEXT, "true");

		xmlWrite.writeTextElement(HAS_BREF_MATRIX, "true");

		// The 2D node is cleaned before writing, with false as opposed to the true that doCleanup
		// passes.
		if (dxf2DNode != null) {
			dxf2DNode.cleanUp(false);
		}
		for (DXFObject dxfObject : dxfObjects) {
			if (dxfObject == null || dxfObject.isDeleted())
				continue;
			xmlWrite.writeTextElement("DXFObject", dxfObject
					.getXMLWriterString());
		}

		// Every block in the static map is written, framed by a Start record carrying the block's
		// own string and an End record carrying its name, the pair setFieldInfoFromXML expects.
		for (String blockName : blocks.keySet()) {
			DXFBlock block = blocks.get(blockName);
			xmlWrite.writeTextElement("DXFBlock", "Start:" + block
					.getXMLWriterString());
			block.writeXMLFields(xmlWrite);
			xmlWrite.writeTextElement("DXFBlock", "End:" + blockName);
		}
		// Null and deleted references are left out, as are deleted objects above, so deletions
		// vanish from the saved file.
		for (String blockName : blockRefs.keySet()) {
			ArrayList<DXFBref> blockArray = blockRefs.get(blockName);
			for (DXFBref bref : blockArray) {
				if (bref == null || bref.isDeleted())
					continue;
				xmlWrite.writeTextElement("DXFBref", bref.getXMLWriterString());
			}
		}
	}

	/**
	 * Writes nothing when there is no import info, and retrieveDXFImportInfo in turn rebuilds
	 * nothing when the file name is absent.
	 */
	private void saveDXFImportInfo(XMLWriter xmlWrite) throws IOException {
		if (dxfImportInfo != null) {
			xmlWrite.writeTextElement("DXFUnit", dxfImportInfo.getUnit().name());
			xmlWrite.writeTextElement("UserDXFFileName", dxfImportInfo
					.getUserFile().getAbsolutePath());
			xmlWrite.writeTextElement("LayerConsolidated", dxfImportInfo
					.isLayerConsolidated()
					+ "");
			xmlWrite.writeTextElement("DXFOffsetX", dxfImportInfo.getOffsetX()
					+ "");
			xmlWrite.writeTextElement("DXFOffsetY", dxfImportInfo.getOffsetY()
					+ "");
		}
	}

	/**
	 * Rotation is applied to the 2D node only, after which its pseudo matrices and spatial tree
	 * are rebuilt so the tree matches the rotated geometry.
	 */
	public void changeRotation(float delta, Point3f point) {
		if (dxf2DNode != null) {
			dxf2DNode.rotate(point, delta);
			dxf2DNode.resetPseudoMatrices();
			dxf2DNode.createQTree();
		}
	}

	/**
	 * Moves the 2D node unless suppressRedraw is set or both x and y are judged zero by
	 * MathUtilities.isSameFloat with tolerance 0.02; z never affects the 2D node.
	 */
	public void translateBasePoint(float x, float y, float z,
			boolean suppressRedraw) {
		if (dxf2DNode != null && !suppressRedraw) {
			if (!MathUtilities.isSameFloat(x, 0, .02f)
					|| !MathUtilities.isSameFloat(y, 0, .02f)) {
				dxf2DNode.translate(x, y);
				dxf2DNode.resetPseudoMatrices();
				dxf2DNode.createQTree();
			}
		}
	}

	/**
	 * Shifts every object and reference directly, deleted ones included, without rebuilding the
	 * spatial tree; recreateQTree does that.
	 */
	public void translate(float x, float y) {
		for (DXFObject dxfObject : dxfObjects) {
			dxfObject.translate(x, y);
		}

		for (List<DXFBref> dxfBrefArray : blockRefs.values()) {
			for (DXFBref dxfBref : dxfBrefArray) {
				dxfBref.translate(x, y);
			}
		}
	}

	public void recreateQTree() {
		if (dxf2DNode != null) {
			dxf2DNode.createQTree();
		}
	}

	/**
	 * Both 3D layer setters ignore their arguments and re-read every layer's state from the 2D
	 * layer nodes.
	 */
	@Override
	public void set3DTransparency(String layerGroup, float transparency) {
		layerRefresh3D();
	}

	@Override
	public void set3DLayer(String layerGroup, int displayLayer3D) {
		layerRefresh3D();
	}

	public boolean contributeToAutofloorBounds() {
		return false;
	}

	/**
	 * Moves all objects and references so the centre of their combined box sits at the origin and
	 * stores the box size as the entity's dimensions before calculate() runs. With x bounds 10 to
	 * 30 at indexes 0 and 2, xDimension is 20 and xTransform is -(10 + 10) = -20, which brings the
	 * centre 20 to 0.
	 */
	public void centerDXF() {
		ArrayList<QTreeUserObject> list = new ArrayList<QTreeUserObject>();

		list.addAll(dxfObjects);

		for (String blocks : blockRefs.keySet()) {
			list.addAll(blockRefs.get(blocks));
		}

		float minX = 0;
		float minY = 0;
		float[] aaBounds = QTree.getAABounds(list);

		float xDimension = Math.abs(aaBounds[2] - aaBounds[0]);
		float yDimension = Math.abs(aaBounds[3] - aaBounds[1]);

		float xTransform = -(aaBounds[0] + xDimension / 2);
		float yTransform = -(aaBounds[1] + yDimension / 2);

		setXDimension(xDimension);
		setYDimension(yDimension);

		calculate();

		for (QTreeUserObject userObject : list) {
			if (userObject instanceof DXFObject)
				((DXFObject) userObject).translate(xTransform, yTransform);
			else if (userObject instanceof DXFBref)
				((DXFBref) userObject).translate(xTransform, yTransform);

		}
	}

	public Ice2DNode getIce2DNode() {
		return dxf2DNode;
	}

	@Override
	public void setBasePoint(float x, float y, float z) {
		super.setBasePoint(x, y, z);
	}

	/**
	 * Both getters return the entity's own list and map, so callers' changes alter this entity's
	 * parts.
	 */
	public ArrayList<DXFObject> getDXFObjects() {
		return dxfObjects;
	}

	public HashMap<String, ArrayList<DXFBref>> getDXFBrefs() {
		return blockRefs;
	}

	/**
	 * Flattens references across nesting: starts with the top-level lists, then adds the child
	 * reference lists of every referenced block recursively; a name present at several levels
	 * keeps the list added last.
	 */
	private HashMap<String, ArrayList<DXFBref>> getDXFBrefsAndChildrenBrefs() {
		HashMap<String, ArrayList<DXFBref>> retVal = new HashMap<String, ArrayList<DXFBref>>();
		retVal.putAll(blockRefs);
		addChildrenBrefs(retVal, blockRefs);
		return retVal;
	}

	/**
	 * Recursion follows only names found in the static map; a name with no block ends that branch.
	 */
	private void addChildrenBrefs(
			HashMap<String, ArrayList<DXFBref>> brefToBeAdded,
			HashMap<String, ArrayList<DXFBref>> brefList) {
		for (String blockName : brefList.keySet()) {
			DXFBlock block = blocks.get(blockName);
			if (block != null) {
				brefToBeAdded.putAll(block.getChildrenBrefs());
				addChildrenBrefs(brefToBeAdded, block.getChildrenBrefs());
			}
		}
	}

	/**
	 * An entity entering the main solution starts with nothing selected in its 2D node.
	 */
	public void addToSolution(Solution solution) {
		super.addToSolution(solution);
		if (solution.isMainSolution() && dxf2DNode != null) {
			dxf2DNode.clearSelections();
		}

	}

	public int getSelectedExplodableCount() {
		if (dxf2DNode != null) {
			return dxf2DNode.getSelectedExplodableCount();
		}
		return 0;
	}

	/**
	 * Explodes the selected parts through the 2D node, then drops the node and flags a redraw so
	 * the next draw2D rebuilds from the current list and map.
	 */
	public void explodeDXFBlock() {
		if (dxf2DNode != null) {
			dxf2DNode.explode();
		}
		destroy2D();
		requestRedraw();
	}

	public void requestRedraw() {
		this.redraw = true;
	}

	/**
	 * Acts only on a change of state: version stays -1 unless the solution setting asks for DXF in
	 * CAD; if that is off while active the CAD view is destroyed, if on while inactive it is
	 * built, and otherwise nothing happens.
	 */
	public void drawCad(ICadTreeNode rootNode, int drawStyleFlag) {
		int version = -1;
		if (getSolution() != null) {
			SolutionSetting setting = getSolution().getSolutionSetting();
			if (setting != null) {
				if (setting.showDxfInCad()) {
					version = 2;
				}
			}
		}

		if (version == -1 && activeInCad) {
			destroyCad();
		} else if (version != -1 && !activeInCad) {
			destroyCad();
			// Deselection runs while activeInCad is still false, because once it is true the
			// setSelected overloads return early.
			setSelected(false);
			// rootNode must be an ICadRootNode, since it is cast without a check; the reference
			// goes on the layer at index 3 of its layers.
			ICadLayerTreeNode layer = ((ICadRootNode) rootNode)
					.getLayers().get(3);

			cadBlockNode = new ICadBlockNode(this);
			cadBlockNode.setScheduledAction(0);
			rootNode.addChild(cadBlockNode);

			// One reference to this entity's CAD block, placed at the origin, ties the whole
			// drawing into the CAD tree.
			cadBlockRefNode = new ICadBlockRefNode(this,
					cadBlockNode.getBlockName(), null, new Point3f(), 0, 1, 1,
					1);
			cadBlockRefNode.setScheduledAction(0);
			layer.addChild(cadBlockRefNode);

			// Blocks come from the static map, so every known block is added to the CAD root,
			// including blocks other entities use.
			for (DXFBlock dxfBlock : blocks.values()) {
				dxfBlock.addToCad(rootNode);
			}

			for (ArrayList<DXFBref> dxfBlockRef : blockRefs.values()) {
				for (DXFBref dxfBref : dxfBlockRef) {
					dxfBref.drawCad(layer);
				}
			}

			for (DXFObject dxfObject : dxfObjects) {
				dxfObject.drawCad(layer);
			}

			// The base class draws after all DXF parts, and the active flag is set last.
			super.drawCad(rootNode, drawStyleFlag);
			activeInCad = true;
		}
	}

	/**
	 * Same on/off rule as drawCad but for the IceCad tree; turning off also runs finalDestroyCad,
	 * and turning on reuses an existing composite block and block reference, clearing or updating
	 * them, instead of making new ones.
	 */
	public void drawIceCadDotNet(int drawStyle, IceCadNodeContainer node,
			IceCadIceApp iceCAD) {
		int version = -1;
		if (getSolution() != null) {
			SolutionSetting setting = getSolution().getSolutionSetting();
			if (setting != null) {
				if (setting.showDxfInCad()) {
					version = 2;
				}
			}
		}

		if (version == -1 && activeInCad) {
			destroyCad();
			finalDestroyCad();
		} else if (version != -1 && !activeInCad) {
			setSelected(false);

			// Resolves the "ICE DXF Imports" layer through its name.
			IceCadLayer layer = node
					.getLayer(node.getLayer("ICE DXF Imports")
							.getName());

			if (iceCadBlock == null) {
				iceCadBlock = new IceCadCompositeBlock(node);
			} else {
				iceCadBlock.clearBlock();
			}

			for (DXFBlock dxfBlock : blocks.values()) {
				dxfBlock.drawIceCadDotNet(node);
			}

			for (ArrayList<DXFBref> dxfBlockRef : blockRefs.values()) {
				for (DXFBref dxfBref : dxfBlockRef) {
					dxfBref.drawIceCadDotNet(node, iceCadBlock);
				}
			}

			for (DXFObject dxfObject : dxfObjects) {
				dxfObject.drawIceCadDotNet(node, iceCadBlock);
			}

			if (iceCadBlockRef == null) {
				iceCadBlockRef = new IceCadBlockRefNode(node, layer, iceCadBlock, new Point3f(0, 0, 0), 0, 1, 1, 1);
			} else {
				iceCadBlockRef.update();
			}

			super.drawIceCadDotNet(drawStyle, node, iceCAD);
			activeInCad = true;
		}

	}

	/**
	 * Tears down both CAD forms: the tree nodes get scheduled action 1 and are dropped, while the
	 * IceCad block reference is only erased and kept, so drawIceCadDotNet can update it later;
	 * finalDestroyCad releases it.
	 */
	@Override
	public void destroyCad() {
		for (ArrayList<DXFBref> dxfBlockRef : blockRefs.values()) {
			for (DXFBref dxfBref : dxfBlockRef) {
				dxfBref.destroyCad();
			}
		}

		for (DXFObject dxfObject : dxfObjects) {
			dxfObject.destroyCad();
		}

		for (DXFBlock dxfBlock : blocks.values()) {
			dxfBlock.destroyCad();
		}

		if (cadBlockRefNode != null) {
			cadBlockRefNode.setScheduledAction(1);
			cadBlockRefNode = null;
		}
		if (cadBlockNode != null) {
			cadBlockNode.setScheduledAction(1);
			cadBlockNode = null;
		}

		if (iceCadBlockRef != null) {
			iceCadBlockRef.erase();
		}

		super.destroyCad();
		activeInCad = false;
	}

	/**
	 * Destroys and nulls the IceCad block reference and composite block, so the next
	 * drawIceCadDotNet creates new ones.
	 */
	public void finalDestroyCad() {
		for (ArrayList<DXFBref> dxfBlockRef : blockRefs.values()) {
			for (DXFBref dxfBref : dxfBlockRef) {
				dxfBref.finalDestroyCad();
			}
		}

		for (DXFObject dxfObject : dxfObjects) {
			dxfObject.finalDestroyCad();
		}

		for (DXFBlock dxfBlock : blocks.values()) {
			dxfBlock.finalDestroyCad();
		}

		if (iceCadBlockRef != null) {
			iceCadBlockRef.destroy();
			iceCadBlockRef = null;
		}

		if (iceCadBlock != null) {
			iceCadBlock.destroy();
			iceCadBlock = null;
		}

		super.finalDestroyCad();
		activeInCad = false;
	}

	public boolean isActiveInCad() {
		return activeInCad;
	}

	/**
	 * Copy and cut both decide first whether a clone made from this entity is recentred.
	 */
	public void preCopyCommand() {
		super.preCopyCommand();
		setShouldCenterOnAdd();
	}

	public void preCutCommand() {
		super.preCutCommand();
		setShouldCenterOnAdd();
		isCutCommand = true;
	}

	/**
	 * True only when every selected entity in the solution is a DXFEntity; one selection of
	 * another kind turns centring off. getSolution() must be non-null here.
	 */
	private void setShouldCenterOnAdd() {
		shouldCenterOnAdd = true;
		Iterator<Selectable> e = this.getSolution().getSelectedEntityIterator();

		while (e.hasNext()) {
			Selectable selEO = e.next();
			if (!(selEO instanceof DXFEntity)) {
				shouldCenterOnAdd = false;
				break;
			}
		}// while we have more entities to check.
	}
	
	/**
	 * After a cut, the base call is made with suppressRedraw forced to false and the selected
	 * parts are then deleted from this entity, leaving the flag reset for the next command.
	 */
	public void addToCutSolution(Vector entityStack, Vector positionStack,
			Solution solution, boolean suppressRedraw) {
		if (isCutCommand) {
			super.addToCutSolution(entityStack, positionStack, solution, false);
			deleteSelected();
			isCutCommand = false;
		} else {
			super.addToCutSolution(entityStack, positionStack, solution,
					suppressRedraw);
		}
	}

	public HashMap<String, DXFBlock> getBlocks() {
		return blocks;
	}

	/**
	 * Reads each reference's own selected flag, unlike getSelectedLines, which asks the 2D node.
	 */
	public Collection<DXFBref> getSelectedBrefs() {
		Collection<DXFBref> retVal = new LinkedList<DXFBref>();
		for (ArrayList<DXFBref> dxfBlockRef : blockRefs.values()) {
			for (DXFBref dxfBref : dxfBlockRef) {
				if (dxfBref.isSelected()) {
					retVal.add(dxfBref);
				}
			}
		}

		return retVal;
	}

	public DXFImportInfo getDXFImportInfo() {
		return this.dxfImportInfo;
	}

	public void setDXFImportInfo(DXFImportInfo dxfImportInfo) {
		this.dxfImportInfo = dxfImportInfo;
	}

	/**
	 * Drops static blocks that no DXFEntity in the solution references, directly or through nested
	 * block references; a null solution removes nothing.
	 */
	public static void cleanupUnusedBlocks(Solution solution) {
		validateBlocks(solution);
	}

	private static void validateBlocks(Solution solution) {
		Set<String> invalidBlocks = getInvalidBlockNames(solution);

		if (invalidBlocks.size() > 0) {
			removeUnusedBlocks(invalidBlocks);
		}
	}

	/**
	 * Gathers every top-level and nested reference list of each DXFEntity that getChildrenByClass
	 * returns, then marks a static block invalid when no list, or an empty one, is held under its
	 * name.
	 */
	private static Set<String> getInvalidBlockNames(Solution solution) {
		Set<String> retVal = new HashSet<String>();
		if (solution != null) {
			HashMap<String, ArrayList<DXFBref>> setOfBrefs = new HashMap<String, ArrayList<DXFBref>>();
			Collection<DXFEntity> dxfEntities = solution.getChildrenByClass(
					DXFEntity.class, false);
			for (DXFEntity dxfEntity : dxfEntities) {
				HashMap<String, ArrayList<DXFBref>> blockRefs = dxfEntity
						.getDXFBrefsAndChildrenBrefs();
				setOfBrefs.putAll(blockRefs);
			}
			for (String blockName : blocks.keySet()) {
				ArrayList<DXFBref> actualBrefs = setOfBrefs.get(blockName);
				if (actualBrefs == null || actualBrefs.size() == 0) {
					retVal.add(blockName);
				}
			}
		}
		return retVal;
	}

	/**
	 * Each block is torn down in 2D, 3D and both CAD stages before leaving the static map; names
	 * not in the map are skipped but still counted in the log line.
	 */
	private static void removeUnusedBlocks(Set<String> invalidBrefNames) {
		logger.info("Removed unused blocks: " + invalidBrefNames.size());
		for (String invalidBrefName : invalidBrefNames) {
			DXFBlock block = blocks.get(invalidBrefName);
			if (block != null) {
				block.destroy2D();
				block.destroy3D();
				block.destroyCad();
				block.finalDestroyCad();
				blocks.remove(invalidBrefName);
			}
		}
	}

	/**
	 * Registers the plan-line host aspect on top of the base aspects.
	 */
	protected void createAspects() {
		super.createAspects();

		putAspect(SimplePlanLineHostAspect.class, new DXFEntitySimplePlanLineHostAspect(this));
	}

	/**
	 * Keeps only the named blocks in the static map; removals are collected first and applied
	 * after the loop, since removing during iteration over a HashMap keySet would throw
	 * ConcurrentModificationException.
	 */
	public static void clearBlocks(List<String> blockNames) {
		List<String> blocksToRemove = new ArrayList<String>();
		if (blocks != null) {
			Set<String> blockNamesIt = blocks.keySet();
			for (String blockName : blockNamesIt) {
				if (!blockNames.contains(blockName)) {
					blocksToRemove.add(blockName);
				}
			}
		}
		for (String blockName : blocksToRemove) {
			blocks.remove(blockName);
		}
	}

	/**
	 * The modification flag is sampled before super.solve(), and the 2D cleanup runs only when the
	 * entity was modified beforehand.
	 */
	public void solve() {
		boolean isModified = getAspect(IceModificationProvisoryAspect.class).isModified();

		super.solve();

		if (isModified)
			doCleanup();
	}

	/**
	 * Cleans the 2D node with true, and only when a main solution exists.
	 */
	public void doCleanup() {
		Solution mainSolution = getMainSolution();
		if (mainSolution != null) {
			if (dxf2DNode != null) {
				dxf2DNode.cleanUp(true);
			}
		}
	}

	/**
	 * Zoom-to in 3D is replaced by the disabled aspect.
	 */
	@Override
	protected IceZoomToAspect createZoomToAspect() {
		return new DisabledZoomToIn3DAspect();
	}

	/**
	 * Snaps to the nearest polyline vertex or line end point by straight-line distance, keeping
	 * the first of equal distances; arcs, circles, texts and block references are not searched,
	 * and null comes back when there is no candidate.
	 */
	public Point3f getClosestLinePointToPoint(Point3f p) {
		Point3f retVal = null;
		float distance = Float.MAX_VALUE;
		List<DXFObject> objs = getDXFObjects();
		if (objs != null) {

			for (DXFObject obj : objs) {
				if (obj instanceof DXFLWPolyLine) {
					DXFLWPolyLine polyLine = (DXFLWPolyLine) obj;
					for (Point3f ppt : polyLine.getPoints()) {
						if (ppt.distance(p) < distance) {
							distance = ppt.distance(p);
							retVal = ppt;
						}
					}
				} else if (obj instanceof DXFLine) {
					DXFLine line = (DXFLine) obj;
					Point3f pt0 = line.getStartPoint3f();
					Point3f pt1 = line.getEndPoint3f();
					if (pt0.distance(p) < distance) {
						distance = pt0.distance(p);
						retVal = pt0;
					}
					if (pt1.distance(p) < distance) {
						distance = pt1.distance(p);
						retVal = pt1;
					}
				}
			}

		}
		return retVal;
	}
}
