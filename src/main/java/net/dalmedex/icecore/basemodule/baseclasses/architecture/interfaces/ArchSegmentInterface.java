/*
 * Gives arch segments their own type under Segment, adding no members.
 */
package net.dalmedex.icecore.basemodule.baseclasses.architecture.interfaces;

import net.dalmedex.icecore.basemodule.interfaces.Segment;

public interface ArchSegmentInterface extends Segment
{
}
