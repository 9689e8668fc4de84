package net.lanmerex.icebox.canvas2d;

import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.IOException;

import javax.media.j3d.Transform3D;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;

import net.lanmerex.IceApp;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.IceBoxConstants;
import net.lanmerex.icelib.events.Render2DEventListener;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.commandmodules.AcceptQuestionChangeCommand;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.icelib.main.questions.Question;
import net.lanmerex.icelib.utils.IceGVTObject;
import net.lanmerex.utilities.Ray;
import net.dalmedex.icebox.utilities.ImagePool;
import net.dalmedex.icebox.utilities.Path;

/**
 * Specialized Ice2DGVTNode for Questions
 *
 */
public class Ice2DGVTQuestionNode extends Ice2DGVTNode implements Render2DEventListener {
	private static final long serialVersionUID = -5862184556467364028L;



	//combined with the worldspacematrix to create the 
	//paintMatrix
	Matrix4f entitySVGTransformMatrix = null;
	

	
	//the question this object applies to
	private Question question;
	
	//boolean for determining whether this node is the one moused over
	private boolean isMousedOver = false;

	/**
	 * The text shown for the moused over question
	 */
	public static String mouseOverHackString = null;

	/**
	 * @param name the name of the node
	 * @param entity the entity corresponding to the node
	 * @param worldSpaceMatrix the world space matrix of the node
	 * @param entitySVGTransformMatrix see above
	 * @param gvtObject the gvtObject corresponding to this node
	 * @param question
	 */
	public Ice2DGVTQuestionNode(String name, 
								TransformableEntity entity, 
								Matrix4f worldSpaceMatrix, 
								Matrix4f entitySVGTransformMatrix, 
								IceGVTObject gvtObject, 
								Question question) {
		super(name, entity, worldSpaceMatrix, gvtObject);
		this.entitySVGTransformMatrix = entitySVGTransformMatrix;		
		this.question = question;
	}

	
	/**
	 * Overridden to get the Plan transform component
	 * @return the entity's SVGTransformMatrix, i.e. the Plan transform
	 */
	protected Matrix4f getEntitySVGTransformMatrix() {
		return entitySVGTransformMatrix;		
	}
	
	public void setEntitySVGTransformMatrix(Matrix4f matrix) {
		entitySVGTransformMatrix = matrix;
	}

	

	//static relationship for also not trying to double set the mouse over state.
	private static Ice2DGVTQuestionNode picked = null;
	
	public TransformableEntity pick(Ray ray, Point3f eventProjection) {
		// worldBoundingShape is only set once painted, so a node never painted is never picked;
		// eventProjection is compared in world coordinates.
		if (isSelectable() && isVisible() && worldBoundingShape != null && worldBoundingShape.contains(eventProjection.x, eventProjection.y)) {
			if(picked != null) {picked.setIsMouseOver(false);}
			picked = this;
			isMousedOver = true;  
			mouseOverHackString = "\n<img question>   " + question.getQuestion() +  "\n\n<right-align>" + 
					"Double-click to " + "Clear";
			return entity;
		} else {
			isMousedOver = false;
			return null;
		}
	}

	/**
	 * Hack for setting the mouseOver state.
	 */
	private void setIsMouseOver(boolean value) {
		isMousedOver = value;
	}

	public void handleKeyPressedHeightChange(boolean up) {
	}
	
	public void delete() {
	}

	public void confirmMove(Point3f start) {
	}

	public void mouseDragged(MouseEvent e) {
	}

	public void mouseMoved(Point3f eventProjection, MouseEvent e) {
	}

	public void mousePressed(Point3f eventProjection, MouseEvent e) {
	}

	public void mouseClicked(Point3f eventProjection, MouseEvent e) {
		if(isMousedOver) {
			// Only a double-click on the moused-over node opens the dialog, and it is shown from
			// the event queue.
			if(e.getClickCount() == 2) {
				ICEEventQueue.scheduleEvent(new IceQueueExecutable("Tension Question Dialog") {
					
					public void executeTask() {
						ImageIcon icon = null;
						try {
							icon = new ImageIcon(ImagePool.getImagePool().getImage(new File(Path.ICE_2D_ICONS + "Question.png"), 30, 30, true));
						} catch (IOException e) {
							e.printStackTrace();
						} 
						String s = "Are you sure you want to clear this notification?\n" + "\n" +
									"<html>ICE is using: <font color=rgb(" + 
										IceBoxConstants.GREEN_FONT.getRed() + "," +
										IceBoxConstants.GREEN_FONT.getGreen() + "," +
										IceBoxConstants.GREEN_FONT.getBlue() + ")>" + 
										question.getNewValue() + 
									"</font><br>Instead of the intended " + ((EntityObject)question.getEntities().toArray()[0]).getAttributeObject(question.getKey()).getPrompt() + 
									": <font color=rgb(" + 
										IceBoxConstants.ORANGE_FONT.getRed() + "," + 
										IceBoxConstants.ORANGE_FONT.getGreen() + "," + 
										IceBoxConstants.ORANGE_FONT.getBlue() + ")>" + 
										question.getOldValue() + 
									"</font><br>(Other selections make it no longer available)\n" +
									"\n";
						String[] options = {"Yes to All", "Yes", "No"};
						
						int n = JOptionPane.showOptionDialog(IceApp.getAAppFrame(),
						    s,
						    "Tension Notification",
						    JOptionPane.YES_NO_CANCEL_OPTION,
						    JOptionPane.QUESTION_MESSAGE,
						    icon,
						    options,
						    options[1]);
						// showOptionDialog returns the chosen index: 0 is "Yes to All", 1 is
						// "Yes"; "No" (2) and closing the dialog (-1) fall to default and change
						// nothing.
						switch(n) {
						case JOptionPane.YES_OPTION:
						case JOptionPane.NO_OPTION:
							//accept the change, for all when "Yes to All" was chosen
							new AcceptQuestionChangeCommand(IceBoxApp.getCurrentSolution(), question, (n == JOptionPane.YES_OPTION), false, null)
									.scheduleExecuteAndWait(CommandModule.getIceConsole());
							break;
						default:
							break;
						}
					}
					
				});
				
			}
		}
	}

	public void mouseReleased(Point3f eventProjection, MouseEvent e) {
	}

	public void boxSelectReleased(MouseEvent e, Rectangle2D rect) {
	}

	public void keyPressed(KeyEvent e) {
	}

	public void paintComponent(Point3f eventProjection, Graphics2D g2d, Transform3D viewTransform) {
	}
	
	public void actionCanceled() {
	}

}
