// Stand-in for the app's backend (stubs/server): every endpoint of api/ParkApi.kt, BerthApi.kt,
// ReportApi.kt and UserApi.kt, with the path, method and parameters declared there. Answers carry the
// field names of the app's entities (entity/*.kt, params/ChannelListEntity.kt) exactly.
// Error codes: 400 bad input, 401 bad token, 403 no right / licence refused, 404 not found,
// 409 conflict (car inside, berth taken, call over), 300 online order not paid yet.
package stubs.server;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static stubs.server.Store.*;
import static stubs.server.StubServer.*;

final class Routes {
    private final StubServer s;
    private final Store st;

    /**
     * The store is taken once from the server, so every handler of this instance works on the same
     * data.
     */
    private Routes(StubServer s) { this.s = s; this.st = s.store; }

    /**
     * Construction and registration are one step; nothing else keeps the instance.
     */
    static void install(StubServer s) { new Routes(s).register(); }

    // ---- shared checks and entity builders ----
    Park park(Req r) { return park(r, r.need("parkId", "车场编号不能为空")); }
    /**
     * The order of the checks matters: an unknown park id gives 404 even for an operator without
     * rights, and only a park that exists is tested against the token operator's parkIds (403).
     * Nearly every handler calls this first, so it is both the lookup and the rights check.
     */
    Park park(Req r, String id) {
        Park p = st.park(id);
        if (p == null) throw fail(404, "车场不存在");
        if (!r.op.parkIds.contains(p.id)) throw fail(403, "无权操作该车场");
        return p;
    }
    /** The operator a request names (userId / operatorId / outOperateId) if known, else the token's. */
    String opId(Req r, String key) { String id = r.s(key); return id != null && st.operator(id) != null ? id : r.op.id; }
    /**
     * The recordId is tried only when byRecordId is set; otherwise, or when it finds nothing, the
     * open record of the plate in this park is used. A missing record, a closed one, or one of
     * another park all give the same 404.
     */
    ParkRecord openRecord(Req r, Park p, boolean byRecordId) {
        ParkRecord rec = byRecordId ? st.record(r.s("recordId")) : null;
        if (rec == null && r.s("plateNumber") != null) rec = st.openByPlate(p.id, r.s("plateNumber"));
        if (rec == null || rec.outTime != null || !rec.parkId.equals(p.id)) throw fail(404, "未找到该车辆在场记录");
        return rec;
    }
    /**
     * Berths are searched before gates and the first matching areaId wins. A null areaId or an
     * unmatched one yields null, not an error.
     */
    String areaName(Park p, String areaId) {
        if (areaId == null) return null;
        for (Berth b : p.berths) if (areaId.equals(b.areaId)) return b.areaName;
        for (Gate g : p.gates) if (areaId.equals(g.areaId)) return g.areaName;
        return null;
    }
    /**
     * These helpers give null rather than failing when the gate, berth or photo is absent, so
     * entity builders can put missing values straight into the answer.
     */
    String gateName(Park p, String gateId) { Gate g = st.gate(p.id, gateId); return g == null ? null : g.name; }
    String berthCode(Park p, String berthId) { Berth b = st.berth(p, berthId); return b == null ? null : b.code; }
    String photo(ParkRecord r) { return r == null || r.photos.isEmpty() ? null : r.photos.get(0); }
    /** {fee due, paid, still unpaid, discount}: for an open record as of now, for a closed one as closed. */
    double[] amounts(ParkRecord r) {
        if (r.outTime == null) {
            double due = st.fee(r, LocalDateTime.now()), paid = st.paidOnline(r);
            return new double[]{due, paid, Math.max(0, round2(due - paid)), 0};
        }
        // The closed case counts settled owe as paid. For example, cash 5, online 3 and owe 4
        // already paid gives paid 12 and unpaid 0. With the owe not paid, the same record gives
        // paid 8 and unpaid 4.
        return new double[]{r.shouldPay, round2(r.cashPay + r.onlinePay + (r.owePaid ? r.oweAmount : 0)), r.owePaid ? 0 : r.oweAmount, r.discount};
    }
    /**
     * Both bounds are inclusive and an absent bound does not limit. A time that parse turns into
     * null is excluded even when neither bound is sent.
     */
    boolean inRange(String time, Req r) {
        LocalDateTime t = parse(time), a = parse(r.s("enterStartTime")), b = parse(r.s("enterEndTime"));
        return t != null && (a == null || !t.isBefore(a)) && (b == null || !t.isAfter(b));
    }
    /**
     * In month mode only year and month must match; otherwise the calendar date must be equal. A
     * record with no time, such as a car still inside, never falls in a period.
     */
    boolean inPeriod(String time, LocalDate d, boolean month) {
        LocalDateTime t = parse(time);
        return t != null && (month ? t.getYear() == d.getYear() && t.getMonth() == d.getMonth() : t.toLocalDate().equals(d));
    }
    /**
     * Lists only parks in the operator's parkIds whose name passes has(); login passes a null
     * name.
     */
    List<Map<String, Object>> parkList(Operator op, String name) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Park p : st.parks) if (op.parkIds.contains(p.id) && has(p.name, name)) l.add(o("PKID", p.id, "PKName", p.name));
        return l;
    }
    /**
     * Validation is all or nothing. Any unknown, zero-owe or already-paid id aborts with 400
     * before any record is settled, so callers never settle a partial list. An empty id list fails
     * after the loop with its own message.
     */
    List<ParkRecord> owedRecords(String escapeIds) {
        List<ParkRecord> l = new ArrayList<>();
        for (String id : ids(escapeIds)) {
            ParkRecord x = st.record(id);
            if (x == null || x.oweAmount <= 0 || x.owePaid) throw fail(400, "欠费订单不存在或已支付");
            l.add(x);
        }
        if (l.isEmpty()) throw fail(400, "请选择一条欠费订单");
        return l;
    }
    /**
     * Marks the record settled and books a payment of the full oweAmount under kind "owe". A
     * partial owe payment is not possible here.
     */
    void settleOwe(ParkRecord x, String way, String opId, String time, String orderNo) {
        x.owePaid = true; x.owePayTime = time; x.owePayWayName = way;
        st.pay(x, "owe", x.oweAmount, way, opId, time, orderNo);
    }
    /**
     * The new plate is trimmed and upper-cased before comparison, so " ab123 " equal to the
     * current plate is a no-op. The in-park conflict check applies only to open records; a closed
     * record can take any plate. Each change appends a history entry and logs an event that
     * carries the old plate.
     */
    void changePlate(ParkRecord rec, String newPlate, String opId) {
        if (newPlate == null || newPlate.isBlank()) throw fail(400, "请输入车牌号码");
        String np = newPlate.trim().toUpperCase();
        if (same(np, rec.plate)) return;
        if (rec.outTime == null && st.openByPlate(rec.parkId, np) != null) throw fail(409, "该车辆已在场");
        PlateChange c = new PlateChange(); c.oldPlate = rec.plate; c.newPlate = np; c.time = now(); c.operatorId = opId;
        rec.plateHistory.add(c);
        rec.plate = np;
        st.event(rec, "修改车牌", null, "原车牌：" + c.oldPlate);
    }

    /** CarEntryEntity: the entry ticket or the exit receipt. qrFeeCode is the pay link of the record (plainest reading). */
    Map<String, Object> carEntry(ParkRecord r) {
        // The escape figures are the plate's owed records. payAmount appears only once the record
        // is closed, and then counts cash plus online but not settled owe. pdaUserName names the
        // entry operator while open and the exit operator after.
        Park p = st.park(r.parkId); List<ParkRecord> owes = st.owes(r.plate);
        return o("berthCode", berthCode(p, r.berthId), "carTypeName", st.typeName(p, r.carTypeId),
                "escapeAmount", money(st.sumOwe(owes)), "escapeCount", String.valueOf(owes.size()), "exitTime", r.outTime,
                "inTime", r.inTime, "parkId", p.id, "parkName", p.name,
                "payAmount", r.outTime == null ? null : money(r.cashPay + r.onlinePay), "payWay", r.payWayName,
                "pdaUserName", st.opName(r.outTime == null ? r.inOperatorId : r.outOperatorId), "plateNumber", r.plate,
                "qrFeeCode", st.baseUrl + "pay?recordId=" + r.id);
    }

    /** ExitDetailEntity at the given exit time; an unpaid online order is kept for the amount due (its QR is qrFeeCode). */
    Map<String, Object> exitDetail(ParkRecord r, LocalDateTime at) {
        Park p = st.park(r.parkId); List<ParkRecord> owes = st.owes(r.plate);
        // thisPay is the fee at the given exit time minus the online payments, clamped at zero.
        // For example, due 10 with 4 paid gives thisPay 6 and an order for 6; due 10 with 10 paid
        // gives thisPay 0, no order and a null qrFeeCode.
        double due = st.fee(r, at), have = st.paidOnline(r), thisPay = Math.max(0, round2(due - have));
        OnlineOrder order = thisPay > 0 ? st.order("exit", p.id, List.of(r.id), thisPay) : null;
        // The discount fields are fixed at zero and nonseFlag at "0"; escapeFlag turns "1" as soon
        // as the plate has any owed record.
        return o("inImageUrl", photo(r), "nonseFlag", "0" /* no 无感支付 (contactless debit) in the stand-in */,
                "recordId", r.id, "parkId", p.id, "parkName", p.name, "plateNumber", r.plate,
                "carTypeId", r.carTypeId, "carTypeName", st.typeName(p, r.carTypeId), "carModelId", r.carModelId, "carModelName", st.modelName(p, r.carModelId),
                "areaName", areaName(p, r.areaId), "areaId", r.areaId, "stopInfo", stay(r.inTime, fmt(at)), "inTime", r.inTime,
                "inGateId", r.inGateId, "inGateName", gateName(p, r.inGateId), "inOperateId", r.inOperatorId, "inOperateName", st.opName(r.inOperatorId),
                "berthCode", berthCode(p, r.berthId), "berthId", r.berthId, "discountIds", null,
                "escape", String.valueOf(owes.size()), "escapeAmount", money(st.sumOwe(owes)), "exitTime", fmt(at),
                "dicountMoney", money(0), "discountUse", "0", "escapeFlag", owes.isEmpty() ? "0" : "1",
                "havePay", money(have), "qrFeeCode", order == null ? null : order.qrFeeCode, "thisPay", money(thisPay), "shouldPay", money(due));
    }

    /**
     * Because amounts() is used, an open record's amount is the fee due as of now, and isExit
     * stays "0" until outTime is set.
     */
    Map<String, Object> access(ParkRecord r) {
        Park p = st.park(r.parkId); double[] a = amounts(r);
        return o("amount", money(a[0]), "areaName", areaName(p, r.areaId), "carModelName", st.modelName(p, r.carModelId),
                "carTypeName", st.typeName(p, r.carTypeId), "entranceTime", r.inTime, "exitTime", r.outTime,
                "inGateName", gateName(p, r.inGateId), "inOperatorName", st.opName(r.inOperatorId), "isExit", r.outTime == null ? "0" : "1",
                "outGateName", gateName(p, r.outGateId), "outOperatorName", st.opName(r.outOperatorId), "parkName", p.name,
                "payAmount", money(a[1]), "plateNumber", r.plate, "recordId", r.id, "releaseTypeName", releaseName(r.releaseType),
                "stopTime", stay(r.inTime, r.outTime));
    }

    /** params/ChannelListEntity: a gate with the car last seen at it. info names the car's class (月租车 / 临时车). */
    Map<String, Object> channel(Park p, Gate g) {
        // When no record is found for the gate's recordId, only the gate fields below are
        // returned.
        ParkRecord r = st.record(g.recordId);
        Map<String, Object> m = o("gateId", g.id, "gateName", g.name, "areaName", g.areaName, "inOut", g.iostate, "parkId", p.id,
                "sn", g.sn, "state", g.state);
        if (r != null) {
            // The month card is looked up as of now; a car with no valid card is labelled 临时车 and
            // gets a null time.
            double[] a = amounts(r); MonthPlate mp = st.monthPlate(p.id, r.plate, LocalDateTime.now());
            m.putAll(o("plate", r.plate, "ioRecordId", r.id, "carTypeId", r.carTypeId, "carTypeName", st.typeName(p, r.carTypeId),
                    "carModelId", r.carModelId, "carModelName", st.modelName(p, r.carModelId), "inTime", r.inTime, "outTime", r.outTime,
                    "stopTime", stay(r.inTime, r.outTime), "amount", money(a[0]), "havePay", money(a[1]), "unpayamount", money(a[2]),
                    "discountAmount", money(a[3]), "image", photo(r), "time", mp == null ? null : mp.endDate, "info", mp == null ? "临时车" : "月租车"));
        }
        return m;
    }

    /** GateInfoEntity for a call. havePay is what was paid (its name), though the call screen labels it 未付金额. */
    Map<String, Object> gateInfo(CallRoom c) {
        Park p = st.park(c.parkId); Gate g = st.gate(c.parkId, c.gateId);
        // The call's own ioRecordId is preferred. Otherwise the car currently at the gate is used,
        // and an unknown gate leaves no record.
        ParkRecord r = st.record(c.ioRecordId != null ? c.ioRecordId : g == null ? null : g.recordId);
        // recordId here is the call's id, not the parking record's; the record's id goes out as
        // ioRecordId.
        Map<String, Object> m = o("recordId", c.id, "parkId", p.id, "parkName", p.name, "parkLinkName", p.linkName, "parkMobile", p.mobile,
                "gateId", c.gateId, "gateName", g == null ? null : g.name, "inOut", g == null ? null : g.iostate);
        if (r != null) {
            double[] a = amounts(r); MonthPlate mp = st.monthPlate(p.id, r.plate, LocalDateTime.now());
            m.putAll(o("ioRecordId", r.id, "plate", r.plate, "carTypeName", st.typeName(p, r.carTypeId), "carModelName", st.modelName(p, r.carModelId),
                    "amount", money(a[0]), "havePay", money(a[1]), "discountAmount", money(a[3]), "image", photo(r),
                    "info", mp == null ? "临时车" : "月租车", "monthEndTime", mp == null ? null : mp.endDate,
                    "userName", mp == null ? null : mp.userName, "userMobile", mp == null ? null : mp.mobile));
        }
        return m;
    }

    Map<String, Object> call(CallRoom c) {
        // An unknown gate leaves only the park name plus a trailing space in gateInfo.
        Park p = st.park(c.parkId); Gate g = st.gate(c.parkId, c.gateId);
        return o("callTime", c.callTime, "dealState", c.dealState, "gateId", c.gateId,
                "gateInfo", p.name + " " + (g == null ? "" : g.name), "parkId", c.parkId, "recordId", c.id);
    }
    /**
     * Looks the call up by id and then applies park() to the call's park. A call of a park the
     * operator does not hold therefore gives 403, not the call.
     */
    CallRoom room(Req r, String key) {
        String id = r.need(key, "房间号不能为空");
        CallRoom c = first(st.rooms, x -> x.id.equals(id));
        if (c == null) throw fail(404, "通话不存在");
        park(r, c.parkId);
        return c;
    }

    ParkRecord entry(Req r, Park p, String typeId) {
        // The plate is upper-cased but not trimmed, unlike changePlate. The checks run in order:
        // car type, optional car model, then whether the car is already inside.
        String plate = r.need("plateNumber", "请填写车牌号码").toUpperCase();
        if (st.typeName(p, typeId) == null) throw fail(400, "车类不存在");
        String modelId = r.s("carModelId");
        if (modelId != null && st.modelName(p, modelId) == null) throw fail(400, "车型不存在");
        if (st.openByPlate(p.id, plate) != null) throw fail(409, "该车辆已在场");
        String berthId = r.s("berthId"), gateId = r.s("inGateId");
        // A blank berth id counts as none. A given berth must exist and be free of any open
        // record.
        if (berthId != null && !berthId.isBlank()) {
            if (st.berth(p, berthId) == null) throw fail(404, "泊位不存在");
            if (st.openOnBerth(p.id, berthId) != null) throw fail(409, "该泊位已有车辆");
        } else berthId = null;
        // A given gate must exist and be an entry gate (iostate "1"); an exit gate gives the same
        // 404 as an unknown one.
        if (gateId != null && !gateId.isBlank()) {
            Gate g = st.gate(p.id, gateId);
            if (g == null || !"1".equals(g.iostate)) throw fail(404, "入场通道不存在");
        } else gateId = null;
        // An absent or unparsable inTime becomes the current time.
        LocalDateTime in = parse(r.s("inTime"));
        List<String> urls = new ArrayList<>();
        // Photo URLs sent as ids come first, then each non-null base64 image in body order. Any
        // image that fails to decode or save rejects the whole entry with 400.
        for (String u : ids(r.s("inImageUrl"))) urls.add(u);
        if (r.body.has("base64List") && r.body.get("base64List").isJsonArray())
            for (var e : r.body.getAsJsonArray("base64List")) if (!e.isJsonNull()) {
                try { urls.add(s.savePhoto(p.id, "entry.jpg", unb64(e.getAsString()))); }
                catch (Exception x) { throw fail(400, "图片格式错误"); }
            }
        // The entry operator may be named by inOperateId; otherwise it is the token's operator,
        // through opId().
        return st.openRecord(p.id, plate, typeId, modelId, berthId, gateId, r.s("areaId"), fmt(in == null ? LocalDateTime.now() : in),
                opId(r, "inOperateId"), urls);
    }

    /** Every exit save (four routes): closes the record as cash / owed / free, with whatever was paid online. */
    Object exit(Req r) {
        // The recordId is tried first. The plate fallback needs both plateNumber and parkId, and
        // the rights check runs only after the record is found.
        ParkRecord rec = st.record(r.s("recordId"));
        if (rec == null && r.s("plateNumber") != null && r.s("parkId") != null) rec = st.openByPlate(r.s("parkId"), r.s("plateNumber"));
        if (rec == null) throw fail(404, "未找到该车辆在场记录");
        park(r, rec.parkId);
        // Closing twice is refused, so a repeated exit request gets 409 rather than a second
        // payment.
        if (rec.outTime != null) throw fail(409, "该车辆已出场");
        LocalDateTime out = parse(r.s("outTime"));
        if (out == null) out = LocalDateTime.now();
        // The exit time is clamped to the entry time. For example, entry 10:00 with outTime 09:30
        // closes at 10:00; a missing outTime means now.
        if (out.isBefore(parse(rec.inTime))) out = parse(rec.inTime);
        // outGateId wins over wiregateId. An unknown gate is silently dropped to null rather than
        // rejected.
        String gateId = r.s("outGateId") != null ? r.s("outGateId") : r.s("wiregateId");
        if (st.gate(rec.parkId, gateId) == null) gateId = null;
        double payAmount = num(r.s("payAmount")), online = st.paidOnline(rec);
        // payWay "1" is cash, "2" online (already in paid orders); flag "9" sends no payWay: what exceeds the online part is cash
        String way = r.s("payWay");
        // For example, with payAmount 20 and 8 already paid online: payWay "1" books 20 cash,
        // payWay "2" books 0, and no payWay books 12.
        double cash = "2".equals(way) ? 0 : "1".equals(way) ? payAmount : Math.max(0, round2(payAmount - online));
        // The exit operator comes from outOperateId when sent, else from userId, else from the
        // token. unPayAmount and discountAmount pass through to the store, and the answer is the
        // exit receipt of the now closed record.
        st.closeRecord(rec, out, gateId, opId(r, r.s("outOperateId") != null ? "outOperateId" : "userId"), cash,
                num(r.s("unPayAmount")), num(r.s("discountAmount")), r.s("remark"));
        return carEntry(rec);
    }

    /**
     * Only an open record of an accessible park is priced. A missing or unparsable exitTime prices
     * as of now.
     */
    Object payInfo(Req r, boolean byRecordId) {
        Park p = park(r);
        ParkRecord rec = openRecord(r, p, byRecordId);
        LocalDateTime at = parse(r.s("exitTime"));
        return exitDetail(rec, at == null ? LocalDateTime.now() : at);
    }

    Object stats(Req r, boolean month) {
        Park p = park(r);
        List<Object> out = new ArrayList<>();
        // One row per day, or per month in month mode, for the periods days() yields from
        // beginTime to endTime.
        for (LocalDate d : days(r.s("beginTime"), r.s("endTime"), month)) {
            List<ParkRecord> gone = all(st.records, x -> x.parkId.equals(p.id) && inPeriod(x.outTime, d, month));
            double should = 0, unpaid = 0, real = 0; int[] rel = new int[6];
            // rel is indexed by releaseType, so a type string is counted under its own number. The
            // unpaid total counts only owe not yet settled.
            for (ParkRecord x : gone) { should += x.shouldPay; if (!x.owePaid) unpaid += x.oweAmount; rel[Integer.parseInt(x.releaseType)]++; }
            // realPay sums payments timed in the period, whichever period the car left in, so an
            // owe settled later counts on its payment day.
            for (Payment y : st.payments) if (y.parkId.equals(p.id) && inPeriod(y.time, d, month)) real += y.amount;
            // inCount counts entries in the period, independent of the exits counted above.
            int in = all(st.records, x -> x.parkId.equals(p.id) && inPeriod(x.inTime, d, month)).size();
            // the stand-in keeps no month-card renewals nor stored-value cards, so those counts are 0
            out.add(o("cardCarRechargeCount", "0", "cardCarRechargeOnlineCount", "0", "errorReleaseCount", String.valueOf(rel[3] + rel[4]),
                    "feeReleaseCount", String.valueOf(rel[2]), "freeReleaseCount", String.valueOf(rel[3]), "inCount", String.valueOf(in),
                    "monthOnlineRenewalCount", "0", "monthRenewalCount", "0", "normalReleaseCount", String.valueOf(rel[1]),
                    "outCount", String.valueOf(gone.size()), "parkName", p.name, "realPay", money(real), "shouldPay", money(should),
                    "staticDate", month ? d.toString().substring(0, 7) : d.toString(), "unPayAmount", money(unpaid)));
        }
        return out;
    }

    /**
     * Report pages default to page 1 with 20 rows, read from current and size.
     */
    Map<String, Object> reportPage(Req r, List<?> l) { return page(l, r.i("current", 1), r.i("size", 20)); }

    /**
     * Several paths share one handler: the two carin routes, the four exit routes and three of the
     * pay-info routes.
     */
    void register() {
        // ================= UserApi =================
        s.post("/road/inout/pdaLogin", r -> {
            // A wrong account and a wrong password give the same 400 message.
            String acc = r.need("userName", "请输入账号"), pwd = r.need("password", "请输入密码");
            Operator op = first(st.operators, x -> x.account.equals(acc));
            if (op == null || !op.password.equals(pwd)) throw fail(400, "账号或密码错误");
            // The new token maps to the operator id. Earlier tokens of the same operator are kept,
            // so several sessions can be live at once.
            String token = newToken();
            st.tokens.put(token, op.id);
            return o("user", o("CPID", op.cpid, "RecordID", op.id, "UserAccount", op.account, "UserName", op.name),
                    "listPark", parkList(op, null), "token", token, "payUrl", st.baseUrl + "pay", "baiduKnowKey", null);
        });
        // the plate-recognition licence server: it never grants a licence
        s.get("/road/inout/getPlateKnowAuth", r -> { throw fail(403, "未授权"); });
        // This list pages with curPage and pageSize, not the current and size used by the reports,
        // and filters by parkName.
        s.post("/road/inout/getUserParkList", r -> page(parkList(r.op, r.s("parkName")), r.i("curPage", 1), r.i("pageSize", 20)));
        // Sets the operator's signed park and appends a sign-in entry; earlier open sign-ins of
        // the same operator are not closed here.
        s.post("/road/inout/signInPark", r -> {
            Park p = park(r);
            r.op.signedParkId = p.id;
            SignIn si = new SignIn(); si.userId = r.op.id; si.userName = r.s("userName"); si.parkId = p.id; si.imei = r.s("imei");
            si.pushToken = r.s("pushToken"); si.deviceType = r.s("deviceType"); si.signRecordId = r.s("signRecordId"); si.time = now();
            st.signIns.add(si);
            return o("onlineFlag", p.onlineFlag, "parkId", p.id);
        });
        s.post("/wirepark/inout/signOutUser", r -> {
            // Stamps the sign-out time on every open sign-in of this operator, in any park.
            for (SignIn si : st.signIns) if (si.userId.equals(r.op.id) && si.signOutTime == null) si.signOutTime = now();
            r.op.signedParkId = null;
            return null;
        });
        s.post("/road/inout/checkRemoveAccount", r -> {
            String acc = r.need("userName", "请输入账号"), pwd = r.need("password", "请输入密码");
            Operator op = first(st.operators, x -> x.account.equals(acc));
            if (op == null || !op.password.equals(pwd)) throw fail(400, "账号或密码错误");
            // Compared by identity: the credentials must resolve to the very operator object
            // behind the token.
            if (op != r.op) throw fail(403, "只能注销当前登录账号");
            return null;
        });
        // Refuses any userId but the token's own. It then removes the operator and every token
        // mapping to it, so other sessions of the account stop working too.
        s.post("/road/inout/removeAccount", r -> {
            String id = r.need("userId", "用户编号不能为空");
            if (!id.equals(r.op.id)) throw fail(403, "只能注销当前登录账号");
            st.operators.remove(r.op);
            st.tokens.values().removeIf(id::equals);
            return null;
        });
        s.post("/road/inout/updatePwd", r -> {
            // Another existing operator's userId gives 403, while an unknown or absent userId
            // falls back to the token operator. A missing oldPassword never matches and gives 400.
            Operator op = st.operator(r.s("userId")) != null ? st.operator(r.s("userId")) : r.op;
            if (op != r.op) throw fail(403, "只能修改当前账号密码");
            if (!op.password.equals(r.s("oldPassword"))) throw fail(400, "原密码错误");
            op.password = r.need("password", "新密码不能为空");
            return null;
        });
        s.post("/cloudplate/opera/getMonthPlateInfo", r -> {
            String plate = r.need("plateNumber", "请输入车牌号码"), parkId = r.s("parkId");
            List<Object> l = new ArrayList<>();
            // Without a parkId the search covers the operator's parks; a named parkId filters to
            // that park alone. has() decides the plate match.
            for (MonthPlate m : st.monthPlates)
                if ((parkId == null || parkId.isBlank() ? r.op.parkIds.contains(m.parkId) : m.parkId.equals(parkId)) && has(m.plate, plate))
                    l.add(o("plateNumber", m.plate, "feeTypeName", m.feeTypeName, "carTypeName", m.carTypeName, "mobile", m.mobile));
            return l;
        });
        // plate correction during a call: recordId is the call's room id (or a record id); the car at that gate gets the new plate
        s.post("/cloudplate/opera/upatePlateInfo", r -> {
            // The id is first taken as a call; the record is then resolved in order: the call's
            // ioRecordId, the id as a record id, then the car at the call's gate, or at gateId
            // when no call matches.
            String id = r.need("recordId", "记录编号不能为空");
            CallRoom c = first(st.rooms, x -> x.id.equals(id));
            Gate g = c != null ? st.gate(c.parkId, c.gateId) : r.s("gateId") != null ? st.gateAnywhere(r.s("gateId")) : null;
            ParkRecord rec = c != null && c.ioRecordId != null ? st.record(c.ioRecordId) : st.record(id);
            if (rec == null && g != null) rec = st.record(g.recordId);
            if (rec == null) throw fail(404, "未找到车辆记录");
            park(r, rec.parkId);
            changePlate(rec, r.s("newPlateNumber"), r.op.id);
            return null;
        });
        s.post("/cloudplate/opera/getEvent", r -> {
            String plate = r.need("plateNumber", "请输入车牌号码"), parkId = r.s("parkId");
            List<Object> l = new ArrayList<>();
            // Walks the event list from its end backwards, so the answer lists later-appended
            // events first.
            for (int i = st.events.size() - 1; i >= 0; i--) {
                PlateEvent e = st.events.get(i); Park p = st.park(e.parkId);
                if ((parkId == null || parkId.isBlank() ? r.op.parkIds.contains(e.parkId) : e.parkId.equals(parkId)) && has(e.plate, plate))
                    l.add(o("plateNumber", e.plate, "carTypeName", e.carTypeName, "recTime", e.time, "iOStateName", e.ioStateName,
                            "ParkingName", p.name, "carModelName", e.carModelName, "gateName", gateName(p, e.gateId), "remark", e.remark));
            }
            return l;
        });
        // The call is named by cloudRecordId here, where the other call routes use recordId.
        s.post("/cloudplate/seat/getAppGateInfo", r -> gateInfo(room(r, "cloudRecordId")));
        s.post("/cloudplate/app/createDeviceRoom", r -> {
            // The gate is searched in all parks; the rights check then runs on the park that owns
            // it.
            Gate g = st.gateAnywhere(r.need("gateId", "通道编号不能为空"));
            if (g == null) throw fail(404, "通道不存在");
            Park p = park(r, st.parkOfGate(g.id).id);
            CallRoom c = st.addCall(p.id, g.id);
            c.createdBy = r.op.id; c.dealState = "1"; // called from the handheld: already being handled by its operator
            return call(c);
        });
        s.post("/cloudplate/app/receiveRoom", r -> {
            CallRoom c = room(r, "recordId");
            // A completed ("10") or cancelled ("2") call cannot be taken; any other state becomes
            // "1" under this operator.
            if ("10".equals(c.dealState) || "2".equals(c.dealState)) throw fail(409, "通话已结束");
            c.dealState = "1"; c.receivedBy = r.op.id;
            return null;
        });
        // Completion is unconditional, even for a cancelled call.
        s.post("/cloudplate/app/completeRoom", r -> { room(r, "recordId").dealState = "10"; return null; });
        s.post("/cloudplate/app/cancelDeviceRoom", r -> {
            CallRoom c = room(r, "recordId");
            // Cancelling leaves a completed call completed, so "10" is never overwritten.
            if (!"10".equals(c.dealState)) c.dealState = "2";
            return null;
        });
        s.get("/road/pdaPlatformInfo/getLastVersion", r -> {
            Version v = st.version; int have;
            // A missing version makes trim() throw, which is caught like a non-numeric one, so
            // both count as 0. Any versionCode above 0 then offers the update.
            try { have = Integer.parseInt(r.s("version").trim()); } catch (RuntimeException e) { have = 0; }
            return o("lastVersion", v.lastVersion, "platformCode", v.platformCode, "platformName", v.platformName,
                    "updateState", have < v.versionCode ? "1" : "0", "updateUrl", st.baseUrl + "download/" + v.file);
        });
        // PlatformInfoEntity declares no field; the platform's name and code are what the names suggest
        s.get("/road/pdaPlatformInfo/platformInfo", r -> o("platformCode", st.version.platformCode,
                "platformName", st.version.platformName, "imei", r.s("imei")));

        // ================= ParkApi =================
        s.get("/nowiring/inout/getAppGateList", r -> {
            // One channel entry per gate of the park, in the park's gate order.
            Park p = park(r); List<Object> l = new ArrayList<>();
            for (Gate g : p.gates) l.add(channel(p, g));
            return l;
        });
        s.post("/wirepark/inout/registerGate", r -> {
            Park p = park(r);
            String imei = r.s("imei"), uid = opId(r, "userId");
            // Drops the earlier registration of the same park, operator and device first, so
            // repeated calls leave a single entry.
            st.gateRegistrations.removeIf(x -> x.parkId.equals(p.id) && x.userId.equals(uid) && same(x.imei, imei));
            GateRegistration g = new GateRegistration(); g.parkId = p.id; g.userId = uid; g.imei = imei;
            g.pushToken = r.s("pushToken"); g.deviceType = r.s("deviceType"); g.time = now();
            st.gateRegistrations.add(g);
            return null;
        });
        s.post("/wirepark/inout/signOutGate", r -> {
            Park p = park(r); String imei = r.s("imei");
            // the operator of the token signs out his own registration (of this device, when it names one)
            st.gateRegistrations.removeIf(x -> x.parkId.equals(p.id) && x.userId.equals(r.op.id) && (imei == null || imei.isBlank() || same(x.imei, imei)));
            return null;
        });
        s.get("/road/inout/todayIncomeAnalysis", r -> {
            Park p = park(r); LocalDate d = LocalDate.now(); double real = 0, unpaid = 0, discount = 0;
            // Real income counts today's payments; unpaid and discount come only from records that
            // left today.
            for (Payment y : st.payments) if (y.parkId.equals(p.id) && onDay(y.time, d)) real += y.amount;
            for (ParkRecord x : st.records) if (x.parkId.equals(p.id) && onDay(x.outTime, d)) { discount += x.discount; if (!x.owePaid) unpaid += x.oweAmount; }
            return List.of(o("name", "实收金额", "value", money(real)), o("name", "未收金额", "value", money(unpaid)), o("name", "折扣金额", "value", money(discount)));
        });
        s.get("/road/inout/todayReleaseAnalysis", r -> {
            Park p = park(r); int[] n = new int[6];
            // Counts releases of today's exits by type, but only types 1 to 4 are returned.
            for (ParkRecord x : st.records) if (x.parkId.equals(p.id) && onDay(x.outTime, LocalDate.now())) n[Integer.parseInt(x.releaseType)]++;
            return List.of(o("name", "正常出场", "value", String.valueOf(n[1])), o("name", "收费放行", "value", String.valueOf(n[2])),
                    o("name", "免费放行", "value", String.valueOf(n[3])), o("name", "欠费放行", "value", String.valueOf(n[4])));
        });
        s.get("/road/inout/todayIOAnalysis", r -> {
            Park p = park(r); int[] in = new int[24], out = new int[24]; LocalDate d = LocalDate.now();
            // Buckets today's entries and exits by hour, 0 to 23; a car that entered earlier but
            // left today counts only as an exit.
            for (ParkRecord x : st.records) if (x.parkId.equals(p.id)) {
                if (onDay(x.inTime, d)) in[parse(x.inTime).getHour()]++;
                if (onDay(x.outTime, d)) out[parse(x.outTime).getHour()]++;
            }
            List<String> h = new ArrayList<>(), a = new ArrayList<>(), b = new ArrayList<>();
            for (int i = 0; i < 24; i++) { h.add(String.valueOf(i)); a.add(String.valueOf(in[i])); b.add(String.valueOf(out[i])); }
            return o("hoursList", h, "inTotalList", a, "outTotalList", b);
        });
        s.get("/road/inout/queryCarTypeList", r -> {
            List<Object> l = new ArrayList<>();
            for (CarType t : park(r).carTypes) l.add(o("CarTypeID", t.id, "CarTypeName", t.name));
            return l;
        });
        s.get("/road/inout/queryCarModelList", r -> {
            List<Object> l = new ArrayList<>();
            for (CarModel m : park(r).carModels) l.add(o("CarModelID", m.id, "CarModelName", m.name));
            return l;
        });
        s.get("/road/inout/getGateList", r -> {
            Park p = park(r); List<Object> l = new ArrayList<>();
            for (Gate g : p.gates) l.add(o("parkId", p.id, "areaname", g.areaName, "areaid", g.areaId, "boxname", g.boxName,
                    "boxid", g.boxId, "gatename", g.name, "gateid", g.id, "iostate", g.iostate));
            return l;
        });
        // vehicle info = the plate's month-card registration in this park; none gives an empty entity (the app shows 暂无该车数据).
        // carTypeName carries the card's class (e.g. 月租车): the screen labels it 车类型.
        s.post("/road/inout/carvehicle1", r -> {
            Park p = park(r); String plate = r.need("plateNo", "请填写车牌号码");
            // With several registrations, the one with the greatest endDate as a string wins, and
            // a null endDate sorts as "". No registration answers an empty object, not an error.
            MonthPlate m = all(st.monthPlates, x -> x.parkId.equals(p.id) && same(x.plate, plate)).stream()
                    .max(Comparator.comparing((MonthPlate x) -> x.endDate == null ? "" : x.endDate)).orElse(null);
            if (m == null) return o();
            return o("addreess", m.address, "carTypeName", m.feeTypeName, "endDate", m.endDate, "mobile", m.mobile, "parkId", p.id,
                    "parkLot", m.parkLot, "pkname", p.name, "plateNo", m.plate, "userName", m.userName);
        });
        // entry: CarRoadInParams; recordId (a berth's guid) is not used: an entry always opens a new record
        Handler carIn = r -> { Park p = park(r); return carEntry(entry(r, p, r.need("carTypeId", "车类不能为空"))); };
        s.post("/road/inout/carin", carIn);
        s.post("/roadpark/inout/carin", carIn);
        s.post("/roadpark/inout/cashOutCar", this::exit);
        s.post("/roadpark/inout/fee", this::exit);
        s.post("/road/inout/wirecarout", this::exit);
        s.post("/road/inout/carout", this::exit);
        // Reads the multipart part "file"; the park folder comes from the query parameter
        // parkingId, not the body, and the answer is what savePhoto returns.
        s.post("/wxa/photo/postfile", r -> {
            byte[] f = r.parts.get("file");
            if (f == null || f.length == 0) throw fail(400, "请选择上传文件");
            return s.savePhoto(r.q.get("parkingId"), r.fileNames.get("file"), f);
        });
        // Only getBerthOutPayInfo tries recordId before the plate.
        s.post("/roadpark/inout/getPayInfoByPlate", r -> payInfo(r, false));
        s.post("/nowiring/inout/getPayInfoByPlate", r -> payInfo(r, false));
        s.post("/road/inout/getOutPayInfo", r -> payInfo(r, false));
        s.post("/road/inout/getBerthOutPayInfo", r -> payInfo(r, true));
        s.post("/road/inout/feeOwe", r -> {
            List<ParkRecord> l = owedRecords(r.s("escapeIds"));
            // An amount is optional, but when sent it must equal the owe total within 0.005. For
            // example, owes 3.5 and 4 accept 7.5 but refuse 7.4.
            if (r.s("amount") != null && Math.abs(num(r.s("amount")) - st.sumOwe(l)) > 0.005) throw fail(400, "支付金额与欠费金额不符");
            String t = now();
            // All records get one shared payment time; payWay "2" is booked as online, anything
            // else as cash.
            for (ParkRecord x : l) settleOwe(x, "2".equals(r.s("payWay")) ? "线上支付" : "现金", opId(r, "userId"), t, null);
            return null;
        });
        s.post("/road/inout/feeOweQRkey1", r -> {
            List<ParkRecord> l = owedRecords(r.s("escapeIds"));
            List<String> ids = new ArrayList<>(); for (ParkRecord x : l) ids.add(x.id);
            // One online order covers the summed owe of all chosen records, filed under the park
            // of the first one.
            return o("qrFeeCode", st.order("owe", l.get(0).parkId, ids, st.sumOwe(l)).qrFeeCode);
        });
        s.post("/road/inout/feeOweOrderPayStatus", r -> {
            List<String> ids = ids(r.s("escapeIds"));
            // The paid order must list exactly these ids in the same order; the same records in
            // another order do not match and give 300.
            OnlineOrder ord = first(st.orders, x -> x.paid && x.kind.equals("owe") && x.recordIds.equals(ids));
            if (ord == null) throw fail(300, "未支付");
            // The settled flag makes repeat polls harmless: a second poll finds nothing left to
            // book. Records already settled by other means are skipped.
            if (!ord.settled) {
                ord.settled = true;
                String t = ord.payTime != null ? ord.payTime : now();
                for (String id : ids) { ParkRecord x = st.record(id); if (x != null && !x.owePaid) settleOwe(x, "线上支付", r.op.id, t, ord.orderNo); }
            }
            return null;
        });
        s.post("/wirepark/inout/inOutGate", r -> {
            Park p = park(r); Gate g = st.gate(p.id, r.need("gateId", "通道编号不能为空"));
            if (g == null) throw fail(404, "通道不存在");
            String io = r.need("inOut", "请选择开闸或关闸");
            // "1" opens and "2" closes; the gate keeps the last command as its state.
            if (!io.equals("1") && !io.equals("2")) throw fail(400, "开关闸指令错误");
            g.state = io;
            ParkRecord at = st.record(g.recordId);
            GateCommand c = new GateCommand(); c.gateId = g.id; c.parkId = p.id; c.inOut = io; c.operatorId = r.op.id;
            c.plate = at == null ? null : at.plate; c.time = now();
            st.gateCommands.add(c);
            // Every command is logged, but a plate event is written only when a car record is at
            // the gate.
            if (at != null) st.event(at, io.equals("1") ? "开闸" : "关闸", g.id, "手动" + (io.equals("1") ? "开闸" : "关闸"));
            return null;
        });
        s.get("/road/inout/allOut", r -> {
            Park p = park(r); String op = opId(r, "userId");
            // Closes every open record of the park at the current time; false marks the exit free,
            // where batchArrearageOut passes true to leave it owed.
            for (ParkRecord x : st.open(p.id)) st.forceClose(x, LocalDateTime.now(), op, false, "批量免费出场");
            return null;
        });
        s.get("/road/inout/batchArrearageOut", r -> {
            Park p = park(r); String op = opId(r, "userId");
            for (ParkRecord x : st.open(p.id)) st.forceClose(x, LocalDateTime.now(), op, true, "批量欠费出场");
            return null;
        });
        // home figures; orderNums = payments taken in this park today (the plainest reading of 缴费订单)
        s.post("/road/inout/getParkBitNum", r -> {
            Park p = park(r); int in = st.inCount(p), total = st.total(p);
            long orders = st.payments.stream().filter(y -> y.parkId.equals(p.id) && onDay(y.time, LocalDate.now())).count();
            // leftNums is clamped at zero when the in-park count exceeds the park's total.
            return o("parkId", p.id, "parkName", p.name, "leftNums", String.valueOf(Math.max(0, total - in)), "total", String.valueOf(total),
                    "inNums", String.valueOf(in), "orderNums", String.valueOf(orders));
        });
        // owed records of the plate in every park (each item names its park; the app refuses to pay two parks at once)
        s.get("/road/inout/getOweList", r -> {
            String plate = r.need("plateNumber", "请填写车牌号码");
            // Each item carries its own park; totalOwnPay sums across all of them, and the echoed
            // plate is trimmed and upper-cased.
            List<ParkRecord> l = st.owes(plate); List<Object> items = new ArrayList<>();
            for (ParkRecord x : l) { Park p = st.park(x.parkId);
                items.add(o("berthCode", berthCode(p, x.berthId), "inTime", x.inTime, "isChecked", false, "outTime", x.outTime,
                        "owePay", money(x.oweAmount), "parkId", p.id, "parkName", p.name, "plateNumber", x.plate, "recordId", x.id,
                        "stopInfo", stay(x.inTime, x.outTime))); }
            return o("count", String.valueOf(l.size()), "list", items, "plateNumber", plate.trim().toUpperCase(), "totalOwnPay", money(st.sumOwe(l)));
        });
        // ---- stock-take: checkFlag "0" counted, "22" not counted; query state "1" all, "0" counted, "22" not counted ----
        s.get("/roadpark/inout/warebegin", r -> {
            // Starting a stock-take marks every open record uncounted and clears its check time,
            // so a restart begins the count afresh.
            Park p = park(r); p.stocktakeActive = true;
            for (ParkRecord x : st.open(p.id)) { x.checkFlag = "22"; x.checkTime = null; }
            return null;
        });
        s.get("/roadpark/inout/wareend", r -> {
            Park p = park(r);
            // Ending without an active stock-take gives 400; ending only clears the flag and
            // leaves the counts.
            if (!p.stocktakeActive) throw fail(400, "盘点未开始");
            p.stocktakeActive = false;
            return null;
        });
        s.get("/roadpark/inout/autoOutCars", r -> {
            Park p = park(r);
            if (!p.stocktakeActive) throw fail(400, "盘点未开始");
            LocalDateTime t = parse(r.s("exitTime")); String op = opId(r, "operatorId");
            // Every open record not marked "0" is closed as free, including one entered during the
            // stock-take with no flag. The exit time is clamped to the entry time, or is now when
            // not sent.
            for (ParkRecord x : st.open(p.id)) if (!"0".equals(x.checkFlag)) {
                LocalDateTime out = t == null ? LocalDateTime.now() : t.isBefore(parse(x.inTime)) ? parse(x.inTime) : t;
                st.forceClose(x, out, op, false, "盘点自动出场");
            }
            return null;
        });
        // stock-take registration: a car found in the park; a car without an open record gets one
        s.post("/roadpark/inout/wareInput", r -> {
            Park p = park(r);
            if (!p.stocktakeActive) throw fail(400, "盘点未开始");
            ParkRecord x = st.openByPlate(p.id, r.need("plateNumber", "请填写车牌号码"));
            // A car without an open record is entered as a 临时车, or with the park's first car type
            // if none has that name. The entry runs all of entry()'s checks.
            if (x == null) {
                CarType t = first(p.carTypes, c -> c.name.equals("临时车"));
                x = entry(r, p, (t != null ? t : p.carTypes.get(0)).id);
            }
            x.checkFlag = "0"; x.checkTime = now();
            return null;
        });
        s.get("/roadpark/inout/waregetStaticRecord", r -> {
            Park p = park(r); String state = r.s("state"); List<Object> l = new ArrayList<>();
            for (ParkRecord x : st.open(p.id)) {
                // A record with no flag, such as one entered during the stock-take, counts as not
                // counted and is reported with checkFlag "1".
                boolean counted = "0".equals(x.checkFlag);
                if ("0".equals(state) && !counted || "22".equals(state) && counted) continue;
                l.add(o("EntranceTime", x.inTime, "LastUpdateTime", x.checkTime != null ? x.checkTime : x.inTime, "PlateNumber", x.plate,
                        "RecordID", x.id, "checkFlag", x.checkFlag == null ? "1" : x.checkFlag));
            }
            return l;
        });
        s.get("/roadpark/inout/getWareTotal", r -> {
            // allInTotal comes from the store's in-park count, while the two other figures count
            // open records. The three need not add up.
            Park p = park(r); List<ParkRecord> open = st.open(p.id);
            long counted = open.stream().filter(x -> "0".equals(x.checkFlag)).count();
            return o("allInTotal", String.valueOf(st.inCount(p)), "noWareTotal", String.valueOf(open.size() - counted), "wareTotal", String.valueOf(counted));
        });
        s.get("/roadpark/inout/warePlate", r -> {
            Park p = park(r);
            if (!p.stocktakeActive) throw fail(400, "盘点未开始");
            ParkRecord x = openRecord(r, p, true);
            String state = r.need("state", "状态不能为空");
            // Here state "1" means counted (flag "0") and "0" means not counted (flag "22"), the
            // reverse of the flag codes.
            if (state.equals("1")) x.checkFlag = "0"; else if (state.equals("0")) x.checkFlag = "22"; else throw fail(400, "状态错误");
            x.checkTime = now();
            return null;
        });
        s.get("/roadpark/inout/updateParkNum", r -> {
            Park p = park(r); int n;
            try { n = Integer.parseInt(r.need("realInNum", "请输入在场数量").trim()); } catch (NumberFormatException e) { throw fail(400, "在场数量格式错误"); }
            if (n < 0) throw fail(400, "在场数量格式错误");
            // Stores the difference between the reported and the recorded count. For example, 40
            // reported with 37 open records gives an offset of 3.
            p.inNumOffset = n - st.open(p.id).size();
            return null;
        });

        // ================= BerthApi =================
        // the owner's payment code scanned by the handheld: an unpaid order of the online-payment service
        s.post("/road/inout/scanCode", r -> {
            ParkRecord x = st.record(r.need("recordId", "记录编号不能为空"));
            if (x == null || x.outTime != null) throw fail(404, "未找到该车辆在场记录");
            park(r, x.parkId);
            String code = r.need("code", "付款码不能为空");
            // Without pay, the order is for the unpaid part as of now. The scanned code is
            // attached to a new unpaid online order; nothing is paid here.
            double amount = r.s("pay") != null ? num(r.s("pay")) : amounts(x)[2];
            st.order("exit", x.parkId, List.of(x.id), amount).authCode = code;
            return null;
        });
        s.get("/road/inout/checkOnlinePay", r -> {
            ParkRecord x = st.record(r.need("ioRecordId", "记录编号不能为空"));
            if (x == null) throw fail(404, "订单不存在");
            // Answers 300 until a paid exit order exists for the record; closed records can be
            // checked too.
            if (st.paidOrders("exit", x.id).isEmpty()) throw fail(300, "未支付");
            return o("payAmount", money(st.paidOnline(x)), "ioRecordId", x.id);
        });
        // berths: RecordID is the berth's id, guid the id of the record on it; berth_status "1" taken / "0" free;
        // active_status "1" = the sensor sees a car that has no record (待录入); OwnFlag "1" = the plate owes; orderStatus "2" = paid online
        s.post("/road/inout/downSernorBerth", r -> {
            // One entry per berth, optionally filtered by area. A berth with no open record
            // reports as free even when its sensor sees a car, and that case sets active_status
            // "1".
            Park p = park(r); String area = r.s("areaId"); List<Object> l = new ArrayList<>();
            for (Berth b : p.berths) {
                if (area != null && !area.isBlank() && !area.equals(b.areaId)) continue;
                ParkRecord x = st.openOnBerth(p.id, b.id);
                double online = x == null ? 0 : st.paidOnline(x);
                l.add(o("OwnFlag", x != null && !st.owes(x.plate).isEmpty() ? "1" : "0", "RecordID", b.id,
                        "active_status", x == null && b.sensorOccupied ? "1" : "0", "area_id", b.areaId, "berth_code", b.code,
                        "berth_status", x == null ? "0" : "1", "car_type", x == null ? null : st.typeName(p, x.carTypeId),
                        "guid", x == null ? null : x.id, "imge_url", photo(x), "in_time", x == null ? null : x.inTime, "locker_code", null,
                        "orderStatus", online > 0 ? "2" : "1", "park_id", p.id, "platenumber", x == null ? null : x.plate,
                        "prepay", money(online), "sensor_beat_time", now(), "sensor_status", b.sensorOccupied ? "1" : "0",
                        "sensors_code", b.sensorCode, "sensors_in_time", x == null ? null : x.inTime, "sensors_out_time", null));
            }
            return l;
        });

        // ================= ReportApi =================
        // the enterStartTime/enterEndTime range applies to entrance times; searchKey matches the plate
        s.post("/road/static/searchParkPayRecord", r -> {
            Park p = park(r); List<Object> l = new ArrayList<>();
            List<Payment> pays = all(st.payments, y -> y.parkId.equals(p.id));
            // Payments are sorted by time string, newest first, and each row describes one
            // payment. Filtering by plate and entry time uses the payment's record.
            pays.sort(Comparator.comparing((Payment y) -> y.time).reversed());
            for (Payment y : pays) {
                ParkRecord x = st.record(y.recordId);
                if (!has(x.plate, r.s("searchKey")) || !inRange(x.inTime, r)) continue;
                l.add(o("amount", money(x.shouldPay), "discountAmount", money(x.discount), "entranceTime", x.inTime, "exitTime", x.outTime,
                        "operator", st.opName(y.operatorId), "orderno", y.orderNo, "parkName", p.name, "payAmount", money(y.amount),
                        "payTime", y.time, "payWayName", y.payWayName, "plateNumber", x.plate, "stopTime", stay(x.inTime, x.outTime),
                        "unPayAmount", money(amounts(x)[2])));
            }
            return reportPage(r, l);
        });
        s.post("/road/static/searchInOutRecords", r -> {
            // Every record of the park, open or closed, whose plate and entry time pass the
            // filters, newest first, shown as access entries.
            Park p = park(r); List<ParkRecord> l = all(st.records, x -> x.parkId.equals(p.id) && has(x.plate, r.s("searchKey")) && inRange(x.inTime, r));
            l.sort(newestFirst()); List<Object> out = new ArrayList<>();
            for (ParkRecord x : l) out.add(access(x));
            return reportPage(r, out);
        });
        // abnormal exits: 免费放行 and 欠费放行 (batch and stock-take exits included)
        s.post("/road/static/searchExceptionRelease", r -> {
            // Abnormal exits are release types "3" and "4", so batch and stock-take closes appear
            // here as well.
            Park p = park(r); List<ParkRecord> l = all(st.records, x -> x.parkId.equals(p.id) && ("3".equals(x.releaseType) || "4".equals(x.releaseType))
                    && has(x.plate, r.s("searchKey")) && inRange(x.inTime, r));
            l.sort(newestFirst()); List<Object> out = new ArrayList<>();
            for (ParkRecord x : l) out.add(access(x));
            return reportPage(r, out);
        });
        s.post("/road/static/searchParkEscapeRecord", r -> {
            // Any record that ever owed is listed, with payState telling whether the owe is
            // settled.
            Park p = park(r); List<ParkRecord> l = all(st.records, x -> x.parkId.equals(p.id) && x.oweAmount > 0 && has(x.plate, r.s("searchKey")) && inRange(x.inTime, r));
            l.sort(newestFirst()); List<Object> out = new ArrayList<>();
            for (ParkRecord x : l) out.add(o("recordId", x.id, "parkName", p.name, "plateNumber", x.plate, "inTime", x.inTime, "outTime", x.outTime,
                    "ownpay", money(x.oweAmount), "payTime", x.owePayTime, "payState", x.owePaid ? "1" : "0", "stopTime", stay(x.inTime, x.outTime)));
            return reportPage(r, out);
        });
        // latest intercom calls of the operator's parks, newest first
        s.post("/cloudplate/seat/getAppLatestCall", r -> {
            List<Object> l = new ArrayList<>();
            // Walks from the end of the call list and stops at 50 matches, so the newest calls
            // come first.
            for (int i = st.rooms.size() - 1; i >= 0 && l.size() < 50; i--)
                if (r.op.parkIds.contains(st.rooms.get(i).parkId)) l.add(call(st.rooms.get(i)));
            return l;
        });
        s.get("/road/inout/allParkIn", r -> {
            // Only open records of the park, filtered by plate, each with the plate's owe figures
            // and pay link.
            Park p = park(r); List<ParkRecord> l = all(st.open(p.id), x -> has(x.plate, r.s("searchKey")));
            l.sort(newestFirst()); List<Object> out = new ArrayList<>();
            for (ParkRecord x : l) { List<ParkRecord> owes = st.owes(x.plate);
                out.add(o("RecordID", x.id, "PlateNumber", x.plate, "EntranceTime", x.inTime, "carmodelName", st.modelName(p, x.carModelId),
                        "cartypeName", st.typeName(p, x.carTypeId), "operatorName", st.opName(x.inOperatorId), "ParkingID", p.id, "parkName", p.name,
                        "berth_id", x.berthId, "berth_code", berthCode(p, x.berthId), "escape", String.valueOf(owes.size()),
                        "escapeAmount", money(st.sumOwe(owes)), "qrFeeCode", st.baseUrl + "pay?recordId=" + x.id,
                        "orderStatus", st.paidOnline(x) > 0 ? "2" : "1")); }
            return out;
        });
        // Unlike the call route, this takes a record id only, and it may be closed.
        s.post("/road/inout/updatePlateNumber", r -> {
            ParkRecord x = st.record(r.need("recordId", "记录编号不能为空"));
            if (x == null) throw fail(404, "未找到车辆记录");
            park(r, x.parkId);
            changePlate(x, r.s("newPlateNumber"), r.op.id);
            return null;
        });
        // per operator and day in the park: what the records they let out should have paid, and what they took
        s.post("/road/static/searchUserFeeDaily", r -> {
            Park p = park(r); List<Object> l = new ArrayList<>();
            for (LocalDate d : days(r.s("beginTime"), r.s("endTime"), false))
                for (Operator op : st.operators) {
                    // any is set only by a record or payment of this operator on this day, so
                    // operators without activity get no row.
                    double should = 0, unpaid = 0, cash = 0, online = 0; boolean any = false;
                    for (ParkRecord x : st.records) if (x.parkId.equals(p.id) && op.id.equals(x.outOperatorId) && onDay(x.outTime, d)) {
                        any = true; should += x.shouldPay; if (!x.owePaid) unpaid += x.oweAmount; }
                    for (Payment y : st.payments) if (y.parkId.equals(p.id) && op.id.equals(y.operatorId) && onDay(y.time, d)) {
                        // Payments booked as 现金 count as cash and every other way as online.
                        any = true; if (y.payWayName.equals("现金")) cash += y.amount; else online += y.amount; }
                    if (any) l.add(o("cashPay", money(cash), "date", d.toString(), "onlinePay", money(online), "parkName", p.name,
                            "realPay", money(cash + online), "shouldPay", money(should), "unPayAmount", money(unpaid), "userId", op.id, "userName", op.name));
                }
            return l;
        });
        // Day and month figures share stats(); only the period grouping differs.
        s.post("/road/static/getDayFeeData", r -> stats(r, false));
        s.post("/road/static/getMonthFeeData", r -> stats(r, true));
    }
}
