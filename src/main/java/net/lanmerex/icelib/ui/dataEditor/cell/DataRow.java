/*
 * A row of table cells kept as a Vector, with a row selection flag and optional background and
 * foreground colors. Adding a cell stamps its position into it, and helpers pass selection and
 * right-click menu filling on to each cell, gather the selected cells, or join the cells' text
 * into one pipe-separated line.
 */
package net.lanmerex.icelib.ui.dataEditor.cell;

import java.awt.Color;
import java.util.Iterator;
import java.util.Vector;

import net.lanmerex.icelib.ui.dataEditor.ActionCollector;
import net.lanmerex.icelib.ui.dataEditor.ActionMatrixSearchCollector;

public class DataRow <T extends DataCell> extends Vector<T>{


	boolean isRowSelected;

	private Color desiredColor = null;
	private Color foregroundColor = null;
	
	public void setSelected(boolean selected){
		this.isRowSelected = selected;
	}

	public boolean isSelected(){
		return this.isRowSelected;
	}
	
	public void setAllCellsSelected(boolean selected){
		Iterator<T> iter = iterator();
		while(iter.hasNext()){
			DataCell dc=iter.next();
			dc.setSelected(selected);
		}
	}

	
	public Vector<DataCell> getSelectedCells(){
		Vector<DataCell> selected= new Vector<DataCell>();
		Iterator<T> iter = iterator();
		while(iter.hasNext()){
			DataCell dc=iter.next();
			if(dc.isSelected())
				selected.add(dc);
		}
		return selected;
	}
	
	public void populateRightClickMenu(ActionCollector actns) {
		Iterator<T> iter = iterator();
		while(iter.hasNext()){
			DataCell dc=iter.next();
			dc.populateRightClickMenu(actns);
		}
	}
	
	public void populateRightClickMenu(ActionMatrixSearchCollector actns) {
		Iterator<T> iter = iterator();
		while(iter.hasNext()){
			DataCell dc=iter.next();
			dc.populateRightClickMenu(actns);
		}
	}
	
	public synchronized boolean add(T d){
		// The index is set before insertion, so a cell added to a row of three gets index 3, its
		// real position. Cells put in through other Vector methods do not pass through here.
		d.setIndex(this.size());
		return super.add(d);
	}
	
	public String getRowCSVInfo() {
		String csvInfo = "";
		Iterator iterator = this.iterator();
		while(iterator.hasNext()){
			DataCell cell = (DataCell) iterator.next();
			csvInfo+= cell.toString();
			if(iterator.hasNext())
				csvInfo+="|";
		}
		return csvInfo;
	}

	public void setDesiredColor(Color desiredColor) {
		this.desiredColor = desiredColor;
	}

	public Color getDesiredColor() {
		return desiredColor;
	}

	public Color getForegroundColor(){
		return this.foregroundColor;
	}
	
	
	public void setForegroundColor(Color foregroundColor2) {
		this.foregroundColor = foregroundColor2;
	}
}
