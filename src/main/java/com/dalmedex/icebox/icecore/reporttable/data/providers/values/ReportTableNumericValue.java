/*
 * Numeric table cell that keeps display text as its base value and a separate Double for
 * comparison. Equality, hashing and ordering use only the number, so two cells with different text
 * but the same number are equal.
 */
package com.dalmedex.icebox.icecore.reporttable.data.providers.values;

import java.util.Objects;

public class ReportTableNumericValue extends ReportTableValue implements Comparable<ReportTableNumericValue> {
    private final Double numericValue;

    public ReportTableNumericValue(String displayValue, Double value) {
        super(displayValue);
        this.numericValue = value;
    }

    public Double getNumericValue() {
        return this.numericValue;
    }

    /**
     * Returns the display text passed to the constructor, or null if none was given.
     */
    public String getFormattedValue() {
        Object value = this.getValue();
        return (value == null) ? null : value.toString();
    }

    @Override
    public int hashCode() {
        int prime = 31;
        int result = 1;
        // A null number counts as 0 here, so the resulting hash is 31.
        result = prime * result + ((numericValue == null) ? 0 : numericValue.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ReportTableNumericValue other = (ReportTableNumericValue)obj;
        return Objects.equals(numericValue, other.numericValue);
    }

    @Override
    public int compareTo(ReportTableNumericValue other) {
        // Both numbers are unboxed, so a null numeric value on either side throws
        // NullPointerException.
        return Double.compare(this.numericValue, other.numericValue);
    }

    @Override
    public String toString() {
        return this.getFormattedValue();
    }
}
