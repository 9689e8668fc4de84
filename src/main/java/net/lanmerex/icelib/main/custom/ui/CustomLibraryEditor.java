/*
 * Shows one dialog with a tab for each custom library group. Each tab holds a tree of library and
 * entity nodes beneath a header with dealer details and expand/collapse buttons. showEditor
 * creates one shared instance on the Swing event thread and reuses it afterwards, and init
 * subscribes it to the solution's data model changes. On each change it recounts how many entities
 * in the solution link to each custom entity, keyed by library name and entity key, then rebuilds
 * every tab's tree model. Closing the window asks each group to profile its entities before the
 * dialog is disposed.
 */
package net.lanmerex.icelib.main.custom.ui;

import com.dalmedex.icebox.icecore.aspects.IceCustomLibraryLinkAspect;
import com.dalmedex.icebox.icecore.aspects.utilities.EntityClassFilter;
import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import net.lanmerex.IceApp;
import net.lanmerex.icebox.IceExceptionHandler;
import net.lanmerex.icebox.canvas2d.ICEEventQueue;
import net.lanmerex.icebox.canvas2d.IceQueueExecutable;
import net.lanmerex.icelib.events.DataModelChangedEvent;
import net.lanmerex.icelib.events.DataModelListener;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.custom.CustomControlEntity;
import net.lanmerex.icelib.main.custom.CustomLibrary;
import net.lanmerex.icelib.main.custom.CustomLibraryGroup;
import net.lanmerex.icelib.main.custom.CustomLibraryLink;
import net.lanmerex.icelib.main.custom.CustomLibraryLinkObject;
import net.lanmerex.utilities.IceDialog;
import net.dalmedex.icebox.utilities.Path;

@SuppressWarnings("serial")
public class CustomLibraryEditor implements DataModelListener{

	private IceDialog frame=null;
	private JTabbedPane tabbedPane = new JTabbedPane(JTabbedPane.BOTTOM);
	/**
	 * Trees keyed by tab title. refresh matches groups to trees by this title, and the
	 * expand/collapse buttons look their tree up here, so two groups with the same title end up
	 * sharing the entry written last.
	 */
	private Map<String, JTree> treeMap = new HashMap<String, JTree>();
	private List<CustomLibraryGroup> customLibGroups;
	/**
	 * Usage counts keyed by getMapKey(library name, entity key). The map also serves as the lock
	 * object while the counts are rebuilt.
	 */
	private HashMap<String, Integer> customEntityUsedMap = new HashMap<String, Integer>();
	/**
	 * True while the map is being refilled, so that getCustomEntityCount reports 0 instead of a
	 * partial count.
	 */
	private boolean updatingCustomEntityUsedMap = false;
	
	
	public static String DEFAULT_TAB_NAME = "Other";
	public static String DEFAULT_IMAGE = Path.ICE_2D_ICONS + "ice_logo.gif";
	
	/**
	 * Shared instance: set by showEditor and cleared only by destroy.
	 */
	private static CustomLibraryEditor editor = null;
	private Solution solution;
	/**
	 * Holds -1 until the data model assigns an id through setListenerId.
	 */
	private int listenerID = -1;
	
	/**
	 * Builds the dialog around the tab pane, fills the tabs from the solution's groups, shows the
	 * dialog and schedules the first usage count. The closing handler profiles entities and
	 * disposes the dialog but leaves the shared instance set.
	 */
	private CustomLibraryEditor(Solution solution, String title, String imagePath) {
		super();
		
		this.solution = solution;
		this.frame = new IceDialog(IceApp.getAAppFrame());
		this.frame.add(tabbedPane);
		
		frame.setSize(760,760);
        this.frame.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 11));
		frame.setTitle(title);
		frame.addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				profileCustomEntities();
				frame.dispose();
			}
		});
        
        // Must follow the solution assignment above, because createTabs reads the solution's
        // groups and dealer details.
        createTabs();
        
        frame.setVisible(true);
        frame.setName("CustomLibraryEditor");
        
        // Counting is deferred, so the trees first appear with every count at 0 until the
        // scheduled count and repaint run.
        initializeCustomEntityUsageCount();
		
	}

	/**
	 * Creates the shared editor on first use. On every call it rebinds the editor to the given
	 * solution, shows it and adds it as a listener, so the title only applies when the instance is
	 * first built. Runs directly on the event dispatch thread and otherwise is queued there; the
	 * Thread is used only as a Runnable and is never started.
	 */
	public static void showEditor(final Solution solution, final String title, final String imagePath) {
		Runnable r = new Runnable() {
			public void run() {
				if(editor == null) {
					editor = new CustomLibraryEditor(solution, title, imagePath);
				}
				editor.init(solution);
			}
		};
		
		if(SwingUtilities.isEventDispatchThread()) {
			r.run();
		} else {
			SwingUtilities.invokeLater(new Thread(r, "CustomLibraryEditor.showEditor"));
		}
	}
	
	/**
	 * Returns null before the first showEditor and again after destroy.
	 */
	public static Window getInstance() {
		return editor == null ? null : editor.getMainWindow();
	}
	
	public Window getMainWindow() {
		
		return frame;
	}

	public Solution getSolution() {
		return solution;
	}

	/**
	 * Replaces the solution used for counts, header labels and commands, then shows the dialog and
	 * subscribes to model changes.
	 */
	private void init(Solution solution) {
		this.solution = solution;
		frame.setVisible(true);
		solution.addDataModelListener(this);
	}
	
	/**
	 * Builds a fresh root for each group and installs it in the tree whose tab title equals the
	 * group's title. Groups without a matching tab get no tree, because tabs are only created in
	 * the constructor. Nodes are built on the calling thread, while the model swap is queued for
	 * the Swing thread.
	 */
	private void refresh() {
		customLibGroups = solution.getCustomLibraryGroups();
		if (customLibGroups != null
				&& customLibGroups.size() > 0) {
			for (int i = 0; i < customLibGroups.size(); ++i) {
				DefaultMutableTreeNode newNode = compileRoot(customLibGroups.get(i));
				for (String tabTitle : treeMap.keySet()) {
					if(tabTitle.equals(customLibGroups.get(i).getTabTitle())) {
						refreshTree(newNode, treeMap.get(tabTitle));
					}
				}

			}
		}
	}

	/**
	 * Clears the selection so it does not refer to nodes of the old model, then swaps in the new
	 * model. Every row is re-expanded because JTree does not carry expansion state over to a new
	 * model.
	 */
	private void refreshTree(final DefaultMutableTreeNode newNode,
							 final JTree tree) {
		SwingUtilities.invokeLater(new Runnable() {
			
			public void run() {
				if (tree != null) {
					tree.invalidate();
					tree.clearSelection();
					tree.setModel(new DefaultTreeModel(newNode));
					expandAll(tree);
					frame.repaint();
				}
			}
		});

	}

	/**
	 * The group node builds its whole subtree in its constructor, so the returned root is already
	 * complete.
	 */
	private DefaultMutableTreeNode compileRoot(CustomLibraryGroup group) {
		CustomLibraryGroupNode root = new CustomLibraryGroupNode(group, this);
		return root;
	}
	
	/**
	 * Only CustomNode instances offer a menu, and a null menu shows nothing. x and y are relative
	 * to component c.
	 */
	private void rightClickAction(int seletedRow, TreePath tp, Component c, int x, int y) {
		Object node = tp.getLastPathComponent();
		if(node instanceof CustomNode) {
			JPopupMenu pop = ((CustomNode)node).getMyPopUpMenu();
			if(pop != null) {
				pop.show(c, x, y);
			}
		}
	}
	
	private void addTab(int num, DefaultMutableTreeNode rootNode, final String tabTitle, String imagePath){
		final JTree tree = new JTree(rootNode);

		expandAll(tree);
		treeMap.put(tabTitle, tree);
		
		tree.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) { 
				int selRow = tree.getRowForLocation(e.getX(), e.getY());
				TreePath selTP = tree.getPathForLocation(e.getX(), e.getY());
				// getRowForLocation gives -1 when the press is not on a row (the path is then
				// null), and nothing happens.
				if (selRow != -1) {
					// A single press of the right button opens the node's popup at the press
					// position.
					if (e.getClickCount() == 1 && e.getButton() == MouseEvent.BUTTON3) {
						rightClickAction(selRow, selTP, e.getComponent(), e.getX(), e.getY());
					}
					if (e.getClickCount() == 2 && e.getButton() == MouseEvent.BUTTON1) {
						selTP.getLastPathComponent();
					}
				}

			}
		});


		JScrollPane panel = new JScrollPane(tree);
		panel.setVerticalScrollBar(new JScrollBar());
		panel.setBorder(null);

		// The header image is read from the group's own image path by getLogo.
		JPanel controlPanel = createControlPanel(getLogo(imagePath), tabTitle);
		JPanel masterPanel = new JPanel();
		masterPanel.setLayout(new BorderLayout());
		masterPanel.add("North",controlPanel);
		masterPanel.add("Center",panel);
		tabbedPane.addTab(tabTitle,masterPanel);
	}

	/**
	 * With no groups, one fallback tab named DEFAULT_TAB_NAME shows a single message node and the
	 * failure is reported as recoverable. Otherwise each non-null group gets one tab, in list
	 * order.
	 */
	private void createTabs(){
        customLibGroups = solution.getCustomLibraryGroups();
        if(customLibGroups == null || customLibGroups.size() == 0){
        	DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode("Failed to load custom library from file. You will not be able to create custom materials. Please contact helpdesk@vendor.example");
        	IceExceptionHandler.handleRecoverableException("Failed to load custom library from file.", new IllegalStateException("Failed to load custom library from file."));
        	addTab(0, rootNode, DEFAULT_TAB_NAME, DEFAULT_IMAGE);
        }else{
	    	for(int i = 0; i < customLibGroups.size(); i++) {
	    		CustomLibraryGroup group = customLibGroups.get(i);
	    		if(group == null) {
	    			continue;
	    		}
	    		DefaultMutableTreeNode rootNode = compileRoot(customLibGroups.get(i));
	    		addTab(i, rootNode, group.getTabTitle(), group.getImagePath());
	    	}
        }
	}
	
	/**
	 * Lays out a grid of 5 columns by 10 rows. The logo spans rows 1 to 7 of column 1, and the
	 * dealer lines fill rows 1 to 5 of column 3. The buttons and an empty panel span all five
	 * columns in rows 8 and 9. By the weight arrays, only columns 1 and 3 and row 1 take spare
	 * space.
	 */
	public JPanel createControlPanel(ImageIcon logo, final String tabTitle){
		GridBagLayout gbl = new GridBagLayout();

		JPanel panel2 = new JPanel();
        panel2.setLayout(gbl);

        GridBagConstraints gbc = new GridBagConstraints();
        int columnWidths[] = {20,270,200,200,50};
        
        int rowHeights[] = {5,20,20,20,20,20,10,15,20,5};
        double columnWeights[] = {0.0,0.5,0.0,0.5,0.0};
        double rowWeights[] = {0.0,0.5,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0};
        gbl.columnWeights=columnWeights;
        gbl.rowWeights=rowWeights;
        gbl.rowHeights=rowHeights;
        gbl.columnWidths=columnWidths;

        gbc.fill = GridBagConstraints.BOTH;
        


        JLabel jl3 = new JLabel();
		jl3.setIcon(logo);
		gbc.gridx = 1;
	    gbc.gridy = 1;
		gbc.gridheight = 7;
	    panel2.add(jl3,gbc);
	    
	    JLabel dealerName = new JLabel(solution.getDealerName());
	    gbc.gridx = 3;
	    gbc.gridy = 1;
	    // Reset because the reused constraints still carry the logo's height of 7.
	    gbc.gridheight=1;
	    panel2.add(dealerName,gbc);
	    
	    JLabel dealerAddress1 = new JLabel(solution.getDealerAddress());
	    gbc.gridx = 3;
	    gbc.gridy = 2;
	    panel2.add(dealerAddress1,gbc);
	    
	    // Built as city, province postal code, country; any null part is printed as the text null
	    // by string concatenation.
	    JLabel dealerAddress2 = new JLabel(solution.getDealerCity() + ", " + solution.getDealerProvince() +" " + solution.getDealerPostalCode() + ", " + solution.getDealerCountry());
	    gbc.gridx = 3;
	    gbc.gridy = 3;
	    panel2.add(dealerAddress2,gbc);
	    
	    JLabel jl5 = new JLabel("Phone: " + solution.getDealerPhone());
	    gbc.gridx = 3;
	    gbc.gridy = 4;
	    panel2.add(jl5,gbc);
	    
	    JLabel jl6 = new JLabel("Fax: " + solution.getDealerFax());
	    gbc.gridx = 3;
	    gbc.gridy = 5;
	    panel2.add(jl6,gbc);

	    JPanel buttonPanel = new JPanel();
	    JButton expand = new JButton("Expand all");

		// The tree is looked up by title at click time; addTab registers it in treeMap before this
		// panel is built.
		expand.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				expandAll(treeMap.get(tabTitle));
			}
		});

	    buttonPanel.add(expand);
	    JButton collapse = new JButton("Collapse all");
		collapse.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				collapseAll(treeMap.get(tabTitle));
			}
		});
	    buttonPanel.add(collapse);
	    gbc.gridx = 0;
	    gbc.gridy = 8;
	    gbc.gridwidth=5;
	    panel2.add(buttonPanel,gbc);

	    JPanel qualityPanel = new JPanel();
	    gbc.gridx = 0;
	    gbc.gridy = 9;
	    gbc.gridwidth = 5;
	    panel2.add(qualityPanel, gbc);
	
	    return panel2;	    
	}
	
	/**
	 * Reads the image from a file-system path through the default toolkit and wraps it for use as
	 * a label icon.
	 */
	static ImageIcon getLogo(String logoName){
		Image im = Toolkit.getDefaultToolkit().createImage(logoName);
		ImageIcon icon = new ImageIcon(im);
		return(icon);
	}
	
	/**
	 * Runs from the last row to the first, because collapsing a row removes the rows below it and
	 * would shift later indexes in a forward pass.
	 */
	private void collapseAll(JTree tree) {
		if(tree == null) {
			return;
		}
		for (int i = tree.getRowCount() - 1; i >= 0; i--) {
			tree.collapseRow(i);
		}

	}
	
	/**
	 * getRowCount is re-read on each pass, so rows revealed by an expansion are visited too. For
	 * example, a root with two collapsed children has 3 rows; expanding row 1 adds its children,
	 * and the loop goes on over them.
	 */
	private void expandAll(JTree tree) {
		if(tree == null) {
			return;
		}
		for (int i = 0; i < tree.getRowCount(); i++) {
			tree.expandRow(i);
		}

	}

	/**
	 * Disposes the dialog, stops listening to the solution and clears the shared instance, so the
	 * next showEditor builds a new editor.
	 */
	public void destroy() {
		frame.dispose();
		solution.removeDataModelListener(this);
		editor = null;
	}
	
	/**
	 * Runs when the window closes and does nothing if no groups were loaded.
	 */
	private void profileCustomEntities()
	{
		if(customLibGroups == null || customLibGroups.isEmpty())
		{
			return;
		}

		for(CustomLibraryGroup group : customLibGroups)
		{
			group.profileCustomEntities();
		}
	}

	@Override
	public void dataModelChanged(DataModelChangedEvent evt) {
		// Counts are rebuilt before refresh queues the new tree models.
		countUsagesOfCustomEntities(solution);
		refresh();
	}

	@Override
	public void setListenerId(int id) {
		listenerID = id;
	}

	@Override
	public int getListenerId() {
		return listenerID;
	}

	@Override
	public int getStage() {
		return 1;
	}

	/**
	 * Runs the first count on the application event queue rather than the Swing thread, then
	 * repaints so the trees show the counts.
	 */
	private void initializeCustomEntityUsageCount()
	{
		ICEEventQueue.scheduleEvent(new IceQueueExecutable(){
			@Override
			public void executeTask() {
				countUsagesOfCustomEntities(solution);
				frame.repaint();
			}
		});
	}

	/**
	 * Refills the count map under the solution's read lock, visiting all IceEntity descendants
	 * with no depth limit (Integer.MAX_VALUE). A CustomControlEntity contributes its single link,
	 * and any other entity contributes each link of its library-link aspect. The finally block
	 * releases the lock and clears the flag even if the traversal throws.
	 */
	private void countUsagesOfCustomEntities(Solution solution)
	{
		synchronized(customEntityUsedMap)
		{
			// Cleared even when solution is null, so every count then reads 0.
			customEntityUsedMap.clear();
			if(solution != null)
		    {
				updatingCustomEntityUsedMap = true;
				solution.getReadLock();
				try{
					for(IceEntity entity : NodeAspectUtilities.getFilteredChildren(solution, new EntityClassFilter<IceEntity>(IceEntity.class), Integer.MAX_VALUE))
					{
						if(entity instanceof CustomControlEntity)
						{
							CustomLibraryLink link = ((CustomControlEntity)entity).getCustomLibraryLink();
							if(link != null)
							{
								this.updateLibraryLinkUsage(link);
							}
						}
						else
						{
							IceCustomLibraryLinkAspect aspect = entity.findAspect(IceCustomLibraryLinkAspect.class);
							if(aspect != null)
							{
								Collection<CustomLibraryLinkObject> links = aspect.getLibraryLinks();
								if(links != null)
								{
									for(CustomLibraryLinkObject link : links)
									{
										this.updateLibraryLinkUsage(link);
									}
								}
							}
						}
					}
				}
				finally{
					solution.releaseReadLock();
					updatingCustomEntityUsedMap = false;
				}
		    }
		}
	}

	/**
	 * Adds one to the count for the link's library name and entity key, and ignores links that
	 * have no library. For example, two entities linking key K in library L leave L->K at 2.
	 */
	public void updateLibraryLinkUsage(CustomLibraryLinkObject link)
	{
		CustomLibrary library = link.getCustomLibrary();
		if(library != null)
		{
			String key = getMapKey(library.getName(), link.getCustomEntityKey());
			Integer count = customEntityUsedMap.get(key);
			if(count == null)
			{
				count = 0;
			}
			
			count++;
			customEntityUsedMap.put(key, count);
		}
	}

	/**
	 * Returns 0 while a rebuild is under way and for keys that were never counted.
	 */
	public int getCustomEntityCount(String libraryName, String entityKey)
	{
		Integer count = null;
		if(!updatingCustomEntityUsedMap)
		{
			count = customEntityUsedMap.get(getMapKey(libraryName, entityKey));
		}
		
		if(count == null)
		{
			count = 0;
		}
		return count;
	}

	/**
	 * Joins the two parts with an arrow, so library L and key K give L->K. Counting and lookup
	 * both go through here, which keeps their keys matching.
	 */
	public String getMapKey(String libName, String entityKey)
	{
		return (libName + "->" + entityKey);
	}
	
}
