package net.lanmerex.icelib.report;

/**
 *  Interface used for report support to determine if an object is included into
 * a report or not.  If not then it will internally return the reason why.  Note that
 * this class can have extra information on what is output for attributes -  extra measurements
 * to help with processing.
 * <br>
 * This acts as an extension of autodetecting visible items that are not excluded partials
 * (like doors where the glass is not reported on and the doors frame is.)
 */
public interface DisplayReportable extends Reportable {

}
