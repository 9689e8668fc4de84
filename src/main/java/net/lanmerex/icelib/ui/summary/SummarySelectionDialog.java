/*
 * Asks the user which report types to include, using eight check boxes that all start selected.
 * Save copies the labels of the ticked boxes into toUse, sets save to true and disposes the
 * dialog. Cancel and the window close button set save to false. Callers read isSave and getList
 * once the dialog has closed, and whether the constructor blocks until then depends on the modal
 * flag passed to IceDialog.
 */
package net.lanmerex.icelib.ui.summary;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.lanmerex.utilities.IceDialog;

public class SummarySelectionDialog extends IceDialog {
    private List<String> toUse;
    /**
     * Stays false unless Save is pressed, so a dialog closed any other way reports no selection to
     * keep.
     */
    private boolean save = false;

    public SummarySelectionDialog(JFrame parent, boolean modal) {
        super(parent, modal);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                dispose();
                // The flag is reset after dispose; closing the window after an earlier Save
                // therefore discards that Save.
                save = false;
            }
        });
        toUse = new ArrayList<String>();
        buildDialog();
    }

    private void buildDialog() {
        // The labels double as the values returned by getList, so callers compare against these
        // exact strings.
        String[] arr = { "Actual Power", "Average Power", "Maximum Power", "Minimum Power", "Number of Ports",
                "Power in KVA", "Power in mW", "Weight", };
        Container parent = getContentPane();
        parent.setLayout(new BorderLayout());

        JPanel center;

        JPanel main = new JPanel();
        main.setLayout(new BorderLayout());
        JLabel label = new JLabel("Selects Report Types:");
        Font orig = label.getFont();
        label.setFont(new Font(orig.getName(), Font.BOLD, 13));
        main.add(label, BorderLayout.NORTH);

        center = new JPanel();
        // With eight labels this gives 8 / 2 = 4 rows of two boxes each.
        center.setLayout(new GridLayout(arr.length / 2, 2));
        int count = 0;
        final JCheckBox[] boxArr = new JCheckBox[arr.length];
        JCheckBox box;
        for (String s : arr) {
            box = new JCheckBox(s);
            boxArr[count++] = box;
            box.setSelected(true);
            center.add(box);
        }
        main.add(center, BorderLayout.CENTER);
        parent.add(main, BorderLayout.CENTER);

        JPanel south = new JPanel();
        south.setLayout(new FlowLayout(FlowLayout.CENTER));
        // This local button hides the boolean field of the same name, which is why the listeners
        // set the flag through SummarySelectionDialog.this.save.
        JButton save = new JButton("Save");
        save.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // Clearing first means that pressing Save again replaces the earlier choice
                // instead of adding to it.
                toUse.clear();
                for (JCheckBox b : boxArr) {
                    if (b.isSelected()) {
                        toUse.add(b.getText());
                    }
                }
                SummarySelectionDialog.this.save = true;
                dispose();
            }

        });
        JButton cancel = new JButton("Cancel");
        cancel.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                SummarySelectionDialog.this.save = false;
                dispose();
                setVisible(false);
            }

        });
        south.add(save);
        south.add(cancel);
        parent.add(south, BorderLayout.SOUTH);
        pack();
    }

    public boolean isSave() {
        return save;
    }

    public List<String> getList() {
        // Returns the live list itself; after a Cancel it still holds whatever an earlier Save
        // stored, or nothing if Save was never pressed.
        return toUse;
    }
}
