/*
 * Provides a search window that finds Stamp leaves under a chosen tree node whose name,
 * description and catalog token values match what the user typed. A search reads the form on the
 * event thread, builds a list of comparators, and then starts a SwingWorker that queries every
 * catalog broker for token values, walks the subtree breadth-first and publishes each stamp that
 * passes into a custom list model. The shared searchState field lets the Stop button end the walk,
 * and it drives which buttons are enabled. Each search is recorded in a bounded history that
 * Previous and Next replay. Clicks on results notify registered listeners with the stamp's full
 * path. newSearch must set the root before the first search, because the walk starts from
 * currentSearchNode.
 */
package net.dalmedex.icebox.palette.ui;

import org.apache.log4j.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.border.LineBorder;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.IceBoxConstants;
import net.lanmerex.icelib.main.Catalog;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.utilities.GuiUtilities;
import net.dalmedex.icebox.dataimport.sif.TokenComparator;
import net.dalmedex.icebox.match.Matcher;
import net.dalmedex.icebox.match.MatcherFactory;
import net.dalmedex.icebox.palette.Stamp;
import net.dalmedex.icebox.palette.utilities.ProductPaletteUtilities;

/**
 * Singleton window: the constructor is private, and getProductPaletteSearchFrame is the only place
 * an instance is created.
 */
public class ProductPaletteSearchFrame extends JFrame
{
	private static final long serialVersionUID = 4054236776002498519L;
	
	/**
	 * Used only to report a background search that ended with an exception.
	 */
	private static Logger logger = Logger.getLogger(ProductPaletteSearchFrame.class);
	
	/**
	 * Holds only width and height, at origin 0,0; init applies it with setBounds and then
	 * recentres the window.
	 */
	private static final Rectangle WINDOW_DIMENSION = new Rectangle(525,650);
	private static final Insets INSETS = new Insets(3,3,3,3);
	
	/**
	 * Sentinel returned by getMaxResults when the limit field does not parse; a typed -2 takes the
	 * same path.
	 */
	private static final int RESULTS_INVALID = -2;
	/**
	 * RUNNING is set when a search starts and is polled by the worker loop; STOPPED is set by the
	 * Stop button or when the walk finishes; INVALID is set when the limit is not a number; INIT
	 * follows a new search and blanks the results label.
	 */
	private static final int SEARCH_RUNNING = 0;
	private static final int SEARCH_STOPPED = 1;
	private static final int SEARCH_INVALID = 2;
	private static final int SEARCH_INIT = 3;
	
	/**
	 * Created lazily on first request and kept afterwards, even after the window is disposed on
	 * close.
	 */
	private static ProductPaletteSearchFrame searchFrame = null;
	
	private JButton historyPreviousButton;
	private JButton historyNextButton;
	private JButton historyNewButton;
	
	private JTextField locationField;
	private JTextField nameField;
	private JTextField descriptionField;
	private JTextField resultsField;
	
	private JCheckBox regExpBox;
	private JCheckBox caseSensitiveBox;
	private JList resultsList;
	private JScrollPane resultsScroll;
	
	private JLabel resultsFoundLabel;
	private JLabel activeSearchLabel;
	private JButton stopButton;
	private JButton searchButton;
	
	/**
	 * One comparator per catalog search token, rebuilt in init; each is paired with the text field
	 * of the same name.
	 */
	private List<TokenComparator> tokenComparators = new ArrayList<TokenComparator>();

	/**
	 * Same order as tokenComparators; each field's name is the comparator name and serves as the
	 * row label, the history key and the key for matching it to its comparator.
	 */
	private List<JTextField> tokenSearchFields = new ArrayList<JTextField>();
	
	private LinkedList<ProductPaletteSearchContainer> history;
	/**
	 * Equals history.size() while the form is a fresh search not yet stored; otherwise it is the
	 * position of the entry being shown.
	 */
	private int historyIndex;

	private int searchState;
	
	private StampListModel resultListModel;
	private JTree searchOriginTree; 
	/**
	 * For each token comparator, a map from part name to the value the catalog brokers found;
	 * replaced at the start of every search.
	 */
	private HashMap<TokenComparator, Map<String, String>> partsFromSearch;
	/**
	 * Part name to rows of {token name, value} shown under each result; synchronized because the
	 * worker writes it while the renderer reads it on the event thread.
	 */
	private Map<String,List<String[]>> extraValueMap = Collections.synchronizedMap(new HashMap<String, List<String[]>>());
	/**
	 * When non-null, searches keep only parts listed under this key in a catalog's sort keys, and
	 * the title shows the key.
	 */
	private String equivalentPartKey;
	/**
	 * Both lists receive the clicked stamp's full path; the clear methods swap in new lists rather
	 * than emptying the old ones.
	 */
	private LinkedList<SearchResultListener> singleClickListeners = new LinkedList<SearchResultListener>();
	private LinkedList<SearchResultListener> doubleClickListeners = new LinkedList<SearchResultListener>();
		
	/**
	 * Subtree the next search walks, shown in the location field; history entries carry their own
	 * node, and New Search returns to mainSearchNode.
	 */
	private DefaultMutableTreeNode currentSearchNode;
	private DefaultMutableTreeNode mainSearchNode;

	/**
	 * init must run before history is created, but refreshButtons reads history.size(), so it has
	 * to come last.
	 */
	private ProductPaletteSearchFrame()
	{
		init();
		
		history = new LinkedList<ProductPaletteSearchContainer>();
		historyIndex = 0;
		searchState = SEARCH_INIT;
		refreshButtons();
	}

	public static ProductPaletteSearchFrame getProductPaletteSearchFrame()
	{
		if(searchFrame == null)
		{
			searchFrame = new ProductPaletteSearchFrame();
		}
		
		return searchFrame;
	}

	/**
	 * Called once from the constructor; builds the history row, the field grid, the search
	 * controls and the results list, then wires every listener.
	 */
	public void init()
	{
		setIconImage(IceBoxConstants.ICEBOX_IMAGE);
		
		EnterKeyListener enterKeyListener = new EnterKeyListener();
		
		// New Search sits at the left with no weight; Previous takes the spare width and anchors
		// east, so Previous and Next sit together on the right.
		JPanel historyFlowPanel = new JPanel(new GridBagLayout());
		historyPreviousButton = new JButton("Previous");
		historyNextButton = new JButton("Next");
		historyNewButton = new JButton("New Search");
		
		int anchor;
		int fill;
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = GridBagConstraints.RELATIVE;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridwidth = 1;
		gridBagConstraints.gridheight = 1;
		gridBagConstraints.weightx = 0;
		gridBagConstraints.weighty = 1;
		
		fill = GridBagConstraints.NONE;
		gridBagConstraints.fill = fill;
		
		anchor = GridBagConstraints.WEST;
		gridBagConstraints.anchor = anchor;
		
		gridBagConstraints.insets = INSETS;
		historyFlowPanel.add(historyNewButton,gridBagConstraints);
		
		gridBagConstraints.gridwidth = 8;
		gridBagConstraints.weightx = 1;
		
		anchor = GridBagConstraints.EAST;
		gridBagConstraints.anchor = anchor;
		historyFlowPanel.add(historyPreviousButton,gridBagConstraints);
		
		gridBagConstraints.gridwidth = 1;
		gridBagConstraints.weightx = 0;
		historyFlowPanel.add(historyNextButton,gridBagConstraints);
		
		
		JPanel fieldGridLayout = new JPanel(new GridBagLayout());
		JLabel locationLabel = new JLabel("Search in:");
		JLabel nameLabel = new JLabel("Name / SKU");
		JLabel descriptionLabel = new JLabel("Description");
		JLabel resultsLabel = new JLabel("Limit results to");
		JLabel resultsLabelWarning = new JLabel("items.");
		JLabel resultsPerformanceWarning = new JLabel("(Higher values can cause longer search times)");
		
		locationField = new JTextField();
		// Disabled so it only displays the search location; black disabled text keeps it readable.
		locationField.setEnabled(false);
		locationField.setDisabledTextColor(Color.BLACK);
		
		nameField = new JTextField();
		descriptionField = new JTextField();
		// Preset to the preferred limit, five columns wide.
		resultsField = new JTextField(getPreferedResultLimit() + "",5);
		regExpBox = new JCheckBox("Use Regular Expressions");
		regExpBox.setToolTipText("Requires use of Regular Expression syntax");
		caseSensitiveBox = new JCheckBox("Results case match Part name and Description case");
		
		GridBagConstraints labelConstraints = new GridBagConstraints();
		labelConstraints.gridx = GridBagConstraints.RELATIVE;
		labelConstraints.gridy = 0;
		labelConstraints.gridwidth = 1;
		labelConstraints.gridheight = 1;
		labelConstraints.weightx = 0;
		labelConstraints.weighty = 0;
		
		fill = GridBagConstraints.NONE;
		labelConstraints.fill = fill;
		
		anchor = GridBagConstraints.WEST;
		labelConstraints.anchor = anchor;
		
		// This assigns the shared static INSETS object itself, so every later change to
		// insets.right is saved and restored to keep the other panels from inheriting it.
		labelConstraints.insets = INSETS;
		fieldGridLayout.add(locationLabel, labelConstraints);
		
		labelConstraints.gridwidth = 9;
		labelConstraints.weightx = 1;
		
		fill = GridBagConstraints.HORIZONTAL;
		labelConstraints.fill = fill;
		fieldGridLayout.add(locationField, labelConstraints);

		// Column 1 indents the checkbox under the field column rather than the label column.
		labelConstraints.gridx = 1;
		labelConstraints.gridy++;
		labelConstraints.gridwidth = 9;
		labelConstraints.weightx = 1;
		fill = GridBagConstraints.HORIZONTAL;
		labelConstraints.fill = fill;
		fieldGridLayout.add(regExpBox,labelConstraints);
		
		labelConstraints.gridx = GridBagConstraints.RELATIVE;
		labelConstraints.gridy++;
		labelConstraints.gridwidth = 1;
		labelConstraints.weightx = 0;
		fieldGridLayout.add(nameLabel,labelConstraints);
		
		labelConstraints.gridwidth = 9;
		labelConstraints.weightx = 1;
		fill = GridBagConstraints.HORIZONTAL;
		labelConstraints.fill = fill;
		int saveRightInset = labelConstraints.insets.right;
		// A 100-pixel right margin keeps the text field short of the panel edge; it is set back to
		// the saved value at the next row.
		labelConstraints.insets.right = 100;
		fieldGridLayout.add(nameField,labelConstraints);

		labelConstraints.gridy++;
		labelConstraints.gridwidth = 1;
		labelConstraints.weightx = 0;
		labelConstraints.insets.right = saveRightInset;
		fieldGridLayout.add(descriptionLabel,labelConstraints);
		
		labelConstraints.gridwidth = 9;
		labelConstraints.weightx = 1;
		fill = GridBagConstraints.HORIZONTAL;
		labelConstraints.fill = fill;
		// Saved again, with value 3 after the restore above; the token rows also leave the margin
		// at 100, and it is restored before the case checkbox row.
		saveRightInset = labelConstraints.insets.right;
		labelConstraints.insets.right = 100;
		fieldGridLayout.add(descriptionField,labelConstraints);
		
		
		// Inserts one row per token field between Description and the case checkbox, advancing
		// labelConstraints.gridy so the following rows continue below.
		handleTokenComparators(enterKeyListener, fieldGridLayout, labelConstraints);
		
		labelConstraints.gridx = 1;
		labelConstraints.gridy++;
		labelConstraints.gridwidth = 9;
		labelConstraints.weightx = 1;
		fill = GridBagConstraints.HORIZONTAL;
		labelConstraints.fill = fill;
		labelConstraints.insets.right = saveRightInset;
		fieldGridLayout.add(caseSensitiveBox,labelConstraints);

		labelConstraints.gridx = GridBagConstraints.RELATIVE;
		labelConstraints.gridy++;
		labelConstraints.gridwidth = 1;
		labelConstraints.weightx = 0;
		labelConstraints.fill = GridBagConstraints.HORIZONTAL;
		fieldGridLayout.add(resultsLabel,labelConstraints);
		labelConstraints.weightx = 1;
		fieldGridLayout.add(resultsField,labelConstraints);
		labelConstraints.weightx = 0;
		fieldGridLayout.add(resultsLabelWarning,labelConstraints);
		labelConstraints.gridwidth = 7;
		labelConstraints.weightx = 0;
		fieldGridLayout.add(resultsPerformanceWarning,labelConstraints);
		
		
		resultListModel = new StampListModel();
		resultsList = new JList(resultListModel);
		resultsList.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		// HORIZONTAL_WRAP with a visible row count of -1 lets cells flow across the row and fill
		// as much of the available width as fits.
		resultsList.setLayoutOrientation(JList.HORIZONTAL_WRAP);
		resultsList.setVisibleRowCount(-1);
		resultsList.setCellRenderer(new StampListCellRenderer());
		
		resultsScroll = new JScrollPane(resultsList);
		resultsScroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		
		GuiUtilities.setGeneralQuickKeys(resultsList,IceBoxApp.getMainPanel());
		
		JPanel searchControlPanel = new JPanel(new GridBagLayout());
		resultsFoundLabel = new JLabel();
		
		Icon helpIcon = null;
		
		// ImageIcon(String) reads a file path relative to the working directory;
		// refreshResultsForm shows this label only while a search runs.
		ImageIcon helpImageIcon = new ImageIcon("resources/ice2dicons/ActiveSearch.gif");
		activeSearchLabel = new JLabel(helpImageIcon);
		
		stopButton = new JButton("Stop");
		searchButton = new JButton("Search");
		
		GridBagConstraints searchControlConstraints = new GridBagConstraints();
		searchControlConstraints.gridx = GridBagConstraints.RELATIVE;
		searchControlConstraints.gridy = 0;
		searchControlConstraints.gridwidth = 1;
		searchControlConstraints.gridheight = 1;
		searchControlConstraints.weightx = 0;
		searchControlConstraints.weighty = 1;
		
		fill = GridBagConstraints.NONE;
		searchControlConstraints.fill = fill;
		
		anchor = GridBagConstraints.EAST;
		searchControlConstraints.anchor = anchor;
		
		searchControlConstraints.insets = INSETS;
		// Search, Stop and the activity icon keep their natural size; the results label then takes
		// the remaining width.
		searchControlPanel.add(searchButton,searchControlConstraints);
		
		searchControlPanel.add(stopButton,searchControlConstraints);
		searchControlPanel.add(activeSearchLabel,searchControlConstraints);
		
		searchControlConstraints.gridwidth = 7;
		searchControlConstraints.weightx = 1;
		
		fill = GridBagConstraints.HORIZONTAL;
		searchControlConstraints.fill = fill;
		
		anchor = GridBagConstraints.CENTER;
		searchControlConstraints.anchor = anchor;
		
		searchControlConstraints.insets = INSETS;
		searchControlPanel.add(resultsFoundLabel,searchControlConstraints);
		
		
		JPanel searchBoxPanel = new JPanel(new GridBagLayout());
		searchBoxPanel.setBorder(new LineBorder(Color.GRAY));
		GridBagConstraints searchBoxConstraints = new GridBagConstraints();
		searchBoxConstraints.gridx = 0;
		searchBoxConstraints.gridy = GridBagConstraints.RELATIVE;
		searchBoxConstraints.gridwidth = 10;
		searchBoxConstraints.gridheight = 3;
		searchBoxConstraints.weightx = 1;
		searchBoxConstraints.weighty = 0;
		
		fill = GridBagConstraints.HORIZONTAL;
		searchBoxConstraints.fill = fill;
		
		anchor = GridBagConstraints.CENTER;
		searchBoxConstraints.anchor = anchor;
		
		searchBoxConstraints.insets = INSETS;
		searchBoxPanel.add(fieldGridLayout,searchBoxConstraints);
		
		searchBoxConstraints.weighty = 0;
		
		fill = GridBagConstraints.HORIZONTAL;
		searchBoxConstraints.fill = fill;
		
		anchor = GridBagConstraints.EAST;
		searchBoxConstraints.anchor = anchor;
		
		searchBoxPanel.add(searchControlPanel,searchBoxConstraints);

		// The results scroll gets all the vertical weight, so extra window height goes to the
		// list.
		searchBoxConstraints.gridheight = 8;
		searchBoxConstraints.weighty = 1;
		
		fill = GridBagConstraints.BOTH;
		searchBoxConstraints.fill = fill;
		
		searchBoxPanel.add(resultsScroll,searchBoxConstraints);

		
		JPanel mainPanel = new JPanel(new GridBagLayout());
		GridBagConstraints mainPanelContraints = new GridBagConstraints();
		mainPanelContraints.gridx = 0;
		mainPanelContraints.gridy = GridBagConstraints.RELATIVE;
		mainPanelContraints.gridwidth = 10;
		mainPanelContraints.gridheight = 1;
		mainPanelContraints.weightx = 1;
		mainPanelContraints.weighty = 0;
		
		fill = GridBagConstraints.HORIZONTAL;
		mainPanelContraints.fill = fill;
		
		anchor = GridBagConstraints.WEST;
		mainPanelContraints.anchor = anchor;
		
		mainPanelContraints.insets = INSETS;
		mainPanel.add(historyFlowPanel,mainPanelContraints);
		
		// The history row keeps its height, and the search box absorbs all vertical growth.
		mainPanelContraints.weighty = 1;
		
		fill = GridBagConstraints.BOTH;
		mainPanelContraints.fill = fill;
		
		anchor = GridBagConstraints.CENTER;
		mainPanelContraints.anchor = anchor;
		
		mainPanel.add(searchBoxPanel,mainPanelContraints);
		
		
		add(mainPanel);
		
		
		
		// Previous is enabled only when historyIndex > 0, so the decremented index stays valid;
		// loadHistory also reruns that search.
		historyPreviousButton.addActionListener(new ActionListener()
		{
			
			public void actionPerformed(ActionEvent e)
			{
				historyIndex--;
				loadHistory();
				refreshButtons();
			}
		});
		
		
		// Next is enabled only below the last entry, so the incremented index stays in range.
		historyNextButton.addActionListener(new ActionListener()
		{
			
			public void actionPerformed(ActionEvent e)
			{
				historyIndex++;
				loadHistory();
				refreshButtons();
			}
		});
		
		
		historyNewButton.addActionListener(new ActionListener()
		{
			
			public void actionPerformed(ActionEvent e)
			{
				startNewSearch();
				refreshButtons();
			}
		});
		
		
		stopButton.addActionListener(new ActionListener()
		{
			
			public void actionPerformed(ActionEvent e)
			{
				stopSearch();
				refreshButtons();
			}
		});
		
		searchButton.addActionListener(new ActionListener()
		{
			
			public void actionPerformed(ActionEvent e)
			{
				startSearch();
				refreshButtons();
			}
		});

		
		// Locks whichever model object is current, because clearResults replaces resultListModel
		// with a new instance.
		resultsList.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				synchronized(resultListModel)
				{
				    // JList.locationToIndex returns the nearest cell, so -1 occurs only when the
				    // list is empty.
				    if (resultsList.locationToIndex(e.getPoint()) != -1) 
				    {
				    	Stamp selectedObject = resultListModel.
				    		getStampAt(resultsList.locationToIndex(e.getPoint()));
				    	// A double click first arrives with count 1, so single-click listeners
				    	// also fire before the double-click listeners.
				    	if (e.getClickCount() == 1) 
				    	{
				    		for(SearchResultListener listener : singleClickListeners)
				    		{
				    			listener.resultSelected(selectedObject.getFullPath());
				    		}
				    	}
				    	else if(e.getClickCount() == 2)
				    	{
				    		for(SearchResultListener listener : doubleClickListeners)
				    		{
				    			listener.resultSelected(selectedObject.getFullPath());
				    		}
				    	}
				    	// Repaints the list so the new selection border shows.
				    	refreshResults();
				    }
				}
			}
		});
		// Enter starts a search from the Search button, the name and description fields, and each
		// token field (added in populateTokenSearchFields); it does not start one from the limit
		// field.
		searchButton.addKeyListener(enterKeyListener);
		nameField.addKeyListener(enterKeyListener);
		descriptionField.addKeyListener(enterKeyListener);
		
		// Disposing leaves the singleton reference in place, so a later request reuses this frame.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setBounds(WINDOW_DIMENSION);
		
		
		updateTitleText();
		
		GuiUtilities.setLocationToCenter(this);
	}

	/**
	 * The comparators are collected first, because one field is built from each comparator's name.
	 */
	private void handleTokenComparators(EnterKeyListener enterKeyListener, JPanel fieldGridLayout,
			GridBagConstraints labelConstraints)
	{
		tokenComparators  = collectTokenComparators();
		buildTokenSearchFields(enterKeyListener, fieldGridLayout, labelConstraints);
	}

	/**
	 * Builds one TokenComparator from each key and value of the catalog search tokens, in the
	 * map's iteration order; a null map yields no comparators and so no token rows.
	 */
	private List<TokenComparator> collectTokenComparators()
	{
		List<TokenComparator> result = new ArrayList<TokenComparator>();
		Map<String, String> catalogSearchTokens = Solution.getCatalogSearchTokens();
		
		if(catalogSearchTokens != null)
		{
			for(String key : catalogSearchTokens.keySet())
			{
				TokenComparator tokenComparator = new TokenComparator(catalogSearchTokens.get(key), key);
				result.add(tokenComparator);
			}
		}
		
		return result;
	}
	
	private void buildTokenSearchFields(EnterKeyListener enterKeyListener, JPanel fieldGridLayout,
			GridBagConstraints labelConstraints)
	{
		populateTokenSearchFields(enterKeyListener);
		
		addTokenSearchFieldsToSearchWindow(labelConstraints, fieldGridLayout);
	}

	/**
	 * Each field is named after its comparator and listens for Enter like the fixed fields.
	 */
	private void populateTokenSearchFields(EnterKeyListener enterKeyListener)
	{
		if(tokenComparators != null)
		{
			tokenSearchFields = new ArrayList<JTextField>();
			for (TokenComparator comparator : tokenComparators)
			{
				JTextField textField = new JTextField();
				textField.setName(comparator.getName());
				textField.addKeyListener(enterKeyListener);
				tokenSearchFields.add(textField);
			}
		}
	}
	
	/**
	 * Gives each token field its own row: the label in one column and the field across nine
	 * columns with a 100-pixel right margin, which it leaves set for the caller to restore.
	 */
	private void addTokenSearchFieldsToSearchWindow(GridBagConstraints labelConstraints, JPanel fieldGridLayout)
	{
		if (!tokenSearchFields.isEmpty())
		{
			for(JTextField textField : tokenSearchFields)
			{
				JLabel tokenSearchLabel = new JLabel(textField.getName());
				
				labelConstraints.gridx = GridBagConstraints.RELATIVE;
				labelConstraints.gridy++;
				labelConstraints.gridwidth = 1;
				labelConstraints.weightx = 0;
				fieldGridLayout.add(tokenSearchLabel,labelConstraints);
				
				labelConstraints.gridwidth = 9;
				labelConstraints.weightx = 1;
				labelConstraints.fill = GridBagConstraints.HORIZONTAL;
				labelConstraints.insets.right = 100;
				fieldGridLayout.add(textField,labelConstraints);
			}
		}
	}
	
	/**
	 * Setting historyIndex to history.size() marks the form as unsaved, so the next makeHistory
	 * appends, and Previous can step back to the last stored search.
	 */
	private void startNewSearch()
	{
		historyIndex = history.size();
		clearForm();
		synchronized(resultListModel)
		{
			resultListModel.clear();
		}
		searchState = SEARCH_INIT;
		// Returns the search root to the node given in newSearch, undoing any location restored
		// from history.
		setCurrentSearchNode(mainSearchNode);
		refreshResults();
		refreshButtons();
	}
	
	/**
	 * Reads the criteria and builds the comparators on the calling thread; the comparators capture
	 * the current checkbox state through the matcher. Only a parseable limit starts the worker.
	 */
	private void startSearch()
	{
		final String idPart = nameField.getText().trim();
		final String description = descriptionField.getText().trim();
		final SearchCriteria searchCriteria = new SearchCriteria(idPart, description);
		
		// A limit of 0 or less stops the walk at its first check, so the search finishes with no
		// results.
		final int maxResults = getMaxResults();
		final ArrayList<Comparator<PaletteSearchable>> comparators = createComparators(searchCriteria);
		
		if(maxResults != RESULTS_INVALID)
		{
			// Swaps in a fresh model, so the list starts empty and worker output goes to the new
			// model.
			clearResults();
			searchState = SEARCH_RUNNING;
			refreshResultsForm("Searching...", Color.BLACK);
			// Recorded before the worker starts, so the history entry matches the form as it was
			// searched.
			makeHistory();
			refreshButtons();
			
			SwingWorker<StampListModel,Stamp> swingWorker = new SwingWorker<StampListModel,Stamp>()
			{
				// Runs off the event thread. It stops when the tree is exhausted, when searchState
				// leaves RUNNING, or when the limit is reached: with a limit of 2 and 5 matching
				// leaves, resultsFound reaches 2 after the second publish and the loop ends.
				protected StampListModel doInBackground() throws Exception
				{
					// These same comparator objects become the keys that performTokenSearch hands
					// to each broker, so they are configured from the fields first.
					initializeTokenComparators();
					
					performTokenSearch();
					
					// Drops rows left over from the previous search before new matches are
					// written.
					extraValueMap.clear();
					
					int resultsFound = 0;
					
					for(Enumeration en = currentSearchNode.breadthFirstEnumeration();
						en.hasMoreElements() && searchState == SEARCH_RUNNING && resultsFound < maxResults;)
					{
						DefaultMutableTreeNode node = (DefaultMutableTreeNode) en.nextElement();
						if(node.isLeaf() && node.getUserObject() instanceof Stamp)
						{
							Stamp stamp = (Stamp) node.getUserObject();
							boolean passesSearchRequirements = true;
							
							for(Comparator<PaletteSearchable> comparator : comparators)
							{
								// The stamp is compared against the criteria, and a 0 counts as a
								// match. The &= evaluates every comparator; for example, a name
								// match followed by a description miss leaves the value false.
								passesSearchRequirements &= (comparator.compare(stamp, searchCriteria) == 0);
							}
							
							if(passesSearchRequirements)
							{
								List<String[]> extraValues = new ArrayList<String[]>();
								String partName = stamp.getName();
								
								// Adds one row per token comparator, enabled or not, with "N/A"
								// when that comparator found no value for the part.
								for(TokenComparator c : partsFromSearch.keySet())
								{
									addExtraValuesForPart(extraValues, partName, c);
								}
								// Keyed by name, so stamps that share a name share one entry, and
								// the last one written wins.
								extraValueMap.put(partName, extraValues);
								resultsFound++;
								// Queues the stamp for process(), which the event thread receives
								// in batches.
								publish(stamp);
							
							}
						}
					}
					
					// A normal finish sets STOPPED, so refreshResults reports "Search completed
					// with ...".
					searchState = SEARCH_STOPPED;
					return resultListModel;
				}

				// Runs on the event thread. get() rethrows any exception from doInBackground; the
				// failure is logged and the state set to STOPPED so Search is enabled again.
				protected void done()
				{
					super.done();
					try
					{
						get();
					}
					catch(Exception e)
					{
						logger.error("Search did not complete", e);
						searchState = SEARCH_STOPPED;
					}
					refreshButtons();
					refreshResults();
				}

				@Override
				protected void process(List<Stamp> chunks) {
					super.process(chunks);
					for (Stamp chunk : chunks) {
						resultListModel.insert(chunk);
						
					}
				}
			};
			
			swingWorker.execute();
		}
		else
		{
			searchState = SEARCH_INVALID;
			if(maxResults == RESULTS_INVALID)
			{
				refreshResultsForm("Please enter a valid number for results, such as " + getPreferedResultLimit() + ".", Color.RED);
			}
			else
			{
				refreshResultsForm("A Part name, SKU or Description must be entered", Color.RED);
			}
		}
	}

	/**
	 * Pairs each field with every comparator of the same name, by a nested scan over both lists.
	 */
	private void initializeTokenComparators()
	{
		List<TokenComparator> comparators = tokenComparators;
		List<JTextField> textFields = tokenSearchFields;
		if(comparators != null && textFields != null)
		{
			for (JTextField field : textFields)
			{
				String name = field.getName();
				for (TokenComparator comparator : comparators)
				{
					initializeTokenComparator(field, name, comparator);
				}
			}
		}
	}

	/**
	 * Enabled only when the trimmed text is neither empty nor "*": "  *  " trims to "*" and
	 * disables the comparator. The untrimmed text is passed on as the parameter, together with the
	 * two checkbox flags.
	 */
	private void initializeTokenComparator(JTextField field, String name, TokenComparator comparator)
	{
		if(name != null && name.equals(comparator.getName()))
		{
			String text = field.getText().trim();								
			if("*".equals(text) || text.isEmpty())
			{
				comparator.setEnabled(false);
			}
			else
			{
				comparator.setEnabled(true);
			}
			comparator.setCaseSensitive(caseSensitiveBox.isSelected());
			comparator.setUseRegularExpressions(regExpBox.isSelected());
			comparator.setSearchParameter(field.getText());
		}
	}
	
	/**
	 * Gives every comparator an empty result map, then lets each catalog's broker fill these maps.
	 * A broker throwing IOException is skipped, and the remaining catalogs are still queried.
	 */
	public void performTokenSearch()
	{
		partsFromSearch = new HashMap<TokenComparator, Map<String, String>>();
		
		for(TokenComparator comparator : tokenComparators)
		{
			partsFromSearch.put(comparator, new HashMap<String, String>());
		}
		
		for(Catalog catalog : Solution.getCatalogs().values())
		{
			try
			{
			    catalog.getBroker().search(partsFromSearch);
			}
		    catch(IOException ioe)
		    {
		    	// SKIP
		    }
		}
	}
	
	/**
	 * True when every enabled comparator's results contain the part; disabled comparators impose
	 * nothing, and a null map passes everything. With two enabled comparators and the part found
	 * only by the first, the loop stops at the second and returns false.
	 */
	private boolean filterPartFromTokenSearch(List<String[]> extraValues, String partName) {
		boolean found = true;
		if (partsFromSearch != null) {
			for (TokenComparator c : partsFromSearch.keySet()) {
				if (c.isEnabled()) {
					found = partExistsInTokenSearch(extraValues, partName, c);
					
					if (!found) {
						break;
					}
				}
			}
		}
		
		return found;
	}

	/**
	 * Only the presence of a non-null value matters; the value itself is not checked.
	 */
	private boolean partExistsInTokenSearch(List<String[]> extraValues,
			String partName, TokenComparator c) {
		boolean found;
		Map<String, String> foundParts = partsFromSearch.get(c);
		String value = foundParts.get(partName);
		found = (value != null);
		return found;
	}

	private void addExtraValuesForPart(List<String[]> extraValues, String partName, TokenComparator c) {
		Map<String, String> foundParts = partsFromSearch.get(c);
		String value = foundParts.get(partName);
		if (value != null)
			extraValues.add(new String[]{c.getName(), value });
		else
			extraValues.add(new String[]{c.getName(), "N/A" });
	}

	/**
	 * Adds the name, description, token and equivalent-part tests in that order, each only when
	 * its input is set; with none set, every Stamp leaf passes. One matcher is shared by the name
	 * and description tests.
	 */
	private ArrayList<Comparator<PaletteSearchable>> createComparators(
			final SearchCriteria searchCriteria) {
		ArrayList<Comparator<PaletteSearchable>> result = 
			new ArrayList<Comparator<PaletteSearchable>>();
		final Matcher matcher = getMatcher();

		addNameComparator(searchCriteria, result, matcher);
		addDescriptionComparator(searchCriteria, result, matcher);
		addTokenComparator(result);
		addEquivalentPartComparator(result);
		return result;
	}

	/**
	 * A part passes when any catalog accepts it; a catalog with no list for the key accepts every
	 * part.
	 */
	private void addEquivalentPartComparator(
			ArrayList<Comparator<PaletteSearchable>> result) {
		if(equivalentPartKey != null)
		{
         result.add(new Comparator<PaletteSearchable>()
         {
            public int compare(PaletteSearchable o1, PaletteSearchable o2)
            {
               int result = 1;
               for (Catalog catalog : Solution.getCatalogs().values()) 
               {
                  if(filterForEquivalentPartSearch(catalog.getSortKeys(), o1.getName())) 
                  {
                     result  = 0;
                     break;
                  }
               }
               return result;
            }
         });
      }
	}

	/**
	 * Added when any token field has text, checked untrimmed; a field holding only spaces or "*"
	 * adds the test, but its comparator is disabled and imposes no condition. The test reads
	 * partsFromSearch when it runs, after the worker has filled it.
	 */
	private void addTokenComparator(
			ArrayList<Comparator<PaletteSearchable>> result) {
		if (isTokenComparatorEnabled())
		{
		    result.add(new Comparator<PaletteSearchable>()
		    {
			    public int compare(PaletteSearchable o1, PaletteSearchable o2)
			    {
				    List<String[]> extraValues = new ArrayList<String[]>();
				    boolean found = filterPartFromTokenSearch(extraValues, o1.getName());
				   
				    return found ? 0 : 1;
			    }
		    });
		}
	}

	/**
	 * True as soon as any one token field is non-empty.
	 */
	private boolean isTokenComparatorEnabled()
	{
		boolean enabled = false;
		
		for (JTextField field : tokenSearchFields)
		{
			enabled |= !field.getText().isEmpty();
		}
		
		return enabled;
	}

	private void addDescriptionComparator(final SearchCriteria searchCriteria,
			ArrayList<Comparator<PaletteSearchable>> result, final Matcher matcher) {
		// Relies on the trimmed description held in the criteria; blank input adds no description
		// test.
		if(!searchCriteria.getDescription().isEmpty())
		{
		    result.add(new Comparator<PaletteSearchable>()
		    {
			    public int compare(PaletteSearchable o1, PaletteSearchable o2)
			    {
			        return matcher.matchValue(o1.getDescription(),o2.getDescription()) ? 0 : 1;
			    }
		    });
		}
	}

	private void addNameComparator(final SearchCriteria searchCriteria,
			ArrayList<Comparator<PaletteSearchable>> result, final Matcher matcher) {
		// Same pattern for the trimmed name or SKU.
		if(!searchCriteria.getName().isEmpty())
		{
		    result.add(new Comparator<PaletteSearchable>()
		    {
			    public int compare(PaletteSearchable o1, PaletteSearchable o2)
			    {
			        return matcher.matchValue(o1.getName(),o2.getName()) ? 0 : 1;
			    }
		    });
		}
	}
	
	/**
	 * The regular-expression box wins: with both boxes checked, case sensitivity is not requested.
	 */
	private Matcher getMatcher()
	{
		// 0: default matching, 4: regular expressions, 1: case sensitive
		int matcherType = 0;

		if(regExpBox.isSelected())
		{
			matcherType = 4;
		}
		else if(caseSensitiveBox.isSelected())
		{
			matcherType = 1;
		}
			
		return MatcherFactory.createMatch(matcherType);
	}
	
	/**
	 * Returns true when the catalog has no list for equivalentPartKey; otherwise it returns
	 * whether that list contains the part name.
	 */
	private boolean filterForEquivalentPartSearch(HashMap<String,ArrayList<String>> sortKeys, String partName)
	{
		boolean result = true;
		
		ArrayList<String> keys = sortKeys.get(equivalentPartKey);
		
		if(keys != null)
		{
			result = keys.contains(partName);
		}
		
		return result;
	}
	
	/**
	 * " 50 " trims and parses to 50; "abc" or an empty field gives RESULTS_INVALID.
	 */
	private int getMaxResults()
	{
		int result = RESULTS_INVALID;
		
		try
		{
			result = Integer.parseInt(resultsField.getText().trim());
		}
		catch (NumberFormatException nfe)
		{
			result = RESULTS_INVALID;
		}
		
		return result;
	}
	
	/**
	 * Besides the message, it sets enablement from searchState: the icon and Stop only while
	 * running, Search only while not, and New Search only while a stored entry is shown and no
	 * search runs.
	 */
	private void refreshResultsForm(String text, Color color)
	{
		resultsFoundLabel.setText(text);
		resultsFoundLabel.setForeground(color);
		activeSearchLabel.setVisible(searchState == SEARCH_RUNNING);
		historyNewButton.setEnabled(historyIndex < history.size() && searchState != SEARCH_RUNNING);
		stopButton.setEnabled(searchState == SEARCH_RUNNING);
		searchButton.setEnabled(searchState != SEARCH_RUNNING);
	}
	
	/**
	 * Replaces the model instead of clearing it, so rows from the old model do not carry into the
	 * new search.
	 */
	private void clearResults()
	{
		synchronized(resultListModel)
		{
			resultListModel = new StampListModel();
			resultsList.setModel(resultListModel);
		}
		
		refreshResultsForm("", Color.BLACK);
	}
	
	/**
	 * Posted to the event thread. INIT shows a blank label, STOPPED shows "Search completed with N
	 * results found", and any other state shows just "N results found", such as "12 results found"
	 * mid-search.
	 */
	private void refreshResults()
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				synchronized(resultListModel)
				{
					resultsScroll.validate();
					resultsList.validate();
					resultsScroll.repaint();
					resultsList.repaint();
					resultListModel.refresh();
					
					if(searchState == SEARCH_INIT)
					{
						refreshResultsForm("", Color.BLACK);
					}
					else
					{
						refreshResultsForm((searchState == SEARCH_STOPPED ? "Search completed with ": "")
								+ resultListModel.getSize() + " results found", 
								Color.BLACK);
					}
				}
			}
		});
	}
	
	/**
	 * Only flips the flag; the worker checks it between tree nodes, so a token search already
	 * under way finishes first.
	 */
	private void stopSearch()
	{
		searchState = SEARCH_STOPPED;
		refreshResults();
	}
	
	/**
	 * Snapshots the form under fixed keys, with booleans stored as strings and the location node
	 * stored by reference. Token values are stored under their field names in the same map.
	 */
	private void makeHistory()
	{
		HashMap<String,Object> historyMap = new HashMap<String,Object>();
		
		historyMap.put("Name", nameField.getText());
		historyMap.put("Desc", descriptionField.getText());
		historyMap.put("Regex", regExpBox.isSelected() + "");
		historyMap.put("Case", caseSensitiveBox.isSelected() + "");
		historyMap.put("ResultLimit", resultsField.getText());
		historyMap.put("Location", currentSearchNode);


		for (JTextField textField : tokenSearchFields)
		{
			historyMap.put(textField.getName(), textField.getText());
		}
		
		
		ProductPaletteSearchContainer newHistoryEntry = new ProductPaletteSearchContainer(historyMap);
		
		// While a stored entry is shown, a different snapshot replaces that entry in place and an
		// equal one leaves history unchanged; equality is defined by
		// ProductPaletteSearchContainer.
		if(historyIndex < history.size())
		{
			if(!history.get(historyIndex).equals(newHistoryEntry))
			{
				//replace the entry at the current position with the new search
				history.remove(historyIndex);
				
				history.add(historyIndex,newHistoryEntry);
			}
		}
		else
		{
			// Appends and trims the oldest entry beyond the limit: with a limit of 3 and [A,B,C],
			// adding D gives [A,B,C,D], then [B,C,D] with the index at 2.
			history.addLast(newHistoryEntry);
			historyIndex = history.size() - 1;
			if(history.size() > getHistoryLimit())
			{
				history.removeFirst();
				historyIndex--;
			}
		}
	}
	
	/**
	 * Restores every field and the location, then reruns the search; its makeHistory sees an index
	 * inside history and normally finds the entry unchanged.
	 */
	private void loadHistory()
	{
		HashMap<String,Object> historyMap = history.get(historyIndex).getHistoryMap();
		
		nameField.setText((String) historyMap.get("Name"));
		descriptionField.setText((String) historyMap.get("Desc"));
		regExpBox.setSelected(((String) historyMap.get("Regex")).equalsIgnoreCase("true"));
		caseSensitiveBox.setSelected(((String) historyMap.get("Case")).equalsIgnoreCase("true"));
		resultsField.setText((String) historyMap.get("ResultLimit"));
		descriptionField.setText((String) historyMap.get("Desc"));
		setCurrentSearchNode((DefaultMutableTreeNode) historyMap.get("Location"));
		
		for (JTextField textField : tokenSearchFields)
		{
			textField.setText((String) historyMap.get(textField.getName()));
		}
		
		startSearch();
	}
	
	/**
	 * The root alone gives "All". Otherwise the names of every node below the root are joined from
	 * the top down with ": ", so root > Doors > Hinges gives "Doors: Hinges".
	 */
	private String processPath(TreeNode rootTreeNode)
	{
		if(rootTreeNode.getParent() == null)
		{
			return "All";
		}
		
		TreeNode currentNode = rootTreeNode;
		
		String result = "";
		
		while(currentNode != null)
		{
			if(currentNode.getParent() != null)
			{
				result = currentNode.toString() + (!result.isEmpty() ? ": " + result : "");
			}
			currentNode = currentNode.getParent();
		}
		return result;
	}
	
	/**
	 * Leaves the location alone; callers set it through setCurrentSearchNode.
	 */
	private void clearForm()
	{
		nameField.setText("");
		descriptionField.setText("");
		
		for (JTextField textField : tokenSearchFields)
		{
			textField.setText("");
		}
		
		regExpBox.setSelected(false);
		caseSensitiveBox.setSelected(false);
		resultsField.setText(getPreferedResultLimit() + "");
	}
	
	/**
	 * With three entries and historyIndex 3 (a new search), Previous is enabled and Next is
	 * disabled.
	 */
	private void refreshButtons()
	{
		historyPreviousButton.setEnabled(historyIndex > 0);
		historyNextButton.setEnabled(historyIndex < history.size() - 1);
	}
	
	private int getHistoryLimit()
	{
		return ProductPaletteUtilities.getProductPaletteSearchHistoryLimit();
	}
	
	private int getPreferedResultLimit()
	{
		return ProductPaletteUtilities.getProductPalettePreferredSearchResults();
	}

	/**
	 * The path is computed on the calling thread; the text field is updated directly on the event
	 * thread and queued to it otherwise.
	 */
	private void setCurrentSearchNode(DefaultMutableTreeNode newSearchNode)
	{
		currentSearchNode = newSearchNode;
		String processedPath = processPath(currentSearchNode);
		Runnable setLocation = new Runnable()
		{
			public void run()
			{
				locationField.setText(processedPath);
			}
		};
		
		if(EventQueue.isDispatchThread())
		{
			setLocation.run();
		}
		else
		{
			EventQueue.invokeLater(setLocation);
		}
	}
	
	/**
	 * Entry point for callers: sets the root that New Search returns to, then resets the form and
	 * results; it must run before a search, so that currentSearchNode is set.
	 */
	public void newSearch(DefaultMutableTreeNode searchRoot)
	{
		mainSearchNode = searchRoot;
		startNewSearch();
	}
	
	
	public void clearResultListeners()
	{
		clearSingleClickResultListeners();
		clearDoubleClickResultListeners();
	}
	
	public void clearSingleClickResultListeners()
	{
		singleClickListeners = new LinkedList<SearchResultListener>();
	}
	
	/**
	 * Compares with equals, so an equal but distinct listener also counts as present.
	 */
	public boolean containsSingleClickResultListener(SearchResultListener listener)
	{
		boolean result = false;
		
		for(SearchResultListener singleClickListener : singleClickListeners)
		{
			if (singleClickListener.equals(listener))
			{
				result = true;
				break;
			}
		}
		
		return result;
	}
	
	/**
	 * Duplicates are allowed, and a listener added twice is notified twice per click.
	 */
	public void addSingleClickResultListener(SearchResultListener listener)
	{
		singleClickListeners.add(listener);
	}
	
	public void clearDoubleClickResultListeners()
	{
		doubleClickListeners = new LinkedList<SearchResultListener>();
	}
	
	public boolean containsDoubleClickResultListener(SearchResultListener listener)
	{
		boolean result = false;

		for(SearchResultListener doubleClickListener : doubleClickListeners)
		{
			if (doubleClickListener.equals(listener))
			{
				result = true;
				break;
			}
		}

		return result;
	}

	public void addDoubleClickResultListener(SearchResultListener listener)
	{
		doubleClickListeners.add(listener);
	}
	
	/**
	 * Changes the title at once; the filter applies from the next search, because comparators are
	 * built when a search starts.
	 */
	public void setEquivalentPartKey(String equivalnetPartKey)
	{
		this.equivalentPartKey = equivalnetPartKey;
		updateTitleText();
	}
	
	public void clearEquivalentPartKey()
	{
		equivalentPartKey = null;
		updateTitleText();
	}
	
	/**
	 * sets the title according to member variables
	 */
	private void updateTitleText()
	{
		// For example, a key of "X" gives the title "Equivalent Part Search (X)".
		String title = "Search";
		
		if(equivalentPartKey != null)
		{
			title = "Equivalent Part Search (" + equivalentPartKey + ")";
		}
		
		setTitle(title);
	}
	
	
	/**
	 * Receives the queue returned by Stamp.getFullPath for the clicked result.
	 */
	public interface SearchResultListener
	{
		public void resultSelected(Queue<String> fullPath);
	}
	
	/**
	 * Carries the trimmed form text as the second argument to each comparator, so one pair of
	 * getters serves both the stamp and the criteria.
	 */
	private class SearchCriteria implements PaletteSearchable
	{
		private String name;
		private String description;
		
		private SearchCriteria(String name, String description)
		{
			this.name = name;
			this.description = description;
		}
		
		public String getName()
		{
			return name;
		}
		
		public String getDescription()
		{
			return description;
		}
	}
	
	/**
	 * Keeps stamps in its own list and overrides getSize and getElementAt so the JList reads that
	 * list; clear fires no event, so callers repaint through refresh.
	 */
	private class StampListModel extends DefaultListModel
	{
		private static final long serialVersionUID = -4605258689542233807L;
		
		private ArrayList<Stamp> list = new ArrayList<Stamp>();
		
		public void insert(Stamp stamp)
		{
			list.add(stamp);
			// After the add, getSize()-1 is the new item: the third insert reports index 2.
			fireContentsChanged(this, getSize() - 1, getSize() - 1);
		}
		
		public Stamp getStampAt(int index)
		{
			return list.get(index);
		}
		
		@Deprecated
		public Object getElementAt(int index)
		{
			return list.get(index);
		}
		
		public void clear()
		{
			list.clear();
		}
		
		public int getSize()
		{
			return list.size();
		}
		
		public void refresh()
		{
			// With an empty list the range is 0 to -1.
			fireContentsChanged(this,0,getSize()-1);
		}
	}

	/**
	 * Builds a fresh panel on every call. It takes the stamp from resultListModel by index rather
	 * than from value, scales its icon to 50 by 50, and appends any token rows from extraValueMap
	 * as HTML table rows.
	 */
	private class StampListCellRenderer implements ListCellRenderer
	{
		public Component getListCellRendererComponent(
				JList list, Object value, int index, boolean isSelected,
				boolean cellHasFocus) {

			Stamp stamp = resultListModel.getStampAt(index);
			List<String[]> extraValues = extraValueMap.get(stamp.getName());
			
			ImageIcon panelViewIcon = stamp.getPanelViewIcon();
			ImageIcon icon = new ImageIcon(panelViewIcon.getImage().getScaledInstance(50, 50, Image.SCALE_FAST));
			JLabel iconLabel = new JLabel(icon);
			
			JLabel contentLabel = new JLabel();
			String text = "<html><body><table><tr><td><b>Part Name or SKU</b></td><td>" + stamp.getName() + "</td></tr>" +
        		"<tr><td><b>Description</b></td><td>" + stamp.getDescription() + "</td></tr>";
			
			if (extraValues != null) {
				for (String[] values : extraValues) {
					text += "<tr><td><b>" + values[0] + "</b></td><td>" + values[1] + "</td></tr>";
				}
			}
			text += "</table></body></html>";
			contentLabel.setText(text);
			
			JPanel compoundPanel = new JPanel();
			compoundPanel.setLayout(new BorderLayout());
			compoundPanel.add(contentLabel, BorderLayout.CENTER);
			
			JPanel panel = new JPanel(new FlowLayout());

			panel.add(iconLabel);
			
			compoundPanel.add(panel, BorderLayout.WEST);
			
			// Odd rows are light blue and even rows white, so index 3 is blue.
			Color rowColor = index % 2 == 1 ? new Color(221,236,254) : Color.WHITE;
			
			// Selection shows as a 3-pixel matte border instead of a changed background.
			if (isSelected) {
				compoundPanel.setBorder(BorderFactory.createMatteBorder(3, 3, 3, 3, new Color(102, 146, 191)));
			}
			
			compoundPanel.setBackground(rowColor);
			panel.setBackground(rowColor);
			contentLabel.setBackground(rowColor);

			return compoundPanel;
		}
	}
	
	/**
	 * Enter on key press does what the Search button does; release and typed events are ignored.
	 */
	private class EnterKeyListener implements KeyListener
	{
		public void keyPressed(KeyEvent e)
		{
			if(e.getKeyCode() == KeyEvent.VK_ENTER)
			{
				startSearch();
				refreshButtons();
			}
		}

		public void keyReleased(KeyEvent e)
		{
		}

		public void keyTyped(KeyEvent e)
		{
		}	
	}
	
}
