package net.lanmerex.icelib.report.events;

/**
 * This is a tag an empty interface which all events pertaining to creating and using reports implement.
 * 
 */
public interface ReportEvent {

}
