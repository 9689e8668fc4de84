// Stand-in for the L2FProd line border (com.l2fprod.gui.border.LineBorder). Swing's line border does
// the work: a one-pixel line in the given colour.
package com.l2fprod.gui.border;

import java.awt.Color;

public class LineBorder extends javax.swing.border.LineBorder
{
	private static final long serialVersionUID = 1L;

	public LineBorder(Color color)
	{
		super(color);
	}
}
