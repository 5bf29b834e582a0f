/*
 * Shows magazine issues as pages in a vertical pager, with a view switcher that holds a refresh
 * view and the pager. Each onStart with a connection shows child 0, calls Magazines.onLowMemory
 * and restarts the loader. Offline with no issues available, it shows child 0 and a no-connection
 * dialog. When the loader delivers a list, onLoadFinished sorts it newest first, splits it into
 * index ranges of four and builds one page fragment per range. It then hands these to a pager
 * adapter and switches to child 1. A null result only shows an error toast.
 */
package com.sollevia.saemagazine.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.DirectionalViewPager;
import android.support.v4.view.PagerAdapter;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.sollevia.common.util.ConnectivityUtils;
import com.sollevia.saemagazine.fragment.MagazinesPageFragment;
import com.sollevia.saemagazine.fragment.NoConnectionDialogFragment;
import com.sollevia.saemagazine.loader.MagazinesLoader;
import com.sollevia.saemagazine.model.MagazineIssue;
import com.sollevia.saemagazine.webservice.Magazines;

import edu.cyrino.magazine.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Activity that show a ViewPager with the SAE Magazines.
 */
public class MainActivity extends FragmentActivity implements LoaderManager.LoaderCallbacks<List<MagazineIssue>> {

    /**
     * Issues shown on each pager page; with 10 issues the pages cover indexes 0 to 4, 4 to 8 and 8
     * to 10.
     */
    public static final int ISSUES_PER_PAGE = 4;
    /**
     * onCreateLoader ignores the id, so this single id is the only loader the activity uses.
     */
    private static final int MAGAZINES_LOADER_ID = 0;

    private ViewSwitcher mViewSwitcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_slide);
        mViewSwitcher = (ViewSwitcher) findViewById(R.id.switcher);
    }

    @Override
    public void onStart() {

        super.onStart();
        if (ConnectivityUtils.checkConnectivity(this)) {

            // download magazines list and populate the viewpager with the magazines list
            mViewSwitcher.setDisplayedChild(0);
            // The same call SaeApplication makes on low memory runs here before every reload.
            Magazines.onLowMemory();
            // restartLoader replaces any earlier loader with this id, so each start with a
            // connection begins a fresh load instead of reusing an earlier result.
            getSupportLoaderManager().restartLoader(MAGAZINES_LOADER_ID, null, this);
        } else {

            // Offline with issues already available, nothing changes and the switcher keeps
            // whatever child it last showed.
            if (!Magazines.issuesAreAvailable()) {

                // show refresh view
                mViewSwitcher.setDisplayedChild(0);

                // force the user get an Internet connection
                new NoConnectionDialogFragment().show(getSupportFragmentManager(), null);
            }
        }
    }

    @Override
    public Loader<List<MagazineIssue>> onCreateLoader(int id, Bundle args) {

        // start loader that download magazines data
        return new MagazinesLoader(this);
    }

    @Override
    public void onLoadFinished(Loader<List<MagazineIssue>> loader, List<MagazineIssue> data) {

        if (data != null) {

            // Sort the magazines list in order to show most recent one first
            Collections.sort(data, new Comparator<MagazineIssue>() {

                @Override
                public int compare(MagazineIssue source, MagazineIssue target) {

                    // Negating the comparison of release dates puts later dates first; the sort
                    // changes the list passed in, and the page ranges below are counted over this
                    // order.
                    return -source.getReleaseDate().compareTo(target.getReleaseDate());
                }
            });

            int absoluteIndex = 0;

            // construct a list of fragments for each page of the ViewPager
            List<Fragment> pageFragments = new ArrayList<Fragment>();

            // Integer division counts only full pages: 10 issues give 10 / 4 = 2 pages here, and
            // an empty list gives none.
            for (int i = 0; i < data.size() / ISSUES_PER_PAGE; i++) {

                // Each page gets a start index and an end index four past it, for example 4 and 8
                // for the second page.
                pageFragments.add(MagazinesPageFragment.newInstance(absoluteIndex, absoluteIndex + ISSUES_PER_PAGE));
                absoluteIndex += ISSUES_PER_PAGE;
            }

            // Leftover issues (10 % 4 = 2) get one shorter last page ending at data.size(), here 8
            // to 10; an exact multiple of four adds no page.
            if (data.size() % ISSUES_PER_PAGE > 0) {

                pageFragments.add(MagazinesPageFragment.newInstance(absoluteIndex, data.size()));
            }

            // instantiate a ViewPager and a PagerAdapter
            PagerAdapter adapter = new MyPagerAdapter(getSupportFragmentManager(), pageFragments);

            DirectionalViewPager pager = (DirectionalViewPager) findViewById(R.id.pager);

            // Vertical swipe
            pager.setOrientation(DirectionalViewPager.VERTICAL);

            pager.setAdapter(adapter);

            // The pager is shown only after its adapter is set, so child 1 never appears empty.
            mViewSwitcher.setDisplayedChild(1);
        } else {

            // The switcher stays on child 0 here, so the user sees the refresh view along with the
            // error.
            Toast.makeText(this, R.string.error_getting_magazines, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onLoaderReset(Loader<List<MagazineIssue>> loader) {

        // unused
    }

    /**
     * Serves a prebuilt list of page fragments: getItem returns the stored instance at that
     * position and getCount is the list size, so positions match the order in which the pages were
     * added.
     */
    private static class MyPagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> mFragments;

        public MyPagerAdapter(FragmentManager fm, List<Fragment> pFragments) {

            super(fm);
            mFragments = pFragments;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public Fragment getItem(int position) {

            return mFragments.get(position);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public int getCount() {

            return mFragments.size();
        }
    }
}
