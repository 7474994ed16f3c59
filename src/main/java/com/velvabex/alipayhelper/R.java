package com.velvabex.alipayhelper;

public final class R {
  
  private R() {}
}
