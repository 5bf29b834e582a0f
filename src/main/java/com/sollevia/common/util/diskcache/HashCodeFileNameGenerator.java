/*
 * Turns a URI into the decimal form of its String.hashCode, possibly negative; "a" becomes "97".
 */
package com.sollevia.common.util.diskcache;

/**
 * Names a cache file after the hash code of its URI.
 */
public class HashCodeFileNameGenerator implements FileNameGenerator {

    @Override
    public String generate(String uri) {
        return String.valueOf(uri.hashCode());
    }
}
