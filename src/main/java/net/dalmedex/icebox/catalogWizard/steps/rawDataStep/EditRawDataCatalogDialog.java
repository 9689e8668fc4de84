/*
 * Builds a window for editing one catalog's raw-data settings: a file-system tree under a
 * root-folder selector on the left, and seven labelled text fields on the right, each with its own
 * "Add" button, above Cancel and OK. The static browseButtonList decides which Add buttons exist;
 * each button's map key and component name are the list key, and the controller uses that name to
 * route a click to the right field. The tree and combo box both start at the registry's working
 * folder. populateData fills the catalog label and the seven fields from a vector, by position.
 */
package net.dalmedex.icebox.catalogWizard.steps.rawDataStep;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTextField;

import net.lanmerex.utilities.IceDialog;
import net.dalmedex.icebox.catalogWizard.registry.Registry;
import net.dalmedex.icebox.catalogWizard.utility.FileSystemTree;
import net.dalmedex.icebox.catalogWizard.utility.WizardUtility;

public class EditRawDataCatalogDialog extends IceDialog {
	private static final long serialVersionUID = -3547966866472732430L;

	private JLabel catalogText;
	private JTextField sifFolderLocationText;
	private JTextField sifFile1LocationText;
	private JTextField sifFile2LocationText;
	private JTextField sifFile3LocationText;
	private JTextField xrefFileLocationText;
	private JTextField asset2DText;
	private JTextField asset3DText;
	
	private LinkedHashMap<String, JButton> browseButton;

	private JButton okButton;
	private JButton cancelButton;
	
	private FileSystemTree fileTree;
	private JComboBox locationText;
	private JButton browseLocationButton;

	/**
	 * Keyed by field name, each value marks whether that field takes a folder or a file; insertion
	 * order is kept. It is static, so every dialog shares it, and a replacement only affects
	 * dialogs built afterwards.
	 */
	private static LinkedHashMap<String, String> browseButtonList = new LinkedHashMap<String, String>();
	static {
		// fieldName, fileOrDirectory
		browseButtonList.put("sifFileLocation", "folder");
		browseButtonList.put("xrefFileLocation", "file");
		browseButtonList.put("sifFile1Location", "file");
		browseButtonList.put("sifFile2Location", "file");
		browseButtonList.put("sifFile3Location", "file");
		browseButtonList.put("asset2D", "file");
		browseButtonList.put("asset3D", "file");
	}
	
	/**
	 * Components must be built before they are laid out, and pack runs after layout so it sizes
	 * the window to its contents; passing null to setLocationRelativeTo centers it on the screen
	 * before it is shown.
	 */
	public EditRawDataCatalogDialog(JFrame parent, String title) {
		super(parent);
		setTitle(title);
		buildComponents();
		addComponents();
		pack();
		setLocationRelativeTo(null);
		setVisible(true);
	}

	private void buildComponents() {
		catalogText = new JLabel("");
		
		// SIF File(s)
		sifFolderLocationText = new JTextField("");
		sifFolderLocationText.setColumns(40);
		sifFile1LocationText = new JTextField("");
		sifFile1LocationText.setColumns(40);		
		sifFile2LocationText = new JTextField("");
		sifFile2LocationText.setColumns(40);		
		sifFile3LocationText = new JTextField("");
		sifFile3LocationText.setColumns(40);		
		xrefFileLocationText = new JTextField("");
		xrefFileLocationText.setColumns(40);
		
		asset2DText = new JTextField("");
		asset2DText.setColumns(40);
		
		asset3DText = new JTextField("");
		asset3DText.setColumns(40);
		
		browseButton = new LinkedHashMap<String, JButton>();
		// One "Add" button per list entry; the button's name is set to the key because the
		// controller reads getName() to decide which field to fill.
		for (int i=0; i<browseButtonList.size(); i++) {
			JButton button = new JButton("Add");
			button.setName(browseButtonList.keySet().toArray()[i].toString());
			browseButton.put(browseButtonList.keySet().toArray()[i].toString(), button);
		}
		
		okButton = new JButton("OK");
		cancelButton = new JButton("Cancel");
		
		// The combo box starts with one entry, the working folder, and is not editable, so roots
		// can only be picked from its list; the controller appends more.
		String[] folders = {Registry.getWorkingFolder()};
		locationText = new JComboBox(folders);
		locationText.setEditable(false);
		browseLocationButton = new JButton("...");
		
		fileTree = new FileSystemTree();
		// Rooting the tree at the same folder keeps the tree and the combo box's first entry in
		// step.
		fileTree.setTop(new File(Registry.getWorkingFolder()));
	}
	
	private void addComponents() {
		JPanel centerPanel = createXRefPanel();
		JPanel southPanel = createButtonPanel();

		JPanel centerRight = new JPanel();
		centerRight.setBorder(BorderFactory.createTitledBorder("Settings"));
		centerRight.setLayout(new BoxLayout(centerRight, BoxLayout.Y_AXIS));
		centerRight.add(centerPanel);

		JPanel north = new JPanel();
		north.setLayout(new FlowLayout());
		north.add(new JLabel("Catalog"));
		north.add(catalogText);

		JPanel nRoot = new JPanel();
		nRoot.setLayout(new FlowLayout());
		nRoot.add(new JLabel("Root"));
		nRoot.add(locationText);
		nRoot.add(browseLocationButton);
		
		JPanel nLeft = new JPanel();
		nLeft.setLayout(new BorderLayout());
		nLeft.add(nRoot, BorderLayout.NORTH);
		nLeft.add(fileTree, BorderLayout.CENTER);
		
		// The left side holds the root row and tree, and the right side holds the settings fields.
		JSplitPane centerSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, nLeft, centerRight);
		setLayout(new BorderLayout());
		add(north, BorderLayout.NORTH);
		add(centerSplit, BorderLayout.CENTER);
		add(southPanel, BorderLayout.SOUTH);
	}

	public JTextField getAsset2DText() {
		return asset2DText;
	}

	public void setAsset2DText(JTextField asset2dText) {
		asset2DText = asset2dText;
	}

	public JTextField getAsset3DText() {
		return asset3DText;
	}

	public void setAsset3DText(JTextField asset3dText) {
		asset3DText = asset3dText;
	}
	
	private JPanel createButtonPanel() {
		JPanel buttonPanel = new JPanel();
		// One row and two columns make both buttons equal width; placing the row at EAST in the
		// south panel keeps them at the right edge.
		buttonPanel.setLayout(new GridLayout(1, 2, 2, 2));
		buttonPanel.add(cancelButton);
		buttonPanel.add(okButton);

		JPanel southPanel = new JPanel();
		southPanel.setLayout(new BorderLayout());
		southPanel.add(buttonPanel, BorderLayout.EAST);
		
		return southPanel;
	}

	private JPanel createXRefPanel() {
		GridBagLayout gridBag = new GridBagLayout();
		JPanel panel = new JPanel();
		panel.setBorder(BorderFactory.createTitledBorder(""));
		panel.setLayout(gridBag);
		// Filled in groups of three, label then field then button, one group per row; 3 is passed
		// to WizardUtility.addtoGridBagLayout with the list.
		ArrayList components = new ArrayList();

		components.add(new JLabel("SIF Folder"));
		components.add(sifFolderLocationText);
		// The key "sifFileLocation" belongs to the SIF folder field's button.
		components.add(browseButton.get("sifFileLocation"));
		
		components.add(new JLabel("SIF File 1"));
		components.add(sifFile1LocationText);
		components.add(browseButton.get("sifFile1Location"));

		components.add(new JLabel("SIF File 2"));
		components.add(sifFile2LocationText);
		components.add(browseButton.get("sifFile2Location"));

		components.add(new JLabel("SIF File 3"));
		components.add(sifFile3LocationText);
		components.add(browseButton.get("sifFile3Location"));
		
		components.add(new JLabel("XRef File"));
		components.add(xrefFileLocationText);
		components.add(browseButton.get("xrefFileLocation"));

		components.add(new JLabel("2D Asset File"));
		components.add(asset2DText);
		components.add(browseButton.get("asset2D"));

		components.add(new JLabel("3D Asset File"));
		components.add(asset3DText);
		components.add(browseButton.get("asset3D"));

		WizardUtility.addtoGridBagLayout(panel, 3, components);
		return panel;
	}
	
	/**
	 * Needs at least eight elements: 0 is the catalog name, 1 the SIF folder, 2 to 4 the three SIF
	 * files, 5 the xref file, 6 and 7 the 2D and 3D assets. A shorter vector makes Vector.get
	 * throw ArrayIndexOutOfBoundsException, and any element past 7 is ignored.
	 */
	public void populateData(Vector<String> catalogData) {
		int index = 0;
		catalogText.setText(catalogData.get(index++));
		sifFolderLocationText.setText(catalogData.get(index++));
		sifFile1LocationText.setText(catalogData.get(index++));
		sifFile2LocationText.setText(catalogData.get(index++));
		sifFile3LocationText.setText(catalogData.get(index++));
		xrefFileLocationText.setText(catalogData.get(index++));
		asset2DText.setText(catalogData.get(index++));
		// The last read does not increment, since no field follows.
		asset3DText.setText(catalogData.get(index));
	}
	
	/**
	 * Returns the SIF folder field, which the controller fills under the "sifFileLocation" key.
	 */
	public JTextField getSifFileLocationText() {
		return sifFolderLocationText;
	}

	public void setSifFolderLocationText(JTextField sifFolderLocationText) {
		this.sifFolderLocationText = sifFolderLocationText;
	}

	public JTextField getSifFile1LocationText() {
		return sifFile1LocationText;
	}

	public void setSifFile1LocationText(JTextField sifFile1LocationText) {
		this.sifFile1LocationText = sifFile1LocationText;
	}

	public JTextField getSifFile2LocationText() {
		return sifFile2LocationText;
	}

	public void setSifFile2LocationText(JTextField sifFile2LocationText) {
		this.sifFile2LocationText = sifFile2LocationText;
	}

	public JTextField getSifFile3LocationText() {
		return sifFile3LocationText;
	}

	public void setSifFile3LocationText(JTextField sifFile3LocationText) {
		this.sifFile3LocationText = sifFile3LocationText;
	}

	public JTextField getXrefFileLocationText() {
		return xrefFileLocationText;
	}

	public void setXrefFileLocationText(JTextField xrefFileLocationText) {
		this.xrefFileLocationText = xrefFileLocationText;
	}

	public static LinkedHashMap<String, String> getBrowseButtonList() {
		return browseButtonList;
	}

	/**
	 * Buttons already built from the old map stay on existing dialogs; only dialogs constructed
	 * later use the new one.
	 */
	public static void setBrowseButtonList(LinkedHashMap<String, String> browseButtonList) {
		EditRawDataCatalogDialog.browseButtonList = browseButtonList;
	}

	/**
	 * The controller loops over this map once, when it is constructed, to attach listeners, so
	 * buttons in a map set afterwards get none.
	 */
	public LinkedHashMap<String, JButton> getBrowseButton() {
		return browseButton;
	}

	public void setBrowseButton(LinkedHashMap<String, JButton> browseButton) {
		this.browseButton = browseButton;
	}

	public JButton getCancelButton() {
		return cancelButton;
	}

	public void setCancelButton(JButton cancelButton) {
		this.cancelButton = cancelButton;
	}

	public JButton getOkButton() {
		return okButton;
	}

	public void setOkButton(JButton okButton) {
		this.okButton = okButton;
	}

	public JLabel getCatalogText() {
		return catalogText;
	}

	public void setCatalogText(JLabel catalogText) {
		this.catalogText = catalogText;
	}

	public FileSystemTree getFileTree() {
		return fileTree;
	}

	public void setFileTree(FileSystemTree fileTree) {
		this.fileTree = fileTree;
	}

	/**
	 * Despite the name this is the root-folder combo box; the controller appends chosen folders
	 * and listens for selections.
	 */
	public JComboBox getLocationText() {
		return locationText;
	}

	public JButton getBrowseLocationButton() {
		return browseLocationButton;
	}

	public void setBrowseLocationButton(JButton browseLocationButton) {
		this.browseLocationButton = browseLocationButton;
	}
}
