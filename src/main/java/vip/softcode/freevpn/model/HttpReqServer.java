/*
 * Base request plus an integer sid, without the session uid or token.
 */
package vip.softcode.freevpn.model;

public class HttpReqServer extends HttpReqBase {
    public int sid;
}
