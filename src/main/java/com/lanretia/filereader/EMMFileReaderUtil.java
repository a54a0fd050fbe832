package com.lanretia.filereader;

public class EMMFileReaderUtil {
}
