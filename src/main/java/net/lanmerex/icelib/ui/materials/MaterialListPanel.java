/*
 * Builds a Swing panel that, for a user-chosen class, finds every world type whose entity class is
 * assignable to it. For each option of those types it walks the material options reachable through
 * nested types, writes one pipe-separated line per material option to a file, and hands the
 * collected option lists to the table model. setRows is the hub: setSolution, main, the class
 * button, each column check box and each single-row table edit all end by calling it, so the file
 * and the table are rebuilt every time. Inside setRows, populateMaterials recurses through the
 * options and shares three things that setRows sets up before the walk: the fileOut stream, the
 * listedOptions set and the tileLists vector. Edits typed into the table are written back to
 * option attributes through tableChanged. choosenClass and frame are static, so all instances
 * share them.
 */
package net.lanmerex.icelib.ui.materials;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.util.Iterator;
import java.util.Stack;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import net.lanmerex.AuthorizationProxy;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.LightWeightTypeObject;
import net.lanmerex.icelib.main.MaterialEntity;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.ui.dataEditor.CSVReportFrame;
import net.lanmerex.icelib.ui.dataEditor.DataEditorMainFrame;
import net.lanmerex.icelib.ui.dataEditor.searchview.ClassNameSearchView;
import net.lanmerex.icelib.ui.dataEditor.searchview.SearchView;
import net.lanmerex.icelib.ui.dataEditor.searchview.SearchViewable;
import net.lanmerex.utilities.GuiUtilities;

import org.apache.log4j.Logger;

/**
 * An extension of JPanel that may be used in dataEditor or as a stand alone application.
 */
public class MaterialListPanel extends JPanel implements ChangeListener, ActionListener, TableModelListener
{
    /**
     * The logger.
     */
    private static Logger logger = Logger.getLogger(MaterialListPanel.class);

    /**
     * The check boxes for showing or hiding columns.
     */
    JCheckBox showColumnCheckBoxes[] = new JCheckBox[MaterialListTableModel.cols];

    /**
     * The option lists shown, one per walked option, each headed by that option.
     */
    Vector tileLists;

    /**
     * Report Class selection button.
     */
    JButton classButton;

    /**
     * Data Editor button.
     */
    JButton dataEditorButton;

    /**
     * The class being reported on.
     */
    Class reportClass = null;

    /**
     * The solution being displayed.
     */
    Solution solution;

    /**
     * The data model.
     */
    MaterialListTableModel dataModel = new MaterialListTableModel();


    /**
     * The stream that report lines go to. setRows opens it before the walk and closes it
     * afterwards, and populateMaterials writes into it while it is open.
     */
    PrintStream fileOut;


    /**
     * The options already written to the file.
     */
    Vector<OptionObject> listedOptions;




    /**
     * This application frame.
     */
    static JFrame frame;

    /**
     * The choosen class.
     */
    static String choosenClass;

    /**
     * Standard Constructor.
     */
    public MaterialListPanel() throws HeadlessException
    {
        super();
        // The panel listens to its own model, so a value typed into a cell reaches tableChanged
        // and is applied to the option's attribute.
        dataModel.addTableModelListener(this);

        JPanel headerPanel = new JPanel();
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints constraints = new GridBagConstraints();
        // Four columns, of which only the last takes spare width (weight 1), and three rows, of
        // which only the last takes spare height, so the buttons keep their minimum sizes at the
        // top left.
        int[] cWidth = { 100, 10, 10, 10 };
        double[] cWeight = { 0, 0, 0, 1 };
        int[] rHeight = { 10, 10, 10 };
        double[] rWeight = { 0, 0, 1 };

        layout.columnWeights = cWeight;
        layout.rowWeights = rWeight;
        layout.columnWidths = cWidth;
        layout.rowHeights = rHeight;
        headerPanel.setLayout(layout);

        constraints.fill = GridBagConstraints.BOTH;
        constraints.gridwidth = 2;
        constraints.gridx = 0;
        constraints.gridy = 0;

        constraints.gridwidth = 1;
        constraints.gridx = 2;
        constraints.gridy = 1;

        classButton = new JButton("Choose Class: null");
        classButton.addActionListener(this);
        headerPanel.add(classButton, constraints);

        dataEditorButton = new JButton("Sculptor");
        dataEditorButton.addActionListener(this);
        constraints.gridwidth = 1;
        constraints.gridx = 0;
        constraints.gridy = 1;

        headerPanel.add(dataEditorButton, constraints);

        setLayout(new BorderLayout());

        add(headerPanel, BorderLayout.NORTH);

        JPanel checkBoxPanel = new JPanel();
        // One grid row per model column, so the 29 check boxes stack in a single column.
        checkBoxPanel.setLayout(new GridLayout(MaterialListTableModel.cols, 1));

        for (int i = 0; i < showColumnCheckBoxes.length; i++)
        {
            showColumnCheckBoxes[i] = new JCheckBox(dataModel.columnNames[i]);
            showColumnCheckBoxes[i].setSelected(dataModel.isColumnVisible(i));
            // The action command carries the column index as text, for example "14" for
            // MaterialFactor, and actionPerformed parses it back to know which column to toggle.
            showColumnCheckBoxes[i].setActionCommand("" + i);
            showColumnCheckBoxes[i].addActionListener(this);
            checkBoxPanel.add(showColumnCheckBoxes[i]);
        }
        add(checkBoxPanel, BorderLayout.EAST);

        MaterialListTable mst = new MaterialListTable(dataModel);
        CSVReportFrame.checkWindowsVistaIssues(mst);
        mst.setCellSelectionEnabled(true);
        JScrollPane scrollPane = new JScrollPane(mst);

        // Add the scroll pane to this application panel.
        //
        mst.setPreferredScrollableViewportSize(new Dimension(500, 70));
        add(scrollPane, BorderLayout.CENTER);
    }// end constructor

    /**
     * Sets the current solution.
     */
    public void setSolution(Solution sol)
    {
        // Storing the solution immediately rebuilds both the file and the table.
        solution = sol;
        setRows();
    }// end method
    
    /**
     * Resolves choosenClass by name and starts a fresh tileLists. If the class resolves, it writes
     * a new file with a header and the material lines, then gives tileLists to the model.
     * Class.forName(null) throws NullPointerException, which the general catch absorbs, so a null
     * or unknown name leaves reportClass null and the model receives an empty list.
     */
    public void setRows()
    {
        // Find the list of entities.
        //
        try 
        {
        	System.out.println("Searching for class: "+choosenClass);
            reportClass = Class.forName(choosenClass);
            System.out.println("Found: "+reportClass);
        }
        catch (Exception ex)
        {
            System.out.println("Automatically Generated Exception Log(MaterialListPanel.java,188)[" + ex.getClass()
                    + "]: " + ex.getMessage());
            reportClass = null;
        }// end try/catch exception

        // A new vector on every run rather than a cleared one; each populateMaterials call adds
        // one entry to it.
        tileLists = new Vector();

        if (reportClass == null)
        {
            // Don't select anything
            //
        }
        else // (reportClass != null)
        {
        	 File file = new File("C:/materials.csv");
			 if(file!=null)
			 {
			        try
                    {
                        // PrintStream(File) creates or truncates the file, so each run replaces
                        // the previous report. If the file cannot be opened, the walk is skipped
                        // and the model gets an empty list.
                        fileOut = new PrintStream(file);
                        
                          // Nineteen pipe-separated header fields, in the same order as the data
                          // line built in populateMaterials, so adding a column means changing
                          // both together.
                          fileOut.println(
                          "Option"+"|"+ "Description"+"|"+
                          "Cost"+"|"+"Cost per sqft"+"|" +
                          "GSA_Amount"+"|"+ "GSA_Multiplier"+"|"+ "GSA_CostPerSqft"+"|"+
                          "Waste"+"|"+ "Multiplier"+"|"+ "Expiry"+"|"+
                           "Cost Comment"+"|"+ "Currency"+"|"+
                          "FinFamMax"+"|"+ "MaxWidth"+"|"+ 
                          "MaxHeight"+"|"+ "MinWidth"+"|"+ 
                          "MinHeight"+"|"+ "Diag"+"|"+ "Heirarchy"
                          );
                        
                        // Reset on every run, so an option reachable from several tiles is written
                        // only once per run. The first path that reaches it supplies its dimension
                        // fields and Heirarchy.
                        listedOptions = new Vector<OptionObject>();
                        
                        for(TypeObject type : Solution.getWorldTypes().values())
                        {
                        	if(type.getEntityClass()!=null)
                        	{
                        		// Matches the chosen class itself and any subclass or implementer
                        		// of it. Types with no entity class were already skipped.
                        		if(reportClass.isAssignableFrom(type.getEntityClass()))
                        		{
                        			System.out.println("Tile: "+type);
                        			for(OptionObject option: type.getPossibleOptionVector())
                        			{
                        				System.out.println("    Option:"+option);
                        				//tile->Mat
                        				populateMaterials(option,new Stack<Object>(),0);
                        			}
                        		}
                        	}
                        }
                        fileOut.close();
                    }
                    catch (FileNotFoundException e1)
                    {
                        e1.printStackTrace();
                    }
			 }
        }// end ifelse reportClass == null
        

        // Reached on every path, including an unresolved class, so the table always reflects the
        // latest run.
        dataModel.setRows(tileLists);
    }// end method
    
    
    /**
     * Depth-first walk from one option through its types. Each material option reached is written
     * to the file once per setRows run, added to opt's list in tileLists and then walked itself.
     * listedTypes is the path from the root: every push (a type at 280, a material option at
     * 296) is popped before the next sibling, so the stack is unchanged on return. Needs fileOut
     * open and listedOptions and tileLists set, which only setRows arranges.
     */
    public void populateMaterials(OptionObject opt, Stack listedTypes, int depth)
    	{
    		//screen the types for material options
    		Vector<OptionObject> retOpts = new Vector<OptionObject> ();
    		// The visited option heads its own list, so tileLists gains one entry per call, both
    		// for tile options and for each material option walked from them.
    		retOpts.add(opt);
    		tileLists.add(retOpts);
    		
    		for(LightWeightTypeObject ltypeRef: opt.getTypeList())
    		{
    			TypeObject type = ltypeRef.getType();
    			
				// Types go onto the path too, but getAttributeValues reads only OptionObject
				// entries, so types show up only in the Heirarchy text.
				listedTypes.push(type);
    			
    			depth++;
    			if(type.getEntityClass()!=null)
    			{
    				//Only material types are written to the file
    				if(MaterialEntity.class.isAssignableFrom(type.getEntityClass()))
    				{
    					for (OptionObject actualOpt : type.getPossibleOptionVector())
    					{
    					    /*If not printed then add the info to the file*/
    					    
    					    if(!listedOptions.contains(actualOpt))
    					    {
    					        listedOptions.add(actualOpt);
    					        retOpts.add(actualOpt);
    					        
    					        // Pushed before the dimension lookups so that the option's own
    					        // attributes are included in the joined values and Heirarchy ends
    					        // with it.
    					        listedTypes.push(actualOpt);
    					        String strGSA_CostSingle = actualOpt.getAttributeValueAsString("DWL_PriceListAdjustment");
    					        String strGSA_Multiplier = actualOpt.getAttributeValueAsString("DWL_PriceListMultiplier");
    					        String strMatMultiplier = actualOpt.getAttributeValueAsString("MaterialPriceFactor");
    					        String strWaste = actualOpt.getAttributeValueAsString("DWL_WasteFactor");
    					        
    					        String costStrng = actualOpt.getAttributeValueAsString("Cost");
    					        String strCostSqft = "";
    					        float cost = 0;
    					       
    					        try 
    					        {
    					            // The per-square-foot value is cost times 144: Cost "2.5"
    					            // gives "360.0". A missing Cost makes parseFloat throw
    					            // NullPointerException, which reaches the general catch; in
    					            // either failure cost stays 0 and the per-square-foot field
    					            // stays empty.
    					            cost = Float.parseFloat(costStrng);
    					        	strCostSqft = ""+(cost*144);
    					        	
    					        }
    					        catch (NumberFormatException ex)
    			                {
    			                    logger.warn("NumberFormatException: "+ex.getMessage() +" occured in populateMaterials[MaterialListPanel] for "+"costStrng");
    			                }// end try/catch. NumberFormatException
    			                catch (Exception ex)
    			                {
    			                    System.out.println("Automatically Generated Exception Log(MaterialListPanel.java,329)["
    			                            + ex.getClass() + "]: " + ex.getMessage());
    			                }// end try/catch exception
    					        
    					        String strCostSqftGSA = "";
    					        try{
    					        	float factor = Float.parseFloat(strGSA_Multiplier);
    					        	{
    					        		// Example: Cost 2.5 with a multiplier of 1.1 gives about
    					        		// 396. If Cost failed to parse, cost is still 0, so this
    					        		// field prints 0.0 instead of staying empty.
    					        		strCostSqftGSA = ""+(cost*144*factor);
    					        	
    					        	}
    					        }
    					        catch (NumberFormatException ex)
    			                {
    			                    logger.warn("NumberFormatException: "+ex.getMessage() +" occured in populateMaterials[MaterialListPanel] for "+"GSA_Multiplier");
    			                }// end try/catch. NumberFormatException
    			                catch (Exception ex)
    			                {
    			                    System.out.println("Automatically Generated Exception Log(MaterialListPanel.java,342)["
    			                            + ex.getClass() + "]: " + ex.getMessage());
    			                }// end try/catch exception
    					        
    					        String strComment = actualOpt.getAttributeValueAsString("Pricing_Comment");
    					        actualOpt.getAttributeValueAsString("DWL_PriceListMultiplier");
    					        actualOpt.getAttributeValueAsString("DWL_PriceListAdjustment");
    					        String strExpiry = actualOpt.getAttributeValueAsString("End_Date");
    					        String strCurrency = actualOpt.getAttributeValueAsString("Cost_Currency");
    					        String strFinishFamily = actualOpt.getAttributeValueAsString("DWL_FinishFamily");
    					        // Each dimension joins the named attribute from every option on
    					        // the current path, from the root down to this option.
    					        String strMaxWidth = getAttributeValues(listedTypes,"MaxWidth");
    					        String strDiag = getAttributeValues(listedTypes,"MinDiagonal");
    					        String strMinHeight = getAttributeValues(listedTypes,"MinHeight");
    					        String strMinWidth = getAttributeValues(listedTypes,"MinWidth");
    					        String strMaxHeight = getAttributeValues(listedTypes,"MaxHeight");
    					        
    					        // String concatenation prints missing single attributes as "null",
    					        // and the path prints through Stack.toString as a bracketed,
    					        // comma-separated list.
    					        fileOut.println(
    				                    actualOpt.getId()+"|"+ actualOpt.getDescription()+"|"+
    				                    costStrng+"|"+strCostSqft+"|" +
    				                    strGSA_CostSingle+"|"+ strGSA_Multiplier+"|"+ strCostSqftGSA+"|"+
    				                    strWaste+"|"+ strMatMultiplier+"|"+ strExpiry+"|"+
    				                    strComment+"|"+ strCurrency+"|"+
    				                    strFinishFamily+"|"+ 
    				                    strMaxWidth+"|"+ strMaxHeight+"|"+
    				                    strMinWidth+"|"+ strMinHeight+"|"+ strDiag+"|"+
    				                    listedTypes
    					            );
    					        // The recursion runs after this option's line is written, so its
    					        // nested materials follow it in the file. The pop afterwards
    					        // restores the path for the next sibling.
    					        populateMaterials(actualOpt, listedTypes, depth + 1);
    					        listedTypes.pop();
    					    }
    					}
    				}
		        }
    			// Removes the type pushed at the top of this loop iteration.
    			listedTypes.pop();	
    		}
    	}
	
	
	/**
	 * Walks the stack bottom to top, appending each non-null value followed by a comma. For
	 * example, options with MaxWidth "48" and "36" give "48,36,". When no option on the path has
	 * the attribute, the method returns the text "null", matching how missing single attributes
	 * print.
	 */
	public String getAttributeValues(Stack list, String arrName)
	{
		String retStr = "";
	
		for(Object obj: list)
		{
			if(obj instanceof OptionObject)
			{
				String tmp = ((OptionObject)obj).getAttributeValueAsString(arrName);
				if(tmp!=null)
				{
					retStr += tmp+",";
				}
			}
			
		}
		if(retStr.equals(""))
		{
			retStr = "null";
		}
		return retStr;
	}

    /**
     * The recursive method for adding children entities.
     */
    public void addChildren(EntityObject entObj, Vector rows)
    {
        // Depth-first listing of descendants into rows, where each child is added before its own
        // children.
        Iterator iter = entObj.getChildren();

        while (iter.hasNext())
        {
            EntityObject childEnt = (EntityObject) iter.next();

            // A quote-stopper child is skipped together with its whole subtree.
            if ( (childEnt instanceof TypeableEntity) && (((TypeableEntity) childEnt).isItemQuoteStopper()))
            {
                continue;
            }// end if

            rows.add(childEnt);

            addChildren(childEnt, rows);
        }// end while

        // Every call, recursive ones included, ends here, so a tree of n added entities triggers
        // n+1 rebuilds.
        setRows();
    }// end method

    /**
     * Main method for running this application.
     */
    public static void main(String args[])
    {
    	// Authorization and world loading come first, because setRows reads
    	// Solution.getWorldTypes.
    	AuthorizationProxy.performAuthorization();
        
		Solution.initWorld();
    	
        int width = 800;
        int height = 600;

        
        frame = new JFrame();

        frame.setSize(new Dimension(width, height));
        GuiUtilities.setLocationToCenter(frame);


        MaterialListPanel mainPanel = new MaterialListPanel();
        frame.setContentPane(mainPanel);

        // choosenClass starts null, so this first rebuild yields an empty table until a class is
        // picked.
        mainPanel.setRows();

        frame.setVisible(true);
    }// end main method

    /**
     * The ActionListener implementation to react to the buttons and check boxes.
     */
    public void actionPerformed(ActionEvent event)
    {
        if (event.getSource() == classButton)
        {
            // The anonymous view stores the picked name into the static choosenClass. The button
            // label and the rebuild then use whatever that field holds once showView returns.
            SearchViewable searchView = new ClassNameSearchView(Solution.getClassListing(), DataEditorMainFrame.CURRENT_DATABASE)
            {
                public void classPicked(String clName)
                {
                    MaterialListPanel.choosenClass = clName;
                }// end method
            };

            SearchView.showView(searchView, "Select Class", "*", frame);

            classButton.setText("Choose class: " + choosenClass);
            setRows();
        }// end if
        else if (event.getSource() == dataEditorButton)
        {
            DataEditorMainFrame.getInstance();
        }// end if
        else if (event.getSource() instanceof JCheckBox)
        {
            // Parses the index stored in the action command by the constructor.
            int columnToGetShowStatus = Integer.parseInt(event.getActionCommand());

            boolean newShowValue = showColumnCheckBoxes[columnToGetShowStatus].isSelected();

            // A visibility change takes effect only when the model's setRows rebuilds its column
            // identifiers, which is why the rebuild follows.
            dataModel.setColumnVisible(columnToGetShowStatus, newShowValue);

            setRows();
        }// end if
    }// end method

    /**
     * The Table Model Listener Implementation.
     */
    public void tableChanged(TableModelEvent event)
    {
        // fireTableStructureChanged sends an event whose first row is -1 (the header row), so this
        // test keeps a rebuild from handling its own event. Only single-row cell updates pass.
        if ( (event.getFirstRow() != -1) && (event.getFirstRow() == event.getLastRow()))
        {
            int columnDisplayIndex = event.getColumn();
            int rowDisplayIndex = event.getFirstRow();
            OptionObject option = dataModel.getRowOption(rowDisplayIndex);
            // Converts the on-screen column to a full index by counting visible columns. With the
            // default visibility, display column 4 maps to index 5, whose key is "Cost".
            int columnIndex = dataModel.getColumnIndex(columnDisplayIndex);
            String attributeKey = dataModel.getAttributeKey(columnIndex);
            Object newValue = dataModel.getValueAt(rowDisplayIndex, columnDisplayIndex);

            // Rows with no option, such as total rows, accept no edits; the rebuild discards the
            // typed value.
            if (option == null)
            {
                Toolkit.getDefaultToolkit().beep();

                System.out.println("-- Option is null: Option: " + option + " Attribute: " + attributeKey);

                setRows();
            }// end if
            else
            {
                Attribute attribute = option.getAttributeObject(attributeKey);

                // Lookup attributes are refused; the rebuild at the end puts back the stored
                // value.
                if ( (attribute != null) && (attribute.isLookup()))
                {
                    Toolkit.getDefaultToolkit().beep();

                    System.out.println("-- Attribute is a lookup attribute. " + "Option: " + option + " Attribute: " + attributeKey);
                }// end if
                else if (attribute != null)
                {
                    // This prints only a log line. The change itself is applied by
                    // setCurrentValueAsString, and only when the cell value is a String.
                    System.out.println("Update attributes set value = '" + newValue + "' where option_id = '" + option + "' and attribute_id = '" + attributeKey + "';");

                    if (newValue instanceof String)
                    {
                        String stringValue = (String) newValue;

                        attribute.setCurrentValueAsString(stringValue);
                    }// end if
                }// end elseif
                else
                {
                    Toolkit.getDefaultToolkit().beep();

                    System.out.println("-- Could not find attribute to change. " + "Option: " + option + " Attribute: " + attributeKey);
                }// end if

                // Rebuilds after every attempt, so the table shows the stored values whether or
                // not the edit applied.
                setRows();
            }// end if
        }// end if
    }// end method

    /**
     * The stateChanged event implementation.
     */
    public void stateChanged(ChangeEvent event)
    {}// end method

}// end class
