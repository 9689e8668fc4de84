package net.dalmedex.icebox.dataimport.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.utilities.LoggingOutputStream;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * This could also be used for a template in useing the Color Changer.
 * 
 *
 */
public class SVGColorChanger extends SVGParser{
	

	/**
	 * Only the stroke-width change is switched on; these flags are static and shared by all
	 * instances.
	 */
	private static boolean shouldChangeColor = false;
	/**
	 * Resolves to "fill:#8578A5" through Pallet.
	 */
	private String newColor = "fill:#"+Pallet.getColor("kdh");

	private static boolean shouldChangeStrokeWidth = true;
	private String strokeWidth = "stroke-width:0.25";
	
	
	private static boolean shouldChangeOpacity = false;
	private String opacity = "opacity:0.8";
	
	
	/**
	 * Changes the SVG files of a fixed directory.
	 * 
	 * @param args not used
	 */
	public static void main(String[] args) {
		//Set the Logging Mechanism for the application.
		PropertyConfigurator.configure(IceBoxApp.LOG_CONFIG);
		if(IceBoxApp.getLoggerLevel(IceBoxApp.LOG_SYSOUT)!=null){ System.setOut(new PrintStream(new LoggingOutputStream(Logger.getRootLogger(), IceBoxApp.getLoggerLevel(IceBoxApp.LOG_SYSOUT)),true));} //Redirect the system.out
		if(IceBoxApp.getLoggerLevel(IceBoxApp.LOG_SYSERR)!=null){System.setErr(new PrintStream(new LoggingOutputStream(Logger.getRootLogger(), IceBoxApp.getLoggerLevel(IceBoxApp.LOG_SYSERR)),true));}  //Redirect the system.err
		
		String fileName ="C:/Documents and Settings/jdoe/My Documents/SVG_Original/";
		if (fileName != null && fileName.length() > 0) {
			try {
				System.out.println("In Main");
				
				/** Set the File Filter which indicates the types of SVGs we are looking at.*/
				FileFilter = ".svg";

				/** Create a new SVGColorChanger to do all the cleaning. */
				SVGColorChanger parser = new SVGColorChanger();

				/** Start Reading and cleaning the directory.*/
				parser.readAndCleanDirectory(new File(fileName));
				
				/** Done! */
				System.out.println("Done!");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}else {
			System.err.println("problem with input data");
		}
	}// end Main
	

	/**
	 * Will clean the information in the inbuffers into the FileOutputStream derived as an argument.
	 * 
	 * 
	 */
	@Override
	public void clean(FileOutputStream fout) throws IOException{
		StringBuffer that = new StringBuffer();
		while (inbuffer.hasRemaining()) {
			char ch = (char) inbuffer.get();
			that.append(ch);
			if (ch == '\n' || ch == '\r' || !inbuffer.hasRemaining()) {
				// A line ends at each \n or \r, so CRLF gives the text plus \r, then a lone \n
				// line.
				String candidate = that.toString();
				
				/** Write StringBuffer that to Stream. */
				StringBuffer out = null;
				// Changes run in order and each works on the previous result, so out always holds
				// the final text.
				if(shouldChangeColor && candidate.contains("fill:#") && !candidate.contains("fill:none")){
					out = new StringBuffer();
					// Any six characters after "fill:#" are replaced, e.g. "fill:#FA8C69" becomes
					// newColor. A line containing "fill:none" is left whole, even if it also has a
					// fill:# value.
					out.append(candidate.replaceAll( "fill:#(.){6}",newColor));
					candidate = out.toString();
				}
				if(shouldChangeStrokeWidth && candidate.contains("stroke-width:")){
					out = new StringBuffer();
					// "stroke-width:1.5" becomes "stroke-width:0.25"; any unit after the number
					// stays.
					out.append(candidate.replaceAll("stroke-width:[0-9]*\\.?[0-9]*", strokeWidth));
					candidate = out.toString();
				}
				if(shouldChangeOpacity && candidate.contains("opacity:")){
					out = new StringBuffer();
					// The pattern also matches inside "fill-opacity:" and "stroke-opacity:", which
					// become 0.8 as well.
					out.append(candidate.replaceAll("opacity:[0-9]*\\.?[0-9]*", opacity));
					candidate = out.toString();
				}
				// out is non-null only when some change ran; otherwise the line is written
				// unchanged.
				if(out!=null){
					write(out, fout);
				}else if(that!=null){
					write(that, fout);
				}
				that = new StringBuffer();	
			}
		}
	}
	
	
	/**
	 * This enum class will hold information about the SVG Colors.
	 * The string id is the kdh id.
	 * 
	 *
	 */
	public enum Pallet{
		reff("reff","FFCF00"),
		kdh("kdh","8578A5"),
		ks2("ks2","B4D7F3"),
		kfs("kfs","7B9ABB"),
		kss("kss","363636"),
		unknown("unknown","FA8C69");
		
		/** The id used for the actual color*/
		private String id;
		
		/** The value that is the color. */
		private String value;
		
		
		Pallet(String id,String value){
			this.id = id;
			this.value = value;
		}
		
		/**
		 * Returns the ID.
		 * 
		 * @return The ID.
		 */
		public String getId(){
			return id;
		}
		
		
		/**
		 * Returns the color associated with the id. 
		 * 
		 * @param id The id of the color to be returned
		 * 
		 * @return The color associated with the id, or the id of unknown if there is none.
		 */
		public static String getColor(String id){
			// The lookup ignores case; a null or unmatched id returns unknown.getId().
			String color = unknown.getId();
			if (id!=null){
				for(Pallet s : Pallet.values()){
					if (id.equalsIgnoreCase(s.id)){
						color = s.value;
						break;
					}
				}
			}
			
			return color;
		}

	}//end Enum
	
	
	
	/**
	 * This enum class will hold information about the SVG Colors.
	 * The string id is the hex color value.
	 * 
	 *
	 */
	public enum OldColor{
		FA8C69("FA8C69");
		
		/** The id used for the actual color*/
		private String id;
		
		
		OldColor(String id){
			this.id = id;
		}
		
		/**
		 * Returns the ID.
		 * 
		 * @return The ID.
		 */
		public String getId(){
			return id;
		}
		
		
		/**
		 * Returns the color associated with the id. 
		 * 
		 * @param id The id of the color to be returned
		 * 
		 * @return The color associated with the id.
		 */
		public static String getColor(String id){
			// Returns the matching constant's id, or an empty string when none matches.
			String color = "";
			if (id!=null){
				for(OldColor s : OldColor.values()){
					if (id.equalsIgnoreCase(s.id)){
						color = s.getId();
						break;
					}
				}
			}
			
			return color;
		}

	}//end Enum


}// end class SVGColorChanger
