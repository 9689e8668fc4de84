/*
 * Builds a flat, textured shadow strip that lies along a wall segment on the floor. The
 * constructor maps both end points from plan to view space, measures their distance in the x–z
 * plane, and builds three quads centred on the local origin. The body quad runs along local z for
 * the full length, and a cap quad reaches past each end. All three sit at a height of offset ×
 * 0.04. addTransform then rotates the group about Y and moves it so that local z follows start to
 * end, with the centre at the segment's midpoint.
 */
package net.lanmerex.icebox.ice3dviewer;

import javax.media.j3d.Transform3D;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.dalmedex.vecmath.MathLibraryConversions;
import net.dalmedex.xith.TransformGroup;

import org.openmali.spatial.bounds.BoundingSphere;
import org.openmali.vecmath2.TexCoord2f;
import org.xith3d.scenegraph.Appearance;
import org.xith3d.scenegraph.QuadArray;
import org.xith3d.scenegraph.Shape3D;

public class WallShadow extends TransformGroup {
    private float shadowOffset = 2f;
    private float step = .04f;
    private Shape3D shadowShape = new Shape3D();
    private Shape3D shadowShapeStart = new Shape3D();
    private Shape3D shadowShapeEnd = new Shape3D();
    private float length;
    private float alphaAngle = 0f;
    private float shadowFloat = 0f;

    private Transform3D shadowTransform = new Transform3D();

    public WallShadow(Point3f start3f, Point3f end3f,
                      int offset, float shadowWidth, float shadowStartLengthScale,
                      Appearance shadowAppearance, Appearance shadowCoveringAppearanceNote, Appearance shadowCoveringAppearance) {
        // The height step keeps strips with different offsets from lying in one plane; for
        // example, offset 3 gives 3 × 0.04 = 0.12.
        shadowFloat = (offset) * step;
        // The width scale is clamped to at least 1, so the strip is never narrower than
        // shadowWidth on each side.
        if (shadowStartLengthScale < 1.0) {
            shadowStartLengthScale = 1.0f;
        }
        Point3f start = convertPoint(start3f);
        Point3f end = convertPoint(end3f);


        // Only x and z count, so this is the distance on the floor; ends at (0,0) and (3,4) give
        // 5.
        length = (float) Math.sqrt(
                Math.pow((end.x - start.x), 2) +
                        Math.pow((end.z - start.z), 2));
        float shadowLength = length / 2f;
        float shadowStartLength = (float) Math.sqrt(length);
        Point3f[] shadowShapePts = new Point3f[4];

        // The body quad spans ±shadowWidth×scale in x and ±length/2 in z; with a length of 5 it
        // runs from z = −2.5 to z = 2.5.
        shadowShapePts[0] = new Point3f(-shadowWidth * shadowStartLengthScale, shadowFloat, shadowLength);
        shadowShapePts[1] = new Point3f(shadowWidth * shadowStartLengthScale, shadowFloat, shadowLength);
        shadowShapePts[2] = new Point3f(shadowWidth * shadowStartLengthScale, shadowFloat, -shadowLength);
        shadowShapePts[3] = new Point3f(-shadowWidth * shadowStartLengthScale, shadowFloat, -shadowLength);


        QuadArray shadow = new QuadArray(shadowShapePts.length);


        //end cap quads
        Point3f[] startCapPts = new Point3f[4];

        // The start cap is 2w wide and w deep, where w = shadowWidth×scale, and reaches from
        // −length/2 out to −length/2 − w.
        startCapPts[0] = new Point3f(shadowWidth * shadowStartLengthScale, shadowFloat, -shadowLength - shadowWidth * shadowStartLengthScale);
        startCapPts[1] = new Point3f(-shadowWidth * shadowStartLengthScale, shadowFloat, -shadowLength - shadowWidth * shadowStartLengthScale);
        startCapPts[2] = new Point3f(-shadowWidth * shadowStartLengthScale, shadowFloat, -shadowLength);
        startCapPts[3] = new Point3f(shadowWidth * shadowStartLengthScale, shadowFloat, -shadowLength);

        QuadArray shadowCoveringNote = new QuadArray(startCapPts.length);


        Point3f[] endCapPts = new Point3f[4];
        // The end cap mirrors the start cap, reaching from length/2 out to length/2 + w.
        endCapPts[0] = new Point3f(shadowWidth * shadowStartLengthScale, shadowFloat, (shadowLength));
        endCapPts[1] = new Point3f(-shadowWidth * shadowStartLengthScale, shadowFloat, (shadowLength));
        endCapPts[2] = new Point3f(-shadowWidth * shadowStartLengthScale, shadowFloat, (shadowLength+shadowWidth * shadowStartLengthScale));
        endCapPts[3] = new Point3f(shadowWidth * shadowStartLengthScale, shadowFloat, (shadowLength+shadowWidth * shadowStartLengthScale));

        QuadArray shadowCovering = new QuadArray(endCapPts.length);


        TexCoord2f[] texCoords = new TexCoord2f[]{
                new TexCoord2f(0.0f, 0.0f),
                new TexCoord2f(0.0f, 1.0f),
                new TexCoord2f(1.0f, 1.0f),
                new TexCoord2f(1.0f, 0.0f)
        };

        TexCoord2f[] texCoords2 = new TexCoord2f[]{
                new TexCoord2f(0.0f, 0.0f),
                new TexCoord2f(0.0f, 1.0f),
                new TexCoord2f(1.0f, 1.0f),
                new TexCoord2f(1.0f, 0.0f)
        };
        // The order is rotated against texCoords2, so on both caps u is 0 at the outer edge and 1
        // where the cap meets the body, and one texture fades the same way at each end.
        TexCoord2f[] texCoords3 = new TexCoord2f[]{
                new TexCoord2f(1.0f, 1.0f),
                new TexCoord2f(1.0f, 0.0f),
                new TexCoord2f(0.0f, 0.0f),
                new TexCoord2f(0.0f, 1.0f),
        };


        shadow.setCoordinates(0, MathLibraryConversions.toXithArrayPoint3f(shadowShapePts));
        shadow.setTextureCoordinates(0, 0, texCoords);
        shadowCoveringNote.setCoordinates(0,MathLibraryConversions.toXithArrayPoint3f(startCapPts));
        shadowCovering.setCoordinates(0,MathLibraryConversions.toXithArrayPoint3f(endCapPts));
        shadowCoveringNote.setTextureCoordinates(0, 0, texCoords2);
        shadowCovering.setTextureCoordinates(0, 0, texCoords3);

        shadowShapeStart.setGeometry(shadowCoveringNote);
        shadowShapeStart.setBounds(new BoundingSphere(0f,500f,0f,1f));
        shadowShapeEnd.setGeometry(shadowCovering);
        shadowShapeStart.setAppearance(shadowCoveringAppearanceNote);
        shadowShapeEnd.setAppearance(shadowCoveringAppearance);
        shadowShape.setGeometry(shadow);
        shadowShapeStart.setName("Shadow");
        shadowShapeEnd.setName("Shadow");
        shadowShape.setName("Shadow");

        shadowShape.setAppearance(shadowAppearance);
        // The transform is set before the children are added, and it places all three quads at
        // once.
        addTransform(start, end, length);
        addChild(shadowShapeStart);
        addChild(shadowShapeEnd);
        addChild(shadowShape);

    }

    private void addTransform(Point3f start, Point3f end, float length) {
        // The view z is negated so that rotY(alpha) turns local +z, which maps to (sin α, 0, cos
        // α), onto the start-to-end direction. For dx = 1 and dz = 0, alpha is π/2 and the
        // direction is +x. For dx = 0 and dz = 1, alpha is 0 and the direction is +z.
        alphaAngle = (float) Math.atan2(-end.z - -start.z, end.x - start.x) + (float) (Math.PI / 2);

        shadowTransform.rotY(alphaAngle);


        // Moves the centre to start + length/2 along that direction, which is the midpoint. The y
        // of the converted points is not used, and the translation adds shadowFloat on top of the
        // quads' own shadowFloat.
        Vector3f loc = new Vector3f((float) (start.x + length / 2 * Math.sin(alphaAngle)), shadowFloat, (float) (start.z + length / 2 * Math.cos(alphaAngle)));
        shadowTransform.setTranslation(loc);
        this.setTransform(shadowTransform);

    }

    /**
     * Maps plan (x,y,z) to view (x, z, −y), which is the rotation in Xith3DViewTransform; for
     * example, (1,2,3) becomes (1,3,−2).
     */
    public Point3f convertPoint(Point3f point) {
        return new Point3f(point.x, point.z, -point.y);
    }

    public Point3d convertPoint(Point3d point) {
        return new Point3d(point.x, point.z, -point.y);
    }


}
