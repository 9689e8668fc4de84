// Stand-in for the Synthetica look and feel (de.javasoft.plaf.synthetica.SyntheticaLookAndFeel).
// The look and feel is not rebuilt: its themes are not here, so setting one fails with
// ClassNotFoundException as the caller expects, and Swing's own look and feel stays. The stand-in
// only keeps the file chooser setting given to it.
package de.javasoft.plaf.synthetica;

public class SyntheticaLookAndFeel
{
	private static boolean extendedFileChooserEnabled = true;

	public static void setExtendedFileChooserEnabled(boolean enabled)
	{
		extendedFileChooserEnabled = enabled;
	}
}
