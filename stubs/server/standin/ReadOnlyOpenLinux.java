/*
 * Test host, not the app's code: Robolectric's Linux.open takes the file's mode from the permission bits instead
 * of the open flags, so every read (BitmapFactory.decodeFile among them) opens the file for writing and leaves an
 * empty file where there was none; on a phone reading a missing file fails and creates nothing. This shadow
 * (robolectric.properties) opens for reading only what the flags open for reading.
 */
package standin;

import android.system.ErrnoException;
import android.system.OsConstants;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLinux;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.RandomAccessFile;

import libcore.io.Linux;

@Implements(value = Linux.class, minSdk = 26, isInAndroidSdk = false)
public class ReadOnlyOpenLinux extends ShadowLinux {

    @Implementation
    @Override
    protected FileDescriptor open(String path, int flags, int mode) throws ErrnoException {
        if ((flags & OsConstants.O_ACCMODE) != OsConstants.O_RDONLY) {
            return super.open(path, flags, mode);
        }
        try {
            return new RandomAccessFile(path, "r").getFD();
        } catch (IOException e) {
            throw new ErrnoException("open", OsConstants.ENOENT);
        }
    }
}
