/*
 * Wraps a single Page reference fixed at construction, with a getter only.
 */
package app.wrapper;

import com.ellevik.scannerhd.scanner.data.project.model.Page;

public class PageBox {
    private Page page;

    public PageBox(Page page) {
        this.page = page;
    }

    public Page getPage() {
        return page;
    }
}
