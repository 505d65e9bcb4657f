/*
 * Wraps blocking Drive calls in Play Services tasks that run on one private single-thread
 * executor, so calls run one at a time in the order they are made. createFolder returns the new
 * folder's id, which uploadFile takes as the parent of the file it uploads. An IOException fails
 * the returned task.
 */
package drive;

import com.google.api.client.http.FileContent;
import com.google.api.services.drive.model.File;

import java.io.IOException;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.api.services.drive.Drive;

public class DriveFileService {
    private final Executor executor = Executors.newSingleThreadExecutor();
    private final Drive driveService;

    public DriveFileService(Drive driveService){
        this.driveService = driveService;
    }

    public Task<String> createFolder(final String folderName){
        return Tasks.call(executor, new Callable<String>() {
            @Override
            public String call() throws IOException {
                File metadata = new File();
                metadata.setName(folderName);
                // This mime type is what makes Drive create a folder rather than an empty file.
                metadata.setMimeType("application/vnd.google-apps.folder");

                // Only the id field is requested, as it is the one value returned.
                File googleFile = driveService.files().create(metadata).setFields("id").execute();
                return googleFile.getId();
            }
        });
    }

    public Task<Void> uploadFile(final String path, final String name, final String folderId){
        return Tasks.call(executor, new Callable<Void>() {
            @Override
            public Void call() throws IOException {
                final File googleFile = new File().setParents(Collections.singletonList(folderId)).setName(name);
                final FileContent mediaContent = new FileContent(null, new java.io.File(path));
                // The file is created inside folderId. The response asks only for id and parents
                // and is discarded.
                driveService.files().create(googleFile, mediaContent).setFields("id, parents").execute();
                return null;
            }
        });
    }
}
