package net.lanmerex.icelib.ui.pricing;

import java.util.Iterator;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

import net.lanmerex.IceApp;
import net.lanmerex.icelib.constants.IceBoxConfiguration;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.attributes.proxy.AttributeProxy;
import net.lanmerex.icelib.ui.dataEditor.cell.OptionLinkCell;
import net.lanmerex.utilities.MathUtilities;

/**
 * This class acts as a Model for the CostTable
 *
 * @see CostTable
 *
 */
public class CostTableModel extends DefaultTableModel {
	// This group says what attributes can be viewed in the Cost Table

    public static int cols = 32;// number of columns

    /**
     * columnNames, columnAttributeKeys and columnVisible are all indexed by absolute column 0..31.
     * Each needs at least cols entries, and adding a column means changing all three plus the row
     * builders.
     */
    public String[] columnNames = { 
            "SelectedEntity", // 0
            "Option",//1
            "desc",//2
            "rawMatID",//3
            "ext_class",//4
            "DBCostPerUnit",//5
            "Currency",//6
            "BaseCostPerUnit(" + IceBoxConfiguration.getISOHomeCurrency() + ")",//7
            "WasteFactor",//8
            "DisplayWasteFactor",//9
            "Quantity",//10
            "DisplayQuantitySmall",//11
            "UnitsName",//12
            "DisplayQuantityLarge",//13
            "DisplayUnits",//14
            "Cost",//15
            "MaterialFactor",//16
            "DWL_PriceListAdjustment",//17
            "DWL_PriceListMultiplier",//18
            "IndirectFactorAmount",//19
            "IndirectFactorMultiplier",//20
            "Price Comment",//21
            "Price Date",//22
            "Premium",//23
            "SFN",//24
            "DealerMarkup",//25
            "DealerPoints",//26
            "RCS",//27
            "Count",//28
            "Extended COST",//29
            "Extended SFN",//30
            "Extended RCS"//31
            };

    /**
     * A null key means the column is never editable. A key is only a precondition checked in
     * isCellEditable.
     */
    public String[] columnAttributeKeys = { 
           null,
           null,
           null,
           null,//3
           null,
           "Cost",
           "Cost_Currency",
           null,// 7
           "DWL_WasteFactor",
           null,// 9
           null,// 10
           null,// 11
           null,// 12
           null,
           null,
           null,
           "MaterialPriceFactor",// 16
           "DWL_PriceListAdjustment",// 17
           "DWL_PriceListMultiplier",// 18
           "DWL_IndirectFactorAmount",// 19
           "DWL_IndirectFactorMultiplier",// 20
           "Pricing_Comment",// 21
           "NewPriceDate",// 22
           null,// 23
           null,// 24
           null,//25
           null,//26
           null,//27
           null, // 28
           null,
           null,
           null// 31
    };

    /**
     * whether to show a particular column if this column is not visible, then
     * the value is false
     */
    private boolean[] columnVisible = new boolean[cols];
    
    /**
     * This list runs parallel to dataVector with one entry per row, null for entity and total
     * rows. Every dataVector.add must be paired with an options.add, or getRowOption returns the
     * wrong row.
     */
    private Vector<OptionObject> options = new Vector<OptionObject>();

    /**
     * Creates a new CostTableModel. Columns 4, 9, 11, 13, 14 and 26 are turned
     * off by default
     */
    public CostTableModel() {
        super();

        // initialize all as visible, then cut some of them out
        for (int i = 0; i< columnVisible.length; i++) {
            columnVisible[i] = true;
        }
        // These defaults hide ext_class, DisplayWasteFactor, DisplayQuantitySmall,
        // DisplayQuantityLarge and DisplayUnits; DealerPoints is hidden below.
        columnVisible[4] = false;
        columnVisible[9] = false;
        columnVisible[11] = false;
        columnVisible[13] = false;
        columnVisible[14] = false;
        
        columnVisible[26] = false; //DealerPoints
    }

    /**
     * Sets whether or not a particular column should be visible in the table
     *
     * @param col
     * @param visible
     */
    public void setColumnVisible(int col, boolean visible) {
        // There is no bounds check: col outside 0..cols-1 throws ArrayIndexOutOfBoundsException.
        // Headers and rows only reflect the change on the next setCosts call.
        this.columnVisible[col] = visible;
    }

    /**
     * Returns whether or not a particular column should be visible in the table
     *
     * @param col
     * @return boolean set by setColumnVisible call. If setColumnVisible wasn't
     *         called, returns the default visibility
     */
    public boolean isColumnVisible(int col) {
        return this.columnVisible[col];
    }

    /**
     * takes a list of items and an indicator for whether or not zero
     * costs will be added to the table adds all of the item rows and makes a
     * new total row for each item
     *
     * @param items
     * @param showZeroCosts
     */
    public void setCosts(Vector<Vector<EntityObject>> items, boolean showZeroCosts) {
        // Rows and options are cleared together to keep them parallel.
        dataVector.clear();
        this.options.clear();
        
        // Headers are rebuilt from the current visibility flags so hidden columns drop out.
        columnIdentifiers.clear();
        populateVectorWithColumnNames(columnIdentifiers);
        Iterator rootEntity;

        if (true == IceBoxConfiguration.isCostView()) {
            rootEntity = items.iterator();
            while (rootEntity.hasNext()) {
                Vector<EntityObject> groupedItems = (Vector) rootEntity.next();
                // An empty group gets no entity row but still gets a total row with zero totals.
                // For a non-empty group the first element appears twice: as the description row
                // and again as a data row.
                if(groupedItems.size()>0)
                    addEntityRow(groupedItems.firstElement());
                addChildrenRows(groupedItems, showZeroCosts);
                addTotalRow(groupedItems);
            }
            // A structure change is fired because the set of visible columns may differ from the
            // last call.
            fireTableStructureChanged();
        } else {
            System.out.println("   Costing permissions not available in auth key.");
            IceApp.showLogMessage("You don't have permission to view this information");
            return;
        }
    }

    /**
     * gets the names of the columns that are visible
     *
     * @param columnVector - a place that the names will be added to
     */
    private void populateVectorWithColumnNames(Vector columnVector) {
        // The loop covers exactly cols entries, so columnNames must hold at least that many.
        for (int i = 0; i < cols; i++) {
            if (columnVisible[i]) {
                columnVector.add(columnNames[i]);
            }

        }

    }

    /**
     * Adds a row to the data vector that contains the description of an
     * EntityObject
     *
     * @param entityObj
     */
    private void addEntityRow(EntityObject entityObj) {
        // This row has a single cell. Reads of later columns throw inside DefaultTableModel and
        // are turned into "" by getValueAt.
        Vector rowData = new Vector();
        rowData.add(entityObj.getDescription());
        this.dataVector.add(rowData);
        this.options.add(null);
    }

    /**
     * adds a row with data about each entity in the vector passed in
     *
     * @param entities
     *            - entities to be added from
     * @param showZeroCosts
     *            - whether or not a zero cost element should be shown in the
     *            table
     */
    private void addChildrenRows(Vector<EntityObject> entities, boolean showZeroCosts) {
    	int idx = 1;
        Iterator i = entities.iterator();
        while (i.hasNext()) {
            boolean defined = true;
            Vector rowData = new Vector();
            OptionObject opt = null;
            EntityObject entity = (EntityObject) i.next();
            TypeableEntity.CostInfoContainer costs;
            if (entity instanceof TypeableEntity) {

                TypeableEntity tEntity = (TypeableEntity) entity;
                opt = tEntity.getCurrentOption();
                costs = new TypeableEntity.CostInfoContainer();
                tEntity.addExtraQuoteInfo(costs);
                String desc = tEntity.getDescription();
                String rawID = tEntity.getRawMaterialId();
                String currency = tEntity.getCostCurrency();

                // When zero costs are hidden, a row whose ext_Cost MathUtilities.isZero treats as
                // zero at tolerance .01f is dropped. addTotalRow still counts it, including its
                // SFN and RCS.
                if (!showZeroCosts && MathUtilities.isZero(costs.ext_Cost, .01f)) {
                    defined = false;
                }

                // rowItem walks absolute columns 0..31 and is incremented once per column whether
                // visible or not. Hidden columns are skipped without shifting the rest, and the
                // checks must follow columnNames order.
                int rowItem = 0;
                
                //The first column is an empty spacer cell under the entity row.
                if(columnVisible[rowItem++])
                	rowData.add("");
                
                if (columnVisible[rowItem++]) { //option = 1
                	// When the name resolves to an OptionObject the cell holds an OptionLinkCell;
                	// otherwise it holds the plain option name.
                	OptionObject rowOption = Solution.optionObjectByName(costs.ext_option);
                	if(rowOption != null)
                		rowData.add(new OptionLinkCell(rowOption));
                	else
                		rowData.add(costs.ext_option);
                }
                if (columnVisible[rowItem++])
                    rowData.add(desc);// = 2
                if (columnVisible[rowItem++])
                    rowData.add(rawID);//3
                if (columnVisible[rowItem++])
                    rowData.add(costs.ext_class);//4
                if (columnVisible[rowItem++])
                    rowData.add(new Float(costs.ext_CostPerUnit));//5
                if (columnVisible[rowItem++])
                    rowData.add(currency);//6
                if (columnVisible[rowItem++])
                    rowData.add(new Float(costs.ext_BaseCostPerUnit));//7
                // The waste factor is shown as its excess over 1, e.g. 1.15 shows as 0.15.
                if (columnVisible[rowItem++])
                    rowData.add(MathUtilities.df3.format(costs.ext_WasteFactor - 1f));//8
                if (columnVisible[rowItem++])
                    rowData.add(costs.ext_DisplayWasteFactor);//9
                if (columnVisible[rowItem++])
                    rowData.add(new Float(costs.ext_Quantity));//10
                if (columnVisible[rowItem++])
                    rowData.add(new Float(costs.ext_DisplayQuantitySmall));//11
                if (columnVisible[rowItem++])
                    rowData.add(costs.ext_UnitsName);//12
                if (columnVisible[rowItem++])
                    rowData.add(costs.ext_DisplayQuantityLarge);//13
                if (columnVisible[rowItem++])
                    rowData.add(costs.ext_DisplayUnits);//14
                if (columnVisible[rowItem++])
                    rowData.add(new Float(costs.ext_Cost));//15
                if (columnVisible[rowItem++])
                    rowData.add(new Float(costs.ext_MaterialFactor));//16
                if (columnVisible[rowItem++])
                    rowData.add(new Float(costs.ext_ListFactorAmount));//17
                if (columnVisible[rowItem++])
                    rowData.add(new Float(costs.ext_ListFactorMultiplier));//18
                if (columnVisible[rowItem++])
                    rowData.add(new Float(costs.ext_IndirectFactorAmount));//19
                if (columnVisible[rowItem++])
                    rowData.add(new Float(costs.ext_IndirectFactorMultiplier));//20
                if (columnVisible[rowItem++])
                    rowData.add(costs.ext_Comment);//21
                if (columnVisible[rowItem++])
                    rowData.add(costs.ext_Date);//22
                if (columnVisible[rowItem++])
                    rowData.add(new Float(costs.ext_Premium));//23
                if (columnVisible[rowItem++])
                    rowData.add(MathUtilities.df2.format(costs.ext_SFN));//24
                if (columnVisible[rowItem++])
                    rowData.add(new Float(costs.ext_DealerMarkup));//25
                if (columnVisible[rowItem++])
                    rowData.add(new Float(costs.ext_DealerPoints));//26
                if (columnVisible[rowItem++])
                    rowData.add(MathUtilities.df2.format(costs.ext_RCS));//27
                if (columnVisible[rowItem++])
                    rowData.add(new Integer(costs.ext_Count));//28
                // Extended columns are count times the per-item value, e.g. count 4 and cost 2.5
                // give 10.
                if (columnVisible[rowItem++])
                    rowData.add(MathUtilities.df2.format(costs.ext_Count * costs.ext_Cost));//29
                if (columnVisible[rowItem++])
                    rowData.add(MathUtilities.df2.format(costs.ext_Count * costs.ext_SFN));//30
                if (columnVisible[rowItem++])
                    rowData.add(MathUtilities.df2.format(costs.ext_Count * costs.ext_RCS));//31

            } else {
                // Id and description fill the first two cells regardless of column visibility, and
                // the rest of the row is empty.
                rowData.add(entity.getId());
                rowData.add(entity.getDescription());
            }
            // A dropped row is left out of both vectors so they stay parallel.
            if (defined) {
                this.dataVector.add(rowData);
                this.options.add(opt);
            }

        }
    }

    /**
     * adds a row the bottom of the table with the total costs of all elements
     * contained in the vector passed in called for each set of entities
     *
     * @param entities
     *            - items to sum the costs for
     */
    private void addTotalRow(Vector<EntityObject> entities) {

        float extCost = 0;
        float extSFN = 0;
        float extRCS = 0;

        Vector rowData = new Vector();

        Iterator i = entities.iterator();
        while (i.hasNext()) {

            EntityObject entity = (EntityObject) i.next();
            if (entity instanceof TypeableEntity) {
                TypeableEntity typeable = (TypeableEntity) entity;
                TypeableEntity.CostInfoContainer costs = new TypeableEntity.CostInfoContainer();
                typeable.addExtraQuoteInfo(costs);
                // Totals cover every TypeableEntity in the group, including rows hidden by
                // showZeroCosts.
                extCost += costs.ext_Count * costs.ext_Cost;
                extSFN += costs.ext_Count * costs.ext_SFN;
                extRCS += costs.ext_Count * costs.ext_RCS;
            }
        }
        int rowItem = 0;
        
        //Every visible column gets an empty cell except the three totals.
        if(columnVisible[rowItem++])
        	rowData.add("");
        if (columnVisible[rowItem++]) 	//option
            rowData.add("");
        if (columnVisible[rowItem++])   //description
            rowData.add("");
        if (columnVisible[rowItem++])   //raw material id
            rowData.add("");
        if (columnVisible[rowItem++])  //class  
            rowData.add("");
        if (columnVisible[rowItem++]) //DB cost per unit
            rowData.add("");
        if (columnVisible[rowItem++])  //currency
            rowData.add("");
        if (columnVisible[rowItem++])  //base cost per unit
            rowData.add("");
        if (columnVisible[rowItem++])  //waste factor
            rowData.add("");
        if (columnVisible[rowItem++])  //display waste factor
            rowData.add("");
        if (columnVisible[rowItem++])  // quantity
            rowData.add("");
        if (columnVisible[rowItem++])  //display quantity small
            rowData.add("");
        if (columnVisible[rowItem++])  //units name
            rowData.add("");
        if (columnVisible[rowItem++])  //quantity large
            rowData.add("");
        if (columnVisible[rowItem++])  //units 
            rowData.add("");
        if (columnVisible[rowItem++])  //cost
            rowData.add("");
        if (columnVisible[rowItem++])  //material factor
            rowData.add("");
        if (columnVisible[rowItem++])  //price list adjust
            rowData.add("");
        if (columnVisible[rowItem++])  //price list multiplier
            rowData.add("");
        if (columnVisible[rowItem++])  //indirect factor amount
            rowData.add("");
        if (columnVisible[rowItem++])  //indirect factor mult
            rowData.add("");
        if (columnVisible[rowItem++])  //comment
            rowData.add("");
        if (columnVisible[rowItem++])  //date
            rowData.add("");
        if (columnVisible[rowItem++])  //premium
            rowData.add("");
        if (columnVisible[rowItem++]) //SFN
            rowData.add("");
        if (columnVisible[rowItem++]) //DealerMarkup
            rowData.add("");
        if (columnVisible[rowItem++]) //DealerPoints
        	rowData.add("");
        if (columnVisible[rowItem++]) //RCS
            rowData.add("");
        if (columnVisible[rowItem++]) //count
            rowData.add("");
        if (columnVisible[rowItem++])
            rowData.add(MathUtilities.df2.format(extCost));//29
        if (columnVisible[rowItem++])
            rowData.add(MathUtilities.df2.format(extSFN));//30
        if (columnVisible[rowItem++])
            rowData.add(MathUtilities.df2.format(extRCS));//31

        this.dataVector.add(rowData);
        // A null option keeps the total row non-editable.
        this.options.add(null);
    }

    /**
     * Converts an index of a particular column in the visible columns to the
     * absolute index of the column in the model.
     *
     * @param index
     *            - the index that a particular column is at
     * @return the absolute position of the column in the underlying data vector
     */
    public int getColumnIndex(int index) {
        // This maps a visible column index to an absolute one. With the default hidden columns,
        // visible index 4 maps to 5. An index at or past the visible count returns
        // columnVisible.length, which is out of range for the column arrays.
        int rowIndex=0;
        int colVis = 0;
        for(rowIndex=0;rowIndex<columnVisible.length;rowIndex++){
            if(columnVisible[rowIndex]) colVis++;
            if(colVis>index) break;
        }
        return rowIndex;
    }
    
    public OptionObject getRowOption(int row){
    	// elementAt throws for a row outside the options list, so options must hold one entry per
    	// row.
    	return this.options.elementAt(row);
    }

    /**
     * Returns whether or not a cell is editable. A cell is editable only if its
     * column has an attribute key, its row has an option, and an
     * AttributeProxy exists for the key that isn't a lookup.
     *
     * @param rowIndex
     * @param columnIndex
     * @return boolean indicating if the cell is actually editable
     */
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // columnIndex is a visible index and is converted before the key lookup. getAttributeKey,
        // by contrast, takes an absolute index.
        String key = this.columnAttributeKeys[this.getColumnIndex(columnIndex)];
        OptionObject opt = this.getRowOption(rowIndex);

        if (key != null && opt != null) {
            // A key with no AttributeProxy, or one that is a lookup, is treated as not editable.
            AttributeProxy attProxy = Solution.attributeProxyByName(key);
            if (attProxy == null) {
                return false;
            }
            return !attProxy.isLookup();
        } else {
            return false;
        }
    }

    /**
     * Returns the contents of a cell, where if an exception occurs, that is
     * logged, and the return value is ""
     * @return Object contained in the cell
     */
    public Object getValueAt(int row, int column) {
        Object value = null;
        try {
            // Short rows (entity descriptions, non-typeable entities) throw for columns past their
            // end, and those cells show as "".
            value = super.getValueAt(row, column);
        } catch (Exception e) {
            System.out.println("Automatically Generated Exception Log(CostTableModel.java,590)[" + e.getClass() + "]: "
                    + e.getMessage());
            value = "";
        }
        return value;
    }

    /**
     * Returns the attribute key associated with a column
     *
     * @param column
     * @return String object describing the attribute referenced by a column
     */
    public String getAttributeKey(int column) {
        return this.columnAttributeKeys[column];
    }

}
