/*
 * Holds the RECORD_AUDIO permission name as a string constant.
 */
package com.galvivia.journie.android;

public final class Manifest {
    public static final class permission {
        public static final String RECORD_AUDIO="android.permission.RECORD_AUDIO";
    }
}
