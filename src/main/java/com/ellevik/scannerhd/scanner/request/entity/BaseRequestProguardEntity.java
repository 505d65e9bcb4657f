package com.ellevik.scannerhd.scanner.request.entity;

/**
 * 实体类基类
 */

public class BaseRequestProguardEntity {

}
