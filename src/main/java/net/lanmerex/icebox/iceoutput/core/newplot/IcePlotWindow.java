/*
 * Builds and runs a modal dialog that previews the model's drawing on a page and sends it to a
 * printer. The constructor first restores the previous session's printer, page format, view,
 * preview state and plot scale from a static settings object that all instances share. It then
 * creates every widget and lays out the panels, and applies the saved title block last. Radio
 * buttons switch the preview between plot-as-displayed, fit drawing, fit selection and
 * plot-to-scale, and each mode turns on a different set of zoom, pan and scale controls. Closing
 * through the Close button or the window frame writes the current state back into the shared
 * settings and disposes the dialog.
 */
package net.lanmerex.icebox.iceoutput.core.newplot;

import static net.lanmerex.icebox.iceoutput.core.newplot.renderers.IcePlotPreviewState.FIT_DRAWING_TO_PLOT_AREA;
import static net.lanmerex.icebox.iceoutput.core.newplot.renderers.IcePlotPreviewState.FIT_SELECTED_TO_PLOT_AREA;
import static net.lanmerex.icebox.iceoutput.core.newplot.renderers.IcePlotPreviewState.PLOT_AS_DISPLAYED;
import static net.lanmerex.icebox.iceoutput.core.newplot.renderers.IcePlotPreviewState.PLOT_TO_SCALE;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.print.PageFormat;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.text.DecimalFormat;

import javax.print.PrintService;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.vecmath.Point3d;

import net.lanmerex.IceApp;
import net.lanmerex.icebox.ice2dViewer.CurvedBorder;
import net.lanmerex.icebox.ice2dViewer.IconConstants;
import net.lanmerex.icebox.iceoutput.core.IceOutputModel;
import net.lanmerex.icebox.iceoutput.core.newplot.renderers.IceOutputTitleBlockPlus;
import net.lanmerex.icebox.iceoutput.core.newplot.renderers.IcePlotPreviewState;
import net.lanmerex.icebox.iceoutput.core.newplot.renderers.IceTitleBlockChooser;
import net.lanmerex.icebox.iceoutput.core.newplot.renderers.PreviewRenderer;
import net.lanmerex.icebox.iceoutput.core.newplot.renderers.PrintRenderer;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.utilities.IceDialog;
import net.lanmerex.utilities.IceOptionPane;
import net.lanmerex.utilities.MathUtilities;

import org.apache.log4j.Logger;

/**
 * Plot window: the drawing may be previewed and printed in different ways
 * (with a selection, fit to paper, etc. and at various scales.) 
 */
public class IcePlotWindow extends IceDialog {

	/**
	 * Used only to log a failed print job together with its exception.
	 */
	private static Logger logger = Logger.getLogger(IcePlotWindow.class);
	
	private static final long serialVersionUID = -7201087019119177622L;
	
	// JPanels
	private JPanel cursorsPanel;
	
	private JPanel moreSettingsPanel;
	
	private JPanel plotScaleAndRatioPanel;
	private JPanel plotScalingBorderPanel;
	private JPanel plotSettingsPanel;
	private JPanel printerDetailsBorderPanel;
	/**
	 * Created in newComponents with the model and this window; the print button hands it to the
	 * PrintRenderer, and savePlotSettings reads its preview state and title block.
	 */
	private PreviewRenderer plotPreviewPanel;
	private JPanel printerSettingsAndCursorsPanel;
	private JPanel printerSettingsBorderPanel;
	private JPanel printButtonsPanel;
	private JPanel titleBlockBorderPanel;
	
	// JLabels
	private JLabel orientationLabel;
	private JLabel orientationTextLabel;
	private JLabel paperSizeLabel;
	private JLabel paperSizeTextLabel;
	private JLabel ratioColonLabel;
    private JLabel ratioLabel;
    private JLabel scaleLabel;
    
    // JButtons
    private JButton moreSettingsButton;
	private JButton panViewButton;
	private JButton plotViewLoadButton;
	private JButton plotViewSaveButton;
    private JButton printButton;
    private JButton propertiesButton;
    private JButton closeButton;
    private JButton ratioApplyButton;
    private JButton titleBlockInfoButton;
    private JButton zoomInButton;
    private JButton zoomOutButton;
    private JButton zoomSelectButton;
    
    // JTextFields
    private JTextField ratioFromText;
    private JTextField ratioToText;
    
    // JComboBoxes
    private JComboBox printerNameComboBox;
    private JComboBox scaleComboBox;
    
    private JRadioButton plotAsDisplayedRadioButton;
    private JRadioButton fitDrawingRadioButton;
    private JRadioButton fitSelectedRadioButton;
    private JRadioButton plotToScaleRadioButton;

    private JCheckBox titleBlockCheckBox;
    
    // Classes
    private Solution solution;
    private IceOutputModel model;
    /**
     * Refers to this dialog so the anonymous listeners below can reach the window and its private
     * fields, where "this" would mean the listener itself.
     */
    private IcePlotWindow plotWindow;    
    private IcePrintService ps;				    // This is the IcePrintService class object used for managing print functionality

	// Shared by all plot windows so the settings are kept between openings
	private static final IcePlotSettings plotSettings = new IcePlotSettings();
	/**
	 * Chooses which list of preset scales fills the scale combo box in initScaleAndRatioPanel.
	 */
	private IcePlotMeasurement currMeasurement;
	
	/**
	 * Becomes false the first time the settings panel is shown by the button, so the window is
	 * widened for that panel only once per dialog.
	 */
	private boolean firstClickOfAdvancedSettingsButton = true;
	/**
	 * Mirrors whether the settings panel is visible, so the choice is saved on close and restored
	 * when the dialog is next opened.
	 */
	private boolean moreSettingsEnabled;
	/**
	 * Restored from the shared settings and defaulted to PLOT_AS_DISPLAYED when null; later mode
	 * changes are held by the preview panel, not by this field.
	 */
	private IcePlotPreviewState previewState;
	/**
	 * The preset scale last chosen in the combo box, with RATIO meaning a custom ratio; the combo
	 * listener overwrites it on every selection, including ones made by code.
	 */
	private IcePlotScale plotScale;
    /**
     * With ratioTo, the last ratio shown or applied; the view scale is ratioTo / ratioFrom, so 1 :
     * 48 gives a scale of 48.
     */
    private float ratioFrom;
    private float ratioTo;
    
    /**
     * Set by validateRatio for each text field; Apply is enabled only while both flags are true.
     */
    boolean ratioFromValid = false;
    boolean ratioToValid = false;
    
    
    /**
     * This is the constructor for the IcePlotWindow class.
     */
    public IcePlotWindow(IceOutputModel model) {
        // call the IceDialog superclass's constructor
        super(IceApp.getAAppFrame());
        
        // Being modal, showing the dialog blocks its caller until closePlotWindow disposes it.
        setModal(true);
        // initialize the solution
        this.solution = model.getSolution();
        this.plotWindow = this;
        this.model = model;
        this.currMeasurement = IcePlotScale.getCurrentMeasurement();
        
        // The print service must exist before the restore step, which writes the saved printer and
        // page format into it.
        ps = new IcePrintService();			  // initialize the printing service
    	// Must run before initComponents, which reads moreSettingsEnabled, previewState and the
    	// page format while building the panels.
    	restorePlotSettingsBeforeInitcomponents();
        initComponents();
    	// Must run after initComponents, because it needs the preview panel and the title block
    	// check box that it creates.
    	restorePlotSettingsAfterInitcomponents();
    }
  
    
    /**
     * This method restores the previous plot settings (before initComponents is called)
     */
    private void restorePlotSettingsBeforeInitcomponents() {
    	// restore the saved printer
    	PrintService printer = plotSettings.getPrinter();
        // A null saved printer or page format leaves the print service as it was constructed.
        if (printer != null) {
        	ps.setPrinterService(printer);
        }
        
        // get the page format
        PageFormat pageFormat = plotSettings.getPageFormat();
        if (pageFormat != null) {
        	ps.setPageFormat(pageFormat);
        }
        
        // Runs after the saved printer and page format are applied, so the printer list is set up
        // with them in place.
        ps.setupPrinters(); // set up the printers
        
        // set up the more settings enabled
        moreSettingsEnabled = plotSettings.isMoreSettingsEnabled();
        
        // get the icebox model information
        previewState = plotSettings.getPreviewState();
        
        Point3d viewPoint = plotSettings.getViewPoint();
        Point3d viewTarget = plotSettings.getViewTarget();
        float viewScale = plotSettings.getViewScale();
        // The view is restored only when both point and target were saved, and the scale is
        // applied only together with them.
        if ((viewPoint != null) && (viewTarget != null)) {
	        model.setViewPoint(viewPoint.x, viewPoint.y, viewPoint.z);
	        model.setViewTarget(viewTarget.x, viewTarget.y, viewTarget.z);
	        model.setViewScale(viewScale);
        }
        
        // Without a saved plot scale these fields keep their defaults, null and 0;
        // enablePlotScaling then treats the null scale as "show 1 : current view scale".
        if (plotSettings.getPlotScale() != null) {
        	plotScale = plotSettings.getPlotScale();
        	ratioFrom = plotSettings.getRatioFrom();
        	ratioTo = plotSettings.getRatioTo();
        }
	}
    
    
    /**
     * This method restores the previous plot settings (after initComponents is called)
     */
    private void restorePlotSettingsAfterInitcomponents() {
    	// Checking the box fires its item listener only when the saved flag is true, and that
    	// listener enables the info button and sets the chooser's default title block on the
    	// preview.
    	plotPreviewPanel.setCurrTitleBlock(plotSettings.getTitleBlock());
    	titleBlockCheckBox.setSelected(plotSettings.isTitleBlockEnabled());
	}



    /**
     * This method initializes all of the components in the Plot Window
     */
    private void initComponents() {
    	// Every widget is created first, so the init methods below can reference components that
    	// belong to panels built later.
    	newComponents();
        getContentPane().setLayout(new GridBagLayout());
        
        // initialize the plot window
        setTitle("Plot");
        // The frame's close button does nothing by itself; PlotWindowListener routes it through
        // closePlotWindow so the settings are saved before dispose.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new PlotWindowListener());
        
        // Call the initmoreSettingsPanel function to create the panel with printer details and plot settings
        initMoreSettingsPanel();
        // Content grid: the collapsible settings panel sits in column 0 row 1; column 1 holds the
        // printer and cursor row (row 0), the preview (row 1) and the buttons (row 2).
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.VERTICAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weighty = 1.00;
        getContentPane().add(moreSettingsPanel, gridBagConstraints);
        
        // Initialize the printer settings and cursor panel
        initPrinterSettingsAndCursoPanel();
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.CENTER;
        gridBagConstraints.weightx = 1.00;
        gridBagConstraints.insets = new Insets(5, 0, 0, 5);
        getContentPane().add(printerSettingsAndCursorsPanel, gridBagConstraints);
        
        initPlotPreivewPanel();
        // The label takes the font and colour of a titled border's title, so the plain-bordered
        // preview gets a heading that matches the other titled panels.
        JLabel label = new JLabel("Plot Preview");
        TitledBorder border = BorderFactory.createTitledBorder("");
        label.setFont(border.getTitleFont());
        label.setForeground(border.getTitleColor());        
        JPanel previewAndLabelPanel = new JPanel();
        previewAndLabelPanel.setLayout(new BorderLayout());
        previewAndLabelPanel.add(label,"North");
        previewAndLabelPanel.add(plotPreviewPanel, "Center");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.00;
        gridBagConstraints.weighty = 1.00;
        // The negative top inset pulls the preview and its heading 12 pixels up toward the printer
        // row above it.
        gridBagConstraints.insets = new java.awt.Insets(-12, 5, 5, 7);
        getContentPane().add(previewAndLabelPanel, gridBagConstraints);
        
        // Initialize the print, advanced settings, and close buttons panels
        initPrintButtonsPanel();
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.00;
        gridBagConstraints.insets = new Insets(5, 5, 5, 2);
        getContentPane().add(printButtonsPanel, gridBagConstraints);
        
        // Sizes the dialog to the preferred sizes of its panels, including the preview's preferred
        // gap sizes.
        pack();
    }
    

	/**
	 * Only constructs objects; text, layout, listeners and enabled states are applied by the init
	 * methods that initComponents calls afterwards.
	 */
	private void newComponents() {
		printerSettingsAndCursorsPanel = new JPanel();
        printerSettingsBorderPanel = new JPanel();
        printerNameComboBox = new JComboBox();
        propertiesButton = new JButton();
        cursorsPanel = new JPanel();
        zoomInButton = new JButton();
        zoomOutButton = new JButton();
        zoomSelectButton = new JButton();
        panViewButton = new JButton();

        moreSettingsPanel = new JPanel();
        printerDetailsBorderPanel = new JPanel();
        orientationLabel = new JLabel();
        orientationTextLabel = new JLabel();
        paperSizeLabel = new JLabel();
        paperSizeTextLabel = new JLabel();
        plotSettingsPanel = new JPanel();
        titleBlockBorderPanel = new JPanel();
        titleBlockCheckBox = new JCheckBox();
        titleBlockInfoButton = new JButton();
        plotAsDisplayedRadioButton = new JRadioButton();
        fitDrawingRadioButton = new JRadioButton();
        fitSelectedRadioButton = new JRadioButton();
        plotToScaleRadioButton = new JRadioButton();
        plotScalingBorderPanel = new JPanel();
        plotScaleAndRatioPanel = new JPanel();
        scaleLabel = new JLabel();
        ratioLabel = new JLabel();
        scaleComboBox = new JComboBox();
        ratioFromText = new JTextField();
        ratioToText = new JTextField();
        ratioApplyButton = new JButton();
        ratioColonLabel = new JLabel();
        plotViewLoadButton = new JButton();
        plotViewSaveButton = new JButton();

        // The preview is given the model and this window at construction, before any layout is
        // applied to it.
        plotPreviewPanel = new PreviewRenderer(model, this);
        printButtonsPanel = new JPanel();
        moreSettingsButton = new JButton();
        printButton = new JButton();
        closeButton = new JButton();
    }
	
    /**
     * The button text and the panel's visibility both start from the restored moreSettingsEnabled
     * flag, so a reopened dialog shows the panel as it was left.
     */
    private void initMoreSettingsPanel() {
        moreSettingsPanel.setLayout(new GridBagLayout());
        moreSettingsButton.setText((moreSettingsEnabled) ? "Hide Settings" : "More Settings");
        moreSettingsPanel.setVisible(moreSettingsEnabled);

        // Create the Printer details JPanel
        initPrinterDetailsPanel();
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 0);
        moreSettingsPanel.add (printerDetailsBorderPanel, gridBagConstraints);
        
        // Initialize the plot settings panel
        initPlotSettingPanel();
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.00;
        gridBagConstraints.weighty = 1.00;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 0, 0);
        moreSettingsPanel.add(plotSettingsPanel,gridBagConstraints);
    }
    
    
    
    /**
     * Builds the top row: a titled panel with the printer combo box and Page Setup button,
     * followed by the zoom and pan buttons.
     */
    private void initPrinterSettingsAndCursoPanel(){
        printerSettingsAndCursorsPanel.setOpaque(false);
        printerSettingsAndCursorsPanel.setLayout(new GridBagLayout());
        
        // Printer drop down menu and page setup button
        printerSettingsBorderPanel.setBorder(BorderFactory.createTitledBorder("Printer Settings"));
        printerSettingsBorderPanel.setLayout(new GridBagLayout());
        printerNameComboBox.setPreferredSize(new Dimension(200,20));
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 0);
        printerSettingsBorderPanel.add(printerNameComboBox, gridBagConstraints);
        // The combo box lists whatever names the print service reports, and the first entry is
        // compared against the "No Printer Found" marker.
        String[] printerNameList = ps.getPrinterNameList();
        printerNameComboBox.setModel(new DefaultComboBoxModel(printerNameList));
        
        // When no printer is available, both the printer choice and Page Setup are disabled,
        // leaving only the preview usable.
        if (printerNameList[0].equals("No Printer Found")) {
            printerNameComboBox.setEnabled(false);
            propertiesButton.setEnabled(false);
        }

		// Selected before the action listener is attached below, so the initial selection does not
		// call performPrinterSelection. With no printer found there is none to select.
		if (ps.getCurrentPrinter() != null) {
			printerNameComboBox.setSelectedItem(ps.getCurrentPrinter().getName());
		}
        
        // Every later selection, whether made by the user or by setSelectedIndex in the Page Setup
        // handler, passes the combo box to the print service to switch printers.
        printerNameComboBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                ps.performPrinterSelection(printerNameComboBox);
            }
        });

        propertiesButton.setText("Page Setup");
        propertiesButton.setPreferredSize (new Dimension(90,23));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5,5,5,5);
        printerSettingsBorderPanel.add(propertiesButton, gridBagConstraints);
        propertiesButton.addActionListener(new java.awt.event.ActionListener() {
        	public void actionPerformed(ActionEvent evt) {
        		// The print service runs the page setup against the dialog's top-level window and
        		// returns the combo index of the printer to show afterwards.
        		int selectedIndex = ps.performPropertiesChange( propertiesButton.getTopLevelAncestor(), printerNameComboBox);
        		// setSelectedIndex always fires the combo box's action listener, so
        		// performPrinterSelection runs again with that index.
        		printerNameComboBox.setSelectedIndex(selectedIndex);
        		
	          	// The orientation and paper size labels are refreshed from the page format the
	          	// setup step may have changed, and the preview is repainted to match.
	          	setPrinterDetails();

	          	plotPreviewPanel.repaint();
        	}
        });
        
        // This is the formatting for the printerSettingsAndCursorsPanel, which will contain both the printerSettingsBorderPanel and the cursorsPanel
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        // The 90-pixel left inset moves the printer panel in from the left edge of its row.
        gridBagConstraints.insets = new Insets(0, 90, 0, 0);
        printerSettingsAndCursorsPanel.add(printerSettingsBorderPanel, gridBagConstraints);


		// Cursor buttons (e.g. zoom in, zoom out, pan, zoom to select)
		cursorsPanel.setLayout(new GridBagLayout());
		
		// Zoom in button
		zoomInButton.setIcon(IconConstants.ZOOM_IN_ICON);
		zoomInButton.setToolTipText("zoom in");
		zoomInButton.setOpaque(false);
		zoomInButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				plotPreviewPanel.setZoomIn();
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.weightx = 1.00;
		cursorsPanel.add(zoomInButton, gridBagConstraints);

		// Zoom out button
		zoomOutButton.setIcon(IconConstants.ZOOM_OUT_ICON);
		zoomOutButton.setToolTipText("zoom out");
		zoomOutButton.setOpaque(false);
		zoomOutButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				plotPreviewPanel.setZoomOut();
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.weightx = 1.00;
		cursorsPanel.add(zoomOutButton, gridBagConstraints);

		// zoom select button
		zoomSelectButton.setIcon(IconConstants.ZOOM_SELECT_ICON);
		zoomSelectButton.setToolTipText("zoom select");
		zoomSelectButton.setOpaque(false);
		zoomSelectButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				plotPreviewPanel.setZoomSelect();
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.weightx = 1.00;
		cursorsPanel.add(zoomSelectButton, gridBagConstraints);

		// pan button
		panViewButton.setIcon(IconConstants.PAN_ICON);
		panViewButton.setToolTipText("pan view");
		panViewButton.setOpaque(false);
		panViewButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				plotPreviewPanel.setCursorPanView();
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.weightx = 1.00;
		cursorsPanel.add(panViewButton, gridBagConstraints);

		// Add the cursorsPanel to the printerSettingsAndCursorsPanel
		gridBagConstraints = new GridBagConstraints();
		// The weighted cell lets the cursor buttons take up the row's spare width to the right of
		// the printer panel.
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.CENTER;
        gridBagConstraints.weightx = 1.00;
        gridBagConstraints.insets = new Insets(0, 25, 0, 0);
        printerSettingsAndCursorsPanel.add(cursorsPanel, gridBagConstraints);
    }
    
    
    
	private void initPlotPreivewPanel() {
		// The curved light-grey border replaces a titled border; the "Plot Preview" label added in
		// initComponents supplies the heading.
		plotPreviewPanel.setBorder(new CurvedBorder(Color.LIGHT_GRAY));

		// Layout of the plot preview pane
		GroupLayout plotPreviewLayout = new GroupLayout(plotPreviewPanel);
		plotPreviewPanel.setLayout(plotPreviewLayout);
		// A gap of minimum 0, preferred 717 and unbounded maximum gives the preview a preferred
		// size of about 717 by 523 pixels while still letting it grow or shrink with the dialog.
		plotPreviewLayout.setHorizontalGroup(
			plotPreviewLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGap(0, 717, Short.MAX_VALUE)
		);
		plotPreviewLayout.setVerticalGroup(
			plotPreviewLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGap(0, 523, Short.MAX_VALUE)
		);
	}
    

    
    
	/**
	 * The More Settings button sits at the left with weight 1, pushing Print and Close to the
	 * right edge; grid column 1 is left empty.
	 */
	private void initPrintButtonsPanel() {
		printButtonsPanel.setLayout(new GridBagLayout());

		// "More Settings" button formatting
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 1.00;
		printButtonsPanel.add(moreSettingsButton, gridBagConstraints);
		moreSettingsButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// The panel's visibility is the state being toggled; moreSettingsEnabled only
				// copies it so the choice can be saved on close.
				boolean isMoreSettingsEnabled = moreSettingsPanel.isVisible();
				moreSettingsPanel.setVisible(!isMoreSettingsEnabled);
				moreSettingsButton.setText((isMoreSettingsEnabled) ? "More Settings" : "Hide Settings");
				moreSettingsEnabled = !isMoreSettingsEnabled;
				// Widening happens only on the first click that shows the panel, so a
				// 900-pixel-wide window becomes 1130 once and keeps that width on later toggles.
				if (firstClickOfAdvancedSettingsButton && !isMoreSettingsEnabled) {
					firstClickOfAdvancedSettingsButton = false;
					int plotWidth = plotWindow.getWidth();
					int plotHeight = plotWindow.getHeight();
					plotWindow.setSize(plotWidth + 230, plotHeight);
				}
			}
		});

		// "Print" button formatting
		printButton.setText("Print");
		printButton.setPreferredSize(new Dimension(70, 23));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
		gridBagConstraints.insets = new Insets(0, 5, 0, 0);
		printButtonsPanel.add(printButton, gridBagConstraints);
		printButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				printButtonActionPerformed();
			}
		});

		// "Close" button formatting
		closeButton.setText("Close");
		closeButton.setPreferredSize (new Dimension(70,23));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
		gridBagConstraints.insets = new Insets(0, 5, 0, 2);
		printButtonsPanel.add(closeButton, gridBagConstraints);
		closeButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				closePlotWindow();
			}
		});
	}
    
  
    
	/**
	 * The initial "Landscape" and "11 x 8.5" texts are placeholders; setPrinterDetails at the end
	 * replaces them with values from the current page format.
	 */
	private void initPrinterDetailsPanel() {
		// Printer Details Panel formatting
		printerDetailsBorderPanel.setBorder(BorderFactory.createTitledBorder("Printer Details"));
		printerDetailsBorderPanel.setRequestFocusEnabled(false);
		printerDetailsBorderPanel.setLayout(new GridBagLayout());
		            
		// Orientation Label
		orientationLabel.setText("Orientation:");
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.ipadx = 5;
		gridBagConstraints.ipady = 5;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(0, 10, 0, 0);
		printerDetailsBorderPanel.add(orientationLabel, gridBagConstraints);
		            
		// Orientation value
		orientationTextLabel.setText("Landscape");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 1.00;
		gridBagConstraints.insets = new Insets(2, 0, 0, 0);
		printerDetailsBorderPanel.add(orientationTextLabel, gridBagConstraints);
		
		// Paper size
		paperSizeLabel.setText("Paper size:");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.ipadx = 5;
		gridBagConstraints.ipady = 5;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.weighty = 1.00;
		gridBagConstraints.insets = new Insets(0, 10, 0, 0);
		printerDetailsBorderPanel.add(paperSizeLabel, gridBagConstraints);

		// Set the initial text of the paper size value
		paperSizeTextLabel.setText("11\" x 8.5\"");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 1.00;
		gridBagConstraints.insets = new Insets(2, 0, 0, 0);
		printerDetailsBorderPanel.add(paperSizeTextLabel, gridBagConstraints);

		// Now, set the text of both of the printer details
		setPrinterDetails();
    }
    

    /**
     * Reads the print service's current page format; the Page Setup handler calls it again after
     * each change.
     */
    private void setPrinterDetails(){
        PageFormat pageFormat = ps.getPageFormat();
        
        // Orientation Text
        if (pageFormat.getOrientation() == 0) {
            orientationTextLabel.setText("Landscape");
        }
        else {
            orientationTextLabel.setText("Portrait");
        }
        
        // Paper Size Text (72 points per inch, rounded to two decimals)
        float pageWidth = Math.round(pageFormat.getWidth() / 72.0 * 100.0) / 100.0F;
        float pageHeight = Math.round(pageFormat.getHeight() / 72.0 * 100.0) / 100.0F;
        paperSizeTextLabel.setText(pageWidth + "\" x " + pageHeight + "\"");
    }
    
    
    /**
     * Stacks the title block panel, the plot scaling panel and a row with the Load and Save
     * buttons, each spanning the panel's width.
     */
    private void initPlotSettingPanel() {
        plotSettingsPanel.setBorder(BorderFactory.createTitledBorder("Plot Settings"));
        plotSettingsPanel.setLayout(new GridBagLayout());
        
        // Create Title Block panel
        initTitleBlockPanel();
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.ipadx = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 1.00;
        gridBagConstraints.weighty = 1.00;
        plotSettingsPanel.add (titleBlockBorderPanel, gridBagConstraints);
        
        // Create Plot Scaling panel
        initPlotScalingPanel();
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.00;
        gridBagConstraints.weighty = 1.00;
        gridBagConstraints.insets = new java.awt.Insets(10, 0, 0, 0);
        plotSettingsPanel.add (plotScalingBorderPanel, gridBagConstraints);
        
        // Create the load and save button
        initLoadSaveButtons();
        
        plotViewLoadButton.setText("Load...");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.weightx = 1.00;
        gridBagConstraints.weighty = 1.00;
        gridBagConstraints.insets = new Insets(10, 0, 10, 0);
        plotSettingsPanel.add (plotViewLoadButton, gridBagConstraints);
        
        plotViewSaveButton.setText("Save...");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.weightx = 1.00;
        gridBagConstraints.weighty = 1.00;
        gridBagConstraints.insets = new Insets(10, 0, 10, 0);
        plotSettingsPanel.add (plotViewSaveButton, gridBagConstraints);
    }
    
    
    
    /**
     * Load and Save work on a plot view object holding the ice file, view point, target, scale and
     * the title block setting.
     */
    private void initLoadSaveButtons() {
        plotViewLoadButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                IcePlotView plotView = new IcePlotView();
                // The view is applied only when loadPlotView reports success; otherwise the model
                // and controls stay as they were.
                boolean loadSuccessful = plotView.loadPlotView();
                if (loadSuccessful) {
                	Point3d viewPoint = plotView.getViewPoint();
	                Point3d viewTarget = plotView.getViewTarget();
	                float viewScale = plotView.getViewScale();
	                model.setViewPoint(viewPoint.x, viewPoint.y, viewPoint.z);
	                model.setViewTarget(viewTarget.x, viewTarget.y, viewTarget.z);
	                model.setViewScale(viewScale);
                	enableViewNavigation(true, true); // view navigation enabled
                    disablePlotScaling();
                    // doClick selects the plot-as-displayed radio button and runs its listener,
                    // which also sets the preview state and repaints.
                    plotAsDisplayedRadioButton.doClick();
                    plotPreviewPanel.repaint();
                }
            }
        });
        
        plotViewSaveButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                IcePlotView plotView1 = new IcePlotView();
                // The file recorded is the solution's path and file name joined exactly as
                // returned, with no separator added.
                plotView1.setIceFile(solution.getIceFilePath() + solution.getIceFileName());
                // The view point and target are copied into new points, so the saved view does not
                // follow later changes to the model.
                plotView1.setViewPoint(new Point3d(model.getViewPoint()));
        		plotView1.setViewTarget(new Point3d(model.getViewTarget()));
        		plotView1.setViewScale(model.getViewScale());
        		plotView1.setTitleBlockEnabled(titleBlockCheckBox.isSelected());
        		plotView1.setTitleBlockFile(" ");
                plotView1.savePlotView();
            }
        });
    }

    
  
    /**
     * This method initializes the preview state and scaling values and builds the Plot Scaling panel
     */
    private void initPlotScalingPanel() {
    	// Must run first: it chooses the restored preview state, selects its radio button and sets
    	// the tool and scale controls before the buttons and scale panel are laid out.
    	setupPreviewAndScalingInitialValues();
    	
    	// Create the Plot Scaling panel and general formmating
        plotScalingBorderPanel.setBorder(BorderFactory.createTitledBorder("Plot Scaling"));
        plotScalingBorderPanel.setLayout(new GridBagLayout());
        
        // Create the action buttons for switching between the different plot scaling options
        initPreviewStateButtons();
        
        // Create the "Scale" drop down menu and ratio text fields and apply button
        initScaleAndRatioPanel();
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        // The scale and ratio panel sits in row 4, below the four radio buttons in rows 0 to 3.
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.00;
        gridBagConstraints.weighty = 1.00;
        gridBagConstraints.insets = new Insets(10,0,0,0);
        plotScalingBorderPanel.add (plotScaleAndRatioPanel, gridBagConstraints);
    }



	/**
	 * Runs before initScaleAndRatioPanel fills the scale list and attaches its listeners, so the
	 * scale and ratio calls made here do not reach the combo box or text field listeners.
	 */
	private void setupPreviewAndScalingInitialValues() {
		// Set the initial preview state
		if (previewState == null) {
    		plotPreviewPanel.setPreviewState(PLOT_AS_DISPLAYED);
    		plotPreviewPanel.setFirstPaint(true);
            previewState = PLOT_AS_DISPLAYED;
    	}
    	else {
    		plotPreviewPanel.setPreviewState(previewState);
    		plotPreviewPanel.setFirstPaint(false);
    	}

		// Set the initial previous preview state
	    plotPreviewPanel.setPreviousPreviewState(previewState);

		// Initial view navigation tools enabled and plot scaling disabled
		if (previewState == PLOT_AS_DISPLAYED){
			plotAsDisplayedRadioButton.setSelected(true);
			enableViewNavigation(true, true);
			disablePlotScaling();
		}
		else if (previewState == FIT_DRAWING_TO_PLOT_AREA){
			fitDrawingRadioButton.setSelected(true);
			enableViewNavigation(false, false);
			disablePlotScaling();
		}
		else if (previewState == FIT_SELECTED_TO_PLOT_AREA){
			fitSelectedRadioButton.setSelected(true);
			enableViewNavigation(false, false);
			disablePlotScaling();
		}
		else if (previewState == PLOT_TO_SCALE){
			plotToScaleRadioButton.setSelected(true);
			enableViewNavigation(false, true);
			enablePlotScaling();
		}

        // Disable the "Fit Selected to Plot Area" button if no onscreen elements are selected
      	if (model.getSelectionCount() <= 0){
			fitSelectedRadioButton.setEnabled(false);
			
			// If needed, set the preview state
			if (previewState == FIT_SELECTED_TO_PLOT_AREA) {
				plotAsDisplayedRadioButton.setSelected(true);
				plotPreviewPanel.setPreviewState(PLOT_AS_DISPLAYED);
				scaleComboBox.setSelectedItem(IcePlotScale.RATIO);
				ratioFromText.setText(" ");
				ratioToText.setText(" ");
				scaleComboBox.setEnabled(false);
				ratioFromText.setEnabled(false);
				ratioToText.setEnabled(false);
				ratioColonLabel.setEnabled(false);
		        ratioApplyButton.setEnabled(false);
			}
      	}
	}
    
    
    
	/**
	 * Each radio handler sets the tools for its mode, calls setSelect on the preview, sets the new
	 * preview state and repaints.
	 */
	private void initPreviewStateButtons() {
		// Plot as displayed state button
		plotAsDisplayedRadioButton.setText("Plot as displayed in preview");
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 1.00;
		gridBagConstraints.weighty = 1.00;
		gridBagConstraints.insets = new Insets(0, 5, 0, 0);
		plotScalingBorderPanel.add(plotAsDisplayedRadioButton, gridBagConstraints);
		plotAsDisplayedRadioButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				enableViewNavigation(true, true); // view navigation enabled
				disablePlotScaling();
				plotPreviewPanel.setSelect();
				plotPreviewPanel.setPreviewState(PLOT_AS_DISPLAYED);
				plotPreviewPanel.repaint();
			}
		});

		// Fit drawing button
		fitDrawingRadioButton.setText("Fit drawing to plot area");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 1.00;
		gridBagConstraints.weighty = 1.00;
		gridBagConstraints.insets = new Insets(0, 5, 0, 0);
		plotScalingBorderPanel.add(fitDrawingRadioButton, gridBagConstraints);
		fitDrawingRadioButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				enableViewNavigation(false, false); // no view navigation
				disablePlotScaling();
				plotPreviewPanel.setSelect();
				plotPreviewPanel.setPreviewState(FIT_DRAWING_TO_PLOT_AREA);
				plotPreviewPanel.repaint();
			}
		});

		// Fit selection button
		fitSelectedRadioButton.setText("Fit selected to plot area");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 1.00;
		gridBagConstraints.weighty = 1.00;
		gridBagConstraints.insets = new Insets(0, 5, 0, 0);
		plotScalingBorderPanel.add(fitSelectedRadioButton, gridBagConstraints);
		fitSelectedRadioButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				enableViewNavigation(false, false); // no view navigation
				disablePlotScaling();
				plotPreviewPanel.setSelect();
				plotPreviewPanel.setPreviewState(FIT_SELECTED_TO_PLOT_AREA);
				plotPreviewPanel.repaint();
			}
		});

		// Plot to scale button
		plotToScaleRadioButton.setText("Plot to scale");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 1.00;
		gridBagConstraints.weighty = 1.00;
		gridBagConstraints.insets = new Insets(0, 5, 0, 0);
		plotScalingBorderPanel.add(plotToScaleRadioButton, gridBagConstraints);
		plotToScaleRadioButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// Scaling is enabled before the tools and state change, so the preview repaints
				// with the ratio restored by enablePlotScaling.
				enablePlotScaling();
				enableViewNavigation(false, true); // pan is enabled
				plotPreviewPanel.setSelect();
				plotPreviewPanel.setPreviewState(PLOT_TO_SCALE);
				plotPreviewPanel.repaint();
				// Apply stays off until the user edits a ratio field and validateRatio accepts
				// both values.
				ratioApplyButton.setEnabled(false); // disable the apply button until a new value is inputed
			}
		});
		
		// Group these action buttons together
		ButtonGroup plotScaleButtonGroup = new ButtonGroup();
		plotScaleButtonGroup.add(plotAsDisplayedRadioButton);
		plotScaleButtonGroup.add(fitDrawingRadioButton);
		plotScaleButtonGroup.add(fitSelectedRadioButton);
		plotScaleButtonGroup.add(plotToScaleRadioButton);
	}  
    
   
	/**
	 * Lays out Scale and Ratio in two rows, with the from field, colon, to field and Apply button
	 * across row 1.
	 */
	private void initScaleAndRatioPanel() {
        plotScaleAndRatioPanel.setLayout(new GridBagLayout());
        
        // Scale drop down menu
        scaleLabel.setText("Scale:");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        plotScaleAndRatioPanel.add(scaleLabel, gridBagConstraints);
        
        // Ratio:
        ratioLabel.setText("Ratio:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(5,0,0,0);
        plotScaleAndRatioPanel.add(ratioLabel, gridBagConstraints);
        
        // Scale options drop down menu
        scaleComboBox.setModel(new DefaultComboBoxModel(IcePlotScale.getScales(currMeasurement)));
        scaleComboBox.setPreferredSize (new Dimension(95,20));
        scaleComboBox.setMinimumSize(new Dimension(88,20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.00;
        gridBagConstraints.insets = new Insets(0, 1, 0, 0);
        plotScaleAndRatioPanel.add(scaleComboBox, gridBagConstraints);
        // Runs on every selection, including setSelectedItem calls from disablePlotScaling,
        // enablePlotScaling and Apply, because JComboBox fires an action event each time.
        scaleComboBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                JComboBox cb = (JComboBox)evt.getSource();   
                // This local variable hides the field of the same name; the next line stores it in
                // the field through plotWindow.
                IcePlotScale plotScale = (IcePlotScale)cb.getSelectedItem(); // Get the selected ratio
                plotWindow.plotScale = plotScale;
                // Choosing RATIO only records it, leaving the view scale and the ratio texts as
                // they are, so a ratio just applied or shown is not overwritten.
                if (plotScale == IcePlotScale.RATIO){
                    return;
                }
                // "0.#" shows at most one decimal, for example 48 becomes "48" and 12.5 stays
                // "12.5"; setting the texts fires validateRatio, which enables Apply when both
                // values are accepted.
                DecimalFormat df = new DecimalFormat("0.#");
                model.setViewScale(plotScale.getScaleFactor());
                ratioFromText.setText(df.format(plotScale.getFrom()) + "");
                ratioToText.setText(df.format(plotScale.getTo()) + "");
                plotPreviewPanel.repaint();
            }
        });
        
         // Ratio text fields
        ratioFromText.setText("");
        ratioFromText.setHorizontalAlignment(JTextField.CENTER);
        ratioFromText.setPreferredSize(new Dimension(35,20));
        ratioFromText.setMinimumSize(new Dimension(30,20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(5,1,0,0);
        plotScaleAndRatioPanel.add(ratioFromText, gridBagConstraints);
        // Every insert, removal or attribute change in the from field re-runs validation,
        // including changes made by setText in code.
        ratioFromText.getDocument().addDocumentListener(new DocumentListener() {
        	public void changedUpdate(DocumentEvent documentEvent) {
        		validateRatio(ratioFromText);
			}
			public void insertUpdate(DocumentEvent documentEvent) {
        		validateRatio(ratioFromText);
			}
			public void removeUpdate(DocumentEvent documentEvent) {
        		validateRatio(ratioFromText);
			}
        });
        
        // Ratio colon (:) label
        ratioColonLabel.setText(":");
        ratioColonLabel.setHorizontalTextPosition(SwingConstants.CENTER);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(5,0,0,0);
        plotScaleAndRatioPanel.add(ratioColonLabel, gridBagConstraints);
        
        // Second ratio text field
        ratioToText.setText("");
        ratioToText.setHorizontalAlignment(JTextField.CENTER);
        ratioToText.setPreferredSize(new Dimension(65,20));
        ratioToText.setMinimumSize(new Dimension(50,20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5,0,0,0);
        plotScaleAndRatioPanel.add(ratioToText, gridBagConstraints);
        // Validates the to field in the same way as the from field, so Apply depends on both
        // fields together.
        ratioToText.getDocument().addDocumentListener(new DocumentListener() {
        	public void changedUpdate(DocumentEvent documentEvent) {
        		validateRatio(ratioToText);
			}
			public void insertUpdate(DocumentEvent documentEvent) {
        		validateRatio(ratioToText);
			}
			public void removeUpdate(DocumentEvent documentEvent) {
        		validateRatio(ratioToText);
			}
        });
       
        // Apply button
        ratioApplyButton.setText("Apply");
        ratioApplyButton.setPreferredSize(new Dimension(38,20));
        ratioApplyButton.setMinimumSize(new Dimension(30,20));
        ratioApplyButton.setMargin(new Insets(1,1,1,1));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        gridBagConstraints.insets = new Insets(5,3,0,0);
        plotScaleAndRatioPanel.add(ratioApplyButton, gridBagConstraints);
        ratioApplyButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // Apply is enabled only after both fields pass validateRatio, so both texts parse
                // to non-zero numbers here.
                float fromValue = Float.parseFloat(ratioFromText.getText());
                float toValue = Float.parseFloat(ratioToText.getText());
                // The view scale is to divided by from: 1 : 48 gives 48, and 2 : 1 gives 0.5.
                float viewScale = toValue / fromValue;
                // Rewriting the texts fires validateRatio and may re-enable Apply, so Apply is
                // disabled after these calls, not before.
                ratioFromText.setText(formatScale(fromValue)); // Format the values to three or less decimal places
                ratioToText.setText(formatScale(toValue));
                
                model.setViewScale(viewScale);
                ratioApplyButton.setEnabled(false);
                // Selecting RATIO marks the scale as custom; the combo listener returns early for
                // RATIO, so the scale just set is kept.
                scaleComboBox.setSelectedItem(IcePlotScale.RATIO);
                // Stored so that enablePlotScaling and the shared settings can show this ratio
                // again later.
                plotWindow.ratioFrom = fromValue;
                plotWindow.ratioTo = toValue;
                plotPreviewPanel.repaint();
            }
        });
    }
	
	
	/**
	 * Builds the title block check box and its info button; the check box adds or removes the
	 * block, and the button picks a different one.
	 */
	private void initTitleBlockPanel() {
        titleBlockBorderPanel.setBorder(BorderFactory.createTitledBorder("Title Block"));
        titleBlockBorderPanel.setLayout(new GridBagLayout());
        titleBlockCheckBox.setText("Include Title Block");
        titleBlockCheckBox.setSelected(false);
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.00;
        titleBlockBorderPanel.add(titleBlockCheckBox, gridBagConstraints);
        titleBlockCheckBox.addItemListener(new java.awt.event.ItemListener(){
            public void itemStateChanged(ItemEvent e) {
                // Each time the box is checked, the chooser's default title block replaces the
                // current one; unchecking only hides the block and keeps it stored.
                if (titleBlockCheckBox.isSelected()) {
                    titleBlockInfoButton.setEnabled(true);
                    
                    // Use the default title block
                    IceTitleBlockChooser chooser = new IceTitleBlockChooser(plotSettings, plotPreviewPanel);
                    IceOutputTitleBlockPlus titleBlockPlus = chooser.getDefaultTitleBlock();
                    // Text nodes for the block's attributes are created only for a non-null
                    // default block.
                    if (titleBlockPlus != null) {
                    	titleBlockPlus.createOutputTextNodesForAttributes();
                    }
                    
                    // Set the title block and enabled
                    plotPreviewPanel.setCurrTitleBlock(titleBlockPlus);
                    plotPreviewPanel.setTitleBlockEnabled(true);
                    plotPreviewPanel.repaint();
                }
                
                else {                    
                    titleBlockInfoButton.setEnabled(false);
                    plotPreviewPanel.setTitleBlockEnabled(false);
                    plotPreviewPanel.repaint();
                }
            }
        });

        titleBlockInfoButton.setText("Title Block Info...");
        // Starts disabled and is enabled only by checking the title block box.
        titleBlockInfoButton.setEnabled(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.00;
        gridBagConstraints.insets = new Insets(2,20,5,0);
        titleBlockBorderPanel.add(titleBlockInfoButton, gridBagConstraints);
        titleBlockInfoButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt){
                // A null result from the chooser keeps the current title block; the preview is
                // repainted in either case.
                IceTitleBlockChooser titleBlockChooser = new IceTitleBlockChooser(plotSettings, plotWindow);
                IceOutputTitleBlockPlus titleBlockPlus = titleBlockChooser.getTitleBlock();
                if (titleBlockPlus != null) {
                    plotPreviewPanel.setCurrTitleBlock(titleBlockPlus);
				}
                plotPreviewPanel.repaint();
            }
        });
	}
    

	/**
	 * Marks a ratio field red when its text is not a number or is zero, updates that field's
	 * validity flag, and enables Apply only when both flags are true.
	 */
	private void validateRatio (JTextField ratioText) {
		boolean ratioValid = false;
		float value = 0f;
		
		// Test if the text contains a non-zero float
		try {
			String text = ratioText.getText().trim();
			// The background is reset to white first, so a field that was red clears as soon as
			// its text becomes empty or valid.
			ratioText.setBackground(Color.WHITE);
			// Empty or blank text is treated as invalid but is not marked red, for example after
			// the fields are cleared.
			if (!text.isEmpty()) {
				 value = Float.parseFloat(text);
				 // A value that MathUtilities judges equal to 0 within 0.001 is rejected, because
				 // the from value becomes a divisor in Apply; for example "0" turns red while "48"
				 // is accepted.
				 if (MathUtilities.isSameFloat(value, 0f, 0.001f)) {
					ratioText.setBackground(Color.RED);
				 }
				 else {
					ratioValid = true;
				 }
			}
		}
		catch(NumberFormatException formatException) {
			ratioText.setBackground(Color.RED);
			ratioValid = false;
		}
		
		// The field is identified by reference, so only the flag for the field that changed is
		// updated.
		if (ratioText == ratioFromText) {
			ratioFromValid = ratioValid;
		}
		else if (ratioText == ratioToText) {
			ratioToValid = ratioValid;
		}
		
		ratioApplyButton.setEnabled(ratioFromValid && ratioToValid);
	}
	
    
    /**
     * Shows the current view scale as a fixed 1 : scale ratio, for example a scale of 0.5 shows as
     * 1 : 0.5, and locks all scale inputs.
     */
    public void disablePlotScaling() {
        float viewScale = model.getViewScale();
        // The combo listener records RATIO and returns early, so the view scale is not changed
        // here.
        scaleComboBox.setSelectedItem(IcePlotScale.RATIO);
        // These setText calls fire validateRatio and may enable Apply; the disabling at the end of
        // the method comes after them and keeps Apply off.
        ratioFromText.setText("1");
        ratioToText.setText(formatScale(viewScale));
        ratioFrom = 1;
        ratioTo = viewScale;
        scaleComboBox.setEnabled(false);
        ratioFromText.setEnabled(false);
        ratioToText.setEnabled(false);
        ratioColonLabel.setEnabled(false);
        ratioApplyButton.setEnabled(false);
    }
    
    
    /**
     * Restores the ratio shown for plot-to-scale in one of three cases: a preset scale, a custom
     * ratio, or nothing chosen yet, which shows 1 : current view scale.
     */
    public void enablePlotScaling() {
		float viewScale = model.getViewScale();
        if ((plotScale != null) && (plotScale != IcePlotScale.RATIO)) {
        	// Selecting a preset runs the combo listener, which sets the view scale to that preset
        	// and writes its texts; the two lines below then show the stored ratio instead.
        	scaleComboBox.setSelectedItem(plotScale);
	        ratioFromText.setText(formatScale(ratioFrom));
	        ratioToText.setText(formatScale(ratioTo));
        }
        else {
			scaleComboBox.setSelectedItem(IcePlotScale.RATIO);
	        if (plotScale == null) {
	        	ratioFromText.setText("1");
	        	ratioToText.setText(formatScale(viewScale));
	        }
	        else {
	        	// A custom ratio shows the last ratio kept in ratioFrom and ratioTo, which
	        	// disablePlotScaling sets to 1 : the view scale.
	        	ratioFromText.setText(formatScale(ratioFrom));
	        	ratioToText.setText(formatScale(ratioTo));
	        }
		}
        scaleLabel.setEnabled(true);
        ratioLabel.setEnabled(true);
        scaleComboBox.setEnabled(true);
        ratioFromText.setEnabled(true);
        ratioToText.setEnabled(true);
        ratioColonLabel.setEnabled(true);
        // Apply starts disabled and is turned on only by an edit that validateRatio accepts.
        ratioApplyButton.setEnabled(false);
    }
    

    /**
     * "###.###" gives up to three decimals with no trailing zeros, so 48.0 becomes "48" and 0.3333
     * becomes "0.333".
     */
    private String formatScale(float scale) {
		DecimalFormat decimalFormat = new DecimalFormat("###.###");
		return decimalFormat.format(scale);
    }

    
    /**
     * Zoom in, zoom out and zoom select share one flag; pan has its own, so plot-to-scale can
     * allow panning without zooming.
     */
    private void enableViewNavigation(boolean zoomAreEnabled, boolean panIsEnabled) {
		zoomInButton.setEnabled(zoomAreEnabled);
		zoomOutButton.setEnabled(zoomAreEnabled);
		zoomSelectButton.setEnabled(zoomAreEnabled);
		panViewButton.setEnabled(panIsEnabled);    	
    }
    
    
    private void printButtonActionPerformed() {
	    PrintService ps2 = ps.getCurrentPrinter();
	    // Without a current printer the Print button does nothing.
	    if (ps2 != null) {
	        try {
		        // The renderer is built from the model and the preview panel, so the preview's
		        // state and title block settings are available to it.
		        PrintRenderer printRenderer = new PrintRenderer(model, plotPreviewPanel);
		        PrinterJob printerJob = PrinterJob.getPrinterJob();
		        printerJob.setPrintService(ps2);
		        // The job uses the page format from the print service, the same one shown in
		        // Printer Details, and is named after the ice file.
		        printerJob.setPrintable(printRenderer, ps.getPageFormat());
		        printerJob.setJobName(solution.getIceFileName());
		        // print is called directly, without printDialog, so the job goes to the selected
		        // printer with no further prompt.
		        printerJob.print();
	        }
	        catch (PrinterException pe) {
				// A PrinterException is reported to the user in a dialog and logged with its stack
				// trace; the plot window stays open.
				IceOptionPane.showMessageDialog(this, "Failed to print document", "Print Error", JOptionPane.ERROR_MESSAGE);
				logger.error("Failed to print document", pe);
	        }
        }
	}
    
    
    public PreviewRenderer getPlotPreviewPanel() {
		return plotPreviewPanel;
	}

	
	public IcePrintService getIcePrintService() {
		return ps;
	}
	
	
	/**
	 * The Close button and the window-closing event both end here, so the settings are always
	 * saved before dispose.
	 */
	private void closePlotWindow() {
		savePlotSettings();
		this.dispose();
	}
	
	
	private void savePlotSettings() {
		// Copies the printer, page format, panel visibility, preview state, view and scale, ratio
		// texts and title block into the static settings read by the next constructor.
		PrintService currentPaper = ps.getCurrentPrinter();
		plotSettings.setPrinter(currentPaper);
		
		PageFormat pageFormat = ps.getPageFormat();
		plotSettings.setPageFormat(pageFormat);
		
		plotSettings.setMoreSettingsEnabled(moreSettingsEnabled);
		// The preview state is taken from the preview panel, which holds the mode last chosen, not
		// from the previewState field.
		plotSettings.setPreviewState(plotPreviewPanel.getPreviewState());

		// New points are stored so the saved view does not follow later changes to the model.
		plotSettings.setViewPoint(new Point3d(model.getViewPoint()));
		plotSettings.setViewTarget(new Point3d(model.getViewTarget()));

		plotSettings.setViewScale(model.getViewScale());
		// The saved item may be RATIO, which enablePlotScaling treats as a custom ratio when the
		// dialog is next opened.
		plotSettings.setPlotScale((IcePlotScale)scaleComboBox.getSelectedItem());
        // The ratios are read back from the text fields as they are currently displayed.
        plotSettings.setRatioFrom(Float.parseFloat(ratioFromText.getText()));
        plotSettings.setRatioTo(Float.parseFloat(ratioToText.getText()));
        plotSettings.setTitleBlock(plotPreviewPanel.getCurrTitleBlock());
        plotSettings.setTitleBlockEnabled(titleBlockCheckBox.isSelected());
    }
	
	
	
	/*************************************************************************************
	 * Window listener class - saves the plot settings before the window is closed.
	 *************************************************************************************/
	private class PlotWindowListener extends WindowAdapter {
		/**
		 * Handles the frame's close button, which does nothing by itself because of
		 * DO_NOTHING_ON_CLOSE.
		 */
		public void windowClosing(WindowEvent winEvt) {
			closePlotWindow();
		}
	}
}
