package net.lanmerex.icelib.ui.dataEditor.dialogs;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.utilities.IceOptionPane;
import net.lanmerex.utilities.StringUtilities;

/**
 * The OptionAttributeSelector creates a set of component filters and applies them to the list of concrete options.
 * Any change to the list of concrete options results in the firing of state change events for the attached listeners.
 */
public class OptionAttributeSelector extends JComponent
{
	// User interface widgets
	protected JButton addButton;
	protected JButton updateButton;
	protected JPanel componentPane;
	protected JList optionList;
	
	// User interface data
	protected Vector<OptionObject> filteredOptions;
	/**
	 * Filters are applied in this order. Each one narrows the list left by the ones before it, so
	 * together they act as an AND.
	 */
	protected Vector<AttributeFilterComponent> filters;
	/**
	 * This is created on the first add and set back to null when the last listener is removed.
	 * Null means there is no one to notify.
	 */
	protected Vector<ChangeListener> changeListeners;
	protected Vector<String> possibleOptions;
	
	// Event handler
	protected EventHandler eventHandler = new EventHandler();
	
	/**
	 * Constructor
	 * @param possibleOptions The option IDs that may be filtered.
	 */
	public OptionAttributeSelector(Vector<String> possibleOptions)
	{
		// Allocate container data
		filters = new Vector<AttributeFilterComponent>();
		filteredOptions = new Vector<OptionObject>();
		// The vector is kept by reference, and its IDs are resolved to objects again on every
		// update.
		this.possibleOptions = possibleOptions;
		
		// Setup constraints
		Insets   insets = new Insets(5, 5, 5, 5);
		GridBagConstraints constraints = new GridBagConstraints();
		GridBagLayout gridBag = new GridBagLayout();
		
		// Setup grid bag layout manager
		double rowWeights[] = {.05, .95};
		gridBag.rowWeights = rowWeights;
		int rowHeights[] = {30, 200};
		gridBag.rowHeights = rowHeights;
		double columnWeights[] = {.5, .5};
		gridBag.columnWeights = columnWeights;
		int columnWidths[] = {100, 100};
		gridBag.columnWidths = columnWidths;
		this.setLayout(gridBag);
		
		// Initialize the add button
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.CENTER;
		constraints.insets = insets;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.gridx = 0;
		constraints.gridy = 0;
		addButton = new JButton("Add");
		addButton.addActionListener(eventHandler);
		this.add(addButton, constraints);
		
		// Initialize the update button
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.CENTER;
		constraints.insets = insets;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.gridx = 1;
		constraints.gridy = 0;
		updateButton = new JButton("Update");
		updateButton.addActionListener(eventHandler);
		this.add(updateButton, constraints);
		
		// Initialize the component pane
		constraints.fill = GridBagConstraints.BOTH;
		constraints.anchor = GridBagConstraints.CENTER;
		constraints.insets = insets;
		constraints.gridwidth = 2;
		constraints.gridheight = 1;
		constraints.gridx = 0;
		constraints.gridy = 1;
		componentPane = new JPanel();
		optionList = new JList();
		this.add(new JSplitPane(
				JSplitPane.VERTICAL_SPLIT,
				new JScrollPane(componentPane),
				new JScrollPane(optionList)), constraints);
	}
	
	/**
	 * Gets the list of filtered options.
	 * @return The list of filtered options
	 */
	public Vector<OptionObject> getFilteredOptions()
	{
		return filteredOptions;
	}
	
	/**
	 * Adds the specified change listener to the change listener list.
	 * @param listener The change listener to add to the list
	 */
	public void addChangeListener(ChangeListener listener)
	{
		if (changeListeners == null)
			changeListeners = new Vector<ChangeListener>();
		
		if (changeListeners.contains(listener) == false)
			changeListeners.add(listener);
	}
	
	/**
	 * Removes the specified change listener from the listener list.
	 * @param listener The change listener to remove
	 */
	public void removeChangeListener(ChangeListener listener)
	{
		changeListeners.remove(listener);
		if (changeListeners.size() == 0)
			changeListeners = null;
	}
	
	/**
	 * Adds a component selector to the component panel.
	 */
	protected void addFilter()
	{
		AttributeFilterComponent filter = new AttributeFilterComponent();
		
		// Delete buttons share the component's handler, which finds the filter to remove by
		// comparing the event source.
		filter.getDeleteButton().addActionListener(eventHandler);
		filters.add(filter);
		componentPane.add(filter);
		layoutComponentPane();
		updateOptions();
	}
	
	/**
	 * Updates the list of filtered options.  This is called whenever a filter is added or removed or the update
	 * button is pressed.  A state change is fired after the list has been updated.
	 */
	protected void updateOptions()
	{
		// Each update starts again from every possible option, so all filters are re-applied from
		// scratch.
		filteredOptions = getOptionOpjectsFromIDs(possibleOptions);
		
		// Temporary variables used while processing filters
		Map<OptionObject, String> descriptionMap = new HashMap<OptionObject, String>();
		Pattern namePattern;
		Pattern valuePattern;
		
		// Apply each filter one at a time
		for (AttributeFilterComponent filter : filters) {
			try {
				// matches() is used below, so both patterns must match the whole text. For
				// example, "Wid" does not match the name "Width", but "Wid.*" does.
				namePattern = Pattern.compile(filter.getNameText());
				valuePattern = Pattern.compile(filter.getValue());
			}
			catch (PatternSyntaxException e) {
				IceOptionPane.showMessageDialog(this,
											"The regular expression entered is not valid:\n" + e.getMessage(),
										    "Error",
											JOptionPane.ERROR_MESSAGE);
				// A filter with an invalid pattern is skipped and removes nothing. The error is
				// shown again on every update until the pattern is fixed.
				continue;
			}
			
			Vector<OptionObject> filteredOptionsTemp = new Vector<OptionObject>();
			
			// Generate a temporary list of matching options
			for (OptionObject option : filteredOptions) {
				// Check all the option's attributes
				boolean match = false;
				
				// An option passes a filter if any one of its attributes matches both the name and
				// the value pattern.
				for (String name : option.getAttributeListKeys()) {
					Matcher nameMatcher = namePattern.matcher(name);
					String value = option.getAttributeValueAsString(name);
					Matcher valueMatcher = valuePattern.matcher(value);
					
					if (nameMatcher.matches() == true && valueMatcher.matches() == true) {
						String descriptionText = descriptionMap.get(option);
						
						// The ID is padded to 35 characters, and every matching pair from every
						// filter is appended. For example, two matches give the ID column followed
						// by two "name=value" columns.
						if (descriptionText == null)
							descriptionText = StringUtilities.padEnd("OptID: " + option.getId(), 35, ' ');
						
						descriptionMap.put(option, descriptionText + name + "=" + StringUtilities.padEnd(value, 35, ' '));
						match = true;
					}
				}
				
				if (match == true)
					filteredOptionsTemp.add(option);
			}
			
			filteredOptions = filteredOptionsTemp;
		}
		
		// Display the list of options in the option list
		if (descriptionMap.size() > 0) {
			Vector<String> filteredOptionDescs = new Vector<String>();
			for (OptionObject option : filteredOptions)
				filteredOptionDescs.add(descriptionMap.get(option));
				
			optionList.setListData(filteredOptionDescs);
		}
		else
			optionList.setListData(filteredOptions);
			
		// Notify all listeners that the list has changed
		if (changeListeners != null) {
			// Listeners are notified on every update, even when the result has not changed.
			// getFilteredOptions returns a new vector after each update, so any earlier reference
			// still holds the old list.
			ChangeEvent event = new ChangeEvent(this);
			for (ChangeListener listener : changeListeners)
				listener.stateChanged(event);
		}
	}
	
	/**
	 * Gets a vector of OptionObjects based on the list of concrete IDs.
	 * @param conOptIDs The list of concrete IDs to get
	 * @return A list of options
	 */
	private Vector<OptionObject> getOptionOpjectsFromIDs(Vector<String> conOptIDs)
	{
		Vector<OptionObject> options = new Vector<OptionObject>();
		
		for (String id : conOptIDs) {
			// IDs with no matching world option are dropped without notice.
			OptionObject option = Solution.getWorldOptions().get(id);
			if (option != null)
				options.add(option);
		}
		
		return options;
	}
	
	/**
	 * Layout the component panel with the proper number of filters.
	 */
	protected void layoutComponentPane()
	{
		// The panel is rebuilt from the filters vector, so it stays in the same order as the
		// filters after a delete. With no filters this gives GridLayout(0, 1), which is still
		// valid.
		componentPane.removeAll();
		componentPane.setLayout(new GridLayout(filters.size(), 1));
		
		// Add each component to the panel.
		for (AttributeFilterComponent filter : filters)
			componentPane.add(filter);
			
		// Update the panel before repainting
		componentPane.revalidate();
		componentPane.repaint();
	}
	
	/**
	 * Event handler for this component
	 */
	protected class EventHandler implements ActionListener
	{
		public void actionPerformed(ActionEvent evt)
		{
			boolean deleteButtonPresent = false;
			
			// Check if one of the delete buttons was pressed
			for (int i=0; i<filters.size(); i++) {
				// Delete buttons are checked first. The loop stops after removing one filter,
				// because the removal shifts the indices that follow.
				if (evt.getSource() == filters.elementAt(i).getDeleteButton()) {
					deleteButtonPresent = true;
					filters.remove(i);
					layoutComponentPane();
					updateOptions();
					break;
				}
			}
			
			// Handle the add and update button
			if (deleteButtonPresent == false) {
				if (evt.getSource() == addButton)
					addFilter();
				else if (evt.getSource() == updateButton)
					updateOptions();
			}
		}
	}
}
