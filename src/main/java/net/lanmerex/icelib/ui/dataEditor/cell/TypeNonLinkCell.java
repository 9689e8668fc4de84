/*
 * Plain cell for a type object: the id becomes the cell data and is drawn as an unlinked label
 * with the type icon, with no click handling or tooltip.
 */
package net.lanmerex.icelib.ui.dataEditor.cell;

import java.awt.Component;

import javax.swing.JLabel;

import net.lanmerex.icelib.main.TypeObject;

public class TypeNonLinkCell extends DataCell implements FormattableCell
	{
		private TypeObject type;
		
		public TypeNonLinkCell(TypeObject type)
			{
				super(type.getId());
				this.type = type;
			}
		
		@Override
		public Component formatView(Component baseComponent)
			{
				JLabel toReturn = new JLabel(getData());
				toReturn.setIcon(TypeObject.typeIcon);
				return toReturn;
			}
	}
