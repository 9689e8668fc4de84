package net.lanmerex.icelib.ui.attribute.explorer.ui.category;

/*
 * CategoryStateListener -- a simple listener that will be fired when a category
 * in the panel with the category checkboxes is checked / unchecked
 */
public interface CategoryStateListener {

    public void categoryStateChanged(String name, boolean value);

}
