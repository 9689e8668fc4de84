/*
 * Shows one image in a scrollable, always-on-top frame with a checkbox that turns the
 * always-on-top behaviour on and off. Callers normally go through getInstance, so one shared frame
 * exists: the first call builds and shows it, and later calls reuse it and swap in the new image.
 * Closing the frame disposes it, and windowClosed then clears the shared reference so the next
 * getInstance call builds a fresh frame.
 */
package net.dalmedex.icebox.catalogWizard.dialog;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.dalmedex.icebox.catalogWizard.utility.IOUtility;

public class ImageViewDialog extends JFrame implements ActionListener, WindowListener {

    private static final long serialVersionUID = -2150839124987035150L;

    private ImageIcon imageIcon = null;
    private String    imagePath = "";

    private JCheckBox alwaysOnTopBox = null;

    private JLabel imageLabel = null;

    /**
     * Shared frame; it is null before the first two-argument getInstance call and again after any
     * frame built here has closed.
     */
    private static ImageViewDialog instance = null;

    public static ImageViewDialog getInstance( String title, String imagePath ) {
        if (instance == null) {
            instance = new ImageViewDialog(title, imagePath);
        }
        // This runs on every call, including the one that just built the frame, so a reused frame
        // always shows the newly requested path.
        instance.setImage(imagePath);
        return instance;
    }

    /**
     * Returns the current shared frame without creating one, so it gives null when no frame is
     * open.
     */
    public static ImageViewDialog getInstance() {
        return instance;
    }

    /**
     * Frames built directly with this public constructor are not stored in instance, yet closing
     * one still clears instance through windowClosed.
     */
    public ImageViewDialog( String title, String imagePath ) {
        super();

        setTitle(title);

        this.imagePath = imagePath;

        buildComponents();
        addComponents();

        this.setSize(128, 128);
        // pack replaces the 128 by 128 size with the preferred size of the image label and
        // checkbox panel.
        this.pack();
        this.setLocationRelativeTo(null);
        this.setVisible(true);
        this.setAlwaysOnTop(true);
        // Disposing on close is what makes windowClosed fire, and that clears the shared instance.
        this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        this.addWindowListener(this);
    }

    private void setImage( String imagePath ) {
        // The icon is loaded through IOUtility using the shared instance's class, so this needs
        // instance already set, which getInstance guarantees.
        ImageIcon tempImageIcon = IOUtility.createImageIcon(imagePath, imagePath, instance
            .getClass());
        if (imageIcon != null) {
            // Copying the new image into the old icon object means any holder of an earlier
            // getImageIcon result also sees the new picture.
            imageIcon.setImage(tempImageIcon.getImage());
        }
        imageIcon = tempImageIcon;
        imageLabel.setIcon(imageIcon);

        System.out.println(imagePath);
    }

    private void buildComponents() {

        // An empty path leaves imageIcon null and the label blank; a null path would throw here,
        // since equals is called on it.
        if (!imagePath.equals("")) {
            imageIcon = IOUtility.createImageIcon(imagePath, imagePath, this.getClass());
        }

        alwaysOnTopBox = new JCheckBox("Always on top");
        alwaysOnTopBox.setSelected(true);
        alwaysOnTopBox.addActionListener(this);

        imageLabel = new JLabel(imageIcon);
    }

    private void addComponents() {

        JPanel imagePanel = new JPanel();
        imagePanel.setLayout(new BorderLayout());
        imagePanel.add(new JScrollPane(imageLabel), BorderLayout.CENTER);

        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout());
        buttonPanel.add(alwaysOnTopBox);

        this.setLayout(new BorderLayout());
        this.add(imagePanel, BorderLayout.CENTER);
        this.add(buttonPanel, BorderLayout.SOUTH);
    }

    public ImageIcon getImageIcon() {
        return imageIcon;
    }

    public void setImageIcon( ImageIcon imageIcon ) {
        this.imageIcon = imageIcon;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath( String imagePath ) {
        this.imagePath = imagePath;
    }

    public JCheckBox getAlwaysOnTopBox() {
        return alwaysOnTopBox;
    }

    /**
     * setSelected fires no ActionEvent, so the window's always-on-top state is set here directly
     * to keep it matching the box.
     */
    public void setAlwaysOnTopBox( boolean alwaysOnTopBox ) {
        this.alwaysOnTopBox.setSelected(alwaysOnTopBox);
        this.setAlwaysOnTop(alwaysOnTopBox);
    }

    @Override
    public void actionPerformed( ActionEvent e ) {
        if (e.getSource() == alwaysOnTopBox) {
            this.setAlwaysOnTop(alwaysOnTopBox.isSelected());
        }
    }

    @Override
    public void windowActivated( WindowEvent e ) {
    }

    @Override
    public void windowClosed( WindowEvent e ) {
        // Drop the shared window so the next getInstance call builds a new one
        instance = null;
    }

    @Override
    public void windowClosing( WindowEvent e ) {
    }

    @Override
    public void windowDeactivated( WindowEvent e ) {
    }

    @Override
    public void windowDeiconified( WindowEvent e ) {
    }

    @Override
    public void windowIconified( WindowEvent e ) {
    }

    @Override
    public void windowOpened( WindowEvent e ) {
    }

}
