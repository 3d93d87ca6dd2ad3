/*
 * Reads and writes the same SharedPreferences file as Flutter's shared_preferences plugin, turning
 * each key and value into the form the plugin stores. Reads go through this class directly. Writes
 * go through FlutterEditor and are only stored when apply() is called.
 */
package robin.urenapp;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * The store of Flutter's shared_preferences plugin, so the Flutter side reads what is written here:
 * each key behind the prefix "flutter.", ints kept as longs, doubles as strings behind the plugin's
 * double prefix.
 */
public class FlutterPreferences {
    private static final String PREFIX = "flutter.";
    /**
     * Put in front of every stored double and removed again by length when read; its content is
     * never parsed.
     */
    private static final String DOUBLE_PREFIX = "VGhpcyBpcyB0aGUgcHJlZml4IGZvciBEb3VibGUu";
    private final SharedPreferences preferences;

    public FlutterPreferences(Context context) {
        preferences = context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE);
    }

    public Map<String, ?> getAll() {
        // Returns the raw map, with every key still carrying its prefix and doubles still stored
        // as prefixed strings.
        return preferences.getAll();
    }

    public String getString(String key, String defValue) {
        return preferences.getString(PREFIX + key, defValue);
    }

    public long getLong(String key, long defValue) {
        return preferences.getLong(PREFIX + key, defValue);
    }

    public int getInt(String key, int defValue) {
        // Ints are stored as longs, so the value is narrowed, and a stored long outside int range
        // wraps around.
        return (int) preferences.getLong(PREFIX + key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(PREFIX + key, defValue);
    }

    public double getDouble(String key, double defValue) {
        String value = preferences.getString(PREFIX + key, null);
        // The first DOUBLE_PREFIX.length() characters are dropped and the rest is parsed, so the
        // prefix followed by 7.5 gives 7.5. A string that is too short, or not numeric after that
        // point, throws.
        return value == null ? defValue : Double.parseDouble(value.substring(DOUBLE_PREFIX.length()));
    }

    public FlutterEditor edit() {
        return new FlutterEditor(preferences.edit());
    }

    public static class FlutterEditor {
        private final SharedPreferences.Editor editor;

        FlutterEditor(SharedPreferences.Editor editor) {
            this.editor = editor;
        }

        public void putString(String key, String value) {
            editor.putString(PREFIX + key, value);
        }

        public void putLong(String key, long value) {
            editor.putLong(PREFIX + key, value);
        }

        public void putInt(String key, int value) {
            // Widened to long, so getInt and the Flutter side read it back the same way.
            editor.putLong(PREFIX + key, value);
        }

        public void putBoolean(String key, boolean value) {
            editor.putBoolean(PREFIX + key, value);
        }

        public void putDouble(String key, double value) {
            // The number follows the prefix in Java's Double.toString form, for example 7.5 or
            // 1.0E10.
            editor.putString(PREFIX + key, DOUBLE_PREFIX + value);
        }

        public void apply() {
            // apply() writes in the background; nothing reaches the store until it is called.
            editor.apply();
        }
    }
}
