/*
 * Duplicates one non-visible catalog item chosen in a report table. The interaction is active only
 * for a single selected row. On interact it resolves that row through its own copy of the row-id
 * map, clones the item, and schedules a command on the ICE event queue that adds the clone to the
 * solution.
 */
package com.dalmedex.icebox.icecore.nonvisibles.reportTable;

import com.dalmedex.icebox.icecore.entity.IceEntity;
import com.dalmedex.icebox.icecore.nonvisibles.commands.AddNewCustomCatalogItemCommand;
import com.dalmedex.icebox.icecore.nonvisibles.system.CustomizableCatalogItem;
import com.dalmedex.icebox.icecore.reporttable.data.providers.interactions.BaseReportTableInteraction;
import com.dalmedex.icebox.icecore.reporttable.data.providers.interactions.ReportTableInteractionArguments;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.canvas2d.ICEEventQueue;
import net.lanmerex.icebox.canvas2d.IceQueueExecutable;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.commandmodules.CommandModule;

import org.apache.commons.lang.NullArgumentException;

public class DuplicateNonVisibleItemInteraction extends BaseReportTableInteraction {

	public static final String DUPLICATE_ITEM_INTERACTION_ID = "Duplicate";

	private final Map<String, IceEntity> itemsMap;
	private final Solution solution;

	public DuplicateNonVisibleItemInteraction( final Map<String, IceEntity> itemsMap, final Solution solution ) {
		super();

		if( itemsMap == null ) throw new NullArgumentException( "itemsMap" );
		// The map is copied, so a later table refresh that clears or refills the caller's map does
		// not change which ids this interaction resolves.
		this.itemsMap = new HashMap<>( itemsMap );

		if( solution == null ) throw new NullArgumentException( "solution" );
		this.solution = solution;
	}

	@Override
	public boolean isActive( final List<String> sourceItemIds ) {
		// A null, empty or multi-row selection disables the action; for example, two selected ids
		// give false.
		return ( ( ( sourceItemIds != null ) && ( sourceItemIds.size() == 1 ) ) );
	}

	@Override
	public void interact( final ReportTableInteractionArguments args ) {
		// This is null when no selected id maps to a catalog item, and in that case nothing is
		// scheduled.
		final CustomizableCatalogItem nonVisible = NonVisibleReportTableSource.getNonVisible( args.getSourceItemIds(), itemsMap );
		if( nonVisible != null ) {

			// The clone is taken now, on the calling thread, while the add command only runs later
			// from the event queue.
			final CustomizableCatalogItem clone = (CustomizableCatalogItem) ( (EntityObject) nonVisible ).clone();

			ICEEventQueue.scheduleEvent( new IceQueueExecutable() {
				@Override
				public void executeTask()
				{
					new AddNewCustomCatalogItemCommand( IceBoxApp.getMainPanel(), solution, clone, false ).scheduleExecute( CommandModule.getIceConsole() );
				}
			} );
		}
	}

}
