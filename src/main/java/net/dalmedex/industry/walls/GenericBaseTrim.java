/*
 * Empty marker interface; implementing it adds only the type, no methods.
 */
package net.dalmedex.industry.walls;

public interface GenericBaseTrim
{
}
