/*
 * Non-editable connection entity that passes connection-tree building and rebuild notices along a
 * chain of neighbouring cable parts. buildConnectionTree finds the connection with the parent's
 * type and index in its own cable node's group, attaches it under the parent and hands it to the
 * entity at the cable's other end. That entity's completeConnectionTree finds an adjacent pathable
 * object and continues the build from that object's connection entity. notifyConnectionsAdded uses
 * the same neighbour lookup to ask the next entity to rebuild.
 */
package net.dalmedex.catalogs.cableSystem.circuiting.connectionobjects;

import java.util.Iterator;

import javax.swing.tree.TreeNode;

import net.lanmerex.icelib.main.EntityObject;
import net.dalmedex.catalogs.cableSystem.ElectricalCableConnection;

public class ModularConnectionEntity extends CableConnectionEntity implements NonEditableConnectionEntity {

	public ModularConnectionEntity(ElectricalCableConnection connection) {
		super(connection);
	}

	@Override
	public void buildConnectionTree(Connection parentConnection) {

		Connection connection = entity.getCableNode().getConnectionGroup().getConnection(parentConnection.getConnectionType(),
				parentConnection.getTypeIndex());

		// A connection that already has a parent is not attached again, so each connection joins
		// the tree at most once and the build stops there.
		if (connection != null && connection.getParent() == null) {
			parentConnection.addChild(connection);
			connection.setParent(parentConnection);

			CableConnectionEntity connectionEntity = entity.getOtherConnection(this);
			if (connectionEntity != null) {
				connectionEntity.completeConnectionTree(connection);
			}
		}
	}

	/**
	 * Checks the parent first, then children in order, skipping the entity's own connection;
	 * returns null when no pathable neighbour exists.
	 */
	private ModularConnectionPathable getPathable() {

		ModularConnectionPathable pathable = null;

		TreeNode parentNode = entity.getParent();
		if (parentNode instanceof ModularConnectionPathable && parentNode != entity.getConnection()) {
			pathable = (ModularConnectionPathable) parentNode;
		}

		if (pathable == null) {
			Iterator<EntityObject> childrenIterator = entity.getChildrenVector().iterator();
			while (childrenIterator.hasNext()) {
				EntityObject child = childrenIterator.next();
				if (child instanceof ModularConnectionPathable && child != entity.getConnection()) {
					pathable = (ModularConnectionPathable) child;
					break;
				}
			}
		}
		return pathable;
	}

	@Override
	protected void completeConnectionTree(Connection parentConnection) {

		ModularConnectionPathable pathable = getPathable();
		if (pathable != null) {
			NonEditableConnectionEntity connectionEntity = pathable.getConnectionEntity();
			if (connectionEntity != null) {
				connectionEntity.buildConnectionTree(parentConnection);
			}
		}
	}

	@Override
	public void notifyNeedsRebuild() {
		// Without a cable node there is no group to mark, so the notice is dropped.
		CableNode cableNode = entity.getCableNode();
		if (cableNode != null) {
			cableNode.getConnectionGroup().notifyNeedsRebuild();
		}
	}

	public void notifyConnectionsAdded() {
		ModularConnectionPathable pathable = getPathable();
		if (pathable != null) {
			NonEditableConnectionEntity connectionEntity = pathable.getConnectionEntity();
			if (connectionEntity != null) {
				connectionEntity.notifyNeedsRebuild();
			}
		}
	}
}
