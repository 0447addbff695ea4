/*
 * Holds a wallet balance reply: the balance as text in wallet, and a nested response code and
 * message in ro.
 */
package com.cysabex.widget.find.domain;

/**
 * 查询我的钱包余额
 */
public class QueryWalletBean  { 

     /**
      * wallet : 284.00
      * ro : {"respCode":"999999","respMesg":"fail"}
      */

    public String wallet;
    public RoBean ro;

    public static class RoBean {
        /**
         * respCode : 999999
         * respMesg : fail
         */

        public String respCode;
        public String respMesg;
    }
}
