/*
 * Declares a class with no fields, methods or supertype beyond Object.
 */
package cn.com.syrerel.yimei.module.discount;

public class DoctorDetailAdapter  {
}
