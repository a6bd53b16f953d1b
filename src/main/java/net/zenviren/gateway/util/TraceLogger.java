/*
 * Holds the SIM numbers to trace, set from the comma list trace.simNos and checked through a
 * static method.
 */
package net.zenviren.gateway.util;

import java.util.Set;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

@Component
public class TraceLogger {

    /**
     * Static and volatile so that isTrace sees the value the bean injects.
     */
    private static volatile Set<String> simNos = Set.of();

    @Value("${trace.simNos:}")
    public void setSimNos(String value) {
        // "a,b" gives {a, b}. Entries are not trimmed, and the empty default gives an empty set.
        simNos = StringUtils.commaDelimitedListToSet(value);
    }

    public static boolean isTrace(String simNo) {
        return simNos.contains(simNo);
    }
}
