/*
 * Stores default strings by id and builds text fields or areas preloaded with them; a stored
 * default wins over the caller's text, which is used only when no default exists for that id.
 */
package net.lanmerex.icelib.ui;

import java.util.HashMap;

import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

public class UIDefaults {

    private static int TEXT_TYPE_FIELD = 1;
    private static int TEXT_TYPE_AREA = 2;
    private HashMap<String, String> defaults;

    public UIDefaults() {
        defaults = new HashMap<String, String>();
    }

    public void addDefault(String id, String defaultValue) {
        // Null, empty or whitespace-only values are dropped, so addDefault("x", "  ") leaves
        // defaultDefined("x") false and getTextField("x", "a") shows "a".
        if (defaults != null && defaultValue != null
                && defaultValue.trim().length() != 0) {
            defaults.put(id, defaultValue);
        }
    }

    public String getDefault(String id) {
        return defaults.get(id);
    }

    public boolean defaultDefined(String id) {
        return defaults.containsKey(id);
    }

    private JTextComponent getComponent(String id, String text, int type) {
        JTextComponent comp = null;
        String defaultText = getDefault(id);
        if (defaultText == null) {
            defaultText = text;
        }

        // Only the two type codes yield a component; each public getter passes its own code, so
        // its cast matches the created type.
        if (type == TEXT_TYPE_AREA) {
            comp = new JTextArea(defaultText);
        } else if (type == TEXT_TYPE_FIELD) {
            comp = new JTextField(defaultText);
        }

        return comp;
    }

    public JTextField getTextField(String id, String text) {
        return (JTextField) getComponent(id, text, TEXT_TYPE_FIELD);
    }

    public JTextArea getTextArea(String id, String text) {
        return (JTextArea) getComponent(id, text, TEXT_TYPE_AREA);
    }

}
