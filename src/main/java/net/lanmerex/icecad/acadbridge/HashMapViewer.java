package net.lanmerex.icecad.acadbridge;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.utilities.IceOptionPane;

/**
 * <p>Title:  Diagnostic Viewers</p>
 * <p>Description:
 * In essence, the HashMapViewerFrame class draws the information for the viewer, when provided with either a HashMap or ArrayList object.
 * After initialzing, there are no other dependencies on the viewingframe object as it just points at the map provided dumping out every key and
 * value. The user of this class can access the viewing frame, but would serve little purpose.</p>
 * <p>Using the viewer:</p>
 * <li> Fill your HashMap or array list with what you want to look at.
 * <li> Create the new viewer</li>
 * <li> Right mouse button to take a snapshot, or to close a snapshot</li>
 * <li> Left mouse button to move it</li>
 * <li> Wheel roll to scroll through</li>
 * Some basic methods for adapting the viewer:
 * setBGColor
 * setId - optional but useful when using the snapshot function
 */
public class HashMapViewer {
	/**
	 * Shared by the inner mover, which reads and writes drag, isSnapShot and the frame.
	 */
	private HashMapViewerFrame hashMapViewerFrame;
	private boolean				drag					= false;
	private boolean				isSnapShot				= false;

	public HashMapViewer (final HashMap hashMap){
		// The id is the literal text "null", drawn as the header until setId is called.
		hashMapViewerFrame = new HashMapViewerFrame(new Frame(), hashMap, "null");
		initialize();
	}

	public HashMapViewer (final ArrayList viewingArrayList){
		hashMapViewerFrame = new HashMapViewerFrame(new Frame(), viewingArrayList, "null");
		initialize();
	}

	/**
	 * Opens a 1000x250 window on a hidden Frame and starts a thread that repaints it every 300 ms
	 * until setAlive(false) is called.
	 */
	public void initialize() {
		hashMapViewerFrame.getParent().setBackground(Color.BLACK);
		HashMapViewerMover hashMapViewerMover = new HashMapViewerMover(hashMapViewerFrame);
		hashMapViewerFrame.addMouseListener(hashMapViewerMover);
		hashMapViewerFrame.addMouseMotionListener(hashMapViewerMover);
		hashMapViewerFrame.addMouseWheelListener(hashMapViewerMover);
		hashMapViewerFrame.setSize(1000, 250);
		hashMapViewerFrame.setVisible(true);
		new Thread(hashMapViewerFrame, "HashMapViewer.initialize").start();
	}

	public void setAlive(final boolean alive) {
		hashMapViewerFrame.setAlive(alive);
	}

	public void close() {
		hashMapViewerFrame.dispose();
	}

	public void setId(final String id) {
		hashMapViewerFrame.setId(id);
	}

	public void setBGColor (final Color bgColor){
		hashMapViewerFrame.setBGColor(bgColor);
	}

	public void setIsSnapshot (final boolean isSnapShot){
		this.isSnapShot = isSnapShot;
	}

	public static void main (final String args[]){
		HashMap myOneValue = new HashMap();
		myOneValue.put("Key1", "Value1");
		myOneValue.put("Key2", "Value2");
		new HashMapViewer(myOneValue);
	}

	public class HashMapViewerMover extends MouseAdapter implements MouseMotionListener, MouseWheelListener {
		int		clickX;
		int		clickY;
		Window	window;
		public HashMapViewerMover (final Window window){
			this.window = window;
		}

		@Override
		public void mousePressed (final MouseEvent e){
			clickX = e.getX();
			clickY = e.getY();
			// Right-click on a live viewer opens a snapshot. Right-click on a snapshot stops its
			// repaint thread and closes it.
			if(e.getButton() == MouseEvent.BUTTON3){
				// This will be a snapshot of the existing array.
				if(!isSnapShot){
					if(hashMapViewerFrame.viewingArrayList != null){
						String prefix = "";
						ArrayList shotHashArray = new ArrayList();
						Object tempKey;
						Iterator keyIterator = hashMapViewerFrame.viewingArrayList.iterator();
						while(keyIterator.hasNext()){
							tempKey = keyIterator.next();
							if(tempKey instanceof TransformableEntity){
							}
							// Snapshots store toString() text, so later changes to the original
							// entries are not shown.
							shotHashArray.add(prefix + tempKey.toString());
						}
						HashMapViewer hmSnapShot = new HashMapViewer(shotHashArray);
						hmSnapShot.setId(IceOptionPane.showInputDialog("Please enter the name of the snapshot", null));
						hmSnapShot.setBGColor(Color.DARK_GRAY);
						hmSnapShot.setIsSnapshot(true);
					} else {
						HashMap shotHash = new HashMap();
						Object tempKey;
						Object tempValue;
						String prefix = "";
						Iterator keyIterator = hashMapViewerFrame.viewingHashMap.keySet().iterator();
						while(keyIterator.hasNext()){
							tempKey = keyIterator.next();
							tempValue = hashMapViewerFrame.viewingHashMap.get(tempKey);
							if(tempKey instanceof TransformableEntity){
							}
							// Each value is stored as "::" followed by its text, because the
							// prefix is always empty. Keys with the same toString() collapse into
							// one entry.
							shotHash.put(tempKey.toString(), ":" + prefix + ":" + tempValue.toString());
						}
						HashMapViewer hmSnapShot = new HashMapViewer(shotHash);
						hmSnapShot.setId(IceOptionPane.showInputDialog("Please enter the name of the snapshot", null));
						hmSnapShot.setBGColor(Color.DARK_GRAY);
						hmSnapShot.setIsSnapshot(true);
					}
				} else {
					setAlive(false);
					close();
				}
			} else {
				drag = true;
			}
		}

		/**
		 * The event position is relative to the window, and the window moves with it, so the press
		 * offset stays fixed. For example, a press at (50,20) and a drag to (60,25) move the
		 * window 10 right and 5 down.
		 */
		public void mouseDragged (final MouseEvent e){
			int x = e.getX();
			int y = e.getY();
			int diffX = x - clickX;
			int diffY = y - clickY;
			if(drag){
				window.setLocation(window.getX() + diffX, window.getY() + diffY);
			}
		}

		public void mouseReleased (final MouseEvent e){
			drag = false;
		}

		public void mouseMoved (final MouseEvent e){}

		public void mouseWheelMoved (final MouseWheelEvent e){
			// Only single notches scroll, one entry each. Larger rotations are ignored. Nothing
			// stops skip from going below zero.
			switch (e.getWheelRotation()){
				case -1:
					hashMapViewerFrame.skip--;
					break;
				case 1:
					hashMapViewerFrame.skip++;
					break;
				default:
					break;
			}
		}
	}
}
