package net.dalmedex.icebox.ui.catalogChooser;

import java.io.File;
import java.util.Vector;

import net.dalmedex.icebox.ui.CatalogTable;

/**
 * One catalog in the catalog manager's table: the manufacturer, its catalog id, the version, the
 * folder of that version and whether the catalog is switched on. The row shows as
 * "Manufacturer (ID)". The table it is shown in is not kept.
 */
public class ProductInformationRow
{
	private final String manufacturerName;
	private final String catalogId;
	private final String version;
	private final boolean enabled;
	private final File folder;

	public ProductInformationRow(String manufacturerName, String catalogId, String version, boolean enabled, File folder,
			CatalogTable table)
	{
		this.manufacturerName = manufacturerName;
		this.catalogId = catalogId;
		this.version = version;
		this.enabled = enabled;
		this.folder = folder;
	}

	public File getFolder()
	{
		return folder;
	}

	/**
	 * The table row: this row (shown by its name), the version and the on flag, at the
	 * table's column indexes.
	 */
	public Vector<Object> getRowVector()
	{
		Vector<Object> row = new Vector<Object>(3);
		row.setSize(3);
		row.set(CatalogTable.CATALOG_COLUMN_INDEX, this);
		row.set(CatalogTable.VERSION_COLUMN_INDEX, version);
		row.set(CatalogTable.ACTIVE_COLUMN_INDEX, Boolean.valueOf(enabled));
		return row;
	}

	@Override
	public String toString()
	{
		return manufacturerName + " (" + catalogId + ")";
	}
}
