/*
 * Label and value pair that ShareManager.registerListener stores in ShareState.
 */
package app.share4;

public class ShareTarget {
    private String label;
    private String value;

    public ShareTarget(String label, String value) {
        this.label = label;
        this.value = value;
    }
}
