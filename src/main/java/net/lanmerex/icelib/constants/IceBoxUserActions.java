package net.lanmerex.icelib.constants;

/**
 * NEW_ACTION (0x07) has the bits of OPEN_ACTION and SAVE_ACTION set, so bitwise tests for either
 * also match it.
 */
public interface IceBoxUserActions {
	
	static final int DEFAULT = -1; 
	
	/**
	 * Action used to indicate the user tried to open a document.
	 */
	static final int OPEN_ACTION = 0x01;

	/**
	 * Use this to indicate user has mentioned they wish to save
	 * their work.
	 */
	static final int SAVE_ACTION = 0x02;
	
	
	/**
	 * Use this to indicate user has mentioned they wish to
	 * create a new ICE document.
	 */
	static final int NEW_ACTION = 0x07;
}
