/*
 * Builds a panel with a product tree on the left, above a product details form, and an options
 * area on the right. The options area has three views side by side above two option detail forms.
 * The constructor first creates every tree, list model and text field as a field, then nests them
 * into titled panels, so the fields must exist before layout reads them. No listeners are attached
 * here, so the panel shows nothing until other code fills the models and text fields it hands out
 * through its getters.
 */
package net.dalmedex.icebox.catalogWizard.steps.productListStep;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import net.dalmedex.icebox.catalogWizard.utility.WizardUtility;

/**
 * Holds both the Swing components and the models behind them. Getters hand out the live objects,
 * so model or text changes made through them show on screen at once.
 */
public class ProductTreePanel extends JPanel {

	/**
	 * Needed because JPanel is Serializable; a fixed value keeps serialized forms readable while
	 * the class changes.
	 */
	private static final long serialVersionUID = -5091542987145903439L;

	/**
	 * Root of the product tree. Its label is drawn at the top because JTree shows the root by
	 * default.
	 */
	private DefaultMutableTreeNode rootNode;

	private DefaultTreeModel productTreeModel;

	private JTree productTree;

	private DefaultListModel productListModel;

	private JList productList;
	
	private JTextField productDescText;
	
	private JTextField productPriceText;
	
	private JTextField productWeightText; 
	
	private JTextField productFinishText;
	
	private JTextField mapped2DText;
	
	private JTextField mapped3DText;
	
	/**
	 * Backs the list placed under the "Other" caption of the product form, for values that have no
	 * text field of their own.
	 */
	private DefaultListModel productAttributesListModel;
	
	private JList productAttributesList;
	
	private DefaultListModel productDescListModel;

	private JList productDescList;
	
	private DefaultListModel optionListModel;
	
	private JList optionList;
	
	private JTextField optionGroupText;
	
	private JTextField optionGroupDescText;
	
	private JTextField optionNumberText;
	
	private JTextField optionDescText;
	
	private JTextField optionPriceText;
	
	private JTextField optionRequiredTypeText;
	
	private DefaultListModel optionGroupAttributesListModel;
	
	private JList optionGroupAttributesList;
	
	private DefaultListModel optionAttributesListModel;
	
	private JList optionAttributesList;
	
	/**
	 * Each of the three trees gets its own root node and model, so filling one never touches the
	 * others.
	 */
	private DefaultMutableTreeNode optionRootNode;
	
	private DefaultTreeModel optionTreeModel;
	
	private JTree optionTree;
	
	/**
	 * The only scroll pane kept as a field; the other scroll panes are local to addComponents and
	 * cannot be reached afterwards.
	 */
	private JScrollPane optionTreeScrollPane;

	private DefaultMutableTreeNode optionBranchRootNode;
	
	private DefaultTreeModel optionBranchTreeModel;
	
	private JTree optionBranchTree;
		
	/**
	 * buildComponents must run first, because addComponents wraps and adds the fields it creates.
	 * Reversing the calls would hand null components to the panels.
	 */
	public ProductTreePanel() {

		this.buildComponents();
		this.addComponents();
	}

	/**
	 * Each model is created before the view that shows it, because JTree and JList take their
	 * model in the constructor and listen to it. Later changes to these models then reach the
	 * views.
	 */
	private void buildComponents(){

		// The string "Root" becomes the node's user object, and its toString is the label the tree
		// draws.
		this.rootNode = new DefaultMutableTreeNode("Root");
		this.productTreeModel = new DefaultTreeModel(this.rootNode);
		this.productTree = new JTree(this.productTreeModel);
		
		this.optionRootNode = new DefaultMutableTreeNode("Root");
		this.optionTreeModel = new DefaultTreeModel(this.optionRootNode);
		this.optionTree = new JTree(this.optionTreeModel);
		
		this.optionBranchRootNode = new DefaultMutableTreeNode("Root");
		this.optionBranchTreeModel = new DefaultTreeModel(this.optionBranchRootNode);
		this.optionBranchTree = new JTree(this.optionBranchTreeModel);
		
		// Raw DefaultListModel and JList: elements are plain Objects, and each row shows the
		// element's toString.
		this.productListModel = new DefaultListModel();
		this.productList = new JList(this.productListModel);
		
		this.productDescListModel = new DefaultListModel();
		this.productDescList = new JList(this.productDescListModel);
		
		this.optionListModel = new DefaultListModel();
		this.optionList = new JList(this.optionListModel);
		
		// setEditable(false) makes the product fields display-only: users cannot type into them,
		// while setText from code still works. Forty columns against thirty elsewhere makes this
		// box about a third wider (40 / 30 ≈ 1.33), since preferred width is the column count
		// times the width of the letter m in the field's font.
		this.productDescText = new JTextField();
		this.productDescText.setColumns(40);
		this.productDescText.setEditable(false);
		
		this.productPriceText = new JTextField();
		this.productPriceText.setColumns(30);
		this.productPriceText.setEditable(false);
		
		this.productWeightText = new JTextField();
		this.productWeightText.setColumns(30);
		this.productWeightText.setEditable(false);
		
		this.productFinishText = new JTextField();
		this.productFinishText.setColumns(30);
		this.productFinishText.setEditable(false);

		this.mapped2DText = new JTextField();
		this.mapped2DText.setColumns(30);
		this.mapped2DText.setEditable(false);

		this.mapped3DText = new JTextField();
		this.mapped3DText.setColumns(30);
		this.mapped3DText.setEditable(false);

		this.productAttributesListModel = new DefaultListModel();
		this.productAttributesList = new JList(this.productAttributesListModel);
		
		// Unlike the product fields, the option fields keep JTextField's default and stay
		// editable.
		this.optionGroupText = new JTextField();
		this.optionGroupText.setColumns(30);

		this.optionGroupDescText = new JTextField();
		this.optionGroupDescText.setColumns(30);

		this.optionNumberText = new JTextField();
		this.optionNumberText.setColumns(30);

		this.optionDescText = new JTextField();
		this.optionDescText.setColumns(30);

		this.optionPriceText = new JTextField();
		this.optionPriceText.setColumns(30);

		this.optionRequiredTypeText = new JTextField();
		this.optionRequiredTypeText.setColumns(30);

		this.optionGroupAttributesListModel = new DefaultListModel();
		this.optionGroupAttributesList = new JList(this.optionGroupAttributesListModel);
		
		this.optionAttributesListModel = new DefaultListModel();
		this.optionAttributesList = new JList(this.optionAttributesListModel);
	}

	/**
	 * Nests the components innermost first. Each form is built from a label and field list, then
	 * wrapped in a titled panel. The product tree is placed over its form, and the three option
	 * views sit in a row over the group form and the option form. The two sides are then laid left
	 * to right.
	 */
	private void addComponents(){

		// A fixed preferred size of 250 by 75 pixels keeps the form row holding this list from
		// growing with its entries. Scroll bars take over once the rows exceed that box.
		JScrollPane productAttributesScrollPane = new JScrollPane(this.productAttributesList);
		productAttributesScrollPane.setPreferredSize(new Dimension(250, 75));

		// Entries alternate a caption and the field it names, seven pairs and fourteen entries in
		// all. The add order decides which caption sits beside which field, so add a row as a
		// label and its field together.
		List<JComponent> productTextFieldList = new ArrayList<JComponent>();
		productTextFieldList.add(new JLabel("Description"));
		productTextFieldList.add(this.productDescText);
		productTextFieldList.add(new JLabel("Price"));
		productTextFieldList.add(this.productPriceText);
		productTextFieldList.add(new JLabel("Weight"));
		productTextFieldList.add(this.productWeightText);
		productTextFieldList.add(new JLabel("Finish"));
		productTextFieldList.add(this.productFinishText);
		productTextFieldList.add(new JLabel("2D Symbol"));
		productTextFieldList.add(this.mapped2DText);
		productTextFieldList.add(new JLabel("3D Symbol"));
		productTextFieldList.add(this.mapped3DText);
		productTextFieldList.add(new JLabel("Other"));
		productTextFieldList.add(productAttributesScrollPane);

		JPanel productDetailsPanel = new JPanel();
		productDetailsPanel.setBorder(BorderFactory.createTitledBorder("Attributes"));
		productDetailsPanel.setLayout(new GridBagLayout());
		WizardUtility.addtoGridBagLayout(productDetailsPanel, 2, productTextFieldList);

		JPanel productTreePanel = new JPanel();
		productTreePanel.setBorder(BorderFactory.createTitledBorder("Product Tree"));
		productTreePanel.setLayout(new BorderLayout());
		// In BorderLayout the south child gets only its preferred height and the center takes the
		// rest. The product tree therefore stretches when the window grows, while the attribute
		// form keeps its size.
		productTreePanel.add(new JScrollPane(this.productTree), BorderLayout.CENTER);
		productTreePanel.add(productDetailsPanel, BorderLayout.SOUTH);

		// Half the height of the product attribute box, 50 against 75 pixels; the option side
		// stacks two such forms under its three views.
		JScrollPane optionGroupAttributesScrollPane = new JScrollPane(this.optionGroupAttributesList);
		optionGroupAttributesScrollPane.setPreferredSize(new Dimension(250, 50));
		
		List<JComponent> optionGroupAttributesTextFieldList = new ArrayList<JComponent>();
		optionGroupAttributesTextFieldList.add(new JLabel("Finish Group"));
		optionGroupAttributesTextFieldList.add(this.optionGroupText);
		optionGroupAttributesTextFieldList.add(new JLabel("Description"));
		optionGroupAttributesTextFieldList.add(this.optionGroupDescText);
		optionGroupAttributesTextFieldList.add(new JLabel("Other"));
		optionGroupAttributesTextFieldList.add(optionGroupAttributesScrollPane);

		JPanel optionGroupAttributesPanel = new JPanel();
		optionGroupAttributesPanel.setLayout(new GridBagLayout());
		optionGroupAttributesPanel.setBorder(BorderFactory.createTitledBorder("Group Attributes"));

		WizardUtility.addtoGridBagLayout(optionGroupAttributesPanel, 2, optionGroupAttributesTextFieldList);
		
		JScrollPane optionAttributesScrollPane = new JScrollPane(this.optionAttributesList);
		optionAttributesScrollPane.setPreferredSize(new Dimension(250, 50));

		List<JComponent> optionAttributeTextFieldList = new ArrayList<JComponent>();
		optionAttributeTextFieldList.add(new JLabel("Number"));
		optionAttributeTextFieldList.add(this.optionNumberText);
		optionAttributeTextFieldList.add(new JLabel("Description"));
		optionAttributeTextFieldList.add(this.optionDescText);
		optionAttributeTextFieldList.add(new JLabel("Price"));
		optionAttributeTextFieldList.add(this.optionPriceText);
		optionAttributeTextFieldList.add(new JLabel("Required types"));
		optionAttributeTextFieldList.add(this.optionRequiredTypeText);
		optionAttributeTextFieldList.add(new JLabel("Other"));
		optionAttributeTextFieldList.add(optionAttributesScrollPane);

		JPanel optionAttributesPanel = new JPanel();
		optionAttributesPanel.setBorder(BorderFactory.createTitledBorder("Option Attributes"));
		optionAttributesPanel.setLayout(new GridBagLayout());
		WizardUtility.addtoGridBagLayout(optionAttributesPanel, 2, optionAttributeTextFieldList);

		this.optionTreeScrollPane = new JScrollPane(this.optionTree); 
		
		JPanel treePanel = new JPanel();
		// One row with zero columns lets the column count follow the number of children. The three
		// views added below become three equal-width columns with 2-pixel gaps.
		treePanel.setLayout(new GridLayout(1, 0, 2, 2));
		treePanel.add(this.optionTreeScrollPane);
		treePanel.add(new JScrollPane(this.optionList));
		treePanel.add(new JScrollPane(this.optionBranchTree));
		
		// The group form sits above the option form, and each keeps its preferred height, so this
		// panel is as tall as both together and leaves the rest to the views above it.
		JPanel southPanel = new JPanel();
		southPanel.setLayout(new BorderLayout());
		southPanel.add(optionAttributesPanel, BorderLayout.SOUTH);
		southPanel.add(optionGroupAttributesPanel, BorderLayout.NORTH);
		
		JPanel optionsTreePanel = new JPanel();
		optionsTreePanel.setBorder(BorderFactory.createTitledBorder("Options"));
		optionsTreePanel.setLayout(new BorderLayout());
		optionsTreePanel.add(treePanel, BorderLayout.CENTER);
		optionsTreePanel.add(southPanel, BorderLayout.SOUTH);
		
		// An X_AXIS BoxLayout places the product side and the option side next to each other, left
		// to right in add order.
		JPanel numberOfTreePanel = new JPanel();
		numberOfTreePanel.setLayout(new BoxLayout(numberOfTreePanel, BoxLayout.X_AXIS));
		numberOfTreePanel.add(productTreePanel);
		numberOfTreePanel.add(optionsTreePanel);

		// The whole layout is the single center child, so it fills the panel.
		this.setLayout(new BorderLayout());
		this.add(numberOfTreePanel, BorderLayout.CENTER);
	}

	/**
	 * Returns the live model; adding or removing elements updates the list that was built on it.
	 */
	public DefaultListModel getProductListModel() {
		return productListModel;
	}

	/**
	 * Only the field changes: the JList made in buildComponents keeps the model it was built with,
	 * and getProductListModel returns the new object from then on. The same holds for every setter
	 * below, component setters included, since none of them touch the layout.
	 */
	public void setProductListModel(DefaultListModel productListModel) {
		this.productListModel = productListModel;
	}

	public JList getProductList() {
		return productList;
	}

	public void setProductList(JList productList) {
		this.productList = productList;
	}

	public DefaultListModel getOptionListModel() {
		return optionListModel;
	}

	public void setOptionListModel(DefaultListModel optionListModel) {
		this.optionListModel = optionListModel;
	}

	public JList getOptionList() {
		return optionList;
	}

	public void setOptionList(JList optionList) {
		this.optionList = optionList;
	}

	public DefaultListModel getProductDescListModel() {
		return productDescListModel;
	}

	public void setProductDescListModel(DefaultListModel productDescListModel) {
		this.productDescListModel = productDescListModel;
	}

	public JList getProductDescList() {
		return productDescList;
	}

	public void setProductDescList(JList productDescList) {
		this.productDescList = productDescList;
	}

	/**
	 * Children added to this node directly do not reach the screen by themselves. Call reload or
	 * nodeStructureChanged on getProductTreeModel, or insert through the model with
	 * insertNodeInto.
	 */
	public DefaultMutableTreeNode getRootNode() {
		return rootNode;
	}

	public void setRootNode(DefaultMutableTreeNode rootNode) {
		this.rootNode = rootNode;
	}

	/**
	 * Going through this model for inserts and removals fires the events the product tree needs in
	 * order to redraw.
	 */
	public DefaultTreeModel getProductTreeModel() {
		return productTreeModel;
	}

	public void setProductTreeModel(DefaultTreeModel productTreeModel) {
		this.productTreeModel = productTreeModel;
	}

	public JTree getProductTree() {
		return productTree;
	}

	public void setProductTree(JTree productTree) {
		this.productTree = productTree;
	}

	public JTextField getProductDescText() {
		return productDescText;
	}

	public void setProductDescText(JTextField productDescText) {
		this.productDescText = productDescText;
	}

	public JTextField getProductPriceText() {
		return productPriceText;
	}

	public void setProductPriceText(JTextField productPriceText) {
		this.productPriceText = productPriceText;
	}

	public JTextField getProductWeightText() {
		return productWeightText;
	}

	public void setProductWeightText(JTextField productWeightText) {
		this.productWeightText = productWeightText;
	}

	public JTextField getProductFinishText() {
		return productFinishText;
	}

	public void setProductFinishText(JTextField productFinishText) {
		this.productFinishText = productFinishText;
	}

	public JTextField getMapped2DText() {
		return mapped2DText;
	}

	public void setMapped2DText(JTextField mapped2DText) {
		this.mapped2DText = mapped2DText;
	}

	public JTextField getMapped3DText() {
		return mapped3DText;
	}

	public void setMapped3DText(JTextField mapped3DText) {
		this.mapped3DText = mapped3DText;
	}

	public DefaultListModel getProductAttributesListModel() {
		return productAttributesListModel;
	}

	public void setProductAttributesListModel(
			DefaultListModel productAttributesListModel) {
		this.productAttributesListModel = productAttributesListModel;
	}

	public JTextField getOptionGroupText() {
		return optionGroupText;
	}

	public void setOptionGroupText(JTextField optionGroupText) {
		this.optionGroupText = optionGroupText;
	}

	public JTextField getOptionGroupDescText() {
		return optionGroupDescText;
	}

	public void setOptionGroupDescText(JTextField optionGroupDescText) {
		this.optionGroupDescText = optionGroupDescText;
	}

	public JTextField getOptionNumberText() {
		return optionNumberText;
	}

	public void setOptionNumberText(JTextField optionNumberText) {
		this.optionNumberText = optionNumberText;
	}

	public JTextField getOptionDescText() {
		return optionDescText;
	}

	public void setOptionDescText(JTextField optionDescText) {
		this.optionDescText = optionDescText;
	}

	public JTextField getOptionPriceText() {
		return optionPriceText;
	}

	public void setOptionPriceText(JTextField optionPriceText) {
		this.optionPriceText = optionPriceText;
	}

	public JTextField getOptionRequiredTypeText() {
		return optionRequiredTypeText;
	}

	public void setOptionRequiredTypeText(JTextField optionRequiredTypeText) {
		this.optionRequiredTypeText = optionRequiredTypeText;
	}

	/**
	 * The same rule holds as for the product root: edit through getOptionTreeModel, or reload it
	 * after changing nodes here.
	 */
	public DefaultMutableTreeNode getOptionRootNode() {
		return optionRootNode;
	}

	public void setOptionRootNode(DefaultMutableTreeNode optionRootNode) {
		this.optionRootNode = optionRootNode;
	}

	public DefaultTreeModel getOptionTreeModel() {
		return optionTreeModel;
	}

	public void setOptionTreeModel(DefaultTreeModel optionTreeModel) {
		this.optionTreeModel = optionTreeModel;
	}

	public JTree getOptionTree() {
		return optionTree;
	}

	public void setOptionTree(JTree optionTree) {
		this.optionTree = optionTree;
	}
	
	/**
	 * Lets callers work on the option tree's scroll pane from outside, for example its viewport or
	 * scroll bars.
	 */
	public JScrollPane getOptionTreeScrollPane() {
		return optionTreeScrollPane;
	}

	public void setOptionTreeScrollPane(JScrollPane optionTreeScrollPane) {
		this.optionTreeScrollPane = optionTreeScrollPane;
	}

	/**
	 * The branch tree's root node is reachable through this model's getRoot, and changes made
	 * through the model show in the branch tree.
	 */
	public DefaultTreeModel getOptionBranchTreeModel() {
		return optionBranchTreeModel;
	}

	public void setOptionBranchTreeModel(DefaultTreeModel optionBranchTreeModel) {
		this.optionBranchTreeModel = optionBranchTreeModel;
	}

	public JTree getOptionBranchTree() {
		return optionBranchTree;
	}

	public void setOptionBranchTree(JTree optionBranchTree) {
		this.optionBranchTree = optionBranchTree;
	}

	public DefaultListModel getOptionGroupAttributesListModel() {
		return optionGroupAttributesListModel;
	}

	public void setOptionGroupAttributesListModel(
			DefaultListModel optionGroupAttributesListModel) {
		this.optionGroupAttributesListModel = optionGroupAttributesListModel;
	}

	public JList getOptionGroupAttributesList() {
		return optionGroupAttributesList;
	}

	public void setOptionGroupAttributesList(JList optionGroupAttributesList) {
		this.optionGroupAttributesList = optionGroupAttributesList;
	}

	public DefaultListModel getOptionAttributesListModel() {
		return optionAttributesListModel;
	}

	public void setOptionAttributesListModel(
			DefaultListModel optionAttributesListModel) {
		this.optionAttributesListModel = optionAttributesListModel;
	}

	public JList getOptionAttributesList() {
		return optionAttributesList;
	}

	/**
	 * Like the other setters, this replaces only the reference. The attribute list already inside
	 * its scroll pane stays on screen and keeps its model.
	 */
	public void setOptionAttributesList(JList optionAttributesList) {
		this.optionAttributesList = optionAttributesList;
	}			
}
