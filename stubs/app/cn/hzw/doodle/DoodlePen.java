// Stand-in for the Doodle library's pens (cn.hzw.doodle, customised; not served by any registry).
// BRUSH draws strokes; BITMAP selects, moves and resizes the bitmaps on the page. The other pens
// are only named by the app (for their sizes).
package cn.hzw.doodle;

import doodlecore.DoodlePenType;

public enum DoodlePen implements DoodlePenType {
    BRUSH, MOSAIC, COPY, ERASER, TEXT, BITMAP
}
