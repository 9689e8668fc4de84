package net.dalmedex.icecore.icecad.ice.tree.visualstyle;

/**
 * How the value of an {@link IceCadVisualStyleProperty} should be cast
 */
public enum IceCadVisualStylePropertyValueType {
    /**
     * These names are sent verbatim as the third field of each trait, so renaming one changes the
     * messages.
     */
    BOOLEAN,
    COLOR,
    DOUBLE,
    INTEGER;
}
