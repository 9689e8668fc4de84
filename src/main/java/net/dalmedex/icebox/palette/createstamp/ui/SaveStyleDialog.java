/*
 * Modal dialog that collects a style name, a description, a target folder in a palette tree and a
 * checkbox choice, then packs them with the given style object into an IsfStampContainer. The
 * constructor stores its arguments and calls init, which builds the layout and shows the dialog.
 * Because the dialog is modal, the caller regains control once it is disposed and then reads
 * getIsfContainer. Selecting in the tree enables or disables the Save and New Folder buttons, New
 * Folder adds a category under the selected node, and Save validates the name, confirms any
 * overwrite, disposes and fills the container. Cancel disposes without a result.
 */
package net.dalmedex.icebox.palette.createstamp.ui;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

import net.lanmerex.icelib.ui.StyleInterface;
import net.lanmerex.icelib.ui.StyleUtilities;
import net.lanmerex.utilities.GuiUtilities;
import net.lanmerex.utilities.IceDialog;
import net.lanmerex.utilities.IceOptionPane;
import net.dalmedex.icebox.palette.Category;
import net.dalmedex.icebox.palette.createstamp.IsfStampContainer;
import net.dalmedex.icebox.palette.utilities.ProductPaletteUtilities;

import org.apache.log4j.Logger;

public class SaveStyleDialog extends IceDialog {
    private static final String NEW_FOLDER_DIALOG_TITLE = "New Folder";
    private static final String NEW_FOLDER_DIALOG_TEXT = "Folder Name:";
	private static Logger logger = Logger.getLogger(SaveStyleDialog.class);
	
	private static final String CANCEL = "Cancel";
	private static final String NEW_FOLDER = "New Folder...";
	private static final String SAVE = "Save";
	private static final String SAVE_SESSIONS_ICEBOX = "Save for all sessions of ICEbox";
	private static final String FOLDER = "Folder:";
	private static final String TOOLTIP_TEXT = "Description:";
	private static final String NAME = "Style Name:";
	
	private static final String DUPLICATE_TYPICAL_MESSAGE = "A stamp or category with that name already exists.  Overwrite it?";
	private static final String DUPLICATE_TYPICAL_TITLE = "Stamp already exists";
	private static final String DUPLICATE_CATEGORY_MESSAGE = "A category or stamp with that name already exists in the selected folder.";
	private static final String DUPLICATE_CATEGORY_TITLE = "Category already exists";
	
	/**
	 * Name of the top-level folder that cannot be a save target; the tree listener compares
	 * against it ignoring case.
	 */
	private static final String PRODUCTS_FOLDER = "Products";
		
	/*
	 * UI Elements
	 */
	private JCheckBox cbxAlsoToLib;
	private JButton newFolderButton;
	private JButton saveButton;
	private JButton cancelButton;
	private JTextField nameField;
	private JTextField descriptionField;
	private TreeNode rootNode;
	private JTree paletteTree;
	/**
	 * Result of a completed save; it stays null until Save passes every check, and after Cancel.
	 */
	private IsfStampContainer isfContainer;
        
        private String dialogTitle;
        private String styleName;
        private String styleDesc;
        private StyleInterface styleObject;
	
	
	public SaveStyleDialog(Window parent, TreeNode rootNode, StyleInterface styleObject, String dialogTitle, String styleName, String styleDesc) {
		super(parent, dialogTitle, Dialog.ModalityType.APPLICATION_MODAL);
		
		this.rootNode = rootNode;
                this.dialogTitle = dialogTitle;
                this.styleName = styleName;
                this.styleDesc = styleDesc;
                this.styleObject = styleObject;
                
                // init ends by showing the dialog, so every field above must be assigned before
                // this call.
                init();
	}
	
	private void init() {
        //begin building UI
        setTitle(dialogTitle);
        JPanel contentPane = new JPanel();

        JLabel nameLabel = new JLabel(NAME);
        JLabel descLabel = new JLabel(TOOLTIP_TEXT);
        JLabel folderLabel = new JLabel(FOLDER);

        cbxAlsoToLib = new JCheckBox(SAVE_SESSIONS_ICEBOX, true);

        nameField = new JTextField(styleName);
        descriptionField = new JTextField(styleDesc);
        
        nameField.setPreferredSize(new Dimension(200,20));
        descriptionField.setPreferredSize(new Dimension(200,20));

//      Folder tree
        JScrollPane scrollPanel = new JScrollPane(getPaletteTree());

//      Set layout		
		GridBagLayout layout = new GridBagLayout();
		// Eight columns and thirteen rows: odd rows hold components and even rows act as fixed
		// spacers, column 1 holds labels and columns 3 to 6 the fields. All weights are zero, so
		// no extra space is handed out to any cell.
		int[] colWidths = {20, 55, 5, 100, 5, 100, 100, 20};
		double[] colWeights = {0, 0, 0, 0, 0, 0, 0, 0 };
		int[] rowHeights = {10, 5, 10, 5, 10, 150, 5, 15, 20, 20, 10, 15, 15};
		double[] rowWeights = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
		layout.rowWeights = rowWeights;
		layout.rowHeights = rowHeights;
		layout.columnWeights = colWeights;
		layout.columnWidths = colWidths;
		contentPane.setLayout(layout);

		// One constraints object is reused for every add, so each value set earlier carries over
		// until changed; that is why gridwidth goes back to 1 after each wide field.
		GridBagConstraints c = new GridBagConstraints();

		// Name
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 1;
		c.gridy = 1;
		contentPane.add(nameLabel, c);

		c.gridx = 3;
		c.gridwidth = 4;
		contentPane.add(nameField, c);

		// Tooltip Text
		c.gridx = 1;
		c.gridy = 3;
		c.gridwidth = 1;
		contentPane.add(descLabel, c);

		c.gridx = 3;
		c.gridwidth = 4;
		contentPane.add(descriptionField, c);
		
		// Folder Button and Tree
		c.gridx = 1;
		c.gridy = 5;
		c.gridwidth = 1;
		c.anchor = GridBagConstraints.NORTH;
		contentPane.add(folderLabel, c);

		c.gridx = 3;
		c.gridwidth = 4;
		contentPane.add(scrollPanel, c);
		
		// gridx stays 3 and anchor stays NORTH from the lines above, so the New Folder button sits
		// under the left edge of the tree.
		c.gridwidth = 1;
		c.gridy = 7;
		contentPane.add(getNewFolderButton(), c);

		// ICEbox Lib CheckBox
		c.gridy = 9;
		c.gridx = 3;
		c.gridwidth = 3;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		contentPane.add(cbxAlsoToLib, c);

		// Save Button
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(0, 25, 0, 0);
		c.gridy = 11;
		c.gridwidth = 1;
		contentPane.add(getSaveButton(), c);

		// Cancel Button
		c.gridx = 5;
		c.insets = new Insets(0, 0, 0, 25);
		contentPane.add(getCancelButton(), c);

		// Finish
		this.setContentPane(contentPane);
		this.pack();
        GuiUtilities.setLocationToCenter(this);
		this.setResizable(false);
		this.setModal(true);
		// Because the dialog is modal, this call does not return until Save or Cancel disposes the
		// dialog.
		this.setVisible(true);
	}
	
	private JTree getPaletteTree() {
		// The tree is built from rootNode by ProductPaletteUtilities; the listener below keeps the
		// two buttons in step with the selection.
		this.paletteTree = ProductPaletteUtilities.getProductPaletteTree(rootNode);

		this.paletteTree.addTreeSelectionListener(new TreeSelectionListener() {

			@Override
			public void valueChanged(TreeSelectionEvent e) {
				// get last object of the selection tree path - name of selected folder
				String setName = e.getPath().getPath()
						[e.getPath().getPath().length - 1].toString();

				// check if the selected folder is the product palette root folder
				if (e.getPath().getPath().length > 2 || setName == null || !setName.equalsIgnoreCase(PRODUCTS_FOLDER)) {
					saveButton.setEnabled(true);
					newFolderButton.setEnabled(true);
				} else {
					saveButton.setEnabled(false);
					newFolderButton.setEnabled(false);
				}
			}
		});
		return this.paletteTree;
	}
	
	private JButton getCancelButton() {
		this.cancelButton = new JButton(CANCEL);
		this.cancelButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Closing here leaves isfContainer unset, so getIsfContainer returns null.
				dispose();
			}
		});
		return this.cancelButton;
	}
	
	private JButton getSaveButton() {
		this.saveButton = new JButton(SAVE);
		this.saveButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {				
				String styleName = nameField.getText();
				// Both checks run before the early return, so one click can show two error
				// messages.
				boolean fNameOK = true;
				boolean fIsEditable = true;
				fNameOK = StyleUtilities.isValidStyleName(styleName);
				if (!fNameOK) {
					GuiUtilities.showErrorMsg(SaveStyleDialog.this, "Invalid Style Name, the character must be 0-9, a-z, A-Z, -, _");
				}
				
				// Only names already known to StyleUtilities are checked for protection; a new
				// name counts as editable.
				if (StyleUtilities.containsKey(styleName)) {
					fIsEditable = StyleUtilities.isStyleEditable(nameField.getText());
					if (! fIsEditable) {
						GuiUtilities.showErrorMsg(SaveStyleDialog.this, "Style Name is protected. Please enter another name.");
					}
				}
				
				if (!fNameOK || !fIsEditable) {
					return;
				}
				
				// choice starts at 0, the value of JOptionPane.YES_OPTION, so when nothing exists
				// at the target path the save goes ahead without a prompt.
				int choice = 0;
				// The target is the selected tree path converted to a string with the typed name
				// appended; an existing item there triggers the overwrite prompt.
				if (ProductPaletteUtilities.pathExists(
						ProductPaletteUtilities.convertPath(
								paletteTree.getSelectionPath()) + nameField.getText())) {

					
					choice = IceOptionPane.showConfirmDialog(SaveStyleDialog.this, 
					DUPLICATE_TYPICAL_MESSAGE, DUPLICATE_TYPICAL_TITLE,
					JOptionPane.YES_NO_OPTION);			
				}
				
				if (choice != JOptionPane.YES_OPTION) {
					return;
				}
				// The container is built after dispose from the tree selection, the style object,
				// the typed name, the description and the checkbox state.
				dispose();
				isfContainer = new IsfStampContainer(paletteTree.getSelectionPath(), styleObject, styleName, descriptionField.getText(),
						cbxAlsoToLib.isSelected());
			}
		});
		return this.saveButton;
	}
	
	private JButton getNewFolderButton() {
		this.newFolderButton = new JButton(NEW_FOLDER);
		// Stays disabled until the tree listener enables it for a selection below the top-level
		// folder.
		this.newFolderButton.setEnabled(false);
		this.newFolderButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
                String name = IceOptionPane.showInputDialog(SaveStyleDialog.this, NEW_FOLDER_DIALOG_TEXT, NEW_FOLDER_DIALOG_TITLE, JOptionPane.PLAIN_MESSAGE);
                
                // A null answer means the input dialog was dismissed, so nothing is added.
                if (name != null) {

	                DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) paletteTree.getLastSelectedPathComponent();					
	                
	                // Looks under the selected node for an existing entry with the typed name; a
	                // non-null result stops the add below.
	                DefaultMutableTreeNode node = ProductPaletteUtilities.getNode(selectedNode, name, false);
	                
	                Category parentCategory = (Category) selectedNode.getUserObject();
	                
	                // The new category's path is the parent's path followed by the parent's name,
	                // so a parent at [A] named B gives [A, B].
	                LinkedList<String> path = new LinkedList<String>();
	                
	                path.addAll(parentCategory.getPath());
	                path.add(parentCategory.getName());
					
					Category category = new Category(path, name, false);
					
					if (node != null) {
						IceOptionPane.showMessageDialog(SaveStyleDialog.this, DUPLICATE_CATEGORY_MESSAGE, DUPLICATE_CATEGORY_TITLE, JOptionPane.ERROR_MESSAGE);
						return;
					}
	                
	                // The category goes into the shared palette tree under the selected node, then
	                // the visible tree is repainted to show it.
	                ProductPaletteUtilities.getPaletteTree().addToTree(category, selectedNode);
                		
	                paletteTree.repaint();
				}
			}
		});
		return this.newFolderButton;
	}
	
	/*
	 * Exposed functionality
	 */
	public IsfStampContainer getIsfContainer() {
		return isfContainer;
	}	
}
