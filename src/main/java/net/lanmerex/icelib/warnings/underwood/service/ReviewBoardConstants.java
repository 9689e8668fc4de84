package net.lanmerex.icelib.warnings.underwood.service;

/**
 * This class is a container for the final, hardcoded variables common to the connection with Review Board.
 *
 */
public final class ReviewBoardConstants {
    /** Defines the localhost for establishing a connecion. */
    public static final String LOCAL_HOST = "127.0.0.1";

    /** Defines the registration port to ICE main. */
    public static final int ICE_SERVICE_PORT = 33334;

    /** Defines the name for the ICE main's registration transport. */
    public static final String ICE_SERVICE_NAME = "IceNotificationService";

    /** Defines the name for the Review Board's message transport. */
    public static final String REVIEW_BOARD_SERVICE_NAME = "ReviewBoardService";

    /** Defines the port on which Review Board listens for connections. */
    public static final int REVIEW_BOARD_SERVICE_PORT = 43334;

    /**
     * Defines the command type as the one for refreshing the Review Board.
     */
    public static final String COMMAND_TYPE_REFRESH = "CMD_REFRESH";

    /**
     * Defines the command type as the one for updating all panels on the Review Board.
     */
    public static final String COMMAND_TYPE_UPDATE_VIEWS = "CMD_UPDATE_VIEWS";

    /**
     * Defines the command type as the one for bring the Review Board to the front.
     */
    public static final String COMMAND_TYPE_TO_FRONT = "CMD_TO_FRONT";

    /**
     * Defines the command type as the one for registering a listener for events.
     */
    public static final String COMMAND_TYPE_REGISTER_LISTENER = "CMD_REGISTER_LISTENER";

    /**
     * Defines the command type as the one for updating the Review Board's tree.
     */
    public static final String COMMAND_TYPE_UPDATE_MODEL = "CMD_UPDATE_MODEL";

    /**
     * Defines the command type as the one for selecting entities in ICE main.
     */
    public static final String COMMAND_TYPE_SELECT = "CMD_SELECT";

    /**
     * Defines the command type as the one for zooming into 2D.
     */
    public static final String COMMAND_TYPE_ZOOM_TO_2D = "CMD_ZOOM_TO_2D";

    /**
     * Defines the command type as the one for zooming into 3D.
     */
    public static final String COMMAND_TYPE_ZOOM_TO_3D = "CMD_ZOOM_TO_3D";

    /**
     * Defines the command type as the one for starting a live chat session.
     */
    public static final String COMMAND_TYPE_START_LIVE_CHAT = "CMD_START_LIVE_CHAT";

    /**
     * Defines the command type as the one for invoking Help.
     */
    public static final String COMMAND_TYPE_HELP = "CMD_LANMEREX_HELP";

    /**
     * Defines the command type as the one for opening the property editor.
     */
    public static final String COMMAND_TYPE_OPEN_PROPERTY_EDITOR = "CMD_OPEN_PROPERTY_EDITOR";

    /**
     * Defines the command type as the one for clearing the tension state.
     */
    public static final String COMMAND_TYPE_CLEAR_TENSION = "CMD_CLEAR_TENSION";

    /**
     * Defines the message data to contain warning meta data fields.
     */
    public static final String WARNING_META_DATA = "WARNING_META_DATA";

    /**
     * Defines the field on the message data to contain the metadata for one or more warnings.
     */
    public static final String WARNING_INFO_LIST = "WARNING_INFO_LIST";

    /**
     * Defines the field for the list of questions.
     */
    public static final String QUESTION_INFO_LIST = "QUESTION_INFO_LIST";

    /**
     * Defines the field for the questions.
     */
    public static final String QUESTION_STATE = "QUESTION_STATE";

    /**
     * Defines the field for the warning number in the metadata.
     */
    public static final String WARNING_NUMBER = "warning_number";

    /**
     * Defines the field for the warning's plugin in the metadata.
     */
    public static final String WARNING_PLUGIN = "warning_plugin";

    /**
     * Defines the field for the warning's level visibility in the metadata.
     */
    public static final String WARNING_LEVEL_VISIBLE = "warning_level_visible";

    /**
     * Defines the field for the warning's type in the metadata.
     */
    public static final String WARNING_TYPE = "warning_type";

    /**
     * Defines the value for undefinied state warning type.
     */
    public static final String WARNING_TYPE_UNDEFINIED_STATE = "warning_type_undefinied_state";

    /**
     * Defines the value for soft state warning type.
     */
    public static final String WARNING_TYPE_SOFT_STATE = "warning_type_soft_state";

    /**
     * Defines the field for the warning's name in the metadata.
     */
    public static final String WARNING_NAME = "warning_name";

    /**
     * Defines the field for the warning's description in the metadata.
     */
    public static final String WARNING_DESCRIPTION = "warning_description";

    /**
     * Defines the field for whether the warning is hidden in the metadata.
     */
    public static final String WARNING_HIDDEN = "warning_hidden";

    /**
     * Defines the field for the warning's note in the metadata.
     */
    public static final String WARNING_NOTE = "warning_note";

    /**
     * Defines the field for the warning's host unique ID in the metadata.
     */
    public static final String HOST_UNIQUE_ID = "host_unique_id";

    /**
     * Defines the field for the warning's catalog.
     */
    public static final String WARNING_CATALOG = "warning_catalog";

    /**
     * Defines the field for whether the warning is locatable in the metadata.
     */
    public static final String CAN_BE_LOCATED = "can_be_located";

    /**
     * Defines the field for the updated hidden value for a warning.
     */
    public static final String WARNING_UPDATE_HIDDEN = "warning_update_hidden";

    /**
     * Defines the field for the updated note text.
     */
    public static final String WARNING_UPDATE_NOTE = "warning_update_note";

    /**
     * Defines the field for all the updated warning host unique IDs.
     */
    public static final String WARNING_HOST_UNIQUE_IDS = "warning_host_unique_ids";

    /**
     * Defines the field for the warning's update state.
     */
    public static final String WARNING_UPDATE_STATE = "warning_update_state";

    /**
     * Defines the field for clearing warning's notes.
     */
    public static final String WARNING_CLEAR_NOTES = "warning_clear_notes";

    /**
     * Defines the field for opening up warning's help parts.
     */
    public static final String WARNING_HELP = "warning_help";

    /**
     * Defines the field for a question's update state.
     */
    public static final String QUESTION_UPDATE_STATE = "question_update_state";

    /**
     * Defines the field for a question's message.
     */
    public static final String QUESTION_TEXT = "QUESTION_TEXT";

    /**
     * Defines the field for a question's key.
     */
    public static final String QUESTION_KEY = "QUESTION_KEY";

    /**
     * Defines the field for a question's detailed information.
     */
    public static final String QUESTION_DETAILS = "QUESTION_DETAILS";

    /**
     * Defines the field for a question's selected rows.
     */
    public static final String QUESTION_SELECTED_ROWS = "QUESTION_SELECTED_ROWS";

    /**
     * Defines the field for the question's host unique IDs.
     */
    public static final String QUESTION_HOST_UNIQUE_IDS = "question_host_unique_ids";

    /**
     * Defines the caption field for the email button.
     */
    public static final String EMAIL_BUTTON_CAPTION = "email_button_caption";

    /**
     * Defines the URI field for the email button.
     */
    public static final String EMAIL_BUTTON_URI = "email_button_uri";

    /**
     * Defines the icon file field for the email button.
     */
    public static final String EMAIL_BUTTON_ICON = "email_button_icon";

    /**
     * Defines the caption for the help button.
     */
    public static final String HELP_BUTTON_CAPTION = "help_button_caption";

    /**
     * Defines the URI for a help button.
     */
    public static final String HELP_BUTTON_URI = "help_button_uri";

    /**
     * Defines the icon file for a help button.
     */
    public static final String HELP_BUTTON_ICON = "help_button_icon";
}
