// Stand-in for the Doodle library (cn.hzw.doodle, customised; not served by any registry): a pen
// (what a touch does on the page); cn.hzw.doodle.DoodlePen holds the pens.
package doodlecore;

public interface DoodlePenType {
}
