/*
 * A modal dialog for editing a list of FinishMapInfo objects in place. Picking a finish in the
 * left list loads its flags, category text and mapped images into the right-hand controls, and
 * each control writes straight back to whichever finish is selected at that moment. The
 * constructor builds and shows the dialog, and since it is modal, showing it blocks until OK
 * disposes it, so callers read getFinishInfoMap and getLastChosenDirectoryPath afterwards. The map
 * holds the same objects as the caller's list, so edits are seen through both.
 */
package com.dalmedex.icebox.icecore.kingmaker.utils.wizard;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileFilter;

import net.lanmerex.icebox.IceBoxApp;
import net.dalmedex.icebox.icerender.IceRenderClient;

public class AccessoryFinishCreationDialog extends JDialog {
	
	/**
	 * Stays null when no finishes are given; otherwise keyed by getUV3, so a later finish with the
	 * same key replaces an earlier one here while both remain in the list.
	 */
	private HashMap<String,FinishMapInfo> finishInfoMap = null;
	/**
	 * Folder the image chooser opens in; set from the constructor argument, then replaced by the
	 * folder of each image added, relative to the working directory.
	 */
	private String lastChosenDirectoryPath = "resources";
	
	/**
	 * Returns only after the dialog is closed, because initAndShow shows it modally; with a null
	 * or empty list nothing is shown at all.
	 */
	public AccessoryFinishCreationDialog(JFrame ownerFrame,
			                             List<FinishMapInfo> finishes,
			                             String startingDirectoryPath) {
		super(ownerFrame);
		this.lastChosenDirectoryPath = startingDirectoryPath;
		initAndShow(finishes);
	}
	
	/**
	 * Null when the constructor got no finishes, so callers must check before using it.
	 */
	public HashMap<String,FinishMapInfo> getFinishInfoMap() {
		return finishInfoMap;
	}
	
	/**
	 * After images were added this is the folder of the last one, so a caller can open the next
	 * chooser there.
	 */
	public String getLastChosenDirectoryPath() {
		return this.lastChosenDirectoryPath;
	}
	
	/**
	 * Builds every control, wires each listener to the finish currently selected in finishIDList,
	 * selects the first finish to fill the controls, then lays out and shows the dialog modally.
	 */
	private void initAndShow(List<FinishMapInfo> finishes) {
		this.finishInfoMap = null;
		
		// Returning here leaves finishInfoMap null and never makes the dialog visible.
		if (finishes==null || finishes.isEmpty()) {
			return;
		}
		
		finishInfoMap = new HashMap<String,FinishMapInfo>();
		int count=0;
		// The array keeps the input order, so the left list shows finishes in the order they were
		// passed in.
		FinishMapInfo[] listArray = new FinishMapInfo[finishes.size()];
		for (FinishMapInfo finish : finishes) {
			finishInfoMap.put(finish.getUV3(), finish);
			listArray[count] = finish;
			count++;
		}
		
		//setup main ui
		JList<FinishMapInfo> finishIDList = new JList<FinishMapInfo>(listArray);
		JPanel mainPanel = new JPanel(new BorderLayout());
		JPanel gridPanel = new JPanel(new GridBagLayout());
		JPanel leftPanel = new JPanel();
		JButton okButton = new JButton("OK");
		okButton.addActionListener( new ActionListener( ) {
			public void actionPerformed(ActionEvent e) {
				AccessoryFinishCreationDialog.this.dispose();
			}
		});
		JPanel southPanel = new JPanel();
		southPanel.add(okButton);
		
		finishIDList.setPreferredSize(new Dimension(250,300));
		leftPanel.add(finishIDList);
		
		
		mainPanel.add(leftPanel, BorderLayout.WEST);
		mainPanel.add(gridPanel, BorderLayout.CENTER);
		mainPanel.add(southPanel, BorderLayout.SOUTH);
		
		JCheckBox isLightCheckBox = new JCheckBox("Face is a light");
		// setSelected in the selection listener does not fire ActionEvents, so loading a finish
		// into these boxes never writes back to it; only user clicks do.
		isLightCheckBox.addActionListener( new ActionListener( ) {
   		  public void actionPerformed(ActionEvent e) {
   			    FinishMapInfo finish = finishIDList.getSelectedValue();
   			    if (finish != null) {
   				   finish.setIsLight(isLightCheckBox.isSelected());
   			    }
   		  }
        });
		
		JCheckBox canBeCustomImageBox = new JCheckBox("User can use custom texture image");
		canBeCustomImageBox.addActionListener( new ActionListener( ) {
	   		  public void actionPerformed(ActionEvent e) {
	   			    FinishMapInfo finish = finishIDList.getSelectedValue();
	   			    if (finish != null) {
	   				   finish.setCanBeCustomImage(canBeCustomImageBox.isSelected());
	   			    }
	   	
	   		  }
	    });
		
		JCheckBox canBeCustomColorBox = new JCheckBox("User can use custom color");
		canBeCustomColorBox.addActionListener( new ActionListener( ) {
	   		  public void actionPerformed(ActionEvent e) {
	   			    FinishMapInfo finish = finishIDList.getSelectedValue();
	   			    if (finish != null) {
	   				   finish.setCanBeCustomColor(canBeCustomColorBox.isSelected());
	   			    }
	   	
	   		  }
	    });
		
		final JLabel customColorFXFinishLabel = new JLabel("Custom Color FX Finish = null");
		
		JButton setCustomColorFXButton = new JButton("Set Custom Color FX Finish");
		setCustomColorFXButton.addActionListener( new ActionListener( ) {
	   		  public void actionPerformed(ActionEvent e) {
	   			    FinishMapInfo selectedFinish = finishIDList.getSelectedValue();
	   			    if (null != selectedFinish) {
	   			    	
	   						JComboBox<String> fxFinishCombo = getFXFinishComboBox();
   							// The combo box itself is the message, so the user picks from it
   							// inside the confirm dialog and the choice is read after it closes.
   							int fxFinishOptionResult = JOptionPane.showConfirmDialog(
   																	AccessoryFinishCreationDialog.this,
   																	fxFinishCombo,"Choose FX Finish",
   													                JOptionPane.OK_CANCEL_OPTION);
	   			    	    // 0 is JOptionPane.OK_OPTION; Cancel or closing the dialog leaves the
	   			    	    // finish unchanged.
	   			    	    if ( 0 == fxFinishOptionResult) {
	   			    		    String customColorFXFinish = (String) fxFinishCombo.getSelectedItem();
	   			    		    // "Nothing" is the first combo entry from getFXFinishComboBox and
	   			    		    // is stored as null rather than as a name.
	   			    		    if ("Nothing".equals(customColorFXFinish)) {
	   			    		    	customColorFXFinish = null;
	   			            	}
	   			    		    customColorFXFinishLabel.setText("Custom Color FX Finish = " + customColorFXFinish);
	   			    		    selectedFinish.setCustomColorFXFinish(customColorFXFinish);
	   			    		    AccessoryFinishCreationDialog.this.repaint();
	   			    	    }
	   			     }
	   		  }
	    });
		
		
		
		JLabel surfaceDescriptionLabel = new JLabel("Finish Surface Description (Only relevant if can be a custom image or has more than one mapped finish)");
		final JTextField propEditorCategoryField = new JTextField("", 15);
	    // All three events copy the whole field text, so the selected finish always holds the full
	    // current text; when a finish is loaded with setText, these events fire while that finish
	    // is already selected, so it receives its own text back.
	    propEditorCategoryField.getDocument().addDocumentListener(new DocumentListener(){

					public void removeUpdate(DocumentEvent e) {
						FinishMapInfo finish = finishIDList.getSelectedValue();
			   			if (finish != null) {
			   				finish.setPropEditorFinishCategory(propEditorCategoryField.getText());
			   			}
					}

					public void insertUpdate(DocumentEvent e) {
						FinishMapInfo finish = finishIDList.getSelectedValue();
			   			if (finish != null) {
			   				finish.setPropEditorFinishCategory(propEditorCategoryField.getText());
			   			}
					}

					public void changedUpdate(DocumentEvent e) {
						FinishMapInfo finish = finishIDList.getSelectedValue();
			   		    if (finish != null) {
			   				finish.setPropEditorFinishCategory(propEditorCategoryField.getText());
			   		    }					
					}
	    	
	    });
		
		JLabel mappableLabel = new JLabel("Mappable finishes. Nothing is ok if the model has all the info in it");
		JLabel singleImageLabel = new JLabel("A single image means the user won't see anything in the property editor (unless can be custom is true) but the texture will be used");
		JLabel multipleImagesLabel = new JLabel("If multiple images are used they will show up in the property editor under the category chosen");
		// A JList allows multi-selection by default, which the Set FX Finishes button relies on to
		// update several images at once.
		final JList<FinishMapItem> mappableFinishes = new JList<FinishMapItem>();
		mappableFinishes.setPreferredSize(new Dimension(400,300));
	    JButton addImageButton = new JButton("Add finish image...");
	    addImageButton.addActionListener( new ActionListener( ) {
	   		  public void actionPerformed(ActionEvent e) {
	   			    FinishMapInfo selectedFinish = finishIDList.getSelectedValue();
	   			    if (null != selectedFinish) {
	   					// A relative lastChosenDirectoryPath such as "resources" is resolved
	   					// against the working directory.
	   					JFileChooser theChooser = new JFileChooser(new File(AccessoryFinishCreationDialog.this.lastChosenDirectoryPath));
	   				    theChooser.setMultiSelectionEnabled(true);
	   				    theChooser.setFileFilter( new FileFilter() {

								@Override
								public boolean accept(File inFile) {
									if (inFile.isDirectory()) {
										return true;
									}
									// Any name containing ".jpg" anywhere, in any case, passes:
									// "Oak.JPG" and "oak.jpg.bak" are both accepted.
									if (inFile.getName().toLowerCase().contains(".jpg")) {
										return true;
									}
									return false;
								}

								@Override
								public String getDescription() {
									return "jpeg image (jpg)";
								}
	   				    	
	   				    });
	   				    // Files are added only when the user approves the chooser.
	   				    int chooserResult = theChooser.showOpenDialog(AccessoryFinishCreationDialog.this);
	   				    // The selection is read before the result is checked, but it is used only
	   				    // when the user approved.
	   				    File[] chosenFiles = theChooser.getSelectedFiles();
	   				    if (chooserResult == JFileChooser.APPROVE_OPTION && chosenFiles != null) {
	   				    	for (File chosenFile : chosenFiles) {
	   				    		String fileName = chosenFile.getName();
	   				    		// The nickname is the text before the first dot with underscores
	   				    		// turned into spaces: "dark_oak.jpg" gives "dark oak".
	   				    		String nickName = fileName.substring(0,fileName.indexOf(".")).replace("_", " ");
	   				    		// The folder is made relative by cutting the working directory out
	   				    		// of it: with working directory /work/proj and a file in
	   				    		// /work/proj/resources/tex, the replace gives "/resources/tex" and
	   				    		// substring(1) gives "resources/tex".
	   				    		String activeDirectoryPath = new File("").getAbsolutePath();
	   				    		String chosenDirectoryPath = chosenFile.getParentFile().getAbsolutePath();
	   				    		chosenDirectoryPath = chosenDirectoryPath.replace(activeDirectoryPath, "");
	   				    		// A file directly in the working directory gets ".".
	   				    		chosenDirectoryPath = chosenDirectoryPath.isEmpty() ? "." : chosenDirectoryPath.substring(1);
	   				    	    AccessoryFinishCreationDialog.this.lastChosenDirectoryPath = chosenDirectoryPath;
	   				    		FinishMapItem finishImage = new FinishMapItem(nickName, chosenDirectoryPath, fileName);
	   				    		// Keyed by nickname, so adding "dark_oak.jpg" from a second folder
	   				    		// replaces the first entry instead of adding another.
	   				    		selectedFinish.getFinishImages().put(nickName, finishImage);
	   				    		// Runs once per chosen file, repacking the dialog each time.
	   				    		refreshFinishItemList(
	   				    				AccessoryFinishCreationDialog.this,
	   				    		                  mappableFinishes, selectedFinish);
	   				    	}
	   				    }
	   			    }
	   		  }
	    });
	    
	    JButton removeFinishButton = new JButton("Remove finish");
	    removeFinishButton.addActionListener( new ActionListener( ) {
	   		  public void actionPerformed(ActionEvent e) {
	   			   FinishMapItem item = mappableFinishes.getSelectedValue();
	   			   if (item != null) {
	   				     FinishMapInfo finish = finishIDList.getSelectedValue();
	   				     if (finish != null) {
	   				    	 // Removes the map entry whose key equals the item's getName(), which
	   				    	 // works because items are stored under the nickname they were built
	   				    	 // with.
	   				    	 finish.getFinishImages().remove(item.getName());
	   				    	 refreshFinishItemList(AccessoryFinishCreationDialog.this,
	   				    			     mappableFinishes, finish);
	   				     }
	   			    }
	   		  }
	    });
	    
	    
	    JPanel filePanel = new JPanel();
	    filePanel.add(addImageButton);
	    filePanel.add(removeFinishButton);
	    
	    finishIDList.addListSelectionListener(new ListSelectionListener(){

			// Only runs for a non-null selection, so clearing the selection leaves the controls
			// showing the previous finish.
			public void valueChanged(ListSelectionEvent e) {
				FinishMapInfo finish = finishIDList.getSelectedValue();
				if (finish != null) {
					isLightCheckBox.setSelected(finish.isLight());
					canBeCustomImageBox.setSelected(finish.canBeCustomImage());
					canBeCustomColorBox.setSelected(finish.canBeCustomColor());
					propEditorCategoryField.setText(finish.getPropEditorFinishCategory());
					Map<String,FinishMapItem> finishImages = finish.getFinishImages();
					// The image list follows the map's iteration order, not the order in which
					// images were added.
					FinishMapItem[] listArray = new FinishMapItem[finishImages.size()];
					int count=0;
					for (FinishMapItem finishImage : finishImages.values()) {
						listArray[count] = finishImage;
						count++;
					}
					mappableFinishes.setListData(listArray);
					AccessoryFinishCreationDialog.this.pack();
					AccessoryFinishCreationDialog.this.repaint();
				}
			}
		    	
		  });
	    
	    // Must come after the selection listener is added so the listener fires and fills the
	    // controls for the first finish; index 0 exists because an empty list returned earlier.
	    finishIDList.setSelectedIndex(0);
	    
	    JButton setFXFinishesButton = new JButton("Set FX Finishes");
	    setFXFinishesButton.addActionListener(new ActionListener() {

					public void actionPerformed(ActionEvent e) {
						List<FinishMapItem> 
			               selectedItems = mappableFinishes.getSelectedValuesList();
						if (selectedItems != null && !selectedItems.isEmpty()) {
							
							JComboBox<String> fxFinishCombo = getFXFinishComboBox();
							int fxFinishOptionResult = JOptionPane.showConfirmDialog(
																	AccessoryFinishCreationDialog.this,
																	fxFinishCombo,"Choose FX Finish",
													                JOptionPane.OK_CANCEL_OPTION);
			    	    	 if ( 0 == fxFinishOptionResult) {
			    	    		 String finishID = (String) fxFinishCombo.getSelectedItem();
			    	    		 if ("Nothing".equals(finishID)) {
			    	    			 finishID = null;
			    	    		 }
			    	    		 // Every selected image gets the same FX finish ID, or null when
			    	    		 // "Nothing" was chosen.
			    	    		 for (FinishMapItem finishMapItem : selectedItems) {
			    	    			finishMapItem.setFXFinishID(finishID);
			    	    		 }
			    	    		 AccessoryFinishCreationDialog.this.repaint();
			    	    	 }							
						} else {
			    	    	JOptionPane.showMessageDialog(
			    	    			AccessoryFinishCreationDialog.this,
			    	    			"Must select at least one finish to apply FX Finishes");
			    	    }
					}
	    	
	    });
	    filePanel.add(setFXFinishesButton);
	    
	    // Each control sits in its own row as gridy counts up from 0; the first five rows span two
	    // columns, the image list spans two again, and the rest use one.
	    GridBagConstraints gridCons = new GridBagConstraints();
	    gridCons.insets = new Insets(2,2,0,2);
	    gridCons.gridx=0;
	    gridCons.gridy=0;
	    gridCons.anchor = GridBagConstraints.FIRST_LINE_START;
	    gridCons.gridwidth=2;
	    gridPanel.add(isLightCheckBox,gridCons);
	    
	    gridCons.gridy++;
	    gridPanel.add(canBeCustomImageBox, gridCons);
	    
	    gridCons.gridy++;
	    gridPanel.add(canBeCustomColorBox, gridCons);
	    
	    gridCons.gridy++;
	    gridPanel.add(setCustomColorFXButton, gridCons);
	    
	    gridCons.gridy++;
	    gridPanel.add(customColorFXFinishLabel, gridCons);
	    
	    gridCons.gridy++;
	    gridCons.gridwidth=1;
	    gridPanel.add(surfaceDescriptionLabel, gridCons);
	    
	    gridCons.gridy++;
	    gridPanel.add(propEditorCategoryField, gridCons);
	    
	    gridCons.gridy++;
	    gridPanel.add(mappableLabel, gridCons);
	    
	    gridCons.gridy++;
	    gridPanel.add(singleImageLabel,gridCons);
	    
	    gridCons.gridy++;
	    gridPanel.add(multipleImagesLabel,gridCons);

	    gridCons.gridy++;
	    gridCons.gridx=0;
	    gridCons.gridwidth=2;
	    gridPanel.add(mappableFinishes, gridCons);
	    
	    gridCons.gridwidth=1;
	    gridCons.gridy++;
	    gridPanel.add(filePanel, gridCons);
	    
		setTitle("Finish Information");
		setContentPane(mainPanel);
		// Sizing and placement happen before setVisible, and setModal is called first because
		// setVisible(true) on a modal dialog blocks until it is disposed.
		pack();
		setLocationRelativeTo(IceBoxApp.getMainPanel().getMainFrame());
		setModal(true);
		setVisible(true);
		
	}
	
	/**
	 * Builds the choices with "Nothing" at index 0 followed by the render material names in their
	 * returned order: three material names give four entries.
	 */
	public JComboBox<String> getFXFinishComboBox() {
	   String[] renderStrings =  IceRenderClient.getRenderMaterialStrings();
	   String[] allStrings = new String[renderStrings.length+1];
	   allStrings[0] = "Nothing";
	   int count=1;
	   for (int i=0;i<renderStrings.length;i++) {
		    allStrings[count] = renderStrings[i];
		    count++;
	    }
	   JComboBox<String> fxFinishCombo = new JComboBox<String>(allStrings);
	   return fxFinishCombo;
	}
	
	/**
	 * Rebuilds the image list from the finish's map values, in the map's key order, then repacks
	 * and repaints the given dialog so the new list size shows; setListData also clears any
	 * selection in the list.
	 */
	public 
	void refreshFinishItemList(
			JDialog dialog,
			JList<FinishMapItem> list, FinishMapInfo finish) {
		int count=0;
		
		FinishMapItem[] listArray = new FinishMapItem[finish.getFinishImages().size()];
  	    for (String nickName : finish.getFinishImages().keySet()) {
  	    	listArray[count] = finish.getFinishImages().get(nickName);
  	    	count++;
  	    }
  	    list.setListData(listArray);
  	    dialog.pack();
  	    dialog.repaint();
	}

}
