/*
 * Wraps Android's DownloadManager to fetch magazine issue PDFs into an issues folder of the app's
 * external files directory, and to look those downloads up later. download enqueues a request
 * whose title is the issue title. Every title-based lookup (getDownloadId, getStatus, getLocalUri,
 * cancel, downloadedFileExists) scans the manager's rows for the first one whose title equals the
 * given text, so the title is what ties an issue to its download. The ID-based variants instead
 * filter the query by the manager's row ID. Each query closes its cursor in a finally block.
 */
package com.sollevia.saemagazine.util;

import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Pair;
import android.widget.Toast;

import com.sollevia.saemagazine.model.MagazineIssue;

import edu.cyrino.magazine.R;

import java.io.File;

public final class DownloadUtil
{
    /**
     * Shared by download and ensureDownloadsDirectoryExists, so the folder that gets created is
     * the same one the request writes into.
     */
    private static final String DOWNLOADS_SUBDIR = "issues";

    private DownloadUtil()
    {
    }

    /**
     * The app's own view of a download's state, so callers need not compare DownloadManager's
     * integer constants.
     */
    public enum Status
    {
        UNKNOWN,
        SUCCESSFUL,
        RUNNING,
        PAUSED,
        PENDING,
        FAILED;

        /**
         * Maps each of the five DownloadManager status constants to the value of the same name;
         * any other integer becomes UNKNOWN.
         */
        public static Status fromDownloadManagerStatus(int status)
        {
            Status result;
            switch (status)
            {
                case DownloadManager.STATUS_FAILED:
                    result = FAILED;
                    break;
                case DownloadManager.STATUS_PAUSED:
                    result = PAUSED;
                    break;
                case DownloadManager.STATUS_PENDING:
                    result = PENDING;
                    break;
                case DownloadManager.STATUS_RUNNING:
                    result = RUNNING;
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    result = SUCCESSFUL;
                    break;
                default:
                    result = UNKNOWN;
                    break;
            }
            return result;
        }
    }

    /**
     * Returns a pair of title and URL, or null, for a download operation with the given system ID.
     */
    public static Pair<String, String> getTitleAndUrlFromDownloadId(Context context, long downloadId)
    {
        DownloadManager downloadManager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);

        // Filtering by ID gives at most one row, so only the first row is read.
        Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
        try
        {
            // An empty cursor means the manager has no row for this ID, so the result is null
            // rather than a pair.
            if (!cursor.moveToFirst())
            {
                return null;
            }

            String title = cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TITLE));
            String url = cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_URI));
            return Pair.create(title, url);
        }
        finally
        {
            cursor.close();
        }
    }

    /**
     * Returns the download ID for the requested magazine issue
     */
    public static long getDownloadId(Context context, MagazineIssue issue)
    {
      DownloadManager downloadManager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);

      // A query with no filter lists every download the manager returns, and the loop stops at the
      // first row whose title equals the issue title.
      Cursor cursor = downloadManager.query(new DownloadManager.Query());
      try
      {
          // On an empty cursor, isAfterLast is already true, so the loop body never runs and -1 is
          // returned.
          cursor.moveToFirst();
          while (!cursor.isAfterLast())
          {
              String downloadTitle = cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TITLE));
              
              // Rows with a null title are skipped rather than compared.
              if(downloadTitle != null)
              {
                  if(downloadTitle.equals(issue.getTitle()))
                  {
                      return cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_ID));
                  }
              }
              
              cursor.moveToNext();
          }
      }
      finally
      {
          cursor.close();
      }
      
      // -1 means no download with this title was found.
      return -1;
        
    }
    
    /**
     * Checks if the file for the given download ID exists at its expected location.
     */
    public static boolean downloadedFileExists(Context context, long id)
    {
        // getPath drops the scheme from the stored local URI, leaving the location on disk to
        // check.
        File file = new File(Uri.parse(getLocalUri(context, id)).getPath());

        return file.exists();
    }
    
    /**
     * Checks if the file for the given download exists at it's expected location
     */
    public static boolean downloadedFileExists(Context context, String title)
    {
        // Uses the local URI of the first download whose title matches.
        File file = new File(Uri.parse(getLocalUri(context, title)).getPath());

        return file.exists();
    }

    /**
     * Returns the status of the download operation with the given ID.
     */
    public static Status getStatus(Context context, long id)
    {
        DownloadManager downloadManager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(id));
        
        // This variant has no catch, so a missing column or other query error reaches the caller,
        // unlike the title version below.
        try
        {
            if (!cursor.moveToFirst())
            {
                return Status.UNKNOWN;
            }
            else
            {
                int statusId = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
                
                //For some reason, the manager status can be successful even though the final file doesn't exist, check to make sure we need to try to download the file
                if(statusId == DownloadManager.STATUS_SUCCESSFUL)
                {
                  if(!downloadedFileExists(context, id))
                  {
                    statusId = DownloadManager.STATUS_FAILED;
                  }
                }
                
                return Status.fromDownloadManagerStatus(statusId);
            }
        }
        finally
        {
            cursor.close();
        }        
    }

    /**
     * Returns the status of the download operation with the given title.
     */
    public static Status getStatus(Context context, String title)
    {
        DownloadManager downloadManager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor cursor = downloadManager.query(new DownloadManager.Query());
        // Any exception during the scan turns into UNKNOWN instead of reaching the caller.
        try
        {
            cursor.moveToFirst();
            while (!cursor.isAfterLast())
            {
                String downloadTitle = cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TITLE));
              
                if(downloadTitle != null)
                {
                    if(downloadTitle.equals(title))
                    {
                      int statusId = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
                      
                      //For some reason, the manager status can be successful even though the final file doesn't exist, check to make sure we need to try to download the file
                      if(statusId == DownloadManager.STATUS_SUCCESSFUL)
                      {
                        // The file check searches by title again, which finds the first row with
                        // this title, the same row as this one.
                        if(!downloadedFileExists(context, title))
                        {
                          statusId = DownloadManager.STATUS_FAILED;
                        }
                      }
                      
                      return Status.fromDownloadManagerStatus(statusId);
                    }
                }
              
                cursor.moveToNext();
            }
            // No row with this title, so the state is reported as UNKNOWN.
            return Status.UNKNOWN;
        }
        catch(Exception e)
        {
            return Status.UNKNOWN;
        }
        finally
        {
            cursor.close();
        }        
    }

    /**
     * Returns the URI of where the file was downloaded (if done) or null, if not
     */
    public static String getLocalUri(Context context, String title)
    {
      // Stays null unless a matching row is found.
      String localUri = null;
      DownloadManager downloadManager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);

      Cursor cursor = downloadManager.query(new DownloadManager.Query());
      try
      {
          cursor.moveToFirst();
          while (!cursor.isAfterLast())
          {
              String downloadTitle = cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TITLE));
              
              if(downloadTitle != null)
              {
                  if(downloadTitle.equals(title))
                  {
                      localUri = cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI));
                      // Stopping here keeps the first match's value; later rows with the same
                      // title are not read.
                      break;
                  }
              }
              
              cursor.moveToNext();
          }
      }
      catch(Exception e)
      {
          // query errors leave whatever was found so far
      }
      finally
      {
          cursor.close();        
      }
      
      return localUri;
    }
    
    /**
     * Returns the URI of where the file was downloaded (if done) or null, if not
     */
    public static String getLocalUri(Context context, long id)
    {
        DownloadManager downloadManager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);

        Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(id));
        try
        {
            if (!cursor.moveToFirst())
            {
                // An unknown ID gives null, the same result as a known row that has no local URI.
                return null;
            }
            else
            {
                return cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI));
            }
        }
        finally
        {
            cursor.close();
        }
    }
    
    /**
     * Cancels the given download, returns true if successful
     */
    public static boolean cancel(Context context, String title)
    {
        DownloadManager downloadManager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor cursor = downloadManager.query(new DownloadManager.Query());
        try
        {
            cursor.moveToFirst();
            while (!cursor.isAfterLast())
            {
                String downloadTitle = cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TITLE));
              
                if(downloadTitle != null)
                {
                    if(downloadTitle.equals(title))
                    {
                        long id = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_ID));
                        // remove returns the number of downloads removed, so only a count of
                        // exactly one counts as success. Only the first row with this title is
                        // removed.
                        if (downloadManager.remove(id) != 1)
                        {
                            return false;
                        }
                        else
                        {
                            return true;
                        }
                    }
                }
              
                cursor.moveToNext();
            }
            // No row with this title was found, so nothing is removed.
            return false;
        }
        finally
        {
            cursor.close();
        }        
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void download(Context context, String title, String downloadUrl)
    {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
        // Builds newer than HONEYCOMB_MR2 get a notification that stays after the download
        // completes; older ones use setShowRunningNotification, which shows it while the download
        // runs.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2){
        	request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        }
        else{
        	request.setShowRunningNotification(true);
        }
        // The title is set before it is stripped below, so the manager keeps the unmodified title
        // that the title-based lookups compare against.
        request.setTitle(title);
        
        if(ensureDownloadsDirectoryExists(context))
        {
            // strip characters that are not allowed in file names
            for(int i = 0; i < "|\\?*<\":>+[]/'".length(); i++)
            {
                // Each pass removes every copy of one forbidden character; for example, Issue 5/6:
                // May becomes Issue 56 May, which gives issues/Issue 56 May.pdf.
                title = title.replace("|\\?*<\":>+[]/'".substring(i, i+1), "");
            }
            
            String subpath = DOWNLOADS_SUBDIR + "/" + title + ".pdf";
            // A null type puts the path directly under the app's external files root, inside the
            // issues folder that was just ensured.
            request.setDestinationInExternalFilesDir(context, null, subpath);
            DownloadManager downloadManager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
            // The ID returned by enqueue is not kept; later calls find this download again by its
            // title.
            downloadManager.enqueue(request);
        }
        else
        {
            // Without mounted external storage nothing is enqueued, and the user sees a toast
            // instead.
            Toast.makeText(context, R.string.error_media_not_mounted, Toast.LENGTH_LONG).show();
            return;
        }
    }
    
    /**
     * Returns true only when external storage is mounted and the issues folder exists afterwards,
     * whether it was already there or mkdir created it. mkdir's own result is not used because
     * exists is checked again.
     */
    private static boolean ensureDownloadsDirectoryExists(Context context)
    {
        boolean isExternalMediaMounted;
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state))
        {
            // we can read the external media
            isExternalMediaMounted = true;
        }
        else
        {
            isExternalMediaMounted = false;
        }

        boolean result = false;
        if (isExternalMediaMounted)
        {
            File downloadsDir = new File(context.getExternalFilesDir(null), DOWNLOADS_SUBDIR);
            if (!downloadsDir.exists())
            {
                downloadsDir.mkdir();
            }
            result = downloadsDir.exists();
        }
        return result;
    }
}
