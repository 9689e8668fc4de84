/*
 * A cell that draws its text with a grey triangle near its right edge and, on a single left click,
 * opens a popup menu built fresh from its provider's items. Each menu entry wraps one item and
 * calls its picked method when chosen.
 */
package net.lanmerex.icelib.ui.dataEditor.cell;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.Collection;

import javax.swing.AbstractAction;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;

public class DropDownDataCell extends DataCell implements ClickableCell, FormattableCell {

	private DropDownDataCellProvider provider;

	public DropDownDataCell(String data, DropDownDataCellProvider provider) {
		super(data);
		this.provider = provider;
	}

	public void cellClicked(MouseEvent evt) {
		if (evt.getButton() == MouseEvent.BUTTON1 && evt.getClickCount() == 1) {
			JPopupMenu dropDownPopup = getDropDownPopup();
			
			if(dropDownPopup != null){
				// The popup opens 10 pixels below the click point, inside the clicked component.
				dropDownPopup.show(evt.getComponent(), evt.getX(), evt.getY() + 10);
			}
			
		}
	}

	private JPopupMenu getDropDownPopup() {
		JPopupMenu popup = new JPopupMenu();
		Collection<DropDownCellItem> items = this.provider.getItems();
		for (DropDownCellItem item : items) {
			popup.add(new OptionAction(item));
		}
		return popup;
	}

	public Component formatView(Component view) {
		JLabel label = new JLabel(getData()) {
			@Override
			public void paint(Graphics g) {
				super.paint(g);
				g.setColor(Color.LIGHT_GRAY);
				// The triangle spans from width-30 to width-10 along the top and points down to
				// width-20, so on a 100 by 20 label its corners are (70,2), (90,2) and (80,18).
				g.fillPolygon(new int[] { getWidth() - 30, getWidth() - 10, getWidth() - 20 }, new int[] { 2, 2,
						getHeight() - 2 }, 3);
			}
		};
		label.setOpaque(true);
		label.setBackground(Color.WHITE);
		return label;
	}

	private class OptionAction extends AbstractAction {
		private DropDownCellItem item;

		OptionAction(DropDownCellItem item) {
			super(item.getText());
			this.item = item;
		}

		public void actionPerformed(ActionEvent arg0) {
			this.item.picked();
		}
	}
}
