/*
 * Empty base class with no members, which several response entities here extend.
 */
package com.ellevik.scannerhd.core.request.entity;

public class BaseRequestProguardEntity {
}
