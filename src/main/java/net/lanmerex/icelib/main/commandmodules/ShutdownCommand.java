/*
 * Shuts the application down in order: hides the 3D view and stops its renderer when one was
 * given, saves states and recent files, then shuts down the database connection manager and the
 * application.
 */
package net.lanmerex.icelib.main.commandmodules;

import com.dalmedex.database.commons.ConnectionManager;

import java.awt.GraphicsEnvironment;

import net.lanmerex.IceApp;
import net.lanmerex.icecad.Render3D;
import net.lanmerex.icelib.config.IceBoxConfig.IceBoxProperties;
import net.lanmerex.icelib.main.Solution;

public class ShutdownCommand extends Command {

    private Render3D render3d;

    public ShutdownCommand(Solution solution, Render3D render3d) {
        super(solution, true);
        this.render3d = render3d;
    }

    protected boolean doAction() {
        if (render3d!=null){
            render3d.setVisible(false);
            // A renderer shutdown failure is printed and shutdown continues.
            try {
                render3d.getRenderer().shutdownRenderer();
            } catch (Exception e) {
            System.out.println("Automatically Generated Exception Log(ShutdownCommand.java,31)["+e.getClass()+"]: "+e.getMessage());
            e.printStackTrace();            }
        }
        // States and recent files are saved only when a display is available.
        if(!GraphicsEnvironment.isHeadless())
        {
        	IceBoxProperties.saveStates();	
        	IceBoxProperties.saveMostRecentFiles();
        }
        ConnectionManager.shutDown();
        IceApp.shutDown();
        return true;
    }

}
