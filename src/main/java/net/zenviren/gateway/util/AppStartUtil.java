/*
 * Fetches properties from a Nacos config service and sets each one as a JVM system property, which
 * Spring Boot ranks above application.yml. It must run before the context is created to take
 * effect.
 */
package net.zenviren.gateway.util;

import java.io.InputStream;
import java.net.URI;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppStartUtil {
    private static final Logger log = LoggerFactory.getLogger(AppStartUtil.class);

    // 从Nacos读取配置写入System属性，优先于application.yml
    public static void initNacosConfig() {
        String addr = System.getenv("NACOS_ADDR");
        // Without NACOS_ADDR nothing happens, and only local configuration applies.
        if (addr == null) {
            return;
        }
        String url = "http://" + addr + "/nacos/v1/cs/configs?dataId=jt808-agent.properties&group=DEFAULT_GROUP";
        try (InputStream in = URI.create(url).toURL().openStream()) {
            Properties props = new Properties();
            props.load(in);
            props.forEach((k, v) -> System.setProperty((String) k, (String) v));
            log.info("已加载Nacos配置！" + props.keySet());
        } catch (Exception e) {
            log.error("读取Nacos配置出错！url=" + url, e);
        }
    }
}
