package net.dalmedex.icecore.icecad.ice.util;

/**
 * Command registration flags. Each value is a single bit so flags can be OR-ed together through
 * getAcadValue; Modal is 0, adds nothing when combined, and is what remains when no other bit is
 * set.
 */
public enum AcadCommandFlags {

	/**
	 * TempShowDynDimension uses the sign bit, so its int value is negative; test flags with a
	 * bitwise AND, never with a greater-than-zero check.
	 */
	TempShowDynDimension(0x80000000), Modal(0x0), Transparent(0x1), UsePickSet(0x2), Redraw(0x4), NoPerspective(0x8), NoMultiple(0x10), NoTileMode(
			0x20), NoPaperSpace(0x40), NoOem(0x100), Undefined(0x200), InProgress(0x400), Defun(0x800), NoNewStack(0x10000), NoInternalLock(
			0x20000), DocReadLock(0x80000), DocExclusiveLock(0x100000), Session(0x200000), Interruptible(0x400000), NoHistory(0x800000), NoUndoMarker(
			0x1000000), NoBlockEditor(0x2000000), NoActionRecording(0x4000000), ActionMacro(0x8000000), NoInferConstraint(0x40000000);

	/*
    ACRX_CMD_TRANSPARENT     : wait for RETURN, loop during commands
    ACRX_CMD_USEPICKSET      : causes preselect set to be passed as PICKFIRST selection
    ACRX_CMD_REDRAW          : never regenerates
    ACRX_CMD_NOPERSPECTIVE   : disallowed in perspective view
    ACRX_CMD_NOMULTIPLE      : Must be re/entered to behave correctly.
    ACRX_CMD_NOTILEMODE      : if TILEMODE=1, fails.
    ACRX_CMD_NOPAPERSPACE    : not when in paper space.
    ACRX_CMD_NOOEM           : no MENUECHO pauses.
    ACRX_CMD_UNDEFINED       : Command is undefined (for menu contents)
    ACRX_CMD_INPROGRESS      : not if a command is running (*UNKNOWN)
    ACRX_CMD_DEFUN           : not if defined by (defun c: ...)
    ACRX_CMD_NOLOCK          : an old lock flag
    ACRX_CMD_NONEWSTACK      : "nomutt"
    ACRX_CMD_NOINTERNALLOCK  : lets the host app turn off its "locking"
    ACRX_CMD_DOCREADLOCK     : requires doc read lock
    ACRX_CMD_DOCEXCLUSIVELOCK: requires doc exclusive lock
    ACRX_CMD_SESSION         : requires doc instance lock
    ACRX_CMD_INTERRUPTIBLE   : allows esc during execute
    ACRX_CMD_NOHISTORY       : don't echo to command history
    ACRX_CMD_NOUNDOMARKER    : don't put in undo
    ACRX_CMD_NOBLOCKEDITOR   : block editor only
    ACRX_CMD_NOACTIONRECORDING : matches ACRX_CMDS_NOACTRECORDING
    ACRX_CMD_ACTIONMACRO       : matches ACRX_CMDS_ACTIONMACRO
    ACRX_CMD_NOINFERCONSTRAINT : getXXX function won't infer constraints from picks
	 */

	private final int acadValue;

	private AcadCommandFlags(int code) {
		acadValue = code;
	}

	public int getAcadValue() {
		return acadValue;
	}
}
