package net.dalmedex.icebox.ui.catalogChooser;

/**
 * The answer to whether a failed catalog file operation is tried again.
 */
public enum Result
{
	YES,
	NO
}
