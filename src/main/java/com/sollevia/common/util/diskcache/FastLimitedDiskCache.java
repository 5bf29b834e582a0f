package com.sollevia.common.util.diskcache;

import android.content.Context;
import android.os.StatFs;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Cache which has limits for maximum cached files' count and total size.<br />
 * These limits are checked every time a file is put in the cache. If a limit is exceeded then the file with the
 * oldest last usage date will be deleted.<br />
 * Default maximum files count limit is 500 files.<br />
 * 
 * 
 * @see FileNameGenerator
 */
public class FastLimitedDiskCache {

    /**
     * Fallback file count limit, used by the two-argument constructor.
     */
    public static final int DEFAULT_MAX_FILES_COUNT = 500;
    /**
     * Fallback size limit in bytes; it is turned into a block budget in the constructor.
     */
    public static final int DEFAULT_MAX_SIZE = 1024 * 1024 * 8; // 8 Mb

    private File cacheDir;
    private final LinkedHashMap<File, Integer> filesQueue;

    private final int maxFilesCount;
    private final int maxBlocks;
    private final int blockSize;
    private int blocks;

    private FileNameGenerator fileNameGenerator;

    /**
     * @param context           Context used to find the cache directory
     * @param fileNameGenerator Name generator for cached files
     * @param maxCacheSize      Maximum cache directory size (in bytes). If cache size exceeds this limit then
     *                          file with the most oldest last usage date will be deleted.
     * @param maxFilesCount     Maximum number of cached files
     */
    public FastLimitedDiskCache(Context context, FileNameGenerator fileNameGenerator, int maxCacheSize, int maxFilesCount) {

        // Access order: get or put moves an entry to the end, so the iterator's first entry is the
        // least recently used file, which eviction removes.
        filesQueue = new LinkedHashMap<File, Integer>(0, 0.75f, true);
        cacheDir = StorageUtils.getIndividualCacheDirectory(context);
        StatFs stat = new StatFs(cacheDir.getAbsolutePath());
        blockSize = stat.getBlockSize();
        // Size limit expressed in file system blocks, rounded down: 8 MB with 4096-byte blocks
        // gives 2048 blocks.
        maxBlocks = maxCacheSize / blockSize;

        this.maxFilesCount = maxFilesCount;
        this.fileNameGenerator = fileNameGenerator;
    }

    /**
     * @param context           Context used to find the cache directory
     * @param fileNameGenerator Name generator for cached files
     */
    public FastLimitedDiskCache(Context context, FileNameGenerator fileNameGenerator) {
        this(context, fileNameGenerator, DEFAULT_MAX_SIZE, DEFAULT_MAX_FILES_COUNT);
    }

    // Size of the file in file system blocks, at least one
    private int getSize(File file) {
        // Rounds up to whole blocks: 5000 bytes with 4096-byte blocks takes 2. An empty file still
        // counts as 1.
        int value = ((int) file.length() + blockSize - 1) / blockSize;
        if (value == 0) value = 1;
        return value;
    }

    /**
     * Volatile so a thread that sees it set also sees the queue built under the lock.
     */
    private volatile boolean isInitialized = false;

    private void initQueue() {
        if (!isInitialized) {
            synchronized (filesQueue) {
                if (!isInitialized) {
                    File[] files = cacheDir.listFiles();
                    // Oldest modification first, so insertion order matches age until access order
                    // takes over.
                    Arrays.sort(files, new Comparator<File>() {
                        @Override
                        public int compare(File lhs, File rhs) {
                            long lhsTime = lhs.lastModified();
                            long rhsTime = rhs.lastModified();

                            return lhsTime < rhsTime ? -1 : (lhsTime == rhsTime ? 0 : 1);
                        }
                    });

                    for (File file : files) {
                        int size = getSize(file);
                        filesQueue.put(file, size);
                        blocks += size;
                    }
                    isInitialized = true;
                }
            }
        }
    }

    public void put(String url, File file) {
        initQueue();

        int value = getSize(file);

        synchronized (filesQueue) {
            // Putting a tracked file again returns its old size, which is subtracted so blocks
            // stays the sum of all queued sizes.
            Integer size = filesQueue.put(file, value);

            if (size != null) blocks -= size.intValue();
            blocks += value;
        }

        // Evicts until both limits hold; a single file larger than the whole budget evicts itself.
        while (true) {
            File oldestFile = null;

            synchronized (filesQueue) {
                if (blocks > maxBlocks || filesQueue.size() > maxFilesCount) {
                    Map.Entry<File, Integer> eldest = filesQueue.entrySet().iterator().next();
                    oldestFile = eldest.getKey();
                    int val = eldest.getValue().intValue();

                    blocks -= val;
                    filesQueue.remove(oldestFile);
                } else {
                    break;
                }
            }

            // The delete runs outside the lock so disk I/O does not block other cache calls.
            oldestFile.delete();
        }
    }

    public File get(String imageUri) {
        // Only builds the path; the file may not exist and the queue is not consulted.
        return new File(cacheDir, fileNameGenerator.generate(imageUri));
    }

    public void clear() {
        synchronized (filesQueue) {
            // Deletes only files in the queue, not everything in the directory.
            for (Map.Entry<File, Integer> entry : filesQueue.entrySet()) {
                entry.getKey().delete();
            }
            filesQueue.clear();
            blocks = 0;
        }
    }
}
