/*
 * SQLite store, at schema version 1, holding purchases that an earlier SDK left unfinished. Rows
 * are read back as Play Billing Purchase objects and removed one at a time by row id. Each read or
 * delete opens the database and then closes the helper, so callers do not manage the connection.
 */
package com.cynovio.android.iap.google.legacy;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.NonNull;

import com.android.billingclient.api.Purchase;
import com.cynovio.android.iap.IapLogger;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * 이전 SDK가 기기에 남긴, 처리가 끝나지 않은 구매 건의 데이터베이스입니다.
 */
public class LegacyPurchaseDatabase extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "cynovio_iap_purchases.db";
    private static final String TABLE = "purchases";

    public LegacyPurchaseDatabase(Context context) {
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // purchase_data is required, while signature may be null.
        db.execSQL("CREATE TABLE " + TABLE
                + " (id INTEGER PRIMARY KEY AUTOINCREMENT, purchase_data TEXT NOT NULL, signature TEXT)");
    }

    /**
     * The helper is only ever opened at version 1, so there is nothing to migrate.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * 읽을 수 없는 레코드는 건너뜁니다.
     */
    @NonNull
    public List<Record> getPurchases() {
        List<Record> records = new ArrayList<>();
        // Rows are ordered by id, and AUTOINCREMENT ids only grow, so records come back in
        // insertion order.
        try (Cursor cursor = getReadableDatabase().query(TABLE,
                new String[]{"id", "purchase_data", "signature"}, null, null, null, null, "id")) {
            while (cursor.moveToNext()) {
                try {
                    // The Purchase constructor parses the JSON and throws JSONException on bad
                    // data. The row id is read as a string so it can go straight into delete.
                    records.add(new Record(cursor.getString(0), new Purchase(cursor.getString(1), cursor.getString(2))));
                } catch (JSONException e) {
                    IapLogger.error("LegacyPurchaseDatabase", "Invalid legacy purchase: " + e);
                }
            }
        }
        // Closes the helper after try-with-resources has closed the cursor; a later
        // getReadableDatabase or getWritableDatabase call opens it again.
        close();
        return records;
    }

    public void delete(String id) {
        // An id with no matching row deletes nothing and raises no error.
        getWritableDatabase().delete(TABLE, "id = ?", new String[]{id});
        close();
    }

    /**
     * Pairs a row id with its parsed purchase, so a caller can delete the row once the purchase is
     * handled.
     */
    public static class Record {
        private final String id;
        private final Purchase purchase;

        Record(String id, Purchase purchase) {
            this.id = id;
            this.purchase = purchase;
        }

        public String getId() {
            return id;
        }

        public Purchase getPurchase() {
            return purchase;
        }
    }
}
