/*
 * Carries one scan result and its metadata as plain fields with getters and setters, with no logic
 * or validation of its own; each setter stores its argument as given, including null.
 */
package app.model;

/**
 * 扫描结果记录
 *
 */
public class ScanRecord {
    private String text;
    /**
     * Count, type, scan time and duration start at zero until set, and nothing here ties the count
     * to repeated scans or the duration to the scan time.
     */
    private int count;
    private long scanTime;
    private int type;
    /**
     * The charset starts as the string "0" rather than null, so a record whose charset is never
     * set still returns a non-null value; every other String field starts null.
     */
    private String charset = "0";
    private String format;
    private String remark;
    private String location;
    private String imagePath;
    private String extra;
    private long duration;

    public String getText() {
        return text;
    }

    public int getCount() {
        return count;
    }

    public long getScanTime() {
        return scanTime;
    }

    public int getType() {
        return type;
    }

    public String getCharset() {
        return charset;
    }

    public String getFormat() {
        return format;
    }

    public String getRemark() {
        return remark;
    }

    public String getLocation() {
        return location;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getExtra() {
        return extra;
    }

    public long getDuration() {
        return duration;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setScanTime(long scanTime) {
        this.scanTime = scanTime;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
