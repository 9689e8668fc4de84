/*
 * Maps a type description and texture path to a priority and instance number, with an optional
 * default color, alpha and texture, and turns that mapping into SQL text for the finish_map table.
 * Instances sort by descending priority, then path, then descending instance, then type
 * description. equals compares those same four fields, so sorting and equality agree. The query
 * builders take the uv3 key from the caller rather than storing it on the map.
 */
package net.lanmerex.icelib.main;

import java.awt.Color;

/**
 * Class that correlates a TypeableCategoryDescription with a UV3 and tells what texture is needed.
 */
public class UV3Map implements Comparable<UV3Map> {

    /**
     * Six column labels in the order Priority, UV3, SIF, Instance, Path, Default Color, which
     * differs from the value order written by getInsertQuery.
     */
    public static String[] headings = new String[]{ "Priority", "UV3", "SIF", "Instance", "Path", "Default Color" };

    private String typeDescription;
    private String path;
    private int priority;
    private int instanceNumber;
    private Color defaultColor;
    private String defaultTexture;
    private float alpha;

    /**
     * Leaves color and default texture null and alpha at 0, so hasDefaultColor is false and
     * getInsertQuery writes -1 for the color.
     */
    public UV3Map(String typeDescription, String path, int priority, int instanceNumber) {
        this(typeDescription, path, priority, instanceNumber, null, 0.0f, null);
    }
    
    public UV3Map(String typeDescription, String path, int priority, int instanceNumber, Color color, float alpha) {
        this(typeDescription, path, priority, instanceNumber, color, alpha, null);
    }

    public UV3Map(String typeDescription, String path, int priority, int instanceNumber, Color color, float alpha, String defaultTexture) {
        this.typeDescription = typeDescription;
        this.path = path;
        this.priority = priority;
        this.instanceNumber = instanceNumber;
        this.defaultColor = color;
        this.alpha = alpha;
        this.defaultTexture = defaultTexture;
    }

    public int compareTo(UV3Map other) {
        // Subtracting this priority from the other's puts higher priorities first: priority 5
        // against 3 gives 3 - 5 = -2, so the 5 sorts ahead. Path and type description then sort
        // ascending, while instance number sorts descending like priority.
        int comp = other.getPriority() - priority;
        if(comp == 0) {
            comp = path.compareTo(other.getPath());
        }
        if(comp == 0) {
            comp = other.getInstanceNumber() - instanceNumber;
        }
        if(comp == 0){
            comp = typeDescription.compareTo(other.getTypeDescription());
        }
        return comp;
    }
    
    public boolean equals(Object obj) {
        boolean result = false;
        if ((obj != null) && (obj instanceof UV3Map)) {
            UV3Map other = (UV3Map)obj;
            result = ( (priority == other.getPriority()) &&
                       (path.equals(other.getPath())) &&
                       (instanceNumber == other.getInstanceNumber()) &&
                       (typeDescription.equals(other.getTypeDescription())) );
        }
        return result;
    }

    public String getTypeDescription() {
        return typeDescription;
    }

    public void setTypeDescription(String typeDescription) {
        this.typeDescription = typeDescription;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getInstanceNumber() {
        return instanceNumber;
    }

    public void setInstanceNumber(int instanceNumber) {
        this.instanceNumber = instanceNumber;
    }

    public boolean hasDefaultColor() {
        return defaultColor != null;
    }

    public Color getDefaultColor() {
        return defaultColor;
    }

    public void setDefaultColor(Color defaultColor) {
        this.defaultColor = defaultColor;
    }

    public boolean hasDefaultTexture() {
        return defaultTexture != null;
    }

    public String getDefaultTexture() {
        return defaultTexture;
    }

    public void setDefaultTexture(String texture) {
        defaultTexture = texture;
    }

    public float getAlpha(){
        return alpha;
    }
    public void setAlpha(float alpha){
        this.alpha = alpha;
    }
    /**
     * Matches a row on uv3, type description, priority and instance; path and color play no part
     * in the match.
     */
    public String getDeleteQuery(String uv3){
        String query = "delete from finish_map where uv3 = '" + escapeSql(uv3) + "'" +
                " and sif = '" + escapeSql(getTypeDescription()) + "'" +
                " and priority = " + getPriority() +
                " and instance = " + getInstanceNumber() + ";";
        return query;
    }
    public String getInsertQuery(String uv3) {
        // Writes values in the order uv3, type description, priority, instance, path, color. The
        // color goes in as the packed int from getRGB, or -1 when there is none, and alpha and
        // default texture are not stored.
        String query = "insert into finish_map values('" + escapeSql(uv3) + "', '" + escapeSql(getTypeDescription()) + "', " + getPriority() + ", " + getInstanceNumber() +
                ", '" + escapeSql(getPath()) + "', " + (getDefaultColor() != null ? Integer.valueOf(getDefaultColor().getRGB()) : "-1") + ");";
        return query;
     }
    // doubles single quotes so a value cannot end the SQL string literal
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }
    /**
     * Keeps the low 24 RGB bits and sets the top byte to 255 minus alpha times 255, so alpha acts
     * as transparency: 0.5 gives (int)127.5 = 127, 1.0 gives 0 and 0.0 gives 255. A top byte of
     * 128 or more makes the result negative as an int.
     */
    public static int getAlphaColor(int color, float alpha){
        int c = color & 0xFFFFFF;
        int a = (int)(255.0 - alpha * 255);
        return c + (a << 24);
    }
}
