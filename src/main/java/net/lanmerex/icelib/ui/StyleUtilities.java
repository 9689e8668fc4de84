/*
 * Static helpers for frame styles that search the palette tree and for building the two side nodes
 * of a 2D elevation. The lookups walk every node of ProductPaletteUtilities' palette tree breadth
 * first. They keep only ISF stamps whose style type is FRAMESTYLE, then match by name or collect
 * names or categories. The side-node helpers build transform matrices and attach the new
 * Ice2DSideGroupNode to the given root. Side B is placed to the right of side A and mirrored.
 */
package net.lanmerex.icelib.ui;

import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import javax.media.j3d.Transform3D;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.vecmath.Matrix4f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.canvas2d.Ice2DRootNode;
import net.lanmerex.icebox.canvas2d.Ice2DSideGroupNode;
import net.lanmerex.icelib.main.EntityObject;
import net.dalmedex.icebox.palette.PaletteNode;
import net.dalmedex.icebox.palette.Stamp;
import net.dalmedex.icebox.palette.brokers.stamps.ISFStamp;
import net.dalmedex.icebox.palette.brokers.stamps.ISFStampImple;
import net.dalmedex.icebox.palette.brokers.stamps.StyleType;
import net.dalmedex.icebox.palette.utilities.ProductPaletteUtilities;
import net.dalmedex.industry.walls.frames.FrameStyleNameValidator;

public class StyleUtilities {

	/**
	 * Delegates to FrameStyleNameValidator using its default validator, so both name helpers apply
	 * the same rules.
	 */
	public static String convertToValidStyleName(String originalName) {
		return FrameStyleNameValidator.convertToValidStyleName(originalName,
				FrameStyleNameValidator.DEFAULT_FRAME_STYLE_NAME_VALIDATOR);
	}

	public static boolean isValidStyleName(String origName) {
		return FrameStyleNameValidator.isValidStyleName(origName,
				FrameStyleNameValidator.DEFAULT_FRAME_STYLE_NAME_VALIDATOR);
	}

	/**
	 * Joins the ISF bucket path with the category after dropping one leading slash. For example, a
	 * bucket path "/Walls" with category "Brick" gives "Walls/Brick". A path of exactly "/" keeps
	 * its slash, giving "//Brick".
	 */
	public static String upgradeFolderLocationFromStyleCategory(
			String styleCategory, ProductPaletteUtilities.ISF_TYPE isfType) {
		String folder = ProductPaletteUtilities.getPathAsString(ProductPaletteUtilities.getISFBucketPath(isfType));
		if (folder.startsWith("/") && folder.length() > "/".length()) {
			folder = folder.substring("/".length());
		}
		return folder + "/" + styleCategory;
	}

	/**
	 * Returns the first FRAMESTYLE ISF stamp in breadth-first order whose name equals styleName,
	 * or null when none matches (including a null styleName). Every tree node's user object is
	 * cast to PaletteNode.
	 */
	public static ISFStampImple getFrameStyleStampByName(String styleName) {
		for (Enumeration en = ProductPaletteUtilities.getPaletteTree().getRootNode().breadthFirstEnumeration(); en
				.hasMoreElements();) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) en
					.nextElement();
			PaletteNode paletteNode = (PaletteNode) node.getUserObject();
			if (paletteNode.isStamp()
					&& ((Stamp) paletteNode).isISF()) {
				ISFStamp isfStamp = (ISFStamp) paletteNode;
				if (isfStamp.getStyleType() == StyleType.FRAMESTYLE) {
					if (paletteNode.getName().equals(styleName)) {
							return (ISFStampImple)paletteNode;
						}
					}
				}
			}
			return null;
		}
	
		/**
		 * Null when no frame-style stamp has this name.
		 */
		public static StyleInterface getFrameStyleByName(String styleName){
			StyleInterface retValue=null;
			ISFStampImple stamp=getFrameStyleStampByName(styleName);
			if(stamp!=null){
				retValue=stamp.getStyle();
			}
			return retValue;
		}
		
		/**
		 * Returns a clone of the style's frame with its user-edit flags cleared, so changes to the
		 * copy do not reach the style's own frame. Result is null if the style is not found or has
		 * no frame.
		 */
		public static CoreFrameStructureInterface getFrameStructureByName(String styleName){
			CoreFrameStructureInterface retValue=null;
			StyleInterface styleInterface=getFrameStyleByName(styleName);
			if(styleInterface!=null){
				FrameInterface frame=styleInterface.getStyleFrameStructure();
				if(frame!=null){
					frame=(FrameInterface)((EntityObject)frame).clone();
					frame.resetAttributesEditedByUser(true);
					frame.setEditedByUser(false);
				}
				retValue=(CoreFrameStructureInterface)frame;
			}
			return retValue;
		}
		
		/**
		 * Precondition: styleName must name an existing frame style, because the lookup result is
		 * dereferenced without a null check. True for user styles or styles marked editable.
		 */
		public static boolean isStyleEditable(String styleName){
			StyleInterface styleInterface=getFrameStyleByName(styleName);
			if(styleInterface.isUserStyle()||styleInterface.isEditable()){
				return true;
			}
			return false;
		}
		
		/**
		 * A TreeSet, so names come back sorted and duplicates appear once.
		 */
		public static Collection<String> getAllStyleNames(){
			Collection<String> retValue=new TreeSet<String>();
			for (Enumeration en = ProductPaletteUtilities.getPaletteTree().getRootNode().breadthFirstEnumeration(); en
			.hasMoreElements();) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) en
				.nextElement();
				PaletteNode paletteNode = (PaletteNode) node.getUserObject();
				if (paletteNode.isStamp()
						&& ((Stamp) paletteNode).isISF()) {
					ISFStamp isfStamp = (ISFStamp) paletteNode;
					if (isfStamp.getStyleType() == StyleType.FRAMESTYLE) {
						retValue.add(((ISFStampImple)isfStamp).getName());
					}
				}
			}
			return retValue;
		}
		
		/**
		 * Rebuilds the whole name set on every call, walking the full palette tree.
		 */
		public static boolean containsKey(String styleName){
			return getAllStyleNames().contains(styleName);
		}
	
		/**
		 * A HashSet of folder categories: duplicates collapse and order is not defined.
		 */
		public static Set<String> getStyleCategories(){
			Set<String> retValue=new HashSet<String>();
			for (Enumeration en = ProductPaletteUtilities.getPaletteTree().getRootNode().breadthFirstEnumeration(); en
			.hasMoreElements();) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) en
				.nextElement();
				PaletteNode paletteNode = (PaletteNode) node.getUserObject();
				if (paletteNode.isStamp()
						&& ((Stamp) paletteNode).isISF()) {
					ISFStamp isfStamp = (ISFStamp) paletteNode;
					if (isfStamp.getStyleType() == StyleType.FRAMESTYLE) {
						retValue.add(((ISFStampImple)isfStamp).getFolderCategory());
					}
				}
			}
			return retValue;
		}
		
		
		/**
		 * A null matrix becomes the identity. Side A gets index 0 and topShown true, and it is
		 * added to root before being returned.
		 */
		public static Ice2DSideGroupNode createSideANode(Ice2DRootNode root, Matrix4f matrix){
			
			if(matrix==null){
				matrix=new Matrix4f();
				matrix.setIdentity();
			}
			
			Ice2DSideGroupNode sideA = new Ice2DSideGroupNode("Side A", 0, root, matrix,true);
			root.add(sideA);

			return sideA;
		}

		/**
		 * The side-B matrix is moveRight × flip × origMatrix, so a point is first transformed by
		 * origMatrix, then mirrored in x, then moved right. Example: width 100 and height 40 give
		 * a shift of 152, so x = 10 becomes −10 and then 142.
		 */
		public static Ice2DSideGroupNode createSideBNode(Ice2DRootNode root, float sideAWidth, float sideAHeight, Matrix4f origMatrix){
			// Calculate sideB translation
			Transform3D flipMatrix = new Transform3D();  
			flipMatrix.setScale( new Vector3d ( -1f, 1f, 1f ) );
			Matrix4f flipLocationMatrix = new Matrix4f();
			flipMatrix.get(flipLocationMatrix);
			
			float moveRightSideBy = sideAWidth + sideAHeight + 12.0f;
			Transform3D moveRightMatrix = new Transform3D();
			moveRightMatrix.setTranslation(new Vector3f( moveRightSideBy, 0f, 0f));
			Matrix4f moveRightLocationMatrix = new Matrix4f();
			moveRightMatrix.get(moveRightLocationMatrix);

			// Create sideB matrix
			Matrix4f sideBMatrix = new Matrix4f();
			sideBMatrix.setIdentity();
			sideBMatrix.mul(moveRightLocationMatrix);
			sideBMatrix.mul(flipLocationMatrix);
			if(origMatrix!=null){
				sideBMatrix.mul(origMatrix);
			}
			
			// Tell that the top is flipped, so maxMinY is calculated properly
			boolean topShown = false;
			Ice2DSideGroupNode sideB = new Ice2DSideGroupNode("Side B", 1, root, sideBMatrix, topShown);

			root.add(sideB);
			return sideB;
		}
		
		/**
		 * True when the whole wall is drawn and the segment has a frame set, or when the segment
		 * itself asks for its side-B elevation.
		 */
		public static boolean drawSideB(boolean drawAllWall,StyleEditableSegment seg){
			boolean retValue=false;
			if((drawAllWall && seg.hasFrameSet())||seg.drawSideBElevation()){
				retValue=true;
			}
			return retValue;
		}
	
}
