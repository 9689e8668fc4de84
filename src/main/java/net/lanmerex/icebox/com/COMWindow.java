/*
 * A Swing window that gathers the fields of a new material option and saves it either to a
 * database or to the in-memory world model. The mode set in the constructor decides the path:
 * STAND_ALONE uses a DefaultDatabaseInteractor to query and insert, while IN_ICE reads and writes
 * the option and type maps held by Solution. The usual sequence is Find (fill the entity and
 * branch combo boxes), an optional Generate (fill indicator, order, OG, ON and OD from the chosen
 * type), then Create. Create copies the form into fields, builds the SQL, then runs it or builds
 * the option in memory, and copies the texture file. The three SQL vectors are filled together and
 * later read by the same index, so they must stay in step.
 */
package net.lanmerex.icebox.com;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icelib.filehandling.DatabaseInteractor;
import net.lanmerex.icelib.filehandling.DefaultDatabaseInteractor;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Priority;
import net.lanmerex.icelib.main.RequiredChildTypeContainer;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.AttributeKey;
import net.lanmerex.icelib.ui.dataEditor.database.QueryLogger;
import net.lanmerex.icelib.ui.dataEditor.searchview.ConcreteOptionSearchView;
import net.lanmerex.icelib.ui.dataEditor.searchview.SearchView;
import net.lanmerex.icelib.ui.dataEditor.utility.TypeTreeCollector;
import net.lanmerex.utilities.IceFileUtilities;
import net.lanmerex.utilities.IceOptionPane;
import net.lanmerex.utilities.NoDuplicateVector;
import net.lanmerex.utilities.Pair;
import net.dalmedex.common.ui.IceFileChooser;
import net.dalmedex.icebox.ui.GUILoaderUtilities;
import net.dalmedex.icebox.utilities.Path;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * The window callbacks close the database and exit the JVM only in STAND_ALONE mode; in IN_ICE
 * they leave the host application running.
 */
public class COMWindow extends JFrame implements WindowListener {
	private static Logger logger = Logger.getLogger(COMWindow.class);
	/**
	 * Fixed for the life of the window and checked by most methods to pick the database branch or
	 * the in-memory branch; a null mode matches neither branch.
	 */
	private InteractionMode mode;

	/**
	 * Created only in STAND_ALONE, so it stays null in IN_ICE and every use sits behind a mode
	 * check.
	 */
	private DefaultDatabaseInteractor ddi;
	/**
	 * Taken again from ddi before each query instead of being kept open across calls, and set to
	 * null on disconnect.
	 */
	private Statement statement = null;
	private DataUtilities dataUtilities;
	private JTabbedPane pnlTabs = null;
	/**
	 * Used as size, preferred size and minimum size, so the frame cannot be shrunk below 600 by
	 * 800 pixels.
	 */
	private int width = 600;
	private int height = 800;
	IceComMain icm = null;

	private JPanel tabStandard = null;

	// LABELS
	private JLabel lblMaterialSKU = null;
	private JLabel lblEntity = null;
	private JLabel lblMaterialBranch = null;
	private JLabel lblMaterialName = null;

	private JLabel lblMaterialDescription = null;
	private JLabel lblTexturePath = null;
	private JLabel lblManufacturer = null;
	private JLabel lblOutputTexturePath = null;
	private JLabel lblTextureImage = null;

	// BUTTONS
	private JButton btnFind = null;
	private JButton btnBrowseTexture = null;
	private JButton btnBrowseOutputPath = null;
	private JButton btnCreate = null;
	private JPanel pnlSample = null;

	// TEXTFIELDS
	private JComboBox cboEntityOption = null; // COMBO BOX
	private JComboBox cboMaterialBranch = null; // COMBO BOX
	private JTextField txtMaterialName = null;
	private JTextField txtMaterialDescription = null;
	private JTextField txtMaterialSKU = null;
	private JTextField txtTexturePath = null;
	private JTextField txtManufacturer = null;
	private JTextField txtOutputTexturePath = null;

	// Advanced
	private JPanel tabAdvanced = null;
	private JButton btnGenerate = null;

	// advance fields
	private JTextField txtTintR = null;
	private JTextField txtTintG = null;
	private JTextField txtTintB = null;
	private JTextField txtTransparency = null;
	private JTextField txtUVRotation = null;
	private JTextField txtUScale = null;
	private JTextField txtVScale = null;
	private JTextField txtOG = null;
	private JTextField txtOD = null;
	private JTextField txtON = null;
	private JTextField txtPOOrder = null;

	// advance labels
	private JLabel lblTintR = null;
	private JLabel lblTintG = null;
	private JLabel lblTintB = null;
	private JLabel lblTransparency = null;
	private JLabel lblUVRotation = null;
	private JLabel lblUScale = null;
	private JLabel lblVScale = null;
	private JLabel lblOG = null;
	private JLabel lblPOOrder = null;
	private JLabel lblOD = null;
	private JLabel lblON = null;
	private JLabel lblIndicator = null;
	private JLabel lblIndicatorValue = null;
	private JComboBox cboIndicator = null;
	private JTextField txtIndicatorValue = null;

	/**
	 * Base directory from the Path argument; in STAND_ALONE it prefixes the .sql file name and the
	 * texture copy target.
	 */
	private String path = null;
	private String manufacturer = null;
	private String manufacturerCode = null;
	private String databaseName = null;
	private String username = null;
	private String password = null;
	/**
	 * Finished SQL text, one entry per statement, used for display and for the saved file.
	 */
	private Vector<String> sqlCommands = new Vector<String>();
	/**
	 * Statement templates with ? placeholders; entry i matches entry i of sqlCommands and
	 * sqlParameters.
	 */
	private Vector<String> sqlTemplates = new Vector<String>();
	/**
	 * Parameter values for the template at the same index, already converted to non-null strings.
	 */
	private Vector<String[]> sqlParameters = new Vector<String[]>();

	/**
	 * Values copied from the form by setRequiredVariables when Create is pressed; compileQueries
	 * and createOption read these, not the live fields, so later edits do not change them.
	 */
	private String parentMatGroup = null;
	private String matName = null;
	private String matType = null;
	private String indicator = null;
	private String matId = null;
	private String matDesc = null;
	private String iconPath = null;
	private String smallIcon = null;
	private String largeIcon = null;
	private String textureFile = null;
	private String texturePath = null;
	private String tintR = null;
	private String tintG = null;
	private String tintB = null;
	private String transparency = null;
	private String uvRotation = null;
	private String uScale = null;
	private String vScale = null;
	private String base_sku = null;
	private String price = null;
	private String og = null;
	private String on = null;
	private String od = null;
	private String poOrder = null;
	private String pathForIcon = null;

	// for the actual file
	private String fileSmallIcon = null;
	private String fileLargeIcon = null;
	private String fileTexture = null;
	private String pathTexture = null;
	private String filePath;
	/**
	 * Built as PRODUCT_PARTS plus the manufacturer plus "/Finishes/", and stored as both the
	 * Finish_Texture_Path and the Option_Icon_Path value.
	 */
	private String finishesPath; // for ICE database

	public static enum InteractionMode {STAND_ALONE, IN_ICE};
	
	/**
	 * Order matters: initGUIVariables must create the components before initGUI lays them out and
	 * attachListeners wires them. The window is shown inside initGUI. No connection is opened
	 * here; connect() must be called after the database name and credentials are set.
	 */
	public COMWindow(InteractionMode mode) {
		super();
		this.mode = mode;
		initGUIVariables();
		initGUI();
		attachListeners();
		if (mode == InteractionMode.STAND_ALONE) {
			ddi = new DefaultDatabaseInteractor();
			dataUtilities = new DataUtilities(ddi);
		}
	}

	/**
	 * createAllConnections takes a list, so the single database name is wrapped in a Vector; the
	 * call does nothing in IN_ICE.
	 */
	public void connect() {
		if (mode != InteractionMode.STAND_ALONE) return;
		
		Vector dbs = new Vector();
		dbs.addElement(databaseName);

		ddi.createAllConnections(dbs, username, password);
	}

	/**
	 * pack() runs after the preferred size is set so it keeps 600x800, and setVisible makes the
	 * frame appear while the constructor is still running.
	 */
	private void initGUI() {
		// MAIN FRAME
		getContentPane().add(pnlTabs);

		// Store tab panels in main frame
		pnlTabs.addTab("Standard", tabStandard);
		pnlTabs.addTab("Advanced", tabAdvanced);

		// Initialize tab panels
		initStandardTab(tabStandard);
		initAdvancedTab(tabAdvanced);

		setSize(width, height);
		setPreferredSize(new Dimension(width, height));
		setMinimumSize(new Dimension(width, height));
		pack();
		setVisible(true); // default is false
	}

	private void initStandardTab(JPanel pnl) {
		GridBagLayout g = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();

		pnl.setLayout(g);
		pnl.setBorder(BorderFactory.createEtchedBorder());

		// Odd grid indices hold components and even ones are 5-pixel spacers: labels go in column
		// 1, inputs in column 3 and buttons in column 5. Column 3 takes three quarters of the
		// extra width.
		double[] wColumns = { 0, 0.25, 0, 0.75, 0, 0, 0 };
		// Only the 80-pixel image row (index 17) has weight, so it takes all extra height when the
		// window grows.
		double[] wRows = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
				1, 0, 0 };
		int[] columns = { 5, 100, 5, 200, 5, 80, 5 };
		int[] rows = { 5, 20, 5, 20, 5, 20, 5, 20, 5, 20, 5, 20, 5, 20, 5, 20,
				5, 80, 5, 20, 5 };

		g.columnWeights = wColumns;
		g.columnWidths = columns;
		g.rowWeights = wRows;
		g.rowHeights = rows;

		// Add components
		c.fill = GridBagConstraints.BOTH;

		// 1.1 Entity Label
		c.gridx = 1;
		c.gridy = 1;
		c.gridwidth = 1;
		pnl.add(lblEntity, c);
		
		// 1.2 Entity Combo Box
		c.gridx = 3;
		c.gridy = 1;
		c.gridwidth = 1;
		pnl.add(cboEntityOption, c);
		
		// 1.3 Find Button
		c.gridx = 5;
		c.gridy = 1;
		c.gridwidth = 1;
		pnl.add(btnFind, c);

		// 2.1 Material Group Label
		c.gridx = 1;
		c.gridy = 3;
		c.gridwidth = 1;
		pnl.add(lblMaterialBranch, c);
		
		//2.2 Material Group Combo Box
		c.gridx = 3;
		c.gridy = 3;
		c.gridwidth = 1;
		pnl.add(cboMaterialBranch, c);
		
		// 3.1 Material Name Label
		c.gridx = 1;
		c.gridy = 5;
		c.gridwidth = 1;
		pnl.add(lblMaterialName, c);

		// 3.2 Material Texgt box
		c.gridx = 3;
		c.gridy = 5;
		c.gridwidth = 1;
		pnl.add(txtMaterialName, c);

		// 4.1 Material Description Label
		c.gridx = 1;
		c.gridy = 7;
		c.gridwidth = 1;
		pnl.add(lblMaterialDescription, c);

		// 4.2 Material Texgt box
		c.gridx = 3;
		c.gridy = 7;
		c.gridwidth = 1;
		pnl.add(txtMaterialDescription, c);

		// 5.1 Material SKU Label
		c.gridx = 1;
		c.gridy = 9;
		c.gridwidth = 1;
		pnl.add(lblMaterialSKU, c);

		// 5.2 Material Texgt box
		c.gridx = 3;
		c.gridy = 9;
		c.gridwidth = 1;
		pnl.add(txtMaterialSKU, c);

		// 6.1 Texture Path Label
		c.gridx = 1;
		c.gridy = 11;
		c.gridwidth = 1;
		pnl.add(lblTexturePath, c);

		// 6.3 Button
		c.gridx = 5;
		c.gridy = 11;
		c.gridwidth = 1;
		pnl.add(btnBrowseTexture, c);
		
		// 7.1 Manufacturer Label
		c.gridx = 1;
		c.gridy = 13;
		c.gridwidth = 1;
		pnl.add(lblManufacturer, c);

		// 7.2 Manufacturer box
		c.gridx = 3;
		c.gridy = 13;
		c.gridwidth = 1;
		pnl.add(txtManufacturer, c);

		// 8.1 Output Texture Path Label
		c.gridx = 1;
		c.gridy = 15;
		c.gridwidth = 1;
		pnl.add(lblOutputTexturePath, c);

		// 8.2 box
		c.gridx = 3;
		c.gridy = 15;
		c.gridwidth = 1;
		pnl.add(txtOutputTexturePath, c);
		
		//8.3 Output Texture Button
		c.gridx = 5;
		c.gridy = 15;
		c.gridwidth = 1;
		pnl.add(btnBrowseOutputPath, c);

		// 9.1 Texture Image
		c.gridx = 1;
		// gridwidth 5 spans columns 1 to 5, so the preview runs under the labels, inputs and
		// buttons.
		c.gridy = 17;
		c.gridwidth = 5;
		lblTextureImage.setBorder(BorderFactory.createEtchedBorder());
		pnl.add(lblTextureImage, c);

		// 10.1 Create Button
		c.gridx = 5;
		// Placed in column 5 so the Create button lines up under the Browse buttons.
		c.gridy = 19;
		c.gridwidth = 1;
		pnl.add(btnCreate, c);

	}

	
	private void initAdvancedTab(JPanel pnl) {
		GridBagLayout g = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();

		pnl.setLayout(g);
		pnl.setBorder(BorderFactory.createEtchedBorder());

		// Two equally weighted columns: labels in column 1, fields in column 3, with 5-pixel
		// spacers between them. Rows follow the same odd-index pattern as the standard tab.
		double[] wColumns = { 0, 0.5, 0, 0.5, 0 };
		double[] wRows = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
				0, 0, 0, 0, 0, 0, 0, 0 };
		int[] columns = { 5, 200, 5, 200 };
		int[] rows = { 5, 20, 5, 20, 5, 20, 5, 20, 5, 20, 5, 20, 5, 20, 5, 20,
				5,  20, 5, 20, 5, 20, 5, 20, 5, 20, 5, 20, 5, 20, 
				5, 20, 5, 20, 5, 20, 5, 20, 5, 20, 5, 20, 5, 20, 5, 20, 5, 20, 5, 20, 5, 20, 5};

		g.columnWeights = wColumns;
		g.columnWidths = columns;
		g.rowWeights = wRows;
		g.rowHeights = rows;

		// Add components
		c.fill = GridBagConstraints.BOTH;

		// 1.1 indicator Label
		c.gridx = 1;
		c.gridy = 1;
		c.gridwidth = 1;
		pnl.add(lblIndicator, c);

		// 1.3 indicator Combo Box
		c.gridx = 3;
		c.gridy = 1;
		c.gridwidth = 1;
		pnl.add(cboIndicator, c);

		// 2.1 Indicator Value Label
		c.gridx = 1;
		c.gridy = 3;
		c.gridwidth = 1;
		pnl.add(lblIndicatorValue, c);

		// 2.2 Indicator Value TextBox
		c.gridx = 3;
		c.gridy = 3;
		c.gridwidth = 1;
		pnl.add(txtIndicatorValue, c);

		// 3.1 OG Label
		c.gridx = 1;
		c.gridy = 5;
		c.gridwidth = 1;
		pnl.add(lblOG, c);

		// 3.2 OG TextBox
		c.gridx = 3;
		c.gridy = 5;
		c.gridwidth = 1;
		pnl.add(txtOG, c);

		// 4.1 ON Label
		c.gridx = 1;
		c.gridy = 7;
		c.gridwidth = 1;
		pnl.add(lblON, c);

		// 4.2 ON TextBox
		c.gridx = 3;
		c.gridy = 7;
		c.gridwidth = 1;
		pnl.add(txtON, c);

		// 5.1 OD Label
		c.gridx = 1;
		c.gridy = 9;
		c.gridwidth = 1;
		pnl.add(lblOD, c);

		// 5.2 OD TextBox
		c.gridx = 3;
		c.gridy = 9;
		c.gridwidth = 1;
		pnl.add(txtOD, c);

		// 6.1 POOrder Label
		c.gridx = 1;
		c.gridy = 11;
		c.gridwidth = 1;
		pnl.add(lblPOOrder, c);

		// 6.2 POOrder TextBox
		c.gridx = 3;
		c.gridy = 11;
		c.gridwidth = 1;
		pnl.add(txtPOOrder, c);

		// 7.1 Tint R Label
		c.gridx = 1;
		c.gridy = 13;
		c.gridwidth = 1;
		pnl.add(lblTintR, c);

		// 7.2 Tint R TextBox
		c.gridx = 3;
		c.gridy = 13;
		c.gridwidth = 1;
		pnl.add(txtTintR, c);

		// 8.1 Tint G Label
		c.gridx = 1;
		c.gridy = 15;
		c.gridwidth = 1;
		pnl.add(lblTintG, c);

		// 8.2 Tint G TextBox
		c.gridx = 3;
		c.gridy = 15;
		c.gridwidth = 1;
		pnl.add(txtTintG, c);

		// 9.1 Tint B Label
		c.gridx = 1;
		c.gridy = 17;
		c.gridwidth = 1;
		pnl.add(lblTintB, c);

		// 9.2 Tint B TextBox
		c.gridx = 3;
		c.gridy = 17;
		c.gridwidth = 1;
		pnl.add(txtTintB, c);

		// 10.1 Transparency Label
		c.gridx = 1;
		c.gridy = 19;
		c.gridwidth = 1;
		pnl.add(lblTransparency, c);

		// 10.2 Transparency TextBox
		c.gridx = 3;
		c.gridy = 19;
		c.gridwidth = 1;
		pnl.add(txtTransparency, c);

		// 11.1 UVRotation Label
		c.gridx = 1;
		c.gridy = 21;
		c.gridwidth = 1;
		pnl.add(lblUVRotation, c);

		// 11.2 UVRotation TextBox
		c.gridx = 3;
		c.gridy = 21;
		c.gridwidth = 1;
		pnl.add(txtUVRotation, c);

		// 12.1 UScale Label
		c.gridx = 1;
		c.gridy = 23;
		c.gridwidth = 1;
		pnl.add(lblUScale, c);

		// 12.2 UScale TextBox
		c.gridx = 3;
		c.gridy = 23;
		c.gridwidth = 1;
		pnl.add(txtUScale, c);

		// 13.1 VScale Label
		c.gridx = 1;
		c.gridy = 25;
		c.gridwidth = 1;
		pnl.add(lblVScale, c);

		// 13.2 VScale TextBox
		c.gridx = 3;
		c.gridy = 25;
		c.gridwidth = 1;
		pnl.add(txtVScale, c);

		// 14.1 Generate Button
		c.gridx = 3;
		// Placed in the field column on row 27, below the last field.
		c.gridy = 27;
		c.gridwidth = 1;
		pnl.add(btnGenerate, c);
		

	}

	/**
	 * Must run before initGUI because the layout adds these objects. The advanced fields start at
	 * neutral values: tint 1, transparency 0, rotation 0 and scales 1.
	 */
	private void initGUIVariables() {
		// Initialize COM Variables
		setTitle("Customer Own Material (COM) Utility");
		pnlTabs = new JTabbedPane();
		tabStandard = new JPanel();
		tabAdvanced = new JPanel();

		lblMaterialSKU = new JLabel("Material SKU");
		lblEntity = new JLabel("Entity Option");
		lblMaterialBranch = new JLabel("Material Branch");
		lblMaterialName = new JLabel("Material Name");
		lblMaterialDescription = new JLabel("Material Description");
		lblTexturePath = new JLabel("Texture File");
		lblManufacturer = new JLabel("Manufacturer");
		lblOutputTexturePath = new JLabel("Output path");

		lblTextureImage = new JLabel();

		lblTintR = new JLabel("Tint R");
		lblTintG = new JLabel("Tint G");
		lblTintB = new JLabel("Time B");
		lblTransparency = new JLabel("Transparency");
		lblUVRotation = new JLabel("UV Rotation");
		lblUScale = new JLabel("U Scale");
		lblVScale = new JLabel("V Scale");
		lblOG = new JLabel("OG");
		lblPOOrder = new JLabel("Possible Options Order");
		lblOD = new JLabel("OD");
		lblON = new JLabel("ON");
		lblIndicator = new JLabel("Indicator");
		lblIndicatorValue = new JLabel("Indicator Value");

		btnFind = new JButton("Find...");
		btnBrowseTexture = new JButton("Browse");
		btnBrowseOutputPath = new JButton("Browse");
		btnCreate = new JButton("Create Material");
		btnGenerate = new JButton("Generate Material");

		txtMaterialName = new JTextField("");
		txtMaterialDescription = new JTextField("");
		txtMaterialSKU = new JTextField("");
		txtTexturePath = new JTextField("");
		txtManufacturer = new JTextField("");
		txtOutputTexturePath = new JTextField("");

		// Advanced fields
		txtTintR = new JTextField("1");
		txtTintG = new JTextField("1");
		txtTintB = new JTextField("1");
		txtTransparency = new JTextField("0");
		txtUVRotation = new JTextField("0");
		txtUScale = new JTextField("1");
		txtVScale = new JTextField("1");
		txtOG = new JTextField("");
		txtOD = new JTextField("");
		txtON = new JTextField("");
		txtPOOrder = new JTextField("");
		txtIndicatorValue = new JTextField("");

		cboEntityOption = new JComboBox();
		cboMaterialBranch = new JComboBox();
		cboIndicator = new JComboBox();

		// STAND_ALONE ends the JVM when the window closes; IN_ICE only hides it, so the host
		// application keeps running.
		if (mode == InteractionMode.STAND_ALONE) {
			setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		} else if (mode == InteractionMode.IN_ICE) {
			setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
		}
	}

	/**
	 * Clears the entity combo box first, so a cancelled search leaves it empty. STAND_ALONE asks
	 * for text and finds every option whose id contains it. IN_ICE opens a search view and adds at
	 * most the one option picked. Each hit becomes a ComboBoxItem with the option id as key and
	 * the description as text. A SQLException is printed, and the box keeps whatever rows were
	 * added before the failure.
	 */
	protected void lookupOption() {
		try {
			clearItemOptionComboBox();
			
			Vector data = new Vector();
			if (mode == InteractionMode.STAND_ALONE) {
				String name = IceOptionPane.showInputDialog("Enter the option name (or part thereof):", "TN41324SM");
				// A cancelled dialog returns null and an empty entry matches nothing useful, so
				// both stop here with the box already cleared.
				if (name == null || name.length() == 0) {
					return;
				} else {
					statement = ddi.getStatement(databaseName);
					// quotes are doubled so the search text stays inside the SQL literal
					ResultSet rs = statement.executeQuery("SELECT option_id, description FROM options WHERE option_id LIKE '%"+name.replace("'", "''")+"%'");
					
					while (rs.next()) {
						data.add(new Pair(DatabaseInteractor.decode(rs, "option_id"), DatabaseInteractor.decode(rs, "description")));
					}
					rs.close();
				}
			} else if (mode == InteractionMode.IN_ICE) {
				ConcreteOptionSearchView view = new ConcreteOptionSearchView();
				SearchView.showView(view, "Select Option", "*", this);
				OptionObject option = view.getOptionPicked();
				if (option != null) {
					data.add(new Pair(option.getId(), option.getDescription()));
				}
			}
			
			// Both Pair members are cast to String, which holds for the ids and descriptions added
			// above.
			for (Object obj : data) {
				Pair pair = (Pair) obj;
				addItemOption(new ComboBoxItem((String) pair.first, (String) pair.second));
			}
		} catch (SQLException sqle) {
			sqle.printStackTrace();
		}
	}
	
	/**
	 * Does nothing when no entity option is listed. STAND_ALONE passes the selected key and the
	 * branch combo box to dataUtilities. IN_ICE walks the type tree under the selected option and
	 * lists the types that hold its leaf options.
	 */
	protected void lookupMaterialBranch() {
		if (cboEntityOption.getItemCount() == 0) return;
		
		if (mode == InteractionMode.STAND_ALONE) {
			dataUtilities.getMaterialGroups(getSelectedItemOptionKey(), getMaterialTypeComboBox());
		} else {
			OptionObject selectedOption = Solution.getWorldOptions().get(getSelectedItemOptionKey());
			if (selectedOption == null) return;
			// NoDuplicateVector keeps each type once, even when several leaf options belong to it.
			Vector typesList = new NoDuplicateVector<TypeObject>();
			TypeTreeCollector collector = new TypeTreeCollector(selectedOption);
			collector.startCollector();
			for (OptionObject option : collector.getOptions()) {
				// Skips ids that contain '~' or contain "undecided" in any case, so
				// "Undecided_Finish" is left out.
				if (option.getId().indexOf('~') != -1 || option.getId().toString().toLowerCase().indexOf("undecided") != -1) continue;
				// Only options with no child type keys, the leaves of the tree, add a type.
				if (option.getTypeKeyList().size() == 0) {
					for (TypeObject type : collector.getTypes()) {
						if (type.containsPossibleOption(option)) {
							typesList.add(type);
							// Stops at the first matching type, so each leaf adds at most one
							// type, chosen by the collector's order.
							break;
						}
					}
				}
			}
			// Emptied only here, just before the new types are added, so a lookup that returns
			// early keeps the old list.
			getMaterialTypeComboBox().removeAllItems();
			for (Object obj : typesList) {
				TypeObject type = (TypeObject) obj;
				getMaterialTypeComboBox().addItem(new ComboBoxItem(type.getId().toString(), type.getDescription()));
			}
		}
	}

	// Set listeners for this class!
	private void attachListeners() {
		// lookupOption must run first, because lookupMaterialBranch reads the entity selection it
		// has just filled.
		btnFind.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				lookupOption();
				lookupMaterialBranch();
			}
		});

		btnBrowseTexture.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				browseForSampleFile();
			}
		});

		btnBrowseOutputPath.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				browseForOutputPath();
			}
		});

		// A type must be selected. If Generate was never pressed (indicator box empty), its fields
		// are filled now, so an indicator key exists. setRequiredVariables must come before
		// compileQueries, because the queries read the copied fields. The SQL is built and printed
		// in both modes, but only STAND_ALONE runs it.
		btnCreate.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				if (getSelectedMaterialTypeKey() == null) {
					IceOptionPane.showMessageDialog(COMWindow.this, "No type selected");
					return;
				}
				// Recomputed here because generateMaterialFields, which also sets it, may be
				// skipped.
				finishesPath = Path.PRODUCT_PARTS + getManufacturer() + "/Finishes/";
				if (cboIndicator.getItemCount() == 0) {
					generateMaterialFields();
				}
				setRequiredVariables();
				compileQueries();
				printSQL();
				if (mode == InteractionMode.STAND_ALONE) {
					// The file name is path followed by the current time in milliseconds, with no
					// separator added: path "out/" and time 12345 give "out/12345.sql", so path
					// needs a trailing separator.
					saveToFile(new File(path + "" + System.currentTimeMillis()
							+ ".sql"), false, new Vector());
					// The viewer shows the statement text first, then one SUCCESS or EXCEPTION
					// line per statement from running them.
					SQLViewer viewer = new SQLViewer();
					viewer.appendText(sqlCommands);
					viewer.appendText(processQueries(sqlCommands));
				} else if (mode == InteractionMode.IN_ICE) {
					createOption();
				}
				// Runs in both modes, after the option has been saved.
				copyFileToResources(path);
			}
		});
		
		btnGenerate.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				generateMaterialFields();
			}
		});
		
	}

	/**
	 * Order matters: lookupIndicator fills the indicator list and copies the description into the
	 * indicator value and OD, then the next order, OG and ON are filled. Each step shows its own
	 * dialog when input is missing, so one click can raise several dialogs.
	 */
	private void generateMaterialFields() {
		finishesPath = Path.PRODUCT_PARTS + getManufacturer() + "/Finishes/";
		lookupIndicator();
		setNextOptionOrder();
		fillOutOG();
		fillOutON();
	}

	/**
	 * Copies the OG attribute of the selected type's first possible option into the OG field and
	 * leaves the field unchanged when none is found. The guard tests the entity selection, but the
	 * query uses the type selection.
	 */
	protected void fillOutOG() {
		if (getSelectedItemOptionKey() != null) {
			String og = null;
			if (mode == InteractionMode.STAND_ALONE) {
				try {
					statement = ddi.getStatement(databaseName);
					
					ResultSet rs = statement.executeQuery("SELECT option_id FROM possible_options WHERE type_id = '" + getSelectedMaterialTypeKey() + "'");
					
					// Only the first row is used; with no ORDER BY, which option that is depends
					// on the database.
					if (rs.next()) {
						String option = DatabaseInteractor.decode(rs, "option_id");
						rs = statement.executeQuery("SELECT value FROM attributes WHERE option_id = '" + option + "' AND attribute_id = 'OG'");
						if (rs.next()) {
							og = DatabaseInteractor.decode(rs, "value");
						}
					}
					rs.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			} else if (mode == InteractionMode.IN_ICE) {
				TypeObject type = Solution.getWorldTypes().get(getSelectedMaterialTypeKey());
				if (type == null) return;
				if (type.getPossibleOptionVector().size() == 0) return;
				// Uses element 0 of the possible option list, the in-memory match for the first
				// row above.
				og = type.getPossibleOptionVector().elementAt(0).getAttributeValueAsString("OG");
			}
			if (og != null) setOG(og);
		} else {
			IceOptionPane.showMessageDialog(this, "No type selected");
		}
	}
	
	/**
	 * Builds ON as name, hyphen, SKU: name "Oak" with SKU "123" gives "Oak-123". Both fields must
	 * be non-empty.
	 */
	protected void fillOutON() {
		if (getSKU().length() > 0 && getName().length() > 0) {
			setON(getName() + "-" + getSKU());
		} else {
			IceOptionPane.showMessageDialog(this, "Either SKU or Name fields are not filled out.");
		}
	}
	
	/**
	 * Lists the attribute ids in the selected type's priorities as indicator choices. When the
	 * IN_ICE type or its priority list is missing, the early return also skips copying the
	 * description below. After a SQLException the description is still copied.
	 */
	protected void lookupIndicator() {
		try {
			Vector attributes = new Vector();
			
			if (mode == InteractionMode.STAND_ALONE) {
				statement = ddi.getStatement(databaseName);
				ResultSet rs = statement
						.executeQuery("SELECT attribute_id FROM priorities WHERE type_id = '"
								+ getSelectedMaterialTypeKey() + "'");
	
				while (rs.next()) {
					attributes.add(DatabaseInteractor.decode(rs, "attribute_id"));
				}
				rs.close();
			} else if (mode == InteractionMode.IN_ICE) {
				TypeObject type = Solution.getWorldTypes().get(getSelectedMaterialTypeKey());
				if (type == null) return;
				if (type.getPriorityList() == null) return;
				for (Priority p : type.getPriorityList()) {
					attributes.add(p.getAttributeID());
				}
			}

			// Add to indicator
			clearIndicatorComboBox();
			for (Object obj : attributes) {
				String s = (String) obj;
				addItemToIndicatorComboBox(new ComboBoxItem(s));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		setIndicatorText(getDescriptionText());
		setODText(getDescriptionText());
	}

	/**
	 * Sets the order to the type's highest option_order plus one, written as float text. In
	 * STAND_ALONE a type with no rows gives SQL NULL, getFloat returns 0, and the order becomes
	 * "1.0". In IN_ICE a type with no possible options leaves the field unchanged.
	 */
	protected void setNextOptionOrder() {
		if (getSelectedItemOptionKey() != null) {
			if (mode == InteractionMode.STAND_ALONE) {
				try {
					statement = ddi.getStatement(databaseName);
					ResultSet rs = statement
							.executeQuery("SELECT MAX(option_order) AS maxNum FROM possible_options WHERE type_id = '"
									+ getSelectedMaterialTypeKey() + "'");
					
					if (rs.next()) {
						// Float arithmetic joined to an empty string gives text such as "5.0" when
						// the maximum is 4.
						setPOOrder(rs.getFloat("maxNum")+1+"");
					}
					
					System.out.println("SELECT MAX(option_order) AS maxNum FROM possible_options WHERE type_id = '"
							+ getSelectedMaterialTypeKey() + "', " + (rs.getFloat("maxNum")+1));
	
					rs.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			} else if (mode == InteractionMode.IN_ICE) {
				TypeObject type = Solution.getWorldTypes().get(getSelectedMaterialTypeKey());
				if (type != null) {
					if (type.getPossibleOptionVector().size() > 0) {  
						setPOOrder((type.getHighestPossibleOptionValue() + 1.0F) + "");
					}
				}
			}
		} else {
			IceOptionPane.showMessageDialog(this, "No type selected");
		}
	}

	/**
	 * Copies the form into fields for compileQueries, createOption and copyFileToResources. matId
	 * is the same as the name. Directory values are cut to start at "resources" when that word
	 * appears: "C:/app/resources/tex/" becomes "resources/tex/".
	 */
	private void setRequiredVariables() {
		parentMatGroup = getSelectedMaterialTypeKey();
		matName = getName();
		matId = matName;
		// Needs a selected indicator, which Create ensures by running generateMaterialFields when
		// the list is empty.
		indicator = getSelectedIndicatorKey();
		matDesc = getDescriptionText();
		String temp = getTexturePath();
		textureFile = IceFileUtilities.parseFileNameFromPath(temp);
		texturePath = IceFileUtilities.parsePathNoFileNameFromPath(temp);
		if (texturePath.indexOf("resources") > -1) {
			texturePath = texturePath.substring(texturePath.indexOf("resources"),
					texturePath.length());
		}
		// Read from the same texture text field as temp, so icon and texture share one directory.
		iconPath = getIconPath();
		iconPath = IceFileUtilities.parsePathNoFileNameFromPath(iconPath);
		if (iconPath.indexOf("resources") > -1) {
			iconPath = iconPath.substring(iconPath.indexOf("resources"),
					iconPath.length());
		}
		// Both icon names are the texture file name, so the icon attributes point at the texture
		// image.
		smallIcon = IceFileUtilities.parseFileNameFromPath(temp);
		largeIcon = IceFileUtilities.parseFileNameFromPath(temp);

		tintR = getTintR();
		tintG = getTintG();
		tintB = getTintB();
		transparency = getTransparency();
		uvRotation = getUVRotation();
		uScale = getUScale();
		vScale = getVScale();

		poOrder = getPOOrder();
		base_sku = getSKU();
		og = getOG();
		// Read directly from the text field; there is no getter for ON.
		on = txtON.getText();
		od = getOD();

		// Also the texture text field, but the file name is not removed, so pathTexture keeps the
		// file name after the "resources" cut.
		pathForIcon = getFinishPath();
		if (pathForIcon.indexOf("resources") > -1) {
			pathForIcon = pathForIcon.substring(pathForIcon.indexOf("resources"),
					pathForIcon.length());
		}
		fileSmallIcon = smallIcon;
		fileLargeIcon = largeIcon;
		fileTexture = textureFile;
		pathTexture = pathForIcon;
	}

	// USED FOR ICE DATABASE
	protected void createOption() {
		//if the id already exists
		OptionObject prevMaterial = Solution.getWorldOptions().get(matName);
		if (prevMaterial != null) {
			return;
		}
		
		TypeObject prevTypeObject = Solution.getWorldTypes().get(parentMatGroup);
		if (prevTypeObject == null) {
			return;
		}
		
		OptionObject worldOption = new OptionObject(matName, matDesc, new Vector<RequiredChildTypeContainer>(), new HashMap<AttributeKey, Attribute>(), new HashMap<String, Attribute>());
		Solution.getWorldOptions().put(worldOption.getId(), worldOption);
		// String.valueOf turns the id and description into text, and toLiteral doubles any quotes
		// so the logged statement stays valid.
		String options_sql = "insert into options values ("+toLiteral(String.valueOf(worldOption.getId()))+","+toLiteral(String.valueOf(worldOption.getDescription()))+");";
		QueryLogger.getInstance().log(options_sql);
		prevTypeObject.addPossibleOptionFromEditor(worldOption);

		// Associate all the attributes to the option
		worldOption.addAttributeFromEditor(indicator,
				"null_option", matDesc, this);
		worldOption.addAttributeFromEditor("Finish_Texture_File",
				"null_option", textureFile, this);
		worldOption.addAttributeFromEditor("Finish_Texture_Path",
				"null_option", finishesPath, this);
		worldOption.addAttributeFromEditor("Material_ID",
				"null_option", matId, this);
		worldOption.addAttributeFromEditor("Option_Icon_Path",
				"null_option", finishesPath, this);
		worldOption.addAttributeFromEditor("Option_Large_Icon_File",
				"null_option", largeIcon, this);
		worldOption.addAttributeFromEditor("Option_Small_Icon_File",
				"null_option", smallIcon, this);
		worldOption.addAttributeFromEditor("Tint_Color_B",
				"null_option", tintB, this);
		worldOption.addAttributeFromEditor("Tint_Color_G",
				"null_option", tintG, this);
		worldOption.addAttributeFromEditor("Tint_Color_R",
				"null_option", tintR, this);
		worldOption.addAttributeFromEditor("Transparency",
				"null_option", transparency, this);
		worldOption.addAttributeFromEditor("UV_Rotation",
				"null_option", uvRotation, this);
		worldOption.addAttributeFromEditor("U_Scale",
				"null_option", uScale, this);
		worldOption.addAttributeFromEditor("V_Scale",
				"null_option", vScale, this);
		worldOption.addAttributeFromEditor("OG",
				"null_option", og, this);
		worldOption.addAttributeFromEditor("ON",
				"null_option", on, this);
		worldOption.addAttributeFromEditor("OD",
				"null_option", od, this);
		worldOption.addAttributeFromEditor("Base_SKU",
				"null_option", base_sku, this);
	}

	// used to copy the file to ProductParts folder in the resources
	private boolean copyFileToResources(String _path) {
		File dir = new File(pathTexture);

		if (!dir.exists()) {
			dir.mkdirs();
		}

		String stTargetFile = getPath() + Path.PRODUCT_PARTS
				+ getManufacturer() + "/Finishes/"
				+ fileTexture;

		stTargetFile = IceFileUtilities.normalizePath(stTargetFile);

		System.out.println("Copying texture file " + pathTexture + " to "
				+ stTargetFile);

		return IceFileUtilities.copyFile(new File(pathTexture), new File(
				stTargetFile));
	}

	public void windowActivated(WindowEvent arg0) {
	}

	/**
	 * closeDBConnection does nothing in IN_ICE, so only STAND_ALONE disconnects and exits.
	 */
	public void windowClosed(WindowEvent arg0) {
		closeDBConnection();

		if (mode == InteractionMode.STAND_ALONE) {
			System.exit(0);
		}
	}

	/**
	 * Exits during closing in STAND_ALONE, before a closed event can arrive.
	 */
	public void windowClosing(WindowEvent arg0) {
		if (mode == InteractionMode.STAND_ALONE) {
			System.exit(0);
		}
	}

	public void windowDeactivated(WindowEvent arg0) {
	}

	public void windowDeiconified(WindowEvent arg0) {
	}

	public void windowIconified(WindowEvent arg0) {
	}

	public void windowOpened(WindowEvent arg0) {
	}

	// ==========================================
	// Getters, Setters, and Miscellaneous
	// ==========================================
	
	public void clearIndicatorComboBox() {
		cboIndicator.removeAllItems();
	}
	
	public void addItemToIndicatorComboBox(ComboBoxItem item) {
		cboIndicator.addItem(item);
	}
	// ===================
	public void addItemOption(ComboBoxItem item) {
		cboEntityOption.addItem(item);
	}

	public void clearItemOptionComboBox() {
		cboEntityOption.removeAllItems();
	}

	public void addMaterialTypeOption(ComboBoxItem item) {
		cboMaterialBranch.addItem(item);
	}

	public void clearMaterialTypeComboBox() {
		cboMaterialBranch.removeAllItems();
	}

	/**
	 * Returns null when nothing is selected; callers treat null as "no type selected".
	 */
	public String getSelectedItemOptionKey() {
		ComboBoxItem item = (ComboBoxItem) cboEntityOption.getSelectedItem();
		return item == null ? null : item.getKey();
	}

	public String getSelectedMaterialTypeKey() {
		ComboBoxItem item = (ComboBoxItem) cboMaterialBranch.getSelectedItem();
		return item == null ? null : item.getKey();
	}
	
	public JComboBox getMaterialTypeComboBox() {
		return this.cboMaterialBranch;
	}
	
	public void setIndicatorText(String indicator) {
		txtIndicatorValue.setText(indicator);
	}
	
	public String getDescriptionText() {
		return txtMaterialDescription.getText();
	}

	public void setODText(String od) {
		txtOD.setText(od);
	}

	public String getName() {
		return txtMaterialName.getText();
	}

	/**
	 * No null check: the indicator box must have a selected item, or the cast result is
	 * dereferenced as null.
	 */
	public String getSelectedIndicatorKey() {
		return ((ComboBoxItem) cboIndicator.getSelectedItem()).getKey();
	}

	
	public String getTexturePath() {
		return txtTexturePath.getText();
	}

	/**
	 * Reads the texture text field, as getTexturePath and getFinishPath also do.
	 */
	public String getIconPath() {
		return txtTexturePath.getText();
	}

	// ==============
	// Advanced Fields

	public String getTintR() {
		return txtTintR.getText();
	}
	
	public String getTintG() {
		return txtTintG.getText();
	}
	
	public String getTintB() {
		return txtTintB.getText();
	}
	
	public String getTransparency() {
		return txtTransparency.getText();
	}
	
	public String getUVRotation() {
		return txtUVRotation.getText();
	}
	
	public String getUScale() {
		return txtUScale.getText();
	}
	
	public String getVScale() {
		return txtVScale.getText();
	}
	
	public String getSKU() {
		return txtMaterialSKU.getText();
	}
	
	public String getOG() {
		return txtOG.getText();
	}

	public String getOD() {
		return txtOD.getText();
	}
	
	public String getFinishPath() {
		return txtTexturePath.getText();
	}
	
	public String getPOOrder() {
		return txtPOOrder.getText();
	}

	public void setPOOrder(String next) {
		txtPOOrder.setText(next);
	}
	
	public void setOG(String sOG) {
		txtOG.setText(sOG);
	}

	public void setON(String sON) {
		txtON.setText(sON);
	}
	
	/**
	 * Writes the texture text field, the same field getTexturePath reads.
	 */
	public void setFinishPath(String s) {
		txtTexturePath.setText(s);
	}
	
	// ==========
	// File choosers
	protected void browseForSampleFile() {
		File fileImage = null;
		IceFileChooser jfc = new IceFileChooser();
		File tempFile = jfc.getCurrentDirectory();
		jfc.setCurrentDirectory(new File(""));

		if (jfc.showOpenDialog(this) == IceFileChooser.APPROVE_OPTION) {
			fileImage = jfc.getSelectedFile();

			txtTexturePath.setText(
					IceFileUtilities.getPathFromURL(fileImage.getAbsolutePath()));

			tempFile = null;
			Image image = Toolkit.getDefaultToolkit().createImage(
					txtTexturePath.getText());
			ImageIcon imageIcon = new ImageIcon(image.getScaledInstance(320,
					320, Image.SCALE_SMOOTH));

			lblTextureImage.setIcon(imageIcon);
			lblTextureImage.setHorizontalAlignment(SwingConstants.CENTER);
		}
	}

	/**
	 * Only directories can be chosen; the absolute path becomes what getPath returns in IN_ICE.
	 */
	protected void browseForOutputPath() {
		File outDirectory = null;
		IceFileChooser jfc = new IceFileChooser();
		jfc.setFileSelectionMode(IceFileChooser.DIRECTORIES_ONLY);

		if (jfc.showOpenDialog(this) == IceFileChooser.APPROVE_OPTION) {
			outDirectory = jfc.getSelectedFile();

			txtOutputTexturePath.setText(outDirectory.getAbsolutePath());
		}
	}

	/**
	 * STAND_ALONE uses the Manufacturer argument and IN_ICE uses the text field; a null mode gives
	 * "".
	 */
	public String getManufacturer() {
		if (mode == InteractionMode.STAND_ALONE) {
			return this.manufacturer;
		} else if (mode == InteractionMode.IN_ICE) {
			return txtManufacturer.getText();
		}
		return "";
	}

	/**
	 * When the path is already known this fills filePath, while setPath fills the texture field
	 * instead. So argument order matters: Path before Manufacturer sets filePath, and Manufacturer
	 * before Path sets the texture field.
	 */
	public void setManufacturer(String m) {
		this.manufacturer = m;

		// Auto-fill the texture path
		if (path != null) {
			setTextureFilePath(path + Path.PRODUCT_PARTS + manufacturer
					+ "/Finishes/");
		}
	}

	private void setTextureFilePath(String s) {
		filePath = s;
	}

	public String getManufacturerCode() {
		return manufacturerCode;
	}

	public void setManufacturerCode(String m) {
		this.manufacturerCode = m;
	}

	/**
	 * STAND_ALONE uses the Path argument; IN_ICE uses the output directory field filled by
	 * browseForOutputPath.
	 */
	public String getPath() {
		if (mode == InteractionMode.STAND_ALONE) {
			return path;
		} else if (mode == InteractionMode.IN_ICE) {
			return txtOutputTexturePath.getText();
		}
		return "";
	}

	public void setPath(String s) {
		this.path = s;

		// Auto-fill the texture path
		if (manufacturer != null) {
			setFinishPath(path + Path.PRODUCT_PARTS + manufacturer + "/Finishes/");
		}
	}

	public String getDatabaseName() {
		return databaseName;
	}

	public void setDatabaseName(String c) {
		this.databaseName = c;
	}

	protected JFrame getMe() {
		return this;
	}

	private String getUserName() {
		String u = System.getProperties().getProperty("user.home");

		return u.substring(u.lastIndexOf('\\') + 1, u.length());
	}

	/**
	 * Returns "Unknown" instead of failing when the local host cannot be resolved.
	 */
	private String getIP() {
		try {
			InetAddress addr = InetAddress.getLocalHost();
			return addr.getHostAddress();
		} catch (UnknownHostException e) {
			return "Unknown";
		}
	}

	/**
	 * Writes a header of comment lines, then one statement per line, with CRLF line ends. append
	 * false replaces any existing file. An IOException is only logged at debug level.
	 */
	private void saveToFile(File f, boolean append, Vector<String> output) {
		FileWriter out = null;

		try {
			out = new FileWriter(f, append);

			out.write("---- SQL ----\r\n");
			out.write("-- Created on: " + "" + "\r\n");
			out.write("-- By: " + getUserName() + "\r\n");
			out.write("-- From: " + getIP() + "\r\n");
			out.write("-- Database: " + ddi.getDbName() + " ("
					+ ddi.getDbType() + ") on " + ddi.getHost() + "\r\n");
			// After compileQueries this count is 20.
			out.write("-- # of lines: " + (sqlCommands.size()) + "\r\n");
			out.write("\r\n");

			for (int i = 0; i < sqlCommands.size(); i++) {
				out.write(sqlCommands.elementAt(i) + "\r\n");
			}
			out.close();
		} catch (IOException e) {
			logger.debug("IOException at saveToFile[COMWindow] on file: " + f);
		}
	}

	protected void closeDBConnection() {

		// Only STAND_ALONE holds a connection, so IN_ICE returns at once.
		if (mode != InteractionMode.STAND_ALONE) return;
		
		ddi.disconnect();
		statement = null;
		System.out.println("Disconnected from database...");
	}

	/**
	 * Replaces the JFrame dispose: STAND_ALONE exits the JVM, and IN_ICE does nothing because the
	 * JFrame version is never called.
	 */
	public void dispose() {
		if (mode == InteractionMode.STAND_ALONE) {
			System.exit(0);
		}

	}

	/**
	 * Opens the connection for databaseName and takes a statement from it. The type code picks the
	 * message: 0 reads as MySQL with its host, 1 as Derby Embedded, anything else as unknown. A
	 * null connection shows an error dialog and leaves statement unchanged.
	 */
	protected void connectToDB() {
		
		if (mode != InteractionMode.STAND_ALONE) return;
		
		Connection c = ddi.connect(databaseName);

		if (c != null) {
			statement = ddi.getStatement(c);

			String m = "Successfully connected to ";
			String k;

			switch (ddi.getDbType()) {
			case 0:
				k = m + "MySQL on " + ddi.getHost();
				break;
			case 1:
				k = m + "Derby Embedded";
				break;
			default:
				k = m + "unknown";
				break;
			}

			System.out.println("[IceComMain:connectToDB] " + k);
		} else {
			IceOptionPane.showMessageDialog(this,
						"ERROR OCCURED\n\nUnable to connect to database");
				System.out
						.println("[IceComMain:connectToDB] Unable to connect to database");
		}
	}

	// =====================
	// MAIN
	public static void main(String[] args) {
		PropertyConfigurator.configure(IceBoxApp.LOG_CONFIG);
		COMWindow e = new COMWindow(InteractionMode.STAND_ALONE);
		GUILoaderUtilities.setLookAndFeel();
		StringTokenizer st;
		String key, value;

		System.out.println("Args: " + args.length);

		// Each argument is key=value with a key in any case, so "database=db1" calls
		// setDatabaseName("db1"). The value ends at the next '=': "Password=a=b" gives "a". An
		// argument with no value after '=' makes the second nextElement throw and stops startup
		// before connect.
		for (int i = 0; i < args.length; i++) {
			st = new StringTokenizer(args[i], "=");

			key = (String) st.nextElement();
			value = (String) st.nextElement();

			if (key.equalsIgnoreCase("Path")) {
				e.setPath(value);
			} else if (key.equalsIgnoreCase("Manufacturer")) {
				e.setManufacturer(value);
			} else if (key.equalsIgnoreCase("ManufacturerCode")) {
				e.setManufacturerCode(value);
			} else if (key.equalsIgnoreCase("Database")) {
				e.setDatabaseName(value);
			} else if (key.equalsIgnoreCase("Username")) {
				e.setUsername(value);
			} else if (key.equalsIgnoreCase("Password")) {
				e.setPassword(value);
			} else {
				System.out.println("Unknown key: " + key);
			}

			// Printed after every argument, so the log shows the settings growing one argument at
			// a time.
			System.out.println("Path: " + e.getPath());
			System.out.println("Manufacturer: " + e.getManufacturer());
			System.out.println("Manufacturer Code: "
					+ e.getManufacturerCode());
			System.out.println("Database: " + e.getDatabaseName());
		}

		// Runs after all arguments so the database name, username and password are set first.
		e.connect();
	}

	// ==========

	protected void printSQL() {
		System.out.println("--- SQL ---\n" + getSQLCommands());
	}

	/**
	 * Joins the statements with newline characters, one per line, for printing.
	 */
	public String getSQLCommands() {
		String str = "";
		for (int i = 0; i < sqlCommands.size(); i++) {
			str += sqlCommands.elementAt(i) + "\n";
		}
		return str;
	}

	/**
	 * Clears all three vectors together so their indexes stay aligned, then adds 20 statements:
	 * the options row, the possible_options row linking it to the type with its order, and 18
	 * attribute rows. For name "Oak" and tint R "1", one row reads INSERT INTO attributes VALUES
	 * ('Tint_Color_R', 'Oak', 'null_option', '1').
	 */
	private void compileQueries() {
		sqlCommands.clear();
		sqlTemplates.clear();
		sqlParameters.clear();

		addCommand("INSERT INTO options VALUES (?, ?);", matName, matDesc);
		addCommand("INSERT INTO possible_options VALUES (?, ?, ?)", parentMatGroup, matName, poOrder);
		// The attribute id is the chosen indicator key and its value is the description.
		addCommand("INSERT INTO attributes VALUES (?, ?, 'null_option', ?)", indicator, matName, matDesc);
		addCommand("INSERT INTO attributes VALUES ('Finish_Texture_File', ?, 'null_option', ?)", matName, textureFile);
		addCommand("INSERT INTO attributes VALUES ('Finish_Texture_Path', ?, 'null_option', ?)", matName, finishesPath);
		addCommand("INSERT INTO attributes VALUES ('Material_ID', ?, 'null_option', ?)", matName, matId);
		addCommand("INSERT INTO attributes VALUES ('Option_Icon_Path', ?, 'null_option', ?)", matName, finishesPath);
		addCommand("INSERT INTO attributes VALUES ('Option_Large_Icon_File', ?, 'null_option', ?)", matName, largeIcon);
		addCommand("INSERT INTO attributes VALUES ('Option_Small_Icon_File', ?, 'null_option', ?)", matName, smallIcon);
		addCommand("INSERT INTO attributes VALUES ('Tint_Color_B', ?, 'null_option', ?)", matName, tintB);
		addCommand("INSERT INTO attributes VALUES ('Tint_Color_G', ?, 'null_option', ?)", matName, tintG);
		addCommand("INSERT INTO attributes VALUES ('Tint_Color_R', ?, 'null_option', ?)", matName, tintR);
		addCommand("INSERT INTO attributes VALUES ('Transparency', ?, 'null_option', ?)", matName, transparency);
		addCommand("INSERT INTO attributes VALUES ('UV_Rotation', ?, 'null_option', ?)", matName, uvRotation);
		addCommand("INSERT INTO attributes VALUES ('U_Scale', ?, 'null_option', ?)", matName, uScale);
		addCommand("INSERT INTO attributes VALUES ('V_Scale', ?, 'null_option', ?)", matName, vScale);
		addCommand("INSERT INTO attributes VALUES ('OG', ?, 'null_option', ?)", matName, og);
		addCommand("INSERT INTO attributes VALUES ('ON', ?, 'null_option', ?)", matName, on);
		addCommand("INSERT INTO attributes VALUES ('OD', ?, 'null_option', ?)", matName, od);
		addCommand("INSERT INTO attributes VALUES ('Base_SKU', ?, 'null_option', ?)", matName, base_sku);
	}

	/**
	 * Stores the template and its values for execution and builds a readable copy for display and
	 * the file. String.valueOf turns a null value into the text "null", so neither toLiteral nor
	 * setString receives null.
	 */
	private void addCommand(String template, String... values) {
		String[] params = new String[values.length];
		for (int k = 0; k < values.length; k++) {
			params[k] = String.valueOf(values[k]);
		}
		sqlTemplates.addElement(template);
		sqlParameters.addElement(params);

		StringBuilder text = new StringBuilder();
		// Replaces each ? from left to right with the next quoted value; any ? beyond the values
		// is kept as is. "INSERT INTO options VALUES (?, ?);" with "Oak" and "Dark oak" becomes
		// "INSERT INTO options VALUES ('Oak', 'Dark oak');".
		int v = 0;
		for (int i = 0; i < template.length(); i++) {
			char ch = template.charAt(i);
			if (ch == '?' && v < params.length) {
				text.append(toLiteral(params[v++]));
			} else {
				text.append(ch);
			}
		}
		sqlCommands.addElement(text.toString());
	}

	/**
	 * Wraps the value in single quotes and doubles any quote inside it: it's becomes 'it''s'.
	 */
	private static String toLiteral(String value) {
		return "'" + value.replace("'", "''") + "'";
	}

	/**
	 * Runs each stored template with its parameters and returns one result line per statement:
	 * "SUCCESS" or "EXCEPTION:" plus the message. A failing statement does not stop the later
	 * ones. The loop counts the queries argument but reads templates and parameters by index, so
	 * all three must have the same length, as compileQueries ensures. IN_ICE returns an empty
	 * list.
	 */
	private Vector<String> processQueries(Vector<String> queries) {
		Vector results = new Vector();

		if (mode != InteractionMode.STAND_ALONE) return results;
		
		statement = ddi.getStatement(databaseName);

		for (int i = 0; i < queries.size(); i++) {
			try {
				// The statement is used only to reach its connection; each template gets its own
				// PreparedStatement.
				PreparedStatement ps = statement.getConnection().prepareStatement(sqlTemplates.elementAt(i));
				try {
					String[] params = sqlParameters.elementAt(i);
					for (int p = 0; p < params.length; p++) {
						// JDBC parameter positions start at 1, so value p goes to position p + 1.
						ps.setString(p + 1, params[p]);
					}
					ps.execute();
				} finally {
					// Closed in finally so a failed execute does not leave the statement open.
					ps.close();
				}
				results.addElement("SUCCESS");
			} catch (SQLException e) {
				results.addElement("EXCEPTION:" + e.getMessage());
			}
		}

		return results;
	}

	// ===============

	public void setUsername(String u) {
		this.username = u;
	}

	public void setPassword(String p) {
		this.password = p;
	}

}
