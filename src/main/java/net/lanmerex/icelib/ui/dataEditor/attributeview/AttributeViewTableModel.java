package net.lanmerex.icelib.ui.dataEditor.attributeview;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.ui.dataEditor.GenericTableModel;
import net.lanmerex.icelib.ui.dataEditor.cell.DataCell;
import net.lanmerex.icelib.ui.dataEditor.cell.DataRow;
import net.lanmerex.icelib.ui.dataEditor.cell.OptionLinkCell;
import net.lanmerex.icelib.ui.dataEditor.optionview.AttributesTableModel;

public class AttributeViewTableModel extends GenericTableModel{

	private Vector<String> attribtuesToDisplay;
	private Collection<OptionObject> options;
	private HashSet<OptionObject> reachableOptions;
	private Vector<String> attributesToHide = new Vector<String>();
	private ArrayList<DataRow<DataCell>> priorityAttributesRowArr = new ArrayList<DataRow<DataCell>>();

	public AttributeViewTableModel(Vector<String> attribtuesToDisplay, Collection<OptionObject> options, HashSet<OptionObject> reachableOptions){
		this.attribtuesToDisplay = attribtuesToDisplay;
		this.options = options;
		this.reachableOptions = reachableOptions;
		initialize();
	}

	@Override
	protected void populateHeadings(Vector<String> v) {

		// These three fixed columns put attribute cells from index 3, which matches relies on.
		v.add("Option_ID");
		v.add("Description");
		v.add("Reachable via indicators");

		//Grab any extra attributes that should be hidden
		Set<String> attributeListKeys = null;
		// Builds the union of attribute keys over all options.
		for(OptionObject obj : options){
			Set<String> objKeys = obj.getAttributeListKeys();
			if(attributeListKeys == null){
				attributeListKeys = objKeys;
			}else{
				if(!attributeListKeys.containsAll(objKeys)){
					attributeListKeys.addAll(objKeys);
				}
			}
		}
		// Null only when options is empty; then nothing is hidden or appended.
		if(attributeListKeys != null){
			// Keys that were not requested become hidden columns, appended after the requested
			// ones, so attribtuesToDisplay grows here.
			attributeListKeys.removeAll(attribtuesToDisplay);
			attributesToHide.addAll(attributeListKeys);

			//Add extra attribute columns too so their column hide boxes (which are currently unchecked) can be checked
			attribtuesToDisplay.addAll(attributeListKeys);
		}
		v.addAll(attribtuesToDisplay);
	}

	@Override
	protected void populateData(Vector<DataRow<DataCell>> v) {
		// Cleared so the priority list holds only the rows of the latest rebuild.
		priorityAttributesRowArr.clear();
		for(OptionObject option : options){
			v.add(createDataRow(option));
		}
	}

	protected DataRow<DataCell> createDataRow(OptionObject option){
		DataRow<DataCell> dr = new DataRow<DataCell>();

		//Option_ID
		dr.add(createOptionDataCell(option));
		dr.add(new DataCell(option.getDescription()));
		// Stored as the text "true" or "false".
		dr.add(new DataCell(reachableOptions.contains(option)+""));
		for(String attribute : attribtuesToDisplay){
			dr.add(createAttributeDataCell(attribute, option));
		}
		//add row to list for priority comparisons
		priorityAttributesRowArr.add(dr);
		return dr;
	}

	/**
	 * Helper method to create and return an OptionLinkCell
	 * for the attributes table model.
	 *
	 * @param obj the OptionObject
	 * @return cell the Cell to return
	 */
	protected DataCell createOptionDataCell(OptionObject obj) {
		return new OptionLinkCell(obj);
	}

	/**
	 * Helper method to create and return a specialized cell
	 * for the attribute column
	 *
	 * @param attributeName the attribute name
	 * @param obj the OptionObject to abstract the value from
	 * @return cell the Cell to return
	 */
	protected DataCell createAttributeDataCell(String attributeName, OptionObject obj){
		String value = obj.getAttributeValueAsString(attributeName);
		// A missing attribute shows as an empty cell.
		if (value == null)
			value = "";
		return AttributesTableModel.getAttributeValueCell(this, obj, attributeName, value);
	}

	@Override
	public void handleDragDrop(Object templateObject) {
		// Do nothing. This table model does not deal with data changes.
	}

	@Override
	public void importFromClipBoard(String request, boolean importDatablock) {
		// Do nothing. This table model does not deal with data changes.
	}

	@Override
	public boolean isDropObjectAcceptable(Object templateObject) {
		// This table model does not deal with data changes.
		return false;
	}

	public Vector<String> getAttributesToHide() {
		return attributesToHide;
	}

	public Vector<String> getAttribtuesToDisplay() {
		return attribtuesToDisplay;
	}

	public void setAttribtuesToDisplay(Vector<String> attribtuesToDisplay) {
		this.attribtuesToDisplay = attribtuesToDisplay;
	}

	public Collection<OptionObject> getOptions() {
		return options;
	}

	public void setOptions(Collection<OptionObject> options) {
		this.options = options;
	}

	public Vector<DataRow<DataCell>> matches(ArrayList<DataRow<DataCell>> dataRows, DataRow<DataCell> row) {

		Vector<DataRow<DataCell>> matchingRows = new Vector<DataRow<DataCell>>();

		// A null list means compare against every row built by populateData.
		if(dataRows==null)dataRows=this.priorityAttributesRowArr;

		// Example: 5 requested plus 2 hidden gives size 7, so subList(3, 8) covers cells 3 to 7.
		// Each row needs at least that many cells.
		List<DataCell> chosenAttributes = row.subList(3, 3+attribtuesToDisplay.size()-attributesToHide.size());
		int i;
		for (DataRow<DataCell> r : dataRows) {
			List<DataCell> possibleAttributes = r.subList(3, 3+attribtuesToDisplay.size()-attributesToHide.size());
			// Every compared row's desired color is cleared as a side effect, matched or not.
			if(r.getDesiredColor()!=null)r.setDesiredColor(null);
			boolean match = true;
			for(i=0;i<possibleAttributes.size();i++){
				if(!possibleAttributes.get(i).getData().equals(chosenAttributes.get(i).getData())){
					match = false;
					break;
				}
			}
			// A row matches only when every compared cell's data equals the chosen row's, so the
			// chosen row matches itself if it is in the list.
			if(match==true)matchingRows.add(r);

		}

		return matchingRows;
	}
}
