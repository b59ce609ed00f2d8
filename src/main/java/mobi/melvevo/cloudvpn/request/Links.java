/*
 * Builds each server endpoint URL by joining one host, read again on every call, with a fixed
 * path. Most paths end in a question mark so callers such as RequestLink can append a query string
 * directly. The server list path has no question mark.
 */
package mobi.melvevo.cloudvpn.request;

public abstract class Links {

  /** The API server; the setting cloudvpn.api points it elsewhere, such as a server on this machine. */
  static String host() { return System.getProperty("cloudvpn.api", "https://203.0.113.10"); }

  public static String getLinkListLocation() {
    return host() + "/vpngate/api/listServer.htm";
  }

  public static String getLinkPing() {
    return host() + "/vpngate/api/ping?";
  }

  public static String getLinkProfile() {
    return host() + "/vpngate/api/getVpn.htm?";
  }

  public static String getLinkUserData() {
    return host() + "/vpngate/api/userData.htm?";
  }

  public static String getLinkRequestSaleCode() { return host() + "/vpn/api/v1/promotion?";}

  public static String getLinkFeedback() { return host() + "/vpn/api/v1/feedback?"; }

  public static String getLinkReferer() { return host() + "/vpn/api/v1/referer?"; }

}
