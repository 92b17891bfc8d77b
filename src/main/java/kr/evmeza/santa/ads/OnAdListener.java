package kr.evmeza.santa.ads;

import kr.evmeza.santa.NoAdCode;

/**
 * 광고 수신 리스너
 */
public interface OnAdListener {

    /**
     * 광고 수신 완료
     */
    void onLoad();

    /**
     * 광고 없음
     *
     * @param code 실패 코드
     */
    void onNoAd(NoAdCode code);

    /**
     * 노출 성공
     */
    void onShow();

    /**
     * 클릭
     */
    void onClick();
}
