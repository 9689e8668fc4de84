/*
 * Builds a Swing editor view of one OptionObject: a top strip with its id, an editable
 * description, a view selector, its ancestor chain, its direct children and a picture, above a
 * card-layout area holding five alternative bottom views. initialize assembles both halves, and
 * reinitialize removes and rebuilds them, which is how a parent change made through
 * newParentSelected reaches the screen. The view combo box and displayAction switch cards by the
 * panel names of VIEW and record the choice in CURRENT_VIEW. The attribute-tab builders share
 * fields such as attributesTableModel and transformAdjActions, which end up pointing at the last
 * tab built; refreshView and updateTransformActions act on those fields.
 */
package net.lanmerex.icelib.ui.dataEditor.optionview;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

import net.lanmerex.devUtils.SVGPanel;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.ui.ICETitledPanel;
import net.lanmerex.icelib.ui.dataEditor.DataEditorMainFrame;
import net.lanmerex.icelib.ui.dataEditor.DataEditorTreeView;
import net.lanmerex.icelib.ui.dataEditor.GenericTable;
import net.lanmerex.icelib.ui.dataEditor.OptionLinkLabel;
import net.lanmerex.icelib.ui.dataEditor.optionview.finishesview.FinishMappingTableModel;
import net.lanmerex.icelib.ui.dataEditor.optionview.finishesview.FinishViewPanel;
import net.lanmerex.icelib.ui.dataEditor.optionview.snappointsview.SnapPointViewPanel;
import net.lanmerex.icelib.ui.dataEditor.optionview.snappointsview.SnapPointsTable;
import net.lanmerex.icelib.ui.dataEditor.optionview.triggersview.TriggerAttributeLookupTableModel;
import net.lanmerex.icelib.ui.dataEditor.optionview.triggersview.TriggerLinesTableModel;
import net.lanmerex.icelib.ui.dataEditor.optionview.triggersview.TriggerPointsTableModel;
import net.lanmerex.icelib.ui.dataEditor.optionview.triggersview.TriggerViewPanel;
import net.lanmerex.icelib.ui.dataEditor.optionview.triggersview2.TriggerIndicatorsTableModel;
import net.lanmerex.icelib.ui.dataEditor.optionview.triggersview2.TriggerSpacesTableModel;
import net.lanmerex.icelib.ui.dataEditor.optionview.triggersview2.TriggerViewPanel2;
import net.lanmerex.icelib.ui.dataEditor.searchview.OptionSearchView;
import net.lanmerex.icelib.ui.dataEditor.searchview.SearchView;
import net.lanmerex.icelib.ui.dataEditor.typeview.TriggerIndicatorViewTable;
import net.lanmerex.icelib.utils.GVTObject;
import net.lanmerex.utilities.IceOptionPane;
import net.dalmedex.icebox.utilities.Resource;

/**
 * Titled panel for one option. Every builder below reads the option field, so it has to be set
 * before initialize runs; the static initializer reads the category and category_heading arrays,
 * which this class inherits rather than declares.
 */
public class OptionViewPanel extends ICETitledPanel implements AttributeCategorizable, OptionViewable
{

    // *** model variables ***
    private GenericTable attrTable;
    /**
     * Replaced by createLookUpAttrPanelTab each time the look-up attribute table is built.
     */
    private GenericTable lookUpAttrTable;
    /**
     * Set by createAttrReferencePanel to the table backed by ReferenceTableModel.
     */
    private GenericTable attrLookUpTable;
    /**
     * Reassigned on every createReqTypesPanel call, so it refers to whichever child-types table
     * was built last.
     */
    private GenericTable reqTypeTable;
    /**
     * Reassigned on every createPossibleOptPanel call; the last parent-types table built wins.
     */
    private GenericTable possibleOptTable;
    /**
     * Option being shown; it stays null only when the no-argument constructor is used.
     */
    private OptionObject option;

    /**
     * Card currently on show in the bottom area. The combo box listener and displayAction update
     * it; it starts at the regular view, which matches the first card added to the card layout and
     * so shown first.
     */
    public VIEW CURRENT_VIEW = VIEW.OPTION_REGULAR;

    /**
     * Created by createBottomPanel; the combo box listener and displayAction call show on this
     * layout with VIEW panel names, so the card names used there and in createBottomPanel must
     * stay identical.
     */
    private CardLayout bottomMasterLayout = null;
    private JPanel bottomMasterPanel = null;
    private JButton viewSwitchButton = null;
    private JComboBox viewSwitchComboBox = null;
    /**
     * A single SVG panel made with this view and kept across rebuilds;
     * createBottomPanelNamedPointsView re-adds it, and adding a Swing component to a new parent
     * detaches it from its old one.
     */
    private SVGPanel svgPanel = new SVGPanel();
    protected Component topComponent;        // component used at top of panel in grid bag
    protected Component bottomComponent;    //  component used at bottom of panel in grid bag
    /**
     * Transform-adjustment actions of the most recently built attribute tab;
     * updateTransformActions pushes the main frame's current transform type into this object.
     */
    TransformAdjustmentActions transformAdjActions = null;
    /**
     * Model of the most recently built attribute tab; refreshView fires a data-changed event on
     * this model only.
     */
    private AttributesTableModel attributesTableModel;

    /**
     * Bound to F4 by initialize; opens the tree view's option hierarchy for whatever option this
     * panel holds when the key is pressed.
     */
    public AbstractAction showOptionHierarchyView = new AbstractAction("Tree")
    {
        @Override
        public void actionPerformed(ActionEvent ae)
        {
            DataEditorTreeView.getInstance().openHierarchyOptionView(option);
        }
    };

    /**
     * Panel used as the regular-view card. It is kept in a field so createBottomPanelRegularView2
     * can refill the same instance that is already registered in the card layout, instead of
     * adding a new card.
     */
    private JPanel bottomPanel;
    private JButton attrBtn;

    /**
     * Action behind the Show Attributes button of the placeholder regular view. It refills the
     * regular card with the full attribute layout, then ends with the regular card showing and
     * CURRENT_VIEW set to the regular view.
     */
    AbstractAction displayAction = new AbstractAction("Show Attributes")
    {
        @Override
        public void actionPerformed(ActionEvent e)
        {

            // Because bottomPanel is the object already registered as the regular card, refilling
            // it in place swaps the placeholder button for the full attribute tables without
            // touching the card layout.
            createBottomPanelRegularView2();
            // Show finish mapping view
            bottomMasterLayout.show(bottomMasterPanel, VIEW.OPTION_FINISH.getPanelName());
            CURRENT_VIEW = VIEW.OPTION_FINISH;

            // Show regular view
            bottomMasterLayout.show(bottomMasterPanel, VIEW.OPTION_REGULAR.getPanelName());
            CURRENT_VIEW = VIEW.OPTION_REGULAR;

            repaint();

        }
    };
    /**
     * Maps each attribute category code to the heading used as its tab title in createAttrPanel;
     * filled once by the static block below and shared by all instances.
     */
    public static Hashtable<String, String> globalProxyCategories = new Hashtable<String, String>();

    /**
     * Pairs the arrays by index: the code at index i of category maps to the heading at index i of
     * category_heading, so category_heading must be at least as long as category, and a repeated
     * code keeps only its last heading.
     */
    static
    {
        //prime global proxy category list and table
        for (int i = 0; i < category.length; i++)
        {

            globalProxyCategories.put(category[i], category_heading[i]);

        }
    }


    // *** constructors ***
    /**
     * create a stand-alone OptionViewPanel
     *
     * @param option
     */
    public OptionViewPanel(OptionObject option)
    {
        // The option's id is read for the title before anything else, so this constructor needs a
        // non-null option.
        super("Option View: " + option.getId());

        // Assigned before initialize because every panel builder reads option.
        this.option = option;
        initialize();
    }

    /**
     * create an OptionViewPanel without an option
     */
    public OptionViewPanel()
    {
        // Leaves option null and passes no title to the superclass; initialize then builds the
        // same layout as the other constructor.
        super.setDoubleBuffered(true);
        initialize();
    }

    // *** public methods ***
    /**
     * get image for the specified option using 85 x 85 dimensions
     *
     * @param theOption
     * @return JLabel - if image exists, JLabel will include it
     */
    public static JLabel getPictureLabel(OptionObject theOption)
    {
        // Delegates with a fixed 85 by 85 pixel size.
        return getPictureLabel(theOption, 85, 85);
    }

    /**
     * get image for the specified option
     *
     * @param theOption
     * @param width
     * @param height
     * @return
     */
    public static JLabel getPictureLabel(OptionObject theOption, int width, int height)
    {
        JLabel returnValue;
        ImageIcon icon = null;
        // Icon lookup order: the large icon file first, then the small icon file, then the
        // option's quote-image attribute.
        File path = Resource.getLargeIconFile(theOption);

        if (path == null)
        {

            path = Resource.getSmallIconFile(theOption);

        }

        // A File returned by either icon lookup is loaded directly, so once a path is found the
        // quote-image fallback is not tried even if the file cannot be read.
        if (path != null)
        {

            icon = new ImageIcon(path.getAbsolutePath());

        }

        // Reached only when both icon lookups returned null.
        if (icon == null)
        {

            String quoteImagePath = theOption.getAttributeValueAsString("quote-image");
            File image;

            // The attribute is used only when it is set and names a file that exists on disk.
            if (quoteImagePath != null)
            {

                image = new File(quoteImagePath);

                if (image.exists())
                {

                    icon = new ImageIcon(image.getAbsolutePath());

                }

            }

        }

        if (icon != null)
        {

            // Scales whatever icon was found to exactly width by height with smooth scaling,
            // without keeping the aspect ratio; for the defaults an image of 200 by 100 becomes 85
            // by 85.
            returnValue = new JLabel(new ImageIcon(icon.getImage().getScaledInstance(width, height, Image.SCALE_SMOOTH)));

        }
        else
        {

            // With no image found an empty label is returned, so callers always receive a label
            // and never null.
            returnValue = new JLabel();

        }

        return (returnValue);
    }

    /**
     * Picks the SVG file for the named-points view: the SVG_Path and SVG_File attributes first,
     * then the SVG_Elevation_Path and SVG_Elevation_File pair.
     */
    private File getSVGFile()
    {

        Object svgFile = null;
        File file;
        String path = option.getAttributeValueAsString("SVG_Path");
        String fileName = option.getAttributeValueAsString("SVG_File");

        // Path and file name are joined as plain strings with no separator added, so the path
        // attribute has to end with its own separator for the file to be found.
        file = new File(path + fileName);

        if (file.exists())
        {

            return file;

        }

        // Tried only when the first candidate does not exist on disk.
        path = option.getAttributeValueAsString("SVG_Elevation_Path");
        fileName = option.getAttributeValueAsString("SVG_Elevation_File");
        file = new File(path + fileName);

        if (file.exists())
        {

            return file;

        }

        // The elevation candidate is returned whether or not it exists, so a non-null result does
        // not mean the file is present.
        return file;

    }

    // *** protected methods ***
    /**
     * reinitialize the view on the same option object - helpful for when a user resets info about an option
     */
    protected void reinitialize()
    {
        // Removes the two halves added by the last initialize so the fresh ones do not sit beside
        // them in the grid; other state, such as the F4 binding, is simply set again.
        if (topComponent != null)
        {

            remove(topComponent);

        }

        if (bottomComponent != null)
        {

            remove(bottomComponent);

        }

        // Rebuilds both halves from the option's current data, which re-reads its parent,
        // children, description and attributes.
        initialize();

        // Components were added and removed after the panel may already be on screen, so the
        // layout has to be recomputed.
        revalidate();
    }

    /**
     * build contents of the option view panel
     */
    private void initialize()
    {

        // Uses the focused-window input map, so F4 works whenever the window holding this panel
        // has focus, not only when this panel does.
        InputMap viewMap = this.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
        viewMap.put(KeyStroke.getKeyStroke("F4"), "optionHierarchy");
        this.getActionMap().put("optionHierarchy", showOptionHierarchyView);

        // *** create main grid bag layout for component ***
        GridBagLayout thisLayout = new GridBagLayout();

        setLayout(thisLayout);

        // The same light blue colour code is repeated on every sub-panel so the nested panels
        // blend into one background.
        setBackground(Color.decode("#C3D4E8"));

        GridBagConstraints optionViewPanelConstraints = new GridBagConstraints();
        // Three columns and five rows: columns 0 and 2 and rows 0, 2 and 4 are 10-pixel spacers
        // with no weight, so all extra width goes to column 1 and all extra height to row 3, where
        // the bottom area sits.
        int[] columnWidthsInt = {10, 100, 10};    // minimum widths of columns
        int[] rowHeightsInt = {10, 10, 10, 100, 10};    // minimum heights of rows
        double[] columnWeightsDbl = {0.0, 1.0, 0.0};    // weights of columns
        double[] rowWeightsDbl = {0.0, 0.0, 0.0, 1.0, 0.0};    // weights of rows
        // *** set bag layout variables necessary ***
        thisLayout.columnWeights = columnWeightsDbl;
        thisLayout.rowWeights = rowWeightsDbl;
        thisLayout.rowHeights = rowHeightsInt;
        thisLayout.columnWidths = columnWidthsInt;

        // *** add component in grid bag layout ***
        optionViewPanelConstraints.gridx = 1;
        optionViewPanelConstraints.gridy = 1;
        optionViewPanelConstraints.gridheight = 1;
        optionViewPanelConstraints.gridwidth = 1;
        optionViewPanelConstraints.fill = GridBagConstraints.BOTH;
        optionViewPanelConstraints.anchor = GridBagConstraints.CENTER;

        // The top strip goes in row 1, which has no weight, so it keeps its preferred height while
        // the window is resized.
        topComponent = createTopPanel();
        add(topComponent, optionViewPanelConstraints);

        // The same constraints object is reused; only gridy changes, placing the card area in row
        // 3, the single weighted row.
        optionViewPanelConstraints.gridy = 3;

        bottomComponent = createBottomPanel();
        add(bottomComponent, optionViewPanelConstraints);
    }

    /**
     * create overall panel for option view the top-left portion of option view panel
     *
     * @return
     */
    private JPanel createTopPanel()
    {

        JPanel topPanel = new JPanel();

        topPanel.setBackground(Color.decode("#C3D4E8"));

        GridBagLayout topPanelLayout = new GridBagLayout();

        topPanel.setLayout(topPanelLayout);

        // *** declarations ***
        int[] columnWidthsInt = {80, 250, 350, 350, 100};
        int[] rowHeightsInt = {30, 30, 30};
        double[] columnWeightsDbl = {0.0, 0.0, 1.0, 1.0, 0.0};
        double[] rowWeightsDbl = {0.0, 0.0, 0.0};

        GridBagConstraints topPanelConstraints = new GridBagConstraints();    // constraints for top panel

        topPanelLayout.columnWeights = columnWeightsDbl;
        topPanelLayout.rowWeights = rowWeightsDbl;
        topPanelLayout.rowHeights = rowHeightsInt;
        topPanelLayout.columnWidths = columnWidthsInt;

        // *** option id ***
        GridBagConstraints optionSubPanelConstraints = new GridBagConstraints();
        optionSubPanelConstraints.gridx = 0;
        optionSubPanelConstraints.gridy = 0;
        optionSubPanelConstraints.fill = GridBagConstraints.NONE;
        optionSubPanelConstraints.anchor = GridBagConstraints.NORTHWEST;
        JLabel optionIdLabel = new JLabel("Option ID:");
        optionIdLabel.setFont(new Font("Times New Roman", Font.BOLD, 14));
        topPanel.add(optionIdLabel, optionSubPanelConstraints);

        optionSubPanelConstraints = new GridBagConstraints();
        optionSubPanelConstraints.gridx = 1;
        optionSubPanelConstraints.gridy = 0;
        optionSubPanelConstraints.fill = GridBagConstraints.HORIZONTAL;
        optionSubPanelConstraints.anchor = GridBagConstraints.NORTHWEST;
        // The id is shown read-only; only the description can be edited from this strip.
        JTextField optId = new JTextField(option.getId());
        optId.setEditable(false);
        optId.setMinimumSize(new Dimension(250, 20));
        topPanel.add(optId, optionSubPanelConstraints);

        // *** option description ***
        optionSubPanelConstraints = new GridBagConstraints();
        optionSubPanelConstraints.gridx = 0;
        optionSubPanelConstraints.gridy = 1;
        optionSubPanelConstraints.fill = GridBagConstraints.NONE;
        optionSubPanelConstraints.anchor = GridBagConstraints.NORTHWEST;
        JLabel optionDescLabel = new JLabel("Description:");
        optionDescLabel.setFont(new Font("Times New Roman", Font.BOLD, 14));
        topPanel.add(optionDescLabel, optionSubPanelConstraints);

        optionSubPanelConstraints = new GridBagConstraints();
        optionSubPanelConstraints.gridx = 1;
        optionSubPanelConstraints.gridy = 1;
        optionSubPanelConstraints.fill = GridBagConstraints.HORIZONTAL;
        optionSubPanelConstraints.anchor = GridBagConstraints.NORTHWEST;

        // Final so the anonymous focus listener below can read the field's text.
        final JTextField optDesc = new JTextField();

        // Writes the description back to the option only when focus leaves and the text differs
        // from what it was when focus arrived, so tabbing through the field without typing makes
        // no edit.
        optDesc.addFocusListener(new FocusListener()
        {
            // Snapshot of the text taken at focus gain; the comparison in focusLost is against
            // this value, not against the option's stored description.
            private String currentText = "";

            public void focusGained(FocusEvent fe)
            {
                currentText = optDesc.getText();
            }

            public void focusLost(FocusEvent fe)
            {
                if (optDesc != null && !currentText.equals(optDesc.getText()))
                {
                    option.setDescriptionFromEditor(optDesc.getText());
                }
            }
        });
        optDesc.setMinimumSize(new Dimension(250, 20));
        // Setting the text programmatically raises no focus events, so loading the current
        // description here is not written back to the option.
        optDesc.setText(option.getDescription());
        topPanel.add(optDesc, optionSubPanelConstraints);

        // *** option view switching combo box ***
        optionSubPanelConstraints = new GridBagConstraints();
        optionSubPanelConstraints.gridx = 0;
        optionSubPanelConstraints.gridy = 2;
        optionSubPanelConstraints.fill = GridBagConstraints.NONE;
        optionSubPanelConstraints.anchor = GridBagConstraints.NORTHWEST;
        JLabel viewLabel = new JLabel("View:");
        viewLabel.setFont(new Font("Times New Roman", Font.BOLD, 14));
        topPanel.add(viewLabel, optionSubPanelConstraints);

        optionSubPanelConstraints = new GridBagConstraints();
        optionSubPanelConstraints.gridx = 1;
        optionSubPanelConstraints.gridy = 2;
        optionSubPanelConstraints.fill = GridBagConstraints.HORIZONTAL;
        optionSubPanelConstraints.anchor = GridBagConstraints.NORTHWEST;
        // The combo box switches the card shown in the bottom area; it is built here, before the
        // bottom area exists, but its listener runs only on user selection, after initialize has
        // finished.
        topPanel.add(createSubPanelComboBox(), optionSubPanelConstraints);

        // *** extend panel ***
        JPanel extPanel = createExtendPanel();
        optionSubPanelConstraints = new GridBagConstraints();
        optionSubPanelConstraints.gridx = 2;
        optionSubPanelConstraints.gridy = 0;
        optionSubPanelConstraints.gridheight = 3;
        optionSubPanelConstraints.anchor = GridBagConstraints.NORTH;
        topPanel.add(extPanel, optionSubPanelConstraints);

        // *** child panel ***
        JPanel childPanel = createChildOptionsPanel();
        optionSubPanelConstraints = new GridBagConstraints();
        optionSubPanelConstraints.gridx = 3;
        optionSubPanelConstraints.gridy = 0;
        optionSubPanelConstraints.gridheight = 3;
        optionSubPanelConstraints.anchor = GridBagConstraints.NORTH;
        topPanel.add(childPanel, optionSubPanelConstraints);

        // *** picture ***
        JLabel pictureLabel = getPictureLabel(option);

        if (pictureLabel != null)
        {

            optionSubPanelConstraints = new GridBagConstraints();
            optionSubPanelConstraints.gridx = 4;
            optionSubPanelConstraints.gridy = 0;
            optionSubPanelConstraints.gridheight = 3;
            optionSubPanelConstraints.anchor = GridBagConstraints.CENTER;
            topPanel.add(pictureLabel, optionSubPanelConstraints);

        }

        // *** return ***
        return topPanel;

    }

    private JPanel createChildOptionsPanel()
    {

        // Pairs an Extended By label with a scrolling list of the options whose direct parent is
        // this option.
        JPanel childPanel = new JPanel();

        childPanel.setBackground(Color.decode("#C3D4E8"));

        GridBagLayout childPanelLayout = new GridBagLayout();

        childPanel.setLayout(childPanelLayout);

        // *** declarations ***
        int[] columnWidthsInt = {50, 350};
        int[] rowHeightsInt = {95};
        double[] columnWeightsDbl = {0.0, 1.0};
        double[] rowWeightsDbl = {1.0};
        GridBagConstraints childPanelConstraints;

        // *** set layout constraint arrays ***
        childPanelLayout.columnWeights = columnWeightsDbl;
        childPanelLayout.rowWeights = rowWeightsDbl;
        childPanelLayout.rowHeights = rowHeightsInt;
        childPanelLayout.columnWidths = columnWidthsInt;

        // *** label ***
        childPanelConstraints = new GridBagConstraints();
        childPanelConstraints.gridx = 0;
        childPanelConstraints.gridy = 0;
        childPanelConstraints.anchor = GridBagConstraints.NORTH;
        childPanelConstraints.fill = GridBagConstraints.NONE;
        JLabel label = new JLabel("Extended By:");
        label.setFont(new Font("Times New Roman", Font.BOLD, 14));
        childPanel.add(label, childPanelConstraints);

        // *** scroll pane ***
        JScrollPane scrollPane = new JScrollPane(getChildOptionsPanel());
        childPanelConstraints = new GridBagConstraints();
        childPanelConstraints.gridx = 1;
        childPanelConstraints.gridy = 0;
        childPanelConstraints.anchor = GridBagConstraints.NORTH;
        childPanelConstraints.fill = GridBagConstraints.BOTH;
        childPanel.add(scrollPane, childPanelConstraints);

        return childPanel;


    }

    /**
     * Lists the option's direct children, one link label per row, by scanning every option in the
     * solution's world options.
     */
    private JPanel getChildOptionsPanel()
    {

        JPanel childPanel = new JPanel();
        GridBagLayout layout = new GridBagLayout();

        childPanel.setLayout(layout);

        int[] columnWidths = {350};

        layout.columnWidths = columnWidths;

        GridBagConstraints constraints = new GridBagConstraints();

        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.fill = GridBagConstraints.NONE;

        int y = 0;
        boolean hasChildren = false;

        // The loop variable shadows the option field, so this.option is used below to mean the
        // option being viewed.
        for (OptionObject option : Solution.getWorldOptions().values())
        {

            OptionObject superOption = option.getSuperOption();

            // Only the immediate parent is compared, so grandchildren are not listed; rows follow
            // the iteration order of the world options collection.
            if (superOption != null && superOption.equals(this.option))
            {

                constraints.gridy = y;

                childPanel.add(new OptionLinkLabel(option.getId()), constraints);
                hasChildren = true;
                y++;

            }

        }

        // With no children found a single None label is placed in row 0 in their place.
        if (hasChildren == false)
        {

            childPanel.add(new OptionLinkLabel("None"), constraints);

        }

        return childPanel;

    }

    /**
     * create extended from panel starting at upper left corner of the sub panel
     */
    private JPanel createExtendPanel()
    {

        // Pairs an Extends label with the scrolling ancestor chain, and adds the change-parent
        // button panel below it.
        JPanel extPanel = new JPanel();

        extPanel.setBackground(Color.decode("#C3D4E8"));

        GridBagLayout extPanelLayout = new GridBagLayout();

        extPanel.setLayout(extPanelLayout);

        // *** declarations ***
        int[] columnWidthsInt = {50, 350};
        int[] rowHeightsInt = {95, 5};
        double[] columnWeightsDbl = {0.0, 1.0};
        double[] rowWeightsDbl = {1.0, 0.0};

        GridBagConstraints extPanelConstraints;

        extPanelLayout.columnWeights = columnWeightsDbl;
        extPanelLayout.rowWeights = rowWeightsDbl;
        extPanelLayout.rowHeights = rowHeightsInt;
        extPanelLayout.columnWidths = columnWidthsInt;

        // *** label ***
        extPanelConstraints = new GridBagConstraints();
        extPanelConstraints.gridx = 0;
        extPanelConstraints.gridy = 0;
        extPanelConstraints.anchor = GridBagConstraints.NORTH;
        extPanelConstraints.fill = GridBagConstraints.NONE;
        JLabel label = new JLabel("Extends:");
        label.setFont(new Font("Times New Roman", Font.BOLD, 14));
        extPanel.add(label, extPanelConstraints);

        // *** scroll pane ***
        JScrollPane scrollPane = new JScrollPane(getSuperOptionsScrollPanel());
        extPanelConstraints = new GridBagConstraints();
        extPanelConstraints.gridx = 1;
        extPanelConstraints.gridy = 0;
        extPanelConstraints.anchor = GridBagConstraints.NORTH;
        extPanelConstraints.fill = GridBagConstraints.BOTH;
        extPanel.add(scrollPane, extPanelConstraints);

        // *** button panel ***
        extPanelConstraints = new GridBagConstraints();
        extPanelConstraints.gridx = 1;
        // Row 3 lies past the two row heights declared above; the grid bag layout adds the needed
        // rows, with row 2 left empty.
        extPanelConstraints.gridy = 3;
        extPanelConstraints.anchor = GridBagConstraints.CENTER;
        extPanelConstraints.fill = GridBagConstraints.BOTH;
        extPanel.add(getSuperOptionButtonPanel(), extPanelConstraints);

        return extPanel;

    }

    /**
     * Holds the Change Parent Option button and a link label naming the current direct parent.
     */
    private JPanel getSuperOptionButtonPanel()
    {

        JPanel buttonPanel = new JPanel();

        buttonPanel.setBackground(Color.decode("#C3D4E8"));

        GridBagLayout superOptionButtonPanelLayout = new GridBagLayout();

        buttonPanel.setLayout(superOptionButtonPanelLayout);

        // *** declarations ***
        int[] columnWidthsInt = {150, 200};
        int[] rowHeightsInt = {20};
        double[] columnWeightsDbl = {0.0, 1.0};
        double[] rowWeightsDbl = {1.0};
        GridBagConstraints superOptionsButtonPanelConstraints;

        // *** set layout constraint arrays ***
        superOptionButtonPanelLayout.columnWeights = columnWeightsDbl;
        superOptionButtonPanelLayout.rowWeights = rowWeightsDbl;
        superOptionButtonPanelLayout.rowHeights = rowHeightsInt;
        superOptionButtonPanelLayout.columnWidths = columnWidthsInt;

        // *** button ***
        superOptionsButtonPanelConstraints = new GridBagConstraints();
        superOptionsButtonPanelConstraints.gridx = 0;
        superOptionsButtonPanelConstraints.gridy = 0;
        superOptionsButtonPanelConstraints.anchor = GridBagConstraints.WEST;
        superOptionsButtonPanelConstraints.fill = GridBagConstraints.NONE;
        JButton button = new JButton("Change Parent Option...");

        // A mouse listener is used, so the search view opens on a mouse click on the button;
        // keyboard activation of the button does not trigger it.
        button.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseClicked(MouseEvent me)
            {
                // Opens the option search with the wildcard filter over the main frame; picking an
                // option hands it to newParentSelected, which validates it before anything
                // changes.
                SearchView.showView(new OptionSearchView()
                {
                    @Override
                    public void optionPicked(OptionObject option)
                    {
                        newParentSelected(option);
                    }
                }, "Select Default Option", "*", DataEditorMainFrame.getInstance());
            }
        });
        buttonPanel.add(button, superOptionsButtonPanelConstraints);

        // *** link label ***
        superOptionsButtonPanelConstraints = new GridBagConstraints();
        superOptionsButtonPanelConstraints.gridx = 1;
        superOptionsButtonPanelConstraints.gridy = 0;
        superOptionsButtonPanelConstraints.anchor = GridBagConstraints.WEST;
        superOptionsButtonPanelConstraints.fill = GridBagConstraints.NONE;

        OptionObject superOption = option.getSuperOption();

        // Shows the direct parent's id, or None when the option has no parent.
        buttonPanel.add(new OptionLinkLabel((superOption != null) ? superOption.getId() : "None"), superOptionsButtonPanelConstraints);

        return buttonPanel;

    }

    /**
     * Builds the ancestor chain: the option's own id in row 0, then each ancestor on its own row,
     * indented 10 pixels more per level. For C extending B extending A the rows read C with no
     * indent, B at 10 and A at 20 pixels.
     */
    private JPanel getSuperOptionsScrollPanel()
    {

        // declaration
        JPanel panel = new JPanel();
        GridBagLayout layout = new GridBagLayout();

        panel.setLayout(layout);

        // column widths required
        int columnWidths[] = {350};

        layout.columnWidths = columnWidths;

        GridBagConstraints constraints = new GridBagConstraints();

        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.fill = GridBagConstraints.NONE;
        constraints.gridx = 0;

        OptionObject superOption = option.getSuperOption();

        if (superOption != null)
        {

            constraints.gridy = 0;
            // The chain starts with this option itself, unindented, so the ancestors below read as
            // its lineage.
            panel.add(new OptionLinkLabel(option.getId()), constraints);

            int border = 10;

            constraints.gridy = 1;

            int y = 1;

            while (superOption != null)
            {

                OptionLinkLabel linkLabel = new OptionLinkLabel(superOption.getId());

                // The indent is an empty left border, growing by 10 pixels per level of the walk.
                linkLabel.setBorder(BorderFactory.createEmptyBorder(0, border, 0, 0));
                panel.add(linkLabel, constraints);
                superOption = superOption.getSuperOption();
                border += 10;
                y++;
                // y and gridy move together so each ancestor lands on the next row.
                constraints.gridy = y;

            }

        }
        else
        {

            // With no parent, only a None label is shown and the option's own id is omitted.
            panel.add(new OptionLinkLabel("None"), constraints);

        }

        return panel;

    }

    /**
     * Builds the selector for the five bottom views; each entry is a VIEW display name, and the
     * listener maps it back to the matching card by panel name.
     */
    protected JComboBox createSubPanelComboBox()
    {
        viewSwitchComboBox = new JComboBox();

        // Items are added in the order the bottom cards are added, starting with the regular view,
        // which matches the card shown first.
        viewSwitchComboBox.addItem(VIEW.OPTION_REGULAR.getName());
        viewSwitchComboBox.addItem(VIEW.OPTION_NAMEDPOINTS.getName());
        viewSwitchComboBox.addItem(VIEW.OPTION_TRIGGERS.getName());
        viewSwitchComboBox.addItem(VIEW.OPTION_TRIGGERS2.getName());
        viewSwitchComboBox.addItem(VIEW.OPTION_FINISH.getName());

        viewSwitchComboBox.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // The chain compares the selected text with each VIEW's display name; a name that
                // matches none of them leaves the shown card and CURRENT_VIEW unchanged.
                String viewBeingSwitchedTo = (String) viewSwitchComboBox.getSelectedItem();

                if (viewBeingSwitchedTo.equals(VIEW.OPTION_REGULAR.getName()))
                {
                    bottomMasterLayout.show(bottomMasterPanel, VIEW.OPTION_REGULAR.getPanelName());
                    CURRENT_VIEW = VIEW.OPTION_REGULAR;
                }
                else if (viewBeingSwitchedTo.equals(VIEW.OPTION_NAMEDPOINTS.getName()))
                {
                    bottomMasterLayout.show(bottomMasterPanel, VIEW.OPTION_NAMEDPOINTS.getPanelName());
                    CURRENT_VIEW = VIEW.OPTION_NAMEDPOINTS;
                }
                else if (viewBeingSwitchedTo.equals(VIEW.OPTION_TRIGGERS.getName()))
                {
                    bottomMasterLayout.show(bottomMasterPanel, VIEW.OPTION_TRIGGERS.getPanelName());
                    CURRENT_VIEW = VIEW.OPTION_TRIGGERS;
                }
                else if (viewBeingSwitchedTo.equals(VIEW.OPTION_TRIGGERS2.getName()))
                {
                    bottomMasterLayout.show(bottomMasterPanel, VIEW.OPTION_TRIGGERS2.getPanelName());
                    CURRENT_VIEW = VIEW.OPTION_TRIGGERS2;
                }
                else if (viewBeingSwitchedTo.equals(VIEW.OPTION_FINISH.getName()))
                {
                    bottomMasterLayout.show(bottomMasterPanel, VIEW.OPTION_FINISH.getPanelName());
                    CURRENT_VIEW = VIEW.OPTION_FINISH;
                }
            }
        });
        return viewSwitchComboBox;
    }

    @Deprecated
    protected Component createSnapPointsButton()
    {

        viewSwitchButton = new JButton(VIEW.OPTION_NAMEDPOINTS.getName());
        viewSwitchButton.addActionListener(new ActionListener()
        {

            @Override
            public void actionPerformed(ActionEvent ae)
            {
            }
        });

        return viewSwitchButton;

    }

    /**
     * create large panel with all different bottom views has the capability to switch between them using a card layout at
     * the bottom of the option view panel
     */
    private Component createBottomPanel()
    {

        // Each card is registered under its VIEW panel name; the card layout shows the first card
        // added, the regular view, until the selector or displayAction switches it.
        bottomMasterLayout = new CardLayout();
        bottomMasterPanel = new JPanel(bottomMasterLayout);

        // When the main frame asks to hide attributes, the regular card is the placeholder with a
        // Show Attributes button; otherwise the full attribute layout is built straight away.
        if (DataEditorMainFrame.getInstance().shouldHideAttr())
        {
            bottomMasterPanel.add(createBottomPanelRegularView(), VIEW.OPTION_REGULAR.getPanelName());
        }
        else
        {
            bottomMasterPanel.add(createBottomPanelRegularView2(), VIEW.OPTION_REGULAR.getPanelName());
        }
        bottomMasterPanel.add(createBottomPanelNamedPointsView(), VIEW.OPTION_NAMEDPOINTS.getPanelName());
        bottomMasterPanel.add(createBottomPanelTriggersView(), VIEW.OPTION_TRIGGERS.getPanelName());
        bottomMasterPanel.add(createBottomPanelTriggers2View(), VIEW.OPTION_TRIGGERS2.getPanelName());
        bottomMasterPanel.add(createBottomPanelFinshMappingView(), VIEW.OPTION_FINISH.getPanelName());

        return bottomMasterPanel;
    }

    /**
     * Three-by-three grid with 10-pixel spacer row and column: trigger points top left, trigger
     * lines top right and the trigger attribute look-up across the whole bottom row; both halves
     * share extra space equally.
     */
    private JPanel createBottomPanelTriggersView()
    {

        // declarations
        JPanel bottomPanel5 = new JPanel();

        bottomPanel5.setBackground(Color.decode("#C3D4E8"));

        GridBagLayout bottomPanel5Layout = new GridBagLayout();

        bottomPanel5.setLayout(bottomPanel5Layout);

        GridBagConstraints bottomPanel5Constraints = new GridBagConstraints();    // constraints for arranging panel

        int[] columnWidthsInt = {100, 10, 100};
        int[] rowHeightsInt = {180, 10, 180};
        double[] columnWeightsDbl = {0.5, 0.0, 0.5};
        double[] rowWeightsDbl = {0.5, 0.0, 0.5};

        bottomPanel5Layout.columnWeights = columnWeightsDbl;
        bottomPanel5Layout.rowWeights = rowWeightsDbl;
        bottomPanel5Layout.rowHeights = rowHeightsInt;
        bottomPanel5Layout.columnWidths = columnWidthsInt;

        //TRIGGER POINTS
        bottomPanel5Constraints.gridheight = 1;
        bottomPanel5Constraints.gridwidth = 1;
        bottomPanel5Constraints.gridx = 0;
        bottomPanel5Constraints.gridy = 0;
        bottomPanel5Constraints.fill = GridBagConstraints.BOTH;
        bottomPanel5Constraints.anchor = GridBagConstraints.CENTER;

        // Each table gets its own freshly built model for this option, so rebuilding the view
        // discards the old models.
        Component triggerPoints = TriggerViewPanel.createTriggerPointPanel(new GenericTable(new TriggerPointsTableModel(option)));

        bottomPanel5.add(triggerPoints, bottomPanel5Constraints);

        //TRIGGER LINES
        bottomPanel5Constraints.gridheight = 1;
        bottomPanel5Constraints.gridwidth = 1;
        bottomPanel5Constraints.gridx = 2;
        bottomPanel5Constraints.gridy = 0;
        bottomPanel5Constraints.fill = GridBagConstraints.BOTH;
        bottomPanel5Constraints.anchor = GridBagConstraints.CENTER;

        Component triggerLines = TriggerViewPanel.createTriggerLinePanel(new GenericTable(new TriggerLinesTableModel(option)));

        bottomPanel5.add(triggerLines, bottomPanel5Constraints);

        //TRIGGER ATTRIBUTEs
        bottomPanel5Constraints.gridheight = 1;
        // gridwidth 3 stretches the look-up table across both table columns and the spacer between
        // them.
        bottomPanel5Constraints.gridwidth = 3;
        bottomPanel5Constraints.gridx = 0;
        bottomPanel5Constraints.gridy = 2;
        bottomPanel5Constraints.fill = GridBagConstraints.BOTH;
        bottomPanel5Constraints.anchor = GridBagConstraints.CENTER;

        Component triggerLookUp = TriggerViewPanel.createTriggerAttributeLookupPanel(new GenericTable(new TriggerAttributeLookupTableModel(option)));
        bottomPanel5.add(triggerLookUp, bottomPanel5Constraints);

        return bottomPanel5;

    }

    /**
     * Places the finish mapping table, built on a fresh FinishMappingTableModel, in the top-left
     * cell of a three-by-three grid.
     */
    private JPanel createBottomPanelFinshMappingView()
    {

        // declarations
        JPanel bottomPanelTriggerMapping = new JPanel();

        bottomPanelTriggerMapping.setBackground(Color.decode("#C3D4E8"));

        GridBagLayout bottomPanelTriggerMappingLayout = new GridBagLayout();

        bottomPanelTriggerMapping.setLayout(bottomPanelTriggerMappingLayout);

        GridBagConstraints bottomPanelTriggerMappingConstraints = new GridBagConstraints();    // constraints for arranging panel

        int[] columnWidthsInt = {100, 10, 100};
        int[] rowHeightsInt = {180, 10, 180};
        double[] columnWeightsDbl = {0.5, 0.0, 0.5};
        double[] rowWeightsDbl = {0.5, 0.0, 0.5};

        bottomPanelTriggerMappingLayout.columnWeights = columnWeightsDbl;
        bottomPanelTriggerMappingLayout.rowWeights = rowWeightsDbl;
        bottomPanelTriggerMappingLayout.rowHeights = rowHeightsInt;
        bottomPanelTriggerMappingLayout.columnWidths = columnWidthsInt;

        //FINISH MAPPING
        bottomPanelTriggerMappingConstraints.gridheight = 1;
        bottomPanelTriggerMappingConstraints.gridwidth = 1;
        bottomPanelTriggerMappingConstraints.gridx = 0;
        bottomPanelTriggerMappingConstraints.gridy = 0;
        bottomPanelTriggerMappingConstraints.fill = GridBagConstraints.BOTH;
        bottomPanelTriggerMappingConstraints.anchor = GridBagConstraints.CENTER;

        // The finish mapping table's panel comes from FinishViewPanel; only this table is added to
        // the returned panel.
        Component triggerMapping = FinishViewPanel.createFinishMappingPanel(new GenericTable(new FinishMappingTableModel(option)));

        bottomPanelTriggerMapping.add(triggerMapping, bottomPanelTriggerMappingConstraints);

        // *** panel for required types + label ***
        JPanel reqPanel = new JPanel();

        reqPanel.setLayout(bottomPanelTriggerMappingLayout);

        GridBagConstraints reqPanelConstraints;

        reqPanelConstraints = new GridBagConstraints();
        reqPanelConstraints.gridx = 1;
        reqPanelConstraints.gridy = 0;
        reqPanelConstraints.fill = GridBagConstraints.NONE;
        reqPanelConstraints.anchor = GridBagConstraints.CENTER;
        JLabel requiredLabel = new JLabel("Child Types:");
        requiredLabel.setFont(new Font("Times New Roman", Font.BOLD, 14));
        reqPanel.add(requiredLabel, reqPanelConstraints);

        reqPanelConstraints = new GridBagConstraints();
        reqPanelConstraints.gridx = 1;
        reqPanelConstraints.gridy = 1;
        reqPanelConstraints.fill = GridBagConstraints.BOTH;
        reqPanel.add(createReqTypesPanel(), reqPanelConstraints);

        return bottomPanelTriggerMapping;

    }

    /**
     * Walks the class and its superclasses recursively, returning true when any of them has the
     * TransformableTriggerUser name given below and false when the walk runs past the top of the
     * hierarchy, where getSuperclass returns null.
     */
    public boolean isTrigUser(Class c)
    {
        // Find out if one of the super classes is of type transformable trigger user
        if (c != null)
        {
            // matches treats the name as a regular expression, where each dot matches any single
            // character, and requires the whole name to match.
            if (c.getName().matches("net.dalmedex.icecore.basemodule.baseclasses.TransformableTriggerUser"))
            {
                return true;
            }
            else
            {
                // Example: for X extending Y extending the named class, X and Y fail the test and
                // the recursion reaches the named class, giving true.
                return isTrigUser(c.getSuperclass());
            }
        }
        return false;
    }

    /**
     * create bottom panel containing relevant components a different method builds and customizes each panel depending on
     * the card layout
     */
    private JPanel createBottomPanelTriggers2View()
    {

        // declarations
        JPanel bottomPanel = new JPanel();

        bottomPanel.setBackground(Color.decode("#C3D4E8"));

        GridBagLayout bottomPanelLayout = new GridBagLayout();

        bottomPanel.setLayout(bottomPanelLayout);

        GridBagConstraints bottomPanelConstraints = new GridBagConstraints();    // constraints for arranging panel

        int[] columnWidthsInt = {200};
        int[] rowHeightsInt = {180, 10, 180};
        double[] columnWeightsDbl = {1.0};
        double[] rowWeightsDbl = {0.5, 0.0, 0.5};

        bottomPanelLayout.columnWeights = columnWeightsDbl;
        bottomPanelLayout.rowWeights = rowWeightsDbl;
        bottomPanelLayout.rowHeights = rowHeightsInt;
        bottomPanelLayout.columnWidths = columnWidthsInt;

        // Collects the ids of the option's possible types that are not trigger users; the list is
        // handed to the trigger spaces panel.
        Vector typeVector = new Vector();
        if (option != null)
        {
            Vector dTypes = option.getAllPossibleTypesForOption();
            if (dTypes != null && dTypes.size() > 0)
            {
                for (Iterator iter = dTypes.iterator(); iter.hasNext();)
                {
                    TypeObject type = (TypeObject) iter.next();
                    Class trigUserClass = type.getEntityClass();

                    // Find out if one of the super classes is of type transformable trigger user
                    if (trigUserClass != null && isTrigUser(trigUserClass) == false)
                    {
                        typeVector.add(type.getId());
                    }

                }
            }
        }

        //TRIGGER SPACES
        bottomPanelConstraints.gridheight = 1;
        bottomPanelConstraints.gridwidth = 1;
        bottomPanelConstraints.gridx = 0;
        bottomPanelConstraints.gridy = 0;
        bottomPanelConstraints.fill = GridBagConstraints.BOTH;
        bottomPanelConstraints.anchor = GridBagConstraints.CENTER;

        // The spaces table sits in the top row and the indicators table in the bottom row, the two
        // rows sharing extra height equally.
        Component triggerPoints = TriggerViewPanel2.createTriggerSpacesPanel(new GenericTable(new TriggerSpacesTableModel(option)), typeVector);

        bottomPanel.add(triggerPoints, bottomPanelConstraints);

        //TRIGGER INDICATORS
        bottomPanelConstraints.gridheight = 1;
        bottomPanelConstraints.gridwidth = 1;
        bottomPanelConstraints.gridx = 0;
        bottomPanelConstraints.gridy = 2;
        bottomPanelConstraints.fill = GridBagConstraints.BOTH;
        bottomPanelConstraints.anchor = GridBagConstraints.CENTER;

        // Indicators use the dedicated TriggerIndicatorViewTable rather than GenericTable.
        TriggerIndicatorViewTable triggerIndicatorViewTable = new TriggerIndicatorViewTable(new TriggerIndicatorsTableModel(option));
        Component triggerLines = TriggerViewPanel2.createTriggerIndicatorsPanel(triggerIndicatorViewTable);

        bottomPanel.add(triggerLines, bottomPanelConstraints);

        return bottomPanel;

    }

    /**
     * create bottom panel containing relevant components a different method builds and customizes each panel depending on
     * the card layout
     */
    private JPanel createBottomPanelNamedPointsView()
    {

        // declarations
        JPanel bottomPanel = new JPanel();

        bottomPanel.setBackground(Color.decode("#C3D4E8"));

        GridBagLayout bottomPanelLayout = new GridBagLayout();

        bottomPanel.setLayout(bottomPanelLayout);

        GridBagConstraints bottomPanelConstraints = new GridBagConstraints();    // constraints for arranging panel

        // One row with the snap-point table in column 0 and the SVG in column 2; weights of 0.1
        // and 0.9 give the SVG most of any extra width.
        int[] columnWidthsInt = {100, 10, 100};
        int[] rowHeightsInt = {370};
        double[] columnWeightsDbl = {0.1, 0.0, 0.9};
        double[] rowWeightsDbl = {1.0};

        bottomPanelLayout.columnWeights = columnWeightsDbl;
        bottomPanelLayout.rowWeights = rowWeightsDbl;
        bottomPanelLayout.rowHeights = rowHeightsInt;
        bottomPanelLayout.columnWidths = columnWidthsInt;

        // *** table with all named points ***
        bottomPanelConstraints.gridheight = 1;
        bottomPanelConstraints.gridwidth = 1;
        bottomPanelConstraints.gridx = 0;
        bottomPanelConstraints.gridy = 0;
        bottomPanelConstraints.fill = GridBagConstraints.NONE;
        bottomPanelConstraints.anchor = GridBagConstraints.CENTER;

        // The snap-point panel is placed with fill NONE, so it keeps its preferred size and
        // scrolls when that exceeds the cell.
        JScrollPane scrollPane = new JScrollPane(SnapPointViewPanel.createSnapPointPanel(new GenericTable(new SnapPointsTable(option)), option));

        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        bottomPanel.add(scrollPane, bottomPanelConstraints);

        // *** SVG viewing panel ***
        bottomPanelConstraints.gridx = 2;
        bottomPanelConstraints.gridy = 0;
        bottomPanelConstraints.fill = GridBagConstraints.BOTH;
        bottomPanelConstraints.anchor = GridBagConstraints.CENTER;

        // The SVG is loaded only from whichever file getSVGFile picks; the panel is added even
        // when nothing is loaded into it.
        File file = getSVGFile();

        if (file != null)
        {

            // The absolute path is turned into a file URL by prefixing the file scheme with three
            // slashes.
            GVTObject gvt = new GVTObject("file:///" + file.getAbsolutePath());
            Vector svgs = new Vector();

            svgs.add(gvt);

            svgPanel.setSVGs(svgs);
            svgPanel.repaint();

        }

        bottomPanel.add(svgPanel, bottomPanelConstraints);

        return bottomPanel;

    }

    /**
     * create bottom panel containing relevant components a different method builds and customizes each panel depending on
     * the card layout
     */
    private JPanel createBottomPanelRegularView2()
    {

        // *** declarations, constraints and arrays for arranging bottom panel ***
        if (bottomPanel == null)
        {

            bottomPanel = new JPanel();

        }
        else
        {

            // On a rebuild the existing panel is emptied and refilled, keeping the same instance
            // that is registered as the regular card.
            bottomPanel.removeAll();
        }

        bottomPanel.setBackground(Color.decode("#C3D4E8"));

        GridBagLayout bottomPanelLayout = new GridBagLayout();

        bottomPanel.setLayout(bottomPanelLayout);

        GridBagConstraints bottomPanelConstraints;    // constraints for arranging panel

        // Two columns with a 20-pixel gap: row 0 holds labels, row 1 the parent-type and
        // child-type tables, row 2 labels and row 3 the attribute tabs and look-up tables; rows 1
        // and 3 take extra height in a 1 to 3 ratio.
        int[] columnWidthsInt = {100, 20, 100};    // column widths of bottom panel. int and weights must match
        int[] rowHeightsInt = {20, 100, 20, 200};    // row heights of bottom panel
        double[] columnWeightsDbl = {0.5, 0.0, 0.5};    // weights of columns
        double[] rowWeightsDbl = {0.0, 0.25, 0.0, 0.75};    // weights of rows

        bottomPanelLayout.columnWeights = columnWeightsDbl;
        bottomPanelLayout.rowWeights = rowWeightsDbl;
        bottomPanelLayout.rowHeights = rowHeightsInt;
        bottomPanelLayout.columnWidths = columnWidthsInt;

        // *** label for possible types ***
        bottomPanelConstraints = new GridBagConstraints();
        bottomPanelConstraints.gridx = 0;
        bottomPanelConstraints.gridy = 0;
        bottomPanelConstraints.anchor = GridBagConstraints.CENTER;
        bottomPanelConstraints.fill = GridBagConstraints.NONE;
        JLabel possibleTypeLabel = new JLabel("Parent Types:");
        possibleTypeLabel.setFont(new Font("Times New Roman", Font.BOLD, 14));
        bottomPanel.add(possibleTypeLabel, bottomPanelConstraints);

        // *** table with possible parent types ***
        bottomPanelConstraints = new GridBagConstraints();
        bottomPanelConstraints.gridx = 0;
        bottomPanelConstraints.gridy = 1;
        bottomPanelConstraints.anchor = GridBagConstraints.CENTER;
        bottomPanelConstraints.fill = GridBagConstraints.BOTH;
        bottomPanel.add(createPossibleOptPanel(), bottomPanelConstraints);

        // *** label for required types ***
        bottomPanelConstraints = new GridBagConstraints();
        bottomPanelConstraints.gridx = 2;
        bottomPanelConstraints.gridy = 0;
        bottomPanelConstraints.anchor = GridBagConstraints.CENTER;
        bottomPanelConstraints.fill = GridBagConstraints.NONE;
        JLabel requiredLabel = new JLabel("Child Types:");
        requiredLabel.setFont(new Font("Times New Roman", Font.BOLD, 14));
        bottomPanel.add(requiredLabel, bottomPanelConstraints);

        // *** table with required child types ***
        bottomPanelConstraints = new GridBagConstraints();
        bottomPanelConstraints.gridx = 2;
        bottomPanelConstraints.gridy = 1;
        bottomPanelConstraints.anchor = GridBagConstraints.CENTER;
        bottomPanelConstraints.fill = GridBagConstraints.BOTH;
        bottomPanel.add(createReqTypesPanel(), bottomPanelConstraints);

        // label for option attributes
        bottomPanelConstraints = new GridBagConstraints();
        bottomPanelConstraints.gridx = 0;
        bottomPanelConstraints.gridy = 2;
        bottomPanelConstraints.anchor = GridBagConstraints.CENTER;
        bottomPanelConstraints.fill = GridBagConstraints.NONE;
        JLabel attributesLabel = new JLabel("Attributes:");
        attributesLabel.setFont(new Font("Times New Roman", Font.BOLD, 14));
        bottomPanel.add(attributesLabel, bottomPanelConstraints);

        attrBtn = new JButton(displayAction);

        // *** tabbed pane with tables for each attribute category ***
        bottomPanelConstraints = new GridBagConstraints();
        bottomPanelConstraints.gridx = 0;
        bottomPanelConstraints.gridy = 3;
        bottomPanelConstraints.anchor = GridBagConstraints.CENTER;
        bottomPanelConstraints.fill = GridBagConstraints.BOTH;
        // The attribute tabs go in the lower-left cell and take three quarters of any extra height
        // with the look-up tables beside them.
        bottomPanel.add(createAttrPanel(), bottomPanelConstraints);

        // label for Look up attributeS
        bottomPanelConstraints = new GridBagConstraints();
        bottomPanelConstraints.gridx = 2;
        bottomPanelConstraints.gridy = 2;
        bottomPanelConstraints.anchor = GridBagConstraints.CENTER;
        bottomPanelConstraints.fill = GridBagConstraints.NONE;
        JLabel lookUpAttributesLabel = new JLabel("Look Up References:");
        lookUpAttributesLabel.setFont(new Font("Times New Roman", Font.BOLD, 14));
        bottomPanel.add(lookUpAttributesLabel, bottomPanelConstraints);

        // *** look up and reference tables ***
        bottomPanelConstraints = new GridBagConstraints();
        bottomPanelConstraints.gridx = 2;
        bottomPanelConstraints.gridy = 3;
        bottomPanelConstraints.anchor = GridBagConstraints.CENTER;
        bottomPanelConstraints.fill = GridBagConstraints.BOTH;
        // Builds the look-up and reference tables for the lower-right cell.
        bottomPanel.add(createLookUpAndReferenceAttributeTables(), bottomPanelConstraints);

        return bottomPanel;

    }

    /**
     * Lighter variant of the regular view used when attributes are hidden: the attribute tabs are
     * replaced by a panel holding a Show Attributes button, whose action rebuilds this same panel
     * with the full layout.
     */
    private JPanel createBottomPanelRegularView()
    {

        // *** declarations, constraints and arrays for arranging bottom panel ***
        bottomPanel = new JPanel();

        bottomPanel.setBackground(Color.decode("#C3D4E8"));

        GridBagLayout bottomPanelLayout = new GridBagLayout();

        bottomPanel.setLayout(bottomPanelLayout);

        GridBagConstraints bottomPanelConstraints;    // constraints for arranging panel

        int[] columnWidthsInt = {100, 10, 100};    // column widths of bottom panel. int and weights must match
        // Seven rows in which the odd-numbered rows are 10-pixel spacers, so the label rows sit at
        // 0 and 4 and the content rows at 2 and 6, weighted 1 to 3.
        int[] rowHeightsInt = {20, 10, 100, 10, 20, 10, 200};    // row heights of bottom panel
        double[] columnWeightsDbl = {0.5, 0.0, 0.5};    // weights of columns
        double[] rowWeightsDbl = {0.0, 0.0, 0.25, 0.0, 0.0, 0.0, 0.75};    // weights of rows

        bottomPanelLayout.columnWeights = columnWeightsDbl;
        bottomPanelLayout.rowWeights = rowWeightsDbl;
        bottomPanelLayout.rowHeights = rowHeightsInt;
        bottomPanelLayout.columnWidths = columnWidthsInt;

        // *** label for possible types ***
        bottomPanelConstraints = new GridBagConstraints();
        bottomPanelConstraints.gridheight = 1;
        bottomPanelConstraints.gridwidth = 1;
        bottomPanelConstraints.gridx = 0;    // to align label left of scroll pane
        bottomPanelConstraints.gridy = 0;
        bottomPanelConstraints.fill = GridBagConstraints.NONE;
        bottomPanelConstraints.anchor = GridBagConstraints.CENTER;
        JLabel possibleTypeLabel = new JLabel("Parent Types:");
        possibleTypeLabel.setFont(new Font("Times New Roman", Font.BOLD, 14));
        bottomPanel.add(possibleTypeLabel, bottomPanelConstraints);

        // *** table with possible parent types ***
        bottomPanelConstraints = new GridBagConstraints();
        bottomPanelConstraints.gridheight = 1;
        bottomPanelConstraints.gridwidth = 1;
        bottomPanelConstraints.gridx = 0;    // to align scroll pane left of option attribute table
        bottomPanelConstraints.gridy = 2;
        bottomPanelConstraints.fill = GridBagConstraints.BOTH;
        bottomPanelConstraints.anchor = GridBagConstraints.CENTER;
        bottomPanel.add(createPossibleOptPanel(), bottomPanelConstraints);

        // *** label for required types ***
        bottomPanelConstraints = new GridBagConstraints();
        bottomPanelConstraints.gridheight = 1;
        bottomPanelConstraints.gridwidth = 1;
        bottomPanelConstraints.gridx = 2;    // create label to right of possible label
        bottomPanelConstraints.gridy = 0;
        bottomPanelConstraints.fill = GridBagConstraints.NONE;
        bottomPanelConstraints.anchor = GridBagConstraints.CENTER;
        JLabel requiredLabel = new JLabel("Child Types:");
        requiredLabel.setFont(new Font("Times New Roman", Font.BOLD, 14));
        bottomPanel.add(requiredLabel, bottomPanelConstraints);

        // *** table with required child types ***
        bottomPanelConstraints = new GridBagConstraints();
        bottomPanelConstraints.gridheight = 1;
        bottomPanelConstraints.gridwidth = 1;
        bottomPanelConstraints.gridx = 2;    // want table to appear directly below label at top of page
        bottomPanelConstraints.gridy = 2;
        bottomPanelConstraints.fill = GridBagConstraints.BOTH;
        bottomPanelConstraints.anchor = GridBagConstraints.CENTER;
        bottomPanel.add(createReqTypesPanel(), bottomPanelConstraints);

        // label for option attributes
        bottomPanelConstraints = new GridBagConstraints();
        bottomPanelConstraints.gridheight = 1;
        bottomPanelConstraints.gridwidth = 1;
        bottomPanelConstraints.gridx = 0;
        bottomPanelConstraints.gridy = 4;
        bottomPanelConstraints.anchor = GridBagConstraints.CENTER;
        bottomPanelConstraints.fill = GridBagConstraints.NONE;
        JLabel attributesLabel = new JLabel("Attributes:");
        attributesLabel.setFont(new Font("Times New Roman", Font.BOLD, 14));
        bottomPanel.add(attributesLabel, bottomPanelConstraints);

        bottomPanelConstraints.gridy = 6;
        bottomPanelConstraints.fill = GridBagConstraints.BOTH;

        // Stands where the attribute tabs would be; its button runs displayAction.
        JPanel j1 = new JPanel();

        attrBtn = new JButton(displayAction);
        j1.add(attrBtn);

        bottomPanel.add(j1, bottomPanelConstraints);

        // label for look up attributes
        bottomPanelConstraints = new GridBagConstraints();
        bottomPanelConstraints.gridheight = 1;
        bottomPanelConstraints.gridwidth = 1;
        bottomPanelConstraints.gridx = 2;
        bottomPanelConstraints.gridy = 4;
        bottomPanelConstraints.anchor = GridBagConstraints.CENTER;
        bottomPanelConstraints.fill = GridBagConstraints.NONE;
        JLabel lookUpAttributesLabel = new JLabel("Look Up References:");
        lookUpAttributesLabel.setFont(new Font("Times New Roman", Font.BOLD, 14));
        bottomPanel.add(lookUpAttributesLabel, bottomPanelConstraints);

        // The earlier label constraints are reused and only the cell and fill change, placing the
        // look-up tables in the lower-right content row.
        bottomPanelConstraints.gridx = 2;
        bottomPanelConstraints.gridy = 6;
        bottomPanelConstraints.anchor = GridBagConstraints.CENTER;
        bottomPanelConstraints.fill = GridBagConstraints.BOTH;

        // *** look up and reference tables ***
        bottomPanel.add(createLookUpAndReferenceAttributeTables(), bottomPanelConstraints);

        return bottomPanel;

    }

    /**
     * create a new panel with a scroll bar that displays the required child types for this option
     *
     * @return
     */
    private JPanel createReqTypesPanel()
    {

        // declarations, constraints, and arrays
        JPanel requiredTypePanel = new JPanel();
        GridBagLayout requiredTypePanelLayout = new GridBagLayout();

        requiredTypePanel.setBackground(Color.decode("#C3D4E8"));

        GridBagConstraints requiredTypePanelConstraints = new GridBagConstraints();
        int[] columnWidthsInt = {330};    // required widths of columns
        int[] rowHeightsInt = {200};    // required heights of rows
        double[] columnWeightsDbl = {1.0};    // weights for required widths
        double[] rowWeightsDbl = {1.0};    // weights of rows

        requiredTypePanelLayout.columnWeights = columnWeightsDbl;
        requiredTypePanelLayout.rowWeights = rowWeightsDbl;
        requiredTypePanelLayout.rowHeights = rowHeightsInt;
        requiredTypePanelLayout.columnWidths = columnWidthsInt;

        // One cell with a minimum of 330 by 200 pixels holding the scrolling child-types table
        // built on RequiredTypesModel.
        requiredTypePanel.setLayout(requiredTypePanelLayout);

        // define table
        reqTypeTable = new GenericTable(new RequiredTypesModel(option));

        // *** create scroll pane ***
        JScrollPane scrollPane = new JScrollPane(reqTypeTable);
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        // *** panel to scroll pane ***
        requiredTypePanelConstraints.gridx = 0;
        requiredTypePanelConstraints.gridy = 0;
        requiredTypePanelConstraints.gridheight = 1;
        requiredTypePanelConstraints.gridwidth = 1;
        requiredTypePanelConstraints.fill = GridBagConstraints.BOTH;
        requiredTypePanelConstraints.anchor = GridBagConstraints.CENTER;
        requiredTypePanel.add(scrollPane, requiredTypePanelConstraints);

        return requiredTypePanel;
    }

    /**
     * create a new panel with a scroll bar that displays the possible parent types for this option
     *
     * @return
     */
    private JPanel createPossibleOptPanel()
    {

        // declarations, constraints and arrays
        JPanel possibleOptPanel = new JPanel();

        // One cell with a minimum of 330 by 200 pixels holding the scrolling parent-types table
        // built on PossibleOptionDataModel.
        possibleOptPanel.setBackground(Color.decode("#C3D4E8"));

        GridBagLayout possibleOptPanelLayout = new GridBagLayout();
        GridBagConstraints possibleOptPanelConstraints = new GridBagConstraints();

        int[] columnWidthsInt = {330};
        int[] rowHeightsInt = {200};
        double[] columnWeightsDbl = {1.0};
        double[] rowWeightsDbl = {1.0};

        possibleOptPanelLayout.columnWeights = columnWeightsDbl;
        possibleOptPanelLayout.rowWeights = rowWeightsDbl;
        possibleOptPanelLayout.rowHeights = rowHeightsInt;
        possibleOptPanelLayout.columnWidths = columnWidthsInt;

        possibleOptPanel.setLayout(possibleOptPanelLayout);

        // create table
        possibleOptTable = new GenericTable(new PossibleOptionDataModel(option));

        // create scroll pane
        JScrollPane scrollPane = new JScrollPane(possibleOptTable);

        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        // *** panel to scroll pane ***
        possibleOptPanelConstraints.gridx = 0;
        possibleOptPanelConstraints.gridy = 0;
        possibleOptPanelConstraints.gridheight = 1;
        possibleOptPanelConstraints.gridwidth = 1;
        possibleOptPanelConstraints.fill = GridBagConstraints.BOTH;
        possibleOptPanelConstraints.anchor = GridBagConstraints.CENTER;
        possibleOptPanel.add(scrollPane, possibleOptPanelConstraints);

        return possibleOptPanel;

    }

    /**
     * create JTabbed Panel with an attribute category indicated by each tab
     *
     * @return
     */
    private Component createAttrPanel()
    {

        // declarations and variables
        JTabbedPane tabbedAttrPanel = new JTabbedPane();

        // The attribute table model registry is cleared before the tabs are built, so only models
        // created by this call remain registered.
        tabbedAttrPanel.setBackground(Color.decode("#C3D4E8"));

        // clear list of saved table models
        AttributesTableModel.AttributesTableModelFactory.clear();

        // create tab panel for each category
        if (option != null)
        {

            // One tab for each non-null attribute category the option reports, followed by the
            // general category, code 0, which is added last and selected; with a null option the
            // tabbed pane stays empty.
            for (String proxyCategory : option.getAttributesProxyCategories())
            {

                if (proxyCategory != null)
                {

                    // Tab titles come from globalProxyCategories; a code missing from that table
                    // gives a null title.
                    tabbedAttrPanel.addTab(globalProxyCategories.get(proxyCategory), createAttrPanelTab(proxyCategory));

                }

            }

            // Built last, so the shared attribute fields end up pointing at the general tab's
            // table, model and actions.
            JPanel generalPanel = createAttrPanelTab("0");
            tabbedAttrPanel.addTab(globalProxyCategories.get("0"), generalPanel);
            tabbedAttrPanel.setSelectedComponent(generalPanel);

        }

        return tabbedAttrPanel;

    }

    /**
     * Clears the look-up model registry and builds a single look-up table for the general category
     * only; with a null option an empty panel is returned.
     */
    private Component createLookupAttrPanel()
    {

        JPanel lookUpPanel = new JPanel();

        // clear list of saved table models
        LookupAttributesTableModel.LookUpAttributesTableModelFactory.clear();

        // create panel for the general category
        if (option != null)
        {

            lookUpPanel = createLookUpAttrPanelTab("0");

        }

        return lookUpPanel;

    }

    /**
     * create panel to contain the menu of attributes for relevant attribute category
     *
     * @param proxyCategory
     * @return
     */
    private JPanel createAttrPanelTab(String proxyCategory)
    {

        // declarations and variables
        JPanel attrCatPanel = new JPanel();

        attrCatPanel.setBackground(Color.decode("#C3D4E8"));

        GridBagLayout attrCatPanelLayout = new GridBagLayout();
        GridBagConstraints attrCatPanelConstraints = new GridBagConstraints();
        int[] columnWidthsInt = {330};    // required minimum widths of columns
        int[] rowHeightsInt = {400};    // required minimum heights of rows
        double[] columnWeightsDbl = {1.0};    // weightings of columns - define relative width of columns
        double[] rowWeightsDbl = {1.0};    // weightings of rows - define relative height of rows
        // all widths, heights and weights should be of same size

        attrCatPanelLayout.columnWeights = columnWeightsDbl;
        attrCatPanelLayout.rowWeights = rowWeightsDbl;
        attrCatPanelLayout.rowHeights = rowHeightsInt;
        attrCatPanelLayout.columnWidths = columnWidthsInt;

        attrCatPanel.setLayout(attrCatPanelLayout);  // set layout

        // create table
        attributesTableModel = new AttributesTableModel(option, proxyCategory, true);
        // Every call overwrites attributesTableModel, attrTable and transformAdjActions, so these
        // fields always describe the last tab built.
        attrTable = new GenericTable(attributesTableModel, true);
        // Rows start out sorted on column 0.
        attrTable.sortAllRowsBy(attributesTableModel, 0, true, true);

        // create scroll pane and contain table in it
        JScrollPane scrollPane = new JScrollPane(attrTable);

        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        // *** panel to scroll pane ***
        attrCatPanelConstraints.gridx = 0;
        attrCatPanelConstraints.gridy = 0;
        attrCatPanelConstraints.gridheight = 1;
        attrCatPanelConstraints.gridwidth = 1;
        attrCatPanelConstraints.fill = GridBagConstraints.BOTH;
        attrCatPanelConstraints.anchor = GridBagConstraints.CENTER;
        attrCatPanel.add(scrollPane, attrCatPanelConstraints);

        // The actions work on this tab's panel; their UI update is routed to the main frame's
        // redraw action.
        transformAdjActions = new TransformAdjustmentActions(option, attrCatPanel, true)
        {

            @Override
            public void updateUI()
            {

                DataEditorMainFrame.getInstance().reDrawAction();

            }

        };
        // Starts with the main frame's current transform type; updateTransformActions copies it
        // again when the frame's type changes.
        transformAdjActions.setCURRENT_TRANSFORM_TYPE(DataEditorMainFrame.getInstance().getCURRENT_TRANSFORM_TYPE());

        return attrCatPanel;

    }

    private JPanel createLookUpAttrPanelTab(String proxyCategory)
    {

        JPanel lookUpAttrCatPanel = new JPanel();

        lookUpAttrCatPanel.setBackground(Color.decode("#C3D4E8"));

        // declarations and variables
        GridBagLayout lookUpAttrCatPanelLayout = new GridBagLayout();
        GridBagConstraints lookUpAttrCatPanelConstraints = new GridBagConstraints();
        int[] columnWidthsInt = {330};    // required minimum widths of columns
        int[] rowHeightsInt = {200};    // required minimum heights of rows
        double[] columnWeightsDbl = {1.0};    // weightings of columns - define relative width of columns
        double[] rowWeightsDbl = {1.0};    // weightings of rows - define relative height of rows
        // all widths, heights and weights should be of same size

        lookUpAttrCatPanelLayout.columnWeights = columnWeightsDbl;
        lookUpAttrCatPanelLayout.rowWeights = rowWeightsDbl;
        lookUpAttrCatPanelLayout.rowHeights = rowHeightsInt;
        lookUpAttrCatPanelLayout.columnWidths = columnWidthsInt;

        // One cell with a minimum of 330 by 200 pixels holding the look-up attribute table for the
        // given category.
        lookUpAttrCatPanel.setLayout(lookUpAttrCatPanelLayout);  // set layout

        // create table
        lookUpAttrTable = new GenericTable(new LookupAttributesTableModel(option, proxyCategory));

        // create scroll pane and contain table in it
        JScrollPane scrollPane = new JScrollPane(lookUpAttrTable);

        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        // *** panel to scroll pane ***
        lookUpAttrCatPanelConstraints.gridx = 0;
        lookUpAttrCatPanelConstraints.gridy = 0;
        lookUpAttrCatPanelConstraints.gridheight = 1;
        lookUpAttrCatPanelConstraints.gridwidth = 1;
        lookUpAttrCatPanelConstraints.fill = GridBagConstraints.BOTH;
        lookUpAttrCatPanelConstraints.anchor = GridBagConstraints.CENTER;
        lookUpAttrCatPanel.add(scrollPane, lookUpAttrCatPanelConstraints);

        return lookUpAttrCatPanel;
    }

    //Returns a panel that displays both the look up attribute view and the reference view
    public Component createLookUpAndReferenceAttributeTables()
    {

        // Look up attribute table panel
        Component attrPanel2 = createLookupAttrPanel();

        // Referenced by attributes table panel
        JPanel attrRefTablePanel = createAttrReferencePanel();

        // Main panel consisting of the two attribute panel components
        JLabel optTitledDesc;
        // Four rows in a single column: a label row and a table row, twice over, weighted 0.1 and
        // 0.4 each so the tables take most of the height.
        GridBagLayout lookupAndRefAttrLayout = new GridBagLayout();
        double[] columnWeightsDbl = {1.0};
        double[] rowWeightsDbl = {0.1, 0.4, 0.1, 0.4};

        lookupAndRefAttrLayout.columnWeights = columnWeightsDbl;
        lookupAndRefAttrLayout.rowWeights = rowWeightsDbl;
        JPanel lookupAndRefPanel = new JPanel();

        lookupAndRefPanel.setLayout(lookupAndRefAttrLayout);
        lookupAndRefPanel.setBackground(Color.decode("#C3D4E8"));

        GridBagConstraints c = new GridBagConstraints();

        c.fill = GridBagConstraints.BOTH;
        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.CENTER;

        optTitledDesc = new JLabel("What references me?");
        optTitledDesc.setFont(new Font("Times New Roman", Font.BOLD, 14));
        optTitledDesc.setMinimumSize(new Dimension(50, 35));

        lookupAndRefPanel.add(optTitledDesc, c);
        c.gridy = 2;
        optTitledDesc = new JLabel("What do I reference?");
        optTitledDesc.setFont(new Font("Times New Roman", Font.BOLD, 14));
        optTitledDesc.setMinimumSize(new Dimension(50, 35));

        lookupAndRefPanel.add(optTitledDesc, c);
        c.gridy = 1;
        // Row 1 holds the look-up attribute panel, row 3 the reference table panel.
        lookupAndRefPanel.add(attrPanel2, c);

        c.gridy = 3;
        lookupAndRefPanel.add(attrRefTablePanel, c);

        return lookupAndRefPanel;
    }

    private JPanel createAttrReferencePanel()
    {

        // declarations and variables
        JPanel attrCatPanel = new JPanel();
        GridBagLayout attrCatPanelLayout = new GridBagLayout();

        attrCatPanel.setBackground(Color.decode("#C3D4E8"));


        GridBagConstraints attrCatPanelConstraints = new GridBagConstraints();
        int[] columnWidthsInt = {330};    // required minimum widths of columns
        int[] rowHeightsInt = {200};    // required minimum heights of rows
        double[] columnWeightsDbl = {1.0};    // weightings of columns - define relative width of columns
        double[] rowWeightsDbl = {1.0};    // weightings of rows - define relative height of rows
        // all widths, heights and weights should be of same size

        attrCatPanelLayout.columnWeights = columnWeightsDbl;
        attrCatPanelLayout.rowWeights = rowWeightsDbl;
        attrCatPanelLayout.rowHeights = rowHeightsInt;
        attrCatPanelLayout.columnWidths = columnWidthsInt;

        attrCatPanel.setLayout(attrCatPanelLayout);  // set layout

        // create table
        attrLookUpTable = new GenericTable(new ReferenceTableModel(option));

        // create scroll pane and contain table in it
        JScrollPane scrollPane = new JScrollPane(attrLookUpTable);

        // One cell with a minimum of 330 by 200 pixels holding the table built on
        // ReferenceTableModel.
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        // *** panel to scroll pane ***
        attrCatPanelConstraints.gridx = 0;
        attrCatPanelConstraints.gridy = 0;
        attrCatPanelConstraints.gridheight = 1;
        attrCatPanelConstraints.gridwidth = 1;
        attrCatPanelConstraints.fill = GridBagConstraints.BOTH;
        attrCatPanelConstraints.anchor = GridBagConstraints.CENTER;
        attrCatPanel.add(scrollPane, attrCatPanelConstraints);

        return attrCatPanel;

    }


    /*
     * apply a newly selected super option to this option and rebuild the view
     */
    protected void newParentSelected(OptionObject parentOption)
    {


        // An option with the id null_option chosen in the search stands for no parent, so the
        // option's parent is cleared; the argument itself must not be null, since its id is read
        // first.
        if (parentOption.getId().equals("null_option"))
        {

            parentOption = null;

        }

        // Nothing changes unless the option accepts the candidate, which may be null, as its
        // parent.
        if (option.isValidSuperOption(parentOption))
        {

            option.setSuperOptionFromEditor(parentOption);

            if (parentOption != null)
            {
                // Choosing a real parent overwrites the option's description with the parent's;
                // clearing the parent leaves the description as it is.
                option.setDescriptionFromEditor(parentOption.getDescription());
            }

            // Rebuilds the whole view so the ancestor chain, parent link, description and tables
            // reflect the new parent.
            reinitialize();
        }
        else
        {

            // On rejection only an error dialog appears and the option keeps its current parent.
            IceOptionPane.showMessageDialog((Component) null, "The option selected is not a valid parent for this option", "Invalid Parent", JOptionPane.ERROR_MESSAGE);

        }

    }

    @Override
    public void updateTransformActions()
    {

        // Acts on the actions object of the last attribute tab built, which after createAttrPanel
        // is the general tab.
        transformAdjActions.setCURRENT_TRANSFORM_TYPE(DataEditorMainFrame.getInstance().getCURRENT_TRANSFORM_TYPE());

    }

    @Override
    public void refreshView()
    {
        // Refreshes only the last attribute model built, which after createAttrPanel is the
        // general tab's; other tabs' models are not notified here.
        attributesTableModel.fireTableDataChanged();
    }
}
