/*
 * Builds the DXF import page that chooses between keeping the file's layers and merging them into
 * one ICE layer. load creates the widgets and two nested GroupLayouts, then forgeBehavior sets the
 * picture, disables the browse button and wires the two radio buttons to write the
 * layer-consolidation flag into the model. runPreVisibleAction pulls the file name and that flag
 * back from the model each time the page appears, so the page reflects the model rather than its
 * own earlier widget state.
 */
package net.dalmedex.icebox.ui.wizard.pages.dxfimport;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

import net.dalmedex.icebox.ui.wizard.model.WizardModel;
import net.dalmedex.icebox.utilities.ImagePool;
import net.dalmedex.icebox.utilities.Path;

public class DXFImportLayersPage extends DXFImportWizardPage {

	//WIDGETS 
	private JButton browseBtn;
	private JLabel centerImageLabel;
	private JPanel groupPanel;
	private JRadioButton keepRadio;
	private ButtonGroup layerRadioGroup;
	private JTextField filenameLabelConfig;
	private JLabel jLabel1;
	
	private JRadioButton mergeRadio;

	/**
	 * Constructor
	 * 
	 * @param name
	 * @param model
	 */
	public DXFImportLayersPage(String name, WizardModel model) {
		super(name, model);
	}
	
	@Override
	protected void load() {
		super.load();
	
        //VARIABLE INITIALIZATION
        layerRadioGroup = new ButtonGroup();
        jLabel1 = new JLabel();
        filenameLabelConfig = new JTextField();
        browseBtn = new JButton();
        centerImageLabel = new JLabel();
        groupPanel = new JPanel();
        keepRadio = new JRadioButton();
        mergeRadio = new JRadioButton();

        //Page size
        setMaximumSize(new java.awt.Dimension(400, 350));
        setMinimumSize(new java.awt.Dimension(400, 350));
        setPreferredSize(new java.awt.Dimension(400, 350));

        //jlabel1
        jLabel1.setText("Filename:");

        //filename field
        filenameLabelConfig.setBackground(new java.awt.Color(255, 255, 255));
        filenameLabelConfig.setEditable(false);
        // Placeholder only; runPreVisibleAction replaces it with the model's file name before the
        // page is shown.
        filenameLabelConfig.setText("Choose DXF File...");

        //browse button
        browseBtn.setText("Browse...");

        //image
        centerImageLabel.setBackground(new java.awt.Color(255, 255, 255));
        centerImageLabel.setOpaque(true);

        //layers group
        groupPanel.setBorder(BorderFactory.createTitledBorder("Layers"));

        GroupLayout jPanel1Layout = new GroupLayout(groupPanel);
        // The ButtonGroup keeps at most one of keep and merge selected; selecting one clears the
        // other.
        layerRadioGroup.add(keepRadio);
        keepRadio.setText("Keep file layers");
        keepRadio.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                
            }
        });

        layerRadioGroup.add(mergeRadio);
        mergeRadio.setText("Merge all layers into one ICE layer");

        groupPanel.setLayout(jPanel1Layout);
        // Radios sit side by side 18 pixels apart, with a trailing gap of at least 74 that absorbs
        // extra width.
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanel1Layout.createSequentialGroup()
                    .addContainerGap()
                    .addComponent(keepRadio)
                    .addGap(18, 18, 18)
                    .addComponent(mergeRadio)
                    .addContainerGap(74, Short.MAX_VALUE))
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup()
                .addGroup(jPanel1Layout.createSequentialGroup()
                    .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(keepRadio)
                        .addComponent(mergeRadio))
                    .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // Outer layout stacks the filename row, the picture, which stretches from a preferred 231
        // pixels, and the layers panel at its preferred height; all three share the full width.
        GroupLayout jDialog1Layout = new GroupLayout(getContentPanel());
        getContentPanel().setLayout(jDialog1Layout);
        jDialog1Layout.setHorizontalGroup(
            jDialog1Layout.createParallelGroup()
                .addGroup(GroupLayout.Alignment.TRAILING, jDialog1Layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(jDialog1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                        .addComponent(centerImageLabel, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 380, Short.MAX_VALUE)
                        .addComponent(groupPanel, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addGroup(jDialog1Layout.createSequentialGroup()
                            .addComponent(jLabel1)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(filenameLabelConfig, GroupLayout.DEFAULT_SIZE, 245, Short.MAX_VALUE)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(browseBtn)))
                    .addContainerGap())
        );
        jDialog1Layout.setVerticalGroup(
            jDialog1Layout.createParallelGroup()
                .addGroup(GroupLayout.Alignment.LEADING, jDialog1Layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(jDialog1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(jLabel1)
                        .addComponent(filenameLabelConfig, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(browseBtn))
                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                    .addComponent(centerImageLabel, GroupLayout.DEFAULT_SIZE, 231, Short.MAX_VALUE)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(groupPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addContainerGap())
        );

		//Forge behavior
		forgeBehavior();		
	}

	
	private void forgeBehavior() {
		
		// If the image cannot be read the label gets a null icon and the page still loads.
		Icon centerImageIcon = null;
		try {
			centerImageIcon = ImagePool.getImagePool().getIcon(Path.IMAGES_WIZARDS_DXF_IMPORT_LAYERS, true);
		} catch (IOException e) {
			//TODO: Log error
		}
		centerImageLabel.setIcon(centerImageIcon);
		
		
		// Disabled here, so this page only displays the file chosen earlier.
		browseBtn.setEnabled(false);
		browseBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
            	File chosenFile = wizmodel.launchFileChooser();
            	filenameLabelConfig.setText(chosenFile.getName());
            }
        });
		
		// Initial selection matches the unconsolidated default the DXF model sets when none
		// exists; runPreVisibleAction resyncs it anyway.
		keepRadio.setSelected(true);
		keepRadio.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Radio clicks write straight through the model to the command, so the choice
				// holds even if the user goes back without pressing Next.
				wizmodel.setLayerConsolidated(false);
			}
		});

		mergeRadio.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				wizmodel.setLayerConsolidated(true);
			}
		});

	}
	
	@Override
	public void runPostVisibleAction() {
		//DO NOTHING
	}

	@Override
	public void runPreHideAction() {
		//DO NOTHING
	}

	@Override
	public void runPreVisibleAction() {
		//Set the filename text		
		filenameLabelConfig.setText(wizmodel.getUserFile().getName());
		// An empty name, e.g. for a root path, falls back to the model's prompt text.
		if(filenameLabelConfig.getText().isEmpty()){
			filenameLabelConfig.setText(wizmodel.getEmptyFileMessage());
		}

		//mergeradio
		if(wizmodel.isLayerConsolidated()){
			// setSelected does not fire ActionListeners, so syncing the radios from the model does
			// not write back to it.
			mergeRadio.setSelected(true);
		}else{
			keepRadio.setSelected(true);
		}
	}

}
