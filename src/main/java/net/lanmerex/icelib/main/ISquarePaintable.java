/*
 * Declares access to an ISquare and a setFromISquare update.
 */
package net.lanmerex.icelib.main;

public interface ISquarePaintable {
	
	public ISquare getISquare();
	
	public void setFromISquare();

}
