/*
 * Serializable event base with a package name, a flow value and an integer type, each with a plain
 * getter and setter. The fields are public, so callers and subclasses may also set them directly.
 */
package com.pelrivik.android.base;

import java.io.Serializable;

/**
 * @about: 事件基类
 */
public abstract class BaseEventBean implements Serializable {

    public static final long serialVersionUID = 1L;

    public String packageName;
    public long flow;
    public int type;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public long getFlow() {
        return flow;
    }

    public void setFlow(long flow) {
        this.flow = flow;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
