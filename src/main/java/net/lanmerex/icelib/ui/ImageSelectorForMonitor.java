/*
 * Shows an always-on-top, non-resizable window of image toggle buttons: one for each readable file
 * in a system image directory and one for each readable file in a user directory. A click on any
 * of them is passed to the monitor image change command and to a registered listener. The static
 * getInstance creates the window once and returns that same window until it is closed or
 * disposeWindow runs, and both of those clear it. The image buttons, the hidden reset button and
 * the file chooser button share one ButtonGroup, so at most one is selected. Picking a file copies
 * it into the user directory, rebuilds the user panel and clicks the new button; deleting a user
 * image removes its file and rebuilds the panel the same way.
 */
package net.lanmerex.icelib.ui;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

import net.lanmerex.icelib.filehandling.FileFilters.CustomFileFilter;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.commandmodules.Command;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.icelib.main.commandmodules.CustomImageCommand;
import net.lanmerex.menus.actions.CommandIceEvent;
import net.lanmerex.utilities.IceFileUtilities;
import net.lanmerex.utilities.IceOptionPane;
import net.lanmerex.utilities.WindowUtilities;
import net.dalmedex.common.ui.IceFileChooserImagePreview;
import net.dalmedex.icebox.utilities.Path;

import org.apache.log4j.Logger;

/**
 * A simple dialog for choosing an image.
 *
 */
public class ImageSelectorForMonitor extends JFrame implements ComponentListener, ActionListener {

    private static final long serialVersionUID = 1L;

    /**
     * Assigned only when getInstance first builds the window; it receives the full path of each
     * selection and the close notice.
     */
    private ImageListener imageListener;

	private JScrollPane scrollPanel;

    private JScrollPane userImagesScrollPanel;

    private JToggleButton chooseButton;

    private JPanel fileChooserPanel;

	private JPanel userImagesPanel;

	private JPanel userPanel;

    /**
     * Created at field initialisation because createImageContainers reads this panel's preferred
     * width when it sizes the user panel.
     */
    private JPanel iceImagesPanel = new JPanel();

    /**
     * Text field beside the chooser button; actionPerformed puts the chosen file's path here.
     */
    JTextField fileText = new JTextField(50);

    /**
     * One group for the invisible reset button, every image container and each chooser button, so
     * selecting one deselects the rest.
     */
    ButtonGroup imageIconGroup = new ButtonGroup();

    Border iceImagesBorder = BorderFactory.createTitledBorder("Ice Default Images");

    Border userImagesBorder = BorderFactory.createTitledBorder("User Custom Images");

    JPanel guiPanel;

    /**
     * Full paths of the system images, position for position with imageLabels.
     */
    Vector<String> images = new Vector<String>();

    Vector imageNames = new Vector();

    /**
     * System captions: each file name cut at its first dot, so they carry no extension.
     */
    Vector<String> imageLabels = new Vector<String>();

    /**
     * User captions are whole file names with extension; the vector is replaced on every user
     * panel rebuild.
     */
    Vector<String> userImageLabels = new Vector<String>();

    String title = "Dialog";

    /**
     * Holds the container most recently created by createImageContainers.
     */
    ImgContainer ic = null;

    /**
     * Caption of the last clicked button; the getters and deleteImageAction read it.
     */
    String caption = null;

    /**
     * Set true when a file is picked through the chooser; setIceImage sets it false again when a
     * caption found in either map is clicked.
     */
    private boolean chooser = false;

    /**
     * Set true here and in init and never set false in this class, so the selection branch of the
     * click listener always runs.
     */
    private boolean floor = true;

    String userChosenFile = "";

    /**
     * Stays -1 until a click stores the clicked caption's position in its directory listing.
     */
    private Integer imgNumber = -1;

    /**
     * False while the system panel is built and true from then on, which picks the user border and
     * the fixed preferred width for every later build.
     */
    private boolean isUserImageGUIPanel = false;

    /**
     * Replaced by the constructor's userImagesPath argument.
     */
    String userImagePath = Path.THREE_D_MONITOR_USER_DEFAULTS;

    String iceImagePath = Path.THREE_D_MONITOR_DEFAULTS;

    /**
     * Set by setIceImage; when true, the name getters add ".jpg" and return the system directory.
     */
    private boolean isIceMonitorImage;

    private boolean isUserMonitorImage;

    /**
     * Starts true; closing the window or calling disposeWindow sets it false.
     */
    private boolean imageChosen = true;

    /**
     * Side length in pixels of each square image button, and the column width used to work out how
     * many columns fit.
     */
    protected int buttonSize = 90;

    /**
     * Minimum number of grid columns, and the divisor used to count rows.
     */
    protected int desiredButtonColumns = 6;

    private Vector<ImgContainer> imgContainers = new Vector<ImgContainer>();

    /**
     * Maps a system caption to its position in the path list, not in imgContainers, so skipped
     * files leave gaps: with paths [bad.jpg, b.jpg] and bad.jpg unreadable, the map holds only b
     * to 1.
     */
    private HashMap<String, Integer> imgC = new HashMap<String, Integer>();

    private Vector<ImgContainer> userImgContainers = new Vector<ImgContainer>();

    /**
     * Same mapping for user captions; it is not cleared on a rebuild, so a caption's entry is
     * overwritten when it is added again.
     */
    private HashMap<String, Integer> userImgC = new HashMap<String, Integer>();

	Solution sol;

    /**
     * The single window returned by getInstance; null before the first build and after closing or
     * disposal.
     */
    private static ImageSelectorForMonitor imageSelector;

    private static Logger logger = Logger.getLogger(ImageSelectorForMonitor.class);

	/**
	 * Hidden member of the button group with caption "none"; selecting it deselects every real
	 * image.
	 */
	ImgContainer invisibleButton;

    /**
     * Acts only when the last clicked caption is a user image, deleting the file at userImagePath
     * plus caption. The map entry is removed first; each failed check then throws
     * IllegalArgumentException and the panel is not rebuilt.
     */
    private AbstractAction deleteImageAction = new AbstractAction() {
	    public void actionPerformed(ActionEvent e) {
	        if (userImgC.containsKey(caption)) {
	            final String fileName = userImagePath + "/" + caption;
	            final File file = new File(fileName);
	            userImgC.remove(caption);
	            
	            if (!file.exists()) {
	                throw new IllegalArgumentException("Delete: no such file or directory: " + fileName);
	            }

	            if (!file.canWrite()) {
	                throw new IllegalArgumentException("Delete: write protected: " + fileName);
	            }

	            // Attempt to delete it
	            if (!file.delete()) {
	                throw new IllegalArgumentException("Delete: deletion failed");
	            } else {
	                // Both children are removed because createUserChosenImagesPanel adds a new
	                // image panel and a new chooser panel to userPanel at the same grid cells.
	                userPanel.remove(userImagesPanel);
	                userPanel.remove(fileChooserPanel);
	                createUserChosenImagesPanel();
	                pack();
	            }
	        }
	    }
	};
    
	/**
	 * Used only as the argument to the state events fired before and after a selection; its
	 * doAction does nothing and returns false.
	 */
	protected Command imageSelectionCommand = new Command((Solution) null, true) {
        protected boolean doAction() {
            return false;
        }
    };
    
    
/**
 * A simple dialog for choosing an image. The dialog is shown as soon as
 * it is created.
 * 
 * @param parent unused.
 * @param imgs the image names
 * @param nms are the full path image names.
 * @param title caption to display in the dialog.
 * @param modal unused.
 */

public ImageSelectorForMonitor( JFrame parent, Vector imgs, Vector<String> nms, String title, boolean modal, HashMap labels, Solution s, String userImagesPath, String iceImagesPath ){
	super();
	this.userImagePath = userImagesPath;
	this.iceImagePath = iceImagesPath;
    // init takes the two vectors in swapped positions: this constructor's nms becomes init's imgs,
    // the paths loaded as images, and imgs becomes init's nms, the names turned into labels.
    // getInstance passes plain names as imgs and full paths as nms, so the paths are loaded and
    // the names become captions.
    init( parent, nms, title, imgs, modal, labels, s );

}

/**
 *  This is the call that will return a singleton instance of the ImageSelectorForMonitor
 *
 * @param parent unused
 * @param s
 * @param listener
 * @param customSystemImageDirectory directory of the system images, or null for the default one
 * @param customUserImageDirectory directory of the user images, or null for the default one
  *
 * @return the ImageSelectorForMonitor singleton instance
 */
public static ImageSelectorForMonitor getInstance(JFrame parent, Solution s, ImageListener listener, String customSystemImageDirectory, String customUserImageDirectory) {

	// Only the first call builds the window; later calls return it unchanged and ignore every
	// argument, including a new listener or directory.
	if (imageSelector == null) {

		  String customSystemImageDirectory2;
		  String customUserImageDirectory2;
		  // A null directory argument falls back to the matching Path constant.
		  if (customSystemImageDirectory == null) {
			  customSystemImageDirectory2 = Path.CUSTOM_IMAGES_SYSTEM;
		  } else {
			  customSystemImageDirectory2 = customSystemImageDirectory;
		  }
		  if (customUserImageDirectory == null) {
			  customUserImageDirectory2 = Path.CUSTOM_IMAGES_USER;
		  } else {
			  customUserImageDirectory2 = customUserImageDirectory;
		  }
		  		  
		  // setup the images to load  
		  File f = new File(customSystemImageDirectory2);
          // Names starting with a dot are dropped, so ".hidden.jpg" gets no button.
          String[] names = f.list(new FilenameFilter() {

              /**
               * Files which start with . should be ignored as they are usually hidden
               */
	          public boolean accept(final File dir, final String name) {

		         return !name.startsWith(".");
	          }
          });
		  
		  Vector imgNames = new Vector();
		  Vector fullPathImgNames = new Vector();
		  // The two vectors are filled in parallel, so plain name i and full path i describe the
		  // same file.
		  for (int i = 0; i < names.length; i++) {
			  imgNames.add(names[i]);
			  fullPathImgNames.add(f + "/" + names[i]);
		  }

		  // create singleton instance
	      imageSelector = new ImageSelectorForMonitor(null, imgNames, fullPathImgNames, "Custom Image Chooser", false, null, s, customUserImageDirectory2, customSystemImageDirectory2);

	      // The listener's title replaces "Custom Image Chooser" as the window title.
	      if (listener != null) { 
	          imageSelector.setTitle(listener.getTitle()); // set title to key

              // the listener object in order for this UI to notify the monitor editor 
	          // when the user selects an image.
	          imageSelector.imageListener = listener; 
	      }
	}

	  return imageSelector;
}

public static ImageSelectorForMonitor getInstance(Solution s, ImageListener listener, String customImageDirectory, String customUserImageDirectory) {

	return getInstance(null, s, listener, customImageDirectory, customUserImageDirectory);
}

/**
 *  This is the call that will return a singleton instance of the ImageSelectorForMonitor
 *
 *
 * @return the ImageSelectorForMonitor object or null if no instance has been created yet
 */
public static ImageSelectorForMonitor getInstance() {

	// Only logs; it never builds a window, because that needs a Solution and directories.
	if (imageSelector == null) 
	    logger.warn("ImageSelectorForMonitor.getInstance()  singleton is null, cannot create one without imagesLabels, images and Solution.");

    return imageSelector;
}

/** 
 * Initialize the dialog.   Setup the image list, layout the image panels, etc. 
 * 
 * @param parent  unused.
 * @param imgs    the full path image names vector
 * @param nms     the image names vector, used for the labels
 * @param _title  The caption to display in the dialog.
 * @param modal   unused.
 */
private void init( JFrame parent, Vector<String> imgs, String _title, Vector nms, boolean modal, HashMap labels, Solution s ){
	
    chooser = false;
    this.images = imgs;
    this.title = _title;
    floor = true;
    this.sol = s;
    // Labels must exist before initComponents, because createImageContainers reads them by index
    // alongside images.
    setImageLabels(nms);
    	
    // Components are built before the frame is sized and shown; setVisible(true) at the end means
    // that constructing the object opens the window.
    initComponents();
    addComponentListener(this);
    this.setTitle(_title);
    this.validate();
    this.setAlwaysOnTop(true);
    this.setResizable(false);
    
    WindowUtilities.centerWindowOnCurrentCursorLocation(this);
    setIconImage(Toolkit.getDefaultToolkit().createImage(Path.PATH_ICEBOX_ICON_PNG));
    setSize(588,225);
    // pack sizes the frame to the preferred size of its contents.
    pack();
    setVisible( true );
}

/**
 * Each label is the text before the first dot: "desk.jpg" gives "desk" and "a.b.png" gives "a".
 */
private void setImageLabels(Vector nms) {
	for (int i = 0; i < nms.size(); i++) {
		  String nn = (String) nms.elementAt(i);
		  String ll = nn.substring(0, nn.indexOf('.'));
		  imageLabels.add(ll); 
	  }		
}


/** 
 * This method is called from within the constructor to
 * initialize the form.
 */
private void initComponents(){
                                              
    setBorderTitles();

    scrollPanel = new JScrollPane();
	// for a reset initial condition
	addInvisibleButtonToIconGroup();
    addWindowListener( new WindowAdapter(){
        // Closing mirrors disposeWindow: it marks no image chosen, hides the frame, tells the
        // listener and clears the singleton, so the next getInstance builds a fresh window.
        public void windowClosing (WindowEvent e) {
        	imageChosen = false;
            exitForm(e);
            if (imageListener != null) {
            	imageListener.closeImageSelector();
            }
            imageSelector = null;
        }
    });

    scrollPanel.setAutoscrolls(true);

    iceImagesPanel.setBorder(iceImagesBorder);
    scrollPanel.setViewportView(iceImagesPanel);

    // isUserImageGUIPanel is still false here, so the system panel gets the system border and no
    // forced width.
    createImageContainers(images, imageLabels, iceImagesPanel, imgC, imgContainers, scrollPanel);

	guiPanel = new JPanel();
	guiPanel.setLayout(new GridBagLayout());
	GridBagConstraints gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
	gridBagConstraints.insets = new java.awt.Insets(10, 10, 10, 10);
	guiPanel.add(scrollPanel, gridBagConstraints);
	

    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    // Flipped before the user panel is built, so every later layout uses the user border.
    isUserImageGUIPanel = true;

    userPanel = new JPanel(new GridBagLayout());
    
    createUserChosenImagesPanel();

    Border guiPanelBorder = scrollPanel.getBorder();
    
    this.getContentPane().add(guiPanel);
    
    pack();
}

private void addInvisibleButtonToIconGroup() {
	invisibleButton = new ImgContainer(buttonSize, buttonSize, null, true, "none", "none", this.deleteImageAction);
	invisibleButton.addActionListener(buildImageActionListener("none"));
	imageIconGroup.add(invisibleButton); 	
}

private void setBorderTitles() {
}

/**
 * Rebuilds the user image area from the current contents of userImagePath. It is called at
 * start-up, after a delete and after a file is added, and it replaces the scroll pane, image
 * panel, chooser panel and container vector each time.
 */
private void createUserChosenImagesPanel() {
    
    // Without this removal, each rebuild would stack another scroll pane into guiPanel.
    if (userImagesScrollPanel != null) {
        guiPanel.remove(userImagesScrollPanel);
    }
    userImagesScrollPanel = new JScrollPane();
    
    
    userImagesScrollPanel.setAutoscrolls(true);
    String userImagesDirectory = this.userImagePath;
    
    File f = new File(userImagesDirectory);
    userImageLabels = new Vector<String>();
    
    // list returns null when the directory cannot be read, and then paths stays empty and no
    // buttons are made.
    String[] names = f.list(new FilenameFilter() {

        /**
         * Files which start with . should be ignored as they are usually hidden
         */
        public boolean accept(final File dir, final String name) {

            return !name.startsWith(".");
        }
    });
    
    Vector paths = new Vector();
    
    if (names != null) {
    
	    for (int i=0; i < names.length; i++) {
	    	userImageLabels.add(names[i]);
	    	paths.add(f + "/" + names[i]);
	    }    
    
	    
	    // When the directory is empty, the scroll pane's border is set to zero width.
	    if (names.length <= 0) {
	        EmptyBorder b = new EmptyBorder(0,0,0,0);
	    	userImagesScrollPanel.setBorder(b);
	    }    
    }
   
    userImagesPanel = new JPanel();
    
    // A fresh vector, so references taken earlier from getUserImgContainers do not see the new
    // containers.
    userImgContainers = new Vector<ImgContainer>();
    
	    createImageContainers(paths, userImageLabels, userImagesPanel, userImgC, userImgContainers, userImagesScrollPanel);
    // Each rebuild makes a new chooser button and adds it to the shared button group.
    createFileChooser();

    GridBagConstraints inenrGc = new GridBagConstraints();
    inenrGc.gridx = 0;
    inenrGc.gridy = 0;

	    if (userImagesPanel != null) {	    	
		    inenrGc.anchor = GridBagConstraints.LINE_START;
		    userPanel.add(userImagesPanel, inenrGc);
		    inenrGc.gridx = 0;
		    inenrGc.gridy = 1;
		
		    inenrGc.anchor = GridBagConstraints.CENTER;
		    inenrGc.insets = new java.awt.Insets(10, 0, 0, 0);
		
		    userPanel.add(fileChooserPanel, inenrGc);
	    }
    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    // The user area sits in row 2 of guiPanel, below the system scroll pane in row 0.
    gridBagConstraints.gridy = 2;

    gridBagConstraints.insets = new java.awt.Insets(0, 0, 10, 0);

    userImagesScrollPanel.setViewportView(userPanel);
    guiPanel.add(userImagesScrollPanel, gridBagConstraints);
}

/**
 * Cut down on duplicate code dealing with the image containers (the jbuttons that hold the images)
 *
 * @param paths the image file paths
 * @param labels the image captions
 * @param panel the panel to lay the containers out on
 * @param imgMap maps each caption to its image index
 * @param containerVector receives the created containers
 * @param pane the scroll pane holding the panel
 */
private void createImageContainers(Vector<String> paths, Vector<String> labels, JPanel panel, HashMap<String, Integer> imgMap, Vector<ImgContainer> containerVector, JScrollPane pane) {
    // This local caption hides the field of the same name; the field changes only when a button is
    // clicked.
    String caption = null;

    BufferedImage img = null;
    ImageIcon icon = null;
    for (int i= 0; i < paths.size(); i++) {
    	
    	img = null;
    	try {
			// An IOException, or a file ImageIO cannot decode (null), skips the entry, so no
			// container and no map entry are made for it.
			img = ImageIO.read(new File(paths.elementAt(i)));
		} catch (IOException e) {}
		if (img != null) {
	    	icon = new ImageIcon(img);
		
	        caption = labels.elementAt(i);
	
	        // The container gets the decoded image when the icon reports a nonzero load status,
	        // and no image otherwise.
	        if (icon != null && icon.getImageLoadStatus() != 0) {
	            ic = new ImgContainer(this.buttonSize, this.buttonSize, icon.getImage(), true, caption, caption, deleteImageAction);
	        } else {
	            ic = new ImgContainer(this.buttonSize, this.buttonSize, null, true, caption, caption, deleteImageAction);
	        }
	        
	        ic.addActionListener(buildImageActionListener(caption));
	        
	        imageIconGroup.add(ic); 
	        
	       
	        containerVector.add(ic);
	        
	        // Stores i, the position in paths, so the index survives files skipped before it.
	        imgMap.put(ic.getCaption(), i);
	        
	        // The whole grid is rebuilt after every added container; layoutImgContainers clears
	        // the panel first, so repeated calls do not duplicate buttons.
	        this.layoutImgContainers(panel, pane, containerVector, this.isUserImageGUIPanel);

		}
    }
    
    
    int panelHeight = panel.getPreferredSize().height;
    // The user panel is given the system panel's preferred width so both areas line up.
    int panelWidth = iceImagesPanel.getPreferredSize().width;

    if (this.isUserImageGUIPanel) {
        panel.setPreferredSize(new Dimension(panelWidth, panelHeight));
    }
 
    panel.repaint();
}

private CommandIceEvent buildImageActionListener(final String caption){
    return new CommandIceEvent(sol, "Image Selection") {
		public boolean commandActionPerformed(ActionEvent e) {
			String customImageName = null;
			// A listener path is built only when a listener is registered; otherwise only the
			// command and the fields are updated.
			if (imageListener != null) {
				String fname = caption;
				String onlyName = (new File(fname)).getName();
				customImageName = null;
				
				// if ImageListener notifies an image selection, pass customImageName to the listener.
				if (imgC.containsKey(caption)) { // ICE supplied image
					// A system caption has no extension, so ".jpg" is added: caption "desk" with
					// directory "/sys" gives "/sys/desk.jpg", while a user caption "desk.png"
					// gives "/usr/desk.png".
					customImageName = joinPath(iceImagePath, onlyName + ".jpg");
				} else { // User supplied image
					customImageName = joinPath(userImagePath, onlyName);
				}				
			}						
			// The selection work runs between state events 1 and 0 for imageSelectionCommand.
			CommandModule.getInstance().fireCommandModuleStateEvents(1, imageSelectionCommand);
			
			// The field must hold the caption before setIceImage and the name and path getters
			// run.
			ImageSelectorForMonitor.this.caption = caption;
			if (floor) {
				setIceImage(caption);
				// A click on a known caption has already reset chooser in setIceImage, so the
				// index lookup runs; for the "none" reset caption, neither map holds an entry.
				if (!isChosenFromFile()) {
					if (isIceMonitorImage()) {
						imgNumber = imgC.get(caption);
					} else {
						imgNumber = userImgC.get(caption);
					}
				}
				if (!isChosenFromFile()) {
					fileText.setText("");
				}
				// Passes the caption with ".jpg" added and the system directory for a system
				// image, or the caption and the user directory otherwise.
				CustomImageCommand.changeMonitorImage(getSelectedImageName(), getSelectedImagePath(), isChosenFromFile(), sol); 								
			}
			
			CommandModule.getInstance().fireCommandModuleStateEvents(0, imageSelectionCommand);
				
			// The listener is told last, after the monitor image change and the closing state
			// event.
			if (customImageName != null)
				imageListener.imageSelected(customImageName, ImageSelectorForMonitor.this);
			
			return true;
		}
    };
}

/**
 * Adds a slash only when the directory does not already end with one: ("/imgs/", "a.jpg") and
 * ("/imgs", "a.jpg") both give "/imgs/a.jpg".
 */
private static String joinPath(String dir, String name) {
    if (dir.endsWith("/") || dir.endsWith(File.separator)) {
        return dir + name;
    }
    return dir + "/" + name;
}

/**
 * Clears the panel and puts every container of cV into a grid on a new inner panel, filled row by
 * row.
 */
private void layoutImgContainers(JPanel panel, JScrollPane pane, Vector<ImgContainer> cV, boolean isUserPanel)   {
	GridBagConstraints gridBagConstraints;
    GridBagLayout gridBagLayout;

    gridBagConstraints = new GridBagConstraints();
    gridBagLayout = new GridBagLayout();

    JPanel innerPanel = new JPanel(new GridBagLayout());
    
    panel.setLayout(gridBagLayout);

    panel.removeAll();

    if (isUserPanel) {
        panel.setBorder(userImagesBorder);
    } else {
        panel.setBorder(iceImagesBorder);
    }
    
    int panelWidth = this.getSize().width;

    // Example: a frame 700 pixels wide gives 700 / 90 = 7 columns; at start-up the frame has no
    // size yet, so the result is 0, which is raised to 6. Seven containers give 7 / 6 + 1 = 2
    // rows.
    int columns = panelWidth / this.buttonSize;
    int rows = cV.size() / desiredButtonColumns + 1;
    
    if (columns < desiredButtonColumns)
        columns = desiredButtonColumns;

    double[] columnWeights = new double[columns];
    int[] columnWidths = new int[columns];
    
    double[] rowWeights = new double[rows];
    int[] rowHeights = new int[rows];
    
    for (int i = 0; i < rows; i++) {
        rowWeights[i] = 0.00;
        rowHeights[i] = 0;
    }

    for (int i = 0; i < columns; i++) {
        columnWeights[i] = 0.00;
        columnWidths[i] = 0;
    }
    
    // These arrays go to the outer panel's layout, which holds only innerPanel; the buttons use
    // innerPanel's own default GridBagLayout.
    gridBagLayout.columnWeights = columnWeights;
    gridBagLayout.columnWidths = columnWidths;
    gridBagLayout.rowWeights = rowWeights;
    gridBagLayout.rowHeights = rowHeights;
    
    gridBagConstraints.gridheight = 1;
    gridBagConstraints.gridwidth = 1;

    // place the imgContainers in a vector and create a grid based layout 
    // using GridBagLayout
    int index = 0;
    ImgContainer ic;
    // The loop visits rows times columns cells; cells past the last container make Vector.get
    // throw ArrayIndexOutOfBoundsException, which is caught, so those cells stay empty.
    for (int i = 0; i < rows; i++) {
        for (int j = 0; j < columns; j++) {
            try {
                ic = cV.get(index++);
                gridBagConstraints.gridx = j;
                gridBagConstraints.gridy = i;
                innerPanel.add(ic, gridBagConstraints);
            } catch (ArrayIndexOutOfBoundsException e) {
            }
        }
    }
    
    
    GridBagConstraints innerPanelGC= new GridBagConstraints();
    // The inner grid is anchored at the line start of the outer panel.
    innerPanelGC.anchor = GridBagConstraints.LINE_START;
    innerPanelGC.weightx = 0.5 ;
    panel.add(innerPanel,innerPanelGC);
    
    // Sets the scroll steps: 24 pixels per unit and 48 per block in both directions.
    pane.getVerticalScrollBar().setBlockIncrement(48);
    pane.getVerticalScrollBar().setUnitIncrement(24);
    pane.getHorizontalScrollBar().setBlockIncrement(48);
    pane.getHorizontalScrollBar().setUnitIncrement(24);
    
}



/**
 * Builds a chooser panel with the toggle button in column 0 and the shared fileText field after
 * it.
 */
private void createFileChooser() {
    fileChooserPanel = new JPanel();
    GridBagConstraints fileChooserConstraints;
    GridBagLayout fileChooserGridbagLayout;

    fileChooserConstraints = new GridBagConstraints();
    fileChooserGridbagLayout = new GridBagLayout();

    fileChooserPanel.setLayout(fileChooserGridbagLayout);

    fileChooserConstraints.fill = GridBagConstraints.HORIZONTAL;

    chooseButton = new JToggleButton("Choose Image ...");
    chooseButton.addActionListener(this);
    // Because the button is in the image group, clicking it deselects the current image.
    imageIconGroup.add(chooseButton);
    fileChooserConstraints.gridx = 0;
    fileChooserConstraints.gridy = 0;
    fileChooserPanel.add(chooseButton, fileChooserConstraints);

    fileChooserConstraints.gridx = 1;
    fileChooserConstraints.gridy = 0;
    // fileText is added without the constraints object, so the layout's default constraints apply
    // to it.
    fileChooserPanel.add(fileText);
}

public void actionPerformed(ActionEvent e) {

    if (e.getSource() == chooseButton) {

        // The dialog filters for jpg and png files and shows a 150 by 150 preview; it returns null
        // on cancel, and then nothing changes.
        File file = IceFileUtilities.openFile(new CustomFileFilter("jpg","png"), this, "Choose Custom Image", false, new IceFileChooserImagePreview(new Dimension(150,150))) ;
        String cf = null;
        if(file == null ){
        	cf = null ;
        }else{
            cf = file.toString() ;
        }

        if (cf != null) {
            chooser = true;
            userChosenFile = cf;
            // Copies the file into the user directory; a null result means success.
            String errorMessage = saveUserChosenImage();

            if (errorMessage == null) {
                fileText.setText(cf);

                // Both children are removed because the rebuild adds new ones at the same cells.
                userPanel.remove(userImagesPanel);
                userPanel.remove(fileChooserPanel);

                createUserChosenImagesPanel();

                pack();
                
                
                // The following code simulates the user clicking on the newly chosen image
                Iterator<ImgContainer> images = this.userImgContainers.iterator();
                // Clicks every user container whose caption appears anywhere in the chosen path,
                // in container order, so the copied image becomes the selection:
                // "/home/x/desk.png" matches caption "desk.png".
                for ( ; images.hasNext() ; ) {
                	ImgContainer container = images.next();
                    if (cf.contains(container.getCaption())) {
                        container.doClick();
                    }
                }
            } else {
                // On failure the panel is left as it was and the message is shown in an error
                // dialog.
                IceOptionPane.showMessageDialog(this, errorMessage, "Custom Image Error", JOptionPane.ERROR_MESSAGE);
                
            }
        }
    }
}

/**
 * Copies userChosenFile into the user directory under the same file name, re-encoding it with
 * ImageIO. It returns null on success or a message when the file does not decode or cannot be
 * written.
 */
public String saveUserChosenImage() {

    String errorMessage = null;
    final String onlyFileName = (new File(userChosenFile)).getName();

    try {

        BufferedImage theImage = ImageIO.read(new File(userChosenFile));

        if (theImage == null) {
            errorMessage = "The file you chose could not be added because it was not an image.";
        } else {
            String savepath = userImagePath+"/"+ onlyFileName ;

            // get the file extension
            
            final int onlyFileExtensionIndex = savepath.lastIndexOf(".") ;
            String fileExtension = "jpg" ;
            if(onlyFileExtensionIndex == -1){
                //No file extension. So save using the default file extension which is jpg
            } else {
                fileExtension = savepath.substring(onlyFileExtensionIndex + 1);
            }
            
            ImageIO.write(theImage, fileExtension , new File(savepath));
        }

    } catch (IOException e) {
    	// An IOException is logged and reported to the caller through errorMessage.
    	logger.error("IO Exception Occured while saving User Chosen Image", e);
    	errorMessage = "The file you chose could not be added because it could not be saved.";
    }

    // Cleared whether or not the save succeeded.
    this.isUserMonitorImage = false;

    return errorMessage;
}

private boolean isIceMonitorImage() {

    return isIceMonitorImage;
}

private boolean isUserMonitorImage() {
    return isUserMonitorImage;
}

private void setIceImage(String icn) {

    //icn is the image caption
    if (this.imgC.containsKey(icn)) {

        // When a caption is in both maps, the system entry wins.
        this.isIceMonitorImage = true;
        this.isUserMonitorImage = false;
        this.chooser = false;

    } else if (this.userImgC.containsKey(icn)) {

        this.isUserMonitorImage = true;
        this.isIceMonitorImage = false;
        this.chooser = false;

    } else {

        // For a caption in neither map, such as the reset button's "none", both flags are cleared
        // and chooser is left as it was.
        this.isIceMonitorImage = false;
        this.isUserMonitorImage = false;
    }
}
/**
 * Return the chosen image number.
 */
public int  getImageNumber(){
	// Returns the position of the last clicked caption in its directory listing, or -1 before any
	// lookup.
	return imgNumber.intValue();
}
/** 
 * Return the selected image name.
 */
public String getSelectedImage(){
    return caption;
}

public boolean isChosenFromFile() {
    return chooser;
}

public String getSelectedImageName() {
    if (isIceMonitorImage()) {
        // System captions had their extension removed, so ".jpg" is added back: "desk" gives
        // "desk.jpg".
        return caption + ".jpg";
    } else 
        return caption;
}

public String getSelectedImagePath() {
    if (isIceMonitorImage()) {
        // Any image that is not marked as a system image, including the "none" case, resolves to
        // the user directory.
        return iceImagePath;
    } else 
        return userImagePath;
}

private void exitForm(WindowEvent evt) {
	
    // Only hides the frame; the listener notice and singleton reset happen in the window listener.
    this.setVisible (false);
}
//ComponentListener interface methods
public void componentHidden(ComponentEvent e) {
}

public void componentMoved(ComponentEvent e) {
}

public void componentResized(ComponentEvent e) {
}

public void componentShown(ComponentEvent e) {
}

public boolean isImageChosen() {
	return imageChosen;
}

public void setImageChosen(boolean imageChosen) {
	this.imageChosen = imageChosen;
}

public void mouseClicked(MouseEvent e) {
	if (e.getButton() == MouseEvent.BUTTON3) {
		JPopupMenu choice = new JPopupMenu();
		
		choice.add(this.deleteImageAction);
	}
}

public Vector<ImgContainer> getImgContainers() {
	return imgContainers;
}

public void setImgContainers(Vector<ImgContainer> imgContainers) {
	this.imgContainers = imgContainers;
}

/**
 * The user panel replaces this vector on every rebuild.
 */
public Vector<ImgContainer> getUserImgContainers() {
	return userImgContainers;
}

public void setUserImgContainers(Vector<ImgContainer> userImgContainers) {
	this.userImgContainers = userImgContainers;
}

/**
 * force a reset condition of the selected image
 * 
 */
public void reSetImageSelector() {
	// setSelected changes the group selection without firing an ActionEvent, so no selection
	// command or listener call follows.
	invisibleButton.setSelected(true);
}

/**
 * Hide the window, notify the listener and clear the singleton instance.
 *
 */
public void disposeWindow() {
	// Does the same steps as closing the window, so getInstance builds a new window on its next
	// call.
	this.imageChosen = false;
	this.setVisible(false);
	if (this.imageListener != null) {
		this.imageListener.closeImageSelector();
	}
	imageSelector = null;
}

/**
 * Callback supplied through getInstance: getTitle is read once for the window title, imageSelected
 * gets the full path of each click, and closeImageSelector runs on close or disposal.
 */
public static abstract class ImageListener {

    
    /**
     * This method returns the title key for an UI component represented by imageSelector singleton.
     * @return title
     */
    public abstract String getTitle();
    
    /**
     * This method is called when the ImageSelectorForMonitor window is closed.
     *
     */
    public abstract void closeImageSelector();

    /**
     * This method catches the user selection of an image.
     * 
     * @param imageFileName
     * @param source
     */
    public abstract void imageSelected(String imageFileName, ImageSelectorForMonitor source);

}

}
