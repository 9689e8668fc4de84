package com.dalmedex.icebox.icecore.reporttable.ui.views.main;

import com.dalmedex.icebox.icecore.reporttable.configuration.ReportTableColumnLayout;
import com.dalmedex.icebox.icecore.reporttable.data.providers.ReportTableData;
import com.dalmedex.icebox.icecore.reporttable.data.providers.ReportTableRow;
import com.dalmedex.icebox.icecore.reporttable.data.providers.values.ReportTableInteractionValue;
import com.dalmedex.icebox.icecore.reporttable.data.providers.values.ReportTableTextValue;
import com.dalmedex.icebox.icecore.reporttable.data.providers.values.ReportTableZoomToValue;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.DefaultTableModel;

/**
 * Model of the Report Table. Wraps
 * {@link ReportTableData} providing access to the items information.
 *
 */
public class ReportTableModel
	extends DefaultTableModel
	{

	private static final long serialVersionUID = 6183807655187505608L;

	private List<ReportTableColumnLayout> columnLayouts;
	private ReportTableData data;

	/**
	 * Creates report table model without layout or data. Setters must be called in order to populate columns or data to
	 * display.
	 */
	public ReportTableModel()
		{
		this.columnLayouts = new ArrayList<>();
		}

	/*
	 * (non-Javadoc)
	 * @see javax.swing.table.TableModel#getColumnCount()
	 */
	@Override
	public int getColumnCount()
		{
		// Columns come from the layouts, not from DefaultTableModel's own column storage.
		return columnLayouts.size();
		}

	/*
	 * (non-Javadoc)
	 * @see javax.swing.table.TableModel#getRowCount()
	 */
	@Override
	public int getRowCount()
		{
		int rowCount = 0;
		if( data != null )
			{
			rowCount = data.getRowData().size();
			}
		return rowCount;
		}

	/*
	 * (non-Javadoc)
	 * @see javax.swing.table.TableModel#getColumnName(int)
	 */
	@Override
	public String getColumnName( int columnIndex )
		{
		ReportTableColumnLayout columnLayout = getColumnLayout( columnIndex );
		if( columnLayout != null )
			{
			return columnLayout.getDisplayName();
			}

		return null;
		}

	/**
	 * Gets layout for specified column.
	 * @param index index of the column
	 * @return layout of specified column or null if column with such index doesn't exist
	 */
	public ReportTableColumnLayout getColumnLayout( int index )
		{
		// Only the upper bound is checked. The index must not be negative.
		if( columnLayouts != null && index < columnLayouts.size() )
			{
			return columnLayouts.get( index );
			}
		return null;
		}

	/*
	 * (non-Javadoc)
	 * @see javax.swing.table.TableModel#getValueAt(int, int)
	 */
	@Override
	public Object getValueAt( int rowIndex, int columnIndex )
		{
		String columnId = getColumnId( columnIndex );
		if( columnId != null && data != null )
			{
			ReportTableRow row = null;
			// A row index past the data yields null instead of an exception.
			if( rowIndex < data.getRowData().size() )
				{
				row = data.getRowData().get( rowIndex );
				}
			if( row != null )
				{
				return row.getValue( columnId );
				}
			}
		return null;
		}

	/*
	 * (non-Javadoc)
	 * @see javax.swing.table.TableModel#isCellEditable(int, int)
	 */
	@Override
	public boolean isCellEditable( int rowIndex, int columnIndex )
		{
		Object valueAt = getValueAt( rowIndex, columnIndex );
		// Only zoom-to and interaction cells count as editable. setValueAt ignores every edit, so
		// the data never changes.
		return valueAt instanceof ReportTableZoomToValue || valueAt instanceof ReportTableInteractionValue;
		}

	/*
	 * (non-Javadoc)
	 * @see javax.swing.table.TableModel#getColumnClass(int)
	 */
	@Override
	public Class<?> getColumnClass( int columnIndex )
		{
		// The column class comes from the first row's value. With no rows, no column id, or a null
		// value, the column is treated as text.
		Object valueAt = getValueAt( 0, columnIndex );
		if( valueAt != null )
			{
			return valueAt.getClass();
			}
		return ReportTableTextValue.class;
		}

	/*
	 * Does nothing.
	 * @see javax.swing.table.TableModel#setValueAt(java.lang.Object, int, int)
	 */
	@Override
	public void setValueAt( Object aValue, int rowIndex, int columnIndex )
		{
		// Do nothing
		}

	/**
	 * Sets data to show in this model.
	 * @param data data to show in this model
	 */
	public void setData( ReportTableData data )
		{
		this.data = data;
		// Only rows are refreshed. The column structure is kept.
		this.fireTableDataChanged();
		}

	/**
	 * Sets layout of the columns. After this call columns are going to change. Model values aren't going to be changed,
	 * only columns titles and column layout configuration.
	 * @param columnLayouts columns layout to set
	 */
	public void setColumnLayouts( List<ReportTableColumnLayout> columnLayouts )
		{
		// The list is stored as given and later read directly by getColumnLayouts.
		this.columnLayouts = columnLayouts;
		// A structure change makes a JTable that auto-creates columns from the model drop and
		// rebuild all its columns.
		this.fireTableStructureChanged();
		}

	/**
	 * Gets list of columns currently set in this model.
	 * @return list of columns currently set in this model
	 */
	public List<ReportTableColumnLayout> getColumnLayouts()
		{
		return columnLayouts;
		}

	/**
	 * Gets ID of the item at specified row of the table.
	 * @param rowIndex row index of the specified item
	 * @return ID of the item at specified row or null if no data is set
	 */
	public String getItemId( int rowIndex )
		{
		if( data != null )
			{
			// There is no bounds check. rowIndex must be a valid index into the row data.
			return data.getRowData().get( rowIndex ).getId();
			}
		return null;
		}

	/**
	 * Gets column ID for specified columnIndex.
	 * @param columnIndex column index of the column ID to retrieve
	 * @return column ID for specified columnIndex or null if specified column doesn't exist
	 */
	private String getColumnId( int columnIndex )
		{
		if( columnLayouts != null && columnIndex < columnLayouts.size() )
			{
			return columnLayouts.get( columnIndex ).getId();
			}

		return null;
		}
	}
