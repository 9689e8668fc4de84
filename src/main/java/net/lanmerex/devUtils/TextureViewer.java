/*
 * A window for inspecting a texture: a toolbar row of controls above a TexturePanel that fills the
 * rest of the frame. actionPerformed routes every button and text field event to the matching
 * TexturePanel setter. After any scale change, updateScales rewrites both text fields from the
 * panel's actual values, so clamped or unparsable entries are shown as the value really in use.
 * The Lock toggle starts selected. While it is on, the Y controls are disabled and every X change
 * is copied into Y, so the texture scales uniformly.
 */
package net.lanmerex.devUtils;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;

public class TextureViewer extends JFrame implements ActionListener
{
  private static final long serialVersionUID = 7441049512695540673L;
  
  TexturePanel texturePanel;
  JToggleButton tilingButton;
  JToggleButton flippingButton;
  JToggleButton floppingButton;
  /**
   * Holds the text last written to the X field by updateScales; lastScaleYText does the same for
   * Y.
   */
  String lastScaleXText;
  JTextField scaleXTextField;
  JButton scaleXIncreaseButton;
  JButton scaleXDecreaseButton;
  String lastScaleYText;
  JTextField scaleYTextField;
  JButton scaleYIncreaseButton;
  JButton scaleYDecreaseButton;
  JToggleButton scaleLock;
  JButton scaleReset;
  
  public TextureViewer()
  {
    // create a button insets
    Insets buttonInsets = new Insets(1, 1, 1, 1);

    // set the layout
    GridBagLayout layout = new GridBagLayout();
    GridBagConstraints constraints = new GridBagConstraints();
    // The toolbar row has a preferred height of 20 and weight 0. The texture row starts at 370
    // and, with weight 1, takes all extra height when the frame grows.
    int[] rowHeights = { 20, 370 };
    double[] rowWeights = { 0, 1};
    int[] columnWidths = { 1 };
    double[] columnWeights = { 1 };
    layout.rowWeights = rowWeights;
    layout.rowHeights = rowHeights;
    layout.columnWeights = columnWeights;
    layout.columnWidths = columnWidths;
    getContentPane().setLayout(layout);
    
    // tiling
    tilingButton = new JToggleButton();
    tilingButton.setText("Tiled");
    tilingButton.addActionListener(this);
    tilingButton.setOpaque(false);
    tilingButton.setToolTipText("Tile the texture");
    tilingButton.setMargin(buttonInsets);
    
    // flipping
    flippingButton = new JToggleButton();
    flippingButton.setText("Flipped");
    flippingButton.addActionListener(this);
    flippingButton.setOpaque(false);
    flippingButton.setToolTipText("Flip the texture");
    flippingButton.setMargin(buttonInsets);
    
    // floping
    floppingButton = new JToggleButton();
    floppingButton.setText("Flopped");
    floppingButton.addActionListener(this);
    floppingButton.setOpaque(false);
    floppingButton.setToolTipText("Flop the texture");
    floppingButton.setMargin(buttonInsets);
    
    // scale x
    scaleXTextField = new JTextField("", 6);
    scaleXTextField.setToolTipText("Enter the scale in X of the texture");
    scaleXTextField.addActionListener(this);
    scaleXIncreaseButton = new JButton("+");
    scaleXIncreaseButton.setToolTipText("Increase the scale of X by 0.1");
    scaleXIncreaseButton.addActionListener(this);
    scaleXIncreaseButton.setMargin(buttonInsets);
    scaleXDecreaseButton = new JButton("-");
    scaleXDecreaseButton.setToolTipText("Decrease the scale of X by 0.1");
    scaleXDecreaseButton.addActionListener(this);
    scaleXDecreaseButton.setMargin(buttonInsets);
    
    // scale y
    scaleYTextField = new JTextField("", 6);
    scaleYTextField.setToolTipText("Enter the scale in Y of the texture");
    scaleYTextField.addActionListener(this);
    // The Y controls start disabled to match the Lock toggle, which is selected further down.
    scaleYTextField.setEnabled(false);
    scaleYIncreaseButton = new JButton("+");
    scaleYIncreaseButton.setToolTipText("Increase the scale of Y by 0.1");
    scaleYIncreaseButton.addActionListener(this);
    scaleYIncreaseButton.setMargin(buttonInsets);
    scaleYIncreaseButton.setEnabled(false);
    scaleYDecreaseButton = new JButton("-");
    scaleYDecreaseButton.setToolTipText("Decrease the scale of Y by 0.1");
    scaleYDecreaseButton.addActionListener(this);
    scaleYDecreaseButton.setMargin(buttonInsets);
    scaleYDecreaseButton.setEnabled(false);
    
    scaleLock = new JToggleButton("Lock");
    scaleLock.setToolTipText("Locks the scales together");
    scaleLock.addActionListener(this);
    scaleLock.setMargin(buttonInsets);
    scaleLock.setSelected(true);
    
    scaleReset = new JButton("Reset");
    scaleReset.setToolTipText("Reset scales back to 1.0, 1.0");
    scaleReset.addActionListener(this);
    scaleReset.setMargin(buttonInsets);
    
    JPanel topPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
    topPanel.add(tilingButton);
    topPanel.add(flippingButton);
    topPanel.add(floppingButton);
    topPanel.add(scaleXDecreaseButton);
    topPanel.add(scaleXTextField);
    topPanel.add((scaleXIncreaseButton));
    topPanel.add(scaleYDecreaseButton);
    topPanel.add(scaleYTextField);
    topPanel.add((scaleYIncreaseButton));
    topPanel.add((scaleLock));
    topPanel.add((scaleReset));
    
    // The same constraints object is reused for both children; each add reads the values current
    // at that moment.
    constraints.fill = GridBagConstraints.HORIZONTAL;
    constraints.gridx = 0;
    constraints.gridy = 0;
    getContentPane().add(topPanel, constraints);

    // the texture panel
    texturePanel = new TexturePanel();
    constraints.fill = GridBagConstraints.BOTH;
    constraints.gridx = 0;
    constraints.gridy = 1;
    getContentPane().add(texturePanel, constraints);
    
    // first update of the scale
    lastScaleXText = new String();
    lastScaleYText = new String();
    updateScales();
  }
  
  public void setTexture(String texture)
  {
    // TexturePanel starts with no image, so nothing but the background shows until this is called.
    texturePanel.setTexture(texture);
  }

  public void actionPerformed(ActionEvent event)
  {
    if (event.getSource() == tilingButton)
      texturePanel.setTiled(tilingButton.isSelected());
    else if (event.getSource() == flippingButton)
      texturePanel.setFlipped(flippingButton.isSelected());
    else if (event.getSource() == floppingButton)
      texturePanel.setFlopped(floppingButton.isSelected());
    else if (event.getSource() == scaleXDecreaseButton)
    { 
      // setScaleX clamps, so decreasing from 0.1 gives 0.0, which is stored as 0.1.
      texturePanel.setScaleX(texturePanel.getScaleX() - 0.1f);
      // Y is copied from the already clamped X, so both scales stay equal while locked.
      if (scaleLock.isSelected())
        texturePanel.setScaleY(texturePanel.getScaleX());
      updateScales();
    }
    else if (event.getSource() == scaleXIncreaseButton)
    {
      texturePanel.setScaleX(texturePanel.getScaleX() + 0.1f);
      if (scaleLock.isSelected())
        texturePanel.setScaleY(texturePanel.getScaleX());
      updateScales();
    }
    else if (event.getSource() == scaleYDecreaseButton)
    {
      texturePanel.setScaleY(texturePanel.getScaleY() - 0.1f);
      updateScales();
    }
    else if (event.getSource() == scaleYIncreaseButton)
    {
      texturePanel.setScaleY(texturePanel.getScaleY() + 0.1f);
      updateScales();
    }
    else if (event.getSource() == scaleXTextField || event.getSource() == scaleYTextField)
    {
      // Pressing Enter in either field reads both. Text that fails to parse leaves that scale
      // unchanged, and updateScales then overwrites it, so typing "abc" into X with scale 1 puts
      // "1.00" back.
      try 
      {
        texturePanel.setScaleX(Float.parseFloat(scaleXTextField.getText()));
      }
      catch (NumberFormatException e1)
      {
      }
      
      try 
      {
        // While locked, the Y field's text is ignored and Y follows X.
        if (scaleLock.isSelected())
          texturePanel.setScaleY(texturePanel.getScaleX());
        else
          texturePanel.setScaleY(Float.parseFloat(scaleYTextField.getText()));
      }
      catch (NumberFormatException e1)
      {
      }
      updateScales();
    }
    else if (event.getSource() == scaleLock)
    {
      // Locking snaps Y to the current X right away. Unlocking only re-enables the Y controls and
      // leaves both scales as they are.
      if (scaleLock.isSelected())
      {
        texturePanel.setScaleY(texturePanel.getScaleX());
        scaleYDecreaseButton.setEnabled(false);
        scaleYIncreaseButton.setEnabled(false);
        scaleYTextField.setEnabled(false);
        updateScales();
      }
      else
      {
        scaleYDecreaseButton.setEnabled(true);
        scaleYIncreaseButton.setEnabled(true);
        scaleYTextField.setEnabled(true);
      }
    }
    else if (event.getSource() == scaleReset) 
    {
      // Both setters rebuild the panel's cached images, and the fields are refreshed afterwards.
      texturePanel.setScaleX(1.0f);
      texturePanel.setScaleY(1.0f);
      updateScales();
    }
  }
  
  protected void updateScales()
  {
    // Two decimals hide float drift from repeated +/-0.1 steps; for example 1.0 plus three steps
    // shows "1.30".
    lastScaleXText = String.format("%.2f", texturePanel.getScaleX());
    lastScaleYText = String.format("%.2f", texturePanel.getScaleY());
    scaleXTextField.setText(lastScaleXText);
    scaleYTextField.setText(lastScaleYText);
  }
}
