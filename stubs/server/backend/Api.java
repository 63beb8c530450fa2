// Stand-in for the app's backend, written for tests and the local start: the endpoints of CommonApi
// that the app calls. Every answer is computed from the in-memory Store and the request.
package backend;

import backend.Store.*;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.Collator;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Answers each request path from the in-memory Store alone: call looks up the user for the token,
 * then the switch reads and changes the Store's lists and maps, and a path it does not know throws
 * Fail with code 404. Nothing here sends a message or calls WeChat, so verification codes are only
 * printed, WeChat open ids are derived locally and prepay data is made up.
 */
class Api {
    static final long PAY_WINDOW = 30 * 60_000L, CODE_TTL = 5 * 60_000L;
    static final Set<String> POSTS = Set.of("user/login", "sendMessage/sendAccessMessage", "user/register",
            "user/logout", "address/add", "address/modify", "address/delete", "address/defaultAddress",
            "my/artistSave", "my/mySave", "global/upload/video", "product/uploadFile", "auth/updateAuthStatus",
            "product/productPrice", "order/buy", "product/getDeposit", "product/chainPay",
            "product/chainPayUpdate", "product/saveExpressNo", "order/pay", "artist/follow");
    static final SecureRandom RND = new SecureRandom();

    static class Fail extends RuntimeException {
        final String code;
        Fail(String code, String msg) { super(msg); this.code = code; }
    }
    static class Req {
        String path, raw = "", token, fileName, fileType;
        byte[] file;
        final Map<String, String> p = new HashMap<>();
    }

    final Store s;
    final BackendServer srv;
    Api(Store s, BackendServer srv) { this.s = s; this.srv = srv; }

    Object call(Req r) {
        Integer uid = r.token == null ? null : s.tokens.get(r.token);
        User u = uid == null ? null : s.user(uid);
        switch (r.path) {
            case "index/checkUpdate": {
                Update v = s.update;
                return m("content", v.content, "isForceUpdate", v.isForceUpdate, "status", v.status, "url", abs(v.url), "versionCode", v.versionCode);
            }
            case "sendMessage/sendAccessMessage": {
                String phone = phone(r);
                String code = String.format("%06d", RND.nextInt(1_000_000));
                s.codes.put(phone, code);
                s.codeTimes.put(phone, System.currentTimeMillis());
                System.out.println("[backend] verification code for " + phone + " (type " + p(r, "type") + "): " + code);
                return true;
            }
            case "user/register": {
                String phone = phone(r);
                if (byPhone(phone) != null) throw fail("this phone is already registered");
                checkCode(phone, p(r, "verfiCode"));
                User n = new User();
                n.id = s.next();
                n.phone = phone;
                n.name = "User" + phone.substring(phone.length() - 4);
                n.privateKey = hex(32);
                n.address = "0x" + sha(n.privateKey).substring(24);
                s.users.add(n);
                return m("privateKey", n.privateKey, "token", token(n));
            }
            case "user/login": {
                String phone = phone(r);
                User n = byPhone(phone);
                if (n == null) throw fail("this phone is not registered");
                checkCode(phone, p(r, "verfiCode"));
                return token(n);
            }
            case "user/logout": need(u); s.tokens.remove(r.token); return true;
            case "index/bannerList": {
                String t = p(r, "type");
                return s.banners.stream().filter(b -> t.isEmpty() || t.equals(b.type))
                        .map(b -> m("id", b.id, "name", b.name, "image", abs(b.image), "url", b.url.startsWith("native_") ? b.url : abs(b.url)))
                        .collect(Collectors.toList());
            }
            case "index/refereeArtists":
                return artists().stream().sorted(Comparator.comparingLong((User a) -> -fans(a.id)).thenComparingLong(a -> -listedBy(a.id)))
                        .limit(10).map(a -> m("name", a.name, "avatar", abs(a.avatar), "userId", a.id)).collect(Collectors.toList());
            case "type/list":
                return s.types.stream().map(c -> m("hasSelect", false, "id", c.id, "name", c.name, "image", abs(c.image),
                        "children", c.children.stream().map(k -> m("id", k.id, "name", k.name, "image", abs(k.image))).collect(Collectors.toList())))
                        .collect(Collectors.toList());
            case "index/refereeProducts": return products(r, w -> true, false);
            case "product/productList": {
                int child = i(r, "childId", -1);
                return products(r, w -> child <= 0 || w.childId == child, false);
            }
            case "artist/productList": {
                int a = i(r, "id", 0);
                return products(r, w -> w.artistId == a, false);
            }
            case "index/searchProduct": {
                String k = p(r, "keyWord").toLowerCase();
                return products(r, w -> w.name.toLowerCase().contains(k), true);
            }
            case "index/searchArtist": {
                String k = p(r, "keyWord").toLowerCase();
                return page(r, artists().stream().filter(a -> a.name.toLowerCase().contains(k)).map(a -> artistItem(a, u)).collect(Collectors.toList()));
            }
            case "artist/list": {
                Collator c = Collator.getInstance(Locale.CHINA);
                Comparator<User> byName = (a, b) -> c.compare(a.name, b.name);
                Comparator<User> order = "2".equals(p(r, "sortBy"))
                        ? Comparator.comparingLong((User a) -> -listedBy(a.id)).thenComparing(byName) : byName;
                return page(r, artists().stream().sorted(order).map(a -> artistItem(a, u)).collect(Collectors.toList()));
            }
            case "artist/detail": {
                User a = artist(i(r, "id", 0));
                return m("artistDesc", a.artistDesc, "artistImage", abs(a.artistImage), "avatar", abs(a.avatar), "fansCount", fans(a.id),
                        "followCount", following(a.id), "id", a.id, "introduce", a.introduce, "name", a.name, "productCount", "" + listedBy(a.id));
            }
            case "artist/follow": {
                User me = need(u), a = artist(id(r.raw));
                if (a.id == me.id) throw fail("you cannot follow yourself");
                String key = me.id + ":" + a.id;
                if (s.follows.remove(key)) return false;
                s.follows.add(key);
                return true;
            }
            case "my/index": {
                User me = need(u);
                return m("artistDesc", me.artistDesc, "artistImage", abs(me.artistImage), "avatar", abs(me.avatar), "fansCount", fans(me.id),
                        "followCount", following(me.id), "id", me.id, "introduce", me.introduce, "name", me.name, "productCount", owned(me).size());
            }
            case "my/set": {
                User me = need(u);
                return m("accountAddress", me.address, "artistDesc", me.artistDesc, "artistImage", abs(me.artistImage), "avatar", abs(me.avatar),
                        "id", me.id, "introduce", me.introduce, "isArtist", s.works.stream().anyMatch(w -> w.artistId == me.id),
                        "isAuth", me.auth, "name", me.name);
            }
            case "my/mySave": {
                User me = need(u);
                String name = p(r, "name").trim(), intro = p(r, "introduce"), avatar = p(r, "avatar");
                if (name.length() > 30 || intro.length() > 50) throw fail("text too long");
                if (!name.isEmpty()) me.name = name;
                if (!intro.isEmpty()) me.introduce = intro;
                if (!avatar.isEmpty()) me.avatar = avatar;
                return true;
            }
            case "my/artistSave": {
                User me = need(u);
                if (!p(r, "artistDesc").isEmpty()) me.artistDesc = p(r, "artistDesc");
                if (!p(r, "artistImage").isEmpty()) me.artistImage = p(r, "artistImage");
                return true;
            }
            case "my/myProducts": {
                User me = need(u);
                return page(r, owned(me).stream().map(w -> item(w, false)).collect(Collectors.toList()));
            }
            case "user/getLedger": {
                // Share of the works the user holds whose chain fee the user has paid (0 when there are none).
                List<Work> mine = owned(need(u));
                return mine.isEmpty() ? 0.0 : mine.stream().filter(w -> w.chained).count() / (double) mine.size();
            }
            case "auth/getAuthToken": {
                User me = need(u);
                me.authToken = hex(16);
                return me.authToken;
            }
            case "auth/updateAuthStatus": {
                User me = need(u);
                if (me.authToken == null) throw fail("start the verification first");
                me.auth = true;
                return true;
            }
            case "auth/getAuthResult": {
                User me = need(u);
                return m("isAuth", me.auth, "started", me.authToken != null);
            }
            case "user/getOpenId": {
                User me = need(u);
                String code = p(r, "code");
                if (code.isEmpty()) throw fail("missing WeChat code");
                // WeChat normally turns a login code into an open id on its own servers. Here the
                // open id is a hash of the code instead, so the same code always gives the same id
                // and any non-empty code is accepted.
                String open = "o" + sha("wx:" + code).substring(0, 27);
                for (User o : s.users) if (open.equals(o.openId) && o != me) throw fail("this WeChat account is bound to another user");
                me.openId = open;
                return true;
            }
            case "global/upload/video": return upload(need(u), r);
            case "product/uploadFile": {
                String url = upload(need(u), r);
                return m("mainImg", url, "aliImg", url);
            }
            case "product/productInfo": return productInfo(work(r, "productId"), u);
            case "product/productPriceDetail": {
                Work w = work(r, "productId");
                List<Object> rec = new ArrayList<>();
                for (Offer o : s.offers)
                    if (o.productId == w.id && o.sellerId == w.ownerId)
                        rec.add(0, m("content", fmt(o.time) + " " + display(s.user(o.userId)) + " offered " + money(o.price), "status", o.accepted ? "1" : "0"));
                return m("author", s.user(w.artistId).name, "code", code(w), "image", abs(w.image), "length", w.length, "name", w.name,
                        "price", money(w.price), "productId", "" + w.id, "recordList", rec, "width", w.width);
            }
            case "product/getDeposit": need(u); return money(s.deposit);
            case "product/getDepositStatus": return s.deposits.contains(need(u).id + ":" + work(r, "productId").id);
            case "order/payDepositCash": {
                User me = need(u);
                Work w = work(r, "productId");
                String key = me.id + ":" + w.id;
                if (s.deposits.contains(key)) throw fail("the deposit for this work is already paid");
                String pay = "D" + s.next();
                s.depositPays.put(pay, key);
                return prepay(me, pay);
            }
            case "product/productPrice": {
                User me = need(u);
                Work w = work(r, "productId");
                double price = num(p(r, "price"), "price");
                if (w.ownerId == me.id || w.priceType != 1 || !listed(w) || reservedFor(w, me)) return "2";
                if (!s.deposits.contains(me.id + ":" + w.id)) throw new Fail("400002", "please pay the deposit first");
                Offer o = new Offer();
                o.userId = me.id;
                o.productId = w.id;
                o.sellerId = w.ownerId;
                o.price = price;
                o.accepted = price >= num(w.price, "price");
                o.time = System.currentTimeMillis();
                s.offers.add(o);
                return o.accepted ? "1" : "0";
            }
            case "order/buy": {
                User me = need(u);
                Work w = work(r, "productId");
                if (w.ownerId == me.id) throw fail("you cannot buy your own work");
                if (!listed(w)) throw fail("this work is not on sale");
                Order a = activeOrder(w);
                if (a != null && a.buyerId == me.id && st(a) == 0) return "" + a.id;
                if (a != null) throw fail("this work is reserved by another buyer");
                String type = p(r, "type"), price;
                if ("1".equals(type) && w.priceType == 2) price = w.price;
                else if ("2".equals(type) && w.priceType == 1) {
                    Offer o = agreed(w, me);
                    if (o == null) throw fail("agree a price first");
                    price = money(o.price);
                } else throw fail("wrong order type for this work");
                Order o = new Order();
                o.id = s.next();
                o.buyerId = me.id;
                o.sellerId = w.ownerId;
                o.productId = w.id;
                o.type = type;
                o.price = money(price);
                o.listPrice = money(w.price);
                o.created = System.currentTimeMillis();
                s.addresses.stream().filter(ad -> ad.userId == me.id && ad.isDefault).findFirst().ifPresent(ad -> o.address = copy(ad));
                s.orders.add(o);
                return "" + o.id;
            }
            case "order/orderInfo": return orderInfo(myOrder(r, need(u)), false);
            case "order/list": {
                User me = need(u);
                String t = p(r, "type");
                List<Object> l = new ArrayList<>();
                for (Order o : s.orders) {
                    int st = st(o);
                    if (o.buyerId == me.id && !o.deleted && (t.isEmpty() || t.equals("" + st) || t.equals("2") && st == 1)) l.add(0, orderItem(o));
                }
                return page(r, l);
            }
            case "order/pay": {
                User me = need(u);
                Order o = myOrder(r, me);
                if (st(o) != 0) throw fail("this order is not awaiting payment");
                String aid = p(r, "addressId");
                Address ad = s.addresses.stream().filter(x -> x.userId == me.id && aid.equals("" + x.id)).findFirst().orElse(null);
                if (ad != null) o.address = copy(ad);
                else if (o.address == null || !aid.equals("" + o.address.id)) throw fail("please choose a delivery address");
                o.payType = p(r, "payType");
                return prepay(me, "" + o.id);
            }
            case "order/checkPay": {
                User me = need(u);
                String id = p(r, "orderId");
                if (id.startsWith("D") && s.depositPays.containsKey(id)) return s.deposits.contains(s.depositPays.get(id));
                for (Work w : s.works) if (id.equals(w.feeId) && w.ownerId == me.id) return w.chained;
                return myOrder(r, me).paid;
            }
            case "order/cancelOrder": {
                Order o = myOrder(r, need(u));
                if (st(o) != 0) throw fail("only an unpaid order can be cancelled");
                o.status = 4;
                return true;
            }
            case "order/confirmReceipt": {
                Order o = myOrder(r, need(u));
                int st = st(o);
                if (st != 1 && st != 2) throw fail("this order is not awaiting receipt");
                o.status = 3;
                o.doneTime = System.currentTimeMillis();
                Work w = s.work(o.productId);
                w.ownerId = o.buyerId;
                w.shelf = 1;
                w.chained = false;
                w.feeId = w.reason = null;
                return true;
            }
            case "order/deleteOrder": {
                Order o = myOrder(r, need(u));
                if (st(o) < 3) throw fail("only a finished or cancelled order can be deleted");
                o.deleted = true;
                return true;
            }
            case "product/myProductList": {
                User me = need(u);
                String t = p(r, "type");
                List<Object> l = new ArrayList<>();
                if (t.equals("2")) {
                    for (Order o : s.orders) {
                        int st = st(o);
                        if (o.sellerId == me.id && st >= 1 && st <= 3) l.add(0, sellItem(s.work(o.productId), o));
                    }
                } else for (Work w : owned(me)) if (w.feeId != null && soldOrder(w) == null && t.equals("" + w.shelf)) l.add(0, sellItem(w, null));
                return page(r, l);
            }
            case "product/mySellInfo": {
                User me = need(u);
                Work w = work(r, "productId");
                Order o = soldOrder(w);
                if (o == null && w.ownerId != me.id)
                    o = s.orders.stream().filter(x -> x.productId == w.id && x.sellerId == me.id && st(x) == 3).reduce((a, b) -> b).orElse(null);
                if (o != null && o.sellerId == me.id) return orderInfo(o, true);
                if (w.ownerId != me.id) throw fail("this is not your work");
                return m("id", "" + w.id, "orderNo", "", "productId", "" + w.id, "realAmount", money(w.price), "createTime", fmt(w.created),
                        "completeTime", "", "userName", s.user(w.artistId).name, "productName", w.name, "width", w.width, "amount", money(w.price),
                        "productPrice", money(w.price), "oughtAmount", money(w.price), "discountAmount", "0.00", "orderId", "", "length", w.length,
                        "mainImageAli", abs(main(w)), "status", review(w), "type", "" + w.shelf, "seconds", "", "payTime", "", "expressNo", "", "isChain", w.chained);
            }
            case "product/updateStatus": {
                Work w = ownWork(r, need(u));
                if (activeOrder(w) != null) throw fail("this work has an open order");
                switch (p(r, "status")) {
                    case "1":
                        if (w.shelf != 0) throw fail("this work is not on shelf");
                        w.shelf = 1;
                        return true;
                    case "2":
                        if (w.reason != null) throw fail("the review of this work failed");
                        if (!w.chained) throw fail("the chain fee of this work is not paid");
                        w.shelf = 0;
                        return true;
                    case "0":
                        if (w.reason == null) throw fail("the review of this work did not fail");
                        w.reason = null;
                        return true;
                    default: throw fail("unknown status");
                }
            }
            case "product/selectReason": {
                Work w = ownWork(r, need(u));
                if (w.reason == null) throw fail("the review of this work did not fail");
                return w.reason;
            }
            case "product/saveExpressNo": {
                User me = need(u);
                String no = p(r, "expressNo").trim();
                Order o = s.orders.stream().filter(x -> p(r, "orderId").equals("" + x.id) && x.sellerId == me.id).findFirst()
                        .orElseThrow(() -> fail("order not found"));
                if (no.isEmpty()) throw fail("please enter the express number");
                if (st(o) != 1) throw fail("this order is not awaiting shipment");
                o.expressNo = no;
                o.status = 2;
                return true;
            }
            case "my/myPayMentDetail": {
                User me = need(u);
                double total = 0, wait = 0;
                List<Object> l = new ArrayList<>();
                for (int k = s.orders.size() - 1; k >= 0; k--) {
                    Order o = s.orders.get(k);
                    int st = st(o);
                    if (st < 1 || st > 3) continue;
                    double pr = num(o.price, "price"), share = pr * s.sellerShare;
                    String title = s.work(o.productId).name;
                    if (o.sellerId == me.id) {
                        if (st == 3) total += share; else wait += share;
                        l.add(m("amount", money(pr), "createTime", fmt(st == 3 ? o.doneTime : payAt(o)), "title", title,
                                "watiPrice", money(share), "type", st == 3 ? "1" : "3"));
                    }
                    if (o.buyerId == me.id)
                        l.add(m("amount", money(pr), "createTime", fmt(payAt(o)), "title", title, "watiPrice", "0.00", "type", "2"));
                }
                return m("totalAmount", money(total), "waitAmount", money(wait), "page", page(r, l));
            }
            case "product/chainPay": {
                User me = need(u);
                if (me.openId == null) throw new Fail("400001", "please bind WeChat first");
                Category t = s.category(i(r, "typeId", 0)), c = s.category(i(r, "childId", 0));
                if (t == null || c == null || !t.children.contains(c)) throw fail("please choose a category and theme");
                Work w = new Work();
                w.name = p(r, "name").trim();
                w.image = p(r, "mainImage");
                if (w.name.isEmpty() || w.image.isEmpty()) throw fail("name and main image are required");
                w.id = s.next();
                w.artistId = w.ownerId = me.id;
                w.typeId = t.id;
                w.childId = c.id;
                w.mainImageAli = p(r, "mainImageAli").isEmpty() ? w.image : p(r, "mainImageAli");
                w.images = p(r, "images");
                w.introduce = p(r, "introduce");
                w.length = p(r, "length");
                w.width = p(r, "width");
                w.year = p(r, "year");
                w.shape = p(r, "shape");
                w.amount = p(r, "amount").isEmpty() ? "1" : p(r, "amount");
                if (!p(r, "chainType").isEmpty()) w.chainType = p(r, "chainType");
                w.shelf = 1;
                w.created = System.currentTimeMillis();
                setPrice(w, r);
                w.feeId = "C" + s.next();
                s.works.add(w);
                return prepay(me, w.feeId);
            }
            case "product/chainPayUpdate": {
                User me = need(u);
                Work w = ownWork(r, me);
                if (me.openId == null) throw new Fail("400001", "please bind WeChat first");
                if (activeOrder(w) != null) throw fail("this work has an open order");
                setPrice(w, r);
                w.shelf = 1;
                w.chained = false;
                w.reason = null;
                w.feeId = "C" + s.next();
                return prepay(me, w.feeId);
            }
            case "address/addressList": {
                User me = need(u);
                List<Object> l = new ArrayList<>();
                for (Address a : s.addresses)
                    if (a.userId == me.id) {
                        Map<String, Object> it = m("addressDetail", a.provinceName + a.cityName + a.areaName + a.address, "contactMobile", a.concatMobile,
                                "contactName", a.concatName, "id", a.id, "isSelect", false, "isDefault", a.isDefault);
                        if (a.isDefault) l.add(0, it); else l.add(it);
                    }
                return page(r, l);
            }
            case "address/detail": {
                Address a = myAddress(need(u), p(r, "id"));
                return m("address", a.address, "areaCode", a.areaCode, "areaName", a.areaName, "cityCode", a.cityCode, "cityName", a.cityName,
                        "concatMobile", a.concatMobile, "concatName", a.concatName, "id", "" + a.id, "isDefault", a.isDefault,
                        "provinceCode", a.provinceCode, "provinceName", a.provinceName);
            }
            case "address/add": {
                User me = need(u);
                Address a = new Address();
                a.id = s.next();
                a.userId = me.id;
                fillAddress(a, r);
                s.addresses.add(a);
                makeDefault(me, a.isDefault || s.addresses.stream().noneMatch(x -> x.userId == me.id && x.isDefault) ? a : null);
                return true;
            }
            case "address/modify": {
                User me = need(u);
                Address a = myAddress(me, p(r, "id"));
                boolean was = a.isDefault;
                fillAddress(a, r);
                makeDefault(me, a.isDefault || was ? a : null);
                return true;
            }
            case "address/delete": {
                User me = need(u);
                Address a = myAddress(me, r.raw);
                s.addresses.remove(a);
                if (a.isDefault) for (int k = s.addresses.size() - 1; k >= 0; k--)
                    if (s.addresses.get(k).userId == me.id) { s.addresses.get(k).isDefault = true; break; }
                return true;
            }
            case "address/defaultAddress": {
                User me = need(u);
                makeDefault(me, myAddress(me, r.raw));
                return true;
            }
            default: throw new Fail("404", "not found");
        }
    }

    // ---- works and orders

    /** Effective order status: a paid unpaid order counts as paid, an unpaid one past the window as cancelled. */
    static int st(Order o) {
        if (o.status == 0 && o.paid) return 1;
        if (o.status == 0 && System.currentTimeMillis() - o.created > PAY_WINDOW) return 4;
        return o.status;
    }
    static long payAt(Order o) { return o.payTime > 0 ? o.payTime : o.created; }

    Order activeOrder(Work w) {
        for (Order o : s.orders) if (o.productId == w.id && o.sellerId == w.ownerId && st(o) <= 2) return o;
        return null;
    }
    /** The paid, not yet finished order of the work's current owner. */
    Order soldOrder(Work w) {
        Order o = activeOrder(w);
        return o != null && st(o) > 0 ? o : null;
    }
    boolean reservedFor(Work w, User me) {
        Order o = activeOrder(w);
        return o != null && o.buyerId != me.id;
    }
    boolean listed(Work w) { return w.shelf == 0 && w.chained && w.reason == null && soldOrder(w) == null; }
    static String review(Work w) { return w.reason != null ? "3" : w.chained ? "1" : "0"; }
    static String main(Work w) { return w.mainImageAli.isEmpty() ? w.image : w.mainImageAli; }
    static String code(Work w) { return String.format("NO%08d", w.id); }

    Offer agreed(Work w, User me) {
        Offer best = null;
        if (me != null) for (Offer o : s.offers)
            if (o.productId == w.id && o.userId == me.id && o.sellerId == w.ownerId && o.accepted) best = o;
        return best;
    }

    Object products(Req r, Predicate<Work> f, boolean commodity) {
        List<Object> l = new ArrayList<>();
        for (int k = s.works.size() - 1; k >= 0; k--) {
            Work w = s.works.get(k);
            if (listed(w) && f.test(w)) l.add(item(w, commodity));
        }
        return page(r, l);
    }
    Map<String, Object> item(Work w, boolean commodity) {
        return m("id", w.id, "image", abs(w.image), "mainImageAli", abs(main(w)), "name", w.name, "length", w.length,
                "price", money(w.price), "priceType", commodity ? "" + w.priceType : w.priceType, "width", w.width);
    }
    Map<String, Object> sellItem(Work w, Order o) {
        double price = num(o == null ? w.price : o.price, "price");
        return m("id", "" + w.id, "image", abs(w.image), "length", w.length, "name", w.name, "price", money(price),
                "waitAmount", money(o == null ? 0 : price * s.sellerShare), "priceType", "" + w.priceType, "width", w.width,
                "username", s.user(w.artistId).name, "status", review(w), "orderStatus", o == null ? 0 : st(o),
                "type", o == null ? "" + w.shelf : "2", "mainImageAli", abs(main(w)));
    }
    List<Work> owned(User me) { return s.works.stream().filter(w -> w.ownerId == me.id).collect(Collectors.toList()); }
    /** Chained now, or chained once and sold since (ownership only moves through a finished sale). */
    static boolean certified(Work w) { return w.chained || w.ownerId != w.artistId; }

    Map<String, Object> productInfo(Work w, User u) {
        User a = s.user(w.artistId);
        Category t = s.category(w.typeId), c = s.category(w.childId);
        Offer deal = agreed(w, u);
        String fileHash = sha("file:" + w.id + w.name + w.image);
        List<Object> trace = new ArrayList<>();
        trace.add(m("createTime", fmt(w.created), "desc", a.name + " registered the work"));
        for (Order o : s.orders)
            if (o.productId == w.id && st(o) == 3)
                trace.add(m("createTime", fmt(o.doneTime), "desc", "Transferred from " + display(s.user(o.sellerId)) + " to " + display(s.user(o.buyerId))));
        return m("id", w.id, "productName", w.name, "userName", a.name, "userIntroduce", a.introduce, "model", w.length + "cm*" + w.width + "cm",
                "type", t == null ? "" : t.name, "childType", c == null ? "" : c.name, "code", code(w), "fileHash", fileHash,
                "img", Arrays.stream(w.images.split(",")).filter(x -> !x.isBlank()).map(this::abs).collect(Collectors.joining(",")),
                "mainImageAli", abs(main(w)), "priceType", "" + w.priceType, "userId", a.id, "userAvatar", abs(a.avatar), "year", w.year,
                "length", w.length, "width", w.width, "shape", w.shape, "chainType", w.chainType, "price", money(w.price),
                "productCount", "" + listedBy(a.id), "productIntroduce", w.introduce,
                "txHash", certified(w) ? "0x" + sha("tx:" + fileHash) : "", "certTime", certified(w) ? fmt(w.created) : "",
                "isFollow", u != null && s.follows.contains(u.id + ":" + a.id), "isOwner", u != null && w.ownerId == u.id,
                "cutPriceStatus", deal != null, "cutPrice", money(deal != null ? deal.price : num(w.price, "price")), "traceList", trace,
                "judicialId", certified(w) ? "JD" + sha("jd:" + fileHash).substring(0, 16).toUpperCase() : "", "isSole", !listed(w));
    }

    Map<String, Object> orderItem(Order o) {
        Work w = s.work(o.productId);
        User a = s.user(w.artistId);
        return m("createTime", fmt(o.created), "id", o.id, "length", w.length, "mainImageAli", abs(main(w)), "orderNo", orderNo(o),
                "productId", "" + w.id, "productName", w.name, "worksSize", w.length + "*" + w.width, "productPrice", o.listPrice,
                "oughtAmount", o.price, "realAmount", o.price, "status", st(o),
                "userId", "" + a.id, "userName", a.name, "width", w.width, "isChain", isChain(o, w));
    }
    Map<String, Object> orderInfo(Order o, boolean seller) {
        Work w = s.work(o.productId);
        Address ad = o.address == null ? new Address() : o.address;
        int st = st(o);
        double price = num(o.price, "price"), list = num(o.listPrice, "price");
        long left = PAY_WINDOW - (System.currentTimeMillis() - o.created);
        return m("id", "" + o.id, "orderNo", orderNo(o), "productId", "" + w.id, "realAmount", o.price,
                "createTime", fmt(o.created), "completeTime", fmt(o.doneTime > 0 ? o.doneTime : st >= 1 && st <= 3 ? payAt(o) : 0),
                "userName", s.user(w.artistId).name, "productName", w.name, "width", w.width, "amount", o.price,
                "productPrice", o.listPrice, "oughtAmount", o.price, "discountAmount", money(Math.max(0, list - price)), "orderId", "" + o.id,
                "length", w.length, "mainImageAli", abs(main(w)), "addressId", o.address == null ? "" : "" + ad.id, "address", ad.address,
                "contactMobile", ad.concatMobile, "contactPeople", ad.concatName, "province", ad.provinceName, "city", ad.cityName,
                "area", ad.areaName, "status", "" + st, "type", seller ? "2" : o.type, "seconds", st == 0 ? "" + Math.max(0, left / 1000) : "",
                "payTime", st >= 1 && st <= 3 ? fmt(payAt(o)) : "", "expressNo", o.expressNo, "isChain", isChain(o, w));
    }
    static boolean isChain(Order o, Work w) { return st(o) == 3 && w.ownerId == o.buyerId && w.chained; }
    static String orderNo(Order o) { return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(o.created)) + o.id; }

    void setPrice(Work w, Req r) {
        int type = i(r, "priceType", 0);
        if (type != 1 && type != 2) throw fail("unknown price type");
        double price = num(p(r, "price"), "price");
        if (price <= 0) throw fail("please enter a price");
        String high = "";
        if (type == 1) {
            double h = num(p(r, "highPrice"), "highest price");
            if (h < price) throw fail("the lowest price must not exceed the highest price");
            high = money(h);
        }
        w.priceType = type;
        w.price = money(price);
        w.highPrice = high;
        w.remark = p(r, "remark");
    }
    Work work(Req r, String key) {
        Work w = s.work(i(r, key, 0));
        if (w == null) throw fail("work not found");
        return w;
    }
    Work ownWork(Req r, User me) {
        Work w = work(r, "productId");
        if (w.ownerId != me.id) throw fail("this is not your work");
        return w;
    }
    Order myOrder(Req r, User me) {
        String id = p(r, "orderId");
        for (Order o : s.orders) if (id.equals("" + o.id) && o.buyerId == me.id && !o.deleted) return o;
        throw fail("order not found");
    }

    // ---- users, addresses

    List<User> artists() {
        return s.users.stream().filter(a -> s.works.stream().anyMatch(w -> w.artistId == a.id && certified(w))).collect(Collectors.toList());
    }
    User artist(int id) {
        User a = s.user(id);
        if (a == null) throw fail("artist not found");
        return a;
    }
    Map<String, Object> artistItem(User a, User u) {
        return m("name", a.name, "avatar", abs(a.avatar), "id", a.id, "isFollow", u != null && s.follows.contains(u.id + ":" + a.id),
                "productCount", listedBy(a.id), "introduce", a.introduce);
    }
    long listedBy(int artist) { return s.works.stream().filter(w -> w.artistId == artist && listed(w)).count(); }
    long fans(int id) { return s.follows.stream().filter(f -> f.endsWith(":" + id)).count(); }
    long following(int id) { return s.follows.stream().filter(f -> f.startsWith(id + ":")).count(); }
    static String display(User u) {
        if (u == null) return "";
        if (!u.name.isEmpty()) return u.name;
        return u.phone.length() > 7 ? u.phone.substring(0, 3) + "****" + u.phone.substring(7) : u.phone;
    }
    User byPhone(String phone) {
        for (User x : s.users) if (phone.equals(x.phone)) return x;
        return null;
    }
    String phone(Req r) {
        String phone = p(r, "phone").trim();
        if (!phone.matches("\\d{5,15}")) throw fail("please enter a valid phone number");
        return phone;
    }
    void checkCode(String phone, String code) {
        Long at = s.codeTimes.get(phone);
        if (at == null || System.currentTimeMillis() - at > CODE_TTL || !code.equals(s.codes.get(phone)))
            throw fail("wrong or expired verification code");
        s.codes.remove(phone);
        s.codeTimes.remove(phone);
    }
    String token(User n) {
        String t = hex(24);
        s.tokens.put(t, n.id);
        return t;
    }
    static User need(User u) {
        if (u == null) throw fail("please log in");
        return u;
    }
    String upload(User me, Req r) {
        if (r.file == null || r.file.length == 0) throw fail("no file uploaded");
        String id = s.next() + "-" + hex(4) + ext(r.fileName);
        s.files.put(id, new Blob(r.fileType, r.file));
        return srv.baseUrl() + "files/" + id;
    }
    static String ext(String name) {
        int k = name == null ? -1 : name.lastIndexOf('.');
        return k < 0 ? "" : name.substring(k).replaceAll("[^.A-Za-z0-9]", "");
    }
    Address myAddress(User me, String id) {
        for (Address a : s.addresses) if (a.userId == me.id && id.trim().equals("" + a.id)) return a;
        throw fail("address not found");
    }
    void fillAddress(Address a, Req r) {
        if (p(r, "concatName").isBlank() || p(r, "concatMobile").isBlank() || p(r, "address").isBlank())
            throw fail("name, phone and address are required");
        a.address = p(r, "address");
        a.concatName = p(r, "concatName");
        a.concatMobile = p(r, "concatMobile");
        a.provinceCode = p(r, "provinceCode");
        a.provinceName = p(r, "provinceName");
        a.cityCode = p(r, "cityCode");
        a.cityName = p(r, "cityName");
        a.areaCode = p(r, "areaCode");
        a.areaName = p(r, "areaName");
        a.isDefault = "true".equals(p(r, "isDefault"));
    }
    void makeDefault(User me, Address d) {
        if (d == null) return;
        for (Address a : s.addresses) if (a.userId == me.id) a.isDefault = a == d;
    }
    static Address copy(Address a) { return BackendServer.GSON.fromJson(BackendServer.GSON.toJson(a), Address.class); }

    /** Prepay data for the WeChat SDK; billing is not rebuilt, so these are made-up values. */
    Map<String, Object> prepay(User me, String payId) {
        String appid = "wx" + sha(srv.baseUrl()).substring(0, 16), partner = "" + (1900000000L + Math.floorMod(appid.hashCode(), 99999999)),
                ts = "" + System.currentTimeMillis() / 1000, prepay = "wx" + ts + payId, nonce = hex(16);
        String sign = sha("appid=" + appid + "&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=" + partner + "&prepayid=" + prepay
                + "&timestamp=" + ts).substring(0, 32).toUpperCase();
        return m("appid", appid, "partnerid", partner, "prepayid", prepay, "noncestr", nonce, "timestamp", ts,
                "packages", "Sign=WXPay", "sign", sign, "orderId", payId, "isOpenId", me.openId != null);
    }

    // ---- small helpers

    static Fail fail(String msg) { return new Fail("000000", msg); }
    static String p(Req r, String k) {
        String v = r.p.get(k);
        return v == null || v.equals("null") ? "" : v;
    }
    static int i(Req r, String k, int def) {
        String v = p(r, k).trim();
        if (v.isEmpty()) return def;
        try { return Integer.parseInt(v); } catch (NumberFormatException e) { throw fail("bad " + k); }
    }
    static int id(String raw) {
        try { return Integer.parseInt(raw.trim()); } catch (NumberFormatException e) { throw fail("bad id"); }
    }
    static double num(String v, String what) {
        try {
            double d = Double.parseDouble(v.trim());
            if (d >= 0 && d < 1e12) return d;
        } catch (NumberFormatException ignored) { }
        throw fail("please enter a valid " + what);
    }
    static String money(double d) { return String.format(Locale.ROOT, "%.2f", d); }
    static String money(String v) { return money(num(v, "amount")); }
    static String fmt(long t) { return t <= 0 ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(t)); }
    String abs(String url) {
        return url == null || url.isEmpty() || url.startsWith("http") ? (url == null ? "" : url) : srv.baseUrl() + url.replaceFirst("^/+", "");
    }
    static Map<String, Object> page(Req r, List<?> all) {
        int num = Math.max(1, i(r, "pageNum", 1)), size = Math.min(100, Math.max(1, i(r, "pageSize", 10)));
        int from = Math.min(all.size(), (num - 1) * size), to = Math.min(all.size(), from + size);
        return m("pageNum", num, "pageSize", size, "count", all.size(), "hasNextPage", to < all.size() ? 1 : 0,
                "data", new ArrayList<>(all.subList(from, to)));
    }
    static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int k = 0; k < kv.length; k += 2) map.put((String) kv[k], kv[k + 1]);
        return map;
    }
    static String hex(int bytes) {
        byte[] b = new byte[bytes];
        RND.nextBytes(b);
        return hex(b);
    }
    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }
    static String sha(String v) {
        try {
            return hex(MessageDigest.getInstance("SHA-256").digest(v.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) { throw new IllegalStateException(e); }
    }
}
