/*
 * Reply bean for a payment request; beyond status it declares no parsed fields.
 */
package com.lorlevan.bean;

import java.io.Serializable;

/**
 * 支付 charge 回复
 */
public class PayInfo extends BaseBean {

    public static class ValueEntity implements Serializable {
    }
}
