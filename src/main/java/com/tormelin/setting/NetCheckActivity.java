/*
 * Runs a network diagnosis and offers a feedback channel. onCreate sets the feedback agent's
 * contact to the current user's account and starts NetCheckTask on a public site, the request
 * server and the resource server. PingTask traces a route by running the system ping with a rising
 * TTL, one AsyncTask per hop, each started from the previous task's onPostExecute. Every hop
 * shares currentHop, lastAddress, pingTime and results in the activity, so traces must not
 * overlap. fetchPublicIp scrapes the device's public address from a lookup page.
 */
package com.tormelin.setting;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tormelin.BaseActivity;
import com.tormelin.common.ToastUtils;
import com.tormelin.download.NetworkUtils;
import com.tormelin.util.DisplayUtil;
import com.tormelin.zone.sessionmanage.SessionManager;
import com.fuchun.reader.R;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.UserInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NetCheckActivity extends BaseActivity {

	TextView infoView;
	ScrollView scrollView;
	Button emailButton;
	private View backView;
	private String targetUrl = "http://www.baidu.com";
	/**
	 * 发送请求的url
	 */
	String sendUrl = com.tormelin.ServerConfig.REQUEST_URL;
	/**
	 * 资源地址
	 */
	private String resourceUrl = com.tormelin.ServerConfig.IMAGE_URL;
	private AsyncTask pingTask = null;
	private static final String PERCENT_100 = "100%";
	boolean traceRunning = false;
	private static final String OPEN_PAREN = "(";
	private static final String CLOSE_PAREN = ")";
	static final int MSG_UPDATE = 0x1;
	private static final int MSG_ERROR = 0x4;
	static final int MSG_FINISH = 0x8;
	/**
	 * Milliseconds from starting the ping process to its last output line containing From or from;
	 * runPing writes it and pingOnce reads it.
	 */
	private float pingTime;
	Handler handler = new NetCheckHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.net_check_activity);

		infoView = (TextView) findViewById(R.id.tv_info);
		scrollView = (ScrollView) findViewById(R.id.scrollview);
		emailButton = (Button) findViewById(R.id.btn_email);
		backView = findViewById(R.id.back);

		feedbackAgent = new FeedbackAgent(this);
		userInfo = new UserInfo();
		try {
			Map<String, String> contact = new HashMap<String, String>();
			// If the user or account lookup throws, the contact stays unset and setup continues.
			contact.put("plain", SessionManager.getCurrentUser().getAccount());
			userInfo.setContact(contact);

		} catch (Exception exception) {
			exception.printStackTrace();
		}

		feedbackAgent.setUserInfo(userInfo);
		feedbackAgent.updateUserInfo();
		conversation = feedbackAgent.getDefaultConversation();

		emailButton.setOnClickListener(clickListener);
		backView.setOnClickListener(clickListener);

		// Derives the resource host by replacing "img." with "res." in the image URL, overriding
		// the field initializer.
		resourceUrl = com.tormelin.ServerConfig.IMAGE_URL.replace("img.", "res.");
		pingTask = new NetCheckTask(this);
		pingTask.execute(new String[] { targetUrl, sendUrl, resourceUrl });
	}

	private View.OnClickListener clickListener = new NetCheckClickListener(this);

	/**
	 * Blocking two-step lookup on the calling thread. The first page is searched for an iframe
	 * pointing at ic.asp, and the second for the line carrying the IP label, whose text between
	 * '[' and ']' is returned. Pages are decoded as GB2312, and any failure is printed and yields
	 * an empty string.
	 */
	protected String fetchPublicIp() {

		InputStream is = null;
		BufferedReader br = null;
		String redirectUrl = "";
		try {
			URLConnection cn = new URL("http://m.ip138.com").openConnection();
			cn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 5.1; en-US; rv:1.9.2.15) Gecko/20110303 Firefox/3.6.15");
			cn.setRequestProperty("Content-Type", "text/html");
			cn.setRequestProperty("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
			is = cn.getInputStream();
			br = new BufferedReader(new InputStreamReader(is, "GB2312"));
			String line = null;
			while ((line = br.readLine()) != null) {

				if (line.contains(".ip138.com/ic.asp")) {
					int index1 = line.indexOf("<iframe src=") + 1;
					int index2 = line.indexOf("ic.asp");
					if (index2 > index1) {
						// Worked example: with '<' of "<iframe src=" at p, index1 is p+1, so
						// index1+12 is p+13, just past the opening quote; index2+6 keeps the
						// trailing "ic.asp".
						redirectUrl = line.substring(index1 + 12, index2 + 6);
						break;
					}

				}

			}
			br.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}

		// Falls back to a fixed lookup URL when the first page gave no iframe.
		if (TextUtils.isEmpty(redirectUrl)) {
			redirectUrl = "http://1111.ip138.com/ic.asp";
		}

		String phoneIP = "";

		try {
			URLConnection cn = new URL(redirectUrl).openConnection();
			cn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 5.1; en-US; rv:1.9.2.15) Gecko/20110303 Firefox/3.6.15");
			cn.setRequestProperty("Content-Type", "text/html");
			cn.setRequestProperty("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
			is = cn.getInputStream();
			br = new BufferedReader(new InputStreamReader(is, "GB2312"));
			String line = null;
			while ((line = br.readLine()) != null) {

				if (line.contains("您的IP是")) {

					int index3 = line.indexOf('[');
					int index4 = line.indexOf(']');
					phoneIP = line.substring(index3 + 1, index4);
					break;
				}

			}
			br.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}

		return phoneIP;
	}

	private UserInfo userInfo;
	private FeedbackAgent feedbackAgent;
	private Conversation conversation;

	/**
	 * With no connection only a toast is shown and the message is not added. Otherwise the reply
	 * is added to the conversation and synced asynchronously, and FeedbackSyncListener receives
	 * the outcome.
	 */
	final void sendFeedback(String message) {
		if (!NetworkUtils.isConnected()) {
			ToastUtils.show(R.string.send_no_net_fail_tip);
			return;
		}
		conversation.addUserReply(message);
		// 异步线程更新聊天信息
		conversation.sync(new FeedbackSyncListener(this));

	}

	@Override
	protected void onDestroy() {
		pingTask.cancel(true);
		pingTask = null;
		super.onDestroy();
	}

	private final int maxHops = 30;
	/**
	 * TTL of the next ping; 1 starts a fresh trace.
	 */
	private int currentHop = 1;
	/**
	 * Destination address taken from the hop-1 ping header; a hop whose host equals it means the
	 * route reached the target.
	 */
	private String lastAddress = "";
	private List<TraceHop> results = new ArrayList<TraceHop>();

	class PingTask extends AsyncTask<Void, String, String> {
		private String targetUrl = "";

		/**
		 * 记录追踪的次数
		 */
		private int round;
		private int maxHops;

		public PingTask(int maxHops, String targetUrl, int round) {
			this.maxHops = maxHops;
			this.targetUrl = targetUrl;
			this.round = round;
		}

		/**
		 * Pings once with TTL currentHop and appends at most one TraceHop. An IOException or empty
		 * output leaves result empty, which ends the chain in handleResult.
		 */
		protected String pingOnce(Void... v) {
			String result = "";
			try {
				String host = DisplayUtil.getHost(targetUrl);
				String pingCommand = String.format("/system/bin/ping -c 1 -t %d ", currentHop);
				try {
					result = runPing(pingCommand + host);
				} catch (IOException e) {
					e.printStackTrace();
					result = "";
				}

				// Full loss without a TTL-exceeded reply means no answer at this hop. Hops before
				// the last are then recorded as "*", and no time is recorded.
				if (result.contains(PERCENT_100) && !result.contains(EXCEED_TEXT)) {
					results.add(new TraceHop(currentHop < maxHops ? "*" : parseHost(result), 0, 0));
				} else {
					// At maxHops the time ping printed is used, e.g. "time=23.4 ms" gives 23.4;
					// with no time= field parseFloat throws and no hop is recorded.
					float hopTime = currentHop == maxHops ? Float.parseFloat(parseTime(result)) : pingTime;
					results.add(new TraceHop(parseHost(result), 0, hopTime ));
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return result;
		}


		@Override
		protected String doInBackground(Void... params) {
			return pingOnce(params);
		}

		/**
		 * Picks the next step from the last hop. Reaching the destination before maxHops drops
		 * that hop and repeats it at TTL maxHops for a direct time. Reaching it at maxHops prints
		 * every host; round 1 then finishes, and any other round resets the shared state and
		 * traces resourceUrl as round 1. Otherwise the TTL rises by one, and at maxHops nothing
		 * more starts. Example: a target at hop 8 keeps hops 1-7, drops hop 8, repeats at 30 and
		 * prints.
		 */
		protected void handleResult(String result) {
			if (!TextUtils.isEmpty(result)) {
				try {
					TraceHop last = results.get(results.size() - 1);

					if (last.host.equals(lastAddress)) {
						if (currentHop >= maxHops) {
							// 追踪结束
							infoView.append("trace desUrl:" + DisplayUtil.getHost(targetUrl) + "\n");
							for (TraceHop hop : results) {
								infoView.append(hop.host + "\n");
							}
							handler.sendEmptyMessage(MSG_UPDATE);
							if (round == 1) {
								infoView.append("诊断结束...\n");
								// 进行完成的提示
								handler.sendEmptyMessage(MSG_FINISH);
							} else {
								infoView.append("\n");
								//重新开始
								currentHop = 1;
								lastAddress = "";
								pingTime = 0;
								if (results != null) {
									results.clear();
								}
								new PingTask(30, resourceUrl, 1).execute();
							}
						} else {
							//开始进行追踪
							currentHop = maxHops;
							results.remove(results.size() - 1);
							new PingTask(maxHops, targetUrl, round).execute();
						}
					} else {// 未到达最终主机
						if (currentHop < maxHops) {
							currentHop++;
							new PingTask(maxHops, targetUrl, round).execute();
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}					
				super.onPostExecute(result);
			}
		}

		@Override
		protected void onPostExecute(String result) {
			handleResult(result);
		}
	}

	/**
	 * 执行ping
	 * 
	 * @param cmd
	 * @return
	 * @throws IOException
	 */
	private String runPing(String cmd) throws IOException {
		long time = System.nanoTime();
		Process process = Runtime.getRuntime().exec(cmd);
		BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
		String result = "";
		while (true) {
			String line = in.readLine();
			if (line == null) {
				break;
			}
			result += line + "\n";
			if (line.contains(FROM_PREFIX) || line.contains(FROM_LOWER)) {
				pingTime = (System.nanoTime() - time) / 1e6f;
			}
		}
		process.destroy();
		if (result.equals("")) {
			throw new IllegalArgumentException();
		}
		if (currentHop == 1) {
			lastAddress = parseAddressFromPing(result);
		}

		return result;
	}

	private String parseHost(String result) {
		String host = "";
		if (result.contains(FROM_PREFIX)) {
			String sub = result.substring(result.indexOf(FROM_PREFIX) + 5);
			if (sub.contains(OPEN_PAREN)) {
				host = sub.substring(sub.indexOf(OPEN_PAREN) + 1, sub.indexOf(CLOSE_PAREN));
			} else {
				sub = sub.substring(0, sub.indexOf("\n"));
				host = sub.substring(0, sub.contains(":") ? sub.indexOf(":") : sub.indexOf(" "));
			}
		} else {
			host = result.substring(result.indexOf(OPEN_PAREN) + 1, result.indexOf(CLOSE_PAREN));
		}
		return host;
	}

	private String parseAddressFromPing(String result) {
		String address = "";
		if (result.contains(PING_MARKER)) {
			address = result.substring(result.indexOf(OPEN_PAREN) + 1, result.indexOf(CLOSE_PAREN));
		}
		return address;
	}

	private static final String TIME_PREFIX = "time=";
	private static final String FROM_PREFIX = "From";
	private static final String EXCEED_TEXT = "exceed";
	private static final String FROM_LOWER = "from";
	private static final String PING_MARKER = "PING";

	/**
	 * Returns the text between time= and the next space, or empty when time= is missing.
	 */
	private String parseTime(String result) {
		String time = "";
		if (result.contains(TIME_PREFIX)) {
			String sub = result.substring(result.indexOf(TIME_PREFIX) + TIME_PREFIX.length());
			time = sub.substring(0, sub.indexOf(" "));
		}
		return time;
	}

}
