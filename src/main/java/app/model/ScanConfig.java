/*
 * Holds scan settings and session details as plain fields with getters and setters. No setter
 * validates or converts its input, so a value that is set is exactly the value read back later.
 * The class only stores values, so the code that fills an instance decides what they mean and in
 * what order they are set.
 */
package app.model;

/**
 * 扫描配置
 */
public class ScanConfig {
    /**
     * Numeric fields that are never set read as zero, and String fields read as null.
     */
    private long scanSpeed;
    private int scanMode;
    private int retryCount;
    /**
     * Width is held as an int while height below is a String, so code that needs both as numbers
     * must parse the height itself; a null or non-numeric height passes through here unchanged.
     */
    private int width;
    private String deviceId;
    private String appVersion;
    /**
     * The end time is a String while startTime below is a long, so the two cannot be compared or
     * subtracted until one of them is converted.
     */
    private String endTime;
    private String height;
    private int fps;
    /**
     * The four feature flags start false, which is also Java's default for boolean fields, so a
     * new config has flash, vibration, continuous scanning and beep all off until their setters
     * are called.
     */
    private boolean flashOn = false;
    private boolean vibrateEnabled = false;
    private boolean continuousScan = false;
    private boolean beepEnabled = false;
    private long startTime;
    private String language;
    private String theme;
    private String cameraId;
    private String imageDir;

    public void setFlashOn(boolean flashOn) {
        this.flashOn = flashOn;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void setImageDir(String imageDir) {
        this.imageDir = imageDir;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public void setCameraId(String cameraId) {
        this.cameraId = cameraId;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setVibrateEnabled(boolean vibrateEnabled) {
        this.vibrateEnabled = vibrateEnabled;
    }

    public void setContinuousScan(boolean continuousScan) {
        this.continuousScan = continuousScan;
    }

    public void setBeepEnabled(boolean beepEnabled) {
        this.beepEnabled = beepEnabled;
    }

    public long getScanSpeed() {
        return scanSpeed;
    }

    public int getScanMode() {
        return scanMode;
    }

    public int getWidth() {
        return width;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getHeight() {
        return height;
    }

    public int getFps() {
        return fps;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public String getImageDir() {
        return imageDir;
    }

    public String getLanguage() {
        return language;
    }

    public String getTheme() {
        return theme;
    }

    public String getCameraId() {
        return cameraId;
    }

    public long getStartTime() {
        return startTime;
    }

    public boolean isFlashOn() {
        return flashOn;
    }

    public boolean isVibrateEnabled() {
        return vibrateEnabled;
    }

    public boolean isContinuousScan() {
        return continuousScan;
    }

    public boolean isBeepEnabled() {
        return beepEnabled;
    }

    public void setScanSpeed(long scanSpeed) {
        this.scanSpeed = scanSpeed;
    }

    public void setScanMode(int scanMode) {
        this.scanMode = scanMode;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public void setFps(int fps) {
        this.fps = fps;
    }
}
