/*
 * Holds one page's crop edit for CropSaver: corner points, a rotation, the target page with its
 * id, and a distance used to order saving.
 */
package crop;

import android.graphics.Point;

import com.ellevik.scannerhd.scanner.data.project.model.Page;

public class CropResult {
    private Point[] originalPoints;
    private boolean checked;
    private boolean changed;
    /**
     * Set by CropSaver to the page's index gap from the centre page; lower values are saved first.
     */
    private int distance;
    private Point[] points;
    private int rotateAngle;
    /**
     * Raw rotation as set by the caller; computeRotateToAngle derives the saved angle from it.
     */
    private int rotation;
    private Page page;
    private String pageId;

    public CropResult(){
        changed = false;
    }

    /**
     * Maps any rotation to 1..360 and stores it: rotation 90 gives 270, -90 gives 270, and 0 and
     * 360 both give 360.
     */
    public int computeRotateToAngle() {
        this.rotateAngle = -Math.abs(rotation % 360) + 360;
        return this.rotateAngle;
    }

    public int getRotation() {
        return rotation;
    }

    public Point[] getPoints() {
        return this.points;
    }

    public int getDistance() {
        return distance;
    }

    public Page getPage() {
        return page;
    }

    public String getPageId() {
        return pageId;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setRotation(final int rotation) {
        this.rotation = rotation;
    }

    public void setPoints(final Point[] points) {
        this.points = points;
    }

    public void setOriginalPoints(final Point[] originalPoints) {
        this.originalPoints = originalPoints;
    }

    public void setDistance(final int distance) {
        this.distance = distance;
    }

    public void setChecked(final boolean checked) {
        this.checked = checked;
    }

    public void setPage(final Page page) {
        this.page = page;
    }

    public void setPageId(final String pageId) {
        this.pageId = pageId;
    }
}
