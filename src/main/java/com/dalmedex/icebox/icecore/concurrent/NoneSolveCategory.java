package com.dalmedex.icebox.icecore.concurrent;

/**
 * An empty solve category.  When it is compared to another SolveCategory, it
 * will never match.
 *
 */
public class NoneSolveCategory implements SolveCategory {
    

    /**
     * Never matches, not even another NoneSolveCategory. It serves as the default category.
     */
    @Override
    public boolean matches(SolveCategory other) {
        // no matter what the other is, its not a match
        return false;
    }

}
