// A small working replacement for iText's PageSize: OpenPDF's page sizes.
package com.itextpdf.text;

public class PageSize extends com.lowagie.text.PageSize {
}
