package com.lanretia.base.db;

public class EMMSmsDBUtil {
}
