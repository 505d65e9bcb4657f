/*
 * Recycle bin list screen. initContent inflates the page, sets up the header and a RecyclerView
 * with a RecycledAdapter, then asks the presenter to load entries, which are shown through
 * showItems or showNoFile. Tapping a row opens an action sheet whose restore and erase choices
 * call the presenter, and onItemRecovered and onItemErased then drop that row by temp identifier
 * and switch to the empty state once the presenter's count reaches zero. The right header button
 * confirms and then clears every entry.
 */
package com.ellevik.scannerhd.scanner.vp.setting.recycled;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.ellevik.scannerhd.core.base.BaseFragment;
import com.ellevik.scannerhd.core.manager.RecyclerViewNoBugLinearLayoutManager;
import com.ellevik.scannerhd.core.view.dialog.ActionSheetDialog;
import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.data.project.database.pojo.BaseScannerPojo;
import com.ellevik.scannerhd.scanner.data.project.database.pojo.ScannerDirPojo;
import com.ellevik.scannerhd.scanner.data.project.database.pojo.ScannerDocumentPojo;

import recycled.RecycledPresenter;
import recycled.RecycledView;

import app.wrapper.TaggedFlags;
import ui.dialog.CommonDialog;
import org.greenrobot.eventbus.EventBus;
import mvp.Presenter;

import java.util.List;

/**
 * RecycledFragment 回收站页面的Fragment
 * <p>
 * 该Fragment为回收站提供复原与删除功能
 */
public class RecycledFragment extends BaseFragment<RecycledPresenter> implements RecycledView {

    /**
     * RecycledPresenter presenter
     */
    private RecycledPresenter presenter;

    /**
     * Recycler Adapter
     */
    private RecycledAdapter adapter;

    /**
     * Built on the first clear-all tap and reused after that.
     */
    private CommonDialog clearAllDialog;


    /**
     * 无文档提示View
     */
    private LinearLayout noFileLayout;

    private RecyclerView recyclerView;


    /**
     * 按id移除单个数据项
     *
     * @param temDirID 需要删除项的id
     */
    private void removeItem(String temDirID) {
        // Removal is skipped when this runs before setupAdapter has created the adapter.
        if (null != adapter) {
            adapter.removeItemById(temDirID);
        }
    }

    /**
     * 设置适配器
     */
    private void setupAdapter() {
        // The adapter uses the host Activity as context, so the fragment must be attached;
        // recyclerView must already have been found in initViews.
        adapter = new RecycledAdapter(getActivity());
        adapter.setOnItemClickListener(new RecycledAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, BaseScannerPojo dataModel, int position) {
                // A row click only opens the action sheet; restore and erase are chosen from
                // there.
                showItemDialog(dataModel);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * 页面加载数据方法
     */
    private void loadData() {
        // The fragment shows results only when its showItems or showNoFile callback is invoked.
        presenter.loadRecycled(getActivity());

    }

    /**
     * 初始化页面组件
     */
    private void initViews() {
        setMidText(R.string.setting_recycled);

        setRightTextRes(R.string.recycled_clear_all);
        // The clear-all action starts out red; the empty state later greys it out and disables the
        // click.
        setRightTextColor(getResources().getColor(R.color.red));
        noFileLayout = (LinearLayout) findChildView(R.id.no_file_layout);
        recyclerView = (RecyclerView) findChildView(R.id.recyclerview);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        RecyclerViewNoBugLinearLayoutManager linearLayoutManager = new
                RecyclerViewNoBugLinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        // Fixed size tells RecyclerView that adapter changes do not change its own size, so
        // updates do not relayout the list container.
        recyclerView.setHasFixedSize(true);
        recyclerView.setAnimation(null);
        // Add and remove animations take 300 ms, the same timing that resetItemAnimator installs
        // before each restore or erase.
        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        itemAnimator.setAddDuration(300);
        itemAnimator.setRemoveDuration(300);
        recyclerView.setItemAnimator(itemAnimator);
        // This must come after recyclerView is assigned, because setupAdapter attaches the adapter
        // to it.
        setupAdapter();

    }




    /**
     * Fragment使用方法，返回该Fragment
     */
    public static RecycledFragment newInstance() {
        return new RecycledFragment();
    }

    /**
     * 显示没有文件的状态
     */
    private void showEmptyState() {
        // Hides the list, shows the no-file hint, and greys out and disables the clear-all button;
        // showNoFile performs the same steps.
        recyclerView.setVisibility(View.GONE);
        noFileLayout.setVisibility(View.VISIBLE);
        setRightTextColor(getResources().getColor(R.color.gray_1));
        setRightClickable(false);
    }

    /**
     * 显示item操作对话框
     *
     * @param dataModel BaseScannerPojo
     */
    private void showItemDialog(BaseScannerPojo dataModel) {
        if (null == dataModel) {
            return;
        }
        // The title stays empty for entries that are neither folders nor documents.
        String name = "";
        if (dataModel instanceof ScannerDirPojo) {
            name = ((ScannerDirPojo) dataModel).getTitle();
        } else if (dataModel instanceof ScannerDocumentPojo) {
            name = ((ScannerDocumentPojo) dataModel).getTitle();
        }
        ActionSheetDialog dialog = new ActionSheetDialog(getActivity()).builder().setCancelable(true)
                .setCancelOnOutsideTouch(true)
                .setTitle(name);
        dialog.addItem(getString(R.string.recycled_recovery), ActionSheetDialog.SheetItemColor.BLACK,
                new ActionSheetDialog.ItemClickListener() {
                    @Override
                    public void onItemClick(int which) {
                        // A fresh animator is installed before the presenter acts, so the removal
                        // that follows animates with 300 ms timing.
                        resetItemAnimator();
                        presenter.restoreItem(dataModel);
                    }
                });
        dialog.addItem(getString(R.string.recycled_erase), ActionSheetDialog.SheetItemColor.Red,
                        new ActionSheetDialog.ItemClickListener() {
                            @Override
                            public void onItemClick(int which) {
                                resetItemAnimator();
                                presenter.eraseItem(dataModel);
                            }
                        });
        dialog.show();
    }

    @Override
    protected Presenter getPresenter() {
        return presenter;
    }

    /**
     * 重新设置RecycledView的属性
     */
    public void resetItemAnimator() {
        //重置RecycledView的属性
        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        itemAnimator.setAddDuration(300);
        itemAnimator.setRemoveDuration(300);


        recyclerView.setItemAnimator(itemAnimator);
    }

    /**
     * 点击一键清除按钮
     */
    @Override
    protected void onRightClick() {

        // Nothing happens when the presenter reports no recycled entries, so an empty bin opens no
        // dialog.
        if (presenter.getRecycledCount() == 0) {
            return;
        }

        if(clearAllDialog == null) {
            clearAllDialog = new CommonDialog(getActivity())
                    .build()
                    .setMessage(getString(R.string.recycled_clear_all_tips))
                    .setNegativeButtonAction(getString(R.string.cancel), null, true)
                    .setPositiveButtonAction(getString(R.string.ok), R.color
                                    .white,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Confirming hands the whole clear to the presenter; this
                                    // fragment empties its list only in clearItems.
                                    presenter.clearAll();
                                }
                            }, true);
        }

        // The dialog is reused, so this check keeps repeated taps from showing it twice.
        if(!clearAllDialog.isShowing()) {
            clearAllDialog.show();
        }


    }

    @Override
    public void attachPresenter(RecycledPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * baseFragment中方法实现
     *
     * @param mRootView
     * @param savedInstanceState
     */
    @Override
    public void initContent(View mRootView, Bundle savedInstanceState) {
        addContentLayout(R.layout.page_recycled_setting);
        initViews();
        loadData();
    }

    @Override
    public Activity getHostActivity() {
        return getActivity();
    }

    /**
     * 左侧按钮点击时关闭页面
     */
    @Override
    protected void onLeftClick() {
        getHostActivity().finish();
    }

    /**
     * This view ignores toasts, messages and errors from the presenter.
     */
    @Override
    public void showToast(String msg) {

    }

    @Override
    public void showMessage(String msg) {
    }


    @Override
    public void showError(String msg) {

    }

    @Override
    public void showNoFile() {
        recyclerView.setVisibility(View.GONE);
        noFileLayout.setVisibility(View.VISIBLE);
        setRightTextColor(getResources().getColor(R.color.gray_1));
        setRightClickable(false);
    }

    @Override
    public void showItems(List<BaseScannerPojo> items) {
        // Replaces the whole list and redraws every row; the call is ignored before the adapter
        // exists.
        if (null != adapter) {
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void clearItems() {
        if (null != adapter) {
            adapter.clearItems();
            adapter.notifyDataSetChanged();
            // Unlike showItems, this also switches to the empty state, but only when the adapter
            // exists.
            showEmptyState();
        }
    }

    @Override
    public void onItemErased(BaseScannerPojo deleteItem) {
        if (null != deleteItem) {
            removeItem(deleteItem.getmTempIdentifier());

            // The empty state depends on the presenter's count, not on the adapter's size; any
            // count of 0 or less shows it.
            if (presenter.getRecycledCount() <= 0) {
                showEmptyState();
            }
        }
    }

    @Override
    public void onItemRecovered(BaseScannerPojo restooreItem) {
        if (null != restooreItem) {
            removeItem(restooreItem.getmTempIdentifier());

            if (presenter.getRecycledCount() <= 0) {
                showEmptyState();
            }
            // After a restore, a TaggedFlags event marked visible is posted on the default
            // EventBus for any subscriber; erasing posts no event.
            TaggedFlags flagObject = new TaggedFlags("");
            flagObject.setVisible(true);
            EventBus.getDefault().post(flagObject);
        }
    }
}
