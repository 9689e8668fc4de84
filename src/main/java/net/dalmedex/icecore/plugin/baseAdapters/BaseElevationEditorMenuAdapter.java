/*
 * Deprecated, empty implementation of IceElevationEditorMenuAdapter that declares no members of
 * its own.
 */
package net.dalmedex.icecore.plugin.baseAdapters;

import net.dalmedex.icecore.plugin.systemInterfaces.IceElevationEditorMenuAdapter;

@Deprecated
public class BaseElevationEditorMenuAdapter implements IceElevationEditorMenuAdapter
{

}
