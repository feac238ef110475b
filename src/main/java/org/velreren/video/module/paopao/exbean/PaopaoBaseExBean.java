package org.velreren.video.module.paopao.exbean;

/**
 * paopao 参数父类
 */
public class PaopaoBaseExBean{
}
