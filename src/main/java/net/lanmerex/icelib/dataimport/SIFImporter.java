/*
 * Builds a Swing window that imports a set of SIF catalog files through one SIFWorker and shows
 * the result in three tabs: a drag-and-drop table-of-contents tree, a tree of the imported option
 * structure, and an SQL text pane. Choosing files with Browse clears earlier state with reset(),
 * then run() asks the worker to import and, on success, installs both trees and attaches a
 * right-click listener to the object tree. Right-clicking a selection asks for confirmation and an
 * output filename, then collects SQL from each selected Option into the SQLContainer and writes it
 * to a file. The worker, catInfo, tree and sql fields are the state these steps share, and tree is
 * usable only after a successful run().
 */
package net.lanmerex.icelib.dataimport;

import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.JTree;
import javax.swing.WindowConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.tree.TreePath;

import net.lanmerex.icelib.ui.dataEditor.DnD.DnDTree;
import net.lanmerex.utilities.IceFileUtilities;
import net.lanmerex.utilities.IceOptionPane;
import net.dalmedex.common.ui.IceFileChooser;
import net.dalmedex.icebox.ui.GUILoaderUtilities;

public class SIFImporter extends JFrame {

    /**
     * Replaced by reset() with a fresh instance whose CT and VC items are "TMP"; its item at index
     * 1 is passed to every query generation call.
     */
    private CatalogInfo catInfo = new CatalogInfo();
    /**
     * Reset to an empty vector by reset().
     */
    private Vector priceCodes = new Vector();
    /**
     * Null until run() succeeds and again after reset(); the right-click listener reads this
     * field, not the event source.
     */
    JTree tree = null;
    /**
     * Holds the container last returned by SQLContainer.getInstance(); both SQL paths call reset()
     * on it before adding queries.
     */
    private SQLContainer sql = null;
    /**
     * One worker is reused across imports; it owns rootOption, optionsContainer and the table of
     * contents that run(), the export and saveToXML() read.
     */
    private SIFWorker worker = new SIFWorker();


	private JScrollPane scrollPaneTOC;
	private JButton btnBrowse;
	private JButton btnClear;
	private JTextPane pnlSQLQueries;
	private JScrollPane scrollPaneObjects;
	private JScrollPane jScrollPane1;
	private JPanel pnlCTInfo;
	private JPanel pnlFile;
	private JLabel lblCT2;
	private JTextField txtCT;
	private JLabel lblCD;
	private JLabel lblVC;
	private JLabel lblOTY;
	private JLabel lblLA;
	private JLabel lblCU;
	private JLabel lblUM;
	private JLabel lblUW;
	private JLabel lblUV;
	private JLabel lblFF;
	private JTextField txtFF;
	private JTextField txtUV;
	private JTextField txtUW;
	private JTextField txtUM;
	private JTextField txtCU;
	private JTextField txtLA;
	private JTextField txtOTY;
	private JTextField txtVC;
	private JTextField txtCD;
	private JLabel jLabel1;
	private JButton btnSave;
	private JTextField txtFilename;
	private JTabbedPane tabPane;
	private JPanel jPanel1;
	private JLabel lblNumOfLines;
	
	
	public SIFImporter() {
		super();
		initComponents();
	}

	/**
	 * Creates every widget, lays out the two top panels and the tab pane in one grid, wires the
	 * button listeners, then packs the frame.
	 */
	private void initComponents() {
		//Init components
		pnlCTInfo = new JPanel();
		txtCT = new JTextField();
		lblCT2 = new JLabel();
		txtCD = new JTextField();
		lblCD = new JLabel();
		lblVC = new JLabel();
		txtVC = new JTextField();
		JLabel lblCT = new JLabel();
		lblOTY = new JLabel();
		txtOTY = new JTextField();
		lblLA = new JLabel();
		txtLA = new JTextField();
		lblCU = new JLabel();
		txtCU = new JTextField();
		lblUM = new JLabel();
		txtUM = new JTextField();
		lblUW = new JLabel();
		txtUW = new JTextField();
		lblUV = new JLabel();
		txtUV = new JTextField();
		lblFF = new JLabel();
		txtFF = new JTextField();
		pnlFile = new JPanel();
		jLabel1 = new JLabel();
		txtFilename = new JTextField();
		btnBrowse = new JButton();
		btnSave = new JButton();
		btnClear = new JButton();
		tabPane = new JTabbedPane();
		scrollPaneTOC = new JScrollPane();
		scrollPaneObjects = new JScrollPane();
		jScrollPane1 = new JScrollPane();
		pnlSQLQueries = new JTextPane();
		
		//Init this
		setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		this.setTitle("SIF Catalog Importer");

		//pnlCTInfo
		{
			// Two-column grid: labels sit in column 0 and read-only fields in column 1, in rows 0
			// to 10 in the same order as the indices read by displayCatalogInfo().
			GridBagLayout pnlCTInfoLayout = new GridBagLayout();
			pnlCTInfo.setLayout(pnlCTInfoLayout);
			pnlCTInfo.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
			//txtCT
			{
				// The catalog fields are read-only, so displayCatalogInfo() is their only way to
				// receive text.
				txtCT.setEditable(false);
				GridBagConstraints txtCTConstraints = new GridBagConstraints();
				txtCTConstraints.gridx = 1;
				txtCTConstraints.gridy = 0;
				// ipadx widens the field by 279 pixels beyond its preferred width, and the
				// negative ipady makes it 4 pixels shorter than its preferred height.
				txtCTConstraints.ipadx = 279;
				txtCTConstraints.ipady = -4;
				txtCTConstraints.anchor = GridBagConstraints.NORTHWEST;
				txtCTConstraints.insets = new java.awt.Insets(10, 10, 0, 13);
				// Spans rows 0 and 1, so the next field row starts at gridy 2.
				txtCTConstraints.gridheight = 2;
				pnlCTInfo.add(txtCT, txtCTConstraints);
			}
			//lblCT2
			{
				lblCT2.setText("Catalog Identifier");
				GridBagConstraints lblCT2Constraints = new GridBagConstraints();
				lblCT2Constraints.gridx = 0;
				lblCT2Constraints.gridy = 0;
				lblCT2Constraints.ipadx = 91;
				lblCT2Constraints.ipady = 1;
				lblCT2Constraints.anchor = GridBagConstraints.NORTHWEST;
				lblCT2Constraints.gridheight = 2;
				lblCT2Constraints.insets = new java.awt.Insets(10, 10, 0, 0);
				pnlCTInfo.add(lblCT2, lblCT2Constraints);
			}
			//txtCD
			{
				txtCD.setEditable(false);
				GridBagConstraints txtCDConstraints = new GridBagConstraints();
				txtCDConstraints.gridx = 1;
				txtCDConstraints.gridy = 2;
				txtCDConstraints.ipadx = 279;
				txtCDConstraints.ipady = -4;
				txtCDConstraints.anchor = GridBagConstraints.NORTHWEST;
				txtCDConstraints.insets = new java.awt.Insets(10, 10, 0, 13);
				pnlCTInfo.add(txtCD, txtCDConstraints);
			}
			//lblCD
			{
				lblCD.setText("Catalog Description");
				GridBagConstraints lblCDConstraints = new GridBagConstraints();
				lblCDConstraints.gridx = 0;
				lblCDConstraints.gridy = 2;
				lblCDConstraints.ipadx = 78;
				lblCDConstraints.ipady = 1;
				lblCDConstraints.anchor = GridBagConstraints.NORTHWEST;
				lblCDConstraints.insets = new java.awt.Insets(5, 10, 0, 0);
				pnlCTInfo.add(lblCD, lblCDConstraints);
			}
			//lblVC
			{
				lblVC.setText("Vendor Code");
				GridBagConstraints lblVCConstraints = new GridBagConstraints();
				lblVCConstraints.gridx = 0;
				lblVCConstraints.gridy = 3;
				lblVCConstraints.ipadx = 108;
				lblVCConstraints.ipady = 1;
				lblVCConstraints.anchor = GridBagConstraints.NORTHWEST;
				lblVCConstraints.insets = new java.awt.Insets(5, 10, 0, 0);
				pnlCTInfo.add(lblVC, lblVCConstraints);
			}
			//txtVC
			{
				txtVC.setEditable(false);
				GridBagConstraints txtVCConstraints = new GridBagConstraints();
				txtVCConstraints.gridx = 1;
				txtVCConstraints.gridy = 3;
				txtVCConstraints.ipadx = 279;
				txtVCConstraints.ipady = -4;
				txtVCConstraints.anchor = GridBagConstraints.NORTHWEST;
				txtVCConstraints.insets = new java.awt.Insets(10, 10, 0, 13);
				pnlCTInfo.add(txtVC, txtVCConstraints);
			}
			//lblCT
			{
				lblCT.setText("Catalog Identifier");
				GridBagConstraints lblCTConstraints = new GridBagConstraints();
				lblCTConstraints.gridx = 0;
				lblCTConstraints.gridy = 0;
				lblCTConstraints.ipadx = 91;
				lblCTConstraints.anchor = GridBagConstraints.NORTHWEST;
				lblCTConstraints.insets = new java.awt.Insets(10, 10, 0, 0);
				pnlCTInfo.add(lblCT, lblCTConstraints);
			}
			//lblOTY
			{
				lblOTY.setText("Order Type");
				GridBagConstraints lblOTYConstraints = new GridBagConstraints();
				lblOTYConstraints.gridx = 0;
				lblOTYConstraints.gridy = 4;
				lblOTYConstraints.ipadx = 117;
				lblOTYConstraints.ipady = 1;
				lblOTYConstraints.anchor = GridBagConstraints.NORTHWEST;
				lblOTYConstraints.insets = new java.awt.Insets(5, 10, 0, 0);
				pnlCTInfo.add(lblOTY, lblOTYConstraints);
			}
			//txtOTY
			{
				txtOTY.setEditable(false);
				GridBagConstraints txtOTYConstraints = new GridBagConstraints();
				txtOTYConstraints.gridx = 1;
				txtOTYConstraints.gridy = 4;
				txtOTYConstraints.ipadx = 279;
				txtOTYConstraints.ipady = -4;
				txtOTYConstraints.anchor = GridBagConstraints.NORTHWEST;
				txtOTYConstraints.insets = new java.awt.Insets(10, 10, 0, 13);
				pnlCTInfo.add(txtOTY, txtOTYConstraints);
			}
			//lblLA
			{
				lblLA.setText("Language");
				GridBagConstraints lblLAConstraints = new GridBagConstraints();
				lblLAConstraints.gridx = 0;
				lblLAConstraints.gridy = 5;
				lblLAConstraints.ipadx = 122;
				lblLAConstraints.ipady = 1;
				lblLAConstraints.anchor = GridBagConstraints.NORTHWEST;
				lblLAConstraints.insets = new java.awt.Insets(5, 10, 0, 0);
				pnlCTInfo.add(lblLA, lblLAConstraints);
			}
			//txtLA
			{
				txtLA.setEditable(false);
				GridBagConstraints txtLAConstraints = new GridBagConstraints();
				txtLAConstraints.gridx = 1;
				txtLAConstraints.gridy = 5;
				txtLAConstraints.ipadx = 279;
				txtLAConstraints.ipady = -4;
				txtLAConstraints.anchor = GridBagConstraints.NORTHWEST;
				txtLAConstraints.insets = new java.awt.Insets(10, 10, 0, 13);
				pnlCTInfo.add(txtLA, txtLAConstraints);
			}
			//lblCU
			{
				lblCU.setText("Currency");
				GridBagConstraints lblCUConstraints = new GridBagConstraints();
				lblCUConstraints.gridx = 0;
				lblCUConstraints.gridy = 6;
				lblCUConstraints.ipadx = 128;
				lblCUConstraints.ipady = 1;
				lblCUConstraints.anchor = GridBagConstraints.NORTHWEST;
				lblCUConstraints.insets = new java.awt.Insets(5, 10, 0, 0);
				pnlCTInfo.add(lblCU, lblCUConstraints);
			}
			//txtCU
			{
				txtCU.setEditable(false);
				GridBagConstraints txtCUConstraints = new GridBagConstraints();
				txtCUConstraints.gridx = 1;
				txtCUConstraints.gridy = 6;
				txtCUConstraints.ipadx = 279;
				txtCUConstraints.ipady = -4;
				txtCUConstraints.anchor = GridBagConstraints.NORTHWEST;
				txtCUConstraints.insets = new java.awt.Insets(10, 10, 0, 13);
				pnlCTInfo.add(txtCU, txtCUConstraints);
			}
			//lblUM
			{
				lblUM.setText("Linear Units");
				GridBagConstraints lblUMConstraints = new GridBagConstraints();
				lblUMConstraints.gridx = 0;
				lblUMConstraints.gridy = 7;
				lblUMConstraints.ipadx = 114;
				lblUMConstraints.ipady = 1;
				lblUMConstraints.anchor = GridBagConstraints.NORTHWEST;
				lblUMConstraints.insets = new java.awt.Insets(5, 10, 0, 0);
				pnlCTInfo.add(lblUM, lblUMConstraints);
			}
			//txtUM
			{
				txtUM.setEditable(false);
				GridBagConstraints txtUMConstraints = new GridBagConstraints();
				txtUMConstraints.gridx = 1;
				txtUMConstraints.gridy = 7;
				txtUMConstraints.ipadx = 279;
				txtUMConstraints.ipady = -4;
				txtUMConstraints.anchor = GridBagConstraints.NORTHWEST;
				txtUMConstraints.insets = new java.awt.Insets(10, 10, 0, 13);
				pnlCTInfo.add(txtUM, txtUMConstraints);
			}
			//lblUW
			{
				lblUW.setText("Weight Units");
				GridBagConstraints lblUWConstraints = new GridBagConstraints();
				lblUWConstraints.gridx = 0;
				lblUWConstraints.gridy = 8;
				lblUWConstraints.ipadx = 109;
				lblUWConstraints.ipady = 1;
				lblUWConstraints.anchor = GridBagConstraints.NORTHWEST;
				lblUWConstraints.insets = new java.awt.Insets(5, 10, 0, 0);
				pnlCTInfo.add(lblUW, lblUWConstraints);
			}
			//txtUW
			{
				txtUW.setEditable(false);
				GridBagConstraints txtUWConstraints = new GridBagConstraints();
				txtUWConstraints.gridx = 1;
				txtUWConstraints.gridy = 8;
				txtUWConstraints.ipadx = 279;
				txtUWConstraints.ipady = -4;
				txtUWConstraints.anchor = GridBagConstraints.NORTHWEST;
				txtUWConstraints.insets = new java.awt.Insets(10, 10, 0, 13);
				pnlCTInfo.add(txtUW, txtUWConstraints);
			}
			//lblUV
			{
				lblUV.setText("Volume Units");
				GridBagConstraints lblUVConstraints = new GridBagConstraints();
				lblUVConstraints.gridx = 0;
				lblUVConstraints.gridy = 9;
				lblUVConstraints.ipadx = 108;
				lblUVConstraints.ipady = 1;
				lblUVConstraints.anchor = GridBagConstraints.NORTHWEST;
				lblUVConstraints.insets = new java.awt.Insets(5, 10, 0, 0);
				pnlCTInfo.add(lblUV, lblUVConstraints);
			}
			//txtUV
			{
				txtUV.setEditable(false);
				GridBagConstraints txtUVConstraints = new GridBagConstraints();
				txtUVConstraints.gridx = 1;
				txtUVConstraints.gridy = 9;
				txtUVConstraints.ipadx = 279;
				txtUVConstraints.ipady = -4;
				txtUVConstraints.anchor = GridBagConstraints.NORTHWEST;
				txtUVConstraints.insets = new java.awt.Insets(10, 10, 0, 13);
				pnlCTInfo.add(txtUV, txtUVConstraints);
			}
			//lblFF
			{
				lblFF.setText("Free Form Restricted");
				GridBagConstraints lblFFConstraints = new GridBagConstraints();
				lblFFConstraints.gridx = 0;
				lblFFConstraints.gridy = 10;
				lblFFConstraints.ipadx = 72;
				lblFFConstraints.ipady = 1;
				lblFFConstraints.anchor = GridBagConstraints.NORTHWEST;
				// The extra bottom inset of 10 gives the last row a margin against the panel
				// border.
				lblFFConstraints.insets = new java.awt.Insets(5, 10, 10, 0);
				pnlCTInfo.add(lblFF, lblFFConstraints);
			}
			//txtFF
			{
				txtFF.setEditable(false);
				GridBagConstraints txtFFConstraints = new GridBagConstraints();
				txtFFConstraints.gridx = 1;
				txtFFConstraints.gridy = 10;
				txtFFConstraints.ipadx = 279;
				txtFFConstraints.ipady = -4;
				txtFFConstraints.anchor = GridBagConstraints.NORTHWEST;
				txtFFConstraints.insets = new java.awt.Insets(10, 10, 0, 13);
				pnlCTInfo.add(txtFF, txtFFConstraints);
			}
		}
		//pnlFile 
		{
			// File panel rows: label at 0, filename field at 1 spanning three columns, the button
			// panel at 2 in column 1, and the prompt label at 3.
			GridBagLayout pnlFileLayout = new GridBagLayout();
			pnlFile.setLayout(pnlFileLayout);
			pnlFile.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		//jLabel1
			jLabel1.setText("File to import");
			GridBagConstraints jLabel1Constraints = new GridBagConstraints();
			jLabel1Constraints.gridx = 0;
			jLabel1Constraints.gridy = 0;
			jLabel1Constraints.fill = GridBagConstraints.HORIZONTAL;
			jLabel1Constraints.anchor = GridBagConstraints.WEST;
			jLabel1Constraints.insets = new java.awt.Insets(17, 10, 0, 0);
			pnlFile.add(jLabel1, jLabel1Constraints);
		}
		//txtFilename
		{
			GridBagConstraints txtFilenameConstraints = new GridBagConstraints();
			txtFilenameConstraints.gridx = 0;
			txtFilenameConstraints.gridy = 1;
			txtFilenameConstraints.gridwidth = 3;
			txtFilenameConstraints.fill = GridBagConstraints.HORIZONTAL;
			txtFilenameConstraints.anchor = GridBagConstraints.WEST;
			txtFilenameConstraints.insets = new java.awt.Insets(6, 10, 0, 10);
			txtFilenameConstraints.ipadx = 309;
			pnlFile.add(txtFilename, txtFilenameConstraints);
		}
		//btnBrowse
		{
			btnBrowse.setText("Browse...");
			GridBagConstraints btnBrowseConstraints = new GridBagConstraints();
			btnBrowseConstraints.gridx = 1;
			btnBrowseConstraints.gridy = 2;
			btnBrowseConstraints.anchor = GridBagConstraints.EAST;
			// Insets of 181 on the left and 140 at the bottom push the buttons right and keep
			// empty space below them.
			btnBrowseConstraints.insets = new java.awt.Insets(11, 181, 140, 11);
			// Browse and Save go into a nested JPanel, whose default FlowLayout places them side
			// by side in one grid cell.
			JPanel p = new JPanel();
			p.add(btnBrowse);
			//btnSave
			{
				btnSave.setText("Save");
				p.add(btnSave);
				pnlFile.add(p, btnBrowseConstraints);
			}
		}
		//lblNumOfLines
		{
			// Starts empty; its text changes only through setPrompt().
			lblNumOfLines = new JLabel();
			GridBagConstraints numOfLinesConstraints = new GridBagConstraints();
			numOfLinesConstraints.gridx = 1;
			numOfLinesConstraints.gridy = 3;
			numOfLinesConstraints.gridwidth = 3;
			numOfLinesConstraints.anchor = GridBagConstraints.CENTER;
			numOfLinesConstraints.insets = new Insets(6, 10, 6, 10);
			pnlFile.add(lblNumOfLines, numOfLinesConstraints);
		}
		//tabPane
		{
			tabPane.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
			// The TOC and object scroll panes start empty; run() fills them after a successful
			// import.
			tabPane.addTab("Table Of Contents", scrollPaneTOC);
			//scrollPaneObjects
			{
				tabPane.addTab("Object Structure", scrollPaneObjects);
			}
			//pnlSQLQueries
			{
				jScrollPane1.setViewportView(pnlSQLQueries);
				tabPane.addTab("SQL", jScrollPane1);
			}
		}
		//jPanel1
		{
			jPanel1 = new JPanel();
			GridBagLayout jPanel1Layout = new GridBagLayout();
			jPanel1.setLayout(jPanel1Layout);
			// Row 1 takes all extra height and both columns share extra width equally, so resizing
			// the frame grows mainly the tab pane.
			jPanel1Layout.rowWeights = new double[] {0.0, 1.0};
			jPanel1Layout.rowHeights = new int[] {10, 350};
			jPanel1Layout.columnWeights = new double[] {1.0, 1.0};
			jPanel1Layout.columnWidths = new int[] {200, 200};
			GridBagConstraints c = new GridBagConstraints();
			c.fill = GridBagConstraints.BOTH;
			c.gridx = 1;
			c.gridy = 0;
			jPanel1.add(pnlCTInfo, c);
			c.gridx = 0;
			c.gridy = 0;
			// The file panel goes in the left cell and the catalog panel in the right cell of row
			// 0, and the tab pane spans both columns below.
			jPanel1.add(pnlFile, c);
			c.gridx = 0;
			c.gridy = 1;
			c.gridwidth = 2;
			jPanel1.add(tabPane, c);
		}
		this.setContentPane(jPanel1);
		
		//___ Custom
		btnBrowse.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				File[] files = null;
				IceFileChooser fc = new IceFileChooser();
				fc.getCurrentDirectory();
				fc.setCurrentDirectory(new File("C:/data/catalogs/"));
				// Multi-selection lets all the SIF parts that run() expects be chosen in one
				// dialog.
				fc.setMultiSelectionEnabled(true);
				int status = fc.showOpenDialog(getMe());

				if (status == JFileChooser.APPROVE_OPTION) {
					// Clearing first keeps the worker's earlier option tree and contents out of
					// the new import.
					reset();
					files = fc.getSelectedFiles();
					run(files);
				}
			}
		});
		
		btnSave.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				saveToXML();
			}
		});
		
		btnClear.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				reset();
			}
		});

		// pack() sizes the frame from the preferred sizes, including the large ipadx values set
		// above.
		pack();
	}

	/**
	 * Lets the anonymous listeners pass the frame as a dialog parent, since `this` inside them
	 * refers to the listener.
	 */
	public JFrame getMe() {
		return this;
	}

	/**
	* Main method
	*/
	public static void main(String[] args) {
		// The look and feel is set before any component exists, and the frame is then built and
		// shown on the event dispatch thread.
		GUILoaderUtilities.setLookAndFeel();

		EventQueue.invokeLater(new Runnable() {
			public void run() {
				SIFImporter inst = new SIFImporter();
				inst.setVisible(true);
			}
		});
	}
	
	/**
	 * Puts the importer back to an empty state; the scroll panes keep showing their current views
	 * until the next successful run() replaces them.
	 */
	public void reset() {
		this.catInfo = new CatalogInfo();
		catInfo.setItemValue("CT", "TMP");
		catInfo.setItemValue("VC", "TMP");
		// The worker's root is replaced by a new ROOT item before worker.reset() is called.
		worker.rootOption = new TreeItem("ROOT", null, -1, "ROOT");
		worker.reset();
		this.priceCodes = new Vector();
		this.tree = null;
		pnlSQLQueries.setText("");
		System.gc();	
	}

	public void saveToXML() {
		// Writes the table of contents held by the worker from the last import.
		worker.getTableOfContents().saveToXML();
	}

	public void setPrompt(String prompt) {
		// Shows the text in the label under the Browse and Save buttons.
		lblNumOfLines.setText(prompt);
	}

	/**
	 * Must be called after tree is assigned; run() calls it right after creating each new JTree.
	 */
	public void addMouseListenerToTree() {
		tree.addMouseListener(new MouseListener() {
			public void mouseClicked(MouseEvent e) {
				// Right-click with exactly one node selected shows its details before asking; with
				// several it asks directly; with none it does nothing.
				if (tree.getSelectionCount() == 1 && e.getButton() == MouseEvent.BUTTON3) {
					TreePath path = tree.getSelectionModel().getLeadSelectionPath();
					// The cast relies on each node of the tree built from worker.rootOption being
					// a TreeItem.
					TreeItem ti = (TreeItem) path.getLastPathComponent();
					String ans = "Id: " + ti.getId();
					ans += "\nDescription: " + ti.getDescription();
					ans += "\nPath: " + ti.getFullPath();
					ans += "\nOption Group: " + ti.getOptionGroup();
					ans += "\nItem Type: " + ti.getItemType();
					ans += "\nNote: " + ti.getNoteId();
					ans += "\nIs Recursive:" + ti.isRecursive();
					ans += "\nRequirement:" + ti.getRequirementModifier();
					ans += "\nRoot:" + ti.isRoot;
					ans += "\nTopLevel:" + ti.isTopLevelOption;
					ans += "\nOption keyword:" + ti.getKeyword();
					ans += "\nComment:" + ti.getComment();
					// Attributes are appended in the map's iteration order, which HashMap does not
					// define, and each value must be a String or the cast throws.
					HashMap attribs = ti.getAttributes();
					Iterator it = attribs.keySet().iterator();
					while (it.hasNext()) {
						String key = (String) it.next();
						ans += "\n" + key + ":" + (String) attribs.get(key);
					}
					int choice = IceOptionPane.showConfirmDialog(getMe(), ans + "\n\nDo you want to import this item?");
					// Only Yes goes on to the export. Any other answer writes nothing.
					if (choice == IceOptionPane.YES_OPTION) {
						String filename = IceOptionPane.showInputDialog(null, "SQL output filename: ");
						String type = "FAKE_TYPE";
						String data = "net.lanmerex.icelib.main.TypeableEntity";

						// With one node selected this array holds just that node's path.
						TreePath[] paths = tree.getSelectionModel().getSelectionPaths();
						showGetTypeDialogForMultipleItems(paths, type, data, filename);
					}
				} else if (tree.getSelectionCount() > 1 && e.getButton() == MouseEvent.BUTTON3) {
					int choice = IceOptionPane.showConfirmDialog(getMe(), "Do you want to import these options?");
					if (choice == IceOptionPane.YES_OPTION) {
						String filename = IceOptionPane.showInputDialog(null, "SQL output filename: ");
						String type = "BallType";
						String data = "net.lanmerex.icelib.main.TypeableEntity";

						TreePath[] paths = tree.getSelectionModel().getSelectionPaths();
						showGetTypeDialogForMultipleItems(paths, type, data, filename);
					}
				}
			}
			public void mousePressed(MouseEvent e) {}
			public void mouseReleased(MouseEvent e) {}
			public void mouseEntered(MouseEvent e) {}
			public void mouseExited(MouseEvent e) {}
		});
	}

	protected void showAttributeMappingEditor() {
		// The editor is built with this frame as its owner and no reference is kept, so showing it
		// is left to its constructor.
		AttributeMappingEditor ame = new AttributeMappingEditor(this);
	}

	protected void showGetTypeDialog(Option option) {
		// Like the editor above, the dialog receives this frame and the option, and nothing is
		// stored here.
		TypeSelectionDialog f = new TypeSelectionDialog(this, option);
	}
	
	/**
	 * Resets the shared container, adds the worker's attribute proxies, then for each selected
	 * node that is an Option fetches the worker's stored Option with the same id and asks it for
	 * queries. Non-Option nodes are skipped: with one Option and one plain TreeItem selected,
	 * getQueries runs once. The combined SQL goes to the sql/sif/ folder under the current path,
	 * named by the user's input.
	 */
	protected void showGetTypeDialogForMultipleItems(TreePath[] selectedItems, String type, String data, String filename) {
		sql = SQLContainer.getInstance();
		sql.reset();
		worker.createAttributeProxies(sql);
		for (int i = 0; i < selectedItems.length; i++) {
			TreePath path = selectedItems[i];
			TreeItem ti = (TreeItem) path.getLastPathComponent();
			if (ti instanceof Option) {
				// The Option is taken from optionsContainer by id, not from the tree node, so the
				// stored copy generates the queries.
				Option o = worker.optionsContainer.get(ti.getId());
				// The last argument is catalog item 1, the value displayCatalogInfo() puts in the
				// description field.
				o.getQueries(sql, type, data, "NULL", catInfo.getItemValue(1));
			}
		}
		sql.writeToFile(IceFileUtilities.getCurrentPath() + "sql/sif/" + filename);
	}

	public TreeItem findFirstLevelOption(String id) {
		// Searches under the current root, so it finds only what the last import built.
		return worker.rootOption.findProductById(id);
	}

	/**
	 * Runs eliminateOptionalItems on the whole tree from the root, printing a start and end line
	 * to standard output.
	 */
	public void processTheTree() {
		System.out.println("Started processing the tree...");
		try {
			worker.rootOption.eliminateOptionalItems(null,false,false,null);
		} catch (Error err) {
			err.printStackTrace();
		}
		System.out.println("Done.");
	}

	/**
	 * Each successful import builds a new JTree over worker.rootOption and a new DnDTree over the
	 * TOC root, so the listener is attached to the fresh tree only.
	 */
	public void run(File[] files) {
		if (worker.runImport(files)) {
			TOCItem tocRoot = worker.getTableOfContents().getRoot();
			scrollPaneTOC.setViewportView(new DnDTree(tocRoot));
			tree = new JTree(worker.rootOption);
			scrollPaneObjects.setViewportView(tree);
			addMouseListenerToTree();
		} else {
			// The file count is examined only after runImport() fails: two files give the "THREE
			// parts" message, three files the generic error.
			if (files.length != 3) {
				IceOptionPane.showMessageDialog(this, "You must select THREE parts of the SIF data.");
			} else {
				IceOptionPane.showMessageDialog(this, "Error occurred while trying to import files.");
			}
		}

	}

	private void validateItemTree() {
		// Delegates the check to the root item, covering the whole tree from the last import.
		this.worker.rootOption.validateStructure();
	}

	/**
	 * Item index i goes to the field at grid row i + 1 for i from 1 to 9, and index 0 fills the
	 * identifier field spanning rows 0 and 1.
	 */
	private void displayCatalogInfo(CatalogInfo ci) {
		txtCT.setText(ci.getItemValue(0));
		txtCD.setText(ci.getItemValue(1));
		txtVC.setText(ci.getItemValue(2));
		txtOTY.setText(ci.getItemValue(3));
		txtLA.setText(ci.getItemValue(4));
		txtCU.setText(ci.getItemValue(5));
		txtUM.setText(ci.getItemValue(6));
		txtUW.setText(ci.getItemValue(7));
		txtUV.setText(ci.getItemValue(8));
		txtFF.setText(ci.getItemValue(9));
	}
	

    public Vector extractAttributesFromDescription(String description) {
    	return new Vector();
    	
    }

    /**
     * Uses itemGroup as the type and "None" for the next two arguments, then prints the formatted
     * SQL to standard output. Unlike the selection export, it adds no attribute proxies and writes
     * no file.
     */
    public void composeSQLFromTree(Option option, String itemGroup, Vector vRequiredAttributes, HashMap hmAttribs) {
        sql = SQLContainer.getInstance();
        // Resetting drops any queries left in the shared container by an earlier export.
        sql.reset();
        option.getQueries(sql, itemGroup, "None", "None", catInfo.getItemValue(1));
        System.out.println(sql.getFormattedData());
    }
    
}
