/*
 * Empty Serializable root type extended by message entity classes.
 */
package com.iqiyi.x_imsdk.core.entity.base;

import java.io.Serializable;

public class BaseEntity implements Serializable{
}
