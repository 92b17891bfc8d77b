/*
 * Lists the failure reasons reported when no ad is delivered, each pairing a numeric code with a
 * readable message. NONE, with code 0, marks a normal response.
 */
package kr.evmeza.santa;

public enum NoAdCode {
    NONE(0, "정상 응답"),
    CANCEL(9010, "네트워크 요청 취소"),
    NETWORK_EXCEPTION(9020, "네트워크 요청에 실패하였습니다."),
    NETWORK_DISCONNECTED(9030, "연결된 네트워크가 없습니다."),
    NETWORK_RESPONSE(9040, "네트워크 응답 오류입니다."),
    /**
     * Shares 9040 with NETWORK_RESPONSE, so the numeric code alone cannot tell these two apart;
     * compare the constants instead.
     */
    WARMING_UP(9040, "현재 광고가 준비중에 있습니다."),
    NO_FILL(9050, "광고가 없습니다."),
    BAD_HEADER_DATA(9060, "네이티브 데이터가 올바르지 않습니다."),
    BAD_BODY(9070, "Error response body is invalid."),
    INLINE_LOAD_ERROR(9080, "Error loading INLINE ad."),
    FULLSCREEN_LOAD_ERROR(9090, "Error loading FULLSCREEN ad."),
    INLINE_SHOW_ERROR(9110, "Error showing INLINE ad."),
    FULLSCREEN_SHOW_ERROR(9120, "Error showing FULLSCREEN ad."),
    VIDEO_CACHE_ERROR(9130, "Error creating a cache to store downloaded videos."),
    VIDEO_DOWNLOAD_ERROR(9140, "Error downloading video."),
    VIDEO_EXO_IMPORT_ERROR(9150, "Error video - ExoPlayer Class not found."),
    VIDEO_ACTIVITY_ERROR(9160, "Error video - VideoPlayerActivity Class not found."),
    VIDEO_MANAGER_ERROR(9170, "Error video - VastManager Class not found."),
    VIDEO_CACHE_SERVICE_ERROR(9180, "Error video - CacheService Class not found."),
    NATIVE_VIDEO_VIEW_ERROR(9190, "Error video - NativeVideoView Class not found.");

    /**
     * Both fields are set only by the constructor and are read through getErrorCode and
     * getErrorMessage.
     */
    private int code;
    private String message;

    private NoAdCode(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getErrorCode() {
        return code;
    }

    public String getErrorMessage() {
        return message;
    }
}
