/*
 * Three gender values; AdTargeting uses UNKNOWN in place of null.
 */
package com.selvevik.ad.util;

public enum Gender {
  UNKNOWN, MALE, FEMALE;
}
