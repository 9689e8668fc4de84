/*
 * Cell for an option object. Its id is the cell data, shown through GenericTable's hyperlink
 * formatting with the option icon, and the option's description serves as the tooltip.
 */
package net.lanmerex.icelib.ui.dataEditor.cell;

import java.awt.Component;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;

import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.ui.dataEditor.DataEditorMainFrame;
import net.lanmerex.icelib.ui.dataEditor.GenericTable;

public class OptionLinkCell extends DataCell implements ClickableCell, FormattableCell
	{
		public OptionObject option;
		
		public OptionLinkCell(OptionObject option)
			{
				super(option.getId());
				this.option = option;
			}
		
		@Override
		public void cellClicked(MouseEvent e)
			{
				// A left double click hands the option to the main frame's openView. Single clicks
				// and other buttons are ignored.
				if(e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2)
					{
						DataEditorMainFrame.getInstance().openView(option);
					}
			}
		
		@Override
		public Component formatView(Component baseComponent)
			{
				// A new label is built on each call, and baseComponent is not used.
				String lable = GenericTable.getHyperlinkValue(getData());
				JLabel toReturn = new JLabel(lable);
				toReturn.setIcon(OptionObject.optionIcon);
				return toReturn;
			}
		
		public OptionObject getOption()
			{
				return option;
			}
		
		@Override
		public String getToolTipText()
			{
				return option.getDescription();
			}
	}
