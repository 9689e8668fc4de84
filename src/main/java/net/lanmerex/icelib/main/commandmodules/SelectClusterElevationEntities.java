/*
 * For each selected ElevationClusterEntity, asks the cluster to select its own entities; it
 * reports success even when no cluster is selected.
 */
package net.lanmerex.icelib.main.commandmodules;

import java.util.Iterator;

import net.lanmerex.appviews.CommandInterator;
import net.lanmerex.icelib.main.ElevationClusterEntity;

public class SelectClusterElevationEntities extends Command {
	
	public SelectClusterElevationEntities( CommandInterator appView ) {
		super( appView, false );
	}
	
	protected boolean doAction() {
		// The false argument is passed unchanged to getSelectedEntitiesByClass.
		Iterator i = solution.getSelectedEntitiesByClass( ElevationClusterEntity.class, false ).iterator();
		
		while ( i.hasNext() ) {
			ElevationClusterEntity ece = (ElevationClusterEntity) i.next();
			ece.selectYourEntities( true );
		}
		
		return true;
	}

}
