/*
 * Converts response bodies from the server into VO objects through static methods that keep no
 * state between calls. Each public method first hands the raw text to parse, then narrows the
 * result with toObject or toArray. It then copies fields through str, strOrNull, strList and the
 * org.json opt getters, so an absent or wrongly typed field falls back to a default instead of
 * throwing. Nested structures go through shared private builders: toMerchant, toFaxingshi,
 * toPaidui, toReservation, toDingdan, toCais, toUserActivity and toLiuyan. The same JSON shape is
 * therefore read the same way wherever it appears.
 */
package com.welritra.quhao.util.tool;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import com.welritra.quhao.vo.AccountVO;
import com.welritra.quhao.vo.AppVersionVO;
import com.welritra.quhao.vo.CaiVO;
import com.welritra.quhao.vo.CaidanVO;
import com.welritra.quhao.vo.Category;
import com.welritra.quhao.vo.Comment;
import com.welritra.quhao.vo.ConfirmDingdanVO;
import com.welritra.quhao.vo.DingdanVO;
import com.welritra.quhao.vo.ErrorVO;
import com.welritra.quhao.vo.FaxingshiHaomaVO;
import com.welritra.quhao.vo.FoodTypeVO;
import com.welritra.quhao.vo.FoodVO;
import com.welritra.quhao.vo.Haoma;
import com.welritra.quhao.vo.HomeHotActivityVO;
import com.welritra.quhao.vo.HomeTabVO;
import com.welritra.quhao.vo.HomeTopZhuantiVO;
import com.welritra.quhao.vo.JiangxiangVO;
import com.welritra.quhao.vo.JieBangDetailVO;
import com.welritra.quhao.vo.JieBangVO;
import com.welritra.quhao.vo.LiuyanVO;
import com.welritra.quhao.vo.Merchant;
import com.welritra.quhao.vo.MerchantActivityVO;
import com.welritra.quhao.vo.MerchantDetailVO;
import com.welritra.quhao.vo.MerchantDiancaiVO;
import com.welritra.quhao.vo.MessageVO;
import com.welritra.quhao.vo.Paidui;
import com.welritra.quhao.vo.PhotoVO;
import com.welritra.quhao.vo.PingpaiMerchantRelVO;
import com.welritra.quhao.vo.QingyuanVO;
import com.welritra.quhao.vo.QuhaoYudingDingdanDeitalsVO;
import com.welritra.quhao.vo.ReservationVO;
import com.welritra.quhao.vo.TopicVO;
import com.welritra.quhao.vo.UserActivityAttenerVO;
import com.welritra.quhao.vo.UserActivityLiuyanListVO;
import com.welritra.quhao.vo.UserActivityVO;
import com.welritra.quhao.vo.WXPaySignResultVO;
import com.welritra.quhao.vo.XuanshangPersonalInfoVO;
import com.welritra.quhao.vo.YudingVO;
import com.welritra.quhao.vo.ZhuantiVO;

/**
 * 把服务器的响应体转成 VO，JSON 的键就是 VO 的字段名。
 * 列表方法在响应体为空、"[]"、"null" 或不是 JSON 数组时返回空列表；
 * 对象方法在响应体不是 JSON 对象时返回 null。缺少的文字字段为 ""。
 */
public class ParseJson {

	/**
	 * Both versions are read with optInt, so a missing or non-numeric field becomes 0; for example
	 * {"android":12} gives android 12 and ios 0.
	 */
	public static AppVersionVO convertToAppVersionVO(String buf) {
		JSONObject o = toObject(buf);
		if (o == null) {
			return null;
		}
		return new AppVersionVO(o.optInt("android"), o.optInt("ios"));
	}

	/**
	 * Only key and cause are read, and any other field in the body is ignored.
	 */
	public static AccountVO geAccountVO(String buf) {
		JSONObject o = toObject(buf);
		if (o == null) {
			return null;
		}
		return new AccountVO(str(o, "key"), str(o, "cause"));
	}

	/**
	 * Reads the same two fields as geAccountVO; a body that parses to a bare string or number
	 * gives null rather than an ErrorVO.
	 */
	public static ErrorVO getErrorVO(String buf) {
		JSONObject o = toObject(buf);
		if (o == null) {
			return null;
		}
		return new ErrorVO(str(o, "key"), str(o, "cause"));
	}

	public static ConfirmDingdanVO getConfirmDingdanVO(String buf) {
		JSONObject o = toObject(buf);
		if (o == null) {
			return null;
		}
		return new ConfirmDingdanVO(str(o, "key"), str(o, "cause"));
	}

	/**
	 * Array elements that are not objects, such as numbers or JSON null, are skipped, so the list
	 * can be shorter than the array.
	 */
	public static ArrayList<Category> getCategorys(String buf) {
		ArrayList<Category> list = new ArrayList<Category>();
		JSONArray array = toArray(buf);
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject o = array.optJSONObject(i);
			if (o != null) {
				Category category = new Category();
				category.cateName = str(o, "cateName");
				category.categoryType = str(o, "categoryType");
				list.add(category);
			}
		}
		return list;
	}

	/**
	 * Delegates to toMerchants, which accepts the null that toArray returns when the body is not
	 * an array.
	 */
	public static ArrayList<Merchant> getMerchants(String buf) {
		return toMerchants(toArray(buf));
	}

	public static MerchantDetailVO getMerchantDetail(String buf) {
		JSONObject o = toObject(buf);
		// The whole detail is null when "merchant" is missing or not an object, even if "haoma"
		// and "rvos" are present.
		if (o == null || o.optJSONObject("merchant") == null) {
			return null;
		}
		MerchantDetailVO detail = new MerchantDetailVO();
		detail.merchant = toMerchant(o.optJSONObject("merchant"));
		// haoma is always assigned, so a body without "haoma" still yields a Haoma with only its
		// own default values.
		detail.haoma = new Haoma();
		JSONObject haoma = o.optJSONObject("haoma");
		if (haoma != null) {
			detail.haoma.merchantId = str(haoma, "merchantId");
			JSONArray paiduiList = haoma.optJSONArray("paiduiList");
			for (int i = 0; paiduiList != null && i < paiduiList.length(); i++) {
				JSONObject p = paiduiList.optJSONObject(i);
				if (p != null) {
					detail.haoma.paiduiList.add(toPaidui(p));
				}
			}
		}
		// rvos is always a list, left empty when "rvos" is missing or not an array.
		detail.rvos = new ArrayList<ReservationVO>();
		JSONArray rvos = o.optJSONArray("rvos");
		for (int i = 0; rvos != null && i < rvos.length(); i++) {
			JSONObject r = rvos.optJSONObject(i);
			if (r != null) {
				detail.rvos.add(toReservation(r));
			}
		}
		return detail;
	}

	public static HomeTabVO getHomeTabVO(String buf) {
		JSONObject o = toObject(buf);
		if (o == null) {
			return null;
		}
		ArrayList<ZhuantiVO> zhuantis = new ArrayList<ZhuantiVO>();
		// The key "zhuantiVOlist" ends in lowercase "list", unlike "merchantVOList" below; both
		// must match the server's spelling exactly.
		JSONArray array = o.optJSONArray("zhuantiVOlist");
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject z = array.optJSONObject(i);
			if (z != null) {
				zhuantis.add(new ZhuantiVO(str(z, "key"), str(z, "cause"), str(z, "id"), str(z, "title"),
						str(z, "shareContent"), str(z, "image"), str(z, "url"), str(z, "cityCode"),
						str(z, "cityName"), z.optInt("priority"), z.optInt("level"), str(z, "mid"),
						str(z, "merchantName"), z.optBoolean("enable"), str(z, "zhuanTiKey"),
						str(z, "userActivityId"), str(z, "created"), str(z, "modified")));
			}
		}
		// showTopMenu falls back to false when absent, like the other optBoolean reads without an
		// explicit default.
		return new HomeTabVO(str(o, "key"), str(o, "cause"), toMerchants(o.optJSONArray("merchantVOList")),
				zhuantis, o.optBoolean("showTopMenu"));
	}

	public static ArrayList<HomeTopZhuantiVO> getHomeTopZhuantiVOs(String buf) {
		ArrayList<HomeTopZhuantiVO> list = new ArrayList<HomeTopZhuantiVO>();
		JSONArray array = toArray(buf);
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject o = array.optJSONObject(i);
			if (o != null) {
				// enable uses optBoolean with true as the default, so a topic without the field
				// counts as enabled.
				list.add(new HomeTopZhuantiVO(str(o, "key"), str(o, "cause"), str(o, "id"), str(o, "ztId"),
						str(o, "image"), str(o, "title"), str(o, "content"), o.optBoolean("enable", true),
						str(o, "type"), str(o, "url"), str(o, "zhuanTiKey"), str(o, "mid"),
						str(o, "userActivityId"), str(o, "cateType"), str(o, "shareContent")));
			}
		}
		return list;
	}

	public static ArrayList<PingpaiMerchantRelVO> getPingpaiMerchantRelVOs(String buf) {
		ArrayList<PingpaiMerchantRelVO> list = new ArrayList<PingpaiMerchantRelVO>();
		JSONArray array = toArray(buf);
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject o = array.optJSONObject(i);
			if (o != null) {
				// midList goes through strList, so a missing or non-array value gives an empty
				// list and numeric ids become text.
				list.add(new PingpaiMerchantRelVO(str(o, "id"), str(o, "type"), str(o, "mid"),
						strList(o, "midList"), str(o, "pingpaiImage"), str(o, "pingpaiBigImage"),
						str(o, "pingpaiName"), str(o, "description"), str(o, "cateType")));
			}
		}
		return list;
	}

	public static ArrayList<HomeHotActivityVO> getHomeHotActivities(String buf) {
		ArrayList<HomeHotActivityVO> list = new ArrayList<HomeHotActivityVO>();
		JSONArray array = toArray(buf);
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject o = array.optJSONObject(i);
			if (o != null) {
				// uaidList is read the same way as midList above: missing gives an empty list and
				// numbers become text.
				list.add(new HomeHotActivityVO(str(o, "id"), strList(o, "uaidList"), str(o, "image"),
						str(o, "title"), str(o, "content")));
			}
		}
		return list;
	}

	public static PhotoVO getPhotoVO(String buf) {
		JSONObject o = toObject(buf);
		if (o == null) {
			return null;
		}
		// Only merchantImageList is read; an object without it gives a PhotoVO whose list is
		// empty.
		return new PhotoVO(strList(o, "merchantImageList"));
	}

	public static FaxingshiHaomaVO getMeiFaVO(String buf) {
		JSONObject o = toObject(buf);
		if (o == null) {
			return null;
		}
		// toFaxingshi is shared with the meiFaVOs entries inside each merchant, so both places
		// read the same fields.
		return toFaxingshi(o);
	}

	/**
	 * 取号（nahao）的结果。"OFFLINE"、"false" 之类的文本由调用处先判断。
	 */
	public static ReservationVO getReservation(String buf) {
		// A bare word such as OFFLINE or false parses as a JSON string or boolean, not an object,
		// so it ends up here as null.
		JSONObject o = toObject(buf);
		if (o == null) {
			return null;
		}
		return toReservation(o);
	}

	public static ArrayList<YudingVO> getYudingVOs(String buf) {
		ArrayList<YudingVO> list = new ArrayList<YudingVO>();
		JSONArray array = toArray(buf);
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject o = array.optJSONObject(i);
			if (o != null) {
				YudingVO vo = new YudingVO();
				vo.id = str(o, "id");
				vo.mid = str(o, "mid");
				vo.merchantName = str(o, "merchantName");
				vo.merchantImage = str(o, "merchantImage");
				vo.address = str(o, "address");
				vo.tel = str(o, "tel");
				vo.merchantContact = str(o, "merchantContact");
				vo.cateType = str(o, "cateType");
				vo.shijian = str(o, "shijian");
				// renshu is read as an int (0 when absent), while most neighbouring fields are
				// kept as text.
				vo.renshu = o.optInt("renshu");
				vo.xing = str(o, "xing");
				vo.mobile = str(o, "mobile");
				vo.beizhu = str(o, "beizhu");
				// These flags use optBoolean without a default, so each one is false when the
				// field is absent.
				vo.baojian = o.optBoolean("baojian");
				vo.baojianOptional = o.optBoolean("baojianOptional");
				vo.status = str(o, "status");
				vo.rejectReason = str(o, "rejectReason");
				vo.yidiancai = o.optBoolean("yidiancai");
				vo.zhifuzhuangtai = str(o, "zhifuzhuangtai");
				vo.isCommented = o.optBoolean("isCommented");
				list.add(vo);
			}
		}
		return list;
	}

	public static ArrayList<DingdanVO> getDingdanVOs(String buf) {
		ArrayList<DingdanVO> list = new ArrayList<DingdanVO>();
		JSONArray array = toArray(buf);
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject o = array.optJSONObject(i);
			if (o != null) {
				// Each order goes through toDingdan, which also parses its dish list under "list".
				list.add(toDingdan(o));
			}
		}
		return list;
	}

	public static CaidanVO getCaidanVO(String buf) {
		JSONObject o = toObject(buf);
		if (o == null) {
			return null;
		}
		// totalPrice and zkjia are read as doubles with 0 as the default, whereas toDingdan keeps
		// totalPrice as text.
		CaidanVO vo = new CaidanVO(str(o, "dingdanId"), str(o, "zhifuzhuangtai"), str(o, "merchantAddress"),
				str(o, "merchantTel"), o.optDouble("totalPrice", 0), o.optDouble("zkjia", 0), toCais(o
						.optJSONArray("list")));
		// key and cause are not constructor arguments, so they are assigned after the object is
		// built.
		vo.key = str(o, "key");
		vo.cause = str(o, "cause");
		return vo;
	}

	/**
	 * 商家的菜单：foodTypeVOs 里每个分类带着它的 foodVOs。
	 */
	public static MerchantDiancaiVO getMerchantDiancaiVO(String buf) {
		JSONObject o = toObject(buf);
		if (o == null) {
			return null;
		}
		ArrayList<FoodTypeVO> types = new ArrayList<FoodTypeVO>();
		JSONArray array = o.optJSONArray("foodTypeVOs");
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject t = array.optJSONObject(i);
			// A non-object entry in foodTypeVOs is skipped before any FoodTypeVO is created for
			// it.
			if (t == null) {
				continue;
			}
			FoodTypeVO type = new FoodTypeVO(str(t, "key"), str(t, "cause"), str(t, "id"), str(t, "merchantId"),
					str(t, "name"), str(t, "desc"), str(t, "status"), t.optBoolean("deleted"), str(t, "created"),
					str(t, "modified"));
			// Foods are appended to the foodVOs list of the type being built, so a type without
			// "foodVOs" gets no foods added.
			JSONArray foods = t.optJSONArray("foodVOs");
			for (int j = 0; foods != null && j < foods.length(); j++) {
				JSONObject f = foods.optJSONObject(j);
				if (f != null) {
					// price and discountPrice are kept as text, while zanCount is an int that
					// defaults to 0.
					type.foodVOs.add(new FoodVO(str(f, "key"), str(f, "cause"), str(f, "id"), str(f, "merchantId"),
							str(f, "name"), str(f, "desc"), str(f, "level"), str(f, "status"), str(f, "image"),
							str(f, "price"), str(f, "discountPrice"), f.optInt("zanCount"), f.optBoolean("deleted"),
							str(f, "created"), str(f, "modified")));
				}
			}
			types.add(type);
		}
		return new MerchantDiancaiVO(str(o, "key"), str(o, "cause"), str(o, "discountType"), str(o, "discountPrice"),
				str(o, "discountPrice1"), str(o, "discountPercent"), types);
	}

	public static QuhaoYudingDingdanDeitalsVO getQuhaoYudingDingdanDeitalsVO(String buf) {
		JSONObject o = toObject(buf);
		if (o == null) {
			return null;
		}
		JSONObject dvo = o.optJSONObject("dvo");
		// dvo is null when "dvo" is missing or not an object; the dish list here comes from
		// "caivolist", not from "list".
		return new QuhaoYudingDingdanDeitalsVO(str(o, "key"), str(o, "cause"), dvo == null ? null : toDingdan(dvo),
				toCais(o.optJSONArray("caivolist")), o.optBoolean("yiqueren"));
	}

	public static Comment getComment(String buf) {
		JSONObject o = toObject(buf);
		if (o == null) {
			return null;
		}
		Comment comment = new Comment(str(o, "id"), str(o, "nickName"), str(o, "mid"), str(o, "merchantName"),
				str(o, "merchantAddress"), str(o, "rId"), str(o, "accountId"), o.optInt("kouwei"),
				o.optInt("huanjing"), o.optInt("fuwu"), o.optInt("xingjiabi"), str(o, "content"),
				str(o, "averageCost"), str(o, "created"), str(o, "modified"), str(o, "merchantType"),
				str(o, "xiaofeiStatus"), str(o, "userImage"), str(o, "yid"), str(o, "did"));
		// grade is read as a double and narrowed to float; for example 4.5 gives 4.5f, and a
		// missing grade gives 0.
		comment.grade = (float) o.optDouble("grade", 0);
		return comment;
	}

	public static ArrayList<UserActivityVO> getUserActivities(String buf) {
		ArrayList<UserActivityVO> list = new ArrayList<UserActivityVO>();
		JSONArray array = toArray(buf);
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject o = array.optJSONObject(i);
			if (o != null) {
				list.add(toUserActivity(o));
			}
		}
		return list;
	}

	public static UserActivityVO getUserActivity(String buf) {
		JSONObject o = toObject(buf);
		if (o == null) {
			return null;
		}
		return toUserActivity(o);
	}

	/**
	 * 用户活动详情：另有报名的人 list 和留言 liuyanlist。
	 */
	public static UserActivityVO getUserActivityDetail(String buf) {
		// Needs no separate parsing, because toUserActivity already fills both the attendee list
		// and liuyanlist.
		return getUserActivity(buf);
	}

	public static UserActivityLiuyanListVO getUserActivityLiuyanListVO(String buf) {
		JSONObject o = toObject(buf);
		if (o == null) {
			return null;
		}
		// Messages come from "liuyans" through toLiuyans, which gives an empty list when the key
		// is missing.
		return new UserActivityLiuyanListVO(str(o, "key"), str(o, "cause"), toLiuyans(o.optJSONArray("liuyans")));
	}

	public static LiuyanVO getLiuyanVO(String buf) {
		JSONObject o = toObject(buf);
		if (o == null) {
			return null;
		}
		return toLiuyan(o);
	}

	public static MerchantActivityVO getMerchantActivityDetail(String buf) {
		JSONObject o = toObject(buf);
		if (o == null) {
			return null;
		}
		// click is read as a long and attend as an int; both fall back to 0 when absent.
		return new MerchantActivityVO(str(o, "key"), str(o, "cause"), str(o, "maid"), str(o, "mid"),
				str(o, "merchantName"), str(o, "title"), str(o, "content"), str(o, "image"),
				str(o, "renshulimit"), str(o, "starttime"), str(o, "endtime"), str(o, "rule"),
				str(o, "address"), o.optInt("attend"), o.optBoolean("enable"), str(o, "status"),
				o.optLong("click"));
	}

	public static JieBangDetailVO getJiebangDetail(String buf) {
		JSONObject o = toObject(buf);
		if (o == null) {
			return null;
		}
		// shumu is kept as text while renshu is an int defaulting to 0, and shang defaults to
		// false.
		return new JieBangDetailVO(str(o, "mid"), str(o, "shumu"), o.optInt("renshu"), o.optBoolean("shang"));
	}

	public static JieBangVO getJiebang(String buf) {
		JSONObject o = toObject(buf);
		if (o == null) {
			return null;
		}
		return new JieBangVO(str(o, "jbid"), str(o, "mid"), str(o, "aid"), str(o, "xuanshangma"),
				str(o, "status"), str(o, "butongguoyuanyin"), o.optInt("renshu"), str(o, "shangShumu"),
				str(o, "merchantName"), str(o, "merchantAddress"), o.optBoolean("shang"));
	}

	public static XuanshangPersonalInfoVO getXuanshangPersonalInfo(String buf) {
		JSONObject o = toObject(buf);
		if (o == null) {
			return null;
		}
		return new XuanshangPersonalInfoVO(str(o, "key"), str(o, "cause"), str(o, "name"), str(o, "mobile"),
				str(o, "shenfenzheng"), str(o, "kahao"), str(o, "kaihuhang"), str(o, "kaihuhangdizhi"));
	}

	public static QingyuanVO getQingyuan(String buf) {
		JSONObject o = toObject(buf);
		if (o == null) {
			return null;
		}
		return new QingyuanVO(str(o, "qyid"), str(o, "aid"), str(o, "userName"), str(o, "merchantName"),
				str(o, "merchantAddress"), str(o, "description"), o.optInt("up"), str(o, "created"),
				str(o, "mid"));
	}

	public static ArrayList<TopicVO> getTopics(String buf) {
		ArrayList<TopicVO> list = new ArrayList<TopicVO>();
		JSONArray array = toArray(buf);
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject o = array.optJSONObject(i);
			if (o != null) {
				// peopleCount is read as a long, 0 when absent.
				list.add(new TopicVO(str(o, "id"), str(o, "aid"), str(o, "name"), str(o, "image"),
						str(o, "description"), o.optLong("peopleCount")));
			}
		}
		return list;
	}

	public static ArrayList<MessageVO> getMessages(String buf) {
		ArrayList<MessageVO> list = new ArrayList<MessageVO>();
		JSONArray array = toArray(buf);
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject o = array.optJSONObject(i);
			if (o != null) {
				// index is read as a long, 0 when absent; the remaining fields are text.
				list.add(new MessageVO(o.optLong("index"), str(o, "uid"), str(o, "name"), str(o, "avatar"),
						str(o, "content"), str(o, "image")));
			}
		}
		return list;
	}

	public static WXPaySignResultVO getWXPay(String buf) {
		JSONObject o = toObject(buf);
		if (o == null) {
			return null;
		}
		WXPaySignResultVO vo = new WXPaySignResultVO(str(o, "appId"), str(o, "noncestr"), str(o, "prepayid"),
				str(o, "paySign"), str(o, "signtype"), str(o, "timestamp"), str(o, "packageStr"),
				str(o, "tradeid"));
		// key and cause are set after construction, as in getCaidanVO.
		vo.key = str(o, "key");
		vo.cause = str(o, "cause");
		return vo;
	}

	public static ArrayList<JiangxiangVO> getJiangxiangVOs(String buf) {
		ArrayList<JiangxiangVO> list = new ArrayList<JiangxiangVO>();
		JSONArray array = toArray(buf);
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject o = array.optJSONObject(i);
			if (o != null) {
				// ratio is an int that becomes 0 when missing or non-numeric.
				list.add(new JiangxiangVO(str(o, "name"), o.optInt("ratio")));
			}
		}
		return list;
	}

	/**
	 * Shared by getMerchants and getHomeTabVO; a null array gives an empty list, and entries that
	 * are not objects are skipped.
	 */
	private static ArrayList<Merchant> toMerchants(JSONArray array) {
		ArrayList<Merchant> list = new ArrayList<Merchant>();
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject o = array.optJSONObject(i);
			if (o != null) {
				list.add(toMerchant(o));
			}
		}
		return list;
	}

	/**
	 * Builds one merchant for toMerchants and for getMerchantDetail; most fields are text and
	 * every boolean defaults to false.
	 */
	private static Merchant toMerchant(JSONObject o) {
		Merchant m = new Merchant();
		m.key = str(o, "key");
		m.cause = str(o, "cause");
		m.id = str(o, "id");
		m.name = str(o, "name");
		m.address = str(o, "address");
		m.merchantImage = str(o, "merchantImage");
		m.merchantImageBig = str(o, "merchantImageBig");
		m.phone = str(o, "phone");
		m.openTime = str(o, "openTime");
		m.closeTime = str(o, "closeTime");
		m.description = str(o, "description");
		m.cityCode = str(o, "cityCode");
		m.cateType = str(o, "cateType");
		m.yuleType = str(o, "yuleType");
		m.averageCost = str(o, "averageCost");
		// grade stays text here, while Comment stores it as a float.
		m.grade = str(o, "grade");
		// distance, lat and lng default to 0, so a merchant without coordinates reads as lat 0,
		// lng 0.
		m.distance = o.optDouble("distance", 0);
		m.lat = o.optDouble("lat", 0);
		m.lng = o.optDouble("lng", 0);
		m.enable = o.optBoolean("enable");
		m.online = o.optBoolean("online");
		m.yuding = o.optBoolean("yuding");
		m.youhuiExist = o.optBoolean("youhuiExist");
		m.xuanshang = o.optBoolean("xuanshang");
		m.shichi = o.optBoolean("shichi");
		m.daiyan = o.optBoolean("daiyan");
		m.isAttention = o.optBoolean("isAttention");
		// 没有评论时这几项为 null
		m.commentContent = strOrNull(o, "commentContent");
		m.commentDate = strOrNull(o, "commentDate");
		m.commentNickName = strOrNull(o, "commentNickName");
		m.commentUserImage = strOrNull(o, "commentUserImage");
		// Each object in meiFaVOs becomes a FaxingshiHaomaVO through toFaxingshi; entries that are
		// not objects are skipped.
		JSONArray meiFaVOs = o.optJSONArray("meiFaVOs");
		for (int i = 0; meiFaVOs != null && i < meiFaVOs.length(); i++) {
			JSONObject f = meiFaVOs.optJSONObject(i);
			if (f != null) {
				m.meiFaVOs.add(toFaxingshi(f));
			}
		}
		return m;
	}

	private static FaxingshiHaomaVO toFaxingshi(JSONObject o) {
		// The queue fields live in the nested "pList". When it is absent, an empty object stands
		// in, so seatNo is "", the counters are 0 and enable is false, and no exception is thrown.
		JSONObject p = o.optJSONObject("pList");
		if (p == null) {
			p = new JSONObject();
		}
		// noNeedPaidui and paiduiShu use optString with "false" and "0" as defaults instead of
		// str, so a missing field gives those texts rather than "".
		return new FaxingshiHaomaVO(str(o, "key"), str(o, "cause"), str(o, "id"), str(o, "mid"), str(o, "name"),
				str(o, "description"), str(o, "avatar"), strList(o, "imgSrc"), o.optString("noNeedPaidui",
						"false"), o.optString("paiduiShu", "0"), str(o, "yeerWorking"), str(o, "skilled"),
				str(p, "seatNo"), p.optInt("currentNumber"), p.optInt("maxNumber"), p.optInt("canceled"),
				p.optInt("expired"), p.optInt("finished"), p.optBoolean("enable"));
	}

	/**
	 * Reads the same queue fields as pList in toFaxingshi, here for each entry of
	 * haoma.paiduiList.
	 */
	private static Paidui toPaidui(JSONObject p) {
		return new Paidui(str(p, "seatNo"), p.optInt("currentNumber"), p.optInt("maxNumber"), p.optInt("canceled"),
				p.optInt("expired"), p.optInt("finished"), p.optBoolean("enable"));
	}

	/**
	 * Shared by getReservation and by the rvos list of getMerchantDetail.
	 */
	private static ReservationVO toReservation(JSONObject o) {
		ReservationVO r = new ReservationVO();
		r.rId = str(o, "rId");
		r.accountId = str(o, "accountId");
		r.merchantId = str(o, "merchantId");
		r.merchantName = str(o, "merchantName");
		r.merchantAddress = str(o, "merchantAddress");
		r.merchantImage = str(o, "merchantImage");
		r.merchantImageBig = str(o, "merchantImageBig");
		r.merchantType = str(o, "merchantType");
		r.mobile = str(o, "mobile");
		r.seatNumber = str(o, "seatNumber");
		JSONArray seatType = o.optJSONArray("seatType");
		// Each seatType element goes through optInt, so [2,4] adds 2 and 4, and a non-numeric
		// element adds 0.
		for (int i = 0; seatType != null && i < seatType.length(); i++) {
			r.seatType.add(seatType.optInt(i));
		}
		r.prefix = str(o, "prefix");
		r.myNumber = str(o, "myNumber");
		// Queue numbers are kept as text, so a JSON 5 for currentNumber becomes "5".
		r.currentNumber = str(o, "currentNumber");
		r.beforeYou = str(o, "beforeYou");
		r.status = str(o, "status");
		r.valid = o.optBoolean("valid");
		r.isCommented = o.optBoolean("isCommented");
		r.yidiancai = o.optBoolean("yidiancai");
		r.zhifuzhuangtai = str(o, "zhifuzhuangtai");
		r.created = str(o, "created");
		r.tipValue = str(o, "tipValue");
		return r;
	}

	/**
	 * Shared by getDingdanVOs and getQuhaoYudingDingdanDeitalsVO; the dishes come from "list"
	 * through toCais.
	 */
	private static DingdanVO toDingdan(JSONObject o) {
		return new DingdanVO(str(o, "key"), str(o, "cause"), str(o, "id"), str(o, "mid"), str(o, "merchantName"),
				str(o, "uid"), str(o, "userName"), str(o, "totalPrice"), str(o, "discountType"),
				str(o, "discountPrice"), str(o, "status"), str(o, "onstate"), str(o, "created"), str(o, "phone"),
				str(o, "payTime"), o.optBoolean("isCommented"), str(o, "merchantImage"),
				str(o, "merchantAddress"), toCais(o.optJSONArray("list")), str(o, "merchantType"),
				str(o, "beizhu"), str(o, "userImage"));
	}

	/**
	 * A null array gives an empty list; used for order lists, for getCaidanVO and for order
	 * details.
	 */
	private static ArrayList<CaiVO> toCais(JSONArray array) {
		ArrayList<CaiVO> list = new ArrayList<CaiVO>();
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject o = array.optJSONObject(i);
			if (o != null) {
				list.add(new CaiVO(str(o, "key"), str(o, "cause"), str(o, "id"), str(o, "foodid"), str(o, "name"),
						str(o, "price"), str(o, "zhekoujia"), str(o, "fenshu")));
			}
		}
		return list;
	}

	private static UserActivityVO toUserActivity(JSONObject o) {
		// gongkai defaults to true when absent; hongbao and money default to 0.0; attended is a
		// long.
		UserActivityVO vo = new UserActivityVO(str(o, "uaid"), str(o, "cityCode"), str(o, "cityName"),
				str(o, "type"), str(o, "aid"), str(o, "faqiren"), str(o, "title"), str(o, "picture"),
				str(o, "starttime"), str(o, "address"), str(o, "huodongshuoming"), str(o, "feiyongshuoming"),
				str(o, "imageShow"), str(o, "zixun"), o.optInt("renshulimit"), o.optBoolean("gongkai", true),
				o.optLong("attended"), o.optBoolean("finished"), o.optBoolean("canceled"), str(o, "date"),
				o.optBoolean("isChecked"), str(o, "findType"), str(o, "domain"), o.optDouble("hongbao", 0),
				str(o, "mid"), o.optBoolean("zhifu"), o.optDouble("money", 0));
		// The attendee list is always assigned; entries that are not objects are skipped.
		vo.list = new ArrayList<UserActivityAttenerVO>();
		JSONArray list = o.optJSONArray("list");
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject a = list.optJSONObject(i);
			if (a != null) {
				vo.list.add(new UserActivityAttenerVO(str(a, "name"), str(a, "mobile"), str(a, "aid"),
						str(a, "userImage")));
			}
		}
		// Replies come from "liuyanlist" through toLiuyans, giving an empty list when the key is
		// missing.
		vo.liuyanlist = toLiuyans(o.optJSONArray("liuyanlist"));
		return vo;
	}

	private static ArrayList<LiuyanVO> toLiuyans(JSONArray array) {
		ArrayList<LiuyanVO> list = new ArrayList<LiuyanVO>();
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject o = array.optJSONObject(i);
			if (o != null) {
				list.add(toLiuyan(o));
			}
		}
		return list;
	}

	private static LiuyanVO toLiuyan(JSONObject o) {
		// Every field is kept as text through str.
		return new LiuyanVO(str(o, "key"), str(o, "cause"), str(o, "id"), str(o, "externalId"),
				str(o, "externalType"), str(o, "huifuLiuyanId"), str(o, "aid"), str(o, "aNickname"),
				str(o, "aImg"), str(o, "huifuId"), str(o, "huifuNickname"), str(o, "huifuImg"), str(o, "type"),
				str(o, "content"), str(o, "status"), str(o, "created"));
	}

	private static JSONObject toObject(String buf) {
		Object value = parse(buf);
		// Returns null for arrays, bare strings, numbers, booleans and JSON null, as well as for
		// text that failed to parse.
		return value instanceof JSONObject ? (JSONObject) value : null;
	}

	private static JSONArray toArray(String buf) {
		Object value = parse(buf);
		// The text "null" parses to JSONObject.NULL, which is not a JSONArray, so it gives null
		// here and the list callers return an empty list.
		return value instanceof JSONArray ? (JSONArray) value : null;
	}

	private static Object parse(String buf) {
		// A null body is answered before any tokenizing.
		if (buf == null) {
			return null;
		}
		try {
			// nextValue reads a single value from the start of the text, so anything after a
			// complete value is not examined.
			return new JSONTokener(buf).nextValue();
		} catch (JSONException e) {
			// Malformed text is reported to callers as null rather than as an exception.
			return null;
		}
	}

	private static String str(JSONObject o, String key) {
		// isNull is true both for a missing key and for JSON null, so both give ""; any other
		// value is turned into text, for example 12 gives "12" and true gives "true".
		return o.isNull(key) ? "" : o.optString(key);
	}

	private static String strOrNull(JSONObject o, String key) {
		// Returns null when the value is missing, JSON null or empty text; otherwise returns the
		// text itself.
		return o.isNull(key) || o.optString(key).length() == 0 ? null : o.optString(key);
	}

	private static ArrayList<String> strList(JSONObject o, String key) {
		ArrayList<String> list = new ArrayList<String>();
		// A missing or non-array value gives an empty list; each element is converted with
		// optString.
		JSONArray array = o.optJSONArray(key);
		for (int i = 0; array != null && i < array.length(); i++) {
			list.add(array.optString(i));
		}
		return list;
	}

}
