package net.lanmerex.icelib.ui.attribute.explorer.ui.entity;

import net.lanmerex.utilities.MeasurementUtility;

/**
 * Adapter that displays a PossibleValue's value as a formatted measurement.
 */
public class MeasurementFormattedPossibleValueAdapter extends PossibleValueAdapter {

    public MeasurementFormattedPossibleValueAdapter(PossibleValue possibleValue) {
        super(possibleValue);
    }

    /**
     * Returns the value formatted as a measurement string.
     */
    @Override
    public String toString() {
        // Throws NumberFormatException when the value is not numeric; "12.5" parses, "abc" does
        // not.
        return MeasurementUtility.parseUnitToString(Float.parseFloat(getPossibleValue().getValue()));
    }
}
