/*
 * Copies the cloneable attributes of one entity onto another, replacing whatever attributes the
 * target had. The target's attributes aspect is cleared first. Then each attribute the source
 * declares is cloned, re-pointed at the target and stored under the same id.
 */
package com.dalmedex.icebox.icecore.aspects.utilities;

import com.dalmedex.icebox.icecore.aspects.IceAttributesProvisoryAspect;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.UserStringAttribute;

/**
 * Utilities for {@link IceAttributesProvisoryAspect}
 *
 */
public class AttributeAspectUtilities
{
	/**
	 * The source is clonedEntity and the target is cloneEntity. Null or identical arguments are
	 * rejected before anything is cleared.
	 */
	public static final void cloneAttributeHashMap(final IceEntity clonedEntity, final IceEntity cloneEntity )
	{
		// make sure both entities are given and distinct
		if(cloneEntity == null)
		{
			throw new IllegalArgumentException("IceEntity to clone attribtues to is null");
		}
		if(clonedEntity == null)
		{
			throw new IllegalArgumentException("IceEntity to clone attribtues from is null");
		}
		if(clonedEntity == cloneEntity)
		{
			throw new IllegalArgumentException("Cannot clone attributes from and to the same IceEntity");
		}
		
		// clear available attributes
		IceAttributesProvisoryAspect attributesNew = cloneEntity.getAspect(IceAttributesProvisoryAspect.class );
		// Because clearing comes first, target attributes with no cloneable counterpart in the
		// source are lost.
		attributesNew.clearAttributes();
		
		IceAttributesProvisoryAspect attributesOld = clonedEntity.getAspect(IceAttributesProvisoryAspect.class );
		for ( String currentId : attributesOld.getDeclaredAttributeIDs() )
		{
			Attribute currentAttribute = attributesOld.getAttributeObject( currentId );

			// skip non cloneable attributes
			if ( currentAttribute instanceof UserStringAttribute || currentAttribute == null || currentAttribute.allowsClone() == false )
			{
				// Attributes of type UserStringAttribute, null entries and attributes that refuse
				// cloning are left out of the target.
				continue;
			}
			
			// if it exists, add it
			Attribute newAttribute = (Attribute) currentAttribute.clone();
			newAttribute.setEntity( cloneEntity );
			
			// An attribute owned by the source keeps its inherit flag, while one owned by another
			// entity is marked to inherit.
			if ( currentAttribute.getEntity() == clonedEntity )
			{
				newAttribute.setLikeToInherit( currentAttribute.isLikeToInherit() );
			}
			else
			{
				newAttribute.setLikeToInherit( true );
			}
			newAttribute.setWantToReflect( currentAttribute.isWantToReflect() );
			newAttribute.setEditedByUser( currentAttribute.isEditedByUser() );
			newAttribute.setAlreadyConfirmed( currentAttribute.isAlreadyConfirmed() );
			attributesNew.putAttribute( currentId, newAttribute );

		}
	}
}
