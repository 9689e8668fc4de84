/*
 * Accepting this question writes the new value into each BasicCatalogOption entity and, in the
 * same step, under the attribute that the option's current type names as its description
 * indicator, then refreshes the option's dynamic indicators. Every other kind of entity is left to
 * the inherited acceptance.
 */
package net.lanmerex.icelib.main.questions;

import java.util.Collection;

import net.lanmerex.icelib.main.EntityObject;
import net.dalmedex.icecore.basemodule.baseclasses.BasicCatalogOption;

public class BasicCatalogQuestion extends BasicQuestion {
	public BasicCatalogQuestion(Collection<EntityObject> entities, String questionText, String key, String newValue, String oldValue,
			boolean isMaterial) {
		super(entities, questionText, key, newValue, oldValue, isMaterial);
	}

	public BasicCatalogQuestion(EntityObject entity, String questionText, String key, String newValue, String oldValue, boolean isMaterial) {
		super(entity, questionText, key, newValue, oldValue, isMaterial);
	}

	public BasicCatalogQuestion(EntityObject entity, String questionText, String key, String newValue, boolean isMaterial) {
		super(entity, questionText, key, newValue, isMaterial);
	}
	
	public void accepted(boolean fireModelEvents) {
		
		boolean baseAccepted = false;
		for (EntityObject entity : getEntities()) {
			if (entity instanceof BasicCatalogOption) {
				entity.applyChangesForAttribute(getKey(), getNewValue());
				entity.modifyAttributeValue(((BasicCatalogOption)entity).getCurrentType().getDescriptionIndicator(), getNewValue());
				((BasicCatalogOption)entity).handleDyanmicIndicators();
				// Starting at the option itself, each ancestor up to the root, where
				// getParentEntity returns null, is marked with setJustThisDirty.
				EntityObject parent = entity;
				while (parent !=null) {
					parent.setJustThisDirty();
					parent = parent.getParentEntity();
				} // end while (parent !=null)
				// When false, solving and firing are left to the caller; acceptAll does this once
				// after its whole batch.
				if (fireModelEvents) {
					entity.getSolution().solve();
					entity.getSolution().fireModelEvents();
				}				
			}
			else if (!baseAccepted) {
				// The base class walks every entity of this question, including catalog options,
				// so it runs only once, for the first non-catalog entity.
				baseAccepted = true;
				super.accepted(fireModelEvents);
			}
		}
		
		
	}
	
	

}
