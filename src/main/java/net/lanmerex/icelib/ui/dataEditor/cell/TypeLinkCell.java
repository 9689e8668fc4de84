/*
 * Clickable cell for a type object. It uses the object's id as cell data, renders that id through
 * GenericTable's hyperlink formatting with the type icon, and shows the type's description as its
 * tooltip.
 */
package net.lanmerex.icelib.ui.dataEditor.cell;

import java.awt.Component;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;

import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.ui.dataEditor.DataEditorMainFrame;
import net.lanmerex.icelib.ui.dataEditor.GenericTable;

public class TypeLinkCell extends DataCell implements FormattableCell, ClickableCell
	{
		private TypeObject type;
		
		public TypeLinkCell(TypeObject type)
			{
				super(type.getId());
				this.type = type;
			}
		
		@Override
		public void cellClicked(MouseEvent e)
			{
				// Only a left-button double click opens the type in the main frame.
				if(e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2)
					{
						DataEditorMainFrame.getInstance().openView(type);
					}
			}
		
		@Override
		public Component formatView(Component baseComponent)
			{
				String lable = GenericTable.getHyperlinkValue(getData());
				JLabel toReturn = new JLabel(lable);
				toReturn.setIcon(TypeObject.typeIcon);
				return toReturn;
			}
		
		@Override
		public String getToolTipText()
			{
				return type.getDescription();
			}
	}
