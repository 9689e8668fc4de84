package net.dalmedex.icebox.ui.search;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.regex.PatternSyntaxException;

import javax.swing.AbstractListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;

import net.lanmerex.IceApp;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.canvas2d.ICEEventQueue;
import net.lanmerex.icebox.canvas2d.IceQueueExecutable;
import net.lanmerex.icelib.main.Catalog;
import net.lanmerex.icelib.main.DumbSolution;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TableOfContents;
import net.lanmerex.icelib.main.TableOfContents.PartItem;
import net.lanmerex.utilities.IceDialog;
import net.lanmerex.utilities.IceOptionPane;
import net.dalmedex.common.ui.GlassPane;
import net.dalmedex.icebox.dataimport.sif.TokenComparator;
import net.dalmedex.icebox.utilities.ImagePool;
import net.dalmedex.icebox.utilities.Resource;
import net.dalmedex.icecore.basemodule.baseclasses.BasicCatalogPart;

import org.apache.log4j.Logger;

/**
 * The Catalog Search screen. It searches the table of contents of all loaded catalogs by part number and/or
 * description, optionally filtered to the parts associated with a filter key (see
 * {@link #CatalogSearch(net.dalmedex.icebox.ui.search.CatalogSearch.ResultListener, String)}). Extra search tokens
 * provided by {@link Solution#getCatalogSearchTokens()} are shown as additional search fields; the catalog brokers
 * supply the values for these tokens, and a part is only listed if every enabled token has a value for it. Use
 * {@link #getBasicCatalogPart(boolean, java.awt.Window, String)} to pick a single part through a modal search window.
 */
public class CatalogSearch {
    private static Logger logger = Logger.getLogger(CatalogSearch.class);
    private JTextField searchField;
    private JList resultList;
    private JCheckBox caseSensitiveBox;
    private JCheckBox regexBox;
    private JComboBox searchType;
    private JTextField resultLimitText;
    private JCheckBox resultLimitBox;
    private JCheckBox aseSearch;
    private ResultListener resultListener;
    private String filterKey;
    private long searchTimeStart;
    private long searchTimeEnd;
    private int visibleState = 48;
    private JButton searchButton;
    private List<TokenComparator> tokenComparators = null;
    private List<JTextField> tokenSearchFields = null;
    private JLabel skuDescLabel;
    private JScrollPane jScrollPane1;
    private JPanel resultsPanel;
    private JPanel searchButtonsPanel;
    private JPanel searchConditionsPanel;
    private JPanel newSearchPanel;
    private IceDialog searchFrame;
    private JScrollPane resultsScroll;
    private JPanel topSearchPanel;

    /**
     * Start a new, non-modal and unfiltered search parented to the main application frame.
     *
     * @param resultListener      a listener to handle results
     */
    public CatalogSearch(ResultListener resultListener) {
        this(resultListener, IceApp.getAAppFrame(), false, null);
    }

    /**
     * Start a non-modal search filtered to a specific key, key should be defined in the ice.ini.
     *
     * @param resultListener This is the result listener, this will get called as search information when results are
     *                       selected.
     * @param key            the key, this is the key used to filter the quick search results.
     */
    public CatalogSearch(ResultListener resultListener, String key) {
        // This form passes no parent window.
        this(resultListener, null, false, key);
    }

    /**
     * Start a new search. This is the most complete version of the start of a new search, most likely it will be
     * easier to use the static {@link #getBasicCatalogPart(boolean, java.awt.Window, String)}.
     *
     * @param resultListener      result listener, this object will handle the action from the search screen.
     * @param parent              the parent window, the new search screen will be parented off this window.
     * @param modal               the modal property you want to set this search screen to, if it truly is the only
     *                            window you can work with in the system until you move forward then this should be true
     *                            else then it should be false.
     * @param key                 this will be the key to filter the search to, or null for no filtering.
     */
    public CatalogSearch(ResultListener resultListener, Window parent, boolean modal, String key) {
        this.resultListener = resultListener;
        filterKey = key;
        init(parent, modal, key);
    }       // end CatalogSearch

    /**
     * This method is here as a convenience to single item selection from the screen. This method will display a
     * modal search window, when a part is double clicked the BasicCatalogPart will be requested from the catalog and
     * returned from this call if available. If the search window is closed without a selection null is returned
     * instead.
     *
     * @param loadWholeCatalog passed on when creating the part from the catalog.
     * @param parent           the parent window of the search window.
     * @param key              the key you want to filter the results to, optional.
     * @return This will be null if the user closes the search window else it will be the BasicCatalogPart.
     */
    public static BasicCatalogPart getBasicCatalogPart(final boolean loadWholeCatalog, Window parent, String key) {
        final LinkedList<BasicCatalogPart> results = new LinkedList<>();
        new CatalogSearch(new ResultListener() {
            @Override
            public boolean resultSelected(Catalog catalog, PartItem part, int clickCount) {
                // A single click returns false, so the window stays open. A double click closes it
                // even when the part could not be created.
                if (clickCount >= 2) {
                    BasicCatalogPart bPart = getBasicCatalogPart(catalog, part, loadWholeCatalog);
                    if (bPart != null) {
                        results.add(bPart);
                    }
                    return true;
                } else
                    return false;
            }

            @Override
            public void searchClosed() {
                // nothing to do
            }
        }, parent, true, key);
        // This relies on a modal dialog. init ends with setVisible(true), which for a modal dialog
        // returns only after the dialog is hidden or closed, so by now the listener has already
        // run. The result is null when the window was closed, or when the double-clicked part
        // could not be loaded.
        return results.isEmpty() ? null : results.getFirst();
    }

    /**
     * Get a filtered basic catalog part, this will work like {@link #getBasicCatalogPart(boolean, java.awt.Window,
     * String)} but your search will be filtered based on the key you supply, as specified in the ice.ini
     *
     * @param loadWholeCatalog passed on when creating the part from the catalog.
     * @param parent           this is the parent window for this search.
     * @param key              the filter key.
     * @return the part you selected or null if you canceled your search.
     * @see #getBasicCatalogPart(boolean, java.awt.Window, String)
     */
    public static BasicCatalogPart getBasicCatalogPartFiltered(final boolean loadWholeCatalog, Window parent, String key) {
        // This gives the same result as getBasicCatalogPart with the same arguments.
        return getBasicCatalogPart(loadWholeCatalog, parent, key);
    }

    private void initializeSearch() {
        // show the user something is happening :o)
        searchFrame.getGlassPane().setVisible(true);

        // set the start time on this
        searchTimeStart = System.currentTimeMillis();

        // The search runs as a task on the ICE event queue; SearchExecutable calls performSearch
        // from there. The glass pane shown above stays up until performSearch hides it.
        ICEEventQueue.scheduleEvent(new SearchExecutable("CatalogSearch"));
    }

    /**
     * Perform the search: set up the token comparators, run the token search through the catalog brokers and then
     * collect the matching table of contents entries into the result list.
     */
    protected void performSearch() {
        // build the tokens, if there are any.
        initializeTokenComparators();
        // clear the list, we will add to it in a bit.
        updateList(new PartListModel(""));
        performTokenSearch();
        // update the results with the search text.
        try {
            updateResults(searchField.getText());
        } catch (PatternSyntaxException e) {
            updateList(new PartListModel("Invalid regular expression: " + e.getDescription()));
        }
        // hide the busy indicator
        searchFrame.getGlassPane().setVisible(false);
    }       // end performSearch

    /**
     * Initialize token comparators from the values of their search fields. This step is preliminary before performing
     * the search.
     *
     * @see #collectTokenComparators()
     */
    private void initializeTokenComparators() {
        // Fields and comparators are paired by name. Each field was given its comparator's name in
        // populateTokenSearchFields, so each field sets up exactly one comparator.
        if (tokenComparators != null && tokenSearchFields != null) {
            for (JTextField field : tokenSearchFields) {
                String fieldName = field.getName();
                for (TokenComparator comparator : tokenComparators) {
                    initializeTokenComparator(field, fieldName, comparator);
                }
            }
        }
    }

    /**
     * Initialize this token comparator so the search results can return the appropriate results.
     *
     * @param field      the field than contains this information.
     * @param fieldName  the name of the field (used for matching)
     * @param comparator the object that was used to handle the matching.
     */
    private void initializeTokenComparator(JTextField field, String fieldName, TokenComparator comparator) {
        if (fieldName != null && fieldName.equals(comparator.getName())) {
            String fieldData = field.getText().trim();
            boolean isCaseSensitive = caseSensitiveBox.isSelected();
            // lowercase the value if this search is not case sensitive.
            if (!isCaseSensitive) {
                fieldData = fieldData.toLowerCase();
            }   // end if
            // we do this cause we just want to know if it truly has data.
            boolean isEnabled = !"*".equals(fieldData) && !"".equals(fieldData);
            comparator.setEnabled(isEnabled);
            comparator.setCaseSensitive(isCaseSensitive);
            // the comparator gets the raw text, casing is handled by the comparator itself.
            comparator.setSearchParameter(field.getText());
        }   // end if
    }

    private void init(Window parent, boolean modal, String key) {
        if (IceBoxApp.displayDebugMenu) {
            visibleState = 71;
        }

        initializeUIComponents(parent, modal, getFrameTitle(key));
        buildSearchFrame();
        TextFieldListener listener = new TextFieldListener();
        buildSearchFieldAndButton(listener);
        buildResultsLimitText();
        buildResultsList();
        buildResultsScroll();

        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.LINE_START;
        c.insets = new Insets(5, 2, 0, 2);
        c.fill = GridBagConstraints.HORIZONTAL;
        // Set layouts so we don't need to manually manage the results.
        topSearchPanel.setLayout(new BorderLayout());
        newSearchPanel.setLayout(new BorderLayout());
        searchButtonsPanel.setLayout(new BorderLayout());
        searchConditionsPanel.setLayout(new GridBagLayout());
        searchButtonsPanel.setPreferredSize(new Dimension(200, 40));
        newSearchPanel.setPreferredSize(new Dimension(220, 650));
        searchButtonsPanel.add(searchButton, BorderLayout.CENTER);

        // next we will handle the part or description search, this is always present.
        addPartDescSearchComponents(c);
        // next we may move on to the token comparators
        handleTokenComparators(listener, c);
        // next the extra options go in. They may not always be here.
        addExtraSearchOptions(c);

        jScrollPane1.setViewportView(topSearchPanel);
        // put the searchConditionsPanel into the scrollpane here.
        topSearchPanel.add(searchConditionsPanel, BorderLayout.NORTH);
        // we want it to be big
        newSearchPanel.add(jScrollPane1, BorderLayout.CENTER);
        // Handle the search button here, it needs to be at the bottom.
        c.gridy++;
        searchConditionsPanel.add(searchButtonsPanel, c);

        // Set up the result panel.

        JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        split.add(newSearchPanel, JSplitPane.LEFT);
        split.add(resultsPanel, JSplitPane.RIGHT);
        resultsPanel.setLayout(new BorderLayout());
        searchFrame.getContentPane().add(split, BorderLayout.CENTER);
        resultsPanel.add(resultsScroll);
        searchFrame.pack();

        // Before the first search, the list shows this one instruction row.
        updateList(new PartListModel("Please define your search in the left pane"));
        searchFrame.setVisible(true);
    }       // end init

    private void addExtraSearchOptions(GridBagConstraints c) {
        // The limit box and its text share one row in separate columns; the width goes back to 2
        // for the rows after it.
        c.gridwidth = 1;
        c.weightx = 1;
        // first the result limit box and text.
        c.gridy++;
        searchConditionsPanel.add(resultLimitBox, c);
        c.gridx = 1;
        searchConditionsPanel.add(resultLimitText, c);
        c.gridwidth = 2;
        c.gridx = 0;
        c.gridy++;
        searchConditionsPanel.add(regexBox, c);
        c.gridy++;
        searchConditionsPanel.add(caseSensitiveBox, c);
        // This is a debugging tool, only shown with the debug menu.
        if (IceBoxApp.displayDebugMenu) {
            c.gridy++;
            searchConditionsPanel.add(aseSearch, c);
        }       // end if
    }

    /**
     * Adds the label and field for the part number/description search, which is always present.
     */
    private void addPartDescSearchComponents(GridBagConstraints c) {
        // simply set the skuDesc label, we might need to customize it and this should help make changing it easier.
        skuDescLabel.setText("Part Number/Description");
        // setup the gbc
        c.gridx = 0;
        c.gridy = 0;
        // add the label
        searchConditionsPanel.add(skuDescLabel, c);
        // now the search field.
        c.gridx = 0;
        c.gridy = 1;
        c.weightx = 1;
        c.gridwidth = 2;
        searchConditionsPanel.add(searchField, c);
    }

    private void handleTokenComparators(KeyListener listener, GridBagConstraints c) {
        tokenComparators = collectTokenComparators();
        // create the token search fields
        buildTokenSearchFields(listener, c);
    }

    private void buildTokenSearchFields(KeyListener listener, GridBagConstraints c) {
        // populate the fields
        populateTokenSearchFields(listener);
        // add them to the search conditions panel.
        addTokenSearchFieldsToSearchWindow(c);
    }

    private void addTokenSearchFieldsToSearchWindow(GridBagConstraints c) {
        if (tokenSearchFields != null && !tokenSearchFields.isEmpty()) {
            for (JTextField comp : tokenSearchFields) {
                // do the label thing
                JLabel label = new JLabel(comp.getName());
                c.gridy++;
                searchConditionsPanel.add(label, c);
                // next add the comp
                c.gridy++;
                searchConditionsPanel.add(comp, c);
            }   // end for
        }   // end if
    }

    private void populateTokenSearchFields(KeyListener listener) {
        if (tokenComparators != null) {
            tokenSearchFields = new ArrayList<>();
            for (TokenComparator comparator : tokenComparators) {
                JTextField field = new JTextField();
                field.setName(comparator.getName());
                field.addKeyListener(listener);
                tokenSearchFields.add(field);
            }   // end for
        }   // end if
    }

    /**
     * @return the title of the search window for the given filter key.
     */
    private String getFrameTitle(String key) {
        String rv;
        if (key == null) {
            rv = "Catalog Search";
        } else {
            rv = key + " Search";
        }
        return rv;
    }

    private void buildResultsScroll() {
        resultsScroll.setBorder(null);
    }

    private void buildResultsList() {
        resultList.setCellRenderer(new PartListRenderer());
        // A height of -1 makes the list size each row from its renderer. Rows have different
        // heights because the number of extra value lines varies.
        resultList.setFixedCellHeight(-1);
        resultList.addMouseListener(new MouseListener() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // The click acts on the current selection. Message rows and the plain PartItem
                // entries are not SearchResults, so clicking them does nothing.
                Object o = resultList.getSelectedValue();
                if (o != null && o instanceof SearchResult) {
                    SearchResult result = (SearchResult) o;
                    // A true result hides the window rather than disposing it. Hiding does not
                    // fire windowClosed, so searchClosed is called here and the listener gets it
                    // only once.
                    if (resultListener.resultSelected(result.getCatalog(), result.getItem(), e.getClickCount())) {
                        searchFrame.setVisible(false);
                        resultListener.searchClosed();
                    }       // end if, then we are all done here.
                }
            }

            @Override
            public void mousePressed(MouseEvent e) {
                // NOP
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                // NOP
            }

            @Override
            public void mouseEntered(MouseEvent e) {
                // NOP
            }

            @Override
            public void mouseExited(MouseEvent e) {
                // NOP
            }
        });
    }

    private void buildResultsLimitText() {
        resultLimitText.addFocusListener(new FocusListener() {
            @Override
            public void focusGained(FocusEvent e) {
                // NOP
            }

            @Override
            public void focusLost(FocusEvent e) {
                // check the number.
                try {
                    // The limit is only checked and warned about here; the text is left as typed.
                    // getResultLimit decides how an invalid value is used.
                    int value = Integer.parseInt(resultLimitText.getText());
                    if (value > 500)
                        IceOptionPane.showMessageDialog(searchFrame, "Warning, any value above 500 is not recomended,\nand may result in a long search time.", "High Result Limit", JOptionPane.INFORMATION_MESSAGE);
                } catch (NumberFormatException e1) {
                    IceOptionPane.showMessageDialog(searchFrame, "Error, numeric integer value is required here.", "Incorrent Input Value", JOptionPane.ERROR_MESSAGE);
                }
            }
        });
    }

    private void buildSearchFieldAndButton(KeyListener textFieldListener) {
        searchField.addKeyListener(textFieldListener);
        searchButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                initializeSearch();
            }
        });
    }

    private void buildSearchFrame() {
        // Add in a glass pane, need to support that.
        GlassPane glass = new GlassPane("Searching...");
        searchFrame.setGlassPane(glass);
        // Set up window listeners
        searchFrame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        searchFrame.addWindowListener(new WindowListener() {
            @Override
            public void windowOpened(WindowEvent e) {
                // NOP
            }

            @Override
            public void windowIconified(WindowEvent e) {
                // NOP
            }

            @Override
            public void windowDeiconified(WindowEvent e) {
                // NOP
            }

            @Override
            public void windowDeactivated(WindowEvent e) {
                // NOP
            }

            @Override
            public void windowClosing(WindowEvent e) {
                // NOP
            }

            @Override
            public void windowClosed(WindowEvent e) {
                // This fires when the dialog is disposed, which DISPOSE_ON_CLOSE does when the
                // user closes the window.
                resultListener.searchClosed();
            }

            @Override
            public void windowActivated(WindowEvent e) {
                //NOP
            }
        });
        // Set up some more frame guts.
        searchFrame.setAlwaysOnTop(true);
        searchFrame.setLocationRelativeTo(IceApp.getAAppFrame());
        searchFrame.setPreferredSize(new Dimension(750, 650));
    }

    private void initializeUIComponents(Window parent, boolean modal, String title) {
        // Set ourselves up.
        searchFrame = new IceDialog(parent, title, Dialog.ModalityType.MODELESS);
        // The dialog is created modeless and switched to modal only when asked for. A modal dialog
        // makes setVisible(true) at the end of init block the caller.
        searchFrame.setModal(modal);
        // Initialize variables
        searchField = new JTextField("");
        searchButton = new JButton("Search");
        searchType = new JComboBox<>(SearchType.values());
        caseSensitiveBox = new JCheckBox("Case Sensitive");
        regexBox = new JCheckBox("Regular Expression");
        // The result limit is on by default, at 50.
        resultLimitBox = new JCheckBox("Result Limit", true);
        resultLimitText = new JTextField("50", 5);
        // This is only a debugging tool, it is only shown with the debug menu
        aseSearch = new JCheckBox("ASE Search");
        resultList = new JList<>();
        newSearchPanel = new JPanel();
        searchButtonsPanel = new JPanel();
        jScrollPane1 = new JScrollPane();

        searchConditionsPanel = new JPanel();
        skuDescLabel = new JLabel();
        resultsPanel = new JPanel();
        resultsScroll = new JScrollPane(resultList);
        topSearchPanel = new JPanel();
    }       // end initializeUIComponents

    private List<TokenComparator> collectTokenComparators() {
        List<TokenComparator> rval = new ArrayList<>();
        // get the parameters from the solution
        Map<String, String> params = Solution.getCatalogSearchTokens();
        // test the results
        if (params != null) {
            Set<String> propertyKeys = params.keySet();
            for (String propertyKey : propertyKeys) {
                rval.add(new TokenComparator(params.get(propertyKey), propertyKey));
            }
        }   // end if
        return rval;
    }

    /**
     * Performs the token search, every catalog broker fills in the per-comparator map of part name to token value.
     */
    public void performTokenSearch() {
        // The maps are rebuilt on every search. Each comparator gets an empty map from part name
        // to token value, which the brokers fill in.
        partsFromSearch = new HashMap<>();
        // tokenComparators is set while the window is built, and collectTokenComparators never
        // returns null, so this loop is safe to run once the window exists.
        for (TokenComparator tokenComparator : tokenComparators) {
            partsFromSearch.put(tokenComparator, new HashMap<>());
        }
        // let each catalog broker collect its token values.
        for (Catalog catalog : Solution.getCatalogs().values()) {
            try {
                // Every broker writes into the same map. A broker that throws IOException is
                // skipped, and the others still contribute.
                catalog.getBroker().search(partsFromSearch);
            } catch (IOException e) {
                // NOP, if this fails we just continue with the next catalog.
            }       // end try/catch
        }       // end for
    }

    private Map<TokenComparator, Map<String, String>> partsFromSearch = null;

    private void updateResults(String text) {
        // With a null message, an empty result shows "No Results Found".
        PartListModel model = new PartListModel(null);

        // A blank search becomes "*", which lists everything up to the result limit. A null text
        // skips the search and leaves the model empty.
        if (text != null && text.trim().equals(""))
            text = "*";

        if (text != null && text.length() > 0) {
            // The queue walks each catalog's table of contents breadth-first: a node's own part
            // items come first, then its children are queued.
            Queue<TableOfContents> tocs = new LinkedList<>();

            // The label lets the result limit stop the walk through every remaining catalog, not
            // just the current table of contents.
            outside:
            for (Catalog catalog : Solution.getCatalogs().values()) {
                HashMap<String, ArrayList<String>> equivParts = catalog.getSortKeys();
                tocs.addAll(catalog.getTableOfContents());
                while (!tocs.isEmpty()) {
                    TableOfContents toc = tocs.poll();
                    for (PartItem item : toc.getPartItems()) {
                        if (isResult(item, text)) {

                            List<String[]> extraValues = new ArrayList<>();
                            String partName = item.getPartName();
                            boolean matches = true;
                            //	Check to see if we might need to filter these results.
                            if (filterKey != null && equivParts != null) {
                                // A part passes this filter if the filter key has no list in this
                                // catalog's sort keys, or if the key's list contains the part
                                // name.
                                matches = filterForEquivalentPartSearch(equivParts, partName);
                            }   //  end if, this is where we will filter on the equivelant parts
                            //	only if we need to, we may already know.
                            if (matches) {
                                // For each comparator that is active, we need to get the value and lookup the part for that comparator.
                                // if any part is not found, then false is returned and the part should not be added.
                                matches = filterFromTokenSearch(extraValues, partName);
                            }       // end if
                            // here we do the assignment IF both test pass.
                            if (matches) {
                                SearchResult search = new SearchResult(catalog, item);
                                // add in the extra values
                                for (String[] extra : extraValues) {
                                    search.addExtraValue(extra[0], extra[1]);
                                }
                                // Here we will attempt to add this value to the list model, stop when the result limit is reached.
                                if (!model.addElement(search))
                                    break outside;
                            }       // end if, we only add the one here.
                        }
                    }
                    tocs.addAll(toc.getChildren());
                }
                // This catalog may also have parts that are not listed in its table of contents,
                // so look up the search text as a part number directly.
                try {
                    // The search text is also looked up directly as a part number. A hit is added
                    // as a search result, outside the result limit check.
                    boolean avail = catalog.getBroker().isAvailable(text);
                    if (avail) {
                        PartItem i = new PartItem(text, "Not avaliable in table of contents.");
                        model.addElement(new SearchResult(catalog, i));
                    }   // end if

                    // ASE mode matches the text against each part's 3D asset instead of the table
                    // of contents.
                    if (aseSearch.isSelected()) {
                        // Scrub the name if the extension is there, it will not match.
                        text = text.replaceAll("\\.[aA][sS][eE]$", "");
                        // now check all parts
                        for (String part : catalog.getBroker().getParts()) {
                            String assets = catalog.get3DAsset(part);
                            if (null != assets && assets.contains(text)) {
                                PartItem i = new PartItem(part, assets + ".ase");
                                model.addElement(new SearchResult(catalog, i));
                            }
                        }   // end for, have multiple parts
                    }   // end if
                } catch (IOException e) {
                    // NOP, continue with the next catalog.
                }
            }
            // A break from the limit can leave entries queued, so the queue is emptied here.
            tocs.clear();
        }
        updateList(model);
        searchTimeEnd = System.currentTimeMillis();
    }       // end updateResults

    /**
     * This method will use a list of the tokens and the part name to determine if we should proceed with adding the
     * part to the list.
     *
     * @param extraValues The list that receives the extra values of the part.
     * @param partName    the name of the part that we are using
     * @return true if the part should be added, false if it should not.
     * @see #partsFromSearch
     */
    private boolean filterFromTokenSearch(List<String[]> extraValues, String partName) {
        boolean rval = true;
        if (partsFromSearch != null) {
            // if there was no search done, then we should just return.
            rval = filterPartFromTokenSearch(extraValues, partName);
        }       // end if
        // all good
        return rval;
    }       // end filterFromTokenSearch

    /**
     * This method will filter from the token search: if any enabled TokenComparator has no value for the part, the
     * part is not added. If a TokenComparator is not enabled, then we will add the extra value for that comparison,
     * or "N/A" if there is none.
     *
     * @param extraValues the list that receives the extra values of the part.
     * @param partName    the name of the part.
     * @return true if the part should be added.
     */
    private boolean filterPartFromTokenSearch(List<String[]> extraValues, String partName) {
        boolean rval = true;
        // now the key set
        Set<TokenComparator> keys = partsFromSearch.keySet();
        for (TokenComparator comparator : keys) {
            // A disabled comparator never rejects a part, but its value is still shown, or "N/A"
            // if there is none. An enabled comparator rejects the part when it has no value for
            // it, and the loop stops there.
            if (!comparator.isEnabled()) {
                addExtraValuesForPart(extraValues, partName, comparator);
            } else {
                rval = partExistsInTokenSearch(extraValues, partName, comparator);
                if (!rval)
                    break;
            }   // end if
        }       // end for
        return rval;
    }       // end filterPartFromTokenSearch

    /**
     * Checks whether the comparator found a value for the part, and if so adds it to the extra values.
     *
     * @param extraValues the list that receives the extra values of the part.
     * @param partName    the name of the part.
     * @param comparator  the comparator to look the part up for.
     * @return true if a value was found for the part.
     */
    private boolean partExistsInTokenSearch(List<String[]> extraValues, String partName, TokenComparator comparator) {
        boolean rval = true;
        // The inner map exists for every comparator because performTokenSearch puts one in per
        // comparator before any broker runs.
        String extraValue = partsFromSearch.get(comparator).get(partName);
        // if this part is found, then add it to the extra values list
        if (extraValue != null) {
            extraValues.add(new String[]{comparator.getName(), extraValue});
        } else {
            rval = false;
        }   // end if
        return rval;
    }

    /**
     * Convenience method, to add extra values for the part because the TokenComparator is not enabled.
     *
     * @param extraValues the list that receives the extra values of the part.
     * @param partName    the name of the part.
     * @param comparator  the comparator to look the part up for.
     */
    private void addExtraValuesForPart(List<String[]> extraValues, String partName, TokenComparator comparator) {
        String extraValue = partsFromSearch.get(comparator).get(partName);
        // if this part is found, then add it to the extra values list
        if (extraValue != null) {
            extraValues.add(new String[]{comparator.getName(), extraValue});
        } else {
            extraValues.add(new String[]{comparator.getName(), "N/A"});
        }   // end if
    }       // end addExtraValuesForPart

    private boolean filterForEquivalentPartSearch(HashMap<String, ArrayList<String>> equivParts, String partName) {
        boolean rval = true;
        // return the matches state, this part must be associated to the filterKey
        ArrayList<String> values = equivParts.get(filterKey);
        // now test the value
        if (values != null && !values.contains(partName))
            rval = false;
        // all good
        return rval;
    }

    private boolean isResult(PartItem item, String text) {
        // A JComboBox starts with its first item selected, so the search type is "all" unless it
        // is changed.
        if (searchType.getSelectedItem().equals(SearchType.all)) {
            return contains(item.getDescription(), text) || contains(item.getPartName(), text);
        } else if (searchType.getSelectedItem().equals(SearchType.sku)) {
            return contains(item.getPartName(), text);
        } else if (searchType.getSelectedItem().equals(SearchType.description)) {
            return contains(item.getDescription(), text);
        }
        return false;
    }

    private boolean contains(String value, String filter) {
        // For a case-insensitive search, the value and the search text are both lowercased before
        // matching.
        if (!caseSensitiveBox.isSelected()) {
            value = value.toLowerCase();
            filter = filter.toLowerCase();
        }
        // String.matches compares the whole value against the pattern, which is why
        // getSearchString adds ".*" around the text.
        return value.matches(getSearchString(filter));
    }

    private String getSearchString(String filter) {
        if (regexBox.isSelected()) {
            // In regex mode only ".*" is put in front. Because matches() must cover the whole
            // value, the expression has to match up to its end: "12" matches "A12" but not "A123".
            return ".*" + filter;
        } else {
            // Without regex, the text is quoted literally and each "*" becomes a wildcard. For
            // example "ab*cd" becomes ".*\Qab\E.*\Qcd\E.*", which matches any value containing
            // "ab" followed later by "cd". A blank search, turned into "*", matches every value.
            return ".*\\Q" + filter.replace("*", "\\E.*\\Q") + "\\E.*";
        }
    }

    /**
     * Swing components must be changed on the event dispatch thread, so the model is set directly
     * only when already on it; otherwise it is posted there.
     */
    private void updateList(final ListModel model) {

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                resultList.setModel(model);
            }
        };
        // Now when everything is done to the list items, we need to set them.
        if (EventQueue.isDispatchThread()) {
            runnable.run();
        } else {
            // use the safe way
            SwingUtilities.invokeLater(runnable);
        }       // end if
    }       // end updateList

    /**
     * Unparsable text counts as a limit of 0.
     */
    private int getResultLimit() {
        String rlvString = resultLimitText.getText();
        if (rlvString != null) {
            try {
                return Integer.parseInt(rlvString);
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }

    public static BasicCatalogPart getBasicCatalogPart(Catalog catalog, PartItem item, boolean loadWholeCatalog) {
        try {
            // A part the broker reports as unavailable gives null. Any failure while checking or
            // creating the part is logged and also gives null.
            if (!catalog.getBroker().isAvailable(item.getPartName())) {
                return null;
            }
            return DumbSolution.createPart(catalog, item.getPartName(), loadWholeCatalog);
        } catch (Exception ex) {
            System.out.println("Automatically Generated Exception Log(CatalogSearch.java,592)[" + ex.getClass() + "]: "
                    + ex.getMessage());
            logger.warn("Failed to load part " + item.getPartName() + ": " + ex.getMessage());
            logger.debug(ex.getMessage(), ex);
        }
        return null;
    }

    public class SearchResult implements Comparable<SearchResult> {
        private Catalog catalog;
        private PartItem item;
        private Map<String, String> extraValues = null;

        public Map<String, String> getExtraValues() {
            return extraValues;
        }

        public SearchResult(Catalog catalog, PartItem item) {
            this.catalog = catalog;
            this.item = item;
        }

        public Catalog getCatalog() {
            return catalog;
        }

        public void setCatalog(Catalog catalog) {
            this.catalog = catalog;
        }

        public PartItem getItem() {
            return item;
        }

        public void setItem(PartItem item) {
            this.item = item;
        }

        @Override
        public int compareTo(SearchResult o) {
            // Results sort by catalog product name, then by part item. The TreeSet in
            // PartListModel uses this order, so two results that compare equal here are kept only
            // once.
            int c = catalog.getProductName().compareTo(o.getCatalog().getProductName());
            if (c == 0) {
                c = item.compareTo(o.getItem());
            }
            return c;
        }

        @Override
        public boolean equals(Object obj) {
            return obj instanceof SearchResult && catalog.equals(((SearchResult) obj).getCatalog()) && item.equals(((SearchResult) obj).getItem());
        }

        @Override
        public String toString() {
            return "Catalog: " + catalog.getProductName() + " " + item.toString();
        }

        public void addExtraValue(String key, String value) {
            // The map is created only on the first value, so getExtraValues returns null for a
            // result without extra values.
            if (extraValues == null)
                extraValues = new HashMap<>();
            extraValues.put(key, value);
        }
    }

    public abstract static class ResultListener {
        public ResultListener() {
        }

        /**
         * This method should return true if the list should close, when the result is selected.
         */
        public abstract boolean resultSelected(Catalog catalog, PartItem part, int clickCount);

        public abstract void searchClosed();
    }

    private enum SearchType {
        all("Everything"), sku("SKU"), description("Description");
        private String desc;

        SearchType(String desc) {
            this.desc = desc;
        }

        @Override
        public String toString() {
            return desc;
        }
    }

    class TextFieldListener implements KeyListener {
        @Override
        public void keyReleased(KeyEvent e) {
            // Pressing Enter in the part field or any token field starts a search, the same as the
            // button.
            if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                initializeSearch();
            }
        }       // end keyReleased

        @Override
        public void keyTyped(KeyEvent de) {
            // NOP
        }

        @Override
        public void keyPressed(KeyEvent de) {
            // NOP
        }
    }

    public class PartListRenderer implements ListCellRenderer {
        @Override
        public Component getListCellRendererComponent(JList list, Object v, int index, boolean isSelected, boolean cellHasFocus) {
            JLabel label = new JLabel();
            label.setOpaque(true);
            label.setBorder(new EmptyBorder(0, 0, 15, 0));
            Object value = v;
            if (value instanceof SearchResult) {
                SearchResult result = (SearchResult) value;
                StringBuffer text = new StringBuffer();
                String catalogName = result.getCatalog().getName();
                // Underscores in the catalog name are shown as spaces.
                catalogName = catalogName.replaceAll("_", " ");
                text.append("<html><body>");
                text.append("<b>Catalog:</b> ");
                text.append(catalogName);
                text.append("<br>");
                text.append("<b>Part Number:</b> ");
                text.append(result.getItem().getPartName());
                text.append("<br>");
                text.append("<b>Description:</b> ");
                text.append(result.getItem().getDescription());
                // Extra values, may not always be here.
                String extra = "";
                Map<String, String> values = result.getExtraValues();
                if (values != null) {
                    Set<String> keys = values.keySet();
                    for (String key : keys) {
                        // The extra values come from a HashMap, so their display order is not
                        // fixed.
                        extra += "<br><b>" + key + ":</b> " + values.get(key);
                    }       // end for
                }       // end if, extra addition
                text.append(extra);
                text.append("</body></html>");
                label.setText(text.toString());
                label.setBackground(isSelected ? Color.LIGHT_GRAY : cellHasFocus ? Color.gray : Color.white);
                if (isSelected) {
                    // Only the selected row loads its part, to show the part's small icon. A part
                    // that cannot be loaded just shows no icon.
                    BasicCatalogPart part = getBasicCatalogPart(result.getCatalog(), result.getItem(), false);
                    if (part != null) {
                        try {
                            File smallIcon = Resource.getSmallIconFile(part.getCurrentOption());
                            if (smallIcon != null) {
                                label.setIcon(ImagePool.getImagePool().getIcon(smallIcon, true));
                            }
                        } catch (IOException e) {
                            logger.warn("Failed to load image icon for " + result.getItem().getPartName() + ": " + e.getMessage());
                            logger.debug(e.getMessage(), e);
                        }
                    }
                }

            } else {
                // Anything that is not a SearchResult, whether a status message or a bare
                // PartItem, is shown as bold text from its toString.
                label.setText("<html><body><b>" + value.toString() + "</b></body></html>");
                label.setBackground(Color.white);
            }
            return label;
        }       // end getListCellRendererComponent
    }       // end class PartListRenderer

    public class PartListModel extends AbstractListModel {
        private SortedSet<Object> model;
        private String message = null;

        public PartListModel(String customMsg) {
            model = new TreeSet<>();
            message = customMsg;
        }

        /**
         * Create a new list model with a regular message.
         */
        public PartListModel() {
            model = new TreeSet<>();
        }

        /**
         * The element is added before the check, so the call that brings the size to the limit
         * returns false, and the set then holds exactly the limit. With a limit of 50, the 50th
         * distinct add returns false. An element equal to one already present leaves the size
         * unchanged. A limit of 0, which is what unparsable text gives, stops after the first add.
         */
        public boolean addElement(Object o) {
            model.add(o);
            if (resultLimitBox.isSelected()) {
                return model.size() < getResultLimit();
            }
            return true;
        }

        /**
         * The rows are the sorted results, then one status row. An empty model shows the custom
         * message, or "No Results Found" when the message is null. The row at index == limit is
         * the "Result Limit Reached" message.
         */
        @Override
        public Object getElementAt(int index) {
            if (model.size() == 0)
                if (message != null)
                    return message;
                else
                    return "No Results Found";
            else {
                if (resultLimitBox.isSelected()) {
                    int limit = getResultLimit();
                    if (index == limit) {
                        return "Result Limit Reached in " + calculateSearchTime() + " Seconds.";
                    }
                }
                if (index >= model.size()) {
                    return "End of Results in " + calculateSearchTime() + " Seconds.";
                }
            }

            // A sorted set has no index access, so this walks it from the start until it reaches
            // the row asked for.
            int i = 0;
            for (Object o : model) {
                if (i == index) {
                    return o;
                }
                i++;
            }
            return "Unexpected End of Results in " + calculateSearchTime() + " Seconds.";
        }

        public String calculateSearchTime() {
            DecimalFormat format = new DecimalFormat("0.00");
            // Worked example: a start of 1000 ms and an end of 3456 ms gives "2.46". The end time
            // is set at the end of updateResults.
            return format.format((searchTimeEnd - searchTimeStart) / 1000D);
        }

        @Override
        public int getSize() {
            if (model.size() == 0) {
                return 1;
            }
            // Worked example: with a limit of 50 and exactly 50 results this reports 51 rows, and
            // row 50 reads "Result Limit Reached". An empty model still reports one row, so the
            // message has a row to show in.
            if (model.size() == getResultLimit()) {
                return getResultLimit() + 1;
            }
            return model.size();
        }
    }       // end PartListModel

    /**
     * Runs the search as a task on the ICE event queue.
     *
     * @see net.dalmedex.icebox.ui.search.CatalogSearch#initializeSearch()
     */
    private class SearchExecutable extends IceQueueExecutable {
        /**
         * Create a new searchable queueable, the super does all the work.
         *
         * @param source this is the source for this call.
         */
        public SearchExecutable(String source) {
            super(source);
        }

        @Override
        public void executeTask() {
            performSearch();
        }
    }
}       // end class CatalogSearch
