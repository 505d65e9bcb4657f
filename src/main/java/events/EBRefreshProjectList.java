package events;

/**
 * Asks the project lists to load their projects again.
 */
public class EBRefreshProjectList {
    private final boolean refresh;

    public EBRefreshProjectList(boolean refresh) {
        this.refresh = refresh;
    }
}
