package com.lanretia.vpnservice.callback;

public interface EMMVpnCallback {
}
