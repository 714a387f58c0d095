/*
 * Response adding three integer counters, balance, today_count and index, to error and message.
 */
package vip.softcode.freevpn.model;

public class HttpRespCreditRand extends HttpRespBase {
    public int balance;
    public int today_count;
    public int index;
}
