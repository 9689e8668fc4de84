/*
 * A Swing action that does nothing when fired and carries only the name "-", also exposed as
 * SEPARATOR_NAME.
 */
package net.dalmedex.icebox.utilities;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class SeparatorAction extends AbstractAction 
	{
		private static final long serialVersionUID = 1L;
		
		public static final String SEPARATOR_NAME = "-";
		
		public SeparatorAction()
		{
			super(SEPARATOR_NAME);
		}
		
		@Override
		public void actionPerformed(ActionEvent e) 
		{
		}	
}
