/*
 * Five auto-fix controller kinds: panels, plus A and B variants for worksurfaces and overheads.
 */
package net.dalmedex.icecore.basemodule.interfaces;

public enum AutoFixController 
{ 
	Panels,
	Worksurfaces_A,
	Worksurfaces_B,
	Overheads_A,
	Overheads_B
}
