/*
 * Shared static helpers for the Review Board service. They keep the notification server and the
 * external Review Board process, and package a solution's warnings, warning metadata and questions
 * into a MessageData whose payloads are Base64 strings of Java-serialized string maps. They also
 * animate the 2D view toward a point or a group of entities. flyTo calls zoomOut only when the
 * target is outside the view, then moveTo, then zoomIn, and each of these blocks the calling
 * thread with 10 ms sleeps between frames. Unique IDs received back are mapped to warning or
 * question host entities, and entity comments are flattened for PSV reports.
 */
package net.lanmerex.icelib.warnings.underwood.service;

import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RectangularShape;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.vecmath.Point3f;
import javax.xml.bind.DatatypeConverter;

import net.lanmerex.IceApp;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.canvas2d.Render2D;
import net.lanmerex.icelib.filehandling.UserConfigurationProperties;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.questions.Question;
import net.lanmerex.icelib.report.Report;
import net.lanmerex.icelib.warnings.WarningReason;
import net.lanmerex.icelib.warnings.underwood.WarningMetaData;
import net.lanmerex.icelib.warnings.underwood.WarningMetaDataManager;
import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;
import net.dalmedex.icecore.plugin.PluginManager;
import net.dalmedex.icecore.plugin.resource.PluginResource;

import org.apache.commons.io.FilenameUtils;
import org.apache.log4j.Logger;

public class ReviewBoardUtilities {
	private static final Logger logger = Logger.getLogger(ReviewBoardUtilities.class);
	/**
	 * Notification server shared by every caller; closeReviewBoard nulls it, so getServer returns
	 * null after a close until setServer is called again.
	 */
	private static IceNotificationServer server;
	/**
	 * Handle on the launched Review Board process, forcibly destroyed by closeReviewBoard when
	 * set.
	 */
	private static Process reviewBoardProcess = null;
	/**
	 * Scale that flyTo zooms out to before panning when the target lies outside the view; zoomOut
	 * only lowers the scale, so a view already at or below 2.0 is left as is.
	 */
	static final float OUT_SCALE = 2.0f;
	/**
	 * Upper target for the closing zoomIn of flyTo; the collection overload also caps its fitted
	 * scale at this value.
	 */
	static final float IN_SCALE = 5.5f;

	public static IceNotificationServer getServer() {
		return server;
	}

	public static void setServer(IceNotificationServer server) {
		ReviewBoardUtilities.server = server;
	}

	/**
	 * The server is closed before the shared reference is cleared, and then the process is killed;
	 * each step is skipped when its handle is null.
	 */
	public static void closeReviewBoard() {
		// Close ICE Review Board notification window
		if (server != null) {
			server.close();
			setServer(null);
		}

		// Close plugin process
		if (reviewBoardProcess != null) {
			reviewBoardProcess.destroyForcibly();
		}
	}

	public static Process reviewBoardProcess() {
		return reviewBoardProcess;
	}

	public static void setReviewBoardProcess(Process process) {
		ReviewBoardUtilities.reviewBoardProcess = process;
	}

	/**
	 * Each of the three lists is compiled to string maps and serialized to Base64 under its key,
	 * and the red, soft and question visibility flags are copied from the user configuration keys
	 * "Warnings", "Soft_Warnings" and "Question". Warning metadata comes from the global
	 * WarningMetaDataManager list, not from the solution.
	 */
	public static MessageData getPublishNotificationsMessage(Solution solution) {
		Set<WarningReason> warningReasons = solution.getWarningsInSolution();
		List<WarningMetaData> metaDataList = WarningMetaDataManager.instance().getList();
		Vector<Question> questionList = solution.getQuestionsInSolution();

		// Populate the message data
		MessageData messageData = new MessageData();
		messageData.putString("WARNING_META_DATA", ReviewBoardUtilities.serialize(ReviewBoardUtilities.compileWarningMetaDataInfoList(metaDataList)));
		messageData.putString("WARNING_INFO_LIST", ReviewBoardUtilities.serialize(ReviewBoardUtilities.compileWarningInfoList(warningReasons)));
		messageData.putString("QUESTION_INFO_LIST", ReviewBoardUtilities.serialize(ReviewBoardUtilities.compileQuestionInfoList(questionList)));
		boolean redWarningVisibility = UserConfigurationProperties.getInstance().getBooleanValue("Warnings");
		boolean yellowWarningVisibility = UserConfigurationProperties.getInstance().getBooleanValue("Soft_Warnings");
		messageData.putBoolean("warning_type_undefinied_state", redWarningVisibility);
		messageData.putBoolean("warning_type_soft_state", yellowWarningVisibility);
		messageData.putBoolean("QUESTION_STATE", UserConfigurationProperties.getInstance().getBooleanValue("Question"));

		return messageData;
	}

	/**
	 * Zooms out to OUT_SCALE only if the point is outside the current view, pans there over 30
	 * frames, then zooms in toward IN_SCALE; zoomIn leaves a scale already at or above 5.5
	 * unchanged.
	 */
	public static void flyTo(final Point2D destination) throws InterruptedException {
		boolean inView = isDestinationInView(destination);
		if (!inView) {
			zoomOut(OUT_SCALE);
		}

		moveTo(destination);

		zoomIn(IN_SCALE);
	}

	/**
	 * Visibility is tested on the box center only, so a box that is partly in view but has its
	 * center outside still triggers the zoom-out.
	 */
	public static void flyTo(final Collection<TransformableEntity> transformableEntities) throws InterruptedException {
		Rectangle2D.Float destinationBox = getDestinationBox(transformableEntities);
		Point2D.Float c = new Point2D.Float((float) destinationBox.getCenterX(), (float) destinationBox.getCenterY());

		boolean inView = isDestinationInView(c);
		if (!inView) {
			zoomOut(OUT_SCALE);
		}

		moveTo(c);

		// These are the ratios of view size to box size; for example, a 1000 x 600 view and a 200
		// x 300 box give wScale 5 and hScale 2, so the target is 2, which is below the IN_SCALE
		// cap. A zero-width or zero-height box makes its ratio infinite, and the cap then decides.
		float wScale = (float) (Render2D.viewRect.getWidth() / destinationBox.getWidth());
		float hScale = (float) (Render2D.viewRect.getHeight() / destinationBox.getHeight());

		float newScale = Math.min(wScale, hScale);
		zoomIn(Math.min(newScale, IN_SCALE));
	}

	public static boolean isDestinationInView(Point2D destination) {
		return View().contains(destination);
	}

	public static boolean isDestinationInView(Rectangle2D destinationBox) {
		// Unlike the point overload, this one accepts partial overlap, since intersects is true
		// when any part of the box lies inside the view.
		return View().intersects(destinationBox);
	}

	/**
	 * Builds the current view in world coordinates from the two view-cube corners. x starts at the
	 * left-top corner and y at the bottom-right corner, and the height is top y minus bottom y. A
	 * new rectangle is returned on each call.
	 */
	public static RectangularShape View() {
		return new Rectangle2D.Float(Render2D.viewCubeLeftTopCornerWorld.x,
				Render2D.viewCubeRightBottomCornerWorld.y,
				(Render2D.viewCubeRightBottomCornerWorld.x - Render2D.viewCubeLeftTopCornerWorld.x),
				(Render2D.viewCubeLeftTopCornerWorld.y - Render2D.viewCubeRightBottomCornerWorld.y)
		);
	}

	/**
	 * Center of Render2D.viewRect with z set to 0, used as the fixed pivot of the zoom loops and
	 * as the starting point of a pan.
	 */
	public static Point3f currentCenterOfView() {
		return new Point3f((float) Render2D.viewRect.getCenterX(), (float) Render2D.viewRect.getCenterY(), 0f);
	}

	/**
	 * Computes the 2D bounds of every corner of every entity's world bounding cube, ignoring z.
	 * destLeftEdge and destMaxXEdge track the minimum and maximum x, and destRightEdge and
	 * destMaxYEdge the minimum and maximum y. With an empty collection the edges keep their
	 * infinite starting values and the rectangle is not finite.
	 */
	public static Rectangle2D.Float getDestinationBox(Collection<TransformableEntity> items) {
		float destLeftEdge = Float.POSITIVE_INFINITY;
		float destRightEdge = Float.POSITIVE_INFINITY;
		float destMaxXEdge = Float.NEGATIVE_INFINITY;
		float destMaxYEdge = Float.NEGATIVE_INFINITY;

		for (TransformableEntity host : items) {
			for (Point3f p : host.getWorldBoundingCube().getCubeCorners()) {
				if (p.x < destLeftEdge) {
					destLeftEdge = p.x;
				}
				if (p.x > destMaxXEdge) {
					destMaxXEdge = p.x;
				}
				if (p.y < destRightEdge) {
					destRightEdge = p.y;
				}
				if (p.y > destMaxYEdge) {
					destMaxYEdge = p.y;
				}
			}
		}
		return new Rectangle2D.Float(destLeftEdge, destRightEdge, destMaxXEdge - destLeftEdge, destMaxYEdge - destRightEdge);
	}

	/**
	 * Shrinks the scale by 5% per 10 ms frame around the center captured at the start, until it is
	 * at or below maxScale, and returns the final scale. From 4.0 to 2.0 this takes 14 frames,
	 * because 4 x 0.95^13 is about 2.05 and 4 x 0.95^14 is about 1.95, so the result slightly
	 * undershoots the limit. A scale already at or below maxScale is returned without any frame.
	 */
	public static float zoomOut(float maxScale) throws InterruptedException {
		/*
		 * Scale and center down
		 */
		Render2D render2D = IceBoxApp.getMainPanel().getRender2D();
		float scale = render2D.getScale();
		Point3f centerOfView = currentCenterOfView();
		while (scale > maxScale) {
			scale *= 0.95;
			render2D.setScaleWithCenterPoint(scale, centerOfView);
			Thread.sleep(10);
		}
		return scale;
	}

	/**
	 * Pans at constant scale in 30 equal steps of 10 ms, about 300 ms in all; each step adds one
	 * thirtieth of the offset from the starting center. From (0, 0) to (300, 150), every step
	 * moves 10 in x and 5 in y.
	 */
	public static void moveTo(Point2D destination) throws InterruptedException {
		/*
		 * Pan the view toward the destination in equal steps
		 */
		Render2D render2D = IceBoxApp.getMainPanel().getRender2D();
		float scale = render2D.getScale();
		Point3f centerOfView = currentCenterOfView();

		int t = 30;
		float xSpeed = (float) ((destination.getX() - centerOfView.x) / t);
		float ySpeed = (float) ((destination.getY() - centerOfView.y) / t);
		// Works on a copy so the steps accumulate in cov while centerOfView keeps the start point.
		Point3f cov = (Point3f) centerOfView.clone();
		for (int i = 0; i < t; i++) {
			cov.x += xSpeed;
			cov.y += ySpeed;
			render2D.setScaleWithCenterPoint(scale, cov);
			Thread.sleep(10);
		}
	}

	/**
	 * Grows the scale by 5% per 10 ms frame around the center read at call time until it reaches
	 * minScale. From 2.0 to 5.5 this takes 21 frames and ends near 5.57, because 2 x 1.05^20 is
	 * only about 5.31.
	 */
	public static void zoomIn(float minScale) throws InterruptedException {
		/*
		 * Scale and center up
		 */
		Render2D render2D = IceBoxApp.getMainPanel().getRender2D();
		float scale = render2D.getScale();
		Point3f centerOfView = currentCenterOfView();

		while (scale < minScale) {
			scale *= 1.05;
			render2D.setScaleWithCenterPoint(scale, centerOfView);
			Thread.sleep(10);
		}
	}

	/**
	 * A comma follows each name, including the last, so the result looks like "A,B,"; with no
	 * active plugins the result is an empty string.
	 */
	public static String getPluginNames() {
		StringBuilder builder = new StringBuilder();
		for (String string : PluginManager.getInstance().getActivePluginNames()) {
			builder.append(string);
			builder.append(",");
		}
		return builder.toString();

	}

	/**
	 * Locates the entity's .class resource and compares its path with each valid plugin resource;
	 * the first match wins, and "ICE" is returned for a null entity or when nothing matches.
	 */
	public static String getPluginName(IceEntity entity) {
		String name = "ICE";
		if (entity != null) {
			Class<?> entityClass = entity.getClass();
			String fileURL = entityClass.getResource(entityClass.getSimpleName() + ".class").getFile();
			Collection<PluginResource> pluginResources = PluginManager.getInstance().getValidPluginResources();

			for (PluginResource pluginResource : pluginResources) {
				File resource = pluginResource.getResource();
				String jarName = resource.getName();

				// Check if resource is a JAR.
				boolean fileURLContainsJarName = "JAR".equalsIgnoreCase(FilenameUtils.getExtension(jarName)) && fileURL.contains(jarName);

				// Otherwise check if both files are inside the same directory.
				if (fileURLContainsJarName || haveSameRoot(fileURL, resource)) {
					return pluginResource.getName();
				}
			}
		}
		return name;
	}

	/**
	 * Walks up from fileCanonicalPath through getParentFile until it reaches null, comparing each
	 * canonical path with the plugin's canonical path while ignoring case. An IOException while
	 * resolving either path ends the search with false.
	 */
	public static boolean haveSameRoot(final String fileCanonicalPath, final File pluginPath) {
		boolean retVal = false;
		try {
			File file1 = new File(fileCanonicalPath);
			String pluginCanonicalPath = pluginPath.getCanonicalPath();
			while (file1 != null) {
				if (pluginCanonicalPath.equalsIgnoreCase(file1.getCanonicalPath())) {
					return true;
				}
				file1 = file1.getParentFile();
			}
		} catch (IOException ignored) {
			// We simply cannot determine, so assume not the same root and rely on the internal ice/plugin name
		}
		return retVal;
	}

	/**
	 * For each warning in the current solution whose host is an EntityObject with an ID in the
	 * array, this adds the host if it is a TransformableEntity. It also adds every
	 * TransformableEntity among that warning's nominal hosts, even when the host itself is not
	 * transformable. The HashSet drops entities that are reached twice, and a null array yields an
	 * empty set.
	 */
	protected static Collection<TransformableEntity> getWarningHostsFromUniqueIDs(long[] hostUniqueIDs) {
		Collection<TransformableEntity> hosts = new HashSet<>();

		if (hostUniqueIDs != null) {
			Set<WarningReason> warningReasons = IceApp.getCurrentSolution().getWarningsInSolution();
			for (WarningReason wr : warningReasons) {
				IceEntity host = wr.getHost();
				if (host instanceof EntityObject) {
					EntityObject hostObject = (EntityObject) host;

					for (long hostUniqueID : hostUniqueIDs) {
						if (hostUniqueID == hostObject.getUniqueId()) {
							if (hostObject instanceof TransformableEntity) {
								hosts.add((TransformableEntity) hostObject);
							}
							for (IceEntity nominalHost : wr.getNominalHosts()) {
								if (nominalHost instanceof TransformableEntity) {
									hosts.add((TransformableEntity) nominalHost);
								}
							}
						}
					}
				}
			}
		}
		return hosts;
	}

	/**
	 * Collects every entity of every question in the current solution whose unique ID is in the
	 * array and that is a TypeableEntity; a null array gives an empty set.
	 */
	protected static Collection<TypeableEntity> getQuestionHostsFromUniqueIDs(long[] hostUniqueIDs) {
		Collection<TypeableEntity> hosts = new HashSet<>();

		if (hostUniqueIDs != null) {
			Vector<Question> questions = IceApp.getCurrentSolution().getQuestionsInSolution();
			for (Question q : questions) {
				for (EntityObject hostObject : q.getEntities()) {
					for (long hostUniqueID : hostUniqueIDs) {
						if (hostUniqueID == hostObject.getUniqueId() && hostObject instanceof TypeableEntity) {
							hosts.add((TypeableEntity) hostObject);
						}
					}
				}

			}
		}
		return hosts;
	}

	/**
	 * The object graph must be Serializable. If writing fails, the error is only logged and the
	 * Base64 of whatever bytes were written so far is returned. A null object is written as a null
	 * reference.
	 */
	public static String serialize(Object object) {
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		try {
			ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
			objectOutputStream.writeObject(object);
			objectOutputStream.close();
		} catch (IOException e) {
			logger.error(e);
		}
		return DatatypeConverter.printBase64Binary(byteArrayOutputStream.toByteArray());
	}

	/**
	 * A null list gives null, and serialize then encodes it as a null reference; numbers and
	 * booleans are stored as their text.
	 */
	private static Collection<Map<String, String>> compileWarningMetaDataInfoList(Collection<WarningMetaData> metaDataList) {
		if (metaDataList == null) {
			return null;
		}

		Collection<Map<String, String>> result = new ArrayList<>(metaDataList.size());
		for (WarningMetaData data : metaDataList) {
			Map<String, String> entryMap = new HashMap<>();

			entryMap.put("warning_number", Integer.toString(data.getWarningNumber()));
			entryMap.put("warning_plugin", data.getPlugin());
			entryMap.put("warning_hidden", Boolean.toString(data.isHidden()));
			entryMap.put("warning_note", data.getNote());

			result.add(entryMap);
		}

		return result;
	}

	private static Collection<Map<String, String>> compileWarningInfoList(Collection<WarningReason> wrs) {
		if (wrs == null) {
			return null;
		}
		Collection<Map<String, String>> result = new ArrayList<>(wrs.size());
		for (WarningReason wr : wrs) {
			Map<String, String> entryMap = new HashMap<>();

			entryMap.put("warning_number", Integer.toString(wr.getWarningNumber()));
			entryMap.put("warning_level_visible", Boolean.toString(wr.getWarningLevel().isVisible()));
			entryMap.put("warning_type", Integer.toString(wr.getWarningLevel().getWarningType().intValue()));
			entryMap.put("warning_name", wr.getTitle());
			entryMap.put("warning_description", wr.getShortDescription());

			IceEntity host = wr.getHost();
			// Hosts that are not an EntityObject get the ID "-1".
			entryMap.put("host_unique_id", host instanceof EntityObject ? Long.toString(((EntityObject) host).getUniqueId()) : "-1");
			entryMap.put("warning_catalog", getPluginName(host));
			// This is true only for a TransformableEntity host that draws in 2D or in 3D.
			entryMap.put("can_be_located", Boolean.toString(host instanceof TransformableEntity ? ((TransformableEntity) host).draw2D() || ((TransformableEntity) host).draw3D() : false));

			result.add(entryMap);
		}
		return result;
	}

	private static Collection<Map<String, String>> compileQuestionInfoList(Collection<Question> qs) {
		if (qs == null) {
			return null;
		}
		Collection<Map<String, String>> result = new ArrayList<>(qs.size());
		// One ID list is reused for every question; this works because serialize turns its
		// contents into a string before the next clear.
		Collection<Long> hostUniqueIDs = new ArrayList<>();
		for (Question q : qs) {
			Map<String, String> entryMap = new HashMap<>();

			entryMap.put("QUESTION_TEXT", q.getQuestion());
			entryMap.put("QUESTION_KEY", q.getKey());
			entryMap.put("QUESTION_DETAILS", q.getFormatedDetails());

			hostUniqueIDs.clear();
			for (EntityObject host : q.getEntities()) {
				hostUniqueIDs.add(host.getUniqueId());
			}
			// Each question's IDs become a Base64 payload nested inside the outer Base64 payload.
			entryMap.put("question_host_unique_ids", serialize(hostUniqueIDs));

			result.add(entryMap);
		}
		return result;
	}

	private static String getReviewBoardComments(TypeableEntity typeableEntity) {
		return typeableEntity.getReviewBoardComments();
	}

	/**
	 * Null and non-TypeableEntity objects yield an empty string instead of comments.
	 */
	private static String getReviewBoardComments(EntityObject entityObject) {
		if (entityObject != null && entityObject instanceof TypeableEntity) {
			return getReviewBoardComments((TypeableEntity) entityObject);
		} else {
			return "";
		}
	}

	/**
	 * The overload is chosen by the argument's static type: a TypeableEntity reference reads
	 * comments directly, while an EntityObject reference goes through the type check.
	 */
	public static String getReviewBoardCommentsForPSV(TypeableEntity entity) {
		return filterReviewBoardCommentForReport(getReviewBoardComments(entity));
	}

	public static String getReviewBoardCommentsForPSV(EntityObject entity) {
		return filterReviewBoardCommentForReport(getReviewBoardComments(entity));
	}

	/**
	 * Newlines become spaces so that a multi-line comment stays on one report line, and
	 * Report.escapeStringToPSV then escapes the rest.
	 */
	public static String filterReviewBoardCommentForReport(String comment) {
		String filteredComment = comment.replace("\n", " ");
		filteredComment = Report.escapeStringToPSV(filteredComment);
		return filteredComment;
	}
}
