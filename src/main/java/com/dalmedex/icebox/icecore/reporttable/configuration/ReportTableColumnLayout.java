package com.dalmedex.icebox.icecore.reporttable.configuration;

/**
 * How one column of a report table is shown: its id (the field it shows), its heading, its width
 * in pixels, whether it is shown at all and how its cells are aligned. A new column is visible,
 * {@value #DEFAULT_WIDTH} pixels wide and left aligned.
 */
public class ReportTableColumnLayout {
    public static final int DEFAULT_WIDTH = 100;

    private final String id;
    private final String displayName;
    private int width = DEFAULT_WIDTH;
    private boolean visible = true;
    private ReportTableAlignment alignment = ReportTableAlignment.LEFT_ALIGN;

    public ReportTableColumnLayout(String id, String displayName) {
        this.id = id;
        this.displayName = displayName;
    }

    /**
     * A copy of another column layout.
     */
    public ReportTableColumnLayout(ReportTableColumnLayout other) {
        this(other.id, other.displayName);
        this.width = other.width;
        this.visible = other.visible;
        this.alignment = other.alignment;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public ReportTableAlignment getAlignment() {
        return alignment;
    }

    /**
     * A null alignment leaves the current one.
     */
    public void setAlignment(ReportTableAlignment alignment) {
        if (alignment != null) {
            this.alignment = alignment;
        }
    }

    @Override
    public String toString() {
        return displayName;
    }
}
