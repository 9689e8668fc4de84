/*
 * Builds a two-column form that lets the user choose which custom quote an entity belongs to, and
 * shows the quote's editable attributes below that choice. The constructor stores the entity,
 * aspect, solution and editor, then initComponents fills the quote combo box, selects the aspect's
 * current adapter, wires the change handler and calls rebuildPanel. rebuildPanel empties the panel
 * and lays out rows from top to bottom: the optional read-only original description and name, the
 * quote row, then a label and an editor component for each linked attribute key the entity holds.
 * A combo change is queued on the ICE event queue, which then schedules a Command that moves the
 * item between quotes, re-solves the entity and refreshes the editor.
 */
package com.dalmedex.icebox.icecore.kingmaker.ui;

import com.dalmedex.icebox.icecore.aspects.IceAttributesProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.IceModificationProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.IceSolveProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;
import com.dalmedex.icebox.icecore.entity.IceEntity;
import com.dalmedex.icebox.icecore.kingmaker.layercake.KingMakerCustomQuoteAdapter;
import com.dalmedex.icebox.icecore.kingmaker.quote.KingMakerCustomQuoteAspect;
import com.dalmedex.icebox.icecore.kingmaker.ui.displayComponents.CustomizationEditorAttributeComponent;
import com.dalmedex.icebox.icecore.kingmaker.utils.KingMakerCustomUtilities;
import com.dalmedex.icebox.icecore.nonvisibles.system.CustomizableCatalogItem;
import com.dalmedex.icebox.icecore.nonvisibles.ui.catalogitemsummary.CustomCatalogItemEditor;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.canvas2d.ICEEventQueue;
import net.lanmerex.icebox.canvas2d.IceQueueExecutable;
import net.lanmerex.icelib.main.AttributeUtilities;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.commandmodules.Command;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.icelib.main.commandmodules.exception.CommandException;
import net.lanmerex.icelib.ui.attribute.explorer.ui.entity.EntityDetailsPanel;
import net.dalmedex.icebox.utilities.IceResource;
import net.dalmedex.icebox.utilities.Path;

public class QuoteInfoPanel extends JPanel {
	/**
	 * The aspect being edited. Its current quote adapter sets the initial selection, and whether
	 * it has a quote name decides which attribute keys are shown.
	 */
	private KingMakerCustomQuoteAspect aspectInEditor;

	private static final long serialVersionUID = -8878873413773185551L;
	public static final String DEFAULT_IMAGE_ICON = Path.IMAGES + "customitem/Puzzle piece icon.png";

	private static final String QUOTE_TEXT = "Quote:";
	public static final String QUOTE_CODE_NONE = "None";

	/**
	 * A raw combo box whose items are either Strings or KingMakerCustomQuoteAdapter objects; the
	 * change handler branches on that type.
	 */
	private JComboBox quoteComboBox;
	private JLabel quoteLabel;

	private Solution solution;

	private KingMakerCustomizationEditor editor;

	private IceEntity iceEntity;

	private List<CustomizationEditorAttributeComponent> dynamicFields = new ArrayList<CustomizationEditorAttributeComponent>();

	public QuoteInfoPanel( final IceEntity iceEntity, final KingMakerCustomQuoteAspect aspectInEditor, Solution solution, KingMakerCustomizationEditor editor ) {
		super();
		this.iceEntity = iceEntity;
		this.aspectInEditor = aspectInEditor;
		this.solution = solution;
		this.editor = editor;
		initComponents();

	}

	private void initComponents( ) {
		this.quoteLabel = new JLabel();
		quoteLabel.setFont( EntityDetailsPanel.PROMPT_FONT );

		// Non-visible entities pass null to the quote list builder, and every other entity passes
		// QUOTE_CODE_NONE.
		boolean isNonVis = iceEntity != null && iceEntity instanceof EntityObject && ((EntityObject) iceEntity).isNonVisible();
		if ( isNonVis ) {
			quoteComboBox = new JComboBox<>( new DefaultComboBoxModel( KingMakerCustomUtilities.buildQuoteList( null, aspectInEditor ) ) );
		} else {
			quoteComboBox = new JComboBox<>( new DefaultComboBoxModel( KingMakerCustomUtilities.buildQuoteList( QUOTE_CODE_NONE, aspectInEditor ) ) );
		}

		KingMakerCustomQuoteAdapter currentCustomQuoteAdapter = aspectInEditor.getCurrentCustomQuoteAdapter();

		// The selection is set before the action listener is attached below, so building the panel
		// does not trigger a quote change.
		if ( currentCustomQuoteAdapter != null ) {
			quoteComboBox.setSelectedItem( currentCustomQuoteAdapter );
		}

		setLayout( new GridBagLayout() );
		quoteLabel.setText( QUOTE_TEXT );

		quoteComboBox.addActionListener( new ActionListener() {
			@Override
			public void actionPerformed( ActionEvent e ) {
				// The quote change runs later through ICEEventQueue rather than inside the Swing
				// action handler.
				ICEEventQueue.scheduleEvent( new IceQueueExecutable() {

					@Override
					public void executeTask( ) {
						// This is read before any add or remove, so it still holds the aspect's
						// quote as it was before this change; it is null when the entity has no
						// quote.
						KingMakerCustomQuoteAdapter currentAdapter = aspectInEditor.getCurrentCustomQuoteAdapter();
						// Any String selection means no quote, and the entity is removed from its
						// current quote if it has one. Otherwise the selected adapter takes the
						// item and is given the previous adapter.
						if ( quoteComboBox.getSelectedItem() instanceof String ) {
							if ( currentAdapter != null )
								currentAdapter.removeItemFromQuote( iceEntity, aspectInEditor, true );
						} else {
							KingMakerCustomQuoteAdapter selectedItem = (KingMakerCustomQuoteAdapter) quoteComboBox.getSelectedItem();
							selectedItem.addItemToQuote( iceEntity, aspectInEditor, currentAdapter );
						}

						// The follow-up steps run as one Command on the main panel's solution,
						// scheduled on the console. The custom flag, the modified flag, the solve
						// and the editor refresh happen in that order.
						new Command( IceBoxApp.getMainPanel().getSolution(), true ) {
							@Override
							protected boolean doAction( ) throws CommandException {
								aspectInEditor.setCustom();
								iceEntity.getAspect( IceModificationProvisoryAspect.class ).setModified( true );
								iceEntity.getAspect( IceSolveProvisoryAspect.class ).solve();
								// The refresh comes after solve so that the editor reads the
								// re-solved values.
								editor.refreshFromSolution( solution, true );

								// For non-visible entities, a catalog item editor returned by
								// getInstanceNoCreation is flagged to rebuild. It focuses the
								// parent if that is a CustomizableCatalogItem, or else the entity
								// itself; when the editor is null, nothing is rebuilt.
								if ( iceEntity instanceof TypeableEntity ) {
									TypeableEntity nonVisible = (TypeableEntity) iceEntity;
									if ( nonVisible.isNonVisible() ) {
										CustomCatalogItemEditor itemEditor = CustomCatalogItemEditor.getInstanceNoCreation();
										if ( itemEditor != null ) {
											IceEntity parent = NodeAspectUtilities.getParent( nonVisible );
											if ( parent != null && parent instanceof CustomizableCatalogItem ) {
												itemEditor.setItemToFocusAfterRebuild( (CustomizableCatalogItem) parent );
											} else if ( nonVisible instanceof CustomizableCatalogItem ) {
												itemEditor.setItemToFocusAfterRebuild( (CustomizableCatalogItem) nonVisible );
											}
											itemEditor.setNeedsRebuild( true );
										}
									}
								}

								// Model events are fired last, after every state change above has
								// been made.
								getSolution().fireModelEvents();
								return true;
							}
						}.scheduleExecute( CommandModule.getIceConsole() );
					}
				} );
			}
		} );

		rebuildPanel( aspectInEditor.getOriginalItemDescription(), aspectInEditor.getOriginalItemName() );
	}


	/**
	 * Rebuilds every row from scratch. The panel is emptied first, so calling this again never
	 * duplicates rows. A null description or name skips that row.
	 */
	public void rebuildPanel( String originalDescription, String originalItemName ) {
		this.removeAll(  );
		dynamicFields.clear();
		Component componentToFocus = null;
		IceAttributesProvisoryAspect attributes = iceEntity.getAspect( IceAttributesProvisoryAspect.class );
		
		List<String> linkedAttributeKeys;
		
		// An aspect with no custom quote name uses the no-quote key list; otherwise it uses the
		// editable quote keys.
		if ( aspectInEditor.getCustomQuoteUniqueName() == null ){
			linkedAttributeKeys = aspectInEditor.getNoQuoteEditableQuoteAttributeKeys();
		}else{
			linkedAttributeKeys = aspectInEditor.getEditableQuoteAttributeKeys();
		}

		GridBagConstraints constraints = new GridBagConstraints();
		int count = 0;
		int gridy = 0;
		// Rows start at gridy 1. For example, with both originals present the description sits at
		// 1, the name at 2, the quote row at 3 and the first attribute at 4.
		gridy = 1;
		
		// Add original description field
		if( originalDescription != null ){
			addOriginalField( originalDescription, constraints, gridy, "Original Description:" );
			gridy++;
		}

		// Add original item name field
		if( originalItemName != null ){
			addOriginalField( originalItemName, constraints, gridy, "Original Item Name:" );
			gridy++;
		}
		
		// The constraints are reset here because addOriginalField changes them.
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.anchor = GridBagConstraints.FIRST_LINE_START;
		constraints.gridx = 0;
		constraints.gridy = gridy;
		constraints.weightx = 0;
		constraints.weighty = 0;
		// rowAdded becomes true when at least one key exists on the entity, which means at least
		// one attribute row will follow the quote row.
		boolean rowAdded = false;
		if ( linkedAttributeKeys != null ) {
			for ( String key : linkedAttributeKeys ) {
				if ( attributes.containsAttribute( key ) ) 
					rowAdded = true;
				
			}
		}

		// When no attribute row follows, the quote row takes weighty 1 and absorbs the spare
		// height. With the FIRST_LINE_START anchor, the rows then stay at the top.
		if ( linkedAttributeKeys == null || linkedAttributeKeys.size() == 0 || !rowAdded ) {
			constraints.weighty = 1;
		}

		// On every row the label gets a top inset 2 px larger than the control beside it.
		constraints.insets = new Insets( 7, 10, 0, 10 );
		add( quoteLabel, constraints );
		constraints.weightx = 1;
		constraints.gridx = 1;
		constraints.insets = new Insets( 5, 10, 0, 10 );
		add( quoteComboBox, constraints );
		gridy++;

		if ( linkedAttributeKeys != null ) {
			for ( String key : linkedAttributeKeys ) {
				// Keys the entity lacks are skipped and get no row.
				if ( attributes.containsAttribute( key ) ) {

					Attribute attribute = attributes.getAttributeObject( key );
					// The field starts from the aspect's default display value for the key, which
					// is given the attribute's current string value.
					String value = aspectInEditor.getDefaultDisplayValueForAttribute( key, attribute.getValueAsString() );
					String prompt = AttributeUtilities.getPrompt( attribute );

					JLabel label = new JLabel( prompt + ": " );
					label.setFont( EntityDetailsPanel.PROMPT_FONT );
					Component component = null;

					// The quote image key passes the absolute path of the aspect's quote icon file
					// as the last argument; every other key passes null.
					if ( key.equals( "KingMaker_QuoteImageFile" ) ) {
						IceResource resource = aspectInEditor.getCustomQuoteIcon( false );
						component = KingMakerCustomUtilities.buildDynamicComponentPanel( iceEntity, aspectInEditor, attributes, attribute, solution, editor, value, false,
								resource.getFile().getAbsolutePath() );
					} else {
						component = KingMakerCustomUtilities.buildDynamicComponentPanel( iceEntity, aspectInEditor, attributes, attribute, solution, editor, value, false, null );
					}

					// count counts only the rows already added, and it is compared with the full
					// size of the key list. For example, with 3 keys all present, the row added
					// while count is 2 gets weighty 1.
					boolean lastRow = false;
					if ( count + 1 == linkedAttributeKeys.size() ) {
						lastRow = true;
					}

					constraints.fill = GridBagConstraints.HORIZONTAL;
					constraints.anchor = GridBagConstraints.FIRST_LINE_START;
					constraints.gridx = 0;
					constraints.gridy = gridy;
					constraints.weightx = 0;
					constraints.weighty = lastRow ? 1 : 0;
					constraints.insets = new Insets( 7, 10, 0, 10 );
					add( label, constraints );

					constraints.weightx = 1;
					constraints.gridx = 1;
					constraints.insets = new Insets( 5, 10, 0, 10 );
					add( component, constraints );

					component.validate();
					component.repaint();
					count++;
					gridy++;
				}
			}
		}
		// The panel is revalidated after removeAll and the adds so that the new rows are laid out
		// and shown.
		validate();
		repaint();
	}


	/**
	 * Adds a label and a disabled text field as one row at the given gridy. It overwrites fill,
	 * anchor, weights and insets on the shared constraints, so callers must reset them before
	 * adding the next row.
	 */
	public void addOriginalField( String originalItemName, GridBagConstraints constraints, int gridy, String label ) {
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.anchor = GridBagConstraints.FIRST_LINE_START;
		constraints.gridx = 0;
		constraints.gridy = gridy;
		constraints.weightx = 0;
		constraints.weighty = 0;
		constraints.insets = new Insets( 7, 10, 0, 10 );
		JLabel name = new JLabel( label );
		name.setFont( EntityDetailsPanel.PROMPT_FONT );
		add( name, constraints );
		constraints.weightx = 1;
		constraints.gridx = 1;
		constraints.insets = new Insets( 5, 10, 0, 10 );
		JTextField fileField = new JTextField();
		fileField.setText( originalItemName );
		fileField.setToolTipText( originalItemName );
		fileField.setEnabled( false );
		// Putting the caret at 0 keeps the start of long text in view, and the tooltip shows the
		// full text.
		fileField.setCaretPosition( 0 );
		add( fileField, constraints );
	}

}
