/*
 * Ad listener that also reports which mediation network was chosen.
 */
package kr.evmeza.santa.ads;

import kr.evmeza.santa.MediationType;

public interface OnAdMediationListener extends OnAdListener {

    void onMediation(MediationType type);
}
