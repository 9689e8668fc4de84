/*
 * Holds a group of entity wrappers with the matrix of the space they were captured in, writes and
 * reads them as XML, and uses equals to test whether another node holds the same entities in
 * matching positions. equals delegates to doSpaceCompare, which first compares using both original
 * matrices. If that fails, it retries with this node's original matrix combined with its
 * additional matrix. doCompare pairs each wrapper with a distinct wrapper of the other side.
 */
package net.lanmerex.utilities;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

import javax.vecmath.Matrix4f;

import net.lanmerex.xmlFiles.XMLWriter;
import net.lanmerex.xmlFiles.XmlFileUtilities;
import net.dalmedex.icebox.utilities.Node;
import net.dalmedex.icebox.utilities.NodeList;

public class EntitySpaceCompareNode implements CompareNodeValue {

	private Collection<EntitySpaceCompareNodeWrapper> entityWrappers;
	private Matrix4f originalMatrix;
	/**
	 * Optional; null disables the second compare and leaves the element out of the XML.
	 */
	private Matrix4f additionalMatrix;

	public EntitySpaceCompareNode() {
	}

	public EntitySpaceCompareNode(Collection<EntitySpaceCompareNodeWrapper> entityWrappers, Matrix4f origMat, Matrix4f addMat) {
		this.entityWrappers = entityWrappers;
		originalMatrix = origMat;
		additionalMatrix = addMat;
	}

	@Override
	public void writeFieldToXML(XMLWriter writer) throws IOException {
		writer.writeElement("entitySpaceCompareNode");

		writeWrappers(writer);
		writer.writeTextElement("originalMatrix", originalMatrix.toString());
		if (additionalMatrix != null) writer.writeTextElement("additionalMatrix", additionalMatrix.toString());

		writer.closeElement("entitySpaceCompareNode");
	}

	private void writeWrappers(XMLWriter writer) throws IOException {
		writer.writeElement("wrappers");
		for (EntitySpaceCompareNodeWrapper entityWrapper : entityWrappers) {
			entityWrapper.writeFieldToXML(writer);
		}
		writer.closeElement("wrappers");

	}

	/**
	 * Reads back the layout written by writeFieldToXML; a missing additionalMatrix element gives
	 * the null default.
	 */
	@Override
	public void setFieldInfoFromXML(Node node) {
		Node specialNode = XmlFileUtilities.findChildNodeByName("entitySpaceCompareNode", node);

		entityWrappers = loadWrappers(specialNode, "wrappers");
		originalMatrix = XmlFileUtilities.getMatrix4fValueFromXML("originalMatrix", specialNode, null);
		additionalMatrix = XmlFileUtilities.getMatrix4fValueFromXML("additionalMatrix", specialNode, null);
	}

	private Collection<EntitySpaceCompareNodeWrapper> loadWrappers(Node specialNode, String wrapperName) {
		Collection<EntitySpaceCompareNodeWrapper> newWrappers = new ArrayList<EntitySpaceCompareNodeWrapper>();

		Node wrappersNode = XmlFileUtilities.findChildNodeByName(wrapperName, specialNode);

		// Every child node of the wrappers element becomes one wrapper, in document order.
		NodeList childNodes = wrappersNode.getChildNodes();
		for (int i = 0; i < childNodes.getLength(); i++) {
			Node wrapperNode = childNodes.item(i);
			EntitySpaceCompareNodeWrapper spaceCompareWrapper = new EntitySpaceCompareNodeWrapper();
			spaceCompareWrapper.setFieldInfoFromXML(wrapperNode);
			newWrappers.add(spaceCompareWrapper);
		}
		return newWrappers;
	}

	private boolean doSpaceCompare(EntitySpaceCompareNode node) {
		if (node != null) {
			// An exception in the first compare is printed and treated as no match, so the
			// fallback still runs.
			try {
				if (doCompare(entityWrappers, node.entityWrappers, originalMatrix, node.originalMatrix)) return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (additionalMatrix != null) {
				// Starting from identity, the product is originalMatrix times additionalMatrix in
				// that order; only this side gets the extra transform.
				Matrix4f sourceMatrix = new Matrix4f();
				sourceMatrix.setIdentity();
				sourceMatrix.mul(originalMatrix);
				sourceMatrix.mul(additionalMatrix);
				if (doCompare(entityWrappers, node.entityWrappers, sourceMatrix, node.originalMatrix)) return true;
			}
		}
		return false;
	}

	private static boolean doCompare(Collection<EntitySpaceCompareNodeWrapper> ownWrappers,
			Collection<EntitySpaceCompareNodeWrapper> otherWrappers, 
			Matrix4f ownMatrix, Matrix4f otherMatrix) {
		// Equal sizes plus a one-to-one pairing mean every wrapper on both sides is used.
		if (ownWrappers == null || otherWrappers == null || ownWrappers.size() != otherWrappers.size()) return false;
		for (EntitySpaceCompareNodeWrapper ownLoc : ownWrappers) {
			boolean match = false;
			// Holds the other side's wrappers not taken in this round; they become the only
			// candidates for the next own wrapper, e.g. own [A,B] and other [x,y]: if A takes x, B
			// may only try y. Only the local reference changes, not the caller's collection.
			Collection<EntitySpaceCompareNodeWrapper> unusedCNWs = new ArrayList<EntitySpaceCompareNodeWrapper>();
			for (EntitySpaceCompareNodeWrapper comp : otherWrappers) {
				if (!match && ownLoc.compare(comp, ownMatrix, otherMatrix))
					match = true;
				else
					unusedCNWs.add(comp);
			}
			if (!match) return false;
			otherWrappers = unusedCNWs;
		}
		return true;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj instanceof EntitySpaceCompareNode) {
			return doSpaceCompare((EntitySpaceCompareNode) obj);
		}
		// Objects that are not EntitySpaceCompareNode fall back to Object equality.
		return super.equals(obj);
	}
}
