/*
 * Keeps camera bookmarks, grouped into animation paths, as a tree of entities and rebuilds them as
 * Animation lists. The list constructor turns each Animation into an AnimationPathEntity child
 * that holds one BookMarkEntity per bookmark. Writing to XML records format version 2; reading
 * sets bookmarksVersion, which getAllSavedBookMarks uses to choose between the flat layout of
 * bookmark children and the layout grouped by path. Both layouts can shift each bookmark's camera
 * by a point, and both end in pruneDuplicateAnimationPaths, which removes later identical paths
 * from the returned list and from the tree.
 */
package net.lanmerex.icebox.ice3dviewer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.utilities.PersistentFileManager;
import net.lanmerex.xmlFiles.XMLWriter;
import net.dalmedex.icebox.utilities.Node;
import net.dalmedex.icescenegraph.Ice3d;
import net.dalmedex.icescenegraph.cameras.ScreenshotHandler;
import net.dalmedex.icescenegraph.cameras.bookmarks.Animation;
import net.dalmedex.icescenegraph.cameras.bookmarks.BookmarkScene;

public class UserBookMarksSettings extends EntityObject {
	/**
	 * Format read from the file: 0 for the flat layout, otherwise the parsed version when it is 2
	 * or higher.
	 */
	private int bookmarksVersion = 0;

	public UserBookMarksSettings(String id) {
		super(id);
	}

	public UserBookMarksSettings(String id, ArrayList<Animation> animationPaths) {
		super(id, "User Saved 3D BookMarks");
		// A null list gives a tree with no children.
		if (animationPaths == null) return;
		for (int a=0; a<animationPaths.size(); a++) {
			Animation animationPath = animationPaths.get(a);
			AnimationPathEntity pathEntity = new AnimationPathEntity();
			pathEntity.setAnimationPath(animationPath);
			addToTree(pathEntity);
			ArrayList<BookmarkScene> bookmarks = animationPath.getBookmarks();
			for (int b=0; b<bookmarks.size(); b++) {
				BookmarkScene bookmark = bookmarks.get(b);
				BookMarkEntity bookmarkEntity = new BookMarkEntity();
				bookmarkEntity.setBookMark(bookmark);
				pathEntity.addToTree(bookmarkEntity);
			}
		}
	}

	public void addToTree(EntityObject entity) {
		if (entity != null) {
			add(entity);
		}
	}

	protected void writeXMLFields(XMLWriter pw, PersistentFileManager.FileWriter fileWriter) throws IOException {
		// Always "2", which matches the grouped layout the list constructor builds.
		pw.writeTextElement("version", "2");
	 }

	protected void setFieldInfoFromXML(Node node,
			DefaultMutableTreeNode treeRef,
			PersistentFileManager.FileReader fileReader) {
		// A missing element reads as "0", and text that does not parse also leaves vers at 0.
		String version = getStringValueFromXML("version", node, "0");
		version = version.trim();
		int vers = 0;
		try {
			vers = Integer.parseInt(version);
		} catch (NumberFormatException e) {
			// Do Nothing - we were optimistic, that's all.
		}
		// Any version below 2 is treated as the flat layout.
		if (vers >= 2) {
			System.out.println("Reading bookmarks/scenes from file saved in London or later.");
			bookmarksVersion = vers;
		} else {
			System.out.println("Reading bookmarks/scenes form file saved in pre-London build");
			bookmarksVersion = 0;
		}
	}

	public ArrayList<Animation> getAllSavedBookMarks(Point3f scaling) {
		ArrayList<Animation> animation = new ArrayList<Animation>();
		// Version 0 gathers every direct BookMarkEntity child into one new Animation. A stored
		// version other than 0 or 2 adds no animations.
		if (bookmarksVersion == 0) {
			// backwards compatible case
			animation.add(new Animation());
			ArrayList<BookmarkScene> bookmarks = new ArrayList<BookmarkScene>();
			for (Iterator<EntityObject> entityObjs = getChildren(); entityObjs.hasNext();) {
				EntityObject testEntity = entityObjs.next();
				if (testEntity instanceof BookMarkEntity) {
					BookmarkScene bookmark = ((BookMarkEntity) testEntity).getBookMark();
					if (scaling != null) {
						bookmark = applyBasePointBookMark(bookmark, scaling);
					}
					bookmarks.add(bookmark);
				}
			}
			animation.get(0).getBookmarks().addAll(bookmarks);
		}
		else if (bookmarksVersion == 2) {
			// Version 2: each path child adds its stored Animation, and its BookMarkEntity
			// children are appended to that same object's bookmark list.
			for (Iterator<EntityObject> entityObjs = getChildren(); entityObjs.hasNext();) {
				EntityObject testEntity = entityObjs.next();
				if (testEntity instanceof AnimationPathEntity) {
					Animation animationPathData = ((AnimationPathEntity) testEntity).getAnimationPath();
					animation.add(animationPathData);
					for (Iterator<EntityObject> bookMarkRefs = testEntity.getChildren(); bookMarkRefs.hasNext();) {
						EntityObject testBookMarkEntity = bookMarkRefs.next();
						if (testBookMarkEntity instanceof BookMarkEntity) {
							BookmarkScene bookmark = ((BookMarkEntity) testBookMarkEntity).getBookMark();
							if (scaling != null) {
								bookmark = applyBasePointBookMark(bookmark, scaling);
							}
							animationPathData.getBookmarks().add(bookmark);
						}
					}
				}
			}
		}
		pruneDuplicateAnimationPaths(animation);
		return animation;
	}

   	/**
   	 * Returns a new bookmark whose origin and target are offset by scaling, with y and z swapped
   	 * and negated. Example: scaling (1,2,3) moves origin (0,0,0) to (1,-3,-2). The arrays from
   	 * getOrigin and getTarget are changed directly and then passed on. The new bookmark gets a
   	 * fresh ScreenshotHandler with a thumbnail screenshot scheduled, and the annotation is carried
   	 * over.
   	 */
   	private BookmarkScene applyBasePointBookMark(BookmarkScene bookmark, Point3f scaling)
    {
		float[] origin = bookmark.getOrigin();
		float[] target = bookmark.getTarget();

		origin[0] += scaling.x;
		origin[1] -= scaling.z;
		origin[2] -= scaling.y;
		target[0] += scaling.x;
		target[1] -= scaling.z;
		target[2] -= scaling.y;

		ScreenshotHandler finishedCallback = new ScreenshotHandler();
		BookmarkScene newBookmark = new BookmarkScene(bookmark.getName(), origin, target, bookmark.getUp(), bookmark.getFov(), finishedCallback);
		Ice3d.ice3dClient.scheduleScreenshotForThumbnail(newBookmark, finishedCallback);
		newBookmark.setAnnotation(bookmark.getAnnotation());
		return newBookmark;
    }

    /**
     * Marks every path child that is identical to an earlier one, keeping the first. It removes
     * the duplicates from the list and the tree only after the scan, so child indices stay stable
     * while comparing.
     */
    public void pruneDuplicateAnimationPaths(ArrayList<Animation> animation) {
    	int nDups = 0;
    	int lastNode = this.getChildCount()-1;
    	ArrayList<TreeNode> dupNodes = new ArrayList<TreeNode>();
    	// compare each animation path, and connect to the next animation path on the tree if that's not a duplicate
    	for (int i = 0; i < this.getChildCount(); i++) {
    		// lastNode limits how far the next outer pass compares. Each pass sets it to the
    		// highest later index found not identical, or to 0 when it finds none or child i is
    		// not a path. Example: with children A, B, C and C identical to A, pass 0 marks C and
    		// sets lastNode to 1, then pass 1 compares nothing and sets it to 0, so only C is
    		// removed.
    		int nextLastNode = 0;
    		TreeNode nextNode = this.getChildAt(i);
    		if (nextNode instanceof AnimationPathEntity) {
    			//Get the AnimationPath data from the corresponding AnimationPathEntity
    			Animation next = ((AnimationPathEntity) nextNode).getAnimationPath();
    			for (int j = i + 1; j <= lastNode; j++) {
    				TreeNode compNode = this.getChildAt(j);
    				if (compNode instanceof AnimationPathEntity) {
    					AnimationPathEntity compObj = (AnimationPathEntity) compNode;
    					Animation comp = compObj.getAnimationPath();
    					// A node already marked is not counted again and does not move lastNode.
    					if (!dupNodes.contains(compObj)) {
    						if (next.isIdenticalTo(comp)) {
    							nDups++;
    							dupNodes.add(compObj);
    						} else {
    							nextLastNode = j;
    						}
    					}
    				}
    			}
    		}
    		lastNode = nextLastNode;
    	}

		for (int i = 0; i < dupNodes.size(); i++) {
			Animation thisPath = ((AnimationPathEntity) dupNodes.get(i)).getAnimationPath();

			//Shut down the screenshot handlers and remove all the bookmarks
			ArrayList<BookmarkScene> bookmarks = thisPath.getBookmarks();
            for (int j = 0; j < bookmarks.size(); j++) {
                BookmarkScene bookmarkScene = bookmarks.get(j);
                ScreenshotHandler handler = BookmarkScene.getHandler(bookmarkScene);
                if (handler != null) {
                    ControlView3D.unscheduleScreenshot(handler);
                }
                //Remove any references to the screenshot handler so that it can be cleaned up
                BookmarkScene.removeHandler(bookmarkScene);
            }

            //Remove thisPath from animation ArrayList
            animation.remove(thisPath);

            //Remove thisPath from scene tree
            this.remove((MutableTreeNode) dupNodes.get(i));
		}
    	dupNodes.clear();
   	}
}
