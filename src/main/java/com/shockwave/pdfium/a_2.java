package com.shockwave.pdfium;

import android.graphics.RectF;
import android.os.ParcelFileDescriptor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class a_2 {

    ParcelFileDescriptor b;

    long a;

    final Map<Integer, Long> c = new androidx.collection.ArrayMap<>();

    a_2() {}

    public static class a_3 {

        String a;
        long b;
        long c;
        /**
         * Set only here, so a() never returns null and callers get this same list instance.
         */
        private List<a_3> d = new ArrayList<>();

        public List<a_3> a() {
            return d;
        }
    }

    public static class c {
        String a;
        String b;
        String c;
        String d;
        String e;
        String f;
        String g;
        String h;
    }

    public static class b_2 {
        private RectF a;
        private Integer b;
        private String c;

        public b_2(RectF a, Integer b, String c) {
            this.a = a;
            this.b = b;
            this.c = c;
        }

        /**
         * The getter letters do not match the field letters: a() returns the Integer, b() the
         * String and c() the RectF.
         */
        public Integer a() {
            return b;
        }

        public String b() {
            return c;
        }

        public RectF c() {
            return a;
        }
    }
}
