/*
 * Calls runAfterStarted on every IAfterStartedRunner bean in the given context. An exception from
 * one runner propagates and skips the rest.
 */
package net.zenviren.cloud.spring;

import org.springframework.context.ApplicationContext;

public class SpringUtil {

    public static void invokeAfterStartedRunner(ApplicationContext ctx) {
        ctx.getBeansOfType(IAfterStartedRunner.class).values().forEach(IAfterStartedRunner::runAfterStarted);
    }
}
