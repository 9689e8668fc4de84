/*
 * A power-source electrical entity that is a target for path tracing but never a shooter, and
 * always reports itself as connected. Solving asks the electrical node to check for a rebuild when
 * modified. It then solves through the inherited solve manager or, failing that, a private one
 * whose queued entities it drains itself. mustShowWarning compares a wire configuration attribute
 * across flagged child cables, and handleWarnings registers a required warning. Connection
 * pointers are cloned with the device and saved and loaded after the superclass fields.
 */
package net.dalmedex.catalogs.cableSystem;

import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.warnings.WarningReason4009;
import net.lanmerex.utilities.Moveable3D;
import net.lanmerex.utilities.PersistentFileManager;
import net.lanmerex.xmlFiles.XMLWriter;
import net.dalmedex.catalogs.cableSystem.circuiting.connectionobjects.ConnectionHost;
import net.dalmedex.catalogs.cableSystem.circuiting.connectionobjects.persistence.ConnectionPointerManager;
import net.dalmedex.catalogs.cableSystem.circuiting.nodes.DistributionDeviceNode;
import net.dalmedex.catalogs.cableSystem.circuiting.nodes.ElectricalNode;
import net.dalmedex.catalogs.cableSystem.utils.CableReplacer;
import net.dalmedex.catalogs.cableSystem.utils.ElectricalPathableEntity;
import net.dalmedex.icebox.utilities.Node;
import net.dalmedex.icecore.basemodule.baseclasses.TransformableTriggerUser;
import net.dalmedex.icecore.basemodule.triggersystem.EntitySolveManager;
import net.dalmedex.icecore.basemodule.triggersystem.TriggerManager;

/**
 * This class represents Distribution Devices.
 */

public class DistributionDevice extends TransformableTriggerUser implements Moveable3D,ElectricalPathableEntity,ConnectionHost {
	/**
	 * Private managers returned by the getters below only when the superclass supplies none, so
	 * those getters never return null.
	 */
	private TriggerManager notUnderSnapSetTriggerManager=new TriggerManager();
	private EntitySolveManager notUnderSnapSetSolveManager=new EntitySolveManager();

	/**
	 * Constructor.
	 * 
	 * @param id unique entity id
	 * @param type type object backing this entity
	 * @param option option object backing this entity
	 */
	public DistributionDevice(String id,TypeObject type,OptionObject option) {
		super(id,type,option);
	}

	/**
	 * Returns a clone of this distribution device.
	 * 
	 * @return object clone
	 */
	public Object clone() {
		// Builds a new device with the same id, type and option, then lets buildClone add
		// inherited state and the pointer manager.
		return buildClone(new DistributionDevice(getId(),currentType,currentOption));
	}

	public EntityObject frameClone(EntityObject frameObject) {
		return buildFrameClone(
			new DistributionDevice(getId(),getCurrentType(),getCurrentOption()),frameObject);
	}

	/**
	 * Copies inherited state, then gives the clone the result of pointerManager.clone().
	 */
	public DistributionDevice buildClone(DistributionDevice device) {
		super.buildClone(device);
		device.pointerManager=pointerManager.clone();
		return device;
	}

	/* See EntityObject. */
	protected void calculateNamedPoints() {
		super.calculateNamedPoints();
	}

	/* See EntityObject. */
	protected void calculateNamedRotations() {
		super.calculateNamedRotations();
		// Adds a named rotation "ASE_ROT" of 90 degrees about both Y and Z.
		addNamedRotation("ASE_ROT",new Vector3f(
			0,(float)Math.toRadians(90),(float)Math.toRadians(90)));
	}

	/**
	 * See EntityObject.
	 * 
	 * @return add shadow flag
	 */
	public boolean isAuto3DShadow() {
		return IceBoxApp.CABLE_SYSTEM_AUTO_SHADOW;
	}

	public TriggerManager getTriggerManager() {
		TriggerManager manager=super.getTriggerManager();
		if (manager==null) manager=notUnderSnapSetTriggerManager;
		return manager;
	}

	public EntitySolveManager getSolveManager() {
		EntitySolveManager manager=super.getSolveManager();
		if (manager==null) manager=notUnderSnapSetSolveManager;
		return manager;
	}

	public void solve() {
		// The node rebuild check runs before super.solve(), and only when modified.
		if (isModified()) node.checkNeedsRebuild();
		super.solve();
		// Identity check: the device drains queued entities itself only when its private solve
		// manager is the active one.
		if (notUnderSnapSetSolveManager==getSolveManager()) notUnderSnapSetSolveManager.solveOutstandingEntities(this);
	}

	public void cutFromTree() {
		// The electrical node checks for a rebuild after the device has left the tree.
		super.cutFromTree();
		node.checkNeedsRebuild();
	}

	public String getPropertyEditorCategoryDefault() {
		return "Distribution Device Properties";
	}

	// Electrical Relation Methods

	public boolean isShooter() {
		return false;
	};

	/**
	 * A target for every trail, while isShooter() always answers false.
	 */
	public boolean isTarget(HashSet<ElectricalPathableEntity> trail) {
		return true;
	};

	public boolean isFullyConnected() {
		return true;
	}

	public boolean isConnected() {
		return true;
	}

	/*
	 * Wires to the deck when the base point in world space lies above z=0, otherwise to the slab.
	 */
	public boolean wireToSlab() {
		// A null base point keeps the default of slab.
		boolean wireToSlab=true;
		Point3f basePointWorldSpace=getBasePointWorldSpace();
		if (basePointWorldSpace!=null) {
			if (basePointWorldSpace.z>0) {
				wireToSlab=false;
			}
		}
		return wireToSlab;
	}

	public boolean wireToDeck() {
		return !wireToSlab();
	}

	public boolean isPowerSource() {
		return true;
	}

	public boolean mustShowWarning() {
		String configSetting=null;
		Collection<ElectricalCable> wires=getChildrenByClass(ElectricalCable.class,true);
		for (Iterator<ElectricalCable> wireIterator=wires.iterator();wireIterator.hasNext();) {
			ElectricalCable c=wireIterator.next();
			// Only cables whose checkWarningForDistributionDevice() is true are compared.
			// ElectricalCable itself returns false, so only cables whose class overrides it take
			// part.
			if (c.checkWarningForDistributionDevice()) {
				String op=(c.getCurrentOption().getAttributeValueAsString("WireConfigAttribute"));
				// Flagged cables without the attribute are skipped rather than counted as a
				// distinct value.
				if (op==null) continue;
				// The first non-null value becomes the reference, and the first later value that
				// differs returns true at once. Values "A", "A", "B" return true at the third
				// cable; all-equal values, or fewer than two values, give false.
				if (configSetting==null) {
					configSetting=op;
				} else {
					if (!(configSetting.equals(op))) {
						return true;
					}
				}
			}
		}
		return false;
	}

	public void handleWarnings() {
		super.handleWarnings();
		// Superclass warning handling runs first, then WarningReason4009 adds its required warning
		// for this device.
		WarningReason4009.addRequiredWarning(this);
	}

	public boolean isElectricalComponent() {
		return true;
	}

	protected ElectricalNode createElectricalNode() {
		return new DistributionDeviceNode(this);
	}
	/**
	 * Built once per instance by createElectricalNode(); solve() and cutFromTree() ask it to check
	 * for a rebuild.
	 */
	protected ElectricalNode node=createElectricalNode();
	public ElectricalNode getElectricalNode() {
		return node;
	}

	// ConnectionHost implementation

	private ConnectionPointerManager pointerManager=new ConnectionPointerManager();

	public ConnectionPointerManager getConnectionPointerManager() {
		return pointerManager;
	}

	public Matrix4f getConnectionSpaceMatrix() {
		// Connection coordinates use the entity's world-space matrix.
		return getEntWorldSpaceMatrix();
	}

	// END ConnectionHost implementation

	protected void writeXMLFields(XMLWriter writer,PersistentFileManager.FileWriter metaData) throws IOException {
		super.writeXMLFields(writer,metaData);
		// Only the pointer manager is written after the superclass fields, matching what
		// setFieldInfoFromXML reads back.
		pointerManager.writeXMLFields(writer);
	}

	protected void setFieldInfoFromXML(Node node,DefaultMutableTreeNode xmlNode,PersistentFileManager.FileReader reader) {
		super.setFieldInfoFromXML(node,xmlNode,reader);
		pointerManager.setFieldInfoFromXML(node);
	}

	public boolean allowsReplacement() {
		return true;
	}

	public boolean replaceWith(TransformableEntity entity) {
		// The superclass replacement runs only if CableReplacer succeeds; otherwise false is
		// returned.
		boolean handled=new CableReplacer(this,entity).handleCableReplacement();
		if (handled) handled=super.replaceWith(entity);
		return handled;
	}

	protected void rebuildMyFields() {
		super.rebuildMyFields();
		// After the rebuild, pointers to entities no longer connected in the current solution are
		// unregistered.
		pointerManager.unregisterDisconnectedEntities(getSolution());
	}

	public String getTitleForConnectionEditor() {
		return null;
	}
}
