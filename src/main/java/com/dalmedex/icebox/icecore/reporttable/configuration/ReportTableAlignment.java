/*
 * Maps a case-insensitive text label to one of three column alignments, falling back to centre
 * alignment.
 */
package com.dalmedex.icebox.icecore.reporttable.configuration;

public enum ReportTableAlignment {
    LEFT_ALIGN("Left"),
    CENTER_ALIGN("Center"),
    RIGHT_ALIGN("Right");

    private String label;

    ReportTableAlignment(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Compares labels ignoring case, so "left" gives LEFT_ALIGN; null or unmatched text such as
     * "Middle" gives CENTER_ALIGN.
     */
    public static ReportTableAlignment parse(final String alignment) {
        for (ReportTableAlignment alignment2 : values()) {
            if (alignment2.getLabel().equalsIgnoreCase(alignment)) {
                return alignment2;
            }
        }
        return CENTER_ALIGN;
    }
}
