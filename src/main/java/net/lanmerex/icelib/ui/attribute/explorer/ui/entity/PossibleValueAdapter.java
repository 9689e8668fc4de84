package net.lanmerex.icelib.ui.attribute.explorer.ui.entity;

/**
 * Wraps a PossibleValue for display, showing its prompt. Override toString() to change the text
 * shown in the UI component (such as displaying measurement values in a non-float format).
 */
public class PossibleValueAdapter{

    private final PossibleValue possibleValue;

    public PossibleValueAdapter(PossibleValue possibleValue) {
        this.possibleValue = possibleValue;
    }

    @Override
    public String toString() {
        // Shows the description when one is set, otherwise the value; a null wrapped value throws
        // here.
        return possibleValue.getPrompt();
    }

    public PossibleValue getPossibleValue() {
        return possibleValue;
    }
}
