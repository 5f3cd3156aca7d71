/*
 * Serializable record of one step of a transit route, built in the transit result loop and sent to
 * the detail screen inside a list as an intent extra. Walking steps carry only their index and
 * bxjl. Vehicle steps carry the boarding and exit stop titles, the vehicle title and the count of
 * passed stations, with bxjl 0.
 */
package com.lorroto.home.nearbyshop;

import java.io.Serializable;

public class GJXQInfo implements Serializable {

    /**
     * Index of the step within its route, starting at 0.
     */
    int id;
    int bxjl;
    String qd;
    String gjlx;
    String zdsl;
    int zd;

    public GJXQInfo(int id, int bxjl, String qd, String gjlx, String zdsl, int zd) {
        this.id = id;
        this.bxjl = bxjl;
        this.qd = qd;
        this.gjlx = gjlx;
        this.zdsl = zdsl;
        this.zd = zd;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getBxjl() {
        return bxjl;
    }

    public void setBxjl(int bxjl) {
        this.bxjl = bxjl;
    }

    public String getQd() {
        return qd;
    }

    public void setQd(String qd) {
        this.qd = qd;
    }

    public String getGjlx() {
        return gjlx;
    }

    public void setGjlx(String gjlx) {
        this.gjlx = gjlx;
    }

    public String getZdsl() {
        return zdsl;
    }

    public void setZdsl(String zdsl) {
        this.zdsl = zdsl;
    }

    public int getZd() {
        return zd;
    }

    public void setZd(int zd) {
        this.zd = zd;
    }

    @Override
    public String toString() {
        return "GJXQInfo{" +
                "id=" + id +
                ", bxjl=" + bxjl +
                ", qd='" + qd + '\'' +
                ", gjlx='" + gjlx + '\'' +
                ", zdsl='" + zdsl + '\'' +
                ", zd=" + zd +
                '}';
    }
}
