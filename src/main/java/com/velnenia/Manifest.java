/*
 * Declares the app's permission names as string constants in a nested permission class, for use in
 * code.
 */
package com.velnenia;

public final class Manifest {
    public final static class permission {
        public final static String C2D_MESSAGE = "com.velnenia.permission.C2D_MESSAGE";

        public final static String CONFIGURE_SIP = "com.velnenia.permission.CONFIGURE_SIP";

        public final static String USE_SIP = "com.velnenia.permission.USE_SIP";

    }
}
