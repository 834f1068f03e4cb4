/*
 * Accepts directory entries whose names contain a fixed fragment, with case-sensitive matching,
 * for filtered file listings.
 */
package com.calvalor.recast.views;

import java.io.File;
import java.io.FilenameFilter;

final class ContainsFilenameFilter implements FilenameFilter {
    private final String fragment;

    ContainsFilenameFilter(String s) {
        fragment = s;
    }

    @Override
    public final boolean accept(File dir, String name) {
        return name.contains(fragment);
    }
}
