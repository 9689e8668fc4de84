/*
 * Command-line tool that writes a text inventory of one texture directory: each entry name becomes
 * a line "icetextures/<name>" in a UTF-8 file. Nothing is written when the directory is missing or
 * is not a directory, and I/O errors are printed rather than rethrown.
 */
package com.dalmedex.icebox.engine3d;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

public class CompositeAssetInventory {

	public static void main(String[] args) {
    	try {
        	File icetexturesDirectory = new File( "c:\\users\\builder\\git\\unigine_csharp\\data\\icetextures" );
        	
        	if ( !icetexturesDirectory.exists() || !icetexturesDirectory.isDirectory() ) {
        		return;
        	}
        	
        	// Something like this to write the primary game asset inventory out as a file.
        	OutputStreamWriter inventoryWriter = new OutputStreamWriter( new FileOutputStream( "c:\\users\\builder\\git\\ice\\resources\\data\\icetextures.inventory" ), Charset.forName( "UTF-8" ).newEncoder() );
			// File.list gives names in no guaranteed order and includes subdirectories as well as
			// files.
			for( String name : icetexturesDirectory.list() ) {
				inventoryWriter.write( "icetextures/"+name+"\n" );
			}
			// Get rid of it.
			inventoryWriter.close();
			
        }
        catch( FileNotFoundException e1 )
        {
            e1.printStackTrace();
        }
    	catch ( IOException e ) {
    		e.printStackTrace();
    	}
	}

}
