/*
 * Wraps one SQLite database of beacon tables: BEACON_INFO is kept at one row per MAC address by
 * saveDevices, BEACON_SCAN gains one row per sighting, and PAST holds averages tagged by turn.
 * saveDevices feeds both beacon tables from scanned devices, and the query methods join them back
 * into lists of ContentValues keyed by column name, either per scan or per MAC address.
 * archiveAndQueryPastBeacons copies the current averages into PAST each turn and returns a moving
 * average over earlier turns, while the delete and drop methods prune or reset tables. The working
 * methods run their statements inside a transaction on the shared database and commit only when no
 * exception occurs, so a failure or cancellation during the work is rolled back. cancel clears the
 * shared active flag, after which those methods return false or null at once, and their row loops
 * stop at their next check; close releases the database, after which they find no database and
 * return false or null.
 */
package app.beacon.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bitnpulse.beacon.scan.ItemDevice;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import app.beacon2.BeaconLog;

public class BeaconDbManager {

    /**
     * Helper that opens the database and sets up tables; dropPastTable and dropBeaconTables call
     * its createTables, and close calls closeDatabase and then drops the reference.
     */
    public BeaconDatabase dbHelper = null;
    /**
     * Shared connection used by every method; it is null after close, which makes each working
     * method return false or null without touching it.
     */
    public SQLiteDatabase database = null;
    /**
     * Cancellation flag. It starts true, and cancel sets it false; nothing here sets it back, so
     * once cleared this instance refuses further work.
     */
    public boolean active = true;

    /**
     * Opens the database through the helper immediately, so the manager is usable as soon as it is
     * constructed.
     */
    public BeaconDbManager(Context context, String internalPath) {
        dbHelper = new BeaconDatabase(context, internalPath);
        database = dbHelper.getDatabase();
    }

    /**
     * Deletes BEACON_SCAN rows by age and returns true only when the delete committed; false means
     * cancelled, closed, or an exception that was logged and rolled back. A value of zero or less
     * removes every scan row.
     */
    public boolean deleteScansOlderThan(int seconds) {
        if (!active) { return false; }
        boolean success = false;

        if (database != null) {
            try {
                database.beginTransaction();

                // The current time is formatted in the text shape that SQLite's datetime() parses,
                // so it can be spliced into the statement as a literal.
                String currentTime = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS",
                        Locale.KOREA)).format(new Date());

                String sql = "DELETE FROM BEACON_SCAN";
                // Both sides pass through datetime(..., 'localtime'), which drops the milliseconds
                // and shifts both values the same way. For seconds = 30 at 12:00:00.500 the cutoff
                // is 11:59:30: a row refreshed at 11:59:29 is deleted, and one at 11:59:30 stays
                // because the test is strict. A REFRESH_TIME that datetime() cannot parse gives
                // NULL, and that row is kept.
                if (seconds > 0) {
                    sql = sql +
                            " Where datetime('" + currentTime + "', 'localtime', '-" + seconds + " seconds') > " +
                            "datetime(REFRESH_TIME, 'localtime')";
                }
                database.execSQL(sql);

                database.setTransactionSuccessful();
                success = true;
            } catch (Exception ex) {
                BeaconLog.logException(ex);
            } finally {
                // endTransaction commits only if setTransactionSuccessful ran. After an exception
                // it rolls back, so a failed delete removes nothing.
                database.endTransaction();
            }
        }
        return success;
    }

    /**
     * Drops PAST and returns true only if that drop committed.
     */
    public boolean dropPastTable() {
        if (!active) { return false; }

        boolean success = false;

        if (database != null) {
            try {
                database.beginTransaction();

                database.execSQL("DROP TABLE PAST");

                database.setTransactionSuccessful();
                success = true;
            } catch (Exception e) {
                BeaconLog.logException(e);
            } finally {
                database.endTransaction();
                // createTables runs in finally, after the transaction has ended, so the helper's
                // table setup runs whether the drop succeeded, failed or was rolled back.
                dbHelper.createTables();
            }
        }
        return success;
    }

    /*
    DROP TABLE 을 트랜잭션으로 처리: 롤백 시, 변경 사항 없음
     */
    public boolean dropBeaconTables() {
        if (!active) { return false; }

        boolean success = false;

        if (database != null) {
            try {
                database.beginTransaction();

                // sqlite_master lists every schema object whose name starts with BEACON, and
                // SQLite's LIKE ignores ASCII case here; each name returned is dropped in turn.
                Cursor cursor = database.rawQuery("select name from sqlite_master where name LIKE \"BEACON%\"", null);

                while (cursor.moveToNext()) {
                    // Cancelling mid-loop throws, so the rollback restores every table already
                    // dropped in this call.
                    if (!active) { throw new Exception("User Canceled"); }

                    String tableName = cursor.getString(0);

                    String sql = "DROP TABLE " + tableName;
                    database.execSQL(sql);
                }
                cursor.close();

                // Tables are recreated inside the same transaction, so the drops and the
                // recreation commit together or not at all.
                dbHelper.createTables();

                database.setTransactionSuccessful();
                success = true;
            } catch (Exception e) {
                BeaconLog.logException(e);
            } finally {
                database.endTransaction();
            }
        }

        return success;
    }

    /**
     * Writes each device as an upsert into BEACON_INFO plus one new BEACON_SCAN row, all in one
     * transaction; returns true only when the whole batch committed.
     */
    public boolean saveDevices(ArrayList<ItemDevice> devices) {
        if (!active) { return false; }

        boolean success = false;

        if (database != null) {
            try {
                database.beginTransaction();

                ContentValues values;
                for (ItemDevice device: devices) {
                    if (!active) { throw new Exception("User Canceled"); }

                    // When device.toInfoValues() returns null, neither table is written for that device.
                    if ((values = device.toInfoValues()) != null) {
                        // The update runs first, and an insert follows only when no row matched
                        // the MAC address. A device seen before has its BEACON_INFO row
                        // overwritten (updatedRows 1), while a new MAC gives 0 and is inserted,
                        // keeping one info row per address.
                        int updatedRows = database.update("BEACON_INFO", values, "MAC_ADDRESS=?", new String[]{values.getAsString("MAC_ADDRESS")});
                        if (updatedRows == 0) {
                            database.insert("BEACON_INFO", null, values);
                        }

                        Integer rssiAt1m = values.getAsInteger("RSSIAt1M");
                        // The RSSIAt1M just written to BEACON_INFO is passed to device.toScanValues. When
                        // that key is missing or null, 0 is passed instead.
                        values = (rssiAt1m != null) ? (device.toScanValues(rssiAt1m)) : (device.toScanValues(0));
                        if (values != null) {
                            database.insert("BEACON_SCAN", null, values);
                        }
                    }
                }
                // The caller's list is emptied only when the loop finished, just before the
                // commit; after a cancellation or exception the list still holds its devices.
                devices.clear();

                database.setTransactionSuccessful();
                success = true;
            } catch (Exception ex) {
                BeaconLog.logException(ex);
            } finally {
                database.endTransaction();
            }
        }
        return success;
    }

    /**
     * Closes the connection first, then lets the helper close its side; both references are
     * nulled, so later calls take the database == null path. The active flag is left as it is.
     */
    public void close() {
        BeaconLog.log(null, "[SQLiteManager][Release]");

        if (database != null) {
            if (database.isOpen()) {
                database.close();
            }
            database = null;
        }
        if (dbHelper != null) {
            dbHelper.closeDatabase();
            dbHelper = null;
        }
    }

    /**
     * Only clears the flag; work in progress notices it at its next check and throws inside its
     * own transaction, which is then rolled back.
     */
    public void cancel() { active = false; }

    /**
     * Returns one entry per scan row, not per device: a MAC seen three times with RSSI at or above
     * scan_interval yields three entries, ordered by name descending. Returns null when cancelled,
     * closed or on error, and an empty list when nothing matches.
     */
    public ArrayList<ContentValues> queryBeaconsByRssi(int scan_interval, String[] search_pattern) {
        if (!active) { return null; }

        ArrayList<ContentValues> beacons = new ArrayList<>();
        ArrayList<String> args = new ArrayList<>();
        ContentValues beacon = null;
        String sql;
        Cursor cursor;
        StringBuffer buffer;

        if (database != null) {
            try {
                // The query only reads, so ending this transaction changes no data either way.
                database.beginTransaction();

                buffer = new StringBuffer();
                buffer.append("Select BEACON_INFO.MAC_ADDRESS");
                buffer.append(", BEACON_INFO.NAME");
                buffer.append(", BEACON_INFO.UUID");
                buffer.append(", BEACON_INFO.MAJOR");
                buffer.append(", BEACON_INFO.MINOR");
                buffer.append(", BEACON_INFO.RSSIAt1M");
                buffer.append(", BEACON_INFO.TX_POWER_LEVEL");
                buffer.append(", BEACON_INFO.COMPANY_ID");
                buffer.append(", BEACON_INFO.SERVICE_DATA_MODEL");
                buffer.append(", BEACON_INFO.SERVICE_DATA_PRODUCT");
                buffer.append(", BEACON_INFO.ADVERTISING_PERIOD");
                buffer.append(", BEACON_INFO.SERVICE_DATA_BATTERY");
                buffer.append(", BEACON_SCAN.RSSI_POWER");
                buffer.append(", BEACON_SCAN.DISTANCE");
                buffer.append(", BEACON_INFO.SCAN_RECORD");
                buffer.append(", BEACON_SCAN.REFRESH_TIME");
                buffer.append(" From BEACON_INFO, BEACON_SCAN");
                buffer.append(" Where BEACON_INFO.MAC_ADDRESS=BEACON_SCAN.MAC_ADDRESS");
                // scan_interval is spliced in as the lower RSSI bound; with -80, a scan at -75
                // passes and one at -85 does not.
                buffer.append(" and BEACON_SCAN.RSSI_POWER>=" + scan_interval);
                if (search_pattern != null) {
                    buffer.append(" and (");
                    for (String pattern : search_pattern) {
                        if (!active) { throw new Exception("User Canceled"); }

                        if (pattern != null) {
                            // Each non-null pattern becomes a bound prefix match, so "BN" matches
                            // a name such as "BN01". Null entries are skipped and add no argument,
                            // which keeps placeholders and arguments in step.
                            buffer.append("BEACON_INFO.NAME Like ? || '%' or ");
                            args.add(pattern);
                        }
                    }
                    // The four characters removed are the trailing connector only when the loop
                    // appended at least one pattern.
                    buffer.delete(buffer.length() - 4, buffer.length());    // 마지막 " or " 삭제
                    buffer.append(")");
                }
                buffer.append(" Order by BEACON_INFO.NAME DESC");

                sql = buffer.toString();
                // Arguments are bound in the order their placeholders were appended; an empty
                // array binds nothing.
                cursor = database.rawQuery(sql, args.toArray(new String[0]));
                while (cursor.moveToNext()) {
                    if (!active) { throw new Exception("User Canceled"); }

                    beacon = new ContentValues();
                    beacon.put("MAC_ADDRESS", cursor.getString(0));
                    beacon.put("NAME", cursor.getString(1));
                    beacon.put("UUID", cursor.getString(2));
                    beacon.put("MAJOR", cursor.getInt(3));
                    beacon.put("MINOR", cursor.getInt(4));
                    beacon.put("RSSIAt1M", cursor.getInt(5));
                    beacon.put("TX_POWER_LEVEL", cursor.getInt(6));
                    beacon.put("COMPANY_ID", cursor.getInt(7));
                    beacon.put("SERVICE_DATA_MODEL", cursor.getString(8));
                    beacon.put("SERVICE_DATA_PRODUCT", cursor.getString(9));
                    beacon.put("ADVERTISING_PERIOD", cursor.getInt(10));
                    beacon.put("SERVICE_DATA_BATTERY", cursor.getInt(11));
                    beacon.put("RSSI_POWER", cursor.getInt(12));
                    // The single scan's distance goes under AVG_DISTANCE, the key the averaged
                    // queries use for their averages; getInt keeps only the integer part.
                    beacon.put("AVG_DISTANCE", cursor.getInt(13));
                    beacon.put("SCAN_RECORD", cursor.getBlob(14));
                    beacon.put("REFRESH_TIME", cursor.getString(15));
                    beacons.add(beacon);
                }
                cursor.close();
                database.setTransactionSuccessful();
                // Returning inside try still runs finally, so the transaction ends before the list
                // reaches the caller.
                return beacons;
            } catch (Exception ex) {
                BeaconLog.logException(ex);
            } finally {
                database.endTransaction();
            }
        }
        // Reached when the database is closed or an exception was logged; callers must tell this
        // null apart from an empty list.
        return null;
    }

    /**
     * Returns one entry per MAC address, with RSSI and distance averaged over all its BEACON_SCAN
     * rows. Only addresses whose average reaches scan_interval are kept, strongest first.
     */
    public ArrayList<ContentValues> queryAveragedBeacons(int scan_interval, String[] search_pattern) {
        if (!active) { return null; }

        ArrayList<ContentValues> beacons = new ArrayList<>();
        ArrayList<String> args = new ArrayList<>();
        ContentValues beacon = null;
        String sql;
        Cursor cursor;
        StringBuffer buffer;

        if (database != null) {
            try {
                database.beginTransaction();

                buffer = new StringBuffer();
                buffer.append("Select BEACON_INFO.MAC_ADDRESS");
                buffer.append(", BEACON_INFO.NAME");
                buffer.append(", BEACON_INFO.UUID");
                buffer.append(", BEACON_INFO.MAJOR");
                buffer.append(", BEACON_INFO.MINOR");
                buffer.append(", BEACON_INFO.RSSIAt1M");
                buffer.append(", BEACON_INFO.TX_POWER_LEVEL");
                buffer.append(", BEACON_INFO.COMPANY_ID");
                buffer.append(", BEACON_INFO.SERVICE_DATA_MODEL");
                buffer.append(", BEACON_INFO.SERVICE_DATA_PRODUCT");
                buffer.append(", BEACON_INFO.ADVERTISING_PERIOD");
                buffer.append(", BEACON_INFO.SERVICE_DATA_BATTERY");
                buffer.append(", avg(BEACON_SCAN.RSSI_POWER) RSSI_POWER");
                buffer.append(", avg(BEACON_SCAN.DISTANCE) AVG_DISTANCE");
                buffer.append(", BEACON_INFO.SCAN_RECORD");
                buffer.append(" From BEACON_INFO, BEACON_SCAN");
                buffer.append(" Where BEACON_INFO.MAC_ADDRESS=BEACON_SCAN.MAC_ADDRESS");
                if (search_pattern != null) {
                    buffer.append(" and (");
                    for (String pattern : search_pattern) {
                        if (pattern != null) {
                            buffer.append("BEACON_INFO.NAME Like ? || '%' or ");
                            args.add(pattern);
                        }
                    }
                    buffer.delete(buffer.length() - 4, buffer.length());    // 마지막 " or " 삭제
                    buffer.append(")");
                }
                buffer.append(" Group by BEACON_SCAN.MAC_ADDRESS");
                // The threshold applies to the average (a bare RSSI_POWER here would name the
                // BEACON_SCAN column, not the alias). Scans of -60, -70 and -80 average -70 and
                // pass a threshold of -75.
                buffer.append(" Having avg(BEACON_SCAN.RSSI_POWER) >= " + scan_interval);
                // In ORDER BY, SQLite resolves a bare name to a result alias first, so rows sort
                // by the averaged RSSI_POWER.
                buffer.append(" Order by RSSI_POWER DESC");

                sql = buffer.toString();
                cursor = database.rawQuery(sql, args.toArray(new String[0]));
                while (cursor.moveToNext()) {
                    if (!active) { throw new Exception("User Canceled"); }

                    beacon = new ContentValues();
                    beacon.put("MAC_ADDRESS", cursor.getString(0));
                    beacon.put("NAME", cursor.getString(1));
                    beacon.put("UUID", cursor.getString(2));
                    beacon.put("MAJOR", cursor.getInt(3));
                    beacon.put("MINOR", cursor.getInt(4));
                    beacon.put("RSSIAt1M", cursor.getInt(5));
                    beacon.put("TX_POWER_LEVEL", cursor.getInt(6));
                    beacon.put("COMPANY_ID", cursor.getInt(7));
                    beacon.put("SERVICE_DATA_MODEL", cursor.getString(8));
                    beacon.put("SERVICE_DATA_PRODUCT", cursor.getString(9));
                    beacon.put("ADVERTISING_PERIOD", cursor.getInt(10));
                    beacon.put("SERVICE_DATA_BATTERY", cursor.getInt(11));
                    // The averages are read with getInt, which drops the fraction: an average of
                    // -70.67 is returned as -70.
                    beacon.put("RSSI_POWER", cursor.getInt(12));
                    beacon.put("AVG_DISTANCE", cursor.getInt(13));
                    beacon.put("SCAN_RECORD", cursor.getBlob(14));
                    beacons.add(beacon);
                }
                cursor.close();
                database.setTransactionSuccessful();
                return beacons;
            } catch (Exception ex) {
                BeaconLog.logException(ex);
            } finally {
                database.endTransaction();
            }
        }
        return null;
    }

    /**
     * Groups scans per MAC address but selects plain columns, not aggregates. SQLite fills
     * RSSI_POWER, DISTANCE and REFRESH_TIME from one row of each group that it picks itself, so
     * each address yields one entry carrying that single scan's values.
     */
    public ArrayList<ContentValues> queryAveragedBeaconsByScan(int scan_interval, String[] search_pattern) {
        if (!active) { return null; }

        ArrayList<ContentValues> beacons = new ArrayList<>();
        ArrayList<String> args = new ArrayList<>();
        ContentValues beacon = null;
        String sql;
        Cursor cursor;
        StringBuffer buffer;

        if (database != null) {
            try {
                database.beginTransaction();

                buffer = new StringBuffer();
                buffer.append("Select BEACON_INFO.MAC_ADDRESS");
                buffer.append(", BEACON_INFO.NAME");
                buffer.append(", BEACON_INFO.UUID");
                buffer.append(", BEACON_INFO.MAJOR");
                buffer.append(", BEACON_INFO.MINOR");
                buffer.append(", BEACON_INFO.RSSIAt1M");
                buffer.append(", BEACON_INFO.TX_POWER_LEVEL");
                buffer.append(", BEACON_INFO.COMPANY_ID");
                buffer.append(", BEACON_INFO.SERVICE_DATA_MODEL");
                buffer.append(", BEACON_INFO.SERVICE_DATA_PRODUCT");
                buffer.append(", BEACON_INFO.ADVERTISING_PERIOD");
                buffer.append(", BEACON_INFO.SERVICE_DATA_BATTERY");
                buffer.append(", BEACON_SCAN.RSSI_POWER");
                buffer.append(", BEACON_SCAN.DISTANCE");
                buffer.append(", BEACON_INFO.SCAN_RECORD");
                buffer.append(", BEACON_SCAN.REFRESH_TIME");
                buffer.append(" From BEACON_INFO, BEACON_SCAN");
                buffer.append(" Where BEACON_INFO.MAC_ADDRESS=BEACON_SCAN.MAC_ADDRESS");
                if (search_pattern != null) {
                    buffer.append(" and (");
                    for (String pattern : search_pattern) {
                        if (pattern != null) {
                            buffer.append("BEACON_INFO.NAME Like ? || '%' or ");
                            args.add(pattern);
                        }
                    }
                    buffer.delete(buffer.length() - 4, buffer.length());    // 마지막 " or " 삭제
                    buffer.append(")");
                }
                buffer.append(" Group by BEACON_SCAN.MAC_ADDRESS");
                // HAVING tests the RSSI of that same chosen row, so whether an address is kept
                // depends on which of its scans SQLite picked, not on an average.
                buffer.append(" Having BEACON_SCAN.RSSI_POWER >= " + scan_interval);
                buffer.append(" Order by BEACON_SCAN.RSSI_POWER DESC");

                sql = buffer.toString();
                cursor = database.rawQuery(sql, args.toArray(new String[0]));
                while (cursor.moveToNext()) {
                    if (!active) { throw new Exception("User Canceled"); }

                    beacon = new ContentValues();
                    beacon.put("MAC_ADDRESS", cursor.getString(0));
                    beacon.put("NAME", cursor.getString(1));
                    beacon.put("UUID", cursor.getString(2));
                    beacon.put("MAJOR", cursor.getInt(3));
                    beacon.put("MINOR", cursor.getInt(4));
                    beacon.put("RSSIAt1M", cursor.getInt(5));
                    beacon.put("TX_POWER_LEVEL", cursor.getInt(6));
                    beacon.put("COMPANY_ID", cursor.getInt(7));
                    beacon.put("SERVICE_DATA_MODEL", cursor.getString(8));
                    beacon.put("SERVICE_DATA_PRODUCT", cursor.getString(9));
                    beacon.put("ADVERTISING_PERIOD", cursor.getInt(10));
                    beacon.put("SERVICE_DATA_BATTERY", cursor.getInt(11));
                    // This query returns the scan distance under DISTANCE and also keeps
                    // REFRESH_TIME, unlike the averaged queries.
                    beacon.put("RSSI_POWER", cursor.getInt(12));
                    beacon.put("DISTANCE", cursor.getInt(13));
                    beacon.put("SCAN_RECORD", cursor.getBlob(14));
                    beacon.put("REFRESH_TIME", cursor.getString(15));
                    beacons.add(beacon);
                }
                cursor.close();
                database.setTransactionSuccessful();
                return beacons;
            } catch (Exception ex) {
                BeaconLog.logException(ex);
            } finally {
                database.endTransaction();
            }
        }
        return null;
    }

    /**
     * Runs one turn of a moving average in one transaction. It stores the current per-MAC averages
     * in PAST tagged with classTurn, trims turns older than keepTurns, then returns averages over
     * the kept earlier turns. A cancellation or error rolls all three steps back and returns null.
     */
    public ArrayList<ContentValues> archiveAndQueryPastBeacons(int scan_interval, long classTurn,
                                                               int keepTurns, String[] search_pattern) {
        if (!active) { return null; }

        ArrayList<ContentValues> beacons = new ArrayList<>();
        ArrayList<String> args = new ArrayList<>();
        ContentValues beacon = null;
        String sql;
        Cursor cursor;
        StringBuffer buffer;

        if (database != null) {
            try {
                database.beginTransaction();

                ///////////////////////////////////////////////////////
                // BEACON_SCAN 의 평균을 PAST에 삽입
                ///////////////////////////////////////////////////////
                buffer = new StringBuffer();
                buffer.append("Select BEACON_SCAN.MAC_ADDRESS");
                // Uses the same averaging and threshold as queryAveragedBeacons, but selects only
                // the three values PAST stores.
                buffer.append(", avg(BEACON_SCAN.RSSI_POWER) RSSI_POWER");
                buffer.append(", avg(BEACON_SCAN.DISTANCE) AVG_DISTANCE");
                buffer.append(" From BEACON_SCAN, BEACON_INFO");
                buffer.append(" Where BEACON_INFO.MAC_ADDRESS=BEACON_SCAN.MAC_ADDRESS");
                if (search_pattern != null) {
                    buffer.append(" and (");
                    for (String pattern : search_pattern) {
                        if (!active) { throw new Exception("User Canceled"); }

                        if (pattern != null) {
                            buffer.append("BEACON_INFO.NAME Like ? || '%' or ");
                            args.add(pattern);
                        }
                    }
                    buffer.delete(buffer.length() - 4, buffer.length());    // 마지막 " or " 삭제
                    buffer.append(")");
                }
                buffer.append(" Group by BEACON_SCAN.MAC_ADDRESS");
                buffer.append(" Having avg(BEACON_SCAN.RSSI_POWER) >= " + scan_interval);
                buffer.append(" Order by RSSI_POWER DESC");
                sql = buffer.toString();

                cursor = database.rawQuery(sql, args.toArray(new String[0]));
                while (cursor.moveToNext()) {
                    if (!active) { throw new Exception("User Canceled"); }

                    beacon = new ContentValues();
                    beacon.put("MAC_ADDRESS", cursor.getString(0));
                    beacon.put("RSSI_POWER", cursor.getInt(1));
                    beacon.put("AVG_DISTANCE", cursor.getInt(2));
                    // The classTurn tag is what lets the trim and the final query tell turns
                    // apart; reusing a turn number adds a second set of rows under it.
                    beacon.put("PAST_TURN_NUMBER", classTurn);
                    beacons.add(beacon);
                }
                cursor.close();

                // The values were read with getInt, so PAST holds truncated integers, and later
                // averages are taken over those.
                if (!beacons.isEmpty()) {
                    for (ContentValues beaconItem : beacons) {
                        if (!active) { throw new Exception("User Canceled"); }

                        if (beaconItem != null) {
                            database.insert("PAST", null, beaconItem);
                        }
                    }
                }
                beacons.clear();


                ///////////////////////////////////////////////////////
                // PAST에서 오래된 이력 삭제
                //    keepTurns 만큼 과거 이력만 보관
                ///////////////////////////////////////////////////////
                sql = "DELETE FROM PAST Where PAST_TURN_NUMBER < " + (classTurn - keepTurns);
                // With classTurn 10 and keepTurns 3 the cutoff is 7, so turns 7 to 10 survive:
                // three earlier turns plus the one just inserted. A keepTurns of zero deletes
                // every turn below the current one.
                database.execSQL(sql);


                ///////////////////////////////////////////////////////
                // 이전 턴들의 이동 평균 결과를 반환
                ///////////////////////////////////////////////////////
                buffer.setLength(0);
                // The list was cleared above, so from here it collects only the moving-average
                // results.
                buffer.append("Select BEACON_INFO.MAC_ADDRESS");
                buffer.append(", BEACON_INFO.NAME");
                buffer.append(", BEACON_INFO.UUID");
                buffer.append(", BEACON_INFO.MAJOR");
                buffer.append(", BEACON_INFO.MINOR");
                buffer.append(", BEACON_INFO.RSSIAt1M");
                buffer.append(", BEACON_INFO.TX_POWER_LEVEL");
                buffer.append(", BEACON_INFO.COMPANY_ID");
                buffer.append(", BEACON_INFO.SERVICE_DATA_MODEL");
                buffer.append(", BEACON_INFO.SERVICE_DATA_PRODUCT");
                buffer.append(", BEACON_INFO.ADVERTISING_PERIOD");
                buffer.append(", BEACON_INFO.SERVICE_DATA_BATTERY");
                buffer.append(", avg(PAST.RSSI_POWER) RSSI_POWER");
                buffer.append(", avg(PAST.AVG_DISTANCE) MOVING_AVG_DISTANCE");
                buffer.append(", BEACON_INFO.SCAN_RECORD");
                buffer.append(" From BEACON_INFO, PAST");
                buffer.append(" Where BEACON_INFO.MAC_ADDRESS=PAST.MAC_ADDRESS");
                // The turn just inserted is excluded, so the result reflects earlier turns only,
                // and it is an empty list when PAST holds no other turn. Continuing the example,
                // turns 7, 8 and 9 are averaged.
                buffer.append(" and PAST.PAST_TURN_NUMBER!=" + classTurn);
                buffer.append(" Group by PAST.MAC_ADDRESS");
                buffer.append(" Having avg(PAST.RSSI_POWER) >= " + scan_interval);
                buffer.append(" Order by RSSI_POWER DESC");

                sql = buffer.toString();
                // The name patterns are not applied in this query: any address stored in PAST
                // during a kept turn can appear, and with no placeholders null is passed as the
                // argument array.
                cursor = database.rawQuery(sql, null);
                while (cursor.moveToNext()) {
                    if (!active) { throw new Exception("User Canceled"); }

                    beacon = new ContentValues();
                    beacon.put("MAC_ADDRESS", cursor.getString(0));
                    beacon.put("NAME", cursor.getString(1));
                    beacon.put("UUID", cursor.getString(2));
                    beacon.put("MAJOR", cursor.getInt(3));
                    beacon.put("MINOR", cursor.getInt(4));
                    beacon.put("RSSIAt1M", cursor.getInt(5));
                    beacon.put("TX_POWER_LEVEL", cursor.getInt(6));
                    beacon.put("COMPANY_ID", cursor.getInt(7));
                    beacon.put("SERVICE_DATA_MODEL", cursor.getString(8));
                    beacon.put("SERVICE_DATA_PRODUCT", cursor.getString(9));
                    beacon.put("ADVERTISING_PERIOD", cursor.getInt(10));
                    beacon.put("SERVICE_DATA_BATTERY", cursor.getInt(11));
                    beacon.put("RSSI_POWER", cursor.getInt(12));
                    // The average of the stored per-turn distances goes under MOVING_AVG_DISTANCE,
                    // again truncated by getInt.
                    beacon.put("MOVING_AVG_DISTANCE", cursor.getInt(13));
                    beacon.put("SCAN_RECORD", cursor.getBlob(14));
                    beacons.add(beacon);
                }
                cursor.close();

                // Only this commit makes the PAST insert and trim permanent, together with the
                // read that used them.
                database.setTransactionSuccessful();
                return beacons;
            } catch (Exception ex) {
                BeaconLog.logException(ex);
            } finally {
                database.endTransaction();
            }
        }
        return null;
    }
}
