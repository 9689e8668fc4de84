package net.lanmerex.icecad.cadtree;

import com.inzoom.comjni.ComJniException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.IceNodeDeleteListener;
import net.dalmedex.icebox.utilities.IceProgressManager;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.CADPaintable;

import org.apache.log4j.Logger;

/**
 * It is the base class of all CAD objects. It provides common functionality for all CAD objects,
 * the parent child, and tree traversal functionality.
 * It has no implementation of its own
 *
 */
public abstract class ICadTreeNode {

	/*
	 * Initialize commons logger for this class
	 * */
	protected static Logger logger = Logger.getLogger(ICadTreeNode.class);

	/**
	 * Static and shared by every node and tree; nothing in this class resets them, and updates are
	 * unsynchronized.
	 */
	public static int numberOfScheduledActions = 0;
	public static int numberOfProcessed = 0;
	public static int numberOfCadOps = 0;

	// Possible actions to schedule a tree node for.
	public static final int SCHEDULE_NOACTION = -1;
	/**
	 * processNode switches on these values; any other value, like SCHEDULE_NOACTION, does nothing.
	 */
	public static final int SCHEDULE_ADD = 0;
	public static final int SCHEDULE_DELETE = 1;
	public static final int SCHEDULE_UPDATE = 2;

	// Geometric compare tolerance
	public static final float GEOMETRIC_FILTER_TOLERANCE = 0.002f;

	// Action to perform on this cad object with the next cad update
	protected int scheduledAction = SCHEDULE_NOACTION;

	// Unique cad object id form Document object
	protected int cadObjectId = -1;

	// Can this cad object be edited
	protected boolean cadEditalbe = true;

	// Unique cad object handle from Document object
	protected int cadObjectHandle = -1;

	// Collection containing all children of this CAD object
	protected ArrayList<ICadTreeNode> childrenList = null;

	// Ice entity associated with this CAD object
	protected CADPaintable iceEntity = null;

	// Parent of the CAD object
	protected ICadTreeNode parentNode = null;

	// Indicates wheteher this cad object is currently selected in CAD
	protected boolean selected = false;

	protected 	String lineType = "Continuous";
	private final List<IceNodeDeleteListener> DELETE_LISTENERS = new ArrayList<IceNodeDeleteListener>();
	private boolean selectable = true;
	/**
	 * Layer seen at the last add or update; checkLayer compares it by identity.
	 */
	private ICadLayerTreeNode lastLayer;
	
	/**
	 * Constructor
	 * 
	 * @param ie
	 * 
	 */
	public ICadTreeNode(CADPaintable ie) {
		// A null entity is only logged here, while setIceEntity rejects null.
		this.iceEntity = ie;

		// Only root, layer and aligned dimension nodes are expected to have no ice entity.
		if(! ((this instanceof ICadRootNode) || (this instanceof ICadLayerTreeNode) || (this instanceof ICadDimAlignedNode))) {
			if (ie == null ) {
				logger.debug(" Creating ICadTreeNode with null IceEntity node: " + toString());
			}
		}
	}

	/**
	 * Add a child node to this treenode
	 * @param node
	 */
	public void addChild(ICadTreeNode node) {
		// Created lazily, so leaf nodes keep a null list and getChildren can return null.
		if(childrenList == null) {
			childrenList = new ArrayList<ICadTreeNode>(10);
		}
		childrenList.add(node);
		// A node already under another parent is not taken out of that parent's list.
		node.setParent(this);
	}

	/**
	 * Remove a child node from this treenode.
	 * @param node
	 */
	public void removeChild(ICadTreeNode node) {
		try{
			// On a node without children the resulting exception is printed to stdout rather than
			// thrown.
			childrenList.remove(node);
		}
		catch(Exception ex){
			System.out.println("Automatically Generated Exception Log(ICadTreeNode.java,74)[" + ex.getClass() + "]: "
					+ ex.getMessage());
			ex.printStackTrace();
		}
	}

	/**
	 * Remove all the children of this node. Takes them out of the tree but doesn't nullify their parent pointer.
	 *
	 */
	public void removeAllChildren(){
		// Leaf nodes have no children list
		if(childrenList == null) {
			return;
		}
		Iterator childIt = childrenList.iterator();
		for( ; childIt.hasNext(); ) {
			ICadTreeNode cNode = (ICadTreeNode)childIt.next();
			cNode.removeAllChildren();
		}
		try{
			childrenList.clear();
		}
		catch(Exception ex){
			System.out.println("Automatically Generated Exception Log(ICadTreeNode.java,91)[" + ex.getClass() + "]: "
					+ ex.getMessage());
			ex.printStackTrace();
		}
	}

	/**
	 * Remove this node from parent.
	 *
	 */
	public void removeFromParent() {
		if(parentNode != null) {
			parentNode.removeChild(this);
		}
		parentNode = null;
	}

	/**
	 * Two CAD tree nodes are the same if they have the same CAD handle and the same cad id
	 * @param node (ICadTreeNode)
	 * @return (boolean)
	 */
	public boolean isSame(ICadTreeNode node) {
		// Two nodes never added to CAD both carry handle -1 and id -1, so they compare as the
		// same.
		boolean isSame = false;

		// Node is the same if it has the same handle ans the same cad id
		if(node.getCadObjectHandle() == cadObjectHandle && node.getCadObjectId() == cadObjectId) {
			isSame = true;
		}
		return isSame;
	}

	/**
	 * Method that must be implemented by all children of this class. 
	 * First handle this nodes cad representation, then let 
	 * its children do their respective jobs.
	 * @param pObject
	 */
	public abstract void addToCad(Object pObject);

	/**
	 * Method that must be implemented by all children of this class. 
	 * First handle this nodes cad representation, then let 
	 * its children do their respective jobs.
	 * @param pObject
	 */
	public abstract void deleteFromCad(Object pObject);

	/**
	 * Method that must be implemented by all children of this class. 
	 * First handle this nodes cad representation, then let 
	 * its children do their respective jobs.
	 * @param pObject
	 */
	public abstract void updateInCad(Object pObject);

	/**
	 * This method needs to be called from the subclasses of this class so that its
	 * children are taken care of also. The scheduled action of each child is used
	 * to determine what action (add/delete/update) to perform for the given node.
	 * @param pObject
	 */
	protected void processChildNodes(Object pObject) {
		if(childrenList != null) {
			// Go through the table backwards since processing a node might end up deleting it from the list.
			for(int nodeIdx = childrenList.size()-1; nodeIdx >= 0; nodeIdx--) {
				ICadTreeNode node = childrenList.get(nodeIdx);
				node.processNode(pObject);
			}
		}
	}

	/**
	 * Process this node and then its children. The action performed depends on the scheduled action.
	 * @param pObject
	 */
	protected void processNode(Object pObject) {
		// Counted for every visited node, including those with no scheduled action.
		numberOfProcessed++;
		IceProgressManager.updateProgressStatus(numberOfProcessed, IceProgressManager.ICEProgressStatusOwnerID.DIRECT_DRAW_ID);
		switch(scheduledAction) {
		case SCHEDULE_ADD:
			addToCad(pObject);
			// Recorded on add so the first later update does not see a layer change.
			lastLayer = getLayerNode();
			break;
		case SCHEDULE_DELETE:
			deleteFromCad(pObject);
			break;
		case SCHEDULE_UPDATE:
			checkLayer();
			updateInCad(pObject);
			break;
		default:
			break;
		}
		// Cleared even when the action failed inside its handler, so it is not repeated on the
		// next pass.
		scheduledAction = SCHEDULE_NOACTION;

		// The above action could result in this node being deleted, which needs to be taken care of
		// before this method returns to the that that called this method.
		processChildNodes(pObject);
	}

	/*
	 * addToIdMap
	 * 
	 * Add the cad object represented by this cad tree node to the map of cad object id's
	 */
	protected void addToIdMap() {
		// Add to the root node's object id to cad object lookup Map 
		if(cadObjectId != -1) {
			// Nodes with no CAD id yet are not mapped.
			getRootNode().getIdMap().put(cadObjectId, this);
		}
	}

	/*
	 * Remove the cad object represented by this cad tree node from the map of cad object id's
	 */
	protected void removeFromIdMap() {
		// Remove the cad object from the lookup Map. Still need
		// to do this to let the lib know the entity is deleted even if parent is deleted first.
		ICadRootNode root = getRootNode();
		if (root != null){
			root.getIdMap().remove(cadObjectId);
		}
	}

	/*
	 * 
	 * Method called when a cad object is modified. Here we can do any additional processing that
	 * might have to be done for the particular cad entity represented by the sub class of this node.
	 */
	protected void nodeModified() {
	}

	/*
	 * 
	 * Method called when a cad object is erased. Here we can do any additional processing that
	 * might have to be done for the particular cad entity represented by the sub class of this node.
	 */
	protected void nodeErased() {
	}

	/**
	 * Get the number of children for this treenode
	 * @return
	 */
	public int getNumOfChildren() {
		int num = 0;
		if(childrenList != null) {
			num = childrenList.size();
		}
		return num;
	}

	/**
	 * Set the selection state of this node and also inform IceEntity
	 * @param pSelected
	 */
	public void setSelected(boolean pSelected) {
		this.selected = pSelected;
		if(selectable && iceEntity != null){
			iceEntity.handleCadSelection();	
		}
	}
	/**
	 * Set wether or not this node can be selected.
	 * @param selectable
	 */
	public void setSelectable(boolean selectable){
		this.selectable = selectable;
	}
	/**
	 * Returns true if the node can be selected.
	 */
	public boolean isSelectable(){
		return selectable;		
	}
	/**
	 * @return selection state of the node
	 */
	public boolean isSelected() {
		return selected;
	}
	/**
	 * Toggle the selection state of this node. 
	 */
	public void toggleSelect() {
		// Toggle for proper cad visual output
		selected = !selected;
	}

	/**
	 * Get the root node pointer from this treenode
	 * @return
	 */
	public ICadRootNode getRootNode() {
		// A detached node returns null here.
		if(parentNode != null) {
			return parentNode.getRootNode();
		}
		else {
			return null;
		}
	}

	/**
	 * Get the Ice entity associated with this treenode
	 * @return
	 */
	public CADPaintable getIceEntity() {
		try{
			// A node without its own entity inherits the nearest ancestor's.
			if(iceEntity == null && parentNode != null) {
				return parentNode.getIceEntity();
			}
			else {
				return iceEntity;
			}
		}
		catch(Exception e){
			System.out.println("Automatically Generated Exception Log(ICadTreeNode.java,229)[" + e.getClass() + "]: "
					+ e.getMessage());
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Set the Ice entity pointer of this treenode object.
	 * @param ie
	 */
	public void setIceEntity(CADPaintable ie){
		if(ie == null){
			throw new IllegalArgumentException("Ice Entity should not be null");
		}
		iceEntity = ie;
	}
	public ICadTreeNode getParent() {
		return this.parentNode;
	}

	protected void setParent(ICadTreeNode pParent) {
		this.parentNode = pParent;
	}

	public ArrayList<ICadTreeNode> getChildren() {
		return childrenList;
	}

	public int getCadObjectId() {
		return cadObjectId;
	}

	public int getCadObjectHandle() {
		return cadObjectHandle;
	}

	public int getScheduledAction() {
		return scheduledAction;
	}
	
	/**
	 * Set the action for the CAD layer to do with this node (add, delete, Update) during the next cad update.
	 * @param pAction
	 */
	public void setScheduledAction(int pAction) {

		// Increment the variable holding the number of operations that have
		// been scheduled.
		numberOfScheduledActions++;

		if(scheduledAction == SCHEDULE_DELETE && pAction != SCHEDULE_DELETE) {
			// A pending delete is kept
			return;
		}
		// A pending DELETE stays DELETE, and ADD followed by UPDATE stays ADD. Every other request
		// overwrites, so ADD followed by DELETE becomes DELETE. Ignored requests are still counted.
		if( scheduledAction == SCHEDULE_ADD && pAction == SCHEDULE_UPDATE) {
			// Do not update newly added objects
			return;
		}
		scheduledAction = pAction;
	}

	public boolean updateNode(ICadTreeNode newNode) {
		// Stub for sub classes to implement
		return false;
	}
	public static void incrementCadOpsCounter(){
		// When that flag is set, every counted CAD operation dumps a stack trace for tracing.
		if(ICadIceDocumentListener.throwExceptionsOnCounting){
			Thread.dumpStack();
		}
		numberOfCadOps++;
	}

	/**
	 * A function to recursively get to the leaf nodes and schedule a
	 * delete operation for each one of them.
	 *
	 */
	public void forceDeleteAll(){
		// The parent is scheduled before its children, and children are visited last to first.
		setScheduledAction(SCHEDULE_DELETE);
		if(childrenList != null){
			for(int nodeIdx = childrenList.size()-1; nodeIdx >= 0; nodeIdx--) {
				ICadTreeNode node = childrenList.get(nodeIdx);
				node.forceDeleteAll();
			}
		}
	}
	/**
	 * Stub to get CAD handle from lower level nodes.
	 * @return (String)
	 */
	public String getHandle(){
		return null;
	}
	/**
	 * Pre-order. A node without a handle is skipped but its children are still visited.
	 */
	public void collectIceHandles(Vector<String> iceHandles) {
		String handle = getHandle();
		if(handle != null){
			iceHandles.add(handle);
		}
		ArrayList<ICadTreeNode> children = getChildren();
		if(children != null) {
			for(ICadTreeNode childNode:children) {
				childNode.collectIceHandles(iceHandles);
			}
		}	
	}
	/**
	 * Refresh the values of this node from its CAD entity.
	 */
	public abstract void refreshValuesFromCadEntity();
	
	public void redraw(Object pCadObject){
	}
	/**
	 * Method that must be called on this node when it has been modified.
	 * @param dList The document listener that handles communication between this node and the CAD document.
	 * @param changeIndex The index of this change (erased, modified, or added)
	 * @return True if the default operations should be performed also. False if this node handles the change internally.
	 */
	public boolean handleModifiedNode(ICadIceDocumentListener dList, int changeIndex){
		return true;
	}
	/**
	 * Get linetype of this node.
	 * @return Linetype of this node.
	 */
	public String getLineType() {
		return lineType;
	}
	/**
	 * Set the line type of this node.
	 * @param lineType(String) linetype to be set.
	 */
	public void setLineType(String lineType){
		this.lineType = lineType;
	}
	/**
	 * A method to get all the children of the current node and it's hierarchy. returns various entities including the cad node.
	 * @param cadNode the node to be used.
	 * @param cadNodes the node container to collect the nodes
	 */
	public static void getAllChildren(ICadTreeNode cadNode, ArrayList<ICadTreeNode> cadNodes){
		// The starting node is added first, then its subtree in pre-order.
		cadNodes.add(cadNode);
		ArrayList<ICadTreeNode> children = cadNode.getChildren();
		if(children != null){
			for(int i=0;i<children.size();i++){
				ICadTreeNode childNode = children.get(i);
				getAllChildren(childNode,cadNodes);
			}
		}
	}
	public boolean containsChildNode(ICadTreeNode childNode){
		boolean childExists = false;
		if(childrenList != null){
			childExists = childrenList.contains(childNode);
		}
		return childExists;
	}
	
	public void collectEntitiesForElevationCompare(Map<EntityObject, String> entityMap) {
		CADPaintable ie = getIceEntity();
		// A child without its own entity resolves to an ancestor's, and its put replaces that
		// ancestor's entry and extra string.
		if (ie instanceof EntityObject){
			EntityObject ICkentity = (EntityObject)ie;
			String additional = getAdditionalElevationCompareValues();
			entityMap.put(ICkentity,additional);
		}
		if(childrenList != null){
			for(ICadTreeNode child:childrenList){
				child.collectEntitiesForElevationCompare(entityMap);
			}
		}
	}
	protected String getAdditionalElevationCompareValues(){
		return "";
	}

	/**
	 * Method that checks if the layer of this node has changed (if this is a parent node of other nodes)
	 * If so then the layer name is set in the entity.
	 */
	public void checkLayer() {
		ICadLayerTreeNode layerNode = this.getLayerNode();
		try{
			if(layerNode != null){
				// Identity comparison. Any change also asks the root for a regen.
				boolean layerHasChanged = layerNode != lastLayer;
				if(layerHasChanged){
					setLayer(layerNode.getCadLayer().getName());
					ICadRootNode.setNeedsRegen(true);
				}
			}
		}
		catch(ComJniException ex){
			ex.printStackTrace();
		}
		// Updated even when setLayer threw, so a failed layer change is not retried.
		lastLayer = layerNode;
	}

	/**
	 * When a node has a layer change we need to replicate that in the entity so that it stays in synch
	 * @param layerName(String) layer name.
	 * @throws ComJniException Thrown in Layer property is set in the entity.
	 */
	public abstract void setLayer(String layerName)throws ComJniException;
	
	/**
	 * Get the layer node for a cad entity node 
	 * @return the layer node for this cad entity node
	 */
	public ICadLayerTreeNode getLayerNode(){
		// The layer is found by walking up the parent chain; a detached node gets null.
		ICadTreeNode iptn = this.getParent();
		if(iptn != null){
			return iptn.getLayerNode();
		}
		else{
			return null;
		}
	}
	
	/**
	 * @return Whether this node handles it's own delete operations.
	 */
	public boolean handlesOwnDelete(){
		return DELETE_LISTENERS.size() > 0;
	}
	/**
	 * Call this method when the node has already been deleted by another node.
	 */
	public void handleDelete(){
		// Callers should check handlesOwnDelete first, since an empty list throws.
		if(DELETE_LISTENERS.size() == 0){
			throw new IllegalStateException("Cannot handle delete, no delete listeners have been applied");
		}
		for(IceNodeDeleteListener l:DELETE_LISTENERS){
			l.nodeDeleted();
		}
	}
	/**
	 * Set a delete listener to be notified when the delete occurs/has occured.
	 * @param l
	 */
	public void addDeleteListener(IceNodeDeleteListener l){
		DELETE_LISTENERS.add(l);
	}
}
