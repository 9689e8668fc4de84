package net.lanmerex.icelib.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneLayout;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.proxy.AttributeProxy;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.icelib.warnings.AutoFixableWarning;
import net.lanmerex.icelib.warnings.WarningReason;
import net.lanmerex.menus.actions.CommandIceEvent;
import net.lanmerex.utilities.IceDialog;
import net.lanmerex.utilities.IceOptionPane;
import net.lanmerex.utilities.VectorUtilities;
import net.dalmedex.common.config.windows.WindowProperties;

/**
 * This class provides an interface for a user to edit the attributes of an EntityObject.
 * 
 */
public class AutoFixWarningDialog extends IceDialog {


	private static final long serialVersionUID = 1L;

	
	
	
	// ------------------------------------------------------------------------------------------------------------------
	// Member Variables 
	// ------------------------------------------------------------------------------------------------------------------	


	// Cancel Button
	private JButton btnCancel;
	// Apply Button
	private JButton btnApply;
	// Button Panel
	private JPanel buttonPanel;	
	// Scroll Panel
	private JScrollPane scrollPanel;
	// Content Panel
	private JPanel contentPanel;
	private JPanel bigPanel;
	private JPanel fakePanel;

    // tab zone - one tab for all the tabs.
    private JTabbedPane tabPane = new JTabbedPane();
	// Layout for the content panel
	private GridLayout contentPanelLayout;
	// The size of the dialog	
	private int width = 675;
	private int height = 500;
	
	/**
	 * Marks values that differ across merged attributes. It is compared ignoring case.
	 */
	final public static String VARIES_STRING = "n/a";
	
    /** The selected edit attributes */
    private Vector selectedAttributes;
    private Vector selectedWarningEntities;
    
    /** this vector will hold the CommonListItem's */
    private Vector commonAttributesList = new Vector();
    private Solution theSolution; 	
    public WarningReason warning;
    public EntityObject warnedEnt;
    private IceDialog	owner = null;	
	/**
	 * Create the dialog
	 */
	public AutoFixWarningDialog(WarningReason warning, IceDialog owner, EntityObject warnedEnt) {
		super(owner);
		this.owner = owner;
		this.warning = warning;
		this.warnedEnt = warnedEnt;
		
		setTitle("Auto Fix Dialog");
		
		initComponents();
		
        WindowProperties.register(this);		
        
        // Create initial panel
        composePanel();
		// Set heights of scroll panel
		scrollPanel.setSize(width, height - 10);
		// With the 675 by 500 size, this minimum is 670 by 490.
		scrollPanel.setMinimumSize(new Dimension(width - 5, height - 10));
		validate();
        
        // The dialog is modal, so setVisible(true) blocks until hideExplorerWindow hides it. The
        // constructor returns only after the dialog has closed, so all setup has to come before
        // this line.
        setModal(true);
		setVisible(true);
	}

	
	/**
	 * Initialize all GUI components
	 */
	private void initComponents() {
		contentPanel = new JPanel();
		bigPanel = new JPanel();
		fakePanel = new JPanel();
		
		bigPanel.setLayout(new BorderLayout());
		// contentPanel sits in NORTH at its preferred height and fakePanel fills CENTER, which
		// keeps the rows packed at the top instead of stretched.
		bigPanel.add(contentPanel, BorderLayout.NORTH);
		bigPanel.add(fakePanel, BorderLayout.CENTER);
		
		// Create content panel in scroll pane
		scrollPanel = new JScrollPane(bigPanel);
		buttonPanel = new JPanel();
		btnApply = new JButton();
		btnApply.setPreferredSize(new Dimension(100, 22));
		btnCancel = new JButton();
		btnCancel.setPreferredSize(new Dimension(100, 22));
		
		// Add window closing listener
		addWindowListener( new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				hideExplorerWindow();
			}
		});
		
		// set up scroll panel
		scrollPanel.setAutoscrolls(true);
		
		// Set up layout for the content panel
		contentPanelLayout = new GridLayout(20, 1, 1, 1);
		contentPanel.setLayout(contentPanelLayout);

		// Set up layout for the scroll panel
		ScrollPaneLayout theMainLayout = new ScrollPaneLayout();
		scrollPanel.setLayout(theMainLayout);
		scrollPanel.setWheelScrollingEnabled(true);
		scrollPanel.revalidate();
		
		btnApply.setText("OK");
		btnApply.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// If the check fails, the dialog stays open and nothing is applied.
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

		GridBagLayout gbl = new GridBagLayout();
		getContentPane().setLayout(gbl);
		// Columns 1 and 5 carry all the horizontal weight, which centers the 75-pixel button
		// columns 2 and 4. Row 1 carries all the vertical weight, so the tab pane spanning columns
		// 1 to 5 grows with the dialog.
		gbl.columnWeights = new double[] {0.0, 1.0, 0.0, 0.0, 0.0, 1.0, 0.0};
		gbl.columnWidths = new int[] {10,10,75,10,75,10,10};
		gbl.rowWeights = new double[] {0.0, 1.0, 0.0, 0.0, 0.0};
		gbl.rowHeights = new int[] {10,10,10,10,10};
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 1;
		gbc.gridheight = 1;
		gbc.gridwidth = 5;
		gbc.fill = GridBagConstraints.BOTH;
		getContentPane().add(tabPane, gbc);
		gbc.gridx = 2;
		gbc.gridy = 3;
		gbc.gridwidth = 1;
		getContentPane().add(btnApply, gbc);
		gbc.gridx = 4;
		getContentPane().add(btnCancel, gbc);
		gbc.gridx = 2;
		gbc.gridy = 2;		
		pack();		
	}

	/**
	 * Close the dialog
	 */
	private void hideExplorerWindow() {
		// Hiding releases the modal wait in the constructor, and dispose then frees the window.
		// Window close, OK, Cancel and Apply Fix all end here.
		setVisible(false);
		dispose();
	}
	
	
	/**
	 * composes the GUI for the attribute explorer
	 */
	private void composePanel()
	{
		Attribute curAtt;
		
		// Reset the tabs and the content panel
		initPanel();
		
        // Auto Fix is added right after the tabs are cleared, so it is always the first tab, ahead
        // of the "Confirm:" tabs.
        initAutoFixTab();
		
		if(selectedAttributes != null)
		{
			// Now we need to iterate through the selectedAttributes vector and place the common Attributes into another
			// vector ready to be displayed

			Iterator iter = selectedAttributes.iterator();

			// make sure that the commonAttributesList is empty, in case its been used before
			commonAttributesList.clear();

			while(iter.hasNext())
			{
				curAtt = (Attribute)iter.next();
				// Use parent attribute even when editing
				Attribute parentAtt = curAtt.getOwner().getParentAttributeObjectForEditor(curAtt.getKey());
				
				// One item per key: the first attribute with a key creates it, and later ones
				// merge into it.
				CommonListItem foundItem = this.findProxyInCommonList(curAtt);
				// If it is not in the common vector, then add it to commonAtList
				if(foundItem == null)
				{
					this.addAttributeToList(curAtt, parentAtt);
				}  
				else
				{
					// Merge this attribute into the existing common item
					this.modifyProxyItem(foundItem, curAtt, parentAtt);
				}

			}
			// Show all attributes in the common vector
			displayCommonAtt();
		}
		contentPanel.revalidate();
		toFront();
		repaint();
	}	
	
	private CommonListItem findProxyInCommonList(Attribute theAtt)
	{
		CommonListItem foundItem = null;
        
		CommonListItem tempItem;
        Iterator iter = commonAttributesList.iterator();
        
        while(iter.hasNext()) {
            tempItem = (CommonListItem)iter.next();
            // Keys match case-sensitively and the first hit wins. Null means the key has no item
            // yet.
            if (tempItem.getKey().equals(theAtt.getKey())) {
                foundItem = tempItem;
                break;
            }
        }
		
		return foundItem;
	}
	

	
	
	/**
	 * Updates an existing common list item with the value and inheritance of another attribute with the same key.
	 */
	private void modifyProxyItem(CommonListItem theItem, Attribute childAtt, Attribute parentAtt)
	{
		AttributeProxy theProxy = theItem.getProxy();
		// add the current att value to the list of values in the attProxy
		// Does the curAtt value selected, match the value currently stored in the common list 
		if(!theItem.getValue().equalsIgnoreCase(childAtt.getUserValueAsString()))
		{
			// It does not match, set value to -VARIES-
			theItem.setValue(VARIES_STRING);
			// dont set the value before, as if the user presses apply, and hasn't changed the value,
			// then every attribute is going to be reset again    		
			theProxy.setValueBefore("");
		}
        
        // Without a parent attribute or a stored parent value, the parent value shows
        // VARIES_STRING.
        if(parentAtt ==  null || theProxy == null || theProxy.getValueParent() == null)
        {
            theProxy.setValueParent(VARIES_STRING);
        }
        /** @todo This assumes inheritance true and not inherited only */
		// Inheritance.INHERITED = Customize Parent Value
		// Inheritance.NOT_INHERITED = Customize
		// Inheritance.VARIES = -VARIES-
		CommonListItem.Inheritance inheritType = theItem.isInherited();
		if(inheritType != CommonListItem.Inheritance.VARIES)
		{
			// does the current inherit value match the common inherit value
			CommonListItem.Inheritance testWith = CommonListItem.Inheritance.NOT_INHERITED;
			// Attributes owned by one of the warned entities are expected to be NOT_INHERITED, and
			// those owned elsewhere INHERITED. Items start with the first attribute's inheritance,
			// so a merged attribute whose inheritance differs turns the item VARIES. Once VARIES, an
			// item stays so. Requires selectedWarningEntities to be set.
			if(!this.selectedWarningEntities.contains(childAtt.getOwner()))
			{
				testWith = CommonListItem.Inheritance.INHERITED;
			}
			if(inheritType != testWith)
			{
				// inheritance differs, mark the common list item as varying
				theItem.setInherited(CommonListItem.Inheritance.VARIES);
			}
		}
	}
	
	
    private void initPanel()
    {
        // Remove all tabs
        for (int i = tabPane.getTabCount() - 1; i >= 0; i--) {
            tabPane.removeTabAt(i);
        }
        
        // Clear the content panel
        contentPanel.removeAll();
        // Rows are reset to 0, which GridLayout accepts because columns stay at 1, and then raised
        // to 1 for the title placeholder.
        contentPanelLayout.setRows(0);
        contentPanel.setLayout(contentPanelLayout);
        
        scrollPanel.isValidateRoot();
        // Take 1 slot in the Fix panels to be the title panel at the top
        contentPanelLayout.setRows(contentPanelLayout.getRows() + 1);
        // The proxies will have to be put into the second tab.
        
        JPanel placeHolderPanel = new JPanel();
        placeHolderPanel.setName("Title panel");
        placeHolderPanel.setPreferredSize(new Dimension(300, 25));
        contentPanel.add(placeHolderPanel);
    }
	
    
    private void initAutoFixTab( )
    {
        String headingString;

        JPanel fixListPanel;
        JScrollPane scrollPane;

        headingString = "Auto Fix";        
        fixListPanel = createFixPanel();

        scrollPane = new JScrollPane(fixListPanel);
        scrollPane.setBackground(Color.YELLOW);
        scrollPane.setAutoscrolls(true);
        // Scrolling moves 24 pixels per unit and 48 per block.
        scrollPane.getVerticalScrollBar().setBlockIncrement(48);
        scrollPane.getVerticalScrollBar().setUnitIncrement(24);
        scrollPane.setLayout(new ScrollPaneLayout());
        scrollPane.setWheelScrollingEnabled(true);

        tabPane.addTab(headingString, scrollPane);
    }

    
	/**
	 * Creates an attribute and adds it to the association vector
	 */
	private void addAttributeToList(Attribute curAtt, Attribute parentAtt)
	{	
		// Inheritance.INHERITED = Customize Parent Value
		// Inheritance.NOT_INHERITED = Customize
		// Inheritance.VARIES = -VARIES-
		if(curAtt.isEditable())
		{
			// Reached only for editable attributes. A non-editable one gets no item, so a later
			// attribute with the same key is then treated as the first.
			String strParentValue = null;
			AttributeProxy theAttProx;
			CommonListItem.Inheritance inheritedItemChoice = CommonListItem.Inheritance.INDICATOR;

			theAttProx = curAtt.getAttributeProxy();
			
			CommonListItem.Inheritance defaultItem = CommonListItem.Inheritance.NOT_INHERITED;
			if(!this.selectedWarningEntities.contains(curAtt.getOwner()))
			{
				defaultItem = CommonListItem.Inheritance.INHERITED;
			}

			if(parentAtt != null)
			{
				strParentValue = parentAtt.getUserValueAsString();
			}
			// The proxy is primed before the owner check, so a proxy whose attribute has no owner
			// is still altered even though no item is added. The parent value is null when there
			// is no parent attribute.
			theAttProx.setValueParent(strParentValue);
			theAttProx.setValueBefore(curAtt.getUserValueAsString());
			theAttProx.setValueConfirmed(false);

			// Without an owner no item is created, and the error is only printed.
			if(curAtt.getOwner() == null)
			{   
				System.err.println("ERROR [AttributeExplorer:ComposePanel] Attribute owner is null");
			}
			else
			{        
			// Add the new attribute to the common list
				commonAttributesList.add(new CommonListItem(curAtt.getKey(), curAtt.getUserValueAsString(), defaultItem, curAtt.getAttributeProxy(), "Attribute Owner is " + curAtt.getOwner().getId()));
				}
		}
	}

	

	/**
	 * Simply sorts the item in the commonAttributesList vector based on heading and subheading
	 */
	private void sortAttributesOnHeadings()
	{
		// Two bubble sort passes that swap only on a strict "less than", so each pass keeps equal
		// keys in their existing order. Sorting by subheading first and then by heading gives
		// heading order, with subheading breaking ties. Example: (h1,s2),(h0,s5),(h1,s1) becomes
		// (h1,s1),(h1,s2),(h0,s5) after the first pass and (h0,s5),(h1,s1),(h1,s2) after the
		// second. With fewer than two items the loops do not run.
		Object[] tempVect = commonAttributesList.toArray();
		int sortOn = tempVect.length-1;


		for (int i= sortOn-1; i>=0; i--)
		{
			for (int j=0;j<=i;j++)
			{
				// if number j+1 is lower than number j exchange them.
				if (((CommonListItem)tempVect[j+1]).getSubHeading() < ((CommonListItem)tempVect[j]).getSubHeading())
				{
					Object tempValue = tempVect[j];
					tempVect[j] = tempVect[j+1];
					tempVect[j+1] = tempValue;
				}
			}    
		}

		for (int i= sortOn-1; i>=0; i--)
		{
			for (int j=0;j<=i;j++)
			{
				// if number j+1 is lower than number j exchange them.
				if (((CommonListItem)tempVect[j+1]).getHeading() < ((CommonListItem)tempVect[j]).getHeading())
				{
					Object tempValue = tempVect[j];
					tempVect[j] = tempVect[j+1];
					tempVect[j+1] = tempValue;
				}
			}    
		}


		commonAttributesList.clear();
		for (int i=0; i< tempVect.length; i++)
		{
			commonAttributesList.addElement(tempVect[i]);
		}

	}

	/**
	 * Displays all the selected attributes in a group
	 */
	private void displayCommonAtt()
	{
		JPanel theCursor;
		CommonListItem curItem;
		AttributeProxy curAttribProxy;

		int i;
		String headingString;

		sortAttributesOnHeadings();

		for (i=0; i<commonAttributesList.size(); i++)
		{
			curItem = (CommonListItem)commonAttributesList.elementAt(i);
			curAttribProxy = curItem.getProxy();
			contentPanelLayout.setRows(contentPanelLayout.getRows()+1);

			curItem.setValue("N/A");


			if(curItem.getValue().equalsIgnoreCase(VARIES_STRING))
			{
				theCursor = curAttribProxy.getGUI("", curItem.isInherited());
			}
			else
			{
				curAttribProxy.setOriginalValueAsString(curItem.getValue());
				theCursor = curAttribProxy.getGUI(null, curItem.isInherited());
			}

            // The tooltip is the item text built in addAttributeToList, which names the owner's
            // id.
            theCursor.setToolTipText(curItem.getText());
			// Check if a new Tab is needed
            curAttribProxy.getHeadingIndex();
            headingString = "Confirm: " + curAttribProxy.getHeadingCaption();

            // Rows are grouped into one tab per heading caption, matched by the full title. The
            // "Auto Fix" tab title never starts with "Confirm: ", so the casts below only meet
            // panels built in the else branch.
            int foundIndex = tabPane.indexOfTab(headingString);
            if (foundIndex > -1)
            {
                // Add cursor to the found tab
                JPanel panel = (JPanel) ((JScrollPane) tabPane.getComponentAt(foundIndex)).getViewport().getView();
                GridLayout gl = (GridLayout) panel.getLayout();
                // A GridLayout with a non-zero row count lays out by rows, so the count is raised
                // for each added cursor to keep room for all of them. New tabs start at 7 rows.
                gl.setRows(gl.getRows() + 1);

                panel.add(theCursor);
			}
			else
            {
                JPanel newPanel = new JPanel();
                GridLayout theLayout = new GridLayout(7, 1, 1, 1);
                newPanel.setLayout(theLayout);
                // Add cursor to new tab
                newPanel.add(theCursor);
                JScrollPane newPane = new JScrollPane(newPanel);
                newPane.setAutoscrolls(true);
                // Set up layout for the scroll panel
                ScrollPaneLayout theMainLayout = new ScrollPaneLayout();
                newPane.setLayout(theMainLayout);
                newPane.setWheelScrollingEnabled(true);
                tabPane.addTab(headingString, null, newPane, null);
            }
		}

	}


	
	/**
	 * @return the selectedAttributes
	 */
	public Vector getSelectedAttributes() {
		return selectedAttributes;
	}


	
	/**
	 * @param selectedAttributes the selectedAttributes to set
	 */
	public void setSelectedAttributes(Vector selectedAttributes) {
		this.selectedAttributes = selectedAttributes;
	}


	/**
	 * @return the selectedWarningEntities
	 */
	public Vector getSelectedWarningEntities() {
		return selectedWarningEntities;
	}


	/**
	 * @param selectedWarningEntities the selectedWarningEntities to set
	 */
	public void setSelectedWarningEntities(Vector selectedWarningEntities) {
		this.selectedWarningEntities = selectedWarningEntities;
		// Setting the entities always rebuilds selectedAttributes from their unconfirmed
		// attributes. This replaces any list passed to setSelectedAttributes earlier, so call
		// setSelectedAttributes afterwards to override it.
		this.setSelectedAttributes(this.getUnconfirmedAttributes());
		
	}
	
	public Vector getUnconfirmedAttributes()
	{
		Vector results = null;
		
		// Returns null when no entities are set. Otherwise it returns a new vector in first-seen
		// order, skipping attributes that VectorUtilities.vectorContains already finds in it.
		if(this.selectedWarningEntities != null)
		{
			results = new Vector();
			Attribute tempAt = null;
			EntityObject tempEo = null;
			for(Iterator it = selectedWarningEntities.iterator(); it.hasNext();)
			{
				tempEo = (EntityObject)it.next();
				// Only entities whose warning reports unconfirmed attributes contribute.
				if(tempEo.getWarning().hasUnconfirmedAttribute())
				{
					for(Iterator atIt = tempEo.getUnconfirmedAttributes().iterator(); atIt.hasNext();)
					{
						tempAt = (Attribute)atIt.next();
						if(!VectorUtilities.vectorContains(results, tempAt))
						{
							results.add(tempAt);
						}
					}
				}
			}
		}
		
		return results;
	}
	

    
	
	
	
    private JPanel createFixPanel()
    {
        JPanel retVal;
        GridBagLayout gb;
        GridBagConstraints gbc;
        double[] colWeights = 
        {
            1.0
        };
        // Row 1 holds no component but takes all the extra height, which keeps the fixes at the
        // top.
        double[] rowWeights = 
        {
            0.0, 1.0
        };
        int[] colWidths = 
        {
            20
        };
        int[] rowHeights = 
        {
            5, 20
        };

        retVal = new JPanel();
        retVal.setBackground(Color.WHITE);
        retVal.setAlignmentX(0.0F);
        retVal.setAlignmentY(0.0F);
        gb = new GridBagLayout();
        gbc = new GridBagConstraints();
        retVal.setLayout(gb);

        gb.columnWeights = colWeights;
        gb.rowWeights = rowWeights;
        gb.columnWidths = colWidths;
        gb.rowHeights = rowHeights;

        gbc.insets = new Insets(5, 5, 5, 5);
        gbc.fill = GridBagConstraints.HORIZONTAL;

        Vector fixes = this.warning.getFixes();
        // Without fixes the tab shows an empty white panel.
        if (fixes != null)
        {
            JPanel allFixesPanel = new JPanel();
            allFixesPanel.setBackground(Color.WHITE);

            GridBagLayout gb1 = new GridBagLayout();
            GridBagConstraints gbc1 = new GridBagConstraints();

            allFixesPanel.setLayout(gb1);

            gbc1.fill = GridBagConstraints.HORIZONTAL;

            gbc1.gridx = 0;
            gbc1.gridy = 0;
            gbc1.gridheight = 1;
            gbc1.gridwidth = 1;
            allFixesPanel.add(this.getWarningHeader(), gbc1);

            // Set after the header is placed, so only the fix rows get these insets. The header
            // keeps the default zero insets.
            gbc1.insets = new Insets(0, 5, 5, 5);

            int rowNumber = 1;
            AutoFixableWarning warning;
            for (Iterator iter = fixes.iterator(); iter.hasNext(); )
            {
                gbc1.gridx = 0;
                // The header occupies row 0, so fix n lands on row n.
                gbc1.gridy = rowNumber;
                gbc1.gridheight = 1;
                gbc1.gridwidth = 1;

                warning = (AutoFixableWarning) iter.next();
                allFixesPanel.add(this.getIndividualFixPanel(warning), gbc1);

                rowNumber++;
            }

            gbc.gridx = 0;
            gbc.gridy = 0;
            retVal.add(allFixesPanel, gbc);
        }

        return (retVal);
    }


    private JPanel getWarningHeader()
    {
        JPanel retVal = new JPanel();
        retVal.setBackground(Color.WHITE);
        GridBagLayout gb = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();

        retVal.setLayout(gb);

        // These widths and weights match those in getIndividualFixPanel, so the "Apply Fix"
        // heading lines up over the buttons in column 2. Change both together.
        int[] columnWidths =
            {
            400, 10, 50};
        int[] rowHeights =
            {
            20
        };
        double[] columnWeights =
            {
            .75, 0.00, .25};
        double[] rowWeights =
            {
            1.00
        };

        gb.columnWeights = columnWeights;
        gb.rowWeights = rowWeights;
        gb.rowHeights = rowHeights;
        gb.columnWidths = columnWidths;

        gbc.insets = new Insets(5, 10, 5, 10);
        gbc.fill = GridBagConstraints.HORIZONTAL;

        JLabel lab = new JLabel("Instructions");
        gbc.gridx = 0;
        gbc.gridy = 0;
        retVal.add(lab, gbc);

        lab = new JLabel("Apply Fix");
        gbc.gridx = 2;
        gbc.gridy = 0;
        retVal.add(lab, gbc);

        return (retVal);
    }


    private boolean checkForCorrectness()
    {
        boolean retVal = true;
        
        CommonListItem tempItem;
        AttributeProxy tempAttProx;
        for (int i = 0; i < this.commonAttributesList.size(); i++)
        {
            tempItem = (CommonListItem) commonAttributesList.get(i);
            tempAttProx = tempItem.getProxy();
            // Only proxies the user confirmed are validated. Each invalid one shows its own
            // message and the loop goes on, so several messages can appear. An empty list passes.
            if (tempAttProx.isValueConfirmed())
            {
                tempAttProx.validateValue();
                if (tempAttProx.isContentsValid() == false)
                {
                    IceOptionPane.
                        showMessageDialog(
                            this,
                            "Please correct the following error:\n\t" + tempAttProx.getKey() + " : " +
                            tempAttProx.getErrorMsg());
                    retVal = false;
                }

            }
        }
        
        
        return( retVal );
    }


	

	
	
	/**
	 * Event listener for event btnApply click,
	 */
	private void btnApplyActionPerformed() 
	{
		EntityObject tempAttOwner;
		Attribute tempAtt;
		Vector fillers;
		String tempAttKey;
		String tempAttValue;

		CommonListItem tempItem;
		AttributeProxy tempAttProx;
		boolean changesDetected = false;
		for(int i=0; i<this.commonAttributesList.size(); i++) 
		{
			tempItem     = (CommonListItem) commonAttributesList.get(i);

			tempAttProx  = tempItem.getProxy();
			if (tempAttProx.isValueConfirmed())
			{
                // The confirmed flag is cleared before any value is written, so a later OK does
                // not apply this proxy again unless the user confirms it anew.
                tempAttProx.setValueConfirmed(false);

				// find and store in the fillers vector all selected attributes with 
				// this key
				tempAttKey = tempAttProx.getKey();
                fillers = this.findEditAttributeFromSelectAttributes(tempAttKey);

				// enumerate (could be multiple) attributes in vector

				for (Iterator atIt = fillers.iterator(); atIt.hasNext();)
				{
					tempAtt = (Attribute) atIt.next();
                    
                    // Examine all entities, some entities in warning dialog may have been already confirmed.
                    for(Iterator eit = this.selectedWarningEntities.iterator(); eit.hasNext();)
                    {		
                        EntityObject eTemp = (EntityObject)eit.next();
                        // Only entities that hold this exact attribute instance, compared by
                        // identity, are updated. Entities whose attribute under this key is a
                        // different object are skipped.
                        if(eTemp.getAttributeObject(tempAttKey) != tempAtt)
                        {
                        	continue;
                        }

                        // get owner of link
                        tempAttOwner = tempAtt.getOwner();
                        changesDetected = true;
                        tempAttValue = tempAttProx.getValueAfter();
                        // what changes has the user made to this attribute
                        // and if there are changes, it must be compared against previous ones
                        
                        if( tempAttProx.getCbInh().getState() == CommonListItem.Inheritance.NOT_INHERITED )
                        {
                            // An empty or null value after falls back to the attribute's current
                            // value.
                            if( tempAttProx.getValueAfter() != null )
                            {
                                if( tempAttProx.getValueAfter().equalsIgnoreCase("") )
                                {
                                    tempAttValue = tempAtt.getValueAsString();
                                }
                            }
                            else
                            {
                                tempAttValue = tempAtt.getValueAsString();
                            }
                            
                            // Create a new attribute on the entity itself when the owner is another entity.
                            if( tempAttOwner != eTemp )
                            {
                                tempAttOwner = eTemp;
                                tempAttOwner.createNewAttribute(tempAttKey, tempAttValue);
                            }
                            else
                            {
                            	// Modify the attribute value.
                                tempAttOwner.modifyAttributeValue( tempAttKey, tempAttValue );
                            }
                            // These lookups expect the attribute to exist on the owner after the
                            // create or modify above.
                            tempAttOwner.getAttributeObject( tempAttKey ).setLikeToInherit( false );
                            tempAttOwner.getAttributeObject( tempAttKey ).setEditedByUser( true );
                            tempAttOwner.getAttributeObject( tempAttKey ).setAlreadyConfirmed( true );
                            tempAttOwner.traverseSetEditedByUser( true );
                            
                        }
                        else if( tempAttProx.getCbInh().getState() == CommonListItem.Inheritance.INHERITED )
                        {
                            tempAttOwner.inheritedAttributeChange( tempAttKey );
                            tempAttOwner.getAttributeObject( tempAttKey ).setAlreadyConfirmed( true );
                            tempAttOwner.traverseSetEditedByUser( true );
                        }
                        else // CommonListItem.Inheritance.VARIES
                        {
                            // Unlike the NOT_INHERITED branch, the value after is written here
                            // without the fallback for empty or null values.
                            tempAttOwner.modifyAttributeValue( tempAttKey, tempAttValue );
                            tempAttOwner.getAttributeObject( tempAttKey ).setEditedByUser( true );
                            tempAttOwner.getAttributeObject( tempAttKey ).setAlreadyConfirmed( true );
                            tempAttOwner.traverseSetEditedByUser( true );
                        }
                        
                        // update entity
                        eTemp.setLocalVariables();
                        eTemp.setModified( true );
                        // Only the solution of the last entity updated is kept, and it is solved
                        // once below, after every change has been written.
                        theSolution = eTemp.getSolution();
                    }
				}
			}
		}

		// changesDetected is set in the same step that assigns theSolution, so theSolution is set
		// whenever this branch runs. Solving comes before fireModelEvents, so listeners see the
		// solved model.
		if( changesDetected )
		{
		// process!
            theSolution.solveWithLock();			
            // update the tree
            theSolution.fireModelEvents();			
		}
	}


    private Vector findEditAttributeFromSelectAttributes( String keyName )
    {
        // Requires selectedAttributes to be set. Keys match exactly, and several attributes may
        // share one key.
        Vector retVal = new Vector();
        Attribute tempAtt;

        // search the currently edited attributes for ones in the association
        for( Iterator it = this.selectedAttributes.iterator(); it.hasNext(); )
        {
            tempAtt = (Attribute) it.next();
            if( tempAtt.getKey().equals( keyName ) )
            {
                retVal.add( tempAtt );
            }
        }

        return( retVal );
    }
	

	
	/**
	 * Event listener for event btnCancel click,
	 */
	private void btnCancelActionPerformed(ActionEvent evt) {		
		// Close without applying any changes
		this.hideExplorerWindow();
	}
	
	
    private JPanel getIndividualFixPanel( AutoFixableWarning warning )
    {
        JPanel retVal = new JPanel();
        retVal.setBackground(Color.WHITE);
        GridBagLayout gb = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        retVal.setBorder(BorderFactory.createLineBorder(Color.black));

        retVal.setLayout(gb);

        int[] columnWidths =
            {
            400, 10, 50};
        int[] rowHeights =
            {
            20
        };
        double[] columnWeights =
            {
            .75, 0.00, .25};
        double[] rowWeights =
            {
            1.00
        };

        gb.columnWeights = columnWeights;
        gb.rowWeights = rowWeights;
        gb.rowHeights = rowHeights;
        gb.columnWidths = columnWidths;

        gbc.insets = new Insets(5, 5, 5, 5);
        gbc.fill = GridBagConstraints.HORIZONTAL;

        JTextArea inst = new JTextArea();
        inst.setLineWrap( true );
        inst.setEditable( false );
        inst.setBackground( Color.WHITE );
        inst.setText( warning.getShortFixDescription() );
        inst.setToolTipText( warning.getLongFixDescription() );
        gbc.gridx = 0;
        gbc.gridy = 0;
        retVal.add(inst, gbc);

        JButton butt2 = new JButton("Apply Fix");
        butt2.setSize( 10, 10 );
        // Each button applies its own fix to the entity passed to the constructor.
        butt2.addActionListener(new ApplyFixListener(warning, warnedEnt));
        gbc.gridx = 2;
        gbc.gridy = 0;
        retVal.add(butt2, gbc);

        return (retVal);
    }
    
    
	@Override
	public String getConfigurableKey() {
		// Window properties for this dialog are stored under this key.
		return (  "attributeExplorer" );
	}


	@Override
	public void applyDefaultProperties(Window window) 
	{
		// The default placement is the top-left corner at 675 by 500.
		setSize( width, height );
		setLocation( 0, 0 );
	}
	
	
    class ApplyFixListener extends CommandIceEvent
    {
        AutoFixableWarning warnReason;
        EntityObject ent;

        private static final long serialVersionUID = 1L;

        /**
         * Creates a listener that applies the given automatic fix to the warned entity.
         */
        public ApplyFixListener( AutoFixableWarning reason, EntityObject ent )
        {
            // With no entity, the command is created with a null solution.
            super((ent == null ? null : ent.getSolution()), "Apply fix listener");
            this.warnReason = reason;
            this.ent = ent;
        }


        public boolean commandActionPerformed( ActionEvent ae )
        {
            boolean retVal = false;

            // Returns true only when the fix was executed. A null solution returns false without a
            // message.
            if ((warnReason != null) && (ent != null ))
            {
                Solution theSolution = ent.getSolution();
                if( theSolution != null )
                {
                    // The fix is executed before the owner's warning panel is refreshed, so the
                    // refresh shows its result.
                    CommandModule.getInstance(theSolution).executeAutoFixWarningCommand( theSolution, warnReason, true );
                    // Now update the Warning Dialog window
                    if (AutoFixWarningDialog.this.owner instanceof WarningProcessDialog)
                    {
                        ((WarningProcessDialog) AutoFixWarningDialog.this.owner).updateWarningPanel();
                    }

                    hideExplorerWindow();

                    retVal = true;
                }
            }
            else
            {
                // warnReason or entity is null, log the error
                System.err.println("AutoFixWarningDialog$ApplyFixListener.actionPerformed(): Warning Reasong or warned entity is null");
            }

            return retVal;
        }

    }

	
}
