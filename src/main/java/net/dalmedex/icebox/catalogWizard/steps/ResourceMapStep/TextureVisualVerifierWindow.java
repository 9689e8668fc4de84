/*
 * Shows a page of texture thumbnails so a user can check them, with controls to page through the
 * list. Callers hand in a list of entries, each holding an image path, a name and an option
 * description, then call displayThumbnails with a start index. That method builds one TextureLabel
 * for each entry on the page and puts them in the list model. The cell renderer returns each label
 * itself as its cell. The button handler moves the shared start index by the page size and redraws
 * through displayThumbnails.
 */
package net.dalmedex.icebox.catalogWizard.steps.ResourceMapStep;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;

/**
 * Allows users to determine if the textures are mapped correctly.
 */
public class TextureVisualVerifierWindow extends JFrame implements
    ActionListener {

  private static final long serialVersionUID = 6989256674374854323L;

  private JTextField numberOptionsDisplayedText;
  private JTextField optionRangeText;
  private JButton previousButton;
  private JButton nextButton;
  private JButton refreshButton;
  private DefaultListModel thumbnailListModel; // The list model for displaying
  // the thumbnails.
  private JList thumbnailList; // The list which displays the thumbnails
  // available in the model.
  private ArrayList<TextureLabel> imageLabels;
  /**
   * First entry of the page shown; displayThumbnails and the buttons change it.
   */
  private int currentStartIndex = 0;
  /**
   * Each inner list is read at positions 0, 1 and 2 as image path, label text and option
   * description; an entry with fewer than three items throws when its page is built.
   */
  private ArrayList<ArrayList<String>> imagesPaths = new ArrayList<ArrayList<String>>();


  /**
   * Builds, lays out, sizes to content, centres and shows the frame at once; the list stays empty
   * until displayThumbnails is called.
   */
  public TextureVisualVerifierWindow(String title) {
    super();
    this.setTitle(title);
    
    buildComponents();
    addComponents();
    
    // Pack the contents of the window
    this.pack();

    // Center the window on the screen
    this.setLocationRelativeTo(null);
    this.setVisible(true);
    this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
  }

  private void buildComponents(){

    // Page size, parsed as an int on each display or page move; text that is not a whole number
    // makes those calls throw NumberFormatException.
    this.numberOptionsDisplayedText = new JTextField("45");
    this.numberOptionsDisplayedText.setColumns(4);
    
    this.optionRangeText = new JTextField();
    this.optionRangeText.setColumns(10);

    this.previousButton = new JButton("Previous");
    this.previousButton.addActionListener(this);
    this.nextButton = new JButton("Next");
    this.nextButton.addActionListener(this);
    this.refreshButton = new JButton("Refresh");
    this.refreshButton.addActionListener(this);

    thumbnailListModel = new DefaultListModel();
    thumbnailList = new JList(thumbnailListModel);
    // With horizontal wrap, a row count of -1 lets the list fit as many cells per row as its width
    // allows and add rows as needed.
    this.thumbnailList.setVisibleRowCount(-1);
    this.thumbnailList.setLayoutOrientation(JList.HORIZONTAL_WRAP);
    this.thumbnailList.setCellRenderer(new CustomCellRenderer());
  }
  
  private void addComponents(){
    //Build button panel
    JPanel rtnPanel=new JPanel();
    // A two by two grid holding three buttons, so the fourth cell stays empty.
    rtnPanel.setLayout(new GridLayout(2,2,2,2));
    rtnPanel.add(previousButton);
    rtnPanel.add(nextButton);
    rtnPanel.add(this.refreshButton);
    
    JPanel buttonPanel=new JPanel();
    buttonPanel.setLayout(new BorderLayout());
    buttonPanel.add(rtnPanel, BorderLayout.NORTH);
    
    //Build text field panels
    JPanel displayTextPanel=new JPanel();
    displayTextPanel.setLayout(new FlowLayout());
    displayTextPanel.add(new JLabel("# Displayed"));
    displayTextPanel.add(this.numberOptionsDisplayedText);
    
    JPanel optionRangePanel=new JPanel();
    optionRangePanel.setLayout(new FlowLayout());
    optionRangePanel.add(new JLabel("Viewed range"));
    optionRangePanel.add(this.optionRangeText);

    JPanel rightSide=new JPanel();
    rightSide.setLayout(new BoxLayout(rightSide,BoxLayout.Y_AXIS));
    rightSide.add(displayTextPanel);
    rightSide.add(optionRangePanel);
    rightSide.add(buttonPanel);
    
    //Add it to the window
    JScrollPane jsp=new JScrollPane(this.thumbnailList);
    this.setLayout(new BorderLayout());
    this.add(jsp, BorderLayout.CENTER);
    this.add(rightSide,BorderLayout.EAST);
    
  }
  
  public JTextField getNumberOptionsDisplayedText() {
    return numberOptionsDisplayedText;
  }

  public void setNumberOptionsDisplayedText(
      JTextField numberOptionsDisplayedText) {
    this.numberOptionsDisplayedText = numberOptionsDisplayedText;
  }

  public JButton getPreviousButton() {
    return previousButton;
  }

  public void setPreviousButton(JButton previousButton) {
    this.previousButton = previousButton;
  }

  public JButton getNextButton() {
    return nextButton;
  }

  public void setNextButton(JButton nextButton) {
    this.nextButton = nextButton;
  }

  public DefaultListModel getThumbnailListModel() {
    return thumbnailListModel;
  }

  public void setThumbnailListModel(DefaultListModel thumbnailListModel) {
    this.thumbnailListModel = thumbnailListModel;
  }

  public JList getThumbnailList() {
    return thumbnailList;
  }

  public void setThumbnailList(JList thumbnailList) {
    this.thumbnailList = thumbnailList;
  }

  public ArrayList<TextureLabel> getImageLabels() {
    return imageLabels;
  }

  public void setImageLabels(ArrayList<TextureLabel> imageLabels) {
    this.imageLabels = imageLabels;
  }

  /**
   * Used to take an index in the file names list and function as a starting
   * point for generating thumbnails.
   */
  public void displayThumbnails(int index) {
    // Every label, with its image, is rebuilt on each call. The model is emptied only after the
    // new labels exist, and is then refilled in page order.
    this.currentStartIndex = index;

    int numberDisplayed = Integer.parseInt(this.getNumberOptionsDisplayedText()
        .getText());

    this.setImageLabels(new ArrayList<TextureLabel>());

    // The end index is capped at the list size. With 100 entries, start 45 and page size 45, the
    // end is 90 and the range field reads 45-90/100; start 90 gives end 100. A start past the end
    // builds no labels and shows, for example, 120-100/100.
    int endIndex = this.currentStartIndex + numberDisplayed;
    if (endIndex > this.getImagesPaths().size()) {
      endIndex = this.getImagesPaths().size();
    }

    this.optionRangeText.setText(this.currentStartIndex + "-" + endIndex +
        "/" + this.getImagesPaths().size());

    for (int i = this.currentStartIndex; i < endIndex; i++) {
      
      ArrayList<String> reading=this.getImagesPaths().get(i);

      this.getImageLabels().add(new TextureLabel(reading.get(0),reading.get(1),reading.get(2), 128, 128));
    }

    this.getThumbnailListModel().removeAllElements();

    for (int i = 0; i < this.getImageLabels().size(); i++) {
      this.getThumbnailListModel().addElement(this.getImageLabels().get(i));
    }
    return;
  }
  
  public ArrayList<ArrayList<String>> getImagesPaths() {
    return imagesPaths;
  }

  public void setImagesPaths(ArrayList<ArrayList<String>> imagesPaths) {
    this.imagesPaths = imagesPaths;
  }

  @Override
  public void actionPerformed(ActionEvent ae) {
    if (ae.getSource() == this.getNextButton()) {
      // If next is clicked, load the next subset of the images in the model.
      int stepSize = Integer.parseInt(this.getNumberOptionsDisplayedText()
          .getText());

      // Wraps to 0 when the new start reaches the end: with 100 entries and page size 45, the
      // starts go 0, 45, 90, then back to 0.
      this.currentStartIndex += stepSize;

      if (this.currentStartIndex >= this.getImagesPaths().size()) {
        this.currentStartIndex = 0;
      }

      this.displayThumbnails(this.currentStartIndex);
    } else if (ae.getSource() == this.getPreviousButton()) {
      // If previous is clicked, load the previous subset of the images in the model.
      int stepSize = Integer.parseInt(this.getNumberOptionsDisplayedText()
          .getText());

      // Clamped at 0 instead of wrapping, so from 30 with page size 45 it goes to 0, and repeated
      // presses stay on the first page.
      this.currentStartIndex -= stepSize;

      if (this.currentStartIndex < 0) {
        this.currentStartIndex = 0;
      }

      this.displayThumbnails(this.currentStartIndex);
    }
    else if (ae.getSource() == this.getRefreshButton()) {
      // Redraws from the same start, picking up a changed page size or a new path list.
      this.displayThumbnails(this.currentStartIndex);
    }

    return;
  }

  public JButton getRefreshButton() {
    return refreshButton;
  }

  public void setRefreshButton(JButton refreshButton) {
    this.refreshButton = refreshButton;
  }
  
  // This class renders a TextureLabel for each cell.
  class CustomCellRenderer implements ListCellRenderer {
    /**
     * Returns the stored TextureLabel itself as the cell component, so the model must hold only
     * TextureLabels or the cast throws.
     */
    @Override
    public Component getListCellRendererComponent(JList list, Object value,
        int index, boolean isSelected, boolean cellHasFocus) {
      TextureLabel label = (TextureLabel) value;

      // Selection swaps the label's background and foreground between black and white; the label
      // keeps these colours until it is rendered again.
      if (isSelected) {
        label.setBackground(Color.black);
        label.setForeground(Color.white);
      } else {
        label.setBackground(Color.white);
        label.setForeground(Color.black);
      }

      return label;
    }
  }

}
