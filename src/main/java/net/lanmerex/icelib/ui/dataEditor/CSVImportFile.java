/*
 * Reads a semicolon-separated file made of named blocks. A line "section=name" starts each block;
 * the next data line is its header, and later lines become maps from header field to value. The
 * constructor rejects a null or missing file with an exception. Read problems after that are only
 * logged. The getters turn the "types", "options" and "attributes" blocks into value objects on
 * first call and return the same cached list afterwards.
 */
package net.lanmerex.icelib.ui.dataEditor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class CSVImportFile {

	private static final Logger logger = Logger.getLogger(CSVImportFile.class);
			
	/**
	 * Rows per section name, in file order. A name that appears again appends to the same list,
	 * under a fresh header.
	 */
	private Map<String, List<Map<String, String>>> data;
	private List<CSVType> types;
	private List<CSVOption> options;
	private List<CSVAttribute> attributes;
		
	public CSVImportFile(File file) throws NullPointerException, IOException {
		if(file == null) {
			throw new NullPointerException("Cannot load null file");
		}
		if(!file.exists()) {
			throw new IOException("Cannot load non existent file");
		}
		this.data = new HashMap<String, List<Map<String, String>>>();
		importFile(file);
	}
	
	private void importFile(File file) {
		String section = null;
		String[] header = null;
		BufferedReader bw  = null;
		try {
			bw = new BufferedReader(new FileReader(file));
		} catch (FileNotFoundException e1) {
			logger.debug("[File Does Not Exist] File Not Found: " + file.getAbsolutePath(), e1);
		}
		try {
			for(String line = bw.readLine(); line != null; line = bw.readLine()) {
				// Blank lines, and lines whose trimmed text starts with "#", are skipped anywhere
				// in the file.
				if(!line.trim().startsWith("#") && (line.trim().length() > 0)) {
					// The section marker must start at the first character; it is not trimmed.
					if(line.startsWith("section=")) {
						// "section=types" gives "types"; with more "=" signs only the part between
						// the first two is kept.
						section = line.split("=")[1];
						// Cleared so the next data line is read as this block's header.
						header = null;
						if(data.get(section) == null) {
							data.put(section, new LinkedList<Map<String, String>>());
						}
					} else if(section != null) {
						if(header == null) {
							// The -1 limit keeps trailing empty fields, so "A;B;" yields three
							// names.
							header = line.split(";", -1);
						} else {
							if(section != null && header != null && line.trim().length() > 0) {
								Map<String, String> d = new HashMap<String, String>();
								String[] values = line.split(";", -1);
								logger.debug("Loading Line(" + values.length + "): " + line);
								// A row whose field count differs from the header still adds an
								// empty map. Trailing empty fields are kept, so with header
								// "A;B;C" the row "x;y;" has 3 fields, the last one empty.
								if(values.length == header.length) {
									for(int i = 0; i < values.length; i++) {
										d.put(header[i], values[i]);
									}
								}
								data.get(section).add(d);
							}
						}
					} else {
						// Data lines before any section line are logged and dropped.
						logger.debug("[Compile Error] Must define section before its data!");
					}
				}
			}
		} catch (IOException e) {
			logger.debug("Problem loading file", e);
		}
	}
	
	/**
	 * Built once. Empty maps from mismatched rows are skipped. The flags use Boolean.parseBoolean
	 * after trimming: " TRUE " is true and anything else false.
	 */
	public List<CSVType> getTypes() {
		if(types == null) {
			types = new LinkedList<CSVType>();
			if(data.get("types") == null) return types;//No types exist
			for(Map<String, String> d : data.get("types")) {
				if(d.isEmpty()) continue;
				String oldType = d.get("Old");
				String newType = d.get("New");
				boolean create_requiredTypes = Boolean.parseBoolean(d.get("Create_RequiredTypes").trim());
				boolean create_new = Boolean.parseBoolean(d.get("Create_New").trim());
				CSVType type = new CSVType(oldType, newType, create_new, create_requiredTypes);
				this.types.add(type);
			}
		}
		return types;
	}
	
	/**
	 * Built once, with no empty-map skip. A mismatched row gives an option with all text fields
	 * null and createNew false, because parseBoolean(null) is false. The New_PN column fills
	 * newPart and New_Part fills the flag.
	 */
	public List<CSVOption> getOptions() {
		if(options == null) {
			options = new LinkedList<CSVOption>();
			if(data.get("options") == null) return options;//No option modifications exist
			for(Map<String, String> d : data.get("options")) {
				String oldOption = d.get("Old_Option");
				String newOption = d.get("New_PN");
				String optionCode = d.get("Option_Code");
				boolean createNew = Boolean.parseBoolean(d.get("New_Part"));
				String catalog = d.get("Catalog");
				CSVOption option = new CSVOption(catalog, createNew, newOption, oldOption, optionCode);
				this.options.add(option);
			}
		}
		return options;
	}
	
	/**
	 * Attribute_Modifications holds colon-separated key=value pairs. Example: "color=red:size="
	 * gives (color, red) and (size, ""). A pair without "=" is skipped, "a=b=c" keeps only a and
	 * b, and "none" or a missing column gives nothing.
	 */
	public List<CSVAttribute> getAttributes() {
		if(attributes == null) {
			attributes = new LinkedList<CSVAttribute>();
			if(data.get("attributes") == null) return attributes;//No attribute modifications exist
			for(Map<String, String> d : data.get("attributes")) {
				String option = d.get("Option");
				String attributeMods = d.get("Attribute_Modifications");
				if(attributeMods != null && !attributeMods.equals("none")) {
					String[] attributeModArray = attributeMods.split(":");
					for(String s : attributeModArray) {
						String[] kv = s.split("=", -1);
						if(kv.length < 2) continue;
						CSVAttribute attribute = new CSVAttribute(option, kv[0], kv[1]);
						this.attributes.add(attribute);
					}
				}
			}
		}
		return attributes;
	}
	
	/**
	 * One type row: the old and new type names and its two creation flags.
	 */
	public class CSVType {
		private String oldType, newType;
		private boolean createNew, createRequiredTypes;
		public CSVType(String oldType, String newType, boolean createNew, boolean createRequiredTypes) {
			this.oldType = oldType;
			this.newType = newType;
			this.createNew = createNew;
			this.createRequiredTypes = createRequiredTypes;
		}
		
		public String getOldType() {
			return oldType;
		}

		public String getNewType() {
			return newType;
		}

		public boolean isCreateNew() {
			return createNew;
		}

		public boolean isCreateRequiredTypes() {
			return createRequiredTypes;
		}
	}
	
	public class CSVOption {
		
		private String oldPart;
		private String newPart;
		private String optionCode;
		private boolean createNewPart;
		private String catalogCode;
		
		/**
		 * Argument order differs from the getters: catalog code comes first, the option code last.
		 */
		public CSVOption(String catalogCode, boolean createNew, String newPart, String oldPart, String optionCode) {
			this.catalogCode = catalogCode;
			this.createNewPart = createNew;
			this.newPart = newPart;
			this.oldPart = oldPart;
			this.optionCode = optionCode;
		}

		public String getOldPart() {
			return oldPart;
		}

		public String getNewPart() {
			return newPart;
		}

		public String getOptionCode() {
			return optionCode;
		}

		public boolean isCreateNewPart() {
			return createNewPart;
		}

		public String getCatalogCode() {
			return catalogCode;
		}
	}	
	
	/**
	 * One key=value change from a row's Attribute_Modifications, tied to that row's Option value.
	 */
	public class CSVAttribute {
		private String option;
		private String key;
		private String value;
		
		public CSVAttribute(String option, String key, String value) {
			this.option = option;
			this.key = key;
			this.value = value;
		}

		public String getOption() {
			return option;
		}

		public String getKey() {
			return key;
		}

		public String getValue() {
			return value;
		}
	}

}
