package com.dalmedex.icebox.icecore.concurrent;

import com.dalmedex.icebox.icecore.entity.IceEntity;

/**
 * Describes the behavior surrounding the ancestry access of my Solution Tree as well
 * as some protection by doing validation.
 *
 */
public interface ConcurrentSolveAccessPolicy {

    /**
     * Request access at the start and verify-and-release at completion. verifyNoAncestryAccess
     * checks that the gate is down before another solve.
     */
    void requestAncestryAccess(SolveTask task, IceEntity entity);

    void verifyAndReleaseAncestryAccess(SolveTask task, IceEntity entity);

    void verifyNoAncestryAccess();

    boolean hasAncestryAccess();

    void releaseAncestryAccess();

}
