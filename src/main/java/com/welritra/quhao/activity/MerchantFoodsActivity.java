/*
 * Shows one merchant's menu, keeps a per-merchant cart in the local FoodInfo table, and turns the
 * cart into a paid order. getFoods loads the menu into diancaiVO, and handler message 200 links
 * each dish to its type, restores saved counts and builds the three list adapters. The adapters
 * call onClickItem after a count changes; it updates the type badges and the stored row, then
 * message 300 rebuilds cartFoods and the totals. submitDingdan posts the cart and, on success,
 * stores dingdanId and starts alipay, whose result aliPayHandler hands to
 * FoodsDingDanResultActivity before finishing.
 */
package com.welritra.quhao.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.welritra.quhao.FoodInfo;
import com.welritra.quhao.FoodInfoDao;
import com.welritra.quhao.QHClientApplication;
import com.welritra.quhao.R;
import com.welritra.quhao.adapter.FoodAdapter;
import com.welritra.quhao.adapter.FoodCountAdapter;
import com.welritra.quhao.adapter.FoodTypeAdapter;
import com.welritra.quhao.listener.OnFoodTypeRefreshListener;
import com.welritra.quhao.task.CreateDingdanTask;
import com.welritra.quhao.task.GetMyPaiduiYudingsTask;
import com.welritra.quhao.util.ActivityUtil;
import com.welritra.quhao.util.StringUtils;
import com.welritra.quhao.util.pay.zhifubao.AliPayResult;
import com.welritra.quhao.util.pay.zhifubao.AliPayUtil;
import com.welritra.quhao.util.tool.ParseJson;
import com.welritra.quhao.util.tool.QuhaoConstant;
import com.welritra.quhao.vo.FoodTypeVO;
import com.welritra.quhao.vo.FoodVO;
import com.welritra.quhao.vo.MerchantDiancaiVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 点菜：左边菜品分类，右边菜品，底部购物车。点的菜按商家存在本地（FoodInfo），下次进来还在；
 * 下单（merchantapp/createDingdan）后用支付宝付款，再到 FoodsDingDanResultActivity 看结果。
 * extras：merchantId、address、mImg、mname，从排队号 / 预订来时还有 diancaiType（paidui / yuding）和 externalId
 */
public class MerchantFoodsActivity extends QuhaoBaseActivity implements OnFoodTypeRefreshListener {

	/**
	 * Tags the message the payment thread posts; aliPayHandler builds a result only for this
	 * value.
	 */
	private static final int SDK_PAY_FLAG = 1;

	private String merchantId;
	private String address;
	private String mImg;
	private String mname;
	/**
	 * diancaiType and externalId are sent unchanged as the "type" and "externalId" order
	 * parameters, and are null when the extras are absent.
	 */
	private String diancaiType;
	private String externalId;

	/**
	 * Stays null until the menu request returns; it is also null after a failed request or when
	 * there is no network.
	 */
	private MerchantDiancaiVO diancaiVO;

	/**
	 * 下单后服务器给的订单号
	 */
	private String dingdanId;

	/**
	 * 菜单里所有数量大于 0 的菜，按菜单顺序
	 */
	private List<FoodVO> cartFoods = new ArrayList<FoodVO>();

	private ListView foodTypeListView;
	private ListView foodListView;
	private ListView cartListView;
	private LinearLayout cartLayout;
	private EditText beizhuEdit;
	private TextView foodsCountView;
	private TextView foodsPriceView;
	private Button btnCart;
	private Button btnSubmit;

	private FoodTypeAdapter foodTypeAdapter;
	private FoodAdapter foodAdapter;
	private FoodCountAdapter cartAdapter;
	private DisplayImageOptions options;
	private FoodInfoDao foodInfoDao;

	/**
	 * 200：菜单取回（或取不到）后显示；300：数量变了，重排购物车、合计和角标。
	 * 300 放在消息里做，是因为购物车里的菜减到 0 时 FoodCountAdapter 先通知这里、再自己从列表里删掉它。
	 */
	private Handler foodsHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 200) {
				findViewById(R.id.loadingbar).setVisibility(View.GONE);
				findViewById(R.id.serverdata).setVisibility(View.VISIBLE);
				// When the menu is empty, this returns before any adapter is created, so
				// foodTypeAdapter stays null and refreshCart skips its notify calls.
				if (diancaiVO == null || diancaiVO.foodTypeVOs == null || diancaiVO.foodTypeVOs.isEmpty()) {
					Toast.makeText(MerchantFoodsActivity.this, "亲，该商家还没有菜单哦。", Toast.LENGTH_SHORT).show();
					return;
				}
				// The back-link from dish to type must be set before restoreCart, because
				// restoreCart and onClickItem reach the badge set through food.type.
				for (FoodTypeVO type : diancaiVO.foodTypeVOs) {
					for (FoodVO food : type.foodVOs) {
						food.type = type;
					}
				}
				restoreCart();
				foodTypeAdapter = new FoodTypeAdapter(MerchantFoodsActivity.this, foodTypeListView, diancaiVO.foodTypeVOs);
				// The first type is preselected, and foodAdapter starts on that type's list to
				// match; the emptiness check above makes get(0) valid.
				foodTypeAdapter.setSelectIndex(0);
				foodTypeListView.setAdapter(foodTypeAdapter);
				foodAdapter = new FoodAdapter(MerchantFoodsActivity.this, foodListView,
						diancaiVO.foodTypeVOs.get(0).foodVOs, options, MerchantFoodsActivity.this);
				foodListView.setAdapter(foodAdapter);
				cartAdapter = new FoodCountAdapter(MerchantFoodsActivity.this, cartListView, cartFoods,
						MerchantFoodsActivity.this);
				cartListView.setAdapter(cartAdapter);
				refreshCart();
			} else if (msg.what == 300) {
				refreshCart();
			}
		}
	};

	private Handler aliPayHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The unlock is posted before the result is checked, so it is sent for any message.
			unlockHandler.sendEmptyMessageDelayed(1000, 0);
			if (msg.what == SDK_PAY_FLAG) {
				AliPayResult resultObj = new AliPayResult((String) msg.obj);
				String resultStatus = resultObj.resultStatus;
				String payResult;
				// Only "9000" maps to success and "8000" to notSure; every other status, including
				// an unreadable result, is reported as fail and still opens the result screen.
				if (TextUtils.equals(resultStatus, "9000")) {
					payResult = "success";
				} else if (TextUtils.equals(resultStatus, "8000")) {
					payResult = "notSure";
				} else {
					Toast.makeText(MerchantFoodsActivity.this, "支付未完成，订单未付款", Toast.LENGTH_SHORT).show();
					payResult = "fail";
				}
				Intent intent = new Intent(MerchantFoodsActivity.this, FoodsDingDanResultActivity.class);
				intent.putExtra("merchantId", merchantId);
				intent.putExtra("mname", mname);
				intent.putExtra("mImg", mImg);
				intent.putExtra("address", address);
				intent.putExtra("phone", QHClientApplication.getInstance().accountInfo.getPhone());
				intent.putExtra("dingdanId", dingdanId);
				intent.putExtra("payResult", payResult);
				startActivity(intent);
				finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The title feature is requested before setContentView, the layout is set before
		// super.onCreate, and btnBack is used only after it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.merchant_foods_layout);
		super.onCreate(savedInstanceState);
		btnBack.setOnClickListener(goBack(this));

		Intent intent = getIntent();
		merchantId = intent.getStringExtra("merchantId");
		address = intent.getStringExtra("address");
		mImg = intent.getStringExtra("mImg");
		mname = intent.getStringExtra("mname");
		diancaiType = intent.getStringExtra("diancaiType");
		externalId = intent.getStringExtra("externalId");

		((TextView) findViewById(R.id.merchant_name)).setText(mname);
		foodTypeListView = (ListView) findViewById(R.id.food_type_listview);
		foodListView = (ListView) findViewById(R.id.food_listview);
		cartLayout = (LinearLayout) findViewById(R.id.cart_layout);
		cartListView = (ListView) findViewById(R.id.cart_listview);
		beizhuEdit = (EditText) findViewById(R.id.beizhu_edit);
		foodsCountView = (TextView) findViewById(R.id.foods_count_view);
		foodsPriceView = (TextView) findViewById(R.id.foods_price_view);
		btnCart = (Button) findViewById(R.id.btn_cart);
		btnCart.setOnClickListener(this);
		btnSubmit = (Button) findViewById(R.id.btn_submit_dingdan);
		btnSubmit.setOnClickListener(this);
		cartLayout.setVisibility(View.GONE);

		foodTypeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only the list reference is swapped. The FoodVO objects are the same ones the
				// cart reads, so counts stay shared between the menu and the cart.
				foodTypeAdapter.setSelectIndex(position);
				foodTypeAdapter.notifyDataSetChanged();
				foodAdapter.vos = diancaiVO.foodTypeVOs.get(position).foodVOs;
				foodAdapter.notifyDataSetChanged();
			}
		});

		// These options are passed to FoodAdapter for dish images. no_logo is shown while loading,
		// on failure and for an empty URI, and RGB_565 uses two bytes per pixel.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.no_logo)
				.showImageOnFail(R.drawable.no_logo)
				.showImageForEmptyUri(R.drawable.no_logo)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		foodInfoDao = QHClientApplication.getInstance().getDaoSession().getFoodInfoDao();

		// The loading bar stays up until message 200 arrives, whichever path sends it.
		findViewById(R.id.loadingbar).setVisibility(View.VISIBLE);
		findViewById(R.id.serverdata).setVisibility(View.GONE);
		getFoods();
	}

	private void getFoods() {
		// Without a network, 200 is still sent so the loading bar clears; diancaiVO is null, so
		// the no-menu toast follows this one.
		if (!ActivityUtil.isNetWorkAvailable(this)) {
			Toast.makeText(this, R.string.network_error_info, Toast.LENGTH_SHORT).show();
			foodsHandler.sendEmptyMessage(200);
			return;
		}
		// Both callbacks end in message 200. The failure callback nulls diancaiVO, so the handler
		// treats the failure like an empty menu.
		final GetMyPaiduiYudingsTask task = new GetMyPaiduiYudingsTask(0, this, "merchantapp/caidan?mid=" + merchantId);
		task.execute(new Runnable() {
			@Override
			public void run() {
				diancaiVO = ParseJson.getMerchantDiancaiVO(task.jsonPack.getObj());
				foodsHandler.sendEmptyMessage(200);
			}
		}, new Runnable() {
			@Override
			public void run() {
				diancaiVO = null;
				foodsHandler.sendEmptyMessage(200);
			}
		});
	}

	/**
	 * 本地存的这个商家的菜放回菜单：数量和分类的角标。菜单里已经没有的菜从本地删掉。
	 */
	private void restoreCart() {
		// A stored row whose dish is no longer on the menu, or whose count is null or not
		// positive, is deleted; the others set foodCount and add the dish id to its type's badge
		// set once.
		List<FoodInfo> infos = foodInfoDao.queryBuilder().where(FoodInfoDao.Properties.MerchantId.eq(merchantId)).list();
		for (FoodInfo info : infos) {
			FoodVO food = findFood(info.getFoodId());
			if (food == null || info.getCount() == null || info.getCount() <= 0) {
				foodInfoDao.delete(info);
			} else {
				food.foodCount = info.getCount();
				if (!food.type.selectedFoodIds.contains(food.id)) {
					food.type.selectedFoodIds.add(food.id);
				}
			}
		}
	}

	private FoodVO findFood(String foodId) {
		// Linear search across all types that returns the first dish whose id matches, or null; it
		// requires diancaiVO and its type list to be non-null.
		for (FoodTypeVO type : diancaiVO.foodTypeVOs) {
			for (FoodVO food : type.foodVOs) {
				if (food.id.equals(foodId)) {
					return food;
				}
			}
		}
		return null;
	}

	/**
	 * 菜单或购物车里加减了一份：记下分类的角标和本地购物车，再刷新界面。
	 */
	@Override
	public void onClickItem(String typeId, String foodId, String action) {
		// foodCount is only read here, so the caller must already have applied the change.
		FoodVO food = findFood(foodId);
		if (food == null) {
			return;
		}
		if (food.foodCount > 0) {
			if (!food.type.selectedFoodIds.contains(foodId)) {
				food.type.selectedFoodIds.add(foodId);
			}
		} else {
			food.type.selectedFoodIds.remove(foodId);
		}
		// Looks up the one row for this merchant and dish. A count of 0 or less deletes the row, a
		// missing row is inserted, and an existing row is updated.
		FoodInfo info = foodInfoDao.queryBuilder().where(FoodInfoDao.Properties.MerchantId.eq(merchantId),
				FoodInfoDao.Properties.FoodId.eq(foodId)).unique();
		if (food.foodCount <= 0) {
			if (info != null) {
				foodInfoDao.delete(info);
			}
		} else if (info == null) {
			foodInfoDao.insert(new FoodInfo(null, merchantId, foodId, food.name, food.price, food.foodCount));
		} else {
			info.setCount(food.foodCount);
			foodInfoDao.update(info);
		}
		foodsHandler.sendEmptyMessage(300);
	}

	/**
	 * 购物车重排为菜单里数量大于 0 的菜，合计份数和金额（单价 × 份数之和）。
	 */
	private void refreshCart() {
		// The list is cleared and refilled in place because cartAdapter holds this same reference.
		// Prices are parsed as doubles, so a non-numeric price throws.
		cartFoods.clear();
		int count = 0;
		double total = 0;
		if (diancaiVO != null && diancaiVO.foodTypeVOs != null) {
			for (FoodTypeVO type : diancaiVO.foodTypeVOs) {
				for (FoodVO food : type.foodVOs) {
					if (food.foodCount > 0) {
						cartFoods.add(food);
						count += food.foodCount;
						total += Double.parseDouble(food.price) * food.foodCount;
					}
				}
			}
		}
		foodsCountView.setText("共" + count + "份");
		// Two-decimal display: 2 × "12.5" plus 1 × "8.333" gives 33.333, then Math.round(3333.3) /
		// 100.0 gives 33.33.
		foodsPriceView.setText("￥" + Math.round(total * 100) / 100.0);
		// The cart panel is hidden when empty but never opened here; only btnCart shows it.
		if (cartFoods.isEmpty()) {
			cartLayout.setVisibility(View.GONE);
		}
		// All three adapters are created together in message 200, so checking one of them is
		// enough.
		if (foodTypeAdapter != null) {
			foodTypeAdapter.notifyDataSetChanged();
			foodAdapter.notifyDataSetChanged();
			cartAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Unrounded sum over cartFoods; alipay receives it through String.valueOf, so 33.0 is sent as
	 * "33.0".
	 */
	private double totalPrice() {
		double total = 0;
		for (FoodVO food : cartFoods) {
			total += Double.parseDouble(food.price) * food.foodCount;
		}
		return total;
	}

	@Override
	public void onClick(View v) {
		// While isClick is set, a click is dropped. Each path posts 1000 to unlockHandler: the
		// submit path does so on its early returns, in its failure callback, and in aliPayHandler.
		if (!isClick) {
			isClick = true;
			switch (v.getId()) {
			case R.id.btn_cart:
				unlockHandler.sendEmptyMessage(1000);
				if (cartFoods.isEmpty()) {
					Toast.makeText(this, "亲，您还没有点菜哦。", Toast.LENGTH_SHORT).show();
				} else {
					cartLayout.setVisibility(cartLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
				}
				break;
			case R.id.btn_submit_dingdan:
				submitDingdan();
				break;
			default:
				unlockHandler.sendEmptyMessage(1000);
				break;
			}
		}
	}

	private void submitDingdan() {
		// The checks run in order: login, then a non-empty cart, then the network. Each one posts
		// the unlock before returning.
		if (!QHClientApplication.getInstance().isLogined || QHClientApplication.getInstance().accountInfo == null) {
			unlockHandler.sendEmptyMessage(1000);
			Toast.makeText(this, "亲，请先登录!", Toast.LENGTH_SHORT).show();
			startActivity(new Intent(this, LoginActivity.class));
			return;
		}
		if (cartFoods.isEmpty()) {
			unlockHandler.sendEmptyMessage(1000);
			Toast.makeText(this, "亲，您还没有点菜哦。", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!ActivityUtil.isNetWorkAvailable(this)) {
			unlockHandler.sendEmptyMessage(1000);
			Toast.makeText(this, R.string.network_error_info, Toast.LENGTH_SHORT).show();
			return;
		}
		// 例如两份 610002 和一份 610003 为 "610002:2,610003:1"
		StringBuilder foods = new StringBuilder();
		for (FoodVO food : cartFoods) {
			if (foods.length() > 0) {
				foods.append(',');
			}
			foods.append(food.id).append(':').append(food.foodCount);
		}
		// The total is fixed before the request, so the amount paid is the cart as it was when the
		// order was submitted.
		final double total = totalPrice();
		Map<String, String> params = new HashMap<String, String>();
		params.put("aid", QHClientApplication.getInstance().accountInfo.getAccountId());
		params.put("mid", merchantId);
		params.put("foods", foods.toString());
		params.put("beizhu", beizhuEdit.getText().toString().trim());
		params.put("type", diancaiType);
		params.put("externalId", externalId);
		final CreateDingdanTask task = new CreateDingdanTask(R.string.waitting, this, "merchantapp/createDingdan", params);
		task.execute(new Runnable() {
			@Override
			public void run() {
				// 订单已经记下，本地购物车清空，再去付款
				foodInfoDao.queryBuilder().where(FoodInfoDao.Properties.MerchantId.eq(merchantId)).buildDelete()
						.executeDeleteWithoutDetachingEntities();
				// The server's obj string is used as the order number passed to Alipay and to the
				// result screen.
				dingdanId = task.jsonPack.getObj();
				alipay(total);
			}
		}, new Runnable() {
			@Override
			public void run() {
				unlockHandler.sendEmptyMessage(1000);
				// jsonPack can be null here; a blank message falls back to the generic failure
				// toast.
				String msg = task.jsonPack == null ? null : task.jsonPack.getMsg();
				Toast.makeText(MerchantFoodsActivity.this,
						StringUtils.isNull(msg) ? "亲，下单失败，请重新提交。" : "下单失败：" + msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 在子线程里用支付宝付订单 dingdanId 的 money 元，结果交给 aliPayHandler。
	 */
	private void alipay(final double money) {
		// PayTask.pay blocks until the payment finishes, so it runs on a new thread and only a
		// Message goes back to the main thread.
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				String result;
				try {
					String orderInfo = AliPayUtil.getPayInfo("取号啦点菜", "取号啦点菜支付", String.valueOf(money), dingdanId,
							QuhaoConstant.HTTP_URL + "merchantapp/zhifubaoCallback");
					result = new PayTask(MerchantFoodsActivity.this).pay(orderInfo);
				} catch (Exception e) {
					// Any exception becomes a null result that is still posted, so aliPayHandler
					// always runs and posts the unlock.
					result = null;
				}
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				aliPayHandler.sendMessage(msg);
			}
		};
		new Thread(payRunnable).start();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves every touch unconsumed.
		return false;
	}
}
