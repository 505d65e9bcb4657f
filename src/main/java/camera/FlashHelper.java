package camera;

/**
 * 设置闪光灯模式前的准备
 */
public class FlashHelper {

    /**
     * 本机无需额外准备, 闪光灯模式由相机参数直接设置
     */
    public static void prepare() {
    }
}
