/*
 * Swing panel that hosts the 3D view and ties it to a Solution. The constructor starts a
 * ControlView3D for this panel and its frame and registers it as a data model listener on the
 * solution. It also listens to its own show and hide events, so the view's focus-lost flag follows
 * the panel's visibility. Switching the solution goes through setSolution, which forwards the new
 * one to the view, and addCanvas installs the render canvas so that it fills the panel.
 */
package net.lanmerex.icebox.ice3dviewer;

import com.dalmedex.icebox.engine3d.SceneGraphTransmitter;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.JFrame;
import javax.swing.JPanel;

import net.lanmerex.icelib.main.Solution;

import org.apache.log4j.Logger;
import org.xith3d.render.Canvas3DJPanel;

public class Ice3dPanel extends JPanel implements ComponentListener
{

    private static Logger logger = Logger.getLogger(Ice3dPanel.class);
    protected static String version = "$Revision$";
    private ControlView3D xc;
    private Solution solution;
    public boolean showDebug;

    public Ice3dPanel(Solution solution1, JFrame frame)
    {
        super();

        solution = solution1;
        // getSolution already returns solution1 here because the field is assigned two lines
        // above.
        xc = ControlView3D.startControlView3D(this, frame, getSolution());
        addComponentListener(this);
        solution1.addDataModelListener(xc);
        SceneGraphTransmitter.createDataModelListener();

    }

    public Solution getSolution()
    {
        return solution;
    }

    /**
     * Reference comparison: passing the current solution again returns early and never reaches the
     * view.
     */
    public synchronized void setSolution(Solution solution1)
    {
        if (solution1 == solution)
        {
            return;
        }

        solution = solution1;
        xc.setSolution(solution1);
    }

    public ControlView3D getRenderer()
    {
        return xc;
    }

    /* (non-Javadoc)
     * @see java.awt.event.ComponentListener#componentHidden(java.awt.event.ComponentEvent)
     */
    @Override
    public void componentHidden(ComponentEvent e)
    {
        // Hiding the panel marks the view as having lost focus; componentShown clears the flag
        // again.
        xc.setFocusLost(true);
    }

    public void setControlViewFocusLost(boolean focusLost)
    {
        xc.setFocusLost(focusLost);
    }

    /* (non-Javadoc)
     * @see java.awt.event.ComponentListener#componentMoved(java.awt.event.ComponentEvent)
     */
    @Override
    public void componentMoved(ComponentEvent e)
    {
    }

    /* (non-Javadoc)
     * @see java.awt.event.ComponentListener#componentResized(java.awt.event.ComponentEvent)
     */
    @Override
    public void componentResized(ComponentEvent e)
    {
    }

    /* (non-Javadoc)
     * @see java.awt.event.ComponentListener#componentShown(java.awt.event.ComponentEvent)
     */
    @Override
    public void componentShown(ComponentEvent e)
    {
        xc.setFocusLost(false);
    }

    public void cleanView(Solution sol)
    {   
        xc.cleanView(sol);
    }

    public void addCanvas(Canvas3DJPanel cn)
    {
        // A 10 x 10 minimum size lets the layout shrink the canvas down to that size when space is
        // short.
        Dimension dim = new Dimension(10, 10);
        cn.setMinimumSize(dim);
        // Three by three grid in which only the centre row and column carry weight, so the canvas
        // placed at (1, 1) with fill BOTH takes all spare space while the zero-size outer cells
        // stay empty.
        GridBagLayout gridBagLayout = new GridBagLayout();
        gridBagLayout.columnWidths = new int[]
                {
                    0, 10, 0
                };
        gridBagLayout.columnWeights = new double[]
                {
                    0.0, 1.0, 0.0
                };
        gridBagLayout.rowHeights = new int[]
                {
                    0, 10, 0
                };
        gridBagLayout.rowWeights = new double[]
                {
                    0.0, 1.0, 0.0
                };
        setLayout(gridBagLayout);

        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridheight = 1;
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        add(cn, gridBagConstraints);
    }
}
