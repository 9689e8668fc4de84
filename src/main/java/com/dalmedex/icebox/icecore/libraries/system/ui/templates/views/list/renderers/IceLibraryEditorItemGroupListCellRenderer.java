/*
 * Renders one group model as a list cell: a 50x50 bordered image on the left spanning two rows,
 * with the bold name above a use-count line on the right. The panel and its labels are built once
 * in the constructor, then refilled and returned for every cell the list asks for, so each call
 * must reset every label it touches rather than rely on what an earlier cell left behind.
 */
package com.dalmedex.icebox.icecore.libraries.system.ui.templates.views.list.renderers;

import com.dalmedex.icebox.icecore.libraries.system.ui.templates.models.IceLibraryEditorItemsGroupModel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

import net.dalmedex.icebox.utilities.ImageUtilities;

public class IceLibraryEditorItemGroupListCellRenderer extends JPanel implements ListCellRenderer<IceLibraryEditorItemsGroupModel> {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Pixel width and height shared by the icon label's preferred size and the scaled group image,
	 * so the image exactly fills the bordered box.
	 */
	private static final int IMAGE_SIZE = 50;
	
	
	private JLabel nameLabel;
	
	private JLabel timesUsedLabel;
	
	private JLabel iconLabel;

	public IceLibraryEditorItemGroupListCellRenderer() {
		super(new GridBagLayout());
		initComponents();
	}
	
	/**
	 * One constraints object is reused and mutated between adds, so insets, fill and anchor set
	 * for the icon carry over to both text labels; gridy is only set for the count label, which
	 * puts it in the row under the name.
	 */
	private void initComponents() {
		GridBagConstraints contstraints = new GridBagConstraints();
		contstraints.insets = new Insets(5, 5, 5, 5);
		contstraints.gridx = 0;
		contstraints.fill = GridBagConstraints.NONE;
		contstraints.weightx = 0.0;
		// Spanning two rows lets the icon sit beside both the name and the use-count label.
		contstraints.gridheight = 2;
		contstraints.anchor = GridBagConstraints.FIRST_LINE_START;
		iconLabel = new JLabel();
		iconLabel.setPreferredSize(new Dimension(IMAGE_SIZE, IMAGE_SIZE));
		iconLabel.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		add(iconLabel, contstraints);
		
		contstraints.gridx = 1;
		// Only the text column gets horizontal weight, so the icon column keeps its fixed width
		// and any extra width goes to the text side.
		contstraints.weightx = 1.0;
		contstraints.gridheight = 1;
		nameLabel = new JLabel();
		Font font = nameLabel.getFont();
		// Builds a bold copy of the label's current font, keeping its family and size.
		nameLabel.setFont(new Font(font.getName(), Font.BOLD, font.getSize()));
		add(nameLabel, contstraints);
		
		contstraints.gridy = 1;
		timesUsedLabel = new JLabel();
		add(timesUsedLabel, contstraints);
	}

	@Override
	public Component getListCellRendererComponent(
			JList<? extends IceLibraryEditorItemsGroupModel> list, IceLibraryEditorItemsGroupModel group, int index,
			boolean isSelected, boolean cellHasFocus) {
		
		iconLabel.setIcon(new ImageIcon(ImageUtilities.getScaledImage(group.getImage(), IMAGE_SIZE, IMAGE_SIZE)));
		
		// A leading asterisk marks a modified group, e.g. a modified group named Tools shows as
		// *Tools.
		String name = group.isModified() ? "*" + group.getName() : group.getName();
		nameLabel.setText(name);
		// Starting empty keeps a reused panel from showing a count left over from an earlier
		// group; a zero or negative count gives a blank second line.
		String timesUsedText = "";
		int count = group.getUseCount(); 
		if(count > 0) { 
			timesUsedText = "times used: " + count;
		}
		timesUsedLabel.setText(timesUsedText);
		
		// Only the panel background and the name colour follow the selection; the use-count label
		// keeps its own foreground.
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
