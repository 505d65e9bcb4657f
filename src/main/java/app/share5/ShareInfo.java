/*
 * Plain holder for the title, image URL, link and text of a share, which WebSharePanel receives.
 * Fields are package-visible and stay null until set.
 */
package app.share5;

public class ShareInfo {

    String title;
    String imageUrl;
    String url;
    String content;

    public String getUrl() {
        return url;
    }


    public String getTitle() {
        return title;
    }


    public String getImageUrl() {
        return imageUrl;
    }


    public String getContent() {
        return content;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
