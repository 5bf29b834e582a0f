/*
 * Opens a PDF in a Radaee reader view that has a thumbnail strip. onCreate takes a file path from
 * the intent data or the "path" extra. A data path that does not exist is resolved through a
 * download id. It then opens the Document, attaches it to the reader and the thumbnails, and posts
 * a delayed task that sets the starting scale and position. Later callbacks handle navigation and
 * input: thumbnail taps jump to a page, and page changes outside landscape reposition the view and
 * sync the thumbnails. Single taps toggle the strip, links open through an ACTION_VIEW intent, and
 * a text selection opens a copy or markup dialog. onDestroy closes the thumbnails, the reader and
 * the document, then removes temporary files.
 */
package com.sollevia.saemagazine.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.radaee.pdf.Document;
import com.radaee.pdf.Global;
import com.radaee.reader.PDFReader;
import com.radaee.reader.PDFThumbView;
import com.radaee.view.PDFVPage;
import com.radaee.view.PDFView;
import com.radaee.view.PDFViewThumb;
import com.sollevia.saemagazine.util.DownloadUtil;

import edu.cyrino.magazine.R;

import java.io.File;

/**
 * PDF reader activity.
 */
public class PdfReaderActivity extends Activity implements PDFReader.PDFReaderListener, PDFViewThumb.PDFThumbListener,
        PDFReader.OnSingleTapListener {

    /**
     * Log tag used when no app can open a link.
     */
    private static final String TAG = "PdfReaderActivity";

    /**
     * Found in the layout during onCreate and used by every reader callback below.
     */
    private PDFReader m_reader = null;
    /**
     * Set to null in onDestroy after thumbClose, so the close runs only once.
     */
    private PDFThumbView m_thumb = null;
    /**
     * Created with the activity, so onCreate can Close and Open it without a null check; the
     * delayed task and OnPageChanged read page heights from it.
     */
    private Document m_doc = new Document();
    /**
     * Flipped by onSelect each time the selection dialog is confirmed with OK.
     */
    private boolean m_set = false;

    /**
     * Works out orientation from the display size rather than the configuration: 800x480 gives
     * landscape, 480x800 portrait, and equal sides square.
     */
    private int getScreenOrientation() {

        Display display = getWindowManager().getDefaultDisplay();
        if (display.getWidth() == display.getHeight()) {

            // Square shape => Screen orientation square
            return Configuration.ORIENTATION_SQUARE;
        } else {

            // Rectangle shape => screen orientation portrait or landscape
            return display.getWidth() < display.getHeight() ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The library is initialised before the layout with the reader and thumbnail views is
        // inflated.
        Global.Init(this);
        setContentView(R.layout.pdf_reader);

        // These library-wide settings are assigned before any document is opened, so the reader
        // set up below starts with them.
        Global.def_view = 3;
        Global.zoomLevel = 12.0f;

        // Find:PDFReader instance
        m_reader = (PDFReader) findViewById(R.id.view);

        // Single taps on the reader reach onSingleTap, which shows or hides the thumbnail strip.
        m_reader.setOnSingleTapListener(this);

        //Find:PDFThumb instance
        m_thumb = (PDFThumbView) findViewById(R.id.thumbs);

        // Becomes true only when the document opens with result 0, and it decides whether the
        // delayed positioning is posted.
        boolean just_opened = false;

        String pdfUri = null;

        Intent intent = getIntent();

        Uri data = intent.getData();
        // The path comes from the intent data; when there is none or its path is empty, it comes
        // from the "path" extra.
        if (data == null || TextUtils.isEmpty(data.getPath())) {

            if (intent.getExtras() != null) {

                // The extras may lack "path", which leaves pdfUri null, so the activity finishes
                // below.
                pdfUri = intent.getExtras().getString("path");
            }
        } else {

            pdfUri = data.getPath();
        }

        // A path from the intent data that does not exist is treated as a download: the last URI
        // segment is read as a download id and resolved to a local file.
        if (pdfUri != null && data != null && !new File(pdfUri).exists() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {

            try {

                // A data path such as one ending in the segment 42 gives download id 42; a segment
                // that is not a number throws and leads to finish.
                long downloadId = Long.parseLong(data.getLastPathSegment());
                String localPdfUri = DownloadUtil.getLocalUri(this, downloadId);
                if (localPdfUri != null) {

                    // Only the path part of the returned URI is kept; when DownloadUtil returns
                    // null, pdfUri keeps the original path and Open is tried on it.
                    pdfUri = Uri.parse(localPdfUri).getPath();
                }
            } catch (NumberFormatException e) {

                e.printStackTrace();
                finish();
            }
        }

        // A null or empty path finishes the activity before any document is opened.
        if (TextUtils.isEmpty(pdfUri)) {
            finish();
        } else {

            //Open document.
            if (m_doc != null) {

                // Closes whatever the document object holds before opening the new path.
                m_doc.Close();
            }

            int ret = m_doc.Open(pdfUri, "");

            // Only result 0 attaches the document to the reader; every other result, listed or
            // not, finishes the activity.
            switch (ret) {
                case -10:
                    finish();
                    break;
                case -3:
                    finish();
                    break;
                case -2:
                    finish();
                    break;
                case -1:
                    finish();
                    break;
                case 0:
                    m_reader.PDFOpen(m_doc, this);
                    just_opened = true;
                    break;
                default:
                    finish();
                    break;
            }

            //Open the thumb
            m_thumb.thumbOpen(m_reader.PDFGetDoc(), this);

            //An easy way to adjust the page.
            // The adjustments run after 100 ms, once the reader has a view; the null checks cover
            // the view not being ready yet.
            if (just_opened) {

                // The Handler is created on the main thread in onCreate, so the task runs on the
                // UI thread about 100 ms later.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {

                        // Enlarge the page in landscape and show the first page from its top
                        if (m_reader != null && m_reader.getView() != null) {

                            PDFView pdf_view = m_reader.getView();

                            // In landscape the current scale grows by 0.5, for example from 1.0 to
                            // 1.5.
                            if (getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE) {

                                pdf_view.vSetScale(pdf_view.vGetScale() + 0.5f, 0, 0);
                            }

                            //Set the page no and position.
                            PDFView.PDFPos pos = pdf_view.new PDFPos();

                            pos.pageno = 0;
                            pos.x = 0;
                            // The y value is the page's height from the document, the same value
                            // OnPageChanged uses for any page.
                            pos.y = m_doc.GetPageHeight(0);
                            pdf_view.vSetPos(pos, 0, 0); //Parameters are PDFPos and two offsets
                        }
                    }
                }, 100);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onSingleTap() {

        // Switches between VISIBLE and GONE; any other state, such as INVISIBLE, becomes VISIBLE.
        m_thumb.setVisibility(m_thumb.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onDestroy() {

        // Closes in this order: thumbnails, then reader, then document, and temporary files are
        // removed only after that.
        if (m_thumb != null) {

            m_thumb.thumbClose();
            m_thumb = null;
        }

        if (m_reader != null) {

            m_reader.PDFClose();
        }
        if (m_doc != null) {

            m_doc.Close();
        }
        Global.RemoveTmp();

        super.onDestroy();
    }

    private void onSelect() {

        // Each call flips the flag and calls PDFSetSelect on the reader; it runs after every OK in
        // the selection dialog.
        m_set = !m_set;
        m_reader.PDFSetSelect();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void OnPageClicked(int pageno) {

        // A tap on a thumbnail moves the reader to that page.
        m_reader.PDFGotoPage(pageno);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void OnPageChanged(int pageno) {

        // Outside landscape, show the new page from its top
        if (getScreenOrientation() != Configuration.ORIENTATION_LANDSCAPE) {
            // Only reached outside landscape, so in landscape a page change neither repositions
            // the view nor syncs the thumbnails.
            PDFView pdf_view = m_reader.getView();
            if (pdf_view != null) {

                PDFView.PDFPos pos = pdf_view.new PDFPos();
                pos.pageno = pageno;
                pos.x = 0;
                pos.y = m_doc.GetPageHeight(pageno);
                pdf_view.vSetPos(pos, 0, 0); //Parameters are PDFPos and two offsets
                // Keeps the thumbnail strip on the same page as the reader, but only when the view
                // exists.
                m_thumb.thumbGotoPage(pageno);
            }
        }
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void OnAnnotClicked(PDFVPage vpage, int annot_index) {

        // The page and annotation index are not used; the reader acts on the annotation itself.
        m_reader.PDFPerformAnnot();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void OnOpenURI(String uri) {

        // A null link is ignored, and when no app can handle it the failure is only logged, with
        // no message shown to the user.
        if (uri != null) {

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(uri));
            try {

                startActivity(intent);
            } catch (ActivityNotFoundException e) {

                Log.e(TAG, e.getMessage(), e);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void OnOpenMovie(String path) {

        // unused
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void OnOpenSound(int[] paras, String path) {

        // unused
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void OnOpenAttachment(String path) {

        // unused
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void OnOpen3D(String path) {

        // unused
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void OnSelectEnd(String text) {

        //Select text, need to process the selected text.
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated without a parent because the dialog builder takes the view below.
        final LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.dlg_text, null);
        final RadioGroup rad_group = (RadioGroup) layout.findViewById(R.id.rad_group);
        // Copied into a final local so the OK listener can read it.
        final String sel_text = text;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            /**
             * {@inheritDoc}
             */
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Copy only shows a toast with the selected text; the clipboard is not touched.
                if (rad_group.getCheckedRadioButtonId() == R.id.rad_copy) {
                    //Copy the selected text.
                    Toast.makeText(PdfReaderActivity.this, "todo copy text:" + sel_text, Toast.LENGTH_SHORT).show();
                } else {
                    //Other commands

                    //Check if the document is editable (Not encrypted or access permission is granted.)
                    if (m_reader.PDFCanSave()) {
                        //Add the text markup annotation into PDF.
                        boolean ret = false;
                        // Highlight, underline and strikeout map to markup types 0, 1 and 2; if
                        // none is checked, ret stays false and the failure toast appears.
                        if (rad_group.getCheckedRadioButtonId() == R.id.rad_highlight) {
                            ret = m_reader.PDFSetSelMarkup(0);
                        } else if (rad_group.getCheckedRadioButtonId() == R.id.rad_underline) {
                            ret = m_reader.PDFSetSelMarkup(1);
                        } else if (rad_group.getCheckedRadioButtonId() == R.id.rad_strikeout) {
                            ret = m_reader.PDFSetSelMarkup(2);
                        }

                        if (!ret) {
                            Toast.makeText(PdfReaderActivity.this, "add annotation failed!", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // The reader reports that the document cannot be saved, so no markup is
                        // added.
                        Toast.makeText(PdfReaderActivity.this, "can't write or encrypted!", Toast.LENGTH_SHORT).show();
                    }
                }
                // Runs after any OK, whether copy, markup or failure, so selection handling is
                // reset the same way each time.
                onSelect();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

            /**
             * {@inheritDoc}
             */
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Cancel only dismisses; onSelect is not called, so m_set and the reader's select
                // state stay as they were.
                dialog.dismiss();
            }
        });
        builder.setTitle("Process selected text");
        // The dialog cannot be cancelled with Back, so only OK or Cancel closes it.
        builder.setCancelable(false);
        builder.setView(layout);
        AlertDialog dlg = builder.create();
        dlg.show();
    }
}
