/*
 * Holds four strings describing one place. The constructor sets all four together, and each one
 * can then be read or changed through its getter and setter. No value is checked, so any of them
 * may be null.
 */
package com.lorroto.widget.citychoose;

public class Cityinfo {




    public Cityinfo(String weaidsheng, String weaidshi, String weaidxian, String citynm) {
        this.weaidsheng = weaidsheng;
        this.weaidshi = weaidshi;
        this.weaidxian = weaidxian;
        this.citynm = citynm;
    }

    public String getWeaidsheng() {
        return weaidsheng;
    }

    public void setWeaidsheng(String weaidsheng) {
        this.weaidsheng = weaidsheng;
    }

    public String getWeaidshi() {
        return weaidshi;
    }

    public void setWeaidshi(String weaidshi) {
        this.weaidshi = weaidshi;
    }

    public String getWeaidxian() {
        return weaidxian;
    }

    public void setWeaidxian(String weaidxian) {
        this.weaidxian = weaidxian;
    }

    public String getCitynm() {
        return citynm;
    }

    public void setCitynm(String citynm) {
        this.citynm = citynm;
    }

    /**
     * The fields are public as well, so code can change them without going through the setters.
     */
    public      String weaidsheng;//   省
    public      String weaidshi;//    市
    public      String weaidxian;//     天气关键字县
    public      String citynm;//      城市名称


}
