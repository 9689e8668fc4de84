package net.lanmerex.utilities;

import com.dalmedex.icebox.icecore.aspects.IceBoundingCubeAspect;
import com.dalmedex.icebox.icecore.entity.IceEntity;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import javax.swing.AbstractAction;
import javax.swing.JPopupMenu;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;
import net.lanmerex.icebox.ice3dviewer.SuperShape;
import net.lanmerex.icebox.ice3dviewer.generic3dviewer.Viewer3D;
import net.lanmerex.icebox.ice3dviewer.i3d.IceI3dMaterial;
import net.lanmerex.icebox.ice3dviewer.i3d.IceI3dTexture;
import net.lanmerex.icelib.main.BoundingCube;
import net.lanmerex.icelib.main.TransformableEntity;
import net.dalmedex.icecore.plugin.PluginManager;
import net.dalmedex.icecore.plugin.systemInterfaces.Ice3DPopupMenuAdapter;
import net.dalmedex.industry.walls.doors.GenericDoorTileInterface;
import net.dalmedex.vecmath.MathLibraryConversions;
import org.openmali.spatial.bodies.Plane;
import org.openmali.vecmath2.TexCoord2f;
import org.xith3d.scenegraph.Geometry;
import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.GroupNode;
import org.xith3d.scenegraph.Node;
import org.xith3d.scenegraph.QuadArray;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.Texture2D;
import org.xith3d.scenegraph.TextureImage2D;

public class Utility3D {

    public enum PointsLayout {
        TRIANGLES, QUADS, INDEXED_TRI
    }

    // An ASE file, its name and whether its companion file exists.
    public static class AseFile {
        public File aseFile;
        public String aseFilename;
        public boolean aseCompanionFileExists;
    }


    /**
     * Combines the geometry of every Shape3D in the group into a single quad array,
     * kept on the first shape; the other shapes are removed from their parent group.
     */
    public static void combineSimilarQuadShapes(Group internalSet) {

        // Get the total number of new vertexes
        int[] totalVertexes = { 0 };
        // The counter is a one-element array so the lambdas can update it. The group must hold at
        // least one Shape3D, or shapes.get(0) at the end throws.
        forEach(__node -> __node instanceof Shape3D, internalSet, (__node) -> {
            totalVertexes[0] += ((Shape3D) __node).getGeometry().getVertexCount();
        });

        // Make a quad array that size
        QuadArray qa = new QuadArray(totalVertexes[0]);

        // Set a running count, and a list of shapes to delete
        List<Shape3D> shapes = new ArrayList<>(2);
        // The counter is reused as the running vertex offset. Two 4-vertex shapes give an 8-vertex
        // array, with the second shape written from offset 4.
        totalVertexes[0] = 0;
        forEach(__node -> __node instanceof Shape3D, internalSet, (__node) -> {
            Shape3D quadShape = (Shape3D) __node;

            shapes.add(quadShape);
            float[] coords = quadShape.getGeometry().getVerticesFast();
            qa.setCoordinates(totalVertexes[0], coords);

            // Copy the coordinates of every texture unit
            for (int texType = 0; texType < quadShape.getGeometry().getNumTextureUnits(); ++texType) {
                float[] builtCoords = quadShape.getGeometry().getTexCoordsData(texType).getData();
                // Texture coordinates for each unit go in at the same vertex offset as the
                // positions, so every vertex keeps its own UVs.
                qa.setTextureCoordinates(texType, totalVertexes[0], quadShape.getGeometry().getTexCoordSize(texType), builtCoords);
            }

            // The vertex array is packed xyz, so each three floats make one vertex.
            totalVertexes[0] += coords.length / 3;
        });
        // Delete all the extra ones
        for (int sIndex = 1; sIndex < shapes.size(); sIndex++) {
            // Only the first shape stays in the scene. It receives the combined geometry, and
            // every later shape is detached.
            shapes.get(sIndex).removeFromParentGroup();
        }
        shapes.get(0).setGeometry(qa);
    }


    /**
     * True only when the group holds exactly two shapes and they use identical texture objects in
     * every unit.
     */
    public static boolean areInternalQuadShapesSimilar(Group internalSet) {
        final boolean[] AreSimilar = { false };

        if (internalSet.getTotalNumShapes() == 2) {


            List<Object> textures = new ArrayList<>(2);
            forEach(__node -> __node instanceof Shape3D, internalSet, (__node) -> {
                Shape3D quadShape = (Shape3D) __node;

                // Shapes without a QuadArray are skipped, so they neither record textures nor take
                // part in the comparison.
                if (!(quadShape.getGeometry() instanceof QuadArray)) {
                    return;
                }

                // The first quad shape records its textures, and the second is compared against
                // them.
                if (textures.size() == 0) {
                    for (int i = 0; i < quadShape.getAppearance().getTextureUnitsCount(); ++i) {
                        textures.add(quadShape.getAppearance().getTexture(i));
                    }
                } else if (quadShape.getAppearance().getTextureUnitsCount() == textures.size()) {
                    AreSimilar[0] = true;
                    for (int i = 0; i < quadShape.getAppearance().getTextureUnitsCount() && AreSimilar[0] == true; ++i) {
                        // Textures are compared by identity, not equals, and the loop stops at the
                        // first mismatch.
                        AreSimilar[0] = textures.get(i) == quadShape.getAppearance().getTexture(i);
                    }
                }
            });
        }

        return AreSimilar[0];
    }


    /**
     * Wraps a material so that materials that look alike compare and hash as equal, such as map
     * keys.
     */
    private static class MaterialComparer {
        IceI3dMaterial material;

        int hash = 0;

        private MaterialComparer() {}

        public MaterialComparer(IceI3dMaterial Material) {
            this.material = Material;
        }

        @Override
        public boolean equals(Object o) {
            MaterialComparer orig = (MaterialComparer) o;

            String thisFinish = material.exportGetFxFinish();
            String thatFinish = orig.material.exportGetFxFinish();
            // Finishes match ignoring case. A null finish matches only another null.
            if ((thisFinish == null && thatFinish != null) || (thisFinish != null && thatFinish == null) || (thisFinish != null && thatFinish != null && !thisFinish.equalsIgnoreCase(thatFinish))) {
                return false;
            }

            float[] thisColor = material.getColor();
            float[] thatColor = orig.material.getColor();

            // The first three colour components and the transparency must all be exactly equal
            // floats.
            if (thisColor[0] == thatColor[0] && thisColor[1] == thatColor[1] && thisColor[2] == thatColor[2]) {
                if (material.getTransparency() != orig.material.getTransparency()) {
                    return false;
                }
            } else {
                return false;
            }



            return true;
        }


        @Override
        public int hashCode() {
            // The hash is cached. Zero means "not yet computed", so a hash that really is zero is
            // recomputed on every call.
            if (hash == 0) {

                long hash1 = HashUtilities.startHash();

                String finish = material.exportGetFxFinish();
                // The finish is lowercased so the hash agrees with the case-insensitive equals.
                if (finish != null && finish.length() > 0)
                    hash1 = HashUtilities.hash(hash1, finish.toLowerCase());

                // Grab the raw rgb
                float[] rgb = material.getColor();

                for (int i = 0; i < rgb.length; ++i) {
                    hash1 = HashUtilities.hash(hash1, rgb[i]);
                }

                hash = HashUtilities.hashToInt(HashUtilities.hash(hash1, material.getTransparency()));

            }
            return hash;

        }

    }


    /**
     * Checks only image level 0. An image with an alpha channel counts as translucent only if some
     * pixel's alpha is below 250.
     */
    public static boolean textureHasAlpha(Texture2D t) {
        boolean textureHasAlpha = false;

        if (t != null) {
            TextureImage2D texImg = (TextureImage2D) t.getImage(0);

            if (texImg != null) {
                BufferedImage bi = texImg.getBufferedImage();

                if (bi != null) {
                    ColorModel cm = bi.getColorModel();

                    if ((cm != null) && (cm.hasAlpha())) {
                        int w = bi.getWidth();
                        int h = bi.getHeight();

                        for (int y = 0; y < h; y++) {
                            for (int x = 0; x < w; x++) {
                                int a = ((bi.getRGB(x, y) >> 24) & 0xFF);

                                if (a < 250) // Noticeably translucent
                                {
                                    // Pushing both counters to their limits ends both loops after
                                    // the first translucent pixel.
                                    x = w;
                                    y = h;
                                    textureHasAlpha = true;
                                }
                            }
                        }
                    }
                }
            }
        }

        return textureHasAlpha;
    }



    public static abstract class ShapeCallback {
        public abstract void function(Shape3D shape);
    }

    public static abstract class NodeCallback {
        public abstract void function(Node node);
    }

    /**
     * Shapes under switch nodes are collected only from the active child.
     */
    public static ArrayList<Shape3D> collectActiveShapes(Node node) {
        ArrayList<Shape3D> shapes = new ArrayList<Shape3D>();
        forEach_ignoreTrivial(Shape3D.class, node, SwitchStyle.VisitActiveSwitchChildren, true, new NodeCallback() {
            @Override
            public void function(Node shape) {
                shapes.add((Shape3D) shape);
            }
        });
        return shapes;
    }



    public enum SwitchStyle {
        VisitAllSwitchChildren, VisitActiveSwitchChildren,
    }

    /**
     * Returns null when the super shape has no entities. Which entity is "first" depends on the
     * order of its collection.
     */
    public static IceEntity getFirstSuperShapeEntity(SuperShape ss) {
        Iterator<?> entities = ss.getEntities().iterator();
        if (entities.hasNext()) {
            return (IceEntity) entities.next();
        }
        return null;
    }


    public static Matrix4f getIdentityMatrix4f() {
        Matrix4f m = new Matrix4f();
        m.setIdentity();
        return m;
    }


    /**
     * Returns null for a null entity. Otherwise it returns an axis-aligned box around the entity's
     * corners after the entity's matrix is applied.
     */
    public static BoundingCube calculateWorldBoundingCube(TransformableEntity e) {
        if (e != null) {
            BoundingCube wbc = new BoundingCube();
            Matrix4f localMatrix = new Matrix4f();
            BoundingCube bc = e.getBoundingCube();
            e.calcEntityBoundingCubeMatrix(localMatrix);
            // Set the initial bounds to the first corner;
            Point3f firstPoint = MathLibraryConversions.toJavaPoint3f(bc.getLower());
            localMatrix.transform(firstPoint);
            wbc.setLower(firstPoint);
            wbc.setUpper(firstPoint);

            for (Point3f corner : bc.getWorldCorners(localMatrix)) {
                wbc.combineWithPoint(corner.x, corner.y, corner.z);
            }
            wbc.calculateCenterAndDimensions();
            return wbc;
        }
        return null;
    }


    /**
     * Returns null for null input. No transform is applied; the box is rebuilt from the cube's own
     * corners.
     */
    public static BoundingCube calculateWorldBoundingCube(BoundingCube oldBC) {
        if (oldBC != null) {
            BoundingCube wbc = new BoundingCube();

            // Set the initial bounds to the first corner;
            Point3f firstPoint = MathLibraryConversions.toJavaPoint3f(oldBC.getLower());
            wbc.setLower(firstPoint);
            wbc.setUpper(firstPoint);

            for (Point3f corner : oldBC.getCubeCorners()) {
                wbc.combineWithPoint(corner.x, corner.y, corner.z);
            }
            wbc.calculateCenterAndDimensions();
            return wbc;
        }
        return null;
    }

    /**
     * Returns null for a null or empty collection. The single matrix is overwritten for each
     * entity in turn.
     */
    public static BoundingCube calculateTotalWorldBoundingCube(Collection<TransformableEntity> entities) {
        if (entities != null && entities.size() > 0) {
            BoundingCube totalWBC = new BoundingCube();
            Matrix4f localMatrix = new Matrix4f();


            TransformableEntity firstEntity = entities.iterator().next();
            BoundingCube bc = firstEntity.getBoundingCube();
            firstEntity.calcEntityBoundingCubeMatrix(localMatrix);
            // Set the initial bounds to the first corner;
            Point3f firstPoint = MathLibraryConversions.toJavaPoint3f(bc.getLower());
            localMatrix.transform(firstPoint);
            totalWBC.setLower(firstPoint);
            totalWBC.setUpper(firstPoint);


            // The loop includes the first entity again, so its corners are all combined, not just
            // the seed point.
            for (TransformableEntity entity : entities) {
                BoundingCube wbc = entity.getBoundingCube();

                entity.calcEntityBoundingCubeMatrix(localMatrix);

                for (Point3f corner : wbc.getWorldCorners(localMatrix)) {
                    totalWBC.combineWithPoint(corner.x, corner.y, corner.z);
                }

            }

            totalWBC.calculateCenterAndDimensions();
            return totalWBC;
        }
        return null;
    }

    /**
     * Same as the entity version, but each aspect supplies its own box and matrix.
     */
    public static BoundingCube calculateTotalWorldBoundingCubeFromAspects(Collection<? extends IceBoundingCubeAspect> entitiesAspects) {
        if (entitiesAspects != null && entitiesAspects.size() > 0) {
            BoundingCube totalWBC = new BoundingCube();
            Matrix4f localMatrix = new Matrix4f();


            IceBoundingCubeAspect firstAspect = entitiesAspects.iterator().next();
            BoundingCube bc = firstAspect.getBoundingCube();
            firstAspect.calculateBoundingCubeMatrix(localMatrix);
            // Set the initial bounds to the first corner;
            Point3f firstPoint = MathLibraryConversions.toJavaPoint3f(bc.getLower());
            localMatrix.transform(firstPoint);
            totalWBC.setLower(firstPoint);
            totalWBC.setUpper(firstPoint);


            for (IceBoundingCubeAspect entityAspect : entitiesAspects) {
                BoundingCube wbc = entityAspect.getBoundingCube();

                entityAspect.calculateBoundingCubeMatrix(localMatrix);

                for (Point3f corner : wbc.getWorldCorners(localMatrix)) {
                    totalWBC.combineWithPoint(corner.x, corner.y, corner.z);
                }

            }

            totalWBC.calculateCenterAndDimensions();
            return totalWBC;
        }
        return null;
    }



    /**
     * Returns null for a null or empty list. The cubes are combined as given, with no transform.
     */
    public static BoundingCube calculateTotalWorldBoundingCube(List<BoundingCube> entities) {
        if (entities != null && entities.size() > 0) {
            BoundingCube totalWBC = new BoundingCube();


            BoundingCube firstEntity = entities.iterator().next();
            // Set the initial bounds to the first corner;
            Point3f firstPoint = MathLibraryConversions.toJavaPoint3f(firstEntity.getLower());
            totalWBC.setLower(firstPoint);
            totalWBC.setUpper(firstPoint);

            for (BoundingCube entity : entities) {

                for (Point3f corner : entity.getCubeCorners()) {
                    totalWBC.combineWithPoint(corner.x, corner.y, corner.z);
                }

            }

            totalWBC.calculateCenterAndDimensions();
            return totalWBC;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public static void loadPopupFromPlugins(Viewer3D viewer, JPopupMenu popup) {
        for (Ice3DPopupMenuAdapter adapter : PluginManager.getMenus3dCustomizer().getIce3DPopupMenuAdapters()) {
            List<?> actions = adapter.build3DPopupMenu(viewer);
            if (actions != null) {
                for (AbstractAction action : (List<AbstractAction>) actions) {
                    popup.add(action);
                }
            }
        }

    }


    /**
     * Wraps a texture so that textures with the same file name or identical pixels compare as
     * equal.
     */
    private static class TextureComparer {
        IceI3dTexture texture;

        int hash = 0;

        private TextureComparer() {}

        public TextureComparer(IceI3dTexture texture2) {
            this.texture = texture2;
        }


        @Override
        public boolean equals(Object o) {
            TextureComparer orig = (TextureComparer) o;

            // A matching file name, ignoring case, counts as equal without any pixel comparison.
            if (texture.getFile().getName().equalsIgnoreCase(orig.texture.getFile().getName()))
                return true;



            // Do a deep image compare
            BufferedImage thisImage = texture.getTextureImage();
            BufferedImage thatImage = orig.texture.getTextureImage();

            if (thisImage == thatImage) {
                return true;
            }
            if (thisImage.getWidth() != thatImage.getWidth()) {
                return false;
            }
            if (thisImage.getHeight() != thatImage.getHeight()) {
                return false;
            }


            // One row buffer per image is enough, because the widths are already known to match.
            int[] thisBuffer = new int[thisImage.getWidth()];
            int[] thatBuffer = new int[thisImage.getWidth()];


            // Compare the pixels row by row
            for (int y = 0; y < thisImage.getHeight(); ++y) {
                thisImage.getRGB(0, y, thisImage.getWidth(), 1, thisBuffer, 0, thisImage.getWidth());
                thatImage.getRGB(0, y, thisImage.getWidth(), 1, thatBuffer, 0, thisImage.getWidth());

                for (int x = 0; x < thisBuffer.length; ++x) {
                    if (thisBuffer[x] != thatBuffer[x]) {
                        return false;
                    }
                }
            }


            return true;
        }


        @Override
        public int hashCode() {
            if (hash == 0) {

                long hash1 = HashUtilities.startHash();

                BufferedImage image = texture.getTextureImage();

                hash1 = HashUtilities.hash(hash1, image.getWidth());
                hash1 = HashUtilities.hash(hash1, image.getHeight());

                // Only the first, middle and last rows are hashed. For a height of 5 those are
                // rows 0, 2 and 4; a 1-row image hashes row 0 three times. The image needs at
                // least one row.
                int[] clipRows = new int[] { 0, image.getHeight() / 2, image.getHeight() - 1 };
                int[] buffer = new int[image.getWidth()];
                for (int row = 0; row < clipRows.length; ++row) {
                    image.getRGB(0, clipRows[row], image.getWidth(), 1, buffer, 0, image.getWidth());

                    for (int x = 0; x < image.getWidth(); ++x) {
                        hash1 = HashUtilities.hash(hash1, buffer[x]);
                    }

                }

                hash = HashUtilities.hashToInt(hash1);

            }
            return hash;

        }

    }

    /**
     * Holds the corner points of one face: three for triangles, four for quads.
     */
    private static class FacePoints {

        public ArrayList<Point3f> f = new ArrayList<Point3f>(3); // triangle initially

        /**
         * Makes a deep copy, so transforming the copy leaves the original points unchanged.
         */
        public FacePoints(FacePoints orig) {
            for (Point3f p : orig.f) {
                Point3f p2 = new Point3f(p);
                f.add(p2);
            }
        }

        /**
         * Transforms the points in place.
         */
        public void transformBy(Matrix4f mat) {
            for (Point3f p : f) {
                mat.transform(p);
            }
        }

        /**
         * Only the first three points are used, so for a quad the fourth point does not affect the
         * normal.
         */
        public Vector3f createNormal() {
            Point3f p1 = f.get(0);
            Point3f p2 = f.get(1);
            Point3f p3 = f.get(2);

            Vector3f normal = Utility3D.createNormal(p1, p2, p3);
            return normal;
        }

        public void projectToPlane(Plane plane, Vector3f projectedNormal) {
            for (Point3f p : f) {
                Point3f result = new Point3f();
                // Each point is moved to where a ray from it, along projectedNormal, meets the
                // plane.
                MathLibraryConversions.rayIntersectionParametric(plane, p, projectedNormal, result);
                p.set(result);
            }
        }

        public ArrayList<TexCoord2f> getTexCoords() {
            ArrayList<TexCoord2f> rc = new ArrayList<TexCoord2f>(f.size());
            for (Point3f p : f) {
                // Only x and y are kept as u and v, so the face should already lie in the plane
                // that maps to texture space.
                TexCoord2f c = new TexCoord2f(p.x, p.y);
                rc.add(c);
            }
            return rc;
        }


        /**
         * c is the position of the face's first vertex. With an index array, c indexes the array
         * and exactly three coordinates are written. Without one, four are written for QUADS. For
         * QUADS the face must therefore hold four points.
         */
        public void setResultTextureCoords(PointsLayout style, TexCoord2f[] inputTexCoords, int[] index, int c) {
            ArrayList<TexCoord2f> fTexCoords = getTexCoords();
            if (index != null) {
                inputTexCoords[index[c]] = new TexCoord2f(fTexCoords.get(0));
                inputTexCoords[index[c + 1]] = new TexCoord2f(fTexCoords.get(1));
                inputTexCoords[index[c + 2]] = new TexCoord2f(fTexCoords.get(2));
            } else {
                inputTexCoords[c] = new TexCoord2f(fTexCoords.get(0));
                inputTexCoords[c + 1] = new TexCoord2f(fTexCoords.get(1));
                inputTexCoords[c + 2] = new TexCoord2f(fTexCoords.get(2));
                if (style == PointsLayout.QUADS) {
                    inputTexCoords[c + 3] = new TexCoord2f(fTexCoords.get(3));
                }
            }

        }

        /**
         * With an index array, the face always gets three points, whatever the style.
         */
        public FacePoints(PointsLayout style, Point3f[] inputVectices, int[] index, int c) {
            if (index != null) {
                f.add(new Point3f(inputVectices[index[c]]));
                f.add(new Point3f(inputVectices[index[c + 1]]));
                f.add(new Point3f(inputVectices[index[c + 2]]));
            } else {
                f.add(new Point3f(inputVectices[c]));
                f.add(new Point3f(inputVectices[c + 1]));
                f.add(new Point3f(inputVectices[c + 2]));
                if (style == PointsLayout.QUADS) {
                    f.add(new Point3f(inputVectices[c + 3]));
                }
            }
        }
    }

    /**
     * This is an inner class, so creating one needs a Utility3D instance.
     */
    public class DoorState {
        private GenericDoorTileInterface door;
        private int state;
        private boolean DONE;

        public DoorState(GenericDoorTileInterface door, int state) {
            this.door = door;
            this.state = state;
            this.DONE = false;
        }

        public GenericDoorTileInterface getDoor() {
            return door;
        }

        /**
         * Any action other than 0 or 1 is never completed. For those two, the action counts as
         * completed when the stored state differs from it.
         */
        public boolean isActionCompleted(int action) {

            // Only the two door actions 0 and 1 are known
            switch (action) {
                case 0:
                case 1:
                    break;
                default:
                    return false;
            }

            return state != action;
        }

        public void setDoor(GenericDoorTileInterface door) {
            this.door = door;
        }

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }

        public boolean isDONE() {
            return DONE;
        }

        public void setDONE(boolean DONE) {
            this.DONE = DONE;
        }
    }
}
