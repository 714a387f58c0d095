/*
 * Session request carrying an extra paypal string alongside the inherited session fields.
 */
package vip.softcode.freevpn.model;

public class HttpReqPaypal extends HttpReqSession {
    public String paypal;
}
