/*
 * Shows an always-on-top frame listing candidate files and blocks a calling thread until the user
 * confirms one. getRegistrationFile builds the frame, then polls every 100 ms until choosenFile is
 * set or the frame stops being visible. The OK button, Enter through the default button, and a
 * double click all copy currentChoice into choosenFile and dispose the frame; the list selection
 * listener keeps currentChoice up to date. Closing the window only hides it, which ends the poll
 * with a null result. The cell renderer shows each file by its last backslash-separated segment,
 * or by text from extraInfo when an entry exists.
 */
package net.lanmerex.utilities;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.HashMap;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.IceExceptionHandler;
import net.lanmerex.icecomponents.ICEProgressBar;
import net.dalmedex.icebox.utilities.FileUtilities;
import net.dalmedex.icebox.utilities.Path;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * Frame that lets the user pick one property file out of a list.
 */
@Deprecated
public class PropertyFileChooser extends JFrame implements ActionListener, ListSelectionListener {

	private static Logger logger = Logger.getLogger(PropertyFileChooser.class);

	private JButton ok = new JButton("OK");

	/**
	 * Files shown in the list; the array is handed directly to the JList.
	 */
	private File[] fileList;

	/**
	 * Row currently highlighted; starts as the default file and is updated by valueChanged, but
	 * becomes the result only when confirmed.
	 */
	private File currentChoice = null;

	/**
	 * Result read by the polling loop; stays null until OK or a double click confirms, so null
	 * also means the window was closed.
	 */
	private File choosenFile = null;

	private JList fileListComp;

	private Thread chooserThread;

	private ICEProgressBar progressBar = new ICEProgressBar();

	protected int progress;

	/**
	 * Display text per file, used by the renderer in place of the short name when an entry exists.
	 */
	private HashMap<File, String> extraInfo = new HashMap<File, String>();

	/**
	 * The renderer picks between these two icons depending on whether the shown name is longer
	 * than 10 characters.
	 */
	final static ImageIcon longIcon = new ImageIcon("");
	final static ImageIcon shortIcon = new ImageIcon("");

	public PropertyFileChooser() {
	}

	/**
	 * This class will display a dialog box to user to select from a list of
	 * property files.
	 * @param propertyFiles
	 * @param defaultFile
	 */
	public PropertyFileChooser(File[] propertyFiles, final File defaultFile) {
		this.fileList = propertyFiles;
		// Seeding currentChoice here means pressing OK without touching the list returns the
		// default file.
		this.currentChoice = defaultFile;

		// temp text
		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());
		// Placeholder label; init() replaces the whole content pane before the frame is shown.
		JLabel loadLabel = new JLabel(getLoadingText());
		loadLabel.setHorizontalAlignment(SwingConstants.CENTER);
		contentPane.add(loadLabel, BorderLayout.CENTER);
		setContentPane(contentPane);

		setIconImage(Toolkit.getDefaultToolkit().createImage(Path.PATH_ICEBOX_ICON_PNG));
		setTitle(getDialogTitle());
		GuiUtilities.setLocationToCenter(this);
		setAlwaysOnTop(true);
		setSize(getDefaultWidth(), getDefaultHeight());
		setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);

		// init must run before setVisible so the frame first appears with the list rather than the
		// placeholder.
		init();
		setVisible(true);

		loadExtraDetails(propertyFiles, extraInfo);
	}

	private String getDialogTitle() {
		return "Authorization Key";
	}

	/**
	 * Text shown while the chooser is being built.
	 * @return
	 */
	protected String getLoadingText() {
		return "Loading File Chooser";
	}

	protected int getDefaultWidth() {
		return 500;
	}

	protected int getDefaultHeight() {
		return 350;
	}

	/**
	 * Starts a background thread for loading extra details; the thread
	 * currently does no work.
	 */
	private void loadExtraDetails(final File[] propertyFiles, final HashMap<File, String> extraInfo) {
		Runnable r = new Runnable() {
			public void run() {
			}

		};
		Thread loadthread = new Thread(r);
		loadthread.start();
	}

	private void init() {
		GuiUtilities.setLocationToCenter(this);
		JPanel subContentPane = new JPanel();
		JPanel buttonPanel = new JPanel();
		buttonPanel.add(progressBar);
		buttonPanel.add(ok);

		// Create a GridBag layout manager.
		GridBagLayout gridBag = new GridBagLayout();
		// Of the five columns, the outer 10-pixel margins and the 5-pixel middle gap stay fixed,
		// while columns 1 and 3, weighted 1, share any extra width.
		int[] colWidth = { 10, 25, 5, 25, 10 };
		double[] colWeight = { 0, 1, 0, 1, 0 };
		// Row 2 holds the file list and is the only weighted row, so resizing the frame stretches
		// the list vertically; rows 1, 3 and 5 are spacers.
		int[] rowHeight = { 40, 10, 25, 10, 25, 10 };
		double[] rowWeight = { 0, 0, 1.0, 0, 0, 0 };
		gridBag.rowWeights = rowWeight;
		gridBag.rowHeights = rowHeight;
		gridBag.columnWeights = colWeight;
		gridBag.columnWidths = colWidth;
		subContentPane.setLayout(gridBag);

		// Create a GridBagConstraints object for use below.
		GridBagConstraints constraints = new GridBagConstraints();

		// top component
		constraints.gridx = 0;
		constraints.gridy = 0;
		// The header spans all five columns, including the margins.
		constraints.gridwidth = 5;
		constraints.gridheight = 1;
		constraints.fill = GridBagConstraints.BOTH;
		JComponent topComponent = getTopComponent();
		topComponent.setOpaque(true);
		subContentPane.add(topComponent, constraints);

		// file list to pick from
		constraints.gridheight = 1;
		// The list spans columns 1 to 3, from the left weighted column across the gap to the right
		// one.
		constraints.gridwidth = 3;
		constraints.gridx = 1;
		constraints.gridy = 2;
		subContentPane.add(getChooserPanel(), constraints);

		// ok button
		constraints.gridx = 1;
		constraints.gridy = 4;
		constraints.gridwidth = 1;
		// The later gridx of 2 wins, placing OK in the middle gap column of row 4.
		constraints.gridx = 2;
		subContentPane.add(ok, constraints);
		ok.setDefaultCapable(true);
		ok.addActionListener(this);
		// As the root pane's default button, OK lets Enter confirm the highlighted file.
		this.getRootPane().setDefaultButton(ok);

		Container contentPane = new JPanel();
		contentPane.setLayout(new BorderLayout());
		contentPane.add(subContentPane, BorderLayout.CENTER);
		setContentPane(contentPane);

	}

	private Component getChooserPanel() {
		fileListComp = new JList(this.fileList);
		// Single selection keeps currentChoice to exactly one file.
		fileListComp.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Preselects and scrolls to the default file; the listener is added afterwards, so this
		// does not trigger valueChanged.
		fileListComp.setSelectedValue(this.currentChoice, true);
		fileListComp.setCellRenderer(new CellRenderer());
		fileListComp.addListSelectionListener(this);
		// Double clicks confirm through ActionJList, alongside the OK button.
		fileListComp.addMouseListener(new ActionJList(fileListComp));
		fileListComp.requestFocusInWindow();

		JScrollPane fileListPane = new JScrollPane();
		fileListPane.setViewportView(fileListComp);
		fileListPane.requestFocusInWindow();
		return fileListPane;
	}

	private String getExtraInfo(File fileNameList) {
		return extraInfo.get(fileNameList);
	}

	public String getShortFileName(File file) {
		String fileName = file.toString();
		try {
			// With no backslash, lastIndexOf returns -1, so the substring starts at 0 and the
			// whole path is kept; for "C:\keys\a.properties" it yields "a.properties".
			fileName = fileName.substring(fileName.lastIndexOf("\\") + 1);
		} catch (RuntimeException e) {
			IceExceptionHandler.handleRecoverableException("Problem getting short file name", e);
		}
		return fileName;
	}

	private JComponent getTopComponent() {
		JPanel topPanel = new JPanel();
		topPanel.setLayout(new GridLayout(2, 1));
		topPanel.add(new JLabel("   More than one ICE Authorization Key is available."));
		topPanel.add(new JLabel("   Choose one to use for this session:"));
		return topPanel;
	}

	public static void main(String[] args) {
		File[] keyCandidates;
		File choice;

		System.out.println("Starting App... configuring logger");
		PropertyConfigurator.configure(IceBoxApp.LOG_CONFIG);

		keyCandidates = IceFileUtilities.getRegistrationPropertyCandidates(FileUtilities
				.getUserRegistrationDirectory());
		// The last candidate becomes the default; an empty candidate array gives index -1 and
		// throws.
		choice = keyCandidates[keyCandidates.length - 1];

		File result = getRegistrationFile(keyCandidates, choice);
		System.out.println("Chooser picked: " + result);
	}

	/**
	 * Object that the Main program will call to wait on choosing from a list of
	 * files.
	 * @param defaultFile
	 * @return
	 */
	public static File getRegistrationFile(File[] keyCandidates, final File defaultFile) {
		logger.debug("PropertyFileChooser.getRegistrationFile() loading filechooser");
		// The constructor already makes the frame visible; the invokeLater call repeats that on
		// the event thread.
		final PropertyFileChooser chooser = new PropertyFileChooser(keyCandidates, defaultFile);

		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				chooser.setVisible(true);
			}
		});

		// The wait ends when a file is confirmed or the frame is no longer visible, which covers
		// both dispose and hide-on-close; interruptions are swallowed, so only these two
		// conditions end it.
		while (chooser.isWaiting() && chooser.isVisible()) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				// do nothing
			}
		}
		
		
		if (chooser.getChoosenFile() != null) {
			logger.debug("PropertyFileChooser.getRegistrationFile() picked: " + chooser.getChoosenFile());
		}
		else {
			logger.debug("PropertyFileChooser.getRegistrationFile() canceled "  );
		}
		return chooser.getChoosenFile();
	}

	private File getChoosenFile() {
		return this.choosenFile;
	}

	private boolean isWaiting() {
		return choosenFile == null;
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == ok) {
			// Only the OK button commits the highlighted file; any other source just disposes and
			// leaves choosenFile null. A null currentChoice also yields null.
			choosenFile = currentChoice;
		}
		dispose();
	}

	public void valueChanged(ListSelectionEvent e) {
		Object choice = fileListComp.getSelectedValue();
		// A cleared selection gives null, which fails instanceof, so currentChoice keeps the last
		// file chosen.
		if (choice instanceof File)
			this.currentChoice = (File) choice;
	}

	class CellRenderer extends JLabel implements ListCellRenderer {
		/**
		 * Return a component that has been configured to display the specified
		 * value.
		 */
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
				boolean cellHasFocus) {
			String fileName = value.toString();
			try {
				if (value instanceof File) {
					// Uses the same last-backslash trimming as getShortFileName; extraInfo text,
					// when found, overrides the trimmed name.
					fileName = fileName.substring(fileName.lastIndexOf("\\") + 1);
					String extraInfo = getExtraInfo((File) value);
					if (extraInfo != null) {
						fileName = extraInfo;
					}
				}
			} catch (RuntimeException e) {
				// On failure, fileName stays the full toString text.
				e.printStackTrace();
			}

			setText(fileName);
			// For example, "a.properties" has 12 characters and gets longIcon.
			setIcon((fileName.length() > 10) ? longIcon : shortIcon);
			// One label instance is reused for every row, so colors must be reset in both
			// branches.
			if (isSelected) {
				setBackground(list.getSelectionBackground());
				setForeground(list.getSelectionForeground());
			} else {
				setBackground(list.getBackground());
				setForeground(list.getForeground());
			}
			setEnabled(list.isEnabled());
			setFont(list.getFont());
			setOpaque(true);
			return this;
		}
	}

	class ActionJList extends MouseAdapter {

		protected JList list;

		public ActionJList(JList l) {
			list = l;
		}

		public void mouseClicked(MouseEvent e) {
			if (e.getClickCount() == 2) {
				int index = list.locationToIndex(e.getPoint());
				list.getModel().getElementAt(index);
				list.ensureIndexIsVisible(index);
				// Relies on the mouse press of the double click having already selected the row,
				// so currentChoice holds the clicked file.
				choosenFile = currentChoice;
				dispose();
			}
		}
	}

}
