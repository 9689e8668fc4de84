package net.dalmedex.video;

import java.io.File;
import java.util.List;

import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.googleapis.media.MediaHttpUploaderProgressListener;
import com.google.api.services.youtube.model.Video;

import org.apache.log4j.Logger;

/**
 * Uploads videos to YouTube. The upload service cannot be reached from here: uploadVideo sends
 * nothing and returns null, as for a failed upload.
 */
public class VideoUtilities
{
	private static Logger logger = Logger.getLogger(VideoUtilities.class);

	public enum ListingStatus
	{
		Public,
		Unlisted,
		Private
	}

	public static Video uploadVideo(Credential credential, File file, String name, String description, ListingStatus status, List<String> tags, MediaHttpUploaderProgressListener listener)
	{
		logger.warn("Video upload service not available; " + file + " not uploaded");
		return null;
	}
}
