/*
 * Builds and drives a properties dialog that edits the attributes of one or more selected entities
 * at once. invoke expands the selection with each node's selection children and keeps one shared
 * instance. composePanel then merges every node's attributes into commonAttributesList, marking
 * values that differ as "n/a", and narrows option lists to the values the nodes allow.
 * displayCommonAtt lays them out as one tab per heading caption, plus a user attributes tab. An
 * edit in any proxy triggers attributeValueChanged, which runs the apply command and rebuilds the
 * panel, while btnApplyActionPerformed writes modified proxy values back to the nodes and solves
 * the affected solutions. The static loading flag and the shared instance tie these steps
 * together, so setSelectedNodes must come before composePanel, and createDialog must run before
 * the buttons or close handlers are used.
 */
package net.lanmerex.icelib.ui;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.ScrollPaneLayout;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.lanmerex.IceApp;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.IceBoxConstants;
import net.lanmerex.icebox.canvas2d.Ice2DLayerNode;
import net.lanmerex.icecad.cadtree.ICadDocumentGUI;
import net.lanmerex.icelib.constants.CursorConstants;
import net.lanmerex.icelib.events.AttributeProxyListener;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Priority;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.UserStringAttribute;
import net.lanmerex.icelib.main.attributes.proxy.AttributeProxy;
import net.lanmerex.icelib.main.attributes.proxy.LinkedAttributeProxy;
import net.lanmerex.icelib.main.attributes.proxy.OptionAttributeProxy;
import net.lanmerex.icelib.main.attributes.proxy.StringAttributeProxy;
import net.lanmerex.icelib.main.commandmodules.Command;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.icelib.main.commandmodules.CommandModuleStateEvent;
import net.lanmerex.icelib.main.commandmodules.CommandModuleStateListener;
import net.lanmerex.icelib.ui.attribute.explorer.ui.AttributeExplorerMainFrame;
import net.lanmerex.icelib.undo.TurnManager;
import net.lanmerex.utilities.ArrayUtilities;
import net.lanmerex.utilities.IceDialog;
import net.lanmerex.utilities.IceOptionPane;
import net.lanmerex.utilities.VectorUtilities;
import net.lanmerex.utilities.WindowUtilities;
import net.dalmedex.common.config.windows.WindowProperties;
import net.dalmedex.icebox.attribute.AllAttributeChangeHandlerUtility;
import net.dalmedex.icebox.attribute.AllEditorOnTheFlyAttributeInterface;
import net.dalmedex.icebox.attribute.OnTheFlyAttributeInterface;
import net.dalmedex.icebox.palette.CoreFrameFactory;
import net.dalmedex.icebox.utilities.Path;
import net.dalmedex.industry.walls.AbstractSubWall;
import net.dalmedex.industry.walls.AbstractWallSegment;
import net.dalmedex.industry.walls.AbstractWallSet;

import org.apache.log4j.Logger;

/**
 * AttributeExplorer - a panel that shows a GUI representation of the attributes associated with a set of selected entities (or just one)
 * 
 */

public class AttributeExplorer extends JPanel implements IceBoxConstants, AttributeProxyListener, CommandModuleStateListener
{	
	private static final long serialVersionUID = 1L;
	/**
	 * One logger shared by every instance; it records errors, and debug output only when
	 * IceApp.ATTRIBUTE_EXPLORER_DEBUG is set.
	 */
	private static Logger logger = Logger.getLogger( AttributeExplorer.class );

	/**
	 * Grid layout that initComponents installs on contentPanel with 60 rows; initPanel resets the
	 * row count to 60, and displayCommonAtt later replaces contentPanel's layout with
	 * newContentPanelLayout.
	 */
	private GridLayout contentPanelLayout;
	private GridBagLayout newContentPanelLayout;
	/**
	 * Both buttons are created and wired in initComponents, and createDialog places them on the
	 * grid row below the tab pane.
	 */
	private JButton btnApplyAndClose;
	private JButton btnApply;
	/**
	 * Scroll pane whose view is this panel; initComponents creates it and createDialog sets its
	 * size and scroll increments.
	 */
	private JScrollPane scrollPanel;
	/**
	 * Stays null unless initComponents has run, which only the private constructor does, so
	 * initPanel and composePanel check it before doing any work.
	 */
	private JPanel contentPanel; 
	private JPanel fakePanel;
        /**
         * Holds one description string per selected node; populateCommonListItems clears and
         * refills it.
         */
        private JComboBox selComponentsList = new JComboBox(); 
	
        /**
         * Dialog size in pixels, used when a dialog is built; the close handler and Apply & Close
         * copy the dialog's current size back here, so the next dialog reopens at the last size.
         */
        private int width = 675;
        private int height = 500;
	
		/**
		 * Raw Vector of EntityObject holding the expanded selection; setSelectedNodes replaces it
		 * as a whole.
		 */
		private Vector selectedNodes = new Vector();
		/**
		 * The shared instance, created on the first invoke that has a non-empty selection; the
		 * Apply button and getListenerInstance refer to it.
		 */
		public static AttributeExplorer attribExplorerInstance = null;
		/**
		 * Cursor saved before the wait cursor is shown; null means no cursor is saved, which keeps
		 * a second save from overwriting the first with the wait cursor.
		 */
		private Cursor oldCursor;
		/**
		 * Location that the dialog reopens at; applyDefaultProperties resets it to (0, 0) and
		 * Apply & Close saves the dialog's current location.
		 */
		private Point dialogLocation = new Point(0, 0);
		/**
		 * One entry per attribute key, matched ignoring case, merged across all selected nodes;
		 * the entry's value is "n/a" when the nodes disagree.
		 */
		private Vector<CommonListItem> commonAttributesList = new Vector<CommonListItem>(); 
		/**
		 * Static, so it is shared by all instances; while it is true, attributeValueChanged
		 * ignores proxy events, which keeps the panel from reacting to events fired by its own
		 * rebuild or apply.
		 */
		static boolean loading = false;

	/**
	 * Solution used to apply and solve; when it is null, attributeValueChanged and Apply & Close
	 * fall back to IceBoxApp.getCurrentSolution(), and updateSelectionNode needs it to be
	 * non-null.
	 */
	private Solution theSolution = null;
        /**
         * Title of the tab last selected, stored by saveOpenTab and selected again, ignoring case,
         * after displayCommonAtt rebuilds the tabs.
         */
        public String openTab = "";
        
        /**
         * Scratch lists that getIndicatorAttributeValues fills for the attribute being processed;
         * the two lists are kept parallel, one image path per value, and
         * getNewStaticIndicatorAttValues reads them by shared index.
         */
        Vector<OptionProxyValue> possAttValues = new Vector<OptionProxyValue>();
	Vector possAttImages = new Vector();
	/**
	 * Results of getNewStaticIndicatorAttValues, handed straight to an option proxy; since each
	 * call allocates new Vectors, every proxy keeps the pair that was built for it.
	 */
	Vector<OptionProxyValue> newPossibleValues = new Vector<OptionProxyValue>();
	Vector newPossibleImages = new Vector();

        /**
         * One tab per proxy heading caption, plus "User Attributes"; each tab holds a scroll pane
         * around a grid-bag panel of attribute rows.
         */
        private JTabbedPane tabPane = new JTabbedPane();
        /**
         * Static parent window from the last invoke; when it is an ICadDocumentGUI, the code sets
         * that document's regen, update and loop flags and calls solve instead of solveWithLock.
         */
        private static Window parentFrame = null;
        /**
         * Keys whose possible values were found only on descendants; cleared at the start of each
         * composePanel and used by Apply to decide which solutions to re-solve.
         */
        private Vector attValuesFromChildren = new Vector();
        
		/**
		 * userKeys maps each searchable key to the value shown, or "N/A" when the nodes differ;
		 * userAttributes keeps the first Attribute found for each key; getUserAttributes rebuilds
		 * both.
		 */
		private HashMap userKeys = new HashMap();
		private Vector userAttributes = new Vector();
		
		/**
		 * Dialog currently shown; each createDialog disposes the previous one and replaces it.
		 */
		private IceDialog dialog;
		/**
		 * Tab change listener, created lazily by getListenerInstance and shared through this
		 * static field.
		 */
		public static TabChangeListener listenerInstance = null;

    /**
     * Builds no components, so contentPanel stays null and composePanel returns at once on an
     * instance made this way.
     */
    public AttributeExplorer( )
    {
    
    }

	/**
	 * Stores the selection, builds the components and registers for command-module state events,
	 * so commandModuleStateChanged can show a wait cursor while solving commands run.
	 */
	private AttributeExplorer ( Vector selectedObjects )
	{
		selectedNodes = selectedObjects;
		initComponents();
		CommandModule.getInstance().addComandModuleStateListener(this);
	}
	
	/**
	 * Returns null until invoke has been called with at least one node.
	 */
	public static AttributeExplorer getInstance() 
	{
		return attribExplorerInstance;
	}

                
	/**
	 * Convenience form that always opens the dialog as modal.
	 */
	public static void invoke (Vector nodes, JFrame frame) 
	{
		invoke( nodes, frame, true );
	}

	public static void invoke (Vector nodes, Window parentFrame, boolean modal) 
	{
		try {
                    // True only when this call creates the instance; createDialog uses it to skip
                    // restoring the saved location and size on first creation.
                    boolean logicToCreateDialog = false;
                    // Stored statically first, so the button handlers and hideExplorerWindow act
                    // on this call's parent window.
                    AttributeExplorer.parentFrame = parentFrame;
                    // Opens a new TurnManager turn named "AttExpl" before any attribute can
                    // change.
                    TurnManager.getInstance().startNewTurn( "AttExpl" );
                    // With an empty list only the turn is started; no dialog is shown and the
                    // instance is left untouched.
                    if (nodes.size() >= 1) {
                                // Each node is added along with its selection children,
                                // recursively and without duplicates.
                                Vector elementToAdd = new Vector();
				for (EntityObject entityObject : (Vector<EntityObject>)nodes) 
				{
					getEditableNodes(elementToAdd, entityObject);
				}
                                if (attribExplorerInstance == null)  {
                                    attribExplorerInstance = new AttributeExplorer(elementToAdd);
                                    logicToCreateDialog = true;
                                }
                                // Set again even on a fresh instance, so a reused instance also
                                // receives the new selection before composePanel reads it.
                                attribExplorerInstance.setSelectedNodes(elementToAdd);
                                // The panel is composed before createDialog, so the tabs already
                                // hold their rows when the dialog is packed.
                                attribExplorerInstance.composePanel();
                                attribExplorerInstance.createDialog(parentFrame, modal, true, logicToCreateDialog);
                            }
		}
		catch(Exception e2) {
			// Any exception is logged and printed but not rethrown, so the caller cannot tell that
			// the dialog failed to open.
			logger.error("Automatically Generated Exception Log(AttributeExplorer.java,244)"+"["+e2.getClass()+"]"+": "+ e2.getMessage() );			
			e2.printStackTrace();
		}
	}

	/**
	 * Rebuilds the dialog window around tabPane and the two buttons; addTabbedListener is not read
	 * here, and logicToCreateDialog decides whether the saved geometry is reapplied.
	 */
	public void createDialog( Window parent, boolean modal, boolean addTabbedListener, boolean logicToCreateDialog )
	{
		// Hides, disables and disposes the previous dialog, so this instance shows only one window
		// at a time.
		if( dialog != null ) {
			dialog.setVisible(false);
			dialog.setEnabled(false);
			dialog.dispose();
		}
		// The anonymous subclass supplies the configuration key "attributeExplorer" and, as its
		// default, moves the dialog to the screen origin.
		dialog = new IceDialog( parent )
		{
			public String getConfigurableKey()
			{
				return "attributeExplorer";
			}

			public void applyDefaultProperties( Window window )
			{
				AttributeExplorer.this.dialogLocation = new Point( 0, 0 );
				dialog.setLocation( dialogLocation );
			}
		};
		dialog.setTitle( "Properties" );

		// With the default 675 by 500 size, the scroll pane becomes 675 by 490 with a minimum of
		// 670 by 490.
		scrollPanel.setSize(width, height - 10);
		scrollPanel.setMinimumSize(new Dimension( width - 5, height - 10 ) );
		// A block step of 48 is two unit steps of 24, matching the 24-pixel attribute rows built
		// by displayCommonAtt.
		scrollPanel.getVerticalScrollBar().setBlockIncrement(48); 
		scrollPanel.getVerticalScrollBar().setUnitIncrement(24);

		// The saved location and size are reapplied only when WindowProperties.register returns
		// true and the instance already existed before this invoke.
		if( WindowProperties.register( dialog ) && !logicToCreateDialog )
		{
			dialog.setLocation( dialogLocation );
			dialog.setSize( width, height );
		}
		// A CAD document parent must be showing, because getLocationOnScreen throws
		// IllegalComponentStateException on a component that is not displayed.
		if( parent instanceof ICadDocumentGUI )
			dialog.setLocation(parent.getLocationOnScreen());
		dialog.setPreferredSize( new Dimension( width, height ) );
		// Closing through the window frame removes on-the-fly attributes, remembers the open tab,
		// disposes the window and records its size; closing this way does not apply pending edits.
		dialog.addWindowListener( new WindowAdapter() {
			public void windowClosing( WindowEvent e ) {
				removeDynamicAttributesForOnTheFlyAttributeInterface();
                saveOpenTab();
                hideExplorerWindow();
                // The size is read after dispose, which releases native resources but keeps the
                // bounds, so the last on-screen size is recorded.
                width = dialog.getWidth();
				height = dialog.getHeight();
			}
		});
		dialog.setResizable( true );
		// Kept hidden while the layout is built; it is shown only at the end.
		dialog.setVisible( false );
		dialog.validate();

		GridBagLayout gridBagLayout;

		gridBagLayout = new GridBagLayout();
		dialog.getContentPane().setLayout(gridBagLayout);

		// Seven columns and five rows: columns 1 and 5 and row 1 take all spare space, so the tab
		// pane grows while the two 75-pixel button columns stay centred with 10-pixel gutters.
		double [] columnWeights = new double [] {0, 1, 0, 0, 0, 1, 0};
		int [] columnWidths = new int [] {10, 10, 75, 10, 75, 10, 10};
		double [] rowWeights = new double [] {0, 1, 0, 0, 0};
		int [] rowHeights = new int [] {10, 10, 10, 10, 10};

		gridBagLayout.columnWeights = columnWeights;
		gridBagLayout.columnWidths = columnWidths;
		gridBagLayout.rowWeights = rowWeights;
		gridBagLayout.rowHeights = rowHeights;

		// The constraints for the tabbed pane
		GridBagConstraints constraint = new GridBagConstraints();
		// The tab pane spans columns 1 to 5 of row 1 and fills its cell in both directions.
		constraint.gridx = 1;
		constraint.gridy = 1;
		constraint.gridheight = 1;
		constraint.gridwidth = 5;
		constraint.fill = GridBagConstraints.BOTH;
		dialog.getContentPane().add( tabPane, constraint );

		// Adjust the constraints back to the default
		constraint.gridwidth = 1;
		// The constraint object is reused, so fill is still BOTH and each button stretches to its
		// 75-pixel cell; Apply sits in column 2 and Apply & Close in column 4 of row 3.
		constraint.gridx = 2;
		constraint.gridy = 3;
		dialog.getContentPane().add(btnApply, constraint);

		constraint.gridx = 4;
		dialog.getContentPane().add(btnApplyAndClose, constraint);

		constraint.gridx = 2;
		constraint.gridy = 2;

		// pack sizes the dialog from its preferred size, which was set to width by height just
		// above.
		dialog.pack();

		// Modality is set before setVisible(true), because a modal dialog blocks inside that call
		// until it closes; invoke therefore returns only after a modal dialog closes.
		dialog.setModal( modal );
               
		WindowUtilities.centerWindowOnCurrentCursorLocation( dialog );
		dialog.setVisible( true );
	}
		
	/**
	 * Removes only the first entry whose key matches the proxy's key ignoring case, and does
	 * nothing when none matches.
	 */
	public void removeAttributeFromEditor (AttributeProxy removeProxy) 
	{
	    for (int i = 0; i < commonAttributesList.size(); i++) 
	    {
	        if  (commonAttributesList.elementAt(i).getKey().equalsIgnoreCase(removeProxy.getKey()) )  
	        {
	            commonAttributesList.remove(i);
	            break;
	        }
	    }
	}
		
	/**
	 * This method recursively adds the node and its selection children to componentListHolder,
	 * skipping nodes that are already in it.
	 * 
	 * @param componentListHolder
	 *            The vector collecting the editable nodes.
	 * @param node -
	 *            The node to add together with its selection children.
	 */
	public static void getEditableNodes( Vector componentListHolder, EntityObject node)
	{
		// Recursion still descends into the children of a node that was already present, so a
		// shared child is visited again but stored only once; parents are added before their
		// children.
		if( !VectorUtilities.vectorContains( componentListHolder, node ) )
                {
			componentListHolder.add(node);
                }
		for( Iterator childrenIterator = node.getSelectionChildren(); childrenIterator.hasNext(); )
			getEditableNodes( componentListHolder, (EntityObject) childrenIterator.next() );
	}

	/**
	 * Returns the live Vector, not a copy.
	 */
	public Vector getSelectedNodes ()
	{
		return selectedNodes;
	}

	/**
	 * Stores the caller's Vector itself, so later changes the caller makes to it show up here.
	 */
	public void setSelectedNodes (Vector selectedObjects)
	{
		selectedNodes = selectedObjects;
	}

	/**
	 * Cleans up AttributeExplorer to prepare it to create another tree of components.
	 */
	public void initPanel ()
	{	
            // Set here and cleared only at the end of composePanel, so proxy events fired while
            // the tabs are torn down and rebuilt are ignored.
            loading = true;
            // Tabs are removed from the last index down, so the remaining indexes stay valid as
            // the count shrinks.
            for( int i = tabPane.getTabCount() - 1; i >-1; i-- ) {
                tabPane.removeTabAt( i );
            }
            // The change listener is detached so removing and adding tabs does not trigger
            // repaints; displayCommonAtt attaches it again when it finishes.
            tabPane.removeChangeListener( getListenerInstance() );
            if( contentPanel != null ) {
				contentPanel.removeAll();
				contentPanel.setMaximumSize( new Dimension( 300, 300 ) );
				scrollPanel.isValidateRoot();
		
		commonAttributesList.clear();
		// Restores the 60-row grid that initComponents created.
		contentPanelLayout.setRows(60);

		// A 300 by 25 placeholder panel becomes the first child of the cleared contentPanel.
		JPanel tempPanelForDisplay = new JPanel();
		tempPanelForDisplay.setName( "Title panel" );
	   	tempPanelForDisplay.setPreferredSize(new Dimension(300, 25));

	   	selComponentsList.removeAllItems();
		contentPanel.add(tempPanelForDisplay);
            }
	}

	public void composePanel ()
	{
            // Returns without doing anything on an instance built with the public no-argument
            // constructor.
            if( contentPanel == null )
                return;
            // Cleared for every rebuild, because Apply reads it to decide which solutions need a
            // wall-set material solve.
            attValuesFromChildren.clear();
            
            // With a selection, the list is rebuilt and displayed; with none, the nodes are
            // reloaded from theSolution's selected entities, but the panel is only redrawn by a
            // later composePanel.
            if( selectedNodes.size() > 0 ) {
                    initPanel();
                    populateCommonListItems( selectedNodes );            
                    displayCommonAtt();
            }
            else
            {
                updateSelectionNode();
            }

            if( contentPanel != null )
            {
                contentPanel.revalidate();
                contentPanel.revalidate();
            }
                // Clears the flag set in initPanel on both paths, so loading is false whenever
                // this method returns normally.
                loading = false;
	}

	/**
	 * Merges the attributes of every selected node into commonAttributesList and narrows option
	 * proxies to the values these nodes allow; then filters the frame style proxy by wall style
	 * and publishes the narrowed proxies into the world proxy map.
	 */
	public void populateCommonListItems( Vector selectdObjects ) 
        {
            // Maps a key to the option proxy whose list an earlier node in this call has already
            // set, so a later node combines its values with that list instead of replacing it.
            HashMap tempMap  = new HashMap();
            selComponentsList.removeAllItems();
            commonAttributesList.clear();
            for( int i = 0; i < selectdObjects.size(); i++ )
            {
                EntityObject rightObject = ( EntityObject )selectdObjects.elementAt(i);
                if(rightObject instanceof TypeableEntity) {
                    // Entries read "id (description) : optionId" for typeable entities and "id
                    // (description) " for the rest.
                    selComponentsList.addItem( ""+rightObject.getId()+" (" + rightObject.getDescription() + ") : " + ((TypeableEntity)rightObject).getCurrentOption().getId() );
                } else {
                    selComponentsList.addItem( ""+rightObject.getId()+" (" + rightObject.getDescription() + ") ");
                }
                // On-the-fly attributes are added before the attribute map is read, so they take
                // part in the merge; removeDynamicAttributesForOnTheFlyAttributeInterface is the
                // clean-up on close or apply.
                if (rightObject instanceof AllEditorOnTheFlyAttributeInterface) {
    				rightObject.addOnTheFlyAttribute();
    			}
                // Runs before the key iterator is taken, so any attribute it puts into the map is
                // visited below.
                rightObject.generateOptionChangerAttribute();
                Iterator it = rightObject.getAttributeHashMap().keySet().iterator();
                // A priorityIndex of -1 with a null attributeKey means no priority filtering for
                // this node.
                int priorityIndex = -1;
                String attributeKey = null;
                
                Priority priorities[] = null;
                if (rightObject instanceof TypeableEntity) {
                	priorities = ((TypeableEntity)rightObject).getCurrentType().getPriorityList();
                	if (IceApp.ATTRIBUTE_EXPLORER_DEBUG) {
                		logger.debug("Priorities for " +rightObject.getOptionId() );
                		if(priorities != null)
                			for (int p1 = 0; p1 < priorities.length; p1++)
                				logger.debug(priorities[p1] + "");
                	}
                	// The chosen priority's attribute id becomes the filter key for attributes
                	// that appear after it in the priority list.
                	priorityIndex = ((TypeableEntity)rightObject).getFilteringPriorityIndex(priorities);
                	if(priorityIndex > -1)
                		attributeKey = priorities[priorityIndex].getAttributeID();
                	if (IceApp.ATTRIBUTE_EXPLORER_DEBUG) logger.debug("PriorityIndex: "+priorityIndex);
                	if (IceApp.ATTRIBUTE_EXPLORER_DEBUG) logger.debug("attributeKey: "+attributeKey);
                }

                // while has more keys
                while(it.hasNext())
                {                    
                    String key = (String)it.next();
                    Attribute currentAttribute = rightObject.getAttributeHashMap().get(key);
                    // The attribute is processed when its proxy has the is_hybrid_inheritance
                    // flag, or IceBoxApp.is3FormVisible() is true, or IceApp.TURN_ON_ONE_ICE is
                    // set; with all three false it is skipped.
                    if (!currentAttribute.getAttributeProxy().isFlagSet("is_hybrid_inheritance") && !IceBoxApp.is3FormVisible() && !IceApp.TURN_ON_ONE_ICE )
                        continue;

                    // An attribute holding NULL first takes the string value that
                    // getAttributeObject returns for the same key, so the comparisons below see a
                    // value.
                    if (currentAttribute.isNULL() ) {
                        currentAttribute.setCurrentValueAsString(rightObject.getAttributeObject(key).getValueAsString());
                    }
    
                    // if the attribute's list is populated from the possible options
                    if (currentAttribute.getAttributeProxy().isPopulateListFromPossibleOptions())
                    {
                        // get the (possible) attribute values
                        possAttValues.clear();
                        // The scratch lists are cleared for each attribute, since every attribute
                        // is collected into the same two fields.
                        possAttImages.clear();
                        // Entities that implement IndicatorAttributeValidator supply their own
                        // values and images, bypassing the option walk.
                        if ( rightObject instanceof IndicatorAttributeValidator )
                        {
                            ((IndicatorAttributeValidator)rightObject).getIndicatorAttributeValues(currentAttribute, possAttValues, possAttImages);
                        }
                        else
                        {
                    		if (IceApp.ATTRIBUTE_EXPLORER_DEBUG)
                    		{
	                    		logger.debug("AttributeExplorer.composePanel  ");
	                    		logger.debug("        Attr: "+currentAttribute.getKey());
	                    		logger.debug("        Entity: "+rightObject.getClass() + " : " + rightObject);
                    		}

                    		// Example: priorities [A, B, C] with priorityIndex 0. For key C, which
                    		// sits at index 2, the search returns 2, which is greater than 0, so
                    		// values are filtered by A's attribute id. For key A, which sits at
                    		// index 0, nothing is filtered.
                    		if (priorities != null) { 
	                    		int prioMatchIndex = ArrayUtilities.locationOfElementWithinArray(priorities, key);
		                    	if( prioMatchIndex != -1 && priorityIndex != -1 && prioMatchIndex > priorityIndex ) {
		                    		getIndicatorAttributeValues( rightObject, currentAttribute.getKey(), attributeKey );
		                    	} else {
		                    		getIndicatorAttributeValues( rightObject, currentAttribute.getKey(), null );
		                    	}
                    		} else {
                    			getIndicatorAttributeValues( rightObject, currentAttribute.getKey(), null );
                    		}
                        }
                        // An inherited indicator that yields no values on the node itself is
                        // looked up on its descendants; if they yield nothing too, the attribute
                        // is skipped entirely for this node, including the common-list merge.
                        if( currentAttribute.isInheritedIndicator() )
                        {
                            if( possAttValues.size() == 0 )
                            {
                                if (IceApp.ATTRIBUTE_EXPLORER_DEBUG) logger.debug("  Looking at Children");
                                getPossAttributesFromChildren( rightObject, currentAttribute.getKey() );
                                if( possAttValues.size() == 0 )
                                {
                                    continue;
                                }
                                // Recorded so Apply knows the values of this key came from
                                // children.
                                attValuesFromChildren.add( currentAttribute.getKey() );
                            }
                        }
                        
                        // found is true when an earlier node in this call already registered a
                        // proxy under the same key.
                        boolean found = false;
                        Object secondObject = tempMap.get(currentAttribute.getKey());
                        
                        // If the attribute is already in the temp map
                        AttributeProxy uKAttributeProxy;
                        if (secondObject != null)  {
                            // put the attribute proxy from the temp map into the unique key attribute proxy
                            uKAttributeProxy = (AttributeProxy)secondObject;
                            found = true;
                        }
                        // Else if not found it, put the one found from solution's main attribute proxy list
                        else {
                        	// The first node to reach a key uses the solution-wide proxy looked up
                        	// by name.
                        	uKAttributeProxy = Solution.attributeProxyByName(currentAttribute.getKey());
                        }
                        
                        if( uKAttributeProxy != null )
                        {
                            // Only option proxies get their possible values rewritten; other proxy
                            // types go on to the merge unchanged.
                            if(uKAttributeProxy instanceof OptionAttributeProxy)
                            {                                
                                OptionAttributeProxy myOptionAttributeProxy = (OptionAttributeProxy)uKAttributeProxy;
                                // For a later node, the proxy's existing list is combined with
                                // this node's values (see getNewStaticIndicatorAttValues); for the
                                // first node, copies are stored, so clearing the scratch lists
                                // later leaves the proxy's list intact.
                                if( found  )
                                {
                                    getNewStaticIndicatorAttValues(currentAttribute, myOptionAttributeProxy.getPossibleValues(), myOptionAttributeProxy.getPossibleImages() );
                                    myOptionAttributeProxy.setPossibleValues(newPossibleValues);
                                    myOptionAttributeProxy.setPossibleImages(newPossibleImages);
                                } 
                                else 
                                { 
                                    // Set the new current values and images
                                    myOptionAttributeProxy.setPossibleValues( new Vector<OptionProxyValue> (possAttValues) );
                                    myOptionAttributeProxy.setPossibleImages( new Vector (possAttImages) );
                                }
                                
                                // With no possible values left, the attribute is not merged for
                                // this node, and the proxy is not stored in tempMap.
                                if (myOptionAttributeProxy.getPossibleValues().size() == 0)
                                {
                                    continue;
                                }
                                else
                                {
                                    // Stored under the proxy's own key, so later nodes combine
                                    // with it and modifySolutionProxies publishes it at the end.
                                    tempMap.put(myOptionAttributeProxy.getKey(), myOptionAttributeProxy);
                                }
                            }
                        } 
                        else 
                        {
                        	logger.error("[ERROR : AttributeExplorer.composePanel ()]   Attribute Proxy is null");
                        }
                    }

                    AttributeProxy proxy;
                    // Get the attribute we are looking at:
                    Attribute inheritedFrom = rightObject.getParentAttributeObjectForEditor(currentAttribute.getKey());
                    // Find if the attribute already exists in the attributes to show list:
                    int attNumber = 0;
                    boolean found = false;
                    
                    // Linear search, ignoring case, for an existing entry with this key; attNumber
                    // ends at that entry's index when found is true.
                    while(found != true && attNumber < commonAttributesList.size())
                    {
                        if (commonAttributesList.elementAt(attNumber).getKey().equalsIgnoreCase(currentAttribute.getKey()) == true)
                        {
                            found = true;
                        }
                        else
                        {
                            attNumber++;
                        }
                    }
    
                    // A key seen for the first time is added only if the node wants it shown;
                    // addAttributeToList also drops attributes that are not editable or that have
                    // no owner.
                    if(!found) 
                    {
                        // This attribute or inheritedFrom attribute should be viewable to this object
                        if( rightObject.needShowAttribute(currentAttribute.getKey()) )
                            addAttributeToList(currentAttribute, inheritedFrom, rightObject);
                    }
                    else
                    {
                        CommonListItem item = commonAttributesList.elementAt(attNumber);
                        proxy = item.getProxy();
                        // Are the values we are looking at different from the ones that are already in there?
                        if (item.getValue().equalsIgnoreCase( currentAttribute.getUserValueAsString())== false)
                        {
                            item.setValue("n/a");
                            proxy.setValueBefore("");
                        }
    
                        // Check if the inherited ancestor values are different from the previously looked at items.
                        if (inheritedFrom != null && proxy != null && proxy.getValueParent() != null)
                        {
                            if (proxy.getValueParent().equalsIgnoreCase( inheritedFrom.getUserValueAsString()) == false )
                            {
                                commonAttributesList.elementAt(attNumber).getProxy().setValueParent("n/a");
                            }
                        }
                        else if (inheritedFrom != null || proxy == null || proxy.getValueParent() == null || proxy.getValueParent().equals("") == false)
                        {
                            commonAttributesList.elementAt(attNumber).getProxy().setValueParent("n/a");
                        }
    
                        // Once VARIES, the inheritance state stays VARIES; otherwise any node
                        // whose checkbox status differs from the stored state switches it to
                        // VARIES.
                        CommonListItem.Inheritance inheritState = item.isInherited();
                        if (inheritState!= CommonListItem.Inheritance.VARIES )
                        {
                            if (inheritState!= currentAttribute.getCheckBoxStatus(rightObject))
                                    item.setInherited(CommonListItem.Inheritance.VARIES);
                        }
                        
                    }
                }
            }

            // Debug dump of the merged list, each option proxy's possible values, and tempMap.
            if (IceApp.ATTRIBUTE_EXPLORER_DEBUG)
            {
	            logger.debug("All Attributes added... ");
	            logger.debug("    CommonAttributeList:");
	            for (int i = 0; i < commonAttributesList.size(); i++)
	            {
	            	CommonListItem item = commonAttributesList.elementAt(i);
	            	AttributeProxy proxy = item.getProxy();
	            	logger.debug("         "+proxy.getKey()+" : "+proxy.getPrompt()+" : "+item.getValue());
	            	if (proxy instanceof OptionAttributeProxy)
	            	{
	            		OptionAttributeProxy opAttrProxy = (OptionAttributeProxy)proxy;
                        for(Object o1: opAttrProxy.getPossibleValues())
                        {
		    	            logger.debug("             "+o1);
                        }
	            	}
	            }

	            logger.debug("    tempMap:");
	        	for (Object keyObj : tempMap.keySet() )
	        	{
	        		Object temp =  tempMap.get(keyObj);
	        		logger.debug("         "+temp);
	        	}
            }

            
            // Runs once, after all nodes are merged: the frame style filter may remove entries
            // from commonAttributesList, and each tempMap proxy then replaces the world proxy
            // under its key.
            String optionDependency = findAttributeFilter();
            modifyAttributeProxy(optionDependency);
            modifySolutionProxies(tempMap, tempMap.keySet().toArray());

	}
	
	/**
	 * Walks getChildren depth first, appending each descendant's values for attKey to the shared
	 * scratch lists without a priority filter.
	 */
	private void getPossAttributesFromChildren(EntityObject entityObject, String attKey)
	{
	    EntityObject childObject = null;
	    Iterator it = entityObject.getChildren();
	    while( it.hasNext() )
	    {
		childObject = ( EntityObject )it.next();
		getIndicatorAttributeValues( childObject, attKey, null);
		getPossAttributesFromChildren(childObject, attKey);
	    }
	}
		
	/**
	 * Returns "NONE" when no wall segment, sub-wall or wall set is selected, "TAOS" when every
	 * such item has DWL_Taos_Style, "NON-TAOS" when none has it, and "MIXED" otherwise; other
	 * entity types are ignored.
	 */
	private String findAttributeFilter ()
	{
	    String result = "NONE";
	    for (int i = 0; i < selectedNodes.size(); i++)
	    {
                // if the entity is an abstract wall item
                EntityObject rightObject = ((EntityObject)(selectedNodes.get(i)));
                if ((rightObject instanceof AbstractWallSegment) || (rightObject instanceof AbstractSubWall) || (rightObject instanceof AbstractWallSet))
                {
                    // if the entity has a Taos style
                    if ( rightObject.containsAttributeKey("DWL_Taos_Style") )
                    {
                        // Example: a segment with the key gives "TAOS", and then a sub-wall
                        // without it gives "MIXED"; from "MIXED" both branches stay "MIXED".
                        if ((result.equalsIgnoreCase("NONE")) || (result.equalsIgnoreCase("TAOS")))
                            result = "TAOS";
                        else
                            result = "MIXED";
                    }
                    else // no Taos style
                    {
                        if ((result.equalsIgnoreCase("NONE")) || (result.equalsIgnoreCase("NON-TAOS")))
                            result = "NON-TAOS";
                        else
                            result = "MIXED";
                    }
                }
	    }
	    
	    return (result);
	}
	
	private void modifyAttributeProxy (String filter)
	{
	    // "NONE" leaves the frame style proxy untouched.
	    if ( filter.equalsIgnoreCase("NONE") == false )
	    {
					// find the attribute proxy for frame style
                    OptionAttributeProxy proxy = (OptionAttributeProxy) AttributeProxy.getAttributeProxyByKey("DWL_Frame_Style_Name");
                    
                    if ( proxy != null )
                    {
                        // get the list of possible values and images
                        Vector allFrameValues = CoreFrameFactory.getFrameStyleNames();
                        Vector allFrameImages = proxy.getPossibleImages();
                        
                        // if there are mixed values
                        if ( filter.equalsIgnoreCase("MIXED") )
                        {
                            // remove all possible values from the attribute proxy
                            proxy.getPossibleValues().clear();
                            allFrameImages.clear();
									// remove the entry from the list
                    		removeAttributeFromList(proxy);
                        }
                        else // there are no mixed values
                        {
                            // for all possible Frame Style Names
                            for (int i = 0; i < allFrameValues.size(); i++)
                            {
                                String name = (String) allFrameValues.get(i);
                                boolean hasTaos = StyleUtilities.getFrameStyleByName(name).containsAttributeKey("DWL_Taos_Style");
                                if ( ( filter.equalsIgnoreCase("TAOS") && !hasTaos ) || ( filter.equalsIgnoreCase("NON-TAOS") && hasTaos ) )
									allFrameImages.remove( proxy.removePossibleValue( name ) );
                            }
                            proxy.setPossibleImages( allFrameImages );
                        }
                    }
	    }
	}
	
	/**
	 * Each proxy is stored in the world proxy map under its own key; each key must be present in
	 * tempMap, which holds when keys come from tempMap.keySet() as in populateCommonListItems.
	 */
	public void modifySolutionProxies (HashMap tempMap, Object [] keys)
	{
		Object temp = null;
		for (int i = 0; i < keys.length; i++)
		{
			temp = tempMap.get(keys[i]);
			AttributeProxy proxy = (AttributeProxy) temp;
			
			Solution.getWorldAttributeProxy().put(proxy.getKey(), proxy);
		}
	}

	/**
	 * Starts from copies of the proxy's current values and images; when the attribute is an
	 * indicator without force-all-combinations, the result is the intersection, otherwise it is
	 * the union whenever the named proxy is an indicator.
	 */
	private void getNewStaticIndicatorAttValues(Attribute attribute, Vector values, Vector images) {
		newPossibleValues = new Vector<OptionProxyValue> (values);
		newPossibleImages = new Vector (images);
		AttributeProxy attrProxy = Solution.attributeProxyByName(attribute.getKey());
		if (attrProxy.isIndicator()) {
			// Example for the union: existing [Red, Blue] and this node's [Blue, Green] give [Red,
			// Blue, Green], with Green's image appended at the same position.
			for( int k = 0; k < possAttValues.size(); k++ ) {
				OptionProxyValue tempValue = possAttValues.get( k );
				Object tempImage = possAttImages.get( k );
				if (!values.contains(tempValue)) {
					if (attribute.isIndicator() && !attribute.isForceAllCombinations())  {
						if(newPossibleValues.contains(tempValue)) {
							newPossibleImages.remove( tempImage );
							newPossibleValues.remove( tempValue );					
						}
					} else {
						newPossibleImages.add( tempImage );
						newPossibleValues.add( tempValue );
					}
				}
			}
		}
		// Example for the intersection: existing [Red, Blue] and this node's [Blue, Green] give
		// [Blue].
		if( attribute.isIndicator() && !attribute.isForceAllCombinations() ) {
			removeInvalidProxyValues(values);
		}
	}
	
	/**
	 * Removes from newPossibleValues every index whose value in values is missing from
	 * possAttValues; this relies on newPossibleValues having the same order as values, which holds
	 * because it starts as a copy of values.
	 */
	public void removeInvalidProxyValues( Vector values )
	{
		Vector removeAttributes = new Vector();
		for(int i = 0; i < values.size(); i ++) {
			if(!possAttValues.contains(values.get(i))) {
				removeAttributes.add(new Integer(i));
			}
		}
		// Indexes are removed from the highest down so earlier indexes do not shift. Example:
		// values [Red, Blue, Green] with possAttValues [Blue] removes index 2 and then index 0,
		// leaving [Blue].
		for(int i = removeAttributes.size() - 1; i > -1; i--) {
			int x = ((Integer)removeAttributes.get(i)).intValue();
			newPossibleValues.remove(x);
			// Images are removed at the same index only when an image list exists; an empty image
			// list is left as it is.
			if(newPossibleImages.size() > 0) {
				newPossibleImages.remove(x);
			}
		}
	}

	/**
	 * Walks the possible options of a typeable entity and appends each value it finds for keyName
	 * to possAttValues, with a matching image in possAttImages; entities that are not typeable add
	 * nothing.
	 */
	public void getIndicatorAttributeValues (EntityObject entityObject, String keyName, String filterKey) 
	{
		if ( entityObject instanceof TypeableEntity ) 
		{
			TypeableEntity entity = ( TypeableEntity ) entityObject;
                    
			if (IceApp.ATTRIBUTE_EXPLORER_DEBUG)
			{
				logger.debug("[AttributeExplorer:getStaticIndicatorAttributeValues] ---> Typeable: " + entity.getSKU() );
				logger.debug("[AttributeExplorer:getStaticIndicatorAttributeValues] \tCurrent type: " + entity.getCurrentType() + "; Possible Options: " + entity.getPossibleOptions().size() );
				logger.debug("[AttributeExplorer:getStaticIndicatorAttributeValues] \tCurrent option: " + entity.getCurrentOption() );
			}
                    
			// the currently selected option
			OptionObject option = entity.getCurrentOption();
                    
			Vector options = entity.getPossibleOptions();
                    
			String optionID = new String();
			net.lanmerex.icelib.main.OptionObject thisOption = null;
			// for all the options associated with the item
			for( int  i = 0; i < options.size(); i++ ) 
			{
				// grab the next possible option
				thisOption = (OptionObject) options.get(i);
                            
				// if the option is available OR we are showing expired items
				if ( ( IceApp.SHOW_EXPIRED_ATTRIBUTES ) || ( thisOption.isAvailable( ) ) || ( thisOption == option ) )
				{
					// check to see if this option contains the key
					Attribute optionAtt = thisOption.getAttributeObject(keyName);
					if (optionAtt != null) {
						String attValue = optionAtt.getValueAsString();
						// Each value of a multi-value attribute is added on its own.
						if (attValue != null && net.lanmerex.icelib.main.attributes.proxy.OptionAttributeProxy.isMultiValueAttribute(attValue)) {
							Vector<String> vals = OptionAttributeProxy.getIndicatorValuesForMultiValueAttribute(attValue);
							for (String val : vals) {
								OptionProxyValue indic = new OptionProxyValue(val, optionAtt.getAttributeProxy());
								possAttValues.add(indic);
                                String path = thisOption.getAttributeValueAsString("Option_Icon_Path");
                                String file = thisOption.getAttributeValueAsString("Option_Large_Icon_File");
                                File iconFile = new File(path+file);
                                if (iconFile != null && iconFile.exists()) {
                                    possAttImages.add(path+file);
                                } else {
                                    possAttImages.add(Path.PRODUCT_PARTS + "smallNoImage.jpg");
                                }
							}
						} else {

							//filter items using the parent's currently selected option's PriorityList
							OptionProxyValue attributeValueProxy = new OptionProxyValue(optionAtt.getValueAsString(), optionAtt.getAttributeProxy());
							
							// Duplicates are judged by OptionProxyValue.equals; the current option
							// decides filtering, and a null filterKey is passed when no priority
							// applies.
							boolean notAlreadyPresent = !possAttValues.contains(attributeValueProxy);
							boolean notFiltered = !option.isFiltered(thisOption, filterKey);
		                    
							if ( notAlreadyPresent && notFiltered )
							{
								if (IceApp.ATTRIBUTE_EXPLORER_DEBUG) logger.debug("    Checking Key: "+keyName+ "; notAddedYet:" + notAlreadyPresent + " notFiltered:"+notFiltered);
	
	                            // Marks values that come from unavailable options, which can only
	                            // get here through the expired setting or the current-option rule.
	                            attributeValueProxy.setExpired( !thisOption.isAvailable() );
								// Add the values to the list
								if (IceApp.ATTRIBUTE_EXPLORER_DEBUG) logger.debug( "       Added " + attributeValueProxy + " to proxy values" );
								possAttValues.add( attributeValueProxy );
								// Use the option's icon if it exists, otherwise a placeholder image
								String optionPath = thisOption.getAttributeValueAsString("Option_Icon_Path");
								String filename = thisOption.getAttributeValueAsString("Option_Large_Icon_File");
								String logoPath = optionPath + filename;
								// The option's icon is used if the file exists, otherwise the
								// no-material placeholder; either way one image is added per
								// value, which keeps both lists the same length.
								File iconFile = new File(logoPath);
								if ( iconFile != null && iconFile.exists() ) 
								{
									possAttImages.add(logoPath);
								} 
								else if (!(new File(logoPath).exists())) 
								{
									if (IceApp.ATTRIBUTE_EXPLORER_DEBUG) logger.debug("    Icon image not found for "+thisOption.getId()+": "+logoPath);
										possAttImages.add(Path.PATH_THREE_D_NO_MATERIAL_JPG);
								} 
								else 
								{
									possAttImages.add(logoPath);
								}
							}
	                                                                           
						}
					}
						
				}
			}
		}
                if (IceApp.ATTRIBUTE_EXPLORER_DEBUG) logger.debug("After getStaticIndicatorValues(), Size of values:"+possAttValues.size());
	}
	
    /**
     * Same walk as the instance method, but it fills the caller's Vectors and needs no explorer
     * instance; it logs nothing, and a missing icon for a single value falls back to PRODUCT_PARTS
     * smallNoImage.jpg.
     */
    public static void getIndicatorAttributeValues (EntityObject entityObject, String keyName, String filterKey, Vector<OptionProxyValue> optionAttValues, Vector optionAttImages)
    {
        if ( entityObject instanceof TypeableEntity ) 
        {
            TypeableEntity entity = ( TypeableEntity ) entityObject;

            // the currently selected option
            OptionObject option = entity.getCurrentOption();
                    
            Vector options = entity.getPossibleOptions();
                    
            String optionID = new String();
            net.lanmerex.icelib.main.OptionObject thisOption = null;
            // for all the options associated with the item
            for( int  i = 0; i < options.size(); i++ ) 
            {
                // grab the next possible option
                thisOption = (OptionObject) options.get(i);
                            
                // if the option is available OR we are showing expired items
                if ( ( IceApp.SHOW_EXPIRED_ATTRIBUTES ) || ( thisOption.isAvailable( ) ) || ( thisOption == option ) )
                {
                    // check to see if this option contains the key
                    Attribute optionAtt = thisOption.getAttributeObject(keyName);
                    if (optionAtt != null) {
                        String attValue = optionAtt.getValueAsString();
                        // Each value of a multi-value attribute is added on its own.
                        if (attValue != null && net.lanmerex.icelib.main.attributes.proxy.OptionAttributeProxy.isMultiValueAttribute(attValue)) {
                            Vector<String> vals = OptionAttributeProxy.getIndicatorValuesForMultiValueAttribute(attValue);
                            for (String val : vals) {
                                OptionProxyValue indic = new OptionProxyValue(val,optionAtt.getAttributeProxy());
                                optionAttValues.add(indic);
                                String path = thisOption.getAttributeValueAsString("Option_Icon_Path");
                                String file = thisOption.getAttributeValueAsString("Option_Large_Icon_File");
                                File iconFile = new File(path+file);
                                if (iconFile != null && iconFile.exists()) {
                                    optionAttImages.add(path+file);
                                } else {
                                    optionAttImages.add(Path.PRODUCT_PARTS + "smallNoImage.jpg");
                                }
                            }
                        } else {

                            //filter items using the parent's currently selected option's PriorityList
                            OptionProxyValue attributeValueProxy = new OptionProxyValue(optionAtt.getValueAsString(), optionAtt.getAttributeProxy());

                            boolean notAlreadyPresent = !optionAttValues.contains(attributeValueProxy);
                            boolean notFiltered = !option.isFiltered(thisOption, filterKey);

                            if ( notAlreadyPresent && notFiltered )
                            {
                                attributeValueProxy.setExpired( !thisOption.isAvailable() );
                                // Add the values to the list
                                optionAttValues.add( attributeValueProxy );
                                // Use the option's icon if it exists, otherwise a placeholder image
                                String optionPath = thisOption.getAttributeValueAsString("Option_Icon_Path");
                                String filename = thisOption.getAttributeValueAsString("Option_Large_Icon_File");
                                String logoPath = optionPath + filename;
                                File iconFile = new File(logoPath);
                                if ( iconFile != null && iconFile.exists() ) 
                                {
                                    optionAttImages.add(logoPath);
                                } 
                                else if (!(new File(logoPath).exists())) 
                                {
                                    optionAttImages.add(Path.PRODUCT_PARTS + "smallNoImage.jpg");
                                } 
                                else 
                                {
                                    optionAttImages.add(logoPath);
                                }
                            }
	                                                                           
                        }
                    }
						
                }
            }
        }
    }


	/**
	 * Orders entries by prompt in natural String order through a TreeMap; entries that share a
	 * prompt collapse to the last one, so two items both prompted "Width" leave only the second.
	 */
	public void sortAttributes()
	{
		TreeMap treeMap = new TreeMap();
		for (int i = 0; i < commonAttributesList.size(); i++) {
			CommonListItem li = commonAttributesList.elementAt(i);
			AttributeProxy proxy = li.getProxy();
			treeMap.put(proxy.getPrompt(), li);
		}
		commonAttributesList.clear();
		Iterator it = treeMap.values().iterator();
		while (it.hasNext()) {
			commonAttributesList.addElement((CommonListItem) it.next());
		}
	}
	
	/**
	 * Two stable bubble-sort passes, first by subheading and then by heading, leave entries
	 * ordered by heading, ties broken by subheading, and any remaining ties in their original
	 * order.
	 */
	public void sortAttributesOnHeadings() {
		Object sortedAttributes [] = commonAttributesList.toArray();
		int n = sortedAttributes.length-1;
		Object temp = null;
		// Swaps only when strictly smaller, which keeps each pass stable. Example:
		// (h2,s1),(h1,s3),(h1,s2) become (h1,s2),(h1,s3),(h2,s1); with zero or one entry, n is -1
		// or 0 and the loops do not run.
		for (int i = n-1; i>=0; i--) {
		for (int j=0; j<=i; j++) {
			if (( (CommonListItem)sortedAttributes[j+1]).getSubHeading() < ( (CommonListItem)sortedAttributes[j]).getSubHeading()  ) {
				temp = sortedAttributes[j];
				sortedAttributes[j] = sortedAttributes[j+1];
				sortedAttributes[j+1] = temp;
			}
		}
		}
		
		for (int i = n-1; i>=0; i--) {
		for (int j=0; j<=i; j++) {
			if (( (CommonListItem)sortedAttributes[j+1]).getHeading() < ( (CommonListItem)sortedAttributes[j]).getHeading()  ) {
				temp = sortedAttributes[j];
				sortedAttributes[j] = sortedAttributes[j+1];
				sortedAttributes[j+1] = temp;
			}
		}
		}
		commonAttributesList.clear();
		for (int i = 0; i < sortedAttributes.length; i++) {
			commonAttributesList.addElement((CommonListItem) sortedAttributes [i]);
		}
	}
	
	/**
	 * Builds one GUI row per merged attribute, in heading order, and places it in the tab named by
	 * the proxy's heading caption, creating that tab on first use; it then adds the user
	 * attributes tab, reselects the saved tab and reattaches the change listener.
	 */
	public void displayCommonAtt() 
	{	
		sortAttributesOnHeadings();
            newContentPanelLayout = new GridBagLayout();
		    contentPanel.setLayout ( newContentPanelLayout);
            int attNumber = 0;
		        // Fixed row height in pixels for every attribute row, equal to the scroll unit
		        // increment.
		        int growthRate = 24;
 		    while (attNumber < commonAttributesList.size()) {
		        CommonListItem listItem = commonAttributesList.elementAt(attNumber);
		        AttributeProxy proxy = listItem.getProxy();
                        JPanel rowContainer;
                        // The check ignores case, so the "n/a" marker from populateCommonListItems
                        // matches; such rows get an empty value, while others first store the
                        // merged value as the proxy's original value.
                        if (listItem.getValue().equalsIgnoreCase("N/A"))
			{
                            rowContainer = proxy.getGUI("", listItem.isInherited());
                        }
		        else
			{
			    proxy.setOriginalValueAsString(listItem.getValue());
                            rowContainer = proxy.getGUI(null, listItem.isInherited());
			}
                        rowContainer.setToolTipText( listItem.getText() );
                        String tabAttValue = proxy.getHeadingCaption();
                        // indexOfTab matches titles exactly and returns -1 when the heading has no
                        // tab yet.
                        int tabIndex = tabPane.indexOfTab( tabAttValue );
                        if(  tabIndex > -1 ) {
                            JScrollPane sp = ( JScrollPane )tabPane.getComponentAt( tabIndex );
                            sp.getVerticalScrollBar().setBlockIncrement(48); 
							sp.getVerticalScrollBar().setUnitIncrement(24);
                            // This local variable is the tab's view panel, not the field of the
                            // same name.
                            JPanel scrollPanel = (JPanel)sp.getViewport().getView();
                            GridBagLayout gbLayout = (GridBagLayout)scrollPanel.getLayout();                            
                            GridBagConstraints constraints2 = new GridBagConstraints();
                            constraints2.fill = GridBagConstraints.BOTH;
                            scrollPanel.setLayout( gbLayout );
                            int [] columnWidths = gbLayout.columnWidths;
                            double [] columnWeights = gbLayout.columnWeights;
                            double [] rowWeights = gbLayout.rowWeights;
                            // The layout grows by one row: every earlier row becomes a fixed
                            // 24-pixel row and the new last row is a zero-height filler with
                            // weight 1 that pushes rows to the top. Example: {24, 0} becomes {24,
                            // 24, 0}, and the new row goes at index 1.
                            int [] newRowHeights = new int[ rowWeights.length + 1 ];
                            double [] newRowWeights = new double[ rowWeights.length + 1 ];
                            for( int i = 0; i < newRowHeights.length - 1; i++ ){
                                newRowHeights[ i ] = growthRate;
                                newRowWeights[ i ] = 0.0;
                            }
                            newRowHeights[ newRowHeights.length - 1 ] = 0;
                            newRowWeights[ newRowWeights.length - 1 ] = 1.0;
                            gbLayout.columnWeights = columnWeights;
                            gbLayout.rowWeights = newRowWeights;
                            gbLayout.columnWidths = columnWidths;
                            gbLayout.rowHeights = newRowHeights;
                            constraints2.gridx = 0;
                            constraints2.gridy = newRowHeights.length - 2;
                            scrollPanel.add(rowContainer, constraints2);
                        } else {
                            JPanel panel2 = new JPanel();
                            GridBagLayout gblayout2 = new GridBagLayout();
                            panel2.setLayout( gblayout2 );
                            GridBagConstraints constraints2 = new GridBagConstraints();
                            constraints2.fill = GridBagConstraints.BOTH;
                            // A new tab starts with one 100-pixel column of weight 1, one 24-pixel
                            // row for this attribute and a filler row below it.
                            int [] columnWidths = new int [] {100};
                            int [] rowHeights = new int [] {growthRate, 0 };
                            double[] columnWeights = new double [] {1.0};
                            double[] rowWeights = new double [] {0.0, 1};
                            gblayout2.columnWeights = columnWeights;
                            gblayout2.rowWeights = rowWeights;
                            gblayout2.columnWidths = columnWidths;
                            gblayout2.rowHeights = rowHeights;
                            constraints2.gridx = 0;
                            constraints2.gridy = 0;
                            panel2.add(rowContainer, constraints2);
                            JScrollPane s = new JScrollPane( panel2 );
                            s.setAutoscrolls(true);
			    s.setLayout(new ScrollPaneLayout());
                            s.setWheelScrollingEnabled(true);
                            s.getVerticalScrollBar().setBlockIncrement(48); 
							s.getVerticalScrollBar().setUnitIncrement(24);
							tabPane.addTab( tabAttValue, s );
                        }
                        // Registers this explorer for value changes, so edits in the row call
                        // attributeValueChanged.
                        proxy.addAttributeProxyListener(this);
                        attNumber++;
                    }
                // The user attributes tab is added after all heading tabs.
                createUserAttributesTab(growthRate);
                // Selects the tab whose title matches openTab ignoring case; with no match, the
                // tab pane's default selection stays.
                for( int k = 0 ; k < tabPane.getTabCount(); k++ ) {
                    if( tabPane.getTitleAt(k).equalsIgnoreCase( openTab ) )
                        tabPane.setSelectedIndex(k);
                }
				// Attached only after all tabs exist, so the additions above do not trigger
				// repaints.
				tabPane.addChangeListener(getListenerInstance());
	}	
	
    /**
     * Adds every searchable attribute of the selection to a "User Attributes" tab, growing its
     * grid one 24-pixel row at a time as displayCommonAtt does; no tab is created when no
     * attribute is searchable.
     */
    private void createUserAttributesTab(int growthRate) {
    	String title = "User Attributes";
		Vector attributes = this.getUserAttributes();
        Attribute attribute = null;
		for(int i = 0; i < attributes.size(); i++) {
            attribute = (Attribute) attributes.get(i);
            int tabIndex = tabPane.indexOfTab( title );
            if(  tabIndex > -1 ) {
                JScrollPane sp = ( JScrollPane )tabPane.getComponentAt( tabIndex );
                sp.getVerticalScrollBar().setBlockIncrement(48); 
				sp.getVerticalScrollBar().setUnitIncrement(24);
                JPanel scrollPanel = (JPanel)sp.getViewport().getView();
                GridBagLayout gbLayout = (GridBagLayout)scrollPanel.getLayout();                            
                GridBagConstraints constraints2 = new GridBagConstraints();
                constraints2.fill = GridBagConstraints.BOTH;
                scrollPanel.setLayout( gbLayout );
                int [] columnWidths = gbLayout.columnWidths;
                double [] columnWeights = gbLayout.columnWeights;
                double [] rowWeights = gbLayout.rowWeights;
                int [] newRowHeights = new int[ rowWeights.length + 1 ];
                double [] newRowWeights = new double[ rowWeights.length + 1 ];
                for( int p = 0; p < newRowHeights.length - 1; p++ ){
                    newRowHeights[ p ] = growthRate;
                    newRowWeights[ p ] = 0.0;
                }
                newRowHeights[ newRowHeights.length - 1 ] = 0;
                newRowWeights[ newRowWeights.length - 1 ] = 1.0;
                gbLayout.columnWeights = columnWeights;
                gbLayout.rowWeights = newRowWeights;
                gbLayout.columnWidths = columnWidths;
                gbLayout.rowHeights = newRowHeights;
                constraints2.gridx = 0;
                constraints2.gridy = newRowHeights.length - 2;
        		// The row shows the merged value from userKeys, which is "N/A" when the nodes
        		// disagree, and always uses NOT_INHERITED.
        		scrollPanel.add(attribute.getAttributeProxy().getGUI((String)userKeys.get(attribute.getKey()), CommonListItem.Inheritance.NOT_INHERITED), constraints2);
            } else {
                JPanel panel2 = new JPanel();
                GridBagLayout gblayout2 = new GridBagLayout();
                panel2.setLayout( gblayout2 );
                GridBagConstraints constraints2 = new GridBagConstraints();
                constraints2.fill = GridBagConstraints.BOTH;
                int [] columnWidths = new int [] {100};
                int [] rowHeights = new int [] {growthRate, 0 };
                double[] columnWeights = new double [] {1.0};
                double[] rowWeights = new double [] {0.0, 1};
                gblayout2.columnWeights = columnWeights;
                gblayout2.rowWeights = rowWeights;
                gblayout2.columnWidths = columnWidths;
                gblayout2.rowHeights = rowHeights;
                constraints2.gridx = 0;
                constraints2.gridy = 0;
                panel2.add(attribute.getAttributeProxy().getGUI((String)userKeys.get(attribute.getKey()), CommonListItem.Inheritance.NOT_INHERITED), constraints2);
                JScrollPane s = new JScrollPane( panel2 );
                s.setAutoscrolls(true);
                s.setLayout(new ScrollPaneLayout());
                s.setWheelScrollingEnabled(true);
                s.getVerticalScrollBar().setBlockIncrement(48); 
				s.getVerticalScrollBar().setUnitIncrement(24);
                tabPane.addTab( title, s );
	        }
        }
    }
	
	/**
	 * Both collections are replaced on every call and refilled from every selected node in order.
	 */
	private Vector getUserAttributes() {
		userAttributes = new Vector();
		userKeys = new HashMap();
		for (int i = 0; i < selectedNodes.size(); i++) {
			EntityObject node = (EntityObject)selectedNodes.get(i);
			this.getSearchableAttributesFromEntity(node);
		}
		return userAttributes;
	}
	
	/**
	 * Collects searchable attributes, one per exact key across all selected nodes. When a later
	 * node's value differs, the value shown for that key becomes "N/A".
	 */
	private Vector getSearchableAttributesFromEntity(EntityObject node) {
		String [] att = node.getAttributeKeys();
		for (int j = 0; j < att.length; j++) {
			Attribute a = node.getAttributeObject(att[j]+"");
			if(a.isSearchable()) {
				// userKeys is matched exactly, while the lookup in userAttributes ignores case and
				// keeps the last match; a key present in userKeys always has a matching entry, so
				// index is never -1 here.
				if( !userKeys.containsKey(a.getKey()) ) {
					userKeys.put(a.getKey(), a.getValueAsString());
					userAttributes.add(a);
				} else {
					int index = -1;
					for( int k = 0; k < userAttributes.size(); k++ ) {
						if( ((Attribute)userAttributes.get( k ) ).getKey().equalsIgnoreCase(a.getKey()) ) {
							index = k;
						}
					}
					Attribute existing = ( Attribute )userAttributes.get(index);
					// Each node is compared with the first node's attribute, and a later put only
					// ever writes "N/A". Example: "A", "B", "A" gives "N/A" at the second node,
					// and it stays "N/A".
					if (existing.getValueAsString().equalsIgnoreCase(a.getValueAsString())==false) {
						userKeys.put(a.getKey(), "N/A");
					}
				}
			}
		}
		return userAttributes;
	}
	
	/**
	 * @return the listenerInstance
	 */
	public static TabChangeListener getListenerInstance() 
	{
		// Returns null while no shared instance exists; once it is created, every caller gets the
		// same listener, bound to that instance.
		if( listenerInstance == null && attribExplorerInstance != null )
            listenerInstance = attribExplorerInstance.new TabChangeListener();
		return listenerInstance;
	}

	/**
	 * Removes the attribute from the list so that it won't be shown in the explorer
	 * @param proxy
	 */
	public void removeAttributeFromList ( AttributeProxy proxy )
	{
		for (int i = 0; i < commonAttributesList.size(); i++)
		{
			// Matches by proxy equality rather than by key, and removes only the first match.
			if (commonAttributesList.get(i).getProxy().equals(proxy))
			{
				commonAttributesList.remove(i);
				return;
			}
		}
	}
	
	/**
	 * Sets the "This Value" to be the "Last Value" on each attribute that does not cause an immediate resolve,
	 * then rebuilds the panel.
	 *
	 */
	public void setBeforeValuesOnAllProxies ()
	{
		CommonListItem temp = null;
		for (int i = 0; i < commonAttributesList.size(); i++)
		{
			temp = commonAttributesList.get(i);
			AttributeProxy proxy = temp.getProxy();
			// Proxies that resolve immediately keep their before-values.
			if(proxy.isCausesImmediatelyResolve() == false)
			{
				// The current state is saved for retrieval before the after-value overwrites the
				// before-value, so the next comparison starts from the applied value.
				proxy.saveForRetrieval();
				proxy.setValueBefore(proxy.getValueAfter());
			}
		}
		// The rebuild re-merges every node and ends with loading cleared.
		composePanel();
	}

	/**
	 * Add this attribute to the list to show to the user.
	 * @param currentAttribute
	 * @param inheritedFrom
	 * @param rightObject
	 */
	public void addAttributeToList (Attribute currentAttribute, Attribute inheritedFrom, EntityObject rightObject)
	{
		String value = null;
		CommonListItem.Inheritance inherit = CommonListItem.Inheritance.NOT_INHERITED;
		// Attributes that are not editable are not listed at all.
		if(currentAttribute.isEditable() == true)
		{
			if (inheritedFrom != null)
			{
				// value stays null when there is no parent attribute, so the proxy's parent value
				// becomes null.
				value = inheritedFrom.getUserValueAsString();
			}
			AttributeProxy proxy = rightObject.getAttributeProxy(currentAttribute.getKey());
			
			// A user string attribute uses its own proxy instead of the entity's proxy for the
			// key.
			if (currentAttribute instanceof UserStringAttribute)
			{
				proxy = currentAttribute.getAttributeProxy();
			}
			
			// The proxy's parent and before values are set before the owner check, so they change
			// even when no list item is added.
			proxy.setValueParent(value);
			proxy.setValueBefore(currentAttribute.getUserValueAsString());
			
			if (currentAttribute.getOwner() == null)
			{
				logger.error("ERROR [AttributeExplorer:ComposePanel] Attribute owner is null");
			}
			else
			{
				inherit = currentAttribute.getCheckBoxStatus(rightObject);
			  
				// The list item starts with the node's user value, and its tooltip text names the
				// owner's id.
				CommonListItem newListItem = new CommonListItem(currentAttribute.getKey(), currentAttribute.getUserValueAsString(),
						inherit, proxy, "Attribute Owner is " + currentAttribute.getOwner().getId());     
				commonAttributesList.add (newListItem); 
			}
		}
	}
	
	/**
     * This method initializes this
     * 
     */
    private void initComponents()
    {
        // contentPanel sits at the top of this panel and fakePanel fills the remaining space below
        // it.
        contentPanel = new JPanel();
        fakePanel = new JPanel();

        BorderLayout rootPanelLayout = new BorderLayout();
        this.setLayout(rootPanelLayout);
        this.add(contentPanel, BorderLayout.NORTH);
        this.add(fakePanel, BorderLayout.CENTER);

        // Makes this panel the scroll pane's viewport view.
        scrollPanel = new JScrollPane( this );

        btnApply = new JButton();
        btnApply.setPreferredSize( new Dimension( 100, 22 ) );
        btnApplyAndClose = new JButton();
        btnApplyAndClose.setPreferredSize( new Dimension( 100, 22 ) );

        scrollPanel.setAutoscrolls(true);
        // 60 rows by 1 column with 1-pixel gaps; initPanel restores the row count on every
        // rebuild.
        contentPanelLayout = new GridLayout(60,1,1,1);
        contentPanel.setLayout(contentPanelLayout);
		ScrollPaneLayout sL = new ScrollPaneLayout();
		scrollPanel.setLayout(sL);
        scrollPanel.setWheelScrollingEnabled(true);
   		scrollPanel.revalidate();

  		btnApply.setText("Apply");
  		btnApply.addActionListener( new ActionListener() {
                    public void actionPerformed( ActionEvent e )
                    {
                        // Apply passes the shared instance and the current solution to the command
                        // module; the CAD document is then flagged for regen and update, and a new
                        // turn begins so later edits fall into a separate turn.
                        CommandModule.getInstance().executeAttributeExplorerApplyToOldAECommand( IceBoxApp.getCurrentSolution(),  AttributeExplorer.attribExplorerInstance );
                        if (parentFrame instanceof ICadDocumentGUI) {
                            ( ( ICadDocumentGUI )parentFrame ).getDocListener().setRunModalRegen(true);
                            ( ( ICadDocumentGUI )parentFrame ).getDocListener().setRunModalUpdate(true);
                        }
                        TurnManager.getInstance().startNewTurn( "Attribute Explorer - Apply Button" );
                    }
                });

  		btnApplyAndClose.setText("Apply & Close");
  		btnApplyAndClose.addActionListener( new ActionListener() {
                    public void actionPerformed( ActionEvent e )
                    {
                        // Apply & Close, unlike Apply, leaves regen off, asks for an update and
                        // stops the modal loop on a CAD document parent.
                        btnApplyAndCloseActionPerformed( e );
                        if (parentFrame instanceof ICadDocumentGUI) {
                            ( ( ICadDocumentGUI )parentFrame ).getDocListener().setRunModalRegen( false );
                            ( ( ICadDocumentGUI )parentFrame ).getDocListener().setRunModalUpdate( true );
                            ( ( ICadDocumentGUI )parentFrame ).getDocListener().setRunModalLoop( false );
                        }
                        TurnManager.getInstance().startNewTurn( "Attribute Explorer - Apply & Close Button" );
                    }
                });
  	}

    private void saveOpenTab() {
        // With no tabs the selected index is -1, and openTab keeps its previous value.
        if( tabPane.getSelectedIndex() != -1 )
            openTab = tabPane.getTitleAt( tabPane.getSelectedIndex() );
    }

    public boolean isBlank(String item)
    {
        // item must be non-null; only the empty string counts as blank.
        if (item.equalsIgnoreCase("") )
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    public boolean isVaries(String item)
    {
        // Recognizes the "n/a" marker, in any case, that populateCommonListItems writes for
        // differing values.
        if (item.equalsIgnoreCase("n/a") )
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    public boolean isValue(String item)
    {
        // True for any non-empty value other than the "n/a" marker.
        if (isBlank(item) == false && isVaries(item) == false)
            return true;
        else
            return false;
    }

    public boolean areUnique(String item1, String item2, String item3)
    {
        // True only when all three strings differ pairwise ignoring case; for example "a", "B",
        // "A" gives false.
        if (item1.equalsIgnoreCase(item2) == false && item2.equalsIgnoreCase(item3) == false && item1.equalsIgnoreCase(item3) == false)
            return true;
        else
            return false;
    }

	/**
	 * Applies the current edits through the command module and rebuilds the panel, unless a
	 * rebuild or apply is already running.
	 */
	public void attributeValueChanged ()
	{
            if(isLoading() == false)
            {
                saveOpenTab();
            // loading is set while the command runs, so proxy events fired by the apply are
            // ignored instead of starting another apply.
            loading = true;
            Solution tempSolution = theSolution;
            if (theSolution == null)
                tempSolution = IceBoxApp.getCurrentSolution();
			CommandModule.getInstance().executeAttributeExplorerApplyToOldAECommand(tempSolution, this);
            loading = false;
			// The selection is trimmed to nodes of theSolution and re-expanded before composePanel
			// rebuilds the rows.
			refreshSelectedNode();
			composePanel();
            }
	}

    private boolean isLoading() {
        // Checks the main frame's rebuild flag, this class's static loading flag and
        // PropertyEditor's static loading flag; any one of them suppresses attributeValueChanged.
        return AttributeExplorerMainFrame.isRebuildRunning() || loading || PropertyEditor.loading;
    }

	private boolean checkForCorrectness()
	{
		boolean result = true;
		CommonListItem li = null;
		for( int i = 0; i < commonAttributesList.size(); i++ ) 
		{
			li = commonAttributesList.get(i);
			AttributeProxy proxy = li.getProxy();
			// Only proxies with a changed value or inheritance are validated; each invalid proxy
			// shows its own message, and any failure makes the result false.
			if ( proxy.isInheritanceModified() || proxy.isValueModified() )
			{
				proxy.validateValue();
				if (proxy.isContentsValid() == false)
				{
					// The dialog stops being always on top so the error message cannot be hidden
					// behind it.
					if( dialog != null ) dialog.setAlwaysOnTop( false );
					IceOptionPane.showMessageDialog(this, 
						"Please correct the following error:\n\t"+proxy.getKey()+" : "+proxy.getErrorMsg() );

					result = false;
				}
			}
		}
		return result;
	}
	
	public void setSolutionInAttributeExplorer ( Solution sol )
	{
	    theSolution = sol;
	}
    
	/**
	 * Writes each modified proxy's value to every selected node that has the key, re-solves the
	 * affected solutions, and rebuilds the panel with the applied values as the new before-values.
	 */
	public void btnApplyActionPerformed(boolean applyAllUserAttributes)
	{
            Vector solutionsToSolve = new Vector();
		// The cursor is saved and switched to the wait cursor only if no cursor is already saved.
		if( oldCursor == null ) {
		    oldCursor = getCursor();
		    setCursor(CursorConstants.cursorWait);
		}
		// Nothing is written if any modified value fails validation.
		if (this.checkForCorrectness() == false)
		{
			return;
		}
		
		for (int i = 0; i < commonAttributesList.size(); i++)
		{
			CommonListItem li = commonAttributesList.get(i);
			AttributeProxy proxy = li.getProxy();
			// Linked proxies are applied to all selected nodes whether or not they were modified.
			if(proxy instanceof LinkedAttributeProxy)
			{
				((LinkedAttributeProxy)proxy).applyToEntities( selectedNodes );
				
			}
			else  if (proxy.isInheritanceModified() || proxy.isValueModified() || proxy.isModified() )
			{
				// The modified flag is cleared before the value is written to the nodes.
				proxy.setModified(false);

                        // A LayerName change adds a 2D layer with the new name to theSolution,
                        // when both are non-null.
                        if (proxy.getKey().equals("LayerName"))
                        {
                            String layer = proxy.getValueAfter();

                            if (layer != null)
                            {
                                Ice2DLayerNode temp = new Ice2DLayerNode(layer);
                                if (temp != null && theSolution != null)
                                    theSolution.get2DNode().addLayer(temp);

                            }
                        }
                        for (int n = 0; n < selectedNodes.size(); n++)
                        {
                            EntityObject selectedObject = (EntityObject)selectedNodes.get(n);
							
                            // Only attributes in the node's own attribute map are updated; nodes
                            // without the key are skipped.
                            Attribute attribute = selectedObject.getAttributeHashMap().get(proxy.getKey());

                            if (attribute != null)
                            {
                                String valueAfter = proxy.getValueAfter();
                                selectedObject.handleAttributeChange(attribute.getKey(), valueAfter);
								// An indicator that does not allow inheritance is written directly
								// on this node, whatever the inheritance checkbox says.
								if (attribute.isIndicator() && !attribute.isAllowsInheritance()) 
								{
                                    selectedObject.modifyAttributeValue(attribute.getKey(), valueAfter );
                                    selectedObject.getAttributeObject(attribute.getKey()).setEditedByUser(true);
									selectedObject.getAttributeObject(attribute.getKey()).setAlreadyConfirmed(true);
									selectedObject.traverseSetEditedByUser(true);
								}
                                else if (attribute.getOwner() != selectedObject && proxy.getCbInh().getState() == CommonListItem.Inheritance.NOT_INHERITED)
                                {
                                    //// create new attribute from attribProxy
									if( proxy.getValueAfter() != null) {
										if( proxy.getValueAfter().equalsIgnoreCase("") ) {
											valueAfter = attribute.getValueAsString();
										}
									} else {
											valueAfter = attribute.getValueAsString();
									}
                                    selectedObject.createNewAttribute(attribute.getKey(), valueAfter);
                                    selectedObject.getAttributeObject(attribute.getKey()).setLikeToInherit(false);
                                    selectedObject.getAttributeObject(attribute.getKey()).setEditedByUser(true);
									selectedObject.getAttributeObject(attribute.getKey()).setAlreadyConfirmed(true);
									selectedObject.traverseSetEditedByUser(true);
                                }

                                else if (attribute.getOwner() == selectedObject && proxy.getCbInh().getState() == CommonListItem.Inheritance.INHERITED)
                                {
                                    ////modify this entity's by deleting local attributes which overrides attribute value
                                    selectedObject.inheritedAttributeChange(attribute.getKey());

                                }
                                else if (attribute.getOwner() == selectedObject && proxy.getCbInh().getState() == CommonListItem.Inheritance.NOT_INHERITED)
                                {
									if( proxy.getValueAfter() != null ) {
										/*
										 * Allow setting to blank values if this is an attribute that was created
										 * from a StringAttributeProxy with a minimum size of zero.
										 */
										if( proxy.getValueAfter().equalsIgnoreCase("") ) 
										{
											if( proxy instanceof StringAttributeProxy && ((StringAttributeProxy)proxy).getMinLength() == 0)
											{
												//keep it as is, blank.
											}
											else
											{
												valueAfter = attribute.getValueAsString();
											}
										} 
									} else {
											valueAfter = attribute.getValueAsString();
									}
                                    selectedObject.modifyAttributeValue(attribute.getKey(), valueAfter);
                                    selectedObject.getAttributeObject(attribute.getKey()).setEditedByUser(true);
									selectedObject.getAttributeObject(attribute.getKey()).setAlreadyConfirmed(true);
									selectedObject.traverseSetEditedByUser(true);
                                }
                                else
                                {
                                    // Every remaining case, such as an owner elsewhere with
                                    // inheritance on or a VARIES state, writes the value on the
                                    // owning entity.
                                    EntityObject ownerObj =  attribute.getOwner(); 

                                    ownerObj.modifyAttributeValue(attribute.getKey(), valueAfter );
                                    ownerObj.getAttributeObject(attribute.getKey()).setEditedByUser(true);
									selectedObject.getAttributeObject(attribute.getKey()).setAlreadyConfirmed(true);
									if( !(ownerObj instanceof FinishStyleInterface) ) {
										selectedObject.traverseSetEditedByUser(true);
									}
									// Inherited indicators on typeable nodes queue the node's
									// solution for a material solve when its current option has
									// the key or the values came from children.
									if( attribute.isInheritedIndicator() && ( (selectedObject instanceof TypeableEntity)
											&& ( ((TypeableEntity)selectedObject).getCurrentOption().containsAttributeKey(attribute.getKey()) 
											|| VectorUtilities.vectorContains( attValuesFromChildren, attribute.getKey()  ) ) ) ) {
                                        if( !solutionsToSolve.contains( selectedObject.getSolution() ) )
                                            solutionsToSolve.add( selectedObject.getSolution() );
										if( ownerObj instanceof FinishStyleInterface ) {
											FinishStyleInterface finishOwner = (FinishStyleInterface)ownerObj;
											if( finishOwner.isFinishControlByStyle() && !selectedObject.isLibraryStyleChild() ) 
                                                  {
                                                      // theSolution is switched to this node's solution
                                                      // because updateSelectionNode reads that solution's
                                                      // selected entities.
                                                      theSolution = selectedObject.getSolution();
													finishOwner.handleStyleControlAttributes(selectedObject);
													updateSelectionNode();
                                                  }
										}
									}
                                }
								
                                /*
                                 * Special handling for changes after the modification
                                 * has been set.
                                 */
    			    			handleAttributeChanges( selectedObject, attribute );                               
                            }
                        }
			}
		}
                // Each distinct solution is solved once; null entries are skipped.
                for( Solution s : ( Vector<Solution> )solutionsToSolve ) {
                    if( s != null )
                        s.solveAllWallSetsMaterials();
                }
                solutionsToSolve.clear();
		// On-the-fly attributes are kept only when all user attributes are being applied.
		if( !applyAllUserAttributes ) {
            this.removeDynamicAttributesForOnTheFlyAttributeInterface();
		}
		for (int j = 0; j < selectedNodes.size(); j++) {
			EntityObject entO = (EntityObject) selectedNodes.get(j);
			// Wall sets and sub-walls are marked modified together with their children so they are
			// regenerated.
			if( entO instanceof AbstractWallSet || entO instanceof AbstractSubWall ) {
				entO.setModified( true );
				entO.setChildrenModified( true );
			}
		}
		if (selectedNodes.size() > 0) {
			try {
				// theSolution becomes the first element if that is a Solution, otherwise the
				// solution of the first non-null node; if none is found, it keeps its old value.
				if(!(selectedNodes.elementAt(0) instanceof Solution)) {
					/* First make sure there is a solution.  */
					Solution temp = null;
					for(int i=0; temp==null && i<selectedNodes.size(); i++) {
						if( selectedNodes.elementAt(i) == null ) continue;
						temp = ((EntityObject)(selectedNodes.elementAt(i))).getSolution();
					}
					if(temp!=null) {
						theSolution = temp;
					}
				}
				else
					theSolution = (Solution) selectedNodes.elementAt(0);
			} catch (NullPointerException npe) {
				logger.error( "ERROR [AttributeExplorer:OKButtonClick] Could not find solution and therefore can't Solve." );
			}
		}
		// When the only selection is a whole solution, every entity, visited depth first, resets
		// its local variables and is marked modified before the solution is solved, using solve
		// under a CAD parent and solveWithLock otherwise.
		if (selectedNodes.size() == 1 && selectedNodes.elementAt(0) instanceof Solution) {
			Iterator it = ((Solution) selectedNodes.elementAt(0)).getDepthFirstEnumerationIterator();
			EntityObject newTypableEnt = null;

			while (it.hasNext()) {
				newTypableEnt = (EntityObject) it.next();
                newTypableEnt.setLocalVariables();
				newTypableEnt.setModified(true);
			}
			if (parentFrame instanceof ICadDocumentGUI ) {
				theSolution.solve();
			} else {
				theSolution.solveWithLock();
			}
		}
		
		// The open tab is saved before the rebuild so it can be selected again afterwards.
		saveOpenTab();
		
		// The solution removes itself from its own selection.
		if (theSolution != null)
			theSolution.removeSelectedEntity(theSolution);
		// The rebuild comes before the cursor is restored, and clearing oldCursor lets the next
		// apply save a cursor again.
		setBeforeValuesOnAllProxies();
		setCursor( oldCursor );
		oldCursor = null;
	}
    
	/**
	 * Calls the setLocalVariables(attributeKey) for OnTheFlyAttributeInterface Entities
	 * Calls the setLocalVariables() for All Other Entities
	 * @param rightObject
	 * @param attribute
	 */
	private void handleAttributeChanges( EntityObject rightObject, Attribute attribute )
	{
		// Entities that implement OnTheFlyAttributeInterface recompute local variables only for
		// the changed key; all others recompute all of them.
		if (rightObject instanceof OnTheFlyAttributeInterface) {
			rightObject.setLocalVariables( attribute.getKey() );
		} else{
			rightObject.setLocalVariables();
		}
		AllAttributeChangeHandlerUtility.handleAttributeChange(rightObject, attribute);
		/* ***************Leave this at the end. This has to be called after local variable have been set.*************** */
		rightObject.setModified( true );
		AllAttributeChangeHandlerUtility.handleAttributeChangeAfterSetModified(rightObject, attribute);
		
    }
    
    
    private void hideExplorerWindow(){
        saveOpenTab();

        // Sets the same document flags as Apply & Close: no regen, update on, modal loop off.
        if (parentFrame instanceof ICadDocumentGUI) {

            ( ( ICadDocumentGUI )parentFrame ).getDocListener().setRunModalRegen( false );
            ( ( ICadDocumentGUI )parentFrame ).getDocListener().setRunModalUpdate( true );
            ( ( ICadDocumentGUI )parentFrame ).getDocListener().setRunModalLoop( false );
        }

        // Needs a dialog created by createDialog.
        dialog.dispose();
    }

    private void btnApplyAndCloseActionPerformed(ActionEvent evt) 
    {
        // Location and size are saved before the dialog is disposed, so the next createDialog can
        // restore them.
        dialogLocation = dialog.getLocation();
        width = dialog.getWidth();
        height = dialog.getHeight();
        Solution tempSolution = theSolution;
        // The fallback is stored in theSolution itself, so later applies reuse it.
        if (theSolution == null)
            theSolution = IceBoxApp.getCurrentSolution();
	CommandModule.getInstance().executeAttributeExplorerApplyToOldAECommand(theSolution, this);
        hideExplorerWindow();
    }
    
    /**
     * Undoes on-the-fly attributes on every selected node that implements
     * OnTheFlyAttributeInterface, so those attributes do not outlive the editor.
     */
    private void removeDynamicAttributesForOnTheFlyAttributeInterface() {
        Object otfai = null;
        for( int i = 0; i < selectedNodes.size(); i++ ) {
            otfai = selectedNodes.get(i);
            if( otfai instanceof OnTheFlyAttributeInterface ) {
                ((OnTheFlyAttributeInterface)otfai).removeOnTheFlyAttribute();
            }
        }
    }

    public void close() {
        hideExplorerWindow();
    }

    public class TabChangeListener implements ChangeListener {

        public void stateChanged( ChangeEvent e ) {
            // Repaints the tab pane's children right away with its current graphics whenever the
            // selected tab changes.
            tabPane.paintComponents( tabPane.getGraphics() );
        }
    }

    /**
     * Any proxy change starts a full apply and rebuild; which proxy changed does not matter.
     */
    public void attributeValueChanged(AttributeProxy proxy) {
        if(isLoading() == false)
            attributeValueChanged();
    }

    /**
     * theSolution must be non-null; the selection is rebuilt from its selected entities plus their
     * selection children.
     */
    public void updateSelectionNode() {
        Vector editNode = new Vector();
		Iterator currentNodes = theSolution.getSelectedEntityIterator();
		while (currentNodes.hasNext())
		{
			EntityObject selectedNode = (EntityObject)currentNodes.next();
			getEditableNodes(editNode, selectedNode);
		}
		setSelectedNodes( editNode );
    }
	
	/**
	 * Only update the selected nodes that are part of the solution current in the dialog window
	 */
	private void refreshSelectedNode() {
        Vector editNode = new Vector();
		for (EntityObject selectedNode : (Vector<EntityObject>)selectedNodes )
		{
			// Nodes from other solutions are dropped; the kept ones are expanded again with their
			// selection children.
			if (selectedNode.getSolution() == theSolution)
				getEditableNodes(editNode, selectedNode);
		}
		setSelectedNodes( editNode );
	}

    public void commandModuleStateChanged(CommandModuleStateEvent evt) {
		// Only commands that call solve change the cursor; state 1 shows the wait cursor, and any
		// other state restores the saved cursor and clears it.
		if (evt.currentCommand.doesCommandCallSolve()) {
            if (evt.state == 1) {
                if (oldCursor == null) {
                    // The wait cursor is not saved as the cursor to restore.
                    if( getCursor().getType() != Cursor.WAIT_CURSOR )
                        oldCursor = getCursor();
                    Command.setCursor(this, CursorConstants.cursorWait);
                }
            } else {
                Command.setCursor(this, oldCursor);
                oldCursor = null;
            }
        }        
    }

    /**
     * @return the parentFrame
     */
    public static Window getParentFrame() {
        return parentFrame;
    }

    /**
     * @param parentFrame the parentFrame to set
     */
    public static void setParentFrame( JFrame parentFrame ) {
        // Accepts only a JFrame, although the field can hold any Window.
        AttributeExplorer.parentFrame = parentFrame;
    }

	public IceDialog getDialog()
	{
		// Null until createDialog has run.
		return dialog;
	}

	public Vector<CommonListItem> getCommonAttributesList()
	{
		// Returns the live list, not a copy, so changes made by callers affect what Apply writes.
		return commonAttributesList;
	}
}
