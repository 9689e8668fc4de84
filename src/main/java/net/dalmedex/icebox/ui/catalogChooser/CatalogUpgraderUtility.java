/*
 * Exposes a single static entry point. It starts the converter with its silent-mode argument when
 * the executable exists at its path relative to the working directory. It then logs the output
 * line by line until the stream ends, so the caller waits until the converter closes its output.
 */
package net.dalmedex.icebox.ui.catalogChooser;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.log4j.Logger;

/**
 * Runs the catalog converter executable in silent mode and logs its output.
 *
 */
public class CatalogUpgraderUtility {

	private static final File EXECUTABLE = new File("CatalogConverter/converter_01.exe");
	private static final String PARAMS = "-Vsilent_mode=true";
	
	private static Logger logger = Logger.getLogger(CatalogUpgraderUtility.class);
	
	private CatalogUpgraderUtility(){
		// Non-instantiable
	}
	
	public static void runUtility(){
		if (EXECUTABLE.exists()){
			try{
				ProcessBuilder processBuilder = new ProcessBuilder(EXECUTABLE.getAbsolutePath(),PARAMS);
				// Merging stderr into stdout lets the single reader drain both streams.
				processBuilder.redirectErrorStream(true);
				Process converterProcess = processBuilder.start();
				BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(converterProcess.getInputStream()));
				String line = null;
				while((line = bufferedReader.readLine()) != null){
					logger.debug("One ICE Converter: " + line);
				}
			}catch(IOException e){
				logger.error("Error occured running catalog converter.", e);
			}
		}
	}

}
