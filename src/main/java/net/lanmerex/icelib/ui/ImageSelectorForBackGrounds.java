/*
 * Modal Swing dialog that lets the user pick a floor or sky background image from a grid of image
 * buttons built from the caller's paths, from files already in the user floor folder (floors
 * only), or from a file picked through a chooser. Construction builds the panels and then shows
 * the dialog modally, so the constructor returns only after OK, Cancel, a window close or a
 * deletion hides or disposes it. Clicking an image runs imageSelected, which records the caption,
 * classifies it through setIceFloor and loads any stored frequency and flip settings. On OK, a
 * chosen file is copied into the user folder and its settings are saved in the caller's map.
 * Callers read the outcome through the getters, and getImageSelector rebuilds the dialog whenever
 * a deletion asks for a fresh one.
 */
package net.lanmerex.icelib.ui;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

import net.lanmerex.icebox.ice3dviewer.ControlView3D;
import net.lanmerex.icelib.filehandling.FileFilters.JPGFileFilter;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.UserChosenICEFloor;
import net.lanmerex.icelib.main.commandmodules.Command;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.utilities.IceFileUtilities;
import net.dalmedex.icebox.utilities.Path;

import org.apache.log4j.Logger;

/**
 * This dialog allows a user to select an image. The user also chooses an
 * option between the image icons.
 */
public class ImageSelectorForBackGrounds extends net.lanmerex.utilities.IceDialog implements
		java.awt.event.ComponentListener, java.awt.event.ActionListener {
	private static final long serialVersionUID = 1L;
	private static final Logger logger = Logger.getLogger(ImageSelectorForBackGrounds.class);

	// //////////////////////////////////////
	// UI Constants
	// //////////////////////////////////////
	private javax.swing.JScrollPane scrollPanel;
	private javax.swing.JScrollPane userImagesScrollPanel;
	private JToggleButton chooseButton;
	private JPanel fileChooserPanel;
	private JPanel optionsPanel;
	private JPanel userImagesPanel;
	private JPanel userPanel;
	private JPanel iceImagesPanel = new JPanel();
	private JPanel okPanel;

	JTextField freqXText;
	JTextField freqYText;
	JRadioButton yesButton;
	JRadioButton noButton;
	JButton okButton;
	JButton cancelButton;

	JTextField fileText;
	/**
	 * Shared by every image container and the choose button, so selecting any one of them
	 * deselects the rest.
	 */
	ButtonGroup imageIconGroup = new ButtonGroup();

	// User area title bars
	Border iceImagesBorder = BorderFactory.createTitledBorder("Ice Floor Images");
	Border userImagesBorder = BorderFactory.createTitledBorder("User Floor Images");

	/**
	 * Paths of the caller's images; entry i is paired with imageLabels entry i in
	 * createImageContainers, so imageLabels must hold at least as many entries.
	 */
	Vector<String> images = new Vector<String>();
	Vector imageList = new Vector();
	/**
	 * Caller's names cut at the first dot by setImageLabels; these become the captions of the ice
	 * images.
	 */
	Vector<String> imageLabels = new Vector<String>();
	/**
	 * Raw file names from the user folder with their extensions kept, so user captions equal the
	 * file names that deletion and OK rely on.
	 */
	Vector<String> userImageLabels = new Vector<String>();
	String title = "Dialog";
	ImgContainer ic = null;
	/**
	 * Caption of the current selection: a label, a user file name, or the full path from the file
	 * chooser; null after Cancel.
	 */
	String caption = null;
	private int freqX, freqY;
	private String flip = "No";
	/**
	 * True while the selection counts as a user floor or a chosen file; setIceFloor and the choose
	 * button set it, and while true imageSelected leaves imgNumber unchanged.
	 */
	private boolean chooser = false;
	private boolean floor = true;
	/**
	 * Set by the delete action so getImageSelector builds a fresh dialog after this one is
	 * disposed.
	 */
	private boolean needNewSelector = false;
	/**
	 * Non-empty only after the choose button picks a file; clicking any image container clears it,
	 * which tells OK whether to copy a file.
	 */
	String userChosenFile = "";
	private Integer imgNumber = -1;
	private boolean isUserFloorGUIPanel = false;
	String userFloorImagePath = Path.ICE_FLOOR_USER_IMAGES;
	String iceFloorImagePath = Path.ICE_FLOOR_IMAGES;
	private ControlView3D controlView3D = null;

	private boolean isFloor;
	private boolean isIceFloor;
	private boolean isUserFloor;
	private boolean imageChosen = true;

	protected int buttonSize = 90;
	protected int desiredButtonColumns = 6;
	// User area containers
	private Vector<ImgContainer> imgContainers = new Vector<ImgContainer>();
	/**
	 * Maps each ice caption to its index in the image list; with duplicate captions the later
	 * index wins.
	 */
	private HashMap<String, Integer> imgC = new HashMap<String, Integer>();
	private Vector<ImgContainer> userImgContainers = new Vector<ImgContainer>();
	private HashMap<String, Integer> userImgC = new HashMap<String, Integer>();
	/**
	 * Stored frequency and flip settings keyed by caption; init replaces this empty map with the
	 * caller's, which may be null.
	 */
	private HashMap<String, UserChosenICEFloor> userImageObjectMap = new HashMap<String, UserChosenICEFloor>();
	Solution sol;

	// Delete image
	private AbstractAction deleteImageAction = new AbstractAction() {
		public void actionPerformed(final ActionEvent event) {
			System.out.println("Image caption: " + caption);
			// Acts on the caption of the last selection, and only user images pass this check.
			if (userImgC.containsKey(caption)) {
				userImgC.remove(caption);
				userImageObjectMap.remove(caption);
				// The file name equals the caption because user captions are the folder's raw file
				// names.
				new File(userFloorImagePath, caption).delete();

				// Walks backwards so removing an entry does not shift the indices still to be
				// visited.
				for (int i = userImgContainers.size() - 1; i >= 0; i--) {
					ImgContainer ic = userImgContainers.get(i);
					String imageCaption = ic.getCaption();
					if (caption.equals(imageCaption))
						userImgContainers.remove(i);
				}

				controlView3D.removeFloorTexture(caption);
				// Disposing ends the modal wait in init, and the flag makes getImageSelector open
				// a new dialog that rereads the folder without the deleted file.
				needNewSelector = true;
				dispose();
			}
		}
	};

	/**
	 * Passed only as the subject of the state events that bracket imageSelected; its action does
	 * nothing and returns false.
	 */
	protected Command imageSelectionCommand = new Command((Solution) null, true) {

		protected boolean doAction() {
			return false;
		}
	};

	/**
	 * Creates a new modal dialog.
	 * 
	 * @param parent
	 *            The parent (JFrame) from which the dialog will be shown.
	 * @param controlView3D
	 * @param labels
	 *            The labels for the images.
	 * @param images
	 *            The images to show.
	 * @param title
	 *            The title of the dialog.
	 * @param floor
	 *            True if the dialog involves a floor.
	 */
	public ImageSelectorForBackGrounds(JFrame parent, ControlView3D controlView3D, Vector labels,
			Vector<String> images, String title, boolean floor, HashMap flIM, Solution sol) {
		// Arguments reach init in a different order than its parameter names suggest: its labels
		// parameter receives the image paths and its images parameter the labels, so the field
		// images ends up holding paths and imageLabels the stripped labels.
		init(parent, controlView3D, images, title, labels, floor, flIM, sol);
	}

	public ImageSelectorForBackGrounds(JFrame parent, Vector<String> ig, Vector<String> iListLabels, Vector<String> flIM,
			Vector<String> ui, String i) {
	} // end second constructor

	private void init(JFrame parent, ControlView3D controlView3D, Vector<String> labels, String title, Vector images,
			boolean isFloor, HashMap flIM, Solution sol) {
		this.chooser = false;
		this.images = labels;
		this.title = title;
		this.floor = isFloor;
		this.userImageObjectMap = flIM;
		this.sol = sol;
		this.controlView3D = controlView3D;
		// Labels must exist before initComponents, which pairs them with the image paths.
		setImageLabels(images);
		initComponents();
		// //////////////////
		// set listeners
		// //////////////////
		addComponentListener(this);
		// /////////////
		// Set Up The frame
		// /////////////
		setTitle(title);
		validate();
		// Because the dialog is modal, setVisible(true) below blocks until it is hidden or
		// disposed.
		setModal(true);
		setLocationRelativeTo(parent);
		this.setVisible(true);
	}

	/**
	 * Keeps the text before the first dot, so floor.jpg becomes floor and a.b.jpg becomes a; a
	 * name without a dot makes substring(0, -1) throw StringIndexOutOfBoundsException.
	 */
	private void setImageLabels(Vector images) {
		for (int i = 0; i < images.size(); i++) {
			String temp = (String) images.elementAt(i);
			String label = temp.substring(0, temp.indexOf('.'));
			imageLabels.add(label);
		}
	}

	/**
	 * Initialize the components of the dialog.
	 */
	private void initComponents() {

		// Must run before the ice containers are laid out, since layoutImgContainers applies
		// iceImagesBorder.
		setBorderTitles();

		scrollPanel = new javax.swing.JScrollPane();
		userImagesScrollPanel = new javax.swing.JScrollPane();
		addWindowListener(new java.awt.event.WindowAdapter() {
			public void windowClosing(java.awt.event.WindowEvent evt) {
				// Closing the window counts as no choice, just as Cancel does.
				imageChosen = false;
				exitForm(evt);
			}
		});

		// Fill in the contain in the scrollPanel with image panel.
		scrollPanel.setAutoscrolls(true);
		iceImagesPanel.setBorder(iceImagesBorder);
		scrollPanel.setViewportView(iceImagesPanel);
		createImageContainers(images, imageLabels, iceImagesPanel, imgC, imgContainers, scrollPanel);

		JPanel mainPanel = new javax.swing.JPanel();
		mainPanel.setLayout(new java.awt.GridBagLayout());
		java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
		// The main panel stacks in column 0: ice images in row 0, the user area or file chooser in
		// row 1, and the OK panel in row 3.
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.insets = new Insets(10, 10, 10, 10);
		mainPanel.add(scrollPanel, gridBagConstraints);
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;

		// user panel components
		if (floor) {
			// Set before the user containers are built so layoutImgContainers gives them the user
			// border; the ice containers were already laid out while it was false.
			this.isUserFloorGUIPanel = true;
			userPanel = new javax.swing.JPanel();
			userPanel.setLayout(new java.awt.GridBagLayout());
			userImagesScrollPanel.setAutoscrolls(true);
			// Also creates fileChooserPanel and optionsPanel, which the following lines place
			// below the user images.
			createUserChosenImagesPanel();
			java.awt.GridBagConstraints gridBagConstraints2 = new java.awt.GridBagConstraints();
			gridBagConstraints2.gridx = 0;
			gridBagConstraints2.gridy = 0;
			if (userImagesPanel != null) {
				userPanel.add(userImagesPanel, gridBagConstraints2);
				gridBagConstraints2.gridx = 0;
				gridBagConstraints2.gridy = 1;
			}
			gridBagConstraints2.insets = new Insets(10, 0, 0, 0);
			userPanel.add(fileChooserPanel, gridBagConstraints2);
			gridBagConstraints2.gridx = 0;
			gridBagConstraints2.gridy = 2;
			gridBagConstraints2.insets = new Insets(0, 0, 10, 0);
			userPanel.add(optionsPanel, gridBagConstraints2);

			// Set user panel scrollpane
			userImagesScrollPanel.setViewportView(userPanel);
			mainPanel.add(userImagesScrollPanel, gridBagConstraints);
		} else {
			// Sky dialogs get only the file chooser, so the option fields stay null; imageSelected
			// touches them only for floors.
			createFileChooser();
			mainPanel.add(fileChooserPanel, gridBagConstraints);
		}

		// Add button panel
		createOKPanel();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		mainPanel.add(okPanel, gridBagConstraints);

		getContentPane().add(mainPanel);
		pack();
	} // end initComponents

	private void setBorderTitles() {
		if (floor)
			iceImagesBorder = BorderFactory.createTitledBorder("Ice Floor Images");
		else
			iceImagesBorder = BorderFactory.createTitledBorder("Ice Sky Images");
	}

	// Creating the ok button panel
	private void createOKPanel() {
		okPanel = new JPanel();
		okButton = new JButton("OK");
		okButton.addActionListener(this);
		cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(this);
		okPanel.add(okButton);
		okPanel.add(cancelButton);
	} // end create ok button panel

	// Creating the user chosen images panel if user floor
	private void createUserChosenImagesPanel() {
		String uiPath = Path.ICE_FLOOR_USER_IMAGES;
		File folder = new File(uiPath);
		// Skips entries whose names start with a dot; list returns null if the folder is missing
		// or unreadable, which leaves the user area empty.
		String[] ifImages = folder.list(new FilenameFilter() {
			public boolean accept(File file, String name) {
				return !name.startsWith(".");
			}
		});

		Vector uIList = new Vector();
		if (ifImages != null) {
			for (int i = 0; i < ifImages.length; i++) {
				userImageLabels.add(ifImages[i]);
				uIList.add(folder + "/" + ifImages[i]);
			}
		}

		userImagesPanel = new JPanel();
		createImageContainers(uIList, userImageLabels, userImagesPanel, userImgC, userImgContainers, userImagesScrollPanel);
		createFileChooser();
		createOptionsPanel();
	} // end create user chosen panel

	private void createImageContainers(Vector<String> iList, Vector<String> iLabels, JPanel panel, HashMap<String, Integer> imgC,
			Vector<ImgContainer> icL, JScrollPane sp) {
		Object bi = null;
		// Each container takes the label at the same index, and that index is stored in the
		// caption map for later use as imgNumber.
		for (int i = 0; i < iList.size(); i++) {
			ImageIcon ii = new ImageIcon(iList.elementAt(i));
			String inst = iLabels.elementAt(i);

			// A non-zero load status passes the loaded image; otherwise the container is built
			// without one but keeps its caption.
			if ((ii != null) && (ii.getImageLoadStatus() != 0)) {
				ic = new ImgContainer(buttonSize, buttonSize, ii.getImage(), true, inst, inst, deleteImageAction);
			} else {
				ic = new ImgContainer(buttonSize, buttonSize, null, true, inst, inst, deleteImageAction);
			}

			// Add ItemListener and add to container
			ic.addActionListener(buildImageActionListener(inst));
			imageIconGroup.add(ic);
			icL.add(ic);
			imgC.put(ic.getCaption(), i);
			panel.setBackground(Color.WHITE);
			// Runs on every pass and rebuilds the whole panel, so the layout left after the last
			// pass holds all containers.
			layoutImgContainers(panel, sp, icL, isUserFloorGUIPanel);
		}
	} // end create image containers

	private ActionListener buildImageActionListener(final String img) {
		ActionListener imageActionListener = new ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				// Clearing this marks the selection as a list image, so OK will not copy any file.
				userChosenFile = "";
				Runnable worker = new Runnable() {
					public void run() {
						imageSelected(img);
					}
				};

				(new Thread(worker)).start();
			}
		};
		return imageActionListener;
	}

	private void imageSelected(String iCap) {
		CommandModule.getInstance().fireCommandModuleStateEvents(1, imageSelectionCommand);

		this.caption = iCap;
		// Clears any path shown for a chosen file; the choose button writes the path back only
		// after this call returns.
		fileText.setText("");

		if (this.floor) { // if the image set up is for a ground then kick in options
			// Options start at 1 and are overwritten below if stored settings exist for this
			// caption.
			freqXText.setText("1");
			freqYText.setText("1");
			setIceFloor(iCap);

			// setIceFloor clears chooser for an ice image, so imgNumber then takes its list index,
			// e.g. the third ice image gives 2.
			if (!isChosenFromFile()) {
				if (isIceFloor())
					imgNumber = imgC.get(iCap);
				else
					imgNumber = userImgC.get(iCap);
			}

			// With no stored settings this reads back the 1s just written.
			freqX = Integer.parseInt(freqXText.getText());
			freqY = Integer.parseInt(freqYText.getText());

			// if the user is already using this image in the gui check floor-image object
			if (userImageObjectMap != null) {
				// Settings are keyed by caption, so user images match on file name and chosen
				// files on their full path.
				UserChosenICEFloor flIM = userImageObjectMap.get(this.caption);

				if (flIM != null) {
					freqX = flIM.getFrequencyX();
					freqY = flIM.getFrequencyY();
					String orien = flIM.getFlip();
					freqXText.setText(freqX + "");
					freqYText.setText(freqY + "");

					// The selected radio button and the flip field are set from the stored
					// value.
					if (orien.equalsIgnoreCase("yes")) {
						yesButton.setEnabled(true);
						yesButton.setSelected(true);
						flip = "Yes";
					} else {
						noButton.setEnabled(true);
						noButton.setSelected(true);
						flip = "No";
					}
				}
			}
		}

		CommandModule.getInstance().fireCommandModuleStateEvents(0, imageSelectionCommand);
	}

	// The layout of the image containers
	private void layoutImgContainers(JPanel panel, JScrollPane sp, Vector<ImgContainer> icL, boolean isUserFloor) {
		GridBagConstraints gridbag = new GridBagConstraints();
		GridBagLayout gBag = new GridBagLayout();
		panel.setLayout(gBag);
		// The panel is rebuilt from scratch on each call, so earlier additions are removed first.
		panel.removeAll();
		panel.setBackground(Color.WHITE);

		if (floor && isUserFloor)
			panel.setBorder(userImagesBorder);
		else {
			panel.setBorder(iceImagesBorder);
		}

		// Columns fit the current width but never drop below desiredButtonColumns; e.g. width 720
		// gives 720/90 = 8 columns, while width 0 gives 0, raised to 6.
		int panelWidth = getSize().width;
		int xC = panelWidth / buttonSize;
		// Rows assume six per row, e.g. 13 containers give 13/6 + 1 = 3 rows; since xC is at least
		// 6, xC * yC always exceeds the container count, so every container gets a cell.
		int yC = (icL.size() / desiredButtonColumns + 1);
		if (xC < desiredButtonColumns)
			xC = desiredButtonColumns;

		double[] horizWeight = new double[xC];
		int[] widths = new int[xC];
		double[] vertWeight = new double[yC];
		int[] heights = new int[yC];

		// Zero weights keep extra space from spreading into the grid, and zero sizes set no
		// minimum for any row or column.
		for (int i = 0; i < yC; i++) {
			vertWeight[i] = 0;
			heights[i] = 0;
		}

		for (int i = 0; i < xC; i++) {
			horizWeight[i] = 0;
			widths[i] = 0;
		}

		gBag.columnWeights = horizWeight;
		gBag.columnWidths = widths;
		gBag.rowWeights = vertWeight;
		gBag.rowHeights = heights;
		gridbag.gridheight = 1;
		gridbag.gridwidth = 1;
		gridbag.fill = GridBagConstraints.BOTH;
		gridbag.fill = 13;

		int index = 0;
		for (int i = 0; i < yC; i++) {
			for (int j = 0; j < xC; j++) {
				// Cells past the last container make Vector.get throw
				// ArrayIndexOutOfBoundsException, which is caught so those cells stay empty.
				try {
					ImgContainer cont = icL.get(index++);
					gridbag.gridx = j;
					gridbag.gridy = i;
					panel.add(cont, gridbag);
				} catch (ArrayIndexOutOfBoundsException e) {
				}
			}
		}

		sp.getVerticalScrollBar().setBlockIncrement(48);
		sp.getVerticalScrollBar().setUnitIncrement(24);
		sp.getHorizontalScrollBar().setBlockIncrement(48);
		sp.getHorizontalScrollBar().setUnitIncrement(24);
	}

	// Create options panel for user floors
	private void createOptionsPanel() {
		optionsPanel = new JPanel();
		TitledBorder border = BorderFactory.createTitledBorder("Options");
		optionsPanel.setBorder(border);

		GridBagConstraints gridbag = new GridBagConstraints();
		GridBagLayout gBag = new GridBagLayout();
		optionsPanel.setLayout(gBag);

		JLabel frequencyXLabel = new JLabel("Frequency X: ");
		// Enter in these fields reaches actionPerformed, which has no branch for them, so their
		// values are read only on selection and OK.
		freqXText = new JTextField("1", 3);
		freqXText.addActionListener(this);

		JLabel frequencyYLabel = new JLabel("Frequency Y: ");
		freqYText = new JTextField("1", 3);
		freqYText.addActionListener(this);

		JLabel flipLabel = new JLabel("Flip: ");
		yesButton = new JRadioButton("Yes");
		yesButton.setActionCommand("Yes");
		yesButton.addActionListener(this);

		noButton = new JRadioButton("No");
		noButton.setActionCommand("No");
		noButton.addActionListener(this);
		// Selected by default to match the initial flip value No.
		noButton.setSelected(true);

		ButtonGroup yesNoGroup = new ButtonGroup();
		yesNoGroup.add(yesButton);
		yesNoGroup.add(noButton);

		// With default constraints each widget takes the next column, giving one row of label,
		// field, label, field, label and two radio buttons.
		optionsPanel.add(frequencyXLabel, gridbag);
		optionsPanel.add(freqXText, gridbag);
		gridbag.insets = new Insets(0, 5, 0, 0);
		optionsPanel.add(frequencyYLabel, gridbag);
		gridbag.insets = new Insets(0, 0, 0, 0);
		optionsPanel.add(freqYText, gridbag);

		gridbag.insets = new Insets(0, 5, 0, 0);
		optionsPanel.add(flipLabel, gridbag);
		gridbag.insets = new Insets(0, 0, 0, 0);
		optionsPanel.add(yesButton, gridbag);
		optionsPanel.add(noButton, gridbag);
	} // end create options panel

	// Create file chooser panel
	private void createFileChooser() {
		fileChooserPanel = new JPanel();
		GridBagConstraints gridbag = new GridBagConstraints();

		GridBagLayout gBag = new GridBagLayout();
		fileChooserPanel.setLayout(gBag);

		gridbag.fill = GridBagConstraints.HORIZONTAL;
		chooseButton = new JToggleButton("Choose Image ...");
		chooseButton.addActionListener(this);
		// Joining the image group means picking a file deselects any image container.
		imageIconGroup.add(chooseButton);

		gridbag.gridx = 0;
		gridbag.gridy = 0;
		fileChooserPanel.add(chooseButton, gridbag);

		if (floor) {
			fileText = new JTextField(50);
		} else {
			fileText = new JTextField(40);
		}

		gridbag.gridx = 1;
		gridbag.gridy = 0;
		fileChooserPanel.add(fileText);
	} // end create file chooser panel

	// button response
	public void actionPerformed(ActionEvent evt) {
		if (evt.getSource() == chooseButton) {
			String path = IceFileUtilities.openFile(new JPGFileFilter(), this, "Choose Background").toString();
			// Set before imageSelected so setIceFloor treats the path as a user floor and enables
			// the options; here imageSelected runs on the event thread.
			this.chooser = true;
			userChosenFile = path;
			imageSelected(path);
			// Written after imageSelected, which clears this field.
			fileText.setText(path);
		} else if (evt.getSource() == yesButton || evt.getSource() == noButton) {
			flip = evt.getActionCommand();
		} else if (evt.getSource() == okButton) {
			if (floor) {
				// Only a file picked through the choose button is copied; a list selection leaves
				// userChosenFile empty.
				if (!this.userChosenFile.equals("")) {// store the image if it was chosen from user region
					String fileURL = userChosenFile;
					String temp = new File(fileURL).getName();
					try {
						BufferedImage bIm = ImageIO.read(new File(fileURL));
						// The image is re-encoded as JPEG into the user folder under its base
						// name; the target is the folder constant followed directly by that name.
						String path = Path.ICE_FLOOR_USER_IMAGES + temp;
						ImageIO.write(bIm, "jpg", new File(path));
					} catch (IOException e) {
						e.printStackTrace();
					}

					// Settings are stored under the base name, which matches the caption the
					// copied file gets when the user folder is next listed.
					UserChosenICEFloor flIM = new UserChosenICEFloor();
					// Non-integer text in either field makes parseInt throw NumberFormatException.
					freqX = Integer.parseInt(freqXText.getText());
					freqY = Integer.parseInt(freqYText.getText());
					flIM.setFrequencyX(freqX);
					flIM.setFrequencyY(freqY);
					flIM.setFlip(flip);

					userImageObjectMap.put(temp, flIM);
					// Clearing it makes getSelectedImageName return the caption, which for a
					// chosen file is its full path.
					isUserFloor = false;
				} else {
					fileText.setText("");

					if (userImageObjectMap != null) {
						// Existing settings for a list image are updated in place, so the caller's
						// map sees the new values.
						UserChosenICEFloor orig = userImageObjectMap.get(caption);
						if (orig != null) {
							freqX = Integer.parseInt(freqXText.getText());
							freqY = Integer.parseInt(freqYText.getText());
							orig.setFrequencyX(freqX);
							orig.setFrequencyY(freqY);
							orig.setFlip(flip);
						}
					}
				}

				// Refreshes the values returned by getFreqX and getFreqY on every floor OK.
				freqX = Integer.parseInt(freqXText.getText());
				freqY = Integer.parseInt(freqYText.getText());
			}
			// Hiding ends the modal wait, so the constructor returns and the caller can read the
			// getters.
			setVisible(false);
		} else if (evt.getSource() == cancelButton) {
			this.userChosenFile = "";
			this.imageChosen = false;
			this.caption = null;

			setVisible(false);
		}
	} // end button action Listener

	private boolean isIceFloor() {
		return isIceFloor;
	}

	private boolean isUserFloor() {
		return isUserFloor;
	}

	private void setIceFloor(String iCap) {
		// Ice captions are checked first, so a caption in both maps counts as ice; if neither map
		// has it and chooser is false, all flags keep their previous values.
		if (imgC.containsKey(iCap)) {
			isIceFloor = true;
			isUserFloor = false;
			this.chooser = false;

			// Ice images take no frequency or flip options.
			yesButton.setEnabled(false);
			noButton.setEnabled(false);
			freqXText.setEnabled(false);
			freqYText.setEnabled(false);
		} else if (userImgC.containsKey(iCap) || this.chooser) {
			isUserFloor = true;
			isIceFloor = false;
			this.chooser = true;

			yesButton.setEnabled(true);
			noButton.setEnabled(true);
			freqXText.setEnabled(true);
			freqYText.setEnabled(true);
		}
	} // end method

	public int getImageNumber() {
		return imgNumber;
	}

	public float getFreqX() {
		return freqX;
	}

	public float getFreqY() {
		return freqY;
	}

	public String getFlip() {
		return flip;
	}

	public String getSelectedImage() {
		return caption;
	}

	public boolean isChosenFromFile() {
		return this.chooser;
	}

	public String getSelectedImageName() {
		// User floor images resolve to folder plus file name; ice images and chosen files return
		// the caption as is.
		if (isUserFloor())
			return this.userFloorImagePath + "/" + this.caption;
		else
			return caption;
	}

	/**
	 * Gives the ice folder for ice selections and the user folder for all others.
	 */
	public String setSelectedImagePath() {
		if (isIceFloor())
			return this.iceFloorImagePath;
		else
			return this.userFloorImagePath;
	}

	/** Hides the dialog. */
	private void exitForm(java.awt.event.WindowEvent evt) {
		this.setVisible(false);
	} // end exit form

	//
	// Overides from component listener
	//
	public void componentHidden(java.awt.event.ComponentEvent e) {
		// ignore
	}

	public void componentMoved(java.awt.event.ComponentEvent e) {
		// ignore
	}

	/**
	 * The grid is not laid out again on resize, so the column count is fixed when the containers
	 * are built.
	 */
	public void componentResized(java.awt.event.ComponentEvent e) {
		// ignore
	} // end componentResized

	public void componentShown(java.awt.event.ComponentEvent e) {
		// ignore
	} // end componentShown

	public boolean isImageChosen() {
		return imageChosen;
	} // end isImageChosen

	public void setImageChosen(boolean ic) {
		this.imageChosen = ic;
	}

	public static ImageSelectorForBackGrounds getImageSelector(JFrame parent, ControlView3D controlView3D, Vector labels,
			Vector<String> images, String title, boolean isFloor, HashMap ui,
			net.lanmerex.icelib.main.Solution solution) {
		ImageSelectorForBackGrounds iSel = null;

		// Each constructor call blocks until its dialog closes; the loop repeats only when a
		// deletion disposed the dialog, so the returned dialog always ended by OK, Cancel or
		// window close.
		while (true) {
			iSel = new ImageSelectorForBackGrounds(parent, controlView3D, labels, images, title, isFloor, ui, solution);

			if (!iSel.needNewSelector)
				break;
		}

		return iSel;
	} // end getImageSelector

} // end imageSelector dialog
