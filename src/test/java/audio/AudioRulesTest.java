/*
 * Robolectric tests that drive the signed-in audio hub through the AudioJobs helpers and then
 * check what the repository, local storage and the server hold. The shared submit helper imports a
 * media file, opens its row's submit page, picks a language and submits, returning the RecordInfo
 * that the tests then poll with waitFor. One test follows a transcribed recording through
 * reopening, renaming and deleting, one a video whose audio cannot be read, and one a picker
 * result that points at a missing file.
 */
package audio;

import static audio.AudioJobs.click;
import static audio.AudioJobs.inBackground;
import static audio.AudioJobs.row;
import static audio.AudioJobs.stored;
import static audio.AudioJobs.text;
import static audio.AudioJobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.ellevik.scannerhd.audio.http.AudioRequest;
import com.ellevik.scannerhd.audio.repository.AudioRepository;
import com.ellevik.scannerhd.audio.vp.audiomain.AudioMainActivity;
import com.ellevik.scannerhd.audio.vp.submitpage.SubmitActivity;
import com.ellevik.scannerhd.scanner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import app.audio.StoragePaths;
import app.record.RecordInfo;

/**
 * The rules the audio jobs rest on: the server's copy of a submitted recording, a video without audio, and a picked
 * document that cannot be read.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioRulesTest {

    /** Submits the recording of that name from its row in the hub (status "To text" opens the submit page). */
    private static RecordInfo submit(AudioMainActivity hub, String name, int language) throws Exception {
        // The import starts a screen that is awaited and passed over; the record it made is then
        // the repository's current audio, and the row is found by that record's name.
        AudioJobs.importFile(hub, AudioJobs.mediaFile(name));
        AudioJobs.nextStarted(hub, 30);
        RecordInfo record = AudioRepository.INSTANCE.getCurrentAudio();
        // The row's status button opens the submit page, which is built from the intent it
        // started.
        click(row(hub, record.getName()).findViewById(R.id.btn_radio_status));
        SubmitActivity submit = AudioJobs.build(SubmitActivity.class, AudioJobs.nextStarted(hub, 10));
        // The language argument is a radio button's view id, such as R.id.rb_fr.
        click(submit.findViewById(language));
        click(submit.findViewById(R.id.ll_submit));
        // The returned record is the same object that the callers poll for status changes.
        AudioJobs.nextStarted(submit, 30);
        return record;
    }

    @Test
    public void submittedRecordingIsListedFromTheServerAndRenamedAndDeletedThere() throws Exception {
        AudioJobs.start();
        AudioMainActivity hub = AudioJobs.openHub();
        AudioJobs.signIn(hub, R.id.fab);
        RecordInfo record = submit(hub, "talk.wav", R.id.rb_fr);
        waitFor(() -> Integer.valueOf(3).equals(record.getStatus()), 60);
        // Once the status reads 3, no local copy of the audio id is stored.
        assertNull(stored(record.getAudioId()));

        hub.finish();
        // A fresh hub must still list the recording with the success status, renamed and deleted
        // through its row.
        AudioMainActivity again = AudioJobs.reopenHub();
        View row = row(again, "talk");
        assertEquals(again.getString(R.string.str_audio_to_text_success), text(row, R.id.tv_status));
        click(row.findViewById(R.id.cb_radio_check));
        click(again.findViewById(R.id.ll_rename));
        // The rename prompt is the latest dialog shown, and iv_content is its text field.
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.iv_content)).setText("french talk");
        click(rename.findViewById(R.id.iv_ok));
        row = row(again, "french talk");
        // The request runs off the main thread through inBackground; the server's task name must
        // match the new name.
        assertEquals("french talk", inBackground(() -> AudioRequest.INSTANCE.getTaskDetail(record.getServerId())).body().getPayload().getTaskName());

        click(row.findViewById(R.id.cb_radio_check));
        click(again.findViewById(R.id.ll_delete));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos));
        // The local copy lives at the project directory, then the audio id, then the original file
        // name.
        File copy = new File(StoragePaths.getAudioProjectDir(), record.getAudioId() + "/talk.wav");
        waitFor(() -> !copy.exists(), 20);
        // After deletion the server's detail has no payload.
        assertNull(inBackground(() -> AudioRequest.INSTANCE.getTaskDetail(record.getServerId())).body().getPayload());
    }

    @Test
    public void videoWhoseAudioTrackCannotBeReadIsNotSent() throws Exception {
        AudioJobs.start();
        AudioMainActivity hub = AudioJobs.openHub();
        AudioJobs.signIn(hub, R.id.fab);
        RecordInfo record = submit(hub, "clip.mp4", R.id.rb_en);
        assertTrue(record.isVideo());
        // After processing ends, the video has no server id, its stored copy is kept and its
        // status is 1.
        waitFor(() -> !AudioRepository.INSTANCE.isAudioInProgress(record), 30);
        assertNull(record.getServerId());
        assertNotNull(stored(record.getAudioId()));
        assertEquals(Integer.valueOf(1), record.getStatus());
    }

    /** The picker hands back a document whose file is gone: the import is reported as failed. */
    @Test
    public void pickedDocumentThatCannotBeOpenedIsReportedAsAFailedImport() throws Exception {
        AudioJobs.start();
        AudioMainActivity hub = AudioJobs.openHub();
        AudioJobs.signIn(hub, R.id.fab);
        click(hub.findViewById(R.id.fab));
        // The picker's intent is answered with a content URI whose file does not exist, and the
        // failure shows as a toast.
        Intent picker = shadowOf(hub).getNextStartedActivityForResult().intent;
        Uri gone = Uri.parse("content://com.ellevik.scannerhd.scanner.fileProvider/external/Music/gone.wav");
        shadowOf(hub).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(gone));
        waitFor(() -> hub.getString(R.string.str_import_fail).equals(AudioJobs.toast()), 20);
    }
}
