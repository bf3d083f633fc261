package com.pridalio.android.gamebase.base.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.AuthProviderConfiguration;
import com.pridalio.android.gamebase.AuthProviderCredential;

/**
 * Contract for one login provider adapter. authorize, withdraw and logout return nothing, so their
 * outcome reaches the caller only through the callback interfaces below.
 */
public interface AuthProvider {
	/**
	 * Standard AuthProvider names
	 */
	public static final String GUEST = "guest";
	/**
	 * getProviderName returns one of these lowercase names. String comparison against them is
	 * exact and case-sensitive.
	 */
	public static final String APPLEID = "appleid";
	public static final String FACEBOOK = "facebook";
	public static final String GOOGLE = "google";
	public static final String TWITTER = "twitter";
	public static final String LINE = "line";
	public static final String HANGAME = "hangame";
	public static final String NAVER = "naver";
	public static final String KAKAOGAME = "kakaogame";
	public static final String WEIBO = "weibo";

	/**
	 * 인증 결과를 수신하기 위한 콜백 인터페이스
	 */
	public static interface AuthFlowCallback {
		/**
		 * Ends a successful authorize flow and hands over both the credential and the profile read
		 * from the provider.
		 */
		void onSuccess(AuthProviderCredential credential, AuthProviderProfile profile);

		/**
		 * Ends a failed authorize flow. The cause is carried as a GamebaseException.
		 */
		void onError(GamebaseException exception);

		/**
		 * 인증과정에서 Intent를 필요로 할 경우 호출
		 *
		 * @param intent 인증 과정에 사용되는 Intent
		 */
		void onIntentRequired(Intent intent);
	}

	/**
	 * 로그인시 콜백 인터페이스
	 */
	public static interface LoginCallback {
		/**
		 * 로그인 성공시
		 */
		void onSuccess();

		/**
		 * 로그인 실패시
		 *
		 * @param exception 실패 원인
		 */
		void onError(GamebaseException exception);

		/**
		 * 로그인 취소시
		 */
		void onCancel();
	}

	/**
	 * 로그아웃시 콜백 인터페이스
	 */
	public static interface LogoutCallback {
		/**
		 * Logout reports one of three outcomes, the same as LoginCallback: success, error with a
		 * cause, or cancel.
		 */
		void onSuccess();

		void onError(GamebaseException exception);

		/**
		 * Cancel is kept apart from onError, so a user backing out is not reported as a failure.
		 */
		void onCancel();
	}

	/**
	 * returns AuthProvider name
	 * AuthProvider.GUEST, AuthProvider.FACEBOOK ...
	 *
	 * @return AuthProvider name
	 */
	String getProviderName();

	/**
	 * 초기화시 필요한 Configuration을 처리함
	 *
	 * @param context 작업이 필요한 Context
	 * @param configuration 설정 내용
	 */
	void initialize(Context context, AuthProviderConfiguration configuration);

	/**
	 * Adapter의 버전 정보
	 *
	 * @return Adapter의 버전 정보
	 */
	String getAdapterVersion();

	/*******************************************************************************
	 ***************************** Authorize Methods *******************************
	 *******************************************************************************/

	/**
	 * 각 Auth모듈별 인증절차를 처리한다
	 *
	 * @param activity activity
	 * @param configuration 구성
	 * @param callback 토큰정보획득 콜백
	 */
	void authorize(Activity activity, AuthProviderConfiguration configuration, AuthFlowCallback callback);

	/*******************************************************************************
	 ***************************** Login Status Methods ****************************
	 *******************************************************************************/

	/**
	 * 로그인여부
	 *
	 * @return 성공시 true 그렇지 않을 경우 false
	 */
	boolean isLoggedIn();

	/**
	 * 해당 모듈에 기록된 가장 최근의 Token정보를 취득한다
	 *
	 * @return Token정보또는 null
	 */
	String getProviderToken();

	/**
	 * 사용자의 ID정보를 취득한다
	 *
	 * @return ID정보또는 null
	 */
	String getUserId();

	/**
	 * Auth 모듈로부터 수신한 Profile정보를 취득한다
	 *
	 * @return 사용자의 Profile정보 또는 null
	 */
	AuthProviderProfile getProfile();

	/*******************************************************************************
	 ****************************** Login/Logout Methods ***************************
	 *******************************************************************************/

	/**
	 * 현재 로그인된 계정의 앱 인증을 취소해야 할 때(탈퇴) 호출 하는 함수
	 *
	 * @param activity activity
	 * @param loginCallback 탈퇴결과
	 */
	void withdraw(Activity activity, LoginCallback loginCallback);

	/**
	 * 현재 로그인된 계정을 로그아웃 처리해야 할 때 호출 하는 함수
	 *
	 * @param activity activity
	 * @param logoutCallback 로그아웃결과
	 */
	void logout(Activity activity, LogoutCallback logoutCallback);

	/*******************************************************************************
	 ****************************** Interactive Methods *****************************
	 *******************************************************************************/
	/**
	 * onActivityResult
	 *
	 * @param requestCode - request code
	 * @param resultCode - result code
	 * @param data - Intent
	 */
	void onActivityResult(int requestCode, int resultCode, Intent data);

	/**
	 * 가장 최근의 exception인스턴스를 취득한다
	 *
	 * @return 가장 최근의 exception인스턴스
	 */
	GamebaseException getLastException();
}
