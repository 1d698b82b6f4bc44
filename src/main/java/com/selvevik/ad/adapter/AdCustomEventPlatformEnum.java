/*
 * Three custom event platform identifiers, with ordinals 0, 1 and 2.
 */
package com.selvevik.ad.adapter;

public enum AdCustomEventPlatformEnum {
	AdCustomEventPlatform_1, AdCustomEventPlatform_2, AdCustomEventPlatform_3
}
