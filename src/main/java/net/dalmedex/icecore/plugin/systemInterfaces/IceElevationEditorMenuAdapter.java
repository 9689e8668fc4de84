package net.dalmedex.icecore.plugin.systemInterfaces;

/**
 * Deprecated marker interface for Elevation Editor menu customizations; it has no members.
 *
 * 
 */
@SuppressWarnings({"JavaDoc"})
@Deprecated
public interface IceElevationEditorMenuAdapter
{
}
