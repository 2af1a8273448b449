// Stand-in for Baidu's location result (Baidu location SDK): one fix as LocationClient reports it.
package com.baidu.location;

public class BDLocation {

    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeNetWorkLocation = 161;

    private int locType = TypeCriteriaException;
    private String time;
    private double latitude = Double.MIN_VALUE;
    private double longitude = Double.MIN_VALUE;
    private double altitude = Double.MIN_VALUE;
    private String province;
    private String city;
    private String district;
    private String cityCode;
    private String addrStr;

    /**
     * This constructor is package-private, so only classes in this package, such as
     * LocationClient, can make a fix; the SDK's BDLocation has a public no-argument constructor.
     */
    BDLocation() {
    }

    public int getLocType() {
        return locType;
    }

    void setLocType(int locType) {
        this.locType = locType;
    }

    /** The time of the fix, "yyyy-MM-dd HH:mm:ss". */
    public String getTime() {
        return time;
    }

    void setTime(String time) {
        this.time = time;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    void setPosition(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /** Double.MIN_VALUE when the fix has no altitude. */
    public double getAltitude() {
        return altitude;
    }

    void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getAddrStr() {
        return addrStr;
    }

    void setAddress(String province, String city, String district, String cityCode, String addrStr) {
        this.province = province;
        this.city = city;
        this.district = district;
        this.cityCode = cityCode;
        this.addrStr = addrStr;
    }
}
