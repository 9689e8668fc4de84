/*
 * Shows a Swing window whose cost table lists entities grouped under quote-stopper roots and lets
 * the user edit option attributes in place. Items come either from the current solution's
 * selection or, for a given entity class, from sample entities, one per type and option. setItems
 * walks each quote-stopper item's subtree into a list and hands all lists, with the show-costless
 * flag, to the CostTableModel. The filter checkbox, the column checkboxes and each single-row
 * table edit end by calling setItems again, so the table is rebuilt from items rather than
 * patched. setItems gathers lists only once setSolution has supplied a solution.
 */
package net.lanmerex.icelib.ui.pricing;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.AbstractAction;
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
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.ui.dataEditor.CSVReportFrame;
import net.lanmerex.utilities.GuiUtilities;
import net.dalmedex.icebox.utilities.Path;
import net.dalmedex.icecore.basemodule.baseclasses.exceptions.NonEntityObjectException;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Selectable;

/**
 * A frame for editing costs.
 */
public class PricingFrame extends JFrame implements WindowListener, ChangeListener, ActionListener,
                                                    TableModelListener
{
	
	JCheckBox showCostlessItemsCB;
	/**
	 * One checkbox per model column; each one's action command is its column index as text, which
	 * actionPerformed parses back to find the column.
	 */
	JCheckBox []showColumnCheckBoxes = new JCheckBox[CostTableModel.cols];
	
	/**
	 * One list per quote-stopper entity: element 0 is the stopper itself, followed by typeable
	 * descendants down to, but not including, any nested quote stoppers, which get lists of their
	 * own.
	 */
	Vector<Vector<EntityObject>> stopperLists;
	Solution solution;
	CostTableModel dataModel;
	/**
	 * Entities the table is built from; replaced wholesale by the two setCosts methods and also
	 * what the Save button exports.
	 */
	Vector<EntityObject> items = new Vector<EntityObject>();

	public PricingFrame() throws HeadlessException
	{
		this.setIconImage(Toolkit.getDefaultToolkit().createImage(Path.PATH_ICEBOX_ICON_PNG));
		setTitle("Price Editor");

		dataModel 				= new CostTableModel();
		dataModel.addTableModelListener(this);
		
		JPanel topPanel			= new JPanel();
		GridBagLayout layout	= new GridBagLayout();
		GridBagConstraints gbc	= new GridBagConstraints();
		
		// Four columns by three rows with 10-pixel minimums; only the last column and last row
		// carry weight, so spare space goes there and the button and checkbox stay at the top
		// left.
		int []columnWidths		= new int[]{10,10,10,10};
		double []columnWeights	= new double[] {0.0, 0.0, 0.0, 1.0};
		int []rowHeights		= new int[] {10, 10, 10};
		double []rowWeights		= new double[] {0.0, 0.0, 1.0};
		layout.columnWeights	= columnWeights;
		layout.rowWeights		= rowWeights;
		layout.columnWidths		= columnWidths;
		layout.rowHeights		= rowHeights;
		
		topPanel.setLayout(layout);
		gbc.fill = GridBagConstraints.BOTH;
		gbc.gridwidth = 2;
		gbc.gridx = 0;
		gbc.gridy = 0;
		// The report button spans the first two grid columns of row 0.
		topPanel.add(new JButton(new CostReportAction("Save To CSV")), gbc);
		
		showCostlessItemsCB = new JCheckBox("Show items without cost");
		showCostlessItemsCB.setSelected(true);
		// A ChangeListener fires on any button-model change, including press and rollover, so
		// setItems can run several times for one click.
		showCostlessItemsCB.addChangeListener(this);

		gbc.gridwidth = 1;
		gbc.gridx = 0;
		gbc.gridy = 1;
		topPanel.add(showCostlessItemsCB, gbc);
		
		setLayout(new BorderLayout());
		add(topPanel, BorderLayout.NORTH);
		
		JPanel checkboxPanel = new JPanel();
		checkboxPanel.setLayout(new GridLayout(showColumnCheckBoxes.length, 1));
		for (int i = 0; i < showColumnCheckBoxes.length; i++) 
		{
			// Labels and initial states come from the model, so the panel starts out matching the
			// model's visible columns.
			showColumnCheckBoxes[i] = new JCheckBox(dataModel.columnNames[i]);
			showColumnCheckBoxes[i].setSelected(dataModel.isColumnVisible(i));
			showColumnCheckBoxes[i].setActionCommand(i+"");
			showColumnCheckBoxes[i].addActionListener(this);
			checkboxPanel.add(showColumnCheckBoxes[i]);
		}
		add(checkboxPanel, BorderLayout.EAST);
		
		CostTable table = new CostTable(dataModel);
		CSVReportFrame.checkWindowsVistaIssues(table);
		table.setCellSelectionEnabled(true);
		
		JScrollPane scrollPane = new JScrollPane(table);
		table.setPreferredScrollableViewportSize(new Dimension(500, 70));
		
		this.add(scrollPane, BorderLayout.CENTER);
	}

	public void setSolution(Solution solution) 
	{
		this.solution = solution;
	}

	/**
	 * Needs setSolution first. A selected object that is not an EntityObject aborts with
	 * NonEntityObjectException, leaving items holding only the entities seen before it and the
	 * table not rebuilt.
	 */
	public void setCostsFromSelectedEntities()
	{
		items = new Vector<EntityObject>();
		for(Selectable selected : solution.getSelectedEntities()) 
		{
			if(selected instanceof EntityObject)
				items.add((EntityObject)selected);
			else
				throw new NonEntityObjectException();
		}
		
		setItems();
	}

	/**
	 * Rebuilds stopperLists from scratch. Only items that are typeable quote stoppers become roots;
	 * other items are skipped.
	 */
	protected void setItems()
	{
		boolean showCostlessItems = showCostlessItemsCB.isSelected();
		//If we have a solution, get quote stoppers... 
		stopperLists = new Vector<Vector<EntityObject>>();
		// Without a solution no lists are built and the model gets an empty vector, as happens
		// when main calls setItems.
		if(solution != null)
		{
			for (int i = 0; i < items.size(); i++) 
			{
				// Only items that are themselves quote stoppers start a list; stoppers nested
				// deeper are reached through populateStoppers.
				if (items.elementAt(i) instanceof TypeableEntity
						&& ((TypeableEntity)items.elementAt(i)).isItemQuoteStopper()) 
					this.populateQuoteStoppers(items.elementAt(i), stopperLists);
			}
		}
		dataModel.setCosts(stopperLists, showCostlessItems);
	}

	/**
	 * Loads one sample entity for each type whose entity class is exactly clazz and each option of
	 * that type, then rebuilds; two matching types with three and one options give four items.
	 */
	public void setCostsFromClass(Class clazz)
	{
		Vector<TypeObject> types = getTypesForClass(clazz);
		items = this.getEntitiesForTypes(types).getChildrenVector();
		setItems();
	}
	
	private Vector<TypeObject> getTypesForClass(Class clazz)
	{
		HashMap worldTypes = Solution.getWorldTypes();
		Iterator iter = worldTypes.keySet().iterator();
		Vector<TypeObject> types = new Vector<TypeObject>();
		while(iter.hasNext())
		{
			String key = (String)iter.next();
			TypeObject o = (TypeObject)worldTypes.get(key);
			// Broken entries in the world type map are logged and skipped rather than failing the
			// whole scan; the result's order follows HashMap iteration.
			if(o==null || o.getEntityClass() == null)
			{
				System.out.println("Type " + key + " is null or the entity class is null... " + o);
				if(o != null)
				{
					System.out.println("--> " + o.getEntityClass());
				}
				continue;
			}
			// equals means an exact class match, so types whose entity class is a subclass are not
			// picked up.
			if(o.getEntityClass().equals(clazz))
				types.addElement(o);
		}
		return types;
	}
	
	private Solution getEntitiesForTypes(Vector<TypeObject> types)
	{
		// The new Solution serves as a container whose children become the items, each created
		// under the name Sample.
		Solution s = new Solution();
		Vector<OptionObject> options = new Vector<OptionObject>();
		for (int i = 0; i < types.size(); i++) 
		{
			options = types.elementAt(i).getPossibleOptionVector();
			for (int j = 0; j < options.size(); j++) 
			{
				s.addToTree(Solution.createNewEntity("Sample", types.elementAt(i), options.elementAt(j)));
			}
		}
		return s;
	}

	/**
	 * The list is appended only after the subtree walk, so a nested stopper's list lands in the
	 * result ahead of its ancestor's list.
	 */
	private void populateQuoteStoppers(EntityObject parent, Vector stoppers)
	{
		Vector<EntityObject> entityVector = new Vector<EntityObject>();
		entityVector.add(parent);
		populateStoppers(parent, entityVector);
		//Done - now add the stopper vector to the whole list
		stoppers.add(entityVector);
	}
	
	/**
	 * Depth-first walk: a typeable non-stopper child is added and then descended; a non-typeable
	 * child is not added but its children are still searched; a stopper child starts its own list
	 * in stopperLists, the same vector setItems passed in, and none of its subtree joins this
	 * list.
	 */
	private void populateStoppers(EntityObject parent, Vector stoppers)
	{
		Iterator iter = parent.getChildren();
		while (iter.hasNext()) 
		{
			EntityObject child = (EntityObject) iter.next();
			if (child instanceof TypeableEntity)
			{
				if (((TypeableEntity) child).isItemQuoteStopper())
				{
					this.populateQuoteStoppers(child, stopperLists);
				}
				else
				{
					stoppers.add(child);
					this.populateStoppers(child, stoppers);
				}
			}
			else
			{
				this.populateStoppers(child, stoppers);
			}
		}
	}

	public void windowOpened(WindowEvent e)
	{
	}

	public void windowClosing(WindowEvent e)
	{
	}

	public void windowClosed(WindowEvent e)
	{
		dispose();
	}

	public void windowIconified(WindowEvent e)
	{
	}

	public void windowDeiconified(WindowEvent e)
	{
	}

	public void windowActivated(WindowEvent e)
	{
	}

	public void windowDeactivated(WindowEvent e)
	{
	}

	public void stateChanged(ChangeEvent e)
	{
		setItems();
	}
	
	public class CostReportAction extends AbstractAction
	{

		public CostReportAction(String name)
		{
			super(name);
		}

		public void actionPerformed(ActionEvent e)
		{
			// Exports the whole items list, including entities filtered out of the table.
			CostReport.printCosts(items);
		}
		
	}

    /**
     * Main method for testing.
     * @param args 
     */
    public static void main(String[] args)
    {
        AuthorizationProxy.performAuthorization();
        PricingFrame f = new PricingFrame();
        f.setSize(new Dimension(800,600));
        GuiUtilities.setLocationToCenter(f);
        f.setVisible(true);
        f.setItems();
    }

    public void actionPerformed(ActionEvent e) {
        // The column index comes back from the action command set in the constructor.
        int columnNumber = Integer.parseInt(e.getActionCommand());
        boolean visible = showColumnCheckBoxes[columnNumber].isSelected();
        dataModel.setColumnVisible(columnNumber, visible);
        setItems();
    }

    public void tableChanged(TableModelEvent e) {
        // A first row of -1 is TableModelEvent.HEADER_ROW, a structure change that carries no cell
        // edit.
        if(e.getFirstRow() == -1)
            return;
        // Only single-row events are treated as cell edits; multi-row updates fall through with no
        // action.
        if(e.getFirstRow() == e.getLastRow())
        {
            int modelColumn = e.getColumn();
            int modelRow = e.getFirstRow();
            
            OptionObject option = dataModel.getRowOption(modelRow);
            int columnType = dataModel.getColumnIndex(modelColumn);
            String key = dataModel.getAttributeKey(columnType);
            
            Object o = dataModel.getValueAt(modelRow,modelColumn); 
            
            // A row without an option has nowhere to store the value, so the edit is rejected with
            // a beep and the table is rebuilt from items.
            if(option == null)
            {
                Toolkit.getDefaultToolkit().beep();
                System.out.println("-- Option is null: Option: " + option + " Attribute: " + key);
                setItems();
                return;
                
            }
            Attribute a = option.getAttributeObject(key);
            // Lookup attributes are left unchanged here; only a beep and a log line result before
            // the rebuild.
            if(a != null && a.isLookup())
            {
                Toolkit.getDefaultToolkit().beep();
                System.out.println("-- Attribute is a lookup attribute. Option: " + option + " Attribute: " + key);
            }
            else if(a != null)
            {
                // Only String values are written; other value types still reach the log lines
                // without changing the option.
                if(o instanceof String)
                    option.setAttributeValueFromEditor(key, null, (String)o, this);
                System.out.println("Changed Option: " + option + " Attribute: " + key);
                System.out.println("        New Value: " + o + "  Option now says: " + option.getAttributeValueAsString(key));
            }
            else
            {
                // A key the option lacks is added as a new attribute carrying the typed value.
                if(o instanceof String)
                    option.addAttributeFromEditor(key, null, (String)o, this);
                System.out.println("Added Attribute to Option: " + option + " Attribute: " + key);
                System.out.println("        New Value: " + o + "  Option now says: " + option.getAttributeValueAsString(key));
            }
            //update our table
            setItems();
        }
        
    }

}
