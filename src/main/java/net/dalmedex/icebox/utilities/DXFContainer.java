/*
 * Holds parsed DXF data: loose objects, block references grouped by key, and named blocks. The
 * constructor links every reference, top-level and nested inside blocks, to its block by name,
 * expands each top-level reference into transformed copies of the block's contents appended to the
 * object list, then empties the reference and block maps. Two CAD forms are built lazily and
 * cached: a composite block from getCadBlockDotNet and a block node from getCadBlockNode, each
 * reused until destoryCadBlockNode or finalDestroyCad clears it. getBounds and get2DBlockNode read
 * the same lists each time they are called.
 */
package net.dalmedex.icebox.utilities;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;

import net.lanmerex.icebox.canvas2d.Ice2DDXFLWNode;
import net.lanmerex.icebox.iceoutput.core.QTree;
import net.lanmerex.icebox.iceoutput.core.QTreeUserObject;
import net.lanmerex.icecad.cadtree.ICadBlockNode;
import net.lanmerex.icecad.cadtree.ICadLayerTreeNode;
import net.lanmerex.icecad.cadtree.ICadTreeNode;
import net.lanmerex.icelib.main.DXFUtilities.DXFBlock;
import net.lanmerex.icelib.main.DXFUtilities.DXFBref;
import net.lanmerex.icelib.main.DXFUtilities.DXFFile;
import net.lanmerex.icelib.main.DXFUtilities.DXFObject;
import net.lanmerex.icelib.main.TransformableEntity;
import net.dalmedex.icecore.icecad.ice.tree.IceCadCompositeBlock;
import net.dalmedex.icecore.icecad.ice.tree.IceCadNodeContainer;

public class DXFContainer {
	private ICadBlockNode masterBlock;
	private IceCadCompositeBlock masterBlockNet;

	private DXFFile source;
	private ArrayList<DXFObject> dxfObjects;
	private HashMap<String, ArrayList<DXFBref>> bRefs;
	private HashMap<String, DXFBlock> blocks;

	public DXFContainer(DXFFile source, ArrayList<DXFObject> dxfObjects, HashMap<String, ArrayList<DXFBref>> bRefs, HashMap<String, DXFBlock> blocks) {
		this.source = source;
		this.dxfObjects = dxfObjects;
		this.bRefs = bRefs;
		this.blocks = blocks;
		initalize();
	}

	public DXFFile getSource() {
		return source;
	}

	/**
	 * After construction the reference and block maps are always empty, so this result depends
	 * only on the object list.
	 */
	public boolean isEmpty() {
		return dxfObjects.isEmpty() && bRefs.isEmpty() && blocks.isEmpty();
	}

	public IceCadCompositeBlock getCadBlockDotNet(IceCadNodeContainer oc) {
		// Built once per container; later calls return the cached block, whatever container is
		// passed.
		if (masterBlockNet == null) {
			masterBlockNet = new IceCadCompositeBlock(oc);
			for (DXFBlock block : blocks.values()) {
				block.drawIceCadDotNet(oc);
			}

			for (ArrayList<DXFBref> bRefList : bRefs.values()) {
				for (DXFBref bRef : bRefList) {
					bRef.drawIceCadDotNet(oc, masterBlockNet);
				}
			}

			for (DXFObject dxfObject : dxfObjects) {
				dxfObject.drawIceCadDotNet(oc, masterBlockNet);
			}
		}
		return masterBlockNet;
	}

	public ICadBlockNode getCadBlockNode(ICadTreeNode rootNode) {
		if (masterBlock == null) {
			// The new block node is attached to the layer at index 1 of the root node's layer
			// list.
			ICadLayerTreeNode tempLayer = rootNode.getRootNode().getLayers().get(1);
			masterBlock = new ICadBlockNode(null);
			for (DXFObject dxfObject : dxfObjects) {
				dxfObject.buildCadBlock(masterBlock);
			}
			tempLayer.addChild(masterBlock);
			masterBlock.setScheduledAction(0);
		}
		return masterBlock;
	}

	/**
	 * Tears down both CAD forms: block CAD data, the block node, then through finalDestroyCad the
	 * composite block.
	 */
	public void destoryCadBlockNode() {
		for (DXFBlock block : blocks.values()) {
			block.destroyCad();
		}
		if (masterBlock != null) {
			masterBlock.deleteFromCad(1);
			masterBlock = null;
		}
		finalDestroyCad();
	}

	public void finalDestroyCad() {
		// Object cleanup runs only if the composite block was built, so calling this twice is
		// harmless.
		if (masterBlockNet != null) {
			for (DXFObject dxfObject : dxfObjects) {
				dxfObject.finalDestroyCad();
			}
			masterBlockNet.clearBlock();
			masterBlockNet = null;
		}
	}

	public Ice2DDXFLWNode get2DBlockNode(TransformableEntity owner) {
		// A new node is built on every call; nothing is cached.
		return new Ice2DDXFLWNode(owner, "", dxfObjects, bRefs, blocks);
	}

	/**
	 * References whose block name has no entry in blocks are left unlinked.
	 */
	private void initalize(HashMap<String, ArrayList<DXFBref>> bRefList) {
		for (ArrayList<DXFBref> list : bRefList.values()) {
			for (DXFBref bRef : list) {
				String blockName = bRef.getBlockName();
				DXFBlock block = blocks.get(blockName);
				if (block != null) {
					bRef.setBlock(block);
				}
			}
		}
	}

	/**
	 * This step hydrates the block references and then explodes the block
	 * references and adds all the objects from that block to the DXF object
	 * list.
	 */
	private void initalize() {
		initalize(bRefs);
		for (DXFBlock block : blocks.values()) {
			// Nested references inside each block are linked as well, so exploding a block can
			// reach its children.
			initalize(block.getChildrenBrefs());
		}
		//Now do the explode step
		for (ArrayList<DXFBref> bRefList : bRefs.values()) {
			for (DXFBref bRef : bRefList) {
				String blockName = bRef.getBlockName();
				DXFBlock block = blocks.get(blockName);
				if (block != null) {
					// Each reference adds its own copy of the block's objects, placed by that
					// reference's matrix.
					ArrayList<DXFObject> newChildren = block.explodeInstance(bRef.getMatrix());
					dxfObjects.addAll(newChildren);
				}
			}
		}
		bRefs.clear();
		blocks.clear();
	}

	public ArrayList<QTreeUserObject> getAllDXFObjects() {
		ArrayList<QTreeUserObject> retVal = new ArrayList<QTreeUserObject>(dxfObjects);
		for (ArrayList<DXFBref> brefs : bRefs.values()) {
			//Loop over all block references
			for (DXFBref bref : brefs) {
				retVal.add(bref);
			}
		}
		return retVal;
	}

	public Rectangle2D.Float getBounds() {
		// The bounds array is read as minX, minY, maxX, maxY; for {1, 2, 5, 8} the rectangle
		// starts at (1, 2) with width 4 and height 6.
		float[] bounds = QTree.getAABounds(getAllDXFObjects());
		float width = Math.abs(bounds[2] - bounds[0]);
		// Absolute values keep width and height non-negative even if the minimum and maximum
		// arrive swapped.
		float height = Math.abs(bounds[3] - bounds[1]);
		return new Rectangle2D.Float(bounds[0], bounds[1], width, height);
	}
}
