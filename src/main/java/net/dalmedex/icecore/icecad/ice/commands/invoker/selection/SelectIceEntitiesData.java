/*
 * Empty marker type; the matching parser returns null rather than an instance.
 */
package net.dalmedex.icecore.icecad.ice.commands.invoker.selection;

public class SelectIceEntitiesData implements SelectionData
{
    
}
