/*
 * Response adding a token string and an integer uid to the base error and message.
 */
package vip.softcode.freevpn.model;

public class HttpRespUser extends HttpRespBase {
    public String token;
    public int uid;
}
