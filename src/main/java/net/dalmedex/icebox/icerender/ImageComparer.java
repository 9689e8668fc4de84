/*
 * Compares two images pixel by pixel and provides a small Swing window for choosing two files and
 * viewing the result. The constructor does all the work: it sets compareResult and resultString
 * and, when the sizes match, fills diffImage, where each channel is brighter the less the inputs
 * differ. main builds the window and stores its widgets in static fields. The shared mouse
 * listener fills file1/file2 and shows previews. The Compare button rereads both files, runs the
 * constructor, and shows its text and a thumbnail of diffImage through produceImageIcon.
 */
package net.dalmedex.icebox.icerender;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import net.dalmedex.common.ui.IceFileChooser;

public class ImageComparer {
	
	public enum CompareResult {
		EQUAL_IMAGES,
		DIFFERENT_DIMENSIONS,
		DIFFERENT_PIXELS,

	};
	
	public CompareResult compareResult; 
	
	public String resultString;
	
	/**
	 * Stays null when the dimensions differ, so produceImageIcon then returns null and the window
	 * shows "n/a".
	 */
	protected BufferedImage diffImage = null;
	
	/**
	 * Both images must be non-null, since their sizes are read immediately.
	 */
	public ImageComparer(BufferedImage image1, BufferedImage image2) {
		int width1 = image1.getWidth();
		int height1 = image1.getHeight();

		int width2 = image2.getWidth();
		int height2 = image2.getHeight();
		
		//-- If different dimensions, early out
		if(width1 != width2 || height1 != height2) {
			compareResult = CompareResult.DIFFERENT_DIMENSIONS;
			resultString = "Different Dimensions: " + width1 + "x" + height1 + " vs " + width2 + "x" + height2;	
		} else {

			diffImage = new BufferedImage(width1, height1, BufferedImage.TYPE_INT_ARGB);
			//-- per pixel channel differences, stored as a, r, g, b
			int[] diffs = new int[height1 * width1 * 4];
			int differentPixels = 0;
			int differentPixelDiff = 0;
			int numPixels = width1 * height1;
			// Largest channel difference among pixels counted as different; stays 0 when no pixel
			// passes the threshold.
			int maxDist = 0;
			
			for(int y=0; y<height1; y++) {
				for(int x=0; x<width1; x++) { 
					// getRGB returns packed ARGB in the default sRGB model whatever the image
					// type, so images stored in different formats compare on the same scale.
					int pixel1 = image1.getRGB(x, y);
					int pixel2 = image2.getRGB(x, y);

					int a1, r1, g1, b1;
					int a2, r2, g2, b2;
										
					a1 = (pixel1>>24)&0xff;
					r1 = (pixel1>>16)&0xff; 
					g1 = (pixel1>> 8)&0xff;
					b1 = (pixel1>> 0)&0xff;

					a2 = (pixel2>>24)&0xff;
					r2 = (pixel2>>16)&0xff;
					g2 = (pixel2>> 8)&0xff;
					b2 = (pixel2>> 0)&0xff;

					int ad = Math.abs(a2-a1);
					int rd = Math.abs(r2-r1);
					int gd = Math.abs(g2-g1);
					int bd = Math.abs(b2-b1);
					
					diffs[(y*width1+x)*4+0] = ad;
					diffs[(y*width1+x)*4+1] = rd;
					diffs[(y*width1+x)*4+2] = gd;
					diffs[(y*width1+x)*4+3] = bd;

					// ignore anti-aliasing artifacts
					if(ad > 5 || rd > 5 || gd > 5 || bd > 5) {
						// A pixel counts as different only if some channel differs by more than 5
						// out of 255. Its distance is its largest channel difference, e.g. channel
						// diffs (0, 3, 12, 7) give 12.
						differentPixels++;
						int dist = Math.max(ad, rd);
						dist = Math.max(dist, gd);
						dist = Math.max(dist, bd);
						if(maxDist < dist) maxDist = dist;
						differentPixelDiff += dist;
					}
				}
			}
			
			//renormalize pixel values with the max difference between the 2 images
			for(int y=0; y<height1; y++) {
				for(int x=0; x<width1; x++) {
					// -1 is 0xFFFFFFFF, opaque white, used when no pixel passed the threshold;
					// this also avoids dividing by a zero maxDist.
					int pixel = -1;
					if(maxDist > 0) {
						int index = (y*width1+x)*4;
						// Maps d/maxDist through cos((1 - t)·π/2 + π) + 1, scaled by 255. A
						// channel with no difference gives cos(3π/2) + 1 = 1, so 255. A channel at
						// maxDist gives cos(π) + 1 = 0. Half of maxDist gives cos(1.25π) + 1 ≈
						// 0.293, so 74.
						int a = (int)(((float)Math.cos((1.0f - (float)diffs[index+0]/maxDist)*Math.PI*0.5 + Math.PI) + 1.0f) * 255.0f);
						int r = (int)(((float)Math.cos((1.0f - (float)diffs[index+1]/maxDist)*Math.PI*0.5 + Math.PI) + 1.0f) * 255.0f);
						int g = (int)(((float)Math.cos((1.0f - (float)diffs[index+2]/maxDist)*Math.PI*0.5 + Math.PI) + 1.0f) * 255.0f);
						int b = (int)(((float)Math.cos((1.0f - (float)diffs[index+3]/maxDist)*Math.PI*0.5 + Math.PI) + 1.0f) * 255.0f);

						// Sub-threshold differences are at most 5, below any nonzero maxDist, so
						// every ratio lies in 0..1. The mask keeps each channel within one byte
						// before packing.
						a=a&0xff;
						r=r&0xff;
						g=g&0xff;
						b=b&0xff;

						pixel = a<<24 | r<<16 | g<<8 | b;
					}
					diffImage.setRGB(x, y, pixel);
				}
			}
			
			// Example: 100x100 = 10000 pixels with 200 different gives 0.02, which is not above
			// the tolerance, so the images count as equal; 201 different pixels make them
			// different.
			float diffToSimRatio = (float)differentPixels/(float)numPixels;
			float diffAvg = 0;
			// Mean distance of the differing pixels as a fraction of 255, e.g. a total of 2550
			// over 100 pixels gives 25.5/255 = 0.10, shown as "10.00".
			if(differentPixels > 0) diffAvg = (float) differentPixelDiff / (float) differentPixels / 255.0f;
			// share of differing pixels tolerated before the images count as different
			double tolerance = 0.02;

			if(diffToSimRatio > tolerance) {
				compareResult = CompareResult.DIFFERENT_PIXELS;
				resultString = "Different pixels: " 
						+ String.format("%1.2f", diffToSimRatio * 100f) 
						+ "% different pixels, on average were " 
						+ String.format("%1.2f", diffAvg * 100f) 
						+ "% different per pixel.";
			} else {
				compareResult = CompareResult.EQUAL_IMAGES;
				resultString = "Images are equal. " 
						+ String.format("%1.2f", diffToSimRatio * 100f) 
						+ "% different pixels, on average were " 
						+ String.format("%1.2f", diffAvg * 100f) 
						+ "% different per pixel.";
			}
		}
	}

	/**
	 * A single instance serves both text fields and tells them apart by comparing the event source
	 * with field1; any other source is treated as field2. Each field has its own chooser. It
	 * writes the static file and label fields that main creates and the Compare button reads.
	 */
	private static class MyMouseListener implements MouseListener {

		IceFileChooser chooser1 = new IceFileChooser();
		IceFileChooser chooser2 = new IceFileChooser();

		@Override
		public void mouseClicked(MouseEvent e) {
			int returnVal = -1;
			if(e.getSource() == field1) {
				returnVal = chooser1.showOpenDialog(null);
			} else {
				returnVal = chooser2.showOpenDialog(null);
			}
			
	    	if(returnVal == JFileChooser.APPROVE_OPTION) {
	    		if(e.getSource() == field1) {
	    			file1 = chooser1.getSelectedFile();
	    			((JTextField) e.getSource()).setText(file1.getAbsolutePath());
	    		} else {
	    			file2 = chooser2.getSelectedFile();
	    			((JTextField) e.getSource()).setText(file2.getAbsolutePath());
	    		}
	    		
	    		// A file that cannot be decoded yields a null icon, and the preview label then
	    		// shows "n/a".
	    		ImageIcon thumbnail = produceImageIcon(e.getSource()==field1?file1:file2, null);
	    		if(thumbnail != null) {
	    			if(e.getSource() == field1) {
	    				image1.setIcon(thumbnail);
	    			} else {
	    				image2.setIcon(thumbnail);
	    			}
	    		} else {
	    			if(e.getSource() == field1) {
	    				image1.setText("n/a");
	    			} else {
	    				image2.setText("n/a");
	    			}
	    		}
	    	}
	    }
	    
		@Override
		public void mouseEntered(MouseEvent e) {}

		@Override
		public void mouseExited(MouseEvent e) {}

		@Override
		public void mousePressed(MouseEvent e) {}

		@Override
		public void mouseReleased(MouseEvent e) {}
		
	}
	
	/**
	 * Builds a thumbnail whose longer side is 128 pixels, from the file if one is given, otherwise
	 * from the passed image. Returns null when neither yields an image.
	 */
	public static ImageIcon produceImageIcon(File thumbnailFile, BufferedImage image) {
		ImageIcon toret = null;
		if(thumbnailFile != null) {
			try {
				// The file takes precedence over the image argument. If reading fails, the
				// argument's value is kept. ImageIO.read returns null for formats it has no reader
				// for.
				image = ImageIO.read(thumbnailFile);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		} 
		
		if(image != null) {
			int tw = image.getWidth();
			int th = image.getHeight();
			float aspectRatio = (float)tw/(float)th;
			
			// Example: 400x200 has aspect 2 and becomes 128x64; 200x400 has aspect 0.5 and becomes
			// 64x128. Square images take the else branch and become 128x128.
			if(tw > th) {
				tw = 128;
				th = (int) (tw / aspectRatio);
			} else {
				th = 128;
				tw = (int) (aspectRatio * th);
			}

			Image scaledImage = image.getScaledInstance(tw, th, Image.SCALE_SMOOTH);
			BufferedImage scaledATBufferedImage = new BufferedImage(tw, th, BufferedImage.TYPE_INT_ARGB);
			Graphics scaledATBufferedGraphics = scaledATBufferedImage.getGraphics();
	
			scaledATBufferedGraphics.drawImage(scaledImage, 0, 0, null);
			ImageIcon icon = new ImageIcon(scaledATBufferedImage);	
			toret = icon;
		}
		return toret;
	}

	/**
	 * Shared between main, the mouse listener and the Compare action; they are set only by those,
	 * so they stay null until main runs or a file is chosen.
	 */
	private static File file1;
	private static File file2;

	private static JLabel image1;
	private static JLabel image2;
	
	private static JLabel resultLabel;
	private static JLabel resultImage;

	private static JTextField field1;
	private static JTextField field2;

	public static void main(String[] args) {
		// Use the system look and feel.
		try {
		    // Failures here are only printed, and the window is built with the default look and
		    // feel.
		    UIManager.setLookAndFeel(
		        UIManager.getSystemLookAndFeelClassName());
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
		} catch (InstantiationException e1) {
			e1.printStackTrace();
		} catch (IllegalAccessException e1) {
			e1.printStackTrace();
		} catch (UnsupportedLookAndFeelException e1) {
			e1.printStackTrace();
		}
		
		JFrame frame = new JFrame("Image Comparer");
		frame.setBackground(new Color(255, 255, 255));
		frame.setSize(600, 410);
		
		MyMouseListener listener = new MyMouseListener();
		
		field1 = new JTextField("Choose Image 1");
		field1.setEditable(false);
		field1.setPreferredSize(new Dimension(280, 20));
		field1.addMouseListener(listener);
		
		field2 = new JTextField("Choose Image 2");
		field2.setEditable(false);
		field2.setPreferredSize(new Dimension(280, 20));
		field2.addMouseListener(listener);
		
		image1 = new JLabel();
		image1.setPreferredSize(new Dimension(128, 128));
		
		image2 = new JLabel();
		image2.setPreferredSize(new Dimension(128, 128));
		
		resultLabel = new JLabel("");
		resultLabel.setBounds(10,60,500,20);
		
		JButton button = new JButton("Compare");
		button.setBounds(10,10,200,20);
		button.setPreferredSize(new Dimension(200, 20));
		button.addActionListener(new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// These locals shadow the static preview labels. Both files are read again on each
				// click, so changes on disk since choosing them are picked up.
				BufferedImage image1 = null;
				BufferedImage image2 = null;
				if(file1 != null && file2 != null) {
					try {
						image1 = ImageIO.read(file1);
						image2 = ImageIO.read(file2);
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
				
				// Either image is null if a file was not chosen, reading threw, or the format has
				// no reader.
				if(image1 != null && image2 != null) {
					ImageComparer comparer = new ImageComparer(image1, image2);
					resultLabel.setText(comparer.resultString);
					if(comparer.diffImage != null) {}

					// diffImage is null for images of different sizes, which leads to the "n/a"
					// text.
					ImageIcon thumbnail = produceImageIcon(null, comparer.diffImage);
					if(thumbnail != null) {
						resultImage.setIcon(thumbnail);
					} else {
						resultImage.setText("n/a");
					}
				} else {
					resultLabel.setText("Couldn't read files");
				}
			}
		});
		
		JPanel menuControls = new JPanel();
		menuControls.setLayout(new FlowLayout());
		menuControls.setBackground(Color.white);
		menuControls.setBounds(0, 0, 600, 40);
		menuControls.setPreferredSize(new Dimension(600, 40));
		
		resultImage = new JLabel();
		resultImage.setPreferredSize(new Dimension(128, 128));
		
		menuControls.add(button);
		
		JPanel imageChooser = new JPanel();
		imageChooser.setLayout(new FlowLayout());
		imageChooser.setBackground(Color.white);
		imageChooser.add(field1);
		imageChooser.add(field2);
		
		JPanel imageDisplay = new JPanel();
		imageDisplay.setLayout(new FlowLayout());
		imageDisplay.setBackground(Color.white);
		imageDisplay.add(image1);
		imageDisplay.add(image2);
		imageDisplay.setPreferredSize(new Dimension(600, 132));
	
		JPanel imageInfo = new JPanel();
		imageInfo.setLayout(new BorderLayout());
		imageInfo.add(imageChooser, BorderLayout.NORTH);
		imageInfo.add(imageDisplay, BorderLayout.CENTER);
		
		JPanel resultLabelPanel = new JPanel();
		resultLabelPanel.setBackground(Color.white);
		resultLabelPanel.add(resultLabel);
		
		JPanel resultImagePanel = new JPanel();
		resultImagePanel.setBackground(Color.white);
		resultImagePanel.add(resultImage);
		
		JPanel results = new JPanel();
		results.setLayout(new BorderLayout());
		results.setBackground(Color.white);
		results.setBounds(0, 0, 600, 170);
		results.add(resultLabelPanel, BorderLayout.NORTH);
		results.add(resultImagePanel, BorderLayout.CENTER);
		
		// File fields and previews go at the top, the result text and difference thumbnail at the
		// bottom, and the Compare button in the centre.
		JPanel primary = new JPanel();
		primary.setLayout(new BorderLayout());
		
		primary.add(imageInfo, BorderLayout.NORTH);
		primary.add(results, BorderLayout.SOUTH);
		primary.add(menuControls, BorderLayout.CENTER);
		
		frame.add(primary);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setVisible(true);
	}
}
