package de.valnetia.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Extension of java.util.Properties for some enhanced comfort.
*/
public class JProperties extends java.util.Properties {

    /**
     * Passed as the comment to Properties.store by store().
     */
    String header = "";
    /**
     * Null until a constructor, load(File) or a store with a File sets it; load() and store() need
     * it.
     */
    File file = null;


/**
 * Calls super() on java.util.Properties().
 *
 * @see java.util.Properties#Properties()
*/
    public JProperties() {
        super();
    }

/**
 * Like standard constructor, but additionaly
 * sets the header.
 *
 * @param header String used as header by store().
 * @see #store
*/
    public JProperties(String header) {
        super();
        this.header = header;
    }

/**
 * Like standard constructor, but additionaly
 * creates valid file to acces, load, store.
 * Loads the properties.
 *
 * @param header String used as header by store().
 * @param file file, JProperties should be read from/write to.
 * @see #store
*/
    public JProperties(String header, File file) throws IOException {
        super();
        this.header = header;
        this.file = file;
        // Loading here makes a missing or unreadable file fail the constructor with IOException.
        load();
    }

/**
 * Calls super() on java.util.Properties.
 *
 * @param defaults default keys and values.
 * @see java.util.Properties#Properties(Properties)
*/
    public JProperties(Properties defaults) {
        super(defaults);
    }

/**
 * Like standard constructor, but additionaly
 * sets the header.
 *
 * @param header String used as header by store().
 * @param defaults default keys and values.
 * @see #store
 * @see java.util.Properties#Properties(Properties)
*/
    public JProperties(String header, Properties defaults) {
        super(defaults);
        this.header = header;
    }

/**
 * Like standard constructor, but additionaly
 * creates valid file to acces, load, store.
 * Loads the properties.
 *
 * @param header String used as header by store().
 * @param file file, JProperties should be read from/write to.
 * @param defaults default keys and values.
 * @see #store
 * @see java.util.Properties#Properties(Properties)
*/
    public JProperties(String header, File file, Properties defaults) throws IOException {
        super(defaults);
        this.header = header;
        this.file = file;
        load();
    }

/**
 * Loads the properties.
 * Can only be used with valid file.
*/
    public void load() throws IOException {
        if (file == null) {
            // Thrown without a message when no file was ever set.
            throw new FileNotFoundException();
        }
        try (FileInputStream in = new FileInputStream(file)) {
            // Adds to or overwrites existing entries; keys absent from the file stay.
            load(in);
        }
    }

/**
 * Loads properties from file.
*/
    public void load(File file) throws IOException {
        // The file is kept even when loading fails, so later store() calls write to it.
        this.file = file;
        load();
    }

/**
 * Stores the properties with the header.
 * Can only be used with valid file.
*/
    public void store() throws IOException {
        if (file == null) {
            throw new FileNotFoundException();
        }
        // FileOutputStream truncates the file before the properties are written.
        try (FileOutputStream out = new FileOutputStream(file)) {
            store(out, header);
        }
    }

/**
 * Stores the properties with given header.
 * Can only be used with valid file.
*/
    public void store(String header) throws IOException {
        // Kept for later store() calls.
        this.header = header;
        store();
    }

/**
 * Stores the properties to given file.
*/
    public void store(File file) throws IOException {
        this.file = file;
        store();
    }

/**
 * Stores the properties with given header to given file.
*/
    public void store(String header, File file) throws IOException {
        this.header = header;
        this.file = file;
        store();
    }

/**
 * Get a property as boolean.
 *
 * @param key key to read.
 * @param defVal defaultvalue used if reading the key failed.
*/
    public boolean get(String key, boolean defVal) {
        try {
            // Booleans are stored as "1"/"0". Any nonzero integer reads as true, while "true" or a
            // missing key gives defVal.
            return (Integer.parseInt(getProperty(key)) != 0);
        }
        catch (Exception ex) {
            return defVal;
        }
    }

/**
 * Get a property as int.
 *
 * @param key key to read.
 * @param defVal defaultvalue used if reading the key failed.
*/
    public int get(String key, int defVal) {
        try {
            // parseInt(null) throws, so a missing key also yields defVal.
            return Integer.parseInt(getProperty(key));
        }
        catch (Exception ex) {
            return defVal;
        }
    }

/**
 * Get a property as long.
 *
 * @param key key to read.
 * @param defVal defaultvalue used if reading the key failed.
*/
    public long get(String key, long defVal) {
        try {
            return Long.parseLong(getProperty(key));
        }
        catch (Exception ex) {
            return defVal;
        }
    }

/**
 * Get a property as char.
 *
 * @param key key to read.
 * @param defVal defaultvalue used if reading the key failed.
*/
    public char get(String key, char defVal) {
        try {
            // Only the first char is read; an empty or missing value gives defVal.
            return getProperty(key).charAt(0);
        }
        catch (Exception ex) {
            return defVal;
        }
    }

/**
 * Get a property as double.
 *
 * @param key key to read.
 * @param defVal defaultvalue used if reading the key failed.
*/
    public double get(String key, double defVal) {
        try {
            return Double.parseDouble(getProperty(key));
        }
        catch (Exception ex) {
            return defVal;
        }
    }

/**
 * Get a property as String.
 *
 * @param key key to read.
 * @param defVal defaultvalue used if reading the key failed.
*/
    public String get(String key, String defVal) {
        // getProperty also consults the defaults passed to the constructor before returning null.
        Object res = getProperty(key);
        return ((res == null) ? defVal : res.toString());
    }

/**
 * Put a property as boolean.
 *
 * @param key key to write.
 * @param val value to write.
*/
    public void put(String key, boolean val) {
        // Read back by get(String, boolean), which treats any nonzero int as true.
        setProperty(key, (val) ? "1" : "0");
    }

/**
 * Put a property as int.
 *
 * @param key key to write.
 * @param val value to write.
*/
    public void put(String key, int val) {
        setProperty(key, val + "");
    }

/**
 * Put a property as long.
 *
 * @param key key to write.
 * @param val value to write.
*/
    public void put(String key, long val) {
        setProperty(key, val + "");
    }

/**
 * Put a property as char.
 *
 * @param key key to write.
 * @param val value to write.
*/
    public void put(String key, char val) {
        setProperty(key, val + "");
    }

/**
 * Put a property as double.
 *
 * @param key key to write.
 * @param val value to write.
*/
    public void put(String key, double val) {
        setProperty(key, val + "");
    }

/**
 * Put a property as String.
 *
 * @param key key to write.
 * @param val value to write.
*/
    public void put(String key, String val) {
        // Properties rejects a null val with NullPointerException.
        setProperty(key, val);
    }
}
