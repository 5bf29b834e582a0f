/*
 * Builds the list of magazine issues from a property-list XML document, using start and end events
 * that carry each element's path. The start of the top array creates the list, and the start of
 * each dict inside it creates a fresh issue. End events then fill that issue, and the end of the
 * dict appends it to the list. Each key element's text is kept so that the value element after it
 * knows which field to set.
 */
package com.sollevia.saemagazine.parser;

import android.util.Log;

import com.sollevia.common.parser.AbstractParser;
import com.sollevia.saemagazine.model.MagazineIssue;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.xml.sax.Attributes;

/**
 * Parser for the magazine issues meta data.
 */
public class MagazinesParser extends AbstractParser<List<MagazineIssue>>
{
    private static final String TAG = "MagazinesParser";
    // One per parser: page loaders may parse the list at the same time, and SimpleDateFormat is
    // not thread-safe.
    private final SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);

    /**
     * Created only at the start of /plist/array, so getResult returns null if that element never
     * appears.
     */
    private List<MagazineIssue> mIssues;
    private MagazineIssue mCurrentIssue;
    /**
     * Name of the latest key in the current dict. It stays set until the next key arrives, which
     * pairs each key with the value element that follows it.
     */
    private String mCurrentKey;

    public List<MagazineIssue> getResult()
    {
        return mIssues;
    }

    @Override
    public void OnStartElem(String name, String path, Attributes attributes)
    {
        if ("/plist/array".equals(path))
        {
            mIssues = new ArrayList<MagazineIssue>();
        }
        else if ("/plist/array/dict".equals(path))
        {
            mCurrentIssue = new MagazineIssue();
        }
    }
    
    @Override
    public void OnEndElem(String name, String path, String content)
    {
        if ("/plist/array/dict/key".equals(path))
        {
            mCurrentKey = content;
        }
        else if ("/plist/array/dict/string".equals(path))
        {
            // Keys other than these four are ignored, along with their string values.
            if ("ID".equals(mCurrentKey))
            {
                mCurrentIssue.setId(content);
            }
            else if ("Title".equals(mCurrentKey))
            {
                mCurrentIssue.setTitle(content);
            }
            else if ("Cover URL".equals(mCurrentKey))
            {
                mCurrentIssue.setCoverUrl(content);
            }
            else if ("Download URL".equals(mCurrentKey))
            {
                mCurrentIssue.setDownloadUrl(content);
            }
        }
        else if ("/plist/array/dict/date".equals(path))
        {
            // Turns the UTC marker into a numeric offset for the pattern's Z field, e.g.
            // "2013-05-01T09:30:00Z" becomes "2013-05-01T09:30:00+0000".
            String dateString = content.replace("Z", "+0000");
            try
            {
                mCurrentIssue.setReleaseDate(mDateFormat.parse(dateString));
            }
            catch (ParseException e)
            {
                // On a bad date the warning is logged and the release date stays null, and parsing
                // continues with the next element.
                Log.w(TAG, "Coudln't parse magazine issue release date", e);
            }
        }
        else if ("/plist/array/dict/true".equals(path))
        {
            // Boolean elements are not checked against mCurrentKey, so any true or false directly
            // inside the dict sets the free flag.
            mCurrentIssue.setFree(true);
        }
        else if ("/plist/array/dict/false".equals(path))
        {
            mCurrentIssue.setFree(false);
        }
        else if ("/plist/array/dict".equals(path))
        {
            mIssues.add(mCurrentIssue);
            mCurrentIssue = null;
        }
    }
}
