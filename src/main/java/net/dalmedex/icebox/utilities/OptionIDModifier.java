/*
 * Turns a two-column Excel sheet of old and new names into one of two outputs: printed SQL that
 * moves type and lightweight-type ids, or renamed and rewritten asset files. main asks which mode
 * to use, stores the chosen workbook in the shared static excellFile, and dispatches. init must
 * run first because validateFile reads extParseExclude, and buildNamingMap must fill nameMap
 * before parseString is called. The SQL mode only prints statements to standard output. The asset
 * mode walks the chosen folders and applies every mapping to each file's name and text, then
 * writes, renames or moves the file.
 */
package net.dalmedex.icebox.utilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.read.biff.BiffException;

import net.lanmerex.icelib.main.LightWeightTypeObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.utilities.IceOptionPane;
import net.dalmedex.common.ui.IceFileChooser;

public class OptionIDModifier {

	/**
	 * Set by a dialog on each asset run. When true, validateFile moves a file it neither rewrote
	 * nor renamed into a DELETE_DIR folder beside it.
	 */
	public static boolean deleteDir;
	public static File excellFile;
	/**
	 * Each entry is "old" + namingDelimiter + "new", in sheet row order. The order matters because
	 * parseString applies the entries one after another.
	 */
	public static ArrayList<String> nameMap;
	/**
	 * Also passed to String.split as a regular expression; a tab has no special meaning there.
	 */
	public static String namingDelimiter = "\t";
	/**
	 * Extensions are compared exactly and case-sensitively, so "png" is skipped but "PNG" is still
	 * read and rewritten.
	 */
	public static ArrayList<String> extParseExclude;
	public static String DELETE_DIR = "DeleteMe";

	public static void init(){
		extParseExclude = new ArrayList<String>();
		extParseExclude.add("png");
		extParseExclude.add("jpg");
		extParseExclude.add("max");
	}
	
	public static void main(String[] args) {
		init();
		long startTime = System.currentTimeMillis();
		// YES leads to the database SQL, NO to the asset renaming, and CANCEL skips everything,
		// including the timing print.
		int result = IceOptionPane.showConfirmDialog(null, "Yes for DB, No for Assets", "Modify Database?", JOptionPane.YES_NO_CANCEL_OPTION);
		if(result != JOptionPane.CANCEL_OPTION){
			IceFileChooser jfc = new IceFileChooser();
			jfc.setMultiSelectionEnabled(false);
			jfc.setApproveButtonText("Open Excell");
			jfc.setFileFilter(new FileNameExtensionFilter("Excell Files", "xls"));
			int flag = jfc.showOpenDialog(null);
			if(flag == JFileChooser.APPROVE_OPTION){
				excellFile = jfc.getSelectedFile();	
			}
			// In DB mode a chosen workbook drives the SQL. Without one, the user is asked for a
			// plain from/to string instead.
			if (result == JOptionPane.YES_OPTION) {
				if(flag == JFileChooser.APPROVE_OPTION){
					excellFile = jfc.getSelectedFile();	
					replaceOptionsUsingExcell();
				}else{
					replaceOptionsUsingString();
				}
			} else if (result == JOptionPane.NO_OPTION) {
				// Asset mode needs the workbook for its naming map, so nothing happens if the
				// chooser was cancelled.
				if(flag == JFileChooser.APPROVE_OPTION){
					renameAssetsUsingExcell();
				}
			}
			System.out.println("Operation completed in " + (System.currentTimeMillis() - startTime) + " millis.");
		}
	}
	
	public static void renameAssetsUsingExcell(){
		IceFileChooser jfc = new IceFileChooser();
		jfc.setFileSelectionMode(IceFileChooser.FILES_AND_DIRECTORIES);
		jfc.setApproveButtonText("Open File Structure");
		jfc.setMultiSelectionEnabled(true);
		int returnVal = jfc.showOpenDialog(null);
        if(returnVal == IceFileChooser.APPROVE_OPTION) {
            File[] files = jfc.getSelectedFiles();
            ArrayList<File> devFiles = new ArrayList<File>();
            for (int i = 0; i < files.length; i++) {
				devFiles.add(files[i]);
			}
            // devFiles grows while this loop runs, and size() is re-read on each pass, so the
            // contents of every nested folder are also reached, breadth first.
            for (int i = 0; i < devFiles.size(); i++) {
				File devFile = devFiles.get(i);
	            if (devFile.isDirectory()) {
					File[] fileList = devFile.listFiles();
					for (int j = 0; j < fileList.length; j++) {
						devFiles.add(fileList[j]);
					}
				}
			}
            // Asked before the map is built, so the answer applies to the whole run.
            deleteDir = IceOptionPane.showConfirmDialog(null, "Move untouched files to " + DELETE_DIR + " folder?", "Move untouched files?", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
            if(buildNamingMap(excellFile)){
            	System.out.println("Checking " + devFiles.size() + " files and folders");
            	for (File file : devFiles) {
            		//check files for validity and rename if necessary
            		if(file.isFile() && !file.getParentFile().getName().equals(DELETE_DIR)){
	            		validateFile(file);
            		}
				}
            }
	    }
	}
	
	public static boolean buildNamingMap(File excellFile){
		try {
			WorkbookSettings settings = new WorkbookSettings();
			settings.setSuppressWarnings(true);
			// Only columns A and B of the first sheet are read, starting at row 0.
			Workbook wb = Workbook.getWorkbook(excellFile, settings);
			Sheet sheet = wb.getSheet(0);
			int x = 0, y = 0;
			
			Cell a1 = sheet.getCell(x, y);
			Cell a2 = sheet.getCell(x + 1, y);
			System.out.println("Creating naming map");
			nameMap = new ArrayList<String>();
			while(a1 != null && a2 !=null){
				String oldName = sheet.getCell(x, y).getContents();
				String newName = sheet.getCell(x + 1, y).getContents();
				// Rows with an empty old name are dropped. An empty new name is kept and turns the
				// old text into nothing.
				if(oldName != null && !oldName.equals("")){
					System.out.println(oldName + " - " + newName);
					nameMap.add(oldName + namingDelimiter + newName);
				}
				y++;
				// Reading past the last row throws ArrayIndexOutOfBoundsException, which is how
				// the loop ends.
				try{
					a1 = sheet.getCell(x, y);
					a2 = sheet.getCell(x + 1, y);
				}catch(ArrayIndexOutOfBoundsException e){
					a1 = null;
					a2 = null;
				}
			}
			return true;
		} catch (BiffException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * The steps run in a fixed order and each attempted rewrite or rename returns: rewrite the
	 * content under the new name, else rename, else optionally move into DeleteMe. An existing
	 * file at a different target path is never overwritten; the method falls through to the next
	 * step instead.
	 */
	public static void validateFile(File devFile){
		// Computed before the content check because both the rewrite and the rename steps need the
		// mapped target path.
		File file = validateFileName(devFile);
		// For "a.b.png" the pieces are ["a","b","png"] and fileExt is "png". A name with no dot
		// keeps "" and is therefore parsed.
		String[] dats = devFile.getName().split("\\.");
		String fileExt = "";
		if(dats.length > 1)
			fileExt = dats[dats.length - 1];
		if(!extParseExclude.contains(fileExt)){
			String content = readFile(devFile);
			String newContent = parseString(content);
			if(!content.equals(newContent)){
				// When the name is unchanged, the file is overwritten in place and must not be
				// deleted afterwards.
				boolean sameFile = file.getName().equals(devFile.getName());
				if(!file.exists() || sameFile){
					// The old file is removed only after a successful write to a new name, so a
					// failed write leaves the original in place.
					if(writeFile(file, newContent) && !sameFile)
						devFile.delete();
					return;
				}
			}
		}
		// Reached when the content needed no change, the extension is excluded, or the new-name
		// file already exists.
		if(!file.getName().equals(devFile.getName())){
			if(!file.exists()){
				System.out.println("Renaming file: " + file.getAbsolutePath());
				devFile.renameTo(file);
				return;
			}
		}
		if(deleteDir){
			// The folder is created next to the file. mkdir's result is ignored, so an existing
			// folder is reused.
			File filePath = new File(devFile.getParentFile().getAbsolutePath() + "/" + DELETE_DIR);
			filePath.mkdir();
			File newFile = new File(filePath.getAbsolutePath() + "/" + devFile.getName());
			devFile.renameTo(newFile);
		}
	}
	
	public static File validateFileName(File devFile){
		String oldName = devFile.getName();
		String newName = parseString(oldName);
		// Only the name is mapped; the file stays in the same parent folder.
		File file = new File(devFile.getParentFile().getPath() + "/" + newName);
		return file;
	}
	
	public static String readFile(File devFile){
		StringBuffer sb = new StringBuffer();
		try {
			System.out.println("Reading file: " + devFile.getAbsolutePath());
			FileInputStream fis = new FileInputStream(devFile);
			byte[] buffer = new byte[1024];
			int read = 0;
			// Reads in 1024-byte chunks and decodes each chunk with the platform default charset.
			// On an IOException, whatever was read so far is returned, possibly "".
			while((read = fis.read(buffer)) > 0){
				sb.append(new String(buffer,0,read));
			}
			fis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	public static boolean writeFile(File file, String content){
		try {
			System.out.println("Writing file: " + file.getAbsolutePath());
			FileOutputStream fos = new FileOutputStream(file);
			// Encodes with the platform default charset. A false return tells validateFile to keep
			// the source file.
			fos.write(content.getBytes());
			fos.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	public static String parseString(String checkString){
		for (String naming : nameMap) {
			// The -1 limit keeps a trailing empty string, so "abc\t" gives names[1] == "" rather
			// than failing on a missing element.
			String[] names = naming.split(namingDelimiter, -1);
			String oldName = names[0];
			String newName = names[1];
			// Each mapping sees the output of the earlier ones. With maps A→B then B→C, "A"
			// becomes "B" and then "C".
			if(checkString.contains(oldName)){
				checkString = checkString.replace(oldName, newName);
			}
		}
		return checkString;
	}
	
	@SuppressWarnings("unused")
	public static void replaceOptionsUsingExcell() {
		try {
			WorkbookSettings settings = new WorkbookSettings();
			settings.setSuppressWarnings(true);
			Workbook wb = Workbook.getWorkbook(excellFile, settings);
			Sheet sheet = wb.getSheet(0);
			int x = 0, y = 0;
			
			Cell a1 = sheet.getCell(x, y);
			Cell a2 = sheet.getCell(x + 1, y);
			
			// Unlike buildNamingMap, empty rows are not skipped and still print queries. The fixed
			// prefixes map PAN_old to DCD_new.
			while(a1 != null && a2 !=null){
				String oldId = sheet.getCell(x, y).getContents();
				String newId = sheet.getCell(x + 1, y).getContents();
				printTypeQuery(oldId, newId, "PAN_", "DCD_");
				printLWTypeQuery(oldId, newId, "PAN_", "DCD_");
				
				y++;
				try{
					a1 = sheet.getCell(x, y);
					a2 = sheet.getCell(x + 1, y);
				}catch(ArrayIndexOutOfBoundsException e){
					a1 = null;
					a2 = null;
				}
			}
		} catch (BiffException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public static void replaceOptionsUsingString(){
		//prints the queries that change the old string to the new string in the ids of types and lightweight types
		String oldString = IceOptionPane.showInputDialog("From String");
		String newString = IceOptionPane.showInputDialog("To String");
		if(oldString != null && newString != null){
			// The world must be loaded before its types and lightweight types can be listed.
			Solution.initWorld();
			System.out.println("\n\n###################");
			System.out.println("#######TYPES#######");
			System.out.println("###################\n\n");
			for (TypeObject type : Solution.getWorldTypes().values()) {
				String oldId = type.getId();
				if(oldId.contains(oldString)){
					// replaceAll treats oldString as a regular expression and newString as a
					// replacement pattern, so characters such as '.' or '$' act specially.
					String newId = oldId.replaceAll(oldString, newString);
					printTypeQuery(oldId, newId, "", "");
				}
			}
			System.out.println("\n\n###################");
			System.out.println("######LWTYPES######");
			System.out.println("###################\n\n");
			for (LightWeightTypeObject type : Solution.getWorldLightWeightTypes().values()) {
				String oldId = type.getId();
				if(oldId.contains(oldString)){
					String newId = oldId.replaceAll(oldString, newString);
					printLWTypeQuery(oldId, newId, "", "");
				}
			}
		}
	}
	
	public static void printOptionQuery(String oldId, String newId, String oldPrefix, String newPrefix){
		// Each template has the literal words oldId and newId, which printQuery fills in. The
		// prefixes are joined in front, so "PAN_oldId" becomes "PAN_1234".
		String overrideQuery = "##Start newId from oldId" +
				"\nINSERT INTO options" +
				"\nSELECT '" + newPrefix + "newId', description" +
				"\nFROM options" +
				"\nWHERE option_id = '" + oldPrefix + "oldId';\n";
		String attributesQuery = "UPDATE attributes" +
				"\nSET option_id = '" + newPrefix + "newId'" +
				"\nWHERE option_id = '" + oldPrefix + "oldId';\n";
		// No prefix here: the bare ids are swapped inside every attribute value.
		String attributeValue = "UPDATE attributes" +
				"\nSET value =" +
				"\nREPLACE(value, 'oldId', 'newId');\n";
		String optionExtendsQuery = "UPDATE option_extends" +
				"\nSET option_id = '" + newPrefix + "newId'" +
				"\nWHERE option_id = '" + oldPrefix + "oldId';\n";
		String optionExtendsExtendsQuery = "UPDATE option_extends" +
				"\nSET extends = '" + newPrefix + "newId'" +
				"\nWHERE extends = '" + oldPrefix + "oldId';\n";
		String possibleOptionsQuery = "UPDATE possible_options" +
				"\nSET option_id = '" + newPrefix + "newId'" +
				"\nWHERE option_id = '" + oldPrefix + "oldId';\n";
		String requiredTypesQuery = "UPDATE required_types" +
				"\nSET option_id = '" + newPrefix + "newId'" +
				"\nWHERE option_id = '" + oldPrefix + "oldId';\n";
		String armAttributesQuery = "UPDATE arm_attributes" +
				"\nSET option_id = '" + newPrefix + "newId'" +
				"\nWHERE option_id = '" + oldPrefix + "oldId';\n";
		String deleteOption = "DELETE FROM options" +
				"\nWHERE option_id = '" + oldPrefix + "oldId';\n" +
				"##End newId from oldId\n\n";
		//start printing
		printQuery(overrideQuery, oldId, newId);
		printQuery(attributesQuery, oldId, newId);
		printQuery(attributeValue, oldId, newId);
		printQuery(optionExtendsQuery, oldId, newId);
		printQuery(optionExtendsExtendsQuery, oldId, newId);
		printQuery(possibleOptionsQuery, oldId, newId);
		printQuery(requiredTypesQuery, oldId, newId);
		printQuery(armAttributesQuery, oldId, newId);
		printQuery(deleteOption, oldId, newId);
	}
	
	public static void printTypeQuery(String oldId, String newId, String oldPrefix, String newPrefix){
		// The new row copies description and class_name from the old row. With oldId "1234", newId
		// "5678" and prefixes PAN_/DCD_, it selects type_id 'PAN_1234' and inserts 'DCD_5678'.
		String overrideQuery = "##Start newId from oldId" +
				"\nINSERT INTO types" +
				"\nSELECT '" + newPrefix + "newId', description, class_name" +
				"\nFROM types" +
				"\nWHERE type_id = '" + oldPrefix + "oldId';\n";
		String lwTypesQuery = "UPDATE lw_types" +
				"\nSET type_id = '" + newPrefix + "newId'" +
				"\nWHERE type_id = '" + oldPrefix + "oldId';\n";
		String prioritiesQuery = "UPDATE priorities" +
				"\nSET type_id = '" + newPrefix + "newId'" +
				"\nWHERE type_id = '" + oldPrefix + "oldId';\n";
		String possibleRequiredQuery = "UPDATE possible_required_types" +
				"\nSET type_id = '" + newPrefix + "newId'" +
				"\nWHERE type_id = '" + oldPrefix + "oldId';\n";
		String possibleAttributesQuery = "UPDATE possible_attributes" +
				"\nSET type_id = '" + newPrefix + "newId'" +
				"\nWHERE type_id = '" + oldPrefix + "oldId';\n";
		String snapSpacesQuery = "UPDATE snap_spaces" +
				"\nSET type_id = '" + newPrefix + "newId'" +
				"\nWHERE type_id = '" + oldPrefix + "oldId';\n";
		String snappersQuery = "UPDATE snappers" +
				"\nSET type_id = '" + newPrefix + "newId'" +
				"\nWHERE type_id = '" + oldPrefix + "oldId';\n";
		String triggerIndicatorsQuery = "UPDATE trigger_indicators" +
				"\nSET type_id = '" + newPrefix + "newId'" +
				"\nWHERE type_id = '" + oldPrefix + "oldId';\n";
		String triggerSpacesQuery = "UPDATE trigger_spaces" +
				"\nSET type_id = '" + newPrefix + "newId'" +
				"\nWHERE type_id = '" + oldPrefix + "oldId';\n";
		String deleteQuery = "DELETE FROM types" +
				"\nWHERE type_id = '" + oldPrefix + "oldId';\n" +
				"##End newId from oldId\n\n";
		//start printing
		printQuery(overrideQuery, oldId, newId);
		printQuery(lwTypesQuery, oldId, newId);
		printQuery(prioritiesQuery, oldId, newId);
		printQuery(possibleRequiredQuery, oldId, newId);
		printQuery(possibleAttributesQuery, oldId, newId);
		printQuery(snapSpacesQuery, oldId, newId);
		printQuery(snappersQuery, oldId, newId);
		printQuery(triggerIndicatorsQuery, oldId, newId);
		printQuery(triggerSpacesQuery, oldId, newId);
		printQuery(deleteQuery, oldId, newId);
	}
	
	public static void printLWTypeQuery(String oldId, String newId, String oldPrefix, String newPrefix){
		// Copies every listed column of the old lightweight type under the new id, keeping its
		// type_id link.
		String overrideQuery = "##Start newId from oldId" +
				"\nINSERT INTO lw_types" +
				"\nSELECT '" + newPrefix + "newId', type_id, named_point, positionX, positionY, positionZ, angleX, angleY, angleZ, scaleX, scaleY, scaleZ, named_angle, named_scale" +
				"\nFROM lw_types" +
				"\nWHERE lw_type_id = '" + oldPrefix + "oldId';\n";
		String possibleRequiredQuery = "UPDATE possible_required_types" +
				"\nSET lw_type_id = '" + newPrefix + "newId'" +
				"\nWHERE lw_type_id = '" + oldPrefix + "oldId';\n";
		String requiredQuery = "UPDATE required_types" +
				"\nSET lw_type_id = '" + newPrefix + "newId'" +
				"\nWHERE lw_type_id = '" + oldPrefix + "oldId';\n";
		String deleteQuery = "DELETE FROM lw_types" +
				"\nWHERE lw_type_id = '" + oldPrefix + "oldId';\n" +
				"##End newId from oldId\n\n";
		//start printing
		printQuery(overrideQuery, oldId, newId);
		printQuery(possibleRequiredQuery, oldId, newId);
		printQuery(requiredQuery, oldId, newId);
		printQuery(deleteQuery, oldId, newId);
	}
	
	public static void printQuery(String query, String oldId, String newId){
		// oldId is replaced first. The header "##Start newId from oldId" becomes "##Start 5678
		// from 1234" for the ids above. Both values are used as replaceAll replacement patterns.
		query = query.replaceAll("oldId", oldId);
		query = query.replaceAll("newId", newId);
		System.out.println(query);
	}
	
}
