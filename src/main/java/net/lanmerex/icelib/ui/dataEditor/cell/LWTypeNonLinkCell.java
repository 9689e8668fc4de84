/*
 * Read-only counterpart of the link cell: it keeps the object's id as cell data and draws it as
 * plain text beside the type icon, ignoring the component passed in.
 */
package net.lanmerex.icelib.ui.dataEditor.cell;

import java.awt.Component;

import javax.swing.JLabel;

import net.lanmerex.icelib.main.LightWeightTypeObject;

public class LWTypeNonLinkCell extends DataCell implements FormattableCell
	{
		private LightWeightTypeObject	lwType;
		
		public LWTypeNonLinkCell(LightWeightTypeObject lwType)
			{
				super(lwType.getId());
				this.lwType = lwType;
			}
		
		@Override
		public Component formatView(Component baseComponent)
			{
				JLabel toReturn = new JLabel(getData());
				toReturn.setIcon(LightWeightTypeObject.lwTypeIcon);
				return toReturn;
			}
	}
