/*
 * Holds a set of wire lines along with neutral and ground counts, and works out per-line results
 * from them. validate() fills in each line's available neutrals and overload flag. validate(panel)
 * fills in pole circuits and the maximum circuit count. Loading from XML and copying both rebuild
 * the lines and then call validate(). Neither runs the panel checks, so those results must be
 * refreshed afterwards.
 */
package net.dalmedex.catalogs.cableSystem.circuiting;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import net.lanmerex.xmlFiles.XMLWriter;
import net.lanmerex.xmlFiles.XmlFileUtilities;
import net.dalmedex.catalogs.cableSystem.circuiting.nodes.ElectricalPanelNode;
import net.dalmedex.icebox.utilities.Node;
import net.dalmedex.icebox.utilities.NodeList;

public class WiringConfiguration {
	private Collection<WireLine> lines = new ArrayList<WireLine>();
	private Integer neutrals;
	private Integer grounds;
	
	private static final String WIRE_LINES_NODE = "wireLines";
	private static final String WIRE_LINE_NODE = "wireLine";
	private static final String NEUTRALS_NODE = "neutrals";
	private static final String GROUNDS_NODE = "grounds";

	public Collection<WireLine> getLines() {
		return lines;
	}

	/**
	 * Returns the first line with that number, or null if there is none.
	 */
	public WireLine getLine(int lineNumber) {
		for(WireLine line : lines){
			if(line.getLine() == lineNumber){
				return line;
			}
		}
		return null;
	}

	public void setLines(Collection<WireLine> lines) {
		this.lines = lines;
	}
	
	public void setNeutrals(Integer neutrals) {
		this.neutrals = neutrals;
	}
	
	public void setGrounds(Integer grounds) {
		this.grounds = grounds;
	}
	
	public Integer getGrounds(){
		return grounds;
	}
	
	
	
	/**
	 * Both checks unbox neutrals, so it must be set before this is called.
	 */
	public void validate() {
		validateNeutralOverload();
		validateAvailableNeutrals();
	}
	
	/**
	 * With a null panel, every line ends up with null pole circuits and a null maximum.
	 */
	public void validate(ElectricalPanelNode panel) {
		validateBreakerPoles(panel);
		validateMaxCircuits(panel);
	}
	
	private void validateMaxCircuits(ElectricalPanelNode panel) {
		for(WireLine line : getLines()){
			line.setMaxCircuits(panel == null ? null : panel.getNumberOfCircuits());
		}
	}

	private void validateBreakerPoles(ElectricalPanelNode panel){
		for(WireLine line : getLines()){
			// Panel pole circuits for this line's circuit, or null when there is no panel.
			Integer[] poleCircuits = panel == null ? null : panel.getPoleCircuits(line.getCircuit());
			if(!checkNeutralBreakerPole(line, poleCircuits)){
				line.setPoleCircuits(poleCircuits);
			}
			else{
				line.setPoleCircuits(null);
			}
		}
	}
	
	/**
	 * Returns false only for a multi-pole breaker where some other line sharing this neutral sits
	 * outside its poles. For example, with poles {1,3} and another line on the same neutral at
	 * circuit 5, it returns false.
	 */
	private boolean checkNeutralBreakerPole(WireLine line, Integer[] poleCircuits) {
		if (poleCircuits != null && poleCircuits.length > 1) {
			for (WireLine l : getLines()) {
				if (l != line && l.getNeutral() == line.getNeutral()
						&& !contains(poleCircuits, l.getCircuit())) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Compares by unboxed value, so equal Integers match even when they are different objects.
	 */
	private boolean contains(Integer[] arr, int circuit) {
		for (Integer val : arr) {
			if (val == circuit) {
				return true;
			}
		}
		return false;
	}

	private void validateAvailableNeutrals() {
		// With neutrals = 3 this builds {1,2,3}, and every line receives that same array.
		Integer[] availableNeutrals = new Integer[neutrals];
		for(int i = 0; i < neutrals; i++){
			availableNeutrals[i] = i+1;
		}
		for(WireLine line : getLines()){
			line.setAvailableNeutrals(availableNeutrals);
		}
	}
	
	 /**
	  * For each neutral 1..neutrals, counts the lines per phase on it, then flags lines whose
	  * phase count is above 1. For example, circuits 1 and 7 both on neutral 1 are both phase A,
	  * so both are flagged. Lines with a neutral outside that range keep their old flag.
	  */
	 private void validateNeutralOverload() {
		for(int i = 1; i < neutrals+1; i++){
			Map<Phase, Integer> phases = new HashMap<Phase, Integer>();
			for(WireLine line : getLines()){
				if(line.getNeutral() == i){
					Phase phase = line.getPhase();
					Integer count = phases.get(phase);
					if(count == null){
						count = 0;
					}
					count++;
					phases.put(phase, count);
				}
			}
			for(WireLine line : getLines()){
				if(line.getNeutral() == i){
					line.setNeutralOverloaded(phases.get(line.getPhase()) > 1);
				}
			}
		}
	}
	
	
	/**
	 * A null node changes nothing. Otherwise the counts are read using the current values as
	 * defaults, the existing lines are replaced by those in the wireLines child, and the derived
	 * values are recomputed.
	 */
	public void setFieldInfoFromXML(Node wiringConfigurationNode) {
		if(wiringConfigurationNode != null){
			neutrals = XmlFileUtilities.getIntValueFromXML(NEUTRALS_NODE, wiringConfigurationNode, neutrals);
			grounds = XmlFileUtilities.getIntValueFromXML(GROUNDS_NODE, wiringConfigurationNode, grounds);
			Node wireLinesNode = XmlFileUtilities.findChildNodeByName(WIRE_LINES_NODE, wiringConfigurationNode);
			NodeList wireLineNodes = wireLinesNode.getChildNodes();
			lines.clear();
			for(int i = 0; i < wireLineNodes.getLength(); i++){
				Node wireLineNode = wireLineNodes.item(i);
				WireLine wireLine = new WireLine();
				wireLine.setFieldInfoFromXML(wireLineNode);
				lines.add(wireLine);
			}
			validate();
		}
	}

	/**
	 * Writes the counts first, then each line inside its own wireLine element, all nested within
	 * wireLines.
	 */
	public void writeXMLFields(XMLWriter xmlWriter) throws IOException {
		xmlWriter.writeTextElement(NEUTRALS_NODE, neutrals+"");
		xmlWriter.writeTextElement(GROUNDS_NODE, grounds+"");
		xmlWriter.writeElement(WIRE_LINES_NODE);
		for(WireLine line : getLines()){
			xmlWriter.writeElement(WIRE_LINE_NODE);
			line.writeXMLFields(xmlWriter);
			xmlWriter.closeElement(WIRE_LINE_NODE);
		}
		xmlWriter.closeElement(WIRE_LINES_NODE);
	}
	
	/**
	 * Lines are copied one by one, so changes to the copy do not reach this configuration's lines.
	 * validate() then rebuilds the neutral data.
	 */
	public WiringConfiguration copy(){
		Collection<WireLine> copiedWireLines = new ArrayList<WireLine>();
		for(WireLine line : getLines()){
			copiedWireLines.add(line.copy());
		}
		WiringConfiguration wiringConfiguration = new WiringConfiguration();
		wiringConfiguration.setLines(copiedWireLines);
		wiringConfiguration.setNeutrals(neutrals);
		wiringConfiguration.setGrounds(grounds);
		wiringConfiguration.validate();
		return wiringConfiguration;
	}
	
}
