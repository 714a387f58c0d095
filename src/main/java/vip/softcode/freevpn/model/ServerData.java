/*
 * One entry of HttpRespServer.server_infos, giving name, capacity, id, url and country name.
 */
package vip.softcode.freevpn.model;

public class ServerData {
    public String server_name;
    public int server_capacity;
    public int server_id;
    public String server_url;
    public String country_name;
}
