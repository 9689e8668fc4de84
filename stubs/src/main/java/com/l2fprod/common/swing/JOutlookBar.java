// Stand-in for the L2FProd common components' outlook bar (com.l2fprod.common.swing.JOutlookBar).
// It does the work with Swing's tabbed pane: each added component is a tab (shown as a tab, not as
// a sliding bar); tab titles take the alignment given.
package com.l2fprod.common.swing;

import javax.swing.JLabel;
import javax.swing.JTabbedPane;

public class JOutlookBar extends JTabbedPane
{
	private static final long serialVersionUID = 1L;

	/** Aligns the titles of the tabs there are now (a SwingConstants value such as LEFT). */
	public void setAllTabsAlignment(int alignment)
	{
		for (int i = 0; i < getTabCount(); i++)
		{
			JLabel title = new JLabel(getTitleAt(i), alignment);
			title.setOpaque(false);
			setTabComponentAt(i, title);
		}
	}
}
