/*
 * A string combo box whose drop-down shows an icon beside each option that has an entry in the
 * supplied map. For those entries the renderer builds a two-column GridBag panel with the icon on
 * the left and the label on the right, colouring it blue with white text when selected. Options
 * with no icon fall back to the default list renderer. Icons are looked up by the option string
 * itself.
 */
package net.lanmerex.icelib.ui.userpreferences;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.HashMap;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;

public class ImageSelectorComboBox  extends JComboBox<String> {
	
	
	/**
	 * The constructor replaces this field with its argument, and the renderer reads the final
	 * parameter directly rather than this field.
	 */
	private HashMap<String,ImageIcon> imageData = new HashMap<String,ImageIcon>();
	
	public ImageSelectorComboBox(String[] objects, final HashMap<String,ImageIcon> imageData) {
		super(objects);
		
		this.imageData = imageData;
		
		setRenderer(new DefaultListCellRenderer(){
			private static final long serialVersionUID = -6531197448697278243L;

			@Override
			public Component getListCellRendererComponent(JList list, Object curValue, int index, boolean isSelected, boolean cellHasFocus) {
				String label = (String) curValue;
				// A null value, as when the display has nothing selected, finds no icon and goes
				// to the default renderer.
				Icon curIcon= imageData.get(label);
				// A fresh panel is built on every call, so no colour or opacity state carries over
				// between cells.
				JPanel comp = new JPanel(new GridBagLayout());
				
				if(curIcon != null) {
					GridBagConstraints bagConstraints = new GridBagConstraints();
					bagConstraints.gridx = 0;
					bagConstraints.gridy = 0;
					bagConstraints.weightx = 0;
					bagConstraints.anchor = GridBagConstraints.WEST;
					// Adds 2 pixels above and below the icon only; the text column resets to zero
					// insets.
					bagConstraints.insets= new Insets(2, 0, 2, 0);
					
					JLabel iconRenderer = new JLabel(curIcon);
					
					JLabel textRenderer = new JLabel(label);
					
					JPanel layoutPanel = new JPanel();
					layoutPanel.add(textRenderer);
					
					comp.add(iconRenderer, bagConstraints);
					// The icon column keeps weight 0 and its natural width, while the text column
					// fills and takes all extra horizontal space.
					bagConstraints.fill = GridBagConstraints.HORIZONTAL;
					bagConstraints.insets= new Insets(0, 0, 0, 0);
					bagConstraints.gridx = 1;
					bagConstraints.weightx = 1;
					comp.add(layoutPanel,  bagConstraints);
					
					// Selected cells are made opaque so the blue background actually paints.
					if(isSelected){
						comp.setBackground(Color.BLUE);
						comp.setForeground(Color.BLUE);
						layoutPanel.setBackground(Color.BLUE);
						layoutPanel.setForeground(Color.BLUE);
						
						textRenderer.setForeground(Color.WHITE);
						textRenderer.setBackground(Color.BLUE);
				
						comp.setOpaque(true);
						layoutPanel.setOpaque(true);
						textRenderer.setOpaque(true);
					}
					else{
						comp.setBackground(Color.WHITE);
						comp.setForeground(Color.WHITE);
						layoutPanel.setBackground(Color.WHITE);
						layoutPanel.setForeground(Color.WHITE);
						
						textRenderer.setForeground(Color.BLACK);
						textRenderer.setBackground(Color.WHITE);
				
						// Unselected cells are left non-opaque, so the white backgrounds set above
						// do not paint and the list background shows through.
						textRenderer.setOpaque(false);
						layoutPanel.setOpaque(false);
						comp.setOpaque(false);
					}
				
					return comp;
				}else{
				
					return super.getListCellRendererComponent(list, curValue, index, isSelected, cellHasFocus);
				}
			}
		});
	}
}
