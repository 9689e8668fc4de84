/*
 * Empty base that the parsers extend to implement NewObjectParser.
 */
package net.lanmerex.icelib.main.commandmodules.icecad.copypaste;

public abstract class AbstractNewObjectParser implements NewObjectParser {

}
