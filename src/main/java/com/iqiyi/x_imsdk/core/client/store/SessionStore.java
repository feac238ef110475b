/*
 * Empty typed contract for a service's session store of session type S.
 */
package com.iqiyi.x_imsdk.core.client.store;

import com.iqiyi.x_imsdk.core.entity.BusinessSession;

public interface SessionStore<S extends BusinessSession> {
}
