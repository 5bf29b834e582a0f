// Stand-in for the radaee PDF SDK's document (a commercial native renderer that no registry
// serves). It opens the file with PDFBox and keeps the SDK's result codes.
package com.radaee.pdf;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystemException;

public class Document {

    private PDDocument m_doc;

    /**
     * Returns 0 when opened, -1 for a wrong password, -3 for a damaged file, -10 when the file
     * can't be reached.
     */
    public int Open(String path, String password) {

        try {
            m_doc = Loader.loadPDF(new File(path), password);
            return 0;
        } catch (InvalidPasswordException e) {
            return -1;
        } catch (FileSystemException e) {
            return -10;
        } catch (IOException e) {
            return -3;
        }
    }

    public void Close() {

        if (m_doc != null) {
            try {
                m_doc.close();
            } catch (IOException e) {
                // nothing left to release
            }
            m_doc = null;
        }
    }

    public int GetPageCount() {
        return m_doc.getNumberOfPages();
    }

    public float GetPageHeight(int pageno) {
        return m_doc.getPage(pageno).getMediaBox().getHeight();
    }

    public boolean CanSave() {
        return m_doc != null && !m_doc.isEncrypted();
    }
}
