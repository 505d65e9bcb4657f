package analytics.labels;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.ellevik.scannerhd.core.base.BaseApplication;
import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.data.project.model.Page;
import com.ellevik.scannerhd.scanner.data.project.model.PageEntry;
import com.ellevik.scannerhd.scanner.share.entity.SharePlatform;

import account.UserConfigPrefs;

/**
 * Turns the app's codes (source pages, capture modes, entries, sizes, times) into the label
 * values of the scannerHD_psc_* events.
 */
public class ReportLabels {

    public static final String split = "split";
    public static final String merge = "merge";
    public static final String excelType = "excel";
    public static final String wordType = "word";
    public static final String txtType = "txt";

    /**
     * Capture modes: 0 document, 1 ID card, 2 QR code, 3 Excel, 4 text, 5 screen, 6 wipe paper,
     * 7 translation.
     */
    private static final String[] SCAN_TYPES = {"document", "idCard", "qrCode", "excel", "toText", "screen",
            "wipePaper", "translate"};
    /**
     * Entries of the home page's tool area, by the tag of the tapped view (13 is not used).
     */
    private static final String[] HOME_ENTRIES = {"import", "toText", "idCard", "multipage", "excel", "qrCode",
            "allTools", "screen", "merge", "wipePaper", "translate", "pdf", "split", null, "allTools",
            "removeWatermark", "importPdf", "pdfToWord", "pdfToExcel", "document", "audio"};
    /**
     * Tools of the toolbox, by ToolItem type.
     */
    private static final String[] TOOLS_ENTRIES = {"import", "toText", "idCard", "multipage", "excel", "qrCode",
            "screen", "merge", "wipePaper", "translate", "pdf", "split", "zenroFen", "removeWatermark", "importPdf"};
    /**
     * PDF paper sizes, by the size id of ScannerConstants.pdfPageSizes.
     */
    private static final String[] PAPER_SIZES = {"A4", "original", "A3", "businessCard", "letter", "legal"};

    /**
     * The page an action starts from, as the from type that the pages hand on. An unknown code is
     * reported as its number.
     */
    public static String pageName(int fromType) {
        switch (fromType) {
            case 1:
                return "fileList";
            case 2:
                return "idCardEdit";
            case 3:
                return "edit";
            case 5:
                return "complete";
            case 6:
                return "me";
            case 9:
                return "merge";
            case 10:
                return "home";
            case 13:
                return "tools";
            case 18:
                return "doodle";
            case 20:
                return "homeCapture";
            case 22:
            case 23:
                return "camera";
            case 29:
                return "openPdf";
            default:
                return String.valueOf(fromType);
        }
    }

    /**
     * An unknown code is reported as its number.
     */
    private static String nameAt(String[] names, int index) {
        return index >= 0 && index < names.length && names[index] != null ? names[index] : String.valueOf(index);
    }

    public static String scanType(int mode) {
        return nameAt(SCAN_TYPES, mode);
    }

    public static String homeEntry(int from) {
        return nameAt(HOME_ENTRIES, from);
    }

    public static String toolsEntry(int type) {
        return nameAt(TOOLS_ENTRIES, type);
    }

    /**
     * The bottom navigation item, by its menu id; 11 is the capture button.
     */
    public static String navigationTab(int tabId) {
        if (tabId == R.id.navigation_homepage) {
            return "home";
        } else if (tabId == R.id.navigation_file) {
            return "file";
        } else if (tabId == R.id.navigation_toolbox) {
            return "tools";
        } else if (tabId == R.id.navigation_settings) {
            return "me";
        } else if (tabId == 11) {
            return "capture";
        }
        return String.valueOf(tabId);
    }

    public static String recognizeAction(boolean recognized) {
        return recognized ? "recognize" : "view";
    }

    public static String enhanceModeLabel(String filter) {
        return TextUtils.isEmpty(filter) ? "none" : filter;
    }

    public static String filterLabel(Page page) {
        return String.valueOf(page.getType());
    }

    public static String sharePlatformLabel(SharePlatform platform) {
        return platform == null ? "" : platform.getPackageName();
    }

    public static String paperSizeLabel(PageEntry size) {
        return size == null ? "" : nameAt(PAPER_SIZES, size.getPaperType());
    }

    public static String cloudStatus(int status, boolean isFull) {
        if (status == 0) {
            return "close";
        } else if (status < 0) {
            return "logout";
        }
        return isFull ? "full" : "open";
    }

    /**
     * The time from start to end, both in milliseconds, as a range of seconds.
     */
    public static String durationRange(long endMillis, long startMillis) {
        long seconds = (endMillis - startMillis) / 1000;
        if (seconds < 5) {
            return "0-5s";
        } else if (seconds < 30) {
            return "5-30s";
        } else if (seconds < 60) {
            return "30-60s";
        } else if (seconds < 300) {
            return "1-5min";
        }
        return ">5min";
    }

    public static String pageCountRange(long count) {
        if (count <= 1) {
            return String.valueOf(count);
        } else if (count <= 5) {
            return "2-5";
        } else if (count <= 10) {
            return "6-10";
        } else if (count <= 20) {
            return "11-20";
        }
        return ">20";
    }

    public static String fileSizeRange(long bytes) {
        long mb = bytes / (1024 * 1024);
        if (mb < 1) {
            return "<1M";
        } else if (mb < 5) {
            return "1-5M";
        } else if (mb < 20) {
            return "5-20M";
        }
        return ">20M";
    }

    /**
     * The device's current connection: wifi, mobile or none.
     */
    public static String networkType() {
        ConnectivityManager manager = (ConnectivityManager) BaseApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    /**
     * The cloud sync setting: 2 Wi-Fi only, 1 any network, 0 off.
     */
    public static String networkLabel() {
        int status = UserConfigPrefs.getCloudSyncStatus(2);
        return status == 2 ? "wifi" : status == 1 ? "all" : "close";
    }
}
