/*
 * A cable that joins electrical path tracing by deferring its shooter, target and slab-or-deck
 * answers to its nearest ElectricalPathableEntity parent. With no such parent it answers false,
 * false and slab. It owns its own electrical node and an optional 2D circuit-load text node, which
 * is detached when the cable leaves the 2D tree. Its distribution-warning, hard-wire, cable-node
 * and home-run checks all answer false or null.
 */
package net.dalmedex.catalogs.cableSystem;

import java.util.HashSet;

import net.lanmerex.icebox.canvas2d.Ice2DMultipleTextNode;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeObject;
import net.dalmedex.catalogs.cableSystem.circuiting.connectionobjects.CableNode;
import net.dalmedex.catalogs.cableSystem.circuiting.nodes.ElectricalCableNode;
import net.dalmedex.catalogs.cableSystem.circuiting.nodes.ElectricalNode;
import net.dalmedex.catalogs.cableSystem.utils.ElectricalPathableEntity;

public class ElectricalCable extends Cable implements ElectricalPathableEntity {
	/**
	 * Constructor.
	 * 
	 * @param id unique entity id
	 * @param type type object backing this entity
	 * @param option option object backing this entity
	 */

	public ElectricalCable(String id,TypeObject type,OptionObject option) {
		super(id,type,option);
	}

	/**
	 * Returns a clone of this cable.
	 * 
	 * @return object clone
	 */
	public Object clone() {
		return buildClone(new ElectricalCable(getId(),currentType,currentOption));
	}

	public EntityObject frameClone(EntityObject frameObject) {
		return buildFrameClone(
			new ElectricalCable(getId(),getCurrentType(),getCurrentOption()),frameObject);
	}

	public void cutFromTree2D() {
		super.cutFromTree2D();
		// Detaches the circuit-load text node and clears the reference, so a repeated cut does
		// nothing more.
		if (circuitLoadNode!=null) {
			circuitLoadNode.removeFromParent();
			circuitLoadNode=null;
		}
	}

	public String getPropertyEditorCategoryDefault() {
		return "Electrical Cable Properties";
	}

	// Electrical Relation Methods

	public boolean isShooter() {
		boolean isShooter=false;
		ElectricalPathableEntity myParent=getParent(ElectricalPathableEntity.class);
		// Under a DeviceBox this is true; under a DistributionDevice it is false.
		if (myParent!=null) isShooter=myParent.isShooter();
		return isShooter;
	};

	public boolean isTarget(HashSet<ElectricalPathableEntity> trail) {
		boolean isTarget=false;
		ElectricalPathableEntity myParent=getParent(ElectricalPathableEntity.class);
		// The trail is passed through unchanged, so the parent alone decides.
		if (myParent!=null) isTarget=myParent.isTarget(trail);
		return isTarget;
	};

	public boolean isFullyConnected() {
		return true;
	}

	public boolean isConnected() {
		// Connected as soon as any ElectricalCableConnection child exists.
		return (getChildByClass(ElectricalCableConnection.class)!=null);
	}

	public boolean wireToSlab() {
		boolean wireToSlab=true;
		ElectricalPathableEntity myParent=getParent(ElectricalPathableEntity.class);
		// For example, under a DeviceBox whose world base point has z above 0, this returns false
		// and the cable wires to the deck.
		if (myParent!=null) wireToSlab=myParent.wireToSlab();
		return wireToSlab;
	}

	public boolean wireToDeck() {
		return !wireToSlab();
	}

	protected ElectricalNode createElectricalNode() {
		return new ElectricalCableNode(this);
	}
	/**
	 * Built once per instance by createElectricalNode().
	 */
	protected ElectricalNode node=createElectricalNode();
	public ElectricalNode getElectricalNode() {
		return node;
	}

	public boolean checkWarningForDistributionDevice() {
		return false;
	}

	public boolean checkIsHardWire() {
		return false;
	}

	public boolean checkForCableNode() {
		return false;
	}

	public CableNode getCableNode() {
		return null;
	}

	public boolean isHomeRun() {
		return false;
	}

	private Ice2DMultipleTextNode circuitLoadNode;
}
