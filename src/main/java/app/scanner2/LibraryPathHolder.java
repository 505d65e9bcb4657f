/*
 * Holds an optional native library path, read once by DocumentScanner's static initializer;
 * volatile makes writes visible across threads.
 */
package app.scanner2;

public class LibraryPathHolder {
    private static volatile String libraryPath = "";

    public static String getLibraryPath() {
        return libraryPath;
    }

    public static void setLibraryPath(String path) {
        libraryPath = path;
    }
}
