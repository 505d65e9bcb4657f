/*
 * Drives the app from a camera shot into the pre-edit screen through the shared Scans helpers,
 * then acts on the real screens and checks both the edit cache read through ProjectEditCache and
 * the files written for each page. Each test starts with Scans.setUp and ends with Scans.closeAll.
 * Three helpers at the end are shared: removeShadow leads from the camera through the server's
 * shadow removal for the two VIP tests, item finds a filter cell among the laid-out children of
 * the filter list, and saved waits for a saved page's result.jpg before loading that page.
 */
package capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ellevik.scannerhd.core.user.bean.UserVipInfo;
import com.ellevik.scannerhd.core.vp.velrerix.VelreRixActivity;
import com.ellevik.scannerhd.scanner.data.project.model.Page;
import com.ellevik.scannerhd.scanner.vp.batchcrop.BatchCropActivity;
import com.ellevik.scannerhd.scanner.vp.capture.CaptureActivity;
import com.ellevik.scannerhd.scanner.vp.completepage.CompleteActivity;
import com.ellevik.scannerhd.scanner.vp.pagehandler.projectedit.ProjectEditActivity;

import com.ellevik.scannerhd.scanner.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import app.image3.PageUtils;
import app.user.UuidUtils;
import docs.DocsApp;
import standin.UserEndpoints;
import start.Controls;
import ui.ProjectEditCache;

/** The page pre-edit that the camera leads to: batch crop, filters, rename, save. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Scans.PageCamera.class, qualifiers = "w360dp-h640dp-xxhdpi")
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class PageEditorJobTest {

    @Before
    public void setUp() throws Exception {
        // The picture sizes are set after Scans.setUp, so whatever value setUp leaves in them is
        // replaced for these tests.
        Scans.setUp();
        // A phone's camera: in Robolectric's small pictures the page is too small for the crop's least corner distance.
        Scans.pictureSizes = "1280x960,640x480";
    }

    @org.junit.After
    public void tearDown() {
        Scans.closeAll();
    }

    @Test
    public void batchCropRotatesThePage() throws Exception {
        Activity preEdit = Scans.capturePage();
        // The first page's picture before the crop, kept to compare its sides with the picture
        // after the rotate.
        Bitmap before = BitmapFactory.decodeFile(Scans.preEditPages().get(0).getResultFilePath());
        Scans.tap(Controls.shown(preEdit.findViewById(R.id.menu_crop)));
        Scans.waitUntil("the crop", () -> shadowOf(preEdit).peekNextStartedActivity() != null);
        Activity crop = Scans.next(preEdit);
        assertTrue(crop instanceof BatchCropActivity);

        // The pause lets the crop page load and lay out its picture; before layout the widths read
        // next would still be zero.
        Scans.pause(1500);
        // The page fills the list's width; the index and the tools are read on it, and the tools are touched.
        assertTrue(crop.findViewById(R.id.iv_crop).getWidth() > crop.findViewById(R.id.rv_crop_page).getWidth() * 9 / 10);
        assertEquals("1/1", Controls.read(crop.findViewById(R.id.tv_index)));
        // Each tool is found by its label and read out as the user sees it.
        for (String tool : new String[]{"Full page", "Auto", "Sort", "Done"}) {
            Controls.read((TextView) DocsApp.withText(crop.getWindow().getDecorView(), tool));
        }
        Scans.touch(DocsApp.withText(crop.getWindow().getDecorView(), "Rotate"));
        Scans.pause(500);
        Scans.touch(DocsApp.withText(crop.getWindow().getDecorView(), "Done"));
        Scans.waitUntil("back to the pre-edit", crop::isFinishing);
        Page page = Scans.preEditPages().get(0);
        Bitmap after = BitmapFactory.decodeFile(page.getResultFilePath());
        // A single touch of Rotate is stored in the page's config as a rotate value of 1.
        assertEquals(1, page.getPageConfig().getRotate());
        // A quarter turn: the upright page lies on its side.
        assertTrue(before.getHeight() > before.getWidth());
        assertTrue(after.getWidth() > after.getHeight());
        // Cropped to the page's corners as the camera's page was, a few pixels aside: not the whole picture.
        assertTrue(Math.abs(after.getWidth() - before.getHeight()) < 8 && Math.abs(after.getHeight() - before.getWidth()) < 8);
    }

    @Test
    public void fullPageShowsTheDetectIconOnItsButton() throws Exception {
        Activity preEdit = Scans.capturePage();
        Scans.tap(Controls.shown(preEdit.findViewById(R.id.menu_crop)));
        Scans.waitUntil("the crop", () -> shadowOf(preEdit).peekNextStartedActivity() != null);
        Activity crop = Scans.next(preEdit);
        Scans.pause(1500);
        TextView fullPage = (TextView) DocsApp.withText(crop.getWindow().getDecorView(), "Full page");
        Scans.touch(fullPage);
        // Gives the reset time to swap the button's icon before it is read.
        Scans.pause(500);
        // The button's icon over its word turns to the detect icon once the page is reset to its full picture.
        Bitmap icon = ((BitmapDrawable) fullPage.getCompoundDrawables()[1]).getBitmap();
        Bitmap detect = ((BitmapDrawable) crop.getDrawable(R.drawable.ic_detect_black)).getBitmap();
        // Only the centre pixel of each bitmap is compared, so one matching pixel stands for the
        // whole icon.
        assertEquals(detect.getPixel(detect.getWidth() / 2, detect.getHeight() / 2), icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2));
        Controls.read(fullPage);
    }

    @Test
    public void renameFromThePreEditIsConfirmedBySave() throws Exception {
        Activity preEdit = Scans.capturePage();
        Scans.preEditPages();
        // The rename word is found by the text of its string resource, as the user reads it.
        View word = DocsApp.withText(preEdit.getWindow().getDecorView(), preEdit.getString(R.string.docs_rename));
        Scans.touch(word);
        Scans.waitUntil("the rename dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.iv_content)).setText("Lease");
        // The touch waits until the OK button has a width, so it lands on a laid-out view.
        Scans.waitUntil("the dialog laid out", () -> dialog.findViewById(R.id.iv_ok).getWidth() > 0);
        Scans.touch(dialog.findViewById(R.id.iv_ok));
        // The title sits two parents up from the rename word, in the bar that holds both.
        TextView title = ((View) word.getParent().getParent()).findViewById(R.id.midTitleTxt);
        // The wait needs both the dialog closed and the title changed.
        Scans.waitUntil("the new title", () -> !dialog.isShowing() && "Lease".equals(title.getText().toString()));
        // Beyond the screen, the pre-edit's document in the cache must carry the new title.
        assertEquals("Lease", ProjectEditCache.getPreEditHandler().getDocDetail().getTitle());
    }

    @Test
    public void filterChangesThePageBeingEdited() throws Exception {
        // Two shots in batch mode; tapping the thumbnail container opens the pre-edit with both
        // pages.
        Activity capture = Scans.batch(2);
        Scans.tap(capture.findViewById(R.id.layout_img_container));
        Scans.waitUntil("the pre-edit", () -> shadowOf(capture).peekNextStartedActivity() != null);
        Activity preEdit = Scans.next(capture);
        // The first page's filter before any change, the reference for both pages below.
        String before = Scans.preEditPages().get(0).getPageConfig().getFilter();
        // The user turns to page 2 of 2 by the Next word, then touches Sharpen and the server's Remove shadow.
        TextView index = preEdit.findViewById(R.id.multi_index_tv);
        Scans.touch(DocsApp.withText(preEdit.getWindow().getDecorView(), preEdit.getString(R.string.page_next)));
        Scans.waitUntil("page 2", () -> "2/2".equals(index.getText().toString()));
        RecyclerView filters = preEdit.findViewById(R.id.id_rl_ocr_edit_change_color_option);
        Scans.waitUntil("the filters", () -> item(filters, "Sharpen") != null);
        Scans.touch(item(filters, "Sharpen"));
        List<Page> pages = ProjectEditCache.getPreEditHandler().getDocDetail().getPageList();
        Scans.waitUntil("a moment", () -> true);
        // Index 1 is the second page, the one shown when Sharpen was touched; index 0 must keep
        // its old filter.
        assertNotEquals(before, pages.get(1).getPageConfig().getFilter());
        assertEquals(before, pages.get(0).getPageConfig().getFilter());
        String shadow = preEdit.getString(R.string.str_wipe_shadow);
        // Server filters sit at the end of the list, and item sees only laid-out children, so the
        // list is scrolled there first.
        filters.scrollToPosition(filters.getAdapter().getItemCount() - 1);
        Scans.waitUntil("the server filters", () -> item(filters, shadow) != null);
        Scans.touch(item(filters, shadow));
        // The wait holds until page 2 has both advance filter type 3 and its shadow file on disk.
        Scans.waitUntil("page 2 from the server", () -> pages.get(1).getPageConfig().getAdvanceFilterType() == 3
                && new File(pages.get(1).getShadowFilePath()).isFile());
        // Page 1 got neither the server filter nor its file.
        assertEquals(0, pages.get(0).getPageConfig().getAdvanceFilterType());
        assertTrue(!new File(pages.get(0).getShadowFilePath()).isFile());
    }

    @Test
    public void deleteOnAPageOfThreeRemovesThatPage() throws Exception {
        Activity capture = Scans.batch(3);
        Scans.tap(capture.findViewById(R.id.layout_img_container));
        Scans.waitUntil("the pre-edit", () -> shadowOf(capture).peekNextStartedActivity() != null);
        Activity preEdit = Scans.next(capture);
        // The page ids in their order, to tell afterwards which pages remain.
        List<String> shots = Scans.preEditPages().stream().map(Page::getPageId).collect(Collectors.toList());
        assertEquals(3, shots.size());
        // The Next arrow under the page turns to page 3 of 3.
        TextView index = preEdit.findViewById(R.id.multi_index_tv);
        // Each arrow touch turns one page, and the index is awaited before the next touch so no
        // turn is lost.
        for (String shown : new String[]{"2/3", "3/3"}) {
            Scans.touch(preEdit.findViewById(R.id.iv_flip_right));
            Scans.waitUntil("page " + shown, () -> shown.equals(index.getText().toString()));
        }
        // The page's own Delete, on its top right corner, asks before the page goes.
        View page = ((RecyclerView) preEdit.findViewById(R.id.rv_project_handle_img)).getLayoutManager().findViewByPosition(2);
        // findViewByPosition(2) returns the third page's cell only while it is laid out, which
        // turning to 3/3 brings about; the Delete word is then looked up inside that cell's delete
        // view.
        Scans.touch(DocsApp.withText(page.findViewById(R.id.iv_delete), preEdit.getString(R.string.delete)));
        Scans.waitUntil("the question", () -> ShadowDialog.getLatestDialog() != null);
        // The dialog's positive button confirms the delete.
        Scans.touch(ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos));
        // The cache's page count drops from 3 to 2 once the delete is done.
        Scans.waitUntil("the page deleted", () -> ProjectEditCache.getPreEditHandler().getDocDetail().getPageList().size() == 2);
        // The first two shots stay, in their order.
        assertEquals(shots.subList(0, 2), Scans.preEditPages().stream().map(Page::getPageId).collect(Collectors.toList()));
    }

    @Test
    public void nextSavesTheDocumentAndShowsTheCompletePage() throws Exception {
        Activity preEdit = Scans.capturePage();
        Page page = Scans.preEditPages().get(0);
        // The pre-edit picture's width, to compare with the copy saved in the new document.
        int width = BitmapFactory.decodeFile(page.getResultFilePath()).getWidth();
        Scans.tap(Controls.shown(preEdit.findViewById(R.id.btn_next)));
        Scans.waitUntil("the saved document", () -> shadowOf(preEdit).peekNextStartedActivity() != null);
        Activity complete = Scans.next(preEdit);
        assertTrue(complete instanceof CompleteActivity);

        Page savedPage = saved(page.getPageId());
        Bitmap result = BitmapFactory.decodeFile(savedPage.getResultFilePath());
        // Only the width is compared: the saved page must have the pre-edit's picture width.
        assertEquals(width, result.getWidth());
        // The complete page's Done opens the saved document, whose page grid ends in the cell that adds a page.
        Scans.tap(Controls.shown(complete.findViewById(R.id.tv_complete)));
        Scans.waitUntil("the document", () -> shadowOf(complete).peekNextStartedActivity() != null);
        Activity document = Scans.next(complete);
        assertTrue(document instanceof ProjectEditActivity);
        // The add-page cell is absent until the page grid is built.
        Scans.waitUntil("the add-page cell", () -> document.findViewById(R.id.slide_layout) != null);
        Scans.tap(Controls.shown(document.findViewById(R.id.slide_layout)));
        Scans.waitUntil("the camera", () -> shadowOf(document).peekNextStartedActivity() != null);
        // getNextStartedActivity takes the started intent off the queue, unlike the peek used in
        // the wait.
        assertEquals(CaptureActivity.class.getName(), shadowOf(document).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void serverFilterOfAVipUserIsSavedWithTheDocument() throws Exception {
        // The user id from UuidUtils gets a yearly VIP grant on the server side before the page is
        // shot.
        UserEndpoints.grantVip(UuidUtils.getUuid(), UserVipInfo.VIP_TYPE_YEAR, 30);
        Activity preEdit = removeShadow();
        // The page is read after the server filter so its id is the one looked up in the saved
        // document.
        Page page = ProjectEditCache.getPreEditHandler().getDocDetail().getPageList().get(0);
        Scans.tap(Controls.shown(preEdit.findViewById(R.id.btn_next)));
        Scans.waitUntil("the saved document", () -> shadowOf(preEdit).peekNextStartedActivity() != null);
        assertEquals(CompleteActivity.class.getName(), shadowOf(preEdit).getNextStartedActivity().getComponent().getClassName());
        // The saved document keeps the server filter type of the edited page.
        assertEquals(3, saved(page.getPageId()).getPageConfig().getAdvanceFilterType());
    }

    @Test
    public void serverFilterLeadsOtherUsersToThePurchasePage() throws Exception {
        // With the VIP expired, Next leads to the purchase page rather than the complete page.
        UserEndpoints.expireVip(UuidUtils.getUuid());
        Activity preEdit = removeShadow();
        Scans.tap(Controls.shown(preEdit.findViewById(R.id.btn_next)));
        Scans.waitUntil("the purchase page", () -> shadowOf(preEdit).peekNextStartedActivity() != null);
        assertEquals(VelreRixActivity.class.getName(), shadowOf(preEdit).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void hdEnhanceFromTheFilterListSendsThePageToTheServer() throws Exception {
        Activity preEdit = Scans.capturePage();
        Scans.preEditPages();
        RecyclerView filters = preEdit.findViewById(R.id.id_rl_ocr_edit_change_color_option);
        String name = preEdit.getString(R.string.str_enhance_hd);
        filters.scrollToPosition(filters.getAdapter().getItemCount() - 1);
        Scans.waitUntil("the HD enhance", () -> item(filters, name) != null);
        Scans.tap(item(filters, name));
        Page page = ProjectEditCache.getPreEditHandler().getDocDetail().getPageList().get(0);
        // The wait holds until the page has advance filter type 4 and its HD file exists.
        Scans.waitUntil("the page from the server", () -> page.getPageConfig().getAdvanceFilterType() == 4
                && new File(page.getEnhanceHdFilePath()).isFile());
    }

    /** From the camera to the pre-edit, where the filter list's shadow removal sends the page to the server. */
    private static Activity removeShadow() throws Exception {
        // A single shot leads to the pre-edit, whose first page receives the shadow removal.
        Activity preEdit = Scans.capturePage();
        Scans.preEditPages();
        RecyclerView filters = preEdit.findViewById(R.id.id_rl_ocr_edit_change_color_option);
        String name = preEdit.getString(R.string.str_wipe_shadow);
        // The server filters are at the list's end and item sees only laid-out cells, so the list
        // is scrolled first.
        filters.scrollToPosition(filters.getAdapter().getItemCount() - 1);
        Scans.waitUntil("the server filters", () -> item(filters, name) != null);
        Scans.tap(item(filters, name));
        Page page = ProjectEditCache.getPreEditHandler().getDocDetail().getPageList().get(0);
        Scans.waitUntil("the page from the server", () -> page.getPageConfig().getAdvanceFilterType() == 3
                && new File(page.getShadowFilePath()).isFile());
        return preEdit;
    }

    /** The filter list's item of that name, or null while it is not shown. */
    private static android.view.View item(RecyclerView filters, String name) {
        // Only the children the RecyclerView currently holds are searched, so an item scrolled out
        // of view gives null.
        for (int i = 0; i < filters.getChildCount(); i++) {
            TextView title = filters.getChildAt(i).findViewById(R.id.id_tv_ocr_edit_color_content);
            // contentEquals compares the String with the shown CharSequence, which need not be a
            // String.
            if (title != null && name.contentEquals(title.getText())) {
                // The returned view is the item's row, the view that takes the tap, not its title.
                return filters.getChildAt(i).findViewById(R.id.id_rl_ocr_edit_color_item);
            }
        }
        return null;
    }

    /** The page as saved in the new document, once its picture is written. */
    private static Page saved(String pageId) throws Exception {
        // savedPageDir is asked again in the second test because it may be null until the page's
        // folder exists.
        Scans.waitUntil("the saved page", () -> Scans.savedPageDir(pageId) != null
                && new File(Scans.savedPageDir(pageId), "result.jpg").isFile());
        File dir = Scans.savedPageDir(pageId);
        // The page's folder is passed by its parent, the saved document's folder, with the page id
        // to load from it.
        return PageUtils.loadPage(org.robolectric.RuntimeEnvironment.getApplication(), dir.getParentFile(), pageId);
    }
}
