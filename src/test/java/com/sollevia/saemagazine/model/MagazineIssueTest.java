/*
 * Checks that a MagazineIssue written to a Parcel and read back through CREATOR keeps its fields,
 * once with a release date and once without.
 */
package com.sollevia.saemagazine.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class MagazineIssueTest {

    private static MagazineIssue roundTrip(MagazineIssue issue) {
        Parcel parcel = Parcel.obtain();
        issue.writeToParcel(parcel, 0);
        // Rewinds to the start; without it the read would begin after the written data.
        parcel.setDataPosition(0);
        return MagazineIssue.CREATOR.createFromParcel(parcel);
    }

    @Test
    public void survivesAParcelWithAndWithoutADate() {
        MagazineIssue issue = new MagazineIssue();
        issue.setId("id");
        issue.setTitle("title");
        issue.setReleaseDate(new Date(1367400600000L));
        issue.setCoverUrl("cover");
        issue.setFree(true);
        issue.setDownloadUrl("download");

        // Equality rests on toString, so a field the string leaves out is not checked here.
        assertEquals(issue.toString(), roundTrip(issue).toString());
        issue.setReleaseDate(null);
        // A null date must not break writing and must come back as null.
        assertNull(roundTrip(issue).getReleaseDate());
    }
}
