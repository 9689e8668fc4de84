/*
 * A splitter passes connection work on to its children. Both methods get the entity's
 * ModularConnectionPathable children and forward the same call to each child that has a connection
 * entity. Tree building and rebuild notices therefore fan out through the splitter.
 */
package net.dalmedex.catalogs.cableSystem.circuiting.connectionentities;

import java.util.Collection;

import net.lanmerex.icelib.main.TransformableEntity;
import net.dalmedex.catalogs.cableSystem.circuiting.connectionobjects.Connection;
import net.dalmedex.catalogs.cableSystem.circuiting.connectionobjects.ModularConnectionPathable;
import net.dalmedex.catalogs.cableSystem.circuiting.connectionobjects.NonEditableConnectionEntity;

public class SplitterConnectionEntity extends ConnectionEntity implements NonEditableConnectionEntity {


	public SplitterConnectionEntity(TransformableEntity pathableChild) {
		super(pathableChild);
	}

	@Override
	public void buildConnectionTree(Connection connection) {
		// The splitter adds nothing to the connection itself. Each child's entity builds into the
		// same Connection object.
		Collection<ModularConnectionPathable> modularPathables = entity
				.getChildrenByClass(ModularConnectionPathable.class, false,
						true);
		for (ModularConnectionPathable pathable : modularPathables) {
			
			NonEditableConnectionEntity connectionEntity = pathable
					.getConnectionEntity();
			// Children without a connection entity are skipped.
			if (connectionEntity != null) {
				connectionEntity.buildConnectionTree(connection);
			}
		}
	}

	/**
	 * Forwards the rebuild notice to each child's entity in the same way that tree building is
	 * forwarded.
	 */
	@Override
	public void notifyNeedsRebuild() {
		Collection<ModularConnectionPathable> modularPathables = entity
				.getChildrenByClass(ModularConnectionPathable.class, false,
						true);
		for (ModularConnectionPathable pathable : modularPathables) {
			NonEditableConnectionEntity connectionEntity = pathable
					.getConnectionEntity();
			if (connectionEntity != null) {
				connectionEntity.notifyNeedsRebuild();
			}
		}
		
	}

	
}
