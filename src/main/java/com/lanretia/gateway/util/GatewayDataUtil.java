package com.lanretia.gateway.util;

public class GatewayDataUtil {
}
