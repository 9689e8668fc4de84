/*
 * Builds a Swing data-entry form for a customer material record, passes every button and menu
 * action to the IceComMain parent, and exposes the form's fields through plain getters and
 * setters. The parent uses those getters and setters to read the user's input and to write back or
 * list the values it looks up. The constructor has to run its steps in order: create the widgets,
 * lay out mainPanel and show the frame, fill the menus, then put the menu bar and mainPanel in the
 * content pane and attach listeners. Closing the window or choosing Close closes the database
 * connection and exits the JVM. Cancel closes the connection and disposes only this frame.
 */
package net.lanmerex.icebox.com;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.lanmerex.utilities.IceFileUtilities;
import net.lanmerex.utilities.IceOptionPane;
import net.dalmedex.common.ui.IceFileChooser;

/**
 * The Swing GUI class for the customer-ordered material program.
 *
 */
public class Window extends JFrame implements WindowListener {
	private JLabel lblItem, lblItemOption, lblMaterialType, lblName, 
		lblSample, lblSampleFile, lblIcon, lblCost, lblSKU, lblOG, lblON, 
		lblOD, lblOrder, lblIndicator, lblDescription,
		lblIndicatorValue, lblFinishesFilePath, lblTintR, lblTintG, lblTintB,
		lblTransparency, lblUVRotation, lblUScale, lblVScale, lblCostCurrency,
		lblMaterialPriceFactor;
	
	private JButton btnFindParent, btnBranch, btnFindIndicator,
		btnBrowseSample, btnBrowseIcon, btnFillOutValues;
	private JButton btnNext, btnCancel;
	private JTextField txtSKU, txtOG, txtOD, txtON, txtOrder;
	/**
	 * cboIndicator, cboItemOption and cboMaterialType hold ComboBoxItem entries whose getKey is
	 * read by the getSelected...Key methods, while cboCurrency holds plain strings.
	 */
	private JComboBox cboIndicator, cboCurrency;
	private JComboBox cboItemOption, cboMaterialType;
	//data entry fields (TextFields)
	private JTextField txtItem, txtName, txtSample, txtIcon, txtCost, txtMaterialPriceFactor, txtTintR, txtTintG,
		txtTintB, txtTransparency, txtUVRotation, txtUScale, txtVScale, 
		txtIndicatorValue, txtFinishPath, txtDescription;
	//objects for displaying subpanels with GridBagLayouts
	private JPanel mainPanel, pnlSample, pnlAdjustments, 
		pnlCost, pnlSIF;
	//label for displaying the sample image
	private JLabel lblSampleImage;
	//menu items
	private JMenuBar mbMenuBar;
	private JMenu mFile, mAction, mHelp;
	private JMenuItem miConnect, miNew, miSaveResults, miClose,
		miCompile, miExecute, miViewSQL, miViewUndoSQL, miAbout;
	
	private Calendar date = new GregorianCalendar();
	private String theDate = null;
	private String currentSeqId = null;
	//the dimensions of the window in pixels (columns and rows)
	int width = 800;
	/**
	 * Both width and height feed setSize, setPreferredSize and setMinimumSize in initGUI, so pack
	 * keeps the frame at 800 by 1000 pixels instead of shrinking it to the form's natural size.
	 */
	int height = 1000;

	//parent class
	IceComMain icm = null;

	/**
	 * Creates/initializes a new instance of the Window object.
	 * @param anIcm The parent ICE Com Main program.
	 */
	public Window(IceComMain anIcm)
	{
		// icm is stored first because every listener attached at the end dereferences it when an
		// event arrives; initGUIVariables must precede the rest, which only place and wire the
		// objects it creates.
		icm = anIcm;
		initGUIVariables();
		initGUI();
		initMenu();
		initForm();
		attachListeners();
	}//Window


	/**
	 * Creates every widget with its starting text and sets the frame title; nothing is placed or
	 * wired here.
	 */
	private void initGUIVariables()
	{
		lblItem = new JLabel("Item");
		lblItemOption = new JLabel("Item Option");
		lblMaterialType = new JLabel("Material Type");
		lblName = new JLabel("Name");
		lblSample = new JLabel("Sample");
		lblSampleFile = new JLabel("File");
		lblIcon = new JLabel("Icon");
		lblCost = new JLabel("Price");
		lblSKU = new JLabel("SKU");
		lblOG = new JLabel("OG");
		lblON = new JLabel("ON");
		lblOD = new JLabel("OD");
		lblOrder = new JLabel("Possible Options Order");
		lblIndicator = new JLabel("Indicator Key");
		lblIndicatorValue = new JLabel("Indicator Value");
		lblFinishesFilePath = new JLabel("Finish Path");
		lblDescription = new JLabel("Description");
		lblTintR = new JLabel("Tint R");
		lblTintG = new JLabel("Tint G");
		lblTintB = new JLabel("Tint B");
		lblTransparency = new JLabel("Transparency");
		lblUVRotation = new JLabel("UV Rotation");
		lblUScale = new JLabel("U Scale");
		lblVScale = new JLabel("V Scale");

		btnFindParent = new JButton("Find Parent");
		btnBranch = new JButton("Find Material Branch");
		btnFindIndicator = new JButton("Find Indicator");
		btnBrowseSample = new JButton("Browse...");
		btnBrowseIcon = new JButton("Browse...");
		btnNext = new JButton("Save material");
		btnCancel = new JButton("Cancel");
		btnFillOutValues = new JButton("Fill Out Values");

		// The item field starts with preset text, which getPartialItemName returns unless the user
		// edits it.
		txtItem = new JTextField("TN41324");
		txtDescription = new JTextField("");
		txtIndicatorValue = new JTextField("");
		txtFinishPath = new JTextField("");
		txtName = new JTextField();
		cboItemOption = new JComboBox<Object>();
		cboIndicator = new JComboBox<Object>();
		cboCurrency = new JComboBox<Object>();
		cboMaterialType = new JComboBox<Object>();
		txtName = new JTextField();
		txtSample = new JTextField();
		txtIcon = new JTextField();
		txtCost = new JTextField();
		txtMaterialPriceFactor = new JTextField();
		txtSKU = new JTextField();
		txtOG = new JTextField();
		txtON = new JTextField();
		txtOD = new JTextField();
		txtOrder = new JTextField();
		// Adjustment fields start at 1 for each tint channel and scale and at 0 for transparency
		// and rotation; the getters hand these strings to the parent unchanged when the user
		// leaves them alone.
		txtTintR = new JTextField("1");
		txtTintG = new JTextField("1");
		txtTintB = new JTextField("1");
		txtTransparency = new JTextField("0");
		txtUVRotation = new JTextField("0");
		txtUScale = new JTextField("1");
		txtVScale = new JTextField("1");

		mainPanel = new JPanel();
		pnlSample = new JPanel();
		pnlAdjustments = new JPanel();
		pnlCost = new JPanel();
		pnlSIF = new JPanel();
		lblSampleImage = new JLabel();

		mbMenuBar = new JMenuBar();
		mFile = new JMenu("File");
		miConnect = new JMenuItem("Connect");
		miNew = new JMenuItem("New");
		miSaveResults = new JMenuItem("Save results...");
		miClose = new JMenuItem("Close");		
		mAction = new JMenu("Action");
		miCompile = new JMenuItem("Prepare material");
		miExecute = new JMenuItem("Save material");
		miViewSQL = new JMenuItem("View SQL");
		miViewUndoSQL = new JMenuItem("View Undo SQL");
		mHelp = new JMenu("Help");
		miAbout = new JMenuItem("About");

		setTitle("ICE Customer Own Material Utilitity");
	}//initGUIVariables()


	/**
	 * Initialize the graphical aspects of the Swing form.
	 */
	private void initGUI()
	{
		// The frame registers itself as its own window listener so windowClosing can close the
		// connection and exit; the rest of this method fills mainPanel, which initForm later
		// places in the content pane.
		this.addWindowListener(this);
		//set the main form's layout to a gridbag
		Container formPanel = mainPanel;
		// The grid alternates gap and content tracks: odd columns 1, 3, 5 and 7 hold widgets with
		// a 10 pixel minimum, and even columns are 5 pixel spacers.
		GridBagLayout gblFormLayout = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		formPanel.setLayout(gblFormLayout);

		//set column and row spacing
		double[] colWeight = {0.0,                                  0.0, 0.0, // 0 - 2
			                  1.0,                                  0.0, 0.0, // 3 - 5
			                  0.0,                                  0.0, 0.0};// 6 - 8
		// Only column 3 and row 21 carry weight 1.0, so extra width widens the fields in column 3
		// and extra height goes to pnlSample in row 21, which holds the image preview.
		double[] rowWeight = {0.0,                                // 0
							  0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, // 1 - 7
							  0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, // 8 - 14
								0.0, 0.0, 0.0, 0.0, 0.0, 0.0,    // 15 - 20
								1.0,                             // 21
								0.0, 0.0, 0.0, 0.0, 0.0};        // 22 - 26

		int[] colWidth = {5, 10, 5, 10, 5, 10, 5, 10, 5, 10, 5};
		int[] rowHeight = {5, 10, 5, 10, 5, 10, 5, 10, 5, 10, 20,
						   5, 10, 5, 10, 5, 10, 5, 10, 5, 10, 5, 10, 5, 20, 10, 5};
		gblFormLayout.columnWeights = colWeight;
		gblFormLayout.columnWidths = colWidth;
		gblFormLayout.rowWeights = rowWeight;
		gblFormLayout.rowHeights = rowHeight;

		// GridBagLayout copies the constraints on each add, so this single gbc can be changed
		// freely between adds without moving components already placed.
		gbc.fill = GridBagConstraints.BOTH;
		// Each form row follows one pattern; in row 1 the label sits in column 1, the text field
		// spans columns 3 to 5 with gridwidth 3, and the button sits in column 7.
		gbc.gridx = 1;
		gbc.gridy = 1;
		gbc.gridwidth = 1;
		formPanel.add(lblItem, gbc);
		gbc.gridx = 3;
		gbc.gridy = 1;
		gbc.gridwidth = 3;
		formPanel.add(txtItem, gbc);
		gbc.gridx = 7;
		gbc.gridy = 1;
		gbc.gridwidth = 1;
		formPanel.add(btnFindParent, gbc);

		gbc.gridx = 1;
		gbc.gridy = 3;
		gbc.gridwidth = 1;
		formPanel.add(lblItemOption, gbc);
		gbc.gridx = 3;
		gbc.gridy = 3;
		gbc.gridwidth = 3;
		formPanel.add(cboItemOption, gbc);
		gbc.gridx = 7;
		gbc.gridy = 3;
		gbc.gridwidth = 1;
		formPanel.add(btnBranch, gbc);

		gbc.gridx = 3;
		gbc.gridy = 3;
		gbc.gridwidth = 3;
		formPanel.add(cboItemOption, gbc);

		gbc.gridx = 1;
		gbc.gridy = 5;
		gbc.gridwidth = 1;
		formPanel.add(lblMaterialType, gbc);
		gbc.gridx = 3;
		gbc.gridy = 5;
		gbc.gridwidth = 3;
		formPanel.add(cboMaterialType, gbc);

		gbc.gridx = 1;
		gbc.gridy = 7;
		gbc.gridwidth = 1;
		formPanel.add(lblName, gbc);
		gbc.gridx = 3;
		gbc.gridy = 7;
		gbc.gridwidth = 3;
		formPanel.add(txtName, gbc);

		gbc.gridx = 1;
		gbc.gridy = 9;
		gbc.gridwidth = 1;
		formPanel.add(lblDescription, gbc);
		gbc.gridx = 3;
		gbc.gridy = 9;
		gbc.gridwidth = 3;
		formPanel.add(txtDescription, gbc);

		gbc.gridx = 1;
		gbc.gridy = 11;
		gbc.gridwidth = 1;
		formPanel.add(lblIndicator, gbc);
		gbc.gridx = 3;
		gbc.gridy = 11;
		gbc.gridwidth = 3;
		formPanel.add(cboIndicator, gbc);
		gbc.gridx = 7;
		gbc.gridy = 11;
		gbc.gridwidth = 1;
		formPanel.add(btnFindIndicator, gbc);

		gbc.gridx = 1;
		gbc.gridy = 13;
		gbc.gridwidth = 1;
		formPanel.add(lblIndicatorValue, gbc);
		gbc.gridx = 3;
		gbc.gridy = 13;
		gbc.gridwidth = 3;
		formPanel.add(txtIndicatorValue, gbc);
		gbc.gridx = 7;
		gbc.gridy = 13;
		gbc.gridwidth = 1;
		formPanel.add(btnFillOutValues, gbc);

		gbc.gridx = 1;
		gbc.gridy = 15;
		gbc.gridwidth = 1;
		formPanel.add(lblFinishesFilePath, gbc);
		gbc.gridx = 3;
		gbc.gridy = 15;
		gbc.gridwidth = 3;
		formPanel.add(txtFinishPath, gbc);

		// Each sub-panel is built by its init method before it is added, and each spans gridwidth
		// 7, columns 1 through 7, the full width between the outer spacers.
		gbc.gridx = 1;
		gbc.gridy = 16;
		gbc.gridwidth = 1;
		formPanel.add(lblSample, gbc);
		initSIFDataPanel();
		gbc.gridx = 1;
		gbc.gridy = 17;
		gbc.gridwidth = 7;
		formPanel.add(pnlSIF, gbc);

		initCostPanel();
		gbc.gridx = 1;
		gbc.gridy = 19;
		gbc.gridwidth = 7;
		formPanel.add(pnlCost, gbc);

		initSamplePanel();
		gbc.gridx = 1;
		gbc.gridy = 21;
		gbc.gridwidth = 7;
		formPanel.add(pnlSample, gbc);

		gbc.gridx = 1;
		gbc.gridy = 23;
		gbc.gridwidth = 1;
		formPanel.add(lblIcon, gbc);
		gbc.gridx = 3;
		gbc.gridy = 23;
		gbc.gridwidth = 5;
		// The icon path cannot be typed; within this class it is written only by
		// browseForSampleFile.
		txtIcon.setEditable(false);
		formPanel.add(txtIcon, gbc);
		gbc.gridx = 5;
		gbc.gridy = 23;
		gbc.gridwidth = 1;
		formPanel.add(btnBrowseIcon, gbc);

		// Cancel spans columns 1 and 2 on the left, and Save material sits in column 7 on the
		// right of the last content row.
		gbc.gridx = 1;
		gbc.gridy = 25;
		gbc.gridwidth = 2;
		formPanel.add(btnCancel, gbc);
		gbc.gridx = 7;
		gbc.gridy = 25;
		gbc.gridwidth = 1;
		formPanel.add(btnNext, gbc);

		this.setSize(width, height);
		this.setPreferredSize(new Dimension(width, height));
		this.setMinimumSize(new Dimension(width, height));

		this.pack();
		this.setVisible(true);
	}//initGUI()


	/**
	 * Builds the File, Action and Help menus; the bar is not installed with setJMenuBar but placed
	 * as an ordinary component in row 0 by initForm.
	 */
	private void initMenu()
	{
		mbMenuBar.add(mFile);

		mFile.add(miNew);
		mFile.addSeparator();
		mFile.add(miSaveResults);
		mFile.addSeparator();
		mFile.add(miClose);

		mbMenuBar.add(mAction);
		// Prepare material and Save material call compile and runSequence separately, while the
		// Save material button runs both in that order.
		mAction.add(miCompile);
		mAction.addSeparator();
		mAction.add(miExecute);
		mAction.addSeparator();
		mAction.add(miViewSQL);
		mAction.add(miViewUndoSQL);

		mbMenuBar.add(mHelp);
		mHelp.add(miAbout);
	}//initMenu()


	/**
	 * Lays out a file row (read-only path plus Browse button) above a preview label and the
	 * adjustments panel, which sit side by side across rows 3 to 6.
	 */
	private void initSamplePanel()
	{
		//set the main subpanel's layout to a gridbag
		JPanel formPanel = pnlSample;
		GridBagLayout gblFormLayout = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		formPanel.setLayout(gblFormLayout);
		formPanel.setBorder(BorderFactory.createEtchedBorder());

		//set column and row spacing
		double[] colWeight = {0.0,     0.0, 0.0, // 0 - 2
			                  1.0,     0.0, 0.0, // 3 - 5
			                  0.0,     0.0, 0.0};// 6 - 8
		double[] rowWeight = {0.0, // 0
							  0.0, 0.0, 1.0, 0.0, 0.0, 0.0, 0.0};// 1 - 7
		int[] colWidth = {5, 10, 5, 15, 5, 10, 5, 10, 5};
		int[] rowHeight = {5, 10, 5, 10, 5, 10, 5, 5, 5};
		gblFormLayout.columnWeights = colWeight;
		gblFormLayout.columnWidths = colWidth;
		gblFormLayout.rowWeights = rowWeight;
		gblFormLayout.rowHeights = rowHeight;

		gbc.fill = GridBagConstraints.BOTH;
		gbc.gridx = 1;
		gbc.gridy = 1;
		gbc.gridwidth = 1;
		formPanel.add(lblSampleFile, gbc);
		gbc.gridx = 3;
		gbc.gridy = 1;
		gbc.gridwidth = 3;
		// The sample path is read-only, so it changes only through the browse dialog, which keeps
		// it in step with the preview and the icon path.
		txtSample.setEditable(false);
		formPanel.add(txtSample, gbc);
		gbc.gridx = 7;
		gbc.gridy = 1;
		gbc.gridwidth = 1;
		formPanel.add(btnBrowseSample, gbc);
		// gridheight 4 makes the preview span rows 3 to 6; row 3 has weight 1.0 and column 3 has
		// weight 1.0, so the preview takes most of the spare space.
		gbc.gridx = 1;
		gbc.gridy = 3;
		gbc.gridwidth = 3;
		gbc.gridheight = 4;
		lblSampleImage.setBorder(BorderFactory.createEtchedBorder());
		formPanel.add(lblSampleImage, gbc);
		initAdjustmentPanel();
		gbc.gridx = 5;
		gbc.gridy = 3;
		gbc.gridwidth = 3;
		gbc.gridheight = 4;
		formPanel.add(pnlAdjustments, gbc);
	}//initSamplePanel()


	/**
	 * Places seven label and field pairs in rows 1, 3, ... 13, labels in column 1 and fields in
	 * column 3, each column at least 80 pixels wide; spare width goes to column 4, past the
	 * fields.
	 */
	private void initAdjustmentPanel()
	{
		//set the main subpanel's layout to a gridbag
		JPanel formPanel = pnlAdjustments;
		GridBagLayout gblFormLayout = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		formPanel.setLayout(gblFormLayout);
		formPanel.setBorder(BorderFactory.createEtchedBorder());

		//set column and row spacing
		double[] colWeight = {0.0, 0.0, 0.0, 0.0, 1.0, 0.0};// 0 - 5
		double[] rowWeight = {0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0,
							  0.0, 0.0, 0.0, 0.0, 0.0, 0.0};// 0 - 14
		int[] colWidth = {5, 80, 5, 80, 5};
		int[] rowHeight = {5, 10, 5, 10, 5, 10, 5, 10, 5, 10, 5, 10, 5, 10, 5};
		gblFormLayout.columnWeights = colWeight;
		gblFormLayout.columnWidths = colWidth;
		gblFormLayout.rowWeights = rowWeight;
		gblFormLayout.rowHeights = rowHeight;

		gbc.fill = GridBagConstraints.BOTH;
		gbc.gridx = 1;
		gbc.gridy = 1;
		gbc.gridwidth = 1;
		formPanel.add(lblTintR, gbc);
		gbc.gridx = 3;
		gbc.gridy = 1;
		formPanel.add(txtTintR, gbc);
		gbc.gridx = 1;
		gbc.gridy = 3;
		gbc.gridwidth = 1;
		formPanel.add(lblTintG, gbc);
		gbc.gridx = 3;
		gbc.gridy = 3;
		formPanel.add(txtTintG, gbc);
		gbc.gridx = 1;
		gbc.gridy = 5;
		gbc.gridwidth = 1;
		formPanel.add(lblTintB, gbc);
		gbc.gridx = 3;
		gbc.gridy = 5;
		formPanel.add(txtTintB, gbc);
		gbc.gridx = 1;
		gbc.gridy = 7;
		gbc.gridwidth = 1;
		formPanel.add(lblTransparency, gbc);
		gbc.gridx = 3;
		gbc.gridy = 7;
		formPanel.add(txtTransparency, gbc);
		gbc.gridx = 1;
		gbc.gridy = 9;
		gbc.gridwidth = 1;
		formPanel.add(lblUVRotation, gbc);
		gbc.gridx = 3;
		gbc.gridy = 9;
		formPanel.add(txtUVRotation, gbc);
		gbc.gridx = 1;
		gbc.gridy = 11;
		gbc.gridwidth = 1;
		formPanel.add(lblUScale, gbc);
		gbc.gridx = 3;
		gbc.gridy = 11;
		formPanel.add(txtUScale, gbc);
		gbc.gridx = 1;
		gbc.gridy = 13;
		gbc.gridwidth = 1;
		formPanel.add(lblVScale, gbc);
		gbc.gridx = 3;
		gbc.gridy = 13;
		formPanel.add(txtVScale, gbc);
	}//initAdjustmentPanel()


	/**
	 * Places the price label in column 1, the price field in column 3 and the currency box in
	 * column 7 of row 1, the last column having a 100 pixel minimum and column 3 taking spare
	 * width.
	 */
	private void initCostPanel()
	{
		//set the main subpanel's layout to a gridbag
		JPanel formPanel = pnlCost;
		GridBagLayout gblFormLayout = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		formPanel.setLayout(gblFormLayout);
		formPanel.setBorder(BorderFactory.createEtchedBorder());

		//set column and row spacing
		double[] colWeight = {0.0, 0.0, 0.0,		 1.0, 0.0, 0.0, 0.0, 0.0}; // 0 - 7
		double[] rowWeight = {0.0,                   0.0, 0.0, 1.0}; // 0 - 3
		int[] colWidth = {5, 10, 5,  10, 5, 10, 5, 100, 5};
		int[] rowHeight = {5, 10, 5, 10, 5};
		gblFormLayout.columnWeights = colWeight;
		gblFormLayout.columnWidths = colWidth;
		gblFormLayout.rowWeights = rowWeight;
		gblFormLayout.rowHeights = rowHeight;

		gbc.fill = GridBagConstraints.BOTH;
		gbc.gridx = 1;
		gbc.gridy = 1;
		gbc.gridwidth = 1;
		formPanel.add(lblCost, gbc);
		gbc.gridx = 3;
		gbc.gridy = 1;
		gbc.gridwidth = 1;
		formPanel.add(txtCost, gbc);
		gbc.gridx = 5;
		gbc.gridy = 1;
		
		gbc.gridx = 1;
		gbc.gridy = 3;
		
		gbc.gridx = 3;
		gbc.gridy = 3;
		
		gbc.gridx = 7;
		gbc.gridy = 1;
		formPanel.add(cboCurrency, gbc);
	}//initCostPanel()


	/**
	 * Lays out SKU and OG on the left, ON and OD on the right, and the options order below the
	 * left pair; the 100 and 200 pixel minimums keep labels and fields readable, and column 4
	 * absorbs extra width.
	 */
	private void initSIFDataPanel()
	{
		//set the main subpanel's layout to a gridbag
		JPanel formPanel = pnlSIF;
		GridBagLayout gblFormLayout = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		formPanel.setLayout(gblFormLayout);
		formPanel.setBorder(BorderFactory.createEtchedBorder());

		//set column and row spacing
		double[] colWeight = {0.0, 0.0, 0.0, 0.0,		 1.0, 0.0, 0.0, 0.0, 0.0}; // 0 - 8
		double[] rowWeight = {0.0, 0.0, 0.0, 0.0, 0.0, 1.0}; // 0 - 5
		int[] colWidth = {5, 100, 5, 200, 5,  100, 5, 200, 5};
		int[] rowHeight = {5, 10, 5, 10, 5, 10, 5};
		gblFormLayout.columnWeights = colWeight;
		gblFormLayout.columnWidths = colWidth;
		gblFormLayout.rowWeights = rowWeight;
		gblFormLayout.rowHeights = rowHeight;

		gbc.fill = GridBagConstraints.BOTH;
		gbc.gridx = 1;
		gbc.gridy = 1;
		gbc.gridwidth = 1;
		formPanel.add(lblSKU, gbc);
		gbc.gridx = 3;
		gbc.gridy = 1;
		gbc.gridwidth = 1;
		formPanel.add(txtSKU, gbc);

		gbc.gridx = 1;
		gbc.gridy = 3;
		gbc.gridwidth = 1;
		formPanel.add(lblOG, gbc);
		gbc.gridx = 3;
		gbc.gridy = 3;
		gbc.gridwidth = 1;
		formPanel.add(txtOG, gbc);

		gbc.gridx = 5;
		gbc.gridy = 1;
		gbc.gridwidth = 1;
		formPanel.add(lblON, gbc);
		gbc.gridx = 7;
		gbc.gridy = 1;
		gbc.gridwidth = 1;
		formPanel.add(txtON, gbc);

		gbc.gridx = 5;
		gbc.gridy = 3;
		gbc.gridwidth = 1;
		formPanel.add(lblOD, gbc);
		gbc.gridx = 7;
		gbc.gridy = 3;
		gbc.gridwidth = 1;
		formPanel.add(txtOD, gbc);

		gbc.gridx = 1;
		gbc.gridy = 5;
		gbc.gridwidth = 1;
		formPanel.add(lblOrder, gbc);
		gbc.gridx = 3;
		gbc.gridy = 5;
		gbc.gridwidth = 1;
		formPanel.add(txtOrder, gbc);
	}//initSIFDataPanel()

	/**
	 * Gives the content pane a single-column grid: row 0 holds the menu bar at a 20 pixel minimum
	 * with no weight, and row 1 holds mainPanel with weight 1.0, so the form takes all remaining
	 * height.
	 */
	private void initForm()
	{
		GridBagConstraints gbc = new GridBagConstraints();
		GridBagLayout formPanel = new GridBagLayout();
		getContentPane().setLayout(formPanel);
		
		int[] colWidth = {100};
		double[] colWeight = {1.0};
		int[] rowHeight = {20, 10};
		double[] rowWeight = {0.0, 1.0};
		formPanel.rowWeights = rowWeight;
		formPanel.rowHeights = rowHeight;
		formPanel.columnWeights = colWeight;
		formPanel.columnWidths = colWidth;

		gbc.fill = GridBagConstraints.BOTH;
		gbc.gridx = 0;
		gbc.gridy = 0;
		getContentPane().add(mbMenuBar, gbc);
		gbc.gridy = 1;
		getContentPane().add(mainPanel, gbc);
		// initGUI has already packed and shown the frame, so its content is laid out again now
		// that it holds the menu bar and the form.
		validate();
	}//initForm()


	/**
	 * Opens a file chooser; if the dialog is cancelled nothing changes, otherwise the path
	 * converted by IceFileUtilities.getPathFromURL goes into the sample field and is copied to the
	 * icon field.
	 */
	protected void browseForSampleFile()
	{	
		IceFileChooser fcSample = new IceFileChooser();
		fcSample.getCurrentDirectory();
		fcSample.setCurrentDirectory(new File(""));
		int status = fcSample.showOpenDialog(this); // status will be JFileChooser.APPROVE_OPTION if the selection is approved.

		if (status == JFileChooser.APPROVE_OPTION) {
			File theFile = fcSample.getSelectedFile();
			txtSample.setText(IceFileUtilities.getPathFromURL(theFile.getAbsolutePath()));
			txtIcon.setText(txtSample.getText());

			//now, let's duplicate the selected image into the preview
			Image img = null;
			// The preview is forced to 240 by 240 pixels whatever the image's shape, so for
			// example a 480 by 240 image is shown squashed to half its width.
			img = Toolkit.getDefaultToolkit().createImage(txtSample.getText());
			ImageIcon icon = new ImageIcon(img.getScaledInstance(240, 240, Image.SCALE_SMOOTH));
			lblSampleImage.setIcon(icon);
		}
	}//browseForSampleFile()


	/**
	 * Every handler forwards to the parent, except the sample browse, which runs here, and About,
	 * which shows a dialog here.
	 */
	private void attachListeners()
	{
		//attach listeners to the buttons
		btnBrowseSample.addActionListener(new ActionListener(){
		public void actionPerformed(final ActionEvent aEvent)
			{
				browseForSampleFile();
			}//actionPerformed()

		});//btnBrowseSample - action listener

		btnBrowseIcon.addActionListener(new ActionListener(){
		public void actionPerformed(final ActionEvent aEvent)
			{
			}//actionPerformed()

		});//btnBrowseIcon - action listener

		btnFindParent.addActionListener(new ActionListener(){
		public void actionPerformed(final ActionEvent aEvent)
			{
				icm.lookupParent();
			}//actionPerformed()

		});//btnFindParent - action listener
		
		// The three fill-out calls run in the order OG, ON, then option order.
		btnFillOutValues.addActionListener(new ActionListener(){
		public void actionPerformed(final ActionEvent aEvent)
			{
				icm.fillOutOG();
				icm.fillOutON();
				icm.fillOutOptionOrder();
			}//actionPerformed()

		});//btnFillOutValues - action listener

		btnBranch.addActionListener(new ActionListener(){
		public void actionPerformed(final ActionEvent aEvent)
			{
				icm.lookupBranch();
			}//actionPerformed()
		});//btnBranch - action listener

		btnFindIndicator.addActionListener(new ActionListener(){
		public void actionPerformed(final ActionEvent aEvent)
			{
				icm.lookupIndicator();
			}//actionPerformed()
		});//btnFindIndicator - action listener

		// Save material prepares and then runs the sequence, the same as choosing Prepare material
		// followed by Save material from the Action menu.
		btnNext.addActionListener(new ActionListener(){
		public void actionPerformed(final ActionEvent aEvent)
			{
				icm.compile();
				icm.runSequence();
			}//actionPerformed()
		});//btnNext - action listener

		// Cancel closes the connection and disposes this frame without calling System.exit, unlike
		// Close and the window's close box.
		btnCancel.addActionListener(new ActionListener(){
		public void actionPerformed(final ActionEvent aEvent)
			{
				icm.closeDBConnection();
				dispose();
			}//actionPerformed()

		});//btnCancel - action listener

		miConnect.addActionListener(new ActionListener(){
			public void actionPerformed(final ActionEvent aEvent)
			{
				icm.connectToDB();
			}//actionPerformed()
		});//miConnect - action listener

		miNew.addActionListener(new ActionListener(){
			public void actionPerformed(final ActionEvent aEvent)
			{
			}//actionPerformed()
		});//miNew - action listener

		miSaveResults.addActionListener(new ActionListener(){
			public void actionPerformed(final ActionEvent aEvent)
			{
				icm.saveResults();
			}//actionPerformed()
		});//miSaveResults - action listener

		// Close shuts the connection before exiting with status 0, so the exit never skips it.
		miClose.addActionListener(new ActionListener(){
			public void actionPerformed(final ActionEvent aEvent)
			{
				icm.closeDBConnection();
				System.exit(0);
			}//actionPerformed()
		});//miClose - action listener

		miCompile.addActionListener(new ActionListener(){
			public void actionPerformed(final ActionEvent aEvent)
			{
				icm.compile();
			}//actionPerformed()
		});//miCompile - action listener

		miExecute.addActionListener(new ActionListener(){
			public void actionPerformed(final ActionEvent aEvent)
			{
				icm.runSequence();
			}//actionPerformed()
		});//miExecute - action listener

		miViewSQL.addActionListener(new ActionListener(){
			public void actionPerformed(final ActionEvent aEvent)
			{
				icm.printSQL();
			}//actionPerformed()
		});//miViewSQL - action listener

		miViewUndoSQL.addActionListener(new ActionListener(){
			public void actionPerformed(final ActionEvent aEvent)
			{
				icm.printUndoSQL();
			}//actionPerformed()
		});//miViewUndoSQL - action listener

		miAbout.addActionListener(new ActionListener(){
			public void actionPerformed(final ActionEvent aEvent)
			{
				// Window.this is needed as the dialog owner because plain this inside the
				// anonymous class is the listener.
				IceOptionPane.showMessageDialog(Window.this,"ICE Customer-Ordered Materials Module\n\n" +
												"version 2.0\n\n" +
												"Copyright (c) 2005-2007 Sample Vendor, Ltd.");
			}//actionPerformed()
		});//miAbout - action listener

		// A selection change normally delivers a DESELECTED and a SELECTED event, and the handler
		// does not check getStateChange, so populateTemplateCombobox can run more than once per
		// change, including when the parent refills this box.
		cboItemOption.addItemListener(new ItemListener() {
			public void itemStateChanged(final ItemEvent ie) {
				icm.populateTemplateCombobox();
			}
		});
	}//attachListeners()


	/**
	 * Only windowClosing acts; the other WindowListener methods exist to satisfy the interface and
	 * do nothing.
	 */
	public void windowActivated(final WindowEvent aEvent) {
		//method stub
	}//windowActivated()

	public void windowClosed(final WindowEvent aEvent) {
		//method stub
	}//windowClosed()

	/**
	 * Because this handler exits the JVM, the frame's default close operation never takes effect.
	 */
	public void windowClosing(final WindowEvent aEvent) {
		icm.closeDBConnection();
		System.exit(0);
	}//windowClosing()

	public void windowDeactivated(final WindowEvent aEvent) {
		//method stub
	}//windowDeactivated()

	public void windowDeiconified(final WindowEvent aEvent) {
		//method stub
	}//windowDeiconified()

	public void windowIconified(WindowEvent e) {
		//method stub
	}//windowIconified()

	public void windowOpened(final WindowEvent aEvent) {
		//method stub
	}//windowOpened()
	
	/**
	 * The parent refills combo boxes by clearing and then adding; after removeAllItems nothing is
	 * selected until an item is added.
	 */
	public void clearCurrencyComboBox() {
		cboCurrency.removeAllItems();
	}//clearCurrencyComboBox()
	
	/**
	 * Currencies are added as plain strings, unlike the ComboBoxItem entries in the other boxes.
	 */
	public void addItemToCurrencyComboBox(String currency) {
		cboCurrency.addItem(currency);
	}//addItemToCurrencyComboBox()
	
	public void clearIndicatorComboBox() {
		cboIndicator.removeAllItems();
	}//clearIndicatorComboBox()

	public void addItemToIndicatorComboBox(ComboBoxItem item) {
		cboIndicator.addItem(item);
	}//addItemToIndicatorComboBox()

	/**
	 * Field getters return raw text with no parsing or trimming, so for example "abc" typed as the
	 * price reaches the caller as is.
	 */
	public String getCost() {
		return txtCost.getText();
	}//getCost()

	public void addItemOption(ComboBoxItem item) {
		cboItemOption.addItem(item);
	}//addItemOption()
	
	public void clearItemOptionComboBox() {
		cboItemOption.removeAllItems();
	}//clearItemOptionComboBox()
	
	public void addMaterialTypeOption(ComboBoxItem item) {
		cboMaterialType.addItem(item);
	}//addMaterialTypeOption()
	
	public void clearMaterialTypeComboBox() {
		cboMaterialType.removeAllItems();
	}//clearMaterialTypeComboBox()

	public String getPartialItemName() {
		return txtItem.getText();
	}//getPartialItemName()

	/**
	 * Needs a selected ComboBoxItem; on an empty box getSelectedItem returns null and getKey
	 * throws NullPointerException, and the same holds for the material type and indicator keys.
	 */
	public String getSelectedItemOptionKey() {
		return ((ComboBoxItem)cboItemOption.getSelectedItem()).getKey();
	}//getSelectedItemOptionKey()
	
	public String getSelectedMaterialTypeKey() {
		return ((ComboBoxItem)cboMaterialType.getSelectedItem()).getKey();
	}//getSelectedMaterialTypeKey()
	
	/**
	 * Returns the live combo box, so the caller can change its items or attach listeners directly.
	 */
	public JComboBox getMaterialTypeComboBox() {
		return(cboMaterialType);
	}//getMaterialTypeComboBox()
	
	public void setIndicatorText(String theText) {
		txtIndicatorValue.setText(theText);
	}//setIndicatorText()
	
	public String getDescriptionText() {
		return txtDescription.getText();
	}//getDescriptionText()

	public void setODText(String theOD) {
		txtOD.setText(theOD);
	}//setODText()

	/**
	 * Overrides Component.getName, so any code asking this frame for its name gets the text of the
	 * name field instead.
	 */
	public String getName() {
		return txtName.getText();
	}//getName()

	public String getSelectedIndicatorKey() {
		return ((ComboBoxItem)cboIndicator.getSelectedItem()).getKey();
	}//getSelectedIndicatorKey()
	
	/**
	 * After a browse the icon field holds a copy of this path, so getTexturePath and getIconPath
	 * return the same text.
	 */
	public String getTexturePath() {
		return txtSample.getText();
	}//getTexturePath()
	
	public String getIconPath() {
		return txtIcon.getText();
	}//getIconPath()
	
	/**
	 * Each tint getter returns "1" until the user edits the matching field.
	 */
	public String getTintR() {
		return txtTintR.getText();
	}//getTintR()
	
	public String getTintG() {
		return txtTintG.getText();
	}//getTintG()
	
	public String getTintB() {
		return txtTintB.getText();
	}//getTintB()
	
	public String getTransparency() {
		return txtTransparency.getText();
	}//getTransparency()
	
	public String getUVRotation() {
		return txtUVRotation.getText();
	}//getUVRotation()
	
	public String getUScale() {
		return txtUScale.getText();
	}//getUScale()

	public String getVScale() {
		return txtVScale.getText();
	}//getVScale()
	
	public String getSKU() {
		return txtSKU.getText();
	}//getSKU()
	
	public String getOG() {
		return txtOG.getText();
	}//getOG()
	
	public String getOD() {
		return txtOD.getText();
	}//getOD()
	
	public String getON() {
		return txtON.getText();
	}//getON()
	
	public String getFinishPath() {
		return txtFinishPath.getText();
	}//getFinishPath()
	
	/**
	 * Reads and writes the Possible Options Order field, which setPOOrder fills and the user can
	 * still edit.
	 */
	public String getPOOrder() {
		return(txtOrder.getText());
	}//getPOOrder()

	public void setPOOrder(String order) {
		txtOrder.setText(order);
	}//setPOOrder()

	/**
	 * setOG, setON and setODText write into editable SIF fields, so the user can still override
	 * what the parent filled in before saving.
	 */
	public void setOG(String theOG) {
		txtOG.setText(theOG);
	}//setOG()

	public void setON(String theON) {
		txtON.setText(theON);
	}//setON()

	/**
	 * Writes the finish path field shown in row 15 of the main form.
	 */
	public void setFinishPath(String thePath) {
		txtFinishPath.setText(thePath);
	}//setFinishPath()

}//Window class
