/*
 * Maps a URI to the file name a disk cache stores it under.
 */
package com.sollevia.common.util.diskcache;

/**
 * Names the cache file of a URI.
 */
public interface FileNameGenerator {

    String generate(String uri);
}
