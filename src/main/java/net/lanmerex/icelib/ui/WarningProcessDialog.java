/*
 * Shows the notifications of a set of entities and lets the user confirm their unconfirmed
 * attributes, all in one shared dialog. invoke fetches the lazily built instance, stores the
 * solution and entities, and derives the unconfirmed attributes from them. composePanel then
 * rebuilds the tabs: a Notification tab with one block per visible warning, and "Confirm:
 * <heading>" tabs holding one proxy editor per distinct attribute key, after merging same-key
 * attributes into CommonListItems and sorting them. OK runs checkForCorrectness and then
 * btnApplyActionPerformed, which writes confirmed values back to the matching entities and solves
 * the solution once. commonAttributesList, selectedAttributes, selectedWarningEntities and
 * warningPanel are instance state that each invoke overwrites.
 */
package net.lanmerex.icelib.ui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneLayout;

import net.lanmerex.icehelp.IceHelpLoadFrame;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.proxy.AttributeProxy;
import net.lanmerex.icelib.warnings.WarningReason;
import net.lanmerex.utilities.IceDialog;
import net.lanmerex.utilities.IceOptionPane;
import net.lanmerex.utilities.VectorUtilities;
import net.dalmedex.common.config.windows.WindowProperties;

/**
 * There is only one instance, reached through getInstance, so every invoke reuses the same
 * components and lists.
 */
public class WarningProcessDialog extends IceDialog{

    private static final long serialVersionUID = 1L;
	/**
	 * initPanel resets the row count of this grid to zero and raises it to one for the title row;
	 * displayCommonAtt raises it by one more for each list item.
	 */
	private GridLayout contentPanelLayout;
    private JButton btnCancel;
    private JButton btnApply;
    private JScrollPane scrollPanel;
    private JPanel contentPanel;
    private JPanel bigPanel;
    private JPanel fakePanel;
    private JTabbedPane tabPane = new JTabbedPane();

    private int width = 675;
    private int height = 500;

    /**
     * Marks a value that differs between merged attributes, or a parent value that is unknown;
     * comparisons against it ignore case.
     */
    public final static String VARIES_STRING = "n/a";
    
    private Vector<Attribute> selectedAttributes;
    private Vector<EntityObject> selectedWarningEntities;

    /**
     * Holds one item per attribute key. composePanel clears and refills it, and the OK handlers
     * read it.
     */
    private Vector<CommonListItem> commonAttributesList = new Vector<CommonListItem>();

    /**
     * Created by getInstance and also handed to each AutoFixWarningDialog.
     */
    private static WarningProcessDialog warningProcessorInstace;
    
    private Solution theSolution;

    /**
     * Read only when the constructor runs, so setOwner takes effect only if it is called before
     * the first invoke.
     */
    private static JFrame owner = null;
    
	/**
	 * Shared across invocations: createWarningPanel empties and refills this panel, and
	 * initWarningTab wraps it in a new scroll pane every time.
	 */
	private JPanel warningPanel = new JPanel(); 

    /**
     * Private, so getInstance is the only way to create it; it builds the components but leaves
     * the dialog hidden until invoke shows it.
     */
    private WarningProcessDialog(){
    	super(owner);
        this.setTitle("Notification Details");
        initComponents();
        WindowProperties.register(this);
        
        this.setVisible(false);
        
        scrollPanel.setSize(width, height-10);
        scrollPanel.setMinimumSize(new Dimension(width-5, height-10));
    	this.validate();
    }

    /**
     * Creates the instance on the first call and returns that same object afterwards. Fields left
     * over from the previous invocation stay in place until composePanel rebuilds them.
     */
    private static WarningProcessDialog getInstance() {
        if (warningProcessorInstace == null) {
        	warningProcessorInstace = new WarningProcessDialog();
        }
        return warningProcessorInstace;
    }

    /**
     * The content pane is a 7-column by 5-row GridBag. The tabs fill row 1 across columns 1–5, and
     * OK and Cancel sit in row 3, columns 2 and 4. Columns 1 and 5 and row 1 carry the only
     * weights, so extra width is split evenly on both sides of the buttons, keeping them centred,
     * and all extra height goes to the tabs.
     */
    private void initComponents() {
    	
        contentPanel = new JPanel();
        bigPanel = new JPanel();
        fakePanel = new JPanel();

        bigPanel.setLayout(new BorderLayout());
        bigPanel.add(contentPanel, BorderLayout.NORTH);
        bigPanel.add(fakePanel, BorderLayout.CENTER);
        
        scrollPanel = new JScrollPane(bigPanel);
        btnApply = new JButton();
        btnApply.setPreferredSize(new Dimension(100, 22));        
        btnCancel = new JButton();
        btnCancel.setPreferredSize(new Dimension(100, 22));

        // Closing through the window frame takes the same hide-and-dispose path as Cancel, so
        // nothing is applied.
        this.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                hideExplorerWindow();
            }
        });

        scrollPanel.setAutoscrolls(true);

        contentPanelLayout = new GridLayout(20, 1, 1, 1);
        contentPanel.setLayout(contentPanelLayout);

        ScrollPaneLayout scrollPanelLayout = new ScrollPaneLayout();
        scrollPanel.setLayout(scrollPanelLayout);
        scrollPanel.setWheelScrollingEnabled(true);

        scrollPanel.revalidate();
        
        btnApply.setText("OK");
        // The values are applied and the dialog hidden only when every confirmed proxy validates.
        // Otherwise the error messages have already been shown and the dialog stays open for
        // correction.
        btnApply.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
            	if (checkForCorrectness()) {
            		btnApplyActionPerformed();
                    hideExplorerWindow();
            	}
            }
        });

        btnCancel.setText("Cancel");
        btnCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnCancelActionPerformed(evt);
            }
        });
        
        GridBagLayout gridBagLayout = new GridBagLayout();

        getContentPane().setLayout(gridBagLayout);
        
        double[] _columnWeights = {0, 1.0, 0.0, 0, 0, 1.0, 0};
        int[] _columnWidths = {10, 10, 75, 10, 75, 10, 10};
        double[] _rowWeights = {0, 1.0, 0.0, 0, 0};
        int[] _rowHeights = {10, 10, 10, 10, 10};
        
        gridBagLayout.columnWeights = _columnWeights;
        gridBagLayout.columnWidths = _columnWidths;
        gridBagLayout.rowHeights = _rowHeights;
        gridBagLayout.rowWeights = _rowWeights;
        
        GridBagConstraints cons = new GridBagConstraints();
        
        cons.gridx = 1; cons.gridy = 1;
        cons.gridheight = 1;
        cons.gridwidth = 5;
        cons.fill = GridBagConstraints.BOTH;
        getContentPane().add(tabPane, cons);
        
        cons.gridx = 2; cons.gridy = 3;
        cons.gridwidth = 1;
        getContentPane().add(btnApply, cons);
        
        cons.gridx = 4;
        getContentPane().add(btnCancel, cons);
        
        cons.gridx = 2; cons.gridy = 2;
        
        // pack sizes the dialog from the preferred sizes; the column widths and row heights above
        // set only minimum extents.
        pack();
    }

    /**
     * dispose releases the native window, but the singleton object survives, and a later invoke
     * makes it displayable again through setVisible(true).
     */
    private void hideExplorerWindow() {
    	setVisible(false);
    	dispose();
    }

    /**
     * Order matters: setSelectedWarningEntities also recomputes selectedAttributes, which
     * composePanel reads, so it must run before composePanel.
     */
    public static void invoke(Vector<EntityObject> objs, Solution solution) {
        WarningProcessDialog explorer = WarningProcessDialog.getInstance();
        explorer.theSolution = solution;
        explorer.setSelectedWarningEntities(objs);
        explorer.composePanel();
        explorer.setVisible(true);
        explorer.toFront();
    }
    
	   
    /**
     * initPanel clears the tabs first, so the Notification tab added by initWarningTab is always
     * tab 0. Each attribute is then merged by key: the first editable one with a given key creates
     * a list item, and later ones with that key are folded into it by modifyProxyItem.
     */
    private void composePanel() {        
        initPanel();
        
        initWarningTab();
        if (selectedAttributes != null) {

            CommonListItem proxyFound;
            Iterator it;
            Attribute uiAtt;
            Attribute rootAtt;

            it = selectedAttributes.iterator();
            commonAttributesList.clear();
            proxyFound = null;            
            while (it.hasNext()) {

                uiAtt = (Attribute) it.next();
                // The parent attribute for the same key, as returned by the owner; it may be null,
                // and modifyProxyItem treats a null as an unknown parent value.
                rootAtt = uiAtt.getOwner().getParentAttributeObjectForEditor(uiAtt.getKey());
                proxyFound = findProxyInCommonList(uiAtt);
                if (proxyFound == null) {
                    addAttributeToList(uiAtt, rootAtt);
                } else {
                    modifyProxyItem(proxyFound, uiAtt, rootAtt);
                }
            }

            displayCommonAtt();
        }
        contentPanel.revalidate();
        this.toFront();
        this.repaint();
    }

    /**
     * Scans the list linearly and returns the first item whose key equals the attribute's key, or
     * null. Merging n attributes therefore costs up to n² key comparisons.
     */
    private CommonListItem findProxyInCommonList(Attribute uiAtt) {
        Iterator it;
        CommonListItem proxyFound;

        proxyFound = null;
        it = commonAttributesList.iterator();
        while (it.hasNext()) {
            proxyFound = (CommonListItem) it.next();
            if (proxyFound.getKey().equals(uiAtt.getKey())) {
                return proxyFound;
            }
        }
        return null;
    }

    /**
     * Folds another same-key attribute into an existing item; only the proxy stored in that item
     * is changed. Example: values "5" and "5" keep "5", while "5" and "7" turn the value into n/a
     * and clear the proxy's before-value. An item created as INHERITED, which is then merged with
     * an attribute whose owner is among the selected entities (NOT_INHERITED), becomes VARIES.
     * Once an item is VARIES, it stays VARIES.
     */
    private void modifyProxyItem(CommonListItem proxyFound, Attribute uiAtt, Attribute rootAtt) {
        AttributeProxy aProxy;

        aProxy = proxyFound.getProxy();
        if (!proxyFound.getValue().equalsIgnoreCase(uiAtt.getUserValueAsString())) {
            proxyFound.setValue(VARIES_STRING);
            aProxy.setValueBefore("");
        }

            
        // With a proxy present, a missing root attribute or a missing parent value on the proxy
        // sets the parent value to n/a.
        if ((rootAtt == null) || (aProxy == null) || (aProxy.getValueParent() == null)) {
            if (aProxy != null) {
                aProxy.setValueParent(VARIES_STRING);
            }
        }

        CommonListItem.Inheritance inhType = proxyFound.isInherited();
        if (inhType != CommonListItem.Inheritance.VARIES) {
            CommonListItem.Inheritance inhTypeToTest = CommonListItem.Inheritance.NOT_INHERITED;

            if (!selectedWarningEntities.contains(uiAtt.getOwner())) {
                inhTypeToTest = CommonListItem.Inheritance.INHERITED;
            } else {
                inhTypeToTest = CommonListItem.Inheritance.NOT_INHERITED;
            }

            if (inhType != inhTypeToTest) {
                proxyFound.setInherited(CommonListItem.Inheritance.VARIES);
            }
        }
    }

    private void initPanel() {
        // Tabs are removed from the last index down, so each removal leaves the lower indices
        // still valid.
        for (int i=tabPane.getTabCount()-1; i >= 0 ; i--) {
            tabPane.removeTabAt(i);
        } 
        
        contentPanel.removeAll();

        contentPanelLayout.setRows(0);
        contentPanel.setLayout(contentPanelLayout);

        scrollPanel.isValidateRoot();
        contentPanelLayout.setRows(contentPanelLayout.getRows() + 1);
        // A fixed 300×25 title row is always the first child of the content panel.
        JPanel panel = new JPanel();
        panel.setName("Title panel");
        panel.setPreferredSize(new Dimension(300, 25));
        contentPanel.add(panel);
    }


    /**
     * Rebuilds the warning panel and wraps it in a new scroll pane. The vertical bar moves 24
     * pixels per unit and 48 per block.
     */
    private void initWarningTab() {

    	createWarningPanel();
    	
    	JScrollPane scrollPanel = new JScrollPane(warningPanel);
        scrollPanel.setAutoscrolls(true);
        scrollPanel.getVerticalScrollBar().setBlockIncrement(48);
        scrollPanel.getVerticalScrollBar().setUnitIncrement(24);
        ScrollPaneLayout scrollPanelLayout = new ScrollPaneLayout();
        scrollPanel.setLayout(scrollPanelLayout);
        scrollPanel.setWheelScrollingEnabled(true);
        tabPane.addTab("Notification", scrollPanel);
        
    }
    
    
    /**
     * Only editable attributes become list items. A new item starts as INHERITED when its owner is
     * not one of the selected entities, else NOT_INHERITED, and modifyProxyItem may change that later.
     */
    private void addAttributeToList(Attribute uiAtt, Attribute rootAtt) {

        if (uiAtt.isEditable()) {
            String rooTattValue;
            CommonListItem.Inheritance inheritanc;

            rooTattValue = null;
            inheritanc = CommonListItem.Inheritance.NOT_INHERITED;
            if (!selectedWarningEntities.contains(uiAtt.getOwner())) {
                inheritanc = CommonListItem.Inheritance.INHERITED;
            }
            if (rootAtt != null) {
                rooTattValue = rootAtt.getUserValueAsString();
            }

            // The proxy is reset before use: its parent value is the root attribute's value or
            // null, its before-value is the current value, and it starts unconfirmed.
            uiAtt.getAttributeProxy().setValueParent(rooTattValue);
            uiAtt.getAttributeProxy().setValueBefore(uiAtt.getUserValueAsString());
            uiAtt.getAttributeProxy().setValueConfirmed(false);
                        
            // An attribute with a null owner still has its proxy reset above, but it gets no list
            // item, so it is never shown or applied.
            if (uiAtt.getOwner() == null) {
                System.err.println("ERROR [AttributeExplorer:ComposePanel] Attribute owner is null");
            } else {
                commonAttributesList.add(new CommonListItem(
                        uiAtt.getKey(),uiAtt.getUserValueAsString(), inheritanc, uiAtt.getAttributeProxy(),
                        "Attribute Owner is " + uiAtt.getOwner().getId()
                ));
            }            
        
        }
    }

    /**
     * Two bubble-sort passes, first by subheading and then by heading. Swaps happen only on strict
     * less-than, which makes the sort stable, so the heading pass keeps the subheading order
     * within each heading. Example: (h2,s1),(h1,s3),(h1,s2) becomes (h2,s1),(h1,s2),(h1,s3) after
     * the first pass and (h1,s2),(h1,s3),(h2,s1) after the second.
     */
    private void sortAttributesOnHeadings() {
        int i;
        int j;
        Object[] unSortedAttList;
        Object temp;
        int size;

        unSortedAttList = commonAttributesList.toArray();
        size = unSortedAttList.length;
        for (i=size-1; i >= 1; i--) {
            for (j=0; j <= i-1; j++) {
                if ((((CommonListItem) unSortedAttList[j+1]).getSubHeading() <  ((CommonListItem) unSortedAttList[j]).getSubHeading())) {
                    temp = unSortedAttList[j];
                    unSortedAttList[j] = unSortedAttList[j+1];
                    unSortedAttList[j+1] = temp;
                }
            }
        }

        //now sorting within Heading
        for (i=size-1; i >= 1; i--) {
            for (j=0; j <= i-1; j++) {
                if ((((CommonListItem) unSortedAttList[j+1]).getHeading() <  ((CommonListItem) unSortedAttList[j]).getHeading())) {
                    temp = unSortedAttList[j];
                    unSortedAttList[j] = unSortedAttList[j+1];
                    unSortedAttList[j+1] = temp;
                }
            }
        }
        // The sorted items are written back into the same Vector object, so any existing reference
        // to commonAttributesList sees the new order.
        commonAttributesList.clear();
        for (i=0; i < unSortedAttList.length; i++) {
            commonAttributesList.addElement((CommonListItem) unSortedAttList[i]);
        }

    }

    /**
     * Places each item's proxy editor in the tab titled "Confirm: " plus its heading caption,
     * creating that tab when it first appears. Tabs therefore follow the order in which their
     * captions first occur in the sorted list.
     */
    private void displayCommonAtt() {
    	
        JPanel centrePanelGUI;
        AttributeProxy aProxy;
        CommonListItem cItem;
        int i;
        Vector<CommonListItem> temp;

        sortAttributesOnHeadings();

        temp = commonAttributesList;

        for (i =0; i < temp.size(); i++) {

            cItem = temp.elementAt(i);
            aProxy = cItem.getProxy();
            contentPanelLayout.setRows(contentPanelLayout.getRows() + 1);

            // every item is shown with an empty value to be confirmed
            cItem.setValue("N/A");

            centrePanelGUI = null;

            // The value was just set to "N/A", and that equals VARIES_STRING when case is ignored,
            // so this branch runs for every item and each editor is built with an empty value.
            if (cItem.getValue().equalsIgnoreCase(VARIES_STRING)) {
                centrePanelGUI = aProxy.getGUI("",cItem.isInherited());
            } else {
                aProxy.setOriginalValueAsString(cItem.getValue());
                centrePanelGUI = aProxy.getGUI(null,cItem.isInherited());
            }

            // The tooltip carries the item's text, which addAttributeToList builds from the
            // owner's id.
            centrePanelGUI.setToolTipText(cItem.getText());

            aProxy.getHeadingIndex();
            String headingCaption = aProxy.getHeadingCaption();
            String tagEditor = "Confirm: " + headingCaption;
            int tabIndexToInsert = tabPane.indexOfTab(tagEditor);
            if (tabIndexToInsert  > -1) {
                // An existing confirm tab was built by the else branch, so its viewport view is a
                // JPanel with a GridLayout. The Notification tab's title never starts with
                // "Confirm: ", so it never reaches these casts.
                JPanel tempPanel1 = (JPanel) ((JScrollPane)tabPane.getComponentAt(tabIndexToInsert)).getViewport().getView();
                GridLayout layout = (GridLayout)tempPanel1.getLayout();
                layout.setRows(layout.getRows() + 1);
                tempPanel1.add(centrePanelGUI);
            } else {
                JPanel tempPanel = new JPanel();
                
                // A tab starts with 7 rows for one editor and gains a row for each later editor,
                // so n editors get 6+n rows. Rows stay equal in height instead of a few editors
                // stretching over the whole tab.
                GridLayout layout = new GridLayout(7, 1, 1, 1);
                tempPanel.setLayout(layout);
                tempPanel.add(centrePanelGUI);
                
                JScrollPane scrollPanel = new JScrollPane(tempPanel);
                scrollPanel.setAutoscrolls(true);
                ScrollPaneLayout scrollPanelLayout = new ScrollPaneLayout();
                scrollPanel.setLayout(scrollPanelLayout);
                scrollPanel.setWheelScrollingEnabled(true);
                tabPane.addTab(tagEditor, scrollPanel);
            }
        }
    }

    public Vector<Attribute> getSelectedAttributes() {
        return selectedAttributes;
    }

    public void setSelectedAttributes(Vector<Attribute> selectedAttributes) {
        this.selectedAttributes = selectedAttributes;
    }

    public Vector<EntityObject> getSelectedWarningEntities() {
        return selectedWarningEntities;
    }
    
    /**
     * Setting the entities also recomputes selectedAttributes from them, so the two fields are
     * always set together.
     */
    public void setSelectedWarningEntities(Vector<EntityObject> objsWithWarning) {
        this.selectedWarningEntities = objsWithWarning;
        setSelectedAttributes(getUnconfirmedAttributes());
    }
    
    /**
     * Returns null when no entities are set, in which case composePanel skips the attribute tabs.
     * Only entities whose warning reports an unconfirmed attribute contribute, and
     * VectorUtilities.vectorContains keeps an attribute shared by several entities from being
     * listed twice.
     */
    public Vector<Attribute> getUnconfirmedAttributes() {
    	
        Vector<Attribute> unconfList = null;
        if (selectedWarningEntities != null) {
        	unconfList = new Vector<Attribute>();
        	Vector<Attribute> attsInObj;
        	for (EntityObject obj: selectedWarningEntities) {
        		if (obj.getWarning().hasUnconfirmedAttribute()) {
        			attsInObj = obj.getUnconfirmedAttributes();
        			for (Attribute att : attsInObj) {
                        if (!VectorUtilities.vectorContains(unconfList, att)) {
                            unconfList.add(att);
                        }
                    }
        		}
        	}
        }
        
        return unconfList;
    }
    

    
    /**
     * Lays out the warnings on an 8-column GridBag in which only column 2 (the text) takes extra
     * width. Each visible warning of an entity that has a visible warning adds three rows through
     * getIndividualWarningPanel. A final filler with weighty 1 soaks up the leftover height, so
     * the warnings stay at the top.
     */
    private JPanel createWarningPanel() {
    	
        Vector<String> warningsAdded = new Vector<String>();
        warningPanel.removeAll();
        
        
        GridBagLayout gbLayout = new GridBagLayout();
        GridBagConstraints cons = new GridBagConstraints();
        warningPanel.setLayout(gbLayout);

        double[] _columnWeights = {0, 0, 1.0, 0, 0, 0, 0, 0};
        int[] _columnWidths = {5, 10, 50, 5, 40, 5, 40, 5};
        // The empty rowWeights array leaves row weights to the constraints; only the final filler
        // sets weighty.
        double[] _rowWeights = {};
        int[] _rowHeights = {5, 20};

        gbLayout.columnWidths = _columnWidths;
        gbLayout.rowHeights = _rowHeights;
        gbLayout.columnWeights = _columnWeights;
        gbLayout.rowWeights = _rowWeights;

        int warnCount = 0;
        
        if (selectedWarningEntities != null) {
	        cons.fill = GridBagConstraints.HORIZONTAL;
	        cons.anchor = GridBagConstraints.SOUTH;
	        warnCount ++;
	
	        for (EntityObject selectedEntityObj : selectedWarningEntities) {
	        	if (selectedEntityObj.hasVisibleWarning()) {
	        		for (WarningReason warn : selectedEntityObj.getWarning().getWarnings()) {
	        			if (warn.isVisible()) {
		        			// Duplicates are detected by the warning's hash code as a string. Two
		        			// warnings with the same hash code are shown once, and the second is
		        			// only logged.
		        			if (!warningsAdded.contains(warn.hashCode()+"")) {
		        				warningsAdded.add(warn.hashCode()+"");
		        				getIndividualWarningPanel(warn, selectedEntityObj, warningPanel, cons);
		                		warnCount ++;
		        			} else {
		        				System.err.println("WarningProcessDialog.createWarningPanel(): Duplicate warning found: " + warn);
		        			}
	        			}
	        		}
	        	}
	        }
	        
	        // The one shared constraints object carries the row counter. This moves the filler
	        // below the last warning row.
	        cons.gridy ++;
	        cons.weighty = 1;
	        warningPanel.add(new JPanel(), cons);
        }


        return warningPanel;
    }

    public void updateWarningPanel() {
    	createWarningPanel();
    	this.repaint();
    }
    
    
    /**
     * Appends one warning as three rows, using and advancing the caller's constraints. cons.gridy
     * starts at GridBagConstraints.RELATIVE (-1), so the first warning's label lands in row 0. Row
     * r holds the label (columns 1–3), Help (column 5) and AutoFix (column 6). Row r+1 holds the
     * text across columns 2–6, and row r+2 holds an empty spacer.
     */
    private JPanel getIndividualWarningPanel(final WarningReason warn, final EntityObject warningObj, JPanel containingPanel, GridBagConstraints cons) {
		
    	JLabel warningBox = new JLabel("Notification " + warn.getWarningNumber() + ":");
    	warningBox.setIcon(new ImageIcon(warn.getWarningLevel().getAlertStamp().getThumbNail()));
		cons.gridx = 1;
		cons.gridwidth = 3;
		cons.gridy ++;
		containingPanel.add(warningBox, cons);
		
		
		// GridBagLayout copies the constraints on add, so changing cons afterwards does not move
		// earlier components. These insets stay set for every later component in the panel,
		// including the filler.
		cons.insets.set(0, 2, 0, 1);
		JButton btnAutoFix = new JButton("AutoFix");
		btnAutoFix.addActionListener(new AutoFixActionListener(warn, warningObj));
		
		
		// AutoFix stays visible but is disabled when the warning offers no fixes.
		if (!warn.hasFixes()) {
			btnAutoFix.setEnabled(false);
		}
		
		cons.gridx = 6;
		cons.gridwidth = 1;
		containingPanel.add(btnAutoFix, cons);

		final int warnNum = warn.getWarningNumber();
		JButton btnHelp = new JButton("Help");
		// A warning number of -1 means there is no help topic, so Help is disabled. Otherwise it
		// opens the page "warning_<n>.html".
		if (warnNum != -1) {
			btnHelp.setToolTipText("Open Help Topic " + warnNum);
			btnHelp.addActionListener(new ActionListener() {
	
				@Override
				public void actionPerformed(ActionEvent e) {
					IceHelpLoadFrame.loadHelpICE("warning_" + warnNum + ".html");
				}
				
			});
		} else {
			btnHelp.setEnabled(false);
		}
		
		cons.gridx = 5;
		cons.gridwidth = 1;
		containingPanel.add(btnHelp, cons);
       
        // An empty reason falls back to the short description.
        String warnReason = warn.getReason().equals("")? warn.getShortDescription() : warn.getReason();
        // Without MULTILINE, ^ matches only at the start of the text and . stops at line ends.
        // This drops the first line only when it contains "Warning" and ends with a colon.
        warnReason = warnReason.replaceAll("^.*Warning.*:\n", "");
        warnReason = warnReason.replaceAll("\t", "");
        
        final JTextArea warningArea = new JTextArea ();    
        warningArea.setEditable (false);
        warningArea.setText (warnReason);

        // Called once for each warning shown, every time the panel is rebuilt.
        warn.showVisualClue();
        
        cons.gridx = 2;
		cons.gridwidth = 5;
		cons.gridy ++;
        containingPanel.add (warningArea, cons);
        
        cons.gridy ++;
        containingPanel.add(new JPanel(), cons);
        
        return containingPanel;
    }
    
    
    /**
     * Only confirmed proxies are validated. Each invalid one opens its own message dialog, and the
     * loop goes on, so the user sees all the errors one after another before the method returns
     * false.
     */
    private boolean checkForCorrectness() {
        boolean allOk;
        int i;
        CommonListItem tempProxy;
        AttributeProxy proxy;

        allOk = true;
        for (i=0; i < commonAttributesList.size(); i++) {
            tempProxy = commonAttributesList.get(i);
            proxy = tempProxy.getProxy();

            if (proxy.isValueConfirmed()) {
                proxy.validateValue();
                if (!proxy.isContentsValid()) {
                    IceOptionPane.showMessageDialog(this, "Please correct the following error:\n\t" + proxy.getKey() + " : " + proxy.getErrorMsg());
                    allOk = false; 
                }
            }
        }
        return allOk;
    }

    /**
     * For each confirmed item, the confirm flag is cleared first, so a second OK does not apply it
     * again. The value is then written to each selected entity whose attribute object under that
     * key is the very same instance (==) as one of the collected attributes.
     */
    private void btnApplyActionPerformed() {
        int i;
        boolean solutionModified;
        AttributeProxy aProxy;       
        
        EntityObject editingEntity;
        Attribute userAttributeObject;
        String editAttributeKey;
        Vector<Attribute> editAttributes;
        String value;
        
        solutionModified = false;
        for (i=0; i < commonAttributesList.size(); i++) {
            
            aProxy = commonAttributesList.get(i).getProxy();
            
            if (aProxy.isValueConfirmed()) {
                aProxy.setValueConfirmed(false);
                
                editAttributeKey = aProxy.getKey();
                editAttributes = findEditAttributeFromSelectAttributes(editAttributeKey);
                
            	Iterator<Attribute> iter = editAttributes.iterator();
	        	while (iter.hasNext()) {
	            	userAttributeObject = iter.next();
	            	
	            	for (EntityObject obj : selectedWarningEntities) {
	            		
	            		if (obj.getAttributeObject(editAttributeKey) == userAttributeObject) {
	            			editingEntity = userAttributeObject.getOwner();
		                    
		                    // With NOT_INHERITED, a null or empty after-value falls back to the
		                    // attribute's current value, so confirming without typing keeps the
		                    // existing value.
		                    value = aProxy.getValueAfter();
		                    if (aProxy.getCbInh().getState() == CommonListItem.Inheritance.NOT_INHERITED) {
		
		                        if (aProxy.getValueAfter() != null) {
		                            if (aProxy.getValueAfter().equalsIgnoreCase("")) {
		                                value = userAttributeObject.getValueAsString();
		                            }
		                        } else {
		                            value = userAttributeObject.getValueAsString();
		                        }
	
		                        // When the attribute belongs to an entity other than obj, a new
		                        // attribute is created on obj instead of the owner's value being
		                        // modified.
		                        if (editingEntity != obj) {
		                            editingEntity = obj;
		                            editingEntity.createNewAttribute(editAttributeKey, value);
		                        } else {
		                            editingEntity.modifyAttributeValue(editAttributeKey, value);    
		                        }
		                        
		                        editingEntity.getAttributeObject(editAttributeKey).setLikeToInherit(false);
		                        editingEntity.getAttributeObject(editAttributeKey).setEditedByUser(true);
		                        editingEntity.getAttributeObject(editAttributeKey).setAlreadyConfirmed(true);
		                        editingEntity.traverseSetEditedByUser(true);
		                    } else {
		                        // INHERITED hands the change to inheritedAttributeChange. Any
		                        // other checkbox state writes the after-value unchanged.
		                        if (aProxy.getCbInh().getState() == CommonListItem.Inheritance.INHERITED) {
		                            editingEntity.inheritedAttributeChange(editAttributeKey);			                            
		                            editingEntity.getAttributeObject(editAttributeKey).setAlreadyConfirmed(true);
		                            editingEntity.traverseSetEditedByUser(true);		                            
		                        } else {
		                            editingEntity.modifyAttributeValue(editAttributeKey, value);
		                            editingEntity.getAttributeObject(editAttributeKey).setEditedByUser(true);	
		                            editingEntity.getAttributeObject(editAttributeKey).setAlreadyConfirmed(true);
		    		                editingEntity.traverseSetEditedByUser(true);	
		                        }
		                    }
		                    solutionModified = true;
	            			
            		        obj.setLocalVariables();
            		        obj.setModified(true);
            		        // The stored solution is replaced by the entity's solution, so the one
            		        // solved afterwards belongs to the last entity written.
            		        theSolution = obj.getSolution();	
	            		}            				
	            	}		                    
                }
            }
        }

        // The solution is solved and its model events fired only once, after all writes, and only
        // if something was written.
        if (solutionModified) {
            theSolution.solveWithLock();            
            theSolution.fireModelEvents();
        }
    }
    
    /**
     * Collects every selected attribute whose key equals the given key, keeping the order of
     * selectedAttributes.
     */
    private Vector findEditAttributeFromSelectAttributes(String key) {
    	Vector<Attribute> list = new Vector<Attribute>();
    	
    	for (Attribute att : selectedAttributes) {
    		if (att.getKey().equals(key)) {
    			list.add(att);
    		}
    	}
    	
    	return list;
    }

    private void btnCancelActionPerformed(ActionEvent evt) {
        this.hideExplorerWindow();
    }

    /**
     * Affects the parent only of an instance that has not been created yet; see owner.
     */
    public static void setOwner(JFrame owner) {
        WarningProcessDialog.owner = owner;
    }


	public JPanel getWarningPanel() {
		return warningPanel;
	}

	/**
	 * The panel set here is the one the next composePanel clears, refills and wraps in the
	 * Notification tab.
	 */
	public void setWarningPanel(JPanel warningPanel) {
		this.warningPanel = warningPanel;
	}
	
    @Override
    public String getConfigurableKey() {
        return "attributeExplorer";
    }

    @Override
    public void applyDefaultProperties(Window window) {
        // The default placement is 675×500 pixels at the top-left corner of the screen.
        setSize(width, height);
        setLocation(0, 0);
    }
    
    /**
     * Keeps the warning and entity of one notification block; each click constructs a new
     * AutoFixWarningDialog for them with the shared instance.
     */
    class AutoFixActionListener implements ActionListener {
    	
    	WarningReason warnReason;
    	EntityObject ent;
    	
    	public AutoFixActionListener (WarningReason warningReason, EntityObject warningEntityObj) {
    		warnReason = warningReason;
    		ent = warningEntityObj;
    	}
    	
		@Override
		public void actionPerformed(ActionEvent e) {
			new AutoFixWarningDialog(warnReason, warningProcessorInstace, ent);
		}    	
    	
    }
    
}
