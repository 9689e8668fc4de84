/*
 * Deprecated, empty class with no members and no interface, so it adds no behavior.
 */
package net.dalmedex.icecore.plugin.baseAdapters;

@Deprecated
public class BaseIceCoreExtensionAdapter
{

}
