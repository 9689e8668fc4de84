/*
 * Keeps at most one local and one remote rendering backend in static slots and creates each lazily
 * when getLibrary asks for it. Creating the local one loads its native libraries. Creating the
 * remote one retries a connection and updates UI buttons on success, and both paths record in the
 * profile broker which backends exist. getAvenues, doesLibraryExist and numberOfAvenuesChanged
 * never write the slots, and resetLibrary empties one so that the next getLibrary call builds it
 * again.
 */
package com.dalmedex.icebox.engine3d;

import com.dalmedex.icebox.engine3d.messaging.RemoteSceneGraphTransmitter;

import java.awt.GraphicsEnvironment;
import java.util.LinkedList;
import java.util.List;

import javax.swing.SwingUtilities;

import net.lanmerex.IceApp;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icecad.Render3D;
import net.ice.profiling.ProfileBroker;
import net.dalmedex.icecore.namedpipe.messaging.exception.MessageException;

import org.apache.log4j.Logger;

public class SceneGraphTransmitterAvenueManager {


    private static SceneGraphTransmitterAvenue remoteInstance, localInstance;
    /**
     * Last count seen by numberOfAvenuesChanged; starting at 0 makes the first call return true
     * once any avenue exists.
     */
    private static int cachedLibraryCount = 0;
	private static Logger logger = Logger.getLogger(SceneGraphTransmitterAvenueManager.class);

    public  static final boolean doesLibraryExist(LibraryAvenue alibraryAvenue){
        if((alibraryAvenue == LibraryAvenue.Local && localInstance != null) || (alibraryAvenue == LibraryAvenue.Remote && remoteInstance != null))
            return true;
        
        return false;
    }
    
    /**
     * Returns true if the number of existing avenues differs from the cached count,
     * and updates the cached count.
     */
    public static boolean numberOfAvenuesChanged() 
    {
    	// Example: with only a local avenue and a cache of 0, the count is 1, so the cache becomes
    	// 1 and true is returned; an identical second call returns false.
    	int avenueCount=0;
    	if(localInstance != null)avenueCount++;
    	if(remoteInstance != null)avenueCount++;
    	if (avenueCount != cachedLibraryCount) {
    		cachedLibraryCount =avenueCount;
    		return true;
    	}
    	return false;
    }
    
    public static void resetAvenuesChangedCache()
    {
    	cachedLibraryCount = 0;
    }
    
    public static final List<SceneGraphTransmitterAvenue> getAvenues(){
    	// A fresh list on each call, local before remote, empty when neither slot is set.
    	List<SceneGraphTransmitterAvenue> records = new LinkedList<SceneGraphTransmitterAvenue>();
        
        if(localInstance != null)records.add(localInstance);
        if(remoteInstance != null)records.add(remoteInstance);
        
        return records;
       
    }
    
    

    public static final SceneGraphTransmitterAvenue getLibrary(LibraryAvenue libraryAvenue){
        if(   (libraryAvenue == LibraryAvenue.Local && localInstance == null) || 
              (libraryAvenue == LibraryAvenue.Remote && remoteInstance == null)
        ){
        	if(libraryAvenue == LibraryAvenue.Local){
        		localInstance = new LocalSceneGraphTransmitter();
                ((LocalSceneGraphTransmitter)localInstance).loadLibraries();
        		updateFlavourInProfile();
        	} else {
        		// Up to ten attempts; each failure logs the attempt number as 10 - tries, from 1
        		// to 10, and then sleeps two seconds, even after the last one, so a full failure
        		// blocks the caller for about twenty seconds and leaves the slot null.
        		int tries=10;
        		boolean worked=false;
        		while(!worked && tries>0) {
        			tries--;
	        		try {
	        		remoteInstance = new RemoteSceneGraphTransmitter(IceApp.REMOTE_COMPOSITE_SERVER_NAME, IceApp.REMOTE_COMPOSITE_IP,IceApp.REMOTE_COMPOSITE_PORT,IceApp.REMOTE_COMPOSITE_SERVER);
	        		updateFlavourInProfile();
	        		showRemoteStatus(true);
	        		worked=true;
	        		
	        		} catch (MessageException e) {
		        		logger.info("Failed to connect to ICEreality remote, attempt "+(10-tries));
		        		if(tries==0)
							logger.warn("Giving up on connecting to ICEreality");
		        		// An interrupt during the pause is swallowed and the loop carries on.
		        		try {Thread.sleep(2000);} catch (InterruptedException e2) {}
	        		}
        		}
        	}
        }
        
        // For Remote this is null when every attempt failed.
        return (libraryAvenue == LibraryAvenue.Local) ? localInstance  : remoteInstance ;
    }

    private static void updateFlavourInProfile() {
		ProfileBroker pb=ProfileBroker.getProfileBroker();
		pb.reset("iceVRFlavours");
		// The value is rebuilt from both slots: with both set it reads ICE_VR;ICEreality, and with
		// only the remote one it reads ICEreality.
		StringBuilder sb=new StringBuilder();
		if(localInstance!=null)sb.append("ICE_VR");
		if(remoteInstance!=null) {
			if(sb.length()>0)sb.append(";");
			sb.append("ICEreality");
		}
		pb.add("iceVRFlavours",sb.toString());
	}

	public static void resetLibrary(LibraryAvenue libraryAvenue){
        if(libraryAvenue == LibraryAvenue.Local){
            localInstance = null;
        } else {
        	showRemoteStatus(false);
            remoteInstance = null;
        }
    }
	
	private static void showRemoteStatus(final boolean connected) {
		// Skipped when there is no display; otherwise the update runs later on the Swing event
		// thread, and each button is touched only if it and its owner are non-null.
		if(!GraphicsEnvironment.isHeadless()) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					if(IceBoxApp.getMainPanel() != null && IceBoxApp.getMainPanel().getIceRealityButton() != null) IceBoxApp.getMainPanel().getIceRealityButton().setSelected(connected);
					if(Render3D.getInstance() != null && Render3D.getInstance() != null 
						&& Render3D.getInstance().getIceRealityButton() != null) Render3D.getInstance().getIceRealityButton().setSelected(connected);
				}
			});
		}
	}
    
    public static enum LibraryAvenue{
        Local, Remote
    }
	

}
