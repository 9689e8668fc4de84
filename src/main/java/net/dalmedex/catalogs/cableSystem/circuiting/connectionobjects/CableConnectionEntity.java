/*
 * Abstract base for connection entities built on an ElectricalCableConnection; it hands the cable
 * to ConnectionEntity, keeps a typed reference, and makes subclasses attach themselves under a
 * parent Connection.
 */
package net.dalmedex.catalogs.cableSystem.circuiting.connectionobjects;

import net.dalmedex.catalogs.cableSystem.ElectricalCableConnection;
import net.dalmedex.catalogs.cableSystem.circuiting.connectionentities.ConnectionEntity;

public abstract class CableConnectionEntity extends ConnectionEntity {
	protected ElectricalCableConnection entity;

	public CableConnectionEntity(ElectricalCableConnection entity) {
		super(entity);
		this.entity = entity;
	}
	
	protected abstract void completeConnectionTree(Connection parent);

}
