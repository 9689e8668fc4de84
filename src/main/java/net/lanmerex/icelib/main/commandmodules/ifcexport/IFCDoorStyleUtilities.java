/*
 * Maps a wall segment's door flags to one IFC door style and renders that style, or the matching
 * panel operation, as a dot-wrapped IFC enumeration string. getDoorStyleEnum does the
 * classification once; getDoorStyle, isSlidingDoor and getDoorPanel each call it again and switch
 * on the result. The remaining helpers read a single property straight from the segment. Entities
 * that are not AbstractWallSegment come out as NOTDEFINED from the classifying methods.
 */
package net.lanmerex.icelib.main.commandmodules.ifcexport;

import com.dalmedex.icebox.icecore.entity.IceEntity;

import net.dalmedex.industry.walls.AbstractWallSegment;

public class IFCDoorStyleUtilities {
    /**
     * getDoorStyleEnum only ever yields SINGLE_SWING_LEFT, SINGLE_SWING_RIGHT,
     * DOUBLE_DOOR_SINGLE_SWING, SLIDING_TO_LEFT, SLIDING_TO_RIGHT, DOUBLE_DOOR_SLIDING, REVOLVING
     * or NOTDEFINED; the other constants are listed but never produced here.
     */
    public static enum DoorStyle {
        SINGLE_SWING_LEFT, SINGLE_SWING_RIGHT, DOUBLE_DOOR_SINGLE_SWING, DOUBLE_SWING_LEFT, DOUBLE_SWING_RIGHT, DOUBLE_DOOR_DOUBLE_SWING, DOUBLE_DOOR_SINGLE_SWING_OPPOSITE_LEFT, DOUBLE_DOOR_SINGLE_SWING_OPPOSITE_RIGHT, SLIDING_TO_LEFT, SLIDING_TO_RIGHT, DOUBLE_DOOR_SLIDING, FOLDING_TO_LEFT, FOLDING_TO_RIGHT, DOUBLE_DOOR_FOLDING, REVOLVING, USERDEFINED, NOTDEFINED
    }

    /**
     * Starts at NOTDEFINED and keeps it for non-wall entities, or for wall doors with no barn,
     * pivot, butt-hinge or center-pivot flag after the handedness step below.
     */
    public static DoorStyle getDoorStyleEnum(IceEntity entity) {
        DoorStyle doorStyle = DoorStyle.NOTDEFINED;

        if (entity instanceof AbstractWallSegment) {
            boolean isDoubleDoor = ((AbstractWallSegment) entity).isDoubleDoor();
            boolean isBarnDoor = ((AbstractWallSegment) entity).isBarnDoor();
            boolean isPivotDoor = ((AbstractWallSegment) entity).isPivotDoor();
            boolean isButtHingeDoor = ((AbstractWallSegment) entity).isButtHingeDoor();
            boolean isCenterPivotDoor = ((AbstractWallSegment) entity).isCenterPivotDoor();
            boolean isPassThroughDoor = ((AbstractWallSegment) entity).isPassThroughDoor();
            boolean isRightHandDoor = ((AbstractWallSegment) entity).isRightHandDoor();
            boolean isLeftHandDoor = ((AbstractWallSegment) entity).isLeftHandDoor();
            // A door that has a hand but no mechanism flag is treated as a pivot door. For
            // example, right-hand only becomes SINGLE_SWING_RIGHT instead of NOTDEFINED.
            if (!isPivotDoor && !isButtHingeDoor && !isCenterPivotDoor && !isPassThroughDoor
                    && (isRightHandDoor || isLeftHandDoor)) {
                isPivotDoor = true;
            }
            // The branch order sets priority: barn wins over every hinge flag, so a barn door that
            // is also a pivot door is classed as sliding. Center pivot is used only when neither
            // pivot nor butt-hinge is set.
            if (isBarnDoor) {
                if (isDoubleDoor) {
                    doorStyle = DoorStyle.DOUBLE_DOOR_SLIDING;
                }
                else if (isRightHandDoor) {
                    doorStyle = DoorStyle.SLIDING_TO_RIGHT;
                }
                else {
                    // Any single barn door that is not right-handed falls here, including one with
                    // neither hand flag.
                    doorStyle = DoorStyle.SLIDING_TO_LEFT;
                }
            }
            else if (isPivotDoor || isButtHingeDoor) {
                if (isDoubleDoor) {
                    doorStyle = DoorStyle.DOUBLE_DOOR_SINGLE_SWING;
                }
                else if (isRightHandDoor) {
                    doorStyle = DoorStyle.SINGLE_SWING_RIGHT;
                }
                else {
                    doorStyle = DoorStyle.SINGLE_SWING_LEFT;
                }
            }
            else if (isCenterPivotDoor) {
                doorStyle = DoorStyle.REVOLVING;
            }
        }

        return doorStyle;
    }

    /**
     * IFC STEP enumeration values are written between dots, so the result can be placed directly
     * into the file.
     */
    public static String getDoorStyle(IceEntity entity) {
        String type = ".NOTDEFINED.";

        DoorStyle doorStyle = getDoorStyleEnum(entity);
        switch (doorStyle) {
            case SINGLE_SWING_LEFT:
                type = ".SINGLE_SWING_LEFT.";
                break;
            case SINGLE_SWING_RIGHT:
                type = ".SINGLE_SWING_RIGHT.";
                break;
            case DOUBLE_DOOR_SINGLE_SWING:
                type = ".DOUBLE_DOOR_SINGLE_SWING.";
                break;
            case SLIDING_TO_LEFT:
                type = ".SLIDING_TO_LEFT.";
                break;
            case SLIDING_TO_RIGHT:
                type = ".SLIDING_TO_RIGHT.";
                break;
            case DOUBLE_DOOR_SLIDING:
                type = ".DOUBLE_DOOR_SLIDING.";
                break;
            case REVOLVING:
                type = ".REVOLVING.";
                break;
            // The DoorStyle constants that getDoorStyleEnum never produces also land here.
            default:
                type = ".NOTDEFINED.";
                break;
        }
        return type;
    }

    /**
     * True only for the three sliding styles, which arise only from barn doors.
     */
    public static boolean isSlidingDoor(IceEntity entity) {
        boolean isSliding = false;
        DoorStyle doorStyle = getDoorStyleEnum(entity);
        switch (doorStyle) {
            case SLIDING_TO_LEFT:
            case SLIDING_TO_RIGHT:
            case DOUBLE_DOOR_SLIDING:
                isSliding = true;
                break;
            default:
                break;
        }

        return isSliding;
    }

    /**
     * These helpers cast without checking, so a non-wall entity throws ClassCastException instead
     * of returning false.
     */
    public static boolean isDoubleDoor(IceEntity entity) {
        return ((AbstractWallSegment) entity).isDoubleDoor();
    }

    public static boolean isCenterDoor(IceEntity entity) {
        return ((AbstractWallSegment) entity).isCenterPivotDoor();
    }

    public static boolean isFlipped(IceEntity entity) {
        return ((AbstractWallSegment) entity).isFlipped();
    }

    public static boolean isArchDoor(IceEntity entity) {
        // True only when the segment's current option id is exactly "Arch_Door_Segment"; the
        // comparison is case-sensitive.
        return "Arch_Door_Segment".equals(((AbstractWallSegment) entity).getCurrentOption().getId());
    }

    /**
     * Reduces the style to the panel operation: both single-swing styles and the double swing give
     * SWINGING, the three sliding styles give SLIDING, revolving gives REVOLVING. The position of
     * the default label in the switch does not change which case matches.
     */
    public static String getDoorPanel(IceEntity entity) {
        String type = ".NOTDEFINED.";

        DoorStyle doorStyle = getDoorStyleEnum(entity);
        switch (doorStyle) {
            case SINGLE_SWING_LEFT:
            case SINGLE_SWING_RIGHT:
            case DOUBLE_DOOR_SINGLE_SWING:
                type = ".SWINGING.";
                break;
            default:
                type = ".NOTDEFINED.";
                break;
            case SLIDING_TO_LEFT:
                type = ".SLIDING.";
                break;
            case SLIDING_TO_RIGHT:
                type = ".SLIDING.";
                break;
            case DOUBLE_DOOR_SLIDING:
                type = ".SLIDING.";
                break;
            case REVOLVING:
                type = ".REVOLVING.";
                break;
        }

        return type;
    }

}
