package com.dalmedex.icebox.util;

import org.apache.log4j.Logger;

public class DllLoader {
    public static Logger logger = Logger.getLogger(DllLoader.class);

    /**
     * Loads a native library. Will load a different version depending on the JVM architecture.
     *
     * @param dllName x86 version of dll to load
     * @param x64dllName x64 version of dll to load
     */
    public static final void loadDll(String dllName, String x64dllName) {
        // The os.arch value picks the library: a value containing "86" (e.g. "x86", "i386") loads
        // dllName, any other (e.g. "amd64") loads x64dllName.
        String platform = System.getProperty("os.arch");

        String dll = dllName;
        if (!platform.contains("86")) {
            dll = x64dllName;
        }

        // The name has no extension; the JVM maps it to the platform file name. Failure throws
        // UnsatisfiedLinkError, so the log line is reached only on success.
        System.loadLibrary(dll);
        logger.info(dll + ".dll successfully loaded.");
    }
}
