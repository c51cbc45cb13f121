// Data and endpoint logic of the replacement REST server (see StubServer), all in memory: the catalogue,
// users and help pages from seed.json (loaded afresh at each start), tokens, one-time codes (printed to
// System.out as the SMS would carry them), addresses, promotions, orders, notifications and uploaded pictures.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

class Store {
    /** Answered with this HTTP status and {"error":{...}}. */
    static class HttpError extends RuntimeException {
        final int status;

        HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** A business failure: HTTP 200 with a success code other than 1000 and an error. */
    private static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static class Session {
        final JsonObject user;
        final String token;
        long expires = System.currentTimeMillis() + 24 * 3600 * 1000L;
        boolean revoked, reset, resetVerified;

        Session(JsonObject user, String token) {
            this.user = user;
            this.token = token;
        }
    }

    private static final Set<String> PROTECTED = new HashSet<>(Arrays.asList("restaurantsList",
            "restaurantsDetail", "getCuisinesList", "cartCalculation", "placeOrder", "orderList", "notificationList",
            "promotionsGet", "promotionsAdd", "addressAdd", "getLocations", "changeMobileNumber", "updateProfile",
            "updateSetting", "signOut", "verifyPassword"));
    /** User keys kept by the server only, never sent as part of the customer. */
    private static final List<String> PRIVATE = Arrays.asList("password", "facebookId", "promotions", "orders",
            "notifications", "pendingMobile", "deleted");
    private static final String[] FLAGS = {"marketingNotification", "marketingSMS", "marketingEmail",
            "statusNotification", "statusSMS", "statusEmail"};

    private final String host;
    private final JsonObject country, pages;
    private final JsonArray cities, areas, cuisines, restaurants, promoCodes, users;
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextUserId, nextOrderId = 1;

    Store(String host) {
        this.host = host;
        JsonObject seed = new JsonParser().parse(new InputStreamReader(
                Store.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        country = seed.getAsJsonObject("country");
        pages = seed.getAsJsonObject("pages");
        cities = seed.getAsJsonArray("cities");
        areas = seed.getAsJsonArray("areas");
        cuisines = seed.getAsJsonArray("cuisines");
        restaurants = seed.getAsJsonArray("restaurants");
        promoCodes = seed.getAsJsonArray("promoCodes");
        users = seed.getAsJsonArray("users");
        for (JsonElement r : restaurants) {
            String id = s(r, "restaurantId");
            r.getAsJsonObject().addProperty("restaurantLogo", host + "/static/" + id + "-logo.png");
            r.getAsJsonObject().addProperty("restaurantBanner", host + "/static/" + id + "-banner.png");
            for (JsonElement m : r.getAsJsonObject().getAsJsonArray("menus")) {
                for (JsonElement sec : m.getAsJsonObject().getAsJsonArray("sections")) {
                    for (JsonElement i : sec.getAsJsonObject().getAsJsonArray("items")) {
                        JsonObject item = i.getAsJsonObject();
                        item.addProperty("image", host + "/static/" + s(item, "itemsId") + ".png");
                        if (!item.has("questions")) {
                            item.add("questions", new JsonArray());
                        }
                        for (JsonElement q : item.getAsJsonArray("questions")) {
                            for (JsonElement a : q.getAsJsonObject().getAsJsonArray("answers")) {
                                a.getAsJsonObject().addProperty("quantity", "0");
                            }
                        }
                    }
                }
            }
        }
        for (JsonElement e : users) {
            JsonObject u = e.getAsJsonObject();
            defaults(u);
            JsonArray addresses = new JsonArray();
            for (JsonElement a : u.getAsJsonArray("address")) {
                addresses.add(address(s(a, "title"), s(a, "areaId"), s(a, "landmark"), s(a, "additionalInfo")));
            }
            u.add("address", addresses);
            JsonArray seeded = u.getAsJsonArray("orders");
            u.add("orders", new JsonArray());
            for (JsonElement o : seeded) {
                Cart cart = price(s(o, "branchId"), s(o, "areaId"), o.getAsJsonObject().get("items").toString(), "");
                nextOrderId = Math.max(nextOrderId, Integer.parseInt(s(o, "orderId")) + 1);
                prepend(u, "orders", order(cart, s(o, "orderId"), s(o, "orderDate"), s(o, "status")));
            }
        }
        nextUserId = users.size() + 1;
    }

    synchronized JsonObject call(String name, Map<String, String> p, Map<String, byte[]> files, String token) {
        Session s = sessions.get(token);
        // cms needs no login, but a known session that has run out gets 401 there too.
        if (PROTECTED.contains(name) && !valid(s)
                || name.equals("cms") && s != null && s.expires <= System.currentTimeMillis()) {
            throw new HttpError(401, "Token expired or invalid");
        }
        try {
            switch (name) {
                case "signUp": return signUp(p);
                case "login": return login(p);
                case "facebookLogin": return facebookLogin(p);
                case "otpVerification": return verify(me(s), p, false);
                case "confirmProfileMigrated": return verify(me(s), p, true);
                case "resend": return resend(me(s).user);
                case "forgetPassword": return forgetPassword(p);
                case "otpVerificationPassword": return verifyReset(reset(s), p);
                case "resendOtpPaasword": return resend(reset(s).user);
                case "updatePassword": return updatePassword(reset(s), p);
                case "tokenRefresh": return tokenRefresh(p.containsKey("token") ? p.get("token") : token);
                case "updateProfile": return updateProfile(s, p, files, false);
                case "updateProfileMigrated": return updateProfile(me(s), p, files, true);
                case "changeMobileNumber": return changeNumber(s.user, p);
                case "verifyPassword": return verifyPassword(s.user, p);
                case "updateSetting": return updateSetting(s.user, p);
                case "addressAdd": return addressAdd(s.user, p);
                case "getLocations": return with(locations(ok("Locations"), p), "address", s.user.get("address"));
                case "promotionsGet": return promotions(s.user);
                case "promotionsAdd": return promotionsAdd(s.user, p);
                case "cms": return cms(p);
                case "getCuisinesList": return with(ok("Cuisines"), "cuisinesList", cuisines);
                case "restaurantsList": return restaurantsList(s.user, p);
                case "restaurantsDetail": return restaurantsDetail(p);
                case "cartCalculation": return cartCalculation(p);
                case "placeOrder": return placeOrder(s.user, p);
                case "orderList": return orderList(s.user, p);
                case "notificationList": return paged(ok("Notifications"), "notificationList",
                        s.user.getAsJsonArray("notifications"), p.get("page"), 5);
                case "signOut": s.revoked = true; return ok("Signed out");
                default: throw new HttpError(404, "Unknown endpoint " + name);
            }
        } catch (Fail f) {
            JsonObject out = error(f.code, f.getMessage());
            out.add("success", message(0, ""));
            return out;
        }
    }

    // ---- users, tokens and one-time codes

    private JsonObject signUp(Map<String, String> p) {
        String mobile = need(p, "areaCode", "Country code") + " " + need(p, "mobileNumber", "Mobile number");
        String email = str(p.get("email")).trim();
        failIf(user(mobile) != null, 1006, "This mobile number is already registered");
        failIf(!email.isEmpty() && byEmail(email) != null, 1006, "This email is already registered");
        JsonObject u = new JsonObject();
        u.addProperty("customerId", "u" + nextUserId++);
        u.addProperty("firstName", need(p, "firstName", "First name"));
        u.addProperty("lastName", str(p.get("lastName")).trim());
        u.addProperty("email", email);
        u.addProperty("mobileNumber", mobile);
        u.addProperty("password", need(p, "password", "Password"));
        u.addProperty("facebookId", str(p.get("customerFacebookId")));
        u.addProperty("language", str(p.get("language")).isEmpty() ? "en" : p.get("language"));
        u.addProperty("referralCode", s(u, "firstName").replaceAll("\\W", "").toUpperCase() + (10 + random.nextInt(90)));
        defaults(u);
        users.add(u);
        notify(u, "Welcome", "Welcome to Bratalor, " + s(u, "firstName"));
        Session session = session(u);
        sendCode(mobile);
        return with(ok("Registered, a verification code was sent"), "customer", customer(u, session.token));
    }

    private JsonObject login(Map<String, String> p) {
        String id = str(p.get("email")).trim();
        JsonObject u = id.contains("@") ? byEmail(id) : user(id);
        failIf(u == null || !s(u, "password").equals(str(p.get("password"))), 1002, "Wrong mobile number or password");
        return loggedIn(u, p);
    }

    private JsonObject facebookLogin(Map<String, String> p) {
        String fb = str(p.get("customerFacebookId")), email = str(p.get("email")).trim();
        JsonObject u = null;
        for (JsonElement e : users) {
            if (!fb.isEmpty() && fb.equals(s(e, "facebookId")) && !e.getAsJsonObject().has("deleted")) {
                u = e.getAsJsonObject();
            }
        }
        if (u == null && !email.isEmpty() && (u = byEmail(email)) != null && !fb.isEmpty()) {
            u.addProperty("facebookId", fb);
        }
        failIf(u == null, 1017, "This Facebook account is not registered yet");
        return loggedIn(u, p);
    }

    private JsonObject loggedIn(JsonObject u, Map<String, String> p) {
        if (!u.get("otpVerified").getAsBoolean()) {
            sendCode(target(u));
        }
        return locations(with(ok("Logged in"), "customer", customer(u, session(u).token)), p);
    }

    private JsonObject verify(Session s, Map<String, String> p, boolean migrated) {
        JsonObject u = s.user;
        checkCode(target(u), p.get("otpCode"));
        u.addProperty("mobileNumber", target(u));
        u.remove("pendingMobile");
        u.addProperty("otpVerified", true);
        if (migrated) {
            u.addProperty("migratedFlag", 0);
        }
        JsonObject out = ok("Mobile number verified");
        // Without an area the app lets the user pick one from the lists.
        return s(u, "customerAreaId").isEmpty() ? locations(out, p) : with(out, "customer", customer(u, s.token));
    }

    private JsonObject resend(JsonObject u) {
        sendCode(target(u));
        return ok("A new code was sent to " + target(u));
    }

    private JsonObject forgetPassword(Map<String, String> p) {
        JsonObject u = user(need(p, "mobileNumber", "Mobile number"));
        failIf(u == null, 1003, "No account uses this mobile number");
        Session s = session(u);
        s.reset = true;
        sendCode(s(u, "mobileNumber"));
        JsonObject customer = new JsonObject();
        customer.addProperty("token", s.token);
        return with(ok("A verification code was sent"), "customer", customer);
    }

    private JsonObject verifyReset(Session s, Map<String, String> p) {
        checkCode(s(s.user, "mobileNumber"), p.get("otpCode"));
        s.resetVerified = true;
        return ok("Code verified");
    }

    private JsonObject updatePassword(Session s, Map<String, String> p) {
        failIf(!s.resetVerified, 1005, "Please verify your mobile number first");
        s.user.addProperty("password", need(p, "password", "Password"));
        s.revoked = true;
        return ok("Password updated");
    }

    private JsonObject tokenRefresh(String old) {
        Session s = sessions.get(old);
        JsonObject customer = new JsonObject();
        if (s == null || s.revoked || s.user.has("deleted")) {
            customer.addProperty("token", "");
            customer.addProperty("userDeletedFlag", 1);
        } else {
            s.revoked = true;
            customer = customer(s.user, session(s.user).token);
        }
        return with(ok("Token refreshed"), "customer", customer);
    }

    private JsonObject updateProfile(Session s, Map<String, String> p, Map<String, byte[]> files, boolean migrated) {
        JsonObject u = s.user, other = byEmail(str(p.get("email")).trim());
        failIf(other != null && other != u, 1006, "This email is already registered");
        if (migrated) {
            String mobile = need(p, "areaCode", "Country code") + " " + need(p, "mobileNumber", "Mobile number");
            other = user(mobile);
            failIf(other != null && other != u, 1006, "This mobile number is already registered");
            u.addProperty("mobileNumber", mobile);
            sendCode(mobile);
        }
        u.addProperty("firstName", need(p, "firstName", "First name"));
        u.addProperty("lastName", str(p.get("lastName")).trim());
        u.addProperty("email", str(p.get("email")).trim());
        byte[] picture = files.get("profileImage");
        if (picture != null) {
            String path = "/uploads/" + s(u, "customerId") + "-" + (uploads.size() + 1) + ".jpg";
            uploads.put(path, picture);
            u.addProperty("image", host + path);
        }
        return with(ok("Profile updated"), "customer", customer(u, s.token));
    }

    private JsonObject changeNumber(JsonObject u, Map<String, String> p) {
        String mobile = need(p, "mobileNumber", "Mobile number");
        JsonObject other = user(mobile);
        failIf(other != null && other != u, 1006, "This mobile number is already registered");
        u.addProperty("pendingMobile", mobile);
        sendCode(mobile);
        return ok("A verification code was sent to " + mobile);
    }

    private JsonObject verifyPassword(JsonObject u, Map<String, String> p) {
        failIf(!s(u, "password").equals(str(p.get("password"))), 1004, "Incorrect password");
        return ok("Password verified");
    }

    private JsonObject updateSetting(JsonObject u, Map<String, String> p) {
        for (String flag : FLAGS) {
            if (p.containsKey(flag)) {
                u.addProperty(flag, "1".equals(p.get(flag)));
            }
        }
        if (!str(p.get("language")).trim().isEmpty()) {
            u.addProperty("language", p.get("language").trim());
        }
        JsonObject out = ok("Settings saved"), area = byId(areas, "areaId", p.get("areaId"));
        if (area != null && s(area, "cityId").equals(p.get("cityId"))) {
            u.addProperty("customerAreaId", s(area, "areaId"));
            u.addProperty("customerCityId", s(area, "cityId"));
            JsonObject data = new JsonObject();
            data.addProperty("areaName", s(area, "name"));
            data.addProperty("cityName", s(byId(cities, "cityId", s(area, "cityId")), "name"));
            out.add("data", data);
        }
        return out;
    }

    private JsonObject addressAdd(JsonObject u, Map<String, String> p) {
        JsonObject a = address(need(p, "title", "Title").toLowerCase(), str(p.get("areaId")),
                str(p.get("landmark")).trim(), str(p.get("additionalInfo")).trim());
        JsonArray list = new JsonArray();
        for (JsonElement old : u.getAsJsonArray("address")) {
            if (!s(old, "title").equals(s(a, "title"))) {
                list.add(old);
            }
        }
        list.add(a);
        u.add("address", list);
        return with(ok("Address saved"), "address", a);
    }

    // ---- catalogue, promotions, help pages

    /**
     * The cities and areas, suggesting the area (and its city) within about 3 km of the sent position; a suggested
     * area is left out of "areas", since the app puts the suggestions before the rest itself.
     */
    private JsonObject locations(JsonObject out, Map<String, String> p) {
        out.add("cities", cities);
        out.add("cites", cities);
        JsonArray rest = new JsonArray(), citySuggest = new JsonArray(), areaSuggest = new JsonArray();
        for (JsonElement a : areas) {
            if (p.containsKey("latitude") && Math.hypot(Double.parseDouble(p.get("latitude")) - Double.parseDouble(s(a,
                    "latitude")), Double.parseDouble(p.get("longitude")) - Double.parseDouble(s(a, "longitude"))) < 0.03) {
                areaSuggest.add(a);
                citySuggest.add(byId(cities, "cityId", s(a, "cityId")));
            } else {
                rest.add(a);
            }
        }
        out.add("areas", rest);
        out.add("citySuggestList", citySuggest);
        out.add("areaSuggestList", areaSuggest);
        return out;
    }

    private JsonObject promotions(JsonObject u) {
        JsonArray list = new JsonArray();
        for (JsonElement code : u.getAsJsonArray("promotions")) {
            list.add(promotion(byId(promoCodes, "promoCode", code.getAsString())));
        }
        return with(ok("Promotions"), "userPromotionsList", list);
    }

    private JsonObject promotionsAdd(JsonObject u, Map<String, String> p) {
        JsonObject promo = promo(need(p, "promoCode", "Promo code"));
        JsonElement code = promo.get("promoCode");
        failIf(u.getAsJsonArray("promotions").contains(code), 1012, "You have already added this promo code");
        u.getAsJsonArray("promotions").add(code);
        return with(ok("Promo code added"), "promotions", promotion(promo));
    }

    private JsonObject promotion(JsonObject promo) {
        JsonObject out = promo.deepCopy();
        out.addProperty("country", s(country, "name"));
        return out;
    }

    /** A known, unexpired promo code, or a failure the user can read. */
    private JsonObject promo(String code) {
        JsonObject promo = null;
        for (JsonElement e : promoCodes) {
            if (s(e, "promoCode").equalsIgnoreCase(code.trim())) {
                promo = e.getAsJsonObject();
            }
        }
        failIf(promo == null, 1010, "This promo code does not exist");
        failIf(LocalDate.now().isAfter(LocalDate.parse(s(promo, "expiryDate"))), 1011, "This promo code has expired");
        return promo;
    }

    private JsonObject cms(Map<String, String> p) {
        String slug = str(p.get("slug")).trim().toLowerCase();
        failIf(!pages.has(slug), 1013, "This page does not exist");
        JsonArray page = pages.getAsJsonArray(slug);
        // A page is its English title and text, then its Arabic ones; without those it falls back to English.
        int at = str(p.get("language")).trim().equalsIgnoreCase("ar") && page.size() > 2 ? 2 : 0;
        String title = page.get(at).getAsString();
        JsonObject content = new JsonObject();
        content.addProperty("title", title);
        content.addProperty("content", "<h1>" + title + "</h1><p>" + page.get(at + 1).getAsString() + "</p>");
        return with(ok(title), "staticContent", content);
    }

    private JsonObject restaurantsList(JsonObject u, Map<String, String> p) {
        String areaId = str(p.get("areaId")), cuisine = str(p.get("cuisinesId"));
        // An empty area lists every restaurant; an area the server does not know is an error.
        JsonObject area = byId(areas, "areaId", areaId);
        failIf(area == null && !areaId.isEmpty(), 1021, "Please choose a city and an area");
        boolean knownArea = area != null;
        if (knownArea) {
            // The area the customer browses becomes theirs, as the app keeps it after the area screen.
            u.addProperty("customerAreaId", areaId);
            u.addProperty("customerCityId", s(area, "cityId"));
        }
        JsonArray list = new JsonArray();
        for (JsonElement e : restaurants) {
            JsonObject r = e.getAsJsonObject();
            if ((!knownArea || r.getAsJsonObject("deliveryFees").has(areaId))
                    && (cuisine.isEmpty() || r.getAsJsonArray("cuisineIds").contains(new JsonPrimitive(cuisine)))) {
                JsonObject entry = view(r, areaId);
                entry.remove("menus");
                list.add(entry);
            }
        }
        return paged(ok("Restaurants"), "restaurantLists", list, p.get("page"), Math.max(1, num(p.get("limit"), 10)));
    }

    private JsonObject restaurantsDetail(Map<String, String> p) {
        JsonObject detail = view(restaurant(p.get("restaurantId")), str(p.get("areaId")));
        detail.add("schedule", new JsonObject());
        return with(ok("Restaurant"), "restaurantDetail", detail);
    }

    /** A restaurant as the app reads it, with its cuisines' titles and the delivery fee of the area. */
    private JsonObject view(JsonObject r, String areaId) {
        JsonObject out = r.deepCopy();
        JsonArray titles = new JsonArray();
        for (JsonElement id : out.remove("cuisineIds").getAsJsonArray()) {
            titles.add(s(byId(cuisines, "cuisinesId", id.getAsString()), "title"));
        }
        out.add("cuisines", titles);
        JsonObject fees = out.remove("deliveryFees").getAsJsonObject();
        String fee = fees.has(areaId) ? fees.get(areaId).getAsString() : fees.entrySet().iterator().next().getValue()
                .getAsString();
        out.addProperty("deliveryCharges", fee);
        out.addProperty("delivery_charges", fee);
        return out;
    }

    private JsonObject restaurant(String id) {
        JsonObject r = byId(restaurants, "restaurantId", id);
        failIf(r == null, 1020, "This restaurant does not exist");
        return r;
    }

    // ---- carts and orders

    private static class Cart {
        JsonObject restaurant, promo;
        final JsonArray items = new JsonArray(), fees = new JsonArray();
        int subtotal, discount, total;
    }

    /** Prices a cart from the catalogue: items with their chosen answers, the area's delivery fee, the
     *  restaurant's discount and the promo code. */
    private Cart price(String branchId, String areaId, String itemsJson, String promoCode) {
        Cart c = new Cart();
        JsonObject r = c.restaurant = restaurant(branchId), fees = r.getAsJsonObject("deliveryFees");
        failIf(!fees.has(areaId), 1021, s(r, "restaurantName") + " does not deliver to this area");
        JsonArray wanted;
        try {
            wanted = new JsonParser().parse(itemsJson).getAsJsonArray();
        } catch (RuntimeException e) {
            wanted = new JsonArray();
        }
        failIf(wanted.size() == 0, 1022, "Your cart is empty");
        for (JsonElement w : wanted) {
            JsonObject item = find(r, s(w, "itemsId")), line = new JsonObject();
            int quantity = num(s(w, "quantity"), 0), unit = Integer.parseInt(s(item, "price"));
            failIf(quantity < 1, 1022, "Please choose a quantity for " + s(item, "name"));
            JsonArray questions = new JsonArray();
            JsonArray wantedQuestions = w.getAsJsonObject().has("questions")
                    ? w.getAsJsonObject().getAsJsonArray("questions") : new JsonArray();
            for (JsonElement wq : wantedQuestions) {
                JsonObject q = byId(item.getAsJsonArray("questions"), "questionsId", s(wq, "questionsId"));
                failIf(q == null, 1022, "A choice for " + s(item, "name") + " is no longer available");
                JsonObject question = q.deepCopy();
                question.add("answers", new JsonArray());
                for (JsonElement wa : wq.getAsJsonObject().getAsJsonArray("answers")) {
                    JsonObject a = byId(q.getAsJsonArray("answers"), "answersId", s(wa, "answersId"));
                    failIf(a == null, 1022, "A choice for " + s(item, "name") + " is no longer available");
                    JsonObject answer = a.deepCopy();
                    answer.addProperty("quantity", "" + num(s(wa, "quantity"), 1));
                    unit += num(s(a, "price"), 0) * num(s(wa, "quantity"), 1);
                    question.getAsJsonArray("answers").add(answer);
                }
                questions.add(question);
            }
            line.addProperty("itemId", s(item, "itemsId"));
            line.addProperty("itemName", s(item, "name"));
            line.addProperty("quantity", "" + quantity);
            line.addProperty("price", s(item, "price"));
            line.addProperty("itemTotal", "" + unit * quantity);
            line.addProperty("comment", s(w, "comment"));
            line.add("questions", questions);
            c.items.add(line);
            c.subtotal += unit * quantity;
        }
        int delivery = Integer.parseInt(fees.get(areaId).getAsString()), amount = num(s(r, "discountAmount"), 0);
        int off = "percentage".equals(s(r, "discountType")) ? c.subtotal * amount / 100 : amount;
        c.fees.add(fee("Delivery charges", "" + delivery));
        if (off > 0) {
            c.fees.add(fee("Discount", "-" + off));
        }
        c.total = c.subtotal + delivery - off;
        if (!str(promoCode).trim().isEmpty()) {
            JsonObject promo = promo(promoCode);
            int total = Integer.parseInt(s(promo, "total"));
            c.discount = Math.min(c.total, "percentage".equals(s(promo, "type")) ? c.subtotal * total / 100 : total);
            c.total -= c.discount;
            c.promo = new JsonObject();
            c.promo.addProperty("name", s(promo, "promoCode"));
            c.promo.addProperty("description", s(promo, "description"));
            c.promo.addProperty("message", s(promo, "promoCode") + ": " + s(promo, "description"));
            c.promo.addProperty("type", s(promo, "type"));
            c.promo.addProperty("total", s(promo, "total"));
            c.promo.addProperty("status", "active");
        }
        return c;
    }

    private JsonObject cartCalculation(Map<String, String> p) {
        Cart c = price(p.get("branchId"), str(p.get("areaId")), str(p.get("items")), p.get("promoCode"));
        JsonObject cart = new JsonObject();
        cart.addProperty("subtotal", "" + c.subtotal);
        cart.addProperty("total", "" + c.total);
        JsonObject out = with(with(ok("Cart calculated"), "cart", cart), "fees", c.fees);
        return c.promo == null ? out : with(out, "promocode", c.promo);
    }

    private JsonObject placeOrder(JsonObject u, Map<String, String> p) {
        Cart c = price(p.get("branchId"), str(p.get("areaId")), str(p.get("items")), p.get("promoCode"));
        failIf(!"open".equals(s(c.restaurant, "status")), 1023, s(c.restaurant, "restaurantName") + " is closed now");
        failIf(c.subtotal < num(s(c.restaurant, "minimumOrder"), 0), 1024,
                "The minimum order is " + s(c.restaurant, "minimumOrder"));
        JsonObject order = order(c, "" + nextOrderId++, now(), "pending");
        for (String k : new String[]{"landmark", "deliveryComment", "additionalInfo", "areaId", "cityId"}) {
            order.addProperty(k, str(p.get(k)));
        }
        prepend(u, "orders", order);
        notify(u, "Order placed", "Order #" + s(order, "orderId") + " from " + s(order, "brachName") + " was received");
        JsonObject out = ok("Order placed");
        out.addProperty("orderId", s(order, "orderId"));
        return out;
    }

    private JsonObject order(Cart c, String id, String date, String status) {
        JsonObject o = new JsonObject(), r = c.restaurant;
        int quantity = 0;
        for (JsonElement line : c.items) {
            quantity += num(s(line, "quantity"), 0);
        }
        o.addProperty("orderId", id);
        o.addProperty("brachId", s(r, "restaurantId"));
        o.addProperty("brachName", s(r, "restaurantName"));
        o.addProperty("image", s(r, "restaurantLogo"));
        o.addProperty("orderDate", date);
        o.addProperty("openingTime", s(r.get("openingTime"), "start") + " - " + s(r.get("openingTime"), "end"));
        o.addProperty("status", status);
        o.addProperty("statusDisplay", "pending".equals(status) ? "Order placed" : "Delivered");
        o.addProperty("sub_total", "" + c.subtotal);
        o.addProperty("total", "" + c.total);
        o.addProperty("itemName", s(c.items.get(0), "itemName"));
        o.addProperty("quantity", "" + quantity);
        o.add("items", c.items);
        JsonArray fees = c.fees.deepCopy();
        if (c.promo != null) {
            fees.add(fee(s(c.promo, "name"), "-" + c.discount));
        }
        o.add("fees", fees);
        return o;
    }

    private JsonObject orderList(JsonObject u, Map<String, String> p) {
        JsonArray recent = new JsonArray(), past = new JsonArray();
        for (JsonElement o : u.getAsJsonArray("orders")) {
            ("pending".equals(s(o, "status")) ? recent : past).add(o);
        }
        // Recent orders all come on the first page; past ones are paged.
        return paged(with(ok("Orders"), "recentOrder", num(p.get("page"), 1) > 1 ? new JsonArray() : recent),
                "pastOrder", past, p.get("page"), 10);
    }

    // ---- geocoding and pictures

    synchronized JsonObject geocode(String text) {
        // Blank text gives ZERO_RESULTS, where the Geocoding API answers INVALID_REQUEST for a
        // missing address.
        String typed = str(text).trim().toLowerCase();
        JsonArray results = new JsonArray();
        for (JsonElement a : areas) {
            match(results, typed, s(a, "name") + ", " + s(byId(cities, "cityId", s(a, "cityId")), "name"));
        }
        for (JsonElement c : cities) {
            match(results, typed, s(c, "name"));
        }
        JsonObject out = with(new JsonObject(), "results", results);
        out.addProperty("status", results.size() > 0 ? "OK" : "ZERO_RESULTS");
        return out;
    }

    private void match(JsonArray results, String typed, String place) {
        String address = place + ", " + s(country, "name");
        // A plain case-blind substring test against seeded names, country included, so typing the
        // country's name lists every area and city; the Geocoding API instead resolves any
        // address.
        if (!typed.isEmpty() && address.toLowerCase().contains(typed)) {
            // Unlike a Geocoding API result, this has only formatted_address, with no geometry,
            // address_components or place_id.
            JsonObject result = new JsonObject();
            result.addProperty("formatted_address", address);
            results.add(result);
        }
    }

    /** An uploaded picture, or for /static/ a plain placeholder whose colour follows its name. */
    synchronized byte[] image(String path) throws IOException {
        if (!path.startsWith("/static/")) {
            return uploads.get(path);
        }
        BufferedImage image = new BufferedImage(96, 64, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[96 * 64];
        Arrays.fill(pixels, 0x808080 | (path.hashCode() & 0x7f7f7f));
        image.setRGB(0, 0, 96, 64, pixels, 0, 96);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    // ---- hooks for tests

    synchronized String lastCode(String mobileNumber) {
        String digits = digits(mobileNumber);
        for (Map.Entry<String, String> e : codes.entrySet()) {
            if (!codes.containsKey(digits) && !digits.isEmpty() && e.getKey().endsWith(digits)) {
                return e.getValue();
            }
        }
        return codes.get(digits);
    }

    synchronized void expireToken(String token) {
        if (sessions.containsKey(token)) {
            sessions.get(token).expires = 0;
        }
    }

    synchronized void deleteUser(String mobileNumber) {
        JsonObject u = user(mobileNumber);
        if (u != null) {
            u.addProperty("deleted", true);
        }
    }

    // ---- helpers

    private Session session(JsonObject u) {
        Session s = new Session(u, "tk_" + new BigInteger(96, random).toString(16));
        sessions.put(s.token, s);
        return s;
    }

    private static boolean valid(Session s) {
        return s != null && !s.revoked && !s.reset && System.currentTimeMillis() < s.expires
                && !s.user.has("deleted");
    }

    /** The user of a login session (expired or not) on the steps that answer 200 even without one. */
    private static Session me(Session s) {
        failIf(s == null || s.revoked || s.reset || s.user.has("deleted"), 1001,
                "Your session has ended, please log in again");
        return s;
    }

    private static Session reset(Session s) {
        failIf(s == null || s.revoked || !s.reset, 1001, "Please ask for a new password reset code");
        return s;
    }

    private void sendCode(String mobileNumber) {
        String code = String.format("%04d", random.nextInt(10000));
        codes.put(digits(mobileNumber), code);
        System.out.println("SMS to " + mobileNumber + ": your Bratalor verification code is " + code);
    }

    private void checkCode(String mobileNumber, String code) {
        failIf(!str(code).trim().equals(codes.get(digits(mobileNumber))), 1005, "The verification code is not correct");
        codes.remove(digits(mobileNumber));
    }

    /** The number a code goes to: a new one waiting for its code, else the user's. */
    private static String target(JsonObject u) {
        return u.has("pendingMobile") ? s(u, "pendingMobile") : s(u, "mobileNumber");
    }

    private JsonObject user(String mobileNumber) {
        for (JsonElement u : users) {
            if (digits(s(u, "mobileNumber")).equals(digits(mobileNumber)) && !u.getAsJsonObject().has("deleted")) {
                return u.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject byEmail(String email) {
        for (JsonElement u : users) {
            if (!email.isEmpty() && s(u, "email").equalsIgnoreCase(email) && !u.getAsJsonObject().has("deleted")) {
                return u.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject customer(JsonObject u, String token) {
        JsonObject c = u.deepCopy();
        for (String key : PRIVATE) {
            c.remove(key);
        }
        c.addProperty("customerAreaName", s(byId(areas, "areaId", s(u, "customerAreaId")), "name"));
        c.addProperty("customerCityName", s(byId(cities, "cityId", s(u, "customerCityId")), "name"));
        c.addProperty("token", token);
        c.addProperty("userDeletedFlag", 0);
        return c;
    }

    private static void defaults(JsonObject u) {
        JsonObject d = new JsonParser().parse("{image:'',otpVerified:false,migratedFlag:0,customerAreaId:'',"
                + "customerCityId:'',marketingNotification:true,marketingSMS:false,marketingEmail:false,"
                + "statusNotification:true,statusSMS:true,statusEmail:false,address:[],promotions:[],orders:[],"
                + "notifications:[]}").getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : d.entrySet()) {
            if (!u.has(e.getKey())) {
                u.add(e.getKey(), e.getValue());
            }
        }
    }

    private JsonObject address(String title, String areaId, String landmark, String additionalInfo) {
        JsonObject area = byId(areas, "areaId", areaId);
        failIf(area == null, 1021, "Please choose a city and an area");
        JsonObject a = new JsonObject(), city = byId(cities, "cityId", s(area, "cityId"));
        a.addProperty("title", title);
        a.addProperty("areaId", areaId);
        a.addProperty("areaName", s(area, "name"));
        a.addProperty("cityId", s(city, "cityId"));
        a.addProperty("cityName", s(city, "name"));
        a.addProperty("countryId", s(country, "countryId"));
        a.addProperty("countryName", s(country, "name"));
        a.addProperty("landmark", landmark);
        a.addProperty("additionalInfo", additionalInfo);
        return a;
    }

    private void notify(JsonObject u, String title, String message) {
        JsonObject n = new JsonObject();
        n.addProperty("title", title);
        n.addProperty("message", message);
        n.addProperty("createdAt", now());
        prepend(u, "notifications", n);
    }

    private static JsonObject find(JsonObject restaurant, String itemsId) {
        for (JsonElement m : restaurant.getAsJsonArray("menus")) {
            for (JsonElement sec : m.getAsJsonObject().getAsJsonArray("sections")) {
                JsonObject item = byId(sec.getAsJsonObject().getAsJsonArray("items"), "itemsId", itemsId);
                if (item != null) {
                    return item;
                }
            }
        }
        throw new Fail(1022, "An item in your cart is no longer available");
    }

    private static JsonObject paged(JsonObject out, String key, JsonArray all, String page, int size) {
        int current = Math.max(1, num(page, 1)), total = Math.max(1, (all.size() + size - 1) / size);
        JsonArray slice = new JsonArray();
        for (int i = (current - 1) * size; i < Math.min(all.size(), current * size); i++) {
            slice.add(all.get(i));
        }
        JsonObject pagination = new JsonObject();
        pagination.addProperty("totalPage", "" + total);
        pagination.addProperty("currentPage", "" + current);
        pagination.addProperty("nextPage", current < total ? "" + (current + 1) : "");
        pagination.addProperty("previousPage", current > 1 ? "" + (current - 1) : "");
        return with(with(out, key, slice), "pagination", pagination);
    }

    private static void prepend(JsonObject o, String key, JsonElement first) {
        JsonArray list = new JsonArray();
        list.add(first);
        list.addAll(o.getAsJsonArray(key));
        o.add(key, list);
    }

    private static JsonObject byId(JsonArray list, String key, String id) {
        for (JsonElement e : list) {
            if (s(e, key).equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static void failIf(boolean failed, int code, String message) {
        if (failed) {
            throw new Fail(code, message);
        }
    }

    private static String need(Map<String, String> p, String key, String label) {
        String value = str(p.get(key)).trim();
        failIf(value.isEmpty(), 1007, label + " is required");
        return value;
    }

    private static JsonObject fee(String name, String value) {
        JsonObject f = new JsonObject();
        f.addProperty("name", name);
        f.addProperty("value", value);
        return f;
    }

    static JsonObject ok(String message) {
        return with(new JsonObject(), "success", message(1000, message));
    }

    static JsonObject error(int code, String message) {
        return with(new JsonObject(), "error", message(code, message));
    }

    private static JsonObject message(int code, String message) {
        JsonObject m = new JsonObject();
        m.addProperty("code", code);
        m.addProperty("message", message);
        return m;
    }

    private static JsonObject with(JsonObject o, String key, JsonElement value) {
        o.add(key, value);
        return o;
    }

    private static String s(JsonElement o, String key) {
        JsonElement v = o == null ? null : o.getAsJsonObject().get(key);
        return v == null || v.isJsonNull() ? "" : v.getAsString();
    }

    private static String str(String value) {
        return value == null ? "" : value;
    }

    private static int num(String value, int fallback) {
        try {
            return Integer.parseInt(str(value).trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String digits(String value) {
        return str(value).replaceAll("\\D", "");
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }
}
