/*
 * Lists the three message kinds, each holding a title suffix for its log window, a text describing
 * its count and a label for its view button.
 */
package net.dalmedex.icebox.ui.wizard.pages.instablock;

public enum InstaMessageType {

    /**
     * The suffix is appended to a caller's prefix, so the prefix "Import " gives the window title
     * "Import Errors".
     */
    ERROR("Errors"," error messages generated","View Errors"),
    WARNING("Warnings"," warning messages generated","View Warnings"),
    INFO("Info"," information messages generated","View Information");
    
    private String suffix;
    private String messageDesc;
    private String buttonText;
    
    InstaMessageType(String suffix, String desc, String buttonText) {
        this.suffix = suffix;
        this.messageDesc = desc;
        this.buttonText = buttonText;
    }
    
    public String getMessageSuffix() {
        return this.suffix;
    }
    
    public String getMessageDesc() {
        return this.messageDesc;
    }
    
    public String getButtionText() {
        return this.buttonText;
    }
}
