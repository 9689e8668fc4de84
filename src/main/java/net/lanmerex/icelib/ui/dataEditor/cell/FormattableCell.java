/*
 * Lets a cell return the component used to draw it.
 */
package net.lanmerex.icelib.ui.dataEditor.cell;

import java.awt.Component;

public interface FormattableCell {

    Component formatView(Component component);
}
