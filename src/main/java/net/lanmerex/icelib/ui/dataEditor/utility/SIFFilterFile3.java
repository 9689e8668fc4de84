/*
 * Prunes a SIF key=value configuration down to the PO blocks reachable from a starting set of ids.
 * The result is written into a temp subfolder and then copied into the given folder. In file mode
 * a SIF file is rewritten pass after pass: each pass drops PO blocks whose id is neither a
 * starting id nor named by any SO line, until a pass drops nothing. In database mode the starting
 * ids are looked up in type_po and their attributes and options are loaded. Each option's linked
 * types are then followed transitively, and the gathered tree is written out as PO, ON and SO
 * lines.
 */
package net.lanmerex.icelib.ui.dataEditor.utility;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.lanmerex.icelib.dataimport.FileReaderSIF;
import net.lanmerex.icelib.dataimport.ValuePair;
import net.lanmerex.icelib.ui.dataEditor.sif.Attribute;
import net.lanmerex.icelib.ui.dataEditor.sif.Option;
import net.lanmerex.icelib.ui.dataEditor.sif.Type;
import net.lanmerex.utilities.IceFileUtilities;
import net.lanmerex.utilities.IceOptionPane;

public class SIFFilterFile3 {

	/**
	 * Static, so the loaded type tree and the statement below are shared by every instance;
	 * initialize replaces this list at the start of each database run.
	 */
	private static List<Type> types = new ArrayList<Type>();
	/**
	 * Type ids met as option links during one populateTypes round; they become new Type entries at
	 * the end of that round and are then cleared.
	 */
	private List<String> toAdd = new ArrayList<String>();
	/**
	 * Ids already loaded in the current database run; a type whose id is here is not loaded again,
	 * which keeps cyclic option links from looping forever.
	 */
	private List<String> finishedPOs;

	/**
	 * Reset to true at the start of each file pass and cleared when that pass drops a PO block,
	 * which triggers another pass.
	 */
	private boolean isdone = true;

	private HashSet<String> currentSOs = new HashSet<String>();
	/**
	 * The caller's set is kept, not copied, and getOptions adds linked type ids to it, so the
	 * caller sees them after a database run.
	 */
	private HashSet<String> currentGOs = new HashSet<String>();

	private File startfile;
	private File currentfile;
	private File finishfile;

	private FileReaderSIF currentReader;

	private String folder;
	private String filename;

	private static Statement statement;

	private boolean useFiles;

	public SIFFilterFile3(File startfile, HashSet<String> currentGOs, String folder) {
		this.startfile = startfile;
		this.currentGOs = currentGOs;
		this.folder = folder;
		useFiles = true;
	}

	public SIFFilterFile3(Statement statement, HashSet<String> currentGOs, String folder, String filename) {
		this.filename = filename;
		this.folder = folder;
		SIFFilterFile3.statement = statement;
		this.currentGOs = currentGOs;
		useFiles = false;
	}

	/**
	 * Creates folder\temp if absent, runs the mode chosen by the constructor and shows DONE. I/O
	 * and null-pointer failures are printed and end the run without the dialog, while SQL failures
	 * reach the caller.
	 */
	public void runFilter() throws SQLException {
		try {
			String tempPath = folder + "\\temp";
			File file = new File(tempPath);
			if (!file.exists())
				file.mkdir();

			if (useFiles)
				finishfile = runFilter(startfile, tempPath);
			else
				finishfile = runFilter(statement, tempPath);

			IceOptionPane.showMessageDialog(null, "DONE");
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	private File runFilter(Statement statement, String tempPath) throws IOException, NullPointerException,
			SQLException {
		finishedPOs = new ArrayList<String>();
		currentfile = currentfile;
		// Output goes to the temp folder under the name plus X, and is copied to folder\filename
		// once fully written.
		finishfile = new File(tempPath + "\\" + filename + "X");

		FileWriter fileWriter = new FileWriter(finishfile);
		BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);

		initialize();

		populateTypes(true);

		for (Type temp : types) {
			// A type without options is left out of the output entirely, attributes included.
			if (temp.getOptions().size() == 0)
				continue;

			fileWriter.write("PO=" + temp.getTypeId() + "\n");
			for (Attribute att : temp.getAttributes())
				fileWriter.write(att.getAttributeId() + "=" + att.getValue() + "\n");
			for (Option theOption : temp.getOptions()) {
				fileWriter.write("ON=" + theOption.getOptionId() + "\n");

				for (Attribute att : theOption.getAttributes())
					fileWriter.write(att.getAttributeId() + "=" + att.getValue() + "\n");
				for (String type : theOption.getLwTypes())
					fileWriter.write("SO=" + type + "\n");
			}
		}

		fileWriter.close();

		File output = new File(folder + "\\" + filename);
		IceFileUtilities.copyFile(finishfile, output);
		return output;
	}

	private File runFilter(File currentfile, String tempPath) throws IOException, NullPointerException {
		isdone = true;
		if (currentfile == null) {
			System.err.println("[SIFFilterFile3.runFilter(...)]DONT GIVE ME NULL FILES TO PARSE");
			throw new NullPointerException("[SIFFilterFile3.runFilter(...)] DONT GIVE ME NULL FILES TO PARSE");
		} else
			this.currentfile = currentfile;

		String filename = currentfile.getName();

		// Each pass writes to its input's name plus X, so the second pass reads nameX and writes
		// nameXX, and so on.
		finishfile = new File(tempPath + "\\" + filename + "X");

		FileWriter fileWriter = new FileWriter(finishfile);
		BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);

		// SO references are gathered from the whole file before filtering, so a PO block
		// referenced by an SO line further down is still kept.
		currentSOs = populateCurrentSOs(currentfile);

		currentReader = new FileReaderSIF(currentfile);
		if (currentReader != null) {
			boolean willWrite = false;
			ValuePair currentValuePair;
			// Lines ahead of the first PO key are kept, since willWrite starts false; each PO line
			// decides for itself and every following line up to the next PO.
			while (!currentReader.isEOF() && currentReader.getPreviewKey() != null) {
				currentValuePair = currentReader.readNextLine();
				if (currentValuePair
						!= null) {
					if ((currentValuePair.getKey() != null) && (currentValuePair.getValue() != null)) {
						// willWrite set means the current PO block is skipped
						if (currentValuePair.getKey().equals("PO"))
							if (currentGOs.contains(currentValuePair.getValue()) || currentSOs.contains(currentValuePair.getValue())) {
								willWrite = false;
							} else {
								willWrite = true;
								isdone = false;
							}
						if (!willWrite) {
							bufferedWriter.append(currentValuePair.getKey() + "=" + currentValuePair.getValue() + "\n");
						}
					}
				}
			}
		}

		bufferedWriter.close();
		currentReader.closeFile();

		// filter the result again until no unreferenced PO block was dropped
		if (!isdone) {
			// Example: start ids {A}, blocks PO=A with SO=C, PO=C with SO=D, PO=D, PO=E. Pass one
			// finds SOs {C, D}, keeps A, C and D, and drops E; pass two drops nothing and
			// finishes. If A had no SO line, pass one would drop C and E, and pass two would then
			// drop D, whose only reference was in C.
			finishfile = runFilter(finishfile, tempPath);
		} else {
			// The final copy takes the original start file's name, not the X-suffixed name of the
			// last pass.
			filename = startfile.getName();
			File output = new File(folder + "\\" + filename);
			IceFileUtilities.copyFile(finishfile, output);
			return output;
		}

		return finishfile;
	}

	/**
	 * Clears and refills the shared currentSOs field and returns that same set; the SO key is
	 * matched case-insensitively, unlike the PO key in the filter.
	 */
	private HashSet<String> populateCurrentSOs(File currentfile2) throws IOException {
		currentSOs.clear();

		FileReaderSIF tempReader = new FileReaderSIF(currentfile2);
		ValuePair currentValue;
		while (tempReader != null && !tempReader.isEOF() && tempReader.getPreviewKey() != null) {
			currentValue = tempReader.readNextLine();
			if (currentValue.getKey() != null) {
				if (currentValue.getKey().equalsIgnoreCase("SO")) {
					if (currentValue.getValue() != null) {
						currentSOs.add(currentValue.getValue());
					}
				}
			}
		}
		tempReader.closeFile();
		return currentSOs;
	}

	private void initialize() throws SQLException {
		types = new ArrayList<Type>();
		ResultSet set = statement.executeQuery("select * from type_po");

		while (set.next()) {
			// Only rows whose first column is a starting id become types, each marked unprocessed.
			if (currentGOs.contains(set.getString(1))) {
				types.add(new Type(set.getString(1), false));
			}
		}
	}

	/**
	 * Each call loads attributes and options for every unprocessed type whose id is not yet
	 * finished, then adds types for the ids queued in toAdd and recurses. It stops after a round
	 * that loads nothing. Unprocessed types whose id was already finished are removed as
	 * duplicates. The round1 flag is not read.
	 */
	private void populateTypes(boolean round1) throws SQLException {
		int trues = 0;
		List<Type> notinit = new ArrayList<Type>();
		for (Type t : types) {
			if ((t.isProcessed() == false) && !finishedPOs.contains(t.getTypeId())) {
				trues++;
				t.setProcessed(true);
				t.getAttributes().addAll(getAttributes(t));
				t.getOptions().addAll(getOptions(t));
				finishedPOs.add(t.getTypeId());
			}
			if (t.isProcessed() == false) {
				notinit.add(t);
			}
		}

		for (String s : toAdd) {
			if (types.contains(s) == false)
				types.add(new Type(s, false));
		}

		for (Type t : notinit) {
			types.remove(t);
		}

		toAdd.clear();

		if ((trues > 0))
			populateTypes(false);
		return;
	}

	private List<Option> getOptions(Type t) throws SQLException {
		List<Option> retval = new ArrayList<Option>();

		PreparedStatement query = statement.getConnection().prepareStatement(
				"select o.id, o.option_id, o.type_id from type_option t join option_on o where t.option_id = o.id and t.type_id = ?;");
		query.setString(1, t.getTypeId());

		ResultSet optionSet = query.executeQuery();

		Map<String, List<String>> bigMap = new HashMap<String, List<String>>();
		Map<String, Long> idMap = new HashMap<String, Long>();
		while (optionSet.next()) {
			long id = optionSet.getLong(1);
			String optionID = optionSet.getString(2);
			String lwType = optionSet.getString(3);

			// Rows with a blank option_id yield no option; a repeated option_id keeps the id from
			// its last row but collects the linked types of all its rows.
			if (!(optionID.trim().length() == 0)) {
				idMap.put(optionID, id);

				List<String> types = bigMap.get(optionID);
				if (types == null) {
					types = new ArrayList<String>();
					bigMap.put(optionID, types);
				}
			}
			if (lwType != null && (lwType.trim().length() != 0) && bigMap.containsKey(optionID)) {
				List<String> list = bigMap.get(optionID);
				list.add(lwType);
			}
		}
		query.close();

		Option tempOption;
		for (Iterator<String> iterator = idMap.keySet().iterator(); iterator.hasNext();) {
			String temp = iterator.next();
			tempOption = new Option(temp, idMap.get(temp));
			tempOption.setLwTypes(bigMap.get(temp));

			// Every linked type is queued for the next populateTypes round and added to
			// currentGOs, so it is loaded and later written as its own PO block.
			for (String lt : tempOption.getLwTypes()) {
				toAdd.add(lt);
				currentGOs.add(lt);
			}
			retval.add(tempOption);
			// Option attributes are fetched by the option's numeric id, not by its option_id
			// string.
			tempOption.setAttributes(getOptionAttributes(tempOption));
		}

		return retval;

	}

	private List<Attribute> getOptionAttributes(Option it) throws SQLException {
		List<Attribute> retval = new ArrayList<Attribute>();

		String query = "select attribute_id, value from option_attributes where id = '" + it.getId() + "';";
		ResultSet attributes = statement.executeQuery(query);
		while (attributes.next()) {
			retval.add(new Attribute(attributes.getString(1), attributes.getString(2)));
		}

		return retval;
	}

	private List<Attribute> getAttributes(Type t) throws SQLException {
		List<Attribute> retval = new ArrayList<Attribute>();

		PreparedStatement query = statement.getConnection().prepareStatement(
				"select attribute_id, value from type_attributes where type_id = ?;");
		query.setString(1, t.getTypeId());

		ResultSet attributes = query.executeQuery();
		while (attributes.next()) {
			retval.add(new Attribute(attributes.getString(1), attributes.getString(2)));
		}
		query.close();

		return retval;
	}

}
