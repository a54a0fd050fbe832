package com.lanretia.vpnservice;

public class EMMVpnServiceUtil {
}
