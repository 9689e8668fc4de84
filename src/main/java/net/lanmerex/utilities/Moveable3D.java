package net.lanmerex.utilities;

import net.dalmedex.icecore.basemodule.interfaces.lightweight.Moveable;

/**
 *
 * Interface for Moveable Objects.
 *
 *
 */
public interface Moveable3D extends Moveable {
}
