/*
 * An option attribute edited through an image picker. A button opens a FolderImageSelector next to
 * it, built from the possible values, the possible images and the solution set. A selection change
 * in the value field is validated, saved and confirmed. setSolutionSet must be called before the
 * first picker is built for it to receive the set.
 */
package net.lanmerex.icelib.main.attributes.proxy;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import net.lanmerex.icelib.main.SolutionSet;
import net.lanmerex.icelib.ui.AttributeExplorer;
import net.lanmerex.icelib.ui.FolderImageSelector;
import net.lanmerex.icelib.ui.OptionProxyValue;

public class ImageAttributeProxy extends OptionAttributeProxy {

    public ImageAttributeProxy(String key, String prompt) {
        super(key, prompt);
    }

    public ImageAttributeProxy(String key, String prompt, int xSize, boolean b, boolean isImage, Vector<OptionProxyValue> possibleValues, Vector possibleImages, OptionProxyValue value) {
        super(key, prompt, xSize, b, isImage, possibleValues, value);
    }

    public ImageAttributeProxy(String key, String prompt, int xSize, boolean b, boolean isImage, Vector<OptionProxyValue> possibleValues, OptionProxyValue value) {
        super(key, prompt, xSize, b, isImage, possibleValues, value);
    }

    /**
     * Registers both listeners, one on the image button and one on the value field.
     */
    protected void initTriggers() {
        ItemListener itemListener = new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                // Acts only on deselection events with a non-null current selection, so one change
                // is processed once rather than on both the deselect and select events.
                if (e.getStateChange() == ItemEvent.DESELECTED) {
                    if (valueField.getSelectedItem() != null) {
                        setContentsValid(validateValue());
                        saveForRetrieval();
                        setValueConfirmed(true);
                    }
                }
            }
        };

        ActionListener listener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {

                Component c = (Component) e.getSource();
                Point p = c.getLocationOnScreen();
                p = new Point(p.x + c.getWidth(), p.y);

                final int xLoc = p.x;
                final int yLoc = p.y;

                // reuse the existing selector while the image set is unchanged
                if (selector != null && getPossibleImages().size() == selector.getImages().size()) {
                    // reset clears the earlier state before the selector is shown again.
                    selector.reset();
                    selector.setVisible(true);
                } else {
                    // The picker is owned by the explorer dialog, placed just right of the
                    // button's top edge, and sized 500 by 400. It is rebuilt whenever the image
                    // count differs from the cached selector's.
                    selector = new FolderImageSelector(AttributeExplorer.getInstance().getDialog(), ImageAttributeProxy.this, getPossibleValues(), getPossibleImages(), solutionSet, xLoc, yLoc, 500, 400);
                }
                // Marks the value confirmed as soon as the picker is opened, before any choice is
                // made.
                setValueConfirmed(true);
            }
        };
        getImgButton().addActionListener(listener);
        valueField.addItemListener(itemListener);

    }

    public void setSolutionSet(SolutionSet solutionSet) {
        this.solutionSet = solutionSet;
    }

    private FolderImageSelector selector;
    private SolutionSet solutionSet;

    /**
     * Maps each possible value to its string; an element that is not an OptionProxyValue throws
     * ClassCastException.
     */
    public Vector<String> getPossibleStringValues() {
        Vector<String> retValue = new Vector<String>();
        Object[] values = getPossibleValues().toArray();
        for (Object value : values) {
            retValue.add(((OptionProxyValue) value).getValue());
        }
        return retValue;
    }

}
