/*
 * Produces the image used as a typical's palette icon from a Render2DPrint view. init draws the
 * view, lays it out at 500x500 and zooms it. It then either shows a modal dialog, where the user
 * pans and zooms and OK paints the panel into an image, or disposes the dialog unseen after
 * painting the view into an image once rendering finishes. Both paths, and the OK listener, store
 * the result in one shared array slot. getTypicalIconImage returns that slot scaled to 80x80, or
 * null if nothing was captured.
 */
package net.dalmedex.icebox.palette.createstamp.ui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.lanmerex.icebox.canvas2d.Render2DPrint;
import net.lanmerex.utilities.GuiUtilities;
import net.lanmerex.utilities.IceDialog;

public class FormatTypicalIconDialog extends IceDialog
{
    private final static String TITLE = "Format Typical Stampable Icon";
    private final static String CANCEL = "Cancel ";
    private final static String OK = "  OK  ";
    private static final String DIALOG_TEXT = "<html>&nbsp;&nbsp;&nbsp;&nbsp;To set the image to be displayed in the product palette:<br />" 
                                              + "&nbsp;&nbsp;&nbsp;&nbsp;-click and drag to move the image<br />" 
                                              + "&nbsp;&nbsp;&nbsp;&nbsp;-use the scrollwheel on your mouse to zoom<br /></html>";
    private Render2DPrint render2d;
    /**
     * One slot, shared by init and the OK listener. It stays null if the shown dialog is
     * cancelled.
     */
    private BufferedImage[] solutionImages = new BufferedImage[1];
    private boolean showFormatDialog;
    private JButton okButton;
    private JButton cancelButton;
    
    public FormatTypicalIconDialog(Render2DPrint render2d, boolean showFormatDialog, Frame owner )
    {
        super(owner, TITLE, true);
        this.render2d = render2d;
        this.showFormatDialog = showFormatDialog;
        init();
    }

    private void init() 
    {
        JPanel contentPanel = new JPanel();
        
        // The view is drawn and its file-name display is switched off before anything is measured
        // or captured.
        render2d.draw2D();
        render2d.setShowFileName(false);
        render2d.setPreferredSize(new Dimension(500,500)); 
        // Leaves 30 pixels for the rest of the layout: a 500x500 view gives a 500x530 panel.
        contentPanel.setPreferredSize(new Dimension(render2d.getPreferredSize().width, render2d.getPreferredSize().height+30));
       
        contentPanel.setLayout(new BorderLayout());
        
        JLabel dialogTextLabel = new JLabel();
        dialogTextLabel.setText(DIALOG_TEXT);
        dialogTextLabel.setPreferredSize(new Dimension(500,60));
        contentPanel.add(dialogTextLabel,BorderLayout.PAGE_START);
        contentPanel.add(render2d,BorderLayout.CENTER);
        
        JPanel okPanel = new JPanel();
        okPanel.add(getOKButton(),BorderLayout.WEST);
        okPanel.add(getCancelButton(),BorderLayout.EAST);
        contentPanel.add(okPanel, BorderLayout.SOUTH);
        
        this.setSize(contentPanel.getPreferredSize());
        this.getContentPane().add(contentPanel);
        this.validate();
        this.pack();
        // Runs after pack, once the renderer has been laid out inside the dialog.
        render2d.zoomAll(5);
        
        
        
        // Shown mode: setVisible blocks until OK or Cancel disposes the dialog.
        if(showFormatDialog)
        {
            GuiUtilities.centerOnScreen(this);
            this.setModal(true);
            this.setVisible(true);
        }
        else
        {
            //render the 2d in the background to an image.
            int i = 0;
            //this keeps looping for up to ten seconds (200 x 50 ms) until the solution 2d/gvt node has finished rendering.
            while(   render2d.getSolution2DNode().isGVTRenderingFinished() == false
                  && i < 200) 
            {
                // An interrupt is only printed. The loop keeps waiting, and after 200 tries it
                // captures the view even if rendering has not finished.
                try 
                {
                    Thread.sleep(50);
                } 
                catch (InterruptedException e) 
                {
                    e.printStackTrace();
                }
                
                i++;
            }
            
            //Render2D panel size, with 65 taken off the height
            int width  = render2d.getPreferredSize().width;
            // With the 500x500 preferred size, the captured image is 500x435.
            int height = render2d.getPreferredSize().height-65;
            
            solutionImages[0] = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            Graphics2D graphics2D = solutionImages[0].createGraphics();

            // Paints the view once into the off-screen image, then disposes the dialog without
            // ever showing it.
            render2d.paint(graphics2D);
            render2d.repaint();
            this.dispose();
        }
    }
    
    public Image getTypicalIconImage() 
    {
        BufferedImage bufferedImage = solutionImages[0];
        Image image = null;
        if(bufferedImage !=null)
        {
            // Always squeezed to 80x80, whatever the shape. A 500x435 capture loses its aspect
            // ratio here.
            image = bufferedImage.getScaledInstance(80, 80, Image.SCALE_SMOOTH);
        }
        return image;
    }

    private JButton getOKButton() 
    {
        okButton = new JButton(OK);
        okButton.addActionListener(new ActionListener() 
        {
            @Override
            public void actionPerformed(ActionEvent arg0) 
            {
                //the solution image is re-rendered here
                int width  = render2d.getSize().width;
                int height = render2d.getSize().height;
                BufferedImage bufferedImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
                Graphics2D graphics2D = bufferedImage.createGraphics();
                
                render2d.paint(graphics2D);
                if(bufferedImage!=null)
                {
                    solutionImages[0] = bufferedImage;
                }

                FormatTypicalIconDialog.this.dispose();
            }
        });
        return okButton;
    }
    
    private JButton getCancelButton() 
    {
        cancelButton = new JButton(CANCEL);
        cancelButton.addActionListener(new ActionListener() 
        {
            @Override
            public void actionPerformed(ActionEvent arg0) 
            {
                // Leaves the slot untouched. In shown mode it is still null, so
                // getTypicalIconImage returns null.
                FormatTypicalIconDialog.this.dispose();
            }
        });
        return cancelButton;
    }

}
