/*
 * Supplies the interactive intent to run for a given draw mode.
 */
package net.lanmerex.icelib.main.interactive;

import net.lanmerex.icelib.main.DrawMode;

public interface InteractiveIntentClient {
    public InteractiveIntent getInteractiveIntent(DrawMode mode);
}
