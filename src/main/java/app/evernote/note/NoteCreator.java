package app.evernote.note;

import com.evernote.edam.type.Note;

import java.io.IOException;

/**
 * Builds the note that the Evernote upload sends.
 */
public interface NoteCreator {
    Note create() throws IOException;
}
