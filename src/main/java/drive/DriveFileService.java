package drive;

import com.google.api.client.http.FileContent;
import com.google.api.services.drive.model.File;

import java.io.IOException;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import s4.g_2;
import s4.j_2;
import x5.a_2;

public class DriveFileService {
    /**
     * A single thread runs Drive calls in submission order. An upload queued after createFolder
     * starts only when the folder call is done.
     */
    private final Executor executor = Executors.newSingleThreadExecutor();
    private final a_2 driveService;

    public DriveFileService(a_2 driveService){
        this.driveService = driveService;
    }

    public g_2<String> createFolder(final String folderName){
        return j_2.c(executor, new Callable<String>() {
            @Override
            public String call() throws IOException {
                File metadata = new File();
                metadata.setName(folderName);
                // This MIME type makes Drive create a folder rather than a file.
                metadata.setMimeType("application/vnd.google-apps.folder");

                File googleFile = driveService.l().a(metadata).t("id").e();
                // The returned id is the value uploadFile expects as folderId.
                return googleFile.getId();
            }
        });
    }

    public g_2<Void> uploadFile(final String path, final String name, final String folderId){
        return j_2.c(executor, new Callable<Void>() {
            @Override
            public Void call() throws IOException {
                // The file gets exactly one parent, the given folder.
                final File googleFile = new File().setParents(Collections.singletonList(folderId)).setName(name);
                final FileContent mediaContent = new FileContent(null, new java.io.File(path));
                driveService.l().b(googleFile, mediaContent).t("id, parents").e();
                return null;
            }
        });
    }
}
