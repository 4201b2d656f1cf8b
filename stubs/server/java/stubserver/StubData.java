/*
 * Stub: the data side of the local stand-in server (see StubServer). Holds the seed data in memory
 * and computes the reply properties of every SOAP method the app calls from that data and the
 * request: JSON text for the GetRemoteData methods, "true"/"false" and a message for the
 * UpdateInfo methods, and true/false, member id, message for GetUserLogin.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class StubData {
	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	private static final String[] MODEL_LINK = { "LinkID", "LinkUrl", "LinkMode", "LinkNick", "LinkName", "LinkLogo", "LinkType" };
	private static final String[] MODEL_LOGISTICS = { "LogisticsID", "LogisticsUrl", "LogisticsNick", "LogisticsName", "LogisticsLogo", "LogisticsCoverPic" };
	private static final String[] COMPANY_BASE = { "CompanyName", "CompanyNick", "CompanyBusiness", "ContactAddress", "ContactZip", "ContactName", "ContactPhone", "ContactMobile", "ContactFax" };
	/** Request parameter names of UpdateCompanyBase/UserRegisterNew, in the order of COMPANY_BASE. */
	private static final String[] COMPANY_BASE_PARAMS = { "ComName", "ComNick", "ComBusiness", "ContAddress", "ContZip", "ContName", "ContPhone", "ContMobile", "ContFax" };
	private static final String[] USER_INFO = { "RealName", "UserAddress", "UserBirthday", "UserIdCard", "UserMobile", "UserPhone", "UserZip", "IdCardAddress" };
	private static final String[] ACCOUNT = { "AccountNo", "AccountName", "AccountType", "AccountAreaID", "BankSubName", "BankName" };
	private static final String[] ADVERT = { "AdvertTitle", "AdvertOpen", "AdvertInfo", "LookAmount", "ContactName", "ContactUrl", "ContactPhone", "ContactAddress" };

	private final JsonObject db;

	StubData(InputStream seed) {
		db = JsonParser.parseReader(new InputStreamReader(seed, StandardCharsets.UTF_8)).getAsJsonObject();
	}

	/** The reply properties of a SOAP method, or null for an unknown method. */
	synchronized String[] call(String m, Map<String, String> p, String ip) {
		switch (m) {
		case "GetIPAddressByMachine":
			return one(ip);
		case "registerMachineInfo":
			return registerMachine(p);
		case "GetUserLogin":
			return login(p);
		case "GetAppVersion":
			return one(json(pick(db.getAsJsonObject("version"), "VersionCode", "VersionName", "UpdateInfo", "DownloadUrl")));
		case "GetAboutInfo": {
			JsonObject o = new JsonObject();
			o.addProperty("AboutInfo", s(db, "about"));
			return one(json(o));
		}
		case "GetCompanyTypeList": {
			List<JsonObject> out = new ArrayList<JsonObject>();
			for (JsonObject t : rows("types")) {
				if (s(t, "ParentID").equals("0")) {
					out.add(pick(t, "CoverPic", "TypeID", "TypeName"));
				}
			}
			return one(data(limit(out, p.get("strNum"))));
		}
		case "GetCompanyType":
			return one(data(tree("types", "TypeID", "TypeName", "TypeID", p.get("strParentID"))));
		case "GetAreas":
			return one(data(tree("areas", "AreasID", "AreaName", "AreaID", p.get("strParentID"))));
		case "GetAreaCity":
		case "GetAreaHotCity":
			return one(data(cities(m.equals("GetAreaHotCity"), p.get("strNum"))));
		case "GetCheckLevel":
			return one(checkLevel(p));
		case "GetCompanyList":
			return one(companyList(p));
		case "GetCompanyInfo":
			return one(companyInfo(p.get("strCompID")));
		case "GetProductList": {
			List<JsonObject> out = new ArrayList<JsonObject>();
			for (JsonObject r : rows("products")) {
				if (s(r, "CompanyID").equals(p.get("cid"))) {
					out.add(pick(r, "ProductSmallPic", "ProductID", "ProductName"));
				}
			}
			return one(data(limit(out, p.get("num"))));
		}
		case "GetRandomCompany":
			return one(data(peers(p.get("strCid"), p.get("strNum"))));
		case "GetNewProductList": {
			List<JsonObject> out = new ArrayList<JsonObject>();
			for (JsonObject r : rows("products")) {
				out.add(pick(r, "ProductSmallPic", "ProductID", "ProductName", "AddDateTime"));
			}
			out.sort((a, b) -> s(b, "AddDateTime").compareTo(s(a, "AddDateTime")));
			return one(data(limit(out, p.get("num"))));
		}
		case "GetProductInfo": {
			JsonObject r = byId("products", "ProductID", p.get("strProductID"));
			if (r == null) {
				return one("");
			}
			JsonObject o = pick(r, "ProductInfo", "ProductName", "AddDateTime", "ProductSmallPic");
			o.addProperty("CompanyName", s(byId("companies", "CompanyID", s(r, "CompanyID")), "CompanyName"));
			return one(json(o));
		}
		case "GetLogisticsListComm":
			return one(data(limit(logistics(p, true), p.get("num"))));
		case "GetLogisticsList":
			return one(page(logistics(p, false), p));
		case "GetLogisticsInfo":
			return one(logisticsInfo(p.get("strLogisticsID")));
		case "GetOuterLinkList": {
			List<JsonObject> out = new ArrayList<JsonObject>();
			for (JsonObject r : rows("links")) {
				if (none(p.get("strTypeID")) || s(r, "LinkType").equals(p.get("strTypeID"))) {
					out.add(pick(r, MODEL_LINK));
				}
			}
			return one(data(limit(out, p.get("strNum"))));
		}
		case "GetOuterLinkHomeList":
			return one(linkDirectory(p.get("key")));
		case "GetUserAdvertList": {
			List<JsonObject> out = new ArrayList<JsonObject>();
			for (JsonObject r : rows("adverts")) {
				if (s(r, "AdvertOpen").equals("1")) {
					out.add(pick(r, "AdvertID", "LookAmount", "AdvertTitle", "CoverPicture"));
				}
			}
			return one(page(out, p));
		}
		case "GetUserAdvertInfo": {
			JsonObject r = byId("adverts", "AdvertID", p.get("strAdvertID"));
			return one(r == null ? "" : json(pick(r, "AdvertTitle", "AdvertInfo", "ContactName", "ContactPhone", "ContactAddress", "ContactUrl", "PictureList")));
		}
		case "GetUserAdvertInfo1": {
			JsonObject r = byId("adverts", "UserID", p.get("UserID"));
			return one(member(p.get("UserID")) == null ? "" : json(pick(r, ADVERT)));
		}
		case "GetUserInfo": {
			JsonObject u = member(p.get("strUserID"));
			if (u == null) {
				return one("");
			}
			JsonObject o = pick(u, USER_INFO);
			o.addProperty("UserName", s(u, "UserName"));
			o.addProperty("UserAmout", s(u, "UserAmout"));
			return one(json(o));
		}
		case "GetUserAccountInfo": {
			JsonObject u = member(p.get("strUserID"));
			if (u == null) {
				return one("");
			}
			JsonObject o = pick(u, ACCOUNT);
			o.addProperty("AccountAreaName", s(byId("areas", "AreasID", s(u, "AccountAreaID")), "AreaName"));
			return one(json(o));
		}
		case "GetUserAccountType": {
			List<JsonObject> out = new ArrayList<JsonObject>();
			for (JsonObject r : rows("accountTypes")) {
				out.add(pick(r, "TypeID", "TypeName"));
			}
			return one(data(out));
		}
		case "GetCapitalRecordList":
			return one(page(own("records", p, "RecordType", "RecordMode", "RecordAmount", "RecordMode", "RecordTitle", "RecordTime", "UserCurrAmount", "RecordType"), p));
		case "GetCapitalOrderList":
			return one(page(own("orders", p, "OrderType", "OrderState", "OrderAmount", "OrderNo", "OrderTitle", "CreateTime", "PayTime", "OrderType", "OrderState"), p));
		case "GetCompanyBase":
		case "GetCompanyAbout":
		case "GetCompanyArea":
		case "GetCompanyLocation":
			return one(ownCompany(m, p.get("strUserID")));
		case "UserLookAdvert":
			return lookAdvert(p);
		case "PostCapitalOrder":
			return capitalOrder(p);
		case "UserRegisterNew":
			return register(p);
		default:
			return update(m, p);
		}
	}

	// ---- reads

	private String[] registerMachine(Map<String, String> p) {
		JsonArray devices = db.getAsJsonArray("devices");
		for (int i = devices.size() - 1; i >= 0; i--) {
			if (s(devices.get(i).getAsJsonObject(), "strDeviceToken").equals(str(p.get("strDeviceToken")))) {
				devices.remove(i);
			}
		}
		JsonObject d = new JsonObject();
		for (String k : new String[] { "strDeviceToken", "strMachineOsName", "strDeviceBrand", "strAppVersionInfo" }) {
			d.addProperty(k, str(p.get(k)));
		}
		devices.add(d);
		return one("true");
	}

	private String[] login(Map<String, String> p) {
		String name = str(p.get("UserName"));
		String pass = str(p.get("UserPass"));
		if (name.isEmpty() || pass.isEmpty()) {
			return new String[] { "false", "", "请输入用户名和密码" };
		}
		JsonObject u = byId("members", "UserName", name);
		if (u == null || !s(u, "UserPass").equals(pass)) {
			return new String[] { "false", "", "用户名或密码错误" };
		}
		return new String[] { "true", s(u, "UserID"), "" };
	}

	/** Children of a tree node ("0" or none = the roots) with their child and company counts. */
	private List<JsonObject> tree(String table, String idKey, String nameKey, String companyKey, String parent) {
		String pid = none(parent) ? "0" : parent;
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject r : rows(table)) {
			if (!s(r, "ParentID").equals(pid)) {
				continue;
			}
			String id = s(r, idKey);
			int children = 0;
			int companies = 0;
			for (JsonObject c : rows(table)) {
				children += s(c, "ParentID").equals(id) ? 1 : 0;
			}
			for (JsonObject c : rows("companies")) {
				companies += under(table, idKey, s(c, companyKey), id) ? 1 : 0;
			}
			JsonObject o = pick(r, idKey, nameKey);
			o.addProperty("ChildNum", String.valueOf(children));
			o.addProperty("CompanyNum", String.valueOf(companies));
			out.add(o);
		}
		return out;
	}

	/** Cities (children of the provinces); the hot list only the hot ones, at most strNum. */
	private List<JsonObject> cities(boolean hot, String num) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject r : rows("areas")) {
			if (s(byId("areas", "AreasID", s(r, "ParentID")), "ParentID").equals("0") && (!hot || s(r, "Hot").equals("1"))) {
				out.add(pick(r, "AreasID", "AreaName"));
			}
		}
		return hot ? limit(out, num) : out;
	}

	private String checkLevel(Map<String, String> p) {
		String name = str(p.get("strContName")).trim();
		String mobile = str(p.get("strContMobile")).trim();
		JsonObject o = new JsonObject();
		o.addProperty("success", "false");
		o.addProperty("msg", "未查询到该联系人的会员信息");
		for (JsonObject c : rows("companies")) {
			if (!name.isEmpty() && s(c, "ContactName").equals(name) && s(c, "ContactMobile").equals(mobile)) {
				String level = vipName(s(c, "VipLevel"));
				if (level.isEmpty()) {
					o.addProperty("msg", s(c, "CompanyName") + " 尚未成为本站认证会员");
				} else {
					o.addProperty("success", "true");
					o.addProperty("msg", s(c, "CompanyName") + " " + level);
				}
				break;
			}
		}
		return json(o);
	}

	private static String vipName(String level) {
		return level.equals("9") ? "金牌会员" : level.equals("8") ? "银牌会员" : level.equals("7") ? "铜牌会员" : "";
	}

	private String companyList(Map<String, String> p) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject c : rows("companies")) {
			if ((none(p.get("lid")) || p.get("lid").equals(s(c, "BrandLevel")))
					&& (none(p.get("vid")) || p.get("vid").equals(s(c, "VipLevel")))
					&& (none(p.get("tid")) || under("types", "TypeID", s(c, "TypeID"), p.get("tid")))
					&& (none(p.get("aid")) || under("areas", "AreasID", s(c, "AreaID"), p.get("aid")))
					&& match(c, p.get("key"), "CompanyName", "CompanyNick", "CompanyBusiness", "ContactName", "ContactAddress")) {
				JsonObject o = pick(c, "CompanyLogo", "VipLevel", "IsAuther", "CompanyID", "CompanyName", "ContactAddress", "CompanyBusiness");
				o.addProperty("ContactAreaPath", path("areas", "AreasID", "AreaName", s(c, "AreaID"), " "));
				out.add(o);
			}
		}
		out.sort((a, b) -> num(s(b, "VipLevel"), 0) - num(s(a, "VipLevel"), 0));
		return page(out, p);
	}

	private String companyInfo(String id) {
		JsonObject c = byId("companies", "CompanyID", id);
		if (c == null) {
			return "";
		}
		JsonObject o = pick(c, "VipLevel", "CompanyLogo", "CompanyVideoUrl", "CompanyName", "CompanyNick", "CompanyInfo", "ContactName", "ContactMobile",
				"ContactPhone", "ContactFax", "ContactAddress", "CompanyBusiness", "CompanyQQ", "CompanyUrl", "CompanyMail", "MapLatitude", "MapLongitude",
				"CompanyAboutPhoto");
		o.addProperty("AreaPath", path("areas", "AreasID", "AreaName", s(c, "AreaID"), " "));
		return json(o);
	}

	/** Other companies in the same first-level category as the given one. */
	private List<JsonObject> peers(String id, String num) {
		JsonObject c = byId("companies", "CompanyID", id);
		List<JsonObject> out = new ArrayList<JsonObject>();
		if (c == null) {
			return out;
		}
		String top = s(c, "TypeID");
		for (JsonObject t = byId("types", "TypeID", top); t != null && !s(t, "ParentID").equals("0"); t = byId("types", "TypeID", top)) {
			top = s(t, "ParentID");
		}
		for (JsonObject r : rows("companies")) {
			if (r != c && !top.isEmpty() && under("types", "TypeID", s(r, "TypeID"), top)) {
				out.add(pick(r, "CompanyLogo", "CompanyID", "CompanyNick", "VipLevel"));
			}
		}
		return limit(out, num);
	}

	private List<JsonObject> logistics(Map<String, String> p, boolean comm) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject r : rows("logistics")) {
			if ((!comm || s(r, "Comm").equals("1"))
					&& (none(p.get("eid")) || under("areas", "AreasID", s(r, "ExportAreaID"), p.get("eid")))
					&& (none(p.get("iid")) || under("areas", "AreasID", s(r, "ImportAreaID"), p.get("iid")))
					&& match(r, p.get("key"), "LogisticsName", "LogisticsNick", "ContactPhone", "ContactMobile", "ContactZip", "ContactAddress")) {
				out.add(pick(r, MODEL_LOGISTICS));
			}
		}
		return out;
	}

	private String logisticsInfo(String id) {
		JsonObject r = byId("logistics", "LogisticsID", id);
		if (r == null) {
			return "";
		}
		JsonObject o = pick(r, "LogisticsLogo", "LogisticsName", "LogisticsInfo", "LogisticsUrl", "ContactName", "ContactMobile", "ContactPhone",
				"ContactAddress", "LogisticsCoverPic");
		o.addProperty("AreaPath", path("areas", "AreasID", "AreaName", s(r, "AreaID"), " "));
		o.addProperty("AreaImportName", s(byId("areas", "AreasID", s(r, "ImportAreaID")), "AreaName"));
		o.addProperty("AreaExportName", s(byId("areas", "AreasID", s(r, "ExportAreaID")), "AreaName"));
		return json(o);
	}

	/** The links grouped by link type, optionally only those whose name matches key. */
	private String linkDirectory(String key) {
		JsonArray groups = new JsonArray();
		for (JsonObject t : rows("linkTypes")) {
			JsonArray items = new JsonArray();
			for (JsonObject r : rows("links")) {
				if (s(r, "LinkType").equals(s(t, "LinkType")) && match(r, key, "LinkNick", "LinkName")) {
					items.add(pick(r, "LinkID", "LinkUrl", "LinkLogo", "LinkNick", "LinkMode"));
				}
			}
			if (items.size() > 0) {
				JsonObject g = new JsonObject();
				g.addProperty("LinkTypeName", s(t, "LinkTypeName"));
				g.add("LinkItem", items);
				groups.add(g);
			}
		}
		JsonObject o = new JsonObject();
		o.add("data", groups);
		return json(o);
	}

	/** The member's own rows of a table, newest first, filtered by tid and mid. */
	private List<JsonObject> own(String table, Map<String, String> p, String tidKey, String midKey, String... keys) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject r : rows(table)) {
			if (!str(p.get("uid")).isEmpty() && s(r, "UserID").equals(p.get("uid"))
					&& (none(p.get("tid")) || s(r, tidKey).equals(p.get("tid")))
					&& (none(p.get("mid")) || s(r, midKey).equals(p.get("mid")))) {
				out.add(pick(r, keys));
			}
		}
		Collections.reverse(out);
		return out;
	}

	private String ownCompany(String m, String userId) {
		JsonObject u = member(userId);
		if (u == null) {
			return "";
		}
		JsonObject c = companyOf(u, false);
		JsonObject o;
		if (m.equals("GetCompanyBase")) {
			o = pick(c, COMPANY_BASE);
		} else if (m.equals("GetCompanyAbout")) {
			o = pick(c, "CompanyInfo");
		} else if (m.equals("GetCompanyArea")) {
			o = new JsonObject();
			o.addProperty("AreaFullPath", path("areas", "AreasID", null, s(c, "AreaID"), ","));
			o.addProperty("TypeFullPath", path("types", "TypeID", null, s(c, "TypeID"), ","));
		} else {
			o = new JsonObject();
			o.addProperty("MapLatitude", s(c, "MapLatitude").isEmpty() ? "0" : s(c, "MapLatitude"));
			o.addProperty("MapLongitude", s(c, "MapLongitude").isEmpty() ? "0" : s(c, "MapLongitude"));
		}
		return json(o);
	}

	// ---- writes

	private String[] lookAdvert(Map<String, String> p) {
		JsonObject u = member(p.get("UserID"));
		JsonObject a = byId("adverts", "AdvertID", p.get("AdvertID"));
		if (u == null) {
			return fail("请登录后再领取");
		}
		if (a == null || !s(a, "AdvertOpen").equals("1")) {
			return fail("该广告不存在或已关闭");
		}
		for (JsonObject l : rows("looks")) {
			if (s(l, "UserID").equals(s(u, "UserID")) && s(l, "AdvertID").equals(s(a, "AdvertID"))) {
				return fail("您已领取过该广告的红包");
			}
		}
		JsonObject l = new JsonObject();
		l.addProperty("UserID", s(u, "UserID"));
		l.addProperty("AdvertID", s(a, "AdvertID"));
		db.getAsJsonArray("looks").add(l);
		BigDecimal amount = money(s(a, "LookAmount"));
		record(u, amount, "收入", "浏览广告红包：" + s(a, "AdvertTitle"), "1");
		return ok();
	}

	private String[] capitalOrder(Map<String, String> p) {
		JsonObject u = member(p.get("UserID"));
		if (u == null) {
			return fail("请先登录");
		}
		BigDecimal amount;
		try {
			amount = money(str(p.get("Amount")).trim());
		} catch (NumberFormatException e) {
			return fail("请输入正确的提现金额");
		}
		if (amount.compareTo(new BigDecimal(50)) < 0) {
			return fail("提现金额不得少于50元");
		}
		if (amount.compareTo(money(s(u, "UserAmout"))) > 0) {
			return fail("提现金额超出账户余额");
		}
		String time = now();
		JsonObject o = new JsonObject();
		o.addProperty("UserID", s(u, "UserID"));
		o.addProperty("OrderNo", "TX" + time.replaceAll("\\D", "") + rows("orders").size());
		o.addProperty("OrderAmount", amount.toPlainString());
		o.addProperty("OrderTitle", "余额提现");
		o.addProperty("CreateTime", time);
		o.addProperty("PayTime", "");
		o.addProperty("OrderType", "提现");
		o.addProperty("OrderState", "待审核");
		db.getAsJsonArray("orders").add(o);
		record(u, amount.negate(), "支出", "申请提现", "2");
		return ok();
	}

	/** Changes the member's balance and adds the capital record. */
	private void record(JsonObject u, BigDecimal amount, String mode, String title, String type) {
		BigDecimal balance = money(s(u, "UserAmout")).add(amount);
		u.addProperty("UserAmout", balance.toPlainString());
		JsonObject r = new JsonObject();
		r.addProperty("UserID", s(u, "UserID"));
		r.addProperty("RecordAmount", amount.abs().toPlainString());
		r.addProperty("RecordMode", mode);
		r.addProperty("RecordTitle", title);
		r.addProperty("RecordTime", now());
		r.addProperty("UserCurrAmount", balance.toPlainString());
		r.addProperty("RecordType", type);
		db.getAsJsonArray("records").add(r);
	}

	private String[] register(Map<String, String> p) {
		String name = str(p.get("UserName")).trim();
		if (name.isEmpty() || str(p.get("UserPass")).isEmpty()) {
			return fail("用户名和密码不能为空");
		}
		if (byId("members", "UserName", name) != null) {
			return fail("该用户名已被注册");
		}
		JsonObject u = new JsonObject();
		u.addProperty("UserID", nextId("members", "UserID"));
		u.addProperty("UserName", name);
		for (String k : new String[] { "UserPass", "ComNature", "RealName", "UserIdCard", "UserMobile" }) {
			u.addProperty(k, str(p.get(k)));
		}
		u.addProperty("UserAmout", "0.00");
		db.getAsJsonArray("members").add(u);
		if (!str(p.get("ComName")).isEmpty()) {
			copy(p, COMPANY_BASE_PARAMS, companyOf(u, true), COMPANY_BASE);
		}
		return ok();
	}

	/** The UpdateInfo methods that save fields of the member, the member's company or advert. */
	private String[] update(String m, Map<String, String> p) {
		if (!m.equals("PostUserAccountInfo") && !m.equals("PostUserAdvertInfo") && !m.equals("UpdateCompanyInfo") && !m.equals("UpdateCompanyArea")
				&& !m.equals("UpdateCompanyBase") && !m.equals("UpdateLocationInfo") && !m.equals("PostUserInfo") && !m.equals("UpdateCompanyPass")) {
			return null;
		}
		JsonObject u = member(p.get("UserID"));
		if (u == null) {
			return fail("用户不存在，请重新登录");
		}
		switch (m) {
		case "PostUserInfo":
			copy(p, USER_INFO, u, USER_INFO);
			return ok();
		case "UpdateCompanyPass":
			if (!s(u, "UserPass").equals(str(p.get("OldPass")))) {
				return fail("原密码错误");
			}
			if (str(p.get("NewPass")).isEmpty()) {
				return fail("新密码不能为空");
			}
			u.addProperty("UserPass", p.get("NewPass"));
			return ok();
		case "PostUserAccountInfo":
			if (byId("accountTypes", "TypeID", p.get("AccountType")) == null) {
				return fail("请选择账户类型");
			}
			if (str(p.get("AccountName")).isEmpty() || str(p.get("AccountNo")).isEmpty()) {
				return fail("请填写开户名和账号");
			}
			copy(p, ACCOUNT, u, ACCOUNT);
			return ok();
		case "PostUserAdvertInfo": {
			if (str(p.get("AdvertTitle")).isEmpty()) {
				return fail("请填写广告标题");
			}
			try {
				money(str(p.get("LookAmount")));
			} catch (NumberFormatException e) {
				return fail("请输入正确的红包金额");
			}
			JsonObject a = byId("adverts", "UserID", s(u, "UserID"));
			if (a == null) {
				a = new JsonObject();
				String id = nextId("adverts", "AdvertID");
				a.addProperty("AdvertID", id);
				a.addProperty("UserID", s(u, "UserID"));
				a.addProperty("CoverPicture", "/upload/advert/" + id + "_1.jpg");
				a.addProperty("PictureList", "/upload/advert/" + id + "_1.jpg");
				db.getAsJsonArray("adverts").add(a);
			}
			copy(p, ADVERT, a, ADVERT);
			return ok();
		}
		case "UpdateCompanyBase":
			if (str(p.get("ComName")).isEmpty()) {
				return fail("请填写企业名称");
			}
			copy(p, COMPANY_BASE_PARAMS, companyOf(u, true), COMPANY_BASE);
			return ok();
		case "UpdateCompanyInfo":
			companyOf(u, true).addProperty("CompanyInfo", str(p.get("CompanyInfo")));
			return ok();
		case "UpdateCompanyArea":
			if (byId("types", "TypeID", p.get("tid")) == null || byId("areas", "AreasID", p.get("aid")) == null) {
				return fail("请选择所在地区和所属行业");
			}
			companyOf(u, true).addProperty("TypeID", p.get("tid"));
			companyOf(u, true).addProperty("AreaID", p.get("aid"));
			return ok();
		default: // UpdateLocationInfo
			try {
				Long.parseLong(str(p.get("Latitude")));
				Long.parseLong(str(p.get("Longitude")));
			} catch (NumberFormatException e) {
				return fail("请输入正确的经纬度");
			}
			companyOf(u, true).addProperty("MapLatitude", p.get("Latitude"));
			companyOf(u, true).addProperty("MapLongitude", p.get("Longitude"));
			return ok();
		}
	}

	// ---- files named by the data

	/** Every image path ("/upload/...") named anywhere in the data, ';'-lists split. */
	synchronized Set<String> imagePaths() {
		Set<String> out = new HashSet<String>();
		collect(db, out);
		return out;
	}

	private static void collect(JsonElement e, Set<String> out) {
		if (e.isJsonObject()) {
			for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
				collect(en.getValue(), out);
			}
		} else if (e.isJsonArray()) {
			for (JsonElement x : e.getAsJsonArray()) {
				collect(x, out);
			}
		} else if (e.isJsonPrimitive()) {
			for (String v : e.getAsString().split(";")) {
				if (v.startsWith("/upload/")) {
					out.add(v);
				}
			}
		}
	}

	synchronized String updatePath() {
		return URI.create(s(db.getAsJsonObject("version"), "DownloadUrl")).getPath();
	}

	// ---- helpers

	private List<JsonObject> rows(String table) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonElement e : db.getAsJsonArray(table)) {
			out.add(e.getAsJsonObject());
		}
		return out;
	}

	private JsonObject byId(String table, String key, String value) {
		if (value == null || value.isEmpty()) {
			return null;
		}
		for (JsonObject r : rows(table)) {
			if (s(r, key).equals(value)) {
				return r;
			}
		}
		return null;
	}

	private JsonObject member(String id) {
		return byId("members", "UserID", id);
	}

	/** The member's company; with create, a new unranked company is made for a member without one. */
	private JsonObject companyOf(JsonObject u, boolean create) {
		JsonObject c = byId("companies", "CompanyID", s(u, "CompanyID"));
		if (c == null && create) {
			c = new JsonObject();
			c.addProperty("CompanyID", nextId("companies", "CompanyID"));
			db.getAsJsonArray("companies").add(c);
			u.addProperty("CompanyID", s(c, "CompanyID"));
		}
		return c;
	}

	private String nextId(String table, String key) {
		int max = 0;
		for (JsonObject r : rows(table)) {
			max = Math.max(max, num(s(r, key), 0));
		}
		return String.valueOf(max + 1);
	}

	/** True when id is the node anc or lies under it (following ParentID). */
	private boolean under(String table, String idKey, String id, String anc) {
		for (int guard = 0; id != null && !id.isEmpty() && guard < 20; guard++) {
			if (id.equals(anc)) {
				return true;
			}
			JsonObject n = byId(table, idKey, id);
			id = n == null ? null : s(n, "ParentID");
		}
		return false;
	}

	/** Names (nameKey) or ids from the root down to id; ids are wrapped in the separator (",a,b,"). */
	private String path(String table, String idKey, String nameKey, String id, String sep) {
		List<String> parts = new ArrayList<String>();
		for (JsonObject n = byId(table, idKey, id); n != null && parts.size() < 20; n = byId(table, idKey, s(n, "ParentID"))) {
			parts.add(0, s(n, nameKey == null ? idKey : nameKey));
		}
		String joined = String.join(sep, parts);
		return nameKey != null || parts.isEmpty() ? joined : sep + joined + sep;
	}

	private static boolean match(JsonObject o, String key, String... fields) {
		String k = str(key).trim();
		if (k.isEmpty()) {
			return true;
		}
		for (String f : fields) {
			if (s(o, f).contains(k)) {
				return true;
			}
		}
		return false;
	}

	/** "", "0" and "-1" (or an absent parameter) mean no filter. */
	private static boolean none(String v) {
		return v == null || v.isEmpty() || v.equals("0") || v.equals("-1");
	}

	private static void copy(Map<String, String> p, String[] from, JsonObject to, String[] keys) {
		for (int i = 0; i < from.length; i++) {
			to.addProperty(keys[i], str(p.get(from[i])));
		}
	}

	private static JsonObject pick(JsonObject o, String... keys) {
		JsonObject r = new JsonObject();
		for (String k : keys) {
			r.addProperty(k, s(o, k));
		}
		return r;
	}

	private static List<JsonObject> limit(List<JsonObject> rows, String n) {
		int max = num(n, rows.size());
		return max >= 0 && max < rows.size() ? rows.subList(0, max) : rows;
	}

	private static String data(List<JsonObject> rows) {
		JsonObject o = new JsonObject();
		o.add("data", GSON.toJsonTree(rows));
		return json(o);
	}

	/** {"totalCount":n,"data":[...]} with the rows from start, at most limit. */
	private static String page(List<JsonObject> rows, Map<String, String> p) {
		int start = Math.max(0, Math.min(num(p.get("start"), 0), rows.size()));
		int limit = num(p.get("limit"), rows.size());
		int end = limit <= 0 ? rows.size() : Math.min(rows.size(), start + limit);
		JsonObject o = new JsonObject();
		o.addProperty("totalCount", rows.size());
		o.add("data", GSON.toJsonTree(rows.subList(start, end)));
		return json(o);
	}

	private static String json(JsonObject o) {
		return GSON.toJson(o);
	}

	private static String s(JsonObject o, String k) {
		JsonElement e = o == null ? null : o.get(k);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	private static String str(String v) {
		return v == null ? "" : v;
	}

	private static int num(String v, int def) {
		try {
			return Integer.parseInt(str(v).trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private static BigDecimal money(String v) {
		return new BigDecimal(v.isEmpty() ? "0" : v).setScale(2, RoundingMode.HALF_UP);
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static String[] one(String v) {
		return new String[] { v };
	}

	private static String[] ok() {
		return new String[] { "true", "" };
	}

	private static String[] fail(String msg) {
		return new String[] { "false", msg };
	}
}
