/*
 * Chooses the post top cap option and rotation that match which sides of an intersection carry
 * frames of the post's height. solveTopCap reads the cap's possible options as side patterns and
 * finds the arms whose segment height matches. It turns their angles relative to the intersection
 * into a side pattern and builds every cyclic shift of that pattern with its rotation. The first
 * option whose pattern equals some shift wins, and its rotation and four side flags are written
 * back to the cap. Intersections with a 120-degree layout use three sides and all others use four.
 */
package net.dalmedex.icecore.basemodule.util;

import java.util.Vector;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.Pair;
import net.dalmedex.icecore.basemodule.baseclasses.BasicIntersection;
import net.dalmedex.icecore.basemodule.baseclasses.BasicPostTopCap;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.Rotation;
import net.dalmedex.icecore.basemodule.interfaces.IntersectionArmInterface;
import net.dalmedex.icecore.basemodule.interfaces.Segment;

public class PanelFrameConnectingPostTopCapSolver {
    public static final String SIDE_TRUE_VALUE = "true";
    public static final String SIDE_FALSE_VALUE = "false";

    public static final String SIDE1_KEY = "Side1";
    public static final String SIDE2_KEY = "Side2";
    public static final String SIDE3_KEY = "Side3";
    public static final String SIDE4_KEY = "Side4";

    public void solveTopCap(BasicIntersection intersection) {
        BasicPostTopCap postTopCap = getPostTopCap(intersection);

        if (postTopCap != null) {
            float targetHeight = intersection.getPostSubLineLenght();

            Vector<PostTopCapPotential> potentials = createPostTopPotentials(postTopCap.getPossibleOptions());
            boolean has3Sides = (intersection.is2Way120Intersection() || intersection.is3Way120Intersection());
            // Three sides give 120-degree steps and four give 90-degree steps.
            int numSides = has3Sides?3:4;
            // Arms are compared against the target height with a tolerance of 1, passed to
            // isSameFloat.
            Vector<Rotation> frameRotations = getFrameRotationsThatMatchHeight(intersection, targetHeight, 1);

            Vector<FrameRotation> frameOptionRotations = configureFrameRotations(frameRotations, numSides);

            Vector<Pair<Rotation, PostTopCapPotential>> potentialsAndRotations = filterPostTopCapPotentials(frameOptionRotations, potentials);

            // When nothing matches, the error is only logged to standard error and the cap keeps
            // whatever rotation and sides it had.
            if (potentialsAndRotations.isEmpty()) {
                System.err.println("ERROR: cannot find any valid post top caps for: " + postTopCap);
            } else {
                // Options are checked in possible-option order, so the first option that fits any
                // rotation is used, together with the first rotation it fits.
                Pair<Rotation, PostTopCapPotential> pair = potentialsAndRotations.firstElement();
                configurePostTopCapToPotential(postTopCap, pair.first, pair.second);
            }
        }
    }

    private void configurePostTopCapToPotential(BasicPostTopCap postTopCap, Rotation rotation, PostTopCapPotential post) {
        postTopCap.setTopCapRotation(rotation.getRotation());
        postTopCap.applyChangesForAttribute(SIDE1_KEY, post.s1 ? SIDE_TRUE_VALUE : SIDE_FALSE_VALUE);
        postTopCap.applyChangesForAttribute(SIDE2_KEY, post.s2 ? SIDE_TRUE_VALUE : SIDE_FALSE_VALUE);
        postTopCap.applyChangesForAttribute(SIDE3_KEY, post.s3 ? SIDE_TRUE_VALUE : SIDE_FALSE_VALUE);
        postTopCap.applyChangesForAttribute(SIDE4_KEY, post.s4 ? SIDE_TRUE_VALUE : SIDE_FALSE_VALUE);
    }

    /**
     * Returns exactly numSides patterns: the arm pattern itself and each further one-step shift.
     * Example with four sides and arms at 0 and 180 degrees: (T,F,T,F) at 0, (F,T,F,T) at 90,
     * (T,F,T,F) at 180, (F,T,F,T) at 270.
     */
    private Vector<FrameRotation> configureFrameRotations(Vector<Rotation> arms, int numSides) {
        Vector<FrameRotation> possibleRotations = new Vector<FrameRotation>();

        // Start from the initial rotation, then shift the sides by one place per step.
        FrameRotation lastRotation = null;
        for (int index = 0; index < numSides; index++) {
            if (lastRotation == null) {
                lastRotation = defineInitialFrameRotation(arms, numSides);
            } else {
                lastRotation = shiftBits(lastRotation, numSides);
            }

            possibleRotations.add(lastRotation);
        }

        return possibleRotations;
    }

    private FrameRotation defineInitialFrameRotation(Vector<Rotation> arms, int numSides) {
        // For four sides this is 90 degrees, about 1.5708 radians; for three sides it is 120
        // degrees.
        float degreesPerSide = 360.0f / numSides;
        float radiansPerArm = (float) Math.toRadians(degreesPerSide);
        
        boolean s1 = false;
        boolean s2 = false;
        boolean s3 = false;
        boolean s4 = false;
        int armsDefined = 0;

        Rotation matchingRotation = new Rotation(0.0f);

        for (Rotation arm : arms) {
            // Rounds the angle to the nearest side index. For example, with four sides an arm at
            // 3.14 radians gives round(2.0) = 2 and marks side 3. Negative angles or indexes above
            // numSides set no side, and with three sides index 3 equals numSides, so s4 stays
            // false.
            int rotationValue = Math.round(arm.getRotation() / radiansPerArm);

            // Side 1 is set whenever the arm falls on position 0 or a full turn (numSides).
            if (rotationValue == 0 || rotationValue == numSides) {
                s1 = true;
                // The cap rotation starts from the arm on side 1, or 0 when no arm lies there;
                // when several arms land there, the last one wins.
                matchingRotation = arm;
            } else if (rotationValue == 1) {
                s2 = true;
            } else if (rotationValue == 2) {
                s3 = true;
            } else if (rotationValue == 3) {
                s4 = true;
            }
        }

        return new FrameRotation(s1, s2, s3, s4, matchingRotation);
    }

    /**
     * Rotates the pattern by one side: each side takes the next side's flag and the last side
     * takes side 1's, while the rotation grows by one side angle. Example with four sides:
     * (T,T,F,F) at 0 becomes (T,F,F,T) at 1.5708.
     */
    private FrameRotation shiftBits(FrameRotation lastRotation, int numSides) {
        boolean s1 = false;
        boolean s2 = false;
        boolean s3 = false;
        boolean s4 = false;

        // Shift every side over by one place.
        if (numSides == 2) {
            s1 = lastRotation.s2;
            s2 = lastRotation.s1;
        } else if (numSides == 3) {
            s1 = lastRotation.s2;
            s2 = lastRotation.s3;
            s3 = lastRotation.s1;
        } else if (numSides == 4) {
            s1 = lastRotation.s2;
            s2 = lastRotation.s3;
            s3 = lastRotation.s4;
            s4 = lastRotation.s1;
        }

        float degreesPerSide = 360.0f / numSides;
        float radiansPerArm = (float) Math.toRadians(degreesPerSide);

        // The rotation is not wrapped, so after several shifts it can pass a full turn.
        Rotation newRotation = new Rotation(lastRotation.rotation.getRotation() + radiansPerArm);

        return new FrameRotation(s1, s2, s3, s4, newRotation);
    }

    private Vector<Pair<Rotation, PostTopCapPotential>> filterPostTopCapPotentials(Vector<FrameRotation> frameOptionRotations, Vector<PostTopCapPotential> potentials) {
        Vector<Pair<Rotation, PostTopCapPotential>> matchingPotentials = new Vector<Pair<Rotation, PostTopCapPotential>>();

        for (PostTopCapPotential potential : potentials) {
            for (FrameRotation rotation : frameOptionRotations) {
                // Because of the break, a potential is paired with at most one rotation, the first
                // whose flags equal its own.
                if (rotation.matches(potential)) {
                    matchingPotentials.add(new Pair<Rotation, PostTopCapPotential>(rotation.rotation, potential));
                    break;
                }
            }
        }

        return matchingPotentials;
    }

    private BasicPostTopCap getPostTopCap(BasicIntersection intersection) {
        // Only the first post top cap child is used.
        Vector<EntityObject> children = intersection.getChildrenVector();
        for (EntityObject child : children) {
            if (child instanceof BasicPostTopCap) {
                return (BasicPostTopCap)child;
            }
        }
        return null;
    }

    private Vector<Rotation> getFrameRotationsThatMatchHeight(BasicIntersection intersection, float targetHeight, float closeEnough) {
        Vector<Rotation> matchingArms = new Vector<Rotation>();
        Vector<IntersectionArmInterface> arms = intersection.getArmVector();

        for (IntersectionArmInterface arm : arms) {
            Segment segment = arm.getSegment();
            if (segment != null) {
                float segmentHeight = segment.getHeight();
                // Arms without a segment are skipped. The subtracted angle is not normalised, so
                // it can be negative or exceed a full turn.
                if (MathUtilities.isSameFloat(segmentHeight, targetHeight, closeEnough)) {
                    // The intersection arm is a world rotation, so the relative rotation around
                    // the center of the intersection needs to be extracted.
                    matchingArms.add(new Rotation(arm.getWorldRotation() - intersection.getRotationWorldSpace()));
                }
            }
        }

        return matchingArms;
    }

    private Vector<PostTopCapPotential> createPostTopPotentials(Vector<OptionObject> options) {
        Vector<PostTopCapPotential> potentials = new Vector<PostTopCapPotential>();

        for (OptionObject option : options) {
            // Only the exact, case-sensitive value "true" counts; a missing attribute or any other
            // text makes the side false.
            boolean s1 = SIDE_TRUE_VALUE.equals(option.getAttributeValueAsString(SIDE1_KEY));
            boolean s2 = SIDE_TRUE_VALUE.equals(option.getAttributeValueAsString(SIDE2_KEY));
            boolean s3 = SIDE_TRUE_VALUE.equals(option.getAttributeValueAsString(SIDE3_KEY));
            boolean s4 = SIDE_TRUE_VALUE.equals(option.getAttributeValueAsString(SIDE4_KEY));

            potentials.add(new PostTopCapPotential(s1, s2, s3, s4));
        }

        return potentials;
    }

    /**
     * Holds the side flags of one cap option, read from its Side1 to Side4 attributes.
     */
    class PostTopCapPotential {
        boolean s1;
        boolean s2;
        boolean s3;
        boolean s4;

        PostTopCapPotential(boolean s1, boolean s2, boolean s3, boolean s4) {
            this.s1 = s1;
            this.s2 = s2;
            this.s3 = s3;
            this.s4 = s4;
        }
    }

    /**
     * Holds a side pattern derived from the frame arms together with the cap rotation that
     * produces it.
     */
    class FrameRotation extends PostTopCapPotential {
        Rotation rotation;

        FrameRotation(boolean s1, boolean s2, boolean s3, boolean s4, Rotation rotation) {
            super(s1, s2, s3, s4);
            this.rotation = rotation;
        }

        /**
         * All four flags must be equal, so a cap must have exactly the framed sides, not merely
         * include them.
         */
        boolean matches(PostTopCapPotential potential) {
            return (s1 == potential.s1 &&
                    s2 == potential.s2 &&
                    s3 == potential.s3 &&
                    s4 == potential.s4);
        }
    }
}
