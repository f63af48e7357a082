/*
 * A paged list of orders: pageNo, pageSize and total describe the page, and data holds its
 * OrderItem rows. Every field is private and has only a getter, so the class itself never assigns
 * a value. Values arrive only through means that write fields directly, such as deserialization.
 */
package cn.com.syrerel.yimei.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Order implements Serializable {

    private int pageNo;
    private int pageSize;
    /**
     * This page-level total is a separate field from the total each OrderItem carries.
     */
    private int total;
    private ArrayList<OrderItem> data;

    public int getPageNo() {
        return pageNo;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getTotal() {
        return total;
    }

    public ArrayList<OrderItem> getData() {
        return data;
    }

    /**
     * One order row with amounts of mixed types: priceTotal is text, while useScore and total are
     * ints. Sums over priceTotal therefore need parsing first.
     */
    public static class OrderItem implements Serializable {

        private String imageUrl;
        private String title;
        private String priceTotal;
        private int useScore;
        private int total;
        /**
         * state is an int and checkState a String, and the class gives neither a set of values.
         */
        private int state;
        private String checkState;
        /**
         * Four identifiers sit side by side: orderID, showOrderID, orderNO and activitiesID. The
         * class never derives one from another, so each must be read on its own.
         */
        private String orderID;
        private String activitiesID;
        private String showOrderID;
        private String orderNO;
        private String phone;
        private String contacts;

        public String getImageUrl() {
            return imageUrl;
        }

        public String getTitle() {
            return title;
        }

        public String getPriceTotal() {
            return priceTotal;
        }

        public int getUseScore() {
            return useScore;
        }

        public int getTotal() {
            return total;
        }

        public int getState() {
            return state;
        }

        public String getCheckState() {
            return checkState;
        }

        public String getOrderID() {
            return orderID;
        }

        public String getActivitiesID() {
            return activitiesID;
        }

        public String getShowOrderID() {
            return showOrderID;
        }

        public String getOrderNO() {
            return orderNO;
        }

        public String getPhone() {
            return phone;
        }

        public String getContacts() {
            return contacts;
        }
    }
}
