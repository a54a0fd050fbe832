package com.velnevik.icolleague2.cmp.message.service.sqlite3;

public class MediaStoreDBUtil {
}
