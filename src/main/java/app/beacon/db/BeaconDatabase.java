/*
 * Opens or creates the beacon SQLite file in the app's database directory and makes sure the DATA,
 * BEACON_INFO, PAST, BEACON_SCAN and UUID_LIST tables exist. The constructor opens the file,
 * deleting and recreating it if opening throws, then calls createTables. createTables runs each
 * static builder's CREATE TABLE IF NOT EXISTS statement inside one transaction. The open handle is
 * shared through the public database field and getDatabase until closeDatabase closes it and
 * clears the field.
 */
package app.beacon.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

import app.beacon2.BeaconLog;

public class BeaconDatabase {

    /*
     * 각 테이블 별 row
     *
     * - Data(MAC_ADDRESS, UUID, SERIAL_NUMBER, PASSWORD, ACTIVATION_CODE, CERT_YN, REGISTER_DATE)
     * - Beacon Info(MAC_ADDRESS, COMPANY_ID, UUID, MAJOR, MINOR, RSSIAt1M, TX_POWER_LEVEL, NAME, SERVICE_DATA_MODEL, SERVICE_DATA_PRODUCT, ADVERTISING_PERIOD, SERVICE_DATA_BATTERY, DEVICE_STATUS, SCAN_RECORD)
     * - Past(idx, MAC_ADDRESS, RSSI_POWER, AVG_DISTANCE, PAST_TURN_NUMBER)
     * - Beacon Scan(idx, MAC_ADDRESS, RSSI_POWER, DISTANCE, REFRESH_TIME)
     * - UUID List(UUID)
     */
    public SQLiteDatabase database = null;

    /**
     * Constructor
     */
    public BeaconDatabase(Context context, String path) {
        // The file location comes only from the context's database directory and the fixed file
        // name BeaconCollect.sqlite.
        final File dataPath = context.getDatabasePath("BeaconCollect.sqlite");
        File dir = new File(dataPath.getParent());
        // Makes the parent directory exist before the file is opened; mkdirs just returns false
        // when it already exists.
        dir.mkdirs();

        try {
            // The field is still null at this point, so this call only asks SQLite to release
            // spare memory.
            closeDatabase();
            database = SQLiteDatabase.openOrCreateDatabase(dataPath, null);
        } catch (Exception e) {
            BeaconLog.logException(e);

            // 열기에 실패하면 DB 파일을 지우고 다시 생성한다.
            dataPath.delete();
            // Deleting the file discards every stored row, and a second failure here is not
            // caught, so it leaves the constructor as an exception.
            database = SQLiteDatabase.openOrCreateDatabase(dataPath, null);
        }

        // Runs after both the normal and the recreate path, so a fresh or emptied file gets the
        // full schema.
        createTables();
    }

    public static String buildDataTableSql() {
        // The tabs are only whitespace to SQLite, and because of IF NOT EXISTS, column changes
        // here never reach a file that already has the table.
        StringBuffer sql = new StringBuffer();

        // DATA table
        sql.append("\tCREATE TABLE IF NOT EXISTS DATA (\t\t\t\t\t\t");
        sql.append("\t\tMAC_ADDRESS TEXT PRIMARY KEY,\t");
        sql.append("\t\tUUID TEXT,\t");
        sql.append("\t\tSERIAL_NUMBER TEXT,\t\t\t\t");
        sql.append("\t\tPASSWORD TEXT,\t\t\t\t");
        sql.append("\t\tACTIVATION_CODE TEXT,\t\t\t\t");
        sql.append("\t\tCERT_YN TEXT,\t\t\t\t");
        sql.append("\t\tREGISTER_DATE TEXT\t\t\t\t");
        sql.append("\t);\t\t\t\t\t\t\t\t\t\t\t\t");

        return sql.toString();
    }

    public static String buildBeaconInfoTableSql() {
        StringBuffer sql = new StringBuffer();

        // BEACON_INFO 정보 저장 table
        sql.append("\tCREATE TABLE IF NOT EXISTS BEACON_INFO (\t\t\t\t\t\t");
        // With the MAC address as primary key there is one row per beacon, and a plain insert of
        // an existing address fails.
        sql.append("\t\tMAC_ADDRESS TEXT PRIMARY KEY,\t");
        sql.append("\t\tCOMPANY_ID INTEGER,\t");
        sql.append("\t\tUUID TEXT,\t\t\t\t");
        sql.append("\t\tMAJOR INTEGER,\t\t\t\t");
        sql.append("\t\tMINOR INTEGER,\t\t\t\t");
        sql.append("\t\tRSSIAt1M INTEGER,\t\t\t\t");
        sql.append("\t\tTX_POWER_LEVEL INTEGER,\t\t\t\t");
        sql.append("\t\tNAME TEXT,\t");
        sql.append("\t\tSERVICE_DATA_MODEL TEXT,\t\t\t\t");
        sql.append("\t\tSERVICE_DATA_PRODUCT TEXT,\t\t\t\t");
        sql.append("\t\tADVERTISING_PERIOD INTEGER,\t\t\t\t");
        sql.append("\t\tSERVICE_DATA_BATTERY INTEGER,\t\t\t\t");
        sql.append("\t\tDEVICE_STATUS INTEGER,\t\t\t\t");
        // NOT NULL makes any insert without the raw scan record fail.
        sql.append("\t\tSCAN_RECORD BLOB NOT NULL\t\t\t\t");
        sql.append("\t);\t\t\t\t\t\t\t\t\t\t\t\t");

        return sql.toString();
    }

    public static String buildPastTableSql() {
        StringBuffer sql = new StringBuffer();

        // PAST 정보 저장 table
        sql.append("\tCREATE TABLE IF NOT EXISTS PAST (\t\t\t\t\t\t");
        // AUTOINCREMENT gives each row a new, never-reused IDX, so many rows may share one MAC
        // address.
        sql.append("\t\tIDX INTEGER PRIMARY KEY AUTOINCREMENT,\t");
        sql.append("\t\tMAC_ADDRESS TEXT,\t");
        sql.append("\t\tRSSI_POWER INTEGER,\t\t\t\t");
        sql.append("\t\tAVG_DISTANCE INTEGER,\t\t\t\t");
        sql.append("\t\tPAST_TURN_NUMBER INTEGER\t\t\t\t");
        sql.append("\t);\t\t\t\t\t\t\t\t\t\t\t\t");

        return sql.toString();
    }

    public static String buildBeaconScanTableSql() {
        StringBuffer sql = new StringBuffer();

        // BEACON_SCAN 정보 저장 table
        sql.append("\tCREATE TABLE IF NOT EXISTS BEACON_SCAN (\t\t\t\t\t\t");
        sql.append("\t\tIDX INTEGER PRIMARY KEY AUTOINCREMENT,\t");
        sql.append("\t\tMAC_ADDRESS TEXT NOT NULL,\t");
        sql.append("\t\tRSSI_POWER INTEGER NOT NULL,\t\t\t\t");
        sql.append("\t\tDISTANCE INTEGER,\t\t\t\t");
        sql.append("\t\tREFRESH_TIME TEXT NOT NULL\t\t\t");
        sql.append("\t);\t\t\t\t\t\t\t\t\t\t\t\t");

        return sql.toString();
    }

    public static String buildUuidListTableSql() {
        StringBuffer sql = new StringBuffer();

        // UUID_LIST 정보 저장 table
        sql.append("\tCREATE TABLE IF NOT EXISTS UUID_LIST (\t\t\t\t\t\t");
        // The single primary-key column stores each UUID only once.
        sql.append("\t\tUUID_LIST_UUID TEXT PRIMARY KEY");
        sql.append("\t);\t\t\t\t\t\t\t\t\t\t\t\t");

        return sql.toString();

    }

    public void createTables() {
        try {
            // If any statement throws, setTransactionSuccessful is skipped and endTransaction
            // rolls back every table created in this call.
            database.beginTransaction();

            String sqlBeaconInfoTable = buildBeaconInfoTableSql();
            database.execSQL(sqlBeaconInfoTable);

            String sqlBeaconScanTable = buildBeaconScanTableSql();
            database.execSQL(sqlBeaconScanTable);

            String sqlDataTable = buildDataTableSql();
            database.execSQL(sqlDataTable);

            String sqlPastTable = buildPastTableSql();
            database.execSQL(sqlPastTable);

            String sqlUuidListTable = buildUuidListTableSql();
            database.execSQL(sqlUuidListTable);

            // 캐쉬 사이즈 설정
            Cursor c = database.rawQuery("PRAGMA cache_size=5000", null);
            c.moveToFirst();
            c.close();

            database.setTransactionSuccessful();
        } catch (Exception e) {
            BeaconLog.logException(e);
        }
        // Sits outside the try, so the transaction is ended after both the success and the
        // logged-exception paths.
        database.endTransaction();
    }

    public void closeDatabase() {
        if (database != null) {
            if (database.isOpen()) {
                database.close();
            }
            // After the field is cleared, getDatabase returns null and a second call skips the
            // close.
            database = null;
        }

        SQLiteDatabase.releaseMemory();
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }
}
