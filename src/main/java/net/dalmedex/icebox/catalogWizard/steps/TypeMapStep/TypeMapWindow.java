package net.dalmedex.icebox.catalogWizard.steps.TypeMapStep;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import net.lanmerex.devUtils.Model3DPanel;
import net.lanmerex.icelib.ui.dataEditor.CSVReportFrame;
import net.dalmedex.icebox.catalogWizard.Renderers.CatalogOptionObjectRenderer;
import net.dalmedex.icebox.catalogWizard.steps.levelStep.AbstractStepWindow;
import net.dalmedex.icebox.catalogWizard.utility.WizardUtility;

/**
 * Step window with the options tree, the type list, the Map/Remove/Write buttons, the table of
 * maps and the list of possible options. TypeMapControl fills its models.
 */
public class TypeMapWindow extends AbstractStepWindow {

	private static final long serialVersionUID = -5394939492151653559L;
	private Model3DPanel threeDPanel;
	/**
	 * The control reads column 0 as the option and column 1 as the mapped type.
	 */
	private static final String[] columnsList={"Type", "Map"};
	
	private JList typeList;
	private DefaultListModel typeModel;
	private JList objectList;
	private DefaultListModel objectModel;
	private JButton mapButton, removeButton;
	private JTable mapsTable;
	private DefaultTableModel mapsModel;
	private JTree optionsTree;
	private DefaultTreeModel optionsModel;
	private DefaultMutableTreeNode optionsNode;
	private JButton writeButton;
	

	/**
	 * Constructor that sets the current look and feel
	 */
	public TypeMapWindow(){
		WizardUtility.setLookAndFeel();
	}
	
	/**
	 * adds the components to the window
	 */
	@Override
	protected void addComponents(){
		// This uses the components made in buildComponents, so it must run after that method;
		// otherwise the buttons it adds are still null.
		super.addComponents();
		JPanel top = new JPanel();
		top.setLayout(new BoxLayout(top,BoxLayout.X_AXIS));
		JPanel typePanel = new JPanel();
		typePanel.setBorder(BorderFactory.createTitledBorder("Type Selector"));
		
		
		typePanel.setLayout(new BoxLayout(typePanel,BoxLayout.X_AXIS));
		
		typePanel.add(new JScrollPane(optionsTree));
		
		//add typeList to a scrollpane
		typePanel.add(new JScrollPane(typeList));
		
		//add buttons to a panel, and add that panel to the type panel
		
		JPanel typeButtons = new JPanel();
		typeButtons.setLayout(new BoxLayout(typeButtons, BoxLayout.Y_AXIS));
		typeButtons.add(mapButton);
		typeButtons.add(removeButton);
		
		typePanel.add(typeButtons);
		
		JPanel objectPanel = new JPanel();
		objectPanel.setBorder(BorderFactory.createTitledBorder("Possible Options"));
		objectPanel.add(new JScrollPane(objectList));
		
		//add typepanel to top
		top.add(typePanel);
		
		JPanel right = new JPanel();
		right.setLayout(new BoxLayout(right,BoxLayout.Y_AXIS));
		right.add(new JScrollPane(mapsTable));
		right.add(writeButton);
		
		
		right.add(objectPanel);
		top.add(right);

		setLayout(new BorderLayout());
		add(top);
		
	}
	
	@Override
	protected void buildComponents() {
		super.buildComponents();
		threeDPanel = new Model3DPanel();
		threeDPanel.init();
		// This placeholder root is replaced when the control builds the real option hierarchy.
		optionsNode = new DefaultMutableTreeNode("Options");
		optionsModel = new DefaultTreeModel(optionsNode);
		optionsTree = new JTree(optionsModel);
		optionsTree.setCellRenderer(new CatalogOptionObjectRenderer());
		typeModel = new DefaultListModel();
		// TypeMapControl compares the selected value to these exact strings, so renaming one
		// breaks the mapping to a catalog type.
		typeModel.addElement("Finish");
		typeModel.addElement("Grade");
		typeModel.addElement("Type");
		typeList = new JList(typeModel);
		// Single selection because the control reads only getSelectedValue.
		typeList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		
		objectModel = new DefaultListModel();
		objectList = new JList(objectModel);
		
		mapButton = new JButton("Map    >>");
		removeButton = new JButton("<< Remove");
		
		writeButton = new JButton("Write");
		// The table starts with no rows; the control adds one row per option/type pair.
		mapsModel = new DefaultTableModel(columnsList,0);
		mapsTable =  new JTable(mapsModel);
		CSVReportFrame.checkWindowsVistaIssues(mapsTable);
	}

	/**
	 * @return the threeDPanel
	 */
	public Model3DPanel getThreeDPanel() {
		return threeDPanel;
	}

	/**
	 * @param threeDPanel the threeDPanel to set
	 */
	public void setThreeDPanel(Model3DPanel threeDPanel) {
		this.threeDPanel = threeDPanel;
	}

	/**
	 * @return the mapButton
	 */
	public JButton getMapButton() {
		return mapButton;
	}

	/**
	 * @param mapButton the mapButton to set
	 */
	public void setMapButton(JButton mapButton) {
		this.mapButton = mapButton;
	}

	/**
	 * @return the removeButton
	 */
	public JButton getRemoveButton() {
		return removeButton;
	}

	/**
	 * @param removeButton the removeButton to set
	 */
	public void setRemoveButton(JButton removeButton) {
		this.removeButton = removeButton;
	}

	/**
	 * @return the typeList
	 */
	public JList getTypeList() {
		return typeList;
	}

	/**
	 * @param typeList the typeList to set
	 */
	public void setTypeList(JList typeList) {
		this.typeList = typeList;
	}

	/**
	 * @return the typeModel
	 */
	public DefaultListModel getTypeModel() {
		return typeModel;
	}

	/**
	 * @param typeModel the typeModel to set
	 */
	public void setTypeModel(DefaultListModel typeModel) {
		this.typeModel = typeModel;
	}

	/**
	 * @return the writeButton
	 */
	public JButton getWriteButton() {
		return writeButton;
	}

	/**
	 * @param writeButton the writeButton to set
	 */
	public void setWriteButton(JButton writeButton) {
		this.writeButton = writeButton;
	}

	/**
	 * @return the mapsTable
	 */
	public JTable getMapsTable() {
		return mapsTable;
	}

	/**
	 * @param mapsTable the mapsTable to set
	 */
	public void setMapsTable(JTable mapsTable) {
		this.mapsTable = mapsTable;
	}

	/**
	 * @return the mapsModel
	 */
	public DefaultTableModel getMapsModel() {
		return mapsModel;
	}

	/**
	 * @param mapsModel the mapsModel to set
	 */
	public void setMapsModel(DefaultTableModel mapsModel) {
		this.mapsModel = mapsModel;
	}
	
	/**
	 * Removes every row so that displayMap can refill the whole table from the map.
	 */
	public void resetMapsModel(){
		WizardUtility.clearTable(mapsModel);
	}

	/**
	 * @return the objectList
	 */
	public JList getObjectList() {
		return objectList;
	}

	/**
	 * @param objectList the objectList to set
	 */
	public void setObjectList(JList objectList) {
		this.objectList = objectList;
	}

	/**
	 * @return the objectModel
	 */
	public DefaultListModel getObjectModel() {
		return objectModel;
	}

	/**
	 * @param objectModel the objectModel to set
	 */
	public void setObjectModel(DefaultListModel objectModel) {
		this.objectModel = objectModel;
	}

	/**
	 * @return the optionsTree
	 */
	public JTree getOptionsTree() {
		return optionsTree;
	}
	/**
	 * @param optionsTree the optionsTree to set
	 */
	public void setOptionsTree(JTree optionsTree) {
		this.optionsTree = optionsTree;
	}
	/**
	 * @return the optionsNode
	 */
	public DefaultMutableTreeNode getOptionsNode() {
		return optionsNode;
	}
	/**
	 * @param optionsNode the optionsNode to set
	 */
	public void setOptionsNode(DefaultMutableTreeNode optionsNode) {
		this.optionsNode = optionsNode;
	}
	/**
	 * @return the optionsModel
	 */
	public DefaultTreeModel getOptionsModel() {
		return optionsModel;
	}
	/**
	 * @param optionsModel the optionsModel to set
	 */
	public void setOptionsModel(DefaultTreeModel optionsModel) {
		this.optionsModel = optionsModel;
	}

	/**
	 * Like the other update methods below, this sets the model again on the event dispatch thread
	 * through invokeLater, so it runs after pending events. This lets callers on any thread
	 * refresh the view after changing a model.
	 */
	public final void updateTypes(){
		SwingUtilities.invokeLater(new Runnable(){
			
			@Override
			public void run() {
				typeList.setModel(typeModel);
			}
		});
	}
	
	public final void updateMapped(){
		SwingUtilities.invokeLater(new Runnable(){
			
			@Override
			public void run() {
				mapsTable.setModel(mapsModel);
			}
		});
	}
	
	public final void updateObject(){
		SwingUtilities.invokeLater(new Runnable(){
			
			@Override
			public void run() {
				objectList.setModel(objectModel);
			}
		});
	}
	
	public final void updateTree(){
		SwingUtilities.invokeLater(new Runnable(){
			
			@Override
			public void run() {
				optionsTree.setModel(optionsModel);
			}
		});
	}
	
	
}
