/*
 * Loads the full list of magazine issues on a background thread for a LoaderManager, returning the
 * result of Magazines.getIssues unchanged, null included.
 */
package com.sollevia.saemagazine.loader;

import android.content.Context;

import com.sollevia.common.loader.AbstractAsyncTaskLoader;
import com.sollevia.saemagazine.model.MagazineIssue;
import com.sollevia.saemagazine.webservice.Magazines;

import java.util.List;

public class MagazinesLoader extends AbstractAsyncTaskLoader<List<MagazineIssue>> {

    public MagazinesLoader(Context context) {
        super(context);
    }

    @Override
    public List<MagazineIssue> loadInBackground() {
        return Magazines.getIssues(getContext());
    }
}
