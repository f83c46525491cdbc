/*
 * Serializable base for models, pinning serialVersionUID to 1.
 */
package com.pelrivik.android.base;

import java.io.Serializable;

/**
 * @about: 模型基类
 */
public abstract class BaseModel implements Serializable {

    public static final long serialVersionUID = 1L;

}
