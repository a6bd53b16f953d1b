/*
 * Holds the Kafka topics bound from unit.default-unit-config.* and also exposes the bean through a
 * static field.
 */
package net.zenviren.gateway.kafka;

import lombok.Data;
import lombok.Getter;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

@Component
@ConfigurationProperties(prefix = "unit")
public class UnitConfigManager {

    /**
     * The constructor sets this, so the last instance constructed wins, as when a test creates its
     * own.
     */
    public static UnitConfigManager instance;

    /**
     * There is no setter, so Spring binds the nested properties into this existing object.
     */
    @Getter
    private final UnitConfig defaultUnitConfig = new UnitConfig();

    public UnitConfigManager() {
        instance = this;
    }

    @Data
    public static class UnitConfig {

        private String fromDeviceMsgTopic;

        private String toDeviceMsgTopic;
    }
}
