/*
 * Shows a signed-in user's profile for viewing and editing, filled from the launch intent's
 * extras, and sends changes on through UserInfoUpdateTask. Most rows open another screen for a
 * result, and onActivityResult writes the answer back into the fields and labels. The avatar
 * passes through pick or capture, then a crop, then a scale in onCropResult, and avatarChanged
 * records that it happened. A panel with year, month and day wheels edits the birthday;
 * birthdayText and birthdayValue hold the date that the wheels restore from and that update tasks
 * receive. The top-right button compares the current values with the originals in isProfileChanged
 * and either starts an update or closes the screen.
 */
package com.tormelin.bookshelf.usergrade;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormelin.ApplicationInit;
import com.tormelin.BaseActivity;
import com.tormelin.UrlConstants;
import com.tormelin.changdulib.util.LogUtils;
import com.tormelin.common.BitmapUtils;
import com.tormelin.common.ImageShape;
import com.tormelin.common.ToastUtils;
import com.tormelin.common.image.DrawableLib;
import com.tormelin.common.image.ImageLoaderApi;
import com.tormelin.common.widget.dialog.CommonDialog;
import com.tormelin.friend.FriendsActivity;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.payment.PaymentActivity;
import com.tormelin.util.DisplayUtil;
import com.tormelin.wheel.widget.OnWheelChangedListener;
import com.tormelin.wheel.widget.WheelView;
import com.tormelin.wheel.widget.adapters.ArrayWheelAdapter;
import com.tormelin.zone.ShowInfoBrowserActivity;
import com.tormelin.zone.sessionmanage.SessionManager;
import com.tormelin.zone.sessionmanage.UserLoginActivity;
import com.tormelin.zone.style.StyleDrawableObserver;
import com.cmread.sdk.CMRead;
import com.fuchun.reader.R;

import java.io.File;

/**
 *@ClassName UserEditActivity.java
 *@ClassDescription 用户编辑个人资料界面
 */
public class UserEditActivity extends BaseActivity implements View.OnClickListener, OnWheelChangedListener {

	/**
	 * ORIGIN_TWO is the dialog id of the photo source dialog. ORIGIN_ONE shares the value 1 with
	 * DIALOG_GENDER, so both would map to the same managed dialog.
	 */
	private final int ORIGIN_ONE = 1;
	private final int ORIGIN_TWO = 2;

	private final String RESULT_CODE_PATH="resultState/code";

	/**
	 * The public keys below name extras in the launch intent that loadIntentExtras reads, and some
	 * of them are also used on intents to and from the binding and address screens.
	 */
	public static final String IMG_KEY = "img";

	public static final String NAME_KEY = "name";

	public static final String GENDER_KEY = "gender";

	public static final String ACCOUNT_KEY = "account";

	public static final String MONEY_KEY = "money";

	public static final String GIFT_MONEY_KEY = "giftMoney";

	public static final String VIP_SCORE_KEY = "vipscore";

	public static final String VIP_LEVEL_KEY = "viplv";

	public static final String INFO_URL_KEY = "infoUrl";

	public static final String EMAIL_KEY = "eMail";

	/**
	 * The value ends with a space, so any sender and reader must use this constant rather than
	 * retyping the text.
	 */
	public static final String AUTO_ACCOUNT_KEY = "isAutoAccount ";

	public static final String EXP_LEVEL_KEY = "explv";

	public static final String USER_IMG_KEY = "userImg";
	
	public static final String PHONE_KEY = "phone";

	public static final String EXP_IMG_KEY = "expImg";
	
	public static final String PROVINCE_KEY = "province";
	
	public static final String CITY_KEY = "city";
	
	public static final String BIRTHDAY_KEY = "birthday";
	
	public static final String COUNTRY_KEY = "country";

	/**
	 * Request codes for startActivityForResult; the name editor uses the literal 1, and every code
	 * shown is distinct, so onActivityResult can tell the replies apart.
	 */
	private static final int REQUEST_MAIL = 1010;
	
	private static final int REQUEST_PHONE = 1011;
	
	private static final int REQUEST_ADDRESS = 1012;

	private static final int REQUEST_LOGIN = 1100;

	private static final int DIALOG_GENDER = 1;
	
	/**
	 * Public request codes for the photo flow: pick or capture, then a crop.
	 */
	public static final int REQUEST_PICK_IMAGE = 11;

	public static final int REQUEST_CAMERA = 12;

	public static final int REQUEST_CROP = 13;
	
	private TextView etVipScore,tvEmail;

	private ImageView ivHead;

	/**
	 * Holds the bitmap that comes back from the crop. It is handed to every UserInfoUpdateTask and
	 * recycled in onDestroy.
	 */
	private Bitmap avatarBitmap;

	private TextView etName;

	private TextView etMoney;

	private TextView etGiftMoney;

	private TextView tvAccount;

	/**
	 * Label showing the chosen gender; its text comes from the R.array.gender entry at
	 * genderIndex, or from a prompt string when none is set.
	 */
	TextView spGender;

	/**
	 * Gender currently chosen, with 0 meaning not set and 1 or 2 matching gender array entries 0
	 * and 1; this value is what gets sent on save.
	 */
	int genderState = -1;

	/**
	 * Gender from the launch extras, forced into 0..2 in initViews; it stays fixed as the baseline
	 * for isProfileChanged.
	 */
	private int gender = -1;

	/**
	 * Index into R.array.gender, always genderState minus 1 once a gender is set; it is the
	 * preselected row of the gender dialog.
	 */
	private int genderIndex;

	private TextView rightView;

	private TextView backView;
	
	private LinearLayout llFromGallery, llFromCamera;

	private Dialog photoDialog;

	private String nameText,accountText;

	private ImageShape imageShape;

	private final int genderArrayId = R.array.gender;

	private ImageView ivMoreGender, imgEmail, imgResetPassword,moreAvatar,vipCrown1,vipCrown2,vipSun1,vipSun2,vipMonth1,vipMonth2,vipStar1,vipStar2,imgVip;

	private LinearLayout vipStarLayout;

	private ImageView imgPhone;
	
	private ImageLoaderApi imageLoader;

	private ImageView[] vipImageViews;

	private String[] vipTitles;

	private Intent resultIntent;

	private RelativeLayout nameRow,genderRow,vipRow,giftMoneyRow,avatarRow,messageRow,passwordRow,phoneRow;

	private LinearLayout changeUserLayout;

	private TextView changeUserView;
	
	private InputMethodManager inputMethodManager;

	/**
	 * Raw encoded avatar image from the extras; when present it is decoded instead of loading
	 * userImgUrl.
	 */
	private byte[] imgBytes;

	private boolean autoAccount;

	private int money;

	private int giftMoney;

	private int vipScore;

	private int vipLevel;

	private int expLevel;

	private String infoUrl,email,phone;

	private String userImgUrl,expImgUrl;
	
	/**
	 * Set after any crop result that carries extras, so a new avatar counts as a profile change.
	 */
	private boolean avatarChanged = false;
	
	private TextView tvPhone;

	private String provinceText,cityText,birthdayText,countryText;
	
	private TextView tvBirthday;

	private TextView tvLifeAddr;

	private View wheelTimePanel;

	private View timeWheelPanel;

	private WheelView yearWheel;

	private WheelView monthWheel;

	private WheelView dayWheel;

	private Button timeConfirm, timeCancel;

	private String[] yearItems;

	private String[] monthItems;

	private String[] dayItems;
	
	/**
	 * Birthday as yyyy-MM-dd held for the wheels: restored by a cancel and passed to update tasks.
	 * It starts as birthdayText and is replaced on confirm.
	 */
	private String birthdayValue;
	
	private StyleDrawableObserver styleManager = StyleDrawableObserver.getInstance();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before loadIntentExtras, because that method already looks up the
		// change-user views.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.edit_activity);

		resultIntent = new Intent();
		
		imageLoader = DrawableLib.getInstance();

		// initViews must run before initTimeWheel: it replaces a birthday earlier than 1900 with a
		// default, and setupDatePickers copies that corrected birthdayText into birthdayValue.
		loadIntentExtras();

		initViews();
		
		initTimeWheel();
	}

	private void loadIntentExtras() {
		// Avatar size is the default avatar drawable's size reduced by 5dp on each side; the same
		// size is used for the header view, the decoded bytes and the cropped bitmap.
		imageShape = BitmapUtils.getDrawableSize(R.drawable.default_big_avatar);
		imageShape.height -= DisplayUtil.dipToPx(5F);
		imageShape.width -= DisplayUtil.dipToPx(5F);
		// getExtras() must not be null here, or every line below throws. Keys that are absent come
		// back as 0, false or null.
		imgBytes = getIntent().getExtras().getByteArray(IMG_KEY);
		nameText = getIntent().getExtras().getString(NAME_KEY);

		gender = getIntent().getExtras().getInt(GENDER_KEY);

		accountText = getIntent().getExtras().getString(ACCOUNT_KEY);

		money = getIntent().getExtras().getInt(MONEY_KEY);

		giftMoney = getIntent().getExtras().getInt(GIFT_MONEY_KEY);

		vipScore = getIntent().getExtras().getInt(VIP_SCORE_KEY);

		vipLevel = getIntent().getExtras().getInt(VIP_LEVEL_KEY);

		infoUrl = getIntent().getExtras().getString(INFO_URL_KEY);

		email = getIntent().getExtras().getString(EMAIL_KEY);
		
		autoAccount = getIntent().getExtras().getBoolean(AUTO_ACCOUNT_KEY);

		expLevel = getIntent().getExtras().getInt(EXP_LEVEL_KEY);

		userImgUrl = getIntent().getExtras().getString(USER_IMG_KEY);
		
		phone = getIntent().getExtras().getString(PHONE_KEY);

		expImgUrl = getIntent().getExtras().getString(EXP_IMG_KEY);

		provinceText = getIntent().getExtras().getString(PROVINCE_KEY);
		
		cityText = getIntent().getExtras().getString(CITY_KEY);
		
		birthdayText = getIntent().getExtras().getString(BIRTHDAY_KEY);
		
		countryText = getIntent().getExtras().getString(COUNTRY_KEY);
		
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		// These two views are looked up here rather than in initViews, which only attaches click
		// listeners to them.
		changeUserView = (TextView) findViewById(R.id.change_user);
		changeUserLayout = (LinearLayout) findViewById(R.id.lchangeuser);

		vipTitles = getResources().getStringArray(R.array.user_vip);
	}

	/**
	 * 判断个人资料是否有修改
	 */
	private boolean isProfileChanged(String nameText,int gender,String provinceText,String cityText,String birthday){
		// Compares against the originals from the extras: name text, gender, the avatar flag, the
		// address label against province followed by city, and the birthday label against the
		// given date. String.valueOf and append turn null into the text "null", so when both are
		// null the expected address is "nullnull".
		return !nameText.equals(this.nameText) || this.gender != gender 
				|| avatarChanged 
				|| !tvLifeAddr.getText().toString().equals(new StringBuilder(String.valueOf(provinceText)).append(cityText).toString())
				|| !tvBirthday.getText().toString().equals(birthday);
	}

	private void initViews() {

		findViewById(R.id.main).setOnClickListener(this);

		findViewById(R.id.l_main).setOnClickListener(this);

		View topView = findViewById(R.id.layout_top);
		((TextView)topView.findViewById(R.id.name_label)).setText(R.string.account_label);
		
		backView = (TextView) topView.findViewById(R.id.common_back);
		backView.setVisibility(View.VISIBLE);
		backView.setText("");
		backView.setBackgroundResource(R.drawable.btn_topbar_back_selector);
		backView.setOnClickListener(this);
		
		rightView = (TextView) topView.findViewById(R.id.right_view);
		rightView.setVisibility(View.VISIBLE);
		rightView.setText(R.string.pad_text_complete);
		rightView.setBackgroundResource(R.drawable.btn_topbar_edge_blue_selector);
		rightView.setVisibility(View.VISIBLE);
		rightView.setOnClickListener(this);

		nameRow = (RelativeLayout) findViewById(R.id.et_name_rt);
		nameRow.setOnClickListener(this);

		genderRow = (RelativeLayout) findViewById(R.id.et_gender_rt);
		genderRow.setOnClickListener(this);

		giftMoneyRow = (RelativeLayout) findViewById(R.id.et_gift_money_rt);
		giftMoneyRow.setOnClickListener(this);
		// The coins' row opens the coins' page: the monthly plans that renew by themselves.
		findViewById(R.id.et_money_rt).setOnClickListener(this);
		
		avatarRow = (RelativeLayout) findViewById(R.id.et_avatar_rt);
		avatarRow.setOnClickListener(this);

		tvAccount = (TextView) findViewById(R.id.tv_account);
		tvAccount.setText(accountText);

		etName = (TextView) findViewById(R.id.et_name);
		etName.setText(nameText);
		etName.setOnClickListener(this);

		spGender = (TextView) findViewById(R.id.sp_gender);

		ivHead = (ImageView) findViewById(R.id.iv_change_head);

		// The header image is sized to imageShape so that the decoded or downloaded avatar fills
		// the same box as the cropped one.
		ViewGroup.LayoutParams parames = ivHead.getLayoutParams();
		parames.height = imageShape.height;
		parames.width = imageShape.width;
		ivHead.setLayoutParams(parames);

		// Any gender outside 0..2 is treated as not set. For example, 5 becomes 0 and the label
		// shows the prompt string.
		if(gender>2||gender<0){
			gender = 0;
		}
		genderState = gender;

		// For gender 2, genderIndex is 1 and the label shows the second entry of R.array.gender.
		if (gender != 0) {
			genderIndex = gender - 1;
			String[] genders = getResources().getStringArray(genderArrayId);
			spGender.setText(genders[genderIndex]);
		}else{
			spGender.setText(R.string.usergrade_edit_gander);
		}

		tvEmail = (TextView) findViewById(R.id.tv_email);

		if (!TextUtils.isEmpty(email))
			tvEmail.setText(email);
		else {
			tvEmail.setText(getResources().getString(R.string.usergrade_edit_none_email));
		}

		tvEmail.setOnClickListener(this);

		messageRow = (RelativeLayout) findViewById(R.id.rt_set_message);
		messageRow.setOnClickListener(this);

		passwordRow = (RelativeLayout) findViewById(R.id.rt_set_passward);
		passwordRow.setOnClickListener(this);

		imgEmail = (ImageView) findViewById(R.id.img_email);
		imgEmail.setOnClickListener(this);
		
		imgResetPassword = (ImageView) findViewById(R.id.img_reset_ps);
		imgResetPassword.setOnClickListener(this);
		
		etMoney = (TextView) findViewById(R.id.et_money);
		etMoney.setText(String.valueOf(money));

		etGiftMoney = (TextView) findViewById(R.id.et_giftmoney);
		etGiftMoney.setText(String.valueOf(giftMoney));

		// decodeByteArray gives null for bytes it cannot decode; the scaled copy is what gets
		// shown, and the full-size decode is recycled right after scaling.
		if (imgBytes != null) {
			Bitmap headPicBitmap = BitmapFactory.decodeByteArray(
					imgBytes, 0, imgBytes.length);
			
			Bitmap out = DisplayUtil.scaleBitmap(headPicBitmap, imageShape.width , imageShape.height);
			if (headPicBitmap != null && !headPicBitmap.isRecycled()) {
				headPicBitmap.recycle();
			}
			
			ivHead.setImageBitmap(out);
		}else{
			loadImage(ivHead, userImgUrl);
		}

		ivMoreGender = (ImageView) findViewById(R.id.more_gender);
		ivMoreGender.setOnClickListener(this);
		ivHead.setOnClickListener(this);
		spGender.setOnClickListener(this);

		changeUserView.setOnClickListener(this);
		changeUserLayout.setOnClickListener(this);

		etVipScore = (TextView) findViewById(R.id.et_vipsore);
		etVipScore.setText(vipScore + "");

		moreAvatar = (ImageView)findViewById(R.id.more_avatar);
		moreAvatar.setOnClickListener(this);

		vipStarLayout = (LinearLayout)this.findViewById(R.id.layout_vip_star);
		vipCrown1 = (ImageView)this.findViewById(R.id.vip_crown1);
		vipCrown2 = (ImageView)this.findViewById(R.id.vip_crown2);
		vipSun1 = (ImageView)this.findViewById(R.id.vip_sun1);
		vipSun2 = (ImageView)this.findViewById(R.id.vip_sun2);
		vipMonth1 = (ImageView)this.findViewById(R.id.vip_month1);
		vipMonth2 = (ImageView)this.findViewById(R.id.vip_month2);
		vipStar1 = (ImageView)this.findViewById(R.id.vip_star1);
		vipStar2 = (ImageView)this.findViewById(R.id.vip_star2);

		// The VIP badge rows are only shown when expLevel is positive. Any exception while
		// splitting or loading is printed so that setup carries on.
		try {
			vipImageViews = new ImageView[] { vipCrown1, vipCrown2, vipSun1,
					vipSun2, vipMonth1, vipMonth2, vipStar1, vipStar2 };
			if (expLevel > 0) {
				vipStarLayout.setVisibility(View.VISIBLE);
				String[] imgs = splitVipImages(expImgUrl);
				showVipImages(imgs, vipImageViews);
			} else {
				vipStarLayout.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		imgVip = (ImageView)this.findViewById(R.id.img_vip);
		// vipLevel indexes R.array.user_vip, and 0 or any value past the array hides the VIP
		// image.
		if(vipLevel>0&&vipLevel<vipTitles.length){
			loadImage(imgVip,vipTitles[vipLevel]);
		}else{
			imgVip.setVisibility(View.GONE);
		}

		vipRow = (RelativeLayout) findViewById(R.id.et_vip_rt);
		vipRow.setOnClickListener(this);
		
		//可以为用户绑定电话号码
		phoneRow = (RelativeLayout) findViewById(R.id.rt_set_phone);
		tvPhone = (TextView) findViewById(R.id.tv_phone);
		imgPhone = (ImageView)findViewById(R.id.img_phone);
		phoneRow.setOnClickListener(this);
		tvPhone.setOnClickListener(this);
		imgPhone.setOnClickListener(this);
		
		// The phone label falls back to the same placeholder string as the email label, and
		// onActivityResult checks against that same string.
		if(TextUtils.isEmpty(phone)){
			tvPhone.setText(getResources().getText(R.string.usergrade_edit_none_email));
		}else{
			tvPhone.setText(phone);
		}

		findViewById(R.id.rt_brithday).setOnClickListener(this);
		findViewById(R.id.rt_life_addr).setOnClickListener(this);
		
		tvBirthday = (TextView)findViewById(R.id.tv_brithday);
		tvBirthday.setOnClickListener(this);
		tvLifeAddr = (TextView)findViewById(R.id.tv_life_addr);
		tvLifeAddr.setOnClickListener(this);
		if(TextUtils.isEmpty(birthdayText)){
			tvBirthday.setText(com.fuchun.reader.R.string.user_no_setting);
		}else{
			// Both dates are compared as plain numbers after dashes, spaces and colons are
			// removed. For example, "1899-12-31" becomes 18991231, which is below 19000101, so the
			// birthday becomes "1990-01-01". The year wheel also starts at 1900.
			if(Long.valueOf(birthdayText.replaceAll("[-\\s:]",""))<Long.valueOf("1900-01-01".replaceAll("[-\\s:]",""))){
				birthdayText = "1990-01-01";
			}
			tvBirthday.setText(birthdayText);
		}
		
		// The address label is built only from province and city; a country alone still takes this
		// branch and shows province plus city.
		if(TextUtils.isEmpty(cityText)&&TextUtils.isEmpty(provinceText)&&TextUtils.isEmpty(countryText)){
			tvLifeAddr.setText(com.fuchun.reader.R.string.user_no_setting);
		}else{
			StringBuilder temp = new StringBuilder();
			temp.append(provinceText);
			temp.append(cityText);
			tvLifeAddr.setText(temp.toString());
		}
		
		findViewById(R.id.l_touch).setOnClickListener(this);
		findViewById(R.id.rt_friends).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The switch runs only when DisplayUtil.isNotFastClick accepts this view's hash code with
		// a 1000 limit, so taps too close together are ignored.
		if (DisplayUtil.isNotFastClick(v.hashCode(), 1000))
			switch (v.getId()) {
			case R.id.et_name_rt:
			case R.id.et_name:
				Intent editNameActivityIntent = new Intent(this, UserEditNameActivity.class);
				editNameActivityIntent.putExtra(NAME_KEY, etName.getText().toString().trim());
				// Request code 1 is matched by the first case in onActivityResult, which copies
				// the returned name into etName.
				startActivityForResult(editNameActivityIntent, 1);
				break;
			case R.id.more_avatar:
			case R.id.et_avatar_rt:
				// showDialog builds the photo dialog through onCreateDialog on first use and
				// reuses it later.
				showDialog(ORIGIN_TWO);
				break;
			case R.id.iv_change_head:
				// The full-size avatar screen opens only when a URL is known, so an avatar that
				// was only cropped locally has nothing to open.
				if(!TextUtils.isEmpty(userImgUrl)){
					Intent headAty = new Intent(this, UserHeadActivity.class);
					headAty.putExtra("head_url", userImgUrl);
					startActivity(headAty);
				}
				break;
			case R.id.sp_gender:
			case R.id.et_gender_rt:
			case R.id.more_gender:
				showDialog(DIALOG_GENDER);
				break;
			case R.id.et_uni_charge:
				TelephonyManager mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				String iMSI = mTelephonyManager.getSubscriberId();
				// Only a non-empty subscriber id that starts with the prefix shown opens the
				// charge page; otherwise the tap does nothing.
				if (!TextUtils.isEmpty(iMSI) && iMSI.startsWith("46001")) {
					String phone = mTelephonyManager.getLine1Number();
					String cardUrl = UrlConstants.unicomChargeUrl();
					// The format string from UrlConstants.unicomChargeUrl receives four arguments
					// in order: two fixed values, the subscriber id and the line number.
					String url = String.format(cardUrl, "YOUR_PARTNER_ID", "YOUR_APP_KEY", iMSI, phone);
					Intent uniIntent = new Intent(this,ShowInfoBrowserActivity.class);
					uniIntent.putExtra("code_visit_url", url);
					startActivity(uniIntent);
				}
				break;
			case R.id.rt_set_message:
			case R.id.tv_email:
			case R.id.img_email:
				Intent editMailActivityIntent = new Intent(this,MailBindingActivity.class);
				editMailActivityIntent.putExtra(EMAIL_KEY,tvEmail.getText().toString().trim());
				// The label text is sent even when it is the no-email placeholder; the reply is
				// applied only if it carries a non-empty address.
				startActivityForResult(editMailActivityIntent,REQUEST_MAIL);
				break;
			case R.id.rt_set_passward:
			case R.id.img_reset_ps:
				Intent editPswActivityIntent = new Intent(this,ResetPasswardActivity.class);
				editPswActivityIntent.putExtra(ACCOUNT_KEY,accountText);
				editPswActivityIntent.putExtra(AUTO_ACCOUNT_KEY,autoAccount);
				startActivity(editPswActivityIntent);
				break;
			case R.id.rt_set_phone:
			case R.id.tv_phone:
			case R.id.img_phone:
				Intent editPhoneIntent = new Intent(this, PhoneBindingActivity.class);
				editPhoneIntent.putExtra(PHONE_KEY, tvPhone.getText().toString().trim());
				editPhoneIntent.putExtra(ACCOUNT_KEY, accountText);
				// The reply for REQUEST_PHONE is not read from the intent; the label is refreshed
				// from SessionManager's current user.
				startActivityForResult(editPhoneIntent, REQUEST_PHONE);
				break;
			case R.id.et_gift_money_rt:
				Intent colBookIntent = new Intent(this, GiftMoneyDetailsActivity.class);
				startActivity(colBookIntent);
				break;
			case R.id.et_money_rt:
				startActivity(new Intent(this, PaymentActivity.class));
				break;
			case R.id.et_vip_rt:
				Intent vipIntent = new Intent(this,ShowInfoBrowserActivity.class);
				// infoUrl passes through NetWriter before it is opened in the in-app browser.
				vipIntent.putExtra("code_visit_url",new NetWriter(infoUrl).url());
				startActivity(vipIntent);
				break;
			case R.id.rt_brithday:
			case R.id.tv_brithday:
				showTimePicker();
				break;
			case R.id.rt_life_addr:
			case R.id.tv_life_addr:
				Intent userProvinceCicyActivityIntent = new Intent(this, UserProvinceCicyActicivity.class);
				userProvinceCicyActivityIntent.putExtra(COUNTRY_KEY, countryText);
				userProvinceCicyActivityIntent.putExtra(PROVINCE_KEY, provinceText);
				userProvinceCicyActivityIntent.putExtra(CITY_KEY, cityText);
				// The result handler expects country, province and city extras back and only acts
				// when all three are non-empty.
				startActivityForResult(userProvinceCicyActivityIntent, REQUEST_ADDRESS);
				break;
			case R.id.lchangeuser:
			case R.id.change_user:
				// When a re-login is needed, this screen closes right away instead of waiting for
				// a login result. Otherwise a successful login comes back as REQUEST_LOGIN.
				if (SessionManager.needRelogin()) {
					startActivity(new Intent(this, UserLoginActivity.class));
					finish();
				} else {
					startActivityForResult(new Intent(this, UserLoginActivity.class),REQUEST_LOGIN);
				}
				break;
			case R.id.rt_friends:
				startActivity(new Intent(this, FriendsActivity.class));
				break;
			case R.id.common_back:
				finish();
				break;
			case R.id.right_view:
				DisplayUtil.hideSoftInput(this);
				String name;
				// An empty or blank name blocks saving with a toast. A null name is not caught by
				// the "" test and goes on to isProfileChanged.
				if (etName != null && etName.getText() != null && etName.getText().toString() != null) {
					name = etName.getText().toString().trim();
				} else {
					name = null;
				}
				if ("".equals(name)) 
				{
					ToastUtils.show(R.string.usergrade_edit_null_alert, Gravity.CENTER, 0);
				}
				else
				{
					// The comparison uses birthdayText, while the task below receives
					// birthdayValue. Both hold the same text once a date has been confirmed.
					boolean changed = isProfileChanged(name, genderState, provinceText, cityText, birthdayText);
					if (changed) {
						// The final true argument marks this save from the top-right button, apart
						// from the automatic saves after a date or address change, which pass
						// false.
						new UserInfoUpdateTask(this,resultIntent,avatarBitmap,name,genderState,provinceText,cityText,birthdayValue,countryText,true).execute();
					}else {
						finish();
					}
				}
				break;
			case R.id.l_touch:
			case R.id.main:
			case R.id.l_main:
				hideTimePicker();
				break;
			case R.id.ly_from_gallery:
				if (photoDialog != null) {
					photoDialog.dismiss();
				}
				try {
					// If no app handles ACTION_PICK for images, startActivityForResult throws, and
					// a toast is shown instead.
					Intent imagePicker = new Intent(Intent.ACTION_PICK, null);
					imagePicker.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
					startActivityForResult(imagePicker, REQUEST_PICK_IMAGE);
				} catch (Exception e) {
					LogUtils.info("$$$ No Gallery.");
					ToastUtils.show(R.string.tip_no_gallery);
				}
				break;
			case R.id.ly_from_camera:
				if (photoDialog != null) {
					photoDialog.dismiss();
				}
				try {
					Intent imageCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// The timestamp is kept in the shared static so that onActivityResult can
					// rebuild the same "<timestamp>.jpg" path in the external storage root,
					// because the result handler does not read the capture's path from the
					// returned intent.
					ApplicationInit.photoTimestamp = System.currentTimeMillis();
					imageCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment
							.getExternalStorageDirectory(),
							ApplicationInit.photoTimestamp + ".jpg")));
					startActivityForResult(imageCapture, REQUEST_CAMERA);
				} catch (Exception e) {
					LogUtils.info("$$$ No Camera.");
					ToastUtils.show(R.string.tip_no_camera);
				}
				break;
			case R.id.time_confirm:
				int positionYear = yearWheel.getCurrentItem();
				int positionMonth = monthWheel.getCurrentItem();
				int positionDay = dayWheel.getCurrentItem();
				// Each wheel entry is a number followed by a localized suffix; the suffix is
				// removed, then month and day are padded to two digits. For example, year index
				// 90, month index 4 and day index 0 give "1990-05-01".
				String currentYearItem = yearItems[positionYear].replace(mContext.getString(R.string.date_year), "");
				String currentMonthItem = monthItems[positionMonth].replace(
						mContext.getString(R.string.date_month), "");
				// Padding keeps the yyyy-MM-dd form that updateDayWheel later splits on "-".
				if(currentMonthItem.length()<2){
					currentMonthItem = "0" + currentMonthItem;
				}
				String currentDayItem = dayItems[positionDay].replace(mContext.getString(R.string.date_day), "");
				if(currentDayItem.length()<2){
					currentDayItem = "0"+currentDayItem;
				}
				this.birthdayValue = new StringBuilder(currentYearItem).append("-").append(currentMonthItem).append("-").append(currentDayItem).toString();
				this.tvBirthday.setText(birthdayValue);
				//更新日期
				hideTimePicker();	
				this.birthdayText = birthdayValue;
				// The confirmed date is saved at once with the false flag, without waiting for the
				// top-right button.
				new UserInfoUpdateTask(this,resultIntent,avatarBitmap,etName.getText().toString(),genderState,provinceText,cityText,birthdayValue,countryText,false).execute();
				break;
			case R.id.time_cancel:
				//还原日期
				hideTimePicker();
				// Resets the wheels from birthdayValue, undoing any scrolling since the panel was
				// opened.
				updateDayWheel(false,false);
				break;
			}
	}
	
	/**
	 * 打开绑定手机号页面
	 */
	final void bindCmPhone() {
		try {
			Intent nextActivity = new Intent(getApplicationContext(), ShowInfoBrowserActivity.class);
			// The redirect URI with fixed query parameters is passed to the CMRead SDK, which
			// returns the binding page URL; an empty URL shows a toast instead.
			String url = CMRead.getInstance().getRedirectUri() + "?actionid=8003&sid=__weixin_";
			Bundle extras = new Bundle();
			// Any exception from the SDK calls is caught and printed, so a failure leaves the
			// screen as it is.
			String url2 = CMRead.getInstance().getBindMSISDNUrl(url, "OK", CMRead.getInstance().getChannelCode());
			if(TextUtils.isEmpty(url2)){		
				ToastUtils.show(R.string.cm_read_toast2);
			}else{
				extras.putString("cm_phone_url", url2);
				nextActivity.putExtras(extras);
				startActivity(nextActivity);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 打开解绑手机号页面
	 */
	final void unbindCmPhone() {
		try {
			Intent nextActivity = new Intent();
			nextActivity.setClass(getApplicationContext(), ShowInfoBrowserActivity.class);
			String url = CMRead.getInstance().getRedirectUri() + "?actionid=8003&sid=__weixin_";
			String url2 = CMRead.getInstance().getUnbindMSISDNUrl(url, "OK", CMRead.getInstance().getChannelCode());
			if(TextUtils.isEmpty(url2)){		
				ToastUtils.show(R.string.cm_read_toast2);
			}else{
				Bundle extras = new Bundle();
				extras.putString("cm_phone_url", url2);
				nextActivity.putExtras(extras);
				startActivity(nextActivity);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Writes each message's what code to standard output and does nothing else.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			System.out.println(msg.what);
		}
	};
	
	/**
	 * Releases the style observer and the image loader's holders, cache and pending loads, then
	 * recycles the cropped avatar. Fields are set to null so nothing touches them after
	 * destruction.
	 */
	@Override
	protected void onDestroy() {
		//注销样式观察者
		if(styleManager!=null){
			styleManager.release();
			styleManager = null;
		}
		
		if(imageLoader!=null){
			imageLoader.clearHolders();
			imageLoader.clearCache();
			imageLoader.cancelPending();
			imageLoader = null;
		}
		
		if (avatarBitmap != null && !avatarBitmap.isRecycled()){
			avatarBitmap.recycle();
			avatarBitmap = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Reply from the name editor started with request code 1; the new name shows in etName and
		// is compared when saving.
		case 1:
			if (data != null) {
				String nameText = data.getExtras().getString(NAME_KEY);
				etName.setText(nameText);
			}
			break;
		
		case REQUEST_PICK_IMAGE:
			if (data != null) {
				// A picked image goes straight to the crop step.
				startCrop(data.getData());
			}
			break;
		case REQUEST_CAMERA:
			// A timestamp of 0 means no capture was started; the crop starts only if the photo
			// file was written.
			if (ApplicationInit.photoTimestamp != 0l) {
				File temp = new File(Environment
						.getExternalStorageDirectory(), ApplicationInit.photoTimestamp
						+ ".jpg");
				if (temp.exists()) {
					startCrop(Uri.fromFile(temp));
				}
			}
			break;
		case REQUEST_CROP:
			if (data != null) {
				onCropResult(data);
			}
			
			break;
		case REQUEST_MAIL:
			if(data!=null){
				String eMailCallBack = data.getExtras().getString(EMAIL_KEY);
				if(!TextUtils.isEmpty(eMailCallBack)){
					tvEmail.setText(eMailCallBack);
				}
			}
			break;
			
		case REQUEST_PHONE :
			if(data!=null){
				// The label shows the session user's phone unless it is empty or equals the
				// placeholder text, in which case the placeholder is shown again.
				if(!TextUtils.isEmpty(SessionManager.getCurrentUser().getPhone())&&!SessionManager.getCurrentUser().getPhone().equals(getResources().getString(R.string.usergrade_edit_none_email))){
					tvPhone.setText(SessionManager.getCurrentUser().getPhone());
				}else{
					tvPhone.setText(getResources().getText(R.string.usergrade_edit_none_email));
				}
			}
			break;
		case REQUEST_LOGIN :
			// 切换账号: the main screen shows the account signed in now and opens its account screen.
			if(resultCode==RESULT_OK){
				// RESULT_FIRST_USER tells the caller that the account was switched, and this
				// screen closes.
				setResult(RESULT_FIRST_USER);
				finish();
			}
			break;
		case REQUEST_ADDRESS :
			if(data!=null){
				Bundle results = data.getExtras();

				this.countryText = results.getString(COUNTRY_KEY);
				this.provinceText = results.getString(PROVINCE_KEY);
				this.cityText = results.getString(CITY_KEY);

				// The three parts are stored even when one is empty, but the label and the save
				// are updated only when all three are present.
				if(!TextUtils.isEmpty(countryText)&&!TextUtils.isEmpty(provinceText)&&!TextUtils.isEmpty(cityText)){
					StringBuilder temp = new StringBuilder();
					temp.append(provinceText);
					temp.append(cityText);
					tvLifeAddr.setText(temp.toString());
					// The name sent here is nameText, the value from the launch extras, not
					// etName's current text.
					new UserInfoUpdateTask(this,resultIntent,avatarBitmap,nameText,genderState,provinceText,cityText,birthdayValue,countryText,false).execute();
				}
			}
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back closes the birthday panel if it is open; otherwise it finishes the screen.
			// Either way the key is consumed.
			if(wheelTimePanel!=null&&wheelTimePanel.getVisibility()==View.VISIBLE){
				hideTimePicker();
			}else{
				finish();
			}
			break;
		case KeyEvent.KEYCODE_MENU:
			// Menu closes an open panel and is consumed; otherwise the default handling runs.
			if(wheelTimePanel.getVisibility()==View.VISIBLE){
				hideTimePicker();
			}else{
				return super.onKeyDown(keyCode, event);
			}
			break;

		default:
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch event goes to the default dispatch unchanged.
		ev.getAction();
		return super.dispatchTouchEvent(ev);
	}

	/***
	 * 处理裁剪返回的头像数据
	 * 
	 * @param picdata
	 */
	private void onCropResult(Intent picdata) {
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			
			// The crop step was started with return-data set, so the bitmap arrives as the "data"
			// parcelable in the extras.
			avatarBitmap = extras.getParcelable("data");
			if (avatarBitmap != null) {
				
				// 缩放图片
				Bitmap bmp = Bitmap.createScaledBitmap(avatarBitmap, imageShape.width,
						imageShape.height, true);
				// The crop output is scaled to the header box, then passed to
				// BitmapUtils.toAvatarBitmap for display; avatarBitmap itself stays unscaled for
				// the update task.
				final Bitmap out = BitmapUtils.toAvatarBitmap(bmp);

				// The scaled copy is recycled only on SDK levels below 14, and only when both the
				// width and the height of the crop differ from the target size.
				if (bmp != null && !bmp.isRecycled() && (avatarBitmap.getWidth() != imageShape.width && avatarBitmap.getHeight() != imageShape.height) ) {
					if(Build.VERSION.SDK_INT < 14){
						bmp.recycle();
					}
				}

				ivHead.setImageBitmap(out);
				
			}
			// Set whenever the extras exist, even when no bitmap came back.
			avatarChanged = true;
		}
	}

	private void startCrop(Uri uri) {
		try {
			// Crop request for a square 360 by 360 result returned inline. If no app handles the
			// crop action, a toast is shown.
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			intent.putExtra("crop", true);
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", 360);
			intent.putExtra("outputY", 360);
			intent.putExtra("return-data", true);
			startActivityForResult(intent, REQUEST_CROP);
		} catch (Exception e) {
			LogUtils.info("$$$ No Gallery.");
			ToastUtils.show(R.string.tip_no_gallery);
		}
	}
	
	@Override
	public Dialog onCreateDialog(int id) {
		// The Activity calls this once per id and keeps the dialog it returns, so the genderIndex
		// preselected here applies only when the dialog is first built.
		Dialog dialog = null;
		switch (id) {
		case DIALOG_GENDER:
			dialog = new CommonDialog.Builder(this)
					.setTitle(mContext.getString(R.string.usergrade_edit_gender))// 性别
					.setSingleChoiceItems(genderArrayId, genderIndex, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Row 0 maps to gender 1 and row 1 to gender 2; only genderState
							// changes, and the new value is sent when the top-right button saves.
							genderState = which + 1;
							genderIndex = which;
							String[] genders = getResources().getStringArray(genderArrayId);
							spGender.setText(genders[which]);
							dialog.dismiss();
						}
					}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							dialogInterface.dismiss();
						}
					}).create();
			break;
			
		// The photo dialog's two rows reuse this activity as their click listener, and the onClick
		// cases for them dismiss photoDialog first.
		case ORIGIN_TWO:
			View view = getLayoutInflater().inflate(R.layout.dialog_pick_photo,null);
			llFromGallery = (LinearLayout) view.findViewById(R.id.ly_from_gallery);
			llFromCamera = (LinearLayout) view.findViewById(R.id.ly_from_camera);
			llFromGallery.setOnClickListener(this);
			llFromCamera.setOnClickListener(this);
			photoDialog = new CommonDialog.Builder(this)
					.setTitle(getString(R.string.usergrade_photo))
					.setView(view)
					.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create();
			
			photoDialog.setCanceledOnTouchOutside(false);
			
			
			dialog = photoDialog;
			break;
		default:
			break;
		}
		return dialog;
	}

	private void showVipImages(String[] vipImages, ImageView[] vipImageViews) {
		// All eight badge views are hidden first, and loadImage shows only those that receive a
		// URL.
		for (int i = 0; i < vipImageViews.length; i++) {
			vipImageViews[i].setVisibility(View.GONE);
		}
		if (vipImages != null) {
			if (vipImages.length > 0) {
				for (int i = 0; i < vipImages.length; i++) {
					// There are eight badge views, so entries past the eighth are ignored.
					if(i>=8){
						break;
					}
					if (!TextUtils.isEmpty(vipImages[i])) {
						loadImage(vipImageViews[i], vipImages[i]);
					}
				}
			}
		}
	}

	private String[] splitVipImages(String vipImages) {
		String[] result = null;
		if (!TextUtils.isEmpty(vipImages)) {
			// Splitting on the opening tag leaves any text before the first tag as entry 0. For
			// example, "<img src='a'/><img src='b'/>" gives "", "a'/>" and "b'/>", then "", "a"
			// and "b" after cleanup, so the first badge view stays hidden.
			result = vipImages.split("<img src='");
			for (int i = 0; i < result.length; i++) {
				if(i>=8){
					break;
				}
				if (!TextUtils.isEmpty(result[i])) {
					// Only the first eight entries are cleaned, matching the limit in
					// showVipImages.
					result[i] = result[i].replace("<img src='", "");
					result[i] = result[i].replace("'/>", "");
				}
			}
		}
		return result;
	}

	private void loadImage(final ImageView imgView, String url) {
		String imgUrl = "";
		if (!TextUtils.isEmpty(url)) {
			// Accepts either a bare URL or one wrapped in an img tag; the wrapper is removed
			// before loading.
			imgUrl = url.replace("<img src='", "").replace("'/>", "");
		}
		if (imgView != null) {
			if (!TextUtils.isEmpty(imgUrl)) {
				// The drawable is set in the callback only when it is non-null, while the view
				// becomes visible as soon as the request is made.
				imageLoader.loadDrawable(null, imgUrl, 0, 0, 0, new AbstractImageLoadedListener(){
					@Override
					public void onLoaded(String url, Drawable drawable, String tag, View view,
							boolean isImmediate) {
						if(drawable!=null){
							imgView.setImageDrawable(drawable);
						}
					}
				});
				imgView.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/***
	 * wheel滑动监听
	 */
	@Override
	public void onChanged(WheelView wheelView, int oldValue, int newValue) {
		// Changing the year or the month rebuilds the day list so that it fits the new month; a
		// day change needs no update.
		if (wheelView == yearWheel) {
			updateDayWheel(false,true);
		} else if (wheelView == monthWheel) {
			updateDayWheel(false,true);
		}
	}
	

	/**
	 * 初始化wheel
	 */
	private void initTimeWheel(){
		// The same panel serves as the outer overlay and holds the animated inner panel, the three
		// wheels and the confirm and cancel buttons.
		wheelTimePanel = findViewById(R.id.wheel_time);
		timeWheelPanel = wheelTimePanel.findViewById(R.id.timeWheelPanel);
		yearWheel = (WheelView) wheelTimePanel.findViewById(R.id.id_year);
		monthWheel = (WheelView)wheelTimePanel.findViewById(R.id.id_month);
		dayWheel = (WheelView)wheelTimePanel.findViewById(R.id.id_day);
		timeConfirm = (Button) wheelTimePanel.findViewById(R.id.time_confirm);
		timeCancel = (Button) wheelTimePanel.findViewById(R.id.time_cancel);
		yearWheel.addChangingListener(this);
		monthWheel.addChangingListener(this);
		dayWheel.addChangingListener(this);
		timeConfirm.setOnClickListener(this);
		timeCancel.setOnClickListener(this);
		// The listeners are attached before the wheels are filled, so setting the initial items
		// can already call onChanged.
		setupDatePickers();
	}
	
	/**
	 * 显示日期选择面板
	 */
	private void showTimePicker() {
		// Acts only when the panel is gone, so repeated taps do not restart the slide-in
		// animation.
		if (wheelTimePanel != null && wheelTimePanel.getVisibility() == View.GONE) {
			
			findViewById(R.id.l_touch).setVisibility(View.VISIBLE);
			wheelTimePanel.setVisibility(View.VISIBLE);
			timeWheelPanel.setVisibility(View.VISIBLE);
			Animation anim = AnimationUtils.loadAnimation(this, R.anim.show_anim);
			anim.setDuration(300);
			timeWheelPanel.startAnimation(anim);
		}
	}

	/**
	 * 隐藏日期选择面板
	 */
	private void hideTimePicker() {
		
		// Also hides the touch layer, so its click handler only runs while the panel is open.
		if (wheelTimePanel != null && wheelTimePanel.getVisibility() == View.VISIBLE) {
			findViewById(R.id.l_touch).setVisibility(View.GONE);
			wheelTimePanel.setVisibility(View.GONE);
			timeWheelPanel.setVisibility(View.GONE);
			Animation anim = AnimationUtils.loadAnimation(this, R.anim.hide_anim);
			anim.setDuration(300);
			timeWheelPanel.startAnimation(anim);
		}
	}
	
	private void setupDatePickers() {
		fillDateItems();

		yearWheel.setVisibleItems(7);
		monthWheel.setVisibleItems(7);
		dayWheel.setVisibleItems(7);

		// birthdayValue starts from the already corrected birthdayText. A cancel restores this
		// value until a date is confirmed.
		this.birthdayValue = birthdayText;
		if (TextUtils.isEmpty(birthdayText)) {
			// With no birthday, the wheels start at the first entries: 1900, month 1, day 1, with
			// the full 31-day list.
			setYearWheel(0);
			setMonthWheel(0);
			updateDayWheel(true,false);
		} else {
			updateDayWheel(false,false);
		}
	}
	
	/**
	 * 填充时间
	 */
	private void fillDateItems() {
		// Years run from 1900 to 2099, so wheel index plus 1900 gives the year.
		int maxYearCount = 200;
		yearItems = new String[maxYearCount];
		monthItems = new String[12];
		dayItems = new String[31];
		
		for (int i = 0; i < maxYearCount; i++) {
			yearItems[i] = ((1900 + i) + "")+mContext.getString(R.string.date_year);
		}
		for (int i = 0; i < 12; i++) {
			monthItems[i] = ((i + 1) + "")+mContext.getString(R.string.date_month);
		}
		for (int i = 0; i < 31; i++) {
			dayItems[i] = ((i + 1) + "")+mContext.getString(R.string.date_day);
		}
	}
	
	private void updateDayWheel(boolean needDefault,boolean isFitPosition) {

		// needDefault shows the full 31 days from the first day; isFitPosition resizes the day
		// list for the current year and month; otherwise all three wheels are set from
		// birthdayValue.
		if (needDefault) {
			dayWheel.setViewAdapter(new ArrayWheelAdapter<String>(this, dayItems));
			dayWheel.setCurrentItem(0);
		} else if(isFitPosition){
			
			int position;
			String currentYearItems = yearItems[yearWheel.getCurrentItem()].replace(mContext.getString(R.string.date_year), "");
			String currentMonthItems = monthItems[monthWheel.getCurrentItem()].replace(mContext.getString(R.string.date_month), "");
			String currentDayItems = dayItems[dayWheel.getCurrentItem()].replace(mContext.getString(R.string.date_day), "");
			// The selected day is kept when it exists in the new month, or else moved to the last
			// day. For example, day 31 with a switch to February 1900 gives 28 days and index 27.
			position = getDaysInMonth(Integer.valueOf(currentYearItems), Integer.valueOf(currentMonthItems));
			
			dayItems = null;
			dayItems = new String[position];
			for (int i = 0; i < position; i++) {
				dayItems[i] = ((i + 1) + "")+mContext.getString(R.string.date_day);
			}
			
			dayWheel.setViewAdapter(new ArrayWheelAdapter<String>(this, dayItems));
			
			if (Integer.valueOf(currentDayItems)<position) {
				dayWheel.setCurrentItem(Integer.valueOf(currentDayItems)-1);
			}else {
				dayWheel.setCurrentItem(position-1);
			}
		}else {
			// A null or malformed birthdayValue throws inside this block, and the exception is
			// only printed.
			try {
				//格式: yyyy-MM-dd
				String[] birthdayTemp = birthdayValue.split("-");
				String currentYear = birthdayTemp[0];
				String currentMonth = birthdayTemp[1];
				// Removes the leading zero from months below 10, for example "05" to "5";
				// Integer.valueOf parses the day's leading zero as it is.
				if(Integer.valueOf(currentMonth)<10){
					currentMonth = currentMonth.replace("0", "");
				}
				String currentDay = birthdayTemp[2];
				int days = getDaysInMonth(Integer.valueOf(currentYear), Integer.valueOf(currentMonth));
				dayItems = null;
				dayItems = new String[days];
				for (int i = 0; i < days; i++) {
					dayItems[i] = ((i + 1) + "")+mContext.getString(R.string.date_day);
				}
				// For "1990-05-01", the year index is 90, the month index 4 and the day index 0.
				setYearWheel(Integer.valueOf(currentYear)-1900);
				setMonthWheel(Integer.valueOf(currentMonth)-1);
				dayWheel.setViewAdapter(new ArrayWheelAdapter<String>(this, dayItems));
				dayWheel.setCurrentItem(Integer.valueOf(currentDay)-1);
			} catch (Exception e) {
				e.printStackTrace();
			}	
		}
	}
	
	private void setMonthWheel(int index){
		// A new adapter is created each time from monthItems, which always holds the same 12
		// entries.
		monthWheel.setViewAdapter(new ArrayWheelAdapter<String>(this, monthItems));
		monthWheel.setCurrentItem(index);	
	}
	
	private void setYearWheel(int index){
		yearWheel.setViewAdapter(new ArrayWheelAdapter<String>(this, yearItems));
		yearWheel.setCurrentItem(index);
	}
	
	/**
	 * 获取月里面的天数
	 */
	private int getDaysInMonth(int year ,int month){
		// Months outside 1..12 keep the default of 30 days.
		int result = 30;
		switch(month){
			case 1 : 
			case 3 : 
			case 5 : 
			case 7 : 
			case 8 : 
			case 10 : 
			case 12 : result = 31;
			break;
			case 4 : 
			case 6 : 
			case 9 : 
			case 11 : result = 30;
			break;
			// Because | binds tighter than &&, this reads as divisible by 4 and (not by 100 or by
			// 400): 2000 gives 29, 1900 gives 28 and 1996 gives 29.
			case 2 : result =((year % 4)==0)&&((year % 100)!=0)|((year % 400)==0)?29:28;break;
		}
		return result;
	}
	
}
