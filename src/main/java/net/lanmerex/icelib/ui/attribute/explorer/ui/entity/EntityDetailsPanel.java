/*
 * Builds the Swing editor for one attribute shared by the entities of an attribute explorer tree
 * node, and pushes the user's edits back through the explorer's main frame. The constructor
 * captures the node, attribute and entities and calls draw(). draw() picks a widget from the
 * attribute proxy's property box type: text box, text area, drop-down, pop-up or embedded color
 * chooser, image file selector, custom chooser, or a grid of image buttons. It also adds conflict,
 * "question" and error messages beneath it. Every widget funnels into validateAgainstOldValue and
 * then applyAttributeChanges, mostly through tasks on the ICE event queue. The proxy reports
 * validation results back through showErrorMsg and clearErrorMsg. The instance shares
 * currentSelection and alreadyApplied across these paths, while imageLargeViewLabel, allowFocus
 * and the warning icon cache are static and shared by every panel.
 */
package net.lanmerex.icelib.ui.attribute.explorer.ui.entity;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.text.JTextComponent;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.IceBoxConstants;
import net.lanmerex.icebox.canvas2d.ICEEventQueue;
import net.lanmerex.icebox.canvas2d.IceQueueExecutable;
import net.lanmerex.icelib.main.AttributeUtilities;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.proxy.AttributeProxy;
import net.lanmerex.icelib.main.attributes.proxy.ErrorMsgPanel;
import net.lanmerex.icelib.main.attributes.proxy.OptionAttributeProxy;
import net.lanmerex.icelib.main.attributes.proxy.SelectorAttributeProxy;
import net.lanmerex.icelib.main.commandmodules.AcceptQuestionChangeCommand;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.icelib.main.questions.Question;
import net.lanmerex.icelib.ui.ImageSelectorForMonitor;
import net.lanmerex.icelib.ui.ImgContainer;
import net.lanmerex.icelib.ui.LimitedLengthTextField;
import net.lanmerex.icelib.ui.attribute.explorer.tree.AttributeExplorerEntityTreeNode;
import net.lanmerex.icelib.ui.attribute.explorer.tree.AttributeExplorerRootTreeNode;
import net.lanmerex.icelib.ui.attribute.explorer.ui.AttributeExplorerMainFrame;
import net.lanmerex.icelib.ui.attribute.explorer.ui.category.PropertyBoxTextField;
import net.lanmerex.icelib.ui.attribute.explorer.ui.constants.AttributeExplorerConstants;
import net.lanmerex.icelib.ui.attribute.explorer.utility.InheritanceTypes;
import net.lanmerex.icelib.ui.dataEditor.DataEditorMainFrame;
import net.lanmerex.menus.actions.IceEventAction;
import net.lanmerex.utilities.IceColorChooser;
import net.dalmedex.icebox.utilities.ImagePool;
import net.dalmedex.icebox.utilities.Path;
import net.dalmedex.icecore.basemodule.baseclasses.BasicIntersection;
import net.java.dev.colorchooser.ColorChooser;
import net.java.dev.colorchooser.Palette;

import org.apache.log4j.Logger;

/**
 * Defines display properties for a property in the Property Editor.
 */
public class EntityDetailsPanel extends JPanel implements AttributeExplorerConstants, AttributeDetailable, ErrorMsgPanel {
	private static final boolean IMAGE_PANEL_EXPAND = false;


	/**
	 * Used for both the prompt label in column 1 and the title of the TitledBorder when the prompt
	 * is drawn around the panel.
	 */
	public static final Font PROMPT_FONT = new Font("Verdana", Font.BOLD, 11);

	/**
	 * Width and height in pixels of the preview icon shown in imageLargeViewLabel for the selected
	 * value.
	 */
	public static final int LARGE_IMAGE_SIZE = 200;

	/**
	 * View-type codes stored per attribute key in AttributeExplorerMainFrame via
	 * setViewType/getViewType; LIST draws a drop-down and IMAGE draws the grid of image buttons.
	 */
	public static int LIST = 0;
	public static int IMAGE = 1;

	private static final long serialVersionUID = 1L;
	/**
	 * Value the panel treats as current. Each draw method reassigns it from getCurrentValue().
	 * validateAgainstOldValue compares new values against it, and applyAttributeChanges puts
	 * matching current values first.
	 */
	private PossibleValue currentSelection;
	public Attribute attribute;
	/**
	 * Single panel reused for the image grid; layoutImageContainers empties and refills it on
	 * every call, including on frame resizes.
	 */
	private JPanel imagePanel = new JPanel();
	private JPanel mainPanel = new JPanel();
	/**
	 * Source of the prompt, possible and current values, conflict flags and editability for
	 * everything drawn here.
	 */
	private AttributeExplorerEntityTreeNode entityNode;

	/**
	 * Message kinds for setWarning; any other value falls through to a yellow icon with black
	 * text.
	 */
	private static final int ERROR_MSG = 2;
	private static final int INFO_MSG = 1;
	private static final Color ERROR_COLOR = new Color(188, 0, 0);
	private static final Color INFO_COLOR = new Color(121, 152, 220);

	/**
	 * Codes matched against the proxy's getPropertyBoxType() in draw() to choose which editor
	 * widget to build.
	 */
	public static final int TEXT_BOX = 0;
	public static final int COMBO_BOX = 1;
	public static final int COLOR_CHOOSER = 2;
	public static final int IMAGE_SELECTOR = 3;
	public static final int CUSTOM_CHOOSER = 4;
	public static final int EMBEDDED_COLOR_CHOOSER = 5;
	public static final int TEXT_AREA = 7;
	/**
	 * Both labels are created fresh in each draw() and shared by drawInfoMsg and buildWarning. A
	 * Swing component has only one parent, so adding them to warningMessage takes them out of any
	 * panel that held them before.
	 */
	private JLabel infoMsgLabel;
	private JLabel infoIconLabel;
	/**
	 * Holds the wrapper most recently made by drawInfoPanel; each call overwrites it.
	 */
	private JPanel infoPanel;
	private static final Logger logger = Logger.getLogger(EntityDetailsPanel.class);
	private boolean alreadyApplied = false;

	// Resize listener registered on the main frame while the image panel is displayed
	private ComponentListener imagePanelListener;

	/**
	 * When false, the list/image toggle buttons and the large preview label are not added.
	 */
	private boolean showViewOptions;

	/**
	 * Rebuilt by buildWarning and placed by setWarning at column 3, row 3 of mainPanel.
	 * isWarningOn reports whether it is currently a child of mainPanel.
	 */
	private JPanel warningMessage = new JPanel();

	/**
	 * One ImgContainer per possible value, in the order of getAttributePossibleValues(). The
	 * background icon loader relies on this order when it addresses containers by index.
	 */
	private List<ImgContainer> containers;
	/**
	 * Bound in pixels for image-grid thumbnails, used both by ImagePool loading and by
	 * rescaleImage.
	 */
	private static int ICON_DIMENSION = 50;

	private Collection<EntityObject> entitiesToDisplay;

	/**
	 * Static, so every panel shares one preview label. The most recent draw() that shows view
	 * options replaces it, and applyAttributeChanges on any panel updates whichever label is
	 * current.
	 */
	private static JLabel imageLargeViewLabel;
	/**
	 * Static gate checked by the text components' focus-lost handler; drawTextBox, drawTextArea
	 * and drawCustomChooser all set it to true.
	 */
	static boolean allowFocus = true;

	// Scaled warning icons, keyed by icon path
	private static final HashMap<String, ImageIcon> warningImageMap = new HashMap<>();


	/**
	 *Constructs a new EntityDetailsPanel for the specified {@link
	 *AttributeExplorerEntityTreeNode}
	 */
	public EntityDetailsPanel(AttributeExplorerEntityTreeNode entityNode) {
		// Takes the attribute and entities from the node itself and always shows the list/image
		// view buttons.
		this(entityNode, entityNode.getAttribute(), entityNode.getEntities(), true);
	}

	/**
	 * Constructs a new EntityDetailsPanel
	 *
	 * @param entityNode
	 *  owner
	 * @param attribute
	 *  the attribute this panel represents
	 * @param entitiesToDisplay
	 *  the entities for editing
	 * @param showViewOptions
	 *  whether to show the list/image view buttons
	 */
	public EntityDetailsPanel(AttributeExplorerEntityTreeNode entityNode, Attribute attribute, Collection<EntityObject> entitiesToDisplay, boolean showViewOptions) {
		this.entityNode = entityNode;
		this.attribute = attribute;
		this.entitiesToDisplay = entitiesToDisplay;
		// Starting value until a draw method replaces it. This dereferences attribute, so the
		// attribute must be non-null when either constructor runs.
		currentSelection = new PossibleValue(this.attribute.getValueAsString());
		this.showViewOptions = showViewOptions;

		// The whole UI is built inside the constructor, so the node and the main frame must be
		// ready before the panel is created.
		draw();

	}

	private void draw() {
		// Without a main frame the panel stays empty and currentSelection keeps the value set in
		// the constructor.
		AttributeExplorerMainFrame instance = AttributeExplorerMainFrame.getInstance();
		
		if (instance == null) {
			return;
		}
		// Runs once per proxy. If the proxy asks for images to be collapsed and this has not been
		// done yet, the key is forced to LIST and the flag is set, so a later user switch to IMAGE
		// is not undone on redraw.
		if (attribute != null && attribute.getAttributeProxy() != null) {
			if (!attribute.getAttributeProxy().isDefaultCollapseSet() && attribute.getAttributeProxy().shouldCollapseImages()) {
				instance.setViewType(attribute.getKey(), LIST);
				attribute.getAttributeProxy().setDefaultCollapseSet(true);
			}
		}


		// White when the user can edit, light gray otherwise; mainPanel itself is always white.
		setBackground(getBackGroundColor());
		mainPanel.setBackground(Color.white);
		GridBagConstraints mainPanel_gbc = new GridBagConstraints();
		GridBagLayout gridBagLayout = new GridBagLayout();
		mainPanel.setLayout(gridBagLayout);
		infoIconLabel = new JLabel();
		infoMsgLabel = new JLabel();
		// True when the selected entities hold different values and the node is not showing
		// per-category details; in that case the editor is replaced by an informational message.
		boolean condition = (entityNode.isConflictingCurrentValues() && !entityNode.isShowConflictingDetails());
		boolean showConflictInfoAsPropertyBox = true;

		// When true, the prompt is drawn as a TitledBorder around the whole panel (see the end of
		// draw) instead of as a label in column 1. Image panels, single-show attributes and
		// attributes with a pending question all use the border.
		boolean displayLabelInPropertyBox = false;
		if (isImagePanel()) {
			displayLabelInPropertyBox = true;
		}

		if (condition && !showConflictInfoAsPropertyBox) {
			displayLabelInPropertyBox = true;
		}

		if (isSingleShowAttribute()) {
			displayLabelInPropertyBox = true;
		}

		//Build up the question mark panel
		boolean hasQuestionMark = false;

		// The first question found among the displayed entities, or null; see getQuestion.
		Question question = getQuestion();
		if (question != null) {
			displayLabelInPropertyBox = true;
			hasQuestionMark = true;
		}


		// Column 1 holds the prompt label, so it is given 150 pixels; when the prompt moves into
		// the border the column shrinks to 0.
		int blankColumnWidth = 150;
		if (displayLabelInPropertyBox) {

			blankColumnWidth = 0;
		}

		// mainPanel uses five columns. Column 1 holds the prompt, column 3 (weight 1) holds the
		// editor and takes spare width, and column 3 of rows 1 to 3 carries the single-show note,
		// the editor and the warning or question panel. Row 2 is the one that grows vertically.
		int[] imagePanel_gbl_columnWidths = { 0, blankColumnWidth, 0, 20, 0 };
		double[] imagePanel_gbl_columnWeights = { 0.0, 0.0, 0.0, 1.0, 0.0 };
		double[] imagePanel_gbl_rowWeights = { 0.0, 0.0, 1.0 };
		int[] imagePanel_gbl_rowHeights = { 0, 0, 0 };
		gridBagLayout.columnWeights = imagePanel_gbl_columnWeights;
		gridBagLayout.columnWidths = imagePanel_gbl_columnWidths;
		gridBagLayout.rowWeights = imagePanel_gbl_rowWeights;
		gridBagLayout.rowHeights = imagePanel_gbl_rowHeights;

		mainPanel_gbc.gridheight = 1;
		mainPanel_gbc.gridwidth = 1;

		// Prompt label sits in column 1 of row 2, beside the editor, and looks disabled when input
		// is disabled.
		if (!(displayLabelInPropertyBox)) {
			JLabel promptLabel = new JLabel(getPrompt());
			promptLabel.setFont(PROMPT_FONT);
			promptLabel.setEnabled(isUserInputEnabled());
			mainPanel_gbc.fill = GridBagConstraints.BOTH;
			mainPanel_gbc.anchor = GridBagConstraints.WEST;
			mainPanel_gbc.gridx = 1;
			mainPanel_gbc.gridy = 2;
			mainPanel.add(promptLabel, mainPanel_gbc);
		}

		int propertyBoxType = -1; // stays -1 when there is no attribute
		if (attribute != null) {
			propertyBoxType = attribute.getAttributeProxy().getPropertyBoxType();
		}

		// With conflicting values the info panel is built first, then setWarning shows the
		// conflict message. Because buildWarning takes over the shared icon and message labels,
		// the text ends up in warningMessage in row 3. A question panel is drawn only when there
		// is no conflict.
		JPanel infoMsg = null;
		if (condition) {
			infoMsg = drawInfoMsg();
			setWarning(INFO_MSG, "Selected items have varied values for this property");
		} else if (hasQuestionMark) {
			createQuestionMarkPanel(question);
		}
		JPanel propertyBox = null;
		// Color and embedded color types are tested before isImagePanel(), so an image proxy whose
		// box type is a color chooser still gets the color editor. The image check comes before
		// every other type.
		if (propertyBoxType == COLOR_CHOOSER) {
			propertyBox = drawColorChooser();
		} else
			if (propertyBoxType == EMBEDDED_COLOR_CHOOSER) {
				propertyBox = drawEmbeddedColorChooser();
			} else
				if (isImagePanel()) {
					propertyBox = drawImagePanel(instance, question);
					// On every frame resize the image buttons are laid out again, so the number of
					// columns follows the new width.
					imagePanelListener = new ComponentListener() {
						public void componentHidden(ComponentEvent arg0) {
						}

						public void componentMoved(ComponentEvent arg0) {
						}

						public void componentShown(ComponentEvent arg0) {
						}

						public void componentResized(ComponentEvent arg0) {

							revalidate();
							if (containers != null) {
								layoutImageContainers(containers);
							}
						}

					};

					// Registered here once. addNotify removes it and adds it again, so the frame
					// holds at most one copy, and removeNotify takes it off when the panel leaves
					// the screen.
					instance.addComponentListener(imagePanelListener);
				} else
					if (propertyBoxType == TEXT_BOX) {
						propertyBox = drawTextBox();
					} else
						if (propertyBoxType == COMBO_BOX) {
							propertyBox = drawDropDown(question);
						} else
							if (propertyBoxType == IMAGE_SELECTOR) {
								propertyBox = drawImageSelector();
							} else
								if (propertyBoxType == CUSTOM_CHOOSER) {
									propertyBox = drawCustomChooser();
								} else
									if (propertyBoxType == TEXT_AREA) {
										propertyBox = drawTextArea();
									}
		// Refreshes the shared preview label (possibly owned by another panel) from this panel's
		// current selection, and only when the selection has an image file.
		if (currentSelection.getImage() != null && imageLargeViewLabel != null) {
			try {
				imageLargeViewLabel.setIcon((ImagePool.getImagePool().getIcon(currentSelection.getImage(), LARGE_IMAGE_SIZE, LARGE_IMAGE_SIZE, true)));
				imageLargeViewLabel.setVisible(currentSelection.isShowLargeIconView());
			} catch (IOException e) {
				EntityDetailsPanel.logger.error(e);
			}
		}
		// Under an unresolved conflict the info panel takes the editor's place in column 3.
		if (condition && showConflictInfoAsPropertyBox) {


			if (showConflictInfoAsPropertyBox) {
				propertyBox = infoMsg;
			} else {
				mainPanel_gbc.fill = GridBagConstraints.BOTH;
				mainPanel_gbc.anchor = GridBagConstraints.WEST;
				mainPanel_gbc.gridx = 1;
				mainPanel_gbc.gridy = 0;
				mainPanel.add(infoMsg, mainPanel_gbc);
			}
		}
		// The chosen editor, or the conflict panel, goes in column 3 of row 2 and fills its cell.
		mainPanel_gbc.fill = GridBagConstraints.BOTH;
		mainPanel_gbc.anchor = GridBagConstraints.WEST;
		mainPanel_gbc.gridx = 3;

		mainPanel_gbc.gridy = 2;
		mainPanel.add(propertyBox, mainPanel_gbc);

		// The note text is looked up in singleShowNotes by the attribute's alternate name and
		// spans row 1 above the editor. The insets are reset afterwards so later uses of this
		// constraint object do not inherit the 5-pixel bottom gap.
		if (isSingleShowAttribute()) {
			JLabel singleShowWarning = new JLabel(AttributeExplorerRootTreeNode.singleShowNotes.get(attribute.getAlternateName()));
			mainPanel_gbc.fill = GridBagConstraints.NONE;
			mainPanel_gbc.anchor = GridBagConstraints.WEST;
			mainPanel_gbc.gridx = 1;
			mainPanel_gbc.gridy = 1;
			mainPanel_gbc.gridwidth = 5;
			mainPanel_gbc.insets = new Insets(0, 0, 5, 0);
			mainPanel.add(singleShowWarning, mainPanel_gbc);
			mainPanel_gbc.insets = new Insets(0, 0, 0, 0);
		}



		// Outer layout of this panel: column 0 (weight 1) holds mainPanel, column 1 is a 3-pixel
		// gap, and column 2 holds the view toggle buttons.
		GridBagConstraints imagePanelExpandGbc = new GridBagConstraints();

		GridBagLayout imagePanelExpandLayout = new GridBagLayout();
		this.setLayout(imagePanelExpandLayout);

		JLabel emptyJLabel = null;
		JLabel emptyJLabel_1 = null;
		JLabel emptyJLabel_2 = null;

		JLabel emptyJLabel_3 = null;
		double[] detailsPanel_gbl_columnWeights = { 1.0, 0.0, 0.0 };
		int[] detailsPanel_gbl_columnWidths = { 0, 3, 0 };

		double[] detailsPanel_gbl_rowWeights = { 0.0 };
		int[] detailsPanel_gbl_rowHeights = { 0 };

		imagePanelExpandLayout.columnWeights = detailsPanel_gbl_columnWeights;
		imagePanelExpandLayout.columnWidths = detailsPanel_gbl_columnWidths;
		imagePanelExpandLayout.rowWeights = detailsPanel_gbl_rowWeights;
		imagePanelExpandLayout.rowHeights = detailsPanel_gbl_rowHeights;
		imagePanelExpandGbc.gridx = 0;
		imagePanelExpandGbc.gridy = 0;
		imagePanelExpandGbc.gridheight = 1;
		imagePanelExpandGbc.gridwidth = 1;
		imagePanelExpandGbc.fill = GridBagConstraints.BOTH;
		imagePanelExpandGbc.anchor = GridBagConstraints.WEST;



		String tooltipTxt = getTooltipText();
		setToolTipText(tooltipTxt);
		// In debug mode a right click opens this attribute's proxy in the data editor.
		if (IceBoxApp.displayDebugMenu) {
			addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent e) {
					super.mouseClicked(e);
					if (e.getButton() == MouseEvent.BUTTON3) {
						DataEditorMainFrame.getInstance().openView(attribute.getAttributeProxy());
					}


				}
			});
		}

		add(mainPanel, imagePanelExpandGbc);

		// Toggles are offered only for image attributes the user may edit, when values do not
		// conflict or their details are shown, and when the caller asked for view options.
		if (isImagePanel() && isUserInputEnabled() && (!isConflictingCurrentValues() || isShowConflictingDetails()) && showViewOptions) {



			imagePanelExpandGbc.gridx = 2;

			imagePanelExpandGbc.gridwidth = 1;


			imagePanelExpandGbc.gridy = 0;
			imagePanelExpandGbc.gridheight = 1;
			imagePanelExpandGbc.fill = GridBagConstraints.NONE;
			imagePanelExpandGbc.anchor = GridBagConstraints.NORTH;

			// Two-cell panel with the list button at column 0 and the image button at column 1,
			// anchored to the top of column 2.
			JPanel choicePanel = new JPanel();
			GridBagLayout gridBagLayout0 = new GridBagLayout();
			gridBagLayout0.columnWeights = new double[] { 1, 1 };
			gridBagLayout0.columnWidths = new int[] { 1, 1 };
			gridBagLayout0.rowWeights = new double[] { 1, 1 };
			gridBagLayout0.rowHeights = new int[] { 1, 1 };
			choicePanel.setLayout(gridBagLayout0);


			GridBagConstraints gbc_0 = new GridBagConstraints();

			gbc_0.gridx = 0;

			gbc_0.gridy = 0;

			choicePanel.add(getListChoice(), gbc_0);
			gbc_0.gridx = 1;
			gbc_0.gridy = 0;

			choicePanel.add(getImageChoice(), gbc_0);

			choicePanel.setBackground(Color.white);
			add(choicePanel, imagePanelExpandGbc);

			// A new label replaces the static shared one, so from now on this panel's label
			// receives preview updates from every panel. It spans three columns in row 1 below the
			// editor, is centred, and takes spare height.
			imageLargeViewLabel = new JLabel();

			gbc_0.gridx = 0;
			gbc_0.gridy = 1;
			gbc_0.gridwidth = 3;
			gbc_0.anchor = GridBagConstraints.CENTER;
			gbc_0.weighty = 1;
			gbc_0.insets = new Insets(15, 0, 10, 0);

			add(imageLargeViewLabel, gbc_0);
			// Hidden unless the current selection asks for the large icon view; the icon is loaded
			// at 200x200 when the selection has an image file.
			imageLargeViewLabel.setVisible(currentSelection.isShowLargeIconView());
			if (currentSelection.getImage() != null) {
				try {
					imageLargeViewLabel.setIcon((ImagePool.getImagePool().getIcon(currentSelection.getImage(), LARGE_IMAGE_SIZE, LARGE_IMAGE_SIZE, true)));
				} catch (IOException e) {
					EntityDetailsPanel.logger.error(e);
				}
			}


		}

		// The prompt becomes the border title instead of the column-1 label.
		if (displayLabelInPropertyBox) {
			TitledBorder b = new TitledBorder(getPrompt());
			b.setTitleColor(Color.BLACK);
			b.setTitleFont(PROMPT_FONT);

			this.setBorder(b);
		}



	}



	/**
	 * Returns the prompt. In debug mode it appends the attribute key, the proxy's sub-heading
	 * index, the owner's option id (or "null") and, for option proxies, the number of possible
	 * values.
	 */
	private String getTooltipText() {

		String tooltipTxt = getPrompt();
		if (IceBoxApp.displayDebugMenu) {
			String owner = attribute.getOwner() != null ? attribute.getOwner().getOptionId() : "null";
			AttributeProxy proxy = attribute.getAttributeProxy();
			tooltipTxt = tooltipTxt + " (DEBUG - PROXY: " + attribute.getKey() + " : " + proxy.getSubHeadingIndex() + ", OWNER: " + owner + ") -- Rightclick to open proxy in Sculptor) ";
			if (proxy instanceof OptionAttributeProxy) {
				OptionAttributeProxy opProxy = (OptionAttributeProxy) proxy;
				tooltipTxt = tooltipTxt + " " + opProxy.getPossibleValues().size() + " pos. values";

			}
		}
		return tooltipTxt;

	}

	/**
	 * Requires an attribute, a proxy flagged as image, and passing the IntersectionConnector check
	 * below.
	 */
	public boolean isImagePanel() {
		return attribute != null && attribute.getAttributeProxy().isImage() //Flag to decide if we are showing the image panel
				&& wantDrawIamgePanelForImageAttributeProxy();
	}


	/**
	 * Only the IntersectionConnector key is special. At the first BasicIntersection among the
	 * node's entities, the answer is true only if some possible value has an image file not named
	 * NoImage.JPG (case-insensitive). For example, values with files noimage.jpg and a.png give
	 * true, and noimage.jpg alone gives false. With no node or no BasicIntersection entity the
	 * answer is true.
	 */
	private boolean wantDrawIamgePanelForImageAttributeProxy() {
		if ("IntersectionConnector".equals(attribute.getKey())) {

			if (entityNode == null) {
				return true;
			}
			Collection<EntityObject> entities = entityNode.getEntities();
			for (EntityObject e : entities) {
				if (e != null && (e instanceof BasicIntersection)) {
					//e.g. we don't want to display images for IntersectionConnectors when there is no image selected
					for (PossibleValue p : entityNode.getAttributePossibleValues()) {

						if (p.hasImage()) {

							File file = p.getImage();
							if (file != null && !file.getName().equalsIgnoreCase("NoImage.JPG")) {
								return true;
							}
						}
					}
					return false;
				}
			}
			return true;
		}

		return true;
	}

	/**
	 * Membership of the attribute key in the root node's singleShowAttributes set decides both the
	 * prompt placement and the inheritance mode used on apply.
	 */
	private boolean isSingleShowAttribute() {
		if (AttributeExplorerRootTreeNode.singleShowAttributes.contains(attribute.getKey())) {
			return true;
		}

		return false;
	}

	/**
	 * Read-only text field plus a "..." button. The button queues a task that opens the image
	 * selector for the node's solution. A chosen path becomes a PossibleValue, and the selector
	 * window closes only when that path differs from the current selection and has been applied,
	 * so re-picking the current image leaves it open.
	 */
	private JPanel drawImageSelector() {
		JPanel imageSelectorPanel = new JPanel();
		JButton imageBrowseButton;
		imageSelectorPanel.setBackground(getBackGroundColor());
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		GridBagLayout gridBagLayout = new GridBagLayout();
		imageSelectorPanel.setLayout(gridBagLayout);
		int[] imageSelectorPanel_gbl_columnWidths = { 5, 45, 0, 0, 0 };
		double[] imageSelectorPanel_gbl_columnWeights = { 0.0, 1.0, 0.0, 0.0, 0.0 };
		double[] imageSelectorPanel_gbl_rowWeights = { 1.0 };
		int[] imageSelectorPanel_gbl_rowHeights = { 1 };
		gridBagLayout.columnWeights = imageSelectorPanel_gbl_columnWeights;
		gridBagLayout.columnWidths = imageSelectorPanel_gbl_columnWidths;
		gridBagLayout.rowWeights = imageSelectorPanel_gbl_rowWeights;
		gridBagLayout.rowHeights = imageSelectorPanel_gbl_rowHeights;
		// Refreshed here so the selector's comparison and the text shown use the latest value.
		currentSelection = getCurrentValue();
		imageBrowseButton = new JButton("...");
		imageBrowseButton.setPreferredSize(new Dimension(20, 20));

		imageBrowseButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				ICEEventQueue.scheduleEvent(new IceQueueExecutable("Attribute Explorer Apply - " + attribute.getKey()) {

					@Override
					public void executeTask() {

						ImageSelectorForMonitor.ImageListener listener = new ImageSelectorForMonitor.ImageListener() {
							public String getTitle() {
								return "Select Image";
							}

							public void imageSelected(String path, ImageSelectorForMonitor is) {
								String pathToImage = path;

								PossibleValue p = new PossibleValue(pathToImage);
								if (validateAgainstOldValue(p)) {
									applyAttributeChanges(p);
									is.disposeWindow();
								}
							}

							public void closeImageSelector() {
							}
						};

						ImageSelectorForMonitor.getInstance(entityNode.getSolution(), listener, null, null);

					}

				});


			}
		});
		imageBrowseButton.setEnabled(isUserInputEnabled());
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridheight = 1;
		gridBagConstraints.gridwidth = 1;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		PropertyBoxTextField textField = new PropertyBoxTextField(this);
		textField.setEditable(false);
		imageSelectorPanel.add(textField, gridBagConstraints);
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridheight = 1;
		gridBagConstraints.gridwidth = 1;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		imageSelectorPanel.add(imageBrowseButton, gridBagConstraints);
		if (currentSelection != null) {
			// Blank under an unresolved conflict; otherwise the current value's prompt is shown.
			textField.setText((entityNode.isConflictingCurrentValues() && !entityNode.isShowConflictingDetails())? "" : currentSelection.getPrompt());
		}

		return imageSelectorPanel;
	}

	/**
	 * A button shows a 75x50 swatch of the stored "r,g,b" value. Clicking queues a task that opens
	 * IceColorChooser on the main frame, seeded with that color. A non-null choice such as
	 * Color(255,128,0) becomes "255,128,0" and is applied only if it differs from the current
	 * selection.
	 */
	private JPanel drawColorChooser() {
		JPanel colorChooserPanel = new JPanel();
		colorChooserPanel.setBackground(getBackGroundColor());
		GridBagConstraints gbc_1 = new GridBagConstraints();
		GridBagLayout gridBagLayout = new GridBagLayout();
		colorChooserPanel.setLayout(gridBagLayout);
		int[] gbl_colorChooserPanel_columnWidths = { 0, 0, 0, 0 };
		int[] gbl_colorChooserPanel_rowHeights = { 1 };
		double[] gbl_colorChooserPanel_columnWeights = { 0.0, 0.0, 1.0, 0.0 };
		double[] gbl_colorChooserPanel_rowWeights = { 1.0 };
		gridBagLayout.columnWeights = gbl_colorChooserPanel_columnWeights;
		gridBagLayout.columnWidths = gbl_colorChooserPanel_columnWidths;
		gridBagLayout.rowWeights = gbl_colorChooserPanel_rowWeights;
		gridBagLayout.rowHeights = gbl_colorChooserPanel_rowHeights;
		currentSelection = getCurrentValue();
		ImagePool imagePool = ImagePool.getImagePool();
		ImageIcon colorImageIcon = imagePool.getColorImageIcon(attribute.getValueAsString(), 75, 50, true);
		JButton button = new JButton();
		button.setIcon(colorImageIcon);
		button.setBorder(new LineBorder(Color.black));
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				ICEEventQueue.scheduleEvent(new IceQueueExecutable("Attribute Explorer Apply - " + attribute.getKey()) {

					@Override
					public void executeTask() {

						AttributeExplorerMainFrame atF = AttributeExplorerMainFrame.getInstance();
						Color color = IceColorChooser.chooseColor(atF, getColor(attribute.getValueAsString()));
						if (color != null) {
							String newColor = color.getRed() + "," + color.getGreen() + "," + color.getBlue();
							PossibleValue colorVal = new PossibleValue(newColor);
							if (validateAgainstOldValue(colorVal)) {
								applyAttributeChanges(colorVal);
							}
						}

					}

					// Expects at least three comma-separated integers: "10,20,30" gives
					// Color(10,20,30). Fewer parts throw ArrayIndexOutOfBoundsException, a
					// non-number throws NumberFormatException, and a part outside 0-255 makes
					// Color throw IllegalArgumentException.
					public Color getColor(String value) {
						String[] split = value.split(",");

						int red = Integer.parseInt(split[0]);
						int green = Integer.parseInt(split[1]);
						int blue = Integer.parseInt(split[2]);

						return new Color(red, green, blue);
					}
				});
			}
		});
		button.setEnabled(isUserInputEnabled());
		gbc_1.gridx = 0;
		gbc_1.gridy = 1;
		gbc_1.gridheight = 1;
		gbc_1.gridwidth = 1;
		gbc_1.fill = GridBagConstraints.HORIZONTAL;
		gbc_1.anchor = GridBagConstraints.WEST;
		colorChooserPanel.add(drawInfoPanel(button), gbc_1);
		return colorChooserPanel;
	}




	/**
	 * Single-line length-limited field that applies on focus loss or Enter through
	 * addTextBoxListeners. Setting the static allowFocus here re-enables focus-loss applies for
	 * every panel.
	 */
	private JPanel drawTextBox() {
		allowFocus = true;
		JPanel textBoxPanel = new JPanel();
		textBoxPanel.setBackground(getBackGroundColor());
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		GridBagLayout gridBagLayout = new GridBagLayout();
		textBoxPanel.setLayout(gridBagLayout);
		int[] textBoxPanel_gbl_columnWidths = { 5, 50, 0, 0 };
		double[] textBoxPanel_gbl_columnWeights = { 0.0, 1.0, 0.0, 0.0 };
		double[] textBoxPanel_gbl_rowWeights = { 1.0 };
		int[] textBoxPanel_gbl_rowHeights = { 1 };
		gridBagLayout.columnWeights = textBoxPanel_gbl_columnWeights;
		gridBagLayout.columnWidths = textBoxPanel_gbl_columnWidths;
		gridBagLayout.rowWeights = textBoxPanel_gbl_rowWeights;
		gridBagLayout.rowHeights = textBoxPanel_gbl_rowHeights;
		currentSelection = getCurrentValue();
		JTextField jtf = new LimitedLengthTextField();

		addTextBoxListeners(jtf);


		jtf.setEnabled(isUserInputEnabled());
		// Enabled needs both node input and editability, while editable needs editability alone,
		// so a field can be editable but disabled.
		jtf.setEditable(isUserEditable());
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridheight = 1;
		gridBagConstraints.gridwidth = 1;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		textBoxPanel.add(drawInfoPanel(jtf), gridBagConstraints);
		if (currentSelection != null) {
			// Shows the current value's prompt, or nothing under an unresolved conflict;
			// handleTextBoxEvent later compares the edited text against the value, not the prompt.
			jtf.setText((entityNode.isConflictingCurrentValues() && !entityNode.isShowConflictingDetails())? "" : currentSelection.getPrompt());
		}
		return textBoxPanel;
	}

	/**
	 * Same flow as the text box, but with a four-row, word-wrapping area inside a scroll pane
	 * whose vertical bar appears only when needed.
	 */
	private JPanel drawTextArea() {
		allowFocus = true;
		JPanel textAreaPanel = new JPanel();
		textAreaPanel.setBackground(getBackGroundColor());
		GridBagConstraints gbc_2 = new GridBagConstraints();
		GridBagLayout gridBagLayout = new GridBagLayout();
		textAreaPanel.setLayout(gridBagLayout);
		int[] textBoxPanel_gbl_columnWidths = { 5, 50, 0, 0 };
		double[] textBoxPanel_gbl_columnWeights = { 0.0, 1.0, 0.0, 0.0 };
		double[] textBoxPanel_gbl_rowWeights = { 1.0 };
		int[] textBoxPanel_gbl_rowHeights = { 1 };
		gridBagLayout.columnWeights = textBoxPanel_gbl_columnWeights;
		gridBagLayout.columnWidths = textBoxPanel_gbl_columnWidths;
		gridBagLayout.rowWeights = textBoxPanel_gbl_rowWeights;
		gridBagLayout.rowHeights = textBoxPanel_gbl_rowHeights;
		currentSelection = getCurrentValue();
		JTextArea jta = new JTextArea(4, 1);
		addTextBoxListeners(jta);

		jta.setWrapStyleWord(true);
		jta.setLineWrap(true);

		jta.setEnabled(isUserInputEnabled());
		jta.setEditable(isUserEditable());

		JScrollPane scrollPane = new JScrollPane(jta);
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);

		gbc_2.gridx = 1;
		gbc_2.gridy = 0;
		gbc_2.gridheight = 1;
		gbc_2.gridwidth = 1;
		gbc_2.fill = GridBagConstraints.HORIZONTAL;
		gbc_2.anchor = GridBagConstraints.WEST;
		textAreaPanel.add(drawInfoPanel(scrollPane), gbc_2);
		if (currentSelection != null) {
			jta.setText((entityNode.isConflictingCurrentValues() && !entityNode.isShowConflictingDetails())? "" : currentSelection.getPrompt());
		}


		return textAreaPanel;
	}

	/**
	 * Compares the strings first; an unchanged value never reaches the event queue. A changed
	 * value is wrapped in a PossibleValue and applied later from an ICE event queue task, so the
	 * proxy validation and the frame update run there.
	 */
	private void scheduleChange(final String newValue, final String oldValue) {
		// Re-running validation when a warning is shown lets the proxy call clearErrorMsg or
		// showErrorMsg for the unchanged text.
		if (!validateAgainstOldValue(newValue, oldValue)) {
			// No change from the old value
			if (isWarningOn()) {
				// Re-validate so a shown input error is refreshed
				attribute.getAttributeProxy().validateValueFromEditor(attribute, newValue, this);

			}
			return;
		}
		ICEEventQueue.scheduleEvent(new IceQueueExecutable("Attribute Explorer Apply - " + attribute.getKey()) {

			@Override
			public void executeTask() {
				{

					PossibleValue val = new PossibleValue(newValue);
					applyAttributeChanges(val);

				}

			}
		});
	}

	/**
	 * Both the typed text and the stored value pass through the same measurement-unit conversion,
	 * so they are compared in one form. The converted text is what gets applied.
	 */
	private void handleTextBoxEvent(JTextComponent jtf) {
		scheduleChange(attribute.convertValueBasedOnMeasurementUnit(jtf.getText()), attribute.convertValueBasedOnMeasurementUnit(getCurrentValue().getValue()));

	}

	/**
	 * Focus gain clears alreadyApplied, so each editing session can apply once. Trace: typing then
	 * pressing Enter clears the flag and queues an apply, which sets it. Tabbing away then queues
	 * another apply, which returns early because the flag is still set.
	 */
	private void addTextBoxListeners(final JTextComponent optDesc) {

		optDesc.addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent arg0) {
				alreadyApplied = false;

			}

			public void focusLost(FocusEvent arg0) {
				if (allowFocus) {
					handleTextBoxEvent(optDesc);
				}
			}
		});
		optDesc.addKeyListener(new KeyListener() {

			public void keyPressed(KeyEvent arg0) {

				if (arg0.getKeyCode() == KeyEvent.VK_ENTER) {
					alreadyApplied = false;
					handleTextBoxEvent(optDesc);
				}

			}

			public void keyReleased(KeyEvent arg0) {
			}

			public void keyTyped(KeyEvent arg0) {
			}
		});

	}

	/**
	 * Inline color chooser with one 500x300 continuous palette, seeded from the stored "r,g,b"
	 * value. Each action event turns the picked color into "r,g,b" and schedules a change against
	 * currentSelection.
	 */
	private JPanel drawEmbeddedColorChooser() {
		JPanel colorChooserPanel = new JPanel();
		colorChooserPanel.setBackground(getBackGroundColor());
		GridBagConstraints gbc_1 = new GridBagConstraints();
		GridBagLayout gridBagLayout = new GridBagLayout();
		colorChooserPanel.setLayout(gridBagLayout);
		int[] gbl_colorChooserPanel_columnWidths = { 0, 0, 0, 0 };
		int[] gbl_colorChooserPanel_rowHeights = { 1 };
		double[] gbl_colorChooserPanel_columnWeights = { 0.0, 0.0, 1.0, 0.0 };
		double[] gbl_colorChooserPanel_rowWeights = { 1.0 };
		gridBagLayout.columnWeights = gbl_colorChooserPanel_columnWeights;
		gridBagLayout.columnWidths = gbl_colorChooserPanel_columnWidths;
		gridBagLayout.rowWeights = gbl_colorChooserPanel_rowWeights;
		gridBagLayout.rowHeights = gbl_colorChooserPanel_rowHeights;
		currentSelection = getCurrentValue();
		final ColorChooser cc = new ColorChooser(getColor(attribute.getValueAsString()));
		cc.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {

				Color c = cc.getColor();
				String newColor = c.getRed() + "," + c.getGreen() + "," + c.getBlue();
				// currentSelection was set when this chooser was drawn and changes only on redraw,
				// so the comparison is against the value shown at draw time.
				scheduleChange(newColor, currentSelection.getValue());



			}
		});


		Palette p = Palette.createContinuousPalette("Color Chooser", new Dimension(500, 300), 1);
		cc.setPalettes(new Palette[] { p });
		cc.setToolTipText(null);
		cc.setBorder(new LineBorder(Color.black));

		GridBagConstraints gbc_0 = new GridBagConstraints();
		gbc_0.gridx = 0;
		gbc_0.gridy = 1;
		gbc_0.gridheight = 1;
		gbc_0.gridwidth = 1;
		gbc_0.fill = GridBagConstraints.HORIZONTAL;
		gbc_0.anchor = GridBagConstraints.WEST;

		colorChooserPanel.add(drawInfoPanel(cc), gbc_0);
		return colorChooserPanel;

	}

	/**
	 * Same parsing as the pop-up chooser's helper: the first three comma parts become red, green
	 * and blue, with the same exceptions for missing, non-numeric or out-of-range parts.
	 */
	private Color getColor(String value) {
		String[] split = value.split(",");

		int red = Integer.parseInt(split[0]);
		int green = Integer.parseInt(split[1]);
		int blue = Integer.parseInt(split[2]);

		return new Color(red, green, blue);
	}



	/**
	 * Panel with the icon in column 1 and the message in column 3. Columns 0 and 2 are 5-pixel
	 * gaps, and column 3 absorbs spare width.
	 */
	private JPanel drawInfoMsg() {

		JPanel infoMsg = new JPanel();
		infoMsg.setBackground(getBackGroundColor());
		GridBagConstraints gbc_constraint = new GridBagConstraints();
		GridBagLayout gbc_layout = new GridBagLayout();
		infoMsg.setLayout(gbc_layout);
		int[] gbl_panel_1_columnWidths = { 5, 0, 5, 0, 0 };
		int[] gbl_panel_1_rowHeights = { 1 };
		double[] gbl_panel_1_columnWeights = { 0.0, 0.0, 0.0, 1.0, 0.0 };
		double[] gbl_panel_1_rowWeights = { 1.0 };
		gbc_layout.columnWeights = gbl_panel_1_columnWeights;
		gbc_layout.columnWidths = gbl_panel_1_columnWidths;
		gbc_layout.rowWeights = gbl_panel_1_rowWeights;
		gbc_layout.rowHeights = gbl_panel_1_rowHeights;

		gbc_constraint.gridy = 0;
		gbc_constraint.anchor = GridBagConstraints.WEST;
		gbc_constraint.gridx = 1;
		infoMsg.add(infoIconLabel, gbc_constraint);
		gbc_constraint.gridx = 3;
		infoMsg.add(infoMsgLabel, gbc_constraint);

		return infoMsg;
	}

	/**
	 * Empties and rebuilds warningMessage in the same icon-and-text layout as drawInfoMsg, so
	 * repeated warnings replace each other instead of stacking.
	 */
	private void buildWarning() {
		if (warningMessage != null) {
			warningMessage.removeAll(); //To get rid of and build the error message again
		}
		warningMessage.setBackground(getBackGroundColor());
		GridBagConstraints gbc_constraint = new GridBagConstraints();
		GridBagLayout gbc_layout = new GridBagLayout();
		warningMessage.setLayout(gbc_layout);
		int[] gbl_panel_1_columnWidths = { 5, 0, 5, 0, 0 };
		int[] gbl_panel_1_rowHeights = { 1 };
		double[] gbl_panel_1_columnWeights = { 0.0, 0.0, 0.0, 1.0, 0.0 };
		double[] gbl_panel_1_rowWeights = { 1.0 };
		gbc_layout.columnWeights = gbl_panel_1_columnWeights;
		gbc_layout.columnWidths = gbl_panel_1_columnWidths;
		gbc_layout.rowWeights = gbl_panel_1_rowWeights;
		gbc_layout.rowHeights = gbl_panel_1_rowHeights;

		gbc_constraint.gridy = 0;
		gbc_constraint.anchor = GridBagConstraints.WEST;
		gbc_constraint.gridx = 1;
		warningMessage.add(infoIconLabel, gbc_constraint);
		gbc_constraint.gridx = 3;
		warningMessage.add(infoMsgLabel, gbc_constraint);

	}

	/**
	 * HTML label showing the value ICE now uses (green) against the intended old value (orange),
	 * plus a "Clear" button with a 25x25 question icon. The button queues a task that asks for
	 * confirmation with "Yes to All", "Yes" and "No", defaulting to "Yes".
	 */
	private void createQuestionMarkPanel(final Question question) {
		String tooltip = "<html>ICE is using: <font color=rgb(" + IceBoxConstants.GREEN_FONT.getRed() + "," + IceBoxConstants.GREEN_FONT.getGreen() + "," + IceBoxConstants.GREEN_FONT.getBlue() + ")>" + question.getNewValue()
		+ "</font><br>Instead of the intended " + AttributeUtilities.getPrompt(attribute) + ": <font color=rgb(" + IceBoxConstants.ORANGE_FONT.getRed() + "," + IceBoxConstants.ORANGE_FONT.getGreen() + ","
		+ IceBoxConstants.ORANGE_FONT.getBlue()
		+ ")>"
		+ question.getOldValue()
		+ "</font><br>(Other selections make it no longer available)";
		JLabel questionMarkPanel = new JLabel();
		questionMarkPanel.setText(tooltip);
		questionMarkPanel.setToolTipText(tooltip);
		Image ii = Toolkit.getDefaultToolkit().getImage(Path.ICE_2D_ICONS + "Question.png");

		final JButton fixButton = new JButton("Clear", new ImageIcon(ii.getScaledInstance(25, 25, Image.SCALE_SMOOTH)));
		fixButton.setHorizontalTextPosition(JButton.LEFT);
		fixButton.setToolTipText("Clear");
		fixButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				ICEEventQueue.scheduleEvent(new IceQueueExecutable("Property Editor Tension Release") {
					public void executeTask() {
						ImageIcon icon = null;
						try {
							icon = new ImageIcon(ImagePool.getImagePool().getImage(new File(Path.ICE_2D_ICONS + "Question.png"), 30, 30, true));
						} catch (IOException e) {
							e.printStackTrace();
						}
						String header = "Are you sure you want to clear this notification?\n\n" + tooltip + "\n\n";
						String[] options = new String[] { "Yes to All", "Yes", "No" };
						int answer = JOptionPane.showOptionDialog(EntityDetailsPanel.this, header, "Tension Notification", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, icon, options, options[1]);
						// showOptionDialog returns the index of the chosen option, or
						// CLOSED_OPTION (-1) when closed. Indexes 0 and 1 run
						// AcceptQuestionChangeCommand, with the flag argument true only for "Yes
						// to All"; "No" or closing does nothing.
						switch (answer) {
							case 0:
							case 1:
								AcceptQuestionChangeCommand command = new AcceptQuestionChangeCommand(IceBoxApp.getCurrentSolution(), question, answer == 0, false, null);
								command.scheduleExecuteAndWait((CommandModule.getIceConsole()));
								break;
							default:
								break;
						}
					}
				});
			}
		});
		JPanel questionMarkPanel2 = new JPanel();
		questionMarkPanel2.setBackground(getBackGroundColor());
		GridBagLayout gbc_layout = new GridBagLayout();
		int[] gbl_panel_1_columnWidths = { 5, 0, 5, 0, 0 };
		int[] gbl_panel_1_rowHeights = { 1 };
		double[] gbl_panel_1_columnWeights = { 0.0, 0.0, 0.0, 1.0, 0.0 };
		double[] gbl_panel_1_rowWeights = { 1.0 };
		gbc_layout.columnWeights = gbl_panel_1_columnWeights;
		gbc_layout.columnWidths = gbl_panel_1_columnWidths;
		gbc_layout.rowWeights = gbl_panel_1_rowWeights;
		gbc_layout.rowHeights = gbl_panel_1_rowHeights;
		questionMarkPanel2.setLayout(gbc_layout);
		GridBagConstraints gbc_label = new GridBagConstraints();
		gbc_label.gridy = 0;
		gbc_label.anchor = GridBagConstraints.LINE_START;
		gbc_label.gridx = 3;
		// The label goes in column 3 of the inner panel; the whole panel is placed in column 3,
		// row 3 of mainPanel with 5-pixel side insets, the same cell setWarning uses.
		questionMarkPanel2.add(fixButton);
		questionMarkPanel2.add(questionMarkPanel, gbc_label);

		GridBagConstraints gbc_1 = new GridBagConstraints();
		gbc_1.fill = GridBagConstraints.BOTH;
		gbc_1.anchor = GridBagConstraints.LINE_START;
		gbc_1.gridx = 3;
		gbc_1.gridy = 3;

		gbc_1.insets.set(0, 5, 0, 5);
		mainPanel.add(questionMarkPanel2, gbc_1);
		this.revalidate();

	}



	/**
	 * Wraps a component in a white panel with 2-pixel insets, letting it fill and stretch
	 * horizontally. The wrapper is also kept in infoPanel, overwritten on each call.
	 */
	private Component drawInfoPanel(Component wrappedComponent) {
		infoPanel = new JPanel();
		infoPanel.setBackground(Color.WHITE);
		GridBagConstraints gbc_panel_1 = new GridBagConstraints();
		GridBagLayout gbl_panel_1 = new GridBagLayout();
		infoPanel.setLayout(gbl_panel_1);

		gbc_panel_1.insets = new Insets(2, 2, 2, 2);
		gbc_panel_1.fill = GridBagConstraints.BOTH;
		gbc_panel_1.weightx = 1;
		infoPanel.add(wrappedComponent, gbc_panel_1);

		return infoPanel;
	}

	/**
	 * INFO_MSG gets the info icon with blue text, ERROR_MSG the red icon with dark red text, and
	 * anything else the yellow icon with black text. Each icon path is loaded and scaled to 25x25
	 * once, then served from the static cache.
	 */
	private void setWarning(final int type, String message) {

		String infoIconPath = Path.ICE_2D_ICONS + "warn_yellow_sm.png";
		Color labelColor = Color.black;
		if (type == INFO_MSG) {
			infoIconPath = Path.ICE_2D_ICONS + "warn_info_sm.png";

			labelColor = INFO_COLOR;
		} else
			if (type == ERROR_MSG) {
				infoIconPath = Path.ICE_2D_ICONS + "warn_red_sm.png";

				labelColor = ERROR_COLOR;
			}


		ImageIcon infoIcon = warningImageMap.get(infoIconPath);
		if (infoIcon == null) {
			File imgFile = new File(infoIconPath);
			ImageIcon fullIcon = new ImageIcon(imgFile.getAbsolutePath());
			infoIcon = new ImageIcon(fullIcon.getImage().getScaledInstance(25, 25, Image.SCALE_SMOOTH));
			warningImageMap.put(infoIconPath, infoIcon);
		}
		infoIconLabel.setToolTipText(message);
		infoIconLabel.setIcon(infoIcon);
		infoMsgLabel.setForeground(labelColor);
		infoMsgLabel.setToolTipText(message);
		infoMsgLabel.setText(message);
		// Rebuilding moves the shared labels into warningMessage. Adding warningMessage to
		// mainPanel again is safe, because Container.add removes a component from its current
		// parent first, so only one copy is ever shown.
		buildWarning();
		GridBagLayout layout = new GridBagLayout();

		double[] weights = { 0.0, 0.0, 0.0, 1.0, 0.0 };
		int[] widths = { 0, 150, 0, 20, 0 };

		double[] rweights = { 0.0, 0.0, 1.0, 1.0 };
		int[] rwidths = { 0, 0, 0, 1 };

		layout.columnWeights = weights;
		layout.columnWidths = widths;
		layout.rowWeights = rweights;
		layout.rowHeights = rwidths;

		GridBagConstraints gbc = new GridBagConstraints();

		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.gridx = 3;
		gbc.gridy = 3;

		mainPanel.add(warningMessage, gbc);

		this.revalidate();
	}

	/**
	 * Drop-down of the proxy's adapters for each possible value, backed by
	 * PossibleValuesComboBoxModel so that typed text in an editable box is wrapped into an adapter
	 * too.
	 */
	private JPanel drawDropDown(Question question) {
		JPanel comboBoxPanel = new JPanel();
		comboBoxPanel.setBackground(getBackGroundColor());
		GridBagConstraints gbc_2 = new GridBagConstraints();
		GridBagLayout gridBagLayout = new GridBagLayout();
		comboBoxPanel.setLayout(gridBagLayout);
		int[] comboBoxPanel_gbl_columnWidths = { 5, 50, 0, 0 };
		double[] comboBoxPanel_gbl_columnWeights = { 0.0, 1.0, 0.0, 0.0 };
		double[] comboBoxPanel_gbl_rowWeights = { 1.0 };
		int[] comboBoxPanel_gbl_rowHeights = { 1 };
		gridBagLayout.columnWeights = comboBoxPanel_gbl_columnWeights;
		gridBagLayout.columnWidths = comboBoxPanel_gbl_columnWidths;
		gridBagLayout.rowWeights = comboBoxPanel_gbl_rowWeights;
		gridBagLayout.rowHeights = comboBoxPanel_gbl_rowHeights;
		currentSelection = getCurrentValue();
		JComboBox<PossibleValueAdapter> comboBox = new JComboBox<PossibleValueAdapter>();
		Attribute attr = getAttribute();
		boolean isEditable = attr != null && attr.isEditableDropDown();

		Vector<PossibleValueAdapter> possibleValues = getUserFriendlyPossibleValues();
		// A non-editable box with zero or one choice is always disabled, even for users who may
		// edit. For example, a single possible value gives a disabled box; otherwise the box is
		// enabled only when input is enabled and the value is editable.
		if (!isEditable && possibleValues.size() <= 1) {
			comboBox.setEnabled(false);
		} else
			if (isUserInputEnabled() && isUserEditable()) {
				comboBox.setEnabled(true);
			} else {
				comboBox.setEnabled(false);
			}
		comboBox.setModel(new PossibleValuesComboBoxModel(possibleValues));

		if (question != null) {
			comboBox.setForeground(IceBoxConstants.ORANGE_FONT);
		}

		// Adapters are built from getAttributePossibleValues() in the same order, so the index
		// found there selects the matching adapter; a value not in the list gives -1, which means
		// no selection.
		if (entityNode.isConflictingCurrentValues() && !entityNode.isShowConflictingDetails()) {
			comboBox.setSelectedIndex(-1);
		} else {
			comboBox.setSelectedIndex(getAttributePossibleValues().indexOf(currentSelection));
		}
		// Added after the initial selection is set, so building the box triggers no apply. Each
		// later selection is applied only if its value differs from currentSelection.
		comboBox.addActionListener(new IceEventAction("Attribute Explorer Apply - " + attribute.getKey()) {
			private static final long serialVersionUID = 5130038403112095899L;

			@Override
			public void iceEventActionPerformed(ActionEvent ae) {
				PossibleValue possibleValueSelected = ((PossibleValueAdapter) ((JComboBox<?>) ae.getSource()).getSelectedItem()).getPossibleValue();
				if (possibleValueSelected == null) {
					throw new IllegalStateException("Selected possible value cannot be null!");
				}
				if (validateAgainstOldValue(possibleValueSelected)) {
					applyAttributeChanges(possibleValueSelected);
				}
			}

		});

		// For an editable box, leaving the typed text is treated like a text box edit: the text is
		// unit-converted, compared and scheduled through handleTextBoxEvent.
		if (isEditable) {
			Component editorComponent = comboBox.getEditor().getEditorComponent();
			if (editorComponent instanceof JTextField) {
				final JTextField textField = (JTextField) editorComponent;
				textField.addFocusListener(new FocusAdapter() {
					@Override
					public void focusLost(FocusEvent e) {
						handleTextBoxEvent(textField);
					}
				});

			}
		}

		comboBox.setEditable(isEditable);
		gbc_2.gridx = 1;
		gbc_2.gridy = 0;
		gbc_2.gridheight = 1;
		gbc_2.gridwidth = 1;
		gbc_2.fill = GridBagConstraints.HORIZONTAL;
		gbc_2.anchor = GridBagConstraints.WEST;
		comboBoxPanel.add(drawInfoPanel(comboBox), gbc_2);
		return comboBoxPanel;
	}



	/**
	 * Uses the image grid only when the key's view type is IMAGE and values do not conflict, or
	 * their details are shown; otherwise it falls back to the drop-down.
	 */
	private JPanel drawImagePanel(AttributeExplorerMainFrame frame, Question question) {
		JPanel imagePanel = null;
		if (frame.getViewType(attribute.getKey()) == IMAGE && (!entityNode.isConflictingCurrentValues() || isShowConflictingDetails())) {
			imagePanel = this.imagePanel;

			createImgContainers(question);
		} else {
			imagePanel = drawDropDown(question);
		}

		return imagePanel;
	}

	/**
	 * Replaces the containers, lays them out at once with "Image Loading..." placeholders, then
	 * loads thumbnails on a background thread. Each thumbnail is handed to the Swing thread
	 * through repaintComponent, one container at a time in list order.
	 */
	protected void createImgContainers(final Question question) {

		currentSelection = getCurrentValue();
		final Vector<PossibleValue> possibleValues = getAttributePossibleValues();

		if (containers != null && containers.size() > 0) {
			containers.clear();
		}
		containers = initializeImages(possibleValues);
		layoutImageContainers(containers);

		// Load the icons in the background and fill them into the containers
		new Thread("AttributeExplorer-InitializeImage") {
			public void run() {
				for (int i = 0; i < possibleValues.size(); i++) {
					PossibleValue p = possibleValues.elementAt(i);

					ImageIcon img = null;
					// Thumbnail source order: the value's image file through ImagePool at 50x50,
					// using the value's own cache flag; if that yields nothing, the value's
					// ImageIcon rescaled. Values without an image get the question icon only when
					// a question exists, and otherwise keep a null icon.
					if (p.hasImage()) {
						final File image = p.getImage();
						try {
							if (image != null) {
								img = (ImagePool.getImagePool().getIcon(image, ICON_DIMENSION, ICON_DIMENSION,
										p.shouldCacheImage()));
							}
							if (img == null) {
								img = rescaleImage(p.getImageIcon());
							}
						} catch (IOException e) {
							EntityDetailsPanel.logger.error("Error loading image icon");
							e.printStackTrace();
						}
					} else
						if (question != null) {
							try {
								img = new ImageIcon(ImagePool.getImagePool().getImage(new File(Path.ICE_2D_ICONS + "Question.png"), ICON_DIMENSION, ICON_DIMENSION, true));
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					repaintComponent(containers, i, img, p, question);
				}
			}
		}.start();

	}

	/**
	 * Scales the longer side to 50 pixels and keeps the aspect ratio, truncating to int. For
	 * example, 200x100 uses scale 0.25 to give 50x25, while 80x120 uses scale 50/120 to give
	 * 33x50; squares take the height branch.
	 */
	private ImageIcon rescaleImage(ImageIcon imageIcon) {
		Image img = imageIcon.getImage();

		int width = img.getWidth(null);
		int height = img.getHeight(null);
		float scale = 1;
		if (width > height) {
			scale = ((float) ICON_DIMENSION) / width;
		} else {
			scale = ((float) ICON_DIMENSION) / height;
		}
		width = (int) (width * scale);
		height = (int) (height * scale);
		Image newImg = img.getScaledInstance(width, height, Image.SCALE_SMOOTH);
		return new ImageIcon(newImg);

	}

	/**
	 * Builds one 75x75 toggle per value, preselected when equal to currentSelection and wired to
	 * apply that value on click. Prompts longer than 10 characters are cut to 9 plus " ...", so
	 * "Stainless Steel" shows as "Stainless ...", while a 10-character prompt stays whole.
	 */
	private List<ImgContainer> initializeImages(Vector<PossibleValue> possibleValues) {

		List<ImgContainer> conts = new LinkedList<ImgContainer>();
		for (PossibleValue p : possibleValues) {

			String imgName = p.getPrompt();
			String displlayName = imgName;
			if (imgName.length() > 10) {
				displlayName = imgName.substring(0, 9) + " ...";
			}
			final ImgContainer imgButton = new ImgContainer(75, 75, null, p.getPrompt(), p.getPrompt());
			imgButton.addActionListener(buildAttributeChangeActionListener(p));

			imgButton.setText("<html>Image<br/>Loading...<br/><br/><br/>" + displlayName + "</html>");

			imgButton.setUnselectedColor(Color.WHITE);
			imgButton.setSelectedColor(IceBoxConstants.ICE_BLUE);
			// The icon is still null here; repaintComponent sets the real icon and selected icon
			// once loading finishes.
			imgButton.setSelectedIcon(imgButton.getIcon());
			imgButton.setSelected(p.equals(currentSelection));
			imgButton.setEnabled(isUserInputEnabled());
			conts.add(imgButton);

		}
		return conts;

	}


	/**
	 * On the Swing thread, swaps the placeholder for the loaded icon and the full prompt, centred
	 * under the icon. When a question exists, the value equal to the question's new value gets
	 * green text and no unselected color, and the one equal to its old value gets orange text.
	 */
	private void repaintComponent(final List<ImgContainer> containers, final int i, final ImageIcon Img, final PossibleValue p, final Question question) {
		SwingUtilities.invokeLater(new Runnable() {

			public void run() {

				final ImgContainer imgButton = containers.get(i);

				imgButton.setIcon(Img);
				imgButton.setSelectedIcon(Img);
				imgButton.setText(p.getPrompt());
				imgButton.setHorizontalTextPosition(JLabel.CENTER);
				imgButton.setVerticalTextPosition(JLabel.BOTTOM);
				if (question != null) {
					if (p.getValue().equals(question.getNewValue())) {
						imgButton.setUnselectedColor(null);
						imgButton.setForeground(IceBoxConstants.GREEN_FONT);
					} else if (p.getValue().equals(question.getOldValue())) {
						imgButton.setForeground(IceBoxConstants.ORANGE_FONT);
					}
				}
				imgButton.repaint();

			}

		});


	}



	/**
	 * Lays out the image containers in evenly spaced rows and columns.
	 * The number of columns depends on the size of the icons and the width available on the screen.
	 *
	 * @param list the image containers to lay out
	 */
	public void layoutImageContainers(List<ImgContainer> list) {
		// Each container occupies one cell (iconspan and rows stay 1) in a grid whose width comes
		// from the frame's maximum proxy width minus 160, or 675 pixels when no frame exists.
		int ICON_WIDTH = 75;
		int iconspan = 1;

		int maxWidth;

		//get a good value for available width. This assumes we are in the AttributeExplorerFrame.

		AttributeExplorerMainFrame frame = AttributeExplorerMainFrame.getInstance();

		if (frame != null) {
			maxWidth = frame.getMaxProxyWidth() - 160;

		} else {
			maxWidth = 675;
		}

		GridBagConstraints gbc_2 = new GridBagConstraints();
		GridBagLayout gridBagLayout = new GridBagLayout();
		imagePanel.setLayout(gridBagLayout);
		// Emptied before refilling, so a relayout after a resize does not add the same containers
		// twice.
		imagePanel.removeAll();
		imagePanel.setBackground(getBackGroundColor());


		// Columns per row are width divided by 75, but at least 1; an extra trailing column with
		// weight 1 absorbs leftover width so the icons stay left-aligned. For example, 675 pixels
		// gives 9 columns, and a width of 40 gives 1.
		int conditionalMaxWidth = Math.max(maxWidth / ICON_WIDTH, 1);
		int rows = 1;
		int columns = conditionalMaxWidth + 1;


		// Integer division plus one. For example, 20 containers in 9 columns gives 3 rows filled
		// 9, 9 and 2, and 18 containers also gives 3 rows, the last one empty.
		int conditionalMaxHeight = list.size() / conditionalMaxWidth + 1; // number of rows needed
		double[] comboBoxPanel_gbl_columnWeights = new double[columns];
		int[] comboBoxPanel_gbl_columnWidths = new int[columns];

		double[] comboBoxPanel_gbl_rowWeights = new double[conditionalMaxHeight];
		int[] comboBoxPanel_gbl_rowHeights = new int[conditionalMaxHeight];

		for (int i = 0; i < conditionalMaxHeight; i++) {
			comboBoxPanel_gbl_rowWeights[i] = 0;
			comboBoxPanel_gbl_rowHeights[i] = 0;
		}

		for (int i = 0; i < conditionalMaxWidth; i++) {
			comboBoxPanel_gbl_columnWeights[i] = 0;
			comboBoxPanel_gbl_columnWidths[i] = 0;
		}

		comboBoxPanel_gbl_columnWeights[conditionalMaxWidth] = 1;
		comboBoxPanel_gbl_columnWidths[conditionalMaxWidth] = 0;

		gridBagLayout.columnWeights = comboBoxPanel_gbl_columnWeights;
		gridBagLayout.columnWidths = comboBoxPanel_gbl_columnWidths;
		gridBagLayout.rowWeights = comboBoxPanel_gbl_rowWeights;
		gridBagLayout.rowHeights = comboBoxPanel_gbl_rowHeights;
		gbc_2.gridheight = rows;
		gbc_2.gridwidth = iconspan;
		gbc_2.fill = GridBagConstraints.NONE;
		gbc_2.anchor = GridBagConstraints.WEST;

		int position = 0;
		int j = 0;
		// Fills row by row, left to right, until the list runs out.
		for (int i = 0; i < conditionalMaxHeight; i++) {
			for (j = 0; j < conditionalMaxWidth; j++) {
				if (position < list.size()) {
					ImgContainer cont = list.get(position++);
					gbc_2.gridx = j;
					gbc_2.gridy = i;
					imagePanel.add(cont, gbc_2);
				}
			}
		}

		imagePanel.revalidate();
		imagePanel.repaint();

	}



	/**
	 * Returns the prompt for this <code>EntityDetailsPanel</code>.  This is the prompt of the node,
	 * or the categories joined by "/" when conflicting details are shown.
	 *
	 * @return the prompt for this <code>EntityDetailsPanel</code>.
	 */
	public String getPrompt() {
		// Under conflicting values with details shown, the prompt becomes the sorted categories
		// joined by "/", so {"Walls","Doors"} gives "Doors/Walls". With no categories the
		// substring call gets -1 and throws StringIndexOutOfBoundsException.
		String finalPrompt = entityNode.getPrompt();

		if (entityNode.isConflictingCurrentValues() && entityNode.isShowConflictingDetails()) {
			Collection<String> categories = getCategories();
			String multiple = "";
			for (String s : categories) {
				multiple += s + "/";
			}
			finalPrompt = multiple.substring(0, multiple.length() - 1);

		}
		return finalPrompt;
	}

	/**
	 * Returns all of the possible values for the attribute represented by this property editor.
	 *
	 * @return Vector  all of the possible values for the attribute represented by this property editor.
	 */
	public Vector<PossibleValue> getAttributePossibleValues() {
		// Removes duplicates by PossibleValue equals/hashCode and keeps first-seen order, so [A,
		// B, A, C] becomes [A, B, C]. drawDropDown and createImgContainers both rely on this
		// ordering.
		Set<PossibleValue> set = new HashSet<PossibleValue>();
		Vector<PossibleValue> posValues = new Vector<PossibleValue>();
		Collection<PossibleValue> colVals = entityNode.getAttributePossibleValues();


		int size = colVals.size();
		int index = 0;
		for (PossibleValue p : colVals) {
			if (index > size && !p.equals(currentSelection)) {
				continue;
			}


			if (set.add(p)) {
				posValues.add(p);
			}// No duplicates
			index++;
		}
		return posValues;
	}

	/**
	 * Returns user friendly possible values for this panel.
	 *
	 * @return Vector  user friendly posible values for this panel.
	 */
	private Vector<PossibleValueAdapter> getUserFriendlyPossibleValues() {
		// Maps each value through the proxy in the same order, which keeps adapter indexes aligned
		// with getAttributePossibleValues().
		Vector<PossibleValueAdapter> v = new Vector<PossibleValueAdapter>();
		AttributeProxy proxy = attribute.getAttributeProxy();
		Vector<PossibleValue> posValues = getAttributePossibleValues();
		if (posValues != null) {
			for (PossibleValue p : posValues) {
				v.add(proxy.getPossibleValueAdapter(p));
			}
		}

		return v;
	}

	/**
	 * Returns the back ground to be used for this panel.  This method is used by the UI layer code to utilize a proper background
	 * for the panel depending on whether user input is enabled for the panel or not.
	 *
	 * @return Color the background to be used for this panel.
	 */
	public Color getBackGroundColor() {
		if (isUserInputEnabled()) {
			return Color.WHITE;
		}

		return Color.lightGray;
	}

	/**
	 * Returns whether or not user interaction with this panel is enabled.
	 *
	 * @return true if user input is enabled for the node and the panel is editable, false otherwise.
	 */
	public boolean isUserInputEnabled() {
		// Both the node's input flag and editability must hold; this also drives the background
		// color choice.
		return entityNode.isUserInputEnabled() && isUserEditable();
	}

	public boolean isUserEditable() {
		return entityNode.isUserEditable();
	}

	/**
	 * Gets the current value for this <code>EntityDetailsPanel</code>
	 *
	 * @return PossibleValue the current value for this <code>EntityDetailsPanel</code>
	 */
	public PossibleValue getCurrentValue() {
		// Under conflicting values there is no single node value, so a fresh PossibleValue is made
		// from the attribute's editor string; comparisons with it depend on PossibleValue.equals.
		if (entityNode.isConflictingCurrentValues()) {
			return new PossibleValue(attribute.getValueAsStringForEditor());
		} else {
			return entityNode.getCurrentValue();
		}
	}

	/**
	 * Gets the current values for this <code>EntityDetailsPanel</code>.
	 *
	 * @param firstValue values equal to this are placed first.
	 * @return A collection PossibleValue getting curent values for this <code>EntityDetailsPanel</code>.
	 */
	public Collection<PossibleValue> getCurrentValues(String firstValue) {
		// Trace with firstValue "a" and values a1, b, a2: a1 goes to index 0, b is appended, then
		// a2 is inserted at 0, giving [a2, a1, b].
		Collection<PossibleValue> colPossVal = entityNode.getCurrentValues();
		Vector<PossibleValue> orderedValues = new Vector<PossibleValue>();
		for (PossibleValue p : colPossVal) {
			// Matches are inserted at index 0, so when several values equal firstValue the last
			// one found ends up first. All others keep their order. firstValue must not be null.
			if (firstValue.equals(p.getValue())) {
				orderedValues.add(0, p);
			} else {
				orderedValues.add(orderedValues.size(), p);
			}
		}

		return orderedValues;
	}

	/**
	 * Return all of the categories that are represented by this <code>EntityDetailsPanel</code>.
	 *
	 * @return Collection a collection of all the categories represented by this <code>EntityDetailsPanel</code>.
	 */
	public Collection<String> getCategories() {
		// A TreeSet sorts the categories and drops duplicates; getPrompt and the frame apply both
		// use this set.
		Collection<String> categories = new TreeSet<String>();
		for (EntityObject ei : entitiesToDisplay) {
			categories.add(ei.getAttributeExplorerCategory());
		}
		return categories;
	}

	/**
	 * Returns all of the attributes represented by this <code>EntityDetailsPanel</code>
	 *
	 * @return Collection all of the attributes represented by this <code>EntityDetailsPanel</code>
	 */
	public Collection<String> getAttributes() {
		// Straight delegation to the node; passed to the frame when changes are applied.
		return entityNode.getAttributes();
	}

	/**
	 * Gets the selected sibling levels set for this panel.
	 *
	 * @return Collection of Byte currently selected sibling levels.
	 */
	public Collection<Byte> getSiblingLevels() {
		// Passed unchanged to the frame when changes are applied.
		return entityNode.getSiblingLevels();
	}

	/**
	 * Gets all of the entities that this <code>EntityDetailsPanel</code> represents.
	 *
	 * @return Collection all of the entities that this <code>EntityDetailsPanel</code> represents.
	 */
	public Collection<EntityObject> getEntities() {
		// Returns the collection given to the constructor, not a copy.
		return entitiesToDisplay;
	}

	/**
	 * Validates against pre-existing old Value from a Property Box component.
	 *
	 * @param possibleValue PossibleValue for this panel
	 * @return true if the value differs from the current selection, false otherwise.
	 */
	public boolean validateAgainstOldValue(PossibleValue possibleValue) {
		// A null candidate counts as unchanged. Otherwise the raw value strings are compared, so
		// currentSelection must be set, which draw() and the constructor ensure.
		if (possibleValue != null) {
			return validateAgainstOldValue(possibleValue.value, currentSelection.value);
		} else {
			return false;
		}

	}

	/**
	 * Case-sensitive string equality, so "Red" against "red" counts as a change; newValue must be
	 * non-null.
	 */
	private boolean validateAgainstOldValue(String newValue, String oldValue) {
		boolean validated = true;
		if (newValue.equals(oldValue)) {
			validated = false; //No change
		}
		return validated;
	}

	/**
	 * Applies any changes made through this <code>EntityDetailsPanel</code>
	 *
	 * @param newSelection PossibleValue to apply, may be null if no changes.
	 */
	public void applyAttributeChanges(final PossibleValue newSelection) {

		// A null selection is ignored without touching the alreadyApplied flag.
		if (newSelection == null) {
			return;
		}
		// Only one apply goes through until the flag is cleared. The text-box focusGained and
		// Enter handlers clear it, as does a value rejected by the proxy, so repeated focus-lost
		// or Enter events cannot apply the same edit twice.
		if (alreadyApplied) {
			return;
		}
		alreadyApplied = true;
		// The preview update is posted to the Swing thread because this method usually runs from
		// ICE event queue tasks. The icon is replaced only when the new value has an image, and
		// the label is shown only if the value asks for the large view and has an image.
		if (imageLargeViewLabel != null) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					try {
						if (newSelection.getImage() != null) {
							imageLargeViewLabel.setIcon((ImagePool.getImagePool().getIcon(newSelection.getImage(), EntityDetailsPanel.LARGE_IMAGE_SIZE, EntityDetailsPanel.LARGE_IMAGE_SIZE, true)));
						}
						imageLargeViewLabel.setVisible(newSelection.isShowLargeIconView() && newSelection.getImage() != null);
					} catch (IOException e) {
						EntityDetailsPanel.logger.error(e);
					}
				}
			});
		}
		// Without a main frame nothing is applied and alreadyApplied stays set until the next
		// focus gain or Enter.
		AttributeExplorerMainFrame frame = AttributeExplorerMainFrame.getInstance();

		if (frame != null) {
			// The old value is placed first among the current values passed to the frame; it must
			// be non-null for getCurrentValues.
			String s = currentSelection.getValue();
			Collection<PossibleValue> colPos = getCurrentValues(s);
			// Single-show attributes skip proxy validation and always apply to the selected
			// entities only. Other attributes are checked by the proxy, which may report through
			// this panel's ErrorMsgPanel methods, and then applied with the frame's current
			// inheritance state.
			if (isSingleShowAttribute()) {
				frame.applyAttributeChanges(getCategories(), getAttributes(), colPos, newSelection, getSiblingLevels(), getEntities(), InheritanceTypes.INHERITANCE.SELECTED_ENTITIES_ONLY);
			} else {
				if (attribute.getAttributeProxy().validateValueFromEditor(attribute, newSelection.getValue(), this)) { //First, check with the corresponding AttributeProxy if the value is acceptable.
					frame.applyAttributeChanges(getCategories(), getAttributes(), colPos, newSelection, getSiblingLevels(), getEntities(), AttributeExplorerMainFrame.getCurrentInheritanceState());
				} else {
					alreadyApplied = false;
				}
			}
		}


	}

	/**
	 * Used to get the Attribute represented by this EntityDetailsPanel
	 *
	 * @return Attribute the Attribute represented by this EntityDetailsPanel
	 */
	@Override
	public Attribute getAttribute() {
		return attribute;
	}

	/**
	 * The icon file reflects whether LIST is active for this key. A click switches to LIST and
	 * refreshes the node only if another view is active. If the image cannot be read, the error is
	 * logged and null is returned.
	 */
	public JButton getListChoice() {
		JButton jlabel = null;
		try {
			AttributeExplorerMainFrame aeFrame = AttributeExplorerMainFrame.getInstance();
			String imageName = "resources\\ice2dicons\\ae-list-unpressed.png";
			if (aeFrame != null && aeFrame.getViewType(attribute.getKey()) == LIST) {
				imageName = "resources\\ice2dicons\\ae-list-pressed.png";
			}
			jlabel = new JButton(new ImageIcon(ImageIO.read(new File(imageName)).getScaledInstance(20, 20, 0)));
			jlabel.setPreferredSize(new Dimension(20, 20));
			jlabel.setFocusPainted(false);
			jlabel.setToolTipText("List View");
			jlabel.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if (aeFrame != null && aeFrame.getViewType(attribute.getKey()) != LIST) {
						aeFrame.setViewType(attribute.getKey(), LIST);
						entityNode.refresh();
					}

				}
			});
		} catch (IOException e) {
			EntityDetailsPanel.logger.error("Could not load image for ae list choice (attributeId=" + attribute.getKey() + ")");
		}



		return jlabel;

	}

	/**
	 * Mirror of getListChoice for the IMAGE view: the pressed icon when the image view is active,
	 * and a click that switches and refreshes only when needed.
	 */
	public JButton getImageChoice() {
		JButton jlabel = null;
		try {
			AttributeExplorerMainFrame aeFrame = AttributeExplorerMainFrame.getInstance();
			String imageName = "resources\\ice2dicons\\ae-image-unpressed.png";
			if (aeFrame != null && aeFrame.getViewType(attribute.getKey()) == IMAGE) {
				imageName = "resources\\ice2dicons\\ae-image-pressed.png";
			}
			jlabel = new JButton(new ImageIcon(ImageIO.read(new File(imageName)).getScaledInstance(20, 20, 0)));
			jlabel.setPreferredSize(new Dimension(20, 20));
			jlabel.setFocusPainted(false);
			jlabel.setToolTipText("Image View");
			jlabel.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if (aeFrame != null && aeFrame.getViewType(attribute.getKey()) != IMAGE) {
						aeFrame.setViewType(attribute.getKey(), IMAGE);
						entityNode.refresh();
					}

				}
			});
		} catch (IOException e) {
			EntityDetailsPanel.logger.error("Could not load image for ae image choice (attributeId=" + attribute.getKey() + ")");
		}

		return jlabel;

	}

	/**
	 * Toggles the frame's expand flag for this key and refreshes the node. The icon file is the
	 * "pressed" one while the flag is false and the "unpressed" one while it is true, and a read
	 * failure is logged only at debug level.
	 */
	public JButton getImageExpandChoice() {
		JButton jlabel = null;
		try {
			AttributeExplorerMainFrame aeFrame = AttributeExplorerMainFrame.getInstance();
			String imageName = "resources\\ice2dicons\\ae-dot-dot-dot-pressed.png";
			if (aeFrame != null) {
				boolean isPressed = aeFrame.getViewExpandType(attribute.getKey());
				if (isPressed) {
					imageName = "resources\\ice2dicons\\ae-dot-dot-dot-unpressed.png";
				}
			}
			jlabel = new JButton(new ImageIcon(ImageIO.read(new File(imageName)).getScaledInstance(20, 20, 0)));
			jlabel.setPreferredSize(new Dimension(20, 20));
			jlabel.setFocusPainted(false);
			jlabel.setToolTipText("Expand Choices");
			jlabel.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if (aeFrame != null) {
						boolean isPressed = aeFrame.getViewExpandType(attribute.getKey());
						aeFrame.setViewExpandType(attribute.getKey(), !isPressed);
						entityNode.refresh();
					}
				}
			});
		} catch (IOException e) {
			EntityDetailsPanel.logger.debug("Could not load image for ae expand image choice (attributeId=" + attribute.getKey() + ")");
		}

		return jlabel;

	}

	/**
	 * Gets whether or not current selected values are conflicting.
	 *
	 * @return true if selected current selected values are conflicting, false otherwise.
	 */
	@Override
	public boolean isConflictingCurrentValues() {
		// Delegates to the node; draw() and drawImagePanel use the same flag.
		return entityNode.isConflictingCurrentValues();
	}

	/**
	 * Returns whether conflicting details are shown.
	 *
	 * @return true if conflicting details are shown, false otherwise.
	 */
	@Override
	public boolean isShowConflictingDetails() {
		// Delegates to the node; combined with the conflict flag, it decides whether values are
		// blanked or the editor replaced.
		return entityNode.isShowConflictingDetails();
	}

	/**
	 * Gets the first question found for this attribute among the displayed entities.
	 *
	 * @return Returns null if no question exists.
	 */
	public Question getQuestion() {
		// Returns the first non-null question for this key, in entity iteration order, skipping
		// entities that are not TypeableEntity.
		Question returnVal = null;
		for (EntityObject e : getEntities()) {
			if (!(e instanceof TypeableEntity)) {
				continue;
			}
			TypeableEntity tEntity = (TypeableEntity) e;
			returnVal = tEntity.doesQuestionExistForAttribute(attribute.getKey());
			if (returnVal != null) {
				break;
			}
		}
		return returnVal;
	}

	/**
	 * Read-only field showing the raw value, not the prompt, next to a "..." button. The proxy
	 * must be a SelectorAttributeProxy for the cast to succeed.
	 */
	private JPanel drawCustomChooser() {
		allowFocus = true;
		JPanel textBoxPanel = new JPanel();
		textBoxPanel.setBackground(getBackGroundColor());
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		GridBagLayout gridBagLayout = new GridBagLayout();
		textBoxPanel.setLayout(gridBagLayout);
		int[] textBoxPanel_gbl_columnWidths = { 5, 45, 0, 0, 0 };
		double[] textBoxPanel_gbl_columnWeights = { 0.0, 1.0, 0.0, 0.0, 0.0 };
		double[] textBoxPanel_gbl_rowWeights = { 1.0 };
		int[] textBoxPanel_gbl_rowHeights = { 1 };
		gridBagLayout.columnWeights = textBoxPanel_gbl_columnWeights;
		gridBagLayout.columnWidths = textBoxPanel_gbl_columnWidths;
		gridBagLayout.rowWeights = textBoxPanel_gbl_rowWeights;
		gridBagLayout.rowHeights = textBoxPanel_gbl_rowHeights;
		currentSelection = getCurrentValue();
		JTextField jtf = new JTextField();
		jtf.setEnabled(isUserInputEnabled());
		jtf.setEditable(false);
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridheight = 1;
		gridBagConstraints.gridwidth = 1;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		textBoxPanel.add(drawInfoPanel(jtf), gridBagConstraints);
		final JButton customChooseButton = new JButton("...");
		customChooseButton.setPreferredSize(new Dimension(20, 20));
		customChooseButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent arg0) {
				// The button is disabled while the proxy's chooser action runs synchronously on
				// the Swing thread, then enabled again. A null result means nothing was chosen.
				customChooseButton.setEnabled(false);
				String value = ((SelectorAttributeProxy) attribute.getAttributeProxy()).getCustomChooserEditorAction(attribute.getOwner()).execute();
				if (value != null) {
					// The old value passed is "", so any non-empty result is scheduled even when
					// it equals the current value, while an empty result is dropped.
					scheduleChange(value, "");
				}
				customChooseButton.setEnabled(true);
			}

		});
		gridBagConstraints.gridx = 2;
		textBoxPanel.add(customChooseButton, gridBagConstraints);
		if (currentSelection != null) {
			jtf.setText((entityNode.isConflictingCurrentValues() && !entityNode.isShowConflictingDetails())? "" : currentSelection.getValue());
		}

		return textBoxPanel;
	}


	/**
	 * Each image button gets its own listener that queues a task; the value is compared with
	 * currentSelection when the task runs, not when the click happens.
	 */
	private ActionListener buildAttributeChangeActionListener(final PossibleValue value) {

		return new ActionListener() {


			public void actionPerformed(ActionEvent arg0) {
				ICEEventQueue.scheduleEvent(new IceQueueExecutable("Attribute Explorer Apply - " + attribute.getKey()) {

					@Override
					public void executeTask() {
						if (validateAgainstOldValue(value)) {
							applyAttributeChanges(value);
						}
					}
				});
			}
		};

	}

	@Override
	public void addNotify() {
		// Removing before adding ensures that showing the panel again never registers the resize
		// listener twice.
		super.addNotify();
		AttributeExplorerMainFrame frame = AttributeExplorerMainFrame.getInstance();
		if (frame != null && imagePanelListener != null) {
			frame.removeComponentListener(imagePanelListener);
			frame.addComponentListener(imagePanelListener);
		}
	}

	@Override
	public void removeNotify() {
		// Detaches the resize listener so the frame stops laying out a panel that is no longer
		// displayed.
		super.removeNotify();
		AttributeExplorerMainFrame frame = AttributeExplorerMainFrame.getInstance();
		if (frame != null && imagePanelListener != null) {
			frame.removeComponentListener(imagePanelListener);
		}
	}

	public String toString() {
		return "EntityDetailsPanel:" + (attribute == null ? null : attribute.getKey());
	}



	private boolean isWarningOn() {
		// The warning counts as shown only while warningMessage is a child of mainPanel; clearing
		// removes it, and setWarning adds it back.
		return (warningMessage != null && mainPanel.equals(warningMessage.getParent()));
	}

	/**
	 * Called by the proxy during validation, often from an ICE event queue task, so the UI change
	 * is posted to the Swing thread.
	 */
	public void showErrorMsg(Attribute attr, Collection<String> errors) {
		SwingUtilities.invokeLater(new ErrorMsgHandler(false, attr, errors));
	}

	public void clearErrorMsg() {
		SwingUtilities.invokeLater(new ErrorMsgHandler(true, null, null));
	}

	/**
	 * Carries one clear-or-show request to the Swing thread. The attribute is read only when the
	 * error list is null or empty, and then it must be non-null.
	 */
	private class ErrorMsgHandler implements Runnable {
		boolean _clearError;
		Attribute _attribute;
		Collection<String> _errors;

		ErrorMsgHandler(boolean clearError, Attribute attribute, Collection<String> errors) {
			_clearError = clearError;
			_attribute = attribute;
			_errors = errors;

		}

		public void run() {
			// Clearing is a no-op when no warning is shown; after removing it, mainPanel is
			// validated so the row collapses.
			if (_clearError) {
				if (isWarningOn()) {
					mainPanel.remove(warningMessage);
					mainPanel.validate();
				}
			} else {

				// A non-empty list is shown through its toString, so ["too long"] displays as
				// "[too long]". Otherwise a generic message names the attribute's type.
				if (_errors != null && _errors.size() != 0) {
					setWarning(ERROR_MSG, _errors + "");

				} else {
					setWarning(ERROR_MSG, "Invalid input, please enter a " + _attribute.getAttributeType() + " value");
				}

			}

		}
	}



	/**
	 * Customized combo box model to allow for having PossibleValueAdapter as items
	 * and String as a selected item.
	 */
	private static class PossibleValuesComboBoxModel extends DefaultComboBoxModel {
		/**
		 * DefaultComboBoxModel is used raw here, so it accepts the adapter vector directly.
		 */
		private static final long serialVersionUID = -8176774086332593416L;

		public PossibleValuesComboBoxModel(Vector<?> v) {
			super(v);
		}

		/**
		 * {@inheritDoc }
		 */
		public void setSelectedItem(Object anObject) {
			// An editable combo box passes typed text as a String. Wrapping it in an adapter lets
			// the action listener in drawDropDown cast the selected item to PossibleValueAdapter
			// without failing.
			if (anObject instanceof String) {
				anObject = new PossibleValueAdapter(new PossibleValue((String) anObject));
			}
			super.setSelectedItem(anObject);
		}
	}

}
