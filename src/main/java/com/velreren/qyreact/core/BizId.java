package com.velreren.qyreact.core;

/**
 * The RN businesses; each name is also the bundle's file name and the patch server's id for it.
 */
public enum BizId {
    base,
    rnpaopao,
    rncomic,
    rnmall,
    rnbaseline,
    rnactivitycenter,
    rngamelive,
    rnbaseline4web,
    rncardv3,
    rnmiho,
    rnlightning
}
