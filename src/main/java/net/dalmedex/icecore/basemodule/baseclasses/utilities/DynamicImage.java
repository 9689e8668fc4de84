package net.dalmedex.icecore.basemodule.baseclasses.utilities;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.imageio.ImageIO;

import net.dalmedex.icebox.utilities.FileUtilities;

import org.apache.log4j.Logger;

/**
 * Reads and writes image files in the COM folder under the user registration directory. A file is
 * named by its identifier plus an extension.
 */
public class DynamicImage {
	
	public static final String folder = FileUtilities.getUserRegistrationDirectory() + "/COM/";
	private static final Logger logger = Logger.getLogger(DynamicImage.class);
	/**
	 * Set to true while an image is created or all images are removed, and read through
	 * isRunning().
	 */
	private static boolean isRunning = false;
	
	
	 /**
	 * Generates a colored rectangle as a jpg and stores on disk
	 * @param colorID - name of the rectangle
	 * @param color - color of the rectangle
	 */
	public static synchronized void createImage(String colorID, Color color){
		 try{
			 isRunning = true;
			 File dir = new File(folder);
			 //creates the image directory if it is missing
			 if(!dir.exists()){
				 // mkdir creates only the last level, so the registration directory must already
				 // exist.
				 dir.mkdir();
			 }
			 ImageIO.write(getCustomColorImage(color), "jpg", new File(folder + colorID + ".jpg"));
		 }catch (IOException e) {
			 logger.error("Problem generating dynamic image", e);
		}finally{
			// The flag is cleared even when writing fails.
			isRunning = false;
		}
	 }
	 
	 public static boolean isRunning(){
		 return isRunning;
	 }
	
	 /**
	  * Builds the same path createImage writes to. It does not check that the file exists.
	  */
	 public static String getDynamicImage(String colorID){
		  return folder + colorID + ".jpg";  
	 }
	 
	 /**
	  * 
	  * Dynamically creates a rectangle image
	 * @param color - color of the resulting image
	 * @return a rectangle with the specified color
	 */
	private static BufferedImage getCustomColorImage(Color color) {
	        int x = 0;
	        int red = color.getRed();
	        int green = color.getGreen();
	        int blue = color.getBlue();
	        // A fixed 50x50 RGB image. Only red, green and blue are copied, so alpha is dropped.
	        BufferedImage img = new  BufferedImage(50, 50, BufferedImage.TYPE_INT_RGB);
	        Graphics2D graphics = (Graphics2D) img.getGraphics();
	        graphics.setColor(new Color(red , green , blue));
	        graphics.fillRect(x, x, 50, 50);
	        return img ;
	    }
	
	 /**
	 * Removes all generated colored rectangles
	 */
	public static void removeAllImages(){
		 isRunning = true;
		 try {
			File fileDir = new File(folder);
			
			if(  !fileDir.exists() || !fileDir.isDirectory() ){
				// A missing folder is a no-op, and the finally block still clears the flag.
				return;
			}
			if(!(fileDir.listFiles() == null)){
				File[] childFiles = fileDir.listFiles();
				for (File file : childFiles) {
					 // Only direct children are removed. File.delete fails on non-empty
					 // subdirectories, and its result is ignored.
					 file.delete();
				}
			}
		} catch (Exception e) {
			System.out.println("Automatically Generated Exception Log(DynamicImage.java,106)[" + e.getClass() + "]: " + e.getMessage());
			e.printStackTrace();
		}finally{
			isRunning = false;
		}
	 }
	
	 /**
	 * 
	 * @return dynamic images directory
	 */
	public static File getCOMDirectory(){
		 File file = new File(folder);
		 // mkdirs also creates parents. A failure is only logged and the File is still returned.
		 if(!file.exists() && !file.mkdirs()){
			 logger.error("Could not create COM directory");
		 }
		 return file;
	 }
	
	 public static String getCOMPath(){return folder;}
	 
	 /**
	 * adds a new file in the directory
	 * @param file - file to add
	 * @param newIdentifier - what to rename the file to
	 * @param performMove - should the file be moved from its original location to the dynamic images directory
	 * @return the file after it has been copied into the directory
	 * @throws IOException - cannot read from file, insufficient permissions?
	 */
	public static File addFile(File file, String newIdentifier, boolean performMove) throws IOException{
		if(!file.canRead()){
			throw new IOException("Could not read file \"" + file.getPath() + "\"");
		}
		// Keeps the source extension from the last dot. For example, "logo.png" with identifier
		// "c12" becomes folder + "c12.png". A name without a dot makes substring(-1) throw.
		File newFile = new File(folder + newIdentifier + file.getName().substring(file.getName().lastIndexOf(".")));
		new File(folder).mkdirs();
		newFile.createNewFile();
		copyFile(file, newFile);
		
		if(performMove){
			// The source is deleted only after the copy has returned. The delete result is
			// ignored.
			file.delete();
		}
		return newFile;
	}
	
	/**
	 * Overwrites dest byte for byte using a 1 KB buffer.
	 */
	private static void copyFile(File file, File dest) throws IOException{	 
	    if(!dest.exists()){
	        dest.createNewFile();
	        dest = new File(dest.getAbsolutePath());
	    }
	    InputStream in = new FileInputStream(file);
	    OutputStream out = new FileOutputStream(dest);
	 
	    byte[] buf = new byte[1024];
	    int len;
	    while ((len = in.read(buf)) > 0){
	        out.write(buf, 0, len);
	    }
	    in.close();
	    out.close();
	}
}
