/*
 * Null-safe emptiness check: a null collection counts as empty.
 */
package com.velreren.papaqi.utils;

import java.util.Collection;

public final class CollectionUtils {

	public static boolean isEmpty(Collection<?> c){
		return c == null || c.isEmpty();
	}
}
