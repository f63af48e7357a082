/*
 * An empty Serializable type with no fields or methods.
 */
package cn.com.syrerel.yimei.model;

import java.io.Serializable;

public class SpecialActivityInfo implements Serializable {
}
