package net.lanmerex.icebox.ice2dViewer;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JToggleButton;

//Toggle button painted over a vertical gradient background.
public class GradientToggleButton extends JToggleButton{
  private Color startColor = Color.white, endColor = Color.black;
  
  //constructors
  public GradientToggleButton(){
    super();
  }//Gradient Button.GredientButton(...)
  
  public GradientToggleButton(String label){
    super(label);
  }//Gradient Button.GredientButton(...)
  
  public GradientToggleButton(String label, boolean selected){
    super(label, selected);
  }//Gradient Button.GredientButton(...)
  
  public GradientToggleButton(String text, Icon icon){
    super(text, icon);
  }//Gradient Button.GredientButton(...)
  
  public GradientToggleButton(String text, Icon icon, boolean selected){
    super(text, icon, selected);
  }//Gradient Button.GredientButton(...)
  
  public GradientToggleButton(Action action){
    super(action);
  }//Gradient Button.GredientButton(...)
  
  public GradientToggleButton(Icon icon){
    super(icon);
  }//Gradient Button.GredientButton(...)
  
  public GradientToggleButton(Icon icon, boolean selected){
    super(icon, selected);
  }//Gradient Button.GredientButton(...)
  
  //overriden paint component to draw the gradient
  public void paintComponent(Graphics g) {
    int width = getWidth();
    int height = getHeight();
    Graphics2D g2d = (Graphics2D)g;
    
    // Both points sit at the same x, so the colour changes only from top to bottom: startColor at
    // y 0 and endColor at the full height.
    GradientPaint gp = new GradientPaint(width/2, 0, startColor, width/2, height, endColor);
    g2d.setPaint(gp);
    g2d.fillRect(0, 0, width, height);
    
    // The gradient is filled first so that the text and icon painted by the superclass land on top
    // of it.
    super.paintComponent(g);
  }//GradientButton.paintComponent(...)
  
}//class Gradient Button
