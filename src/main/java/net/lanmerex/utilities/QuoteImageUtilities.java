package net.lanmerex.utilities;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.imageio.stream.FileImageOutputStream;
import javax.imageio.stream.ImageOutputStream;
import javax.media.j3d.Transform3D;
import javax.swing.ImageIcon;
import javax.vecmath.Matrix4f;
import javax.vecmath.Vector3d;

import net.lanmerex.icebox.canvas2d.Ice2DRootNode;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TypeableEntity;
import net.dalmedex.icebox.utilities.Path;

public class QuoteImageUtilities {

    public static final int QUOTE_SMALL_ICON_WIDTH = 40;

    public static final int QUOTE_SMALL_ICON_HEIGHT = 40;

    public static final int QUOTE_LARGE_ICON_WIDTH = 320;

    public static final int QUOTE_LARGE_ICON_HEIGHT = 240;

    public static String getImage(TypeableEntity entity, boolean isSmallImage, String quoteDate) {
        // When entity is null, "images/na.gif" is returned and no image is written.
        String imageLocation = "na.gif";
        if (entity != null) {

            /*
             * if the entity has been edited by the user, a unique id number will
             * be added at the end of every imgPath. this will allow a compare
             * logic between no-edited (re-usable) and edited items (non
             * re-usable)
             */
            String imgPath = quoteDate + (entity.isEditedByUser() ? entity.hashCode() + "" : "") + "_quote";

            // check what's the dimension that we need to use for generating the
            // image
            int imageWidth = 0;
            int imageHeight = 0;
            // With quoteDate "Q7" the name is "Q7_quote.jpg" or "Q7_quote_large.jpg". An edited
            // entity with hashCode 1234 gives "Q71234_quote.jpg". Unedited entities with the same
            // quote date share one file.
            if (isSmallImage) {
                imageWidth = QUOTE_SMALL_ICON_WIDTH;
                imageHeight = QUOTE_SMALL_ICON_HEIGHT;
                imageLocation = imgPath + ".jpg";
            } else {
                imageWidth = QUOTE_LARGE_ICON_WIDTH;
                imageHeight = QUOTE_LARGE_ICON_HEIGHT;
                imageLocation = imgPath + "_large.jpg";
            }

            // Generation is skipped when the file already exists, so shared names reuse the first
            // image written.
            createQuoteImage(entity, imageLocation, imageWidth, imageHeight, new SolutionSetting());
        }
        return "images/" + imageLocation;

    }

    public static void createQuoteImage(TypeableEntity typeableEntity, String imageName, int iconWidth, int iconHeight,
            SolutionSetting sSetting) {

        /*
         * CREATE 2D PRODUCT IMAGE FILE
         */
        String fullImgName = Path.QUOTE_IMAGES + imageName;
        File file = new File(fullImgName);

        /*
         * UPDATE THE PRODUCT 2D IMAGE FILE ONLY IF FILE DOESN'T EXIST.
         */
        if (!file.exists()) {
            // An existing file is never regenerated, even if the entity has changed since it was
            // written.
            BufferedImage bImg = reSaveStyleIcon(typeableEntity, iconWidth, iconHeight, sSetting);
            ImageIcon iCanIcon = new ImageIcon(bImg);
            // The -1 sizes keep the icon's own dimensions. The file is registered for deletion
            // when the JVM exits normally.
            QuoteImageUtilities.saveIconToFile(-1, -1, fullImgName, iCanIcon, Image.SCALE_SMOOTH, true);
        }

    }

    public static BufferedImage reSaveStyleIcon(TypeableEntity entity, int iconWidth, int iconHeight,
            SolutionSetting sSetting) {
        BufferedImage bImg = new BufferedImage(iconWidth, iconHeight, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = bImg.createGraphics();

        g2d.setBackground(Color.WHITE);
        g2d.setColor(Color.WHITE);
        g2d.fillRect(0, 0, iconWidth, iconHeight);

        // true root that represents the canvas 2D panel
        Ice2DRootNode root = new Ice2DRootNode("Icon Root");

        // set the LOD of the 2D faces
        root.setPaintEverythingLOD();
        root.setSide(-1);
        root.setShowSideLabel(false);

        // we need to get the object inverse 3D matrix in order to get 2D
        // location, so instead of extracting this information from the extend
        // utility each time, we'll get it here and pass the matrix to the
        // saveIcon method
        Matrix4f objectInverse3DMatrix = new Matrix4f();
        objectInverse3DMatrix.setIdentity();
        Matrix4f original3DMatrix = entity.getEntWorldSpaceMatrix();
        if (original3DMatrix != null) {
            // Cloned so that invert below does not alter the entity's own matrix. With no matrix,
            // the identity is still the identity after inversion.
            objectInverse3DMatrix = (Matrix4f) original3DMatrix.clone();
        }
        objectInverse3DMatrix.invert();

        // get all the objects selected during product image creation
        // and deselect them
        Vector<EntityObject> selected = new Vector<EntityObject>();
        // Selection is cleared across the whole subtree before drawing, so no selection state
        // appears in the icon. The loop below restores it.
        getSelectedEntities(selected, entity);
        entity.saveQuoteIcon(g2d, root, objectInverse3DMatrix, sSetting, iconWidth, iconHeight);

        for (EntityObject current : selected) {
            current.setSelected(true);
        }

        return bImg;
    }

    /*
     * INTERNAL METHOD
     * 
     * This method recursively extracts all the selected objects and add them to the selected objects vector (selected)
     */
    private static void getSelectedEntities(Vector<EntityObject> selected, EntityObject parent) {

        // Depth-first with parents before children; each selected object is recorded once and
        // deselected.
        if (parent.isSelected()) {
            parent.setSelected(false);
            selected.add(parent);
        }

        Vector<EntityObject> children = parent.getChildrenVector();
        for (EntityObject child : children) {
            getSelectedEntities(selected, child);
        }
    }

    /*
     * Save Icon to file entityPath loc/where to save icon
     * 
     * program for saving icon
     */
    public synchronized static void saveIconToFile(int width, int height, String entityPath, ImageIcon icon,
            int scaleSetting, boolean deleteOnExit) {
        // Synchronized on the class, so only one image is written at a time across all callers.
        ImageOutputStream imageOut = null;
        BufferedImage bImg = null;
        // A width or height of -1 keeps the icon's size. Otherwise the image is scaled to width x
        // height using scaleSetting, one of the Image.SCALE_ hints.
        if (width == -1 || height == -1) {
            // RGB without alpha, which matches JPEG since it stores no alpha channel.
            bImg = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_RGB);
        } else {
            bImg = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        }

        Graphics2D g2d = bImg.createGraphics();

        g2d.setBackground(new Color(0, 0, 0));
        g2d.fillRect(0, 0, width, height);
        if (width == -1 || height == -1) {
            g2d.drawImage(icon.getImage(), 0, 0, null);
        } else {
            g2d.drawImage(icon.getImage().getScaledInstance(width, height, scaleSetting), 0, 0, null);
        }

        // create a file so that the saved file can be erased when we are done
        // with it
        File file = new File(entityPath);
        if (deleteOnExit) {
            // Registered before writing, so the file is removed on exit even if the write fails
            // partway.
            file.deleteOnExit();
        }

        try {
            imageOut = new FileImageOutputStream(file);
            ImageIO.write(bImg, "jpg", imageOut);

        } catch (IOException e) {
            // hide exception
        } finally {
            if (imageOut != null) {
                try {
                    imageOut.close();
                } catch (IOException e) {
                    // hide exception
                }
            }
        }

    }

    public static Transform3D getViewTransform3D(float distance, float fovValue, float aspectRatio) {

        Transform3D resultT3D = new Transform3D();

        //parameters
        Vector3d position = new Vector3d(distance, fovValue*aspectRatio, 0.0f);
        // A quarter turn about X only; the Y and Z rotations stay identity.
        Vector3d angles = new Vector3d(Math.PI/2 ,0.0f ,0.0f);
        Vector3d scaling = new Vector3d(fovValue, fovValue, fovValue);

        //transform components
        Transform3D scaleT3D = new Transform3D();
        Transform3D transT3D = new Transform3D();
        Transform3D rotXT3D = new Transform3D();
        Transform3D rotYT3D = new Transform3D();
        Transform3D rotZT3D = new Transform3D();

        //=========================================================================================
        //=========================================================================================
        //initialize all matrices to identity
        scaleT3D.setIdentity();
        transT3D.setIdentity();
        rotXT3D.setIdentity();
        rotYT3D.setIdentity();
        rotZT3D.setIdentity();

        //set components matrix and insert into resultant matrix - the order matters
        //=========================================================================================
        //=========================================================================================
        scaleT3D.setScale(scaling);
        transT3D.setTranslation(position);
        rotXT3D.rotX(angles.x);
        rotYT3D.rotY(angles.y);
        rotZT3D.rotZ(angles.z);
        
        resultT3D.setIdentity();
        // The composite is T * Rz * Ry * Rx * S. Points are scaled first, then rotated about X, Y
        // and Z, then translated. Reordering these calls changes the result.
        resultT3D.mul(transT3D);
        resultT3D.mul(rotZT3D);
        resultT3D.mul(rotYT3D);
        resultT3D.mul(rotXT3D);
        resultT3D.mul(scaleT3D);

        return resultT3D;
    }

}
