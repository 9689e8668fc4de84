package com.dalmedex.icebox.engine3d;

/**
 * 0x0041 contains the 0x0040 bit plus bit 0, so setting VR_ENABLED as a mask also sets
 * ICE_SCAPES_ENABLED.
 */
public class IceScapesConstants
{
	//bit 6 - ICEscapes enabled flag.
    public static final int ICE_SCAPES_ENABLED = 0x0040;

    //VR support enabled flag.
    public static final int VR_ENABLED = 0x0041;
}
