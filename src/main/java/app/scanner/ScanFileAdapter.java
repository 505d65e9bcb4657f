/*
 * Feeds a RecyclerView with folder rows, document rows, an optional header banner row and native
 * ad rows, plus a trailing footer row, and tracks which rows the user has checked. Callers load
 * items through replaceDataList, insertPojo and removePojoById. The adapter keeps dataList for the
 * items themselves and displayList for what is bound, with extra rows such as the header placed
 * ahead of the data, so a data index plus extraPojos.size() gives the adapter position. Each view
 * holder reads adapter-wide flags (selectMode, swipeEnabled, selectedPosition, thumbSmall,
 * highlightSearch) while binding and reports taps to the ItemActionListener. Checks go through
 * checkedPojos, keyed by getmTempIdentifier, and each change posts a SelectionChangedEvent on the
 * default EventBus.
 */
package app.scanner;

import android.content.Context;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.FileUtils;
import com.ellevik.scannerhd.cloud.synccloud.SyncStatusCache;
import com.ellevik.scannerhd.core.base.BaseSortData;
import com.ellevik.scannerhd.core.base.search.ExpandRange;
import com.ellevik.scannerhd.core.user.bean.ActivityCollection;
import com.ellevik.scannerhd.core.view.ClearEditText;
import com.ellevik.scannerhd.core.view.SwipeMenuLayout;
import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.data.project.database.pojo.BaseScannerPojo;
import com.ellevik.scannerhd.scanner.data.project.database.pojo.FileListNativeAdPojo;
import com.ellevik.scannerhd.scanner.data.project.database.pojo.HeaderActivityPojo;
import com.ellevik.scannerhd.scanner.data.project.database.pojo.ScannerDirPojo;
import com.ellevik.scannerhd.scanner.data.project.database.pojo.ScannerDocumentPojo;
import com.ellevik.scannerhd.scanner.view.MaskProgressView;

import app.file.CollectionUtils;
import app.file.ClickUtils;
import app.file.ImageLoader;
import app.file.ScreenUtils;
import app.file.TextPaintUtil;
import app.cloudsync2.CloudProjectDownloadPresenter;
import app.wrapper.SelectionChangedEvent;
import ui.base.BaseItemViewHolder;
import logging.Logger;
import user.UserManager;
import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * selectMode drives most row behaviour. In mode 0, document checkboxes are hidden and
 * setSelectMode drops every check. In modes 1 and 2, taps on documents toggle checks and swiping
 * is turned off. Mode 2 also hides folder checkboxes, sends folder taps to onFolderClick instead
 * of toggling them, and leaves folders out of checkAllDocuments. Values other than 0, 1 and 2 fall
 * through to the "not 0" or "not 1 and not 2" branches of each check.
 */
public class ScanFileAdapter extends RecyclerView.Adapter<BaseItemViewHolder<BaseScannerPojo>> {
    /**
     * These are callbacks for the actions that rows forward. Each position argument is the display
     * position captured when the row was last bound, so it counts any extra rows ahead of the
     * data. No callback is invoked while itemListener is null.
     */
    public interface ItemActionListener {
        void onItemClick(View view, BaseScannerPojo pojo, int position);

        void onItemLongClick(View view, BaseScannerPojo pojo, int position);

        void onShareClick(View view, BaseScannerPojo pojo, int position);

        void onDeleteClick(View view, BaseScannerPojo pojo, int position);

        /**
         * Fired from a folder row in edit mode when a key event with code 66 and action 0 arrives.
         * It receives the edit box text exactly as typed, together with the folder being renamed.
         */
        void onFolderNameConfirmed(String name, ScannerDirPojo dirPojo);

        /**
         * Document rows report delete through this method, while folder rows and ad rows use
         * onDeleteClick.
         */
        void onFileDeleteClick(View view, BaseScannerPojo pojo, int position);

        void onMoveClick(View view, BaseScannerPojo pojo, int position);

        /**
         * Document rows call this from the swipe rename button. Inline editing is instead driven
         * by selectedPosition.
         */
        void onRenameDocumentClick(int position, ScannerDocumentPojo documentPojo);

        void onFolderClick(View view, BaseScannerPojo pojo, int position);

        void onRenameFolderClick(int position, ScannerDirPojo dirPojo);

        /**
         * Receives the jump URL stored on the HeaderActivityPojo when its card is tapped.
         */
        void onActivityClick(String jumpUrl);

        /**
         * Called when the banner's close button is tapped. The adapter itself does not remove the
         * row.
         */
        void onActivityClose();
    }

    /**
     * Used for inflating layouts, reading resources and strings, and getting the input method
     * service. The adapter holds it for its whole lifetime.
     */
    Context context;
    /**
     * Created lazily by getHandler and used only to delay focus requests for the rename boxes.
     */
    private Handler handler;
    /**
     * Extra rows keyed by an int. setHeaderActivity stores its pojo under key 5, and
     * replaceDataList copies only the key 5 entry into displayList. The map's size is used as the
     * offset between data indexes and adapter positions.
     */
    private Map<Integer, BaseScannerPojo> extraPojos = new HashMap();
    private boolean highlightSearch;
    /**
     * This is what the RecyclerView binds: any extra row first, then the data items in order. The
     * footer is not stored here; getItemCount adds it as one more position.
     */
    private List<BaseScannerPojo> displayList = new ArrayList();
    /**
     * Holds only the data items, without extra rows. Selection checks, id lookups and
     * getDocumentPojos all scan this list.
     */
    private List<BaseScannerPojo> dataList = new ArrayList();
    /**
     * Checked items keyed by getmTempIdentifier. The LinkedHashMap keeps the order in which items
     * were checked. Checking the same identifier again replaces the entry instead of adding a
     * second one.
     */
    protected LinkedHashMap<String, BaseScannerPojo> checkedPojos = new LinkedHashMap();
    /**
     * Lets updateProgressById reach a visible holder directly, without rebinding the whole row.
     */
    private RecyclerView recyclerView;
    /**
     * Starts at 0, so document checkboxes are hidden and the footer is shown until a caller
     * changes the mode.
     */
    private int selectMode = 0;
    private boolean thumbSmall = false;
    private boolean swipeEnabled = false;
    /**
     * When false, document rows show their not-clickable overlay on the next bind.
     */
    private boolean clickableEnabled = true;
    /**
     * The same kind of overlay switch as clickableEnabled, but for folder rows.
     */
    private boolean folderClickable = true;
    ItemActionListener itemListener;
    /**
     * Display position of the row shown in its inline rename layout, or -1 when no row is in edit
     * mode. insertPojo sets it and stopEditing resets it.
     */
    private int selectedPosition = -1;
    /**
     * Only insertPojo assigns this, setting it to true. The rename boxes pass it to
     * setSelectAllOnFocus, so the whole name is selected when the box gains focus.
     */
    private boolean selectAllOnFocus = false;
    private int extraCount = 0;
    /**
     * The rename box most recently shown in edit mode. stopEditing needs it to hide the keyboard
     * from that box's window.
     */
    private ClearEditText activeEditText = null;
    private boolean showFooter = true;
    /**
     * When set, the document row at display position 0 shows the updated label, and every document
     * row shows its labels container.
     */
    protected boolean showUpdatedLabel = false;

    /**
     * Creates the handler on first use. The no-argument Handler constructor ties it to the calling
     * thread's looper, which for bind calls is the UI thread.
     */
    private Handler getHandler() {
        if (this.handler == null) {
            this.handler = new Handler();
        }

        return this.handler;
    }

    private void resetCheckBox(CheckBox checkBox) {
    }

    public ScanFileAdapter(Context context, RecyclerView recyclerView) {
        this.context = context;
        this.recyclerView = recyclerView;
    }

    /**
     * The footer row exists only while showFooter is set and selectMode is 0. getItemCount adds
     * the footer slot based on this; getItemViewType maps any position past displayList to the
     * footer type.
     */
    private boolean shouldShowFooter() {
        return this.showFooter && this.selectMode == 0;
    }

    /**
     * Returns the live map, not a copy. A caller that edits it changes the selection without any
     * SelectionChangedEvent being posted.
     */
    public LinkedHashMap<String, BaseScannerPojo> getCheckedPojos() {
        return this.checkedPojos;
    }

    /**
     * Counts the ScannerDocumentPojo entries in dataList and looks each one up in checkedPojos by
     * identifier; folders are ignored. Returns false when there are no documents, so an empty or
     * folder-only list never counts as fully selected. Example: two documents with one checked
     * give selectCount 2 and allMatch false, so the result is false.
     */
    private boolean areAllDocumentsChecked() {
        int selectCount = 0;
        boolean allMatch = true;
        if (CollectionUtils.isNotEmpty(this.dataList)) {
            for(int i = 0; i < this.dataList.size(); ++i) {
                BaseScannerPojo scannerDirPojo = this.dataList.get(i);
                if (scannerDirPojo instanceof ScannerDocumentPojo) {
                    ++selectCount;
                    if (this.checkedPojos.get(scannerDirPojo.getmTempIdentifier()) == null) {
                        allMatch = false;
                    }
                }
            }
        }

        return selectCount != 0 && allMatch;
    }

    /**
     * Returns the live list. Changes made through it bypass displayList and all notify calls.
     */
    public List<BaseScannerPojo> getDataList() {
        return this.dataList;
    }

    public int getSelectedPosition() {
        return this.selectedPosition;
    }

    /**
     * Counts displayList, which includes extra rows but not the footer. Example: a header plus
     * three items gives 4.
     */
    public int getDisplayCount() {
        return CollectionUtils.size(this.displayList);
    }


    /**
     * Builds a new list with only the ScannerDocumentPojo items of dataList, in their order. If
     * there are none, the list is empty.
     */
    public List<ScannerDocumentPojo> getDocumentPojos() {
        ArrayList<ScannerDocumentPojo> scannerDocumentPojos = new ArrayList();
        if (CollectionUtils.isNotEmpty(this.dataList)) {
            for(int i = 0; i < this.dataList.size(); ++i) {
                BaseScannerPojo pojo = this.dataList.get(i);
                if (pojo instanceof ScannerDocumentPojo) {
                    scannerDocumentPojos.add((ScannerDocumentPojo)pojo);
                }
            }
        }

        return scannerDocumentPojos;
    }

    public ClearEditText getActiveEditText() {
        return this.activeEditText;
    }

    /**
     * True when setHeaderActivity has stored a header pojo and it has not been removed.
     */
    public boolean hasExtraItems() {
        return this.extraPojos.size() > 0;
    }

    /**
     * Returns false for an empty selection. Otherwise it walks the checked keys and stops at the
     * first entry whose type is POJO_TYPE_PROJECT, returning false. If it runs out of keys without
     * finding one, it returns true. Example: checked types DIR, DIR give true, while DIR, PROJECT
     * give false.
     */
    public boolean containsOnlyFolders() {
        if (!CollectionUtils.isNotEmpty(this.checkedPojos)) {
            return false;
        } else {
            Iterator keyIterator = this.checkedPojos.keySet().iterator();

            String key;
            do {
                if (!keyIterator.hasNext()) {
                    return true;
                }

                key = (String)keyIterator.next();
            } while(this.checkedPojos.get(key).getmPojoType() != BaseScannerPojo.POJO_TYPE_PROJECT);

            return false;
        }
    }

    /**
     * Mirrors containsOnlyFolders, but the entry that ends the walk with false is one of type
     * POJO_TYPE_DIR. Example: PROJECT, PROJECT give true, while PROJECT, DIR give false. An empty
     * selection returns false.
     */
    public boolean containsOnlyFiles() {
        if (!CollectionUtils.isNotEmpty(this.checkedPojos)) {
            return false;
        } else {
            Iterator keyIterator = this.checkedPojos.keySet().iterator();

            String key;
            do {
                if (!keyIterator.hasNext()) {
                    return true;
                }

                key = (String)keyIterator.next();
            } while(this.checkedPojos.get(key).getmPojoType() != BaseScannerPojo.POJO_TYPE_DIR);

            return false;
        }
    }

    /**
     * Scans all of dataList and records the index of the last match, but only whether any match
     * was found is returned. An empty or null identifier returns false without scanning.
     */
    public boolean containsIdentifier(String identifier) {
        if (TextUtils.isEmpty(identifier)) {
            return false;
        } else {
            int selectCount = -1;

            for(int i = 0; i < this.dataList.size(); ++i) {
                BaseScannerPojo dataPojo = this.dataList.get(i);
                if (TextUtils.equals(dataPojo.getmTempIdentifier(), identifier)) {
                    selectCount = i;
                }
            }

            return selectCount != -1;
        }
    }

    /**
     * Mode 1 compares the number of checked entries with the size of dataList, so folders count.
     * Mode 2 delegates to areAllDocumentsChecked, which looks only at documents. Any other mode
     * returns false. Example: mode 1 with 5 items and 5 checked entries gives true.
     */
    public boolean isAllSelected() {
        boolean isfilePageAllSelect = this.selectMode == 1 && this.getDataList().size() == this.getCheckedPojos().size();
        boolean isDocumentPageAllSlect = this.selectMode == 2 && this.areAllDocumentsChecked();
        return isfilePageAllSelect || isDocumentPageAllSlect;
    }

    /**
     * Updates the download mask of one document row in place instead of rebinding it, so the
     * thumbnail, the edit state and the listeners stay as they are. Empty identifiers and ids not
     * found in dataList do nothing.
     */
    public void updateProgressById(String identifier) {
        if (!TextUtils.isEmpty(identifier)) {
            if (this.dataList != null) {
                int selectCount = -1;

                int position;
                for(position = 0; position < this.dataList.size(); ++position) {
                    BaseScannerPojo dataPojo = this.dataList.get(position);
                    if (TextUtils.equals(dataPojo.getmTempIdentifier(), identifier)) {
                        selectCount = position;
                    }
                }

                if (selectCount != -1) {
                    if (this.recyclerView != null) {
                        // Converts the data index to an adapter position by adding the extra-row
                        // count: with one header, data index 3 maps to position 4.
                        // findViewHolderForAdapterPosition returns null for rows that are not laid
                        // out, and the instanceof check then skips them.
                        RecyclerView.ViewHolder holder = this.recyclerView.findViewHolderForAdapterPosition(selectCount + this.extraPojos.size());
                        if (holder instanceof ScanFileAdapter.FileViewHolder) {
                            ((ScanFileAdapter.FileViewHolder)holder).updateProgress(identifier);
                        }
                    }

                }
            }
        }
    }

    /**
     * Takes an adapter position, not a data index, and triggers a full rebind of that row.
     */
    public void refreshItem(int position) {
        this.notifyItemChanged(position);
    }

    /**
     * Finds the last dataList match and rebinds it at its data index plus extraPojos.size().
     * Nothing happens when the id is empty or not present.
     */
    public void refreshItemById(String identifier) {
        if (!TextUtils.isEmpty(identifier)) {
            if (this.dataList != null) {
                int selectCount = -1;

                for(int i = 0; i < this.dataList.size(); ++i) {
                    BaseScannerPojo dataPojo = this.dataList.get(i);
                    if (TextUtils.equals(dataPojo.getmTempIdentifier(), identifier)) {
                        selectCount = i;
                    }
                }

                if (selectCount != -1) {
                    this.refreshItem(selectCount + this.extraPojos.size());
                }

            }
        }
    }

    /**
     * Changes the flag and uses a range change notification instead of a full data-set change.
     */
    public void setThumbSmall(boolean isThumbSmall) {
        this.updateThumbSize(isThumbSmall, false);
    }

    /**
     * Both paths rebind every position, footer included, because getItemCount covers the footer.
     * The range path reports item changes, so RecyclerView keeps its existing holders rather than
     * treating the whole data set as replaced.
     */
    public void updateThumbSize(boolean isThumbSmall, boolean notifyDataSetChanged) {
        this.thumbSmall = isThumbSmall;
        if (notifyDataSetChanged) {
            this.notifyDataSetChanged();
        } else {
            this.notifyItemRangeChanged(0, this.getItemCount());
        }

    }

    @Override
    public void onBindViewHolder(BaseItemViewHolder<BaseScannerPojo> holder, int position) {
        // The footer position lies past displayList, so the index check skips binding it;
        // BottomViewHolder.bind does nothing in any case.
        if (CollectionUtils.isValidIndex(position, this.displayList)) {
            holder.bind(this.displayList.get(position), this.displayList, position);
        }

    }

    @Override
    public BaseItemViewHolder<BaseScannerPojo> onCreateViewHolder(ViewGroup parent, int viewType) {
        // Maps the type from getItemViewType to a holder class and its layout. Any type not listed
        // here produces a null holder.
        if (viewType == BaseScannerPojo.POJO_TYPE_DIR) {
            return new ScanFileAdapter.FolderViewHolder(LayoutInflater.from(this.context).inflate(R.layout.item_scan_folder_slide, parent, false));
        } else if (viewType == BaseScannerPojo.POJO_TYPE_PROJECT) {
            return new ScanFileAdapter.FileViewHolder(LayoutInflater.from(this.context).inflate(R.layout.item_scan_file_slide, parent, false));
        } else if (viewType == BaseScannerPojo.POJO_TYPE_DEFAULT_FOOTER) {
            return new ScanFileAdapter.BottomViewHolder(LayoutInflater.from(this.context).inflate(R.layout.layout_bottom_view, parent, false));
        } else if (viewType == BaseScannerPojo.POJO_TYPE_AD) {
            return new ScanFileAdapter.NativeAdViewHolder(LayoutInflater.from(this.context).inflate(R.layout.layout_file_list_native_ad, parent, false));
        } else {
            return viewType == BaseScannerPojo.POJO_TYPE_HEADER_ACTIVITY ? new ScanFileAdapter.HeaderActivityViewHolder(LayoutInflater.from(this.context).inflate(R.layout.item_header_activity, parent, false)) : null;
        }
    }

    /**
     * Unchecks every data item, empties the map and posts an event whose first flag is true only
     * if the checked count, now 0, equals getDisplayCount, which happens when nothing is
     * displayed. Extra rows are not touched. No adapter notification is sent, so rows keep their
     * old checkbox state until they are rebound.
     */
    public void clearCheckedPojos(boolean isSyncMode) {
        Logger.debug("ScanFileAdapter", "removeAllCheckedEmailInfoPojo");
        List<BaseScannerPojo> pojoList = this.getDataList();
        if (pojoList != null) {
            Iterator pojoIterator = pojoList.iterator();

            while(pojoIterator.hasNext()) {
                BaseScannerPojo checkPojo = (BaseScannerPojo)pojoIterator.next();
                if (checkPojo != null) {
                    checkPojo.setCheck(false);
                }
            }
        }

        this.checkedPojos.clear();
        EventBus.getDefault().post(new SelectionChangedEvent(this.checkedPojos.size() == this.getDisplayCount(), isSyncMode));
    }

    /**
     * Removes the entry by the same key that addCheckedPojo uses. The pojo's own check flag is not
     * changed here, which is why the click handlers set it before calling. An empty identifier is
     * only logged and no event is posted.
     */
    public void removeCheckedPojo(String identifier) {
        Logger.debug("ScanFileAdapter", "removeCheckedDocumentPojo");
        if (TextUtils.isEmpty(identifier)) {
            Logger.debug("ScanFileAdapter", "removeCheckedDocumentPojo documentId is null>error!");
        } else {
            this.checkedPojos.remove(identifier);
            EventBus.getDefault().post(new SelectionChangedEvent(this.checkedPojos.size() == this.getDisplayCount(), false));
        }
    }

    /**
     * Hides the keyboard for the active rename box, forgets that box and clears selectedPosition.
     * No notification is sent, so a row still showing its edit layout switches back only when it
     * is next bound.
     */
    public void stopEditing() {
        if (this.activeEditText != null) {
            InputMethodManager inputManager = (InputMethodManager)this.context.getSystemService("input_method");
            inputManager.hideSoftInputFromWindow(this.activeEditText.getWindowToken(), 2);
            this.activeEditText = null;
        }

        this.selectedPosition = -1;
    }

    /**
     * A non-null activity becomes a HeaderActivityPojo stored under key 5 with type 5; null
     * removes that entry. The display list is then rebuilt and fully refreshed, so the banner row
     * appears or disappears at the top.
     */
    public void setHeaderActivity(ActivityCollection.ActivityItem activity) {
        if (activity != null) {
            HeaderActivityPojo headerActivityPojo = new HeaderActivityPojo();
            headerActivityPojo.setmPojoType(5);
            headerActivityPojo.setImgUrl(activity.getImgUrl());
            headerActivityPojo.setJumpUrl(activity.getJumpUrl());
            this.extraPojos.put(5, headerActivityPojo);
        } else {
            this.extraPojos.remove(5);
        }

        // Copies dataList into a fresh list first, because replaceDataList clears dataList before
        // adding from its argument; passing dataList itself would leave it empty.
        List<BaseScannerPojo> currentList = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(this.dataList)) {
            currentList.addAll(this.dataList);
        }
        this.replaceDataList(currentList);
        this.notifyDataSetChanged();
    }

    /**
     * Read through shouldShowFooter, so a change affects getItemCount without any notification
     * being sent here.
     */
    public void setShowFooter(boolean showFooter) {
        this.showFooter = showFooter;
    }

    public void setClickable(boolean isClickable) {
        this.clickableEnabled = isClickable;
    }

    public void setFolderClickable(boolean isFolderClickable) {
        this.folderClickable = isFolderClickable;
    }

    public void setSwipeEnabled(boolean isSwipeEnabled) {
        this.swipeEnabled = isSwipeEnabled;
    }

    public void setItemListener(ItemActionListener listener) {
        this.itemListener = listener;
    }

    /**
     * Only position 0 is rebound, since bind shows the updated label only at that position.
     */
    public void setShowUpdatedLabel(boolean showUpdatedLabel) {
        this.showUpdatedLabel = showUpdatedLabel;
        this.refreshItem(0);
    }

    // one extra row for the bottom view when the footer is shown
    @Override
    public int getItemCount() {
        // Example: 4 display rows in mode 0 with showFooter set give 5; in any other mode the
        // count is 4.
        return this.shouldShowFooter() ? CollectionUtils.size(this.displayList) + 1 : CollectionUtils.size(this.displayList);
    }

    @Override
    public int getItemViewType(int position) {
        // Positions past displayList, which is the footer slot, map to POJO_TYPE_DEFAULT_FOOTER,
        // as does every position while displayList is empty. Other rows use their pojo's own type
        // value, which must match one of the cases in onCreateViewHolder.
        return CollectionUtils.isNotEmpty(this.displayList) && position < this.displayList.size() ? this.displayList.get(position).getmPojoType() : BaseScannerPojo.POJO_TYPE_DEFAULT_FOOTER;
    }

    public void setHighlightSearch(boolean isHighlightSearch) {
        this.highlightSearch = isHighlightSearch;
    }

    /**
     * Rebuilds the selection from scratch. It clears the map, then checks and records every
     * non-null data item, skipping ScannerDirPojo entries in selectMode 2. The event is posted
     * only when dataList is non-empty; for an empty list the map is simply left cleared. No rows
     * are notified here.
     */
    public void checkAllDocuments() {
        Logger.debug("ScanFileAdapter", "addAllToCheckedDocumentPojo");
        this.checkedPojos.clear();
        List<BaseScannerPojo> dataList = this.getDataList();
        if (!CollectionUtils.isNotEmpty(dataList)) {
            Logger.debug("ScanFileAdapter", "addAllToCheckedDocumentPojo getDocumentList() is Null");
        } else {
            for(int i = 0; i < dataList.size(); ++i) {
                BaseScannerPojo scannerDocumentPojo = dataList.get(i);
                if (scannerDocumentPojo != null && (this.selectMode != 2 || !(scannerDocumentPojo instanceof ScannerDirPojo))) {
                    Logger.debug("ScanFileAdapter", "scannerDocumentPojo.getIdentifier() ==" + scannerDocumentPojo.getmTempIdentifier() + ";i == " + i);
                    scannerDocumentPojo.setCheck(true);
                    this.checkedPojos.put(scannerDocumentPojo.getmTempIdentifier(), scannerDocumentPojo);
                }
            }

            EventBus.getDefault().post(new SelectionChangedEvent(this.checkedPojos.size() == this.getDisplayCount(), false));
        }
    }

    /**
     * A repeated identifier overwrites the earlier entry, so the count does not grow. The event
     * flag compares the checked count with the display count, which includes any extra rows.
     */
    public void addCheckedPojo(BaseScannerPojo checkedPojo) {
        Logger.debug("ScanFileAdapteraddCheckedDocumentPojo");
        if (checkedPojo == null) {
            Logger.debug("ScanFileAdapter", "addCheckedDocumentPojo scannerDocumentPojo is null>error!");
        } else {
            String identifier = checkedPojo.getmTempIdentifier();
            this.checkedPojos.put(identifier, checkedPojo);
            EventBus.getDefault().post(new SelectionChangedEvent(this.checkedPojos.size() == this.getDisplayCount(), false));
        }
    }

    /**
     * position is a data index. It is shifted by the extra-row count before displayList is
     * touched, so with one header, inserting at 0 puts the item at display position 1. That
     * display position becomes selectedPosition, so the new row binds in its edit layout with
     * select-all-on-focus.
     */
    public void insertPojo(BaseScannerPojo pojo, int position) {
        this.dataList.add(position, pojo);
        position += this.extraPojos.size();
        this.selectedPosition = position;
        this.displayList.add(position, pojo);
        this.selectAllOnFocus = true;
        this.notifyItemInserted(position);
    }

    /**
     * Clears both lists, places the key 5 extra (if present) first in displayList and then adds
     * the data items. No notification is made here: setHeaderActivity follows it with
     * notifyDataSetChanged, and other callers need their own notify call for the rows to change.
     */
    public void replaceDataList(List<BaseScannerPojo> pojos) {
        this.dataList.clear();
        this.dataList.addAll(pojos);
        this.displayList.clear();
        // Only the key 5 entry is read here, even if extraPojos held other keys.
        if (CollectionUtils.isNotEmpty(this.extraPojos)) {
            this.addExtraItem(5);
        }
        if (CollectionUtils.isNotEmpty(this.dataList)) {
            this.displayList.addAll(this.dataList);
        }
    }

    /**
     * Colors count characters starting at the range offset with the primary color. Example: for
     * the title "Receipt 2" with offset 0 and count 7, only "Receipt" is colored. A null view or
     * empty text is only logged, and a null range shows the plain title. If offset plus count runs
     * past the text, setSpan throws and the catch shows the plain title instead.
     */
    private void setHighlightTitle(TextView textView, String hightLightTitle, ExpandRange expandRange) {
        if (textView == null) {
            Logger.error("setHighLightTitle textView is null>error!");
        } else if (TextUtils.isEmpty(hightLightTitle)) {
            Logger.error("setHighLightTitle content is null>error!");
        } else if (expandRange == null) {
            Logger.error("setHighLightTitle expandRange is null>error!");
            textView.setText(hightLightTitle);
        } else {
            int startIndex = expandRange.getOffset();
            int len = expandRange.getCount();

            try {
                SpannableStringBuilder style = new SpannableStringBuilder(hightLightTitle);
                style.setSpan(new ForegroundColorSpan(this.context.getResources().getColor(R.color.colorPrimary)), startIndex, startIndex + len, 33);
                textView.setText(style);
            } catch (Exception e) {
                textView.setText(hightLightTitle);
            }

        }
    }

    /**
     * Appends the extra pojo at the end of displayList. It ends up first only because
     * replaceDataList calls this before adding the data items.
     */
    private void addExtraItem(int key) {
        BaseScannerPojo pojo = this.extraPojos.get(key);
        if (pojo != null) {
            this.displayList.add(pojo);
        }
    }


    /**
     * Mode 0 also clears the map and unchecks every displayed item, extra rows included. Neither a
     * notification nor an event follows, so the rows show the new mode only after a rebind
     * triggered elsewhere.
     */
    public void setSelectMode(int selectMode) {
        this.selectMode = selectMode;
        if (selectMode == 0) {
            this.checkedPojos.clear();
            Iterator pojoIterator = this.displayList.iterator();

            while(pojoIterator.hasNext()) {
                BaseScannerPojo checkedPojo = (BaseScannerPojo)pojoIterator.next();
                if (checkedPojo != null) {
                    checkedPojo.setCheck(false);
                }
            }
        }

    }

    /**
     * Calls the static SwipeMenuLayout.closeOpenedMenu. Which menu that closes is decided there,
     * not by this adapter.
     */
    public void closeSwipeMenus() {
        SwipeMenuLayout.closeOpenedMenu();
    }

    /**
     * Removes every displayed item with a matching identifier from both displayList and dataList,
     * and notifies each removal at its display index. The notify call runs before iterator.remove
     * so that indexOf can still find the item. A null id throws on equals.
     */
    public void removePojoById(String id) {
        Iterator iterator = this.displayList.iterator();

        while(iterator.hasNext()) {
            BaseScannerPojo scanPojo = (BaseScannerPojo)iterator.next();
            if (id.equals(scanPojo.getmTempIdentifier())) {
                this.notifyItemRemoved(this.displayList.indexOf(scanPojo));
                iterator.remove();
                this.dataList.remove(scanPojo);
            }
        }

    }

    /**
     * Implements every callback as an empty method, so callers can override only the actions they
     * need.
     */
    public static class NoOpItemActionListener implements ItemActionListener {
        @Override
        public void onItemClick(View view, BaseScannerPojo v, int i) {
        }

        @Override
        public void onItemLongClick(View view, BaseScannerPojo v, int i) {
        }

        @Override
        public void onShareClick(View view, BaseScannerPojo v, int i) {
        }

        @Override
        public void onDeleteClick(View view, BaseScannerPojo v, int i) {
        }

        @Override
        public void onFolderNameConfirmed(String s, ScannerDirPojo v) {
        }

        @Override
        public void onFileDeleteClick(View view, BaseScannerPojo v, int i) {
        }

        @Override
        public void onMoveClick(View view, BaseScannerPojo v, int i) {
        }

        @Override
        public void onRenameDocumentClick(int position, ScannerDocumentPojo scannerDocumentPojo) {
        }

        @Override
        public void onFolderClick(View view, BaseScannerPojo v, int i) {
        }

        @Override
        public void onRenameFolderClick(int position, ScannerDirPojo scannerDirPojo) {
        }

        @Override
        public void onActivityClick(String jumpUrl) {
        }

        @Override
        public void onActivityClose() {
        }
    }

    /**
     * Binds nothing. The footer row only contributes its layout after the last displayed item.
     */
    private class BottomViewHolder extends BaseItemViewHolder<BaseScannerPojo> {
        public BottomViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(BaseScannerPojo dataModel, List<BaseScannerPojo> dataList, int position) {
        }
    }

    /**
     * Row for ScannerDirPojo items. It switches between a normal layout and an inline rename box,
     * and supports check toggling, swipe actions and search highlighting.
     */
    private class FolderViewHolder extends BaseItemViewHolder<BaseScannerPojo> {
        SwipeMenuLayout swipeLayout;
        private CheckBox checkBox;
        private TextView titleView;
        private TextView countView;
        private TextView timeView;
        private View shareButton;
        private View renameButton;
        private View deleteButton;
        private RelativeLayout contentLayout;
        private LinearLayout editLayout;
        private RelativeLayout normalLayout;
        private ClearEditText folderNameEdit;
        private View notClickableView;

        /**
         * Looks up the views once per holder. The title is made bold here, so each bind only
         * changes its text.
         */
        public FolderViewHolder(View itemView) {
            super(itemView);
            this.swipeLayout = itemView.findViewById(R.id.id_swipe_document_item);
            this.checkBox = itemView.findViewById(R.id.checkbox_select);
            this.titleView = itemView.findViewById(R.id.scan_file_name);
            TextPaintUtil.setBoldText(this.titleView);
            this.countView = itemView.findViewById(R.id.img_count);
            this.timeView = itemView.findViewById(R.id.file_create_time);
            this.shareButton = itemView.findViewById(R.id.ll_menu_share);
            this.renameButton = itemView.findViewById(R.id.ll_menu_rename);
            this.deleteButton = itemView.findViewById(R.id.ll_menu_delete);
            this.contentLayout = itemView.findViewById(R.id.content_layout);
            this.editLayout = itemView.findViewById(R.id.edit_layout);
            this.normalLayout = itemView.findViewById(R.id.normal_layout);
            this.folderNameEdit = itemView.findViewById(R.id.folder_name_et);
            this.notClickableView = itemView.findViewById(R.id.not_clickable_view);
        }

        @Override
        public void bind(final BaseScannerPojo pojo, List<BaseScannerPojo> displayList, final int position) {
            if (pojo == null) {
                Logger.debug("ScanFileAdapter", "bindHolder dataModel is null");
            } else {
                // Depends on the adapter-wide folderClickable flag, so a change to that flag shows
                // only when the row is rebound.
                if (!ScanFileAdapter.this.folderClickable) {
                    this.notClickableView.setVisibility(View.VISIBLE);
                } else {
                    this.notClickableView.setVisibility(View.GONE);
                }

                if (pojo instanceof ScannerDirPojo) {
                    final ScannerDirPojo dirPojo = (ScannerDirPojo)pojo;
                    // Only the row whose display position equals selectedPosition shows the rename
                    // box, with its text set to the title and the cursor placed after it.
                    if (ScanFileAdapter.this.selectedPosition == position) {
                        this.normalLayout.setVisibility(View.GONE);
                        this.editLayout.setVisibility(View.VISIBLE);
                        this.folderNameEdit.setText(dirPojo.getTitle());
                        this.folderNameEdit.setSelection(dirPojo.getTitle().length());
                        this.folderNameEdit.setSelectAllOnFocus(ScanFileAdapter.this.selectAllOnFocus);
                        ScanFileAdapter.this.activeEditText = this.folderNameEdit;
                        this.folderNameEdit.setOnKeyListener(new View.OnKeyListener() {
                            @Override
                            public boolean onKey(View view, int keyCode, KeyEvent event) {
                                // Key code 66 with action 0 confirms the new name. Returning false
                                // lets the edit box handle the same key as well.
                                if (keyCode == 66 && event.getAction() == 0 && ScanFileAdapter.this.itemListener != null) {
                                    ScanFileAdapter.this.activeEditText = FolderViewHolder.this.folderNameEdit;
                                    ScanFileAdapter.this.itemListener.onFolderNameConfirmed(FolderViewHolder.this.folderNameEdit.getText().toString(), dirPojo);
                                }

                                return false;
                            }
                        });
                        // Focus and the keyboard are requested 100 ms later on the adapter's
                        // handler, so the request runs after this bind has returned rather than
                        // during it.
                        ScanFileAdapter.this.getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                InputMethodManager m = (InputMethodManager)ScanFileAdapter.this.context.getSystemService("input_method");
                                FolderViewHolder.this.folderNameEdit.setEnabled(true);
                                FolderViewHolder.this.folderNameEdit.setFocusable(true);
                                FolderViewHolder.this.folderNameEdit.setFocusableInTouchMode(true);
                                FolderViewHolder.this.folderNameEdit.requestFocus();
                                m.showSoftInput(FolderViewHolder.this.folderNameEdit, 0);
                            }
                        }, 100L);
                    } else {
                        this.normalLayout.setVisibility(View.VISIBLE);
                        this.editLayout.setVisibility(View.GONE);
                    }

                    // The check state comes from the pojo's own flag, which the click handler and
                    // the select-all methods keep in step with checkedPojos.
                    boolean isChecked = dirPojo.isCheck();
                    // Highlighting uses the range of the first sort data entry. When there is
                    // none, setHighlightTitle receives null and shows the plain title.
                    if (ScanFileAdapter.this.highlightSearch) {
                        BaseSortData sortData = dirPojo.getFirstBaseSortData();
                        ExpandRange range = null;
                        if (sortData != null) {
                            range = sortData.getRange();
                        }

                        ScanFileAdapter.this.setHighlightTitle(this.titleView, dirPojo.getTitle(), range);
                    } else {
                        this.titleView.setText(dirPojo.getTitle());
                    }

                    this.timeView.setText(ScanFileAdapter.this.context.getString(R.string.scanner_update_time, new Object[]{dirPojo.getUpdateTimeFormat()}));
                    // Counts above 999 are shown as 999, so a count of 1500 displays as "999".
                    if (dirPojo.getCount() > 999) {
                        this.countView.setVisibility(View.VISIBLE);
                        this.countView.setText("999");
                    } else {
                        this.countView.setVisibility(View.VISIBLE);
                        this.countView.setText(String.valueOf(dirPojo.getCount()));
                    }

                    // Folder checkboxes are visible in every mode except 0 and 2.
                    this.checkBox.setVisibility(ScanFileAdapter.this.selectMode != 0 && ScanFileAdapter.this.selectMode != 2 ? View.VISIBLE : View.GONE);
                    this.checkBox.setChecked(isChecked);
                    this.contentLayout.setBackgroundColor(isChecked ? ScanFileAdapter.this.context.getResources().getColor(R.color.file_selected) : ScanFileAdapter.this.context.getResources().getColor(R.color.transparent));
                    // Any menu left open for an item previously bound to this holder is closed
                    // before the swipe state is set.
                    this.swipeLayout.closeMenu();
                    // Swiping needs swipeEnabled, a mode other than 1 and 2, and the row not being
                    // in edit mode.
                    if (ScanFileAdapter.this.swipeEnabled) {
                        if (ScanFileAdapter.this.selectMode != 1 && ScanFileAdapter.this.selectMode != 2) {
                            if (position != ScanFileAdapter.this.selectedPosition) {
                                this.swipeLayout.setSwipeEnable(true);
                            } else {
                                this.swipeLayout.setSwipeEnable(false);
                            }
                        } else {
                            ScanFileAdapter.this.resetCheckBox(this.checkBox);
                            this.swipeLayout.setSwipeEnable(false);
                        }
                    } else {
                        this.swipeLayout.setSwipeEnable(false);
                    }

                    // The share, rename and delete handlers skip the callback when
                    // ClickUtils.isViewFastClick reports a repeated tap on that view.
                    this.shareButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (ScanFileAdapter.this.itemListener != null) {
                                if (ClickUtils.isViewFastClick(v)) {
                                    return;
                                }

                                ScanFileAdapter.this.itemListener.onShareClick(v, pojo, position);
                            }

                        }
                    });
                    // Delete closes the menu first and calls the listener 300 ms later. The
                    // fast-click check runs inside the delayed task, not at the time of the tap.
                    this.deleteButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            FolderViewHolder.this.swipeLayout.closeMenu();
                            FolderViewHolder.this.swipeLayout.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (ScanFileAdapter.this.itemListener != null) {
                                        if (ClickUtils.isViewFastClick(v)) {
                                            return;
                                        }

                                        ScanFileAdapter.this.itemListener.onDeleteClick(v, pojo, position);
                                    }

                                }
                            }, 300L);
                        }
                    });
                    this.renameButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (ScanFileAdapter.this.itemListener != null) {
                                if (ClickUtils.isViewFastClick(v)) {
                                    return;
                                }

                                ScanFileAdapter.this.itemListener.onRenameFolderClick(position, dirPojo);
                            }

                        }
                    });
                    // Rows in edit mode get no tap or long-press handlers on the content layout;
                    // all other rows have theirs attached again on every bind.
                    if (ScanFileAdapter.this.selectedPosition != position) {
                        this.contentLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(final View v) {
                                boolean isChecked;
                                // In mode 1, a tap toggles the checkbox, the pojo's flag and its
                                // map entry, then rebinds the row so the background follows. In
                                // any other mode, the row flashes the selected color for 50 ms and
                                // reports a folder click.
                                if (ScanFileAdapter.this.selectMode == 1) {
                                    isChecked = !FolderViewHolder.this.checkBox.isChecked();
                                    FolderViewHolder.this.checkBox.setChecked(isChecked);
                                    pojo.setCheck(isChecked);
                                    if (isChecked) {
                                        ScanFileAdapter.this.addCheckedPojo(pojo);
                                    } else {
                                        // Removal uses the same getmTempIdentifier key as
                                        // addCheckedPojo.
                                        ScanFileAdapter.this.removeCheckedPojo(pojo.getmTempIdentifier());
                                    }
                                    ScanFileAdapter.this.notifyItemChanged(position);
                                } else {
                                    FolderViewHolder.this.contentLayout.setBackgroundColor(ScanFileAdapter.this.context.getResources().getColor(R.color.file_selected));
                                    v.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            FolderViewHolder.this.contentLayout.setBackgroundColor(ScanFileAdapter.this.context.getResources().getColor(R.color.transparent));
                                        }
                                    }, 50L);
                                    if (ScanFileAdapter.this.itemListener != null) {
                                        ScanFileAdapter.this.itemListener.onFolderClick(v, pojo, position);
                                    }
                                }

                            }
                        });
                        // Returns true so the long press is consumed and no click follows it.
                        this.contentLayout.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                if (ScanFileAdapter.this.itemListener != null) {
                                    ScanFileAdapter.this.itemListener.onItemLongClick(v, pojo, position);
                                }

                                return true;
                            }
                        });
                    } else {
                        this.contentLayout.setOnClickListener(null);
                        this.contentLayout.setOnLongClickListener(null);
                    }
                }

            }
        }
    }

    /**
     * Banner row for a HeaderActivityPojo. The image size is computed once from the screen width
     * when the holder is created.
     */
    private class HeaderActivityViewHolder extends BaseItemViewHolder<BaseScannerPojo> {
        private CardView cardView;
        private ImageView activityImage;
        private ImageView closeButton;

        public HeaderActivityViewHolder(View itemView) {
            super(itemView);
            this.cardView = itemView.findViewById(R.id.cardview);
            this.activityImage = itemView.findViewById(R.id.iv_activity);
            this.closeButton = itemView.findViewById(R.id.iv_activity_close);
            // The width is the screen width minus the 60 dip dimension, and the height keeps a
            // 345:90 ratio using integer division. Example: a width of 1020 gives 1020 * 90 / 345
            // = 266.
            int width = ScreenUtils.getScreenWidth(ScanFileAdapter.this.context) - ScanFileAdapter.this.context.getResources().getDimensionPixelOffset(R.dimen.dimen_60_dip);
            int height = width * 90 / 345;
            ViewGroup.LayoutParams lp = this.activityImage.getLayoutParams();
            lp.width = width;
            lp.height = height;
            this.activityImage.setLayoutParams(lp);
        }

        @Override
        public void bind(final BaseScannerPojo pojo, List<BaseScannerPojo> displayList, int position) {
            if (pojo != null) {
                if (pojo instanceof HeaderActivityPojo) {
                    final HeaderActivityPojo header = (HeaderActivityPojo)pojo;
                    // Shows the loading drawable until the image at the pojo's URL has loaded.
                    ImageLoader.loadPic(this.activityImage, header.getImgUrl(), 0, 0, ScanFileAdapter.this.context.getResources().getDrawable(R.drawable.ic_picture_loading));
                    this.cardView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (ScanFileAdapter.this.itemListener != null) {
                                ScanFileAdapter.this.itemListener.onActivityClick(header.getJumpUrl());
                            }

                        }
                    });
                    // Close only reports to the listener. Removing the row is left to the
                    // listener, for example by calling setHeaderActivity(null).
                    this.closeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (ScanFileAdapter.this.itemListener != null) {
                                ScanFileAdapter.this.itemListener.onActivityClose();
                            }

                        }
                    });
                }

            }
        }
    }

    /**
     * Row for FileListNativeAdPojo items. Its only swipe action is delete.
     */
    private class NativeAdViewHolder extends BaseItemViewHolder<BaseScannerPojo> {
        SwipeMenuLayout swipeLayout;
        private CheckBox checkBox;
        private Button deleteButton;
        private RelativeLayout contentLayout;
        private FrameLayout adContainer;

        public NativeAdViewHolder(View itemView) {
            super(itemView);
            this.swipeLayout = itemView.findViewById(R.id.id_swipe_document_item);
            this.checkBox = itemView.findViewById(R.id.checkbox_select);
            this.deleteButton = itemView.findViewById(R.id.btn_menu_delete);
            this.contentLayout = itemView.findViewById(R.id.content_layout);
            this.adContainer = itemView.findViewById(R.id.unified_native_ad_view);
        }

        @Override
        public void bind(final BaseScannerPojo pojo, List<BaseScannerPojo> displayList, final int position) {
            if (pojo == null) {
                return;
            }
            if (pojo instanceof FileListNativeAdPojo) {
                final FileListNativeAdPojo adPojo = (FileListNativeAdPojo)pojo;
                adPojo.getmFileListNativeAdViewPackage();
                this.swipeLayout.closeMenu();
                // Swiping is off in mode 1 or when swipeEnabled is false. Unlike folder and
                // document rows, mode 2 keeps it on.
                if (ScanFileAdapter.this.swipeEnabled && ScanFileAdapter.this.selectMode != 1) {
                    this.swipeLayout.setSwipeEnable(true);
                } else {
                    this.swipeLayout.setSwipeEnable(false);
                }

                // In any mode other than 0 the checkbox is INVISIBLE rather than GONE, so it keeps
                // its space without ever being shown.
                this.checkBox.setVisibility(ScanFileAdapter.this.selectMode == 0 ? View.GONE : View.INVISIBLE);
                // Delete closes the menu and calls onDeleteClick 10 ms later, without a fast-click
                // check.
                this.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        NativeAdViewHolder.this.swipeLayout.closeMenu();
                        NativeAdViewHolder.this.swipeLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (ScanFileAdapter.this.itemListener != null) {
                                    ScanFileAdapter.this.itemListener.onDeleteClick(v, pojo, position);
                                }

                            }
                        }, 10L);
                    }
                });
            }
        }
    }

    /**
     * Row for ScannerDocumentPojo items: thumbnail, title, page count, labels, sync state and
     * download progress, plus an inline rename box and swipe actions.
     */
    private class FileViewHolder extends BaseItemViewHolder<BaseScannerPojo> {
        SwipeMenuLayout swipeLayout;
        private CheckBox checkBox;
        private ImageView thumbView;
        private TextView titleView;
        private TextView countView;
        private TextView timeView;
        private View shareButton;
        private View moveButton;
        private View deleteButton;
        private View renameButton;
        private RelativeLayout contentLayout;
        private View notClickableView;
        private FrameLayout syncingLayout;
        private ImageView loadingView;
        private ImageView cloudFullView;
        private LinearLayout editLayout;
        private View normalLayout;
        private ClearEditText fileNameEdit;
        private MaskProgressView progressView;
        private TextView eraserLabel;
        private TextView removeWatermarkLabel;
        private LinearLayout labelsLayout;
        private TextView updatedLabel;

        public FileViewHolder(View itemView) {
            super(itemView);
            this.swipeLayout = itemView.findViewById(R.id.id_swipe_document_item);
            this.checkBox = itemView.findViewById(R.id.checkbox_select);
            this.thumbView = itemView.findViewById(R.id.thumb_image_iv);
            this.titleView = itemView.findViewById(R.id.scan_file_name);
            TextPaintUtil.setBoldText(this.titleView);
            this.countView = itemView.findViewById(R.id.img_count);
            this.timeView = itemView.findViewById(R.id.file_create_time);
            this.shareButton = itemView.findViewById(R.id.ll_menu_share);
            this.deleteButton = itemView.findViewById(R.id.ll_menu_delete);
            this.moveButton = itemView.findViewById(R.id.ll_menu_move);
            this.renameButton = itemView.findViewById(R.id.ll_menu_rename);
            this.contentLayout = itemView.findViewById(R.id.content_layout);
            this.notClickableView = itemView.findViewById(R.id.not_clickable_view);
            this.syncingLayout = itemView.findViewById(R.id.fl_syncing);
            this.loadingView = itemView.findViewById(R.id.iv_loading);
            this.cloudFullView = itemView.findViewById(R.id.iv_cloud_full);
            this.editLayout = itemView.findViewById(R.id.ll_edit_layout);
            this.normalLayout = itemView.findViewById(R.id.ll_normal_layout);
            this.fileNameEdit = itemView.findViewById(R.id.et_file_name_et);
            this.progressView = itemView.findViewById(R.id.mask_progress);
            this.eraserLabel = itemView.findViewById(R.id.tv_label_eraser);
            this.removeWatermarkLabel = itemView.findViewById(R.id.tv_label_remove_watermark);
            this.labelsLayout = itemView.findViewById(R.id.ll_labels);
            this.updatedLabel = itemView.findViewById(R.id.tv_label_updated);
        }

        @Override
        public void bind(final BaseScannerPojo pojo, List<BaseScannerPojo> displayList, final int position) {
            String thumbUrl;
            if (pojo == null) {
                Logger.debug("ScanFileAdapter", "bindHolder dataModel is null");
            } else {
                if (!ScanFileAdapter.this.clickableEnabled) {
                    this.notClickableView.setVisibility(View.VISIBLE);
                } else {
                    this.notClickableView.setVisibility(View.GONE);
                }

                if (pojo instanceof ScannerDocumentPojo) {
                    final ScannerDocumentPojo documentPojo = (ScannerDocumentPojo)pojo;
                    // thumbUrl first holds the document identifier for the sync and download
                    // lookups; it is later reused for the preview image path.
                    thumbUrl = documentPojo.getIdentifier();
                    boolean isSyncing = SyncStatusCache.isSyncing(thumbUrl);
                    final boolean isSyncIng = CloudProjectDownloadPresenter.getSyncMode() > 0;
                    final boolean isLogin = UserManager.getInstance().isLoggedIn();
                    // Download progress is refreshed on every bind, and updateProgressById calls
                    // the same method between binds.
                    this.updateProgress(thumbUrl);
                    // Edit mode works as it does in folder rows, but the key listener here only
                    // records the active edit box and sends no callback.
                    if (ScanFileAdapter.this.selectedPosition == position) {
                        this.normalLayout.setVisibility(View.GONE);
                        this.editLayout.setVisibility(View.VISIBLE);
                        this.fileNameEdit.setText(documentPojo.getTitle());
                        this.fileNameEdit.setSelection(documentPojo.getTitle().length());
                        this.fileNameEdit.setSelectAllOnFocus(ScanFileAdapter.this.selectAllOnFocus);
                        ScanFileAdapter.this.activeEditText = this.fileNameEdit;

                        this.fileNameEdit.setOnKeyListener(new View.OnKeyListener() {
                            @Override
                            public boolean onKey(View view, int keyCode, KeyEvent event) {
                                // On key code 66 with action 0 this only stores activeEditText. It
                                // returns false, so the edit box still processes the key.
                                if (keyCode == 66 && event.getAction() == 0 && ScanFileAdapter.this.itemListener != null) {
                                    ScanFileAdapter.this.activeEditText = FileViewHolder.this.fileNameEdit;
                                }

                                return false;
                            }
                        });
                        ScanFileAdapter.this.getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                InputMethodManager m = (InputMethodManager)ScanFileAdapter.this.context.getSystemService("input_method");
                                FileViewHolder.this.fileNameEdit.setEnabled(true);
                                FileViewHolder.this.fileNameEdit.setFocusable(true);
                                FileViewHolder.this.fileNameEdit.setFocusableInTouchMode(true);
                                FileViewHolder.this.fileNameEdit.requestFocus();
                                m.showSoftInput(FileViewHolder.this.fileNameEdit, 0);
                            }
                        }, 100L);
                    } else {
                        this.normalLayout.setVisibility(View.VISIBLE);
                        this.editLayout.setVisibility(View.GONE);
                    }

                    final boolean isChecked = documentPojo.isCheck();
                    if (ScanFileAdapter.this.highlightSearch) {
                        BaseSortData sortData = documentPojo.getFirstBaseSortData();
                        ExpandRange range = null;
                        if (sortData != null) {
                            range = sortData.getRange();
                        }

                        ScanFileAdapter.this.setHighlightTitle(this.titleView, documentPojo.getTitle(), range);
                    } else {
                        this.titleView.setText(documentPojo.getTitle());
                    }

                    this.timeView.setText(ScanFileAdapter.this.context.getString(R.string.scanner_update_time, new Object[]{documentPojo.getUpdateTimeFormat()}));

                    // The two flags from the pojo control the individual labels below, and each
                    // also forces the labels container to be visible.
                    boolean useRemoveWatermark = documentPojo.isUseRemoveWatermark();
                    boolean useAutoEraser = documentPojo.isUseAutoEraser();

                    // The container is shown when any label could apply. showUpdatedLabel on its
                    // own shows the container on every row, but the updated label itself appears
                    // only at position 0.
                    this.labelsLayout.setVisibility(useAutoEraser || useRemoveWatermark || ScanFileAdapter.this.showUpdatedLabel ? View.VISIBLE : View.GONE);
                    this.removeWatermarkLabel.setVisibility(useRemoveWatermark ? View.VISIBLE : View.GONE);
                    this.eraserLabel.setVisibility(useAutoEraser ? View.VISIBLE : View.GONE);

                    if (position == 0 && ScanFileAdapter.this.showUpdatedLabel) {
                        this.updatedLabel.setVisibility(View.VISIBLE);
                    } else {
                        this.updatedLabel.setVisibility(View.GONE);
                    }

                    // The page count is shown as is, without the 999 cap that folder rows apply.
                    this.countView.setText(String.valueOf(documentPojo.getPageCount()));
                    thumbUrl = documentPojo.getPreviewImgPath();
                    // When FileUtils.isFileExists rejects the preview path, the loading placeholder is shown
                    // instead.
                    if (!FileUtils.isFileExists(thumbUrl)) {
                        this.thumbView.setImageResource(R.drawable.ic_picture_loading);
                    } else if (ScanFileAdapter.this.thumbSmall) {
                        // Small thumbnails load through loadPicRounded with zero size arguments.
                        // Large ones use the no-cache variant with the 208 dip width and the
                        // view's current measured height. Both use 12 dip corners and the loading
                        // placeholder.
                        ImageLoader.loadPicRounded(this.thumbView, thumbUrl, 0, 0, ScanFileAdapter.this.context.getResources().getDrawable(R.drawable.ic_picture_loading), ScanFileAdapter.this.context.getResources().getDimensionPixelOffset(R.dimen.dimen_12_dip));
                    } else {
                        ImageLoader.loadPicNoCacheRounded(this.thumbView, thumbUrl, (int)ScanFileAdapter.this.context.getResources().getDimension(R.dimen.dimen_208_dip), this.thumbView.getMeasuredHeight(), ScanFileAdapter.this.context.getResources().getDrawable(R.drawable.ic_picture_loading), ScanFileAdapter.this.context.getResources().getDimensionPixelOffset(R.dimen.dimen_12_dip));
                    }

                    // Document checkboxes show in every mode except 0, including mode 2 where
                    // folder checkboxes stay hidden.
                    this.checkBox.setVisibility(ScanFileAdapter.this.selectMode == 0 ? View.GONE : View.VISIBLE);
                    this.checkBox.setChecked(isChecked);
                    this.contentLayout.setBackgroundColor(isChecked ? ScanFileAdapter.this.context.getResources().getColor(R.color.file_selected) : ScanFileAdapter.this.context.getResources().getColor(R.color.transparent));
                    this.swipeLayout.closeMenu();
                    // Same swipe rule as folder rows, except that the row in edit mode keeps
                    // swiping enabled.
                    if (ScanFileAdapter.this.swipeEnabled) {
                        if (ScanFileAdapter.this.selectMode != 1 && ScanFileAdapter.this.selectMode != 2) {
                            this.swipeLayout.setSwipeEnable(true);
                        } else {
                            ScanFileAdapter.this.resetCheckBox(this.checkBox);
                            this.swipeLayout.setSwipeEnable(false);
                        }
                    } else {
                        this.swipeLayout.setSwipeEnable(false);
                    }

                    // An active sync shows the uploading animation and skips the status lookup.
                    // Preview documents hide both indicators.
                    if (isSyncing) {
                        this.syncingLayout.setVisibility(View.VISIBLE);
                        this.cloudFullView.setVisibility(View.GONE);
                        ImageLoader.loadFitView(ScanFileAdapter.this.context, this.loadingView, R.drawable.gif_cloud_uploading);
                    } else if (!documentPojo.isPreview()) {
                        // The callback can run after bind has returned and then updates this
                        // holder's views. Status 1 hides both indicators.
                        SyncStatusCache.getSyncStatus(documentPojo.getIdentifier(), this.syncingLayout, new SyncStatusCache.SyncStatusCallback() {

                            @Override
                            public void onStatus(int status) {
                                if (status != 1) {
                                    // For status 2 with login and sync mode on, a full disk shows
                                    // the cloud-full icon; otherwise the time line is replaced by
                                    // the upload-failure tip. The syncing layout is hidden in
                                    // every status 2 case.
                                    if (status == 2) {
                                        if (isLogin && isSyncIng) {
                                            if (CloudProjectDownloadPresenter.isDiskFull()) {
                                                FileViewHolder.this.cloudFullView.setVisibility(View.VISIBLE);
                                            } else {
                                                FileViewHolder.this.cloudFullView.setVisibility(View.GONE);
                                                FileViewHolder.this.timeView.setText(ScanFileAdapter.this.context.getResources().getString(R.string.str_cloud_upload_fail_tip));
                                            }
                                        } else {
                                            FileViewHolder.this.cloudFullView.setVisibility(View.GONE);
                                        }

                                        FileViewHolder.this.syncingLayout.setVisibility(View.GONE);
                                    } else if (isLogin && isSyncIng) {
                                        if (CloudProjectDownloadPresenter.isDiskFull()) {
                                            FileViewHolder.this.cloudFullView.setVisibility(View.VISIBLE);
                                            FileViewHolder.this.syncingLayout.setVisibility(View.GONE);
                                        } else {
                                            FileViewHolder.this.cloudFullView.setVisibility(View.GONE);
                                            FileViewHolder.this.syncingLayout.setVisibility(View.VISIBLE);
                                            FileViewHolder.this.loadingView.setImageDrawable(ResourcesCompat.getDrawable(ScanFileAdapter.this.context.getResources(), R.drawable.ic_wait_for_uploading, null));
                                        }
                                    } else {
                                        FileViewHolder.this.syncingLayout.setVisibility(View.GONE);
                                        FileViewHolder.this.cloudFullView.setVisibility(View.GONE);
                                    }
                                } else {
                                    FileViewHolder.this.syncingLayout.setVisibility(View.GONE);
                                    FileViewHolder.this.cloudFullView.setVisibility(View.GONE);
                                }

                            }
                        });
                    } else {
                        this.syncingLayout.setVisibility(View.GONE);
                        this.cloudFullView.setVisibility(View.GONE);
                    }

                    // Share, move and rename ignore repeated taps through isViewFastClick before
                    // calling the listener.
                    this.shareButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (ScanFileAdapter.this.itemListener != null) {
                                if (ClickUtils.isViewFastClick(v)) {
                                    return;
                                }

                                ScanFileAdapter.this.itemListener.onShareClick(v, pojo, position);
                            }

                        }
                    });
                    this.moveButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (ScanFileAdapter.this.itemListener != null) {
                                if (ClickUtils.isViewFastClick(v)) {
                                    return;
                                }

                                ScanFileAdapter.this.itemListener.onMoveClick(v, pojo, position);
                            }

                        }
                    });
                    this.renameButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (ScanFileAdapter.this.itemListener != null) {
                                if (ClickUtils.isViewFastClick(v)) {
                                    return;
                                }

                                ScanFileAdapter.this.itemListener.onRenameDocumentClick(position, documentPojo);
                            }

                        }
                    });
                    // Delete waits 300 ms after closing the menu, then reports through
                    // onFileDeleteClick.
                    this.deleteButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            FileViewHolder.this.swipeLayout.closeMenu();
                            FileViewHolder.this.swipeLayout.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (ScanFileAdapter.this.itemListener != null) {
                                        if (ClickUtils.isViewFastClick(v)) {
                                            return;
                                        }

                                        ScanFileAdapter.this.itemListener.onFileDeleteClick(v, pojo, position);
                                    }

                                }
                            }, 300L);
                        }
                    });
                    this.contentLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            // Outside modes 1 and 2, a tap flashes the selected color for 50 ms
                            // and reports onItemClick. In those modes it toggles the check flag
                            // and the map entry, then rebinds the row.
                            if (ScanFileAdapter.this.selectMode != 1 && ScanFileAdapter.this.selectMode != 2) {
                                FileViewHolder.this.contentLayout.setBackgroundColor(ScanFileAdapter.this.context.getResources().getColor(R.color.file_selected));
                                v.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        FileViewHolder.this.contentLayout.setBackgroundColor(ScanFileAdapter.this.context.getResources().getColor(R.color.transparent));
                                    }
                                }, 50L);
                                if (ScanFileAdapter.this.itemListener != null) {
                                    ScanFileAdapter.this.itemListener.onItemClick(v, pojo, position);
                                }
                            } else {
                                boolean checked = !FileViewHolder.this.checkBox.isChecked();
                                FileViewHolder.this.checkBox.setChecked(checked);
                                pojo.setCheck(checked);
                                if (checked) {
                                    ScanFileAdapter.this.addCheckedPojo(pojo);
                                } else {
                                    ScanFileAdapter.this.removeCheckedPojo(pojo.getmTempIdentifier());
                                }

                                ScanFileAdapter.this.notifyItemChanged(position);
                            }

                        }
                    });
                    // Long press is always consumed, including in selection modes, and is
                    // forwarded when a listener is set.
                    this.contentLayout.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (ScanFileAdapter.this.itemListener != null) {
                                ScanFileAdapter.this.itemListener.onItemLongClick(v, pojo, position);
                            }

                            return true;
                        }
                    });
                }

            }
        }

        /**
         * Shows the mask with the presenter's progress value only while the identifier is
         * downloading; otherwise hides it. Called both from bind and from updateProgressById.
         */
        public void updateProgress(final String identify) {
            if (CloudProjectDownloadPresenter.isDownloading(identify)) {
                this.progressView.setVisibility(View.VISIBLE);
                int downProgress = CloudProjectDownloadPresenter.getDownloadProgress(identify);
                this.progressView.setProgress(downProgress);
            } else {
                this.progressView.setVisibility(View.GONE);
            }

        }
    }
}
