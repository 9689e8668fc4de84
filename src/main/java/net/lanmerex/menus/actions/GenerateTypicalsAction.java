/*
 * Box action that reads a CSV of type names and attribute names, then builds one stamp per
 * possible option of each listed type. For each option it creates a fresh entity, derives a name,
 * a description and a 70x70 icon, and schedules a command. That command adds the entity to the
 * solution, selects it and schedules stamp creation under the palette's selected tree path. The
 * whole file is parsed before any generation starts. A failure for one option is printed and that
 * option is skipped.
 */
package net.lanmerex.menus.actions;

import com.dalmedex.icebox.icecore.aspects.IceAttributesProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.IceModificationProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.IceSelectionProvisoryAspect;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.tree.TreePath;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icecomponents.box.IceBoxAction;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.commandmodules.Command;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.icelib.main.commandmodules.CreateStampCommand;
import net.lanmerex.icelib.main.commandmodules.exception.CommandException;
import net.dalmedex.icebox.palette.createstamp.IteStampContainer;
import net.dalmedex.icebox.utilities.Resource;
import net.dalmedex.icecore.plugin.PluginManager;

public class GenerateTypicalsAction extends IceBoxAction{
	
	/**
	 * Static, so it is shared by all instances; it is set to the user's Desktop on first use and
	 * later holds the last chosen directory.
	 */
	public static File previousDirectory = null;

	public GenerateTypicalsAction() {
		super("Generate Typicals...", null);
	}
	
	@Override
	public void boxActionPerformed(IceBoxMainPanel panel){
		JOptionPane.showMessageDialog(panel.getMainFrame(), "Load a csv file with each line containing the type name, the attribute to use for name, and tool tip (description)");
		
		JFileChooser fileChooser = new JFileChooser();
		if (previousDirectory != null) {
			fileChooser.setCurrentDirectory(previousDirectory);
		} else {
			previousDirectory = new File(System.getProperty("user.home") + "/Desktop");
			fileChooser.setCurrentDirectory(previousDirectory);
		}
		
		// Cancelling the chooser ends the action with nothing read or generated.
		if (fileChooser.showOpenDialog(panel.getMainFrame()) == JFileChooser.APPROVE_OPTION) {
			File file = fileChooser.getSelectedFile(); 
			
			previousDirectory = fileChooser.getCurrentDirectory();
			
			BufferedReader reader = null;
			String line = "";
			List<TypicalDataRecord> typicalDataRecords = new ArrayList<TypicalDataRecord>();
			
			try  {
	            reader = new BufferedReader(new FileReader(file));
	            
	            while ((line = reader.readLine()) != null)
				{
					// Plain comma split with no quoting or trimming: "Light,Name,Desc" gives three
					// fields. Lines with fewer than three fields are skipped, extra fields are
					// ignored, and a header line is read as data.
					String[] record = line.split(",");
					if (record.length < 3)
					{
						continue;
					}
					
					String typeName = record[0];
					String nameAttribute = record[1];
					String descAttribute = record[2];
					
					typicalDataRecords.add(new TypicalDataRecord(typeName, nameAttribute, descAttribute));
				}
			} catch (IOException e)  {
				e.printStackTrace();
			} finally  {
				try {
					if (reader != null) {
						reader.close();
					}
				}  catch (IOException e)  {
					e.printStackTrace();
				}
			}
			
			generateTypicals(typicalDataRecords);
		}
		
	}

	/**
	 * Each record yields one typical per possible option, e.g. a type with four options schedules
	 * four commands.
	 */
	private void generateTypicals(List<TypicalDataRecord> typicalDataRecords) {
		for (TypicalDataRecord tdr : typicalDataRecords)
		{
			TypeObject lType = Solution.typeObjectByName(tdr.getTypeName());
			
			for(OptionObject oo : lType.getPossibleOptionVector())
			{
				generateTypical(lType, oo, tdr.getNameAttribute(), tdr.getDescAttribute());
		    }
		}
		
	}
	
	private void generateTypical(TypeObject lType, OptionObject oo, String nameAttribute, String descAttribute){
		try {
			// The entity class is resolved through the plugin instantiator and must have a public
			// (String, TypeObject, OptionObject) constructor; the option id is passed as the
			// string.
			Class entityClass = PluginManager.getIceClassInstantiator().forName(lType.getEntityClass().getName());
			Constructor cons = entityClass.getConstructor(String.class, TypeObject.class, OptionObject.class);
			EntityObject eo = (EntityObject) cons.newInstance(oo.getId(), lType, oo);
			
			// If the attribute has a value on the new entity, that value becomes the name; if the
			// lookup gives null, the attribute name itself is used. The description follows the
			// same rule.
			String name = eo.getAspect(IceAttributesProvisoryAspect.class).stringValue(nameAttribute);
			if (name == null)
			{
				name = nameAttribute;
			}
			
			String desc = eo.getAspect(IceAttributesProvisoryAspect.class).stringValue(descAttribute);
			if (desc == null)
			{
				desc = descAttribute;
			}
			
			// If the icon file cannot be read, the icon is null and the command is still
			// scheduled.
			File file = Resource.getFileResource(oo, "Option_Icon_Path", "Option_Large_Icon_File");
			Image ico = getImageFromPath(file);
			
			AutoGenerateTypicalCommand cmd = new AutoGenerateTypicalCommand(IceBoxApp.getMainPanel().getSolution(), eo, name, desc, ico);
			cmd.scheduleExecute(CommandModule.getIceConsole());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Returns the image scaled smoothly to 70x70, or null on any failure. ImageIO.read returns
	 * null for an unrecognised format, so the scaling call throws and the method also returns
	 * null.
	 */
	private Image getImageFromPath(File aFile)
	{
		BufferedImage aTypicalImageToUse = null;
		
		try {
			FileInputStream imageStream = new FileInputStream(aFile);
			aTypicalImageToUse = ImageIO.read(imageStream);
			imageStream.close();
			
			return aTypicalImageToUse.getScaledInstance(70, 70, Image.SCALE_SMOOTH);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}
	
	/**
	 * One parsed CSV line: the type name, the attribute for the stamp name, and the attribute for
	 * the tool tip.
	 */
	class TypicalDataRecord{
		
		private String typeName;
		
		private String nameAttribute;
		
		private String descAttribute;
		
		public TypicalDataRecord(String typeName, String nameAttribute, String descAttribute){
			this.typeName = typeName;
			this.nameAttribute = nameAttribute;
			this.descAttribute = descAttribute;
		}

		public String getTypeName() {
			return typeName;
		}

		public String getNameAttribute() {
			return nameAttribute;
		}

		public String getDescAttribute() {
			return descAttribute;
		}
	}
	
	/**
	 * Prepares the entity and the selection, then hands stamp creation to a separately scheduled
	 * CreateStampCommand.
	 */
	class AutoGenerateTypicalCommand extends Command {
		
		private EntityObject entity;
	    private String name;       // stamp name
	    private String desc;       // description name
	    private Image typicalImageToUse;

	    public AutoGenerateTypicalCommand(Solution sol, EntityObject eo, String n, String d, Image typicalImg) {
	        super(sol, true);
	        
	        entity = eo;
	        
	        name = n;

	    	desc = d;
	    	
	        typicalImageToUse = typicalImg;
	    }
	    
	    @Override
	    protected boolean doAction() throws CommandException{
	    	entity.getAspect(IceModificationProvisoryAspect.class).setModified(true);
	    	entity.solve();
	    	
	    	solution.addToTree(entity);
	    	
	    	// Clears the selection flag on every selected entity that has the selection aspect
	    	// before the new entity is selected.
	    	for(IceEntity is : solution.getSelectedIceEntities()){
	        	IceSelectionProvisoryAspect isa = is.findAspect(IceSelectionProvisoryAspect.class);
	        	if(isa != null){
	        		isa.setSelected(false);
	        	}
	        }
	    	
	    	entity.setSelected(true);
	    	
	        TreePath treeElement = IceBoxApp.getMainPanel().getRender2D().getIce2dPanel().getIce2dProductPalette().getProductPaletteTree().getSelectionPath();
	    	
	        IteStampContainer cont = new IteStampContainer(treeElement,name,desc,true);
	        
	        new CreateStampCommand(solution, cont,typicalImageToUse).scheduleExecute(CommandModule.getIceConsole());
	      
	        // Returns true even though the stamp command has only been scheduled, not run.
	        return true;
	    }
	    
	}

}
