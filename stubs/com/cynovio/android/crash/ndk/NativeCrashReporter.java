// Stand-in for the native part of the NDK crash reporter (the JNI library that catches native
// crashes and writes each one as a minidump file into the folder it is given). This plain Java
// stand-in prepares the folder and catches nothing; dumps found there are sent by NdkCrashHandler.
package com.cynovio.android.crash.ndk;

import java.io.File;

public final class NativeCrashReporter {
    private static String dumpDirectory;

    /** Prepares the folder that minidumps are written to. */
    public static synchronized void install(String directory) {
        new File(directory).mkdirs();
        dumpDirectory = directory;
    }

    public static synchronized String getDumpDirectory() {
        return dumpDirectory;
    }

    private NativeCrashReporter() {
    }
}
