// Stand-in for the secure-mail gateway SDK's MailConnectionException (outside service client, not rebuilt).
package com.seldarex.sdk.mail;

public class MailConnectionException extends Exception {
    public MailConnectionException(String message) {
        super(message);
    }
}
