package app.audio;

/**
 * Centralized definitions for supported audio/video extensions.
 */
public class MediaFormats {

    public static final String[] AUDIO_EXTENSIONS = {
            "wav", "m4a", "aac", "mp3", "amr", "wma", "m4s"
    };

    private static final String[] UNSUPPORTED_AUDIO_EXTENSIONS = {
            "amr", "wma"
    };

    public static final String[] VIDEO_EXTENSIONS = {
            "mp4", "mov", "3gp", "mkv", "flv", "wmv", "mxf", "avi"
    };

    private static final String[] EMPTY_EXTENSIONS = new String[0];

    /**
     * @return true for any supported video extension (case-insensitive).
     */
    public static boolean isVideoFile(String fileName) {
        return endsWithAny(fileName, VIDEO_EXTENSIONS);
    }

    /**
     * Returns true when the file extension matches any audio format, except names ending in "video.m4s".
     */
    public static boolean isAudioFile(String fileName) {
        // The "video.m4s" exclusion is case-sensitive, unlike the extension match.
        return endsWithAny(fileName, AUDIO_EXTENSIONS) && !fileName.endsWith("video.m4s");
    }

    /**
     * Returns true when the given file name ends with the extension, ignoring case.
     */
    public static boolean endsWithIgnoreCase(String fileName, String extension) {
        // Both sides are lower-cased with the default locale.
        return fileName.toLowerCase().endsWith(extension.toLowerCase());
    }

    /**
     * Matches name suffixes, not the text after a dot, so "mp3" also accepts a name like "demp3".
     * An empty list gives false.
     */
    public static boolean endsWithAny(String fileName, String[] extensions) {
        for (String extension : extensions) {
            if (endsWithIgnoreCase(fileName, extension)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return true when the name matches either supported audio or video formats.
     */
    public static boolean isMediaFile(String fileName) {
        return isAudioFile(fileName) || isVideoFile(fileName);
    }
}
