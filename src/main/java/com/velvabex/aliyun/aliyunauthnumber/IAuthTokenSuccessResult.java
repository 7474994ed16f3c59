/*
 * Holds auth token result fields; every string defaults to empty and requestCode to 0.
 */
package com.velvabex.aliyun.aliyunauthnumber;

public class IAuthTokenSuccessResult {
  public String code = "";
  
  public String msg = "";
  
  public String carrierFailedResultData = "";
  
  public int requestCode = 0;
  
  public String requestId = "";
  
  public String token = "";
  
  public String vendorName = "";
}
