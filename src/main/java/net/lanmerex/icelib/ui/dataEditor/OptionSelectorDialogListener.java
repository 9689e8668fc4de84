/*
 * Callback that receives the option selector dialog when its OK button is pressed.
 */
package net.lanmerex.icelib.ui.dataEditor;

import net.lanmerex.icelib.ui.dataEditor.dialogs.OptionSelectorDialog;

public interface OptionSelectorDialogListener {
    public void okPressed(OptionSelectorDialog optionSelectorDialog);
}
