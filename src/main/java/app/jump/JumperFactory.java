/*
 * Chooses a Jumper by link type: 1 gives browser handling, 2 gives in-app screen handling, and any
 * other value throws.
 */
package app.jump;

/**
 * 跳转工厂方法
 **/

public class JumperFactory {

    public static Jumper createJumper(int linkType) throws Exception {
        if (1 == linkType) {
            return new BrowserJumper();
        } else if (2 == linkType) {
            return new AppJumper();
        } else {
            throw new Exception("not support linkType=" + linkType);
        }
    }
}
