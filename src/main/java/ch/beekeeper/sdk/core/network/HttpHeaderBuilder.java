/*
 * Builds the map of HTTP headers sent with SDK requests. The constructor fills in device name,
 * language, bundle id, platform and SDK version. userAgent, acceptJson and authorization each add
 * one more header and return the builder for chaining, and build hands back the map.
 */
package ch.beekeeper.sdk.core.network;

import android.content.Context;
import android.os.Build;

import ch.beekeeper.sdk.core.utils.SystemUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class HttpHeaderBuilder {

  public static final String HEADER_KEY_AGENT = "User-Agent";
  public static final String HEADER_KEY_ACCEPT = "Accept";
  public static final String HEADER_KEY_AUTHORIZATION = "Authorization";

  public static final String HEADER_KEY_DEVICE_NAME = "Device-Name";
  public static final String HEADER_KEY_LANGUAGE = "Accept-Language";
  public static final String HEADER_KEY_SDK_BUNDLE_ID = "SDK-Bundle-Id";
  public static final String HEADER_KEY_SDK_PLATFORM = "SDK-Platform";
  public static final String HEADER_KEY_SDK_VERSION = "SDK-Version";

  public static final String HEADER_VALUE_SDK_PLATFORM = "android";
  public static final String HEADER_VALUE_ACCEPT = "application/json";
  /**
   * Computed once when the class loads; non-ASCII characters in the manufacturer or model are
   * escaped so the header value stays ASCII.
   */
  public static final String HEADER_VALUE_DEVICE_NAME = encodeAscii(Build.MANUFACTURER + " " + Build.MODEL);
  /**
   * Read once at class load, so a later change of the default locale does not reach this header.
   */
  public static final String HEADER_VALUE_LANGUAGE = Locale.getDefault().getLanguage();

  private final Map<String, String> headers = new HashMap<>();

  public HttpHeaderBuilder(Context context) {
    headers.put(HEADER_KEY_DEVICE_NAME, HEADER_VALUE_DEVICE_NAME);
    headers.put(HEADER_KEY_LANGUAGE, HEADER_VALUE_LANGUAGE);
    headers.put(HEADER_KEY_SDK_BUNDLE_ID, context.getPackageName());
    headers.put(HEADER_KEY_SDK_PLATFORM, HEADER_VALUE_SDK_PLATFORM);
    headers.put(HEADER_KEY_SDK_VERSION, SystemUtils.INSTANCE.getSdkVersion());
  }

  public HttpHeaderBuilder userAgent() {
    headers.put(HEADER_KEY_AGENT, SystemUtils.INSTANCE.getUserAgent());
    return this;
  }

  public HttpHeaderBuilder acceptJson() {
    headers.put(HEADER_KEY_ACCEPT, HEADER_VALUE_ACCEPT);
    return this;
  }

  public HttpHeaderBuilder authorization(String authToken) {
    headers.put(HEADER_KEY_AUTHORIZATION, "Token " + authToken);
    return this;
  }

  /**
   * Returns the builder's own map, not a copy, so headers added afterwards through this builder
   * also appear in it.
   */
  public Map<String, String> build() {
    return headers;
  }

  private static String encodeAscii(String in) {
    StringBuilder out = new StringBuilder();

    for (int i = 0, length = in.length(); i < length; i++) {
      char ch = in.charAt(i);

      if (ch <= '\u007F') {
        out.append(ch);
      } else {
        out.append("\\u").append(String.format("%04x", (int) ch));
      }
    }
    return out.toString();
  }
}
