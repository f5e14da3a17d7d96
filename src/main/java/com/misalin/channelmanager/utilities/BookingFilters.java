/*
 * Builds request bodies by string concatenation, passing every caller value through
 * JSONObject.quote so that quotes, backslashes and control characters are escaped. Each list
 * request goes through bookings, which nests the shared requestor block and a Filter object whose
 * fields come from dateRange, value or the all-bookings filter. getNewBookingJson reuses requestor
 * with empty device and email values. The fragments filter, channelFragment and ratesFragment are
 * pasted in unquoted, so they must already be valid JSON pieces.
 */
package com.misalin.channelmanager.utilities;

import org.json.JSONObject;

/**
 * Builds the JSON text of the bookings list requests and of a new booking. Every request carries
 * the same credentials block as the other requests. channelFragment is text that the caller builds
 * (",\n\"ChannelId\":\"12\"" or "") and goes in after the filter's last field.
 */
public class BookingFilters {

    /**
     * Returns a bare "POS" member with no outer braces, so callers place it inside an object and
     * add the following comma themselves. The hotel code appears here as CompanyName.Code and
     * again in each request body.
     */
    private static String requestor(String ID_Context, String MessagePassword, String group,
            String hotelCode, String deviceId, String email) {
        return "\"POS\": {\"Source\": {\"RequestorID\": {\n"
                + "\"MessagePassword\": " + JSONObject.quote(MessagePassword) + ",\n"
                + "\"ID_Context\": " + JSONObject.quote(ID_Context) + ",\n"
                + "\"group\": " + JSONObject.quote(group) + ",\n"
                + "\"DeviceId\": " + JSONObject.quote(deviceId) + ",\n"
                + "\"Email\": " + JSONObject.quote(email) + ",\n"
                + "\"CompanyName\": {\"Code\": " + JSONObject.quote(hotelCode) + "}}}}";
    }

    /** A bookings list request: filter holds the filter's fields, without braces. */
    private static String bookings(String ID_Context, String MessagePassword, String group,
            String hotelCode, String page, String filter, String deviceId, String email) {
        // The five closing braces after filter close Filter, HotelReadRequest, ReadRequests,
        // OTA_ReadRQ and the root object, in that order.
        return "{\"OTA_ReadRQ\": {\n"
                + requestor(ID_Context, MessagePassword, group, hotelCode, deviceId, email) + ",\n"
                + "\"ReadRequests\": {\"HotelReadRequest\": {\n"
                + "\"HotelCode\": " + JSONObject.quote(hotelCode) + ",\n"
                + "\"Page\": " + JSONObject.quote(page) + ",\n"
                + "\"Filter\": {" + filter + "}}}}}";
    }

    /**
     * channelFragment follows End's closing quote with no separator added, so a non-empty fragment
     * must begin with its own comma. For example, type "ArrivalDate", from "a", to "b" and
     * fragment "" give just the Type, Start and End fields.
     */
    private static String dateRange(String type, String from, String to, String channelFragment) {
        return "\"Type\": " + JSONObject.quote(type) + ",\n\"Start\": " + JSONObject.quote(from)
                + ",\n\"End\": " + JSONObject.quote(to) + channelFragment;
    }

    /**
     * Same shape as dateRange, with a single Value field in place of Start and End.
     */
    private static String value(String type, String value, String channelFragment) {
        return "\"Type\": " + JSONObject.quote(type) + ",\n\"Value\": " + JSONObject.quote(value)
                + channelFragment;
    }

    /**
     * Takes no channelFragment: the All filter has only Type and PageSize, and the page size is
     * sent as a quoted string, not a number. The other filters carry no PageSize at all.
     */
    public static String getAllBookings(String ID_Context, String MessagePassword, String group,
            String hotelCode, String pageSize, String page, String deviceId, String email) {
        return bookings(ID_Context, MessagePassword, group, hotelCode, page,
                "\"Type\": \"All\",\n\"PageSize\": " + JSONObject.quote(pageSize), deviceId, email);
    }

    /**
     * The three date filters differ only in the Type string passed to dateRange. The dates are
     * inserted as given, so their format is the caller's responsibility.
     */
    public static String getBookingDateFilter(String ID_Context, String MessagePassword, String group,
            String hotelCode, String page, String from, String to, String channelFragment,
            String deviceId, String email) {
        return bookings(ID_Context, MessagePassword, group, hotelCode, page,
                dateRange("BookingDate", from, to, channelFragment), deviceId, email);
    }

    public static String getArrivalDateFilter(String ID_Context, String MessagePassword, String group,
            String hotelCode, String page, String from, String to, String channelFragment,
            String deviceId, String email) {
        return bookings(ID_Context, MessagePassword, group, hotelCode, page,
                dateRange("ArrivalDate", from, to, channelFragment), deviceId, email);
    }

    public static String getDepartureDateFilter(String ID_Context, String MessagePassword, String group,
            String hotelCode, String page, String from, String to, String channelFragment,
            String deviceId, String email) {
        return bookings(ID_Context, MessagePassword, group, hotelCode, page,
                dateRange("DepartureDate", from, to, channelFragment), deviceId, email);
    }

    /**
     * The single-value filters likewise differ only in their Type: BookingId, ChannelReference,
     * Status or PromoCode.
     */
    public static String getBookingByBookingID(String ID_Context, String MessagePassword, String group,
            String hotelCode, String page, String bookingId, String channelFragment,
            String deviceId, String email) {
        return bookings(ID_Context, MessagePassword, group, hotelCode, page,
                value("BookingId", bookingId, channelFragment), deviceId, email);
    }

    public static String getChannelFilter(String ID_Context, String MessagePassword, String group,
            String hotelCode, String page, String channelReference, String channelFragment,
            String deviceId, String email) {
        return bookings(ID_Context, MessagePassword, group, hotelCode, page,
                value("ChannelReference", channelReference, channelFragment), deviceId, email);
    }

    public static String getBookingStatus(String ID_Context, String MessagePassword, String group,
            String hotelCode, String page, String status, String channelFragment,
            String deviceId, String email) {
        return bookings(ID_Context, MessagePassword, group, hotelCode, page,
                value("Status", status, channelFragment), deviceId, email);
    }

    public static String getPromoCode(String ID_Context, String MessagePassword, String group,
            String hotelCode, String page, String promoCode, String channelFragment,
            String deviceId, String email) {
        return bookings(ID_Context, MessagePassword, group, hotelCode, page,
                value("PromoCode", promoCode, channelFragment), deviceId, email);
    }

    /**
     * A new booking. ratesFragment is the caller's list of {EffectiveDate, Amount} objects, which
     * goes in as the Rates array.
     */
    public static String getNewBookingJson(String ID_Context, String MessagePassword, String group,
            String hotelCode, String from, String to, String ratePlanCode, String roomTypeCode,
            String adults, String children, String comments, String firstName, String lastName,
            String phone, String email, String address, String currency, String ratesFragment,
            String rooms) {
        // Unlike the list requests, this body sends empty DeviceId and Email in the requestor
        // block, while the guest's email goes in the top-level Email field. Counts such as rooms,
        // adults and children are all sent as quoted strings. ratesFragment is wrapped in brackets
        // without quoting, so an empty fragment gives an empty Rates array.
        return "{\"OTA_AppHotelBookingNotifRQ\": {\n"
                + requestor(ID_Context, MessagePassword, group, hotelCode, "", "") + ",\n"
                + "\"HotelCode\": " + JSONObject.quote(hotelCode) + ",\n"
                + "\"StartDate\": " + JSONObject.quote(from) + ",\n"
                + "\"EndDate\": " + JSONObject.quote(to) + ",\n"
                + "\"RatePlanCode\": " + JSONObject.quote(ratePlanCode) + ",\n"
                + "\"RoomTypeCode\": " + JSONObject.quote(roomTypeCode) + ",\n"
                + "\"NumberOfRooms\": " + JSONObject.quote(rooms) + ",\n"
                + "\"Adults\": " + JSONObject.quote(adults) + ",\n"
                + "\"Children\": " + JSONObject.quote(children) + ",\n"
                + "\"Comments\": " + JSONObject.quote(comments) + ",\n"
                + "\"FirstName\": " + JSONObject.quote(firstName) + ",\n"
                + "\"LastName\": " + JSONObject.quote(lastName) + ",\n"
                + "\"Phone\": " + JSONObject.quote(phone) + ",\n"
                + "\"Email\": " + JSONObject.quote(email) + ",\n"
                + "\"Address\": " + JSONObject.quote(address) + ",\n"
                + "\"CurrencyCode\": " + JSONObject.quote(currency) + ",\n"
                + "\"Rates\": [" + ratesFragment + "]}}";
    }
}
