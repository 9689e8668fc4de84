package net.dalmedex.xith;

import net.lanmerex.icecad.Render3D;

import org.apache.log4j.Logger;

/**
 * Wrapper class for querying Windows memory.
 * It is a wrapper to a function call to a .dll written in C/C++.
 */
public class WinAvailMemory {
    /**
     * The logging object associate with this class.
     */
    private static Logger logger = Logger.getLogger(Render3D.class);
    
    private static boolean libraryLoaded = false;
    static{
        // determine if we're 32 or 64-bit and load the appropriate library.
        try {
            // This property gives the JVM's bitness, not the OS's, and the DLL must match the JVM.
            // If the property is missing, the NullPointerException is caught below.
            if (System.getProperty("sun.arch.data.model").contains("64")){
                System.loadLibrary("WinAvailMemory64");
            }else{
                System.loadLibrary("WinAvailMemory");
            }
            // Only set after a load succeeds. Native methods called without the library throw
            // UnsatisfiedLinkError.
            libraryLoaded = true;
        } catch (Exception e) {
            logger.error("DEBUG: Could not find or load memory querying dll for Windows.",e);
        } catch (UnsatisfiedLinkError e) {
            // UnsatisfiedLinkError is an Error, not an Exception, so it needs its own catch.
            logger.error("DEBUG: Could not find or load memory querying dll for Windows.",e);
        }
    }
    
    
    public static boolean isLibraryLoaded() {
        return libraryLoaded;
    }

    public native int getAvailMemoryForThisProcessInMB();
    public native int getTotalMemoryForThisProcessInMB();
    
}
