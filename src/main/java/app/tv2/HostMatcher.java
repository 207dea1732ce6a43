package app.tv2;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

/**
 * Accepts only an exact, case-sensitive hostname match and ignores the SSL session. Mode 0
 * compares with TlsClientConfig's host; any other mode compares with a String.
 */
public final class HostMatcher implements HostnameVerifier {

  public final int mode;
  public final Object target;

  public HostMatcher(int mode, Object target) {
    this.mode = mode;
    this.target = target;
  }

  @Override
  public final boolean verify(String hostname, SSLSession session) {
    switch (mode) {
      case 0:
        return ((TlsClientConfig) this.target).getHost().equals(hostname);
      default:
        return ((String) this.target).equals(hostname);
    }
  }
}
