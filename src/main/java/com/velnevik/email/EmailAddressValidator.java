package com.velnevik.email;

import java.util.regex.Pattern;

/**
 * 邮件地址格式校验：local@domain，domain 至少含一个 "."
 */
public class EmailAddressValidator {

    private static final Pattern EMAIL_ADDRESS = Pattern.compile(
            "[a-zA-Z0-9+._%\\-]{1,256}@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+");

    public boolean isValid(CharSequence text) {
        return text != null && EMAIL_ADDRESS.matcher(text).matches();
    }
}
