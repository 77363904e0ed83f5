/*
 * Lets the user write a reply to a comment and posts it. The action URL and the reply-to name come
 * from the launching intent. initViews wires the editor, the send button and a smiley panel.
 * sendComment checks the text, fills commentItem and sends the encoded text as a "content" form
 * field with request type 7001. On success the filled commentItem goes back to the caller as a
 * parcelable under REPLY_CALLBACK_EXTRA, and leaving with text in the editor goes through a
 * discard dialog.
 */
package com.tormelin.bookread.text;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.tormelin.BaseActivity;
import com.tormelin.changdulib.util.StringUtils;
import com.tormelin.chat.smiley.SmileyView;
import com.tormelin.common.ToastUtils;
import com.tormelin.common.UrlProcessor;
import com.tormelin.common.image.DataPullRequest;
import com.tormelin.common.image.ImageLoader;
import com.tormelin.common.image.ImageLoaderApi;
import com.tormelin.common.widget.dialog.CommonDialog;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.request.FormParams;
import com.tormelin.util.DisplayUtil;
import com.tormelin.zone.sessionmanage.SessionManager;
import com.fuchun.reader.R;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

public class ReplyCommentActivity extends BaseActivity{

	/**
	 * Extras read by readIntentExtras. The URL is both the request target, after
	 * UrlProcessor.process, and the source of the "commentid" query value; the user name, when
	 * present, becomes a reply prefix.
	 */
	public static final String ACTION_URL_EXTRA = "ndAction_url";
	public static final String ACTION_USERNAME_EXTRA = "ndAction_username";

	/**
	 * Result key under which sendComment returns the posted commentItem with RESULT_OK.
	 */
	public static final String REPLY_CALLBACK_EXTRA = "replay_comment_callback";

	private String actionUrl;
	/**
	 * Holds the raw name from the intent until initViews. From then on it holds the full prefix
	 * (the user_do_reply string, the name and ": "), which sendComment puts before the typed text.
	 */
	private String replyToUserName;

	ProtocolData.PortalForm portalForm = ProtocolData.getInstance().new PortalForm();
	private ProtocolData.PortalItem_Style9_Child commentItem = ProtocolData.getInstance().new PortalItem_Style9_Child();
	View replyCommentMain;

	  ImageView imgTypeSelected;
	 SmileyView smileyView;
	 View smileyContainer;
	
	private static final int DIALOG_DISCARD = 0;
	private static final int DIALOG_SECOND = 1;
	/**
	 * Checked against the text with the reply prefix included. With a 10-character prefix, 995
	 * typed characters give 1005 and are refused, so at most 990 can be typed.
	 */
	private static final int MAX_CONTENT_LENGTH=1000;//评论最大字数

	private static final int MSG_EXIT = 2;

	Handler commentHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			setResult(RESULT_OK, getIntent());
			finish();
		}
	};
	
	Handler sendHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg==null || msg.obj == null || !(msg.obj instanceof Bundle))
				return;

			Bundle nextCallBack = new Bundle();
			nextCallBack.putParcelable(REPLY_CALLBACK_EXTRA, commentItem);
			setResult(RESULT_OK, getIntent().putExtras(nextCallBack));
			finish();
		}
	};

	/**
	 * Posted with a delay by handleBack, so the activity closes after the soft keyboard has been
	 * asked to hide.
	 */
	Handler exitHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
				case MSG_EXIT:
					finish();
					break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_reply_comment);
		readIntentExtras();
		initViews();
	}
	
	/**
	 * Fling-to-exit goes ahead only when the editor is empty. Any text, even spaces alone, opens
	 * the discard dialog and blocks the fling.
	 */
	@Override
	public boolean isNeedExcuteFlingExit() {
		EditText editText_content = (EditText) findViewById(R.id.editText_content);
		if (!StringUtils.isEmpty(editText_content.getText().toString())) {
			showDialog(DIALOG_DISCARD);
			return false;
		}
		return true;
	}
	
	/**
	 * Either extra may be missing and come back null. A null name leaves the hint unchanged and
	 * adds no prefix.
	 */
	private void readIntentExtras(){
		Intent intent = getIntent();
		actionUrl = intent.getStringExtra(ACTION_URL_EXTRA);
		replyToUserName = intent.getStringExtra(ACTION_USERNAME_EXTRA);
	}

	private void initViews(){
		disableFlingExit();
		replyCommentMain = findViewById(R.id.reply_comment_main);
		findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleBack();
			}
		});
		// Send starts disabled and is enabled only by the text watcher below, once the text has a
		// non-whitespace character.
		findViewById(R.id.tv_send).setEnabled(false);
		findViewById(R.id.tv_send).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				sendComment();
			}
		});

		final EditText editText_content = (EditText) findViewById( R.id.editText_content );

		 smileyView = (SmileyView) findViewById(R.id.smileyView);
		 smileyContainer = findViewById(R.id.smiley_container);

		imgTypeSelected = (ImageView) findViewById(R.id.chat_img_type_selected);
		 smileyView.setParam(editText_content);
		 smileyView.setMode(1);
		 smileyView.setShow(false);
		// Toggles the smiley panel. Closing it hands focus to the back button and then back to the
		// editor, which fires the focus listener below. Opening it clears editor focus and hides
		// the soft keyboard first.
		imgTypeSelected.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					if (smileyView != null) {
						if (smileyView.isShow()) {
							imgTypeSelected.setSelected(false);
							smileyView.setShow(false);
							smileyContainer.setVisibility(View.GONE);
							findViewById(R.id.tv_back).setFocusable(true);
							findViewById( R.id.tv_back ).setFocusableInTouchMode(true);
							findViewById( R.id.tv_back).requestFocus();

							editText_content.setFocusable(true);
							editText_content.setFocusableInTouchMode(true);
							editText_content.requestFocus();
						} else {
							imgTypeSelected.setSelected(true);

							editText_content.requestFocus();
							editText_content.clearFocus();
							DisplayUtil.hideSoftInput(replyCommentMain);

							// The panel is made visible 100 ms after the request to hide the
							// keyboard, not in the same step.
							smileyContainer.postDelayed(new Runnable() {
								@Override
								public void run() {
									smileyContainer.setVisibility(View.VISIBLE);
									smileyView.setShow(true);
								}
							}, 100);
						}
					}
				}
			});

		editText_content.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				findViewById(R.id.tv_back).requestFocus();
			}
		});
		
		// The prefix is built once here, shown as the hint and reused by sendComment. Without a
		// name the hint from the layout stays.
		if( !TextUtils.isEmpty( replyToUserName ) ){
			replyToUserName = (getResources().getString(R.string.user_do_reply)+replyToUserName+": ");
			
			editText_content.setHint(replyToUserName);
		}

		// Whenever the editor gains focus the smiley panel is closed and the toggle unselected, so
		// the panel closes as soon as typing resumes.
		editText_content
		.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					 smileyView.setShow(false);
					 smileyContainer.setVisibility(View.GONE);


					imgTypeSelected.setSelected(false);
				}
			}
		});

		editText_content.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {


			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Whitespace-only text keeps send disabled, since the check trims first.
				findViewById(R.id.tv_send).setEnabled(s.toString() != null && !TextUtils.isEmpty(s.toString().trim()));
			}
		});

		// Starts with focus on the send button rather than on the editor.
		editText_content.clearFocus();
		findViewById(R.id.tv_send).requestFocus();
	}

	/**
	 *  发送点评
	 */
	final void sendComment( ){
		// The editor is locked and the waiting indicator shown before any check, so each early
		// return below has to undo both.
		findViewById(R.id.editText_content).setEnabled(false);
		if (!this.isWaiting()) {
			this.showWaiting(false, 1, true);
		}

		EditText edit = (EditText) replyCommentMain
				.findViewById(R.id.editText_content);
		String content = edit.getText().toString();

		if(!TextUtils.isEmpty(replyToUserName))
			content = replyToUserName+content;

		// With a reply prefix the content is never blank, so this check can refuse text only when
		// there was no reply-to name.
		if(TextUtils.isEmpty(content) || TextUtils.isEmpty(content.trim())){
			ToastUtils.show( R.string.reply_comment_content_empty, Gravity.CENTER, Toast.LENGTH_SHORT);

			hideWaiting();
			findViewById(R.id.editText_content).setEnabled(true);
			return;
		}
		if(content.length() > MAX_CONTENT_LENGTH){
			ToastUtils.show( R.string.comment_content_max_hint, Gravity.CENTER, Toast.LENGTH_SHORT);
			hideWaiting();
			findViewById(R.id.editText_content).setEnabled(true);
			return;
		}

	
		// The comment id comes from the action URL's own query parameters; if the URL has no
		// "commentid", the item's id is null.
		HashMap<String, String> params = NetWriter.splitParameters(actionUrl);
		commentItem.commentID = params.get("commentid");
		// With no logged-in user, the item's name stays an empty string.
		String user = "";
		if (SessionManager.getCurrentUser() != null) {
			user = SessionManager.getCurrentUser().getNickname();
		}

		commentItem.userName = user;
		commentItem.content = content;
		// The item is filled locally from what was typed, so the caller gets it without reading it
		// back from the server.
		commentItem.replyHref = "ndaction:readuserdo("+actionUrl+",12)";
		portalForm.dataItemList = new ArrayList<>();
		portalForm.dataItemList.add(commentItem);

		// If encoding throws, the exception is only printed and the request still goes out with
		// null form bytes.
		byte[] paramsBytes = null;
		try {
			String contentEncode = URLEncoder.encode(content);

			paramsBytes = FormParams.toBytes(new FormParams.Entry("content", contentEncode));
		} catch (Exception e) {
			e.printStackTrace();
		}
		String url = UrlProcessor.process(actionUrl);

		new DataPullRequest().pullNdData(DataPullRequest.LoadSource.ACT, 7001,
				url, ProtocolData.Response_7001.class, null,null, new ImageLoader.CallBack() {

					@Override
					public void onRequest(Object key, Object params,
							Bundle data) {

					}

					@Override
					public void onResponse(Object key, Object params,
							Bundle data) {
						ProtocolData.Response_7001 response_7001 = (ProtocolData.Response_7001) data
								.getSerializable(ImageLoaderApi.DATA_KEY);

						// Only a reply the server took closes the screen. Otherwise the screen
						// stays open with the text, and says why: the server's word, or a network error.
						if (response_7001 != null && response_7001.resultState == 10000) {

							Bundle callBack = new Bundle();
							callBack.putParcelable(REPLY_CALLBACK_EXTRA, commentItem);
							setResult(RESULT_OK, getIntent().putExtras(callBack));
							finish();
						} else {
							hideWaiting();
							ToastUtils.show(response_7001 != null ? response_7001.errMsg : getString(R.string.network_error));
						}
					}


				}, paramsBytes);
		findViewById(R.id.editText_content).setEnabled(true);
	}
	
	/**
	 * Back is always consumed here and routed through handleBack; other keys go to the base class.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			handleBack();
			ret = true;
		}
		if (ret) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * Uses the same empty-text rule as isNeedExcuteFlingExit. Non-empty text opens the dialog;
	 * empty text hides the keyboard and finishes 200 ms later through exitHandler.
	 */
	final void handleBack(){
		EditText editText_content = (EditText) findViewById(R.id.editText_content);
		if (!StringUtils.isEmpty(editText_content.getText().toString())) {
			showDialog(DIALOG_DISCARD);
		} else {
			DisplayUtil.hideSoftInput(replyCommentMain);
			exitHandler.sendEmptyMessageDelayed(MSG_EXIT, 200);
		}
	}

	/**
	 * The same confirm dialog is built for any id. Confirm finishes without calling setResult, so
	 * the caller gets no posted item; cancel only closes the dialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		CommonDialog.Builder builder = new CommonDialog.Builder( this );
		builder.setTitle(R.string.hite_humoral);

		builder.setMessage(R.string.reply_content_back);
		builder
				.setPositiveButton(R.string.common_btn_confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		return builder.create();
	}
}
