package com.pridalio.android.gamebase.base.auth;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pridalio.android.gamebase.base.JsonUtil;
import com.pridalio.android.gamebase.base.log.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * Key/value profile data received from a provider. Subclasses decide which entry is the user id.
 */
public abstract class AuthProviderProfile {
	public final Map<String, Object> profileData;
	
	public AuthProviderProfile() {
		profileData = new HashMap<String, Object>();
	}

	/**
	 * Keeps the given map itself, so later put and putAll calls also change the caller's map. A
	 * null map makes get, put and containsKey throw, while toString and toJsonString return null.
	 */
	public AuthProviderProfile(Map<String, Object> profileData) {
		this.profileData = profileData;
	}
	
	/**
	 * Converts any object to a Map by writing it to JSON with Gson and reading it back. Nested
	 * objects become nested maps, and numbers come back as Double. If this fails, the error is
	 * logged and an empty map is used.
	 */
	public AuthProviderProfile(Object profileData) {
		Map<String, Object> dataMap;
		try {
			Gson gson = new GsonBuilder().create();
			String profileString = gson.toJson(profileData);
			dataMap = gson.fromJson(profileString, Map.class);
		} catch (Exception e) {
			Logger.e("AuthProviderProfile", "Exception occurred when parsing the object with json.\n" + e);
			dataMap = new HashMap<String, Object>();
		}
		
		this.profileData = dataMap;
	}

	/**
	 * User Identifier를 반환한다.
	 * 
	 * @return user id
	 */
	public abstract String getUserId();

	/**
	 * 내부 저장하고 있는 Profile데이터의 키정보를 검색한다
	 * 
	 * @param key
	 *            Profile데이터검색을 위한 key
	 * @return key가 저장되어 있는 경우 true 그렇지 않을경우 false
	 */
	public boolean containsKey(String key) {
		return this.profileData.containsKey(key);
	}

	/**
	 * 프로파일 정보를 Json String으로 변환한다
	 * 
	 * @return Json형태의 스트링 정보
	 */
	public String toJsonString() {
		if (this.profileData == null) {
			return null;
		}

		// Wraps the data under one key, e.g. {"information":{"id":"a"}}. toJsonStringWithFlat
		// emits the inner map alone.
		Map<String, Map<String, Object>> contentMap = new HashMap<String, Map<String, Object>>() {
			{
				put("information", profileData);
			}
		};

		// Stays null if conversion throws, so callers must handle a null result.
		String contentString = null;
		try {
			contentString = JsonUtil.toJSONString(contentMap);
		} catch (JSONException ignored) {
		}

		return contentString;
	}

	/**
	 * 프로파일 정보를 Json String으로 변환한다
	 * 
	 * @return Json형태의 스트링 정보
	 */
	public String toJsonStringWithFlat() {
		String contentString = null;
		try {
			contentString = JsonUtil.toJSONString(this.profileData);
		} catch (JSONException ignored) {
		}

		return contentString;
	}

	/**
	 * Adapter로 부터 수신된 Profile정보를 변환한다
	 * 
	 * @return String
	 */
	@Override
	public String toString() {
		if (this.profileData == null) {
			return null;
		}

		return this.profileData.toString();
	}

	/**
	 * 주어진 key에 해당하는 profile데이터를 검색한다
	 * 
	 * @param key
	 *            검색에 사용될 key
	 * @return key와 매칭되는 profile데이터
	 */
	public Object get(String key) {
		return this.profileData.get(key);
	}
	
	/**
	 * 프로파일 데이터를 추가한다.
	 * 
	 * @param key key
	 * @param value value
	 */
	public void put(String key, Object value) {
		profileData.put(key, value);
	}
	
	/**
	 * 프로파일 데이터를 모두 추가한다.
	 * 
	 * @param map profileData
	 */
	public void putAll(Map<String, Object> map) {
		profileData.putAll(map);
	}
}
