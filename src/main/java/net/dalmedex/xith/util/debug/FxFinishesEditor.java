/*
 * A Swing debug window shows the texture and FX finish (render material) data of the shape picked
 * in the 3D view and lets the user override them. open() builds one shared frame the first time
 * and shows it. refreshUI() reads the picked shape, on the Swing event thread, and fills the
 * fields. Edits to the scale, the FX finish and the parameter text are written back through the
 * Render3D user-data setters and the IceRenderClient parameter calls, and then refreshUI() runs
 * again. Double-clicking a user-data texture field opens a file chooser that rewrites the shape's
 * '*'-separated texture string; in query mode it stores a per-shape texture map in an option
 * attribute instead. A button reads a fixed script file, applies its per-shape settings and starts
 * a photo final render.
 */
package net.dalmedex.xith.util.debug;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.ice3dviewer.ControlView3D;
import net.lanmerex.icebox.ice3dviewer.Ice3dAppearance;
import net.lanmerex.icebox.ice3dviewer.IceMaterial;
import net.lanmerex.icecad.Render3D;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.ui.dataEditor.database.QueryLogger;
import net.lanmerex.utilities.Utility3D;
import net.dalmedex.IceRender;
import net.dalmedex.common.ui.IceFileChooser;
import net.dalmedex.finalrender.FinalRenderOptions;
import net.dalmedex.icebox.icerender.IceRenderClient;
import net.dalmedex.icebox.utilities.ImagePool;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Paintable;
import net.dalmedex.material.IceRenderMaterialParameter;
import net.dalmedex.material.IceRenderPresetMaterial;
import net.dalmedex.material.IceRenderPresetMaterial.MappedTextureType;
import net.dalmedex.vecmath.MathLibraryConversions;

import org.apache.log4j.Logger;
import org.jagatoo.opengl.enums.TextureMode;
import org.xith3d.scenegraph.Appearance;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.Texture2D;
import org.xith3d.scenegraph.TextureAttributes;
import org.xith3d.scenegraph.TextureUnit;
import org.xith3d.scenegraph.Transform3D;

/**
 * One frame is shared by the whole program through editFxFinishesFrame. All widgets sit in a
 * single vertical panel. The static helpers reach the widgets through that instance, so they only
 * work after open() has created it.
 */
@SuppressWarnings("serial")
public class FxFinishesEditor extends JFrame
{
    /**
     * Only used to log one line before the batch preview render starts its final render.
     */
    private static Logger logger = Logger.getLogger(FxFinishesEditor.class);

    /**
     * Set once by open() and never cleared. refreshUI() does nothing while this is null.
     * userUserDataMaterialOnShapes and updateMaterialParams dereference it without a check, so
     * they rely on open() having run first.
     */
    private static FxFinishesEditor editFxFinishesFrame = null;
    private JPanel panel;
    private JTextField shapeNameField;
    private JTextField entityNameField;
    private JTextField renderMaterialField;
    private JTextField renderMaterialSourceField;
    /**
     * Filled in init() with one item per name from IceRenderClient.getRenderMaterialStrings(). A
     * right click on the FX finish field shows it.
     */
    private JPopupMenu presetMaterialsPopup;
    /**
     * Slot 0 holds the main texture and slot i+1 holds MappedTextureType.values()[i], hence the
     * extra element. These fields are read-only and show what the shape's IceMaterial reports.
     */
    private JTextField fileFieldIceMaterial[] = new JTextField[IceRenderPresetMaterial.MappedTextureType.values().length + 1];
    /**
     * Uses the same slot layout as fileFieldIceMaterial, but shows the tokens of the shape's
     * user-data texture override string. Each field opens a file chooser on double click.
     */
    private JTextField fileFieldUserData[] = new JTextField[IceRenderPresetMaterial.MappedTextureType.values().length + 1];
    /**
     * Shows the user-data texture scale. Pressing Enter applies the typed value to the picked
     * shape's last texture unit.
     */
    private JTextField scaleTextureField;
    /**
     * Holds the material parameters as ';'-separated entries. updateMaterialParams() parses this
     * text when the apply button is pressed.
     */
    private JTextArea renderMaterialParamsField;

    /**
     * When checked, a material chosen for one shape is copied to every shape of the entity that
     * owns it.
     */
    private JCheckBox applyAllShapes;

    /**
     * Builds every widget top to bottom and wires the listeners. It must run once, after
     * editFxFinishesFrame has been assigned, because its last step adds the panel to that static
     * frame rather than to this.
     */
    public void init()
    {
        panel = new JPanel();
        // A Y-axis BoxLayout puts each label and each field on its own row. The fixed preferred,
        // minimum and maximum sizes set below keep BoxLayout from stretching the fields to the
        // panel width.
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.setPreferredSize(new Dimension(600,850));
        
        panel.setAlignmentX(JPanel.LEFT_ALIGNMENT);


        JLabel shapeNameLabel = new JLabel("Shape:");

        shapeNameLabel.setPreferredSize(new Dimension(100,20));
        shapeNameLabel.setMinimumSize(new Dimension(100,20));
        shapeNameLabel.setMaximumSize(new Dimension(100,20));
        panel.add(shapeNameLabel);  

        shapeNameField = new JTextField();
        // Not editable, because refreshUI() sets the shape name from the picked shape.
        shapeNameField.setEditable(false);
        shapeNameField.setPreferredSize(new Dimension(580,20));
        shapeNameField.setMinimumSize(new Dimension(580,20));
        shapeNameField.setMaximumSize(new Dimension(580,20));
        panel.add(shapeNameField);


        JLabel entityNameLabel = new JLabel("Entity:");

        entityNameLabel.setPreferredSize(new Dimension(100,20));
        entityNameLabel.setMinimumSize(new Dimension(100,20));
        entityNameLabel.setMaximumSize(new Dimension(100,20));
        panel.add(entityNameLabel);  

        entityNameField = new JTextField();
        entityNameField.setEditable(false);
        entityNameField.setPreferredSize(new Dimension(580,20));
        entityNameField.setMinimumSize(new Dimension(580,20));
        entityNameField.setMaximumSize(new Dimension(580,20));
        panel.add(entityNameField);



        JLabel textureFileLabel = new JLabel("Ice Material Texture File:");
        textureFileLabel.setPreferredSize(new Dimension(180,20));
        textureFileLabel.setMinimumSize(new Dimension(180,20));
        textureFileLabel.setMaximumSize(new Dimension(180,20));
        panel.add(textureFileLabel);  

        // Slot 0 shows the IceMaterial's main texture map name.
        fileFieldIceMaterial[0] = new JTextField();
        fileFieldIceMaterial[0].setPreferredSize(new Dimension(580,20));
        fileFieldIceMaterial[0].setMinimumSize(new Dimension(580,20));
        fileFieldIceMaterial[0].setMaximumSize(new Dimension(580,20));
        fileFieldIceMaterial[0].setEditable(false);
        // This tint marks the IceMaterial rows as display-only, unlike the user-data rows further
        // down, which react to double clicks.
        fileFieldIceMaterial[0].setBackground(new Color(200,200,255));
        panel.add(fileFieldIceMaterial[0]);



        // Adds one row per map type, in values() order. refreshUI() fills slot i+1 from
        // textures[i], so that order must match.
        for (int i = 0; i < IceRenderPresetMaterial.MappedTextureType.values().length; i++)
        {
            JLabel mapTypeLabel = new JLabel(IceRenderPresetMaterial.MappedTextureType.values()[i] + " File:");
            mapTypeLabel.setPreferredSize(new Dimension(180,20));
            mapTypeLabel.setMinimumSize(new Dimension(180,20));
            mapTypeLabel.setMaximumSize(new Dimension(180,20));
            panel.add(mapTypeLabel);

            fileFieldIceMaterial[i+1] = new JTextField();
            fileFieldIceMaterial[i+1].setPreferredSize(new Dimension(580,20));
            fileFieldIceMaterial[i+1].setMinimumSize(new Dimension(580,20));
            fileFieldIceMaterial[i+1].setMaximumSize(new Dimension(580,20));
            fileFieldIceMaterial[i+1].setEditable(false);
            fileFieldIceMaterial[i+1].setBackground(new Color(200,200,255));
            
            panel.add(fileFieldIceMaterial[i+1]);

        }

        
        
        JLabel userDataFileLabel = new JLabel("User Data Texture File:");
        userDataFileLabel.setPreferredSize(new Dimension(180,20));
        userDataFileLabel.setMinimumSize(new Dimension(180,20));
        userDataFileLabel.setMaximumSize(new Dimension(180,20));
        panel.add(userDataFileLabel);  

        fileFieldUserData[0] = new JTextField();
        fileFieldUserData[0].setPreferredSize(new Dimension(580,20));
        fileFieldUserData[0].setMinimumSize(new Dimension(580,20));
        fileFieldUserData[0].setMaximumSize(new Dimension(580,20));
        fileFieldUserData[0].setToolTipText("Double click to change.");
        fileFieldUserData[0].setEditable(false);
        // mainTexture is true, so a file chosen here replaces token 0 of the user-data texture
        // string. No combo box is given, so mainTexture stays true and the NORMAL map type only
        // serves as the stored fallback.
        fileFieldUserData[0].addMouseListener(new TextureChooserMouseAdapter(true, MappedTextureType.NORMAL, false, null, null));
        panel.add(fileFieldUserData[0]);


        for (int i = 0; i < IceRenderPresetMaterial.MappedTextureType.values().length; i++)
        {
            JLabel mapTypeLabel = new JLabel(IceRenderPresetMaterial.MappedTextureType.values()[i] + " File:");
            mapTypeLabel.setPreferredSize(new Dimension(180,20));
            mapTypeLabel.setMinimumSize(new Dimension(180,20));
            mapTypeLabel.setMaximumSize(new Dimension(180,20));
            panel.add(mapTypeLabel);

            fileFieldUserData[i+1] = new JTextField();
            fileFieldUserData[i+1].setPreferredSize(new Dimension(580,20));
            fileFieldUserData[i+1].setMinimumSize(new Dimension(580,20));
            fileFieldUserData[i+1].setMaximumSize(new Dimension(580,20));
            fileFieldUserData[i+1].setEditable(false);
            fileFieldUserData[i+1].setToolTipText("Double click to change.");
            // Each row's adapter gets that row's map type and queryMode false. A chosen file
            // therefore replaces token i+1 of the user-data string.
            fileFieldUserData[i+1].addMouseListener(new TextureChooserMouseAdapter(false, IceRenderPresetMaterial.MappedTextureType.values()[i], false, null, null));
            
            panel.add(fileFieldUserData[i+1]);

        }


        JLabel textureScaleLabel = new JLabel("Scale:");
        textureScaleLabel.setPreferredSize(new Dimension(80,20));
        textureScaleLabel.setMinimumSize(new Dimension(80,20));
        textureScaleLabel.setMaximumSize(new Dimension(80,20));
        panel.add(textureScaleLabel);  

        scaleTextureField = new JTextField();
        scaleTextureField.setPreferredSize(new Dimension(80,20));
        scaleTextureField.setMinimumSize(new Dimension(80,20));
        scaleTextureField.setMaximumSize(new Dimension(80,20));
        // Runs when Enter is pressed in the scale field. An empty or unparsable entry falls back
        // to 1.0: "abc" gives 1.0 and "2.5" gives 2.5.
        scaleTextureField.addActionListener(new AbstractAction()
        {
            @Override
            public void actionPerformed(ActionEvent arg0)
            {
                float scale = 1.0f;

                String scaleString = scaleTextureField.getText();
                
                if ((scaleString != null) && (scaleString.length() > 0))
                {
                    try
                    {
                        scale = Float.parseFloat(scaleString);
                    }
                    catch (NumberFormatException e)
                    {
                        scale = 1.0f;
                    }
                }

                // Works on whichever shape is picked when Enter is pressed. With no shape picked,
                // the typed value is ignored.
                Shape3D selectedShape = ControlView3D.getPickedShape();
                if (selectedShape != null)
                {
                    Appearance appearance = selectedShape.getAppearance();
                    // Uses the last texture unit, or unit 0 when there is none. Three units give
                    // index 2, and zero units give max(0, -1) = 0.
                    int textureIndex = Math.max(0, appearance.getTextureUnitsCount() - 1);
                    TextureAttributes oldTextureAttributes = appearance.getTextureAttributes(textureIndex);

                    TextureAttributes newTextureAttributes;
                    if (oldTextureAttributes != null)
                    {
                        // The existing texture transform is kept so that setScale changes only the
                        // scale. A missing transform is treated as identity.
                        Transform3D transform3d = oldTextureAttributes.getTextureTransform();
                        if (transform3d == null)
                        {
                            transform3d = new Transform3D();
                            transform3d.setIdentity();
                        }

                        // Works on a new Transform3D built from the old one, instead of calling
                        // setScale on the transform held by the old attributes.
                        transform3d = new Transform3D(transform3d);
                        transform3d.setScale(scale);
                        // Keeps the old texture mode and passes the scaled transform, converted to
                        // the Java3D-style transform type, to the shared attributes factory.
                        newTextureAttributes = Ice3dAppearance.getNewOrExistingTextureAttributes(oldTextureAttributes.getTextureMode(), MathLibraryConversions.toJavaTransform3D(transform3d));
                    }
                    else
                    {
                        // With no attributes at that index, it starts from identity and uses
                        // MODULATE as the texture mode.
                        Transform3D transform3d = new Transform3D();
                        transform3d.setIdentity();
                        transform3d.setScale(scale);

                        newTextureAttributes = Ice3dAppearance.getNewOrExistingTextureAttributes(TextureMode.MODULATE, MathLibraryConversions.toJavaTransform3D(transform3d));
                    }

                    // Rebinds the same texture at the same index with the new attributes, so only
                    // the texture transform changes.
                    appearance.setTextureUnit(textureIndex, Ice3dAppearance.getNewOrExistingTextureUnit(appearance.getTexture(textureIndex), newTextureAttributes));

                    // Stores the parsed value as text, so typing "abc" stores "1.0". refreshUI()
                    // then shows the stored value.
                    Render3D.setUserDataTextureScale(selectedShape, scale+"");

                    refreshUI();
                }
            }
        });

        panel.add(scaleTextureField);  



        JLabel renderMaterialLabel = new JLabel("FX Finish:");
        renderMaterialLabel.setPreferredSize(new Dimension(180,20));
        renderMaterialLabel.setMinimumSize(new Dimension(180,20));
        renderMaterialLabel.setMaximumSize(new Dimension(180,20));
        panel.add(renderMaterialLabel);  

        renderMaterialField = new JTextField();
        renderMaterialField.setPreferredSize(new Dimension(150,20));
        renderMaterialField.setMinimumSize(new Dimension(150,20));
        renderMaterialField.setMaximumSize(new Dimension(150,20));
        panel.add(renderMaterialField);

        // Enter applies the typed FX finish name to the picked shape. Empty text is ignored, so a
        // material cannot be cleared from this field.
        renderMaterialField.addActionListener(new AbstractAction()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                Shape3D selectedShape = ControlView3D.getPickedShape();
                if (selectedShape != null)
                {
                    String renderMat = renderMaterialField.getText();
                    if ((renderMat != null) && (renderMat.length() > 0))
                    {
                        Render3D.setUserDataMaterial(selectedShape, renderMat);
                        
                        // Runs after the single-shape write and copies the same name to the
                        // entity's other shapes only when the checkbox is set.
                        userUserDataMaterialOnShapes(selectedShape, renderMat);
                        
                        refreshUI();
                    }
                }
            }});
        
        // A right click (BUTTON3) opens the preset list at the mouse position, relative to the
        // field.
        renderMaterialField.addMouseListener(new MouseAdapter()
        {
           public void mouseClicked(MouseEvent e)
           {
               if (e.getButton() == MouseEvent.BUTTON3)
               {
                   presetMaterialsPopup.show(renderMaterialField, e.getX(), e.getY());
               }
           }
        });
        
        // Created after the mouse listener was added. That listener reads the field only when
        // clicked, so the later assignment is in place by then.
        presetMaterialsPopup = new JPopupMenu();
        
        // When this is null, the popup stays empty and a right click shows nothing useful.
        String renderMaterialList[] = IceRenderClient.getRenderMaterialStrings();
        if (renderMaterialList != null)
        {
            for (int i = 0; i < renderMaterialList.length; i++)
            {
                JMenuItem menuItem = new JMenuItem(renderMaterialList[i]);
                menuItem.addActionListener(new AbstractAction()
                {
                    @Override
                    public void actionPerformed(ActionEvent arg0)
                    {
                        // Takes the material name from the clicked item, the event source, rather
                        // than from the loop variable.
                        JMenuItem menuItem = (JMenuItem)arg0.getSource();
                        Shape3D shape = ControlView3D.getPickedShape();
                        if (shape != null)
                        {
                            String materialName = menuItem.getText();
                            
                            // The field is set at once, so the name shows even before the queued
                            // refreshUI() runs.
                            renderMaterialField.setText(materialName);
                            Render3D.setUserDataMaterial(shape, materialName);
                                                        
                            userUserDataMaterialOnShapes(shape, materialName);
                            
                            refreshUI();
                        }
                    }
                });
                
                presetMaterialsPopup.add(menuItem);
            }
        }



        // refreshUI() fills this area with each parameter's toString() followed by "; ", which is
        // the same ';' separator that updateMaterialParams() splits on.
        renderMaterialParamsField = new JTextArea();
        renderMaterialParamsField.setPreferredSize(new Dimension(580,120));
        renderMaterialParamsField.setMinimumSize(new Dimension(580,120));
        renderMaterialParamsField.setMaximumSize(new Dimension(580,120));
        renderMaterialParamsField.setLineWrap(true);
        renderMaterialParamsField.setWrapStyleWord(true);


        JScrollPane scrollPaneParams = new JScrollPane(renderMaterialParamsField);
        scrollPaneParams.setPreferredSize(new Dimension(580,80));
        scrollPaneParams.setMinimumSize(new Dimension(580,80));
        scrollPaneParams.setMaximumSize(new Dimension(580,80));
        panel.add(scrollPaneParams);

        
        JButton updateParams = new JButton("Apply parameter changes");
        updateParams.setPreferredSize(new Dimension(170,20));
        updateParams.setMinimumSize(new Dimension(170,20));
        updateParams.setMaximumSize(new Dimension(170,20));
        panel.add(updateParams);
        
        // Replaces the parameter set of the picked shape's material with the parsed text.
        updateParams.addActionListener(new AbstractAction()
        {
            @Override
            public void actionPerformed(ActionEvent arg0)
            {
                updateMaterialParams();
            }
        });


        // Unchecked by default, so materials apply to the picked shape only.
        applyAllShapes = new JCheckBox("Apply to all shapes of entities.");
        applyAllShapes.setSelected(false);
        applyAllShapes.setPreferredSize(new Dimension(210,20));
        applyAllShapes.setMinimumSize(new Dimension(210,20));
        applyAllShapes.setMaximumSize(new Dimension(210,20));
        panel.add(applyAllShapes);
        
        
        JButton renderAllPreviews = new JButton("Render all FX Finishes Previews");
        renderAllPreviews.setPreferredSize(new Dimension(210,20));
        renderAllPreviews.setMinimumSize(new Dimension(210,20));
        renderAllPreviews.setMaximumSize(new Dimension(210,20));
        panel.add(renderAllPreviews);
        
        // The script is read and the render is started on a new thread, so the Swing event thread
        // stays free while this runs.
        renderAllPreviews.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent arg0)
            {
                new Thread("Render all FX Finishes Previews")
                {
                    public void run()
                    {
                        try
                        {
                            // Parser state: 0 while outside a scene element and 1 while inside
                            // one. Only surfaces lines seen in state 1 are applied.
                            int state = 0;

                            // Reads one fixed script path. Each element is parsed from a single
                            // line, so a tag and its text must not span lines.
                            BufferedReader reader = new BufferedReader(new FileReader("F:\\Render Materials Preview Model\\Render Previews Script.txt"));

                            String line = reader.readLine();
                            if (line != null)
                            {
                                // Handles one line per pass and stops when readLine() returns
                                // null.
                                while (true)
                                {
                                    // parse the elements
                                    String fullElement = null;
                                    int closingTag = -1;
                                    StringBuilder content = new StringBuilder();

                                    // Text outside tags goes into content, and the first tag's
                                    // name goes into fullElement. For
                                    // "<surfaces>Surface_1=wood.jpg*2*Oak*bump.jpg</surfaces>",
                                    // fullElement is "surfaces", content gets
                                    // "Surface_1=wood.jpg*2*Oak*bump.jpg", and the second '<' ends
                                    // the scan.
                                    for (int i = 0; i < line.length(); i++)
                                    {
                                        // starting element '<'
                                        if (line.charAt(i) == '<')
                                        {
                                            // After one tag has been read, any further '<' ends
                                            // the scan, so only the first tag on a line counts.
                                            if (closingTag != -1)
                                            {
                                                break;
                                            }

                                            // Skipping '/' makes "</scene>" read as "scene", so
                                            // the opening and closing scene tags both toggle the
                                            // state.
                                            if (line.charAt(i+1) == '/')
                                            {
                                                i++;
                                            }

                                            // Finds the matching '>' and records the position just
                                            // past it in closingTag.
                                            for (int j = i+1; j < line.length(); j++)
                                            {
                                                if (line.charAt(j) == '>')
                                                {
                                                    fullElement = line.substring(i+1, j).trim();
                                                    closingTag = j+1;
                                                    break;
                                                }
                                            }

                                            // Setting i to closingTag - 1 lets the loop's i++
                                            // resume on the first character after '>'.
                                            i = closingTag - 1;
                                        }
                                        else
                                        {
                                            content.append(line.charAt(i));
                                        }

                                        // This check runs on every character after the tag was
                                        // found, not only once.
                                        if (fullElement != null)
                                        {
                                            // Entering a scene hides every shape whose name starts
                                            // with "Box. Shape #" and clears the material, texture
                                            // and scale user data on the listed surface shapes.
                                            // The rest of that line is then skipped.
                                            if ((state == 0) && fullElement.equalsIgnoreCase("scene"))
                                            {
                                                Utility3D.forEachShape(ControlView3D.getControlView3D().getRoot(), new Utility3D.ShapeCallback()
                                                {
                                                    @Override
                                                    public void function(Shape3D shape)
                                                    {
                                                        // Matching here ignores case for the surface names.
                                                        // The apply step below matches names exactly.
                                                        if (shape.getName().startsWith("Box. Shape #"))
                                                        {
                                                            shape.setVisible(false);
                                                        }

                                                        if ((shape.getName().equalsIgnoreCase("Surface_1")) ||
                                                            (shape.getName().equalsIgnoreCase("Surface_0")) ||
                                                            (shape.getName().equalsIgnoreCase("Surface_2")) ||
                                                            (shape.getName().equalsIgnoreCase("Box. Shape #")))
                                                        {
                                                            Render3D.setUserDataMaterial(shape, "");
                                                            Render3D.setUserDataTexture(shape, "");
                                                            Render3D.setUserDataTextureScale(shape, "");
                                                        }
                                                    }
                                                });

                                                state = 1;
                                                break;
                                            }
                                            else if ((state == 1) && fullElement.equalsIgnoreCase("scene"))
                                            {
                                                state = 0;
                                            }
                                        }
                                    }

                                    // Only a surfaces element with text, inside a scene, changes
                                    // shapes. Any other element, and the scene line itself, is
                                    // ignored here.
                                    if ((fullElement != null) && (state == 1) && (content.length() > 0))
                                    {
                                        if (fullElement.equalsIgnoreCase("surfaces"))
                                        {
                                            // The text before the first '=' is the shape name and
                                            // the rest holds the '*'-separated settings.
                                            int equalSign = content.indexOf("=");
                                            final String shapeName = content.substring(0, equalSign);

                                            content.delete(0, equalSign+1);

                                            // Tokens are used untrimmed, so spaces around '*' stay
                                            // in the values. Token 0 is the texture, 1 the scale,
                                            // 2 the FX finish, and 3 an extra texture.
                                            String[] tokens = content.toString().split("\\*");

                                            final String texture;
                                            // With four or more tokens the result is "tex *
                                            // extra". From "wood.jpg*2*Oak*bump.jpg" this gives
                                            // "wood.jpg * bump.jpg". With one token "wood.jpg",
                                            // the texture is "wood.jpg" and the scale and finish
                                            // are "".
                                            if (tokens.length > 3)
                                            {
                                                texture = tokens[0] + " * " + tokens[3];
                                            }
                                            else if (tokens.length > 0)
                                            {
                                                texture = tokens[0];
                                            }
                                            else
                                            {
                                                texture = "";
                                            }

                                            final String scale;
                                            if (tokens.length > 1)
                                            {
                                                scale = tokens[1];
                                            }
                                            else
                                            {
                                                scale = "";
                                            }

                                            final String fxFinish;
                                            if (tokens.length > 2)
                                            {
                                                fxFinish = tokens[2];
                                            }
                                            else
                                            {
                                                fxFinish = "";
                                            }

                                            // Walks every shape under the scene root, so every
                                            // shape with exactly this name, case-sensitive, is
                                            // shown and given the settings.
                                            Utility3D.forEachShape(ControlView3D.getControlView3D().getRoot(), new Utility3D.ShapeCallback()
                                            {
                                                @Override
                                                public void function(Shape3D shape)
                                                {
                                                    if (shape.getName().equals(shapeName))
                                                    {
                                                        shape.setVisible(true);
                                                    }

                                                    if (shape.getName().equals(shapeName))
                                                    {
                                                        Render3D.setUserDataMaterial(shape, fxFinish);
                                                        Render3D.setUserDataTexture(shape, texture);
                                                        Render3D.setUserDataTextureScale(shape, scale+"");
                                                    }
                                                }
                                            });
                                        }
                                    }

                                    // The next line is read at the end of the pass, and null ends
                                    // the loop.
                                    line = reader.readLine();
                                    if (line == null)
                                    {
                                        break;
                                    }
                                }
                            }
                        }
                        catch (FileNotFoundException e)
                        {
                            e.printStackTrace();
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                        }
                        
                        // Execution reaches this point whether or not the script could be opened
                        // or read, since both catch blocks only print the trace.
                        logger.info("Render all FX Finishes Previews: Photo");
                        
                        // Starts a photo-style final render of the scene as the script left it.
                        IceRender.executeFinalRenderThread(false, -1, -1, FinalRenderOptions.RenderStylesEnum.PHOTO);
                    }
                }.start();
            }
        });


        // Adds the panel to the static frame, not to this, which is why open() assigns
        // editFxFinishesFrame before calling init().
        editFxFinishesFrame.add(panel);
    }
    
    /**
     * Copies materialName to every shape under the owning entity's ice branch, including the given
     * shape, but only when the checkbox is set. When it is unset, nothing happens here, since the
     * callers have already set the material on the picked shape.
     */
    private static void userUserDataMaterialOnShapes(Shape3D shape, final String materialName)
    {
        if (editFxFinishesFrame.applyAllShapes.isSelected())
        {
             // Finds the entity owning the shape and walks its branch.
             Paintable entity = Utility3D.getEntityFromNode(shape);
             
             Utility3D.forEachShape(entity.getIceBranch(), new Utility3D.ShapeCallback()
             {
				@Override
				public void function(Shape3D shape)
				{
					Render3D.setUserDataMaterial(shape, materialName);
				}
             });
        }
    }
    
    
    /**
     * Parses the parameter text area and rebuilds the parameter set of the picked shape's material
     * ID. Does nothing when no shape is picked or no ID can be found.
     */
    private static void updateMaterialParams()
    {
        Shape3D selectedShape = ControlView3D.getPickedShape();
        if (selectedShape != null)
        {
            // The user-data material wins. The preset ID from IceRenderClient is used only when
            // the user data is missing or empty, the same fallback refreshUI() uses to fill the
            // area.
            String renderMatID = Render3D.getUserDataMaterial(selectedShape);
            if ((renderMatID == null) || (renderMatID.length() == 0))
            {
                renderMatID = IceRenderClient.getIceRenderPresetMaterialIdFor3D(selectedShape, null, null, null);
            }
            
            if (renderMatID != null)
            {
                // Lowercased before every IceRenderClient call. refreshUI() lowercases the same
                // way when it reads the parameters back.
                renderMatID = renderMatID.toLowerCase();

                String paramsString = editFxFinishesFrame.renderMaterialParamsField.getText();

                // All parameters for the ID are removed before parsing, so blank text leaves none.
                // If an entry throws while parsing, only the entries before it are re-added.
                IceRenderClient.removeIceRenderMaterialParameters(renderMatID);
                
                String parameterName = null;
                int parameterID = 0;
                Object parameterValue = null;

                // Entries are ';'-separated and empty entries are skipped. Each entry is "ID *
                // name * type * value", and type 3 takes three values.
                String[] lines = paramsString.split(";");
                for (int i = 0; i < lines.length; i++)
                {
                    if (lines[i] != null)
                    {
                        lines[i] = lines[i].trim();
                        if (lines[i].length() > 0)
                        {
                            String[] tokens = lines[i].split("\\*");

                            //ID * parameterName * type ( 0 = float, 1 = int, 2 = boolean, 3 = color vector float[3], 4-6 = string) * value


                            parameterID = Integer.parseInt(tokens[0].trim());
                            // For example, "3 * roughness * 0 * 0.4" gives ID 3, the name
                            // "roughness" and Float 0.4.
                            parameterName = tokens[1].trim();

                            switch (Integer.parseInt(tokens[2].trim()))
                            {
                                case 0:
                                {
                                    parameterValue = new Float(Float.parseFloat((tokens[3].trim())));
                                }
                                    break;
                                case 1:
                                {
                                    parameterValue = new Integer(Integer.parseInt(tokens[3].trim()));
                                }
                                    break;
                                case 2:
                                {
                                    String boolVal = tokens[3].trim();

                                    // "0" or "false", in any case, gives false. Any other text,
                                    // including "no", gives true.
                                    if (boolVal.equalsIgnoreCase("0") || boolVal.equalsIgnoreCase("false"))
                                    {
                                        parameterValue = new Boolean(false);
                                    }
                                    else
                                    {
                                        parameterValue = new Boolean(true);
                                    }
                                }
                                    break;
                                case 3:
                                {
                                    // Type 3 reads tokens 3 to 5 as a colour. "7 * tint * 3 * 1 *
                                    // 0.5 * 0" gives {1, 0.5, 0}.
                                    parameterValue = new float[] {Float.parseFloat(tokens[3].trim()), Float.parseFloat(tokens[4].trim()), Float.parseFloat(tokens[5].trim())};
                                }
                                    break;
                                // Types 4, 5 and 6 all keep the value as a trimmed string.
                                case 4: case 5: case 6:
                                {
                                    parameterValue = tokens[3].trim();
                                }
                                    break;
                            }

                            // Each entry is re-added by ID and name to the material whose old
                            // parameters were removed above.
                            IceRenderClient.updateOrAddParameter(renderMatID, parameterName, parameterID, parameterValue);
                        }
                    }
                }
            }
        }
    }
    


    /**
     * Builds the shared frame on the first call only. Every call refreshes the fields and shows
     * the frame, so it can be called again to bring the window back.
     */
    public static void open()
    {
        // The static field is set before init() runs, because init() adds its panel through that
        // field.
        if (editFxFinishesFrame == null)
        {
            editFxFinishesFrame = new FxFinishesEditor();

            editFxFinishesFrame.setTitle("Edit FX Finishes - Temporarily Until Rebuild");
            editFxFinishesFrame.setSize(new Dimension(600, 850));
            
            editFxFinishesFrame.setAlwaysOnTop(true);

            editFxFinishesFrame.init();
        }

        // Queued before the frame becomes visible, so the fields show the current pick once the
        // event thread runs it.
        refreshUI();

        editFxFinishesFrame.setVisible(true);
    }


    /**
     * Reloads every field from the picked shape. It does nothing until open() has created the
     * frame.
     */
    public static void refreshUI()
    {
        if (editFxFinishesFrame != null)
        {
            // All reading and widget updates run later on the Swing event thread, so callers on
            // other threads never touch the widgets directly.
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    // The pick is read when the task runs, not when refreshUI() was called.
                    Shape3D shape = ControlView3D.getPickedShape();

                    String shapeName = null;
                    String entityName = "";
                    
                    if (shape != null)
                    {
                        // A missing or empty name is shown as "<no name>".
                        String name = shape.getName();
                        if ((name == null) || (name.length() == 0))
                        {
                            name = "<no name>";
                        }
                        shapeName = name;

                        
                        Paintable entity = Utility3D.getEntityFromNode(shape);
                        if (entity != null)
                        {
                            // Shown as "entity id : current option id : class name".
                            entityName = entity.getId() + " : " + entity.getCurrentOption().getId() + " : " + entity.getClass().getName();
                        }
                    }
                    else
                    {
                        shapeName = " NO SHAPE SELECTED ";
                        entityName = "";
                    }
                    
                    
                    String textures[] = null;

                    String textureFile = "";
                    String renderMaterial = "";

                    IceMaterial.PresetMaterialSource presetMaterialSource = IceMaterial.PresetMaterialSource.NONE;

                    // The user-data material wins. The IceMaterial preset ID is shown only when
                    // the user data is missing or empty.
                    if (shape != null)
                    {
                        renderMaterial = Render3D.getUserDataMaterial(shape);

                        // ********************************************
                        // Ice material texture stuff
                        // ********************************************
                        
                        IceMaterial iceMat = IceRenderClient.getIceMaterialFromShape(shape);
                        if (iceMat != null)
                        {
                            if ((renderMaterial == null) || (renderMaterial.length() == 0))
                            {
                                renderMaterial = iceMat.getPresetMaterialID();
                            }
                            
                            presetMaterialSource = iceMat.getPresetMaterialSource();
                            textureFile = iceMat.getTextureMapName();
                            textures = iceMat.getMappedTexturesForMaterial();
                        }
                    }
                    
                    // With no shape or no IceMaterial, an array of map-type length is used, so the
                    // row loop below always has one entry per map type.
                    if (textures == null)
                    {
                        textures = new String[IceRenderPresetMaterial.MappedTextureType.values().length];
                    }

                    if (textures != null)
                    {
                        // Null entries become "" so setText never gets null.
                        for (int i = 0; i < textures.length; i++)
                        {
                            if (textures[i] == null)
                            {
                                textures[i] = "";
                            }
                        }
                    }
                    
                    
                    // ********************************************
                    // User data override textures
                    // ********************************************

                    String userDataTextureFile = "";
                    String userDataTextures[] = null;
                    
                    if (shape != null)
                    {
                        // User data texture override ("* * * * * * *")
                        userDataTextureFile = Render3D.getUserDataTexture(shape);

                        // The stored string is token 0, the main texture, then one token per map
                        // type in ordinal order, all '*'-separated. A missing string, or one
                        // without '*', is treated as one " * " per map type, which yields
                        // all-empty tokens.
                        if ((userDataTextureFile == null) || (userDataTextureFile.length() == 0) || (userDataTextureFile.indexOf('*') == -1))
                        {
                            userDataTextureFile = "";
                            for (int i = 0; i < IceRenderPresetMaterial.MappedTextureType.values().length; i++)
                            {
                                userDataTextureFile += " * ";
                            }    
                        }

                        // String.split drops trailing empty tokens, so "a.png*b.png*" yields two
                        // tokens. The i + 1 < tokens.length guard below leaves the missing slots
                        // null, and they later become "".
                        String[] tokens = userDataTextureFile.split("\\*");

                        // Token 0 is the main texture and goes into user-data slot 0.
                        userDataTextureFile = tokens[0].trim();

                        userDataTextures = new String[IceRenderPresetMaterial.MappedTextureType.values().length];
                        for (int i = 0; i < userDataTextures.length; i++)
                        {
                            if (i + 1 < tokens.length)
                            {
                                userDataTextures[i] = tokens[i+1].trim();
                            }
                        }
                    }

                    
                    if (userDataTextures == null)
                    {
                        userDataTextures = new String[IceRenderPresetMaterial.MappedTextureType.values().length];
                    }

                    if (userDataTextures != null)
                    {
                        for (int i = 0; i < userDataTextures.length; i++)
                        {
                            if (userDataTextures[i] == null)
                            {
                                userDataTextures[i] = "";
                            }
                        }
                    }


                    // ********************************************
                    // User data override texture scale
                    // ********************************************

                    String scale = "";
                    // Shows whatever scale string is stored. Nothing is parsed here.
                    if (shape != null)
                    {
                        scale = Render3D.getUserDataScale(shape);
                    }
                    
                    
                    
                    // ********************************************
                    // Render material preset parameters (the param name and values)
                    // ********************************************
                    
                    String parameters = "";
                    
                    if (shape != null)
                    {
                        // Uses the same ID fallback as updateMaterialParams(), so the area shows
                        // the parameters an apply would replace.
                        String matId = Render3D.getUserDataMaterial(shape);
                        if ((matId == null) || (matId.length() == 0))
                        {
                             matId = IceRenderClient.getIceRenderPresetMaterialIdFor3D(shape, null, null, null);
                        }
                        
                        if (matId != null)
                        {
                            // The ID is lowercased to match how updateMaterialParams() stores
                            // parameters.
                            ArrayList<IceRenderMaterialParameter> params = IceRenderClient.getPresetMaterialParametersDebug(matId.toLowerCase());
                            
                            if (params != null)
                            {
                                for (int i = 0; i < params.size(); i++)
                                {
                                    IceRenderMaterialParameter param = params.get(i);
                                    parameters += param.toString() + "; ";
                                }
                            }
                        }
                    }
                    


                    // Every value is gathered first and the widgets are set together at the end.
                    editFxFinishesFrame.shapeNameField.setText(shapeName);
                    editFxFinishesFrame.entityNameField.setText(entityName);
                    editFxFinishesFrame.renderMaterialField.setText(renderMaterial);

                    // ********************************************
                    // Ice Material preset textures
                    // ********************************************

                    editFxFinishesFrame.fileFieldIceMaterial[0].setText(textureFile);
                    
                    // Main texture.
                    editFxFinishesFrame.fileFieldUserData[0].setText(userDataTextureFile);
                    
                    
                    // Rows follow values() order, so textures[i] and userDataTextures[i] fill slot
                    // i+1.
                    for (int i = 0; i < IceRenderPresetMaterial.MappedTextureType.values().length; i++)
                    {
                        editFxFinishesFrame.fileFieldIceMaterial[i+1].setText(textures[i]);

                        editFxFinishesFrame.fileFieldUserData[i+1].setText(userDataTextures[i]);
                    }
                    

                    editFxFinishesFrame.scaleTextureField.setText(scale);
                    
                    
                    // Each parameter's toString() ends with "; ", which is the separator
                    // updateMaterialParams() splits on.
                    editFxFinishesFrame.renderMaterialParamsField.setText(parameters);
                }
            });
        }
    }

    /**
     * Shared by every chooser adapter. It holds the absolute path of the last chosen file, which
     * is preselected the next time a chooser opens.
     */
    private static String lastFolder = null;


    /**
     * Gets the result of a query-mode texture choice. It is only called in query mode.
     */
    public static interface TextureChooserResultCallback
    {
        /**
         * Gets false when the path has no "resources" part or the entity has no current option.
         */
        public void finished(boolean successful);
    }

    /**
     * Opens a texture file chooser on a double click and either rewrites the picked shape's
     * user-data texture string or, in query mode, stores the chosen path in the entity option's
     * per-shape texture attribute.
     */
    public static class TextureChooserMouseAdapter extends MouseAdapter
    {
        /**
         * True means the choice targets token 0, the main colour texture, rather than a map-type
         * slot.
         */
        private boolean mainTexture = false;
        private MappedTextureType mapType;
        /**
         * The map type given to the constructor. It is restored when the combo box selects index
         * 0.
         */
        private MappedTextureType originalMapChoice;
        /**
         * When true, the chosen path is written to the option attribute and the shape's textures
         * and user data are left alone.
         */
        private boolean queryMode = false;

        /**
         * When set, it overrides mainTexture and mapType on every double click. Index 0 means the
         * main texture.
         */
        private JComboBox mapTypeComboBox = null;

        /**
         * All settings are kept per instance. The adapters created in init() pass queryMode false
         * and no combo box or callback.
         */
        public TextureChooserMouseAdapter(boolean mainTexture, MappedTextureType mapType, boolean queryMode, JComboBox mapTypeComboBox, TextureChooserResultCallback callback)
        {
            super();

            this.mainTexture = mainTexture;
            this.mapType = mapType;
            this.originalMapChoice = mapType;

            this.queryMode = queryMode;

            this.mapTypeComboBox = mapTypeComboBox;

            this.callback = callback;
        }

        /**
         * May be null. It is only called in query mode.
         */
        TextureChooserResultCallback callback;

        /**
         * Only double clicks react. Single clicks are ignored.
         */
        public void mouseClicked(MouseEvent e)
        {
            if (e.getClickCount() == 2)
            {
                if (mapTypeComboBox != null)
                {
                    if (mapTypeComboBox.getSelectedIndex() > 0)
                    {
                        // Combo index k > 0 maps to values()[k - 1]. Index 2, for example, picks
                        // values()[1].
                        this.mapType = MappedTextureType.values()[mapTypeComboBox.getSelectedIndex() - 1];
                        this.mainTexture = false;
                    }
                    else
                    {
                        this.mainTexture = true;
                        this.mapType = originalMapChoice;
                    }
                }

                // With no shape picked, no chooser opens.
                Shape3D choosenShape = ControlView3D.getPickedShape();

                if (choosenShape != null)
                {
                    IceFileChooser fileChooser = new IceFileChooser();

                    // Preselects the previously chosen file, so the dialog opens in its folder.
                    if (lastFolder != null)
                    {
                        fileChooser.setSelectedFile(new File(lastFolder));
                    }

                    // The title says "color" for the main texture and otherwise names the map
                    // type.
                    fileChooser.setDialogTitle("Select a " + (mainTexture ? "color" : this.mapType) + " texture for the shape");
                    int resValue = fileChooser.showOpenDialog(Render3D.getInstance());

                    // Cancel or an error leaves everything unchanged.
                    if (resValue == IceFileChooser.APPROVE_OPTION)
                    {
                        File choosenFile = fileChooser.getSelectedFile();

                        // Remembered before loading, so lastFolder is updated even if the texture
                        // then fails to load.
                        lastFolder = choosenFile.getAbsolutePath();

                        try
                        {
                            if (queryMode)
                            {
                                boolean success = false;
                                String relativeTexturePath = choosenFile.getAbsolutePath();
                                // The search for "resources" ignores case, but the original case
                                // is kept. "C:\proj\Resources\Materials\a.png" becomes
                                // "Resources/Materials/a.png".
                                int index = relativeTexturePath.toLowerCase().indexOf("resources");
                                if (index != -1)
                                {
                                    relativeTexturePath = relativeTexturePath.substring(index);
                                    relativeTexturePath = relativeTexturePath.replaceAll("\\\\", "/");

                                    Paintable entity = Utility3D.getEntityFromNode(choosenShape);

                                    OptionObject option = entity.getCurrentOption();
                                    Utility3D.getIceBranchGroupFromNode(choosenShape);

                                    if (option != null)
                                    {
                                        // Brings up the query console so the attribute changes
                                        // below can be seen.
                                        QueryLogger.getInstance().showMasterConsole(true);

                                        String sb = "";

                                        // First lets get our original
                                        HashMap<String, HashMap<String, String>> additionalTextureData = getAddtionalTexturesMapFromAttribute(option);

                                        // delete the original attribute
                                        if (option.getAttributeObject("AdditionalTexturesPerShape") != null)
                                        {
                                            // The attribute is deleted and re-added as a whole.
                                            // Its old value was read into additionalTextureData
                                            // first, so existing entries carry over.
                                            option.deleteAttributeFromEditor("AdditionalTexturesPerShape", option.getId());
                                        }

                                        if (additionalTextureData == null)
                                        {
                                            // create a new one
                                            additionalTextureData = new HashMap<String, HashMap<String, String>>();
                                        }


                                        // Retrieve the sub map we're dealing with
                                        HashMap<String, String> additionalTexturesForShape = additionalTextureData.get(choosenShape.getName());
                                        // One sub-map per shape name. A missing sub-map is created
                                        // and linked in before the new entry is added.
                                        if (additionalTexturesForShape == null)
                                        {
                                            // sub map doesn't exist, lets create one
                                            additionalTexturesForShape = new HashMap<String, String>();
                                            additionalTextureData.put(choosenShape.getName(), additionalTexturesForShape);
                                        }

                                        // Finally, put out our map into the sub map
                                        additionalTexturesForShape.put(this.mapType.toString(), relativeTexturePath);

                                        // Add our new attribute to the database
                                        option.addAttributeFromEditor("AdditionalTexturesPerShape", null, convertAddtionalTexturesMapToString(additionalTextureData), IceBoxApp.getMainPanel());
                                        

                                        QueryLogger.getInstance().showMasterConsole(true);

                                        // Success is reported only when an option was found and
                                        // the attribute was rewritten.
                                        success = true;
                                    }
                                }

                                // Called with false when the path has no "resources" part or the
                                // option is null.
                                if (callback != null)
                                {
                                    callback.finished(success);
                                }
                            }
                            else
                            {
                                // Apply base texture to the shape (this part is not needed when we're in queryMode)
                                if (mainTexture)
                                {
                                    // In normal mode a main-texture choice is also loaded onto the
                                    // shape at once, at the same last-unit index the scale field
                                    // uses.
                                    Texture2D texture = ImagePool.getImagePool().getTexture(choosenFile, true);
                                    Appearance appearance = choosenShape.getAppearance();
                                    int textureIndex = Math.max(0, appearance.getTextureUnitsCount() - 1);

                                    // The new texture is paired with the attributes already at
                                    // that index, so an earlier scale is kept.
                                    TextureUnit textureUnit = Ice3dAppearance.getNewOrExistingTextureUnit(texture, appearance.getTextureAttributes(textureIndex));
                                    appearance.setTextureUnit(textureIndex, textureUnit);

                                    // Lets the appearance add per-pixel transparency when the
                                    // loaded texture calls for it.
                                    Utility3D.addPerPixelTransparencyIfNeeded(appearance, texture);
                                }

                                // Add override texture to user data
                                String userDataTextures = Render3D.getUserDataTexture(choosenShape);

                                // Uses the same default as refreshUI(): one empty token per map
                                // type when no '*'-separated string is stored.
                                if ((userDataTextures == null) || (userDataTextures.length() == 0) || (userDataTextures.indexOf('*') == -1))
                                {
                                    userDataTextures = "";
                                    for (int i = 0; i < IceRenderPresetMaterial.MappedTextureType.values().length; i++)
                                    {
                                        userDataTextures += " * ";
                                    }    
                                }

                                String[] tokens = userDataTextures.split("\\*");


                                String finalTexture = "";

                                // Rebuilds the string with " * " between tokens. Only token 0
                                // (main) or token mapType.ordinal()+1 is replaced by the absolute
                                // path. With "a.png * b.png * c.png", map ordinal 1 and file
                                // d.png, the result is "a.png * b.png * <path of d.png>".
                                for (int i = 0; i < tokens.length; i++)
                                {
                                    if ((i == 0) && (mainTexture))
                                    {
                                        finalTexture += choosenFile.getAbsolutePath() + " * ";
                                    }
                                    else if ((i == 0) && (!mainTexture))
                                    {
                                        finalTexture += tokens[i].trim() + " * ";
                                    }
                                    else if ((i > 0) && (!mainTexture) && (mapType.ordinal() == i-1))
                                    {
                                        finalTexture += choosenFile.getAbsolutePath() + ((i < tokens.length - 1) ? " * " : "");
                                    }
                                    else if (i > 0)
                                    {
                                        finalTexture += tokens[i].trim() + ((i < tokens.length - 1) ? " * " : "");
                                    }
                                }

                                // Stored with the absolute path, unlike query mode, which stores
                                // the path from "resources" onward.
                                Render3D.setUserDataTexture(choosenShape, finalTexture);

                                refreshUI();
                            }

                        }
                        catch (IOException e2)
                        {
                            // texture could not be loaded; leave the shape unchanged
                        }
                    }
                }
            }
        }
    }


    /**
     * Parses the option's per-shape texture attribute, "SHAPE,KEY,VALUE,KEY,VALUE;SHAPE,...", into
     * shape name to map type to path. It returns null when the attribute is absent or empty.
     * "S1,COLORMAP,r/a.png;S2,GLOSS,r/b.png" gives {S1:{COLORMAP:r/a.png}, S2:{GLOSS:r/b.png}}.
     */
    public static HashMap<String, HashMap<String,String>> getAddtionalTexturesMapFromAttribute(OptionObject optionObject)
    {
        HashMap<String, HashMap<String,String>> retData = null;

        Attribute attrib = optionObject.getAttributeObject("AdditionalTexturesPerShape");
        if (attrib != null)
        {
            String sb = attrib.getValueAsString();

            if ((sb != null) && (sb.length() > 0))
            {
                String delim[] = sb.split(";");

                for (int i = 0; i < delim.length; i++)
                {
                    // The first field is the shape name and the rest are key/value pairs, so keys
                    // and values must not contain ',' or ';'.
                    String[] delimkeyValue = delim[i].split(",");

                    HashMap<String, String> additionalTexturesForShape = new HashMap<String, String>();

                    // Pairs start at index 1 and step by two.
                    for (int j = 1; j < delimkeyValue.length; j+=2)
                    {
                        additionalTexturesForShape.put(delimkeyValue[j], delimkeyValue[j+1]);
                    }

                    if (retData == null)
                    {
                        retData = new HashMap<String, HashMap<String,String>>();
                    }

                    // A repeated shape name replaces the map of its earlier entry.
                    String originalAttribute = delimkeyValue[0];
                    retData.put(originalAttribute, additionalTexturesForShape);
                }
            }
        }

        return retData;
    }


    /**
     * Builds the inverse of getAddtionalTexturesMapFromAttribute. HashMap iteration decides the
     * order of shapes and keys, so the text can differ between runs while holding the same data.
     */
    public static String convertAddtionalTexturesMapToString(HashMap<String, HashMap<String,String>> incomingData)
    {
        // Example of the String notation we're after: two shapes, each with its override textures.
        // SHAPE_A,COLORMAP,RESOURCES/MATERIALS/PARTICLE1.PNG,GLOSSMAP,RESOURCES/MATERIALS/SPEC1.PNG;SHAPE_B,STEELNORMAL,RESOURCES/MATERIALS/STEEL_NORMALMAP1.PNG

        String retString = "";

        for (Map.Entry<String, HashMap<String,String>> entry : incomingData.entrySet())
        {
            if (retString.length() > 0)
            {
                retString += ";";
            }

            HashMap<String, String> m = entry.getValue();
            // A shape with an empty sub-map is left out of the text.
            if (m.size() > 0)
            {
                String nextEntry = entry.getKey();

                for (Map.Entry<String, String> entry2 : m.entrySet())
                {
                    // Appends each key and its path after the shape name, all comma-separated.
                    nextEntry += "," + entry2.getKey() + "," + entry2.getValue();
                }
                retString += nextEntry;
            }
        }

        return retString;
    }
}
