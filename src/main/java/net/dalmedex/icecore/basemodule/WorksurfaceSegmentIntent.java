/*
 * Empty placeholder type with no fields or methods.
 */
package net.dalmedex.icecore.basemodule;

public class WorksurfaceSegmentIntent
{
}
