package com.selvevik.ad.util;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A list of domain parts, in the order given.
 */
public class DomainList extends ArrayList<String> {

	public DomainList(String[] domains) {
		// The array is copied, so later changes to it do not show in the list.
		super(Arrays.asList(domains));
	}
}
