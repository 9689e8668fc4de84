/*
 * Lets the user pick a title block template, either one of the bundled built-in templates or a DXF
 * file of their own, loads it into an IceOutputTitleBlockPlus, and shows its attributes in a table
 * where the values can be edited. The constructor that takes a plot window reads the preview
 * renderer's current block, builds the dialog and shows it. The other constructor builds no dialog
 * and is meant for getDefaultTitleBlock. Every load goes through createCurrentTitleBlock, which
 * replaces the shared currTitleBlock field, and that field is what getTitleBlock returns. The
 * built-in list and lastUserTemplate are also shared, and OK writes the chosen template back to
 * the properties and to the plot settings.
 */
package net.lanmerex.icebox.iceoutput.core.newplot.renderers;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;

import net.lanmerex.icebox.iceoutput.core.newplot.IcePlotSettings;
import net.lanmerex.icebox.iceoutput.core.newplot.IcePlotWindow;
import net.lanmerex.icelib.config.IceBoxConfig.IceBoxProperties;
import net.lanmerex.utilities.IceDialog;
import net.lanmerex.utilities.IceOptionPane;
import net.dalmedex.common.ui.IceFileChooser;
import net.dalmedex.icebox.utilities.FileFilters;
import net.dalmedex.icebox.utilities.FileUtilities;

import org.apache.log4j.Logger;

/**
 * The Class IceTitleBlockChooser allows the user to select a title block to use for plotting.
 * 
 */
public class IceTitleBlockChooser {
	/**
	 * Used only when a title block file fails to load.
	 */
	private static Logger logger = Logger.getLogger(IceTitleBlockChooser.class);
	
	/** Holder of last user template used. */
	private File lastUserTemplate;
	/**  The parent plot window.*/
	private IcePlotWindow parent;
	/** The current preview renderer. */
	private PreviewRenderer previewRenderer;
	/**  The dialog. */
	private IceDialog titleBlockDialog;
	/**  The middle panel of the dialog. */
	private JPanel dataPanel;
	/**  The top panel of the dialog. */
	private JPanel selectPanel;
	/**  The bottom panel of the dialog. */
	private JPanel buttonPanel;
	/**  The current title block chosen. */
	private IceOutputTitleBlockPlus currTitleBlock;
	/** The list of built in templates. */
	private List<BuiltInTemplate> builtInTemplateList;
	/** The template list loader. */
	private BuiltInTemplateListLoader templateListLoader;
	/**  Button used for closing with new entries. */
	private JButton okButton;
	/**  Button used for closing without storing changes. */
	private JButton cancelButton;
	/**  Radio button selecting a built in template. */
	private JRadioButton builtInRadioButton;
	/**  User selects built in template. */
	private JComboBox builtInComboBox;
	/**  Radio button for user has selected user template. */
	private JRadioButton userRadioButton;
	/**  Type in a path for a template file. */
	private JTextField userTextField;
	/**  Button to pop up a file chooser. */
	private JButton userFileButton;
	/**  The plot settings object. */
	IcePlotSettings plotSettings;
	/** The attribute map for the current title block. */
	private Map<String, TitleBlockAttribute> attributeMap;
	/** The table showing that attributes that can be entered as data on the current title block. */
	private JTable table;

	/**
	 * Instantiates a new IceTitleBlockChooser.
	 *
	 * @param plotSettings the plot settings
	 * @param previewRenderer the previewRenderer
	 */
	public IceTitleBlockChooser(IcePlotSettings plotSettings, PreviewRenderer previewRenderer) {
		// This constructor sets no parent and builds no dialog, so titleBlockDialog stays null and
		// any error message from a failed load is shown without an owner.
		this.plotSettings = plotSettings;
		// Seeded from the plot settings, and the OK button writes it back, so the last user file
		// is kept from one dialog to the next.
		this.lastUserTemplate = plotSettings.getLastUserTemplate();
		this.previewRenderer = previewRenderer;
	}
	
	/**
	 * Instantiates a new IceTitleBlockChooser and shows its dialog.
	 *
	 * @param plotSettings the plot settings
	 * @param parent the parent plot window
	 */
	public IceTitleBlockChooser(IcePlotSettings plotSettings, IcePlotWindow parent) {
		this.plotSettings = plotSettings;
		this.lastUserTemplate = plotSettings.getLastUserTemplate();
		this.parent = parent;
		// The preview panel is the renderer whose current title block the dialog starts from.
		this.previewRenderer = parent.getPlotPreviewPanel();
		// Must run before initTitleBlockDialog. initSelectPanel reuses the list attached to the
		// current block and loads a fresh list only when this left it null.
		getCurrentTitleBlock();
		initTitleBlockDialog();
	}
	
	/**
	 * Falls back in this order: the renderer's current block, the built-in template named by the
	 * LastBuiltInTemplateName property, the first built-in template, then the last user template.
	 * If every step fails, it returns null.
	 */
	public IceOutputTitleBlockPlus getDefaultTitleBlock() {
		IceOutputTitleBlockPlus currTitleBlock = previewRenderer.getCurrTitleBlock();
		if (currTitleBlock != null) 
			return currTitleBlock;
		
		// No current title block, so get a default one
		
		templateListLoader = new BuiltInTemplateListLoader();
		// The loader is kept in the field because findLastBuiltInTemplate is called on it again
		// when the dialog later opens with no block.
		builtInTemplateList = templateListLoader.getBuiltInTemplateList();
		
		// Start with the last built in template used if it exists
		String lastBuiltInTemplateFileName = IceBoxProperties.getPropertyValue("LastBuiltInTemplateName");
		if (lastBuiltInTemplateFileName != null) {
			BuiltInTemplate builtInTemplate = templateListLoader.findLastBuiltInTemplate(lastBuiltInTemplateFileName);
			if (builtInTemplate != null) {
				// A failed load leaves the field unchanged. With this constructor the field starts
				// as null, so a failure returns null here and the next fallback is tried.
				currTitleBlock = createCurrentTitleBlock(builtInTemplate.getDXFFile(), builtInTemplate, true); 
				if (currTitleBlock != null) 
					return currTitleBlock;
			}
		}
		
		if (builtInTemplateList != null) {
			if (builtInTemplateList.size() > 0) {
				BuiltInTemplate builtInTemplate = builtInTemplateList.get(0);
				currTitleBlock = createCurrentTitleBlock(builtInTemplate.getDXFFile(), builtInTemplate, true);
				if (currTitleBlock != null) 
					return currTitleBlock;
			}
		}
		
		// Last resort: whatever this load returns, null included, is the result.
		if (lastUserTemplate != null) {
			// Call method to load the file into a current title block object
			currTitleBlock = createCurrentTitleBlock(lastUserTemplate, null, false);
		}
		return currTitleBlock;
	}
	
	/**
	 * Reuses the list stored on the current block, so the combo box holds the same template
	 * objects. That lets setSelectedItem(currTitleBlock.getBuiltInTemplate()) match an entry in
	 * handleExistingTitleBlock.
	 */
	private void getCurrentTitleBlock() {
		currTitleBlock = previewRenderer.getCurrTitleBlock();
		if (currTitleBlock != null) 
			builtInTemplateList = currTitleBlock.getBuiltInTemplateList();
	}
	
	/**
	 * Instantiates and initializes the dialog.
	 */
	private void initTitleBlockDialog() {
		// The panels are stacked in one column: selection at row 0, data table at row 1, buttons
		// at row 2.
		titleBlockDialog = new IceDialog(parent, true);
		titleBlockDialog.setTitle("Title Block");
		titleBlockDialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		titleBlockDialog.getContentPane().setLayout(new GridBagLayout());
		
		GridBagConstraints gridBagConstraintsForSelect = new GridBagConstraints();
		gridBagConstraintsForSelect.gridx = 0;
		gridBagConstraintsForSelect.gridy = 0;
		gridBagConstraintsForSelect.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraintsForSelect.anchor = GridBagConstraints.CENTER;
		gridBagConstraintsForSelect.weightx = 1.0;
		gridBagConstraintsForSelect.weighty = 0.0;
		gridBagConstraintsForSelect.insets = new Insets(10, 5, 10, 5);
		titleBlockDialog.getContentPane().add(initSelectPanel(), gridBagConstraintsForSelect);
		
		GridBagConstraints gridBagConstraintsForData = new GridBagConstraints();
		gridBagConstraintsForData.gridx = 0;
		gridBagConstraintsForData.gridy = 1;
		gridBagConstraintsForData.fill = GridBagConstraints.BOTH;
		gridBagConstraintsForData.anchor = GridBagConstraints.CENTER;
		gridBagConstraintsForData.weightx = 1.0;
		// Only the data row has a vertical weight, so when the dialog is resized all the extra
		// height goes to the attribute table.
		gridBagConstraintsForData.weighty = 1.0;
		gridBagConstraintsForData.insets = new Insets(0, 5, 10, 5);
		titleBlockDialog.getContentPane().add(initDataPanel(), gridBagConstraintsForData);
		
		GridBagConstraints gridBagConstraintsForButton = new GridBagConstraints();
		gridBagConstraintsForButton.gridx = 0;
		gridBagConstraintsForButton.gridy = 2;
		gridBagConstraintsForButton.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraintsForButton.anchor = GridBagConstraints.CENTER;
		gridBagConstraintsForButton.weightx = 1.0;
		gridBagConstraintsForButton.weighty = 0.0;
		gridBagConstraintsForButton.insets = new Insets(0, 5, 10, 5);
		titleBlockDialog.getContentPane().add(initButtonPanel(), gridBagConstraintsForButton);
		
		// Must follow the panel builders, because it sets state on the radio buttons, combo box
		// and text field that they create.
		enableTemplateSelection();
		
		// The dialog is packed to its preferred sizes and then made visible, which happens before
		// the constructor returns.
		titleBlockDialog.pack();
		titleBlockDialog.setVisible(true);
	}
	
	private void enableTemplateSelection() {
		if (currTitleBlock == null)
			handleNullCurrTitleBlock();
		else
			handleExistingTitleBlock();		
	}

	/**
	 * Handle null curr title block.
	 */
	private void handleNullCurrTitleBlock() {
		// The list is never null here: with no current block, initSelectPanel has loaded it. An
		// empty list leaves only the user-template path usable.
		if (builtInTemplateList.isEmpty()) {
			builtInRadioButton.setEnabled(false);
			builtInComboBox.setEnabled(false);
			if (lastUserTemplate != null) {
				userTextField.setText(lastUserTemplate.getAbsolutePath());
			}
			userTextField.setEnabled(true);
			userFileButton.setEnabled(true);
			userRadioButton.setSelected(true);
		} else {
			builtInRadioButton.setSelected(true);
			if (lastUserTemplate != null) {
				userTextField.setText(lastUserTemplate.getAbsolutePath());
			}
			userTextField.setEnabled(false);
			userFileButton.setEnabled(false);
			// The listener is added before the selection is made, so the setSelectedItem calls
			// below fire builtInTemplatedSelected. That loads the template and fills the table.
			addActionListenerForBuiltInComboBox();
			// enter last used built in title block
			String lastBuiltInTemplateFileName = IceBoxProperties.getPropertyValue("LastBuiltInTemplateName");
			if (lastBuiltInTemplateFileName != null) {
				// templateListLoader is set here because initSelectPanel created it when the list
				// was null.
				BuiltInTemplate builtInTemplate = templateListLoader.findLastBuiltInTemplate(lastBuiltInTemplateFileName);
				if (builtInTemplate != null) {
					builtInComboBox.setSelectedItem(builtInTemplate);
				} else {
					// The stored name matched no bundled template, so the first entry is used.
					builtInComboBox.setSelectedItem(builtInTemplateList.get(0));
				}
			} else {
				builtInComboBox.setSelectedItem(builtInTemplateList.get(0));
			}
		}
	}

	/**
	 *  We have an existing title block. Show appropriate dialog selections.
	 */
	private void handleExistingTitleBlock() {
		
		// A built-in block is selected in the combo box before the listener exists, so it is not
		// reloaded. The table shows the block as it stands, values already entered included.
		if (currTitleBlock.isBuiltIn()) {
			builtInRadioButton.setSelected(true);
			builtInComboBox.setSelectedItem(currTitleBlock.getBuiltInTemplate());
			if (lastUserTemplate != null) {
				userTextField.setText(lastUserTemplate.getAbsolutePath());
			}
			userTextField.setEnabled(false);
			userFileButton.setEnabled(false);
			setTableModel(currTitleBlock);
		} else {
			// User template
			if (builtInTemplateList.isEmpty()) {
				builtInRadioButton.setEnabled(false);
			}
			builtInComboBox.setEnabled(false);
			userRadioButton.setSelected(true);
			userTextField.setEnabled(true);
			userFileButton.setEnabled(true);
			userTextField.setText(currTitleBlock.getDxfFile().getAbsolutePath());
			setTableModel(currTitleBlock);
		}	
		// Added after the initial selection so that restoring an existing block does not fire a
		// reload.
		addActionListenerForBuiltInComboBox();
	}
	
	/**
	 * Each call adds one more listener. Each of the two setup paths calls it once.
	 */
	private void addActionListenerForBuiltInComboBox() {
		builtInComboBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {			
				builtInTemplatedSelected(e);
			}
		});
	}

	/**
	 * Instantiates and initializes the select panel of the dialog.
	 *
	 * @return the j panel
	 */
	private JPanel initSelectPanel() {
		// Rows: built-in radio button at 0, combo box at 1 (indented 22 px, spanning two columns),
		// user radio button at 2, and at 3 a sub-panel holding the path field and the browse
		// button.
		selectPanel = new JPanel();
		selectPanel.setBorder(BorderFactory.createTitledBorder("Select Title Block Template"));
		selectPanel.setLayout(new GridBagLayout());
		
		String radioButtonLabel = "Built-in template";
		builtInRadioButton = new JRadioButton(radioButtonLabel);
		GridBagConstraints gridBagConstraintsForSelect = new GridBagConstraints();
		gridBagConstraintsForSelect.gridx = 0;
		gridBagConstraintsForSelect.gridy = 0;
		gridBagConstraintsForSelect.fill = GridBagConstraints.NONE;
		gridBagConstraintsForSelect.anchor = GridBagConstraints.WEST;
		gridBagConstraintsForSelect.weightx = 0.0;
		gridBagConstraintsForSelect.weighty = 0.0;
		gridBagConstraintsForSelect.insets = new Insets(0, 0, 0, 0);
		selectPanel.add(builtInRadioButton, gridBagConstraintsForSelect);
		builtInRadioButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Choosing the built-in radio button reselects the current index. That fires the
				// combo box's action, which reloads the selected bundled template and replaces any
				// user template loaded before.
				builtInComboBox.setEnabled(true);
				builtInComboBox.setSelectedIndex(builtInComboBox.getSelectedIndex());
				// The text field is reset to the last user file that was loaded, dropping any
				// unaccepted typing.
				if (lastUserTemplate != null) {
					userTextField.setText(lastUserTemplate.getAbsolutePath());
				}
				userTextField.setEnabled(false);
				userFileButton.setEnabled(false);
			}
		});
		
		builtInComboBox = new JComboBox();
		builtInComboBox.setPreferredSize(new Dimension(300, 23));
		builtInComboBox.setMinimumSize(new Dimension(150, 23));
		// Fill the combo box with the names from the bundled list of templates
		if (builtInTemplateList == null) {
			templateListLoader = new BuiltInTemplateListLoader();
			builtInTemplateList = templateListLoader.getBuiltInTemplateList();
		}
		// The items are BuiltInTemplate objects, shown by their toString. Selection events hand
		// back those same objects.
		builtInComboBox.setModel(new DefaultComboBoxModel(builtInTemplateList.toArray()));
		
		// *** The combo box layout code follows. 
		GridBagConstraints gridBagConstraintsForTable = new GridBagConstraints();
		gridBagConstraintsForTable.gridx = 0;
		gridBagConstraintsForTable.gridy = 1;
		gridBagConstraintsForTable.gridwidth = 2;
		gridBagConstraintsForTable.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraintsForTable.anchor = GridBagConstraints.WEST;
		gridBagConstraintsForTable.weightx = 1.0;
		gridBagConstraintsForTable.weighty = 0.0;
		gridBagConstraintsForTable.insets = new Insets(5, 22, 8, 15);
		selectPanel.add(builtInComboBox, gridBagConstraintsForTable);
		
		radioButtonLabel = "User template";
		userRadioButton = new JRadioButton(radioButtonLabel);
		GridBagConstraints gridBagConstraintsForUser = new GridBagConstraints();
		gridBagConstraintsForUser.gridx = 0;
		gridBagConstraintsForUser.gridy = 2;
		gridBagConstraintsForUser.fill = GridBagConstraints.NONE;
		gridBagConstraintsForUser.anchor = GridBagConstraints.WEST;
		gridBagConstraintsForUser.weightx = 0.0;
		gridBagConstraintsForUser.weighty = 0.0;
		gridBagConstraintsForUser.insets = new Insets(0, 0, 0, 0);
		selectPanel.add(userRadioButton, gridBagConstraintsForUser);
		userRadioButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				userTextField.setEnabled(true);
				userFileButton.setEnabled(true);
				builtInComboBox.setEnabled(false);
				// Switching to the user template loads the path already in the field at once. An
				// empty field does nothing.
				userTextFieldEnterHit();
			}
		});
		
		JPanel userPanel = new JPanel();
		userPanel.setLayout(new GridBagLayout());
		GridBagConstraints gridBagConstraintsForUserPanel = new GridBagConstraints();
		gridBagConstraintsForUserPanel.gridx = 0;
		gridBagConstraintsForUserPanel.gridy = 3;
		gridBagConstraintsForUserPanel.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraintsForUserPanel.anchor = GridBagConstraints.WEST;
		gridBagConstraintsForUserPanel.weightx = 1.0;
		gridBagConstraintsForUserPanel.weighty = 0.0;
		gridBagConstraintsForUserPanel.insets = new Insets(0, 0, 0, 0);
		selectPanel.add(userPanel, gridBagConstraintsForUserPanel);
		
		userTextField = new JTextField();
		userTextField.setPreferredSize(new Dimension(260, 23));
		userTextField.setMinimumSize(new Dimension(110, 23));
		
		GridBagConstraints gbcUserTextField = new GridBagConstraints();
		gbcUserTextField.gridx = 0;
		gbcUserTextField.gridy = 0;
		gbcUserTextField.fill = GridBagConstraints.HORIZONTAL;
		gbcUserTextField.anchor = GridBagConstraints.WEST;
		gbcUserTextField.weightx = 1.0;
		gbcUserTextField.weighty = 0.0;
		gbcUserTextField.insets = new Insets(0, 22, 10, 0);
		userPanel.add(userTextField, gbcUserTextField);		
		userTextField.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Pressing Enter in the field loads the typed path.
				userTextFieldEnterHit();
			}
		});

		userFileButton = new JButton("...");
		userFileButton.setPreferredSize(new Dimension(40, 23));
		GridBagConstraints gbcUserFileButton = new GridBagConstraints();
		gbcUserFileButton.gridx = 1;
		gbcUserFileButton.gridy = 0;
		gbcUserFileButton.fill = GridBagConstraints.NONE;
		gbcUserFileButton.anchor = GridBagConstraints.EAST;
		// The button column also has a horizontal weight, so spare width is split between the
		// field column and the button column.
		gbcUserFileButton.weightx = 1.0;
		gbcUserFileButton.weighty = 0.0;
		gbcUserFileButton.insets = new Insets(0, 3, 10, 15);
		userPanel.add(userFileButton, gbcUserFileButton);
		userFileButton.addActionListener(new ActionListener() {			
			@Override
			public void actionPerformed(ActionEvent event) {
				userFileButtionPressed();
			}
		});

		// Grouping makes the two radio buttons mutually exclusive.
		ButtonGroup templateButtonGroup = new ButtonGroup();
		templateButtonGroup.add(builtInRadioButton);
		templateButtonGroup.add(userRadioButton);

		return selectPanel;
	}

	/**
	 * Init data panel. Has a table showing the attributes that the user can set as data properties.
	 *
	 * @return the j panel
	 */
	private JPanel initDataPanel() {
		dataPanel = new JPanel();
		dataPanel.setBorder(BorderFactory.createTitledBorder("Template Data"));
		dataPanel.setLayout(new GridBagLayout());
		dataPanel.setPreferredSize(new Dimension(300, 300));
		
		// The table starts with an empty model. setTableModel swaps in a filled one whenever a
		// template loads.
		LinkedList<TitleBlockAttribute> attributes = new LinkedList<TitleBlockAttribute>();
		TitleBlockAttributeModel attributeModel = new TitleBlockAttributeModel(attributes);
		table = new JTable(attributeModel);
       
		// Set the table row height
		table.setRowHeight(18);  

		table.setFillsViewportHeight(true);
		JTableHeader attributeTableCulumnHeader = table.getTableHeader();
		// Keeps the header's font family but makes it bold at 12 points.
		attributeTableCulumnHeader.setFont(new Font(attributeTableCulumnHeader.getFont().getName(), Font.BOLD, 12));
		JScrollPane scrollpane = new JScrollPane(table);
		
		scrollpane.setPreferredSize(new Dimension(280,  320));
		scrollpane.setMinimumSize(new Dimension(250, 200));
		
		GridBagConstraints gridBagConstraintsForTableScrollPane = new GridBagConstraints();
		gridBagConstraintsForTableScrollPane.gridx = 0;
		gridBagConstraintsForTableScrollPane.gridy = 0;
		gridBagConstraintsForTableScrollPane.fill = GridBagConstraints.BOTH;
		gridBagConstraintsForTableScrollPane.anchor = GridBagConstraints.CENTER;
		gridBagConstraintsForTableScrollPane.weightx = 1.0;
		gridBagConstraintsForTableScrollPane.weighty = 1.0;
		gridBagConstraintsForTableScrollPane.insets = new Insets(0, 0, 0, 0);
		dataPanel.add(scrollpane, gridBagConstraintsForTableScrollPane);

		return dataPanel;
	}
		
	/**
	 * Instantiates and initializes the button panel of the dialog.
	 *
	 * @return the j panel
	 */
	private JPanel initButtonPanel() {
		buttonPanel = new JPanel();
		buttonPanel.setLayout(new GridBagLayout());
		
		okButton = new JButton("OK");
		okButton.setPreferredSize(new Dimension(60, 23));
		GridBagConstraints gridBagConstraintsForOkButton = new GridBagConstraints();
		gridBagConstraintsForOkButton.gridx = 0;
		gridBagConstraintsForOkButton.gridy = 0;
		gridBagConstraintsForOkButton.fill = GridBagConstraints.NONE;
		gridBagConstraintsForOkButton.anchor = GridBagConstraints.CENTER;
		gridBagConstraintsForOkButton.weightx = 0.0;
		gridBagConstraintsForOkButton.weighty = 0.0;
		gridBagConstraintsForOkButton.insets = new Insets(0, 0, 0, 10);
		buttonPanel.add(okButton, gridBagConstraintsForOkButton);
		okButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Ends an edit still in progress so the typed value goes through setValueAt before
				// the values are synchronized.
				if ((table != null)  &&  table.isEditing()) {
					table.getCellEditor().stopCellEditing();
				}
				
				if (currTitleBlock != null) {
					// Pushes the edited values out of the block and builds its output text nodes
					// before the dialog closes.
					currTitleBlock.synchronizeValuesBetweenTitleBlockAndGlobalProperties(false);
					currTitleBlock.createOutputTextNodesForAttributes();
					if (currTitleBlock.isBuiltIn()) {
						// A built-in template is remembered by the full path of its DXF. For a
						// user template only the folder is stored, and the file chooser opens
						// there next time.
						IceBoxProperties.setProperty("LastBuiltInTemplateName", currTitleBlock.getDxfFile().getAbsolutePath());
					} else {
						IceBoxProperties.setProperty("LastUserTemplatePath", currTitleBlock.getDxfFile().getParent());
					}									
				}
				
				// Written even when a built-in template was chosen, so the last user file is kept.
				plotSettings.setLastUserTemplate(lastUserTemplate);
				
				titleBlockDialog.dispose();
			}
		});
		
		cancelButton = new JButton("Cancel");
		cancelButton.setPreferredSize(new Dimension(65, 23));
		GridBagConstraints gridBagConstraintsForCancelButton = new GridBagConstraints();
		gridBagConstraintsForCancelButton.gridx = 1;
		gridBagConstraintsForCancelButton.gridy = 0;
		gridBagConstraintsForCancelButton.fill = GridBagConstraints.NONE;
		gridBagConstraintsForCancelButton.anchor = GridBagConstraints.CENTER;
		gridBagConstraintsForCancelButton.weightx = 0.0;
		gridBagConstraintsForCancelButton.weighty = 0.0;
		gridBagConstraintsForCancelButton.insets = new Insets(0, 10, 0, 0);
		buttonPanel.add(cancelButton, gridBagConstraintsForCancelButton);
		cancelButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Cancel only closes the dialog. A template loaded while it was open stays in
				// currTitleBlock and is still what getTitleBlock returns.
				titleBlockDialog.dispose();		
			}
		});

		return buttonPanel;
	}
	
	/**
	 * Title block template was selected from the list of templates bundled with the software
	 *
	 * @param event the event
	 */
	private void builtInTemplatedSelected(ActionEvent event) {
		// The source is builtInComboBox, the only component this handler is attached to.
		JComboBox cb = (JComboBox) event.getSource();

		BuiltInTemplate builtInTemplate = (BuiltInTemplate) cb.getSelectedItem();
		File titleBlockFile = builtInTemplate.getDXFFile();

		// A template with no DXF file keeps the current block and table unchanged.
		if (titleBlockFile == null)
			return;
		
		// After a failed load the field still holds the previous block, so the table is rebuilt
		// from that block.
		currTitleBlock = createCurrentTitleBlock(titleBlockFile, builtInTemplate, true);
		
		if (currTitleBlock != null) 
			setTableModel(currTitleBlock);
	}
	
	/**
	 * Brings up a file choser to get a user template.
	 */
	private void userFileButtionPressed() {		
		// The chooser shows DXF files only. It opens in the folder saved by OK, or in the user's
		// default folder when nothing is saved.
		IceFileChooser fileChooser = new IceFileChooser();
		fileChooser.setDialogTitle("Import Title Block Template");
		fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fileChooser.setDialogType(JFileChooser.OPEN_DIALOG);
		fileChooser.setFileFilter(FileFilters.getDXFFileFilter());
	 
		// Get last user template path from properties
		String lastUserTemplatePath = IceBoxProperties.getPropertyValue("LastUserTemplatePath");
		if (lastUserTemplatePath == null) {
		  fileChooser.setCurrentDirectory(FileUtilities.getUserDefaultDir());
		} else {
		  fileChooser.setCurrentDirectory(new File(lastUserTemplatePath));
		} 
		
		int returnVal = fileChooser.showOpenDialog(titleBlockDialog);

		// Only an approved choice loads a file. Closing the chooser any other way leaves
		// everything as it was.
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			File f = fileChooser.getSelectedFile();
			currTitleBlock = createCurrentTitleBlock(f, null, false);
			if (currTitleBlock != null) {
				userTextField.setText(f.getAbsolutePath());
				lastUserTemplate = f;
				setTableModel(currTitleBlock);
			}
			
			return;
		}
		
		return;
	}
	
	/**
	 * The user typed a user template path.
	 */
	private void userTextFieldEnterHit() {
		// Leading and trailing blanks are dropped. An empty path does nothing.
		String fileNamePath = userTextField.getText().trim();
		
		if ((fileNamePath == null)  ||  fileNamePath.isEmpty())
			return;
		
		// Check that it's a dxf file
		String fileName = fileNamePath.toUpperCase();
		if (!fileName.endsWith(".DXF")) {
			IceOptionPane.showMessageDialog(titleBlockDialog, "It's not a DXF file.", "File Path Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		File f = new File(fileNamePath);
		currTitleBlock = createCurrentTitleBlock(f, null, false);
		if (currTitleBlock != null) {
			lastUserTemplate = f;
			setTableModel(currTitleBlock);
		}
		
		return;
	}
	
	/**
	 * Creates an IceOutputTitleBlock object from the parameters passed in.
	 *
	 * @param file the file
	 * @param builtInTemplate the built in template
	 * @param isBuiltIn the is built in
	 * @return the ice output title block
	 */
	private IceOutputTitleBlockPlus createCurrentTitleBlock(File file, BuiltInTemplate builtInTemplate, boolean isBuiltIn) {
		// Returns the currTitleBlock field, not a local value. On a TitleBlockException the field
		// is not reassigned and keeps the previous block, or stays null if there was none, and the
		// user gets an error dialog.
		try {
			currTitleBlock = IceOutputTitleBlockPlus.loadTitleBlock(file, isBuiltIn);
			// The flag, the template (null for user files) and the list are stored on the block. A
			// later dialog reuses the list through getCurrentTitleBlock.
			currTitleBlock.setBuiltIn(isBuiltIn);
			currTitleBlock.setBuiltInTemplate(builtInTemplate);
			currTitleBlock.setBuiltInTemplateList(builtInTemplateList);
		} catch (TitleBlockException e) {
			IceOptionPane.showMessageDialog(titleBlockDialog, 
            e.getMessage(), 
            "File not found.", 
            JOptionPane.ERROR_MESSAGE);
			logger.error("Title block file not found", e);
		}
		
		return currTitleBlock;
	}

	/**
	 * Gets the title block after the dialog is closed.
	 *
	 * @return the ice output title block
	 */
	public IceOutputTitleBlockPlus getTitleBlock() {
		return currTitleBlock;
	}
	
	/**
	 * Sets the table model.
	 *
	 * @param tb the new table model
	 */
	private void setTableModel(IceOutputTitleBlockPlus tb) {
		 // The map's values are copied into a list in the map's iteration order. The list holds
		 // the block's own attribute objects, so an edit in the table changes the block directly.
		 attributeMap = tb.getTitleBlockAttributes();
		
		 // The table model uses a list, not a map
		 LinkedList<TitleBlockAttribute> attributes = new LinkedList<TitleBlockAttribute>(attributeMap.values());
		 TitleBlockAttributeModel attributeModel = new TitleBlockAttributeModel(attributes);
		 table.setModel(attributeModel);
	}
	
	/**
	 * The table model shows the prompt and value of attributes.
	 */
	private class TitleBlockAttributeModel extends AbstractTableModel {
		private static final long serialVersionUID = 7977298463857634346L;
		private static final String ATTRIBUTE_COLUMN_NAME = "Attribute";
		private static final String VALUE_COLUMN_NAME = "Value";
		private static final int ATTRIBUTE_COLUMN_INDEX = 0;
		private static final int VALUE_COLUMN_INDEX = 1;
		/**
		 * The same list object the model was built with. Rows follow its order.
		 */
		private final LinkedList<TitleBlockAttribute> attributes;

		/**
		 * Instantiates a new title block attribute model.
		 *
		 * @param attributes list or attributes
		 */
		TitleBlockAttributeModel(LinkedList<TitleBlockAttribute> attributes) {
			this.attributes = attributes;
		}
    
		@Override
		public int getColumnCount() {
			return 2;
		}

		@Override
		public int getRowCount() {
			return attributes.size();
		}

		@Override
		public String getColumnName(int column) {
			// Any index other than 0 is named Value.
			return column == ATTRIBUTE_COLUMN_INDEX ? ATTRIBUTE_COLUMN_NAME : VALUE_COLUMN_NAME;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			// The label is the prompt unless it is null or blank, in which case it is the
			// attribute ID. For example, a prompt of "  " shows the ID.
			TitleBlockAttribute attribute = attributes.get(rowIndex);

			if (columnIndex == ATTRIBUTE_COLUMN_INDEX) { 
				  if ((attribute.getPrompt() != null)  &&  (attribute.getPrompt().trim().length() > 0))
					  return attribute.getPrompt();
					else
					  return attribute.getAttributeId();
			} else if (columnIndex == VALUE_COLUMN_INDEX) {
				return attribute.getAttributeValue();
			}

			// Reached only for column indexes other than 0 and 1.
			return null;
		}
		
		@Override
		  public boolean isCellEditable(int rowIndex, int columnIndex) {
			// Only the Value column can be edited, so labels stay fixed.
			if (columnIndex == VALUE_COLUMN_INDEX)
				return true;
			else
				return false;
		  }

		@Override
		  public void setValueAt(Object value, int rowIndex, int columnIndex) {
		      // Skip processing unless value is to be updated
		      if (columnIndex != VALUE_COLUMN_INDEX)
		    	  return;
		      
		      TitleBlockAttribute attribute = attributes.get(rowIndex);
		      
		      // If this is a clip, check that the value is a number
		      if (attribute.isClipAttribute()) {
					try	{
						Float.parseFloat((String) value);
					} catch (NumberFormatException nfe)	{
						// Show the error in a dialog
						IceOptionPane.showMessageDialog(IceTitleBlockChooser.this.titleBlockDialog, 
						                         "The value of a clip must be a number.", 
						                         "Input Error", 
						                         JOptionPane.ERROR_MESSAGE);
						return;
					}
		      }
				
		      // The default editor supplies a String. Storing it changes the shared attribute that
		      // OK later synchronizes.
		      attribute.setAttributeValue((String) value);
	         
		      // Notify the table that the edited cell changed
		      fireTableCellUpdated(rowIndex, columnIndex); 
		  }
	};
}
