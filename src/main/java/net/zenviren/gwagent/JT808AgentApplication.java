/*
 * Starts the agent as a Spring Boot service with service discovery and scheduling enabled, loads
 * Nacos configuration first, and runs post-start hooks against the built context.
 */
package net.zenviren.gwagent;

import net.zenviren.cloud.spring.SpringUtil;
import net.zenviren.gateway.util.AppStartUtil;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.cloud.client.discovery.EnableDiscoveryClient;
import org.springframework.context.ApplicationContext;
import org.springframework.scheduling.annotation.EnableScheduling;

@SpringBootApplication
@EnableDiscoveryClient
@EnableScheduling
public class JT808AgentApplication {

    public static void main(String[] args) {
        // Runs before SpringApplication.run so the configuration is in place when the context
        // reads its properties.
        AppStartUtil.initNacosConfig();
        ApplicationContext ctx = SpringApplication.run(JT808AgentApplication.class, args);
        SpringUtil.invokeAfterStartedRunner(ctx);
    }


}
