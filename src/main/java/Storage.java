/*
 * Keeps one UTF-8 string per record store, always in its first record, and offers helpers to join
 * the save fields with "#" and split them back. Every RMS failure is caught: load gives "" and
 * save stores nothing, so callers cannot tell a missing save from a broken one.
 */
import java.util.Vector;

import javax.microedition.rms.RecordStore;

/**
 * A named string record in the phone's record store. The game keeps its progress in "game" as
 * lives#stage#health#score.
 */
public final class Storage {

    /** The record's text, or "" when there is none. */
    public static String load(String name) {
        try {
            // With false, a missing store throws instead of being created, and the catch turns
            // that into "".
            RecordStore rs = RecordStore.openRecordStore(name, false);
            // Record IDs in a store start at 1, so this reads the one record save keeps.
            byte[] data = rs.getRecord(1);
            rs.closeRecordStore();
            return new String(data, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /** Failures are swallowed and nothing is stored. */
    public static void save(String name, String text) {
        try {
            RecordStore rs = RecordStore.openRecordStore(name, true);
            byte[] data = text.getBytes("UTF-8");
            // The first save adds the record, which takes ID 1; every later save overwrites ID 1
            // in place.
            if (rs.getNumRecords() == 0) {
                rs.addRecord(data, 0, data.length);
            } else {
                rs.setRecord(1, data, 0, data.length);
            }
            rs.closeRecordStore();
        } catch (Exception e) {
        }
    }

    /** The pieces between separators: "" gives one empty piece, "a#b" two. */
    public static String[] split(String text, String separator) {
        Vector pieces = new Vector();
        int start = 0;
        int end;
        while ((end = text.indexOf(separator, start)) >= 0) {
            pieces.addElement(text.substring(start, end));
            // The whole separator is skipped, so longer separators work too. For example, "a##b"
            // split on "#" gives a, an empty piece and b.
            start = end + separator.length();
        }
        pieces.addElement(text.substring(start));
        String[] result = new String[pieces.size()];
        pieces.copyInto(result);
        return result;
    }

    public static String encode(int lives, int stage, int health, int score) {
        // For example, encode(3, 1, 150, 10000) gives "3#1#150#10000"; PlayTest reads piece 0 as
        // lives and piece 1 as stage.
        return lives + "#" + stage + "#" + health + "#" + score;
    }
}
