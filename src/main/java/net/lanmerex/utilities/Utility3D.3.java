package net.lanmerex.utilities;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;
import net.lanmerex.icebox.ice3dviewer.ControlView3D;
import net.lanmerex.icebox.ice3dviewer.Cross3D;
import net.lanmerex.icebox.ice3dviewer.Ice3dAppearance;
import net.lanmerex.icebox.ice3dviewer.SceneGraphShaderManager;
import net.lanmerex.icebox.ice3dviewer.SuperShape;
import net.lanmerex.icebox.ice3dviewer.test3d.Controler3D;
import net.lanmerex.icelib.ext3d.IceBranchGroup;
import net.lanmerex.icelib.main.TransformableEntity;
import net.dalmedex.icebox.utilities.ImagePool;
import net.dalmedex.icebox.utilities.ImageUtilities;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Paintable;
import net.dalmedex.vecmath.MathLibraryConversions;
import org.apache.log4j.Logger;
import org.jagatoo.opengl.enums.DrawMode;
import org.jagatoo.opengl.enums.FaceCullMode;
import org.jagatoo.opengl.enums.ShadeModel;
import org.jagatoo.opengl.enums.TestFunction;
import org.jagatoo.opengl.enums.TextureCombineFunction;
import org.jagatoo.opengl.enums.TextureCombineMode;
import org.jagatoo.opengl.enums.TextureCombineSource;
import org.jagatoo.opengl.enums.TextureMode;
import org.openmali.vecmath2.Colorf;
import org.xith3d.scenegraph.Appearance;
import org.xith3d.scenegraph.ColoringAttributes;
import org.xith3d.scenegraph.GroupNode;
import org.xith3d.scenegraph.IndexedTriangleArray;
import org.xith3d.scenegraph.LineAttributes;
import org.xith3d.scenegraph.Node;
import org.xith3d.scenegraph.PolygonAttributes;
import org.xith3d.scenegraph.RenderingAttributes;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.Texture;
import org.xith3d.scenegraph.Texture2D;
import org.xith3d.scenegraph.TextureAttributes;
import org.xith3d.scenegraph.TextureImage2D;
import org.xith3d.scenegraph.TextureUnit;
import org.xith3d.scenegraph.TransparencyAttributes;
import org.xith3d.scenegraph.TriangleArray;

/**
 * These are static helpers that walk a scene graph recursively. A Shape3D is treated as a leaf,
 * and a GroupNode's children are visited in index order.
 */
public class Utility3D {

    static private Logger logger = Logger.getLogger(Utility3D.class);

    static private int total = 0;

    /**
     * Adds all Controler3D objects that intersect the given ray
     * to the given ArrayList
     *
     * @param n
     * @param intersections
     * @param ray
     */
    public static void traverseIntersectRay(Node n, ArrayList intersections, Ray ray) {
        if (n instanceof Shape3D) {
            // Shape3Ds are leaf nodes, so we're done
            return;
        } else if (n instanceof GroupNode && ((GroupNode) n).numChildren() > 0) {
            // Only groups with at least one child get here, so a Controler3D with no children is
            // never tested. A controller is added before its descendants, so outer controllers
            // come first in intersections.
            if (n instanceof Controler3D) {
                // Test whether the ray intersects the controller
                if (((Controler3D) n).intersectsRay(ray)) {
                    intersections.add(n);
                }
            }
            for (int i = 0; i < ((GroupNode) n).numChildren(); i++)
                traverseIntersectRay(((GroupNode) n).getChild(i), intersections, ray);
        }
    }

    public static void traverseShowBounds(Node n, boolean shouldChangeShapes, boolean showShapes, boolean shouldChangeGroups, boolean showGroups, boolean shouldChangeSuperShapes, boolean showSuperShapes) {
        // Shapes whose name starts with "Cross" keep their bounds setting.
        if (shouldChangeShapes && (n instanceof Shape3D) && (!n.getName().startsWith("Cross"))) {
            ((Shape3D) n).setShowBounds(showShapes);
        }
        // This check runs after the plain-shape step. When both steps apply to the same node,
        // showSuperShapes is the value that remains. A matching SuperShape is not descended into.
        if (shouldChangeSuperShapes && (n instanceof SuperShape)) {
            ((Shape3D) n).setShowBounds(showSuperShapes);
        } else if (n instanceof GroupNode && ((GroupNode) n).numChildren() > 0) {
            for (int i = 0; i < ((GroupNode) n).numChildren(); i++) {
                if (shouldChangeGroups) {
                    n.setShowBounds(showGroups);
                }
                traverseShowBounds(((GroupNode) n).getChild(i), shouldChangeShapes, showShapes, shouldChangeGroups, showGroups, shouldChangeSuperShapes, showSuperShapes);
            }
        }
    }

    public static void traverseSetIgnoreBounds(Node n, boolean showBounds) {
        // Every node is set, including groups with no children, before its children are visited.
        n.setIgnoreBounds(showBounds);
        if (n instanceof GroupNode) {
            for (int i = 0; i < ((GroupNode) n).numChildren(); i++) {
                traverseSetIgnoreBounds(((GroupNode) n).getChild(i), showBounds);
            }
        }
    }

    private static void replaceTextureWithNewTexture(Shape3D s, TextureUnit[] tus, int i, BufferedImage nb) {
        try {
            // Only the image changes. The unit's texture attributes and coordinate generation are
            // carried over into the new entry i of tus. On IOException, entry i stays as it was
            // and only an error is logged.
            tus[i] = Ice3dAppearance.getNewOrExistingTextureUnit(
                    ImagePool.getImagePool().getTexture(nb, true),
                    tus[i].getTextureAttributes(), tus[i].getTexCoordGeneration());
        } catch (IOException ioe) {
            logger.error("Did not replace texture properly for " + getEntityAndShapeName(s));
        }
    }

    private static void shrinkSolidTextureOfTexture2D(Shape3D shape, TextureUnit[] tus, int tuIndex, Texture2D t2d) {
        TextureImage2D ti2d = t2d.getImage0();
        if (ti2d != null) {
            BufferedImage bi = ti2d.getBufferedImage();
            if (bi != null) {
                int origWidth = bi.getWidth();
                int origHeight = bi.getHeight();
                // Images only one pixel wide or high are left as they are.
                if (origWidth <= 1 || origHeight <= 1) return;
                BufferedImage nb = ImageUtilities.reduceIfSolid(bi);
                // This is an identity check. Getting the same instance back from reduceIfSolid
                // means no replacement; a different instance is taken as the reduced image.
                if (nb != bi) {
                    replaceTextureWithNewTexture(shape, tus, tuIndex, nb);
                }
            }
        }
    }

    public static void traverseAndShrinkSolidTextures(Node n) {
        if (n instanceof Shape3D) {
            Shape3D shape = (Shape3D) n;
            Appearance app = shape.getAppearance();

            TextureUnit[] tus = null;
            if (app != null) tus = app.getTextureUnits();

            if (tus != null) {
                for (int i = 0; i < tus.length; i++) {
                    Texture t = tus[i].getTexture();
                    if (t != null && t instanceof Texture2D) {
                        Texture2D t2d = (Texture2D) t;
                        if (t2d != null) {
                            shrinkSolidTextureOfTexture2D(shape, tus, i, t2d);
                        }
                    }
                }
            }
        } else if (n instanceof GroupNode) {
            for (int i = 0; i < ((GroupNode) n).numChildren(); i++) {
                traverseAndShrinkSolidTextures(((GroupNode) n).getChild(i));
            }
        }
    }

    public static void switchToWireFrame(Node n) {
        if (n instanceof Shape3D) {
            Appearance a = ((Shape3D) n).getAppearance();
            if (a != null) {
                PolygonAttributes pa = a.getPolygonAttributes();
                if (pa != null) {
                    // Only the polygon mode changes; cull mode and offset are kept. Shapes without
                    // an appearance or polygon attributes are left unchanged.
                    a.setPolygonAttributes(Ice3dAppearance.getNewOrExistingPolygonAttributes(
                            PolygonAttributes.POLYGON_LINE,
                            pa.getFaceCullMode(), pa.getPolygonOffset()
                    ));
                }
            }

        } else if (n instanceof GroupNode) {
            if (((GroupNode) n).numChildren() > 0) {
                for (int i = 0; i < ((GroupNode) n).numChildren(); i++) {
                    switchToWireFrame(((GroupNode) n).getChild(i));
                }
            }
        }
    }

    /**
     * Resets shape appearance and changes coloring attributes to yellow.
     *
     * @param n - the node to start at.
     */
    public static void switchToWireSelect(Node n) {
        Colorf selectedColor = new Colorf(1.0f, 1.0f, 0.0f);
        switchToWireSelect(n, selectedColor);
    }

    /**
     * Resets shape appearance and changes coloring attributes to given color.
     *
     * @param n           - the node to start at.
     * @param selectColor - The color to use when highlighting shapes.
     */
    public static void switchToWireSelect(Node n, Colorf selectColor) {
        // The whole appearance is replaced, so the shape's previous material, textures and other
        // attributes are dropped. Names containing "Shadow" or "shadow" are skipped.
        if (n instanceof Shape3D && n.getName().indexOf("Shadow") == -1 && n.getName().indexOf("shadow") == -1) {

            // A null colour is defaulted separately for each shape, because the recursion passes
            // the null on.
            if (selectColor == null) {
                selectColor = new Colorf(1.0f, 1.0f, 0.0f);
            }

            // create and set appearance attributes
            Appearance a = new Appearance();
            PolygonAttributes pa = Ice3dAppearance.getNewOrExistingPolygonAttributes(PolygonAttributes.POLYGON_FILL, PolygonAttributes.CULL_NONE, 0.0f);
            a.setPolygonAttributes(pa);
            RenderingAttributes ra = Ice3dAppearance.getNewOrExistingRenderingAttributes(false, true, 0.0f, TestFunction.LESS_OR_EQUAL);
            TransparencyAttributes ta = Ice3dAppearance.getNewOrExistingTransparencyAttributes(.7f);

            LineAttributes la = new LineAttributes(3.0f, LineAttributes.PATTERN_SOLID, false);
            // The width given to the constructor is overridden, so lines are drawn 1 wide.
            la.setLineWidth(1);


            ColoringAttributes ca = Ice3dAppearance.getNewOrExistingColoringAttributes(selectColor, ColoringAttributes.NICEST);


            a.setRenderingAttributes(ra);
            a.setColoringAttributes(ca);
            a.setLineAttributes(la);
            a.setTransparencyAttributes(ta);
            ((Shape3D) n).setAppearance(a);

            // Clear texture unit 0 so no texture is applied
            ((Shape3D) n).getAppearance().setTextureUnit(0, Ice3dAppearance.getNewOrExistingTextureUnit(null, null));

        } else if (n instanceof GroupNode) {
            if (((GroupNode) n).numChildren() > 0) {
                for (int i = 0; i < ((GroupNode) n).numChildren(); i++) {
                    switchToWireSelect(((GroupNode) n).getChild(i), selectColor);
                }
            }
        }
    }

    public static void switchToSolid(Node n) {
        if (n instanceof Shape3D) {
            Appearance a = ((Shape3D) n).getAppearance();
            if (a != null) {
                PolygonAttributes pa = a.getPolygonAttributes();
                if (pa != null) {
                    // Only the polygon mode changes; cull mode and offset are kept. Shapes without
                    // an appearance or polygon attributes are left unchanged.
                    a.setPolygonAttributes(Ice3dAppearance.getNewOrExistingPolygonAttributes(
                            PolygonAttributes.POLYGON_FILL,
                            pa.getFaceCullMode(), pa.getPolygonOffset()
                    ));
                }
            }

        } else if (n instanceof GroupNode) {
            if (((GroupNode) n).numChildren() > 0) {
                for (int i = 0; i < ((GroupNode) n).numChildren(); i++) {
                    switchToSolid(((GroupNode) n).getChild(i));
                }
            }
        }
    }

    /**
     * Method will count all the geometry vertices of a given node
     *
     * @param n    The node to check
     * @param sumo The current running sum
     * @return The running sum of vertices
     */
    public static int countPolygons(Node n, int sumo) {
        // This adds vertices, not polygons. For example, shapes with 36 and 24 vertices give 60.
        if (n instanceof Shape3D) {
            sumo += ((Shape3D) n).getGeometry().getVertexCount();
        } else if (n instanceof GroupNode) {
            if (((GroupNode) n).numChildren() > 0) {
                for (int i = 0; i < ((GroupNode) n).numChildren(); i++) {
                    sumo = countPolygons(((GroupNode) n).getChild(i), sumo);
                }
            }
        }
        return sumo;
    }

    /**
     * Method will count the total number of vertices in a given node
     * Convenience method for countPolygons(Node n, int sumo)
     *
     * @param n The node to check
     * @return The total number of vertices
     */
    public static int getPolygonCount(Node n) {
        // The sum starts at zero. The static total is passed by value and is not updated by the
        // count.
        total = 0;
        return countPolygons(n, total);
    }

    /**
     * Method converts a TriangleArray geometry to an IndexedTriangleArray.
     *
     * @param s The Shape to convert
     */
    public static void convertToIndexed(Shape3D s) {
        // Only TriangleArray geometry is converted; any other geometry is left unchanged. The
        // index runs 0 to n-1, so no vertex is shared between triangles.
        if (s.getGeometry() instanceof TriangleArray) {
            org.openmali.vecmath2.Point3f tempPoint = new org.openmali.vecmath2.Point3f();
            TriangleArray array = (TriangleArray) s.getGeometry();
            float[] normalData = (float[]) array.getNormalsData().getData();
            Point3f[] points = new Point3f[array.getVertexCount()];
            Vector3f[] vectors = new Vector3f[array.getVertexCount()];
            int[] index = new int[array.getVertexCount()];

            IndexedTriangleArray newShape = new IndexedTriangleArray(array.getVertexCount(), normalData.length - 3);
            // Set the coordinates
            for (int i = 0; i < array.getVertexCount(); i++) {
                s.getGeometry().getVertex(i, tempPoint);
                points[i] = MathLibraryConversions.toJavaPoint3f(tempPoint);
                for (int j = 0; j < array.getVertexCount(); j++) {
                    index[j] = j;
                    for (int k = 0; k < normalData.length; k += 3) {
                        vectors[j] = new Vector3f(normalData[k], normalData[k + 1], normalData[k + 2]);
                    }
                }
            }
            newShape.setIndex(index);
            newShape.setNormals(0, MathLibraryConversions.toXithArrayVector3f(vectors));
            newShape.setCoordinates(0, MathLibraryConversions.toXithArrayPoint3f(points));
            newShape.setValidVertexCount(index.length);
            // Now set our new shape
            s.setGeometry(newShape);
        }
    }

    public static void traverseToIndexedGeo(Node n) {
        if (n instanceof Shape3D) {
            convertToIndexed((Shape3D) n);

        } else if (n instanceof GroupNode) {
            if (((GroupNode) n).numChildren() > 0) {
                for (int i = 0; i < ((GroupNode) n).numChildren(); i++) {
                    traverseToIndexedGeo(((GroupNode) n).getChild(i));
                }
            }
        }
    }

    /**
     * Uses white as the default hilight color.
     *
     * @param n - the node to start at.
     */
    public static void traverseHilight(Node n) {
        Colorf hilightColor = new Colorf(1.0f, 1.0f, 1.0f);
        traverseHilight(n, hilightColor);
    }

    /**
     * Older hilight traversal that colours shapes white.
     *
     * @param n
     */
    public static void oldTraverseHilight(Node n) {
        if (n instanceof Shape3D && n.getName().indexOf("Shadow") == -1 && n.getName().indexOf("shadow") == -1 && !(n instanceof Cross3D)) {
            Colorf hilightColor = new Colorf(1.0f, 1.0f, 1.0f);

            ColoringAttributes ca = Ice3dAppearance.getNewOrExistingColoringAttributes(hilightColor);
            ((Shape3D) n).getAppearance().setColoringAttributes(ca);

        } else if (n instanceof GroupNode) {
            if (((GroupNode) n).numChildren() > 0) {
                for (int i = 0; i < ((GroupNode) n).numChildren(); i++) {
                    traverseHilight(((GroupNode) n).getChild(i));
                }
            }
        }
    }

    /**
     * Traverses the scene graph and if given node is a shape,
     * applies given color to shape. Then passes node's children
     * back into the method until highlight is called on all the shapes.
     *
     * @param n
     * @param hilightColor
     */
    public static void traverseHilight(Node n, Colorf hilightColor) {
        // Shapes whose parent is a Cross3D are skipped, as are names containing "Shadow" or
        // "shadow".
        if (n instanceof Shape3D && n.getName().indexOf("Shadow") == -1 && n.getName().indexOf("shadow") == -1 && !(n.getParent() instanceof Cross3D)) {
            // The colour is copied so the ColoringAttributes lookup never holds the caller's
            // Colorf instance.
            Colorf newHilightColor = new Colorf(hilightColor);
            ColoringAttributes ca = Ice3dAppearance.getNewOrExistingColoringAttributes(newHilightColor);
            ((Shape3D) n).getAppearance().setColoringAttributes(ca);
            // After the coloring attributes change, the shader's colour multiplier for this shape
            // is updated from it. This needs the ControlView3D instance to exist.
            SceneGraphShaderManager sgsm = ControlView3D.getControlView3D().getSceneGraphShaderManager();
            sgsm.setShapeColorMultiplierUniform((Shape3D) n);
        } else if (n instanceof GroupNode) {
            if (((GroupNode) n).numChildren() > 0) {
                // For an IceBranchGroup whose entity is a TransformableEntity, the entity's stored
                // colour replaces the incoming hilight colour for the whole subtree.
                // "GlassPanelTexture" takes precedence over "FixedWallColor". Without either key
                // the subtree starts again from the white default.
                String variableColoredTexKey = "GlassPanelTexture";
                for (int i = 0; i < ((GroupNode) n).numChildren(); i++) {
                    if (n instanceof IceBranchGroup) {
                        Paintable p = ((IceBranchGroup) n).getIceEntity();
                        if (p instanceof TransformableEntity) {
                            if (((TransformableEntity) p).containsAttributeKey(variableColoredTexKey)) {
                                String originalColorS = ((TransformableEntity) p).getAttributeValueAsString(variableColoredTexKey);
                                traverseHilight(((GroupNode) n).getChild(i), ConversionUtilities.stringToColor3f(originalColorS));
                            } else if (((TransformableEntity) p).containsAttributeKey("FixedWallColor")) {
                                String originalColorS = ((TransformableEntity) p).getAttributeValueAsString("FixedWallColor");
                                traverseHilight(((GroupNode) n).getChild(i), ConversionUtilities.stringToColor3f(originalColorS));
                            } else {
                                traverseHilight(((GroupNode) n).getChild(i));
                            }
                        } else {
                            traverseHilight(((GroupNode) n).getChild(i));
                        }
                    } else {
                        // White goes through the one-argument overload, which applies white
                        // anyway, so both branches pass the same colour down.
                        if (!hilightColor.equals(new Colorf(1.0f, 1.0f, 1.0f))) {
                            traverseHilight(((GroupNode) n).getChild(i), hilightColor);
                        } else {
                            traverseHilight(((GroupNode) n).getChild(i));
                        }
                    }
                }
            }
        }
    }

    /**
     * This will apply select coloring to the object being hilighted.
     */
    public static void traverseSelect(Node n) {
        // Only the capitalised "Shadow" is excluded here. Shapes directly under a Cross3D are
        // skipped.
        if (n instanceof Shape3D && n.getName().indexOf("Shadow") == -1 && !(n.getParent() instanceof Cross3D)) {
            Colorf sc = new Colorf(1.0f, 1.0f, 0.0f);
            ColoringAttributes ca = Ice3dAppearance.getNewOrExistingColoringAttributes(sc, ShadeModel.FLAT);
            ((Shape3D) n).getAppearance().setColoringAttributes(ca);
            SceneGraphShaderManager sgsm = ControlView3D.getControlView3D().getSceneGraphShaderManager();
            sgsm.setShapeColorMultiplierUniform((Shape3D) n);
        } else if (n instanceof GroupNode) {
            if (((GroupNode) n).numChildren() > 0) {
                for (int i = 0; i < ((GroupNode) n).numChildren(); i++) {
                    traverseSelect(((GroupNode) n).getChild(i));
                }
            }
        }
    }

    public static void traverseSetColor(Node n, Colorf color, boolean usePrivateAppearance) {
        traverseSetColor(n, color, usePrivateAppearance, false, false);
    }

    private static BufferedImage stripedImage = null;

    /**
     * Builds, once, a striped texture with percentage marks and an orientation label.
     */
    private static BufferedImage getStripedTexture() {
        // The image is built on the first call and the same instance is returned afterwards.
        if (stripedImage == null) {
            stripedImage = new BufferedImage(512, 512, BufferedImage.TYPE_INT_ARGB);
            int width = stripedImage.getWidth();
            int height = stripedImage.getHeight();
            for (int r = 0; r < height; r++) {
                for (int c = 0; c < width; c++) {
                    // There are 20 vertical stripes, each about 25.6 pixels wide on a 512-wide
                    // image. For example, c = 30 gives 600 / 512 = 1, which is odd, so that column
                    // is grey. Row 0 and column 0 form a black border.
                    int yNotches = 20 * r / height;
                    int xNotches = 20 * c / width;
                    int val;
                    if ((r == 0) || (c == 0)) {
                        val = 0xFF000000;
                    } else if (xNotches % 2 == 0) {
                        val = 0xFFFFFFFF;
                    } else {
                        val = 0xFF777777;
                    }
                    stripedImage.setRGB(c, r, val);
                }
            }
            Graphics2D g2d = (Graphics2D) stripedImage.getGraphics();
            g2d.setColor(Color.black);
            g2d.setFont(new Font("Arial", 0, 70));
            g2d.drawString("Text Orientation", 5, height - 5);

            g2d.setFont(new Font("Arial", 0, 32));
            // height serves both axes, which holds only while the image is square. At 20%, dx =
            // (int)(0.2 * 512 + 0.5) = 102, so the horizontal mark sits at y = 410, measured up
            // from the bottom, and the vertical mark at x = 102.
            for (int xNotch = 20; xNotch <= 80; xNotch += 20) {
                float fx = xNotch / 100f;
                int dx = (int) ((fx * height) + .5f);
                int x = height - dx;
                g2d.setColor(Color.black);
                g2d.drawLine(0, x, 100, x);
                g2d.drawString(xNotch + "%", 20, x - 1);
                g2d.drawLine(dx, height - 1, dx, height - 101);
                g2d.drawString(xNotch + "%", dx + 3, height - 65);
            }
        }
        return stripedImage;
    }

    private static TextureAttributes getStripedTextureAttributes(Colorf color) {
        TextureAttributes ta = new TextureAttributes();
        ta.setTextureMode(TextureMode.COMBINE);
        ta.setTextureBlendColor(color);
        // Two combine stages are multiplied: stage 0 is the constant blend colour and stage 1 is
        // the texture. White stripes come out as the given colour, and the 0x77 grey stripes as
        // that colour scaled by about 0.47 (0x77 / 0xFF).
        ta.setCombineRGBMode(TextureCombineMode.MODULATE);
        ta.setCombineRGBSource(0, TextureCombineSource.CONSTANT_COLOR);
        ta.setCombineAlphaSource(0, TextureCombineSource.CONSTANT_COLOR);
        ta.setCombineRGBFunction(0, TextureCombineFunction.SRC_COLOR);
        ta.setCombineAlphaFunction(0, TextureCombineFunction.SRC_ALPHA);

        ta.setCombineRGBSource(1, TextureCombineSource.TEXTURE_COLOR);
        ta.setCombineAlphaSource(1, TextureCombineSource.TEXTURE_COLOR);
        ta.setCombineRGBFunction(1, TextureCombineFunction.SRC_COLOR);
        ta.setCombineAlphaFunction(1, TextureCombineFunction.SRC_ALPHA);
        return Ice3dAppearance.getNewOrExistingTextureAttributes(ta);
    }

    public static void applyStripedTexture(int numTextureUnits, Appearance a, Colorf color) {
        BufferedImage img = getStripedTexture();
        try {
            Texture2D tex = ImagePool.getImagePool().getTexture(img, true);
            TextureAttributes ta = getStripedTextureAttributes(color);
            TextureUnit[] tus = null;
            if (tus == null) tus = new TextureUnit[numTextureUnits];
            // Only units 0 and 1 are ever filled, and the striped texture goes into a unit only
            // when it is the last one. With 1 unit, unit 0 gets the stripes; with 2, unit 1 gets
            // the stripes and unit 0 a plain white texture; with 0, tuCt is -1, the loop is
            // skipped and an empty array is set.
            int tuCt = Math.min(1, tus.length - 1);
            for (int i = tuCt; i >= 0; i--) {
                if (i == (tus.length - 1)) {
                    tus[i] = Ice3dAppearance.getNewOrExistingTextureUnit(tex, ta);
                } else {
                    tus[i] = Ice3dAppearance.getNewOrExistingTextureUnit(SceneGraphShaderManager.getPlainWhiteTexture(), Ice3dAppearance.getNewOrExistingTextureAttributes(TextureMode.COMBINE));
                }
            }
            a.setTextureUnits(tus);
        } catch (IOException ioe) {
            // On IOException the appearance keeps its previous texture units.
            ioe.printStackTrace();
        }
    }

    public static void traverseSetColor(Node n, Colorf color, boolean usePrivateAppearance, boolean striped, boolean showFill) {
        if (n instanceof Shape3D) {
            Shape3D shape = (Shape3D) n;
            Appearance useThisApp = null;
            // The shape gets a deep clone of its appearance. Each texture unit keeps its texture
            // but takes COMBINE texture attributes.
            if (usePrivateAppearance) {
                TextureAttributes ta = null;
                ta = Ice3dAppearance.getNewOrExistingTextureAttributes(TextureMode.COMBINE);
                Appearance a = shape.getAppearance();
                TextureUnit[] tus = a.getTextureUnits();
                a = (Appearance) a.cloneNodeComponent(true);
                if (tus != null) {
                    for (int i = 0; i < tus.length; i++) {
                        tus[i] = Ice3dAppearance.getNewOrExistingTextureUnit(tus[i].getTexture(), ta);
                    }
                    a.setTextureUnits(tus);
                }
                useThisApp = a;
            } else {
                useThisApp = shape.getAppearance();
            }
            if (striped) {
                // The number of texture units comes from the geometry, not from the appearance.
                int numTUs = ((Shape3D) n).getGeometry().getNumTextureUnits();
                applyStripedTexture(numTUs, useThisApp, color);
                if (showFill) {
                    useThisApp.setPolygonAttributes(Ice3dAppearance.getNewOrExistingPolygonAttributes(DrawMode.FILL, FaceCullMode.BACK));
                }
            }
            // The emissive colour is set as well, so a lit material shows the colour too.
            if (useThisApp.getMaterial() != null) {
                useThisApp.getMaterial().setEmissiveColor(color);
            }
            ColoringAttributes ca = Ice3dAppearance.getNewOrExistingColoringAttributes(color);
            ca.setColor(color);
            useThisApp.setColoringAttributes(ca);
            {
                // The appearance is marked changed, then removed and set again, so the final
                // setAppearance is a real change even when useThisApp is already the shape's
                // current appearance.
                useThisApp.setChangedRecursive(true);
                shape.setAppearance(null);
                shape.setAppearance(useThisApp);

            }

        } else if (n instanceof GroupNode) {
            if (((GroupNode) n).numChildren() > 0) {
                for (int i = 0; i < ((GroupNode) n).numChildren(); i++) {
                    traverseSetColor(((GroupNode) n).getChild(i), color, usePrivateAppearance);
                }
            }
        }
    }

    public static void traverseSetColor(Node n, Colorf color) {
        traverseSetColor(n, color, false);
    }

    public static void traverseSetLineColor(Node n, Colorf color) {
        if (n instanceof Shape3D) {

            Shape3D shape = (Shape3D) n;
            Appearance a = shape.getAppearance();
            // The existing ColoringAttributes object is changed in place, so every appearance
            // holding that same object sees the new colour.
            a.getColoringAttributes().setColor(color);
        } else if (n instanceof GroupNode) {
            if (((GroupNode) n).numChildren() > 0) {
                for (int i = 0; i < ((GroupNode) n).numChildren(); i++) {
                    traverseSetLineColor(((GroupNode) n).getChild(i), color);
                }
            }
        }
    }

}
