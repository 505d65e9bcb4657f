/*
 * Stand-in server, cloud drives area: the upload endpoints of Google Drive (drive/), Dropbox (2/files/upload,
 * on https's own port, since Dropbox's client takes a host without a port) and Evernote's note store
 * (evernote/notestore), which the share sheet's uploads reach through their client libraries (see
 * StandInServer). Each keeps what it receives under drive/, dropbox/ and evernote/ of the server's files,
 * with the names in the order they came.
 */
package standin;

import com.evernote.edam.type.Note;
import com.evernote.edam.type.Resource;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TMessage;
import com.evernote.thrift.protocol.TMessageType;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;
import com.evernote.thrift.transport.TTransport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class CloudDriveEndpoints {

    private static final Pattern JSON_NAME = Pattern.compile("\"name\"\\s*:\\s*\"([^\"]*)\"");
    private static final Pattern JSON_PATH = Pattern.compile("\"path\"\\s*:\\s*\"([^\"]*)\"");
    private static final Pattern JSON_PARENT = Pattern.compile("\"parents\"\\s*:\\s*\\[\\s*\"([^\"]*)\"");

    /** What each service received, by service ("drive", "dropbox", "evernote"): file names in order. */
    private static final Map<String, List<String>> received = new LinkedHashMap<>();
    /** The ids of the folders created on Drive. */
    private static final List<String> driveFolders = new ArrayList<>();
    /** Drive's upload sessions: the file name that each session's bytes are stored under. */
    private static final Map<String, String> driveSessions = new LinkedHashMap<>();

    static void register(StandInServer server) {
        server.on("drive/", request -> drive(server, request));
        server.on("upload/drive/", request -> drive(server, request));
        server.on("2/files/upload", request -> dropboxUpload(server, request));
        server.on("evernote/notestore", request -> evernoteNoteStore(server, request));
    }

    /** The names of the files that the service received, in order. */
    public static synchronized List<String> received(String service) {
        return new ArrayList<>(received.getOrDefault(service, Collections.emptyList()));
    }

    /** A file that the service received. */
    public static File receivedFile(String service, String name) {
        return running().file(service + "/" + name);
    }

    public static synchronized void clear() {
        received.clear();
    }

    private static StandInServer running() {
        try {
            return StandInServer.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static synchronized void keep(StandInServer server, String service, String name, byte[] data) throws Exception {
        Files.write(server.file(service + "/" + name).toPath(), data);
        received.computeIfAbsent(service, key -> new ArrayList<>()).add(name);
    }

    /**
     * Drive v3 under the root drive/: a folder is created from its metadata (drive/drive/v3/files), a file
     * through a resumable upload (upload/drive/v3/files?uploadType=resumable, on the host's root as the client
     * builds it, then the bytes to the session's address).
     */
    private static StandInServer.Reply drive(StandInServer server, StandInServer.Request request) throws Exception {
        if (request.path.startsWith("drive/session/")) {
            String name = driveSessions.remove(request.path.substring("drive/session/".length()));
            if (name == null) {
                return new StandInServer.Reply(404, "application/json", "{}".getBytes());
            }
            keep(server, "drive", name, request.body);
            return driveFile(name, UUID.randomUUID().toString());
        }
        byte[] metadata = "gzip".equals(request.value("Content-Encoding"))
                ? new java.util.zip.GZIPInputStream(new ByteArrayInputStream(request.body)).readAllBytes() : request.body;
        String name = match(JSON_NAME, new String(metadata, "UTF-8"));
        if ("resumable".equals(request.params.get("uploadType"))) {
            if (!driveFolders.contains(match(JSON_PARENT, new String(metadata, "UTF-8")))) {
                return new StandInServer.Reply(404, "application/json",
                        "{\"error\":{\"code\":404,\"message\":\"File not found\"}}".getBytes());
            }
            String session = UUID.randomUUID().toString();
            driveSessions.put(session, name);
            return new StandInServer.Reply(200, "application/json", new byte[0])
                    .header("Location", server.url("drive/session/" + session));
        }
        String folder = UUID.randomUUID().toString();
        driveFolders.add(folder);
        return driveFile(name, folder);
    }

    private static StandInServer.Reply driveFile(String name, String id) {
        Map<String, Object> file = new LinkedHashMap<>();
        file.put("id", id);
        file.put("name", name);
        return StandInServer.Reply.json(file);
    }

    /** Dropbox v2 files/upload: the path in the Dropbox-API-Arg header, the bytes as the body. */
    private static StandInServer.Reply dropboxUpload(StandInServer server, StandInServer.Request request) throws Exception {
        String path = match(JSON_PATH, request.value("Dropbox-API-Arg"));
        String name = path.substring(path.lastIndexOf('/') + 1);
        keep(server, "dropbox", name, request.body);
        Map<String, Object> metadata = new LinkedHashMap<>();
        metadata.put(".tag", "file");
        metadata.put("name", name);
        metadata.put("id", "id:" + UUID.randomUUID());
        metadata.put("client_modified", "2024-01-01T00:00:00Z");
        metadata.put("server_modified", "2024-01-01T00:00:00Z");
        metadata.put("rev", "0123456789abcdef");
        metadata.put("size", request.body.length);
        metadata.put("path_lower", path.toLowerCase());
        metadata.put("path_display", path);
        return StandInServer.Reply.json(metadata);
    }

    /**
     * Evernote's note store over Thrift: createNote keeps the note's attachments and answers with the note
     * and a new guid.
     */
    private static StandInServer.Reply evernoteNoteStore(StandInServer server, StandInServer.Request request) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        TBinaryProtocol in = new TBinaryProtocol(new StreamTransport(new ByteArrayInputStream(request.body), null));
        TBinaryProtocol reply = new TBinaryProtocol(new StreamTransport(null, out));
        TMessage message = in.readMessageBegin();
        if (!"createNote".equals(message.name)) {
            return new StandInServer.Reply(400, "text/plain", ("not stood in: " + message.name).getBytes());
        }
        Note note = null;
        in.readStructBegin();
        for (TField field = in.readFieldBegin(); field.type != TType.STOP; field = in.readFieldBegin()) {
            if (field.id == 2 && field.type == TType.STRUCT) {
                note = new Note();
                note.read(in);
            } else {
                TProtocolUtil.skip(in, field.type);
            }
            in.readFieldEnd();
        }
        in.readStructEnd();
        in.readMessageEnd();
        if (note.getResources() != null) {
            for (Resource resource : note.getResources()) {
                keep(server, "evernote", resource.getAttributes().getFileName(), resource.getData().getBody());
            }
        }
        note.setGuid(UUID.randomUUID().toString());
        reply.writeMessageBegin(new TMessage("createNote", TMessageType.REPLY, message.seqid));
        reply.writeStructBegin(new TStruct("createNote_result"));
        reply.writeFieldBegin(new TField("success", TType.STRUCT, (short) 0));
        note.write(reply);
        reply.writeFieldEnd();
        reply.writeFieldStop();
        reply.writeStructEnd();
        reply.writeMessageEnd();
        return new StandInServer.Reply(200, "application/x-thrift", out.toByteArray());
    }

    private static String match(Pattern pattern, String text) {
        Matcher matcher = pattern.matcher(String.valueOf(text));
        return matcher.find() ? matcher.group(1) : "";
    }

    /** A Thrift transport over a request body or a reply's bytes. */
    private static final class StreamTransport extends TTransport {
        private final ByteArrayInputStream in;
        private final ByteArrayOutputStream out;

        StreamTransport(ByteArrayInputStream in, ByteArrayOutputStream out) {
            this.in = in;
            this.out = out;
        }

        @Override
        public boolean isOpen() {
            return true;
        }

        @Override
        public void open() {
        }

        @Override
        public void close() {
        }

        @Override
        public int read(byte[] buffer, int offset, int length) throws com.evernote.thrift.transport.TTransportException {
            int count = in.read(buffer, offset, length);
            if (count < 0) {
                throw new com.evernote.thrift.transport.TTransportException("end of the request");
            }
            return count;
        }

        @Override
        public void write(byte[] buffer, int offset, int length) {
            out.write(buffer, offset, length);
        }
    }
}
