/*
 * Base for objects that wrap an entity, which subclasses work on through the entity field.
 */
package net.dalmedex.catalogs.cableSystem.circuiting.connectionentities;

import net.lanmerex.icelib.main.TransformableEntity;

public abstract class ConnectionEntity {

	protected TransformableEntity entity;

	public ConnectionEntity(TransformableEntity pathableChild) {
		this.entity = pathableChild;
	}

}
