package app.wrapper;

/**
 * Posted when the selection of a project list changed. A silent change leaves the select-all
 * title as it is.
 */
public class SelectionChangedEvent {
    private boolean allSelected;
    private boolean silent;

    public SelectionChangedEvent(boolean allSelected, boolean silent) {
        this.allSelected = allSelected;
        this.silent = silent;
    }

    public boolean isAllSelected() {
        return allSelected;
    }

    public boolean isSilent() {
        return silent;
    }
}
