package net.dalmedex.icecore.basemodule.interfaces;

/**
 * The receiving side of panel style copying: pastes a style and reports whether pasting is valid.
 */
public interface PanelStylePastable {
	public void pastePanelStyle(PanelStyleInterface psi);
	public boolean isValidPanelStylePastable();
}
