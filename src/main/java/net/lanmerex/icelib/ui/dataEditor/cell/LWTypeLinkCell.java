/*
 * Table cell that stores a light-weight type object, keeps its id as the cell data, and renders
 * that id as a link-formatted label with the type icon.
 */
package net.lanmerex.icelib.ui.dataEditor.cell;

import java.awt.Component;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;

import net.lanmerex.icelib.main.LightWeightTypeObject;
import net.lanmerex.icelib.ui.dataEditor.DataEditorMainFrame;
import net.lanmerex.icelib.ui.dataEditor.GenericTable;

public class LWTypeLinkCell extends DataCell implements FormattableCell, ClickableCell
	{
		private LightWeightTypeObject lwType;
		
		public LWTypeLinkCell(LightWeightTypeObject lwType)
			{
				super(lwType.getId());
				this.lwType = lwType;
			}
		
		@Override
		public void cellClicked(MouseEvent e)
			{
				// A left-button double click opens the stored object in the main frame. Single
				// clicks and other buttons do nothing.
				if(e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2)
					{
						DataEditorMainFrame.getInstance().openView(lwType);
					}
			}
		
		@Override
		public Component formatView(Component baseComponent)
			{
				String lable = GenericTable.getHyperlinkValue(getData());
				JLabel toReturn = new JLabel(lable);
				toReturn.setIcon(LightWeightTypeObject.lwTypeIcon);
				return toReturn;
			}
	}
