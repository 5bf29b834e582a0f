// Stand-in for the radaee PDF SDK's reader view (a commercial native renderer that no registry
// serves). It draws nothing; it holds the open document and passes taps and page moves on.
package com.radaee.reader;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.radaee.pdf.Document;
import com.radaee.view.PDFVPage;
import com.radaee.view.PDFView;

public class PDFReader extends View {

    public interface PDFReaderListener {
        void OnPageChanged(int pageno);

        void OnAnnotClicked(PDFVPage vpage, int annot_index);

        void OnOpenURI(String uri);

        void OnOpenMovie(String path);

        void OnOpenSound(int[] paras, String path);

        void OnOpenAttachment(String path);

        void OnOpen3D(String path);

        void OnSelectEnd(String text);
    }

    public interface OnSingleTapListener {
        void onSingleTap();
    }

    private Document m_doc;
    private PDFView m_view;
    private PDFReaderListener m_listener;
    private OnSingleTapListener m_tap_listener;

    public PDFReader(Context context, AttributeSet attrs) {

        super(context, attrs);
        setClickable(true);
    }

    @Override
    public boolean performClick() {

        super.performClick();
        if (m_tap_listener != null) {
            m_tap_listener.onSingleTap();
        }
        return true;
    }

    public void setOnSingleTapListener(OnSingleTapListener listener) {
        m_tap_listener = listener;
    }

    public void PDFOpen(Document doc, PDFReaderListener listener) {

        m_doc = doc;
        m_listener = listener;
        m_view = new PDFView();
    }

    public Document PDFGetDoc() {
        return m_doc;
    }

    public PDFView getView() {
        return m_view;
    }

    public void PDFClose() {

        m_doc = null;
        m_view = null;
        m_listener = null;
    }

    public void PDFSetSelect() {
    }

    public void PDFGotoPage(int pageno) {

        if (m_listener != null) {
            m_listener.OnPageChanged(pageno);
        }
    }

    public void PDFPerformAnnot() {
    }

    public boolean PDFCanSave() {
        return m_doc != null && m_doc.CanSave();
    }

    public boolean PDFSetSelMarkup(int type) {
        return PDFCanSave();
    }
}
