package net.dalmedex.icecore.icecad.ice.tree.elevationscript;

import javax.vecmath.Matrix4f;

import net.lanmerex.icelib.main.ElevationEntity;
import net.lanmerex.icelib.main.TransformableEntity;

/**
 * One script line with the entity and elevation it runs for. The arrays are stored and returned as
 * given, so changes through the getters are seen by every node info.
 */
public class ElevationScriptLine {

    private final String[] commands;
    private final String[] arguments;

    /* The entity on which this script is being run. */
    private final TransformableEntity entity;

    /* The elevation for which this script is being run. */
    private final ElevationEntity elevation;

    /* Correction applied to points after they are converted into the elevation parent's space. */
    private final Matrix4f elevationSpaceCorrection;

    /**
     * Takes arguments before commands; both are String[], so swapping them still compiles.
     */
    public ElevationScriptLine(String[] arguments, String[] commands, ElevationEntity elevation, Matrix4f elevationSpaceCorrection, TransformableEntity entity) {
        super();
        this.arguments = arguments;
        this.commands = commands;
        this.elevation = elevation;
        this.elevationSpaceCorrection = elevationSpaceCorrection;
        this.entity = entity;
    }

    // Public Getters
    
    public String[] getCommands() {
        return commands;
    }

    public String[] getArguments() {
        return arguments;
    }

    public TransformableEntity getEntity() {
        return entity;
    }

    public ElevationEntity getElevation() {
        return elevation;
    }
    
    public Matrix4f getElevationSpaceCorrection() {
        return elevationSpaceCorrection;
    }

}
