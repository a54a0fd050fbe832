package com.lanretia.emmvirtual.delegate;

public class MyComponentDelegate {
}
