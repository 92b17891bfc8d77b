/*
 * The ad request body that AdRequester sends: every field it carries is declared by BaseAdReqData
 * and BaseReqData.
 */
package kr.evmeza.santa.network.data.req;

public class AdReqData extends BaseAdReqData {
}
