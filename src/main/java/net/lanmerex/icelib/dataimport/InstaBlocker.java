/*
 * Turns the block references chosen by a subclass into a tree of InstaBlockNode objects, computed
 * once and then cached. compileNodes asks getSelectedBlockRefs for the roots and walks each one
 * depth-first through recurseBlockReference, which builds a node from the block's attributes and
 * descends into its child block references. Two maps live for one compile pass. nodeMap remembers
 * the first node built for each block name, so later references to that name copy its children
 * instead of walking them again. compareMap shares one Model3DCompare among blocks with the same
 * part number and size attributes. Progress is reported per top-level block through
 * IceProgressManager.
 */
package net.lanmerex.icelib.dataimport;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.commandmodules.exception.InstaBlockException;
import net.dalmedex.icebox.utilities.IceProgressManager;
import net.dalmedex.icecore.basemodule.util.Model3DCompare;

import org.apache.log4j.Logger;

public abstract class InstaBlocker implements InstaBlockable {
	/**
	 * Attribute codes looked up on block references; for each kind of value the getters below try
	 * their codes in a fixed order and take the first one present.
	 */
	public static final String CAP_PN = "CAPPN";
	private static final String PROD_PN = "PROD_NO";
	private static final String GIZA_PN = "PARTNO";
	private static final String PROJECT_MATRIX_PN = "PSPN";
	private static final String E_MAGINE_PN = "User_Code";
	private static final String CAP_MANUFACTURER = "CAPMG";
	private static final String E_MAGINE_MANUFACTURER = "Manufacturer_Code";
	private static final String CAP_CATALOG = "CAPMC";
	private static final String GIZA_CATALOG = "MFGR";
	private static final String PROJECT_MATRIX_CATALOG = "PSMC";
	private static final String TRANSLATION_WIDTH = "Width";
	private static final String TRANSLATION_HEIGHT = "Height";
	private static final String TRANSLATION_DEPTH = "Depth";
	/**
	 * Position signature factor set only on nodes whose part number comes from the E_MAGINE_PN
	 * attribute.
	 */
	private static final float EMAGINE_SIF_POSITION_FACTOR = 2032f;
	/**
	 * Global switches read in applyTranslationAdjustments: force turns adjustments on for every
	 * node, while allow only lets through nodes already flagged for them.
	 */
	public static boolean allowTranslationAdjustmentsOnInstablock = true;
	public static boolean forceTranslationAdjustmentsOnInstablock = false;
	private static Logger logger = Logger
			.getLogger(InstaBlocker.class);
	/**
	 * Roots of the compiled tree, one per selected block in selection order; meaningful only once
	 * nodesLoaded is true.
	 */
	private InstaBlockNode[] topMostNodes;
	/**
	 * Set after the first compile, and nothing in this class clears it.
	 */
	private boolean nodesLoaded = false;

	public InstaBlocker() {
	}
	
	public void compileNodes()
			throws InstaBlockException {
		// Only the first call does work; repeat calls keep the earlier result.
		if (nodesLoaded == false) {
			List<InstaBlockNode> nodeList = new LinkedList<InstaBlockNode>();
			Collection<BlockRef> blocks;

			blocks = getSelectedBlockRefs();
			IceProgressManager.startProgressStatus("Running instablock...",
					blocks.size(),
					IceProgressManager.ICEProgressStatusOwnerID.INSTA_BLOCK);

			// Both caches are local, so name sharing and shape sharing apply within one compile
			// pass only.
			Map<String, InstaBlockNode> nodeMap = new HashMap<String, InstaBlockNode>();
			Map<String, Model3DCompare> compareMap = new HashMap<String, Model3DCompare>();
			int x = 0;
			
			// Each selected block becomes its own root, even when two share a block name; the
			// later one takes copies of its children from nodeMap.
			for (BlockRef block : blocks) {
				InstaBlockNode tempNode = recurseBlockReference(nodeMap, block,
						null, compareMap);
				nodeList.add(tempNode);
				x++;
				// Progress counts finished top-level blocks, e.g. 3 of 10 after the third root,
				// regardless of how many nested children each had.
				IceProgressManager.updateProgressStatus(x,
						IceProgressManager.ICEProgressStatusOwnerID.INSTA_BLOCK);
			}
			IceProgressManager.hideStatusWindow(
					IceProgressManager.ICEProgressStatusOwnerID.INSTA_BLOCK);

			topMostNodes = nodeList.toArray(new InstaBlockNode[0]);
			nodesLoaded = true;
			
			
		}
	} 

	/**
	 * Supplied by subclasses; the collection's size sets the progress total and its iteration
	 * order is the order of the roots.
	 */
	public abstract Collection<BlockRef> getSelectedBlockRefs()
			throws InstaBlockException;

	/**
	 * Compiles lazily on the first call and passes on anything compileNodes throws.
	 */
	public InstaBlockNode[] getInstablockNode()
			throws InstaBlockException {
		if(nodesLoaded == false) {
			compileNodes();
		}
		return topMostNodes;
	}


	/**
	 * getPartNumber runs before applyTranslationAdjustments because it can set the node's
	 * translation-adjustment flag that the latter reads.
	 */
	private InstaBlockNode buildNode(BlockRef blockRef,
			InstaBlockNode parentNode,
			Map<String, Model3DCompare> compareMap) {
		if (logger.isTraceEnabled()) {
			logger
					.trace("Building Node From Block Reference [" + blockRef
							+ "]");
		}
		InstaBlockNode node = new InstaBlockNode(blockRef);
		String blockName = blockRef.getBlockName();
		String partNumber, manufacturer, catalog;
		partNumber = getPartNumber(blockRef, node);
		manufacturer = getManufacturer(blockRef);
		catalog = getCatalog(blockRef);
		
		applyTranslationAdjustments(blockRef, compareMap, node, partNumber);
		node.setBlockName(blockName);
		node.setManufacturer(manufacturer);
		node.setCatalog(catalog);
		node.setPartNumber(partNumber);
		return node;
	}

	/**
	 * Cache key is the part number plus any Width, Height and Depth values, each after a bar, so
	 * part A1 with Width 30 and Depth 24 but no Height keys as "A1|30|24". Blocks with the same
	 * key share one compare, and vertices are read only for the first of them.
	 */
	private void applyTranslationAdjustments(BlockRef blockRef,
			Map<String, Model3DCompare> compareMap, InstaBlockNode node,
			String partNumber) {
		if(forceTranslationAdjustmentsOnInstablock || (allowTranslationAdjustmentsOnInstablock && node.isApplyTranslationAdjustments())){
			String key = partNumber;
			if(blockRef.getAttributeValue(TRANSLATION_WIDTH) != null) {
				key += "|" + blockRef.getAttributeValue(TRANSLATION_WIDTH);
			}
			if(blockRef.getAttributeValue(TRANSLATION_HEIGHT) != null) {
				key += "|" + blockRef.getAttributeValue(TRANSLATION_HEIGHT);
			}
			if(blockRef.getAttributeValue(TRANSLATION_DEPTH) != null) {
				key += "|" + blockRef.getAttributeValue(TRANSLATION_DEPTH);
			}
			Model3DCompare compare = compareMap.get(key); 
			if(compare == null) {
				Collection<Point3f> faces = blockRef.getVertices(); 
				compare = new Model3DCompare(faces); 
				compareMap.put(key, compare);
			}
			node.setModel3DCompare(compare);
		}
	}
	/**
	 * Takes the first attribute present in the order CAP_PN, PROD_PN, GIZA_PN, PROJECT_MATRIX_PN,
	 * E_MAGINE_PN, or returns null if none exists. Only the last source also changes the node: it
	 * requests translation adjustments, stops child-block iteration and sets the position factor.
	 */
	private String getPartNumber(BlockRef blockRef, InstaBlockNode node) {
		String partNumber = null;
		if(blockRef.attributeCodeExists(CAP_PN)) {
			partNumber = blockRef.getAttributeValue(CAP_PN);
		}
		else if(blockRef.attributeCodeExists(PROD_PN)) {
			partNumber = blockRef.getAttributeValue(PROD_PN);
		}
		else if(blockRef.attributeCodeExists(GIZA_PN)) {
			partNumber = blockRef.getAttributeValue(GIZA_PN);
		}
		else if(blockRef.attributeCodeExists(PROJECT_MATRIX_PN)) {
			partNumber = blockRef.getAttributeValue(PROJECT_MATRIX_PN);
		}
		else if(blockRef.attributeCodeExists(E_MAGINE_PN)) {
			partNumber = blockRef.getAttributeValue(E_MAGINE_PN);
			node.setApplyTranslationAdjustments(true);
			node.setShouldIterateChildBlocks(false);
			node.setPositionSignatureFactor(EMAGINE_SIF_POSITION_FACTOR);
		}
		return partNumber;
	}
	/**
	 * Same first-present rule over two codes; unlike the part number, a missing value becomes an
	 * empty string.
	 */
	private String getManufacturer(BlockRef blockRef) {
		String manufacturer = null;
		if(blockRef.attributeCodeExists(CAP_MANUFACTURER)) {
			manufacturer = blockRef.getAttributeValue(CAP_MANUFACTURER);
		}
		else if(blockRef.attributeCodeExists(E_MAGINE_MANUFACTURER)) {
			manufacturer = blockRef.getAttributeValue(E_MAGINE_MANUFACTURER);
		}
		return (manufacturer == null) ? "" : manufacturer;
	}
	/**
	 * Catalog lookup over three codes in order, defaulting to an empty string.
	 */
	private String getCatalog(BlockRef blockRef) {
		String catalog = null;
		if(blockRef.attributeCodeExists(CAP_CATALOG)) {
			catalog = blockRef.getAttributeValue(CAP_CATALOG);
		}
		else if(blockRef.attributeCodeExists(GIZA_CATALOG)) {
			catalog = blockRef.getAttributeValue(GIZA_CATALOG);
		}
		else if(blockRef.attributeCodeExists(PROJECT_MATRIX_CATALOG)) {
			catalog = blockRef.getAttributeValue(PROJECT_MATRIX_CATALOG);
		}
		return (catalog == null) ? "" : catalog;
	}

	/**
	 * Blocks with a null name are never registered and never get children.
	 */
	private InstaBlockNode recurseBlockReference(
			Map<String, InstaBlockNode> nodeMap, BlockRef block,
			InstaBlockNode parentNode, Map<String, Model3DCompare> compareMap)  {
		String name = block.getBlockName();
		InstaBlockNode node = buildNode(block, parentNode, compareMap);

		if (name != null) {
			InstaBlockNode tempNode = nodeMap.get(name);
			if (tempNode == null) {
				if(node.shouldIterateChildBlocks()) {
					iterateBlockChildren(node, block, nodeMap, compareMap);
				}
				// Registered even when child iteration was skipped, so later blocks of the same
				// name then copy an empty child list.
				nodeMap.put(name, node);
			} else {
				for (InstaBlockNode child : tempNode.getChildren()) {
					// Each child goes through the InstaBlockNode copy constructor, so this
					// occurrence holds new node objects rather than the registered ones.
					node.addChild(new InstaBlockNode(child));
				}
			}
		}
		return node;
	}

	private void iterateBlockChildren(InstaBlockNode parentNode, BlockRef block,
			Map<String, InstaBlockNode> nodeMap,
			Map<String, Model3DCompare> compareMap) {
		// Children are added in the order getChildBlockRefs returns them, and every recursive call
		// shares the same two caches.
		for (BlockRef childBlock : block.getChildBlockRefs()) {
			parentNode.addChild(recurseBlockReference(nodeMap, childBlock,
					parentNode, compareMap));
		}
	}
}
