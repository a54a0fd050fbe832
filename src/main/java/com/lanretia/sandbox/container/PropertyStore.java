/*
 * Reads and writes single entries in a java.util.Properties file, encoding the value's Java type
 * in a key prefix and optionally passing the text through CryptFacade. Saves turn a value or array
 * into text, prefix the key through typePrefix, and rewrite the whole file with writeProperty.
 * Reads fetch the text with readProperty, decrypt it when asked, and rebuild the object with
 * parseTypedValue from the key's prefix. Each stream-based access opens and closes its own
 * streams, and I/O errors are logged rather than thrown.
 */
package com.lanretia.sandbox.container;

import android.util.Log;

import com.lanretia.log.DebugLogger;
import com.lanretia.sandbox.crypto.CryptFacade;
import com.lanretia.sandbox.util.StringUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * typePrefixes order is fixed: 0 String, 1 Integer, 2 Double, 3 Boolean, 4 to 7 arrays of those, 8
 * Long; typePrefix, parseTypedValue, getArray and DataContainer's getters all rely on it.
 */
public class PropertyStore {

    // Key prefixes that mark the type of the stored value
    public static final String[] typePrefixes = {"$1", "$2", "$3", "$4", "$5", "$6", "$7", "$8", "$9"};

    /**
     * value + "" turns a null value into the text "null"; when encrypt is set, non-blank text goes
     * through CryptFacade.decodeText before storing.
     */
    protected static String toStoredString(Object value, boolean encrypt) {
        String ret = value + "";
        if (encrypt && StringUtil.isNotBlank(ret)) {
            ret = CryptFacade.decodeText(ret);
        }
        return ret;
    }

    /**
     * Elements must not contain "$$$$$" themselves, or getArray splits them into extra elements.
     */
    protected static String arrayToStoredString(Object[] value, boolean encrypt) {
        // array elements are joined with "$$$$$" as separator
        String ret = StringUtil.join(value,"$$$$$");
        if (encrypt && StringUtil.isNotBlank(ret)) {
            ret = CryptFacade.decodeText(ret);
        }
        return ret;
    }

    /**
     * A type outside the nine, or null, gives "", and the key is then stored without a prefix.
     */
    protected static String typePrefix(Object value) {
        String ret = "";
        if (value instanceof String) {
            ret = typePrefixes[0];
        } else if (value instanceof Integer) {
            ret = typePrefixes[1];
        } else if (value instanceof Double) {
            ret = typePrefixes[2];
        } else if (value instanceof Boolean) {
            ret = typePrefixes[3];
        } else if (value instanceof String[]) {
            ret = typePrefixes[4];
        } else if (value instanceof Integer[]) {
            ret = typePrefixes[5];
        } else if (value instanceof Double[]) {
            ret = typePrefixes[6];
        } else if (value instanceof Boolean[]) {
            ret = typePrefixes[7];
        }else if (value instanceof Long) {
            ret = typePrefixes[8];
        }

        return ret;
    }

    /**
     * Picks the parse by key prefix, so the key must carry it; prefixes 4 to 7 parse one element,
     * since getArray calls this per piece. Blank text or an unknown prefix gives null; ("$2age",
     * "5") returns Integer 5.
     */
    protected static Object parseTypedValue(String key, String value) {
        if (StringUtil.isNotBlank(value)) {
            if (key.startsWith(typePrefixes[0])) {
                return new String(value);
            } else if (key.startsWith(typePrefixes[1])) {
                return new Integer(value);
            } else if (key.startsWith(typePrefixes[2])) {
                return new Double(value);
            } else if (key.startsWith(typePrefixes[3])) {
                return new Boolean(value);
            } else if (key.startsWith(typePrefixes[4])) {
                return new String(value);
            } else if (key.startsWith(typePrefixes[5])) {
                return new Integer(value);
            } else if (key.startsWith(typePrefixes[6])) {
                return new Double(value);
            } else if (key.startsWith(typePrefixes[7])) {
                return new Boolean(value);
            }
            else if (key.startsWith(typePrefixes[8])) {
                return new Long(value);
            }
        }

        return null;
    }

    /**
     * saveValue("n", 3L, …) writes key "$9n", the key getLong reads.
     */
    protected static boolean saveValue(String key, Object obj, String realPath, boolean encrypt) {
        String strKey = typePrefix(obj) + key;
        String strValue = toStoredString(obj, encrypt);
        boolean ret = false;
        try {
            PropertyStore.writeProperty(realPath, strKey, strValue);
            ret = true;
        } catch (Exception e) {
            DebugLogger.log(Log.DEBUG, PropertyStore.class.getSimpleName(), "encryptObjToFile has error", e);
        }
        return ret;
    }

    public static void writeProperty(String filePath, String key, String value) {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        Properties prop = new Properties();
        try {
            // The file is loaded before the output stream opens, because FileOutputStream
            // truncates on open; the other order would load nothing and drop all other entries. A
            // missing file makes this line throw, and nothing is written.
            inputStream = new FileInputStream(filePath);
            prop.load(inputStream);
            outputStream = new FileOutputStream(filePath);
            // Only this key changes; store rewrites every loaded entry under a header comment
            // naming the key.
            prop.setProperty(key, value);
            prop.store(outputStream, "writeProperties'" + key + "' value");
        } catch (Exception e) {
            DebugLogger.log(Log.DEBUG, PropertyStore.class.getSimpleName(), "writeProperties has a error", e);
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Exception e) {
                    DebugLogger.log(Log.DEBUG, PropertyStore.class.getSimpleName(), "writeProperties has a error", e);
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    DebugLogger.log(Log.DEBUG, PropertyStore.class.getSimpleName(), "writeProperties has a error", e);
                }
            }
        }
    }

    /**
     * Returns "" for a missing key, and also when the file cannot be opened or parsed, since the
     * error is only logged.
     */
    public static String readProperty(String filePath, String key) {
        FileInputStream fis = null;
        InputStream inputStream = null;
        String value = "";
        Properties prop = new Properties();
        try {
            fis = new FileInputStream(filePath);
            inputStream = new BufferedInputStream(fis);
            prop.load(inputStream);
            value = prop.getProperty(key, "");
        } catch (Exception e) {
            DebugLogger.log(Log.DEBUG, PropertyStore.class.getSimpleName(), "readValue has error", e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    DebugLogger.log(Log.DEBUG, PropertyStore.class.getSimpleName(), "readValue has a error", e);
                }
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                    DebugLogger.log(Log.DEBUG, PropertyStore.class.getSimpleName(), "readValue has a error", e);
                }
            }
        }
        return value;
    }

    protected static boolean saveArray(String key, Object[] obj, String realPath, boolean encrypt) {
        String strKey = typePrefix(obj) + key;
        String strValue = arrayToStoredString(obj, encrypt);
        boolean ret = false;
        try {
            PropertyStore.writeProperty(realPath, strKey, strValue);
            ret = true;
        } catch (Exception e) {
            DebugLogger.log(Log.DEBUG, PropertyStore.class.getSimpleName(), "encryptObjArrayToFile has error", e);
        }
        return ret;
    }

    /**
     * Decrypts whatever readProperty returned, "" included; an exception here is logged and gives
     * null, which getValue treats as missing.
     */
    protected static String readStoredString(String key, String realPath, boolean encrypt) {
        String strValue = null;
        try {
            strValue = PropertyStore.readProperty(realPath, key);
            if (encrypt) {
                strValue = CryptFacade.decryptToString(strValue);
            }
        } catch (Exception e) {
            DebugLogger.log(Log.DEBUG, PropertyStore.class.getSimpleName(), "getDecryptStrFromFile has error", e);
            strValue = null;
        }

        return strValue;
    }

    /**
     * key must already carry its prefix. Blank or null text returns defaultValue; otherwise
     * getValue("$3x", p, 0.0, false) on a stored "1.5" returns Double 1.5.
     */
    public static Object getValue(String key, String realPath, Object defaultValue, boolean encrypt) {
        String strValue = readStoredString(key, realPath, encrypt);
        return StringUtil.isNotBlank(strValue) ? parseTypedValue(key, strValue) : defaultValue;
    }

    public static Object[] getArray(String key, String realPath, boolean encrypt) {
        Object[] objArray = null;
        String strValue = readStoredString(key, realPath, encrypt);
        if (StringUtil.isNotBlank(strValue)) {
            // The separator is escaped because $ is a regex anchor; split also drops trailing
            // empty pieces, so "a$$$$$" reads back as one element.
            String[] value =  strValue.split("\\$\\$\\$\\$\\$");
            if (key.startsWith(typePrefixes[4])) {
                objArray = new String[value.length];
            } else if (key.startsWith(typePrefixes[5])) {
                objArray = new Integer[value.length];
            } else if (key.startsWith(typePrefixes[6])) {
                objArray = new Double[value.length];
            }  else if (key.startsWith(typePrefixes[7])) {
                objArray = new Boolean[value.length];
            }

            // Each piece is parsed with the array's own prefix: "$6ids" holding "1$$$$$2" gives
            // Integer[]{1, 2}.
            for (int i = 0; i < value.length; i++) {
                objArray[i] = parseTypedValue(key, value[i]);
            }
        }

        return objArray;
    }

    /**
     * Removes the key under every prefix in one load and store, loading before truncating as
     * writeProperty does; true means the file was rewritten, even if no such key existed.
     */
    protected static boolean removeProperty(String key, String filePath) {
        Properties prop = new Properties();
        boolean ret = false;
        BufferedInputStream is = null;
        FileOutputStream fos =  null;
        try {
            is  = new BufferedInputStream(new FileInputStream(filePath));
            prop.load(is);
            for (String typePrefix : typePrefixes) {
                prop.remove(typePrefix + key);
            }
            fos= new FileOutputStream(filePath);
            prop.store(fos, "remove '" + key  + "' value");
            ret = true;
        } catch (Exception e) {
            DebugLogger.log(Log.DEBUG, PropertyStore.class.getSimpleName(), "removeProperty has error", e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    DebugLogger.log(Log.DEBUG, PropertyStore.class.getSimpleName(), "removeProperty has a error", e);
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    DebugLogger.log(Log.DEBUG, PropertyStore.class.getSimpleName(), "removeProperty has a error", e);
                }
            }
        }

        return ret;
    }

    /**
     * Returns File.delete's result, false when the file is absent or cannot be deleted.
     */
    protected static boolean deleteFile(String filePath) {
        File file = new File(filePath);
        return file.delete();
    }
}
