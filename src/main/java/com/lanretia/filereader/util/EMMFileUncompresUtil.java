package com.lanretia.filereader.util;

public class EMMFileUncompresUtil {
}
