/*
 * Fetches lists and counts from the API with GET requests and turns the JSON replies into Duanzi,
 * PingLunList or map objects. Each method builds its address by appending its arguments, as given,
 * to Config.URL. It opens an HttpURLConnection and reads the reply through Response. Unlike Post,
 * these methods throw network and JSON errors to the caller. Only fields wrapped in their own try
 * are optional; a missing required field throws JSONException and discards the whole list.
 */
package com.talledor.duanzi.utility;

import android.util.Log;

import com.talledor.duanzi.config.Config;
import com.talledor.duanzi.obj.Duanzi;
import com.talledor.duanzi.obj.PingLun;
import com.talledor.duanzi.obj.PingLunList;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Request {
	/**
	 * Only content is optional per entry. An entry without face, id, time or username fails the
	 * whole call.
	 */
	public static ArrayList<Duanzi> Get_ShenHe(String page) throws MalformedURLException, IOException, JSONException
	{
		// The page number is appended as given, so it must already be safe for use in a URL.
		String url = Config.URL + "r=api/checklist&page="+page;
		Log.i("duanzi", "接口：" + url);
		Response resp = new Response(
				(HttpURLConnection) new URL(url).openConnection());
		JSONArray array = resp.asJSONArray();
		ArrayList<Duanzi> datalist = new ArrayList<Duanzi>();
		for (int i = 0; i < array.length(); i++) {
			Duanzi duanzi = new Duanzi();
			JSONObject object = array.getJSONObject(i);
			try {
				duanzi.setContent(object.getString("content"));
			} catch (Exception e) {
			}

			duanzi.setFace(object.getString("face"));
			duanzi.setId(object.getString("id"));
			duanzi.setTime(object.getString("time"));
			duanzi.setUsername(object.getString("username"));
			
			datalist.add(duanzi);
		}
		
		return datalist;
		
		
	}
	public static String Get_DuanziNum(String style)
			throws MalformedURLException, IOException, JSONException {
		// The reply must be a JSON object with a "num" field, which is returned as a string. A
		// numeric value is converted to its text.
		String url = Config.URL + "r=api/Refresh&type=" + style;
		Log.i("duanzi", "最新段子接口：" + url);
		Response resp = new Response(
				(HttpURLConnection) new URL(url).openConnection());
		JSONObject object = resp.asJSONObject();
		return object.getString("num");
	}

	public static ArrayList<Duanzi> Get_duanzi(String lasturl) throws MalformedURLException, IOException, JSONException
	{
		// lasturl must carry the whole query, including the "r=" route and any paging, since
		// nothing else is added.
		String url = Config.URL + lasturl;
		Log.i("duanzi", "接口：" + url);
		Response resp = new Response(
				(HttpURLConnection) new URL(url).openConnection());
		JSONArray array = resp.asJSONArray();
		Log.i("duanzi",    "resp：" + resp.toString());
		ArrayList<Duanzi> datalist = new ArrayList<Duanzi>();
		for (int i = 0; i < array.length(); i++) {
			Duanzi duanzi = new Duanzi();
			JSONObject object = array.getJSONObject(i);
			// content, small_pic and picture are optional. When one is missing, that Duanzi setter
			// is simply not called.
			try {
				duanzi.setContent(object.getString("content"));
			} catch (Exception e) {
			}

			try {
				duanzi.setSmall_pic(object.getString("small_pic"));
			} catch (Exception e) {
			}
			try {
				duanzi.setPicture(object.getString("picture"));
			} catch (Exception e) {
			}

			// Every field from date to yesno is required. One missing key in any entry throws and
			// loses the whole page.
			duanzi.setDate(object.getString("date"));
			duanzi.setFace(object.getString("face"));
			duanzi.setFavorite(object.getString("favorite"));
			duanzi.setId(object.getString("id"));
			duanzi.setNo(object.getString("no"));
			duanzi.setReply(object.getString("reply"));
			duanzi.setTime(object.getString("time"));
			duanzi.setUsername(object.getString("username"));
			duanzi.setYes(object.getString("yes"));
			duanzi.setYesno(object.getString("yesno"));
			datalist.add(duanzi);
		}
		Log.i("duanzi", "size：" + datalist.size());
		return datalist;
	}

	/*
	 * 获取评论数据
	 */
	public static PingLunList Get_PingLun(String lasturl, String id,String page) throws MalformedURLException, IOException, JSONException
	{
		// For example, lasturl "r=api/x", id "5" and page "2" give Config.URL followed by
		// "r=api/x&id=5&page=2".
		String url = Config.URL + lasturl + "&id=" + id+"&page="+page;
		Log.i("duanzi", "评论接口：" + url);
		Response resp = new Response(
				(HttpURLConnection) new URL(url).openConnection());
		JSONObject jobject = resp.asJSONObject();
		PingLunList pinglunlist = new PingLunList();
		pinglunlist.setNums(jobject.getString("nums"));
		ArrayList<PingLun> hot = new ArrayList<PingLun>();
		// Both "hot" and "common" arrays must be present, even when empty, or the call throws.
		JSONArray array_hot = jobject.getJSONArray("hot");
		for(int i =0 ;i<array_hot.length();i++){
			JSONObject jo = array_hot.getJSONObject(i);
			PingLun pinglun = new PingLun();
			pinglun.setContent(jo.getString("content"));
			pinglun.setFace(jo.getString("face"));
			pinglun.setTime(jo.getString("time"));
			pinglun.setUsername(jo.getString("username"));
			// In hot comments yesnum is required, and its absence throws.
			pinglun.setYesnum(jo.getString("yesnum"));
			pinglun.setId(jo.getString("rid"));
			try{
				
				// yesno is optional in both lists, and the setter is skipped when it is absent.
				pinglun.setYseno(jo.getString("yesno"));
			}catch(Exception e){}
			
			hot.add(pinglun);
		}
		pinglunlist.setHot(hot);
		
		ArrayList<PingLun> common = new ArrayList<PingLun>();
		JSONArray array_common = jobject.getJSONArray("common");
		for(int i =0 ;i<array_common.length();i++){
			JSONObject jo = array_common.getJSONObject(i);
			PingLun pinglun = new PingLun();
			pinglun.setContent(jo.getString("content"));
			pinglun.setFace(jo.getString("face"));
			pinglun.setTime(jo.getString("time"));
			pinglun.setUsername(jo.getString("username"));
			pinglun.setId(jo.getString("rid"));
			try{
				
			pinglun.setYseno(jo.getString("yesno"));}catch(Exception e){}
			try{
				
				// In common comments a missing yesnum defaults to "0", unlike the hot list.
				pinglun.setYesnum(jo.getString("yesnum"));}catch(Exception e){pinglun.setYesnum("0");}
			common.add(pinglun);
		}
		pinglunlist.setCommon(common);
		return pinglunlist;
	}

	/*
	 * 通知
	 */
	public static ArrayList<HashMap<String, String>> Get_Notice(String page)
			throws MalformedURLException, IOException, JSONException {
		String url = Config.URL + "r=api/notice&page=" + page;
		Log.i("duanzi", "通知列表接口：" + url);
		Response resp = new Response(
				(HttpURLConnection) new URL(url).openConnection());
		JSONArray array = resp.asJSONArray();
		ArrayList<HashMap<String, String>> datalist = new ArrayList<HashMap<String, String>>();
		for (int i = 0; i < array.length(); i++) {
			HashMap<String, String> map = new HashMap<String, String>();
			JSONObject object = array.getJSONObject(i);
			// Both title and url are required in every notice entry.
			map.put("title", object.getString("title"));
			map.put("url", object.getString("url"));
			datalist.add(map);

		}
		return datalist;

	}
}
