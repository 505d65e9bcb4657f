// Stand-in for the Doodle library (cn.hzw.doodle, customised; not served by any registry): the
// shape a pen draws; cn.hzw.doodle.DoodleShape holds the shapes.
package doodlecore;

public interface DoodleShapeType {
}
