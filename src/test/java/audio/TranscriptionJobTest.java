/*
 * One long Robolectric test follows a recording from import to a finished transcript and what can
 * be done with it. greeting.wav is imported, which opens the transform page. It is submitted in
 * English, and the test polls until the record's status is 3 and transcript rows are drawn.
 * Playback, Word export, audio sharing and the home banner are then checked. State is shared
 * through AudioRepository.INSTANCE.getCurrentAudio() and AudioJobs.home.
 */
package audio;

import static audio.AudioJobs.click;
import static audio.AudioJobs.text;
import static audio.AudioJobs.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import com.ellevik.scannerhd.audio.repository.AudioRepository;
import com.ellevik.scannerhd.audio.vp.audiomain.AudioMainActivity;
import com.ellevik.scannerhd.audio.vp.submitpage.SubmitActivity;
import com.ellevik.scannerhd.audio.vp.transformpage.TransformActivity;
import com.ellevik.scannerhd.audio.vp.transformpage.TransformFragment;
import com.ellevik.scannerhd.scanner.R;

import org.apache.poi.xwpf.extractor.XWPFWordExtractor;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;

import app.audio.StoragePaths;
import app.record.RecordInfo;
import start.Controls;
import standin.AudioEndpoints;

/**
 * An imported recording submitted in English, transcribed on the server while the app polls, the transcript
 * shown and played back, exported to Word, the recording shared, and the home tab's banner opening it.
 */
@RunWith(RobolectricTestRunner.class)
public class TranscriptionJobTest {

    @Test
    public void englishRecordingIsTranscribedShownPlayedExportedAndShared() throws Exception {
        AudioJobs.start();
        AudioMainActivity hub = AudioJobs.openHub();
        String usercode = AudioJobs.signIn(hub, R.id.fab);
        AudioJobs.importFile(hub, AudioJobs.mediaFile("greeting.wav"));
        // After this import the transform page opens directly, not the hub row.
        TransformActivity imported = AudioJobs.build(TransformActivity.class, AudioJobs.nextStarted(hub, 30));

        click(imported.findViewById(R.id.ll_submit));
        SubmitActivity submit = AudioJobs.build(SubmitActivity.class, AudioJobs.nextStarted(imported, 10));
        assertEquals("greeting", text(submit.getWindow().getDecorView(), R.id.tv_name));
        // The account's time shows as hours:minutes:seconds, so 03:20:00 is 3×60+20 = 200 minutes,
        // the same bound that the remaining time is checked against below.
        assertEquals("03:20:00", text(submit.getWindow().getDecorView(), R.id.tv_my_duration));
        click(submit.findViewById(R.id.rb_en));
        click(submit.findViewById(R.id.ll_submit));
        TransformActivity page = AudioJobs.build(TransformActivity.class, AudioJobs.nextStarted(submit, 30));
        // Starting the transform page finishes the submit page.
        assertTrue(submit.isFinishing());

        RecordInfo record = AudioRepository.INSTANCE.getCurrentAudio();
        ViewGroup transcript = page.findViewById(R.id.ll_text_list);
        // The status and the drawn rows are checked together, with a limit of 120.
        waitFor(() -> Integer.valueOf(3).equals(record.getStatus()) && transcript.getChildCount() > 0, 120);
        assertTrue(text(transcript.getChildAt(0), R.id.tv_content).contains("hello"));
        // The transcript is also kept as JSON at a path keyed by the server id.
        assertTrue(new String(Files.readAllBytes(new File(StoragePaths.getTransJsonPath(record.getServerId())).toPath())).contains("hello"));
        // The remaining time is in milliseconds: under 200×60,000 = 12,000,000 means the
        // transcription used some of it.
        assertTrue((Long) AudioEndpoints.remaining(usercode).get("total_remain_duration") < 200 * 60_000L);

        // ShadowMediaPlayer needs media info registered for this data source before playback: a
        // duration of 4900 ms and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(record.getLocalPath()), new ShadowMediaPlayer.MediaInfo(4900, 0));
        Thread.sleep(1100);
        Controls.tap(Controls.shown(page.findViewById(R.id.iv_play)));
        // While playing, the play button's drawable is created from ic_pause_audio.
        waitFor(() -> shadowOf(((ImageView) page.findViewById(R.id.iv_play)).getDrawable()).getCreatedFromResId() == R.drawable.ic_pause_audio, 10);

        TransformFragment fragment = AudioJobs.fragment(page, TransformFragment.class);
        click(page.findViewById(R.id.ll_export_word));
        // Both dialogs are found by tag in the transform fragment's child fragment manager.
        DialogFragment word = (DialogFragment) fragment.getChildFragmentManager().findFragmentByTag("mExportWordDialog");
        click(word.getDialog().findViewById(R.id.tv_export));
        // The export ends by starting a chooser intent.
        Intent chooser = AudioJobs.nextStarted(page, 30);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The .docx path comes from the server id and the record name, and the file is read with
        // Apache POI to check the speaker label and the spoken word.
        File docx = new File(StoragePaths.createDocxPath(record.getServerId(), record.getName()));
        try (XWPFDocument document = new XWPFDocument(new FileInputStream(docx))) {
            String words = new XWPFWordExtractor(document).getText();
            assertTrue(words.contains("Speaker 1") && words.contains("hello"));
        }

        assertEquals(View.VISIBLE, fragment.rightLayout.getVisibility());
        click(fragment.rightLayout);
        DialogFragment formats = (DialogFragment) fragment.getChildFragmentManager().findFragmentByTag("mSelectExportFormatDialog");
        click(formats.getDialog().findViewById(R.id.rl_audio));
        // The chooser wraps the ACTION_SEND intent in its EXTRA_INTENT.
        Intent shared = AudioJobs.nextStarted(page, 10).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        // Left open: closing a content stream needs java.io opened to Robolectric on this JVM.
        InputStream in = page.getContentResolver().openInputStream((Uri) shared.getParcelableExtra(Intent.EXTRA_STREAM));
        // The shared stream must carry exactly the bytes of the local recording.
        assertArrayEquals(Files.readAllBytes(new File(record.getLocalPath()).toPath()), in.readAllBytes());

        // The home tab, shown while the transcription finished, offers it in its banner.
        click(AudioJobs.home.findViewById(R.id.rl_audio_complete));
        AudioJobs.build(TransformActivity.class, AudioJobs.nextStarted(AudioJobs.home, 10));
        // Opening from the banner makes this record the current audio again.
        assertEquals(record, AudioRepository.INSTANCE.getCurrentAudio());
    }
}
