/*
 * Palette observation for a category change that also carries the tree node meant to hold the
 * category, so observers can still place the category when its own node is not yet in the tree.
 */
package net.dalmedex.icebox.palette.observable;

import javax.swing.tree.DefaultMutableTreeNode;

import net.dalmedex.icebox.palette.Category;

public class CategoryObservation extends PaletteObservation
{
    protected final Category category;
    private final DefaultMutableTreeNode parentPaletteTreeNode;

    public CategoryObservation(DefaultMutableTreeNode parentPaletteTreeNode,
            final Category category, final Crud crud) {
        super(crud);
        this.category = category;
        this.parentPaletteTreeNode = parentPaletteTreeNode;
    }

    @Override
    public ObservationType getObservationType() {
        return ObservationType.category;
    }

    public Category getCategory() {
        return category;
    }


    /**
     * The constructor does not reject null here; PaletteCadObserver then has no fallback node to
     * send.
     */
    public DefaultMutableTreeNode getParentPaletteTreeNode() {
        return parentPaletteTreeNode;
    }
}
