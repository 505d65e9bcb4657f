/*
 * Pairs a Page with an integer mode and a selected flag. Only modes 1 and 3 have tests, so any
 * other value makes both return false. The selected flag starts false and has a setter but no
 * getter.
 */
package app.wrapper;

import com.ellevik.scannerhd.scanner.data.project.model.Page;

public class PageModeBox {
    private Page page;
    private int mode;
    private boolean selected;

    public PageModeBox(Page page, int mode) {
        this.page = page;
        this.mode = mode;
    }

    public Page getPage() {
        return page;
    }

    public boolean isModeThree() {
        return mode == 3;
    }

    public boolean isModeOne() {
        return mode == 1;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
