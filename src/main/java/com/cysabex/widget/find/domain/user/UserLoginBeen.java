package com.cysabex.widget.find.domain.user;

import com.acpbase.common.domain.BaseBean;

import java.util.List;

/**
 * 注册验证登录信息
 */
public class UserLoginBeen extends BaseBean {
    /**
     * errorCode : send_code_error
     * warnList : [null]
     * errorList : {"send_code_error":"发送随机验证码总数超过限制，请稍候再试"}
     * successAndLogError : false
     * success : false
     * errorMsg : 发送随机验证码总数超过限制，请稍候再试
     */
    public String errorCode;
    /**
     * Maps errorList from the sample, where send_code_error repeats the errorMsg text; only that
     * key has a field.
     */
    public ErrorListBean errorList;
    public boolean successAndLogError;
    public boolean success;
    public String errorMsg;
    public String token;
    public String headUrl;
    /**
     * Element type is left open because the sample shows only [null].
     */
    public List<?> warnList;

    public static class ErrorListBean {
        /**
         * send_code_error : 发送随机验证码总数超过限制，请稍候再试
         */
        public String send_code_error;
    }
}
