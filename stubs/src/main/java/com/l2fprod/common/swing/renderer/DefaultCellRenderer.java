// Stand-in for the L2FProd common components' table cell renderer
// (com.l2fprod.common.swing.renderer.DefaultCellRenderer). Swing's default table cell renderer does
// the work.
package com.l2fprod.common.swing.renderer;

import javax.swing.table.DefaultTableCellRenderer;

public class DefaultCellRenderer extends DefaultTableCellRenderer
{
	private static final long serialVersionUID = 1L;
}
