/*
 * Exposes the original EntityObject that a copy was made from.
 */
package net.lanmerex.icelib.main.commandmodules.icecad.copypaste;

import net.lanmerex.icelib.main.EntityObject;

public interface CopyData {
    EntityObject getOriginalEntityObject();
}
