// Stand-in for the radaee PDF SDK's page view (a commercial native renderer that no registry
// serves): it keeps the scale it is given and draws nothing.
package com.radaee.view;

public class PDFView {

    private float m_scale = 1;

    public class PDFPos {
        public int pageno;
        public float x;
        public float y;
    }

    public float vGetScale() {
        return m_scale;
    }

    public void vSetScale(float scale, float fx, float fy) {
        m_scale = scale;
    }

    public void vSetPos(PDFPos pos, int x, int y) {
    }
}
