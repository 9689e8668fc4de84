/*
 * A placeable electrical box that holds outlets, barrier children, cable connections and a ground
 * connection, and takes part in electrical path tracing as a shooter that is never a target.
 * solve() compares the current Outlet child count with the count from the last solve to force the
 * modified flag. When the box is modified, solve() asks its electrical node to check for a rebuild
 * and re-registers the ground connection pointer before the superclass solves. When no inherited
 * trigger or solve manager exists, the box uses its own private managers and then solves any
 * entities queued on that solve manager itself. Connection pointers and the ground connection are
 * cloned with the box, and they are written to and read from XML after the superclass fields in
 * the same order.
 */
package net.dalmedex.catalogs.cableSystem;

import java.awt.geom.Ellipse2D;
import java.io.IOException;
import java.util.ArrayList;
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
import net.lanmerex.utilities.Moveable3D;
import net.lanmerex.utilities.PersistentFileManager;
import net.lanmerex.xmlFiles.XMLWriter;
import net.dalmedex.catalogs.cableSystem.circuiting.connectionobjects.ConnectionHost;
import net.dalmedex.catalogs.cableSystem.circuiting.connectionobjects.GroundConnectionEntity;
import net.dalmedex.catalogs.cableSystem.circuiting.connectionobjects.persistence.ConnectionPointerManager;
import net.dalmedex.catalogs.cableSystem.circuiting.nodes.DeviceBoxNode;
import net.dalmedex.catalogs.cableSystem.circuiting.nodes.ElectricalNode;
import net.dalmedex.catalogs.cableSystem.utils.CableReplacer;
import net.dalmedex.catalogs.cableSystem.utils.ElectricalPathableEntity;
import net.dalmedex.icebox.utilities.Node;
import net.dalmedex.icecore.basemodule.baseclasses.TransformableTriggerUser;
import net.dalmedex.icecore.basemodule.triggersystem.EntitySolveManager;
import net.dalmedex.icecore.basemodule.triggersystem.TriggerManager;
import net.dalmedex.icecore.basemodule.util.ChildPool;

/**
 * This class represents Device Boxes.
 */

public class DeviceBox extends TransformableTriggerUser implements Moveable3D,ElectricalPathableEntity,ConnectionHost,WallBoxInterface{
	/**
	 * Outlet count seen at the last solve(); it starts at 0, so the first solve that finds any
	 * outlets marks the box modified.
	 */
	private int lastDeviceCount=0;
	/**
	 * Private managers owned by the box; the two getters below return them only when the
	 * superclass supplies none, so those getters never return null.
	 */
	private TriggerManager notUnderSnapSetTriggerManager=new TriggerManager();
	private EntitySolveManager notUnderSnapSetSolveManager=new EntitySolveManager();
	/**
	 * Ground connection bound to this box; buildClone replaces it on the clone with a copy bound
	 * to the clone.
	 */
	private GroundConnectionEntity connectionEntity=new GroundConnectionEntity(this);

	/**
	 * Constructor.
	 * 
	 * @param id unique entity id
	 * @param type type object backing this entity
	 * @param option option object backing this entity
	 */
	public DeviceBox(String id,TypeObject type,OptionObject option) {
		super(id,type,option);
	}

	/**
	 * Returns a clone of this device box.
	 * 
	 * @return object clone
	 */
	public Object clone() {
		// Builds a new box with the same id, type and option, then lets buildClone add the
		// inherited state, the pointer manager and the ground connection.
		return buildClone(new DeviceBox(getId(),currentType,currentOption));
	}

	public EntityObject frameClone(EntityObject frameObject) {
		return buildFrameClone(
			new DeviceBox(getId(),getCurrentType(),getCurrentOption()),frameObject);
	}

	/**
	 * Copies inherited state first, then gives the target the result of pointerManager.clone() and
	 * a ground connection cloned against the target box rather than this one.
	 */
	public DeviceBox buildClone(DeviceBox box) {
		super.buildClone(box);
		box.pointerManager=pointerManager.clone();
		box.connectionEntity=connectionEntity.clone(box);
		return box;
	}

	/**
	 * Method to return all cables connected to a device box.
	 * 
	 * @return a collection with cables connected to device box
	 */
	public Collection<Cable> getCables() {
		Collection<Cable> cables=new ArrayList<Cable>();
		// An ArrayList is filled with one entry per CableConnection child. A box with no
		// connections yields an empty list, and a cable reached through two connections appears
		// twice.
		for (Iterator<CableConnection> i=getChildrenByClass(CableConnection.class,false,true).iterator();i.hasNext();) {
			CableConnection connection=i.next();
			cables.add(connection.getCable());
		}
		return cables;
	}

	/* See EntityObject. */
	protected void calculateNamedPoints() {
		super.calculateNamedPoints();
	}

	/* See EntityObject. */
	protected void calculateNamedRotations() {
		super.calculateNamedRotations();
		// Adds a named rotation "ASE_ROT" of 90 degrees about both Y and Z, on top of the
		// inherited rotations.
		addNamedRotation("ASE_ROT",new Vector3f(
			0,(float)Math.toRadians(90),(float)Math.toRadians(90)));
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

	/**
	 * See EntityObject.
	 * 
	 * @return add shadow flag
	 */
	public boolean isAuto3DShadow() {
		return IceBoxApp.CABLE_SYSTEM_AUTO_SHADOW;
	}

	public String getPropertyEditorCategoryDefault() {
		return "Device Box Properties";
	}

	public void solve() {
		// A change in count since the last solve, for example 2 outlets before and 3 now, sets
		// modified even when nothing else changed.
		int deviceCount=getChildrenByClass(Outlet.class,false,true).size();
		if (deviceCount!=lastDeviceCount) setModified(true);
		lastDeviceCount=deviceCount;
		// The node rebuild check and ground pointer registration run before super.solve().
		if (isModified()) {
			node.checkNeedsRebuild();
			connectionEntity.registerEntityPointer();
		}
		super.solve();
		// Identity check: only when the private fallback solve manager is in use does the box
		// drain its queued entities itself.
		if (notUnderSnapSetSolveManager==getSolveManager()) notUnderSnapSetSolveManager.solveOutstandingEntities(this);
	}

	public void cutFromTree() {
		// The ground connection group is told to rebuild before the box leaves the tree, and the
		// electrical node checks for a rebuild afterwards.
		connectionEntity.getConnectionGroup().notifyNeedsRebuild();
		super.cutFromTree();
		node.checkNeedsRebuild();
	}

	public void validateChildTypes() {
		super.validateChildTypes();
		// Barrier children are adjusted only after the superclass has validated child types.
		setBarrierIfRequired();
	}

	public void setModified(boolean modified) {
		super.setModified(modified);
	}

	private void setBarrierIfRequired() {

		// Unless the attribute reads true, existing barrier children are left untouched.
		if (!automateBarrierHandling()) return;

		// Pool over this box's Barrier children; next() is called only when requiresBarrier() is
		// true, and destroy() is called either way.
		ChildPool<Barrier> pool=new ChildPool<Barrier>(this,Barrier.class);
		if (requiresBarrier()) pool.next();
		pool.destroy();
	}

	public boolean automateBarrierHandling() {
		String value=getAttributeValueAsString("Automate_Barrier_Handling");
		// Match ignores case and surrounding whitespace, so " TRUE " counts; null or any other
		// text gives false.
		if (value!=null&&value.trim().toLowerCase().equals("true")) return true;
		return false;
	}

	public boolean requiresBarrier() {
		int maxOutlets=getMaxNumPowerReceptacles();
		int installedOutlets=getNumPowerReceptaclesPresent();

		// A barrier is needed only when at least one outlet is present, the maximum is nonzero and
		// the two differ. Max 2 with 1 outlet gives true, as does max 1 with 3. Max 2 with 2, max
		// 0, or 0 outlets give false.
		if (maxOutlets!=installedOutlets&&((installedOutlets>0)&&maxOutlets!=0)) return true;
		return false;
	}

	public int getMaxNumPowerReceptacles() {
		String receptacleString=getAttributeValueAsString("Max_Power_Receptacles_Allowed");
		int max=0;
		try {
			max=Integer.parseInt(receptacleString);
		} catch (NumberFormatException e) {
			// missing or non-numeric attribute counts as 0
		}
		return max;
	}

	public int getNumGangOpenings() {
		String gangOpenings=getAttributeValueAsString("Num_Gang_Openings");
		int num=0;
		try {
			num=Integer.parseInt(gangOpenings);
		} catch (NumberFormatException e) {
			// missing or non-numeric attribute counts as 0
		}
		return num;
	}

	public int getNumPowerReceptaclesPresent() {
		int outlets=0;
		// Counts Outlet instances among the entries returned by getChildrenVector().
		for (Iterator<EntityObject> i=getChildrenVector().iterator();i.hasNext();) {
			EntityObject obj=i.next();
			if (obj instanceof Outlet) outlets++;
		}
		return outlets;
	}

	// Electrical Relation Methods

	public boolean isShooter() { return true; };

	/**
	 * Never a target, whatever the trail, while isShooter() always answers true.
	 */
	public boolean isTarget(HashSet<ElectricalPathableEntity> trail) {
		return false;
	};

	public boolean isFullyConnected() {
		return true;
	}

	public boolean isConnected() {
		// Connected as soon as any ElectricalCableConnection child exists.
		return (getChildByClass(ElectricalCableConnection.class)!=null);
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

	public boolean isElectricalComponent() {
		return true;
	}

	protected ElectricalNode createElectricalNode() {
		return new DeviceBoxNode(this);
	}
	/**
	 * Built once per instance by createElectricalNode(); solve() and cutFromTree() ask it to check
	 * whether it needs a rebuild.
	 */
	protected ElectricalNode node=createElectricalNode();
	public ElectricalNode getElectricalNode() {
		return node;
	}

	public boolean shouldDrawHighlighter() {
		return true;
	}

	protected void calculateSelectionHighlighterShape() {
		// The ellipse is centred on the origin and padded by 25 in X and 15 in Y. A 100 by 50 box
		// gives an ellipse 125 by 65, spanning -62.5 to 62.5 and -32.5 to 32.5.
		float xdim=getXDimension()+25;
		float ydim=getYDimension()+15;
		primaryHighlighter=new Ellipse2D.Float(-xdim/2,-ydim/2,xdim,ydim);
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
		// The pointer manager is written before the ground connection, the same order in which
		// setFieldInfoFromXML reads them.
		pointerManager.writeXMLFields(writer);
		connectionEntity.writeXMLFields(writer);
	}

	protected void setFieldInfoFromXML(Node node,DefaultMutableTreeNode xmlNode,PersistentFileManager.FileReader reader) {
		super.setFieldInfoFromXML(node,xmlNode,reader);
		pointerManager.setFieldInfoFromXML(node);
		connectionEntity.setFieldInfoFromXML(node);
	}

	public boolean allowsReplacement() {
		return true;
	}

	public boolean replaceWith(TransformableEntity entity) {
		// CableReplacer handles the cables first. The superclass replacement runs only if that
		// succeeds; otherwise false is returned and the box stays.
		boolean handled=new CableReplacer(this,entity).handleCableReplacement();
		if (handled) handled=super.replaceWith(entity);
		return handled;
	}

	public void modifyCurrentOption() {
		super.modifyCurrentOption();
		// Ground connection groups are revalidated after every option change.
		connectionEntity.validateGroups();
	}

	protected void rebuildMyFields() {
		super.rebuildMyFields();
		// After the rebuild, pointers to entities that are no longer connected in the current
		// solution are unregistered.
		pointerManager.unregisterDisconnectedEntities(getSolution());
	}

	public String getTitleForConnectionEditor() {
		return null;
	}
}
