/*
 * Response carrying an enc integer, default_server and an array of ServerData entries.
 */
package vip.softcode.freevpn.model;

public class HttpRespServer extends HttpRespBase {
    public int enc;
    public int default_server;
    public ServerData[] server_infos;
}
