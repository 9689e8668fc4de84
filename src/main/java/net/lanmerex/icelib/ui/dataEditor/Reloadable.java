package net.lanmerex.icelib.ui.dataEditor;

/**
 * Views that can reload themselves, either quickly or in full.
 */
public interface Reloadable {
    /**
     * Does a quick reload of the view.
     */
    public void reload();

    /**
     * Reloads the entire view.
     */
    public void reloadFull();
}
