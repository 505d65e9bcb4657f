/*
 * Shows PDF files as RecyclerView rows with name, modification date, size and page count, and in
 * checkable mode lets the user tick files. setFiles replaces the list, clears the selection and
 * sums the page count of every file; each bind reopens its file for that file's count and wires
 * the clicks. Selection state lives in the adapter, is changed by rows through updateSelection and
 * is reported to the SelectionListener.
 */
package app.pdf.select;

import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.file.DateUtil;
import com.blankj.utilcode.util.FileUtils;
import com.ellevik.scannerhd.core.base.BaseApplication;
import com.ellevik.scannerhd.scanner.R;
import ui.base.BaseItemViewHolder;
import ui.dialog.Toaster;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PdfFileAdapter extends RecyclerView.Adapter<PdfFileAdapter.BaseFileViewHolder> {
    private List<File> pdfFiles = new ArrayList<>();
    /**
     * When false, checkboxes are hidden and a row click opens the file through the listener
     * instead of toggling it.
     */
    private boolean checkable = true;
    private PdfFileAdapter.SelectionListener listener;
    /**
     * Checked files; recycled rows restore their checkbox state from this list.
     */
    private List<File> selectedFiles = new ArrayList<>();
    /**
     * Sum of the page counts of the selected files, as each row read them when bound.
     */
    private int selectedPageCount = 0;
    /**
     * Pages across all listed files that opened; a file that throws adds nothing.
     */
    private int totalPageCount = 0;

    @Override
    public BaseFileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(BaseApplication.getInstance())
                .inflate(R.layout.pdf_file_item_view, parent, false);
        return new PdfFileViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(BaseFileViewHolder holder, int position) {
        holder.bind(pdfFiles.get(position), pdfFiles, position);
    }

    public void setListener(PdfFileAdapter.SelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return pdfFiles == null ? 0 : pdfFiles.size();
    }

    public void setCheckable(boolean checkable) {
        // Only a real change rebinds, since every row's checkbox visibility and click behaviour
        // depend on this flag.
        if (this.checkable != checkable) {
            this.checkable = checkable;
            notifyDataSetChanged();
        }
    }

    /**
     * Opens each file read-only only to count its pages; an exception on one file is printed and
     * that file is skipped, so files of 4 and 6 pages plus one that throws give 10.
     */
    private void countPages() {
        totalPageCount = 0;
        for (int i = 0; i < pdfFiles.size(); i++) {
            File pdf = pdfFiles.get(i);
            ParcelFileDescriptor pfd = null;
            try {
                pfd = ParcelFileDescriptor.open(pdf, ParcelFileDescriptor.MODE_READ_ONLY);
                PdfRenderer renderer = new PdfRenderer(pfd);
                totalPageCount += renderer.getPageCount();
                renderer.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (pfd != null) {
                    try {
                        pfd.close();
                    } catch (Exception ignored) {
                    }
                }
            }
        }
        // Called without a null check, so setListener must run before setFiles.
        listener.onSelectionChanged(selectedFiles, selectedPageCount, totalPageCount);
    }

    /**
     * Selection is cleared before counting, so the listener sees an empty selection with the new
     * total before the rows rebind unchecked.
     */
    public void setFiles(List<File> files) {
        pdfFiles.clear();
        pdfFiles.addAll(files);
        selectedFiles.clear();
        selectedPageCount = 0;
        countPages();
        notifyDataSetChanged();
    }

    public List<File> getSelectedFiles() {
        return selectedFiles;
    }

    public int getSelectedPageCount() {
        return selectedPageCount;
    }

    public static abstract class BaseFileViewHolder extends BaseItemViewHolder<File> {

        public BaseFileViewHolder(View itemView) {
            super(itemView);
        }

    }

    public class PdfFileViewHolder extends BaseFileViewHolder {
        private TextView nameView;
        private TextView infoView;
        private CheckBox checkBox;
        private ImageView lockIcon;

        public PdfFileViewHolder(View itemView) {
            super(itemView);

            nameView = itemView.findViewById(R.id.tv_name);
            infoView = itemView.findViewById(R.id.tv_info);
            checkBox = itemView.findViewById(R.id.checkbox);
            lockIcon = itemView.findViewById(R.id.iv_pdf_lock);
        }

        @Override
        public void bind(File file, List<File> files, int position) {
            // Every view property is reset on each bind because holders are recycled.
            checkBox.setVisibility(checkable ? View.VISIBLE : View.INVISIBLE);
            lockIcon.setVisibility(View.GONE);
            nameView.setText(file.getName());
            checkBox.setChecked(selectedFiles.contains(file));

            ParcelFileDescriptor pfd = null;
            try {
                // The file is reopened on each bind to get the page count for the info line and
                // for the selection totals.
                pfd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
                PdfRenderer renderer = new PdfRenderer(pfd);
                String info = DateUtil.formatTimestamp("yyyy/MM/dd", file.lastModified()) +
                        " | " + FileUtils.getSize(file) + " | " + renderer.getPageCount() + BaseApplication.getInstance().getString(R.string.page_unit);
                infoView.setText(info);
                int pageCount = renderer.getPageCount();
                renderer.close();

                // The CheckBox has already toggled when this runs, so isChecked() gives the new
                // state.
                checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateSelection(file, checkBox.isChecked(), pageCount);
                    }
                });

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (checkable) {
                            // A row click flips the current state itself; outside checkable mode
                            // it opens the file if a listener is set.
                            updateSelection(file, !checkBox.isChecked(), pageCount);
                        } else if (listener != null) {
                            listener.onFileOpened(file);
                        }
                    }
                });
            } catch (Exception e) {
                // Failure path: pages show as '-' and the checkbox is hidden, so the file cannot
                // be selected.
                String info = DateUtil.formatTimestamp("yyyy/MM/dd", file.lastModified()) +
                        " | " + FileUtils.getSize(file) + " | " + "-" + BaseApplication.getInstance().getString(R.string.page_unit);
                infoView.setText(info);
                checkBox.setVisibility(View.INVISIBLE);
                // Searching the message for 'password' separates an encrypted PDF from other
                // failures; either way a click only shows a toast.
                if (e.getMessage().contains("password")) {
                    lockIcon.setVisibility(View.VISIBLE);
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Toaster.showText(BaseApplication.getInstance().getString(R.string.str_encrypt_pdf_unavailable));
                        }
                    });
                } else {
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Toaster.showText(BaseApplication.getInstance().getString(R.string.str_pdf_destroyed));
                        }
                    });
                }
            } finally {
                if (pfd != null) {
                    try {
                        pfd.close();
                    } catch (Exception ignored) {
                    }
                }
            }
        }

        /**
         * The checkbox is set here because the row-click path has not changed it; with 8 selected
         * pages, unchecking a 5-page file leaves 3.
         */
        private void updateSelection(File file, boolean checked, int pageCount) {
            if (checked) {
                checkBox.setChecked(true);
                selectedFiles.add(file);
                selectedPageCount += pageCount;
            } else {
                checkBox.setChecked(false);
                selectedFiles.remove(file);
                selectedPageCount -= pageCount;
            }
            if (listener != null) {
                listener.onSelectionChanged(selectedFiles, selectedPageCount, totalPageCount);
            }
        }
    }

    /**
     * onFileOpened fires only for row clicks while checkable is off.
     */
    public interface SelectionListener {
        void onSelectionChanged(List<File> selectedFiles, int selectedPageCount, int totalPageCount);

        void onFileOpened(File pdf);
    }
}
