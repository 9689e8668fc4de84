/*
 * Moves one non-visible catalog item onto another catalog quote that the user picks.
 * getPossibleQuotesToTransferTo builds a map from quote short name to category out of the item's
 * Possible_Custom_Quotes attribute, keeping only quotes that some plugin quote adapter serves.
 * isActive enables the action for a single row whose map is non-empty. interact lets the user pick
 * a category and then schedules TransferItemCommand on the ICE event queue to write the chosen
 * quote and category onto the item.
 */
package com.dalmedex.icebox.icecore.nonvisibles.reportTable;

import com.dalmedex.icebox.icecore.aspects.IceAttributesProvisoryAspect;
import com.dalmedex.icebox.icecore.entity.IceEntity;
import com.dalmedex.icebox.icecore.nonvisibles.system.CustomizableCatalogItem;
import com.dalmedex.icebox.icecore.reporttable.data.providers.interactions.BaseReportTableInteraction;
import com.dalmedex.icebox.icecore.reporttable.data.providers.interactions.ReportTableInteractionArguments;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Window;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.canvas2d.ICEEventQueue;
import net.lanmerex.icebox.canvas2d.IceQueueExecutable;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.commandmodules.Command;
import net.lanmerex.icelib.main.commandmodules.exception.CommandException;
import net.dalmedex.icecore.plugin.PluginManager;
import net.dalmedex.icecore.plugin.systemInterfaces.IceQuoteAdapter;

import org.apache.commons.lang.NullArgumentException;

public class TransferNonVisibleItemInteraction extends BaseReportTableInteraction {

	public static final String TRANSER_ITEM_INTERACTION_ID = "Transfer Item";

	private final Map<String, IceEntity> itemsMap;
	private final Solution solution;

	public TransferNonVisibleItemInteraction( final Map<String, IceEntity> itemsMap, final Solution solution )
	{
		super();

		if( itemsMap == null ) throw new NullArgumentException( "itemsMap" );
		// The map is copied so that a later table refresh, which clears the source's map, leaves
		// this interaction's ids intact.
		this.itemsMap = new HashMap<>( itemsMap );

		if( solution == null ) throw new NullArgumentException( "solution" );
		this.solution = solution;
	}

	@Override
	public boolean isActive( final List<String> sourceItemIds )
	{
		if( ( sourceItemIds != null ) && ( sourceItemIds.size() == 1 ) ) {
			CustomizableCatalogItem catalogItem = NonVisibleReportTableSource.getNonVisible( sourceItemIds, itemsMap );
			if( catalogItem != null ) {
				Map<String, String> quotes = getPossibleQuotesToTransferTo( catalogItem );
				// For example, an item whose attribute is empty gives an empty map, and the action
				// stays disabled.
				return ( quotes.isEmpty() == false );
			}
		}
		return false;
	}

	protected Map<String, String> getPossibleQuotesToTransferTo( final CustomizableCatalogItem catalogItem )
	{
		Map<String, String> quotesToTransferTo = new HashMap<>();
		IceAttributesProvisoryAspect cpa = catalogItem.getAspect( IceAttributesProvisoryAspect.class );
		String quotesString = cpa.stringValue( "Possible_Custom_Quotes", "" );
		// The value is a comma list of short-name:category pairs. An empty value splits into one
		// empty element, which the length check below drops.
		String[] possibleQuotes = quotesString.split( "," );

		for( String quote : possibleQuotes ) {
			String[] quoteSplit = quote.split( ":" );
			// Pairs with no colon, or with more than one, are dropped; for example, "A:X,B,C:Y:Z"
			// keeps only "A:X", and only if an adapter reports "A" as its short name.
			if( quoteSplit.length == 2 ) {

				String quoteShortName = quoteSplit[0];
				String quoteCategory = quoteSplit[1];

				Iterable<IceQuoteAdapter> iceQuoteAdapters = PluginManager.getIceBoxMainPanelCustomizer().getIceQuoteAdapters();
				for( IceQuoteAdapter iceQuoteAdapter : iceQuoteAdapters ) {
					if( quoteShortName.equals( iceQuoteAdapter.getManufacturerQuoteShortName() ) == true ) {
						// Because the map is keyed by short name, a short name listed twice keeps
						// the category given last.
						quotesToTransferTo.put( quoteShortName, quoteCategory );
						break;
					}
				}
			}
		}

		return quotesToTransferTo;
	}

	@Override
	public void interact( final ReportTableInteractionArguments args )
	{
		final CustomizableCatalogItem catalogItem = NonVisibleReportTableSource.getNonVisible( args.getSourceItemIds(), itemsMap );
		if( catalogItem != null ) {
			Map<String, String> possibleQuotes = getPossibleQuotesToTransferTo( catalogItem );

			IceAttributesProvisoryAspect cpa = catalogItem.getAspect( IceAttributesProvisoryAspect.class );
			// The current quote picks the initial selection; when the current quote is not in the
			// map, get returns null and no category is preselected.
			String customQuote = cpa.stringValue( "Custom_Quote", "" );

			String message = "Select the catalog quote this item will appear on:";
			String title = "Transfer Item to...";

			Object originalSourceObj = args.getSource();
			Component component = null;
			if( originalSourceObj instanceof Component ) {
				// Walks up the ancestors of the event source to the nearest window, which then
				// owns the dialog; the main window is used when none is found.
				component = ( (Component) originalSourceObj ).getParent();
				while( !( component instanceof Window || component instanceof Frame ) && component != null ) {
					component = component.getParent();
				}
			}

			if( component == null ) {
				component = IceBoxApp.getMainPanel().getMainWindow();
			}

			// The choices shown are categories, not short names, so the quote is recovered below
			// by matching the chosen value.
			Object selectedValue = JOptionPane.showInputDialog( component, message, title,
					JOptionPane.QUESTION_MESSAGE, null/* icon */,
					possibleQuotes.values().toArray()/* selectionValues */,
					/* initialSelectionValue */possibleQuotes.get( customQuote ) );

			// Null means the dialog was cancelled, and the item is left unchanged.
			if( selectedValue != null ) {

				Map.Entry<String, String> final_quote = null;
				// When several quotes share the chosen category, the first one in the map's
				// iteration order wins.
				for( Map.Entry<String, String> entry : possibleQuotes.entrySet() ) {
					if( entry.getValue().equals( selectedValue ) == true ) {
						final_quote = entry;
						break;
					}
				}

				if( final_quote != null ) {
					final String quoteKey = final_quote.getKey();
					final String category = final_quote.getValue();
					ICEEventQueue.scheduleEvent( new IceQueueExecutable() {
						@Override
						public void executeTask()
						{
							new TransferItemCommand( solution, catalogItem, quoteKey, category ).scheduleExecute();
						}
					} );
				}
			}
		}
	}

	/**
	 * Overwrites the item's Custom_Quote and CatalogItemManufacturerCategory attributes with the
	 * chosen pair and then fires the solution's model events, so that registered listeners such as
	 * NonVisibleReportTableSource learn of the change.
	 */
	private class TransferItemCommand extends Command {

		private CustomizableCatalogItem catalogItem;
		private String quoteKey;
		private String category;

		public TransferItemCommand( final Solution solution, final CustomizableCatalogItem catalogItem, final String quoteKey,
				final String category )
		{
			super( solution, true );
			this.catalogItem = catalogItem;
			this.quoteKey = quoteKey;
			this.category = category;
		}

		@Override
		protected boolean doAction() throws CommandException
		{
			catalogItem.getAspect( IceAttributesProvisoryAspect.class ).createAttribute( "Custom_Quote",
					quoteKey, true, false );
			catalogItem.getAspect( IceAttributesProvisoryAspect.class ).createAttribute( "CatalogItemManufacturerCategory", category,
					true, false );
			solution.fireModelEvents();
			return true;
		}

	}

}
