/*
 * Holds contact details as plain strings: a name, a logo picture path, phone, email, a postal
 * address and a map position. The position is kept as two strings rather than numbers, so any
 * caller that needs coordinates must parse them itself. Nothing here checks format or emptiness,
 * and an unset field stays null.
 */
package cn.dorneza.all.model;

import java.io.Serializable;

/**
 * School contact info, also Java-serialized to SchoolInfo.ini.
 */
public class ContactUsBean extends HttpStatus implements Serializable {

    private String CompanyName;
    private String LogoPic;
    private String Phone;
    private String Email;
    private String Address;
    /** 经度 **/
    private String XPoint;
    /** 纬度 **/
    private String YPoint;

    public String getCompanyName() {
        return CompanyName;
    }

    public void setCompanyName(String companyName) {
        CompanyName = companyName;
    }

    public String getLogoPic() {
        return LogoPic;
    }

    public void setLogoPic(String logoPic) {
        LogoPic = logoPic;
    }

    public String getPhone() {
        return Phone;
    }

    public void setPhone(String phone) {
        Phone = phone;
    }

    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        Address = address;
    }

    public String getXPoint() {
        return XPoint;
    }

    /**
     * Accepts any text, including null or non-numeric values; no range check is made on the
     * coordinate.
     */
    public void setXPoint(String xPoint) {
        XPoint = xPoint;
    }

    public String getYPoint() {
        return YPoint;
    }

    public void setYPoint(String yPoint) {
        YPoint = yPoint;
    }
}
