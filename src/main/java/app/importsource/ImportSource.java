/*
 * Mutable holder for an import source's title, content Uri and path; every field starts null and
 * is set only through its setter, with no checks or links between the three.
 */
package app.importsource;

import android.net.Uri;

public class ImportSource {
    private String title;
    private Uri uri;
    private String path;

    public String getTitle() {
        return title;
    }

    public Uri getUri() {
        return uri;
    }

    public String getPath() {
        return path;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
