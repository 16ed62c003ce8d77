package config;

/**
 * App-wide names and switches read by the screens and utilities.
 */
public class AppConstants {

    public static final String appName = "SolretoNote";
    /** Log tag. */
    public static final String appTag = "SolretoNote";

    /** Broadcast that makes the home screen reload its record list. */
    public static final String action_refresh_data = "action_refresh_data";

    /**
     * WeChat app id given to WXAPI.registerApp. The maker's id is not known here; payment orders
     * carry their own appid from the server.
     */
    public static final String wxAppId = "";

    /**
     * The pen's audio frames start with a header word that ASCDecoder.readHead finds; the three
     * decode loops spell this one fact three ways.
     */
    public static final boolean hasHeader = true;
    public static final boolean hasFrameHeader = hasHeader;
    public static final boolean useDecoderHeader = hasHeader;

    /** TimeUtil.pcmDuration scales PCM sizes by 7.8 instead of 8 when set. */
    public static final boolean useAdjustedRate = false;

    /** When set, showing a message leaves open dialogs up (BaseActivity.dismissDialogs). */
    public static final boolean keepDialogs = false;

    /** Set while the home screen imports an audio file. */
    public static boolean isImporting = false;
}
