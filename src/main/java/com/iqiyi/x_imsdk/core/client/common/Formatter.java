/*
 * Single-method contract that renders a business message as a String.
 */
package com.iqiyi.x_imsdk.core.client.common;

import com.iqiyi.x_imsdk.core.entity.BusinessMessage;

public interface Formatter {

    String format(BusinessMessage msg);
}
