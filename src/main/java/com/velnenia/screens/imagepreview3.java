package com.velnenia.screens;

/**
 * Full-screen group or conference picture from the address in the "file" extra; the callers give
 * the local copy or the server's address, which imagepreview1 shows as it is.
 */
public class imagepreview3 extends imagepreview1 {
}
