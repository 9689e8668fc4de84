/*
 * Resolves a text path against an entity's tree of child entities to find material or finish
 * selections. Each public method splits the path on commas into entries, and each entry on colons
 * into an attribute token followed by index tokens. getMaterialSelection turns one entry into a
 * list of entities: getMaterialPath picks the starting child, then getMaterialIndex and
 * getChildFinishes walk down from it. getFinishMaterial and getFinishMaterialEntity try the
 * entries in order and return on the first entity that qualifies, while getMaterials gathers every
 * selected entity. All members are static and the class holds no state besides its logger.
 */
package net.dalmedex.icebox.selection.parser;

import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

import net.lanmerex.icebox.ice3dviewer.IceMaterial;
import net.lanmerex.icelib.main.CatalogOptionObject;
import net.lanmerex.icelib.main.TypeableEntity;
import net.dalmedex.icebox.utilities.Path;
import net.dalmedex.icecore.basemodule.baseclasses.material.BasicMaterialEntity;

import org.apache.log4j.Logger;
import org.openmali.vecmath2.Colorf;

public class MaterialPathParser
{
	private static Logger logger = Logger.getLogger(MaterialPathParser.class); 
	
	/**
	 * Private so the class is used only through its static methods.
	 */
	private MaterialPathParser()
	{
		
	}

	/**
	 * Return an IceMaterial for a finish material path. The path is a comma separated
	 * list of entries of the form "attribute:index:index...".
	 * 
	 * @param entity
	 * @param path
	 * @return the material of the first matching selection, or null
	 */
	public final static IceMaterial getFinishMaterial(TypeableEntity entity, String path)
	{
		// A null path or entity yields null without any lookup.
		if (path == null || entity == null) return null;	
		StringTokenizer    tokens = null;
		
		tokens = new StringTokenizer(path, ",");
		while (tokens.hasMoreTokens())
		{
			StringTokenizer subTokens = null;
			String          token     = tokens.nextToken();
			String          attribute = null;
			List<String>    numbers   = new LinkedList<String>();
			
			// StringTokenizer drops empty tokens, so "A1::2" gives attribute "A1" and numbers
			// ["2"]; attribute stays null only for an entry with no non-colon characters, such as
			// ":".
			subTokens = new StringTokenizer(token, ":");
			while (subTokens.hasMoreTokens())
			{
				if (attribute == null)
				{
					attribute = subTokens.nextToken();
				}
				else
				{
					numbers.add(subTokens.nextToken());
				}
			}
			if (attribute == null)
			{
				logger.debug("Malformed material path (" + path + ")");
				continue;
			}
			// Entries are tried in path order and, within an entry, in the order
			// getMaterialSelection returns them; the first selection with a placeholder code or a
			// Material_ID ends the search, and entities matching neither are skipped.
			for (TypeableEntity selection: getMaterialSelection(entity, attribute, numbers))
			{
				// Check for material undecided status
				String undecidedMaterialCode = selection.getAttributeValueAsString("Undecided_Material");
				boolean isUndecidedMaterial = "UND".equals(undecidedMaterialCode);
				boolean isUnderTBA = "TBA".equals(undecidedMaterialCode);
				boolean isUnderTBD = "TBD".equals(undecidedMaterialCode);
				
				// A placeholder code is checked before the real material, so a BasicMaterialEntity
				// marked UND gets the Undecided image even if it has a Material_ID.
				if (isUndecidedMaterial)
				{
					return new IceMaterial("", Path.CONSTANT_FINISHES + "Undecided.jpg", 1f, 1f, 0f, 0f, new Colorf(1.0f, 1.0f, 1.0f));
				}
				else if (isUnderTBA)
				{
					return new IceMaterial("", Path.CONSTANT_FINISHES + "TBA.jpg", 1f, 1f, 0f, 0f, new Colorf(1.0f, 1.0f, 1.0f));
				}
				else if (isUnderTBD)
				{
					return new IceMaterial("", Path.CONSTANT_FINISHES + "TBD.jpg", 1f, 1f, 0f, 0f, new Colorf(1.0f, 1.0f, 1.0f));
				}
				else if("DEM".equals(undecidedMaterialCode))
				{
					// DEM means De-emphasized.
					return new IceMaterial("", Path.CONSTANT_FINISHES + "De-emphasized.jpg", 1f, 1f, 0f, 0f, new Colorf(1.0f, 1.0f, 1.0f));
				}
				else if (selection instanceof BasicMaterialEntity && selection.getAttributeObject("Material_ID") != null)
				{
					return ((BasicMaterialEntity)selection).getMaterial();
				}
				
			}
		}
		return null;
	}

	/**
	 * @param entity
	 * @param path
	 * @return the first finish entity selected by the path, or null
	 */
	public final static BasicMaterialEntity getFinishMaterialEntity(TypeableEntity entity, String path)
	{
		
		if (path == null || entity == null) return null;	
		StringTokenizer    tokens = null;
		
		tokens = new StringTokenizer(path, ",");
		while (tokens.hasMoreTokens())
		{
			StringTokenizer subTokens = null;
			String          token     = tokens.nextToken();
			String          attribute = null;
			List<String>    numbers   = new LinkedList<String>();
			
			subTokens = new StringTokenizer(token, ":");
			while (subTokens.hasMoreTokens())
			{
				if (attribute == null)
				{
					attribute = subTokens.nextToken();
				}
				else
				{
					numbers.add(subTokens.nextToken());
				}
			}
			if (attribute == null)
			{
				logger.debug("Malformed material path (" + path + ")");
				continue;
			}
			for (TypeableEntity selection: getMaterialSelection(entity, attribute, numbers))
			{
				// Only entities of the finish catalog type count here; a selection with a
				// Material_ID but another catalog type is passed over.
				if (selection instanceof BasicMaterialEntity && selection.getCatalogType() == CatalogOptionObject.Type.finish)
				{
					return (BasicMaterialEntity) selection;
				}
				
			}
		}
		return null;
	}

	
	/**
	 * Return a list of materials for a material path.
	 * 
	 * @param entity
	 * @param path
	 * @return all entities selected by the path
	 */
	public final static List<TypeableEntity> getMaterials(TypeableEntity entity, String path)
	{

		List<TypeableEntity> materials = new LinkedList<TypeableEntity>();
		
		// Returns an empty, modifiable list rather than null, unlike the two finish lookups.
		if (path == null || entity == null)return materials;
		StringTokenizer    tokens = null;
		
		tokens = new StringTokenizer(path, ",");
		while (tokens.hasMoreTokens())
		{
			StringTokenizer subTokens = null;
			String          token     = tokens.nextToken();
			String          attribute = null;
			List<String>    numbers   = new LinkedList<String>();
			
			subTokens = new StringTokenizer(token, ":");
			while (subTokens.hasMoreTokens())
			{
				if (attribute == null)
				{
					attribute = subTokens.nextToken();
				}
				else
				{
					numbers.add(subTokens.nextToken());
				}
			}
			if (attribute == null)
			{
				logger.debug("Malformed material path (" + path + ")");
				continue;
			}
			// Results of all entries are concatenated without removing duplicates, so an entity
			// selected by two entries appears twice.
			materials.addAll(getMaterialSelection(entity, attribute, numbers));
		}
		return materials;
	
		
	}
	
	/**
	 * Index entries may carry the modifiers 'g' (grouped), '+' (require a finish child)
	 * and '!' (top level only).
	 */
	private final static List<TypeableEntity> getMaterialSelection(TypeableEntity entity, String attribute, List<String> numbers)
	{
		List<TypeableEntity> selections = new LinkedList<TypeableEntity>();
		TypeableEntity materialPath = getMaterialPath(entity, attribute);
		
		if (materialPath == null) return selections;
		// With no index tokens the whole subtree is returned: the path entity first, then its
		// children as returned by getChildrenByClass with both flags true.
		if (numbers.size() == 0)
		{

			selections.add(materialPath);
			selections.addAll(materialPath.getChildrenByClass(TypeableEntity.class, true, true));
		}
		else
		{
			for (String number: numbers)
			{
				try
				{
					boolean grouped         = false;
					boolean getFirstChild   = false;
					boolean getOnlyTopLevel = false;
					
					// Modifiers may appear anywhere in the token and every occurrence is removed,
					// so "2g+" and "g2+" both mean index 2, grouped, requiring a finish child.
					if (number.contains("g"))
					{
						grouped = true;
						number = number.replaceAll("g", "");
					}
					if (number.contains("+"))
					{
						getFirstChild = true;
						number = number.replaceAll("\\+","");
					}
					if (number.contains("!"))
					{
						getOnlyTopLevel = true;
						number = number.replaceAll("!", "");
					}
					
					// A negative number such as "-1" makes getMaterialIndex return null, so
					// nothing is added for this token.
					TypeableEntity materialSelection = getMaterialIndex(materialPath, Integer.parseInt(number.trim()), grouped);
					if (getFirstChild && materialSelection != null)
					{
						// With '+', the selection is kept only if its first BasicMaterialEntity
						// child carries a Material_ID.
						BasicMaterialEntity child      = materialSelection.getFirstChildByClass(BasicMaterialEntity.class, true);
						if (child == null || child.getAttributeObject("Material_ID") == null)
						{
							materialSelection = null;
						}
					}
					if (!getOnlyTopLevel && materialSelection != null)
					{
						// getChildFinishes includes the selection itself when it is a finish, so
						// it can appear both here and again at the head of the list.
						selections.addAll(getChildFinishes(materialSelection, true, new LinkedList<BasicMaterialEntity>()));
					}
					if (materialSelection != null)
					{
						// Inserted at the head after its finishes were appended, so numbers
						// ["1","2"] give S2, S1, the finishes of S1, then the finishes of S2.
						selections.add(0, materialSelection);
					}
				}
				catch (NumberFormatException e)
				{
					// Only this token is skipped; the remaining tokens are still processed.
					logger.debug("Malformed material path (" + number + ")");
				}
			}
		}
		return selections;
	}

	/**
	 * Collects finishes into the passed accumulator and returns it. The top call, with
	 * recurseChildren true, looks at the entity's children whatever the entity is. Each child is
	 * visited with false, so descent continues only through finishes and stops at the first
	 * non-finish on each branch.
	 */
	private final static List<BasicMaterialEntity> getChildFinishes(TypeableEntity entity, boolean recurseChildren, List<BasicMaterialEntity> finishes)
	{
		if (entity instanceof BasicMaterialEntity && entity.getCatalogType() == CatalogOptionObject.Type.finish)
		{
			finishes.add((BasicMaterialEntity)entity);
		}
		else if(!recurseChildren)
		{
			// We've hit something that isn't a finish, no recursion so we stop looking
			return finishes;
		}
		for (BasicMaterialEntity child: entity.getChildrenByClass(BasicMaterialEntity.class, false, true))
		{
			getChildFinishes(child, false, finishes);
		}
		return finishes;
	}

	/**
	 * Counts down a chain of first BasicMaterialEntity children, starting with the entity itself.
	 * In grouped mode only entities without a Material_ID decrement the index; otherwise only
	 * entities with one do. The entity at which the index reaches zero is returned. Example, not
	 * grouped, index 2: the path entity without a Material_ID keeps 2, its first child with one
	 * drops it to 1, and that child's first child with one drops it to 0 and is returned. Running
	 * out of children gives null.
	 */
	private final static TypeableEntity getMaterialIndex(TypeableEntity entity, int index, boolean grouped)
	{
		if (entity == null || index < 0)
		{
			return null;
		}
		else
		{
			
			boolean isFinish = entity.getAttributeObject("Material_ID") != null;
			if (grouped && !isFinish)
			{
				// If it's a group, don't decrement on a finish
				index --;
			}
			else if (!grouped && isFinish)
			{
				// If it's a finish, don't decrement on a group
				index --;
			}
			// An index of 0 passed in returns this entity only if it does not decrement; if it
			// does, the recursive call sees -1 and returns null.
			if (index == 0)
			{
				return entity;
			}
			else
			{
				return getMaterialIndex(entity.getFirstChildByClass(BasicMaterialEntity.class, true), index, grouped);
			}
		}
	}

	/**
	 * "^X" matches a child whose current type id is X and whose sifIndex is -1. Any other
	 * attribute is looked up on the entity to get the type id, and its characters after the first
	 * are parsed as a byte to match sifIndex, so "A3" needs sifIndex 3.
	 */
	private final static TypeableEntity getMaterialPath(TypeableEntity entity, String attribute)
	{
		TypeableEntity materialPath    = null;
		String         materialOption  = null;
		byte           sifIndex = -1;
		
		if (attribute.startsWith("^"))
		{
			materialOption  = attribute.substring(1);
		}
		else
		{
			materialOption = entity.getAttributeValueAsString(attribute);
			sifIndex = Byte.parseByte(attribute.substring(1));
		}
		if (materialOption == null)
		{
			// The method then returns null, and the entry selects nothing.
			logger.debug("Path attribute (" + attribute + ") does not exist in " + entity.getId() + "for option [" + entity.getCurrentOption() + "]");
		}
		else
		{
			for (TypeableEntity selection: entity.getChildrenByClass(TypeableEntity.class, false, true))
			{
				if (selection.getSifIndex() == sifIndex && selection.getCurrentType().getId().equals(materialOption))
				{
					return selection;
				}
			}
		}
		return null;
	}
}
