package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Backend stand-in: a small working replacement of the channel manager's JSON API, which cannot be
 * had here. It listens on 127.0.0.1 and answers each POSTed request (a JSON body with one root key)
 * from state seeded from stubs/seed.json: users, hotels with their room types, rate plans,
 * channels, statuses and promo codes, a count per room type and a rate per plan for every day, and
 * bookings. Updates and new bookings change that state. GET /images/room.png serves the
 * placeholder room image.
 */
public class Backend {

    /** The error of a request whose credentials or hotel are not valid any more. */
    public static final String LOGIN_AGAIN = "Invalid credentials. Please login again.";

    private final HttpServer server;
    private final Path dir;
    private final JSONObject users, hotels;
    /** "hotel|room|yyyy-MM-dd" to the count of that day, where it differs from the default. */
    private final Map<String, Integer> counts = new HashMap<>();
    /** "hotel|room|plan|yyyy-MM-dd" to the rate of that day, where it differs from the default. */
    private final Map<String, String> rates = new HashMap<>();

    public Backend(Path dir, int port) throws IOException, JSONException {
        this.dir = dir;
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(dir.resolve("seed.json")), StandardCharsets.UTF_8));
        users = seed.getJSONObject("users");
        hotels = seed.getJSONObject("hotels");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18089;
        new Backend(Paths.get("stubs"), port).start();
        System.out.println("Backend stand-in on http://127.0.0.1:" + port + "/api");
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] reply;
        String type = "application/json; charset=utf-8";
        try {
            if ("GET".equals(exchange.getRequestMethod())) {
                reply = Files.readAllBytes(dir.resolve("room.png"));
                type = "image/png";
            } else {
                String query = exchange.getRequestURI().getQuery();
                String body = read(exchange.getRequestBody());
                String host = exchange.getRequestHeaders().getFirst("Host");
                synchronized (this) {
                    reply = answer(new JSONObject(body), "HomeAway=Y".equals(query), host).toString()
                            .getBytes(StandardCharsets.UTF_8);
                }
            }
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, reply.length);
        } catch (Exception e) {
            reply = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(400, reply.length);
        }
        OutputStream out = exchange.getResponseBody();
        out.write(reply);
        out.close();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            body.write(buffer, 0, n);
        }
        return body.toString("UTF-8");
    }

    JSONObject answer(JSONObject request, boolean homeAway, String host) throws Exception {
        String root = request.keys().next();
        JSONObject rq = request.getJSONObject(root);
        JSONObject requestor = rq.getJSONObject("POS").getJSONObject("Source").getJSONObject("RequestorID");
        JSONObject user = users.optJSONObject(requestor.optString("ID_Context"));
        boolean signedIn = user != null && user.getString("password").equals(requestor.optString("MessagePassword"));
        if (signedIn && user.has("closed")) {
            return error(user.getString("closed"));
        }
        if (root.equals("OTA_LoginRQ")) {
            return login(signedIn ? user : null);
        }
        if (!signedIn) {
            // A new booking reads a refusal from its own reply's Response.
            return root.equals("OTA_AppHotelBookingNotifRQ") ? new JSONObject().put("OTA_AppHotelBookingNotifRS",
                    new JSONObject().put("Response", LOGIN_AGAIN)) : error(LOGIN_AGAIN);
        }
        if (root.equals("OTA_GroupLoginRQ")) {
            return properties(user);
        }
        String code = requestor.has("CompanyName") ? requestor.getJSONObject("CompanyName").getString("Code") : "";
        // The PIN sign-in asks for the stored hotel's mapping before the group's properties, so
        // valid credentials get the mapping of any hotel held here.
        if (root.equals("OTA_HotelMappingRQ") && hotels.has(code)) {
            return mapping(code, hotels.getJSONObject(code), host);
        }
        if (!contains(user.getJSONArray("hotels"), code)) {
            return error(LOGIN_AGAIN);
        }
        JSONObject hotel = hotels.getJSONObject(code);
        switch (root) {
            case "OTA_HotelAvailRQ":
                return availability(code, hotel, rq.getJSONObject("AvailRequestSegments").getJSONObject("AvailRequestSegment"));
            case "OTA_HotelRateRQ":
                return rates(code, hotel, rq.getJSONObject("RateRequestSegments").getJSONObject("RateRequestSegment"));
            case "OTA_HotelInvCountNotifRQ":
                return updateCount(code, rq.getJSONObject("Inventories").getJSONArray("Inventory").getJSONObject(0));
            case "OTA_HotelRateCountNotifRQ":
                return updateRate(code, rq.getJSONObject("Rates").getJSONArray("Rate").getJSONObject(0));
            case "OTA_ReadRQ":
                return bookings(hotel, rq.getJSONObject("ReadRequests").getJSONObject("HotelReadRequest"));
            case "OTA_FetchBooking":
                return booking(hotel, rq.getJSONObject("AvailRequestSegments").getJSONObject("AvailRequestSegment")
                        .getJSONObject("HotelSearchCriteria").getJSONObject("Criterion").getJSONObject("HotelRef")
                        .getString("BookingId"));
            case "OTA_AppHotelBookingNotifRQ":
                return newBooking(code, hotel, rq, homeAway);
            default:
                return error("Unknown request " + root);
        }
    }

    private static JSONObject error(String message) throws JSONException {
        return new JSONObject().put("OTA_ErrorRS", new JSONObject().put("ErrorMessage", message));
    }

    private static boolean contains(JSONArray array, String value) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            if (array.getString(i).equals(value)) {
                return true;
            }
        }
        return false;
    }

    private JSONObject login(JSONObject user) throws JSONException {
        JSONObject info = new JSONObject();
        info.put("HotelCode", user == null ? JSONObject.NULL : user.getJSONArray("hotels").getString(0));
        info.put("group", user == null ? JSONObject.NULL : user.getString("group"));
        return new JSONObject().put("OTA_LoginRS", new JSONObject().put("BasicPropertyInfo", info));
    }

    private JSONObject properties(JSONObject user) throws JSONException {
        JSONArray list = new JSONArray();
        JSONArray codes = user.getJSONArray("hotels");
        for (int i = 0; i < codes.length(); i++) {
            list.put(new JSONObject().put("HotelCode", codes.getString(i))
                    .put("HotelName", hotels.getJSONObject(codes.getString(i)).getString("name")));
        }
        return new JSONObject().put("OTA_GroupLoginRS", new JSONObject().put("BasicPropertyInfo", list));
    }

    private JSONObject mapping(String code, JSONObject hotel, String host) throws JSONException {
        JSONArray roomTypes = new JSONArray();
        JSONArray rooms = hotel.getJSONArray("rooms");
        for (int i = 0; i < rooms.length(); i++) {
            JSONObject room = rooms.getJSONObject(i);
            JSONArray plans = room.getJSONArray("plans");
            for (int j = 0; j < plans.length(); j++) {
                JSONObject plan = plans.getJSONObject(j);
                roomTypes.put(new JSONObject()
                        .put("RatePlanCode", plan.getString("code"))
                        .put("RoomCatgName", room.getString("name"))
                        .put("MappedRoomHeader", room.getString("name") + " - " + plan.getString("name"))
                        .put("RoomTypeCode", room.getString("code"))
                        .put("RatePlanName", plan.getString("name"))
                        .put("LinkedChannels", plan.getString("channels"))
                        .put("RoomDescription", room.getString("description"))
                        .put("RoomImage", "http://" + host + "/images/room.png")
                        .put("DayUse", plan.getString("dayUse"))
                        .put("RoomTypePriority", String.valueOf(room.getInt("priority"))));
            }
        }
        JSONObject rs = new JSONObject()
                .put("BookingStatus", hotel.getJSONObject("statuses"))
                .put("Promocodes", hotel.getJSONObject("promos"))
                .put("BasicPropertyInfo", new JSONObject().put("HotelName", hotel.getString("name")).put("HotelCode", code))
                .put("RoomTypes", new JSONObject().put("RoomType", roomTypes))
                .put("PortalDomains", hotel.getJSONObject("channels"));
        return new JSONObject().put("OTA_HotelMappingRS", rs);
    }

    private static JSONObject find(JSONArray array, String code) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            if (array.getJSONObject(i).getString("code").equals(code)) {
                return array.getJSONObject(i);
            }
        }
        throw new JSONException("No " + code);
    }

    private static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    /** Each day from start to end, both included; the month and day may come unpadded. */
    private static List<String> days(String start, String end) throws ParseException {
        List<String> days = new ArrayList<>();
        Calendar day = Calendar.getInstance();
        day.setTime(DAY.parse(start));
        Date last = DAY.parse(end);
        for (; !day.getTime().after(last); day.add(Calendar.DATE, 1)) {
            days.add(DAY.format(day.getTime()));
        }
        return days;
    }

    private int count(String code, JSONObject room, String day) throws JSONException {
        Integer count = counts.get(code + "|" + room.getString("code") + "|" + day);
        return count != null ? count : room.getInt("count");
    }

    private String rate(String code, JSONObject room, JSONObject plan, String day) throws JSONException {
        String rate = rates.get(code + "|" + room.getString("code") + "|" + plan.getString("code") + "|" + day);
        return rate != null ? rate : plan.getString("rate");
    }

    private JSONObject availability(String code, JSONObject hotel, JSONObject segment) throws Exception {
        JSONObject range = segment.getJSONObject("StayDateRange");
        JSONObject room = find(hotel.getJSONArray("rooms"), segment.getJSONObject("HotelSearchCriteria")
                .getJSONObject("Criterion").getJSONObject("HotelRef").getString("RoomCatgId"));
        JSONObject perDay = new JSONObject();
        for (String day : days(range.getString("Start"), range.getString("End"))) {
            perDay.put(day, count(code, room, day));
        }
        JSONObject inventories = new JSONObject().put("ReadOnly", room.getString("readOnly"))
                .put("Inventory", new JSONArray().put(new JSONObject().put("Count", perDay)));
        return new JSONObject().put("OTA_HotelAvailRS", new JSONObject().put("Inventories", inventories));
    }

    private JSONObject rates(String code, JSONObject hotel, JSONObject segment) throws Exception {
        JSONObject range = segment.getJSONObject("StayDateRange");
        JSONObject ref = segment.getJSONObject("HotelSearchCriteria").getJSONObject("Criterion").getJSONObject("HotelRef");
        JSONObject room = find(hotel.getJSONArray("rooms"), ref.getString("RoomCatgId"));
        JSONObject plan = find(room.getJSONArray("plans"), ref.getString("RatePlanId"));
        JSONArray list = new JSONArray();
        for (String day : days(range.getString("Start"), range.getString("End"))) {
            list.put(new JSONObject().put("EffectiveDate", day).put("AmountAfterTax", rate(code, room, plan, day))
                    .put("Count", count(code, room, day)));
        }
        JSONObject roomRate = new JSONObject().put("ReadOnly", plan.getString("readOnly")).put("Rates", list);
        return new JSONObject().put("OTA_HotelRateRS",
                new JSONObject().put("RoomRates", new JSONObject().put("RoomRate", new JSONArray().put(roomRate))));
    }

    private JSONObject updateCount(String code, JSONObject inventory) throws Exception {
        JSONObject control = inventory.getJSONObject("StatusApplicationControl");
        int count = Integer.parseInt(inventory.getJSONObject("InvCounts").getJSONObject("InvCount").getString("Count"));
        for (String day : days(control.getString("Start"), control.getString("End"))) {
            counts.put(code + "|" + control.getString("InvCode") + "|" + day, count);
        }
        return new JSONObject().put("OTA_HotelInvCountNotifRQ", "Success");
    }

    private JSONObject updateRate(String code, JSONObject rate) throws Exception {
        JSONObject control = rate.getJSONObject("StatusApplicationControl");
        String amount = rate.getJSONObject("InvCounts").getJSONObject("Rate").getString("AmountAfterTax");
        for (String day : days(control.getString("Start"), control.getString("End"))) {
            rates.put(code + "|" + control.getString("InvCode") + "|" + control.getString("RatePlanCode") + "|" + day, amount);
        }
        return new JSONObject().put("OTA_HotelRateCountNotifRQ", "Success");
    }

    /** Whether a booking matches a bookings-list filter. */
    private static boolean matches(JSONObject booking, JSONObject filter) throws JSONException {
        // An empty ChannelId is what the app sends when no channel was picked: any channel.
        String channel = filter.optString("ChannelId");
        if (!channel.isEmpty() && !booking.getString("channel").equals(channel)) {
            return false;
        }
        switch (filter.getString("Type")) {
            case "BookingDate":
                return between(booking.getString("created"), filter);
            case "ArrivalDate":
                return between(booking.getString("checkIn"), filter);
            case "DepartureDate":
                return between(booking.getString("checkOut"), filter);
            case "BookingId":
                return booking.getString("id").equals(filter.getString("Value"));
            case "ChannelReference":
                return booking.getString("channelRef").equals(filter.getString("Value"));
            case "Status":
                return booking.getString("status").equalsIgnoreCase(filter.getString("Value"));
            case "PromoCode":
                return booking.getString("promo").equals(filter.getString("Value"));
            default:
                return true;
        }
    }

    private static boolean between(String day, JSONObject filter) throws JSONException {
        return day.compareTo(filter.getString("Start")) >= 0 && day.compareTo(filter.getString("End")) <= 0;
    }

    private static int guests(JSONObject booking, String key) throws JSONException {
        int sum = 0;
        JSONArray rooms = booking.getJSONArray("rooms");
        for (int i = 0; i < rooms.length(); i++) {
            sum += rooms.getJSONObject(i).getInt(key);
        }
        return sum;
    }

    private static int roomCount(JSONObject booking) throws JSONException {
        int sum = 0;
        JSONArray rooms = booking.getJSONArray("rooms");
        for (int i = 0; i < rooms.length(); i++) {
            sum += rooms.getJSONObject(i).getInt("units");
        }
        return sum;
    }

    /** The hotel's bookings that match the filter, newest first, one page of them. */
    private JSONObject bookings(JSONObject hotel, JSONObject read) throws JSONException {
        JSONObject filter = read.getJSONObject("Filter");
        int size = Integer.parseInt(filter.optString("PageSize", "5"));
        int page = Integer.parseInt(read.getString("Page"));
        List<JSONObject> found = new ArrayList<>();
        JSONArray all = hotel.getJSONArray("bookings");
        for (int i = all.length() - 1; i >= 0; i--) {
            if (matches(all.getJSONObject(i), filter)) {
                found.add(all.getJSONObject(i));
            }
        }
        found.sort((a, b) -> b.optString("created").compareTo(a.optString("created")));
        JSONArray rows = new JSONArray();
        for (int i = (page - 1) * size; i < Math.min(found.size(), page * size); i++) {
            JSONObject b = found.get(i);
            rows.put(new JSONObject().put("FirstName", b.getString("firstName")).put("LastName", b.getString("lastName"))
                    .put("Status", b.getString("status")).put("CreateDate", b.getString("created"))
                    .put("BookingId", b.getString("id")).put("Amount", total(b))
                    .put("CheckInDate", b.getString("checkIn")).put("Currency", b.getString("currency"))
                    .put("NumberOfRooms", String.valueOf(roomCount(b)))
                    .put("NumberOfAdult", String.valueOf(guests(b, "adults")))
                    .put("NumberOfChild", String.valueOf(guests(b, "children"))));
        }
        JSONObject reservations = new JSONObject().put("TotalReservation", found.size()).put("HotelReservation", rows);
        return new JSONObject().put("OTA_HotelBookingNotifRS", new JSONObject().put("HotelReservations", reservations));
    }

    /** The booking's total: every night's rate of every room, times its rooms. */
    private static String total(JSONObject booking) throws JSONException {
        double total = 0;
        JSONArray rooms = booking.getJSONArray("rooms");
        for (int i = 0; i < rooms.length(); i++) {
            JSONObject room = rooms.getJSONObject(i);
            JSONArray nights = room.getJSONArray("rates");
            for (int j = 0; j < nights.length(); j++) {
                total += nights.getJSONObject(j).getDouble("amount") * room.getInt("units");
            }
        }
        return money(total);
    }

    private JSONObject booking(JSONObject hotel, String id) throws JSONException {
        JSONArray all = hotel.getJSONArray("bookings");
        for (int i = 0; i < all.length(); i++) {
            JSONObject b = all.getJSONObject(i);
            if (b.getString("id").equals(id)) {
                return new JSONObject().put("OTA_HotelBookingNotifRS", new JSONObject().put("HotelReservations",
                        new JSONObject().put("HotelReservation", new JSONArray().put(reservation(hotel, b)))));
            }
        }
        return error("Booking " + id + " not found");
    }

    private static String money(double amount) {
        return String.format(Locale.US, "%.2f", amount);
    }

    private static JSONObject reservation(JSONObject hotel, JSONObject b) throws JSONException {
        JSONObject customer = new JSONObject()
                .put("PersonName", new JSONObject().put("GivenName", b.getString("firstName")).put("Surname", b.getString("lastName")))
                .put("Email", b.getString("email"))
                .put("PostalCode", b.has("postalCode") ? b.get("postalCode") : JSONObject.NULL)
                .put("Telephone", new JSONObject().put("PhoneNumber", b.getString("phone")))
                .put("Address", new JSONObject().put("AddressLine1", b.optString("address")).put("AddressLine2", "")
                        .put("CountryName", b.optString("country")).put("CityName", b.optString("city")));
        JSONObject profile = new JSONObject().put("ProfileInfo", new JSONObject().put("Profile", new JSONObject().put("Customer", customer)));
        JSONArray stays = new JSONArray();
        JSONArray rooms = b.getJSONArray("rooms");
        for (int i = 0; i < rooms.length(); i++) {
            JSONObject r = rooms.getJSONObject(i);
            JSONObject room = find(hotel.getJSONArray("rooms"), r.getString("room"));
            JSONObject plan = find(room.getJSONArray("plans"), r.getString("plan"));
            JSONArray nights = new JSONArray();
            JSONArray rates = r.getJSONArray("rates");
            for (int j = 0; j < rates.length(); j++) {
                JSONObject night = rates.getJSONObject(j);
                String amount = money(night.getDouble("amount"));
                nights.put(new JSONObject().put("EffectiveDate", night.getString("date"))
                        .put("Amount", amount).put("RoomBasePrice", amount).put("CurrencyCode", b.getString("currency"))
                        .put("NumberOfUnits", String.valueOf(r.getInt("units")))
                        .put("NumberOfGuest", String.valueOf(r.getInt("adults") + r.getInt("children")))
                        .put("ExtraAdult", String.valueOf(night.optInt("extraAdults")))
                        .put("ExtraAdultRate", money(night.optDouble("extraAdultRate", 0)))
                        .put("ExtraChild", String.valueOf(night.optInt("extraChildren")))
                        .put("ExtraChildRate", money(night.optDouble("extraChildRate", 0))));
            }
            JSONArray guests = new JSONArray().put(new JSONObject().put("FirstName", b.getString("firstName"))
                    .put("LastName", b.getString("lastName")).put("Adults", String.valueOf(r.getInt("adults")))
                    .put("Childs", String.valueOf(r.getInt("children"))).put("Comments", b.optString("comment")));
            stays.put(new JSONObject().put("Guests", guests)
                    .put("RoomTypes", new JSONObject().put("RoomType", new JSONObject().put("RoomName", room.getString("name"))))
                    .put("RatePlans", new JSONObject().put("RatePlan", new JSONObject().put("RatePlanName", plan.getString("name"))))
                    .put("RoomRates", new JSONObject().put("RoomRate", nights))
                    .put("GuestCounts", new JSONObject().put("GuestCount", new JSONArray()
                            .put(new JSONObject().put("AgeQualifyingCode", "10").put("Count", r.getInt("adults")))
                            .put(new JSONObject().put("AgeQualifyingCode", "8").put("Count", r.getInt("children"))))));
        }
        JSONObject total = new JSONObject().put("Amount", total(b)).put("Tax", money(b.optDouble("tax", 0))).put("CurrencyCode", b.getString("currency"));
        return new JSONObject().put("ResGuests", new JSONObject().put("ResGuest", new JSONObject().put("Profiles", profile)))
                .put("UniqueID", new JSONObject().put("ID", b.getString("id")).put("ResStatus", b.getString("status")))
                .put("ResGlobalInfo", new JSONObject().put("Total", total)
                        .put("Comments", new JSONObject().put("Comment", new JSONObject().put("Text", b.optString("comment")))))
                .put("ArrivalTime", b.optString("arrivalTime"))
                .put("RoomStays", new JSONObject().put("RoomStay", stays));
    }

    /**
     * Stores a new booking of the hotel when every night has the rooms, and takes them off those
     * nights' counts. The nights run from StartDate to the day before EndDate (the start day alone
     * when both are the same, as for a day-use plan).
     */
    private JSONObject newBooking(String code, JSONObject hotel, JSONObject rq, boolean homeAway) throws Exception {
        JSONObject room = find(hotel.getJSONArray("rooms"), rq.getString("RoomTypeCode"));
        find(room.getJSONArray("plans"), rq.getString("RatePlanCode"));
        int units = Integer.parseInt(rq.getString("NumberOfRooms"));
        List<String> nights = days(rq.getString("StartDate"), rq.getString("EndDate"));
        if (nights.size() > 1) {
            nights.remove(nights.size() - 1);
        }
        for (String night : nights) {
            if (count(code, room, night) < units) {
                return new JSONObject().put("OTA_AppHotelBookingNotifRS",
                        new JSONObject().put("Response", "No availability on " + night));
            }
        }
        for (String night : nights) {
            counts.put(code + "|" + room.getString("code") + "|" + night, count(code, room, night) - units);
        }
        JSONArray sent = rq.getJSONArray("Rates");
        JSONArray perNight = new JSONArray();
        for (int i = 0; i < sent.length(); i++) {
            perNight.put(new JSONObject().put("date", sent.getJSONObject(i).getString("EffectiveDate"))
                    .put("amount", sent.getJSONObject(i).getString("Amount")));
        }
        JSONArray all = hotel.getJSONArray("bookings");
        int id = 0;
        for (int i = 0; i < all.length(); i++) {
            id = Math.max(id, Integer.parseInt(all.getJSONObject(i).getString("id")));
        }
        String checkOut = rq.getString("EndDate");
        all.put(new JSONObject().put("id", String.valueOf(id + 1)).put("status", "new")
                .put("channel", hotel.getString(homeAway ? "homeAwayChannel" : "websiteChannel"))
                .put("channelRef", "").put("promo", "")
                .put("created", DAY.format(new Date())).put("checkIn", rq.getString("StartDate")).put("checkOut", checkOut)
                .put("firstName", rq.getString("FirstName")).put("lastName", rq.getString("LastName"))
                .put("email", rq.getString("Email")).put("phone", rq.getString("Phone"))
                .put("address", rq.optString("Address")).put("comment", rq.optString("Comments"))
                .put("currency", rq.getString("CurrencyCode"))
                .put("rooms", new JSONArray().put(new JSONObject().put("room", room.getString("code"))
                        .put("plan", rq.getString("RatePlanCode")).put("units", units)
                        .put("adults", Integer.parseInt(rq.getString("Adults")))
                        .put("children", rq.getString("Children").isEmpty() ? 0 : Integer.parseInt(rq.getString("Children")))
                        .put("rates", perNight))));
        return new JSONObject().put("OTA_AppHotelBookingNotifRS", new JSONObject().put("Response", "Success"));
    }
}
