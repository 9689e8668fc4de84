package net.lanmerex.icelib.ui.attribute.explorer.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.tree.DefaultMutableTreeNode;

import net.lanmerex.IceApp;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.IceBoxConstants;
import net.lanmerex.icebox.IceWindowStateListener;
import net.lanmerex.icebox.ice2dViewer.IncompleteBorder;
import net.lanmerex.icecad.cadtree.CADWindowEvent;
import net.lanmerex.icecomponents.ICEProgressBar;
import net.lanmerex.icelib.events.DataModelChangedEvent;
import net.lanmerex.icelib.events.DataModelListener;
import net.lanmerex.icelib.events.SelectionEvent;
import net.lanmerex.icelib.events.SelectionListener;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.icelib.main.commandmodules.CommandModuleStateEvent;
import net.lanmerex.icelib.main.commandmodules.CommandModuleStateListener;
import net.lanmerex.icelib.main.user.UserActionManager;
import net.lanmerex.icelib.ui.attribute.explorer.misc.FixedGlassPane;
import net.lanmerex.icelib.ui.attribute.explorer.tree.AttributeExplorerRootTreeNode;
import net.lanmerex.icelib.ui.attribute.explorer.tree.AttributeExplorerTreeNode;
import net.lanmerex.icelib.ui.attribute.explorer.ui.category.CategoryStateListener;
import net.lanmerex.icelib.ui.attribute.explorer.ui.category.InheritanceStateListener;
import net.lanmerex.icelib.ui.attribute.explorer.ui.constants.AttributeExplorerConstants;
import net.lanmerex.icelib.ui.attribute.explorer.ui.entity.EntityDetailsPanel;
import net.lanmerex.icelib.ui.attribute.explorer.ui.entity.PossibleValue;
import net.lanmerex.icelib.ui.attribute.explorer.utility.AttributeExplorerMode.AE_MODES;
import net.lanmerex.icelib.ui.attribute.explorer.utility.AttributeExplorerUtilities;
import net.lanmerex.icelib.ui.attribute.explorer.utility.InheritanceTypes.INHERITANCE;
import net.lanmerex.utilities.JFrameListener;
import net.dalmedex.common.config.windows.WindowConfigurable;
import net.dalmedex.common.config.windows.WindowProperties;
import net.dalmedex.common.config.windows.WindowPropertiesListener;
import net.dalmedex.icebox.utilities.IceProgressManager;
import net.dalmedex.icebox.utilities.IceProgressManager.ICEProgressStatusOwnerID;
import net.dalmedex.icecore.basemodule.util.TreeViewer;

import org.apache.log4j.Logger;

/**
 * The Attribute Explorer's main Frame
 */
public class AttributeExplorerMainFrame extends JFrame implements AttributeExplorerConstants, CategoryStateListener, SelectionListener, Runnable, IceWindowStateListener, ComponentListener, InheritanceStateListener, CommandModuleStateListener, DataModelListener, WindowConfigurable
{
    private static final long serialVersionUID = 2502003965952281079L;
    public static final String EXECUTABLE_NAME = "Attribute Explorer Apply";
    private TreeViewer treeViewer2, treeViewer;
    public static AttributeExplorerMainFrame aeMainFrame = null;
    private Map<String, Solution> solutions;
    private Solution buildSolution;
    private AttributeExplorerModeContainer currentTab;
    private static Logger logger = Logger.getLogger(AttributeExplorerMainFrame.class);
    private WindowListener aeWindowListener;
    private FixedGlassPane glass;
    private JTabbedPane tabs;
    public ICEProgressBar progressBar = new ICEProgressBar();
    private static Thread rebuilderThread;
    private static Thread rebuilderNextThread = null;
    public boolean windowClosing = false;
    
    private List<AttributeExplorerModeContainer> visibleModes;
    
    private static Map<String, Integer> viewTypes;
    private static Map<String, Boolean> viewExpandTypes;
    
    private static Object synch = new Object();
    private static int lastBuildSelectionCount = 0;
    private static AE_MODES lastBuildAEMode = null;
    
    private SortedSet<String> expandedConflicts;
    
    private boolean hasFocus = false;
    
    private TabChangeListener tabChangeListener = null;
    private int listenerId;
    
    private boolean changeTabState = true;
    
    /**
     * This value is to determine if the tabs currently exist in a built form.
     */
    private boolean areTabsBuilt = false;
    
    private String currentTitle = null;
    
    /**
     * Creates a new Attribute Explorer Main Frame
     * @param startMode0 The mode initially selected in this AE
     * @param extraModes The modes shown by this AE. If more than one mode is used, use a tab system.
     */
    private AttributeExplorerMainFrame(Solution buildSolution, Component parentWindow, AE_MODES startMode0, AE_MODES... extraModes)
    {
        if(UserActionManager.shouldRecord())
            UserActionManager.record("openAttributeExplorer", convertModesToString(startMode0), convertModesToString(extraModes));
        
        solutions = new HashMap<String, Solution>();
        this.buildSolution = buildSolution;
        // For a non-main build solution, the application's current solution is also tracked, so
        // its selection and data changes reach this frame.
        if(!buildSolution.isMainSolution())
            solutions.put(IceBoxApp.getCurrentSolution().getId(), IceBoxApp.getCurrentSolution());
        
        populateVisibleModes(startMode0, extraModes);
        
        expandedConflicts = new TreeSet<String>();
        
        // These maps are static, so view choices survive closing and reopening the frame. They are
        // created only once.
        if(viewTypes == null)
            viewTypes = new HashMap<String, Integer>();
        
        if(viewExpandTypes == null)
            viewExpandTypes = new HashMap<String, Boolean>();
        
        WindowAdapter focusListener = new WindowAdapter() {
            @Override
            public void windowGainedFocus(WindowEvent ev)
            {
                hasFocus = true;
            }
            
            public void windowLostFocus(WindowEvent ev)
            {
                hasFocus = false;
            }
        };
        
        // Registers this frame for window-property handling. initializeUI keeps
        // WindowPropertiesListener instances when it strips other listeners.
        WindowProperties.register(this);
        
        addWindowFocusListener(focusListener);
        CommandModule.getInstance().addComandModuleStateListener(this);
    }
    
    /**
     * Joins mode titles with '|'. For example, two modes titled A and B give "A|B", and no modes
     * give an empty string.
     */
    private static String convertModesToString(AE_MODES... modes)
    {
        StringBuilder sb = new StringBuilder();
        for(AE_MODES mode : modes)
        {
            if(sb.length() > 0)
                sb.append('|');
            
            sb.append(mode.getTitle());
        }
        return sb.toString();
    }
    
    /**
     * Gets the default inheritance state.
     * @return the default inheritance state.
     */
    public static INHERITANCE getDefaultInheritanceState()
    {
        return INHERITANCE.SELECTED_ENTITIES_ONLY;
    }
    
    /**
     * This determines which modes can be viewed in the AE window.
     * @param startMode0 The initial mode
     * @param extraModes The modes that should be created
     */
    private void populateVisibleModes(AE_MODES startMode0, AE_MODES... extraModes)
    {
        visibleModes = new LinkedList<AttributeExplorerModeContainer>();
        
        for(AE_MODES mode : extraModes)
        {
            AttributeExplorerModeContainer container = new AttributeExplorerModeContainer(mode);
            if(visibleModes.contains(container) == false)
                visibleModes.add(container);
            
            if(container.getMode().equals(startMode0))
                currentTab = container;
        }
    }
    
    /**
     * Opens the Attribute Explorer.
     */
    @Override
    public void run()
    {
        try
        {
            initializeFrameEssential();
            
            rebuild();
            
            setVisible(true);
            
            validate();
            repaint();
        }
        catch(Exception e)
        {
            System.out.println("Automatically Generated Exception Log(AttributeExplorerMainFrame.java,157)[" + e.getClass() + "]: " + e.getMessage());
            e.printStackTrace();
            destroyMainFrame();
        }
    }
    
    /**
     * Creates the Attribute Explorer's frame so some essential listeners and properties can work correctly.
     */
    private void initializeFrameEssential()
    {
        setExtendedState(JFrame.NORMAL);
        
        // Listen to selection and data model changes of every known solution
        for(Solution solution : solutions.values())
            addSolutionListeners(solution);
        
        aeWindowListener = new AttributeExplorerMainFrameStateListener(this);
        
        // Use the application icon instead of the default one
        setIconImage(IceBoxConstants.ICEBOX_IMAGE);
        
        // When the app forwards window-state events, those drive the frame. Only otherwise does
        // the always-on-top setting apply directly.
        if(IceApp.IS_AE_WINDOW_STATE_LISTENER)
            IceBoxApp.addWindowStateListenr(this);
        else if(IceBoxApp.PROPERTY_EDITOR_ALWAYS_ON_TOP)
            setAlwaysOnTop(true);
    }
    
    /**
     * Tells whether another rebuild is queued behind the running one.
     * @return True if a rebuild is queued, false otherwise.
     */
    public static boolean isRebuildRunning()
    {
        return rebuilderNextThread != null;
    }
    
    /**
     * Gets the current mode.
     * @return the current mode.
     */
    public AttributeExplorerModeContainer getCurrentMode()
    {
        return currentTab;
    }
    
    /**
     * This solves the current AE mode
     */
    private void solveTree()
    {
        currentTab.solve();
    }
    
    /**
     * This fires when the state of the application window changes
     */
    @Override
    public void updateState(final ComponentEvent e)
    {
        new Thread("AI Explorer Window State Update")
        {
            public void run()
            {
                if(e.getID() == WindowEvent.WINDOW_DEICONIFIED)
                    setExtendedState(NORMAL);
                
                if(e.getID() == WindowEvent.WINDOW_ACTIVATED)
                {
                    // make sure that if the window was clicked away from that when it comes back the window isn't minimized
                    if(e instanceof CADWindowEvent)
                    {
                        if(getExtendedState() == ICONIFIED)
                        {
                            try
                            {
                                Thread.sleep(500);
                            }
                            catch(InterruptedException f)
                            {
                                f.printStackTrace();
                            }
                            setExtendedState(NORMAL);
                        }
                    }
                    
                    // Focus is switched off while raising, so toFront does not take focus from the
                    // window the user clicked. Toggling always-on-top brings the frame above other
                    // windows without leaving it pinned there.
                    setFocusableWindowState(false);
                    if(IceBoxApp.PROPERTY_EDITOR_ALWAYS_ON_TOP)
                    {
                        toFront();
                        setAlwaysOnTop(true);
                        setAlwaysOnTop(false);
                    }
                    setFocusableWindowState(true);
                }
                
                if(e.getID() == WindowEvent.WINDOW_DEACTIVATED)
                {
                    
                }
                
                if(e.getID() == WindowEvent.WINDOW_ICONIFIED)
                    setExtendedState(ICONIFIED);
                
                validate();
                repaint();
            }
        }.start();
    }
    
    @Override
    public void componentHidden(ComponentEvent arg0)
    {
    }
    
    @Override
    public void componentMoved(ComponentEvent arg0)
    {
    }
    
    @Override
    public void componentResized(ComponentEvent arg0)
    {
    }
    
    @Override
    public void componentShown(ComponentEvent arg0)
    {
    }
    
    /**
     * Gets the current mode of the Attribute Explorer
     * @return The current mode of the Attribute Explorer
     */
    public AE_MODES getEditorMode()
    {
        return currentTab.getMode();
    }
    
    /**
     * This determines the maximum proxy width for the AE Windows.
     * @return Maximum proxy width
     */
    public int getMaxProxyWidth()
    {
        return getWidth();
    }
    
    /**
     * Initializes the user interface.
     */
    public void initializeUI()
    {
        // Remove all listeners except the frame and window property listeners, so the AE has a single behavior
        for(ComponentListener cl : getComponentListeners())
        {
            if(!(cl instanceof JFrameListener))
            {
                removeComponentListener(cl);
            }
        }
        for(WindowListener wl : getWindowListeners())
        {
            if(!(wl instanceof WindowPropertiesListener))
            {
                removeWindowListener(wl);
            }
        }
        
        addComponentListener(this);
        addWindowListener(aeWindowListener);
        
        setTitle(getAETitle());
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        
        getContentPane().removeAll();
        
        buildTabs();
        
        JScrollPane pane = currentTab.getPane();
        pane.setViewportView(getAEContent());
        Point curScrollPos = currentTab.getCurrentScrollPosition();
        if(pane.getViewport() != null && curScrollPos != null)
            pane.getViewport().setViewPosition(curScrollPos);
        
        // With one mode the pane goes straight into the content pane and no tabs exist. indexOfTab
        // then returns -1, which JTabbedPane accepts as "no selection".
        currentTab.setPane(pane);
        
        // This BUILDS it all
        if(visibleModes.size() > 1)
            getContentPane().add(tabs);
        else if(visibleModes.size() == 1)
            getContentPane().add(visibleModes.get(0).getPane());
        
        tabs.setSelectedIndex(tabs.indexOfTab(currentTab.getTitle()));
        
        // Restore the focus if the frame had it
        if(hasFocus)
            pane.grabFocus();
    }
    
    /**
     * Builds the tabs if they were never created before.
     */
    private void buildTabs()
    {
        if(areTabsBuilt)
            return;
        
        if(tabs == null)
            tabs = new JTabbedPane();
        
        // The first addTab selects index 0 and fires a change event. changeTabState stays false
        // during the loop so the listener ignores those events.
        tabChangeListener = new TabChangeListener();
        tabs.addChangeListener(tabChangeListener);
        
        // The AE has all tabs on the top side
        tabs.setTabPlacement(JTabbedPane.TOP);
        
        changeTabState = false;
        
        for(AttributeExplorerModeContainer container : visibleModes)
        {
            JScrollPane scroll = null;
            
            // Only the current mode gets real content and the loading glass pane. Other tabs hold
            // an empty panel until they are selected and rebuilt.
            if(container.equals(currentTab))
            {
                scroll = new JScrollPane(getAEContent());
                scroll.setBackground(Color.WHITE);
                createGlassPane();
            }
            else
                scroll = new JScrollPane(new JPanel());
            
            scroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
            scroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            // Block scroll is 144 px, three unit steps of 48 px.
            scroll.getVerticalScrollBar().setBlockIncrement(144);
            scroll.getVerticalScrollBar().setUnitIncrement(48);
            
            Icon icon = null;
            try
            {
                icon = container.getMode().getIcon();
            }
            catch(IOException e)
            {
                e.printStackTrace();
            }
            
            //If there is only 1 mode, it does not need a tab rendered.
            if(visibleModes.size() > 1)
                tabs.addTab(container.getTitle(), icon, scroll);
            
            Point curScrollPos = container.getCurrentScrollPosition();
            if(scroll.getViewport() != null && curScrollPos != null)
                scroll.getViewport().setViewPosition(curScrollPos);
            
            container.setPane(scroll);
        }
        
        areTabsBuilt = true;
        changeTabState = true;
    }
    
    /**
     * Gets the title to present on the top of the Attribute Explorer when the AE is considered "Ready to show"
     * @return The title of the Attribute Explorer
     */
    private String getAETitle()
    {
        String title = "";
        
        if(visibleModes != null && visibleModes.size() > 0)
        {
            if(visibleModes.size() == 1)
                title += visibleModes.get(0).getTitle() + " ";
            else
                if(visibleModes.size() == 2)
                    title += visibleModes.get(0).getTitle() + " and " + visibleModes.get(1).getTitle() + " ";
            
            title += "Editor";
        }
        
        return title;
    }
    
    /**
     * Tells whether this is a global property editor.
     * @return False, always.
     */
    public boolean isGlobalPropertyEditor()
    {
        return false;
    }
    
    /**
     * Tells whether the given solution uses a global property editor.
     * @param solution
     * @return False, always.
     */
    public static boolean isGlobalPropertyEditor(Solution solution)
    {
        return false;
    }
    
    /**
     * Creates the glass pane to display while attributes are populated.
     */
    private void createGlassPane()
    {
        glass = new FixedGlassPane(getJMenuBar(), getContentPane());
        
        glass.setSemiTransparent(true);
        
        GridBagConstraints gc = new GridBagConstraints();
        GridBagLayout gbl = new GridBagLayout();
        glass.setLayout(gbl);
        glass.setOpaque(false);
        
        double[] columnWeights =
            { 0.5, 1.0, 1.0, 0.5 };
        int[] columnWidths =
            { 10, 1, 1, 10 };
        double[] rowWeights =
            { 0.5, 0.0, 0.0, 0.5 };
        int[] rowHeights =
            { 0, 1, 1, 0 };
        
        gbl.columnWeights = columnWeights;
        gbl.columnWidths = columnWidths;
        gbl.rowWeights = rowWeights;
        gbl.rowHeights = rowHeights;
        
        gc.gridx = 1;
        gc.gridy = 1;
        gc.gridheight = 1;
        gc.gridwidth = 2;
        gc.fill = GridBagConstraints.HORIZONTAL;
        gc.anchor = GridBagConstraints.CENTER;
        gc.insets = new Insets(10, 10, 10, 10);
        
        JLabel loadingLabel = new JLabel("\tLoading...\t");
        loadingLabel.setFont(new Font("Tahoma", Font.BOLD, 14));
        loadingLabel.setForeground(Color.decode("#235BDD"));
        glass.add(loadingLabel, gc);
        
        gc.gridx = 1;
        gc.gridy = 2;
        gc.gridheight = 1;
        gc.gridwidth = 2;
        gc.fill = GridBagConstraints.HORIZONTAL;
        gc.anchor = GridBagConstraints.WEST;
        gc.insets = new Insets(10, 10, 10, 10);
        
        progressBar.setBorder(new IncompleteBorder(true, true, true, true, 1.0f, IceBoxConstants.FOREVER_BLUE));
        progressBar.setBarColor(IceBoxConstants.FOREVER_BLUE);
        
        glass.add(progressBar, gc);
        
        glass.setNeedToRedispatch(false);
        glass.setVisible(true);
        
        setGlassPane(glass);
    }
    
    /**
     * This is essentially user-initiated.
     */
    private void applyChange(INHERITANCE state, Collection<String> categories, Collection<String> idLocations, Collection<PossibleValue> possibleValues, PossibleValue excludePossibleValue, Collection<Byte> groups, Collection<EntityObject> entities, String catalogName)
    {
        // Here's where we'll do the command module work.
        CommandModule mod = CommandModule.getInstance(buildSolution);
        
        // Just make sure ""global"" editors really only do work on ALL enities instead of with respect to the inheritance state
        if(isGlobalPropertyEditor())
            state = INHERITANCE.ALL_ENTITIES;
        
        for(AttributeExplorerModeContainer container : visibleModes)
        {
            JScrollPane pane = container.getPane();
            if(pane != null && pane.getViewport() != null)
                container.setCurrentScrollPosition(pane.getViewport().getViewPosition());
        }
        
        // Run the apply command for the changed attributes.
        mod.executeAttributeExplorerApplyCommand(buildSolution, categories, idLocations, possibleValues, excludePossibleValue, state, groups, entities, catalogName);
    }
    
    /**
     * Shows the glassPane, and the progress
     */
    private void showGlassPane()
    {
        Runnable r = new Runnable()
        {
            public void run()
            {
                if(glass != null)
                {
                    glass.setNeedToRedispatch(false);
                    glass.setVisible(true);
                }
            }
        };
        if(EventQueue.isDispatchThread())
            r.run();
        else
            SwingUtilities.invokeLater(r);
    }
    
    /**
     * Hides the glass pane
     */
    private void hideGlassPane()
    {
        Runnable r = new Runnable()
        {
            @Override
            public void run()
            {
                if(glass != null)
                {
                    glass.setNeedToRedispatch(true);
                    glass.setVisible(false);
                }
            }
        };
        
        if(EventQueue.isDispatchThread())
            r.run();
        else
            SwingUtilities.invokeLater(r);
    }
    
    /**
     * Requests that the Attribute Explorer be shown, from within the Swing Event Listener Thread
     * @return
     */
    public static AttributeExplorerMainFrame showInstance(Solution buildSolution, Component parentWindow, AE_MODES startMode0, AE_MODES... extraModes)
    {
        if(isRebuildRunning())
        {
            logger.warn("A second AE instance was requested while the last one was still launching. Skipping the newest instance");
        }
        else
        {
            synchronized(synch)
            {
                if(aeMainFrame == null)
                    aeMainFrame = new AttributeExplorerMainFrame(buildSolution, parentWindow, startMode0, extraModes);
                else
                    if(aeMainFrame != null && (aeMainFrame.isGlobalPropertyEditor() != isGlobalPropertyEditor(buildSolution) || aeMainFrame.currentTab.getMode() != startMode0))
                    {
                        logger.debug("Reopening Attribute Explorer due to different AE mode selected");
                        aeMainFrame.destroyMainFrame();
                        aeMainFrame = new AttributeExplorerMainFrame(buildSolution, parentWindow, startMode0, extraModes);
                    }
                
                // Add the new solution to the list
                aeMainFrame.solutions.put(buildSolution.getId(), buildSolution);
                
                // A reused frame showing another solution switches to this one and rebuilds.
                if(!aeMainFrame.buildSolution.getId().equals(buildSolution.getId()))
                {
                    aeMainFrame.buildSolution = buildSolution;
                    aeMainFrame.rebuild();
                }
                
                // The frame is always opened on the event thread, directly when already on it.
                if(java.awt.EventQueue.isDispatchThread())
                {
                    aeMainFrame.run();
                }
                else
                {
                    SwingUtilities.invokeLater(aeMainFrame);
                }
            }
        }
        
        return aeMainFrame;
    }
    
    /**
     * Gets the single instance of the Attribute Explorer
     * @return
     */
    public static AttributeExplorerMainFrame getInstance()
    {
        return aeMainFrame;
    }
    

    public void clearCategoryInteractionHistory()
    {
        // Clears away what the user did to the categories.
        currentTab.clearCategoryInteractionHistory();
    }
    
    /**
     * What happens when the inheritance state changes
     */
    @Override
    public void inheritanceStateChanged(INHERITANCE state)
    {
        currentTab.inheritanceStateChanged(state);
    }
    
    @Override
    public void catalogNameChanged(String catalogName)
    {
        currentTab.catalogNameChanged(catalogName);
    }
    
    /**
     * This accesses the content on the current AE mode
     * @return The content of the current AE Mode
     */
    private Component getAEContent()
    {
        return currentTab.getAEContent();
    }
    
    /**
     * "Initializes the Tree" if no further rebuild is queued
     */
    private void initializeAETrees()
    {
        // The trees are built only when no newer rebuild is queued, since that rebuild would
        // replace the result anyway.
        synchronized(synch)
        {
            if(!isRebuildRunning())
            {
                currentTab.initializeAETrees(getBuildSolution());
                
                if(AttributeExplorerTreeNode.DEBUG_MODE)
                    showDebugScreens();
            }
        }
    }
    
    /**
     * Redraws the user interface and shows the frame.
     */
    public void redraw()
    {
        initializeUI();
        
        validate();
        repaint();
        if(IceBoxApp.PROPERTY_EDITOR_ALWAYS_ON_TOP)
            toFront();
        setVisible(true);
    }
    
    /**
     * Signals the AttributeExplorer to rebuild using resetModes=true and refreshTree=true
     */
    public void rebuild()
    {
        rebuild(true, true);
    }
    
    /**
     * Signals the AttributeExplorer to rebuild.
     * @param resetModes
     * @param refreshTree
     */
    private void rebuild(boolean resetModes, boolean refreshTree)
    {
        
        // Bail out before taking the lock when the frame is already destroyed (aeMainFrame
        // cleared) or no modes were ever set up.
        if(aeMainFrame == null || visibleModes == null)
            return;
        
        // Nothing was selected at the last build nor now, in the same mode,
        // so there is nothing to rebuild
        if(lastBuildSelectionCount == 0 && buildSolution.getSelectedEntityCount() == 0 && getEditorMode() == lastBuildAEMode)
        {
            if(!isRebuildRunning())
            {
                hideGlassPane();
            }
            
            return;
        }
        
        // At most one rebuilder runs and at most one waits behind it. A new request while one runs
        // replaces any earlier queued request, so only the newest one follows.
        synchronized(synch)
        {
            
            showGlassPane();
            if(rebuilderThread == null)
            {
                rebuilderThread = new RebuilderThread(this, buildSolution, resetModes, refreshTree);
                rebuilderThread.start();
            }
            else
            {
                rebuilderNextThread = new RebuilderThread(this, buildSolution, resetModes, refreshTree);
            }
            
            // Other modes are emptied so they rebuild when next shown. The current mode is left
            // alone because its rebuilder may already have finished.
            if(resetModes)
            {
                for(AttributeExplorerModeContainer container : visibleModes)
                {
                    //The current mode could have finished rebuilding already.
                    if(!container.equals(currentTab))
                        container.clear();
                }
            }
        }
    }
    
    /**
     * Rebuilds one solution off the event thread. The thread starts the queued rebuilder when it
     * ends, so rebuilds run one after another in request order, skipping replaced ones.
     */
    private class RebuilderThread extends Thread
    {
        final Solution solution;
        final boolean resetModes;
        final boolean refreshTree;
        final AttributeExplorerMainFrame frame;
        
        public RebuilderThread(AttributeExplorerMainFrame frame, Solution buildSolution, boolean resetModes, boolean refreshTree)
        {
            super("AE-Rebuilder");
            
            solution = buildSolution;
            this.resetModes = resetModes;
            this.refreshTree = refreshTree;
            this.frame = frame;
        }
        
        @Override
        public void run()
        {
            if(refreshTree)
            {
                try
                {
                    // The selection count and mode are read under the solution's read lock,
                    // together with the tree build. The early exit in rebuild compares against
                    // these values.
                    solution.getReadLock();
                    lastBuildSelectionCount = solution.getSelectedEntityCount();
                    lastBuildAEMode = frame.getEditorMode();
                    
                    initializeFrame(frame);
                    frame.initializeAETrees();
                }
                finally
                {
                    solution.releaseReadLock();
                }
            }
            
            // Posts the UI rebuild to the event thread. It may run after this thread has already
            // started the next rebuilder.
            buildContainers(frame);
            
            synchronized(synch)
            {
            // Cleared before the closing check, so destroyMainFrame takes its immediate path
            // instead of deferring again.
            rebuilderThread = null;
            
            // Just destroy the AE instead
            if(windowClosing)
                destroyMainFrame();
            
            // The glass pane stays up while another rebuild is queued and is hidden only after the
            // last one.
            if(rebuilderNextThread != null)
            {
                rebuilderThread = rebuilderNextThread;
                rebuilderNextThread = null;
                rebuilderThread.start();
            }
            
            else
            {
                hideGlassPane();
            }
            }
        }
    }
    
    /**
     * This rebuilds the user interface of the given frame.
     * @param frame
     */
    private void buildContainers(final AttributeExplorerMainFrame frame)
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                if(frame != null)
                {
                    frame.initializeUI();
                    IceProgressManager.hideStatusWindow(ICEProgressStatusOwnerID.PROPERTY_EDITOR);
                    frame.validate();
                    frame.repaint();
                }
                
            }
        });
    }
    
    /**
     * Show a glasspane and progress in this frame.
     * @param frame
     */
    private void initializeFrame(final AttributeExplorerMainFrame frame)
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                frame.setTitle(getAETitle());
                frame.removeWindowListener(aeWindowListener);
                frame.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
                
                frame.getContentPane().removeAll();
                frame.setBackground(Color.WHITE);
                frame.createGlassPane();
                
                // The status window started here is hidden in buildContainers.
                IceProgressManager.startProgressStatus("Initializing Property Editor....", 1000, ICEProgressStatusOwnerID.PROPERTY_EDITOR);
            }
        });
    }
    
    /**
     * What happens when the model changes in the data model.
     */
    @Override
    public void dataModelChanged(DataModelChangedEvent ev)
    {
        somethingChanged(ev.getRoot());
    }
    
    /**
     * When the selection in the selection model changes.
     */
    @Override
    public void selectionChanged(SelectionEvent ev)
    {
        somethingChanged(ev.getSolution());
    }
    
    /**
     * "Something Changed"
     * @param root
     */
    private void somethingChanged(Solution root)
    {
        if(AttributeExplorerRootTreeNode.DEBUG_MODE)
            logger.debug("-- Attribute Explorer rebuilding for " + root);
        
        buildSolution = (root == null) ? this.buildSolution : root;
        
        rebuild();
    }
    
    /**
     * This disposes the Attribute Explorer from your Windows system.
     */
    public void destroyMainFrame()
    {
        if(rebuilderThread != null)
        {
            windowClosing = true;
        }
        else
        {
            synchronized(synch)
            {
                logger.debug("Destroying Attribute Explorer");
                IceBoxApp.removeWindowStateListener(this);
                removeSolutionListeners();
                if(aeMainFrame == this)
                    aeMainFrame = null;
                destroyDebugScreens();
                dispose();
                CommandModule.getInstance().removeCommandModuleStateListener(this);
                logger.debug("Destroyed Attribute Explorer");
            }
            
            // This is to ensure the Main Frame is garbage collected.
            if(aeMainFrame == this)
                aeMainFrame = null;
            
            destroyDebugScreens();
            dispose();
            CommandModule.getInstance().removeCommandModuleStateListener(this);
            logger.debug("Destroyed Attribute Explorer");
        }
    }
    
    /**
     * Removes the separate trees opened in the debugging AE instance.
     */
    private void destroyDebugScreens()
    {
        if(treeViewer != null)
        {
            treeViewer.setVisible(false);
            treeViewer.dispose();
        }
        
        if(treeViewer2 != null)
        {
            treeViewer2.setVisible(false);
            treeViewer2.dispose();
        }
    }
    
    /**
     * This shows the debugging screens for the Attribute Explorer
     */
    public void showDebugScreens()
    {
        if(treeViewer == null)
            treeViewer = new TreeViewer();
        
        treeViewer.setSize(800, 800);
        treeViewer.setTitle("Master Tree (" + currentTab.getTitle() + ")");
        DefaultMutableTreeNode masterTNode = new DefaultMutableTreeNode("Root");
        masterTNode.add(currentTab.getMasterTreeRootNode());
        treeViewer.rebuildTree(masterTNode);
        
        if(treeViewer2 == null)
            treeViewer2 = new TreeViewer();
        
        treeViewer2.setSize(800, 800);
        treeViewer2.setTitle("Slave (" + currentTab.getTitle() + ")");
        DefaultMutableTreeNode slaveTNode = new DefaultMutableTreeNode("Root");
        slaveTNode.add(currentTab.getSlaveRootNode());
        treeViewer2.rebuildTree(slaveTNode);
    }
    
    /**
     * This informs the Attribute Explorer that a user may have just updated an attribute
     * 
     * @param updatesAttribute
     * @param allEntitiesAttribute
     * @param allValues
     * @param removeAttribute
     * @param groupIDs
     * @param entities
     * @param state
     */
    public void applyAttributeChanges(Collection<String> updatesAttribute, Collection<String> allEntitiesAttribute, Collection<PossibleValue> allValues, PossibleValue removeAttribute, Collection<Byte> groupIDs, Collection<EntityObject> entities, INHERITANCE state)
    {
        currentTab.saveCollapsibleInfo();
        applyChange(state, updatesAttribute, allEntitiesAttribute, allValues, removeAttribute, groupIDs, entities, currentTab.getCurrentCatalogNameSelection());
    }
    
    /**
     * Looks up the current selctions on the Catalog Selector.
     * @return
     */
    public static String getCurrentCatalogNameSelection()
    {
        if(aeMainFrame != null)
            return aeMainFrame.getCurrentMode().getCurrentCatalogNameSelection();
        
        return null;
    }
    
    /**
     * Gets the current state of the Inheritance state.
     * @return The current state of the Inheritance State.
     */
    public static INHERITANCE getCurrentInheritanceState()
    {
        if(aeMainFrame != null)
            return aeMainFrame.getCurrentMode().getCurrentInheritanceState();
        else
            return getDefaultInheritanceState();
    }
    
    /**
     * This is what happens when the Category's Expanded or Collapsed state changes.
     */
    @Override
    public void categoryStateChanged(String actionCommand, boolean isExpand)
    {
        currentTab.categoryStateChanged(actionCommand, isExpand);
    }
    
    /* Code used to keep track of the tree across mode instances */
    
    /**
     * This determines whether or not a conflict can be expanded in the renderer.
     * @param categoryValuesConflict
     * @param isExpandable
     */
    public void setIsExpandable(String categoryValuesConflict, boolean isExpandable)
    {
        if(isExpandable)
            expandedConflicts.add(categoryValuesConflict);
        else
            expandedConflicts.remove(categoryValuesConflict);
    }
    
    /**
     * Checks whether this conflict is expandable.
     * @param categoryValuesConflict
     * @return
     */
    public boolean isExpandable(String categoryValuesConflict)
    {
        return expandedConflicts.contains(categoryValuesConflict);
    }
    
    /**
     * Sets what kind of view this multi-valued attribute will be rendered as
     * 
     * @param id
     * @param mode
     *            <code>EntityDetailsPanel.LIST</code> or
     *            <code>EntityDetailsPanel.IMAGE</code>
     */
    public void setViewType(String id, int mode)
    {
        viewTypes.put(id, mode);
    }
    
    /**
     * This gets the type of view for a given view ID.
     * @param id
     * @return
     */
    public int getViewType(String id)
    {
        Integer type = viewTypes.get(id);
        return (type == null) ? EntityDetailsPanel.IMAGE : type.intValue();
    }
    
    /**
     * Sets whether the given view name is going to be expanded or not.
     * @param id
     * @param expand
     */
    public void setViewExpandType(String id, boolean expand)
    {
        viewExpandTypes.put(id, expand);
    }
    
    /**
     * This gets whether the view type is expanded or not.
     * @param id
     * @return
     */
    public boolean getViewExpandType(String id)
    {
        Boolean b = viewExpandTypes.get(id);
        return (b == null) ? true : b;
    }
    
    /**
     * Gets the current build solution for a tree in the Attribute Explorer.
     * @return
     */
    public Solution getBuildSolution()
    {
        return buildSolution;
    }
    
    /**
     * Removes a solution from the AE.
     * @param solution
     */
    public void removeSolution(Solution solution)
    {
        if(solution != null)
        {
            removeSolutionListeners(solution);
            solutions.remove(solution.getId());
            
            // The removed solution was being built, so switch to the current one
            if(buildSolution.getId().equals(solution.getId()))
            {
                buildSolution = IceBoxApp.getCurrentSolution();
                rebuild();
            }
        }
    }
    
    /**
     * Removes all solution listeners from the Attribute Explorer.
     */
    public void removeSolutionListeners()
    {
        for(Solution solution : solutions.values())
        {
            removeSolutionListeners(solution);
            AttributeExplorerUtilities.removeDynamicAttributesForOnTheFlyAttributeInterface(solution);
        }
        
        solutions.clear();
    }
    
    /**
     * Removes the SelectionListeners and DataModelListeners from a given solution.
     * @param solution
     */
    private void removeSolutionListeners(Solution solution)
    {
        if(AttributeExplorerRootTreeNode.DEBUG_MODE)
            logger.debug("AE removing solution listeners on : " + solution);
        
        solution.removeSelectionListener(this);
        solution.removeDataModelListener(this);
    }
    
    /**
     * Adds the SelectionListeners and DataModelListeners to a given solution.
     * @param solution
     */
    private void addSolutionListeners(Solution solution)
    {
        if(AttributeExplorerRootTreeNode.DEBUG_MODE)
            logger.debug("AE adding solution listeners to : " + solution);
        
        solution.addSelectionListener(this);
        solution.addDataModelListener(this);
    }
    
    /**
     * Tells whether or not a given solution is contained with the set of this AE's solutions.
     * @param solution
     * @return
     */
    public boolean containsSolution(Solution solution)
    {
        return solutions.containsKey(solution.getId());
    }
    
    /**
     * Lets the Attribute Explorer know to transfer the oldId as the newId
     * @param oldId
     * @param newId
     */
    public void updateSolution(String oldId, String newId)
    {
        if(oldId == null || newId == null || oldId.equals(newId))
            return;
        else
            if(!solutions.containsKey(oldId))
                return;
        
        solutions.put(newId, solutions.get(oldId));
        solutions.remove(oldId);
    }
    
    /**
     * This is only used when a mode has already been rendered and needs to be redrawn from the solve
     */
    public void resolveView()
    {
        solveTree();
        
        if(AttributeExplorerTreeNode.DEBUG_MODE)
        {
            destroyDebugScreens();
            showDebugScreens();
        }
        
        initializeUI();
        
        validate();
        repaint();
    }
    
    /**
     * The ID for this window's CommandModuleStateListener.
     */
    @Override
    public int getListenerId()
    {
        return listenerId;
    }
    
    /**
     * The stage for this repaint.
     */
    @Override
    public int getStage()
    {
        return 1;
    }
    
    /**
     * Sets the given ID to the window as the CommandModuleStateListener
     */
    @Override
    public void setListenerId(int id)
    {
        listenerId = id;
    }
    
    /**
     * This shows or hides the glass pane around the commands the user runs
     */
    @Override
    public void commandModuleStateChanged(CommandModuleStateEvent ev)
    {
        // The glass pane shows on state 1 for commands that call solve. It hides on state 0 for
        // commands that refresh this explorer.
        if(ev.currentCommand.doesCommandCallSolve() && ev.state == 1)
            showGlassPane();
        
        if(ev.state == 0 && ev.currentCommand.refreshAttributeExplorer())
            hideGlassPane();
    }
    
    /**
     * Switching tabs saves the old tab's scroll position and makes the newly selected tab current.
     */
    public class TabChangeListener implements ChangeListener
    {
        /**
         * This method is executed when the tabs of the modes are switched between.
         */
        @Override
        public void stateChanged(ChangeEvent arg0)
        {
            // Events fired while buildTabs adds tabs are ignored.
            if(changeTabState == false)
                return;
            
            AttributeExplorerModeContainer newAMC = null;
            JTabbedPane tabPane = (JTabbedPane) arg0.getSource();
            String tabText = tabPane.getTitleAt(tabPane.getSelectedIndex());
            
            // Tabs are matched to modes by title, so mode titles must be unique.
            for(AttributeExplorerModeContainer container : visibleModes)
            {
                if(container.getTitle().equals(tabText))
                {
                    newAMC = container;
                    break;
                }
            }
            
            JScrollPane pane = currentTab.getPane();
            if(pane != null && pane.getViewport() != null)
            {
                currentTab.setCurrentScrollPosition(pane.getViewport().getViewPosition());
            }
            currentTab = newAMC;
            
            // Reselecting the same title does not rebuild. Otherwise other modes keep their
            // content, and the tree is refreshed only if the new mode has nothing built yet.
            if(!tabText.equals(currentTitle))
                rebuild(false, newAMC.isEmpty());
            
            currentTitle = tabText;
            
            if(AttributeExplorerTreeNode.DEBUG_MODE)
                showDebugScreens();
        }
    }
    
    public HashMap<String, String> getCustomProperties()
    {
        return null;
    }
    
    public Window getWindow()
    {
        return this;
    }
    
    public String getConfigurableKey()
    {
        return "editor";
    }
    
    public void applyCustomProperties(Properties props)
    {
        
    }
    
    public String getPropertyFileLocation()
    {
        return "Property_Files/WindowConfiguration.properties";
    }
    
    /**
     * The default is 675x500, centred on the parent.
     */
    public void applyDefaultProperties(Window window)
    {
        setSize(675, 500);
        setLocationRelativeTo(getParent());
    }
    
}
