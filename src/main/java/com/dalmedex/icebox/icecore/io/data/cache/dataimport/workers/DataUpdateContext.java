package com.dalmedex.icebox.icecore.io.data.cache.dataimport.workers;

import com.dalmedex.vfs.file.VirtualFile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class DataUpdateContext {
    // context information for data update, such as the update files to be used with the update
    private final List<VirtualFile> packagesToUpdate;

    public DataUpdateContext() {
        this(Collections.emptyList());
    }

    /**
     * Keeps its own copy, so later changes to the passed collection are not seen; a null
     * collection throws.
     */
    public DataUpdateContext(Collection<VirtualFile> packagesToUpdate) {
        this.packagesToUpdate = new ArrayList<>(packagesToUpdate);
    }

    public List<VirtualFile> getPackagesToUpdate() {
        return this.packagesToUpdate;
    }
}
