/*
 * Feeds MagazinesParser a two-entry property list from memory and checks the issues it builds. In
 * the first entry every key must land in its field, the date must be read as UTC, and the true
 * element must set Free. The second entry has an unreadable date and no ID or URLs, yet it must
 * still become an issue with a null date and Free false.
 */
package com.sollevia.saemagazine.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sollevia.saemagazine.model.MagazineIssue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MagazinesParserTest {

    // The DOCTYPE names Apple's DTD by URL; the test JVM can't reach it, so it must not be fetched.
    private static final String PLIST = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\">\n"
            + "<plist version=\"1.0\"><array>\n"
            + "<dict><key>ID</key><string>id1</string><key>Title</key><string>Noon issue</string>"
            + "<key>Cover URL</key><string>https://host/c.png</string>"
            + "<key>Download URL</key><string>https://host/i.pdf</string>"
            + "<key>Release Date</key><date>2013-05-01T12:30:00Z</date><key>Free</key><true/></dict>\n"
            + "<dict><key>Title</key><string>Bad date</string><key>Release Date</key><date>May 2013</date>"
            + "<key>Free</key><false/></dict>\n"
            + "</array></plist>";

    @Test
    public void parsesEachKeyTheUtcDateAndFree() throws Exception {
        MagazinesParser parser = new MagazinesParser();
        // getResult is read only after parse has consumed the whole stream.
        parser.parse(new ByteArrayInputStream(PLIST.getBytes(StandardCharsets.UTF_8)));
        List<MagazineIssue> issues = parser.getResult();

        // Two issues means a bad date leaves its entry in the list instead of dropping it.
        assertEquals(2, issues.size());
        MagazineIssue issue = issues.get(0);
        assertEquals("id1", issue.getId());
        assertEquals("Noon issue", issue.getTitle());
        assertEquals("https://host/c.png", issue.getCoverUrl());
        assertEquals("https://host/i.pdf", issue.getDownloadUrl());
        // Comparing instants keeps the test independent of the JVM's default time zone; a date
        // read in local time instead of honouring the trailing Z would be off by the local offset.
        assertEquals(Instant.parse("2013-05-01T12:30:00Z"), issue.getReleaseDate().toInstant());
        assertTrue(issue.isFree());

        assertEquals("Bad date", issues.get(1).getTitle());
        // The date text cannot be parsed, so the field stays null while the title from the same
        // entry is kept.
        assertNull(issues.get(1).getReleaseDate());
        assertFalse(issues.get(1).isFree());
    }
}
