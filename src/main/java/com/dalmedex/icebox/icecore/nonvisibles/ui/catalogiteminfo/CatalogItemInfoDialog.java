package com.dalmedex.icebox.icecore.nonvisibles.ui.catalogiteminfo;

import com.dalmedex.icebox.icecore.aspects.IceAttributesProvisoryAspect;
import com.dalmedex.icebox.icecore.nonvisibles.commands.AddNewCustomCatalogItemCommand;
import com.dalmedex.icebox.icecore.nonvisibles.constants.CustomCatalogItemConstants;
import com.dalmedex.icebox.icecore.nonvisibles.framework.AttributeConversationError;
import com.dalmedex.icebox.icecore.nonvisibles.framework.IceEntityAttributeFramework;
import com.dalmedex.icebox.icecore.nonvisibles.system.CustomizableCatalogItem;
import com.dalmedex.icebox.icecore.nonvisibles.ui.attributes.AttributeDisplayComponent;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FocusTraversalPolicy;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import net.lanmerex.appviews.AppView;
import net.lanmerex.icebox.canvas2d.ICEEventQueue;
import net.lanmerex.icebox.canvas2d.IceQueueExecutable;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.commandmodules.CommandModule;

/**
 * A dialog for procuring the information needed to add custom catalog items to the solution.
 */
public class CatalogItemInfoDialog extends JDialog
{
	// References
	private AppView appView;
	
	// Singleton dialog object.
	private static CatalogItemInfoDialog infoDialog;
	
	// The catalog item to add to the solution
	private CustomizableCatalogItem itemToAdd;
	
	// Main components.
	private JPanel centerPanel;
	
	private JPanel buttonPanel;
	private JButton addAndOpenButton;
	private JButton addAndCloseButton;
	private JButton cancelButton;
	
	private JLabel iconLabel;
	private JTextField itemLabel;
	private JTextField descLabel;
	private JTextField quantityLabel;
	private JTextField itemField;
	private JTextField descField;
	private JTextField quantityField;
	
	private List<Attribute> promotedAttributes;
	private List<AttributeDisplayComponent> extraFields = new ArrayList<AttributeDisplayComponent>();
	private JPanel extraFieldsPanel;
	private JScrollPane extraFieldsScroll;
	
	// static line dimensions
	private int SCROLL_BAR_WIDTH = 18;
	private int EXTRA_FIELD_COMPONENT_HEIGHT = 20;
	
	
	/**
	 * Constructor.
	 * @param appView The application view for this dialog
	 * @param parentWindow The parent window of this dialog
	 */
	private CatalogItemInfoDialog(AppView appView, Frame parentWindow)
	{
		super(parentWindow);
		
		// Set references
		this.appView = appView;
		
		// Initialize basic layout
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		// Modal: setVisible(true) in showInfoDialog blocks until the dialog is disposed.
		setModal(true);
		setResizable(false);
		getContentPane().setLayout(new BorderLayout());
		this.setTitle("Add Non-visible Item");
		
		// Initialize buttons
		initButtons();
		
		// Refresh components
		refreshComponents(parentWindow);
	}
	
	/**
	 * Initializes buttons and their listeners.
	 */
	private void initButtons()
	{
		// Buttons are created once, in the constructor. refreshComponents does not recreate them,
		// so each keeps a single listener across reuses of the dialog.
		addAndOpenButton = new JButton("Add and Edit...");
		addAndOpenButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// attempt to construct the task that adds the catalog item
				IceQueueExecutable addNonvisibleCommand = addNewCatalogItem(true);
				
				// If the task was constructed, close the dialog and schedule the task on the ICEEventQueue.
				if(addNonvisibleCommand != null)
				{
					// dispose ends the modal setVisible call in showInfoDialog before the add task
					// is queued. The task runs only when the item was applied without error.
					closeDialog();					
					ICEEventQueue.scheduleEvent(addNonvisibleCommand);					
				}
			}
		});
		
		addAndCloseButton = new JButton("Add and Close");
		addAndCloseButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// attempt to construct the task that adds the catalog item
				IceQueueExecutable addNonvisibleCommand = addNewCatalogItem(false);				
				
				// If the task was constructed, close the dialog and schedule the task on the ICEEventQueue.
				if(addNonvisibleCommand != null)
				{
					closeDialog();
					ICEEventQueue.scheduleEvent(addNonvisibleCommand);					
				}
			}			
		});
		
		cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				closeDialog();
			}
		});
	}
	
	/**
	 * Recreates this dialog's components and positions the dialog relative to the main frame.
	 * 
	 * @param parentWindow The parent window.
	 */
	private void refreshComponents(Frame parentWindow)
	{
		if(centerPanel != null)
		{
			centerPanel.removeAll();
		}
		// Clears the previous layout so a reused dialog starts empty before its fields are
		// recreated.
		getContentPane().removeAll();
		
		// Initialize basic panels
		centerPanel = new JPanel();
		centerPanel.setBackground(Color.WHITE);
		centerPanel.setLayout(new GridBagLayout());
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(centerPanel, BorderLayout.CENTER);
		
		// Initiliaze core entity fields.
		itemLabel = new JTextField(11);
		descLabel = new JTextField(11);
		quantityLabel = new JTextField(11);
		itemField = new JTextField(62);
		descField = new JTextField(62);
		quantityField = new JTextField(62);
		iconLabel = new JLabel();
		iconLabel.setPreferredSize(new Dimension(80,80));
		extraFieldsPanel = new JPanel(new GridBagLayout());
		extraFieldsPanel.setBackground(Color.WHITE);
		extraFieldsScroll = new JScrollPane();
		extraFieldsScroll.setBorder(null);
		
		
		// Setup button panel
		buttonPanel = new JPanel(new GridBagLayout());
		buttonPanel.setBackground(Color.WHITE);
		if(appView.getMainFrame() != null)
		{
			// Move the dialog relative to the main frame
			setLocationRelativeTo(appView.getMainFrame());
		}
		
	}
	
	/**
	 * Closes the dialog
	 */
	protected void closeDialog()
	{
		this.dispose();
	}
	
	/**
	 * Attempts to apply all custom fields to a catalog item before adding it to the solution. If there is an error in field input
	 * this is displayed.
	 * 
	 * @param showSummary Flag indicating that the catalog item should be open for editing in the summary panel.
	 * @return An executable task that can be scheduled to be executed on the event dispatch thread.
	 */
	private IceQueueExecutable addNewCatalogItem(final boolean showSummary)
	{
		// check if the field values were correctly applied, and if so, return the Add command
		if(this.updateEntityToAdd())	
		{
			// The task reads itemToAdd when it runs, not when it is built. showSummary is captured
			// now.
			return new IceQueueExecutable()
			{

				@Override
				public void executeTask()
				{
					new AddNewCustomCatalogItemCommand(appView, appView.getSolution(), itemToAdd, showSummary).scheduleExecute(CommandModule.getIceConsole());					
				}							
			};
		}
		else
			return null;
	}
	
	/**
	 * Attempts to apply changes to the core fields an extra fields to the catalog item for add to the solution.
	 * @return True if all changes applied successfully.
	 */
	private boolean updateEntityToAdd()
	{
		AttributeConversationError error;
		
		// First apply core field information (name, description and quantity)
		String text;		
		// Applies the name, then the description, then the quantity, then the extra fields, and
		// stops at the first error. Setters already called on itemToAdd are not undone when a
		// later one fails. Read-only fields are skipped.
		if(itemField.isEditable())
		{
			text = itemField.getText();
			error = setItemName(itemToAdd, text);
			if(error != null)
			{
				error.display(this);
				return false;
			}
		}		
		if(descField.isEditable())
		{
			text = descField.getText();
			error = setItemDescription(itemToAdd, text);
			if(error != null)
			{
				error.display(this);
				return false;
			}
		}		
		if(quantityField.isEditable())
		{
			text = quantityField.getText();
			error = setQuantity(itemToAdd, text);
			if(error != null)
			{
				error.display(this);
				return false;
			}
		}
		
		// Now update extra fields
		error = updateExtraFields();
		if(error != null)
		{
			error.display(this);
			return false;
		}
		
		return true;
	}
	
	/**
	 * Returns null without changing anything when the quantity attribute is not editable.
	 */
	public AttributeConversationError setQuantity(CustomizableCatalogItem catalogItem, String userText)
	{
		String attributeKey = catalogItem.getQuantityAttributeKey();
		AttributeConversationError numericError;
		Integer newQuantity;
		
		if(IceEntityAttributeFramework.isAttributeEditable(catalogItem, attributeKey))
		{
			// parseInt rejects blanks, commas, decimals and values outside the int range. All of
			// these get the same "whole number" message.
			try
			{
				// check for display format: should accept a simple integer without any comma-delimiters
				newQuantity = Integer.parseInt(userText);
				// The range check sees the raw text, but the value stored is the reparsed integer,
				// so "007" or "+5" is saved as "7" or "5".
				numericError = IceEntityAttributeFramework.isNumericValid(catalogItem, attributeKey, userText);
				if(numericError != null)
					return numericError;
			}
			catch(NumberFormatException e)
			{			
				return new AttributeConversationError("Quantity must be a whole number");
			}
			// If we have reached this point in the execution then the input value is well formatted and has been placed into the integer object for use. 
			return catalogItem.setAttributeValue(attributeKey, newQuantity + ""); 
		}
		else
		{
			return null;
		}
	}
	
	public AttributeConversationError setItemName(CustomizableCatalogItem entityToUpdate, String userText)
	{
		String attributeKey = entityToUpdate.getItemNameAttributeKey();
		
		if(IceEntityAttributeFramework.isAttributeEditable(entityToUpdate, attributeKey))
		{
			return entityToUpdate.setAttributeValue(attributeKey, userText); 
		}
		else
		{
			return null;
		}
	}
	
	public AttributeConversationError setItemDescription(CustomizableCatalogItem entityToUpdate, String userText)
	{
		String attributeKey = entityToUpdate.getItemDescriptionKey();
		
		if(IceEntityAttributeFramework.isAttributeEditable(entityToUpdate, attributeKey))
		{
			return entityToUpdate.setAttributeValue(attributeKey, userText); 
		}
		else
		{
			return null;
		}
	}
	
	/**
	 * Attempts to apply the changes in extra fields. If an error is returned it is flagged.
	 * 
	 * @return An error if the changes to the extra fields was unsuccessful.
	 */
	private AttributeConversationError updateExtraFields()
	{
		AttributeConversationError error;
		// iterate over the extra fields and apply all non-static fields by setting the value of their underlying attribute
		for(AttributeDisplayComponent adc : extraFields)
		{
			// Static attributes are display-only and are never applied. The first failing field
			// stops the loop, leaving later fields unapplied.
			if(!adc.getAttribute().isStatic())
			{
				error = adc.tryToApplyValue();
				if(error != null) return error;
			}				
		}
		
		return null;
	}
	
	/**
	 * Gets a singleton instance of this class -uses lazy instantiation so it is not created until it is first requested.
	 * @param appView The application view whose main frame is the parent of this dialog.
	 * @param catalogItemToAdd The catalog item that will be added to the solution.
	 * 
	 * @return Returns a singleton instance of the dialog.
	 */
	public static CatalogItemInfoDialog getInstance(AppView appView, CustomizableCatalogItem catalogItemToAdd)
	{
		// Create an instance of the dialog if it does not already exist.
		if(infoDialog == null)
		{
			// The instance is created once and reused. It keeps the appView from the first call,
			// and later calls only rebuild its contents.
			infoDialog = new CatalogItemInfoDialog(appView, appView.getMainFrame());
		}
		
		// Recreate the components and set the location of the dialog relative to its parent
		infoDialog.refreshComponents(appView.getMainFrame());
		
		// Initialize entity fields from the current catalog item selection
		infoDialog.initEntityCoreFields(catalogItemToAdd);
		// Order matters. refreshComponents creates fresh fields, initEntityCoreFields sets their
		// text and editability, and updateLayout fills extraFields. updateTabOrder reads all of
		// these, so it must come last.
		infoDialog.updateLayout();
		
		// Initialize tab order
		infoDialog.updateTabOrder();
		
		// Validate the dialog.
		infoDialog.validate();
		infoDialog.repaint();
		
		// Return the singleton instance
		return infoDialog;
	}
	
	/**
	 * Updates the layout of this dialog.
	 */
	private void updateLayout()
	{
		// Add core fields panel.
		addCoreFieldsPanel();
		
		// Add extra fields scroll panel
		addScrollPanel();
		
		// Add buttons
		addButtonsPanel();
	}
	

	/**
	 * Adds the buttons panel to this dialog
	 */
	private void addButtonsPanel()
	{
		GridBagConstraints gbc = new GridBagConstraints();
		
		// Set location attributes
		gbc.gridy = 2;
		
		// Set size
		GridBagConstraints gbcButtonPanel = new GridBagConstraints();
		int buttonsPanelHeight = 30;
		int buttonsPanelWidth = 700;
		
		// Must run after addScrollPanel, which refills extraFields. Widths pair with the scroll
		// area: 685 when no scrollbar is shown, 701 with a 20 px right inset otherwise.
		if(extraFields.size() == 0)
		{
			buttonsPanelWidth = 685;
			gbc.insets = new Insets(5,0,5,5);
		}
		else if(extraFields.size() <= 4)
		{
			buttonsPanelWidth = 685;
			gbc.insets = new Insets(5,0,5,5);
		}
		else
		{
			gbc.insets = new Insets(5,0,5,20);
			buttonsPanelWidth = 701;
		}		
		
		buttonPanel.setPreferredSize(new Dimension(buttonsPanelWidth,buttonsPanelHeight));
		
		
		// Add buttons to the buttons panel
		buttonPanel.removeAll();
		JPanel topLeftButtons = new JPanel();
		topLeftButtons.setBackground(Color.WHITE);
		topLeftButtons.add(addAndOpenButton);
		topLeftButtons.add(addAndCloseButton);
		gbcButtonPanel.gridx = 0;
		gbcButtonPanel.weightx = 0;
		gbcButtonPanel.anchor = GridBagConstraints.WEST;
		buttonPanel.add(topLeftButtons, gbcButtonPanel);
		gbcButtonPanel.gridx = 1;
		gbcButtonPanel.weightx = 1;
		gbcButtonPanel.anchor = GridBagConstraints.EAST;
		buttonPanel.add(cancelButton, gbcButtonPanel);
		
		gbc.weightx = 1;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		
		// Add buttons to the center panel
		centerPanel.add(buttonPanel, gbc);		
	}

	/**
	 * Adds the initialized fields panel to this dialog
	 */
	private void addScrollPanel()
	{		
		GridBagConstraints gbcFields = new GridBagConstraints();
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(0,0,0,0);
		
		extraFields.clear();
		extraFieldsPanel.removeAll();

		// Retrieve the set of promoted attributes.
		int scrollHeight = 0, scrollWidth = 0, labelOffset = 0;
		promotedAttributes = itemToAdd.getPromotedAttributes();
		
		if(promotedAttributes.size() > 0)
		{
			// set scrollHeight to be the desired height of all display components, if less than max
			scrollWidth = 755;			// default for no existing extra fields panel to initialize
			// One 20 px row per attribute. For example, 3 attributes give a 60 px high, 700 px
			// wide area with no scrollbar.
			scrollHeight = EXTRA_FIELD_COMPONENT_HEIGHT*promotedAttributes.size();
			int maxScrollHeight = 80;
			
			// More than four rows are capped at 80 px, which is four rows. The width grows to 755
			// and the right inset shrinks to the scrollbar width, 18.
			if(promotedAttributes.size() > 4) // if we place a vertical scrollbar
			{
				scrollWidth = 755;
				scrollHeight = maxScrollHeight;
				labelOffset = 85;
				gbc.insets = new Insets(0,10,0,SCROLL_BAR_WIDTH);				
			}
			else
			{			
				labelOffset = 83;
				scrollWidth = 700;				
				gbc.insets = new Insets(0,10,0,30);				
			}
			extraFieldsScroll.setPreferredSize(new Dimension(scrollWidth,scrollHeight));
			extraFieldsScroll.setMinimumSize(new Dimension(scrollWidth,scrollHeight));
		
			IceAttributesProvisoryAspect entityWithPromotes = this.itemToAdd.getPromotedAttributeHost();
			
			// Add each display component and set its bounds.
			for(Attribute a : promotedAttributes)
			{
				AttributeDisplayComponent adc = IceEntityAttributeFramework.createDisplayComponentForAttributeProxy(entityWithPromotes, a, labelOffset);
				
				// Attributes without a display component are dropped, so extraFields can be
				// shorter than promotedAttributes.
				if(adc != null)
				{
					extraFields.add(adc);
				}
			}
			
			// Add all components to the panel
			gbcFields.gridx = 0; gbcFields.gridy = 0;
			gbcFields.weightx = 1; gbcFields.weighty = 1;
			gbcFields.fill = GridBagConstraints.HORIZONTAL;
			for(AttributeDisplayComponent adc : extraFields)
			{
				// Each row leaves room for the scrollbar: 737 px wide with more than four
				// attributes, 682 px otherwise.
				adc.setPreferredSize(new Dimension(scrollWidth - SCROLL_BAR_WIDTH,EXTRA_FIELD_COMPONENT_HEIGHT));
				extraFieldsPanel.add(adc, gbcFields);
				gbcFields.gridy++;
			}
			extraFieldsScroll.setPreferredSize(new Dimension(scrollWidth,scrollHeight));
			extraFieldsScroll.setViewportView(extraFieldsPanel);
			
			// Set the location attributes of the fieldsScroll panel
			gbc.gridy = 1;
			gbc.weightx = 1;
			gbc.weighty = 1;
			gbc.fill = GridBagConstraints.BOTH;
		
			// Add the scrollable fieldsPanel to the center panel
			centerPanel.add(extraFieldsScroll, gbc);
		}		
	}

	/**
	 * Adds the core fields panel to this dialog
	 */
	private void addCoreFieldsPanel()
	{
		// Ensure that the centerPanel uses the full width available.
		// The core panel always extends the full width of the centerPanel.
		GridBagConstraints gbcCenter = new GridBagConstraints();
		gbcCenter.insets = new Insets(0,0,0,0);
		JPanel p = buildCoreFieldsPanel();
		gbcCenter.gridx = 0;
		gbcCenter.gridy = 0;
		gbcCenter.weightx = 1;
		gbcCenter.weighty = 1;
		gbcCenter.fill = GridBagConstraints.BOTH;
		centerPanel.add(p, gbcCenter);		
	}

	/**
	 * @return Returns a panel containing the core fields for display
	 */
	private JPanel buildCoreFieldsPanel()
	{						
		itemLabel.setOpaque(true);
		itemLabel.setBackground(CustomCatalogItemConstants.INFO_PANEL_BACKGROUND_GRAY);
		itemLabel.setText("Item");
		// The captions are read-only text fields, so they match the height and gray style of the
		// read-only value fields beside them.
		itemLabel.setEditable(false);
		
		descLabel.setOpaque(true);
		descLabel.setBackground(CustomCatalogItemConstants.INFO_PANEL_BACKGROUND_GRAY);
		descLabel.setText("Description");
		descLabel.setEditable(false);
		
		quantityLabel.setOpaque(true);
		quantityLabel.setBackground(CustomCatalogItemConstants.INFO_PANEL_BACKGROUND_GRAY);
		quantityLabel.setText("Quantity");
		quantityLabel.setEditable(false);
		
		// Panel that will contain new panel with core fields for display
		JPanel corePanel = new JPanel(new GridBagLayout());
		corePanel.setBackground(Color.WHITE);
		corePanel.setPreferredSize(new Dimension(700, 80));
		corePanel.setMinimumSize(new Dimension(700, 80));
		
		// Sub-panel that will conatin labels and text fields;
		JPanel fieldsPanel = new JPanel(new GridBagLayout());
		fieldsPanel.setBackground(Color.WHITE);
		fieldsPanel.setPreferredSize(new Dimension(600,80));
		fieldsPanel.setMinimumSize(new Dimension(600,80));
		
		// Add field labels and their respective text fields
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.weightx = 1;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.anchor = GridBagConstraints.WEST;
		
		gbc.gridx = 0;
		gbc.gridy = 0;
		fieldsPanel.add(itemLabel, gbc);
		gbc.gridx = 1;
		fieldsPanel.add(itemField, gbc);
		
		gbc.gridx = 0;
		gbc.gridy = 1;
		fieldsPanel.add(descLabel, gbc);
		gbc.gridx = 1;
		fieldsPanel.add(descField, gbc);
		
		gbc.gridx = 0;
		gbc.gridy = 2;
		fieldsPanel.add(quantityLabel, gbc);
		gbc.gridx = 1;
		fieldsPanel.add(quantityField, gbc);
		
		// Add the completed fields sub-panel to the parent corePanel.
		// Add the iconLabel to the parent panel.
		gbc = new GridBagConstraints();
		gbc.insets = new Insets(0,0,0,0);
		
		gbc.gridx = 0;
		gbc.gridy = 0;
		corePanel.add(iconLabel, gbc);
		gbc.gridx = 1;
		corePanel.add(fieldsPanel, gbc);
		
		return corePanel;		
	}
	
	/**
	 * Sets the tab order of the fields
	 */
	protected void updateTabOrder()
	{
		// The policy copies the current field objects and their editability when it is built.
		// refreshComponents replaces the fields, so it must be rebuilt after every refresh, after
		// initEntityCoreFields and updateLayout.
		setFocusTraversalPolicy(new MyFocusTraversalPolicy());
	}
	
	/**
	 * Defines the tab order of the fields.
	 */
	class MyFocusTraversalPolicy extends FocusTraversalPolicy
	{
		/**
		 * Always ends with the three buttons, so it is never empty and the get(0) and get(size -
		 * 1) calls below have an entry to return.
		 */
		private List<Component> componentsToCycle = new ArrayList<Component>();

		/**
		 * Constructor.
		 */
		public MyFocusTraversalPolicy()
		{
			// default order
			if(itemField.isEditable())
			{
			componentsToCycle.add(itemField);
			}
			if(descField.isEditable())
			{
				componentsToCycle.add(descField);
			}
			if(quantityField.isEditable())
			{
				componentsToCycle.add(quantityField);
			}
			
			for(AttributeDisplayComponent adc : extraFields)
			{
				List<Component> components = adc.getComponentsForTabOrder();
				if(components != null)
				{
					for(Component c : components)
					{
						componentsToCycle.add(c);
					}
				}
			}
			
			// Add the buttons to the end.
			componentsToCycle.add(addAndOpenButton);
			componentsToCycle.add(addAndCloseButton);
			componentsToCycle.add(cancelButton);
		}

		@Override
		public Component getComponentAfter(java.awt.Container focusCycleRoot, Component aComponent)
		{
			// count ends one past the index of aComponent, so get(count) is the next entry. With
			// five entries and aComponent at index 1, count is 2 and index 2 is returned. The last
			// entry gives count 5, which equals size and wraps to index 0. An aComponent not in
			// the list also runs count up to size and returns the first entry.
			int count = 0;
			Component returnComponent = null;
			
			// Search for aComponent in the list. Increase the count until aComponent is found.
			for(Component c : componentsToCycle)
			{
				count++;
				// If aComponent is found then return the component directly after aComponent
				if(c.equals(aComponent))
				{
					break;
				}
			}
			
			// If aComponent is the last in the list then return the first component,
			// otherwise get the component in the current count position
			if(count == componentsToCycle.size())
			{
				returnComponent = componentsToCycle.get(0);
			}
			else
			{
				returnComponent = componentsToCycle.get(count);
			}
			
			return returnComponent;
		}		
			
		@Override
		public Component getComponentBefore(java.awt.Container focusCycleRoot, Component aComponent)
		{
			// returnComponent trails one step behind the loop, so it holds the entry just before
			// aComponent. It stays null only when aComponent is the first entry, which wraps to
			// the last. An aComponent not in the list returns the last entry, because the loop
			// never breaks.
			Component returnComponent = null;
			
			// Search for aComponent in the List. If aComponent is found then return.
			for(Component c : componentsToCycle)
			{
				if(c.equals(aComponent))
				{
					break;
				}
					
				returnComponent = c;
			}
			
			// If the aComponent is the first in the List then return the last in the List.
			if(returnComponent == null)
			{
				returnComponent = componentsToCycle.get(componentsToCycle.size() - 1);
			}
			
			return returnComponent;
		}
			
		@Override
		public Component getFirstComponent(java.awt.Container focusCycleRoot)
		{
			return componentsToCycle.get(0);
		}
		
		@Override
		public Component getLastComponent(java.awt.Container focusCycleRoot)
		{
			
			return componentsToCycle.get(componentsToCycle.size() - 1);
		}
		
		@Override
		public Component getDefaultComponent(java.awt.Container focusCycleRoot)
		{
			return componentsToCycle.get(0);
		}		
	}	

	/**
	 * Initializes the core fields for use when the dialog is displayed. This method is used by the getInstance
	 * method rather than the constructor. This method does not need to call the updateLayout
	 * method because the calling method will do this.
	 * 
	 * @param catalogItem The catalog item to add to the solution.
	 */
	private void initEntityCoreFields(CustomizableCatalogItem catalogItem)
	{
		// A null item leaves itemToAdd and the fields as they were.
		if(catalogItem != null)
		{
			// Set the current catalog item
			itemToAdd = catalogItem;
			
			// Initialize core fields based on the selected catalog item
			ImageIcon icon = catalogItem.getIcon();
			String itemName = catalogItem.getItemName();
			String itemDescription = catalogItem.getItemDescription();
			int quantity = catalogItem.getCount();
			
			// Initialize the text field for the item
			initField(itemField, this.itemToAdd, itemToAdd.getItemNameAttributeKey(), itemName);
		
			initField(descField, this.itemToAdd, itemToAdd.getItemDescriptionKey(), itemDescription);
		
			initField(quantityField, this.itemToAdd, itemToAdd.getQuantityAttributeKey(), Integer.toString(quantity));
		
			// Scale the icon image to fit the icon Label			
			if(icon != null)
			{
				Image image = icon.getImage();
				// Scaled to 70x70 to fit inside the 80x80 icon label.
				Image i = image.getScaledInstance(70, 70, Image.SCALE_SMOOTH);
				iconLabel.setIcon(new ImageIcon(i));		
			}			
		}
	}
	
	/**
	 * Sets a text field to display a value and flags if the field is editable. If the field is not editable
	 * its color is set to light gray and the scroll is positioned at the beginning of the text field.
	 * 
	 * @param textField The text field to be initialized.
	 * @param catalogItem The item being added to the solution.
	 * @param attributeKey The key for the attribute for which the textField will be formatting.
	 * @param text The text that will fill this label.
	 */
	public void initField(JTextField textField, CustomizableCatalogItem catalogItem, String attributeKey, String text)
	{
		// A null value shows as an empty field.
		if(text == null)
		{
			textField.setText("");
		}
		else
		{
			textField.setText(text);
		}

		boolean isEditable = false;
		// A null key makes the field read-only.
		if(attributeKey != null)
		{
			isEditable = IceEntityAttributeFramework.isAttributeEditable(catalogItem, attributeKey);
		}
		textField.setEditable(isEditable);
		
		if(!isEditable)
		{
			textField.setOpaque(true);
			textField.setBackground(CustomCatalogItemConstants.INFO_PANEL_BACKGROUND_GRAY);
			// Shows the start of a long read-only value rather than its end.
			textField.setCaretPosition(0);
		}
		else
		{
			// Restore the default background color of editable text fields.
			textField.setOpaque(false);
			// A new JTextField supplies the look-and-feel default background, undoing the gray a
			// previous use of this field may have set.
			JTextField fakeTextField = new JTextField();
			textField.setBackground(fakeTextField.getBackground());
		}
	}	
	
	/**
	 * Displays the Info Dialog.
	 */
	public void showInfoDialog()
	{
		// pack first, so that centering on the main frame uses the dialog's final size.
		infoDialog.pack();
		infoDialog.repaint();
		if(appView != null && appView.getMainFrame() != null)
		{
			infoDialog.setLocationRelativeTo(appView.getMainFrame());
		}
		setVisible(true);
	}	
}
