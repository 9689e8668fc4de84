package net.lanmerex.icebox.iceoutput.core.newplot.renderers;

/**
 * Mouse modes of the plot preview. Each constant overrides only the handlers it needs; the rest do
 * nothing.
 */
public enum PlotPreviewMouseState
{
/**
 * Takes no action on any button press.
 */
SELECT,
    /*
     * Zooms in when the left mouse button is pressed.
     */
    ZOOM_IN
    {
        @Override
        public void handleButton1Pressed(PreviewRenderer previewRenderer) {
            previewRenderer.handlePressedZoomIn();
        }
    },
    /**
     * Zooms out when the left mouse button is pressed.
     */
    ZOOM_OUT
    {
        @Override
        public void handleButton1Pressed(PreviewRenderer previewRenderer) {
            previewRenderer.handlePressedZoomOut();
        }
    },
    /**
     * Zooms into the rectangular portion of the image that the user selects
     */
    ZOOM_SELECT
    {
        @Override
        public void handleButton1Pressed(PreviewRenderer previewRenderer) {
            previewRenderer.handlePressedZoomSelect();
        }
    },
    /**
     * User uses left mouse button to drag image.
     */
    CURSOR_PAN_VIEW
    {
        @Override
        public void handleButton1Pressed(PreviewRenderer previewRenderer) {
            previewRenderer.handlePressedCursorPanView();
        }
    },
    /** 
     * Panning with the mouse wheel; no button press handling.
     */
    MOUSE_WHEEL_PAN_VIEW
    ;
    public void handleButton1Pressed(PreviewRenderer previewRenderer) {}
    /**
     * Middle and right button presses do nothing in every mode, since no constant overrides these.
     */
    public void handleButton2Pressed(PreviewRenderer previewRenderer) {}
    public void handleButton3Pressed(PreviewRenderer previewRenderer) {}
}
