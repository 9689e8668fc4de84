/*
 * A selector attribute whose custom chooser action opens a file chooser that shows only .ase and
 * .i3dx files. It returns the chosen path, or null if the dialog is not approved.
 */
package net.lanmerex.icelib.main.attributes.proxy;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.filechooser.FileNameExtensionFilter;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.ui.attribute.explorer.ui.AttributeExplorerMainFrame;
import net.dalmedex.common.ui.IceFileChooser;

public class FileSelectorAttributeProxy extends SelectorAttributeProxy {

    public FileSelectorAttributeProxy(String key, String prompt) {
        super(key, prompt);
    }

    public CustomChooserAttributeAction getCustomChooserEditorAction(final EntityObject entityObject) {
        return new CustomChooserAttributeAction() {
            public String execute() {
                JFileChooser chooser = new IceFileChooser();
                chooser.setFileFilter(new FileNameExtensionFilter("ASE & i3Dx models", "ase", "i3dx"));
                chooser.setAcceptAllFileFilterUsed(false);
                // The attribute explorer frame is preferred as dialog owner; the application frame
                // is the fallback when getInstance returns null.
                JFrame parent;
                parent = AttributeExplorerMainFrame.getInstance();
                if (parent == null) {
                    parent = IceBoxApp.getAAppFrame();
                }
                if (chooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION) {
                    return chooser.getSelectedFile().getPath();
                } else {
                    // On cancel the chooser is hidden and null tells the caller nothing was
                    // picked.
                    chooser.setVisible(false);
                }
                return null;
            }
        };
    }
	
}
