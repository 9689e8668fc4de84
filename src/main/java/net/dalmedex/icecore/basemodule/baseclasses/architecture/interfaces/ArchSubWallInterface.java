/*
 * Gives arch sub-walls their own type under SubILineInterface, adding no members.
 */
package net.dalmedex.icecore.basemodule.baseclasses.architecture.interfaces;

import net.dalmedex.icecore.basemodule.interfaces.SubILineInterface;

public interface ArchSubWallInterface extends SubILineInterface
{
}
