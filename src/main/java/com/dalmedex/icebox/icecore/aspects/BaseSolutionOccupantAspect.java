/*
 * Empty abstract base that implements SolutionOccupantAspect and adds no code.
 */
package com.dalmedex.icebox.icecore.aspects;

public abstract class BaseSolutionOccupantAspect implements SolutionOccupantAspect {
}
