/*
 * Common base for reply beans; Gson fills status, which callers compare with "s".
 */
package com.lorlevan.bean;

import java.io.Serializable;

/**
 * 服务器返回的公共部分："s" 成功，其余为错误码
 */
public class BaseBean implements Serializable {

    private String status;

    public String getStatus() {
        return status;
    }
}
