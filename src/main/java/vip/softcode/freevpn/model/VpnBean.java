/*
 * Serializable holder of a list of VpnDetail server entries, each with id, country, address name,
 * ssurl and capacity. The bean keeps the caller's list reference as is. Each entry also tracks a
 * ping value and a status taken from the PING_NO, PING_ING and PING_ED constants.
 */
package vip.softcode.freevpn.model;

import java.io.Serializable;
import java.util.List;

public class VpnBean implements Serializable {
    /**
     * Must hold a Serializable List implementation for the bean to serialize; it stays null until
     * setList is called.
     */
    private List<VpnDetail> serverList;

    public List<VpnDetail> getList() {
        return serverList;
    }

    /**
     * Keeps the given reference, so later changes to that list show through getList.
     */
    public void setList(List<VpnDetail> serverList) {
        this.serverList = serverList;
    }

    public static class VpnDetail implements Serializable {
        private int server_id;
        private String country;
        private String address_name;
        private String ssurl;
        private int server_capacity;
        private int ping = 0;
        /**
         * Starts at 0, which equals PING_NO, so a new entry reads as unchecked.
         */
        private int pingStatus;
        // 检测中
        public static final int PING_ING = 1;
        // 检测完毕
        public static final int PING_ED = 2;
        // 未检测
        public static final int PING_NO = 0;

        public void setSsurl(String ssurl) {
            this.ssurl = ssurl;
        }

        public String getSsurl() {
            return ssurl;
        }

        public void setServer_id(int server_id) {
            this.server_id = server_id;
        }

        public int getServer_id() {
            return server_id;
        }

        public void setServer_capacity(int server_capacity) {
            this.server_capacity = server_capacity;
        }

        public int getServer_capacity() {
            return server_capacity;
        }

        public void setCountry(String country) {
            this.country = country;
        }

        public String getCountry() {
            return country;
        }

        public void setAddress_name(String address_name) {
            this.address_name = address_name;
        }

        public String getAddress_name() {
            return address_name;
        }

        public void setPing(int ping) {
            this.ping = ping;
        }

        public int getPing() {
            return ping;
        }

        public void setPingStatus(int status) {
            this.pingStatus = status;
        }

        /**
         * Getter for pingStatus, paired with setPingStatus despite the different name.
         */
        public int getStatus() {
            return pingStatus;
        }
    }

}
