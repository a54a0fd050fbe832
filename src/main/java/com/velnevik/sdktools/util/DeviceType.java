/*
 * Maps device kinds to integer codes 0, 1 and 2, read through getValue.
 */
package com.velnevik.sdktools.util;

enum  DeviceType{
    DeviceTypeNone(0),//不支持
    DeviceTypePhone(1),//手机
    DeviceTypePad(2);//平板

    private Integer value = 1;

    DeviceType(Integer value){
        this.value = value;
    }

    public Integer getValue() {
        return value;
    }
}
