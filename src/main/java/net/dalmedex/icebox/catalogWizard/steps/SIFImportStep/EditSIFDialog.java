/*
 * Builds the Swing window for editing one catalog's SIF import settings. The left side holds a
 * file-system tree with a root selector; the right side holds fields for the SIF location and
 * three SIF file names, the cross-reference location and name, and a parser class name. The
 * constructor builds every component, lays them out, sizes and shows the window, in that order.
 * Browse buttons come from the static key map and carry their keys as names, which is how
 * EditSIFControl tells them apart. populateData fills the fields from an ordered vector, and the
 * getters expose the components to the controller.
 */
package net.dalmedex.icebox.catalogWizard.steps.SIFImportStep;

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
import net.dalmedex.icebox.catalogWizard.constants.ParserConstants;
import net.dalmedex.icebox.catalogWizard.registry.Registry;
import net.dalmedex.icebox.catalogWizard.utility.FileSystemTree;
import net.dalmedex.icebox.catalogWizard.utility.WizardUtility;

public class EditSIFDialog extends IceDialog{
	private static final long serialVersionUID = -3547966866472732430L;
	private JLabel catalogText;

	private JTextField sifFileLocationText;
	private JTextField sifFile1NameText;
	private JTextField sifFile2NameText;
	private JTextField sifFile3NameText;
	private JTextField xrefFileLocationText;
	private JTextField xrefFileNameText;

	private JComboBox parserText;

	private LinkedHashMap<String,JButton>browseButton;
	private JButton okButton;
	private JButton cancelButton;
	private FileSystemTree fileTree;	
	private JComboBox locationText;
	private JButton browseLocationButton;


	/**
	 * Shared by all instances; insertion order fixes the order in which buttons are created and
	 * later iterated by the controller. The last two keys get buttons that no panel here places.
	 */
	private static LinkedHashMap<String,String> browseButtonList= new LinkedHashMap<String, String>();
	static{
		//File Type represents what type of file selections are made
		browseButtonList.put("sifFileLocation","folder");
		browseButtonList.put("sifFile1Name","file");
		browseButtonList.put("sifFile2Name","file");
		browseButtonList.put("sifFile3Name","file");
		browseButtonList.put("xrefFileLocation","folder");
		browseButtonList.put("xrefFileName","file");
		browseButtonList.put("scratchLocation","folder");
		browseButtonList.put("finalDestination","folder");
	}

	/**
	 * Order matters: addComponents reads the fields and browse buttons that buildComponents
	 * creates, and pack must follow so the window fits the added panels;
	 * setLocationRelativeTo(null) centers it on the screen.
	 */
	public EditSIFDialog(JFrame parent,String title){
		super(parent);
		this.setTitle(title);
		this.buildComponents();
		this.addComponents();
		this.pack();
		this.setLocationRelativeTo(null);
		this.setVisible(true);	
	}

	private void buildComponents(){
		this.catalogText = new JLabel("");

		this.sifFileLocationText = new JTextField("");
		this.sifFileLocationText.setColumns(40);
		this.sifFile1NameText= new JTextField("");
		this.sifFile1NameText.setColumns(20);
		this.sifFile2NameText= new JTextField("");
		this.sifFile2NameText.setColumns(20);
		this.sifFile3NameText= new JTextField("");
		this.sifFile3NameText.setColumns(20);
		this.xrefFileLocationText= new JTextField("");
		this.xrefFileLocationText.setColumns(40);
		this.xrefFileNameText= new JTextField("");
		this.xrefFileNameText.setColumns(20);


		// Editable, so a parser class name missing from PARSER_LIST can still be typed or set by
		// populateData.
		this.parserText = new JComboBox(ParserConstants.PARSER_LIST.toArray());
		this.parserText.setEditable(true);

		this.browseButton = new LinkedHashMap<String,JButton>();

		// Each button's name is set to its key; EditSIFControl reads getName to choose the field a
		// selection goes to, so keys and names must stay equal.
		for(int i=0; i<this.browseButtonList.size();i++){
			JButton button=new JButton("...");
			button.setName(browseButtonList.keySet().toArray()[i].toString());
			this.browseButton.put(browseButtonList.keySet().toArray()[i].toString(), button);
		}

		this.okButton= new JButton("OK");
		this.cancelButton= new JButton("Cancel");

		// The combo starts with the working folder as its only entry and the tree is rooted at the
		// same folder. The combo is not editable, so new roots arrive only through the browse
		// button handled by EditSIFControl.
		String[] titleString={Registry.getWorkingFolder()};

		this.locationText = new JComboBox(titleString);
		this.locationText.setEditable(false);
		this.browseLocationButton = new JButton("...");
		this.fileTree = new FileSystemTree();
		this.fileTree.setTop(new File(Registry.getWorkingFolder()));	
	}

	private void addComponents(){
		JPanel sifInfo= createSIFFilePanel();
		JPanel parserInfo= createParserPanel();
		JPanel xrefInfo= createXRefPanel();
		JPanel buttonPanel= createButtonPanel();

		JPanel northPanel= new JPanel();
		northPanel.setBorder(BorderFactory.createTitledBorder("Settings"));
		// Stacked top to bottom as SIF, XRef, then Parser, which differs from the order the panels
		// are created.
		northPanel.setLayout(new BoxLayout(northPanel, BoxLayout.Y_AXIS));
		northPanel.add(sifInfo);
		northPanel.add(xrefInfo);
		northPanel.add(parserInfo);

		JPanel headerPanel= new JPanel();
		headerPanel.setLayout(new FlowLayout());
		headerPanel.add(new JLabel("Catalog"));
		headerPanel.add(this.catalogText);


		JPanel scratchLocationPanel= new JPanel();
		scratchLocationPanel.setLayout(new FlowLayout());
		scratchLocationPanel.add(new JLabel("Root"));
		scratchLocationPanel.add(this.locationText);
		scratchLocationPanel.add(this.browseLocationButton);

		JPanel scratchfileChooserPanel= new JPanel();
		scratchfileChooserPanel.setLayout(new BorderLayout());
		scratchfileChooserPanel.add(scratchLocationPanel,BorderLayout.NORTH);
		scratchfileChooserPanel.add(this.fileTree,BorderLayout.CENTER);

		// Left pane holds the root selector above the tree, right pane the settings.
		JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, scratchfileChooserPanel, northPanel);
		this.setLayout(new BorderLayout());
	
		this.add(headerPanel,BorderLayout.NORTH);
		
		
		this.add(buttonPanel,BorderLayout.SOUTH);
		this.add(splitPane,BorderLayout.CENTER);
	}

	private JPanel createButtonPanel(){
		JPanel panel= new JPanel();
		// One row, two cells with 2-pixel gaps: Cancel left, OK right. Placing it at EAST of a
		// BorderLayout right-aligns the pair at its preferred size.
		panel.setLayout(new GridLayout(1,2,2,2));
		panel.add(this.cancelButton);
		panel.add(this.okButton);

		JPanel panelA= new JPanel();
		panelA.setLayout(new BorderLayout());
		panelA.add(panel,BorderLayout.EAST);

		return panelA;
	}
	private JPanel createXRefPanel(){
		GridBagLayout gridBagLayout= new GridBagLayout();
		JPanel panel= new JPanel();

		panel.setBorder(BorderFactory.createTitledBorder("XRef Information"));
		panel.setLayout(gridBagLayout);
		// Components are added as label, field, browse-button triples, in step with the 3 passed
		// to addtoGridBagLayout.
		ArrayList list = new ArrayList();

		list.add(new JLabel("XRef File Location"));
		list.add(this.xrefFileLocationText);	
		list.add(browseButton.get("xrefFileLocation"));
		list.add(new JLabel("XRef Filename"));
		list.add(this.xrefFileNameText);
		list.add(browseButton.get("xrefFileName"));
	
		WizardUtility.addtoGridBagLayout(panel, 3, list);
		return panel;
	}

	private JPanel createSIFFilePanel(){
		GridBagLayout gridBagLayout= new GridBagLayout();
		// Same triple layout as the XRef panel, four triples: the location and three file names.
		ArrayList list = new ArrayList();

		list.add(new JLabel("File Location"));	
		list.add(this.sifFileLocationText);	
		list.add(browseButton.get("sifFileLocation"));
		list.add(new JLabel("SIF File 1"));
		list.add(this.sifFile1NameText);
		list.add(browseButton.get("sifFile1Name"));
		list.add(new JLabel("SIF File 2"));
		list.add(this.sifFile2NameText);
		list.add(browseButton.get("sifFile2Name"));
		list.add(new JLabel("SIF File 3"));
		list.add(this.sifFile3NameText);
		list.add(browseButton.get("sifFile3Name"));
		
		JPanel panel= new JPanel();
		panel.setBorder(BorderFactory.createTitledBorder("SIF Information"));
		panel.setLayout(gridBagLayout);
		WizardUtility.addtoGridBagLayout(panel, 3, list);
		return panel;
	}

	private JPanel createParserPanel(){
		JPanel panel= new JPanel();
		panel.setBorder(BorderFactory.createTitledBorder("Parser"));
		panel.setLayout(new FlowLayout());
		panel.add(new JLabel("Class name"));	
		panel.add(this.parserText);	
		return panel;
	}


	/**
	 * Reads the vector by position: catalog name, SIF location, SIF files 1 to 3, XRef location,
	 * XRef name, parser. It needs at least eight entries, or Vector.get throws
	 * ArrayIndexOutOfBoundsException; entries past the eighth are ignored. The parser value is
	 * selected even when absent from the list, because the combo is editable.
	 */
	public void populateData(Vector<String> data){
		int counter=0;
		this.catalogText.setText(data.get(counter++));
		this.sifFileLocationText.setText(data.get(counter++));
		this.sifFile1NameText.setText(data.get(counter++));
		this.sifFile2NameText.setText(data.get(counter++));
		this.sifFile3NameText.setText(data.get(counter++));
		this.xrefFileLocationText.setText(data.get(counter++));
		this.xrefFileNameText.setText(data.get(counter++));
		this.parserText.setSelectedItem(data.get(counter++));
	}

	public JTextField getSifFile1NameText() {
		return sifFile1NameText;
	}

	/**
	 * Setters like this one only replace the reference: the panels keep showing the component made
	 * in buildComponents, while populateData and the controller then use the new one.
	 */
	public void setSifFile1NameText(JTextField sifFile1NameText) {
		this.sifFile1NameText = sifFile1NameText;
	}

	public JTextField getSifFile2NameText() {
		return sifFile2NameText;
	}

	public void setSifFile2NameText(JTextField sifFile2NameText) {
		this.sifFile2NameText = sifFile2NameText;
	}

	public JTextField getSifFile3NameText() {
		return sifFile3NameText;
	}

	public void setSifFile3NameText(JTextField sifFile3NameText) {
		this.sifFile3NameText = sifFile3NameText;
	}

	public JTextField getSifFileLocationText() {
		return sifFileLocationText;
	}

	public void setSifFileLocationText(JTextField sifFileLocationText) {
		this.sifFileLocationText = sifFileLocationText;
	}

	public JTextField getXrefFileLocationText() {
		return xrefFileLocationText;
	}
	public void setXrefFileLocationText(JTextField xrefFileLocationText) {
		this.xrefFileLocationText = xrefFileLocationText;
	}

	public JTextField getXrefFileNameText() {
		return xrefFileNameText;
	}

	public void setXrefFileNameText(JTextField xrefFileNameText) {
		this.xrefFileNameText = xrefFileNameText;
	}


	public static LinkedHashMap<String, String> getBrowseButtonList() {
		return browseButtonList;
	}

	/**
	 * Static, so the new map applies to every dialog built afterwards; existing dialogs keep their
	 * buttons.
	 */
	public static void setBrowseButtonList(
			LinkedHashMap<String, String> browseButtonList) {
		EditSIFDialog.browseButtonList = browseButtonList;
	}

	/**
	 * Keys follow browseButtonList and its order; EditSIFControl iterates this map to register and
	 * match buttons.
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

	
	public JComboBox getParserText() {
		return parserText;
	}

	public void setParserText(JComboBox parserText) {
		this.parserText = parserText;
	}

	public JLabel getCatalogText() {
		return catalogText;
	}

	public void setCatalogText(JLabel catalogText) {
		this.catalogText = catalogText;
	}

	/**
	 * The controller re-roots this tree and reads its selected node path for the browse buttons.
	 */
	public FileSystemTree getFileTree() {
		return fileTree;
	}

	public void setFileTree(FileSystemTree fileTree) {
		this.fileTree = fileTree;
	}

	public JComboBox getLocationText() {
		return locationText;
	}

	public void setLocationText(JComboBox locationText) {
		this.locationText = locationText;
	}

	public JButton getBrowseLocationButton() {
		return browseLocationButton;
	}

	public void setBrowseLocationButton(JButton browseLocationButton) {
		this.browseLocationButton = browseLocationButton;
	}
}
