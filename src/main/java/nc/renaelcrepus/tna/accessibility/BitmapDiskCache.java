/*
 * Stores image data as files under a cache directory, using a second directory when the main one
 * is missing and cannot be created. File paths come from the nameGenerator through getCacheFile,
 * and get returns that same path whether or not a file exists there. Both writeStream and save
 * write to a sibling ".tmp" file first and rename it onto the final path only when writing
 * succeeded. On failure they delete the temporary file, so a failed write never replaces the final
 * file.
 */
package nc.renaelcrepus.tna.accessibility;

import android.graphics.Bitmap;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Base disk cache. Implements common functionality for disk cache
 * image
 */
public abstract class BitmapDiskCache implements ImageCache {
    public static final Bitmap.CompressFormat DEFAULT_FORMAT = Bitmap.CompressFormat.PNG;

    public final File cacheDir;
    /**
     * May be null; it is used only when cacheDir is absent and cannot be created.
     */
    public final File fallbackDir;
    public final FileNameGenerator nameGenerator;

    /**
     * Used both as the BufferedOutputStream size and as the chunk size passed to StreamUtils.copy.
     */
    public int bufferSize = 32 * 1024; // 32 Kb
    public Bitmap.CompressFormat compressFormat = DEFAULT_FORMAT;
    /**
     * Passed to Bitmap.compress; with the default PNG format the platform ignores it, because PNG
     * is lossless.
     */
    public int quality = 100;

    /**
     * @param cacheDir           Main directory for caching file (should be an application cache directory)
     */
    public BitmapDiskCache(File cacheDir, File fallbackDir, FileNameGenerator nameGenerator) {
        // fallbackDir is not checked, so null is allowed for it.
        if (cacheDir == null) {
            throw new IllegalArgumentException("cacheDir argument must be not null");
        }
        if (nameGenerator == null) {
            throw new IllegalArgumentException("fileNameGenerator argument must be not null");
        }
        this.cacheDir = cacheDir;
        this.fallbackDir = fallbackDir;
        this.nameGenerator = nameGenerator;
    }

    @Override
    public File get(String key) {
        return getCacheFile(key);
    }

    @Override
    public boolean writeStream(String key, InputStream stream, ProgressListener listener) throws IOException {
        File file = getCacheFile(key);
        File tmpFile = new File(file.getAbsolutePath() + ".tmp");
        boolean loaded = false;
        try {
            // If opening the temporary file throws, the exception escapes, but the outer finally
            // still runs with loaded false and deletes any temporary file.
            OutputStream os = new BufferedOutputStream(new FileOutputStream(tmpFile), bufferSize);
            try {
                loaded = StreamUtils.copy(stream, os, listener, bufferSize);
            } finally {
                try {
                    // Closing flushes the last buffer, so a close error counts as a failed copy.
                    os.close();
                } catch (Exception e) {
                    loaded = false;
                }
            }
        } finally {
            // Short-circuit order matters: the rename is tried only when the copy and the close
            // both succeeded.
            if (!loaded || !tmpFile.renameTo(file)) {
                loaded = false;
            }
            if (!loaded) {
                tmpFile.delete();
            }

        }
        return loaded;
    }

    @Override
    public boolean save(String key, Bitmap bitmap) throws FileNotFoundException {
        File file = getCacheFile(key);
        File tmpFile = new File(file.getAbsolutePath() + ".tmp");
        // This is opened outside the try, so a FileNotFoundException escapes before any cleanup,
        // and the bitmap is not recycled in that case.
        OutputStream os =  new BufferedOutputStream(new FileOutputStream(tmpFile), bufferSize);
        boolean savedSuccessfully = false;
        try {
            savedSuccessfully = bitmap.compress(compressFormat, quality, os);
        } finally {
            try {
                os.close();
            } catch (Exception e){
                savedSuccessfully = false;
            }
            if (!savedSuccessfully
                    || !tmpFile.renameTo(file)) {
                savedSuccessfully = false;
            }
            if (!savedSuccessfully) {
                tmpFile.delete();
            }
        }

        // Runs after success and after failure whenever no exception escaped, so callers must not
        // use the bitmap after save returns.
        bitmap.recycle();
        return savedSuccessfully;
    }

    public File getCacheFile(String imageUri) {
        String fileName = nameGenerator.generate(imageUri);
        File dir = cacheDir;
        // Example: if cacheDir is missing, mkdirs fails and fallbackDir is null, the path still
        // points into cacheDir, and opening a stream on it then fails.
        if (!cacheDir.exists() && !cacheDir.mkdirs()) {
            if (fallbackDir != null && (fallbackDir.exists() || fallbackDir.mkdirs())) {
                dir = fallbackDir;
            }
        }
        return new File(dir, fileName);
    }
}
