/*
 * Builds a one-line log message from a title followed by fluent key=value; pairs.
 */
package net.zenviren.common.log;

public class AttrLog {

    private final StringBuilder sb;

    private AttrLog(String title) {
        sb = new StringBuilder(title);
    }

    public static AttrLog get(String title) {
        return new AttrLog(title);
    }

    /**
     * Example: get("conn").log("sim", 1).log("ok", true) gives "conn sim=1; ok=true;". A null
     * value prints as null.
     */
    public AttrLog log(String key, Object value) {
        sb.append(' ').append(key).append('=').append(value).append(';');
        return this;
    }

    @Override
    public String toString() {
        return sb.toString();
    }
}
