package cn.belnoro.android.oaid;

/**
 * An OAID reader for one maker's devices: a() says whether the device supports it, b() reads the
 * id (null when it cannot).
 */
public interface a {
  boolean a();

  String b();
}
