/*
 * Builds a Swing debug window for the shape picked in the 3D view. For that shape it lists every
 * shape in the same branch group with its resolved FX finish, its color texture and its per-shape
 * additional textures, and it lets the user assign a preset finish or pick a texture. One static
 * frame is created lazily by open(), which runs init() once to build the widgets and then calls
 * refreshUI(). refreshUI() rebuilds the rows on the event thread from ControlView3D's picked
 * shape, resolving each finish through getMaterialFromShape's fixed fallback order. The finish
 * menu writes into shape Appearances and then calls refreshUI() so the window shows the new state.
 */
package net.dalmedex.xith.util.debug;

import com.dalmedex.icebox.engine3d.SceneGraphTransmitter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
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
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.ice3dviewer.ControlView3D;
import net.lanmerex.icebox.ice3dviewer.Ice3dAppearance;
import net.lanmerex.icebox.ice3dviewer.IceMaterial;
import net.lanmerex.icelib.ext3d.IceBranchGroup;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.ui.dataEditor.database.QueryLogger;
import net.lanmerex.utilities.Utility3D;
import net.dalmedex.icebox.dataimport.sif.ImagePropertiesBroker;
import net.dalmedex.icebox.icerender.IceRenderClient;
import net.dalmedex.icebox.utilities.FileUtilities;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Paintable;
import net.dalmedex.material.IceRenderPresetMaterial;

import org.openmali.vecmath2.Colorf;
import org.xith3d.scenegraph.Appearance;
import org.xith3d.scenegraph.ColoringAttributes;
import org.xith3d.scenegraph.Node;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.Texture2D;

public class FxFinishesAssigner extends JFrame {

	/**
	 * Single shared window instance; null until open() runs, and refreshUI() does nothing while it
	 * is null.
	 */
	private static FxFinishesAssigner viewFxFinishesFrame = null;
	private JPanel panel;
	private JTextField shapeNameField;
	private JTextField entityNameField;
	private JTextField renderMaterialField;
	private JCheckBox applyToSimilarCheckBox;
	private JCheckBox applyTextureToSimilarCheckBox;
	private JTextField renderMaterialSourceField;
	private JTextField renderMaterialSourceFileField;
	private JPopupMenu presetMaterialsPopup;
	/**
	 * Texture map path of the picked shape's material, reset by each refresh and used by the "Open
	 * Texture Location" button.
	 */
	private String fxFinishTexture = null;
	private JPanel shapesPanel;
	private JScrollPane shapesPane;
	private JTextField textureField;
	private JComboBox texTypeCombo;

	/**
	 * Must run after viewFxFinishesFrame has been assigned, because the finished panel is added to
	 * that static instance at the end rather than to this; open() keeps that order. Widgets are
	 * stacked vertically, so their order here is their order on screen.
	 */
	public void init() {

		panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.setPreferredSize(new Dimension(700, 500));
		panel.setAlignmentX(0.0f);

		JLabel l3 = new JLabel("Entity:");
		l3.setPreferredSize(new Dimension(100, 20));
		l3.setMinimumSize(new Dimension(100, 20));
		l3.setMaximumSize(new Dimension(100, 20));
		panel.add(l3);
		entityNameField = new JTextField();
		entityNameField.setEditable(false);
		entityNameField.setPreferredSize(new Dimension(580, 20));
		entityNameField.setMinimumSize(new Dimension(580, 20));
		entityNameField.setMaximumSize(new Dimension(580, 20));
		panel.add(entityNameField);

		// Null layout: refreshUI() places each shape row with absolute bounds and resizes this
		// panel so the scroll pane knows its height.
		shapesPanel = new JPanel();
		shapesPanel.setBackground(Color.white);
		shapesPanel.setLayout(null);
		shapesPanel.setBounds(0, 0, 600, 300);
		shapesPanel.setPreferredSize(new Dimension(600, 300));
		shapesPane = new JScrollPane(shapesPanel);
		shapesPane.setPreferredSize(new Dimension(650, 150));
		shapesPane.setMinimumSize(new Dimension(650, 150));
		shapesPane.setMaximumSize(new Dimension(650, 400));
		shapesPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		shapesPane.getVerticalScrollBar().setUnitIncrement(20);
		panel.add(shapesPane);
		
		JLabel l0 = new JLabel("Shape:");
		l0.setPreferredSize(new Dimension(100, 20));
		l0.setMinimumSize(new Dimension(100, 20));
		l0.setMaximumSize(new Dimension(100, 20));
		panel.add(l0);
		shapeNameField = new JTextField();
		shapeNameField.setEditable(false);
		shapeNameField.setPreferredSize(new Dimension(580, 20));
		shapeNameField.setMinimumSize(new Dimension(580, 20));
		shapeNameField.setMaximumSize(new Dimension(580, 20));
		panel.add(shapeNameField);

		JLabel l1 = new JLabel("FX Finish:");
		l1.setPreferredSize(new Dimension(180, 20));
		l1.setMinimumSize(new Dimension(180, 20));
		l1.setMaximumSize(new Dimension(180, 20));
		panel.add(l1);
		renderMaterialField = new JTextField();
		renderMaterialField.setPreferredSize(new Dimension(150, 20));
		renderMaterialField.setMinimumSize(new Dimension(150, 20));
		renderMaterialField.setMaximumSize(new Dimension(150, 20));
		panel.add(renderMaterialField);
		
		this.renderMaterialField.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				int mouseButton = e.getButton();
               	// Button 3 is the right mouse button, so only a right-click on the finish field
               	// opens the preset popup.
               	if(mouseButton == 3)
                   	presetMaterialsPopup.show(renderMaterialField, e.getX(), e.getY());
			}
		});

		// Builds one menu item per render material name; with no names the popup stays empty.
		this.presetMaterialsPopup = new JPopupMenu();
		String[] fxStrings = IceRenderClient.getRenderMaterialStrings();
		if (fxStrings != null) {
			JMenu subMenu = null;
	        for (int i=0; i<fxStrings.length; i++) { 
	            final JMenuItem item = new JMenuItem(fxStrings[i]);
	            item.addActionListener(new AbstractAction() {
					public void actionPerformed(ActionEvent e) {
						JMenuItem menu = (JMenuItem)e.getSource();
						// The action uses whichever shape is picked when the item is clicked, and
						// does nothing when no shape is picked.
						Shape3D shape = ControlView3D.getPickedShape();
						if (shape != null) {
							String name = menu.getText();
							renderMaterialField.setText(name);
							// The displayed name keeps its case but the finish stored on the
							// Appearance is lowercased.
							String matName = name.toLowerCase();
							shape.getAppearance().setFxFinish(matName);
							// Propagation: the picked shape's color texture id (-1 when it has no
							// color map) and coloring color become the key, and every shape in its
							// branch group with an equal key also gets the finish.
							if (applyToSimilarCheckBox.isSelected()) {
								Paintable e3d = Utility3D.getEntityFromNode(shape);
								IceBranchGroup ibg = Utility3D.getIceBranchGroupFromNode(shape);
								if (ibg != null) {
									long texId = -1;
									Appearance shapeApp = shape.getAppearance();
									int colorMapIndex = Ice3dAppearance.getColorMapIndex(shapeApp);
									if (colorMapIndex != -1) {
										Texture2D tex2d = (Texture2D)shapeApp.getTexture(colorMapIndex);
										texId = SceneGraphTransmitter.getUniqueTextureId(tex2d);
									}
									Colorf briefColor = null;
									ColoringAttributes ca = shapeApp.getColoringAttributes();
									if (ca != null) {
										briefColor = ca.getColor();
									}
									// Final copies so the anonymous callback below can read these
									// values.
									final Colorf color = briefColor;
									final long textureId = texId;
									final String s1 = matName;
									Utility3D.forEach_ignoreTrivial(Shape3D.class, ibg, new Utility3D.NodeCallback() {
										public void function(Node node) {
											long textureId2 = -1;
											Shape3D shape2 = (Shape3D)node;
											Appearance shapeApp2 = shape2.getAppearance();
											int colorMapIndex2 = Ice3dAppearance.getColorMapIndex(shapeApp2);
											if (colorMapIndex2 != -1) {
												Texture2D tex2d2 = (Texture2D)shapeApp2.getTexture(colorMapIndex2);
												textureId2 = SceneGraphTransmitter.getUniqueTextureId(tex2d2);
											}
											// Shapes without a color map compare as -1, so two
											// untextured shapes count as having the same texture.
											if (textureId2 == textureId) {
												Colorf briefColor2 = null;
												ColoringAttributes ca2 = shapeApp2.getColoringAttributes();
												if (ca2 != null) {
													briefColor2 = ca2.getColor();
												}
												// only shapes with the same coloring as the picked one
												if (!((color == null && briefColor2 == null) || (color != null && briefColor2 != null && color.epsilonEquals(briefColor2, 0.001f)))) {
													return;
												}
												// The entity of the picked shape is used for every
												// sibling, since they share a branch group.
												MaterialResult matResult2 = getMaterialFromShape(e3d, shape2);
												// Only finishes that live in the Appearance, or that
												// are unresolved, are overwritten; finishes resolved
												// from files, tables or code are left alone.
												if (matResult2.matSource == IceMaterial.PresetMaterialSource.APPEARANCE || matResult2.mat == null || matResult2.mat.length() == 0) {
													shape2.getAppearance().setFxFinish(s1);
												}
											}
										}
									});
								}
							}
							FxFinishesAssigner.refreshUI();
						}
					}
			     });
			     // Every name starting with "Frosted Glass" goes into one submenu, created on the
			     // first such name; all other names go straight into the popup.
			     if (!fxStrings[i].startsWith("Frosted Glass")) {
			     	presetMaterialsPopup.add(item);
			     }else {
			     	if (subMenu == null) {
			     		subMenu = new JMenu("Frosted Glass...");
			     		presetMaterialsPopup.add(subMenu);
			     	}
			     	subMenu.add(item);
			     }
        	}
		}

		// Selected by default, so a finish chosen from the popup normally spreads to matching
		// shapes.
		applyToSimilarCheckBox = new JCheckBox("Apply Fx Finish to all shapes with same texture of this entity.");
		applyToSimilarCheckBox.setPreferredSize(new Dimension(350, 20));
		applyToSimilarCheckBox.setMinimumSize(new Dimension(350, 20));
		applyToSimilarCheckBox.setMaximumSize(new Dimension(350, 20));
		applyToSimilarCheckBox.setSelected(true);
		panel.add(applyToSimilarCheckBox);
		
		JLabel textureLabel = new JLabel("Texture:");
		textureLabel.setPreferredSize(new Dimension(180, 20));
		textureLabel.setMinimumSize(new Dimension(180, 20));
		textureLabel.setMaximumSize(new Dimension(180, 20));
		panel.add(textureLabel);
		
		JPanel texTypeComboPanel = new JPanel();
		texTypeComboPanel.setLayout(null);
		texTypeComboPanel.setPreferredSize(new Dimension(300, 30));
		texTypeComboPanel.setMinimumSize(new Dimension(300, 30));
		texTypeComboPanel.setMaximumSize(new Dimension(300, 30));
		JLabel texTypeLabel = new JLabel("Texture Type:"); texTypeLabel.setBounds(0,0,80,20); texTypeComboPanel.add(texTypeLabel);
		// Combo entries are "COLOR" followed by each MappedTextureType name, so entry i+1
		// corresponds to mtts[i]; with three types the combo holds four entries.
		IceRenderPresetMaterial.MappedTextureType mtts[] = IceRenderPresetMaterial.MappedTextureType.values();
		String itemStrings[] = new String[mtts.length+1];
		itemStrings[0] = "COLOR";
		for (int i=0; i<mtts.length; i++) {
			itemStrings[i+1] = mtts[i].name();
		}
		texTypeCombo = new JComboBox(itemStrings);
		texTypeCombo.setSelectedIndex(0);
		// The combo starts where the label ends: x = 0 + 80 = 80.
		texTypeCombo.setBounds(texTypeLabel.getX()+texTypeLabel.getWidth(),0,180,20); texTypeComboPanel.add(texTypeCombo);
		panel.add(texTypeComboPanel);
		textureField = new JTextField();
		textureField.setPreferredSize(new Dimension(350, 20));
		textureField.setMinimumSize(new Dimension(350, 20));
		textureField.setMaximumSize(new Dimension(350, 20));
		panel.add(textureField);
		
		// Clicks on the texture field go to FxFinishesEditor's texture chooser, which is given the
		// type combo; the window is refreshed only when the chooser reports success.
		this.textureField.addMouseListener(new FxFinishesEditor.TextureChooserMouseAdapter(true, IceRenderPresetMaterial.MappedTextureType.NORMAL, true, texTypeCombo, new FxFinishesEditor.TextureChooserResultCallback() {
			public void finished(boolean success) {
				if (success) {
					FxFinishesAssigner.refreshUI();
				}
			}
		}) {
			public void mouseClicked(MouseEvent e) {
				super.mouseClicked(e);
			}
		});
		this.applyTextureToSimilarCheckBox = new JCheckBox("Apply new texture to all shapes with same texture of this entity.");
		applyTextureToSimilarCheckBox.setPreferredSize(new Dimension(350, 20));
		applyTextureToSimilarCheckBox.setMinimumSize(new Dimension(350, 20));
		applyTextureToSimilarCheckBox.setMaximumSize(new Dimension(350, 20));
		applyTextureToSimilarCheckBox.setSelected(true);
		panel.add(applyTextureToSimilarCheckBox);

		renderMaterialSourceField = new JTextField();
		renderMaterialSourceField.setPreferredSize(new Dimension(350, 20));
		renderMaterialSourceField.setMinimumSize(new Dimension(350, 20));
		renderMaterialSourceField.setMaximumSize(new Dimension(350, 20));
		panel.add(renderMaterialSourceField);
		renderMaterialSourceFileField = new JTextField();
		renderMaterialSourceFileField.setPreferredSize(new Dimension(580, 20));
		renderMaterialSourceFileField.setMinimumSize(new Dimension(580, 20));
		renderMaterialSourceFileField.setMaximumSize(new Dimension(580, 20));
		panel.add(renderMaterialSourceFileField);

		JButton openLocationButton = new JButton("Open Texture Location");
        Dimension bsize = new Dimension(240, 20);
        openLocationButton.setPreferredSize(bsize);
        openLocationButton.setMinimumSize(bsize);
        openLocationButton.setMaximumSize(bsize);
        openLocationButton.addActionListener(new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
            	// Does nothing until a refresh has found a non-empty texture path for the picked
            	// shape.
            	if (fxFinishTexture != null && fxFinishTexture.length() > 0) {
            		FileUtilities.openFileLocation(new File(fxFinishTexture));
            	}
            }
        });
        panel.add(openLocationButton);
		
		JLabel textLabel = new JLabel("IPD Files Loaded:");
		Dimension textDim = new Dimension(300, 20);
		textLabel.setPreferredSize(textDim);
		textLabel.setMinimumSize(textDim);
		textLabel.setMaximumSize(textDim);
		panel.add(textLabel);
		// One read-only field per IPD database path known when the window is built; these fields
		// are not rebuilt by refreshUI().
		for (int i=0; i<ImagePropertiesBroker.listOfIPDDatabaseFiles.size(); i++) {
			JTextField textField = new JTextField(ImagePropertiesBroker.listOfIPDDatabaseFiles.get(i));
			textField.setEditable(false);
			Dimension dim = new Dimension(500, 20);
			textField.setPreferredSize(dim);
			textField.setMinimumSize(dim);
			textField.setMaximumSize(dim);
			panel.add(textField);
		}

		viewFxFinishesFrame.add(panel);
	}

	/**
	 * The first call creates, sizes and builds the frame; later calls reuse it. Every call
	 * refreshes the contents and shows the frame again.
	 */
	public static void open() {
		if (viewFxFinishesFrame == null) {
			viewFxFinishesFrame = new FxFinishesAssigner();
			viewFxFinishesFrame.setTitle("View and Assign FX Finishes");
			viewFxFinishesFrame.setSize(new Dimension(600, 300));
			viewFxFinishesFrame.setAlwaysOnTop(true);
			viewFxFinishesFrame.init();
		}
		refreshUI();
		viewFxFinishesFrame.setVisible(true);
	}

	public static void refreshUI() {
		if (viewFxFinishesFrame != null) {
			// The rebuild is posted to the event dispatch thread, so callers on any thread get
			// their Swing changes applied there, after events already queued.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					viewFxFinishesFrame.fxFinishTexture = null;
					Paintable e3d = null;
					JPanel panel = viewFxFinishesFrame.shapesPanel;
					// Clears the previous rows before the list is rebuilt from scratch.
					panel.removeAll();
					int pickedLocation_ = -1;
					final ArrayList<Shape3D> shapes = new ArrayList<Shape3D>();
					int vertInc = 60;
					Shape3D pickedShape = ControlView3D.getPickedShape();
					String em = null;
					String s = "";
					if (pickedShape != null) {
						em = pickedShape.getName();
						// A null or empty shape name is shown as "<no name>".
						if (em == null || em.length() == 0) em = "<no name>";
						e3d = Utility3D.getEntityFromNode(pickedShape);
						if (e3d != null) {
							// Entity text reads "id : option id : class name"; the middle part is
							// empty when the entity has no current option.
							s = e3d.getId()+" : "+(e3d.getCurrentOption() != null ? e3d.getCurrentOption().getId() : "") + " : " + e3d.getClass().getName();
							IceBranchGroup ibg = Utility3D.getIceBranchGroupFromNode(pickedShape);
							if (ibg != null) {
								Utility3D.forEach_ignoreTrivial(Shape3D.class, ibg, new Utility3D.NodeCallback() {
									public void function(Node node) {
										shapes.add((Shape3D)node);
									}
								});
							}
							// Outer key is a shape name, inner map goes from texture type to a
							// value; it is read from the current option's attribute, and it stays
							// null without an option.
							HashMap<String, HashMap<String,String>> map = null;
							final OptionObject op = e3d.getCurrentOption();
							if (op != null) {
								map = FxFinishesEditor.getAddtionalTexturesMapFromAttribute(op);
							}
							// Each row is 60 pixels high at y = i*60, so row 3 sits at y = 180.
							// The picked shape's row gets the highlight color and its index is
							// remembered for scrolling.
							for (int i=0; i<shapes.size(); i++) {
								Shape3D shape = shapes.get(i);
								MaterialResult matResult = getMaterialFromShape(e3d, shape);
								JPanel shapePanel = new JPanel();
								shapePanel.setLayout(null);
								shapePanel.setBackground(pickedShape == shape ? ControlView3D.pickedShapeColor : Color.white);
								shapePanel.setBounds(0, i*vertInc, 800, vertInc);
								if (pickedShape == shape) pickedLocation_ = i;
								JLabel nameLabel = new JLabel(shape.getName() != null ? shape.getName() : "");
								nameLabel.setToolTipText(shape.getName() != null ? shape.getName() : "");
								nameLabel.setVerticalAlignment(JLabel.TOP);
								nameLabel.setBounds(10, 0, 200, vertInc);
								nameLabel.setOpaque(false);
								shapePanel.add(nameLabel);
								
								final Shape3D shape_ = shape;
								// Releasing the mouse on a name selects that shape in the 3D view,
								// which can trigger a refresh that rebuilds these rows.
								nameLabel.addMouseListener(new MouseAdapter() {
	           						public void mouseReleased(MouseEvent e) {
										ControlView3D cv3d = ControlView3D.getControlView3D();
		            					if (cv3d != null) {
		            						// nudge the scroll position so it can be restored after the selection changes
		            						final int value = viewFxFinishesFrame.shapesPane.getVerticalScrollBar().getValue();
		            						viewFxFinishesFrame.shapesPane.getVerticalScrollBar().setValue(value-1);
		            						cv3d.executeSelectFromPick(shape_, null);
		            						// Runs after the selection's own queued work, putting
		            						// the scroll bar back at the saved value.
		            						SwingUtilities.invokeLater(new Runnable() {
		            							public void run() {
		            								viewFxFinishesFrame.shapesPane.getVerticalScrollBar().setValue(value);
		            								viewFxFinishesFrame.shapesPane.revalidate();
		            								viewFxFinishesFrame.shapesPane.repaint();
		            								viewFxFinishesFrame.shapesPanel.repaint();
		            							}
		            						});
		            					}
		                   			}
		               			});
								
								boolean matDefined = matResult.mat != null && matResult.mat.length() > 0;
								// A defined finish is shown in bold; otherwise the text ends with
								// "Default: matte".
								JLabel matLabel = new JLabel((matDefined ? "<html><b>" : "") + matResult.mat + (matDefined ? "</b></html>" : "Default: matte"));
								matLabel.setBounds(nameLabel.getX()+nameLabel.getWidth(), 0, 115, vertInc);
								matLabel.setVerticalAlignment(JLabel.TOP);
								matLabel.setOpaque(false);
								matLabel.setBackground(new Color(200,200,200));
								shapePanel.add(matLabel);
								
								String template = "";
								JLabel texLabel = null;
								// The color texture is described by its name, resource name and
								// hash code; a missing texture object and an absent color map get
								// distinct markers.
								int map_ = Ice3dAppearance.getColorMapIndex(shape.getAppearance());
								if (map_ != -1) {
									Texture2D tex = (Texture2D)shape.getAppearance().getTexture(map_);
									if (tex != null) {
										template = "COLOR" +": ";
										template += (tex.getName() != null ? tex.getName() + " " : "") + (tex.getResourceName() != null ? tex.getResourceName() + " " : "") + tex.hashCode();
									}else {
										template = "COLOR" +": <missing texture>";
									}
								}else {
									template = "COLOR" +": <no texture>";
								}
								texLabel = new JLabel("<html>"+template+" </html>");
								texLabel .setToolTipText(template);
								texLabel.setVerticalAlignment(JLabel.TOP);
								// Placed right of the two labels: 10 + 200 + 115 = 325.
								texLabel.setBounds(matLabel.getX()+matLabel.getWidth(), 0, 600, 20);
								shapePanel.add(texLabel);
								
								// Additional textures are listed only when the option supplied a
								// map and the shape has a non-empty name, since rows are looked up
								// by that name.
								if ((map != null) && (shape.getName() != null) && (shape.getName().length() > 0)) {
									int index = 0;
									HashMap<String,String> map2 = map.get(shape.getName());
									if (map2 != null) {
										for (final Map.Entry<String,String> entry : map2.entrySet()) {
											final OptionObject op2 = op;
											final String shape2 = shape.getName();
											final String mapType = entry.getKey();
											String s2 = "[X] "+entry.getKey()+ ": " + entry.getValue();
											JButton removeTexture = new JButton(s2);
											removeTexture.setToolTipText("Delete "+s2);
											removeTexture.setHorizontalAlignment(JButton.LEFT);
											// Buttons stack under the texture label: y = 0 + 20 +
											// 20*index, so the first is at 20 and the second at
											// 40.
											removeTexture.setBounds(texLabel.getX(), texLabel.getY()+texLabel.getHeight()+(20*index), 300, 20);
											removeTexture.addActionListener(new ActionListener() {
												public void actionPerformed(ActionEvent e) {
													if (op2 != null) {
														// The map is read fresh from the option attribute at
														// click time rather than taken from the snapshot
														// used to draw the row.
														HashMap<String, HashMap<String,String>> map3 = FxFinishesEditor.getAddtionalTexturesMapFromAttribute(op2);
														if (map3 != null) {
															HashMap<String,String> map4 = map3.get(shape2);
															map4.remove(mapType);
															String attrib = FxFinishesEditor.convertAddtionalTexturesMapToString(map3);
															// The old attribute is deleted first and re-added
															// only when the serialized map is non-empty, so
															// removing the last entry leaves no attribute at
															// all.
															op2.deleteAttributeFromEditor("AdditionalTexturesPerShape", op2.getId());
															if ((attrib != null) && (attrib.length() > 0)) {
																op2.addAttributeFromEditor("AdditionalTexturesPerShape", null, attrib, IceBoxApp.getMainPanel());
															}
															QueryLogger.getInstance().showMasterConsole(true);
															refreshUI();
														}
													}
												}
											});
											shapePanel.add(removeTexture);
											index++;
										}
									}
								}
								
								panel.add(shapePanel);
							}
						}
					}else {
						em = " NO SHAPE SELECTED ";
						s = "";
					}
					// Panel height is rows*60 + 40; five shapes give 340. With no picked shape
					// there are no rows and the height is 40.
					panel.setBounds(0,0,600,shapes.size()*vertInc+40);
					panel.setPreferredSize(new Dimension(600,shapes.size()*vertInc+40));
					panel.revalidate();
					panel.repaint();
					if (pickedLocation_ != -1) {
						final int pickedLocation = pickedLocation_;
						// Deferred so the scroll bar reflects the new layout. Nothing moves when
						// the picked row's top lies between value and value+200; otherwise the row
						// is scrolled to four rows below the top, for example index 10 gives 360.
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								int value = viewFxFinishesFrame.shapesPane.getVerticalScrollBar().getValue();
								if ((pickedLocation*vertInc >= value) && (pickedLocation*vertInc <= value+200)) return;
								// Set one pixel short and then to the target, the same nudge used
								// for name clicks. Negative targets for the first four rows are
								// clamped by the scroll bar's model to its minimum.
								viewFxFinishesFrame.shapesPane.getVerticalScrollBar().setValue((pickedLocation-4)*vertInc - 1);
								viewFxFinishesFrame.shapesPane.getVerticalScrollBar().setValue((pickedLocation-4)*vertInc);
							}
						});
					}
					viewFxFinishesFrame.shapesPane.revalidate();
					viewFxFinishesFrame.shapesPane.repaint();
					// With no picked shape this yields empty strings and source NONE, and the
					// fields are filled from those values.
					MaterialResult matResult = getMaterialFromShape(e3d, pickedShape);
					final MaterialResult result = matResult;
					viewFxFinishesFrame.fxFinishTexture = matResult.file;
					String source = matResult.matSource.toString();
					// Turns the source into readable text; a source not listed keeps its enum
					// toString.
					switch (matResult.matSource) {
						case APPEARANCE: 		source = "Stored in 3d scene graph only--inherently in the original file format"; break;
						case IMAGE_PROPERTIES: 	source = "From sif file (.ipd/.ipx)"; break; 
						case POSSIBLE_ATTRIBUTE: source = "From possible attributes db table (DEPRECATED)"; break; 
						case DEFAULT_TEXTURE: source = "From 'Default Texture' db table (DEPRECATED)"; break;
						case PROPERTY_FILE: 	source = "From fx.dat properties file in resources\\ICE3D"; break;
						case HARD_CODED: 		source = "From 'hard-coded' Java method"; break;
						case FX_FINISH_ATTRIBUTE: 	source = "From DB FX_FINISH_ID Attribute on Option"; break;
						case NONE: 				source = "Missing FX Finish association in sif file (.ipd/.ipx)"; break; 
						default: break;
					}
					viewFxFinishesFrame.shapeNameField.setText(em);
					viewFxFinishesFrame.entityNameField.setText(s);
					viewFxFinishesFrame.renderMaterialField.setText(result.mat);
					viewFxFinishesFrame.renderMaterialSourceField.setText(source);
					viewFxFinishesFrame.renderMaterialSourceFileField.setText(matResult.file);
				}
			});

		}
	}

	/**
	 * Fallback order: the IceMaterial that IceRenderClient finds for the shape; then, only when no
	 * IceMaterial exists and the entity is a TypeableEntity, the hard-coded accessory preset and
	 * then the fx properties file; finally the Appearance's own FX finish. A null shape yields
	 * empty strings and NONE.
	 */
	private static MaterialResult getMaterialFromShape(Paintable e3d, Shape3D shape) {

		MaterialResult matResult = new MaterialResult();
		matResult.file = "";
		matResult.mat = "";
		matResult.matSource = IceMaterial.PresetMaterialSource.NONE;
		if (shape != null) {
			IceMaterial m = IceRenderClient.getIceMaterialFromShape(shape);
			if (m != null) {
				matResult.mat = m.getPresetMaterialID();
				matResult.matSource = m.getPresetMaterialSource();
				matResult.file = m.getTextureMapName();
			}

			// Runs only when no IceMaterial was found, so an IceMaterial with an empty preset id
			// skips this step and the properties-file step.
			if ((matResult.mat == null || matResult.mat.length() == 0) && m == null) {
				if (e3d != null && e3d instanceof TypeableEntity) {
					matResult.mat = IceRenderClient.getPresetIdForSimpleAccessories((TypeableEntity)e3d, shape, null, null);
					// A null result is normalized to empty so the length checks below hold.
					if (matResult.mat == null) matResult.mat = "";
					if (matResult.mat.length() > 0) matResult.matSource = IceMaterial.PresetMaterialSource.HARD_CODED;
				}
			}

			if ((matResult.mat == null || matResult.mat.length() == 0) && m == null) {
				if (e3d != null && e3d instanceof TypeableEntity) {
					matResult.mat = IceRenderClient.getPresetIdFromFxFinishesPropertiesFile((EntityObject)e3d, shape);
					if (matResult.mat == null) matResult.mat = "";
					if (matResult.mat.length() > 0) matResult.matSource = IceMaterial.PresetMaterialSource.PROPERTY_FILE;
				}
			}
			
			// Unlike the two steps above, this one also runs when an IceMaterial exists but gave
			// no preset id.
			if (matResult.mat == null || matResult.mat.length() == 0) {
				Appearance app = shape.getAppearance();
				if (app != null) {
					String s = app.getFxFinish();
					if (s != null) {
						matResult.mat = s;
					}
					if (matResult.mat != null && matResult.mat.length() > 0) {
						matResult.matSource = IceMaterial.PresetMaterialSource.APPEARANCE;
					}
				}
			}
		}
		return matResult;
	}

	/**
	 * Value holder for one lookup: the texture map name, the preset finish id and where that
	 * finish came from.
	 */
	private static class MaterialResult {
		String file = "";
		String mat = "";
		IceMaterial.PresetMaterialSource matSource = IceMaterial.PresetMaterialSource.NONE;
	}
}
