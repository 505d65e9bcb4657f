/*
 * Holds one Page reference, set in the constructor and never replaced afterward.
 */
package app.wrapper;

import com.ellevik.scannerhd.scanner.data.project.model.Page;

public class SinglePageBox {
    private Page page;

    public SinglePageBox(Page page) {
        this.page = page;
    }

    public Page getPage() {
        return page;
    }
}
