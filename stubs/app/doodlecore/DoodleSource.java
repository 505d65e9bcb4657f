// Stand-in for the Doodle library (cn.hzw.doodle, customised; not served by any registry): the page
// that items are drawn on, as the items and listeners see it.
package doodlecore;

public interface DoodleSource {
    /** View pixels per page pixel (fit scale times zoom). */
    float getAllScale();
}
