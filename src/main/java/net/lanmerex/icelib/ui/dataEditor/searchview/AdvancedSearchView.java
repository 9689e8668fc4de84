/*
 * A modal dialog that lets the user filter the items of one or more SearchViewable providers with
 * a '*' wildcard pattern and pick from the results. Text in the editable search combo becomes a
 * lower-cased regular expression, with each '*' turned into '.*' and a trailing '*' appended by
 * the handlers so that plain text acts as a prefix. That pattern is matched against each item's
 * text or, in the description and value styles, its sub-text, and the matches are sorted by the
 * Ascending/Descending pulldown into the results list. Key, mouse and action handlers all rebuild
 * the list through compileSearchResults(), detaching this object's listeners from the search field
 * while its text is rewritten. Picking calls picked() on every selected item and moves the search
 * text to the front of a history model shared by all instances.
 */
package net.lanmerex.icelib.ui.dataEditor.searchview;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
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
import java.util.Iterator;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.lanmerex.icelib.ui.dataEditor.searchview.filters.SearchFilter;
import net.lanmerex.icelib.ui.dataEditor.searchview.filters.TypeClassSearchFilter;
import net.lanmerex.utilities.IceDialog;

public class AdvancedSearchView extends IceDialog implements KeyListener, MouseListener, ActionListener, ListSelectionListener {
	/**
	 * When true, picking items hides the dialog before their picked() methods run.
	 */
	private boolean closeOnPick = false;
	/**
	 * Caret index in the search editor, saved on each key release and restored after
	 * compileSearchResults() rewrites the text; setup() resets it to 1.
	 */
	private int caratposition = 0;
	

	/**
	 * Search styles: 0 matches item text, while 1 and 2 match item sub-text from
	 * OptionSearchView.getAdvancedSearchItems(); the style popup passes the same values 0, 1 and
	 * 2.
	 */
	private static final int DESCRIPTION_SEARCH = 1;
	private static final int DEFAULT_SEARCH = 0;
	private static final int VALUE_SEARCH = 2;

	protected int searchStyle = DEFAULT_SEARCH;
	/**
	 * Second argument to getAdvancedSearchItems() in the description and value styles; set by the
	 * seven-argument setup().
	 */
	private String subSearchString = "";
	
	/**
	 * Single dialog reused by showView() while the owner frame stays the same.
	 */
	private static SearchView searchView = null;

	/**
	 * The full provider list given to the constructor, kept so the style popup can return to all
	 * providers, or take one of them, after setup() has narrowed the pulldown.
	 */
	private Vector<SearchViewable> Tempviews;
	
	
	/**
	 * Listener that recompiles the listed items (not just sorts) 
	 */
	ActionListener recompileSearchResultsListener = new ActionListener(){
		public void actionPerformed(ActionEvent e){
			// Registered on the provider and sort pulldowns, so either change rematches the
			// current text.
			Vector searchItems = compileSearchResults();
			searchResults.setListData(searchItems);
		}				
	};
	
	ActionListener SearchStyleListener = new ActionListener(){
		// Opens the style popup when the advanced button is pressed.
		public void actionPerformed(ActionEvent e){
			StyleList(); 
		}
	};
	
	
	
	private JButton advancedButton = new JButton("A");
	
	private JPopupMenu popup;
	
	/**
	 * Static, so every dialog's search field shares one most-recent-first history of the texts
	 * used for a pick.
	 */
	private static DefaultComboBoxModel historyModel = new DefaultComboBoxModel();
	/**
	 * Raised only while pickAllCurrentlySelectedSearchItems() reorders the history.
	 */
	boolean ignoreHistoryModelEvents = false;

	
	/**
	 * Provides a pulldown that indicates which search is browsed
	 */
	private JComboBox searchType = new JComboBox();
	
	/**
	 * displays a pulldown providing ascend/descending sort
	 */
	private JComboBox sortCombo = new JComboBox();
	
	/**
	 * takes a string value to search against the list of possible providers
	 */
	private JComboBox searchField = getSearchField();
	
	/**
	 * List of [picks] returned for the selected provider and value search
	 */
	private JList searchResults = getSearchResults();

	/**
	 * Acs/Desc compare of Provider lists
	 */
	private AscendingSearchItemSorter ascendingSearchItemSorter = new AscendingSearchItemSorter();
	/**
	 * Acs/Desc compare of Provider lists
	 */
	private DescendingSearchItemSorter descendingSearchItemSorter = new DescendingSearchItemSorter();
	
	
	
	private static final int UP_KEY        = KeyEvent.VK_UP;
	private static final int DOWN_KEY      = KeyEvent.VK_DOWN;
	private static final int LEFT_KEY      = KeyEvent.VK_LEFT;
	private static final int RIGHT_KEY     = KeyEvent.VK_RIGHT;
	private static final int ENTER_KEY     = KeyEvent.VK_ENTER;
	private static final int SHIFT_KEY     = KeyEvent.VK_SHIFT;
	
	
	/**
	 * Advanced Search View of Providers
	 * @param providers
	 * @param title
	 * @param searchString
	 * @param owner
	 * @param closeOnPick
	 */
	public AdvancedSearchView(Collection<SearchViewable> providers, String title, String searchString, JFrame owner, boolean closeOnPick){
		
		super(owner);
		JPanel mainPanel = getMainPanel();
		// The cast requires providers to be a Vector; any other Collection throws
		// ClassCastException.
		Tempviews=(Vector) providers;
		this.getContentPane().add(mainPanel);
		this.setSize(600,350);
		// The panel is built before setup() so the combos and the list exist when setup() fills
		// them.
		setup(providers, title, searchString, closeOnPick);  
		setModal(true);
	}
	
	
	/**Here the Advanced Search view is setup w/an Add'tl param of SearchStyle
	 * 
	 * @param providers
	 * @param title
	 * @param searchString
	 * @param owner
	 * @param closeOnPick
	 * @param searchStyle
	 * @param tempString
	 */

	public AdvancedSearchView(Collection<SearchViewable> providers, String title, String searchString, JFrame owner, boolean closeOnPick,int searchStyle, String tempString){
		super(owner);
		JPanel mainPanel = getMainPanel();
		Tempviews=(Vector) providers;
	
		this.getContentPane().add(mainPanel);
		this.setSize(600,350);
		setup(providers, title, searchString, closeOnPick,searchStyle,tempString);  
		setModal(true);
	}

	/**
	 * Show the advanced search view of a single SearchViewable
	 * @param view
	 * @param title
	 * @param searchString
	 * @param owner
	 */
	public static void showView(SearchViewable view, String title, String searchString,JFrame owner){
		Collection<SearchViewable> views = new Vector<SearchViewable>();
		views.add(view);
		// The shared dialog is refreshed in place only for the same owner; a different owner gets
		// a new dialog, which then replaces the shared one.
		if (searchView != null && searchView.getOwner() == owner ){
			// closeOnPick is always true here, so a pick hides the dialog.
			searchView.setup(views,title,searchString, true);
		}else{
			searchView = new SearchView(views, title, searchString,owner, true);
		}
		searchView.setVisible(true);
	}
	
	public void setup(Collection<SearchViewable> providers, String title, String searchString, boolean closeOnPick,int searchStyle, String tempString){
		// Style and sub-search string must be stored before the four-argument setup() compiles
		// results, since compileSearchResults(String) reads both.
		this.searchStyle = searchStyle;
		this.subSearchString = tempString;
		setup(providers,title,searchString,closeOnPick);
	}
	
	/**
	 * Setup the providers to be searched and result panel
	 * @param providers
	 * @param title
	 * @param searchString
	 */
	public void setup(Collection<SearchViewable> providers, String title, String searchString,boolean closeOnPick){
		
		this.closeOnPick = closeOnPick;
		// The caret goes to index 1, just after the first character.
		caratposition = 1;
		this.setTitle(title);
		setSearchTypes(providers);
		// Detached while the text is replaced and the list rebuilt; re-added at the end.
		searchField.removeActionListener(this);
		searchResults = getSearchResults();
		if (searchString != null){
			// The appended '*' is stripped again by compileSearchResults(), so the user sees only
			// the given text: "ab" becomes "ab*", is matched as "ab.*" and is shown as "ab".
			searchField.getEditor().setItem(searchString+'*');
		} else {
			// With no text, "**" becomes the pattern ".*.*", which matches everything; only the
			// last '*' is stripped, leaving "*" in the field.
			searchField.getEditor().setItem("**");
		}	
		Vector AllItems = compileSearchResults();//get current search items
		
		searchResults.setListData(AllItems);
		// The list starts with no selection.
		searchResults.setSelectedIndex(-1);
		searchField.grabFocus();
		
		searchField.addActionListener(this);
		
		
	}
	
	/**
	 * Setup the providers to be searched and result panel, w/o initial search string setting
	 * @param providers
	 * @param title
	 */
	public void setup(Collection<SearchViewable> providers, String title,boolean closeOnPick){
		setup(providers, title, null,closeOnPick);
	}
	
	private JPanel getMainPanel(){
		JPanel panel = new JPanel();
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints g = new GridBagConstraints();

		// Three columns and five rows: 10-pixel margins surround the search bar in row 1 and the
		// results in row 3; only column 1 and row 3 have weight, so the results take the extra
		// space.
		int[] columnWidths = {10,330,10};
		int[] rowHeights = {10,20,10,400,10};
		double[] columnWeights = {0.0, 1.0 ,0.0};
		double[] rowWeights = { 0.0, 0.0 ,0.0, 1.0 ,0.0};
		gbl.columnWeights = columnWeights;
		gbl.rowWeights = rowWeights;
		gbl.rowHeights= rowHeights;
		gbl.columnWidths=columnWidths;
		panel.setLayout(gbl);
		
		g.gridheight = 1;
		g.gridwidth = 1;
		g.fill = GridBagConstraints.BOTH;
		
		//add search panel
		g.gridx=1;
		g.gridy=1;
		panel.add(getSearchPanel(),g);

		//add search results 
		g.gridx=1;
		g.gridy=3;
		panel.add(getSearchResultsList(),g);

		return panel;		
	}
	
	private JPanel getSearchPanel(){
		JPanel panel  = new JPanel();
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints g = new GridBagConstraints();

		// Seven columns: controls sit in 0, 2, 4 and 6 with 10-pixel gaps between them; the
		// weights array covers only the first three columns, and only column 0, the search field,
		// grows.
		int[] columnWidths = {100,10,100,10,100,10,40};
		int[] rowHeights = {10};
		double[] columnWeights = {1.0, 0.0, 0.0};
		double[] rowWeights = { 1.0};
		gbl.columnWeights = columnWeights;
		gbl.rowWeights = rowWeights;
		gbl.rowHeights= rowHeights;
		gbl.columnWidths=columnWidths;
		panel.setLayout(gbl);
		
		g.gridheight = 1;
		g.gridwidth = 1;
		g.fill = GridBagConstraints.BOTH;
		
		//add search field
		g.gridx=0;
		g.gridy=0;
		panel.add(getSearchField(),g);

		//add providers list
		g.gridx=2;
		g.gridy=0;
		panel.add(getSearchComboBox(),g);
		
		//add sort combo box
		g.gridx=4;
		g.gridy=0;
		panel.add(getSortComboBox(),g);
		
		//add advanced search style button
		g.gridx=6;
		g.gridy=0;
		panel.add(getAdvancedButton(),g);

		
	
		return panel;
	}
	

	private void setSearchTypes(Collection<SearchViewable> providers){
		// The listener is detached so that removing and adding items does not trigger a recompile
		// against a half-built pulldown.
		searchType.removeActionListener(recompileSearchResultsListener);
		searchType.removeAllItems();
		// An "All" entry merging every provider's items goes first when there are two or more
		// providers; adding the first item to the empty model also selects it.
		if (providers.size() > 1){
			searchType.addItem(new SearchViewableItem(new AllSearchView(providers)));
		}
		Iterator iter = providers.iterator();
		while(iter.hasNext()){
			searchType.addItem(new SearchViewableItem((SearchViewable) iter.next()));
		}
		searchType.addActionListener(recompileSearchResultsListener);
	}
	
	
	
	/**
	 * Shows the popup for choosing the search style
	 */
	public void StyleList(){
		
		
		
			// The popup is built once; its three entries map to styles 0, 1 and 2 through
			// ListListener.
			if (popup == null){
			popup = new JPopupMenu();
			JMenuItem item = new JMenuItem("Option ID");
			item.addActionListener(new ListListener(this,0));
			popup.add(item);
			item = new JMenuItem("Option Description");
			item.addActionListener(new ListListener(this,1));
			popup.add(item);
			item = new JMenuItem("Attribute Value");
			item.addActionListener(new ListListener(this,2));
			popup.add(item);

		}
		popup.show(advancedButton,advancedButton.getLocation().x,advancedButton.getLocation().y);
	}
	
	
	
	/**
	 * 
	 * @return Lists the possible types
	 */
	private JComboBox getSearchComboBox(){
		return searchType;
		
	}
	
	/**
	 * 
	 * @return Asc/desc pulldown
	 */
	private JComboBox getSortComboBox(){
		// Each call adds both entries and the listener again, so this runs only once, while the
		// search panel is built; index 0 means ascending in compileSearchResults(String).
		sortCombo.addItem("Ascending");
		sortCombo.addItem("Descending");
		sortCombo.addActionListener(recompileSearchResultsListener);
		return sortCombo;
	}
	
	private JButton getAdvancedButton(){
		advancedButton.addActionListener(SearchStyleListener);
		return advancedButton;
	}
	/**
	 * 
	 * @return Search entry text field (character based)
	 */
	private JComboBox getSearchField(){
		// Runs first from the field initializer, creating the combo on the shared historyModel;
		// later calls return the same instance.
		if (searchField == null){
			searchField = new JComboBox(historyModel);
			searchField.setEditable(true);
			searchField.setFocusable(true);
			((JTextField)searchField.getEditor().getEditorComponent()).setCaretPosition(caratposition);
			// The key listener goes on the editor component, where typed text arrives, and
			// keyReleased() tells the two sources apart.
			searchField.getEditor().getEditorComponent().addKeyListener(this);
			searchField.addKeyListener(this);
			searchField.addActionListener(this);
		}
		return searchField;
	}
	
	/**
	 * 
	 * @return String list of possible [provider] picks
	 */
	private JList getSearchResults(){
		if (searchResults == null){
			searchResults = new JList();
			searchResults.setFocusable(true);
			searchResults.addKeyListener(this);
			searchResults.addMouseListener(this);
		}
		return searchResults;
	}
	
	private JScrollPane getSearchResultsList(){
		JScrollPane scroller = new JScrollPane(searchResults);
		scroller.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		// searchResults now has this mouse listener twice, since getSearchResults() also adds it;
		// mouseClicked() consumes the event so that a double-click picks once.
		searchResults.addMouseListener(this);
		searchResults.setCellRenderer(new SearchListRenderer());
		return scroller;
	}
	
	
	/**
	 * 
	 * @return List of search items
	 */
	private Vector<SearchItem> compileSearchResults(){
		// Both listeners are removed because the editor text is rewritten below; they are re-added
		// before returning.
		searchField.removeActionListener(this); //to avoid keyEvent during selection stmts.
		searchField.getEditor().getEditorComponent().removeKeyListener(this);
		// Example: "ab*" is matched as "ab.*", then the last '*' and anything after it are cut,
		// showing "ab"; a lone '*' at index 0, as in "*", is kept.
		String temp=((String) searchField.getEditor().getItem());
		Vector searchItems = compileSearchResults((String) searchField.getEditor().getItem());
		if (temp.lastIndexOf('*')>0){
			  
			searchField.getEditor().setItem(temp.substring(0,temp.lastIndexOf('*')));
			((JTextField)searchField.getEditor().getEditorComponent()).select(caratposition,caratposition);
			
		}
	
		// The saved caret is put back only when it lies inside the remaining text.
		if (caratposition!=-1 && ((caratposition)<(((JTextField)searchField.getEditor().getEditorComponent()).getText().length()))){
			((JTextField)searchField.getEditor().getEditorComponent()).select(caratposition,caratposition);	
				
			
		}
		searchField.getEditor().getEditorComponent().addKeyListener(this);
		searchField.addActionListener(this);
		
		return searchItems;
	}
	
	private SearchViewable getCurrentSearchView(){
		// Requires a selected entry; with an empty pulldown getSelectedItem() returns null and
		// this throws.
		return ((SearchViewableItem) searchType.getSelectedItem()).view;
	}
	/**
	 * Compiles the search results based on the search field and sorts them
	 * according to the Sort pulldown
	 * @param searchText
	 * @return matching search items
	 */
	@SuppressWarnings("unchecked")
	private Vector<SearchItem> compileSearchResults(String searchText){
		Vector searchItems = new Vector();
		// Pattern and item text are both lower-cased, so matching ignores case; String.matches()
		// needs the whole text to match, which is why the callers append a trailing '*'.
		searchText= getRegExpString(searchText).toLowerCase();
		// Only styles 0, 1 and 2 fill the list; any other value yields an empty result.
		if (searchStyle==DEFAULT_SEARCH){
			for (SearchItem current : getCurrentSearchView().getAllSearchItems() ){
				if (current.getText().toLowerCase().matches(searchText)){
					searchItems.add(current);
				}
			}
			ascendingSearchItemSorter.setStyle(searchStyle);
		}else if (searchStyle==DESCRIPTION_SEARCH){
			
			// The description style requires the current provider to be an OptionSearchView; items
			// with null sub-text are skipped, so the sorter never compares a null.
			for (SearchItem current : ((OptionSearchView) getCurrentSearchView()).getAdvancedSearchItems(searchStyle,subSearchString) ){
				if( current.getSubText() != null ){
					if (current.getSubText().toLowerCase().matches(searchText)){
						searchItems.add(current);
					}
				}
			}
			ascendingSearchItemSorter.setStyle(searchStyle);
		}else if (searchStyle==VALUE_SEARCH){
			
			// The value style does the same with VALUE_SEARCH, passing the sub-search string set
			// by setup().
			for (SearchItem current : ((OptionSearchView) getCurrentSearchView()).getAdvancedSearchItems(searchStyle,subSearchString) ){
				if( current.getSubText() != null ){
					if (current.getSubText().toLowerCase().matches(searchText)){
						searchItems.add(current);
					}
				}
			}
			ascendingSearchItemSorter.setStyle(searchStyle);
		}
				
		
		// Both sorters must know the style so that they compare text in style 0 and sub-text
		// otherwise.
		descendingSearchItemSorter.setStyle(searchStyle);
		// Sorting uses case-sensitive compareTo, unlike the case-insensitive match: "Banana" sorts
		// before "apple" because 'B' (66) is below 'a' (97).
		if (sortCombo.getSelectedIndex()==0){ //ascending 
			Collections.sort(searchItems,ascendingSearchItemSorter);
		}else{
			Collections.sort(searchItems,descendingSearchItemSorter);
		}
		
		return searchItems;
	}
	
	/**
	 * Returns the regular expression string equivalent of a string using * or **
	 * @param s
	 * @return regular expression string
	 */
	private String getRegExpString(String s){
		// Each '*' becomes ".*" and every other character is copied as is, so regex characters
		// keep their meaning: "a*b" gives "a.*b", while an unbalanced '(' makes matches() throw,
		// which keyReleased() handles.
		StringBuffer buffer = new StringBuffer();
		for(int i = 0; i < s.length();i++){
			char c = s.charAt(i);
			if ( c == '*'){
				buffer.append('.');
			}
			buffer.append(c);
		}
		return buffer.toString();
	}
	
	/**
	 * Ordering for the Ascending choice: by getText() in style 0, otherwise by getSubText().
	 */
	class AscendingSearchItemSorter implements Comparator{
		private int searchStyle = 0;

		public void setStyle(int style){
			searchStyle = style;
		}
		
		public int compare(Object o1, Object o2){
			if (searchStyle == 0){
				return ((SearchItem) o1).getText().compareTo(((SearchItem) o2).getText());
			}else{
				return ((SearchItem) o1).getSubText().compareTo(((SearchItem) o2).getSubText());
			}
		}
	}
	
	/**
	 * Uses the same keys as the ascending sorter with the arguments swapped, giving reverse order.
	 */
	class DescendingSearchItemSorter implements Comparator{

		private int searchStyle = 0;

		public void setStyle(int style){
			searchStyle = style;
		}
		
		public int compare(Object o1, Object o2){
			if (searchStyle == 0){
				return ((SearchItem) o2).getText().compareTo(((SearchItem) o1).getText());
			}else{
				return ((SearchItem) o2).getSubText().compareTo(((SearchItem) o1).getSubText());
			}
		}	
	}
	
	
	
	/**
	 * Wrapper class for the SearchViewable interface
	 */
	class SearchViewableItem{
		SearchViewable view;
		SearchViewableItem(SearchViewable v){
			view = v;
		}
		
		public String toString(){
			return view.getText();
		}
		
	}

	public void keyTyped(KeyEvent e){}
	
	/**
	 * Listens for search search/list keyboard events
	 */
	public void keyPressed(KeyEvent e) {
		
	}
	
	/**
	 * Listens for search search/list keyboard events
	 */
	@SuppressWarnings("unchecked")
	public void keyReleased(KeyEvent e){
		// The field's action listener is removed for the whole handler and re-added at the end;
		// the caret is saved first so compileSearchResults() can restore it.
		searchField.removeActionListener(this);
		caratposition = ((JTextField)searchField.getEditor().getEditorComponent()).getCaretPosition();	
		if (e.getKeyCode() == SHIFT_KEY){
			return;
		}
		
		if (e.isConsumed()){
			return;
		}
		// Events from the search editor rebuild the results; events from the list navigate or
		// pick.
		if (e.getSource().equals(searchField.getEditor().getEditorComponent())){
				searchField.getEditor().getEditorComponent().removeKeyListener(this); //store hook. can't send event while event is in progress.
			
				// Arrow keys only move the caret, which is already saved above, so nothing is
				// recompiled.
				if (e.getKeyCode() == LEFT_KEY || e.getKeyCode() == RIGHT_KEY){
					searchField.getEditor().getEditorComponent().addKeyListener(this);
					searchField.addActionListener(this);
					return;
				}
				// Enter moves focus to the list and selects the first result.
				if (e.getKeyCode() == ENTER_KEY){
					searchResults.grabFocus();
					searchResults.setSelectedIndex(0);
					
				}else{
					Vector searchItems = null;
					((JTextField)searchField.getEditor().getEditorComponent()).select(caratposition,caratposition);
					try{
									
						String temp=((String) searchField.getEditor().getItem());
						if (temp.lastIndexOf('*')>=0){
							// temp2 rebuilds temp unchanged, so both branches append one '*' to
							// make the text a prefix pattern.
							String temp2=temp.substring(0,temp.lastIndexOf('*'))+temp.substring(temp.lastIndexOf('*'),temp.length()); 
							searchField.getEditor().setItem(temp2+'*');
							
						}else{
							searchField.getEditor().setItem(temp+'*');
						}
						
						searchItems = compileSearchResults();
						
						
					}catch(Exception ex){
						// A failing pattern is undone by removing every occurrence of the typed
						// character: after typing '(' the text "f(*" becomes "f*", which is
						// matched as "f.*" and shown as "f".
						System.out.println("Automatically Generated Exception Log(AdvancedSearchView.java,786)[" + ex.getClass() + "]: "+ex.getMessage());
						System.err.println("Exception with char: " + e.getKeyChar());
						String txt = (String) searchField.getEditor().getItem();
							txt = txt.replace(e.getKeyChar()+"","");
							searchField.getEditor().setItem(txt);
						Toolkit.getDefaultToolkit().beep();
						searchItems = compileSearchResults();
						
					}
					if( searchItems != null ){
						searchResults.setListData(searchItems);
					}	
				}

			// The key listener comes back only after any text rewrite, so those rewrites are not
			// handled as typing.
			searchField.getEditor().getEditorComponent().addKeyListener(this);
		
		}else if (e.getSource() instanceof JList){
			if (e.getKeyCode() == LEFT_KEY || e.getKeyCode() == RIGHT_KEY){
				return;
			}else if (e.getKeyCode() == UP_KEY){
				// Up from the first row, or with no selection, clears the selection and returns
				// focus to the search field.
				if (searchResults.getSelectedIndex() < 1){
					searchResults.setSelectedIndex(-1);
					searchField.grabFocus();
				}
			}else if (e.getKeyCode() == ENTER_KEY){
				
				// Enter picks the selected items; with no selection it first selects row 0, so a
				// second Enter picks that row.
				if (searchResults.getSelectedIndex() != -1){
					e.consume(); //consume Key Event for the JList
					pickAllCurrentlySelectedSearchItems();
				}else{
					e.consume(); //consume Key Event for the JList
					//no selection yet, make the 0 index selected.
					searchResults.setSelectedIndex(0);
				}
			}
			
				
		}else{
			System.err.println("Unknown source");
		}
		
		
		searchField.addActionListener(this);
	}
	
	
	
	/**
	 * Collects the list's selected values, keeping only SearchItem instances.
	 */
	private Vector<SearchItem> getCurrentSelectedSearchItems(){
		Object[] selectedValues = searchResults.getSelectedValues();
		Vector<SearchItem> selectedItems = new Vector<SearchItem>();
		for(int i = 0; i < selectedValues.length;i++){
			if (selectedValues[i] instanceof SearchItem){
				selectedItems.add((SearchItem) selectedValues[i]);
			}
		}
		return selectedItems;
	}
	
	@SuppressWarnings("unchecked")
	private void pickAllCurrentlySelectedSearchItems(){
		// The text used for the pick is moved or inserted at index 0, so the shared history keeps
		// the newest entry first and holds no duplicate.
		this.ignoreHistoryModelEvents = true;
		String searchText =(String) searchField.getEditor().getItem();
		int index = historyModel.getIndexOf(searchText);
		if (index == -1){
			historyModel.insertElementAt(searchText,0);
		}else{
			historyModel.removeElementAt(index);
			historyModel.insertElementAt(searchText,0);
		}
		this.ignoreHistoryModelEvents = false;
		// The dialog is hidden before the items are picked.
		if (this.closeOnPick){
			setVisible(false);
		}
		
		
		//pick it.
		Vector<SearchItem> items = getCurrentSelectedSearchItems();
		Iterator<SearchItem> iter = items.iterator();
		while(iter.hasNext()){
			SearchItem item = iter.next();
			// Each selected item performs its own action.
			item.picked();
		}
	
		searchResults.setSelectedIndex(-1);		
	}
	
	public void mouseClicked(MouseEvent e){
		
			// A double-click on the list picks the selection; the consumed check stops the second
			// registration of this listener from picking again.
			if (e.getClickCount() == 2 && e.getSource() instanceof JList &&  !e.isConsumed()){
				e.consume();
				pickAllCurrentlySelectedSearchItems();
			}else if (e.getClickCount()==1 && e.getSource().equals(searchField) && e.getSource()== searchField){
				searchField.removeActionListener(this);
				searchField.getEditor().setItem((String) searchField.getEditor().getItem()+"*");
				searchResults.setListData(compileSearchResults());
				searchField.addActionListener(this);
			}
		}
	
	 
	public void mousePressed(MouseEvent e){}
	
	public void mouseReleased(MouseEvent e){}
	
	public void mouseEntered(MouseEvent e){}
	
	public void mouseExited(MouseEvent e){}
	
	public void setVisible(boolean vis){
		super.setVisible(vis);
		if (vis){
			// On show, focus goes to the search field, with its action listener detached
			// meanwhile.
			searchField.removeActionListener(this);
			searchField.setFocusable(true);
			searchField.grabFocus();
			searchField.addActionListener(this);
		}
		
	}
    

	public void actionPerformed(ActionEvent e){
		// An action on the search field, such as choosing a history entry, appends '*' and
		// rebuilds the list; the listener is detached so the text change does not re-enter here.
		if (e.getSource()== searchField){
			searchField.removeActionListener(this);		
			searchField.getEditor().setItem((String) searchField.getEditor().getItem()+"*");
			searchResults.setListData(compileSearchResults());
			searchField.addActionListener(this);
		}
	}

	public void contentsChanged(ListDataEvent e){
		// Same refresh as actionPerformed() when the event source is the search field.
		if (e.getSource()== searchField){
			searchField.removeActionListener(this);		
			searchField.getEditor().setItem((String) searchField.getEditor().getItem()+"*");
			searchResults.setListData(compileSearchResults());
			searchField.addActionListener(this);
		}
	}

	public void valueChanged(ListSelectionEvent e){
		// Same refresh as actionPerformed() when the event source is the search field.
		if (e.getSource()== searchField){
			searchField.removeActionListener(this);
			
			searchField.getEditor().setItem((String) searchField.getEditor().getItem()+"*");
			searchResults.setListData(compileSearchResults());
			searchField.addActionListener(this);
		}
	}
	
	
	/**
	 * Popup entry handler that switches the dialog to one search style and rebuilds the list.
	 */
	class  ListListener implements ActionListener {
		
		private int style;
		private AdvancedSearchView view;
		
		public ListListener( AdvancedSearchView parentView, int tempInt){
			this.view = parentView;
			this.style = tempInt;
		}
		
		
		public void actionPerformed(ActionEvent e){
			int index = 0;
			// With one provider index 0 is used, otherwise the index of the provider selected in
			// the search-type pulldown, or 0 when "All" is selected.
			// Description and value searches are set up on that single provider.
			if (view.Tempviews.size()>1){
				index=Math.max(0, view.Tempviews.indexOf(view.getCurrentSearchView()));
			}
			if (style == DEFAULT_SEARCH) {
				// The default style restores the full provider list; the text "*" becomes "**" in
				// setup(), matching all items.
				view.setup(view.Tempviews,view.getTitle(),"*",view.closeOnPick, DEFAULT_SEARCH,"*");
			}	else if (style==DESCRIPTION_SEARCH) {
				Vector tempVector = new Vector();
				tempVector.add(view.Tempviews.get(index));
			
				// The description and value styles narrow the pulldown to one provider, which must
				// be an OptionSearchView for compileSearchResults(String).
				view.setup(tempVector,view.getTitle(),"*",view.closeOnPick, DESCRIPTION_SEARCH,"*");
			}	else if(style==VALUE_SEARCH){
				Vector tempVector = new Vector();
				tempVector.add(view.Tempviews.get(index));
				// The value style passes "Base_SKU" as the sub-search string to
				// getAdvancedSearchItems().
				view.setup(tempVector,view.getTitle(),"*",view.closeOnPick, VALUE_SEARCH,"Base_SKU");
			}
			// setup() has already compiled once, leaving "*" in the field; this second pass
			// matches ".*", keeps the single '*' because it sits at index 0, and shows the list.
			Vector searchItems = view.compileSearchResults();
			view.searchResults.setListData(searchItems);
			
			
		}
	}
	
	/**
	 * Provider behind the "All" pulldown entry; it gathers every provider's items once, at
	 * construction.
	 */
	class AllSearchView implements SearchViewable{

		Collection<SearchItem> searchItems;
		public AllSearchView(Collection<SearchViewable> providers){
			searchItems = compileSearchResults(providers);
		}
		public String getText(){
			return "All";
		}
		
		public Collection<SearchItem> compileSearchResults(Collection<SearchViewable> providers){
			Collection<SearchItem> allItems = new Vector<SearchItem>();
			Iterator iter = providers.iterator();
			while(iter.hasNext()){
				SearchViewable view = (SearchViewable)iter.next();
				allItems.addAll(view.getAllSearchItems());
			}
			return allItems;
		} 
		
		public Collection<SearchItem> getAllSearchItems(){
			return this.searchItems; 
		}
		@Override
		public Collection<SearchFilter> getSearchFilters() {
			Collection<SearchFilter> fil = new ArrayList<SearchFilter>();
			fil.add(new TypeClassSearchFilter());
			return fil;
		}
	}
}
