/*
 * Runs a SIF analysis against the loaded world data and shows the result in a report window. The
 * constructor does all the work in a fixed order: it opens the report, initialises the world,
 * matches world options to the part numbers the SIF broker returns, and compiles the report. An
 * option is kept only if its Base_SKU is one of those parts and reflection on its possible types
 * yields at least one 3D model node name. Each such name is handed to the report as unmapped.
 * `main` routes standard output and error into log4j, then asks for a configuration file.
 */
package net.lanmerex.icelib.ui.dataEditor.sifimport;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.Stack;
import java.util.TreeSet;

import javax.swing.JFileChooser;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.utilities.LoggingOutputStream;
import net.dalmedex.common.ui.IceFileChooser;
import net.dalmedex.icebox.dataimport.sif.SIFBroker;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class SIFAnalyzer {
	private static Logger logger = Logger.getLogger(SIFAnalyzer.class);

	private SIFConfiguration sifConfig;
	private SIFAnalysisReport report;
	
	/**
	 * Keyed by Base_SKU; each list holds the matching options in the order the world's option map
	 * yields them.
	 */
	private Map<String, List<OptionObject>>partOptions;
	/**
	 * The node names found for each kept option; options with no names are never added.
	 */
	private Map<OptionObject, SortedSet<String>> assetOptions;
	/**
	 * Union of the node names of every kept option.
	 */
	private SortedSet<String>uv3s;
	private Map<String, TypeNode>visitedTypes;
	private Stack<TypeNode>structure;

	public SIFAnalyzer(SIFConfiguration sifConfig) throws IOException {
		this.sifConfig = sifConfig;
		visitedTypes = new HashMap<String, TypeNode>();
		uv3s = new TreeSet<String>();
		structure = new Stack<TypeNode>();
		report =  new SIFAnalysisReport(visitedTypes, sifConfig );
		partOptions = new HashMap<String, List<OptionObject>>();
		assetOptions = new HashMap<OptionObject, SortedSet<String>>();
		
		// The world must be initialised before the part map is built, because populatePartMap
		// reads Solution.getWorldOptions().
		report.showReportWindow();
		loadData();
		report.setProgressMessage("Populating UV3 Part Map");
		populatePartMap(sifConfig);
		report.compileReport();
	}
	
	public void loadData() {
		Solution.initWorld();
	}
	
	private final String getDatabaseName(SIFConfiguration config) {
		// For example, ManufacturerCode "ABC" and ProductLine "X1" give "ABC_X1".
		return config.getFirstToken("Product.ManufacturerCode", "") + "_" + config.getFirstToken("Product.ProductLine","");
	}
	
	private final void populatePartMap(SIFConfiguration config)throws IOException{
		// This local set shadows the `uv3s` field, which is updated separately through
		// `this.uv3s`.
		SortedSet<String>parts = new SIFBroker(getDatabaseName(config), new Date()).getParts();
		SortedSet<String> uv3s;
		for(OptionObject option:Solution.getWorldOptions().values()){
			String part = option.getAttributeValueAsString("Base_SKU");
			if(part != null && parts.contains(part)){
				uv3s = null;
				// Node names are looked up only for options that have an ASE asset, so any other
				// option is skipped.
				if(TypeableEntity.getASEAsset(option) != null){
					uv3s = getUV3s(option);
				}
				if(uv3s != null && uv3s.size()!= 0){
					// Add option to Part map
					List<OptionObject> opts = partOptions.get(part);
					if(opts == null){
						opts = new LinkedList<OptionObject>();
						partOptions.put(part, opts);
					}
					opts.add(option);
					assetOptions.put(option, uv3s);
					// The same name can be reported once for each option that uses it.
					for(String uv3:uv3s)report.addUnMappedUV3(uv3, option);
					this.uv3s.addAll(uv3s);
				}
			}
		}
	}

	private final SortedSet<String>getUV3s(OptionObject option){
		SortedSet<String>uv3s = new TreeSet<String>();
		List<Class<?>>usedClasses = new LinkedList<Class<?>>();
		Class<?>objectType;
		SortedSet<String> baseNames = null;
		Method get3DNodeMethod;
		for(TypeObject type:option.getAllPossibleTypesForOption()){
			objectType = type.getEntityClass();
			// Typeable entity classes are always queried; other classes only the first time they are seen
			if(TypeableEntity.class.isAssignableFrom(objectType) || !usedClasses.contains(objectType)){
				baseNames = null;
				try{
					get3DNodeMethod = objectType.getMethod("get3DModelNodeNames", OptionObject.class);
					baseNames = (SortedSet<String>)get3DNodeMethod.invoke(null, option);
				}catch(IllegalArgumentException  | SecurityException | IllegalAccessException | InvocationTargetException | NoSuchMethodException e ){}
				if(baseNames != null) uv3s.addAll(baseNames);
				// Recording the class stops later types with the same non-typeable class from
				// being queried again.
				usedClasses.add(objectType);
			}
		}
		return uv3s;
	}

	private final boolean hasFinishes(OptionObject option){
		return option.getAttributeObject("G0") != null;
	}

	
	public static void main(String[] args)throws FileNotFoundException, IOException{
		PropertyConfigurator.configure(IceBoxApp.LOG_CONFIG);
		if(IceBoxApp.getLoggerLevel(IceBoxApp.LOG_SYSOUT)!= null){
			// Both streams are redirected only when a logger level is configured for them.
			System.setOut(new PrintStream(new LoggingOutputStream(Logger.getRootLogger(), IceBoxApp.getLoggerLevel(IceBoxApp.LOG_SYSOUT)), true)); 
		}
		if(IceBoxApp.getLoggerLevel(IceBoxApp.LOG_SYSERR)!= null){
			System.setErr(new PrintStream(new LoggingOutputStream(Logger.getRootLogger(), IceBoxApp.getLoggerLevel(IceBoxApp.LOG_SYSERR)), true)); 
		}

        IceFileChooser fileChooser = new IceFileChooser();
		fileChooser.setApproveButtonText("Open");
        int statusCode = fileChooser.showOpenDialog(null);
        if(statusCode == JFileChooser.APPROVE_OPTION){
        	SIFConfiguration config = new SIFConfiguration(fileChooser.getSelectedFile());
        	new SIFAnalyzer(config);
        }
	}	
}
