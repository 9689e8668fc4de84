package com.dalmedex.icebox.icecore.concurrent;

/**
 * A jolly solve category.  When it is compared to another SolveCategory, it
 * will always match.
 *
 */
public class AllSolveCategory implements SolveCategory {

    /**
     * Matches every category, including null.
     */
    @Override
    public boolean matches(SolveCategory other) {
        // no matter what the other is, its a match
        return true;
    }

}
