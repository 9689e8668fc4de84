package net.lanmerex.icelib.main;

import java.util.Iterator;
import java.util.Vector;

import net.lanmerex.icelib.report.worksheet.utils.IceWorksheetRowSelectionState;

/**
 * Groups pack items. Worksheet selection, attribute changes and quote lookups are forwarded to
 * each item.
 */
public class QuotePackEntity extends TypeableEntity
{
	private EntityObject originalEntity;
	/**
	 * Items are held by reference. The clone methods copy only base-class state, so neither this
	 * list nor originalEntity is carried over.
	 */
	private Vector<EntityObject> entities = new Vector<EntityObject>();

	public QuotePackEntity(String id, TypeObject type, OptionObject option)
	{
		super(id, type, option);
	}
	
	public QuotePackEntity buildClone(QuotePackEntity clone) {
		super.buildClone(clone);
		
		return clone;
	}
	
	public QuotePackEntity buildClone2(QuotePackEntity clone) {
		super.buildClone2(clone);
		
		return clone;
	}
	
	@Override
	public Object clone() {
		return buildClone(new QuotePackEntity(getId(), currentType, currentOption));
	}
	
	public EntityObject buildFrameClone(QuotePackEntity clone, EntityObject root) {
		super.buildFrameClone(clone, root);
		
		return clone;
	}
	
	/**
	 * Returns the internal list of pack items, not a copy. Be careful with it.
	 */
	public Vector<EntityObject> getPackItems() {
		return entities;
	}
	
	public void addPackItem(TypeableEntity entity) {
		entities.add(entity);
	}
	

	@Override
	public void handleWorksheetSelection()
	{
		for(EntityObject entity : entities)
			entity.handleWorksheetSelection();
	}
	
	@Override
	public IceWorksheetRowSelectionState getSelectionStateForWorksheet()
	{
		boolean foundSelection = false, foundNoSelection = false;
		for(EntityObject entity : entities)
		{
			IceWorksheetRowSelectionState temp = entity.getSelectionStateForWorksheet();
			if(temp == IceWorksheetRowSelectionState.PARTIAL)
			{
				// A PARTIAL item counts as both selected and unselected.
				foundSelection = true;
				foundNoSelection = true;
			}
			else if(temp == IceWorksheetRowSelectionState.FULL)
			{
				foundSelection = true;
			}
			else
			{
				foundNoSelection = true;
			}
		}
		
		// FULL+NONE gives PARTIAL, all FULL gives FULL, and an empty pack gives NONE.
		if(foundSelection && !foundNoSelection)
			return IceWorksheetRowSelectionState.FULL;
		else if(foundSelection && foundNoSelection)
			return IceWorksheetRowSelectionState.PARTIAL;
		else
			return IceWorksheetRowSelectionState.NONE;
	}
	
	@Override
	public void applyChangesForAttribute(String attributeID, String value)
	{
		for(EntityObject entity : entities)
			entity.applyChangesForAttribute(attributeID, value);
	}
	
	/**
	 * @return true if the entity trying to be added to a quote is contained within this object
	 */
	@Override
	public boolean containsEntityForQuote(EntityObject entity)
	{
		boolean foundMatch = false;
		for(EntityObject testEntity : entities)
		{
			// Stops at the first item that claims the entity.
			if(testEntity.containsEntityForQuote(entity))
			{
				foundMatch = true;
				break;
			}
		}
		return foundMatch;
	}
	
	@Override
	public int getReferencedCopyExtendedCount()
	{
		//use the count from the first item in the pack, if there is one
		Iterator iter = entities.iterator();
		if(iter.hasNext())
		{
			EntityObject entity = (EntityObject) iter.next();
			return entity.getReferencedCopyExtendedCount();
		}
		else
		{
			return super.getReferencedCopyExtendedCount();
		}
	}
	
	@Override
	public boolean shouldBeComparedForStock()
	{
		// A pack is never compared for stock.
		return false;
	}
	
	public void setOriginalEntity(EntityObject entity)
	{
		originalEntity = entity;
	}
	
	@Override
	public String getUserTagNameAttribute(String userTagName)
	{
		//if this entity has no user tag data of its own, use the user tag data from the original
		String data = super.getUserTagNameAttribute(userTagName);
		// Falls back to the original only on a null or empty value. A whitespace-only own value is
		// kept, so "  " returns "".
		if((data == null || data.isEmpty()) && originalEntity != null && originalEntity instanceof TypeableEntity)
			data = ((TypeableEntity) originalEntity).getUserTagNameAttribute(userTagName);
		//trim off white space before returning
		return data == null ? null : data.trim();
	}
}
