/*
 * Renders a library item as a list cell: a single bold label showing the item's name, with its use
 * count appended in parentheses when that count is positive. The panel and label are created once
 * and reused for every cell, and their text and colours are reset on each call.
 */
package com.dalmedex.icebox.icecore.libraries.system.ui.templates.views.list.renderers;

import com.dalmedex.icebox.icecore.libraries.system.ui.templates.models.IceLibraryItemEditorModel;

import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

public class IceLibraryEditorItemListCellRenderer extends JPanel implements ListCellRenderer<IceLibraryItemEditorModel>{

	private static final long serialVersionUID = 1L;

	private JLabel nameLabel;

	public IceLibraryEditorItemListCellRenderer() {
		super(new GridBagLayout());
		initComponents();
	}
	
	private void initComponents() {
		GridBagConstraints contstraints = new GridBagConstraints();
		contstraints.insets = new Insets(5, 5, 5, 5);
		contstraints.fill = GridBagConstraints.NONE;
		contstraints.anchor = GridBagConstraints.FIRST_LINE_START;
		// With weight but no fill, the label keeps its preferred size, extra width goes to its
		// column, and the anchor pins the label to the top-left.
		contstraints.gridx = 1;
		contstraints.weightx = 1.0;
		nameLabel = new JLabel();
		Font font = nameLabel.getFont();
		nameLabel.setFont(new Font(font.getName(), Font.BOLD, font.getSize()));
		add(nameLabel, contstraints);
	}
	
	
	@Override
	public Component getListCellRendererComponent(JList<? extends IceLibraryItemEditorModel> list, IceLibraryItemEditorModel item,
			int index, boolean isSelected, boolean cellHasFocus) {
		
		String name = item.getName();
		
		// A positive count is appended, e.g. a name Bolt with count 3 shows as Bolt (3); zero or
		// less leaves the bare name.
		int count = item.getUseCount();
		if(count > 0) {
			name += " (" +  count + ")";
		}
		
		nameLabel.setText(name);
		
		// Both branches set the colours so a reused panel does not keep the previous cell's
		// selection look.
		if(isSelected) {
			setBackground(list.getSelectionBackground());
			nameLabel.setForeground(list.getSelectionForeground());
		} else {
			setBackground(list.getBackground());
			nameLabel.setForeground(list.getForeground());
		}
		return this;
	}

}
