/*
 * Plain public-field request base that the request classes here extend.
 */
package vip.softcode.freevpn.model;

public class HttpReqBase {
    public long time;
    public String aid;
    public String ver;
    public String src;
    public String cnl;
    public String mcc;
}
