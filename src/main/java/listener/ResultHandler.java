/*
 * Single callback that hands over one ImportSource value.
 */
package listener;

import app.importsource.ImportSource;

public interface ResultHandler {

    void onResult(ImportSource importType);
}
