/*
 * Flags a custom control entity whose library link cannot resolve its custom entity, and offers
 * one automatic fix for each entity in the linked library. checkCriteria returns null when there
 * is nothing to report; otherwise it returns a WarningNotification0117, whose constructor builds
 * the fixes at once. Each fix rewrites the entity's key attribute to one library entry and marks
 * the entity and all its ancestors as modified.
 */
package net.lanmerex.icelib.warnings;

import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.util.Iterator;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.custom.CustomControlEntity;
import net.lanmerex.icelib.main.custom.CustomEntity;
import net.lanmerex.icelib.warnings.underwood.WarningDefinition;
import net.lanmerex.icelib.warnings.underwood.WarningNotification;
import net.dalmedex.industry.walls.AbstractFrameFilter;

public class WarningReason0117 extends WarningDefinition{

	private static final int WARNING_ID = 117;
	public WarningLevel getWarningLevel(){
		return UNDEFINED;
	}
	public int getWarningNumber(){
		return WARNING_ID;
	}
	protected String getWarningName(){
		return "Custom Entity is not in library";
	}
	
	protected WarningNotification checkCriteria(IceEntity _entity){
		// The entity passed in must be both a CustomControlEntity and an EntityObject, or a cast
		// fails.
		CustomControlEntity entity = (CustomControlEntity) _entity;
		EntityObject tempFrameFilter = (EntityObject) ((EntityObject) entity).getParent(new AbstractFrameFilter());
		
		// An entity whose getParent result is a library style child is not checked.
		if(tempFrameFilter != null && tempFrameFilter.isLibraryStyleChild()){
			return null;
		}
		
		// A null resolved entity means the stored key has no match; the key is quoted in the
		// message, so a key abc gives 'abc' is not in the custom library.
		if(entity.getCustomLibraryLink().getCustomEntity() == null){
			String str = "'" + entity.getCustomLibraryLink().getCustomEntityKey() + "' is not in the custom library";
			return new WarningNotification0117(entity, str, str);
		}
		return null;
	}
	
	/**
	 * Declared as an inner class rather than a static one, so it binds to the enclosing definition
	 * through WarningReason0117.this.
	 */
	class WarningNotification0117 extends WarningNotification{


		private CustomControlEntity entity = null;
		public WarningNotification0117(CustomControlEntity _entity, String string, String string2){
			super(WarningReason0117.this, string, string2);
			entity = _entity;
		
			initializeAutoFixes();
		}
		
		private void initializeAutoFixes(){
			// With no linked library, no fixes are offered; otherwise one fix is added per custom
			// entity, in iteration order.
			if(entity.getCustomLibraryLink().getCustomLibrary() != null){
				Iterator cliter = entity.getCustomLibraryLink().getCustomLibrary().getCustomEntities().iterator();
				for(;cliter.hasNext();){
					CustomEntity ce = (CustomEntity) cliter.next();
					this.addFix(new CustomEntityFix(ce) );
				}
			}
			
		}
		
		class CustomEntityFix implements AutoFixableWarning{
			CustomEntity customEntity;
			
			CustomEntityFix(CustomEntity _customEntity){
				customEntity = _customEntity;
			}
			
			public String getShortFixDescription(){
				return "Change to '"+ customEntity.getKey() + "'";
			}
			
			public String getLongFixDescription(){
				return "Change to '"+ customEntity.getKey() + "'";
			}
			
			/**
			 * Returns 1 after applying the change, or 2 when the entity is null or not a
			 * TypeableEntity, in which case nothing is changed.
			 */
			public int autoFix(){
				
				if(entity != null && (entity instanceof TypeableEntity)){
					TypeableEntity typeableEntity = (TypeableEntity) entity;
					typeableEntity.modifyAttributeValue(entity.getCustomLibraryLink().getCustomEntityKeyName(), customEntity.getKey());
					typeableEntity.setModified(true);
					EntityObject parent = typeableEntity.getParentEntity();
					// Walks up through the parents until getParentEntity() returns null and marks
					// each one as modified.
					for(; parent != null; parent = parent.getParentEntity()){
						parent.setModified(true);
					}
					
					return 1;
				}else{
					return 2;
				}
				
			}
			
			
		}
		
	}
}
