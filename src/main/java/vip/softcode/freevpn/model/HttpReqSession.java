/*
 * Base request extended with uid and token; the login and paypal requests build on it.
 */
package vip.softcode.freevpn.model;

public class HttpReqSession extends HttpReqBase {
    public int uid;
    public String token;
}
