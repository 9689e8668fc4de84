/*
 * Offers to shade the geometry of the model being imported and shows the shading progress in
 * place. load builds the initial offer layout and then calls forgeBehavior to wire the buttons.
 * runPreVisibleAction builds a ModelShader from the new entity's GeometryShaderAspect. The Shade
 * Now handler replaces the panel contents with a progress view and runs that shader on its own
 * thread. A SwingWorker waits for the shader to finish, then reports the outcome and re-enables
 * Finish, while both cancel paths call cancelShading on the same shader field.
 */
package com.dalmedex.icebox.icecore.iceblender.importing.wizard.pages;

import com.dalmedex.icebox.icecore.iceblender.importing.wizard.ImportModelEntityWizardModel;
import com.dalmedex.icebox.icecore.icerender.aspects.GeometryShaderAspect;
import com.dalmedex.icebox.icecore.icerender.commands.ModelShader;
import com.l2fprod.gui.border.LineBorder;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingWorker;

import net.lanmerex.icelib.constants.IceBoxConfiguration;
import net.dalmedex.icebox.utilities.ImagePool;
import net.dalmedex.icebox.utilities.Path;

import org.apache.log4j.Logger;

/**
 * Wizard panel that allows you to shade your model on import
 */
public class ShadeModelPage extends ImportModelWizardPage
{
  /** Displays the model file name the user wants to import */
  private JLabel modelNameLabel;
  
  /** Displays the shade information to the user*/
  private JLabel shadeInformationLabel;
  /** Displays the shade information to the user*/
  private JLabel shadeInformationLabel2;
  /** Displays the shade information to the user*/
  private JLabel shadeInformationLabel3;
  /** Displays the shade information to the user*/
  private JLabel shadeInformationLabel4;
  
  // Start shading Button
  /** Clicking this button will shade the model*/
  private JButton shadeNowButton;
  
  // Cancel shading button
  /** Clicking this button will cancel the shading*/
  private JButton cancelShadingButton;
  
  //Picture to be displayed in the center of the shader GUI panel
  private JLabel centerImageLabel;
  
  /**
   * Passed into the ModelShader in buildShader; the handlers later overwrite it with the final
   * status or the shader's error text.
   */
  private JLabel progressText;
  
  /**
   * Shown and hidden together with the other progress widgets by hideShadingProgress.
   */
  private JLabel shadingLabelText;
  
  /**
   * Stays empty until the worker's done() fills it, whatever the shading outcome.
   */
  private JLabel finishedShadingText;
  
  /**
   * Starts with the animated progress image; a check mark replaces it after success or a cancel.
   */
  private JLabel gifLabel;
  
  /**
   * Null until buildShader runs, which is why both cancel paths test it before use.
   */
  private ModelShader shader;
  
  private static Logger logger = Logger.getLogger(ImportModelLoadPage.class);
  
  /**
   * Constructor for Shade Model page   
   * @param title the text that will be displayed at the top of the dialog box
   * @param wizardModel passes data between wizard panels
   * @param extensionForThisPanel passed on to the parent page
   */
  public ShadeModelPage(String title, ImportModelEntityWizardModel wizardModel, 
                        String extensionForThisPanel)
  {
    super(title, wizardModel, extensionForThisPanel);
  }
  
  /**
   * Loads all of the GUI components on the panel
   */
  @Override
  protected void load()
  {
    super.load();
    // Setting the minimum, maximum and preferred sizes to the same 400x350 keeps the page from
    // being resized by its container's layout.
    setMaximumSize(new Dimension(400,350));
    setMinimumSize(new Dimension(400,350));
    setPreferredSize(new Dimension(400,350));
    modelNameLabel = new JLabel("Test");
    centerImageLabel = new JLabel();
    centerImageLabel.setBackground(new Color(255,255,255));
    centerImageLabel.setOpaque(true);
    centerImageLabel.setBorder(new LineBorder(Color.BLACK));
    Font _fontToUse = modelNameLabel.getFont();
    //Bold size 13 font for the model name
    Font _fontToUseBold = new Font(_fontToUse.getFontName(), Font.BOLD, 13);
    modelNameLabel.setFont(_fontToUseBold);
    
    
    // The renderer setting picks the wording of labels two to four, and later decides whether row
    // 6 holds the Shade Now button or the fourth label.
    shadeInformationLabel = new JLabel("The model you selected has not been shaded and may lack detail.");
    if(IceBoxConfiguration.isRendererEnabled())
    {
      shadeInformationLabel2 = new JLabel("If you choose not to shade this model you can shade it after import.");
      shadeInformationLabel3 = new JLabel("Click Shade now or click Finish to insert your unshaded model.");
      shadeInformationLabel4 = new JLabel("");
    }
    else
    {
      shadeInformationLabel2 = new JLabel("With an ICErender license, you can add shading to the model.");
      shadeInformationLabel3 = new JLabel("Please contact sales@vendor.example for further information.");
      shadeInformationLabel4 = new JLabel("Click Finish to stamp your unshaded model.");
      
    }
    
    
    shadeNowButton = new JButton("Shade Now");
    cancelShadingButton = new JButton("Cancel Shading");
    final ImageIcon _progressImageIcon = getLoadingGIF();
    gifLabel = new JLabel(_progressImageIcon);
    progressText = new JLabel("Shading 0% complete");
    progressText.setFont(new Font("Font2",Font.PLAIN, 14));
    shadingLabelText = new JLabel("Shading");
    finishedShadingText = new JLabel("");
    finishedShadingText.setFont(new Font("Font2",Font.PLAIN, 14));
    
    
    // One constraints object is reused for every add, so fields that are not reset carry over; for
    // example, anchor NORTHWEST and weightx 1 stay in effect until row 6 sets weightx back to 0.
    final GridBagConstraints _constraints = new GridBagConstraints();
    GridBagLayout _gridBagLayout = new GridBagLayout();
    final JPanel _panel = getContentPanel();
    _panel.setLayout(_gridBagLayout);
    
    //  Attach the objects to the layout
    _constraints.gridx = 0;
    _constraints.gridy = 0;
    _constraints.anchor = GridBagConstraints.NORTHWEST;
    _constraints.fill = GridBagConstraints.HORIZONTAL;
    _constraints.insets = new Insets(5, 5, 5, 0);
    _constraints.weightx = 1;
    _constraints.gridwidth = 2;
    _panel.add(modelNameLabel, _constraints);
    
    _constraints.gridx = 0;
    _constraints.gridy = 1;
    _constraints.insets = new Insets(10, 5, 10, 0);
    _constraints.fill = GridBagConstraints.HORIZONTAL;
    _constraints.gridwidth = 2;
    _panel.add(shadeInformationLabel, _constraints);
    
    // Row 2 is skipped; GridBagLayout gives an empty row no height, so the image sits directly
    // under the first information line.
    _constraints.gridx = 0;
    _constraints.gridy = 3;
    _constraints.insets = new Insets(0, 5, 10, 0);
    _constraints.fill = GridBagConstraints.NONE;
    _constraints.gridwidth = 2;
    _panel.add(centerImageLabel, _constraints);
    
    _constraints.gridx = 0;
    _constraints.gridy = 4;
    _constraints.insets = new Insets(0, 5, 0, 0);
    _constraints.fill = GridBagConstraints.NONE;
    _constraints.gridwidth = 2;
    _panel.add(shadeInformationLabel2, _constraints);
    
    // With the renderer disabled, the smaller top inset keeps the contact line close to the line
    // above it.
    if(IceBoxConfiguration.isRendererEnabled())
      _constraints.insets = new Insets(10, 5, 20, 0);
    else
      _constraints.insets = new Insets(2, 5, 20, 0);
    _constraints.gridx = 0;
    _constraints.gridy = 5;
    _constraints.fill = GridBagConstraints.HORIZONTAL;
    _constraints.gridwidth = 2;
    _panel.add(shadeInformationLabel3, _constraints);
    
    _constraints.gridx = 0;
    _constraints.gridy = 6;
    _constraints.insets = new Insets(0, 5, 0, 0);
    _constraints.fill = GridBagConstraints.NONE;
    _constraints.weightx = 0;
    _constraints.gridwidth = 1;
    if(IceBoxConfiguration.isRendererEnabled())
      _panel.add(shadeNowButton, _constraints);
    else
      _panel.add(shadeInformationLabel4, _constraints);
    
    // Progress widgets start hidden so only the shading offer is visible.
    this.hideShadingProgress(false);
    // Must run after every component above exists, because the listeners it attaches refer to
    // them.
    forgeBehavior();
  }
  
  /**
   * The argument goes straight to setVisible, so true shows the cancel button, progress text,
   * image and shading label, and false hides them.
   */
  public void hideShadingProgress(boolean hide)
  {
    this.cancelShadingButton.setVisible(hide);
    this.progressText.setVisible(hide);
    this.gifLabel.setVisible(hide);
    this.shadingLabelText.setVisible(hide);
  }

  /**
   * @return animated progress image shown while shading
   */
  private static ImageIcon getLoadingGIF()
  {
      return new ImageIcon(Path.IMAGES_WIZARDS_BLENDER_SHADING_PROGRESS);
  }
  
  /**
   * @return check mark image shown when shading has ended
   */
  private static ImageIcon getCheckMarkImage()
  {
      return new ImageIcon(Path.IMAGES_WIZARDS_BLENDER_SHADING_COMPLETE);
  }
  
  /**
   * Wraps the entity's single GeometryShaderAspect in a one-element list and hands progressText to
   * the shader, so the shader can report progress through that label.
   */
  public void buildShader()
  {
    GeometryShaderAspect _geomShader = 
      getWizardModel().getNewEntity().findAspect(GeometryShaderAspect.class);
    List<GeometryShaderAspect> _list = new ArrayList<GeometryShaderAspect>();
    _list.add(_geomShader);
    
    this.shader = new ModelShader(_list, progressText, true);
  }
  
  /**
   * Sets the center image and the button states, and attaches the button listeners
   */
  private void forgeBehavior()
  {
    // If the image cannot be loaded, icon stays null and the label shows no picture.
    Icon icon = null;
    try
    {
      icon = ImagePool.getImagePool().getIcon(Path.IMAGES_WIZARDS_SHADING_PITCH_IMPORT_START,true);
    }
    catch (IOException e)
    {    
    }
    centerImageLabel.setIcon(icon);
    // Next and Previous are off and Finish is on, so this is the last page and the model can be
    // finished without shading.
    setNextButtonEnabled(false);
    setFinishButtonEnabled(true);
    setPrevButtonEnabled(false);
    
    cancelShadingButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(final ActionEvent e)
      {  
        if(shader != null)
        {
          shader.cancelShading();
          progressText.setText("Shading Canceled");
          //Hide cancel shading button
          cancelShadingButton.setEnabled(false);
          cancelShadingButton.setVisible(false);
          //Check mark in place of the progress gif
          gifLabel.setIcon(getCheckMarkImage());
        }
        
       // Finish is re-enabled even when no shader exists; processPageButtonStates makes the wizard
       // apply the new button states.
       setFinishButtonEnabled(true);
       getWizardModel().getWizard().processPageButtonStates();
      }
    });
    
    shadeNowButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(final ActionEvent e)
      {  
        // Clearing the panel discards the offer layout; the same label objects are then re-added
        // in a progress layout, so their earlier state carries over.
        final JPanel _contentPanel = getContentPanel();
        _contentPanel.removeAll();
        _contentPanel.repaint();
        final GridBagConstraints _constraints = new GridBagConstraints();
        _contentPanel.setLayout(new GridBagLayout());
        
        // The name label is relabelled from "Model to shade" to "Shading model", using the same
        // truncation.
        modelNameLabel.setText("Shading model - " 
                               + truncateTextForPage(getWizardModel().getUserFile().getName()));
        
        _constraints.gridx = 0;
        _constraints.gridy = 0;
        _constraints.anchor = GridBagConstraints.NORTHWEST;
        _constraints.fill = GridBagConstraints.HORIZONTAL;
        _constraints.insets = new Insets(5, 10, 5, 0);
        _constraints.weightx = 1;
        _constraints.gridwidth = 2;
        _contentPanel.add(modelNameLabel, _constraints);
          
        _constraints.anchor = GridBagConstraints.WEST;
        _constraints.gridx = 0;
        _constraints.gridy = 3;
        _constraints.insets = new Insets(25, 10, 35, 0);
        _constraints.fill = GridBagConstraints.NONE;
        _constraints.gridwidth = 2;
        _contentPanel.add(progressText, _constraints);
          
        _constraints.gridx = 0;
        _constraints.gridy = 5;
        _constraints.weightx = 0.5;
        _constraints.insets = new Insets(0, 10,0, 0);
        _constraints.gridwidth = 1;
        _contentPanel.add(gifLabel, _constraints);
        
        //Constraints for cancelShadingButton
        _constraints.fill = GridBagConstraints.NONE;
        _constraints.gridx = 0;
        _constraints.gridy = 6;
        _constraints.weightx = 0;
        _constraints.insets = new Insets(35, 0, 0, 0);
        _constraints.gridwidth = 2;
        _contentPanel.add(cancelShadingButton, _constraints);
        
        //Constraints for finishedShadingText
        _constraints.fill = GridBagConstraints.NONE;
        _constraints.gridx = 0;
        _constraints.gridy = 7;
        _constraints.weightx = 0;
        _constraints.insets = new Insets(20, 10, 0, 0);
        _constraints.gridwidth = 2;
        _contentPanel.add(finishedShadingText, _constraints);
          
        // Finish stays disabled while shading runs, until done() or the cancel button turns it
        // back on.
        setFinishButtonEnabled(false);
        getWizardModel().getWizard().processPageButtonStates();
        
        // True here makes the progress widgets visible in the new layout.
        hideShadingProgress(true);
        
        // The shader does its work on a plain thread; the SwingWorker below only waits for it to
        // end.
        new Thread(shader).start();
        
        // doInBackground polls isDone once every 1000 ms away from the event thread, so a run that
        // ends after 3.5 seconds is noticed at about the 4-second check. done() then runs on the
        // event dispatch thread, where the Swing labels can be changed.
        new SwingWorker<Object, Object>()
        {
          @Override
          protected Object doInBackground() throws Exception
          {
            while(!shader.isDone())
            {
              Thread.sleep(1000L);
            }
            return null;
          }
          protected void done()
          {
            // An error is checked first, then success (not canceled), then cancel. Only the
            // success branch swaps in the check mark and calls setShaded(true); the error branch
            // hides the image entirely.
            String error = shader.getError();
            if(error != null)
            {
              progressText.setText(error);
              gifLabel.setVisible(false);
              cancelShadingButton.setVisible(false);
            }
            else if(!shader.isCanceled())
            {
              progressText.setText("Shading Complete");
              //Check mark in place of the progress gif
              gifLabel.setIcon(getCheckMarkImage());
              //Hide cancel shading button
              cancelShadingButton.setVisible(false);
              shader.setShaded(true);
            }
            else
              progressText.setText("Shading Canceled");
            
            // Shown after any outcome, since Finish is re-enabled in every case.
            finishedShadingText.setText("Click Finish to insert your model");
            setFinishButtonEnabled(true);
            getWizardModel().getWizard().processPageButtonStates();
          }
          
        }.execute();
      }
    });
    
  }

  @Override
  public void runPostVisibleAction()
  {
  }
  @Override
  public void runPreHideAction()
  {
  }
  @Override
  public void runPreVisibleAction()
  {
    // Runs each time the page is about to show, so a fresh ModelShader replaces any earlier one
    // before the name label is filled in.
    setTitle("Shade Model");
    buildShader();
    modelNameLabel.setText("Model to shade - " + truncateTextForPage(getWizardModel().getUserFile().getName()));
  }
  
  /**
   * Names shorter than 30 characters are returned as they are. Longer ones keep their first 27
   * characters plus "...", so a 40-character file name becomes exactly 30 characters. A
   * 30-character name also comes back as 30 characters, ending in "...".
   */
  private String truncateTextForPage(String _message)
  {
    //Count all the letters in _message
    if(_message.length() < 30)
      return _message;
    
    //Truncate the message down to 27 letters, adding ... at the end
    return _message.substring(0, 27) + "...";
    
  }
  /** 
   * @return true if the user wants to cancel the import
   */
  @Override
  public boolean canCancel()
  {
    // The decision rests entirely on the wizard model; only a true answer is logged.
    final ImportModelEntityWizardModel _model = getWizardModel();
    if(_model.userWantsToCancel())
    {
      logger.info("User canceled model import");
      return true;
    }
    
    return false;
  }
  
  /**
   * Stops any running shading before the wizard's own cancel proceeds, so the shader thread and
   * the polling worker can end. The null check covers a page that never built its shader.
   */
  @Override
  public void cancel()
  {
    //cancel shading
    if(shader != null)
      shader.cancelShading();
    super.cancel();
  }
}
