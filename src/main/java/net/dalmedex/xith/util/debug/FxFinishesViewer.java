/*
 * A single debug window that reports on the 3D shape currently picked in the viewer: its name, its
 * entity, the FX finish id it resolves to, where that id came from, and its texture file. open()
 * builds the frame and its fields on the first call only, then refreshes and shows it on every
 * call. refreshUI queues the lookup on the Swing event thread. That lookup tries the shape's
 * IceMaterial, a hard-coded method, a properties file and then the scene-graph Appearance, in that
 * order. Each step runs only while the id is still empty. The resolved texture path is kept in a
 * field so that the Open button can reveal it.
 */
package net.dalmedex.xith.util.debug;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import net.lanmerex.icebox.ice3dviewer.ControlView3D;
import net.lanmerex.icebox.ice3dviewer.IceMaterial;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.utilities.Utility3D;
import net.dalmedex.icebox.icerender.IceRenderClient;
import net.dalmedex.icebox.utilities.FileUtilities;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Paintable;

import org.xith3d.scenegraph.Appearance;
import org.xith3d.scenegraph.Shape3D;

public class FxFinishesViewer extends JFrame {

    // ------
    // FIELDS
    // ------
    private static FxFinishesViewer viewFxFinishesFrame = null;

    private JPanel panel;
    private JTextField shapeNameField;
    private JTextField entityNameField;
    private JTextField renderMaterialField;
    private JTextField renderMaterialSourceField;
    private JTextField renderMaterialSourceFileField;
    private JPopupMenu presetMaterialsPopup;
    /**
     * Set by each refresh to the resolved texture file name and read by the Open button; null or
     * empty means there is nothing to open.
     */
    private String fxFinishTexture = null;

    // ---------
    // UTILITIES
    // ---------

    public void init() {
        panel = new JPanel();
        // BoxLayout stacks the components vertically and stretches them up to their maximum size.
        // This is why every component below gets equal preferred, minimum and maximum sizes.
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.setPreferredSize(new Dimension(600, 300));
        panel.setAlignmentX(JPanel.LEFT_ALIGNMENT);

        JLabel shapeNameLabel = new JLabel("Shape:");
        shapeNameLabel.setPreferredSize(new Dimension(100, 20));
        shapeNameLabel.setMinimumSize(new Dimension(100, 20));
        shapeNameLabel.setMaximumSize(new Dimension(100, 20));
        panel.add(shapeNameLabel);
        shapeNameField = new JTextField();
        shapeNameField.setEditable(false);
        shapeNameField.setPreferredSize(new Dimension(580, 20));
        shapeNameField.setMinimumSize(new Dimension(580, 20));
        shapeNameField.setMaximumSize(new Dimension(580, 20));
        panel.add(shapeNameField);

        JLabel entityNameLabel = new JLabel("Entity:");
        entityNameLabel.setPreferredSize(new Dimension(100, 20));
        entityNameLabel.setMinimumSize(new Dimension(100, 20));
        entityNameLabel.setMaximumSize(new Dimension(100, 20));
        panel.add(entityNameLabel);
        entityNameField = new JTextField();
        entityNameField.setEditable(false);
        entityNameField.setPreferredSize(new Dimension(580, 20));
        entityNameField.setMinimumSize(new Dimension(580, 20));
        entityNameField.setMaximumSize(new Dimension(580, 20));
        panel.add(entityNameField);

        JLabel renderMaterialLabel = new JLabel("FX Finish:");
        renderMaterialLabel.setPreferredSize(new Dimension(180, 20));
        renderMaterialLabel.setMinimumSize(new Dimension(180, 20));
        renderMaterialLabel.setMaximumSize(new Dimension(180, 20));
        panel.add(renderMaterialLabel);
        renderMaterialField = new JTextField();
        renderMaterialField.setPreferredSize(new Dimension(150, 20));
        renderMaterialField.setMinimumSize(new Dimension(150, 20));
        renderMaterialField.setMaximumSize(new Dimension(150, 20));
        panel.add(renderMaterialField);
        // A right-click (BUTTON3) on the FX finish field shows the popup of preset material names
        // at the cursor position.
        renderMaterialField.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                if (evt.getButton() == MouseEvent.BUTTON3) {
                    FxFinishesViewer.this.presetMaterialsPopup.show(
                            FxFinishesViewer.this.renderMaterialField, evt.getX(), evt.getY());
                }
            }
        });

        this.presetMaterialsPopup = new JPopupMenu();
        // A null result leaves the popup empty rather than failing.
        String[] possibleMaterials = IceRenderClient.getRenderMaterialStrings();
        if (possibleMaterials != null) {
            for (int i = 0; i < possibleMaterials.length; i++) {
                JMenuItem item = new JMenuItem(possibleMaterials[i]);
                this.presetMaterialsPopup.add(item);
            }
        }

        renderMaterialSourceField = new JTextField();
        renderMaterialSourceField.setPreferredSize(new Dimension(250, 20));
        renderMaterialSourceField.setMinimumSize(new Dimension(250, 20));
        renderMaterialSourceField.setMaximumSize(new Dimension(250, 20));
        panel.add(renderMaterialSourceField);
        renderMaterialSourceFileField = new JTextField();
        renderMaterialSourceFileField.setPreferredSize(new Dimension(580, 20));
        renderMaterialSourceFileField.setMinimumSize(new Dimension(580, 20));
        renderMaterialSourceFileField.setMaximumSize(new Dimension(580, 20));
        panel.add(renderMaterialSourceFileField);

        JButton button = new JButton("Open");
        Dimension dim = new Dimension(120, 20);
        button.setPreferredSize(dim);
        button.setMinimumSize(dim);
        button.setMaximumSize(dim);
        button.addActionListener(new AbstractAction() {
            public void actionPerformed(ActionEvent evt) {
                // The button does nothing until a refresh has stored a non-empty texture path.
                if (fxFinishTexture != null && fxFinishTexture.length() > 0) {
                    FileUtilities.openFileLocation(new File(fxFinishTexture));
                }
            }
        });
        panel.add(button);

        // Adds the panel to the static instance rather than to this, so init relies on open()
        // having assigned viewFxFinishesFrame first.
        viewFxFinishesFrame.add(panel);
    }

    public static void open() {
        // The frame is built and initialized only on the first call; later calls reuse it with its
        // existing fields.
        if (viewFxFinishesFrame == null) {
            viewFxFinishesFrame = new FxFinishesViewer();
            viewFxFinishesFrame.setTitle("View FX Finishes");
            viewFxFinishesFrame.setSize(new Dimension(600, 300));
            viewFxFinishesFrame.setAlwaysOnTop(true);
            viewFxFinishesFrame.init();
        }
        // The refresh is queued before the frame is shown, so its field values are filled in on
        // the event thread after this method returns.
        refreshUI();
        viewFxFinishesFrame.setVisible(true);
    }

    public static void refreshUI() {
        if (viewFxFinishesFrame != null) {
            // The lookup and all text field updates run together in one event-thread task, so the
            // shown fields come from a single picked-shape lookup.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    // Clears the previous texture path so the Open button cannot act on a stale
                    // file while this refresh runs.
                    viewFxFinishesFrame.fxFinishTexture = null;
                    Paintable entity = null;
                    Shape3D shape = ControlView3D.getPickedShape();
                    String shapeName = null;
                    String entityName = "";
                    if (shape != null) {
                        shapeName = shape.getName();
                        // An unnamed shape shows "<no name>", which keeps it distinct from the "
                        // NO SHAPE SELECTED " text used when nothing is picked.
                        if (shapeName == null || shapeName.length() == 0) {
                            shapeName = "<no name>";
                        }
                        entity = Utility3D.getEntityFromNode(shape);
                        if (entity != null) {
                            // Entity text has the form "entity id : current option id : fully
                            // qualified class name".
                            entityName =
                                    entity.getId() + " : " + entity.getCurrentOption().getId() + " : "
                                            + entity.getClass().getName();
                        }
                    } else {
                        shapeName = " NO SHAPE SELECTED ";
                        entityName = "";
                    }

                    // get FX Finish info
                    String fxFinishSrcFile = "";
                    String fxFinishId = "";
                    IceMaterial.PresetMaterialSource fxFinishSrc = IceMaterial.PresetMaterialSource.NONE;

                    // The fallback steps below run only when a shape is picked; otherwise the id
                    // stays empty and the source stays NONE.
                    if (shape != null) {
                        IceMaterial iceMaterial = IceRenderClient.getIceMaterialFromShape(shape);

                        if (iceMaterial != null) {
                            fxFinishId = iceMaterial.getPresetMaterialID();
                            fxFinishSrc = iceMaterial.getPresetMaterialSource();
                            fxFinishSrcFile = iceMaterial.getTextureMapName();
                        }

                        // try hard-coded
                        if ((fxFinishId == null || fxFinishId.length() == 0)
                                && iceMaterial == null && entity != null
                                && entity instanceof TypeableEntity) {
                            fxFinishId =
                                    IceRenderClient.getPresetIdForSimpleAccessories(
                                            (TypeableEntity) entity, shape, null, null);
                            // A null result becomes "" so that the length tests here and in the
                            // later steps can run on it.
                            if (fxFinishId == null) {
                                fxFinishId = "";
                            }
                            if (fxFinishId.length() > 0) {
                                fxFinishSrc = IceMaterial.PresetMaterialSource.HARD_CODED;
                            }
                        }

                        // try property file
                        if ((fxFinishId == null || fxFinishId.length() == 0)
                                && iceMaterial == null && entity != null
                                && entity instanceof TypeableEntity) {
                            fxFinishId =
                                    IceRenderClient.getPresetIdFromFxFinishesPropertiesFile(
                                            (TypeableEntity) entity, shape);
                            if (fxFinishId == null) {
                                fxFinishId = "";
                            }
                            if (fxFinishId.length() > 0) {
                                fxFinishSrc = IceMaterial.PresetMaterialSource.PROPERTY_FILE;
                            }
                        }

                        // try appearance
                        if (fxFinishId == null || fxFinishId.length() == 0) {
                            Appearance appearance = shape.getAppearance();
                            if (appearance != null) {
                                String fxFinishName = appearance.getFxFinish();
                                if (fxFinishName != null) {
                                    fxFinishId = fxFinishName;
                                }
                                if (fxFinishId != null && fxFinishId.length() > 0) {
                                    fxFinishSrc = IceMaterial.PresetMaterialSource.APPEARANCE;
                                }
                            }
                        }
                    }

                    // add values to display UI
                    viewFxFinishesFrame.fxFinishTexture = fxFinishSrcFile;
                    String fxFinishSrcString = fxFinishSrc.toString();
                    // Turns the source enum into a readable explanation. Any constant that is not
                    // listed keeps its toString() text.
                    switch (fxFinishSrc) {
                        case NONE:
                            fxFinishSrcString =
                                    "Missing FX Finish association in sif file (.ipd/.ipx)";
                            break;
                        case IMAGE_PROPERTIES:
                            fxFinishSrcString = "From sif file (.ipd/.ipx)";
                            break;
                        case POSSIBLE_ATTRIBUTE:
                            fxFinishSrcString = "From possible attributes db table (DEPRECATED)";
                            break;
                        case DEFAULT_TEXTURE:
                            fxFinishSrcString = "From 'Default Texture' db table (DEPRECATED)";
                            break;
                        case HARD_CODED:
                            fxFinishSrcString = "From 'hard-coded' Java method";
                            break;
                        case APPEARANCE:
                            fxFinishSrcString =
                                    "Stored in 3d scene graph only--inherently in the original file format";
                            break;
                        case PROPERTY_FILE:
                            fxFinishSrcString = "From fx.dat properties file in resources\\ICE3D";
                            break;
                        case FX_FINISH_ATTRIBUTE:
                            fxFinishSrcString = "From DB FX_FINISH_ID Attribute on Option";
                            break;
                    }

                    viewFxFinishesFrame.shapeNameField.setText(shapeName);
                    viewFxFinishesFrame.entityNameField.setText(entityName);
                    viewFxFinishesFrame.renderMaterialField.setText(fxFinishId);
                    viewFxFinishesFrame.renderMaterialSourceField.setText(fxFinishSrcString);
                    viewFxFinishesFrame.renderMaterialSourceFileField.setText(fxFinishSrcFile);
                }
            });
        }
    }
}
