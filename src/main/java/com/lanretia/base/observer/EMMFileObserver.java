package com.lanretia.base.observer;

public class EMMFileObserver {
}
