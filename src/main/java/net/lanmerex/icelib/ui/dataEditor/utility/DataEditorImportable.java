/*
 * Declares the import actions an editor offers: from another object, or from a CSV file.
 */
package net.lanmerex.icelib.ui.dataEditor.utility;

import java.io.File;

public interface DataEditorImportable{
    
    public void importFromAnotherObject();
    public String getAnotherObjectHeading();
    public void importFromCSV(File selectedFile);
    
}
