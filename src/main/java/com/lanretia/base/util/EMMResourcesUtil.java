package com.lanretia.base.util;

public class EMMResourcesUtil {
}
