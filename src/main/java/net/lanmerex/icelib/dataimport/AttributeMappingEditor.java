package net.lanmerex.icelib.dataimport;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.SwingConstants;

import net.lanmerex.utilities.GuiUtilities;
import net.lanmerex.utilities.IceDialog;

/**
 * used as the dialog for editing the attribute mappings
 */
public class AttributeMappingEditor extends IceDialog implements FocusListener {	
		JTextField addNewCodeField;
		JTextField attributeCodeField;
		JTextField attributeNameField;
		JButton addNewCodeButton;
		JButton removeCodeButton;
		JComboBox typeCombo;
		JComboBox headingCombo;
		JComboBox categoryCombo;
		JCheckBox indicatorBox;
		JCheckBox editableBox;
		JCheckBox staticBox;	
		JCheckBox inheritedBox;
		JLabel attributeCodeLabel;
		JLabel attributeNameLabel;
		JLabel typeLabel;
		JLabel headingLabel;
		JLabel categoryLabel;
		JScrollPane attributeScroller;
		JPanel attributePanel;
		/**
		 * Codes shown in the list, kept in step with the keys of attributeNames; every add or
		 * remove changes both and passes the vector to setListData again so the list repaints.
		 */
		Vector attributeCodes = new Vector();
		final JList attributeCodeList = new JList();

		SIFImporter parent;
		SIFWorker worker;
		
		HashMap<String,String> attributeNames;
		
		/**
		 * Set by loadAttributeData and never cleared here, so after the first load Remove acts on
		 * whatever the code field holds.
		 */
		boolean isAttributeLoaded;
		
	/**
	 * creates and shows the modal editor
	 * @param parent
	 */
	public AttributeMappingEditor(SIFImporter parent){
		
		super(parent, "Attribute Mapping Editor", true);	
		
		setSize(500,400);			
		GuiUtilities.setLocationToCenter(this);
		this.parent = parent;
		worker = new SIFWorker();
		// Edits in this dialog (add, remove, rename) are made directly on this map.
		this.attributeNames = SIFWorker.getAttributeNames();
		initComponents();
		setResizable(true);

		// The dialog is modal, so this call blocks until it is hidden; everything the dialog shows
		// must be built before this point.
		setVisible(true);	
		
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		
	}
	
	
	/**
	 * loads the data in to the window
	 * @param key
	 */
	private void loadAttributeData(Object key) {
		
		
		// Only an entry with a non-empty name fills the fields and enables Remove; an empty name
		// leaves the fields showing the previous entry.
		String value = attributeNames.get(key);
		
		if(!value.equalsIgnoreCase(""))
		{
			attributeCodeField.setText((String) key);
			attributeNameField.setText(value);
			
			isAttributeLoaded = true;
		}
		
		
	}
	
	
	
	/**
	 * initializes all components in GUI
	 */
	private void initComponents(){
		
		final Container container = getContentPane();
		final GridBagLayout gridBagLayout = new GridBagLayout();
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		container.setLayout(gridBagLayout);

		// Only column 1 (the code list) stretches when the dialog is resized. The 5-wide columns
		// and the even rows are spacers, so components sit on odd rows 1 to 13.
		double[] columnWeights = {0.0, 1.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0};
		double[] rowWeights    = {0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0,0.0, 0.0, 0.0};
		int[]   columnWidths = {5, 80, 5, 5, 40, 5, 100,5, 100,5};
		int[]   rowHeights   = {20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20};
	
		gridBagLayout.columnWeights = columnWeights;
		gridBagLayout.columnWidths = columnWidths;
		gridBagLayout.rowWeights = rowWeights;
		gridBagLayout.rowHeights = rowHeights;
		
		//add text field to add a new code
		addNewCodeField = new JTextField();
		addNewCodeField.setPreferredSize(new Dimension(200,18));
		addNewCodeField.setSize(new Dimension(200,18));
		// One constraints object is reused for every component, so each add must set gridwidth and
		// gridheight again or it inherits the previous span.
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridwidth = 2;
		container.add(addNewCodeField, gridBagConstraints);
							
		//this populates the attributeCodes vector with the Keys from the attributeNames hashmap
		Iterator it = attributeNames.keySet().iterator();
		// The list order follows the HashMap's iteration order, not any sort of the codes.
		while(it.hasNext())
		{
			attributeCodes.add(it.next());		
		}
		
		//insert data to the attribute code list
		attributeCodeList.setListData(attributeCodes);		
			
		//make an mouse listener for the attribute code list
		MouseAdapter mouseListener = new MouseAdapter(){
			public void mouseClicked(MouseEvent e){
				
				// Single clicks only. locationToIndex returns the nearest row, so a click below
				// the last item loads the last item.
				if(e.getClickCount() == 1)
				{
					//gets the attribute code where the mouse is at
					int index = attributeCodeList.locationToIndex(e.getPoint());
					if(index == -1)
					{
						return;
					}
					ListModel model = attributeCodeList.getModel();
					Object key = model.getElementAt(index);	
					
					//loads the attribute data associated with this attribute code
					loadAttributeData(key);
				}
				
				
			}
			
		};		
		//add the mouse listener to the attribute list
		attributeCodeList.addMouseListener(mouseListener);
		
		//add a JScroll Pane for the attribute codes
		attributeScroller = new JScrollPane();
		attributeScroller.setViewportView(attributeCodeList);
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.gridwidth = 4;
		// The scroller spans columns 1 to 4 and rows 3 to 11.
		gridBagConstraints.gridheight = 9;
		container.add(attributeScroller,gridBagConstraints);
			
				
		//add a button to add a new code
		addNewCodeButton = new JButton("Add");
		gridBagConstraints.gridx = 4;
		gridBagConstraints.gridy = 1;
		// Reset from the scroller's span of 9 rows.
		gridBagConstraints.gridwidth = 1;
		gridBagConstraints.gridheight = 1;
		container.add(addNewCodeButton,gridBagConstraints);
		addNewCodeButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				
				//gets the new code string
				String newCode = addNewCodeField.getText();
				
				//adds the new code
				addNewCode(newCode);
				
			}
		});
		
		//add a button that will delete the current selected attribute code
		removeCodeButton = new JButton("Remove");
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 13;
		gridBagConstraints.gridwidth = 3;
		gridBagConstraints.gridheight = 1;
		container.add(removeCodeButton,gridBagConstraints);
		removeCodeButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				
				// Removal reads the code field before reset() clears it; clearing first would
				// remove nothing.
				if(isAttributeLoaded) {
					//removes the current attribute
					removeCurrentAttribute();
				}
			}
		});
		
		//the attribute code label
		attributeCodeLabel = new JLabel("Code:");
		gridBagConstraints.gridx = 6;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridwidth = 1;
		gridBagConstraints.gridheight = 1;
		attributeCodeLabel.setHorizontalAlignment(SwingConstants.RIGHT);		
		container.add(attributeCodeLabel, gridBagConstraints);

		//attribute code field
		attributeCodeField = new JTextField();
		// Disabled so the code can change only by picking from the list, which keeps the field
		// matching an existing key.
		attributeCodeField.setEnabled(false);
		gridBagConstraints.gridx = 8;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridwidth = 1;
		gridBagConstraints.gridheight = 1;
		container.add(attributeCodeField, gridBagConstraints);
		
		//attribute name label
		attributeNameLabel = new JLabel("Att. Name:");
		gridBagConstraints.gridx = 6;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.gridwidth = 1;
		gridBagConstraints.gridheight = 1;
		attributeNameLabel.setHorizontalAlignment(SwingConstants.RIGHT);		
		container.add(attributeNameLabel, gridBagConstraints);		
		
		//attribute name field
		attributeNameField = new JTextField();
		gridBagConstraints.gridx = 8;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.gridwidth = 1;
		gridBagConstraints.gridheight = 1;
		// Losing focus stores the typed name under the code in the code field (see
		// saveAttributeNames).
		attributeNameField.addFocusListener(this);
		//when it loses focus it will record it
		container.add(attributeNameField, gridBagConstraints);
			
		//attribute type label
		typeLabel = new JLabel("Type:");
		gridBagConstraints.gridx = 6;
		gridBagConstraints.gridy = 5;
		gridBagConstraints.gridwidth = 1;
		gridBagConstraints.gridheight = 1;
		typeLabel.setHorizontalAlignment(SwingConstants.RIGHT);		
		container.add(typeLabel, gridBagConstraints);	
		
		//attribute type combo box
		typeCombo = new JComboBox();
		gridBagConstraints.gridx = 8;
		gridBagConstraints.gridy = 5;
		gridBagConstraints.gridwidth = 1;
		gridBagConstraints.gridheight = 1;
		container.add(typeCombo, gridBagConstraints);
		
		//attribute heading label
		headingLabel = new JLabel("Heading:");
		gridBagConstraints.gridx = 6;
		gridBagConstraints.gridy = 7;
		gridBagConstraints.gridwidth = 1;
		gridBagConstraints.gridheight = 1;
		headingLabel.setHorizontalAlignment(SwingConstants.RIGHT);		
		container.add(headingLabel, gridBagConstraints);	
		
		//attribute heading combo box
		headingCombo = new JComboBox();
		gridBagConstraints.gridx = 8;
		gridBagConstraints.gridy = 7;
		gridBagConstraints.gridwidth = 1;
		gridBagConstraints.gridheight = 1;
		container.add(headingCombo, gridBagConstraints);
		
		//category label
		categoryLabel = new JLabel("Category:");
		gridBagConstraints.gridx = 6;
		gridBagConstraints.gridy = 9;
		gridBagConstraints.gridwidth = 1;
		gridBagConstraints.gridheight = 1;
		categoryLabel.setHorizontalAlignment(SwingConstants.RIGHT);		
		container.add(categoryLabel, gridBagConstraints);			
		
		
		//category combo box
		categoryCombo = new JComboBox();
		gridBagConstraints.gridx = 8;
		gridBagConstraints.gridy = 9;
		gridBagConstraints.gridwidth = 1;
		gridBagConstraints.gridheight = 1;
		container.add(categoryCombo, gridBagConstraints);		
		
		//indicator check box
		indicatorBox = new JCheckBox("Indicator");
		gridBagConstraints.gridx = 6;
		gridBagConstraints.gridy = 11;
		gridBagConstraints.gridwidth = 1;
		gridBagConstraints.gridheight = 1;
		container.add(indicatorBox, gridBagConstraints);
		
		//static check box
		staticBox = new JCheckBox("Static");
		gridBagConstraints.gridx = 6;
		gridBagConstraints.gridy = 13;
		gridBagConstraints.gridwidth = 1;
		gridBagConstraints.gridheight = 1;
		container.add(staticBox, gridBagConstraints);	
		
		//editable check box
		editableBox = new JCheckBox("Editable");
		gridBagConstraints.gridx = 8;
		gridBagConstraints.gridy = 11;
		gridBagConstraints.gridwidth = 1;
		gridBagConstraints.gridheight = 1;
		container.add(editableBox, gridBagConstraints);
		
		//Inherited check box
		inheritedBox = new JCheckBox("Inherited");
		gridBagConstraints.gridx =8;
		gridBagConstraints.gridy = 13;
		gridBagConstraints.gridwidth = 1;
		gridBagConstraints.gridheight = 1;
		container.add(inheritedBox, gridBagConstraints);	
	
}

	/* 
	 * this removes the current loaded attribute
	 */
	protected void removeCurrentAttribute() {
		
		//removes the code from the attribute codes array
		attributeCodes.remove(attributeCodeField.getText());
		
		//updates the array of codes
		attributeCodeList.setListData(attributeCodes);	
		
		//removes the code and name from the map
		attributeNames.remove(attributeCodeField.getText());
		
		//removes all the data from the attribute fields
		this.reset();
		
		
		
	}
	
	/*
	 * This resets all the data fields
	 */
	private void reset() {
		
		//removes the attribute code
		attributeCodeField.setText("");
		
		//the attribute name
		attributeNameField.setText("");
	
	}
	
	/**
	 * Adds a new attribute code if it is not empty and not already present
	 * @param newCode
	 */
	protected void addNewCode(String newCode)
	{
		// The new code becomes its own name, so loadAttributeData's non-empty check accepts it.
		// Codes are compared case-sensitively by the map: "ab" and "AB" are both added.
		if(!newCode.equalsIgnoreCase("") && isUnique(newCode))
		{
			attributeCodes.add(newCode);		
			attributeCodeList.setListData(attributeCodes);
			
			//add to hashmap
			attributeNames.put(newCode,newCode);	
		}
		
		
		
	}
	
	/**
	 * This checkes to see if this is a unique code
	 * @param newCode
	 * @return true if the code is not in the map yet
	 */
	private boolean isUnique(String newCode) {
		boolean result = false;		
		
		// A code mapped to a null name also counts as unique and would be overwritten.
		if(null == attributeNames.get(newCode))
		{
			result = true;	
		}
		
		return result;
	}

	@Override
	public void focusGained(FocusEvent e) {
		
		
		
	}

	@Override
	public void focusLost(FocusEvent e) {
		
		//call save attribute name
		saveAttributeNames();
		
	}


	/**
	 * saves the attribute name in the hashmap
	 */
	private void saveAttributeNames() {
		
		// The name field's text is stored under the code field's text, replacing any earlier name
		// for that code.
		String key = attributeNameField.getText();
		String value = attributeCodeField.getText();
		
		if(!value.equals(""))
		{
			attributeNames.put(value,key);
		}
		
		
		
		
	}
	
}
