/*
 * A BaseModel that carries one user field, snid, with serialVersionUID fixed at 1.
 */
package com.pelrivik.android.base.common;

import com.pelrivik.android.base.BaseModel;

/**
 * @about: 用户信息, stored under "user_bean_key" in PrefsStore
 */
public class UserModel extends BaseModel {

    public static final long serialVersionUID = 1L;

    /**
     * 用户id, bound to the analytics agent when set.
     */
    public String snid;
}
