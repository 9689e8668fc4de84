/*
 * Replaces the SwingX column control popup's visibility items with checkboxes. Each checkbox's
 * checked state and its column's visibility start from the toggle state the worksheet's quote
 * stores for the worksheet's mode and the column name. Checking a box drives the column's action,
 * and an IceSheetColumnPropertyChangeListener attached to that action writes the new state back to
 * the quote. Without a worksheet, the popup gets no visibility items.
 */
package net.lanmerex.icelib.report.worksheet.ui.columncontrol;

import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

import net.lanmerex.icelib.report.worksheet.main.IceWorksheet;

import org.apache.log4j.Logger;
import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.action.AbstractActionExt;
import org.jdesktop.swingx.icon.ColumnControlIcon;
import org.jdesktop.swingx.table.ColumnControlButton;
import org.jdesktop.swingx.table.ColumnControlPopup;

public class IceSheetCustomColumnControlButton extends ColumnControlButton
{
	private static Logger logger = Logger.getLogger(IceSheetCustomColumnControlButton.class);
	private IceWorksheet worksheet;   
	private JXTable table;
	
	public IceSheetCustomColumnControlButton(JXTable table, IceWorksheet worksheet) 
	{
		this(table, new ColumnControlIcon());
		this.worksheet = worksheet;
		this.table = table;
		// The popup is populated only after worksheet and table are assigned, because
		// addVisibilityActionItems adds nothing while worksheet is null.
		this.populatePopup();
	}

	/**
	 * @param table
	 */
	public IceSheetCustomColumnControlButton(JXTable table) {
		this(table, new ColumnControlIcon());
	}

	/**
	 * @param table
	 * @param controlIcon
	 */
	public IceSheetCustomColumnControlButton(JXTable table, Icon controlIcon) {
		super(table, controlIcon);
	}


    /**
     * Factory method to create and return the popup that is invoked
     * from the button. This implementation instantiates an instance of
     * IceSheetColumnControlPopup. <p>
     *
     * @return the <code>ColumnControlPopup</code> which will be shown
     *         when the button is pushed
     */
	@Override
    protected ColumnControlPopup createColumnControlPopup() 
    {
    	return new IceSheetColumnControlPopup();
    }
	
	public class IceSheetColumnControlPopup extends DefaultColumnControlPopup{
		public IceSheetColumnControlPopup(){
			// DefaultColumnControlPopup is an inner class of ColumnControlButton, so its
			// constructor needs this button as the enclosing instance.
			IceSheetCustomColumnControlButton.this.super();
		}
		
        public void addVisibilityActionItems(List<? extends AbstractActionExt> actions) {
        	if(worksheet != null)
        	{
        		JPanel visibilityActionPanel = new JPanel();
            	visibilityActionPanel.setOpaque(false);
            	visibilityActionPanel.setLayout(new BoxLayout(visibilityActionPanel, BoxLayout.Y_AXIS));
            	for (int i = 0; i < actions.size(); i ++) 
                {
                	// instantiate a checkbox based on the action (column)
                	AbstractActionExt action = (AbstractActionExt) actions.get(i);
                	JCheckBox columnButton = new JCheckBox(action);
                	boolean toggleState = worksheet.getQuote().getToggleStateForColumn(worksheet.getWorksheetMode(), action.getName());
                	table.getColumnExt(action.getName()).setVisible(toggleState);
                	// The checkbox is selected before the action becomes its item listener, so
                	// setting the initial state sends no item event to the action.
                	columnButton.setSelected(toggleState);
                	columnButton.addItemListener(action);
                	columnButton.setOpaque(false);
                	// The listener registers itself with the action in its constructor, so the
                	// action's listener list keeps it reachable without a field here.
                	new IceSheetColumnPropertyChangeListener(action, columnButton, worksheet);
                	visibilityActionPanel.add(columnButton);
                }
            	getPopupMenu().add(visibilityActionPanel);
        	}
        }        
	}
}
