package com.cysabex.widget.find.domain.user;

import com.acpbase.common.domain.BaseBean;

import java.util.List;

/**
 * 注册验证信息
 */

public class UserVerifyBeen extends BaseBean {
    /**
     * errorCode : send_code_error
     * warnList : [null]
     * errorList : {"send_code_error":"您不是吧彩大师的会员"}
     * successAndLogError : false
     * success : false
     * errorMsg : 您不是吧彩大师的会员
     */

    public String certNo;
    public String errorCode;
    /**
     * Maps errorList from the sample, where send_code_error repeats the errorMsg text; only that
     * key has a field.
     */
    public ErrorListBean errorList;
    public boolean successAndLogError;
    public boolean success;
    public String errorMsg;
    public String realName;
    public String phone;
    /**
     * Element type is left open because the sample shows only [null].
     */
    public List<?> warnList;

    public static class ErrorListBean {
        /**
         * send_code_error : 您不是吧彩大师的会员
         */

        public String send_code_error;
    }
}
