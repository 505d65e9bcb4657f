package audio;

import static audio.AudioJobs.click;
import static audio.AudioJobs.row;
import static audio.AudioJobs.stored;
import static audio.AudioJobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.ellevik.scannerhd.audio.repository.AudioRepository;
import com.ellevik.scannerhd.audio.vp.audiomain.AudioMainActivity;
import com.ellevik.scannerhd.audio.vp.transformpage.TransformActivity;
import com.ellevik.scannerhd.scanner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import app.audio.StoragePaths;
import app.record.RecordInfo;

/** The audio hub's list, importing a recording through the system picker, renaming and deleting it. */
@RunWith(RobolectricTestRunner.class)
public class AudioHubJobTest {

    @Test
    public void importedRecordingIsListedRenamedAndDeleted() throws Exception {
        AudioJobs.start();
        AudioMainActivity hub = AudioJobs.openHub();
        // The import button is the sign-in gate while signed out, so it is tapped once to sign in
        // and again to import.
        AudioJobs.signIn(hub, R.id.fab);

        AudioJobs.importFile(hub, AudioJobs.mediaFile("interview.wav"));
        // Import opens TransformActivity once the app's background work finishes, within 30
        // seconds.
        AudioJobs.build(TransformActivity.class, AudioJobs.nextStarted(hub, 30));
        RecordInfo record = AudioRepository.INSTANCE.getCurrentAudio();
        // The picked file is copied under a folder named after the record's audio id, keeping its
        // original file name.
        File copy = new File(StoragePaths.getAudioProjectDir(), record.getAudioId() + "/interview.wav");
        assertTrue(copy.isFile());
        assertEquals("interview", stored(record.getAudioId()).getName());
        View row = row(hub, "interview");
        assertEquals(hub.getString(R.string.str_audio_to_text_normal), AudioJobs.text(row, R.id.tv_status));

        // Ticking the row's checkbox selects it, so the hub's rename and delete actions work on
        // this record.
        click(row.findViewById(R.id.cb_radio_check));
        click(hub.findViewById(R.id.ll_rename));
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.iv_content)).setText("meeting");
        click(rename.findViewById(R.id.iv_ok));
        row = row(hub, "meeting");
        assertEquals("meeting", stored(record.getAudioId()).getName());
        // Renaming also renames the copy on disk, so only meeting.wav remains.
        assertTrue(new File(copy.getParentFile(), "meeting.wav").isFile());
        assertFalse(copy.exists());

        click(row.findViewById(R.id.cb_radio_check));
        click(hub.findViewById(R.id.ll_delete));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos));
        // Deletion happens in the background, so the test waits until the file is gone and only
        // then checks that the database record is removed.
        waitFor(() -> !new File(copy.getParentFile(), "meeting.wav").exists(), 20);
        assertNull(stored(record.getAudioId()));
    }
}
