package com.dalmedex.icebox.icecore.reporttable.data.providers.values;

/**
 * A text cell of a report table. Text values sort by their text, ignoring case first and then by
 * case; an empty (null) value sorts before any text.
 */
public class ReportTableTextValue extends ReportTableValue implements Comparable<ReportTableTextValue> {

    public ReportTableTextValue(Object value) {
        super(value);
    }

    /**
     * @return the text, or null for an empty value
     */
    public String getText() {
        Object value = getValue();
        return (value == null) ? null : value.toString();
    }

    @Override
    public int compareTo(ReportTableTextValue other) {
        String text = getText();
        String otherText = other.getText();
        if (text == null || otherText == null) {
            return (text == null ? 0 : 1) - (otherText == null ? 0 : 1);
        }
        int result = text.compareToIgnoreCase(otherText);
        return (result != 0) ? result : text.compareTo(otherText);
    }

    @Override
    public String toString() {
        String text = getText();
        return (text == null) ? "" : text;
    }
}
