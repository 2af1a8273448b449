package com.yf.smart.weloopx.core.model.entity.sport;

/**
 * One run record of a page of run records; nothing reads its fields yet, so it carries none.
 */
public class RunInfoEntity {
}
