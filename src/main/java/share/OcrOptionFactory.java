/*
 * Builds OcrOption value holders for several source kinds. Each factory stamps a distinct integer
 * type code from 0 to 5, plus the source path and the fields that kind uses. Everything else stays
 * at its default: null, false, or index -1. Callers read the kind back through getType and the
 * matching getters.
 */
package share;

import com.ellevik.scannerhd.scanner.data.project.database.pojo.ScannerDirPojo;
import com.ellevik.scannerhd.scanner.data.project.model.ProjectDocDetail;

import logging.Logger;

import java.util.List;

public class OcrOptionFactory {

    public static class OcrOption {
        /**
         * Kind code set only by the factories: 0 OCR result, 1 document list, 2 text, 3 detail, 4
         * directory, 5 document detail.
         */
        private int type;
        private String title;
        private ScannerDirPojo dir;
        private ProjectDocDetail detail;
        private List<ProjectDocDetail> docList;

        private String outputPath;
        private String sourcePath;
        private String extraText;
        /**
         * True only when createDetailOption or createDocDetailOption is called with showDialog
         * true.
         */
        private boolean showDialog;
        /**
         * Set true only by createDirOption.
         */
        private boolean selectable;
        /**
         * Stays -1 unless createDocListOptionWithIndex stores a position.
         */
        private int index = -1;

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public String getExtraText() {
            return extraText;
        }

        public String getSourcePath() {
            return sourcePath;
        }

        public ProjectDocDetail getDetail() {
            return detail;
        }

        public List<ProjectDocDetail> getDocList() {
            return docList;
        }

        public ScannerDirPojo getDir() {
            return dir;
        }

        public String getOutputPath() {
            return outputPath;
        }

        public String getTitle() {
            return title;
        }

        public int getType() {
            return type;
        }

        public boolean isSelectable() {
            return selectable;
        }

        public void setExtraText(String extraText) {
            this.extraText = extraText;
        }

        public void setSourcePath(String sourcePath) {
            this.sourcePath = sourcePath;
        }

        public void setSelectable(boolean selectable) {
            this.selectable = selectable;
        }

        public void setDetail(ProjectDocDetail detail) {
            this.detail = detail;
        }

        public void setDocList(List<ProjectDocDetail> docList) {
            this.docList = docList;
        }

        public void setDir(ScannerDirPojo dir) {
            this.dir = dir;
        }

        public void setOutputPath(String outputPath) {
            this.outputPath = outputPath;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public boolean isShowDialog() {
            return showDialog;
        }

        public void setShowDialog(boolean showDialog) {
            this.showDialog = showDialog;
        }

        public void setType(int type) {
            this.type = type;
        }
    }

    /**
     * Returns null, not an option, when the detail is null. sourcePathId, the recognized text, is
     * stored as the extra text.
     */
    public static OcrOption createOcrResultOption(String sourcePath, ProjectDocDetail projectDocDetail, String sourcePathId) {
        if (projectDocDetail == null) {
            Logger.error("buildOcrResultOption() projectDocDetail is null>error!");
            return null;
        }
        OcrOption ocrOption = new OcrOption();
        ocrOption.setType(0);
        ocrOption.setSourcePath(sourcePath);
        ocrOption.setDetail(projectDocDetail);
        ocrOption.setTitle(projectDocDetail.getTitle());
        ocrOption.setExtraText(sourcePathId);
        return ocrOption;
    }

    /**
     * createDocListOption never returns null, so the index can always be set directly. The list
     * and the index are not checked against each other.
     */
    public static OcrOption createDocListOptionWithIndex(String sourcePath, List<ProjectDocDetail> list, int index) {
        OcrOption option = createDocListOption(sourcePath, list);
        option.setIndex(index);
        return option;
    }

    public static OcrOption createDocListOption(String sourcePath, List<ProjectDocDetail> list) {
        OcrOption ocrOption = new OcrOption();
        ocrOption.setType(1);
        ocrOption.setSourcePath(sourcePath);
        ocrOption.setDocList(list);
        // A title is taken only from a one-element list. An empty, null or longer list leaves the
        // title null.
        if (list != null && list.size() == 1) {
            ProjectDocDetail detail = list.get(0);
            if (detail != null) {
                ocrOption.setTitle(detail.getTitle());
            }
        }
        return ocrOption;
    }

    /**
     * sourcePathId goes into extraText, not outputPath.
     */
    public static OcrOption createTextOption(String sourcePath, String title, String sourcePathId) {
        OcrOption ocrOption = new OcrOption();
        ocrOption.setType(2);
        ocrOption.setSourcePath(sourcePath);
        ocrOption.setTitle(title);
        ocrOption.setExtraText(sourcePathId);
        return ocrOption;
    }

    /**
     * Same fields as createDocDetailOption except for type 3. A null detail leaves both title and
     * detail null, but the dialog flag is still stored.
     */
    public static OcrOption createDetailOption(String sourcePath, ProjectDocDetail detail, boolean showDialog) {
        OcrOption ocrOption = new OcrOption();
        ocrOption.setType(3);
        ocrOption.setSourcePath(sourcePath);
        if (detail != null) {
            ocrOption.setTitle(detail.getTitle());
            ocrOption.setDetail(detail);
        }
        ocrOption.setShowDialog(showDialog);
        return ocrOption;
    }

    /**
     * Requires a non-null directory, since its title is read at once. This is the only factory
     * that marks the option selectable.
     */
    public static OcrOption createDirOption(String sourcePath, ScannerDirPojo scannerDirPojo) {
        OcrOption ocrOption = new OcrOption();
        ocrOption.setSelectable(true);
        ocrOption.setType(4);
        ocrOption.setSourcePath(sourcePath);
        ocrOption.setDir(scannerDirPojo);
        ocrOption.setTitle(scannerDirPojo.getTitle());
        return ocrOption;
    }
    /**
     * Type 5 twin of createDetailOption, with the same null handling for detail.
     */
    public static OcrOption createDocDetailOption(String sourcePath, ProjectDocDetail detail, boolean showDialog) {
        OcrOption ocrOption = new OcrOption();
        ocrOption.setType(5);
        ocrOption.setSourcePath(sourcePath);
        if (detail != null) {
            ocrOption.setTitle(detail.getTitle());
            ocrOption.setDetail(detail);
        }
        ocrOption.setShowDialog(showDialog);
        return ocrOption;
    }
}
