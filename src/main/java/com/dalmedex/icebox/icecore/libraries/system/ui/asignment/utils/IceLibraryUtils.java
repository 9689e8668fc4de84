package com.dalmedex.icebox.icecore.libraries.system.ui.asignment.utils;

import com.dalmedex.icebox.icecore.entity.IceEntity;
import com.dalmedex.icebox.icecore.libraries.system.IceLibrary;
import com.dalmedex.icebox.icecore.libraries.system.IceLibraryItemShell;
import com.dalmedex.icebox.icecore.libraries.system.links.IceLibraryLinksHostAspect;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Static helpers only; the private constructor keeps the class from being instantiated.
 */
public final class IceLibraryUtils {

    private IceLibraryUtils() {

    }

    /**
     * Applies the selected {@link IceLibraryItemShell}s to an {@link IceEntity} for a given {@link IceLibrary}.
     *
     * @param entity The {@link IceEntity} to apply the library items to.
     * @param shells The selected {@link IceLibraryItemShell}s.
     * @param library The assigned {@link IceLibrary}.
     */
    public static void applyAssignmentToEntity(IceEntity entity, List<IceLibraryItemShell> shells, IceLibrary library) {

        IceLibraryLinksHostAspect aspect = entity.getAspect(IceLibraryLinksHostAspect.class);
        Collection<IceLibraryItemShell> links = aspect.getLinks(library);

        // figure out which links to remove
        List<IceLibraryItemShell> linksToRemove = new ArrayList<>(links);
        // Links already present but missing from the selection are removed. The loop runs over a
        // copy, so changes the aspect makes to its own collection do not affect it.
        linksToRemove.removeAll(shells);
        for (IceLibraryItemShell shell : linksToRemove) {
            aspect.removeLink(library, shell);
        }

        // figure out which links to add
        List<IceLibraryItemShell> linksToAdd = new ArrayList<>(shells);
        // Only shells not already linked are added, so an unchanged selection makes no add or
        // remove calls.
        linksToAdd.removeAll(links);
        for (IceLibraryItemShell shell : linksToAdd) {
            aspect.addLink(library, shell);
        }
    }
}
