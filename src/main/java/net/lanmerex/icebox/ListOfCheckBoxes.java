/*
 * A JList whose model elements are themselves ICEDebugTree.MyJCheckBox components, each drawn as
 * its own cell. A mouse press on a row flips that box's selection, calls update on its
 * myClassObject, and repaints the list.
 */
package net.lanmerex.icebox;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

public class ListOfCheckBoxes extends JList
{
   protected static Border noFocusBorder = new EmptyBorder(1, 1, 1, 1);
    
	public ListOfCheckBoxes()
 	{
		super();
		setCellRenderer(new CellRenderer());

		addMouseListener(new MouseAdapter()
		{
			public void mousePressed(MouseEvent e)
		{
			int index = locationToIndex(e.getPoint());

			// locationToIndex returns -1 only when the list is empty, so this guard skips presses
			// on an empty list.
			if (index != -1)
			{
				// The cast requires every model element to be a MyJCheckBox, and any other element
				// type throws ClassCastException here.
				ICEDebugTree.MyJCheckBox checkBox = (ICEDebugTree.MyJCheckBox) getModel().getElementAt(index);
				checkBox.setSelected(!checkBox.isSelected());
				checkBox.myClassObject.update();
				// Renderer components are only painted as images, so the list has to repaint
				// before the flipped box shows.
				repaint();
			}
		}
		});
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
 	}
 	
 	protected class CellRenderer implements ListCellRenderer
 	{
 		public Component getListCellRendererComponent(JList list, Object value,
    			          int index, boolean isSelected, boolean cellHasFocus)
    			{
    		        // isSelected and cellHasFocus are ignored, so the list's selection highlight
    		        // is never drawn.
    		        JCheckBox checkBox = (JCheckBox)value;
    		        return checkBox;
    			}
    }
}
