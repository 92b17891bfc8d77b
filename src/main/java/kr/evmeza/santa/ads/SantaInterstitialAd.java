/*
 * Public facade over an InterstitialAd controller. Callers configure the request (keywords, flags,
 * formats, native binding), call loadAd, then check readiness and show. Each setter writes
 * straight into the controller's request data, so settings apply only to a later loadAd. Every
 * method checks the controller for null, and onDestroy releases and nulls it, so any later call
 * does nothing or returns false.
 */
package kr.evmeza.santa.ads;

import android.content.Context;
import android.location.Location;

import ad.loader.InterstitialAd;

import request.AdRequestBuilder;

import java.util.ArrayList;
import java.util.List;

import kr.evmeza.santa.AdFormat;
import kr.evmeza.santa.ads.view.NativeAsset;
import kr.evmeza.santa.ads.view.NativeViewBinder;
import kr.evmeza.santa.utils.MotivInterface;

public class SantaInterstitialAd {

    /**
     * Sole owner of the loader, and null after onDestroy.
     */
    private InterstitialAd santaInterstitialAdController;

    public SantaInterstitialAd(Context context) {
        this.santaInterstitialAdController = new InterstitialAd(context);
    }

    public SantaInterstitialAd(Context context, String adUnitId) {
        this.santaInterstitialAdController = new InterstitialAd(context, adUnitId);
    }

    /**
     * 광고 요청 및 수신시작
     */
    @MotivInterface
    public void loadAd() {
        // Starts a request using whatever settings were applied before this call.
        if (santaInterstitialAdController != null) {
            santaInterstitialAdController.loadAd();
        }
    }

    /**
     * 광고노출
     *
     * @return false 광고가 없거나 준비되지 않은 경우
     */
    @MotivInterface
    public boolean show() {
        // Returns false once destroyed; otherwise the controller's show decides.
        return santaInterstitialAdController != null ? santaInterstitialAdController.show() : false;
    }

    /**
     * 광고노출 (client 환경에 따라 광고 노출이 지연될 경우, 사용하려는 광고의 expire time을 지정)
     *
     * @param expireTimeSec 만료시간 (초) 기준 시간 이내에만 광고노출을 제한함 / 0보다 큰값 을 지정해야함 (ex. 3600 [1시간])
     * @return 광고노출 성공 여부 (false 광고가 없거나 준비되지 않았거나 만료시간이 경과된 경우 / true 광고노출)
     */
    @MotivInterface
    public boolean show(int expireTimeSec) {
        if (santaInterstitialAdController == null) {
            return false;
        }

        // Elapsed seconds use integer division, so an ad loaded 3600.9 s ago counts as 3600 and
        // still passes with expireTimeSec 3600. At 3601 s it is refused without calling show.
        if ((System.currentTimeMillis() - santaInterstitialAdController.loadTimeMillis) / 1000L > expireTimeSec) {
            return false;
        }

        return santaInterstitialAdController.show();
    }

    /**
     * 광고 준비됨
     *
     * @return 광고 노출 가능 여부
     */
    @MotivInterface
    public boolean isReady() {
        // Ready means only that the controller's state is AD_READY; the load age is not checked
        // here.
        return santaInterstitialAdController != null
                ? santaInterstitialAdController.state == InterstitialAd.LoadState.AD_READY : false;
    }

    /**
     * 광고 준비 및 xx시간 이내의 만료시간 확인
     *
     * @param expireTimeSec 만료시간 (초) 기준 시간 이내에만 광고노출을 제한함 / 0보다 큰값 을 지정해야함 (ex. 3600 [1시간])
     * @return true 광고 준비 및 expireTimeSec 시간 이내의 만료시간 이내 일때만 / false 광고 준비가 되지 않았거나 expireTimeSec 시간이 지나서 만료된 경우
     */
    @MotivInterface
    public boolean isReady(int expireTimeSec) {
        if (santaInterstitialAdController == null) {
            return false;
        }

        // Uses the same truncated-seconds age test as show(int), joined with the AD_READY state;
        // both must hold.
        return (System.currentTimeMillis() - santaInterstitialAdController.loadTimeMillis) / 1000L <= expireTimeSec
                && santaInterstitialAdController.state == InterstitialAd.LoadState.AD_READY;
    }

    /**
     * 광고 수신 및 노출 결과 확인용 리스너 설정
     *
     * @param listener 광고 수신 및 노출 리스너
     */
    @MotivInterface
    public void setOnAdListener(OnAdListener listener) {
        if (santaInterstitialAdController != null) {
            // Replaces any earlier listener, because only one is kept.
            santaInterstitialAdController.listener = listener;
        }
    }

    /**
     * 위치정보 전달
     *
     * @param location 위치정보
     */
    @MotivInterface
    public void setLocation(Location location) {
        if (santaInterstitialAdController != null) {
            santaInterstitialAdController.location = location;
        }
    }

    /**
     * 타겟팅을 위한 keywords 설정
     * 해당 키워드로 타겟팅 광고 요청
     *
     * @param key   키워드 key
     * @param value 키워드 value
     */
    @MotivInterface
    public void addKeyword(String key, String value) {
        if (santaInterstitialAdController != null) {
            // Keywords accumulate per key: a new list is created on first use and later values are
            // appended, duplicates included. For example, adding ("a","1") twice leaves [1, 1]
            // under "a".
            AdRequestBuilder<?> request = santaInterstitialAdController.request;
            List<String> values = request.keywordMap.get(key);
            if (values == null) {
                values = new ArrayList<>();
            }
            values.add(value);
            request.keywordMap.put(key, values);
        }
    }

    /**
     * 광고 수신 테스트 모드 설정
     *
     * @param isTest true : 테스트모드 / false : (default) 광고수신 모드
     */
    @MotivInterface
    public void setTestMode(boolean isTest) {
        if (santaInterstitialAdController != null) {
            // Only true writes the flag. False leaves whatever was set before, so test mode cannot
            // be switched off on this instance.
            if (isTest) {
                santaInterstitialAdController.request.adRequestData.setTest(1);
            }
        }
    }

    /**
     * 쿠파(아동 온라인 개인정보 보호법) 설정
     *
     * @param isCoppa true : 쿠파 적용 / false : (default) 적용 안함
     */
    @MotivInterface
    public void setCoppa(boolean isCoppa) {
        if (santaInterstitialAdController != null) {
            // As with test mode, false does not clear an earlier setting.
            if (isCoppa) {
                santaInterstitialAdController.request.adRequestData.setCoppa(1);
            }
        }
    }

    /**
     * 리워드 사용 여부 설정
     *
     * @param isRewarded true : 리워드 사용 / false : (default) 리워드 미사용
     */
    @MotivInterface
    public void setRewarded(boolean isRewarded) {
        if (santaInterstitialAdController != null) {
            // Only true sets the rewarded flag; false is a no-op.
            if (isRewarded) {
                santaInterstitialAdController.request.adRequestData.setRewarded(1);
            }
        }
    }

    /**
     * 오버레이 광고 close button 타이머 설정 (반드시 loadAd() 전에 호출해야함)
     *
     * @param closeTimer 초 단위 (0보다 작은 값은 0으로 처리)
     */
    @MotivInterface
    public void setCloseTimer(int closeTimer) {
        if (santaInterstitialAdController != null) {
            // Negative seconds are clamped, so -5 is sent as 0 and 10 is sent as 10.
            santaInterstitialAdController.request.adRequestData.setCloseTimer(closeTimer < 0 ? 0 : closeTimer);
        }
    }

    /**
     * 광고 식별자 설정
     *
     * @param adUnitId 광고 식별자
     */
    @MotivInterface
    public void setAdUnitId(String adUnitId) {
        if (santaInterstitialAdController != null) {
            // Overrides the id given to the constructor, if any.
            santaInterstitialAdController.adUnitId = adUnitId;
        }
    }

    /**
     * 네이티브 랜더링뷰 구현
     *
     * @param binder 레이아웃 뷰바인더
     */
    @MotivInterface
    public void setNativeViewBinder(NativeViewBinder binder) {
        if (santaInterstitialAdController != null) {
            santaInterstitialAdController.setNativeBinder(binder);
        }
    }

    /**
     * 네이티브 랜더링 뷰 assets 설정
     *
     * @param assets 광고 수신시 assets 설정
     */
    @MotivInterface
    public void setRequiredAsset(NativeAsset... assets) {
        // Does nothing for a null or empty array, or when the controller has no request. Otherwise
        // each asset is sent in its toString form.
        if (santaInterstitialAdController != null &&
                santaInterstitialAdController.request != null &&
                assets != null && assets.length > 0) {
            List<String> assetList = new ArrayList<>();
            for (NativeAsset asset : assets) {
                assetList.add(asset.toString());
            }
            if (assetList.size() > 0) {
                santaInterstitialAdController.request.adRequestData.setRequiredAssets(assetList);
            }
        }
    }

    /**
     * 광고타입 설정
     *
     * @param formats 광고 포맷 타입 설정
     */
    @MotivInterface
    public void setAdFormats(AdFormat... formats) {
        if (santaInterstitialAdController != null) {
            // The formats array is passed on as given, and requestFormats decides how to handle
            // it, including null.
            santaInterstitialAdController.requestFormats(formats);
        }
    }

    @MotivInterface
    public void onDestroy() {
        if (santaInterstitialAdController != null) {
            // Nulling the controller after release makes every later call on this object a no-op
            // or false.
            santaInterstitialAdController.release();
            santaInterstitialAdController = null;
        }
    }

    /**
     * Lifecycle hook with no effect, and onResume is the same.
     */
    @MotivInterface
    public void onPause() {
    }

    @MotivInterface
    public void onResume() {
    }
}
