/*
 * Groups the tool's FrameCell children by size and writes one CSV row per group, with its count,
 * width and height, to a file picked in a save dialog. A cell joins the first group whose
 * reference cell matches it in height, width and thickness, each compared with isSameFloat at
 * tolerance 1. A cell that matches no group starts a new one. Thickness affects grouping but is
 * not written out. IO errors show an error dialog, and doAction returns false on every path.
 */
package com.dalmedex.frametool.commands;

import com.dalmedex.frametool.FrameCell;
import com.dalmedex.frametool.FrameTool;
import com.dalmedex.icebox.icecore.aspects.utilities.EntityClassFilter;
import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.commandmodules.Command;
import net.lanmerex.icelib.main.commandmodules.exception.CommandException;
import net.lanmerex.utilities.MathUtilities;

public class ExportFrameCellSummaryCommand extends Command {

	private FrameTool editor;
	
	public ExportFrameCellSummaryCommand(Solution solution, FrameTool frameTool){
		super(solution, false);
		
		editor = frameTool;
	}

	@Override
	protected boolean doAction() throws CommandException {
		List<InternalPolygonBucket> polyEntries = new ArrayList<InternalPolygonBucket>();

		for(FrameCell poly : NodeAspectUtilities.getFilteredChildren(editor, new EntityClassFilter<>(FrameCell.class))){
			boolean putInBucket = false;
			// A cell is offered to the buckets in order and counted by the first one that matches.
			// A new bucket is made only when none matches.
			for(InternalPolygonBucket bucket : polyEntries){
				if(bucket.putInBucket(poly)){
					putInBucket = true;
					break;
				}
			}

			if(!putInBucket){
				InternalPolygonBucket bucket = new InternalPolygonBucket();
				bucket.putInBucket(poly);

				polyEntries.add(bucket);
			}
		}

		try {
			//Ask user for location to save file
			JFileChooser fileChooser = new JFileChooser(System.getProperty("user.home") + "/Desktop");

			int returnVal = fileChooser.showSaveDialog(IceBoxApp.getMainPanel().getMainFrame());

			if(returnVal == JFileChooser.APPROVE_OPTION){	
				File outputFile = fileChooser.getSelectedFile();
				//if the file does not exist yet, make sure it has the .csv extension
				if(!outputFile.exists()){

					if(outputFile.getAbsolutePath().contains(".csv")){
						;//its all good	
					}
					else{//save as a .csv with the extension on it.
						outputFile = new File(outputFile.getAbsolutePath() + ".csv");
					}
					outputFile.createNewFile();
				}

				FileWriter fileWriter = new FileWriter(outputFile.getAbsoluteFile());
				BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);

				bufferedWriter.write("Quantity,Width,Height\n");

				for(InternalPolygonBucket bucket : polyEntries){
					FrameCell poly = bucket.getPolygon();
					
					// Sizes come from the group's first cell, rounded to two places, so a width of
					// 599.996 is written as 600.0.
					float width = MathUtilities.round(poly.getShapeWidth(), 2);
					float height = MathUtilities.round(poly.getShapeHeight(), 2);
					int count = bucket.getCount();
					
					bufferedWriter.write(count + "," + width + "," + height + "\n");
				}

				bufferedWriter.close();
			}
		}
		catch (IOException e) {
			JOptionPane.showMessageDialog(IceBoxApp.getMainPanel().getMainFrame(), "IO problem. Could not export file", "Error", JOptionPane.ERROR_MESSAGE);
		}

		return false;
	}
	
	/**
	 * Holds the first cell offered to it as the reference. Later cells are compared with that
	 * reference only, never with each other.
	 */
	private class InternalPolygonBucket{

		private int count = 0;
		private FrameCell comparePolygon = null;
		
		public InternalPolygonBucket(){
			
		}
		
		public boolean putInBucket(FrameCell poly){
			if(comparePolygon == null){
				comparePolygon = poly;
				count++;
				
				return true;
			}
			else{
				float bucketHeight = comparePolygon.getShapeHeight();
				float bucketWidth = comparePolygon.getShapeWidth();
				float bucketThickness = comparePolygon.getShapeThickness();
				float polyHeight = poly.getShapeHeight();
				float polyWidth = poly.getShapeWidth();
				float polyThickness = poly.getShapeThickness();

				if(MathUtilities.isSameFloat(bucketHeight, polyHeight, 1) && MathUtilities.isSameFloat(bucketWidth, polyWidth, 1) && 
						MathUtilities.isSameFloat(bucketThickness, polyThickness, 1)){
					count++;
					return true;
				}
				else
					return false;
			}
		}
		
		public int getCount(){
			return count;
		}
		
		public FrameCell getPolygon(){
			return comparePolygon;
		}
	}
}
