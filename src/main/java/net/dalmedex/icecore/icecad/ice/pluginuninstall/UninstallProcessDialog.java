/*
 * Three-step uninstall wizard window: uninstallStep picks which panel is shown, and each move
 * calls rebuild, which clears the content pane and lays out the icon on the left and a newly made
 * panel for the current step on the right. Panels call showNextStep and showPreviousStep from
 * their buttons, and building the step-2 panel is what starts the uninstall.
 */
package net.dalmedex.icecore.icecad.ice.pluginuninstall;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

import net.lanmerex.IceApp;
import net.lanmerex.icebox.ice2dViewer.IconConstants;
import net.lanmerex.utilities.IceDialog;

public class UninstallProcessDialog extends
    IceDialog
{
    
    
    
    private static final long serialVersionUID = 1753308557900506957L;
    
    private static final String TITLE = "ICEcad uninstallation";
    
    protected static final Color BACKGROUND_COLOR = Color.WHITE;
    
    private final UninstallerICEcadPlugin uninstaller;
    
    private AbstractUninstallDialogPanel currentPanel;
    
    private JLabel imageLabel;
    
    /**
     * Starts at 1; setCurrentPanel maps 1, 2 and 3 to the three panels.
     */
    private int uninstallStep = 1;
    
    
    
    public UninstallProcessDialog(final UninstallerICEcadPlugin uninstaller)
    {
        // The application frame is the parent window.
        super(IceApp.getAAppFrame(),
            true);
        this.uninstaller = uninstaller;
        setTitle(TITLE);
        initComponents();
        createDialog();
    }
    
    
    private void initComponents()
    {
        final ImageIcon ii = IconConstants.ICECAD_DIALOG_ICON;
        
        imageLabel = new JLabel(ii);
        imageLabel.setSize(new Dimension(170, 340));
        imageLabel.setMinimumSize(new Dimension(170, 340));
        imageLabel.setMinimumSize(new Dimension(170, 340));
        imageLabel.setOpaque(true);
    }
    
    
    private void createDialog()
    {
        final Dimension d = new Dimension(600, 365);
        setSize(d);
        setMaximumSize(d);
        setMinimumSize(d);
        setResizable(false);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        
        addWindowListener(new
            WindowAdapter()
            {
                @Override
                public void windowClosed(
                    WindowEvent evt)
                {
                    formWindowClosed(evt);
                }
            });
        
        rebuild();
    }
    
    
    private void rebuild()
    {
        // Old content is removed first so the previous step's panel does not stay beside the new
        // one.
        getContentPane().removeAll();
        
        setLayout(new GridBagLayout());
        final GridBagConstraints cst = new GridBagConstraints();
        cst.gridx = 0;
        cst.gridy = 0;
        cst.fill = GridBagConstraints.BOTH;
        getContentPane().add(imageLabel,
            cst);
        // The panel goes in column 1 with weightx 4 while the icon has none, so all extra
        // horizontal space goes to the panel.
        cst.gridx++;
        cst.weightx = 4;
        
        setCurrentPanel();
        // build runs before the panel is added; for step 2 it starts the uninstall thread, so
        // every entry into step 2 launches a new run.
        currentPanel.build();
        
        getContentPane().add(currentPanel,
            cst);
        
        validate();
    }
    
    
    /**
     * Step 1 reaches 2 through the first panel's Next, and 2 reaches 3 through the worker's
     * complete call.
     */
    public void showNextStep()
    {
        ++uninstallStep;
        rebuild();
    }
    
    
    public void showPreviousStep()
    {
        --uninstallStep;
        rebuild();
    }
    
    
    private void setCurrentPanel()
    {
        
        // A new panel object is made on each call; any step outside 1 to 3 leaves currentPanel as
        // it was, and rebuild builds and shows that panel again.
        switch (uninstallStep)
        {
            case 1:
                currentPanel = new UninstallDialogPanel1(this);
                break;
            
            case 2:
                currentPanel = new UninstallDialogPanel2(this);
                break;
            
            case 3:
                currentPanel = new UninstallDialogPanel3(this);
                
                break;
            
            default:
                break;
            
        } 
    }
    
    
    private void formWindowClosed(WindowEvent evt)
    {
        
    }
    
    
    public UninstallerICEcadPlugin getUninstaller()
    {
        return (uninstaller);
    }
    
    
    
}
