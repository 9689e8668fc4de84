/*
 * Writes one XML file that groups export heads by path. It searches the entity tree for entities
 * carrying the head aspect, buckets them by each aspect's getPath, and visits the paths in sorted
 * order. For each path it opens the parent elements it needs, reusing any still open from the
 * previous path. It then wraps each head in an element named by the path's last segment and lets
 * that head's aspect export. The shared state is a stack of open element names, and whatever
 * remains open is closed at the end.
 */
package com.dalmedex.icebox.icecore.exporting;

import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BucketedCustomXMLExporter extends BaseCustomXMLExporter {

	/**
	 * Keys are paths returned by getPath; each value keeps its heads in the order the depth-first
	 * search met them.
	 */
	private Map<String, Collection<IceEntity>> headEntities = new HashMap<String, Collection<IceEntity>>();
	private Class<? extends IceCustomXMLExportHeadEntityAspect> expectedHeadEntityAspect;
	/**
	 * Stack of open element names, outermost first; enterNode pushes a name and exitNode pops one.
	 */
	private List<String> currentNodeNames = new ArrayList<String>();
	
	public BucketedCustomXMLExporter( Class<? extends IceCustomXMLExportHeadEntityAspect> expectedHeadEntityAspect ) {
		this.expectedHeadEntityAspect = expectedHeadEntityAspect;
	}

	@Override
	protected void exportOne() throws IOException {
		super.exportOne();
		
		headhunt( getRoot() );

		// HashMap key order is arbitrary, so the keys are copied and sorted; sorting puts paths
		// with a common prefix next to each other, which lets switchToNodes keep shared parent
		// elements open.
		List<String> sortedPaths = new ArrayList<String>( headEntities.keySet() );
		sortPaths( sortedPaths );
		for( String path : sortedPaths ) {
			Collection<IceEntity> entityList = headEntities.get( path );
			processEnterPath( path, entityList );
			processHeads( path, entityList );
			processExitPath( path, entityList );
		}

		// Closes the parent elements still open after the last path.
		closeRemainingNodes();
	}

	private void closeRemainingNodes() throws IOException {
		while( currentNodeNames.size() > 0 ) {
			exitNode();
		}
	}

	protected List<String> pathToNodeNames(String path) {
		// Splitting "/a/b/c" gives ["", "a", "b", "c"]; the empty leading piece is skipped, giving
		// [a, b, c].
		String[] parts = path.split( "/" );
		
		List<String> newList = new ArrayList<String>( parts.length );
		for( int i = 0; i < parts.length; i++ ) {
			if( parts[ i ] == null ) { continue; }
			if( parts[ i ].isEmpty() ) { continue; }
			newList.add( parts[ i ] );
		}
		
		return newList;
	}
	
	protected void enterNode( String nodeName ) throws IOException {
		getContext().getWriter().writeElement( nodeName );
		currentNodeNames.add( nodeName );
	}

	protected void exitNode() throws IOException {
		int len = currentNodeNames.size();
		// Popping an empty stack would write an unmatched end tag, so it fails instead.
		if( len == 0 ) { throw new IllegalStateException(getClass() + "::exitNode has exited too many times." ); }
		
		getContext().getWriter().closeElement( currentNodeNames.get( len - 1 ) );
		currentNodeNames.remove( len - 1 );
	}

	protected void switchToNodes( List<String> desiredNodeNames ) throws IOException {
		//find the index of the last element they have in common
		int commonUpTo = -1;
		for( int i = 0; i < currentNodeNames.size(); i++ ) {
			if( i >= desiredNodeNames.size() ) { break; }
			if( !currentNodeNames.get( i ).equals( desiredNodeNames.get( i ) ) ) { break; }
			commonUpTo++;
		}
		
		//exit the currently-open nodes until we get to the same level at which we have
		// some common nodes.
		for( int i = currentNodeNames.size() - 1; i > commonUpTo; i-- ) {
			exitNode();
		}
		
		//descend into the desired nodes that we do not yet have entered.
		for( int i = commonUpTo + 1; i < desiredNodeNames.size(); i++ ) {
			enterNode( desiredNodeNames.get( i ) );
		}
	}
	
	protected void processEnterPath( String path, Collection<IceEntity> heads ) throws IOException {
		//open nodes in the path up to the path's second-to-last node. 
		List<String> parts = pathToNodeNames( path );
		// Drops the last segment, because processHeads writes that element once per head;
		// "/export/items/item" opens export and items, while "/head" opens nothing and closes any
		// open parents. A path with no segments makes this remove throw IndexOutOfBoundsException.
		parts.remove( parts.size() - 1 );
		switchToNodes( parts );
	}
	
	protected void processHeads( String path, Collection<IceEntity> heads ) throws IOException {
		// Takes the last piece of a plain split, so for "/head" the per-head element is named
		// "head".
		String[] parts = path.split( "/" );
		String lastNodeInPath = parts[ parts.length - 1 ];
		
		//foreach head
		for( IceEntity head : heads ) {
			//enter
			processEnterHead( lastNodeInPath, head );
			//process head
			processHead( lastNodeInPath, head );
			//exit
			processExitHead( lastNodeInPath, head );
		}
		
	}
	
	protected void processEnterHead( String lastNodeInPath, IceEntity head ) throws IOException {
		getContext().getWriter().writeElement( lastNodeInPath );
	}
	
	protected void processHead( String lastNodeInPath, IceEntity head ) throws IOException {
		// Each head reaching this point was bucketed by headhunt after findAspect returned a
		// non-null aspect of this type.
		IceCustomXMLExportHeadEntityAspect aspect = (IceCustomXMLExportHeadEntityAspect) head.getAspect(expectedHeadEntityAspect);
		aspect.export( getContext() );
	}
	
	private void processExitHead( String lastNodeInPath, IceEntity head ) throws IOException {
		getContext().getWriter().closeElement( lastNodeInPath );
	}
	
	protected void processExitPath( String path, Collection<IceEntity> heads ) throws IOException {
		//nothing to do here.
	}

	/**
	 * Depth-first search: an entity carrying the head aspect is bucketed and its subtree is not
	 * searched further, so a head nested inside another head is left to the outer head's own
	 * export.
	 */
	private void headhunt( IceEntity e ) {
		IceCustomXMLExportHeadEntityAspect o = e.findAspect( expectedHeadEntityAspect );
		if( o != null ) {
			String path = o.getPath();
			
			Collection<IceEntity> l = headEntities.get( path );
			if( l == null ) {
				l = new ArrayList<IceEntity>();
				headEntities.put( path, l );
			}
			
			l.add( e );
		} else {
			Iterable<IceEntity> childs = NodeAspectUtilities.getChildren( e );
			for( IceEntity child : childs ) {
				headhunt( child );
			}
		}
	}
	
	/**
	 * Uses natural String order; subclasses can override this to change the order in which paths
	 * are written.
	 */
	protected void sortPaths( List<String> paths ) {
		Collections.sort( paths );
	}
}
