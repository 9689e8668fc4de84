/*
 * Shows one AttributeProxy as a two-column label/value table for the data editor and writes each
 * cell edit straight back to that proxy. Editable cells are anonymous subclasses whose dataChanged
 * or picked callbacks call the proxy's FromEditor setters, and several of them then reload the
 * table so that dependent rows catch up. The drop-down and popup cells scan Solution's world proxy
 * map when they are used, to offer the headings, categories, subheadings and subcategories already
 * used by other proxies. Drag and drop, a proxy picked in a search view, or CSV text whose header
 * matches the table's columns can overwrite the proxy's values in one step.
 */
package net.lanmerex.icelib.ui.dataEditor.proxyView;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPopupMenu;

import net.lanmerex.icelib.main.FlagObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.attributes.proxy.AttributeProxy;
import net.lanmerex.icelib.ui.dataEditor.ActionCollector;
import net.lanmerex.icelib.ui.dataEditor.DataEditorMainFrame;
import net.lanmerex.icelib.ui.dataEditor.EditorAction;
import net.lanmerex.icelib.ui.dataEditor.GenericTableModel;
import net.lanmerex.icelib.ui.dataEditor.OptionTreeViewAttribute;
import net.lanmerex.icelib.ui.dataEditor.cell.ClickableCell;
import net.lanmerex.icelib.ui.dataEditor.cell.DataCell;
import net.lanmerex.icelib.ui.dataEditor.cell.DataRow;
import net.lanmerex.icelib.ui.dataEditor.cell.DropDownCellItem;
import net.lanmerex.icelib.ui.dataEditor.cell.DropDownDataCell;
import net.lanmerex.icelib.ui.dataEditor.cell.DropDownDataCellProvider;
import net.lanmerex.icelib.ui.dataEditor.cell.EditableCell;
import net.lanmerex.icelib.ui.dataEditor.cell.EditableDataCell;
import net.lanmerex.icelib.ui.dataEditor.dialogs.ImportAttributesDialog;
import net.lanmerex.icelib.ui.dataEditor.searchview.AttributesSearchView;
import net.lanmerex.icelib.ui.dataEditor.searchview.SearchView;
import net.lanmerex.icelib.ui.dataEditor.utility.DataEditorImportable;
import net.lanmerex.icelib.ui.dataEditor.utility.ImportCSVFactory;
import net.lanmerex.utilities.IceFileUtilities;

/**
 * The proxy field is assigned only in the constructor, so each model stays bound to one proxy.
 * Drops and imports copy values into that proxy instead of replacing it.
 */
public class AttributeDataModel extends GenericTableModel implements DataEditorImportable {

	/**
	 * Row type used for the max, min, heading, subheading and c_id rows, whose text export differs
	 * from what the cell shows.
	 */
	class AttributeRow<T extends DataCell> extends DataRow<T>{
		private static final long serialVersionUID = 1L;
		/**
		 * Joins every cell but the last with a trailing "|", then replaces the last cell with a
		 * value chosen by the row's label. With label "max_value" and cell text "25", the last
		 * part is "25"; with "N/A" the parse fails and the last part is "1".
		 */
		public String getRowCSVInfo() {
			String retVal = "";
			Iterator<T> it = this.iterator();
			while(it.hasNext()) {
				T dataObject = it.next();
				if(it.hasNext()) {
					retVal += dataObject.toString();
					retVal += "|";
				} else {
					// Labels are matched case-insensitively. For heading and subheading the export
					// uses the proxy's numeric index, not the caption shown in the cell.
					if(firstElement().getData().equalsIgnoreCase("heading")) {
						retVal += proxy.getHeadingIndex();
					} else if(firstElement().getData().equalsIgnoreCase("subheading")) {
						retVal += proxy.getSubHeadingIndex();
					} else if(firstElement().getData().equalsIgnoreCase("c_id (proxy_category)")) {
						retVal += proxy.getC_id();
					} else if(firstElement().getData().equalsIgnoreCase("max_value")) {
						try{
							Integer n = Integer.parseInt(dataObject.toString());
							retVal += Integer.toString(n);
						}catch(NumberFormatException e){
							// A non-integer max, such as the read-only "N/A", exports as 1.
							retVal += Integer.toString(1);
						}
						
					} else if(firstElement().getData().equalsIgnoreCase("min_value")) {
						try{
							Integer n = Integer.parseInt(dataObject.toString());
							retVal += Integer.toString(n);
						}catch(NumberFormatException e){
							// A non-integer min exports as -1.
							retVal += Integer.toString(-1);
						}	
					}
				}
			}
			return retVal;
		}

	}
	/**
	 * Editable subcategory cell. A left click lists every subcategory used by proxies in the same
	 * c_id group, with the keys of the proxies in each.
	 */
	class SubCategoryCell extends DataCell implements EditableCell, ClickableCell{

		public SubCategoryCell() {
			// A null subcategory is shown as the text "null" rather than left empty.
			super(proxy.getProxySubCategory() == null ? "null":proxy.getProxySubCategory());
		}
		@Override
		public void dataChanged(String previousData, String newData) {
			proxy.setProxySubCategoryFromEditor(newData);
		}
		@Override
		public void cellClicked(MouseEvent e) {
			if(e.getButton() == MouseEvent.BUTTON1) {
				TreeMap<String, Vector<AttributeProxy>> map = collectSubCategories();
				JPopupMenu menu = new JPopupMenu();
				Iterator<String> subCategories = map.keySet().iterator();
				while(subCategories.hasNext()) {
					String catSet = subCategories.next();
					Vector<AttributeProxy> proxies = map.get(catSet);
					// JLabel renders the html, and the key of the proxy being edited is bolded.
					// For example, with keys a1 and a2 under "x", the line reads x -> (a1) (a2),
					// with (a2) in bold when a2 is this model's proxy.
					String html = "<html>"+ catSet+" -> ";
					Iterator<AttributeProxy> iterator = proxies.iterator();
					while(iterator.hasNext()) {
						AttributeProxy p = iterator.next();
						if(p == proxy) {
							html+="<b>"+ "(" + p.getKey() + ")" +"</b> ";
						} else {
							html+= "(" + p.getKey() + ") ";
						}
					}
					html+="</html>";
					JLabel label = new JLabel(html);
					menu.add(label);
				}
				// Opens the popup 10 pixels below the click point.
				menu.show(e.getComponent(), e.getX(), e.getY()+10);
			}
		}

		/**
		 * Groups proxies by subcategory in a TreeMap, so the popup lines come out in sorted key
		 * order.
		 */
		private TreeMap<String, Vector<AttributeProxy>> collectSubCategories() {
			TreeMap<String, Vector<AttributeProxy>> retVal = new TreeMap<String, Vector<AttributeProxy>>();
			Iterator<AttributeProxy> it = Solution.getWorldAttributeProxy().values().iterator();
			while(it.hasNext()) {
				AttributeProxy attProxy = it.next();
				// Proxies with a null c_id, or one that differs from this proxy's, are skipped.
				// When this proxy's own c_id is null, every proxy is skipped and the popup is
				// empty.
				if(attProxy.getC_id() == null || ! attProxy.getC_id().equals(proxy.getC_id()))
					continue;
				//hey we have one.
				Vector<AttributeProxy> proxies = retVal.get(attProxy.getProxySubCategory() == null ? "null":attProxy.getProxySubCategory());
				if(proxies == null) {
					proxies = new Vector<AttributeProxy>();
					retVal.put(attProxy.getProxySubCategory() == null ? "null": attProxy.getProxySubCategory(), proxies);
				}
				proxies.add(attProxy);
			}
			return retVal;
		}

	}
	/**
	 * Subheading cell. It is edited as a float, and a right click lists the subheading numbers
	 * already used under this proxy's heading.
	 */
	class SubHeadingDataCell extends DataCell implements EditableCell, ClickableCell {

		public SubHeadingDataCell() {
			super(proxy.getSubHeadingIndex() + "");
		}

		@Override
		public void dataChanged(String previousData, String newData) {
			// Float.parseFloat throws NumberFormatException on non-numeric text, before the proxy
			// is touched.
			float value = Float.parseFloat(newData);
			proxy.setSubHeadingFromEditor(value);
		}

		@Override
		public void cellClicked(MouseEvent e) {
			// Right button here, while the subcategory cell reacts to the left button.
			if(e.getButton() == MouseEvent.BUTTON3) {
				TreeMap<Float, Vector<AttributeProxy>> map = collectSubHeadings();
				JPopupMenu menu = new JPopupMenu();
				Iterator<Float> subHeadings = map.keySet().iterator();
				while(subHeadings.hasNext()) {
					Float subhead = subHeadings.next();
					Vector<AttributeProxy> proxies = map.get(subhead);
					String html = "<html>"+ subhead+" -> ";
					Iterator<AttributeProxy> iterator = proxies.iterator();
					while(iterator.hasNext()) {
						AttributeProxy p = iterator.next();
						if(p == proxy) {
							html+="<b>"+ "(" + p.getKey() + ")" +"</b> ";
						} else {
							html+= "(" + p.getKey() + ") ";
						}
					}
					html+="</html>";
					JLabel label = new JLabel(html);
					menu.add(label);
				}
				menu.show(e.getComponent(), e.getX(), e.getY()+10);
			}
		}

		/**
		 * Groups proxies by subheading index in a TreeMap, so the popup lists the numbers in
		 * ascending order.
		 */
		private TreeMap<Float, Vector<AttributeProxy>> collectSubHeadings() {
			TreeMap<Float, Vector<AttributeProxy>> retVal = new TreeMap<Float, Vector<AttributeProxy>>();
			Iterator<AttributeProxy> it = Solution.getWorldAttributeProxy().values().iterator();
			while(it.hasNext()) {
				AttributeProxy attProxy = it.next();
				// Only visible proxies that share this proxy's heading index count.
				if(! attProxy.isFlagSet("is_visible"))
					continue;
				if(attProxy.getHeadingIndex() != proxy.getHeadingIndex())
					continue;
				//hey we have one.
				Vector<AttributeProxy> proxies = retVal.get(attProxy.getSubHeadingIndex());
				if(proxies == null) {
					proxies = new Vector<AttributeProxy>();
					retVal.put(attProxy.getSubHeadingIndex(), proxies);
				}
				proxies.add(attProxy);
			}
			return retVal;
		}

	}
	/**
	 * The proxy being edited. Every cell closure reads this field when it fires, not when it is
	 * created.
	 */
	private AttributeProxy proxy;
	/**
	 * Added to the right-click menu; opens the import dialog with this model as the import target.
	 */
	EditorAction importAction = new EditorAction("Import ...") {
		@Override
		public void actionPerformed(ActionEvent e) {
			new ImportAttributesDialog(DataEditorMainFrame.getInstance(), AttributeDataModel.this);
		}
	};

	/**
	 * Stored before initialize() so that the cell builders, which all read this field, find it
	 * already set.
	 */
	public AttributeDataModel(AttributeProxy proxy) {
		this.proxy = proxy;
		initialize();
	}

	@Override
	protected void populateHeadings(Vector<String> columnHeadings) {
		columnHeadings.add("label");
		columnHeadings.add("value");
	}

	/**
	 * Fixed rows in this order: id and attribute_type (read-only), then prompt, limits, heading,
	 * subheading, units and category. Next comes one row per flag registered in Solution, in the
	 * flag map's key order, and finally the migrate override row.
	 */
	@Override
	protected void populateData(Vector<DataRow<DataCell>> data) {
		DataRow<DataCell> row = new DataRow<DataCell>();
		row.add(new DataCell("id"));
		row.add(new DataCell(proxy.getKey()));
		data.add(row);

		row = new DataRow<DataCell>();
		row.add(new DataCell("prompt"));
		row.add(getEditablePrompt(proxy.getPromptForEditor()));
		data.add(row);

		row = new DataRow<DataCell>();
		row.add(new DataCell("attribute_type"));
		row.add(new DataCell(proxy.getClass().getName()));
		data.add(row);

		// AttributeRow is used here so that getRowCSVInfo exports a number for this row.
		row = new AttributeRow<DataCell>();
		row.add(new DataCell("max_value"));
		row.add(getMaxCell());
		data.add(row);

		row = new AttributeRow<DataCell>();
		row.add(new DataCell("min_value"));
		row.add(getMinCell());
		data.add(row);

		row = new AttributeRow<DataCell>();
		row.add(new DataCell("heading"));
		row.add(getEditableHeading());
		data.add(row);

		row = new AttributeRow<DataCell>();
		row.add(new DataCell("subheading"));
		row.add(getSubEditableHeading());
		data.add(row);

		row = new DataRow<DataCell>();
		row.add(new DataCell("unit_type"));
		row.add(getEditableUnits(proxy.getUnits()));
		data.add(row);

		row = new AttributeRow<DataCell>();
		row.add(new DataCell("c_id (proxy_category)"));
		row.add(getProxyCategoryCell());
		data.add(row);

		row = new DataRow<DataCell>();
		row.add(new DataCell("proxy_subcategory"));
		row.add(getProxySubCategoryCell());
		data.add(row);

		for(String key : Solution.getAttributeProxyFlags().keySet()) {
			FlagObject flagObject = Solution.getAttributeProxyFlags().get(key);
			row = new DataRow<DataCell>();
			row.add(new DataCell(flagObject.getId()));
			Integer val = proxy.getFlagValueForEditor(flagObject.getId());
			// A flag the proxy has no value for shows the flag's default setting.
			if(val == null)
				val = flagObject.getDefaultSetting();
			row.add(getProxyFlagCell(flagObject.getId(), val));
			data.add(row);
		}

		row = new DataRow<DataCell>();
		row.add(new DataCell("isOverrideMigrateAttributeHashMap"));
		boolean isOverrideMigrateAttributeHashMap = proxy.isOverrideMigrateAttributeHashMap();
		row.add(getIsOverrideMigrateAttributeHashMap(isOverrideMigrateAttributeHashMap));
		data.add(row);

	}

	private DataCell getIsOverrideMigrateAttributeHashMap(boolean isOverrideMigrateAttributeHashMap) {
		// Shows the boolean as 1 or 0 and passes any edited text to the proxy unchanged, with no
		// rollback.
		return new EditableDataCell(convertBooleanToInt(isOverrideMigrateAttributeHashMap) + ""){

			@Override
			public void dataChanged(String previousData, String newData) {
				proxy.setOverrideMigrateAttributeHashMapFromEditor(newData);
			}

		};
	}
	
	private DataCell getIsDiscount(boolean isDiscount ) {
		return new EditableDataCell(convertBooleanToInt(isDiscount) + ""){

			@Override
			public void dataChanged(String previousData, String newData) {
				// When the proxy's setter returns false, the cell text goes back to its previous
				// value, so the display matches what the proxy accepted.
				if(! proxy.setDiscountFromEditor(newData))
					setData(previousData);
			}

		};
	}
	
	private DataCell getDisableFinishEditorChaining(boolean isdisable ) {
		return new EditableDataCell(convertBooleanToInt(isdisable) + ""){

			@Override
			public void dataChanged(String previousData, String newData) {
				if(! proxy.setDisableFinishEditorChaining(newData))
					setData(previousData);
			}

		};
	}
	
	private DataCell getEnablePropertyEditorChaining(boolean isenable ) {
		return new EditableDataCell(convertBooleanToInt(isenable) + ""){

			@Override
			public void dataChanged(String previousData, String newData) {
				if(! proxy.setEnablePropertyEditorChaining(newData))
					setData(previousData);
			}

		};
	}
	
	private DataCell getMaxCell() {
		String maxValue = proxy.getMaxValueForEditor();
		// With no max value the cell is a plain, non-editable "N/A", which getRowCSVInfo exports
		// as 1.
		if(maxValue == null){
			return new DataCell("N/A");
		}
		return new EditableDataCell(maxValue){

			@Override
			public void dataChanged(String previousData, String newData) {
				proxy.setMaxValueFromEditor(newData);
			}

		};	}
	
	private DataCell getMinCell() {
		String minValue = proxy.getMinValueForEditor();
		// With no min value the cell is a plain "N/A", which exports as -1.
		if(minValue == null){
			return new DataCell("N/A");
		}
		return new EditableDataCell(minValue){

			@Override
			public void dataChanged(String previousData, String newData) {
				proxy.setMinValueFromEditor(newData);
			}

		};	
	}
	
	private EditableDataCell getEditablePrompt(String promptForEditor) {
		return new EditableDataCell(promptForEditor) {

			@Override
			public void dataChanged(String previousData, String newData) {
				proxy.setPromptFromEditor(newData);
			}
		};
	}

	private DataCell getEditableHeading() {
		// Hidden proxies get a read-only note instead of a heading picker.
		if(! proxy.isFlagSet("is_visible")) {
			return new DataCell("N/A - (Proxy is not visible)");
		}
		DropDownDataCellProvider provider = new DropDownDataCellProvider() {

			@Override
			public Collection<DropDownCellItem> getItems() {
				Collection<DropDownCellItem> items =
					new Vector<DropDownCellItem>() {
						public synchronized boolean add(DropDownCellItem obj) {
							Iterator<DropDownCellItem> it = iterator();
							while(it.hasNext()) {
								DropDownCellItem thisItem = it.next();
								if(thisItem.getText().equals(obj.getText()))
									return false;

							}
							return super.add(obj);
						};
					};
					Iterator<AttributeProxy> proxies = Solution.getWorldAttributeProxy().values().iterator();
					while(proxies.hasNext()) {
						// This local shadows the field, so the model's own proxy is reached
						// through AttributeDataModel.this.
						final AttributeProxy proxy = proxies.next();
						items.add(new DropDownCellItem(proxy.getHeadingCaption()) {

							@Override
							public void picked() {
								// Copies the source proxy's heading index and caption together,
								// then reloads the table so the visible rows show the new values.
								AttributeDataModel.this.proxy.setHeadingFromEditor(proxy.getHeadingIndex(), proxy.getHeadingCaption());
								AttributeDataModel.this.getTable().reloadTable();
							}
						});
					}
					return items;
			}
		};

		return new DropDownDataCell(proxy.getHeadingCaption(), provider);
	}

	private DataCell getSubEditableHeading() {
		if(! proxy.isFlagSet("is_visible")) {
			return new DataCell("N/A - (Proxy is not visible)");
		}
		return new SubHeadingDataCell();
	}

	private EditableDataCell getEditableUnits(String units) {
		return new EditableDataCell(units) {

			@Override
			public void dataChanged(String previousData, String newData) {
				proxy.setUnitsFromEditor(newData);
			}
		};
	}

	private DataCell getProxyCategoryCell() {
		// Built like the heading picker: captions are deduplicated and the list is rebuilt from
		// the world proxies each time getItems is called.
		DropDownDataCellProvider provider = new DropDownDataCellProvider() {

			@Override
			public Collection<DropDownCellItem> getItems() {
				Collection<DropDownCellItem> items =
					new Vector<DropDownCellItem>() {
					public synchronized boolean add(DropDownCellItem obj) {
						Iterator<DropDownCellItem> it = iterator();
						while(it.hasNext()) {
							DropDownCellItem thisItem = it.next();
							if(thisItem.getText().equals(obj.getText()))
								return false;

						}
						return super.add(obj);
					};
				};
				Iterator<AttributeProxy> proxies = Solution.getWorldAttributeProxy().values().iterator();
				while(proxies.hasNext()) {
					final AttributeProxy proxy = proxies.next();
					// A null category is listed under the text "null".
					items.add(new DropDownCellItem(proxy.getProxyCategory() == null ? "null": proxy.getProxyCategory()) {

						@Override
						public void picked() {
							// Picking copies both the c_id and the category name from the proxy
							// that supplied the item.
							AttributeDataModel.this.proxy.setProxyCategoryFromEditor(proxy.getC_id(), proxy.getProxyCategory());
							AttributeDataModel.this.getTable().reloadTable();
						}
					});
				}
				return items;
			}
		};

		return new DropDownDataCell(proxy.getProxyCategory(), provider);

	}

	private EditableDataCell getProxyFlagCell(String flagId, int value) {
		// The flag id is held in a final local for the anonymous cell to capture.
		final String proxyFlag = flagId;
		return new EditableDataCell(value + "") {

			@Override
			public void dataChanged(String previousData, String newData) {
				proxy.setProxyFlagFromEditor(proxyFlag, newData);
				// Reloads after every flag edit so rows that depend on flags can reflect the
				// change, for example the heading and subheading cells that test is_visible.
				AttributeDataModel.this.getTable().reloadTable();
			}
		};
	}

	private DataCell getProxySubCategoryCell() {
		return new SubCategoryCell();
	}

	public int convertBooleanToInt(boolean bool) {
		if(bool == true)
			return 1;
		else return 0;
	}

	/**
	 * Only exactly 1 maps to true; 0, 2 and -1 all give false.
	 */
	public boolean convertIntToBoolean(int i) {
		if (i == 1)
			return true;
		else 
			return false;
	}


	@Override
	public void handleDragDrop(Object internalObject) {
		// A dropped proxy's values are copied into this model's proxy. A dropped tree attribute is
		// first looked up by its id.
		if(internalObject instanceof AttributeProxy) {
			proxy.copyAttributeProxyFromEditor((AttributeProxy)internalObject);
			getTable().reloadTable();
		} else if(internalObject instanceof OptionTreeViewAttribute) {
			String id = ((OptionTreeViewAttribute)internalObject).getAttID();
			AttributeProxy proxy = Solution.attributeProxyByName(id);
			if(proxy != null) {
				this.proxy.copyAttributeProxyFromEditor(proxy);
				getTable().reloadTable();
			} else {
				// An id with no matching proxy is only reported on standard error, and the table
				// is left as it was.
				System.err.println("Can't find proxy for: " + id);
			}
		} else {
			displayDropWarningMessage("Attribute Proxy");
		}
	}

	@Override
	public boolean isDropObjectAcceptable(Object potentialDropObject) {
		boolean retVal = false;
		// Only a Vector is accepted, and only its first element is checked for the two allowed
		// types.
		if(potentialDropObject != null && potentialDropObject instanceof Vector<?>) {
			Object next = ((Vector<?>)potentialDropObject).firstElement();
			retVal = next instanceof AttributeProxy || next instanceof OptionTreeViewAttribute;
		}
		return retVal;
	}

	@Override
	public void importFromClipBoard(String contentsOfClipboard, boolean append) {
		ImportCSVFactory csvFactory = new ImportCSVFactory(contentsOfClipboard);
		// The CSV header must match this table's column identifiers. Otherwise nothing is imported
		// and a warning is shown.
		if(csvFactory.isCSVValidForThisTable(columnIdentifiers)) {
			proxy.importProxyValues(csvFactory.getAllRows(), columnIdentifiers);
		} else {
			csvFactory.displayHeaderWarningMessage();
		}
	}

	@Override
	public void importFromAnotherObject() {
		SearchView.showView(new AttributesSearchView() {
			@Override
			public void attributePicked(AttributeProxy proxy) {
				// Copies the picked proxy into this one, then reopens the view for this model's
				// proxy.
				AttributeDataModel.this.proxy.copyAttributeProxyFromEditor(proxy);
				DataEditorMainFrame.getInstance().openView(AttributeDataModel.this.proxy, false);
			}
		}, "Select Attribute Proxy", "*", DataEditorMainFrame.getInstance());
	}

	@Override
	public String getAnotherObjectHeading() {
		return "From Atrribute Proxy";
	}

	@Override
	public void importFromCSV(File file) {
		// Reads the whole file and runs it through the clipboard import path, with append set to
		// false.
		importFromClipBoard(IceFileUtilities.getFileContent(file), false);
	}

	public void populateRightClickMenu(ActionCollector collector) {
		// The inherited menu entries come first, and the Import action is added after them.
		super.populateRightClickMenu(collector);
		collector.add(importAction);
	}
}
