package audio;

import static audio.AudioJobs.click;
import static audio.AudioJobs.text;
import static audio.AudioJobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.ellevik.scannerhd.audio.repository.AudioRepository;
import com.ellevik.scannerhd.audio.vp.audiohome.AudioHomeFragment;
import com.ellevik.scannerhd.audio.vp.audiomain.AudioMainActivity;
import com.ellevik.scannerhd.audio.vp.audiomine.AudioMineFragment;
import com.ellevik.scannerhd.audio.vp.mytransform.MyTransformActivity;
import com.ellevik.scannerhd.audio.vp.orderlist.OrderListActivity;
import com.ellevik.scannerhd.audio.vp.submitpage.SubmitActivity;
import com.ellevik.scannerhd.scanner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import account.Screens;
import app.record.RecordInfo;
import standin.AudioEndpoints;

/**
 * The hub's Me tab (behind sign-in): the user's name and the transcription time that the server holds, with the hub's header, after a
 * transcription and after a purchase elsewhere, My transcriptions, the orders of time with the one that lasts longest, and the buy-time
 * sheet, whose purchase this version doesn't offer.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioMineJobTest {

    @Test
    public void meTabShowsTimeTranscriptionsOrdersAndTheBuySheet() throws Exception {
        AudioJobs.start();
        AudioMainActivity hub = AudioJobs.openHub();
        String usercode = AudioJobs.signIn(hub, R.id.tv_mine);
        AudioJobs.importFile(hub, AudioJobs.mediaFile("lecture.wav"));
        AudioJobs.nextStarted(hub, 30);
        click(AudioJobs.row(hub, "lecture").findViewById(R.id.btn_radio_status));
        SubmitActivity submit = AudioJobs.build(SubmitActivity.class, AudioJobs.nextStarted(hub, 10));
        click(submit.findViewById(R.id.rb_de));
        click(submit.findViewById(R.id.ll_submit));
        AudioJobs.nextStarted(submit, 30);
        RecordInfo lecture = AudioRepository.INSTANCE.getCurrentAudio();
        waitFor(() -> Integer.valueOf(3).equals(lecture.getStatus()), 60);

        // The hub left open shows the time that the server holds after the transcription, and after a purchase of
        // time on another device while the app was in the background.
        View me = showsServerTime(hub, usercode);
        AudioEndpoints.grantMinutes(usercode, 600, 90);
        AudioEndpoints.grantMinutes(usercode, 300, 30);
        Screens.leaveAndReturn(hub);
        showsServerTime(hub, usercode);
        assertEquals(hub.getString(R.string.presonal_center_no_set), text(me, R.id.tv_nickname));

        click(me.findViewById(R.id.rl_my_transform));
        MyTransformActivity mine = AudioJobs.build(MyTransformActivity.class, AudioJobs.nextStarted(hub, 10));
        ViewGroup transcriptions = mine.findViewById(R.id.rv_list);
        waitFor(() -> transcriptions.getChildCount() == 1, 10);
        assertEquals("lecture", text(transcriptions.getChildAt(0), R.id.tv_name));

        click(AudioJobs.fragment(hub, AudioMineFragment.class).rightLayout);
        OrderListActivity orders = AudioJobs.build(OrderListActivity.class, AudioJobs.nextStarted(hub, 10));
        ViewGroup rows = orders.findViewById(R.id.rv_list);
        waitFor(() -> rows.getChildCount() == 3, 20);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            names.add(text(rows.getChildAt(i), R.id.tv_name));
        }
        assertTrue(names.containsAll(Arrays.asList(hub.getString(R.string.str_audio_package_minute, "200"),
                hub.getString(R.string.str_audio_package_minute, "600"), hub.getString(R.string.str_audio_package_minute, "300"))));
        assertEquals("audio_600min", AudioRepository.INSTANCE.getLatestExpiringAudio().getProductId());

        click(me.findViewById(R.id.tv_buy));
        DialogFragment sheet = (DialogFragment) AudioJobs.fragment(hub, AudioMineFragment.class)
                .getChildFragmentManager().findFragmentByTag("BuyDurationDialog");
        click(sheet.getDialog().findViewById(R.id.ll_buy));
        assertEquals(hub.getString(R.string.str_radio_vip_not_support), AudioJobs.toast());
        assertTrue(sheet.isAdded());
    }

    /** The Me tab's total, bought and free time, and the home tab's header, as the server holds them. */
    private static View showsServerTime(AudioMainActivity hub, String usercode) throws Exception {
        click(hub.findViewById(R.id.tv_mine));
        View me = AudioJobs.fragment(hub, AudioMineFragment.class).getView();
        Map<String, Object> held = AudioEndpoints.remaining(usercode);
        waitFor(() -> duration(held, "total_remain_duration").equals(text(me, R.id.tv_total_duration)), 20);
        assertEquals(duration(held, "remain_duration"), text(me, R.id.tv_buy_time));
        assertEquals(duration(held, "trail_remain_duration"), text(me, R.id.tv_gift_duration));
        click(hub.findViewById(R.id.tv_home));
        assertEquals(duration(held, "total_remain_duration"), text(AudioJobs.fragment(hub, AudioHomeFragment.class).getView(), R.id.tv_duration));
        click(hub.findViewById(R.id.tv_mine));
        return me;
    }

    /** The time of the field as the tab shows it, hours:minutes:seconds. */
    private static String duration(Map<String, Object> held, String field) {
        long seconds = ((Number) held.get(field)).longValue() / 1000;
        return String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
