/*
 * Checked exception for entity merges that can carry the list of entities involved.
 */
package net.dalmedex.icebox.exceptions;

import java.util.LinkedList;

import net.lanmerex.icelib.main.EntityObject;

public class EntityMergeException extends Exception {
	
	private LinkedList<? extends EntityObject> entities;
	
	public EntityMergeException() {
		super();
	}
	
	public EntityMergeException(final String message) {
		super(message);
	}
	
	public EntityMergeException(final Throwable cause) {
		super(cause);
	}
	
	public EntityMergeException(final String message, final Throwable cause) {
		super(message, cause);
	}
	
	/**
	 * Creates the list lazily, so callers always get a list, which is empty if none was set.
	 */
	public LinkedList<? extends EntityObject> getEntities() {
		if (entities == null) {
			entities = new LinkedList<>();
		}
		return entities;
	}
	
	/**
	 * A null argument is stored as a new empty list.
	 */
	public void setEntities(LinkedList<? extends EntityObject> entities) {
		if (entities == null) {
			entities = new LinkedList<>();
		}
		this.entities = entities;
	}
}
