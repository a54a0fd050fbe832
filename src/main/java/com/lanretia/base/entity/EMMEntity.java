package com.lanretia.base.entity;

import com.lanretia.https.entity.EMMBaseResponse;

/**
 * EMMRequest 接口返回实体的基类。
 */
public class EMMEntity extends EMMBaseResponse {
}
