/*
 * Plain data holder for one update-check result, filled by UpdatePresenter.buildUpdateModel and
 * read by UpdateDialog and the market-opening handler. Setters store values as given, without
 * checks.
 */
package update;

public class UpdateModel {
    /**
     * Body text shown in the dialog's message view.
     */
    private String content;
    private String downloadUrl;
    private String innerVersion;
    private int forceUpdate;
    private int needUpdate;
    /**
     * Displayed with a V prefix by UpdateDialog.
     */
    private String version;
    private String title;
    /**
     * Package name passed to MarketUtils.openMarket when the user taps update.
     */
    private String marketPackageName;

    public String getContent() {
        return content;
    }

    public String getMarketPackageName() {
        return marketPackageName;
    }

    public String getTitle() {
        return title;
    }

    public String getVersion() {
        return version;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setInnerVersion(String innerVersion) {
        this.innerVersion = innerVersion;
    }

    public void setForceUpdate(int forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public void setNeedUpdate(int needUpdate) {
        this.needUpdate = needUpdate;
    }

    public void setMarketPackageName(String marketPackageName) {
        this.marketPackageName = marketPackageName;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
