/*
 * Predicate that decides whether a given notice is accepted; a service stores one as its notice
 * filter.
 */
package com.iqiyi.x_imsdk.core.client.callback;

import com.iqiyi.hcim.entity.BaseNotice;

public interface NoticeFilter {

    boolean accept(BaseNotice notice);
}
