/*
 * A labelled drop-down menu entry, empty by default, whose picked method runs when it is chosen.
 */
package net.lanmerex.icelib.ui.dataEditor.cell;

public abstract class DropDownCellItem {
    private String text;

    public DropDownCellItem() {
        this.text = "";
    }

    public DropDownCellItem(String text) {
        this.text = text;
    }

    public String getText() {
        return this.text;
    }

    public abstract void picked();
}
