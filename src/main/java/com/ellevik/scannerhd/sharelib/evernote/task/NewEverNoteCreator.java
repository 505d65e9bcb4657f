/*
 * Builds an Evernote Note from a title, a body text and an optional list of file attachments.
 * create() sets the title and asks getNoteContent for the ENML content, and getNoteContent also
 * adds each attachment to the same note as a Resource. Each attachment file is opened by path and
 * hashed, wrapped with its file name and optional MIME type, and referenced in the content by an
 * en-media tag placed after the body. FileAttachmentData is a Parcelable holder for path, name and
 * MIME, so attachment lists can be written to and rebuilt from a Parcel.
 */
package com.ellevik.scannerhd.sharelib.evernote.task;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.evernote.client.android.EvernoteUtil;
import com.evernote.client.conn.mobile.FileData;
import com.evernote.edam.type.Note;
import com.evernote.edam.type.Resource;
import com.evernote.edam.type.ResourceAttributes;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import app.evernote.note.NoteCreator;

/**
 * Holds its inputs by reference; each create() call builds a new Note and reads every attachment
 * file again.
 */
public class NewEverNoteCreator implements NoteCreator {

    /**
     * The three strings are written to the Parcel as path, fileName, mime, and CREATOR must read
     * them back in that same order.
     */
    public static class FileAttachmentData implements Parcelable {
        private final String path;
        private final String fileName;
        private final String mime;

        public String getFileName() {
            return fileName;
        }

        public String getMimeType() {
            return mime;
        }

        public String getPath() {
            return path;
        }

        public FileAttachmentData(String path, String fileName, String mime) {
            this.path = path;
            this.fileName = fileName;
            this.mime = mime;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(path);
            dest.writeString(fileName);
            dest.writeString(mime);
        }

        public static final Parcelable.Creator<FileAttachmentData> CREATOR = new Parcelable.Creator<FileAttachmentData>() {
            @Override
            public FileAttachmentData createFromParcel(Parcel p) {
                // Java evaluates arguments left to right, so the first readString() fills path,
                // the second fileName and the third mime, matching writeToParcel.
                return new FileAttachmentData(p.readString(), p.readString(), p.readString());
            }

            @Override
            public FileAttachmentData[] newArray(int size) {
                return new FileAttachmentData[size];
            }
        };
    }

    private final String title;
    private final String body;
    /**
     * May be null or empty, and either case yields a note with the body only and no resources.
     */
    private final List<FileAttachmentData> attachments;

    public NewEverNoteCreator(
            String title,
            String body,
            List<FileAttachmentData> attachments) {
        this.title = title;
        this.body = body;
        this.attachments = attachments;
    }

    @Override
    public Note create() throws IOException {
        final Note note = new Note();
        note.setTitle(title);

        // getNoteContent adds resources to the note passed in, so it must be the same note that is
        // returned.
        String noteContent = getNoteContent(attachments, body, note);
        note.setContent(noteContent);

        return note;
    }

    private String getNoteContent(
            List<FileAttachmentData> attachments,
            String text,
            Note note) throws IOException {

        String noteContent;
        // A null list and an empty list both go to the plain-text branch below.
        if(attachments != null && attachments.size() != 0){
            final int imageCount = attachments.size();
            StringBuilder builder = new StringBuilder();

            //append notes attachment statement...
            builder.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\"><en-note>")
                    .append(text == null ? " " : text);

            //append resources statement...
            for(int i = 0; i < imageCount; i++){
                // Declared outside the try so the finally block can close it.
                InputStream inputStream = null;

                try {
                    FileAttachmentData data = attachments.get(i);
                    inputStream = new BufferedInputStream(new FileInputStream(data.getPath()));
                    // The stream is read here only to compute the resource hash; the File object
                    // passed to FileData below carries the content.
                    byte[] resourceData = EvernoteUtil.hash(inputStream);

                    final FileData fileData = new FileData(resourceData, new File(data.getPath()));

                    ResourceAttributes attributes = new ResourceAttributes();
                    attributes.setFileName(data.getFileName());

                    final Resource resource = new Resource();
                    resource.setData(fileData);
                    // The MIME type is set only when non-empty; otherwise the resource keeps no
                    // MIME value.
                    if(!TextUtils.isEmpty(data.getMimeType())){
                        resource.setMime(data.getMimeType());
                    }

                    resource.setAttributes(attributes);

                    // Resources are added in list order, and each en-media tag is appended right
                    // after, so tags follow the same order as the note's resources.
                    note.addToResources(resource);
                    builder.append(EvernoteUtil.createEnMediaTag(resource));

                } finally {
                    // Closing in finally runs even when hashing fails; any IOException still
                    // propagates, so create() throws and returns no note, even though earlier
                    // attachments were already added to it.
                    if (inputStream != null) {
                        inputStream.close();
                    }
                }
            }

            //append end
            builder.append("</en-note>");
            noteContent = builder.toString();

        } else {
            // Same ENML wrapper as the attachment branch, and a null body becomes a single space
            // here too.
            noteContent =  "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                    + "<!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\">"
                    + "<en-note>" + (text == null ? " " : text) + "</en-note>";
        }

        return noteContent;
    }
}
