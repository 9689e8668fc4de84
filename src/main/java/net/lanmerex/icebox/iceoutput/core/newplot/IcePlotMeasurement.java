/*
 * Unit systems a scale belongs to; BOTH marks scales offered under either.
 */
package net.lanmerex.icebox.iceoutput.core.newplot;

enum IcePlotMeasurement
{
    IMPERIAL, METRIC, BOTH
}
