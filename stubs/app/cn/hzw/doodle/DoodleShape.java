// Stand-in for the Doodle library's shapes (cn.hzw.doodle, customised; not served by any registry):
// HAND_WRITE follows the finger.
package cn.hzw.doodle;

import doodlecore.DoodleShapeType;

public enum DoodleShape implements DoodleShapeType {
    HAND_WRITE
}
