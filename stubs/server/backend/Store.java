// Stand-in for the app's backend, written for tests and the local start: the in-memory store,
// seeded from seed.json. Records are plain objects with public fields so tests can change them.
package backend;

import com.google.gson.Gson;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.*;

public class Store {
    public static class User {
        public int id;
        public String phone = "", name = "", avatar = "", introduce = "", artistDesc = "", artistImage = "";
        public String privateKey = "", address = "", openId, authToken;
        public boolean auth;
    }
    public static class Category {
        public int id;
        public String name = "", image = "";
        public List<Category> children = new ArrayList<>();
    }
    /** A work. shelf: 0 on shelf, 1 off shelf. chained: the owner's chain fee is paid (feeId is that payment's id;
     *  null when the owner never submitted it). reason: set when review failed. */
    public static class Work {
        public int id, artistId, ownerId, typeId, childId, priceType = 2, shelf;
        public String name = "", image = "", mainImageAli = "", images = "", introduce = "", length = "", width = "";
        public String year = "", shape = "", amount = "1", price = "0", highPrice = "", chainType = "BAIDU", remark = "";
        public String feeId, reason;
        public boolean chained;
        public long created;
    }
    /** An offer on a negotiable work; sellerId is the owner when it was made (a resale starts a new round). */
    public static class Offer {
        public int userId, productId, sellerId;
        public double price;
        public boolean accepted;
        public long time;
    }
    /** status: 0 unpaid, 1 paid (to ship), 2 shipped, 3 done, 4 cancelled. An unpaid order with paid == true
     *  counts as 1; one unpaid past Api.PAY_WINDOW counts as 4. type: "1" fixed price, "2" agreed offer. */
    public static class Order {
        public int id, buyerId, sellerId, productId, status;
        public String type = "1", price = "0", listPrice = "0", payType = "", expressNo = "";
        public boolean paid, deleted;
        public long created, payTime, doneTime;
        public Address address;
    }
    public static class Address {
        public int id, userId;
        public String address = "", areaCode = "", areaName = "", cityCode = "", cityName = "";
        public String concatMobile = "", concatName = "", provinceCode = "", provinceName = "";
        public boolean isDefault;
    }
    public static class Banner {
        public String id = "", name = "", image = "", url = "", type = "1";
    }
    public static class Update {
        public String content = "", url = "", versionCode = "";
        public boolean isForceUpdate, status;
    }
    public static class Blob {
        public String type;
        public byte[] bytes;
        Blob(String t, byte[] b) { type = t; bytes = b; }
    }

    public List<Category> types = new ArrayList<>();
    public List<User> users = new ArrayList<>();
    public List<Work> works = new ArrayList<>();
    public List<Banner> banners = new ArrayList<>();
    public Update update = new Update();
    /** Deposit amount every offer round needs, and the seller's share of a sale price. */
    public String deposit = "0";
    public double sellerShare = 1;
    public final List<Offer> offers = new ArrayList<>();
    public final List<Order> orders = new ArrayList<>();
    public final List<Address> addresses = new ArrayList<>();
    /** Paid deposits, as "userId:productId"; depositPays maps a deposit prepay id to that key. */
    public final Set<String> deposits = new HashSet<>();
    public final Map<String, String> depositPays = new HashMap<>();
    /** Follows, as "fanId:artistId". */
    public final Set<String> follows = new HashSet<>();
    public final Map<String, Integer> tokens = new HashMap<>();
    public final Map<String, String> codes = new HashMap<>();
    public final Map<String, Long> codeTimes = new HashMap<>();
    public final Map<String, Blob> files = new HashMap<>();
    int seq = 1000;

    static Store load() {
        Store s = new Gson().fromJson(new InputStreamReader(
                BackendServer.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8), Store.class);
        long now = System.currentTimeMillis();
        for (Work w : s.works) {
            if (w.ownerId == 0) w.ownerId = w.artistId;
            if (w.created == 0) w.created = now - 86400000L * (200 - w.id % 100);
            if (w.feeId == null) { w.feeId = "C" + w.id; w.chained = true; }
        }
        return s;
    }

    int next() { return ++seq; }

    User user(int id) {
        for (User u : users) if (u.id == id) return u;
        return null;
    }
    Work work(int id) {
        for (Work w : works) if (w.id == id) return w;
        return null;
    }
    Category category(int id) {
        for (Category c : types) {
            if (c.id == id) return c;
            for (Category k : c.children) if (k.id == id) return k;
        }
        return null;
    }
}
