package com.dalmedex.icebox.icecore.io.data.cache.dataimport.importers;

/**
 * Import job context.
 *
 */
public class DataUpdateImportContext {

    /**
     * Null when no new package is processed, or when the file name did not match the pattern.
     */
    private final String packageVersion;

    /**
     * Constructor.
     * @param packageVersion Data package version
     */
    public DataUpdateImportContext( String packageVersion  ) {
        this.packageVersion = packageVersion;
    }

    public String getPackageVersion() {
        return packageVersion;
    }
}
