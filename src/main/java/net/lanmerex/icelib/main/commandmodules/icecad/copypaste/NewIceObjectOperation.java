package net.lanmerex.icelib.main.commandmodules.icecad.copypaste;

/**
 * <p>
 * Represents an object defined in the IceCAD that will be added to the primary solution.
 * How it is added is defined by the implementing classes.
 */
public interface NewIceObjectOperation {
    /**
     * Called only after all parsers have run.
     */
    void execute();
}
