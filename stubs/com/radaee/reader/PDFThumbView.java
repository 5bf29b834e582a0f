// Stand-in for the radaee PDF SDK's thumbnail strip (a commercial native renderer that no registry
// serves). It draws nothing: square page slots side by side, a tap reports the page under it.
package com.radaee.reader;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.radaee.pdf.Document;
import com.radaee.view.PDFViewThumb;

public class PDFThumbView extends View {

    private Document m_doc;
    private PDFViewThumb.PDFThumbListener m_listener;

    public PDFThumbView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void thumbOpen(Document doc, PDFViewThumb.PDFThumbListener listener) {

        m_doc = doc;
        m_listener = listener;
    }

    public void thumbClose() {

        m_doc = null;
        m_listener = null;
    }

    public void thumbGotoPage(int pageno) {
        scrollTo(pageno * getHeight(), 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_UP && m_doc != null && getHeight() > 0) {
            int pageno = (int) ((event.getX() + getScrollX()) / getHeight());
            if (pageno < m_doc.GetPageCount()) {
                m_listener.OnPageClicked(pageno);
            }
        }
        return true;
    }
}
