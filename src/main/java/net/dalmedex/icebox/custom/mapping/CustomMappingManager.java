/*
 * Records which surface finish each shape of a model carries, and lets those finishes be swapped,
 * copied and saved. Finishes live in a list where each position equals the finish id. Geometry
 * parts live in a map keyed by the order in which a depth-first walk reaches each Shape3D.
 * collectInformationFromModel builds both structures from live scene groups. readFromXML builds
 * them from saved data instead, and a later afterReadCollectInformationFromModel or
 * applyCustomizedFinishes call walks the model to attach shapes and appearances. Both paths depend
 * on the model giving its shapes in the same order every time.
 */
package net.dalmedex.icebox.custom.mapping;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.lanmerex.icebox.ice3dviewer.Ice3dAppearance;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.utilities.PersistentFileManager;
import net.lanmerex.utilities.Utility3D;
import net.lanmerex.xmlFiles.XMLWriter;
import net.lanmerex.xmlFiles.XmlFileUtilities;

import org.apache.log4j.Logger;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;
import org.xith3d.scenegraph.Appearance;
import org.xith3d.scenegraph.GroupNode;
import org.xith3d.scenegraph.Node;
import org.xith3d.scenegraph.Shape3D;

public class CustomMappingManager {
	private static final Logger logger = Logger.getLogger(CustomMappingManager.class);

	/**
	 * Keys are the traversal indexes of Shape3D nodes under the manipulator group; when a part is
	 * created here, its id equals its key.
	 */
	private HashMap<Integer, CustomGeometryPart> geometryList = new HashMap<Integer, CustomGeometryPart>();
	/**
	 * A finish's id must equal its position in this list, because every lookup here uses
	 * finishesList.get(id).
	 */
	private ArrayList<CustomSurfaceFinish> finishesList = new ArrayList<CustomSurfaceFinish>();
	/**
	 * Next geometry part index, also reused as the walk counter when shapes are reattached after a
	 * read.
	 */
	private int currentGeomPartNum = 0;
	/**
	 * Next finish id to hand out; it stays equal to finishesList.size() as long as finishes are
	 * added only through getNewOrExistingSurfaceFinish.
	 */
	private int currentFinishNum = 0;
	/**
	 * True once parts and finishes match a live model; applyCustomizedFinishes applies nothing
	 * until then.
	 */
	private volatile boolean readyForDraw3D = false;
	/**
	 * Set by readFromXML: the parts exist but have no shapes yet, and non-original finishes have
	 * no appearance yet.
	 */
	private boolean readFromFileNeeds3DData = false;
	private TransformableEntity entity = null;

	public CustomMappingManager(TransformableEntity entity) {
		super();
		this.entity = entity;
	}

	/**
	 * Fresh collections are created rather than cleared, so a map obtained earlier from
	 * getGeometryParts keeps its old contents.
	 */
	public synchronized void reset() {
		readyForDraw3D = false;
		geometryList = new HashMap<Integer, CustomGeometryPart>();
		finishesList = new ArrayList<CustomSurfaceFinish>();
		currentGeomPartNum = 0;
		currentFinishNum = 0;
	}

	public TransformableEntity getEntity() {
		return entity;
	}

	/**
	 * Finishes are copied first so that each copied part can be pointed at the copied finish with
	 * the same id rather than at this manager's finish.
	 */
	public synchronized CustomMappingManager getCopy() {
		CustomMappingManager out = new CustomMappingManager(entity);
		out.currentGeomPartNum = currentGeomPartNum;
		out.currentFinishNum = currentFinishNum;

		out.finishesList = new ArrayList<CustomSurfaceFinish>();
		for (CustomSurfaceFinish finish : finishesList) {
			CustomSurfaceFinish newFinishCopy = finish.getCopy();
			out.finishesList.add(newFinishCopy);
		}

		// Keys are kept, so the copy's parts line up with the same traversal indexes as this
		// manager's.
		for (Map.Entry<Integer, CustomGeometryPart> entry : geometryList.entrySet()) {
			Integer integer = entry.getKey();
			CustomGeometryPart value = entry.getValue();
			CustomGeometryPart newGeomPartCopy = value.getCopy();

			newGeomPartCopy.setCurrentSurfaceFinish(out.finishesList.get(value
					.getCurrentFinishId()), false);
			value.copyUvDataTo(newGeomPartCopy, out.finishesList);

			out.geometryList.put(integer, newGeomPartCopy);
		}
		out.readFromFileNeeds3DData = this.readFromFileNeeds3DData;
		out.readyForDraw3D = this.readyForDraw3D;

		return out;
	}

	/**
	 * Walks in the same depth-first order as the collect pass, so the counter lands on the same
	 * part key for each shape; the one-element array acts as a counter shared through the
	 * recursion and is created on the outermost call.
	 */
	private void traverseApplyCustomizedFinishes(TransformableEntity icebox, Node node,
			int[] currentGeomNum) {
		if (node == null) {
			return;
		}
		if (currentGeomNum == null) {
			currentGeomNum = new int[1];
		}

		if (node instanceof GroupNode) {
			GroupNode group = (GroupNode) node;
			for (int i = 0; i < group.numChildren(); i++) {
				traverseApplyCustomizedFinishes(icebox, group.getChild(i), currentGeomNum);
			}
		} else if (node instanceof Shape3D) {
			Shape3D shape = (Shape3D) node;
			CustomGeometryPart geomPart = geometryList.get(currentGeomNum[0]);
			if (geomPart != null) {
				geomPart.applyNewFinish(icebox, shape, finishesList.get(geomPart.getCurrentFinishId()),
						false);
			}
			// The counter advances even when no part exists, which keeps it aligned with the
			// indexes assigned during collection.
			currentGeomNum[0]++;
		}
	}

	public synchronized void applyCustomizedFinishes(TransformableEntity entity, Node root) {
		// For data read from file this first attaches shapes and appearances; for a model that was
		// already collected, the call does nothing.
		afterReadCollectInformationFromModel(root);
		if (readyForDraw3D) {
			traverseApplyCustomizedFinishes(entity, root, null);
		}
	}

	/**
	 * With uv3FinishesOnly set, it only registers one original finish per distinct signature key
	 * and leaves the part counter alone. Otherwise each Shape3D advances currentGeomPartNum and
	 * either creates a new part or, when addGeometryPart is false, attaches the shape to the part
	 * already stored under that index.
	 */
	private void traverseCollectInformationFromModel(Node node, boolean uv3FinishesOnly,
			boolean addGeometryPart, boolean sameAsRootShapeGroup) {
		if (node == null) {
			return;
		}
		if (node instanceof GroupNode) {
			GroupNode group = (GroupNode) node;
			for (int i = 0; i < group.numChildren(); i++) {
				traverseCollectInformationFromModel(group.getChild(i), uv3FinishesOnly, addGeometryPart,
						sameAsRootShapeGroup);
			}
		} else if (node instanceof Shape3D) {
			Shape3D shape = (Shape3D) node;
			if (uv3FinishesOnly) {
				getNewOrExistingSurfaceFinish(true, Utility3D.getUV3FinishSignatureKeyFromShape(shape),
						null, -1);
			} else {
				CustomGeometryPart newGeomPart = null;
				if (addGeometryPart) {
					newGeomPart = new CustomGeometryPart(shape, currentGeomPartNum);
					geometryList.put(currentGeomPartNum, newGeomPart);
					newGeomPart.setShapeAfterRead(shape);

					CustomSurfaceFinish currentSurfFinish = null;
					// When the manipulator group is the root group itself, the shape gets the
					// signature-keyed finish registered in the first pass. Otherwise a finish with
					// an equal appearance is found or created, recording this part as its source.
					if (sameAsRootShapeGroup) {
						currentSurfFinish = getNewOrExistingSurfaceFinish(true, Utility3D
								.getUV3FinishSignatureKeyFromShape(shape), null, -1);
					} else {
						currentSurfFinish = getNewOrExistingSurfaceFinish(false, null, shape
								.getAppearance(), newGeomPart.getGeomPartId());
					}

					newGeomPart.setCurrentSurfaceFinish(currentSurfFinish, false);
					newGeomPart.associateFinishToUvs(shape, currentSurfFinish, true, false);
				} else {
					// parts were read from file; only attach the live shape
					geometryList.get(currentGeomPartNum).setShapeAfterRead(shape);
				}
				currentGeomPartNum++;
			}
		}
	}

	public synchronized void collectInformationFromModel(GroupNode rootShapeGroup,
			GroupNode manipulatorGroup) {
		readyForDraw3D = false;
		reset();

		// The first pass registers the original finishes from the root group, so they take the
		// lowest ids; the second pass creates one part per shape in the manipulator group.
		if (rootShapeGroup != null) {
			traverseCollectInformationFromModel(rootShapeGroup, true, true, false);
		}
		if (manipulatorGroup != null) {
			traverseCollectInformationFromModel(manipulatorGroup, false, true,
					rootShapeGroup == manipulatorGroup);
		}
		readyForDraw3D = true;
	}

	/**
	 * The counter restarts at zero so shapes are matched to parts by the same traversal order used
	 * when the parts were saved. Each non-original finish then takes its appearance from the shape
	 * of the part it came from, because saved data holds no appearance. The flag is cleared
	 * afterwards, so this runs once per read.
	 */
	public synchronized void afterReadCollectInformationFromModel(Node root) {
		if (readFromFileNeeds3DData) {
			currentGeomPartNum = 0;

			traverseCollectInformationFromModel(root, false, false, false);
			for (CustomSurfaceFinish finish : finishesList) {
				if (!finish.isFromOriginalObject()) {
					finish.setAppearanceAfterRead(geometryList.get(finish.fromGeomPartid()).getShape()
							.getAppearance());
				}
			}
			readFromFileNeeds3DData = false;
			readyForDraw3D = true;
		}
	}

	/**
	 * Linear search: original finishes match on signature key, the others on appearance equality,
	 * and the two kinds never match each other. Without a match, a new finish gets the next id and
	 * is appended. For example, on an empty list the first key yields finish 0, a second distinct
	 * key yields finish 1, and repeating the first key returns finish 0 again.
	 */
	public CustomSurfaceFinish getNewOrExistingSurfaceFinish(boolean fromOriginalObject,
			String signatureKey, Appearance appearance, int fromGeomPart) {
		CustomSurfaceFinish finishToUse = null;
		for (int i = 0; i < finishesList.size(); i++) {
			CustomSurfaceFinish geomFinish = finishesList.get(i);
			if (geomFinish.isFromOriginalObject() && fromOriginalObject) {
				if (geomFinish.getUv3Name().equals(signatureKey)) {
					finishToUse = geomFinish;
					break;
				}
			} else if (!geomFinish.isFromOriginalObject() && !fromOriginalObject) {
				if (Ice3dAppearance.appearancesAreEqual(geomFinish.getAppearanceCopy(), appearance)) {
					finishToUse = geomFinish;
					break;
				}
			}
		}
		if (finishToUse == null) {
			finishToUse = new CustomSurfaceFinish(fromOriginalObject, currentFinishNum, appearance,
					fromGeomPart, signatureKey);
			finishesList.add(finishToUse);
			currentFinishNum++;
		}

		return finishToUse;
	}

	/**
	 * Looks up the part by id and the finish by its list index, then applies the finish to the
	 * shape attached to that part; both ids must exist.
	 */
	public void applyNewFinish(TransformableEntity entity, int geomPartId, int surfaceFinishNumId) {
		applyNewFinish(entity, geometryList.get(geomPartId), surfaceFinishNumId);
	}

	public void applyNewFinish(TransformableEntity entity, CustomGeometryPart geomPart,
			int surfaceFinishId) {
		CustomSurfaceFinish finish = finishesList.get(surfaceFinishId);

		geomPart.applyNewFinish(entity, geomPart.getShape(), finish, true);
	}

	/**
	 * The position in the returned array equals the finish id.
	 */
	public String[] getSurfaceFinishesStrings() {
		String[] finishList = new String[finishesList.size()];
		for (int i = 0; i < finishList.length; i++) {
			finishList[i] = finishesList.get(i).getSurfaceFinishName(entity);
		}
		return finishList;
	}

	public String getSurfaceFinishesString(int surfaceFinishId) {
		String surfaceFinishName = finishesList.get(surfaceFinishId).getSurfaceFinishName(entity);
		return surfaceFinishName;
	}

	public HashMap<Integer, CustomGeometryPart> getGeometryParts() {
		return geometryList;
	}

	/**
	 * Finishes are written in list order, so their ids come out ascending, as readFromXML
	 * requires. Each part is written as a GeomPartData element, then a GeomUvs element with a
	 * count, then a GeomUvsValues text element only when the count is above zero. A null uv3 name
	 * is written as the text null, which CustomSurfaceFinish.createReadingXML turns back into
	 * null.
	 */
	public void writeToXML(XMLWriter writer, PersistentFileManager.FileWriter fileWriter) throws IOException {
		writer.writeElement("CustomMapping");
		writer.writeElement("CustomSurfaceFinishes");
		for (CustomSurfaceFinish finish : finishesList) {
			writer.addAttribute("FinishName", finish.getSurfaceFinishName(entity));
			writer.addAttribute("FinishId", "" + finish.getSurfaceFinishId());
			writer.addAttribute("FromGeomPartId", "" + finish.fromGeomPartid());
			writer.addAttribute("UV3Name", "" + finish.getUv3Name());
			writer.writeElement("SurfaceFinishData", true);
		}
		writer.closeElement("CustomSurfaceFinishes");
		writer.writeElement("CustomGeometryParts");
		// Parts come out in the map's key iteration order, not necessarily by id; the reader
		// stores each part under its written id, so this order does not matter there.
		for (Integer geomIndex : geometryList.keySet()) {
			CustomGeometryPart geomPart = geometryList.get(geomIndex);
			writer.addAttribute("GeomPartName", geomPart.getGeomPartName());
			writer.addAttribute("GeomPartId", "" + geomPart.getGeomPartId());
			writer.addAttribute("GeomFinishId", "" + geomPart.getCurrentFinishId());
			writer.addAttribute("UvUnitToChange", "" + geomPart.getUvUnitToChange());
			writer.writeElement("GeomPartData", true);

			float[] uvs = geomPart.getUvsForCurrentFinish();
			if ((uvs != null) && (uvs.length != 0)) {
				writer.addAttribute("NumberOfUvs", "" + uvs.length);
				writer.writeElement("GeomUvs", true);

				// Values are joined by commas with no trailing comma, e.g. uvs {0.5, 1.0} become
				// the text 0.5,1.0.
				StringBuffer str = new StringBuffer();
				for (int i = 0; i < uvs.length; i++) {
					str.append(uvs[i]);
					if ((i + 1) < uvs.length) {
						str.append(",");
					}
				}
				writer.writeTextElement("GeomUvsValues", str.toString());
			} else {
				writer.addAttribute("NumberOfUvs", "" + "0");
				writer.writeElement("GeomUvs", true);
			}

		}
		writer.closeElement("CustomGeometryParts");
		// The counters are stored so that ids created after a reload continue from where they left
		// off.
		writer.writeTextElement("currentGeomPartNum", "" + currentGeomPartNum);
		writer.writeTextElement("currentFinishNum", "" + currentFinishNum);

		writer.closeElement("CustomMapping");
	}

	/**
	 * Inserts at the position given by the finish id, so ids must arrive in the order 0, 1, 2 and
	 * so on; an id beyond the list size makes ArrayList.add throw IndexOutOfBoundsException.
	 */
	private void addSurfaceFinishFromXML(org.w3c.dom.Node finishName,
			org.w3c.dom.Node finishIdNode, org.w3c.dom.Node fromGeomPartIdName,
			org.w3c.dom.Node uv3Name) {
		CustomSurfaceFinish surfaceFinish = CustomSurfaceFinish.createReadingXML(finishName
				.getNodeValue(), finishIdNode.getNodeValue(), fromGeomPartIdName.getNodeValue(),
				uv3Name.getNodeValue());
		finishesList.add(surfaceFinish.getSurfaceFinishId(), surfaceFinish);
	}

	/**
	 * The part's current finish is resolved by list index, so all finishes must be loaded before
	 * any part.
	 */
	private CustomGeometryPart addGeometryPartFromXML(org.w3c.dom.Node geomPartName,
			org.w3c.dom.Node geomPartIdName, org.w3c.dom.Node geomFinishIdName,
			org.w3c.dom.Node uvUnitToChangeName) {
		CustomGeometryPart geomPart = CustomGeometryPart.createReadingXML(geomPartName.getNodeValue(),
				geomPartIdName.getNodeValue(), uvUnitToChangeName.getNodeValue());
		geometryList.put(geomPart.getGeomPartId(), geomPart);
		int currentFinish = Integer.parseInt(geomFinishIdName.getNodeValue());
		geomPart.setCurrentSurfaceFinish(finishesList.get(currentFinish), false);
		return geomPart;
	}

	/**
	 * Returns null when there is no CustomMapping child, and throws IOException when a required
	 * node or attribute is missing. The result has no shapes attached; it becomes drawable only
	 * after afterReadCollectInformationFromModel runs against the model.
	 */
	public static CustomMappingManager readFromXML(org.w3c.dom.Node parentRootNode,
			PersistentFileManager.FileReader fileReader, TransformableEntity entity) throws IOException {
		org.w3c.dom.Node customMappingRootNode = XmlFileUtilities.findChildNodeByName(
				"CustomMapping", parentRootNode);
		if (customMappingRootNode == null) {
			return null;
		}
		CustomMappingManager customMapManager = new CustomMappingManager(entity);

		customMapManager.readFromFileNeeds3DData = true;
		org.w3c.dom.Node customSurfaceFinishesNode = XmlFileUtilities.findChildNodeByName(
				"CustomSurfaceFinishes", customMappingRootNode);

		if (customSurfaceFinishesNode == null) {
			throw new IOException("Invalid data, missing geometry parts data node");
		}

		NodeList surfaceFinishesChildNodes = customSurfaceFinishesNode.getChildNodes();
		for (int i = 0; i < surfaceFinishesChildNodes.getLength(); i++) {
			NamedNodeMap surfaceFinishNodeAttr = surfaceFinishesChildNodes.item(i).getAttributes();
			org.w3c.dom.Node surfaceFinishName = surfaceFinishNodeAttr.getNamedItem("FinishName");
			org.w3c.dom.Node surfaceFinishIdNode = surfaceFinishNodeAttr.getNamedItem("FinishId");
			org.w3c.dom.Node fromGeomPartId = surfaceFinishNodeAttr.getNamedItem("FromGeomPartId");
			org.w3c.dom.Node uv3Name = surfaceFinishNodeAttr.getNamedItem("UV3Name");

			if (surfaceFinishName == null) {
				throw new IOException(
						"Invalid surface finish name data in custom mapping. Missing name.");
			}
			if (surfaceFinishIdNode == null) {
				throw new IOException("Invalid surface finish id data in custom mapping. Missing id.");
			}
			if (fromGeomPartId == null) {
				throw new IOException("Invalid finish data in custom mapping. Missing finish data.");
			}

			if (uv3Name == null) {
				throw new IOException("Invalid finish data in custom mapping. Missing uv3 data.");
			}

			customMapManager.addSurfaceFinishFromXML(surfaceFinishName, surfaceFinishIdNode,
					fromGeomPartId, uv3Name);
		}

		org.w3c.dom.Node geomPartsNode = XmlFileUtilities.findChildNodeByName(
				"CustomGeometryParts", customMappingRootNode);

		if (geomPartsNode == null) {
			throw new IOException("Invalid data, missing geometry parts data node");
		}

		// each part is a GeomPartData node followed by GeomUvs and, if uvs exist, GeomUvsValues
		NodeList geometryPartChildNodes = geomPartsNode.getChildNodes();
		// The index advances inside the loop body: one node for GeomPartData, one for GeomUvs, and
		// one more for GeomUvsValues when the count is positive.
		int i = 0;
		while (i < geometryPartChildNodes.getLength()) {
			NamedNodeMap geomPartNodeAttr = geometryPartChildNodes.item(i++).getAttributes();
			org.w3c.dom.Node geomPartName = geomPartNodeAttr.getNamedItem("GeomPartName");
			org.w3c.dom.Node geomPartIdNode = geomPartNodeAttr.getNamedItem("GeomPartId");
			org.w3c.dom.Node geomFinishIdNode = geomPartNodeAttr.getNamedItem("GeomFinishId");
			org.w3c.dom.Node uvUnitToChange = geomPartNodeAttr.getNamedItem("UvUnitToChange");
			if (geomPartName == null) {
				throw new IOException("Invalid geometry name data in custom mapping. Missing name.");
			}
			if (geomPartIdNode == null) {
				throw new IOException("Invalid geometry id data in custom mapping. Missing id.");
			}
			if (geomFinishIdNode == null) {
				throw new IOException(
						"Invalid geometry finish id data in custom mapping. Missing finish id.");
			}
			if (uvUnitToChange == null) {
				throw new IOException(
						"Invalid geometry uv unit data in custom mapping. Missing uv unit data.");
			}

			CustomGeometryPart newGeomPart = customMapManager.addGeometryPartFromXML(geomPartName,
					geomPartIdNode, geomFinishIdNode, uvUnitToChange);

			org.w3c.dom.Node uvUnitNode = geometryPartChildNodes.item(i++).getAttributes()
					.getNamedItem("NumberOfUvs");
			int numberOfUvs = 0;
			numberOfUvs = Integer.parseInt(uvUnitNode.getNodeValue());
			if (numberOfUvs > 0) {
				String[] uvs = geometryPartChildNodes.item(i++).getTextContent().split(",");
				// The array is sized by the stored count, so missing values stay 0 and extra
				// values are ignored; e.g. a count of 4 with text 0.5,1.0 gives {0.5, 1.0, 0, 0}.
				float[] uvFloatArray = new float[numberOfUvs];
				for (int j = 0; (j < uvFloatArray.length) && (j < uvs.length); j++) {
					uvFloatArray[j] = Float.parseFloat(uvs[j]);
				}
				newGeomPart.associateGivenUvsToFinish(uvFloatArray);
			}
		}

		org.w3c.dom.Node currentGeomPartNumNode = XmlFileUtilities.findChildNodeByName(
				"currentGeomPartNum", customMappingRootNode);
		if (currentGeomPartNumNode == null) {
			throw new IOException("Invalid geometry number data in custom mapping. Missing data.");
		} else {
			customMapManager.currentGeomPartNum = Integer.parseInt(currentGeomPartNumNode
					.getTextContent());
		}

		org.w3c.dom.Node currentFinishNumNode = XmlFileUtilities.findChildNodeByName(
				"currentFinishNum", customMappingRootNode);
		if (currentFinishNumNode == null) {
			throw new IOException("Invalid geometry number data in custom mapping. Missing data.");
		} else {
			customMapManager.currentFinishNum = Integer.parseInt(currentFinishNumNode.getTextContent());
		}

		return customMapManager;
	}
}
