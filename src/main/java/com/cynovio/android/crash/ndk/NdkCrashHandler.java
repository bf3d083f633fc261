/*
 * Sends native crash dumps left on disk as crash logs. create installs the native reporter on a
 * fixed folder under the app's files directory and keeps that folder. start lists the folder's
 * .dmp files and, on a new thread, builds a FATAL "CRASH" log for each dump, with the file's bytes
 * in Base64 and the symbol method "breakpad". It sends each log and then deletes the file.
 */
package com.cynovio.android.crash.ndk;

import android.content.Context;
import android.util.Base64;

import com.cynovio.android.SdkLog;
import com.cynovio.android.crash.EventHandler;
import com.cynovio.android.crash.EventSink;
import com.cynovio.android.crash.ThrowableLog;
import com.cynovio.android.logger.LogLevel;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Native crashes: the native reporter writes a minidump per crash; on start, the dumps left by
 * earlier runs are sent as "CRASH" logs read back with "breakpad", and each sent dump is deleted.
 */
public final class NdkCrashHandler implements EventHandler {
    private final File dumpDirectory;
    private final EventSink sink;

    public static EventHandler create(Context context, EventSink sink) {
        File directory = new File(context.getFilesDir(), "cynovio-ndk-dumps");
        NativeCrashReporter.install(directory.getAbsolutePath());
        return new NdkCrashHandler(directory, sink);
    }

    private NdkCrashHandler(File dumpDirectory, EventSink sink) {
        this.dumpDirectory = dumpDirectory;
        this.sink = sink;
    }

    @Override
    public void start() {
        final File[] dumps = dumpDirectory.listFiles((dir, name) -> name.endsWith(".dmp"));
        // listFiles gives null when the folder does not exist or cannot be read; no thread is
        // started then.
        if (dumps == null || dumps.length == 0) {
            return;
        }
        // Runs off the calling thread because each send may block on the sink.
        new Thread(() -> {
            for (File dump : dumps) {
                try {
                    ThrowableLog.Builder builder = new ThrowableLog.Builder();
                    builder.setType("CRASH");
                    builder.setLevel(LogLevel.FATAL);
                    builder.setMessage("Native crash");
                    builder.setSymMethod("breakpad");
                    builder.setBody(Base64.encodeToString(Files.readAllBytes(dump.toPath()), Base64.NO_WRAP));
                    sink.send(builder.build());
                    // Deleted only after send returns; a dump that cannot be read is kept and
                    // tried again on the next start.
                    dump.delete();
                } catch (IOException e) {
                    SdkLog.warn("NdkCrashHandler", "Cannot read " + dump + ": " + e);
                }
            }
        }).start();
    }
}
