package net.lanmerex.icelib.undo.iceobjects;

import net.lanmerex.icelib.main.LightWeightTypeObject;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.undo.Turn;
import net.lanmerex.icelib.undo.TurnManager;
import net.lanmerex.icelib.undo.UndoLWType;
import net.lanmerex.icelib.undo.UndoManager;

/**
 * Tracks undo for the type an entity was created from. The type itself lives on the entity and is
 * written through setValue.
 */
public class LWTypeUndo
{
	
	private Turn lastSavedTurn = null;
	private TypeableEntity entity;
	
	public LWTypeUndo(TypeableEntity entity)
	{
		this.entity = entity;
	}
	
	
	/**
	 * Saves the old type for undo if it differs from the new type. 
	 * 
	 * @param oldType
	 * @param newType
	 */
	public void saveForUndo(LightWeightTypeObject oldType, LightWeightTypeObject newType)
	{
		if(UndoManager.isUndoAllowed(lastSavedTurn))
		{
			
			// Reference comparison: two distinct type objects count as a change even if they are
			// equal.
			if (oldType != newType)
			{
				// The old type goes into the entry. The entity is not changed here.
				new UndoLWType(this, oldType);
				lastSavedTurn = TurnManager.getInstance().getCurrentTurn();
			}
		}
	}

	
	/**
	 * Sets the type the entity was created from. 
	 * 
	 * @param value
	 */
	public void setValue(LightWeightTypeObject value)
	{ 
		// Writes straight to the entity; nothing is stored in this object and no entry is made.
		entity.setLwTypeCreatedFrom(value);
	}

	
	/**
	 * Will invalidate the internal last saved turn reference. This is primarily used by the turn class when a stale 
	 * ward is being cleaned. 
	 */
	public void cleanup()
	{
		lastSavedTurn = null;
	}
}
