/*
 * Holds the string keys used for profile statistics. They are grouped into general session counts,
 * times, flags and hashes, then VR usage, then review board notification counts.
 */
package net.dalmedex.icebox.profile;

public class IceProfileConstants
{

  /**
   * Constant names and key strings often differ in wording, so search by the string value when
   * tracing where a key is read or written.
   */
  public static final String AUTOCAD_RUNNING = "isIceCADStarted";
  public static final String COUNT_CAT_ITEMS = "numberRowCatalogItems";
  public static final String COUNT_ELEVATIONS = "numberUniqueElevations";
  public static final String COUNT_MSGR_TAGS = "numberUniqueMSGRTags";
  public static final String DEALER_NAME = "dealerName";
  public static final String DWG_FILE_SAVED = "isDWGSaved";
  public static final String DWG_IMPORTS = "dwgImports";
  public static final String EXPORT_VIDEO_TIME = "videoExportTime";
  public static final String FILE_CREATION_TIME = "fileCreationTime";
  public static final String GSA_ENABLED = "isGSA";
  public static final String HELP_VIEW_TIME = "onlineHelpTime";
  public static final String ICEBOX_VERSION = "iceboxVersion";
  public static final String ICEVISION_CAPTURE_TIME = "iceVisionCreateTime";
  public static final String ICE_COMMAND_TIME = "iceCommandTime";
  /**
   * Current, previous and merge files each have a pair of keys, one for the name hash and one for
   * the path hash.
   */
  public static final String ICE_FILE_NAME_HASH = "iceFileNameHash";
  public static final String ICE_FILE_PATH_HASH = "iceFilePathHash";
  public static final String ICE_PREVIOUS_FILE_NAME_HASH = "icePreviousFileNameHash";
  public static final String ICE_PREVIOUS_FILE_PATH_HASH = "icePreviousFilePathHash";
  public static final String ICE_MERGE_FILE_NAME_HASH = "iceMergeFileNameHash";
  public static final String ICE_MERGE_FILE_PATH_HASH = "iceMergeFilePathHash";
  public static final String ICE_IDLE_TIME = "iceIdleTime";
  public static final String ICE_LAUNCH_TIME = "iceLaunchTime";
  /**
   * The key text here does not follow the constant name, so the two must be matched by value
   * rather than by name.
   */
  public static final String IS_RECONFIGURE = "isICECycle";
  public static final String NUMBER_OF_FILES = "numberFileNames";
  public static final String NUMBER_OF_USERS = "numberFileUsers";
  public static final String NUMBER_SCENES = "numberScenes";
  public static final String OPEN_TIME = "openTime";
  public static final String RELEASE_TENSION_COUNT = "releaseTensionCount";
  public static final String RENDER_TYPE = "typeRender";
  /**
   * The unit in parentheses, including the space before it, is part of the key text, so any exact
   * match on this key must include it.
   */
  public static final String RENDER_DURATION = "totalRenderTime (ms)";
  public static final String REQUEST_ID = "requestID";
  public static final String SAVE_TIME = "saveTime";
  /**
   * This key also carries its unit, inches, inside the key text.
   */
  public static final String WALL_LENGTH = "totalWallLength (in)";
  public static final String UPLOAD_YOUTUBE_TIME = "youTubeExportTime";
  public static final String USED_CATALOGS = "usedCatalogs";
  public static final String USER_DOMAIN = "userDomain";
  public static final String USER_IS_CREATOR = "isLastUserCreator";

  // VR
  public static final String ICEVR_LAUNCHED = "iceVRLaunched";
  /**
   * Each VR key covers one aspect of VR use: running time, device type or flavours.
   */
  public static final String ICEVR_RUNNING_TIME = "iceVRRunningTime";
  public static final String ICEVR_DEVICE_TYPE = "iceVRDeviceType";
  public static final String ICEVR_FLAVOURS = "iceVRFlavours";

  // Review Board Stats
  public static final String REVIEW_BOARD_OPENED = "reviewBoardOpened";
  /**
   * Four counters split notifications by kind, action required or FYI, and by whether comments
   * were attached.
   */
  public static final String NUMBER_OF_ACTION_REQUIRED_NOTIFICATION_WITH_COMMENTS = "numberOfActionRequiredNotificationWithComments";
  public static final String NUMBER_OF_ACTION_REQUIRED_NOTIFICATION_WITHOUT_COMMENTS = "numberOfActionRequiredNotificationWithoutComments";
  public static final String NUMBER_OF_FYI_NOTIFICATION_WITH_COMMENTS = "numberOfFYINotificationWithComments";
  public static final String NUMBER_OF_FYI_NOTIFICATION_WITHOUT_COMMENTS = "numberOfFYINotificationWithoutComments";
}
