package mobi.melvevo.cloudvpn.request;

public abstract class Links {

  public static String getLinkListLocation() {
    return "http://203.0.113.10/vpngate/api/listServer.htm";
  }

  public static String getLinkPing() {
    return "http://203.0.113.10/vpngate/api/ping?";
  }

  public static String getLinkProfile() {
    return "http://203.0.113.10/vpngate/api/getVpn.htm?";
  }

  public static String getLinkUserData() {
    return "http://203.0.113.10/vpngate/api/userData.htm?";
  }

  public static String getLinkRequestSaleCode() { return "http://203.0.113.10/vpn/api/v1/promotion?";}

  public static String getLinkFeedback() { return "http://203.0.113.10/vpn/api/v1/feedback?"; }

  public static String getLinkReferer() { return "http://203.0.113.10/vpn/api/v1/referer?"; }

}
