/*
 * Drives one purchase as a chain of steps that the handler posts to itself: each message's what
 * code is a step constant, and handleMessage runs that step on the handler's looper. startPayment
 * enters at STEP_START, and steps advance either through nextStep, which adds 100 to currentStep,
 * or through sendStep, which jumps to a named step. Order and purchase tasks, monthly-pay info
 * pulls, recharges and dialogs report back through listener objects that post further steps, and
 * dispatchResult maps a ResultMessage state to the next step. The latest ResultMessage lives in
 * resultBundle and is read by later steps, while subclasses decide canPay and receive outcomes
 * through onSuccess, onFailure and onResult.
 */
package com.tormelin.payment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.tormelin.changdulib.util.LogUtils;
import com.tormelin.changdulib.util.StringUtils;
import com.tormelin.common.ResultMessage;
import com.tormelin.common.ToastUtils;
import com.tormelin.common.image.DataPullRequest;
import com.tormelin.common.image.DrawableLib;
import com.tormelin.common.image.LoadCallback;
import com.tormelin.common.widget.dialog.CommonDialog;
import com.tormelin.download.DownloadData;
import com.tormelin.netprotocol.NdDataHelper;
import com.tormelin.netprotocol.NdPurchaseData;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.util.DisplayUtil;
import com.tormelin.zone.PendingDownloadManager;
import com.tormelin.zone.ShowInfoBrowserActivity;
import com.tormelin.zone.ndaction.ActionExecutor;
import com.tormelin.zone.novelzone.NovelDataParser;
import com.tormelin.zone.novelzone.ROChapterActivity;
import com.tormelin.zone.pay.PayDialogs;
import com.tormelin.zone.pay.PaymentHelper;
import com.tormelin.zone.pay.RechargeManager;
import com.tormelin.zone.sessionmanage.SessionManager;
import com.tormelin.zone.sessionmanage.UserLoginActivity;
import com.tormelin.zone.style.StyleUrlResolver;
import com.fuchun.reader.R;

public abstract class PaymentHandler extends Handler {

	public static final int REQUEST_ACCOUNT = 530;
	public static final int REQUEST_LOGIN = 540;
	public static final int REQUEST_LOGIN_RESULT = 7040;
	private static final int FLAG_ENABLED = 1;
	private static final int FLAG_DISABLED = 1;
	private static final int RETRY_LIMIT = 100;
	public static final String RESULT_MESSAGE_KEY = "code_result_message";
	public static final String NEXT_STEP_KEY = "code_next_step";
	/**
	 * Step codes are also message what values; the main path is spaced by 100 so nextStep walks
	 * it, for example 5000 start, then 5100 login check, then 5200 balance check.
	 */
	public static final int STEP_START = 5000; // 启动
	public static final int STEP_FAILED = 4900;
	public static final int STEP_PREPARE = 4800;
	public static final int STEP_CHECK_LOGIN = 5100;
	public static final int STEP_CHECK_BALANCE = 5200;
	public static final int STEP_REQUEST_ORDER = 5300;
	public static final int STEP_RETRY_DIALOG = 5400; // 重试提示
	public static final int STEP_SUCCESS = 5500; // 成功
	public static final int STEP_AWAIT_RESULT = 5600;
	public static final int STEP_CLOSE = 5700;
	public static final int STEP_CANCEL = 5800;
	public static final int STEP_NOTIFY = 5900;
	public static final int STEP_VERIFY = 6000;
	public static final int STEP_TOAST_ERROR = 6100;
	public static final int STEP_RETRY_ORDER = 6200;
	public static final int STEP_RESULT_ERROR = 6300; // 响应失败，处理错误码
	public static final int STEP_RECHARGE = 6400; // 充值处理
	public static final int STEP_FINAL_FAIL = 6500; // 购买失败
	public static final int STEP_SESSION_FAIL = 6600;
	public static final int STEP_PAY_FAIL = 6700; // 购买失败
	public static final int STEP_DOWNLOAD = 6800;
	/**
	 * ERROR_SESSION_ESTIMATE and ERROR_RECHARGE are compared with the numeric error code of a -12
	 * result in STEP_RESULT_ERROR.
	 */
	public static final int ERROR_SESSION_ESTIMATE = 10003;
	public static final int ERROR_PAY_CHECK = 10001;
	public static final int ERROR_RECHARGE = 10011;
	public static final int TYPE_NONE = 9;
	public static final int STATE_PAID = 0x05;
	/**
	 * Pay type that marks an order as already paying: STEP_PREPARE and requestPurchase set it, and
	 * STEP_CHECK_LOGIN sends it straight to ordering.
	 */
	public static final int STATE_PAYING = 4;
	public static final int TYPE_CHARGE = 1;
	public static final int TYPE_BUY = 2;
	public static final int TYPE_SUBSCRIBE = 3;

	private ActionExecutor actionHelper;
	Activity activity;
	PaymentEntity entity;
	PaymentHelper paymentHelper;
	ROChapterActivity.ChapterCallback chapterCallback;
	/**
	 * Each counter lets STEP_RESULT_ERROR try its automatic recovery at most once; STEP_START,
	 * STEP_PREPARE and STEP_FAILED reset both to zero.
	 */
	private int sessionRetryCount; // 自动获得sessionId的次数
	private int rechargeRetryCount; // 重复充值计数
	/**
	 * Shared across steps; dispatchResult overwrites the ResultMessage under RESULT_MESSAGE_KEY,
	 * and later steps read whichever one was stored last.
	 */
	Bundle resultBundle = new Bundle();
	/**
	 * No step uses this value, so nothing runs until startPayment or sendStep sets a real step.
	 */
	public int currentStep = Integer.MIN_VALUE;
	CommonDialog dialog;

	/**
	 * Copied from the entity in init, so it can differ from entity.getPayType() until
	 * requestPurchase sets both to STATE_PAYING.
	 */
	int payType;
	String extraInfo;

	public abstract void onStart();

	/**
	 * Called from STEP_START when canPay holds, from STEP_PREPARE, and from STEP_DOWNLOAD when the
	 * entity is in the paying state.
	 */
	public abstract void onSuccess(PaymentEntity data);

	/**
	 * Checked once per STEP_START; true skips the login and balance checks entirely.
	 */
	public abstract boolean canPay(PaymentEntity data);

	/**
	 * Reached only through STEP_FAILED, which supplies a -90 result when none was stored.
	 */
	public abstract void onFailure(ResultMessage result, PaymentEntity data);

	/**
	 * Called only from requestPurchase when the order switches to the paying state, before the
	 * purchase task starts.
	 */
	public abstract void onResult(ResultMessage result, PaymentEntity data);

	public PaymentHandler(Activity activity, PaymentEntity data) {
		init(activity, data);
	}

	/**
	 * Runs every step on the given looper instead of the constructing thread's looper.
	 */
	public PaymentHandler(Activity activity, PaymentEntity data, Looper looper) {
		super(looper);
		init(activity, data);
	}

	public void setPaymentHelper(PaymentHelper helper) {
		paymentHelper = helper;
	}

	public void setChapterCallback(ROChapterActivity.ChapterCallback chapterCallback) {
		this.chapterCallback = chapterCallback;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case STEP_START:
			resetRetryCounters();
			// When canPay holds, currentStep is set to STEP_PREPARE without posting it, and
			// onSuccess is called directly; otherwise nextStep moves 5000 to 5100, the login
			// check.
			if (canPay(entity)) {
				currentStep = STEP_PREPARE;
				onSuccess(entity);
			} else {
				nextStep();
			}
			break;
		case STEP_PREPARE:
			entity.setPayType(STATE_PAYING);
			resetRetryCounters();
			onSuccess(entity);
			break;
		case STEP_FAILED:
			// A missing result still reaches onFailure, as a -90 ResultMessage.
			ResultMessage resultMessage = resultBundle.getParcelable(RESULT_MESSAGE_KEY);
			if (resultMessage == null) {
				resultMessage = new ResultMessage(-90);
			}
			resetRetryCounters();
			onFailure(resultMessage, entity);
			break;
		case STEP_CHECK_LOGIN:// 判断是否需要登录
			// Pay types 1 and STATE_PAYING need neither login nor a balance prompt.
			if (entity.getPayType() == 1 || entity.getPayType() == STATE_PAYING) {
				sendStep(STEP_REQUEST_ORDER);
				return;
			} else if (SessionManager.isLoggedIn()) {
				nextStep();
			} else {
				// Nothing is posted here, so the flow waits at STEP_CHECK_LOGIN while the login
				// screen is open.
				Intent intent = new Intent(activity, UserLoginActivity.class);
				activity.startActivityForResult(intent, REQUEST_LOGIN_RESULT);// 打开登陆界面
			}
			break;
		case STEP_CHECK_BALANCE:
			// Only a pay type of 8 with auto pay off gets a confirmation prompt; every other case
			// orders at once.
			if (entity.getAutoPay() != 0 || entity.getPayType() != 8) {
				sendStep(STEP_REQUEST_ORDER);
				return;
			}
			if (entity.getResType() == 6) {
				if (!DisplayUtil.isMonthlyPayEnabled()) {
					sendStep(STEP_REQUEST_ORDER);
					return;
				}
				// Created lazily because showPayDialog reads the monthly, chapter and account info
				// from it.
				if (paymentHelper == null) {
					paymentHelper = new PaymentHelper(activity, entity.getBookId(), entity.getResType(),
							entity.getChapterId(), new NovelDataParser(), new DataPullRequest());
				}

				String sessionId = getPayTip(activity, entity.getTipFlag(), entity.getPrice(), entity.getTipTemplate(),
						entity.getTipArgs());
				DataPullRequest session = new DataPullRequest();
				// The pull is asynchronous: ProtocolPullListener opens the monthly dialog when the
				// data arrives, so this case posts no step.
				StyleUrlResolver.pullPayInfo(session, entity.getBookId(), entity.getChapterId(), false, new ProtocolPullListener(this, session, sessionId));	
				return;
			}

			String sessionId = getPayTip(activity, entity.getTipFlag(), entity.getPrice(), entity.getTipTemplate(),
					entity.getTipArgs());
			// A non-empty custom tip replaces the computed tip text in the dialog.
			if (!TextUtils.isEmpty(entity.getCustomTip())) {
			    sessionId = entity.getCustomTip();
			}
			
			// The buttons and back key continue the flow through the shared listener fields.
			CommonDialog.Builder builder = new CommonDialog.Builder(activity);
			builder.setTitle(R.string.hite_humoral);
			builder.setMessage(sessionId);
			builder.setPositiveButton(R.string.button_pay, payClickListener);
			builder.setNegativeButton(R.string.cancel, cancelClickListener);
			builder.setOnKeyListener(keyListener);
			builder.show();
			break;
		case STEP_REQUEST_ORDER:
			// OrderCallback receives the order outcome and posts the following step.
			PaymentTask.createOrderTask(new OrderCallback(this)).execute(entity);
			break;
		case STEP_RESULT_ERROR:
			ResultMessage result = resultBundle.getParcelable(RESULT_MESSAGE_KEY);
			if (result != null) {
				// Only -12 results carry an error code worth retrying; any other state goes to
				// STEP_FAILED without reporting.
				if (result.getResultState() == -12) {
					String code = result.getErrorCode();
					if (StringUtils.isNumeric(code)) {
						switch (Integer.parseInt(code)) {
						case ERROR_SESSION_ESTIMATE:
							// On the first 10003, user info is cleared and login is checked again
							// with the count raised to 1; a second 10003 in the same run goes to
							// STEP_FINAL_FAIL.
							if (sessionRetryCount < 1) {
								SessionManager.setUserInfo(null);
								sendStep(STEP_CHECK_LOGIN);
								sessionRetryCount++;
							} else {
								LogUtils.e("-- sever sessionId estimate error! --");
								sendStep(STEP_FINAL_FAIL);
							}
							break;
						case ERROR_RECHARGE:
							if (rechargeRetryCount < 1) {
								sendStep(STEP_RECHARGE);
								rechargeRetryCount++;
							} else {
								LogUtils.e("-- sever recharg error! --");
								sendStep(STEP_FINAL_FAIL);
							}
							break;
						default:
							sendStep(STEP_FINAL_FAIL);
							break;
						}
					} else {
						sendStep(STEP_FINAL_FAIL);
					}
				} else {
					sendStep(STEP_FAILED);
				}
			} else {
				sendStep(STEP_FAILED);
			}
			break;
		case STEP_TOAST_ERROR:
			// Shows the stored message text, or the generic failure string when it is empty, then
			// finishes through STEP_FAILED.
			String toastText = ((ResultMessage) resultBundle.getParcelable(RESULT_MESSAGE_KEY)).getMessage();
			if (!TextUtils.isEmpty(toastText)) {
				Toast.makeText(activity, toastText, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(activity, R.string.download_fail, Toast.LENGTH_SHORT).show();
			}
			sendStep(STEP_FAILED);
			break;
		case STEP_RETRY_DIALOG:
			PaymentTask.ResultDialogBuilder alertDialogBuilder = new PaymentTask.ResultDialogBuilder(
					activity);
			ResultMessage error = resultBundle.getParcelable(RESULT_MESSAGE_KEY);
			// Retry is handled by RetryPaymentListener; cancel reuses the shared cancel listener.
			alertDialogBuilder.setPositiveButton(R.string.try_again, new RetryPaymentListener(this));
			alertDialogBuilder.setNegativeButton(R.string.common_button_cancel_2, cancelClickListener);
			alertDialogBuilder
					.setResult(R.string.hite_humoral, error, R.string.payment_again).show();
			break;
		case STEP_RECHARGE:
			// The recharge reports back through these listeners, which hold this handler.
			RechargeSuccessListener successListener = new RechargeSuccessListener(this);
			RechargeErrorListener errorListener = new RechargeErrorListener(this);
			ResultMessage message = resultBundle.getParcelable(RESULT_MESSAGE_KEY);
			RechargeManager.getInstance().recharge(activity, DrawableLib.getInstance(), message,
					successListener, errorListener, true);
			break;
		case STEP_SUCCESS:
			// A confirmed non-monthly purchase is recorded and shown as a success dialog; the
			// monthly case and other pay types go on to the purchase request.
			if (entity.getPayType() == 8 && entity.getResType() != 6) {
				PaymentTask.recordPurchase(entity);
				PaymentTask.ResultDialogBuilder builder1 = new PaymentTask.ResultDialogBuilder(
						activity);
				ResultMessage paymentResult = resultBundle.getParcelable(RESULT_MESSAGE_KEY);
				builder1.setPositiveButton(R.string.common_btn_confirm, new SuccessConfirmListener(this));
				builder1.setNegativeButton(R.string.common_button_cancel_2, confirmClickListener);
				CommonDialog.Builder paymentDialogBuilder = builder1.setResult(R.string.hite_humoral,
						paymentResult, R.string.payment_seccuss);
				// An exception while showing the dialog is logged, so it does not leave
				// handleMessage.
				try {
					paymentDialogBuilder.show();
				} catch (Exception e) {
					LogUtils.e(e);
				}
			} else {
				// For resource type 6, requestPurchase first switches the order to the paying
				// state.
				requestPurchase(entity.getResType() == 6);
			}
			break;
		case STEP_FINAL_FAIL:
			ResultMessage resultMessage1 = (ResultMessage) resultBundle.getParcelable(RESULT_MESSAGE_KEY);
			// The failure is reported before the generic failure path runs.
			PaymentTask.reportFailure(resultMessage1);
			sendStep(STEP_FAILED);
			break;
		case STEP_SESSION_FAIL:
			PaymentTask.ResultDialogBuilder builder2 = new PaymentTask.ResultDialogBuilder(activity);
			ResultMessage resultMessage2 = resultBundle.getParcelable(RESULT_MESSAGE_KEY);
			// Only a confirm button is offered; SessionFailConfirmListener decides what follows.
			builder2.setPositiveButton(R.string.common_btn_confirm, new SessionFailConfirmListener(this));
			builder2.setResult(R.string.hite_humoral, resultMessage2, R.string.recharge_session_fail)
					.show();
			break;
		case STEP_PAY_FAIL:
			// Reads the payType field, not the entity, so a switch made by requestPurchase also
			// changes this branch.
			if (payType == 8) {
				PaymentTask.ResultDialogBuilder builder3 = new PaymentTask.ResultDialogBuilder(activity);
				ResultMessage resultMessage3 = resultBundle.getParcelable(RESULT_MESSAGE_KEY);
				builder3.setPositiveButton(R.string.try_again, new PayFailRetryListener(this));
				builder3.setNegativeButton(R.string.common_button_cancel_2, cancelClickListener);
				builder3.setResult(R.string.hite_humoral, resultMessage3, R.string.pay_fail).show();
			} else {
				sendStep(STEP_REQUEST_ORDER);
			}
			break;
		case STEP_DOWNLOAD:
			// An order in the paying state notifies onSuccess before the download starts.
			if (entity.getPayType() == STATE_PAYING) {
				onSuccess(entity);
			}
			if (msg.obj != null && msg.obj instanceof DownloadData) {
				// Downloads start at once from ShowInfoBrowserActivity; elsewhere a pending
				// request is queued once and its flag cleared.
				if (activity instanceof ShowInfoBrowserActivity) {
					ActionExecutor.download(activity, (DownloadData) msg.obj);
				} else if (PendingDownloadManager.getInstance().isPending()) {
					PendingDownloadManager.getInstance().setPending(false);
					PendingDownloadManager.getInstance().addDownload((DownloadData) msg.obj);
				} else {
					ActionExecutor.download(activity, (DownloadData) msg.obj);
				}
			}
			break;
		default:
			break;
		}
	}

	// 展示包月支付对话框
	final void showPayDialog(DataPullRequest session, String sessionId,
			int isAutoPandaMulityWML) {
		MonthlyConfirmListener confirmListener = new MonthlyConfirmListener(this);
		MonthlyRechargeListener rechargeListener = new MonthlyRechargeListener(this);
		MonthlyCancelListener cancelListener = new MonthlyCancelListener(this);
		MonthlyCloseListener closeListener = new MonthlyCloseListener(this);
		// The checked and shown flags are set even when paymentHelper is null and no dialog is
		// built.
		DisplayUtil.setMonthlyPayChecked(false);
		DisplayUtil.setMonthlyPayShown(true);
		if (paymentHelper != null) {
			// A dialog that is still showing is dismissed first, so only one monthly dialog exists
			// at a time.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			dialog = PayDialogs.createMonthlyPayDialog(activity, sessionId, confirmListener,
					rechargeListener, cancelListener, closeListener, session,
					paymentHelper.getMonthlyInfo(), paymentHelper.getChapterInfo(), isAutoPandaMulityWML,
					paymentHelper.getAccountInfo());
			dialog.setOnDismissListener(new MonthlyDismissListener(this));
		}
	}

	/**
	 * Field initializers run before the constructor body, so these listeners hold this handler
	 * before init has set activity and entity.
	 */
	private DialogInterface.OnClickListener payClickListener = new PayClickListener(this);

	private DialogInterface.OnClickListener cancelClickListener = new CancelClickListener(this);

	public DialogInterface.OnKeyListener keyListener = new DialogKeyListener(this);

	private DialogInterface.OnClickListener confirmClickListener = new SuccessCancelListener(this);

	// 购买任务回调
	private static class PaymentCallback implements PaymentTask.Callback {

		final PaymentHandler payment;

		PaymentCallback(PaymentHandler payment) {
			this.payment = payment;
		}
		@Override
		public void onDataReady(String path, String content, int readType) {
			DownloadData data = new DownloadData();
			// Resource type 12 in the paying state downloads from the stored purchase URL; without
			// one, a network error toast is shown and no download step is posted.
			if (payment.entity.getPayType() == STATE_PAYING
					&& payment.entity.getResType() == 12) {
				NdPurchaseData purchaseData = NdDataHelper.getPurchaseData(payment.entity.getPurchaseId());
				if (purchaseData == null
						|| TextUtils.isEmpty(purchaseData.downloadUrl)) {
					ToastUtils.show(R.string.network_error);
					return;
				}
				data.setUrl(purchaseData.downloadUrl);
			} else {
				data.setUrl(path);
			}

			data.setBookId(payment.entity.getBookId());
			data.setContent(content);
			data.setReadType(readType);

			// Posting the data as the message object hands the download to STEP_DOWNLOAD on the
			// handler's looper.
			Message msg = payment.obtainMessage(STEP_DOWNLOAD, data);
			payment.sendMessage(msg);
		}

		@Override
		public void onResultMessage(ResultMessage message) {
			// Routes the task result through the same state mapping as every other result.
			payment.dispatchResult(message);
		}

	}

	// 包月信息拉取完成后显示支付对话框
	private static class ProtocolPullListener implements LoadCallback {

		final PaymentHandler payment;

		private final String sessionId;
		private final DataPullRequest session;

		ProtocolPullListener(PaymentHandler payment, DataPullRequest session,
				String sessionId) {
			this.payment = payment;
			this.session = session;
			this.sessionId = sessionId;
		}

		@Override
		public void onPulled(int indentify, Object result,
				DataPullRequest.CacheEntry cacheEntry) {
			// The pulled result is cast to Response_10011; its isAutoPandaMulityWML value is
			// passed to the dialog.
			handleResponse(indentify, (ProtocolData.Response_10011) result, cacheEntry);
		}

		public void handleResponse(int dataType,final ProtocolData.Response_10011 result,
				DataPullRequest.CacheEntry cacheEntry) {
			// 显示支付对话框
			payment.showPayDialog(session, sessionId,
			result.isAutoPandaMulityWML);
		}

		@Override
		public void onError(int dataType, int errorType,
				DataPullRequest.CacheEntry cacheEntry) {
		}

	};

	/**
	 * Called by both constructors; payType is snapshotted here.
	 */
	private void init(Activity activity, PaymentEntity data) {
		this.activity = activity;
		entity = data;
		actionHelper = ActionExecutor.getInstance(activity);
		payType = data.getPayType();
	}

	void requestPurchase(boolean isChange) {
		// Switching sets both the field and the entity to STATE_PAYING and reports onResult with
		// the stored message, or -90 when there is none.
		if (isChange) {
			payType = STATE_PAYING;
			entity.setPayType(STATE_PAYING);
			ResultMessage message = resultBundle.getParcelable(RESULT_MESSAGE_KEY);
			if (message == null) {
				message = new ResultMessage(-90);
			}
			onResult(message, entity);
		}

		// 发送购买请求
		ResultMessage message = resultBundle.getParcelable(RESULT_MESSAGE_KEY);
		// The purchase task receives the stored message, which may be null, and reports back
		// through PaymentCallback.
		PaymentTask.createPurchaseTask(activity,
				entity, extraInfo, new PaymentCallback(this)).execute(message);
	}

	private void resetRetryCounters() {
		sessionRetryCount = 0;
		rechargeRetryCount = 0;
	}

	public PaymentEntity getEntity() {
		return entity;
	}

	public void setExtraInfo(String extraInfo) {
		this.extraInfo = extraInfo;
	}

	public void startPayment() {
		currentStep = STEP_START;
		sendEmptyMessage(currentStep);
	}

	/**
	 * Steps are relative to currentStep, so calling this from STEP_CHECK_LOGIN (5100) posts
	 * STEP_CHECK_BALANCE (5200).
	 */
	public void nextStep() {
		currentStep += 100;
		sendEmptyMessage(currentStep);
	}

	public void sendStep(int step) {
		currentStep = step;
		sendEmptyMessage(currentStep);
	}

	public void restartFromPrepare() {
		currentStep = STEP_PREPARE;
		sendEmptyMessage(currentStep);
	}

	public void requestPayCheck() {
		sendStep(STEP_CHECK_BALANCE);
	}

	/**
	 * Null or empty bundles are ignored; otherwise matching keys overwrite the stored values.
	 */
	public void saveResultBundle(Bundle data) {
		if (data != null && !data.isEmpty()) {
			resultBundle.putAll(data);
		}
	}

	/**
	 * The message is stored before the switch so the chosen step can read it; 0 restarts from
	 * STEP_PREPARE, 10000 means success, and any unlisted state goes to STEP_FINAL_FAIL.
	 */
	void dispatchResult(ResultMessage message) {
		resultBundle.putParcelable(RESULT_MESSAGE_KEY, message);
		switch (message.getResultState()) {
			case -90:
				sendStep(STEP_FAILED);
				break;
			case -14:
				sendStep(STEP_SESSION_FAIL);
				break;
			case -12:
				sendStep(STEP_RESULT_ERROR);
				break;
			case 0:
				restartFromPrepare();
				break;
			case 10000:
				sendStep(STEP_SUCCESS);
				break;
			default:
				sendStep(STEP_FINAL_FAIL);
				break;
		}
	}

	public static String getPayTip(Activity act, String flag, String tip, String hint,
			String balance) {
		// By default the tip is the pay_need string filled with tip; a flag of exactly "true"
		// swaps in the filled template instead.
		String sessionId = act.getString(R.string.pay_need, tip);
		if ("true".equals(flag)) {
			sessionId = fillTemplate(hint, balance);
		}

		return sessionId;
	}

	// 用 value 中以 "_" 分隔的各项依次替换模板中的 {0}、{1}…
	public static String fillTemplate(String sessionId, String value) {
		// A template or value that is empty is returned unchanged; for example "Cost {0}, balance
		// {1}" with "30_100" gives "Cost 30, balance 100".
		if (!TextUtils.isEmpty(sessionId) && !TextUtils.isEmpty(value)) {
			// split drops trailing empty items, so "30_" yields only {0} and leaves {1} in place.
			String[] parts = value.split("_");
			if (parts != null && parts.length > 0) {
				for (int i = 0; i < parts.length; i++) {
					sessionId = sessionId.replaceAll("\\{" + i + "\\}", parts[i]);
				}
			}
		}
		return sessionId;
	}
}
