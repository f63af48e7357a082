/*
 * Read-only result of creating an order, carrying status and msg alongside the order ids; status
 * is an int that reads 0 when absent.
 */
package cn.com.syrerel.yimei.model;

import java.io.Serializable;

public class CreateOrder implements Serializable {

    private int status;
    private String msg;
    private String orderID;
    private String orderNO;
    private String password;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public String getOrderID() {
        return orderID;
    }

    public String getOrderNO() {
        return orderNO;
    }

    public String getPassword() {
        return password;
    }
}
