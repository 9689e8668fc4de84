/*
 * Column-control button for a JXTable whose popup lists one checkbox per column and starts the
 * columns named in attributesToHide unchecked and hidden. The inner popup replaces the default
 * visibility items with a scrollable panel of fixed height.
 */
package net.lanmerex.icelib.ui.dataEditor.attributeview;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.apache.log4j.Logger;
import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.action.AbstractActionExt;
import org.jdesktop.swingx.icon.ColumnControlIcon;
import org.jdesktop.swingx.table.ColumnControlButton;
import org.jdesktop.swingx.table.ColumnControlPopup;

public class AttributeCustomColumnControlButton extends ColumnControlButton{
	private static Logger logger = Logger.getLogger(AttributeCustomColumnControlButton.class);
	private Vector<String> attributesToHide;
	private JXTable table;

	public AttributeCustomColumnControlButton(JXTable columnControlOwner, Vector<String> attributesToHide){
		this(columnControlOwner, new ColumnControlIcon());
		// Fields are assigned only after the chained constructor returns, so populatePopup runs
		// again here with them set; any population during super sees attributesToHide as null and
		// adds nothing.
		this.attributesToHide = attributesToHide;
		this.table = columnControlOwner;
		populatePopup();
	}

	public AttributeCustomColumnControlButton(JXTable columnControlOwner) {
		this(columnControlOwner, new ColumnControlIcon());
	}

	public AttributeCustomColumnControlButton(JXTable columnControlOwner, Icon buttonIcon) {
		super(columnControlOwner, buttonIcon);
	}

	@Override
	protected ColumnControlPopup createColumnControlPopup() {
		return new AttributeColumnControlPopup();
	}

	public class AttributeColumnControlPopup extends ColumnControlButton.DefaultColumnControlPopup{
		public AttributeColumnControlPopup() {
			// Qualified superclass call binds the inner DefaultColumnControlPopup to this
			// enclosing button.
			AttributeCustomColumnControlButton.this.super();
		}

		@Override
		public void addVisibilityActionItems(List<? extends AbstractActionExt> actions) {
			// When attributesToHide is null no visibility items are added at all, which is the
			// case for the two shorter constructors.
			if(attributesToHide != null){
				JPanel p = new JPanel();
				p.setOpaque(false);
				p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
				for(int i=0;i<actions.size();i++){
					AbstractActionExt action = actions.get(i);
					JCheckBox checkBox = new JCheckBox(action);
					boolean selected = true;
					if(attributesToHide.contains(action.getName())){
						selected = false;
					}
					// Building the popup also sets each column's visibility so the table and
					// checkboxes agree; each action name must name a column of the table.
					table.getColumnExt(action.getName()).setVisible(selected);
					checkBox.setSelected(selected);
					checkBox.addItemListener(action);
					checkBox.setOpaque(false);
					p.add(checkBox);
				}
				JPanel viewPortPanel = new JPanel(new GridLayout(1,1,0,0));
				JScrollPane scroller = new JScrollPane(p, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
				scroller.setBorder(BorderFactory.createEmptyBorder());
				viewPortPanel.add(scroller);
				Dimension size = viewPortPanel.getPreferredSize();
				// Height is pinned at 280 while the width stays preferred, so a long column list
				// scrolls inside the popup instead of stretching it.
				size.height = 280;
				viewPortPanel.setPreferredSize(size);
				getPopupMenu().add(viewPortPanel);
			}
		}
	}
}
