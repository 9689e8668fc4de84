/*
 * Tallies identical segments for pricing: one bucket holds a segment's dimensions and unit price
 * plus how many such segments were seen. The count starts at 1 for the segment that creates the
 * bucket.
 */
package net.lanmerex.icebox.ice3dviewer;

public class SegmentBucket {
	private String thickness;
	private String length;
	private String height;
	private double price;
	private int count = 1;
	
	public SegmentBucket(String height, String thickness, String length, double price) {
		this.height = height;
		this.thickness = thickness;
		this.length = length;
		this.price = price;
	}
	public void increaseCount(){
		this.count++;
	}
	/**
	 * All six strings are parsed as doubles, so "2" and "2.0" match. Text that isn't numeric
	 * throws NumberFormatException, and the values are compared with exact equality.
	 */
	public boolean isEqualSegment(String height, String thickness, String length){
		double ch = Double.parseDouble(this.height);
		double cth = Double.parseDouble(this.thickness);
		double cl = Double.parseDouble(this.length);
		double h = Double.parseDouble(height);
		double th = Double.parseDouble(thickness);
		double l = Double.parseDouble(length);
		if(ch == h && cth == th && cl == l){
			return true;
		}
		return false;
	}
	
	public double getPrice() {
		return price;
	}
	public int getCounter() {
		return count;
	}
	public String getLength(){
		return length;
	}
	public String getHeight(){
		return height;
	}
	public String getThickness(){
		return thickness;
	}
	@Override
	public String toString(){
		
		// Prints thickness, length, height, a different order from the constructor's parameters.
		String str = "Segment " + this.thickness + "; " + this.length + "; " + this.height + "; #" + this.count;
		return str;
	}
}
