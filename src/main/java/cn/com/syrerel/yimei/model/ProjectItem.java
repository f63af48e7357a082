/*
 * Declares an empty class with no fields or methods.
 */
package cn.com.syrerel.yimei.model;

public class ProjectItem {

}
