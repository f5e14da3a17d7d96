/*
 * Plain holder for one rate plan's fields, filled through setters. common.setRoomTypeCodeForDialog
 * copies the category name, room type code, rate plan code, MappedRoomHeader and Daywise of each
 * entry into parallel arrays at the entry's list index.
 */
package com.misalin.channelmanager.models;

/**
 * One rate plan of a room category, as the hotel mapping stores it in the room types table.
 */
public class RoomTypes {
    /**
     * MappedRoomHeader, not RatePlanName, is the label that common.setRoomTypeCodeForDialog puts
     * in its ratePlan array.
     */
    private String RatePlanCode, RoomCatgName, MappedRoomHeader, RoomTypeCode, RatePlanName;
    private String LinkedChannels, RoomDescription, ImageUrl, Daywise;
    /**
     * Zero until set. The String fields, by contrast, stay null until their setters run.
     */
    private int RoomTypePriority;

    public String getRatePlanCode() {
        return RatePlanCode;
    }

    public void setRatePlanCode(String ratePlanCode) {
        RatePlanCode = ratePlanCode;
    }

    public String getRoomCatgName() {
        return RoomCatgName;
    }

    public void setRoomCatgName(String roomCatgName) {
        RoomCatgName = roomCatgName;
    }

    public String getMappedRoomHeader() {
        return MappedRoomHeader;
    }

    public void setMappedRoomHeader(String mappedRoomHeader) {
        MappedRoomHeader = mappedRoomHeader;
    }

    public String getRoomTypeCode() {
        return RoomTypeCode;
    }

    public void setRoomTypeCode(String roomTypeCode) {
        RoomTypeCode = roomTypeCode;
    }

    public String getRatePlanName() {
        return RatePlanName;
    }

    public void setRatePlanName(String ratePlanName) {
        RatePlanName = ratePlanName;
    }

    public String getLinkedChannels() {
        return LinkedChannels;
    }

    public void setLinkedChannels(String linkedChannels) {
        LinkedChannels = linkedChannels;
    }

    public String getRoomDescription() {
        return RoomDescription;
    }

    public void setRoomDescription(String roomDescription) {
        RoomDescription = roomDescription;
    }

    public String getImageUrl() {
        return ImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        ImageUrl = imageUrl;
    }

    public int getRoomTypePriority() {
        return RoomTypePriority;
    }

    public void setRoomTypePriority(int roomTypePriority) {
        RoomTypePriority = roomTypePriority;
    }

    public String getDaywise() {
        return Daywise;
    }

    public void setDaywise(String daywise) {
        Daywise = daywise;
    }
}
