/*
 * Routes filter requests from the editing screen to one processor per numeric filter type, and
 * writes the chosen filter into each page's PageConfig. onFilterClick picks either the whole
 * document or the current page and calls applyFilter. applyFilter splits the pages into two
 * groups: pages the processor must still handle because no result file exists yet, and pages that
 * can take the filter at once. The first group goes to the processor; the second gets its config
 * rewritten, an EventBus PageBox post and a listener callback. The single instance holds the
 * processor map and one FilterListener, which setListener also hands to every processor.
 */
package advancefilter;

import com.ellevik.scannerhd.scanner.colorfilter.ColorFilterTypeEnum;
import com.ellevik.scannerhd.scanner.data.project.model.Page;
import com.ellevik.scannerhd.scanner.data.project.model.PageConfig;
import com.ellevik.scannerhd.scanner.data.project.model.ProjectDocDetail;

import app.file.CollectionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import logging.Logger;
import sysconfig.SystemConfigManager;
import ui.ProjectEditCache;
import org.greenrobot.eventbus.EventBus;
import app.wrapper.PageBox;

public class AdvanceFilterManager {
    private static final String TAG = "c";
    private FilterListener listener;
    /**
     * Keyed by filter type 1 to 5, as filled in the constructor. Type 0 means no advanced filter
     * and has no entry, so lookups for 0 return null.
     */
    private final Map<Integer, BaseFilterProcessor> processors = new HashMap<>();


    /**
     * Holder idiom: the instance is created when the JVM first initialises this class, which
     * happens on the first getInstance call.
     */
    private static final class InstanceHolder {
        static final AdvanceFilterManager INSTANCE = new AdvanceFilterManager();
    }

    private AdvanceFilterManager() {
        processors.put(1, new WipeWritingTask());
        processors.put(2, new DeMoireFilterProcessor());
        processors.put(4, new EnhanceHdFilterProcessor());
        processors.put(3, new AdvanceFilterTask());
        processors.put(5, new AiFilterProcessor());
    }

    /**
     * Type 5 is not in the switch because AI pages are stored with advance type 0 and the AI color
     * filter string (see applyFilterConfig), so they are recognised by that string. Example: AI
     * filter string with advance type 0 gives true; NONE with advance type 4 gives true; advance
     * type 5 alone gives false.
     */
    public static boolean isAdvanceFilter(PageConfig pageConfig) {
        if (pageConfig == null) {
            return false;
        }
        boolean isAdvFilter;
        int filterType = pageConfig.getAdvanceFilterType();
        String colorFilterType = pageConfig.getFilter();

        if (ColorFilterTypeEnum.AI_FILTER.getColorType().equals(colorFilterType)) {
            return true;
        }

        switch (filterType) {
            case 1:
            case 2:
            case 3:
            case 4:
                isAdvFilter = true;
                break;
            default:
                isAdvFilter = false;
                break;
        }

        return isAdvFilter;
    }

    /**
     * Returns null for a null config, for advance type 4 and for any type outside 1 to 3, unless
     * the color filter is the AI one.
     */
    public static String getFilterName(PageConfig pageConfig) {
        if (pageConfig == null) {
            return null;
        }
        String name = null;
        String filterType = pageConfig.getFilter();
        if (ColorFilterTypeEnum.AI_FILTER.getColorType().equals(filterType)) {
            return "aiFilter";
        }

        switch (pageConfig.getAdvanceFilterType()) {
            case 1:
                name = "writing";
                break;
            case 2:
                name = "applyMoire";
                break;
            case 3:
                name = "applyShadow";
                break;
        }
        return name;
    }

    public static AdvanceFilterManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Returns null when there is no document, the page list is empty or the stored index lies
     * outside the list.
     */
    private Page getCurrentPage() {
        ProjectDocDetail projectDocDetail = ProjectEditCache.getPreEditHandler().getDocDetail();
        if (projectDocDetail == null) {
            return null;
        }
        List<Page> pageList = projectDocDetail.getPageList();
        if (!CollectionUtils.isNotEmpty(pageList)) {
            return null;
        }

        int currentIndex = ProjectEditCache.getPreEditHandler().getCurrentIndex();
        if (!CollectionUtils.isValidIndex(currentIndex, pageList)) {
            return null;
        }
        return pageList.get(currentIndex);
    }

    /**
     * Only pages that need no processor call reach here. Type 5 is written as the AI color filter
     * with advance type 0, matching isAdvanceFilter. Every other type, 0 included, sets the color
     * filter to NONE and stores the type, so type 0 removes any advanced filter. Null pages and
     * null configs are logged and skipped.
     */
    private void applyFilterConfig(List<Page> pagesToApply, int filterType) {
        if (!CollectionUtils.isNotEmpty(pagesToApply)) {
            Logger.error(TAG, ": applyAdvanceFilter pageListNull");
            return;
        }
        for (int i = 0; i < pagesToApply.size(); i++) {
            Page page = pagesToApply.get(i);
            if (page == null) {
                Logger.error(TAG, ": applyAdvanceFilter page null");
                continue;
            }

            PageConfig pageConfig = page.getPageConfig();

            if (pageConfig == null) {
                Logger.error(TAG, ": applyAdvanceFilter pageConfig null");
                continue;
            }
            pageConfig.setContentType(0);
            pageConfig.setUseWipeWriting(false);
            pageConfig.setUseWipeWriting(false);
            if (filterType == 5) {
                pageConfig.setFilter(ColorFilterTypeEnum.AI_FILTER.getColorType());
                pageConfig.setAdvanceFilterType(0);
            } else {
                pageConfig.setFilter(ColorFilterTypeEnum.NONE.getColorType());
                pageConfig.setAdvanceFilterType(filterType);
            }

            // Each changed page is posted separately so subscribers can redraw it.
            EventBus.getDefault().post(new PageBox(page));
        }
    }

    /**
     * Pages already pending in the processor go into neither list, so they are neither resubmitted
     * nor given a config. With an unmapped nonzero type both lists stay empty and nothing is
     * applied.
     */
    private void splitPages(final List<Page> totalPages, int filterType, List<Page> apiPages, List<Page> directPages) {
        if (!CollectionUtils.isNotEmpty(totalPages)) {
            return;
        }

        // Type 0 needs no processor, so every page is applied directly.
        if (filterType == 0) {
            directPages.addAll(totalPages);
            return;
        }

        final BaseFilterProcessor processor = processors.get(filterType);
        if (processor == null) {
            Logger.error(TAG, ": getNeedApiPage no processor for:" + filterType);
            return;
        }

        for (int i = 0; i < totalPages.size(); i++) {
            final Page page = totalPages.get(i);
            if (processor.isPagePending(page)) {
                continue;
            }
            // A page whose result file already exists needs no new request and is applied
            // directly.
            if (processor.needsProcessing(page)) {
                apiPages.add(page);
            } else {
                directPages.add(page);
            }
        }
    }

    private void invokeProcessor(List<Page> pagesToProcess, int filterType) {
        BaseFilterProcessor processor = processors.get(filterType);
        if (processor == null) {
            Logger.error(TAG, " invokeApi: no processor for: " + filterType);
            return;
        }
        // The AI processor (type 5) runs only when the legacy feature switch is on; the other
        // types ignore the switch.
        boolean isLegacyFeature = SystemConfigManager.isLegacyFeatureEnabled();
        if (!isLegacyFeature && filterType == 5) {
            return;
        }
        processor.processPages(pagesToProcess);
    }

    private void notifyPagesChanged(List<Page> directPages, int filterType) {
        if (listener == null) {
            return;
        }
        for (int i = 0; i < directPages.size(); i++) {
            Page page = directPages.get(i);
            listener.onPageFiltered(page, filterType);
        }
    }

    /**
     * Processor requests start first, then direct pages get their config and the listener call.
     * Pages sent to a processor get their config from that processor instead: in notifyResult, or
     * at submit time for AI.
     */
    private void applyFilter(List<Page> pagesToApply, int filterType) {
        if (!CollectionUtils.isNotEmpty(pagesToApply)) {
            Logger.error(TAG, ": applyAdvanceFilter pageListNull");
            return;
        }

        ArrayList<Page> apiPages = new ArrayList<>();
        ArrayList<Page> directPages = new ArrayList<>();
        splitPages(pagesToApply, filterType, apiPages, directPages);
        if (CollectionUtils.isNotEmpty(apiPages)) {
            invokeProcessor(apiPages, filterType);
        }
        applyFilterConfig(directPages, filterType);
        notifyPagesChanged(directPages, filterType);
    }

    /**
     * Does nothing for an unmapped type; a null current page is ignored by addPendingPage.
     */
    public void addCurrentPage(int filterType) {
        BaseFilterProcessor processor = processors.get(filterType);
        if (processor != null) {
            processor.addPendingPage(getCurrentPage());
        }
    }


    /**
     * A value of -1 cancels every processor; any other value cancels only that type's processor,
     * if one exists.
     */
    public void resetProcessor(int filterType) {
        if (filterType == -1) {
            for (Map.Entry<Integer, BaseFilterProcessor> entry : processors.entrySet()) {
                BaseFilterProcessor processor = entry.getValue();
                processor.cancel();
            }
            return;
        }
        BaseFilterProcessor processor = processors.get(filterType);
        if (processor == null) {
            return;
        }
        processor.cancel();
    }

    /**
     * Does nothing for unmapped types or when the legacy feature switch is off.
     */
    public void toggleFilter(Page page, int filterType) {
        boolean support = processors.containsKey(filterType);
        boolean isLegacyFeature = SystemConfigManager.isLegacyFeatureEnabled();
        if (!support || !isLegacyFeature) {
            return;
        }
        BaseFilterProcessor processor = processors.get(filterType);
        if (processor != null) {
            processor.togglePage(page);
        }
    }

    /**
     * Only processors that report pending work are asked to resume progress reporting. A processor
     * that keeps the base getPendingCount, which returns 0, is skipped.
     */
    public void resumeAll() {
        for (Map.Entry<Integer, BaseFilterProcessor> entry : processors.entrySet()) {
            BaseFilterProcessor processor = entry.getValue();
            if (processor.getPendingCount() <= 0) {
                continue;
            }
            processor.resumeNotify();
        }
    }


    /**
     * The counters belong to the processor and are zeroed by processPages, cancel and
     * resetProcessorCounters; unmapped types report 0.
     */
    public int getFailCount(int filterType) {
        BaseFilterProcessor processor = processors.get(filterType);
        if (processor == null) {
            return 0;
        }
        return processor.failCount.get();
    }

    public int getPendingCountByType(int filterType) {
        boolean support = processors.containsKey(filterType);
        if (!support) {
            return 0;
        }
        BaseFilterProcessor processor = processors.get(filterType);
        if (processor != null) {
            return processor.getPendingCount();
        }
        return 0;
    }

    public int getSuccessCount(int filterType) {
        BaseFilterProcessor processor = processors.get(filterType);
        if (processor == null) {
            return 0;
        }
        return processor.successCount.get();
    }

    public boolean isAiFilterPending(final Page page) {
        BaseFilterProcessor baseProcessor = processors.get(5);
        return baseProcessor != null && baseProcessor.isPagePending(page);
    }


    /**
     * Same as isAiFilterPending, but answers false for a null page without asking the processor.
     */
    public boolean isAiFilterPendingChecked(final Page page) {
        if (page == null) {
            return false;
        }
        BaseFilterProcessor baseProcessor = processors.get(5);
        if (baseProcessor != null) {
            return baseProcessor.isPagePending(page);
        }
        return false;
    }

    /**
     * Example: onFilterClick(2, false, true) sends every page without a de-moire result file to
     * the type 2 processor and applies type 2 directly to the rest.
     */
    public void onFilterClick(int pageType, boolean isSelected, boolean isWholeDocument) {
        ProjectDocDetail projectDocDetail = ProjectEditCache.getPreEditHandler().getDocDetail();
        if (projectDocDetail == null) {
            Logger.debug(TAG, ": onAdvanceFilterClick:projectDocDetail== null");
            return;
        }

        List<Page> currentTargetPages;
        if (isWholeDocument) {
            currentTargetPages = projectDocDetail.getPageList(); //所有页面都添加滤镜
        } else {
            Page page = getCurrentPage();
            currentTargetPages = Collections.singletonList(page);
        }
        // A selected filter becomes type 0, which clears the advanced filter. Example:
        // onFilterClick(2, true, false) gives the current page color filter NONE and advance type
        // 0, and calls onPageFiltered(page, 0).
        if (isSelected || pageType == 0) {
            pageType = 0;
        }

        applyFilter(currentTargetPages, pageType);
    }

    public void resetProcessorCounters(int filterType) {
        BaseFilterProcessor processor = processors.get(filterType);
        if (processor == null) {
            return;
        }
        processor.resetCounters();
    }

    /**
     * The listener is kept here for direct-page callbacks and copied into each processor for
     * progress and result callbacks. Set it before processing starts, because processors read
     * their own copy.
     */
    public void setListener(FilterListener listener) {
        this.listener = listener;
        for (Map.Entry<Integer, BaseFilterProcessor> entry : processors.entrySet()) {
            BaseFilterProcessor processor = entry.getValue();
            if (processor != null) {
                processor.setListener(listener);
            }
        }
    }
}
