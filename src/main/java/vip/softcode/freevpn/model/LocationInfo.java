/*
 * Plain holder of eight string fields: ip, hostname, city, region, country, loc, org and postal.
 */
package vip.softcode.freevpn.model;

public class LocationInfo {

    public String ip;
    public String hostname;
    public String city;
    public String region;
    public String country;
    public String loc;
    public String org;
    public String postal;

}
