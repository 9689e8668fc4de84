/*
 * Lets a user link UV3 names to catalog options and stores those links as finish-map rows in a
 * database, through MySqlUtility. dataSetup reads shared maps from Registry, loads the existing
 * finish map into the window's table and fills the UV3 list. Picking a UV3 fills the type list and
 * an options tree, and picking a type or a tree node fills the ASE list. The map, remove, write
 * and popup actions each use a short-lived MySqlUtility, commit its batch and close it.
 * mappedUV3Type holds the links added in this session, and the table is rebuilt from the database
 * or from that map after each change.
 */
package net.dalmedex.icebox.catalogWizard.steps.FinishMapStep;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.BufferedWriter;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.DefaultListModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;

import net.lanmerex.icelib.main.Catalog;
import net.lanmerex.icelib.main.CatalogOptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.utilities.Utility3D;
import net.dalmedex.icebox.catalogWizard.constants.DirectoryStructure;
import net.dalmedex.icebox.catalogWizard.constants.HelpText;
import net.dalmedex.icebox.catalogWizard.registry.Registry;
import net.dalmedex.icebox.catalogWizard.steps.levelStep.AbstractStepControl;
import net.dalmedex.icebox.catalogWizard.table.BasicTableModel;
import net.dalmedex.icebox.catalogWizard.utility.GUIUtility;
import net.dalmedex.icebox.catalogWizard.utility.MySqlUtility;
import net.dalmedex.icebox.catalogWizard.utility.TreeUtility;
import net.dalmedex.icebox.catalogWizard.utility.WizardUtility;

import org.openmali.vecmath2.Colorf;
import org.xith3d.scenegraph.Appearance;
import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.Shape3D;

/**
 * Every handler finds out which widget fired by comparing the event source with the getters of its
 * own FinishMapWindow, so window must be set before any listener is added.
 */
public class FinishMapControl extends AbstractStepControl implements
		ActionListener, ListSelectionListener, MouseListener,
		TreeSelectionListener {

	/**
	 * The catalog's ASE folder, set in dataSetup; getFile searches only its direct children.
	 */
	private File file;
	/**
	 * The child of file whose name equals the selected ASE list entry, or null when no child has
	 * that name.
	 */
	private File file2;
	private boolean renderingEnabled = false;
	/**
	 * Flipped by the highlight button, which also switches its label between "Show UV3" and "Hide
	 * UV3".
	 */
	private boolean highlight = false;
	/**
	 * Assets of the selected UV3 that have at least one type, rebuilt on each UV3 selection.
	 */
	private ArrayList<String> currentASEList;
	/**
	 * Tree nodes of options, keyed by asset name, as displayAssocTypes looks them up.
	 */
	private HashMap<String, ArrayList<DefaultMutableTreeNode>> uv3TreeNode;
	/**
	 * UV3 name to its asset names; its keys fill the UV3 list.
	 */
	private HashMap<String, ArrayList<String>> uv3Asset;
	/**
	 * Asset name to its type names.
	 */
	private HashMap<String, ArrayList<String>> assetType;
	private HashMap<String, ArrayList<String>> typeAsset;
	/**
	 * UV3 name to the options mapped in this session with the map button; displayMap() rebuilds
	 * the table from it alone.
	 */
	private HashMap<String, ArrayList<String>> mappedUV3Type;
	/**
	 * For the selected UV3, each type name to the assets that carry it; displayASE reads it.
	 */
	private HashMap<String, ArrayList<String>> currentTypeAsset;
	private HashMap<String, Catalog> catalogList;
	private String currentCatalogName;

	public FinishMapControl(String name) {
		super(name);

		// The window is created first because registerListeners and createPopup both cast and use
		// it.
		window = new FinishMapWindow();
		setHelpText(HelpText.FINISH_MAP_STEP_HELP);
		registerListeners();
		createPopup();
	}

	/**
	 * All four menu items share one TypeMappingAction, which tells them apart by comparing the
	 * action command with these labels, ignoring case.
	 */
	private void createPopup() {
		ArrayList<String> labels = new ArrayList<String>();
		labels.add("Grade");
		labels.add("Type");
		labels.add("Finish");
		labels.add("None");
		ActionListener mtype = new TypeMappingAction();
		ArrayList<ActionListener> actions = new ArrayList<ActionListener>();
		actions.add(mtype);
		actions.add(mtype);
		actions.add(mtype);
		actions.add(mtype);
		((FinishMapWindow) window).setTypeMappingPopup(GUIUtility
				.createPopupMenu(labels, actions));
	}

	/**
	 * The options tree gets both a mouse listener, for the right-click popup, and a selection
	 * listener; the type list also gets the mouse listener, and mouseReleased treats both sources
	 * alike.
	 */
	private void registerListeners() {

		FinishMapWindow win = (FinishMapWindow) window;
		win.getMapButton().addActionListener(this);
		win.getRemoveButton().addActionListener(this);
		win.getHighlightButton().addActionListener(this);
		win.getWriteButton().addActionListener(this);
		win.getWriteSQLqueriesButton().addActionListener(this);
		win.getUv3().addListSelectionListener(this);
		win.getOptionsTree().addMouseListener(this);
		win.getTypeList().addListSelectionListener(this);
		win.getTypeList().addMouseListener(this);
		win.getAseList().addListSelectionListener(this);
		win.getOptionsTree().addTreeSelectionListener(this);
	}

	public void setupOnTabSelection() {

	}

	/**
	 * Each Registry value is checked in turn, and the first one missing shows its own error and
	 * stops the setup. Only when all are present is the table cleared, refilled with the whole
	 * finish map, and the ASE folder resolved.
	 */
	public void dataSetup() {

		MySqlUtility mysql = new MySqlUtility();

		if (Registry.getUv3TreeNode() != null) {
			uv3TreeNode = Registry.getUv3TreeNode();

			if (Registry.getUv3Asset() != null) {
				uv3Asset = Registry.getUv3Asset();
				if (Registry.getAssetType() != null) {
					assetType = Registry.getAssetType();

					if (Registry.getTypeAsset() != null) {
						typeAsset = Registry.getTypeAsset();

						if (Registry.getCurrentFinishMapCatalog() != null) {
							currentCatalogName = Registry
									.getCurrentFinishMapCatalog();

							((FinishMapWindow) window).getMapsModel()
									.clearTable();
							mysql
									.queryFinishMap(mysql.selectFinishMap(),
											((FinishMapWindow) window)
													.getMapsModel());

							// The first four characters of the catalog name are dropped before the
							// folder lookup, so a name shorter than four characters throws
							// StringIndexOutOfBoundsException.
							if (DirectoryStructure
									.getCatalogsClientCatalogASEFolder(currentCatalogName
											.substring(4)) != null) {
								file = new File(
										DirectoryStructure
												.getCatalogsClientCatalogASEFolder(currentCatalogName
														.substring(4)));
								// Runs only after file is set, and fills the UV3 list.
								init();
							} else {
								WizardUtility
										.showErrorMessage("ASE folder error",
												"No valid ASE folder found : Please check 1-Settings");
							}

						} else {
							WizardUtility
									.showErrorMessage(
											"Catalog Name Error",
											"No valid Catalog Name found : Please import a valid catalog");
						}

					} else {
						WizardUtility
								.showErrorMessage("Valid Option Error",
										"No valid options found : Please import a valid catalog");
					}

				} else {
					WizardUtility
							.showErrorMessage("Valid Asset Error",
									"No valid Assets found : Please import a valid catalog");
				}

			} else {
				WizardUtility.showErrorMessage("Valid UV3s Error",
						"No valid UV3s found : Please import a valid catalog");
			}

		} else {
			WizardUtility
					.showErrorMessage("Valid Options Error",
							"No valid options found : Please import a valid catalog");
		}

	}

	public boolean errorTest() {
		return false;
	}

	public boolean runStep() {
		return false;
	}

	public String statusText() {
		return null;
	}

	public void updateInformation() {

	}

	public void actionPerformed(ActionEvent e) {

		FinishMapWindow win = (FinishMapWindow) window;

		if (e.getSource() == win.getMapButton()) {

			String uvString = "";
			if (win.getUv3().getSelectedValue() != null)
				uvString = (String) win.getUv3().getSelectedValue();

			String option = "";
			if (win.getOptionsTree().getSelectionPath() != null)
				option = win.getOptionsTree().getSelectionPath()
						.getLastPathComponent().toString();

			// A link needs both a selected UV3 and a selected tree node. It is kept only in
			// mappedUV3Type and shown as an extra table row; it reaches the database only when the
			// write button sends the table.
			if (!uvString.equals("") && !option.equals("")) {
				mappedUV3Type = WizardUtility.addToHashMapStrArrList(
						mappedUV3Type, uvString, option);
				displayMap(uvString, option, true);
			}

		} else if (e.getSource() == win.getRemoveButton()) {

			// Columns 0 to 3 of the selected row identify the database row to delete. removeAll
			// then drops every copy of that option under the UV3 in memory, and displayMap()
			// redraws only the links from this session, so rows loaded from the database leave the
			// view.
			if (win.getMapsTable().getSelectedRow() != -1) {
				MySqlUtility mysql = new MySqlUtility();
				int row = win.getMapsTable().getSelectedRow();
				String query = (String) win.getMapsTable().getValueAt(row, 0);
				String query2 = (String) win.getMapsTable().getValueAt(row, 1);
				String sup = (String) win.getMapsTable().getValueAt(row, 2);
				String typ = (String) win.getMapsTable().getValueAt(row, 3);
				mysql.addToBatch(mysql.removeFinishMap(query, query2, sup, typ));
				mysql.commitBatch();
				mysql.closeConnections();
				if (mappedUV3Type != null && mappedUV3Type.get(query) != null)
					mappedUV3Type.get(query).removeAll(
							Collections.singleton(query2));
				displayMap();
			}

		} else if (e.getSource() == win.getHighlightButton()) {

			if (highlight) {
				highlight = false;
				win.getHighlightButton().setText("Show UV3");
			} else {
				highlight = true;
				win.getHighlightButton().setText("Hide UV3");
			}

		} else if (e.getSource() == win.getWriteButton()) {

			writeMaps();

		} else if (e.getSource() == win.getWriteSQLqueriesButton()) {
			writeSQLQueries();
		}

	}

	/**
	 * A UV3 selection refreshes the types, the tree and the table, then clears the ASE selection.
	 * A type selection fills the ASE list, and an ASE selection resolves file2.
	 */
	public void valueChanged(ListSelectionEvent e) {

		FinishMapWindow win = (FinishMapWindow) window;
		if (e.getSource() == win.getUv3()) {

			String uvString = (String) win.getUv3().getSelectedValue();
			if (uvString != null) {
				displayAssocTypes(uvString);
				displayMap(uvString);
			}

			win.getAseList().setSelectedIndex(-1);
		} else if (e.getSource() == win.getTypeList()) {
			String assetString = "";
			if (win.getTypeList().getSelectedValue() != null)
				assetString = (String) win.getTypeList().getSelectedValue();

			if (!assetString.equals(""))
				displayASE(assetString);
		} else if (e.getSource() == win.getAseList()) {
			if (win.getAseList().getSelectedIndex() != -1) {
				String typeString = (String) win.getAseList()
						.getSelectedValue();
				file2 = getFile(file, typeString);
			}
		}

	}

	private void render() {

	}

	/**
	 * Compares names exactly, one level deep. listFiles gives null when curFile is not a readable
	 * directory, and this method then returns null.
	 */
	private File getFile(File curFile, String folder) {

		File files[] = curFile.listFiles();

		if (files != null) {
			for (File f : files) {
				if (f.getName().equals(folder))
					return f;
			}
		}
		return null;
	}

	private void init() {

		if (uv3Asset != null) {
			displayUV3();
		}

	}

	/**
	 * Finds shapes whose names contain "_UV3" and strips everything up to the last "_UV3_", so
	 * "chair_UV3_seat" becomes "seat". Each shape gets a fresh Appearance, and is then tinted
	 * orange if it matches the selected UV3 and gray if not; with no UV3 selected, none is tinted.
	 */
	private void highlightUV3(Group g) {

		Shape3D s;
		for (Object o : Utility3D.findShapesBySubstring(g, "_UV3",
				new Vector<Shape3D>())) {
			s = (Shape3D) o;
			String shapeString = s.getName().replaceAll(".*_UV3_", "");
			s.setAppearance(new Appearance());

			FinishMapWindow win = (FinishMapWindow) window;
			if (win.getUv3().getSelectedValue() != null) {

				if (shapeString.equals(win.getUv3().getSelectedValue()
						.toString()))
					Utility3D.traverseSetColor(s, new Colorf(255, 155, 0));
				else
					Utility3D.traverseSetColor(s, new Colorf(90, 90, 90));
			}
		}
	}

	/**
	 * The list follows HashMap iteration order, so it is not sorted. updateList runs even when the
	 * model is null.
	 */
	private void displayUV3() {

		FinishMapWindow win = (FinishMapWindow) window;
		DefaultListModel model = win.getUv3Model();

		if (model != null) {
			model.clear();

			for (Map.Entry<String, ArrayList<String>> entry : uv3Asset.entrySet()) {
				model.addElement(entry.getKey());
			}

		}

		win.updateList();
	}

	/**
	 * Walks the assets of the UV3 to build the options tree and the type list together. Each type
	 * is added to the list once, and later assets with the same type are appended to its entry.
	 * For example, a1 with [T1, T2] and a2 with [T1] give the list T1, T2 and the map T1 to [a1,
	 * a2], T2 to [a1]. An unknown UV3 leaves a tree with only its root.
	 */
	private void displayAssocTypes(String uvString) {

		ArrayList<String> asets = null;
		ArrayList<String> assoc = null;
		ArrayList<String> types = new ArrayList<String>();
		currentASEList = new ArrayList<String>();
		currentTypeAsset = new HashMap<String, ArrayList<String>>();

		FinishMapWindow win = (FinishMapWindow) window;

		DefaultListModel model = win.getTypeModel();
		model.clear();

		if (uv3Asset.containsKey(uvString))
			asets = uv3Asset.get(uvString);

		DefaultMutableTreeNode root = new DefaultMutableTreeNode(
				"Possible Options");
		ArrayList<DefaultMutableTreeNode> accountedFor = new ArrayList<DefaultMutableTreeNode>();
		if (asets != null) {
			for (String s : asets) {

				assoc = assetType.get(s);

				if (uv3TreeNode.containsKey(s)) {
					for (DefaultMutableTreeNode mutab : uv3TreeNode.get(s)) {
						if (!TreeUtility.contains(accountedFor, mutab)) {
							// DefaultMutableTreeNode.add takes the node out of its old parent, so
							// the nodes shared from Registry are moved under this new root.
							root.add(mutab);
							accountedFor.add(mutab);
						}
					}
				}

				if (root != null && assoc != null) {
					for (String st : assoc) {
						ArrayList<String> set = new ArrayList<String>();
						if (!currentTypeAsset.containsKey(st)) {
							set.add(s);
							currentTypeAsset.put(st, set);
							types.add(st);
							model.addElement(st);
						} else {
							ArrayList<String> localSet = currentTypeAsset
									.get(st);
							localSet.add(s);
						}

						// An asset is listed once however many types it has.
						if (!currentASEList.contains(s))
							currentASEList.add(s);
					}
				}
			}
		}

		win.getOptionsModel().setRoot(root);
		win.updateTree();

	}

	/**
	 * Takes either a type from the type list or a first-level tree node name; a key missing from
	 * currentTypeAsset leaves the list empty.
	 */
	private void displayASE(String typeString) {

		FinishMapWindow win = (FinishMapWindow) window;
		DefaultListModel model = win.getAseListModel();
		ArrayList<String> aseSet = null;

		model.clear();

		if (typeString != null)
			aseSet = currentTypeAsset.get(typeString);

		if (aseSet != null) {
			for (String s : aseSet)
				model.addElement(s);
		}

		win.updateAse();
	}

	/**
	 * Fills columns 2 to 5 with the defaults "0", "1", "" and "-1", the same as a new row in the
	 * three-argument displayMap. Rows are grouped by UV3 in HashMap order.
	 */
	private void displayMap() {

		FinishMapWindow win = (FinishMapWindow) window;
		BasicTableModel model = win.getMapsModel();

		model.clearTable();

		if (mappedUV3Type != null)
		for (Map.Entry<String, ArrayList<String>> mp : mappedUV3Type.entrySet()) {
			ArrayList<String> opts = mp.getValue();

			int num = 0;
			for (String s : opts) {
				ArrayList<Object> row = new ArrayList<Object>();
				row.add(mp.getKey());
				row.add(s);
				row.add("0");
				row.add("1");
				row.add("");
				row.add("-1");
				model.addRow(row);
			}
		}

		win.updateMapped();
	}

	/**
	 * Shows the database rows for this UV3 and option only. When addRow is true it adds one
	 * unsaved row for the new link.
	 */
	private void displayMap(String uvString, String option, boolean addRow) {

		FinishMapWindow win = (FinishMapWindow) window;
		BasicTableModel model = win.getMapsModel();

		model.clearTable();

		MySqlUtility mysql = new MySqlUtility();
		mysql.queryFinishMap(
				mysql.selectLimitedFinishMap(uvString, option), model);
		mysql.closeConnections();

		if (addRow) {
			ArrayList<Object> row = new ArrayList<Object>();
			row.add(uvString);
			row.add(option);
			row.add("0");
			row.add("1");
			row.add("");
			row.add("-1");
			model.addRow(row);
		}
		win.updateMapped();
	}

	/**
	 * Shows the database rows for this UV3 only, and closes the connection after the query.
	 */
	private void displayMap(String uvString) {

		FinishMapWindow win = (FinishMapWindow) window;
		BasicTableModel model = win.getMapsModel();

		model.clearTable();

		MySqlUtility mysql = new MySqlUtility();
		mysql.queryFinishMap(
				mysql.selectLimitedFinishMap(uvString), model);
		mysql.closeConnections();

		win.updateMapped();
	}

	public HashMap<String, Catalog> getCatalogList() {
		return catalogList;
	}

	public void setCatalogList(HashMap<String, Catalog> catalogList) {
		this.catalogList = catalogList;
	}

	/**
	 * Sends every table row, loaded or unsaved, as one batch using all six columns through
	 * toString. A null cell would throw before the commit. A file named FinishMap.sql is then
	 * written to the scratch SQL folder.
	 */
	private void writeMaps() {

		String dir = DirectoryStructure.getScratchSQLFolder();
		String string = "";

		MySqlUtility mysql = new MySqlUtility();

		BasicTableModel model = ((FinishMapWindow) window).getMapsModel();
		for (int i = 0; i < model.getRowCount(); i++) {
			mysql
					.addToBatch(mysql.formatFinishMap(
							model.getValueAt(i, 0).toString(), model.getValueAt(
									i, 1).toString(), model.getValueAt(i, 2)
									.toString(), model.getValueAt(i, 3)
									.toString(), model.getValueAt(i, 4)
									.toString(), model.getValueAt(i, 5)
									.toString()));
		}
		mysql.commitBatch();
		mysql.closeConnections();
		WizardUtility.writeFile(dir + File.separator, "FinishMap.sql", string);

	}

	public void runAutomaticStep() {

	}

	/**
	 * Turns a popup choice into a CatalogOptionObject.Type. It updates the material type of the
	 * current catalog held by Solution, then records the type mapping in the database with the
	 * catalog name and the client's catalog creation date.
	 */
	class TypeMappingAction extends AbstractAction {

		private static final long serialVersionUID = 1L;

		public void actionPerformed(ActionEvent e) {
			CatalogOptionObject.Type type = null;
			if (e.getActionCommand().equalsIgnoreCase("finish"))
				type = CatalogOptionObject.Type.finish;
			else if (e.getActionCommand().equalsIgnoreCase("type"))
				type = CatalogOptionObject.Type.type;
			else if (e.getActionCommand().equalsIgnoreCase("grade"))
				type = CatalogOptionObject.Type.grade;
			else if (e.getActionCommand().equalsIgnoreCase("none"))
				type = CatalogOptionObject.Type.unknown;

			// The option is the last node of the tree selection, as in mouseReleased.
			String optionName = "";
			if (((FinishMapWindow) window).getOptionsTree().getSelectionPath() != null) {
				optionName = ((FinishMapWindow) window).getOptionsTree()
						.getSelectionPath().getLastPathComponent().toString();
			}

			String catalogName = Registry.getCurrentFinishMapCatalog();
			// The catalog is changed only when there is a type, an option and a catalog name that
			// is not empty.
			if (type != null && !optionName.equals("") && catalogName != null
					&& !catalogName.equals("")) {
				Catalog current = Solution.getCatalogs().get(catalogName);
				Catalog.setMaterialType(current, type, 1, optionName, ".*");
			}

			if (!optionName.equals("")) {
				MySqlUtility mysql = new MySqlUtility();
				mysql.addToBatch(mysql.formatTypeMap(optionName, type.name(),
						Registry.getCurrentFinishMapCatalog(), Registry
								.getClient().getCatalogCreateDate()));
				mysql.commitBatch();
				mysql.closeConnections();
			}
		}
	}

	/**
	 * Index 1 of the path is the node just under the "Possible Options" root. Selecting [Possible
	 * Options, Finish A, sub] therefore uses "Finish A", and selecting the root alone, a path of
	 * length 1, does nothing. That name serves as a type key for the ASE list and as the option
	 * for the limited table query.
	 */
	public void valueChanged(TreeSelectionEvent e) {
		FinishMapWindow win = (FinishMapWindow) window;
		if (e.getSource() == win.getOptionsTree()) {

			String firstLevel = null;
			if (win.getOptionsTree().getSelectionPath() != null) {
				if (win.getOptionsTree().getSelectionPath().getPath().length > 1)
					firstLevel = win.getOptionsTree().getSelectionPath()
							.getPath()[1].toString();
			}

			if (firstLevel != null) {
				displayASE(firstLevel);
			}

			String uvString = (String) win.getUv3().getSelectedValue();
			if (firstLevel != null && !firstLevel.equals("") && uvString != null
					&& !uvString.equals("")) {
				displayMap(uvString, firstLevel, false);
			}
		}
	}

	public void loadDataToSession(String loadedFilePath) {
	}

	public void saveDataFromSession(BufferedWriter bf, int tabLevel) {
	}

	public String getCurrentCatalogName() {
		return currentCatalogName;
	}

	public void setCurrentCatalogName(String currentCatalogName) {
		this.currentCatalogName = currentCatalogName;
	}

	public void mouseClicked(MouseEvent me) {
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void mousePressed(MouseEvent e) {
	}

	/**
	 * Acts only on the right button and only when a tree node is selected. The popup shows at the
	 * click point in the component that fired, the tree or the type list.
	 */
	public void mouseReleased(MouseEvent e) {
		if (e.getButton() == MouseEvent.BUTTON3) {

			String optionName = "";
			if (((FinishMapWindow) window).getOptionsTree().getSelectionPath() != null) {
				optionName = ((FinishMapWindow) window).getOptionsTree()
						.getSelectionPath().getLastPathComponent().toString();
			}

			if (!optionName.equals("")) {
				((FinishMapWindow) window).getTypeMappingPopup().show(
						e.getComponent(), e.getX(), e.getY());

			}
		}

	}

	/**
	 * Builds six query sections in a fixed order, separated by blank lines. The first five target
	 * "catalog_staging", and the catalog, base point, snap point and type association sections are
	 * filtered by client abbreviation. The finish map section targets the client database name.
	 * The text is printed and written to the data folder as "<abbreviation> SQL Queries".
	 */
	public void writeSQLQueries() {
		String output = "";
		MySqlUtility mysql = new MySqlUtility();
		System.out.println("Catalog--------");
		output += mysql.catalogQueries(mysql.selectMfgCatalog(Registry
				.getClient().getAbbreviation()), "catalog_staging");
		output += "\n";
		System.out.println("BasePoint--------");
		output += mysql.basePointMapQueries(mysql.selectMfgBasePoint(Registry
				.getClient().getAbbreviation()), "catalog_staging");
		output += "\n";
		System.out.println("SnapPoint--------");
		output += mysql.snapPointMapQueries(mysql.selectMfgSnapPoint(Registry
				.getClient().getAbbreviation()), "catalog_staging");
		output += "\n";
		System.out.println("ResourceMap--------");
		output += mysql.resourceMapQueries(mysql.selectResourceMapping(),
				"catalog_staging");
		output += "\n";
		System.out.println("TypeAssociation--------");
		output += mysql.typeAssociationQueries(mysql
				.selectMfgTypeAssoc(Registry.getClient().getAbbreviation()),
				"catalog_staging");
		output += "\n";
		System.out.println("FinishMap--------");
		output += mysql.finishMapQueries(mysql.selectFinishMap(), mysql
				.getClientDBName());
		mysql.closeConnections();
		System.out.println(output);
		WizardUtility.writeFile(DirectoryStructure.getDataFolder(), Registry
				.getClient().getAbbreviation()
				+ " SQL Queries", output);
	}
}
