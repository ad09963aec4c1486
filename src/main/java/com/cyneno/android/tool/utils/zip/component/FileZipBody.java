/*
 * Declares a ZipBody subtype that adds only an inner exception type.
 */
package com.cyneno.android.tool.utils.zip.component;

public class FileZipBody extends ZipBody {

    /**
     * Non-static, so creating one needs an enclosing FileZipBody instance.
     */
    public class FileZipBodyExeption extends Exception {

    }

}
