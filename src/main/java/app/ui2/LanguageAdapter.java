/*
 * Language list with two row kinds: a TranslationLanguage whose type is 0 becomes a selectable
 * language row, and any other type becomes a class header row. mode picks the dark or light
 * colours when holders are built and when language rows are bound. A tap on a language row moves
 * the highlight through setSelectedPosition, which redraws the old and new rows, and then tells
 * OnLanguageClickListener.
 */
package app.ui2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ellevik.scannerhd.core.base.BaseApplication;
import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.request.entity.TranslationLanguage;

import app.file.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.LanguageViewHolder> {

    /**
     * May be replaced with null through setLanguages; getItemCount then reports 0, but bind would
     * fail if called.
     */
    public List<TranslationLanguage> languages = new ArrayList<>();
    private OnLanguageClickListener listener;
    private int mode = 0;// 0 为深色样式，其他值为浅色样式
    private int selectedPosition = -1; // 当前选中的项的位置
    private Context context = BaseApplication.getInstance();

    @Override
    public int getItemCount() {
        return languages == null ? 0 : languages.size();
    }

    @Override
    public int getItemViewType(int position) {
        // An out-of-range position falls back to type 0, the language row.
        if (CollectionUtils.isValidIndex(position, languages)) {
            return languages.get(position).getType();
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull LanguageViewHolder holder, int position) {
        holder.bind(position);
    }

    @NonNull
    @Override
    public LanguageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_language, parent, false);
            return new LanguageViewHolder(inflate);
        } else {
            View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_language_class, parent, false);
            return new LanguageClassViewHolder(inflate);
        }

    }

    /**
     * Replaces the list without notifying, so the caller has to refresh the adapter.
     */
    public void setLanguages(List<TranslationLanguage> languages) {
        this.languages = languages;
    }

    public void setOnLanguageClickListener(OnLanguageClickListener listener) {
        this.listener = listener;
    }

    public void setSelectedPosition(int position) {
        int oldPosition = selectedPosition;
        selectedPosition = position;
        // 通知旧的选中项取消选中状态
        if (oldPosition != -1) {
            notifyItemChanged(oldPosition);
        }
        // 通知新的选中项显示选中状态
        notifyItemChanged(selectedPosition);
    }

    /**
     * Backgrounds and the code label colours are fixed when a holder is created, while the
     * unselected name colour is re-read at each bind. Holders that already exist therefore keep
     * their old backgrounds after a change.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public interface OnLanguageClickListener {
        void onLanguageClick(TranslationLanguage language, int position);
    }

    public class LanguageViewHolder extends RecyclerView.ViewHolder {

        private TextView nameView;
        private TextView codeView;

        public LanguageViewHolder(@NonNull View itemView) {
            super(itemView);
            initViews(itemView);
        }

        /**
         * The click handler captures the position given at bind time, so it stays correct only
         * while that row is rebound whenever positions shift.
         */
        public void bind(@SuppressLint("RecyclerView") final int position) {
            nameView.setText(languages.get(position).getLanguage());
            codeView.setText(languages.get(position).getCode());
            // The highlight colour wins over the mode colour, so a selected row looks the same in
            // both modes.
            if (selectedPosition == position) {
                nameView.setTextColor(context.getResources().getColor(R.color.capture_sceen_tip_btn_color));
            } else {
                if (mode == 0) {
                    nameView.setTextColor(context.getResources().getColor(R.color.white));
                } else {
                    nameView.setTextColor(context.getResources().getColor(R.color.text_3F3D4B));
                }
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectedPosition(position);
                    if (listener != null) {
                        listener.onLanguageClick(languages.get(position), position);
                    }
                }
            });
        }


        /**
         * Called from the constructor. In LanguageClassViewHolder this call dispatches to the
         * subclass override, so nameView and codeView stay null there, which is why that subclass
         * also replaces bind.
         */
        public void initViews(View itemView) {
            this.nameView = itemView.findViewById(R.id.tv_name);
            this.codeView = itemView.findViewById(R.id.tv_code);
            if (mode == 0) {
                nameView.setTextColor(context.getResources().getColor(R.color.white));
                codeView.setBackground(ResourcesCompat.getDrawable(context.getResources(), R.drawable.white_10_corner_8, null));
                codeView.setTextColor(context.getResources().getColor(R.color.white_40));
            } else {
                nameView.setTextColor(context.getResources().getColor(R.color.text_3F3D4B));
                codeView.setBackground(ResourcesCompat.getDrawable(context.getResources(), R.drawable.e4e8eb_corner_8, null));
                codeView.setTextColor(context.getResources().getColor(R.color.color_9EA4B4));
                // Only light mode sets a row background; dark mode keeps whatever the layout
                // defines.
                itemView.setBackgroundColor(context.getResources().getColor(R.color.white_10));
            }
        }
    }

    public class LanguageClassViewHolder extends LanguageViewHolder {

        private TextView classView;

        public LanguageClassViewHolder(@NonNull View itemView) {
            super(itemView);
            // The superclass constructor has already run this override once, so the class header
            // is set up twice with the same result.
            initViews(itemView);
        }

        @Override
        public void bind(@SuppressLint("RecyclerView") int position) {
            // Header rows only show text: they get no click listener and no highlight, so they can
            // never become selected.
            classView.setText(languages.get(position).getLanguage());
        }

        @Override
        public void initViews(View itemView) {
            this.classView = itemView.findViewById(R.id.tv_class);
            int tColor;
            if (mode == 0) {
                classView.setTextColor(context.getResources().getColor(R.color.white_40));
                tColor = context.getResources().getColor(R.color.white_10);
            } else {
                classView.setTextColor(context.getResources().getColor(R.color.color_0A0B0D_40));
                // Light mode uses a plain white background for header rows, while dark mode uses
                // the white_10 colour.
                tColor = Color.WHITE;
            }
            itemView.setBackgroundColor(tColor);
        }
    }
}
