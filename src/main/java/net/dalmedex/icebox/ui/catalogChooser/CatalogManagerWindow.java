/*
 * Builds and runs a fixed-size Swing window that lists catalogs in a three-column table and
 * applies the user's choices. The constructor first lays out the banner, table and button row. It
 * then fills the table by running a CatalogPopulator and waiting for its result. The OK button
 * repeats a dialog while ICE processes are still reported, then hands the checked rows to a
 * CatalogUpdater, which does the configuration in the background. The static entry points either
 * start this window on the event thread or, when an external manager executable sits in the
 * working directory, launch that instead.
 */
package net.dalmedex.icebox.ui.catalogChooser;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ExecutionException;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.table.DefaultTableModel;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.IceBoxConstants;
import net.lanmerex.utilities.WindowUtilities;
import net.dalmedex.icebox.ui.CatalogTable;
import net.dalmedex.icebox.ui.GUILoaderUtilities;
import net.dalmedex.icebox.utilities.FileUtilities;
import net.dalmedex.icebox.utilities.Path;

import org.apache.log4j.Logger;

public class CatalogManagerWindow {

	/**
	 * Fixed size for the OK and Close buttons, set as both minimum and preferred size so the
	 * FlowLayout panel gives them the same footprint.
	 */
	private static final int BUTTON_HEIGHT = 31;
	private static final int BUTTON_WIDTH = 88;
	private static final String CATALOG_MANAGER_TITLE = "Catalog Manager";
	/**
	 * Resolved against the process's working directory by launchCatalogManagerWindow, and also
	 * used as the command to run.
	 */
	private static final String CATALOG_MANAGER_EXE = "CatalogManager.exe";

	private static Logger logger = Logger.getLogger(CatalogManagerWindow.class);

	/**
	 * The path of versions.xml inside the catalog root, joined with the platform separator.
	 */
	public static final String LOCAL_DESCRIPTOR = IceBoxApp.CATALOG_ROOT
			+ File.separator + "versions.xml";

	private JFrame frame;
	private CatalogTable catalogTable;
	/**
	 * Backing model of the catalog table. Each row must hold the ProductInformationRow in column 0
	 * and a Boolean in column 2, because updateCatalogs casts those cells.
	 */
	private DefaultTableModel catalogTableModel;
	private JEditorPane linkToHelpTopic;
	private JButton closeButton;

	private JButton okButton;
	private ImageIcon catalogTableBannerImage; 

	public CatalogManagerWindow() {
		// Layout must run first, because populateCatalogs writes into the table model that
		// initComponents creates.
		initComponents();
		populateCatalogs();
	}

	private void initComponents() {
		frame = new JFrame();
		frame.setTitle(CATALOG_MANAGER_TITLE);
		frame.setSize(700, 450);
		frame.setResizable(false);
		frame.setIconImage(IceBoxConstants.NEWSTYLE_ICEBOX_IMAGE);
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// Centres the frame on the screen. On a 1920x1080 screen the 700x450 frame lands at
		// 960-350=610 and 540-225=315.
		frame.setLocation(screenSize.width / 2 - frame.getWidth() / 2,
				screenSize.height / 2 - frame.getHeight() / 2);

		Container container = frame.getContentPane();
		container.setLayout(new GridBagLayout());
		GridBagConstraints constraints;

		// Creates the model, the table and the banner icon before the layout helpers below read
		// those fields.
		setCatalogTableAsUpdater();
		
		constraints = new GridBagConstraints();
		initBannerImage(constraints, container);
		
		constraints = new GridBagConstraints();
		initTableScrollPane(constraints, container);

		constraints = new GridBagConstraints();
		initButtonPanel(constraints, container);
	}

	private void setCatalogTableAsUpdater() {
		String[] column_names = { "Catalog", "Version", "On" };
		// Starts with zero rows; populateCatalogs adds them later.
		catalogTableModel = new DefaultTableModel(column_names, 0);
		catalogTable = new CatalogTable(catalogTableModel);
		catalogTableBannerImage = new ImageIcon(Path.PATH_IMAGES_ICONS_CATALOG_MANAGER_BANNER); 
	}

	private void initBannerImage(GridBagConstraints constraints, Container container){
		JLabel bannerLabel = new JLabel();
		bannerLabel.setIcon(catalogTableBannerImage);
		constraints.gridy = 1;
		constraints.gridwidth = 4;
		constraints.weightx = 1;
		constraints.weighty = 1;
		container.add(bannerLabel);
	}
	
	private void initTableScrollPane(GridBagConstraints constraints,
			Container container) {

		JScrollPane scrollPane;
		scrollPane = new JScrollPane(catalogTable,
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		constraints.gridy = 2;
		constraints.gridwidth = 4;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.weightx = 1;
		constraints.weighty = 1;
		constraints.insets = new Insets(3, 6, 3, 6);
		container.add(scrollPane, constraints);

	}

	private void initButtonPanel(GridBagConstraints constraints,
			Container container) {
		JPanel buttonPanel = getButtonPanel();
		constraints = new GridBagConstraints();
		constraints.gridy = 3;
		constraints.gridwidth = 2;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.anchor = GridBagConstraints.LINE_START;
		constraints.weightx = 1;
		constraints.insets = new Insets(3, 3, 6, 3);
		container.add(buttonPanel, constraints);
	}

	// Builds the panel with the help link and the OK and Close buttons.
	private JPanel getButtonPanel() {
		JPanel buttonPanel = new JPanel(new GridBagLayout());

		GridBagConstraints c = new GridBagConstraints();

		linkToHelpTopic = createLink("", "");
		c.anchor = GridBagConstraints.CENTER;
		c.gridx = 1;
		c.insets = new Insets(3, 3, 3, 3);
		buttonPanel.add(linkToHelpTopic, c);

		JPanel buttonOnlyPanel = new JPanel(new FlowLayout());

		okButton = new JButton("OK");
		okButton.addActionListener(getOkButtonAction());
		// These anchor and column settings take effect when buttonOnlyPanel is added below. The
		// buttons themselves go into the FlowLayout panel without constraints.
		c.anchor = GridBagConstraints.EAST;
		c.gridx = 2;
		c.insets = new Insets(3, 3, 3, 3);
		okButton.setMinimumSize(new Dimension(BUTTON_WIDTH, BUTTON_HEIGHT));
		okButton.setPreferredSize(new Dimension(BUTTON_WIDTH, BUTTON_HEIGHT));
		buttonOnlyPanel.add(okButton);

		closeButton = new JButton("Close");
		closeButton.addActionListener(getCloseButtonActionListener());
		closeButton.setMinimumSize(new Dimension(BUTTON_WIDTH, BUTTON_HEIGHT));
		closeButton.setPreferredSize(new Dimension(BUTTON_WIDTH, BUTTON_HEIGHT));
		buttonOnlyPanel.add(closeButton);

		buttonPanel.add(buttonOnlyPanel, c);

		return buttonPanel;
	}

	/**
	 * @return This method returns the actionListener for the "OK" button.
	 */
	private ActionListener getOkButtonAction() {
		return new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Asks for the running ICE processes. If there are none, dialogResponse stays 0,
				// which equals JOptionPane.YES_OPTION, so the update goes ahead without any
				// dialog.
				List<String> iceProcesses = ApplicationConflictPanel
						.getIceProcesses();
				int dialogResponse = 0;
				if (!iceProcesses.isEmpty()) {
					dialogResponse = catalogTable
							.showICEOpenDialog(iceProcesses);
					iceProcesses = ApplicationConflictPanel.getIceProcesses();
					// Shows the dialog again while the user answers 0 (yes) and processes are
					// still running; any other answer ends the loop and cancels below. Example:
					// answering yes while one process is still open repeats the dialog, and
					// answering yes after it has closed exits with 0 and updates.
					while (dialogResponse == 0 && !iceProcesses.isEmpty()) {
						dialogResponse = catalogTable
								.showICEOpenDialog(iceProcesses);
						iceProcesses = ApplicationConflictPanel
								.getIceProcesses();
					}
				}

				if (dialogResponse != JOptionPane.YES_OPTION) {
					return;
				} else {
					updateCatalogs();
					shutdown();
				}
			}
		};
	}

	/**
	 * This method returns the actionListener the "Close" button.
	 * 
	 * @return the listener that closes the window
	 */
	private ActionListener getCloseButtonActionListener() {
		return new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				shutdown();
			}
		};
	}

	/**
	 * This method creates an HTML link to the given URL.
	 * 
	 * @param text
	 *            The text of the link.
	 * @param url
	 *            The link target.
	 * @return the pane showing the link
	 */
	private JEditorPane createLink(String text, String url) {

		JEditorPane htmlPane;

		// The text and URL are concatenated into the HTML without escaping, so they must already
		// be valid markup and attribute content.
		htmlPane = new JEditorPane("text/html", "<html>" + " <a href='" + url
				+ "'>" + text + "</a>");
		htmlPane.setEditable(false);
		htmlPane.setOpaque(false);
		htmlPane.setBackground(null);

		htmlPane.addHyperlinkListener(new HyperlinkListener() {
			public void hyperlinkUpdate(HyperlinkEvent hle) {
				// Only clicks act; hover events are ignored. A malformed URI is logged as a
				// warning and a failure to open is logged at debug level, so neither reaches the
				// user.
				if (HyperlinkEvent.EventType.ACTIVATED.equals(hle
						.getEventType())) {
					try {
						WindowUtilities.openLink(hle.getURL().toURI());
					} catch (URISyntaxException e) {
						logger.warn("Invalid URL in message window. "
								+ e.getMessage());
					} catch (IOException e) {
						logger.debug("Failed to open link in message window. "
								+ e.getMessage());
					}
				}
			}
		});

		return htmlPane;
	}
	
	/**
	 * This method handles shutting down the window.
	 */
	private void shutdown(){
		frame.setVisible(false);
		frame.dispose();	
	}

	/**
	 * This method is invoked when you click the OK button.
	 */
	private void updateCatalogs() {
		
		// Disable buttons while running the updater
		frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		// Together with the close operation above, this blocks the title-bar close and both
		// buttons so the user cannot leave mid-run; the updater's done method later disposes this
		// frame.
		okButton.setEnabled(false);
		closeButton.setEnabled(false);

		// Get order of catalogs to be installed
		List<ProductInformationRow> selectedProducts = new LinkedList<ProductInformationRow>();
		// Collects the checked rows in table order, which is the order CatalogUpdater configures
		// them in.
		for (int i = 0;i < catalogTableModel.getRowCount(); i++) {
			if ((Boolean)catalogTableModel.getValueAt(i, 2)) {
				selectedProducts.add((ProductInformationRow)catalogTableModel.getValueAt(i, 0));
			}
		}
		
		// Configure catalogs
		CatalogUpdater catalogUpdater = new CatalogUpdater(selectedProducts, frame);
		catalogUpdater.execute();
		
		// Enable buttons for further modification
		okButton.setEnabled(true);
		closeButton.setEnabled(true);
	}

	public void setVisible(boolean visible) {
		frame.setVisible(visible);
	}

	private void populateCatalogs() {
		// Without a catalog root the table stays empty.
		if (IceBoxApp.CATALOG_ROOT == null) return;

		
		Vector tableData = catalogTableModel.getDataVector();
		// Clears the model's backing vector directly; the new rows are then appended to this same
		// vector.
		tableData.clear();
		
		CatalogPopulator catalogPopulator = new CatalogPopulator(new File(IceBoxApp.CATALOG_ROOT), catalogTable);
		// execute runs the scan on a worker thread and get below waits for it, so the constructor
		// returns only after the table has its rows.
		catalogPopulator.execute();
		
		try{
			
			List<ProductInformationRow> productChoices = catalogPopulator.get();
			
			for (ProductInformationRow productChoice : productChoices) {
				addProductAsRow(tableData, productChoice);
			}
			
		}catch(InterruptedException e){
			// If the wait is interrupted or the scan fails, the trace is printed and the table
			// stays empty, because rows are added only after get succeeds.
			e.printStackTrace();
		}catch(ExecutionException e){
			e.printStackTrace();
		}
	}

	private void addProductAsRow(Vector<Vector<Object>> tableData, ProductInformationRow product){
		// Appends the row's own vector, whose layout must match the three column names.
		tableData.add(product.getRowVector());
	}
	
	public static void main(String[] args) {
		// The logger, OS-specific properties and look and feel are set up before any Swing
		// component is created.
		IceBoxApp.initLogger();
		GUILoaderUtilities.loadOSSpecificProperties();
		GUILoaderUtilities.setLookAndFeel(true);
		startCatalogManagerWindow();
	}

	private static void startCatalogManagerWindow() {
		// Builds the window on the event dispatch thread, as Swing components require.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				new CatalogManagerWindow().setVisible(true);
			}
		});
	}

	public static void launchCatalogManagerWindow() {
		File catalogManagerEXE = new File(CATALOG_MANAGER_EXE);

		if (catalogManagerEXE.exists()) {
			launchCatalogManagerEXE();
		} else {
			startCatalogManagerWindow();
		}
	}

	private static void launchCatalogManagerEXE() {
		try {
			ProcessBuilder catalogManagerProcess = new ProcessBuilder(
					CATALOG_MANAGER_EXE);
			// Passes the started process and the executable name to captureOutputFromProcess. If
			// the process fails to start, the error is logged and no window is shown.
			FileUtilities.captureOutputFromProcess(catalogManagerProcess.start(), CATALOG_MANAGER_EXE);
		} catch (IOException e) {
			logger.error("Could not make connection with Catalog Manager executable",e);
		}
	}
}
