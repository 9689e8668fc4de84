package net.dalmedex.icebox.catalogWizard.steps.ResourceMapStep;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Image;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.dalmedex.icebox.catalogWizard.utility.IOUtility;

/**
 * Used to represent the textures of an option.
 */
public class TextureLabel extends JPanel {
  private static final long serialVersionUID = 1678945808998346810L;

  private JLabel imageLabel; // Used to hold the image.
  private JLabel textLabel; // Used to hold a name related to the image.
  private JLabel textureLabel; // Used to hold the texture name.
  private JLabel optionDescLabel; // Used to hold the name of the option which
  // the texture is from
  private ImageIcon imageIcon = null; // The image to be shown.
  private String imagePath = "";
  private String text = "Option";
  private String optionDesc = "Description";

  /**
   * imagePath must not be null, because buildComponents calls equals on it before the null check
   * below. text and optionDesc always replace the field defaults, even when null.
   */
  public TextureLabel(String imagePath, String text, String optionDesc,
      int width, int height) {
    super();

    this.imagePath = imagePath;
    this.text = text;
    this.optionDesc = optionDesc;

    buildComponents();
    addComponents();
    if ((imagePath != null) && (!imagePath.equals(""))) {
      setImage(imagePath, width, height);
    }

  }

  /**
   * Build the components of the texture label.
   */
  private void buildComponents() {

    // An empty path skips loading, so the label shows "No Image" and "No Texture".
    if(!this.imagePath.equals(""))
      this.imageIcon = IOUtility.createImageIcon(this.imagePath, this.imagePath, getClass());

    if (this.imageIcon != null) {      
      this.imageLabel = new JLabel(this.imageIcon);
      // The name keeps its leading separator. For example, "tex/wood.png" with separator "/" gives
      // "/wood.png". A loaded path with no separator keeps the whole path as the name.
      this.textureLabel = new JLabel(this.imagePath
          .substring(Math.max(0, this.imagePath.lastIndexOf(File.separator))));
    } else {
      this.imageLabel = new JLabel("No Image");
      this.textureLabel = new JLabel("No Texture");
    }
    this.textLabel = new JLabel(this.text);
    this.optionDescLabel = new JLabel(this.optionDesc);

  }

  /**
   * Add the components to the texture label.
   */
  private void addComponents() {
    JPanel imagePanel = new JPanel();
    imagePanel.setLayout(new BorderLayout());
    imagePanel.add(new JScrollPane(this.imageLabel), BorderLayout.CENTER);

    JPanel nameLabelPanel = new JPanel();
    nameLabelPanel.setLayout(new GridLayout(0, 1, 2, 2));
    nameLabelPanel.add(this.textLabel);
    nameLabelPanel.add(this.optionDescLabel);
    nameLabelPanel.add(this.textureLabel);

    this.setLayout(new BorderLayout());
    this.setBorder(BorderFactory.createLineBorder(Color.BLACK));
    this.add(imagePanel, BorderLayout.CENTER);
    this.add(nameLabelPanel, BorderLayout.SOUTH);
  }

  /**
   * The constructor calls this only for a non-empty path, after buildComponents has already tried
   * to load the same path.
   */
  public void setImage(String location, int width, int height) {

    ImageIcon tempII = IOUtility.createImageIcon(location, location, getClass());
    if (tempII == null) {
      return;
    }

    // Set the image of the ImageIcon
    imageIcon.setImage(tempII.getImage().getScaledInstance(width, height,
        Image.SCALE_FAST));

    this.imageIcon = tempII;

    return;
  }

  public JLabel getImageLabel() {
    return imageLabel;
  }

  public void setImageLabel(JLabel imageLabel) {
    this.imageLabel = imageLabel;
  }

  public JLabel getTextLabel() {
    return textLabel;
  }

  public void setTextLabel(JLabel textLabel) {
    this.textLabel = textLabel;
  }
}
