/*
 * Asks the user for a UV3 string, loads the catalogs, and scans each catalog on its own
 * ScannerThread, printing every part code whose located symbol file has UV3 data containing that
 * string. The main method limits concurrency through the shared activeThreads counter, which it
 * raises before starting each scanner and each scanner lowers when done, then waits for zero
 * before exiting.
 */
package net.dalmedex.icebox.utilities;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import net.lanmerex.icelib.main.Catalog;
import net.lanmerex.icelib.main.DumbSolution;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.utilities.IceOptionPane;
import net.dalmedex.icebox.dataimport.util.UV3Parser;
import net.dalmedex.icecore.basemodule.baseclasses.BasicCatalogPart;

/**
 * Utility to find part uv3 data. 
 * Used for cases where a partial uv3 is known, and part information is not.
 */
public class UV3Crawler {
	public static List<ScannerThread> threads = new LinkedList<ScannerThread>();
	public static volatile int activeThreads = 0;
	
	public static void main( String[] args ) throws Exception {
		String UV3 = IceOptionPane.showInputDialog("Enter UV3");
		if ( UV3 == null ) {
			System.exit(0);
		}
		
		UV3 = UV3.trim();
		
		Solution.initWorld();
		
		
		for ( Catalog catalog : Solution.getCatalogs().values() ) {
			// Only this thread raises the counter, so waiting while it exceeds four keeps at most
			// five scanners running.
			while( activeThreads > 4 ) {
				Thread.sleep(400);
			}
			
			// Raising the count before start() means the final wait cannot see zero while a
			// scanner has yet to begin.
			synchronized ( UV3Crawler.class ) { activeThreads++; }
			new ScannerThread(catalog, UV3).start();
		}
		
		while( activeThreads != 0 ) {
			Thread.sleep(400);
		}
		
		for ( ScannerThread thread : threads ) {
			thread.print();
		}
		
		System.exit(0);
	}

	public static class ScannerThread extends Thread {
		private Catalog catalog;
		private List<String> result;
		private String name;
		private String uv3;
		
		public ScannerThread( Catalog catalog, String uv3 ) {
			this.uv3 = uv3;
			this.catalog = catalog;
			result = new LinkedList<String>();
			
			name = catalog.getManufacturerName() + " (" + catalog.getManufacturerCode() + ") -- " + catalog.getProductName() + " (" + catalog.getProduceCode() + ")";
		}
		
		@Override
		public void run() {
			System.out.println("Starting Thread: " + name);
			
			try {
				for ( String partCode : catalog.getBroker().getParts() ) {
					BasicCatalogPart part = DumbSolution.createPart(catalog, partCode, false);
					
					File symbolFile = Resource.locateAsset(catalog, 
							part.getAttributeValueAsString("SymbolFolder"), 
							part.getAttributeValueAsString("ASE_File"), "ASE_Path", false);
					
					// Parts without a locatable symbol file are skipped; each match is printed at
					// once.
					if ( symbolFile != null && UV3Parser.getUV3(symbolFile).contains(uv3)) {
						System.out.println("---   " + partCode);
					}
				}
			} catch ( Exception e ) {
				System.out.println("Automatically Generated Exception Log(UV3Crawler.java,84)" + "[" + e.getClass() + "]" + ": " + e.getMessage());
				System.err.println("Failed : " + name);
				e.printStackTrace();
			}
			
			// The exception is caught above, so this decrement also runs after a failure and the
			// main wait still ends.
			synchronized ( UV3Crawler.class ) { UV3Crawler.activeThreads--; }
		}
		
		public void print() {
			System.out.println("Results: " + name);
			for ( String line : result ) {
				System.out.println("--- " +  line);
			}
			System.out.println();
		}
	}
}
