/*
 * Swing window that implements ReportTableView, holding a toolbar, a report table panel, a summary
 * panel and a Close button in one GridBagLayout column. A presenter sets listeners and pushes
 * data, column layouts and view states into it, and most of these updates are queued onto the
 * event dispatch thread through UIUtils.executeInEDT. Button clicks, menu items, window closing,
 * resizing, table selection and double-clicks are turned into calls on the stored listeners, and
 * the frame's own handlers skip any listener that is still null. The bread-crumb panel and the
 * details button are created only once a view state with details arrives. The frame registers
 * itself with the report table manager under viewId when shown and unregisters itself on dispose.
 */
package com.dalmedex.icebox.icecore.reporttable.ui.views.main;

import com.dalmedex.icebox.icecore.reporttable.configuration.ReportTableColumnLayout;
import com.dalmedex.icebox.icecore.reporttable.configuration.ReportTableExportDefinition;
import com.dalmedex.icebox.icecore.reporttable.configuration.ReportTableInteractionsConfigurationSection;
import com.dalmedex.icebox.icecore.reporttable.configuration.ReportTableSummaryConfiguration;
import com.dalmedex.icebox.icecore.reporttable.data.providers.ReportTableData;
import com.dalmedex.icebox.icecore.reporttable.data.providers.interactions.ReportTableInteraction;
import com.dalmedex.icebox.icecore.reporttable.ui.listeners.EditFilterListener;
import com.dalmedex.icebox.icecore.reporttable.ui.listeners.PerformInteractionListener;
import com.dalmedex.icebox.icecore.reporttable.ui.listeners.ReportTableViewStateChangeListener;
import com.dalmedex.icebox.icecore.reporttable.ui.listeners.ShowDetailsActionListener;
import com.dalmedex.icebox.icecore.reporttable.ui.listeners.SizeChangeListener;
import com.dalmedex.icebox.icecore.reporttable.ui.listeners.TableColumnMovedListener;
import com.dalmedex.icebox.icecore.reporttable.ui.listeners.TableColumnResizedListener;
import com.dalmedex.icebox.icecore.reporttable.ui.listeners.TableExportListener;
import com.dalmedex.icebox.icecore.reporttable.ui.listeners.ZoomToActionListener;
import com.dalmedex.icebox.icecore.reporttable.ui.models.ReportTableFilterSetting;
import com.dalmedex.icebox.icecore.reporttable.ui.models.ReportTableViewState;
import com.dalmedex.icebox.icecore.ui.listeners.UserActionListener;
import com.dalmedex.icebox.icecore.ui.utils.UIUtils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JToolBar;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.IceBoxConstants;
import net.lanmerex.utilities.GuiUtilities;
import net.dalmedex.icebox.utilities.Path;

/**
 * Main frame of the Report Table. Displays main menu,
 * data table, filtering panel and results summary panel.
 *
 */
public class ReportTableMainFrame
	extends JFrame
	implements ReportTableView
	{

	private static final long serialVersionUID = 1L;
	/**
	 * Loaded once for the class. Each Off icon marks the default state and its On icon a changed
	 * one; setColumnLayouts and setSortEnabled pick between them.
	 */
	private static final ImageIcon showHideColumnsIconOff = new ImageIcon( GuiUtilities.createImage( Path.IMAGES_ICONS + "column-hideshow-icon.png" ) );
	private static final ImageIcon showHideColumnsIconOn = new ImageIcon( GuiUtilities.createImage( Path.IMAGES_ICONS + "column-hideshow-icon-green.png" ) );
	private static final ImageIcon sortIconOff = new ImageIcon( GuiUtilities.createImage( Path.IMAGES_ICONS + "sort-icon.png" ) );
	private static final ImageIcon sortIconOn = new ImageIcon( GuiUtilities.createImage( Path.IMAGES_ICONS + "sort-icon-green.png" ) );
	/**
	 * The disabled icon is set with setDisabledIcon, so Swing swaps it in whenever the details
	 * button is disabled.
	 */
	private static final ImageIcon detailsEnabledIcon = new ImageIcon( GuiUtilities.createImage( Path.IMAGES_ICONS + "details-enabled.png" ) );
	private static final ImageIcon detailsDisabledIcon = new ImageIcon( GuiUtilities.createImage( Path.IMAGES_ICONS + "details-disabled.png" ) );

	private static final int BREAD_CRUMB_PANEL_HEIGHT = 25;
	/**
	 * Client property key that carries an interaction button's submenu; updateInteractionsUI
	 * copies it from freshly built buttons onto the buttons already in the toolbar.
	 */
	public static final String INTERACTION_SUB_MENU_UI_PROPERTY_NAME = "Interaction Sum Menu";

	private final String viewId;
	private final ReportTableInteractionUIHelper interactionHelper;

	private JMenuBar menuBar;
	private JToolBar toolBar;
	private ReportTablePanel tablePanel;
	private BreadCrumbsPanel breadCrumbsPanel;
	private ReportTableSummaryPanel summaryPanel;
	private JButton closeButton;
	private JButton sortButton;
	private JButton showHideColumnsButton;
	private JButton detailsButton;
	/**
	 * Buttons currently added to the toolbar. setInteractionsConfig empties this list when the
	 * configuration changes, so the next updateInteractionsUI builds the buttons again.
	 */
	private List<JButton> interactionButtons;

	private UserActionListener closeListener;
	private UserActionListener resetListener;
	private UserActionListener sortListener;
	private UserActionListener showHideColumnsListener;
	private SizeChangeListener sizeChangeListener;
	private ShowDetailsActionListener showDetailsListener;
	private TableExportListener exportListener;
	private ReportTableViewStateChangeListener viewStateChangeListener;

	/**
	 * True only when the last view state passed to setViewStates has details. It is set on the
	 * caller's thread and read by the EDT handlers.
	 */
	private boolean detailsAvailable = false;
	/**
	 * Starts empty and is replaced by each setData call with the map from the data.
	 */
	private Map<String, ReportTableInteraction> interactions;
	private JFrame owner;

	/**
	 * Creates main frame for given report table.
	 * @param owner owner of this main frame
	 * @param title title for the table
	 * @param exportDefinitions definitions of the possible data export types
	 * @param interactionsConfigurationSection interactions configuration
	 * @param viewId ID of the table
	 */
	public ReportTableMainFrame( JFrame owner,
		String title,
		List<ReportTableExportDefinition> exportDefinitions,
		ReportTableInteractionsConfigurationSection interactionsConfigurationSection,
		String viewId )
		{
		super( title );
		this.owner = owner;
		this.viewId = viewId;
		this.interactionButtons = new ArrayList<>();
		this.interactions = new HashMap<String, ReportTableInteraction>();
		// tablePanel is still null at this point. The lambda reads the field only when it is
		// called, and initComponents assigns the field before any UI event can call it.
		this.interactionHelper = new ReportTableInteractionUIHelper( () -> { return tablePanel.getSelectedItemIds(); } );
		this.interactionHelper.setInteractionsConfig( interactionsConfigurationSection );

		// The window's own close button does not dispose the frame. windowClosing in initHandlers
		// forwards to closeListener, which decides what to do.
		setDefaultCloseOperation( JFrame.DO_NOTHING_ON_CLOSE );
		setMinimumSize( new Dimension( 500, 500 ) );

		// This calls the overridden setSize, so the resize is queued through executeInEDT like
		// every other size change.
		this.setSize( 700, 500 );
		this.setLocationRelativeTo( owner );
		this.setIconImage( IceBoxConstants.NEWSTYLE_ICEBOX_IMAGE );
		// Order matters: initComponents creates the toolbar, buttons and panels that initHandlers
		// attaches listeners to, and initMenu installs the menu bar that setViewStates may later
		// remove.
		initComponents();
		initMenu( exportDefinitions );
		initHandlers();
		}

	@Override
	public String getId()
		{
		return viewId;
		}

	@Override
	public void setCloseListener( UserActionListener closeListener )
		{
		this.closeListener = closeListener;
		}

	@Override
	public void setResetListener( UserActionListener resetListener )
		{
		this.resetListener = resetListener;
		}

	@Override
	public void setZoomToListener( ZoomToActionListener listener )
		{
		// The zoom-to, filter-edit and column moved/resized listeners go straight to the table
		// panel and are not stored in this frame.
		tablePanel.setZoomToListener( listener );
		}

	@Override
	public void setShowDetailsListener( ShowDetailsActionListener showDetailsListener )
		{
		this.showDetailsListener = showDetailsListener;
		}

	@Override
	public void setSortListener( UserActionListener sortListener )
		{
		this.sortListener = sortListener;
		}

	@Override
	public void setShowHideColumnsListener( UserActionListener showHideColumnsListener )
		{
		this.showHideColumnsListener = showHideColumnsListener;
		}

	@Override
	public void setFilterEditListener( EditFilterListener listener )
		{
		tablePanel.setFilterEditListener( listener );
		}

	@Override
	public void setPerformInteractionListener( PerformInteractionListener listener )
		{
		interactionHelper.setPerformInteractionListener( listener );
		}

	@Override
	public void setTableColumnMovedListener( TableColumnMovedListener listener )
		{
		tablePanel.setTableColumnMovedListener( listener );
		}

	@Override
	public void setTableColumnResizedListener( TableColumnResizedListener listener )
		{
		tablePanel.setTableColumnResizedListener( listener );
		}

	@Override
	public void setSizeChangeListener( SizeChangeListener sizeChangeListener )
		{
		this.sizeChangeListener = sizeChangeListener;
		}

	@Override
	public void setData( ReportTableData data )
		{
		// The map is assigned before the EDT task is queued, so updateInteractionsUI inside the
		// task already sees the new interactions.
		interactions = data.getInteractions();

		UIUtils.executeInEDT( new Runnable()
			{
			@Override
			public void run()
				{
				updateInteractionsUI();
				tablePanel.setData( data );
				summaryPanel.setData( data );
				}
			} );
		}

	@Override
	public void setColumnLayouts( List<ReportTableColumnLayout> columnLayouts )
		{
		// Only visible layouts reach the table. With 5 layouts of which 3 are visible, the sizes
		// differ (5 vs 3), so the On icon signals hidden columns; with all 5 visible, the Off icon
		// is shown.
		final List<ReportTableColumnLayout> collect = columnLayouts.stream().filter( layout -> layout.isVisible() ).collect( Collectors.toList() );

		UIUtils.executeInEDT( new Runnable()
			{
			@Override
			public void run()
				{
				showHideColumnsButton.setIcon( columnLayouts.size() == collect.size() ? showHideColumnsIconOff
					: showHideColumnsIconOn );

				tablePanel.setColumnLayouts( collect );
				}
			} );
		}

	@Override
	public void setRowHeight( int rowHeight )
		{
		UIUtils.executeInEDT( new Runnable()
			{
			@Override
			public void run()
				{
				tablePanel.setRowHeight( rowHeight );
				}
			} );
		}

	/**
	 * Every setSize, including the one in the constructor, runs super.setSize on the EDT. The
	 * qualified super is needed because the call is made from inside an anonymous class.
	 */
	@Override
	public void setSize( int width, int height )
		{
		UIUtils.executeInEDT( new Runnable()
			{
			@Override
			public void run()
				{
				ReportTableMainFrame.super.setSize( width, height );
				}
			} );
		}

	@Override
	public void setExportListener( TableExportListener exportListener )
		{
		this.exportListener = exportListener;
		}

	@Override
	public void setFilterSettings( List<ReportTableFilterSetting> filterSettings )
		{
		tablePanel.setFilterSettings( filterSettings );
		}

	@Override
	public void setSortEnabled( boolean sortEnabled )
		{
		UIUtils.executeInEDT( new Runnable()
			{
			@Override
			public void run()
				{
				sortButton.setIcon( sortEnabled ? sortIconOn : sortIconOff );
				}
			} );
		}

	@Override
	public void setVisible( boolean visible )
		{
		// Registration happens on every call, including setVisible(false) and the call made by
		// setFocus.
		IceBoxApp.getReportTableManager().registerReportTableView( viewId, this );
		super.setVisible( visible );
		}

	@Override
	public void dispose()
		{
		// The view is removed from the manager before the window resources are released.
		IceBoxApp.getReportTableManager().unregisterReportTableView( viewId );
		super.dispose();
		}

	@Override
	public void setFocus()
		{
		// Goes through the overridden setVisible, so it also registers the view again.
		this.setVisible( true );
		}

	@Override
	public void setViewStates( List<ReportTableViewState> viewStates )
		{
		// Only the last state drives details, toolbar, menu and interactions. With three states,
		// the third decides; with an empty list, state is null, detailsAvailable becomes false and
		// the toolbar and menu are left as they are. The bread-crumb panel still gets the whole
		// list.
		ReportTableViewState state = viewStates.isEmpty() ? null : viewStates.get( viewStates.size() - 1 );
		this.detailsAvailable = state != null && state.hasDetails();
		UIUtils.executeInEDT( new Runnable()
			{
			@Override
			public void run()
				{
				// Once created, the panel and details button are never removed here. A later state
				// without details only clears detailsAvailable, which handleShowDetails checks
				// before calling the listener.
				if( detailsAvailable )
					{
					if( breadCrumbsPanel == null )
						{
						initBreadCrumbPanel();
						}
					if( detailsButton == null )
						{
						initDetailsButton();
						}
					}
				if( breadCrumbsPanel != null )
					{
					breadCrumbsPanel.setViewStates( viewStates );
					}
				if( state != null )
					{
					sortButton.setVisible( state.isUserSortingAllowed() );
					showHideColumnsButton.setVisible( state.isUserShowHideColumnsAllowed() );

					// menuBar stays in its field, so a later state can show the menu again after
					// it was hidden.
					setJMenuBar( state.isShowMainMenu() ? menuBar : null );

					// Switching to a different configuration instance drops the current
					// interaction buttons.
					setInteractionsConfig( state.getInteractionConfigsSection() );
					}
				}
			} );
		}

	@Override
	public void setViewStateChangeListener( ReportTableViewStateChangeListener listener )
		{
		// breadCrumbsPanel exists only after setViewStates has run on the EDT with a state that
		// has details. Before that the listener is kept and handed over when the panel is created.
		UIUtils.executeInEDT( new Runnable()
			{
			@Override
			public void run()
				{
				// The listener is stored on the EDT, so this runs in order with
				// initBreadCrumbPanel, which reads the field when it creates the panel.
				viewStateChangeListener = listener;
				if( breadCrumbsPanel != null )
					{
					breadCrumbsPanel.setViewStateChangeListener( listener );
					}
				}
			} );
		}

	private void initComponents()
		{
		// Grid rows: 0 is the toolbar, 1 is left free for the bread-crumb panel added later, 2 is
		// the table, 3 is the summary and 4 is the Close button.
		this.setLayout( new GridBagLayout() );

		GridBagConstraints constraints = new GridBagConstraints();
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.weightx = 1;
		constraints.weighty = 0;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.anchor = GridBagConstraints.FIRST_LINE_START;
		this.add( createToolBar(), constraints );

		// The same constraints object is reused, so settings such as gridx, weightx and anchor
		// carry over unless they are set again.
		constraints.gridy = 2;
		// Only the table row has vertical weight, so it takes all extra height when the frame
		// grows.
		constraints.weighty = 1;
		constraints.insets = new Insets( 0, 4, 0, 4 );
		constraints.fill = GridBagConstraints.BOTH;
		tablePanel = new ReportTablePanel( interactionHelper );
		this.add( tablePanel, constraints );

		constraints.gridy = 3;
		constraints.weighty = 0;
		summaryPanel = new ReportTableSummaryPanel();
		this.add( summaryPanel, constraints );

		constraints.gridy = 4;
		constraints.weighty = 0;
		constraints.fill = GridBagConstraints.NONE;
		constraints.insets = new Insets( 10, 10, 10, 10 );
		// The Close button keeps its preferred size and sits at the right end of its row.
		constraints.anchor = GridBagConstraints.LINE_END;
		closeButton = new JButton( "Close" );
		this.add( closeButton, constraints );
		}

	private void initBreadCrumbPanel()
		{
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.gridx = 0;
		// Row 1 was left free by initComponents, so the panel appears between the toolbar and the
		// table.
		constraints.gridy = 1;
		constraints.weightx = 1;
		constraints.weighty = 0;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.anchor = GridBagConstraints.FIRST_LINE_START;
		constraints.insets = new Insets( 0, 4, 5, 4 );
		breadCrumbsPanel = new BreadCrumbsPanel( BREAD_CRUMB_PANEL_HEIGHT );
		if( viewStateChangeListener != null )
			{
			breadCrumbsPanel.setViewStateChangeListener( viewStateChangeListener );
			}
		this.add( breadCrumbsPanel, constraints );
		}

	private void initMenu( List<ReportTableExportDefinition> exportDefinitions )
		{
		menuBar = new JMenuBar();
		JMenu fileMenu = buildFileMenu( exportDefinitions );
		JMenu editMenu = buildEditMenu();

		menuBar.add( fileMenu );
		menuBar.add( editMenu );
		// The menu is shown at first; setViewStates removes it when the latest state hides the
		// main menu.
		this.setJMenuBar( menuBar );
		}

	private JToolBar createToolBar()
		{
		toolBar = new JToolBar();
		toolBar.setFloatable( false );

		showHideColumnsButton = new JButton( showHideColumnsIconOff );
		showHideColumnsButton.setToolTipText( "Show/Hide Columns" );
		// Hidden until a view state allows user column show/hide; sort is handled the same way
		// below.
		showHideColumnsButton.setVisible( false );
		toolBar.add( showHideColumnsButton );

		sortButton = new JButton( sortIconOff );
		sortButton.setToolTipText( "Sort" );
		sortButton.setVisible( false );
		toolBar.add( sortButton );

		// The glue pushes the components added later, such as the details button and the
		// interaction buttons, to the right end of the toolbar.
		toolBar.add( Box.createHorizontalGlue() );
		return toolBar;
		}

	private void initDetailsButton()
		{
		detailsButton = new JButton( detailsEnabledIcon );
		detailsButton.setDisabledIcon( detailsDisabledIcon );
		detailsButton.setToolTipText( "Show Details" );
		// Starts disabled; handleTableSelectionChanged enables it only when details are available
		// and exactly one row is selected.
		detailsButton.setEnabled( false );
		toolBar.add( detailsButton );
		detailsButton.addActionListener(
			event -> handleShowDetails() );
		}

	private void updateInteractionsUI()
		{
		// The first call adds the new buttons to the toolbar. Later calls keep the existing button
		// objects and copy only the submenu property, matched by position, so the n-th new
		// button's submenu goes to the n-th existing button.
		List<JButton> buttons = interactionHelper.createInteractionButtons( interactions );
		if( interactionButtons.isEmpty() )
			{
			interactionButtons.addAll( buttons );
			buttons.forEach( button -> toolBar.add( button ) );
			}
		else
			{
			for( int i = 0; i < buttons.size(); i++ )
				{
				interactionButtons.get( i ).putClientProperty(
					INTERACTION_SUB_MENU_UI_PROPERTY_NAME,
					buttons.get( i ).getClientProperty( INTERACTION_SUB_MENU_UI_PROPERTY_NAME ) );
				}
			}
		// Button availability is recomputed against the current table selection and the current
		// interactions.
		interactionHelper.updateInteractionComponentsAvailability(
			Collections.unmodifiableList( interactionButtons ),
			tablePanel.getSelectedItemIds(),
			interactions );
		}

	private void initHandlers()
		{
		addWindowListener( new WindowAdapter()
			{
			@Override
			public void windowClosing( WindowEvent e )
				{
				super.windowClosing( e );
				handleClose();
				}
			} );
		addComponentListener( new ComponentAdapter()
			{
			@Override
			public void componentResized( ComponentEvent e )
				{
				super.componentResized( e );
				// Reports the frame's own size; dragging it to 800 by 600 calls handleChange(800,
				// 600). Size changes made through setSize are reported as well.
				if( sizeChangeListener != null )
					{
					Component component = e.getComponent();
					sizeChangeListener.handleChange( component.getWidth(), component.getHeight() );
					}
				}
			} );
		closeButton.addActionListener(
			event -> handleClose() );
		sortButton.addActionListener(
			event -> handleSort() );
		showHideColumnsButton.addActionListener(
			event -> handleShowHideColumns() );
		// A double-click goes through the same no-argument handleShowDetails as the details
		// button.
		tablePanel.setTableSelectionListener( this::handleTableSelectionChanged );
		tablePanel.setTableDoubleClickListener( this::handleShowDetails );
		}

	private void handleClose()
		{
		if( closeListener != null )
			{
			closeListener.actionPerformed();
			}
		}

	private JMenu buildFileMenu( List<ReportTableExportDefinition> exportDefinitions )
		{
		JMenu menu = new JMenu( "File" );
		// One menu item per export definition, in list order. Each item captures its own def and
		// passes it to whichever export listener is set when it is clicked. Close is always the
		// last item.
		for( ReportTableExportDefinition def : exportDefinitions )
			{
			String exportMenuName = def.getExportMenuName();
			JMenuItem item = new JMenuItem( exportMenuName );
			item.addActionListener( new ActionListener()
				{
				@Override
				public void actionPerformed( ActionEvent e )
					{
					if( exportListener != null )
						{
						exportListener.export( def );
						}
					}
				} );
			menu.add( item );
			}

		JMenuItem item = new JMenuItem( "Close" );
		item.addActionListener(
			event -> handleClose() );
		menu.add( item );
		return menu;
		}

	private JMenu buildEditMenu()
		{
		JMenu menu = new JMenu( "Edit" );
		JMenuItem item = new JMenuItem( "Reset View" );
		item.addActionListener(
			event -> handleResetView() );
		menu.add( item );
		return menu;
		}

	private void handleResetView()
		{
		if( resetListener != null )
			{
			resetListener.actionPerformed();
			}
		}

	private void handleSort()
		{
		if( sortListener != null )
			{
			sortListener.actionPerformed();
			}
		}

	private void handleShowHideColumns()
		{
		if( showHideColumnsListener != null )
			{
			showHideColumnsListener.actionPerformed();
			}
		}

	private void handleTableSelectionChanged( List<String> selectedItemIds )
		{
		if( detailsButton != null )
			{
			// With 2 rows selected the button is disabled; with 1 row selected and details
			// available it is enabled.
			detailsButton.setEnabled( detailsAvailable && selectedItemIds.size() == 1 );
			}
		interactionHelper.updateInteractionComponentsAvailability(
			Collections.unmodifiableList( interactionButtons ),
			selectedItemIds,
			interactions );
		// Selection-change interactions run after button availability has been updated for the new
		// selection.
		interactionHelper.performSelectionChangeInteractions( this, interactions );
		}

	private void handleShowDetails()
		{
		List<String> selectedItemIds = tablePanel.getSelectedItemIds();
		// With zero or several rows selected, nothing happens.
		if( selectedItemIds.size() == 1 )
			{
			handleShowDetails( selectedItemIds.get( 0 ) );
			}
		}

	private void handleShowDetails( String itemId )
		{
		if( showDetailsListener != null && detailsAvailable )
			{
			showDetailsListener.showDetails( itemId );
			}
		}

	@Override
	public void setSummaryLayout( final String title, final ReportTableSummaryConfiguration config )
		{
		// A null or invisible configuration leaves the summary panel as it is and queues no EDT
		// task.
		if( config != null && config.isVisible() )
			{
			UIUtils.executeInEDT( new Runnable()
				{
				@Override
				public void run()
					{
					summaryPanel.setSummaryConfiguration( title, config );
					}
				} );
			}
		}

	private void setInteractionsConfig( ReportTableInteractionsConfigurationSection section )
		{
		// Compares by identity: the same instance keeps the buttons, while any other instance,
		// even an equal one, removes them from the toolbar and clears the list, so the next
		// updateInteractionsUI builds new ones.
		if( interactionHelper.getInteractionsConfig() != section )
			{
			interactionHelper.setInteractionsConfig( section );
			interactionButtons.forEach( button -> toolBar.remove( button ) );
			interactionButtons.clear();
			}
		}

	@Override
	public void resetPosition()
		{
		// The owner is used only for positioning: the frame is centred on it again.
		this.setLocationRelativeTo( owner );
		}
	}
