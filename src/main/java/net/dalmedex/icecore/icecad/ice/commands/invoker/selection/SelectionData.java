/*
 * Marker interface that bounds the data types parsers and selection operations may produce.
 */
package net.dalmedex.icecore.icecad.ice.commands.invoker.selection;

public interface SelectionData
{
}
