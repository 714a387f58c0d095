/*
 * Response base with an integer error and message, inherited by every response class here.
 */
package vip.softcode.freevpn.model;

public class HttpRespBase {
    public int error;
    public String message;
}
