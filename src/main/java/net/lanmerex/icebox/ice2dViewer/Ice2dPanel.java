/*
 * Builds and runs the main 2D editing panel: a horizontal split with a product palette on the left
 * and a Render2D view on the right, plus the navigation trees, image tool panels, toolbars and
 * zoom popup around them. The constructor calls initComponents, which creates the view and the
 * three static trees, routes their selection events to this panel and the image panels, builds
 * buttons through initButtons and then installs the navigation pane through
 * getNavigationalPaneContents. The static fields (trees, viewParts, loaded, placer, index) are
 * shared by every instance and by static helpers such as getCurrentTree, findNode and the popup
 * menu builders, so initComponents must have run before those are used. Picking a tool button goes
 * through setStampableSolution into the render view and setDrawMode, which keeps the draw and
 * insert toggles in step on the event thread. Library change events reload the world trees and
 * keep their selection.
 */
package net.lanmerex.icebox.ice2dViewer;

import com.dalmedex.icebox.icecore.environment.EnvironmentUtilities;

import edu.stanford.ejalbert.BrowserLauncher;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.IOException;
import java.util.AbstractMap;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import net.lanmerex.IceApp;
import net.lanmerex.appviews.AppView;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.IceBoxConstants;
import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icebox.canvas2d.Render2D;
import net.lanmerex.icebox.canvas2d.StampAssistant;
import net.lanmerex.icelib.constants.IceBoxConfiguration;
import net.lanmerex.icelib.events.LibraryChangeListener;
import net.lanmerex.icelib.main.Catalog;
import net.lanmerex.icelib.main.DrawMode;
import net.lanmerex.icelib.main.DumbSolution;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.LazySolution;
import net.lanmerex.icelib.main.SampleSolutionFactory;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.SolutionSet;
import net.lanmerex.icelib.main.TableOfContents;
import net.lanmerex.icelib.main.VisibleSolutionInterface;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.icelib.main.commandmodules.OffsetCommand;
import net.lanmerex.icelib.ui.ImageToolButton;
import net.lanmerex.icelib.ui.ImageToolPanel;
import net.lanmerex.icelib.undo.TurnManager;
import net.lanmerex.icelib.undo.UndoManager;
import net.lanmerex.menus.Menus;
import net.lanmerex.utilities.EnumerationIterator;
import net.lanmerex.utilities.IEExpertUtilities;
import net.dalmedex.icebox.palette.Category;
import net.dalmedex.icebox.palette.CoreFrameFactory;
import net.dalmedex.icebox.palette.PaletteTree;
import net.dalmedex.icebox.palette.listeners.stamp.Ice2DStampSelectExecutable;
import net.dalmedex.icebox.palette.ui.Ice2dProductPalette;
import net.dalmedex.icebox.palette.ui.NavigationalTreeCellRenderer;
import net.dalmedex.icebox.palette.utilities.ProductPaletteUtilities;
import net.dalmedex.icebox.ui.search.CatalogSearch;
import net.dalmedex.icebox.ui.search.PNPlacer;
import net.dalmedex.icebox.utilities.ImagePool;
import net.dalmedex.icebox.utilities.Path;
import net.dalmedex.icecore.basemodule.baseclasses.BasicCatalogPart;
import net.dalmedex.icecore.basemodule.util.EntityPlacer;
import net.dalmedex.icecore.plugin.PluginManager;
import net.dalmedex.icecore.plugin.systemInterfaces.IceBoxToolbarAdapter;
import net.dalmedex.icecore.plugin.systemInterfaces.IceCoreFeatureAdapter;

import org.apache.log4j.Logger;

/**
 * Main 2D view panel with its navigation trees, product palette and toolbars.
 */

public class Ice2dPanel extends javax.swing.JPanel implements ActionListener,
        TreeSelectionListener, IceBoxConstants, MouseListener, LibraryChangeListener {
    /**
     * Receives debug output for exceptions caught while the world and catalog tree models are
     * reloaded.
     */
    private static Logger logger = Logger.getLogger(Ice2dPanel.class);
    /**
     * User Specific description of the model
     */
    public Solution solution;
    /**
     * Build version
     */
    protected static String version = "$Revision$";
    /**
     * Product palette installed next to the main view
     */
    private Ice2dProductPalette prodPalette;
    /**
     * Tree used to navigate the tree contents of this view
     */
    public static JTree worldSolutionTree;
    /**
     * Static tree over the catalog contents; getCurrentTree returns it while viewParts is
     * selected, and the catalog popup menus, search and debug placer read their selection from it.
     */
    public static JTree worldCatalogTree;
    /**
     * Starts with a SolutionSet root named World; outside CAD mode its root feeds the smart pane
     * when getNavigationalPaneContents picks SMART_TAB_NUM.
     */
    public static JTree beforeMergeTree;
    /**
     * Wraps worldSolutionTree and is stored at SMART_TAB_NUM in scrollPaneArray.
     */
    public JScrollPane treeScrollPane;
    /**
     * Wraps worldCatalogTree and is stored at MERGED_TAB_NUM in scrollPaneArray.
     */
    public JScrollPane catalogScrollPane;
    /**
     * Tabs used to create different logical groupings of catalogs
     */
    private static JTabbedPane tabPane;
    public JScrollPane toolImageScrollPane;
    /**
     * Image tool panel shown in toolImageScrollPane; it listens to worldSolutionTree selections,
     * and to worldCatalogTree selections when catalogs are loaded, and its source tree is switched
     * by the tab listener and by each navigation pane swap.
     */
    public ImageToolPanel imagePanel;
    /**
     * Second image tool panel built with the same arguments and listeners as imagePanel and
     * repointed at the same tree on each navigation pane swap.
     */
    public ImageToolPanel externalImagePanel;
    /**
     * Popup that holds the zoom toolbar; showZoomPanel opens it just below zoomButton.
     */
    public JPopupMenu zoomPopup;
    public JToolBar fileToolbar;
    public JButton newButton;
    public JButton openButton;
    public JButton saveButton;
    public JButton printButton;
    public JButton exportButton;
    public JButton undoButton;
    public JButton redoButton;
    public JButton resolveButton;
    public JToolBar mainToolbar;
    /**
     * Static so that static code can reach it; grouped with zoom, pan and rotate in
     * getTopLeftToolbar so only one of them is selected.
     */
    public static  JToggleButton selectButton;
    public JToggleButton zoomButton;
    public JToggleButton panButton;
    /**
     * Grouped with select, zoom and pan in getTopLeftToolbar, but placed on the secondary right
     * toolbar.
     */
    public  static JToggleButton rotateButton;


    protected JToggleButton zoomInButton;
    protected JToggleButton zoomOutButton;
    protected JToggleButton zoomSelectButton;
    public JToggleButton zoomAllButton;
    /**
     * Member of zoomButtonGroup that is never added to the zoom toolbar; selecting it clears the
     * four visible zoom buttons, because a ButtonGroup keeps at most one button selected.
     */
    public JToggleButton fakeInvisibleZoomButton;

    JToolBar editToolbar;
    JToolBar propertiesToolbar;
    JButton cutButton;
    JButton copyButton;
    JButton pasteButton;
    JButton copyTagButton;
    JButton pasteTagButton;
    JButton copyAttributesButton;
    JButton pasteAttributesButton;
    JButton offsetButton;
    IceToolbarButton switchSidesButton;
    JButton eraseButton;
    IceToolbarButton propertiesButtonV1;
    IceToolbarButton propertiesButtonV2;
    IceToolbarButton propertiesButtonV3;
    IceToolbarButton finishesButtonV2;
    IceToolbarButton finishesButtonV3;
    IceToolbarButton exportIceCadDwgButton;
    IceToolbarButton removeIceCadDwgButton;
    IceToolbarButton openReviewBoardButton;
    IceToolbarButton openSKP3DWarehouseButton;
    IceToolbarButton areaToolButton;
    JButton measureToolButton;
    IceToolbarButton dimensionToolButton;
    JButton angularDimensionToolButton;
    IceToolbarButton elevationButton;
    JButton multiElevationButton;
    JButton clusterElevationButton;
    JButton relativeElevationButton;
    JButton editElevationButton;
    JButton editElevationNewButton;
    JButton typicalButton;
    public IceToolbarButton planDetailButton;
    JButton addWireButton;
    IceToolbarButton layersButton;
    public IceToolbarButton autoDimButton;
    JButton horizontalSplitButton;
    JButton verticalSplitButton;
    IceToolbarButton instawallButton;
    private IceToolbarButton customizeButton;
    JLabel logoLabel;
    /**
     * Group these buttons together such that only one may be selected at a time.
     */
    ButtonGroup mainToolBarButtonGroup = new ButtonGroup();
    /**
     * Created in initComponents and holds the four visible zoom tools plus
     * fakeInvisibleZoomButton.
     */
    ButtonGroup zoomButtonGroup;
    JButton deleteButton;
    JPanel imageToolMainPanel;
    JPanel imageButtonsPanel; //Contains buttons to toggle between insert and draw
    /**
     * These two fields are replaced in initComponents by the product palette's draw and stamp
     * buttons, so setDrawMode acts on the palette's toggles.
     */
    IceToggleToolbarButton insertButton;
    IceToggleToolbarButton drawButton;

    /**
     * The main 2D view with which the user interacts.
     */
    protected Render2D mainView2D;

    /**
     * The JSplitPane that splits the work area into tree and mainView2D
     */
    protected JSplitPane workSplitPane;
    /**
     * Tool button whose solution was last made stampable; setStampableSolution returns early when
     * the same button arrives again.
     */
    protected ImageToolButton toolButton = null;

    public IceBoxMainPanel mainPanel;

    /**
     * Created by getTopLeftToolbar and null until then; rebuildToolBar dereferences it, so that
     * toolbar must be built first.
     */
    public IceToolBar undoToolBar = null;

    /**
     * Link opened when the logo label is pressed and shown upper-cased as the logo's tooltip.
     */
    private final static String dalmeDexUrl = "www.vendor.example";

    /**
     * The pin and pre-existing buttons are created in initButtons only when SMI is visible or
     * TURN_ON_ONE_ICE is set; otherwise they stay null.
     */
    public JButton addPinButton;
    public JButton removePinButton;
    public JButton PreviouslyExistingTrue;
    private JButton PreviouslyExistingFalse;


    /**
     * The current draw mode as two flags written by setDrawMode; both false means getDrawMode
     * reports DrawMode.NONE, which is the state before the first setDrawMode call.
     */
    private boolean drawSelected;
    private boolean insertSelected;

    /**
     * Plugin buttons keyed by plugin name; a second registration under the same name replaces the
     * first.
     */
    private AbstractMap<String, IceToolbarButton> pluginToolbarButtons = new HashMap<String, IceToolbarButton>();

    /**
     * Indexes into scrollPaneArray: 0 holds catalogScrollPane and 1 holds treeScrollPane.
     */
    public static final int MERGED_TAB_NUM = 0;
    public static final int SMART_TAB_NUM = 1;

    /**
     * Filled near the end of initComponents, before the first getNavigationalPaneContents call
     * reads from it.
     */
    private final JScrollPane[] scrollPaneArray = new JScrollPane[2];
    /**
     * Last path reported to valueChanged by any of the listened trees; the viewParts action reads
     * it to reselect the same set in the other tree.
     */
    private TreePath currentTreePath;
    /**
     * Flipped on every getNavigationalPaneContents call: true selects the merged catalog pane,
     * false the smart pane; setTreeSelectionPath reads it to find the tree that is shown.
     */
    boolean first = false;

    public static final boolean sortTreeByAlpha= false;
    /**
     * Set true at the end of initComponents; until then getNavigationalPaneContents only rebinds a
     * tree model in CAD mode.
     */
    private static boolean loaded=false;

    /**
     * Static toggle deciding which tree getCurrentTree returns: selected means worldCatalogTree,
     * unselected means worldSolutionTree.
     */
    public static JToggleButton viewParts;

    public static final boolean ENABLE_TABS = false;

    /**
     * Created on the first Draw All Items run and reused by later runs, so it keeps the AppView it
     * was first built with.
     */
    private static EntityPlacer placer;

    /**
     * Static paste index: set from the chosen paste menu item's text and incremented after the
     * paste call.
     */
    private static int index = 0;

    /**
     * mainPanel is stored before initComponents because initButtons, the palette setup and
     * getMainPanel read it while the components are built.
     */
    public Ice2dPanel(final Solution solution, IceBoxMainPanel mainPanel) {
        this.mainPanel = mainPanel;
        initComponents(solution, mainPanel);
    }

    /**
     * Each call flips first and so alternates panes. Example: the call in initComponents turns
     * first from false to true and returns catalogScrollPane (index 0); the next call, from the
     * viewParts toggle, turns it false and returns treeScrollPane (index 1).
     */
    private JScrollPane getNavigationalPaneContents() {
        first = first ? false : true;
        int sNum = first ? MERGED_TAB_NUM : SMART_TAB_NUM;

        // Once loaded, the tree already inside the chosen pane gets a new SampleTreeModel: outside
        // CAD mode the smart pane takes beforeMergeTree's root, and every other case takes
        // worldCatalogTree's root.
        if (isLoaded()) {

            JTree tree = (JTree) scrollPaneArray[sNum].getViewport().getComponent(0);

            SolutionSet sSet = null;
            if ((!IceBoxApp.isCadRunning())
                    && sNum == SMART_TAB_NUM) {
                sSet = (SolutionSet) beforeMergeTree.getModel().getRoot();
            } else {
                sSet = (SolutionSet) worldCatalogTree.getModel().getRoot();
            }
            tree.setModel(new SampleTreeModel(sSet));

            // Both image panels are pointed at the tree now shown, so their contents follow that
            // tree's selections.
            imagePanel.setJTree(tree);
            externalImagePanel.setJTree(tree);

            // The root set is pruned of empty solution sets and sorted after the new model has
            // been installed.
            SampleSolutionFactory.removeEmptySolutionSets(sSet);
            sSet.sort();

        } else {

            // During the initial, not-loaded call only CAD mode does work: the tree from
            // getCurrentTree is rewrapped in a new model over its own root and placed into the
            // chosen pane; otherwise the pane is returned as it is.
            if (IceBoxApp.isCadRunning()) {
                JTree currentTree = getCurrentTree();

                SolutionSet sSet = (SolutionSet) currentTree.getModel().getRoot();

                currentTree.setModel(new SampleTreeModel(sSet));

                scrollPaneArray[sNum].setViewportView(currentTree);

                imagePanel.setJTree(currentTree);
                externalImagePanel.setJTree(currentTree);
            }
        }
        return scrollPaneArray[sNum];
    }

    public TreePath getCurrentTreePath() {
        return currentTreePath;
    }

    public void setCurrentTreePath(TreePath currentTreePath) {
        this.currentTreePath = currentTreePath;
    }

    /**
     * Step order matters: the view and trees must exist before the image panels that take
     * worldCatalogTree, scrollPaneArray must be filled before getNavigationalPaneContents, and
     * loaded is set only after that first call so it takes the initial branch.
     */
    public void initComponents(final Solution solution, IceBoxMainPanel panel) {

        // Registers for library change events, which arrive in libraryChanged and reload the world
        // trees.
        CoreFrameFactory.addLibraryChangeEventListener(this);
        this.solution = solution;

        //create the main view
        this.mainView2D = new Render2D(this.solution, this);
        this.mainView2D.setVisible(true);
        this.mainView2D.setBorder(new CurvedBorder(true, true, true, true,  Color.GRAY));
        // The view is added as a data model listener of the solution, so model changes are
        // reported to it.
        this.solution.addDataModelListener(this.mainView2D);

        // Undo recording is switched off while the three trees and their models are built and the
        // earlier setting is restored afterwards, so nothing done while building them is recorded
        // as undoable.
        boolean currentUndoMode = UndoManager.isUndoOn();
        UndoManager.setUndoOn(false);
        worldSolutionTree = new JTree();
        worldSolutionTree.setModel(new SampleTreeModel(Solution.getWorldSolution()));
        worldSolutionTree.addTreeSelectionListener(this);
        beforeMergeTree = new JTree();
        SolutionSet solutionSet = new SolutionSet("World","World");
        beforeMergeTree.setModel(new SampleTreeModel(solutionSet));
        beforeMergeTree.addTreeSelectionListener(this);
        worldCatalogTree = new JTree();
        worldCatalogTree.addTreeSelectionListener(this);
        UndoManager.setUndoOn(currentUndoMode);

        catalogScrollPane = new JScrollPane(worldCatalogTree);
        // Scrolling moves 24 pixels per unit step and 48 per block step; the same values are used
        // for all three scroll panes.
        catalogScrollPane.getVerticalScrollBar().setBlockIncrement(48);
        catalogScrollPane.getVerticalScrollBar().setUnitIncrement(24);

        treeScrollPane = new JScrollPane(worldSolutionTree);
        treeScrollPane.getVerticalScrollBar().setBlockIncrement(48);
        treeScrollPane.getVerticalScrollBar().setUnitIncrement(24);


        JPanel navigationPanel = new JPanel();
        navigationPanel.setLayout(new BorderLayout());



        final JPanel center = new JPanel();
        center.setLayout(new BorderLayout());

        // new File("") resolves to the working directory, so the icon path becomes an absolute
        // file: URL that the HTML label of viewParts can load.
        File file = new File("");
        String fileName = file.getAbsolutePath() + "/" + Path.PATH_NAVIGATION_PLAIN_FOLDER_ICON_PNG;

        String htmlText = "<html><table cellpadding=0 cellspacing=0><tr><td><img src=\"file:" + fileName + "\"/></td><td width=0>&nbsp;</td><td>" + "View Full Parts List" + "</td></tr></table></html>";


        // Starts selected, so getCurrentTree returns the catalog tree first, matching the catalog
        // pane picked by the first getNavigationalPaneContents call.
        viewParts = new JToggleButton(htmlText);
        viewParts.setSelected(true);
        viewParts.addActionListener(new ActionListener() {

            // Toggling swaps the pane in center and then tries to reselect, in the new current
            // tree, the set that was selected before. A tree selection must already have happened,
            // and its last component must be a SolutionSet, since it is cast without a check.
            public void actionPerformed(ActionEvent e) {
                SolutionSet rootObject = (SolutionSet) Ice2dPanel.this.getCurrentTreePath().getLastPathComponent();


                center.removeAll();
                center.add(Ice2dPanel.this.getNavigationalPaneContents());
                center.revalidate();
                center.repaint();

                // A catalog set is not looked up directly: the loop climbs parents to the first
                // non-catalog set, finds a node with that name by breadth-first search and selects
                // and scrolls to it. With no matching node or no non-catalog ancestor, nothing is
                // selected.
                if (rootObject.isCatalog()) {
                    SolutionSet parentSet = rootObject.getParentSolutionSet();
                    while (parentSet != null) {
                        if (!parentSet.isCatalog()) {
                            DefaultTreeModel treeModel = (DefaultTreeModel) Ice2dPanel.getCurrentTree().getModel();
                            DefaultMutableTreeNode parentNode = findNode(parentSet.toString(), Ice2dPanel.getCurrentTree());
                            if (parentNode == null) {
                                break;
                            }
                            TreePath treePathToLoad = new TreePath(treeModel.getPathToRoot(parentNode));
                            Ice2dPanel.getCurrentTree().setSelectionPath(treePathToLoad);
                            Ice2dPanel.getCurrentTree().scrollPathToVisible(treePathToLoad);
                            break;
                        }

                        parentSet = parentSet.getParentSolutionSet();
                    }
                } else {
                    // Other sets are matched by their description; with no match the handler ends
                    // after the pane swap.
                    DefaultTreeModel treeModel = (DefaultTreeModel) Ice2dPanel.getCurrentTree().getModel();
                    DefaultMutableTreeNode lastPathComponent = Ice2dPanel.findNode(rootObject.getDescription(), Ice2dPanel.getCurrentTree());
                    if (lastPathComponent == null) {
                        return;
                    }

                    TreePath treePathToLoad = new TreePath(treeModel.getPathToRoot(lastPathComponent));

                  //Get the nodes, from the top, to the specified child

                    TreeNode[] nodes = treeModel.getPathToRoot(lastPathComponent);
                    // Copies the root-to-node array element by element into a new path, which is
                    // then selected and scrolled into view.
                    int numberOfNodes = nodes.length;
                    TreeNode[] newNodes = new TreeNode[numberOfNodes];

                    for(int i = 0; i < numberOfNodes; i++){
                        newNodes[i] = nodes[i];
                    }
                    treePathToLoad = new TreePath(newNodes);

                    Ice2dPanel.getCurrentTree().setSelectionPath(treePathToLoad);
                    Ice2dPanel.getCurrentTree().scrollPathToVisible(treePathToLoad);
                }
            }

        });


        JPanel navigationalGUIWrapper = new JPanel();
        navigationalGUIWrapper.setBorder(new CurvedBorder(true, true, true, true, Color.GRAY));
        navigationalGUIWrapper.setLayout(new FlowLayout(FlowLayout.CENTER));


        final JButton collapseButton = new JButton();
        collapseButton.setText("Collapse All");
        collapseButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                JTree  activeTree = getCurrentTree();
                // Rows are collapsed from the last to the first, because collapsing a row only
                // removes rows below it and the lower indexes stay valid. The pass runs once per
                // entry in scrollPaneArray, each time on the active tree.
                int catNum = scrollPaneArray.length;
                for (int sNum = 0; sNum < catNum; sNum++) {
                    int row = activeTree.getRowCount() - 1;
                    while (row >= 0) {
                        activeTree.collapseRow(row);
                        row--;
                    }
                }
            }
        });

        navigationalGUIWrapper.add(collapseButton);

        try {

            // Loads the folder icon into the image pool in advance; an IOException is only printed
            // and construction continues.
            ImagePool.getImagePool().getImage(Path.PATH_NAVIGATION_PLAIN_FOLDER_ICON_PNG, true);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The viewParts toggle is shown only with DISPLAY_SPECIFY_ICE set and when a plugin asks
        // for it or displayHON() returns false; the wrapper panel itself needs DISPLAY_SPECIFY_ICE
        // too.
        if (IceBoxApp.DISPLAY_SPECIFY_ICE) {
            if (ifPluginsRequireViewPartsButtonInTopBar() || !IceBoxApp.displayHON()) {
                navigationalGUIWrapper.add(viewParts);
            }
        }

        if (IceBoxApp.DISPLAY_SPECIFY_ICE) {
            navigationPanel.add(navigationalGUIWrapper, BorderLayout.NORTH);
        }

        NavigationalTreeCellRenderer myRenderer = new NavigationalTreeCellRenderer();



        // One renderer instance serves both world trees, and hidden roots make their top-level
        // sets the first rows.
        worldSolutionTree.setCellRenderer(myRenderer);
        worldSolutionTree.setRootVisible(false);
        worldCatalogTree.setCellRenderer(myRenderer);
        worldCatalogTree.setRootVisible(false);
        beforeMergeTree.setRootVisible(false);
        //left panel with available catalog items
        imagePanel = new ImageToolPanel(this, mainToolBarButtonGroup, this, worldCatalogTree);

        imagePanel.setBackground(java.awt.Color.WHITE);

        // Both image panels get this panel as listener, share mainToolBarButtonGroup and start on
        // worldCatalogTree.
        externalImagePanel = new ImageToolPanel(this, mainToolBarButtonGroup, this, worldCatalogTree);
        worldSolutionTree.addTreeSelectionListener(externalImagePanel);

        tabPane = new JTabbedPane();

        navigationPanel.add(center, BorderLayout.CENTER);

        // Catalog selections reach the image panels only when catalog names are loaded at this
        // point.
        boolean hasCatalogs = EnvironmentUtilities.hasAnyCatalogsNamesLoaded();
        if (hasCatalogs) {
            worldCatalogTree.addTreeSelectionListener(externalImagePanel);

        }



        toolImageScrollPane = new JScrollPane();
        toolImageScrollPane.getViewport().add(imagePanel);
        toolImageScrollPane.getVerticalScrollBar().setBlockIncrement(48);
        toolImageScrollPane.getVerticalScrollBar().setUnitIncrement(24);
        // Each resize of the scroll pane makes imagePanel repopulate, so its contents follow the
        // visible size.
        toolImageScrollPane.addComponentListener(new ComponentListener() {

            public void componentHidden(ComponentEvent e) {
            }

            public void componentShown(ComponentEvent e) {
            }

            public void componentMoved(ComponentEvent e) {
            }

            public void componentResized(ComponentEvent e) {
                imagePanel.populateImagePanel();
            }
        });


        worldSolutionTree.addTreeSelectionListener(imagePanel);

        hasCatalogs = EnvironmentUtilities.hasAnyCatalogsNamesLoaded();
        if (hasCatalogs) {
            worldCatalogTree.addTreeSelectionListener(imagePanel);
        }

        // Default selections: the products set in worldSolutionTree when its path exists, and row
        // 0 of the catalog tree when catalogs are loaded and it has a root. These fire selection
        // events, so currentTreePath and the image panels are set before the user acts.
        TreePath path = SampleSolutionFactory.getProductsSolutionSetPath();
        if (path != null) {
            worldSolutionTree.setSelectionPath(path);
        }

        // Selects the first row of the catalog tree by default.
        if (hasCatalogs && worldCatalogTree.getModel().getRoot() != null) {
            worldCatalogTree.setSelectionRow(0);
        }



        imageToolMainPanel = new JPanel();
        imageButtonsPanel = new JPanel();



        // These insert and draw toggles stay in imageButtonsPanel even after the fields are
        // reassigned to the palette's buttons further down.
        insertButton = new IceToggleToolbarButton(IconConstants.INSERT_IMAGE, "Insert", "Insert", panel.insertAction, this);
        insertButton.setTextVisible(true);
        drawButton = new IceToggleToolbarButton(IconConstants.DRAW_IMAGE, "Draw", "Draw", panel.drawAction, this);
        drawButton.setTextVisible(true);
        drawButton.setSelected(true);
        imageButtonsPanel.setLayout(new GridLayout(1, 2));

        // In finish-map debug mode the insert and draw pair is replaced by Previous and Next
        // buttons bound to the main panel's unfinished-mapping actions.
        if (!IceBoxApp.FINISHMAP_DEBUG) {
            imageButtonsPanel.add(insertButton);
            imageButtonsPanel.add(drawButton);
        } else {
            IceToggleToolbarButton prevButton = new IceToggleToolbarButton(IconConstants.FINISHES_ICON, "Previous", "Previous", panel.prevUnfinishedMapping, this);

            IceToggleToolbarButton nextButton = new IceToggleToolbarButton(IconConstants.FINISHES_ICON, "Next", "Next", panel.nextUnfinishedMapping, this);

            prevButton.setTextVisible(true);
            nextButton.setTextVisible(true);
            imageButtonsPanel.add(prevButton);
            imageButtonsPanel.add(nextButton);
        }

        imageButtonsPanel.setBorder(new IncompleteBorder(false, true, false, false, BORDER_COLOR));
        imageButtonsPanel.setBackground(Color.WHITE);
        imageToolMainPanel.setLayout(new BorderLayout());
        imageToolMainPanel.add(imageButtonsPanel, BorderLayout.NORTH);
        imageToolMainPanel.add(toolImageScrollPane, BorderLayout.CENTER);

        // The Design tab with its listener, and the catalog tree's right-click menu, exist only
        // when catalogs are loaded; the listener points imagePanel at the tree of the selected tab
        // and ignores a null selection.
        if (hasCatalogs) {
            tabPane.addTab("Design", treeScrollPane);

            tabPane.addChangeListener(new ChangeListener() {

                public void stateChanged(ChangeEvent e) {
                    JTabbedPane pane = (JTabbedPane) e.getSource();
                    if (pane.getSelectedComponent() == null) {
                        return;
                    }
                    if (pane.getSelectedComponent().equals(treeScrollPane)) {
                        imagePanel.setJTree(worldSolutionTree);
                    } else if (pane.getSelectedComponent().equals(catalogScrollPane)) {
                        imagePanel.setJTree(worldCatalogTree);
                    }
                }
            });

            //right mouse button shows the catalog tree popup menu
            worldCatalogTree.addMouseListener(new MouseListener()
            {

                public void mouseClicked(MouseEvent event)
                {
                }

                public void mouseEntered(MouseEvent event)
                {
                }

                public void mouseExited(MouseEvent event)
                {
                }

                public void mousePressed(MouseEvent event)
                {
                }

                public void mouseReleased(MouseEvent event)
                {
                    // Acts on right-button release; the debug and placer items need
                    // displayDebugMenu, and the popup opens only if at least one item was added.
                    if (event.getButton() == MouseEvent.BUTTON3)
                    {
                        JPopupMenu popup = new JPopupMenu();
                        if (IceBoxApp.displayDebugMenu)
                        {
                            showDebugMenu(popup, getMainPanel());
                        }
                        if (IceBoxApp.displayDebugMenu)
                        {
                            showPlacerMenu(popup, getMainPanel());
                        }
                        showSearchMenu(popup, getMainPanel());
                        if (popup.getComponentCount() > 0)
                        {
                            popup.show(event.getComponent(), event.getX(), event.getY());
                        }
                    }
                }
            });

        }

        // Left side holds the product palette's tool split pane, right side the render view, with
        // the divider starting 250 pixels from the left.
        workSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);

        PaletteTree paletteTree = ProductPaletteUtilities.createProductPalette();
        prodPalette = new Ice2dProductPalette(paletteTree, paletteTree.getRootNode(), new Ice2DStampSelectExecutable());


        prodPalette.setMainPanel(getMainPanel());

        JComponent leftPanel = prodPalette.getToolSplitPane();

        workSplitPane.setLeftComponent(leftPanel);

        // From here on the draw and insert fields refer to the palette's buttons, which
        // setDrawMode updates.
        drawButton = prodPalette.getDrawButtonForPP();
        insertButton = prodPalette.getStampButtonForPP();

        workSplitPane.setRightComponent(mainView2D);
        workSplitPane.setDividerLocation(250);

        workSplitPane.setFocusable(false);
        // initButtons needs mainPanel and must run before the toolbar builders that read the
        // button fields.
        initButtons();
        logoLabel = new JLabel(IconConstants.NEW_ICEBOX_IMAGE);
        logoLabel.setPreferredSize(new Dimension(28, 28));
        logoLabel.setMinimumSize(new Dimension());
        // Hovering sets the tooltip to the upper-cased link; pressing opens it with the browser
        // launcher, and any failure is only printed.
        logoLabel.addMouseListener(new MouseListener()
        {

            public void mouseExited(MouseEvent event)
            {
            }

            public void mouseEntered(MouseEvent event)
            {
                logoLabel.setToolTipText(dalmeDexUrl.toUpperCase());
            }

            public void mouseReleased(MouseEvent event)
            {
            }

            public void mousePressed(MouseEvent event)
            {
                try
                {
                    BrowserLauncher.openURL(dalmeDexUrl);
                }
                catch (Exception e)
                {
                        System.out.println("Automatically Generated Exception Log(Ice2dPanel.java,705)[" +e.getClass()+"]: "+e.getMessage());
                }
            }

            public void mouseClicked(MouseEvent event)
            {
            }
        });


        zoomPopup = new JPopupMenu();
        JToolBar zoomToolBar = new JToolBar("Zoom: ");
        zoomToolBar.setBackground(ZOOM_MENU_COLOR);
        zoomInButton = new IceToggleToolbarButton(IconConstants.ZOOM_IN_ICON, "Zoom In", "Zoom In", panel.setZoomInToolAction, this);
        zoomOutButton = new IceToggleToolbarButton(IconConstants.ZOOM_OUT_ICON, "Zoom Out", "Zoom Out", panel.setZoomOutToolAction, this);
        zoomSelectButton = new IceToggleToolbarButton(IconConstants.ZOOM_SELECT_ICON, "Zoom Select", "Zoom Select", panel.setZoomSelectToolAction, this);
        zoomAllButton = new IceToggleToolbarButton(IconConstants.ZOOM_ALL, "Zoom All", "Zoom All", panel.setZoomAllToolAction, this);
        fakeInvisibleZoomButton = new IceToggleToolbarButton("", "", panel.setZoomToolAction, this);
        zoomButtonGroup = new ButtonGroup();
        zoomButtonGroup.add(zoomInButton);
        zoomButtonGroup.add(zoomOutButton);
        zoomButtonGroup.add(zoomSelectButton);
        zoomButtonGroup.add(zoomAllButton);
        zoomButtonGroup.add(fakeInvisibleZoomButton);
        // Zoom toolbar grid: three 10-pixel columns, a zero-height row 0 and 10-pixel rows 1 and
        // 2, all with zero weight; zoom in and out sit in row 1, zoom select and zoom all in row
        // 2, columns 0 and 1.
        GridBagLayout gbl = new GridBagLayout();

        int[] colWidth = {10, 10, 10};
        gbl.columnWidths = colWidth;
        double[] colWeight = {0.0, 0.0, 0.0};
        gbl.columnWeights = colWeight;
        int[] rowHeight = {0, 10, 10};
        gbl.rowHeights = rowHeight;
        double[] rowWeight = {0.0, 0.0, 0.0};
        gbl.rowWeights = rowWeight;

        zoomToolBar.setLayout(gbl);
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx=0;
        gbc.gridy=1;
        zoomToolBar.add(zoomInButton, gbc);
        gbc.gridx=1;
        zoomToolBar.add(zoomOutButton, gbc);
        gbc.gridx=0;
        gbc.gridy=2;
        zoomToolBar.add(zoomSelectButton, gbc);
        gbc.gridx=1;
        zoomToolBar.add(zoomAllButton, gbc);
        zoomPopup.add(zoomToolBar);
        this.setLayout(new BorderLayout());
        this.add(workSplitPane, BorderLayout.CENTER);
        // initPopups needs worldSolutionTree and toolImageScrollPane, both created above.
        initPopups();

        // Undo history is cleared and a new turn named PopulateTree starts before the navigation
        // pane is installed.
        UndoManager.getInstance(this.solution).clearUndoManager();
        TurnManager.getInstance().startNewTurn("PopulateTree");
        // Must be filled before getNavigationalPaneContents, which takes its pane and that pane's
        // tree from this array.
        scrollPaneArray[MERGED_TAB_NUM] = catalogScrollPane;
        scrollPaneArray[SMART_TAB_NUM] = treeScrollPane;

        // In CAD mode center is cleared and refreshed, otherwise the pane is added at its center;
        // either way this is the first call, so first becomes true and catalogScrollPane is used.
        if (IceBoxApp.isCadRunning()) {
            center.removeAll();
            center.add(getNavigationalPaneContents());
            center.revalidate();
            center.repaint();
        } else {
            center.add(getNavigationalPaneContents(), BorderLayout.CENTER);

        }

        // Set only after the initial pane call so that call took the not-loaded branch; the
        // current tree's model is then reloaded.
        loaded = true;
        ((DefaultTreeModel) getCurrentTree().getModel()).reload();

    }

    /**
     * Divider accessors let callers read and restore the work split layout.
     */
    public int getWorkSplitDividerLocation() {
        return workSplitPane.getDividerLocation();
    }

    public int getWorkSplitLastDividerLocation() {
        return workSplitPane.getLastDividerLocation();
    }


    public void setWorkSplitDividerLocation(int workSplitPaneDividerLocation) {
        workSplitPane.setDividerLocation(workSplitPaneDividerLocation);
    }

    public void setWorkSplitLastDividerLocation(int workSplitPaneLastDividerLocation) {
        workSplitPane.setLastDividerLocation(workSplitPaneLastDividerLocation);
    }

     /**
      * viewParts must already exist, so this static method is usable only after an initComponents
      * call.
      */
     public static JTree getCurrentTree() {
         if (viewParts.isSelected()) {
            return worldCatalogTree;
         } else {
            return worldSolutionTree;
         }
     }

    public static boolean isLoaded() {
        return loaded;
    }

    /**
     * True only when imageButtonsPanel is a direct child of imageToolMainPanel; the search does
     * not look into nested panels.
     */
    public boolean isInsertAndDrawButtonVisible() {
        for (int j = 0; j < imageToolMainPanel.getComponentCount(); j++) {
            if (imageToolMainPanel.getComponent(j) == imageButtonsPanel) {
                return true;
            }
        }

        return false;
    }

    /**
     * Builds a new toolbar on each call from the fields set by initButtons. Each call also
     * replaces undoToolBar and makes a new ButtonGroup so select, zoom, pan and rotate are
     * mutually exclusive, although rotate is shown on the secondary toolbar.
     */
    public JToolBar getTopLeftToolbar() {
        JToolBar topToolBar = new JToolBar();
        JComponent[] toolList = new JComponent[]{newButton, openButton, saveButton, printButton};
        topToolBar.add(new IceToolBar("File Toolbar", toolList, this));
        toolList = new JComponent[]{cutButton, copyButton, pasteButton, eraseButton};
        topToolBar.add(new IceToolBar("Edit Toolbar", toolList, this));

        // Tag and attribute copy/paste toolbars are added only for prototype testers.
        if (IceBoxConfiguration.isPrototypeTester()) {
            toolList = new JComponent[]{copyTagButton, pasteTagButton};
            topToolBar.add(new IceToolBar("Edit Tag Toolbar", toolList, this));
            toolList = new JComponent[]{copyAttributesButton, pasteAttributesButton};
            topToolBar.add(new IceToolBar("Edit Attributes Toolbar", toolList, this));
        }

        toolList = new JComponent[]{undoButton, redoButton, resolveButton};
        undoToolBar = new IceToolBar("Undo Toolbar", toolList, this);
        topToolBar.add(undoToolBar);
        // The undo toolbar's menu is shown only while undo is enabled; rebuildToolBar repeats this
        // check later.
        undoToolBar.getMenu().setVisible(UndoManager.isUndoEnabled());

        toolList = new JComponent[]{selectButton, zoomButton, panButton};
        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(selectButton);
        buttonGroup.add(zoomButton);
        buttonGroup.add(panButton);
        buttonGroup.add(rotateButton);
        topToolBar.add(new IceToolBar("View Toolbar", toolList, this));

        List<IceToolbarButton> toolListNew = new LinkedList<IceToolbarButton>();
        toolListNew.add(propertiesButtonV1);
        toolListNew.add(propertiesButtonV2);
        toolListNew.add(propertiesButtonV3);
        toolListNew.add(finishesButtonV2);
        toolListNew.add(finishesButtonV3);
        topToolBar.add(new IceToolBar("Properties Toolbar", toolListNew.toArray(new JComponent[0]), this));

        JComponent[] tmpToolList = new JComponent[]{openReviewBoardButton};
        topToolBar.add(new IceToolBar("Review Board", tmpToolList, this));

        tmpToolList = new JComponent[]{openSKP3DWarehouseButton};
        topToolBar.add(new IceToolBar("3D Warehouse", tmpToolList, this));

        // The DWG export and remove toolbar appears only when the CAD button is in use and the
        // legacy save path is off.
        if (IceBoxMainPanel.useCADButton() && !IceApp.USE_LEGACY_ICECAD_SAVE) {
            toolList = new JComponent[]{exportIceCadDwgButton, removeIceCadDwgButton};
            topToolBar.add(new IceToolBar("ICEcad Toolbar", toolList, this));
        }
        return topToolBar;
    }

    /**
     * Floatable toolbar with add, properties and elevation groups; plugin adapters run last, each
     * adding its own controls with this panel passed in.
     */
    public JToolBar getSecondaryRightPartToolbar() {
        JToolBar rightTopToolBar = new JToolBar();
        rightTopToolBar.setFloatable(true);

        JComponent[] toolList = new JComponent[]{rotateButton, offsetButton, switchSidesButton, horizontalSplitButton, verticalSplitButton, addWireButton, instawallButton};
        rightTopToolBar.add(new IceToolBar("Add Toolbar", toolList, this));

        List<JComponent> toolListNew = new LinkedList<JComponent>();
        // The customize button leads its group only when ENABLE_CUSTOM_ENITITY_BUTTON is set.
        if (IceBoxApp.ENABLE_CUSTOM_ENITITY_BUTTON) {
            toolListNew.add(customizeButton);
        }
        toolListNew.add(typicalButton);
        toolListNew.add(layersButton);
        rightTopToolBar.add(new IceToolBar("Properties Toolbar", toolListNew.toArray(new JComponent[0]), this));

        toolList = new JComponent[]{elevationButton, multiElevationButton, clusterElevationButton, dimensionToolButton, areaToolButton};
        rightTopToolBar.add(new IceToolBar("Properties Toolbar", toolList, this));
        for (IceBoxToolbarAdapter tb : PluginManager.getIceBoxMainPanelCustomizer().getIceBoxToolbarAdapters()) {
           tb.populateIceBoxToolbar(rightTopToolBar,this);
        }

        return rightTopToolBar;
    }


    /**
     * Creates the toolbar buttons with actions taken from mainPanel or the shared Menus instance,
     * so mainPanel must already be set. Buttons that should react to property changes get
     * addPropertyChangedEventTypes right after creation.
     */
    private void initButtons() {
        elevationButton = new IceToolbarButton(IconConstants.ELEVATION_ICON, "Elevation", "Create Elevation", mainPanel.elevationAction, this);
        elevationButton.addPropertyChangedEventTypes();
        multiElevationButton = new IceToolbarButton(IconConstants.MULTIELEVATION_ICON, "Create Multiple Elevation", "Create Multiple Elevation",  Menus.getInstance().multipleElevationAction.getIceBoxMainPanelAction(mainPanel), this);
        clusterElevationButton = new IceToolbarButton(IconConstants.CLUSTERELEVATION_ICON, "Create Elevation Set", "Create Elevation Set",  Menus.getInstance().clusterElevationAction.getIceBoxMainPanelAction(mainPanel), this);


        propertiesButtonV1 = new IceToolbarButton(IconConstants.PROPERTIES_LARGE_ICON, "Properties", "Property Editor", Menus.getInstance().propertiesV1, mainPanel, this);
        propertiesButtonV2 = new IceToolbarButton(IconConstants.PROPERTIES_LARGE_ICON, "Properties", "Property Editor", Menus.getInstance().propertiesV2, mainPanel, this);
        propertiesButtonV3 = new IceToolbarButton(IconConstants.PROPERTIES_LARGE_ICON, "Properties", "Properties", Menus.getInstance().propertiesV3, mainPanel, this);
        finishesButtonV2 = new IceToolbarButton(IconConstants.FINISHES_LARGE_ICON, "Finishes", "Finish Editor", Menus.getInstance().finishEditorV2, mainPanel, this);
        finishesButtonV3 = new IceToolbarButton(IconConstants.FINISHES_LARGE_ICON, "Finishes", "Finish Editor", Menus.getInstance().finishEditorV3, mainPanel, this);
        propertiesButtonV1.addPropertyChangedEventTypes();
        propertiesButtonV2.addPropertyChangedEventTypes();
        propertiesButtonV3.addPropertyChangedEventTypes();
        finishesButtonV2.addPropertyChangedEventTypes();
        finishesButtonV3.addPropertyChangedEventTypes();



        openReviewBoardButton = new IceToolbarButton(IconConstants.REVIEW_BOARD_ICON, "Review Board", Menus.getInstance().reviewBoardAction.getBoxText(), Menus.getInstance().reviewBoardAction, mainPanel, this);
        openReviewBoardButton.addPropertyChangedEventTypes();
        openSKP3DWarehouseButton = new IceToolbarButton(IconConstants.GET_SKP_MODEL_ICON, "3D Warehouse", Menus.getInstance().openSKP3DWarehouse.getBoxText(), Menus.getInstance().openSKP3DWarehouse, mainPanel, this);
        openSKP3DWarehouseButton.addPropertyChangedEventTypes();

        // Both DWG actions are disabled before their buttons are created, so the buttons start
        // disabled.
        Menus.getInstance().exportIceCadDwg.getIceBoxMainPanelAction(mainPanel).setEnabled(false);
        exportIceCadDwgButton = new IceToolbarButton(IconConstants.EXPORT_ICECAD_DWG_ICON, "Export DWG", "Export AutoCAD Drawing", Menus.getInstance().exportIceCadDwg, mainPanel, this);
        exportIceCadDwgButton.setTextVisible(true);
        Menus.getInstance().removeIceCadDwg.getIceBoxMainPanelAction(mainPanel).setEnabled(false);
        removeIceCadDwgButton = new IceToolbarButton(IconConstants.REMOVE_ICECAD_DWG_ICON, "Remove DWG", "Save and Remove AutoCAD Drawing", Menus.getInstance().removeIceCadDwg, mainPanel, this);
        removeIceCadDwgButton.setTextVisible(true);

        instawallButton = new IceToolbarButton(IconConstants.INSTAWALL_ICON, "Instawall", "Instawall", Menus.getInstance().instaWall, mainPanel, this);

        dimensionToolButton = new IceToolbarButton(IconConstants.DIMENSION_ICON, "Dimension", "Create Dimension", mainPanel.dimensionAction, this);

        dimensionToolButton.addPropertyChangedEventTypes();
        offsetButton = new IceToolbarButton(IconConstants.OFFSET_ICON, "Offset", "Offset ILine", mainPanel.offsetAction, this);
        // A right click on Offset opens the offset input dialog on the main frame instead of only
        // running the action.
        offsetButton.addMouseListener(new MouseAdapter() {

            public void mouseClicked(MouseEvent e) {
                if (SwingUtilities.isRightMouseButton(e)) {
                    OffsetCommand.showOffsetInputDialog(IceBoxApp.getMainPanel().getMainFrame());
                }
            }
        });
        typicalButton = new IceToolbarButton(IconConstants.TYPICAL_SOLUTION_ICON, "Create Typical Solution", "Create Typical Solution",  mainPanel.typicalSolutionAction, this);
        layersButton = new IceToolbarButton(IconConstants.LAYER_ICON, "Layers", "Layers", Menus.getInstance().layers.getIceBoxMainPanelAction(mainPanel), this);
        layersButton.addPropertyChangedEventTypes();
        planDetailButton = new IceToolbarButton(IconConstants.PLANDETAIL_ICON, "Plan Detail", "Create Plan Detail", mainPanel.planDetailAction, this);
        planDetailButton.addPropertyChangedEventTypes();
        addWireButton = new IceToolbarButton(IconConstants.WIRE_ICON, " Add Wire ", "Add Wire", mainPanel.addWireAction, this);
        autoDimButton = new IceToolbarButton(IconConstants.AUTODIMENSION_ICON, "Auto Dimension", "Auto Dimension", mainPanel.autoDimensionAction, this);
        horizontalSplitButton = new IceToolbarButton(IconConstants.HORIZONTAL_BREAK_ICON, "Split Horizontally", "Split Horizontally", mainPanel.horizontalSplitAction, this);
        verticalSplitButton = new IceToolbarButton(IconConstants.SPLIT_VERTICALLY_ICON, "Split Vertically", "Split Vertically", mainPanel.verticalSplitAction, this);
        switchSidesButton = new IceToolbarButton(IconConstants.SWITCHSIDES_ICON, "Flip", "Flip", Menus.getInstance().switchSidesAction.getIceBoxMainPanelAction(mainPanel), this);
        switchSidesButton.addPropertyChangedEventTypes();
        cutButton = new IceToolbarButton(IconConstants.CUT_LARGE_ICON, "Cut", "Cut",  Menus.getInstance().cut.getIceBoxMainPanelAction(mainPanel), this);
        copyButton = new IceToolbarButton(IconConstants.COPY_LARGE_ICON, "Copy", "Copy",  Menus.getInstance().copy.getIceBoxMainPanelAction(mainPanel), this);
        pasteButton = new IceToolbarButton(IconConstants.PASTE_LARGE_ICON, "Paste", "Paste",  Menus.getInstance().paste.getIceBoxMainPanelAction(mainPanel), this);
        //Right-click on paste shows a menu of the paste candidates
        pasteButton.addMouseListener(this);

        eraseButton = new IceToolbarButton(IconConstants.ERASE_LARGE_ICON, "Erase", "Erase", IceBoxMainPanel.eraseAction, this);

        newButton = new IceToolbarButton(IconConstants.NEW_LARGE_ICON, "New", "Create A New ICE Drawing",  Menus.getInstance().newIceFile.getIceBoxMainPanelAction(mainPanel), this);
        openButton = new IceToolbarButton(IconConstants.OPEN_LARGE_ICON, "Open", "Open An Existing ICE Drawing",  Menus.getInstance().openIceFile.getIceBoxMainPanelAction(mainPanel), this);
        saveButton = new IceToolbarButton(IconConstants.SAVE_LARGE_ICON, "Save", "Save The Active ICE Drawing",  Menus.getInstance().saveIceFile.getIceBoxMainPanelAction(mainPanel), this);
        printButton = new IceToolbarButton(IconConstants.PRINT_LARGE_ICON, "Print", "Print",  Menus.getInstance().printPreview.getIceBoxMainPanelAction(mainPanel), this);
        selectButton = new IceToggleToolbarButton(IconConstants.SELECT_ICON, "Select", "Selection Tool", mainPanel.selectAction, this);
        zoomButton = new IceToggleToolbarButton(IconConstants.ZOOM_ICON, "Zoom", "Zoom Tools", mainPanel.setZoomToolAction, this);
        panButton = new IceToggleToolbarButton(IconConstants.PAN_LARGE_ICON, "Pan", "Pan Tool", mainPanel.panAction, this);
        rotateButton = new IceToggleToolbarButton(IconConstants.ROTATE_ICON, "Rotate", "Rotate Tool", mainPanel.rotateAction, this);
        undoButton = new IceToolbarButton(IconConstants.UNDO_LARGE_ICON, "Undo", "Undo",  Menus.getInstance().undo.getIceBoxMainPanelAction(mainPanel), this);
        redoButton = new IceToolbarButton(IconConstants.REDO_LARGE_ICON, "Redo", "Redo",  Menus.getInstance().redo.getIceBoxMainPanelAction(mainPanel), this);
        resolveButton = new IceToolbarButton(IconConstants.RESET_LARGE_ICON, "Refresh", "Refresh",  Menus.getInstance().resolveSolution.getIceBoxMainPanelAction(mainPanel), this);
        // Pin and pre-existing buttons exist only under this condition; code using them must allow
        // for null.
        if (IceBoxApp.isSMIVisible() || IceApp.TURN_ON_ONE_ICE) {
            addPinButton = new IceToolbarButton(IconConstants.PIN_ICON, "Add Pin(s)", "Add Pin(s)", Menus.getInstance().addPin.getIceBoxMainPanelAction(mainPanel), this);
            removePinButton = new IceToolbarButton(IconConstants.REMOVE_PIN_ICON, "Remove Pin(s)", "Remove Pin(s)", Menus.getInstance().removePin.getIceBoxMainPanelAction(mainPanel), this);
            PreviouslyExistingTrue = new IceToolbarButton(IconConstants.MARKER_ICON, "Mark as Pre Existing", "Mark as Pre Existing", Menus.getInstance().setPreviouslyExistingTrue.getIceBoxMainPanelAction(mainPanel), this);
        }

        areaToolButton = new IceToolbarButton(IconConstants.AREA_SELECTION_ICON, "Draw Area", "Draw Area", Menus.getInstance().drawSelectionAreaAction, mainPanel, this);
        areaToolButton.addPropertyChangedEventTypes();

    }

    /**
     * The flags are updated at once on any thread; the buttons are only touched on the event
     * dispatch thread. If the buttons are not set yet the call returns after updating the flags.
     */
    public void setDrawMode(DrawMode drawmode) {
        drawSelected = drawmode == DrawMode.DRAW;
        insertSelected = drawmode == DrawMode.STAMP;


        if (SwingUtilities.isEventDispatchThread()) {
            if (drawButton == null || insertButton == null) {
                return;
            }
            drawButton.setSelected(drawSelected);
            insertButton.setSelected(insertSelected);
        } else {
            // Off the event thread the call re-posts itself with the same mode, so the flags are
            // written again and the buttons updated later on the event thread.
            SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                    setDrawMode(drawmode);
                }
            });
        }
    }

    /**
     * Stores the default mode on the palette's selected category; the node's user object must be a
     * Category, and with no palette or no selection nothing happens.
     */
    public void setDefaultDrawMode(DrawMode drawMode) {
        if (prodPalette != null) {
            TreePath treePath = prodPalette.getProductPaletteTree().getSelectionPath();
            if (treePath != null) {
                Object o = (DefaultMutableTreeNode) treePath.getLastPathComponent();
                o = ((DefaultMutableTreeNode) o).getUserObject();
                ((Category) o).setDefaultDrawMode(drawMode);
            }
        }
    }

    /**
     * Derived from the flags set by setDrawMode: DRAW when drawing, STAMP when inserting,
     * otherwise NONE.
     */
    public DrawMode getDrawMode() {
        if (drawSelected) {
            return DrawMode.DRAW;
        } else if (insertSelected) {
            return DrawMode.STAMP;
        }


        return DrawMode.NONE;
    }

    /**
     * Default behavior for entityObject selection from a tree.
     */
    public void valueChanged(TreeSelectionEvent e) {
        // Every tree selection scrolls the image tool pane back to the top and records the path
        // that the viewParts action reads later.
        toolImageScrollPane.getVerticalScrollBar().setValue(0);
        toolImageScrollPane.revalidate();

        e.getPath().getLastPathComponent();
        this.setCurrentTreePath(e.getPath());

    }

    /**
     * Only menu item sources trigger a rebuild, which refreshes the undo menu's visibility.
     */
    public void actionPerformed(java.awt.event.ActionEvent e) {
        if (e.getSource() instanceof javax.swing.JMenuItem) {
            rebuildToolBar();
        }
    }

    /**
     * Without catalogs the path goes to worldSolutionTree; otherwise first decides which pane's
     * tree receives it, matching the pane last returned by getNavigationalPaneContents.
     */
    public void setTreeSelectionPath(TreePath path) {
        if (!EnvironmentUtilities.hasAnyCatalogsNamesLoaded()) {
            worldSolutionTree.setSelectionPath(path);
        } else {
            if (first) {
                ((JTree) scrollPaneArray[MERGED_TAB_NUM].getViewport().getComponent(0)).setSelectionPath(path);
            } else {
                ((JTree) scrollPaneArray[SMART_TAB_NUM].getViewport().getComponent(0)).setSelectionPath(path);
            }
        }
    }

    /**
     * Turns the solution behind a tool button into the view's stampable solution and sets the draw
     * mode to match.
     */
    public void setStampableSolution(ImageToolButton toolButton) {
        Render2D view = mainPanel.getRender2D();
        Solution solution = null;
        VisibleSolutionInterface temp = toolButton.getSolInterface();
        // Returns early without a render view, without a solution behind the button, or when the
        // same button is chosen again.
        if (view == null || temp == null || toolButton == this.toolButton) {
            return;
        }

        if (temp.isSolution()) {
            solution = (Solution) toolButton.getSolInterface();
        }
        // A lazy solution is loaded on first use; a corrupt one stops the call before toolButton
        // is updated, so choosing it again retries.
        if (temp instanceof LazySolution) {
            LazySolution temp1 = (LazySolution) temp;
            if (!temp1.isLoaded()) { //lazily load the solution
                temp1.load();
            }
            LazySolution comp = (LazySolution) temp;
            if (comp.isCorrupt()) {
                return;
            }

            solution = ((LazySolution) temp).getSolution();
        }

        if (solution != null) {
            this.toolButton = toolButton;
            // Only the first insertion type chooses the case, so getInsertionTypes must return at
            // least one entry.
            DrawMode[] drawModes = solution.getInsertionTypes();
            view.cleanupStampAssistant(solution, view.getDrawMode());
            // In finish-map debug mode the current solution's children are replaced by the chosen
            // solution's children instead of stamping.
            if (IceBoxApp.FINISHMAP_DEBUG) {
                Solution currSol = IceBoxApp.getCurrentSolution();
                currSol.destroyChildren();
                // Iterates a shallow copy of the child list, so the loop is unaffected if adding
                // an entity to the current solution alters the source list.
                Vector<EntityObject> choices = (Vector<EntityObject>)solution.getChildrenVector().clone();
                for (EntityObject o : choices) {
                    currSol.addToTree(o);
                }
                currSol.fireModelEvents();
            } else if (drawModes[0] == DrawMode.STAMP) {
                // Stamp insertion uses the solution without cloning it, and the mode switches to
                // STAMP.
                view.setStampableSolutionNoCloneWithStampAssistants(solution);
                setDrawMode(DrawMode.STAMP);
            } else if (drawModes[0] == DrawMode.DRAW && (getRender2D().getStampAssistant() != null || StampAssistant.getStampAssistant(solution, DrawMode.DRAW, getRender2D()) != null)) {

                // Draw insertion skips the copy when a stamp assistant is already active on the
                // view or can be made for this solution; otherwise a copy of the solution is
                // drawn.
                view.setStampableSolutionNoCloneWithStampAssistants(solution);

                setDrawMode(DrawMode.DRAW);
            } else {
                view.createStampableSolutionWithCopy(solution);

                setDrawMode(DrawMode.DRAW);
            }
        }

    }

    /**
     * undoToolBar must exist, so getTopLeftToolbar has to have run first.
     */
    public void rebuildToolBar() {
        undoToolBar.getMenu().setVisible(UndoManager.isUndoEnabled());
    }

    /**
     * Selecting the hidden group member first clears any selected zoom tool before the popup opens
     * below zoomButton.
     */
    public void showZoomPanel() {
        fakeInvisibleZoomButton.setSelected(true);
        zoomPopup.show(zoomButton, 0, zoomButton.getHeight());
    }

    public void registerPluginToolbarButton(String pluginName, IceToolbarButton b) {
        pluginToolbarButtons.put(pluginName, b);
    }

    /**
     * Returns null for a plugin name that was never registered.
     */
    public IceToolbarButton findPluginToolbarButton(String pluginName) {
        return pluginToolbarButtons.get(pluginName);
    }

    /**
     * Sets the user specific description of the model.
     */
    public void setSolution(Solution solution) {
        this.solution = solution;
    }

    /**
     * Right clicks on worldSolutionTree open the sample solutions popup, right clicks on the image
     * scroll pane the clone solution popup.
     */
    public void initPopups() {
        worldSolutionTree.addMouseListener(mainPanel.new ListenForRightClick(IceBoxMainPanel.SAMPLE_SOLUTIONS_POPUP));
        toolImageScrollPane.addMouseListener(mainPanel.new ListenForRightClick(IceBoxMainPanel.CLONE_SOLUTION_POPUP));
    }

    public Solution getSolution() {
        return this.solution;
    }

    /**
     * Reacts only to right clicks on an enabled paste button, showing the paste candidates at the
     * click point.
     */
    public void mouseClicked(MouseEvent ev) {

        if (pasteButton.isEnabled() && (ev.getSource() == pasteButton)
                && (ev.getButton() == MouseEvent.BUTTON3)) {
            JPopupMenu popUp = new JPopupMenu();
            getUIForPasteSolution(popUp);
            popUp.show(ev.getComponent(), ev.getX(), ev.getY());
        }
    }

    /**
     * Adds Draw All Items only when catalogs are loaded and the catalog tree's selection is a
     * SolutionSet.
     */
    public static void showDebugMenu(JPopupMenu menu, final AppView appView) {
        if (!EnvironmentUtilities.hasAnyCatalogsNamesLoaded()) {
            return;
        }
        Object selectedSampleSet = worldCatalogTree.getLastSelectedPathComponent();
        if (selectedSampleSet instanceof SolutionSet) {
            final SolutionSet sample = (SolutionSet) selectedSampleSet;

            JMenuItem menuEditDrawItems = new JMenuItem("Draw All Items");
            menu.add(menuEditDrawItems);
            menuEditDrawItems.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    (new Thread("Catalog.Placer") {

                        // Runs on a background thread: walks the selected set breadth-first, loads
                        // each non-corrupt DumbSolution that is not loaded yet and collects the
                        // first BasicCatalogPart found in it, skipping solutions without one.
                        public void run() {
                            final Vector<BasicCatalogPart> itemsToDraw = new Vector<BasicCatalogPart>();
                            for (final Iterator iter = new EnumerationIterator(sample.breadthFirstEnumeration()); iter.hasNext();) {
                                final Object o = iter.next();
                                if (o instanceof DumbSolution) {
                                    DumbSolution dumbSolution = (DumbSolution) o;
                                    if (!dumbSolution.isCorrupt() && !dumbSolution.isLoaded()) {
                                        dumbSolution.load();
                                    }

                                    if (!dumbSolution.isCorrupt()) {
                                        Solution solution = dumbSolution.getSolution();
                                        BasicCatalogPart firstChild = solution.getFirstChildByClass(BasicCatalogPart.class, true);
                                        if (firstChild != null) {
                                            itemsToDraw.add(firstChild);
                                        }
                                    }
                                }
                            }
                            // The placer is shared across calls; a null appView skips placing but
                            // focus is still requested on the main render view.
                            if (placer == null) {
                                placer = new EntityPlacer(appView);
                            }
                            if (appView != null) {
                                CommandModule.getInstance(appView.getSolution()).executeEntityPlacerCommand(appView.getSolution(), placer, itemsToDraw);
                            }
                            IceBoxApp.getMainPanel().getRender2D().requestFocus();

                        }
                    }).start();
                }
            });

        }
    }

    /**
     * Adds Search Parts List only when catalogs are loaded, the catalog tree's selection is a
     * SolutionSet and viewParts is selected.
     */
    public static void showSearchMenu(JPopupMenu menu, AppView appView) {
        if (!EnvironmentUtilities.hasAnyCatalogsNamesLoaded()) {
            return;
        }

        JMenuItem menuItem;
        Object selectedSampleSet = worldCatalogTree.getLastSelectedPathComponent();
        if (selectedSampleSet instanceof SolutionSet) {
            if (!viewParts.isSelected()) {
                return;
            }

            menuItem = new JMenuItem("Search Parts List");
            menu.add(menuItem);
            menuItem.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    new CatalogSearch(new CatalogSearch.ResultListener() {

                        public boolean resultSelected(final Catalog catalog, final TableOfContents.PartItem part, int resultType) {
                            // Underscores in the catalog name become spaces before the name is
                            // used.
                            final String catalogName = catalog.getName().replaceAll("_", " ");

                            // Result type 1 selects, on the event thread, the parent of the found
                            // part node; the part is matched by name with findNode.
                            if (resultType == 1 && worldCatalogTree != null) {
                                SwingUtilities.invokeLater(new Runnable() {

                                    public void run() {
                                        DefaultTreeModel treeModel = (DefaultTreeModel) worldCatalogTree.getModel();
                                        TreePath path = new TreePath(treeModel.getPathToRoot(findNode(catalogName, worldCatalogTree)));
                                        TreePath treePathToLoad = new TreePath(treeModel.getPathToRoot(findNode(part.getPartName(), worldCatalogTree)));
                                        TreePath treePath;
                                        Object[] treePathObjects = treePathToLoad.getPath();
                                        // Drops the last element. Example: a path of root,
                                        // catalog, group, part (length 4) becomes root, catalog,
                                        // group (length 3).
                                        Object[] newTreePathObjects = new Object[treePathObjects.length - 1];
                                        for (int i = 0; i < (treePathObjects.length - 1); i++)
                                            newTreePathObjects[i] = treePathObjects[i];
                                        treePathToLoad = new TreePath(newTreePathObjects);
                                        treePath = new TreePath(newTreePathObjects);
                                        worldCatalogTree.setSelectionPath(treePathToLoad);
                                        worldCatalogTree.scrollPathToVisible(treePathToLoad);
                                    }
                                });
                            }
                            // Result types 2 and above wrap the found part in a new one-entity
                            // Solution named after the part and hand it to the main render view as
                            // the stampable solution.
                            if (resultType >= 2) {
                                BasicCatalogPart basicCatalogPart = CatalogSearch.getBasicCatalogPart(catalog, part, true);
                                if (basicCatalogPart != null) {
                                    basicCatalogPart.setModified(true);
                                    Solution solution = new Solution(part.getPartName(), part.getPartName(), part.getPartName(), Solution.typeObjectByName("SolutionType"));
                                    solution.addEntity(basicCatalogPart);
                                    IceBoxMainPanel mainPanel = IceBoxApp.getMainPanel();
                                    if (mainPanel != null) {
                                        mainPanel.getRender2D().setStampableSolution(solution);
                                    }
                                }
                            }

                            // Returns false for every result type.
                            return false;
                        }

                        public void searchClosed() {
                        }
                    });
                }

            });

        }
    }

    /**
     * Adds a PN Placer item whenever catalogs are loaded, independent of the selection.
     */
    public static void showPlacerMenu(JPopupMenu menu, AppView appView) {
        if (!EnvironmentUtilities.hasAnyCatalogsNamesLoaded()) {
            return;
        }

        JMenuItem menuItem = new JMenuItem("PN Placer");
        menu.add(menuItem);
        menuItem.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                new PNPlacer();
            }
        });
    }

    public void mousePressed(MouseEvent e) { //Do nothing
    }

    public void mouseReleased(MouseEvent e) { //Do nothing
    }

    public void mouseEntered(MouseEvent e) { //Do nothing
    }

    public void mouseExited(MouseEvent e) { // Do nothing
    }

    //Each menu item pastes the solution at the index at the end of its text
    public JPopupMenu getUIForPasteSolution(javax.swing.JPopupMenu popup) {
        // Adds one item per paste candidate, labelled with the solution's id; the action reads its
        // index back from that label.
        for (Solution s : IEExpertUtilities.getPasteSolutions()) {
            JMenuItem jmi = popup.add(s.getId());
            jmi.addActionListener(new ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
             String idText = ((JMenuItem)e.getSource()).getText();
             // The text after the last space is parsed as the index. Example: "Paste 3" gives 3; a
             // label whose last word is not a number makes parseInt throw.
             String indexNum = idText.substring(idText.lastIndexOf(" ")+1);
             index = Integer.parseInt(indexNum);
             // paste receives the parsed value, and the static index is then one higher; for
             // "Paste 3", paste(3) runs and index becomes 4.
             getMainView2D().paste(index++);
            }
            });
    }

        return popup;
    }

    public Render2D getMainView2D() {
        return mainView2D;
    }

    /**
     * Returns imagePanel, not externalImagePanel.
     */
    public ImageToolPanel getImageTooPanel() {
        return imagePanel;
    }

    public static JTree getWorldSolutionTree() {
        return worldSolutionTree;
    }

    public static JTree getWorldCatalogTree() {
        return worldCatalogTree;
    }

    /**
     * Creates the tree if it is missing, then reloads its model. A reload fires a structure
     * change, so the selection is saved before and set again after; any exception from the cast or
     * reload is logged and the selection is still restored.
     */
    private static void refreshWorldTree() {
        if (worldSolutionTree == null) {
            worldSolutionTree = new JTree(Solution.getWorldSolution());
        }
        TreePath selectionPath = worldSolutionTree.getSelectionPath();
        try {
            DefaultTreeModel treeModel = (DefaultTreeModel) worldSolutionTree.getModel();
            treeModel.reload();
        } catch (Exception e) {
                        System.out.println("Automatically Generated Exception Log(Ice2dPanel.java,1516)[" +e.getClass()+"]: "+e.getMessage());
            logger.debug("Exception caught in Ice2dPanel.refreshWorldTree():", e);
        }
        worldSolutionTree.setSelectionPath(selectionPath);

    }

    /**
     * Same steps as refreshWorldTree for the catalog tree; a tree created here starts with an
     * empty selection.
     */
    private static void refreshCatalogTree() {
        if (worldCatalogTree == null) {
            worldCatalogTree = new JTree();
        }
        TreePath selectionPath = worldCatalogTree.getSelectionPath();
        try {
            DefaultTreeModel treeModel = (DefaultTreeModel) worldCatalogTree.getModel();
            treeModel.reload();
        } catch (Exception e) {
                        System.out.println("Automatically Generated Exception Log(Ice2dPanel.java,1531)[" +e.getClass()+"]: "+e.getMessage());
            logger.debug("Exception caught in Ice2dPanel.refreshCatalogTree():", e);
        }
        worldCatalogTree.setSelectionPath(selectionPath);

    }

    public ImageToolButton getToolButton() {
        return toolButton;
    }

    public void setButton(ImageToolButton toolButton) {
        this.toolButton = toolButton;
    }

    /**
     * Called for library change events registered in initComponents; the catalog tree is reloaded
     * only when DISPLAY_SPECIFY_ICE is set.
     */
    public void libraryChanged() {
        refreshWorldTree();
        if (IceBoxApp.DISPLAY_SPECIFY_ICE) {
            refreshCatalogTree();
        }
    }

    public IceBoxMainPanel getMainPanel() {

        return this.mainPanel;
    }

    public JFrame getMainFrame() {
        return mainPanel.parentFrame;
    }

    /**
     * Returns the main panel's render view, which can differ from mainView2D; null when no main
     * panel is set.
     */
    public Render2D getRender2D() {
        if (mainPanel != null) {
            return mainPanel.getRender2D();
        } else {
            return null;
        }
    }

    /**
     * Breadth-first search from the model root for the first node whose toString equals name, so
     * with duplicate names the shallowest match wins; null when none matches. The model root must
     * be a DefaultMutableTreeNode.
     */
    private static DefaultMutableTreeNode findNode(String name, JTree tree) {
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();

        // Traverse tree from root
        Enumeration e = root.breadthFirstEnumeration();
        while (e.hasMoreElements()) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
            if (node.toString().equals(name)) {
                return node;
            }
        }
        return null;
    }

    /**
     * Same breadth-first name search, starting from the given node instead of a tree's model root.
     */
    public static DefaultMutableTreeNode findNode(String name, DefaultMutableTreeNode root) {

        // Traverse tree from root
        Enumeration e = root.breadthFirstEnumeration();
        while (e.hasMoreElements()) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
            if (node.toString().equals(name)) {
                return node;
            }
        }
        return null;
    }

    public Ice2dProductPalette getIce2dProductPalette() {
        return prodPalette;
    }

    /**
     * ORs the answers of every feature adapter; false when no adapters are registered.
     */
    private boolean ifPluginsRequireViewPartsButtonInTopBar() {
        boolean result = false;
        for (IceCoreFeatureAdapter icfa : PluginManager.getIceCoreFeatureCustomizer().getIceCoreFeatureAdapters()) {
            result |= icfa.showViewPartsButtonInTopBar();
        }
        return result;
    }



}
