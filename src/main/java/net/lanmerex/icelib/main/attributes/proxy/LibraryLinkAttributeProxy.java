/*
 * Proxies an option attribute whose prompt also carries a library id, written as "id,prompt". Each
 * constructor and each setPrompt call splits a comma-containing prompt into libraryID and the
 * visible prompt. getPromptForEditor joins them again for the editor, so the two methods form a
 * round trip.
 */
package net.lanmerex.icelib.main.attributes.proxy;

import java.util.Vector;

import net.lanmerex.icelib.main.attributes.LibraryLinkValueAttribute;
import net.lanmerex.icelib.ui.OptionProxyValue;

public class LibraryLinkAttributeProxy extends OptionAttributeProxy {
    private String libraryID;

    public LibraryLinkAttributeProxy(String key, String prompt, int index, boolean requiredForUse, boolean editeByUser, Vector<OptionProxyValue> aValues, OptionProxyValue operand1, OptionProxyValue operand2) {
        super(key, prompt, index, requiredForUse, editeByUser, aValues, operand1, operand2);
        // Cleared before updatePrompt so that a prompt without a comma leaves no library id. The
        // prompt must be non-null, because updatePrompt calls contains on it.
        libraryID = null;
        updatePrompt(prompt);
    }

    public LibraryLinkAttributeProxy(String key, String prompt, int index, boolean requiredForUse, boolean editeByUser, Vector<OptionProxyValue> aValues, Vector aTableValues, OptionProxyValue result) {
        super(key, prompt, index, requiredForUse, editeByUser, aValues, aTableValues, result);
        libraryID = null;
        updatePrompt(prompt);
    }

    public LibraryLinkAttributeProxy(String key, String prompt, Vector<OptionProxyValue> aValues, Vector aTableValues, OptionProxyValue result) {
        super(key, prompt, aValues, aTableValues, result);
        libraryID = null;
        updatePrompt(prompt);
    }

    public LibraryLinkAttributeProxy(String key, String prompt, Vector<OptionProxyValue> aValues, OptionProxyValue operand1, OptionProxyValue operand2) {
        super(key, prompt, aValues, operand1, operand2);
        libraryID = null;
        updatePrompt(prompt);
    }

    public LibraryLinkAttributeProxy(String key, String prompt) {
        super(key, prompt);
        libraryID = null;
        updatePrompt(prompt);
    }

    public LibraryLinkAttributeProxy(String key, String prompt, int index, boolean requiredForUse, boolean editeByUser, Vector<OptionProxyValue> aValues, OptionProxyValue formula) {
        super(key, prompt, index, requiredForUse, editeByUser, aValues, formula);
        libraryID = null;
        updatePrompt(prompt);
    }


    /**
     * Sets the prompt and updates the libraryID
     *
     * @param delimited the libraryID and the prompt, separated by a comma
     */
    private void updatePrompt(String delimited) {
        // The limit of -1 keeps empty fields, so ",Name" gives an empty id and prompt "Name". Only
        // the first two fields are used, so "a,b,c" gives id "a" and prompt "b".
        if(delimited.contains(",")){
            String[] split = delimited.split(",", -1);
            libraryID = split[0];
            // This calls the overridden setPrompt, which calls back into this method. The
            // recursion stops because split[1] never contains a comma.
            setPrompt(split[1]);
        }
    }

    /**
     * Changes the prompt and updates the libraryID.
     *
     * @param nPrompt the new prompt
     */
    @Override
    public void setPrompt(String nPrompt) {
        // The raw text is stored first and then replaced. Example: setPrompt("LIB1,Doors") stores
        // "LIB1,Doors", then sets libraryID to "LIB1" and the prompt to "Doors".
        super.setPrompt(nPrompt);
        updatePrompt(nPrompt);
    }

    public String getLibraryID() {
        return libraryID;
    }

    @Override
    public Class getAttributeClass() {
        return LibraryLinkValueAttribute.class;
    }

    /**
     * The prompt that will be used in the editor.
     * <p/>
     * The libraryID is separated by a comma if it is set.
     */
    @Override
    public String getPromptForEditor() {
        // With no library id a placeholder is shown. Saving that text unchanged through setPrompt
        // would store the placeholder as the library id.
        String id = libraryID;
        if(id == null){
            id = "PutLibraryIDHere";
        }
        return id + "," + getPrompt();
    }
}
