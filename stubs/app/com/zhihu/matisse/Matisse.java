/*
 * Stand-in for the Matisse album picker (not served by a registry). It opens the system picker
 * for the chosen picture types and reads back what that picker returns, dropping pictures of a
 * refused type, pictures a filter refuses and those past the allowed count.
 */
package com.zhihu.matisse;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;

import com.zhihu.matisse.internal.entity.Item;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.matisse.MimeTypeFilter;

public final class Matisse {

    private static Selection current;

    private Matisse() {
    }

    public static Selection from(Activity activity) {
        current = new Selection(activity);
        return current;
    }

    /**
     * Forgets the last selection's settings.
     */
    public static void reset() {
        current = null;
    }

    /**
     * The pictures the system picker returned in data, in order, less the refused ones.
     */
    public static List<Uri> obtainResult(Context context, Intent data) {
        List<Uri> uris = new ArrayList<>();
        if (data == null) {
            return uris;
        }
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        Selection selection = current;
        if (selection == null) {
            return uris;
        }
        List<Uri> accepted = new ArrayList<>();
        ContentResolver resolver = context.getContentResolver();
        for (Uri uri : uris) {
            // The count limit and the filters apply only after the pick and drop pictures
            // silently, whereas Matisse checks them while the user picks and shows the filter's
            // reason.
            if (accepted.size() >= selection.maxSelectable) {
                break;
            }
            if (selection.accepts(context, resolver, uri)) {
                accepted.add(uri);
            }
        }
        return accepted;
    }

    /**
     * Width and height of the picture, or (0, 0) when it can't be read.
     */
    public static Point imageBounds(ContentResolver resolver, Uri uri) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = resolver.openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        } catch (Exception e) {
            return new Point(0, 0);
        }
        return new Point(Math.max(options.outWidth, 0), Math.max(options.outHeight, 0));
    }

    public static float sizeInMegabytes(long bytes) {
        return bytes / 1024f / 1024f;
    }

    /**
     * The settings of one album pick, ending in forResult.
     */
    public static final class Selection {
        private final Activity activity;
        private Set<MimeType> types = new HashSet<>();
        private Set<MimeType> disabledTypes = new HashSet<>();
        private final List<MimeTypeFilter> filters = new ArrayList<>();
        private int maxSelectable = 1;

        Selection(Activity activity) {
            this.activity = activity;
        }

        public Selection types(Set<MimeType> selectable, Set<MimeType> disabled) {
            this.types = selectable;
            this.disabledTypes = disabled;
            return this;
        }

        /**
         * countable, showPreview, gridColumns, orientation, thumbnailScale and imageEngine do
         * nothing in this stub, while Matisse applies each to its album screen.
         */
        public Selection countable(boolean countable) {
            return this;
        }

        public Selection showPreview(boolean showPreview) {
            return this;
        }

        public Selection maxSelectable(int maxSelectable) {
            this.maxSelectable = maxSelectable;
            return this;
        }

        public Selection requestTag(int tag) {
            return this;
        }

        public Selection gridColumns(int columns) {
            return this;
        }

        public Selection addFilter(MimeTypeFilter filter) {
            filters.add(filter);
            return this;
        }

        public Selection orientation(int orientation) {
            return this;
        }

        public Selection thumbnailScale(float scale) {
            return this;
        }

        public Selection imageEngine(ImageEngine engine) {
            return this;
        }

        /**
         * Opens the system picker; its answer comes back to the activity's onActivityResult with
         * requestCode.
         */
        public void forResult(int requestCode) {
            // This opens the system picker, unlike Matisse, which shows its own album grid.
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            String[] mimeTypes = new String[types.size()];
            int i = 0;
            for (MimeType type : types) {
                mimeTypes[i++] = type.getMimeTypeName();
            }
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxSelectable > 1);
            activity.startActivityForResult(intent, requestCode);
        }

        boolean accepts(Context context, ContentResolver resolver, Uri uri) {
            for (MimeType type : disabledTypes) {
                if (type.checkType(resolver, uri)) {
                    return false;
                }
            }
            long size = 0;
            // The size is found by reading the whole stream, while Matisse takes it from
            // MediaStore.
            try (InputStream in = resolver.openInputStream(uri)) {
                byte[] buffer = new byte[8192];
                int read;
                while (in != null && (read = in.read(buffer)) > 0) {
                    size += read;
                }
            } catch (Exception e) {
                return false;
            }
            Item item = new Item(uri, size);
            for (MimeTypeFilter filter : filters) {
                if (filter.createIncapableCause(context, item) != null) {
                    return false;
                }
            }
            return true;
        }
    }
}
