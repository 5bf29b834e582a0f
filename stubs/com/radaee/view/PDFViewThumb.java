// Stand-in for the radaee PDF SDK's thumbnail view (a commercial native renderer that no registry
// serves): only its listener.
package com.radaee.view;

public class PDFViewThumb {

    public interface PDFThumbListener {
        void OnPageClicked(int pageno);
    }
}
