/*
 * Public fields, set without checks, that Authorization reads when judging and reporting a
 * licence.
 */
package net.lanmerex.icelib.licensing;

import net.dalmedex.common.utilities.IceVersion;

/**
 * What the program tells the licence check about itself and its user.
 */
public class RegistrationParams {

	public IceVersion iceVersion;
	/**
	 * Authorization matches only its first two dot-separated parts against the licence's version;
	 * with fewer than two, no licence matches.
	 */
	public String iceVersionNumber;
	public String iceSupportPhone;

	/**
	 * Authorization returns these when no licence was returned.
	 */
	public String licenseeName;
	public String licenseeEmail;
	public String licenseeCompany;

	public boolean displayAllSteel;
	public boolean displayKnoll;
	public boolean displayPanduit;
	public boolean displayICD;
	public boolean displayLANMEREX;
	public boolean display3Form;
	public boolean displayDataCenters;
	public boolean displayWrightline;
	public boolean is3FormUS;
	public boolean displayICube;

	/**
	 * May be null; a refused licence then goes unreported.
	 */
	public AuthCallback callback;
}
