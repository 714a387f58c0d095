/*
 * User response extended with balance counters and paypal, guid and email strings.
 */
package vip.softcode.freevpn.model;

public class HttpRespUserBalance extends HttpRespUser {
    public int today_balance;
    public int balance;
    public int today_count;

    public String paypal;
    public String guid;
    public String email;
}
