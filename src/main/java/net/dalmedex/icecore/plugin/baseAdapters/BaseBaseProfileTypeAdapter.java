/*
 * Default IceBaseProfileTypeAdapter: addBaseProfileTypesTo leaves the passed collection unchanged,
 * so a subclass overrides it to add its own profile types.
 */
package net.dalmedex.icecore.plugin.baseAdapters;

import java.util.Collection;

import net.dalmedex.icecore.plugin.systemInterfaces.IceBaseProfileTypeAdapter;
import net.dalmedex.industry.walls.GenericBaseProfileType;

public class BaseBaseProfileTypeAdapter implements IceBaseProfileTypeAdapter {

	@Override
	public void addBaseProfileTypesTo( Collection<GenericBaseProfileType> baseProfileTypes )
	{

	}

}
