/*
 * Opens a diagnostic window listing in-memory images and the bytes each uses. viewMemoryForImages
 * passes one list to the image pool and the 3D scene graph, sorts it largest first, prints the
 * total and lays out one card per image in a four-column grid. createImageNodeFromTexture turns a
 * 2D texture into a node with an estimated byte size. addUniqueOnly keeps the same image or
 * texture object from being listed twice.
 */
package net.dalmedex.icebox.utilities;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.LineBorder;

import net.lanmerex.icebox.ice3dviewer.ControlView3D;

import org.xith3d.scenegraph.Texture;
import org.xith3d.scenegraph.Texture2D;
import org.xith3d.scenegraph.TextureImage2D;

public class ImageMemoryViewer {
	static final int BITS_PER_BYTE = 8;
	
	public static void viewMemoryForImages(){
		
	    JFrame frame = new JFrame("Images");
	    JPanel panel = new JPanel();
	    panel.setLayout(new BoxLayout(panel,BoxLayout.Y_AXIS));
	    
	    ArrayList<ImageNode> nodes = new ArrayList<ImageNode>();
	    ImagePool.getImageNodes(nodes);
	    ControlView3D.getImagesFromSceneGraph(nodes);
	    
	    if(nodes != null && nodes.size() > 0){
	    	ImageNode[] nodesArray = new ImageNode[nodes.size()];
	    	nodes.toArray(nodesArray);
	    	// Sorted largest first by compareTo, so the heaviest images appear at the top.
	    	Arrays.sort(nodesArray);
	    	
	    	long totalBytes = 0;
	    	for (ImageNode imageNode : nodesArray) {
				// Summed as long so many int sizes cannot overflow.
				totalBytes = totalBytes + imageNode.size;
			}
	    	JLabel totalMemory = new JLabel("<html><b>"+String.format("%,.02f",(float)totalBytes / 1024F / 1024F)+" MB total used in "+nodesArray.length+" images.</b></html>");
	    	totalMemory.setPreferredSize(new Dimension(400,40));
	    	panel.add(totalMemory);
	    	
	    	JPanel subPanel = new JPanel();
	    	subPanel.setBackground(Color.darkGray);
	    	// Null layout: every card is positioned by hand below, and the preferred size set
	    	// after the loop tells the scroll pane how far to scroll.
	    	subPanel.setLayout(null);
	    	
	    	int padding = 10;
	    	int width = 200;
	    	int height = 120;
	    	int containerHeight = 210;
	    	int startY = padding;
	    	for (int i = 0; i < nodesArray.length; i++) {
	    		int rowY = startY;
	            BufferedImage image = nodesArray[i].image;	    		
	            // Gives the share of the total and the size in MB: 2,097,152 bytes of 8,388,608
	            // prints as "25.00 % 2.00 MB". The product is taken as long so size*100 does not
	            // overflow int. If every size is zero the division gives NaN.
	            String percentage = String.format("%.02f %% ", (float)(nodesArray[i].size*100L)/(float)totalBytes) + String.format("%,.02f",(float)nodesArray[i].size / 1024F / 1024F)+" MB";
	    		String nodeInfo = "";
	    		JLabel label = null;
	    		if(image != null){
	    			BufferedImage imageToDraw = ImageUtilities.scaleImageWithCheckeredAlpha(image, 128, 128);
	    			nodeInfo = "["+i+"] ("+image.hashCode()+")";
	    			label = new JLabel(new ImageIcon(imageToDraw));
	    		}else{
	    			nodeInfo = "["+i+"] no image stored.";
	    			label = new JLabel("<html><font color=red>no image</font></html>");
	    		}
	    		String dimension = nodesArray[i].width+"x"+nodesArray[i].height;
	    		nodeInfo = nodeInfo + " - " + (nodesArray[i].fromImagePool ? " in ImagePool" : " NOT in ImagePool");
	    		JTextField info = new JTextField(nodeInfo);
	    		info.setEditable(false);
	    		JTextField size = new JTextField(percentage);
	    		size.setEditable(false);
	    		JTextField dimensions = new JTextField(dimension);
	    		dimensions.setEditable(false);
	    		
	    		String toolTip = ""+nodesArray[i].source + " " + (nodesArray[i].file != null ? nodesArray[i].file.getAbsolutePath() : "");
	    		JTextField filename = new JTextField(toolTip);
	    		filename.setToolTipText(toolTip);
	    		filename.setEditable(false);
	    		
	    		// Four columns 212 px apart: i = 5 lands in column 1 at x = 222.
	    		int x = padding + (i % 4) * (width+padding+2);
	    		int y = padding / 2;
	    		info.setBounds(padding/2, y, width, 20);
	    		// getHeight returns the 20 just set by setBounds, so fields stack at y = 5, 25,
	    		// 45, 65 and the preview starts at 85.
	    		y = y + info.getHeight();
	    		size.setBounds(padding/2, y, width, 20);
	    		y = y + size.getHeight();
	    		dimensions.setBounds(padding/2, y, width, 20);
	    		y = y + dimensions.getHeight();
	    		filename.setBounds(padding/2, y, width, 20);
	    		y = y + filename.getHeight();
	    		label.setBounds(padding/2, y, width - 70,  height + 10);
	    		y = y + label.getHeight();
	    		
	            JPanel parent = new JPanel();
	            parent.setBounds(x, rowY, width+padding, containerHeight+padding);
	            parent.setBackground(Color.white);
	            parent.setBorder(new LineBorder(Color.black,1));
	            parent.setLayout(null);
	            // Card height 220 plus a 20 px gap makes each row 240 px tall.
	            int nextY = rowY + parent.getHeight();
	            parent.add(info);
	            parent.add(size);
	            parent.add(dimensions);
	            parent.add(filename);
	            parent.add(label);
	            subPanel.add(parent);	            	    		
	    		nextY += padding * 2;
	    		// move down to the next row once a row of four is complete
	    		if((i + 1) % 4 == 0 || i == nodesArray.length-1){
	    			startY = nextY;
	    		}
	    	}
	    	// startY is now the bottom of the last row, so the panel's height covers every card.
	    	subPanel.setBounds(0, 0, 300, startY + padding*2);
	    	subPanel.setPreferredSize(new Dimension(300,startY+padding*2));
	        JScrollPane scrollPane = new JScrollPane(subPanel);
	        scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
	        JScrollBar scrollBar = new JScrollBar(JScrollBar.VERTICAL);
	        scrollPane.setVerticalScrollBar(scrollBar);
	        scrollPane.setPreferredSize(new Dimension(840,800));
	        scrollPane.revalidate();	    	
	    	panel.add(scrollPane);	    	
	    }else{
	    	JLabel label = new JLabel("No images");
		    panel.add(label);
	    }
	    
	    frame.setSize(840, 800);
	    frame.add(panel);
	    frame.setVisible(true);
	}
	
	/**
	 * One measured image. Ordering is by size descending: larger sizes sort first and equal sizes
	 * compare as 0.
	 */
	public static class ImageNode implements Comparable<ImageNode>{
		BufferedImage image;
		int size;
		ImageNodeSource source;
		Texture texture;
		File file;
		boolean fromImagePool;
		int width;
		int height;
		public ImageNode(BufferedImage image, int size,	ImageNodeSource source, Texture texture, File f, boolean fromImagePool, int width, int height) {
			this.image = image;
			this.size = size;
			this.source = source;
			this.texture = texture;
			this.file = f;
			this.fromImagePool = fromImagePool;
			this.width = width;
			this.height = height;
		}
		
		@Override
		public int compareTo(ImageNode o) {
			ImageNode node = o;
			if(size > node.size){
				return -1;
			}else if(size < node.size){
				return 1;
			}
			return 0;
		}		
	}
	
	/**
	 * Rejects a node whose image, or else texture, is the very same object as one already listed
	 * (compared with ==, not equals). Nodes with neither are always added.
	 */
	public static void addUniqueOnly(ArrayList<ImageNode> nodes, ImageNode node){
		boolean shouldAdd = true;
		if(node.image != null){
			for (int i = 0; i < nodes.size(); i++) {
				if(nodes.get(i).image == node.image){
					shouldAdd = false;
					break;
				}
			}
		}
		if(shouldAdd && node.texture != null){
			for (int i = 0; i < nodes.size(); i++) {
				if(nodes.get(i).texture == node.texture){
					shouldAdd = false;
					break;
				}
			}
		}
		if(shouldAdd){
			nodes.add(node);
		}
	}
	
	public static enum ImageNodeSource{
		IMAGE, FILE, TEXTURE2D;
	}
	
	/**
	 * Only Texture2D is measured; other textures are ignored. Size adds each level's data size
	 * plus, when a level keeps a BufferedImage, width*height*pixel bits/8: 256x256 at 32 bits adds
	 * 262,144 bytes. Preview image and dimensions come from level 0.
	 */
	public static void createImageNodeFromTexture(ArrayList<ImageNode> nodes, Texture texture, File file, boolean fromImagePool) {
		if(texture != null && texture instanceof Texture2D){
			int width = 0;
			int height = 0;
			BufferedImage bufferedImage = null;
			Texture2D texture2D = (Texture2D)texture;
			int size = texture.getImagesCount();
			int dataSize = 0;
			for (int i = 0; i < size; i++) {
				TextureImage2D textureImage2D = (TextureImage2D)texture2D.getImage(i);
				if(textureImage2D != null){
					dataSize += textureImage2D.getDataSize();
					BufferedImage image = null;
					if(textureImage2D.isBufferedImageUsingSpace()){
						image = textureImage2D.getBufferedImage();
						if(i == 0){
							bufferedImage = image;
						}
					}
					if(i == 0){
						width = textureImage2D.getWidth();
						height = textureImage2D.getHeight();
					}
					dataSize += image == null ? 0 : (image.getWidth() * image.getHeight() * image.getColorModel().getPixelSize()) / BITS_PER_BYTE;					
				}
			}
			ImageNode node = new ImageNode(bufferedImage, dataSize, ImageNodeSource.TEXTURE2D, texture, file, true, width, height);		
			addUniqueOnly(nodes, node);
		}
	}
}
