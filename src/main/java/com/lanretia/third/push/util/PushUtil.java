package com.lanretia.third.push.util;

public class PushUtil {
}
