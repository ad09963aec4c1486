/*
 * Holds data about an open document and its outline, metadata and links as plain objects.
 * PdfDocument keeps a ParcelFileDescriptor, a long handle and an Integer-to-Long map, all
 * package-private, and its constructor is package-private too, so only code in this package
 * creates and fills them.
 */
package com.shockwave.pdfium;

import android.graphics.RectF;
import android.os.ParcelFileDescriptor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PdfDocument {

    ParcelFileDescriptor parcelFileDescriptor;

    long mNativeDocPtr;

    final Map<Integer, Long> mNativePagesPtr = new androidx.collection.ArrayMap<>();

    PdfDocument() {}

    public static class Bookmark {

        String title;
        long pageIdx;
        long mNativePtr;
        /**
         * Set only here, so getChildren() never returns null and callers get this same list
         * instance.
         */
        private List<Bookmark> children = new ArrayList<>();

        public List<Bookmark> getChildren() {
            return children;
        }
    }

    public static class Meta {
        String title;
        String author;
        String subject;
        String keywords;
        String creator;
        String producer;
        String creationDate;
        String modDate;
    }

    /**
     * Read-only once built: the fields are private and have only getters, and the constructor
     * stores its arguments unchecked. destPageIdx is a boxed Integer, so it can hold null.
     */
    public static class Link {
        private RectF bounds;
        private Integer destPageIdx;
        private String uri;

        public Link(RectF bounds, Integer destPageIdx, String uri) {
            this.bounds = bounds;
            this.destPageIdx = destPageIdx;
            this.uri = uri;
        }

        public Integer getDestPageIdx() {
            return destPageIdx;
        }

        public String getUri() {
            return uri;
        }

        public RectF getBounds() {
            return bounds;
        }
    }
}
