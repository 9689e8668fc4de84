/*
 * Lists the four connection kinds, each with a short label, a description, and foreground and
 * background colours; the label serves as the string form used for XML storage and lookup.
 */
package net.dalmedex.catalogs.cableSystem.circuiting.connectionobjects;

import java.awt.Color;

public enum ConnectionType {
    HOT("L", "Hot", Color.MAGENTA),
    NEUTRAL("N", "Neutral", Color.WHITE),
    ISOLATED_GROUND("IG", "Isolated Ground", Color.YELLOW, Color.GREEN),
    GROUND("G", "Ground", Color.GREEN);

    private String label;
    private String description;
    private Color color;
    private Color backgroundColor;

    /**
     * Uses one colour for both foreground and background; only ISOLATED_GROUND has two distinct
     * colours.
     */
    ConnectionType(String label, String description, Color color) {
        this(label, description, color, color);
    }

    ConnectionType(String label, String description, Color color, Color backgroundColor) {
        this.label = label;
        this.description = description;
        this.color = color;
        this.backgroundColor = backgroundColor;
    }

    public String toString() {
        return label;
    }

    public String getDescription(){
        return description;
    }

    /**
     * Matches on the label, not the enum name: "IG" gives ISOLATED_GROUND, while unknown or null
     * input returns null.
     */
    public static ConnectionType get(String string) {
        for (ConnectionType connectionType : ConnectionType.values()) {
            if (connectionType.label.equals(string)) {
                return connectionType;
            }
        }
        return null;
    }

    public Color getColor() {
        return color;
    }

    public Color getBackgroundColor() {
        return backgroundColor;
    }
}
