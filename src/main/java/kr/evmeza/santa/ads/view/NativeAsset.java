/*
 * Fixed set of native ad asset kinds, each carrying the lowercase key that toString returns, so
 * request lists hold strings such as "title" and "ctatext".
 */
package kr.evmeza.santa.ads.view;

public enum NativeAsset {
    TITLE("title"),
    ICON("icon"),
    MAINIMAGE("main"),
    VIDEO("video"),
    DESC("desc"),
    CTATEXT("ctatext"),
    RATING("rating"),
    PRICE("price");

    private final String text;

    private NativeAsset(final String text) {
        this.text = text;
    }

    /* (non-Javadoc)
     * @see java.lang.Enum#toString()
     */
    @Override
    public String toString() {
        return text;
    }
}
