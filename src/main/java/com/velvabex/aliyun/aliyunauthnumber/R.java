package com.velvabex.aliyun.aliyunauthnumber;

public final class R {
  
  private R() {}
}
