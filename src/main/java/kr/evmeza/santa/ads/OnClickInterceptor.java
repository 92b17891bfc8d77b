/*
 * Callback that receives the target url when an ad click navigates, and returns a boolean.
 */
package kr.evmeza.santa.ads;

import androidx.annotation.Nullable;

public interface OnClickInterceptor {

    /**
     * 클릭이 발생하여 지정된 url 로 전환될때 발생한다.
     *
     * @param url 전환될 url 주소
     */
    boolean onClickInterceptor(@Nullable String url);
}
