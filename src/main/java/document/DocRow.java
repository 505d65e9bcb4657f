/*
 * Row model for a document list, holding one or more image paths, a title, subtitle, description,
 * page index, identifier and a selection flag. The nested Factory builds rows either from
 * ProjectDocDetail objects, using every path the detail produces for a page type, or from DocItem
 * objects, wrapping each single path in a new list. Both factory methods return null for null
 * input and an empty list for empty input, and they give every row the requested selection state
 * and an empty description.
 */
package document;

import com.ellevik.scannerhd.scanner.data.project.model.ProjectDocDetail;

import app.file.AppDirs;

import java.util.ArrayList;
import java.util.List;

public class DocRow {
    private String identifier;
    int pageIndex;
    List<String> paths;
    String title;
    String subtitle;
    String description;
    /**
     * Starts false; both factory methods overwrite it with openDefaultSelect.
     */
    boolean selected = false;

    public DocRow(List<String> imgsPath, String title, String description) {
        this.paths = imgsPath;
        this.title = title;
        this.description = description;
    }

    public String getDescription() {
        return this.description;
    }

    public String getIdentifier() {
        return this.identifier;
    }

    public List<String> getPaths() {
        return this.paths;
    }

    public String getSubtitle() {
        return this.subtitle;
    }

    public int getPageIndex() {
        return this.pageIndex;
    }

    public String getTitle() {
        return this.title;
    }

    /**
     * True when the title already ends in a file extension, as "Scan.jpg" does.
     */
    public boolean hasExtension() {
        return !AppDirs.getFileExtension(title).isEmpty();
    }

    public boolean isSelected() {
        return this.selected;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public static class Factory {
        /**
         * pageType goes straight to createUrlListFromPages to choose which page paths make up each
         * row.
         */
        public static List<DocRow> fromDetails(List<ProjectDocDetail> details, boolean openDefaultSelect, int pageType) {
            if (details == null) {
                return null;
            }
            List<DocRow> docRows = new ArrayList();
            int size = details.size();
            // Builds one row per detail in input order; a null element throws NullPointerException
            // when it is dereferenced.
            for (int i = 0; i < size; i++) {
                ProjectDocDetail item = details.get(i);
                DocRow row = new DocRow(item.createUrlListFromPages(pageType), item.getTitle(), "");
                row.setSelected(openDefaultSelect);
                row.setIdentifier(item.getIdentifier());
                docRows.add(row);
            }
            return docRows;
        }

        public static List<DocRow> fromItems(List<DocItem> items, boolean openDefaultSelect) {
            if (items == null) {
                return null;
            }
            List<DocRow> docRows = new ArrayList();
            int size = items.size();
            for (int i = 0; i < size; i++) {
                DocItem item = items.get(i);
                // Each row gets its own new list, so no two rows share a path list.
                List<String> list = new ArrayList();
                list.add(item.getPath());
                DocRow row = new DocRow(list, item.getTitle(), "");
                row.setIdentifier(item.getIdentifier());
                row.setSelected(openDefaultSelect);
                docRows.add(row);
            }
            return docRows;
        }
    }
}
