package net.lanmerex.icebox.iceoutput.core.newplot.renderers;

/**
 * Identifies the legal plot preview states 
 *
 */
public enum IcePlotPreviewState
{
    /**
     * Declaration order fixes each constant's ordinal, so reordering changes ordinal() results.
     */
    PLOT_AS_DISPLAYED,
    FIT_DRAWING_TO_PLOT_AREA,
    FIT_SELECTED_TO_PLOT_AREA,
    PLOT_TO_SCALE;
}
