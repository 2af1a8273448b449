package com.yf.smart.weloopx.core.model.entity;

/**
 * One user of a ranking list; nothing reads its fields yet, so it carries none.
 */
public class RankingUserEntity {
}
