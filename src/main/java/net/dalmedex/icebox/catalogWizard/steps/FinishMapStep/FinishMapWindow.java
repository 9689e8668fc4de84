/*
 * Builds the Swing panel for the finish-mapping step: a mappings table across the top, a UV3 list
 * beside an options tree with four action buttons on the left, an asset list below them, a 3D
 * model view in the centre and the write buttons at the bottom. buildComponents creates the
 * components and their models, and addComponents then arranges them, so addComponents relies on
 * buildComponents having run first. Other code reaches the widgets through the getters and fills
 * the list and tree models. It then calls the update methods to push those models into their views
 * on the Swing event thread.
 */
package net.dalmedex.icebox.catalogWizard.steps.FinishMapStep;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import net.lanmerex.devUtils.Model3DPanel;
import net.lanmerex.icelib.ui.dataEditor.CSVReportFrame;
import net.dalmedex.icebox.catalogWizard.Renderers.CatalogOptionObjectRenderer;
import net.dalmedex.icebox.catalogWizard.steps.levelStep.AbstractStepWindow;
import net.dalmedex.icebox.catalogWizard.table.BasicTableModel;
import net.dalmedex.icebox.catalogWizard.utility.WizardUtility;

public class FinishMapWindow extends AbstractStepWindow {
	private static final long serialVersionUID = -1302392500150778486L;
	
	private Model3DPanel threeDPanel;
	/**
	 * Column set for mapsModel, shared by all instances. A LinkedHashMap keeps the insertion order
	 * UV3, Type, Priority, Instance, Path, Default Color, and each name is paired with true.
	 */
	private static LinkedHashMap<String,Boolean> columnsList;
	private JList uv3;
	private JScrollPane uv3Scroll;
	/**
	 * Holds the UV3 entries, but uv3 shows them only after updateList installs this model; until
	 * then uv3 keeps the empty model that new JList() gives it.
	 */
	private DefaultListModel uv3Model;
	private JList typeList;
	/**
	 * Like uv3Model, this reaches typeList only through updateTypes.
	 */
	private DefaultListModel typeModel;
	private JList aseList;
	private JScrollPane aseListScroll;
	/**
	 * Reaches aseList only through updateAse; buildComponents leaves aseList on its own empty
	 * default model.
	 */
	private DefaultListModel aseListModel;
	private JButton mapButton;
	private JButton removeButton;
	private JButton highlightButton;
	private JButton filterButton;
	private JButton writeSQLqueriesButton;
	private JTable mapsTable;
	private BasicTableModel mapsModel;
	
	private JTree optionsTree;
	private DefaultTreeModel optionsModel;
	/**
	 * Root of optionsModel. Nodes added directly under this root don't notify the tree, which is
	 * why updateTree reloads optionsModel.
	 */
	private DefaultMutableTreeNode optionsNode;
	
	private JButton writeButton;
	/**
	 * Not created in this class; stays null until setTypeMappingPopup is called.
	 */
	private JPopupMenu typeMappingPopup;
	
	static {
		columnsList = new LinkedHashMap<String, Boolean>();
		columnsList.put("UV3", true);
		columnsList.put("Type", true);
		columnsList.put("Priority", true);
		columnsList.put("Instance", true);
		columnsList.put("Path", true);
		columnsList.put("Default Color", true);
	}
	
	public FinishMapWindow() {
		super();
		WizardUtility.setLookAndFeel();
	}
	
	/**
	 * Every component placed here comes from buildComponents, so a field still null at this point
	 * fails when it is added to a panel or when getPanel is called on threeDPanel.
	 */
	protected void addComponents() {
		super.addComponents();
		
		int x = 0;
		int y = 0;
		
		//Right-hand panel, not added to the layout.
		JPanel east = new JPanel();
		east.setLayout(new BoxLayout(east, BoxLayout.Y_AXIS));
		east.setMinimumSize(new Dimension(200, 500));
		east.setPreferredSize(new Dimension(400, 1000));
		
		
		//Type Mapping Panel. (Top)
		JPanel uv3Type1 = new JPanel();
		uv3Type1.setBorder(BorderFactory.createTitledBorder("UV3 Selector"));
		
		//Buttons between the lists
		JPanel uv3Type4 = new JPanel();
		// Four rows in one column with 2-pixel gaps, one button per row in the order map, remove,
		// show, filter.
		uv3Type4.setLayout(new GridLayout(4, 1, 2, 2));
		uv3Type4.add(mapButton);
		uv3Type4.add(removeButton);
		uv3Type4.add(highlightButton);
		uv3Type4.add(filterButton);
		
		@SuppressWarnings("unused")
		ArrayList<JComponent> components = new ArrayList<JComponent>();
		components.add(new JScrollPane(uv3));
		components.add(new JScrollPane(optionsTree));
		components.add(uv3Type4);
		uv3Type1.setLayout(new GridBagLayout());
		
		// x is post-incremented, so the UV3 list lands in column 0, the options tree in column 1
		// and the button panel in column 2, and x stays 2 after this row.
		WizardUtility.addToGridBag(uv3Type1,new JScrollPane(uv3), x++, y, 1, 1, 1, 10, 1, 1, 2, 2, 2, 2);
		WizardUtility.addToGridBag(uv3Type1,new JScrollPane(optionsTree), x++, y, 1, 1, 1, 10, 1, 1, 2, 2, 2, 2);
		WizardUtility.addToGridBag(uv3Type1,uv3Type4, x, y, 1, 1, 0, 10, 1, 1, 2, 2, 2, 2);
		
		//Bottom
		JPanel uv3Type6 = new JPanel();
		uv3Type6.setBorder(BorderFactory.createTitledBorder("Asset Example"));
		uv3Type6.setLayout(new BorderLayout());
		uv3Type6.add(aseListScroll, BorderLayout.CENTER);
		
		//Add All the pieces back together
		JPanel uv3Type = new JPanel();
		uv3Type.setLayout(new GridBagLayout());
		
		// x is still 2 here, so both halves share column 2 while y++ puts the selector in row 0
		// and the asset example in row 1; the empty columns 0 and 1 take no width.
		WizardUtility.addToGridBag(uv3Type,uv3Type1, x, y++, 1, 1, 2, 10, 1, 1, 2, 2, 2, 2);
		WizardUtility.addToGridBag(uv3Type,uv3Type6, x, y++, 1, 1, 1, 10, 1, 1, 2, 2, 2, 2);

		
		JPanel southButton = new JPanel();
		southButton.setLayout(new BorderLayout());
		// Write sits at the right of the first row and Write Queries spans the full width beneath
		// it.
		southButton.add(writeButton, BorderLayout.EAST);
		southButton.add(writeSQLqueriesButton, BorderLayout.SOUTH);
		
		JPanel bottom = new JPanel();
		bottom.setLayout(new BorderLayout());
		bottom.setBorder(BorderFactory.createTitledBorder("Model View"));
		bottom.add(threeDPanel.getPanel(), BorderLayout.CENTER);
		
		// The preferred 640x150 size keeps the NORTH region a short strip above the rest.
		JScrollPane tableScroll = new JScrollPane(mapsTable);
		tableScroll.setPreferredSize(new Dimension(640, 150));
		
		// Replaces any layout the parent installed. Under BorderLayout the centre model view takes
		// all the space left once the north, west and south parts get their preferred sizes.
		this.setLayout(new BorderLayout());
		this.add(tableScroll,BorderLayout.NORTH);
		this.add(uv3Type,BorderLayout.WEST);
		this.add(bottom,BorderLayout.CENTER);
		this.add(southButton,BorderLayout.SOUTH);
		
	}
	
	protected void buildComponents() {
		super.buildComponents();

		threeDPanel = new Model3DPanel();
		// init runs right after construction, before addComponents asks the panel for its Swing
		// component.
		threeDPanel.init();
		
		uv3Model = new DefaultListModel();
		uv3 = new JList();
		uv3.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		uv3Scroll = new JScrollPane();
		
		typeList = new JList();
		typeList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		typeModel = new DefaultListModel();
		
		optionsNode = new DefaultMutableTreeNode("Possible Options");
		optionsModel = new DefaultTreeModel(optionsNode);
		optionsTree = new JTree(optionsModel);
		// Tree nodes are drawn with CatalogOptionObjectRenderer instead of the default tree
		// renderer.
		optionsTree.setCellRenderer(new CatalogOptionObjectRenderer());
		
		aseList = new JList();
		aseList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		aseListScroll = new JScrollPane(aseList);
		aseListModel = new DefaultListModel();

		//Buttons
		mapButton = new JButton("Map >>");
		removeButton = new JButton("<< Remove");
		writeButton = new JButton("Write");
		highlightButton = new JButton("Show UV3");
		filterButton = new JButton("Filter UV3");
		writeSQLqueriesButton = new JButton("Write Queries");
		// Sets up mapsTable
		mapsModel = new BasicTableModel(columnsList);
		mapsTable = new JTable(mapsModel);
		
		CSVReportFrame.checkWindowsVistaIssues(mapsTable);
	}

	public Model3DPanel getThreeDPanel() {
		return threeDPanel;
	}

	/**
	 * Swaps the reference only: the panel already placed by addComponents stays on screen. The
	 * same holds for the other component setters below.
	 */
	public void setThreeDPanel(Model3DPanel threeDPanel) {
		this.threeDPanel = threeDPanel;
	}


	public JList getUv3() {
		return uv3;
	}


	public void setUv3(JList uv3) {
		this.uv3 = uv3;
	}


	public DefaultListModel getUv3Model() {
		return uv3Model;
	}


	/**
	 * A replacement model becomes visible only after the next updateList call.
	 */
	public void setUv3Model(DefaultListModel uv3Model) {
		this.uv3Model = uv3Model;
	}


	public JScrollPane getUv3Scroll() {
		return uv3Scroll;
	}


	public void setUv3Scroll(JScrollPane uv3Scroll) {
		this.uv3Scroll = uv3Scroll;
	}

	public JList getAseList() {
		return aseList;
	}


	public void setAseList(JList aseList) {
		this.aseList = aseList;
	}


	public JScrollPane getAseListScroll() {
		return aseListScroll;
	}


	public void setAseListScroll(JScrollPane aseListScroll) {
		this.aseListScroll = aseListScroll;
	}


	public DefaultListModel getAseListModel() {
		return aseListModel;
	}


	public void setAseListModel(DefaultListModel aseListModel) {
		this.aseListModel = aseListModel;
	}


	public JButton getMapButton() {
		return mapButton;
	}


	public void setMapButton(JButton mapButton) {
		this.mapButton = mapButton;
	}


	public JButton getRemoveButton() {
		return removeButton;
	}


	public void setRemoveButton(JButton removeButton) {
		this.removeButton = removeButton;
	}


	public JList getTypeList() {
		return typeList;
	}


	public void setTypeList(JList typeList) {
		this.typeList = typeList;
	}


	public DefaultListModel getTypeModel() {
		return typeModel;
	}


	public void setTypeModel(DefaultListModel typeModel) {
		this.typeModel = typeModel;
	}


	public JButton getWriteButton() {
		return writeButton;
	}


	public void setWriteButton(JButton writeButton) {
		this.writeButton = writeButton;
	}


	public JTable getMapsTable() {
		return mapsTable;
	}


	public void setMapsTable(JTable mapsTable) {
		this.mapsTable = mapsTable;
	}


	public BasicTableModel getMapsModel() {
		return mapsModel;
	}


	/**
	 * A replacement model is put into mapsTable by updateMapped.
	 */
	public void setMapsModel(BasicTableModel mapsModel) {
		this.mapsModel = mapsModel;
	}



	public JButton getHighlightButton() {
		return highlightButton;
	}


	public void setHighlightButton(JButton highlightButton) {
		this.highlightButton = highlightButton;
	}


	public JTree getOptionsTree() {
		return optionsTree;
	}


	public void setOptionsTree(JTree optionsTree) {
		this.optionsTree = optionsTree;
	}


	public DefaultTreeModel getOptionsModel() {
		return optionsModel;
	}

	public void setOptionsModel(DefaultTreeModel optionsModel) {
		this.optionsModel = optionsModel;
	}

	public DefaultMutableTreeNode getOptionsNode() {
		return optionsNode;
	}

	public void setOptionsNode(DefaultMutableTreeNode optionsNode) {
		this.optionsNode = optionsNode;
	}

	public JPopupMenu getTypeMappingPopup() {
		return typeMappingPopup;
	}

	public void setTypeMappingPopup(JPopupMenu typeMappingPopup) {
		this.typeMappingPopup = typeMappingPopup;
	}

	/**
	 * Posts the model swap to the Swing event thread with invokeLater, so worker threads may call
	 * it; the swap happens later, not before this returns.
	 */
	public final void updateList() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				uv3.setModel(uv3Model);
			}
		});
	}
	
	public final void updateMapped() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// JTable.setModel ignores a model it already holds, so this has an effect only
				// after setMapsModel replaced mapsModel; changes inside the same model must be
				// announced by the model itself.
				mapsTable.setModel(mapsModel);
			}
		});

	}
	
	public final void updateTypes() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				typeList.setModel(typeModel);
			}
		});

	}
	
	public final void updateAse() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				aseList.setModel(aseListModel);
			}
		});
	}
	
	public final void updateTree() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				optionsTree.setModel(optionsModel);
				// setModel with the same instance doesn't rebuild the view by itself. reload fires
				// a structure change from the root, which is how nodes added straight to
				// optionsNode appear.
				optionsModel.reload();
			}
		});
	}

	public JButton getWriteSQLqueriesButton() {
		return writeSQLqueriesButton;
	}

	public void setWriteSQLqueriesButton(JButton writeSQLqueriesButton) {
		this.writeSQLqueriesButton = writeSQLqueriesButton;
	}


}
