/*
 * Session request that adds one sso_token string to the inherited uid and token.
 */
package vip.softcode.freevpn.model;

public class HttpReqLogin extends HttpReqSession {
    public String sso_token;
}
