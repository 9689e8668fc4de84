/*
 * A Swing panel that edits an image-path attribute, with a text field for the chosen file name and
 * a "..." button to pick a new image. When newImagePath is false it also shows an 80-pixel preview
 * and, if a default exists, a reset button. The chosen path lives in imagePath, which getValue
 * returns. Each selection route (monitor image selector, file chooser, reset) sets imagePath,
 * updates the text field and then calls update. update redraws the preview, re-evaluates the reset
 * button and notifies the listener given to attachListener.
 */
package com.dalmedex.icebox.icecore.kingmaker.ui.displayComponents;

import com.dalmedex.icebox.icecore.nonvisibles.ui.attributes.AttributeDisplayComponentListener;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.ice2dViewer.IconConstants;
import net.lanmerex.icelib.config.IceBoxConfig.IceBoxProperties;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.ui.ImageSelectorForMonitor;
import net.lanmerex.utilities.Utility3D;
import net.dalmedex.common.ui.IceFileChooser;
import net.dalmedex.icebox.utilities.IceResource;

public class ImageSelectionDisplayComponent extends JPanel implements CustomizationEditorAttributeComponent {
	private static final long serialVersionUID = 3091912419368768696L;
	private JTextField textField;
	private JButton fileSelectButton;
	private JButton resetButton;
	private JLabel imagePreview;
	
	/**
	 * Matches names ending in jpg, gif or png in any letter case. For example, "Photo.PnG" matches
	 * but "photo.jpeg" does not.
	 */
	private static final String IMAGE_REGEX = ".*\\.(([jJ][pP][gG])|([gG][iI][fF])|([pP][nN][gG]))$";
	private static final String IMAGE_DESCRIPTION_TEXT = "Image files (*.jpg, *.png, *.gif)";
	
	private AttributeDisplayComponentListener listener;
	private Attribute attribute;
	private String defaultImagePath;
	/**
	 * Starts as defaultValue, not the attribute value shown in the text field, so the two can
	 * differ until a selection is made. getImage may overwrite it with the fallback icon path.
	 */
	private String imagePath;
	private Frame owner;
	
	public ImageSelectionDisplayComponent(Component parentComponent,Attribute attribute, String defaultValue,String defaultImagePath, boolean newImagePath) {
		String value = attribute.getValueAsString();
		imagePath = defaultValue;
		this.attribute = attribute;
		this.defaultImagePath=defaultImagePath;
		setLayout(new GridBagLayout());
				
		textField = new JTextField(value);
		textField.setToolTipText(value);

			
		fileSelectButton =  new JButton("...");
		fileSelectButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The monitor selector's callback work is posted to the Swing event thread with
				// invokeLater. The selector window is disposed only after the new path has been
				// applied and update has run.
				if(newImagePath){
					ImageSelectorForMonitor.getInstance(IceBoxApp.getCurrentSolution(), new ImageSelectorForMonitor.ImageListener() {
						@Override
						public void closeImageSelector() {
							//Not Used
						}

						@Override
						public String getTitle() {
							return "Select Image";
						}

						@Override
						public void imageSelected(String imagePath,ImageSelectorForMonitor passedInSelector) {
							SwingUtilities.invokeLater(new Runnable() {
								@Override
								public void run() {
									ImageSelectionDisplayComponent.this.imagePath = imagePath;
									File imageFile = new File(ImageSelectionDisplayComponent.this.imagePath);
									textField.setText(imageFile.getName());
									update();
									passedInSelector.disposeWindow();
								}
							});
						}}, null, null);
				} else{
					// The dialog is parented on getParent(), not on the constructor's
					// parentComponent. A cancelled dialog returns null and leaves all state
					// unchanged.
					String imagePath=getImageFile(getParent());
					if(imagePath!=null){
						ImageSelectionDisplayComponent.this.imagePath=imagePath;
						File imageFile = new File(ImageSelectionDisplayComponent.this.imagePath); 
						textField.setText(imageFile.getName());
						update();
					}
				}
			}
		});
		
		// The reset button exists only in file-chooser mode with a known default. It is disabled
		// while imagePath already equals the default, and update re-applies that rule after each
		// change.
		if(!newImagePath && defaultImagePath != null) {
			resetButton = new JButton("Reset to default image");
			resetButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					if (ImageSelectionDisplayComponent.this.defaultImagePath != null) {
						ImageSelectionDisplayComponent.this.imagePath = ImageSelectionDisplayComponent.this.defaultImagePath;
						File imageFile = new File(ImageSelectionDisplayComponent.this.defaultImagePath);
						textField.setText(imageFile.getName());
						textField.setToolTipText(imageFile.getName());
						update();
					}
				}
			});
			// The null check guards equals. With a null imagePath the button starts enabled.
			if (this.imagePath != null && imagePath.equals(defaultImagePath)) {
				resetButton.setEnabled(false);
			}else {
				resetButton.setEnabled(true);
			}
		}

			// Row 0: the text field stretches horizontally with weight 1, while the button keeps
			// its natural size with weight 0.
			GridBagConstraints c = new GridBagConstraints();
			c.anchor = GridBagConstraints.NORTHWEST;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.weightx = 1;
			c.gridx = 0;
			add(textField, c);
			c.gridx = 1;
			c.weightx = 0;
			c.fill = GridBagConstraints.NONE;
			add(fileSelectButton, c);
			// The preview is built only in file-chooser mode. In selector mode imagePreview stays
			// null, and update skips the redraw.
			if (!newImagePath) {
				imagePreview = new JLabel();
				imagePreview.setIcon(getImage(80));
				JPanel panel = new JPanel();
				panel.setForeground(Color.WHITE);
				panel.setBackground(Color.WHITE);
				panel.add(imagePreview);
				if (resetButton != null) {
					panel.add(resetButton);
				}
				// Entering, leaving or clicking the preview panel pulls keyboard focus to this
				// outer panel.
				panel.addMouseListener(new MouseListener() {

					@Override
					public void mouseReleased(MouseEvent e) {
						// Not used
					}

					@Override
					public void mousePressed(MouseEvent e) {
						// Not used
					}

					@Override
					public void mouseExited(MouseEvent e) {
						ImageSelectionDisplayComponent.this.requestFocus();
					}

					@Override
					public void mouseEntered(MouseEvent e) {
						ImageSelectionDisplayComponent.this.requestFocus();
					}

					@Override
					public void mouseClicked(MouseEvent e) {
						ImageSelectionDisplayComponent.this.requestFocus();
					}

				});
				// The preview row sits on row 1, spans both columns and has a 5-pixel bottom and
				// right inset.
				c.gridx = 0;
				c.gridy = 1;
				c.gridwidth = 2;
				c.fill = GridBagConstraints.NONE;
				c.anchor = GridBagConstraints.LINE_START;
				c.weightx = 1;
				c.insets = new Insets(0, 0, 5, 5);
				add(panel, c);
			}
			setForeground(Color.WHITE);
			setBackground(Color.WHITE);
		

		// The caret is set to 0 so a long file name shows its start rather than its end.
		textField.setCaretPosition(0);
	}
	
	/**
	 * Copies imagePath through Utility3D.persistFile and loads the persisted file as the icon. On
	 * any exception it falls back to the "no picture" icon and also rewrites imagePath and the
	 * text field, so getValue then returns the fallback path. The result is always drawn into a
	 * size-by-size square regardless of aspect ratio, so a 160x80 image is squeezed to 80x80.
	 */
	private Icon getImage(int size) {
		ImageIcon image;
		try {
			IceResource persisted = Utility3D.persistFile(imagePath);
			image = new ImageIcon(persisted.getFile().getAbsolutePath());
		} catch (Exception ex) {
			image = new ImageIcon(IconConstants.PATH + "palette_no_picture.png");
			imagePath = IconConstants.PATH + "palette_no_picture.png";
			textField.setText("palette_no_picture.png");

		}
		
		// ARGB keeps transparent regions of PNG and GIF images in the scaled copy.
		BufferedImage resizedImage = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
		Graphics2D graphics = resizedImage.createGraphics();
		graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		graphics.drawImage(image.getImage(), 0, 0, size, size, null);
		graphics.dispose();
		
		return new ImageIcon(resizedImage);
	}
	
	
	/**
	 * Returns all the components that should be in the tab order.
	 */
	public List<Component> getComponentsForTabOrder() {
		// The fields join the tab order only while the text field is editable; otherwise the list
		// is empty.
		List<Component> componentList = new ArrayList<Component>();
		if (textField != null) {
			if (textField.isEditable()) {
				componentList.add(textField);
				componentList.add(fileSelectButton);
			}
		}

		return componentList;
	}
	
	@Override
	public void attachListener(AttributeDisplayComponentListener listener) {
		this.listener = listener;
	}
	
	private void update() {
		if(imagePreview != null) {
			imagePreview.setIcon(getImage(80));
		}
		if (resetButton != null) {
			// This compares the current path to the default, in the same order as the constructor,
			// so the button is disabled exactly when no reset would change anything.
			if (imagePath.equals(defaultImagePath)) {
				resetButton.setEnabled(false);
			} else {
				resetButton.setEnabled(true);
			}
		}
		// The listener is told only after the preview and reset state are refreshed. With no
		// listener attached, a change is seen only when getValue is read.
		if (listener != null)
			listener.doAction();
		validate();
		repaint();
	}
	
	private String getImageFile(final Component parent) {
		File selection = null;
		IceFileChooser fileChooser = new IceFileChooser();
		

		// The dialog starts in the directory stored under "LastModelImportPath". After an approved
		// pick, that key is overwritten with the chosen file's parent directory, so the next
		// dialog opens there.
		if (IceBoxProperties.getPropertyValue("LastModelImportPath") != null) {
			fileChooser.setCurrentDirectory(new File(IceBoxProperties.getPropertyValue("LastModelImportPath")));
		}

		fileChooser.setMultiSelectionEnabled(false);
		fileChooser.setFileFilter(new FileFilter() {			
			@Override
			public String getDescription() {
				return IMAGE_DESCRIPTION_TEXT;
			}
			
			@Override
			public boolean accept(File f) {
				return f.isDirectory() || f.getName().matches(IMAGE_REGEX);
			}
		});
		fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		// Only a confirmed choice yields a selection. Cancelling or closing the dialog leaves
		// selection null and the method returns null.
		if (fileChooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION) {
			selection = fileChooser.getSelectedFile();
			IceBoxProperties.setProperty("LastModelImportPath", selection.getParentFile().getAbsolutePath());
		}
		if (selection != null) {
			return selection.getAbsolutePath();
		} else {
			return null;
		}
	}
	
	@Override
	public Attribute getAttribute() {
		return attribute;
	}
	
	@Override
	public String getValue() {
		return imagePath;
	}
}
