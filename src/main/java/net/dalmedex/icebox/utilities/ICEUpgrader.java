/*
 * Builds a Swing window that collects ICE files (.ice or .bak) and upgrades each one by opening it
 * into a shared Solution and saving it back to the same path. Files arrive from a chooser thread
 * or by drag and drop, go into the shared Vector of FileContainer, and are shown because
 * paintComponent rebuilds the JList and button states from that Vector on every paint. Any thread
 * that changes the Vector therefore only has to request a repaint. Upgrades, chooser dialogs and
 * per-file statistics each run on their own thread. Loads and saves all go through the one
 * Solution and are serialised by solutionLock.
 */
package net.dalmedex.icebox.utilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TooManyListenersException;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.lanmerex.AuthorizationProxy;
import net.lanmerex.IceApp;
import net.lanmerex.appviews.CommandInterator;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.ice2dViewer.IconConstants;
import net.lanmerex.icecomponents.ICEProgressBar;
import net.lanmerex.icelib.filehandling.FileFilters.BakFileFilter;
import net.lanmerex.icelib.filehandling.FileFilters.GenericMultiFileFilter;
import net.lanmerex.icelib.filehandling.FileFilters.IceFileFilter;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.commandmodules.Command;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.utilities.IceFileUtilities;
import net.lanmerex.utilities.IceOptionPane;
import net.dalmedex.common.ui.IceFileChooser;
import net.dalmedex.icebox.ui.GUILoaderUtilities;

import org.apache.commons.io.FilenameUtils;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * This is a simple open and save application that is used to upgrade ice files
 * by opening and saving them again.
 */
@SuppressWarnings("serial")
public class ICEUpgrader extends JPanel implements WindowListener, ActionListener, DropTargetListener {
	
	
	/**
	 * Stays false until the world and tree are populated in init; drop refuses files while it is
	 * false.
	 */
	private boolean loaded;
	
	private static final Logger logger = Logger.getLogger(ICEUpgrader.class);
	public static final String STATUS_UPDATE = "STATUS_UPDATE";
	
	
	/** The main application frame. */
	private JFrame frame;
	
	private JButton fileChooserButton;
	private JButton upgradeButton;
	private JButton clearButton;
	
	/**
	 * Its contents are never edited directly; paintComponent replaces them with the current files
	 * each time it runs.
	 */
	private JList fileList = new JList();
	
	private JPanel buttonPanel;
	private JSplitPane contentPanel;
	private JPanel listPanel;
	private JPanel infoPanel;
	private JPanel titlePanel;
	
	private JTextArea info;
	/**
	 * The three status prefixes are each 15 characters wide, so with the list's monospaced font
	 * the file names line up whatever a file's status is.
	 */
	private static String STATUS_NOTUPGRADED = "<Not Upgraded> ";
	private static String STATUS_UPGRADING = "<Upgrading>    ";
	private static String STATUS_COMPLETE = "<Complete>     ";

  /**
   * Registered with IceProgressManager in init so that status messages appear in the bar at the
   * bottom of the frame.
   */
  ICEProgressBar progress;
	
	
	/**
	 * Written by the chooser, drop, upgrade and clear paths on different threads, which is why it
	 * is a synchronized Vector rather than a plain list.
	 */
	private Vector<FileContainer> files = new Vector<FileContainer>();
	
  /** The solution being edited. */
  private Solution solution;
  /** Guards loads and saves of solution. Not the solution itself: its command thread takes that monitor. */
  private final Object solutionLock = new Object();

	/**
	 * The look and feel is set before any component is created, so every Swing component built in
	 * init picks it up.
	 */
	public static void main(String[] args){
		GUILoaderUtilities.setLookAndFeel();
		new ICEUpgrader().init();
	}
	
	
	private void init() {
		// Logging is configured before authorization so that messages from authorization are
		// logged; all three buttons stay disabled until loading completes.
		loaded = false;
		fileChooserButton = new JButton(IconConstants.OPEN_ICON);
		fileChooserButton.setToolTipText("Load Ice File(s)...");
		upgradeButton = new JButton("Upgrade Files");
		clearButton = new JButton("Clear Files");
		frame = new JFrame();
		fileChooserButton.setPreferredSize(new Dimension(27,27));
		PropertyConfigurator.configure(IceBoxApp.LOG_CONFIG);
		AuthorizationProxy.performAuthorization();
		// Setup progress bar
    progress = new ICEProgressBar();
    progress.setBarColor(Color.LIGHT_GRAY);
    IceProgressManager.addStatusListener(progress);
    progress.setBorder(new LineBorder(Color.black, 1));
		// setup layout
    initTitlePanel();
    initContent();
    initButtons();
    initPanel();
    setBackground(Color.white);
    
    //add listeners
    fileChooserButton.addActionListener(this);
    upgradeButton.addActionListener(this);
    clearButton.addActionListener(this);
    
    fileChooserButton.setEnabled(false);
    upgradeButton.setEnabled(false);
    clearButton.setEnabled(false);
    
    
    // The whole panel is the drop target, with this object as its single listener.
    DropTarget target = new DropTarget();//setup drag and drop
		try {
			target.addDropTargetListener(this);
		} catch (TooManyListenersException e) {
			e.printStackTrace();
		}
		this.setDropTarget(target);
		
		
		//frame set up
		frame.getContentPane().add(this, BorderLayout.CENTER);
		frame.getContentPane().add(progress, BorderLayout.SOUTH);
		frame.setSize(new Dimension(700, 350));
		// The frame becomes visible before the world loads, so the window appears while loading is
		// still under way and drop reports that ICE is still loading.
		frame.setVisible(true);
		frame.setTitle("Ice Upgrader v" + IceApp.getIceVersion().getIceVersionNumber());
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame.setIconImage(IconConstants.ICEBOX_IMAGE.getImage());
    
    
		
    // The world and type tree must exist before getInitialSolution looks up the "SolutionType"
    // type object, so these calls come first.
    Solution.initWorld();
    Solution.populateTree(false);
    loaded = true;
    
    this.solution = getInitialSolution();
    // Only the chooser button is enabled here; upgrade and clear become enabled in paintComponent
    // once the list holds files.
    fileChooserButton.setEnabled(true);
	}
	
	private void initButtons() {
		if (buttonPanel != null) return;
		buttonPanel = new JPanel();
		GridBagLayout layout = new GridBagLayout();
		// Two equal column weights split the panel's width evenly between the upgrade and clear
		// buttons.
		layout.columnWeights = new double[] { 1, 1};
		layout.columnWidths = new int[] { 1, 1};
		layout.rowHeights = new int[] { 1 };
		layout.rowWeights = new double[] { 1 };
		buttonPanel.setLayout(layout);
		GridBagConstraints g = new GridBagConstraints();
		g.gridx = 0;
		g.gridy = 0;
		g.gridwidth = 1;
		g.gridheight = 1;
		g.fill = GridBagConstraints.BOTH;
		buttonPanel.add(upgradeButton, g);
		g = new GridBagConstraints();
		g.gridx = 1;
		g.gridy = 0;
		g.gridwidth = 1;
		g.gridheight = 1;
		g.fill = GridBagConstraints.BOTH;
		buttonPanel.add(clearButton, g);
	}
	
	private void initTitlePanel() {
		if (titlePanel!=null) return;
		titlePanel = new JPanel();
		titlePanel.setBackground(Color.white);
		GridBagLayout layout = new GridBagLayout();
		layout.columnWeights = new double[]{1};
		layout.columnWidths = new int[] {1};
		layout.rowHeights = new int[] {1};
		layout.rowWeights = new double[]{1};
		titlePanel.setLayout(layout);
		GridBagConstraints g = new GridBagConstraints();
		g.gridx = 0;
		g.gridy = 0;
		g.gridwidth = 1;
		g.gridheight = 1;
		g.anchor = GridBagConstraints.WEST;
		titlePanel.add(fileChooserButton,g);
	}
	
	private void initPanel(){
		this.removeAll();
		GridBagLayout layout = new GridBagLayout();
		this.setBackground(Color.white);
		layout.columnWeights = new double[] { 1 };
		layout.columnWidths = new int[] { 1 };
		// With row weights 1, 70 and 1, the split pane in the middle row receives 70/72 of any
		// extra height, and the title and button rows share the rest.
		layout.rowHeights = new int[] { 1, 70, 1 };
		layout.rowWeights = new double[] { 1, 70, 1 };
		this.setLayout(layout);
		GridBagConstraints g = new GridBagConstraints();
		g.gridx = 0;
		g.gridy = 0;
		g.gridwidth = 1;
		g.gridheight = 1;
		g.fill = GridBagConstraints.HORIZONTAL;
		this.add(titlePanel,g);
		g = new GridBagConstraints();
		g.gridx = 0;
		g.gridy = 1;
		g.gridwidth = 1;
		g.gridheight = 1;
		g.fill = GridBagConstraints.BOTH;
		this.add(contentPanel,g);
		g = new GridBagConstraints();
		g.gridx = 0;
		g.gridy = 2;
		g.gridwidth = 1;
		g.gridheight = 1;
		this.add(buttonPanel,g);
	}
	
	private void initContent(){
		if (contentPanel!=null) return;
		initListPanel();
		initInfoPanel();
		contentPanel = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,listPanel,infoPanel);
		// The 350-pixel divider sits at about half of the 700-pixel frame width set in init.
		contentPanel.setDividerLocation(350);
		contentPanel.setBorder(new LineBorder(Color.black, 1));
	}
	
	private void initListPanel(){
		if (listPanel!=null) return;
		listPanel = new JPanel();
		listPanel.setBackground(Color.red);
		GridBagLayout layout = new GridBagLayout();
		listPanel.setBackground(Color.white);
		layout.columnWeights = new double[]{1};
		layout.columnWidths = new int[] {1};
		layout.rowHeights = new int[] {1};
		layout.rowWeights = new double[]{1};
		GridBagConstraints g = new GridBagConstraints();
		g.gridx=0;
		g.gridy=0;
		g.gridwidth=1;
		g.gridheight=1;
		g.fill=GridBagConstraints.BOTH;
		g.anchor=GridBagConstraints.WEST;
		listPanel.setLayout(layout);
		JScrollPane pane = new JScrollPane(fileList);
    pane.setHorizontalScrollBarPolicy(
    		JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
    pane.setVerticalScrollBarPolicy( 
    		JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		fileList.setBackground(Color.white);
		// Selecting an entry loads that file's statistics on a background thread.
		fileList.addListSelectionListener(new UpgraderSelectionListener());
    fileList.setSelectionBackground(Color.LIGHT_GRAY);
    fileList.setFont(new Font("Monospaced", Font.PLAIN, 12));
    pane.setAutoscrolls(false);
		listPanel.add(pane,g);
	}
	
	private void initInfoPanel(){
		if (infoPanel!=null) return;
		infoPanel = new JPanel();
		infoPanel.setBackground(Color.white);
		GridBagLayout layout = new GridBagLayout();
		infoPanel.setBackground(Color.white);
		layout.columnWeights = new double[]{1};
		layout.columnWidths = new int[] {1};
		layout.rowHeights = new int[] {1};
		layout.rowWeights = new double[]{1};
		infoPanel.setLayout(layout);
		GridBagConstraints g = new GridBagConstraints();
		g.gridx=0;
		g.gridy=0;
		g.gridwidth=1;
		g.gridheight=1;
		g.fill=GridBagConstraints.BOTH;
		g.anchor=GridBagConstraints.NORTHWEST;
		// This placeholder text is the same text paintComponent restores when the list becomes
		// empty.
		info = new JTextArea("Last Version Saved:\nEntities Saved:");
		info.setEditable(false);
		infoPanel.add(info,g);
		
	}
	
	
	/**
	 * Private, so the only instance is the one main creates and then sets up through init.
	 */
	private ICEUpgrader(){
		
	}
	
	/**
	 * Returns an initial solution to work with within this application.
	 */
  private Solution getInitialSolution() {
    // Create the TypeObject
    TypeObject typeObject = Solution.typeObjectByName("SolutionType");
    // The Solution built here is kept for the whole session and reused for every open, save and
    // statistics load.
    Solution solution = new Solution("IceBox Solution", "Initial IceBox Solution Description", typeObject);

    solution.isTesting = true;
    
    return solution;
  }
	
  /**
   * Upgrades a file by opening it and saving it again.
   */
  private void upgradeFile(File f){
  	// The command hooks do nothing; the interator exists only to hand the shared solution to the
  	// command module.
  	CommandInterator source = new CommandInterator() {
      
      @Override
      public void postCommand(Command command, boolean success) throws Exception {
      }
      
      @Override
      public void preCommand(Command command) throws Exception {}
      
      @Override
      public Solution getSolution() {
        return solution;
      }
    };
		// Holding solutionLock keeps a statistics load from reloading the solution between this
		// open and its save.
		synchronized (solutionLock) {
		solution.setMainSolution(true);
		CommandModule.getInstance(solution).executeOpenCommand(source, f, false, false);
		// Saving the solution back to the same File f is what rewrites the file in the current
		// format.
		CommandModule.getInstance(solution).executeSaveCommand(source, null, f, true);
		}
  }
  
  
	@Override
	public void windowActivated(WindowEvent e) {}
	
	@Override
	public void windowClosed(WindowEvent e) {}
	
	@Override
	public void windowClosing(WindowEvent e) {}
	
	@Override
	public void windowDeactivated(WindowEvent e) {}
	
	@Override
	public void windowDeiconified(WindowEvent e) {}
	
	@Override
	public void windowIconified(WindowEvent e) {}
	
	@Override
	public void windowOpened(WindowEvent e) {}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		// Upgrading and choosing files run on new threads so the event thread stays free to
		// repaint status changes during long work.
		if (e.getSource() == upgradeButton){ //Runs on upgrade
			new Thread(new upgradeRunnable()).start();
		} else if (e.getSource() == fileChooserButton){// Allows separate directories to be selected
			new Thread(new fcRunnable()).start();
		} else if (e.getSource() == clearButton){// clears all of the files
			// Clearing happens directly on the event thread; the repaint below then runs
			// paintComponent, which empties the list and disables the buttons.
			files.clear();
		}
		this.repaint();
	}
	
	/**
	 * Recursively collects files whose names end in ".ice" (case-sensitive); .bak files are not
	 * collected here, and the order follows listFiles. For example, a folder with a.ice, b.bak and
	 * sub/c.ice yields a.ice and c.ice. Any entry that is not a plain file is treated as a
	 * directory.
	 */
	private static List<File> getFileListingNoSort(File aStartingDir) throws FileNotFoundException {
    List<File> result = new ArrayList<File>();
    File[] listed = aStartingDir.listFiles();
    // listFiles returns null for unreadable paths or paths that are not directories, so such a
    // path adds nothing instead of failing.
    if (listed == null) return result;
    List<File> filesAndDirs = Arrays.asList(listed);
    for (File file: filesAndDirs) {
      List<File> deeperList = new ArrayList<File>();
      if (file.isFile()) {
      	if (file.getName().endsWith(".ice")){
    			deeperList.add(file);
      	}
      } else {
      	//must be a directory
        deeperList.addAll(getFileListingNoSort(file));
      }
      result.addAll(deeperList);
    }
    return result;
  }
  
  /**
   * The checks run in this order; only a missing directory gives a checked FileNotFoundException,
   * and the other failures throw unchecked IllegalArgumentException.
   */
  private static void validateDirectory(File aStartingDir) throws FileNotFoundException {
    if (aStartingDir == null) {
      throw new IllegalArgumentException("Directory should not be null.");
    }
    if (!aStartingDir.exists()) {
      throw new FileNotFoundException("Directory does not exist: " + aStartingDir);
    }
    if (!aStartingDir.isDirectory()) {
      throw new IllegalArgumentException("Is not a directory: " + aStartingDir);
    }
    if (!aStartingDir.canRead()) {
      throw new IllegalArgumentException("Directory cannot be read: " + aStartingDir);
    }
  }
	
	@Override
	protected void paintComponent(Graphics g){
		super.paintComponent(g);
		// The list and buttons follow the Vector on every paint, so the buttons are enabled
		// exactly when files are present.
		if (files.size()==0){
			fileList.setListData(new Object[0]);
			upgradeButton.setEnabled(false);
			clearButton.setEnabled(false);
			info.setText("Last Version Saved:\nEntities Saved:");
		}else{
			upgradeButton.setEnabled(true);
			clearButton.setEnabled(true);
			fileList.setListData(files.toArray(new Object[0]));
		}
	}
	
	@Override
	public void dragEnter(DropTargetDragEvent dtde) {}
	
	@Override
	public void dragExit(DropTargetEvent dte) {}
	
	@Override
	public void dragOver(DropTargetDragEvent dtde) {}
	
	@Override
	public void drop(DropTargetDropEvent dtde) {
		if (!loaded){
			IceOptionPane.showMessageDialog(this, "Cannot load file... ICE is still loading", "Cannot add file", JOptionPane.ERROR_MESSAGE);
			return;
		}
		Transferable transferable = dtde.getTransferable();
		DataFlavor[] df = transferable.getTransferDataFlavors();
		// The drop is accepted before the data is read, because the transferable's data must be
		// read after the drop has been accepted.
		dtde.acceptDrop(DnDConstants.ACTION_MOVE);
		try {
			if (df != null && df.length != 0) {
				// Only the last offered flavor is read.
				Object object = transferable.getTransferData(df[df.length - 1]);
				object.toString();
				String string;
				if (object instanceof byte[]) {
					byte[] bytes = (byte[]) object;
					string = new String(bytes);
				} else {
					String temp = object.toString();
					// The first and last characters are removed from the text, so a list whose
					// text is "[/d/a.ice, /d/b.bak]" becomes "/d/a.ice, /d/b.bak" and is then
					// split into two paths.
					string = (String) temp.subSequence(1, temp.length() - 1);
				}
				// Several dropped paths arrive comma-and-space separated.
				String[] split = string.split(", ");
				for (String s : split) {
					String ext = FilenameUtils.getExtension(s);
					File fileToOpen = new File(s);
					// The extension check ignores case, so A.ICE and b.Bak are both accepted.
					if ("ice".equalsIgnoreCase(ext) || "bak".equalsIgnoreCase(ext)) {
						new Thread("File.Importer") {
							public void run() {
								// FileContainer equality compares only the wrapped File, so the
								// same path dropped twice is rejected even though each drop
								// creates a new container.
								if (!files.contains(new FileContainer(fileToOpen))){
									files.add(new FileContainer(fileToOpen));
								}else{
									IceOptionPane.showMessageDialog(ICEUpgrader.this, "File has already been added", "Cannot add file", JOptionPane.ERROR_MESSAGE);
								}
								// The repaint is posted to the event thread, which runs
								// paintComponent to show the added entry.
								SwingUtilities.invokeLater(new Runnable() {
									public void run() {
										frame.repaint();
									}
								});
							}
						}.start();
					} else {
						IceOptionPane.showMessageDialog(this, "Cannot load file \"" + s + "\" extension must be .ice or .bak", "Cannot add file", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		} catch (UnsupportedFlavorException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}
	
	@Override
	public void dropActionChanged(DropTargetDragEvent dtde) {}
	
	/**
	 * This is used to display information about the files when they are selected in the box.
	 */
	class UpgraderSelectionListener implements ListSelectionListener {
		public void valueChanged(ListSelectionEvent e) {
			final FileContainer fc = (FileContainer) ((JList) e.getSource()).getSelectedValue();
			// The selected value is null when nothing is selected, for example after
			// paintComponent replaces the list data; then nothing is loaded.
			if (fc != null) {
					new Thread() {
						public void run() {
							synchronized (ICEUpgrader.class) {
							// The waiting thread keeps the class monitor while it sleeps, so other
							// selection threads block on the monitor. Once the flag clears, they
							// enter one at a time, and at most one statistics load runs at once.
							while (executingSelection) {
								try {
									this.sleep(1 * 1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
							executingSelection = true;
							}
							try {
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									clearButton.setEnabled(false);
									upgradeButton.setEnabled(false);
									fileChooserButton.setEnabled(false);
									info.setText("Loading File Statistics...");
								}
							});
							//information is loaded in here.
							final String text = "Last Version Saved: " + fc.getLastVersionSaved() + "\nEntities Saved: " + fc.getEntitiesSaved();
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									clearButton.setEnabled(true);
									upgradeButton.setEnabled(true);
									fileChooserButton.setEnabled(true);
									info.setText(text);
									IceProgressManager.hideStatusWindow(IceProgressManager.ICEProgressStatusOwnerID.FILE_CHOOSER);
								}
							});
							} finally {
								// The finally block clears the flag even if the load throws, so
								// later selections are not left waiting forever.
								executingSelection = false;
							}
						}
					}.start();
				
			}
		}
	}
	
	private static volatile boolean executingSelection = false;
	
	/**
	 * This runnable runs the file chooser dialog.
	 * A chosen directory is searched recursively for ice files, which replace
	 * the current list of files.
	 */
	class fcRunnable implements Runnable{
		public void run() {
			IceProgressManager.displayStatusMessage("Choosing Directory", IceProgressManager.ICEProgressStatusOwnerID.FILE_CHOOSER);
      IceFileChooser chooser = new IceFileChooser();
      chooser.setCurrentDirectory(new File("."));
      chooser.setDialogTitle("Choose A Directory");
      chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
      chooser.setAcceptAllFileFilterUsed(false);
      ArrayList<String> list = new ArrayList<String>();
      list.add(".ice");
      list.add(".bak");
      chooser.setFileFilter(new GenericMultiFileFilter(list, "ICE Files (*.ice) & ICE Backup Files (*.bak)", true));
      chooser.setFileFilter(new BakFileFilter());
      chooser.setFileFilter(new IceFileFilter());
      // The chooser result is logged; a cancelled dialog clears the selection so nothing is used below.
      if (chooser.showOpenDialog(frame) == IceFileChooser.APPROVE_OPTION) {
        // Diagnostic output goes to standard output rather than to the class logger.
        System.out.println("getCurrentDirectory(): " + chooser.getCurrentDirectory());
        System.out.println("getSelectedFile() : " + chooser.getSelectedFile());
      } else {
        System.out.println("No Selection ");
        chooser.setSelectedFile(null);
      }
      File selectedFile = chooser.getSelectedFile();
      IceProgressManager.hideStatusWindow(IceProgressManager.ICEProgressStatusOwnerID.FILE_CHOOSER);
      // A selection counts only if it is non-null, exists and can be read; a cancelled dialog
      // gives null and leaves the current list untouched.
      if (selectedFile!=null && selectedFile.exists() && selectedFile.canRead() && !files.contains(selectedFile)){//make sure selected file is valid
      	files.clear();// the new selection replaces the current list
      	if (selectedFile.isDirectory()){// if it is a directory it will go recursively down
      		IceProgressManager.displayStatusMessage("Searching For ICE files", IceProgressManager.ICEProgressStatusOwnerID.FILE_CHOOSER);
      		try {
      			validateDirectory(selectedFile);
      			// Only .ice files found under the directory are added, because
      			// getFileListingNoSort filters by that suffix.
      			List<File> fileListing = getFileListingNoSort(selectedFile);
      			for (File file : fileListing){
      				files.add(new FileContainer(file));
      			}
      		} catch (FileNotFoundException e) {
      			e.printStackTrace();
      		}
      	}else{//must be a singular ice file in this case
      		files.add(new FileContainer(selectedFile));
      	}
      	ICEUpgrader.this.repaint();//list gets filled up
      	IceProgressManager.hideStatusWindow(IceProgressManager.ICEProgressStatusOwnerID.FILE_CHOOSER);
      }
      // The button is enabled even after a cancelled dialog; the next paintComponent disables it
      // again if the list is empty.
      upgradeButton.setEnabled(true);
		}
	}
	
	/**
	 * Wraps a File together with its display status and lazily loaded statistics; equality and
	 * hashing use the File alone.
	 */
	private class FileContainer {
		private File file;
		private Color color = Color.black;
		private String lastVersionSaved;
		private int entitiesSaved;
		private String status;
		public FileContainer(File file) {
			this.file = file;
			status = ICEUpgrader.STATUS_NOTUPGRADED;
		}
		public String getLastVersionSaved() {
			// The version is loaded only on first use; if the load leaves it null it becomes "",
			// which also stops later calls from loading again.
			if (lastVersionSaved == null){
				load();
			}
			if (lastVersionSaved == null){
				lastVersionSaved = "";
			}
			return lastVersionSaved;
		}
		public int getEntitiesSaved() {
			// A load happens here only while the count is -1; otherwise the cached count is
			// returned.
			if (entitiesSaved == -1){
				load();
			}
			if (entitiesSaved == -1){
				entitiesSaved = -1;
			}
			return entitiesSaved;
		}
		private void load() {
				// for loading the information about the files once they are
				// selected
			
			synchronized (solutionLock) {
			// Statistics come from loading the file into the same shared solution that upgrades
			// use, hence the lock; each selection therefore replaces what that solution holds.
			IceFileUtilities.loadICEFile(solution, file, false, null);
			entitiesSaved = solution.getEntitiesToLoad();
			lastVersionSaved = solution.getIceFileVersion().getIceVersionNumber();
			}
			
		}
		@Override
		public String toString() {
			// The status prefix comes first, so changing the status and repainting is how upgrade
			// progress appears in the list.
			return status+file.getName();
		}
		@Override
		public boolean equals(Object object) {
			if (!(object instanceof FileContainer)) return false;
			return ((FileContainer)object).file.equals(file);
		}
		@Override
		public int hashCode() {
			return file.hashCode();
		}
		public void setStatus(String newStatus){
			this.status = newStatus;
		}
		
	}
	
	class upgradeRunnable implements Runnable{
		public void run() {
			// The loop works on a copy of the Vector, so a clear or drop during an upgrade does
			// not disturb the iteration; files added during the run are not upgraded in it.
			for (FileContainer f : new ArrayList<FileContainer>(files)){
				f.setStatus(STATUS_UPGRADING);
				ICEUpgrader.this.repaint();
				// Each file is opened and saved in turn; the status changes to complete after
				// upgradeFile returns, whether or not the command succeeded.
				upgradeFile(f.file);
				f.setStatus(STATUS_COMPLETE);
				ICEUpgrader.this.repaint();
			}
		}
	}
}
