/*
 * Groups a set of referenced entities under one parent whose children are EntityProxy copies of
 * them. The parent records its references and their snappable ILines, takes its bounds from their
 * 2D real bounds, and draws them for its proxies in 2D, CAD and 3D. It shows a blue selection box
 * that is turned on when a reference or a proxy is selected. Loading reads reference keys from
 * XML; the next solve of a modified parent turns them back into live references, registers the
 * parent as a selection listener and validates the references. A pre*Command call or a drag sets
 * the pending action, which addToCutSolution later consumes and resets.
 */
package net.dalmedex.icecore.basemodule.baseclasses;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DLightEntityProxySelectionNode;
import net.lanmerex.icebox.canvas2d.Ice2DLightSelectionNode;
import net.lanmerex.icecad.cadtree.ICadBlockNode;
import net.lanmerex.icelib.events.SelectionEvent;
import net.lanmerex.icelib.events.SelectionListener;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.SnappableILine;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.Pair;
import net.lanmerex.utilities.PersistentFileManager;
import net.lanmerex.utilities.SnapshotVector;
import net.lanmerex.utilities.TypeIterator;
import net.lanmerex.utilities.Utility3D;
import net.lanmerex.xmlFiles.XMLWriter;
import net.lanmerex.xmlFiles.XmlFileUtilities;
import net.dalmedex.icebox.utilities.ImagePool;
import net.dalmedex.icebox.utilities.Node;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.EntityProxyUtilities;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralSnapSet;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Selectable;
import net.dalmedex.icecore.icecad.ice.tree.IceCadCompositeBlock;
import net.dalmedex.icecore.icecad.ice.tree.IceCadNodeContainer;

import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.Switch;
import org.xith3d.scenegraph.Transform3D;
import org.xith3d.scenegraph.TransformGroup;

public class EntityProxyParent extends TransformableEntity implements SelectionListener {
	/**
	 * Element names that writeXMLFields writes and setFieldInfoFromXML reads for the list of
	 * reference keys.
	 */
	private static final String REFERENCES_TAG = "references";
	private static final String REFERENCE_TAG = "reference";
	
	/**
	 * Static, so draw3DForProxyEntity builds and reads the shared 3D cache under one lock for all
	 * instances.
	 */
	private static final Object LOCK = new Object();
	
	/**
	 * Keyed by the decimal string of a reference's hashCode; holds the drawn geometry group and
	 * its auto-LOD group, so later draws can share-clone them instead of drawing again.
	 */
	private static HashMap<String, Pair<Group, Group>> proxy3DCache = new HashMap<String, Pair<Group, Group>>();
	/**
	 * Static map keyed by Integer hash codes that draw3DForProxyEntity consults when deciding
	 * whether to drop a cached pair.
	 */
	private static HashMap<Integer, EntityObject> updateMap = new HashMap<Integer, EntityObject>();
	
	/**
	 * Min and max corners of the union of the references' real bounds, set by calculateLocalSpace.
	 * Both stay null when no reference yields bounds, and the dimension and center methods then
	 * defer to the superclass.
	 */
	private Point3f lower;
	private Point3f upper;
	
	/**
	 * Created lazily in drawEntitiesSelectionBox and cleared in destroy2D, so it can be null
	 * between those calls.
	 */
	private Ice2DLightEntityProxySelectionNode selectionBox;
	
	/**
	 * Live referenced entities; addReferenceEntity makes this object the proxy parent of each one
	 * it adds.
	 */
	private HashSet<EntityObject> references;
	/**
	 * Keys read from XML, kept only until relinkReferences matches them against the solution and
	 * sets this field back to null.
	 */
	private HashSet<String> referenceKeys;
	/**
	 * ILines collected from GeneralSnapSet references as they are added.
	 */
	private Set<SnappableILine> iLines;
	
	/**
	 * Set on clones by buildClone; when it is null, getProxyParentID falls back to this entity's
	 * own hash-and-timestamp key.
	 */
	private String proxyParentID;
	
	/**
	 * Holds the mustDeselectAll flag of the latest handleSelect call; while it is true,
	 * setSelected leaves the proxy children untouched.
	 */
	private boolean controlDown = false;
	
	/**
	 * Holds one of the action constants below; addToCutSolution dispatches on it and then resets
	 * it to NON_ACTION.
	 */
	private int action;
	
	private static final int NON_ACTION = 0;
	private static final int CUT = 1;
	private static final int COPY = 2;
	private static final int MOVE = 3;
	private static final int CREATE_TYPICAL = 4;
	
	/**
	 * Creates an unnamed parent with the type and option that Solution has registered under the
	 * EntityProxyParent names.
	 */
	public EntityProxyParent() {
		this("", Solution.typeObjectByName("EntityProxyParentType"), Solution.optionObjectByName("EntityProxyParent"));
	}
	
	/**
	 * References and ILines start empty; referenceKeys stays null until XML supplies keys.
	 */
	public EntityProxyParent(String id, TypeObject type, OptionObject option) {
		super(id, type, option);
		references = new HashSet<EntityObject>();
		iLines = new HashSet<SnappableILine>();
	}
	
	/* (non-Javadoc)
	 * @see net.lanmerex.icelib.events.SelectionListener#selectionChanged(net.lanmerex.icelib.events.SelectionEvent)
	 */
	@Override
	public void selectionChanged(SelectionEvent event) {
		final Solution solution = event.getSolution();
		
		// Runs under the synchronization of the selected-entities vector, so the selection cannot
		// change while the borders are re-evaluated.
		solution.getSelectedEntities().executeSynchronized(new SnapshotVector.SnapshotRunnable<Selectable>() {
			
			/* (non-Javadoc)
			 * @see net.lanmerex.utilities.SnapshotVector.SnapshotRunnable#run(net.lanmerex.utilities.SnapshotVector)
			 */
			@Override
			public void run(SnapshotVector<Selectable> arg0) {
				// Re-evaluates every EntityProxyParent among the solution's children, not just
				// this listener, so one event updates all borders.
				Iterator<EntityProxyParent> iter = new TypeIterator<EntityProxyParent>(solution.children(), new EntityProxyParentFilter()).iterator();
				EntityProxyParent parent;
				
				for (; iter.hasNext(); ) {
					parent = iter.next();
					parent.handleSelection();
				}
			}
		});
	}
	
	/**
	 * Shows the border when any node reached by a breadth-first walk of any reference is selected,
	 * or when any direct EntityProxy child is selected; otherwise hides it. The inner scan stops
	 * at the first selected node, and the outer loop then breaks.
	 */
	private void handleSelection() {
		boolean refSelected = false;
		boolean proxySelected = false;
		Iterator<EntityObject> refIter = references.iterator();
		EntityObject entity;
		Enumeration<?> e;
		
		while (refIter.hasNext()) {
			entity = refIter.next();
			
			e = entity.breadthFirstEnumeration();
			
			while (e.hasMoreElements() && !refSelected) {
				Object alpha = e.nextElement();
				
				// Only EntityObject nodes are tested; other tree nodes in the enumeration are
				// skipped.
				if (alpha instanceof EntityObject) {
					entity = (EntityObject) alpha;
					
					refSelected = entity.isSelected();
				}
			}
			
			if (refSelected) {
				break;
			}
		}
		
		Iterator<EntityProxy> proxyIter = getChildrenByClass(EntityProxy.class, false).iterator();
		EntityProxy proxy;
		
		while (proxyIter.hasNext()) {
			proxy = proxyIter.next();
			
			if (proxy.isSelected()) {
				proxySelected = true;
				
				break;
			}
		}
		
		setBorderVisible(refSelected || proxySelected);
	}
	
	/**
	 * Does nothing while this parent is itself selected. Otherwise sets the parent's box to the
	 * requested visibility and hides the box of every direct EntityProxy child, even when visible
	 * is true.
	 */
	public void setBorderVisible(boolean visible) {
		if (!isSelected()) {
			if (selectionBox != null) {
				selectionBox.setVisible(visible);
			}
			
			Iterator<EntityProxy> iter = getChildrenByClass(EntityProxy.class, false).iterator();
			EntityProxy proxy;
			
			while (iter.hasNext()) {
				proxy = iter.next();
				
				Ice2DLightSelectionNode box = proxy.getSelectionBox();
				
				if (box != null) {
					box.setVisible(false);
				}
			}
		}
	}

	/**
	 * Stores the flag before delegating, for setSelected, which skips updating the proxy children
	 * while it is true.
	 */
	@Override
	public void handleSelect(boolean mustDeselectAll, boolean mustHandleSelection, boolean mustToggle) {
		controlDown = mustDeselectAll;
		super.handleSelect(mustDeselectAll, mustHandleSelection, mustToggle);
	}

	/**
	 * Mirrors this parent's selection onto each direct EntityProxy child's box. Children without a
	 * box are neither shown nor deselected.
	 */
	@Override
	public void setSelected(boolean mustSelect) {
		super.setSelected(mustSelect);
		
		if (controlDown) {
			return;
		}
		
		for(EntityProxy proxy : this.getChildrenByClass(EntityProxy.class, false)) {
			if(proxy.getSelectionBox() != null) {
				proxy.getSelectionBox().setVisible(mustSelect);
				
				// So that unselecting this parent also unselects its EntityProxy children.
				if (!mustSelect) {
					proxy.setSelected(mustSelect);
				}
			}
		}
	}
	
	// Used to set the type of the action the user is trying to do with the parent of it's references
	// so that it can be added to the solution correctly.
	public void preCopyCommand() {
		// Marks the pending action as COPY and deselects every reference, whereas cut and typical
		// creation select them.
		setAction(COPY);
		
		Iterator<EntityObject> iter = references.iterator(); 
		EntityObject entity;
		
		while (iter.hasNext()) {
			entity = iter.next();
			
			entity.setSelected(false);
		}
	}
	
	// Used to set the type of the action the user is trying to do with the parent of it's references
	public void preCutCommand() {
		// Also selects every reference and adds the GeneralSnapSet references to the solution's
		// selection.
		setAction(CUT);
		setEntitiesWithinProxyParentSelected();
	}
	
	// Used to set the type of the action the user is trying to do with the parent of it's references
	public void preMoveCommand() {
		setAction(MOVE);
	}
	
	// Used to set the type of the action the user is trying to do with the parent of it's references
	public void preCreateTypicalCommand() {
		setAction(CREATE_TYPICAL);
		setEntitiesWithinProxyParentSelected();
	}
	
	/**
	 * Copies the proxy parent ID, explicit or derived from this entity's key, so the clone and the
	 * entities that still point at this parent share one ID; relinkClonedProxyParent matches on
	 * that ID. References are not copied.
	 */
	public EntityProxyParent buildClone(EntityProxyParent newClone) {
		super.buildClone(newClone);
		
		newClone.proxyParentID = getProxyParentID();
		
		return newClone;
	}
	
	/**
	 * Only delegates; unlike buildClone, it does not carry the proxy parent ID over.
	 */
	public EntityProxyParent buildClone2(EntityProxyParent newClone) {
		super.buildClone2(newClone);
		
		return newClone;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#clone()
	 */
	@Override
	public Object clone() {
		// Goes through buildClone, so the copy keeps the ID but starts with an empty reference set
		// from the constructor.
		return buildClone(new EntityProxyParent(getId(), currentType, currentOption));
	}
	
	/**
	 * Only delegates; the proxy parent ID is not copied here.
	 */
	public EntityProxyParent buildFrameClone(EntityProxyParent newClone, EntityObject frameClone)
	{
		super.buildFrameClone(newClone, frameClone);
		return newClone;
	}
	
	/**
	 * Collects the text of each reference element under references into referenceKeys; the
	 * entities themselves are looked up later by relinkReferences during solve. If the element is
	 * missing or has no reference children, referenceKeys stays null and solve skips relinking.
	 */
	protected void setFieldInfoFromXML(Node currentNode, DefaultMutableTreeNode modelNode, PersistentFileManager.FileReader reader) {
		super.setFieldInfoFromXML(currentNode, modelNode, reader);
		
		// Get the element containing the references.
		Node refsDataElement = XmlFileUtilities.findChildNodeByName(REFERENCES_TAG, currentNode);
		Iterator<Node> iter;
		Node alpha;
		
		if (refsDataElement != null) {
			iter = refsDataElement.iterator();
			
			while (iter.hasNext()) {
				alpha = iter.next();
				
				if (REFERENCE_TAG.equals(alpha.getNodeName())) {
					if (referenceKeys == null) {
						referenceKeys = new HashSet<String>();
					}
					
					// Duplicate keys collapse into one entry in the set.
					referenceKeys.add(alpha.getTextContent());
				}
			}
		}
	}
	
	/**
	 * Writes one reference element per referenced entity, holding its hash-and-timestamp key, the
	 * same key relinkReferences matches on reload. An empty reference set still writes an empty
	 * references element.
	 */
	protected void writeXMLFields(XMLWriter writer, PersistentFileManager.FileWriter fileWriter) throws IOException {
		super.writeXMLFields(writer, fileWriter);
		
		Iterator<EntityObject> iter;
		EntityObject entity;
		
		writer.writeElement(REFERENCES_TAG, false);
		
		iter = references.iterator();
		
		while (iter.hasNext()) {
			entity = iter.next();
			
			writer.writeTextElement(REFERENCE_TAG, entity.getHashCodeAndTimeStampForProxyEntities());
		}
		
		writer.closeElement(REFERENCES_TAG);
	}

	/**
	 * Returns the same constant index for every parent passed in.
	 */
	public int getIndexForParent(EntityObject parent) {
		// Return the same index for all of them.
		return -100;
	}
	
	/**
	 * With mustCheckSocket false, only an entity that is not a proxy parent and has no proxy
	 * parent yet is taken, so an entity cannot be claimed by two parents or be a parent itself.
	 * With true, the entity is taken unconditionally and any existing proxy parent is overwritten.
	 * Adding an entity already present leaves the set unchanged, but its parent is still
	 * reassigned and its ILines re-added.
	 */
	public void addReferenceEntity(EntityObject alpha, boolean mustCheckSocket) {
		if (mustCheckSocket || ((!(alpha instanceof EntityProxyParent)) && (alpha.getProxyParent() == null))) {
			alpha.setProxyParent(this);
			references.add(alpha);
			
			if (alpha instanceof GeneralSnapSet) {
				iLines.addAll(((GeneralSnapSet) alpha).getSnappableILines());
			}
		}
	}

	/**
	 * Detaches every reference from this parent before the superclass teardown, so no entity keeps
	 * pointing at the destroyed parent. The reference set itself is not cleared.
	 */
	public void destroy() {
		Iterator<EntityObject> iter  = references.iterator();
		EntityObject alpha;
		
		while (iter.hasNext()) {
			alpha = iter.next();
			
			alpha.setProxyParent(null);
		}
		
		super.destroy();
	}

	/**
	 * Counts only the direct children that are EntityProxy instances; for example, three proxies
	 * plus one other child give 3.
	 */
	public int getCopyCount() {
		int count = 0;
		
		Iterator<EntityObject> iter = getChildrenVector().iterator();
		EntityObject alpha;
		
		while (iter.hasNext()) {
			alpha = iter.next();
			
			if (alpha instanceof EntityProxy) {
				count++;
			}
		}
		
		return count;
	}

	/**
	 * Works only when the parent is modified. Loaded keys become references first, so the
	 * validation that follows sees them; then the parent registers for selection events and
	 * validates. The superclass solve runs in every case.
	 */
	public void solve () {
		if (isModified()) {
			if (referenceKeys != null) {
				relinkReferences();
			}
			
			Solution solution = this.getSolution();
			
			if (solution != null) {
				solution.addSelectionListener(this);
			}
			
			validateReferences();
		}
		
		super.solve();
	}

	/**
	 * Walks the whole solution breadth first and adds, without forcing, each entity whose key was
	 * saved. Keys with no matching entity are dropped when the set is cleared. A solution must be
	 * attached.
	 */
	private void relinkReferences() {
		Enumeration<?> e = getSolution().breadthFirstEnumeration();
		Object alpha;
		
		while (e.hasMoreElements()) {
			alpha = e.nextElement();
			
			if (alpha instanceof EntityObject) {
				EntityObject entity = (EntityObject) alpha;
				
				if (referenceKeys.contains(entity.getHashCodeAndTimeStampForProxyEntities())) {
					addReferenceEntity(entity, false);
				}
			}
		}
		
		referenceKeys = null;
	}

	/**
	 * A parent with no references adds itself to modifiedObjects on each afterSolve.
	 */
	public void afterSolve(Collection<EntityObject> modifiedObjects) {
		if (references.isEmpty()) {
			modifiedObjects.add(this);
		}
		
		super.afterSolve(modifiedObjects);
	}

	/**
	 * In the main solution the references are checked through EntityProxyUtilities. In any other
	 * solution, this parent instead collects the entities whose proxy parent shares its ID.
	 */
	private void validateReferences() {
		final Solution solution = getSolution();
		
		if (solution != null) {
			if (solution.isMainSolution()) {
				EntityProxyUtilities.validateGeneralSnapSets(this);
				EntityProxyUtilities.validateNonGeneralSnapSetEntities(solution, this);
			} else {
				relinkClonedProxyParent(solution, null, this);
			}
		}
	}

	/**
	 * Forces each add (mustCheckSocket true), so entities still pointing at another parent with
	 * the same ID are moved over to the replacement. Proxy parents and proxies are excluded. Every
	 * enumerated node is cast to EntityObject, so the solution tree must hold only EntityObjects.
	 */
	private void relinkClonedProxyParent(Solution solution, EntityProxyParent toRemove, final EntityProxyParent replacement) {
		/* 
		* Loop over each entity in the solution;
		* if its proxy parent ID equals the replacement's,
		*    add it as a reference of the replacement.
		*/
		Enumeration<?> enumeration = solution.breadthFirstEnumeration();
		
		while (enumeration.hasMoreElements()) {
			EntityObject alpha = (EntityObject) enumeration.nextElement();
			EntityProxyParent parent = alpha.getProxyParent();
			
			// Check to see if the clone is any referenced parents children.
			if (parent != null && !(alpha instanceof EntityProxyParent) && !(alpha instanceof EntityProxy)) {
				String parentID = parent.getProxyParentID();
				
				if (parentID.equals(replacement.getProxyParentID())) {
					replacement.addReferenceEntity(alpha, true);
				}
			}
		}
	}

	/**
	 * Resets the bounds, then folds in each reference. A GeneralSnapSet adds its own rectangle;
	 * any other reference adds every TransformableEntity that the breadth-first walk of its
	 * subtree yields. When bounds exist, the base point becomes the lower corner; otherwise the
	 * superclass computes the local space.
	 */
	public void calculateLocalSpace() {
		// Go through the references and calculate the bounds.
		Iterator<EntityObject> iter = references.iterator();
		Enumeration<?> e;
		EntityObject alpha;
		
		lower = null;
		upper = null;
		
		while (iter.hasNext()) {
			alpha = iter.next();
			
			if (alpha instanceof GeneralSnapSet) {
				calculateLowerAndUppderPoints(((GeneralSnapSet) alpha).getRealBounds(0.0f));
			} else {
				e = alpha.breadthFirstEnumeration();
				
				while (e.hasMoreElements()) {
					Object next = e.nextElement();
					
					if (next instanceof TransformableEntity) {
						calculateLowerAndUppderPoints(((TransformableEntity) next).getRealBounds(0.0f));
					}
				}
			}
		}
		
		if (upper != null && lower != null) {
			setBasePoint(lower);	
		} else {
			super.calculateLocalSpace();
		}
	}
	
	/**
	 * Widens lower and upper to cover the rectangle; a null rectangle is ignored. The first
	 * rectangle seeds both corners as copies, so later widening never changes the points built
	 * here.
	 */
	private void calculateLowerAndUppderPoints(Rectangle2D alpha) {
		if (alpha == null) {
			return;
		}
		
		Point3f min = new Point3f((float) alpha.getX(), (float) alpha.getY(), 0);
		// The flat rectangle spans z from 0 to 1: x 2, y 3, width 4, height 5 give min (2,3,0) and
		// max (6,8,1).
		Point3f max = new Point3f(min.x + (float) alpha.getWidth(), min.y + (float) alpha.getHeight(), 1);
		
		if (lower == null) {
			lower = new Point3f(min);
		} else {
			if (lower.x > min.x) {
				lower.x = min.x;
			}
			
			if (lower.y > min.y) {
				lower.y = min.y;
			}
			
			if (lower.z > min.z) {
				lower.z = min.z;
			}
		}
		
		if (upper == null) {
			upper = new Point3f(max);
		} else {
			if (upper.x < max.x) {
				upper.x = max.x;
			}
			
			if (upper.y < max.y) {
				upper.y = max.y;
			}
			
			if (upper.z < max.z) {
				upper.z = max.z;
			}
		}
	}

	public boolean contributeToAutofloorBounds() {
		return false;
	}

	/**
	 * Sizes are the extents of the bounds from calculateLocalSpace; because of the fixed z range,
	 * a single rectangle gives a Z dimension of 1. Without bounds, the current dimensions are left
	 * as they are.
	 */
	protected void calculateDimensions() {
		if (upper == null || lower == null) {
			return;
		}
		
		setXDimension(upper.x - lower.x);
		setYDimension(upper.y - lower.y);
		setZDimension(upper.z - lower.z);
	}

	/**
	 * The center is the lower corner plus half of each dimension; lower (2,3,0) with dimensions 4,
	 * 5 and 1 gives (4, 5.5, 0.5). This relies on calculateDimensions having run for the same
	 * bounds.
	 */
	protected void calculateGeometricCenter() {
		if (upper != null && lower != null) {
			float x = lower.x + getXDimension() * 0.5f;
			float y = lower.y + getYDimension() * 0.5f;
			float z = lower.z + getZDimension() * 0.5f;
			setGeometricCenterPointLocal(new Point3f(x, y, z));
		} else {
			super.calculateGeometricCenter();
		}
	}

	/**
	 * Asks each reference to draw its CAD geometry on behalf of this parent into the container,
	 * passing Integer.MAX_VALUE as the quality argument and the solution's settings, so a solution
	 * must be attached.
	 */
	public void drawCADForProxyEntity(IceCadNodeContainer container, IceCadCompositeBlock exportBlockCad) {
		Iterator<EntityObject> iter = references.iterator();
		
		while (iter.hasNext()) {
			iter.next().drawIceCadForProxyEntityDotNet(container, this, exportBlockCad, Integer.MAX_VALUE, getSolution().getSolutionSetting());
		}
	}

	/**
	 * Same per-reference drawing, but for the given proxy into the export block; a solution must
	 * also be attached.
	 */
	public void drawCADForProxyEntity(int fileType, EntityProxy proxy, ICadBlockNode exportBlockCad) {
		Iterator<EntityObject> iter = references.iterator();
		
		while (iter.hasNext()) {
			iter.next().drawCadForProxyEntity(proxy, exportBlockCad, Integer.MAX_VALUE, getSolution().getSolutionSetting());
		}
	}

	/**
	 * Forwards the 2D draw of each reference into the given root with the caller's settings.
	 */
	public void draw2DForProxyEntity(int quality, Ice2DContainer rootNode, SolutionSetting config) {
		Iterator<EntityObject> iter = references.iterator();
		
		while (iter.hasNext()) {
			iter.next().draw2DForProxyEntity(quality, rootNode, config);
		}
	}

	/**
	 * Sets the same modified flag on the children, so their state follows the parent's.
	 */
	public void setModified(boolean mustModify) {
		super.setModified(mustModify);
		
		this.setChildrenModified(mustModify);
	}
	
	/**
	 * For each reference, builds a geometry group and an LOD group, each under its own
	 * TransformGroup, and gathers them into two groups. The switch then receives the geometry
	 * group, the LOD group and an empty group, appended in that order.
	 */
	public void draw3DForProxyEntity(Switch entityGroup, int quality) {
		synchronized (LOCK) {
			Group all = new Group();
			Group lods = new Group();
			
			Iterator<EntityObject> iter = references.iterator();
			EntityObject reference;
			
			while (iter.hasNext()) {
				Group newGroup;
				Group newLODs;
				reference = iter.next();
				
				Pair<Group,Group> pair;
				
				String key = Integer.toString(reference.hashCode());
				pair = proxy3DCache.get(key);
				
				// See if we're supposed to update it.
				if (pair != null && updateMap.get(key) == null) {
					pair = null;
					proxy3DCache.remove(key);
					
					updateMap.put(reference.hashCode(), reference);
				}
							
				// TODO Take into account quality
				if (pair == null) {
					// Create the new group.
					newGroup = new Group();
					// Draws the reference at Integer.MAX_VALUE quality, applies LODs with 0, and
					// builds auto-LODs with 80 before caching both groups.
					reference.draw3DForProxyEntity(newGroup, Integer.MAX_VALUE);
					
					Utility3D.traverseApplyLODs(newGroup, 0f);
					
					newLODs = ImagePool.getAutoLods(newGroup, 80f, new Matrix4f(), true);
					
					// Cache the new group and its LODs.
					proxy3DCache.put(key, new Pair<Group, Group>(newGroup, newLODs));
				} else {
					// Cache hit: share-clones the cached groups rather than drawing again.
					newGroup = Utility3D.shareCloneForProxy(pair.first);
					newLODs = Utility3D.shareCloneForProxy(pair.second);
				}
				
				TransformGroup tg = new TransformGroup();
				Transform3D transform = tg.getTransform();
				
				Point3f basePoint = getBasePointWorldSpace();
				Point3f refPoint = reference.getBasePointWorldSpace();
				// The reference point cancels out of the translation. With base (1,2,3) and
				// reference (5,6,7), the offset is (4,4,4) and the translation is (-1,-3,2), which
				// is (-base.x, -base.z, base.y).
				Point3f refOffset = new Point3f(refPoint.x - basePoint.x, refPoint.y - basePoint.y, refPoint.z - basePoint.z);
				
				// The 3D scene swaps the y and z axes, so the translation is adjusted accordingly.
				transform.setTranslation(- refPoint.x + refOffset.x, - refPoint.z + refOffset.z, refPoint.y - refOffset.y);
				
				tg.addChild(newGroup);
				
				TransformGroup tgLOD = new TransformGroup(transform);
				tgLOD.addChild(newLODs);
				
				// Add the new group to the entity Group.
				all.addChild(tg);
				lods.addChild(tgLOD);
			}
			
			entityGroup.addChild(all);
			entityGroup.addChild(lods);
			entityGroup.addChild(new Group());
		}
	}

	/**
	 * Children are drawn on every call. The selection box is rebuilt only when this quality is
	 * dirty, and the dirty flag for that quality is then cleared.
	 */
	public void draw2D(int quality, Ice2DContainer containerGroup, SolutionSetting configurationGroup) {
		drawChildren2D(quality, containerGroup, configurationGroup);
		
		if (isDirty(quality)) {
			drawEntitiesSelectionBox(quality, containerGroup, configurationGroup);
			setNotDirty(quality);
		}
	}

	/**
	 * Drops the box reference, so the next dirty draw2D creates a fresh one.
	 */
	public void destroy2D() {
		super.destroy2D();
		selectionBox = null;
	}

	/**
	 * Stops listening to the solution's selection events before the superclass cut.
	 */
	public void cutFromTree() {
		Solution solution = getSolution();
		
		if (solution != null) {
			solution.removeSelectionListener(this);
		}
		
		super.cutFromTree();
	}

	/**
	 * Also removes the box from its 2D parent; the field is kept, so a later
	 * drawEntitiesSelectionBox adds the same box back.
	 */
	public void cutFromTree2D() {
		super.cutFromTree2D();
		
		if (selectionBox != null) {
			selectionBox.removeFromParent();
		}
	}

	/**
	 * The box is a rectangle at the origin sized by the X and Y dimensions. It is created once and
	 * then reused by swapping its shape; its pseudo translation and rotation are reset with null,
	 * and it is added to the root only if it is not already there.
	 */
	protected void drawEntitiesSelectionBox(int quality, Ice2DContainer rootNode, SolutionSetting config) {
		Point3f center = getGeometricCenterPointLocal();
		
		if (center == null) {
			center = new Point3f();
		}
		
		Rectangle2D.Float shape = new Rectangle2D.Float(0, 0, getXDimension(), getYDimension());
		
		if (selectionBox == null) {
			selectionBox = new Ice2DLightEntityProxySelectionNode(this.getLayerName(), this, shape);
			selectionBox.setSelectable(true);
			selectionBox.setColor(Color.BLUE);
		} else {
			selectionBox.setShape(shape);
		}
		
		selectionBox.pseudoTranslate(null);
		selectionBox.pseudoRotate(null);
		
		// Put the selection box in the container.
		if (!rootNode.containsNode(selectionBox)) {
			rootNode.add(selectionBox);
		}
	}

	/**
	 * A 2D drag selects every reference and marks the action as MOVE, so the next addToCutSolution
	 * moves or clones this parent.
	 */
	public void handle2DDragStart() {
		super.handle2DDragStart();
		
		setEntitiesWithinProxyParentSelected();
		setAction(MOVE);
	}

	/**
	 * Same preparation as a drag start: selects the references and sets MOVE.
	 */
	public void handleMoveAction() {
		super.handleMoveAction();
		
		setEntitiesWithinProxyParentSelected();
		setAction(MOVE);
	}
	
	/**
	 * Marks each reference selected; only GeneralSnapSet references are also added to the
	 * solution's selected list. A solution must be attached.
	 */
	public void setEntitiesWithinProxyParentSelected() {
		Iterator<EntityObject> iter = references.iterator();
		EntityObject entity;
		Solution solution = getSolution();
		
		while (iter.hasNext()) {
			entity = iter.next();
			
			entity.setSelected(true);

			if (entity instanceof GeneralSnapSet) {
				solution.addSelectedEntity(entity);
			}
		} 
	}

	public boolean canBeRotated() {
		return false;
	}

	/**
	 * Rotates each unselected reference about the point, skipping the selected ones, then rotates
	 * this parent through the superclass.
	 */
	public void changeRotation(float angle, Point3f toRotateAbout) {
		Iterator<EntityObject> iter = references.iterator();
		EntityObject reference;
		
		while (iter.hasNext()) {
			reference = iter.next();
			
			if (reference.isSelected()) {
				continue;
			}
			
			reference.changeRotation(angle, toRotateAbout);
		}
		
		super.changeRotation(angle, toRotateAbout);
	}

	/**
	 * Moves the selection box before the superclass moves the other 2D nodes; the box must already
	 * have been drawn.
	 */
	public void setPseudoTranslateVectorOn2DNodes(Vector3f translateVector) {
		selectionBox.pseudoTranslate(translateVector);
		
		super.setPseudoTranslateVectorOn2DNodes(translateVector);
	}

	/**
	 * Same rule for rotation: the box must already exist.
	 */
	public void setPseudoRotateVectorOn2DNodes(Vector3f rotateVector) {
		selectionBox.pseudoRotate(rotateVector);
		
		super.setPseudoRotateVectorOn2DNodes(rotateVector);
	}

	/**
	 * Applies the matrix first, then the movement vector.
	 */
	public void applyPseudoMatrices(Matrix4f matrix, Vector3f movement) {
		setPseudoTranslateMatrixOn2DNodes(matrix);
		setPseudoTranslateVectorOn2DNodes(movement);
	}

	/**
	 * Dispatches on the pending action and resets it to NON_ACTION afterwards, so each pre*Command
	 * or drag applies to one transfer only. With no action set, the superclass behaviour applies.
	 * For example, after preCopyCommand the next call adds a new proxy and copies instead of
	 * moving.
	 */
	public void addToCutSolution(Vector delta, Vector offSetInParentSolution, Solution newSolution, boolean moveEntity) {
		if (getAction() == MOVE) {
			handleMoveAction(delta, offSetInParentSolution, newSolution, moveEntity);
			
			// Put us back in a non-action state.
			setAction(NON_ACTION);
		} else if (getAction() == COPY) {
			handleCopyAction(delta, offSetInParentSolution, newSolution, moveEntity);
			
			// Put us back in a non-action state.
			setAction(NON_ACTION);
		} else if (getAction() == CUT) {
			handleCutAction(delta, offSetInParentSolution, newSolution, moveEntity);
			
			// Put us back in a non-action state.
			setAction(NON_ACTION);
		} else if (getAction() == CREATE_TYPICAL) {
			handleCreateTypicalAction(delta, offSetInParentSolution, newSolution, moveEntity);
			
			// Put us back in a non-action state.
			setAction(NON_ACTION);
		} else {
			super.addToCutSolution(delta, offSetInParentSolution, newSolution, moveEntity);
		}
	}

	/**
	 * When moveEntity is true, this parent itself leaves its tree and goes into the new solution;
	 * otherwise a clone goes in and the original stays.
	 */
	private void handleMoveAction(Vector delta, Vector offSetInParentSolution, Solution newSolution, boolean moveEntity) {
		EntityObject entity;
		
		if (moveEntity) {
			this.cutFromTree();
			entity = this;
		} else {
			entity = (EntityObject) clone();
		}
		
		newSolution.addToTree(entity);
	}

	/**
	 * Adds a new EntityProxy of this parent at this parent's world base point, with rotations
	 * converted for the new solution. Each selected direct child is then cloned and placed the
	 * same way, so unselected children are not copied.
	 */
	private void handleCopyAction(Vector delta, Vector offSetInParentSolution, Solution newSolution, boolean moveEntity) {
		EntityProxy proxy;
		Iterator<?> childIter;
		EntityObject entity;
		Point3f basePoint;
		TransformableEntity child;
		Vector3f rotation;
		
		proxy = new EntityProxy(this);
		basePoint = new Point3f(getBasePointWorldSpace());
		rotation = MathUtilities.convertRotations(this, newSolution);
		
		proxy.setBasePoint(basePoint);
		proxy.setRotationVector(rotation);
		
		newSolution.addEntity(proxy, false);
		
		// Put clones of the selected children into the new solution.
		childIter = this.getChildren();
		
		while (childIter.hasNext()) {
			entity = (EntityObject) childIter.next();
			
			if (entity.isSelected()) {
				basePoint = new Point3f(entity.getBasePointWorldSpace());
				rotation = MathUtilities.convertRotations(entity, newSolution);
				
				child = (TransformableEntity) entity.clone();
				
				child.setBasePoint(basePoint);
				child.setRotationVector(rotation);
				
				newSolution.addEntity(child, false);
			}
		}
	}

	/**
	 * Moves this parent itself into the new solution, then destroys its unselected EntityProxy
	 * children, leaving only the selected proxies. Removals are collected first, so the children
	 * are not changed while they are being iterated.
	 */
	private void handleCutAction(Vector delta, Vector offSetInParentSolution, Solution newSolution, boolean moveEntity) {
		this.cutFromTree();
		
		// Now, please go into this EntityProxyParent and leave only the entities that are selected and remove all that aren't selected.
		newSolution.addToTree(this);
		
		List<EntityProxy> childrenToRemove = new ArrayList<EntityProxy>();
		Iterator<EntityProxy> iter = this.getChildrenByClass(EntityProxy.class, false).iterator();
		EntityProxy alpha;
		
		while (iter.hasNext()) {
			alpha = iter.next();
			
			if (!alpha.isSelected()) {
				childrenToRemove.add(alpha);
			}
		}
		
		Iterator<EntityProxy> removals = childrenToRemove.iterator();
		
		while (removals.hasNext()) {
			alpha = removals.next();
			
			alpha.destroy();
		}
	}

	/**
	 * Applies the same pruning as a cut, but to a clone, so the original parent and all of its
	 * proxies stay; the clone is pruned by the isSelected state of its own proxies and then added.
	 */
	private void handleCreateTypicalAction(Vector delta, Vector offSetInParentSolution, Solution newSolution, boolean moveEntity) {
		EntityObject clone = (EntityObject) this.clone();
		
		// Here clone the object and destroy all the non-selected children.
		// Then add the new Object to the new Solution.
		List<EntityProxy> childrenToRemove = new ArrayList<EntityProxy>();
		Iterator<EntityProxy> iter = clone.getChildrenByClass(EntityProxy.class, false).iterator();
		EntityProxy alpha;
		
		while (iter.hasNext()) {
			alpha = iter.next();
			
			if (!alpha.isSelected()) {
				childrenToRemove.add(alpha);
			}
		}
		
		Iterator<EntityProxy> removals = childrenToRemove.iterator();
		
		while (removals.hasNext()) {
			alpha = removals.next();
			
			alpha.destroy();
		}
		
		newSolution.addToTree(clone);
	}

	public String getDefaultLayerName() {
		return "Referenced Copies";
	}

	public String getDescription() {
		return "Parent Reference Copy";
	}
	
	public Ice2DLightEntityProxySelectionNode getSelectionBox() {
		return selectionBox;
	}

	public HashSet<EntityObject> getReferences() {
		return references;
	}
	
	public Set<SnappableILine> getSnappableILines() {
		return iLines;
	}
	
	/**
	 * An explicit ID takes precedence; otherwise the entity's own key is returned, so parents
	 * without a set ID compare by that key.
	 */
	public String getProxyParentID() {
		if (proxyParentID != null) {
			return proxyParentID;
		}
		
		return getHashCodeAndTimeStampForProxyEntities();
	}
	
	public void setProxyParentID(String anID) {
		proxyParentID = anID;
	}
	
	public int getAction() {
		return action;
	}
	
	/**
	 * Accepts any int, but only the constants above are dispatched on; other values fall through
	 * to the superclass in addToCutSolution.
	 */
	public void setAction(int action) {
		this.action = action;
	}
}
