/*
 * Builds the first DXF import page, where the user picks the source file. load creates a read-only
 * filename field, a browse button and a picture and lays them out, then forgeBehavior loads the
 * picture and wires the button to the model's file chooser. Next and Finish stay disabled until a
 * file is known: the browse handler enables them after a choice, and runPreVisibleAction
 * recomputes them and the shown name from the model's user file each time the page appears.
 */
package net.dalmedex.icebox.ui.wizard.pages.dxfimport;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

import net.dalmedex.icebox.ui.wizard.model.WizardModel;
import net.dalmedex.icebox.utilities.ImagePool;
import net.dalmedex.icebox.utilities.Path;

import org.apache.log4j.Logger;

public class DXFImportFileSelectPage extends DXFImportWizardPage{
	
	//WIDGETS
	private JButton browseBtn;
	private JLabel centerImageLabel;
	private JTextField filenameLabelConfig;
	private JLabel jLabel1;
	
	private static Logger logger = Logger.getLogger(DXFImportFileSelectPage.class);

	/**
	 * Constructor
	 * 
	 * @param name
	 * @param model
	 */
	public DXFImportFileSelectPage(String name, WizardModel model) {
		super(name, model);
	}
	
	@Override
	protected void load() {
		super.load();

		//VARIABLE INITIALIZATION
		jLabel1 = new JLabel();
		filenameLabelConfig = new JTextField();
		browseBtn = new JButton();
		centerImageLabel = new JLabel();
		
		//Page size
		setMaximumSize(new java.awt.Dimension(400, 350));
		setMinimumSize(new java.awt.Dimension(400, 350));
		setPreferredSize(new java.awt.Dimension(400, 350));

		//jlabel1
		jLabel1.setText("Filename:");
		//filename field
		filenameLabelConfig.setBackground(new java.awt.Color(255, 255, 255));
		// Not editable, so the file can only be set through the browse button.
		filenameLabelConfig.setEditable(false);
		filenameLabelConfig.setText("Choose a DXF or DWG File...");
		//browse button
		browseBtn.setText("Browse...");
		//image
		centerImageLabel.setBackground(new java.awt.Color(255, 255, 255));
		centerImageLabel.setOpaque(true);
		
		//LAYOUT
		GroupLayout gl_contentPanel = new GroupLayout(getContentPanel());
		getContentPanel().setLayout(gl_contentPanel);
		gl_contentPanel.setHorizontalGroup(
				gl_contentPanel.createParallelGroup(GroupLayout.Alignment.LEADING)
					.addGroup(gl_contentPanel.createSequentialGroup()
						.addContainerGap()
						.addGroup(gl_contentPanel.createParallelGroup(GroupLayout.Alignment.LEADING)
							.addComponent(centerImageLabel, GroupLayout.DEFAULT_SIZE, 380, Short.MAX_VALUE)
							.addGroup(gl_contentPanel.createSequentialGroup()
								.addComponent(jLabel1)
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(filenameLabelConfig, GroupLayout.DEFAULT_SIZE, 245, Short.MAX_VALUE)
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(browseBtn)))
						.addContainerGap())
				);
		gl_contentPanel.setVerticalGroup(
			gl_contentPanel.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(gl_contentPanel.createSequentialGroup()
					.addContainerGap()
					.addGroup(gl_contentPanel.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(jLabel1)
						.addComponent(filenameLabelConfig, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(browseBtn))
					.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
					.addComponent(centerImageLabel, GroupLayout.DEFAULT_SIZE, 294, Short.MAX_VALUE)
					.addContainerGap())
		);

		//Forge behavior and images
		forgeBehavior();		
	}

	
	/**
	 * Must run after load has created the widgets, since it sets the icon and listener on them.
	 */
	private void forgeBehavior(){
		
		//Center image
		Icon centerImageIcon = null;
		// A failed image read leaves the icon null and the page still loads without a picture.
		try {
			centerImageIcon = ImagePool.getImagePool().getIcon(Path.IMAGES_WIZARDS_DXF_IMPORT_START, true);
		} catch (IOException e) {
			//TODO: Log error
		}
		centerImageLabel.setIcon(centerImageIcon);
		
		
		browseBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// A null result, such as a cancelled chooser, leaves the field and buttons as they
				// were.
				File chosenFile = wizmodel.launchFileChooser();
				if(chosenFile != null){	
					//set the file name text
					filenameLabelConfig.setText(chosenFile.getName());					
					
					//check for valid filename
					if(!filenameLabelConfig.getText().isEmpty()){
						setNextButtonEnabled(true);
						setFinishButtonEnabled(true);
						wizmodel.refreshPage();
					}
				}
			}
		});
		
		//Disable next bttn
		setNextButtonEnabled(false);
		setFinishButtonEnabled(false);
	}

	
	@Override
	public void runPostVisibleAction() {
		//DO NOTHING
	}

	@Override
	public void runPreHideAction() {
		//Do nothing
	}

	@Override
	public void runPreVisibleAction() {
		//Button Enable/Disable
		if(wizmodel.getUserFile() == null){
			setNextButtonEnabled(false);
			setFinishButtonEnabled(false);
		}else{
			setNextButtonEnabled(true);
			setFinishButtonEnabled(true);
		}		
		
		String name = "";
		File file = wizmodel.getUserFile();
		if(file != null){
			name = file.getName();
			
		}
		//Set the filename text		
		filenameLabelConfig.setText(name);
		
		// With no file the empty name is replaced by the model's prompt text.
		if(filenameLabelConfig.getText().isEmpty()){
			filenameLabelConfig.setText(wizmodel.getEmptyFileMessage());
		}
		
	}
}
