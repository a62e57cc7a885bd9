package com.rensavan.schurter.model;

/**
 * PK 对手；PkGameRunActivity 只持有这个字段，对手信息的接口回复目前只记日志
 */
public class PKUserModel {
}
