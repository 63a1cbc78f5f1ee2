// Stand-in for the app's backend (stubs/server): the in-memory data of the stand-in server.
// Every field is public so tests can read what the server stored and prepare states (for
// example set an OnlineOrder's `paid` to true: nothing in the server itself ever does that).
package stubs.server;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

public class Store {
    // ---- data classes (field names are the seed's JSON names) ----
    public static class Operator { public String id, account, password, name, cpid = "C001", signedParkId;
        public List<String> parkIds = new ArrayList<>(); }
    public static class Tariff { public int freeMinutes = 15; public double pricePerHour = 5, dailyCap = 40; }
    public static class CarType { public String id, name; }
    public static class CarModel { public String id, name; }
    public static class Berth { public String id, code, areaId, areaName, sensorCode;
        /** the berth's sensor sees a car; with no open record on the berth this is "待录入" */
        public boolean sensorOccupied; }
    public static class Gate { public String id, name, iostate /* "1" entry, "2" exit */, areaId, areaName, boxId, boxName, sn;
        /** last command sent to the barrier: "1" opened, "2" closed */
        public String state = "2";
        /** the record of the car last seen at this gate (entry or exit camera) */
        public String recordId; }
    public static class Park { public String id, name, onlineFlag, linkName, mobile;
        /** spaces of a gated park; a berth park counts its berths */
        public int totalSpaces;
        public Tariff tariff = new Tariff();
        public List<CarType> carTypes = new ArrayList<>();
        public List<CarModel> carModels = new ArrayList<>();
        public List<Berth> berths = new ArrayList<>();
        public List<Gate> gates = new ArrayList<>();
        public boolean stocktakeActive;
        /** set by updateParkNum: the in-park count the operator counted minus the open records */
        public int inNumOffset; }
    public static class PlateChange { public String oldPlate, newPlate, time, operatorId; }
    public static class ParkRecord { public String id, parkId, plate, carTypeId, carModelId, berthId, inGateId, areaId,
            inTime, inOperatorId, outTime, outGateId, outOperatorId;
        public List<String> photos = new ArrayList<>();
        /** "1" 正常出场 (nothing due, or paid online), "2" 收费放行 (cash), "3" 免费放行, "4" 欠费放行; null while inside */
        public String releaseType, remark, payWayName;
        public double shouldPay, cashPay, onlinePay, discount, oweAmount;
        public boolean owePaid; public String owePayTime, owePayWayName;
        /** stock-take: "0" counted, "22" not counted yet, null outside any stock-take */
        public String checkFlag, checkTime;
        public List<PlateChange> plateHistory = new ArrayList<>(); }
    public static class MonthPlate { public String plate, parkId, feeTypeName, carTypeName, userName, mobile, address, parkLot, endDate; }
    /** An order of the online-payment service: unpaid until a test sets `paid` (and maybe payTime). */
    public static class OnlineOrder { public String orderNo, kind /* "exit" or "owe" */, parkId, authCode, qrFeeCode, createTime, payTime;
        public List<String> recordIds = new ArrayList<>(); public double amount; public boolean paid, settled; }
    public static class Payment { public String orderNo, recordId, parkId, plate, kind /* exit, owe */, payWayName, operatorId, time; public double amount; }
    public static class PlateEvent { public String plate, parkId, time, ioStateName, gateId, carTypeName, carModelName, remark; }
    /** An intercom call. dealState: "0" waiting, "1" answered, "10" completed, "2" cancelled (the app names no value for a
     * cancelled call; "2" is this stand-in's choice). */
    public static class CallRoom { public String id, parkId, gateId, ioRecordId, createdBy, receivedBy, dealState, callTime; }
    public static class GateRegistration { public String parkId, userId, imei, pushToken, deviceType, time; }
    public static class GateCommand { public String gateId, parkId, inOut, operatorId, plate, time; }
    public static class SignIn { public String userId, userName, parkId, imei, pushToken, deviceType, signRecordId, time, signOutTime; }
    public static class Photo { public String id, parkingId, fileName, url; public Path path; }
    public static class Version { public String lastVersion, platformCode, platformName, file; public int versionCode; }
    /** A seed record: times are minutes before the start; sameDay keeps them inside today. */
    public static class SeedRecord { public String parkId, plate, carTypeId, carModelId, berthId, inGateId, outGateId, operatorId, release, atGate;
        public int inAgo, outAgo = -1; public boolean sameDay; }
    static class Seed { List<Operator> operators; List<Park> parks; List<MonthPlate> monthPlates; Version version; List<SeedRecord> records; }

    // ---- the store ----
    public final List<Operator> operators = new ArrayList<>();
    /** issued token -> operator id */
    public final Map<String, String> tokens = new LinkedHashMap<>();
    public final List<Park> parks = new ArrayList<>();
    public final List<ParkRecord> records = new ArrayList<>();
    public final List<MonthPlate> monthPlates = new ArrayList<>();
    public final List<OnlineOrder> orders = new ArrayList<>();
    public final List<Payment> payments = new ArrayList<>();
    public final List<PlateEvent> events = new ArrayList<>();
    public final List<CallRoom> rooms = new ArrayList<>();
    public final List<GateRegistration> gateRegistrations = new ArrayList<>();
    public final List<GateCommand> gateCommands = new ArrayList<>();
    public final List<SignIn> signIns = new ArrayList<>();
    public final List<Photo> photos = new ArrayList<>();
    public Version version;
    /** where uploaded photos and the dummy apk live */
    public Path fileDir;
    /** "http://127.0.0.1:<port>/", set by the server */
    public String baseUrl = "";
    private int seq = 1000;

    static final DateTimeFormatter SEC = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    static Store fromSeed(Gson gson) {
        Store s = new Store();
        Seed seed = gson.fromJson(new InputStreamReader(Store.class.getResourceAsStream("/seed.json"), StandardCharsets.UTF_8), Seed.class);
        s.operators.addAll(seed.operators);
        s.parks.addAll(seed.parks);
        s.monthPlates.addAll(seed.monthPlates);
        s.version = seed.version;
        LocalDateTime now = LocalDateTime.now(), dayStart = LocalDate.now().atStartOfDay();
        Map<Gate, String> atGate = new LinkedHashMap<>();
        for (SeedRecord sr : seed.records) {
            LocalDateTime in = now.minusMinutes(sr.inAgo), out = sr.outAgo < 0 ? null : now.minusMinutes(sr.outAgo);
            if (sr.sameDay && in.isBefore(dayStart)) { // moved into today whole, so the stay and its fee stay
                Duration shift = Duration.between(in, dayStart); in = dayStart; if (out != null) out = out.plus(shift); }
            ParkRecord r = s.openRecord(sr.parkId, sr.plate, sr.carTypeId, sr.carModelId, sr.berthId, sr.inGateId, null, fmt(in), sr.operatorId, List.of());
            if (sr.atGate != null) atGate.put(s.gate(sr.parkId, sr.atGate), r.id);
            if (out != null) {
                double due = s.fee(r, out);
                switch (sr.release) {
                    case "cash": s.closeRecord(r, out, sr.outGateId, sr.operatorId, due, 0, 0, null); break;
                    case "owe": s.closeRecord(r, out, sr.outGateId, sr.operatorId, 0, due, 0, null); break;
                    default: s.closeRecord(r, out, sr.outGateId, sr.operatorId, 0, 0, 0, "免费放行"); break;
                }
            }
        }
        atGate.forEach((g, id) -> g.recordId = id);
        return s;
    }

    // ---- helpers ----
    public synchronized String nextId(String prefix) { return prefix + (++seq); }
    static String fmt(LocalDateTime t) { return t == null ? null : t.format(SEC); }
    static String now() { return fmt(LocalDateTime.now()); }
    static String money(double v) { return String.format(Locale.ROOT, "%.2f", v); }
    static double num(String s) { try { return s == null || s.isBlank() ? 0 : Double.parseDouble(s.trim()); } catch (NumberFormatException e) { return 0; } }
    static double round2(double v) { return Math.round(v * 100) / 100.0; }
    /** Reads "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd" or "yyyy-MM"; null if none fits. */
    static LocalDateTime parse(String s) {
        if (s == null || s.isBlank()) return null;
        s = s.trim();
        try {
            if (s.length() == 7) return LocalDate.parse(s + "-01").atStartOfDay();
            if (s.length() == 10) return LocalDate.parse(s).atStartOfDay();
            if (s.length() == 16) return LocalDateTime.parse(s.replace(' ', 'T'));
            return LocalDateTime.parse(s, SEC);
        } catch (RuntimeException e) { return null; }
    }
    /** "1天2小时5分", as the app's TimeUtil.timeConversion writes stays. */
    static String stay(String in, String out) {
        LocalDateTime a = parse(in), b = out == null ? LocalDateTime.now() : parse(out);
        long sec = a == null || b == null ? 0 : Math.max(0, Duration.between(a, b).getSeconds());
        long d = sec / 86400, h = sec % 86400 / 3600, m = sec % 3600 / 60;
        return (d > 0 ? d + "天" : "") + (d > 0 || h > 0 ? h + "小时" : "") + m + "分";
    }
    static <T> T first(List<T> l, Predicate<T> p) { for (T t : l) if (p.test(t)) return t; return null; }
    static <T> List<T> all(List<T> l, Predicate<T> p) { List<T> o = new ArrayList<>(); for (T t : l) if (p.test(t)) o.add(t); return o; }
    static boolean same(String a, String b) { return a != null && b != null && a.trim().equalsIgnoreCase(b.trim()); }
    static boolean has(String hay, String key) { return key == null || key.isBlank() || (hay != null && hay.toLowerCase().contains(key.trim().toLowerCase())); }

    public Operator operator(String id) { return first(operators, o -> o.id.equals(id)); }
    public Park park(String id) { return first(parks, p -> p.id.equals(id)); }
    public ParkRecord record(String id) { return id == null ? null : first(records, r -> r.id.equals(id)); }
    public Gate gate(String parkId, String gateId) { Park p = park(parkId); return p == null || gateId == null ? null : first(p.gates, g -> g.id.equals(gateId)); }
    public Gate gateAnywhere(String gateId) { for (Park p : parks) { Gate g = gate(p.id, gateId); if (g != null) return g; } return null; }
    public Park parkOfGate(String gateId) { return first(parks, p -> gate(p.id, gateId) != null); }
    public Berth berth(Park p, String id) { return p == null || id == null ? null : first(p.berths, b -> b.id.equals(id)); }
    public String typeName(Park p, String id) { CarType t = p == null ? null : first(p.carTypes, x -> x.id.equals(id)); return t == null ? null : t.name; }
    public String modelName(Park p, String id) { CarModel m = p == null ? null : first(p.carModels, x -> x.id.equals(id)); return m == null ? null : m.name; }
    public String opName(String id) { Operator o = operator(id); return o == null ? null : o.name; }
    public List<ParkRecord> open(String parkId) { return all(records, r -> r.outTime == null && r.parkId.equals(parkId)); }
    public ParkRecord openByPlate(String parkId, String plate) { return first(records, r -> r.outTime == null && r.parkId.equals(parkId) && same(r.plate, plate)); }
    public ParkRecord openOnBerth(String parkId, String berthId) { return first(records, r -> r.outTime == null && r.parkId.equals(parkId) && berthId.equals(r.berthId)); }
    /** owed, not yet settled records of a plate, in every park */
    public List<ParkRecord> owes(String plate) { return all(records, r -> same(r.plate, plate) && r.oweAmount > 0 && !r.owePaid); }
    public double sumOwe(List<ParkRecord> l) { double s = 0; for (ParkRecord r : l) s += r.oweAmount; return round2(s); }
    public int inCount(Park p) { return open(p.id).size() + p.inNumOffset; }
    public int total(Park p) { return p.berths.isEmpty() ? p.totalSpaces : p.berths.size(); }

    public MonthPlate monthPlate(String parkId, String plate, LocalDateTime at) {
        return first(monthPlates, m -> m.parkId.equals(parkId) && same(m.plate, plate)
                && (parse(m.endDate) == null || !parse(m.endDate).toLocalDate().isBefore(at.toLocalDate())));
    }

    /** The tariff on a stay: free minutes, then each started hour at the hourly price, each 24 h at most the daily cap.
     * A month plate valid in that park parks free. */
    public double fee(ParkRecord r, LocalDateTime out) {
        Park p = park(r.parkId); Tariff t = p.tariff;
        if (monthPlate(r.parkId, r.plate, out) != null) return 0;
        long min = Math.max(0, Duration.between(parse(r.inTime), out).toMinutes());
        if (min <= t.freeMinutes) return 0;
        if (t.dailyCap <= 0) return round2(Math.ceil(min / 60.0) * t.pricePerHour);
        long days = min / 1440, rest = min % 1440;
        return round2(days * t.dailyCap + Math.min(t.dailyCap, Math.ceil(rest / 60.0) * t.pricePerHour));
    }

    public List<OnlineOrder> paidOrders(String kind, String recordId) {
        return all(orders, o -> o.paid && o.kind.equals(kind) && o.recordIds.contains(recordId));
    }
    public double paidOnline(ParkRecord r) { double s = 0; for (OnlineOrder o : paidOrders("exit", r.id)) s += o.amount; return round2(s); }

    public void event(ParkRecord r, String io, String gateId, String remark) {
        PlateEvent e = new PlateEvent(); Park p = park(r.parkId);
        e.plate = r.plate; e.parkId = r.parkId; e.time = now(); e.ioStateName = io; e.gateId = gateId; e.remark = remark;
        e.carTypeName = typeName(p, r.carTypeId); e.carModelName = modelName(p, r.carModelId);
        events.add(e);
    }

    public Payment pay(ParkRecord r, String kind, double amount, String way, String opId, String time, String orderNo) {
        Payment p = new Payment();
        p.orderNo = orderNo != null ? orderNo : nextId("P"); p.recordId = r.id; p.parkId = r.parkId; p.plate = r.plate; p.kind = kind;
        p.amount = round2(amount); p.payWayName = way; p.operatorId = opId; p.time = time != null ? time : now();
        payments.add(p); return p;
    }

    /** Opens a record; the caller has checked the plate is not inside already. */
    public ParkRecord openRecord(String parkId, String plate, String typeId, String modelId, String berthId, String gateId,
                             String areaId, String inTime, String opId, List<String> photoUrls) {
        Park p = park(parkId);
        ParkRecord r = new ParkRecord();
        r.id = nextId("R"); r.parkId = parkId; r.plate = plate.trim().toUpperCase(); r.carTypeId = typeId; r.carModelId = modelId;
        r.berthId = berthId; r.inGateId = gateId; r.inOperatorId = opId; r.inTime = inTime; r.photos.addAll(photoUrls);
        Berth b = berth(p, berthId); Gate g = gate(parkId, gateId);
        r.areaId = areaId != null ? areaId : b != null ? b.areaId : g != null ? g.areaId : null;
        if (b != null) b.sensorOccupied = true;
        if (g != null) g.recordId = r.id;
        if (p.stocktakeActive) r.checkFlag = "22";
        records.add(r);
        event(r, "入场", gateId, null);
        return r;
    }

    /** Closes a record. cash: paid in cash now; owe: left owing; the online part is whatever paid online orders hold. */
    public void closeRecord(ParkRecord r, LocalDateTime out, String outGateId, String opId, double cash,
                            double owe, double discount, String remark) {
        double due = fee(r, out), online = paidOnline(r);
        r.outTime = fmt(out); r.outGateId = outGateId; r.outOperatorId = opId; r.remark = remark;
        r.shouldPay = due; r.cashPay = round2(cash); r.onlinePay = online; r.oweAmount = round2(owe); r.discount = round2(discount);
        r.releaseType = owe > 0 ? "4" : cash > 0 ? "2" : (online > 0 || due == 0) ? "1" : "3";
        r.payWayName = owe > 0 ? "欠费" : cash > 0 ? "现金" : online > 0 ? "线上支付" : due == 0 ? "无需支付" : "免费";
        if (cash > 0) pay(r, "exit", cash, "现金", opId, r.outTime, null);
        for (OnlineOrder o : paidOrders("exit", r.id)) if (!o.settled) {
            o.settled = true; pay(r, "exit", o.amount, "线上支付", opId, o.payTime != null ? o.payTime : r.outTime, o.orderNo);
        }
        Park p = park(r.parkId);
        Berth b = berth(p, r.berthId); if (b != null) b.sensorOccupied = false;
        Gate g = gate(r.parkId, outGateId); if (g != null) g.recordId = r.id;
        event(r, "出场", outGateId, remark);
    }

    /** Closes a record with nothing paid now: free, or owing what is due (batch exits, stock-take auto-out). */
    public void forceClose(ParkRecord r, LocalDateTime out, String opId, boolean owe, String remark) {
        closeRecord(r, out, null, opId, 0, owe ? Math.max(0, round2(fee(r, out) - paidOnline(r))) : 0, 0, remark);
    }

    /** The unpaid online order of a kind for exactly these records, made if missing; amount refreshed. */
    public OnlineOrder order(String kind, String parkId, List<String> ids, double amount) {
        OnlineOrder o = first(orders, x -> !x.paid && x.kind.equals(kind) && x.recordIds.equals(ids));
        if (o == null) {
            o = new OnlineOrder(); o.orderNo = nextId("Q"); o.kind = kind; o.parkId = parkId; o.recordIds.addAll(ids);
            o.createTime = now(); o.qrFeeCode = baseUrl + "pay?orderNo=" + o.orderNo; orders.add(o);
        }
        o.amount = round2(amount);
        return o;
    }

    public static String releaseName(String t) {
        if (t == null) return null;
        switch (t) { case "1": return "正常出场"; case "2": return "收费放行"; case "3": return "免费放行"; default: return "欠费放行"; }
    }

    /** A call from a gate's intercom, as the device would make it (for tests: the device side has no endpoint).
     * The id is the video-call room number, so it is digits only (the call screen enters room Integer.parseInt(id)). */
    public synchronized CallRoom addCall(String parkId, String gateId) {
        CallRoom c = new CallRoom(); c.id = nextId(""); c.parkId = parkId; c.gateId = gateId; c.dealState = "0"; c.callTime = now();
        Gate g = gate(parkId, gateId); if (g != null) c.ioRecordId = g.recordId;
        rooms.add(c); return c;
    }
}
