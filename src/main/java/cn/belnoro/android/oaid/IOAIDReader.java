/*
 * Stateless contract: support and the id are two separate calls, so a caller can check support
 * before reading.
 */
package cn.belnoro.android.oaid;

/**
 * An OAID reader for one maker's devices: isSupported() says whether the device supports it,
 * getOAID() reads the id (null when it cannot).
 */
public interface IOAIDReader {
  boolean isSupported();

  String getOAID();
}
