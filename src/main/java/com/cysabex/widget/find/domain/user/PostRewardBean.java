/*
 * Holds a reward response: a wallet string plus a nested result carrying a response code and
 * message.
 */
package com.cysabex.widget.find.domain.user;

public class PostRewardBean {
    public String wallet;
    public RoBean ro;

    public static class RoBean {
        /**
         * respCode : 9999
         * respMesg : 抱歉，您的打赏次数已用完，请稍候再打赏
         */

        public String respCode;
        public String respMesg;
    }
}
