// Stand-in for the radaee PDF SDK's page of a view (a commercial native renderer that no registry
// serves).
package com.radaee.view;

public class PDFVPage {
}
