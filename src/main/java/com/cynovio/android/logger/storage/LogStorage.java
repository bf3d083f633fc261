/*
 * Keeps unsent logs in one JSON file per project under the app's files directory, each log stored
 * under its transaction id. Every public method reads the whole file, changes it and writes it all
 * back, and all are synchronized on the single instance so these steps do not interleave within
 * the process. An in-memory set of ids already returned by load keeps the same log from being
 * handed out twice; save and update take ids out of it again.
 */
package com.cynovio.android.logger.storage;

import android.content.Context;

import com.cynovio.android.logger.LogBatch;
import com.cynovio.android.logger.LogData;
import com.cynovio.android.util.JsonConverter;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Logs kept on disk until they are sent, one file per project, keyed by transaction id.
 * <ul>
 * <li>save: keeps the logs (a log saved again replaces itself);</li>
 * <li>load: hands out kept logs that are not already out for sending;</li>
 * <li>update: the logs were handled (sent or given up), so they are removed.</li>
 * </ul>
 */
public final class LogStorage {
    /**
     * At most this many logs per load; for example, 250 waiting logs come out as 100, 100, 50,
     * then null until something is saved or updated.
     */
    private static final int LOAD_LIMIT = 100;
    private static final LogStorage instance = new LogStorage();

    /**
     * Lives only in memory, so in a new process every stored log can be loaded again.
     */
    private final Set<String> loaded = new HashSet<>();

    public static LogStorage getInstance() {
        return instance;
    }

    public synchronized void save(Context context, String projectId, List<LogData> logs) throws LogStorageException {
        JSONObject stored = read(context, projectId);
        try {
            for (LogData log : logs) {
                // A log whose transaction id is already stored replaces that entry; removing the
                // id from loaded lets load hand it out again.
                stored.put(log.getTransactionId(), new JsonConverter(log).toJson());
                loaded.remove(log.getTransactionId());
            }
        } catch (JSONException e) {
            throw new LogStorageException("Cannot save logs.", e);
        }
        write(context, projectId, stored);
    }

    public synchronized void update(Context context, String projectId, List<LogData> logs) throws LogStorageException {
        // Nothing to remove, so the file is neither read nor rewritten.
        if (logs.isEmpty()) {
            return;
        }
        JSONObject stored = read(context, projectId);
        for (LogData log : logs) {
            stored.remove(log.getTransactionId());
            loaded.remove(log.getTransactionId());
        }
        write(context, projectId, stored);
    }

    /** Null when no log waits. */
    public synchronized LogBatch load(Context context, String projectId) throws LogStorageException {
        JSONObject stored = read(context, projectId);
        LogBatch batch = new LogBatch();
        try {
            for (Iterator<String> ids = stored.keys(); ids.hasNext() && batch.size() < LOAD_LIMIT; ) {
                String id = ids.next();
                // add returns false for an id already handed out, so that log is skipped.
                if (loaded.add(id)) {
                    batch.add(new LogData(new JsonConverter(stored.getJSONObject(id)).toMap()));
                }
            }
        } catch (JSONException e) {
            throw new LogStorageException("Cannot load logs.", e);
        }
        return batch.isEmpty() ? null : batch;
    }

    private static File getFile(Context context, String projectId) {
        File dir = new File(context.getFilesDir(), "cynovio-logs");
        dir.mkdirs();
        return new File(dir, projectId + ".json");
    }

    private static JSONObject read(Context context, String projectId) throws LogStorageException {
        File file = getFile(context, projectId);
        // No file yet means no logs for this project.
        if (!file.exists()) {
            return new JSONObject();
        }
        try (FileInputStream in = new FileInputStream(file)) {
            byte[] bytes = new byte[(int) file.length()];
            int offset = 0;
            while (offset < bytes.length) {
                int n = in.read(bytes, offset, bytes.length - offset);
                if (n < 0) {
                    break;
                }
                offset += n;
            }
            // Only the bytes actually read are decoded, in case the stream ends before the
            // reported length.
            return new JSONObject(new String(bytes, 0, offset, StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new LogStorageException("Cannot read " + file, e);
        }
    }

    private static void write(Context context, String projectId, JSONObject stored) throws LogStorageException {
        File file = getFile(context, projectId);
        // Opening the stream truncates the file, so the JSON written replaces the previous
        // contents entirely.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(stored.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new LogStorageException("Cannot write " + file, e);
        }
    }

    private LogStorage() {
    }
}
