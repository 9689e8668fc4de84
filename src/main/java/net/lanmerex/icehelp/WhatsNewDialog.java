/*
 * A single window shows the What's New help pages: a banner across the top, a navigation panel on
 * the left feeding a browser pane on the right, and a bottom bar with Close and an optional "Don't
 * show this again" box. checkWhatsNew reads a flag from the properties file and calls
 * showWhatsNewDialog. That method builds the instance once on the event thread and shows it only
 * if the navigation panel reported new content. Pages chosen in the navigation panel reach the
 * browser through setURL. Ticking the box before Close writes the flag back as false.
 */
package net.lanmerex.icehelp;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import net.lanmerex.IceApp;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.utilities.GuiUtilities;
import net.dalmedex.icebox.ui.GUILoaderUtilities;
import net.dalmedex.icebox.utilities.Path;
import net.dalmedex.icebox.utilities.PropertyWrapper;
import net.dalmedex.icebrowser.BrowserThread;
import net.dalmedex.icebrowser.IceBrowser;

import org.apache.log4j.Logger;

/**
 * A dialog that displays the latest "What's New" section.
 * Whether it is shown on start-up is controlled by
 * "Property_Files/whatsNew.properties".
 */
public class WhatsNewDialog extends JFrame implements HelpNavListener {
	private static final long serialVersionUID = 757245527986812371L;
	private static Logger logger = Logger.getLogger(WhatsNewDialog.class);
	/**
	 * Layout sizes, colors, texts and the banner image name are read from this file when the class
	 * loads.
	 */
	private static final PropertyWrapper uiProperties = PropertyWrapper.createPropertyHelper(
			"Property_Files/whatsNewUI.properties");
	static final String WHATS_NEW_PROPERTIES_FILE = "Property_Files/whatsNew.properties";
	//property to indicate if the What's New dialog should be displayed or not
	private static final String WHATS_NEW = "show.whatsNew";
	public static final String WHATS_NEW_DEFAULT = "default.section";

	private static int HEIGHT = uiProperties.getIntProperty("frame_height");
	private static int WIDTH = uiProperties.getIntProperty("frame_width");
	private static final Font LARGE_FONT = new Font("Tahoma", Font.BOLD, 18);
	private static final Font MEDIUM_FONT = new Font("Tahoma", Font.BOLD, 16);
	private static final Font SMALL_FONT = new Font("Tahoma", Font.PLAIN, 12);

	private static final Color BG_NAV_COLOR = uiProperties.getColorProperty("nav_bg_color");
	private static final Color FG_NAV_COLOR = uiProperties.getColorProperty("nav_fg_color");
	private static final Color BG_TAB_COLOR = uiProperties.getColorProperty("tab_bg_color");
	private static String TITLE = uiProperties.getStringProperty("frame_title");

	private static WhatsNewDialog singletonInstance;

	/**
	 * Set by createNavPanel from the navigation panel. Both the constructor and showWhatsNewDialog
	 * show the window only when it is true.
	 */
	private static boolean IS_NEW = false;
	private JCheckBox doNotShowAgainBox;
	private IceBrowser browserPanel;
	private IceHelpNavPanel navPanel;
	private JPanel bottomPanel = new JPanel(new GridBagLayout());
	private JButton closeButton;
	/**
	 * Shared by the constructor and refreshBottomPanel, so values set by earlier placements carry
	 * into later ones unless reset.
	 */
	private GridBagConstraints gbc;
	/**
	 * Static because showWhatsNewDialog sets it before the instance may exist. refreshBottomPanel
	 * reads it each time the dialog is shown.
	 */
	private static boolean displayDoNotShowAgain;

	/**
	 * hidden-constructor to enforce singleton like behavior
	 */
	private WhatsNewDialog() {
		doNotShowAgainBox = new JCheckBox("Don't show this again", false);
		closeButton = new JButton("Close");
		closeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Rewrites the properties file with show.whatsNew set to false, so checkWhatsNew
				// skips the dialog on later start-ups. A write failure is only logged, and the
				// window still hides.
				if (doNotShowAgainBox.isSelected()) {
					try {
						//modify the properties file
						Properties updateProps = IceBoxApp.getProperties(
								WHATS_NEW_PROPERTIES_FILE);
						updateProps.setProperty(WHATS_NEW, "false");
						updateProps.store(new FileOutputStream(WHATS_NEW_PROPERTIES_FILE),
								"Changed " + WHATS_NEW);
					} catch (IOException e1) {
						logger.error(e1.getMessage(), e1);
					}
				}
				// Hides rather than disposes, so getInstance keeps returning this same window.
				singletonInstance.setVisible(false);
			}
		});
		gbc = new GridBagConstraints();

		// Two columns (fixed navigation width, then browser) and three rows (banner, content,
		// bottom bar). Column 1 and row 1 are the only ones with nonzero weight, so they alone
		// take extra space on resize.
		GridBagLayout gbl = new GridBagLayout();
		double[] columnWeights = {0, 1};
		int[] columnWidths = {
				uiProperties.getIntProperty("navbar_width"),
				500
		};
		double[] rowWeights = {0, 1, 0};
		int[] rowHeights = {
				uiProperties.getIntProperty("topbar_height"),
				500,
				20
		};
		gbl.columnWeights = columnWeights;
		gbl.columnWidths = columnWidths;
		gbl.rowHeights = rowHeights;
		gbl.rowWeights = rowWeights;

		this.setLayout(gbl);
		browserPanel = new IceBrowser();
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = new Insets(0, 0, 0, 0);
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.insets = new Insets(0, 5, 0, 5);
		// The navigation panel must be built before the banner, because createNavPanel assigns the
		// navPanel field whose catalog names the banner reads.
		this.add(createNavPanel(), gbc);

		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 2;
		gbc.gridheight = 1;
		gbc.insets = new Insets(0, 0, 0, 0);
		this.add(createTopBanner(navPanel.getCatalogNames()), gbc);

		gbc.gridx = 1;
		gbc.gridy = 1;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.insets = new Insets(0, 0, 0, 0);
		this.add(createBrowserPanel(), gbc);

		this.setTitle(TITLE);
		this.setSize(WIDTH, HEIGHT);
		GuiUtilities.setLocationToCenter(this);
		// IS_NEW was set inside createNavPanel above. With new content, the window is shown at
		// once, a BrowserThread is started for the browser pane and the default page is loaded.
		// The bottom bar is added later by refreshBottomPanel.
		if (IS_NEW) {
			setVisible(true);
			new Thread(new BrowserThread(browserPanel)).start();
			navPanel.loadDefault();
			toFront();

			repaint();
		}
	}

	/**
	 * Rebuilds the bottom bar on each show so the checkbox appears only when displayDoNotShowAgain
	 * is set. Removing the checkbox and the bar first keeps repeated calls from adding them twice.
	 * Components are placed left to right through RELATIVE and anchored east.
	 */
	private void refreshBottomPanel() {
		bottomPanel.remove(doNotShowAgainBox);
		this.remove(bottomPanel);

		gbc.anchor = GridBagConstraints.EAST;
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.insets = new Insets(5, 5, 5, 5);
		if (displayDoNotShowAgain) {
			bottomPanel.add(doNotShowAgainBox, gbc);
		}
		bottomPanel.add(closeButton, gbc);

		//set bottom panel
		gbc.fill = GridBagConstraints.NONE;
		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.gridwidth = 2;
		gbc.gridheight = 1;
		gbc.insets = new Insets(0, 0, 0, 0);
		this.add(bottomPanel, gbc);

		this.validate();
		this.repaint();
	}

	/**
	 * Lazily creates the single instance. It is called only from the invokeLater task, so
	 * construction happens on the event thread.
	 */
	private static WhatsNewDialog getInstance() {
		if (singletonInstance == null) {
			singletonInstance = new WhatsNewDialog();
		}
		return singletonInstance;
	}

	private JScrollPane createBrowserPanel() {
		JScrollPane scrollPane = new JScrollPane(browserPanel);
		scrollPane.setBorder(null);
		return scrollPane;
	}

	/**
	 * Builds the left column: an optional title label in row 0 and the IceHelpNavPanel content in
	 * row 2. Row 1 becomes a 15-pixel gap only when a title is configured; a null or blank title
	 * is skipped. The local panel shadows the navPanel field, so this.navPanel means the help
	 * navigation panel. The method also registers this dialog as its listener and records its
	 * new-content state in IS_NEW.
	 */
	private Component createNavPanel() {
		GridBagLayout gbl = new GridBagLayout();
		double[] columnWeights = {1};
		int[] columnWidths = {10};
		double[] rowWeights = {0, 0, 1};
		String title = uiProperties.getStringProperty("nav_title");
		boolean useTitle = (title != null) && (!title.trim().isEmpty());
		int[] rowHeights = {
				0,
				((useTitle) ? 15 : 0),
				50
		};
		gbl.columnWeights = columnWeights;
		gbl.columnWidths = columnWidths;
		gbl.rowHeights = rowHeights;
		gbl.rowWeights = rowWeights;

		JPanel navPanel = new JPanel();
		navPanel.setLayout(gbl);
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = new Insets(5, 5, 5, 5);
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.gridx = 0;
		gbc.gridy = 0;
		if (useTitle) {
			navPanel.add(createLabel(title), gbc);
		}
		gbc.gridy = 2;
		this.navPanel = new IceHelpNavPanel("", Path.PATH_WHATS_NEW);
		this.navPanel.addHelpNavListener(this);
		this.navPanel.setTabBGColor(BG_TAB_COLOR);
		navPanel.add(this.navPanel.getContentPanel(), gbc);

		IS_NEW = this.navPanel.isWhatsNew();

		navPanel.setBackground(BG_NAV_COLOR);

		return navPanel;
	}

	private JLabel createLabel(String text) {
		JLabel label = new JLabel(text);
		label.setFont(LARGE_FONT);
		label.setBackground(BG_NAV_COLOR);
		label.setForeground(FG_NAV_COLOR);
		return label;
	}

	/**
	 * The initializer loads the banner image only if the configured file exists under the What's
	 * New path. It also builds the catalog line once: catalogs_text "Catalogs:" with names A and B
	 * gives "Catalogs: A, B". paintComponent draws the image at the top left, then three text
	 * lines at x 15 and y 30, 60 and 80 in shrinking fonts. Colors and texts are read from the
	 * properties on every paint.
	 */
	private Component createTopBanner(final Vector<String> catalogNames) {
		JPanel panel = new JPanel() {
			private static final long serialVersionUID = 1L;
			private Image img;
			private String catalogs;

			{
				File imageFile = new File(Path.PATH_WHATS_NEW,
						uiProperties.getStringProperty("image_filename"));
				if (imageFile.exists() && imageFile.isFile()) {
					img = Toolkit.getDefaultToolkit().createImage(imageFile.getAbsolutePath());
				}
				catalogs = uiProperties.getStringProperty("catalogs_text") + " ";
				for (Iterator<String> i = catalogNames.iterator(); i.hasNext(); ) {
					String s = i.next();
					catalogs += s;
					if (i.hasNext()) {
						catalogs += ", ";
					}
				}
			}

			@Override
			protected void paintComponent(Graphics g) {
				super.paintComponent(g);
				if (g instanceof Graphics2D) {
					Graphics2D g2d = (Graphics2D) g;
					g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
							RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
				}
				if (img != null) {
					g.drawImage(img, 0, 0, this);
				}
				g.setFont(LARGE_FONT);
				g.setColor(uiProperties.getColorProperty("title_color"));
				g.drawString(uiProperties.getStringProperty("title_text"), 15, 30);
				g.setFont(MEDIUM_FONT);
				g.setColor(uiProperties.getColorProperty("release_color"));
				g.drawString(uiProperties.getStringProperty("release_text"), 15, 60);
				g.setFont(SMALL_FONT);
				g.setColor(uiProperties.getColorProperty("catalogs_color"));
				g.drawString(catalogs, 15, 80);
			}
		};
		return panel;
	}

	/**
	 * If you have new documentation available for this product, this will show the configured "What's New"
	 * file so the user will know.  This should only be called on a start-up.
	 */
	public static void checkWhatsNew() {
		Properties p = IceApp.getProperties(WHATS_NEW_PROPERTIES_FILE);
		// Boolean.valueOf treats a missing value or anything but "true" (any case) as false, so
		// the dialog is skipped in those cases.
		boolean doShow = Boolean.valueOf(p.getProperty(WHATS_NEW)).booleanValue();
		if (doShow) {
			showWhatsNewDialog(true);
		}
	}

	/**
	 * If you have new documentaion available for this product, this may show the
	 * "What's New" dialog.
	 */
	public static void showWhatsNewDialog(boolean displayDoNotShowAgain) {
		// Stored before the deferred task runs so refreshBottomPanel sees it. If nothing new was
		// found, the task still builds the instance but shows nothing.
		WhatsNewDialog.displayDoNotShowAgain = displayDoNotShowAgain;
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				WhatsNewDialog dlg = getInstance();
				if (IS_NEW) {
					dlg.refreshBottomPanel();
					dlg.setVisible(true);
				}
			}
		});
	}

	/**
	 * Test method.
	 */
	public static void main(String[] args) {
		// Runs the dialog standalone with the checkbox shown, after setting up logging and the
		// look and feel.
		IceBoxApp.initLogger();
		GUILoaderUtilities.setLookAndFeel();
		WhatsNewDialog.showWhatsNewDialog(true);
	}

	/**
	 * HelpNavListener callback that loads the given page into the browser pane.
	 */
	public void setURL(URL url) {
		browserPanel.setURL(url);
	}
}
