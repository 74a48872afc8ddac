/*
 * Sends form-encoded POST requests to endpoints under Config.URL and returns the reply's "success"
 * field as a string. Each method follows the same path: it builds the parameter list, usually
 * leaving out empty strings, then encodes it as UTF-8 and executes it with a new DefaultHttpClient
 * on the calling thread. On status 200 it parses the body as JSON. Any other status, an I/O error
 * or an unparsable body ends in "0", so callers see "0" for every kind of failure. The sign-in,
 * registration and profile methods also write the user's session into Config's static fields.
 */
package com.talledor.duanzi.utility;

import android.util.Log;

import com.talledor.duanzi.cache.LoadImage;
import com.talledor.duanzi.config.Config;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/*
 * POST请求操作类
 */
public class Post {

	/**
	 * One shared loader serves every avatar fetch made after sign-in or registration.
	 */
	static LoadImage loadimg = new LoadImage();

	// -------------------踩和顶----------------------
	public static String Post_DingAndCai(String last_url, String uid,
			String jid, String type, String content, String serial) {
		// last_url chooses the endpoint. For example, "r=api/x" gives Config.URL followed by
		// "r=api/x".
		String url = Config.URL + last_url;
		Log.i("haoduanzi", url + "uid=" + uid + "jid=" + jid + "type=" + type
				+ "content=" + content + "serial=" + serial);
		// Stays empty on a non-200 status or a caught exception, and the check at the end turns
		// that into "0".
		String result = "";

		HttpPost httpRequest = new HttpPost(url);
		List<NameValuePair> params = new ArrayList<NameValuePair>(); // 创建一个List对象
		// uid is always sent, even when empty. The other fields are skipped only when they equal
		// "", so a null argument is still added.
		params.add(new BasicNameValuePair("uid", uid)); // 添加参数:uid为用户id

		if (!"".equals(jid)) {
			params.add(new BasicNameValuePair("jid", jid)); // 添加参数:不为空就添加
		}
		if (!"".equals(type)) {
			params.add(new BasicNameValuePair("type", type)); // 添加参数:不为空就添加
		}
		if (!"".equals(content)) {
			params.add(new BasicNameValuePair("content", content)); // 添加参数:不为空就添加
		}
		if (!"".equals(serial)) {
			params.add(new BasicNameValuePair("serial", serial)); // 添加参数:不为空就添加
		}

		try {

			httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8")); // 设置编码
			// Blocks the calling thread until the server answers. A fresh client is created for
			// every request.
			HttpResponse httpResponse = new DefaultHttpClient()
					.execute(httpRequest); // 发送请求
			if (httpResponse.getStatusLine().getStatusCode() == 200) {

				try {
					result = EntityUtils.toString(httpResponse.getEntity());
					JSONObject jo = new JSONObject(result);
					// getString throws when "success" is absent, and the catch turns that into
					// "0". A numeric value such as 1 comes back as "1". A body such as "ok" fails
					// JSON parsing and also gives "0".
					result = jo.getString("success");
				} catch (Exception e) {
					result = "0";
				}
			}

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Also maps a server "success" of "" to "0". The method therefore never returns an empty
		// string.
		if (result.equals("")) {
			result = "0";
		}

		return result;

	}

	// ------------------举报,反馈,投稿---------------------------------
	public static String Post_JuBaoAndFanKuiAndTouGao(String last_url, String uid,
			String jid, String rid, String type, String content,
			String picture, String small_pic) {
		// Unlike Post_DingAndCai, every field here is optional, including uid, and each is sent
		// only when it is not "".
		String url = Config.URL + last_url;
		String result = "";

		HttpPost httpRequest = new HttpPost(url);
		List<NameValuePair> params = new ArrayList<NameValuePair>(); // 创建一个List对象
		if (!"".equals(uid)) {
			params.add(new BasicNameValuePair("uid", uid)); // 添加参数:不为空就添加
		}
		if (!"".equals(jid)) {
			params.add(new BasicNameValuePair("jid", jid)); // 添加参数:不为空就添加
		}
		if (!"".equals(rid)) {
			params.add(new BasicNameValuePair("rid", rid)); // 添加参数:不为空就添加
		}
		if (!"".equals(type)) {
			params.add(new BasicNameValuePair("type", type)); // 添加参数:不为空就添加
		}
		if (!"".equals(content)) {
			params.add(new BasicNameValuePair("content", content)); // 添加参数:不为空就添加
		}
		// picture and small_pic are sent as the strings given. Nothing here reads or uploads a
		// file.
		if (!"".equals(picture)) {
			params.add(new BasicNameValuePair("picture", picture)); // 添加参数:不为空就添加
		}

		if (!"".equals(small_pic)) {
			params.add(new BasicNameValuePair("small_pic", small_pic)); // 添加参数:不为空就添加
		}

		try {

			// UTF-8 keeps non-ASCII content intact in the form body.
			httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8")); // 设置编码
			HttpResponse httpResponse = new DefaultHttpClient()
					.execute(httpRequest); // 发送请求
			if (httpResponse.getStatusLine().getStatusCode() == 200) {

				try {
					result = EntityUtils.toString(httpResponse.getEntity());

					JSONObject jo = new JSONObject(result);
					result = jo.getString("success");
				} catch (Exception e) {
					result = "0";
				}
			}

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (result.equals("")) {
			result = "0";
		}

		return result;
	}

	// --------------------------------登入----------------------------------------
	public static String Post_Login(String username, String password) {
		// The endpoint is fixed, so callers pass only the credentials.
		String url = Config.URL + "r=api/SignIn";
		String result = "";

		HttpPost httpRequest = new HttpPost(url);
		List<NameValuePair> params = new ArrayList<NameValuePair>(); // 创建一个List对象
		if (!"".equals(username)) {
			params.add(new BasicNameValuePair("username", username)); // 添加参数:不为空就添加
		}
		if (!"".equals(password)) {
			params.add(new BasicNameValuePair("password", password)); // 添加参数:不为空就添加
		}
		try {

			httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8")); // 设置编码
			HttpResponse httpResponse = new DefaultHttpClient()
					.execute(httpRequest); // 发送请求
			if (httpResponse.getStatusLine().getStatusCode() == 200) {

				try {
					result = EntityUtils.toString(httpResponse.getEntity());

					JSONObject jo = new JSONObject(result);
					result = jo.getString("success");

					// Config is updated only when success is exactly "1". Any other value is
					// returned without touching the session.
					if ("1".equals(result)) {

						// The user details sit in a nested "userinfo" object. Registration reads
						// the same fields at the top level.
						JSONObject jsobject = jo.getJSONObject("userinfo");
						Config.username = jsobject.getString("username");
						// The password kept is the one the caller passed, since the reply's user
						// object is not read for it.
						Config.password = password;
						Config.UID = jsobject.getString("uid");
						Config.islogin = true;
						Config.user_image_url = jsobject.getString("face");
						Log.i("haoduanzi", "头像路径：" + Config.user_image_url);
						// The avatar is fetched through the shared loader inside this call, using
						// the same "face" string just stored.
						Config.user_image = loadimg.getBitmap(jsobject
								.getString("face"));
						// Admin is true only when "sign" is exactly the string "1".
						Config.is_admin = "1".equals(jsobject.getString("sign"));

					}

				} catch (Exception e) {
					// A reply that is not JSON or lacks a user field is a failed login.
					result = "0";
					// Fields assigned before the failing read keep their new values. Only islogin
					// and the result are reset here.
					Config.islogin = false;
				}
			}

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (result.equals("")) {
			result = "0";
		}

		return result;
	}

	// --------------------------个人中心----------------------------------------
	public static String Post_Gerenzhongxin(String username, String touxiang) {
		// This endpoint and its reply handling are fixed. The user is identified by Config.UID, so
		// this call expects a completed sign-in.
		String url = Config.URL + "r=api/Modifymyinfo";
		String result = "";
		HttpPost httpRequest = new HttpPost(url);
		List<NameValuePair> params = new ArrayList<NameValuePair>(); // 创建一个List对象
		if (!"".equals(username)) {
			params.add(new BasicNameValuePair("username", username)); // 添加参数:不为空就添加
		}

		// face is always sent, even when empty, unlike username.
		params.add(new BasicNameValuePair("face", touxiang));

		// The id comes from the session, not from the caller. An empty UID is sent as an empty id.
		params.add(new BasicNameValuePair("id", Config.UID));

		try {

			httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8")); // 设置编码
			HttpResponse httpResponse = new DefaultHttpClient()
					.execute(httpRequest); // 发送请求
			if (httpResponse.getStatusLine().getStatusCode() == 200) {

				try {
					result = EntityUtils.toString(httpResponse.getEntity());

					JSONObject jo = new JSONObject(result);
					result = jo.getString("success");
					if ("1".equals(result)) {
						// An empty name is not sent, so the server and the app keep the old one.
						if (!"".equals(username)) {
							Config.username = username;
						}
						// A successful update marks the session as signed in again.
						Config.islogin = true;
					}
				} catch (Exception e) {
					result = "0";
				}
			}

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (result.equals("")) {
			result = "0";
		}

		return result;
	}

	// --------------------------注册----------------------------------------
	public static String Post_Reg(String lasturl, String username,
			String password, String email, String type, String face,
			String nickname) {
		// lasturl chooses between registration and related endpoints, and it also changes which
		// fields are sent below.
		String url = Config.URL + lasturl;
		String result = "";
		Log.i("haoduanzi", url + ",username=" + username + ",face=" + face
				+ ",nickname=" + nickname);
		HttpPost httpRequest = new HttpPost(url);
		List<NameValuePair> params = new ArrayList<NameValuePair>(); // 创建一个List对象
		if (!"".equals(username)) {
			params.add(new BasicNameValuePair("username", username)); // 添加参数:不为空就添加
		}

		// For "r=api/GetPwd" the password and type are withheld. For example, ("r=api/GetPwd",
		// "a", "p", "e@x", "1", "", "") sends only username and email. lasturl.equals throws
		// NullPointerException when lasturl is null.
		if (!"".equals(password) && !lasturl.equals("r=api/GetPwd")) {
			params.add(new BasicNameValuePair("password", password)); // 添加参数:不为空就添加
		}

		if (!"".equals(email)) {
			params.add(new BasicNameValuePair("email", email)); // 添加参数:不为空就添加
		}

		if (!"".equals(type) && !"r=api/GetPwd".equals(lasturl)) {
			params.add(new BasicNameValuePair("type", type)); // 添加参数:不为空就添加
		}

		if (!"".equals(face)) {
			params.add(new BasicNameValuePair("face", face)); // 添加参数:不为空就添加
		}

		if (!"".equals(nickname)) {
			params.add(new BasicNameValuePair("nickname", nickname)); // 添加参数:不为空就添加
		}

		try {

			httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8")); // 设置编码
			HttpResponse httpResponse = new DefaultHttpClient()
					.execute(httpRequest); // 发送请求
			if (httpResponse.getStatusLine().getStatusCode() == 200) {

				try {
					result = EntityUtils.toString(httpResponse.getEntity());
					Log.i("reg", result);
					JSONObject jo = new JSONObject(result);

					result = jo.getString("success");

					// Success codes "1" and "3" fill Config in the same way, from fields at the
					// top level of the reply.
					if ("1".equals(result)) {

						// A missing field stops the copy partway with no error. Fields read before
						// it stay set, and result keeps its success code.
						try {
							Config.UID = jo.getString("uid");
							Config.islogin = true;
							Config.user_image_url = jo.getString("face");
							Log.i("haoduanzi", "头像路径：" + Config.user_image_url);
							Config.user_image = loadimg
									.getBitmap(Config.user_image_url);
							Config.username = jo.getString("username");
							Config.password = password;
							// Admin is true only when "sign" is exactly "1".
							Config.is_admin = "1".equals(jo.getString("sign"));
						} catch (Exception e) {
						}

					} else if ("3".equals(result)) {
						try {
							Config.UID = jo.getString("uid");
							Config.islogin = true;
							Config.user_image_url = jo.getString("face");
							Config.user_image = loadimg
									.getBitmap(Config.user_image_url);
							Config.username = jo.getString("username");
							Config.password = password;
							Config.is_admin = "1".equals(jo.getString("sign"));
						} catch (Exception e) {
						}
					}
					Log.i("haoduanzi", "result:" + result);
				} catch (Exception e) {
					// A body that is not JSON or has no "success" clears the whole session in
					// Config before returning "0".
					Config.UID = "";
					Config.islogin = false;
					Config.user_image_url = "";
					Config.user_image = null;
					Config.username = "";
					Config.password = "";
					result = "0";
				}
			}

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (result.equals("")) {
			result = "0";
		}
		return result;

	}

	// --------------------------撤销收藏----------------------------------------
	public static String Post_DeleteFavvorite(String id, String type) {
		String url = Config.URL + "r=api/DelFavorite";
		String result = "";
		HttpPost httpRequest = new HttpPost(url);
		List<NameValuePair> params = new ArrayList<NameValuePair>(); // 创建一个List对象
		// All three fields are always sent, even when empty. The user comes from the session and
		// the item id is sent as "jid".
		params.add(new BasicNameValuePair("uid", Config.UID));
		params.add(new BasicNameValuePair("jid", id));
		params.add(new BasicNameValuePair("type", type));

		try {

			httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8")); // 设置编码
			HttpResponse httpResponse = new DefaultHttpClient()
					.execute(httpRequest); // 发送请求
			if (httpResponse.getStatusLine().getStatusCode() == 200) {

				try {
					result = EntityUtils.toString(httpResponse.getEntity());

					JSONObject jo = new JSONObject(result);
					result = jo.getString("success");
					Log.i("haoduanzi", "result:" + result);
				} catch (Exception e) {
					result = "0";
				}
			}

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (result.equals("")) {
			result = "0";
		}

		return result;

	}

	// --------------------------待审核----------------------------------------
	public static String Post_ShenHe(String last_url, String jid) {
		String url = Config.URL + last_url;
		// The log line prints "uid=" with no value; only "id" is actually sent.
		Log.i("haoduanzi", url + "uid=" + "id=" + jid);
		String result = "";

		HttpPost httpRequest = new HttpPost(url);
		List<NameValuePair> params = new ArrayList<NameValuePair>(); // 创建一个List对象
		// The single parameter is the item id. last_url alone decides what the server does with
		// it.
		params.add(new BasicNameValuePair("id", jid));

		try {

			httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8")); // 设置编码
			HttpResponse httpResponse = new DefaultHttpClient()
					.execute(httpRequest); // 发送请求
			if (httpResponse.getStatusLine().getStatusCode() == 200) {

				try {
					result = EntityUtils.toString(httpResponse.getEntity());
					JSONObject jo = new JSONObject(result);
					result = jo.getString("success");
				} catch (Exception e) {
					result = "0";
				}
			}

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (result.equals("")) {
			result = "0";
		}

		return result;

	}
}
