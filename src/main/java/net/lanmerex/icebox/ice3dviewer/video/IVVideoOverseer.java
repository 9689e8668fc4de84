/*
 * Exports the current bookmark animation as a video, and can also upload it to YouTube.
 * startvideoExport unpacks a bundled ffmpeg into the system temp folder and makes a temp directory
 * for frame images. It then picks the output file, either from a save dialog or a fixed temp name
 * in YouTube mode, and starts a background thread. That thread switches the client into recorder
 * mode, replays the bookmarks once and polls until playback ends. It then runs ffmpeg over the
 * vid_N images handed out by getNextImageName and either opens the result in Explorer or uploads
 * it. initInstance must run first, stopCurrentExport is checked between stages to cancel, and a
 * finally block restores the view and deletes both temp folders.
 */
package net.lanmerex.icebox.ice3dviewer.video;

import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.googleapis.media.MediaHttpUploader;
import com.google.api.client.googleapis.media.MediaHttpUploaderProgressListener;
import com.google.api.services.youtube.model.Video;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;

import net.lanmerex.icebox.ice3dviewer.ControlView3D;
import net.lanmerex.icebox.ice3dviewer.initprocess.VideoInitProcess;
import net.lanmerex.icebox.ice3dviewer.postprocess.VideoPostProcess;
import net.lanmerex.icebox.ice3dviewer.preprocess.VideoPreProcess;
import net.lanmerex.icecad.Render3D;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.utilities.GuiUtilities;
import net.ice.profiling.ProfileBroker;
import net.dalmedex.audio.PlayerState;
import net.dalmedex.audio.SceneAudioPlayer;
import net.dalmedex.icescenegraph.Ice3d;
import net.dalmedex.icescenegraph.cameras.bookmarks.Animation;
import net.dalmedex.icescenegraph.cameras.bookmarks.BookmarkScene;
import net.dalmedex.icescenegraph.cameras.video.VidConstants;
import net.dalmedex.ui.cameras.bookmarks.BookmarksDialog;
import net.dalmedex.ui.video.YoutubeFinishDialog;
import net.dalmedex.utils.FileUtilities;
import net.dalmedex.utils.StringUtil;
import net.dalmedex.utils.ZipUtil;
import net.dalmedex.video.VideoUtilities;

import org.apache.log4j.Logger;

public class IVVideoOverseer
{

	private static Logger logger			 = Logger.getLogger(IVVideoOverseer.class);
	private static IVVideoOverseer instance;

	/**
	 * Starts at -1 so the first getNextImageName call yields vid_0; reset to -1 at every export
	 * launch.
	 */
	private long					snapcount	 = -1;

	private JFileChooser			savedialog;
	private File					tempdir;
	/**
	 * Empty or null means ffmpeg is not unpacked; set by prepareFFMpeg and nulled after each
	 * export.
	 */
	private String					ffmpegloc	 = "";
	/**
	 * Set by initInstance; parent for every dialog here and the window that the exporter resizes
	 * and later restores.
	 */
	private static JFrame			anchorFrame;
	private VideoProgressDialog		vidDialog;

	private VideoInitProcess videoInitProcess = null;
	private VideoPreProcess videoPreProcess = null;
	private VideoPostProcess videoPostProcess = null;

	private ControlView3D			controlView	       = null;
	/**
	 * Output video path chosen in startvideoExport and read by compileVideo,
	 * launchMostRecentVideoFile and uploadToYoutube.
	 */
	File finalfile = null;
	
	/**
	 * Cleared on every early exit of startvideoExport and in the exporter's finally, so a YouTube
	 * request never carries over to the next plain export.
	 */
	boolean youtubeExportMode = false;
	private boolean prevCullingValue = false;
	private float prevGizmoLayerValue = 0f;
	private YoutubeFinishDialog ytfinishdiag = null;

	/**
	 * Cancel flag read by the exporter between stages; set false just before the thread starts and
	 * true when it ends, so it stays true between exports.
	 */
	boolean stopCurrentExport = false;
	
	private Credential ytcreds = null;
	private String ytname = "";
	private String ytdescription = "";

	public static IVVideoOverseer getInstance()
	{
		if(instance==null)
		{
			instance = new IVVideoOverseer();
		}
		return instance;
	}

	/**
	 * Must be called before any export: it supplies the frame, fresh pre/init/post process helpers
	 * and the YouTube finish dialog.
	 */
	public void initInstance(ControlView3D controlView)
	{
		this.controlView = controlView;
		anchorFrame = this.controlView.getParentFrame();
		this.videoInitProcess = new VideoInitProcess();
		this.videoPreProcess = new VideoPreProcess();
		this.videoPostProcess = new VideoPostProcess();
		ytfinishdiag = new YoutubeFinishDialog(anchorFrame, true);
	}

	/**
	 * @return the videoInitProcess
	 */
	public VideoInitProcess getVideoInitProcess()
	{
		return videoInitProcess;
	}

	/**
	 * @return the videoPreProcess
	 */
	public VideoPreProcess getVideoPreProcess()
	{
		return videoPreProcess;
	}

	/**
	 * @return the videoPostProcess
	 */
	public VideoPostProcess getVideoPostProcess()
	{
		return videoPostProcess;
	}

	/**
	 * The extension filter only narrows what the dialog lists; startvideoExport appends a default
	 * extension when the typed name lacks one.
	 */
	private IVVideoOverseer()
	{
		savedialog = new JFileChooser();
		FileNameExtensionFilter filter = new FileNameExtensionFilter("Video files", "avi", "mpg", "mp4");
		savedialog.setFileFilter(filter);
	}

	/**
	 * Copies resources/ffmpeg.zip out of the classpath to the temp folder in 1 KB chunks, then
	 * unzips it into temp/ffmpeg. ffmpegloc is set only after the unzip succeeds, so on an
	 * IOException it keeps its old value and isFFmpegLoaded decides whether export goes on.
	 */
	private void prepareFFMpeg()
	{
		try
		{
			// To get the files out of the jar and into a temp folder we can run command lines on
			File zip = new File(System.getProperty("java.io.tmpdir") + File.separator + "ffmpeg.zip");
			InputStream inputStream = getClass().getClassLoader().getResourceAsStream("resources/ffmpeg.zip");
			OutputStream out = null;

			out = new FileOutputStream(zip);
			byte buf[] = new byte[1024];
			int len;
			// read returns -1 at end of stream, which ends the copy.
			while ((len = inputStream.read(buf)) > 0)
			{
				out.write(buf, 0, len);
			}
			out.flush();
			out.close();
			inputStream.close();

			File ffmpegfolder = new File(System.getProperty("java.io.tmpdir") + File.separator + "ffmpeg" + File.separator);
			ffmpegfolder.mkdir();
			ZipUtil.unzip(zip.getAbsolutePath(), ffmpegfolder.getAbsolutePath());
			ffmpegloc = ffmpegfolder.getAbsolutePath();
			logger.info("ffmpeg all loaded and ready to go!");
		}
		catch(FileNotFoundException e)
		{
			logger.fatal("Fatal error while loading Video Manager. Video Operations will be impossible.", e);
		}
		catch(IOException e)
		{
			logger.fatal("Fatal error while loading Video Manager. Video Operations will be impossible.", e);
		}
	}

	public File getTempdir()
	{
		return tempdir;
	}

	public boolean isYoutubeExportMode()
	{
		return 
		youtubeExportMode;
	}

	public void setYoutubeExportMode(boolean youtubeExportMode)
	{
		this.youtubeExportMode = youtubeExportMode;
	}

	private boolean isFFmpegLoaded()
	{
		return(ffmpegloc != null && !ffmpegloc.equals(""));
	}

	/**
	 * Runs on the caller's thread up to the dialog. Each of the three early returns clears YouTube
	 * mode before leaving.
	 */
	public void startvideoExport()
	{
		prepareFFMpeg();
		if(!isFFmpegLoaded())
		{
			JOptionPane.showMessageDialog(anchorFrame, "IceVision could not load Video feature. Please relaunch IceVision. If the problem persists, contact IceVision Support.");
			setYoutubeExportMode(false);
			return;
		}

		// A video needs at least two scenes to fly between.
		if(ControlView3D.getCurrentAnimation().getBookmarks().size()<2)
		{
			JOptionPane.showMessageDialog(anchorFrame, "Please create more scenes before generating a video.");
			setYoutubeExportMode(false);
			return;
		}

		try
		{
			tempdir = FileUtilities.createTempDir();
			logger.info("Temp directory partitioned: " + tempdir.getAbsolutePath());
		}
		catch(IOException e)
		{
			logger.error(e.getMessage(), e);
			JOptionPane.showMessageDialog(anchorFrame, "Icevision encounted an error during video export.");
			setYoutubeExportMode(false);
			return;
		}

		if(ControlView3D.getAnInstance() != null)
		{
			Solution solution = ControlView3D.getAnInstance().getSolution();
			if(solution != null)
			{
				solution.unSelectAll();
			}
		}
		
		savedialog.setDialogTitle("Choose Video name and Location for Export");

		// Short-circuit: in YouTube mode the save dialog is never shown; in normal mode cancelling
		// it ends the export without launching the thread.
		if(youtubeExportMode || savedialog.showSaveDialog(anchorFrame) == JFileChooser.APPROVE_OPTION)
		{
			if(youtubeExportMode)
			{
				// Placed next to the temp directory rather than inside it, since that directory is
				// deleted after export; any earlier file of this name is removed first.
				finalfile = new File(tempdir.getParent() + File.separator + "ivyoutube"+VidConstants.youtubeExt);
				finalfile.delete();
				
			}
			else
			{
				finalfile = savedialog.getSelectedFile();
				String filename = finalfile.getName();
				// With no dot, lastIndexOf gives -1 and the whole name becomes the "extension".
				// For example, "tour" gets the default extension appended, while "tour.MP4" is
				// kept because the check ignores case.
				String ext = filename.substring(filename.lastIndexOf('.') + 1);
				if(!ext.equalsIgnoreCase("avi") && !ext.equalsIgnoreCase("mpg") && !ext.equalsIgnoreCase("mp4"))
				{
					finalfile = new File(finalfile.getAbsolutePath().concat(VidConstants.defaultExt));
				}
			}

			launchExporterThread();
		}
	}

	private void launchExporterThread()
	{
		snapcount = -1;
		// Does all recording work off the event thread; UI text goes through updateLabelOnEDT.
		Thread exporterThread = new Thread("Video Exporter")
		{
			public void run()
			{
				super.run();
				Ice3d.ice3dClient.actionStopPlayBookmarks();
				try
				{
					// gives time for the ice3dclientview to finish any repaints.
					Thread.sleep(200);
				}
				catch(InterruptedException e1)
				{
					logger.warn("Video Export thread interrupted while waiting", e1);
				}

				// Saved here so the finally block can restore the repeat option and the window
				// size whatever happens.
				boolean oldplayoption = BookmarksDialog.PLAY_OPTIONS_REPEAT;
				int oldWidth = anchorFrame.getWidth();
				int oldHeight = anchorFrame.getHeight();
				ControlView3D.getAnInstance().setCullingEnabledOnRenderPasses(false);
				
				try
				{
					Ice3d.ice3dClient.setVideoRecorderModeActive(true);
					
					Ice3d.ice3dClient.waitUntilScreenshotFinished();
					
					// Polls every 100 ms until the pre-process helper reports it is ready.
					while(!getVideoPreProcess().isInitialized())
					{
						// Give time to prepare for video.
						try
						{
							Thread.sleep(100);
						}
						catch(InterruptedException e)
						{
						}
					}

					// Without FBO rendering, frames come from the visible panel, so the frame is
					// grown or shrunk by the panel's shortfall. For example, a 1400x900 frame
					// whose panel is 1200x700 becomes 1480x920, giving a 1280x720 panel. With FBO
					// the panel is just hidden.
					if(!VidConstants.useFBO)
					{
						// resize so that the 3D panel comes out at 1280x720
						int w = oldWidth + (1280 - Render3D.getInstance().getIce3dPanel().getWidth());
						int h = oldHeight + (720 - Render3D.getInstance().getIce3dPanel().getHeight());
						Render3D.getInstance().setSize(w, h);
					}
					else
					{
						Render3D.getInstance().getIce3dPanel().setVisible(false);
					}

					// Repeat is turned off for the single recorded pass and restored in finally.
					BookmarksDialog.PLAY_OPTIONS_REPEAT = false;
					Ice3d.ice3dClient.actionPlayBookmarks(ControlView3D.getCurrentAnimation(), null, false, null);
					
					if(vidDialog == null)
					{
						vidDialog = new VideoProgressDialog(anchorFrame, true);
					}

					// estimate the total frame count from the scene timings
					float totalVideoFrames = 0;

					// The raw double cast views the bookmark list as BookmarkScene. Each scene
					// adds (fly time + wait time) × frame rate. For example, three scenes of 2 s
					// fly and 1 s wait at 30 fps give 270 frames, used only for progress.
					for(BookmarkScene bookmark : (ArrayList<BookmarkScene>) (ArrayList) ControlView3D.getCurrentAnimation().getBookmarks())
					{
						totalVideoFrames += (bookmark.getFlyToTime() * VidConstants.getFrameRate());
						totalVideoFrames += bookmark.getWaitTime() * VidConstants.getFrameRate();
					}

					updateLabelOnEDT(vidDialog.getSteplabel(), "Step 1 of 3");
					updateLabelOnEDT(vidDialog.getInfolabel(), "Generating snapshots...");
					updateLabelOnEDT(vidDialog.getProgresslabel(), "...");
					generateSnapshots(totalVideoFrames);

					// The real frame count is the number of images written to the temp directory;
					// compileVideo uses it for its length estimate and percentage.
					float videoFrames = tempdir.listFiles().length;
					updateLabelOnEDT(vidDialog.getSteplabel(), "Step 2 of 3");
					updateLabelOnEDT(vidDialog.getInfolabel(), "Generating Video...");
					updateLabelOnEDT(vidDialog.getProgresslabel(), "...");
					compileVideo(videoFrames);

					updateLabelOnEDT(vidDialog.getSteplabel(), "Step 3 of 3");
					
					// A cancel during ffmpeg cannot stop the process, but it is caught here before
					// launching or uploading.
					if(stopCurrentExport)
					{
						throw new VideoCancelledException();
					}

					if(!youtubeExportMode)
					{
						updateLabelOnEDT(vidDialog.getInfolabel(), "Launching ...");
						launchMostRecentVideoFile();
						ProfileBroker.getProfileBroker().add("videoExportTime", new Date());
					}
					else
					{
						updateLabelOnEDT(vidDialog.getInfolabel(), "Exporting to Youtube ...");
						uploadToYoutube();
						ProfileBroker.getProfileBroker().add("youTubeExportTime", new Date());
					}
				}
				catch(VideoCancelledException e1)
				{
					logger.info("Video export Cancelled by User.");
				}
				catch(Exception e)
				{
					// Any other failure is only logged; the finally block still restores state.
					logger.error(e);
				}
				finally
				{
					// Reset class state
					if(vidDialog != null)
					{
						vidDialog.setVisible(false);
					}

					BookmarksDialog.PLAY_OPTIONS_REPEAT = oldplayoption;
					Ice3d.ice3dClient.actionStopPlayBookmarks();
					Ice3d.ice3dClient.setVideoRecorderModeActive(false);

					
					// Reset global inputs
					setYoutubeExportMode(false);
					stopCurrentExport = true;

					// Resizing away and back forces a real size change, so the layout is redone
					// even if the frame already had its old size.
					anchorFrame.setSize(oldWidth + 10, oldHeight + 10);
					anchorFrame.setSize(oldWidth, oldHeight);
					// The frame images and the unpacked ffmpeg are both deleted, so the next
					// export unpacks ffmpeg again.
					net.dalmedex.common.io.FileUtilities.deleteAllFilesTree(tempdir);
					tempdir = null;
					net.dalmedex.common.io.FileUtilities.deleteAllFilesTree(new File(ffmpegloc));
					ffmpegloc = null;
					
					ControlView3D.getAnInstance().setCullingEnabledOnRenderPasses(true);
					// Re-shown in both modes, since only the FBO path hid it.
					Render3D.getInstance().getIce3dPanel().setVisible(true);
				}

			}

		};

		stopCurrentExport = false;
		exporterThread.start();
	}
	
	/**
	 * Swing components are meant to be changed on the event dispatch thread; this lets the
	 * exporter and reader threads post label text there.
	 */
	private void updateLabelOnEDT(JLabel label, String s)
	{
		final String str = s;
		GuiUtilities.runInEventDispatchThread(new Runnable() {
			
			@Override
			public void run() {
				label.setText(str);
			}
		});
	}
	
	/**
	 * Uploads finalfile as unlisted with no tags, using the credentials, name and description
	 * stored by startYoutubeExport. Upload progress is mirrored into the progress dialog's label.
	 * On success it fills the finish dialog and shows it on its own thread, so this thread can
	 * return to the exporter's cleanup.
	 */
	private void uploadToYoutube()
	{
		// Upload Video to Youtube.
		logger.info("Uploading to youtube..."+this.ytname);

		// This listener updates the status of the uploader while the file is uploaded.
		MediaHttpUploaderProgressListener uploadListener = new MediaHttpUploaderProgressListener() {
			public void progressChanged(final MediaHttpUploader uploader)
			          throws IOException {
			    GuiUtilities.runInEventDispatchThread(new Runnable() {
					
					@Override
					public void run()
					{
						switch (uploader.getUploadState()) {
					      case INITIATION_STARTED:
					    	  updateLabelOnEDT(vidDialog.getProgresslabel(), "Opening connection...");
					    	  logger.info("Started Export to YouTube...");
					        break;
					      case INITIATION_COMPLETE:
					    	  updateLabelOnEDT(vidDialog.getProgresslabel(), "Uploading.  This may take several minutes...");
					        break;
					      case MEDIA_IN_PROGRESS:
					    	  try
					    	  {
					    		  // getProgress can throw; a failure just leaves the label as it
					    		  // was.
					    		  updateLabelOnEDT(vidDialog.getProgresslabel(), uploader.getProgress()+"%");
					    	  }
					    	  catch(Exception e){}
					        break;
					      case MEDIA_COMPLETE:
					        // The upload is complete!
					    	  updateLabelOnEDT(vidDialog.getProgresslabel(), "Finished!");
					    	  logger.info("Finished Export to YouTube!");
					        break;
					      case NOT_STARTED:
					    	  System.out.println("Upload Not Started!");
					        break;
					    }
					}
				});
			}
			};
		
		
		// An empty list, so no tags are sent.
		List<String> tags = Collections.EMPTY_LIST;
		Video uploadedVideo = VideoUtilities.uploadVideo(ytcreds,finalfile , 
				ytname , ytdescription , VideoUtilities.ListingStatus.Unlisted, tags, uploadListener);
		if (uploadedVideo != null) 
		{
			// The watch page address is built from the returned video id and handed to the finish
			// dialog.
			String url = "https://www.youtube.com/watch?v="+uploadedVideo.getId();
			
			System.out.println("\n================== Uploaded Video ==================\n");
		    System.out.println("  - URL: " + uploadedVideo.getId());
		    System.out.println("  - Title: " + uploadedVideo.getSnippet().getTitle());
		    System.out.println("  - Tags: " + uploadedVideo.getSnippet().getTags());
		    System.out.println("  - Privacy Status: " + uploadedVideo.getStatus().getPrivacyStatus());
		    System.out.println("  - Video Count: " + uploadedVideo.getStatistics().getViewCount());
		    
		    // Now open the finished dialog because the upload has finished.
		    ytfinishdiag.setVideoName(ytname);
		    ytfinishdiag.setUrl(url);
		    ytfinishdiag.setDescription(ytdescription);
		    
		    // setVisible runs on a separate thread so this thread does not wait on the dialog.
		    new Thread()
		    {
		    	public void run()
		    	{
		    		ytfinishdiag.setVisible(true);
		    	}
		    }.start();
		} 
		else 
		{
			System.out.println("Error in uploading video.");
		}
	}
	
	/**
	 * Builds one ffmpeg command line: the vid_%d image sequence read at the project frame rate,
	 * optional background music, an 8000k bitrate and the quoted output path. It runs the command,
	 * reads ffmpeg's stderr on a second thread to turn progress lines into a percentage, and
	 * blocks until the process exits. For example, 270 frames at 30 fps estimate a 9 s video.
	 */
	private void compileVideo(float totalvideoFrames) throws VideoCancelledException
	{
		logger.info("Compiling Video...");

		StringBuffer commandline = new StringBuffer();

		double videoLength = ((double) totalvideoFrames / (double) VidConstants.getFrameRate());
		logger.info("Estimated Video length in seconds: " + videoLength);

		// -y lets ffmpeg overwrite an existing output file without prompting.
		commandline.append("\"").append(ffmpegloc).append(File.separator).append("ffmpeg-lgpl.exe").append("\" ").//
		        append("-y ").//
		        append(" -r ").append(VidConstants.getFrameRate()).append(" -i ").//
		        append("\"").append(tempdir.getAbsolutePath()).append(File.separator).append("vid_%d").append(VidConstants.imageExt).append("\" ");

		SceneAudioPlayer audioPlayer = SceneAudioPlayer.getInstance();

		// Music is added only when the BGM file checks out and its player exists and is
		// initialized; a duration of -1 means the length is unknown, so music is left out.
		if(audioPlayer.checkBGMFile() && audioPlayer.getBgmplayer() != null && (audioPlayer.getBgmPlayerState() != PlayerState.UNINITIALIZED))
		{
			double audioLength = audioPlayer.getBGMDurationInSeconds();
			logger.info("Estimated Audio length in seconds: " + audioLength);
			if(audioLength > -1)
			{
				// For example, 12 s of music over a 9 s video adds -shortest, so the output ends
				// with the shorter stream.
				if(audioLength > videoLength)
				{
					logger.warn("Audio is longer than video and so audio will be truncated.");
					commandline.append(" -shortest ");
				}
				commandline.append("-ab 192k -i ").//
				        append("\"").//
				        append(SceneAudioPlayer.getInstance().getBgmFile().getAbsolutePath()).//
				        append("\" ");
			}
			else
			{
				logger.warn("couldn't determine Audio File size. Not using audio");
			}
		}
		else
		{
			logger.warn("No Audio file detected. Not using audio");
		}

		commandline.append(" -b ").append("8000k").append("  ").//
		        append("\"").//
		        append(finalfile.getAbsolutePath()).//
		        append("\"").//
		        append(" \n");

		logger.info(commandline.toString());

		// Last cancel check before the process starts.
		if(stopCurrentExport)
		{
			throw new VideoCancelledException();
		}
		
		try
		{
			Thread.sleep(1000);
			Process process = Runtime.getRuntime().exec(commandline.toString());
			// Only stderr is read, since ffmpeg reports its progress there; the other two streams
			// are closed at once.
			process.getOutputStream().close();
			process.getInputStream().close();
			final BufferedReader errorReader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
			new Thread()
			{
				String aLine;
				public void run()
				{
					try
					{
						int percent = 0;
						while ((aLine = errorReader.readLine()) != null)
						{
							logger.info(aLine);

							// Progress lines carry frame=, size= and time=. The percentage is
							// current frame over total, capped at 100; for example, frame 135 of
							// 270 gives 50%. Other lines re-post the last value.
							if(aLine.contains("frame=") && aLine.contains("size=") && aLine.contains("time="))
							{
								float cframe = StringUtil.extractFrameCount(aLine);
								percent = (int) (100 * (cframe / totalvideoFrames));
								if(percent > 100)
								{
									percent = 100;
								}
							}
							updateLabelOnEDT(vidDialog.getProgresslabel(), percent + "%");
						}
					}
					catch(IOException e)
					{
						logger.error(e.getMessage(), e);
					}
					finally
					{
						try
						{
							errorReader.close();
						}
						catch(IOException e)
						{
						}
					}

				}
			}.start();

			// Blocks until ffmpeg exits; the reader thread may still be logging its final lines.
			process.waitFor();
			logger.info("Finished creating video");
		}
		catch(IOException e)
		{
			logger.error(e.getMessage(), e);
		}
		catch(InterruptedException e)
		{
			logger.error(e.getMessage(), e);
		}
	}

	/**
	 * Shows the progress dialog on its own thread so this loop is not held up by setVisible. It
	 * then polls every 500 ms while the animation plays, turning the post-process snapshot count
	 * over the estimated total into a capped percentage. It throws VideoCancelledException as soon
	 * as the cancel flag is seen.
	 */
	private void generateSnapshots(float videoFrames) throws VideoCancelledException
	{
		logger.info("Generating Snapshots...");

		Thread silnicerThread = new Thread()
		{
			public void run()
			{
				vidDialog.setVisible(true);
			}
		};
		silnicerThread.start();

		int percent = 0;
		while(Animation.isContinuePlaying())
		{
			if(stopCurrentExport)
			{
				throw new VideoCancelledException();
			}
			percent = (int) (100 * (videoPostProcess.getVideoSnapshotCount() / videoFrames));
			if(percent > 100)
			{
				percent = 100;
			}
			updateLabelOnEDT(vidDialog.getProgresslabel(), percent + "%");
			try
			{
				Thread.sleep(500);
			}
			catch(InterruptedException e)
			{
				logger.warn("Video Export thread interrupted while waiting between snapshots", e);
			}
		}
	}

	/**
	 * Acts only on Windows: opens Explorer on the output's folder, then on the file itself;
	 * elsewhere it does nothing.
	 */
	protected void launchMostRecentVideoFile()
	{
		logger.info("launching: " + finalfile.getAbsolutePath());
		try
		{
			if(System.getProperty("os.name").contains("Windows"))
			{
				Runtime.getRuntime().exec("Explorer /e," + "/root," + finalfile.getParentFile().getAbsolutePath());
				Runtime.getRuntime().exec("Explorer /e," + "/root," + finalfile.getAbsolutePath());
			}
		}
		catch(IOException e)
		{
			logger.error(e.getMessage(), e);
		}
	}

	public boolean isStopCurrentExport()
	{
		return stopCurrentExport;
	}

	public void setStopCurrentExport(boolean stopCurrentExport)
	{
		this.stopCurrentExport = stopCurrentExport;
	}

	/**
	 * Pre-increments, so names run vid_0, vid_1, and so on, matching ffmpeg's vid_%d input
	 * pattern. It depends on tempdir, which exists only between startvideoExport and the
	 * exporter's cleanup.
	 */
	public String getNextImageName()
	{
		snapcount++;
		return tempdir.getAbsolutePath() + File.separator + "vid_" + snapcount + VidConstants.imageExt;
	}
	/**
	 * Mode and upload details are stored before startvideoExport runs, since that method and
	 * uploadToYoutube read them.
	 */
	public void startYoutubeExport(Credential ytcreds, String ytname,
			String ytdescription) {
		setYoutubeExportMode(true);
		this.ytcreds  = ytcreds;
		this.ytdescription = ytdescription;
		this.ytname = ytname;
		startvideoExport();
		
		
		
	}
	

}
