// Stand-in for SQLCipher's SQL error (net.sqlcipher.SQLException): an android.database.SQLException,
// thrown by the stand-in database where the platform database throws one.
package net.sqlcipher;

public class SQLException extends android.database.SQLException {

    public SQLException(String message, Throwable cause) {
        super(message, cause);
    }
}
