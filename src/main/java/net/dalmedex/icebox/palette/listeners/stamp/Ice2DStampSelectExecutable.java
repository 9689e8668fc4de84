/*
 * Queued stamp-select task that passes its stamp path to the palette utilities' stamp-select
 * handler.
 */
package net.dalmedex.icebox.palette.listeners.stamp;

import net.dalmedex.icebox.palette.utilities.ProductPaletteUtilities;

public class Ice2DStampSelectExecutable extends StampSelectExecutable
{
    /**
     * Creates a Ice2D specific stamp select executable.
     */
    public Ice2DStampSelectExecutable() {
        super(true);
    }


    @Override
    public void executeTask() {
        // Uses the path stored by setStampPath, so that call must come first.
        ProductPaletteUtilities.handleStampSelect(path);
    }
}
