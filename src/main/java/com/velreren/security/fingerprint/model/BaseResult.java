package com.velreren.security.fingerprint.model;

/**
 * DFP 接口的解析结果：成功为 FingerprintResult，失败为 MessageResult
 */
public abstract class BaseResult {
}
