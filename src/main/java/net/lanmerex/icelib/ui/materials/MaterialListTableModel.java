package net.lanmerex.icelib.ui.materials;

import java.util.Vector;

import javax.swing.table.DefaultTableModel;

import net.lanmerex.IceApp;
import net.lanmerex.icelib.constants.IceBoxConfiguration;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.attributes.Attribute;

/**
 *  The DefaultTableModel extension for Material List Table.
 */
public class MaterialListTableModel extends DefaultTableModel
{
    /**
     * The keys of the different attributes to show.
     */
    public String columnAttributeKeys[] =
    { null, null, null, null, null, "Cost", "Cost_Currency", null,
        null, null, null, null, null,null, "MaterialPriceFactor",
        "DWL_PriceListAdjustment", "DWL_PriceListMultiplier", "DWL_WasteFactor",null,
        null, "DWL_IndirectFactorMultiplier", "Pricing_Comment",null, null,
        null, null, null, null, null
         };

    /**
     * The total number of columns available.
     */
    public static int cols = 29;

    /**
     * The names to show of each of the columns.
     */
    public String columnNames[] =
    {
        "SelectedEntity",
        "Option",
        "desc",
        "rawMatID",
        "ext_class",
        "DBCostPerUnit",
        "Currency",
        "BaseCostPerUnit(" + IceBoxConfiguration.getISOHomeCurrency() + ")",
        "Quantity",
        "DisplayQuantitySmall",
        "UnitsName",
        "DisplayQuantityLarge",
        "DisplayUnits",
        "Cost",
        "MaterialFactor",
        "DWL_PriceListAdjustment",
        "DWL_PriceListMultiplier",
        "WasteFactor",
        "DisplayWasteFactor",
        "IndirectFactorAmount",
        "IndirectFactorMultiplier",
        "IndirectComment",
        "Premium",
        "SFN",
        "DealerMarkup",
        "DealerPoints",
        "RCS",
        "Count",
        "Extended RCS" };


    /**
     * Indicates if the user wants the column to be visible.  By default most columns are shown.
     */
    private boolean columnVisible[] = new boolean[cols];

    /**
     * The list of Option objects shown.
     */
    private Vector<OptionObject> options = new Vector();

    /**
     * Standard Constructor.
     */
    public MaterialListTableModel()
    {
        // Every column starts visible; the indices below are then hidden by default.
        for (int i = 0; i < columnVisible.length; i++)
        {
            columnVisible[i] = true;
        }// end for

        
        columnVisible[4] = false;
        columnVisible[7] = false;
        columnVisible[8] = false;
        columnVisible[9] = false;
        columnVisible[10] = false;
        columnVisible[11] = false;
        columnVisible[12] = false;
        columnVisible[16] = false;//DisplayWaste Factor
        columnVisible[20] = false; //Premium
        columnVisible[22] = false; //markups
        columnVisible[23] = false; //Points
        
    }// end constructor

    /**
     * Called to set whether or not a column is visible.
     */
    public void setColumnVisible(int columnIndex, boolean visible)
    {
        System.out.println("Setting " + columnIndex + (visible ? " Visible" : " Invisible"));

        columnVisible[columnIndex] = visible;
    }// end method

    /**
     * Returns whether or not a column is visible.
     */
    public boolean isColumnVisible(int columnIndex)
    {
        return columnVisible[columnIndex];
    }// end method

    /**
     * Called to set the rows.
     */
    public void setRows(Vector<Vector> tileVectors)
    {
        dataVector.clear();
        options.clear();
        columnIdentifiers.clear();

        populateVectorWithColumnNames(columnIdentifiers);

        
        // If costing is not visible, display message and don't do any calculation
        //
        if(!IceBoxConfiguration.isCostView())
        {
        	System.out.println("   Costing permissions not available in auth key.");
        	IceApp.showLogMessage("You don't have permission to view this information");
        	return;
        }
        
        for(Vector o : tileVectors)
        {
        	// The first element of each vector becomes that group's header row; an empty vector
        	// adds no header row.
        	if(o.size()>0)
        	{
        		addTileOptionRow((OptionObject)o.firstElement());
        	}
        	addMaterialRows(o);
        }

        // The structure change makes the JTable rebuild its columns from columnIdentifiers.
        fireTableStructureChanged();
    }// end method

    /**
     * Based on what is selected to show, this populates the vector with column names.
     */
    private void populateVectorWithColumnNames(Vector columnIdentifiers)
    {
        if (columnVisible[0])
        {
            columnIdentifiers.add(columnNames[0]);
        }// end if

        if (columnVisible[1])
        {
            columnIdentifiers.add(columnNames[1]);
        }// end if

        if (columnVisible[2])
        {
            columnIdentifiers.add(columnNames[2]);
        }// end if

        if (columnVisible[3])
        {
            columnIdentifiers.add(columnNames[3]);
        }// end if

        if (columnVisible[4])
        {
            columnIdentifiers.add(columnNames[4]);
        }// end if

        if (columnVisible[5])
        {
            columnIdentifiers.add(columnNames[5]);
        }// end if

        if (columnVisible[6])
        {
            columnIdentifiers.add(columnNames[6]);
        }// end if

        if (columnVisible[7])
        {
            // Rebuilt on every call, so a change to the home currency shows up without rebuilding
            // the model.
            columnIdentifiers.add("BaseCostPerUnit(" + IceBoxConfiguration.getISOHomeCurrency() + ")");
        }// end if
        
        if (columnVisible[8])
        {
            columnIdentifiers.add(columnNames[8]);
        }// end if

        if (columnVisible[9])
        {
            columnIdentifiers.add(columnNames[9]);
        }// end if
        
        //quanity type
        if (columnVisible[10])
        {
            columnIdentifiers.add(columnNames[10]);
        }// end if
        
        //quantity
        if (columnVisible[11])
        {
            columnIdentifiers.add(columnNames[11]);
        }// end if
        if (columnVisible[12])
        {
            columnIdentifiers.add(columnNames[12]);
        }// end if
        if (columnVisible[13])
        {
            columnIdentifiers.add(columnNames[13]);
        }// end if

     
        //Mat Mult
        if (columnVisible[14])
        {
            columnIdentifiers.add(columnNames[14]);
        }// end if
        
        //waste
        if (columnVisible[15])
        {
            columnIdentifiers.add("WasteFactor");
        }// end if
        
        //waste
        if (columnVisible[16])
        {
            columnIdentifiers.add("DisplayWasteFactor");
        }// end if
        
        //indir amt
        if (columnVisible[17])
        {
            columnIdentifiers.add("IndirectFactorAmount");
        }// end if
        
        //ind mult
        if (columnVisible[18])
        {
            columnIdentifiers.add("IndirectFactorMultiplier");
        }// end if
        
        //ind comm
        if (columnVisible[19])
        {
            columnIdentifiers.add("IndirectComment");
        }// end if
        
        //prem
        if (columnVisible[20])
        {
            columnIdentifiers.add("Premium");
        }// end if
        
        //SFN
        if (columnVisible[21])
        {
            columnIdentifiers.add("SFN");
        }// end if
        
        //markup
        if (columnVisible[22])
        {
            columnIdentifiers.add("DealerMarkup");
        }// end if
        
        //dealer points
        if (columnVisible[23])
        {
            columnIdentifiers.add("DealerPoints");
        }// end if
        
        //RCS
        if (columnVisible[24])
        {
            columnIdentifiers.add("RCS");
        }// end if
        
        //count
        if (columnVisible[25])
        {
            columnIdentifiers.add("Count");
        }// end if
        
        //ext RCS
        if (columnVisible[26])
        {
            columnIdentifiers.add("Extended RCS");
        }// end if
 
    }// end method

    
    /**
     * The row holds only the description cell; the remaining cells read as empty through
     * getValueAt.
     */
    private void addTileOptionRow(OptionObject opt)
    {
    	Vector rowVector = new Vector();
    	
        String str = opt.getDescription();
        rowVector.add(str);
        
        // Add the value to the row vector
        //
        dataVector.add(rowVector);
        options.add(opt);
    }
    
    
    
    /**
     * Walks the material options; no rows are added for them.
     */
    private void addMaterialRows(Vector<OptionObject> matOpts)
    {
    	int rowIndex = 1;
    	for(OptionObject option : matOpts)
    	{
	        int columnIndex = 1;
	
	        Vector rowVector = new Vector();
	
	        Float quantity = null;
    	}
    }// end method

    /**
     * Adds a row holding the extended RCS total of the given entities.
     */
    private void addTotalRow(Vector<EntityObject> entVect)
    {
    	float total = 0;

            Vector rowVector = new Vector();
            
	        for(Object obj : entVect)
	        {
	            if(obj instanceof TypeableEntity)
	            {
    	            TypeableEntity te = (TypeableEntity)obj;
    	            
    	            TypeableEntity.CostInfoContainer container = new TypeableEntity.CostInfoContainer();
    	            te.addExtraQuoteInfo(container);

    	            total = total+(container.ext_Count*container.ext_RCS);
    	        }
                
	        }
            
            // Populate the row vector with the values
            //
            String str;
            int columnIndex = 1;

            if (columnVisible[0])
            {

                str = "";
                rowVector.add(str);
                columnIndex++;
            }// end if
            
            if (columnVisible[1])
            {

                str = "";
                rowVector.add(str);
                columnIndex++;
            }// end if

            if (columnVisible[2])
            {

                str = "";
                rowVector.add(str);
                columnIndex++;
            }// end if
            
            if (columnVisible[3])
            {

                str = "";
                rowVector.add(str);
                columnIndex++;
            }// end if

            if (columnVisible[4])
            {


                str = "";
                rowVector.add(str);
                columnIndex++;
            }// end if

            if (columnVisible[5])
            {

                str = "";

                rowVector.add(str);

                columnIndex++;
            }// end if

            if (columnVisible[6])
            {

                str = "";
                
                rowVector.add(str);

                columnIndex++;
            }// end if
        
            if (columnVisible[7])
            {

                str = "";
                
                rowVector.add(str);

                columnIndex++;
            } // end if

        
            if (columnVisible[8])
            {

            	str = "";

                rowVector.add(str);

                columnIndex++;
            }// end if

        
            if (columnVisible[9])
            {

            	str = "";

                rowVector.add(str);

                columnIndex++;
            }// end if
        
            if (columnVisible[10])
            {

            	str = "";

                rowVector.add(str);

                columnIndex++;
            }// end if
        
            
            if (columnVisible[11])
            {

            	str = "";

                rowVector.add(str);

                columnIndex++;
            }// end if
        
            
            if (columnVisible[12])
            {

            	str = "";

                rowVector.add(str);

                columnIndex++;
            }// end if
        
            if (columnVisible[13])
            {

            	str = "";

                rowVector.add(str);

                columnIndex++;
            }// end if
        
            if (columnVisible[14])
            {

            	str = "";

                rowVector.add(str);

                columnIndex++;
            }// end if
        
            
            if (columnVisible[15])
            {

            	str = "";

                rowVector.add(str);

                columnIndex++;
            }// end if
        
            
            if (columnVisible[16])
            {

            	str = "";

                rowVector.add(str);

                columnIndex++;
            }// end if
        
            
            
            if (columnVisible[17])
            {

            	str = "";

                rowVector.add(str);

                columnIndex++;
            }// end if
            
            if (columnVisible[18])
            {

            	str = "";

                rowVector.add(str);

                columnIndex++;
            }// end if
        
            
            if (columnVisible[19])
            {

            	str = "";

                rowVector.add(str);

                columnIndex++;
            }// end if
            
            
            if (columnVisible[20])
            {

            	str = "";

                rowVector.add(str);

                columnIndex++;
            }// end if
        
            
            if (columnVisible[21])
            {

            	str = "";

                rowVector.add(str);

                columnIndex++;
            }// end if
            
            
            if (columnVisible[22])
            {

            	str = "";

                rowVector.add(str);

                columnIndex++;
            }// end if
            
            if (columnVisible[23])
            {

            	str = "";

                rowVector.add(str);

                columnIndex++;
            }// end if
            
            if (columnVisible[24])
            {

            	str = "";

                rowVector.add(str);

                columnIndex++;
            }// end if
            
            
            if (columnVisible[25])
            {

            	str = "";

                rowVector.add(str);

                columnIndex++;
            }// end if
            
            if (columnVisible[26])
            {
                rowVector.add(total);

                columnIndex++;
            }// end if
            
            // Add the value to the row vector
            //
            dataVector.add(rowVector);
            // A null option marks this row as a total, so none of its cells can be edited.
            options.add(null);

    }// end method
    

    /**
     * Called to get a referenced index that has been confirmed to be visible.
     */
    public int getColumnIndex(int columnIndexParam)
    {
        // Returns the full index of the (columnIndexParam + 1)-th visible column. With the default
        // visibility, display column 4 maps to 5 and display column 6 maps to 13. When
        // columnIndexParam is not below the visible count, the loop runs out and cols (29) is
        // returned.
        int actualIndex = 0;

        int visibleCount = 0;

        for (actualIndex = 0; actualIndex < columnVisible.length; actualIndex++)
        {
            if (columnVisible[actualIndex])
            {
                visibleCount++;
            }// end if

            if (visibleCount > columnIndexParam)
            {
                break;
            }// end if
        }// end for

        return actualIndex;
    }// end method

    /**
     * Called to get the option for a specific row.
     */
    public OptionObject getRowOption(int row)
    {
        // Throws ArrayIndexOutOfBoundsException for a row at or beyond the number of rows added.
        return options.elementAt(row);
    }// end method

    /**
     * Determines if a cell is editable.
     */
    public boolean isCellEditable(int row, int column)
    {
        // A cell is editable only when its column has an attribute key, its row has an option,
        // that option holds the attribute, and the attribute is not a lookup. Total rows, which
        // have a null option, are never editable.
        int actualColumnIndex = getColumnIndex(column);
        String attrKey = columnAttributeKeys[actualColumnIndex];
        OptionObject option = getRowOption(row);

        boolean keyAndOptnVal = (attrKey != null) && (option != null);

        Attribute attr = null;

        if (keyAndOptnVal)
        {
            attr = option.getAttributeObject(attrKey);
        }// end if

        boolean editable = true;

        if (attr == null)
        {
            editable = false;
        }// end if
        else if (attr.isLookup())
        {
            editable = false;
        }// end if

        return editable;
    }// end method

    /**
     * Called to retrieve the Object at the given cell in the Material List Table Model.
     */
    public Object getValueAt(int rowIndex, int columnIndex)
    {
        Object retVal = "";

        // Rows can be shorter than the header list (a tile row holds one cell). DefaultTableModel
        // throws for a missing cell, so an empty string is shown instead.
        try
        {
            retVal = super.getValueAt(rowIndex, columnIndex);
        }
        catch (Exception befEx)
        {
            System.out.println("Automatically Generated Exception Log(MaterialListTableModel.java,531)[" + befEx.getClass()
                    + "]: " + befEx.getMessage());
            retVal = "";
        }// end try/catch exception

        return retVal;
    }// end method

    /**
     * Called to get the attribute key at the given index.
     */
    public String getAttributeKey(int index)
    {
        // Takes a full column index, not a display index.
        return columnAttributeKeys[index];
    }// end method
}// end class
