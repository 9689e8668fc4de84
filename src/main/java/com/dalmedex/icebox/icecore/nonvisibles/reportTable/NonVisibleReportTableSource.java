/*
 * Supplies the report table of non-visible catalog items for a solution. getFieldNodes rebuilds
 * the rows from the catalog items in the solution's containers and records each row's id against
 * its item in itemsMap. getInteraction then builds the named interactions over that map. As a
 * model events listener of the solution, the source forwards each event to its data change
 * listeners, and dispose notifies the close listeners.
 */
package com.dalmedex.icebox.icecore.nonvisibles.reportTable;

import com.dalmedex.icebox.icecore.entity.IceEntity;
import com.dalmedex.icebox.icecore.nonvisibles.system.CustomizableCatalogItem;
import com.dalmedex.icebox.icecore.nonvisibles.utils.CatalogItemUtilities;
import com.dalmedex.icebox.icecore.reporttable.data.providers.BaseReportTableSource;
import com.dalmedex.icebox.icecore.reporttable.data.providers.ReportTableItemSource;
import com.dalmedex.icebox.icecore.reporttable.data.providers.interactions.ReportTableInteraction;
import com.dalmedex.icebox.icecore.reporttable.interactions.BasicItemSelectionInteraction;
import com.dalmedex.icebox.icecore.reporttable.interactions.CustomizationEditorInteraction;
import com.dalmedex.icebox.icecore.reporttable.interactions.DeleteItemInteraction;
import com.dalmedex.icebox.icecore.reporttable.interactions.PropertyEditorInteraction;
import com.dalmedex.icebox.icecore.ui.listeners.DataChangeEventArguments;
import com.dalmedex.icebox.icecore.ui.listeners.DataChangeListener;
import com.dalmedex.icebox.icecore.ui.listeners.DataChangeNotifier;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.report.ReportSettings;

public class NonVisibleReportTableSource extends BaseReportTableSource implements DataChangeNotifier, Solution.FireModelEventsListener {
    public static final String NON_VISIBLE_ITEM_REPORT_TABLE_CONFIG_NAME = "nonVisibleReport.properties";

    public static final String NON_VISIBLE_ITEM_FIELD = "Item";
    public static final String NON_VISIBLE_IMAGE_FIELD = "Icon";
    public static final String NON_VISIBLE_DESC_FIELD = "Description";
    public static final String NON_VISIBLE_QUANTITY_FIELD = "Quantity";
    public static final String NON_VISIBLE_MANUFACTURER_CATEGORY_FIELD = "ManufacturerCategory";

    /**
     * Keys are row ids, which are new random UUIDs on each refresh, so ids from an earlier
     * getFieldNodes call stop resolving once it runs again.
     */
    private Map<String, IceEntity> itemsMap = new HashMap<>();
    private List<DataChangeListener> listeners = new ArrayList<DataChangeListener>();
    private List<DataChangeListener> closeListeners = new ArrayList<DataChangeListener>();
    private Solution solution;

    public NonVisibleReportTableSource(Solution solution) {
	this.solution = solution;
    }

    @Override
    public ReportSettings getSettings() {
	return null;
    }

    @Override
    public List<ReportTableItemSource> getFieldNodes() {
	// refresh the itemsMap
	itemsMap.clear();
	List<ReportTableItemSource> itemSource = new ArrayList<ReportTableItemSource>();
	List<CustomizableCatalogItem> catalogItems = CatalogItemUtilities.getCatalogItemsFromContainers( this.solution );
	for( CustomizableCatalogItem item : catalogItems ) {
	    NonVisibleItemReportTableItemSource nvItem = new NonVisibleItemReportTableItemSource( item );
	    // getItemId is first called here, which fixes the row's id before the table receives the
	    // row.
	    itemsMap.put( nvItem.getItemId(), item );
	    itemSource.add( nvItem );
	}
	return itemSource;
    }

    @Override
    public ReportTableInteraction getInteraction( final String interactionName ) {
	// "Properties" and "Finishes" build the same editor and differ only in the boolean flag passed
	// to it.
	if( "Properties".equals( interactionName ) ) {
	    return new PropertyEditorInteraction( itemsMap, solution, false );
	}
	if( "Finishes".equals( interactionName ) ) {
	    return new PropertyEditorInteraction( itemsMap, solution, true );
	}
	else if( "Delete".equals( interactionName ) ) {
	    return new DeleteItemInteraction( itemsMap, solution );
	}
	else if( TransferNonVisibleItemInteraction.TRANSER_ITEM_INTERACTION_ID.equals( interactionName ) ) {
	    return new TransferNonVisibleItemInteraction( itemsMap, solution );
	}
	else if( DuplicateNonVisibleItemInteraction.DUPLICATE_ITEM_INTERACTION_ID.equals( interactionName ) ) {
	    return new DuplicateNonVisibleItemInteraction( itemsMap, solution );
	}
	else if( "BasicSelectionInteraction".equals( interactionName ) ) {
	    // These interactions expect a list of entities per row, so each entry is wrapped as a
	    // one-element list; for example, id "abc" mapped to item X becomes "abc" mapped to [X].
	    Map<String, List<IceEntity>> entityMap = itemsMap.entrySet().stream()
		    .collect( Collectors.toMap( entry -> entry.getKey(), entry -> Arrays.asList( entry.getValue() ) ) );
	    return new BasicItemSelectionInteraction( entityMap, solution );
	}
	else if( "CustomizationEditorInteraction".equals( interactionName ) ) {
	    Map<String, List<IceEntity>> entityMap = itemsMap.entrySet().stream()
		    .collect( Collectors.toMap( entry -> entry.getKey(), entry -> Arrays.asList( entry.getValue() ) ) );
	    return new CustomizationEditorInteraction( entityMap, solution,
		    new BasicItemSelectionInteraction( entityMap, solution ) );
	}

	// Any unrecognised interaction name yields null.
	return null;
    }

    @Override
    // inform listener that our data has changed
    public void modelEventsFired( boolean topLevelChanged, boolean solveNeeded, boolean updateSpacings ) {
	DataChangeEventArguments args = new DataChangeEventArguments();
	for( DataChangeListener listener : listeners ) {
	    listener.handleDataChanged( args );
	}
    }

    @Override
    public void addDataChangeListener( DataChangeListener listener ) {
	listeners.add( listener );
	// Each add registers this source with the solution, and each removal unregisters it, whichever
	// listener was removed.
	solution.addFireModelEventsListener( this );

    }

    @Override
    public void removeDataChangeListener( DataChangeListener listener ) {
	listeners.remove( listener );
	solution.removeFireModelEventsListener( this );
    }

    @Override
    public void addDataSourceClosedListener( DataChangeListener listener ) {
	closeListeners.add( listener );
    }

    @Override
    public void removeDataSourceClosedListener( DataChangeListener listener ) {
	closeListeners.remove( listener );
    }

    /**
     * Returns the item for the first id, in list order, that maps to a CustomizableCatalogItem,
     * skipping ids that are missing or map to other entities. The result is null when either
     * argument is null or no id matches.
     */
    public static CustomizableCatalogItem getNonVisible( List<String> itemIds, Map<String, IceEntity> itemsMap ) {
	CustomizableCatalogItem nonVisible = null;

	if( ( itemsMap != null ) && ( itemIds != null ) ) {
	    for( String sourceItemId : itemIds ) {
		IceEntity ice = itemsMap.get( sourceItemId );
		if( ice instanceof CustomizableCatalogItem ) {
		    nonVisible = (CustomizableCatalogItem) ice;
		    break;
		}
	    }
	}

	return nonVisible;
    }

    public void dispose() {
	DataChangeEventArguments args = new DataChangeEventArguments();
	// The listeners are copied into a set first, so a listener added twice is called once and a
	// listener that removes itself while handling the event does not disturb the loop. The set
	// keeps no order.
	closeListeners.stream().collect( Collectors.toSet() ).forEach( e -> e.handleDataChanged( args ) );
    }

}
