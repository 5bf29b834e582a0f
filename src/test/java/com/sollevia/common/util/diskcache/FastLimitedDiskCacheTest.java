/*
 * Checks that FastLimitedDiskCache evicts the least recently used entry once either its file count
 * or its size limit is passed. putFile follows the cache's contract: get gives the file for a URL,
 * the test writes it, then put records it.
 */
package com.sollevia.common.util.diskcache;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.StatFs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class FastLimitedDiskCacheTest {

    private final Context mContext = RuntimeEnvironment.getApplication();
    /**
     * Read from the cache directory's file system so the size test can reason in whole blocks.
     */
    private final int mBlockSize =
            new StatFs(StorageUtils.getIndividualCacheDirectory(mContext).getAbsolutePath()).getBlockSize();

    private File putFile(FastLimitedDiskCache cache, String url, int bytes) throws IOException {
        File file = cache.get(url);
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[bytes]);
        out.close();
        cache.put(url, file);
        return file;
    }

    @Test
    public void countLimitEvictsTheLeastRecentlyUsedFile() throws IOException {
        FastLimitedDiskCache cache = new FastLimitedDiskCache(mContext, new HashCodeFileNameGenerator(),
                FastLimitedDiskCache.DEFAULT_MAX_SIZE, 2);
        File a = putFile(cache, "a", 1);
        File b = putFile(cache, "b", 1);
        // Putting a again makes b the least recently used.
        putFile(cache, "a", 1);
        // The third distinct entry passes the count limit of 2, which removes b.
        File c = putFile(cache, "c", 1);
        assertTrue(a.exists());
        assertFalse(b.exists());
        assertTrue(c.exists());
    }

    @Test
    public void sizeLimitEvictsTheLeastRecentlyUsedFile() throws IOException {
        FastLimitedDiskCache cache = new FastLimitedDiskCache(mContext, new HashCodeFileNameGenerator(),
                2 * mBlockSize, FastLimitedDiskCache.DEFAULT_MAX_FILES_COUNT);
        // With a 4096-byte block, a fills one of the two blocks allowed; b's 4097 bytes need two
        // more, so a goes.
        File a = putFile(cache, "a", mBlockSize);
        // One byte past a block takes two blocks: three in all, one more than the limit.
        File b = putFile(cache, "b", mBlockSize + 1);
        assertFalse(a.exists());
        assertTrue(b.exists());
    }
}
