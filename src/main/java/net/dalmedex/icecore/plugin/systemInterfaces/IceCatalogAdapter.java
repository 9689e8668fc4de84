package net.dalmedex.icecore.plugin.systemInterfaces;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.report.compare.CompareNode;
import net.dalmedex.icecore.basemodule.baseclasses.material.BasicMaterialEntity;

/**
 * The three deprecated methods are still abstract, so every implementation must still define them.
 * The two upgradeTypeName overloads differ only by the name argument from the catalog file.
 */
public interface IceCatalogAdapter
{

	/**
	 * This method is deprecated.
	 */
	@Deprecated
	public boolean showPartIdentifier();

	/**
	 * This method is deprecated.
	 * @param containingEntity
	 * {@NullOkay}
	 * @param entity
	 * {@MustNotBeNull}
	 */
	@Deprecated
	public void doExtraPopulateCompareNodeForBasicMaterialEntity(EntityObject containingEntity, CompareNode entity);

	/**
	 * This method is deprecated.
	 * @param material
	 * {@MustNotBeNull}
	 * @param modified
	 * {@MustNotBeNull}
	 */
	@Deprecated
	public void doSpecialIsModifiedForBasicMaterialEntity(BasicMaterialEntity material, boolean modified);

    /**
     * Called from the catalog loader to see if you want to upgrade an entities type name to another type name.
     * @param id the id from the .csv catalog file
     * @param name the name of the item if any at all
     */
    String upgradeTypeName(final String id, final String name);

	/**
	 * Allows for upgrading an entity to other entity if needed.
	 * @param id - the entity that we want to replace
	 * @return the name of the entity we want to change the entity to
	 */
	public String upgradeTypeName(final String id);

}
