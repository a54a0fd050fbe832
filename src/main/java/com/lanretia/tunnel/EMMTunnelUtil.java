package com.lanretia.tunnel;

public class EMMTunnelUtil {
}
