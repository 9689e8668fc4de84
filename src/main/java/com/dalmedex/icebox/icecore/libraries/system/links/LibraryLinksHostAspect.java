/*
 * Concrete links aspect whose library filter reads the host entity's IceLibrary_Accept or
 * IceLibrary_Reject attribute, and whose default item is the library's own default item. Both
 * functions are set in initialize, so before that call the getters return null. Accept takes
 * precedence over Reject. A host with neither attribute accepts every library, and a host without
 * an attributes aspect accepts none.
 */
package com.dalmedex.icebox.icecore.libraries.system.links;

import com.dalmedex.icebox.icecore.aspects.IceAttributesProvisoryAspect;
import com.dalmedex.icebox.icecore.entity.IceEntity;
import com.dalmedex.icebox.icecore.libraries.system.IceLibrary;
import com.dalmedex.icebox.icecore.libraries.system.IceLibraryItemShell;

import java.util.function.Function;
import java.util.function.Predicate;

/**
 * Host aspect added to {@link IceEntity} objects that must link to and distribute library items.
 *
 */
public class LibraryLinksHostAspect extends AbstractLibraryLinksHostAspect {

    private Predicate<IceLibrary> libraryFilter;
    private Function<IceLibrary, IceLibraryItemShell> defaultItemSelector;

    @Override
    public void initialize() {
        // Before this runs, getLibraryFilter is null, so isLinkableToLibrary uses only the entity
        // check.
        libraryFilter = this::testHostEntityLinkableToLibrary;
        defaultItemSelector = this::getDefaultLibraryItem;

        super.initialize();
    }

    @Override
    protected Predicate<IceLibrary> getLibraryFilter() {
        return libraryFilter;
    }

    @Override
    protected Function<IceLibrary, IceLibraryItemShell> getDefaultItemSelector() {
        return defaultItemSelector;
    }

    private boolean testHostEntityLinkableToLibrary(IceLibrary iceLibrary) {
        final IceEntity hostEntity = getHostEntity();
        final IceAttributesProvisoryAspect attributeProvisoryAspect =
                hostEntity.findAspect(IceAttributesProvisoryAspect.class);
        final boolean linkable;
        if (attributeProvisoryAspect != null) {
            final String libraryID = iceLibrary.getLibraryID();
            // Accept wins when both attributes exist. Example: Accept "A, B" and library "B" means
            // linkable; Reject "B" alone means not linkable.
            if (attributeProvisoryAspect.containsAttribute("IceLibrary_Accept")) {
                final String includedLibraryIds = attributeProvisoryAspect
                        .stringValue("IceLibrary_Accept");
                linkable = includesLibraryId(includedLibraryIds, libraryID);
            } else if (attributeProvisoryAspect.containsAttribute("IceLibrary_Reject")) {
                final String excludeLibraryIds = attributeProvisoryAspect
                        .stringValue("IceLibrary_Reject");
                linkable = !includesLibraryId(excludeLibraryIds, libraryID);
            } else {
                linkable = true;
            }
        } else {
            // Without an attributes aspect, every library is rejected by this filter.
            linkable = false;
        }

        return linkable;
    }

    /**
     * Tests if the comma separated library ID list contains the target library ID.
     * @param libraryIdDataParam List of library IDs
     * @param targetLibraryId The library ID for which to test.
     * @return True if the targetLibraryId is found in the libraryIdDataParam, otherwise false.
     */
    private boolean includesLibraryId(String libraryIdDataParam, String targetLibraryId) {
        if (libraryIdDataParam != null) {
            // Entries are trimmed but the target is not. Example: "A, B" splits to "A" and " B",
            // and "B" then matches after trimming. A null list yields false.
            final String[] libraryIds = libraryIdDataParam.split(",");
            for (String libraryId : libraryIds) {
                if (libraryId != null && libraryId.trim().equals(targetLibraryId)) {
                    return true;
                }
            }
        }
        return false;
    }

    private IceLibraryItemShell getDefaultLibraryItem(IceLibrary iceLibrary) {
        return iceLibrary.getDefaultItem();
    }
}
