/*
 * Runs a modal search dialog that lists SearchItems from one or more SearchViewable sources and
 * lets the user pick them. showView reuses a single static dialog when the owner matches and
 * otherwise builds a new one. Every constructor runs init, which lays out the panels and then
 * calls setup to load the sources, filter panels, search types and the first result list.
 * compileSearchResults recomputes the results from the search text, the selected source, its
 * filters and the sort order on Enter, on the search button, and when a filter or combo changes.
 * Picking moves the search text to the front of a history model shared by all instances and calls
 * picked() on each selected item.
 */
package net.lanmerex.icelib.ui.dataEditor.searchview;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ExecutionException;
import java.util.regex.PatternSyntaxException;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import net.lanmerex.icelib.ui.dataEditor.searchview.filters.SearchFilter;
import net.lanmerex.icelib.ui.dataEditor.searchview.filters.SearchViewFilterBroker;
import net.lanmerex.utilities.IceDialog;

/**
 * View that displays search results.
 */
public class SearchView extends IceDialog implements KeyListener, MouseListener
{
	private static final long serialVersionUID = 500251117992008429L;
	/**
	 * When true, picking items hides the dialog before their picked() callbacks run; showView
	 * always passes true.
	 */
	private boolean closeOnPick = false;
	
	// References for insertion point
	private int caratposition = 0;
	
	/**
	 * Set by setSearchTypes only when more than one source is given. getSearchFilters compares the
	 * selected source against it to decide whether to use every filter from the broker.
	 */
	private SearchViewable allSearchView;
	/**
	 * Rebuilt on each setup from the current sources; it supplies the filters per source and for
	 * the combined view.
	 */
	private SearchViewFilterBroker searchViewFilterBroker;
	
	boolean ignoreHistoryModelEvents = false;
	
	/**
	 * Field initializers run in declaration order before init, so the list and the search field
	 * exist before any panel is built. The lazy getters create them only while the field is still
	 * null.
	 */
	private JList searchResults = getSearchResults();
	
	/**
	 * Holds one SearchViewableItem per source, plus a leading combined entry when there are
	 * several. Changing it reloads filter visibility and results.
	 */
	private JComboBox searchType = new JComboBox();
	/**
	 * Index 0 means ascending and anything else descending. It is created in getSearchPanelMain,
	 * so it must exist before compileSearchResults runs.
	 */
	private JComboBox sortCombo;
	private JButton search = new JButton("Search");
	/**
	 * Maps each filter to the row panel built for it, so reloadFilterPanels can show only the rows
	 * of the selected source's filters.
	 */
	private Map<SearchFilter, JPanel> searchFilterPanelMap;
	
	/**
	 * Points at the row panel holding the search field; addFilterPanels stacks the filter rows
	 * below that row in the same grid.
	 */
	private JPanel searchPanel;
	private Collection<JPanel> filterPanels = new ArrayList<JPanel>();
	
	/**
	 * The dialog reused by showView across calls.
	 */
	private static SearchView searchView;
	private JComboBox searchField = getSearchField();
	/**
	 * Static, so search history is shared by every SearchView and survives between dialogs.
	 */
	private static DefaultComboBoxModel historyModel = new DefaultComboBoxModel();
	
	private AscendingSearchItemSorter ascendingSearchItemSorter = new AscendingSearchItemSorter() ;
	private DescendingSearchItemSorter descendingSearchItemSorter = new DescendingSearchItemSorter();
	
	/**
	 * Creates the search dialog.
	 */
	public SearchView(Collection<SearchViewable> searchViews, String title,String initialText, JFrame owner, boolean closeOnPick)
	{
		super(owner);
		init(searchViews, title,initialText,closeOnPick) ;
	}
	
	/**
	 * Creates the search dialog.
	 */
	public SearchView(Collection<SearchViewable> searchViews, String title,String initialText,IceDialog owner, boolean closeOnPick)
	{
		super(owner);
		init(searchViews, title,initialText,closeOnPick) ;
	}
	
	/**
	 * Creates the search dialog.
	 */
	public SearchView(Collection<SearchViewable> searchViews, String title,String initialText,Dialog owner, boolean closeOnPick)
	{
		super(owner);
		init(searchViews, title,initialText,closeOnPick) ;
	}
	
	/**
	 * Creates the search dialog.
	 */
	public SearchView(Collection<SearchViewable> searchViews, String title,String initialText,boolean closeOnPick)
	{
		super();
		init(searchViews, title,initialText,closeOnPick) ;
	}
	
	/**
	 * Building the panel first is required: it creates searchPanel and sortCombo, which setup's
	 * addFilterPanels and compileSearchResults use.
	 */
	private void init(Collection<SearchViewable> searchViews, String title,String initialText, boolean closeOnPick) {
		searchFilterPanelMap = new HashMap<SearchFilter, JPanel>();
        //Initialize the GUI components 
        JPanel panel = getMainPanel(searchViews);

        this.getContentPane().add(panel); 

 		this.setSize(600,350);
 		
		setup(searchViews, title,initialText,closeOnPick);
		 
		setModal(true);
	}
	
	/**
	 * Wraps the one source in a collection and reuses the cached dialog only when its owner is the
	 * same window, calling setup on it to replace the sources, title and text. Otherwise the first
	 * matching owner type picks the constructor and replaces the cached dialog; for example,
	 * opening from a different frame builds a fresh dialog. A non-null owner also positions the
	 * dialog relative to it.
	 */
	public static void showView(SearchViewable searchView2, String title,String initialText,Window owner) {
		Collection<SearchViewable> searchViews = new Vector<SearchViewable>();
		searchViews.add(searchView2);
		if (searchView != null && searchView.getOwner() == owner) {
			searchView.setup(searchViews,title,initialText,true);
		} else if (owner instanceof JFrame){
			searchView = new SearchView(searchViews, title,initialText,(JFrame)owner,true);
		} else if (owner instanceof IceDialog){
			searchView = new SearchView(searchViews, title,initialText,(IceDialog)owner,true);
		} else if (owner instanceof Dialog){
			searchView = new SearchView(searchViews, title,initialText,(Dialog)owner,true);
		} else {
			searchView = new SearchView(searchViews, title,initialText,true);			
		}
		if (owner != null) {
			searchView.setLocationRelativeTo(owner);
		}
		searchView.setVisible(true);		
	}

	/**
	 * Order matters: the broker must exist before addFilterPanels asks it for filters, and the
	 * filter panel map must be filled before setSearchTypes reloads panel visibility. The search
	 * button's mouse listener is removed here and added back at the end, so repeated setups on a
	 * reused dialog leave one registration.
	 */
	public void setup(Collection<SearchViewable> searchViews, String title,String initialText, boolean closeOnPick) {
		this.closeOnPick = closeOnPick;	
		caratposition = 1;
		
		searchViewFilterBroker = new SearchViewFilterBroker(searchViews);
		addFilterPanels(searchViews);
				
		this.setTitle(title);
		setSearchTypes(searchViews);
		
		search.removeMouseListener(this);
		searchResults = getSearchResults();
		
		// A null initial text becomes "*", which getRegExpString turns into ".*", so every item is
		// listed.
		if (initialText != null) {
			searchField.getEditor().setItem(initialText);	
		} else {
			searchField.getEditor().setItem("*");	
		}
	
		
		// Set up the search result values
		Vector<SearchItem> searchItems = compileSearchResults();
		searchResults.setListData(searchItems);			
		
		// Starts with nothing selected, so pressing Down in the field selects the first row.
		searchResults.setSelectedIndex(-1);
		searchField.grabFocus();
		search.addMouseListener(this);		
	}

	public void setup(Collection<SearchViewable> searchViews, String title, boolean closeOnPick) {
		setup(searchViews,title,null,closeOnPick);
	}
	
	/**
	 * Three columns and five rows, with 10-pixel margins around two content cells: the search
	 * panel at row 1 and the results at row 3. Only column 1 and row 3 have weight, so resizing
	 * the dialog widens the search row and grows the result list.
	 */
	private JPanel getMainPanel(Collection<SearchViewable> searchViews) {
		JPanel mainPanel = new JPanel();
		GridBagLayout gbl_Panel = new GridBagLayout();
		GridBagConstraints gbc_Panel = new GridBagConstraints();
		
		int[] columnwidths = {10,330,10};
		int[] rowheights = {10,20,10,400,10};
		double[] columnweights = {0.0,1.0,0.0};
		double[] rowweights = {0.0,0.0,0.0,1.0,0.0};
		gbl_Panel.columnWeights = columnweights;		
		gbl_Panel.rowWeights = rowweights;	
		gbl_Panel.rowHeights = rowheights;	
		gbl_Panel.columnWidths = columnwidths;	
		
		mainPanel.setLayout(gbl_Panel);
		
		gbc_Panel.gridheight = 1;
		gbc_Panel.gridwidth = 1;
		gbc_Panel.fill = GridBagConstraints.BOTH;	
		
		// Add the search panel
		gbc_Panel.gridx = 1;
		gbc_Panel.gridy = 1;
		mainPanel.add(getSearchPanel(searchViews),gbc_Panel);
		
		// Add the search results
		gbc_Panel.gridx = 1;
		gbc_Panel.gridy = 3;
		mainPanel.add(getSearchResultsList(),gbc_Panel);
		return mainPanel;
	}

	/**
	 * Wraps the row from getSearchPanelMain in an outer panel. The local variable here shadows the
	 * searchPanel field, which ends up pointing at the inner row panel.
	 */
	private JPanel getSearchPanel(Collection<SearchViewable> searchViews) {
		// Build the search panel
		JPanel searchPanel = new JPanel();
		GridBagLayout gbl_Panel = new GridBagLayout();
		GridBagConstraints gbc_Panel = new GridBagConstraints();
		searchPanel.setLayout(gbl_Panel);
		gbc_Panel.gridheight = 1;
		gbc_Panel.gridwidth = 1;
		gbc_Panel.fill = GridBagConstraints.BOTH;
		

		gbc_Panel.gridx = 0;
		gbc_Panel.gridy = 0;
		gbc_Panel.weightx = 1.0;		
		searchPanel.add(getSearchPanelMain(),gbc_Panel);
		
		return searchPanel;
	}
	
	/**
	 * Adds the filter rows at gridy 1, 2, 3 and so on beneath the search row at gridy 0; for
	 * example, two filters land at rows 1 and 2.
	 */
	private void addFilterPanels(Collection<SearchViewable> searchViews) {
		GridBagConstraints gbc_Panel = new GridBagConstraints();
		gbc_Panel.gridheight = 1;
		gbc_Panel.gridwidth = 1;
		gbc_Panel.fill = GridBagConstraints.BOTH;	
		
		gbc_Panel.gridx = 0;
		gbc_Panel.gridy = 0;
		gbc_Panel.weightx = 1.0;	
		for (JPanel jPanel : getFilterPanels(searchViews)) {
			gbc_Panel.gridy++;
			searchPanel.add(jPanel,gbc_Panel);
		}
	}
	
	private JPanel getSearchPanelMain() {
		// Search field, search button, search type and sort order in one row
		GridBagLayout gbl_Panel = new GridBagLayout();
		searchPanel = new JPanel();
		GridBagConstraints gbc_Panel = new GridBagConstraints();		
		searchPanel.setLayout(gbl_Panel);
		gbc_Panel.gridheight = 1;
		gbc_Panel.gridwidth = 1;
		gbc_Panel.fill = GridBagConstraints.BOTH;	
		gbc_Panel.insets = new Insets(2,0,0,2);
		
		gbc_Panel.gridx = 0;
		gbc_Panel.gridy = 0;
		gbc_Panel.weightx = 1.0;	
		// The field spans two columns and takes all extra width. The button and both combos after
		// it keep their preferred size because fill is NONE and weight is 0.
		gbc_Panel.gridwidth = 2;
		searchPanel.add(getSearchField(),gbc_Panel);
		
		gbc_Panel.gridx = 2;
		gbc_Panel.gridy = 0;
		gbc_Panel.weightx = 0.0;
		gbc_Panel.gridwidth = 1;	
		gbc_Panel.fill = GridBagConstraints.NONE;	
		searchPanel.add(search,gbc_Panel);
		
		gbc_Panel.gridx = 3;
		searchPanel.add(getSearchComboBox(),gbc_Panel);
		gbc_Panel.gridx = 4;
		searchPanel.add(getSortComboBox(),gbc_Panel);
		return searchPanel;
	}
	
	/**
	 * Panels from an earlier setup are first detached from their parent and dropped, so a reused
	 * dialog doesn't stack old rows. Each filter then gets a row with its name label and an
	 * editable combo spanning three columns, recorded in both filterPanels and
	 * searchFilterPanelMap.
	 */
	private Collection<JPanel> getFilterPanels(Collection<SearchViewable> searchViews) {	
		for (JPanel jPanel : filterPanels) {
			Container parent = jPanel.getParent();
			parent.remove(jPanel);
		}
		filterPanels.clear();
		for (SearchViewable searchViewable : searchViews) {
			Collection<SearchFilter> filters = searchViewFilterBroker.getSearchFilters(searchViewable);
			for (SearchFilter searchFilter : filters) {
				JPanel thisFilterPanel = new JPanel();
				GridBagLayout filterLayout = new GridBagLayout();
				GridBagConstraints filterConstraints = new GridBagConstraints();
				thisFilterPanel.setLayout(filterLayout);
				filterConstraints.gridx = 0;
				filterConstraints.gridy = 0;
				filterConstraints.weightx = 0.0;	
				filterConstraints.gridwidth = 1;	
				filterConstraints.fill = GridBagConstraints.BOTH;	
				filterConstraints.insets = new Insets(2,0,0,2);
				thisFilterPanel.add(new JLabel(searchFilter.getName()+":"), filterConstraints);
				filterConstraints.gridwidth = 3;
				filterConstraints.weightx = 1.0;	
				filterConstraints.gridx = 1;
				thisFilterPanel.add(createFilterComboBox(searchFilter),filterConstraints);
				filterPanels.add(thisFilterPanel);
				searchFilterPanelMap.put(searchFilter, thisFilterPanel);
			}			
		}
		return filterPanels;
	}

	/**
	 * The first action listener, which is the one this method registers, is detached before the
	 * items are cleared and refilled. That way those changes don't reload panels or recompute
	 * results on a half-filled combo, and a fresh listener is added afterwards. With several
	 * sources the combined entry comes first and is selected by default.
	 */
	private void setSearchTypes(Collection<SearchViewable> searchViews) {
		ActionListener[] actionListeners = searchType.getActionListeners();
		if (actionListeners.length > 0) {
			searchType.removeActionListener(actionListeners[0]);
		}
		searchType.removeAllItems();
		if (searchViews.size() > 1) {
			allSearchView = new AllSearchView(searchViews);
			searchType.addItem(new SearchViewableItem(allSearchView));
		}
		for (SearchViewable searchViewable : searchViews) {
			searchType.addItem(new SearchViewableItem(searchViewable));
		}
		searchType.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				reloadFilterPanels();
				recompileSearchResults();				
			}			
		});
		reloadFilterPanels();
	}
	
	/**
	 * Every known filter panel is first marked hidden, then the panels of the selected source's
	 * filters are marked shown, and each panel's visibility is applied. For example, with filters
	 * A and B mapped and the selected source using only B, A's row is hidden and B's is shown.
	 */
	private void reloadFilterPanels() {
		Map<JPanel,Boolean> panelsOnMap = new HashMap<JPanel, Boolean>();
		for (JPanel filterPanel : searchFilterPanelMap.values()) {
			panelsOnMap.put(filterPanel,false);
		}
		for (SearchFilter searchFilter :getSearchFilters()) {
			panelsOnMap.put(searchFilterPanelMap.get(searchFilter), true);
		}
		for (final JPanel filterPanel : panelsOnMap.keySet()) {
			showFilterPanel(filterPanel, panelsOnMap.get(filterPanel));
		}
	}

	/**
	 * Swing components must be changed on the event dispatch thread, so calls from other threads
	 * are queued there with invokeLater.
	 */
	private void showFilterPanel(final JPanel filterPanel, final boolean enabled) {
		if (SwingUtilities.isEventDispatchThread()) {
			filterPanel.setVisible(enabled);
		} else {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					filterPanel.setVisible(enabled);
				}				
			});
		}
	}

	/**
	 * On the event dispatch thread the rebuild runs immediately; called from any other thread, it
	 * is queued there instead.
	 */
	private void recompileSearchResults() {		
		if (SwingUtilities.isEventDispatchThread()) {

			// Set up the search result values
			Vector<SearchItem> searchItems = compileSearchResults();
			searchResults.setListData(searchItems);		
		} else {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					// Set up the search result values
					Vector<SearchItem> searchItems = compileSearchResults();
					searchResults.setListData(searchItems);		
				}
			});
		}
	}

	private JComboBox getSearchComboBox() {
		return searchType;
	}
	
	private JComboBox getSortComboBox() {
		sortCombo = new JComboBox();
		sortCombo.addItem("Ascending");
		sortCombo.addItem("Descending");
		sortCombo.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent arg0) {
				recompileSearchResults();
			}			
		});
		return sortCombo;
	}

	/**
	 * The combo starts with the filter's default text and the suggestions computed for it. Each
	 * action recomputes suggestions from the typed value on a SwingWorker background thread.
	 * done() runs on the event dispatch thread and refills the list when the value isn't among the
	 * initial suggestions, keeping the typed value selected, and in every case it recomputes the
	 * results.
	 */
	private JComboBox createFilterComboBox(final SearchFilter searchFilter) {
		final JComboBox filterCombo = new JComboBox();
		filterCombo.setEditable(true);
		filterCombo.setSelectedItem((searchFilter.getDefaultText()));
		final Collection<String> results = searchFilter.recalculateFilter(filterCombo.getSelectedItem().toString());
		for (String item : results) {
			filterCombo.addItem(item);
		}
		filterCombo.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent arg01) {
				// Kept so done() can detach and reattach this same listener.
				final ActionListener al = this;
				if (filterCombo.getSelectedItem() != null) {
					final String value = filterCombo.getSelectedItem().toString();
					SwingWorker<Collection<String>, String> swingWorker = new SwingWorker<Collection<String>, String>() {
						@Override
						protected Collection<String> doInBackground() throws Exception {
							return searchFilter.recalculateFilter(value);
						}	
						@Override
						protected void done() {
							// results holds the suggestions computed at creation, so choosing one
							// of those initial items keeps the list as is and only refreshes the
							// search results.
							if (!results.contains(value)) {
								try {
									Collection<String> filter = get();
									// Detach the listener while refilling so the changes don't trigger another recalculation
									filterCombo.removeActionListener(al);
									filterCombo.removeAllItems();
									for (String item : filter) {
										filterCombo.addItem(item);
									}
									filterCombo.setSelectedItem(value);
									filterCombo.addActionListener(al);
								} catch (InterruptedException e) {
									e.printStackTrace();
								} catch (ExecutionException e) {
									e.printStackTrace();
								}
							}
							recompileSearchResults();
						}						
					};
					swingWorker.execute();
				}
			}

		});
		return filterCombo;
	}
	
	/**
	 * Returns an empty collection when nothing is selected, every broker filter when the combined
	 * entry is selected, and otherwise only that source's filters.
	 */
	private Collection<SearchFilter> getSearchFilters() {
		Collection<SearchFilter> searchFilters = new ArrayList<SearchFilter>();
		Object selectedItem = searchType.getSelectedItem();
		if (selectedItem != null) {
			SearchViewable searchViewable = ((SearchViewableItem)selectedItem).view;
			if (searchViewable.equals(allSearchView)) {
				searchFilters = searchViewFilterBroker.getAllSearchFilters();
			} else {
				searchFilters = searchViewFilterBroker.getSearchFilters(searchViewable);
			}
		}
		return searchFilters;
	}

	// TEXT FIELD
	private JComboBox getSearchField() {
		// Uses the shared historyModel, so earlier search strings appear in the dropdown. The key
		// listener goes on the editor component because keyReleased acts on events from it.
		if (searchField == null) {
			searchField = new JComboBox(historyModel);
			searchField.setEditable(true);
			searchField.setFocusable(true);
			((JTextField)searchField.getEditor().getEditorComponent()).setCaretPosition(caratposition);
			searchField.getEditor().getEditorComponent().addKeyListener(this);
			searchField.addKeyListener(this);
		}
		return searchField;
	}

	private JList getSearchResults() {
		if(searchResults == null) {
			searchResults = new JList();
			searchResults.setFocusable(true);
			searchResults.addKeyListener(this);
			searchResults.addMouseListener(this);
		}
		return searchResults;
	}
	
	/**
	 * Wraps the list in a scroll pane whose vertical bar appears when needed, and installs
	 * SearchListRenderer to draw each item.
	 */
	private JScrollPane getSearchResultsList() {
		JScrollPane scrollPane = new JScrollPane(searchResults);
		scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		searchResults.addMouseListener(this);
		searchResults.setCellRenderer(new SearchListRenderer());
		return scrollPane;
	}

	/**
	 * Reads the current editor text and rebuilds the results. It then puts the caret back at the
	 * recorded offset without selecting anything, applying the offset only when it is below the
	 * text length.
	 */
	private Vector<SearchItem> compileSearchResults() {
		Vector<SearchItem> searchItems = compileSearchResults((String)searchField.getEditor().getItem());
		if (caratposition != -1) {
			if (caratposition < ((JTextField)searchField.getEditor().getEditorComponent()).getText().length()) {
				((JTextField) searchField.getEditor().getEditorComponent()).select(caratposition, caratposition);
			}
		}
		return searchItems;
	}
	
	private SearchViewable getCurrentSearchView() {
		return ((SearchViewableItem)searchType.getSelectedItem()).view;
	}

	/**
	 * The search text is turned into a regex and lowercased, and each item's lowercased text must
	 * match it in full, as String.matches requires. So "ab*" matches "abc" but not "xabc". A match
	 * must also pass every filter of the current source. A malformed pattern throws when matched;
	 * the loop stops and a placeholder item whose picked() does nothing is added. The results are
	 * then sorted by the sort combo.
	 */
	private Vector<SearchItem> compileSearchResults(String searchText) {
		Vector<SearchItem> results = new Vector<SearchItem>();
		String regExpString = getRegExpString(searchText).toLowerCase();
		Collection<SearchFilter> searchFilters = getSearchFilters();
		try {
			for(SearchItem searchItem : getCurrentSearchView().getAllSearchItems()) {
				String text = searchItem.getText().toLowerCase();
				// Condition #1: The SearchItem must match the regExpString expression
				if (text.matches(regExpString)) {
					boolean match = true;
					for (SearchFilter searchFilter : searchFilters) {
						// The condition varies with each of the filters
						match &= searchFilter.validateSearchItem(searchItem);
					}
					if (match) {
						results.add(searchItem);
					}
				}
			}
		} catch (PatternSyntaxException e) {
			results.add(new SearchItem("Invalid Regex in search field.",null) {
				public void picked() {
				}				
			});
		}
		// Sort things by string comparison
		if (sortCombo.getSelectedIndex() == 0) {
			Collections.sort(results,ascendingSearchItemSorter);
		} else {
			Collections.sort(results,descendingSearchItemSorter);
		}
		return results;
	}


	/**
	 * Turns each '*' into ".*" and copies every other character unchanged, so other regex syntax
	 * stays active. For example, "a*b" becomes "a.*b", while in "a.b" the dot still matches any
	 * character.
	 */
	public static String getRegExpString(String searchString) {
		// Convert to a regex-coded string
		StringBuffer regExpString = new StringBuffer();
		for (int i = 0; i < searchString.length(); i++) {
			char charx = searchString.charAt(i);
			if (charx == '*') {
				regExpString.append('.');
			}	
			regExpString.append(charx);
		}
		return regExpString.toString();
	}
	
	public void keyTyped(KeyEvent arg0) {
	}

	public void keyPressed(java.awt.event.KeyEvent e) {
	}

	/**
	 * Stores the caret offset on every release, then ignores consumed events and Shift. In the
	 * search field, Left and Right only move the caret, Enter rebuilds the results, and Down with
	 * selection index 1 or lower selects the first row, focuses the list and consumes the event.
	 * In the list, Up from the first row or from no selection clears the selection and returns to
	 * the field. Enter picks the selection or, when nothing is selected, selects the first row.
	 * Other keys don't search.
	 */
	public void keyReleased(KeyEvent e) {
		caratposition = ((JTextField)searchField.getEditor().getEditorComponent()).getCaretPosition();
		int keyCode = e.getKeyCode();
		if (!e.isConsumed() && !(keyCode == KeyEvent.VK_SHIFT)) {
			if (e.getSource().equals(searchField.getEditor().getEditorComponent())) {
				if (keyCode == KeyEvent.VK_LEFT || keyCode == KeyEvent.VK_RIGHT) {
					return;
				}
				Vector<SearchItem> searchItems = null;
				// Enter key
				if (keyCode == KeyEvent.VK_ENTER) {
					// Search
					// Refresh the list of items according to the current search.
					searchItems = compileSearchResults();
					if (searchItems != null) {
						searchResults.setListData(searchItems);
					}		
				} else if (keyCode == KeyEvent.VK_DOWN) {
					if (searchResults.getSelectedIndex() > 1) {
						searchResults.setSelectedIndex(searchResults.getSelectedIndex() + 1);
					} else {
						searchResults.setSelectedIndex(0);
						searchResults.grabFocus();
						e.consume();
					}
				}
			} else if (e.getSource() instanceof JList) {
				if (keyCode == KeyEvent.VK_LEFT || keyCode == KeyEvent.VK_RIGHT) {
					return;
				}
				if (keyCode == KeyEvent.VK_UP) {
					// Moving up from the first item returns focus to the search field
					if (searchResults.getSelectedIndex() < 1) {
						searchResults.setSelectedIndex(-1);
						searchField.grabFocus();
					}
				} else if (keyCode == KeyEvent.VK_ENTER) {
					if (searchResults.getSelectedIndex() != -1) {
						e.consume();
						pickAllCurrentlySelectedSearchItems();
					} else {
						e.consume();
						searchResults.setSelectedIndex(0);
					}
				}
			}
		}
	}

	
	/**
	 * Collects the selected list values that are SearchItems, in list order.
	 */
	private Vector<SearchItem> getCurrentSelectedSearchItems() {
		Object[] currentlySelected = searchResults.getSelectedValues();
		Vector<SearchItem> searchItems = new Vector<SearchItem>();
		for (int i = 0; i < currentlySelected.length; i++) {
			if (currentlySelected[i] instanceof SearchItem) {
				searchItems.add((SearchItem)currentlySelected[i]);
			}
		}
		return searchItems;
	}
	
	/**
	 * Moves the search string to the head of the shared history, removing any earlier copy first;
	 * for example, history [b, a] with search "a" becomes [a, b]. With closeOnPick the dialog is
	 * hidden before the items' picked() callbacks run, and the selection is cleared afterwards.
	 */
	private void pickAllCurrentlySelectedSearchItems() {
		ignoreHistoryModelEvents = true;
		String searchString = (String)searchField.getEditor().getItem();
		int indexOf = historyModel.getIndexOf(searchString);
		if (indexOf == -1) {
			historyModel.insertElementAt(searchString,0);
		} else {
			historyModel.removeElementAt(indexOf);
			historyModel.insertElementAt(searchString,0);
		}
		ignoreHistoryModelEvents = false;
		
		// Hide the search dialog
		if (closeOnPick) {
			this.setVisible(false);
		}
		
		// Pick all the items
		for (SearchItem searchItem : getCurrentSelectedSearchItems()) {
			searchItem.picked();
		}
		searchResults.setSelectedIndex(-1);
	}
	
	/**
	 * A double click on the list picks the selection; consuming the event makes any later delivery
	 * of it to this method skip the pick. A click on the search button, the only JButton this
	 * listener is attached to, rebuilds the results.
	 */
	public void mouseClicked(MouseEvent e) {
		if (e.getClickCount() == 2 && e.getSource() instanceof JList && !e.isConsumed()) {
			e.consume();
			pickAllCurrentlySelectedSearchItems();
		} else if (e.getClickCount() == 1 && e.getSource().equals(searchField)) {
			if (e.getSource() == searchField) {
				searchField.getEditor().setItem((String)searchField.getEditor().getItem());
				searchResults.setListData(compileSearchResults());
			}
		} else if (e != null) {
			if (e.getSource() != null) {
				if (e.getSource() instanceof JButton) {
					Vector<SearchItem> searchItems = null;
					searchItems = compileSearchResults();
					if (searchItems != null) {
						searchResults.setListData(searchItems);
					}
				}
			}
		}
	}
	
	public void mousePressed(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {
	}

	public void mouseEntered(java.awt.event.MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}
	
	/**
	 * Each time the dialog is shown, the search field takes focus, so typing goes straight into
	 * the search.
	 */
	public void setVisible(boolean flag) {
		super.setVisible(flag);
		if (flag) {
			searchField.setFocusable(true);
			searchField.grabFocus();
		}
	}
	
	//DATA TYPES
	class SearchViewableItem {
		SearchViewable view;
		SearchViewableItem(SearchViewable searchViewable) {
			view = searchViewable;
		}

		@Override
		public String toString() {
			return view.getText();
		}
	}
	
	/**
	 * Combined source used when several sources are shown. It copies all their items once at
	 * construction, so items added to a source's collection later don't appear. Its own filter
	 * list is empty; when it is selected, SearchView asks the broker for all filters instead.
	 */
	private class AllSearchView implements SearchViewable {

		private Collection<SearchItem> searchItems;
		public AllSearchView(Collection<SearchViewable> searchViews) {
			searchItems = compileSearchResults(searchViews);
		}
		public String getText() {
			return "All";
		}

		public Collection<SearchItem> compileSearchResults(Collection<SearchViewable> searchViews) {
			Collection<SearchItem> searchItems = new Vector<SearchItem>();
			for (SearchViewable searchViewable : searchViews) {
				searchItems.addAll(searchViewable.getAllSearchItems());
			}
			return searchItems;		
		}

		public Collection<SearchItem> getAllSearchItems() {
			return searchItems;
		}
		@Override
		public Collection<SearchFilter> getSearchFilters() {
			return new ArrayList<SearchFilter>();
		}
		
	}	
	
	/**
	 * Reverses the ascending order by swapping the arguments to String.compareTo.
	 */
	private class DescendingSearchItemSorter implements Comparator<SearchItem> {
		public int compare(SearchItem item1, SearchItem item2) {
			return item2.getText().compareTo(item1.getText());
		}
	}
	
	/**
	 * Orders by String.compareTo on the item text, which is case-sensitive. So "Beta" sorts before
	 * "alpha" in ascending order, even though matching ignores case.
	 */
	private class AscendingSearchItemSorter implements Comparator<SearchItem> {
		public int compare(SearchItem item1, SearchItem item2) {
			return item1.getText().compareTo(item2.getText());
		}
	}
}
