/*
 * Holds one property's code and display name, which common.setHotelCodes copies into its parallel
 * hotelNames and hotelCodes arrays.
 */
package com.misalin.channelmanager.models;

/**
 * One hotel of a group account.
 */
public class Properties {
    private String HotelCode, HotelName;

    public String getHotelCode() {
        return HotelCode;
    }

    public void setHotelCode(String hotelCode) {
        HotelCode = hotelCode;
    }

    public String getHotelName() {
        return HotelName;
    }

    public void setHotelName(String hotelName) {
        HotelName = hotelName;
    }
}
