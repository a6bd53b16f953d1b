/*
 * Hook that SpringUtil.invokeAfterStartedRunner calls on each implementing bean after startup.
 */
package net.zenviren.cloud.spring;

public interface IAfterStartedRunner {

    void runAfterStarted();
}
