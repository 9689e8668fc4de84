/*
 * One wire line: its line number, neutral, circuit, and whether the neutral may be edited. These
 * four values are read from and written to XML. The other fields hold results set from outside
 * after a check, and are neither saved nor copied.
 */
package net.dalmedex.catalogs.cableSystem.circuiting;

import java.io.IOException;

import net.lanmerex.xmlFiles.XMLWriter;
import net.lanmerex.xmlFiles.XmlFileUtilities;
import net.dalmedex.icebox.utilities.Node;

public class WireLine {
	private int line;
	private int neutral;
	private int circuit;
	private boolean isNeutralEditable;
	/**
	 * Neutral numbers the line may choose from. The array is shared with the other lines in the
	 * configuration and is not copied.
	 */
	private Integer[] availableNeutrals;
	/**
	 * True when another line on the same neutral has the same phase.
	 */
	private boolean neutralOverloaded;
	/**
	 * Breaker pole circuits, kept only when the shared-neutral pole check fails; null otherwise.
	 */
	private Integer[] poleCircuits;
	/**
	 * Circuit count of the panel, or null when no panel was given.
	 */
	private Integer maxCircuits;
	
	private static final String LINE_NODE = "line";
	private static final String NEUTRAL_NODE = "neutral";
	private static final String CIRCUIT_NODE = "circuit";
	private static final String NEUTRAL_EDITABLE_NODE = "isNeutralEditable";
	

	public WireLine(){
		
	}
	
	public WireLine(int circuit){
		this.circuit = circuit;
	}
	
	public int getLine() {
		return line;
	}
	public int getNeutral() {
		return neutral;
	}
	/**
	 * Derived from the circuit on each call, so it changes whenever the circuit changes.
	 */
	public Phase getPhase(){
		return Phase.getPhaseForCircuit(circuit);
	}
	public int getCircuit() {
		return circuit;
	}
	public void setLine(int line) {
		this.line = line;
	}
	public void setNeutral(int neutral) {
		this.neutral = neutral;
	}
	public void setCircuit(int circuit) {
		this.circuit = circuit;
	}
	public boolean isNeutralEditable() {
		return isNeutralEditable;
	}
	public void setIsNeutralEditable(boolean isNeutralEditable) {
		this.isNeutralEditable = isNeutralEditable;
	}
	public void setAvailableNeutrals(Integer... neutrals) {
		availableNeutrals = neutrals;
	}
	public Integer[] getAvailableNeutrals() {
		return availableNeutrals;
	}
	/**
	 * Copies only the four saved fields. The neutral list, overload flag, poles and maximum stay
	 * unset until the owning configuration runs its checks again.
	 */
	public WireLine copy() {
		WireLine copiedWireLine = new WireLine();
		copiedWireLine.setIsNeutralEditable(isNeutralEditable);
		copiedWireLine.setLine(line);
		copiedWireLine.setNeutral(neutral);
		copiedWireLine.setCircuit(circuit);
		return copiedWireLine;
	}
	
	/**
	 * The current values act as defaults, so any element missing from the node leaves that field
	 * unchanged.
	 */
	public void setFieldInfoFromXML(Node wireLineNode) {
		line = XmlFileUtilities.getIntValueFromXML(LINE_NODE, wireLineNode, line);
		neutral = XmlFileUtilities.getIntValueFromXML(NEUTRAL_NODE, wireLineNode, neutral);
		circuit = XmlFileUtilities.getIntValueFromXML(CIRCUIT_NODE, wireLineNode, circuit);
		isNeutralEditable = XmlFileUtilities.getBooleanValueFromXML(NEUTRAL_EDITABLE_NODE, wireLineNode, isNeutralEditable);
	}

	/**
	 * Writes the same four element names that setFieldInfoFromXML reads.
	 */
	public void writeXMLFields(XMLWriter xmlWriter) throws IOException {
		xmlWriter.writeTextElement(LINE_NODE, line+"");
		xmlWriter.writeTextElement(NEUTRAL_NODE, neutral+"");
		xmlWriter.writeTextElement(CIRCUIT_NODE, circuit+"");
		xmlWriter.writeTextElement(NEUTRAL_EDITABLE_NODE, isNeutralEditable+"");
	}
	
	public void setNeutralOverloaded(boolean neutralOverloaded) {
		this.neutralOverloaded = neutralOverloaded;
	}

	public boolean isNeutralOverloaded(){
		return neutralOverloaded;
	}

	public void setPoleCircuits(Integer[] circuits) {
		this.poleCircuits = circuits;
	}
	
	public Integer[] getPoleCircuits() {
		return poleCircuits;
	}

	public void setMaxCircuits(Integer circuits) {
		maxCircuits = circuits;
	}
	
	public Integer getMaxCircuits() {
		return maxCircuits;
	}
	
	
}
