/*
 * One order's detail, wrapped once under OrderInfo.data. OrderData holds times, orderState,
 * contacts, the user's total score and a list of Info entries under pwd, and each Info has its own
 * state and time strings.
 */
package cn.com.syrerel.yimei.model;

import java.io.Serializable;
import java.util.ArrayList;

public class OrderInfo implements Serializable {

    private OrderData data;

    public OrderData getData() {
        return data;
    }

    public static class OrderData implements Serializable {

        /**
         * failureTime is an int, unlike orderTime, which is kept as text.
         */
        private int failureTime;
        private int orderState;
        private String orderTime;
        private String contacts;
        /**
         * pwd holds Info objects, not plain strings, so each password is read through
         * Info.getPassword.
         */
        private ArrayList<Info> pwd;
        private int userTotalScore;

        public int getFailureTime() {
            return failureTime;
        }

        public int getOrderState() {
            return orderState;
        }

        public String getOrderTime() {
            return orderTime;
        }

        public String getContacts() {
            return contacts;
        }

        public ArrayList<Info> getPwd() {
            return pwd;
        }

        public int getUserTotalScore() {
            return userTotalScore;
        }

        /**
         * One entry of pwd. Its state is a separate field from the order's orderState, so the two
         * are read independently.
         */
        public static class Info implements Serializable {

            private String password;
            private int state;
            private String delayTime;
            private String userTime;

            public String getPassword() {
                return password;
            }

            public int getState() {
                return state;
            }

            public String getDelayTime() {
                return delayTime;
            }

            public String getUserTime() {
                return userTime;
            }
        }
    }
}
