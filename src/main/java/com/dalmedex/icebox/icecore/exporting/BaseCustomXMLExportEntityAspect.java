package com.dalmedex.icebox.icecore.exporting;

import com.dalmedex.icebox.icecore.aspects.BasicAspect;
import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.io.IOException;
import java.util.List;

/**
 * Exports its host node, then walks the descendants and hands each subtree to the first node found
 * with the expected child aspect.
 */
public class BaseCustomXMLExportEntityAspect extends BasicAspect implements
		IceCustomXMLExportEntityAspect {

	private Class<? extends IceCustomXMLExportEntityAspect> expectedChildExportEntityAspect;
	
	public BaseCustomXMLExportEntityAspect(Class<? extends IceCustomXMLExportEntityAspect> expectedChildExportEntityAspect) {
		this.expectedChildExportEntityAspect = expectedChildExportEntityAspect;
	}
	
	@Override
	public void export(IceCustomXMLExportContext context) throws IOException {
		//write this node out
		exportThis(context);
		
		//write this node's children out 
		exportChildren(context);

	}

	protected void exportThis(IceCustomXMLExportContext context) throws IOException {
		//subclasses can override this to write appropriate data to the context's writer, for this node.
	}
	
	protected void exportChildren(IceCustomXMLExportContext context) throws IOException {
		Iterable<IceEntity> childs = NodeAspectUtilities.getChildren( getHostEntity() );
		for( IceEntity e : childs ) {
			exportChild( e, context );
		}
	}

	protected void exportChild(IceEntity entity, IceCustomXMLExportContext context) throws IOException {
		// A child with the expected aspect exports itself and its whole subtree. A child without
		// it is skipped, but the search goes on into its children.
		IceCustomXMLExportEntityAspect aspect = entity.findAspect( expectedChildExportEntityAspect );
		if( aspect != null ) {
			//process this child
			aspect.export( context );
		} else {
			//don't process this child, but check its children
			Iterable<IceEntity> childs = NodeAspectUtilities.getChildren( entity );
			for( IceEntity e : childs ) {
				exportChild( e, context );
			}
		}
	}

}
